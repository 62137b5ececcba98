/*
 * A registration screen for NotaFiscalEmpresa records. The @Component fields bind form inputs to
 * the entity's properties through AbstractFrameCadastro, and six tabs also list the orgs,
 * services, products and partners linked to the company by idNotaFiscalEmpresa. The nfEmpresa
 * field is the shared state: the constructors, setObjeto and insertData assign it, and every list,
 * add, edit and remove method either needs it to carry an id or shows an empty table. A save runs
 * validaCampos, then the insert or update through with(), then, for gateways with sequential
 * sending, writes the RPS numbering through NotaFiscalManager, and finally calls setObjeto to
 * reload the lot number and child lists. The selected gateway's type also decides the
 * synchronization status stored on the record and whether the initial lot field can be edited.
 */
package financeiro.gui.cadastros.nfse;

import base.gui.Botao;
import base.gui.annotation.Permissao;
import base.gui.cadastros.AbstractFrameCadastro;
import base.gui.components.lov.CidadeLov;
import base.gui.components.lov.TemplateEmailLov;
import base.gui.consultas.permissoes.FrameConsultaOrganizacao;
import base.gui.security.GuiSecurity;
import base.manager.local.FacadeFactoryLocal;
import base.persistencia.tables.basicos.Status;
import base.persistencia.tables.nota.fiscal.GatewayNotaFiscal;
import base.persistencia.tables.nota.fiscal.StatusSincronizacaoEmpresa;
import base.persistencia.tables.permissoes.Org;
import base.security.Session;
import base.util.validate.Validate;

import financeiro.gui.consultas.nfse.FrameConsultaNotaFiscalEmpresa;
import financeiro.gui.lov.NotaFiscalServicoGatewayLov;
import financeiro.manager.nfse.NotaFiscalManager;
import financeiro.persistencia.tables.nsfe.NotaFiscalEmpresa;
import financeiro.persistencia.tables.nsfe.NotaFiscalEmpresaOrg;
import financeiro.persistencia.tables.nsfe.NotaFiscalEmpresaSocio;
import financeiro.persistencia.tables.nsfe.NotaFiscalProduto;
import financeiro.persistencia.tables.nsfe.NotaFiscalServico;
import financeiro.persistencia.tables.nsfe.NotaFiscalServicoGateway;

import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.text.DecimalFormat;
import java.util.ArrayList;

import jdaap.annotations.Component;
import jdaap.gui.FrameConfig;
import jdaap.gui.components.Link.Link;
import jdaap.gui.components.checkbox.Check;
import jdaap.gui.components.combo.Combo;
import jdaap.gui.components.combo.ComboInt;
import jdaap.gui.components.data.SQLData;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.scroll.Scroll;
import jdaap.gui.components.tabbed.Tabbed;
import jdaap.gui.components.table.IChangeSelection;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.components.table.TableModelBase;
import jdaap.gui.components.text.DoubleTextField;
import jdaap.gui.components.text.IntTextField;
import jdaap.gui.components.text.TextArea;
import jdaap.gui.components.text.TextField;
import jdaap.gui.messages.MessagesDialog;
import jdaap.gui.util.FileAction;
import jdaap.gui.util.StringUtil;

import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;

/**
 * Ties this frame to the FORM permission key modulo.nf.empresa.cadastro; child frames opened below
 * go through GuiSecurity.show.
 */
@Permissao(type="FORM", value="modulo.nf.empresa.cadastro")
public class FrameCadastroNotaFiscalEmpresa
  extends AbstractFrameCadastro
{
  /**
   * The record being edited. It stays null until setObjeto, the import constructor or insertData
   * assigns it, and a null getIdNotaFiscalEmpresa marks it as unsaved, which blocks every
   * child-list action.
   */
  private NotaFiscalEmpresa nfEmpresa;
  /**
   * Bound to idNotaFiscalEmpresa and flagged alwaysDisable, so it only displays the id that comes
   * back from the insert.
   */
  @Component(value="idNotaFiscalEmpresa", alwaysDisable=true)
  protected IntTextField tfIdNotaFiscalEmpresa;
  @Component("descricao")
  protected TextField tfDescricao;
  /**
   * messageValidate supplies the text used when the bound value is missing; validaCampos also
   * checks the CNPJ itself, before the base validation runs.
   */
  @Component(value="cnpj", messageValidate="Informe o CNPJ")
  protected TextField tfCnpj;
  @Component(value="nomeComercial", messageValidate="Informe o Nome Comercial")
  protected TextField tfNomeComercial;
  @Component("inscricaoEstadual")
  protected TextField tfInscricaoEstadual;
  @Component("inscricaoMunicipal")
  protected TextField tfInscricaoMunicipal;
  /**
   * Holds an Integer key where 0 is the "select an option" placeholder; validaCampos rejects 0
   * here whenever service notes are issued.
   */
  @Component("optanteSimplesNacional")
  private ComboInt cbOptanteSimplesNacional;
  @Component("incentivadorCultural")
  private ComboInt cbIncentivadorCultural;
  /**
   * Unlike the two combos above, key 0 is a real choice here, so validaCampos never rejects it.
   */
  @Component("regimeEspecialTributacao")
  private ComboInt cbRegimeEspecialTributacao;
  /**
   * City lookup. validaCampos requires both a selection and an IBGE code on the selected city
   * object.
   */
  @Component(value="idCidadePrestacao", messageValidate="Informe a Cidade de Prestação de serviço")
  private CidadeLov tfIdCidadePrestacao;
  @Component("baseCalculoFatorDeducao")
  private DoubleTextField tfbaseCalculoFatorDeducao;
  @Component("baseCalculoPercentualReducao")
  private DoubleTextField tfbaseCalculoPercentualReducao;
  @Component("tipoRps")
  private TextField tftipoRps;
  @Component("descricaoCidadeAlternativa")
  private TextField tfdescricaoCidadeAlternativa;
  @Component("habilitarDataCompetencia")
  private Check tfhabilitarDataCompetencia;
  @Component("enviarNotaFiscalPorEmail")
  private Check tfenviarNotaFiscalPorEmail;
  @Component("idTemplateEmail")
  private TemplateEmailLov tfTemplateEmail;
  @Component("codigoCancelamento")
  private TextField tfcodigoCancelamento;
  @Component("situacaoTransacaoParaNotaFiscal")
  private Combo tfSituacaoTransacaoParaNotaFiscal;
  @Component("considerarComoValorDaNotaFiscal")
  private Combo tfConsiderarComoValorDaNotaFiscal;
  @Component("versao")
  private Combo tfVersao;
  @Component("incentivoFiscal")
  private Combo tfIncentivoFiscal;
  @Component("incluirAliquotaTx2")
  private Check tfincluirAliquotaTx2;
  @Component("utilizarDataEmissaoIgualACompetencia")
  private Check tfUtilizarDataEmissaoIgualACompetencia;
  @Component("naoConsiderarDescontoParaNFSE")
  private Check tfNaoConsiderarDescontoParaNFSE;
  @Component("validarDataLimiteResponsavelFinanceiro")
  private Check tfvalidarDataLimiteResponsavelFinanceiro;
  @Component("utilizarIdLoteIdRPSFixo")
  private Check tfutilizarIdLoteIdRPSFixo;
  @Component("naoValidarDataAutorizacao")
  private Check tfnaoValidarDataAutorizacao;
  /**
   * Required by validaCampos only when the chosen gateway is GatewayNotaFiscal.MANAGER_SAAS.
   */
  @Component("dataVencimentoCertificado")
  private SQLData tfDataVencimentoCertificado;
  @Component("naoIncluirVersao")
  private Check tfnaoIncluirVersao;
  @Component("naoFormatarInscricaoMunicipal")
  private Check tfnaoFormatarInscricaoMunicipal;
  @Component("incluirCodigoCidadePrestadorTx2")
  private Check tfincluirCodigoCidadePrestadorTx2;
  @Component("configCidadeIrece")
  private Check tfconfigCidadeIrece;
  @Component("configCidadePontaGrossa")
  private Check tfconfigCidadePontaGrossa;
  @Component("configCidadeMaringa")
  private Check tfConfigCidadeMaringa;
  @Component("configCidadeCascavelValorDeducao")
  private Check tfconfigCidadeCascavelValorDeducao;
  @Component("padraoNfse")
  private Combo tfPadraoNfse;
  @Component("metodoArredondamentoTributos")
  private Combo tfmetodoArredondamentoTributos;
  @Component("naoIncluirValorDeducoes")
  private Check tfnaoIncluirValorDeducoes;
  @Component("incluirValorTributoMunicipalAproximado")
  private Check tfincluirValorTributoMunicipalAproximado;
  @Component("incluirValorTributoFederalAproximado")
  private Check tfincluirValorTributoFederalAproximado;
  @Component("serieDocFiscal")
  private TextField tfSerieDocFiscal;
  /**
   * The first item has an empty key, so "" means nothing was chosen; validaCampos requires a key
   * for product notes.
   */
  @Component("codigoRegimeTributario")
  private Combo cbCodigoRegimeTributario;
  @Component("logradouro")
  private TextField tfLogradouro;
  @Component("numero")
  private TextField tfNumero;
  @Component("bairro")
  private TextField tfBairro;
  @Component("cep")
  private TextField tfCep;
  @Component("telefone")
  private TextField tfTelefone;
  @Component("email")
  private TextField tfEmail;
  /**
   * Keys are "0" for product and service, "1" for product only and "2" for service only.
   * validaCampos runs its product checks for "0" or "1" and its service checks for "0" or "2".
   */
  @Component("produtoServico")
  private Combo cbProdutoServico;
  @Component("informacoesAdicionaisContribuinte")
  protected TextArea tfInfoAdicionaisContribuinte;
  @Component("decretoNfseProuniPalmas")
  private Check tfdecretoNfseProuniPalmas;
  @Component("naoControlarNumeracao")
  private Check tfNaoControlarNumeracao;
  @Component("tipoLogradouro")
  private Combo tfTipoLogradouro;
  /**
   * Gateway lookup. The selected object's getGateway and getEnvioSequencial decide whether the lot
   * field is locked, which synchronization status is written, and whether RPS numbering is updated
   * on save.
   */
  @Component("idNotaFiscalServicoGateway")
  private NotaFiscalServicoGatewayLov tfNotaFiscalServicoGateway;
  @Component("status")
  private Combo cbStatus;
  /**
   * Not annotated, so it is not bound to the entity. It is built in initComponents, filled by
   * carregarNumeracao from the stored sequence, and read by insertData and updateData.
   */
  private IntTextField loteInicial;
  /**
   * The tables and buttons from here on are created in initComponents. Each table is filled only
   * by its own listar method.
   */
  private TableBase tableOrgs;
  private Botao btAdicionarOrg;
  private Botao btRemoverOrg;
  private TableBase tableServicos;
  private Botao btAdicionarServico;
  private Botao btEditarServico;
  private Botao btRemoverServico;
  private TableBase tableProdutos;
  private Botao btAdicionarProduto;
  private Botao btEditarProduto;
  private Botao btRemoverProduto;
  private TableBase tableSocios;
  private Botao btAdicionarSocio;
  private Botao btEditarSocio;
  private Botao btRemoverSocio;
  
  /**
   * The lot and list lookups use this frame's components, so they run after super. With nfEmpresa
   * still null here, the lot field is cleared and the child tables are left empty.
   */
  public FrameCadastroNotaFiscalEmpresa(Window owner, boolean modal)
  {
    super(owner, modal);
    carregarNumeracao();
    refreshCampos();
  }
  
  /**
   * Opens the screen for a company copied from another record and moved to a new gateway. The copy
   * then goes through the insert path of insertData because its id is cleared.
   */
  public FrameCadastroNotaFiscalEmpresa(Window owner, boolean modal, NotaFiscalEmpresa empresaImportacao, NotaFiscalServicoGateway novoGateway)
  {
    super(owner, modal);
    
    // Runs the inherited insert action before the imported record is assigned, so the record
    // loaded next is what the form holds afterwards.
    btInsert.doClick();
    



    // Lot and lists are loaded after the import; the cleared id makes carregarNumeracao empty the
    // lot field and leaves the child tables empty.
    carregaDadosEmpresaImportacao(empresaImportacao, novoGateway);
    
    carregarNumeracao();
    refreshCampos();
  }
  
  /**
   * Works on the object passed in, so the caller's instance is changed in place. novoGateway is
   * dereferenced whenever empresaImportacao is non-null, so it must be supplied in that case.
   */
  private void carregaDadosEmpresaImportacao(NotaFiscalEmpresa empresaImportacao, NotaFiscalServicoGateway novoGateway)
  {
    if (empresaImportacao == null) {
      return;
    }
    this.nfEmpresa = empresaImportacao;
    // Must run before the id is set to null, because it reads the same object's id to record which
    // company the copy came from.
    this.nfEmpresa.setIdEmpresaImportacao(empresaImportacao.getIdNotaFiscalEmpresa());
    this.nfEmpresa.setIdNotaFiscalServicoGateway(novoGateway.getIdNotaFiscalServicoGateway());
    // Marks the copy as not synchronized and drops its integration code, so it keeps no link to
    // the source company's external registration.
    this.nfEmpresa.setSincronizada(Integer.valueOf(0));
    this.nfEmpresa.setIdNotaFiscalEmpresa(null);
    this.nfEmpresa.setCodigoIntegracao(null);
    // Only the GatewayNotaFiscal.PLUGNOTAS gateway tracks synchronization; any other gateway gets
    // a null status.
    if (GatewayNotaFiscal.PLUGNOTAS.equals(novoGateway.getGateway())) {
      this.nfEmpresa.setStatusSincronizacao(StatusSincronizacaoEmpresa.NAO_SINCRONIZADA);
    } else {
      this.nfEmpresa.setStatusSincronizacao(null);
    }
  }
  
  /**
   * Shows the current lot number for a saved company. An absent or unsaved record clears the field
   * instead. Any failure is printed and clears the field.
   */
  private void carregarNumeracao()
  {
    try
    {
      // Only a saved record has a stored sequence, so a null record or null id skips the lookup.
      if ((this.nfEmpresa != null) && (this.nfEmpresa.getIdNotaFiscalEmpresa() != null))
      {
        // The sequence key joins the fixed prefix nfse_sequencia_lote with the CNPJ passed through
        // StringUtil.retiraFormatacao, which makes it per company. The save paths pass the CNPJ
        // through the same call into atualizarNumeracaoRps.
        Integer lote = with(NotaFiscalManager.class).getNumeroRpsLote("nfse_sequencia_lote" + StringUtil.retiraFormatacao(this.nfEmpresa.getCnpj()), Session.getUsuario());
        
        this.loteInicial.setValue(lote);
        // Locks the lot field when the gateway is MANAGER_SAAS and envioSequencial is anything
        // other than 1 by Validate.eq. In every other case the field keeps whatever state it
        // already had.
        if ((this.tfNotaFiscalServicoGateway.getObject() != null) && (GatewayNotaFiscal.MANAGER_SAAS.equals(this.tfNotaFiscalServicoGateway.getObject().getGateway())) && (!Validate.eq(this.tfNotaFiscalServicoGateway.getObject().getEnvioSequencial(), 1))) {
          this.loteInicial.setState(false);
        }
      }
      else
      {
        this.loteInicial.setValue(null);
      }
    }
    catch (Exception e)
    {
      // Any lookup error leaves the field empty rather than showing a stale lot number.
      e.printStackTrace();
      this.loteInicial.setValue(null);
    }
  }
  
  /**
   * After the base class switches the bound fields, the lot field receives the opposite of the
   * state passed in, except in the locked gateway case.
   */
  public void changeState(boolean state)
  {
    super.changeState(state);
    if (this.nfEmpresa != null)
    {
      // Manager SaaS without sequential sending keeps the initial lot locked
      if ((this.nfEmpresa != null) && ((this.tfNotaFiscalServicoGateway.getObject() == null) || 
        (!GatewayNotaFiscal.MANAGER_SAAS.equals(this.tfNotaFiscalServicoGateway.getObject().getGateway())) || 
        (Validate.eq(this.tfNotaFiscalServicoGateway.getObject().getEnvioSequencial(), 1))))
      {
        // The lot field is created in initComponents, so this guard covers calls made before it
        // exists.
        if (this.loteInicial != null) {
          this.loteInicial.setState(!state);
        }
      }
      else {
        this.loteInicial.setState(false);
      }
      // Once a loaded record has a gateway object, the gateway lookup is disabled whatever state
      // is passed, so the gateway cannot be swapped on an existing configuration.
      if (this.tfNotaFiscalServicoGateway.getObject() != null) {
        this.tfNotaFiscalServicoGateway.setState(false);
      }
    }
    else if (this.loteInicial != null)
    {
      this.loteInicial.setState(!state);
    }
  }
  


  /**
   * Builds every component and layout. Combo items use "key,label;" pairs, and the key is what the
   * bound property stores. For example, choosing "Versão 2.03" stores "2.03" in versao.
   */
  public void initComponents()
  {
    initTelaInfo("Nota Fiscal - Empresas", "Informe os dados da empresa", "nfse_40.png");
    int linha = 0;
    
    this.tfVersao.setItens("1,Versão 1 (Padrão);R1,Versão R1;2.03,Versão 2.03;");
    this.tfIncentivoFiscal.setItens("1,1 - Possui Incentivo Fiscal;2,2 - Não Possui Incentivo Fiscal;");
    this.tfConsiderarComoValorDaNotaFiscal.setItens("TRANSACAO_VALOR_RECEBIDO,Valor recebido da transação;TRANSACAO_VALOR_RECEBIDO_DEDUZINDO_CONVENIO,Valor recebido da transação + dedução de convênios;TRANSACAO_VALOR_RECEBIDO_LIQUIDO,Valor recebido da transação (Líquido);TRANSACAO_VALOR,Valor da transação;TRANSACAO_VALOR_ORIGINAL,Valor Original da transação;TRANSACAO_VALOR_RECEBIDO_DEDUZINDO_CONVENIO2,Valor recebido da transação + dedução de convênios (Modelo 2);TRANSACAO_VALOR_RECEBIDO_DEDUZINDO_CONVENIO3,Valor recebido da transação + dedução de convênios (Modelo 3);TRANSACAO_VALOR_SERVICO_DESCONTO_ALUNO,Valor do serviço - desconto do aluno;TRANSACAO_VALOR_RECEBIDO_DEDUZINDO_ENCARGOS,Valor recebido da transação - encargos;");
    this.tfSituacaoTransacaoParaNotaFiscal.setItens("ABERTAS_E_RECEBIDAS,Transações abertas / recebidas;ABERTAS_RECEBIDAS_BAIXADAS,Transações abertas / recebidas / baixadas;SOMENTE_ABERTAS,Transações abertas;SOMENTE_RECEBIDAS,Transações recebidas;");
    // Key 0 is the placeholder, so a new record starts with a value that validaCampos treats as
    // unanswered for service notes.
    this.cbOptanteSimplesNacional.setItens("0,--Selecione uma Opção-;1,1- Optante;2,2 - Não Optante");
    this.cbIncentivadorCultural.setItens("0,--Selecione uma Opção-;1,1 - Incentivador;2,2 - Não Incentivador");
    this.cbRegimeEspecialTributacao.setItens("0,0 - Sem Regime Tributário Especial;1,1 - Microempresa municipal;2,2 - Estimativa;3,3 - Sociedade de profissionais;4,4 - Cooperativa;5,5 - Microempresário Individual (MEI);6,6 - Microempresário e Empresa de Pequeno Porte (ME EPP);7,7 - Lucro Real.;8,8 - Lucro Presumido;9,Não informado (somente Gov BR 2.0);");
    this.tfmetodoArredondamentoTributos.setItens("PADRAO,Método padrão;ABNT_NBR_5891,ABNT NBR 5891;");
    
    this.tfInfoAdicionaisContribuinte.setPreferredSize(200, 60);
    // Created here rather than injected because it has no @Component; it must exist before
    // carregarNumeracao or changeState touch it.
    this.loteInicial = new IntTextField();
    
    this.tfdecretoNfseProuniPalmas.setText("Decreto NFS-e Prouni Palmas - TO.");
    
    this.loteInicial.setPreferredSize(100);
    this.tftipoRps.setPreferredSize(50);
    this.tfbaseCalculoFatorDeducao.setPreferredSize(50);
    this.tfbaseCalculoPercentualReducao.setPreferredSize(50);
    this.tfIdCidadePrestacao.setPreferredSize(250);
    this.tfdescricaoCidadeAlternativa.setPreferredSize(300);
    
    this.cbRegimeEspecialTributacao.setPreferredSize(220);
    
    // The placeholder shows the expected format of the alternative city description.
    this.tfdescricaoCidadeAlternativa.setPlaceHolder("Ex: SAOPAULOSP, CURITIBAPR, etc.");
    this.cbOptanteSimplesNacional.setPreferredSize(100);
    this.cbIncentivadorCultural.setPreferredSize(100);
    this.cbCodigoRegimeTributario.setItens(",--Selecione uma Opção-;1,1 - Simples Nacional;2,2 - Simples Nacional excesso sublimite de receita bruta;3,3 - Regime Normal");
    this.cbProdutoServico.setItens("0,Produto e Serviço;1,Somente Produto;2,Somente Serviço");
    
    this.tfNaoControlarNumeracao.setText("Não controlar numeração dos lotes e RPS.");
    this.tfenviarNotaFiscalPorEmail.setText("Enviar NFS-e por e-mail ao tomador.");
    this.tfhabilitarDataCompetencia.setText("Habilitar o envio da Data de Competência das NFS-e's.");
    this.tfUtilizarDataEmissaoIgualACompetencia.setText("Utilizar a data de emissão igual a Data de Competência.");
    this.tfNaoConsiderarDescontoParaNFSE.setText("Não considerar Descontos para a NFS-e.");
    this.tfutilizarIdLoteIdRPSFixo.setText("Utilizar ID do Lote e RPS fixos.");
    this.tfnaoValidarDataAutorizacao.setText("Não validar data de autorização na autorização da NFS-e.");
    this.tfvalidarDataLimiteResponsavelFinanceiro.setText("Validar a Data Limite do Responsável Financeiro.");
    this.tfincluirAliquotaTx2.setText("Incluir o campo 'Alíquota' no TX2 (Guarapuava/PR somente).");
    this.tfnaoIncluirVersao.setText("Não incluir versão no TX2.");
    this.tfincluirCodigoCidadePrestadorTx2.setText("Incluir o código da cidade do prestador no TX2.");
    this.tfnaoIncluirValorDeducoes.setText("Não incluir valor das deduções do ISS (deixar zerado).");
    this.tfnaoFormatarInscricaoMunicipal.setText("Não formatar inscrição municipal");
    this.tfconfigCidadeIrece.setText("Nota fiscal para a cidade de Irecê/Bahia.");
    this.tfconfigCidadePontaGrossa.setText("Nota fiscal para a cidade de Ponta Grossa/PR.");
    this.tfConfigCidadeMaringa.setText("Nota fiscal para a cidade de Maringá/PR.");
    this.tfconfigCidadeCascavelValorDeducao.setText("Deduções para cidade de Cascavel/PR.");
    this.tfincluirValorTributoMunicipalAproximado.setText("Incluir valor aproximado do tributo municipal.");
    this.tfincluirValorTributoFederalAproximado.setText("Incluir valor aproximado do tributo federal.");
    
    this.tfPadraoNfse.setItens("ABRASF,ABRASF (2.0/2.1/2.2);MAISISS,MaisISS;DSF,DSF;EQUIPLANO,EQUIPLANO;GOVBR20,GOVBR20;");
    this.tfTipoLogradouro.setItens("Rua,Rua;Avenida,Avenida;Alameda,Alameda;Chácara,Chácara;Colônia,Colônia;Condomínio,Condomínio;Eqnp,Eqnp;Estância,Estância;Estrada,Estrada;Fazenda,Fazenda;Praça,Praça;Prolongamento,Prolongamento;Rodovia,Rodovia;Sítio,Sítio;Travessa,Travessa;Vicinal,Vicinal;");
    // Keys come from the Status constants, so the stored value matches Status.ATIVO or
    // Status.INATIVO, which validaCampos compares against for the gateway.
    this.cbStatus.setItens(Status.ATIVO + ",Ativo;" + Status.INATIVO + ",Inativo;");
    this.cbStatus.setPreferredSize(100);
    
    Panel geral = new Panel();
    Panel panel = new Panel();
    this.tfIdNotaFiscalEmpresa.setPreferredSize(60);
    this.tfCnpj.setPreferredSize(120);
    // Header rows 0 to 4 hold the identity fields that stay visible above the tabs.
    geral.add(Label.with("Código:"), label().line(0).col(0));
    geral.add(this.tfIdNotaFiscalEmpresa, grid().line(0).col(1).fill().west());
    geral.add(Label.with("Cnpj*:"), label().line(0).col(2));
    geral.add(this.tfCnpj, grid().line(0).col(3).fill().west());
    // The inherited search button sits next to the CNPJ and leads to consultar.
    geral.add(this.btConsultar, grid().line(0).col(4).west());
    geral.add(Label.with("Emite NF:*"), label().line(1).col(0));
    geral.add(this.cbProdutoServico, grid().line(1).col(1).fill().west());
    geral.add(Label.with("Nome Comercial*:"), label().line(1).col(2));
    geral.add(this.tfNomeComercial, grid().line(1).col(3).fill().west().width(5).expandHorizontal());
    geral.add(Label.with("Descrição:"), label().line(2).col(0));
    geral.add(this.tfDescricao, grid().line(2).col(1).fill().west().width(7).expandHorizontal());
    geral.add(Label.with("Gateway:*"), label().line(3).col(0));
    geral.add(this.tfNotaFiscalServicoGateway, grid().line(3).col(1).width(3).fill().west());
    geral.add(Label.with("Status:*"), label().line(3).col(4));
    geral.add(this.cbStatus, grid().line(3).col(5).fill().west());
    geral.add(Label.with("Inscricao Est.:"), label().line(4).col(0));
    geral.add(this.tfInscricaoEstadual, grid().line(4).col(1).fill().west());
    geral.add(Label.with("Inscricao Mun.:"), label().line(4).col(2));
    geral.add(this.tfInscricaoMunicipal, grid().line(4).col(3).fill().west());
    // pos(4, 4) places the lot field on the same row as the registration numbers, in the columns
    // after them.
    geral.add(Label.with("Lote Inicial:"), label().pos(4, 4));
    geral.add(this.loteInicial, grid().pos(4, 5).fill().west());
    
    // linha counts rows for the general tab and is not reset later, so the NFS-e tab's rows
    // continue from the index this tab ends on.
    panel.add(Label.with("Cidade de Prestação*:"), label().line(linha).col(0));
    panel.add(this.tfIdCidadePrestacao, grid().line(linha).col(1).fill().west().expandHorizontal());
    panel.add(Label.with("Desc. Alternativa Cidade:"), label().line(linha).col(2));
    panel.add(this.tfdescricaoCidadeAlternativa, grid().line(linha).col(3).fill().west().expandHorizontal());
    linha++;
    
    panel.add(Label.with("Logradouro:"), label().line(linha).col(0));
    panel.add(this.tfLogradouro, grid().line(linha).col(1).fill().west().expandHorizontal());
    panel.add(Label.with("Tipo Logradouro:"), label().line(linha).col(2));
    panel.add(this.tfTipoLogradouro, grid().line(linha).col(3).fill().west().expandHorizontal());
    linha++;
    
    panel.add(Label.with("Bairro:"), label().line(linha).col(0));
    panel.add(this.tfBairro, grid().line(linha).col(1).fill().west().expandHorizontal());
    panel.add(Label.with("Número:"), label().line(linha).col(2));
    panel.add(this.tfNumero, grid().line(linha).col(3).fill().west().expandHorizontal());
    linha++;
    
    panel.add(Label.with("Código de Cancelamento:"), label().line(linha).col(0));
    panel.add(this.tfcodigoCancelamento, grid().line(linha).col(1).fill().west().fill());
    panel.add(Label.with("CEP:"), label().line(linha).col(2));
    panel.add(this.tfCep, grid().line(linha).col(3).fill().west().expandHorizontal());
    linha++;
    
    panel.add(Label.with("Arredondamento Tributos:"), label().line(linha).col(0));
    panel.add(this.tfmetodoArredondamentoTributos, grid().line(linha).col(1).fill().west().fill());
    panel.add(Label.with("Telefone:"), label().line(linha).col(2));
    panel.add(this.tfTelefone, grid().line(linha).col(3).fill().west().fill());
    linha++;
    
    panel.add(Label.with("Regime Tributário:"), label().line(linha).col(0));
    panel.add(this.cbCodigoRegimeTributario, grid().line(linha).col(1).fill().west().fill());
    panel.add(Label.with("Email:"), label().line(linha).col(2));
    panel.add(this.tfEmail, grid().line(linha).col(3).west().fill());
    linha++;
    
    panel.add(Label.with("Série Doc. Fiscal:"), label().line(linha).col(0));
    panel.add(this.tfSerieDocFiscal, grid().line(linha).col(1).fill().west().fill());
    panel.add(Label.with("Vencimento Certificado:"), label().line(linha).col(2));
    panel.add(this.tfDataVencimentoCertificado, grid().line(linha).col(3).west());
    linha++;
    
    panel.add(Label.with("Inf. Adicionais(NFe):"), label().line(linha).col(0));
    panel.add(this.tfInfoAdicionaisContribuinte, grid().line(linha).col(1).width(7).west().expandHorizontal().fill());
    linha++;
    
    // This sub-panel sets GridBagLayout explicitly. The empty panel added at its row 2 expands
    // horizontally so the checkbox and template stay on the left.
    Panel panelEmail = new Panel("Envio de email");
    panelEmail.setLayout(new GridBagLayout());
    

    panelEmail.add(this.tfenviarNotaFiscalPorEmail, grid().line(0).col(1).west().fill());
    

    // The left margin of 33 shifts the label along that row.
    panelEmail.add(Label.with("Template do email:"), label().line(1).col(0).margin(0, 33, 0, 0));
    panelEmail.add(this.tfTemplateEmail, grid().line(1).col(1).west().fill());
    
    panelEmail.add(new Panel(), grid().line(2).col(0).fill().width(7).expandHorizontal());
    
    panel.add(panelEmail, grid().line(linha).col(0).fill().expandHorizontal().width(7));
    
    // An expanding empty panel below the content takes up the spare space, so the fields stay at
    // the top of the tab.
    panel.add(new Panel(), grid().line(linha + 1).col(0).fill().expandAll());
    
    Panel pNfse = new Panel();
    
    // An empty filler on row 0 stretches horizontally so the two combo columns do not spread
    // across the tab.
    pNfse.add(new Panel(), grid().line(0).col(2).west().fill().expandHorizontal());
    pNfse.add(Label.with("Incentivador Cultural:"), label().line(linha).col(0));
    pNfse.add(this.cbIncentivadorCultural, grid().line(linha).col(1).fill().west());
    pNfse.add(Label.with("Optante do Simples Nac.:"), label().line(linha).col(2));
    pNfse.add(this.cbOptanteSimplesNacional, grid().line(linha).col(3).fill().west());
    linha++;
    
    pNfse.add(Label.with("Padrão da NFS-e:"), label().line(linha).col(0));
    pNfse.add(this.tfPadraoNfse, grid().line(linha).col(1).fill().west().fill());
    pNfse.add(Label.with("Regime Especial Tributação:"), label().line(linha).col(2));
    pNfse.add(this.cbRegimeEspecialTributacao, grid().line(linha).col(3).fill().west());
    linha++;
    
    pNfse.add(Label.with("O Valor da Nota é:"), label().line(linha).col(0));
    pNfse.add(this.tfConsiderarComoValorDaNotaFiscal, grid().line(linha).col(1).fill().west().fill());
    pNfse.add(Label.with("Gerar notas de transações:"), label().line(linha).col(2));
    pNfse.add(this.tfSituacaoTransacaoParaNotaFiscal, grid().line(linha).col(3).fill().west());
    linha++;
    
    pNfse.add(Label.with("Versão da Nota:"), label().line(linha).col(0));
    pNfse.add(this.tfVersao, grid().line(linha).col(1).fill().west().fill());
    pNfse.add(Label.with("Incentivo Fiscal:"), label().line(linha).col(2));
    pNfse.add(this.tfIncentivoFiscal, grid().line(linha).col(3).fill().west());
    linha++;
    
    // Checkboxes sit two per row, each spanning two columns, in their own panel that is placed
    // into the NFS-e tab as one block.
    Panel panelChecks = new Panel();
    panelChecks.add(this.tfhabilitarDataCompetencia, grid().line(linha).col(0).west().width(2));
    panelChecks.add(this.tfUtilizarDataEmissaoIgualACompetencia, grid().line(linha).col(2).west().width(2));
    linha++;
    panelChecks.add(this.tfNaoConsiderarDescontoParaNFSE, grid().line(linha).col(0).west().width(2));
    panelChecks.add(this.tfincluirAliquotaTx2, grid().line(linha).col(2).west().width(2));
    linha++;
    panelChecks.add(this.tfvalidarDataLimiteResponsavelFinanceiro, grid().line(linha).col(0).west().width(2));
    panelChecks.add(this.tfutilizarIdLoteIdRPSFixo, grid().line(linha).col(2).west().width(2));
    linha++;
    panelChecks.add(this.tfnaoValidarDataAutorizacao, grid().line(linha).col(0).west().width(2));
    panelChecks.add(this.tfincluirCodigoCidadePrestadorTx2, grid().line(linha).col(2).west().width(2));
    linha++;
    panelChecks.add(this.tfnaoIncluirVersao, grid().line(linha).col(0).west().width(2));
    panelChecks.add(this.tfnaoIncluirValorDeducoes, grid().line(linha).col(2).west().width(2));
    linha++;
    panelChecks.add(this.tfnaoFormatarInscricaoMunicipal, grid().line(linha).col(0).west().width(2));
    panelChecks.add(this.tfdecretoNfseProuniPalmas, grid().line(linha).col(2).west().width(2));
    linha++;
    panelChecks.add(this.tfincluirValorTributoMunicipalAproximado, grid().line(linha).col(0).west().width(2));
    panelChecks.add(this.tfincluirValorTributoFederalAproximado, grid().line(linha).col(2).west().width(2));
    linha++;
    panelChecks.add(this.tfNaoControlarNumeracao, grid().line(linha).col(0).west().width(2));
    linha++;
    // The whole checkbox block spans ten columns and expands in both directions.
    pNfse.add(panelChecks, grid().line(linha).col(0).width(10).west().fill().expandAll());
    linha++;
    
    // Groups the RPS type with the two base-calculation values in a titled border.
    Panel panel2 = Panel.withBorderedTitle("Prestador - Prefeitura (Alíquotas e incentivos fiscais)");
    panel2.add(Label.with("Tipo da RPS:"), label().line(1).col(0));
    panel2.add(this.tftipoRps, grid().line(1).col(1).fill().west());
    panel2.add(Label.with("Fator de Dedução:"), label().line(1).col(4));
    panel2.add(this.tfbaseCalculoFatorDeducao, grid().line(1).col(5).fill().west());
    panel2.add(Label.with("Redução Base Cálculo:"), label().line(1).col(6));
    panel2.add(this.tfbaseCalculoPercentualReducao, grid().line(1).col(7).fill().west());
    
    panel2.add(new Panel(), grid().line(1).col(10).fill().expandHorizontal());
    
    pNfse.add(panel2, grid().line(linha).col(0).fill().expandAll().width(10));
    linha++;
    pNfse.add(panel2, grid().line(linha).col(0).fill().expandAll().width(10));
    linha++;
    
    // Groups the per-city checkboxes: three on the first row, one on the second, with a horizontal
    // filler after the first row.
    Panel pcidade = Panel.withBorderedTitle("Configurações específicas para cidades");
    

    pcidade.add(this.tfconfigCidadeIrece, grid().line(0).col(0).west());
    pcidade.add(this.tfconfigCidadePontaGrossa, grid().line(0).col(1).west());
    pcidade.add(this.tfconfigCidadeCascavelValorDeducao, grid().line(0).col(2).west());
    pcidade.add(this.tfConfigCidadeMaringa, grid().line(1).col(0).west());
    
    pcidade.add(new Panel(), grid().line(0).col(3).west().fill().expandHorizontal());
    
    pNfse.add(pcidade, grid().line(linha).col(0).width(10).west().fill().expandAll());
    

    // A trailing expanding filler pushes the NFS-e tab's content to the top.
    pNfse.add(new Panel(), grid().line(linha + 1).col(0).width(10).west().fill().expandAll());
    
    Link lbAcesso = new Link();
    lbAcesso.setText("Ir para o Manager Saas");
    lbAcesso.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        FileAction.openURI("https://managersaas.tecnospeed.com.br:8081/spdNewGUI/#/NFSe/Repositorio");
      }
    });
    linha++;
    
    // The pattern shows two to four decimals with grouping, using the default locale's symbols.
    // For example, 1234.5 shows as 1,234.50 with English symbols and 0.125 as 0.125.
    this.tfbaseCalculoPercentualReducao.setDecimalFormat(new DecimalFormat("#,###,##0.00##"));
    this.tfbaseCalculoFatorDeducao.setDecimalFormat(new DecimalFormat("#,###,##0.00##"));
    Panel panel3 = new Panel();
    // Column "Organização" reads property _org and "Cód. Org" reads idOrg, with widths 280 and 20.
    // Rows are NotaFiscalEmpresaOrg objects loaded by listarOrgs.
    this.tableOrgs = new TableBase(new TableModelBase(new String[] { "Organização", "Cód. Org" }, new String[] { "_org", "idOrg" }), new Integer[] { Integer.valueOf(280), Integer.valueOf(20) }, new Integer[0], true);
    


    this.btAdicionarOrg = new Botao(this, "Adicionar");
    this.btRemoverOrg = new Botao(this, "Remover");
    Scroll scroll2 = new Scroll(this.tableOrgs);
    scroll2.setPreferredSize(new Dimension(350, 200));
    panel3.add(scroll2, grid().line(0).col(0).both().expand().width(4));
    panel3.add(this.btAdicionarOrg, grid().line(1).col(0));
    panel3.add(this.btRemoverOrg, grid().line(1).col(2));
    
    Panel panel4 = new Panel();
    // Rows are NotaFiscalServico objects showing descricao and idNotaFiscalServico, loaded by
    // listarServicos.
    this.tableServicos = new TableBase(new TableModelBase(new String[] { "Serviço", "Id Serviço" }, new String[] { "descricao", "idNotaFiscalServico" }), new Integer[] { Integer.valueOf(280), Integer.valueOf(20) }, new Integer[0], true);
    


    this.btAdicionarServico = new Botao(this, "Adicionar");
    this.btEditarServico = new Botao(this, "Editar");
    this.btRemoverServico = new Botao(this, "Remover");
    Scroll scroll3 = new Scroll(this.tableServicos);
    scroll3.setPreferredSize(new Dimension(350, 200));
    panel4.add(scroll3, grid().line(0).col(0).both().expand().width(4));
    panel4.add(this.btAdicionarServico, grid().line(1).col(0));
    panel4.add(this.btEditarServico, grid().line(1).col(1));
    panel4.add(this.btRemoverServico, grid().line(1).col(2));
    // Each button only delegates to the matching method, so the checks on saved company and
    // selection live in those methods.
    this.btAdicionarOrg.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e) {
        FrameCadastroNotaFiscalEmpresa.this.adicionarOrg();
      }
    });
    this.btRemoverOrg.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e) {
        FrameCadastroNotaFiscalEmpresa.this.removerOrg();
      }
    });
    this.btAdicionarServico.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e) {
        FrameCadastroNotaFiscalEmpresa.this.adicionarServico();
      }
    });
    this.btEditarServico.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e) {
        FrameCadastroNotaFiscalEmpresa.this.editarServico();
      }
    });
    this.btRemoverServico.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e) {
        FrameCadastroNotaFiscalEmpresa.this.removerServico();
      }
    });
    // A double click on a service row fires the Edit button, so it passes through the same checks
    // as editarServico.
    this.tableServicos.addMouse2Click(new IChangeSelection()
    {
      public void onChangeSelection() {
        FrameCadastroNotaFiscalEmpresa.this.btEditarServico.doClick();
      }
    });
    
    Panel panel5 = new Panel();
    // Rows are NotaFiscalProduto objects showing descricao and idNotaFiscalProduto, loaded by
    // listarProdutos.
    this.tableProdutos = new TableBase(new TableModelBase(new String[] { "Produto", "Id Produto" }, new String[] { "descricao", "idNotaFiscalProduto" }), new Integer[] { Integer.valueOf(280), Integer.valueOf(20) }, new Integer[0], true);
    


    this.btAdicionarProduto = new Botao(this, "Adicionar");
    this.btEditarProduto = new Botao(this, "Editar");
    this.btRemoverProduto = new Botao(this, "Remover");
    Scroll scroll4 = new Scroll(this.tableProdutos);
    scroll4.setPreferredSize(new Dimension(350, 200));
    panel5.add(scroll4, grid().line(0).col(0).both().expand().width(4));
    panel5.add(this.btAdicionarProduto, grid().line(1).col(0));
    panel5.add(this.btEditarProduto, grid().line(1).col(1));
    panel5.add(this.btRemoverProduto, grid().line(1).col(2));
    
    this.btAdicionarProduto.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e) {
        FrameCadastroNotaFiscalEmpresa.this.adicionarProduto();
      }
    });
    this.btEditarProduto.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e) {
        FrameCadastroNotaFiscalEmpresa.this.editarProduto();
      }
    });
    this.btRemoverProduto.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e) {
        FrameCadastroNotaFiscalEmpresa.this.removerProduto();
      }
    });
    // A double click on a product row fires the product Edit button.
    this.tableProdutos.addMouse2Click(new IChangeSelection()
    {
      public void onChangeSelection() {
        FrameCadastroNotaFiscalEmpresa.this.btEditarProduto.doClick();
      }
    });
    Panel panel6 = new Panel();
    // Rows are NotaFiscalEmpresaSocio objects showing nome and percentual, with widths 280 and 50.
    this.tableSocios = new TableBase(new TableModelBase(new String[] { "Sócio", "Percentual" }, new String[] { "nome", "percentual" }), new Integer[] { Integer.valueOf(280), Integer.valueOf(50) }, new Integer[0], true);
    


    this.btAdicionarSocio = new Botao(this, "Adicionar");
    this.btEditarSocio = new Botao(this, "Editar");
    this.btRemoverSocio = new Botao(this, "Remover");
    Scroll scroll6 = new Scroll(this.tableSocios);
    scroll6.setPreferredSize(new Dimension(380, 200));
    panel6.add(scroll6, grid().line(0).col(0).both().expand().width(4));
    panel6.add(this.btAdicionarSocio, grid().line(1).col(0));
    panel6.add(this.btEditarSocio, grid().line(1).col(1));
    panel6.add(this.btRemoverSocio, grid().line(1).col(2));
    
    this.btAdicionarSocio.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e) {
        FrameCadastroNotaFiscalEmpresa.this.adicionarSocio();
      }
    });
    this.btEditarSocio.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e) {
        FrameCadastroNotaFiscalEmpresa.this.editarSocio();
      }
    });
    this.btRemoverSocio.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e) {
        FrameCadastroNotaFiscalEmpresa.this.removerSocio();
      }
    });
    // A double click on a partner row fires the partner Edit button.
    this.tableSocios.addMouse2Click(new IChangeSelection()
    {
      public void onChangeSelection() {
        FrameCadastroNotaFiscalEmpresa.this.btEditarSocio.doClick();
      }
    });
    
    // The tabs in order: general settings, NFS-e settings, allowed orgs, services, products and
    // partners.
    Tabbed tabs = new Tabbed();
    tabs.add("Configs. Gerais", panel);
    tabs.add("Configs. NFSe", pNfse);
    tabs.add("Orgs Liberadas", panel3);
    tabs.add("Serviços", panel4);
    tabs.add("Produtos", panel5);
    tabs.add("Sócios", panel6);
    
    // Row 10 places the tabs below header rows 0 to 4, spanning ten columns.
    geral.add(tabs, grid().line(10).col(0).width(10));
    

    // The whole form goes into the inherited center panel, and only the back button is added to
    // the south panel here.
    this.panelCenter.add(geral, grid().expandAll());
    this.panelSouth.add(this.btVoltar);
    setResizable(false);
  }
  

  /**
   * Checks run in a fixed order, and the first failure shows its message and returns false.
   * Produto e Serviço ("0") runs both blocks, so name, number, street, district and CEP are
   * checked twice and report the product wording first. For example, "2" skips the state
   * registration but requires the municipal one and the RPS type.
   */
  protected boolean validaCampos()
  {
    // Only an empty string is rejected here; other cases are left to the base validation at the
    // end.
    if ("".equals(this.tfCnpj.getValue()))
    {
      MessagesDialog.informMessage(this, "Informe o CNPJ");
      return false;
    }
    if (("".equals(this.tfIdCidadePrestacao.getValue())) || (this.tfIdCidadePrestacao.getValue() == null))
    {
      MessagesDialog.informMessage(this, "Informe a Cidade de Prestação para Emissão de NFe");
      return false;
    }
    // Reached only after the value checks pass, and reads the IBGE code from the selected city
    // object.
    if (Validate.isNullOrEmpty(this.tfIdCidadePrestacao.getObject().getCodigoIbge()))
    {
      MessagesDialog.informMessage(this, "A Cidade selecionada não possui o Código do IBGE informada.\nEste campo é necessário para a emissão das NFS-e.");
      return false;
    }
    if ((this.tfNotaFiscalServicoGateway == null) || (this.tfNotaFiscalServicoGateway.getObject() == null))
    {
      MessagesDialog.informMessage(this, "Informe o gateway da nota fiscal");
      return false;
    }
    // An inactive gateway blocks only new records, those whose id is null; existing ones can still
    // be saved with it. This line reads nfEmpresa, so a record must be loaded.
    if ((!Status.ATIVO.equals(this.tfNotaFiscalServicoGateway.getObject().getStatus())) && (this.nfEmpresa.getIdNotaFiscalEmpresa() == null))
    {
      MessagesDialog.informMessage(this, "O gateway informado não está ATIVO.");
      return false;
    }
    // MANAGER_SAAS is the only gateway that needs the certificate expiration date.
    if ((GatewayNotaFiscal.MANAGER_SAAS.equals(this.tfNotaFiscalServicoGateway.getObject().getGateway())) && (this.tfDataVencimentoCertificado.getValue() == null))
    {
      MessagesDialog.informMessage(this, "Informe a data de vencimento do certificado para o Manager SaaS.");
      return false;
    }
    // Product-note requirements apply to keys "0" and "1".
    if ((this.cbProdutoServico != null) && (("0".equals(this.cbProdutoServico.getValue())) || ("1".equals(this.cbProdutoServico.getValue()))))
    {
      if ((this.tfInscricaoEstadual.getValue() == null) || ("".equals(this.tfInscricaoEstadual.getValue())))
      {
        MessagesDialog.informMessage(this, "Informe uma Inscrição Estadual para emissão de NF de Produto");
        return false;
      }
      
      if ((this.tfNomeComercial.getValue() == null) || ("".equals(this.tfNomeComercial.getValue())))
      {
        MessagesDialog.informMessage(this, "Informe o Nome Comercial para emissão de NF de Produto");
        return false;
      }
      
      if ((this.tfNumero.getValue() == null) || ("".equals(this.tfNumero.getValue())))
      {
        MessagesDialog.informMessage(this, "Informe o Número para emissão de NF de Produto");
        return false;
      }
      
      if ((this.tfLogradouro.getValue() == null) || ("".equals(this.tfLogradouro.getValue())))
      {
        MessagesDialog.informMessage(this, "Informe o Logradouro para emissão de NF de Produto");
        return false;
      }
      
      if ("".equals(this.tfBairro.getValue()))
      {
        MessagesDialog.informMessage(this, "Informe o Bairro para emissão de NF de Produto");
        return false;
      }
      
      if ((this.tfCep.getValue() == null) || ("".equals(this.tfCep.getValue())))
      {
        MessagesDialog.informMessage(this, "Informe o CEP para emissão de NF de Produto");
        return false;
      }
      
      if ((this.tfSerieDocFiscal.getValue() == null) || ("".equals(this.tfSerieDocFiscal.getValue())))
      {
        MessagesDialog.informMessage(this, "Informe a Série Doc. Fiscal para emissão de NF de Produto");
        return false;
      }
      
      if ((this.cbCodigoRegimeTributario.getValue() == null) || ("".equals(this.cbCodigoRegimeTributario.getValue())))
      {
        MessagesDialog.informMessage(this, "Informe o Regime Tributário para emissão de NF de Produto");
        return false;
      }
      
      if ((this.tfTelefone.getValue() == null) || ("".equals(this.tfTelefone.getValue())))
      {
        MessagesDialog.informMessage(this, "Informe o Telefone para emissão de NF de Produto");
        return false;
      }
    }
    // Service-note requirements apply to keys "0" and "2".
    if ((this.cbProdutoServico != null) && (("0".equals(this.cbProdutoServico.getValue())) || ("2".equals(this.cbProdutoServico.getValue()))))
    {
      if ((this.tfInscricaoMunicipal.getValue() == null) || ("".equals(this.tfInscricaoMunicipal.getValue())))
      {
        MessagesDialog.informMessage(this, "Informe uma Inscrição Municipal para Emissão de NFSe");
        return false;
      }
      
      if ((this.tfNomeComercial.getValue() == null) || ("".equals(this.tfNomeComercial.getValue())))
      {
        MessagesDialog.informMessage(this, "Informe o Nome Comercial para emissão de NF de Serviço");
        return false;
      }
      
      if ((this.tfNumero.getValue() == null) || ("".equals(this.tfNumero.getValue())))
      {
        MessagesDialog.informMessage(this, "Informe o Número para emissão de NF de Serviço");
        return false;
      }
      
      if ((this.tfLogradouro.getValue() == null) || ("".equals(this.tfLogradouro.getValue())))
      {
        MessagesDialog.informMessage(this, "Informe o Logradouro para emissão de NF de Serviço");
        return false;
      }
      
      if ((this.tfBairro.getValue() == null) || ("".equals(this.tfBairro.getValue())))
      {
        MessagesDialog.informMessage(this, "Informe o Bairro para emissão de NF de Serviço");
        return false;
      }
      
      if ((this.tfCep.getValue() == null) || ("".equals(this.tfCep.getValue())))
      {
        MessagesDialog.informMessage(this, "Informe o CEP para emissão de NF de Serviço");
        return false;
      }
      
      // getValue returns the combo's Integer key, and 0 is the placeholder entry.
      if (this.cbIncentivadorCultural.getValue().intValue() == 0)
      {
        MessagesDialog.informMessage(this, "Selecione uma opção para o campo Incentivador Cultural para emissão de NF de Serviço");
        return false;
      }
      
      if (this.cbOptanteSimplesNacional.getValue().intValue() == 0)
      {
        MessagesDialog.informMessage(this, "Selecione uma opção para o campo Optando do Simples Nacional para emissão de NF de Serviço");
        return false;
      }
      
      if ((this.tfConsiderarComoValorDaNotaFiscal.getValue() == null) || ("".equals(this.tfConsiderarComoValorDaNotaFiscal.getValue())))
      {
        MessagesDialog.informMessage(this, "Selecione uma opção para o campo Valor da Nota para emissão de NF de Serviço");
        return false;
      }
      
      if ((this.tfSituacaoTransacaoParaNotaFiscal.getValue() == null) || ("".equals(this.tfSituacaoTransacaoParaNotaFiscal.getValue())))
      {
        MessagesDialog.informMessage(this, "Selecione uma opção para o campo (Gerar notas de transações) para emissão de NF de Serviço");
        return false;
      }
      
      if ((this.tftipoRps.getValue() == null) || ("".equals(this.tftipoRps.getValue())))
      {
        MessagesDialog.informMessage(this, "Informe o Tipo da Rps para emissão de NF de Serviço");
        return false;
      }
    }
    // The base validation runs only once every check above has passed.
    return super.validaCampos();
  }
  
  /**
   * Reloads the bound fields first, then the four child tables in a fixed order, each from the
   * current nfEmpresa.
   */
  public void refreshCampos()
  {
    super.refreshCampos();
    listarOrgs();
    listarServicos();
    listarProdutos();
    listarSocios();
  }
  
  /**
   * The record is assigned first because carregarNumeracao and the list methods both read
   * nfEmpresa.
   */
  public void setObjeto(Object objeto)
  {
    this.nfEmpresa = ((NotaFiscalEmpresa)objeto);
    carregarNumeracao();
    refreshCampos();
  }
  
  /**
   * Returns the live reference; insertData hands it to populaObjeto to be filled from the form.
   */
  public Object getObjeto()
  {
    return this.nfEmpresa;
  }
  
  public Object newInstanceObject()
  {
    return new NotaFiscalEmpresa();
  }
  


  /**
   * Runs the search before showing the search frame, so results are already listed. After show
   * returns, orgs, services and products are reloaded from whatever nfEmpresa holds by then.
   */
  public void consultar()
  {
    FrameConsultaNotaFiscalEmpresa frame = new FrameConsultaNotaFiscalEmpresa(this, true);
    frame.getFramePesquisa().pesquisar();
    GuiSecurity.show(this, frame);
    listarOrgs();
    listarServicos();
    listarProdutos();
  }
  
  /**
   * The table is emptied first, so an unsaved company, or a failed query, leaves it empty.
   */
  public void listarOrgs()
  {
    this.tableOrgs.setDados(new ArrayList(0));
    if ((this.nfEmpresa == null) || (this.nfEmpresa.getIdNotaFiscalEmpresa() == null)) {
      return;
    }
    if (this.tableOrgs == null) return;
    try
    {
      // Queries by example: a NotaFiscalEmpresaOrg carrying only this company's id is passed to
      // findByOthersFields. Remote and persistence errors are printed and shown to the user.
      ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
      NotaFiscalEmpresaOrg neo = new NotaFiscalEmpresaOrg();
      neo.setIdNotaFiscalEmpresa(this.nfEmpresa.getIdNotaFiscalEmpresa());
      ArrayList<NotaFiscalEmpresaOrg> array = om.findByOthersFields(neo, Session.getUsuario());
      this.tableOrgs.setDados(array);
    }
    catch (RemoteException e)
    {
      e.printStackTrace();
      MessagesDialog.showException(this, e);
    }
    catch (GenericException e)
    {
      e.printStackTrace();
      MessagesDialog.showException(this, e);
    }
  }
  
  /**
   * Requires a saved company, and cancelling the org search adds nothing. A link for this company
   * and org is looked up first, and one is inserted only when none comes back with an id. Choosing
   * the same org twice therefore keeps a single link. Save errors are printed and shown, and the
   * list is reloaded either way.
   */
  public void adicionarOrg()
  {
    if ((this.nfEmpresa == null) || (this.nfEmpresa.getIdNotaFiscalEmpresa() == null))
    {
      MessagesDialog.informMessage(this, "Empresa não está selecionado.");
      return;
    }
    if (this.tableOrgs == null) return;
    // The company id is set before the org search so the link object already carries it when the
    // org id is added.
    NotaFiscalEmpresaOrg neo = new NotaFiscalEmpresaOrg();
    neo.setIdNotaFiscalEmpresa(this.nfEmpresa.getIdNotaFiscalEmpresa());
    // The org search frame opens with no owner, and its selection is read after show returns.
    FrameConsultaOrganizacao frame = new FrameConsultaOrganizacao(null, true);
    GuiSecurity.show(this, frame);
    Org org = (Org)frame.getSelectedObject();
    if ((org != null) && (org.getIdOrg() != null))
    {

      neo.setIdOrg(org.getIdOrg());
      try
      {
        neo = with().findByPrimaryKey(neo, Session.getUsuario());
        if ((neo == null) || (neo.getIdNotaFiscalEmpresaOrg() == null))
        {
          // A new object is built rather than reusing the looked-up result, because that result
          // may be null.
          neo = new NotaFiscalEmpresaOrg();
          neo.setIdOrg(org.getIdOrg());
          neo.setIdNotaFiscalEmpresa(this.nfEmpresa.getIdNotaFiscalEmpresa());
          neo.setDadosBasicos(Session.getUsuario(), true);
          with().insert(neo, Session.getUsuario());
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
        MessagesDialog.showException(this, e);
      }
      


      // Reloads only after a valid org was chosen; a cancelled search returns without refreshing.
      listarOrgs();
    }
  }
  
  /**
   * Deletes the selected links one at a time. An error stops the loop and is shown, and deletes
   * already made are not undone here. An empty selection skips the prompt and just reloads, while
   * declining the prompt returns without reloading.
   */
  public void removerOrg()
  {
    if (this.tableOrgs == null) return;
    ArrayList<NotaFiscalEmpresaOrg> removes = this.tableOrgs.getSelectedItens();
    if (!removes.isEmpty())
    {
      if (!MessagesDialog.confirmMessageSimNao(this, "Remover", "Deseja remover as organizações selecionadas?")) {
        return;
      }
      try
      {
        ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
        
        for (NotaFiscalEmpresaOrg a : removes) {
          om.delete(a, Session.getUsuario());
        }
      } catch (RemoteException e) {
        e.printStackTrace();
        MessagesDialog.showException(this, e);
      } catch (GenericException e) {
        e.printStackTrace();
        MessagesDialog.showException(this, e);
      }
    }
    listarOrgs();
  }
  
  /**
   * Same pattern as listarOrgs: cleared first, then filled by example from the company id, with
   * errors shown.
   */
  public void listarServicos()
  {
    this.tableServicos.setDados(new ArrayList(0));
    if ((this.nfEmpresa == null) || (this.nfEmpresa.getIdNotaFiscalEmpresa() == null)) {
      return;
    }
    if (this.tableServicos == null) return;
    try
    {
      ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
      NotaFiscalServico nes = new NotaFiscalServico();
      nes.setIdNotaFiscalEmpresa(this.nfEmpresa.getIdNotaFiscalEmpresa());
      ArrayList<NotaFiscalServico> array = om.findByOthersFields(nes, Session.getUsuario());
      this.tableServicos.setDados(array);
    }
    catch (RemoteException e)
    {
      e.printStackTrace();
      MessagesDialog.showException(this, e);
    }
    catch (GenericException e)
    {
      e.printStackTrace();
      MessagesDialog.showException(this, e);
    }
  }
  
  /**
   * Opens the service form in insert mode and then gives it the company id, so the new service is
   * linked to this company. The list is reloaded after the form closes.
   */
  public void adicionarServico()
  {
    if ((this.nfEmpresa == null) || (this.nfEmpresa.getIdNotaFiscalEmpresa() == null))
    {
      MessagesDialog.informMessage(this, "Empresa não está selecionado.");
      return;
    }
    if (this.tableServicos == null) return;
    FrameCadastroNotaFiscalServico frame = new FrameCadastroNotaFiscalServico(this, true);
    frame.insertState(null);
    frame.setIdEmpresa(this.nfEmpresa.getIdNotaFiscalEmpresa());
    GuiSecurity.show(this, frame);
    listarServicos();
  }
  
  /**
   * Needs a saved company and exactly one saved service row, since getOnlySelectedItem feeds the
   * edit form. An unsaved row, one with a null id, is refused.
   */
  public void editarServico()
  {
    if ((this.nfEmpresa == null) || (this.nfEmpresa.getIdNotaFiscalEmpresa() == null))
    {
      MessagesDialog.informMessage(this, "Empresa não está selecionada.");
      return;
    }
    if (this.tableServicos == null) return;
    NotaFiscalServico ser = (NotaFiscalServico)this.tableServicos.getOnlySelectedItem();
    if ((ser == null) || (ser.getIdNotaFiscalServico() == null))
    {
      MessagesDialog.informMessage(this, "Nenhum Serviço selecionado.");
      return;
    }
    FrameCadastroNotaFiscalServico frame = new FrameCadastroNotaFiscalServico(this, ser, true);
    frame.setIdEmpresa(this.nfEmpresa.getIdNotaFiscalEmpresa());
    GuiSecurity.show(this, frame);
    listarServicos();
  }
  
  /**
   * Same deletion flow as removerOrg, for the selected services.
   */
  public void removerServico()
  {
    if (this.tableServicos == null) return;
    ArrayList<NotaFiscalServico> removes = this.tableServicos.getSelectedItens();
    if (!removes.isEmpty())
    {
      if (!MessagesDialog.confirmMessageSimNao(this, "Remover", "Deseja remover os serviços selecionados?")) {
        return;
      }
      try
      {
        ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
        
        for (NotaFiscalServico a : removes) {
          om.delete(a, Session.getUsuario());
        }
      } catch (RemoteException e) {
        e.printStackTrace();
        MessagesDialog.showException(this, e);
      } catch (GenericException e) {
        e.printStackTrace();
        MessagesDialog.showException(this, e);
      }
    }
    listarServicos();
  }
  
  /**
   * Same pattern as listarOrgs, for NotaFiscalProduto rows.
   */
  public void listarProdutos()
  {
    this.tableProdutos.setDados(new ArrayList(0));
    if ((this.nfEmpresa == null) || (this.nfEmpresa.getIdNotaFiscalEmpresa() == null)) {
      return;
    }
    if (this.tableProdutos == null) return;
    try
    {
      ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
      NotaFiscalProduto nep = new NotaFiscalProduto();
      nep.setIdNotaFiscalEmpresa(this.nfEmpresa.getIdNotaFiscalEmpresa());
      ArrayList<NotaFiscalProduto> array = om.findByOthersFields(nep, Session.getUsuario());
      this.tableProdutos.setDados(array);
    }
    catch (RemoteException e)
    {
      e.printStackTrace();
      MessagesDialog.showException(this, e);
    }
    catch (GenericException e)
    {
      e.printStackTrace();
      MessagesDialog.showException(this, e);
    }
  }
  
  /**
   * Opens the product form in insert mode with the company id set, then reloads the product list.
   */
  public void adicionarProduto()
  {
    if ((this.nfEmpresa == null) || (this.nfEmpresa.getIdNotaFiscalEmpresa() == null))
    {
      MessagesDialog.informMessage(this, "Empresa não está selecionada.");
      return;
    }
    if (this.tableProdutos == null) return;
    FrameCadastroNotaFiscalProduto frame = new FrameCadastroNotaFiscalProduto(this, true);
    frame.insertState(null);
    frame.setIdEmpresa(this.nfEmpresa.getIdNotaFiscalEmpresa());
    GuiSecurity.show(this, frame);
    listarProdutos();
  }
  
  /**
   * Needs a saved company and a single selected product that has an id before the edit form opens.
   */
  public void editarProduto()
  {
    if ((this.nfEmpresa == null) || (this.nfEmpresa.getIdNotaFiscalEmpresa() == null))
    {
      MessagesDialog.informMessage(this, "Empresa não está selecionado.");
      return;
    }
    if (this.tableProdutos == null) return;
    NotaFiscalProduto prod = (NotaFiscalProduto)this.tableProdutos.getOnlySelectedItem();
    if ((prod == null) || (prod.getIdNotaFiscalProduto() == null))
    {
      MessagesDialog.informMessage(this, "Nenhum Produto selecionado.");
      return;
    }
    FrameCadastroNotaFiscalProduto frame = new FrameCadastroNotaFiscalProduto(this, prod, true);
    frame.setIdEmpresa(this.nfEmpresa.getIdNotaFiscalEmpresa());
    GuiSecurity.show(this, frame);
    listarProdutos();
  }
  

  /**
   * Returns silently when validation fails. For non-PLUGNOTAS gateways with envioSequencial equal
   * to 1, the lot number typed in the form is written to the RPS numbering before the base update
   * runs.
   */
  protected void updateData()
    throws Exception
  {
    if (!validaCampos()) return;
    // Is false when no gateway object is selected, so that case is treated like any non-PLUGNOTAS
    // gateway.
    boolean isPlugNotas = (this.tfNotaFiscalServicoGateway.getObject() != null) && (GatewayNotaFiscal.PLUGNOTAS.equals(this.tfNotaFiscalServicoGateway.getObject().getGateway()));
    if ((!isPlugNotas) && (Validate.eq(this.tfNotaFiscalServicoGateway.getObject().getEnvioSequencial(), 1))) {
      with(NotaFiscalManager.class).atualizarNumeracaoRps(null, null, null, this.loteInicial.getValue(), StringUtil.retiraFormatacao(this.nfEmpresa.getCnpj()), null, Session.getUsuario());
    }
    if (isPlugNotas) {
      // Set on nfEmpresa ahead of super.updateData, so that call sees the record marked as waiting
      // to be re-synchronized.
      this.nfEmpresa.setStatusSincronizacao(StatusSincronizacaoEmpresa.AGUARDANDO_ATUALIZACAO);
    }
    super.updateData();
    if (GatewayNotaFiscal.PLUGNOTAS.equals(this.tfNotaFiscalServicoGateway.getObject().getGateway())) {
      MessagesDialog.successMessage(this, "Dados atualizados com sucesso ! \n Caso deseje atualizar os dados da empresa na plataforma do PlugNotas, utilize a opção 'Sincronizar' na tela de listagem de empresas.");
    }
  }
  

  /**
   * Despite its name, it also updates when the populated record already has an id. Validation
   * failure returns quietly, and any exception is printed, shown, and followed by the back
   * button's action.
   */
  public void insertData()
  {
    try
    {
      if (!validaCampos()) { return;
      }
      boolean isInsert = true;
      boolean isPlugNotas = (this.tfNotaFiscalServicoGateway.getObject() != null) && (GatewayNotaFiscal.PLUGNOTAS.equals(this.tfNotaFiscalServicoGateway.getObject().getGateway()));
      
      // Copies the form values into the current object and keeps the returned instance as the
      // working record.
      this.nfEmpresa = ((NotaFiscalEmpresa)populaObjeto(getObjeto()));
      if ((this.nfEmpresa != null) && (this.nfEmpresa.getIdNotaFiscalEmpresa() != null))
      {
        isInsert = false;
        // Only a record already marked SINCRONIZADA moves to AGUARDANDO_ATUALIZACAO; one that was
        // never synchronized keeps its status.
        if ((StatusSincronizacaoEmpresa.SINCRONIZADA.equals(this.nfEmpresa.getStatusSincronizacao())) && (isPlugNotas)) {
          this.nfEmpresa.setStatusSincronizacao(StatusSincronizacaoEmpresa.AGUARDANDO_ATUALIZACAO);
        }
        this.nfEmpresa = with().update(this.nfEmpresa, Session.getUsuario());
        if (GatewayNotaFiscal.PLUGNOTAS.equals(this.tfNotaFiscalServicoGateway.getObject().getGateway())) {
          MessagesDialog.successMessage(this, "Dados atualizados com sucesso ! \n Caso deseje atualizar os dados da empresa na plataforma do PlugNotas, utilize a opção 'Sincronizar' na tela de listagem de empresas.");
        }
      }
      else {
        // A blank lot field is stored as 0 on insert. For example, an empty field gives 0, and 25
        // gives 25.
        this.nfEmpresa.setLoteInicial(this.loteInicial.getValue() != null ? this.loteInicial.getValue().intValue() : 0);
        if (isPlugNotas) this.nfEmpresa.setStatusSincronizacao(StatusSincronizacaoEmpresa.NAO_SINCRONIZADA);
        // The object returned by insert replaces the working record, so the id and CNPJ used next
        // come from the saved row.
        this.nfEmpresa = with().insert(this.nfEmpresa, Session.getUsuario());
      }
      
      // The numbering update runs after both the insert and the update branches, with the CNPJ
      // taken from the saved record.
      if ((!isPlugNotas) && (Validate.eq(this.tfNotaFiscalServicoGateway.getObject().getEnvioSequencial(), 1))) {
        with(NotaFiscalManager.class).atualizarNumeracaoRps(null, null, null, this.loteInicial.getValue(), StringUtil.retiraFormatacao(this.nfEmpresa.getCnpj()), null, Session.getUsuario());
      }
      
      // Reloads the lot number and all child tables for the saved record, which enables the
      // child-list actions once a new company has an id.
      setObjeto(this.nfEmpresa);
      // Only inserts get the generic success message; the update branch has already shown its own
      // message for PLUGNOTAS.
      if (isInsert) {
        MessagesDialog.successMessage(this, "As Configurações da empresa foram salvas com sucesso!");
      }
    } catch (Exception e) {
      e.printStackTrace();
      MessagesDialog.showException(this, e);
      this.btVoltar.doClick();
    }
  }
  
  /**
   * Same deletion flow as removerOrg, for the selected products.
   */
  public void removerProduto()
  {
    if (this.tableProdutos == null) return;
    ArrayList<NotaFiscalProduto> removes = this.tableProdutos.getSelectedItens();
    if (!removes.isEmpty())
    {
      if (!MessagesDialog.confirmMessageSimNao(this, "Remover", "Deseja remover os produtos selecionados?")) {
        return;
      }
      try
      {
        ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
        
        for (NotaFiscalProduto a : removes) {
          om.delete(a, Session.getUsuario());
        }
      } catch (RemoteException e) {
        e.printStackTrace();
        MessagesDialog.showException(this, e);
      } catch (GenericException e) {
        e.printStackTrace();
        MessagesDialog.showException(this, e);
      }
    }
    listarProdutos();
  }
  
  /**
   * The partner form receives the whole company object and is shown through FrameConfig. The
   * partner list is reloaded after it returns.
   */
  public void adicionarSocio()
  {
    if ((this.nfEmpresa == null) || (this.nfEmpresa.getIdNotaFiscalEmpresa() == null))
    {
      MessagesDialog.informMessage(this, "Empresa não está selecionada.");
      return;
    }
    if (this.tableSocios == null) return;
    FrameCadastroNotaFiscalEmpresaSocio fc = new FrameCadastroNotaFiscalEmpresaSocio(this, true, this.nfEmpresa);
    new FrameConfig(this, fc);
    listarSocios();
  }
  
  /**
   * The selected partner is passed to the form through setObjeto, after the checks that it exists
   * and has an id.
   */
  public void editarSocio()
  {
    if ((this.nfEmpresa == null) || (this.nfEmpresa.getIdNotaFiscalEmpresa() == null))
    {
      MessagesDialog.informMessage(this, "Empresa não está selecionado.");
      return;
    }
    if (this.tableSocios == null) return;
    NotaFiscalEmpresaSocio socio = (NotaFiscalEmpresaSocio)this.tableSocios.getOnlySelectedItem();
    if ((socio == null) || (socio.getIdNotaFiscalEmpresaSocio() == null))
    {
      MessagesDialog.informMessage(this, "Nenhum sócio selecionado.");
      return;
    }
    FrameCadastroNotaFiscalEmpresaSocio fc = new FrameCadastroNotaFiscalEmpresaSocio(this, true, this.nfEmpresa);
    fc.setObjeto(this.tableSocios.getOnlySelectedItem());
    new FrameConfig(this, fc);
    listarSocios();
  }
  
  /**
   * Unlike the other removes, an empty selection shows a message. All selected partners are
   * deleted in a single deleteAll call, and errors are only printed to the console. The list is
   * reloaded whether or not deletion succeeded.
   */
  public void removerSocio()
  {
    if (this.tableSocios == null) return;
    if (Validate.isEmpty(this.tableSocios.getSelectedItens()))
    {
      MessagesDialog.informMessage(this, "Selecione um sócio.");
      return;
    }
    
    if (!MessagesDialog.confirmMessageSimNao(this, "Remover", "Deseja remover os sócios selecionados?")) {
      return;
    }
    try
    {
      with().deleteAll(this.tableSocios.getSelectedItens(), Session.getUsuario());
    }
    catch (RemoteException e) {
      e.printStackTrace();
    }
    catch (GenericException e) {
      e.printStackTrace();
    }
    listarSocios();
  }
  
  /**
   * A null record returns before the table is cleared, so existing rows stay. A record with no id
   * clears the table and stops there. Otherwise the query is made by example with the company id,
   * with extra arguments that include nfes.nome, and errors are only printed.
   */
  public void listarSocios()
  {
    if (this.nfEmpresa == null) {
      return;
    }
    this.tableSocios.clear();
    if (this.nfEmpresa.getIdNotaFiscalEmpresa() == null) {
      return;
    }
    try
    {
      NotaFiscalEmpresaSocio nfes = new NotaFiscalEmpresaSocio();
      nfes.setIdNotaFiscalEmpresa(this.nfEmpresa.getIdNotaFiscalEmpresa());
      ArrayList<NotaFiscalEmpresaSocio> dados = with().findByOthersFields(nfes, Session.getUsuario(), null, "nfes.nome", null);
      this.tableSocios.setDados(dados);
    }
    catch (RemoteException e)
    {
      e.printStackTrace();
    }
    catch (GenericException e) {
      e.printStackTrace();
    }
  }
}

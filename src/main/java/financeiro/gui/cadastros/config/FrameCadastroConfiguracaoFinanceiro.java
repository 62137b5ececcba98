/*
 * A Swing form that edits one financial configuration record, the one for the session's
 * organization. The constructor loads the record by organization id, and setObjeto stores it in
 * the configuracao field and refreshes the bound fields. initComponents spreads those fields over
 * tabs and embeds two list panels that manage credit card and boleto gateways. On save,
 * validaCampos checks the rules between fields, then insertOrUpdate copies the fields into the
 * record, inserts or updates it, and publishes it through FinanceiroPerfil. A menu option can load
 * another organization's record into the form, re-keyed to the current organization, to be saved
 * later.
 */
package financeiro.gui.cadastros.config;

import base.gui.Botao;
import base.gui.annotation.Permissao;
import base.gui.cadastros.FrameCadastroModelo2;
import base.gui.components.ServerNameTextField;
import base.gui.components.lov.TemplateEmailLov;
import base.gui.components.lov.UsuarioLov;
import base.gui.components.panel.PanelEdit;
import base.gui.consultas.permissoes.FrameConsultaOrganizacao;
import base.gui.security.GuiSecurity;
import base.gui.security.PermissoesController;
import base.manager.local.FacadeFactoryLocal;
import base.persistencia.tables.permissoes.Org;
import base.persistencia.tables.permissoes.Usuario;
import base.security.Session;
import base.util.StringUtil;
import base.util.validate.Validate;

import financeiro.config.ConfiguracaoFinanceiro;
import financeiro.config.FinanceiroPerfil;
import financeiro.config.ModoCalculoPercentualResponsavelFinanceiro;
import financeiro.gui.cadastros.boleto.FrameCadastroBoletoGateway;
import financeiro.gui.cadastros.cartao.FrameCadastroCartaoCreditoGateway;
import financeiro.gui.cadastros.cobranca.FrameCadastroConfiguracaoIgnorarConvenioCobranca;
import financeiro.gui.lov.CentroCustoLov;
import financeiro.gui.lov.ConvenioLov;
import financeiro.gui.lov.DescontoLov;
import financeiro.gui.lov.EncargoLov;
import financeiro.gui.lov.PlanoContaDespesaLov;
import financeiro.gui.lov.PlanoContaReceitaLov;
import financeiro.gui.lov.TipoCobrancaContatoLov;
import financeiro.manager.swa.pay.PayManager;
import financeiro.persistencia.tables.Encargo;
import financeiro.persistencia.tables.PlanoConta;
import financeiro.persistencia.tables.boleto.BoletoGateway;
import financeiro.persistencia.tables.boleto.IBoletoGateway;
import financeiro.persistencia.tables.cartao.CartaoCreditoGateway;

import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

import jdaap.annotations.Component;
import jdaap.gui.FrameConfig;
import jdaap.gui.cadastro.FrameCadastro;
import jdaap.gui.components.Link.Link;
import jdaap.gui.components.checkbox.Check;
import jdaap.gui.components.combo.Combo;
import jdaap.gui.components.combo.ComboInt;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.label.LabelInfo;
import jdaap.gui.components.lov.ObjectLov;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.tabbed.Tabbed;
import jdaap.gui.components.table.BooleanCellRenderer;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.components.text.DoubleTextField;
import jdaap.gui.components.text.IntTextField;
import jdaap.gui.components.text.TextField;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.beans.Base;
import swa.persistency.manager.ObjectManager;

/**
 * The form is gated by the "configuracao.financeiro" permission key. It edits a single record, so
 * the insert, cancel, delete, search and edit buttons are hidden at the end of initComponents.
 */
@Permissao(type="FORM", value="configuracao.financeiro")
public class FrameCadastroConfiguracaoFinanceiro extends FrameCadastroModelo2{
	/**
	 * The record being edited. carregarDados, setObjeto, insertOrUpdate and actionImportarConfig
	 * each replace it, and getObjeto returns it for populaObjeto and the base class.
	 */
	private ConfiguracaoFinanceiro configuracao;
	protected Label lbReportConfissaoDivida;
	/**
	 * Holds every tab of the form. It is built in initComponents and added to panelCenter last,
	 * after all its tabs are filled.
	 */
	private Tabbed tab;
	@Component(value="reportConfissaoDivida", alwaysEnable=true)
	protected TextField tfReportConfissaoDivida;
	/**
	 * Options are loaded in initComponents as code,caption pairs. The codes
	 * (REESTABELECER_DATA_...) name which date a returned check is re-established on.
	 */
	@Component(value="reestabelecerChequeData", alwaysEnable=true)
	private Combo CbReestabelecerChequeData;
	/**
	 * Counterpart of CbReestabelecerChequeData for check reversal, with its own set of
	 * ESTORNAR_DATA_... codes loaded in initComponents.
	 */
	@Component(value="estornarChequeData", alwaysEnable=true)
	private Combo CbEstornoChequeData;
	/**
	 * This and the next three chart-of-account pickers make up the check tab, one per case: return
	 * or reversal, for receivables or payables. Each gets a preferred width of 350 in
	 * initComponents.
	 */
	@Component(value="idPlanoContaDevolucaoCheque", alwaysEnable=true)
	private PlanoContaReceitaLov lovPlanoContaDevolucaoCheque;
	@Component(value="idPlanoContaDevolucaoChequeDespesas", alwaysEnable=true)
	private PlanoContaDespesaLov lovPlanoContaDevolucaoChequeDespesas;
	@Component(value="idPlanoContaEstornoCheque", alwaysEnable=true)
	private PlanoContaDespesaLov lovPlanoContaEstornoCheque;
	@Component(value="idPlanoContaEstornoChequeDespesas", alwaysEnable=true)
	private PlanoContaReceitaLov lovPlanoContaEstornoChequeDespesas;
	@Component(value="idPlanoContaCredito", alwaysEnable=true)
	private PlanoContaReceitaLov lovPlanoContaCredito;
	@Component(value="idPlanoContaReembolso", alwaysEnable=true)
	private PlanoContaDespesaLov lovPlanoContaReembolso;
	@Component(value="idPlanoContaReembolsoDesconto", alwaysEnable=true)
	private PlanoContaReceitaLov lovPlanoContaReembolsoDesconto;
	/**
	 * Plain checkbox. Its caption is set in initComponents, and its value travels with the record
	 * through populaObjeto and refreshCampos.
	 */
	@Component(value="utilizarMetodoRecebimentoDaTurma", alwaysEnable=true)
	private Check utilizarMetodoRecebimentoDaTurma;
	@Component(value="bloquearParcelasAC", alwaysEnable=true)
	private Check bloquearParcelasAC;
	/**
	 * Shown on the "Configurações Específicas" tab under the individual financial panel.
	 */
	@Component(value="naoCalcularSaldoTransacao", alwaysEnable=true)
	private Check naoCalcularSaldoTransacao;
	//Acordo Financeiro
	@Component(value="idPlanoContaEncargoJurosSobreJuros", alwaysEnable=true)
	private PlanoContaReceitaLov lovPlanoContaEncargoJurosSobreJuros;
	@Component(value="idPlanoContaEncargoAcordoFinanceiro", alwaysEnable=true)
	private PlanoContaReceitaLov lovPlanoContaEncargoAcordoFinanceiro;
	@Component(value="idPlanoContaDescontoAcordoFinanceiro", alwaysEnable=true)
	private PlanoContaDespesaLov lovPlanoContaDescontoAcordoFinanceiro;
	/**
	 * A generic ObjectLov, not a typed LOV. initComponents configures it by hand for Encargo:
	 * idEncargo is its code field, descricao its description, and FrameConsultaEncargo its search
	 * screen.
	 */
	@Component(value="idEncargoPerdaConvenio", alwaysEnable=true)
	private ObjectLov lovEncargoPerdaConvenio;
	/**
	 * Tolerance amount for partial payments in bank-return processing. validaDesconto requires it
	 * to be paired with lovDescontoDiferencaValorPagto: either both are set, or neither is.
	 */
	@Component(value="diferencaValorPagtoParcial", alwaysEnable=true)
	private DoubleTextField tfDiferencaValorPagtoParcial;
	/**
	 * Tolerance amount above computed charges in bank-return processing. validaEncargo pairs it
	 * with lovEncargoDiferencaValorPagto under the same both-or-neither rule.
	 */
	@Component(value="diferencaValorPagtoEncargo", alwaysEnable=true)
	private DoubleTextField tfDiferencaValorPagtoEncargo;
	@Component(value="idEncargoDiferencaValorPagto", alwaysEnable=true)
	private EncargoLov lovEncargoDiferencaValorPagto;
	@Component(value="idDescontoDiferencaValorPagto", alwaysEnable=true)
	private DescontoLov lovDescontoDiferencaValorPagto;
	@Component(value="idPlanoContaBaixaTransacao", alwaysEnable=true)
	private PlanoContaDespesaLov lovPlanoContaBaixaTransacao;
	/**
	 * Becomes mandatory when the residual-debt routine (tfcriarNovaParcelaValorResidual) is
	 * enabled. validaCampos focuses it when it is missing.
	 */
	@Component(value="idPlanoContaBaixaDividaResidual", alwaysEnable=true)
	private PlanoContaDespesaLov lovPlanoContaBaixaDividaResidual;

	@Component(value="emitirReciboFinalDespesa", alwaysEnable=true)
	private Check tfEmitirReciboFinalDespesa;
	@Component(value="agruparBoletosMesmoPagadorPorPadrao", alwaysEnable=true)
	private Check tfAgruparBoletosMesmoPagadorPorPadrao;
	@Component(value="agruparBoletosSepararPagadorPrincipal", alwaysEnable=true)
	private Check tfAgruparBoletosSepararPagadorPrincipal;

	/**
	 * validaCampos checks this by hand: empty shows one message, and a value below 2 shows
	 * another.
	 */
	@Component(value="casaDecimalEncargo", alwaysEnable=true, messageValidate="Informe as casas decimais para cálculo de encargo!")
	private IntTextField tfCasaDecimalEncargo;

	@Component(value="idDescontoReembolsoParcela", alwaysEnable=true)
	private DescontoLov lovDescontoReembolsoParcela;

	/**
	 * Enabled only while the price table type is DESCONTO. When the type is DESCONTO it must be
	 * filled, or validaCampos refuses to save.
	 */
	@Component(value="idDescontoPadraoFaixaDesconto", alwaysEnable=true)
	private DescontoLov lovDescontoPadraoFaixaDesconto;

	/**
	 * Enabled only while the price table type is CONVENIO. When the type is CONVENIO it must be
	 * filled before saving.
	 */
	@Component(value="idConvenioPadraoFaixaDesconto", alwaysEnable=true)
	private ConvenioLov tfidConvenioPadraoFaixaDesconto;

	/**
	 * Selects how price tables apply: not configured, as discount, or as agreement. Its item
	 * listener runs actionTipoDescontoTabelaPreco, which enables and clears the four discount and
	 * agreement pickers to match.
	 */
	@Component(value="tipoDescontoTabelaPreco")
	private Combo tftipoDescontoTabelaPreco;

	@Component(value="obrigatorioRateioBoletoRemessa", alwaysEnable=true)
	private Check tfObrigatorioRateioBoletoRemessa;

	@Component(value="emitirAlertaNotaFiscalContaPagar", alwaysEnable=true)
	private Check tfEmitirAlertaNotaFiscalContaPagar;
	@Component(value="imprimirBoletosEmPdfAposGeracaoParcelas", alwaysEnable=true)
	private Check tfImprimirBoletosEmPdfAposGeracaoParcelas;
	@Component(value="emitirAlertaRecebimentoParcelasSpc", alwaysEnable=true)
	private Check tfEmitirAlertaRecebimentoParcelasSpc;
	@Component(value="imprimirReciboAutomaticamenteAposRecebimento", alwaysEnable=true)
	private Check tfImprimirReciboAutomaticamenteAposRecebimento;

	/**
	 * Container of the "Configurações Específicas" tab. Its sub-panels are stacked on GridBag rows
	 * 0 to 7, with a filler on row 40.
	 */
	private Panel panel2;
	@Component(value="ordemParcelas", alwaysEnable=true)
	private Combo tfOrdenarParcelasPor;

	@Component(value="idPlanoContaProcessaDadosEncargos", alwaysEnable=true)
	private PlanoContaReceitaLov tfPlanoContaProcessaDadosEncargos;
	@Component(value="idPlanoContaProcessaDadosDescontos", alwaysEnable=true)
	private PlanoContaDespesaLov tfPlanoContaProcessaDadosDescontos;
	@Component(value="idPlanoContaProcessaDadosEncargosDespesas", alwaysEnable=true)
	private PlanoContaDespesaLov tfPlanoContaProcessaDadosEncargosDespesas;
	@Component(value="idPlanoContaProcessaDadosDescontosDespesas", alwaysEnable=true)
	private PlanoContaReceitaLov tfPlanoContaProcessaDadosDescontosDespesas;

	/**
	 * Free text holding a class name. When it is non-empty, validaCampos rejects any name for
	 * which Validate.classExists fails.
	 */
	@Component(value="classeImpressoraMatricial", alwaysEnable=true)
	private TextField tfClasseImpressoraMatricial;

	/**
	 * List panel for credit card gateways. It is built in initComponents and relisted by
	 * refreshCampos once it exists.
	 */
	private PanelEdit panelGateway;
	private Panel panelCartaoRecorrencia;

	/**
	 * List panel for boleto gateways. It is built in initPanelGatewayBoleto, and
	 * actionCredenciarContaDigital reads its selected row.
	 */
	private PanelEdit panelGatewayBoleto;
	private Panel panelBoleto;
	private Panel panelCheque;
	/**
	 * Extra button on the boleto gateway panel. It runs actionCredenciarContaDigital.
	 */
	private Botao btCredenciarConta;

	@Component(value = "idUsuarioCartaoRecorrencia", alwaysEnable = true)
	private UsuarioLov tfUsuarioCartaoRecorrencia;
	/**
	 * Its inicialize method is called both in initComponents and in inicialize().
	 */
	@Component(value = "serverNameCartaoRecorrencia", alwaysEnable = true)
	private ServerNameTextField tfServerNameCartaoRecorencia;

	/**
	 * Required, with a non-null idPlanoConta, whenever gerarAcordoFinanceiroItemUnico is checked.
	 */
	@Component(value = "idPlanoContaAcordo", alwaysEnable = true)
	private PlanoContaReceitaLov tfPlanoContaAcordo;

	@Component(value = "utilizarDtVencComoCompetenciaDevolCheque", alwaysEnable = true)
	private Check utilizarDtVencComoCompetenciaDevolCheque;
	@Component(value = "tipoRecibo", alwaysEnable = true)
	private Combo tipoRecibo;
	@Component(value = "emitirAlertaConfirmacaoImprimirRecibo", alwaysEnable = true)
	private Check emitirAlertaConfirmacaoImprimirRecibo;
	@Component(value = "criarParcelaCreditoPor", alwaysEnable = true)
	private Combo criarParcelaCreditoPor;

	/**
	 * When checked, validaCampos demands tfPlanoContaAcordo.
	 */
	@Component(value = "gerarAcordoFinanceiroItemUnico", alwaysEnable = true)
	private Check gerarAcordoFinanceiroItemUnico;

	@Component(value = "gerarAcordoFinanceiroDestacarEncargos", alwaysEnable = true)
	private Check tfgerarAcordoFinanceiroDestacarEncargos;

	@Component(value = "obrigarInformarUnidadeFisicaAcordoFinanceiro", alwaysEnable = true)
	private Check tfobrigarInformarUnidadeFisicaAcordoFinanceiro;

	/**
	 * May be left empty. When filled, a negative number is rejected and the field gets focus; for
	 * example, -1 fails while 0 passes.
	 */
	@Component(value = "maximoDiasPermitidoRecebimentoFuturo", messageValidate = "Informe o número máximo de dias para recebimentos futuros", alwaysEnable = true)
	private IntTextField tfmaximoDiasPermitidoRecebimentoFuturo;

	@Component(value = "naoPermitirAlterarParcelasPlanoPagamentoFinanceiroGerado", alwaysEnable = true)
	private Check tfNaoPermitirAlterarParcelasPlanoPagamentoFinanceiroGerado;

	@Component(value = "naoGerarBoletosPagadorMenorIdade", alwaysEnable = true)
	private Check tfNaoGerarBoletosPagadorMenorIdade;

	@Component(value = "apresentarOpcaoParaAnexarComprovantePagamento", alwaysEnable = true)
	private Check tfApresentarOpcaoParaAnexarComprovantePagamento;
	/**
	 * ComboInt whose codes 2, 5 and 10 are the caption's sizes in MB.
	 */
	@Component(value = "tamanhoMaximoAnexoComprovantePagamento", alwaysEnable = true)
	private ComboInt tamanhoMaximoAnexoComprovantePagamento;

	@Component(value = "quantidadeMinimaDiasGerarAcordo", alwaysEnable = true)
	private IntTextField tfQuantidadeMinimaDiasGerarAcordo;

	@Component(value = "tipoVencimentoPlanoPagamentoParcela", alwaysEnable = true)
	private Combo tfTipoVencimentoPlanoPagamentoParcela;

	@Component(value = "tratarSequenciaMesParcelamentoPlanoPagamento", alwaysEnable = true)
	private Check tfTratarSequenciaMesParcelamentoPlanoPagamento;

	/**
	 * When checked, validaCampos demands tfPlanoContaBaixaAcordo with a non-null idPlanoConta.
	 */
	@Component(value = "gerarBaixaAcordoFinanceiro", alwaysEnable = true)
	private Check gerarBaixaAcordoFinanceiro;

	@Component(value = "idPlanoContaBaixaAcordo", alwaysEnable = true)
	private PlanoContaDespesaLov tfPlanoContaBaixaAcordo;
	@Component(value = "naoValidarNfseCancelamentoTransacao", alwaysEnable = true)
	private Check tfnaoValidarNfseCancelamentoTransacao;

	@Component(value = "gerarBoletoAlertarUsuarioAlunoMenorIdadeSemResponsavel", alwaysEnable = true)
	private Check tfGerarBoletoAlertarUsuarioAlunoMenorIdadeSemResponsavel;

	@Component(value = "naoGeralBoletoAutomaticamenteAoAplicarConvenios")
	private Check tfNaoGeralBoletosAutomaticamenteAoAplicarConvenios;
	@Component(value = "idCentroCustoConciliacaoCartao")
	private CentroCustoLov tfCentroCustoConciliacaoCartao;

	@Component(value = "idPlanoContaBaixaAcordoDespesa", alwaysEnable = true)
	private PlanoContaReceitaLov lovPlanoContaBaixaAcordoDespesa;

	@Component(value = "tipoGestaoTabelaPreco", alwaysEnable = true)
	private Combo tfTipoGestaoTabelaPreco;

	@Component("utilizarNovoVinculoEmpresaCobranca")
	private Check tfUtilizarNovoVinculoEmpresaCobranca;

	@Component("associarTransacoesAutomaticamenteEmpresaCobranca")
	private Check tfAssociarTransacoesAutomaticamenteEmpresaCobranca;

	@Component("tempoVencimentoTransacaoAssociaEmpresaCobranca")
	private IntTextField tfTempoVencimentoTransacaoAssociaEmpresaCobranca;

	@Component(value="idDescontoTabelaPrecoDescontoFixo", alwaysEnable=true)
	private DescontoLov tfIdDescontoTabelaPrecoDescontoFixo;

	@Component(value="idConvenioTabelaPrecoDescontoFixo", alwaysEnable=true)
	private ConvenioLov tfIdConvenioTabelaPrecoDescontoFixo;

	@Component("priorizarConvenioTabelaPreco")
	private Check tfpriorizarConvenioTabelaPreco;

	@Component("ocultarDadosMenoresBoletoBancario")
	private Check tfocultarDadosMenoresBoletoBancario;

	@Component("utilizarNomeSocialRegistroFinanceiro")
	private Check tfutilizarNomeSocialRegistroFinanceiro ;

	@Component(value="idPlanoContaRetencaoImposto", alwaysEnable=true)
	private PlanoContaDespesaLov tfidPlanoContaRetencaoImposto;

	@Component("notificarRecebimento")
	private Check tfNotificarRecebimento;

	@Component("idTemplateNotificacaoRecebimento")
	private TemplateEmailLov tfIdTemplateNotificacaoRecebimento;

	/**
	 * Switch for the residual-value routine. When it is on, validaCampos also demands the
	 * processing user, both day counts (zero or more) and lovPlanoContaBaixaDividaResidual.
	 */
	@Component("criarNovaParcelaValorResidual")
	private Check tfcriarNovaParcelaValorResidual;

	@Component("preferirReferenciaMatricula")
	private Check tfpreferirReferenciaMatricula;

	@Component("diasNovaParcelaValorResidual")
	private IntTextField tfdiasNovaParcelaValorResidual;

	@Component("diasUltimoRecebimentoValorResidual")
	private IntTextField tfdiasUltimoRecebimentoValorResidual;

	/**
	 * The routine's processing user. It is placed on the "Rotinas" tab and checked only when
	 * tfcriarNovaParcelaValorResidual is on.
	 */
	@Component("idUsuarioPadraoProcessamento")
	private UsuarioLov tfidUsuarioPadraoProcessamento;

	/**
	 * When checked, validaCampos requires a contact collection type with a non-null
	 * idTipoCobrancaContato in the next field.
	 */
	@Component("habilitarAnotacaoFaturamentoHonorario")
	private Check tfHabilitarAnotacaoFaturamentoHonorario;

	@Component("idTipoCobrancaContatoAnotacaoFaturamentoHonorario")
	private TipoCobrancaContatoLov tfIdTipoCobrancaContatoAnotacaoFaturamentoHonorario;

	@Component("qtdDiasAposVctoPrimeiraParcelaCancelarAcordo")
	private IntTextField tfQtdDiasAposVctoPrimeiraParcelaCancelarAcordo;

	@Component("cancelarAutomaticamenteAcordosDesktop")
	private Check tfCancelarAutomaticamenteAcordosDesktop;

	@Component("idTemplateNotificacaoAcordoCriado")
	private TemplateEmailLov tfIdTemplateNotificacaoAcordoCriado;

	@Component("idTemplateNotificacaoAcordoCancelado")
	private TemplateEmailLov tfIdTemplateNotificacaoAcordoCancelado;

	@Component("idTemplateNotificacaoAcordoVencendo")
	private TemplateEmailLov tfIdTemplateNotificacaoAcordoVencendo;

	/**
	 * The options come from the enum class given in the annotation, shown through its "legenda"
	 * field. No setItens call is made for this combo.
	 */
	@Component(value="modoCalculoResponsavelFinanceiro", enumClass = ModoCalculoPercentualResponsavelFinanceiro.class, enumField = "legenda")
	private Combo tfModoCalculoResponsavelFinanceiro;

	/**
	 * Loads the stored record right after the superclass constructor, so the form opens filled
	 * with the current organization's configuration.
	 */
	public FrameCadastroConfiguracaoFinanceiro(Window w, boolean modal) {
		super(w, modal);
		carregarDados();
	}

	/**
	 * Builds a key object with only the organization id, fetches the stored record, puts it into
	 * the form, then applies the price table rule so the four discount and agreement pickers match
	 * the loaded type. Any exception is only printed; the form stays open with whatever
	 * configuracao held.
	 */
	private void carregarDados(){
		try{
			configuracao = new ConfiguracaoFinanceiro();
			configuracao.setId_org(Session.getOrganizacao().getIdOrg());
			// Keyed by organization id, so each organization has at most one configuration as
			// looked up here. The same lookup is repeated in actionImportarConfig.
			configuracao = with().findByPrimaryKey(configuracao, Session.getUsuario());
			setObjeto(configuracao);
			// Needed after setObjeto because the loaded value may not fire the combo's item
			// listener, which would leave the pickers' enabled states out of step with the type.
			actionTipoDescontoTabelaPreco();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs the base checks first, then each rule in turn. The first failure shows its message and
	 * returns false, so later rules are not reported until earlier ones pass. Both amount and
	 * picker pairs are checked last.
	 */
	@Override
	protected boolean validaCampos(){
		if (!super.validaCampos()) {
			return false;
		}
		// The null check must come first, because the next rule unboxes the value with intValue.
		if (tfCasaDecimalEncargo.getValue() == null) {
			MessagesDialog.informMessage(this, "Informe a quantidade de casas decimais para o cálculo dos encargos.");
			return false;
		}
		// Example: 1 is rejected, while 2 or more passes.
		if (tfCasaDecimalEncargo.getValue().intValue() < 2) {
			MessagesDialog.informMessage(this, "Informe no mínimo duas casas decimais para garantir que o sistema \n" +
					"aplique o arredondamento correto sobre os valores dos encargos.");
			return false;
		}
		// An empty class name is allowed; only a non-empty name that cannot be resolved blocks
		// saving.
		if (!Validate.isNullOrEmpty(tfClasseImpressoraMatricial.getValue()) && !Validate.classExists(tfClasseImpressoraMatricial.getValue())) {
			MessagesDialog.informMessage(this, "A classe da impressora matricial não existe. Verifique o nome informado.");
			return false;
		}
		// Both a missing object and an object whose idPlanoConta is null count as not selected.
		if(gerarAcordoFinanceiroItemUnico.isSelected())
		{
			if(tfPlanoContaAcordo.getObject()==null || tfPlanoContaAcordo.getObject().getIdPlanoConta()==null)
			{
				MessagesDialog.informMessage(this, "Selecione o Plano de Contas para os acordos de item único.");
				return false;
			}
		}
		if (gerarBaixaAcordoFinanceiro.isSelected())
		{
			if (tfPlanoContaBaixaAcordo.getObject()==null || tfPlanoContaBaixaAcordo.getObject().getIdPlanoConta()==null) {
				MessagesDialog.informMessage(this, "Selecione o Plano de Contas para baixa das parcelas acordadas");
				return false;
			}
		}
		if (tfmaximoDiasPermitidoRecebimentoFuturo.getValue() != null && tfmaximoDiasPermitidoRecebimentoFuturo.getValue() < 0) {
			MessagesDialog.informMessage(this, "A quantidade de dias para recebimentos futuros não pode ser menor que zero.");
			tfmaximoDiasPermitidoRecebimentoFuturo.requestFocus();
			return false;
		}
		// Same pattern as the next rule. The type decides which default picker is mandatory;
		// NAO_CONFIGURADO demands neither.
		if (ConfiguracaoFinanceiro.DESCONTO.equals(tftipoDescontoTabelaPreco.getValue()) && lovDescontoPadraoFaixaDesconto.getObject() == null) {
			MessagesDialog.informMessage(this, "Informe o desconto padrão a ser aplicado nas parcelas");
			lovDescontoPadraoFaixaDesconto.requestFocus();
			return false;
		}
		if (ConfiguracaoFinanceiro.CONVENIO.equals(tftipoDescontoTabelaPreco.getValue()) && tfidConvenioPadraoFaixaDesconto.getObject() == null) {
			MessagesDialog.informMessage(this, "Informe o desconto padrão a ser aplicado nas parcelas");
			tfidConvenioPadraoFaixaDesconto.requestFocus();
			return false;
		}

		// All four checks apply only while the routine is enabled. With it off, the processing
		// user and day fields may stay empty.
		if (tfcriarNovaParcelaValorResidual.isSelected()) {
			if (tfidUsuarioPadraoProcessamento.getObject() == null) {
				MessagesDialog.informMessage(this, "Informe o usuário padrão de processamento das rotinas.");
				return false;
			}
			// Zero is accepted: 0 days passes and -1 fails, as the message says.
			if (tfdiasNovaParcelaValorResidual.getValue() == null || tfdiasNovaParcelaValorResidual.getValue() < 0) {
				MessagesDialog.informMessage(this, "Informe o número de dias para o novo vencimento (mínimo é zero).");
				return false;
			}
			if (tfdiasUltimoRecebimentoValorResidual.getValue() == null || tfdiasUltimoRecebimentoValorResidual.getValue() < 0) {
				MessagesDialog.informMessage(this, "Informe o número de dias do último recebimento realizado (mínimo é zero).");
				return false;
			}
			if (lovPlanoContaBaixaDividaResidual.getObject() == null) {
				MessagesDialog.informMessage(this, "Configure o plano de contas para as baixas para a rotina de baixas automáticas");
				lovPlanoContaBaixaDividaResidual.requestFocus();
				return false;
			}
		}

		if (tfHabilitarAnotacaoFaturamentoHonorario.isSelected() && (tfIdTipoCobrancaContatoAnotacaoFaturamentoHonorario.getObject() == null || tfIdTipoCobrancaContatoAnotacaoFaturamentoHonorario.getObject().getIdTipoCobrancaContato() == null)) {
			MessagesDialog.informMessage(this, "Selecione o tipo de contato de cobrança para a anotação.");
			return false;
		}
		if (!validaDesconto()) {
			return false;
		}
		if (!validaEncargo()) {
			return false;
		}
		return true;
	}

	/**
	 * Creates and lays out every tab. It loads the combo options as semicolon-separated
	 * code,caption pairs, where the code part is what the rest of the class compares, for example
	 * ConfiguracaoFinanceiro.DESCONTO. At the end it hides the record-navigation buttons, because
	 * the form always edits one record.
	 */
	public void initComponents() {
		initTelaInfo("Configurações do Financeiro Gerais", "Informe as configurações do Financeiro...", "config_45.png");
		tab = new Tabbed();
		// Codes RECIBO_SIMPLES, RECIBO_DETALHADO and RECIBO_AGRUPADO, with captions for simple,
		// detailed and grouped A4 receipts.
		tipoRecibo.setItens("RECIBO_SIMPLES,Recibo Simples;"
				+ "RECIBO_DETALHADO,Recibo Detalhado;"
				+ "RECIBO_AGRUPADO,Recibo A4 Agrupado");

		tamanhoMaximoAnexoComprovantePagamento.setItens("2,Permitir comprovantes de até 2 MB;"
				+ "5,Permitir comprovantes de até 5 MB;"
				+ "10,Permitir comprovantes de até 10 MB");

		utilizarMetodoRecebimentoDaTurma.setText("Utilizar método de recebimento da turma.");
		utilizarDtVencComoCompetenciaDevolCheque.setText("Utilizar Data de Vcto. como Data de Competência na Devolução.");
		bloquearParcelasAC.setText("Bloquear alterações em parcelas marcadas como A.C.");
		tfImprimirBoletosEmPdfAposGeracaoParcelas.setText("Imprimir boletos após gerar as parcelas (Tela de Geração de Parcelas).");
		tfEmitirReciboFinalDespesa.setText("Emitir recibo A4 ao finalizar o cadastro de uma despesa.");
		tfNaoGerarBoletosPagadorMenorIdade.setText("Não gerar boletos/remessas para pagadores menores de idade");
		tfObrigatorioRateioBoletoRemessa.setText("<html>Obrigatório informar o rateio de crédito do boleto na geração da remessa bancária.");
		tfAgruparBoletosMesmoPagadorPorPadrao.setText("Agrupar boletos de um mesmo pagador por padrão.");
		tfAgruparBoletosSepararPagadorPrincipal.setText("Agrupar boletos - Separar boletos de pagadores principais diferentes.");
		tfImprimirReciboAutomaticamenteAposRecebimento.setText("Imprimir recibo automaticamente após recebimento.");
		emitirAlertaConfirmacaoImprimirRecibo.setText("Emitir Alerta de Confirmação ao imprimir recibo.");
		tfApresentarOpcaoParaAnexarComprovantePagamento.setText("Anexar comprovante após o pagamento (Conta Pagar).");
		tfnaoValidarNfseCancelamentoTransacao.setText("Não validar NF-e/NFS-e autorizada ao cancelar um recebimento.");
		tfNaoGeralBoletosAutomaticamenteAoAplicarConvenios.setText("Desativar geração de boleto ao ajustar convenios nas transações.");
		tfNotificarRecebimento.setText("Habilitar notificações.");
		tfGerarBoletoAlertarUsuarioAlunoMenorIdadeSemResponsavel.setText("Ao gerar boletos, alertar quando existirem alunos menores de idade sem responsáveis financeiros.");
		tfTipoGestaoTabelaPreco.setItens(""
				+ "POR_VIGENCIA,Por vigência;"
				+ "POR_PERIODO_INGRESSO,Por período de ingresso;");
		tfpriorizarConvenioTabelaPreco.setText("Priorizar convênio da tabela de preço.");
		tfocultarDadosMenoresBoletoBancario.setText("Ocultar dados de menores de idade no boleto bancário (LGPD)(*).");
		tfutilizarNomeSocialRegistroFinanceiro.setText("Utilizar o nome social em registros financeiros.");
		lovPlanoContaDevolucaoCheque.setText("int");
		lovPlanoContaDevolucaoChequeDespesas.setText("int");
		lovPlanoContaEstornoCheque.setText("int");
		lovPlanoContaEstornoChequeDespesas.setText("int");
		lovPlanoContaCredito.setText("int");
		lovPlanoContaReembolso.setText("int");
		lovPlanoContaReembolsoDesconto.setText("int");
		lovEncargoPerdaConvenio.setClasse(Encargo.class);
		lovEncargoPerdaConvenio.setFieldCodigo("idEncargo");
		lovEncargoPerdaConvenio.setFieldDescricao("descricao");
		lovEncargoPerdaConvenio.setTelaConsulta("financeiro.gui.consultas.FrameConsultaEncargo");
		lovEncargoPerdaConvenio.setText("int");
		lovPlanoContaBaixaTransacao.setText("int");
		lovPlanoContaBaixaDividaResidual.setText("int");
		lovPlanoContaDevolucaoCheque.setPreferredSize(350);
		lovPlanoContaDevolucaoChequeDespesas.setPreferredSize(350);
		lovPlanoContaEstornoCheque.setPreferredSize(350);
		lovPlanoContaEstornoChequeDespesas.setPreferredSize(350);

		// panelCenter and every sub-panel use GridBag positions from the grid() and label()
		// helpers. linha is a running row index that each section reuses or resets to 0.
		panelCenter.setLayout(new GridBagLayout());
		lbReportConfissaoDivida = Label.with("Report Termo de Confissão de Dívida:");
		Panel panel = new Panel();
		panel.setLayout(new GridBagLayout());
		// Row counter for the general tab. The first row is placed with a literal 0 before the
		// counter is advanced.
		int linha = 0;
		panel.add(lbReportConfissaoDivida, label().line(0).col(0));
		panel.add(tfReportConfissaoDivida, grid().line(0).col(1).fill());
		linha++;
		panel.add(new Label("Plano de Contas para parcelas de Crédito:"), label().line(linha).col(0));
		panel.add(lovPlanoContaCredito, grid().line(linha).col(1).fill().west().expandHorizontal());
		linha ++;
		panel.add(new Label("Plano de Contas para parcelas Reembolsadas:"), label().line(linha).col(0));
		panel.add(lovPlanoContaReembolso, grid().line(linha).col(1).fill().west());
		linha ++;
		panel.add(new Label("Plano de Contas para parcelas de Reembolso:"), label().line(linha).col(0));
		panel.add(lovPlanoContaReembolsoDesconto, grid().line(linha).col(1).fill().west());
		linha ++;
		panel.add(new Label("Encargo para perda de convênio:"), label().line(linha).col(0));
		panel.add(lovEncargoPerdaConvenio, grid().line(linha).col(1).fill().west());
		linha ++;
		panel.add(new Label("Plano de Conta - Baixa de Parcelas:"), label().line(linha).col(0));
		panel.add(lovPlanoContaBaixaTransacao, grid().line(linha).col(1).fill().west());
		linha++;
		panel.add(new Label("Casas decimais - encargos:"), label().line(linha).col(0));
		panel.add(tfCasaDecimalEncargo, grid().line(linha).col(1).fill().west());
		linha++;
		panel.add(new Label("Desconto padrão parcela de reembolso:"), label().line(linha).col(0));
		panel.add(lovDescontoReembolsoParcela, grid().line(linha).col(1).fill().west());
		lovDescontoReembolsoParcela.setText("int");
		lovDescontoReembolsoParcela.setBuscaSomenteAtivos(true);
		linha++;
		lovPlanoContaBaixaDividaResidual.setNatureza(PlanoConta.RECEITA);
		panel.add(new Label("Plano de Conta - Baixa dívida residual:"), label().line(linha).col(0));
		panel.add(lovPlanoContaBaixaDividaResidual, grid().line(linha).col(1).fill().west());
		linha++;
		panel.add(new Label("Plano de Conta - Retenção Imposto:"), label().line(linha).col(0));
		panel.add(tfidPlanoContaRetencaoImposto, grid().line(linha).col(1).fill().west());
		linha++;
		panel.add(new Label("Modo de Cálculo responsável financeiro:"), label().line(linha).col(0));
		// Last row of the general fields. The counter then carries on into the price table and
		// options panels, whose first row is therefore not 0.
		panel.add(tfModoCalculoResponsavelFinanceiro, grid().line(linha).col(1).fill().west());

		//tabela de preço
		linha++;
		// Acts only on SELECTED events. A selection change in a Swing combo also fires DESELECTED
		// for the old item, so without this test the action would run twice per change.
		tftipoDescontoTabelaPreco.addItemListener(new ItemListener(){
			public void itemStateChanged(ItemEvent e) {
				//Capturar se Selecionou ou Desselecionou
				if(ItemEvent.SELECTED == e.getStateChange()){
					actionTipoDescontoTabelaPreco();
				}
			}
		});
		tftipoDescontoTabelaPreco.setItens("NAO_CONFIGURADO,Não configurado;"
				+ "DESCONTO,Aplicar como desconto nas parcelas;"
				+ "CONVENIO,Aplicar como convênio nas parcelas;");

		// Starts at the current value of linha, not 0. In GridBagLayout empty rows take no space,
		// so the gap has no visual effect. This panel becomes the "Tabela Preços" tab.
		Panel ptabelaPreco = Panel.withBorderedTitle("Tabela de Preços");
		ptabelaPreco.add(new Label("Tabela de preços aplicação:"), label().line(linha).col(0));
		ptabelaPreco.add(tftipoDescontoTabelaPreco, grid().line(linha).col(1).fill().west());
		linha++;
		ptabelaPreco.add(new Label("Desconto padrão faixa de desconto:"), label().line(linha).col(0));
		ptabelaPreco.add(lovDescontoPadraoFaixaDesconto, grid().line(linha).col(1).fill().west());
		linha++;
		ptabelaPreco.add(new Label("Convênio padrão faixa de desconto:"), label().line(linha).col(0));
		ptabelaPreco.add(tfidConvenioPadraoFaixaDesconto, grid().line(linha).col(1).fill().west());
		linha++;
		ptabelaPreco.add(new Label("Desconto padrão p/ desconto fixo:"), label().line(linha).col(0));
		ptabelaPreco.add(tfIdDescontoTabelaPrecoDescontoFixo, grid().line(linha).col(1).fill().west());
		linha++;
		ptabelaPreco.add(new Label("Convênio padrão p/ desconto fixo:"), label().line(linha).col(0));
		ptabelaPreco.add(tfIdConvenioTabelaPrecoDescontoFixo, grid().line(linha).col(1).fill().west());
		linha++;
		ptabelaPreco.add(new Label("Controlar tabelas por:"), label().line(linha).col(0));
		ptabelaPreco.add(tfTipoGestaoTabelaPreco, grid().line(linha).col(1).fill().west());
		linha++;
		ptabelaPreco.add(tfpriorizarConvenioTabelaPreco, grid().line(linha).col(1).fill().west());
		linha++;
		// An empty panel that expands in both directions absorbs the spare space, keeping the rows
		// above packed at the top. The same filler pattern ends most panels in this method.
		ptabelaPreco.add(new Panel(), grid().line(linha).col(0).width(10).expandAll());


		//Opções Gerais
		Panel pOpcoesGerais = Panel.withLineBorderTitle("Opções");
		pOpcoesGerais.add(utilizarDtVencComoCompetenciaDevolCheque, grid().line(linha).col(0).west());
		pOpcoesGerais.add(utilizarMetodoRecebimentoDaTurma, grid().line(linha).col(1).west());
		linha++;
		pOpcoesGerais.add(bloquearParcelasAC, grid().line(linha).col(0).west());
		pOpcoesGerais.add(tfImprimirBoletosEmPdfAposGeracaoParcelas, grid().line(linha).col(1).west());
		linha ++;
		pOpcoesGerais.add(tfAgruparBoletosMesmoPagadorPorPadrao, grid().line(linha).col(0).west());
		pOpcoesGerais.add(tfAgruparBoletosSepararPagadorPrincipal, grid().line(linha).col(1).west());
		linha ++;
		pOpcoesGerais.add(tfImprimirReciboAutomaticamenteAposRecebimento, grid().line(linha).col(0).west());
		pOpcoesGerais.add(tfGerarBoletoAlertarUsuarioAlunoMenorIdadeSemResponsavel, grid().pos(linha, 1).west());
		linha ++;
		pOpcoesGerais.add(emitirAlertaConfirmacaoImprimirRecibo, grid().line(linha).col(0).west());
		pOpcoesGerais.add(tipoRecibo, grid().line(linha).col(1).west());
		linha ++;
		pOpcoesGerais.add(tfObrigatorioRateioBoletoRemessa, grid().line(linha).col(0).width(2).west());
		linha ++;
		pOpcoesGerais.add(tfEmitirReciboFinalDespesa, grid().line(linha).col(0).west());
		pOpcoesGerais.add(tfutilizarNomeSocialRegistroFinanceiro, grid().line(linha).col(1).west());
		linha ++;
		pOpcoesGerais.add(tfNaoGerarBoletosPagadorMenorIdade, grid().line(linha).col(0).west());
		linha++;
		pOpcoesGerais.add(tfApresentarOpcaoParaAnexarComprovantePagamento , grid().line(linha).col(0).west());
		pOpcoesGerais.add(tamanhoMaximoAnexoComprovantePagamento, grid().line(linha).col(1).west());
		linha ++;
		pOpcoesGerais.add(tfNaoGeralBoletosAutomaticamenteAoAplicarConvenios , grid().line(linha).col(0).west());
		linha++;
		pOpcoesGerais.add(tfocultarDadosMenoresBoletoBancario , grid().line(linha).col(0).west());
		linha ++;

		// Footnote for the "(*)" in the caption of tfocultarDadosMenoresBoletoBancario, spanning
		// both columns.
		pOpcoesGerais.add(Label.with("(*)Boletos emitidos por gateways talvez não tenham suporte para ocultar os dados do pagador menor de idade."), grid().line(linha).col(0).west().width(2));
		linha++;
		// The options panel spans 10 columns so its two-column checkbox grid is not squeezed into
		// column 0 of the general tab.
		panel.add(pOpcoesGerais, grid().line(linha).col(0).width(10).west().fill().expandHorizontal());
		linha++;
		panel.add(new Panel(), grid().line(linha).col(0).width(10).west().fill().expandAll());

		// Content of the "Rec. por Retorno Bancário" tab, which is added to tab only after the
		// specific settings tab.
		Panel panelRetorno = new Panel();

		// Codes DATA_VENCIMENTO and DATA_RECEBIMENTO choose which date credit installments are
		// created on.
		criarParcelaCreditoPor.setItens("DATA_VENCIMENTO,Data Vencimento;"
				+ "DATA_RECEBIMENTO,Data Pagamento");

		lovDescontoDiferencaValorPagto.setPreferredSize(170);
		lovEncargoDiferencaValorPagto.setPreferredSize(170);
		tfDiferencaValorPagtoEncargo.setPreferredSize(75, 21);
		tfDiferencaValorPagtoParcial.setPreferredSize(75, 21);
		panelRetorno.add(new Label("Diferença de valor para pagamento parcial:"), label().line(0).col(0));
		panelRetorno.add(tfDiferencaValorPagtoParcial, grid().line(0).col(1).fill());
		panelRetorno.add(new Label("Diferença de valor para pag. com encargo:"), label().line(0).col(2));
		panelRetorno.add(tfDiferencaValorPagtoEncargo, grid().line(0).col(3).fill());
		// Explains the partial tolerance. Example with 0.50: an installment paid 0.30 short has
		// the 0.30 taken as discount and is PAID. One paid 0.80 short is received as PARTIAL.
		panelRetorno.add(new Label("<html>Até valor informado será considerado como desconto e a<br/>parcela ficará PAGA, acima destevalor a parcela será<br/>recebida é ficará como PARCIAL.</html>"), grid().line(1).col(0).width(2).fill().margin(0, 0, 0, 50));
		// Explains the charge tolerance. Example with 1.00: paying 0.60 over the computed charges
		// adds 0.60 to the charges, while paying 1.50 over gives the payer credit instead.
		panelRetorno.add(new Label("<html>Até o valor informado (acima dos encargos calculados)<br/>será adicionado aos encargos, acima disto será dado <br/>crédito ao pagador.<html>"), grid().line(1).col(2).width(2).fill());

		Panel panelRetornoLovs = new Panel();
		panelRetornoLovs.add(new Label("Desconto:"), label().line(0).col(0));
		panelRetornoLovs.add(lovDescontoDiferencaValorPagto, grid().line(0).col(1).fill().west().expandHorizontal());
		panelRetornoLovs.add(new Label("Encargo:"), label().line(0).col(2));
		panelRetornoLovs.add(lovEncargoDiferencaValorPagto, grid().line(0).col(3).fill().west().expandHorizontal());
		panelRetornoLovs.add(new Label("Criar parcelas de crédito por:"), label().line(1).col(0));
		panelRetornoLovs.add(criarParcelaCreditoPor, grid().line(1).col(1).fill().west().expandHorizontal());
		// The two tolerance pickers and the credit date combo sit in a nested panel spanning all
		// four columns below the explanations.
		panelRetorno.add(panelRetornoLovs, grid().line(2).col(0).width(4).expandHorizontal().fill().west());

		// Row 40 is far below the used rows 0 to 2, so this filler always ends up last.
		panelRetorno.add(new Panel(), grid().line(40).col(0).width(4).expand());

		tab.addTab("Configurações Gerais", panel);

		//Acordo Financeiro
		Panel pacordoFinanceiro = new Panel();
		Panel panelConfigsAcordo = Panel.withBorderedTitle("Configurações de Aviso e Cancelamento");
		Panel pacordoReceita = Panel.withBorderedTitle("Acordos Financeiros de Receita");
		Panel pacordoDespesa = Panel.withBorderedTitle("Acordos Financeiros de Despesa");

		Panel pempresacobranca = Panel.withBorderedTitle("Configurações de Cobrança");
		tfPlanoContaAcordo.setText("int");
		lovPlanoContaEncargoJurosSobreJuros.setText("int");
		lovPlanoContaEncargoAcordoFinanceiro.setText("int");
		lovPlanoContaDescontoAcordoFinanceiro.setText("int");
		gerarAcordoFinanceiroItemUnico.setText("Gerar acordos financeiros com somente um item.");
		gerarBaixaAcordoFinanceiro.setText("Gerar baixas no acordo financeiro");
		tfpreferirReferenciaMatricula.setText("Priorizar referência para a matrícula.");
		tfgerarAcordoFinanceiroDestacarEncargos.setText("Destacar encargos e descontos na parcela gerada de receita.");
		tfobrigarInformarUnidadeFisicaAcordoFinanceiro.setText("Obrigar informar Câmpus/Polo no acordo financeiro.");
		// Rows restart at 0 because pacordoReceita is a fresh panel.
		linha = 0;
		pacordoReceita.add(gerarAcordoFinanceiroItemUnico, grid().line(linha).col(1).fill().west().width(5));
		linha++;
		pacordoReceita.add(tfgerarAcordoFinanceiroDestacarEncargos, grid().line(linha).col(1).fill().west().width(5));
		linha++;
		pacordoReceita.add(tfobrigarInformarUnidadeFisicaAcordoFinanceiro, grid().line(linha).col(1).fill().west().width(5));
		linha++;
		pacordoReceita.add(tfpreferirReferenciaMatricula, grid().line(linha).col(1).fill().west().width(5));
		linha++;
		pacordoReceita.add(new Label("Plano de Conta Acordos de Receita:"), label().line(linha).col(0));
		pacordoReceita.add(tfPlanoContaAcordo, grid().line(linha).col(1).fill().expandHorizontal().width(5));
		linha++;
		pacordoReceita.add(new Label("Plano de Conta - Juros sobre Juros do Acordo Receita:"), label().line(linha).col(0));
		pacordoReceita.add(lovPlanoContaEncargoJurosSobreJuros, grid().line(linha).col(1).fill().width(5));
		linha++;
		pacordoReceita.add(new Label("Plano de Conta - Encargos do Acordo de Receita:"), label().line(linha).col(0));
		pacordoReceita.add(lovPlanoContaEncargoAcordoFinanceiro, grid().line(linha).col(1).fill().width(5));
		linha++;
		pacordoReceita.add(new Label("Plano de Conta - Descontos do Acordo de Receita:"), label().line(linha).col(0));
		pacordoReceita.add(lovPlanoContaDescontoAcordoFinanceiro, grid().line(linha).col(1).fill().width(5));

		linha++;
		tfQuantidadeMinimaDiasGerarAcordo.setPreferredSize(61);
		// A three-cell row: caption, day count, then the unit "dias."
		pacordoReceita.add(new Label("Não Permitir Gerar Acordo para Parcelas Vencidas em Menos de"), label().pos(linha, 0));
		pacordoReceita.add(tfQuantidadeMinimaDiasGerarAcordo, grid().pos(linha, 1).west());
		pacordoReceita.add(new Label("dias."), label().pos(linha, 2).west());

		linha++;
		pacordoReceita.add(gerarBaixaAcordoFinanceiro, grid().line(linha).col(1).fill().width(5));
		linha++;
		pacordoReceita.add(new Label("Plano de Conta - Baixa por acordo de Receita:"), label().line(linha).col(0));
		pacordoReceita.add(tfPlanoContaBaixaAcordo, grid().line(linha).col(1).fill().width(5));
		linha ++;
		pacordoReceita.add(new Panel(), grid().line(linha).col(0).width(10).fill().expandAll());

		//acordos despesa
		linha ++;
		lovPlanoContaBaixaAcordoDespesa.setText("int");
		// Reset for the payables panel, which has a single picker row and a filler.
		linha = 0;
		lovPlanoContaBaixaAcordoDespesa.setPreferredSize(200);
		pacordoDespesa.add(new Label("Plano de Conta - Baixa por acordo de Despesa:"), label().line(linha).col(0));
		pacordoDespesa.add(lovPlanoContaBaixaAcordoDespesa, grid().line(linha).col(1).fill().width(5).expandHorizontal());
		linha ++;
		pacordoDespesa.add(new Panel(), grid().line(linha).col(0).width(10).fill().expandAll());

		//acordos cancelamentos e aviso
		linha ++;
		tfQtdDiasAposVctoPrimeiraParcelaCancelarAcordo.setPreferredSize(61);
		tfIdTemplateNotificacaoAcordoCriado.setPreferredSize(220);
		tfIdTemplateNotificacaoAcordoCancelado.setPreferredSize(220);
		tfIdTemplateNotificacaoAcordoVencendo.setPreferredSize(220);
		tfCancelarAutomaticamenteAcordosDesktop.setText("Habilitar cancelamento automático dos acordos criados pelo Desktop.");

		Panel panelEmailsAcordo = Panel.withLineBorderTitle("E-mails de Aviso");
		linha = 0;
		// The italic note spans two columns above the three template rows. Each template picker is
		// wrapped in a LabelInfo that carries its help text.
		panelEmailsAcordo.add(Label.italic("O e-mail será enviado somente se tiver um template configurado. Pode ser utilizado tags do Perfil."), label().pos(linha, 0).west().width(2));

		linha++;
		panelEmailsAcordo.add(Label.with("Aviso de Acordo Financeiro Criado:"), label().pos(linha, 0).west());
		panelEmailsAcordo.add(new LabelInfo(tfIdTemplateNotificacaoAcordoCriado, "Será enviado um e-mail com o template informado, para informar o pagador que foi criado um acordo em seu nome."), grid().pos(linha, 1).west().fill());

		linha++;
		panelEmailsAcordo.add(Label.with("Aviso de Acordo Financeiro Cancelado:"), label().pos(linha, 0).west());
		panelEmailsAcordo.add(new LabelInfo(tfIdTemplateNotificacaoAcordoCancelado, "Será enviado um e-mail com o template informado, para informar o pagador que um acordo financeiro em seu nome foi cancelado."), grid().pos(linha, 1).west().fill());

		linha++;
		panelEmailsAcordo.add(Label.with("Aviso de Acordo Financeiro Vencendo:"), label().pos(linha, 0).west());
		panelEmailsAcordo.add(new LabelInfo(tfIdTemplateNotificacaoAcordoVencendo, "Será enviado um e-mail com o template informado, para informar o pagador que um acordo financeiro em seu nome está a 1 dia antes de seu cancelamento (Definido pela quantidade de dias da configuração após o vencimento da primeira parcela)."), grid().pos(linha, 1).west().fill());

		linha++;
		// Rows restart for panelConfigsAcordo. The day count must be set for automatic
		// cancellation, per the help text placed below.
		linha = 0;
		panelConfigsAcordo.add(Label.with("Qtd dias após vcto da 1ª parcela para cancelamento do acordo:"), label().pos(linha, 0).west());
		panelConfigsAcordo.add(new LabelInfo(tfQtdDiasAposVctoPrimeiraParcelaCancelarAcordo, "O acordo financeiro será cancelado após X dias do vencimento da primeira parcela, caso a configuração de cancelar automaticamente estiver habilitada."), grid().pos(linha, 1).west().fill());

		linha++;
		// The help text states that automatic cancellation depends on the processing user set on
		// the "Rotinas" tab.
		panelConfigsAcordo.add(new LabelInfo(tfCancelarAutomaticamenteAcordosDesktop, "Os acordos criados pelo Desktop serão cancelados automaticamente se a primeira parcela estiver vencida após a quantidade de dias da configuração acima. Para acordos realizados pelo Portal do Aluno, acessar a configuração do Acordo Financeiro Online Padrão.  É necessário estar configurado o usuário de processamento na aba Rotinas."), grid().pos(linha, 0).west().fill().width(2));

		linha++;
		panelConfigsAcordo.add(panelEmailsAcordo, grid().pos(linha, 0).west().fill().width(5));

		linha++;
		panelConfigsAcordo.add(new Panel(), grid().pos(linha, 0).width(10).expandAll());

		linha++;
		// Fixed rows 0 to 3 are used here instead of linha. The filler on row 3 takes the
		// remaining height.
		pacordoFinanceiro.add(panelConfigsAcordo, grid().line(0).col(0).fill().expandAll());
		pacordoFinanceiro.add(pacordoReceita, grid().line(1).col(0).fill().expandAll());
		pacordoFinanceiro.add(pacordoDespesa, grid().line(2).col(0).fill().expandAll());
		pacordoFinanceiro.add(new Panel(), grid().line(3).col(0).width(10).fill().expandAll());
		tab.addTab("Acordo Financeiro", pacordoFinanceiro);

		tfUtilizarNovoVinculoEmpresaCobranca.setText("Utilizar novo formato de vínculo de devedores com empresas de cobranças.");
		tfAssociarTransacoesAutomaticamenteEmpresaCobranca.setText("Associar transações à empresa de cobrança automaticamente.");
		tfHabilitarAnotacaoFaturamentoHonorario.setText("Anotar faturamento honorário no histórico de cobranças do aluno.");
		tfTempoVencimentoTransacaoAssociaEmpresaCobranca.setPreferredSize(35);
		tfIdTipoCobrancaContatoAnotacaoFaturamentoHonorario.setPreferredSize(220);
		// A link-styled control. Clicking it opens the dialog that configures which agreements'
		// installments collection should ignore.
		Link btnIgnorarConvenioCobranca = new Link(this);
		btnIgnorarConvenioCobranca.setText("Ignorar parcelas com estes convênios.");
		btnIgnorarConvenioCobranca.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				actionIgnorarParcelasConvenios();
			}
		});
		linha = 0;
		// Rows of the collection tab: two switches, the day count with its caption and unit, the
		// fee annotation switch with its contact type, and the link.
		pempresacobranca.add(tfUtilizarNovoVinculoEmpresaCobranca, grid().pos(linha, 0).width(3).west().fill());
		linha++;
		pempresacobranca.add(tfAssociarTransacoesAutomaticamenteEmpresaCobranca, grid().pos(linha, 0).width(3).west().fill());
		linha++;
		pempresacobranca.add(Label.with("Associar transações vencidas a"), label().pos(linha, 0).west());
		pempresacobranca.add(tfTempoVencimentoTransacaoAssociaEmpresaCobranca, grid().pos(linha, 1).west().fill());
		pempresacobranca.add(Label.with("dias."), label().pos(linha, 2).west());
		linha++;
		pempresacobranca.add(tfHabilitarAnotacaoFaturamentoHonorario, grid().pos(linha, 0).fill().width(3).west());
		linha++;
		pempresacobranca.add(Label.with("Tipo Cobrança contato:"), label().pos(linha, 0).west());
		pempresacobranca.add(tfIdTipoCobrancaContatoAnotacaoFaturamentoHonorario, grid().pos(linha, 1).west().fill().width(2).west());
		linha++;
		pempresacobranca.add(btnIgnorarConvenioCobranca, grid().pos(linha, 0).west().width(3).west());

		linha++;
		pempresacobranca.add(new Panel(), grid().pos(linha, 0).width(10).fill().expandAll());
		linha++;
		tab.addTab("Cobrança", pempresacobranca);

		panel2 = new Panel();
		// The codes are built from ConfiguracaoFinanceiro constants rather than literals, so they
		// always match the values stored in the record.
		tfOrdenarParcelasPor.setItens("" + ConfiguracaoFinanceiro.ORDEM_VENCIMENTO + ",Vencimento;" + ConfiguracaoFinanceiro.ORDEM_SITUACAO_VENCIMENTO + ",Situação/Vencimento;" + ConfiguracaoFinanceiro.ORDEM_ANO_DESC_VENCIMENTO + ",Ano Desc./Vencimento");
		Panel panelFinanIndiv = new Panel("Financeiro Individual");
			// The extra indentation down to the next panel.add on panel2 marks the statements that
			// fill one sub-panel.
			naoCalcularSaldoTransacao.setText("Não calcular o saldo das transações no Financeiro Individual.");
			panelFinanIndiv.add(new Label("Ordenar Parcelas Por:"), label().line(0).col(0));
			panelFinanIndiv.add(tfOrdenarParcelasPor, grid().line(0).col(1).fill().expandHorizontal());
			panelFinanIndiv.add(naoCalcularSaldoTransacao, grid().line(1).col(1).west().expandHorizontal());
		panel2.add(panelFinanIndiv, grid().line(0).col(0).fill().expandHorizontal().width(2));
		Panel panelContaPagar = new Panel("Contas a Pagar");
			tfEmitirAlertaNotaFiscalContaPagar.setText("<html>Emitir alerta ao cadastrar conta a pagar sem informar a nota fiscal");
			panelContaPagar.add(tfEmitirAlertaNotaFiscalContaPagar, grid().line(0).col(0).west().expandHorizontal());
		panel2.add(panelContaPagar, grid().line(1).col(0).fill());
		Panel panelCobranca = new Panel("Cobrança");
			tfEmitirAlertaRecebimentoParcelasSpc.setText("<html>Emitir alerta ao receber parcelas em SPC/SERASA");
			panelCobranca.add(tfEmitirAlertaRecebimentoParcelasSpc, grid().line(0).col(0).fill().expandHorizontal());
		panel2.add(panelCobranca, grid().line(1).col(1).both());
		Panel panelProce = new Panel("Processamento de Dados de Centros de Custo");
			tfPlanoContaProcessaDadosEncargos.setText("int");
			tfPlanoContaProcessaDadosDescontos.setText("int");
			tfPlanoContaProcessaDadosEncargosDespesas.setText("int");
			tfPlanoContaProcessaDadosDescontosDespesas.setText("int");

			panelProce.add(new Label("PC - Receita - Encargos:"), label().line(0).col(0).fill());
			panelProce.add(tfPlanoContaProcessaDadosEncargos, grid().line(0).col(1).fill().expandHorizontal());
			panelProce.add(new Label("PC - Receita - Descontos:"), label().line(1).col(0).fill());
			panelProce.add(tfPlanoContaProcessaDadosDescontos, grid().line(1).col(1).fill().expandHorizontal());
			panelProce.add(new Label("PC - Despesa - Encargos:"), label().line(2).col(0).fill());
			panelProce.add(tfPlanoContaProcessaDadosEncargosDespesas, grid().line(2).col(1).fill().expandHorizontal());
			panelProce.add(new Label("PC - Despesa - Descontos:"), label().line(3).col(0).fill());
			panelProce.add(tfPlanoContaProcessaDadosDescontosDespesas, grid().line(3).col(1).fill().expandHorizontal());
		panel2.add(panelProce, grid().line(3).col(0).fill().width(2));

		Panel panelDiversos = new Panel("Diversos");
			panelDiversos.add(new Label("Classe da Impressora Matricial:"), label().line(1));
			panelDiversos.add(tfClasseImpressoraMatricial, grid().line(1).col(1).expandHorizontal().fill());
		panel2.add(panelDiversos, grid().line(4).col(0).fill().width(2));

		Panel panelPP = new Panel("Plano de Pagamento");
			tfNaoPermitirAlterarParcelasPlanoPagamentoFinanceiroGerado.setText("Bloquear alteração das parcelas do plano de pagamento com financeiro gerado");
			tfTratarSequenciaMesParcelamentoPlanoPagamento.setText("Tratar sequência dos meses para evitar meses sem parcelas.");
			// Codes DIA_FIXO, VENCIMENTO_UTIL and VENCIMENTO_UTIL_ANT select how due dates of
			// payment plan installments are set.
			tfTipoVencimentoPlanoPagamentoParcela.setItens(""
					+ "DIA_FIXO,Dia Fixo;"
					+ "VENCIMENTO_UTIL,Vencimento Útil;"
					+ "VENCIMENTO_UTIL_ANT,Vencimento Útil Anterior;");
			panelPP.add(new Label("Tipo Vencimento:"), label().pos(2, 0));
			panelPP.add(tfTipoVencimentoPlanoPagamentoParcela, grid().pos(2, 1).fill().west());
			panelPP.add(new Panel(), grid().pos(2, 2).fill().expandHorizontal());
			panelPP.add(tfNaoPermitirAlterarParcelasPlanoPagamentoFinanceiroGerado, grid().pos(3, 1).fill().west());
			panelPP.add(tfTratarSequenciaMesParcelamentoPlanoPagamento, grid().pos(4, 1).fill().west());

		panel2.add(panelPP, grid().line(5).col(0).fill().width(2));
		Panel pRecebimentos = Panel.withBorderedTitle("Recebimentos");
		tfmaximoDiasPermitidoRecebimentoFuturo.setPreferredSize(50);
		tfIdTemplateNotificacaoRecebimento.setPreferredSize(200);
		pRecebimentos.add(Label.with("Não permitir recebimentos/pagamentos a mais de"), label().pos(0, 0));
		pRecebimentos.add(tfmaximoDiasPermitidoRecebimentoFuturo, grid().pos(0, 1));
		pRecebimentos.add(Label.with("dias da data atual."), grid().pos(0, 2).west());
		pRecebimentos.add(tfNotificarRecebimento, grid().pos(0, 4).west());
		pRecebimentos.add(Label.with("Template p/ recebimentos:"), label().pos(1, 3));
		pRecebimentos.add(tfIdTemplateNotificacaoRecebimento, grid().pos(1, 4).west().fill().expandHorizontal());
		// Placed on row 1, column 0 across three columns, below the day limit. The notification
		// template sits on the same row in columns 3 and 4.
		pRecebimentos.add(tfnaoValidarNfseCancelamentoTransacao, grid().pos(1, 0).west().width(3));

		panel2.add(pRecebimentos, grid().line(6).col(0).fill().width(2));

		Panel panelCartao = new Panel("Conciliação Cartão");
			tfCentroCustoConciliacaoCartao.setText("int");
			panelCartao.add(new Label("Centro de Custo - Taxa do Cartão"), label().line(0).col(0).fill());
			panelCartao.add(tfCentroCustoConciliacaoCartao, grid().line(0).col(1).fill().expandHorizontal());
		panel2.add(panelCartao, grid().line(7).col(0).fill().width(2));
		// A filler on row 40 keeps the sub-panels of panel2 at the top of the specific settings
		// tab.
		panel2.add(new Panel(), grid().line(40).expand());
		tab.addTab("Configurações Específicas", panel2);
		tab.addTab("Rec. por Retorno Bancário", panelRetorno);

		// The local variable now points to a new panel for the credit card tab. The reconciliation
		// panel built above stays inside panel2.
		panelCartao = new Panel();
		panelCartaoRecorrencia = new Panel("Recorrência Cartão de Crédito");
		panelCartaoRecorrencia.add(new Label("Usuário Padrão:"), label().pos(0,0));
		panelCartaoRecorrencia.add(tfUsuarioCartaoRecorrencia, grid().pos(0,1).expandHorizontal().fill());
		panelCartaoRecorrencia.add(new Label("Server Name:"), label().pos(1,0));
		panelCartaoRecorrencia.add(tfServerNameCartaoRecorencia, grid().pos(1,1).west());
		// Called here and again in inicialize().
		tfServerNameCartaoRecorencia.inicialize();
		panelCartao.add(panelCartaoRecorrencia, grid().pos(0,0).fill());

		// Anonymous PanelEdit for card gateways. newFrameCadastro gives the editor opened for add
		// and edit, getObjectToList gives the object type listed, and getColumns maps captions to
		// property names with pixel widths.
		panelGateway = new PanelEdit(this, "Gateways de Pagamento"){
			public FrameCadastro newFrameCadastro() {
				return new FrameCadastroCartaoCreditoGateway(FrameCadastroConfiguracaoFinanceiro.this, true);
			}

			public Base getObjectToList() {
				return new CartaoCreditoGateway();
			}

			public ArrayList<CellConfig> getColumns() {
				ArrayList<CellConfig> columns = new ArrayList<CellConfig>();
				columns.add(new CellConfig("ID", "idCartaoCreditoGateway", 60));
				columns.add(new CellConfig("Descrição", "descricao", 180));
				columns.add(new CellConfig("Gateway", "gateway", 90));
				columns.add(new CellConfig("URL", "url", 150));
				return columns;
			}
		};
		panelCartao.add(panelGateway, grid().line(1).expandAll());
		// Removing and adding gateways each need their own permission key. Editing keeps the
		// panel's default.
		panelGateway.getPanelButtons().getBtRemover().setPermissao("cartao.credito.gateway.remover");
		panelGateway.getPanelButtons().getBtAdicionar().setPermissao("cartao.credito.gateway.cadastro");

		// Must run before the "Boletos" tab is added below, because it is what creates
		// panelBoleto. Calling it later would add a null component.
		initPanelGatewayBoleto();

		panelCheque = new Panel();
		// Five codes for the re-establish date. Note the leading space before the caption of the
		// last entry, which is kept exactly as written.
		CbReestabelecerChequeData.setItens("REESTABELECER_DATA_PREV_DEPOSITO,Data Prevista de depósito;"
				+ "REESTABELECER_DATA_DEVOLUCAO,Data de devolução;"
				+ "REESTABELECER_DATA_VENCIMENTO,Data de vencimento;"
				+ "REESTABELECER_DATA_RESGATE,Data de Resgate;"
				+ "REESTABELECER_DATA_ATUAL, Data Atual");
		CbEstornoChequeData.setItens("ESTORNAR_DATA_ATUAL, Data Atual;ESTORNAR_DATA_DEVOLUCAO,Data de Devolução;"
				+ "ESTORNAR_DATA_VENCIMENTO,Data de Vencimento;ESTORNAR_DATA_RECEBIMENTO,Data de Recebimento");
		panelCheque.add(new Label("Reestabelecer cheque na data:"), label().line(0).col(0));
		panelCheque.add(CbReestabelecerChequeData, grid().line(0).col(1).fill());
		panelCheque.add(new Label("Plano de conta p/ restabelecer dívida devolução de cheque em receitas:"), label().line(1).col(0));
		panelCheque.add(lovPlanoContaDevolucaoCheque, grid().line(1).col(1).fill().west().expandHorizontal());
		panelCheque.add(new Label("Plano de conta p/ restabelecer dívida devolução de cheque em despesas:"), label().line(2).col(0));
		panelCheque.add(lovPlanoContaDevolucaoChequeDespesas, grid().line(2).col(1).fill().west());
		panelCheque.add(new Label("Plano de conta p/ restabelecer dívida estorno de cheque em receitas:"), label().line(3).col(0));
		panelCheque.add(lovPlanoContaEstornoCheque, grid().line(3).col(1).fill().west());
		panelCheque.add(new Label("Plano de conta p/ restabelecer dívida estorno de cheque em despesas:"), label().line(4).col(0));
		panelCheque.add(lovPlanoContaEstornoChequeDespesas, grid().line(4).col(1).fill().west());
		panelCheque.add(new Label("Estorno cheque na data:"), label().line(5).col(0));
		panelCheque.add(CbEstornoChequeData, grid().line(5).col(1).fill());
		panelCheque.add(new Panel(), grid().line(6).col(2).expandAll());
		// The tab order is fixed by the order of these addTab calls, after the general, agreement,
		// collection, specific and bank-return tabs.
		tab.addTab("Cartão de Crédito", panelCartao);
		tab.addTab("Boletos", panelBoleto);
		tab.addTab("Cheque", panelCheque);
		tab.addTab("Tabela Preços", ptabelaPreco);

		tab.addTab("Tabela Preços", ptabelaPreco);

		// Rotinas
		Panel pRotinas = new Panel();
		// The routine switch sits on row 0 of its panel, above the two day-count rows.
		tfcriarNovaParcelaValorResidual.setText("Habilitar esta rotina.");
		tfdiasNovaParcelaValorResidual.setPreferredSize(40);
		tfdiasUltimoRecebimentoValorResidual.setPreferredSize(40);
		tfidUsuarioPadraoProcessamento.setPreferredSize(200);

		linha = 0;
		Panel pUsuarioProc = Panel.withBorderedTitle("Usuário de processamento");
		pUsuarioProc.add(Label.with("Usuário padrão:"), label().pos(linha, 0));
		pUsuarioProc.add(tfidUsuarioPadraoProcessamento, grid().pos(linha, 1).west().fill().expandHorizontal());
		linha++;
		Panel pCriarDividaAutomaticamente = Panel.withBorderedTitle("Criar dívida valor resisual");
		pCriarDividaAutomaticamente.add(tfcriarNovaParcelaValorResidual, grid().pos(0, 1).west().width(3));
		pCriarDividaAutomaticamente.add(Label.with("Novo vencimento para: "), label().pos(1, 0));
		pCriarDividaAutomaticamente.add(tfdiasNovaParcelaValorResidual, grid().pos(1, 1).west().fill());
		pCriarDividaAutomaticamente.add(Label.with("dias."), label().pos(1, 2).east());
		pCriarDividaAutomaticamente.add(Label.with("Último recebimento feito á: "), label().pos(2, 0));
		pCriarDividaAutomaticamente.add(tfdiasUltimoRecebimentoValorResidual, grid().pos(2, 1).west().fill());
		pCriarDividaAutomaticamente.add(Label.with("dias atrás."), label().pos(2, 2).east());

		Panel pTemp = new Panel();
		// A fixed 350x150 empty panel beside the routine panel, taking the second column of that
		// row.
		pTemp.setPreferredSize(350, 150);
		pRotinas.add(pUsuarioProc, grid().pos(linha, 0).west().fill().expandHorizontal().width(2));
		linha++;
		pRotinas.add(pCriarDividaAutomaticamente, grid().pos(linha, 0).west().fill().expandHorizontal());
		pRotinas.add(pTemp, grid().pos(linha, 1).west().fill());
		linha++;
		pRotinas.add(new Panel(), grid().pos(linha, 0).west().fill().expandAll().width(2));
		linha++;
		tab.addTab("Rotinas", pRotinas);

		panelCenter.add(tab, grid().line(0).col(0).expandAll());

		// Save stays enabled because changeState also forces it on after every state change.
		btInsert.setVisible(false);
		btCancel.setVisible(false);
		btApagar.setVisible(false);
		btConsultar.setVisible(false);
		btEditar.setVisible(false);
		btSalvar.setEnabled(true);
	}

	/**
	 * Matches the combo value against three constants. DESCONTO enables the two discount pickers
	 * and clears and disables the agreement pickers; CONVENIO does the reverse; NAO_CONFIGURADO
	 * disables and clears all four. Any other value, including null, leaves the pickers untouched.
	 * Because of the clearing, switching the type discards the other kind of choice.
	 */
	private void actionTipoDescontoTabelaPreco() {
		if (ConfiguracaoFinanceiro.DESCONTO.equals(tftipoDescontoTabelaPreco.getValue())) {
			lovDescontoPadraoFaixaDesconto.setState(true);
			tfIdDescontoTabelaPrecoDescontoFixo.setState(true);
			tfidConvenioPadraoFaixaDesconto.setState(false);
			tfIdConvenioTabelaPrecoDescontoFixo.setState(false);
			tfidConvenioPadraoFaixaDesconto.clear();
			tfIdConvenioTabelaPrecoDescontoFixo.clear();
		}
		if (ConfiguracaoFinanceiro.CONVENIO.equals(tftipoDescontoTabelaPreco.getValue())) {
			lovDescontoPadraoFaixaDesconto.setState(false);
			tfIdDescontoTabelaPrecoDescontoFixo.setState(false);
			lovDescontoPadraoFaixaDesconto.clear();
			tfIdDescontoTabelaPrecoDescontoFixo.clear();
			tfIdConvenioTabelaPrecoDescontoFixo.setState(true);
			tfidConvenioPadraoFaixaDesconto.setState(true);
		}
		if (ConfiguracaoFinanceiro.NAO_CONFIGURADO.equals(tftipoDescontoTabelaPreco.getValue())) {
			lovDescontoPadraoFaixaDesconto.setState(false);
			tfidConvenioPadraoFaixaDesconto.setState(false);
			tfIdDescontoTabelaPrecoDescontoFixo.setState(false);
			tfIdConvenioTabelaPrecoDescontoFixo.setState(false);
			tfidConvenioPadraoFaixaDesconto.clear();
			lovDescontoPadraoFaixaDesconto.clear();
			tfIdDescontoTabelaPrecoDescontoFixo.clear();
			tfIdConvenioTabelaPrecoDescontoFixo.clear();
		}
	}
	/**
	 * Opens the dialog that lists agreements to ignore in collection, modal to this form, through
	 * FrameConfig.
	 */
	private void actionIgnorarParcelasConvenios(){
		FrameCadastroConfiguracaoIgnorarConvenioCobranca frame = new FrameCadastroConfiguracaoIgnorarConvenioCobranca(this, true);
		new FrameConfig(this, frame);
	}

	/**
	 * Works on exactly one selected boleto gateway; with no single selection it returns without a
	 * message. Only the two gateway types listed in the StringUtil.in call can be credentialed.
	 * PayManager then does the credentialing for the session user, and the list reloads to show
	 * the stored changes. Errors are printed and shown in a dialog.
	 */
	private void actionCredenciarContaDigital(){
		try {
			BoletoGateway boletoGateway = (BoletoGateway) panelGatewayBoleto.getTable().getOnlySelectedItem();
			if(boletoGateway==null)
				return;
			if(!StringUtil.in(boletoGateway.getGateway(),IBoletoGateway.PJBANK,IBoletoGateway.ASAAS)){
				MessagesDialog.informMessage(this, "Não é possível credenciar este tipo de gateway.");
				return;
			}
			with(PayManager.class).credenciarConta(boletoGateway, Session.getUsuario());
			MessagesDialog.successMessage(this, "Conta credenciada com sucesso!\nVerifique os dados clicando em editar a conta.");
			// Relists after success so the row picks up what credenciarConta saved, including the
			// credenciada flag that remover checks.
			panelGatewayBoleto.listar();
		} catch (Exception e) {
			e.printStackTrace();
			MessagesDialog.showException(window, e);
		}
	}

	/**
	 * Builds panelBoleto and the boleto gateway list, with its columns, the credentialing button,
	 * per-action permission keys and a custom remover that refuses to delete credentialed
	 * accounts.
	 */
	protected void initPanelGatewayBoleto(){
		panelBoleto = new Panel();
		// The button has the mnemonic 'C' and its own permission key, separate from the add, edit
		// and remove keys.
		btCredenciarConta = new Botao(this, "Credenciar Conta", null, 'C', "boleto.gateway.credenciar.conta");
		btCredenciarConta.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				actionCredenciarContaDigital();
			}
		});
		panelGatewayBoleto = new PanelEdit(this, "Gateways de Boletos"){
			public FrameCadastro newFrameCadastro() {
				return new FrameCadastroBoletoGateway(FrameCadastroConfiguracaoFinanceiro.this, true);
			}

			public Base getObjectToList() {
				return new BoletoGateway();
			}

			public ArrayList<CellConfig> getColumns() {
				ArrayList<CellConfig> columns = new ArrayList<CellConfig>();
				columns.add(new CellConfig("Gateway", "gateway", 80));
				columns.add(new CellConfig("Descrição", "descricao", 180));
				columns.add(new CellConfig("Cartão", "isCartao", 60));
				columns.add(new CellConfig("Banco", "bancoRepasse", 80));
				columns.add(new CellConfig("Agência", "agenciaRepasse", 80));
				columns.add(new CellConfig("Conta", "contaRepasse", 120));
				columns.add(new CellConfig("Conta", "_contaBancaria", 150));
				columns.add(new CellConfig("Cód.", "idBoletoGateway", 60));
				columns.add(new CellConfig("Plano Conta", "_planoConta", 150));
				columns.add(new CellConfig("Pagador Padrão.", "_pagadorPadrao", 150));
				return columns;
			}
			// Refuses the whole removal if any selected row has credenciada equal to 1, naming
			// every such row in one message. Example: selecting three gateways of which one is
			// credentialed removes none. Otherwise every selected row is deleted in one deleteAll
			// call, and the list reloads even if that call failed.
			public void remover(){
				// contas credenciadas não podem ser removidas
				ArrayList<BoletoGateway> dados = table.getSelectedItens();
				if (dados.isEmpty()) {
					MessagesDialog.informMessage(owner, "Selecione os registros que deseja remover");
					return;
				}
				if (!MessagesDialog.confirmMessageSimNao(owner, "Remover", "Deseja realmente remover os registros selecionados?")) {
					return;
				}
				boolean hasCredenciadas = false;
				// Starts with a generic sentence. One line is appended per credentialed gateway,
				// using its descricao().
				String mensagem = "Não foi possivel remover as contas selecionadas.";
				for (BoletoGateway bg : dados) {
					if (Validate.eq(bg.getCredenciada(), 1)) {
						hasCredenciadas = true;
						mensagem += "\nO Boleto Gateway "+bg.descricao()+" se encontra credenciado.";
					}
				}
				if (hasCredenciadas) {
					MessagesDialog.informMessage(owner, mensagem);
					return;
				}
				try {
					// Gets its ObjectManager from FacadeFactoryLocal, unlike the with(...) calls
					// used elsewhere in the class.
					FacadeFactoryLocal.newInstance(ObjectManager.class).deleteAll(dados, Session.getUsuario());
				} catch (Exception e) {
					e.printStackTrace();
					MessagesDialog.showException(owner, e);
				}
				listar();
			}
		};
		// The "Cartão" column shows the isCartao property, drawn as a checkbox by
		// BooleanCellRenderer.
		panelGatewayBoleto.getTable().getColumn("Cartão").setCellRenderer(new BooleanCellRenderer());
		panelGatewayBoleto.getPanelButtons().getBtAdicionar().setPermissao("boleto.gateway.cadastrar.conta");
		panelGatewayBoleto.getPanelButtons().getBtEditar().setPermissao("boleto.gateway.editar.conta");
		panelGatewayBoleto.getPanelButtons().getBtRemover().setPermissao("boleto.gateway.remover.conta");
		// Places the credentialing button in column 3 of the list's button bar, after the standard
		// buttons.
		panelGatewayBoleto.getPanelButtons().add(btCredenciarConta, grid().pos(0, 3).west());
		panelBoleto.add(panelGatewayBoleto, grid().line(1).expandAll().width(3));
	}

	/**
	 * Reloads from the profile copy in FinanceiroPerfil rather than the database. That copy is the
	 * one insertOrUpdate publishes after each save.
	 */
	public void inicialize() {
		setObjeto(FinanceiroPerfil.getConfig());
		tfServerNameCartaoRecorencia.inicialize();
		refreshCampos();
	}

	/**
	 * Keeps save available whatever state the base class switches to, since there is no separate
	 * edit mode for this single record.
	 */
	@Override
	public void changeState(boolean state){
		super.changeState(state);
		btSalvar.setEnabled(true);
	}

	/**
	 * The empty record type that the base class uses when it needs a new object.
	 */
	public Object newInstanceObject() {
		return new ConfiguracaoFinanceiro();
	}

	/**
	 * Any object that is not a ConfiguracaoFinanceiro fails the cast. After storing the record,
	 * refreshCampos copies it into the fields and relists the gateway panels.
	 */
	@Override
	public void setObjeto(Object objeto) {
		configuracao  = (ConfiguracaoFinanceiro) objeto;
		refreshCampos();
	}

	@Override
	public ConfiguracaoFinanceiro getObjeto() {
		return configuracao;
	}

	/**
	 * Order matters: first detach the price type listeners, then copy the fields into the record,
	 * then insert if it has no id or update if it has one. The stored result is published to
	 * FinanceiroPerfil and reloaded into the form, the price rule is re-applied, and finally one
	 * fresh listener is attached. It returns false on any exception, after showing it.
	 */
	public boolean insertOrUpdate(){
		try {
			// listeners removidos para que o recarregamento do objeto não limpe os campos da tabela de preços
			ItemListener []itemListeners = tftipoDescontoTabelaPreco.getItemListeners();
			// Removes every listener on the combo, whether or not this class added it. Only the
			// one created in finally is put back.
			for (ItemListener itemListener : itemListeners) {
				tftipoDescontoTabelaPreco.removeItemListener(itemListener);
			}

			configuracao = (ConfiguracaoFinanceiro) populaObjeto(getObjeto());
			// A null id means the record has never been stored, for example after an import into
			// an organization with no configuration. The true/false flag given to setDadosBasicos
			// matches insert and update.
			Integer id = configuracao.getIdConfigFinanceiro();
			if(id==null)
			{
				configuracao.setDadosBasicos(Session.getUsuario(), true);
				// The returned object replaces configuracao, so a generated id is kept and the
				// next save takes the update branch.
				configuracao = with(ObjectManager.class).insert(configuracao, Session.getUsuario());
			}
			else
			{
				configuracao.setDadosBasicos(Session.getUsuario(), false);
				configuracao = with(ObjectManager.class).update(configuracao, Session.getUsuario());
			}
			// Publishes the saved record, so anything that later reads
			// FinanceiroPerfil.getConfig(), such as inicialize(), sees these values.
			FinanceiroPerfil.setConfigFinanceiro(configuracao);
			setObjeto(configuracao);
			MessagesDialog.successMessage(this, "As Configurações foram salvas com sucesso!");

			// Run by hand because the listener was absent while setObjeto reloaded the fields.
			actionTipoDescontoTabelaPreco();
		}
		catch (Exception e) {
			e.printStackTrace();
			MessagesDialog.showException(this,e);
			return false;
		}
		finally {
			// Runs on success and on failure alike, so the combo always regains a listener that
			// acts only on SELECTED, like the one made in initComponents.
			tftipoDescontoTabelaPreco.addItemListener(new ItemListener(){
				public void itemStateChanged(ItemEvent e) {
					//Capturar se Selecionou ou Desselecionou
					if(ItemEvent.SELECTED == e.getStateChange()){
						actionTipoDescontoTabelaPreco();
					}
				}
			});
		}
		return true;
	}

	@Override
	public void refreshCampos(){
		super.refreshCampos();
		if(panelGateway!=null){
			panelGateway.listar();
		}
		if(panelGatewayBoleto!=null){
			panelGatewayBoleto.listar();
		}
	}
	/**
	 * Checks the partial tolerance both ways. An amount above zero with no discount fails, and a
	 * discount with an empty or zero amount fails. Example: 0.50 with no discount is refused, and
	 * the reverse case too; both empty passes. A negative amount skips the first test. In each
	 * failing case focus moves to the missing field before a warning appears.
	 */
	private boolean validaDesconto(){

		if(tfDiferencaValorPagtoParcial.getValue()!=null && tfDiferencaValorPagtoParcial.getValue()>0 && lovDescontoDiferencaValorPagto.getObject()==null){
			lovDescontoDiferencaValorPagto.getTfDescricao().requestFocusInWindow();
			MessagesDialog.warningMessage("O campo valor parcial está preenchido, você deve informar o Desconto!");
			return false;
		}else{
			// getValue() == 0 unboxes the Double and compares it to zero, so 0.0 counts as not
			// filled.
			if(lovDescontoDiferencaValorPagto.getObject()!=null && (tfDiferencaValorPagtoParcial.getValue()==null || tfDiferencaValorPagtoParcial.getValue()==0)){
				tfDiferencaValorPagtoParcial.requestFocusInWindow();
				MessagesDialog.warningMessage("O Desconto deve ser informado, pois o campo valor parcial está preenchido!");
				return false;
			}
		}
		return true;
	}

	/**
	 * Same two-way rule as validaDesconto, applied to the charge tolerance and its charge picker.
	 */
	private boolean validaEncargo(){

		if(tfDiferencaValorPagtoEncargo.getValue()!=null && tfDiferencaValorPagtoEncargo.getValue()>0 && lovEncargoDiferencaValorPagto.getObject()==null){
			lovEncargoDiferencaValorPagto.getTfDescricao().requestFocusInWindow();
			MessagesDialog.warningMessage("O campo valor encargo está preenchido, você deve informar o Encargo!");
			return false;
		}else{
			if(lovEncargoDiferencaValorPagto.getObject()!=null && (tfDiferencaValorPagtoEncargo.getValue()==null || tfDiferencaValorPagtoEncargo.getValue()==0)){
				tfDiferencaValorPagtoEncargo.requestFocusInWindow();
				MessagesDialog.warningMessage("O Encargo deve ser informado, pois o campo valor encargo está preenchido!");
				return false;
			}
		}
		return true;
	}
	/**
	 * Adds an "Opções" menu with the import item only when the user holds
	 * "configuracao.importar.configuracoes". Otherwise the menu bar keeps just what the superclass
	 * builds.
	 */
	@Override
	public void constructMenu(JMenuBar menu, FrameCadastro frame) {
		super.constructMenu(menu, frame);
		if(PermissoesController.getInstance().validaPermissao(this, "configuracao.importar.configuracoes")){
			JMenu menuAjustes = new JMenu("Opções");

			JMenuItem miImportarConfig = new JMenuItem("Importar configuração de outra Org.");
			menuAjustes.add(miImportarConfig);
			miImportarConfig.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					actionImportarConfig();
				}
			});

			menu.add(menuAjustes);
		}
	}

	/**
	 * First asks before overwriting when the current organization already has a record, then lets
	 * the user pick a source organization and loads its record. The copy is re-keyed to the
	 * current organization and only put into the form; nothing is stored until insertOrUpdate runs
	 * on save. Exceptions are only printed.
	 */
	private void actionImportarConfig(){
		Org orgAtual = Session.getOrganizacao();
		Usuario usuario = Session.getUsuario();
		ConfiguracaoFinanceiro confAtual = new ConfiguracaoFinanceiro();
		confAtual.setId_org(orgAtual.getIdOrg());
		try{
			confAtual = with().findByPrimaryKey(confAtual, usuario);
			// A null result means the current organization has no record yet, so no overwrite
			// prompt is needed.
			if(confAtual!=null){
				boolean retorno = MessagesDialog.confirmMessageSimNao(this,
						"Importar Config. Financeira", "Esta Organização já possui uma Configuração Financeira cadastrada."
						+ " Deseja mesmo assim substituir as configurações existentes?");
				if(!retorno)
					return;
			}
			// The search window opens modal with a null owner, shown through GuiSecurity.
			// getSelectedObject returns null if nothing was picked, and the import then stops
			// quietly.
			FrameConsultaOrganizacao frame =  new FrameConsultaOrganizacao(null, true);
			GuiSecurity.show(this, frame);
			Org org = (Org) frame.getSelectedObject();
			if(org==null)
				return;
			ConfiguracaoFinanceiro conf = new ConfiguracaoFinanceiro();
			conf.setId_org(org.getIdOrg());
			conf = with().findByPrimaryKey(conf, usuario);
			if(conf==null){
				MessagesDialog.informMessage(this, "A organização selecionada não possui uma Configuração Financeira cadastrada.");
				return;
			}
			// With an existing record, the copy takes over its id, so saving updates it. Without
			// one, the id is cleared so saving inserts a new record. Either way id_org becomes the
			// current organization's.
			if(confAtual!=null){
				conf.setIdConfigFinanceiro(confAtual.getIdConfigFinanceiro());
				conf.setId_org(orgAtual.getIdOrg());
				conf.setDadosBasicos(usuario, false);
			}else{
				conf.setIdConfigFinanceiro(null);
				conf.setId_org(orgAtual.getIdOrg());
				conf.setDadosBasicos(usuario, true);
			}
			// Only fills the form. The copied values reach the database through insertOrUpdate
			// when the user saves.
			setObjeto(conf);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
}

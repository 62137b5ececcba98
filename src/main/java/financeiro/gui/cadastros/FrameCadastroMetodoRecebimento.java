/*
 * Provides a Swing form for creating and editing a MetodoRecebimento record, built on
 * AbstractFrameCadastro, with each annotated field tied to a property name and, where given, a
 * validation message. initComponents lays out four tabs: cedente settings with the
 * bank-instruction table, other settings, remessa sequences, and an integration tab that appears
 * only with a permission. It also wires each button to a handler. The record being shown lives in
 * mr, and setObjeto and refreshCampos reload both child tables for it. Instruction, sequence and
 * generator changes are written to the database as soon as they are made, separate from Save, so
 * they need mr to already have an id. validaCampos runs checks for the template, class names,
 * gateway and integration before the inherited validation.
 */
package financeiro.gui.cadastros;

import base.gui.Botao;
import base.gui.annotation.Permissao;
import base.gui.cadastros.AbstractFrameCadastro;
import base.gui.components.ServerNameTextField;
import base.gui.components.lov.UsuarioLov;
import base.gui.security.GuiSecurity;
import base.gui.security.PermissoesController;
import base.manager.local.FacadeFactoryLocal;
import base.security.Session;
import base.util.validate.Validate;

import financeiro.gui.cadastros.boleto.wizard.boleto.FrameCadastroWizardBoleto;
import financeiro.gui.combo.ComboBoxBoletoGateway;
import financeiro.gui.components.combo.ComboTemplateBoleto;
import financeiro.gui.consultas.FrameConsultaInstrucaoBancaria;
import financeiro.gui.consultas.FrameConsultaMetodoRecebimento;
import financeiro.gui.lov.ContaLov;
import financeiro.gui.lov.TipoRecebimentoLov;
import financeiro.manager.MetodoRecebimentoManager;
import financeiro.persistencia.tables.AgenciaConta;
import financeiro.persistencia.tables.InstrucaoBancaria;
import financeiro.persistencia.tables.MetodoRecebimento;
import financeiro.persistencia.tables.MetodoRecebimentoInstrucao;
import financeiro.persistencia.tables.SequencialRemessaBanco;
import financeiro.persistencia.tables.TipoRecebimento;

import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.util.ArrayList;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeListener;

import jdaap.annotations.Component;
import jdaap.gui.FrameConfig;
import jdaap.gui.components.Link.Link;
import jdaap.gui.components.checkbox.Check;
import jdaap.gui.components.combo.Combo;
import jdaap.gui.components.combo.ComboInt;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.scroll.Scroll;
import jdaap.gui.components.tabbed.Tabbed;
import jdaap.gui.components.table.BooleanCellEditor;
import jdaap.gui.components.table.BooleanCellRenderer;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.components.text.IntTextField;
import jdaap.gui.components.text.TextField;
import jdaap.gui.consulta.IResultConsulta;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.beans.Base;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;

/**
 * Declares the form-level permission key for this frame, of the same kind as the keys this class
 * passes to PermissoesController and setPermissao.
 */
@Permissao(type="FORM", value="cadastro.metodo.recebimento")
public class FrameCadastroMetodoRecebimento extends AbstractFrameCadastro{
	/**
	 * Record currently shown, or null when none is loaded. The sequences table's Utilizado column
	 * and every child-table handler read it. Handlers that write to the database first require
	 * both mr and its id to be non-null.
	 */
	protected MetodoRecebimento mr;
	/**
	 * Marked alwaysDisable, so the id is only displayed. It is also the component focused in
	 * normal state (getComponentFocusNormalState).
	 */
	@Component(value="idMetodoRecebimento", alwaysDisable=true)
	protected IntTextField tfCodigo;
	@Component(value="nome", messageValidate="Informe o nome do metodo de recebimento")
	protected TextField tfNome;
	/**
	 * Along with tfConta, this is overwritten from the selected gateway's ids when
	 * validaCamposGateway runs.
	 */
	@Component(value="idTipoRecebimento", messageValidate="Informe o tipo de pagamento")
	protected TipoRecebimentoLov tfTipoRecebimento;
	@Component(value="idAgenciaConta", messageValidate="Informe a conta")
	protected ContaLov tfConta;
	@Component(value="cedente", messageValidate="Informe o cedente")
	protected TextField tfCedente;
	@Component("unidadeCedente")
	protected TextField tfUnidadeCedente;
	@Component(value="codigoCedente", messageValidate="Informe o codigo do cedente")
	protected TextField tfCodigoCedente;
	@Component(value="carteira", messageValidate="Informe a carteira")
	protected TextField tfCarteira;
	@Component("status")
	protected Combo tfStatus;	
	@Component("localPagamento1")
	protected TextField tfLocalPagamento1;	
	@Component("localPagamento2")
	protected TextField tfLocalPagamento2;
	@Component(value="sequencia1", messageValidate="Informe a sequência 1")
	protected TextField tfSequencia1;
	@Component(value="sequencia2", messageValidate="Informe a sequência 2")
	protected TextField tfSequencia2;	
	@Component(value="sequencia3", messageValidate="Informe a sequência 3")
	protected TextField tfSequencia3;
	@Component(value="sequencia4", messageValidate="Informe a sequência 4")
	protected TextField tfSequencia4;
	@Component(value="sequencia5", messageValidate="Informe a sequência 5")
	protected TextField tfSequencia5;
	@Component("especieDocumento")
	protected TextField tfEspecieDoc;
	@Component("boletosPorPagina")
	protected ComboInt tfQtdBoletosPagina;
	/**
	 * Lists gateways restricted by setSomenteBoleto(true) in initComponents. Choosing a gateway
	 * whose utilizarConfigMetodoRecebimento is not 1 sends validaCampos down the gateway path.
	 */
	@Component("idBoletoGateway")
	protected ComboBoxBoletoGateway boletoGateway;
        
	// tab instrucoes
	protected TableBase tableInstrucoes;
	/**
	 * Each of the four instruction buttons calls a handler that inserts, deletes or renumbers rows
	 * in the database at once and then reloads the table.
	 */
	protected Botao btAdicionarInstrucao;
	protected Botao btRemoverInstrucao;
	protected Botao btMoverAcima;
	protected Botao btMoverAbaixo;
	
	/**
	 * These class-name fields are checked with Validate.classExists in validaCampos only when they
	 * are non-blank and no gateway overrides the configuration.
	 */
	@Component("cnpjUnidadeBanco")
	protected TextField tfCnpjUnidadeBanco;
	@Component("classNossoNumero")
	protected TextField tfClasseNossoNumero;
	@Component("classDigitoVerificador")
	protected TextField tfClasseDigitoVerificador;
	@Component("classArquivoRemessa")
	protected TextField tfClasseRemessa;
	@Component("classBanco")
	protected TextField tfClasseBanco;	
	// imagem para Logo Alternativa do Banco.
	@Component("imagemLogoBoleto")
	protected TextField tfImagemLogoBanco;	
	
	@Component("naoValidarDigitoVerificador")
	protected Check tfNaoValidarDigitoVerificador;
	@Component("naoCobrarEncargos")
	protected Check tfNaoCobrarEncargos;
	@Component("considerarDescontosRetorno")
	protected Check tfConsiderarDescontosRetorno;
	@Component("liberacaoImpressaoWeb")
	protected Check tfLiberacaoImpressaoWeb;
	@Component("considerarSomenteInstrucoesSelecionadas")
	protected Check tfConsiderarSomenteInstrucoesSelecionadas;
	@Component("naoValidarCodigoBoleto")
	protected Check tfNaoValidarCodigoBoleto;
	@Component("naoValidarEnderecoParaRemessa")
	protected Check tfnaoValidarEnderecoParaRemessa;
	
	
	
	@Component("cnpj")
	protected TextField tfCnpj;	
	@Component("template")
	protected ComboTemplateBoleto tfTemplate;

	@Component(value="diasProtesto")
	protected IntTextField tfDiasProtesto;
	@Component(value="diasBaixa")
	protected IntTextField tfDiasBaixa;
	
	/**
	 * Endereço, CEP and UF of the beneficiary are required through messageValidate. In the gateway
	 * path, blank values are replaced with placeholders so that check still passes.
	 */
	@Component(value="enderecoCedente"
			, messageValidate="Informe o Endereço do Beneficiário (obrigatório segundo a FEBRABAN)"
			)
	protected TextField tfEnderecoCedente;	
	@Component(value="cepEnderecoCedente"
			, messageValidate="Informe o CEP do Beneficiário (obrigatório segundo a FEBRABAN)"
			)
	protected TextField tfCepEnderecoCedente;
	
	@Component(value="ufEnderecoCedente"
			, messageValidate="Informe a UF do Beneficiário (obrigatório segundo a FEBRABAN)"
			)
	protected TextField tfufEnderecoCedente;
	
	
	/**
	 * The boleto jasper becomes mandatory when the template is M05_ENVELOPE, which validaCampos
	 * enforces before everything else.
	 */
	@Component(value="jasperEnvelopeBoleto")
	protected TextField tfjasperEnvelopeBoleto;
	@Component(value="jasperBoleto")
	protected TextField tfjasperBoleto;
	
	@Component("prefixoSequencial")
	protected TextField tfPrefixSeq;
	@Component("utilizarSequencialRemessaBanco")
	protected Check tfUtilizarSequencialRemessaBanco;
	
	@Component("codigoOcorrenciaAlteracao")
	protected TextField tfCodigoOcorrenciaAlteracao;
	
	@Component("naoValidarPagadorMenorIdade")
	protected Check tfNaoValidarPagadorMenorIdade;
	
	
	/**
	 * The table lists the SequencialRemessaBanco rows of mr's bank. Its Utilizado column is
	 * computed from mr rather than read from the row.
	 */
	protected TableBase tbSequencias;
	protected Botao btSeqAdd;
	protected Botao btSeqRemover;
	protected Botao btSeqEditar;
	/**
	 * The tabs are kept in a field so the change listener can read the selected title and reload
	 * sequences when "Sequencial" is opened.
	 */
	protected Tabbed tabs;
	
	@Component("integradoNexxera")
	protected Check tfIntegradoNexxera;
	@Component("nexxeraNaoGerarRemessa")
	protected Check nexxeraNaoGerarRemessa;
	@Component("nexxeraNaoGerenciarRetorno")
	protected Check nexxeraNaoGerenciarRetorno;
	@Component("nexxeraServerName")
	protected ServerNameTextField tfNexxeraServerName;
	@Component("nexxeraAmbiente")
	protected Combo tfNexxeraAmbiente;
	/**
	 * This user lookup becomes mandatory in validaCampos whenever the integration check box is
	 * selected.
	 */
	@Component("nexxeraIdUsuarioProcessamento")
	private UsuarioLov tfnexxeraIdUsuarioProcessamento;	
	@Component("nexxeraPeriodo")
	protected Combo tfnexxeraPeriodo;
	@Component("nexxeraPeriodoQtde")
	protected IntTextField tfnexxeraPeriodoQtde;
	@Component("utilizarGeneratorSequencial")
	protected Check tfUtilizarGeneratorSequencial;
	
	protected Botao btAdicionarNovoCedente;
	
	/**
	 * Only passes parent window and modality to the base form. All components are built later in
	 * initComponents.
	 */
	public FrameCadastroMetodoRecebimento(java.awt.Window pai, boolean modal){
		super(pai, modal);
	}
	
	public void initComponents() {
		initTelaInfo("Cadastro de Método Recebimento - Cedente",
				"Informe os dados do cedente...", null);
		
		//inicia tabela de instrucoes
		ArrayList<CellConfig> columns = new ArrayList<CellConfig>();
		// Column order matters: listaInstrucoes sorts on index 2, so moving the Ordem column would
		// change which column the table is sorted by.
		columns.add(new CellConfig("Codigo", "idMetodoRecebimentoInstrucao", 40));
		columns.add(new CellConfig("Instrução", "_instrucao", 400));
		columns.add(new CellConfig("Ordem", "ordem", 40));
		tableInstrucoes = new TableBase(columns, true);
		//inicia os botoes de instruces
		btAdicionarInstrucao = new Botao(this, "Adicionar");
		btRemoverInstrucao = new Botao(this, "Remover");
		btMoverAcima = new Botao(this, "Mover Acima");
		btMoverAbaixo = new Botao(this, "Mover Abaixo");
		
		panelCenter.setLayout(new java.awt.GridBagLayout());
		
		Panel panelConf = new Panel("Configurações do Cedente");
		tfCodigo.setWidth(100);
		tfNome.setWidth(560);
		tfCedente.setWidth(300);
		tfEnderecoCedente.setPreferredSize(200);
		tfUnidadeCedente.setWidth(300);
		tfLocalPagamento1.setWidth(220);
		tfLocalPagamento2.setWidth(220);
		tfCodigoCedente.setWidth(100);
		tfCarteira.setWidth(50);
		tfTipoRecebimento.setText("int");
		tfConta.setText("int");
		// Item strings pair a stored value with a displayed label, separated by a comma, with
		// entries separated by semicolons. For example, "HOMOLOGACAO,Homologação" further down
		// stores HOMOLOGACAO and shows Homologação.
		tfStatus.setItens("ATIVO,ATIVO;INATIVO,INATIVO");
		//verifica se metodo esta configurado em turmas ativas.
		tfStatus.addItemListener(new java.awt.event.ItemListener() {
			@Override
			public void itemStateChanged(java.awt.event.ItemEvent e) {
				if(e.getStateChange() == java.awt.event.ItemEvent.SELECTED){
					verificarTurmasMetodoRecebimento();
				}				
			}
		});
		panelConf.add(Label.with("Código:"), label().line(0).col(0));
		panelConf.add(tfCodigo, grid().line(0).col(1));
		panelConf.add(btConsultar, grid().line(0).col(2).width(2).west());
		
		panelConf.add(Label.with("Nome:"), label().line(1).col(0));
		panelConf.add(tfNome, grid().line(1).col(1).width(10).fill());
		
		panelConf.add(Label.with("Tipo Pagamento:"), label().line(2).col(0));
		panelConf.add(tfTipoRecebimento, grid().line(2).col(1).width(5).fill());
		// The boleto-only filter is set before refresh so the combo loads the filtered list.
		boletoGateway.setSomenteBoleto(true);
		boletoGateway.refresh();
		panelConf.add(boletoGateway, grid().line(2).col(6).width(5).fill());
		
		panelConf.add(Label.with("Conta:"), label().line(3).col(0));
		panelConf.add(tfConta, grid().line(3).col(1).width(5).fill());
		tfTemplate.setPreferredSize(200);
		panelConf.add(Label.with("Template:"), label().line(3).col(4));
		panelConf.add(tfTemplate, grid().line(3).col(6).width(5).fill());
		
		panelConf.add(Label.with("Cedente (Beneficiário):"), label().line(4).col(0));
		panelConf.add(tfCedente, grid().line(4).col(1).width(10).fill());
		
		panelConf.add(Label.with("Endereço:"), label().line(5).col(0));
		panelConf.add(tfEnderecoCedente, grid().line(5).col(1).width(3).fill());
		
		panelConf.add(Label.with("UF:"), label().line(5).col(4));
		panelConf.add(tfufEnderecoCedente, grid().line(5).col(5).fill());
		
		panelConf.add(Label.with("CEP:"), label().line(5).col(6));
		panelConf.add(tfCepEnderecoCedente, grid().line(5).col(7).fill());
		
		
		panelConf.add(Label.with("Unidade Cedente:"), label().line(6).col(0));
		panelConf.add(tfUnidadeCedente, grid().line(6).col(1).width(10).fill());
		
		panelConf.add(Label.with("Cedente Código:"), label().line(7).col(0));
		panelConf.add(tfCodigoCedente, grid().line(7).col(1));
		panelConf.add(Label.with("Status:"), label().line(7).col(2));
		panelConf.add(tfStatus, grid().line(7).col(3).west());
		panelConf.add(Label.with("Carteira:"), label().line(7).col(4));
		panelConf.add(tfCarteira, grid().line(7).col(5));
		
		panelConf.add(Label.with("Dias Protesto:"), label().line(7).col(6));
		panelConf.add(tfDiasProtesto, grid().line(7).col(7).west().fill().expandHorizontal());
		
		panelConf.add(Label.with("Dias Baixa:"), label().line(7).col(8));
		panelConf.add(tfDiasBaixa, grid().line(7).col(9).west().fill().expandHorizontal());
		
		panelConf.add(Label.with("Local de Pagamento 1:"), label().line(8).col(0));
		panelConf.add(tfLocalPagamento1, grid().line(8).col(1).width(10).fill());
		panelConf.add(Label.with("Local de Pagamento 2:"), label().line(9).col(0));
		panelConf.add(tfLocalPagamento2, grid().line(9).col(1).width(10).fill());

		
		Panel panelSeq = new Panel("Sequências");
		tfSequencia1.setWidth(150);
		tfSequencia2.setWidth(150);
		tfSequencia3.setWidth(150);
		tfSequencia4.setWidth(150);
		tfSequencia5.setWidth(150);
		tfEspecieDoc.setWidth(150);
		// Offers two or one slips per page, stored as the integers 2 and 1.
		tfQtdBoletosPagina.setItens("2,2;1,1");
		panelSeq.add(Label.with("Sequência 1:"), label().line(0).col(0));
		panelSeq.add(tfSequencia1, grid().line(0).col(1).fill().width(2));
		panelSeq.add(Label.with("Sequência 2:"), label().line(1).col(0));
		panelSeq.add(tfSequencia2, grid().line(1).col(1).fill().width(2));
		panelSeq.add(Label.with("Sequência 3:"), label().line(2).col(0));
		panelSeq.add(tfSequencia3, grid().line(2).col(1).fill().width(2));
		panelSeq.add(Label.with("Sequência 4:"), label().line(3).col(0));
		panelSeq.add(tfSequencia4, grid().line(3).col(1).fill().width(2));
		panelSeq.add(Label.with("Sequência 5:"), label().line(4).col(0));
		panelSeq.add(tfSequencia5, grid().line(4).col(1).fill().width(2));
		panelSeq.add(Label.with("Espécie Doc.:"), label().line(5).col(0));
		panelSeq.add(tfEspecieDoc, grid().line(5).col(1).fill().width(2));
		panelSeq.add(Label.with("Boletos/Pag:"), label().line(6).col(0));
		panelSeq.add(tfQtdBoletosPagina, grid().line(6).col(1).fill().width(2));
		panelSeq.add(Label.with("CNPJ:"), label().line(7).col(0));
		panelSeq.add(tfCnpj, grid().line(7).col(1).fill().width(2));
		
		panelSeq.add(Label.with("Prefixo Sequencial:"), label().line(8).col(0));
		panelSeq.add(tfPrefixSeq, grid().line(8).col(1).fill().width(2));
		
		Panel panelInst = new Panel("Instruções Bancárias");
		Scroll scroll1 = new Scroll(tableInstrucoes);
		scroll1.setPreferredSize(new Dimension(100, 120));
		panelInst.add(scroll1, grid().fill().expandHorizontal().width(6));
		panelInst.add(btAdicionarInstrucao, grid().line(1).col(0));
		panelInst.add(btRemoverInstrucao, grid().line(1).col(1));
		panelInst.add(btMoverAcima, grid().line(1).col(2));
		panelInst.add(btMoverAbaixo, grid().line(1).col(3));
		btAdicionarInstrucao.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent arg0) {
				adicionarInstrucao();
			}});
		btRemoverInstrucao.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent arg0) {
				removerInstrucao();
			}});
		btMoverAcima.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent arg0) {
				moverInstrucaoAcima();
			}});
		btMoverAbaixo.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent arg0) {
				moverInstrucaoAbaixo();
			}});
		
		tfNaoValidarDigitoVerificador.setText("Não validar dígito verificador no retorno bancário.");
		tfNaoCobrarEncargos.setText("Não cobrar encargos.");
		tfConsiderarDescontosRetorno.setText("Considerar descontos provenientes do retorno bancário.");
		tfLiberacaoImpressaoWeb.setText("Bloquear a impressão do boleto na WEB até a liberação pelo usuário.");
		tfConsiderarSomenteInstrucoesSelecionadas.setText("Considerar somente as instruções selecionadas.");
		tfNaoValidarCodigoBoleto.setText("Não validar código do boleto no retorno bancário.");
		tfNaoValidarPagadorMenorIdade.setText("Não validar pagador menor de idade.");
		
		tfnaoValidarEnderecoParaRemessa.setText("Não validar endereço para a geração da remessa.");
		tfUtilizarSequencialRemessaBanco.setText("Utilizar sequencial de remessa do banco.");
		tfUtilizarGeneratorSequencial.setText("Utilizar controlador de sequência de nosso número.");	
		
		tfClasseNossoNumero.setPreferredSize(200);
		tfClasseDigitoVerificador.setPreferredSize(200);
		
		Panel panelClasses = new Panel();

		panelClasses.add(Label.with("Classe Nosso Número:"), label().pos(0,0));
		panelClasses.add(tfClasseNossoNumero, grid().pos(0,1).fill().expandHorizontal());	

		panelClasses.add(Label.with("Classe DV:"), label().pos(0,2));
		panelClasses.add(tfClasseDigitoVerificador, grid().pos(0,3).fill().expandHorizontal());		
		
		panelClasses.add(Label.with("Classe Remessa:"), label().pos(1,0));
		panelClasses.add(tfClasseRemessa, grid().pos(1,1).fill().expandHorizontal());
		panelClasses.add(Label.with("Classe Banco:"), label().pos(1,2));
		panelClasses.add(tfClasseBanco, grid().pos(1,3).fill().expandHorizontal());
		
		panelClasses.add(Label.with("Logo Alternativa Banco:"), label().pos(2,0));
		panelClasses.add(tfImagemLogoBanco, grid().pos(2,1).fill().expandHorizontal());
		
		panelClasses.add(Label.with("CNPJ Unidade Banco:"), label().pos(2,2));
		panelClasses.add(tfCnpjUnidadeBanco, grid().pos(2,3).fill().expandHorizontal());
		
		/// Opcoes
		Panel panelClassesOpcoes = Panel.withLineBorderTitle("Opções");
		
		// The link changes the nosso-número generator right away for the saved record; it does not
		// go through Save.
		Link lkAtualizarGeneratorSequencial = new Link(this);
		lkAtualizarGeneratorSequencial.setText("Atualizar sequência");
		lkAtualizarGeneratorSequencial.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				atualizarGeneratorSequencial();
			}
		});
		Panel panelSequencial = new Panel();
		panelSequencial.add(tfUtilizarGeneratorSequencial, grid().pos(0,0).west());
		panelSequencial.add(lkAtualizarGeneratorSequencial, grid().pos(0,1).west());
		panelSequencial.add(new Panel(), grid().pos(0,2).west().fill().expandHorizontal());
		
		panelClassesOpcoes.add(tfLiberacaoImpressaoWeb, grid().pos(0,0).west());
		panelClassesOpcoes.add(tfNaoCobrarEncargos, grid().pos(1,0).west());
		panelClassesOpcoes.add(tfNaoValidarDigitoVerificador, grid().pos(2,0).west());
		panelClassesOpcoes.add(tfNaoValidarCodigoBoleto, grid().pos(3,0).west());
		panelClassesOpcoes.add(tfNaoValidarPagadorMenorIdade, grid().pos(4,0).west());
		
		panelClassesOpcoes.add(tfConsiderarDescontosRetorno, grid().pos(0,1).west());
		panelClassesOpcoes.add(tfConsiderarSomenteInstrucoesSelecionadas, grid().pos(1,1).west());
		panelClassesOpcoes.add(tfnaoValidarEnderecoParaRemessa, grid().pos(2,1).west());
		panelClassesOpcoes.add(tfUtilizarSequencialRemessaBanco, grid().pos(3,1).west().fill().expandHorizontal());
		panelClassesOpcoes.add(panelSequencial, grid().pos(4,1).west());
		
		
		panelClasses.add(panelClassesOpcoes, grid().pos(3,0).width(4).fill().expandHorizontal());
		///// Fim opcoes
		
		
		
		tfCodigoOcorrenciaAlteracao.setPreferredSize(100);
		Panel pOperacoes = Panel.withLineBorderTitle("Alteração do Registro (alteração de boletos)");
		pOperacoes.add(Label.with("Cód. Ocorrência:"), label().pos(0,0));
		pOperacoes.add(tfCodigoOcorrenciaAlteracao, grid().pos(0,1).west());
		pOperacoes.add(new Panel(), grid().pos(0,2).west().fill().expandHorizontal());
		pOperacoes.add(Label.html("Campo utilizado para informar o tipo de alteração (vencimento, valor, multa, etc.).<br>Verificar se o método de recebimento possui suporte."), label().pos(1,0).west().width(10));
		
		Panel pJasper = Panel.withLineBorderTitle("Config. de Jasper");
		pJasper.add(new Panel(), grid().pos(0,2).west().fill().expandHorizontal());
		pJasper.add(Label.with("Jasper Boleto:"), label().line(0).col(0));
		pJasper.add(tfjasperBoleto, grid().line(0).col(1).fill().width(2));
		
		pJasper.add(Label.with("Jasper Envelope Boleto:"), label().line(1).col(0));
		pJasper.add(tfjasperEnvelopeBoleto, grid().line(1).col(1).fill().width(2));
				
		panelClasses.add(pOperacoes, grid().pos(4,0).width(4).fill().expandHorizontal());
		
		panelClasses.add(pJasper, grid().pos(5,0).width(4).fill().expandHorizontal());
		
		// This empty panel, placed far below and set to expand in every direction, takes up the
		// spare space so the real panels stay packed at the top.
		panelClasses.add(new Panel(), grid().pos(100,0).width(100).fill().expandAll());
		
		
		Panel panel = new Panel();
		
		panel.add(panelConf, grid().line(0).col(0));
		panel.add(panelSeq, grid().line(0).col(1).both());
		panel.add(panelInst, grid().line(1).col(0).width(2).fill());
		
		// The Adicionar, Editar Sequência and Remover buttons all require a saved record. They
		// reload the table after acting.
		btSeqAdd = new Botao(this, "Adicionar");
		btSeqAdd.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				actionAdicionarSequencial();
			}});
		btSeqEditar = new Botao(this, "Editar Sequência");
		btSeqEditar.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				editarSequencialRemessaBanco();
			}});
		btSeqRemover = new Botao(this, "Remover");
		btSeqRemover.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				actionRemoverSequencial();
			}});
		
		columns = new ArrayList<CellConfig>();
		columns.add(new CellConfig("idBanco", "idBanco", 100));
		columns.add(new CellConfig("Banco", "_banco", 150));
		columns.add(new CellConfig("Identificador", "codigo", 150));
		columns.add(new CellConfig("Sequência", "sequencialRemessa", 150));
		columns.add(new CellConfig("Utilizado", "_utilizado", 100, true));
		
		// Overrides the model access so the Utilizado column reflects and changes mr's link to a
		// sequence instead of a property of the row. Columns are matched by their displayed name,
		// so renaming "Utilizado" in the column list would disable both overrides.
		tbSequencias = new TableBase(columns, true){			
			@Override
			public Object getValueAt(int row, int column) {
				SequencialRemessaBanco seq = (SequencialRemessaBanco) getDados().get(row);
				if("Utilizado".equals(getColumnName(column))){
					if(mr != null && mr.getIdSequencialRemessaBanco() != null 
					&& seq != null
					&& mr.getIdSequencialRemessaBanco().equals(seq.getIdSequencialRemessaBanco())){
						return 1;
					}
					return 0;
				}
				return super.getValueAt(row, column);
			}
			@Override
			public void setValueAt(Object aValue, int row, int column) {
				System.out.println("aValue: "+aValue);
				if("Utilizado".equals(getColumnName(column))){
					if(mr == null || mr.getIdMetodoRecebimento() == null){
						MessagesDialog.informMessage(FrameCadastroMetodoRecebimento.this, "Selecione um Método de Recebimento");
						return;
					}
					try{
						SequencialRemessaBanco seq = (SequencialRemessaBanco) getDados().get(row);
						// A sequence may only be linked when its bank equals the bank of mr.
						if(!mr.get_idBanco().equals(seq.getIdBanco())){
							MessagesDialog.informMessage(FrameCadastroMetodoRecebimento.this, "O banco deste Método de Recebimento não é aplicável para este sequencial");
							return;
						}
						// The editor returns an Integer. A value of 1 links this row and any other
						// value clears the link. For example, if row A is linked and row B is
						// checked, mr now points to B, and after updateUI row A reads 0.
						Integer sel = (Integer) aValue;						
						if(Validate.eq(sel,1)){
							mr.setIdSequencialRemessaBanco(seq.getIdSequencialRemessaBanco());
						} else{
							mr.setIdSequencialRemessaBanco(null);
						}					
						mr.setDadosBasicos(Session.getUsuario(), false);
						with().update(mr, Session.getUsuario());
						this.updateUI();
					} catch(Exception e){
						e.printStackTrace();
						MessagesDialog.showException(FrameCadastroMetodoRecebimento.this, e);
					}
					return;
				}
				super.setValueAt(aValue, row, column);
			}
		};
		// The renderer and editor present the 1/0 integers returned by getValueAt as a check box.
		tbSequencias.getColumn("Utilizado").setCellRenderer(new BooleanCellRenderer());
		tbSequencias.getColumn("Utilizado").setCellEditor(new BooleanCellEditor());
		
		Scroll scrollSequencias = new Scroll(tbSequencias);
		scrollSequencias.setPreferredSize(200, 150);
		Panel psequencias = new Panel();
		psequencias.add(scrollSequencias, grid().pos(0,0).width(10).fill().expandHorizontal());
		psequencias.add(btSeqAdd, grid().pos(1,0).west());
		psequencias.add(btSeqEditar, grid().pos(1,1).west());
		psequencias.add(btSeqRemover, grid().pos(1,2).west());
		psequencias.add(new Panel(), grid().pos(100,0).width(100).fill().expandAll());
		
		// nexxera
		tfIntegradoNexxera.setText("Integrado com o serviço Nexxera.");
		tfNexxeraAmbiente.setItens("HOMOLOGACAO,Homologação;PRODUCAO,Produção;");
		
		nexxeraNaoGerenciarRetorno.setText("Não gerenciar retorno bancário.");
		nexxeraNaoGerarRemessa.setText("Não gerar remesssa bancária.");
		
		tfnexxeraPeriodo.setItens("DIAS,Em dias;MESES,Em meses;TODOS,Todos os boletos;");
		
		Panel pnexxera = new Panel();
		pnexxera.add(tfIntegradoNexxera, grid().pos(0,1).width(10).west());
		pnexxera.add(Label.with("Ambiente:"), label().pos(1,0));
		pnexxera.add(tfNexxeraAmbiente, grid().pos(1,1).west());
		pnexxera.add(Label.with("Server Name:"), label().pos(1,2));
		pnexxera.add(tfNexxeraServerName, grid().pos(1,3).west());
		
		pnexxera.add(nexxeraNaoGerarRemessa, grid().pos(2,1).west().width(2));
		pnexxera.add(nexxeraNaoGerenciarRetorno, grid().pos(3,1).west().width(2));
		pnexxera.add(Label.with("Usuário p/ processamento:"), label().pos(4,0));
		pnexxera.add(tfnexxeraIdUsuarioProcessamento, grid().pos(4,1).west().width(3).fill());
		
		pnexxera.add(Label.with("Período de Vcto. dos Boletos:"), label().pos(5,0));
		pnexxera.add(tfnexxeraPeriodo, grid().pos(5,1).west().fill());
		pnexxera.add(Label.with("Qtde.:"), label().pos(5,2));
		pnexxera.add(tfnexxeraPeriodoQtde, grid().pos(5,3).west().fill());
		pnexxera.add(Label.with("* O período para registro será considerado sobre a data de vencimento dos boletos cadastrados."), label().pos(6,1).width(10));
		pnexxera.add(new Panel(), grid().pos(100,0).width(100).fill().expandAll());
		tfNexxeraServerName.inicialize();
		
		tabs = new Tabbed();
		tabs.addTab("Config. Cedente", panel);
		tabs.addTab("Outras Config.", panelClasses);
		tabs.addTab("Sequencial", psequencias);
		// The integration tab is added only with this permission, so tab positions are not fixed.
		// This is why the change listener compares titles instead of indexes.
		if(PermissoesController.getInstance().validaPermissao(FrameCadastroMetodoRecebimento.this, "metodo.recebimento.integracao.nexxera")){
			tabs.addTab("Nexxera", pnexxera);
		}
		
		
		tabs.addChangeListener(new ChangeListener(){
			@Override
			public void stateChanged(javax.swing.event.ChangeEvent e) {
				// The selected tab is identified by its title. Renaming the "Sequencial" tab would
				// stop the table from loading when the tab is opened.
				if("Sequencial".equals(tabs.getTitleAt(tabs.getSelectedIndex()))){
					listarSequencias();
				}				
			}});
		
		panelCenter.add(tabs, grid().expandAll().margin(4));
		
		btAdicionarInstrucao.setPermissao("adicionar.metodo.recebimento.instrucao");
		btRemoverInstrucao.setPermissao("remover.metodo.recebimento.instrucao");
		
		// Without this permission, the content of "Outras Config." is hidden while its tab title
		// remains.
		if(!PermissoesController.getInstance().validaPermissao(FrameCadastroMetodoRecebimento.this, "informa.classes.metodo.recebimento"))
			panelClasses.setVisible(false);
		
		btAdicionarNovoCedente = new Botao(this, "Novo Cedente", null, 'C', "wizard.boleto.cadastro.novo.cedente");
		btAdicionarNovoCedente.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				actionAdicionarNovoCedente();
			}
		});
		btInsert.setPermissao("cadastro.metodo.recebimento.manual");
		// The south bar is cleared and filled again in a fixed order so Novo Cedente sits next to
		// the inherited insert, edit, save, cancel, delete and back buttons.
		panelSouth.removeAll();
		panelSouth.add(btInsert);
		panelSouth.add(btAdicionarNovoCedente);
		panelSouth.add(btEditar);
		panelSouth.add(btSalvar);
		panelSouth.add(btCancel);
		panelSouth.add(btApagar);	
		panelSouth.add(btVoltar);
	}
	
	/**
	 * Runs only while an existing record is being edited and INATIVO has just been chosen. It
	 * counts active turmas that use mr's id, and if there is at least one, it shows an error and
	 * puts ATIVO back.
	 */
	private void verificarTurmasMetodoRecebimento(){
		// estado 2: registro em edicao
		if(estado == EDIT && tfStatus.getValue().equals("INATIVO")){
			String query = "SELECT\tnome "
					+ "FROM\ttb_turma tu "
					+ "WHERE \ttu.status = 'ATIVA'"
					+ "\tand tu.id_metodo_recebimento = " + mr.getIdMetodoRecebimento();
			
			try{
				// Any count above zero blocks the change. Restoring ATIVO fires SELECTED again,
				// but the status is no longer INATIVO, so the check does not loop.
				Integer countNumberRowsQuery = with().countNumberRowsQuery(query, Session.getUsuario());
				if(countNumberRowsQuery > 0){
					MessagesDialog.errorMessage("Não é possível inativar este método pois ele está configurado para Turmas ativas.");
					tfStatus.setValue("ATIVO");
				}

			} catch (Exception e) {
				e.printStackTrace();
				MessagesDialog.showException(this, e);
			}
		}
		
	}
	
	/**
	 * Reads the current generator value from MetodoRecebimentoManager and offers it as the
	 * default, with 0 when none exists. It then stores the number the user enters. Cancelling the
	 * input writes nothing and only shows a message.
	 */
	private void atualizarGeneratorSequencial(){
		if(mr != null && mr.getIdMetodoRecebimento() != null){
			try{
				Integer current = with(MetodoRecebimentoManager.class).obterGeneratorSequencial(mr.getIdMetodoRecebimento(), Session.getUsuario());
				Integer seq = MessagesDialog.inputInteger(FrameCadastroMetodoRecebimento.this, "Informe o valor da sequência atual", "Informe a nova sequência", current == null ? 0 : current);
				if(seq == null){
					MessagesDialog.informMessage(FrameCadastroMetodoRecebimento.this, "O valor da sequência inicial ou atual deve ser informada");
					return;
				}
				with(MetodoRecebimentoManager.class).atualizarGeneratorSequencial(mr.getIdMetodoRecebimento(), seq, Session.getUsuario());
				MessagesDialog.successMessage(FrameCadastroMetodoRecebimento.this, "Sequência atualizada com sucesso");
			} catch(Exception e){
				e.printStackTrace();
				MessagesDialog.showException(FrameCadastroMetodoRecebimento.this, e);
			}
		} else{
			MessagesDialog.informMessage(FrameCadastroMetodoRecebimento.this, "Selecione um Método de Recebimento");
		}		
	}
	
	/**
	 * Opens the modal wizard and reads its result right after FrameConfig returns, so it relies on
	 * the dialog blocking until it closes. Only a record with an id replaces the current one.
	 * Otherwise the form just refreshes with the record it already had.
	 */
	private void actionAdicionarNovoCedente(){
		FrameCadastroWizardBoleto fc = new FrameCadastroWizardBoleto(this, true);
		new FrameConfig(this, fc);
		if(fc.getMetodoRecebimento() != null && fc.getMetodoRecebimento().getIdMetodoRecebimento() != null){
			setObjeto(fc.getMetodoRecebimento());
		}
		refreshCampos();
	}
	
	/**
	 * Pre-fills the new sequence with mr's bank and locks that field. The new sequence then
	 * matches the bank filter that listarSequencias uses, so it appears when the table reloads.
	 */
	private void actionAdicionarSequencial(){
		if(mr == null || mr.getIdMetodoRecebimento() == null){
			MessagesDialog.informMessage(FrameCadastroMetodoRecebimento.this, "Selecione um Método de Recebimento");
			return;
		}
		FrameCadastroSequencialRemessaBanco frame = new FrameCadastroSequencialRemessaBanco(this, true);
		frame.getTfIdBanco().setValue(mr.get_idBanco());
		frame.getTfIdBanco().setState(false);
		new FrameConfig(this, frame);		
		listarSequencias();
	}
	
	/**
	 * Needs a saved record, exactly one selected sequence and a confirmation. If the delete fails,
	 * the error is shown and the table is reloaded anyway.
	 */
	private void actionRemoverSequencial(){
		if(mr == null || mr.getIdMetodoRecebimento() == null){
			MessagesDialog.informMessage(FrameCadastroMetodoRecebimento.this, "Selecione um Método de Recebimento");
			return;
		}
		if(tbSequencias.getOnlySelectedItem() == null){
			MessagesDialog.informMessage(FrameCadastroMetodoRecebimento.this, "Selecione uma sequência");
			return;
		}
		if(!MessagesDialog.confirmMessage(FrameCadastroMetodoRecebimento.this, "Confirmação", "Deseja remover esta sequência?\nIsto poderá afetar a emissão das remessas bancárias."))
			return;
		SequencialRemessaBanco seq = (SequencialRemessaBanco) tbSequencias.getOnlySelectedItem();
		try{
			with().delete(seq, Session.getUsuario());
		} catch(Exception e){
			e.printStackTrace();
			MessagesDialog.showException(FrameCadastroMetodoRecebimento.this, e);
		}
		listarSequencias();
	}
	
	/**
	 * May run before initComponents has created the table, hence the null guard. Rows are cleared
	 * at once, while the query runs later on the event thread. That query fills the table with
	 * every sequence of mr's bank, not only the one linked to mr. Errors are only printed.
	 */
	private void listarSequencias(){
		if(tbSequencias == null)
			return;
		tbSequencias.clear();
		if(mr == null)
			return;
		SwingUtilities.invokeLater(new Runnable(){
			@Override
			public void run() {
				try {
					SequencialRemessaBanco s = new SequencialRemessaBanco();
					s.setIdBanco(mr.get_idBanco());
					ArrayList<SequencialRemessaBanco> sequencias = with().findByOthersFields(s,Session.getUsuario(),null,"",null);
					tbSequencias.setDados(sequencias);
				} catch (Exception e) {
					e.printStackTrace();
				}		
			}});
	}
	
	
	/**
	 * Static so other windows can reuse it. It returns null when no saved sequence is given, and
	 * returns the unchanged sequence when the input is cancelled. Otherwise it returns the
	 * sequence with its new number, even if the update failed and an error was shown.
	 */
	public static SequencialRemessaBanco actionEditarSequencialRemessaBanco(final Window window, SequencialRemessaBanco seq){
		if(seq == null || seq.getIdSequencialRemessaBanco() == null){
			MessagesDialog.informMessage(window, "Selecione uma sequência");
			return null;
		}
		// The stored sequence is a String and is parsed to propose a default. For example, "15"
		// offers 15 and null offers 0. The chosen number is stored back as text.
		Integer numeracao = MessagesDialog.inputInteger(window, "Informe o valor da sequência:", "Configuração da sequência"
				, seq.getSequencialRemessa() != null ? Integer.valueOf(seq.getSequencialRemessa()) : 0 );
		if(numeracao == null){
			MessagesDialog.informMessage(window, "Você precisa informar uma numeração para a sequência da remessa");
			return seq;
		}
		
		try {
			seq.setSequencialRemessa(""+numeracao);
			seq.setDadosBasicos(Session.getUsuario(), false);
			with().update(seq, Session.getUsuario());
		} catch (Exception e) {
			e.printStackTrace();
			MessagesDialog.showException(window, e);
		}
		
		return seq;
	}
	
	/**
	 * A missing selection is handled by the static method's message. The table is reloaded in
	 * every case.
	 */
	protected void editarSequencialRemessaBanco() {
		SequencialRemessaBanco seq = (SequencialRemessaBanco) tbSequencias.getOnlySelectedItem();
		actionEditarSequencialRemessaBanco(FrameCadastroMetodoRecebimento.this, seq);		
		listarSequencias();
	}
	
	@Override
	public MetodoRecebimento getObjeto() {
		return mr;
	}

	/**
	 * Anything that is not a MetodoRecebimento, including null, leaves mr null. refreshCampos then
	 * clears or reloads the child tables to match.
	 */
	public void setObjeto(Object objeto) {
		mr = null;
		if(objeto instanceof MetodoRecebimento)
			mr = (MetodoRecebimento) objeto;
		refreshCampos();
	}

	/**
	 * Opens the modal search window with this frame as its parent.
	 */
	public void consultar() {
		new FrameConfig(this, new FrameConsultaMetodoRecebimento(this, true));
	}
	@Override
	public Object newInstanceObject() {
		return new MetodoRecebimento();
	}

	public java.awt.Component getComponentFocusInsertState() {
		return tfNome;
	}

	public java.awt.Component getComponentFocusNormalState() {
		return tfCodigo;
	}

	/**
	 * Clears the table first, so an unsaved or empty form shows no instructions. The query runs on
	 * the caller's thread. Filling the table and sorting it ascending by column 2 (ordem) are
	 * deferred to the event thread.
	 */
	public void  listaInstrucoes(){
		tableInstrucoes.clear();
		if(mr==null || mr.getIdMetodoRecebimento()==null) return;
		try{
			MetodoRecebimentoInstrucao inst = new MetodoRecebimentoInstrucao();
			inst.setIdMetodoRecebimento(mr.getIdMetodoRecebimento());
			
			final ArrayList<MetodoRecebimentoInstrucao> array = (ArrayList<MetodoRecebimentoInstrucao>) with().findByOthersFields(inst,Session.getUsuario());
			SwingUtilities.invokeLater(new Runnable(){
				public void run() {
					tableInstrucoes.setDados(array);
					tableInstrucoes.getModelBase().sortByColumn(2, true);
				}
			});
			
		} catch(Exception e){
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		}
	}
	/**
	 * Chosen instructions are inserted right away, without Save. An instruction already in the
	 * table, compared by id, is skipped. New ones are numbered after the highest ordem in the table:
	 * with the highest at 3, two new picks get ordem 4 and 5. The table is reloaded once the modal
	 * search closes.
	 */
	public void adicionarInstrucao(){
		if(mr == null || mr.getIdMetodoRecebimento() == null){
			MessagesDialog.informMessage(this, "Metodo Recebimento não está selecionado.");
			return;
		}		
		// Snapshot of the rows on screen before the search opens. Both the duplicate check and the
		// numbering in the callback use this list.
		final ArrayList instrucoes = tableInstrucoes.getDados();
		IResultConsulta rc = new IResultConsulta(){
			public void resultConsulta(Object obj) {
				ArrayList<InstrucaoBancaria> l = (ArrayList<InstrucaoBancaria>) obj;
				// Starting at 1 means an empty table numbers the first picks 1, 2 and so on.
				int idx = 1;
				for(MetodoRecebimentoInstrucao mri:(ArrayList<MetodoRecebimentoInstrucao>)instrucoes){
					idx = Math.max(idx, mri.getOrdem().intValue()+1);
				}
				for(InstrucaoBancaria ib:l){
					boolean insert = true;
					for(MetodoRecebimentoInstrucao mri:(ArrayList<MetodoRecebimentoInstrucao>)instrucoes){
						if(ib.getIdInstrucaoBancaria().intValue() == mri.getIdInstrucaoBancaria().intValue()){
							insert = false;
							break;
						}
					}
					if(insert){
						MetodoRecebimentoInstrucao mri = new MetodoRecebimentoInstrucao();
						mri.setDadosBasicos(Session.getUsuario(), true);
						mri.setIdMetodoRecebimento(mr.getIdMetodoRecebimento());
						mri.setIdInstrucaoBancaria(ib.getIdInstrucaoBancaria());
						mri.setOrdem(new Integer(idx));
						idx++;
						try{
							ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
							om.insert(mri, Session.getUsuario());
						} catch(RemoteException e){
							e.printStackTrace();
							MessagesDialog.showException(FrameCadastroMetodoRecebimento.this, e);
							// A failed insert stops the remaining picks. Instructions already
							// inserted in this batch stay in the database.
							break;
						} catch(GenericException e){
							e.printStackTrace();
							MessagesDialog.showException(FrameCadastroMetodoRecebimento.this, e);
							break;
						}
					}
				}
			}
		};
		FrameConsultaInstrucaoBancaria fc = new FrameConsultaInstrucaoBancaria(this, true, rc);
		// Multiple selection lets one search return several instructions, which the callback
		// inserts in the order received.
		fc.setMultipleSelection(true);
		fc.setModal(true);
		GuiSecurity.show(this, fc);
		listaInstrucoes();
	}
	/**
	 * Raises the ordem of each selected row by one and saves it at once, with no upper limit.
	 * Other rows are left unchanged. For example, selected rows at 2 and 5 become 3 and 6, and the
	 * reload then sorts by these numbers.
	 */
	public void moverInstrucaoAbaixo(){
		ArrayList instrucoes = tableInstrucoes.getSelectedItens();
		for(MetodoRecebimentoInstrucao mri:(ArrayList<MetodoRecebimentoInstrucao>)instrucoes){
			mri.setOrdem(mri.getOrdem().intValue()+1);
			try{
				ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
				mri.setDadosBasicos(Session.getUsuario(), false);
				om.update(mri, Session.getUsuario());
			} catch(RemoteException e){
				e.printStackTrace();
				MessagesDialog.showException(this, e);
				break;
			} catch(GenericException e){
				e.printStackTrace();
				MessagesDialog.showException(this, e);
				break;
			}
		}
		listaInstrucoes();
	}
	/**
	 * Lowers each selected ordem by one but never below 1, saving each change at once. For
	 * example, selected rows at 1 and 4 become 1 and 3. Any failure stops the loop, and rows
	 * already saved keep their new values.
	 */
	public void moverInstrucaoAcima(){
		ArrayList instrucoes = tableInstrucoes.getSelectedItens();
		for(MetodoRecebimentoInstrucao mri:(ArrayList<MetodoRecebimentoInstrucao>)instrucoes){
			if(mri.getOrdem().intValue()>1){
				mri.setOrdem(mri.getOrdem().intValue()-1);
				try{
					ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
					mri.setDadosBasicos(Session.getUsuario(), false);
					om.update(mri, Session.getUsuario());
				} catch(RemoteException e){
					e.printStackTrace();
					MessagesDialog.showException(this, e);
					break;
				} catch(GenericException e){
					e.printStackTrace();
					MessagesDialog.showException(this, e);
					break;
				}
			}
		}
		listaInstrucoes();
	}
	
	/**
	 * The base refresh runs first. A null tfCodigo means the form components are not in place yet,
	 * so the child tables are not reloaded then.
	 */
	@Override
	public void refreshCampos() {
		super.refreshCampos();
		if(tfCodigo!=null){
			listaInstrucoes();
			listarSequencias();
		}
	}
	
	/**
	 * With nothing selected, it only reloads. Deletions are immediate and independent of Save. An
	 * exception leaves the loop, so rows deleted before it stay deleted and the rest remain.
	 */
	public void removerInstrucao(){
		ArrayList removes = tableInstrucoes.getSelectedItens();
		if(removes.size()>0){
			if(!MessagesDialog.confirmMessageSimNao(this,"Remover", "Deseja remover as instruções selecionadas?"))
				return;
			try{
				ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
				for(Base base:(ArrayList<Base>)removes)
					om.delete(base,Session.getUsuario());
			} catch(RemoteException e){
				e.printStackTrace();
				MessagesDialog.showException(this,e);
			} catch(GenericException e){
				e.printStackTrace();
				MessagesDialog.showException(this,e);
			}
		}
		listaInstrucoes();
	}
	
	
	/**
	 * Copies the account and payment type from the gateway's ids, loading each by primary key into
	 * its lookup. It fills blank required fields with placeholders and then runs the inherited
	 * validation. Because validaCampos returns this result directly, the class-name and
	 * integration checks are skipped on this path. Any exception returns false and is only
	 * printed.
	 */
	protected boolean validaCamposGateway(){
		try{
			AgenciaConta ac = new AgenciaConta();
			ac.setIdAgenciaConta(boletoGateway.getObject().getIdAgenciaConta());
			ac = with().findByOnlyPrimaryKey(ac, Session.getUsuario());
			tfConta.setObject(ac);
			
			TipoRecebimento tr = new TipoRecebimento();
			tr.setIdTipoRecebimento(boletoGateway.getObject().getIdTipoRecebimento());
			tr = with().findByOnlyPrimaryKey(tr, Session.getUsuario());
			tfTipoRecebimento.setObject(tr);
			
			if(Validate.isNullOrEmpty(tfEnderecoCedente.getValue()))
				tfEnderecoCedente.setValue("GATEWAY_CONFIGURADO");
			if(Validate.isNullOrEmpty(tfufEnderecoCedente.getValue()))
				tfufEnderecoCedente.setValue("NA");
			if(Validate.isNullOrEmpty(tfCepEnderecoCedente.getValue()))
				tfCepEnderecoCedente.setValue("NA");
			if(Validate.isNullOrEmpty(tfNome.getValue()))
				tfNome.setValue(boletoGateway.getObject().descricao());
			if(Validate.isNullOrEmpty(tfCodigoCedente.getValue()))
				tfCodigoCedente.setValue("BOLETO_GATEWAY_CONF");
			if(Validate.isNullOrEmpty(tfCedente.getValue()))
				tfCedente.setValue("BOLETO_GATEWAY_CONF");
			
			if(Validate.isNullOrEmpty(tfSequencia1.getValue()))
				tfSequencia1.setValue("0");
			if(Validate.isNullOrEmpty(tfSequencia2.getValue()))
				tfSequencia2.setValue("0");
			if(Validate.isNullOrEmpty(tfSequencia3.getValue()))
				tfSequencia3.setValue("0");
			if(Validate.isNullOrEmpty(tfSequencia4.getValue()))
				tfSequencia4.setValue("0");
			if(Validate.isNullOrEmpty(tfSequencia5.getValue()))
				tfSequencia5.setValue("0");
			
			if(Validate.isNullOrEmpty(tfCarteira.getValue()))
				tfCarteira.setValue("0");
			
			if(Validate.isNullOrEmpty(tfClasseBanco.getValue()))
				tfClasseBanco.setValue("GATEWAY_CONFIGURADO");
			if(Validate.isNullOrEmpty(tfClasseNossoNumero.getValue()))
				tfClasseNossoNumero.setValue("GATEWAY_CONFIGURADO");
			if(Validate.isNullOrEmpty(tfClasseDigitoVerificador.getValue()))
				tfClasseDigitoVerificador.setValue("GATEWAY_CONFIGURADO");
			return super.validaCampos();
		} catch(Exception e){
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Checks run in this order: the envelope template, the gateway override, the four class names,
	 * the integration user, and finally the inherited validation. The first failure shows its
	 * message and returns false.
	 */
	@Override
	protected boolean validaCampos() {
		if("M05_ENVELOPE".equals(tfTemplate.getValue()) && Validate.isNullOrEmpty(tfjasperBoleto.getValue())){
			MessagesDialog.informMessage(this, "Para o template de Boleto com Envelope você precisa informar qual é o jasper do Boleto.");
			return false;
		}
		
		// A gateway whose utilizarConfigMetodoRecebimento is anything other than 1 takes over the
		// configuration. A value of 1 falls through to the manual checks below.
		if(boletoGateway.getObject() != null
		&& boletoGateway.getObject().getIdBoletoGateway() != null
		&& !Validate.eq(boletoGateway.getObject().getUtilizarConfigMetodoRecebimento(), 1)){
			return validaCamposGateway();				
		}
		// Blank class names are allowed. Only a non-blank name that Validate.classExists rejects
		// stops the save. For example, a mistyped package name is refused, while an empty field
		// passes.
		if(!Validate.isNullOrEmpty(tfClasseDigitoVerificador.getValue()) 
			&& !Validate.classExists(tfClasseDigitoVerificador.getValue())){
				MessagesDialog.informMessage(this, "A classe do Dígito Verificador informada não existe.");
				return false;
		}
		if(!Validate.isNullOrEmpty(tfClasseNossoNumero.getValue()) 
			&& !Validate.classExists(tfClasseNossoNumero.getValue())){
				MessagesDialog.informMessage(this, "A classe do Nosso Número informada não existe.");
				return false;
		}
		if(!Validate.isNullOrEmpty(tfClasseRemessa.getValue()) 
			&& !Validate.classExists(tfClasseRemessa.getValue())){
				MessagesDialog.informMessage(this, "A classe da Remessa informada não existe.");
				return false;
		}
		if(!Validate.isNullOrEmpty(tfClasseBanco.getValue()) 
			&& !Validate.classExists(tfClasseBanco.getValue())){
				MessagesDialog.informMessage(this, "A classe do Banco informada não existe.");
				return false;
		}
		// When the integration is enabled, a processing user with an id is required. The lookup
		// may be empty or hold a user without an id, and both are refused.
		if(tfIntegradoNexxera.isSelected()
		&& (tfnexxeraIdUsuarioProcessamento.getObject() == null
			|| tfnexxeraIdUsuarioProcessamento.getObject().getIdUsuario() == null)){
			MessagesDialog.informMessage(this, "Informe o usuário de processamento para as rotinas do Nexxera");
			return false;
		}
		return super.validaCampos();
	}
}

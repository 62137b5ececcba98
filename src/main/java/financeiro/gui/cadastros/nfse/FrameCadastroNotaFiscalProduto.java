/*
 * Edits one product record for fiscal notes: descriptive codes, ICMS/PIS/COFINS tax codes and
 * rates, and the issuing company. A second tab links the product to account plans. A record enters
 * through setObjeto or the constructor's afterInit, and refreshCampos then reloads both the fields
 * and the plan table. Saving runs validaCampos, copies the fields into produto with populaObjeto
 * and persists it through the TelaController manager. Adding or removing a plan link writes
 * NotaFiscalProdutoPlanoConta rows straight away and then calls listarPcs, and it needs produto to
 * already have an id.
 */
package financeiro.gui.cadastros.nfse;

import base.gui.Botao;
import base.gui.annotation.Permissao;
import base.gui.cadastros.AbstractFrameCadastro;
import base.gui.security.GuiSecurity;
import base.manager.local.FacadeFactoryLocal;
import base.security.Session;

import financeiro.gui.consultas.FrameConsultaPlanoConta;
import financeiro.gui.consultas.nfse.FrameConsultaNotaFiscalProduto;
import financeiro.gui.lov.NotaFiscalEmpresaLov;
import financeiro.persistencia.tables.PlanoConta;
import financeiro.persistencia.tables.nsfe.NotaFiscalProduto;
import financeiro.persistencia.tables.nsfe.NotaFiscalProdutoPlanoConta;

import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;

import jdaap.annotations.Component;
import jdaap.gui.components.combo.Combo;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.scroll.Scroll;
import jdaap.gui.components.tabbed.Tabbed;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.components.table.TableModelBase;
import jdaap.gui.components.text.DoubleTextField;
import jdaap.gui.components.text.IntTextField;
import jdaap.gui.components.text.TextField;
import jdaap.gui.constructor.TelaController;
import jdaap.gui.consulta.IResultConsulta;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;

@Permissao(value = "modulo.nfe.produto.cadastro", type = "FORM")
public class FrameCadastroNotaFiscalProduto extends AbstractFrameCadastro implements IResultConsulta{

	/**
	 * Record being edited, shared by saving, listing and the plan link actions; listarPcs and
	 * adicionarPc key off its idNotaFiscalProduto.
	 */
	private NotaFiscalProduto produto;
	private Integer idEmpresa;
	
	/**
	 * alwaysDisable keeps the id out of user editing.
	 */
	@Component(value = "idNotaFiscalProduto", alwaysDisable = true)
	protected IntTextField tfIdNotaFiscalProduto;
	
	@Component(value="descricao", messageValidate = "Informe a Descrição")
	protected TextField tfDescricao;
	
	@Component(value="codigoProduto")
	protected TextField tfCodigoProduto;
	
	@Component(value="origemMercadoria")
	protected Combo cbOrigemMercadoria;
	
	@Component(value="codigoProdutoGTIN")
	protected TextField tfCodigoProdutoGTIN;
	
	@Component(value="codigoNCM")
	protected TextField tfCodigoNCM;
	
	@Component(value="codigoCEST")
	protected TextField tfCodigoCEST;
	
	@Component(value="unidadeTributavelGTIN")
	protected TextField tfUnidadeTributavelGTIN;
	
	@Component(value="tributacaoICMS")
	protected TextField tfTributacaoICMS;
	
	@Component(value="modalidadeBaseCalculoICMS")
	protected Combo cbModalidadeBaseCalculoICMS;
	
	@Component(value = "idNotaFiscalEmpresa")
	protected NotaFiscalEmpresaLov tfNotaFiscalEmpresa;
	
	@Component(value = "codigoCFOP")
	private TextField tfCodigoCFOP;
	
	@Component(value = "aliquotaICMS")
	private DoubleTextField tfAliquotaICMS;
	
	@Component(value = "codigoSituacaoPIS")
	private TextField tfCodigoSituacaoPIS;

	@Component(value = "aliquotaPIS")
	private DoubleTextField tfAliquotaPIS;
	
	@Component(value = "codigoSituacaoCOFINS")
	private TextField tfCodigoSituacaoCOFINS;

	@Component(value = "aliquotaCOFINS")
	private DoubleTextField tfAliquotaCOFINS;
	
	@Component(value = "codigoEnquadramentoIPI")
	private TextField tfCodigoEnquadramentoIPI;

	@Component(value = "aliquotaIPI")
	private DoubleTextField tfAliquotaIPI;
	
	@Component(value = "naturezaOperacao")
	private TextField tfNaturezaOperacao;
	
	@Component(value = "indicadorEscalaRelevante")
	protected Combo cbIndicadorEscalaRelevante;
	
	protected Tabbed tabs;
	private TableBase tablePcs;
	private Botao btAdicionarPc;
	private Botao btRemoverPc;

	public FrameCadastroNotaFiscalProduto(Window window, boolean modal) {
		super(window, modal);
	}
	
	/**
	 * Opens an existing record: afterInit disposes the window at once if prod is null or has no
	 * id, so this constructor is for editing and never for inserting.
	 */
	public FrameCadastroNotaFiscalProduto(Window window, NotaFiscalProduto prod,
			boolean modal) {
		super(window, modal);
		this.produto	= prod;
		afterInit();
	}

	/** Cria um novo objeto NotaFiscalProduto - sem instanciar nenhum valor */
	@Override
	public Object newInstanceObject() {
		return new NotaFiscalProduto();
	}

	/** Obtem o Objeto NotaFiscalProduto com todos os valores populados */
	@Override
	public Object getObjeto() {
		return produto;
	}

	/** Seta o Objeto NotaFiscalProduto populando seus campos */
	public void setObjeto(Object objeto) {
		// The cast fails with ClassCastException for anything other than a NotaFiscalProduto;
		// refreshCampos reloads the plan table as well as the fields.
		produto = (NotaFiscalProduto)objeto;
		refreshCampos();
	}

	/** Foco padrão do modo de inserção */
	public java.awt.Component getComponentFocusInsertState() {
		return tfDescricao;
	}

	/** Foco padrão do modo normal */
	public java.awt.Component getComponentFocusNormalState() {
		return tfDescricao;
	}

	/** Tratamento padrão para salvar o produto */
	@Override
	public boolean actionSalvar(ActionEvent ae) {
		// Validation runs first, so nothing is copied into produto or sent to the manager while a
		// required field is blank or invalid.
		if( !validaCampos() ){
			return false;
		}
		
		try {			
			// The form values are copied into the current instance, and produto is then replaced
			// by what insertOrUpdate returns; later listarPcs and adicionarPc calls use that
			// returned object's id.
			produto = (NotaFiscalProduto)populaObjeto(produto);
			produto = TelaController.getInstance().getManager().insertOrUpdate(produto);
		} catch (Exception e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
			return (false);
		}
		return true;
	}

	public void initComponents(){
		initTelaInfo("Cadastro de Produtos para Nota Fiscal","Preencha os campos para cadastrar...", "nfse_40.png");
		
		tfIdNotaFiscalProduto.setPreferredSize(120);
		tfDescricao.setPreferredSize(400);
		
		// Each ';'-separated entry has the form 'value,label'; the first entry has an empty value,
		// which is what the emptiness check on this combo in validaCampos reports as missing.
		cbOrigemMercadoria
				.setItens(
						",--Selecione uma Opção-"
						+ ";0,0 - Nacional exceto as indicadas nos códigos 3 4 5 e 8"
						+ ";1,1 - Estrangeira - Importação direta exceto a indicada no código 6"
						+ ";2,2 - Estrangeira - Adquirida no mercado interno exceto a indicada no código 7"
						+ ";3,3 - Nacional - Mercadoria ou bem com Conteúdo de Importação superior a 40% e inferior ou igual a 70%"
						+ ";4,4 - Nacional - Cuja produção tenha sido feita em conformidade com  Decreto-Lei nº 288/1967"
						+ ";5,5 - Nacional - Mercadoria ou bem com Conteúdo de Importação inferior ou igual a 40%"
						+ ";6,6 - Estrangeira - Importação direta sem similar nacional constante em lista da CAMEX e gás natural"
						+ ";7,7 - Estrangeira - Adquirida no mercado interno sem similar nacional constante lista CAMEX e gás natural"
						+ ";8,8 - Nacional - Mercadoria ou bem com Conteúdo de Importação superior a 70%"
				);
		
		cbModalidadeBaseCalculoICMS
				.setItens(
						",--Selecione uma Opção-" +
						";0,0 - Margem Valor Agregado (%)" +
						";1,1 - Pauta (Valor)" +
						";2,2 - Preço Tabelado Máx. (valor)" +
						";3,3 - Valor da operação"
				);
		
		// Unlike the two combos above, this one has no empty entry, and validaCampos does not
		// check it.
		cbIndicadorEscalaRelevante
				.setItens(
						"S,Sim" +
						";N,Não"
				);
		
		Panel panel3 = new Panel();
		// Headers and property names are matched by position, and the widths 10, 400 and 10 follow
		// the same order; the last argument is true.
		tablePcs = new TableBase(new TableModelBase( 
				new String[]{  "Nr", "Plano de Conta", "Id" },
				new String[]{  "$nr","_planoConta", "idPlanoConta" } )
			,new Integer[] { 10, 400, 10 }
			,new Integer[]{}
			,true);
		btAdicionarPc = new Botao(this, "Adicionar");
		btRemoverPc = new Botao(this, "Remover");
		
		Scroll scroll2 = new Scroll(tablePcs);
		scroll2.setPreferredSize(new Dimension(350, 200));
		// The scroll spans four grid columns, so the Adicionar button at column 0 and the Remover
		// button at column 2 sit below it with a gap between them.
		panel3.add(scroll2, grid().line(0).col(0).both().expand().width(4));
		panel3.add(btAdicionarPc, grid().line(1).col(0));
		panel3.add(btRemoverPc, grid().line(1).col(2));
		btAdicionarPc.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				adicionarPc();
			}
		});
		btRemoverPc.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				removerPc();
			}
		});
		
		
		Panel geral = new Panel();
		// Row counter for the general tab: each pair takes one row, with the label in column 0,
		// the field from column 1 and a greyed hint in column 3.
		int linha = 0;
		
		geral.add(Label.with("Código:"), label().line(linha).col(0));
		geral.add(tfIdNotaFiscalProduto, grid().line(linha).col(1).west().fill());
		geral.add(btConsultar, grid().line(linha).col(2).west().width(2));
		linha++;
		
		
		geral.add(Label.with("Descrição:*"), label().line(linha).col(0));
		geral.add(tfDescricao, grid().line(linha).col(1).west().fill().width(4));
		linha++;
		
		geral.add(Label.with("Cód. Produto:*"), label().line(linha).col(0));
		geral.add(tfCodigoProduto, grid().line(linha).col(1).west().fill().width(2));
		linha++;
		
		geral.add(Label.with("Empresa do Produto:*"), label().line(linha).col(0));
 		geral.add(tfNotaFiscalEmpresa, grid().line(linha).col(1).west().fill().width(4));
 		linha++;

		geral.add(Label.with("Origem mercadoria:"), label().line(linha).col(0));
		geral.add(cbOrigemMercadoria, grid().line(linha).col(1).west().fill().width(4));
		linha++;

		geral.add(Label.with("Cód. GTIN:*"), label().line(linha).col(0));
		geral.add(tfCodigoProdutoGTIN, grid().line(linha).col(1).west().fill().width(2));
		// Disabled labels act as greyed hints for the expected format and do not hold values.
		Label lb = new Label("'SEM GTIN' quando não houver");
		lb.setEnabled(false);
		geral.add(lb, label().line(linha).col(3));
		linha++;
		
		geral.add(Label.with("Cód. NCM:*"), label().line(linha).col(0));
		geral.add(tfCodigoNCM, grid().line(linha).col(1).west().fill().width(2));
		Label lb11 = new Label("Ex: 49011000");  
		lb11.setEnabled(false);
		lb.setEnabled(false);
		geral.add(lb11, label().line(linha).col(3).west());
		linha++;
		
		geral.add(Label.with("Cód. CEST:*"), label().line(linha).col(0));
		geral.add(tfCodigoCEST, grid().line(linha).col(1).west().fill().width(2));
		Label lb2 = new Label("Ex: 0123456");
		lb2.setEnabled(false);
		geral.add(lb2, label().line(linha).col(3).west());
		linha++;

		geral.add(Label.with("Cód. Tributação ICMS/CSOSN:*"), label().line(linha).col(0));
		geral.add(tfTributacaoICMS, grid().line(linha).col(1).west().fill().width(2));
		Label lb3 = new Label("Ex: 00");
		lb3.setEnabled(false);
		geral.add(lb3, label().line(linha).col(3).west());
		linha++;

		geral.add(Label.with("Modalidade BC ICMS:*"), label().line(linha).col(0));
		geral.add(cbModalidadeBaseCalculoICMS, grid().line(linha).col(1).west().fill().width(4));
		linha++;

		geral.add(Label.with("Cód. CFOP:*"), label().line(linha).col(0));
		geral.add(tfCodigoCFOP, grid().line(linha).col(1).fill().west().width(2));
		Label lb4 = new Label("Ex: 5102");
		lb4.setEnabled(false);
		geral.add(lb4, label().line(linha).col(3).west());
		linha++;

		geral.add(Label.with("Natureza Operação:*"), label().line(linha).col(0));
		geral.add(tfNaturezaOperacao, grid().line(linha).col(1).fill().west().width(4));
		linha++;

		geral.add(Label.with("Alíquota ICMS:*"), label().line(linha).col(0));
		geral.add(tfAliquotaICMS, grid().line(linha).col(1).fill().west().width(2));
		Label lb5 = new Label("Ex: 12,00");
		lb5.setEnabled(false);
		geral.add(lb5, label().line(linha).col(3).west());
		linha++;

		geral.add(Label.with("Cód. Situação PIS:*"), label().line(linha).col(0));
		geral.add(tfCodigoSituacaoPIS, grid().line(linha).col(1).fill().west().width(2));
		Label lb6 = new Label("Ex: 01");
		lb6.setEnabled(false);
		geral.add(lb6, label().line(linha).col(3).west());
		linha++;

		geral.add(Label.with("Alíquota PIS:*"), label().line(linha).col(0));
		geral.add(tfAliquotaPIS, grid().line(linha).col(1).fill().west().width(2));
		Label lb7 = new Label("Ex: 1,65");
		lb7.setEnabled(false);
		geral.add(lb7, label().line(linha).col(3).west());
		linha++;

		geral.add(Label.with("Cód. Situação COFINS:*"), label().line(linha).col(0));
		geral.add(tfCodigoSituacaoCOFINS, grid().line(linha).col(1).fill().west().width(2));
		Label lb8 = new Label("Ex: 01");
		lb8.setEnabled(false);
		geral.add(lb8, label().line(linha).col(3).west());
		linha++;

		geral.add(Label.with("Alíquota COFINS:*"), label().line(linha).col(0));
		geral.add(tfAliquotaCOFINS, grid().line(linha).col(1).fill().west().width(2));
		Label lb9 = new Label("Ex: 7,60");
		lb9.setEnabled(false);
		geral.add(lb9, label().line(linha).col(3).west());
		linha++;
		
		// The general data goes on the first tab and the plan link table on the second; the window
		// is then fixed in size.
		tabs = new Tabbed();
		tabs.addTab("Dados do produto", geral);
		tabs.addTab("Planos de Conta", panel3);
		panelCenter.add(tabs);		
		setResizable(false);
	}
	
	public void setIdEmpresa(Integer idEmpresa){
		// The company picker gets the given id and is then given setState(false).
		tfNotaFiscalEmpresa.setObject(idEmpresa);
		tfNotaFiscalEmpresa.setState(false);
	}
	
	/**
	 * Abre a consulta de produtos e atualiza a lista de planos de conta
	 */
	public void consultar() {
		// The query dialog is modal and its search runs before it is shown, so it opens with
		// results already listed.
		FrameConsultaNotaFiscalProduto frame	= new FrameConsultaNotaFiscalProduto(this, true);
		frame.getFramePesquisa().pesquisar();
		GuiSecurity.show(this, frame);
		// Runs only after the modal dialog closes, reloading the plan table for whatever produto
		// is current at that point.
		listarPcs();
	}

	@Override
	public Object populaObjeto(Object obj) {
		return super.populaObjeto(obj);
	}
	
	private void afterInit(){
		// An id is required as well as a non-null object, because the plan links and the later
		// save both depend on an existing record.
		if( produto == null || produto.getIdNotaFiscalProduto() == null ){
			MessagesDialog.errorMessage(this, "O Produto informado está nulo!");
			dispose();
		}else{
			setObjeto(produto);
		}
	}
	
	@Override
	public void refreshCampos() {
		// The plan table is cleared and reloaded before the base class refreshes the bound fields.
		listarPcs();
		super.refreshCampos();
	}
	
	@Override
	protected boolean validaCampos() {
		// Checks run in a fixed order; the first failure shows its own message and returns false,
		// so only one problem is reported per save attempt.
		if( "".equals(tfDescricao.getValue()) ){
			MessagesDialog.informMessage(this, "Informe a descrição");
			return (false);
		}
		
		if( "".equals(tfCodigoProduto.getValue()) ){
			MessagesDialog.informMessage(this, "Informe o Cód. Produto");
			return (false);
		}
		
		if( tfNotaFiscalEmpresa.getObject() == null || tfNotaFiscalEmpresa.getObject().getIdNotaFiscalEmpresa() == null ){
			MessagesDialog.informMessage(this, "Informe a Empresa do Produto");
			return (false);
		}else{
			// Regime codes "1" and "2" are handled as Simples Nacional, as the message below
			// states; every other code takes the Regime Normal branch.
			if( tfNotaFiscalEmpresa.getObject().getCodigoRegimeTributario().equals("1")
					|| tfNotaFiscalEmpresa.getObject().getCodigoRegimeTributario().equals("2") ) {
				// Under Simples Nacional a rate must be empty or exactly 0: 12.0 is rejected here,
				// while 0.0 passes on to the tax code check.
				if( tfAliquotaICMS.getValue() != null && !tfAliquotaICMS.getValue().equals(0.) ) {
					MessagesDialog.informMessage(
							this,
							"Se a Empresa emitente for Simples Nacional, o campo Alíquota ICMS deve ser 0 ");
					return (false);
				}
				else if( !tfTributacaoICMS.getValue().matches("(101|102|103|300|400|201|202|203|500|900)") ) {
					MessagesDialog
							.informMessage(
									this,
									"Valor inválido para Tributação do ICMS (Simples nacional). "
									+ "\nCampo deve ser: 101, 102, 103, 201, 202, 203, 300, 500 ou 900");
					return (false);
				}
			} else {
				// Regime Normal accepts only two-digit codes from this list; for example "00"
				// passes, while "101", a Simples Nacional code, fails.
				if( !tfTributacaoICMS.getValue().matches("(00|10|20|30|40|41|50|51|60|70|90)") ) {
					MessagesDialog.informMessage(this,
							"Valor inválido para Tributação do ICMS (Regime Normal). "
							+ "\nCampo deve ser: 00, 10, 20, 30, 40, 41, 50, 51, 60, 70 ou 90 ");
					return (false);
				}
			}
		}
		
		if( "".equals(cbOrigemMercadoria.getValue()) ){
			MessagesDialog.informMessage(this, "Informe a Origem da mercadoria");
			return (false);
		}
		
		if( "".equals(tfCodigoNCM.getValue()) ){
			MessagesDialog.informMessage(this, "Informe o Cód. NCM");
			return (false);
		}
		
		if( "".equals(tfCodigoCEST.getValue()) ){
			MessagesDialog.informMessage(this, "Informe o Cód. CEST");
			return (false);
		}
		
		if( "".equals(tfTributacaoICMS.getValue()) ){
			MessagesDialog.informMessage(this, "Informe a Tributação do ICMS");
			return (false);
		}
		
		if( "".equals(cbModalidadeBaseCalculoICMS.getValue()) ){
			MessagesDialog.informMessage(this, "Informe a Modalidade Base de Calculo do ICMS");
			return (false);
		}
		
		if( "".equals(tfCodigoCFOP.getValue()) ){
			MessagesDialog.informMessage(this, "Informe o Cód. CFOP");
			return (false);
		}
		
		if( "".equals(tfNaturezaOperacao.getValue()) ){
			MessagesDialog.informMessage(this, "Informe a Natureza da Operação");
			return (false);
		}
		
		// The rate fields are checked for null and not for emptiness, because DoubleTextField
		// yields a Double value.
		if( tfAliquotaICMS.getValue() == null ){
			MessagesDialog.informMessage(this, "Informe a alíquota do ICMS");
			return (false);
		}
		
		if( "".equals(tfCodigoSituacaoPIS.getValue()) ){
			MessagesDialog.informMessage(this, "Informe o código da situação PIS");
			return (false);
		}
		
		if( tfAliquotaPIS.getValue() == null ){
			MessagesDialog.informMessage(this, "Informe a alíquota do PIS");
			return (false);
		}
		
		if( "".equals(tfCodigoSituacaoCOFINS.getValue()) ){
			MessagesDialog.informMessage(this, "Informe o código da situação COFINS");
			return (false);
		}
		
		if( tfAliquotaCOFINS.getValue() == null ){
			MessagesDialog.informMessage(this, "Informe a alíquota do COFINS");
			return (false);
		}
		
		// Exactly seven digits are required: "0123456" passes, while "123456" or "01234567" fail,
		// as do letters or separators.
		if( !tfCodigoCEST.getValue().matches("[0-9]{7}") ){
			MessagesDialog.informMessage(this, "O código CEST deve conter apenas valores numéricos com 7 dígitos");
			return (false);
		}
		
		// validaGtin may rewrite the GTIN field as a side effect, so this check sits last, after
		// every other field has passed.
		if( !validaGtin(tfCodigoProdutoGTIN.getValue()) ){
			MessagesDialog.informMessage(this, "Valor inválido para código GTIN. "
							+ "\nCampo deve estar de acordo com a regra: SEM GTIN|[0-9]{0}|[0-9]{8}|[0-9]{12,14}");
			return (false);
		}
		
		
		return (true);
	}
	
	// Validação para o atributo gtin, que deve conter as palavras "SEM GTIN",
	// ou exatamente 8 ou de 12 a 14 dígitos numéricos; vazio vira "SEM GTIN"
	private boolean validaGtin(String gtin) {
		// The literal must match exactly, including case and the single space.
		if( gtin.equals("SEM GTIN") ){
			return (true);
		}else if( gtin.matches("[0-9]{8}") ){
			return (true);
		}else if( gtin.matches("[0-9]{12,14}") ){
			return (true);
		}else if( gtin.isEmpty() ){
			tfCodigoProdutoGTIN.setValue("SEM GTIN");
			return (true);
		}
		
		return (false);
	}

	/**
	 * Lista todos os planos de conta deste produto
	 */
	public void listarPcs() {
		// The table is emptied first, so rows from a previously shown product do not stay visible
		// when the current one has no id or the query fails.
		tablePcs.setDados(new ArrayList<>(0));
		if( produto == null || produto.getIdNotaFiscalProduto() == null ){
			return;
		}
		
		if( tablePcs == null ) return;
		
		try {
			ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
			// Query by example: only idNotaFiscalProduto is set, so findByOthersFields returns
			// every plan link of this product for the session user.
			NotaFiscalProdutoPlanoConta npc = new NotaFiscalProdutoPlanoConta();
			npc.setIdNotaFiscalProduto(produto.getIdNotaFiscalProduto());
			ArrayList<NotaFiscalProdutoPlanoConta> array = om.findByOthersFields(npc, Session.getUsuario());
			tablePcs.setDados(array);
		} catch (RemoteException e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		} catch (GenericException e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		}
	}

	public void adicionarPc(){
		// Links can only be attached to a saved product, because each link row stores the product
		// id.
		if( produto == null || produto.getIdNotaFiscalProduto() == null ){
			MessagesDialog.informMessage(this, "Produto não está selecionado.");
			return;
		}
		
		if( tablePcs == null ) return;
		
		NotaFiscalProdutoPlanoConta npc = new NotaFiscalProdutoPlanoConta();
		npc.setIdNotaFiscalProduto(produto.getIdNotaFiscalProduto());
		// The plan query dialog is modal, so getSelectedObject is read only after the user closes
		// it; a null or id-less selection ends the method without refreshing the table.
		FrameConsultaPlanoConta frame = new FrameConsultaPlanoConta(null, true);
		GuiSecurity.show(this, frame);
		PlanoConta pc = (PlanoConta) frame.getSelectedObject();

		if( pc == null || pc.getIdPlanoConta() == null ){
			return;
		}
		
		npc.setIdPlanoConta(pc.getIdPlanoConta());
		try {
			// Looks up an existing link for this product and plan pair, so choosing a plan that is
			// already linked inserts nothing.
			npc = with().findByPrimaryKey(npc, Session.getUsuario());
			
			// When the lookup finds nothing, a fresh object is built rather than reusing npc,
			// which may be null here.
			if( npc == null || npc.getIdNotaFiscalProdutoPlanoConta() == null ){
				npc = new NotaFiscalProdutoPlanoConta();
				npc.setIdPlanoConta(pc.getIdPlanoConta());
				npc.setIdNotaFiscalProduto(produto.getIdNotaFiscalProduto());
				npc.setDadosBasicos(Session.getUsuario(), true);
				with().insert(npc, Session.getUsuario());
			}
		} catch (Exception e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		}
		
		// Reached after a successful insert, an existing link or a shown exception, so the table
		// always shows what is stored at that point.
		listarPcs();
	}

	public void removerPc(){
		if( tablePcs == null ) return;
		
		// Each selected row is a NotaFiscalProdutoPlanoConta, so it can be passed straight to
		// delete.
		ArrayList<NotaFiscalProdutoPlanoConta> removes = tablePcs.getSelectedItens();
		
		if( !removes.isEmpty() ){
			// Answering no leaves the table as it is and skips the refresh at the end.
			if( !MessagesDialog.confirmMessageSimNao(this, "Remover", "Deseja remover os planos de conta selecionadas?") ){
				return;
			}
			
			try {
				ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
				Iterator<NotaFiscalProdutoPlanoConta> it = removes.iterator();
				// Rows are deleted one at a time; if one delete throws, the loop stops, the rows
				// deleted before it stay deleted and the rest remain.
				while (it.hasNext()) {
					NotaFiscalProdutoPlanoConta item = it.next();
					om.delete(item, Session.getUsuario());
				}
			} catch (RemoteException e) {
				e.printStackTrace();
				MessagesDialog.showException(this, e);
			} catch (GenericException e) {
				e.printStackTrace();
				MessagesDialog.showException(this, e);
			}
		}
		// Also runs when nothing was selected or a delete failed, reloading the table from the
		// stored links.
		listarPcs();
	}
	
}

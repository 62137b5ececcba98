/*
 * Collects one invoice line item (identification, price, quantity and ICMS/PIS/COFINS/IPI fields),
 * recomputes the total and tax amounts whenever a price, quantity, base or rate field loses focus,
 * and on save builds a new NotaFiscalProdutoAvulsa and hands it to the owning consumer-invoice
 * window through addProduto before closing. Every constructor casts the owner Window to
 * FrameCadastroNotaFiscalConsumidorAvulsa. The five-argument constructor shows an existing product
 * through setObjeto, which also locks or unlocks the fields from the editable flag. The product
 * search fills identification fields from a NotaFiscalProdutoSimplificado, and validaCampos
 * applies ICMS code rules chosen by the regime code of empresa.
 */
package financeiro.gui.cadastros.nfse;

import base.beansutils.FinanceiroUtil;
import base.beansutils.ValidarCNPJ;
import base.gui.annotation.Permissao;
import base.gui.cadastros.AbstractFrameCadastro;
import base.util.validate.Validate;

import financeiro.gui.consultas.nfse.FrameConsultaNotaFiscalProdutoSimplificado;
import financeiro.persistencia.tables.nsfe.NotaFiscalEmpresa;
import financeiro.persistencia.tables.nsfe.NotaFiscalProdutoAvulsa;
import financeiro.persistencia.tables.nsfe.NotaFiscalProdutoSimplificado;

import java.awt.Component;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import jdaap.gui.FrameConfig;
import jdaap.gui.components.combo.Combo;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.tabbed.Tabbed;
import jdaap.gui.components.text.DoubleTextField;
import jdaap.gui.components.text.FormattedField;
import jdaap.gui.components.text.TextField;
import jdaap.gui.consulta.IResultConsulta;
import jdaap.gui.messages.MessagesDialog;

/**
 * Tela de cadastro de produtos de nota fiscal
 * 
 */
@SuppressWarnings("serial") @Permissao(type = "FORM", value = "modulo.nfe.produto.cadastro")
public class FrameCadastroNotaFiscalProdutoAvulsa extends AbstractFrameCadastro implements IResultConsulta
{
	/**
	 * Set by the five-argument constructor and by setObjeto, but actionSalvar never reads it:
	 * saving always builds a fresh product from the field contents.
	 */
	private NotaFiscalProdutoAvulsa produto;
	/**
	 * Supplies the regime code that decides which ICMS codes validaCampos accepts. The
	 * two-argument constructor leaves it null, and a null company makes validaCampos fail with
	 * "Empresa não encontrada".
	 */
	private NotaFiscalEmpresa empresa;
	/**
	 * Receives each saved product through addProduto. It is obtained by casting the owner window,
	 * so an owner of any other type throws ClassCastException during construction.
	 */
	private FrameCadastroNotaFiscalConsumidorAvulsa frame;
	/**
	 * Starts true and only the five-argument constructor changes it; setObjeto applies it to every
	 * field and to the search and save buttons.
	 */
	private boolean editable = true;
	
	protected TextField tfDescricao;
	protected TextField tfCodigoProduto;
	protected Combo cbOrigemMercadoria;
	protected TextField tfCodigoNCM;
	protected TextField tfCodigoCEST;
	protected TextField tfUnidadeTributavelGTIN;
	protected TextField tfTributacaoICMS;
	protected Combo cbModalidadeBaseCalculoICMS;
	protected Combo cbIndicadorEscalaRelevante;
	protected FormattedField tfCnpjFabricante;
	private TextField tfCodigoCFOP;
	private TextField tfUnidadeComercial;
	private TextField tfCodigoSituacaoPIS;
	private TextField tfCodigoGTIN;
	private TextField tfCodigoSituacaoCOFINS;
	private TextField tfCodigoEnquadramentoIPI;
	private DoubleTextField tfValorUnitario;
	private DoubleTextField tfQuantidade;
	/**
	 * Disabled in initComponents and written only by atualizaValores as quantity times unit price.
	 */
	private DoubleTextField tfValorTotal;
	private DoubleTextField tfBcICMS;
	private DoubleTextField tfBcPIS;
	private DoubleTextField tfBcCOFINS;
	private DoubleTextField tfBcIPI;
	private DoubleTextField tfAliquotaPIS;
	private DoubleTextField tfAliquotaICMS;
	private DoubleTextField tfAliquotaCOFINS;
	private DoubleTextField tfAliquotaIPI;
	/**
	 * The four tax value fields are disabled and recomputed by atualizaValores as base times rate
	 * divided by 100.
	 */
	private DoubleTextField tfValorPIS;
	private DoubleTextField tfValorICMS;
	private DoubleTextField tfValorCOFINS;
	private DoubleTextField tfValorIPI;
	protected Tabbed tabs;
	
	public FrameCadastroNotaFiscalProdutoAvulsa(Window window, boolean modal)
	{
		// No company is set here, so any save attempted through an instance built this way is
		// rejected by validaCampos.
		super(window, modal);
		frame = (FrameCadastroNotaFiscalConsumidorAvulsa) window;
	}
	
	public FrameCadastroNotaFiscalProdutoAvulsa(Window window, boolean modal, NotaFiscalEmpresa emp)
	{
		super(window, modal);
		this.empresa = emp;
		frame = (FrameCadastroNotaFiscalConsumidorAvulsa) window;
	}
	
	/**
	 * Opens an existing product for display or editing. setObjeto writes into the field
	 * components, so they must already exist when afterInit runs at the end of this constructor.
	 */
	public FrameCadastroNotaFiscalProdutoAvulsa(Window window, NotaFiscalProdutoAvulsa prod, boolean modal, boolean editable, NotaFiscalEmpresa emp)
	{
		super(window, modal);
		this.frame = (FrameCadastroNotaFiscalConsumidorAvulsa) window;
		this.produto = prod;
		this.editable = editable;
		this.empresa = emp;
		afterInit();
	}
	
	public Object newInstanceObject()
	{
		return new NotaFiscalProdutoAvulsa();
	}
	
	public Object getObjeto()
	{
		return produto;
	}
	
	public void setObjeto(Object objeto)
	{
		// The cast throws ClassCastException for any other type. All stored values are copied into
		// their fields as they are; atualizaValores is not called, so the shown tax amounts are
		// the stored ones, not recomputed.
		produto = (NotaFiscalProdutoAvulsa) objeto;
		refreshCampos();
		tfCodigoProduto.setText(produto.getCodigoProduto());
		tfDescricao.setText(produto.getDescricao());
		cbOrigemMercadoria.setValue(produto.getOrigemMercadoria());
		cbIndicadorEscalaRelevante.setValue(produto.getIndicadorEscalaRelevante());
		tfUnidadeComercial.setText(produto.getUnidadeComercial());
		tfCodigoCFOP.setText(produto.getCodigoCFOP());
		tfCodigoNCM.setText(produto.getCodigoNCM());
		tfCodigoCEST.setText(produto.getCodigoCEST());
		tfCodigoGTIN.setText(produto.getCodigoProdutoGTIN());
		tfCnpjFabricante.setText(produto.getCnpjFabricante());
		tfValorUnitario.setValue(produto.getValorUnitarioTributavel());
		tfQuantidade.setValue(produto.getQuantidadeComercial());
		tfValorTotal.setValue(produto.getValorTotal());
		cbModalidadeBaseCalculoICMS.setValue(produto.getModalidadeBaseCalculoICMS());
		tfTributacaoICMS.setText(produto.getTributacaoICMS());
		tfBcICMS.setValue(produto.getValorBaseCalculoICMS());
		tfAliquotaICMS.setValue(produto.getAliquotaICMS());
		tfValorICMS.setValue(produto.getValorICMS());
		tfCodigoSituacaoPIS.setText(produto.getCodigoSituacaoPIS());
		tfBcPIS.setValue(produto.getValorBaseCalculoPIS());
		tfAliquotaPIS.setValue(produto.getAliquotaPIS());
		tfValorPIS.setValue(produto.getValorPIS());
		tfCodigoSituacaoCOFINS.setText(produto.getCodigoSituacaoCOFINS());
		tfBcCOFINS.setValue(produto.getValorBaseCalculoCOFINS());
		tfAliquotaCOFINS.setValue(produto.getAliquotaCOFINS());
		tfValorCOFINS.setValue(produto.getValorCOFINS());
		tfCodigoEnquadramentoIPI.setText(produto.getCodigoEnquadramentoIPI());
		tfBcIPI.setValue(produto.getValorBaseCalculoIPI());
		tfAliquotaIPI.setValue(produto.getAliquotaIPI());
		tfValorIPI.setValue(produto.getValorIPI());
		tfUnidadeComercial.setText(produto.getUnidadeComercial());
		tfQuantidade.setValue(produto.getQuantidadeComercial());
		// From here the editable flag decides input state; with false the dialog becomes
		// view-only, and because btSalvar is disabled too the product cannot be added again from
		// this dialog.
		tfCodigoProduto.setEnabled(editable);
		tfDescricao.setEnabled(editable);
		cbOrigemMercadoria.setEnabled(editable);
		cbIndicadorEscalaRelevante.setEnabled(editable);
		tfUnidadeComercial.setEnabled(editable);
		tfCodigoCFOP.setEnabled(editable);
		tfCodigoNCM.setEnabled(editable);
		tfCodigoCEST.setEnabled(editable);
		tfCodigoGTIN.setEnabled(editable);
		tfCnpjFabricante.setEnabled(editable);
		tfValorUnitario.setEnabled(editable);
		tfQuantidade.setEnabled(editable);
		tfValorTotal.setEnabled(editable);
		cbModalidadeBaseCalculoICMS.setEnabled(editable);
		tfTributacaoICMS.setEnabled(editable);
		tfBcICMS.setEnabled(editable);
		tfAliquotaICMS.setEnabled(editable);
		tfValorICMS.setEnabled(editable);
		tfCodigoSituacaoPIS.setEnabled(editable);
		tfBcPIS.setEnabled(editable);
		tfAliquotaPIS.setEnabled(editable);
		tfValorPIS.setEnabled(editable);
		tfCodigoSituacaoCOFINS.setEnabled(editable);
		tfBcCOFINS.setEnabled(editable);
		tfAliquotaCOFINS.setEnabled(editable);
		tfValorCOFINS.setEnabled(editable);
		tfCodigoEnquadramentoIPI.setEnabled(editable);
		tfBcIPI.setEnabled(editable);
		tfAliquotaIPI.setEnabled(editable);
		tfValorIPI.setEnabled(editable);
		tfUnidadeComercial.setEnabled(editable);
		tfQuantidade.setEnabled(editable);
		btConsultar.setEnabled(editable);
		btSalvar.setEnabled(editable);
	}
	
	public Component getComponentFocusInsertState()
	{
		return tfDescricao;
	}
	
	public Component getComponentFocusNormalState()
	{
		return tfDescricao;
	}
	
	@Override
	public boolean actionSalvar(ActionEvent ae)
	{
		// A new object is filled instead of updating produto, so the parent's addProduto always
		// receives a separate instance built from what is on screen now.
		NotaFiscalProdutoAvulsa prod = new NotaFiscalProdutoAvulsa();
		prod.setCodigoProduto(tfCodigoProduto.getText());
		prod.setDescricao(tfDescricao.getText());
		prod.setOrigemMercadoria(cbOrigemMercadoria.getValue());
		prod.setIndicadorEscalaRelevante(cbIndicadorEscalaRelevante.getValue());
		prod.setUnidadeComercial(tfUnidadeComercial.getText());
		prod.setCodigoCFOP(tfCodigoCFOP.getText());
		prod.setCodigoNCM(tfCodigoNCM.getText());
		prod.setCodigoCEST(tfCodigoCEST.getText());
		prod.setCodigoProdutoGTIN(tfCodigoGTIN.getValue());
		try{
			// The unformatted CNPJ text is stored; if reading it throws, the product gets an empty
			// CNPJ instead of the save failing.
			prod.setCnpjFabricante(tfCnpjFabricante.getTextSemFormatacao());
		} catch (Exception e)
		{
			prod.setCnpjFabricante("");
		}
		prod.setValorUnitarioTributavel(tfValorUnitario.getValue());
		prod.setQuantidadeComercial(tfQuantidade.getValue());
		prod.setValorTotal(tfValorTotal.getValue());
		prod.setModalidadeBaseCalculoICMS(cbModalidadeBaseCalculoICMS.getValue());
		prod.setTributacaoICMS(tfTributacaoICMS.getValue());
		prod.setValorBaseCalculoICMS(tfBcICMS.getValue());
		prod.setAliquotaICMS(tfAliquotaICMS.getValue());
		prod.setValorICMS(tfValorICMS.getValue());
		prod.setCodigoSituacaoPIS(tfCodigoSituacaoPIS.getValue());
		prod.setValorBaseCalculoPIS(tfBcPIS.getValue());
		prod.setAliquotaPIS(tfAliquotaPIS.getValue());
		prod.setValorPIS(tfValorPIS.getValue());
		prod.setCodigoSituacaoCOFINS(tfCodigoSituacaoCOFINS.getValue());
		prod.setValorBaseCalculoCOFINS(tfBcCOFINS.getValue());
		prod.setAliquotaCOFINS(tfAliquotaCOFINS.getValue());
		prod.setValorCOFINS(tfValorCOFINS.getValue());
		prod.setCodigoEnquadramentoIPI(tfCodigoEnquadramentoIPI.getValue());
		prod.setValorBaseCalculoIPI(tfBcIPI.getValue());
		prod.setAliquotaIPI(tfAliquotaIPI.getValue());
		prod.setValorIPI(tfValorIPI.getValue());
		// The taxable unit and quantity are copied from the commercial unit and quantity, and the
		// taxable GTIN from the product GTIN, since this screen has no separate fields for them.
		prod.setUnidadeTributavelGTIN(tfCodigoGTIN.getValue());
		// There is no field for the relieved ICMS amount, so it is always saved as 0.0.
		prod.setValorICMSDesonerado(0.0);
		prod.setUnidadeTributavel(tfUnidadeComercial.getValue());
		prod.setQuantidadeTributavel(tfQuantidade.getValue());
		
		//jogar o produto numa lista da tela do Consumidor;
		frame.addProduto(prod);
		
		// The dialog closes right after the hand-off; returning true reports the save as done.
		dispose();
		return true;
	}
	
	public void initComponents()
	{
		// Builds two tabs, product data and taxes, each laid out on grid rows counted by linha,
		// which restarts at 0 for the tax panel.
		initTelaInfo("Cadastro de Produtos para Nota Fiscal", "Preencha os campos para cadastrar...", "nfse_40.png");
		tfDescricao = new TextField();
		tfDescricao.setPreferredSize(400);
		cbOrigemMercadoria = new Combo();
		// Items are "value,label" pairs separated by semicolons. The first entry has an empty
		// value, so leaving the placeholder selected makes validaCampos' "".equals check fail.
		cbOrigemMercadoria.setItens(",--Selecione uma Opção-;"
				+ "0,0 - Nacional exceto as indicadas nos códigos 3 4 5 e 8;"
				+ "1,1 - Estrangeira - Importação direta exceto a indicada no código 6;"
				+ "2,2 - Estrangeira - Adquirida no mercado interno exceto a indicada no código 7;"
				+ "3,3 - Nacional - Mercadoria ou bem com Conteúdo de Importação superior a 40% e inferior ou igual a 70%;"
				+ "4,4 - Nacional - Cuja produção tenha sido feita em conformidade com  Decreto-Lei nº 288/1967;"
				+ "5,5 - Nacional - Mercadoria ou bem com Conteúdo de Importação inferior ou igual a 40%;"
				+ "6,6 - Estrangeira - Importação direta sem similar nacional constante em lista da CAMEX e gás natural;"
				+ "7,7 - Estrangeira - Adquirida no mercado interno sem similar nacional constante lista CAMEX e gás natural;"
				+ "8,8 - Nacional - Mercadoria ou bem com Conteúdo de Importação superior a 70%");
		cbModalidadeBaseCalculoICMS = new Combo();
		cbModalidadeBaseCalculoICMS.setItens(",--Selecione uma Opção-;0,0 - Margem Valor Agregado (%);1,1 - Pauta (Valor);2,2 - Preço Tabelado Máx. (valor);3,3 - Valor da operação");
		cbIndicadorEscalaRelevante = new Combo();
		// Unlike the other combos this one has no placeholder, so a value is always selected; "N"
		// later makes the manufacturer CNPJ mandatory.
		cbIndicadorEscalaRelevante.setItens("S,Sim;N,Não");
		Panel geral = new Panel();
		int linha = 0;
		tfCodigoProduto = new TextField();
		tfCodigoProduto.setPreferredSize(150);
		geral.add(Label.with("Cód. Produto:*"), label().line(linha).col(0));
		geral.add(tfCodigoProduto, grid().line(linha).col(1).west().fill().width(2));
		geral.add(btConsultar, grid().line(linha).col(3).west().width(2));
		linha++;
		geral.add(Label.with("Descrição:*"), label().line(linha).col(0));
		geral.add(tfDescricao, grid().line(linha).col(1).west().fill().width(4));
		linha++;
		geral.add(Label.with("Origem mercadoria:*"), label().line(linha).col(0));
		geral.add(cbOrigemMercadoria, grid().line(linha).col(1).west().fill().width(4));
		linha++;
		geral.add(Label.with("Produz. escala relev.:"), label().line(linha).col(0));
		geral.add(cbIndicadorEscalaRelevante, grid().line(linha).col(1).west().fill().width(2));
		linha++;
		tfCnpjFabricante = new FormattedField();
		// The mask lays out the 14 CNPJ digits with punctuation; actionSalvar and validaCampos
		// both read the text without the mask characters.
		tfCnpjFabricante.setItens("##.###.###/####-##[s]");
		geral.add(Label.with("CNPJ Fabricante:"), label().line(linha).col(0));
		geral.add(tfCnpjFabricante, grid().line(linha).col(1).west().fill().width(2));
		linha++;
		tfUnidadeComercial = new TextField();
		geral.add(Label.with("Unidade Comercial:*"), label().line(linha).col(0));
		geral.add(tfUnidadeComercial, grid().line(linha).col(1).west().fill().width(2));
		Label lb45 = new Label("Ex: UN");
		lb45.setEnabled(false);
		geral.add(lb45, label().line(linha).col(3).west());
		linha++;
		tfCodigoNCM = new TextField();
		geral.add(Label.with("Cód. NCM:*"), label().line(linha).col(0));
		geral.add(tfCodigoNCM, grid().line(linha).col(1).west().fill().width(2));
		Label lb = new Label("Ex: 49011000");
		lb.setEnabled(false);
		geral.add(lb, label().line(linha).col(3).west());
		linha++;
		tfCodigoCEST = new TextField();
		geral.add(Label.with("Cód. CEST:*"), label().line(linha).col(0));
		geral.add(tfCodigoCEST, grid().line(linha).col(1).west().fill().width(2));
		Label lb2 = new Label("Ex: 0123456");
		lb2.setEnabled(false);
		geral.add(lb2, label().line(linha).col(3).west());
		linha++;
		tfCodigoGTIN = new TextField();
		geral.add(Label.with("Cód. GTIN:*"), label().line(linha).col(0));
		geral.add(tfCodigoGTIN, grid().line(linha).col(1).west().fill().width(2));
		Label lb12 = new Label("'SEM GTIN' quando não houver");
		lb12.setEnabled(false);
		geral.add(lb12, label().line(linha).col(3).west());
		linha++;
		tfCodigoCFOP = new TextField();
		geral.add(Label.with("Cód. CFOP:*"), label().line(linha).col(0));
		geral.add(tfCodigoCFOP, grid().line(linha).col(1).fill().west().width(2));
		Label lb4 = new Label("Ex: 5102");
		lb4.setEnabled(false);
		geral.add(lb4, label().line(linha).col(3).west());
		linha++;
		tfValorUnitario = new DoubleTextField();
		tfValorUnitario.setValue(0.0d);
		geral.add(Label.with("Valor Unitário:*"), label().line(linha).col(0));
		geral.add(tfValorUnitario, grid().line(linha).col(1).fill().west().width(2));
		linha++;
		tfQuantidade = new DoubleTextField();
		tfQuantidade.setValue(0.0d);
		geral.add(Label.with("Quantidade:*"), label().line(linha).col(0));
		geral.add(tfQuantidade, grid().line(linha).col(1).fill().west().width(2));
		linha++;
		tfValorTotal = new DoubleTextField();
		tfValorTotal.setValue(0.0d);
		// Display-only; the bold font marks it as a computed result.
		tfValorTotal.setEnabled(false);
		tfValorTotal.setFont(tfValorTotal.getFont().deriveFont(Font.BOLD));
		geral.add(Label.with("Valor Total:"), label().line(linha).col(0));
		geral.add(tfValorTotal, grid().line(linha).col(1).fill().west().width(2));
		linha++;
		// An empty expanding panel below the last row takes up the spare space so the rows above
		// keep their size.
		geral.add(new Panel(), grid().line(linha).col(1).fill().west().width(4).expandAll());
		Panel panelTributos = new Panel();
		linha = 0;
		cbModalidadeBaseCalculoICMS.setPreferredSize(450);
		panelTributos.add(Label.with("Modalidade BC ICMS:*"), label().line(linha).col(0));
		panelTributos.add(cbModalidadeBaseCalculoICMS, grid().line(linha).col(1).west().fill().width(4));
		linha++;
		tfTributacaoICMS = new TextField();
		tfTributacaoICMS.setPreferredSize(150);
		panelTributos.add(Label.with("Cód. Tributação ICMS/CSOSN:*"), label().line(linha).col(0).west());
		panelTributos.add(tfTributacaoICMS, grid().line(linha).col(1).west().fill().width(2));
		Label lb3 = new Label("Ex: 00");
		lb3.setEnabled(false);
		panelTributos.add(lb3, label().line(linha).col(3).west());
		linha++;
		tfBcICMS = new DoubleTextField();
		tfBcICMS.setValue(0.0d);
		panelTributos.add(Label.with("BC ICMS:*"), label().line(linha).col(0));
		panelTributos.add(tfBcICMS, grid().line(linha).col(1).fill().west().width(2));
		linha++;
		tfAliquotaICMS = new DoubleTextField();
		tfAliquotaICMS.setValue(0.0d);
		panelTributos.add(Label.with("Alíquota ICMS:*"), label().line(linha).col(0));
		panelTributos.add(tfAliquotaICMS, grid().line(linha).col(1).fill().west().width(2));
		linha++;
		tfValorICMS = new DoubleTextField();
		tfValorICMS.setValue(0.0d);
		tfValorICMS.setEnabled(false);
		tfValorICMS.setFont(tfValorICMS.getFont().deriveFont(Font.BOLD));
		panelTributos.add(Label.with("Valor ICMS:*"), label().line(linha).col(0));
		panelTributos.add(tfValorICMS, grid().line(linha).col(1).fill().west().width(2));
		linha++;
		tfCodigoSituacaoPIS = new TextField();
		panelTributos.add(Label.with("Cód. Situação PIS:*"), label().line(linha).col(0));
		panelTributos.add(tfCodigoSituacaoPIS, grid().line(linha).col(1).fill().west().width(2));
		Label lb6 = new Label("Ex: 01");
		lb6.setEnabled(false);
		panelTributos.add(lb6, label().line(linha).col(3).west());
		linha++;
		tfBcPIS = new DoubleTextField();
		tfBcPIS.setValue(0.0d);
		panelTributos.add(Label.with("BC PIS:*"), label().line(linha).col(0));
		panelTributos.add(tfBcPIS, grid().line(linha).col(1).fill().west().width(2));
		linha++;
		tfAliquotaPIS = new DoubleTextField();
		tfAliquotaPIS.setValue(0.0d);
		panelTributos.add(Label.with("Alíquota PIS:*"), label().line(linha).col(0));
		panelTributos.add(tfAliquotaPIS, grid().line(linha).col(1).fill().west().width(2));
		linha++;
		tfValorPIS = new DoubleTextField();
		tfValorPIS.setValue(0.0d);
		tfValorPIS.setEnabled(false);
		tfValorPIS.setFont(tfValorPIS.getFont().deriveFont(Font.BOLD));
		panelTributos.add(Label.with("Valor PIS:*"), label().line(linha).col(0));
		panelTributos.add(tfValorPIS, grid().line(linha).col(1).fill().west().width(2));
		linha++;
		tfCodigoSituacaoCOFINS = new TextField();
		panelTributos.add(Label.with("Cód. Situação COFINS:*"), label().line(linha).col(0));
		panelTributos.add(tfCodigoSituacaoCOFINS, grid().line(linha).col(1).fill().west().width(2));
		Label lb8 = new Label("Ex: 01");
		lb8.setEnabled(false);
		panelTributos.add(lb8, label().line(linha).col(3).west());
		linha++;
		tfBcCOFINS = new DoubleTextField();
		tfBcCOFINS.setValue(0d);
		panelTributos.add(Label.with("BC COFINS:*"), label().line(linha).col(0));
		panelTributos.add(tfBcCOFINS, grid().line(linha).col(1).fill().west().width(2));
		linha++;
		tfAliquotaCOFINS = new DoubleTextField();
		tfAliquotaCOFINS.setValue(0d);
		panelTributos.add(Label.with("Alíquota COFINS:*"), label().line(linha).col(0));
		panelTributos.add(tfAliquotaCOFINS, grid().line(linha).col(1).fill().west().width(2));
		linha++;
		tfValorCOFINS = new DoubleTextField();
		tfValorCOFINS.setValue(0d);
		tfValorCOFINS.setEnabled(false);
		tfValorCOFINS.setFont(tfValorCOFINS.getFont().deriveFont(Font.BOLD));
		panelTributos.add(Label.with("Valor COFINS:*"), label().line(linha).col(0));
		panelTributos.add(tfValorCOFINS, grid().line(linha).col(1).fill().west().width(2));
		linha++;
		tfCodigoEnquadramentoIPI = new TextField();
		panelTributos.add(Label.with("Cód. Enquadramento IPI:"), label().line(linha).col(0));
		panelTributos.add(tfCodigoEnquadramentoIPI, grid().line(linha).col(1).fill().west().width(2));
		Label lb14 = new Label("Ex: 999");
		lb14.setEnabled(false);
		panelTributos.add(lb14, label().line(linha).col(3).west());
		linha++;
		tfBcIPI = new DoubleTextField();
		tfBcIPI.setValue(0d);
		panelTributos.add(Label.with("BC IPI:*"), label().line(linha).col(0));
		panelTributos.add(tfBcIPI, grid().line(linha).col(1).fill().west().width(2));
		linha++;
		tfAliquotaIPI = new DoubleTextField();
		tfAliquotaIPI.setValue(0d);
		panelTributos.add(Label.with("Alíquota IPI:*"), label().line(linha).col(0));
		panelTributos.add(tfAliquotaIPI, grid().line(linha).col(1).fill().west().width(2));
		linha++;
		tfValorIPI = new DoubleTextField();
		tfValorIPI.setValue(0d);
		tfValorIPI.setEnabled(false);
		tfValorIPI.setFont(tfValorIPI.getFont().deriveFont(Font.BOLD));
		panelTributos.add(Label.with("Valor IPI:*"), label().line(linha).col(0));
		panelTributos.add(tfValorIPI, grid().line(linha).col(1).fill().west().width(2));
		linha++;
		// Filler cell placed past the last used row and column so the tax rows stay packed at the
		// top.
		panelTributos.add(new Panel(), grid().line(20).col(10).fill().expandAll());
		// Every input that feeds a calculation (quantity, unit price, and each tax base and rate)
		// recomputes all results when it loses focus; the disabled result fields have no listener.
		tfQuantidade.addFocusListener(new FocusAdapter()
		{
			@Override
			public void focusLost(FocusEvent e)
			{
				atualizaValores();
			}
		});
		
		tfValorUnitario.addFocusListener(new FocusAdapter()
		{
			@Override
			public void focusLost(FocusEvent e)
			{
				atualizaValores();
			}
		});
		
		tfBcICMS.addFocusListener(new FocusAdapter()
		{
			@Override
			public void focusLost(FocusEvent e)
			{
				atualizaValores();
			}
		});
		
		tfAliquotaICMS.addFocusListener(new FocusAdapter()
		{
			@Override
			public void focusLost(FocusEvent e)
			{
				atualizaValores();
			}
		});
		
		tfBcPIS.addFocusListener(new FocusAdapter()
		{
			@Override
			public void focusLost(FocusEvent e)
			{
				atualizaValores();
			}
		});
		
		tfAliquotaPIS.addFocusListener(new FocusAdapter()
		{
			@Override
			public void focusLost(FocusEvent e)
			{
				atualizaValores();
			}
		});

		tfBcCOFINS.addFocusListener(new FocusAdapter()
		{
			@Override
			public void focusLost(FocusEvent e)
			{
				atualizaValores();
			}
		});
		
		tfAliquotaCOFINS.addFocusListener(new FocusAdapter()
		{
			@Override
			public void focusLost(FocusEvent e)
			{
				atualizaValores();
			}
		});
		
		tfBcIPI.addFocusListener(new FocusAdapter()
		{
			@Override
			public void focusLost(FocusEvent e)
			{
				atualizaValores();
			}
		});
		
		tfAliquotaIPI.addFocusListener(new FocusAdapter()
		{
			@Override
			public void focusLost(FocusEvent e)
			{
				atualizaValores();
			}
		});
		tabs = new Tabbed();
		tabs.addTab("Dados do produto", geral);
		tabs.addTab("Tributos", panelTributos);
		// Both tabs share one Tabbed component placed in the base frame's center panel.
		panelCenter.add(tabs);
		setResizable(false);
		// The save action appends the product to the parent's list, hence the "Adicionar" label;
		// insert, cancel, edit and delete are hidden because the dialog only ever adds one item.
		btSalvar.setText("Adicionar");
		btInsert.setVisible(false);
		btCancel.setVisible(false);
		btEditar.setVisible(false);
		btApagar.setVisible(false);
	}
	
	public void consultar()
	{
		// The callback copies identification fields and the unit price from the chosen simplified
		// product; tax fields keep whatever they already hold. A null result changes nothing.
		IResultConsulta ir = new IResultConsulta()
		{
			@Override
			public void resultConsulta(Object obj)
			{
				NotaFiscalProdutoSimplificado prod = (NotaFiscalProdutoSimplificado) obj;
				if(prod!=null)
				{
					tfDescricao.setText(prod.getDescricao());
					// The product code is set to the search record's id as text, not to a separate
					// product code.
					tfCodigoProduto.setText(prod.getIdNotaFiscalProdutoSimplificado().toString());
					tfUnidadeComercial.setText(prod.getUnidadeComercial());
					tfCodigoCEST.setText(prod.getCodigoCEST());
					tfCodigoNCM.setText(prod.getCodigoNCM());
					tfCodigoGTIN.setText(prod.getCodigoProdutoGTIN());
					cbOrigemMercadoria.setValue(prod.getOrigemMercadoria());
					// Index 1 is the "N,Não" item; for any other value the combo keeps its current
					// selection, so an earlier "N" stays selected.
					if(prod.getIndicadorEscalaRelevante().equals("N"))
						cbIndicadorEscalaRelevante.setSelectedIndex(1);
					tfCnpjFabricante.setText(prod.getCnpjFabricante());
					tfValorUnitario.setValue(prod.getValorComercial());
				}
			}
		};
		// The search window is opened as modal and runs its query right away, so results are
		// listed before the user types anything.
		FrameConsultaNotaFiscalProdutoSimplificado fc = new FrameConsultaNotaFiscalProdutoSimplificado(this, true, ir);
		fc.getFramePesquisa().pesquisar(); 
		new FrameConfig(this, fc);
	}
	
	@Override
	public Object populaObjeto(Object obj)
	{
		return super.populaObjeto(obj);
	}
	
	private void afterInit()
	{
		// Without a product there is nothing to show, so the dialog reports the error and closes
		// instead of filling fields.
		if(produto == null)
		{
			MessagesDialog.errorMessage(this, "O Produto informado está nulo!");
			dispose();
			return;
		}
		setObjeto(produto);
	}
	
	@Override
	public void refreshCampos()
	{
		super.refreshCampos();
	}
	
	/**
	 * Example: quantity 3 and unit price 12.50 give a total of 37.50; an ICMS base of 37.50 at
	 * rate 18 gives 675.00, and dividing by 100 gives 6.75. Each multiplica and divide call passes
	 * 2 as its last argument.
	 */
	public void atualizaValores()
	{
		//Atualiza o valor total e os valores dos tributos.
		double valorTotal =0;
		double valorICMS =0;
		double valorPIS =0;
		double valorCOFINS =0;
		double valorIPI =0;
		// A missing quantity or unit price is reset to 0 first, so the isNaN checks below always
		// have a value to test.
		if(tfQuantidade.getValue() == null || tfQuantidade.getValue().toString().isEmpty())
			tfQuantidade.setValue(0d);
		if(tfValorUnitario.getValue() == null || tfValorUnitario.getValue().toString().isEmpty())
			tfValorUnitario.setValue(0d);
		if(!(tfQuantidade.getValue().isNaN() || tfValorUnitario.getValue().isNaN()))
		{
			valorTotal = FinanceiroUtil.multiplica(tfQuantidade.getValue(),tfValorUnitario.getValue(),2);
			// Only bases and rates that report null get defaults (the line total and 0.0). A base
			// already holding 0.0, as set in initComponents, is kept, so the bases do not follow
			// the total by themselves.
			if(tfBcICMS.getValue() == null)
				tfBcICMS.setValue(valorTotal);
			if(tfBcPIS.getValue() == null)
				tfBcPIS.setValue(valorTotal);
			if(tfBcCOFINS.getValue() == null)
				tfBcCOFINS.setValue(valorTotal);
			if(tfBcIPI.getValue() == null)
				tfBcIPI.setValue(valorTotal);
			if(tfAliquotaICMS.getValue() == null)
				tfAliquotaICMS.setValue(0.0);
			if(tfAliquotaPIS.getValue() == null)
				tfAliquotaPIS.setValue(0.0);
			if(tfAliquotaCOFINS.getValue() == null)
				tfAliquotaCOFINS.setValue(0.0);
			if(tfAliquotaIPI.getValue() == null)
				tfAliquotaIPI.setValue(0.0);
		}
		// Rates are percentages. If either the base or the rate is NaN, that tax keeps its
		// starting value of 0.
		if(!(tfBcICMS.getValue().isNaN() || tfAliquotaICMS.getValue().isNaN()))
		{
			valorICMS = FinanceiroUtil.multiplica(tfBcICMS.getValue(),tfAliquotaICMS.getValue(),2);
			valorICMS = FinanceiroUtil.divide(valorICMS,100.0,2);
		}
		if(!(tfBcPIS.getValue().isNaN() || tfAliquotaPIS.getValue().isNaN()))
		{
			valorPIS = FinanceiroUtil.multiplica(tfBcPIS.getValue(),tfAliquotaPIS.getValue(),2);
			valorPIS = FinanceiroUtil.divide(valorPIS,100.0,2);
		}
		if(!(tfBcCOFINS.getValue().isNaN() || tfAliquotaCOFINS.getValue().isNaN()))
		{
			valorCOFINS = FinanceiroUtil.multiplica(tfBcCOFINS.getValue(),tfAliquotaCOFINS.getValue(),2);
			valorCOFINS = FinanceiroUtil.divide(valorCOFINS,100.0,2);
		}
		if(!(tfBcIPI.getValue().isNaN() || tfAliquotaIPI.getValue().isNaN()))
		{
			valorIPI = FinanceiroUtil.multiplica(tfBcIPI.getValue(),tfAliquotaIPI.getValue(),2);
			valorIPI = FinanceiroUtil.divide(valorIPI,100.0,2);
		}
		// All five results are written even when a calculation was skipped, so a skipped total or
		// tax is shown as 0.
		tfValorTotal.setValue(valorTotal);
		tfValorICMS.setValue(valorICMS);
		tfValorPIS.setValue(valorPIS);
		tfValorCOFINS.setValue(valorCOFINS);
		tfValorIPI.setValue(valorIPI);
	}
	
	@SuppressWarnings("deprecation") @Override
	protected boolean validaCampos()
	{
		// Checks run in a fixed order and stop at the first failure, showing only that one
		// message. An empty text field and the empty placeholder item of a combo both fail these
		// checks.
		if("".equals(tfDescricao.getValue()))
		{
			MessagesDialog.informMessage(this, "Informe a descrição");
			return false;
		}
		if("".equals(tfCodigoProduto.getValue()))
		{
			MessagesDialog.informMessage(this, "Informe o Cód. Produto");
			return false;
		}
		if("".equals(cbOrigemMercadoria.getValue()))
		{
			MessagesDialog.informMessage(this, "Informe a Origem da mercadoria");
			return false;
		}
		if("".equals(tfUnidadeComercial.getValue()))
		{
			MessagesDialog.informMessage(this, "Informe a Unidade comercial");
			return false;
		}
		if("".equals(tfCodigoNCM.getValue()))
		{
			MessagesDialog.informMessage(this, "Informe o Cód. NCM");
			return false;
		}
		if("".equals(tfCodigoCEST.getValue()))
		{
			MessagesDialog.informMessage(this, "Informe o Cód. CEST");
			return false;
		}
		if("".equals(tfCodigoGTIN.getValue()))
		{
			MessagesDialog.informMessage(this, "Informe o Cód. GTIN");
			return false;
		}
		if("".equals(tfCodigoCFOP.getValue()))
		{
			MessagesDialog.informMessage(this, "Informe o Cód. CFOP");
			return false;
		}
		// Unit price and quantity must be strictly positive; 0 is rejected just like a negative
		// number.
		if ("".equals(tfValorUnitario.getValue().toString()) || tfValorUnitario.getValue() <= 0)
		{
			MessagesDialog.informMessage(this, "Informe um valor unitário maior que zero");
			return false;
		}
		if ("".equals(tfQuantidade.getValue().toString()) || tfQuantidade.getValue() <= 0)
		{
			MessagesDialog.informMessage(this, "Informe uma quantidade");
			return false;
		}
		if("".equals(cbModalidadeBaseCalculoICMS.getValue()))
		{
			MessagesDialog.informMessage(this, "Informe a Modalidade Base de Calculo do ICMS");
			return false;
		}
		if("".equals(tfTributacaoICMS.getValue()))
		{
			MessagesDialog.informMessage(this, "Informe a Tributação do ICMS");
			return false;
		}
		//valida Código Tributação e BC ICMS de acordo com o Regime Tributário
		if(empresa==null)
		{
			MessagesDialog.informMessage(this, "Empresa não encontrada");
			return false;
		}
		// Regime codes "1" and "2" are the ones the message calls Simples Nacional. There, base
		// and rate must both equal exactly 0, and the code must be one of 101, 102, 103, 201, 202,
		// 203, 300, 400, 500 or 900. Any other regime needs one of the two-digit codes listed
		// below.
		if(empresa.getCodigoRegimeTributario().equals("1") || empresa.getCodigoRegimeTributario().equals("2")){
			if(!(tfBcICMS.getValue().equals(0d) && tfAliquotaICMS.getValue().equals(0d)))
			{
				MessagesDialog.informMessage(this, "Se a Empresa emitente for Simples Nacional, os campos BC ICMS e Alíquota ICMS devem ser 0 ");
				return false;
			}
			if(!tfTributacaoICMS.getValue().matches("(101|102|103|300|400|201|202|203|500|900)"))
			{
				MessagesDialog.informMessage(this, "Valor inválido para Tributação do ICMS (Simples nacional). \nCampo deve ser: 101, 102, 103, 201, 202, 203, 300, 500 ou 900");
				return false;
			}
		}else{
			if(!tfTributacaoICMS.getValue().matches("(00|10|20|30|40|41|50|51|60|70|90)"))
			{
				MessagesDialog.informMessage(this, "Valor inválido para Tributação do ICMS (Regime Normal). \nCampo deve ser: 00, 10, 20, 30, 40, 41, 50, 51, 60, 70 ou 90 ");
				return false;	
			}	
		}
		if("".equals(tfCodigoSituacaoPIS.getValue()))
		{
			MessagesDialog.informMessage(this, "Informe o Cód. de tributação do PIS");
			return false;
		}
		// Any two digits pass; "1" or "1A" fail.
		if(!tfCodigoSituacaoPIS.getValue().matches("[0-9]{2}"))
		{
			MessagesDialog.informMessage(this, "Valor inválido para Cód. de tributação do PIS. Campo deve ser numérico com 2 dígitos");
			return false;
		}
		if("".equals(tfCodigoSituacaoCOFINS.getValue()))
		{
			MessagesDialog.informMessage(this, "Informe o Cód. de tributação do COFINS");
			return false;
		}
		// The IPI code is needed only when the IPI rate is above 0; an empty code with rate 0
		// passes.
		if("".equals(tfCodigoEnquadramentoIPI.getValue()) && tfAliquotaIPI.getValue()>0){
			MessagesDialog.informMessage(this, "Se Alíquota IPI for maior que 0, é necessário preencher o código de enquadramento do IPI");
			return false;
		}
		if(!tfCodigoSituacaoCOFINS.getValue().matches("[0-9]{2}"))
		{
			MessagesDialog.informMessage(this, "Valor inválido para Cód. de tributação do COFINS. Campo deve ser numérico com 2 dígitos");
			return false;
		}
		// Emptiness was already rejected above, so at this point only the "SEM GTIN" literal or a
		// numeric code of the allowed lengths gets through.
		if(!validaGtin(tfCodigoGTIN.getValue()))
		{
			MessagesDialog.informMessage(this, "Valor inválido para código GTIN. \nCampo deve estar de acordo com a regra: SEM GTIN|[0-9]{0}|[0-9]{8}|[0-9]{12,14}");
			return false;
		}
		// Exactly seven digits, so "0123456" passes and "123456" fails.
		if(!tfCodigoCEST.getValue().matches("[0-9]{7}"))
		{
			MessagesDialog.informMessage(this, "O código CEST deve conter apenas valores numéricos com 7 dígitos");
			return false;
		}
		//validação do CNPJ Fabricante
		String cnpj = tfCnpjFabricante.getTextSemFormatacao();
		// With "N" selected the CNPJ is required; with "S" it may be blank. Any non-empty CNPJ
		// must also pass ValidarCNPJ.validarCNPJ, whichever option is selected.
		if(cbIndicadorEscalaRelevante.getValue().equals("N") && "".equals(cnpj))
		{
			MessagesDialog.informMessage(this, "Se Produzido em Escala Relevante = NÃO, é necessário preencher o CNPJ do Fabricante");
			return false;
		}
		if(!Validate.isNullOrEmpty(cnpj) && !ValidarCNPJ.validarCNPJ(cnpj))
		{
			MessagesDialog.errorMessage(this, "CNPJ informado é inválido");
			return false;
		}
		return true;
	}
	
	/**
	 * Accepts the exact text "SEM GTIN", 8 digits, 12 to 14 digits, or an empty string. For
	 * example, "1234567890" (10 digits) is rejected, while "7891234567895" (13 digits) is
	 * accepted.
	 */
	private boolean validaGtin(String gtin)
	{
		if(gtin.equals("SEM GTIN"))return true;
		if(gtin.matches("[0-9]{8}"))return true; //GTIN-8 ou EAN-8
		if(gtin.matches("[0-9]{12,14}"))return true; // GTIN-12, 13 ou 14
		if(gtin.isEmpty())return true;
		return false;
	}
	
	@Override
	public void changeState(boolean state)
	{
		// The requested state is ignored: the base always gets false, and the search button is
		// switched back on afterwards so a product can still be looked up.
		super.changeState(false);
		btConsultar.setEnabled(true);
	}
}

/*
 * Registers the receipt, or for expense transactions the payment, of one or more parcels
 * (Transacao) in a modal form. The constructors or setTransacoesParaReceber store the parcel list
 * and run lastInstructions. That method asks TransacaoManager to recalculate charges and discounts
 * for the chosen payment date, then fills the parcel table and the totals. Each manual charge or
 * discount edit changes the selected parcel's lists, recalculates that parcel, puts the result
 * back in the table row and refreshes the side tables and totals. Confirming runs salvarCadastro,
 * which validates the fields and may open a cheque or card dialog. salvar then runs
 * processarRecebimentoTransacoes inside a Loader; it decides how to treat an overpayment and calls
 * recebimentoTransacao, which records the receipt and may ask for vouchers or print receipts.
 * Instance fields carry state between these steps: transacoes, cheque, cartao, valorPagamento and
 * abaterNasProximasParcelas.
 */
package financeiro.gui.cadastros;

import base.beansutils.FinanceiroUtil;
import base.beansutils.GenericListener;
import base.gui.Botao;
import base.gui.GuiUtil;
import base.gui.annotation.Permissao;
import base.gui.cadastros.AbstractFrameCadastro;
import base.gui.security.GuiSecurity;
import base.gui.security.PermissoesController;
import base.manager.config.ApplicationBaseManager;
import base.manager.local.FacadeFactoryLocal;
import base.persistencia.tables.perfil.Perfil;
import base.persistencia.tables.permissoes.Org;
import base.security.Session;
import base.util.validate.Validate;

import financeiro.config.ConfiguracaoFinanceiro;
import financeiro.config.FinanceiroPerfil;
import financeiro.gui.cadastros.comprovante.FrameCadastroTransacaoComprovante;
import financeiro.gui.consultas.FrameConsultaTipoRecebimentoAtivo;
import financeiro.gui.lov.ContaLov;
import financeiro.gui.lov.TipoRecebimentoLov;
import financeiro.gui.pesquisa.FramePesquisaTransacao;
import financeiro.manager.TransacaoManager;
import financeiro.persistencia.tables.Cheque;
import financeiro.persistencia.tables.Desconto;
import financeiro.persistencia.tables.RecebimentoCartao;
import financeiro.persistencia.tables.TipoRecebimento;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.TransacaoDesconto;
import financeiro.persistencia.tables.TransacaoEncargo;
import financeiro.persistencia.tables.TransacaoRecebimento;
import financeiro.printers.UtilPrinterFinanceiro;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.rmi.RemoteException;
import java.sql.Timestamp;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import jdaap.exceptions.GuiException;
import jdaap.gui.FrameConfig;
import jdaap.gui.components.data.DateUtil;
import jdaap.gui.components.data.SQLData;
import jdaap.gui.components.data.lib.JDateChooser;
import jdaap.gui.components.loader.Loader;
import jdaap.gui.components.lov.ObjectLov;
import jdaap.gui.components.table.ColumnRenderer;
import jdaap.gui.components.table.IChangeSelection;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.components.table.TableModelBase;
import jdaap.gui.components.text.DoubleTextField;
import jdaap.gui.components.text.IntTextField;
import jdaap.gui.components.text.MoneyTextField;
import jdaap.gui.messages.MessagesDialog;
import jdaap.gui.util.StringUtil;

import swa.persistency.engine.Util;
import swa.persistency.exceptions.GenericException;

/**
 * Implements IChangeSelection so that selecting another row in the parcel table calls
 * onChangeSelection, which reloads the charge and discount tables for that parcel.
 */
@Permissao(type = "FORM", value = "cadastro.financeiro.pagador")
public class FrameCadastroTransacaoRecebimento extends AbstractFrameCadastro
implements IChangeSelection
{

	private JPanel panelTransacaoRecebimento;
	private JPanel panelResto;

	/**
	 * Table models for the parcel, charge and discount tables; each pairs header titles with the
	 * bean property read for that column, position by position.
	 */
	TableModelBase modelParcela;
	TableModelBase modelEncargo;
	TableModelBase modelDesconto;
	
	/**
	 * Permission key that lets a user give a manual discount larger than the selected parcel's
	 * charges minus its existing discounts without a master login.
	 */
	private String permissaoDesconto = "realizar.desconto.acima.permitido";
	
	// Atributos
	//
	GenericListener telaFinanceiroAluno;
	
	/**
	 * Filled by the cheque dialog in salvarCheque and passed to receberTransacao; salvarCadastro
	 * stops the save when it is still null after a cheque-type payment.
	 */
	private Cheque cheque = null;
	/**
	 * Filled by the card dialog in salvarCartao; a null value after a card-type payment stops the
	 * save in the same way.
	 */
	private RecebimentoCartao cartao = null;

	/**
	 * Obtained again on every lastInstructions call; every recalculation of charges and discounts
	 * and the final receberTransacao call go through it.
	 */
	private TransacaoManager tm = null;

	/**
	 * The parcels being received; carregaEncargosEDescontos replaces it with recalculated copies,
	 * and the first element decides the operation (receipt or expense) for the account lookup, the
	 * card check and the cheque dialog.
	 */
	private ArrayList<Transacao> transacoes;
	/**
	 * Later unpaid parcels of the same payer; reloaded in processarRecebimentoTransacoes when the
	 * payment exceeds the amount due, where an empty list removes the option to deduct from future
	 * parcels.
	 */
	private ArrayList<Transacao> transacoesPosteriores;
	/**
	 * When true, salvarCheque creates the cheque dialog once and reuses it on later saves, only
	 * updating the amount and advancing the cheque number.
	 */
	private boolean manterTelaDeCheques = false;
	private FrameCadastroTransacaoRecebimentoCheque frameCheque;

	/**
	 * Amount sent to receberTransacao; salvarCadastro sets it from a forwarded cheque's value or
	 * from the payment field, and processarRecebimentoTransacoes sets it again from the payment
	 * field before receiving.
	 */
	private Double valorPagamento = null;
	
	
	// Flag que indica se o abatimento se propaga nas próximas parcelas
	protected boolean abaterNasProximasParcelas = false;

	/**
	 * Base constructor; it neither stores parcels nor runs lastInstructions, so
	 * setTransacoesParaReceber must be called afterwards to load the form.
	 */
	public FrameCadastroTransacaoRecebimento(Window owner, boolean modal) {
		super(owner, modal);
	}
	
	/**
	 * Stores the parcels and immediately recalculates charges, fills the table and totals through
	 * lastInstructions.
	 */
	public FrameCadastroTransacaoRecebimento(
			JDialog owner, 
			boolean modal, 
			ArrayList<Transacao> transacoesParaReceber) {
		this(owner, modal);

		this.transacoes = transacoesParaReceber;
		lastInstructions();
		
	}
	
	/**
	 * Stores the parcels without running lastInstructions, so the manager, table and totals stay
	 * empty until setTransacoesParaReceber is called.
	 */
	public FrameCadastroTransacaoRecebimento(
			JFrame owner, 
			boolean modal, 
			ArrayList<Transacao> transacoesParaReceber) {
		this(owner, modal);

		this.transacoes = transacoesParaReceber;
	}
	
	/**
	 * Same as the dialog variant: stores the parcels and loads the form right away.
	 */
	public FrameCadastroTransacaoRecebimento(
			Window owner, boolean modal,
			ArrayList<Transacao> transacoesParaReceber) {
		this(owner, modal);

		transacoes = transacoesParaReceber;
		lastInstructions();
	}
	
	/**
	 * Delegates to the dialog constructor, so lastInstructions has already run before the listener
	 * and the later-parcel list are stored.
	 */
	public FrameCadastroTransacaoRecebimento(
			JDialog owner, 
			boolean modal, 
			ArrayList<Transacao> transacoesParaReceber,
			ArrayList<Transacao> transacoesPosteriores,
			GenericListener listener)
	{
		this(owner, modal, transacoesParaReceber);
		
		telaFinanceiroAluno = listener;
		this.transacoesPosteriores = transacoesPosteriores; 
	}
	
	/**
	 * Delegates to the Window variant, which loads the form; the listener is notified after a
	 * completed receipt in processarRecebimentoTransacoes.
	 */
	public FrameCadastroTransacaoRecebimento(
			Window owner, 
			boolean modal,
			ArrayList<Transacao> transacoesParaReceber,
			GenericListener listener) 
	{
		this(owner, modal, transacoesParaReceber);
		telaFinanceiroAluno = listener;
	}
	
	
	
	
	/**
	 * Loads or reloads the whole form for the current parcel list and payment date; any exception
	 * is only printed, leaving the form partially filled.
	 */
	private void lastInstructions() 
	{
		try {
			
			// Restricts the account lookup to receipt or payment accounts according to the first
			// parcel's operation; skipped while lovConta has not been created yet.
			if(Validate.isNotEmpty(transacoes) && lovConta!=null)
			{
				if(Transacao.RECEITA.equals(transacoes.get(0).getOperacao()))
				{
					lovConta.setOperacao(ContaLov.RECEBIMENTO);
				}
				else if(Transacao.DESPESA.equals(transacoes.get(0).getOperacao()))
				{
					lovConta.setOperacao(ContaLov.PAGAMENTO);
				}
			}
			
			tm = FacadeFactoryLocal
					.newInstance(TransacaoManager.class);
			
			// Must run before updateDados, because it swaps transacoes for recalculated copies
			// whose amounts due include the charges and discounts valid on the payment date.
			carregaEncargosEDescontos();
			updateDados(transacoes);
			

			//
			// Dados do front-end
			//
			if (transacoes.size() > 1){
				getTfValorPagamento().setEditable(false);
				
			}else{
				jtParcelas.clearSelection();
			}

			// Selecting the first row fires onChangeSelection, which fills the charge and discount
			// tables for that parcel.
			jtParcelas.getSelectionModel().setSelectionInterval(0, 0);

			// Seleciona a data de pagamento: default = data atual
			JTextField tf = (JTextField) dtPagamento.getDateEditor();
			// Selecting the whole date text lets typing replace it; a new date fires the date
			// listener, which runs this method again.
			tf.select(0, tf.getText().length());// seleções ao longo do texto especificado
			// IMPORTANTE: a data escolhida pode mudar os valor de juros e multa

			boolean isSamePagador = true;
			Integer idPagador = null;
			for (Transacao t : transacoes) {
				if (idPagador == null) 
				{
					idPagador = (t.getIdResponsavel() == null ? t.getIdPagador(): t.getIdResponsavel());
				}
				if (!idPagador.equals((t.getIdResponsavel() == null ? t.getIdPagador(): t.getIdResponsavel()))) 
				{
					isSamePagador = false;
					break;
				}
				idPagador = (t.getIdResponsavel() == null ? t.getIdPagador(): t.getIdResponsavel());
			}

			// Runs after the size check, so with several parcels of one payer the field becomes
			// editable again; it stays disabled only when the payers differ.
			tfValorPagamento.setEnabled(isSamePagador);
			getTfValorPagamento().setEditable(isSamePagador);
			
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sums the parcels with two-decimal arithmetic, counting a null paid or due value as zero, and
	 * fills the four total fields. Example: due values 105.30 and 150.00 give a total to pay of
	 * 255.30, which also becomes the default payment amount.
	 */
	private void updateDados(ArrayList<Transacao> transacoes) {
		Double total = 0d, totalPago = 0d, totalAPagar = 0d;
		for (Transacao t : transacoes) {

			total = FinanceiroUtil.soma(total, t.getValor(), 2);
			totalPago = FinanceiroUtil.soma(totalPago, (t.getValorPago() != null ? t.getValorPago() : 0d), 2);
			totalAPagar = FinanceiroUtil.soma(totalAPagar, (t.getValorAPagar() != null ? t.getValorAPagar() : 0d), 2);
		}
		
		getTfTotal().setValue(total);
		getTfTotalPago().setValue(totalPago);
		getTfValorPagar().setValue(totalAPagar);
		// The payment field is reset to the amount due on every call, so any edit to charges or
		// discounts overwrites an amount the user typed.
		getTfValorPagamento().setValue(totalAPagar);
	}

	/**
	 * Builds the table models, buttons, layout and focus order; the labels and models created here
	 * must exist before the lazy panel and table getters run.
	 */
	public void initComponents()
	{
		//
		initTelaInfo("Cadastro de Recebimento",
				"Informe os valores referente ao recebimento...", "");
		
		modelDesconto = new TableModelBase(new String[]{ "Valor", "Descrição" }, new String[]{ "valor", "descricao" });
		modelEncargo = new TableModelBase(new String[]{ "Descrição", "Total", "Dias" }, new String[]{ "descricao" , "valorTotal" , "diasAtraso" });
		modelParcela = new TableModelBase(new String[]{ "Data Vencimento", "Valor", "Valor Pago", "Valor Encargos" , "Valor Descontos", "Valor a pagar" }, 
				new String[] { "dataVencimento", "valor", "valorPago", "valorEncargos" , "valorDescontos", "valorAPagar" });
		
		
		// Coloca a formatanção de preço nas colunas de valores.
		getJtParcelas().getColumn("Valor").setCellRenderer(new ColumnRenderer());
		// getColumn finds columns by header title, so these strings must stay equal to the titles
		// given in modelParcela.
		getJtParcelas().getColumn("Valor Pago").setCellRenderer(new ColumnRenderer());
		getJtParcelas().getColumn("Valor Encargos").setCellRenderer(new ColumnRenderer());
		getJtParcelas().getColumn("Valor Descontos").setCellRenderer(new ColumnRenderer());
		getJtParcelas().getColumn("Valor a pagar").setCellRenderer(new ColumnRenderer());
		
		getJtDescontos().getColumn("Valor").setCellRenderer(new ColumnRenderer());
		getJtEncargos().getColumn("Total").setCellRenderer(new ColumnRenderer());
		
		
		panelCenter.setLayout(new BorderLayout());
		//
		panelTransacaoRecebimento = new JPanel(new GridBagLayout());
		
		panelResto = new JPanel(new BorderLayout());
		
		//
		btAdicionarDesconto = new Botao(this,"Adicionar");
		// Each button checks its own permission key; the discount-over-total button reuses the key
		// of the single discount button.
		btAdicionarDesconto.setPermissao("adicionar.desconto.recebimento");
		btAdicionarEncargo = new Botao(this,"Adicionar");
		btAdicionarEncargo.setPermissao("adicionar.encargo.recebimento");
		btRemoverEncargo = new Botao(this,"Remover");
		btRemoverEncargo.setPermissao("remover.encargo.recebimento");
		btRemoverDesconto = new Botao(this,"Remover");
		btRemoverDesconto.setPermissao("remover.desconto.recebimento");
		btManterConvenio = new Botao(this,"Manter Convênio");
		btManterConvenio.setPermissao("manter.convenio.recebimento");
		btAdicionarDescontoSobTotal = new Botao(this, "Desc. sob total");
		btAdicionarDescontoSobTotal.setPermissao("adicionar.desconto.recebimento");
		
		// Each listener only delegates to the matching private method, which works on the
		// currently selected parcel or on all parcels.
		btAdicionarEncargo.addActionListener(
		        new ActionListener() {
		          @Override
				public void actionPerformed(ActionEvent e) {
		        	  adicionarEncargo();
		          }
		        }
		);
		btRemoverEncargo.addActionListener(
		        new ActionListener() {
		          @Override
				public void actionPerformed(ActionEvent e) {
		        	  removerEncargo();
		          }
		        }
		);
		btAdicionarDesconto.addActionListener(
		        new ActionListener() {
		          @Override
				public void actionPerformed(ActionEvent e) {
		        	  adicionarDesconto();
		          }
		        }
		);
		btRemoverDesconto.addActionListener(
		        new ActionListener() {
		          @Override
				public void actionPerformed(ActionEvent e) {
		        	 removerDesconto();
		          }
		        }
		);
		btManterConvenio.addActionListener(
		        new ActionListener() {
		          @Override
				public void actionPerformed(ActionEvent e) {
		        	 manterConvenio();
		          }
		        }
		);
		
		btAdicionarDescontoSobTotal.addActionListener(
		        new ActionListener() {
		          @Override
				public void actionPerformed(ActionEvent e) {
		        	 adicionarDescontoSobTotal();
		          }
		        }
		);		
		
		
		// Grid rows of the main panel: row 0 holds the parcel table, row 1 the date and payment
		// type line, row 2 the label and field pairs for the totals, row 3 the account line and
		// row 4 the observation line; only the table and row 4 take extra height.
		GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
		gridBagConstraints4.gridx = 0;
		gridBagConstraints4.fill = GridBagConstraints.BOTH;
		gridBagConstraints4.gridwidth = 12;
		gridBagConstraints4.weightx = 1.0;
		gridBagConstraints4.weighty = 0.04;
		gridBagConstraints4.gridy = 4;
		GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
		gridBagConstraints3.gridx = 1;
		gridBagConstraints3.fill = GridBagConstraints.BOTH;
		gridBagConstraints3.gridwidth = 11;
		gridBagConstraints3.weightx = 0.0;
		gridBagConstraints3.gridy = 3;
		GridBagConstraints gridBagConstraints16 = new GridBagConstraints();
		gridBagConstraints16.gridx = 1;
		gridBagConstraints16.gridwidth = 11;
		gridBagConstraints16.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints16.weighty = 0.0;
		gridBagConstraints16.gridy = 1;
		GridBagConstraints gridBagConstraints15 = new GridBagConstraints();
		gridBagConstraints15.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints15.gridy = 2;
		gridBagConstraints15.weightx = 1.0;
		gridBagConstraints15.insets = new Insets(2, 0, 0, 4);
		gridBagConstraints15.gridx = 11;
		GridBagConstraints gridBagConstraints14 = new GridBagConstraints();
		gridBagConstraints14.gridx = 10;
		gridBagConstraints14.insets = new Insets(0, 2, 0, 2);
		gridBagConstraints14.gridy = 2;
		GridBagConstraints gridBagConstraints13 = new GridBagConstraints();
		gridBagConstraints13.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints13.gridy = 2;
		gridBagConstraints13.weightx = 1.0;
		gridBagConstraints13.insets = new Insets(2, 0, 0, 0);
		gridBagConstraints13.gridx = 9;
		GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
		gridBagConstraints12.gridx = 8;
		gridBagConstraints12.insets = new Insets(0, 2, 0, 2);
		gridBagConstraints12.gridy = 2;
		lbValorPagamento = new JLabel();
		lbValorPagamento.setText("Valor do Pagamento");
		GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
		gridBagConstraints10.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints10.gridy = 2;
		gridBagConstraints10.weightx = 1.0;
		gridBagConstraints10.insets = new Insets(2, 0, 2, 0);
		gridBagConstraints10.gridx = 6;
		GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
		gridBagConstraints9.gridx = 5;
		gridBagConstraints9.insets = new Insets(0, 2, 0, 2);
		gridBagConstraints9.gridy = 2;
		lbValorPagar = new JLabel();
		lbValorPagar.setText("Total a Pagar");
		GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
		gridBagConstraints8.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints8.gridy = 2;
		gridBagConstraints8.weightx = 1.0;
		gridBagConstraints8.insets = new Insets(2, 2, 4, 0);
		gridBagConstraints8.gridx = 4;
		GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
		gridBagConstraints7.gridx = 3;
		gridBagConstraints7.anchor = GridBagConstraints.EAST;
		gridBagConstraints7.insets = new Insets(0, 2, 0, 0);
		gridBagConstraints7.gridy = 2;
		lbTotalPago = new JLabel();
		lbTotalPago.setText("Total Pago");
		GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
		gridBagConstraints6.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints6.gridy = 2;
		gridBagConstraints6.weightx = 1.0;
		gridBagConstraints6.insets = new Insets(2, 0, 0, 0);
		gridBagConstraints6.gridx = 2;
		GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
		gridBagConstraints5.gridx = 1;
		gridBagConstraints5.insets = new Insets(0, 4, 0, 2);
		gridBagConstraints5.gridy = 2;
		lbTotal = new JLabel();
		lbTotal.setText("Total");
		lbTipoPagamento = new JLabel();
		lbTipoPagamento.setText("Tipo de Pagamento");
		lbDataPagamento = new JLabel();
		lbDataPagamento.setText("Data de Pagamento");
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 0.1;
		gridBagConstraints.gridwidth = 11;
		gridBagConstraints.gridx = 1;
		
		// Both the GridBagLayout constructor and this call set the same layout type on the panel.
		panelTransacaoRecebimento.setSize(600, 450);
		panelTransacaoRecebimento.setLayout(new GridBagLayout());
		panelTransacaoRecebimento.add(getJspParcelas(),gridBagConstraints);
		panelTransacaoRecebimento.add(getPanelLinha1(), gridBagConstraints16);
		panelTransacaoRecebimento.add(lbTotal, gridBagConstraints5);
		panelTransacaoRecebimento.add(getTfTotal(), gridBagConstraints6);
		panelTransacaoRecebimento.add(lbTotalPago, gridBagConstraints7);
		panelTransacaoRecebimento.add(getTfTotalPago(), gridBagConstraints8);
		panelTransacaoRecebimento.add(lbValorPagar, gridBagConstraints9);
		panelTransacaoRecebimento.add(getTfValorPagar(), gridBagConstraints10);
		panelTransacaoRecebimento.add(lbValorPagamento, gridBagConstraints12);
		panelTransacaoRecebimento.add(getTfValorPagamento(), gridBagConstraints13);
		panelTransacaoRecebimento.add(getPanelLinha2(), gridBagConstraints3);
		panelTransacaoRecebimento.add(getPanelLinha3(), gridBagConstraints4);
		panelTransacaoRecebimento.setBorder(BorderFactory.createTitledBorder("Recebimento"));
		panelCenter.add(panelTransacaoRecebimento,BorderLayout.CENTER);
		
		//
		panelResto.setLayout(new GridLayout(1, 2, 1, 0));
		
		//
		panelResto.setSize(393, 279);
		
		// panelResto is a one-row, two-column grid, so the charge panel added first sits on the
		// left and the discount panel on the right.
		JPanel panelEncargos = new JPanel();
		panelEncargos.setBorder(BorderFactory.createTitledBorder("Encargos"));
		panelEncargos.setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		// The charge table spans three grid columns and takes all spare space, while the add and
		// remove buttons sit below it on row 1.
		gbc.gridwidth = 3;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1;
		gbc.weighty = 1;
		//
		panelEncargos.add(getJspEncargos(), gbc);
		//
		gbc = new GridBagConstraints();
		gbc.gridy = 1;
		gbc.anchor = GridBagConstraints.LINE_START;
		//
		panelEncargos.add(btAdicionarEncargo, gbc);
		//
		gbc = new GridBagConstraints();
		gbc.gridy = 1;
		gbc.anchor = GridBagConstraints.LINE_START;
		//
		panelEncargos.add(btRemoverEncargo, gbc);
		
		panelResto.add(panelEncargos, null);
		
		JPanel panelDescontos = new JPanel();
		
		panelDescontos.setBorder(BorderFactory.createTitledBorder("Descontos"));
		panelDescontos.setLayout(new GridBagLayout());
		// The discount panel uses the base class grid builder instead of explicit
		// GridBagConstraints objects.
		panelDescontos.add(getJspDescontos(), grid().pos(0, 0).expandAll().width(4));
		panelDescontos.add( btAdicionarDesconto, grid().pos(1, 0));
		panelDescontos.add( btRemoverDesconto, grid().pos(1, 1));
		panelDescontos.add(btAdicionarDescontoSobTotal, grid().pos(1, 2).expandHorizontal().east());

		
		panelResto.add(panelDescontos, null);

		//
		panelCenter.add(panelResto,BorderLayout.SOUTH);
		
		//
		btSalvar.setText("Confirmar");
		// The form is always in edit state; the insert, edit, delete and cancel buttons are
		// hidden, so the save button relabelled as Confirmar is the only action left.
		estado = EDIT;
		btApagar.setVisible(false);
		btCancel.setVisible(false);
		btEditar.setVisible(false);
		btInsert.setVisible(false);
		//
		setPreferredSize(new Dimension(720, 700));
		
		// Tab order follows the data entry flow: payment date, payment type code and description,
		// payment amount, account code and description, then Confirmar.
		Vector<Component> c = new Vector<Component>();
		c.add(getDtPagamento().getDateEditor().getUiComponent());
		c.add(getCbTipoPagamento().getTfCodigo());
		c.add(getCbTipoPagamento().getTfDescricao());
		c.add(getTfValorPagamento());
		c.add(getLovConta().getTfCodigo());
		c.add(getLovConta().getTfDescricao());
		c.add(btSalvar);
		setFocusTraversalPolicy(new GuiUtil.ListFocusTraversalPolicy(c));
		
	}

	/**
	 * Adds a manual charge to the selected parcel and recalculates it for the payment date.
	 */
	private void adicionarEncargo() {
		Transacao trx = (Transacao) getJtParcelas().getOnlySelectedItem();
		if (trx != null) {
			//
			String val = "";

			try {
				// The suggested charge is the payment amount minus the amount due when that is
				// positive; for example, paying 120.00 on 100.00 suggests 20.00. Any failure
				// leaves the suggestion blank.
				Double v = FinanceiroUtil.subtrai(getTfValorPagamento().getValueNotNullable(), getTfValorPagar().getValueNotNullable(), 2);
				if (v > 0)
					val = v.toString();
			} catch (Exception e) {
				val = "";
			}

			Double valor = MessagesDialog.inputDouble(this,"Informe o valor do encargo:", "Encargo", val);
			//
			if (valor != null) {
				//
				TransacaoEncargo te = new TransacaoEncargo();
				// A manual charge is billed at once (VISTA), is not tied to a convênio and records
				// the logged-in user in its description.
				te.setPeriodo(TransacaoEncargo.VISTA);
				te.setValor(valor);
				te.setDescricao("Encargo Manual (User: "+Session.getUsuario().getDescricao()+")");
				te.setValor(valor);
				te.setConvenio(false);
				//
				trx.getEncargos().add(te);
				//
				try {
					// The manager returns the recalculated parcel, which replaces the selected
					// table row so that the totals below read the updated amounts.
					trx = tm.calculaEncargosEDescontos(trx, trx.getEncargos(), trx.getDescontos(), trx.getItens(), DateUtil.getSQLDate(getDtPagamento().getDate()),
							Session.getUsuario());
					//
					getJtParcelas().getDados().set(getJtParcelas().getSelectedRow(), trx);
					//
					listaEncargosDescontos();
					//
					updateDados(getJtParcelas().getDados());
				} catch (RemoteException e) {
					e.printStackTrace();
				} catch (GenericException e) {
					e.printStackTrace();
				}
			}
		} else {
			MessagesDialog.informMessage(this,"Nenhuma transação selecionada.");
		}
	}

	/**
	 * Removes the selected charge from the selected parcel's list, recalculates that parcel and
	 * writes it back to its row.
	 */
	private void removerEncargo() {
		Transacao trx = (Transacao) getJtParcelas().getOnlySelectedItem();
		TransacaoEncargo te = (TransacaoEncargo) getJtEncargos().getOnlySelectedItem();
		//
		if (te != null) {
			//
			trx.getEncargos().remove(te);
			//
			try {
				trx = tm.calculaEncargosEDescontos(trx, trx.getEncargos(), trx
						.getDescontos(), trx.getItens(), DateUtil.getSQLDate(getDtPagamento().getDate()), Session.getUsuario());
				//
				getJtParcelas().getDados().set(getJtParcelas().getSelectedRow(), trx);
				//
				listaEncargosDescontos();
				//
				updateDados(getJtParcelas().getDados());
				//
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (GenericException e) {
				e.printStackTrace();
			}
		} else {
			MessagesDialog.informMessage(this,"Nenhum encargo selecionado.");
		}
	}

	/**
	 * Offsets a charge linked to a convênio by adding a discount of the same value that carries
	 * the same convênio id. Example: a 15.00 charge of convênio 7 gets a 15.00 discount described
	 * as "Manter convênio: 7".
	 */
	private void manterConvenio() {
		Transacao trx = (Transacao) getJtParcelas().getOnlySelectedItem();
		TransacaoEncargo te = (TransacaoEncargo) getJtEncargos().getOnlySelectedItem();
		//
		if (trx != null && te != null) {
			//
			if (te.getIdConvenio() == null) {
				MessagesDialog.informMessage(this,"O encargo selecionado não possui vínculo com convênio");
				return;
			}
			//
			TransacaoDesconto td = new TransacaoDesconto();
			td.setValor(te.getValor());
			//
			td.setDescricao("Manter convênio: " + te.getIdConvenio());
			//
			td.set_dataLimite(Desconto.VENCIMENTO_MES);
			// The discount's limit date is the chosen payment date, with the monthly due-date
			// rule, so the discount applies when paying on that date.
			td.setDataLimiteDesconto(DateUtil.getSQLDate(DateUtil.getSQLDate(getDtPagamento()
					.getDate())));
			td.setIdConvenio(te.getIdConvenio());
			//
			trx.getDescontos().add(td);
			//
			try {
				trx = tm.calculaEncargosEDescontos(trx, trx.getEncargos(), trx
						.getDescontos(), trx.getItens(), DateUtil.getSQLDate(getDtPagamento().getDate()), Session.getUsuario());
				//
				getJtParcelas().getDados().set(getJtParcelas().getSelectedRow(), trx);
				//
				listaEncargosDescontos();
				//
				updateDados(getJtParcelas().getDados());
				//
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (GenericException e) {
				e.printStackTrace();
			}
		} else {
			MessagesDialog.informMessage(this,"Nenhuma transação ou encargo selecionado");
		}
	}

	/**
	 * Adds a manual discount to the selected parcel, suggesting the parcel's total charges as the
	 * default value.
	 */
	private void adicionarDesconto() {
		Transacao trx = (Transacao) getJtParcelas().getOnlySelectedItem();
		//
		if (trx != null) {
			//
			Double valor = MessagesDialog.inputDouble(this, 
					"Informe o valor do desconto:", "Desconto", (trx
							.getValorEncargos() != null ? trx.getValorEncargos().toString() : ""));
			
			//
			if (valor != null) {
				//
				
				String user = Session.getUsuario().getDescricao();			
				double valorEncargos   = trx.getValorEncargos()  == null? 0 : trx.getValorEncargos();
				double valorDescontos  = trx.getValorDescontos() == null? 0 : trx.getValorDescontos();
				
				// Without the special permission a user may discount up to the charges minus the
				// discounts already given. Example: charges 30.00 and discounts 10.00 allow 20.00;
				// asking for 25.00 requires the permission or a master login.
				double descontoPermitido = FinanceiroUtil.subtrai(valorEncargos, valorDescontos, 2);
				//
				if(descontoPermitido < valor && !PermissoesController.getInstance().validaPermissao(this, permissaoDesconto)){
					
					// The master login form is shown through FrameConfig and read back right
					// after; a null user means the login was not completed, and nothing is added.
					FrameLoginUsuarioMaster flum = new FrameLoginUsuarioMaster(this, permissaoDesconto);
					new FrameConfig(this, flum);
					if (flum.getUsuario() == null) {
						return;
					}
					
					// The description records who authorized the discount: the master user when
					// one logged in, otherwise the current user.
					user =flum.getUsuario().getDescricao();
				}
				
				//
				TransacaoDesconto td = new TransacaoDesconto();
				td.setValor(valor);
				//
				td.setDescricao("Desconto Manual (User: "+user+")");
				//
				
				td.set_dataLimite(Desconto.VENCIMENTO_MES);
				td.setDataLimiteDesconto(DateUtil.getSQLDate(DateUtil
						.getSQLDate(getDtPagamento().getDate())));
				//
				trx.getDescontos().add(td);
				//
				try {
					trx = tm.calculaEncargosEDescontos(trx, trx.getEncargos(), trx.getDescontos(), trx.getItens(), 
							DateUtil.getSQLDate(getDtPagamento().getDate()), Session.getUsuario());
					//
					getJtParcelas().getDados().set(getJtParcelas().getSelectedRow(), trx);
					//
					listaEncargosDescontos();
					//
					updateDados(getJtParcelas().getDados());

				} catch (RemoteException e) {
					e.printStackTrace();
				} catch (GenericException e) {
					e.printStackTrace();
				}
			}
		} else {
			MessagesDialog.informMessage(this,"Nenhuma transação selecionada.");
		}
	}

	/**
	 * Removes the selected discount from the selected parcel's list, recalculates that parcel and
	 * writes it back to its row.
	 */
	private void removerDesconto() {
		Transacao trx = (Transacao) getJtParcelas().getOnlySelectedItem();
		TransacaoDesconto te = (TransacaoDesconto) getJtDescontos()
				.getOnlySelectedItem();
		//
		if (te != null) {
			//
			trx.getDescontos().remove(te);
			//
			try {
				trx = tm.calculaEncargosEDescontos(trx, trx.getEncargos(), trx
						.getDescontos(), trx.getItens(), DateUtil.getSQLDate(getDtPagamento().getDate()), Session.getUsuario());
				//
				getJtParcelas().getDados().set(getJtParcelas().getSelectedRow(), trx);
				//
				listaEncargosDescontos();
				//
				updateDados(getJtParcelas().getDados());
				//
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (GenericException e) {
				e.printStackTrace();
			}
		} else {
			MessagesDialog.informMessage(this,"Nenhum encargo selecionado.");
		}
	}
	
	/**
	 * Spreads one discount over all parcels in proportion to each parcel's amount due.
	 */
	private void adicionarDescontoSobTotal() {
		ArrayList<Transacao> trans = getJtParcelas().getDados()  ;
		if(trans.isEmpty())
			return;
		
		double totalAPagar = 0;
		
		for (Transacao t : trans) {
			totalAPagar = FinanceiroUtil.soma(totalAPagar, t.getValorAPagar(), 2);				
		}
		
		Double valorDesconto =MessagesDialog.inputDouble(this, "Informe o valor do desconto:", "Desconto", "");
		
		
		if(valorDesconto == null){
			return;
		}	
		
		// A discount larger than the combined amount due is rejected before any authorization is
		// asked for.
		if(valorDesconto > totalAPagar){
			MessagesDialog.informMessage(this, "O desconto informado está acima do valor total a pagar");
			return;
		}
		
		
		//
			String user = Session.getUsuario().getDescricao();
			boolean userMaster = false;
			double descontoAplicado = 0;
			
			// Authorization pass: each parcel whose free discount margin is below the requested
			// value needs the permission, and the master login is asked for at most once because
			// userMaster stops further prompts.
			for (int i = 0; i < trans.size(); i++) {
				Transacao t = trans.get(i);
				
				double valorEncargos	= t.getValorEncargos() == null ? 0: t.getValorEncargos();
				double valorDescontos	= t.getValorDescontos() == null? 0: t.getValorDescontos();
				double descontoPermitido = FinanceiroUtil.subtrai(valorEncargos, valorDescontos, 2);
				
				//validar acesso master
				if (descontoPermitido < valorDesconto	&& 
					!PermissoesController.getInstance().validaPermissao(this, permissaoDesconto) && 
					!userMaster) {
					
					FrameLoginUsuarioMaster flum = new FrameLoginUsuarioMaster(this, permissaoDesconto);
					new FrameConfig(this, flum);
					// Cancelling the master login returns before any parcel gets a discount.
					if (flum.getUsuario() == null) {
						return;
					}

					user = flum.getUsuario().getDescricao();
					userMaster = true;
				}
			}

			// Distribution pass: the share is the parcel's amount due over the total, with four
			// decimals, and the discount is the value times that share, with two decimals. The
			// last parcel also gets the rounding remainder, so the parts add up exactly.
			for (int i = 0; i < trans.size(); i++) {
				Transacao t = trans.get(i);
				
				double percentualParcela = FinanceiroUtil.divide(t.getValorAPagar(), totalAPagar, 4);
				double valorDescontoTransacao = FinanceiroUtil.multiplica(valorDesconto, percentualParcela, 2);
				
				descontoAplicado = FinanceiroUtil.soma(descontoAplicado, valorDescontoTransacao, 2);
				// Example: three parcels of 100.00 and a 10.00 discount give a share of 0.3333 and
				// 3.33 each; after the third, 9.99 is applied, so the remainder 0.01 makes the
				// last discount 3.34.
				if(i +1 == trans.size()){
					double diff = FinanceiroUtil.subtrai(valorDesconto, descontoAplicado, 2);
					valorDescontoTransacao = FinanceiroUtil.soma(valorDescontoTransacao, diff, 2);
				}
				
				TransacaoDesconto td = new TransacaoDesconto();
				td.setValor(valorDescontoTransacao);
				//
				td.setDescricao("Desconto Manual (User: " + user + ")");
				//
				td.set_dataLimite(Desconto.VENCIMENTO_MES);
				td.setDataLimiteDesconto(DateUtil.getSQLDate(DateUtil
						.getSQLDate(getDtPagamento().getDate())));
				//
				t.getDescontos().add(td);
				//
				try {
					t = tm.calculaEncargosEDescontos(t, t.getEncargos(), t.getDescontos(), t.getItens(),
							DateUtil.getSQLDate(getDtPagamento().getDate()), Session.getUsuario());
					//
					trans.set(i, t);
					//
	
				} catch (RemoteException e) {
					e.printStackTrace();
				} catch (GenericException e) {
					e.printStackTrace();
				}
			}
			
			getJtParcelas().updateUI();
			
			//
			listaEncargosDescontos();
			//
			updateDados(getJtParcelas().getDados());
		
		
	}

	public void onInit() 
	{
		super.onInit();
		// Puts the cursor in the payment date field when the form opens.
		getDtPagamento().getDateEditor().getUiComponent().requestFocusInWindow();
	}

	/**
	 * Saving does not build an object from the fields; salvarCadastro drives the whole receipt, so
	 * this returns null.
	 */
	public Object populaObjeto(Object obj) {
		
		return null;
	}

	public void refreshCampos() {
		// Nenhum campo
	}

	public void resultConsulta(Object obj) {
		// Nenhum campo
	}

	public void changeState(boolean state) {
		// Keeps Confirmar enabled in any state the base class passes in.
		btSalvar.setEnabled(true);
	}

	/**
	 * Replaces the parcel list and reloads the form through lastInstructions.
	 */
	public void setTransacoesParaReceber(ArrayList transacoes){
		this.transacoes = transacoes;
		lastInstructions();
	}
	
	/**
	 * Controls whether the cheque dialog is reused across saves; see manterTelaDeCheques.
	 */
	public void setManterTelaCheques(boolean manter){
		this.manterTelaDeCheques = manter;
	}
	
	/**
	 * Returns false only when the cheque or card step yields nothing or a card is used for an
	 * expense; on every other path, including failed validation and a null payment type, it
	 * returns true.
	 */
	public boolean salvarCadastro(ActionEvent ae) 
	{
		if (validaCampos()) 
		{
			TipoRecebimento tr = lovTipoRecebimento.getObject();
						
			if(tr != null)
			{
				// A payment type counts as a cheque when its description contains CHEQUE in any
				// letter case. A forwarded cheque (one with a repasse date) sets the payment
				// amount to the cheque value and marks deduction on later parcels.
				if(tr.getDescricao().toUpperCase().contains("CHEQUE")) 
				{
					salvarCheque(getTfValorPagamento().getValueNotNullable());
					if (cheque == null){
						return false;
					}
					if(cheque.getDataRepasse() != null){
						tfValorPagamento.setValue(cheque.getValorCheque());
						valorPagamento = cheque.getValorCheque();
						abaterNasProximasParcelas = true;
					}else{
						valorPagamento = null;
					}
				}
				else if(TipoRecebimento.CARTAO.equals(tr.getTipoRecebimento()) || tr.getIsCartao().equals(1))
				{
					if(transacoes.get(0).getOperacao().equals(Transacao.DESPESA)) {
						MessagesDialog.errorMessage("Somente transações de RECEITA podem utilizar Tipo de Recebimento com a opção 'Cartão' habilitada");
						return false;
					}
					
					salvarCartao(getTfValorPagamento().getValueNotNullable());
					if (cartao == null){
						return false;
					}
				}

				// When no cheque value was taken, the amount comes from the payment field and
				// deduction on later parcels is turned off.
				if(valorPagamento == null){
					valorPagamento = getTfValorPagamento().getValueNotNullable();
					abaterNasProximasParcelas = false;
				}
				salvar();
			}
		}
		return true;
	}

	/**
	 * Opens the cheque entry dialog for the first parcel's paying party and stores the cheque it
	 * returns.
	 */
	private void salvarCheque(Double valor) 
	{
		Transacao tt = new Transacao();
		tt = transacoes.get(0);
		Perfil p = new Perfil();
		// The party is the responsável when the first parcel has one, otherwise the pagador; the
		// full Perfil is loaded when the lookup finds it, and lookup errors are only printed.
		p.setIdPerfil(tt.getIdPagador());
		if(tt.getIdResponsavel() != null)
			p.setIdPerfil(tt.getIdResponsavel());
		
		try 
		{
			ArrayList lista = with().findByOthersFields(p, Session.getUsuario());
			if(lista.size() > 0)
				p = (Perfil)lista.get(0);
		} 
		catch (RemoteException e) 
		{
			e.printStackTrace();
		} 
		catch (GenericException e) 
		{
			e.printStackTrace();
		}
		
		
		Cheque ch = new Cheque();
		ch.setIdPagador(p.getIdPerfil());
		// The holder defaults to the parcel's payer name and is replaced by the profile name when
		// one exists; CPF is used for a natural person (FISICA), otherwise the CNPJ when present.
		ch.setTitular(tt.get_pagador());
		if (p != null && p.getNome() != null)
			ch.setTitular(p.getNome());
		
		if (p.getCpf() != null && "FISICA".equals(p.getTipoPessoa()))
			ch.setCPF(p.getCpf());
		else if(p.getCnpj() != null)
			ch.setCNPJ(p.getCnpj());
		
		// In reuse mode the dialog is built once with the profile and account, not with the
		// pre-filled cheque; later saves only set the new amount and advance the cheque number.
		if(manterTelaDeCheques){
			if (frameCheque == null){
				frameCheque = new FrameCadastroTransacaoRecebimentoCheque(this, true, valor, p, lovConta.getObject());
			}else{
				frameCheque.setValor(valor);
				frameCheque.proximoNumero();
			}
		}else if (Transacao.DESPESA.equals(tt.getOperacao()))
		{
          try {
            final ConfiguracaoFinanceiro config = FinanceiroPerfil.getConfig();
            // For an expense, a payment date after the server's today is allowed up to the
            // configured number of future days, and a null setting counts as zero. Example: today
            // the 10th with 5 days allows up to the 15th; a date on the 16th shows the message and
            // returns without opening the dialog.
            final int dias = config.getMaximoDiasPermitidoRecebimentoFuturo() == null ? 0 : config.getMaximoDiasPermitidoRecebimentoFuturo();
            Date rec = dtPagamento.getSQLDate();
            Date hoje = with().getCurrentTimeServer();
            if( DateUtil.compareOnlyDates(rec, hoje) > 0){
            	hoje = DateUtil.adicionaDias( hoje, dias );
            }
            if( DateUtil.compareOnlyDates(rec, hoje) > 0){
              MessagesDialog.informMessage(this, "Não possível registrar o cheque porque a data de pagamento '"+DateUtil.getDataDDMMYYYY(rec)+"' informada  maior que o \nperíodo máximo de pagamentos futuros permitido no sistema '"+DateUtil.getDataDDMMYYYY(hoje)+"'.");
              return;
            }

          } catch (final Exception e) {
            e.printStackTrace();
          }
			
			frameCheque = new FrameCadastroChequeContaPagar( this , true, p, dtPagamento.getSQLDate(), tfValorPagamento.getValueNotNullable(), lovConta.getObject(), lovTipoRecebimento.getObject() );
		}else{
			frameCheque = new FrameCadastroTransacaoRecebimentoCheque(this, true, valor, ch, false, dtPagamento.getSQLDate() , p, lovConta.getObject());
		}

		GuiSecurity.show(this, frameCheque);
		// cheque is whatever the shown dialog reports; salvarCadastro treats a null cheque as an
		// aborted save.
		cheque = frameCheque.getCheque();
	}

	/**
	 * Opens the card receipt dialog for the first parcel and stores the RecebimentoCartao it
	 * returns.
	 */
	private void salvarCartao(Double valor){

		Transacao tt = new Transacao();
		tt = transacoes.get(0);
		Perfil p = new Perfil();
		// Unlike salvarCheque, the card profile is looked up by idPagador only, even when the
		// parcel has a responsável.
		p.setIdPerfil(tt.getIdPagador());
		
		try {
			ArrayList lista = with().findByOthersFields(p, Session.getUsuario());
			if(lista.size() > 0)
				p = (Perfil)lista.get(0);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (GenericException e) {
			e.printStackTrace();
		}
		
		FrameCadastroRecebimentoCartao fcartao = new FrameCadastroRecebimentoCartao(this , true, p, dtPagamento.getSQLDate() , tfValorPagamento.getValueNotNullable(), lovConta.getObject(), lovTipoRecebimento.getObject(), tt);
		new FrameConfig(this , fcartao);
		cartao = fcartao.getRecebimentoCartao();
	}

	/**
	 * Checks that the first parcel's organization matches the logged-in one before receiving; if
	 * that lookup throws, the error is printed and the save goes on.
	 */
	protected void salvar() 
	{
		try {
			Transacao tr = (Transacao)getJtParcelas().getDados().get(0);
			Org org = new Org();
			org.setIdOrg(tr.getId_org());
			org = tm.findByOnlyPrimaryKey(org, Session.getUsuario());
			if(!FramePesquisaTransacao.validaOrgLogado(this, org))
				return;
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		// The Loader drives processarRecebimentoTransacoes and shows progress labels such as "1 de
		// 3 - Parcela(s)"; any failure is printed and shown in an error dialog.
		Loader loader = new Loader(this) {

			public String getStringItem(Object obj, int index) {
				return ((index + 1) + " de "
						+ getJtParcelas().getDados().size() + " - Parcela(s)");
			}

			public void executaAtividade(Object obj) throws GuiException {
				try 
				{
					processarRecebimentoTransacoes();
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
					MessagesDialog.showException(FrameCadastroTransacaoRecebimento.this, e);
				}
			}

			public String getMessagesTermino() {
				return null;
			}
		};
		loader.execute();
		//
	}

	//
	// Métodos

	protected void processarRecebimentoTransacoes() throws Exception 
	{
		// The payment is compared with the amount due plus a configured tolerance (null counts as
		// zero). Example: due 100.00 with tolerance 0.50 treats 100.40 as a normal payment, while
		// 101.00 is an overpayment.
		valorPagamento = new Double(tfValorPagamento.getValueNotNullable());
		Double valorAPagar = new Double(tfValorPagar.getValueNotNullable());
		
		final ConfiguracaoFinanceiro config = FinanceiroPerfil.getConfig();
		valorAPagar += config.getDiferencaValorPagtoEncargo() == null ? 0 : config.getDiferencaValorPagtoEncargo();
		if (valorPagamento > valorAPagar) 
		{
			try {
				Transacao ts = new Transacao();
				Transacao transacao = (Transacao)getJtParcelas().getDados().get(0);
				ts.setIdPagador(transacao.getIdPagador());
				ts.setStatus(Transacao.ATIVO);
				// Finds active, not fully paid parcels that fall due after the first parcel, for
				// the same payer key as in lastInstructions, ordered by due date. A null
				// responsável is written as the SQL literal null, so coalesce falls back to the
				// pagador id.
				String where = " t.situacao <> 'PAGO' " +
								" and t.data_vencimento > '"+Util.dateFormat.format(transacao.getDataVencimento())+"' ";
				where += " and coalesce(t.id_responsavel, t.id_pagador) = coalesce("+String.valueOf( transacao.getIdResponsavel() )+", "+(transacao.getIdPagador())+") ";
				where += " and coalesce(t.id_responsavel, t.id_pagador) = coalesce("+String.valueOf( transacao.getIdResponsavel() )+", "+(transacao.getIdPagador())+") ";
				where += " and coalesce(t.id_responsavel, t.id_pagador) = coalesce("+String.valueOf( transacao.getIdResponsavel() )+", "+(transacao.getIdPagador())+") ";
				where += " and coalesce(t.id_responsavel, t.id_pagador) = coalesce("+String.valueOf( transacao.getIdResponsavel() )+", "+(transacao.getIdPagador())+") ";
				where += " and coalesce(t.id_responsavel, t.id_pagador) = coalesce("+String.valueOf( transacao.getIdResponsavel() )+", "+(transacao.getIdPagador())+") ";

				transacoesPosteriores = (with().findByOthersFields(ts, Session.getUsuario(), where, " t.data_vencimento ", null));	
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (GenericException e) {
				e.printStackTrace();
			}
			
			// With no later parcels the only choices are to create a credit parcel or cancel;
			// otherwise the extra amount can also be deducted from the later parcels.
			if(transacoesPosteriores.size() == 0){
				String opcoes[] = { "Gerar parcela de crédito", "Cancelar" };
				Integer opcao = MessagesDialog.optionButtonMessage(this,
						"O que devo fazer?",
						"O valor do pagamento está maior que o valor devedor, deseja:",
						opcoes);
				// Option 0 is the first button; any other answer, including closing the dialog,
				// returns without receiving, notifying the listener or closing the form.
				if (!opcao.equals(0)) {
					return;
				}else{
					recebimentoTransacao(TransacaoRecebimento.CREDITAR);
				}
			}else{
				String opcoes[] = { "Abater o valor nas próximas parcelas", "Gerar parcela de crédito", "Cancelar" };
				Integer opcao = MessagesDialog.optionButtonMessage(this,
						"O que devo fazer?",
						"O valor do pagamento está maior que o valor devedor, deseja:",
						opcoes);
				if(opcao.equals(0)){
					recebimentoTransacao(TransacaoRecebimento.ABATER);
				}else if(opcao.equals(1)){
					recebimentoTransacao(TransacaoRecebimento.CREDITAR);
				}else{
					return;
				}
			}
		}else{
			recebimentoTransacao(null);
		}
		// After a receipt the caller's listener is told to refresh, and the form closes.
		if (telaFinanceiroAluno != null){
			telaFinanceiroAluno.update(null);
		}
		actionVoltar(null);
	}
	
	/**
	 * Records the receipt through the manager, then handles vouchers for expense parcels and
	 * receipts for income parcels; tratamentoSobra is null for a normal payment or the ABATER or
	 * CREDITAR treatment for an overpayment.
	 */
	public void recebimentoTransacao(String tratamentoSobra){
		try {
			
			boolean isBoleto = false;
			// Any typed boleto code marks the receipt as paid by boleto and is passed along with
			// it.
			if(tfIdBoleto.getValue() != null) {
				isBoleto = true;
			}
			
			// The receipt timestamp comes from the server for the chosen payment date, not from
			// the client clock.
			Timestamp dataRecebimento = with(ApplicationBaseManager.class).getCurrentTimestampServerFromDate(DateUtil.getSQLDate( getDtPagamento().getDate() ));
			
			//
			tm.receberTransacao(getJtParcelas().getDados(), lovConta.getObject(), null,
					 dataRecebimento, null,
					taObservacao.getText(), lovTipoRecebimento.getObject()
							.getIdTipoRecebimento(), valorPagamento, null,
					cheque, cartao, isBoleto, tfIdBoleto.getValue(), Session.getUsuario(), tratamentoSobra, null);
			
			
			// Se a configuração de apresentar opção para anexar comprovante de pagamento estiver habilitada,
			// exibe as telas de upload
			final ConfiguracaoFinanceiro config = FinanceiroPerfil.getConfig();
			// Expense parcels come from the transacoes field; when the voucher option is set to 1,
			// a voucher upload dialog opens for each one in turn.
			ArrayList<Transacao> transacoesContaPagar = new ArrayList<Transacao>(0);
			for (Transacao t : transacoes) {
				if(Transacao.DESPESA.equals(t.getOperacao())){
					transacoesContaPagar.add(t);
				}
			}
			
			if( Validate.eq( config.getApresentarOpcaoParaAnexarComprovantePagamento(), 1) 
					&& Validate.isNotEmpty( transacoesContaPagar )){
				
				for (Transacao t : transacoesContaPagar) {
					FrameCadastroTransacaoComprovante frame = new FrameCadastroTransacaoComprovante(this, true, t.getIdTransacao());
					new FrameConfig(this, frame);					
				}
			}
			
			// This local list shadows the transacoes field; income parcels are taken from the
			// table's current data.
			final ArrayList<Transacao> transacoes =  getJtParcelas().getDados() ;
			ArrayList<Transacao> transacoesContaReceber = new ArrayList<Transacao>(0);
			for (Transacao t : transacoes) {
				if(Transacao.RECEITA.equals(t.getOperacao())){
					transacoesContaReceber.add( t );
				}
			}
			
			// Receipts are printed only for income parcels; without any, the method ends here.
			if( Validate.isEmpty( transacoesContaReceber ) ){
				return;
			}

			// Se a configuração de imprimir recibo automaticamente estiver habilitada então imprimir o recibo.
			if( Validate.eq( config.getImprimirReciboAutomaticamenteAposRecebimento(), 1) ){

			    // Detailed and grouped receipt types print all income parcels together; any other
			    // type prints a receipt for the first income parcel only, deferred to the event
			    // thread.
			    if ( FinanceiroPerfil.getConfig().getTipoRecibo()!= null && (FinanceiroPerfil.getConfig().getTipoRecibo().equals(ConfiguracaoFinanceiro.RECIBO_DETALHADO) || FinanceiroPerfil.getConfig().getTipoRecibo().equals(ConfiguracaoFinanceiro.RECIBO_AGRUPADO))) {
			    	imprimirReciboPagamentoDetalhado(transacoesContaReceber);
				} else {
					SwingUtilities.invokeLater( new Runnable() {
					  @Override
					  public void run() {
						  imprimirReciboPagamento( transacoesContaReceber.get( 0 ) );
					  }
					});
				}				
			
			}
	  } catch (final Exception e) {
	  	e.printStackTrace();
      MessagesDialog.showException( this, e );
    }
  }
	
	/**
	 * Loads the newest active receipt record of the parcel, ordered by receipt date descending,
	 * and prints it; does nothing when none is found.
	 */
	protected void imprimirReciboPagamento( Transacao transacao )
	{
		  try {
			TransacaoRecebimento rec = new TransacaoRecebimento();
				rec.setIdTransacao(transacao.getIdTransacao());
				rec.setStatus("ATIVO");
			final ArrayList<TransacaoRecebimento> recebimentos = with().findByOthersFields( rec, Session.getUsuario() , null, " tr.data_recebimento desc ", 1);
				
			if(Validate.isEmpty(recebimentos)){
				return;
			}
			
			FrameCadastroFinanceiroPagador.imprimeReciboPagamento( this, UtilPrinterFinanceiro.getModelPrinterSystem(), recebimentos.get( 0 ) );
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Prints the detailed receipt or the grouped report for the given parcels according to the
	 * configured receipt type, after an optional confirmation.
	 */
	protected void imprimirReciboPagamentoDetalhado( ArrayList<Transacao> transacoes ) {
	
		try {
			final ConfiguracaoFinanceiro config = FinanceiroPerfil.getConfig();
			if( config == null) {
				
				MessagesDialog.informMessage(this, "Não há nenhuma configuração financeira nesta Organização");
				
			}else{
				
				boolean imprimirRecibo = true;
				if(Validate.eq(config.getEmitirAlertaConfirmacaoImprimirRecibo(), 1)){
					imprimirRecibo = MessagesDialog.confirmMessage(this, "Confirmação", "Deseja imprimir o recibo?");
				}
				
				if(!imprimirRecibo){
					return;
				}
				
				if (config.getTipoRecibo()!= null && config.getTipoRecibo().equals(ConfiguracaoFinanceiro.RECIBO_DETALHADO)) {

					FrameCadastroFinanceiroPagador.imprimeReciboDetalhadoPagamento( this,UtilPrinterFinanceiro.getModelPrinterSystem(), transacoes );				

				}else if(config.getTipoRecibo() != null && config.getTipoRecibo().equals(ConfiguracaoFinanceiro.RECIBO_AGRUPADO)) {
					
					// The grouped receipt is a Jasper report that receives one string built from
					// each parcel's idTransacao as P_IDS_TRANSACAO.
					String jasper = "relReciboAgrupadoPadrao.jasper";
					
					String idTransacao =  StringUtil.commafyIds(transacoes, "idTransacao");
					
					HashMap<String, Object> parameters = new HashMap<String, Object>();
					parameters.put("P_IDS_TRANSACAO", idTransacao);
					
					visualizaRelatorio(this, parameters, jasper);	

					
				}
			}
			
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	
	//
	protected boolean validaCampos() 
	{
		// Checks amount, account, date and payment type in that order; the first missing one shows
		// a message, takes the focus and stops validation. Text that is only a comma counts as
		// blank.
		if (getTfValorPagamento().getText().equals(",")
				|| getTfValorPagamento().getText().isEmpty()) 
		{
			MessagesDialog.informMessage(this,"Favor informar o valor do pagamento que está sendo efetuado.");
			getTfValorPagamento().requestFocus();
			return false;
		}
		else if (getLovConta().getObject() == null)
		{
			MessagesDialog.informMessage(this,"Favor selecionar uma conta bancária.");
			getLovConta().requestFocusComponent();
			return false;
		} 
		else if (getDtPagamento().getDate() == null) 
		{
			MessagesDialog.informMessage(this,"Favor selecionar a data do pagamento.");
			getDtPagamento().getDateEditor().getUiComponent().requestFocus();
			return false;
		} 
		else if(lovTipoRecebimento.getValue() == null) 
		{
			MessagesDialog.informMessage(this,"Selecione um tipo de recebimento.");
			lovTipoRecebimento.getTfCodigo().requestFocus();
			return false;
		}
		else
		return true;
	}
	
	
	/**
	 * Recalculates every parcel from scratch for the payment date, passing null charge, discount
	 * and item lists; a null result drops that parcel from the list.
	 */
	public void carregaEncargosEDescontos()	throws RemoteException, GenericException {
		//
		if(transacoes == null){
			//
			return;
		}
		ArrayList<Transacao> transacoesCalculadas = new ArrayList<Transacao>();
		Transacao t;
		for (Transacao trx: transacoes) 
		{
			t = tm.calculaEncargosEDescontos(trx, null, null, null, DateUtil.getSQLDate(getDtPagamento().getDate()), 
					Session.getUsuario());
			//
			if (t != null)
				transacoesCalculadas.add(t);
		}
		transacoes = transacoesCalculadas;
		// The recalculated list becomes the table data on the Swing event thread, after this
		// method returns.
		SwingUtilities.invokeLater(new Runnable() {			
			public void run() {
				getJtParcelas().setDados(transacoes);
			}
		});
			
	}
	
	
	private JScrollPane jspParcelas;
	private TableBase jtParcelas;
	private JLabel lbDataPagamento;
	private SQLData dtPagamento;
	private JLabel lbTipoPagamento;
	private TipoRecebimentoLov lovTipoRecebimento;
	private JLabel lbTotal;
	private JFormattedTextField tfTotal;
	private JLabel lbTotalPago;
	private DoubleTextField tfTotalPago;
	private JLabel lbValorPagar;
	private MoneyTextField tfValorPagar;
	private JLabel lbValorPagamento;
	private MoneyTextField tfValorPagamento;
	private JPanel panelLinha1;
	private JPanel panelLinha2;

	private JLabel lbConta;
	private ContaLov lovConta;

	private JPanel panelLinha3;
	private JLabel lbObservacao;
	private JScrollPane jspObservacao;
	private JTextArea taObservacao;
	/**
	 * A typed code here marks the receipt as a boleto payment; the field is created inside
	 * getPanelLinha3, so it is null until that panel exists.
	 */
	private IntTextField tfIdBoleto;
	
	private JScrollPane jspEncargos;
	private TableBase jtEncargos;
	private JScrollPane jspDescontos;
	private TableBase jtDescontos;

	protected Botao btAdicionarEncargo;
	protected Botao btRemoverEncargo;
	protected Botao btManterConvenio;
	
	
	protected Botao btAdicionarDesconto;
	protected Botao btRemoverDesconto;
	protected Botao btAdicionarDescontoSobTotal;
	
	private JScrollPane getJspParcelas() {
		if (jspParcelas == null) {
			jspParcelas = new JScrollPane();
			jspParcelas.setViewportView(getJtParcelas());
		}
		return jspParcelas;
	}

	/**
	 * Registers the form as selection listener, which is how picking a row reloads the charge and
	 * discount tables.
	 */
	private TableBase getJtParcelas() {
		if (jtParcelas == null) {
			jtParcelas = new TableBase(modelParcela,
					new Integer[] {}, new Integer[] {}, true);
			jtParcelas.addItemChangeSelection(this);
		}
		return jtParcelas;
	}

	/** This method initializes dtPagamento
	 * 
	 * @return JDateChooser */
	public JDateChooser getDtPagamento() {
		// Defaults to today. A date change reruns lastInstructions, which recalculates charges for
		// the new date and resets the payment field, then refreshes the side tables. When the
		// amount due is below the payment amount, it clears the payment field and runs the handler
		// again.
		if (dtPagamento == null) {
			dtPagamento = new SQLData();
			dtPagamento.setDate(new Date());
			//
			IChangeSelection ic = new IChangeSelection() {

				public void onChangeSelection() 
				{
					lastInstructions();
					listaEncargosDescontos();
					if( getTfValorPagar().getValueNotNullable() < tfValorPagamento.getValueNotNullable())
					{
						tfValorPagamento.setText(null);
						onChangeSelection();
	
					}
				}
				
			};
			//
			dtPagamento.setEvent(ic);
		}
		return dtPagamento;
	}

	/** This method initializes lovTipoRecebimento
	 * 
	 * @return ObjectLov */
	private ObjectLov getCbTipoPagamento() 
	{
		// Payment type lookup: searches return only active types. Choosing a card type with a
		// linked account fills the account and locks it; a card type without an account leaves the
		// account as it is; any other type, or none, clears the account and unlocks it.
		if (lovTipoRecebimento == null) 
		{	
			lovTipoRecebimento = new TipoRecebimentoLov() 
			{
				public Object populaObjeto()
				{
					TipoRecebimento tipo = (TipoRecebimento) super.populaObjeto();
					tipo.setStatus( "ATIVO" );
					return tipo;
				}
				
				public void eventSelection(Object objeto) 
				{
					super.eventSelection(objeto);
					TipoRecebimento tipo = (TipoRecebimento)objeto;
					if(tipo != null && (TipoRecebimento.CARTAO.equals(tipo.getTipoRecebimento()) || tipo.getIsCartao() == 1))
					{
						if (tipo.getIdAgenciaConta() != null) 
						{
							getLovConta().getTfCodigo().setText(tipo.getIdAgenciaConta().toString());
							getLovConta().findByCodigo();
							getLovConta().setState(false);
						}
						
					} 
					else 
					{
						getLovConta().clear();
						getLovConta().setState(true);
					}
				}
				
				public void pesquisar()
				{
					// The search dialog lists only active types and allows a single choice.
					FrameConsultaTipoRecebimentoAtivo fc = new FrameConsultaTipoRecebimentoAtivo(FrameCadastroTransacaoRecebimento.this, true, this);
					fc.setMultipleSelection(false);
					fc.setModal(true);
					GuiSecurity.show(FrameCadastroTransacaoRecebimento.this, fc);
					
				}
			};
			lovTipoRecebimento.setFieldCodigo("idTipoRecebimento");
			lovTipoRecebimento.setFieldDescricao("descricao");
			lovTipoRecebimento.setTelaConsulta("financeiro.gui.consultas.FrameConsultaTipoRecebimento");
			lovTipoRecebimento.setClasse(TipoRecebimento.class);
			lovTipoRecebimento.setPreferredSize(280);
		}
		return lovTipoRecebimento;
	}
	

	/** This method initializes tfTotal
	 * 
	 * @return javax.swing.JFormattedTextField */
	private JFormattedTextField getTfTotal() {
		if (tfTotal == null) {
			// Shows the total in the default locale's currency format and is never editable.
			tfTotal = new JFormattedTextField(NumberFormat.getCurrencyInstance());
			tfTotal.setEditable(false);
		}
		return tfTotal;
	}

	/** This method initializes tfTotalPago
	 * 
	 * @return DoubleTextField */
	public DoubleTextField getTfTotalPago() {
		if (tfTotalPago == null) {
			tfTotalPago = new DoubleTextField();
			tfTotalPago.setEditable(false);
		}
		return tfTotalPago;
	}
	
	/** This method initializes tfValorPagar
	 * 
	 * @return MoneyTextField */
	private MoneyTextField getTfValorPagar() {
		if (tfValorPagar == null) {
			tfValorPagar = new MoneyTextField();
			// Red background for the read-only amount due; the editable payment field below is
			// green.
			tfValorPagar.setBackground(GuiUtil.getVermelho());
			tfValorPagar.setEditable(false);
		}
		return tfValorPagar;
	}
	
	/** This method initializes tfValorPagamento
	 * 
	 * @return MoneyTextField */
	public MoneyTextField getTfValorPagamento() {
		if (tfValorPagamento == null) {
			tfValorPagamento = new MoneyTextField();
			tfValorPagamento.setBackground(GuiUtil.getVerde());
			// Selecting all text on focus lets a typed amount replace the suggested one.
			tfValorPagamento.addFocusListener(new FocusAdapter()
			{
				 public void focusLost(FocusEvent e)
				 {
					 super.focusLost(e);
				 }
			 
			
				 public void focusGained(FocusEvent e) {
					 super.focusGained(e);
					 tfValorPagamento.select(0, tfValorPagamento.getText().length());
				 }
			});
		}
		return tfValorPagamento;
	}

	/** This method initializes panelLinha1
	 * 
	 * @return javax.swing.JPanel */
	private JPanel getPanelLinha1() {
		// Uses the date and payment type labels created in initComponents, which builds them
		// before adding this panel.
		if (panelLinha1 == null) {
			panelLinha1 = new JPanel();
			panelLinha1.setLayout(new FlowLayout(FlowLayout.CENTER));

			panelLinha1.add(lbDataPagamento);
			panelLinha1.add(getDtPagamento());

			panelLinha1.add(lbTipoPagamento);
			panelLinha1.add(getCbTipoPagamento());
		}
		return panelLinha1;
	}

	/** This method initializes panelLinha2
	 * 
	 * @return javax.swing.JPanel */
	private JPanel getPanelLinha2() 
	{
		if (panelLinha2 == null) 
		{
			lbConta = new JLabel();
			lbConta.setText("Conta");
			panelLinha2 = new JPanel();
			panelLinha2.setLayout(new FlowLayout());
			panelLinha2.add(lbConta, null);
			panelLinha2.add(getLovConta(), null);
		}
		return panelLinha2;
	}

	/** This method initializes lovConta
	 * 
	 * @return financeiro.gui.lov.ContaLov */
	public ContaLov getLovConta() 
	{
		if (lovConta == null) 
		{
			lovConta = new ContaLov();
			lovConta.setPreferredSize(250);
		}
		return lovConta;
	}

	/** This method initializes panelLinha3
	 * 
	 * @return javax.swing.JPanel */
	private JPanel getPanelLinha3() {
		if (panelLinha3 == null) {
			lbObservacao = new JLabel();
			lbObservacao.setText("Observação");
			panelLinha3 = new JPanel();
			panelLinha3.setLayout(new FlowLayout());
			panelLinha3.add(lbObservacao, null);
			panelLinha3.add(getJspObservacao(), null);
			
			
			tfIdBoleto = new IntTextField();
			tfIdBoleto.setPreferredSize(100);
			panelLinha3.add(new JLabel("Código Boleto:"), null);
			panelLinha3.add(tfIdBoleto, null);
		}
		return panelLinha3;
	}

	/** This method initializes jspObservacao
	 * 
	 * @return javax.swing.JScrollPane */
	private JScrollPane getJspObservacao() {
		if (jspObservacao == null) {
			jspObservacao = new JScrollPane();
			jspObservacao.setPreferredSize(new Dimension(250, 60));
			jspObservacao.setViewportView(getTaObservacao());
		}
		return jspObservacao;
	}

	/** This method initializes taObservacao
	 * 
	 * @return javax.swing.JTextArea */
	private JTextArea getTaObservacao() {
		if (taObservacao == null) {
			taObservacao = new JTextArea();
			taObservacao.setLineWrap(true);
			taObservacao.setWrapStyleWord(true);
		}
		return taObservacao;
	}

	private JScrollPane getJspEncargos() 
	{
		if (jspEncargos == null) 
		{
			jspEncargos = new JScrollPane();
			jspEncargos.setPreferredSize(new Dimension(200, 120));
			jspEncargos.setViewportView(getJtEncargos());
		}
		return jspEncargos;
	}
	
	private TableBase getJtEncargos() {
		if (jtEncargos == null) {

			// Preferred column widths for description, total and days, in header order.
			jtEncargos = new TableBase(modelEncargo, new Integer[] { 180, 50, 50 }, new Integer[] {}, true);
		}
		return jtEncargos;
	}
	
	private JScrollPane getJspDescontos() 
	{
		if (jspDescontos == null) 
		{
			jspDescontos = new JScrollPane();
			jspDescontos.setPreferredSize(new Dimension(200, 120));
			jspDescontos.setViewportView(getJtDescontos());
		}
		return jspDescontos;
	}
	
	private TableBase getJtDescontos() 
	{
		if (jtDescontos == null) 
		{
			jtDescontos = new TableBase( modelDesconto, new Integer[] {  20,200 }, new Integer[] {}, true);
		}
		return jtDescontos;
	}

	/**
	 * Called by the parcel table when its selection changes.
	 */
	public void onChangeSelection() {
		listaEncargosDescontos();
	}

	/**
	 * Runs on the event thread; both side tables are cleared first so they stay empty when no
	 * parcel is selected, then bound to the selected parcel's own charge and discount lists.
	 */
	public void listaEncargosDescontos() 
	{
		SwingUtilities.invokeLater(new Runnable() {

			public void run() 
			{
				Transacao trx = (Transacao) getJtParcelas().getOnlySelectedItem();
				getJtDescontos().setDados(new ArrayList<Transacao>());
				getJtEncargos().setDados(new ArrayList<Transacao>());
				if (trx != null) {
					getJtDescontos().setDados(trx.getDescontos());
					getJtEncargos().setDados(trx.getEncargos());
				}
				getJtParcelas().updateUI();
			}
		});
	}
	
	protected void actionKeyEnter(){
		// Enter behaves like clicking Confirmar.
		btSalvar.doClick();
	}

	/**
	 * Returns null until getCbTipoPagamento has created the lookup.
	 */
	public ObjectLov getLovTipoRecebimento() {
		return lovTipoRecebimento;
	}

	/**
	 * These setters only swap the field reference; a component already placed in a panel stays
	 * there.
	 */
	public void setLovTipoRecebimento(TipoRecebimentoLov lovTipoRecebimento) {
		this.lovTipoRecebimento = lovTipoRecebimento;
	}

	public IntTextField getTfIdBoleto() {
		return tfIdBoleto;
	}

	public void setTfIdBoleto(IntTextField tfIdBoleto) {
		this.tfIdBoleto = tfIdBoleto;
	}

	public void setDtPagamento(SQLData dtPagamento) {
		this.dtPagamento = dtPagamento;
	}

	public void setTfValorPagamento(MoneyTextField tfValorPagamento) {
		this.tfValorPagamento = tfValorPagamento;
	}

	public void setLovConta(ContaLov lovConta) {
		this.lovConta = lovConta;
	}
	
}

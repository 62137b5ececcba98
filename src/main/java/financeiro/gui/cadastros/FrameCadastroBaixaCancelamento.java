/*
 * Shows a dialog that writes off a set of installments, either as a cancellation or, in the
 * subclass below, as a miscellaneous write-off. The constructor takes the transactions, totals
 * their value, paid and outstanding amounts into read-only money fields, and lists them in a
 * table. When the window opens, the account combo is loaded for the transactions' nature, and the
 * dialog closes if no account qualifies. Confirming checks the required fields and then runs the
 * server registration inside a Loader, which stores the resulting write-off records and closes the
 * dialog when it finishes.
 */
package financeiro.gui.cadastros;

import base.beansutils.FinanceiroUtil;
import base.gui.GuiUtil;
import base.gui.annotation.Permissao;
import base.gui.cadastros.FrameCadastroModelo2;
import base.gui.security.PermissoesController;
import base.security.Session;

import financeiro.gui.components.combo.ComboBoxPlanoContaBaixa;
import financeiro.manager.TransacaoBaixaManager;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.TransacaoBaixa;
import financeiro.persistencia.tables.PlanoConta;

import java.awt.Component;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

import javax.swing.BorderFactory;

import jdaap.exceptions.GuiException;
import jdaap.gui.components.data.SQLData;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.loader.Loader;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.scroll.Scroll;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.components.table.ColumnRenderer;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.components.text.MoneyTextField;
import jdaap.gui.components.text.TextArea;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.exceptions.GenericException;

@Permissao(type = "FORM", value = "financeiro.transacao.baixa.cancelamento")
public class FrameCadastroBaixaCancelamento extends FrameCadastroModelo2 {

	/**
	 * Installments to write off, as given to the constructor; only the first one decides the
	 * account nature.
	 */
	protected ArrayList<Transacao> transacoes;
	/**
	 * Write-off records returned by the server call; they stay null until a save has succeeded.
	 */
	protected ArrayList<TransacaoBaixa> transacoesBaixa;
	protected Scroll scrollParcelas;
	protected TableBase tableParcelas;

	protected Label lbDataPagamento;
	protected SQLData tfDataBaixa;
	protected Label lbTotal;
	protected MoneyTextField tfTotal;
	protected Label lbTotalPago;
	protected MoneyTextField tfTotalPago;
	protected Label lbValorDevedor;
	protected MoneyTextField tfValorDevedor;
	protected Label lbValorBaixa;
	protected MoneyTextField tfValorBaixa;
	protected Label lbObservacao;
	protected TextArea tfObservacao;
	protected Label lbPlanoContaBaixa;
	protected ComboBoxPlanoContaBaixa tfPlanoContaBaixa;
	protected Panel panel;
	
	
	/**
	 * The fields filled by updateDados are created in initComponents, which must have run by the
	 * time lastInstructions is called here.
	 */
	public FrameCadastroBaixaCancelamento(Window owner, boolean modal, ArrayList<Transacao> transacoes) {
		super(owner, modal);
		this.transacoes = transacoes;
		lastInstructions();
	}

	private void lastInstructions() {
		// With a null or empty list, nothing is totalled and the money fields and table keep
		// whatever they had.
		if (transacoes == null || transacoes.isEmpty()) {
			return;
		}
		updateDados(transacoes);
	}

	/**
	 * Three running sums are built, then each installment's valorDevedor is set to its full
	 * valorAPagar, so the whole outstanding amount is what gets written off. For example,
	 * installments of 100 (30 paid, 70 owed) and 50 (paid null, 50 owed) give total 150, pago 30
	 * and devedor 120, and valor baixa is also set to 120.
	 */
	private void updateDados(ArrayList<Transacao> transacoes) {

		Double total = (double) 0;
		Double totalPago = (double) 0;
		Double totalDevedor = (double) 0;

		for (Transacao itemTransacao : transacoes) {
			// Every addition goes through FinanceiroUtil.soma with 2 as its last argument; a null
			// paid or owed amount is counted as 0.0, but getValor is passed through unchanged.
			total = FinanceiroUtil.soma(total, itemTransacao.getValor(), 2);
			totalPago = FinanceiroUtil.soma(totalPago, itemTransacao.getValorPagoReal() != null ? itemTransacao.getValorPagoReal().doubleValue() : 0.0, 2);
			totalDevedor = FinanceiroUtil.soma(totalDevedor, itemTransacao.getValorAPagar() != null ? itemTransacao.getValorAPagar().doubleValue() : 0.0, 2);

			itemTransacao.setValorDevedor(itemTransacao.getValorAPagar());
		}

		tfTotal.setValue(total);
		tfTotalPago.setValue(totalPago);
		tfValorDevedor.setValue(totalDevedor);
		// The write-off value is not editable and always equals the outstanding total.
		tfValorBaixa.setValue(totalDevedor);
		tableParcelas.setDados(transacoes);
	}

	public void initComponents() {
		initTelaInfo("Baixa por cancelamento", "Informe os valores referente a baixa das parcelas...", "");

		ArrayList<CellConfig> columns = new ArrayList<CellConfig>();
		columns.add(new CellConfig("Data Vencimento","dataVencimento", 100));
		columns.add(new CellConfig("Valor", "valor", 80));
		columns.add(new CellConfig("Pago", "valorPago", 80));
		columns.add(new CellConfig("Encargos", "valorEncargos", 80));
		columns.add(new CellConfig("Descontos", "valorDescontos", 80));
		columns.add(new CellConfig("Devedor", "valorAPagar", 80));

		tableParcelas = new TableBase(columns, true);
		// All the money columns use ColumnRenderer; the due-date column keeps the table's default
		// renderer.
		tableParcelas.getColumn("Valor").setCellRenderer(new ColumnRenderer());
		tableParcelas.getColumn("Pago").setCellRenderer(new ColumnRenderer());
		tableParcelas.getColumn("Encargos").setCellRenderer(new ColumnRenderer());
		tableParcelas.getColumn("Descontos").setCellRenderer(new ColumnRenderer());
		tableParcelas.getColumn("Devedor").setCellRenderer(new ColumnRenderer());

		panelCenter.setLayout(new GridBagLayout());
		
		panel = new Panel();
		lbValorBaixa = new Label();
		lbValorBaixa.setText("Valor baixa:");
		
		lbValorDevedor = new Label();
		lbValorDevedor.setText("Total devedor:");
		
		lbTotalPago = new Label();
		lbTotalPago.setText("Total Pago:");
		
		lbTotal = new Label();
		lbTotal.setText("Total");
		
		lbDataPagamento = new Label();
		lbDataPagamento.setText("Data da baixa:");
		
		
		panel.setSize(600, 450);
		panel.setLayout(new GridBagLayout());
		
		
		lbObservacao = new Label();
		lbObservacao.setText("Motivo da baixa");
		
		tfObservacao = new TextArea();
		tfObservacao.setPreferredSize(100, 150);
		scrollParcelas = new Scroll(tableParcelas);
		scrollParcelas.setPreferredSize(100, 150);
		panel.add(scrollParcelas, grid().pos(0, 0).expandAll());
		
		tfDataBaixa = new SQLData();
		tfDataBaixa.setDate(new Date());
		// The write-off date defaults to today, and its state depends on whether the user holds
		// the separate change-date permission.
		tfDataBaixa.setState(PermissoesController.getInstance().validaPermissao(this, "financeiro.transacao.baixa.cancelamento.alterar.data.baixa"));

		tfValorDevedor = new MoneyTextField();
		tfValorDevedor.setBackground(GuiUtil.getVermelho());
		tfValorDevedor.setEditable(false);
		
		tfTotal = new MoneyTextField();
		tfTotal.setEditable(false);
		
		tfTotalPago = new MoneyTextField();
		tfTotalPago.setEditable(false);

		tfValorBaixa = new MoneyTextField();
		tfValorBaixa.setBackground(GuiUtil.getVerde());
		tfValorBaixa.setEditable(false);
		
		tfTotal.setPreferredSize(80);
		tfTotalPago.setPreferredSize(80);
		tfValorDevedor.setPreferredSize(80);
		tfValorBaixa.setPreferredSize(80);
		
		lbPlanoContaBaixa = new Label("Conta para Baixa:");
		tfPlanoContaBaixa = new ComboBoxPlanoContaBaixa(false);
		// The two flags from the overridable getters tell the combo which kind of write-off
		// account to offer; this class enables cancellation and the subclass enables the
		// miscellaneous kind.
		tfPlanoContaBaixa.setBaixaCancelamento(getBaixaCancelamento());
		tfPlanoContaBaixa.setBaixaDiversa(getBaixaDiversa());
		
		Panel panelTotais = new Panel();
		panelTotais.add(lbDataPagamento, grid().pos(2, 0));
		panelTotais.add(tfDataBaixa, grid().pos(2, 1));
		panelTotais.add(lbTotal, grid().pos(2, 2));
		panelTotais.add(tfTotal, grid().pos(2, 3));
		panelTotais.add(lbTotalPago, grid().pos(2, 4));
		panelTotais.add(tfTotalPago, grid().pos(2, 5));
		panelTotais.add(lbValorDevedor, grid().pos(2, 6));
		panelTotais.add(tfValorDevedor, grid().pos(2, 7));
		panelTotais.add(lbValorBaixa, grid().pos(2, 8));
		panelTotais.add(tfValorBaixa, grid().pos(2, 9));
		
		panel.add(panelTotais, grid().pos(2, 0));
		panel.add(lbPlanoContaBaixa, grid().pos(3, 0).west());
		panel.add(tfPlanoContaBaixa, grid().pos(4, 0).west());
		panel.add(lbObservacao, grid().pos(5, 0).west());
		panel.add(tfObservacao, grid().pos(6, 0).expandAll());
		panel.setBorder(BorderFactory.createTitledBorder("Transações"));
		
		panelCenter.add(panel, grid().pos(1,0));
		
		btSalvar.setText("Confirmar");
		
		// Tab order runs through account, reason, the confirm button and the date editor, in that
		// order.
		Vector<Component> c = new Vector<>();
		c.add(tfPlanoContaBaixa);
		c.add(tfObservacao.getTextArea());
		c.add(btSalvar);
		c.add(tfDataBaixa.getDateEditor().getUiComponent());
		
		setFocusTraversalPolicy(new GuiUtil.ListFocusTraversalPolicy(c));
		tfObservacao.requestFocusComponent();
		
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowOpened(WindowEvent e) {
				super.windowOpened(e);
				
				// The combo is filtered and loaded only once the window is open, because the
				// nature comes from the transactions list.
				tfPlanoContaBaixa.setNaturezaConta(getNaturezaConta());
				tfPlanoContaBaixa.refresh();
				
				// If no account matches, the user is told and the dialog closes at once, so a
				// write-off can't be confirmed without an account.
				if(tfPlanoContaBaixa.getDados().isEmpty())
				{
					MessagesDialog.informMessage(FrameCadastroBaixaCancelamento.this, "Erro", "Nenhum plano de conta configurado para baixa ou a natureza "
							+ "\ndo plano de conta é divergente da transação.");
					actionVoltar(null);
				}
			}
		});
	}
	
	/**
	 * Returns null for a null or empty list. Otherwise the first transaction's operation decides:
	 * RECEITA maps to the revenue nature, and anything else, including null, maps to the expense
	 * nature.
	 */
	public String getNaturezaConta() {
		if(transacoes == null || transacoes.isEmpty()) {
			return null;
		}
		
		Transacao t = transacoes.get(0);
		
		if(Transacao.RECEITA.equals(t.getOperacao())) {
			return PlanoConta.RECEITA;
		}
		else {
			return PlanoConta.DESPESA;
		}
	}

	protected Integer getBaixaDiversa() {
		return null;
	}

	protected Integer getBaixaCancelamento() {
		return 1;
	}

	@Override
	public Object populaObjeto(Object obj) {
		return null;
	}

	@Override
	public void refreshCampos() {
		
	}

	public void resultConsulta(Object obj) {
		
	}

	/**
	 * The state argument is ignored; the confirm button is enabled in every case.
	 */
	@Override
	public void changeState(boolean state) {
		btSalvar.setEnabled(true);		
	}
	
	/**
	 * Returns false when validation fails and true once the Loader has started, so true does not
	 * mean the registration succeeded.
	 */
	public boolean salvarBaixa() {
		if(!validaCampos()) {
			return false;
		}
		
		Loader loader = new Loader(this) {

			@Override
			public void executaAtividade(Object obj) throws GuiException {
				try {
					// The registration call receives the same list that updateDados totalled,
					// along with the chosen date, account, reason, and the session's organization
					// and user.
					transacoesBaixa = with(TransacaoBaixaManager.class).registrarBaixaCancelamento(transacoes, tfDataBaixa.getSQLDate(), 
							tfPlanoContaBaixa.getObject().getIdPlanoConta(), tfObservacao.getValue(), Session.getOrganizacao(), 
							null, Session.getUsuario());
				} catch (RemoteException e1) {
					// Remote and persistence failures are printed and shown to the user, and
					// transacoesBaixa keeps its earlier value.
					e1.printStackTrace();
					MessagesDialog.showException(FrameCadastroBaixaCancelamento.this, e1);
				} catch (GenericException e1) {
					e1.printStackTrace();
					MessagesDialog.showException(FrameCadastroBaixaCancelamento.this, e1);
				}
			}

			@Override
			public String getStringItem(Object obj, int index) {
				// Progress text counts table rows, so index 0 of three rows reads "1 de 3 -
				// Parcela(s)".
				return (index+1)+" de "+tableParcelas.getDados().size()+" - Parcela(s)";
			}

			public String getMessagesTermino() {
				return null;
			}

			@Override
			public void finish() {
				super.finish();
				// The dialog closes after the Loader finishes.
				actionVoltar(null);
			}
		
		};
		
		loader.execute();
		return true;
	}

	@Override
	protected boolean validaCampos() {
		if(tfValorBaixa.getText().equals(",") || tfValorBaixa.getText().isEmpty()) {
			MessagesDialog.informMessage(this, "Favor informar o valor das baixas nas transações");
			tfValorBaixa.requestFocus();
			return false;
		}
		
		if(tfDataBaixa.getDate() == null) {
			MessagesDialog.informMessage(this, "Informe a data da baixa");
			tfDataBaixa.getDateEditor().getUiComponent().requestFocus();
			return false;
		}
		
		// A reason made only of spaces is rejected because it is trimmed first.
		if(tfObservacao.getValue().trim().isEmpty()) {
			MessagesDialog.informMessage(this, "Informe o motivo da baixa");
			tfObservacao.requestFocusComponent();
			return false;
		}
		
		if(tfPlanoContaBaixa.getObject() == null) {
			MessagesDialog.informMessage(this, "Informe a conta para registrar a baixa");
			tfPlanoContaBaixa.requestFocusComponent();
			return false;
		}
		
		return true;
	}

	public boolean insertOrUpdate() {
		return salvarBaixa();
	}
	
	/**
	 * Enter triggers the same path as clicking Confirmar.
	 */
	protected void actionKeyEnter() {
		btSalvar.doClick();
	}

	/**
	 * Only the field reference changes; the component added to the layout in initComponents stays
	 * where it is.
	 */
	public void setDtPagamento(SQLData dtPagamento) {
		this.tfDataBaixa = dtPagamento;
	}

	public void setTfValorPagamento(MoneyTextField tfValorPagamento) {
		this.tfValorBaixa = tfValorPagamento;
	}
	
	public ArrayList<TransacaoBaixa> getTransacoesBaixa() {
		return transacoesBaixa;
	}

	public void setTransacoesBaixa(ArrayList<TransacaoBaixa> transacoesBaixa) {
		this.transacoesBaixa = transacoesBaixa;
	}
}

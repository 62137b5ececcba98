/*
 * Runs a dialog that reconciles card-receipt instalments and can later show or cancel a saved
 * reconciliation. Given a list of instalments, it fills the table, recomputes the totals after
 * each cell edit, and on save sends the rows, the date and the three totals to
 * CartaoCreditoManager. Given a single instalment, it loads that instalment's saved reconciliation
 * and its sibling rows into a read-only view, where the only action is cancelling it. The table,
 * fields and buttons built in initComponents are shared by every other method.
 */
package financeiro.gui.cadastros;

import base.beansutils.FinanceiroUtil;
import base.gui.Botao;
import base.gui.GuiUtil;
import base.gui.annotation.Permissao;
import base.gui.cadastros.FrameCadastroModelo2;
import base.security.Session;

import financeiro.gui.pesquisa.FramePesquisaCartaoRecebimento;
import financeiro.manager.cartao.CartaoCreditoManager;
import financeiro.persistencia.tables.CartaoConciliacao;
import financeiro.persistencia.tables.RecebimentoCartaoParcela;
import financeiro.persistencia.tables.Transacao;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Calendar;

import javax.swing.AbstractAction;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import jdaap.gui.components.data.SQLData;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.scroll.Scroll;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.components.table.ColumnRenderer;
import jdaap.gui.components.table.SimpleCellEditor;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.components.text.DoubleTextField;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.exceptions.GenericException;

@Permissao(type="FORM", value="cadastro.conciliacao.cartao")
public class FrameCadastroConciliacaoCartao extends FrameCadastroModelo2{
	
	FramePesquisaCartaoRecebimento frame = new FramePesquisaCartaoRecebimento(null, false);
	/**
	 * Single instalment for view mode; it is left null in entry mode, so onInitVisualizacao
	 * returns early there.
	 */
	RecebimentoCartaoParcela parcela;
	/**
	 * Set only after a successful load in onInitVisualizacao and then passed to the cancel call.
	 */
	CartaoConciliacao conciliacao;
	
	private SQLData tfDataConciliacao;
	private DoubleTextField tfTotalParcela;
	private DoubleTextField tfTotalTaxa;
	private DoubleTextField tfTotalLiquido;
	
	private Botao btCancelarConciliacao;
	
	private TableBase table;
	
	/**
	 * Entry mode: this relies on table already existing when super returns.
	 */
	public FrameCadastroConciliacaoCartao(Window window, boolean modal, ArrayList<RecebimentoCartaoParcela> parcelas) {
		super(window, modal);
		// Each row starts with the paid value equal to the expected value, so refreshTotal counts
		// every row and validaCampos accepts the list unless a value is later cleared.
		for(RecebimentoCartaoParcela parc : parcelas) {
			parc.setValorPago(parc.getValorPrevisto());
		}
		this.table.setDados(parcelas);
		this.refreshTotal();
	}
	
	public FrameCadastroConciliacaoCartao(Window window, boolean modal, RecebimentoCartaoParcela parcela) {
		super(window, modal);
		this.parcela = parcela;
		this.onInitVisualizacao();
	}

	public void initComponents() {
		initTelaInfo(
				"Conciliação de Cartão",
				"Informe os valores para conciliacao do cartão...",
				"cartao_credito_40.png"
				);
		
		tfDataConciliacao = new SQLData();
		tfTotalParcela = new DoubleTextField();
		tfTotalLiquido = new DoubleTextField();
		tfTotalTaxa = new DoubleTextField();
		tfDataConciliacao.setDate(Calendar.getInstance().getTime());
		
		btCancelarConciliacao = new Botao(FrameCadastroConciliacaoCartao.this, "Cancelar Conciliação", null, 'C', "");
		btCancelarConciliacao.addActionListener(new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				cancelarConciliacao();
			}
		});
		
		ArrayList<CellConfig> columns = new ArrayList<>();
		columns.add(new CellConfig("Nr.", "$nr", 40));
		columns.add(new CellConfig("+/-", "_operacao", 40));
		columns.add(new CellConfig("Titular", "_titular", 200));
		columns.add(new CellConfig("Valor Parc.", "valorParcela", 80, false));
		columns.add(new CellConfig("Valor Taxa", "valorTaxa", 80, false));
		// Overriding setValueAt makes every committed cell edit recompute the three totals at
		// once.
		table = new TableBase(columns, false) {
			@Override
			public void setValueAt(Object aValue, int row, int column) {
				super.setValueAt(aValue, row, column);
				refreshTotal();
			}
		};
		
		table.getColumn("+/-").setCellRenderer(new ColumnRenderer() {
			@Override 
			public Component getTableCellRendererComponent(JTable t, Object value, boolean n, boolean h, int r, int c) {
				// The text is set before calling super, and the colour is applied to the component
				// super returns: blue for RECEITA, red for DESPESA, black for any other string.
				setText((String)value);
				Component comp = super.getTableCellRendererComponent(t, value, n, h, r, c);
				comp.setFont(new Font("SansSerif", Font.BOLD, 16));
				if(value != null && value instanceof String) {
					if(Transacao.RECEITA.equals((String)value)) {
						comp.setForeground(Color.BLUE);
					}else if(Transacao.DESPESA.equals((String)value)) {
						comp.setForeground(Color.RED);
					}else {
						comp.setForeground(Color.BLACK);
					}
				}
				return comp;
			}
		});
		
		TableBase.addSimpleCellEditor(table);
		GuiUtil.setTableEnterAction(table);
		table.setDefaultRenderer(Double.class, new DefaultTableCellRenderer());
		// Pressing the mouse on the table ends the default editor's edit, so a pending value is
		// committed through setValueAt and the totals update.
		table.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				SimpleCellEditor editor = (SimpleCellEditor)table.getDefaultEditor(Object.class);
				editor.setInFocus(false);
				editor.stopCellEditing();
			}
		});
		
		tfTotalParcela.setPreferredSize(100, 23);
		tfTotalLiquido.setPreferredSize(100, 23);
		tfTotalTaxa.setPreferredSize(100, 23);
		// The totals are computed, not typed, so their fields are set read-only.
		tfTotalParcela.setState(false);
		tfTotalLiquido.setState(false);
		tfTotalTaxa.setState(false);
		
		Panel panel = new Panel();
		panel.add(new Label("Data Conciliação:"), label().line(0).col(0));
		panel.add(tfDataConciliacao, grid().line(0).col(1).west());
		
		Scroll scroll = new Scroll(table);
		scroll.setPreferredSize(new Dimension(503, 300));
		panel.add(scroll, grid().line(1).col(0).west().width(5));
		
		Panel panelt = new Panel();
		panelt.add(new Label("Total Parc.:"), label().line(2).col(0));
		panelt.add(tfTotalParcela, grid().line(2).col(1));
		panelt.add(new Label("Total Taxas:"), label().line(2).col(2));
		panelt.add(tfTotalTaxa, grid().line(2).col(3));
		panelt.add(new Label("Total Líquido:"), label().line(2).col(4));
		panelt.add(tfTotalLiquido, grid().line(2).col(5));
		
		panel.add(panelt, grid().line(2).col(0).east().width(2));
		
		panelCenter.setLayout(new GridBagLayout());
		panelCenter.add(panel, grid().expandAll().margin(5));
		
		this.btSalvar.setText("Conciliar Cartão");
		this.btSalvar.setMnemonic('o');
		this.panelSouth.add(btCancelarConciliacao);
		// Cancel is hidden in entry mode and shown only once a saved reconciliation has loaded.
		this.btCancelarConciliacao.setVisible(false);
		
		this.panelSouth.add(this.btVoltar);
		this.btVoltar.setText("Cancelar");
		
		// Called both here and from the single-instalment constructor; the null guard inside means
		// the load happens only once both the fields and parcela exist.
		this.onInitVisualizacao();
	}
	
	/**
	 * Loads a saved conciliation and switches the form to read-only view. Any failure, including
	 * the two GenericExceptions below, is caught here and shown to the user, and the form stays in
	 * entry mode with btSalvar visible.
	 */
	public void onInitVisualizacao() {
		if(this.tfDataConciliacao == null || this.parcela == null) {
			return;
		}
		try {
			CartaoConciliacao conciliacao = new CartaoConciliacao();
			conciliacao.setIdCartaoConciliacao(parcela.getIdCartaoConciliacao());
			
			// The local variable shadows the field, which is assigned only after the not-found
			// check below passes.
			conciliacao = with().findByOnlyPrimaryKey(conciliacao, Session.getUsuario());
			if(conciliacao == null || conciliacao.getIdCartaoConciliacao() == null) {
				throw new GenericException("Esta parcela não possui Conciliação vinculada");
			}
			this.conciliacao = conciliacao;
			
			// The query filters only by the instalment's profile, so the removeIf keeps just the
			// rows linked to this reconciliation's id.
			ArrayList<RecebimentoCartaoParcela> parcs = with().findByOthersFields(new RecebimentoCartaoParcela(), Session.getUsuario(), "rc.id_perfil = "+parcela.get_idPerfil(), null, null);
			parcs.removeIf(p -> !this.conciliacao.getIdCartaoConciliacao().equals(p.getIdCartaoConciliacao()));
			if(parcs.isEmpty()) {
				throw new GenericException("Não foram encontradas parcelas nesta conciliação");
			}
			this.table.setDados(parcs);
			this.table.updateUI();
			this.tfDataConciliacao.setValue(conciliacao.getDataConciliacao());
			this.tfDataConciliacao.setState(false);
			this.btSalvar.setVisible(false);
			
			this.btVoltar.setText("Voltar");
			this.btCancelarConciliacao.setVisible(true);
			
			// In view mode the totals come from the saved reconciliation, not from refreshTotal.
			this.tfTotalParcela.setValue(conciliacao.getTotalPago());
			this.tfTotalLiquido.setValue(conciliacao.getTotalLiquido());
			this.tfTotalTaxa.setValue(conciliacao.getTotalTaxa());
			
		} catch (Exception e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
			return;
		}
	}
	
	/**
	 * Rows with a null paid value are skipped. A RECEITA row adds its instalment and fee values,
	 * and any other operation subtracts them. For example, a RECEITA row of 100.00 with fee 3.00
	 * and a DESPESA row of 20.00 with fee 0.50 give 80.00 in total, 2.50 in fees and 77.50 net.
	 */
	public void refreshTotal() {
		double total = 0;
		double totalTaxa = 0;
		ArrayList<RecebimentoCartaoParcela> parcelas = this.table.getDados();
		for(RecebimentoCartaoParcela parc : parcelas) {
			if(parc.getValorPago() != null) {
				if(Transacao.RECEITA.equals(parc.get_operacao())) {
					total = FinanceiroUtil.soma(total, parc.getValorParcela(), 2);
					totalTaxa = FinanceiroUtil.soma(totalTaxa, parc.getValorTaxa(), 2);
				}else {
					total = FinanceiroUtil.subtrai(total, parc.getValorParcela(), 2);
					totalTaxa = FinanceiroUtil.subtrai(totalTaxa, parc.getValorTaxa(), 2);
				}
			}
		}
		parcelas.forEach(bla -> {
			
		});
		this.tfTotalParcela.setValue(total);
		this.tfTotalTaxa.setValue(totalTaxa);
		this.tfTotalLiquido.setValue(FinanceiroUtil.subtrai(total, totalTaxa, 2));
	}
	
	@Override
	public void refreshCampos() {}
	
	/**
	 * Reachable only through btCancelarConciliacao, which becomes visible after onInitVisualizacao
	 * has set conciliacao. The user must confirm first, and on success the frame is closed.
	 */
	private void cancelarConciliacao() {
		if(!MessagesDialog.confirmMessageSimNao(this, "Cancelar Conciliação Cartão", "Deseja realmente cancelar a conciliação destas parcelas??")) {
			return;
		}
		try {
			with(CartaoCreditoManager.class).cancelarConciliacao(conciliacao, Session.getUsuario(), null);
			MessagesDialog.successMessage(this, "Cancelamento realizado com sucesso");
			this.dispose();
			this.dispose();
		} catch (RemoteException e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		} catch (GenericException e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		}
	}
	
	@Override
	protected boolean validaCampos() {
		if(this.tfDataConciliacao.getValue() == null) {
			MessagesDialog.informMessage(this, "Informe a data de conciliação");
			return false;
		}
		if(this.table.getDados().size() == 0) {
			MessagesDialog.informMessage(this, "Nenhuma parcela de cartão para conciliar");
			return false;
		}
		ArrayList<RecebimentoCartaoParcela> parcelas = this.table.getDados();
		for(RecebimentoCartaoParcela parc : parcelas) {
			if(parc.getValorPago() == null) {
				MessagesDialog.informMessage(this, "Existem valores pagos informados incorretamente");
				return false;
			}
		}
		
		return true;
	}

	/**
	 * The totals sent are the values last written by refreshTotal into the read-only fields. The
	 * frame closes itself on success, and the method returns false on both paths; any exception is
	 * only shown to the user.
	 */
	public boolean insertOrUpdate() {
		ArrayList<RecebimentoCartaoParcela> parcelas = this.table.getDados();
		try {
			with(CartaoCreditoManager.class).conciliarParcelas(parcelas, this.tfDataConciliacao.getTimestampValue(), this.tfTotalParcela.getValue(), this.tfTotalTaxa.getValue(), this.tfTotalLiquido.getValue(), Session.getUsuario(), null);
			MessagesDialog.successMessage(this, "Conciliação realizada com sucesso");
			this.dispose();
		} catch (Exception e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		}
		return false;
	}
}

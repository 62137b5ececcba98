/*
 * Shows the cheques held in each cash box or bank account, with per-account totals on the left and
 * the selected account's cheques on the right, and sends cheque operations to other screens.
 * refreshCampos loads the account rows into tableContas and then calls listarCheques.
 * listarCheques reloads tableCheques for the one selected account, and it runs again whenever the
 * account selection changes. Each cheque menu item passes the selected cheques to a static
 * operation on FramePesquisaCheque, then reloads either everything through refreshCampos or only
 * the cheque list through listarCheques. initComponents must run before refreshCampos can load
 * anything.
 */
package financeiro.gui.cadastros;

import base.beansutils.FinanceiroUtil;
import base.gui.Botao;
import base.gui.annotation.Permissao;
import base.gui.cadastros.FrameCadastroModelo2;
import base.gui.components.button.ButtonPopUp;
import base.gui.security.GuiSecurity;
import base.manager.local.FacadeFactoryLocal;
import base.persistencia.tables.perfil.Perfil;
import base.security.Session;
import base.util.validate.Validate;

import financeiro.gui.pesquisa.FramePesquisaCheque;
import financeiro.persistencia.tables.Cheque;
import financeiro.persistencia.tables.ChequeSaldoConta;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.Transferencia;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.JTable;

import jdaap.gui.FrameConfig;
import jdaap.gui.components.combo.Combo;
import jdaap.gui.components.data.DateUtil;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.scroll.Scroll;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.components.table.ColumnRenderer;
import jdaap.gui.components.table.IChangeSelection;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.components.table.TotalColumnSoma;
import jdaap.gui.consulta.IResultConsulta;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;

/**
 * Access to the form is tied to the FORM permission key given here.
 */
@Permissao(type="FORM",value="controle.cheque.caixa")
public class FrameControleChequeEmCaixa extends FrameCadastroModelo2 {

	protected Panel panel;
	/**
	 * Rows are ChequeSaldoConta objects, and the single selected row decides which account
	 * listarCheques loads.
	 */
	protected TableBase tableContas;
	/**
	 * Rows are Cheque objects, which the renderers, the total column and every action cast back
	 * from the table data.
	 */
	protected TableBase tableCheques;
	protected Scroll scrollContas;
	protected Scroll scrollCheques;
	protected Panel panelContas;
	protected Panel panelCheques;
	/**
	 * Popup button that groups the cheque state operations (deposit, return, reconcile, cancel,
	 * redeem, reverse and their undos).
	 */
	protected ButtonPopUp btCheque;
	protected Botao btDadosCheque;
	protected Botao btTransferirCheque;
	protected ButtonPopUp btVisualizarFinanceiro;
	/**
	 * Ordering combo filled in initComponents with label and field pairs.
	 */
	protected Combo tfOrdenarPor;
	
	public FrameControleChequeEmCaixa (Window win, boolean modal) {
		super(win, modal);
	}
	
	/**
	 * Builds both tables, their listeners and renderers, the action buttons and the grid layout,
	 * then empties the south panel.
	 */
	public void initComponents() {
		initTelaInfo("Controle de Cheques em Caixa", "Lista dos cheques em caixa ou depositados...", "cheque_caixa_50.png");
		
		panelCenter.setLayout(new GridBagLayout());
		
		panel = new Panel();
		panelContas = new Panel("Caixas/Contas");

		ArrayList<CellConfig> columns = new ArrayList<CellConfig>();
		columns.add(new CellConfig("Caixa/Conta", "agenciaConta", 130));
		columns.add(new CellConfig("Saldo", "saldo", 80));
		columns.add(new CellConfig("Recebido", "totalRecebido", 80));
		columns.add(new CellConfig("Repasse", "totalRepasse", 80));
		tableContas = new TableBase(columns, true);
		scrollContas = new Scroll(tableContas);
		scrollContas.setPreferredSize(320, 400);

		// Selecting another account reloads the cheque table, so the right side always matches the
		// selected account.
		tableContas.addItemChangeSelection(new IChangeSelection() {
			public void onChangeSelection() {
				FrameControleChequeEmCaixa.this.listarCheques();
			}
		});
		
		
		panelCheques = new Panel("Cheques em Caixa/Conta");
		
		columns = new ArrayList<CellConfig>();
		columns.add(new CellConfig("Nr.", "$nr", 30));
		columns.add(new CellConfig("+/-", "_operacao", 30));
		columns.add(new CellConfig("Nr. Cheque", "chequeNumero", 70));
		columns.add(new CellConfig("Pagador", "_pagador", 130));
		columns.add(new CellConfig("Fornecedor/Repassado para", "_fornecedor", 130));
		columns.add(new CellConfig("Valor", "valorCheque", 70));
		columns.add(new CellConfig("Situação", "situacao", 80));
		columns.add(new CellConfig("Dt. Recebimento", "dataRecebimento", 110));
		columns.add(new CellConfig("Status Recebimento", "_statusRecebimento", 100));
		columns.add(new CellConfig("Dt. Repasse", "dataRepasse", 110));
		columns.add(new CellConfig("Dt. Dep.", "dataDeposito", 110));
		columns.add(new CellConfig("Dt. Prev. Dep", "dataPrevistaDeposito", 110));
		columns.add(new CellConfig("Dt. Conciliação", "dataBaixa", 110));		
		columns.add(new CellConfig("Dt. Resgate", "dataResgate", 110));
		columns.add(new CellConfig("Dt. Baixa", "dataBaixa", 110));
		columns.add(new CellConfig("Nr. Devoluções", "_nrDevolucao", 100));
		columns.add(new CellConfig("ID Cheque", "idCheque", 70));
		columns.add(new CellConfig("Mot. Dev. 1", "_motivoDevolucaoCheque1", 100));
		columns.add(new CellConfig("Dt. Dev. 1", "dataDevolucao1", 110));
		columns.add(new CellConfig("Mot. Dev. 2", "_motivoDevolucaoCheque2", 100));
		columns.add(new CellConfig("Dt. Dev. 2", "dataDevolucao2", 110));
		tableCheques = new TableBase(columns, true);
		scrollCheques = new Scroll(tableCheques);
		// With autoresize off, the 21 columns keep their set widths and the scroll pane scrolls
		// sideways instead of squeezing them.
		tableCheques.setAutoresizeOff();
		scrollCheques.setPreferredSize(600, 400);
		// The Valor total uses TotalColumnCheque, so repassed cheques are subtracted rather than
		// added.
		tableCheques.addTotalColumn("Valor", new TotalColumnCheque("valorCheque"));
		
		// A double click opens the same cheque details as the Dados do Cheque button.
		tableCheques.addMouse2Click(new IChangeSelection() {
			public void onChangeSelection() {
				FrameControleChequeEmCaixa.this.dadosCheque();
			}
		});
		
		// Draws the +/- column in bold 16 point: blue for Transacao.RECEITA, red for
		// Transacao.DESPESA, black for any other string.
		tableCheques.getColumn("+/-").setCellRenderer(new ColumnRenderer() {
			@Override
			public Component getTableCellRendererComponent(JTable tableB,
					Object value, boolean isSelected, boolean hasFocus,
					int row, int column) {
				setText((String)value);
				Component c = super.getTableCellRendererComponent(tableB, value, isSelected, hasFocus, row, column);
				c.setFont(new Font("SansSerif", Font.BOLD, 16));
				// Only String values change the colour; a null cell keeps the foreground left by
				// the base renderer.
				if (value != null && value instanceof String) {
					if (Transacao.RECEITA.equals((String)value))
						c.setForeground(Color.BLUE);
					
					else
					if (Transacao.DESPESA.equals((String)value))
						c.setForeground(Color.RED);
					else
						c.setForeground(Color.BLACK);
					
					
				}
				return c;
			}
		});
		
		// The Situação cell background comes from the row's own Cheque through getCorSituacao, not
		// from the cell value.
		tableCheques.getColumn("Situação").setCellRenderer(new ColumnRenderer() { 
			@Override
			public Component getTableCellRendererComponent(JTable tableB, Object value, boolean isSelected, boolean hasFocus,int row, int column) {
				
				Component c = super.getTableCellRendererComponent(tableB, value, isSelected, hasFocus, row, column);
				Cheque ch = null;
				// If the row index is beyond the data list, no Cheque is read and the cell falls
				// back to white.
				if (((TableBase)tableB).getDados().size() > row)
					ch = ((Cheque)((TableBase)tableB).getDados().get(row));
				if (ch != null) {
					c.setBackground(ch.getCorSituacao());
				}
				else
					c.setBackground(Color.WHITE);
				
				return c;
			}
		});
		
		btCheque = new ButtonPopUp(this, "Cheque", null, 'C', "");
		// Each operation gets the selected cheques and a callback. When the operation reports a
		// result, refreshCampos reloads balances and cheques so both tables reflect the change.
		btCheque.addMenuItem("Depositar", null, null, new AbstractAction() { 
			@Override
			public void actionPerformed(ActionEvent e) {
				FramePesquisaCheque.depositarCheque(FrameControleChequeEmCaixa.this, tableCheques.getSelectedItens(), new IResultConsulta() {
					@Override
					public void resultConsulta(Object obj) {
						refreshCampos();
					}
				});
				
			}
		});
		btCheque.addMenuItem("Registrar Devolução", null, null, new AbstractAction() { 
			@Override
			public void actionPerformed(ActionEvent e) {
				FramePesquisaCheque.devolver(FrameControleChequeEmCaixa.this, tableCheques.getSelectedItens(), new IResultConsulta() {
					@Override
					public void resultConsulta(Object obj) {
						refreshCampos();
					}
				});
				
			}
		});
		btCheque.addMenuItem("Conciliar Cheque", null, null, new AbstractAction() { 
			@Override
			public void actionPerformed(ActionEvent e) {
				FramePesquisaCheque.baixar(FrameControleChequeEmCaixa.this, tableCheques.getSelectedItens(), new IResultConsulta() {
					@Override
					public void resultConsulta(Object obj) {
						refreshCampos();
					}
				});
			}
		});
		btCheque.addMenuItem("Cancelar Cheque", null, null, new AbstractAction() { 
			@Override
			public void actionPerformed(ActionEvent e) {
				FramePesquisaCheque.cancelar(FrameControleChequeEmCaixa.this, tableCheques.getSelectedItens(), new IResultConsulta() {
					@Override
					public void resultConsulta(Object obj) {
						refreshCampos();
					}
				});
			}
		});
		btCheque.addMenuItem("Resgatar Cheque", null, null, new AbstractAction() { 
			@Override
			public void actionPerformed(ActionEvent e) {
				FramePesquisaCheque.resgatar(FrameControleChequeEmCaixa.this, tableCheques.getSelectedItens(), new IResultConsulta() {
					@Override
					public void resultConsulta(Object obj) {
						refreshCampos();
					}
				});
			}
		});
		btCheque.addMenuItem("Estornar Cheque", null, null, new AbstractAction() { 
			@Override
			public void actionPerformed(ActionEvent e) {
				// estornarCheque takes no callback, so refreshCampos runs as soon as the call
				// returns.
				FramePesquisaCheque.estornarCheque(FrameControleChequeEmCaixa.this, tableCheques.getSelectedItens());
				refreshCampos();
			}
		});
		btCheque.addMenuItem("Cancelar Operação de Depósito", null, null, new AbstractAction() { 
			@Override
			public void actionPerformed(ActionEvent e) {
				FramePesquisaCheque.cancelarDepositos(FrameControleChequeEmCaixa.this, tableCheques.getSelectedItens(), new IResultConsulta() {
					@Override
					public void resultConsulta(Object obj) {
						refreshCampos();
					}
				});
			}
		});
		btCheque.addMenuItem("Cancelar Operação de Conciliação", null, null, new AbstractAction() { 
			@Override
			public void actionPerformed(ActionEvent e) {
				// Only the cheque list is reloaded here; the account totals keep their previous
				// values until the next refreshCampos.
				FramePesquisaCheque.cancelarConciliacao(FrameControleChequeEmCaixa.this, tableCheques.getSelectedItens());
				listarCheques();
			}
		});
		btCheque.addMenuItem("Cancelar Operação de Estorno", null, null, new AbstractAction() { 
			@Override
			public void actionPerformed(ActionEvent e) {
				// As with the conciliation undo, only listarCheques runs, so the account totals
				// are not reloaded.
				FramePesquisaCheque.cancelarEstorno(FrameControleChequeEmCaixa.this, tableCheques.getSelectedItens());
				listarCheques();
			}
		});
		btCheque.hideNoItens();
		
		btDadosCheque = new Botao(this, "Dados do Cheque");
		
		btTransferirCheque = new Botao(this, "Transferir Cheque");
		
		btVisualizarFinanceiro = new ButtonPopUp(this, "Visualizar Financeiro", null, 'F', "");
		btVisualizarFinanceiro.addMenuItem("Financeiro do Pagador", null, null, new AbstractAction() { 
			@Override
			public void actionPerformed(ActionEvent e) {
				visualizarFinanceiroPagador();
			}
		});
		btVisualizarFinanceiro.addMenuItem("Financeiro do Fornecedor/Repasse", null, null, new AbstractAction() { 
			@Override
			public void actionPerformed(ActionEvent e) {
				visualizarFinanceiroFornecedor();
				
			}
		});
		btVisualizarFinanceiro.hideNoItens();
		
		btTransferirCheque.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				transferirCheque();
			}
		});
		
		btDadosCheque.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dadosCheque();
			}
		});
		
		
		tfOrdenarPor = new Combo();
		// Each item is a display label and a field name separated by a comma, and items are
		// separated by semicolons.
		tfOrdenarPor.setItens("Data Recebimento, _dataRecebimento;Nr. Cheque,chequeNumero;");
		
		panelContas.add(scrollContas, grid().line(0).col(0).expandAll());
		
		panel.add(panelContas, grid().line(0).col(0).both());
		
		panelCheques.add(scrollCheques, grid().line(1).col(0).expandAll().width(6));
		panel.add(panelCheques, grid().line(0).col(1).expandAll());
		
		panelCheques.add(btDadosCheque, grid().line(2).col(0) );
		panelCheques.add(btCheque, grid().line(2).col(1));
		panelCheques.add(btTransferirCheque , grid().line(2).col(2));
		panelCheques.add(btVisualizarFinanceiro , grid().line(2).col(3));
		
		panelCenter.add(panel, grid().expandAll());
		
		// Removes whatever the base frame placed in the south panel, leaving only the buttons
		// inside panelCheques.
		panelSouth.removeAll();
	}
	
	/**
	 * Does nothing on an empty selection. The new transfer is dated now, and its origin is the
	 * first cheque's account. Every listed cheque comes from the single account listarCheques
	 * queried, so they share that origin. All selected cheques are preselected in the modal
	 * transfer form, and both tables are reloaded after FrameConfig returns.
	 */
	protected void transferirCheque() {
		ArrayList<Cheque> cheques = tableCheques.getSelectedItens();
		if (cheques.size() > 0) {
			Transferencia trans = new Transferencia();
			trans.setData(DateUtil.getTimestamp());
			trans.setIdContaOrigem(cheques.get(0).getIdAgenciaConta());
			FrameCadastroTransferenciaCheque fc = new FrameCadastroTransferenciaCheque(this, true);			
			fc.setObjeto(trans);
			for (Cheque ch : cheques) {
				fc.selecionaCheque(ch);
			}
			new FrameConfig(this, fc);
			refreshCampos();
		}
	}
	
	/**
	 * Opens the cheque form through GuiSecurity only when getOnlySelectedItem returns a cheque;
	 * otherwise nothing happens.
	 */
	protected void dadosCheque() {
		if (tableCheques.getOnlySelectedItem() != null) {
			Cheque cheque = (Cheque) tableCheques.getOnlySelectedItem();
			
			GuiSecurity.show(this, new FrameCadastroCheque(this, true, cheque));
		}
	}
	
	@Override
	public void refreshCampos() {
		super.refreshCampos();

		// The base refresh can run before initComponents has built the tables, so loading waits
		// until tableContas exists.
		if (tableContas == null)
			return;
		
		// The example object filters the balance query by the session organisation's client id.
		ChequeSaldoConta sc = new ChequeSaldoConta();
		sc.setIdCliente(Session.getOrganizacao().getIdCliente());
		try {
			// Starting with "1=1" lets the account restriction be appended with a leading "and"
			// whether or not it is needed.
			String where = " 1=1 ";
			// Sem acesso a todas as contas, lista apenas as contas vinculadas ao usuario
			if (!Validate.eq(Session.getUsuario().getFlagAcessoTodasContas(), 1)) {
				where += " and t.id_agencia_conta in (" + 
						"	select " +
						"		uac.id_agencia_conta " +
						"	from " +
						"		tb_usuario_agencia_conta uac " +
						"	where " +
						"		uac.id_agencia_conta = t.id_agencia_conta " +
						"		and " +
						"		uac.id_usuario = '" + Session.getUsuario().getIdUsuario() + "' " +
						") ";
			}
			// The query returns one row per account, ordered by agencia_conta.
			ArrayList<ChequeSaldoConta> saldos = (ArrayList<ChequeSaldoConta>) 
					with().findByOthersFields(sc, Session.getUsuario(), 
							where, 
							" t.agencia_conta ", null);
			tableContas.setDados(saldos);
			// Reloads the cheque table against the account selection after the new rows are set.
			listarCheques();
		} catch (RemoteException e) {
			e.printStackTrace();
			// On failure the accounts are emptied, listarCheques then clears the cheque table, and
			// the user is told that the balances could not be updated.
			tableContas.clear();
			listarCheques();
			MessagesDialog.informMessage(this, "Controle de Cheques em Caixa", "Não foi possível atualizar os saldos das contas.");
		} catch (GenericException e) {
			e.printStackTrace();
			tableContas.clear();
			listarCheques();
			MessagesDialog.informMessage(this, "Controle de Cheques em Caixa", "Não foi possível atualizar os saldos das contas.");
		}
	}
	
	/**
	 * Reloads the cheque table for the selected account; with no account selected it just leaves
	 * the table empty.
	 */
	public void listarCheques() {
		// Clearing first means a missing selection or a failed query never leaves the previous
		// account's cheques on screen.
		tableCheques.clear();
		ChequeSaldoConta sc = (ChequeSaldoConta) tableContas.getOnlySelectedItem();
		if (sc == null)
			return;
		
		Cheque ch = new Cheque();
		ch.setIdAgenciaConta(sc.getIdAgenciaConta());
		try {
			
			// Keeps only cheques whose situation is ABERTO, DEPOSITADO, DEVOLVIDO or REPASSADO,
			// newest receipt first.
			ArrayList<Cheque> dados = (ArrayList<Cheque>) with().findByOthersFields(ch, Session.getUsuario(), 
					" ch.situacao in ('ABERTO', 'DEPOSITADO', 'DEVOLVIDO', 'REPASSADO') ", 
					" trr.data_recebimento desc ", null);
			tableCheques.setDados(dados);
		} catch (RemoteException e) {
			// Errors are only printed, and the cheque table stays empty.
			e.printStackTrace();
		} catch (GenericException e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Returns false: the screen has no record of its own to save, and every change is made by the
	 * forms it opens.
	 */
	public boolean insertOrUpdate() {
		return false;
	}
	
	/**
	 * Total for the Valor column that sums cheque values, with REPASSADO cheques counted as
	 * negative.
	 */
	public class TotalColumnCheque extends TotalColumnSoma {
		
		public TotalColumnCheque() {}
		
		public TotalColumnCheque(String field) {
			super(field);
		}
		
		// Cheques repassados entram negativos no total
		@Override
		public Double getValue(Object obj) {
			Cheque ch = (Cheque) obj;
			Double value = ch.getValorCheque();
			if (Cheque.REPASSADO.equals(ch.getSituacao())) {
				// Example: a REPASSADO cheque of 150.00 contributes -150.00, rounded to two
				// decimals, so with an open cheque of 200.00 the total is 50.00.
				value = FinanceiroUtil.multiplica(ch.getValorCheque(), -1.0, 2);
			}
			return value;
		}
		
	}
	
	/**
	 * Loads the payer's Perfil by primary key and opens its financial form without blocking; no
	 * cheque selected means no action.
	 */
	protected void visualizarFinanceiroPagador() {
		Cheque ch = (Cheque) tableCheques.getOnlySelectedItem();
		if (ch == null)
			return;
		
		Perfil perfil = new Perfil();
		perfil.setIdPerfil(ch.getIdPagador());
		try {
			ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
			// If the lookup fails, the error is only printed and no form opens.
			perfil = om.findByPrimaryKey(perfil, Session.getUsuario());
			FrameCadastroFinanceiroPagador fc = new FrameCadastroFinanceiroPagador(this, false, perfil);
			new FrameConfig(this, fc);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (GenericException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Works like visualizarFinanceiroPagador but uses the supplier or repass target id, opening
	 * the same form class for that Perfil.
	 */
	protected void visualizarFinanceiroFornecedor() {
		Cheque ch = (Cheque) tableCheques.getOnlySelectedItem();
		if (ch == null)
			return;
		
		// A cheque with no supplier id is not tied to a payment or repass, so the user is told and
		// nothing is loaded.
		if (ch.getIdFornecedor() == null) {
			MessagesDialog.informMessage(this, "Visualizar Financeiro", 
					"Não é possivel visualizar o financeiro do fornecedor, pois o cheque selecionado \n" +
					"não está associado a um pagamento ou repasse");
			return;
		}
		
		Perfil perfil = new Perfil();
		perfil.setIdPerfil(ch.getIdFornecedor());
		try {
			ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
			// Lookup errors are only printed, and no form opens.
			perfil = om.findByPrimaryKey(perfil, Session.getUsuario());
			FrameCadastroFinanceiroPagador fc = new FrameCadastroFinanceiroPagador(this, false, perfil);
			new FrameConfig(this, fc);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (GenericException e) {
			e.printStackTrace();
		}

	}
	
}

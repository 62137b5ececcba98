/*
 * Assigns chart-of-accounts entries to one financial variable picked in a combo. refreshCampos
 * loads every account plan of the session's client and the stored variable records for the chosen
 * variable. It wraps each plan in a VariavelFinanceiraLista row carrying the matching record, if
 * any. The user ticks or unticks the first column, and salvar compares each row's current flag
 * with its original one. It inserts a record for newly ticked plans and deletes the stored record
 * for unticked ones, then reloads. Synthetic plans are drawn in bold.
 */
package financeiro.gui.cadastros;

import base.gui.Botao;
import base.gui.annotation.Permissao;
import base.gui.cadastros.JAbstractFrameCadastro;
import base.manager.local.FacadeFactoryLocal;
import base.security.Session;

import financeiro.persistencia.tables.PlanoConta;
import financeiro.persistencia.tables.VariavelFinanceira;
import financeiro.persistencia.tables.VariavelFinanceiraLista;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import jdaap.gui.components.combo.Combo;
import jdaap.gui.components.table.ColumnRenderer;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.components.table.TableModelBase;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;

@Permissao(type="FORM",value="plano.conta.controle")
public class FrameCadastroVariavelFinanceira extends JAbstractFrameCadastro {

    private TableBase table;
 
	private Botao btCarregar;
	private Botao btSalvar;
	/**
	 * Holds the variable code whose plan assignments are shown; every query and insert uses its
	 * current value.
	 */
	private Combo tfVariavel;
    
	public FrameCadastroVariavelFinanceira(Window window, boolean modal) {
		super(window, modal);
	}

	public void resultConsulta(Object obj) {
	}
	
	public void initComponents() {
		this.setPreferredSize(new Dimension(800,450));
		
		this.initTelaInfo("Configurações de Variáveis Financeiras", "Informe a configuração das variáveis financeiras...", "variavel_financeira_40.png");
		
		
		final JPanel panel1 = new JPanel();
		panel1.setLayout(new BorderLayout());
		
		
		// The first column is bound to the row's selection flag; the others read nested properties
		// of the row's plan.
		TableModelBase model = new TableModelBase(new ArrayList(), new String[] { "...", "Código", "Plano de Conta", "Operação", "ID" }, new String[] { "selecionado", "plano.codigo", "plano.descricao", "plano.operacao", "plano.idPlanoConta" }, 
				new Boolean[] { true }){

			// Column 0 is read straight from the row object, so the checkbox always shows the
			// row's current flag.
			public Object getValueAt(int row, int column) {
				if (column == 0) {
					VariavelFinanceiraLista vf = (VariavelFinanceiraLista)this.getDados().get(row);
					return Boolean.valueOf(vf.isSelecionado());
				}
				return super.getValueAt(row,column);
			}
			
			// Reporting Boolean for column 0 makes the table draw it as a checkbox.
			public Class getColumnClass(int c) {
				if (c == 0) {
					return Boolean.class;
				}
				return super.getColumnClass(c);
			}
			
			// The edited value itself is ignored for the flag: an unticked row becomes ticked on
			// any edit, and a ticked one becomes unticked.
			public void setValueAt(Object value, int row, int col) {
				// the checkbox column toggles the current selection
				if (col == 0 && value instanceof Boolean) {
					VariavelFinanceiraLista vf = (VariavelFinanceiraLista)this.getDados().get(row);
					vf.setSelecionado(!vf.isSelecionado());
				}
				super.setValueAt(value, row, col);
			}
			
		};
		
		this.table = new TableBase(model, new Integer[] { 40,40,400,50, 20 }, new Integer[] {  }, false);
		
		// Plain is set first on each call, so a row ends up bold only when its own plan is
		// synthetic; a row without a plan stays plain.
		ColumnRenderer cr = new ColumnRenderer() {
			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
				Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				VariavelFinanceiraLista vf = (VariavelFinanceiraLista)((TableBase)table).getDados().get(row);
				comp.setFont(new Font("SansSerif",Font.PLAIN,12));
				if (vf.getPlano() != null && PlanoConta.SINTETICA.equals(vf.getPlano().getTipoConta())) {
					comp.setFont(new Font("SansSerif",Font.BOLD,12));
				}
				return comp;
			}
		};

		// The default Boolean editor lets the checkbox column be clicked to edit.
		this.table.getColumn("...").setCellEditor(table.getDefaultEditor(Boolean.class));
		this.table.getColumn("Código").setCellRenderer(cr);
		this.table.getColumn("Plano de Conta").setCellRenderer(cr);
		this.table.getColumn("Operação").setCellRenderer(cr);
		this.table.getColumn("ID").setCellRenderer(cr);
		
		this.tfVariavel = new Combo();
		// Six variables are offered, each written as "code,description" and separated by ";", with
		// no separator after the last one.
		this.tfVariavel.setItens(VariavelFinanceira.RECEITAS_TOTAIS + "," + VariavelFinanceira.getDescricaoVariavel(VariavelFinanceira.RECEITAS_TOTAIS) + ";" 
				+ VariavelFinanceira.DESPESAS_TOTAIS + "," + VariavelFinanceira.getDescricaoVariavel(VariavelFinanceira.DESPESAS_TOTAIS) + ";"
				+ VariavelFinanceira.CUSTO_FIXO + "," + VariavelFinanceira.getDescricaoVariavel(VariavelFinanceira.CUSTO_FIXO) + ";"
				+ VariavelFinanceira.CUSTO_VARIAVEL + "," + VariavelFinanceira.getDescricaoVariavel(VariavelFinanceira.CUSTO_VARIAVEL) + ";"
				
				+ VariavelFinanceira.VENDAS_TOTAIS + "," + VariavelFinanceira.getDescricaoVariavel(VariavelFinanceira.VENDAS_TOTAIS) + ";"
				+ VariavelFinanceira.RETIRADA_SOCIO + "," + VariavelFinanceira.getDescricaoVariavel(VariavelFinanceira.RETIRADA_SOCIO) + ""
				);
		// Changing the variable rebuilds the table for the new code, discarding any unsaved ticks.
		this.tfVariavel.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				FrameCadastroVariavelFinanceira.this.refreshCampos();
				
			}
		});
		
		JPanel panel2 = new JPanel();
		panel2.setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(0,4,0,4);
		panel2.add(new JLabel("Variável Financeira: "), gbc);
		panel2.add(this.tfVariavel, gbc);
		
		this.btCarregar = new Botao(this, "Carregar", "", 'C', null);
		panel2.add(this.btCarregar, gbc);
		// Reloads from the server for the current variable; unsaved ticks are lost.
		this.btCarregar.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent arg0) {
				FrameCadastroVariavelFinanceira.this.refreshCampos();
			}
		});
		this.btSalvar = new Botao(this, "Salvar", "", 'S', "variavel.financeira.salvar");
		panel2.add(this.btSalvar, gbc);
		this.btSalvar.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent arg0) {
				FrameCadastroVariavelFinanceira.this.salvar();
			}
		});
		
		panel1.add(new JScrollPane(table), BorderLayout.CENTER);
		
		this.panelCenter.setLayout(new GridBagLayout());
		gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(5,4,5,4);
		this.panelCenter.add(panel2, gbc);
		
		gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.EAST;
		gbc.insets = new Insets(5,4,5,4);
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.gridy = 1;
		this.panelCenter.add(panel1, gbc);
		
		
		// The base form's bottom buttons are hidden; loading and saving use the buttons in panel2.
		this.panelSouth.setVisible(false);
		
		// First load, using whatever variable the combo holds initially.
		this.refreshCampos();
	}

	
	/**
	 * Same bold rule as the renderer above, but for tables whose rows are PlanoConta objects
	 * themselves rather than wrapper rows.
	 */
	public static ColumnRenderer getColumnRendererPlanoConta() {
		ColumnRenderer cr = new ColumnRenderer() {
			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
				Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				PlanoConta pc = (PlanoConta)((TableBase)table).getDados().get(row);
				comp.setFont(new Font("SansSerif",Font.PLAIN,12));
				if (pc != null && PlanoConta.SINTETICA.equals(pc.getTipoConta())) {
					comp.setFont(new Font("SansSerif",Font.BOLD,12));
				}
				return comp;
			}
		};
		
		
		return cr;
	}
	
	/**
	 * Only rows whose flag differs from its original value are written. For example, original
	 * false and now true inserts a record, and original true and now false deletes one. Unchanged
	 * rows are skipped.
	 */
	public void salvar() {
		ArrayList<VariavelFinanceiraLista> vars = this.table.getDados();
		try {
			ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
			// The first failing insert or delete ends the loop. Earlier changes stay written and
			// later rows are not processed, and the reload below still runs.
			for (VariavelFinanceiraLista vf:vars) {
				if (vf.isSelecionado() != vf.isOriginal()) {
					if (vf.isSelecionado()) {
						VariavelFinanceira var = new VariavelFinanceira();
						var.setIdPlanoConta(vf.getPlano().getIdPlanoConta());
						var.setVariavel(this.tfVariavel.getValue());
						// The new record gets the plan id, the combo's current variable and the
						// session user's basic data.
						var.setDadosBasicos(Session.getUsuario(), true);
						om.insert(var, Session.getUsuario());
					} else {
						// Only a record that already has an id is deleted; a row with no stored
						// record is left alone.
						if (vf.getVariavel().getIdVariavelFinanceira() != null) {
							om.delete(vf.getVariavel(), Session.getUsuario());
						}
					}
				}
			}
		} catch (RemoteException e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		} catch (GenericException e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		}
		this.refreshCampos();
	}
	
	public void refreshCampos() {
		
		// The plan filter carries only the session organization's client id, so all of that
		// client's plans are fetched.
		PlanoConta pc = new PlanoConta();
		pc.setIdCliente(Session.getOrganizacao().getIdCliente());
		try {
			ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
			ArrayList<PlanoConta> planos = om.findByOthersFields(pc, Session.getUsuario(), "", "indice", null);
			
			VariavelFinanceira vf = new VariavelFinanceira();
			vf.set_idCliente(Session.getOrganizacao().getIdCliente());
			vf.setVariavel(this.tfVariavel.getValue());
			
			ArrayList<VariavelFinanceira> variaveis = om.findByOthersFields(vf, Session.getUsuario());
			
			ArrayList<VariavelFinanceiraLista> vars = new ArrayList<VariavelFinanceiraLista>();
			
			for (PlanoConta plano:planos) {
				VariavelFinanceiraLista lista = new VariavelFinanceiraLista();
				lista.setPlano(plano);
				
				// A plan is matched to records by id. If several records share the plan, the last
				// one in the list is kept.
				for (VariavelFinanceira var:variaveis) {
					if (plano.getIdPlanoConta().equals(var.getIdPlanoConta())) {
						lista.setVariavel(var);
					}
				}
				vars.add(lista);
			}
			
			// Replaces the table rows. On an error the trace is only printed and the previous rows
			// stay shown.
			this.table.setDados(vars);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (GenericException e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * No form fields map onto an object here, so nothing is populated.
	 */
	public Object populaObjeto(Object obj) {
		
		return null;
	}

	@Override
	protected void sobreEsteRegistro() {}

}

/*
 * Lists the session client's active account plans and lets the user link each one to an accounting
 * account code. refreshCampos loads the rows, and the anonymous TableBase makes only the "Conta
 * Contábil" column editable, and only for plans with no sub-plans. Each accepted edit is saved at
 * once in setValueAt: it inserts a new link row when the plan has no link id yet and updates the
 * existing row otherwise. If the save fails, the previous code is put back. A shared renderer
 * indents plan names by their level and shows parent plans in bold, and a static factory gives a
 * similar bold renderer for PlanoConta rows.
 */
package financeiro.webservice.cordilheira.gui;

import base.gui.annotation.Permissao;
import base.gui.cadastros.FrameCadastroModelo2;
import base.manager.local.FacadeFactoryLocal;
import base.security.Session;

import financeiro.persistencia.tables.PlanoConta;
import financeiro.webservice.cordilheira.tables.CordilheiraPlanoConta;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.rmi.RemoteException;
import java.util.ArrayList;

import javax.swing.JPanel;
import javax.swing.JTable;

import jdaap.gui.components.scroll.Scroll;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.components.table.ColumnRenderer;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.components.text.TextField;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;

@Permissao(type="FORM",value="cordilheira.integracao.plano.conta")
public class FrameCadastroCordilheiraPlanoConta extends FrameCadastroModelo2 {
	
	private TableBase table;

	public FrameCadastroCordilheiraPlanoConta(Window window, boolean modal) {
		super(window, modal);
	}

	public void resultConsulta(Object obj) {
	}

	public void initComponents() {
		setPreferredSize(new Dimension(850, 600));

		initTelaInfo(
				"Cordilheira - Planos de Conta",
				"Informe os dados dos planos de conta...",
				"plano_conta_40.png");

		JPanel panel1 = new JPanel();
		panel1.setLayout(new BorderLayout());
		
		ArrayList<CellConfig> columns = new ArrayList<>();
		columns.add(new CellConfig("Código", "_codigo", 40));
		columns.add(new CellConfig("Plano de Conta", "_planoConta", 300));
		columns.add(new CellConfig("Operação", "_operacao", 50));
		columns.add(new CellConfig("Conta Contábil", "contaContabil", 100, true));
		// The overrides below find the edited row and its header through the outer table field.
		table = new TableBase(columns, true){
			
			@Override
			public void setValueAt(Object aValue, int row, int column) {
				// A null value ends the edit without saving anything.
				if (aValue == null) {
					return ;
				}
				
				final CordilheiraPlanoConta pc = (CordilheiraPlanoConta)FrameCadastroCordilheiraPlanoConta.this.table.getRowValue(row);
				if (pc == null) {
					return ;
				}
				
				final String colName = FrameCadastroCordilheiraPlanoConta.this.table.getColumnName(column);
				
				// Keeps the previous code so that it can be restored if the save fails.
				final String contaAnterior = pc.getContaContabil();
				// An edit coming from any other column skips this assignment, but the row is still
				// saved.
				if ("Conta Contábil".equals(colName)) {
					pc.setContaContabil(String.valueOf(aValue));
				}
				
				try {
					// A null link id means no link row is stored yet. The insert copies the plan
					// id from the joined _idPlanoConta and replaces a null account code with "".
					if (pc.getIdCordilheiraPlanoConta() == null) {
						pc.setIdPlanoConta(pc.get_idPlanoConta());
						if (pc.getContaContabil() == null) {
							pc.setContaContabil("");
						}
						
						pc.setDadosBasicos(Session.getUsuario(), true);
						CordilheiraPlanoConta pcUpdated = FrameCadastroCordilheiraPlanoConta.with().insert(pc, Session.getUsuario());
						// Copies the stored id back into the row object, so the next edit on the
						// same row takes the update branch.
						pc.setIdCordilheiraPlanoConta(pcUpdated.getIdCordilheiraPlanoConta());
						
					} else {
						pc.setDadosBasicos(Session.getUsuario(), false);
						CordilheiraPlanoConta pcUpdated = FrameCadastroCordilheiraPlanoConta.with().update(pc, Session.getUsuario());
						pc.setIdCordilheiraPlanoConta(pcUpdated.getIdCordilheiraPlanoConta());
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Rolls back the value in memory. A message that contains "foreign" is
					// reported as an account code that has not been registered; any other error is
					// shown as it is.
					pc.setContaContabil(contaAnterior);
					if (e.getMessage() != null && e.getMessage().contains("foreign")) {
						MessagesDialog.errorMessage(FrameCadastroCordilheiraPlanoConta.this,
								"A conta contabil informada não foi cadastrada! Cadastre-a e tente novamente.");
					} else {
						MessagesDialog.showException(FrameCadastroCordilheiraPlanoConta.this,
								e);
					}
				}
			}
			
			@Override
			public boolean isCellEditable(int row, int column) {
				final String colName = FrameCadastroCordilheiraPlanoConta.this.table.getColumnName(column);
				final CordilheiraPlanoConta pc = (CordilheiraPlanoConta)FrameCadastroCordilheiraPlanoConta.this.table.getRowValue(row);
				
				// A plan with, for example, _nrSubPlanos 3 cannot be edited, while a plan with
				// null or 0 can.
				if ("Conta Contábil".equals(colName)) {
					if (pc == null) {
						return false;
					}
					if (pc.get_nrSubPlanos() != null
							&& pc.get_nrSubPlanos() > 0) {
						return false;
					}
					
					return true;
				}
				
				return super.isCellEditable(row, column);
			}
		};
		
		ColumnRenderer cr = new ColumnRenderer(){
			
			@Override
			public Component getTableCellRendererComponent(JTable table, Object value,
					boolean isSelected, boolean hasFocus, int row, int column) {
				
				final String colName = table.getColumnName(column);
				// Reads the row object straight from the table's data list, using the row index it
				// is given.
				final CordilheiraPlanoConta pc = (CordilheiraPlanoConta)((TableBase)table).getDados().get(row);
				
				if ("Plano de Conta".equals(colName)) {
					// A new TextField is built on every render call for the plan column, and the
					// name is drawn in it with the indent as a prefix.
					TextField text = new TextField();
					text.setBorder(null);
					
					if (isSelected) {
						text.setBackground(table.getSelectionBackground());
					} else {
						text.setBackground(table.getBackground());
					}
					
					// indent by the hierarchy level (number of dots in the code)
					int charCount = pc.get_codigo().replaceAll("[^.]", "").length();
					String strTab = "";
					for (int i = 0; i < charCount; i++) {
						strTab += "     ";
					}
					
					text.setFont(new Font("SansSerif", Font.PLAIN, 12));
					if (pc != null
							&& pc.get_nrSubPlanos() != null
							&& pc.get_nrSubPlanos() > 0) {
						text.setFont(new Font("SansSerif", Font.BOLD, 12));
					}
					text.setValue(strTab + pc.get_planoConta());
					return text;
				}
				
				// The other columns keep the base rendering and only change the font: bold for
				// parent plans, plain for the rest.
				Component comp = super.getTableCellRendererComponent(table,
						value, isSelected, hasFocus, row, column);
				
				comp.setFont(new Font("SansSerif", Font.PLAIN, 12));
				if (pc != null
						&& pc.get_nrSubPlanos() != null
						&& pc.get_nrSubPlanos() > 0) {
					comp.setFont(new Font("SansSerif", Font.BOLD, 12));
				}
				
				return comp;
			}
			
		};
		// Only these three columns use the custom renderer. The editable "Conta Contábil" column
		// keeps its default renderer.
		table.getColumn("Código").setCellRenderer(cr);
		table.getColumn("Plano de Conta").setCellRenderer(cr);
		table.getColumn("Operação").setCellRenderer(cr);
		
		JPanel panel2 = new JPanel();
		panel2.setLayout(new GridBagLayout());
		
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(0,4,0,4);
		
		Scroll scroll = new Scroll(table);
		panel1.add(scroll, BorderLayout.CENTER);
		
		panelCenter.setLayout(new GridBagLayout());
		
		gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(5,4,5,4);
		// panel2 has no children here and takes grid row 0, anchored to the west.
		panelCenter.add(panel2, gbc);
		
		gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.EAST;
		gbc.insets = new Insets(5,4,5,4);
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1;
		gbc.weighty = 1;
		gbc.gridy = 1;
		// The table panel is in row 1 and, with weights of 1, takes all the remaining space.
		panelCenter.add(panel1, gbc);
		
		// Edits are saved cell by cell in setValueAt, and insertOrUpdate returns false.
		panelSouth.setVisible(false);
		
		refreshCampos();
	}
	
	/**
	 * A static renderer for tables whose rows are PlanoConta objects. Rows with tipoConta "S" are
	 * drawn in bold and all others in plain text.
	 */
	public static ColumnRenderer getColumnRendererPlanoConta() {
		ColumnRenderer cr = new ColumnRenderer() {
			
			@Override
			public Component getTableCellRendererComponent(JTable table, Object value,
					boolean isSelected, boolean hasFocus, int row, int column) {
				Component comp = super.getTableCellRendererComponent(table, value,
						isSelected, hasFocus, row, column);
				PlanoConta pc = (PlanoConta)((TableBase)table).getDados().get(row);
				
				comp.setFont(new Font("SansSerif", Font.PLAIN, 12));
				if (pc != null
						&& "S".equals(pc.getTipoConta())) {
					comp.setFont(new Font("SansSerif", Font.BOLD, 12));
				}
				
				return comp;
			}
		};
		
		return cr;
	}

	@Override
	public void refreshCampos() {
		CordilheiraPlanoConta pc = new CordilheiraPlanoConta();
		// Lists only ACTIVE plans of the session's client, ordered by plan index. On error it is
		// shown and the table keeps its old rows.
		pc.set_idCliente(Session.getOrganizacao().getIdCliente());
		pc.set_status(PlanoConta.ATIVO);
		try {
			// Gets the ObjectManager from the local facade factory instead of the with() helper
			// that setValueAt uses.
			ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
			
			@SuppressWarnings("unchecked")
			ArrayList<CordilheiraPlanoConta> al = (ArrayList<CordilheiraPlanoConta>)om.findByOthersFields(pc, Session.getUsuario(), "", "pc.indice", null);
			table.setDados(al);
		} catch (RemoteException e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		} catch (GenericException e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		}
	}

	@Override
	public Object populaObjeto(Object obj) {
		return null;
	}

	/**
	 * Does nothing on this screen.
	 */
	protected void sobreEsteRegistro() {
	}

	public boolean insertOrUpdate() {
		return false;
	}
}

/*
 * Builds a read-only grid of monthly totals for the projection picked in lovProjecao. carregar
 * queries PlanoContaProjecaoTotal rows for that projection and the session organization. It lays
 * out a period column followed by twelve value columns, grouped under Receitas, Despesas and Saldo
 * headers. The new table then replaces whatever panelTable held before. getCellRenderer supplies
 * the renderer used by every value column, so the header layout in carregar and the colouring
 * there both depend on the column names "Prev.", "Efet.", "R$" and "%".
 */
package financeiro.gui.actions;

import base.manager.local.FacadeFactoryLocal;
import base.security.Session;

import financeiro.persistencia.tables.PlanoConta;
import financeiro.persistencia.tables.PlanoContaProjecaoCalculo;
import financeiro.persistencia.tables.PlanoContaProjecaoTotal;
import financeiro.persistencia.tables.Projecao;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.rmi.RemoteException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import jdaap.annotations.Component;
import jdaap.annotations.DaapAction;
import jdaap.exceptions.GuiException;
import jdaap.gui.PanelComponents;
import jdaap.gui.actions.AbstractDaapAction;
import jdaap.gui.components.lov.ObjectLov;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.table.ColumnGroup;
import jdaap.gui.components.table.ColumnRenderer;
import jdaap.gui.components.table.GroupableTableHeader;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.components.table.TableModelBase;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;

@DaapAction
public class ProjecaoFinanceiraTotaisAction extends AbstractDaapAction {

	@Component
	private Panel panelTable;
	
	@Component("idProjecao")
	private ObjectLov lovProjecao;
	
	/**
	 * Recreated on every carregar call with a projection selected; the previous instance is
	 * discarded along with the old panel contents.
	 */
	private TableBase table;
	
	public ProjecaoFinanceiraTotaisAction(Window owner, PanelComponents panel) {
		super(owner, panel);
	}
	
	/**
	 * Does nothing when no projection is selected. A failed query is printed and reported in an
	 * error dialog, which leaves totais empty and shows just the period column.
	 */
	public Object carregar(Object objeto) throws GuiException {
		
		// With nothing selected the method returns without touching panelTable, so the last grid
		// stays on screen.
		Projecao projecao = (Projecao) lovProjecao.getObject();
		if (projecao != null) {
			ArrayList<PlanoContaProjecaoTotal> totais = new ArrayList();
			
			try {
				
				// Only the projection id and the session organization id are set on this probe
				// object before it is handed to findByOthersFields.
				PlanoContaProjecaoTotal ptotal = new PlanoContaProjecaoTotal();
				ptotal.setIdProjecao(projecao.getIdProjecao());
				ptotal.set_idOrganizacao(Session.getOrganizacao().getId_org());
				
				ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
				totais = om.findByOthersFields(ptotal, Session.getUsuario());
				
			} catch (RemoteException e) {
				e.printStackTrace();
				MessagesDialog.showException(owner, e);
			} catch (GenericException e) {
				e.printStackTrace();
				MessagesDialog.showException(owner, e);
			}
			
			// These one-slot arrays are used when no totals came back, giving a table with only
			// the period column; columnAtts stays empty in both cases.
			String [] columnNames = new String[1];
			Integer [] columnSizes = new Integer[1];
			Boolean [] columnsEditable = new Boolean[1];
			String [] columnAtts = new String[0];
			
			if (totais.size() > 0) {
				int size = 12;
				columnNames = new String[size+1];
				columnSizes = new Integer[size+1];
				columnsEditable = new Boolean[size+1];
								
				// count is also advanced inside the body, so each pass fills four columns. The
				// first pass fills 1–4, the loop's ++ moves to 5, the next pass fills 5–8, and the
				// last fills 9–12. count then reaches 13 and the loop ends, giving 13 columns in
				// all.
				for (int count = 1 ; count < 13  ; count++) {		
					
					columnNames[count] = "Prev.";
					columnSizes[count] = 60;
					columnsEditable[count] = false;
					
					count = count + 1;
					columnNames[count] = "Efet.";
					columnSizes[count] = 60;
					columnsEditable[count] = false;
					
					count = count + 1;
					columnNames[count] = "R$";
					columnSizes[count] = 60;
					columnsEditable[count] = false;
					
					count = count + 1;
					columnNames[count] = "%";
					columnSizes[count] = 60;
					columnsEditable[count] = false;
					
				}

			}
			
			// Set after the branch so column 0 exists in both the one-column and thirteen-column
			// layouts.
			columnNames[0] = "Per\u00edodo";
			columnSizes[0] = 100;
			columnsEditable[0] = false;
			
			TableModelBase model = new TableModelBase(new ArrayList(), columnNames, columnAtts, columnsEditable) {

				@Override
				public Object getValueAt(int row, int column) {
					// Column 0 is the period, columns 1–4 are revenue, 5–8 expenses and 9–12
					// balance, each in the order previsto, efetivo, resumo, percentual. Rows or
					// columns outside that range yield null.
					if (row >= 0 && row < getDados().size()) {
						
						PlanoContaProjecaoTotal pc = (PlanoContaProjecaoTotal) getDados().get(row);
						
						if (column == 0) {
							return pc.getData();
						}						
						else if (column == 1) {
							return pc.getTotalPrevistoReceitas();
						}
						else if (column == 2) {
							return pc.getTotalEfetivoReceitas();
						}
						else if (column == 3) {
							return pc.getResumoReceitas();
						}
						else if (column == 4) {
							return pc.getPercentualReceitas();
						}							
						else if (column == 5) {
							return pc.getTotalPrevistoDespesas();
						}
						else if (column == 6) {
							return pc.getTotalEfetivoDespesas();
						}
						else if (column == 7) {
							return pc.getResumoDespesas();
						}
						else if (column == 8) {
							return pc.getPercentualDespesas();
						}							
						else if (column == 9) {
							return pc.getSaldoPrevisto();
						}							
						else if (column == 10) {
							return pc.getSaldoEfetivo();
						}
						else if (column == 11) {
							return pc.getResumoSaldo();
						}							
						else if (column == 12) {
							return pc.getPercentualSaldo();						
						}
						return null;
					}
					return null;
				}

				@Override
				public void setValueAt(Object value, int row, int col) {
					
					if (row >= 0 && row < getDados().size()) {
						
						PlanoConta pc = (PlanoConta) getDados().get(row);
						
						// Columns 0 and 1 are ignored, and text that does not parse as a number is
						// stored as null.
						if (col < 2) {
							return;
						}
						
						Double valor = null;
						
						try {
							valor = Double.parseDouble(String.valueOf(value));
						} catch (Exception e) {
							valor = null;
						}
									
						// Maps a column to a projection slot in steps of four. Columns 2–5 give
						// slot 0 and columns 6–9 give slot 1. Only "Efet." and "Prev." columns
						// write a value, though any column in range marks the slot as edited.
						int idx = ((col-2)/4);
						
						if (idx >= 0 && idx < pc.getProjecoes().size()) {
								
							PlanoContaProjecaoCalculo projecao = pc.getProjecoes().get(idx);
							projecao.setEditado(true);
							
							if ("Efet.".equals(getColumnName(col))) {
								projecao.setEfetivo(valor);
							}
							else if ("Prev.".equals(getColumnName(col))) {
								projecao.setPrevisto(valor);
							}
							
						}						
						
						fireTableRowsUpdated(row, row);
						
					}
					
				}
				
			};
			
			table = new TableBase(model, columnSizes, new Integer[0], false);
			table.setModel(model);
			table.setEnabled(true);
			
			// The header is replaced with a GroupableTableHeader here because the grouping step
			// below casts the header to that type.
			table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			table.setTableHeader(new GroupableTableHeader(table.getColumnModel()));
				
			table.setColumnSize(columnSizes);
			// The period column shows its date as abbreviated month and year.
			table.getColumnModel().getColumn(0).setCellRenderer(new ColumnRenderer(new SimpleDateFormat("MMM/yyyy")));
			
			if (totais.size() > 0) {
				GroupableTableHeader header = (GroupableTableHeader) table.getTableHeader();
						
				int countGroup = 1;
				int count = 1;
						
				TableColumnModel cm = table.getColumnModel();
				count = 1;
				
				// Walks the same four-column blocks as the heading loop. countGroup 1 gets columns
				// 1–4 (Receitas), 2 gets 5–8 (Despesas) and 3 gets 9–12 (Saldo). count then ends
				// at 13.
				while (count < 13) {
					
					ColumnGroup group = null;
	
					if (countGroup == 1) {
						group = new ColumnGroup("Receitas");
					}
					else if (countGroup == 2) {
						group = new ColumnGroup("Despesas");
					}												
					else if (countGroup == 3) {
						group = new ColumnGroup("Saldo");
					}
					countGroup++;
					TableColumn column = cm.getColumn(count);
					// Each column gets its own renderer instance from getCellRenderer.
					column.setCellRenderer(getCellRenderer());

					group.add(column);
					count++;
					column = cm.getColumn(count);
					column.setCellRenderer(getCellRenderer());
					group.add(column);
					
					count++;
					column = cm.getColumn(count);
					column.setCellRenderer(getCellRenderer());
					group.add(column);
					
					count++;
					column = cm.getColumn(count);
					column.setCellRenderer(getCellRenderer());
					group.add(column);
					
					count++;
	
					header.addColumnGroup(group);
							
				}
	
				}
			table.setDados(totais);
			table.updateUI();
			
			// Clearing the panel first keeps repeated calls from stacking one grid on top of
			// another.
			panelTable.removeAll();
	        panelTable.setLayout(new GridBagLayout());
	        GridBagConstraints gbc = new GridBagConstraints();
	        // With fill BOTH and both weights at 1, the small preferred size is only a starting
	        // point and the scroll pane grows to fill panelTable.
	        gbc.fill = GridBagConstraints.BOTH;
	        gbc.weightx = 1;
	        gbc.weighty = 1;
	        
	        JScrollPane scroll = new JScrollPane(table);
	        
	        scroll.setPreferredSize(new Dimension(100,100));
	        scroll.updateUI();
	        panelTable.add(scroll, gbc);			
	        panelTable.updateUI();
			
		}
		return null;
		
	}
	
	/**
	 * Every cell is drawn in plain 12-point SansSerif. In "%" columns the text is bold and
	 * coloured by sign: green above zero, red below, black at zero. A value that does not parse as
	 * a number leaves the colour as the parent renderer set it. The background follows row
	 * selection.
	 */
	public ColumnRenderer getCellRenderer() {
		
		ColumnRenderer renderer = new ColumnRenderer() {

			@Override
			public java.awt.Component getTableCellRendererComponent(JTable table,
					Object value, boolean isSelected, boolean hasFocus,
					int row, int column) {

				java.awt.Component comp = super.getTableCellRendererComponent(table,
						value, isSelected, hasFocus, row, column);
				comp.setFont(new Font("SansSerif", Font.PLAIN, 12));
				
				PlanoContaProjecaoTotal p = null;

				if (row >= 0) {
					p = (PlanoContaProjecaoTotal) ((TableBase) table).getDados().get(row);
				}

				String colName = table.getColumnName(column);
				Double valor = null;

				try {
					valor = Double.parseDouble(String.valueOf(value));
				} catch (Exception e) {
					valor = null;
				}
				
				if (p != null) {
					
					if ("%".equals(colName)) {
						
						comp.setFont(new Font("SansSerif", Font.BOLD, 12));
						
						if (valor != null) {
							if (valor > 0) {
								comp.setForeground(new Color(30,87,28));
							}
							else if (valor < 0) {
								comp.setForeground(Color.RED);
							}
							else {
								comp.setForeground(Color.BLACK);
							}
						}
						
					}
	
				}

				if (isSelected) {
					comp.setBackground(table.getSelectionBackground());
				} else {
					comp.setBackground(table.getBackground());
				}

				return comp;

			}
		};
		return renderer;
	}
	
}

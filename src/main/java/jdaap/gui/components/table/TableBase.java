/*
 * Swing table bound to a TableModelBase, whose list of objects supplies the rows. Column titles
 * tie extra behavior to columns: cell edits, filters and totals are kept in maps keyed by title
 * and looked up when a cell is set, a header is clicked or the footer is painted. A header click
 * opens the column's WindowFilter or, when the table is sortable, sorts the model. Totals appear
 * in a one-row footer table that shares the column model; LayoutRodape places it under the
 * viewport once the table sits in a scroll pane.
 */
package jdaap.gui.components.table;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneLayout;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import jdaap.gui.components.table.filter.WindowFilter;

/**
 * Table over a TableModelBase: one row for each object of the list it holds, one column for each
 * CellConfig. Rows are read back with getDados, getSelectedItens and getOnlySelectedItem.
 * Footer totals (addTotalColumn) are shown in a line under the rows when the table sits in a
 * scroll pane. Clicking a header opens that column's filter, if it has one, or sorts the rows
 * by that column when the table was built sortable.
 */
public class TableBase extends JTable {

	/**
	 * Set by setModel only for a TableModelBase; JTable's own default model leaves it null.
	 */
	private TableModelBase modelBase;
	private boolean ordenavel;
	/**
	 * Model index of the column sorted last, or -1 before any sort; together with ordemAscendente
	 * it decides the direction of the next click.
	 */
	private int colunaOrdenada = -1;
	private boolean ordemAscendente;
	/**
	 * Totals, filters and cell edits are keyed by column title; totais keeps the order in which
	 * totals were added.
	 */
	private LinkedHashMap<String, TotalColumnSoma> totais = new LinkedHashMap<String, TotalColumnSoma>();
	private Map<String, WindowFilter> filtros = new HashMap<String, WindowFilter>();
	private Map<String, DefaultCellEditValue> cellEdits = new HashMap<String, DefaultCellEditValue>();
	private JPopupMenu popupMenu;
	/**
	 * Footer table and its viewport, created by the first instalaRodapeTotais call that finds a
	 * scroll pane.
	 */
	private JTable tableTotal;
	private JViewport viewportTotal;
	private MouseListener headerListener;
	private ArrayList<IChangeSelection> changeSelections = new ArrayList<IChangeSelection>();

	public TableBase() {
		// A model with no columns and no rows; setColumnsConfig can add columns later.
		this(new TableModelBase(new String[0], new String[0]), new Integer[0], new Integer[0], false);
	}

	/**
	 * @param ordenavel a click on a column header sorts the rows by that column
	 */
	public TableBase(ArrayList<CellConfig> columns, boolean ordenavel) {
		super();
		instalaHeaderListener();
		// Replaces the default model built by super(), so modelBase is set from here on.
		setColumnsConfig(columns, ordenavel);
	}

	/**
	 * @param ordenavel a click on a column header sorts the rows by that column
	 */
	public TableBase(TableModelBase model, Integer[] sizes, Integer[] aligns, boolean ordenavel) {
		// JTable's constructor calls setModel here, which sets modelBase and calls tableChanged
		// while totais is still null.
		super(model);
		this.ordenavel = ordenavel;
		instalaHeaderListener();
		setColumnSize(sizes);
		setColumnAlign(aligns);
	}

	/** Dates and numbers are shown as ColumnRenderer shows them (dd/MM/yyyy, 1.234,56). */
	@Override
	protected void createDefaultRenderers() {
		// One shared renderer for columns whose class is a date or a number.
		super.createDefaultRenderers();
		ColumnRenderer renderer = new ColumnRenderer();
		setDefaultRenderer(java.util.Date.class, renderer);
		setDefaultRenderer(Number.class, renderer);
		setDefaultRenderer(Double.class, renderer);
		setDefaultRenderer(Float.class, renderer);
	}

	/**
	 * Builds a new TableModelBase over the current rows. Setting it rebuilds every TableColumn, so
	 * renderers and editors put on columns earlier (by addCellEdit, addCellRenderer or
	 * setColumnAlign) are lost and must be added after this call.
	 */
	public void setColumnsConfig(ArrayList<CellConfig> columns, boolean ordenavel) {
		this.ordenavel = ordenavel;
		String[] titulos = new String[columns.size()];
		String[] atributos = new String[columns.size()];
		Boolean[] editaveis = new Boolean[columns.size()];
		Integer[] sizes = new Integer[columns.size()];
		for (int i = 0; i < columns.size(); i++) {
			CellConfig c = columns.get(i);
			titulos[i] = c.getNome();
			atributos[i] = c.getAtributo();
			editaveis[i] = c.isEditable();
			sizes[i] = c.getWidth();
		}
		// modelBase is null when only JTable's default model has been set; in that case the rows
		// start empty.
		ArrayList dados = modelBase != null ? modelBase.getDados() : new ArrayList();
		setModel(new TableModelBase(dados, titulos, atributos, editaveis));
		setColumnSize(sizes);
	}

	@Override
	public void setModel(TableModel model) {
		super.setModel(model);
		if (model instanceof TableModelBase) {
			modelBase = (TableModelBase) model;
		}
	}

	@Override
	public void tableChanged(TableModelEvent e) {
		super.tableChanged(e);
		// totais is null while JTable's constructor calls this method; after that, each model
		// change clears every total's cache so the footer sums again.
		if (totais != null) {
			for (TotalColumnSoma total : totais.values()) {
				total.clearCache();
			}
		}
		if (tableTotal != null) {
			tableTotal.repaint();
		}
	}

	public TableModelBase getModelBase() {
		return modelBase;
	}

	/**
	 * An edit of a column given to addCellEdit goes to that DefaultCellEditValue, which saves it
	 * itself; any other edit is written into the row's property.
	 */
	@Override
	public void setValueAt(Object value, int row, int column) {
		// Looked up by the view column's title. The DefaultCellEditValue receives the row's object
		// and its return value is not used; this method fires no model event itself, so repaint
		// redraws whatever the edit changed.
		DefaultCellEditValue edit = cellEdits.get(getColumnName(column));
		if (edit != null) {
			edit.setValue(modelBase, getRowValue(row), value);
			repaint();
			return;
		}
		super.setValueAt(value, row, column);
	}

	public void addCellEdit(String columnName, DefaultCellEditValue edit) {
		cellEdits.put(columnName, edit);
		int column = modelBase.getColumnIndex(columnName);
		// Only a column that is shown gets the editor; the map entry is kept either way, so
		// setValueAt still routes that column's edits.
		if (column >= 0 && convertColumnIndexToView(column) >= 0) {
			getColumnModel().getColumn(convertColumnIndexToView(column)).setCellEditor(edit.getCellEditor());
		}
	}

	public ArrayList getDados() {
		return modelBase.getDados();
	}

	public void setDados(ArrayList dados) {
		modelBase.setDados(dados);
	}

	public void clear() {
		setDados(new ArrayList());
	}

	public boolean isEmpty() {
		return modelBase.getDados().isEmpty();
	}

	@SuppressWarnings("unchecked")
	public void addObjeto(Object objeto) {
		modelBase.getDados().add(objeto);
		modelBase.fireTableDataChanged();
	}

	public void fireTableDataChanged() {
		modelBase.fireTableDataChanged();
	}

	public <T> T getRowValue(int row) {
		// A row past the end gives null; the view row is converted to a model row first, which
		// matters when a RowSorter is set.
		if (row >= getRowCount()) {
			return null;
		}
		return (T) modelBase.getRow(convertRowIndexToModel(row));
	}

	public ArrayList getSelectedItens() {
		ArrayList<Object> itens = new ArrayList<Object>();
		for (int row : getSelectedRows()) {
			itens.add(getRowValue(row));
		}
		return itens;
	}

	/**
	 * The selected row's object, or null unless exactly one row is selected.
	 */
	public <T> T getOnlySelectedItem() {
		if (getSelectedRowCount() != 1) {
			return null;
		}
		return getRowValue(getSelectedRow());
	}

	public void removeSelectedItens() {
		ArrayList<Object> selecionados = getSelectedItens();
		// removeAll uses equals, so every row equal to a selected object is removed, including
		// unselected duplicates.
		modelBase.getDados().removeAll(selecionados);
		modelBase.fireTableDataChanged();
	}

	public void isMultiSelection() {
		setSelectionMode(javax.swing.ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
	}

	public void isSingleSelection() {
		setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
	}

	public void setAutoresizeOff() {
		setAutoResizeMode(AUTO_RESIZE_OFF);
	}

	public void setColumnSize(Integer[] sizes) {
		// By view position: entry i sets the preferred width of the i-th column shown; null
		// entries are skipped and extra entries are ignored.
		for (int i = 0; sizes != null && i < sizes.length && i < getColumnModel().getColumnCount(); i++) {
			if (sizes[i] != null) {
				getColumnModel().getColumn(i).setPreferredWidth(sizes[i]);
			}
		}
	}

	/**
	 * Horizontal alignment (SwingConstants) of the columns, in column order.
	 */
	public void setColumnAlign(Integer[] aligns) {
		for (int i = 0; aligns != null && i < aligns.length && i < getColumnModel().getColumnCount(); i++) {
			if (aligns[i] != null) {
				final int align = aligns[i];
				getColumnModel().getColumn(i).setCellRenderer(new ColumnRenderer() {
					@Override
					protected void setValue(Object value) {
						// ColumnRenderer.setValue sets an alignment by the value's type; setting
						// this one after it wins, while the date and money text stays. For
						// example, a Number in a column given LEFT stays on the left.
						super.setValue(value);
						setHorizontalAlignment(align);
					}
				});
			}
		}
	}

	/** The renderer of the column with this title; a title of no column is left alone. */
	public void addCellRenderer(String columnName, TableCellRenderer renderer) {
		int column = convertColumnIndexToView(modelBase.getColumnIndex(columnName));
		if (column >= 0) {
			getColumnModel().getColumn(column).setCellRenderer(renderer);
		}
	}

	/**
	 * Each row grows to the height its cell of this column needs.
	 */
	public void setDinamicRowHeight(final TableColumn column) {
		// Each model change queues a new pass with invokeLater, so heights are measured after the
		// table has processed the change; each call adds one more listener.
		modelBase.addTableModelListener(e -> SwingUtilities.invokeLater(() -> ajustaAlturaLinhas(column)));
		ajustaAlturaLinhas(column);
	}

	private void ajustaAlturaLinhas(TableColumn column) {
		// getColumnIndex throws IllegalArgumentException when the column isn't in this table's
		// column model.
		int col = getColumnModel().getColumnIndex(column.getIdentifier());
		for (int row = 0; row < getRowCount(); row++) {
			Component c = prepareRenderer(getCellRenderer(row, col), row, col);
			// At least 16 pixels, however small the cell's preferred height is.
			int altura = Math.max(16, c.getPreferredSize().height);
			// setRowHeight resizes and repaints, so it is skipped when the height is unchanged.
			if (getRowHeight(row) != altura) {
				setRowHeight(row, altura);
			}
		}
	}

	public void addItemChangeSelection(IChangeSelection change) {
		changeSelections.add(change);
	}

	/**
	 * Called when the selection has changed; tells the IChangeSelection added.
	 */
	public void onChangeSelection() {
		for (IChangeSelection change : changeSelections) {
			change.onChangeSelection();
		}
	}

	@Override
	public void valueChanged(javax.swing.event.ListSelectionEvent e) {
		super.valueChanged(e);
		// Adjusting events are skipped, so dragging across rows notifies only once, when the drag
		// ends; the null check covers a call made before the field initializers run.
		if (!e.getValueIsAdjusting() && changeSelections != null) {
			onChangeSelection();
		}
	}

	public void addMouse1Click(IChangeSelection change) {
		addMouseClick(change, 1);
	}

	public void addMouse2Click(IChangeSelection change) {
		addMouseClick(change, 2);
	}

	private void addMouseClick(final IChangeSelection change, final int clicks) {
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// Exact count: on a double click, a 1-click listener fires at the first click and
				// a 2-click listener at the second.
				if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == clicks) {
					change.onChangeSelection();
				}
			}
		});
	}

	public JPopupMenu getPopupMenu() {
		// Created on first use; the items added to it decide whether a right click shows anything.
		if (popupMenu == null) {
			popupMenu = new JPopupMenu();
		}
		return popupMenu;
	}

	/**
	 * A right click selects the row under the pointer (unless it is already selected) and shows
	 * getPopupMenu there.
	 */
	public void addPopupMenuListener() {
		addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				mostraPopup(e);
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				mostraPopup(e);
			}
		});
	}

	private void mostraPopup(MouseEvent e) {
		// Checked on both press and release because platforms differ on which one is the popup
		// trigger; an empty menu shows nothing.
		if (!e.isPopupTrigger() || getPopupMenu().getComponentCount() == 0) {
			return;
		}
		int row = rowAtPoint(e.getPoint());
		// A right click on a row that is already selected keeps a multi-row selection.
		if (row >= 0 && !isRowSelected(row)) {
			setRowSelectionInterval(row, row);
		}
		getPopupMenu().show(this, e.getX(), e.getY());
	}

	// ---------------------------------------------------------------- filters and sorting

	public void addFilter(String columnName, WindowFilter filter) {
		// Keyed by title, so a header click finds the filter wherever the column is shown.
		filtros.put(columnName, filter);
	}

	public WindowFilter getFilterColumn(int column) {
		return filtros.get(getColumnName(column));
	}

	private void instalaHeaderListener() {
		headerListener = new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (!SwingUtilities.isLeftMouseButton(e) || getTableHeader() == null) {
					return;
				}
				int column = getTableHeader().columnAtPoint(e.getPoint());
				if (column < 0) {
					return;
				}
				WindowFilter filter = getFilterColumn(column);
				// A filter takes precedence over sorting.
				if (filter != null) {
					filter.setLocationRelativeTo(TableBase.this);
					filter.setVisible(true);
				} else if (ordenavel) {
					int modelColumn = convertColumnIndexToModel(column);
					// Clicking the same column again toggles the direction; another column starts
					// ascending. For example, clicks on columns 2, 2 and 3 sort ascending,
					// descending, then ascending.
					ordemAscendente = modelColumn == colunaOrdenada ? !ordemAscendente : true;
					colunaOrdenada = modelColumn;
					modelBase.sortByColumn(modelColumn, ordemAscendente);
				}
			}
		};
		getTableHeader().addMouseListener(headerListener);
	}

	public void removeHeaderListener() {
		if (getTableHeader() != null) {
			getTableHeader().removeMouseListener(headerListener);
		}
	}

	@Override
	public void setTableHeader(javax.swing.table.JTableHeader tableHeader) {
		// JTable's constructor calls this before headerListener exists; later calls move the
		// listener from the old header to the new one, such as a GroupableTableHeader.
		if (getTableHeader() != null && headerListener != null) {
			getTableHeader().removeMouseListener(headerListener);
		}
		super.setTableHeader(tableHeader);
		if (tableHeader != null && headerListener != null) {
			tableHeader.addMouseListener(headerListener);
		}
	}

	// ---------------------------------------------------------------- totals

	/**
	 * Shows under the column with this title the total the TotalColumnSoma computes over the rows.
	 */
	public void addTotalColumn(String columnName, TotalColumnSoma total) {
		totais.put(columnName, total);
		// Installs the footer at once if the table already sits in a scroll pane; otherwise
		// configureEnclosingScrollPane does it when the table is added to one.
		instalaRodapeTotais();
		if (tableTotal != null) {
			tableTotal.repaint();
		}
	}

	public ColumnRenderer getColumnRendererTotal() {
		return new ColumnRenderer() {
			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
				// Always drawn as unselected and unfocused, in bold.
				Component comp = super.getTableCellRendererComponent(table, value, false, false, row, column);
				comp.setFont(comp.getFont().deriveFont(Font.BOLD));
				return comp;
			}
		};
	}

	private Object getValorTotal(int modelColumn) {
		TotalColumnSoma total = totais.get(modelBase.getColumnName(modelColumn));
		if (total == null) {
			return null;
		}
		// Receives the whole list the model holds.
		Double valor = total.getTotal(modelBase.getDados());
		if (valor != null && total.getCasasDecimais() == 0) {
			// With no decimal places, the sum is rounded to an Integer, which ColumnRenderer shows
			// plainly: 1234.6 gives 1235. Otherwise the Double shows as 1.234,60.
			return (int) Math.round(valor);
		}
		return valor;
	}

	@Override
	protected void configureEnclosingScrollPane() {
		// JTable calls this when it is added to a scroll pane's viewport.
		super.configureEnclosingScrollPane();
		instalaRodapeTotais();
	}

	private void instalaRodapeTotais() {
		if (totais.isEmpty() || !(getParent() instanceof JViewport) || !(getParent().getParent() instanceof JScrollPane)) {
			return;
		}
		final JViewport viewport = (JViewport) getParent();
		JScrollPane scroll = (JScrollPane) viewport.getParent();
		if (tableTotal == null) {
			// One-row model whose cells are the totals for each model column. It shares this
			// table's column model, so widths, order and resizing match the rows above.
			tableTotal = new JTable(new AbstractTableModel() {
				public int getRowCount() {
					return 1;
				}

				public int getColumnCount() {
					return modelBase.getColumnCount();
				}

				public Object getValueAt(int row, int column) {
					return getValorTotal(column);
				}
			}, getColumnModel()) {
				private final TableCellRenderer renderer = getColumnRendererTotal();

				@Override
				public TableCellRenderer getCellRenderer(int row, int column) {
					return renderer;
				}
			};
			// Keeps the shared column model from being rebuilt for the footer.
			tableTotal.setAutoCreateColumnsFromModel(false);
			tableTotal.setFocusable(false);
			tableTotal.setRowSelectionAllowed(false);
			tableTotal.setAutoResizeMode(getAutoResizeMode());
			viewportTotal = new JViewport();
			viewportTotal.setView(tableTotal);
			// Width 0: the layout gives the footer the viewport's width.
			viewportTotal.setPreferredSize(new Dimension(0, tableTotal.getRowHeight() + 2));
		}
		// True the first time and whenever the table has moved to another scroll pane; each time,
		// a layout, the footer and a listener are added.
		if (viewportTotal.getParent() != scroll) {
			scroll.setLayout(new LayoutRodape(viewportTotal));
			scroll.add(viewportTotal);
			viewport.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					// The footer follows horizontal scrolling only; its y stays 0.
					viewportTotal.setViewPosition(new Point(viewport.getViewPosition().x, 0));
				}
			});
			scroll.revalidate();
		}
	}

	@Override
	public void setAutoResizeMode(int mode) {
		super.setAutoResizeMode(mode);
		if (tableTotal != null) {
			tableTotal.setAutoResizeMode(mode);
		}
	}

	/**
	 * Scroll pane layout that keeps a footer line under the viewport.
	 */
	private static class LayoutRodape extends ScrollPaneLayout {
		private final Component rodape;

		LayoutRodape(Component rodape) {
			this.rodape = rodape;
		}

		@Override
		public void layoutContainer(Container parent) {
			// After the standard layout, the footer's height is taken from the bottom of the
			// viewport.
			super.layoutContainer(parent);
			if (viewport == null) {
				return;
			}
			Rectangle r = viewport.getBounds();
			int h = rodape.getPreferredSize().height;
			int altura = Math.max(0, r.height - h);
			Component view = viewport.getView();
			// The standard layout judged the scroll bar using the full height; if the view no
			// longer fits the shorter viewport, the bar is shown here and the viewport is
			// narrowed. For example, with a viewport of 300, a footer of 20 and a view of 290: 280
			// < 290, so the bar appears.
			if (vsb != null && !vsb.isVisible() && vsbPolicy == VERTICAL_SCROLLBAR_AS_NEEDED
					&& view != null && view.getPreferredSize().height > altura) {
				int w = Math.min(r.width, vsb.getPreferredSize().width);
				r.width -= w;
				boolean ltr = parent.getComponentOrientation().isLeftToRight();
				// The bar goes at the right edge for left-to-right; otherwise it goes at the left
				// edge and the viewport moves right by the bar's width.
				int xBarra = ltr ? r.x + r.width : r.x;
				if (!ltr) {
					r.x += w;
				}
				vsb.setVisible(true);
				vsb.setBounds(xBarra, r.y, w, altura);
				if (colHead != null && colHead.isVisible()) {
					Rectangle c = colHead.getBounds();
					// The column header narrows with the viewport, so titles stay over their
					// columns.
					colHead.setBounds(r.x, c.y, r.width, c.height);
				}
			}
			viewport.setBounds(r.x, r.y, r.width, altura);
			rodape.setBounds(r.x, r.y + altura, r.width, h);
		}

		@Override
		public Dimension preferredLayoutSize(Container parent) {
			Dimension d = super.preferredLayoutSize(parent);
			// Adds room for the footer under everything else.
			return new Dimension(d.width, d.height + rodape.getPreferredSize().height);
		}
	}

	// ---------------------------------------------------------------- editors

	/**
	 * Installs a SimpleCellEditor as the table's editor of plain and numeric values.
	 */
	public static void addSimpleCellEditor(TableBase table) {
		SimpleCellEditor editor = new SimpleCellEditor();
		// One editor instance serves all three classes.
		table.setDefaultEditor(Object.class, editor);
		table.setDefaultEditor(Number.class, editor);
		table.setDefaultEditor(String.class, editor);
	}

	/**
	 * Enter moves to the next cell of the row (then to the next row), committing the edit, instead
	 * of going down a row.
	 */
	public static void controlEnterTable(final TableBase table) {
		// JTable's own Enter binding is in this same map, so this entry replaces it.
		table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "proximaCelula");
		table.getActionMap().put("proximaCelula", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				if (table.isEditing()) {
					// Commits the typed text through setValueAt before moving.
					table.getCellEditor().stopCellEditing();
				}
				// With no selection, this gives row 0 and column -1 + 1 = 0. For example, from the
				// last column of row 3 it moves to column 0 of row 4; from the table's last cell
				// nothing changes.
				int row = Math.max(0, table.getSelectedRow());
				int col = table.getSelectedColumn() + 1;
				if (col >= table.getColumnCount()) {
					col = 0;
					row++;
				}
				if (row < table.getRowCount()) {
					table.changeSelection(row, col, false, false);
				}
			}
		});
	}
}

/*
 * Moves the leading columns of the TableBase shown in a scroll pane into a second TableBase, which
 * becomes the pane's row header. Both tables share one model and one selection model, so their
 * rows line up and are selected together. getTableExport joins the two sets of columns back into
 * one table.
 */
package jdaap.gui.components.table;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Keeps the first columns of the table in a scroll pane fixed at its left while the others
 * scroll sideways.
 */
public class FixedColumnTable {

	private final TableBase main;
	private final TableBase fixed;

	public FixedColumnTable(int fixedColumns, JScrollPane scroll) {
		main = (TableBase) scroll.getViewport().getView();
		// A TableBase too, over the same rows: the screens' renderers read both tables as TableBase.
		fixed = new TableBase(main.getModelBase(), new Integer[0], new Integer[0], false) {
			@Override
			public boolean isCellEditable(int row, int column) {
				return main.getModel().isCellEditable(row, convertColumnIndexToModel(column));
			}
		};
		// Without this, a model change would rebuild the fixed table's columns from every model
		// column.
		fixed.setAutoCreateColumnsFromModel(false);
		fixed.setSelectionModel(main.getSelectionModel());
		fixed.setRowHeight(main.getRowHeight());
		fixed.setFont(main.getFont());
		TableColumnModel fixedModel = fixed.getColumnModel();
		// Drops the columns the constructor built from the model before the moved columns are
		// added.
		while (fixedModel.getColumnCount() > 0) {
			fixedModel.removeColumn(fixedModel.getColumn(0));
		}
		// Always takes column 0 of the main table, so the leftmost columns move in order; the loop
		// stops early if the main table runs out of columns.
		for (int i = 0; i < fixedColumns && main.getColumnModel().getColumnCount() > 0; i++) {
			TableColumn column = main.getColumnModel().getColumn(0);
			main.getColumnModel().removeColumn(column);
			fixedModel.addColumn(column);
		}
		fixed.setPreferredScrollableViewportSize(fixed.getPreferredSize());
		scroll.setRowHeaderView(fixed);
		scroll.setCorner(JScrollPane.UPPER_LEFT_CORNER, fixed.getTableHeader());
		JViewport rowHeader = scroll.getRowHeader();
		// When the row header is scrolled on its own, the vertical bar follows, so the main rows
		// stay aligned with it.
		rowHeader.addChangeListener(e -> scroll.getVerticalScrollBar().setValue(rowHeader.getViewPosition().y));
	}

	/**
	 * A table with every column, the fixed ones first, for exporting.
	 */
	public TableBase getTableExport() {
		TableBase export = new TableBase(main.getModelBase(), new Integer[0], new Integer[0], false);
		TableColumnModel cm = export.getColumnModel();
		while (cm.getColumnCount() > 0) {
			cm.removeColumn(cm.getColumn(0));
		}
		for (JTable t : new JTable[] { fixed, main }) {
			for (int i = 0; i < t.getColumnModel().getColumnCount(); i++) {
				TableColumn original = t.getColumnModel().getColumn(i);
				// Builds new TableColumn objects with a null editor, so neither table's columns
				// are shared with the export table.
				TableColumn column = new TableColumn(original.getModelIndex(), original.getWidth(), original.getCellRenderer(), null);
				column.setHeaderValue(original.getHeaderValue());
				column.setIdentifier(original.getIdentifier());
				cm.addColumn(column);
			}
		}
		return export;
	}
}

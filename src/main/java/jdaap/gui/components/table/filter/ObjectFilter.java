package jdaap.gui.components.table.filter;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import jdaap.gui.components.table.BooleanCellRenderer;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.components.table.TableModelBase;
import jdaap.gui.components.text.TextField;

/**
 * Filter of a column by a list of values: findValues lists the records that match the text of
 * tfDescricao, each shown by getFieldDescricao and standing for getFieldValue; the user checks
 * the ones wanted. With allSelected every value listed counts as checked.
 */
public abstract class ObjectFilter extends WindowFilter {

	protected TextField tfDescricao = new TextField();
	protected TableBase table;
	protected Set<Object> selectedValues = new HashSet<Object>();
	private boolean allSelected = true;
	private JCheckBox cbTodos = new JCheckBox("Todos", true);

	public ObjectFilter(Window owner, String field) {
		super(owner, field);
		table = new TableBase(new TableModelBase(new String[] { "", "Descrição" }, new String[] { "", "" }), new Integer[] { 30, 300 }, new Integer[0], false) {
			@Override
			public Object getValueAt(int row, int column) {
				Object obj = getRowValue(row);
				if (column == 0) {
					return isSelecionado(obj);
				}
				String descricao = descObject(obj);
				if (descricao == null) {
					Object valor = TableModelBase.getProperty(obj, getFieldDescricao());
					descricao = valor == null ? "" : valor.toString();
				}
				return descricao;
			}

			@Override
			public boolean isCellEditable(int row, int column) {
				return column == 0;
			}

			@Override
			public void setValueAt(Object value, int row, int column) {
				marca(getRowValue(row), Boolean.TRUE.equals(value));
			}
		};
		table.getColumnModel().getColumn(0).setCellRenderer(new BooleanCellRenderer());
		table.getColumnModel().getColumn(0).setCellEditor(table.getDefaultEditor(Boolean.class));

		JPanel busca = new JPanel(new FlowLayout(FlowLayout.LEFT));
		busca.add(new JLabel("Descrição:"));
		tfDescricao.setColumns(20);
		busca.add(tfDescricao);
		JButton buscar = new JButton("Buscar");
		buscar.addActionListener(e -> refresh());
		tfDescricao.addActionListener(e -> refresh());
		busca.add(buscar);
		busca.add(cbTodos);
		cbTodos.addActionListener(e -> setAllItensSelected(cbTodos.isSelected()));

		JScrollPane scroll = new JScrollPane(table);
		scroll.setPreferredSize(new java.awt.Dimension(350, 250));
		getContentPane().add(busca, BorderLayout.NORTH);
		getContentPane().add(scroll, BorderLayout.CENTER);
		pack();
	}

	public abstract ArrayList findValues();

	public abstract String getFieldDescricao();

	public abstract String getFieldValue();

	/** Text shown for a value listed; null shows its getFieldDescricao property. */
	public String descObject(Object object) {
		return null;
	}

	/** Lists again the values that match the text typed. */
	public void refresh() {
		table.setDados(findValues());
	}

	private Object valor(Object obj) {
		return TableModelBase.getProperty(obj, getFieldValue());
	}

	private boolean isSelecionado(Object obj) {
		return allSelected || selectedValues.contains(valor(obj));
	}

	private void marca(Object obj, boolean marcado) {
		if (allSelected) {
			allSelected = false;
			cbTodos.setSelected(false);
			for (Object o : table.getDados()) {
				selectedValues.add(valor(o));
			}
		}
		if (marcado) {
			selectedValues.add(valor(obj));
		} else {
			selectedValues.remove(valor(obj));
		}
		table.repaint();
	}

	public void setAllItensSelected(boolean allSelected) {
		this.allSelected = allSelected;
		cbTodos.setSelected(allSelected);
		selectedValues.clear();
		table.repaint();
	}

	public boolean isAllSelected() {
		return allSelected;
	}

	/** Whether the list was narrowed by a text typed. */
	public boolean isFiltered() {
		return !tfDescricao.getText().trim().isEmpty();
	}

	/**
	 * The values checked (with allSelected, all the values listed), quoted and separated by
	 * commas.
	 */
	public String getValuesToString() {
		ArrayList<String> values = new ArrayList<String>();
		if (allSelected) {
			for (Object obj : table.getDados()) {
				values.add(quote(valor(obj)));
			}
		} else {
			for (Object value : selectedValues) {
				values.add(quote(value));
			}
		}
		return String.join(",", values);
	}

	private static String quote(Object value) {
		if (value == null) {
			return "null";
		}
		if (value instanceof Number) {
			return value.toString();
		}
		return "'" + value.toString().replace("\\", "\\\\").replace("'", "''") + "'";
	}

	/**
	 * " field in (…) " over the values checked; null when every value counts and no text
	 * narrowed the list. With nothing checked no row matches.
	 */
	public String getSqlStatement() {
		if (allSelected && !isFiltered()) {
			return null;
		}
		String values = getValuesToString();
		return " " + field + " in (" + (values.isEmpty() ? "null" : values) + ") ";
	}
}

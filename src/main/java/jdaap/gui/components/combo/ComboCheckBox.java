package jdaap.gui.components.combo;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

import jdaap.gui.components.IComponent;

/**
 * Combo of options "VALUE,Label;…" each with a check box, checked at start when the option ends
 * in ",1" ("VALUE,Label,1"): choosing an option in the list checks or unchecks it. The box shows
 * the labels checked. getWheres gives the values checked, getSelectedKeys their labels, and toFilterSQL
 * the condition "field in (…)" over the values.
 */
public class ComboCheckBox<T> extends JComboBox<Object> implements IComponent {

	private String field;
	private ArrayList<Combo.Item> itens = new ArrayList<Combo.Item>();
	private ArrayList<Combo.Item> marcados = new ArrayList<Combo.Item>();
	private boolean ajustando;

	public ComboCheckBox() {
		this(null);
	}

	public ComboCheckBox(String field) {
		this.field = field;
		setRenderer(new Renderer());
		addActionListener(e -> {
			if (ajustando) {
				return;
			}
			Object item = getSelectedItem();
			if (item instanceof Combo.Item) {
				if (!marcados.remove(item)) {
					marcados.add((Combo.Item) item);
				}
			}
			ajustando = true;
			setSelectedIndex(-1);
			ajustando = false;
			repaint();
		});
	}

	public void setItens(String lista) {
		ajustando = true;
		for (Combo.Item item : Combo.parse(lista, false)) {
			itens.add(item);
			addItem(item);
			if (item.marcado) {
				marcados.add(item);
			}
		}
		setSelectedIndex(-1);
		ajustando = false;
	}

	/** The values checked, in the order of the options. */
	public ArrayList<String> getWheres() {
		ArrayList<String> values = new ArrayList<String>();
		for (Combo.Item item : itens) {
			if (marcados.contains(item)) {
				values.add(item.value);
			}
		}
		return values;
	}

	/** The labels checked, as the screens' month filters read them ("Jan", "Fev", …). */
	public List<String> getSelectedKeys() {
		return getSelectedItensLabels();
	}

	public List<String> getSelectedItensLabels() {
		ArrayList<String> labels = new ArrayList<String>();
		for (Combo.Item item : itens) {
			if (marcados.contains(item)) {
				labels.add(item.label);
			}
		}
		return labels;
	}

	/**
	 * The values checked as SQL literals for the "in (…)" of the screens, separated by commas: text
	 * quoted, whole numbers (ids) as they are.
	 */
	public String getCommafiedSeletectedValues() {
		ArrayList<String> values = new ArrayList<String>();
		for (String value : getWheres()) {
			values.add(value.matches("-?\\d+") ? value : quote(value));
		}
		return String.join(",", values);
	}

	/** Every value of the list, quoted and separated by commas. */
	protected String getValuesSelectAll() {
		ArrayList<String> values = new ArrayList<String>();
		for (Combo.Item item : itens) {
			values.add(quote(item.value));
		}
		return String.join(",", values);
	}

	/**
	 * " and field in ('A','B') " over the values checked, or null when none is.
	 */
	public String toFilterSQL(String field) {
		ArrayList<String> values = getWheres();
		if (values.isEmpty()) {
			return null;
		}
		ArrayList<String> quoted = new ArrayList<String>();
		for (String value : values) {
			quoted.add(quote(value));
		}
		return " and " + field + " in (" + String.join(",", quoted) + ") ";
	}

	public String getField() {
		return field;
	}

	private static String quote(String value) {
		return "'" + value.replace("\\", "\\\\").replace("'", "''") + "'";
	}

	/** The values checked, separated by commas, or null when none is. */
	public String getValue() {
		ArrayList<String> values = getWheres();
		return values.isEmpty() ? null : String.join(",", values);
	}

	public void clear() {
		marcados.clear();
		repaint();
	}

	public void setState(boolean state) {
		setEnabled(state);
	}

	/** Preferred width in pixels, with the usual height of a field. */
	public void setPreferredSize(int width) {
		setPreferredSize(width, 23);
	}

	public void setPreferredSize(int width, int height) {
		java.awt.Dimension size = new java.awt.Dimension(width, height);
		setPreferredSize(size);
		setMinimumSize(size);
	}

	private class Renderer implements ListCellRenderer<Object> {
		private final JCheckBox check = new JCheckBox();
		private final javax.swing.DefaultListCellRenderer texto = new javax.swing.DefaultListCellRenderer();

		public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			// the box (no item selected) shows the labels checked; an option given here sizes the box as in any combo
			if (index < 0) {
				return texto.getListCellRendererComponent(list, value != null ? value : String.join(", ", getSelectedItensLabels()), index, false, false);
			}
			check.setText(String.valueOf(value));
			check.setSelected(marcados.contains(value));
			check.setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
			check.setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
			return check;
		}
	}
}

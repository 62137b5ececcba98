package jdaap.gui.components.combo;

import java.util.ArrayList;

import javax.swing.JComboBox;

import jdaap.gui.components.IComponent;

/**
 * Combo of fixed options given as "VALUE,Label;VALUE,Label;…"; getValue gives the value of the
 * option chosen, getSelectedItem its label.
 */
public class Combo extends JComboBox<Object> implements IComponent {

	public Combo() {
	}

	public Combo(String itens) {
		setItens(itens);
	}

	/**
	 * Replaces the options by those of "VALUE,Label;…"; values and labels are trimmed, and an
	 * option without a comma uses its text as both.
	 */
	public void setItens(String itens) {
		removeAllItems();
		for (Item item : parse(itens, false)) {
			addItem(item);
		}
	}

	/** The label of the option chosen, as the screens compare and show it. */
	@Override
	public Object getSelectedItem() {
		Object item = super.getSelectedItem();
		return item instanceof Item ? ((Item) item).label : item;
	}

	/** Chooses an option, given as such or by its label. */
	@Override
	public void setSelectedItem(Object item) {
		if (item instanceof String) {
			for (int i = 0; i < getItemCount(); i++) {
				if (getItemAt(i) instanceof Item && ((Item) getItemAt(i)).label.equals(item)) {
					item = getItemAt(i);
					break;
				}
			}
		}
		super.setSelectedItem(item);
	}

	public String getValue() {
		Object item = getModel().getSelectedItem();
		return item instanceof Item ? ((Item) item).value : null;
	}

	/**
	 * Selects the option with this value; null (a record without one) goes back to the first
	 * option, as clear() does, and a value of no option leaves nothing selected.
	 */
	public void setValue(String value) {
		if (value == null) {
			clear();
			return;
		}
		setSelectedIndex(indexOf(value));
	}

	int indexOf(Object value) {
		for (int i = 0; i < getItemCount(); i++) {
			Object item = getItemAt(i);
			if (item instanceof Item && ((Item) item).value != null && value != null && ((Item) item).value.equals(value.toString().trim())) {
				return i;
			}
		}
		return -1;
	}

	/** Back to the first option. */
	public void clear() {
		if (getItemCount() > 0) {
			setSelectedIndex(0);
		}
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

	static ArrayList<Item> parse(String itens, boolean labelPrimeiro) {
		ArrayList<Item> lista = new ArrayList<Item>();
		if (itens == null) {
			return lista;
		}
		for (String opcao : itens.split(";")) {
			if (opcao.trim().isEmpty()) {
				continue;
			}
			int virgula = opcao.indexOf(',');
			String a = virgula < 0 ? opcao : opcao.substring(0, virgula);
			String b = virgula < 0 ? opcao : opcao.substring(virgula + 1);
			// a third part, ",1" or ",0", tells whether a ComboCheckBox starts with the option checked
			int terceira = b.lastIndexOf(',');
			String marca = b.substring(terceira + 1).trim();
			if (virgula >= 0 && terceira >= 0 && marca.matches("[01]")) {
				b = b.substring(0, terceira);
			}
			Item item = labelPrimeiro ? new Item(b.trim(), a.trim()) : new Item(a.trim(), b.trim());
			item.marcado = virgula >= 0 && terceira >= 0 && marca.equals("1");
			lista.add(item);
		}
		return lista;
	}

	/** One option: the value it stands for and the label shown. */
	public static class Item {
		final String value;
		final String label;
		/** checked at start, in a ComboCheckBox */
		boolean marcado;

		Item(String value, String label) {
			this.value = value;
			this.label = label;
		}

		public String getValue() {
			return value;
		}

		@Override
		public String toString() {
			return label;
		}
	}
}

package jdaap.gui.components.combo;

import java.awt.Component;
import java.util.ArrayList;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;

import jdaap.gui.components.IComponent;
import jdaap.gui.components.table.TableModelBase;

/**
 * Combo over a list of objects, each shown by fieldDescricao: property names and literal text
 * alternating between '#' ("nome# - #idAgenciaConta" shows nome, " - " and idAgenciaConta).
 * getValue gives the fieldValue property of the object chosen, or the object itself.
 */
public class JComboBoxFlex extends JComboBox<Object> implements IComponent {

	private String fieldDescricao;
	private String fieldValue;

	public JComboBoxFlex(ArrayList dados, String fieldDescricao) {
		this(dados, fieldDescricao, null);
	}

	public JComboBoxFlex(ArrayList dados, String fieldDescricao, String fieldValue) {
		this.fieldDescricao = fieldDescricao;
		this.fieldValue = fieldValue;
		setRenderer(new DefaultListCellRenderer() {
			@Override
			public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				return super.getListCellRendererComponent(list, getDescricao(value), index, isSelected, cellHasFocus);
			}
		});
		setDados(dados);
	}

	public String getDescricao(Object obj) {
		return descricao(obj, fieldDescricao);
	}

	/**
	 * The text of obj by a pattern of property names and literals alternating between '#'.
	 */
	public static String descricao(Object obj, String pattern) {
		if (obj == null) {
			return "";
		}
		if (pattern == null) {
			return obj.toString();
		}
		StringBuilder sb = new StringBuilder();
		String[] partes = pattern.split("#", -1);
		for (int i = 0; i < partes.length; i++) {
			if (i % 2 == 1) {
				sb.append(partes[i]);
			} else if (!partes[i].isEmpty()) {
				Object value = TableModelBase.getProperty(obj, partes[i]);
				sb.append(value == null ? "" : value.toString());
			}
		}
		return sb.toString();
	}

	/** Replaces the objects listed; the first one is chosen. */
	public void setDados(ArrayList dados) {
		removeAllItems();
		if (dados != null) {
			for (Object obj : dados) {
				addItem(obj);
			}
		}
	}

	/** The objects listed, in order. */
	public ArrayList getDados() {
		ArrayList<Object> dados = new ArrayList<Object>();
		for (int i = 0; i < getItemCount(); i++) {
			dados.add(getItemAt(i));
		}
		return dados;
	}

	public Object getObject() {
		return getSelectedItem();
	}

	/** The fieldValue property of the object chosen, or the object itself, as getValue. */
	public Object getSelectedValue() {
		return getValue();
	}

	public Object getValue() {
		Object obj = getSelectedItem();
		if (obj == null || fieldValue == null) {
			return obj;
		}
		return TableModelBase.getProperty(obj, fieldValue);
	}

	/**
	 * Chooses the object whose fieldValue property (or which itself) equals value.
	 */
	public void setValue(Object value) {
		for (int i = 0; i < getItemCount(); i++) {
			Object obj = getItemAt(i);
			Object v = fieldValue == null ? obj : TableModelBase.getProperty(obj, fieldValue);
			if (v != null && v.equals(value)) {
				setSelectedIndex(i);
				return;
			}
		}
		setSelectedIndex(-1);
	}

	public void clear() {
		setSelectedIndex(getItemCount() > 0 ? 0 : -1);
	}

	public void setState(boolean state) {
		setEnabled(state);
	}

	public void requestFocusComponent() {
		requestFocusInWindow();
	}

	public void setWidth(int width) {
		setPreferredSize(width);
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
}

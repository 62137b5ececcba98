package jdaap.gui.components.list;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;

import javax.swing.JPanel;

import jdaap.gui.components.scroll.Scroll;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.components.table.TableModelBase;

/**
 * List of IListItem rows, shown in a table with the columns of getColumns, where the user
 * checks the rows wanted; getSelectedItens gives the rows checked.
 */
public class ListComponent extends JPanel {

	protected TableBase table;

	public ListComponent() {
		super(new BorderLayout());
		table = new TableBase(getColumns(), false);
		add(new Scroll(table), BorderLayout.CENTER);
	}

	/** The columns of the list; a first editable column bound to "selected" holds the checks. */
	public ArrayList<CellConfig> getColumns() {
		ArrayList<CellConfig> columns = new ArrayList<CellConfig>();
		columns.add(new CellConfig("...", "selected", 10, true));
		return columns;
	}

	/** Filter object the rows are searched by. */
	public Object populaObjeto() {
		return null;
	}

	/** Loads the rows again. */
	public void refresh() {
	}

	public void setDados(ArrayList dados) {
		table.setDados(dados);
	}

	public void clear() {
		table.clear();
	}

	/** The rows checked. */
	public ArrayList getSelectedObjects() {
		ArrayList<Object> selecionados = new ArrayList<Object>();
		for (Object obj : table.getDados()) {
			if (obj instanceof IListItem && ((IListItem) obj).isSelected()) {
				selecionados.add(obj);
			}
		}
		return selecionados;
	}

	public ArrayList getSelectedItens() {
		return getSelectedObjects();
	}

	/** The property field of the rows checked, separated by commas. */
	public String commafyIds(String field) {
		ArrayList<String> ids = new ArrayList<String>();
		for (Object obj : getSelectedObjects()) {
			Object id = TableModelBase.getProperty(obj, field);
			if (id != null) {
				ids.add(id.toString());
			}
		}
		return String.join(",", ids);
	}

	public void setPreferredSize(int width, int height) {
		setPreferredSize(new Dimension(width, height));
	}
}

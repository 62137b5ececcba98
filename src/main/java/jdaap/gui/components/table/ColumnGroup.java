package jdaap.gui.components.table;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.TableColumn;

/**
 * A title over several columns (or groups) of a GroupableTableHeader.
 */
public class ColumnGroup {

	private String text;
	private ArrayList<Object> itens = new ArrayList<Object>();

	public ColumnGroup(String text) {
		this.text = text;
	}

	public void add(TableColumn column) {
		itens.add(column);
	}

	public void add(ColumnGroup group) {
		itens.add(group);
	}

	public String getText() {
		return text;
	}

	/**
	 * Adds to path the groups, from this one inwards, that hold the column; false when none does.
	 */
	boolean getGroups(TableColumn column, List<ColumnGroup> path) {
		path.add(this);
		for (Object item : itens) {
			if (item == column || item instanceof ColumnGroup && ((ColumnGroup) item).getGroups(column, path)) {
				return true;
			}
		}
		path.remove(path.size() - 1);
		return false;
	}

	boolean contem(TableColumn column) {
		return getGroups(column, new ArrayList<ColumnGroup>());
	}
}

package jdaap.gui.components.list;

/**
 * Row of a ListComponent, checked or not by the user.
 */
public interface IListItem {

	boolean isSelected();

	void setSelected(boolean selected);
}

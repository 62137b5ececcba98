package jdaap.gui.menu;

/**
 * A screen's own menus, added to its menu bar by constructMenu.
 */
public interface IMenuPersonalizado {

	void constructMenu();
}

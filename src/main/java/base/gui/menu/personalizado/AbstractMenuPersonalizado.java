/*
 * Helper for screens that add their own menus to a window's menu bar. A subclass's constructMenu
 * calls addMenu, which creates a menu, appends it to the bar and makes it current; later
 * addMenuItem and addSeparator calls go into that current menu, so addMenu must come first. Each
 * item checks permissions only when clicked: the item's own key and, if the action class carries
 * @Permissao, that key too, where a null or empty key counts as granted. A failed check shows an
 * error instead of running the action.
 */
package base.gui.menu.personalizado;

import base.gui.actions.IAction;
import base.gui.annotation.Permissao;
import base.gui.security.PermissoesController;
import base.manager.local.FacadeFactoryLocal;

import java.awt.Window;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

import jdaap.gui.images.Imagens;
import jdaap.gui.menu.IMenuPersonalizado;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;

/**
 * Menus a screen adds to its menu bar: constructMenu calls addMenu and addMenuItem. An item runs
 * its action only for a user who holds the item's key and the action's @Permissao key.
 */
public abstract class AbstractMenuPersonalizado implements IMenuPersonalizado {

	protected Window window;

	protected JMenuBar menuBar;

	/**
	 * Current menu, replaced by each addMenu; null until the first call.
	 */
	protected JMenu menu;

	public AbstractMenuPersonalizado(Window window, JMenuBar menuBar) {
		this.window = window;
		this.menuBar = menuBar;
	}

	public abstract void constructMenu();

	public JMenu addMenu(String texto, char mnemonic) {
		menu = new JMenu(texto);
		menu.setMnemonic(mnemonic);
		menuBar.add(menu);
		// Lets the bar lay out the new menu even when it is added after the bar is shown.
		menuBar.revalidate();
		return menu;
	}

	public JMenuItem addMenuItem(String texto, String permissao, IAction action) {
		return addMenuItem(texto, permissao, null, action);
	}

	public JMenuItem addMenuItem(String texto, String permissao, String icone, IAction action) {
		JMenuItem item = criaItem(texto, permissao, icone, action);
		menu.add(item);
		return item;
	}

	/**
	 * Adds the item to the given submenu and returns the submenu.
	 */
	public JMenu addSubMenuItem(JMenu subMenu, String texto, String permissao, IAction action) {
		subMenu.add(criaItem(texto, permissao, null, action));
		return subMenu;
	}

	private JMenuItem criaItem(String texto, final String permissao, String icone, final IAction action) {
		JMenuItem item = new JMenuItem(texto);
		if (icone != null && !icone.isEmpty())
			item.setIcon(Imagens.getInstance().createIcon(icone));
		item.addActionListener(e -> {
			// Read from the action's runtime class at each click.
			Permissao p = action.getClass().getAnnotation(Permissao.class);
			if (!isPermitido(permissao) || p != null && !isPermitido(p.value())) {
				MessagesDialog.errorMessage(window, "Você não possui permissão para esta operação.");
				return;
			}
			// The action receives the window and a null second argument.
			action.execute(window, null);
		});
		return item;
	}

	private boolean isPermitido(String permissao) {
		return permissao == null || permissao.isEmpty() || PermissoesController.getInstance().validaPermissao(window, permissao);
	}

	public void addSeparator() {
		menu.addSeparator();
	}

	/**
	 * The manager of the given interface.
	 */
	protected static <T extends ObjectManager> T with(Class<T> classe) throws GenericException {
		return FacadeFactoryLocal.use(classe);
	}
}

package base.gui.components.combo;

import base.manager.local.FacadeFactoryLocal;

import java.rmi.RemoteException;
import java.util.ArrayList;

import jdaap.gui.components.combo.JComboBoxFlex;

import swa.persistency.manager.ObjectManager;

/**
 * Combo of beans that reloads its items in refresh(): populaObjeto() gives the example bean of the
 * query, and an optional first item (legendaTodos) stands for "all". T is the kind of bean listed.
 */
public abstract class AbstractComboBoxFlex<T> extends JComboBoxFlex {

	private static final long serialVersionUID = 1L;

	protected boolean itemTodos = true;

	protected String legendaTodos = "-- Todos --";

	private final ArrayList<AbstractComboBoxFlex<?>> combosNotificados = new ArrayList<AbstractComboBoxFlex<?>>();

	public AbstractComboBoxFlex(ArrayList dados, String campos, String campoValor) {
		super(dados, campos, campoValor);
		addActionListener(e -> changeSelectionEvent());
	}

	public abstract void refresh();

	public abstract Object populaObjeto();

	/**
	 * Called whenever the selection changes: refreshes the combos registered with notifyCombo.
	 */
	public void changeSelectionEvent() {
		for (AbstractComboBoxFlex<?> combo : combosNotificados) {
			combo.refresh();
		}
	}

	/**
	 * Registers a combo whose list follows this combo's selection: it is refreshed whenever the
	 * selection changes.
	 */
	public void notifyCombo(AbstractComboBoxFlex<?> combo) {
		combosNotificados.add(combo);
	}

	public boolean isItemTodos() {
		return itemTodos;
	}

	public void setItemTodos(boolean itemTodos) {
		this.itemTodos = itemTodos;
	}

	public static ObjectManager with() throws RemoteException {
		return FacadeFactoryLocal.newInstance(ObjectManager.class);
	}
}

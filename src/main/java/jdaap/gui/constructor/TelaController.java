/*
 * Gives the screens one shared persistence manager, created lazily by the first getInstance call.
 * The manager saves, updates and searches entities, acting each time for the user held by Session,
 * and turns persistence failures into GuiException for the screens.
 */
package jdaap.gui.constructor;

import java.awt.Component;
import java.awt.Window;
import java.rmi.RemoteException;
import java.util.ArrayList;

import javax.swing.SwingUtilities;

import base.gui.cadastros.FrameSobreEsteRegistro;
import base.security.Session;
import jdaap.beans.ITelaManager;
import jdaap.exceptions.GuiException;
import swa.persistency.Entity;
import swa.persistency.engine.Util;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.impl.ObjectManagerImpl;

/**
 * Hands the screens their persistence manager.
 */
public class TelaController {

	private static TelaController instance;

	private final ITelaManager manager;

	private TelaController() {
		try {
			manager = new TelaManager();
		} catch (RemoteException e) {
			// A failure to create the manager reaches the caller of getInstance as an unchecked
			// exception, and instance stays null, so a later call tries again.
			throw new IllegalStateException(e);
		}
	}

	public static synchronized TelaController getInstance() {
		if (instance == null) {
			instance = new TelaController();
		}
		return instance;
	}

	public ITelaManager getManager() {
		return manager;
	}

	/** The ObjectManager of this process, working for the session's user. */
	private static class TelaManager extends ObjectManagerImpl implements ITelaManager {

		TelaManager() throws RemoteException {
			super();
		}

		public <T> T insertOrUpdate(T objeto) throws GuiException {
			try {
				Entity entidade = (Entity) objeto;
				boolean novo = false;
				// One null primary key is enough to treat the object as new: with two keys and one
				// of them null it is inserted without a lookup; with every key set it is looked
				// up, then updated when found and inserted otherwise.
				for (Util.Property pk : Util.getPrimaryKeys(objeto.getClass())) {
					novo |= pk.get(objeto) == null;
				}
				if (novo || findByOnlyPrimaryKey(entidade, Session.getUsuario()) == null) {
					insert(entidade, Session.getUsuario());
				} else {
					update(entidade, Session.getUsuario());
				}
				return objeto;
			} catch (RemoteException | GenericException e) {
				throw new GuiException(e);
			}
		}

		public <T> T update(T objeto) throws GuiException {
			try {
				update((Entity) objeto, Session.getUsuario());
				return objeto;
			} catch (RemoteException | GenericException e) {
				throw new GuiException(e);
			}
		}

		@SuppressWarnings("rawtypes")
		public ArrayList findByOtherFields(Object filtro, String orderBy, String where, int limit) throws GuiException {
			try {
				// The where text is passed before orderBy, the reverse of this method's own
				// parameter order.
				return findByOthersFields(filtro, Session.getUsuario(), where, orderBy, limit);
			} catch (RemoteException | GenericException e) {
				throw new GuiException(e);
			}
		}

		/** Opens the base "Sobre este registro" window over the owner's window. */
		public void sobreEsteRegistro(Component owner, Object registro) {
			// A null owner gives a null window.
			Window janela = owner instanceof Window ? (Window) owner : owner == null ? null : SwingUtilities.getWindowAncestor(owner);
			new FrameSobreEsteRegistro(janela, registro);
		}
	}
}

package jdaap.beans;

import java.awt.Component;
import java.util.ArrayList;

import jdaap.exceptions.GuiException;
import swa.persistency.manager.ObjectManager;

/**
 * The persistence manager as the screens use it: the ObjectManager's reads and writes, done on
 * behalf of the session's user, and the "about this record" window.
 */
public interface ITelaManager extends ObjectManager {

	/** Inserts the record when it is new (no primary key, or none stored yet), else updates it. */
	<T> T insertOrUpdate(T objeto) throws GuiException;

	/** Updates the stored record. */
	<T> T update(T objeto) throws GuiException;

	/** The records matching the filled properties of filtro and the where, in that order, at most limit. */
	@SuppressWarnings("rawtypes")
	ArrayList findByOtherFields(Object filtro, String orderBy, String where, int limit) throws GuiException;

	/** Shows who created and who last changed the record, and when. */
	void sobreEsteRegistro(Component owner, Object registro);
}

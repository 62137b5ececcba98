/*
 * Declares the reads and writes that managers offer on the beans. ObjectManagerServerCache builds
 * ObjectManagerImpl for this interface from its @RMI value. When a write is given a Transaction,
 * the implementation runs it there and neither commits nor closes it. Lookups return null or an
 * empty list when no row matches.
 */
package swa.persistency.manager;

import java.rmi.RemoteException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import swa.persistency.Entity;
import swa.persistency.Transaction;
import swa.persistency.annotation.RMI;
import swa.persistency.beans.Base;
import swa.persistency.beans.IUsuario;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.impl.ObjectManagerImpl;

/**
 * Reads and writes of the beans. Without a Transaction each call runs on a connection of its own
 * and commits its writes.
 */
@RMI(ObjectManagerImpl.class)
public interface ObjectManager {

	<T extends Entity> T insert(T objeto, IUsuario usuario) throws RemoteException, GenericException;

	/**
	 * All inserts share one transaction, so a failure rolls back the inserts made before it.
	 */
	void insert(List<?> objetos, IUsuario usuario) throws RemoteException, GenericException;

	<T extends Entity> T update(T objeto, IUsuario usuario) throws RemoteException, GenericException;

	<T extends Entity> T delete(T objeto, IUsuario usuario) throws RemoteException, GenericException;

	/**
	 * Runs in one transaction, like the list insert, so a failure undoes the whole list.
	 */
	void updateAll(List<?> objetos, IUsuario usuario) throws RemoteException, GenericException;

	/**
	 * Same as the three-argument form with no transaction; a null list does nothing.
	 */
	void deleteAll(List<?> objetos, IUsuario usuario) throws RemoteException, GenericException;

	/**
	 * With trx, the deletes join it and its owner commits them; without it, they commit or roll
	 * back together.
	 */
	void deleteAll(List<?> objetos, IUsuario usuario, Transaction trx) throws RemoteException, GenericException;

	/**
	 * Delegates with gerarIds true. A tamanhoLote below 1 counts as 1, so 250 objects with 100 per
	 * batch become statements of 100, 100 and 50 rows, each typed by the first object's class.
	 */
	void bulkInsert(List<?> objetos, Transaction trx, int tamanhoLote, IUsuario usuario) throws RemoteException, GenericException;

	void bulkInsert(List<?> objetos, Transaction trx, int tamanhoLote, IUsuario usuario, boolean gerarIds) throws RemoteException, GenericException;

	<T extends Entity> T findByPrimaryKey(T objeto, Base usuario) throws RemoteException, GenericException;

	<T extends Entity> T findByPrimaryKey(T objeto, Transaction trx, Base usuario) throws RemoteException, GenericException;

	<T extends Entity> T findByPrimaryKey(T objeto, Base usuario, String where) throws RemoteException, GenericException;

	<T extends Entity> T findByPrimaryKey(T objeto, Transaction trx, Base usuario, String where) throws RemoteException, GenericException;

	<T extends Entity> T findByOnlyPrimaryKey(T objeto, Base usuario) throws RemoteException, GenericException;

	<T extends Entity> T findByOnlyPrimaryKey(T objeto, Transaction trx, Base usuario) throws RemoteException, GenericException;

	<T> T findById(Class<T> classe, Integer id, IUsuario usuario) throws RemoteException, GenericException;

	<T> T findById(Class<T> classe, Integer id, Transaction trx, IUsuario usuario) throws RemoteException, GenericException;

	@SuppressWarnings("rawtypes")
	ArrayList findByOthersFields(Object filtro, Base usuario) throws RemoteException, GenericException;

	@SuppressWarnings("rawtypes")
	ArrayList findByOthersFields(Object filtro, Transaction trx, Base usuario) throws RemoteException, GenericException;

	@SuppressWarnings("rawtypes")
	ArrayList findByOthersFields(Object filtro, Base usuario, String where, String orderBy, Integer limit) throws RemoteException, GenericException;

	@SuppressWarnings("rawtypes")
	ArrayList findByOthersFields(Object filtro, Base usuario, String where, String groupBy, String orderBy, Integer limit) throws RemoteException, GenericException;

	@SuppressWarnings("rawtypes")
	ArrayList findByOthersFields(Object filtro, Transaction trx, Base usuario, String where, String orderBy, Integer limit) throws RemoteException, GenericException;

	@SuppressWarnings("rawtypes")
	ArrayList findByOthersFields(Object filtro, Transaction trx, Base usuario, String where, String groupBy, String orderBy, Integer limit) throws RemoteException, GenericException;

	@SuppressWarnings("rawtypes")
	ArrayList findByOthersFieldsWithPagination(Object filtro, Base usuario, String where, String orderBy, int tamanhoPagina, int inicio) throws RemoteException, GenericException;

	@SuppressWarnings("rawtypes")
	ArrayList findByOthersFieldsDatas(Object filtro, Date inicio, Date fim, String coluna, Base usuario) throws RemoteException, GenericException;

	/**
	 * The where starts at 1=1 and gets one condition per given date; with both null, only the
	 * filter's values select rows.
	 */
	@SuppressWarnings("rawtypes")
	ArrayList findByOthersFieldsDatas(Object filtro, Date inicio, Date fim, String coluna, String orderBy, Base usuario) throws RemoteException, GenericException;

	<T extends Entity> T findByCache(T objeto, IUsuario usuario) throws RemoteException, GenericException;

	<T extends Entity> T findByCache(T objeto, IUsuario usuario, boolean recarregar) throws RemoteException, GenericException;

	<T> ArrayList<T> searchByQuery(String query, Class<T> classe, IUsuario usuario) throws RemoteException, GenericException;

	<T> ArrayList<T> searchByQuery(String query, Transaction trx, Class<T> classe, IUsuario usuario) throws RemoteException, GenericException;

	/**
	 * Always runs in a transaction of its own and commits it; no overload joins a caller's
	 * transaction.
	 */
	int executeQuery(String query, IUsuario usuario) throws RemoteException, GenericException;

	Integer countNumberRowsQuery(String query, IUsuario usuario) throws RemoteException, GenericException;

	/**
	 * The query is wrapped as a derived table named contagem under count(*), so it must be a
	 * select that can stand inside from (...).
	 */
	Integer countNumberRowsQuery(String query, IUsuario usuario, Transaction trx) throws RemoteException, GenericException;

	/**
	 * Reads select now() on the database, so the time comes from the server's clock, not the
	 * JVM's.
	 */
	Timestamp getCurrentTimeServer() throws RemoteException, GenericException;

	Integer getGen(Entity objeto) throws RemoteException, GenericException;

	Integer getGen(Entity objeto, Transaction trx) throws RemoteException, GenericException;
}

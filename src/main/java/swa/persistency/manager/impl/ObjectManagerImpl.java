package swa.persistency.manager.impl;

import java.rmi.RemoteException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import swa.persistency.DataModulo;
import swa.persistency.Entity;
import swa.persistency.Transaction;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;
import swa.persistency.beans.IUsuario;
import swa.persistency.cache.ICacheObject;
import swa.persistency.engine.Select;
import swa.persistency.engine.Util;
import swa.persistency.exceptions.GenericException;
import swa.persistency.log.LogController;
import swa.persistency.manager.ObjectManager;
import swa.persistency.query.QueryFactory;

/**
 * The persistence of the beans over JDBC; the managers of the program extend it.
 */
public class ObjectManagerImpl implements ObjectManager {

	private static final Map<String, Object> CACHE = new ConcurrentHashMap<>();

	public ObjectManagerImpl() throws RemoteException {
	}

	private interface Work<R> {
		R run(Transaction trx) throws GenericException, SQLException;
	}

	/**
	 * Runs work in trx, or in a transaction of its own that it commits and closes.
	 */
	private static <R> R inTransaction(Transaction trx, Work<R> work) throws GenericException {
		if (trx != null) {
			try {
				return work.run(trx);
			} catch (SQLException e) {
				throw new GenericException(e);
			}
		}
		Transaction own = DataModulo.newTransaction();
		try {
			own.startTransaction();
			R r = work.run(own);
			own.commitTransaction();
			return r;
		} catch (SQLException e) {
			throw new GenericException(e);
		} finally {
			try {
				own.rollbackTransaction();
				own.closeConnection();
			} catch (SQLException e) {
				LogController.getInstance().print("Erro ao fechar a conexão: " + e.getMessage());
			}
		}
	}

	/**
	 * Drops the objects of a class that findByCache keeps; every write of the class calls it.
	 */
	public static void forget(Class<?> classe) {
		CACHE.keySet().removeIf(k -> k.startsWith(classe.getName() + "#"));
	}

	/**
	 * Inserts the object (its id from its generator) and returns it.
	 */
	@Override
	public <T extends Entity> T insert(T objeto, IUsuario usuario) throws RemoteException, GenericException {
		inTransaction(null, trx -> trx.insert(objeto, usuario));
		return objeto;
	}

	/**
	 * Inserts all objects in one transaction.
	 */
	@Override
	public void insert(List<?> objetos, IUsuario usuario) throws RemoteException, GenericException {
		inTransaction(null, trx -> {
			for (Object o : objetos) {
				trx.insert(o, usuario);
			}
			return null;
		});
	}

	/**
	 * Updates the row of the object and returns it.
	 */
	@Override
	public <T extends Entity> T update(T objeto, IUsuario usuario) throws RemoteException, GenericException {
		inTransaction(null, trx -> trx.update(objeto, usuario));
		return objeto;
	}

	/**
	 * Deletes the row of the object and returns the object.
	 */
	@Override
	public <T extends Entity> T delete(T objeto, IUsuario usuario) throws RemoteException, GenericException {
		inTransaction(null, trx -> trx.delete(objeto, usuario));
		return objeto;
	}

	/**
	 * Updates all objects in one transaction.
	 */
	@Override
	public void updateAll(List<?> objetos, IUsuario usuario) throws RemoteException, GenericException {
		inTransaction(null, trx -> {
			for (Object o : objetos) {
				trx.update(o, usuario);
			}
			return null;
		});
	}

	/**
	 * Deletes all objects in one transaction.
	 */
	@Override
	public void deleteAll(List<?> objetos, IUsuario usuario) throws RemoteException, GenericException {
		deleteAll(objetos, usuario, null);
	}

	@Override
	public void deleteAll(List<?> objetos, IUsuario usuario, Transaction trx) throws RemoteException, GenericException {
		if (objetos == null) {
			return;
		}
		inTransaction(trx, t -> {
			for (Object o : objetos) {
				t.delete(o, usuario);
			}
			return null;
		});
	}

	/**
	 * Inserts the objects (their ids from their generator when missing) with multi-row inserts of
	 * at most tamanhoLote rows; no validations or events.
	 */
	@Override
	public void bulkInsert(List<?> objetos, Transaction trx, int tamanhoLote, IUsuario usuario) throws RemoteException, GenericException {
		bulkInsert(objetos, trx, tamanhoLote, usuario, true);
	}

	/**
	 * As above; without gerarIds the objects are written with the ids they carry.
	 */
	@Override
	public void bulkInsert(List<?> objetos, Transaction trx, int tamanhoLote, IUsuario usuario, boolean gerarIds) throws RemoteException, GenericException {
		if (objetos == null || objetos.isEmpty()) {
			return;
		}
		int lote = Math.max(1, tamanhoLote);
		inTransaction(trx, t -> {
			for (Object o : objetos) {
				if (o instanceof Base && usuario != null) {
					((Base) o).setDadosBasicos(usuario, true);
				}
				Table table = Util.getTable(o.getClass());
				for (Util.Property pk : Util.getPrimaryKeys(o.getClass())) {
					if (gerarIds && pk.get(o) == null && !pk.autoIncrement && table != null && !table.generator().isEmpty()) {
						pk.set(o, t.nextVal(table.generator()));
					}
				}
			}
			for (int i = 0; i < objetos.size(); i += lote) {
				t.bulkExecute(swa.persistency.engine.Insert.getMultipleInsert(objetos.subList(i, Math.min(objetos.size(), i + lote))),
						objetos.get(0).getClass());
			}
			return null;
		});
	}

	@Override
	public <T extends Entity> T findByPrimaryKey(T objeto, Base usuario) throws RemoteException, GenericException {
		return findByPrimaryKey(objeto, null, usuario, null);
	}

	@Override
	public <T extends Entity> T findByPrimaryKey(T objeto, Transaction trx, Base usuario) throws RemoteException, GenericException {
		return findByPrimaryKey(objeto, trx, usuario, null);
	}

	@Override
	public <T extends Entity> T findByPrimaryKey(T objeto, Base usuario, String where) throws RemoteException, GenericException {
		return findByPrimaryKey(objeto, null, usuario, where);
	}

	/**
	 * The first row that the key and the other set values of objeto, and where, select; null if none.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public <T extends Entity> T findByPrimaryKey(T objeto, Transaction trx, Base usuario, String where) throws RemoteException, GenericException {
		if (objeto == null) {
			return null;
		}
		ArrayList<T> list = find(objeto.getClass(), objeto, true, trx, where, null, null, 1);
		return list.isEmpty() ? null : list.get(0);
	}

	@Override
	public <T extends Entity> T findByOnlyPrimaryKey(T objeto, Base usuario) throws RemoteException, GenericException {
		return findByOnlyPrimaryKey(objeto, null, usuario);
	}

	/**
	 * The row of the primary key of objeto, its other values ignored; null if none.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public <T extends Entity> T findByOnlyPrimaryKey(T objeto, Transaction trx, Base usuario) throws RemoteException, GenericException {
		if (objeto == null) {
			return null;
		}
		if (Util.getPrimaryKey(objeto.getClass()).get(objeto) == null) {
			return null;
		}
		ArrayList<T> list = find(objeto.getClass(), objeto, false, trx, null, null, null, 1);
		return list.isEmpty() ? null : list.get(0);
	}

	@Override
	public <T> T findById(Class<T> classe, Integer id, IUsuario usuario) throws RemoteException, GenericException {
		return findById(classe, id, null, usuario);
	}

	/**
	 * The row of class classe whose primary key is id; null if none.
	 */
	@Override
	public <T> T findById(Class<T> classe, Integer id, Transaction trx, IUsuario usuario) throws RemoteException, GenericException {
		if (id == null) {
			return null;
		}
		T objeto;
		try {
			objeto = classe.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new GenericException("Erro ao criar " + classe.getName(), e);
		}
		Util.getPrimaryKey(classe).set(objeto, id);
		ArrayList<T> list = find(classe, objeto, false, trx, null, null, null, 1);
		return list.isEmpty() ? null : list.get(0);
	}

	@Override
	@SuppressWarnings("rawtypes")
	public ArrayList findByOthersFields(Object filtro, Base usuario) throws RemoteException, GenericException {
		return findByOthersFields(filtro, null, usuario, null, null, null, null);
	}

	@Override
	@SuppressWarnings("rawtypes")
	public ArrayList findByOthersFields(Object filtro, Transaction trx, Base usuario) throws RemoteException, GenericException {
		return findByOthersFields(filtro, trx, usuario, null, null, null, null);
	}

	@Override
	@SuppressWarnings("rawtypes")
	public ArrayList findByOthersFields(Object filtro, Base usuario, String where, String orderBy, Integer limit) throws RemoteException, GenericException {
		return findByOthersFields(filtro, null, usuario, where, null, orderBy, limit);
	}

	@Override
	@SuppressWarnings("rawtypes")
	public ArrayList findByOthersFields(Object filtro, Base usuario, String where, String groupBy, String orderBy, Integer limit) throws RemoteException, GenericException {
		return findByOthersFields(filtro, null, usuario, where, groupBy, orderBy, limit);
	}

	@Override
	@SuppressWarnings("rawtypes")
	public ArrayList findByOthersFields(Object filtro, Transaction trx, Base usuario, String where, String orderBy, Integer limit) throws RemoteException, GenericException {
		return findByOthersFields(filtro, trx, usuario, where, null, orderBy, limit);
	}

	/**
	 * The rows of the default select of the filter's class whose columns match the set values of
	 * the filter (strings by part unless their match mode is exact), and where, grouped, ordered
	 * and limited as given.
	 */
	@Override
	@SuppressWarnings("rawtypes")
	public ArrayList findByOthersFields(Object filtro, Transaction trx, Base usuario, String where, String groupBy, String orderBy, Integer limit) throws RemoteException, GenericException {
		return find(filtro.getClass(), filtro, true, trx, where, groupBy, orderBy, limit);
	}

	/**
	 * As findByOthersFields, one page of the rows: tamanhoPagina rows from the row inicio on.
	 */
	@Override
	@SuppressWarnings("rawtypes")
	public ArrayList findByOthersFieldsWithPagination(Object filtro, Base usuario, String where, String orderBy, int tamanhoPagina, int inicio) throws RemoteException, GenericException {
		Select select = Select.build(filtro.getClass(), filtro, true, where, null, orderBy, null, false).pagina(tamanhoPagina, inicio);
		return QueryFactory.getInstance().newInstance(filtro.getClass()).select(select, null);
	}

	/**
	 * Writes a line of the manager's progress to the log output.
	 */
	protected void logger(String mensagem) {
		LogController.getInstance().print(getClass().getSimpleName() + ": " + mensagem);
	}

	@Override
	@SuppressWarnings("rawtypes")
	public ArrayList findByOthersFieldsDatas(Object filtro, Date inicio, Date fim, String coluna, Base usuario) throws RemoteException, GenericException {
		return findByOthersFieldsDatas(filtro, inicio, fim, coluna, null, usuario);
	}

	/**
	 * As findByOthersFields, the date of coluna from inicio and up to fim (either may be null).
	 */
	@Override
	@SuppressWarnings("rawtypes")
	public ArrayList findByOthersFieldsDatas(Object filtro, Date inicio, Date fim, String coluna, String orderBy, Base usuario) throws RemoteException, GenericException {
		String where = "1=1";
		if (inicio != null) {
			where += " and " + swa.persistency.engine.SQLUtil.toWhereDateMaior(coluna, inicio);
		}
		if (fim != null) {
			where += " and " + swa.persistency.engine.SQLUtil.toWhereDateMenor(coluna, fim);
		}
		return find(filtro.getClass(), filtro, true, null, where, null, orderBy, null);
	}

	@SuppressWarnings("rawtypes")
	private static ArrayList find(Class<?> classe, Object filtro, boolean allSetValues, Transaction trx, String where, String groupBy, String orderBy, Integer limit) throws GenericException {
		Select select = Select.build(classe, filtro, allSetValues, where, groupBy, orderBy, limit, false);
		QueryDefault qd = Util.getQueryDefault(classe);
		if (qd != null && !qd.allowToFindWithoutUserWhere() && !select.isFiltered()) {
			throw new GenericException("Informe ao menos um filtro para a pesquisa de " + classe.getSimpleName());
		}
		return QueryFactory.getInstance().newInstance(classe).select(select, trx);
	}

	@Override
	public <T extends Entity> T findByCache(T objeto, IUsuario usuario) throws RemoteException, GenericException {
		return findByCache(objeto, usuario, false);
	}

	/**
	 * The object found by findByPrimaryKey, kept by class and cache id (ICacheObject) until a write
	 * of the class through this manager or a reload (recarregar).
	 */
	@Override
	@SuppressWarnings("unchecked")
	public <T extends Entity> T findByCache(T objeto, IUsuario usuario, boolean recarregar) throws RemoteException, GenericException {
		Object id = objeto instanceof ICacheObject ? ((ICacheObject) objeto).getIdCacheObject() : Select.getSelect(objeto);
		String key = objeto.getClass().getName() + "#" + id;
		Object cached = recarregar ? null : CACHE.get(key);
		if (cached == null) {
			ArrayList<?> list = find(objeto.getClass(), objeto, true, null, null, null, null, 1);
			cached = list.isEmpty() ? null : list.get(0);
			if (cached != null) {
				CACHE.put(key, cached);
			}
		}
		return (T) cached;
	}

	@Override
	public <T> ArrayList<T> searchByQuery(String query, Class<T> classe, IUsuario usuario) throws RemoteException, GenericException {
		return searchByQuery(query, null, classe, usuario);
	}

	/**
	 * The rows of a query as objects of classe, each column set on the property of its name.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public <T> ArrayList<T> searchByQuery(String query, Transaction trx, Class<T> classe, IUsuario usuario) throws RemoteException, GenericException {
		return QueryFactory.getInstance().newInstance(classe).select(query, trx);
	}

	/**
	 * The first row of a query as an object of classe, as searchByQuery; null if none.
	 */
	public <T> T findObjectByQuery(String query, Class<T> classe, IUsuario usuario, Transaction trx) throws RemoteException, GenericException {
		ArrayList<T> list = searchByQuery(query, trx, classe, usuario);
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * The objects reloaded in one select by their primary keys, with where (" and ..." conditions on
	 * the alias of the default select) appended; those that where leaves out are not returned.
	 */
	@SuppressWarnings("unchecked")
	public <T> ArrayList<T> bulkSelect(ArrayList<T> objetos, String where, Transaction trx, IUsuario usuario) throws RemoteException, GenericException {
		if (objetos == null || objetos.isEmpty()) {
			return new ArrayList<T>();
		}
		Class<?> classe = objetos.get(0).getClass();
		Util.Property pk = Util.getPrimaryKey(classe);
		QueryDefault qd = Util.getQueryDefault(classe);
		String alias = qd == null ? "" : qd.alias().trim();
		StringBuilder ids = new StringBuilder();
		for (T objeto : objetos) {
			if (ids.length() > 0) {
				ids.append(", ");
			}
			ids.append(Util.toSqlLiteral(pk.get(objeto)));
		}
		String whereIds = (alias.isEmpty() ? "" : alias + ".") + Util.quote(pk.column) + " in (" + ids + ") " + (where == null ? "" : where);
		return find(classe, null, false, trx, whereIds, null, null, null);
	}

	/**
	 * Runs a statement that writes and commits it.
	 */
	@Override
	public int executeQuery(String query, IUsuario usuario) throws RemoteException, GenericException {
		return inTransaction(null, trx -> trx.execute(query));
	}

	@Override
	public Integer countNumberRowsQuery(String query, IUsuario usuario) throws RemoteException, GenericException {
		return countNumberRowsQuery(query, usuario, null);
	}

	/**
	 * The number of rows of a query.
	 */
	@Override
	public Integer countNumberRowsQuery(String query, IUsuario usuario, Transaction trx) throws RemoteException, GenericException {
		return inTransaction(trx, t -> {
			try (ResultSet rs = t.executeQuery("select count(*) from (" + query + ") contagem")) {
				rs.next();
				return rs.getInt(1);
			}
		});
	}

	/**
	 * The clock of the database server.
	 */
	@Override
	public Timestamp getCurrentTimeServer() throws RemoteException, GenericException {
		return inTransaction(null, trx -> {
			try (ResultSet rs = trx.executeQuery("select now()")) {
				rs.next();
				return rs.getTimestamp(1);
			}
		});
	}

	@Override
	public Integer getGen(Entity objeto) throws RemoteException, GenericException {
		return getGen(objeto, null);
	}

	/**
	 * The next value of the generator (MariaDB sequence) that the @Table of the object names.
	 */
	@Override
	public Integer getGen(Entity objeto, Transaction trx) throws RemoteException, GenericException {
		Table table = Util.getTable(objeto.getClass());
		if (table == null || table.generator().isEmpty()) {
			throw new GenericException("A classe " + objeto.getClass().getName() + " não tem gerador em @Table");
		}
		return QueryFactory.getGenerator().getGen(table.generator(), trx);
	}
}

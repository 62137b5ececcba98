package swa.persistency.query;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import swa.persistency.DataModulo;
import swa.persistency.Entity;
import swa.persistency.GeneratorImpl;
import swa.persistency.Transaction;
import swa.persistency.beans.IUsuario;
import swa.persistency.engine.Select;
import swa.persistency.engine.Util;
import swa.persistency.exceptions.GenericException;
import swa.persistency.log.LogController;

/**
 * Queries and writes of the beans of one class (newInstance), each on a connection of its own
 * unless a transaction is given.
 */
public class QueryFactory {

	private static final QueryFactory INSTANCE = new QueryFactory(null);
	private static final GeneratorImpl GENERATOR = new GeneratorImpl();

	private final Class<?> clazz;

	private QueryFactory(Class<?> clazz) {
		this.clazz = clazz;
	}

	public static QueryFactory getInstance() {
		return INSTANCE;
	}

	public static GeneratorImpl getGenerator() {
		return GENERATOR;
	}

	public QueryFactory newInstance(Class<?> clazz) {
		return new QueryFactory(clazz);
	}

	/**
	 * The rows of a query as beans of the class.
	 */
	@SuppressWarnings("rawtypes")
	public ArrayList select(String query) throws GenericException {
		return select(query, null);
	}

	@SuppressWarnings("rawtypes")
	public ArrayList select(String query, Transaction trx) throws GenericException {
		Transaction t = trx == null ? DataModulo.newTransaction() : trx;
		try {
			ArrayList list = new ArrayList();
			Util.criarDyna(list, t.executeQuery(query), clazz);
			return list;
		} catch (SQLException e) {
			throw new GenericException(e);
		} finally {
			if (trx == null) {
				close(t);
			}
		}
	}

	/**
	 * The rows of a select built by engine.Select, its conditions as parameters.
	 */
	@SuppressWarnings("rawtypes")
	public ArrayList select(Select select, Transaction trx) throws GenericException {
		Transaction t = trx == null ? DataModulo.newTransaction() : trx;
		try {
			ArrayList list = new ArrayList();
			ResultSet rs = t.executeQuery(select.getSql(), select.getParameters());
			Util.criarDyna(list, rs, clazz);
			return list;
		} catch (SQLException e) {
			throw new GenericException(e);
		} finally {
			if (trx == null) {
				close(t);
			}
		}
	}

	/**
	 * The default select of the class, the set values of the bean as conditions.
	 */
	@SuppressWarnings("rawtypes")
	public ArrayList select(Entity bean) throws GenericException {
		return select(bean, null, null);
	}

	@SuppressWarnings("rawtypes")
	public ArrayList select(Entity bean, String where, String order) throws GenericException {
		return select(Select.build(clazz, bean, true, where, null, order, null, false), null);
	}

	/**
	 * As select, the rows locked until the transaction ends.
	 */
	@SuppressWarnings("rawtypes")
	public ArrayList selectWithLock(Entity bean, Transaction trx) throws GenericException {
		return select(Select.build(clazz, bean, true, null, null, null, null, true), trx);
	}

	@SuppressWarnings("rawtypes")
	public ArrayList selectWithLock(String query, Transaction trx) throws GenericException {
		return select(query.toLowerCase().contains("for update") ? query : query + " for update", trx);
	}

	public int insert(Entity bean, IUsuario usuario) throws GenericException {
		return write(bean, usuario, 0);
	}

	public int update(Entity bean, IUsuario usuario) throws GenericException {
		return write(bean, usuario, 1);
	}

	public int delete(Entity bean, IUsuario usuario) throws GenericException {
		return write(bean, usuario, 2);
	}

	private static int write(Entity bean, IUsuario usuario, int kind) throws GenericException {
		Transaction trx = DataModulo.newTransaction();
		try {
			trx.startTransaction();
			int n = kind == 0 ? trx.insert(bean, usuario) : kind == 1 ? trx.update(bean, usuario) : trx.delete(bean, usuario);
			trx.commitTransaction();
			return n;
		} catch (SQLException e) {
			throw new GenericException(e);
		} finally {
			close(trx);
		}
	}

	/**
	 * Rolls back what was not committed and closes the connection.
	 */
	private static void close(Transaction trx) {
		try {
			trx.rollbackTransaction();
			trx.closeConnection();
		} catch (SQLException e) {
			LogController.getInstance().print("Erro ao fechar a conexão: " + e.getMessage());
		}
	}

	/**
	 * Runs a statement that writes (update, delete, insert) and commits it.
	 */
	public int executeQuery(String sql, IUsuario usuario) throws GenericException {
		Transaction trx = DataModulo.newTransaction();
		try {
			trx.startTransaction();
			int n = trx.execute(sql);
			trx.commitTransaction();
			return n;
		} catch (SQLException e) {
			throw new GenericException(e);
		} finally {
			close(trx);
		}
	}
}

/*
 * Wraps one lazily opened JDBC connection and builds SQL for beans from the metadata Util reads.
 * insert, update and delete each run a private ...Row method that sets audit data, fires BEFORE
 * events, runs the @Validate queries, executes a prepared statement and fires AFTER events; the
 * public method then calls ObjectManagerImpl.forget for the class and logs the @LogDescricao...
 * message, or on failure the error message before rethrowing. Callers drive the transaction:
 * startTransaction turns off auto-commit, and commit, rollback and closeConnection are theirs to
 * call.
 */
package swa.persistency;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import swa.persistency.annotation.Table;
import swa.persistency.annotation.log.LogDescricaoDelete;
import swa.persistency.annotation.log.LogDescricaoErro;
import swa.persistency.annotation.log.LogDescricaoInsert;
import swa.persistency.annotation.log.LogDescricaoUpdate;
import swa.persistency.annotation.validate.ValidateDelete;
import swa.persistency.annotation.validate.ValidateInsert;
import swa.persistency.annotation.validate.ValidateItem;
import swa.persistency.annotation.validate.ValidateUpdate;
import swa.persistency.beans.Base;
import swa.persistency.beans.IUsuario;
import swa.persistency.engine.Util;
import swa.persistency.engine.Util.Property;
import swa.persistency.event.DAOEvent;
import swa.persistency.event.Event;
import swa.persistency.event.EventType;
import swa.persistency.event.Events;
import swa.persistency.exceptions.GenericException;
import swa.persistency.log.LogController;
import swa.persistency.manager.FacadeFactory;
import swa.persistency.manager.impl.ObjectManagerImpl;

/**
 * One JDBC connection, opened at its first use. Writes of beans run their @Validate... checks and
 * call the listeners of their @Events (unless setExecutarEvents(false)).
 */
public class Transaction {

	/**
	 * Group 1 matches a placeholder in single quotes, ':name'; group 2 a bare :name not preceded
	 * by a colon or word character, so x::int and text such as a:b are left alone.
	 */
	private static final Pattern PLACEHOLDER = Pattern.compile("':([A-Za-z_][A-Za-z0-9_]*)'|(?<![:\\w]):([A-Za-z_][A-Za-z0-9_]*)");

	private Connection connection;
	/**
	 * True after closeConnection; connection() resets it on reopening, so a closed transaction can
	 * be used again.
	 */
	private boolean closed;
	private boolean executarEvents = true;
	/**
	 * Remembered so that a connection opened later still gets serializable isolation.
	 */
	private boolean serializable;

	Transaction() {
	}

	/**
	 * The open connection, or null when it was never opened or is closed.
	 */
	public Connection getConnection() {
		return connection;
	}

	public boolean isClosed() {
		return closed;
	}

	public boolean isExecutarEvents() {
		return executarEvents;
	}

	public void setExecutarEvents(boolean executarEvents) {
		this.executarEvents = executarEvents;
	}

	/**
	 * Serializable isolation, for the read-then-write sequences of the generators.
	 */
	public void setTransactionIsolation() throws SQLException {
		serializable = true;
		// Without a connection only the flag is set; connection() applies it on opening.
		if (connection != null) {
			connection.setTransactionIsolation(Connection.TRANSACTION_SERIALIZABLE);
		}
	}

	private Connection connection() throws SQLException {
		if (connection == null) {
			connection = DataModulo.openConnection();
			closed = false;
			if (serializable) {
				// connection is already assigned here, so this call does not open another one.
				setTransactionIsolation();
			}
		}
		return connection;
	}

	public void startTransaction() throws SQLException {
		// Opens the connection if needed; statements then stay uncommitted until commitTransaction
		// or rollbackTransaction.
		connection().setAutoCommit(false);
	}

	public void commitTransaction() throws SQLException {
		// Nothing to commit without a connection or in auto-commit mode.
		if (connection != null && !connection.getAutoCommit()) {
			connection.commit();
		}
	}

	public void rollbackTransaction() throws SQLException {
		// Also skips a connection already closed, so it can run in error paths.
		if (connection != null && !connection.isClosed() && !connection.getAutoCommit()) {
			connection.rollback();
		}
	}

	public void closeConnection() throws SQLException {
		Connection c = connection;
		// The fields are cleared before close, so the transaction counts as closed even if close
		// throws.
		connection = null;
		closed = true;
		if (c != null) {
			c.close();
		}
	}

	public int execute(String sql) throws SQLException, GenericException {
		try (Statement st = connection().createStatement()) {
			return st.executeUpdate(sql);
		} catch (SQLException e) {
			throw falha(e, sql);
		}
	}

	/**
	 * Runs a statement that writes rows of class c at once (multi-row insert, insert ... on duplicate key update).
	 */
	public int bulkExecute(String sql, Class<?> c) throws SQLException, GenericException {
		// Blank SQL writes nothing and leaves ObjectManagerImpl untouched.
		if (sql == null || sql.trim().isEmpty()) {
			return 0;
		}
		int n = execute(sql);
		ObjectManagerImpl.forget(c);
		return n;
	}

	/**
	 * The result of a query; it stays open until the connection closes.
	 */
	public ResultSet executeQuery(String sql) throws SQLException, GenericException {
		try {
			// The statement is left open, since closing it would close the result set.
			return connection().createStatement().executeQuery(sql);
		} catch (SQLException e) {
			throw falha(e, sql);
		}
	}

	/**
	 * The result of a query with ? parameters; it stays open until the connection closes.
	 */
	public ResultSet executeQuery(String sql, List<Object> parameters) throws SQLException {
		try {
			PreparedStatement ps = connection().prepareStatement(sql);
			for (int i = 0; i < parameters.size(); i++) {
				ps.setObject(i + 1, parameters.get(i));
			}
			return ps.executeQuery();
		} catch (SQLException e) {
			throw falha(e, sql);
		}
	}

	private int update(String sql, List<Object> parameters) throws SQLException {
		try (PreparedStatement ps = connection().prepareStatement(sql)) {
			for (int i = 0; i < parameters.size(); i++) {
				ps.setObject(i + 1, parameters.get(i));
			}
			return ps.executeUpdate();
		} catch (SQLException e) {
			throw falha(e, sql);
		}
	}

	/**
	 * The next value of a MariaDB sequence.
	 */
	public int nextVal(String sequence) throws SQLException {
		// The sequence name goes into the SQL as written; the query returns one row.
		String sql = "select nextval(" + sequence + ")";
		try (Statement st = connection().createStatement(); ResultSet rs = st.executeQuery(sql)) {
			rs.next();
			return rs.getInt(1);
		} catch (SQLException e) {
			throw falha(e, sql);
		}
	}

	/**
	 * Logs the statement that failed.
	 */
	private static SQLException falha(SQLException e, String sql) {
		// Returned rather than thrown, so callers write throw falha(e, sql).
		LogController.getInstance().print("Erro no SQL (" + e.getMessage() + "): " + sql);
		return e;
	}

	public int insert(Object bean, IUsuario usuario) throws SQLException, GenericException {
		try {
			int n = insertRow(bean, usuario);
			ObjectManagerImpl.forget(bean.getClass());
			LogDescricaoInsert log = Util.findAnnotation(bean.getClass(), LogDescricaoInsert.class);
			if (log != null) {
				descrever(bean, log.message(), log.query());
			}
			return n;
		} catch (SQLException | GenericException | RuntimeException e) {
			LogDescricaoErro log = Util.findAnnotation(bean.getClass(), LogDescricaoErro.class);
			if (log != null) {
				descrever(bean, log.message() + ": " + e.getMessage(), log.query());
			}
			throw e;
		}
	}

	private int insertRow(Object bean, IUsuario usuario) throws SQLException, GenericException {
		Class<?> c = bean.getClass();
		// Audit data is set first, true marking an insert; skipped without a user.
		if (bean instanceof Base && usuario != null) {
			((Base) bean).setDadosBasicos(usuario, true);
		}
		Table table = requireTable(c);
		Property generated = null;
		// For each null key: an auto-increment key is left to the database and read back after the
		// insert; otherwise, when @Table names a generator, the key takes the sequence's next
		// value on this same connection.
		for (Property pk : Util.getPrimaryKeys(c)) {
			if (pk.get(bean) == null) {
				if (pk.autoIncrement) {
					generated = pk;
				} else if (!table.generator().isEmpty()) {
					pk.set(bean, nextVal(table.generator()));
				}
			}
		}
		// Listeners run after keys are set, so they see sequence values, and before validation, so
		// what they set is checked.
		fire(bean, EventType.BEFORE_INSERT, usuario);
		ValidateInsert vi = Util.findAnnotation(c, ValidateInsert.class);
		if (vi != null) {
			validate(bean, vi.itens());
		}
		StringBuilder cols = new StringBuilder();
		StringBuilder marks = new StringBuilder();
		List<Object> params = new ArrayList<>();
		for (Property p : Util.getFields(c)) {
			// Null values are left out, so the database supplies its defaults: fields id=null,
			// nome="X" give one column and one ? mark.
			Object v = Util.toJdbc(p.get(bean));
			if (v == null) {
				continue;
			}
			if (cols.length() > 0) {
				cols.append(", ");
				marks.append(", ");
			}
			cols.append(Util.quote(p.column));
			marks.append("?");
			params.add(v);
		}
		String sql = "insert into " + table.value() + " (" + cols + ") values (" + marks + ")";
		int n;
		try (PreparedStatement ps = connection().prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {
			for (int i = 0; i < params.size(); i++) {
				ps.setObject(i + 1, params.get(i));
			}
			n = ps.executeUpdate();
			// Only a key that was null and auto-increment is read back from the generated keys.
			if (generated != null) {
				try (ResultSet keys = ps.getGeneratedKeys()) {
					if (keys.next()) {
						generated.set(bean, keys.getObject(1));
					}
				}
			}
		} catch (SQLException e) {
			throw falha(e, sql);
		}
		// Listeners get this transaction, so their writes share its connection.
		fire(bean, EventType.AFTER_INSERT, usuario);
		return n;
	}

	public int update(Object bean, IUsuario usuario) throws SQLException, GenericException {
		try {
			int n = updateRow(bean, usuario);
			ObjectManagerImpl.forget(bean.getClass());
			LogDescricaoUpdate log = Util.findAnnotation(bean.getClass(), LogDescricaoUpdate.class);
			if (log != null) {
				descrever(bean, log.message(), log.query());
			}
			return n;
		} catch (SQLException | GenericException | RuntimeException e) {
			LogDescricaoErro log = Util.findAnnotation(bean.getClass(), LogDescricaoErro.class);
			if (log != null) {
				descrever(bean, log.message() + ": " + e.getMessage(), log.query());
			}
			throw e;
		}
	}

	private int updateRow(Object bean, IUsuario usuario) throws SQLException, GenericException {
		Class<?> c = bean.getClass();
		// false marks an update, unlike true in insertRow.
		if (bean instanceof Base && usuario != null) {
			((Base) bean).setDadosBasicos(usuario, false);
		}
		fire(bean, EventType.BEFORE_UPDATE, usuario);
		ValidateUpdate vu = Util.findAnnotation(c, ValidateUpdate.class);
		if (vu != null) {
			validate(bean, vu.itens());
		}
		Table table = requireTable(c);
		StringBuilder sets = new StringBuilder();
		List<Object> params = new ArrayList<>();
		for (Property p : Util.getFields(c)) {
			// Keys go to the WHERE clause and non-updatable fields are left out; unlike insert,
			// null values are written, setting the column to null.
			if (p.primaryKey || !p.updatable) {
				continue;
			}
			if (sets.length() > 0) {
				sets.append(", ");
			}
			sets.append(Util.quote(p.column)).append(" = ?");
			params.add(Util.toJdbc(p.get(bean)));
		}
		// pkWhere appends key values after the set values, matching the order of the ? marks.
		String sql = "update " + table.value() + " set " + sets + " where " + pkWhere(bean, params);
		// With no updatable column no statement runs and 0 is returned, yet the key check and
		// AFTER_UPDATE still happen.
		int n = sets.length() == 0 ? 0 : update(sql, params);
		fire(bean, EventType.AFTER_UPDATE, usuario);
		return n;
	}

	public int delete(Object bean, IUsuario usuario) throws SQLException, GenericException {
		try {
			// Logged before the row is removed, so the description query can still find it.
			LogDescricaoDelete log = Util.findAnnotation(bean.getClass(), LogDescricaoDelete.class);
			if (log != null) {
				descrever(bean, log.message(), log.query());
			}
			int n = deleteRow(bean, usuario);
			ObjectManagerImpl.forget(bean.getClass());
			return n;
		} catch (SQLException | GenericException | RuntimeException e) {
			LogDescricaoErro log = Util.findAnnotation(bean.getClass(), LogDescricaoErro.class);
			if (log != null) {
				descrever(bean, log.message() + ": " + e.getMessage(), log.query());
			}
			throw e;
		}
	}

	private int deleteRow(Object bean, IUsuario usuario) throws SQLException, GenericException {
		Class<?> c = bean.getClass();
		fire(bean, EventType.BEFORE_DELETE, usuario);
		ValidateDelete vd = Util.findAnnotation(c, ValidateDelete.class);
		if (vd != null) {
			validate(bean, vd.itens());
		}
		Table table = requireTable(c);
		List<Object> params = new ArrayList<>();
		// A key id=5 gives "where id = ?" with parameter 5; a null key fails in pkWhere before any
		// SQL.
		String sql = "delete from " + table.value() + " where " + pkWhere(bean, params);
		int n = update(sql, params);
		fire(bean, EventType.AFTER_DELETE, usuario);
		return n;
	}

	/**
	 * Logs message, its :column placeholders filled from the row that query (its :pk and
	 * :property placeholders filled from the bean) finds. A failing query only loses the line.
	 */
	private void descrever(Object bean, String message, String query) {
		try {
			List<Object> params = new ArrayList<>();
			String texto = message;
			// fill runs before executeQuery, so params already holds its values when they bind.
			try (ResultSet rs = executeQuery(fill(bean, query, params), params)) {
				if (rs.next()) {
					// Each :label in the message takes the first row's value for that column:
					// "Cliente :nome" with nome=Ana gives "Cliente Ana".
					for (int i = rs.getMetaData().getColumnCount(); i >= 1; i--) {
						texto = texto.replace(":" + rs.getMetaData().getColumnLabel(i), String.valueOf(rs.getObject(i)));
					}
				}
			}
			LogController.getInstance().print(texto);
		} catch (SQLException | GenericException e) {
			// The write goes on; the raw message is logged with the error text.
			LogController.getInstance().print(message + " (" + e.getMessage() + ")");
		}
	}

	private static Table requireTable(Class<?> c) throws GenericException {
		Table table = Util.getTable(c);
		if (table == null || table.value().isEmpty()) {
			throw new GenericException("A classe " + c.getName() + " não tem @Table");
		}
		return table;
	}

	private static String pkWhere(Object bean, List<Object> params) throws GenericException {
		List<Property> pks = Util.getPrimaryKeys(bean.getClass());
		// A class without a key, or a key with a null value, is refused, so update and delete
		// always carry a WHERE condition.
		if (pks.isEmpty()) {
			throw new GenericException("A classe " + bean.getClass().getName() + " não tem chave primária (@Field isPrimaryKey)");
		}
		StringBuilder sb = new StringBuilder();
		// Several keys join with and: a=1, b=2 give "a = ? and b = ?" with parameters 1, 2.
		for (Property pk : pks) {
			Object v = Util.toJdbc(pk.get(bean));
			if (v == null) {
				throw new GenericException("Chave primária " + pk.name + " de " + bean.getClass().getSimpleName() + " não informada");
			}
			if (sb.length() > 0) {
				sb.append(" and ");
			}
			sb.append(Util.quote(pk.column)).append(" = ?");
			params.add(v);
		}
		return sb.toString();
	}

	/**
	 * Runs "select 1 from [query]" for each item, its :property and :pk placeholders (quoted or
	 * not) filled from the bean as parameters; a row found fails with the item's message.
	 */
	private void validate(Object bean, ValidateItem[] itens) throws SQLException, GenericException {
		for (ValidateItem item : itens) {
			List<Object> params = new ArrayList<>();
			// "cliente where cpf = :cpf" becomes "select 1 from cliente where cpf = ? limit 1"
			// with the bean's cpf.
			String sql = "select 1 from " + fill(bean, item.query(), params) + " limit 1";
			// Closing the statement taken from the result set closes what executeQuery left open.
			try (ResultSet rs = executeQuery(sql, params); Statement st = rs.getStatement()) {
				if (rs.next()) {
					// A row found breaks the rule; the exception stops the write before the bean's
					// statement runs.
					throw new GenericException(item.message());
				}
			}
		}
	}

	/**
	 * The query with each :name placeholder that names a property of the bean (or :pk) turned
	 * into a parameter; a quoted one (':name') takes the value as text, "null" included, as if it
	 * were written in place.
	 */
	private static String fill(Object bean, String query, List<Object> params) throws GenericException {
		Matcher m = PLACEHOLDER.matcher(query);
		StringBuilder sb = new StringBuilder();
		while (m.find()) {
			boolean quoted = m.group(1) != null;
			String name = quoted ? m.group(1) : m.group(2);
			// :pk takes the primary key; a name matching no property is copied back unchanged.
			Property p = "pk".equals(name) ? Util.getPrimaryKey(bean.getClass()) : Util.getProperty(bean.getClass(), name);
			if (p == null) {
				m.appendReplacement(sb, Matcher.quoteReplacement(m.group()));
				continue;
			}
			Object v = Util.toJdbc(p.get(bean));
			// Quoted placeholders bind the text form, so null becomes the string "null" and 7
			// becomes "7"; bare ones bind the value, null as SQL NULL.
			params.add(quoted ? String.valueOf(v) : v);
			// The whole match, quotes included, becomes one ?, so ':cpf' turns into ?, not '?'.
			m.appendReplacement(sb, "?");
		}
		m.appendTail(sb);
		return sb.toString();
	}

	private void fire(Object bean, EventType type, IUsuario usuario) throws GenericException {
		if (!executarEvents) {
			return;
		}
		Events events = Util.findAnnotation(bean.getClass(), Events.class);
		if (events == null) {
			return;
		}
		for (Event e : events.events()) {
			if (e.eventType() != type) {
				continue;
			}
			DAOEvent listener;
			try {
				// A new listener per event and per write; each needs a no-argument constructor.
				listener = e.eventClass().getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException ex) {
				throw new GenericException("Erro ao criar o evento " + e.eventClass().getName(), ex);
			}
			listener.execute(bean, type, usuario, this, FacadeFactory.getInstance());
		}
	}
}

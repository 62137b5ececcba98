package swa.persistency.engine;

import swa.persistency.engine.Util.Property;
import swa.persistency.exceptions.GenericException;

/**
 * The update statement of one bean.
 */
public class Update {

	/**
	 * "update table set col = value, ... where pk = value" with the updatable @Field columns.
	 */
	public static String getUpdate(Object bean) throws GenericException {
		String update = toUpdate(bean);
		if (update.endsWith(" where ")) {
			throw new GenericException("Chave primária de " + bean.getClass().getSimpleName() + " não informada");
		}
		return update;
	}

	/**
	 * As getUpdate, the condition of the primary key left out when it is not set, so that the
	 * statement ends in " where ".
	 */
	public static String toUpdate(Object bean) throws GenericException {
		Class<?> c = bean.getClass();
		StringBuilder sets = new StringBuilder();
		StringBuilder where = new StringBuilder();
		for (Property p : Util.getFields(c)) {
			Object v = p.get(bean);
			String pair = Util.quote(p.column) + " = " + Util.toSqlLiteral(v);
			if (p.primaryKey) {
				if (v != null) {
					where.append(where.length() > 0 ? " and " : "").append(pair);
				}
			} else if (p.updatable) {
				sets.append(sets.length() > 0 ? ", " : "").append(pair);
			}
		}
		return "update " + Util.getTableName(c) + " set " + sets + " where " + where;
	}
}

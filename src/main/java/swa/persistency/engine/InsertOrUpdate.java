package swa.persistency.engine;

import java.util.List;

import swa.persistency.engine.Util.Property;
import swa.persistency.exceptions.GenericException;

/**
 * One statement that inserts the beans of one class or, for the primary keys already stored,
 * updates their rows.
 */
public class InsertOrUpdate {

	/**
	 * "insert into table (...) values (...), (...) on duplicate key update col = values(col), ..."; "" for no beans.
	 */
	public static String getInsertOrUpdate(List<?> beans) throws GenericException {
		if (beans == null || beans.isEmpty()) {
			return "";
		}
		StringBuilder sb = new StringBuilder(Insert.getMultipleInsert(beans)).append(" on duplicate key update ");
		boolean first = true;
		for (Property p : Util.getFields(beans.get(0).getClass())) {
			if (p.primaryKey || !p.updatable) {
				continue;
			}
			sb.append(first ? "" : ", ").append(Util.quote(p.column)).append(" = values(").append(Util.quote(p.column)).append(")");
			first = false;
		}
		return sb.toString();
	}
}

package swa.persistency.engine;

import java.util.List;

import swa.persistency.engine.Util.Property;
import swa.persistency.exceptions.GenericException;

/**
 * One insert statement for many beans of one class.
 */
public class Insert {

	/**
	 * "insert into table (columns) values (...), (...)" with the @Field columns of the beans; "" for no beans.
	 */
	public static String getMultipleInsert(List<?> beans) throws GenericException {
		if (beans == null || beans.isEmpty()) {
			return "";
		}
		Class<?> c = beans.get(0).getClass();
		List<Property> fields = Util.getFields(c);
		StringBuilder sb = new StringBuilder("insert into ").append(Util.getTableName(c)).append(" (");
		for (int i = 0; i < fields.size(); i++) {
			sb.append(i > 0 ? ", " : "").append(Util.quote(fields.get(i).column));
		}
		sb.append(") values ");
		for (int b = 0; b < beans.size(); b++) {
			sb.append(b > 0 ? ", " : "").append(values(beans.get(b), fields));
		}
		return sb.toString();
	}

	static String values(Object bean, List<Property> fields) throws GenericException {
		StringBuilder sb = new StringBuilder("(");
		for (int i = 0; i < fields.size(); i++) {
			sb.append(i > 0 ? ", " : "").append(Util.toSqlLiteral(fields.get(i).get(bean)));
		}
		return sb.append(")").toString();
	}
}

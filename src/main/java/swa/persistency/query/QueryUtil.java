package swa.persistency.query;

import java.sql.ResultSet;
import java.util.Arrays;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;
import swa.persistency.engine.Util;

/**
 * The conditions of the free-text search of the screens.
 */
public class QueryUtil {

	/**
	 * " and (f1 like '%value%' or f2 like '%value%' ...)", or "" for an empty value.
	 */
	public static String getFieldsToWhereSearch(String[] fields, String value) {
		return getFieldsToWhereSearch(fields, value, null);
	}

	/**
	 * As above, each field cast to castType (e.g. "char") before the comparison.
	 */
	public static String getFieldsToWhereSearch(String[] fields, String value, String castType) {
		if (value == null || value.trim().isEmpty() || fields == null || fields.length == 0) {
			return "";
		}
		return " and " + anyField(fields, value.trim(), castType) + " ";
	}

	/**
	 * As above; with eachWord, every word of the value must be found in one of the fields.
	 */
	public static String getFieldsToWhereSearchV2(String[] fields, String value, String castType, boolean eachWord) {
		if (!eachWord) {
			return getFieldsToWhereSearch(fields, value, castType);
		}
		if (value == null || value.trim().isEmpty() || fields == null || fields.length == 0) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (String word : value.trim().split("\\s+")) {
			sb.append(" and ").append(anyField(fields, word, castType));
		}
		return sb.append(" ").toString();
	}

	/**
	 * " and field in (ids)": the ids (first column) that the query gives with its ? parameters, so
	 * that a screen's filter values reach the text of a search as parameters only.
	 */
	public static String getWhereIn(String field, String query, Object... parameters) {
		Transaction trx = DataModulo.newTransaction();
		StringBuilder ids = new StringBuilder("null");
		try (ResultSet rs = trx.executeQuery(query, Arrays.asList(parameters))) {
			while (rs.next()) {
				ids.append(',').append(rs.getLong(1));
			}
		} catch (Exception e) {
			throw new IllegalStateException(e.getMessage(), e);
		} finally {
			try {
				trx.closeConnection();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return " and " + field + " in (" + ids + ") ";
	}

	private static String anyField(String[] fields, String value, String castType) {
		String like = Util.toSqlLiteral("%" + value.replace("%", "\\%").replace("_", "\\_") + "%");
		StringBuilder sb = new StringBuilder("(");
		for (int i = 0; i < fields.length; i++) {
			if (i > 0) {
				sb.append(" or ");
			}
			String f = castType == null || castType.isEmpty() ? fields[i] : "cast(" + fields[i] + " as " + castType + ")";
			sb.append(f).append(" like ").append(like);
		}
		return sb.append(")").toString();
	}
}

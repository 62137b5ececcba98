package swa.persistency.engine;

import java.util.Date;

/**
 * Date conditions of the search screens, on whole days.
 */
public class SQLUtil {

	/**
	 * " date(column) >= 'yyyy-mm-dd' "
	 */
	public static String toWhereDateMaior(String column, Date data) {
		return " date(" + column + ") >= '" + Util.dateFormat.format(data) + "' ";
	}

	/**
	 * " date(column) <= 'yyyy-mm-dd' "
	 */
	public static String toWhereDateMenor(String column, Date data) {
		return " date(" + column + ") <= '" + Util.dateFormat.format(data) + "' ";
	}
}

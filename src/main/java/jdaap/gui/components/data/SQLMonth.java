package jdaap.gui.components.data;

/**
 * Date field that shows and reads its date by the pattern given to setFormat, such as "dd/MMMM"
 * ("05/março"), typed freely.
 */
public class SQLMonth extends SQLData {
	private static final long serialVersionUID = 1L;

	public void setFormat(String pattern) {
		setPattern(pattern, null);
	}
}

package base.reports;

import java.io.Serializable;
import java.util.TreeMap;

/**
 * One line of a report of free columns: a group and the text of each numbered column.
 */
public class ReportGenericBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String grupo;
	private final TreeMap<Integer, String> colunas = new TreeMap<>();

	public String getGrupo() {
		return grupo;
	}

	public void setGrupo(String grupo) {
		this.grupo = grupo;
	}

	/** The text of column num, null when it was never set. */
	public String getColumnNum(int num) {
		return colunas.get(num);
	}

	public void setColumnNum(int num, String valor) {
		colunas.put(num, valor);
	}
}

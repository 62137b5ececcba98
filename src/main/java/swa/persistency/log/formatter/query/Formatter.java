package swa.persistency.log.formatter.query;

/**
 * An SQL text laid out for the log: blanks collapsed, each main clause on a line of its own.
 */
public class Formatter {

	private final String query;

	public Formatter(String query) {
		this.query = query;
	}

	public String format() {
		if (query == null) {
			return "";
		}
		String s = query.replaceAll("\\s+", " ").trim();
		return s.replaceAll("(?i) (from|where|group by|order by|having|limit|union) ", "\n$1 ");
	}
}

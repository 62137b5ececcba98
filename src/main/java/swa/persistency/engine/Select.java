package swa.persistency.engine;

import java.util.ArrayList;
import java.util.List;

import swa.persistency.annotation.MatchMode;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.beans.Base;
import swa.persistency.engine.Util.Property;
import swa.persistency.exceptions.GenericException;

/**
 * The default select of a bean: its @QueryDefault (alias, from, where) with the @Field columns
 * and the @Lookup expressions, the set values of the bean as conditions.
 */
public class Select {

	private final String sql;
	private final List<Object> parameters;
	private boolean filtered;

	private Select(String sql, List<Object> parameters) {
		this.sql = sql;
		this.parameters = parameters;
	}

	public String getSql() {
		return sql;
	}

	public List<Object> getParameters() {
		return parameters;
	}

	/**
	 * Whether a set value or a where of the caller restricts the rows.
	 */
	public boolean isFiltered() {
		return filtered;
	}

	/**
	 * The default select of the bean, with its set values written as literals, ending in its where
	 * clause and a space, so that callers may append "and ..." conditions.
	 */
	public static String getSelect(Object bean) throws GenericException {
		String sql = build(bean.getClass(), bean, true, null, null, null, null, false).literal();
		QueryDefault qd = Util.getQueryDefault(bean.getClass());
		String groupBy = qd == null || qd.groupBy() == null || qd.groupBy().trim().isEmpty() ? "" : " group by " + qd.groupBy();
		if (!groupBy.isEmpty() && sql.endsWith(groupBy)) {
			sql = sql.substring(0, sql.length() - groupBy.length());
		}
		return sql;
	}

	/**
	 * select columns from ... where [queryDefault.where] [conditions of the set values] [and where]
	 * [group by] [order by] [limit]; the conditions as JDBC parameters, or of the primary key only.
	 */
	public static Select build(Class<?> c, Object filter, boolean allSetValues, String where, String groupBy,
			String order, Integer limit, boolean forUpdate) throws GenericException {
		QueryDefault qd = Util.getQueryDefault(c);
		String alias = qd == null ? "" : qd.alias().trim();
		String prefix = alias.isEmpty() ? "" : alias + ".";
		String from = qd == null || qd.from().trim().isEmpty() ? Util.getTableName(c) + (alias.isEmpty() ? "" : " " + alias) : qd.from();
		StringBuilder cols = new StringBuilder();
		for (Property p : Util.getProperties(c)) {
			if (cols.length() > 0) {
				cols.append(", ");
			}
			if (p.isLookup()) {
				cols.append(p.lookupExpression).append(" as ").append(p.lookupAlias);
			} else {
				cols.append(prefix).append(Util.quote(p.column));
			}
		}
		StringBuilder sb = new StringBuilder("select ").append(cols).append(" from ").append(from);
		String defaultWhere = qd == null || qd.where().trim().isEmpty() ? "1=1" : qd.where();
		sb.append(" where ").append(defaultWhere).append(" ");
		List<Object> params = new ArrayList<>();
		boolean conditions = false;
		boolean indexada = filter instanceof Base && ((Base) filter).isBuscaIndexada();
		if (filter != null) {
			for (Property p : Util.getProperties(c)) {
				if (!allSetValues && !p.primaryKey) {
					continue;
				}
				Object v = Util.toJdbc(p.get(filter));
				if (v == null) {
					continue;
				}
				String expr = p.isLookup() ? p.lookupExpression : prefix + Util.quote(p.column);
				if (v instanceof String && p.matchMode == MatchMode.DEFAULT && !p.primaryKey) {
					sb.append(" and ").append(expr).append(" like ?");
					params.add(indexada ? v : "%" + v + "%");
				} else {
					sb.append(" and ").append(expr).append(" = ?");
					params.add(v);
				}
				conditions = true;
			}
		}
		if (where != null && !where.trim().isEmpty()) {
			// callers write the clause with or without a leading "and"
			sb.append(" and (").append(where.trim().replaceFirst("(?i)^and\\b", "")).append(")");
			conditions = true;
		}
		String gb = groupBy != null && !groupBy.trim().isEmpty() ? groupBy : qd == null ? "" : qd.groupBy();
		if (gb != null && !gb.trim().isEmpty()) {
			sb.append(" group by ").append(gb);
		}
		if (order != null && !order.trim().isEmpty()) {
			sb.append(" order by ").append(order);
		}
		if (limit != null) {
			sb.append(" limit ").append(limit.intValue());
		}
		if (forUpdate) {
			sb.append(" for update");
		}
		Select select = new Select(sb.toString(), params);
		select.filtered = conditions;
		return select;
	}

	/**
	 * The same select limited to one page: tamanho rows from the row inicio on.
	 */
	public Select pagina(int tamanho, int inicio) {
		Select select = new Select(sql + " limit " + inicio + ", " + tamanho, parameters);
		select.filtered = filtered;
		return select;
	}

	/**
	 * The statement with its parameters written as literals.
	 */
	public String literal() {
		StringBuilder sb = new StringBuilder();
		int p = 0;
		boolean quoted = false;
		for (int i = 0; i < sql.length(); i++) {
			char ch = sql.charAt(i);
			if (ch == '\'') {
				quoted = !quoted;
			}
			if (ch == '?' && !quoted && p < parameters.size()) {
				sb.append(Util.toSqlLiteral(parameters.get(p++)));
			} else {
				sb.append(ch);
			}
		}
		return sb.toString();
	}
}

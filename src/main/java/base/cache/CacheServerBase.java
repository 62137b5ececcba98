package base.cache;

import java.sql.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Values the server keeps once worked out: the next and previous business day of a date.
 */
public class CacheServerBase {

	private static final CacheServerBase instance = new CacheServerBase();

	private final Map<Long, Date> proximoDiaUtil = new ConcurrentHashMap<>();
	private final Map<Long, Date> anteriorDiaUtil = new ConcurrentHashMap<>();

	public static CacheServerBase getInstance() {
		return instance;
	}

	/** The business day kept for data, or null when none was kept. */
	public Date getProximoDiaUtilCached(Date data) {
		return data == null ? null : copia(proximoDiaUtil.get(data.getTime()));
	}

	public void addProximoDiaUtil(Date data, Date diaUtil) {
		if (data != null && diaUtil != null) {
			proximoDiaUtil.put(data.getTime(), copia(diaUtil));
		}
	}

	public Date getAnteriorDiaUtilCached(Date data) {
		return data == null ? null : copia(anteriorDiaUtil.get(data.getTime()));
	}

	public void addAnteriorDiaUtil(Date data, Date diaUtil) {
		if (data != null && diaUtil != null) {
			anteriorDiaUtil.put(data.getTime(), copia(diaUtil));
		}
	}

	/** A copy, so callers can't change what is kept. */
	private static Date copia(Date d) {
		return d == null ? null : (Date) d.clone();
	}
}

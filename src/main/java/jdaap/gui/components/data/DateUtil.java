package jdaap.gui.components.data;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import swa.persistency.engine.Util;

/**
 * Date arithmetic and formatting. Months given as numbers are 1 to 12 (getMesCalendario,
 * getMesSigla, getSqlDate), except monthOf and descMes, which count from 0 as Calendar does.
 */
public class DateUtil {

	private static final String[] MESES = { "Janeiro", "Fevereiro", "Março", "Abril", "Maio", "Junho", "Julho",
			"Agosto", "Setembro", "Outubro", "Novembro", "Dezembro" };
	private static final String[] SIGLAS = { "Jan", "Fev", "Mar", "Abr", "Mai", "Jun", "Jul", "Ago", "Set", "Out",
			"Nov", "Dez" };

	public static final SimpleDateFormat ddmmaaaa = Util.formatoCompartilhado("dd/MM/yyyy");
	public static final SimpleDateFormat sdfYYYY_MM_DD = Util.formatoCompartilhado("yyyy-MM-dd");
	public static final SimpleDateFormat sdfYYYYMMDD = Util.formatoCompartilhado("yyyyMMdd");
	public static final SimpleDateFormat sdfMMDDYYYY = Util.formatoCompartilhado("MM/dd/yyyy");
	public static final SimpleDateFormat yyyy_MM_dd_T_HH_mm_ss = Util.formatoCompartilhado("yyyy-MM-dd'T'HH:mm:ss");

	/** Today, without the time of day. */
	public static java.sql.Date getSQLDate() {
		return getSQLDate(new Date());
	}

	/** The day of the given date, without the time of day; null for null. */
	public static java.sql.Date getSQLDate(Date date) {
		if (date == null) {
			return null;
		}
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		return getSQLDate(c);
	}

	public static java.sql.Date getSQLDate(Calendar calendar) {
		if (calendar == null) {
			return null;
		}
		Calendar c = (Calendar) calendar.clone();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return new java.sql.Date(c.getTimeInMillis());
	}

	/** The date of the given day, month (1 to 12) and year. */
	public static java.sql.Date getSqlDate(int dia, int mes, int ano) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(ano, mes - 1, dia);
		return new java.sql.Date(c.getTimeInMillis());
	}

	/** The text read by the given pattern, as a date; null when it does not match. */
	public static java.sql.Date getSqlDateByFormat(String pattern, String text) {
		return getSQLDate(getDateByFormat(pattern, text));
	}

	public static Date getDateByFormat(String pattern, String text) {
		if (text == null) {
			return null;
		}
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(pattern);
			sdf.setLenient(false);
			return sdf.parse(text);
		} catch (ParseException e) {
			return null;
		}
	}

	/** A date written "yyyy-MM-dd" (a longer text, such as one with the time, is cut). */
	public static java.sql.Date getDateToSql(String text) {
		if (text == null || text.length() < 10) {
			return null;
		}
		return getSqlDateByFormat("yyyy-MM-dd", text.substring(0, 10));
	}

	/** Now. */
	public static Date getCurrentDate() {
		return new Date();
	}

	public static Timestamp getTimestamp() {
		return new Timestamp(System.currentTimeMillis());
	}

	public static Timestamp getTimestamp(Date date) {
		return date == null ? null : new Timestamp(date.getTime());
	}

	public static Date convertTimestampToDate(Timestamp timestamp) {
		return timestamp == null ? null : new Date(timestamp.getTime());
	}

	public static Date convertSQLDateToDate(java.sql.Date date) {
		return date == null ? null : new Date(date.getTime());
	}

	/** The date written with the given pattern; null for null. */
	public static String getDataFormat(Date date, String pattern) {
		return date == null ? null : new SimpleDateFormat(pattern).format(date);
	}

	/** Today, "dd/MM/yyyy". */
	public static String getDataDDMMYYYY() {
		return getDataDDMMYYYY(new Date());
	}

	/** The date "dd/MM/yyyy"; "" for null. */
	public static String getDataDDMMYYYY(Date date) {
		return date == null ? "" : new SimpleDateFormat("dd/MM/yyyy").format(date);
	}

	/** The date as written in SQL: "yyyy-MM-dd". */
	public static String getDateForQuery(Date date) {
		return date == null ? null : new SimpleDateFormat("yyyy-MM-dd").format(date);
	}

	/**
	 * Compares the days of two dates, ignoring the time of day: -1 when d1 is earlier, 0 on the
	 * same day, 1 when later. A null date comes before any other.
	 */
	public static int compareOnlyDates(Date d1, Date d2) {
		if (d1 == null || d2 == null) {
			return d1 == d2 ? 0 : d1 == null ? -1 : 1;
		}
		return Integer.signum(getSQLDate(d1).compareTo(getSQLDate(d2)));
	}

	/** Whether the day of date lies from inicio to fim, both included. */
	public static boolean between(Date inicio, Date fim, Date date) {
		return compareOnlyDates(date, inicio) >= 0 && compareOnlyDates(date, fim) <= 0;
	}

	public static java.sql.Date adiciona(Date date, int field, int amount) {
		if (date == null) {
			return null;
		}
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.add(field, amount);
		return getSQLDate(c);
	}

	/** The day so many days later (earlier when negative). */
	public static java.sql.Date adicionaDias(Date date, int dias) {
		return adiciona(date, Calendar.DATE, dias);
	}

	/** The moment so many days later (earlier when negative), keeping the time of day. */
	public static Timestamp adicionaDias(Timestamp date, int dias) {
		if (date == null) {
			return null;
		}
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.add(Calendar.DATE, dias);
		return new Timestamp(c.getTimeInMillis());
	}

	/** The same day so many months later; a day the month lacks becomes its last. */
	public static java.sql.Date adicionaMeses(Date date, int meses) {
		return adiciona(date, Calendar.MONTH, meses);
	}

	public static java.sql.Date adicionaAnos(Date date, int anos) {
		return adiciona(date, Calendar.YEAR, anos);
	}

	/** The date moved by the given number of days (a negative number moves it back). */
	public static Calendar removeDias(Date date, int dias) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.add(Calendar.DATE, dias);
		return c;
	}

	/** Days from inicio to fim (negative when fim comes first). */
	public static int diferencaDias(Date inicio, Date fim) {
		return (int) Math.round((getSQLDate(fim).getTime() - getSQLDate(inicio).getTime()) / 86400000d);
	}

	/** Days from inicio to fim, counted on the calendar. */
	public static int diferencaDiasV2(Date inicio, Date fim) {
		return (int) java.time.temporal.ChronoUnit.DAYS.between(getSQLDate(inicio).toLocalDate(), getSQLDate(fim).toLocalDate());
	}

	/** Whole months from inicio to fim, by year and month only. */
	public static int diferencaMeses(Date inicio, Date fim) {
		return (yearOf(fim) - yearOf(inicio)) * 12 + monthOf(fim) - monthOf(inicio);
	}

	public static int yearOf(Date date) {
		return get(date, Calendar.YEAR);
	}

	/** The month, 0 for January. */
	public static int monthOf(Date date) {
		return get(date, Calendar.MONTH);
	}

	/** The month, 1 for January. */
	public static int getMesCalendario(Date date) {
		return monthOf(date) + 1;
	}

	public static int getDiaMes(Date date) {
		return get(date, Calendar.DAY_OF_MONTH);
	}

	public static int dayOfMonth(Date date) {
		return getDiaMes(date);
	}

	public static int currentYear() {
		return yearOf(new Date());
	}

	private static int get(Date date, int field) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		return c.get(field);
	}

	/** The same month on the given day; a day the month lacks becomes its last. */
	public static java.sql.Date setDiaMes(Date date, int dia) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.set(Calendar.DAY_OF_MONTH, Math.min(dia, c.getActualMaximum(Calendar.DAY_OF_MONTH)));
		return getSQLDate(c);
	}

	public static java.sql.Date getPrimeiroDiaDoMes(Date date) {
		return setDiaMes(date, 1);
	}

	public static java.sql.Date getUltimoDiaDoMes(Date date) {
		return setDiaMes(date, 31);
	}

	/** The calendar moved to the first day of its month. */
	public static Calendar withFirstDay(Calendar calendar) {
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		return calendar;
	}

	/** The calendar moved to the last day of its month. */
	public static Calendar withLastDay(Calendar calendar) {
		calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
		return calendar;
	}

	/** The first day of the current month. */
	public static java.sql.Date onFirstDayOfMonth() {
		return getPrimeiroDiaDoMes(new Date());
	}

	/** The last day of the current month. */
	public static java.sql.Date onLastDayOfMonth() {
		return getUltimoDiaDoMes(new Date());
	}

	public static java.sql.Date onLastDayOfMonth(Date date) {
		return getUltimoDiaDoMes(date);
	}

	/** Whether someone born on that day is 18 or older today. */
	public static boolean isMaiorIdade(Date nascimento) {
		return nascimento != null && compareOnlyDates(adicionaAnos(nascimento, 18), new Date()) <= 0;
	}

	/** The name of the month, 0 for January. */
	public static String descMes(int mes) {
		return MESES[mes];
	}

	/** The three letters of the month, 1 for January: "Jan" (the beans' valorJan...); null past December (a total column). */
	public static String getMesSigla(int mes) {
		return mes >= 1 && mes <= 12 ? SIGLAS[mes - 1] : null;
	}
}

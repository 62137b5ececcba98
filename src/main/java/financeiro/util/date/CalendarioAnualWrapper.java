/*
 * Expands one or more consecutive calendar years into per-day Calendar lists, all built once by
 * initCalendarioUtil when the object is constructed. Every day of each year goes into
 * calendarioNormal and into exactly one of calendarioUtil or calendarioFimDeSemana, and days
 * matching a supplied holiday are also added to calendarioFeriados. The getters hand out the lists
 * the object holds, not copies. The two converters turn any such list into new lists of
 * java.sql.Date or java.util.Date.
 */
package financeiro.util.date;

import base.persistencia.tables.basicos.DataFeriado;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import jdaap.gui.components.data.DateUtil;

public class CalendarioAnualWrapper {

    /**
     * Every generated day, in order from January 1 of ano through December 31 of the last year;
     * the other lists reference these same Calendar objects.
     */
    private ArrayList<Calendar> calendarioNormal = new ArrayList<Calendar>(0);

    /**
     * Weekdays, plus Saturdays when isSabadoDiaUtil is true; holiday dates are not taken out of
     * this list.
     */
    private ArrayList<Calendar> calendarioUtil = new ArrayList<Calendar>(0);

    private ArrayList<Calendar> calendarioFimDeSemana = new ArrayList<Calendar>(0);

    /**
     * Entries of calendarioNormal whose date matches a holiday; a holiday listed twice adds the
     * same day twice.
     */
    private ArrayList<Calendar> calendarioFeriados = new ArrayList<Calendar>(0);

    private int ano;

    /**
     * Number of years to generate starting at ano; the constructor turns zero or negative values
     * into 1.
     */
    private int anosApartir = 1;

    private boolean isSabadoDiaUtil = false;

    private ArrayList<DataFeriado> feriados;

    public CalendarioAnualWrapper(int ano) {
        this(ano, 1, false, null);
    }

    public CalendarioAnualWrapper(int ano, int anosApartir) {
        this(ano, anosApartir, false, null);
    }

    public CalendarioAnualWrapper(int ano, int anosApartir, boolean isSabadoDiaUtil) {
        this(ano, anosApartir, isSabadoDiaUtil, null);
    }

    /**
     * All lists are computed here, once, before the constructor returns.
     */
    public CalendarioAnualWrapper(int ano, int anosApartir, boolean isSabadoDiaUtil, ArrayList<DataFeriado> feriados) {
        super();
        this.ano = ano;
        this.anosApartir = anosApartir;
        this.isSabadoDiaUtil = isSabadoDiaUtil;
        this.feriados = feriados;

        if (this.anosApartir <= 0) {
            this.anosApartir = 1;
        }

        initCalendarioUtil();
    }

    private void initCalendarioUtil() {
        Calendar data = null;
        SimpleDateFormat sdf = new SimpleDateFormat("MM/yyyy");
        Calendar add;
        this.calendarioUtil.clear();
        this.calendarioNormal.clear();
        this.calendarioFimDeSemana.clear();

        this.calendarioFeriados.clear();

        // A null holiday list is replaced by an empty one, which leaves calendarioFeriados empty.
        if (this.feriados == null) this.feriados = new ArrayList<DataFeriado>(0);

        for (int j = 0; j < this.anosApartir; j++) {
            int mesAteAgora = 0;
            int anoReferencia = this.ano + j;

            for (int i = mesAteAgora; i < 12; i++) {

                // Calendar.getInstance() starts from the current moment and only date fields are
                // set, so each generated day keeps the current time of day.
                data = Calendar.getInstance();
                // start at day 1 so short months do not roll over into the next one
                data.set(Calendar.DAY_OF_MONTH, 1);
                data.set(Calendar.MONTH, i);
                data.set(Calendar.YEAR, anoReferencia);
                // Days in that month for that year, e.g. 29 for February 2024 and 28 for February
                // 2025, so ano=2024 with anosApartir=2 yields 366 + 365 = 731 entries in
                // calendarioNormal.
                int dia2 = data.getActualMaximum(Calendar.DAY_OF_MONTH);
                System.out.println("mes: " + sdf.format(data.getTime()));
                for (int j2 = 1; j2 <= dia2; j2++) {
                    add = Calendar.getInstance();
                    add.setTime(data.getTime());
                    add.set(Calendar.DAY_OF_MONTH, j2);
                    add.set(Calendar.YEAR, anoReferencia);

                    // Saturday is checked first: with isSabadoDiaUtil it counts as a working day,
                    // otherwise Saturday and Sunday go to the weekend list and every other day to
                    // calendarioUtil.
                    if (this.isSabadoDiaUtil && add.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY)
                        this.calendarioUtil.add(add);
                    else if (add.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || add.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
                        this.calendarioFimDeSemana.add(add);
                    else this.calendarioUtil.add(add);

                    this.calendarioNormal.add(add);
                }

            }

            // calendarioNormal also holds the earlier years, so the year test limits each pass to
            // anoReferencia and keeps earlier days from being added again.
            for (DataFeriado df : this.feriados) {
                for (Calendar dia : this.calendarioNormal) {
                    if (dia.get(Calendar.YEAR) == anoReferencia && DateUtil.compareOnlyDates(df.getData(), dia.getTime()) == 0) {
                        this.calendarioFeriados.add(dia);
                    }
                }
            }

        }
    }

    public ArrayList<Calendar> getCalendarioNormal() {
        return calendarioNormal;
    }

    public ArrayList<Calendar> getCalendarioUtil() {
        return calendarioUtil;
    }

    public ArrayList<Calendar> getCalendarioFimDeSemana() {
        return calendarioFimDeSemana;
    }

    public ArrayList<Calendar> getCalendarioFeriados() {
        return this.calendarioFeriados;
    }

    /**
     * Builds a new list from each Calendar's millisecond time; null or empty input gives an empty
     * list rather than null.
     */
    public ArrayList<java.sql.Date> getCalendarioAsSQLDateObject(ArrayList<Calendar> calendario) {
        ArrayList<java.sql.Date> result = new ArrayList<java.sql.Date>(0);
        if (calendario == null || calendario.isEmpty()) return result;
        for (Calendar calendar : calendario) {
            result.add(new java.sql.Date(calendar.getTimeInMillis()));
        }
        return result;
    }

    /**
     * Same as the SQL variant but producing java.util.Date values.
     */
    public ArrayList<java.util.Date> getCalendarioAsUtilDateObject(ArrayList<Calendar> calendario) {
        ArrayList<java.util.Date> result = new ArrayList<java.util.Date>(0);
        if (calendario == null || calendario.isEmpty()) return result;
        for (Calendar calendar : calendario) {
            result.add(new java.util.Date(calendar.getTimeInMillis()));
        }
        return result;
    }

}

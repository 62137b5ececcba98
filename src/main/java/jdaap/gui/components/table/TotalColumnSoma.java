package jdaap.gui.components.table;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;

/**
 * Footer total of a table column: the sum of the named field over all rows, rounded to
 * casasDecimais. With cacheValue the sum is kept until the table's rows change.
 */
public class TotalColumnSoma {

	protected String field;
	protected Double total;
	protected boolean cacheValue = true;
	protected int casasDecimais = 2;

	public TotalColumnSoma() {
	}

	public TotalColumnSoma(String field) {
		this.field = field;
	}

	public Double getValue(Object obj) {
		Object value = TableModelBase.getProperty(obj, field);
		if (value instanceof Number) {
			return ((Number) value).doubleValue();
		}
		return 0d;
	}

	public Double getTotal(ArrayList<Object> dados) {
		if (total != null && cacheValue) {
			return total;
		}
		BigDecimal soma = BigDecimal.ZERO;
		for (Object obj : dados) {
			Double value = getValue(obj);
			if (value != null) {
				soma = soma.add(BigDecimal.valueOf(value));
			}
		}
		total = soma.setScale(casasDecimais, RoundingMode.HALF_UP).doubleValue();
		return total;
	}

	/** a + b, rounded to casasDecimais; a null counts as zero. */
	public static Double soma(Double a, Double b, int casasDecimais) {
		BigDecimal x = BigDecimal.valueOf(a == null ? 0d : a);
		BigDecimal y = BigDecimal.valueOf(b == null ? 0d : b);
		return x.add(y).setScale(casasDecimais, RoundingMode.HALF_UP).doubleValue();
	}

	public void setCacheValue(boolean cacheValue) {
		this.cacheValue = cacheValue;
	}

	public void setCasasDecimais(int casasDecimais) {
		this.casasDecimais = casasDecimais;
	}

	public int getCasasDecimais() {
		return casasDecimais;
	}

	/** Forgets the kept sum, so that the next getTotal adds the rows again. */
	public void clearCache() {
		total = null;
	}
}

package jdaap.gui.components.table;

/**
 * Footer total of a whole-number column, shown without decimals.
 */
public class TotalColumnSomaInteger extends TotalColumnSoma {

	public TotalColumnSomaInteger(String field) {
		super(field);
		setCasasDecimais(0);
	}
}

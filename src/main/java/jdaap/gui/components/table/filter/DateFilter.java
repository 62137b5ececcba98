/*
 * Lets the user bound a date column by a period in a modal dialog and turns the dates entered into
 * a SQL condition on field; either bound may be left empty.
 */
package jdaap.gui.components.table.filter;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;

import javax.swing.JLabel;
import javax.swing.JPanel;

import jdaap.gui.components.data.DateUtil;
import jdaap.gui.components.data.SQLData;

/**
 * Filter of a date column by a period: from dataInicio and/or up to dataFim.
 */
public class DateFilter extends WindowFilter {

	/**
	 * Each bound is read back through getValue, and a null one leaves that side of the period
	 * open.
	 */
	private SQLData tfDataInicio = new SQLData();
	private SQLData tfDataFim = new SQLData();

	public DateFilter(Window owner, String field) {
		super(owner, field);
		setTitle("Filtro por período");
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		panel.add(new JLabel("De:"));
		panel.add(tfDataInicio);
		panel.add(new JLabel("Até:"));
		panel.add(tfDataFim);
		getContentPane().add(panel, BorderLayout.CENTER);
		pack();
	}

	public java.sql.Date getDataInicio() {
		return tfDataInicio.getValue();
	}

	public java.sql.Date getDataFim() {
		return tfDataFim.getValue();
	}

	/**
	 * False only when both fields give null, so getSqlStatement then returns null.
	 */
	public boolean isFiltered() {
		return getDataInicio() != null || getDataFim() != null;
	}

	/** " field >= 'inicio' and field <= 'fim' " over the dates given, or null. */
	public String getSqlStatement() {
		if (!isFiltered()) {
			return null;
		}
		// " 1=1 " lets each bound be appended with " and " whether or not the other is set; with
		// only dataFim, the result is " 1=1 and field <= '…' ".
		String sql = " 1=1 ";
		if (getDataInicio() != null) {
			sql += " and " + field + " >= '" + DateUtil.sdfYYYY_MM_DD.format(getDataInicio()) + "' ";
		}
		if (getDataFim() != null) {
			sql += " and " + field + " <= '" + DateUtil.sdfYYYY_MM_DD.format(getDataFim()) + "' ";
		}
		return sql;
	}
}

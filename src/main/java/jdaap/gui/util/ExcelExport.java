/*
 * Copies a JTable into a new jxl workbook with one sheet. Column names go in row 0 and each cell
 * one row below its table row: numbers as numeric cells, nulls left empty, anything else as its
 * toString text. The workbook is closed even when writing fails.
 */
package jdaap.gui.util;

import java.io.File;
import java.io.IOException;

import javax.swing.JTable;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.Number;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

/**
 * Writes a table, as shown (header and rows in view order), to an Excel file.
 */
public class ExcelExport {

	public static void exportXLS(JTable table, File file) throws IOException, WriteException {
		WritableWorkbook workbook = Workbook.createWorkbook(file);
		try {
			WritableSheet sheet = workbook.createSheet("Planilha", 0);
			for (int col = 0; col < table.getColumnCount(); col++) {
				sheet.addCell(new Label(col, 0, table.getColumnName(col)));
				for (int row = 0; row < table.getRowCount(); row++) {
					Object value = table.getValueAt(row, col);
					// The full name is needed because jxl's Number is imported under the same
					// simple name.
					if (value instanceof java.lang.Number) {
						sheet.addCell(new Number(col, row + 1, ((java.lang.Number) value).doubleValue()));
					} else if (value != null) {
						sheet.addCell(new Label(col, row + 1, value.toString()));
					}
				}
			}
			workbook.write();
		} finally {
			workbook.close();
		}
	}
}

/*
 * Letters, digits and spaces pile up uppercased in digitado, and each key restarts a one-shot
 * timer that clears it 1.5 s after the last key, so quick typing lengthens the prefix and a pause
 * starts a new one.
 */
package base.gui.pesquisa;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.Timer;

import jdaap.gui.components.table.CellConfig;
import jdaap.gui.components.table.TableBase;

/**
 * Table of search results where typing selects the first row with a cell that starts
 * with what was typed.
 */
public class TableSearch extends TableBase {

	private static final long serialVersionUID = 1L;

	private final StringBuilder digitado = new StringBuilder();

	private final Timer limpa = new Timer(1500, e -> digitado.setLength(0));

	public TableSearch(ArrayList<CellConfig> columns, boolean ordenavel) {
		super(columns, ordenavel);
		// Without this the timer would fire every 1.5 s instead of once after the last key.
		limpa.setRepeats(false);
		addKeyListener(new KeyAdapter() {
			@Override
			public void keyTyped(KeyEvent e) {
				if (Character.isLetterOrDigit(e.getKeyChar()) || e.getKeyChar() == ' ') {
					digitado.append(Character.toUpperCase(e.getKeyChar()));
					limpa.restart();
					procura(digitado.toString());
				}
			}
		});
	}

	private void procura(String prefixo) {
		// Scans row by row, each row left to right; when nothing matches, the selection stays as
		// it was.
		for (int row = 0; row < getRowCount(); row++) {
			for (int col = 0; col < getColumnCount(); col++) {
				Object valor = getValueAt(row, col);
				if (valor != null && valor.toString().toUpperCase().startsWith(prefixo)) {
					setRowSelectionInterval(row, row);
					scrollRectToVisible(getCellRect(row, col, true));
					return;
				}
			}
		}
	}
}

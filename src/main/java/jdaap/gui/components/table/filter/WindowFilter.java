package jdaap.gui.components.table.filter;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Window where the user restricts a column of a search table (opened by a click on the column's
 * header, see TableBase.addFilter). getSqlStatement gives the condition over field it stands
 * for, or null when it restricts nothing.
 */
public abstract class WindowFilter extends JDialog {

	protected String field;
	protected JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));

	public WindowFilter(Window owner, String field) {
		super(owner, "Filtro", ModalityType.APPLICATION_MODAL);
		this.field = field;
		getContentPane().setLayout(new BorderLayout(5, 5));
		JButton ok = new JButton("OK");
		ok.addActionListener(e -> setVisible(false));
		panelBotoes.add(ok);
		getContentPane().add(panelBotoes, BorderLayout.SOUTH);
	}

	public abstract String getSqlStatement();

	public abstract boolean isFiltered();
}

package jdaap.gui.components.data;

import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import jdaap.gui.components.IComponent;

/**
 * A period of days, from getDataInicio to getDataFim, whose buttons move it to the previous or
 * next month.
 */
public class DateChangeInterval extends JPanel implements IComponent {
	private static final long serialVersionUID = 1L;

	private final JLabel lbInicio = new JLabel("De:");
	private final JLabel lbFim = new JLabel("Até:");
	private final SQLData tfInicio = new SQLData();
	private final SQLData tfFim = new SQLData();
	private final JButton btPrevious = new JButton("<");
	private final JButton btNext = new JButton(">");

	public DateChangeInterval() {
		super(new FlowLayout(FlowLayout.LEFT, 3, 0));
		btPrevious.setMargin(new Insets(0, 3, 0, 3));
		btNext.setMargin(new Insets(0, 3, 0, 3));
		btPrevious.setToolTipText("Mês anterior");
		btNext.setToolTipText("Próximo mês");
		add(btPrevious);
		add(lbInicio);
		add(tfInicio);
		add(lbFim);
		add(tfFim);
		add(btNext);
		btPrevious.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				previousMonth();
			}
		});
		btNext.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				nextMonth();
			}
		});
	}

	public java.sql.Date getDataInicio() {
		return tfInicio.getValue();
	}

	public java.sql.Date getDataFim() {
		return tfFim.getValue();
	}

	public void setDataInicio(Date data) {
		tfInicio.setValue(data);
	}

	public void setDataFim(Date data) {
		tfFim.setValue(data);
	}

	public void setLabelInicio(String text) {
		lbInicio.setText(text);
	}

	public void setLabelFim(String text) {
		lbFim.setText(text);
	}

	/** The whole month of the given date, from its first to its last day. */
	public void setMonthInterval(Date data) {
		setDataInicio(DateUtil.getPrimeiroDiaDoMes(data));
		setDataFim(DateUtil.getUltimoDiaDoMes(data));
	}

	/** The whole month after the one the period starts in (after the current one when empty). */
	public void nextMonth() {
		moveMonth(1);
	}

	public void previousMonth() {
		moveMonth(-1);
	}

	private void moveMonth(int meses) {
		Date base = getDataInicio() != null ? getDataInicio() : DateUtil.getSQLDate();
		setMonthInterval(DateUtil.adicionaMeses(DateUtil.getPrimeiroDiaDoMes(base), meses));
	}

	public JButton getBtNext() {
		return btNext;
	}

	public JButton getBtPrevious() {
		return btPrevious;
	}

	/** The start of the period, or null. */
	public java.sql.Date getValue() {
		return getDataInicio();
	}

	public void clear() {
		tfInicio.clear();
		tfFim.clear();
	}

	public void setState(boolean state) {
		tfInicio.setState(state);
		tfFim.setState(state);
		btPrevious.setEnabled(state);
		btNext.setEnabled(state);
	}
}

package jdaap.gui.components.label;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.UIManager;

/**
 * Information icon whose tooltip explains a field; given the field, the field shows the same
 * tooltip.
 */
public class LabelInfo extends JLabel {
	private static final long serialVersionUID = 1L;

	public LabelInfo(String info) {
		setIcon(UIManager.getIcon("OptionPane.informationIcon"));
		setToolTipText(toHtml(info));
	}

	public LabelInfo(Component field, String info) {
		this(info);
		if (field instanceof JComponent) {
			((JComponent) field).setToolTipText(toHtml(info));
		}
	}

	private static String toHtml(String info) {
		return info == null ? null : "<html>" + info.replace("\n", "<br>") + "</html>";
	}
}

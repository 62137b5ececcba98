/*
 * Edits a color kept as text: the button shows it as its background, and pressing it opens a color
 * chooser whose choice becomes the new value. getColorByCor turns the text back into a Color. The
 * constructor and clear leave no color, shown as "...".
 */
package jdaap.gui.components.chooser;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JPanel;

import jdaap.gui.components.IComponent;

/**
 * Field holding a color as its text "#RRGGBB", chosen in a color chooser.
 */
public class ColorComponent extends JPanel implements IComponent {

	private String cor;
	private JButton button = new JButton();

	public ColorComponent() {
		super(new FlowLayout(FlowLayout.LEFT, 0, 0));
		button.setPreferredSize(new Dimension(40, 20));
		button.setBorder(BorderFactory.createLineBorder(Color.GRAY));
		button.addActionListener(e -> {
			Color escolhida = JColorChooser.showDialog(this, "Cor", getColorByCor(cor));
			if (escolhida != null) {
				// Uppercase hex: red 255, green 128, blue 0 gives "#FF8000".
				setValue(String.format("#%02X%02X%02X", escolhida.getRed(), escolhida.getGreen(), escolhida.getBlue()));
			}
		});
		add(button);
		setValue(null);
	}

	/** The color of a text "#RRGGBB"; black when there is none or it is no color. */
	public static Color getColorByCor(String cor) {
		if (cor == null || cor.trim().isEmpty()) {
			return Color.BLACK;
		}
		try {
			// The "#" is optional: "FF8000" decodes like "#FF8000".
			return Color.decode(cor.trim().startsWith("#") ? cor.trim() : "#" + cor.trim());
		} catch (NumberFormatException e) {
			return Color.BLACK;
		}
	}

	public String getValue() {
		return cor;
	}

	public void setValue(String cor) {
		this.cor = cor;
		// An unreadable text shows black, yet getValue still returns the text as given.
		button.setBackground(cor == null ? null : getColorByCor(cor));
		button.setText(cor == null ? "..." : "");
	}

	public void clear() {
		setValue(null);
	}

	public void setState(boolean state) {
		button.setEnabled(state);
	}
}

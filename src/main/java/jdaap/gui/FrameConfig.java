package jdaap.gui;

import java.awt.Component;
import java.awt.Window;

/**
 * Shows a screen or dialog centred on its owner (on the screen when there is none); a modal one
 * is closed again when the constructor returns.
 */
public class FrameConfig {

	public FrameConfig(Window frame) {
		this(null, frame);
	}

	public FrameConfig(Component owner, Window frame) {
		if (frame.getWidth() == 0 || frame.getHeight() == 0) {
			frame.pack();
		}
		frame.setLocationRelativeTo(owner);
		frame.setVisible(true);
	}
}

package jdaap.gui.components;

import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;

/**
 * Sizes given for a screen of 96 dots per inch, scaled to the resolution of this screen.
 */
public class ScaleResolutionUtil {

	public static int getHeightScaledByScreenResolution(int height) {
		if (GraphicsEnvironment.isHeadless()) {
			return height;
		}
		int dpi = Toolkit.getDefaultToolkit().getScreenResolution();
		return Math.max(height, Math.round(height * dpi / 96f));
	}
}

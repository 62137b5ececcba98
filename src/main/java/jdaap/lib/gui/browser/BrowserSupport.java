/*
 * Opens the address through Java's Desktop browser support when present, otherwise through
 * xdg-open; any failure is only printed.
 */
package jdaap.lib.gui.browser;

import java.awt.Desktop;
import java.net.URI;

/**
 * Opens an address in the system's browser.
 */
public class BrowserSupport {

	public static void openURL(String url) {
		try {
			if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
				Desktop.getDesktop().browse(new URI(url));
			} else {
				new ProcessBuilder("xdg-open", url).start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

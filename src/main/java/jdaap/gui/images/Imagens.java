package jdaap.gui.images;

import java.net.URL;

import javax.swing.ImageIcon;

/**
 * The icons of the screens, read from the classpath folder images/; a missing image gives no
 * icon.
 */
public class Imagens {

	private static Imagens instance;

	public static synchronized Imagens getInstance() {
		if (instance == null) {
			instance = new Imagens();
		}
		return instance;
	}

	/** The icon of that file name, or null when there is no such image. */
	public ImageIcon createIcon(String nome) {
		if (nome == null) {
			return null;
		}
		URL url = Imagens.class.getResource("/images/" + nome);
		return url == null ? null : new ImageIcon(url);
	}
}

package base;

import java.awt.Color;

import javax.swing.JFrame;

/**
 * The client program: holds its main window, owner of the screens it opens.
 */
public class Application {

	public static final Color COLOR_ATIVO = new Color(200, 240, 200);

	public static final Color COLOR_INATIVO = new Color(255, 205, 205);

	private static Application instance;

	private static JFrame framePrincipal;

	/**
	 * The model of the perfil screen in use ("MODELO_SISA_FACULDADE" for FrameCadastroPerfilBaseSisa);
	 * null for the standard one.
	 */
	private String frameCadastroPerfil;

	public static synchronized Application getInstance() {
		if (instance == null)
			instance = new Application();
		return instance;
	}

	public static JFrame getFramePrincipal() {
		return framePrincipal;
	}

	public static void setFramePrincipal(JFrame frame) {
		framePrincipal = frame;
	}

	public String getFrameCadastroPerfil() {
		return frameCadastroPerfil;
	}
}

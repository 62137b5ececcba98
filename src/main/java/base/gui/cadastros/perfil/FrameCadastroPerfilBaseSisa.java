package base.gui.cadastros.perfil;

import java.awt.Window;

/**
 * The perfil register of the MODELO_SISA_FACULDADE installations (Application
 * getFrameCadastroPerfil); it keeps the same data as FrameCadastroPerfil.
 */
public class FrameCadastroPerfilBaseSisa extends FrameCadastroPerfil {

	private static final long serialVersionUID = 1L;

	public FrameCadastroPerfilBaseSisa(Window window, boolean modal) {
		super(window, modal);
	}
}

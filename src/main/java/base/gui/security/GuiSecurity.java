package base.gui.security;

import base.gui.annotation.Permissao;

import java.awt.Window;

import jdaap.gui.FrameConfig;
import jdaap.gui.messages.MessagesDialog;

/**
 * Opens a screen only when the session user holds the key of its @Permissao.
 */
public class GuiSecurity {

	/**
	 * Shows the screen owned by owner, or refuses it with a message and disposes it.
	 */
	public static void show(Window owner, Window frame) {
		Permissao permissao = frame.getClass().getAnnotation(Permissao.class);
		if (permissao != null && !PermissoesController.getInstance().validaPermissao(owner, permissao.value())) {
			frame.dispose();
			MessagesDialog.errorMessage(owner, "Você não possui permissão para acessar esta tela ("
					+ permissao.value() + ").");
			return;
		}
		new FrameConfig(owner, frame);
	}
}

package base.gui;

import base.gui.security.PermissoesController;

import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.JButton;

import jdaap.gui.images.Imagens;
import jdaap.gui.messages.MessagesDialog;

/**
 * Button of the screens. With a permission key, a click by a user who lacks it is refused with a
 * message and reaches no listener.
 */
public class Botao extends JButton {

	private static final long serialVersionUID = 1L;

	protected Window owner;

	private String permissao;

	public Botao(Window owner) {
		this(owner, null, null, '\0', null);
	}

	public Botao(Window owner, String texto) {
		this(owner, texto, null, '\0', null);
	}

	public Botao(Window owner, String texto, String icone) {
		this(owner, texto, icone, '\0', null);
	}

	public Botao(Window owner, String texto, String icone, char mnemonic, String permissao) {
		super(texto);
		this.owner = owner;
		this.permissao = permissao;
		setIcone(icone);
		if (mnemonic != '\0' && mnemonic != ' ')
			setMnemonic(mnemonic);
	}

	public void setPermissao(String permissao) {
		this.permissao = permissao;
	}

	/**
	 * True when the button has no key or the session user holds it; otherwise tells the user.
	 */
	protected boolean isPermitido() {
		if (permissao == null || permissao.isEmpty() || PermissoesController.getInstance().validaPermissao(owner, permissao))
			return true;
		MessagesDialog.errorMessage(owner, "Você não possui permissão para esta operação (" + permissao + ").");
		return false;
	}

	@Override
	protected void fireActionPerformed(ActionEvent event) {
		if (isPermitido())
			super.fireActionPerformed(event);
	}

	public void setPreferredSize(int largura, int altura) {
		setPreferredSize(new java.awt.Dimension(largura, altura));
	}

	/**
	 * A button of an asked size keeps a narrow margin, so that its text fits the size.
	 */
	@Override
	public void setPreferredSize(java.awt.Dimension tamanho) {
		setMargin(new java.awt.Insets(2, 4, 2, 4));
		super.setPreferredSize(tamanho);
	}

	public void setState(boolean state) {
		setEnabled(state);
	}

	/**
	 * The key stroke clicks the button while its window has the focus.
	 */
	public void addKeyEvent(javax.swing.KeyStroke tecla, String nome) {
		getInputMap(WHEN_IN_FOCUSED_WINDOW).put(tecla, nome);
		getActionMap().put(nome, new javax.swing.AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (isEnabled() && isShowing())
					doClick();
			}
		});
	}

	public Botao boldify() {
		setFont(getFont().deriveFont(Font.BOLD));
		return this;
	}

	public void setIcone(String icone) {
		if (icone != null && !icone.isEmpty())
			setIcon(Imagens.getInstance().createIcon(icone));
	}
}

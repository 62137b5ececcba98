package base.gui.components.button;

import base.gui.Botao;
import base.gui.security.PermissoesController;

import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import jdaap.gui.images.Imagens;
import jdaap.gui.messages.MessagesDialog;

/**
 * Button that opens a menu of items; an item with a permission key runs its action only for a
 * user who holds the key.
 */
public class ButtonPopUp extends Botao {

	private static final long serialVersionUID = 1L;

	private static final String PERMISSAO = "permissao";

	protected JPopupMenu popup = new JPopupMenu();

	private boolean mostraAbaixo;

	public ButtonPopUp(Window owner, String texto) {
		this(owner, texto, null, '\0', null);
	}

	public ButtonPopUp(Window owner, String texto, String icone) {
		this(owner, texto, icone, '\0', null);
	}

	public ButtonPopUp(Window owner, String texto, String icone, char mnemonic, String permissao) {
		super(owner, texto, icone, mnemonic, permissao);
	}

	@Override
	protected void fireActionPerformed(ActionEvent event) {
		if (isPermitido())
			mostraPopup();
	}

	protected void mostraPopup() {
		popup.show(this, 0, mostraAbaixo ? getHeight() : -popup.getPreferredSize().height);
	}

	/**
	 * The menu opens below the button instead of above it.
	 */
	public void setPopUpShowDown() {
		mostraAbaixo = true;
	}

	public JPopupMenu getPopupMenu() {
		return popup;
	}

	public JMenuItem addMenuItem(String texto, String permissao, Action action) {
		return addMenuItem(texto, permissao, null, action);
	}

	public JMenuItem addMenuItem(String texto, final String permissao, String icone, final Action action) {
		JMenuItem item = new JMenuItem(texto);
		if (icone != null && !icone.isEmpty())
			item.setIcon(Imagens.getInstance().createIcon(icone));
		item.putClientProperty(PERMISSAO, permissao);
		item.addActionListener(e -> {
			if (!isPermitido(permissao)) {
				MessagesDialog.errorMessage(owner, "Você não possui permissão para esta operação (" + permissao + ").");
				return;
			}
			action.actionPerformed(e);
		});
		popup.add(item);
		return item;
	}

	public void addSeparator() {
		popup.addSeparator();
	}

	/**
	 * A titled separator, shown only to a user who holds one of the keys of the items under it.
	 */
	public void addTextSeparator(String titulo, String[] permissoes) {
		for (String permissao : permissoes)
			if (isPermitido(permissao)) {
				popup.addSeparator();
				JMenuItem rotulo = new JMenuItem(titulo);
				rotulo.setEnabled(false);
				popup.add(rotulo);
				return;
			}
	}

	/**
	 * Removes the items whose key the user lacks, and hides the button when none is left.
	 */
	public void hideNoItens() {
		for (java.awt.Component c : popup.getComponents())
			if (c instanceof JMenuItem && !isPermitido((String) ((JMenuItem) c).getClientProperty(PERMISSAO)))
				popup.remove(c);
		boolean algum = false;
		for (java.awt.Component c : popup.getComponents())
			algum |= c instanceof JMenuItem && ((JMenuItem) c).isEnabled();
		setVisible(algum);
	}

	private boolean isPermitido(String permissao) {
		return permissao == null || permissao.isEmpty() || PermissoesController.getInstance().validaPermissao(owner, permissao);
	}
}

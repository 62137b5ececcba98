/*
 * Collects a gateway token in a small dialog, encrypts it with AES using the server hash from
 * ApplicationBaseManager, and hands the ciphertext to the parent gateway frame through setToken.
 * validaCampos rejects a blank entry after the inherited checks pass. insertOrUpdate closes the
 * dialog only after the encrypted token has been handed over.
 */
package financeiro.gui.cadastros.nfse;

import base.gui.cadastros.FrameCadastroModelo2;
import base.manager.config.ApplicationBaseManager;
import base.util.EncryptorUtil;
import base.util.validate.Validate;

import java.awt.Window;

import jdaap.gui.components.label.Label;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.text.TextField;
import jdaap.gui.messages.MessagesDialog;

public class FrameCadastroNotaFiscalServicoGatewayToken extends FrameCadastroModelo2 {
	
	/**
	 * Parent frame that receives the encrypted token. It is set by the constructor and read only
	 * in insertOrUpdate.
	 */
	FrameCadastroNotaFiscalServicoGateway frameGateway;
	private TextField tfToken;

	public FrameCadastroNotaFiscalServicoGatewayToken(Window window, boolean modal, FrameCadastroNotaFiscalServicoGateway frame) {
		super(window, modal);
		this.frameGateway = frame; 
	}
	
	@Override
	public void initComponents() {
		initTelaInfo("Token do Gateway", "Informe o token", null);
		
		Panel panel = new Panel();
		
		tfToken = new TextField();
		tfToken.setPreferredSize(300);
		
		btSalvar.setText("Salvar");
		
		panel.add(new Label("Token"), label().line(0).col(0));
		panel.add(tfToken, grid().line(0).col(1).fill().west());
		panel.add(Label.bold("O token será encriptado, não possuindo acesso a nenhum usuário."), grid().line(1).col(0).width(2).fill().west());
		panel.add(new Panel(), grid().expandAll());
		
		panelCenter.add(panel);
	}
	
	@Override
	protected boolean validaCampos() {
		if (!super.validaCampos()) {
			return false;
		}
		// Whitespace-only input counts as blank: "   " trims to empty and is rejected. The
		// untrimmed value is what insertOrUpdate later encrypts.
		if (tfToken == null || tfToken.getValue().trim().isEmpty()) {
			MessagesDialog.informMessage(this, "Informe o token");
			return false;
		}
		
		return true;
	}

	@Override
	public boolean insertOrUpdate() {
		try {
			String token = tfToken.getValue();
			// A null or empty hash stops the save before anything is encrypted. It returns false,
			// so the dialog stays open and the gateway frame is not touched.
			String hash = with(ApplicationBaseManager.class).getHash();
			if (Validate.isNullOrEmpty(hash)) {
				MessagesDialog.errorMessage(this, "Hash do servidor não encontrado.");
				return false;
			}
			// the token is only kept encrypted with the server hash
			token = EncryptorUtil.encryptAES(token, hash);
			frameGateway.setToken(token);
		} catch (Exception e) {
			e.printStackTrace();
			MessagesDialog.errorMessage(this, e.getMessage());
			return false;
		}
		// Only reached once the encrypted token has been passed to the gateway frame.
		this.dispose();
		return true;
	}
}

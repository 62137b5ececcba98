package base.gui.cadastros.email;

import base.beansutils.EmailObject;

import java.awt.Window;
import java.util.ArrayList;

/**
 * Sending window of e-mails that carry boletos; the module sends each one with its boletos
 * (sendEmail).
 */
public abstract class FrameEnvioEmailsBoletoBase extends FrameEnvioEmailsBase {

	private static final long serialVersionUID = 1L;

	public FrameEnvioEmailsBoletoBase(Window window, boolean modal, ArrayList<EmailObject> emails) {
		super(window, modal, emails);
		setTitle("Envio de Boletos por E-mail");
	}
}

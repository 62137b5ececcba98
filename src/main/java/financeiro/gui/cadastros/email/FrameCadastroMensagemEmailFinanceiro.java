/*
 * Adds a confirmation step to the email message form. Once the user agrees, the prepared recipient
 * list goes to a sending window. That window is the boleto sender when the inherited isBoletos
 * flag is set, and the base sender otherwise.
 */
package financeiro.gui.cadastros.email;

import base.beansutils.EmailObject;
import base.gui.annotation.Permissao;
import base.gui.cadastros.email.FrameCadastroMensagemEmail;
import base.gui.cadastros.email.FrameEnvioEmailsBase;

import java.awt.Window;
import java.util.ArrayList;

import jdaap.gui.FrameConfig;
import jdaap.gui.messages.MessagesDialog;

@Permissao(type="FORM", value="envio.email.participantes")
public class FrameCadastroMensagemEmailFinanceiro extends FrameCadastroMensagemEmail {


	public FrameCadastroMensagemEmailFinanceiro(Window window, ArrayList<EmailObject> destinatarios, boolean isBoletos) {
		super(window, destinatarios, isBoletos);
	}

	public FrameCadastroMensagemEmailFinanceiro(Window window, ArrayList<EmailObject> destinatarios) {
		super(window, destinatarios);
	}

	public boolean insertOrUpdate() {
		
		// Declining returns false and leaves this form open for editing. Once confirmed, the form
		// is disposed before the send window opens, so the message content can no longer be
		// changed.
		if (!MessagesDialog.confirmMessage(this
				,"Confirmação", "Deseja avançar para a etapa de envio deste e-mail para os destinatários?\nVocê não poderá retornar para editar o conteúdo da mensagem.")) {
			return false;
		}
		
		try {

	        ArrayList<EmailObject> configurados = preparaListDestinatarios();

			this.dispose();
			
			
			FrameEnvioEmailsBase frame = null;
			Window window;
			if (isBoletos) {
				window = new FrameEnvioEmailsBoletoFinanceiro(this, true, configurados);
			}
			else {
				window = new FrameEnvioEmailsBase(this, true, configurados);
			}
			new FrameConfig(this,window);
			
			return true;
			
		} catch (Exception e) {
			// A failure while preparing recipients or opening the send window is printed, shown in
			// a dialog, and reported as false.
			e.printStackTrace();
			MessagesDialog.showException(this, e);
			return false;
		}
		
	}
}

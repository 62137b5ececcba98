/*
 * Sends boleto emails one row at a time through the financial email manager and keeps the status
 * of each table row current. actionEnviarEmails checks that email settings exist, asks for
 * confirmation and resets unsent rows to AGUARDANDO. It then runs a Loader over the table rows.
 * For each row it calls sendEmail, which copies the server's response, status and send date back
 * onto the same row object the table displays. Rows already marked ENVIO_REALIZADO are skipped, so
 * running again only retries the rest.
 */
package financeiro.gui.cadastros.email;

import base.beansutils.EmailObject;
import base.gui.cadastros.email.FrameEnvioEmailsBoletoBase;
import base.manager.mail.IFacadeContaEmail;
import base.security.Session;
import base.util.mail.BaseEmailWrapper;

import financeiro.manager.email.EmailFinanceiroManager;

import java.awt.Window;
import java.rmi.RemoteException;
import java.util.ArrayList;

import javax.swing.SwingUtilities;

import jdaap.exceptions.GuiException;
import jdaap.gui.components.loader.Loader;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.exceptions.GenericException;

public class FrameEnvioEmailsBoletoFinanceiro extends FrameEnvioEmailsBoletoBase {

	public FrameEnvioEmailsBoletoFinanceiro(Window window, boolean modal,
			ArrayList<EmailObject> emails) {
		super(window, modal, emails);
	}

	protected EmailObject sendEmail(EmailObject email)
			throws GenericException, RemoteException {
		
		try {
			// The manager receives the organization and user from Session. When it returns null,
			// the row keeps what it had; during a batch that is AGUARDANDO with a cleared
			// response.
			EmailObject retorno = with(EmailFinanceiroManager.class).enviaEmailBoleto(email, Session.getOrganizacao(), Session.getUsuario());
			if (retorno != null) {
				email.setResposta(retorno.getResposta());
				email.setStatus(retorno.getStatus());
				email.setDataEnvio(retorno.getDataEnvio());
			}
		} catch (Exception e) {
			// Any exception is only printed, and the row is returned unchanged, so a failure shows
			// in the table as an unchanged status rather than as a dialog.
			e.printStackTrace();
		}
		return email;
	}	
	
	protected void actionEnviarEmails() {
		
		try {
			// Both the general email settings and the default account of the session's
			// organization must be configured. If either is missing, the user is told where to set
			// them up and nothing is sent.
			if (!BaseEmailWrapper.hasConfiguracoesEmailGeral(Session.getConfigContaEmail())
					|| !BaseEmailWrapper.hasConfiguracaoEmail(with(IFacadeContaEmail.class).getEmailContaPadrao(Session.getOrganizacao().getIdOrg()))) {
				
				MessagesDialog.informMessage(this, "Nenhuma configuração de e-mail está definida.\nAcesse Preferências / Configurações / Administração para configurar.");
				return;
				
			}

			if (!MessagesDialog.confirmMessage(this
					,"Confirmação", "Deseja iniciar o envio dos e-mails para os destinatários da tabela ?\nEste procedimento pode demorar vários minutos.")) {
				return;
			}

			
			ArrayList<EmailObject> emailsAEnviar = tbEmails.getDados();
			
			// Marca como AGUARDANDO os registros cujo envio ainda não foi realizado.
			for (EmailObject e : emailsAEnviar) {
				// Clearing status and response makes rows from an earlier failed attempt show as
				// pending again, while rows already sent keep their result.
				if (!"ENVIO_REALIZADO".equals(e.getStatus())) {
					e.setStatus("AGUARDANDO");
					e.setResposta(null);
				}
			}
			
			
			// Repaints go through invokeLater so that they run on the Swing event thread.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					tbEmails.updateUI();					
				}
			});
			
			// Captured as a final local so the anonymous Loader can build its progress text; for
			// example, index 0 of 12 rows reads "Enviando boleto (1/12)".
			final int size = emailsAEnviar.size();
			
			Loader loader = new Loader(this, emailsAEnviar) {
				
				@Override
				public void executaAtividade(Object obj) throws GuiException {
					
					// Returning early here keeps the counter covering every row while avoiding a
					// second send of a row already delivered.
					if ("ENVIO_REALIZADO".equals(((EmailObject) obj).getStatus())) {
						return;
					}
					try {
						sendEmail((EmailObject) obj);
					} catch (GenericException e1) {
						e1.printStackTrace();
					} catch (RemoteException e1) {
						e1.printStackTrace();
					}
					
					// Repaints after each item so updated statuses appear row by row instead of
					// only at the end.
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							tbEmails.updateUI();					
						}
					});
					
				}
				
				@Override
				public String getStringItem(Object obj, int index) {
					return "Enviando boleto ("+(index+1)+"/"+size+")";
				}
				
				public String getMessagesTermino() {
					return "Operação concluída!\nVerifique a situação de cada e-mail enviado na tabela.";
				}
				
				@Override
				public void finish() {
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							tbEmails.updateUI();					
						}
					});
				}
			};
			
			
			loader.execute();
			
			btSalvar.setEnabled(false);
			
		} catch (Exception e1) {
			e1.printStackTrace();
			MessagesDialog.informMessage(this, "Não foi possível iniciar o envio dos e-mails.\n" + e1.getMessage());
		}
		
		
		
	}
	

	
}

/*
 * Screen that lists EmailObject rows and sends them through EmailManager. The constructor fills
 * tbEmails, which initComponents creates, so the base constructor must already have called
 * initComponents or tbEmails would be null. insertOrUpdate asks for confirmation and queues the
 * rows not marked ENVIO_REALIZADO on a Loader. For each row, executaAtividade calls sendEmail,
 * which copies status, reply and date back onto the row, and finish repaints the table.
 */
package base.gui.cadastros.email;

import base.beansutils.EmailObject;
import base.gui.cadastros.FrameCadastroModelo2;
import base.manager.mail.EmailManager;
import base.security.Session;

import java.awt.Window;
import java.rmi.RemoteException;
import java.util.ArrayList;

import jdaap.gui.components.loader.Loader;
import jdaap.gui.components.scroll.Scroll;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.exceptions.GenericException;

/**
 * Sends a list of e-mails one by one (Enviar), showing each one's status and reply in the table.
 */
public class FrameEnvioEmailsBase extends FrameCadastroModelo2 {

	private static final long serialVersionUID = 1L;

	protected TableBase tbEmails;

	public FrameEnvioEmailsBase(Window window, boolean modal, ArrayList<EmailObject> emails) {
		super(window, modal);
		tbEmails.setDados(emails);
	}

	@Override
	public void initComponents() {
		initTelaInfo("Envio de E-mails", "Confira os destinatários e inicie o envio...", null);
		ArrayList<CellConfig> columns = new ArrayList<CellConfig>();
		columns.add(new CellConfig("Destinatário", "toNome", 250));
		columns.add(new CellConfig("E-mail", "toEmail", 220));
		columns.add(new CellConfig("Situação", "status", 120));
		columns.add(new CellConfig("Enviado em", "dataEnvio", 130));
		columns.add(new CellConfig("Resposta", "resposta", 250));
		// Column keys such as "status", "resposta" and "dataEnvio" match EmailObject getters, so
		// each cell shows that property of its row.
		tbEmails = new TableBase(columns, true);
		Scroll scroll = new Scroll(tbEmails);
		scroll.setPreferredSize(900, 350);
		panelCenter.add(scroll, grid().fill().expandAll());
		btSalvar.setText("Enviar");
	}

	@Override
	public boolean insertOrUpdate() {
		// Returns true whatever the sends end with; failures are recorded on the rows instead.
		actionEnviarEmails();
		return true;
	}

	/**
	 * Sends the e-mails of the table not sent yet, in the background.
	 */
	protected void actionEnviarEmails() {
		if (!MessagesDialog.confirmMessage(this, "Confirmação", "Deseja iniciar o envio dos e-mails para os destinatários da tabela?"))
			return;
		ArrayList<EmailObject> emails = new ArrayList<EmailObject>();
		// With 10 rows of which 7 are ENVIO_REALIZADO, 3 are queued and total is 3, so the
		// progress text runs from 1/3 to 3/3.
		for (Object e : tbEmails.getDados())
			if (!"ENVIO_REALIZADO".equals(((EmailObject) e).getStatus()))
				emails.add((EmailObject) e);
		final int total = emails.size();
		Loader loader = new Loader(this, emails) {
			@Override
			public void executaAtividade(Object obj) {
				try {
					// An exception from one row is caught here and does not reach the Loader; that
					// row is marked ERRO with the exception's message as its reply.
					sendEmail((EmailObject) obj);
				} catch (Exception e) {
					e.printStackTrace();
					((EmailObject) obj).setStatus("ERRO");
					((EmailObject) obj).setResposta(e.getMessage());
				}
			}

			@Override
			public String getStringItem(Object obj, int index) {
				// The counter shows index + 1 against total, the number of queued rows rather than
				// the table size.
				return "Enviando e-mail (" + (index + 1) + "/" + total + ")";
			}

			@Override
			public void finish() {
				tbEmails.updateUI();
			}
		};
		loader.execute();
		// The button is disabled once the Loader starts, so this window cannot start a second run.
		btSalvar.setEnabled(false);
	}

	/**
	 * Sends one e-mail and copies its status, reply and send date into the row.
	 */
	protected EmailObject sendEmail(EmailObject email) throws GenericException, RemoteException {
		ArrayList<EmailObject> retorno = with(EmailManager.class).enviarEmail(email, Session.getUsuario());
		// Only the first returned entry is read; a null or empty return leaves the row's status,
		// reply and date as they were.
		if (retorno != null && !retorno.isEmpty()) {
			email.setStatus(retorno.get(0).getStatus());
			email.setResposta(retorno.get(0).getResposta());
			email.setDataEnvio(retorno.get(0).getDataEnvio());
		}
		return email;
	}
}

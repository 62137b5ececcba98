/*
 * Sends one e-mail per call. enviarEmail loads the sending account, and criarMensagem builds a
 * MIME message with an HTML body, the filled tags of the e-mail's Mailable and its attachments;
 * the JavaMail Transport then sends it. A send failure is not thrown but recorded in the
 * EmailObject's status and response, which the caller reads from the returned list.
 * sendPdfByteArrayByEmail is a helper for subclasses that turns a report into a PDF attachment.
 */
package base.manager.impl.mail;

import base.beansutils.EmailAnexo;
import base.beansutils.EmailObject;
import base.manager.mail.EmailManager;
import base.manager.reports.ReportsManager;
import base.persistencia.tables.config.ContaEmail;
import base.persistencia.tables.permissoes.Usuario;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.Properties;

import jakarta.mail.Authenticator;
import jakarta.mail.Message;
import jakarta.mail.MessagingException;
import jakarta.mail.PasswordAuthentication;
import jakarta.mail.Session;
import jakarta.mail.Transport;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

import org.apache.commons.io.FileUtils;

import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManagerServerCache;
import swa.persistency.manager.impl.ObjectManagerImpl;

/**
 * Sends e-mails by SMTP from the ContaEmail they name (servidorSmtp, porta, usuario, senha;
 * usarSsl = 1 for SMTPS, otherwise STARTTLS when the server offers it).
 */
public class EmailManagerImpl extends ObjectManagerImpl implements EmailManager {

	/**
	 * Status values that enviarEmail writes into the EmailObject.
	 */
	public static final String ENVIO_REALIZADO = "ENVIO_REALIZADO";
	public static final String ERRO = "ERRO";

	public EmailManagerImpl() throws RemoteException {
		super();
	}

	@Override
	public ArrayList<EmailObject> enviarEmail(EmailObject email, Usuario usuario) throws GenericException, RemoteException {
		ArrayList<EmailObject> enviados = new ArrayList<EmailObject>(0);
		ContaEmail conta = new ContaEmail();
		conta.setIdContaEmail(email.getIdContaEmail());
		// A null account id skips the lookup and is treated as a missing account.
		conta = email.getIdContaEmail() == null ? null : findByOnlyPrimaryKey(conta, usuario);
		if (conta == null) {
			throw new GenericException("A conta de e-mail de envio não foi encontrada.");
		}
		// Only messaging and encoding errors are caught here: the e-mail is marked ERRO with the
		// exception's text and still returned. A missing account, or a GenericException from tag
		// processing, propagates.
		try {
			Transport.send(criarMensagem(conta, email));
			email.setStatus(ENVIO_REALIZADO);
			email.setDataEnvio(new Date());
			email.setResposta(null);
		} catch (MessagingException | UnsupportedEncodingException e) {
			email.setStatus(ERRO);
			email.setResposta(e.getMessage());
		}
		// The list holds only the EmailObject passed in, updated in place.
		enviados.add(email);
		return enviados;
	}

	private MimeMessage criarMensagem(ContaEmail conta, EmailObject email) throws MessagingException, UnsupportedEncodingException, GenericException, RemoteException {
		// Any value other than 1, including null, means plain SMTP.
		boolean ssl = conta.getUsarSsl() != null && conta.getUsarSsl() == 1;
		Properties props = new Properties();
		String protocolo = ssl ? "smtps" : "smtp";
		props.put("mail.transport.protocol", protocolo);
		props.put("mail.transport.protocol.rfc822", protocolo);
		props.put("mail." + protocolo + ".host", conta.getServidorSmtp());
		// Without a port, 465 is used for SMTPS and 25 for SMTP. For example, usarSsl = 1 with
		// porta null connects with smtps on port 465.
		props.put("mail." + protocolo + ".port", String.valueOf(conta.getPorta() != null ? conta.getPorta() : (ssl ? 465 : 25)));
		// Authentication is requested only when the account has a user, and the Authenticator
		// below is attached only in that case.
		props.put("mail." + protocolo + ".auth", String.valueOf(conta.getUsuario() != null));
		props.put("mail.smtp.starttls.enable", "true");
		Session session = Session.getInstance(props, conta.getUsuario() == null ? null : new Authenticator() {
			@Override
			protected PasswordAuthentication getPasswordAuthentication() {
				return new PasswordAuthentication(conta.getUsuario(), conta.getSenha());
			}
		});
		MimeMessage message = new MimeMessage(session);
		message.setFrom(new InternetAddress(conta.getEmail(), conta.getNomeRemetente(), "UTF-8"));
		message.setRecipient(Message.RecipientType.TO, new InternetAddress(email.getToEmail(), email.getToNome(), "UTF-8"));
		// The subject has its tags filled only when both a Mailable and a title exist; otherwise
		// the title is used as given.
		message.setSubject(email.getMailable() == null || email.getTitulo() == null ? email.getTitulo() : email.getMailable().processTagsReplacing(email.getMailable(), email.getTitulo()), "UTF-8");
		MimeMultipart corpo = new MimeMultipart();
		MimeBodyPart texto = new MimeBodyPart();
		String html = processaTagsMensagemEmail(email);
		// The footer is appended after the filled message with two line breaks, and no tags are
		// filled in it here.
		if (email.getRodape() != null) {
			html += "<br/><br/>" + email.getRodape();
		}
		texto.setContent(html, "text/html; charset=UTF-8");
		corpo.addBodyPart(texto);
		for (EmailAnexo anexo : email.getAnexos()) {
			MimeBodyPart parte = new MimeBodyPart();
			try {
				// An unreadable attachment becomes a MessagingException, so enviarEmail records it
				// as ERRO instead of throwing.
				parte.attachFile(anexo.getFile());
			} catch (IOException e) {
				throw new MessagingException(e.getMessage(), e);
			}
			parte.setFileName(anexo.getFilename());
			corpo.addBodyPart(parte);
		}
		message.setContent(corpo);
		message.setSentDate(new Date());
		return message;
	}

	/**
	 * The message with the tags of the e-mail's Mailable filled in.
	 */
	protected String processaTagsMensagemEmail(EmailObject config) throws GenericException, RemoteException {
		// A null message becomes empty text before the tags are filled.
		String mensagem = config.getMensagem() != null ? config.getMensagem() : "";
		return config.getMailable() == null ? mensagem : config.getMailable().processTagsReplacing(config.getMailable(), mensagem);
	}

	/**
	 * The PDF of the report as an attachment, written to a temporary file.
	 */
	protected EmailAnexo sendPdfByteArrayByEmail(String report, Map<String, Object> parametros, boolean isBoleto, Usuario usuario) throws GenericException, RemoteException {
		ReportsManager rm = ObjectManagerServerCache.getInstance().getInstance(ReportsManager.class);
		byte[] pdf = rm.geraRelatorioPDFtoByte(report, parametros, usuario);
		// The file goes in the JVM's temporary folder, and its name carries the current time in
		// milliseconds after a boleto_ or anexo_ prefix.
		File arquivo = new File(System.getProperty("java.io.tmpdir"), (isBoleto ? "boleto_" : "anexo_") + System.currentTimeMillis() + ".pdf");
		try {
			FileUtils.writeByteArrayToFile(arquivo, pdf);
		} catch (IOException e) {
			throw new GenericException(e);
		}
		EmailAnexo anexo = new EmailAnexo();
		anexo.setFile(arquivo);
		anexo.setUsuario(usuario);
		return anexo;
	}
}

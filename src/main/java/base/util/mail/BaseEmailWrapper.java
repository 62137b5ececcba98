package base.util.mail;

import base.beansutils.EmailObject;
import base.mail.Mailable;
import base.persistencia.tables.TemplateEmail;
import base.util.validate.Validate;

/**
 * Builds the e-mail of a {@link Mailable} and tells whether sending is configured.
 */
public class BaseEmailWrapper {

	/**
	 * The e-mail to the recipient of mailable, sent from conta. With a template its titulo,
	 * mensagem and rodape are taken, the tags filled by mailable; without one they are left for the
	 * caller.
	 */
	public static EmailObject getEmailObject(TemplateEmail template, Mailable mailable, IContaEmail conta) {
		EmailObject email = new EmailObject();
		email.setMailable(mailable);
		email.setStatus("AGUARDANDO");
		if (mailable != null) {
			email.setIdPerfil(mailable.getEmailIdPerfil());
			email.setToEmail(mailable.getEmailDestinatario());
			email.setToNome(mailable.getEmailNomeDestinatario());
		}
		if (conta != null) {
			email.setIdContaEmail(conta.getIdContaEmail());
			email.setFromEmail(conta.getEmail());
		}
		if (template != null) {
			email.setTitulo(replace(mailable, template.getTitulo()));
			email.setMensagem(replace(mailable, template.getMensagem()));
			email.setRodape(replace(mailable, template.getRodape()));
		}
		return email;
	}

	private static String replace(Mailable mailable, String texto) {
		return mailable == null ? texto : mailable.processTagsReplacing(mailable, texto);
	}

	/** The general sending settings exist: an account with a sender address. */
	public static boolean hasConfiguracoesEmailGeral(IContaEmail config) {
		return hasConfiguracaoEmail(config);
	}

	/** The account exists and has a valid sender address. */
	public static boolean hasConfiguracaoEmail(IContaEmail conta) {
		return conta != null && Validate.isValidEmail(conta.getEmail());
	}
}

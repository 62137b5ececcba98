package base.manager.mail;

import base.beansutils.EmailObject;
import base.manager.impl.mail.EmailManagerImpl;
import base.persistencia.tables.permissoes.Usuario;

import java.rmi.RemoteException;
import java.util.ArrayList;

import swa.persistency.annotation.RMI;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;

/**
 * Sends e-mails through the SMTP account they name.
 */
@RMI(EmailManagerImpl.class)
public interface EmailManager extends ObjectManager {

	/**
	 * Sends the e-mail; the result holds it with status ENVIO_REALIZADO and its send date, or
	 * ERRO with the reason in resposta.
	 */
	ArrayList<EmailObject> enviarEmail(EmailObject email, Usuario usuario) throws GenericException, RemoteException;
}

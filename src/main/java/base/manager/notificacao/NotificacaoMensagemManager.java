package base.manager.notificacao;

import base.beansutils.EmailAnexo;
import base.mail.Mailable;
import base.manager.impl.notificacao.NotificacaoMensagemManagerImpl;
import base.persistencia.tables.email.NotificacaoMensagem;
import base.persistencia.tables.email.NotificacaoMensagemTipoDestinatario;
import base.persistencia.tables.permissoes.Usuario;

import java.rmi.RemoteException;
import java.util.ArrayList;

import swa.persistency.Transaction;
import swa.persistency.annotation.RMI;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;

/**
 * E-mail notices to people about records (tb_notificacao_mensagem).
 */
@RMI(NotificacaoMensagemManagerImpl.class)
public interface NotificacaoMensagemManager extends ObjectManager {

	/**
	 * Sends titulo, mensagem and rodape (their tags filled by mailable) from the account
	 * idContaEmail to email, with the attachments (may be null), and records the notice in trx
	 * (a connection of its own when null).
	 */
	NotificacaoMensagem criarNotificacaoEmail(Integer idDestinatario, NotificacaoMensagemTipoDestinatario tipoDestinatario, String email, Integer idContaEmail,
			Integer idOrg, String titulo, String mensagem, String rodape, Integer idReferencia, String tipoReferencia, Mailable mailable, Usuario usuario,
			Transaction trx, ArrayList<EmailAnexo> anexos) throws RemoteException, GenericException;
}

/*
 * Sends an e-mail notification and logs it. The recipient, account, texts and attachments go into
 * an EmailObject handed to the EmailManager from the server cache. The outcome the sender reports
 * is stored in a NotificacaoMensagem row, in the caller's transaction when one is given. The
 * Mailable's tags are filled into the title, the footer and the stored message.
 */
package base.manager.impl.notificacao;

import base.beansutils.EmailAnexo;
import base.beansutils.EmailObject;
import base.mail.Mailable;
import base.manager.mail.EmailManager;
import base.manager.notificacao.NotificacaoMensagemManager;
import base.persistencia.tables.email.NotificacaoMensagem;
import base.persistencia.tables.email.NotificacaoMensagemTipoDestinatario;
import base.persistencia.tables.permissoes.Usuario;

import java.rmi.RemoteException;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import swa.persistency.Transaction;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManagerServerCache;
import swa.persistency.manager.impl.ObjectManagerImpl;

public class NotificacaoMensagemManagerImpl extends ObjectManagerImpl implements NotificacaoMensagemManager {

	public NotificacaoMensagemManagerImpl() throws RemoteException {
		super();
	}

	@Override
	public NotificacaoMensagem criarNotificacaoEmail(Integer idDestinatario, NotificacaoMensagemTipoDestinatario tipoDestinatario, String email, Integer idContaEmail,
			Integer idOrg, String titulo, String mensagem, String rodape, Integer idReferencia, String tipoReferencia, Mailable mailable, Usuario usuario,
			Transaction trx, ArrayList<EmailAnexo> anexos) throws RemoteException, GenericException {
		EmailObject objeto = new EmailObject();
		objeto.setMailable(mailable);
		// The profile id is set only for recipients of type PERFIL; for other types,
		// idDestinatario is only logged.
		objeto.setIdPerfil(NotificacaoMensagemTipoDestinatario.PERFIL.equals(tipoDestinatario) ? idDestinatario : null);
		objeto.setToEmail(email);
		objeto.setToNome(mailable != null ? mailable.getEmailNomeDestinatario() : null);
		objeto.setIdContaEmail(idContaEmail);
		objeto.setTitulo(preencher(mailable, titulo));
		// The message goes out unfilled because EmailManagerImpl fills its tags when it builds the
		// body; the copy logged below is filled here.
		objeto.setMensagem(mensagem);
		objeto.setRodape(preencher(mailable, rodape));
		if (anexos != null) {
			objeto.getAnexos().addAll(anexos);
		}
		EmailManager em = ObjectManagerServerCache.getInstance().getInstance(EmailManager.class);
		// The send is attempted before the row is written, so the row carries the send's status,
		// response and time. A failure recorded as ERRO is still logged, while an exception thrown
		// by the sender leaves no row.
		EmailObject enviado = em.enviarEmail(objeto, usuario).get(0);

		NotificacaoMensagem notificacao = new NotificacaoMensagem();
		notificacao.setIdDestinatario(idDestinatario);
		notificacao.setTipoDestinatario(tipoDestinatario.name());
		notificacao.setEmail(email);
		notificacao.setIdContaEmail(idContaEmail);
		notificacao.setTitulo(objeto.getTitulo());
		notificacao.setMensagem(preencher(mailable, mensagem));
		notificacao.setRodape(objeto.getRodape());
		notificacao.setIdReferencia(idReferencia);
		notificacao.setTipoReferencia(tipoReferencia);
		notificacao.setStatus(enviado.getStatus());
		notificacao.setResposta(enviado.getResposta());
		// The send time stays null when the sender set none, as on an ERRO result.
		notificacao.setDataEnvio(enviado.getDataEnvio() != null ? new Timestamp(enviado.getDataEnvio().getTime()) : null);
		notificacao.setId_org(idOrg);
		notificacao.setDadosBasicos(usuario, true);
		if (trx == null) {
			notificacao.setIdNotificacaoMensagem(getGen(notificacao));
			insert(notificacao, usuario);
		} else {
			notificacao.setIdNotificacaoMensagem(getGen(notificacao, trx));
			try {
				trx.insert(notificacao, usuario);
			} catch (SQLException e) {
				throw new GenericException(e);
			}
		}
		return notificacao;
	}

	private static String preencher(Mailable mailable, String texto) {
		// Text passes through unchanged when there is no Mailable, and null stays null.
		return mailable == null || texto == null ? texto : mailable.processTagsReplacing(mailable, texto);
	}
}

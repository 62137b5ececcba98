/*
 * Sends one message through EmailManagerImpl using a tb_conta_email row inserted for the test. The
 * row points at the GreenMail SMTPS server's port and has usar_ssl set. The test checks the
 * returned status and that the server received exactly one message with the expected subject.
 * Because the JVM-wide default SSLContext is replaced by one that accepts any server certificate,
 * finally restores it and deletes the row.
 */
package base.manager.impl.mail;

import static org.junit.jupiter.api.Assertions.assertEquals;

import base.beansutils.EmailObject;

import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.ServerSetupTest;

import java.net.Socket;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509ExtendedTrustManager;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;

/**
 * An e-mail sent through an account with SSL goes to that account's server and port (GreenMail's
 * SMTPS, whose own certificate the test trusts). Needs the MariaDB of .ci/run.
 */
class EmailManagerImplTest {

	/**
	 * dynamicPort picks a free port, so the inserted row reads it from getSmtps().getPort() rather
	 * than using a fixed number.
	 */
	@RegisterExtension
	static GreenMailExtension servidorEmail = new GreenMailExtension(ServerSetupTest.SMTPS.dynamicPort());

	@Test
	void enviaPelaContaComSsl() throws Exception {
		// An id between 870,000 and 969,999 that varies per run, to keep clear of seed rows and
		// leftovers.
		int id = 870_000 + (int) (System.nanoTime() % 100_000);
		SSLContext padrao = SSLContext.getDefault();
		SSLContext confiaNoServidor = SSLContext.getInstance("TLS");
		// Every check method returns without throwing, so any certificate chain is accepted.
		confiaNoServidor.init(null, new TrustManager[] { new X509ExtendedTrustManager() {
			public void checkClientTrusted(X509Certificate[] c, String a) {
			}

			public void checkServerTrusted(X509Certificate[] c, String a) {
			}

			public void checkClientTrusted(X509Certificate[] c, String a, Socket s) {
			}

			public void checkServerTrusted(X509Certificate[] c, String a, Socket s) {
			}

			public void checkClientTrusted(X509Certificate[] c, String a, SSLEngine e) {
			}

			public void checkServerTrusted(X509Certificate[] c, String a, SSLEngine e) {
			}

			public X509Certificate[] getAcceptedIssuers() {
				return new X509Certificate[0];
			}
		} }, null);
		Transaction banco = DataModulo.newTransaction();
		try {
			// Set inside try so finally always puts padrao back for later tests in the same JVM.
			SSLContext.setDefault(confiaNoServidor);
			banco.execute("insert into tb_conta_email (id_conta_email, id_org, tipo, email, nome_remetente, servidor_smtp, porta, usar_ssl) values ("
					+ id + ", 1, 'PADRAO', 'financeiro@example.com', 'Financeiro', 'localhost', " + servidorEmail.getSmtps().getPort() + ", 1)");
			EmailObject email = new EmailObject();
			email.setIdContaEmail(id);
			email.setToEmail("ana@example.com");
			email.setToNome("Ana");
			email.setTitulo("Boleto");
			email.setMensagem("Segue o boleto.");

			// Reads the first element of the returned list, which holds the sent object with its
			// status.
			EmailObject enviado = new EmailManagerImpl().enviarEmail(email, null).get(0);

			// The server's response is the failure message, so a refused send shows its reason.
			assertEquals(EmailManagerImpl.ENVIO_REALIZADO, enviado.getStatus(), enviado.getResposta());
			assertEquals(1, servidorEmail.getReceivedMessages().length);
			assertEquals("Boleto", servidorEmail.getReceivedMessages()[0].getSubject());
		} finally {
			SSLContext.setDefault(padrao);
			// The row is deleted before the connection is closed.
			banco.execute("delete from tb_conta_email where id_conta_email = " + id);
			banco.closeConnection();
		}
	}
}

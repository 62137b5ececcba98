/*
 * Seeds an authorized NFS-e with its tomador, empresa, PlugNotas gateway and NFSE e-mail account.
 * A local HTTP server stands in for the gateway's PDF address. JobNfseEnvioEmail then runs on a
 * queue entry for the nota. The test checks the one message GreenMail received (recipient, sender,
 * subject, body and PDF attachment) and that the nota's email_enviado flag became 1. The gateway
 * URL, the hash and the server name reach the job through system properties, which the finally
 * block clears together with the seeded rows.
 */
package financeiro.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import base.persistencia.tables.job.FilaProcessamento;
import base.util.EncryptorUtil;

import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.ServerSetupTest;

import com.sun.net.httpserver.HttpServer;

import jakarta.mail.Multipart;
import jakarta.mail.Part;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;

import java.sql.ResultSet;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

import servicos.Servicos;
import swa.persistency.DataModulo;
import swa.persistency.Transaction;

/**
 * The queued e-mail of an authorized NFS-e: its PDF fetched from the gateway (PlugNotas, here a
 * server of this test answering the PDF address with the gateway's key) and sent from the
 * organization's NFS-e e-mail account to the tomador, through a GreenMail SMTP server. Needs the
 * MariaDB of .ci/run.
 */
class JobNfseEnvioEmailTest {

	/**
	 * GreenMail listens on a free SMTP port, and the e-mail account row below takes that port from
	 * getSmtp().getPort().
	 */
	@RegisterExtension
	static GreenMailExtension servidorEmail = new GreenMailExtension(ServerSetupTest.SMTP.dynamicPort());

	@Test
	void enviaANotaAutorizadaComOPdf() throws Exception {
		// One id is the primary key in all eight seeded tables, so the loop in the finally block
		// can delete every row by that single value.
		int id = 860_000 + (int) (System.nanoTime() % 100_000);
		String servidor = "nfse-email-" + id;
		String hash = "hash-" + id;
		// Port 0 lets the system pick a free port. Only a request for /nfse/pdf/handle-<id>
		// carrying the key "chave-plugnotas" gets the PDF; any other request gets a 401 with a
		// JSON error.
		HttpServer plugNotas = Servicos.iniciar(0, t -> {
			if (("/nfse/pdf/handle-" + id).equals(t.getRequestURI().getPath()) && "chave-plugnotas".equals(t.getRequestHeaders().getFirst("x-api-key")))
				Servicos.responder(t, 200, "application/pdf", Servicos.pdf("NFS-e 123", "Tomador: DIANA TOMADORA"));
			else
				Servicos.responder(t, 401, "application/json", "{\"error\":{\"message\":\"Chave inválida\"}}");
		});
		// The URL is built from the port actually bound, which is known only after the server has
		// started.
		System.setProperty("plugnotas.url", "http://localhost:" + plugNotas.getAddress().getPort());
		// This same hash is the key with which the gateway's token is encrypted in the insert
		// below.
		System.setProperty("server.hash", hash);
		// The server name matches the gateway's ip_servidor_processamento column.
		System.setProperty("server.name", servidor);
		Transaction banco = DataModulo.newTransaction();
		try {
			banco.execute("insert into tb_estado (id_estado, descricao, sigla) values (" + id + ", 'Estado do teste', 'TT')");
			banco.execute("insert into tb_cidade (id_cidade, descricao, id_estado) values (" + id + ", 'Cidade do teste', " + id + ")");
			// The token stored is "chave-plugnotas" encrypted with the hash, which is the key the
			// local server accepts in x-api-key.
			banco.execute("insert into tb_nota_fiscal_servico_gateway (id_nota_fiscal_servico_gateway, gateway, ambiente, status, token, ip_servidor_processamento) values ("
					+ id + ", 'PLUGNOTAS', 'HOMOLOGACAO', 'ATIVO', '" + EncryptorUtil.encryptAES("chave-plugnotas", hash) + "', '" + servidor + "')");
			banco.execute("insert into tb_nota_fiscal_empresa (id_nota_fiscal_empresa, descricao, id_cidade_prestacao, cnpj, id_nota_fiscal_servico_gateway, status) values ("
					+ id + ", 'Escola do teste', " + id + ", '11.222.333/0001-81', " + id + ", 'ATIVO')");
			banco.execute("insert into tb_nota_fiscal_servico (id_nota_fiscal_servico, descricao, id_nota_fiscal_empresa) values (" + id + ", 'Mensalidade escolar', " + id + ")");
			banco.execute("insert into tb_perfil (id_perfil, nome, tipo_pessoa, sexo, email, id_cliente) values (" + id + ", 'DIANA TOMADORA', 'FISICA', 'FEMININO', 'diana@example.com', 1)");
			// The nfse_handle "handle-<id>" is the path segment the local server answers, and
			// email_enviado starts at 0 so that the last check can see it change to 1.
			banco.execute("insert into tb_nota_fiscal (id_nota_fiscal, id_org, id_usuario_emissao, id_nota_fiscal_servico, nfse_status, id_perfil_tomador, id_nota_fiscal_empresa, nfse_handle, numero, data_emissao, email_enviado) values ("
					+ id + ", 1, 1, " + id + ", 'AUTORIZADA', " + id + ", " + id + ", 'handle-" + id + "', '123', curdate(), 0)");
			// The account of type NFSE points at GreenMail on localhost without SSL, and its
			// sender name and address make up the From header that is checked below.
			banco.execute("insert into tb_conta_email (id_conta_email, id_org, tipo, email, nome_remetente, servidor_smtp, porta, usar_ssl) values ("
					+ id + ", 1, 'NFSE', 'nfse@example.com', 'Notas da Escola', 'localhost', " + servidorEmail.getSmtp().getPort() + ", 0)");

			FilaProcessamento processo = new FilaProcessamento();
			processo.setRotina("NFSE_ENVIO_EMAIL");
			processo.setIdReferencia(id);
			JobNfseEnvioEmail job = new JobNfseEnvioEmail();
			// validaObjeto has to accept the queue entry, built with the routine and the nota's
			// id, before execute is called.
			assertTrue(job.validaObjeto(processo));
			job.execute(processo);

			MimeMessage[] recebidas = servidorEmail.getReceivedMessages();
			assertEquals(1, recebidas.length);
			// Exactly one message arrives, and it goes to the perfil's address.
			assertEquals("diana@example.com", ((InternetAddress) recebidas[0].getAllRecipients()[0]).getAddress());
			assertEquals("Notas da Escola <nfse@example.com>", recebidas[0].getFrom()[0].toString());
			assertEquals("NFS-e", recebidas[0].getSubject());
			Multipart partes = (Multipart) recebidas[0].getContent();
			// The body greets the tomador by name, and the seeded perfil is FEMININO.
			assertEquals("Prezada <b>DIANA TOMADORA, segue em anexo a sua NFS-e.", partes.getBodyPart(0).getContent().toString().trim());
			Part anexo = partes.getBodyPart(1);
			// The attachment is named after the nota's id.
			assertEquals("PDF_" + id + ".pdf", anexo.getFileName());
			// The first four bytes of a PDF file are "%PDF"; ISO-8859-1 maps each byte to one
			// char.
			assertEquals("%PDF", new String(anexo.getInputStream().readNBytes(4), "ISO-8859-1"));
			try (ResultSet rs = banco.executeQuery("select email_enviado from tb_nota_fiscal where id_nota_fiscal = " + id)) {
				rs.next();
				assertEquals(1, rs.getInt(1));
			}
		} finally {
			// The server is stopped and the properties cleared before the rows are deleted, so
			// none of these steps is skipped if an earlier assertion failed.
			plugNotas.stop(0);
			System.clearProperty("plugnotas.url");
			System.clearProperty("server.hash");
			System.clearProperty("server.name");
			// Tables are deleted from dependents to parents, each by the column named after the
			// table with "tb_" replaced by "id_", for example tb_cidade becomes id_cidade.
			for (String tabela : new String[] { "tb_conta_email", "tb_nota_fiscal", "tb_perfil", "tb_nota_fiscal_servico", "tb_nota_fiscal_empresa", "tb_nota_fiscal_servico_gateway", "tb_cidade", "tb_estado" })
				banco.execute("delete from " + tabela + " where " + tabela.replace("tb_", "id_") + " = " + id);
			banco.closeConnection();
		}
	}
}

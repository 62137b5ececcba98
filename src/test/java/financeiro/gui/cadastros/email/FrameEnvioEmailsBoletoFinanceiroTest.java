/*
 * Drives the real Swing screens on the event thread, reaching their private fields through campo,
 * while a daemon thread confirms every option pane that appears and records the text of plain
 * messages. The first test saves a mail account through the account screen and then runs
 * enviaOsBoletos. That method creates a plan, a cost centre, a receiving method, three payers and
 * one boleto each, groups them into one EmailObject per payer, fills the message screen and lets
 * envia press the sending window's button and wait for completion. The shared mensagens list links
 * the responder thread, envia and the failure messages of the assertions. The finally block
 * deletes or rewrites the account and removes any financial configuration the test inserted. The
 * second test bypasses the screens and sends a single message through EmailManager.
 */
package financeiro.gui.cadastros.email;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import base.Application;
import base.beansutils.EmailObject;
import base.manager.local.FacadeFactoryLocal;
import base.manager.mail.EmailManager;
import base.manager.permissoes.UsuarioManager;
import base.persistencia.tables.config.ContaEmail;
import base.persistencia.tables.perfil.Perfil;
import base.persistencia.tables.permissoes.Usuario;
import base.security.Session;
import base.util.mail.BaseEmailWrapper;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import financeiro.boleto.BoletoGeral;
import financeiro.config.ConfiguracaoFinanceiro;
import financeiro.config.FinanceiroPerfil;
import financeiro.manager.BoletoManager;
import financeiro.manager.MetodoRecebimentoManager;
import financeiro.manager.email.EmailFinanceiroManager;
import financeiro.manager.helper.TransacaoHelperManager;
import financeiro.persistencia.tables.Boleto;
import financeiro.persistencia.tables.CentroCusto;
import financeiro.persistencia.tables.IBoletoEmail;
import financeiro.persistencia.tables.MetodoRecebimento;
import financeiro.persistencia.tables.PlanoConta;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.pesquisa.PesquisaTransacao;

import jakarta.mail.Multipart;
import jakarta.mail.Part;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;

import java.awt.Window;
import java.lang.reflect.Field;
import java.sql.Date;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.LockSupport;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import jdaap.gui.FrameConfig;
import jdaap.gui.messages.DialogCloser;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;
import swa.persistency.manager.ObjectManager;

/**
 * The organization's default e-mail account set up on its screen, pointing at a GreenMail SMTP
 * server; the boletos of three payers, each found by the transaction search, grouped as the payer's
 * screen groups them, the message typed in FrameCadastroMensagemEmailFinanceiro and sent from
 * FrameEnvioEmailsBoletoFinanceiro: the two payers with an address get the subject and the message
 * filled with their own data and the boleto PDF with its value, the one without an address is left
 * in ERRO; given the same rows again, the sending window sends none of those already sent. Needs
 * the MariaDB of .ci/run and a display (Xvfb).
 */
class FrameEnvioEmailsBoletoFinanceiroTest {

	/**
	 * The GreenMail SMTP server listens on a dynamic port, and its user and password are the same
	 * ones typed into the account screen. Tests read the port back with
	 * servidor.getSmtp().getPort() and never hard-code it.
	 */
	@RegisterExtension
	static GreenMailExtension servidor = new GreenMailExtension(ServerSetupTest.SMTP.dynamicPort())
			.withConfiguration(GreenMailConfiguration.aConfig().withUser("financeiro@example.com", "financeiro", "segredo"));

	/**
	 * Walks from the runtime class up through each superclass and returns the first declared field
	 * named nome, so fields declared in a base screen class are found too. setAccessible is needed
	 * because the screen fields are not public. If no class in the chain has the field,
	 * NoSuchFieldException is thrown, and the callers inside invokeAndWait rethrow it as a
	 * RuntimeException.
	 */
	private static Object campo(Object tela, String nome) throws Exception {
		for (Class<?> c = tela.getClass(); c != null; c = c.getSuperclass())
			for (Field f : c.getDeclaredFields())
				if (f.getName().equals(nome)) {
					f.setAccessible(true);
					return f.get(tela);
				}
		throw new NoSuchFieldException(nome);
	}

	@Test
	void enviaOsBoletosComAMensagemDeCadaPagador() throws Exception {
		// Both the responder thread and the test thread use this list, and envia reads it through
		// toString while the responder may be appending, hence a copy-on-write list.
		List<String> mensagens = new CopyOnWriteArrayList<String>();
		// Answers OK to every question and keeps the other messages.
		Thread responder = new Thread(() -> {
			// Polls all windows every 100 ms (100_000_000 ns) until the finally block interrupts
			// the thread.
			for (; !Thread.interrupted(); LockSupport.parkNanos(100_000_000))
				for (Window w : Window.getWindows()) {
					// Only showing windows are inspected; the null check skips windows where
					// DialogCloser finds no option pane.
					JOptionPane p = w.isShowing() ? DialogCloser.optionPane(w) : null;
					// Checking UNINITIALIZED_VALUE keeps a pane that was already answered from
					// being answered again on the next poll. Because of short-circuiting, a pane
					// with its own option type (a question) is confirmed without being recorded. A
					// DEFAULT_OPTION pane (a plain message) has its text added, and add returns
					// true, so it is confirmed as well. The value is set through invokeLater so
					// the pane is touched only on the event thread.
					if (p != null && p.getValue() == JOptionPane.UNINITIALIZED_VALUE && (p.getOptionType() != JOptionPane.DEFAULT_OPTION || mensagens.add(String.valueOf(p.getMessage()))))
						SwingUtilities.invokeLater(() -> p.setValue(JOptionPane.OK_OPTION));
				}
		});
		// A daemon thread cannot keep the JVM alive if the interrupt in finally is never reached.
		responder.setDaemon(true);
		responder.start();
		Usuario usuario = FacadeFactoryLocal.newInstance(UsuarioManager.class).findByLoginSenha("admin", "admin", false);
		Application.iniciarSessao(usuario);
		ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
		ContaEmail filtro = new ContaEmail();
		filtro.setId_org(Session.getOrganizacao().getIdOrg());
		filtro.setTipo(ContaEmail.PADRAO);
		// The organization's default accounts are read before the screen saves a new one. The
		// finally block uses this list to choose between deleting the new account and writing the
		// earlier one back.
		ArrayList<?> anteriores = om.findByOthersFields(filtro, usuario);
		ConfiguracaoFinanceiro config = null;
		// A financial configuration is inserted only when none is loaded. Otherwise config stays
		// null, so the finally block deletes only what this test created.
		if (FinanceiroPerfil.getConfig() == null) {
			config = new ConfiguracaoFinanceiro();
			config.setId_org(1);
			config.setCasaDecimalEncargo(2);
			config.setMaximoDiasPermitidoRecebimentoFuturo(30);
			config = om.insert(config, usuario);
		}
		ContaEmail conta = null;
		try {
			// The one-element array lets the lambda running on the event thread hand the screen
			// back to the test thread.
			FrameCadastroContaEmail[] tela = new FrameCadastroContaEmail[1];
			SwingUtilities.invokeAndWait(() -> {
				tela[0] = new FrameCadastroContaEmail(null, false);
				try {
					((jdaap.gui.components.text.TextField) campo(tela[0], "tfEmail")).setValue("financeiro@example.com");
					((jdaap.gui.components.text.TextField) campo(tela[0], "tfNomeRemetente")).setValue("Financeiro da Escola");
					((jdaap.gui.components.text.TextField) campo(tela[0], "tfServidorSmtp")).setValue("localhost");
					((jdaap.gui.components.text.IntTextField) campo(tela[0], "tfPorta")).setValue(servidor.getSmtp().getPort());
					((jdaap.gui.components.text.TextField) campo(tela[0], "tfUsuario")).setValue("financeiro");
					((jdaap.gui.components.text.PasswordField) campo(tela[0], "tfSenha")).setValue("segredo");
					((jdaap.gui.components.checkbox.Check) campo(tela[0], "ckUsarSsl")).setValue(0);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
				// Saves as if the button were pressed; the saved object is read with getObjeto
				// only after invokeAndWait has returned.
				tela[0].actionSalvar(null);
				tela[0].dispose();
			});
			conta = (ContaEmail) tela[0].getObjeto();
			// The recorded dialog texts serve as the failure message, so an error the screen
			// showed while saving appears in the report.
			assertNotNull(conta.getIdContaEmail(), mensagens.toString());
			// The saved account must also be the one the session now uses to send mail.
			assertEquals(conta.getIdContaEmail(), Session.getConfigContaEmail().getIdContaEmail());
			enviaOsBoletos(usuario, om, mensagens);
		} finally {
			responder.interrupt();
			// With no earlier default account, the one created here is deleted. Otherwise the
			// first earlier account is updated again with the values read before the test.
			if (conta != null && anteriores.isEmpty())
				om.delete(conta, usuario);
			else if (!anteriores.isEmpty())
				om.update((ContaEmail) anteriores.get(0), usuario);
			if (config != null) {
				om.delete(config, usuario);
				// Clears the configuration held by FinanceiroPerfil as well, so the deleted row is
				// not kept in memory.
				FinanceiroPerfil.setConfigFinanceiro(null);
			}
		}
	}

	@Test
	void transacaoDaPesquisaSemTelefoneEnviaAMensagem() throws Exception {
		Usuario usuario = FacadeFactoryLocal.newInstance(UsuarioManager.class).findByLoginSenha("admin", "admin", false);
		Application.iniciarSessao(usuario);
		ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
		ContaEmail conta = new ContaEmail();
		conta.setEmail("financeiro@example.com");
		conta.setServidorSmtp("localhost");
		conta.setPorta(servidor.getSmtp().getPort());
		conta.setUsuario("financeiro");
		conta.setSenha("segredo");
		conta.setUsarSsl(0);
		// This test inserts the account directly instead of using the screen, and the finally
		// block always deletes it.
		conta = om.insert(conta, usuario);
		try {
			// a row of the transaction search, as FramePesquisaTransacao hands it on; the payer has no phone
			PesquisaTransacao tr = new PesquisaTransacao();
			tr.setIdPerfil(1);
			tr.setNome("ANA SOUZA");
			tr.setEmail("ana@example.com");
			// The e-mail is built from the search row alone, with no boleto, using the account
			// just inserted.
			EmailObject email = BaseEmailWrapper.getEmailObject(null, tr, conta);
			// The payer row has a name but no phone. <NOME> becomes the name and <TELEFONE>
			// becomes empty, which gives "telefone: ." in the assertion below.
			email.setMensagem("Prezada <NOME>, telefone: <TELEFONE>.");
			EmailObject enviado = FacadeFactoryLocal.newInstance(EmailManager.class).enviarEmail(email, usuario).get(0);
			assertEquals("ENVIO_REALIZADO", enviado.getStatus(), enviado.getResposta());
			// The message arrives as a multipart, with the text as body part 0.
			Multipart partes = (Multipart) servidor.getReceivedMessages()[0].getContent();
			assertEquals("Prezada ANA SOUZA, telefone: .", partes.getBodyPart(0).getContent().toString().trim());
		} finally {
			om.delete(conta, usuario);
		}
	}

	/**
	 * Creates one receivable parcel of 150.0 for the payer and makes a boleto from that first
	 * parcel with no extra parcels. The boleto is then read back by primary key, so the caller
	 * gets the row as stored.
	 */
	private Boleto boletoDe(Perfil pagador, PlanoConta pc, CentroCusto cc, MetodoRecebimento mr, Usuario usuario, ObjectManager om) throws Exception {
		ArrayList<Transacao> parcelas = FacadeFactoryLocal.newInstance(TransacaoHelperManager.class).cadastrarContaReceber(pc, pagador, cc, null,
				"Mensalidade", 1, 150.0, Date.valueOf("2027-01-15"), Date.valueOf("2027-01-01"), usuario);
		Boleto boleto = FacadeFactoryLocal.newInstance(BoletoManager.class).criarBoleto(parcelas.get(0), new ArrayList<>(), mr, false, usuario);
		return om.findByOnlyPrimaryKey(boleto, usuario);
	}

	/**
	 * Inserts a natural-person profile under client 1; passing null as email gives the payer that
	 * has no address.
	 */
	private Perfil pagador(String nome, String sexo, String email, Usuario usuario, ObjectManager om) throws Exception {
		Perfil pagador = new Perfil();
		pagador.setNome(nome);
		pagador.setTipoPessoa("FISICA");
		pagador.setSexo(sexo);
		pagador.setEmail(email);
		pagador.setIdCliente(1);
		return om.insert(pagador, usuario);
	}

	private void enviaOsBoletos(Usuario usuario, ObjectManager om, List<String> mensagens) throws Exception {
		// Plan and centre codes come from the clock so that runs do not repeat them. For example,
		// nanoTime ending in 12345678 gives "12345678.".
		String codigo = (System.nanoTime() % 100_000_000) + ".";
		PlanoConta pc = new PlanoConta();
		pc.setDescricao("Mensalidades do teste de e-mail");
		pc.setCodigo(codigo);
		pc.setOperacao("SOMA");
		pc.setTipoConta("A");
		pc.setStatus("ATIVO");
		pc.setIdCliente(1);
		pc = om.insert(pc, usuario);
		CentroCusto cc = new CentroCusto();
		cc.setDescricao("Centro do teste de e-mail");
		cc.setCodigo(codigo);
		cc.setStatus("ATIVO");
		cc.setIdCliente(1);
		cc = om.insert(cc, usuario);
		MetodoRecebimento mr = new MetodoRecebimento();
		mr.setNome("BB 17/019 do teste de e-mail");
		mr.setIdAgenciaConta(1);
		mr.setCedente("ESCOLA EXEMPLO");
		mr.setCodigoCedente("1234567");
		mr.setCarteira("17/019");
		mr.setSequencia1("000");
		mr.setSequencia2("1234567");
		mr.setSequencia5("019");
		mr.setClassNossoNumero("financeiro.boleto.emissao.BBNossoNumeroCarteira17Tipo1");
		mr.setClassDigitoVerificador("financeiro.boleto.emissao.BBDigitoVerificador");
		mr.setClassArquivoRemessa("financeiro.boleto.remessa.BBRemessa240");
		// The receiving method goes through its manager with an empty list, not through om.insert.
		mr = FacadeFactoryLocal.newInstance(MetodoRecebimentoManager.class).insertNovoMetodoRecebimento(mr, new ArrayList<>(), usuario);

		Perfil ana = pagador("ANA SOUZA", "FEMININO", "ana@example.com", usuario, om);
		Perfil bruno = pagador("BRUNO LIMA", "MASCULINO", "bruno@example.com", usuario, om);
		Perfil carla = pagador("CARLA SEM EMAIL", "FEMININO", null, usuario, om);
		// The order is fixed: the two payers with an address first, the one without last. The
		// later checks by index expect the grouped list in this same order.
		List<Boleto> boletos = List.of(boletoDe(ana, pc, cc, mr, usuario, om), boletoDe(bruno, pc, cc, mr, usuario, om), boletoDe(carla, pc, cc, mr, usuario, om));
		// the transaction search (FramePesquisaTransacao) sends the boleto it finds in t.id_boleto_ativo
		Transaction banco = DataModulo.newTransaction();
		try {
			for (Boleto b : boletos)
				try (ResultSet rs = banco.executeQuery("select t.id_boleto_ativo from tb_transacao t join tb_boleto_transacao bt on bt.id_transacao = t.id_transacao where bt.id_boleto = " + b.getIdBoleto())) {
					assertTrue(rs.next());
					assertEquals(b.getIdBoleto(), rs.getInt(1));
				}
		} finally {
			// The connection is closed in finally, so a failed assertion does not leave it open.
			banco.closeConnection();
		}

		// as the payer's screen (FrameCadastroFinanceiroPagador) groups them: one e-mail a payer
		ArrayList<EmailObject> emails = FacadeFactoryLocal.newInstance(EmailFinanceiroManager.class).agrupaEmailDeBoletosPorPagador(
				new ArrayList<IBoletoEmail>(boletos), BoletoGeral.class.getName(), Session.getOrganizacao(), usuario);
		// One EmailObject per payer, including the payer who has no address.
		assertEquals(3, emails.size());

		SwingUtilities.invokeAndWait(() -> {
			FrameCadastroMensagemEmailFinanceiro mensagem = new FrameCadastroMensagemEmailFinanceiro(null, emails, true);
			try {
				((jdaap.gui.components.text.TextField) campo(mensagem, "tfAssunto")).setValue("Boleto de janeiro - <NOME>");
				((jdaap.gui.components.text.TextArea) campo(mensagem, "tfMensagem")).setValue("Prezad<GENERO> <NOME>, segue o boleto que vence em <TRANSACAO_DATA_VENCIMENTO>.");
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			// Avançar opens the modal sending window, so it is clicked from a later event
			SwingUtilities.invokeLater(() -> mensagem.actionSalvar(null));
		});
		// The sending window opened by Avançar is found, sent and closed by envia on this thread.
		envia(mensagens);

		// Each status is checked with the EmailObject's response as the failure text, so a
		// delivery error is shown.
		assertEquals("ENVIO_REALIZADO", emails.get(0).getStatus(), emails.get(0).getResposta());
		assertEquals("ENVIO_REALIZADO", emails.get(1).getStatus(), emails.get(1).getResposta());
		// the payer with no address: its row shows the error, and nothing goes out for it
		assertEquals("ERRO", emails.get(2).getStatus());
		// The row without an address gets no recipient at all.
		assertNull(emails.get(2).getToEmail());
		MimeMessage[] recebidas = servidor.getReceivedMessages();
		// Only the two payers with an address produced a message.
		assertEquals(2, recebidas.length);
		String[][] esperado = { { "ana@example.com", "Prezada ANA SOUZA, segue o boleto que vence em 15/01/2027.", "ANA SOUZA" },
				{ "bruno@example.com", "Prezado BRUNO LIMA, segue o boleto que vence em 15/01/2027.", "BRUNO LIMA" } };
		for (int i = 0; i < 2; i++) {
			MimeMessage m = recebidas[i];
			assertEquals(esperado[i][0], ((InternetAddress) m.getAllRecipients()[0]).getAddress());
			// The sender combines the name and address saved through the account screen.
			assertEquals("Financeiro da Escola <financeiro@example.com>", m.getFrom()[0].toString());
			assertEquals("Boleto de janeiro - " + esperado[i][2], m.getSubject());
			Multipart partes = (Multipart) m.getContent();
			assertEquals(esperado[i][1], partes.getBodyPart(0).getContent().toString().trim());
			Part anexo = partes.getBodyPart(1);
			assertEquals(Part.ATTACHMENT, anexo.getDisposition());
			// The boleto goes as a PDF attachment in body part 1.
			assertTrue(anexo.getFileName().endsWith(".pdf"));
			// the boleto of 150.0, its value as BoletoGeral formats it
			String boleto = new PdfTextExtractor(new PdfReader(anexo.getInputStream())).getTextFromPage(1);
			// The 150.0 of the parcel appears with a decimal comma, as "150,00".
			assertTrue(boleto.contains("150,00"), boleto);
		}
		// the boletos sent keep the date they went out
		for (int i = 0; i < 3; i++) {
			Boleto b = om.findByOnlyPrimaryKey(boletos.get(i), usuario);
			// For i = 0 and 1 the sending date is set; for i = 2, the payer without an address, it
			// stays null.
			assertEquals(i < 2, b.getDataEnvioEmail() != null);
		}

		// a sending window given the same rows again sends only the one not sent yet: no second
		// e-mail goes out to ANA and BRUNO
		mensagens.clear();
		// A new sending window receives the same EmailObject list, now carrying the statuses set
		// by the first run. It is opened later on the event thread so that envia can find it
		// showing.
		SwingUtilities.invokeLater(() -> new FrameConfig(new FrameEnvioEmailsBoletoFinanceiro(null, true, emails)));
		envia(mensagens);
		// The completion message must still appear even though nothing new goes out.
		assertTrue(mensagens.toString().contains("Operação concluída"), mensagens.toString());
		// The count stays at two, so neither payer who was already sent is mailed again.
		assertEquals(2, servidor.getReceivedMessages().length);
		assertEquals("ERRO", emails.get(2).getStatus());
	}

	// waits for the sending window, clicks its Enviar and waits until the sending ends
	private static void envia(List<String> mensagens) throws Exception {
		// Waits up to 200 polls of 100 ms, 20 s in all, for the window to show, and fails with the
		// recorded messages if it never does.
		FrameEnvioEmailsBoletoFinanceiro aberta = null;
		for (int i = 0; i < 200 && (aberta = aberta()) == null; i++)
			Thread.sleep(100);
		assertNotNull(aberta, mensagens.toString());
		FrameEnvioEmailsBoletoFinanceiro envio = aberta;
		SwingUtilities.invokeLater(() -> envio.actionSalvar(null));
		// Waits up to 600 polls of 100 ms, 60 s in all, for the completion message; the loop ends
		// either way, and the caller's assertions judge the outcome.
		for (int i = 0; i < 600 && !mensagens.toString().contains("Operação concluída"); i++)
			Thread.sleep(100);
		// Disposal runs on the event thread and is awaited before the caller asserts.
		SwingUtilities.invokeAndWait(envio::dispose);
	}

	/**
	 * Returns the first showing window of the sending-screen class, or null when there is none.
	 */
	private static FrameEnvioEmailsBoletoFinanceiro aberta() {
		for (Window w : Window.getWindows())
			if (w instanceof FrameEnvioEmailsBoletoFinanceiro && w.isShowing())
				return (FrameEnvioEmailsBoletoFinanceiro) w;
		return null;
	}
}

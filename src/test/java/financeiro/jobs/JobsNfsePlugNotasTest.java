/*
 * A PER_CLASS lifecycle keeps one instance, so id, banco, nfm, usuario and gateway set in prepara
 * are shared by all seven tests. The tests run in @Order sequence, and each one relies on the nota
 * statuses the previous one left. prepara seeds the tables, starts the PlugNotas stub and
 * registers the certificate and the empresa through NotaFiscalGatewayManager. Each test queues
 * work and then runs Application.processarFila. limpa clears the properties, deletes every seeded
 * row, queue entry and stored file, and removes the temporary folder.
 */
package financeiro.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.extension.RegisterExtension;

import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.ServerSetupTest;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.sun.net.httpserver.HttpServer;

import base.manager.job.FilaProcessamentoManager;
import base.persistencia.tables.basicos.Status;
import base.persistencia.tables.file.RMIFile;
import base.persistencia.tables.job.FilaProcessamentoPriority;
import base.persistencia.tables.config.ContaEmail;
import base.persistencia.tables.permissoes.Usuario;
import base.server.Application;
import base.util.EncryptorUtil;
import financeiro.manager.nfse.NotaFiscalGatewayManager;
import financeiro.persistencia.tables.nsfe.NotaFiscal;
import financeiro.persistencia.tables.nsfe.NotaFiscalCertificado;
import financeiro.persistencia.tables.nsfe.NotaFiscalEmpresa;
import financeiro.persistencia.tables.nsfe.NotaFiscalEmpresaSerie;
import financeiro.persistencia.tables.nsfe.NotaFiscalServicoGateway;
import financeiro.tarefa.agendada.nfse.TarefaAgendadaVerificacaoPlugNotas;
import servicos.PlugNotas;
import swa.persistency.DataModulo;
import swa.persistency.Transaction;
import swa.persistency.manager.ObjectManagerServerCache;
import swa.persistency.manager.impl.ObjectManagerImpl;

/**
 * Needs the MariaDB of .ci/run with the schema and seed loaded (usuário 1, organização 1). The
 * NFS-e jobs of a PlugNotas gateway against the replacement of stubs/servicos: the certificate and
 * the empresa are registered through the gateway manager as the screens do; notas released are sent
 * by the lote job and one by the single job, the verification task brings back each one's number
 * and situation through JobNfseProcessamentoRetornoPlugNotas, which queues each one's e-mail (sent
 * through a GreenMail SMTP server), the storage job keeps their PDF (its value as the module prints it) and
 * XML, the cancel job cancels one and the resolve job asks for another.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@TestMethodOrder(OrderAnnotation.class)
class JobsNfsePlugNotasTest {

	/**
	 * The id is evaluated once for the shared instance; perfis and notas use id to id+4, and the
	 * other seeded rows use id.
	 */
	private final int id = 940_000 + (int) (System.nanoTime() % 50_000);
	/**
	 * The CNPJ is written as plain digits, the same number the empresa row stores with
	 * punctuation. It goes into the certificate's DN, and limpa uses it to find the queue data
	 * rows.
	 */
	private final String cnpj = "11222333000181";
	private final String servidor = "nfse-" + id;
	/**
	 * This temporary folder holds the generated certificate file, and limpa deletes the folder at
	 * the end.
	 */
	private final File pasta = new File(System.getProperty("java.io.tmpdir"), "storage-" + id);
	private HttpServer plugNotas;
	private Transaction banco;
	private NotaFiscalGatewayManager nfm;
	private Usuario usuario;
	private NotaFiscalServicoGateway gateway;

	/**
	 * withPerMethodLifecycle(false) keeps a single mail server for the whole class, so messages
	 * received stay visible to later tests.
	 */
	@RegisterExtension
	static GreenMailExtension servidorEmail = new GreenMailExtension(ServerSetupTest.SMTP.dynamicPort()).withPerMethodLifecycle(false);

	@BeforeAll
	void prepara() throws Exception {
		// The stub binds to a port the system picks, and the plugnotas.url property is built from
		// that port.
		plugNotas = PlugNotas.iniciar(0);
		System.setProperty("plugnotas.url", "http://localhost:" + plugNotas.getAddress().getPort());
		// The same "hash-" + id string encrypts PlugNotas.CHAVE as the gateway token below.
		System.setProperty("server.hash", "hash-" + id);
		System.setProperty("server.name", servidor);
		banco = DataModulo.newTransaction();
		banco.execute("insert into tb_estado (id_estado, descricao, sigla) values (" + id + ", 'Paraná', 'PR')");
		banco.execute("insert into tb_cidade (id_cidade, descricao, codigo_ibge, id_estado) values (" + id + ", 'Curitiba', '4106902', " + id + ")");
		banco.execute("insert into tb_nota_fiscal_servico_gateway (id_nota_fiscal_servico_gateway, gateway, ambiente, status, descricao, token, ip_servidor_processamento, id_usuario_padrao) values ("
				+ id + ", 'PLUGNOTAS', 'HOMOLOGACAO', 'ATIVO', 'PlugNotas', '" + EncryptorUtil.encryptAES(PlugNotas.CHAVE, "hash-" + id) + "', '" + servidor + "', 1)");
		banco.execute("insert into tb_nota_fiscal_empresa (id_nota_fiscal_empresa, descricao, nome_comercial, cnpj, email, id_cidade_prestacao, id_nota_fiscal_servico_gateway, status, "
				+ "logradouro, numero, bairro, cep, codigo_regime_tributario, lote_inicial, enviar_nota_fiscal_por_email) values (" + id + ", 'Escola', 'Escola Teste Ltda', '11.222.333/0001-81', 'nfse@escola.com.br', " + id + ", " + id
				+ ", 'ATIVO', 'Rua XV', '100', 'Centro', '80020000', '1', 10, 1)");
		banco.execute("insert into tb_conta_email (id_conta_email, id_org, tipo, email, nome_remetente, servidor_smtp, porta, usar_ssl) values (" + id + ", 1, 'NFSE', 'nfse@example.com', 'Notas', 'localhost', "
				+ servidorEmail.getSmtp().getPort() + ", 0)");
		// forget(ContaEmail.class) is called right after the account row is inserted by plain SQL,
		// and again in limpa after the row is deleted.
		ObjectManagerImpl.forget(ContaEmail.class);
		// Série A1, starting at number 50, is the empresa's default and is linked to organização
		// 1. Test 3 expects notas in série A1 with a lowest numero_rps of 50.
		banco.execute("insert into tb_nota_fiscal_empresa_serie (id_nota_fiscal_empresa_serie, id_nota_fiscal_empresa, numero, serie, status, padrao) values (" + id + ", " + id + ", 50, 'A1', 'ATIVO', 1)");
		banco.execute("insert into tb_nota_fiscal_empresa_serie_org (id_nota_fiscal_empresa_serie_org, id_nota_fiscal_empresa_serie, id_org) values (" + id + ", " + id + ", 1)");
		banco.execute("insert into tb_nota_fiscal_servico (id_nota_fiscal_servico, descricao, codigo_item_lista_servico, status, tipo_tributacao, aliquota_iss, iss_retido, id_nota_fiscal_empresa) values ("
				+ id + ", 'Mensalidade escolar', '0801', 'ATIVO', 6, 2, 0, " + id + ")");
		// Tomador 2 has no CPF and nota 3 has a value of 0; these are the two notas that the lote
		// test expects to fail.
		String[][] tomadores = { { "52998224725", "Ana Souza" }, { "11144477735", "Bruno Lima" }, { null, "Carla Sem Cpf" }, { "39053344705", "Davi Rocha" }, { "86288366757", "Eva Prado" } };
		double[] valores = { 100, 150, 120, 0, 90 };
		for (int i = 0; i < tomadores.length; i++) {
			// A null CPF is written as SQL null, while the others are quoted; the e-mail
			// "tomador<i>@mail.com" is what test 3 reads back.
			banco.execute("insert into tb_perfil (id_perfil, nome, tipo_pessoa, cpf, email, cep, logradouro, numero, bairro, id_cidade, id_cliente, status) values (" + (id + i) + ", '" + tomadores[i][1]
					+ "', 'FISICA', " + (tomadores[i][0] == null ? "null" : "'" + tomadores[i][0] + "'") + ", 'tomador" + i + "@mail.com', '80010000', 'Rua das Flores', '" + (10 + i) + "', 'Centro', " + id + ", 1, 'ATIVO')");
			// Each nota starts awaiting release, and its ISS is 2% of the value, for example 100 *
			// 0.02 = 2.0. Its idIntegracao "int-<id+i>" is what test 4 looks for in the stored
			// XML.
			banco.execute("insert into tb_nota_fiscal (id_nota_fiscal, id_org, id_usuario_emissao, id_nota_fiscal_servico, id_nota_fiscal_empresa, id_perfil_tomador, nfse_status, status_processamento, processando, "
					+ "situacao, enviada, data_emissao, data_competencia, valor_servicos, valor_base_calculo, aliquota_iss, valor_iss, iss_retido, discriminacao_servico, nfse_idintegracao) values ("
					+ (id + i) + ", 1, 1, " + id + ", " + id + ", " + (id + i) + ", 'AGUARDANDO_LIBERACAO_ENVIO', 'AGUARDANDO', 0, 'ATIVA', 0, now(), curdate(), " + valores[i] + ", " + valores[i] + ", 2, "
					+ valores[i] * 0.02 + ", 0, 'Mensalidade de março', 'int-" + (id + i) + "')");
		}
		// The manager is taken from the server cache, and usuário 1 of the seed acts on every
		// call.
		nfm = ObjectManagerServerCache.getInstance().getInstance(NotaFiscalGatewayManager.class);
		usuario = nfm.findById(Usuario.class, 1, null);
		gateway = nfm.findById(NotaFiscalServicoGateway.class, id, usuario);

		// the certificate and the empresa, as FrameCadastroNotaFiscalCertificado and FrameCadastroNotaFiscalEmpresa register them
		File pfx = new File(pasta, "certificado.pfx");
		pasta.mkdirs();
		// Runs the running JDK's keytool to make a PKCS12 keystore with a 2048-bit RSA key valid
		// for 365 days, whose CN holds the company name and the CNPJ. inheritIO sends its output
		// to the test's console, and exit code 0 is required.
		Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(), "-genkeypair", "-alias", "a1", "-keyalg", "RSA", "-keysize", "2048", "-validity", "365",
				"-storetype", "PKCS12", "-keystore", pfx.getPath(), "-storepass", "senha123", "-keypass", "senha123", "-dname", "CN=ESCOLA TESTE LTDA:" + cnpj + ", O=ICP-Brasil, C=BR").inheritIO().start();
		assertEquals(0, keytool.waitFor());
		NotaFiscalCertificado certificado = new NotaFiscalCertificado();
		certificado.setIdNotaFiscalServicoGateway(id);
		certificado.setArquivo(new RMIFile(pfx));
		certificado.setSenha("senha123");
		certificado.setEmail("nfse@escola.com.br");
		certificado.setDescricao("A1");
		certificado.setStatus("ATIVO");
		// 300L keeps the product in long: 300 * 86_400_000 ms is 25_920_000_000, which is beyond
		// the int range.
		certificado.setDataValidade(new java.sql.Date(System.currentTimeMillis() + 300L * 24 * 3600 * 1000));
		// The returned certificate must carry the code that registration filled in.
		certificado = nfm.cadastrarCertificado(certificado, gateway, usuario);
		assertNotNull(certificado.getCodigoIntegracao());
		// The empresa is read fresh and registered, after which its row must show sincronizada =
		// 1.
		nfm.cadastrarEmpresa(nfm.findById(NotaFiscalEmpresa.class, id, usuario), null, usuario);
		assertEquals("1", valor("select sincronizada from tb_nota_fiscal_empresa where id_nota_fiscal_empresa = " + id));
		// The gateway is read again after both registrations, and the later tests pass this copy.
		gateway = nfm.findById(NotaFiscalServicoGateway.class, id, usuario);
	}

	@Test
	@Order(1)
	void loteEnviaAsNotasLiberadasERecusaAsComErro() throws Exception {
		// Only notas 0 to 3 go into the lote; nota 4 is kept for the single-send test.
		ArrayList<NotaFiscal> notas = new ArrayList<>();
		for (int i = 0; i < 4; i++) {
			notas.add(nfm.findById(NotaFiscal.class, id + i, usuario));
		}
		nfm.agendarTransmissaoNotas(notas, gateway, usuario);
		Application.processarFila();

		for (int i : new int[] { 0, 1 }) {
			// The third argument shows the nota's retorno if its status differs.
			assertEquals("AGUARDANDO_RETORNO_AUTORIZACAO", valor("select nfse_status from tb_nota_fiscal where id_nota_fiscal = " + (id + i)), valor("select retorno from tb_nota_fiscal where id_nota_fiscal = " + (id + i)));
			assertNotNull(valor("select nfse_handle from tb_nota_fiscal where id_nota_fiscal = " + (id + i)));
		}
		// the tomador with no CPF stops before the service; the nota of value 0 comes back with the service's error
		assertEquals("ERRO_VALIDACAO", valor("select nfse_status from tb_nota_fiscal where id_nota_fiscal = " + (id + 2)));
		assertTrue(valor("select retorno from tb_nota_fiscal where id_nota_fiscal = " + (id + 2)).contains("não possui o CPF informado"));
		assertEquals("ERRO_ENVIO", valor("select nfse_status from tb_nota_fiscal where id_nota_fiscal = " + (id + 3)));
		assertTrue(valor("select retorno from tb_nota_fiscal where id_nota_fiscal = " + (id + 3)).contains("servico.valor.servico"), valor("select retorno from tb_nota_fiscal where id_nota_fiscal = " + (id + 3)));
	}

	@Test
	@Order(2)
	void envioUnicoEnviaANota() throws Exception {
		NotaFiscal nota = nfm.findById(NotaFiscal.class, id + 4, usuario);
		// Nota 4 is queued directly under the single-send routine and is not part of a lote.
		fila().agendarProcessamento(nota, FinanceiroJobRoutines.PLUG_NOTAS_ENVIO_NFSE, FilaProcessamentoPriority.NORMAL, null, usuario);
		Application.processarFila();
		assertEquals("AGUARDANDO_RETORNO_AUTORIZACAO", valor("select nfse_status from tb_nota_fiscal where id_nota_fiscal = " + (id + 4)));
	}

	@Test
	@Order(3)
	void verificacaoTrazNumeroESituacaoDeCadaNota() throws Exception {
		// The verification task runs without an argument, and the next queue run processes the
		// retornos it queues.
		new TarefaAgendadaVerificacaoPlugNotas().executaTarefa(null);
		Application.processarFila();
		ArrayList<String> numeros = new ArrayList<>();
		for (int i : new int[] { 0, 1, 4 }) {
			assertEquals("AUTORIZADA", valor("select nfse_status from tb_nota_fiscal where id_nota_fiscal = " + (id + i)));
			assertEquals("A1", valor("select serie from tb_nota_fiscal where id_nota_fiscal = " + (id + i)));
			numeros.add(valor("select numero from tb_nota_fiscal where id_nota_fiscal = " + (id + i)));
		}
		// The numbers are sorted as strings, which orders correctly because all three are single
		// digits.
		numeros.sort(null);
		assertEquals(Arrays.asList("1", "2", "3"), numeros);
		// The lowest RPS number equals the starting number 50 of série A1.
		assertEquals("50", valor("select min(numero_rps) from tb_nota_fiscal where id_nota_fiscal in (" + id + ", " + (id + 1) + ", " + (id + 4) + ")"));
		// each authorised nota's e-mail is queued and sent to its tomador
		assertEquals("3", valor("select count(*) from tb_fila_processamento where rotina = 'NFSE_ENVIO_EMAIL' and id_referencia in (" + id + ", " + (id + 1) + ", " + (id + 4) + ")"));
		// This queue run sends the three queued e-mails through GreenMail.
		Application.processarFila();
		// Any exception reading a recipient becomes its string, so the failure shows inside the
		// compared list.
		assertEquals(Arrays.asList("Ana Souza <tomador0@mail.com>", "Bruno Lima <tomador1@mail.com>", "Eva Prado <tomador4@mail.com>"), Arrays.stream(servidorEmail.getReceivedMessages())
				.map(m -> { try { return m.getAllRecipients()[0].toString(); } catch (Exception e) { return e.toString(); } }).sorted().collect(Collectors.toList()));
	}

	@Test
	@Order(4)
	void storageGuardaPdfEXmlDaNota() throws Exception {
		// Only nota id is checked here: it must end with two arquivo rows.
		Application.processarFila();
		assertEquals("2", valor("select count(*) from tb_nota_fiscal_arquivo where id_nota_fiscal = " + id));
		// Walks organização 1's storage directory and keeps the files named "NFSE_<id>." followed
		// by an extension.
		File[] arquivos = Files.walk(new File(valor("select diretorio from tb_configuracao_storage where id_org = 1")).toPath()).map(p -> p.toFile()).filter(f -> f.getName().startsWith("NFSE_" + id + ".")).toArray(File[]::new);
		assertEquals(2, arquivos.length);
		for (File f : arquivos) {
			String conteudo = new String(Files.readAllBytes(f.toPath()), "ISO-8859-1");
			// The PDF must begin with "%PDF", and any other file must hold the nota's idIntegracao
			// element.
			assertTrue(f.getName().endsWith(".pdf") ? conteudo.startsWith("%PDF") : conteudo.contains("<idIntegracao>int-" + id + "</idIntegracao>"), f.getName());
			if (f.getName().endsWith(".pdf")) {
				String texto = new PdfTextExtractor(new PdfReader(f.getPath())).getTextFromPage(1);
				// Nota id was seeded with valores[0] = 100, which the PDF prints as "R$ 100,00".
				assertTrue(texto.contains("Valor do serviço: R$ 100,00"), texto);
			}
			// The files sit in the configured storage directory rather than in pasta, so each is
			// deleted here.
			f.delete();
		}
	}

	@Test
	@Order(5)
	void cancelamentoCancelaANota() throws Exception {
		ArrayList<NotaFiscal> notas = new ArrayList<>();
		notas.add(nfm.findById(NotaFiscal.class, id, usuario));
		// The cancellation of nota id passes through AGUARDANDO_RETORNO_CANCELAMENTO and reaches
		// CANCELADA only after the next verification. Nota id+1 must stay AUTORIZADA.
		nfm.agendarCancelamentoNotas(notas, "Emitida em duplicidade", gateway, usuario);
		Application.processarFila();
		assertEquals("AGUARDANDO_RETORNO_CANCELAMENTO", valor("select nfse_status from tb_nota_fiscal where id_nota_fiscal = " + id));
		new TarefaAgendadaVerificacaoPlugNotas().executaTarefa(null);
		Application.processarFila();
		assertEquals("CANCELADA", valor("select nfse_status from tb_nota_fiscal where id_nota_fiscal = " + id));
		assertEquals("AUTORIZADA", valor("select nfse_status from tb_nota_fiscal where id_nota_fiscal = " + (id + 1)));
	}

	@Test
	@Order(6)
	void resolveAcionaANotaEnviadaERecusaANaoEnviada() throws Exception {
		// Nota id+1 was sent and authorized, so its queue entry ends PROCESSADO; nota id+2 stopped
		// at validation and was never sent, so its entry ends ERRO.
		fila().agendarProcessamento(nfm.findById(NotaFiscal.class, id + 1, usuario), FinanceiroJobRoutines.PLUG_NOTAS_RESOLVE_NOTA, FilaProcessamentoPriority.NORMAL, null, usuario);
		fila().agendarProcessamento(nfm.findById(NotaFiscal.class, id + 2, usuario), FinanceiroJobRoutines.PLUG_NOTAS_RESOLVE_NOTA, FilaProcessamentoPriority.NORMAL, null, usuario);
		Application.processarFila();
		assertEquals("PROCESSADO", valor("select status from tb_fila_processamento where rotina = 'PLUG_NOTAS_RESOLVE_NOTA' and id_referencia = " + (id + 1)));
		assertEquals("ERRO", valor("select status from tb_fila_processamento where rotina = 'PLUG_NOTAS_RESOLVE_NOTA' and id_referencia = " + (id + 2)));
	}

	@Test
	@Order(7)
	void novaSeriePadraoTiraOPadraoDaAnterior() throws Exception {
		// Registers série B1 as the new default for the empresa.
		NotaFiscalEmpresaSerie serie = new NotaFiscalEmpresaSerie();
		serie.setSerie("B1");
		serie.setNumero(1);
		serie.setPadrao(1);
		serie.setStatus(Status.ATIVO);
		nfm.cadastrarSerie(serie, nfm.findById(NotaFiscalEmpresa.class, id, usuario), usuario);
		// group_concat would list A1 too if it were still a default, so the single value "B1"
		// shows that it lost that flag.
		assertEquals("B1", valor("select group_concat(serie) from tb_nota_fiscal_empresa_serie where padrao = 1 and id_nota_fiscal_empresa = " + id));
	}

	@AfterAll
	void limpa() throws Exception {
		// The properties are cleared and the stub stopped before the rows go, and deletions run
		// from dependents to parents.
		System.clearProperty("plugnotas.url");
		System.clearProperty("server.hash");
		System.clearProperty("server.name");
		plugNotas.stop(0);
		// This subquery of the empresa's notas is reused in several deletes below.
		String notas = "select id_nota_fiscal from tb_nota_fiscal where id_nota_fiscal_empresa = " + id;
		// Removes queue entries that refer to a nota, to id, or to a data row containing the CNPJ;
		// the data rows themselves are deleted next.
		banco.execute("delete from tb_fila_processamento where id_referencia in (" + notas + ") or id_referencia = " + id
				+ " or id_referencia in (select id_fila_processamento_data from tb_fila_processamento_data where data_object like '%" + cnpj + "%')");
		banco.execute("delete from tb_fila_processamento_data where data_object like '%" + cnpj + "%'");
		banco.execute("delete from tb_conta_email where id_conta_email = " + id);
		ObjectManagerImpl.forget(ContaEmail.class);
		banco.execute("delete from tb_nota_fiscal_arquivo where id_nota_fiscal in (" + notas + ")");
		banco.execute("delete from tb_nota_fiscal_log where id_nota_fiscal in (" + notas + ")");
		banco.execute("delete from tb_nota_fiscal_webhook_log where id_nota_fiscal in (" + notas + ")");
		banco.execute("delete from tb_nota_fiscal where id_nota_fiscal_empresa = " + id);
		banco.execute("delete from tb_perfil where id_perfil between " + id + " and " + (id + 4));
		banco.execute("delete from tb_nota_fiscal_servico where id_nota_fiscal_servico = " + id);
		banco.execute("delete from tb_nota_fiscal_empresa_serie_org where id_nota_fiscal_empresa_serie_org = " + id);
		banco.execute("delete from tb_nota_fiscal_empresa_serie where id_nota_fiscal_empresa = " + id);
		banco.execute("delete from tb_nota_fiscal_empresa where id_nota_fiscal_empresa = " + id);
		banco.execute("delete from tb_nota_fiscal_certificado where id_nota_fiscal_servico_gateway = " + id);
		banco.execute("delete from tb_nota_fiscal_servico_gateway where id_nota_fiscal_servico_gateway = " + id);
		banco.execute("delete from tb_cidade where id_cidade = " + id);
		banco.execute("delete from tb_estado where id_estado = " + id);
		banco.closeConnection();
		// deleteQuietly removes pasta and the certificate inside it.
		org.apache.commons.io.FileUtils.deleteQuietly(pasta);
	}

	/**
	 * Looks up the queue manager from the server cache on every call.
	 */
	private static FilaProcessamentoManager fila() throws Exception {
		return ObjectManagerServerCache.getInstance().getInstance(FilaProcessamentoManager.class);
	}

	/**
	 * Returns the first column of the first row as a string, or null when the query returns no
	 * rows.
	 */
	private String valor(String sql) throws Exception {
		try (ResultSet rs = banco.executeQuery(sql)) {
			return rs.next() ? rs.getString(1) : null;
		}
	}
}

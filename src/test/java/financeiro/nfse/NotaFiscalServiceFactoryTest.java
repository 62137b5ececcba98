/*
 * Runs one ordered chain of integration steps over a single set of rows inserted once under a
 * per-run id, against a local stub HTTP server that stands in for the service. The managers, user,
 * gateway and connection live in fields, which the PER_CLASS lifecycle keeps across tests and
 * which lets the setup and teardown be instance methods. The tests run in @Order order and depend
 * on each other's effects. The first leaves nota id+1 authorised with number 1. The second
 * authorises nota id with number 2, which the third and fifth then read. The fourth uses nota
 * id+2, left awaiting sending by the second. Teardown deletes every inserted row, child tables
 * before parents.
 */
package financeiro.nfse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.TestMethodOrder;
import org.quartz.JobKey;
import org.quartz.impl.StdSchedulerFactory;

import com.sun.jersey.api.client.filter.LoggingFilter;
import com.sun.net.httpserver.HttpServer;

import base.persistencia.tables.file.RMIFile;
import base.persistencia.tables.permissoes.Usuario;
import financeiro.manager.nfse.NotaFiscalGatewayManager;
import financeiro.manager.nfse.NotaFiscalManager;
import financeiro.nfse.impl.DefaultManagerSaasServiceImpl;
import financeiro.nfse.saas.beans.NFSeConsulta;
import financeiro.persistencia.tables.nsfe.NotaFiscal;
import financeiro.persistencia.tables.nsfe.NotaFiscalServicoGateway;
import financeiro.tarefa.agendada.nfse.TarefaAgendadaEnvioNotasPlugNotas;
import servicos.ManagerSaas;
import swa.persistency.DataModulo;
import swa.persistency.Transaction;
import swa.persistency.manager.ObjectManagerServerCache;

/**
 * Needs the MariaDB of .ci/run with the schema and seed loaded (usuário 1, organização 1). The
 * NFS-e of a ManagerSaaS gateway against the replacement of stubs/servicos: the sending thread
 * that NotaFiscalServiceFactory starts for the gateway's empresa sends a nota and brings back its
 * number; the lote screen's forced processing sends another and the search screen's processing
 * brings it back authorised; its PDF comes through the link the service gives and is stored under
 * its file's name; the forced resolve
 * reads it again; a tomador with no CNPJ comes back with the service's error; the lookup by
 * idintegracao brings the nota's number and logs no credential.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@TestMethodOrder(OrderAnnotation.class)
class NotaFiscalServiceFactoryTest {

	/**
	 * System.nanoTime() may be negative, so the remainder ranges from -8999 to 8999 and the id
	 * from 981001 to 998999; a remainder of 3345 gives 993345. Tomadores and notas take id, id+1
	 * and id+2, so all rows of a run share this base.
	 */
	private final int id = 990_000 + (int) (System.nanoTime() % 9_000);
	/**
	 * Written both to the server.name property and to the gateway's ip_servidor_processamento
	 * column, so the two values match for this run.
	 */
	private final String servidor = "saas-" + id;
	private HttpServer managerSaas;
	private Transaction banco;
	private NotaFiscalManager manager;
	private NotaFiscalGatewayManager gatewayManager;
	private Usuario usuario;
	private NotaFiscalServicoGateway gateway;

	@BeforeAll
	void prepara() throws Exception {
		// Port 0 lets the system pick a free port; the port actually bound is read back to build
		// the service URL.
		managerSaas = ManagerSaas.iniciar(0);
		System.setProperty("managersaas.url", "http://localhost:" + managerSaas.getAddress().getPort());
		System.setProperty("server.name", servidor);
		banco = DataModulo.newTransaction();
		banco.execute("insert into tb_estado (id_estado, descricao, sigla) values (" + id + ", 'Paraná', 'PR')");
		banco.execute("insert into tb_cidade (id_cidade, descricao, codigo_ibge, id_estado) values (" + id + ", 'Curitiba', '4106902', " + id + ")");
		// The credentials come from the stub's own constants, and the gateway allows 3 attempts
		// before rejection.
		banco.execute("insert into tb_nota_fiscal_servico_gateway (id_nota_fiscal_servico_gateway, gateway, ambiente, status, descricao, saas_usuario, saas_senha, saas_grupo, "
				+ "ip_servidor_processamento, id_usuario_padrao, quantidade_tentativas_para_rejeicao) values (" + id + ", 'MANAGER_SAAS', 'HOMOLOGACAO', 'ATIVO', 'ManagerSaaS', '" + ManagerSaas.USUARIO
				+ "', '" + ManagerSaas.SENHA + "', 'Escolas', '" + servidor + "', 1, 3)");
		banco.execute("insert into tb_nota_fiscal_empresa (id_nota_fiscal_empresa, descricao, nome_comercial, cnpj, email, id_cidade_prestacao, id_nota_fiscal_servico_gateway, status, "
				+ "inscricao_municipal, tipo_rps, versao, optante_simples_nacional, incentivador_cultural, incentivo_fiscal, regime_especial_tributacao) values (" + id
				+ ", 'Escola', 'Escola Saas Ltda', '11.444.777/0001-61', 'nfse@escola.com.br', " + id + ", " + id + ", 'ATIVO', '12345', 'RPS', '1.00', 1, 2, 2, 1)");
		banco.execute("insert into tb_nota_fiscal_empresa_serie (id_nota_fiscal_empresa_serie, id_nota_fiscal_empresa, numero, serie, status, padrao) values (" + id + ", " + id + ", 1, '1', 'ATIVO', 1)");
		banco.execute("insert into tb_nota_fiscal_servico (id_nota_fiscal_servico, descricao, codigo_item_lista_servico, status, tipo_tributacao, natureza_tributacao, aliquota_iss, iss_retido, "
				+ "id_nota_fiscal_empresa) values (" + id + ", 'Mensalidade escolar', '0801', 'ATIVO', 6, 1, 2, 0, " + id + ")");
		// Each row is tipo_pessoa, CPF and name, and row i becomes perfil and nota id+i. The third
		// is a legal entity with a null CPF and no CNPJ column at all, which the fourth test
		// relies on.
		String[][] tomadores = { { "FISICA", "52998224725", "Ana Souza" }, { "FISICA", "11144477735", "Bruno Lima" }, { "JURIDICA", null, "Empresa Sem Cnpj" } };
		for (int i = 0; i < tomadores.length; i++) {
			// A null CPF is written as the SQL literal null rather than as a quoted string.
			banco.execute("insert into tb_perfil (id_perfil, nome, tipo_pessoa, cpf, email, cep, logradouro, numero, bairro, id_cidade, id_cliente, status) values (" + (id + i) + ", '" + tomadores[i][2]
					+ "', '" + tomadores[i][0] + "', " + (tomadores[i][1] == null ? "null" : "'" + tomadores[i][1] + "'") + ", 'tomador" + i + "@mail.com', '80010000', 'Rua das Flores', '" + (10 + i)
					+ "', 'Centro', " + id + ", 1, 'ATIVO')");
			// the first nota waits to be released, so the thread sends only the second
			banco.execute("insert into tb_nota_fiscal (id_nota_fiscal, id_org, id_usuario_emissao, id_nota_fiscal_servico, id_nota_fiscal_empresa, id_perfil_tomador, nfse_status, status_processamento, "
					+ "processando, situacao, enviada, data_emissao, data_competencia, valor_servicos, valor_base_calculo, aliquota_iss, valor_iss, iss_retido, discriminacao_servico, nfse_idintegracao, "
					+ "email_enviado) values (" + (id + i) + ", 1, 1, " + id + ", " + id + ", " + (id + i) + ", '" + (i == 0 ? "AGUARDANDO_LIBERACAO_ENVIO" : "AGUARDANDO_ENVIO") + "', 'EM_PROCESSAMENTO', 1, "
					+ "'ATIVA', 0, now(), curdate(), 100, 100, 2, 2, 0, 'Mensalidade de março', 'int-" + (id + i) + "', 0)");
		}
		manager = ObjectManagerServerCache.getInstance().getInstance(NotaFiscalManager.class);
		gatewayManager = ObjectManagerServerCache.getInstance().getInstance(NotaFiscalGatewayManager.class);
		usuario = manager.findById(Usuario.class, 1, null);
		// The gateway is loaded with the user because the gateway manager calls below take both.
		gateway = manager.findById(NotaFiscalServicoGateway.class, id, usuario);
	}

	@Test
	@Order(1)
	void threadDaEmpresaEnviaENumeraANota() throws Exception {
		// Holds nota id+2 back as well, so nota id+1 is the only one awaiting sending that the
		// thread can pick up.
		banco.execute("update tb_nota_fiscal set nfse_status = 'AGUARDANDO_LIBERACAO_ENVIO' where id_nota_fiscal = " + (id + 2));
		NotaFiscalServiceFactory.getInstance().startMultithreadByEmpresa();
		// The thread is found by the name built from the empresa id; get() throws
		// NoSuchElementException if no thread with that name is running.
		Thread thread = Thread.getAllStackTraces().keySet().stream().filter(t -> ("THREAD_NFSE_EMPRESA_" + id).equals(t.getName())).findFirst().get();
		try {
			// Polls up to 60 times at 500 ms, about 30 seconds, and stops early once nota id+1 is
			// authorised.
			for (int i = 0; i < 60 && !"AUTORIZADA".equals(valor("select nfse_status from tb_nota_fiscal where id_nota_fiscal = " + (id + 1))); i++) {
				Thread.sleep(500);
			}
		} finally {
			((ThreadNotaFiscalEnvioOrdenado) thread).shutdown();
			thread.interrupt();
			thread.join(10_000);
		}
		assertEquals("AUTORIZADA", valor("select nfse_status from tb_nota_fiscal where id_nota_fiscal = " + (id + 1)));
		assertEquals("1", valor("select numero from tb_nota_fiscal where id_nota_fiscal = " + (id + 1)));
		// Nota id must still be untouched, which shows the thread skipped the held-back nota.
		assertEquals("AGUARDANDO_LIBERACAO_ENVIO", valor("select nfse_status from tb_nota_fiscal where id_nota_fiscal = " + id));
	}

	@Test
	@Order(2)
	void processamentoForcadoEnviaEConsultaANota() throws Exception {
		// Nota id+2 is released here too, but only nota id is processed in this test; the fourth
		// test processes id+2.
		banco.execute("update tb_nota_fiscal set nfse_status = 'AGUARDANDO_ENVIO' where id_nota_fiscal in (" + id + ", " + (id + 2) + ")");
		manager.forcarProcessamentoNotaFiscal(manager.findById(NotaFiscal.class, id, usuario), usuario);
		// The stored retorno is the assertion message, so a failure shows the service's reply.
		assertEquals("ENVIADA", valor("select nfse_status from tb_nota_fiscal where id_nota_fiscal = " + id), valor("select retorno from tb_nota_fiscal where id_nota_fiscal = " + id));
		assertNotNull(valor("select nfse_handle from tb_nota_fiscal where id_nota_fiscal = " + id));

		// The second step queries the sent nota; the expected number and RPS number of 2 follow
		// the 1 that nota id+1 received in the first test.
		gatewayManager.processar(manager.findById(NotaFiscal.class, id, usuario), gateway, usuario);
		assertEquals("AUTORIZADA", valor("select nfse_status from tb_nota_fiscal where id_nota_fiscal = " + id));
		assertEquals("2", valor("select numero from tb_nota_fiscal where id_nota_fiscal = " + id));
		assertEquals("2", valor("select numero_rps from tb_nota_fiscal where id_nota_fiscal = " + id));
	}

	@Test
	@Order(3)
	void pdfEResolveDaNotaAutorizada() throws Exception {
		NotaFiscal nota = manager.findById(NotaFiscal.class, id, usuario);
		RMIFile pdf = gatewayManager.downloadPDFNotaFiscal(nota, gateway, usuario);
		// ISO-8859-1 maps each byte to one char, so the first four bytes compare as %PDF whatever
		// binary data follows.
		assertTrue(new String(pdf.getContent(), "ISO-8859-1").startsWith("%PDF"));
		gatewayManager.enviarArquivoStorage(nota, gateway, usuario);
		String nome = valor("select nome_arquivo from tb_nota_fiscal_arquivo where id_nota_fiscal = " + id);
		// The name must be NFSE_nfse_ followed by the id, optional digits and .pdf; for id 993345,
		// both NFSE_nfse_993345.pdf and NFSE_nfse_99334512.pdf match.
		assertTrue(nome.matches("NFSE_nfse_" + id + "\\d*\\.pdf"), nome);
		// The file is looked for under organisation 1's storage directory. delete() both proves it
		// exists and removes it, because teardown deletes only the database row.
		File guardado = new File(valor("select diretorio from tb_configuracao_storage where id_org = 1"), "1/financeiro/nota-fiscal/" + nome);
		assertTrue(guardado.delete(), guardado.getPath());

		// true forces the resolve; the nota must stay AUTORIZADA after being read again.
		gatewayManager.agendarResolverNota(nota, true, gateway, usuario);
		assertEquals("AUTORIZADA", valor("select nfse_status from tb_nota_fiscal where id_nota_fiscal = " + id));
	}

	@Test
	@Order(4)
	void tomadorSemCnpjVoltaComOErroDoServico() throws Exception {
		// Nota id+2 has a legal-entity tomador with no CNPJ; it must stay awaiting sending, with
		// the service's CpfCnpjTomador error kept in retorno.
		manager.forcarProcessamentoNotaFiscal(manager.findById(NotaFiscal.class, id + 2, usuario), usuario);
		assertEquals("AGUARDANDO_ENVIO", valor("select nfse_status from tb_nota_fiscal where id_nota_fiscal = " + (id + 2)));
		assertTrue(valor("select retorno from tb_nota_fiscal where id_nota_fiscal = " + (id + 2)).contains("CpfCnpjTomador"), valor("select retorno from tb_nota_fiscal where id_nota_fiscal = " + (id + 2)));
	}

	@Test
	@Order(5)
	void consultaPorIdIntegracaoNaoRegistraACredencial() throws Exception {
		List<String> registros = new ArrayList<>();
		// Collects only each record's message into registros.
		Handler handler = new Handler() {
			public void publish(LogRecord r) { registros.add(r.getMessage()); }
			public void flush() { }
			public void close() { }
		};
		// The handler is attached to the logger named after Jersey's LoggingFilter, which is where
		// request logging goes when that filter is active.
		Logger log = Logger.getLogger(LoggingFilter.class.getName());
		log.addHandler(handler);
		try {
			NFSeConsulta consulta = DefaultManagerSaasServiceImpl.getInstance().findByIdIntegracao(gateway, manager.findById(NotaFiscal.class, id, usuario));
			assertEquals("2", consulta.getNnota());
		} finally {
			// Removed in finally so the handler stops collecting even if the lookup throws.
			log.removeHandler(handler);
		}
		// user:password in Base64 is the form HTTP Basic authentication sends, so this string
		// would appear if a request header were logged.
		String credencial = Base64.getEncoder().encodeToString((ManagerSaas.USUARIO + ":" + ManagerSaas.SENHA).getBytes());
		assertTrue(registros.stream().noneMatch(r -> r.contains(credencial)), String.join("\n", registros));
	}

	@AfterAll
	void limpa() throws Exception {
		// Cleared so later tests in the same JVM do not reach this run's stub or server name.
		System.clearProperty("managersaas.url");
		System.clearProperty("server.name");
		managerSaas.stop(0);
		// the factory's PlugNotas cron task would otherwise run among the other tests of this JVM
		StdSchedulerFactory.getDefaultScheduler().deleteJob(new JobKey(new TarefaAgendadaEnvioNotasPlugNotas().getName()));
		// Deletes run child tables first (files, logs, queue entries, notas, perfis) and then
		// service, series, empresa, gateway, city and state, matching the insert order reversed.
		banco.execute("delete from tb_nota_fiscal_arquivo where id_nota_fiscal = " + id);
		banco.execute("delete from tb_nota_fiscal_log where id_nota_fiscal between " + id + " and " + (id + 2));
		banco.execute("delete from tb_fila_processamento where id_referencia between " + id + " and " + (id + 2));
		banco.execute("delete from tb_nota_fiscal where id_nota_fiscal_empresa = " + id);
		banco.execute("delete from tb_perfil where id_perfil between " + id + " and " + (id + 2));
		banco.execute("delete from tb_nota_fiscal_servico where id_nota_fiscal_servico = " + id);
		banco.execute("delete from tb_nota_fiscal_empresa_serie where id_nota_fiscal_empresa = " + id);
		banco.execute("delete from tb_nota_fiscal_empresa where id_nota_fiscal_empresa = " + id);
		banco.execute("delete from tb_nota_fiscal_servico_gateway where id_nota_fiscal_servico_gateway = " + id);
		banco.execute("delete from tb_cidade where id_cidade = " + id);
		banco.execute("delete from tb_estado where id_estado = " + id);
		banco.closeConnection();
	}

	/**
	 * Returns the first column of the first row, or null when the query returns no rows.
	 */
	private String valor(String sql) throws Exception {
		try (ResultSet rs = banco.executeQuery(sql)) {
			return rs.next() ? rs.getString(1) : null;
		}
	}
}

/*
 * Runs one card payment through each of four gateway simulators. Each test starts a simulator's
 * HttpServer on port 0 and puts its address in a system property through inicia. pagaEConfirma
 * then inserts the gateway rows, saves a card, pays the 200.00 transaction set up by prepara in
 * two parcelas, moves the payment's date back and runs the consultation task, expecting CONFIRMADO
 * and a PAGO transaction. Three of the tests then cancel through cancela and check the simulator's
 * stored sale. prepara, the tests and limpa share the random id, which keys every inserted row,
 * and the banco connection.
 */
package financeiro.manager.impl.cartao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import base.persistencia.tables.permissoes.Usuario;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import financeiro.boleto.TarefaPayConsultaPgtoCartao;
import financeiro.manager.cartao.CartaoCreditoManager;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.cartao.CartaoCredito;
import financeiro.persistencia.tables.cartao.CartaoCreditoGateway;
import financeiro.persistencia.tables.cartao.PagamentoCartao;

import java.sql.ResultSet;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import servicos.Braspag;
import servicos.Cielo;
import servicos.Getnet;
import servicos.MaxiPago;
import swa.persistency.DataModulo;
import swa.persistency.Transaction;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManagerServerCache;

/**
 * A card of each gateway kind saved (tokenised at the gateway), a payment made with it, the
 * scheduled TarefaPayConsultaPgtoCartao reading its state back and confirming it with its
 * receipt, and the payment cancelled at the gateway. The gateways are the replacements of
 * stubs/servicos, started on free ports. Needs the MariaDB of .ci/run.
 */
class CartaoCreditoGatewaysTest {

	/**
	 * With JUnit's default of one instance per test method, each test gets its own id. The id keys
	 * the org, profile, plan, centro de custo, tipo de recebimento, transaction, item, rateio and
	 * both gateway rows.
	 */
	private final int id = 970_000 + (int) (System.nanoTime() % 20_000);
	/**
	 * Records every server started through inicia, so limpa stops it even when an assertion fails
	 * first.
	 */
	private final ArrayList<HttpServer> servidores = new ArrayList<HttpServer>();
	private Transaction banco;

	@BeforeEach
	void prepara() throws Exception {
		// Holds the same value that paga writes to tb_boleto_gateway.server_name, which ties the
		// gateway row to this run.
		System.setProperty("server.name", "cartao-" + id);
		System.setProperty("server.hash", "hash-" + id);
		banco = DataModulo.newTransaction();
		// Stored Getnet tokens are deleted here and again in limpa, so each Getnet run starts with
		// no token in the table.
		banco.execute("delete from tb_swa_pay_oauth_token where gateway = 'GETNET'");
		banco.execute("insert into tb_org (id_org, descricao, id_cliente, status) values (" + id + ", 'Org cartão', 1, 'ATIVO')");
		banco.execute("insert into tb_config_financeiro (id_config_financeiro, id_org, id_usuario_padrao_processamento) values (" + id + ", " + id + ", 1)");
		banco.execute("insert into tb_perfil (id_perfil, nome, cpf, tipo_pessoa, logradouro, numero, bairro, cep, email, celular, id_cliente, status) values (" + id
				+ ", 'Maria da Silva', '52998224725', 'FISICA', 'Rua A', '10', 'Centro', '01001000', 'maria@example.com', '11999998888', 1, 'ATIVO')");
		banco.execute("insert into tb_plano_conta (id_plano_conta, descricao, codigo, operacao, id_cliente, status) values (" + id + ", 'Mensalidade', '9.4', 'SOMA', 1, 'ATIVO')");
		banco.execute("insert into tb_centro_custo (id_centro_custo, descricao, codigo, id_cliente, status, tipo) values (" + id + ", 'Centro cartão', '9.4', 1, 'ATIVO', 'A')");
		banco.execute("insert into tb_tipo_recebimento (id_tipo_recebimento, descricao, status, tipo_recebimento, taxa, maximo_parcelas, dia_recebimento, id_agencia_conta, id_cliente, is_cartao) values ("
				+ id + ", 'Cartão de crédito', 'ATIVO', 'CARTAO_CREDITO', 2.5, 12, 30, 1, 1, 1)");
		// An open receivable of 200.00, due five days after today and paid by the test profile;
		// the next two inserts give it one item and a rateio of 100% to the test's centro de
		// custo.
		banco.execute("insert into tb_transacao (id_transacao, id_org, id_pagador, tipo_pagador, status, situacao, operacao, valor_original, valor, data_vencimento, data_emissao, data_competencia) values ("
				+ id + ", " + id + ", " + id + ", 'PERFIL', 'ATIVO', 'ABERTO', '+', 200.00, 200.00, '" + LocalDate.now().plusDays(5) + "', curdate(), curdate())");
		banco.execute("insert into tb_transacao_item (id_transacao_item, id_org, id_transacao, valor, descricao, tipo, id_plano_conta, aplica_convenio) values ("
				+ id + ", " + id + ", " + id + ", 200.00, 'Mensalidade', 'NORMAL', " + id + ", 0)");
		banco.execute("insert into tb_transacao_centro_custo (id_transacao_centro_custo, id_org, id_centro_custo, id_transacao_item, valor, percentual, status) values ("
				+ id + ", " + id + ", " + id + ", " + id + ", 200.00, 100, 'ATIVO')");
	}

	@AfterEach
	void limpa() throws Exception {
		System.clearProperty("server.name");
		System.clearProperty("server.hash");
		for (HttpServer s : servidores) {
			s.stop(0);
		}
		// Child rows are deleted before their parents: card-payment receipts and links first, then
		// the parcelas of card receipts, then the receipts.
		banco.execute("delete from tb_pagamento_cartao_recebimento where id_pagamento_cartao in (select id_pagamento_cartao from tb_pagamento_cartao where id_gateway = " + id + ")");
		banco.execute("delete from tb_pagamento_cartao_transacao where id_transacao = " + id);
		banco.execute("delete from tb_recebimento_cartao_parcela where id_recebimento_cartao in (select id_recebimento_cartao from tb_recebimento_cartao where id_perfil = " + id + ")");
		banco.execute("delete from tb_recebimento_cartao where id_perfil = " + id);
		banco.execute("delete from tb_maxipago_consumer where id_perfil = " + id);
		banco.execute("delete from tb_swa_pay_oauth_token where gateway = 'GETNET'");
		ArrayList<String> tabelas = new ArrayList<String>();
		// Finds every base table that has an id_org column and deletes the test org's rows from
		// each, tb_org included. This clears whatever the payment and the task created without
		// listing those tables; views are left out because table_type must be BASE TABLE.
		try (ResultSet rs = banco.executeQuery("select c.table_name from information_schema.columns c join information_schema.tables t on t.table_schema = c.table_schema "
				+ "and t.table_name = c.table_name where c.table_schema = database() and c.column_name = 'id_org' and t.table_type = 'BASE TABLE'")) {
			while (rs.next()) {
				tabelas.add(rs.getString(1));
			}
		}
		for (String tabela : tabelas) {
			banco.execute("delete from " + tabela + " where id_org = " + id);
		}
		// Rows keyed by profile or by the id itself fall outside that sweep and are deleted here,
		// cards before the gateways they reference.
		banco.execute("delete from tb_cartao_credito where id_perfil = " + id);
		banco.execute("delete from tb_cartao_credito_gateway where id_cartao_credito_gateway = " + id);
		banco.execute("delete from tb_boleto_gateway where id_boleto_gateway = " + id);
		banco.execute("delete from tb_tipo_recebimento where id_tipo_recebimento = " + id);
		banco.execute("delete from tb_centro_custo where id_centro_custo = " + id);
		banco.execute("delete from tb_plano_conta where id_plano_conta = " + id);
		banco.execute("delete from tb_perfil where id_perfil = " + id);
		banco.closeConnection();
	}

	@Test
	void maxipago() throws Exception {
		// Port 0 lets the system pick a free port, and inicia publishes it as maxipago.url.
		HttpServer maxipago = inicia(MaxiPago.iniciar(0), "maxipago.url");
		// The extra columns and values each begin with a comma because paga appends them right
		// after its own last column and value.
		PagamentoCartao pagamento = pagaEConfirma("MAXIPAGO", ", maxipago_merchant_id, maxipago_merchant_key, maxipago_cartao_processor_id", ", 'loja" + id + "', 'chave" + id + "', '1'");
		// The assertion after cancela reads this same map again without fetching it, so it depends
		// on the simulator updating that entry in place.
		Map<String, String> venda = MaxiPago.transacoes.get(pagamento.getMaxipagoTransactionId());
		assertEquals("3", venda.get("transactionState"));
		assertEquals("2", venda.get("numberOfInstallments"));
		assertEquals("200.00", venda.get("transactionAmount"));

		cancela(pagamento);
		assertEquals("9", venda.get("transactionState"));
		maxipago.stop(0);
	}

	@Test
	void cielo() throws Exception {
		inicia(Cielo.iniciar(0), "cielo.url");
		PagamentoCartao pagamento = pagaEConfirma("CIELO", ", cielo_merchant_id, cielo_merchant_key", ", 'loja" + id + "', 'chave" + id + "'");
		// Amounts are checked in cents: the 200.0 paid appears as 20000.
		JsonObject venda = Cielo.vendas.get(pagamento.getCieloPaymentId()).getAsJsonObject("Payment");
		assertEquals(2, venda.get("Status").getAsInt());
		assertEquals(2, venda.get("Installments").getAsInt());
		assertEquals(20000, venda.get("Amount").getAsInt());
	}

	@Test
	void getnet() throws Exception {
		inicia(Getnet.iniciar(0), "getnet.url");
		// Getnet's credentials go into three columns of tb_boleto_gateway, in the same order as
		// the values.
		PagamentoCartao pagamento = pagaEConfirma("GETNET", ", getnet_saller_id, getnet_client_id, getnet_client_secret", ", 'vendedor" + id + "', 'cliente" + id + "', 'segredo" + id + "'");
		JsonObject venda = Getnet.pagamentos.get(pagamento.getGetnetPaymentId());
		assertEquals("CONFIRMED", venda.get("status").getAsString());
		// Two installments come from the parcelas argument that paga passes to
		// criarPagamentoCartao.
		assertEquals(2, venda.getAsJsonObject("credit").get("number_installments").getAsInt());
		assertEquals(20000, venda.get("amount").getAsInt());

		cancela(pagamento);
		assertEquals("CANCELED", venda.get("status").getAsString());
	}

	@Test
	void braspag() throws Exception {
		inicia(Braspag.iniciar(0), "braspag.url");
		// No extra columns: the merchant id and key that Braspag uses are the ones paga writes to
		// tb_cartao_credito_gateway.
		PagamentoCartao pagamento = pagaEConfirma("BRASPAG", "", "");
		JsonObject venda = Braspag.vendas.get(pagamento.getCodigoPagamento());
		assertEquals("Simulado", venda.getAsJsonObject("Payment").get("Provider").getAsString());
		assertEquals(2, venda.getAsJsonObject("Payment").get("Installments").getAsInt());
		assertEquals(2, venda.getAsJsonObject("Payment").get("Status").getAsInt());

		cancela(pagamento);
		assertEquals(10, venda.getAsJsonObject("Payment").get("Status").getAsInt());
	}

	@Test
	void braspagComChaveErradaMostraAMensagemDoGateway() throws Exception {
		inicia(Braspag.iniciar(0), "braspag.url");
		// Stores a value other than the key paga writes for this merchant id, so the payment
		// request fails.
		Braspag.lojas.put("loja" + id, "outra");
		GenericException e = assertThrows(GenericException.class, () -> paga("BRASPAG", "", ""));
		// The exception's message must carry both lines of the gateway's error, the status text
		// and the detail, joined by a newline.
		assertTrue(e.getMessage().contains("Não autorizado (unauthorized)\nNão foi possível localizar a conta para o MerchantID informado!"), e.getMessage());
	}

	private HttpServer inicia(HttpServer servidor, String chave) {
		servidores.add(servidor);
		System.setProperty(chave, "http://localhost:" + servidor.getAddress().getPort());
		return servidor;
	}

	/**
	 * Sets up a card gateway of the kind, with its credentials on its boleto gateway, saves a
	 * card and pays the open transaction with it in two parcelas; the scheduled task confirms it.
	 */
	private PagamentoCartao pagaEConfirma(String tipo, String colunas, String valores) throws Exception {
		PagamentoCartao pagamento = paga(tipo, colunas, valores);
		// The third argument is the failure message, so a refused authorisation shows the
		// gateway's return in the test report.
		assertEquals("AUTORIZADO", pagamento.getStatus(), pagamento.getRetornoFalha());

		// The payment date is moved one day into the past, as if the payment had been made the day
		// before, and only then does the task run.
		banco.execute("update tb_pagamento_cartao set data_pagamento = date_sub(now(), interval 1 day) where id_pagamento_cartao = " + pagamento.getIdPagamentoCartao());
		new TarefaPayConsultaPgtoCartao().executaTarefa(null);
		// The payment is read again so the status written by the task is seen, not the copy held
		// in memory.
		pagamento = ObjectManagerServerCache.getInstance().getInstance(CartaoCreditoManager.class).findByOnlyPrimaryKey(pagamento, usuario());
		assertEquals("CONFIRMADO", pagamento.getStatus(), pagamento.getRetornoFalha());
		// Confirmation must also settle the receivable itself.
		try (ResultSet rs = banco.executeQuery("select situacao from tb_transacao where id_transacao = " + id)) {
			rs.next();
			assertEquals("PAGO", rs.getString(1));
		}
		return pagamento;
	}

	private PagamentoCartao paga(String tipo, String colunas, String valores) throws Exception {
		// HOMOLOGACAO environment, and a server_name matching the server.name property set in
		// prepara.
		banco.execute("insert into tb_boleto_gateway (id_boleto_gateway, id_agencia_conta, gateway, status, ambiente, server_name, id_usuario_processamento" + colunas
				+ ") values (" + id + ", 1, '" + tipo + "', 'ATIVO', 'HOMOLOGACAO', 'cartao-" + id + "', 1" + valores + ")");
		// Links the card gateway to this run's tipo de recebimento and boleto gateway, with a
		// merchant id and key built from the id.
		banco.execute("insert into tb_cartao_credito_gateway (id_cartao_credito_gateway, descricao, gateway, merchantid, merchantkey, adquirente, id_agencia_conta, id_tipo_recebimento, status, id_boleto_gateway) values ("
				+ id + ", 'Cartão " + tipo + "', '" + tipo + "', 'loja" + id + "', 'chave" + id + "', 'TESTE', 1, " + id + ", 'ATIVO', " + id + ")");
		CartaoCreditoManager manager = ObjectManagerServerCache.getInstance().getInstance(CartaoCreditoManager.class);
		CartaoCreditoGateway gateway = new CartaoCreditoGateway();
		gateway.setIdCartaoCreditoGateway(id);
		gateway = manager.findByPrimaryKey(gateway, usuario());
		// The card is given as the screen would give it, including the holder's CPF with its
		// punctuation, and is stored through the gateway just loaded.
		CartaoCredito cartao = manager.gravarDadosCartaoCredito(id, "4111111111111111", "MARIA DA SILVA", "12/2030", "123", "VISA", null, "Maria da Silva", "529.982.247-25",
				"ATIVO", "127.0.0.1", gateway, usuario(), null, null);
		Transacao transacao = new Transacao();
		transacao.setIdTransacao(id);
		ArrayList<Transacao> transacoes = new ArrayList<Transacao>();
		transacoes.add(manager.findByPrimaryKey(transacao, usuario()));
		// Status PENDENTE, origin DESKTOP, 200.0 split into 2 parcelas, for the single transaction
		// loaded above.
		return manager.criarPagamentoCartao(transacoes, cartao, gateway, new Timestamp(System.currentTimeMillis()), "PENDENTE", "DESKTOP", 200.0, 2, false, null, null,
				usuario(), null);
	}

	/** As the payments screen does: the payment is put in CANCELAMENTO, then cancelled at the gateway. */
	private void cancela(PagamentoCartao pagamento) throws Exception {
		CartaoCreditoManager manager = ObjectManagerServerCache.getInstance().getInstance(CartaoCreditoManager.class);
		pagamento.setStatus("CANCELAMENTO");
		manager.update(pagamento, usuario());
		pagamento = manager.cancelarPagamentoCartao(pagamento, usuario(), null);
		// On failure the capture return is shown.
		assertEquals("ANULADO", pagamento.getStatus(), pagamento.getRetornoCaptura());
		try (ResultSet rs = banco.executeQuery("select situacao from tb_transacao where id_transacao = " + id)) {
			rs.next();
			// Cancelling must reopen the transaction that confirmation had marked PAGO.
			assertTrue("ABERTO".equals(rs.getString(1)), rs.getString(1));
		}
	}

	/** The seed's user, as the scheduled task loads it, acting in the test's organização. */
	private Usuario usuario() throws Exception {
		// Loaded again on each call; the id_org change is made in memory only and never saved by
		// this method.
		Usuario u = new Usuario();
		u.setIdUsuario(1);
		u = ObjectManagerServerCache.getInstance().getInstance(CartaoCreditoManager.class).findByOnlyPrimaryKey(u, null);
		u.setId_org(id);
		return u;
	}
}

/*
 * Checks that creating a Shipay order uses the SHIPAY gateway released to the transaction's
 * organização when a second SHIPAY gateway is released to another organização. The test starts the
 * local Shipay replacement and points shipay.url at it. Under one per-run id it inserts an org, a
 * payer, a receipt type, a transaction and two gateways with their releases. It then asks the
 * service for an order and checks the client credentials the replacement received and the payment
 * row saved. The finally block deletes every inserted row, removing rows that reference others
 * before the rows they reference.
 */
package financeiro.webservice.shipay.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import financeiro.persistencia.tables.Transacao;
import financeiro.webservice.shipay.beans.OrderResponse;

import java.sql.ResultSet;

import org.junit.jupiter.api.Test;

import servicos.Shipay;
import swa.persistency.DataModulo;
import swa.persistency.Transaction;
import swa.persistency.manager.ObjectManagerServerCache;

/**
 * Needs the MariaDB of .ci/run with the schema and seed loaded (agência conta 1, usuário 1). Of two SHIPAY gateways,
 * each released to its own organização, the order of a transaction is created at the Shipay replacement with the
 * gateway released to the transaction's organização, and kept PENDENTE under that gateway.
 */
class ShipayServiceImplTest {

	@Test
	void pedidoUsaOGatewayLiberadoParaAOrgDaTransacao() throws Exception {
		// nanoTime modulo 10 000 may be negative, so the id lies roughly between 920 000 and 940
		// 000; the two gateways take id and id + 1.
		int id = 930_000 + (int) (System.nanoTime() % 10_000);
		// Port 0 lets the server bind any free port, and the next line reads the bound port back,
		// so the test needs no fixed port.
		HttpServer shipay = Shipay.iniciar(0);
		// Set before the order is created and cleared in finally, so later tests do not send
		// requests to the stopped server.
		System.setProperty("shipay.url", "http://localhost:" + shipay.getAddress().getPort());
		Transaction banco = DataModulo.newTransaction();
		try {
			banco.execute("insert into tb_org (id_org, descricao, id_cliente, status) values (" + id + ", 'Org Shipay', 1, 'ATIVO')");
			banco.execute("insert into tb_perfil (id_perfil, nome, tipo_pessoa, cpf, email, id_cliente, status) values (" + id + ", 'Pagador Shipay', 'FISICA', '529.982.247-25', 'shipay@example.com', 1, 'ATIVO')");
			banco.execute("insert into tb_tipo_recebimento (id_tipo_recebimento, descricao, status, id_agencia_conta, id_cliente) values (" + id + ", 'Pix', 'ATIVO', 1, 1)");
			banco.execute("insert into tb_transacao (id_transacao, id_org, id_pagador, tipo_pagador, status, situacao, operacao, valor_original, valor, numero_parcela, data_vencimento, data_emissao, "
					+ "data_competencia) values (" + id + ", " + id + ", " + id + ", 'PERFIL', 'ATIVO', 'ABERTO', '+', 90, 90, 1, date_add(curdate(), interval 10 day), curdate(), curdate())");
			// the gateway of another organização first, then the one of the transaction's
			for (int i = 0; i < 2; i++) {
				// Both gateways share the same secret and access key, so only the client id
				// 'cliente' + (id + i) tells them apart in the request the replacement receives.
				banco.execute("insert into tb_pix_gateway (id_pix_gateway, descricao, id_agencia_conta, id_tipo_recebimento, gateway, status, ambiente, id_usuario_processamento, shipay_client_id, "
						+ "shipay_secret_key, shipay_access_key) values (" + (id + i) + ", 'Shipay', 1, " + id + ", 'SHIPAY', 'ATIVO', 'PRODUCAO', 1, 'cliente" + (id + i) + "', 'segredo', 'acesso')");
				// Gateway id is released to the seed org 1 and gateway id + 1 to the new org, so
				// id + 1 is the only correct choice.
				banco.execute("insert into tb_pix_gateway_liberacao_org (id_pix_gateway_liberacao_org, id_pix_gateway, id_organizacao) values (" + (id + i) + ", " + (id + i) + ", " + (i == 0 ? 1 : id) + ")");
			}
			ShipayService service = ObjectManagerServerCache.getInstance().getInstance(ShipayService.class);
			Transacao transacao = service.findById(Transacao.class, id, null);
			// The amount to pay matches the transaction's valor of 90.
			transacao.setValorAPagar(90.0);

			OrderResponse pedido = service.criarPedido(transacao, null);

			// The replacement stores each order by its id, with "_cliente" made of the access key
			// and the client id; "acesso/cliente" + (id + 1) proves the second gateway's
			// credentials were sent.
			assertEquals("acesso/cliente" + (id + 1), Shipay.pedidos.get(pedido.getOrder_id()).get("_cliente").getAsString());
			// The order is also saved as a row linking the transaction to the gateway that was
			// used.
			try (ResultSet rs = banco.executeQuery("select id_pix_gateway, status_pedido from tb_pagamento_pix_transacao where id_transacao = " + id)) {
				assertTrue(rs.next());
				assertEquals(id + 1, rs.getInt("id_pix_gateway"));
				assertEquals("PENDENTE", rs.getString("status_pedido"));
			}
		} finally {
			System.clearProperty("shipay.url");
			shipay.stop(0);
			banco.execute("delete from tb_pagamento_pix_transacao where id_transacao = " + id);
			// Tokens the service may have stored for either gateway go too, so the gateway rows
			// can be deleted.
			banco.execute("delete from tb_shipay_token where id_pix_gateway in (" + id + ", " + (id + 1) + ")");
			banco.execute("delete from tb_pix_gateway_liberacao_org where id_pix_gateway in (" + id + ", " + (id + 1) + ")");
			banco.execute("delete from tb_pix_gateway where id_pix_gateway in (" + id + ", " + (id + 1) + ")");
			banco.execute("delete from tb_transacao where id_transacao = " + id);
			banco.execute("delete from tb_tipo_recebimento where id_tipo_recebimento = " + id);
			banco.execute("delete from tb_perfil where id_perfil = " + id);
			banco.execute("delete from tb_org where id_org = " + id);
			// The connection is closed only after all the deletes have run on it.
			banco.closeConnection();
		}
	}
}

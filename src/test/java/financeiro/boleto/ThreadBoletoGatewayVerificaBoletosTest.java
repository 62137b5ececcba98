/*
 * Seeds a receipt type, a plan account, an active gateway bound to a per-run server name, an open
 * boleto with an authorized registration at that gateway, and a waiting payment row. It then
 * starts ThreadBoletoGatewayVerificaBoletos and polls BoletoGatewayPool until the payment id shows
 * up among the payments to process. The server.name property must match the gateway's server_name,
 * so it is set before the thread starts. finally clears the property and removes both the pool
 * entry and the rows.
 */
package financeiro.boleto;

import static org.junit.jupiter.api.Assertions.assertTrue;

import financeiro.manager.impl.boleto.BoletoGatewayPool;

import org.junit.jupiter.api.Test;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;

/**
 * A payment waiting (AGUARDANDO) for an open boleto registered (AUTORIZADO) at a gateway of this
 * server: the verification thread's pass, with the pool of payments empty, queues it there. Needs
 * the MariaDB of .ci/run with the seed loaded (agência conta 1, usuário 1, org 1).
 */
class ThreadBoletoGatewayVerificaBoletosTest {

	@Test
	void enfileiraPagamentoAguardandoComPoolVazio() throws Exception {
		// An id between 995,000 and 999,999 shared by every seeded row, so one key identifies the
		// payment in the pool.
		int id = 995_000 + (int) (System.nanoTime() % 5_000);
		// Matches the server_name written into the gateway row below.
		System.setProperty("server.name", "verifica-" + id);
		Transaction banco = DataModulo.newTransaction();
		// Created before try so finally can stop it even if a seed insert fails.
		ThreadBoletoGatewayVerificaBoletos thread = new ThreadBoletoGatewayVerificaBoletos(60_000);
		try {
			banco.execute("insert into tb_tipo_recebimento (id_tipo_recebimento, descricao, status, id_agencia_conta, id_cliente) values (" + id + ", 'Boleto', 'ATIVO', 1, 1)");
			banco.execute("insert into tb_plano_conta (id_plano_conta, descricao, codigo, operacao, id_cliente, status) values (" + id + ", 'Tarifas', '9.7', 'SUBTRAI', 1, 'ATIVO')");
			banco.execute("insert into tb_boleto_gateway (id_boleto_gateway, descricao, id_agencia_conta, gateway, status, server_name, id_usuario_processamento, id_tipo_recebimento, id_plano_conta_operacional, id_pagador_operacional) values ("
					+ id + ", 'Gateway', 1, 'PJBANK', 'ATIVO', 'verifica-" + id + "', 1, " + id + ", " + id + ", 1)");
			banco.execute("insert into tb_boleto (id_boleto, id_org, status, valor_boleto, data_vencimento) values (" + id + ", 1, 'ABERTO', 80, '2099-03-10')");
			banco.execute("insert into tb_boleto_registro (id_boleto_registro, id_boleto, id_boleto_gateway, status, valor) values (" + id + ", " + id + ", " + id + ", 'AUTORIZADO', 80)");
			banco.execute("insert into tb_boleto_registro_pagamento_pjbank (id_boleto_registro_pagamento_pjbank, id_boleto_gateway, id_boleto, id_boleto_registro, situacao_processamento, valor_pago) values ("
					+ id + ", " + id + ", " + id + ", " + id + ", 'AGUARDANDO', 80)");
			// Precondition: an entry left by another run would make the empty-pool case untrue.
			assertTrue(BoletoGatewayPool.getInstance().getToProcessarPagamento().isEmpty());
			thread.start();
			// Polls at most 200 × 50 ms = 10 s and stops as soon as the key appears.
			for (int i = 0; i < 200 && !BoletoGatewayPool.getInstance().getToProcessarPagamento().containsKey(id); i++)
				Thread.sleep(50);
			assertTrue(BoletoGatewayPool.getInstance().getToProcessarPagamento().containsKey(id));
		} finally {
			// Stops the thread, then removes the entry from the singleton pool so later runs start
			// empty.
			thread.kill();
			thread.interrupt();
			BoletoGatewayPool.getInstance().getToProcessarPagamento().remove(id);
			System.clearProperty("server.name");
			// Deletes from the payment back to the receipt type, each row before the rows it
			// refers to.
			banco.execute("delete from tb_boleto_registro_pagamento_pjbank where id_boleto_registro_pagamento_pjbank = " + id);
			banco.execute("delete from tb_boleto_registro where id_boleto_registro = " + id);
			banco.execute("delete from tb_boleto where id_boleto = " + id);
			banco.execute("delete from tb_boleto_gateway where id_boleto_gateway = " + id);
			banco.execute("delete from tb_plano_conta where id_plano_conta = " + id);
			banco.execute("delete from tb_tipo_recebimento where id_tipo_recebimento = " + id);
			banco.closeConnection();
		}
	}
}

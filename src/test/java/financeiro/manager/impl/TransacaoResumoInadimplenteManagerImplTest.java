/*
 * Inserts a plan, an open receivable of 100 due ten days after the current date, and two discounts
 * on that plan, each linked to the transaction. The batch summary runs for a Transacao built from
 * the id alone. The test then reads the discount and the amount to pay from
 * tb_transacao_resumo_inadimplente. The finally block deletes the summary, links, discounts and
 * transaction, then the plan.
 */
package financeiro.manager.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import base.manager.local.FacadeFactoryLocal;
import base.manager.permissoes.UsuarioManager;
import base.persistencia.tables.permissoes.Usuario;

import financeiro.manager.TransacaoResumoInadimplenteManager;
import financeiro.persistencia.tables.Transacao;

import java.sql.ResultSet;
import java.util.List;

import org.junit.jupiter.api.Test;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;

/**
 * A parcela of 100.00 not yet due, with two discounts of 5.00 and 10.00 valid up to its due date:
 * its summary takes both. Needs the MariaDB of .ci/run.
 */
class TransacaoResumoInadimplenteManagerImplTest {

	@Test
	void somaTodosOsDescontosDaParcela() throws Exception {
		int id = 940_000 + (int) (System.nanoTime() % 50_000);
		Usuario admin = FacadeFactoryLocal.newInstance(UsuarioManager.class).findByLoginSenha("admin", "admin", false);
		Transaction banco = DataModulo.newTransaction();
		try {
			banco.execute("insert into tb_plano_conta (id_plano_conta, descricao, operacao, status) values (" + id + ", 'Descontos', '-', 'ATIVO')");
			banco.execute("insert into tb_transacao (id_transacao, id_org, id_pagador, tipo_pagador, operacao, status, situacao, origem, valor, valor_original, data_vencimento)"
					+ " values (" + id + ", 1, 1, 'PERFIL', '+', 'ATIVO', 'ABERTO', 'OUTROS', 100, 100, current_date + interval 10 day)");
			// Pass i = 0 writes discount id with value 5, and pass i = 1 writes discount id + 1
			// with value 5 + 5 × 1 = 10.
			for (int i = 0; i < 2; i++) {
				banco.execute("insert into tb_desconto (id_desconto, id_org, descricao, status, id_plano_conta) values (" + (id + i) + ", 1, 'Desconto " + i + "', 'ATIVO', " + id + ")");
				banco.execute("insert into tb_transacao_desconto (id_transacao_desconto, id_org, id_transacao, id_desconto, valor) values (" + (id + i) + ", 1, " + id + ", " + (id + i) + ", " + (5 + 5 * i) + ")");
			}
			FacadeFactoryLocal.newInstance(TransacaoResumoInadimplenteManager.class).calculaTransacaoResumoInadimplenteLote(List.of(new Transacao(id)), true, false, admin, null);
			try (ResultSet rs = banco.executeQuery("select valor_desconto, valor_a_pagar from tb_transacao_resumo_inadimplente where id_transacao = " + id)) {
				assertTrue(rs.next(), "the parcela's summary");
				// The discounts give 5 + 10 = 15, leaving 100 − 15 = 85 to pay. The delta of 0.001
				// absorbs floating-point error from the double columns.
				assertEquals(15.0, rs.getDouble(1), 0.001);
				assertEquals(85.0, rs.getDouble(2), 0.001);
			}
		} finally {
			// The summary row goes first since it refers to the transaction, and the plan goes
			// last since the discounts refer to it.
			banco.execute("delete from tb_transacao_resumo_inadimplente where id_transacao = " + id);
			banco.execute("delete from tb_transacao_desconto where id_transacao = " + id);
			banco.execute("delete from tb_desconto where id_desconto in (" + id + ", " + (id + 1) + ")");
			banco.execute("delete from tb_transacao where id_transacao = " + id);
			banco.execute("delete from tb_plano_conta where id_plano_conta = " + id);
			banco.closeConnection();
		}
	}
}

package financeiro.manager.impl.contabil;

import static org.junit.jupiter.api.Assertions.assertEquals;

import base.manager.local.FacadeFactoryLocal;
import base.manager.permissoes.UsuarioManager;
import base.persistencia.tables.permissoes.Usuario;

import financeiro.manager.contabil.MovimentoContabilManager;

import java.sql.ResultSet;

import org.junit.jupiter.api.Test;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;

/**
 * A receita of 100 paid with a discount of 10: its discount movement takes the account of the
 * discount plan of the financial configuration. Needs the MariaDB of .ci/run.
 */
class MovimentoContabilManagerImplTest {

	@Test
	void descontoDoRecebimentoUsaContaDoPlanoDeDescontos() throws Exception {
		int id = 800_000 + (int) (System.nanoTime() % 50_000);
		Usuario admin = FacadeFactoryLocal.newInstance(UsuarioManager.class).findByLoginSenha("admin", "admin", false);
		Transaction banco = DataModulo.newTransaction();
		try {
			banco.execute("insert into tb_plano_conta (id_plano_conta, codigo, descricao, operacao, conta_resultado, id_cliente, status, tipo_conta) values ("
					+ id + ", '9" + id + "', 'Mensalidade', 'SOMA', 'REC', 1, 'ATIVO', 'A'), (" + (id + 1) + ", '9" + (id + 1) + "', 'Descontos', 'SUBTRAI', 'DESC', 1, 'ATIVO', 'A'), ("
					+ (id + 2) + ", '9" + (id + 2) + "', 'Encargos', 'SOMA', 'ENC', 1, 'ATIVO', 'A')");
			banco.execute("insert into tb_config_financeiro (id_config_financeiro, id_org, id_plano_conta_processa_dados_descontos, id_plano_conta_processa_dados_encargos) values ("
					+ id + ", 1, " + (id + 1) + ", " + (id + 2) + ")");
			banco.execute("insert into tb_transacao (id_transacao, operacao, status, situacao, id_org, valor, valor_original, data_vencimento, data_competencia) values ("
					+ id + ", '+', 'ATIVO', 'QUITADO', 1, 100, 100, '2090-03-10', '2090-03-10')");
			banco.execute("insert into tb_transacao_item (id_transacao_item, id_transacao, id_plano_conta, valor) values (" + id + ", " + id + ", " + id + ", 100)");
			banco.execute("insert into tb_transacao_centro_custo (id_transacao_centro_custo, id_transacao_item, id_centro_custo, valor, percentual) values (" + id + ", " + id + ", 1, 100, 100)");
			banco.execute("insert into tb_transacao_recebimento (id_transacao_recebimento, id_transacao, id_org, data_recebimento, valor_recebido, valor_descontos, valor_encargos, id_agencia_conta, status) values ("
					+ id + ", " + id + ", 1, '2090-03-10', 90, 10, 0, 1, 'ATIVO')");
			FacadeFactoryLocal.newInstance(MovimentoContabilManager.class).processarMovimentoContabil(null, null, id, null, null, admin);
			try (ResultSet rs = banco.executeQuery("select group_concat(conta_debito) from tb_movimento_contabil where is_desconto = 1 and id_transacao = " + id)) {
				rs.next();
				assertEquals("DESC", rs.getString(1));
			}
		} finally {
			for (String tabela : new String[] { "tb_movimento_contabil", "fin_calcula_transacao", "fin_calcula_ajuste_pagto", "fin_calcula_ajuste_baixa", "tb_transacao_recebimento",
					"tb_transacao_item", "tb_transacao" })
				banco.execute("delete from " + tabela + " where id_transacao = " + id);
			banco.execute("delete from tb_transacao_centro_custo where id_transacao_centro_custo = " + id);
			banco.execute("delete from tb_config_financeiro where id_config_financeiro = " + id);
			banco.execute("delete from tb_plano_conta where id_plano_conta between " + id + " and " + (id + 2));
			banco.closeConnection();
		}
	}
}

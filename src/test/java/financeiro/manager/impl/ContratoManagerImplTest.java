/*
 * Inserts a plan of accounts, a service on it, a DINAMICO payment plan and the link between plan
 * and service through plain SQL. It then loads the plan through ObjectManager and expects
 * copyParcelamentoDinamico to throw GenericException with the missing-group message. The finally
 * block deletes the rows and then closes the connection, whether or not the assertions passed.
 */
package financeiro.manager.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import base.manager.local.FacadeFactoryLocal;
import base.manager.permissoes.UsuarioManager;
import base.persistencia.tables.permissoes.Usuario;

import financeiro.manager.ContratoManager;
import financeiro.persistencia.tables.PlanoPagamento;

import org.junit.jupiter.api.Test;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;

/**
 * The parcels of a DINAMICO plan whose service has no group are refused with that reason. Needs
 * the MariaDB of .ci/run.
 */
class ContratoManagerImplTest {

	@Test
	void planoDinamicoComServicoSemGrupoDizOMotivo() throws Exception {
		// One id keys every inserted row. For example, if nanoTime % 10_000 is 1234, the id is
		// 931234 and the plan of accounts gets the code '931234.'.
		int id = 930_000 + (int) (System.nanoTime() % 10_000);
		Usuario admin = FacadeFactoryLocal.newInstance(UsuarioManager.class).findByLoginSenha("admin", "admin", false);
		Transaction banco = DataModulo.newTransaction();
		try {
			banco.execute("insert into tb_plano_conta (id_plano_conta, descricao, codigo, operacao, id_cliente, status) values (" + id + ", 'Mensalidade', '" + id + ".', 'SOMA', 1, 'ATIVO')");
			// The service row sets no group column, which is the condition the manager must
			// refuse.
			banco.execute("insert into tb_servico (id_servico, id_org, id_plano_conta, descricao, status, valor) values (" + id + ", 1, " + id + ", 'Mensalidade', 'ATIVO', 100)");
			banco.execute("insert into tb_plano_pagamento (id_plano_pagamento, id_org, descricao, status, parcelamento) values (" + id + ", 1, 'Dinâmico', 'ATIVO', 'DINAMICO')");
			banco.execute("insert into tb_plano_pagamento_servico (id_plano_pagamento_servico, id_org, id_plano_pagamento, id_servico, valor) values (" + id + ", 1, " + id + ", " + id + ", 100)");
			PlanoPagamento plano = new PlanoPagamento();
			plano.setIdPlanoPagamento(id);
			// The plan is reread through ObjectManager, so the manager gets the stored row,
			// including its DINAMICO parcelamento, rather than an object holding only the key.
			PlanoPagamento dinamico = FacadeFactoryLocal.newInstance(ObjectManager.class).findByOnlyPrimaryKey(plano, admin);
			GenericException e = assertThrows(GenericException.class, () -> FacadeFactoryLocal.newInstance(ContratoManager.class).copyParcelamentoDinamico(dinamico, null, admin));
			assertEquals("Grupo de serviço não informado", e.getMessage());
		} finally {
			// Link rows go first, then the plan, the service and the plan of accounts. No row is
			// removed while another inserted row still points at it.
			banco.execute("delete from tb_plano_pagamento_servico where id_plano_pagamento = " + id);
			banco.execute("delete from tb_plano_pagamento where id_plano_pagamento = " + id);
			banco.execute("delete from tb_servico where id_servico = " + id);
			banco.execute("delete from tb_plano_conta where id_plano_conta = " + id);
			banco.closeConnection();
		}
	}
}

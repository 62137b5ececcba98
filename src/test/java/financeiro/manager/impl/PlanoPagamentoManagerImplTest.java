/*
 * Inserts by SQL a discount, a plan, the link from plan to discount, a parcel, and the link from
 * that parcel to the plan's discount, all under one id. It loads the plan and replicates it with
 * PlanoPagamentoManager. The query counts parcel-discount rows of the copy whose parcel and plan
 * discount also belong to the copy, and it must find exactly one. The finally block deletes the
 * rows of both the original and the copy.
 */
package financeiro.manager.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import base.manager.local.FacadeFactoryLocal;
import base.manager.permissoes.UsuarioManager;
import base.persistencia.tables.permissoes.Usuario;

import financeiro.manager.PlanoPagamentoManager;
import financeiro.persistencia.tables.PlanoPagamento;

import java.sql.ResultSet;

import org.junit.jupiter.api.Test;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;
import swa.persistency.manager.ObjectManager;

/**
 * A plan with one desconto that one of its parcelas uses, replicated: the copy's parcela uses the
 * copy's desconto. Needs the MariaDB of .ci/run.
 */
class PlanoPagamentoManagerImplTest {

	@Test
	void replicaDescontoDaParcela() throws Exception {
		int id = 940_000 + (int) (System.nanoTime() % 50_000);
		Usuario admin = FacadeFactoryLocal.newInstance(UsuarioManager.class).findByLoginSenha("admin", "admin", false);
		Transaction banco = DataModulo.newTransaction();
		// idCopia stays null if replication throws, and then the finally block cleans only the
		// original id.
		Integer idCopia = null;
		try {
			banco.execute("insert into tb_desconto (id_desconto, id_org, descricao, status, valor) values (" + id + ", 1, 'Pontualidade', 'ATIVO', 10)");
			banco.execute("insert into tb_plano_pagamento (id_plano_pagamento, id_org, descricao, status) values (" + id + ", 1, 'Anual', 'ATIVO')");
			banco.execute("insert into tb_plano_pagamento_desconto (id_plano_pagamento_desconto, id_org, id_plano_pagamento, id_desconto) values (" + id + ", 1, " + id + ", " + id + ")");
			banco.execute("insert into tb_plano_pagamento_parcela (id_plano_pagamento_parcela, id_org, id_plano_pagamento, parcela, valor) values (" + id + ", 1, " + id + ", '1', 100)");
			banco.execute("insert into tb_plano_pagamento_parcela_desconto (id_plano_pagamento_parcela_desconto, id_org, id_plano_pagamento, id_plano_pagamento_parcela, id_plano_pagamento_desconto) values ("
					+ id + ", 1, " + id + ", " + id + ", " + id + ")");
			PlanoPagamento plano = new PlanoPagamento();
			plano.setIdPlanoPagamento(id);
			// The plan is reloaded so the replication starts from the stored row rather than an
			// object holding only the key.
			plano = FacadeFactoryLocal.newInstance(ObjectManager.class).findByOnlyPrimaryKey(plano, admin);
			idCopia = FacadeFactoryLocal.newInstance(PlanoPagamentoManager.class).replicarPlanoPagamento(plano, admin).getIdPlanoPagamento();
			// All three joins must point at the copy. A copied parcel still linked to the
			// original's plan discount would fail the ppd condition and give a count of 0.
			try (ResultSet rs = banco.executeQuery("select count(*) from tb_plano_pagamento_parcela_desconto pppd"
					+ " join tb_plano_pagamento_parcela ppp on ppp.id_plano_pagamento_parcela = pppd.id_plano_pagamento_parcela"
					+ " join tb_plano_pagamento_desconto ppd on ppd.id_plano_pagamento_desconto = pppd.id_plano_pagamento_desconto"
					+ " where ppp.id_plano_pagamento = " + idCopia + " and ppd.id_plano_pagamento = " + idCopia + " and pppd.id_plano_pagamento = " + idCopia)) {
				rs.next();
				assertEquals(1, rs.getInt(1));
			}
		} finally {
			// The list holds one or two ids, for example "940123" or "940123, 940456".
			String planos = id + (idCopia != null ? ", " + idCopia : "");
			// Parcel-discount links are found through the parcels of either plan. They go first
			// because they point at both parcels and plan discounts.
			banco.execute("delete from tb_plano_pagamento_parcela_desconto where id_plano_pagamento_parcela in (select id_plano_pagamento_parcela from tb_plano_pagamento_parcela where id_plano_pagamento in (" + planos + "))");
			banco.execute("delete from tb_plano_pagamento_parcela where id_plano_pagamento in (" + planos + ")");
			banco.execute("delete from tb_plano_pagamento_desconto where id_plano_pagamento in (" + planos + ")");
			banco.execute("delete from tb_plano_pagamento where id_plano_pagamento in (" + planos + ")");
			banco.execute("delete from tb_desconto where id_desconto = " + id);
			banco.closeConnection();
		}
	}
}

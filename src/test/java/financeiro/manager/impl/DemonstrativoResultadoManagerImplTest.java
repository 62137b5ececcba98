/*
 * Holds two tests over DemonstrativoResultadoManager, both building their rows with ObjectManager
 * and the plano helper and checking the result by direct SQL. The first test saves a
 * competence-regime DRE row of 50 for client 2 in March 2091, runs the competence import for
 * client 1 that year, and then looks up that row by its id. The second test saves a transaction of
 * 100 due in May 2092 with items of 60 and 40 and receipts of 50 each. It runs the realized import
 * from the financial data and reads the plan's May total.
 */
package financeiro.manager.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import base.manager.local.FacadeFactoryLocal;
import base.manager.permissoes.UsuarioManager;
import base.persistencia.tables.permissoes.Usuario;

import financeiro.manager.DemonstrativoResultadoManager;
import financeiro.persistencia.tables.PlanoConta;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.TransacaoItem;
import financeiro.persistencia.tables.TransacaoRecebimento;
import financeiro.persistencia.tables.dre.DreGerencial;

import java.sql.Date;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;
import swa.persistency.manager.ObjectManager;

/**
 * Importing the managerial DRE of one client for a year leaves another client's rows of that year
 * in place. A transaction of two items paid in two receipts counts each item's value once in the
 * realized DRE of its plan. Needs the MariaDB of .ci/run.
 */
class DemonstrativoResultadoManagerImplTest {

	@Test
	void importarDreDeUmClienteGuardaOsDosOutros() throws Exception {
		Usuario admin = FacadeFactoryLocal.newInstance(UsuarioManager.class).findByLoginSenha("admin", "admin", false);
		ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
		// The plan belongs to client 2, so the client 1 import that follows has no claim on its
		// DRE row.
		PlanoConta plano = plano("Plano de outro cliente", 2, om, admin);
		DreGerencial outro = new DreGerencial();
		outro.setIdPlanoConta(plano.getIdPlanoConta());
		outro.setAno(2091);
		outro.setMes(3);
		outro.setRegime(DreGerencial.REGIME_COMPETENCIA);
		outro.setValor(50.0);
		// The lookup after the import uses the id that this insert left on outro.
		om.insert(outro, admin);
		FacadeFactoryLocal.newInstance(DemonstrativoResultadoManager.class).importarMovimentacaoDreCompetencia(2091, 1, admin);
		Transaction trx = DataModulo.newTransaction();
		try (ResultSet rs = trx.executeQuery("select 1 from tb_dre_gerencial where id_dre_gerencial = ?", List.<Object>of(outro.getIdDreGerencial()))) {
			// next() is true only if the other client's row survived the import.
			assertTrue(rs.next());
		} finally {
			trx.closeConnection();
		}
	}

	@Test
	void realizadoSomaCadaItemUmaVez() throws Exception {
		Usuario admin = FacadeFactoryLocal.newInstance(UsuarioManager.class).findByLoginSenha("admin", "admin", false);
		ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
		PlanoConta plano = plano("Mensalidades", 1, om, admin);
		Transacao transacao = new Transacao();
		transacao.setValor(100.0);
		transacao.setValorOriginal(100.0);
		transacao.setDataVencimento(Date.valueOf("2092-05-10"));
		transacao.setDataCompetencia(transacao.getDataVencimento());
		transacao.setStatus("ATIVO");
		om.insert(transacao, admin);
		// Each pass saves one item and one receipt in a single insert call. The items add to 60 +
		// 40 = 100, and so do the two receipts of 50. If each item were counted once per receipt,
		// the plan would show 2 × 100 = 200 instead of the expected 100.
		for (double valor : new double[] { 60.0, 40.0 }) {
			TransacaoItem item = new TransacaoItem();
			item.setIdTransacao(transacao.getIdTransacao());
			item.setIdPlanoConta(plano.getIdPlanoConta());
			item.setValor(valor);
			TransacaoRecebimento recebimento = new TransacaoRecebimento();
			recebimento.setIdTransacao(transacao.getIdTransacao());
			recebimento.setDataRecebimento(Timestamp.valueOf("2092-05-10 00:00:00"));
			recebimento.setValorRecebido(50.0);
			recebimento.setStatus("ATIVO");
			om.insert(Arrays.asList(item, recebimento), admin);
		}
		FacadeFactoryLocal.newInstance(DemonstrativoResultadoManager.class).importarMovimentacaoDreRealizadoByFinanceiro(2092, 1, admin);
		Transaction trx = DataModulo.newTransaction();
		// The plan id is bound as a parameter, while the year and month are fixed in the text to
		// match the May 2092 dates above.
		try (ResultSet rs = trx.executeQuery("select valor_realizado from tb_dre_realizado where id_plano_conta = ? and ano = 2092 and mes = 5", List.<Object>of(plano.getIdPlanoConta()))) {
			rs.next();
			assertEquals(100.0, rs.getDouble(1));
		} finally {
			trx.closeConnection();
		}
	}

	/** An active revenue plan of the client, saved. */
	private static PlanoConta plano(String descricao, int idCliente, ObjectManager om, Usuario admin) throws Exception {
		PlanoConta plano = new PlanoConta();
		// The code is "DR" plus nanoTime % 100_000, for example DR4821, so plans created in
		// different runs mostly get different codes.
		plano.setCodigo("DR" + System.nanoTime() % 100_000);
		plano.setDescricao(descricao);
		plano.setOperacao("SOMA");
		plano.setTipoConta("A");
		plano.setStatus("ATIVO");
		plano.setIdCliente(idCliente);
		// After insert, callers read the plan's id through getIdPlanoConta.
		om.insert(plano, admin);
		return plano;
	}
}

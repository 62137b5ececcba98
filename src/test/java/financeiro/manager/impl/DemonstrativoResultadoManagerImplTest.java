package financeiro.manager.impl;

import static org.junit.jupiter.api.Assertions.assertTrue;

import base.manager.local.FacadeFactoryLocal;
import base.manager.permissoes.UsuarioManager;
import base.persistencia.tables.permissoes.Usuario;

import financeiro.manager.DemonstrativoResultadoManager;
import financeiro.persistencia.tables.PlanoConta;
import financeiro.persistencia.tables.dre.DreGerencial;

import java.sql.ResultSet;
import java.util.List;

import org.junit.jupiter.api.Test;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;
import swa.persistency.manager.ObjectManager;

/**
 * Importing the managerial DRE of one client for a year leaves another client's rows of that year
 * in place. Needs the MariaDB of .ci/run.
 */
class DemonstrativoResultadoManagerImplTest {

	@Test
	void importarDreDeUmClienteGuardaOsDosOutros() throws Exception {
		Usuario admin = FacadeFactoryLocal.newInstance(UsuarioManager.class).findByLoginSenha("admin", "admin", false);
		ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
		PlanoConta plano = new PlanoConta();
		plano.setCodigo("DR" + System.nanoTime() % 100_000);
		plano.setDescricao("Plano de outro cliente");
		plano.setOperacao("SOMA");
		plano.setTipoConta("A");
		plano.setStatus("ATIVO");
		plano.setIdCliente(2);
		om.insert(plano, admin);
		DreGerencial outro = new DreGerencial();
		outro.setIdPlanoConta(plano.getIdPlanoConta());
		outro.setAno(2091);
		outro.setMes(3);
		outro.setRegime(DreGerencial.REGIME_COMPETENCIA);
		outro.setValor(50.0);
		om.insert(outro, admin);
		FacadeFactoryLocal.newInstance(DemonstrativoResultadoManager.class).importarMovimentacaoDreCompetencia(2091, 1, admin);
		Transaction trx = DataModulo.newTransaction();
		try (ResultSet rs = trx.executeQuery("select 1 from tb_dre_gerencial where id_dre_gerencial = ?", List.<Object>of(outro.getIdDreGerencial()))) {
			assertTrue(rs.next());
		} finally {
			trx.closeConnection();
		}
	}
}

/*
 * Checks the polo repasse manager on three cases, each building its own rows through ObjectManager
 * as admin. poloConta creates a gestor, a polo, an account and a gestor polo account that has a
 * start date and no end date. repasse adds a SUBTRAI plano and a repasse transaction of a given
 * period on a fresh polo account. The vigência test asks for the gestor account before its start;
 * the other two call criaRepasseMovimento with a queue entry of the period and read the movimento
 * kept for that period. No rows are deleted, so unique names and clock-derived periods keep runs
 * apart.
 */
package financeiro.manager.impl.repasse.polos.v2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import base.manager.local.FacadeFactoryLocal;
import base.manager.permissoes.UsuarioManager;
import base.persistencia.tables.basicos.UnidadeFisica;
import base.persistencia.tables.perfil.Perfil;
import base.persistencia.tables.permissoes.Usuario;

import financeiro.manager.repasse.polos.v2.RepassePolosV2Manager;
import financeiro.persistencia.tables.PlanoConta;
import financeiro.persistencia.tables.repasse.polos.RepasseConta;
import financeiro.persistencia.tables.repasse.polos.RepasseMovimento;
import financeiro.persistencia.tables.repasse.polos.RepassePoloConta;
import financeiro.persistencia.tables.repasse.polos.RepassePolosFilaImportacao;
import financeiro.persistencia.tables.repasse.polos.RepasseTransacao;

import java.sql.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

import swa.persistency.manager.ObjectManager;

/**
 * A polo's gestor account without an end date is not current on a day before its start. A repasse
 * applied twice to its movimento adds its value once, and a negative one larger than the movimento
 * leaves it negative. Needs the MariaDB of .ci/run.
 */
class RepassePolosV2ManagerImplTest {

	/**
	 * Each call inserts a new gestor, polo, account and polo account, with gestor 1, supervisor 0
	 * and vigente 0. The polo account starts at a fixed day and has no end date. Names carry
	 * nanoTime so repeated calls differ.
	 */
	private static RepassePoloConta poloConta(ObjectManager om, Usuario admin) throws Exception {
		Perfil gestor = new Perfil();
		gestor.setNome("Gestor " + System.nanoTime());
		gestor.setIdCliente(1);
		UnidadeFisica polo = new UnidadeFisica();
		polo.setNome("Polo " + System.nanoTime());
		// Gestor and polo are inserted first because the account and the polo account read their
		// ids.
		om.insert(gestor, admin);
		om.insert(polo, admin);
		RepasseConta conta = new RepasseConta();
		conta.setDescricao("Conta do gestor");
		conta.setIdPerfil(gestor.getIdPerfil());
		om.insert(conta, admin);
		RepassePoloConta poloConta = new RepassePoloConta();
		poloConta.setIdUnidadeFisica(polo.getIdUnidadeFisica());
		poloConta.setIdRepasseConta(conta.getIdRepasseConta());
		poloConta.setGestor(1);
		poloConta.setSupervisor(0);
		poloConta.setVigente(0);
		poloConta.setDataInicialRepasse(Date.valueOf("2093-06-10"));
		om.insert(poloConta, admin);
		return poloConta;
	}

	/** A repasse of the period to a new polo account, on a new SUBTRAI plano de conta. */
	private static RepasseTransacao repasse(ObjectManager om, Usuario admin, int periodo) throws Exception {
		// The plano's code is built from the period, so each period gets its own code.
		PlanoConta plano = new PlanoConta();
		plano.setDescricao("Repasse " + periodo);
		plano.setCodigo(periodo + ".");
		plano.setOperacao("SUBTRAI");
		plano.setTipoConta("A");
		plano.setStatus("ATIVO");
		plano.setIdCliente(1);
		om.insert(plano, admin);
		RepasseTransacao repasse = new RepasseTransacao();
		repasse.setIdRepassePeriodo(periodo);
		repasse.setIdRepassePoloConta(poloConta(om, admin).getIdRepassePoloConta());
		repasse.setIdPlanoConta(plano.getIdPlanoConta());
		repasse.setDataMovimento(Date.valueOf("2093-07-01"));
		repasse.setOperacao("SUBTRAI");
		return repasse;
	}

	@Test
	void contaSemFimNaoValeAntesDoInicio() throws Exception {
		// The polo object carries only the id of the polo behind a new gestor account.
		Usuario admin = FacadeFactoryLocal.newInstance(UsuarioManager.class).findByLoginSenha("admin", "admin", false);
		UnidadeFisica polo = new UnidadeFisica();
		polo.setIdUnidadeFisica(poloConta(FacadeFactoryLocal.newInstance(ObjectManager.class), admin).getIdUnidadeFisica());
		// The date asked for falls before the account's start, so no account is current and the
		// returned object has no id.
		RepassePoloConta vigente = FacadeFactoryLocal.newInstance(RepassePolosV2Manager.class)
				.defineVigenciaGestorSupervisor(polo, true, Date.valueOf("2093-06-01"), false, admin, null);
		assertNull(vigente.getIdRepassePoloConta());
	}

	@Test
	void repasseJaVinculadoNaoSomaDeNovo() throws Exception {
		Usuario admin = FacadeFactoryLocal.newInstance(UsuarioManager.class).findByLoginSenha("admin", "admin", false);
		ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
		// Periods are drawn from a band of 100,000 above 900,000 and are used for the queue, the
		// plano code and the movimento lookup.
		int periodo = 900_000 + (int) (System.nanoTime() % 100_000);
		RepassePolosFilaImportacao fila = new RepassePolosFilaImportacao();
		fila.setIdRepassePeriodo(periodo);
		om.insert(fila, admin);
		RepasseTransacao repasse = repasse(om, admin, periodo);
		// The transaction id equals the period and stays the same in both calls below, so the
		// second call meets a repasse it has already linked.
		repasse.setIdRepasseTransacao(periodo);
		repasse.setPercentual(10.0);
		repasse.setValorRepasse(30.0);
		RepassePolosV2Manager manager = FacadeFactoryLocal.newInstance(RepassePolosV2Manager.class);
		// Two identical calls are made; the movimento must hold 30, not 60.
		for (int i = 0; i < 2; i++)
			manager.criaRepasseMovimento(fila, List.of(repasse), false, admin, null);
		RepasseMovimento movimento = new RepasseMovimento();
		movimento.setIdRepassePeriodo(periodo);
		// The movimento is looked up by its period alone.
		assertEquals(30.0, om.findByPrimaryKey(movimento, admin).getValor());
	}

	@Test
	void repasseNegativoMaiorQueOMovimentoFicaNegativo() throws Exception {
		Usuario admin = FacadeFactoryLocal.newInstance(UsuarioManager.class).findByLoginSenha("admin", "admin", false);
		ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
		// Periods above 800,000 keep this test's rows apart from those of the test above.
		int periodo = 800_000 + (int) (System.nanoTime() % 100_000);
		RepassePolosFilaImportacao fila = new RepassePolosFilaImportacao();
		fila.setIdRepassePeriodo(periodo);
		om.insert(fila, admin);
		RepasseTransacao repasse = repasse(om, admin, periodo);
		RepassePolosV2Manager manager = FacadeFactoryLocal.newInstance(RepassePolosV2Manager.class);
		for (double valor : new double[] { 10.0, -30.0 }) {
			// The ids period+10 and period-30 differ, so each call brings a new repasse rather
			// than a repeat of the first.
			repasse.setIdRepasseTransacao(periodo + (int) valor);
			repasse.setValorRepasse(valor);
			manager.criaRepasseMovimento(fila, List.of(repasse), false, admin, null);
		}
		RepasseMovimento movimento = new RepasseMovimento();
		movimento.setIdRepassePeriodo(periodo);
		// 10 plus -30 gives -20: the movimento goes below zero instead of stopping at 0.
		assertEquals(-20.0, om.findByPrimaryKey(movimento, admin).getValor());
	}
}

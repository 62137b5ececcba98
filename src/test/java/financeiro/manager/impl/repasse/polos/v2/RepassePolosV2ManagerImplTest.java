package financeiro.manager.impl.repasse.polos.v2;

import static org.junit.jupiter.api.Assertions.assertNull;

import base.manager.local.FacadeFactoryLocal;
import base.manager.permissoes.UsuarioManager;
import base.persistencia.tables.basicos.UnidadeFisica;
import base.persistencia.tables.perfil.Perfil;
import base.persistencia.tables.permissoes.Usuario;

import financeiro.manager.repasse.polos.v2.RepassePolosV2Manager;
import financeiro.persistencia.tables.repasse.polos.RepasseConta;
import financeiro.persistencia.tables.repasse.polos.RepassePoloConta;

import java.sql.Date;

import org.junit.jupiter.api.Test;

import swa.persistency.manager.ObjectManager;

/**
 * A polo's gestor account without an end date is not current on a day before its start. Needs the
 * MariaDB of .ci/run.
 */
class RepassePolosV2ManagerImplTest {

	@Test
	void contaSemFimNaoValeAntesDoInicio() throws Exception {
		Usuario admin = FacadeFactoryLocal.newInstance(UsuarioManager.class).findByLoginSenha("admin", "admin", false);
		ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
		Perfil gestor = new Perfil();
		gestor.setNome("Gestor " + System.nanoTime());
		gestor.setIdCliente(1);
		UnidadeFisica polo = new UnidadeFisica();
		polo.setNome("Polo " + System.nanoTime());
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
		RepassePoloConta vigente = FacadeFactoryLocal.newInstance(RepassePolosV2Manager.class)
				.defineVigenciaGestorSupervisor(polo, true, Date.valueOf("2093-06-01"), false, admin, null);
		assertNull(vigente.getIdRepassePoloConta());
	}
}

package financeiro.manager.impl;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import base.manager.local.FacadeFactoryLocal;
import base.manager.permissoes.UsuarioManager;
import base.persistencia.tables.permissoes.Usuario;

import financeiro.config.ConfiguracaoFinanceiro;
import financeiro.manager.AcordoFinanceiroManager;
import financeiro.persistencia.tables.AcordoFinanceiro;
import financeiro.persistencia.tables.AcordoFinanceiroItem;
import financeiro.persistencia.tables.Transacao;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;

/**
 * An acordo asked for while the financial configuration names the acordo's plano de contas but not
 * those of its encargos, descontos and juros: it is refused with the message that tells where to
 * set them. Needs the MariaDB of .ci/run.
 */
class AcordoFinanceiroManagerImplTest {

	@Test
	void acordoSemPlanosDeEncargosDizOQueConfigurar() throws Exception {
		Usuario admin = FacadeFactoryLocal.newInstance(UsuarioManager.class).findByLoginSenha("admin", "admin", false);
		ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
		ConfiguracaoFinanceiro config = new ConfiguracaoFinanceiro();
		config.setId_org(admin.getId_org());
		ConfiguracaoFinanceiro existente = om.findByPrimaryKey(config, admin);
		config = existente != null ? existente : om.insert(config, admin);
		ConfiguracaoFinanceiro antes = om.findByPrimaryKey(config, admin);
		config.setIdPlanoContaAcordo(1);
		config.setGerarBaixaAcordoFinanceiro(0);
		config.setIdPlanoContaEncargoAcordoFinanceiro(null);
		config.setIdPlanoContaDescontoAcordoFinanceiro(null);
		config.setIdPlanoContaEncargoJurosSobreJuros(null);
		om.update(config, admin);
		try {
			AcordoFinanceiro acordo = new AcordoFinanceiro();
			acordo.setAcrescimoEncargos(0.0);
			acordo.setEncargosCalculados(0.0);
			acordo.setAcrescimoDesconto(0.0);
			acordo.setDescontosCalculados(0.0);
			Transacao parcela = new Transacao();
			parcela.setIdTransacao(-1);
			GenericException e = assertThrows(GenericException.class, () -> FacadeFactoryLocal.newInstance(AcordoFinanceiroManager.class).inserirAcordo(acordo,
					new ArrayList<Transacao>(List.of(parcela)), new ArrayList<AcordoFinanceiroItem>(List.of(new AcordoFinanceiroItem())), false, null, "DESKTOP", admin));
			assertTrue(e.getMessage().startsWith("Para realizar acordo financeiro devem ser informados os planos de conta"), e.getMessage());
		} finally {
			if (existente != null)
				om.update(antes, admin);
			else
				om.delete(config, admin);
		}
	}
}

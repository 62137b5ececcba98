/*
 * Makes sure the consolidation periods of the test year exist and inserts a uniquely named group
 * of accounts. It sets the DRE screen's year, exclusion check box and group on the event thread,
 * and captures the report parameters the screen builds. The group is deleted in finally before the
 * assertions, which only read the captured map.
 */
package financeiro.gui.cadastros.dre;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import base.Application;
import base.manager.local.FacadeFactoryLocal;
import base.manager.permissoes.UsuarioManager;
import base.security.Session;

import financeiro.manager.gestao.ConsolidacaoFinanceiraManager;
import financeiro.persistencia.tables.dre.GrupoContas;
import financeiro.persistencia.tables.gestao.ConsolidacaoFinanceira;

import java.sql.Date;
import java.util.Map;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import swa.persistency.manager.ObjectManager;

/**
 * The reports of the DRE contábil follow the screen's filters: with "Excluir movimentação que não
 * compõe faturamento" ticked and a group of accounts checked, the report leaves those movements out
 * and its summary names the group. Needs the MariaDB of .ci/run and a display (Xvfb).
 */
class FrameDreContabilTest {

	@Test
	void relatorioSegueOsFiltrosDaTela() throws Exception {
		Application.iniciarSessao(FacadeFactoryLocal.newInstance(UsuarioManager.class).findByLoginSenha("admin", "admin", false));
		ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
		ConsolidacaoFinanceira periodo = new ConsolidacaoFinanceira();
		periodo.setAno(1981);
		// Periods are created only when none exist for the year, so repeated runs reuse them.
		if (om.findByOthersFields(periodo, Session.getUsuario()).isEmpty())
			FacadeFactoryLocal.newInstance(ConsolidacaoFinanceiraManager.class).criarPeriodosConsolidacao(Date.valueOf("1981-01-01"), Date.valueOf("1981-12-31"), 1, Session.getUsuario());
		GrupoContas grupo = new GrupoContas();
		grupo.setDescricao("Receitas do teste " + System.nanoTime());
		grupo.setIdCliente(1);
		grupo.setApresentarNosRelatorios(1);
		// insert returns the stored group, whose description is then used to find it among the
		// combo items.
		grupo = om.insert(grupo, Session.getUsuario());
		String descricao = grupo.getDescricao();
		@SuppressWarnings("unchecked")
		Map<String, String>[] par = new Map[1];
		try {
			SwingUtilities.invokeAndWait(() -> {
				FrameDreContabil tela = new FrameDreContabil(null, false);
				tela.tfAno.setAno(1981);
				tela.tfExcluirTransacoesNaoCompoeFaturamento.setSelected(true);
				// Combo items are matched against the description by their string form, and the
				// matching index is selected.
				for (int i = 0; i < tela.tfIdsGrupoContas.getItemCount(); i++)
					if (descricao.equals(String.valueOf(tela.tfIdsGrupoContas.getItemAt(i))))
						tela.tfIdsGrupoContas.setSelectedIndex(i);
				par[0] = tela.getParametersForReports(false, null);
				tela.dispose();
			});
		} finally {
			om.delete(grupo, Session.getUsuario());
		}
		// With the exclusion ticked, the parameter for including non-billing movements must be 0.
		// The summary must name the group followed by a comma and must not mention including
		// movements.
		assertEquals("0", par[0].get("P_INCLUIR_NAO_COMPOE_FATURAMENTO"));
		assertTrue(par[0].get("P_PARAMETROS").contains("Grupo de Contas: " + descricao + ","), par[0].get("P_PARAMETROS"));
		assertFalse(par[0].get("P_PARAMETROS").contains("Incluir movimentos"), par[0].get("P_PARAMETROS"));
	}
}

package financeiro.gui.cadastros.fluxo.caixa;

import static org.junit.jupiter.api.Assertions.assertEquals;

import base.Application;
import base.manager.local.FacadeFactoryLocal;
import base.manager.permissoes.UsuarioManager;
import base.security.Session;

import financeiro.manager.gestao.ConsolidacaoFinanceiraManager;
import financeiro.persistencia.tables.gestao.ConsolidacaoFinanceira;

import java.sql.Date;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import swa.persistency.manager.ObjectManager;

/**
 * The tab "Fluxo Detalhado" chosen for the 4th quarter of a consolidated year lists its receitas,
 * despesas and result over those months; the months checked with no quarter are the monthly tab's columns. Needs the MariaDB of .ci/run and a display (Xvfb).
 */
class FrameFluxoCaixaOperacionalContabilTest {

	@Test
	void fluxoDetalhadoDoTrimestre() throws Exception {
		Application.iniciarSessao(FacadeFactoryLocal.newInstance(UsuarioManager.class).findByLoginSenha("admin", "admin", false));
		ConsolidacaoFinanceira periodo = new ConsolidacaoFinanceira();
		periodo.setAno(1980);
		if (FacadeFactoryLocal.newInstance(ObjectManager.class).findByOthersFields(periodo, Session.getUsuario()).isEmpty())
			FacadeFactoryLocal.newInstance(ConsolidacaoFinanceiraManager.class).criarPeriodosConsolidacao(Date.valueOf("1980-01-01"), Date.valueOf("1980-12-31"), 1, Session.getUsuario());
		StringBuilder linhas = new StringBuilder(), colunas = new StringBuilder();
		SwingUtilities.invokeAndWait(() -> {
			FrameFluxoCaixaOperacionalContabil tela = new FrameFluxoCaixaOperacionalContabil(null, false);
			tela.tfAno.setAno(1980);
			tela.tfTrimestre.setValue("4");
			// choosing the tab loads it
			tela.tab.setSelectedIndex(tela.tab.indexOfTab("Fluxo Detalhado"));
			for (int i = 0; tela.tableDetalhe != null && i < tela.tableDetalhe.getRowCount(); i++)
				linhas.append(tela.tableDetalhe.getValueAt(i, 1)).append("; ");
			// the tab fills the screen, so every row of the table is in sight
			tela.setSize(1000, 700);
			tela.validate();
			linhas.append(tela.tableDetalhe.getVisibleRect().height == tela.tableDetalhe.getHeight() ? "visíveis" : "ocultas");
			// with no quarter, the months checked (Out, Nov) give the monthly tab its columns
			tela.tfTrimestre.setValue("0");
			tela.tfMesDetalhe.setSelectedIndex(9);
			tela.tfMesDetalhe.setSelectedIndex(10);
			tela.tab.setSelectedIndex(tela.tab.indexOfTab("Fluxo de Caixa - Mensal"));
			tela.carregarFluxoCaixaPorConta();
			for (int i = 0; i < tela.tableFluxoCaixaMensal.getColumnCount(); i++)
				colunas.append(tela.tableFluxoCaixaMensal.getColumnName(i)).append("; ");
			tela.dispose();
		});
		assertEquals("RECEITAS; DESPESAS; GERAÇÃO DE CAIXA (RESULTADO); visíveis", linhas.toString());
		assertEquals("Prev.10; Real. 10; Aber.10; Prev.11; Real. 11; Aber.11; Prev.T; Real.T; Aber.T; ", colunas.toString());
	}
}

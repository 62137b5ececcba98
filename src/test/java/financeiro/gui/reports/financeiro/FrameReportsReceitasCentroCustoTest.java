package financeiro.gui.reports.financeiro;

import static org.junit.jupiter.api.Assertions.assertTrue;

import base.Application;
import base.manager.local.FacadeFactoryLocal;
import base.manager.permissoes.UsuarioManager;

import java.sql.Date;

import javax.swing.SwingUtilities;

import jdaap.gui.messages.DialogCloser;

import org.junit.jupiter.api.Test;

/**
 * Each screen that replaces the report list of Receitas por Centro de Custo asks for its own
 * report with Gerar Relatório (the report stand-in names it in its message). Needs the MariaDB
 * of .ci/run and a display (Xvfb).
 */
class FrameReportsReceitasCentroCustoTest {

	private static String gera(FrameReportsReceitasCentroCusto tela) throws Exception {
		Date hoje = new Date(System.currentTimeMillis());
		DialogCloser closer = DialogCloser.start("relatorio");
		SwingUtilities.invokeAndWait(() -> {
			tela.tfVencimentoInicio.setValue(hoje);
			tela.tfVencimentoFim.setValue(hoje);
			tela.tfPagamentoInicio.setValue(hoje);
			tela.tfPagamentoFim.setValue(hoje);
			if (tela instanceof FrameReportsReceitasCentroCustoCompetencia) {
				((FrameReportsReceitasCentroCustoCompetencia) tela).tfCompetenciaInicio.setValue(hoje);
				((FrameReportsReceitasCentroCustoCompetencia) tela).tfCompetenciaFim.setValue(hoje);
			}
			tela.actionSalvar(null);
			tela.dispose();
		});
		return closer.message();
	}

	@Test
	void cadaTelaPedeOSeuRelatorio() throws Exception {
		Application.iniciarSessao(FacadeFactoryLocal.newInstance(UsuarioManager.class).findByLoginSenha("admin", "admin", false));
		FrameReportsReceitasCentroCusto[] telas = new FrameReportsReceitasCentroCusto[3];
		SwingUtilities.invokeAndWait(() -> {
			telas[0] = new FrameReportsDespesasCentroCusto(null, false);
			telas[1] = new FrameReportsReceitasCentroCustoCompetencia(null, false);
			telas[2] = new FrameReportsReceitasCentroCustoPrevisao(null, false);
		});
		String despesas = gera(telas[0]);
		assertTrue(despesas.contains("relDespesasCentroCustoNovo.jasper "), despesas);
		String competencia = gera(telas[1]);
		assertTrue(competencia.contains("relReceitasCentroCustoCompetencia.jasper "), competencia);
		String previsao = gera(telas[2]);
		assertTrue(previsao.contains("relReceitasCentroCustoPrevisaoPeriodo.jasper "), previsao);
	}
}

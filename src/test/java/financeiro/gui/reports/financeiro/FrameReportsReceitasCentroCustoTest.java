package financeiro.gui.reports.financeiro;

import static org.junit.jupiter.api.Assertions.assertEquals;

import base.Application;
import base.manager.local.FacadeFactoryLocal;
import base.manager.permissoes.UsuarioManager;

import java.awt.Window;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import jdaap.gui.messages.DialogCloser;

import net.sf.jasperreports.swing.JRViewer;

import org.junit.jupiter.api.Test;

/**
 * Each screen that replaces the report list of Receitas por Centro de Custo asks for its own
 * report with Gerar Relatório (the viewer is titled with the layout's name). Needs the MariaDB
 * of .ci/run and a display (Xvfb).
 */
class FrameReportsReceitasCentroCustoTest {

	/** The title of the report viewer that Gerar Relatório opens (the layout's name), or the messages shown instead. */
	private static String gera(FrameReportsReceitasCentroCusto tela) throws Exception {
		Date hoje = new Date(System.currentTimeMillis());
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
		List<String> mensagens = new ArrayList<String>();
		String[] titulo = new String[1];
		DialogCloser.aguarda(mensagens, () -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getContentPane().getComponentCount() > 0
						&& ((JDialog) w).getContentPane().getComponent(0) instanceof JRViewer) {
					titulo[0] = ((JDialog) w).getTitle();
					w.dispose();
				}
			return titulo[0] != null;
		});
		return titulo[0] != null ? titulo[0] : mensagens.toString();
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
		assertEquals("relDespesasCentroCustoNovo", despesas);
		String competencia = gera(telas[1]);
		assertEquals("relReceitasCentroCustoCompetencia", competencia);
		String previsao = gera(telas[2]);
		assertEquals("relReceitasCentroCustoPrevisaoPeriodo", previsao);
	}
}

package financeiro.gui.reports.financeiro;

import static org.junit.jupiter.api.Assertions.assertEquals;

import base.Application;
import base.gui.reports.AbstractFrameReports;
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
 * report with Gerar Relatório (the viewer is titled with the layout's name), and Recebimentos por
 * Tipo asks for its own with the organização the screen starts on. The competência screen reports
 * with only its start competência given. Needs the MariaDB of .ci/run and a display (Xvfb).
 */
class FrameReportsReceitasCentroCustoTest {

	private static final Date hoje = new Date(System.currentTimeMillis());

	private static String gera(FrameReportsReceitasCentroCusto tela) throws Exception {
		return gera(tela, () -> {
			tela.tfVencimentoInicio.setValue(hoje);
			tela.tfVencimentoFim.setValue(hoje);
			tela.tfPagamentoInicio.setValue(hoje);
			tela.tfPagamentoFim.setValue(hoje);
			if (tela instanceof FrameReportsReceitasCentroCustoCompetencia) {
				((FrameReportsReceitasCentroCustoCompetencia) tela).tfCompetenciaInicio.setValue(hoje);
				((FrameReportsReceitasCentroCustoCompetencia) tela).tfCompetenciaFim.setValue(hoje);
			}
		});
	}

	/** The title of the report viewer that Gerar Relatório opens (the layout's name), or the messages shown instead. */
	private static String gera(AbstractFrameReports tela, Runnable preenche) throws Exception {
		// later, so that a message it shows is closed (and kept) by aguarda
		SwingUtilities.invokeLater(() -> {
			preenche.run();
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

	@Test
	void recebimentosPorTipoGeraComAOrganizacaoDaSessao() throws Exception {
		Application.iniciarSessao(FacadeFactoryLocal.newInstance(UsuarioManager.class).findByLoginSenha("admin", "admin", false));
		FrameReportsRecebimentoPorTipoRecebimento[] tela = new FrameReportsRecebimentoPorTipoRecebimento[1];
		// the screen refreshes its organizações on a later event, which runs before gera's
		SwingUtilities.invokeAndWait(() -> tela[0] = new FrameReportsRecebimentoPorTipoRecebimento(null, false));
		assertEquals("relRecebimentoPorTipoRecebimento", gera(tela[0], () -> {
			tela[0].tfDataRecebimentoInicio.setValue(hoje);
			tela[0].tfDataRecebimentoFim.setValue(hoje);
		}));
	}

	@Test
	void competenciaSoComInicioGera() throws Exception {
		Application.iniciarSessao(FacadeFactoryLocal.newInstance(UsuarioManager.class).findByLoginSenha("admin", "admin", false));
		FrameReportsReceitasCentroCustoCompetencia[] tela = new FrameReportsReceitasCentroCustoCompetencia[1];
		SwingUtilities.invokeAndWait(() -> tela[0] = new FrameReportsReceitasCentroCustoCompetencia(null, false));
		assertEquals("relReceitasCentroCustoCompetencia", gera(tela[0], () -> tela[0].tfCompetenciaInicio.setValue(hoje)));
	}
}

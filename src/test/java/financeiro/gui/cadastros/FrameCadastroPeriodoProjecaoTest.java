/*
 * Checks that a projeção período typed as month and year is stored on that month. The test logs in
 * as admin, inserts a fresh Projecao, and opens FrameCadastroPeriodoProjecao for it on the Swing
 * thread. It types into the date editor through the digita helper and saves off the blocking path
 * so that any messages are collected. It then reads the stored date back through its own
 * transaction.
 */
package financeiro.gui.cadastros;

import static financeiro.gui.cadastros.FrameCadastroEncargoTest.campo;
import static financeiro.gui.cadastros.FrameCadastroTransacaoRecebimentoTest.digita;
import static org.junit.jupiter.api.Assertions.assertEquals;

import base.Application;
import base.manager.local.FacadeFactoryLocal;
import base.manager.permissoes.UsuarioManager;
import base.security.Session;

import financeiro.persistencia.tables.Projecao;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import jdaap.gui.components.data.SQLData;
import jdaap.gui.messages.DialogCloser;

import org.junit.jupiter.api.Test;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;
import swa.persistency.manager.ObjectManager;

/**
 * A projeção's período is typed as month and year on its screen and saved: it is stored on that
 * month of that year. Needs the MariaDB of .ci/run and a display (Xvfb).
 */
class FrameCadastroPeriodoProjecaoTest {

	@Test
	void periodoDigitadoComoMesEAno() throws Exception {
		Application.iniciarSessao(FacadeFactoryLocal.newInstance(UsuarioManager.class).findByLoginSenha("admin", "admin", false));
		ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
		Projecao projecao = new Projecao();
		// The nanoTime remainder gives each run its own description, one of at most 100,000
		// values.
		projecao.setDescricao("Projeção " + System.nanoTime() % 100_000);
		projecao.setStatus("ATIVO");
		om.insert(projecao, Session.getUsuario());
		// A one-slot array lets the lambda that runs on the Swing thread hand the frame back,
		// since captured locals must be effectively final.
		FrameCadastroPeriodoProjecao[] tela = new FrameCadastroPeriodoProjecao[1];
		SwingUtilities.invokeAndWait(() -> {
			tela[0] = new FrameCadastroPeriodoProjecao(null, false, projecao);
			tela[0].pack();
			tela[0].setVisible(true);
		});
		digita(((SQLData) campo(tela[0], "tfData")).getDateEditor(), true, "03/2091");
		List<String> mensagens = new ArrayList<String>();
		// invokeLater is used instead of invokeAndWait so that a dialog raised by the save cannot
		// block this thread while aguarda gathers its text.
		SwingUtilities.invokeLater(() -> tela[0].salvarCadastro(null));
		// Stops once a message has appeared or the window has closed itself after a successful
		// save.
		DialogCloser.aguarda(mensagens, () -> !mensagens.isEmpty() || !tela[0].isDisplayable());
		SwingUtilities.invokeAndWait(tela[0]::dispose);
		assertEquals(List.of(), mensagens);
		Transaction trx = DataModulo.newTransaction();
		// date_format with '%m/%Y' renders the stored date as typed, so any day of March 2091
		// yields "03/2091".
		try (ResultSet rs = trx.executeQuery("select date_format(data, '%m/%Y') from tb_periodo_projecao where id_projecao = ?",
				List.<Object>of(projecao.getIdProjecao()))) {
			rs.next();
			assertEquals("03/2091", rs.getString(1));
		} finally {
			// Closing in finally releases the connection even when the assertion above fails.
			trx.closeConnection();
		}
	}
}

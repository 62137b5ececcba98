/*
 * Drives the batch Grupo Contábil change of the plano de conta control screen over two plans that
 * share a code, and expects two messages. The rows are inserted with raw SQL. On the Swing thread,
 * the screen is then filtered to that code and all rows are selected. The menu item is clicked
 * through invokeLater because the click opens a search dialog and does not return until the work
 * ends. Meanwhile the test thread polls the open windows for that dialog, picks its first row,
 * presses Selecionar and collects messages until the click returns. The rows are deleted before
 * the count is asserted.
 */
package financeiro.gui.cadastros;

import static org.junit.jupiter.api.Assertions.assertEquals;

import base.Application;
import base.gui.pesquisa.FramePesquisaDialog;
import base.manager.local.FacadeFactoryLocal;
import base.manager.permissoes.UsuarioManager;

import java.awt.Window;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JMenuItem;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

import jdaap.gui.messages.DialogCloser;

import org.junit.jupiter.api.Test;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;

/**
 * "Alterar Grupo Contábil lote" over two plans that share a code: each update is refused, and the
 * user is told so. Needs the MariaDB of .ci/run and a display (Xvfb).
 */
class FrameCadastroPlanoContaControleTest {

	/**
	 * Depth-first search of a menu tree that checks each element before its children and returns
	 * the first JMenuItem with that exact text, or null. A JMenu is also a JMenuItem, so a menu
	 * with that title would match too.
	 */
	private static JMenuItem item(MenuElement m, String texto) {
		for (MenuElement filho : m.getSubElements()) {
			if (filho instanceof JMenuItem && texto.equals(((JMenuItem) filho).getText()))
				return (JMenuItem) filho;
			JMenuItem achado = item(filho, texto);
			if (achado != null)
				return achado;
		}
		return null;
	}

	@Test
	void grupoContabilEmLoteMostraAFalha() throws Exception {
		Application.iniciarSessao(FacadeFactoryLocal.newInstance(UsuarioManager.class).findByLoginSenha("admin", "admin", false));
		// When nanoTime is positive this gives an id from 900000 to 949999. For example, a
		// remainder of 23456 gives 923456, and 923457 is taken by the second plan.
		int id = 900_000 + (int) (System.nanoTime() % 50_000);
		Transaction banco = DataModulo.newTransaction();
		banco.execute("insert into tb_grupo_contabil (id_grupo_contabil, descricao) values (" + id + ", 'G" + id + "')");
		// Both plans get the code 'X'+id, the shared code that makes each update be refused.
		banco.execute("insert into tb_plano_conta (id_plano_conta, codigo, descricao, id_cliente, status) values (" + id + ", 'X" + id + "', 'A', 1, 'ATIVO'), ("
				+ (id + 1) + ", 'X" + id + "', 'B', 1, 'ATIVO')");
		FrameCadastroPlanoContaControle[] tela = new FrameCadastroPlanoContaControle[1];
		SwingUtilities.invokeAndWait(() -> {
			tela[0] = new FrameCadastroPlanoContaControle(null, false);
			// Filtering by the shared code lets the selectAll that follows cover the two plans
			// just inserted.
			tela[0].tfConsultar.setValue("X" + id);
			tela[0].refreshCampos();
			tela[0].table.selectAll();
		});
		// A concurrent list, since the test thread reads it while the click is still running on
		// the Swing thread.
		List<String> mensagens = new CopyOnWriteArrayList<String>();
		// Set only once doClick has returned, which means the whole batch, dialogs included, is
		// over.
		AtomicBoolean feito = new AtomicBoolean();
		SwingUtilities.invokeLater(() -> {
			item(tela[0].getJMenuBar(), "Alterar Grupo Contábil lote").doClick();
			feito.set(true);
		});
		// Polls up to 200 times with 100 ms sleeps, about 20 s. The sleep sits in the update part,
		// so it runs after each pass over the windows.
		for (int i = 0; i < 200 && !feito.get(); i++, Thread.sleep(100))
			for (Window w : Window.getWindows())
				if (w instanceof FramePesquisaDialog && w.isShowing() && ((FramePesquisaDialog) w).getFramePesquisa().getTable().getRowCount() > 0) {
					FramePesquisaDialog consulta = (FramePesquisaDialog) w;
					SwingUtilities.invokeLater(() -> {
						consulta.getFramePesquisa().getTable().setRowSelectionInterval(0, 0);
						FrameCadastroFechamentoCaixaReciboTest.botao(consulta, "Selecionar").doClick();
					});
					// After the selection this waits for the click to finish, gathering messages.
					// feito is then true, so the outer loop ends.
					DialogCloser.aguarda(mensagens, feito::get);
				}
		SwingUtilities.invokeAndWait(tela[0]::dispose);
		// The cleanup runs before the assertion, so a wrong count still leaves no rows behind.
		banco.execute("delete from tb_plano_conta where id_plano_conta in (" + id + ", " + (id + 1) + ")");
		banco.execute("delete from tb_grupo_contabil where id_grupo_contabil = " + id);
		banco.closeConnection();
		// Two messages are expected, one for each refused plan.
		assertEquals(2, mensagens.size());
	}
}

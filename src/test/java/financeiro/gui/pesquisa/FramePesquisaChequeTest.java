/*
 * Holds two checks on the cheque search. The first builds and packs the screen on the Swing thread
 * and collects the search panel's labels that begin with "Busca". It also compares the height of
 * the situação combo with that of the org combo. The second stores a bank account and a deposited
 * cheque of 40 dated today, then starts the static conciliation for that cheque with a callback
 * that counts down a latch. It fills the date dialog with the deposit date, clicks its first
 * bottom button, waits for the callback and reads the cheque's situação from the table.
 */
package financeiro.gui.pesquisa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import base.Application;
import base.manager.local.FacadeFactoryLocal;
import base.manager.permissoes.UsuarioManager;
import base.security.Session;

import financeiro.persistencia.tables.AgenciaConta;
import financeiro.persistencia.tables.Cheque;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.sql.Date;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import jdaap.gui.components.data.SQLData;
import jdaap.gui.messages.DateDialog;
import jdaap.gui.messages.DialogCloser;

import org.junit.jupiter.api.Test;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;
import swa.persistency.manager.ObjectManager;

/**
 * The cheques' search as the menu opens it: the search field has one caption, the screen's own
 * "Buscar:", and the Situação check-combo, which the screen gives no size, is at least as high as the Org
 * combo below it. Its "Conciliar Cheque" action conciliates a deposited cheque on the date given.
 * Needs the MariaDB of .ci/run and a display (Xvfb).
 */
class FramePesquisaChequeTest {

	@Test
	void legendaDaBuscaEComboDeSituacaoSeVeem() throws Exception {
		Application.iniciarSessao(FacadeFactoryLocal.newInstance(UsuarioManager.class).findByLoginSenha("admin", "admin", false));
		List<String> legendas = new ArrayList<String>();
		int[] alturas = new int[2];
		SwingUtilities.invokeAndWait(() -> {
			FramePesquisaCheque tela = new FramePesquisaCheque(null, false);
			tela.pack();
			// Only direct children of the search panel are scanned; a label nested deeper is not
			// counted.
			for (Component c : tela.getPanelSearch().getComponents())
				if (c instanceof JLabel && ((JLabel) c).getText().startsWith("Busca"))
					legendas.add(((JLabel) c).getText());
			// Heights are only meaningful after pack, which lays the components out.
			alturas[0] = tela.tfSituacaoCheque.getHeight();
			alturas[1] = tela.tfOrg.getHeight();
			tela.dispose();
		});
		assertEquals(List.of("Buscar:"), legendas);
		assertTrue(alturas[0] >= alturas[1], alturas[0] + " px");
	}

	@Test
	void conciliarChequeDepositadoOMarcaConciliado() throws Exception {
		Application.iniciarSessao(FacadeFactoryLocal.newInstance(UsuarioManager.class).findByLoginSenha("admin", "admin", false));
		ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
		AgenciaConta banco = new AgenciaConta();
		banco.setNome("Banco " + System.nanoTime());
		banco.setNumero("8");
		banco.setStatus(AgenciaConta.ATIVO);
		banco.setIdAgencia(1);
		banco.setTipoConta(AgenciaConta.CONTA_BANCARIA);
		om.insert(banco, Session.getUsuario());
		Cheque cheque = new Cheque();
		cheque.setChequeNumero("78");
		cheque.setValorCheque(40.0);
		cheque.setSituacao(Cheque.DEPOSITADO);
		cheque.setDataDeposito(new Date(System.currentTimeMillis()));
		cheque.setIdAgenciaConta(banco.getIdAgenciaConta());
		cheque.setDadosBasicos(Session.getUsuario(), true);
		om.insert(cheque, Session.getUsuario());
		CountDownLatch fim = new CountDownLatch(1);
		// invokeLater, because the call waits on a date dialog the test thread must fill in; the
		// callback counting down the latch marks the end of the conciliation.
		SwingUtilities.invokeLater(() -> FramePesquisaCheque.baixar(null, new ArrayList<Cheque>(List.of(cheque)), obj -> fim.countDown()));
		Window[] dialogo = new Window[1];
		// Polls until a showing DateDialog appears; if several show, the last one found is kept.
		DialogCloser.aguarda(new ArrayList<String>(), () -> {
			for (Window w : Window.getWindows())
				if (w instanceof DateDialog && w.isShowing())
					dialogo[0] = w;
			return dialogo[0] != null;
		});
		SwingUtilities.invokeAndWait(() -> {
			componente(dialogo[0], SQLData.class).setValue(cheque.getDataDeposito());
			// The buttons sit in the container at the south of the dialog's BorderLayout, and the
			// first of them is clicked to confirm the date.
			Container botoes = (Container) ((BorderLayout) ((DateDialog) dialogo[0]).getContentPane().getLayout()).getLayoutComponent(BorderLayout.SOUTH);
			((AbstractButton) botoes.getComponent(0)).doClick();
		});
		List<String> mensagens = new ArrayList<String>();
		DialogCloser.aguarda(mensagens, () -> fim.getCount() == 0);
		// If the wait saw the latch reach zero, await returns at once; otherwise up to one more
		// second is allowed and the collected messages are shown on failure.
		assertTrue(fim.await(1, TimeUnit.SECONDS), mensagens.toString());
		Transaction trx = DataModulo.newTransaction();
		// Reads the row straight from the table, so the stored value is checked rather than the
		// cheque object in memory.
		try (ResultSet rs = trx.executeQuery("select situacao from tb_cheque where id_cheque = ?", List.<Object>of(cheque.getIdCheque()))) {
			rs.next();
			assertEquals(Cheque.CONCILIADO, rs.getString(1));
		} finally {
			trx.closeConnection();
		}
	}

	/**
	 * Depth-first search of the component tree returning the first child of the given type, else
	 * the first match inside a child container, else null.
	 */
	private static <T> T componente(Container c, Class<T> tipo) {
		for (Component filho : c.getComponents()) {
			T achado = tipo.isInstance(filho) ? tipo.cast(filho) : filho instanceof Container ? componente((Container) filho, tipo) : null;
			if (achado != null)
				return achado;
		}
		return null;
	}
}

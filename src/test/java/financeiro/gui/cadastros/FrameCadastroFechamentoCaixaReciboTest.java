/*
 * Runs the receipt printing of the two cash closing screens while a daemon thread answers every
 * message box, and gathers the messages each run shows. atende scans the open windows every 100
 * ms, records each option pane's message once per window, and clicks the window's Sim button,
 * found by botao, or disposes the window when it has none. recibo builds a screen on the event
 * thread, posts the printing there, waits up to 20 s, disposes the screen and returns a copy of
 * the messages. The answering thread must be started before recibo is called and interrupted after
 * it.
 */
package financeiro.gui.cadastros;

import static org.junit.jupiter.api.Assertions.assertEquals;

import base.Application;
import base.manager.local.FacadeFactoryLocal;
import base.manager.permissoes.UsuarioManager;

import financeiro.persistencia.tables.CaixaConta;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.LockSupport;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import jdaap.gui.messages.DialogCloser;

import org.junit.jupiter.api.Test;

/**
 * After Fechar Caixa, "Imprimir comprovante?" answered Sim (the button clicked) on both cash
 * closing screens goes on to the receipt, with the seed user's configuration (no matrix printer for
 * receipts): the receipt tells what to configure. Needs the MariaDB of .ci/run and a display (Xvfb).
 */
class FrameCadastroFechamentoCaixaReciboTest {

	/**
	 * Searches c's component tree depth first, checking each child and then its subtree before the
	 * next sibling, and returns the first JButton whose text equals texto.
	 */
	static JButton botao(Container c, String texto) {
		for (Component filho : c.getComponents()) {
			if (filho instanceof JButton && texto.equals(((JButton) filho).getText()))
				return (JButton) filho;
			// A JButton is itself a Container, so a button with other text is searched inside too.
			JButton achado = filho instanceof Container ? botao((Container) filho, texto) : null;
			if (achado != null)
				return achado;
		}
		// No button with that text anywhere in the tree; atende then disposes the window.
		return null;
	}

	/**
	 * The answering thread and the event thread add to this list while the test thread clears and
	 * copies it, so a copy-on-write list is used and no lock is needed.
	 */
	private final List<String> mensagens = new CopyOnWriteArrayList<String>();

	/** Answers each message box: its Sim button clicked, or closed when it has none. */
	private void atende() {
		// Runs until the thread is interrupted, parking 100_000_000 ns (100 ms) between scans;
		// vistas keeps the windows already answered, so a box still showing while its click waits
		// in the queue is not counted or clicked again.
		for (Set<Window> vistas = new HashSet<Window>(); !Thread.interrupted(); LockSupport.parkNanos(100_000_000))
			for (Window w : Window.getWindows()) {
				// Hidden windows are skipped without asking DialogCloser for a pane.
				JOptionPane pane = w.isShowing() ? DialogCloser.optionPane(w) : null;
				if (pane != null && vistas.add(w)) {
					mensagens.add(String.valueOf(pane.getMessage()));
					JButton sim = botao(w, "Sim");
					// The click or dispose is posted to the event thread, and the scan goes on
					// without waiting for it.
					SwingUtilities.invokeLater(sim != null ? sim::doClick : w::dispose);
				}
			}
	}

	/**
	 * The screen is built with invokeAndWait so it exists before the list is cleared; the printing
	 * is posted with invokeLater so the modal boxes it opens block only the event thread while
	 * this thread polls feito.
	 */
	private <T extends Window> List<String> recibo(Supplier<T> nova, Consumer<T> imprimir) throws Exception {
		List<T> tela = new ArrayList<T>();
		SwingUtilities.invokeAndWait(() -> tela.add(nova.get()));
		// Anything shown while the screen was built is dropped; only messages from the printing
		// are returned.
		mensagens.clear();
		AtomicBoolean feito = new AtomicBoolean();
		SwingUtilities.invokeLater(() -> {
			try {
				imprimir.accept(tela.get(0));
			} catch (RuntimeException e) {
				// A runtime exception from the printing becomes a message, so the equality check
				// shows it.
				mensagens.add(e.toString());
			}
			feito.set(true);
		});
		// At most 200 × 100 ms = 20 s; if the printing has not ended by then, the screen is
		// disposed anyway and the messages seen so far are returned.
		for (int i = 0; i < 200 && !feito.get(); i++)
			Thread.sleep(100);
		SwingUtilities.invokeAndWait(tela.get(0)::dispose);
		// A copy, so the clear on the next run does not empty the list already returned.
		return new ArrayList<String>(mensagens);
	}

	/**
	 * Runs the same printing with an empty CaixaConta on screens 2 and 3, each expected to show
	 * exactly the confirmation and then the printer notice, in that order.
	 */
	@Test
	void simVaiAoRecibo() throws Exception {
		Application.iniciarSessao(FacadeFactoryLocal.newInstance(UsuarioManager.class).findByLoginSenha("admin", "admin", false));
		List<String> esperadas = List.of("Imprimir comprovante de fechamento Saldos do Caixa/Conta?", "Nenhuma Impressora encontrada.\n"
				+ "Utilize o menu Configurações > Configurações de usuário, para selecionar \numa impressora padrão, outra para recibos e opção de impressora matricial para recibo.");
		// A daemon thread, interrupted in the finally, so it stops even when an assertion fails.
		Thread atendente = new Thread(this::atende);
		atendente.setDaemon(true);
		atendente.start();
		try {
			assertEquals(esperadas, recibo(() -> new FrameCadastroFechamentoCaixaConta2(null, false), t -> t.imprimirReciboFechamento(new CaixaConta())));
			assertEquals(esperadas, recibo(() -> new FrameCadastroFechamentoCaixaConta3(null, false), t -> t.imprimirReciboFechamento(new CaixaConta())));
		} finally {
			atendente.interrupt();
		}
	}
}

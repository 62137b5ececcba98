package base;

import static org.junit.jupiter.api.Assertions.assertTrue;

import base.gui.security.GuiSecurity;
import base.manager.local.FacadeFactoryLocal;
import base.manager.permissoes.UsuarioManager;

import financeiro.gui.cadastros.nfse.FrameCadastroNotaFiscalProdutoAvulsa;

import java.awt.Window;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import jdaap.gui.messages.DialogCloser;

import org.junit.jupiter.api.Test;

/**
 * Every screen of the main window's menu opens, from the client's start (admin of the seed), with
 * no exception and no message. Needs the MariaDB of .ci/run and a display.
 */
class TelasTest {

	private final Map<String, String> falhas = new TreeMap<String, String>();

	private volatile String tela;

	private void falha(String causa) {
		falhas.merge(tela, causa, (a, b) -> a + "; " + b);
	}

	private static String causa(Throwable e) {
		while ((e instanceof InvocationTargetException || e instanceof RuntimeException) && e.getCause() != null)
			e = e.getCause();
		return e + " at " + (e.getStackTrace().length > 0 ? e.getStackTrace()[0] : "?");
	}

	/**
	 * Closes every message dialog that opens and keeps the text of an error or warning as a failure
	 * of the screen (a notice, such as a screen's note that nothing is configured yet, is none).
	 */
	private void fecharMensagens() {
		while (true) {
			for (Window w : Window.getWindows()) {
				JOptionPane pane = w instanceof JDialog && w.isShowing() ? DialogCloser.optionPane(w) : null;
				if (pane != null) {
					Object m = pane.getMessage();
					if (pane.getMessageType() == JOptionPane.ERROR_MESSAGE || pane.getMessageType() == JOptionPane.WARNING_MESSAGE)
						falha("message: " + (m instanceof Object[] ? Arrays.asList((Object[]) m).get(0) : m));
					SwingUtilities.invokeLater(w::dispose);
				}
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	@Test
	void cadaTelaDoMenuAbreSemErro() throws Exception {
		Application.iniciarSessao(FacadeFactoryLocal.newInstance(UsuarioManager.class).findByLoginSenha("admin", "admin", false));
		JFrame frame[] = new JFrame[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				frame[0] = Application.abrirFramePrincipal();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> falha(causa(e)));
		Thread closer = new Thread(this::fecharMensagens);
		closer.setDaemon(true);
		closer.start();
		for (Class<?> classe : Application.getTelas()) {
			// Opened only from FrameCadastroNotaFiscalConsumidorAvulsa, to which its constructor casts
			// its owner, as its own comment says; its constructors do not show it.
			if (classe == FrameCadastroNotaFiscalProdutoAvulsa.class)
				continue;
			tela = classe.getName();
			Window[] janela = new Window[1];
			try {
				SwingUtilities.invokeAndWait(() -> {
					try {
						janela[0] = Application.novaTela(classe);
					} catch (Exception e) {
						falha(causa(e));
					}
				});
			} catch (InvocationTargetException e) {
				falha(causa(e));
			}
			if (janela[0] == null)
				continue;
			// A modal screen blocks its show: it is shown later and closed from here.
			SwingUtilities.invokeLater(() -> GuiSecurity.show(frame[0], janela[0]));
			for (int i = 0; i < 50 && !janela[0].isShowing(); i++)
				Thread.sleep(100);
			SwingUtilities.invokeAndWait(() -> {});
			SwingUtilities.invokeAndWait(janela[0]::dispose);
		}
		closer.interrupt();
		SwingUtilities.invokeAndWait(frame[0]::dispose);
		StringBuilder lista = new StringBuilder();
		falhas.forEach((t, c) -> lista.append("\n").append(t).append(": ").append(c));
		assertTrue(falhas.isEmpty(), falhas.size() + " screens failed:" + lista);
	}
}

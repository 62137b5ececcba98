package jdaap.gui.messages;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.List;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * For tests: closes, from another thread, the next message dialog that opens, and keeps its
 * message.
 */
public class DialogCloser extends Thread {

	private volatile String message;

	public static DialogCloser start(String name) {
		DialogCloser closer = new DialogCloser();
		closer.setName(name);
		closer.setDaemon(true);
		closer.start();
		return closer;
	}

	@Override
	public void run() {
		long fim = System.currentTimeMillis() + 10000;
		while (message == null && System.currentTimeMillis() < fim) {
			for (Window w : Window.getWindows()) {
				JOptionPane pane = w instanceof JDialog && w.isShowing() ? optionPane(w) : null;
				if (pane != null) {
					message = String.valueOf(pane.getMessage());
					SwingUtilities.invokeLater(w::dispose);
					return;
				}
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	public static JOptionPane optionPane(Container c) {
		for (Component child : c.getComponents()) {
			if (child instanceof JOptionPane) {
				return (JOptionPane) child;
			}
			if (child instanceof Container) {
				JOptionPane found = optionPane((Container) child);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Waits (up to 20 s) until the condition holds, closing every message dialog shown meanwhile and
	 * adding its text to mensagens; then lets the event being handled (the one that made it hold) end.
	 */
	public static void aguarda(List<String> mensagens, BooleanSupplier condicao) throws Exception {
		for (int i = 0; i < 200 && !condicao.getAsBoolean(); i++, Thread.sleep(100)) {
			for (Window w : Window.getWindows()) {
				JOptionPane pane = w.isShowing() ? optionPane(w) : null;
				if (pane != null) {
					mensagens.add(String.valueOf(pane.getMessage()));
					SwingUtilities.invokeAndWait(w::dispose);
				}
			}
		}
		SwingUtilities.invokeAndWait(() -> {
		});
	}

	/** The message of the dialog closed, waiting for it; null when none opened. */
	public String message() throws InterruptedException {
		join(12000);
		return message;
	}

	/**
	 * Answers the first option ("Sim") of every question that opens and OK to every other message,
	 * whose text it adds to mensagens, until the returned thread is interrupted.
	 */
	public static Thread respondeSim(List<String> mensagens) {
		Thread responder = new Thread(() -> {
			for (; !Thread.interrupted(); LockSupport.parkNanos(100_000_000))
				for (Window w : Window.getWindows()) {
					JOptionPane p = w.isShowing() ? optionPane(w) : null;
					if (p != null && p.getValue() == JOptionPane.UNINITIALIZED_VALUE && (p.getOptions() != null || mensagens.add(String.valueOf(p.getMessage()))))
						SwingUtilities.invokeLater(() -> p.setValue(p.getOptions() == null ? JOptionPane.OK_OPTION : p.getOptions()[0]));
				}
		});
		responder.setDaemon(true);
		responder.start();
		return responder;
	}
}

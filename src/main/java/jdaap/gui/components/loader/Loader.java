package jdaap.gui.components.loader;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import jdaap.exceptions.GuiException;
import jdaap.gui.messages.MessagesDialog;

/**
 * Runs a piece of work off the event thread while a progress window is shown over the owner:
 * executaAtividade once (without items) or once for each item given, in order. Then, back on the
 * event thread, the window closes, finish runs and getMessagesTermino, when not null, is shown.
 * A GuiException thrown by executaAtividade stops the items left and is shown to the user.
 */
public class Loader<T> {

	protected Window owner;
	protected Collection<T> itens;
	private boolean permiteCancelar = true;
	private volatile boolean cancelado;
	private JDialog dialog;
	private JLabel label;
	private JProgressBar progress;

	public Loader(Window owner) {
		this(owner, null);
	}

	public Loader(Window owner, Collection<T> itens) {
		this.owner = owner;
		this.itens = itens;
	}

	/** The work for one item (null when the Loader has no items); runs off the event thread. */
	public void executaAtividade(Object obj) throws GuiException {
	}

	/** Text shown in the progress window while the item of this index is worked on. */
	public String getStringItem(Object obj, int index) {
		return "Processando...";
	}

	/** Message shown when the work ends; null shows none. */
	public String getMessagesTermino() {
		return "Processo concluído.";
	}

	/** Runs on the event thread once the work has ended (or was stopped). */
	public void finish() {
	}

	/** Hands an object over to the screen's fields; what it does is up to the screen. */
	public void populaCampos(Object obj) {
	}

	/** The items given to the Loader (null when it has none). */
	public ArrayList getDados() {
		if (itens == null || itens instanceof ArrayList) {
			return (ArrayList) itens;
		}
		return new ArrayList<T>(itens);
	}

	/** "n de total": the position of the item of this index among the items. */
	public String descContador(int index) {
		return (index + 1) + " de " + (itens == null ? 1 : itens.size());
	}

	public Window getWindow() {
		return owner;
	}

	public Loader<T> getLoader() {
		return this;
	}

	/**
	 * The bar of the progress window, for work that reports its own steps; it then shows the
	 * text and values set on it.
	 */
	public JProgressBar getProgressBar() {
		progress.setIndeterminate(false);
		progress.setStringPainted(true);
		return progress;
	}

	/** Stops the work before the next item. */
	public void actionCancelar() {
		cancelado = true;
	}

	/** Whether the progress window offers a button that stops before the next item. */
	public void permiteCancelar(boolean permiteCancelar) {
		this.permiteCancelar = permiteCancelar;
	}

	public void execute() {
		final ArrayList<Object> lista = new ArrayList<Object>();
		if (itens == null) {
			lista.add(null);
		} else {
			lista.addAll(itens);
		}
		criaDialog(lista.size());
		final Thread worker = new Thread(() -> trabalha(lista), "Loader");
		worker.setDaemon(true);
		// The work starts once the window is open, so that it does not change the owner's
		// components while the window is being built over them.
		dialog.addWindowListener(new WindowAdapter() {
			@Override
			public void windowOpened(WindowEvent e) {
				worker.start();
			}
		});
		if (SwingUtilities.isEventDispatchThread()) {
			dialog.setVisible(true);
		} else {
			SwingUtilities.invokeLater(() -> dialog.setVisible(true));
		}
	}

	private void trabalha(ArrayList<Object> lista) {
		Throwable erro = null;
		try {
			for (int i = 0; i < lista.size() && !cancelado; i++) {
				final Object obj = lista.get(i);
				final int index = i;
				final String texto = getStringItem(obj, index);
				SwingUtilities.invokeLater(() -> {
					label.setText(texto);
					progress.setValue(index);
				});
				executaAtividade(obj);
			}
		} catch (Throwable e) {
			e.printStackTrace();
			erro = e;
		}
		final Throwable falha = erro;
		SwingUtilities.invokeLater(() -> termina(falha));
	}

	private void termina(Throwable falha) {
		dialog.dispose();
		if (falha != null) {
			MessagesDialog.showException(owner, falha);
		}
		finish();
		if (falha == null) {
			String mensagem = getMessagesTermino();
			if (mensagem != null) {
				MessagesDialog.informMessage(owner, mensagem);
			}
		}
	}

	private void criaDialog(int total) {
		dialog = new JDialog(owner, "Aguarde...", java.awt.Dialog.ModalityType.APPLICATION_MODAL);
		dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		label = new JLabel("Processando...");
		progress = new JProgressBar(0, Math.max(1, total));
		progress.setIndeterminate(total <= 1);
		progress.setPreferredSize(new Dimension(350, 20));
		JPanel panel = new JPanel(new BorderLayout(5, 5));
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		panel.add(label, BorderLayout.NORTH);
		panel.add(progress, BorderLayout.CENTER);
		if (permiteCancelar) {
			JButton cancelar = new JButton("Cancelar");
			cancelar.addActionListener(e -> {
				cancelado = true;
				cancelar.setEnabled(false);
				label.setText("Cancelando...");
			});
			JPanel botoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
			botoes.add(cancelar);
			panel.add(botoes, BorderLayout.SOUTH);
		}
		dialog.setContentPane(panel);
		dialog.pack();
		dialog.setLocationRelativeTo(owner);
	}
}

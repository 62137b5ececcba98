/*
 * Builds a modal dialog listing the creator, creation time, last editor and change time of a
 * record that is a Base, or else a prompt to select a record. The dialog then queues a call to
 * show itself. The exibido flag, set by the setVisible override, stops that queued call from
 * showing the dialog a second time when a caller has already shown it right after construction.
 */
package base.gui.cadastros;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import java.text.SimpleDateFormat;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import jdaap.gui.components.label.Label;
import jdaap.gui.components.panel.Panel;

import swa.persistency.beans.Base;

/**
 * "Sobre este registro": who created and who last changed the record, and when. It shows itself
 * unless its creator shows it first (new FrameConfig(owner, frame)).
 */
public class FrameSobreEsteRegistro extends JDialog {

	private static final long serialVersionUID = 1L;

	private boolean exibido;

	public FrameSobreEsteRegistro(Window owner, Object registro) {
		super(owner, "Sobre este registro", ModalityType.APPLICATION_MODAL);
		Panel panel = new Panel();
		if (registro instanceof Base) {
			Base base = (Base) registro;
			panel.add(new Label("Criado pelo usuário:"), Panel.label().line(0));
			panel.add(new Label(texto(base.getId_usuario_criacao())), Panel.grid().line(0).col(1).west());
			panel.add(new Label("Em:"), Panel.label().line(1));
			panel.add(new Label(texto(base.getData_criacao())), Panel.grid().line(1).col(1).west());
			panel.add(new Label("Alterado pelo usuário:"), Panel.label().line(2));
			panel.add(new Label(texto(base.getId_usuario_alteracao())), Panel.grid().line(2).col(1).west());
			panel.add(new Label("Em:"), Panel.label().line(3));
			panel.add(new Label(texto(base.getData_alteracao())), Panel.grid().line(3).col(1).west());
		} else {
			panel.add(new Label("Selecione um registro."), Panel.grid());
		}
		JButton ok = new JButton("OK");
		ok.addActionListener(e -> dispose());
		JPanel botoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		botoes.add(ok);
		getContentPane().add(panel, BorderLayout.CENTER);
		getContentPane().add(botoes, BorderLayout.SOUTH);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		pack();
		setLocationRelativeTo(owner);
		// The queued call runs after the constructor returns. By then a caller that showed the
		// dialog at once has set exibido, so the dialog is not shown twice.
		SwingUtilities.invokeLater(() -> {
			if (!exibido)
				setVisible(true);
		});
	}

	@Override
	public void setVisible(boolean visible) {
		// Only showing sets the flag; hiding leaves it as it is, so once the dialog has been
		// shown, the queued call never reopens it.
		if (visible)
			exibido = true;
		super.setVisible(visible);
	}

	private static String texto(Object valor) {
		// Dates are printed day first, with a 24-hour time and seconds.
		if (valor instanceof java.util.Date)
			return new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format((java.util.Date) valor);
		// A missing value is shown as "-", and anything else by its toString, such as a user id
		// shown as its number.
		return valor == null ? "-" : valor.toString();
	}
}

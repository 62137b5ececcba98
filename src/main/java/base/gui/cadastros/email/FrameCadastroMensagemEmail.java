/*
 * Modal screen where the user types one subject and one message for a list of EmailObject
 * recipients. The constructor stores the list and puts its size in the title. initComponents
 * builds the subject field and a scrolled text area and renames the save button, and validaCampos
 * refuses blank input. preparaListDestinatarios stamps the typed text onto every recipient for the
 * subclass's insertOrUpdate to pass on.
 */
package base.gui.cadastros.email;

import base.beansutils.EmailObject;
import base.gui.cadastros.FrameCadastroModelo2;

import java.awt.Window;
import java.util.ArrayList;

import jdaap.gui.components.label.Label;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.scroll.Scroll;
import jdaap.gui.components.text.TextArea;
import jdaap.gui.components.text.TextField;
import jdaap.gui.messages.MessagesDialog;

/**
 * Editor of the subject and the message of an e-mail to a list of recipients; Avançar
 * (insertOrUpdate) hands the recipients, each with that subject and message, to the sending
 * window.
 */
public abstract class FrameCadastroMensagemEmail extends FrameCadastroModelo2 {

	private static final long serialVersionUID = 1L;

	protected ArrayList<EmailObject> destinatarios;

	/**
	 * Set only by the three-argument constructor (the two-argument one passes false) and read by
	 * no method of this class.
	 */
	protected boolean isBoletos;

	protected TextField tfAssunto;

	protected TextArea tfMensagem;

	public FrameCadastroMensagemEmail(Window window, ArrayList<EmailObject> destinatarios) {
		this(window, destinatarios, false);
	}

	public FrameCadastroMensagemEmail(Window window, ArrayList<EmailObject> destinatarios, boolean isBoletos) {
		super(window, true);
		this.destinatarios = destinatarios;
		this.isBoletos = isBoletos;
		// A null list gives "0 destinatário(s)" in the title; preparaListDestinatarios iterates
		// the list, so it needs a non-null one.
		setTitle("Mensagem de E-mail - " + (destinatarios == null ? 0 : destinatarios.size()) + " destinatário(s)");
	}

	@Override
	public void initComponents() {
		initTelaInfo("Mensagem de E-mail", "Informe o assunto e a mensagem do e-mail...", null);
		tfAssunto = new TextField();
		tfAssunto.setPreferredSize(500);
		tfMensagem = new TextArea();
		Scroll scroll = new Scroll(tfMensagem);
		scroll.setPreferredSize(500, 250);
		Panel panel = new Panel();
		panel.add(new Label("Assunto:"), label().line(0));
		panel.add(tfAssunto, grid().line(0).col(1).fill());
		panel.add(new Label("Mensagem:"), label().line(1).north());
		panel.add(scroll, grid().line(1).col(1).fill().expandAll());
		panelCenter.add(panel, grid().margin(10).fill().expandAll());
		btSalvar.setText("Avançar");
	}

	@Override
	protected boolean validaCampos() {
		// trim() makes a subject of only spaces count as empty: "   " shows the message and
		// returns false.
		if (tfAssunto.getValue() == null || tfAssunto.getValue().trim().isEmpty()) {
			MessagesDialog.informMessage(this, "Informe o assunto do e-mail.");
			return false;
		}
		if (tfMensagem.getValue() == null || tfMensagem.getValue().trim().isEmpty()) {
			MessagesDialog.informMessage(this, "Informe a mensagem do e-mail.");
			return false;
		}
		return true;
	}

	/**
	 * The recipients, each with the subject and the message typed.
	 */
	protected ArrayList<EmailObject> preparaListDestinatarios() {
		// The same EmailObject instances are changed in place and collected into a new list, so
		// the list given to the constructor also carries the subject and message afterwards.
		ArrayList<EmailObject> configurados = new ArrayList<EmailObject>();
		for (EmailObject email : destinatarios) {
			email.setTitulo(tfAssunto.getValue());
			email.setMensagem(tfMensagem.getValue());
			configurados.add(email);
		}
		return configurados;
	}

	@Override
	public abstract boolean insertOrUpdate();
}

/*
 * Form that registers a remittance sequence counter identified by a bank and a code.
 * insertOrUpdate always inserts a new record, starting its sequence at "0" and stamping the
 * session user. A database error whose message contains "Duplicate" is replaced by a message
 * saying that bank and identifier already exist, and any other error is shown unchanged.
 */
package financeiro.gui.cadastros;

import base.gui.annotation.Permissao;
import base.gui.cadastros.FrameCadastroModelo2;
import base.security.Session;

import financeiro.gui.lov.BancoSimpleLov;
import financeiro.persistencia.tables.SequencialRemessaBanco;

import java.awt.Window;

import jdaap.annotations.Component;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.text.TextField;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.exceptions.GenericException;

@Permissao(type = "FORM", value = "cadastro.metodo.recebimento")
public class FrameCadastroSequencialRemessaBanco extends FrameCadastroModelo2 {
	private SequencialRemessaBanco seq;
	@Component(value = "idBanco", messageValidate = "Informe o banco para o controle da sequência")
	private BancoSimpleLov tfIdBanco;

	@Component(value = "codigo", messageValidate = "Informe o código para o controle da sequência")
	private TextField tfCodigo;

	public FrameCadastroSequencialRemessaBanco(Window parent, boolean exibir) {
		super(parent, exibir);
	}

	public void initComponents() {
		initTelaInfo("Cadastro de Sequência para remessa", "Preencha os campos para cadastrar...", null);

		tfIdBanco.setPreferredSize(300);

		Panel geral = new Panel();
		geral.add(Label.with("Banco:"), label().pos(1, 0));
		geral.add(tfIdBanco, grid().pos(1, 1).west().fill());
		geral.add(Label.with("Identificador:"), label().pos(2, 0));
		geral.add(tfCodigo, grid().pos(2, 1).west().fill());
		panelCenter.add(geral);
		setResizable(false);
	}

	public Object newInstanceObject() {
		return new SequencialRemessaBanco();
	}

	@Override
	public void changeState(boolean state) {
		super.changeState(state);
		// changeState can run before tfIdBanco is assigned, and the guard skips the override in
		// that case.
		if (tfIdBanco == null) {
			return;
		}
		// After the base class applies the requested state, the bank field is disabled regardless
		// of that state.
		tfIdBanco.setState(false);
	}

	public boolean insertOrUpdate() {
		try {
			seq = (SequencialRemessaBanco) populaObjeto(seq);
			// Every new record begins its sequence at "0".
			seq.setSequencialRemessa("0");
			seq.setDadosBasicos(Session.getUsuario(), true);
			with().insert(seq, Session.getUsuario());
			dispose();
		} catch (Exception e) {
			e.printStackTrace();

			if (e.getMessage() != null && e.getMessage().contains("Duplicate")) {
				e = new GenericException("Já existe uma sequência para este banco usando este identificador!");
			}

			MessagesDialog.showException(this, e);
		}
		// Returns false on every path; after a successful insert the window has already been
		// disposed.
		return false;
	}

	public BancoSimpleLov getTfIdBanco() {
		return tfIdBanco;
	}
}

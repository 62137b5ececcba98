/*
 * Edits the organization's ContaEmail records in a form whose fields are bound by @Component to
 * the account's properties. initComponents builds the tipo combo and the form, then loads the
 * PADRAO account. Each change of the combo calls carregar, which finds the organization's account
 * of that tipo, or none. Saving goes through the parent's insertOrUpdate and then reloads the
 * session's e-mail configuration from IFacadeContaEmail.getEmailContaPadrao. newInstanceObject
 * gives a new record the session's organization and the tipo selected at that moment.
 */
package financeiro.gui.cadastros.email;

import base.gui.annotation.Permissao;
import base.gui.cadastros.FrameCadastroModelo2;
import base.manager.mail.IFacadeContaEmail;
import base.persistencia.tables.config.ContaEmail;
import base.security.Session;

import java.awt.Window;
import java.util.ArrayList;

import jdaap.annotations.Component;
import jdaap.gui.components.checkbox.Check;
import jdaap.gui.components.combo.Combo;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.text.IntTextField;
import jdaap.gui.components.text.PasswordField;
import jdaap.gui.components.text.TextField;
import jdaap.gui.messages.MessagesDialog;

/**
 * The SMTP accounts the organization sends e-mail from, one of each tipo (ContaEmail.PADRAO,
 * FINANCEIRO, NFSE): choosing the tipo shows that account, Salvar keeps it. The default account is
 * the session's e-mail configuration that the sending screens ask for.
 */
@Permissao(type = "FORM", value = "cadastro.conta.email")
public class FrameCadastroContaEmail extends FrameCadastroModelo2 {

	private static final long serialVersionUID = 1L;

	/**
	 * The record on screen; null when the organization has no account of the selected tipo. The
	 * parent reads and replaces it through getObjeto and setObjeto.
	 */
	private ContaEmail conta;

	private Combo tfTipo;

	@Component("descricao")
	private TextField tfDescricao;

	/**
	 * The two messageValidate fields are the ones marked with an asterisk in the labels.
	 */
	@Component(value = "email", messageValidate = "Informe o e-mail do remetente.")
	private TextField tfEmail;

	@Component("nomeRemetente")
	private TextField tfNomeRemetente;

	@Component(value = "servidorSmtp", messageValidate = "Informe o servidor SMTP.")
	private TextField tfServidorSmtp;

	@Component("porta")
	private IntTextField tfPorta;

	@Component("usuario")
	private TextField tfUsuario;

	@Component("senha")
	private PasswordField tfSenha;

	@Component("usarSsl")
	private Check ckUsarSsl;

	public FrameCadastroContaEmail(Window window, boolean modal) {
		super(window, modal);
	}

	@Override
	public void initComponents() {
		initTelaInfo("Contas de E-mail", "Informe o servidor SMTP de onde a organização envia os e-mails...", null);
		// Items are written as value,label pairs separated by semicolons; the value is the
		// ContaEmail tipo constant, so getValue returns the tipo.
		tfTipo = new Combo(ContaEmail.PADRAO + ",Padrão;" + ContaEmail.FINANCEIRO + ",Financeiro (boletos e cobranças);" + ContaEmail.NFSE + ",Notas fiscais");
		ckUsarSsl.setText("SSL (SMTPS)");
		Panel panel = new Panel();
		// rotulos and campos are parallel arrays: index i puts label i and field i on row i, so
		// they must keep the same length and order. The checkbox gets an empty label because its
		// own text describes it.
		String[] rotulos = { "Tipo:", "Descrição:", "E-mail do remetente:*", "Nome do remetente:", "Servidor SMTP:*", "Porta:", "Usuário:", "Senha:", "" };
		java.awt.Component[] campos = { tfTipo, tfDescricao, tfEmail, tfNomeRemetente, tfServidorSmtp, tfPorta, tfUsuario, tfSenha, ckUsarSsl };
		for (int i = 0; i < campos.length; i++) {
			panel.add(new Label(rotulos[i]), label().line(i));
			panel.add(campos[i], grid().line(i).col(1).west().fill());
		}
		tfDescricao.setPreferredSize(300);
		tfPorta.setPreferredSize(60);
		panelCenter.add(panel, grid().margin(10).fill().expandAll());
		// Every selection reloads the fields from the database, so unsaved edits of the previous
		// tipo are replaced.
		tfTipo.addActionListener(e -> carregar(tfTipo.getValue()));
		// The first load uses PADRAO, the combo's first item.
		carregar(ContaEmail.PADRAO);
	}

	/**
	 * Shows the organization's account of this tipo, or empty fields for a new one.
	 */
	private void carregar(String tipo) {
		try {
			ContaEmail filtro = new ContaEmail();
			// The filter is the session's organization plus the tipo. Only the first match is
			// shown, so when several records exist the others are not reachable from this screen.
			filtro.setId_org(Session.getOrganizacao().getIdOrg());
			filtro.setTipo(tipo);
			ArrayList<?> contas = with().findByOthersFields(filtro, Session.getUsuario());
			conta = contas.isEmpty() ? null : (ContaEmail) contas.get(0);
			copiaObjetoParaCampos(conta);
			// Clears the status message left by a previous save.
			setOutputMessage(null, null, INFORMATION);
		} catch (Exception e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		}
	}

	@Override
	public boolean insertOrUpdate() {
		// When the parent's save fails, the session configuration is left as it was.
		if (!super.insertOrUpdate())
			return false;
		try {
			// A failure here is shown, but the save has already happened: the success message
			// still appears and true is returned.
			Session.setConfigContaEmail(with(IFacadeContaEmail.class).getEmailContaPadrao(Session.getOrganizacao().getIdOrg()));
		} catch (Exception e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		}
		setOutputMessage("Conta de e-mail salva.", null, INFORMATION);
		return true;
	}

	@Override
	public Object newInstanceObject() {
		ContaEmail nova = new ContaEmail();
		nova.setId_org(Session.getOrganizacao().getIdOrg());
		nova.setTipo(tfTipo.getValue());
		return nova;
	}

	@Override
	public Object getObjeto() {
		return conta;
	}

	@Override
	public void setObjeto(Object objeto) {
		conta = (ContaEmail) objeto;
	}
}

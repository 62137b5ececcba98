/*
 * Register screen for a Perfil (person or company) on AbstractFrameCadastro, using the same object
 * hooks as the other registers. newInstanceObject gives a blank bean, setObjeto stores it and
 * refreshes the fields, and getObjeto returns it. A second constructor loads an existing perfil by
 * id through the persistence facade. populaObjeto fills in the client of the session's
 * organization when the bean has none, consultar opens FrameConsultaPerfil, and insert state
 * starts with focus on the name.
 */
package base.gui.cadastros.perfil;

import base.gui.cadastros.AbstractFrameCadastro;
import base.gui.components.lov.CidadeLov;
import base.gui.consultas.perfil.FrameConsultaPerfil;
import base.gui.security.GuiSecurity;
import base.persistencia.tables.perfil.Perfil;
import base.security.Session;

import java.awt.Window;

import jdaap.annotations.Component;
import jdaap.gui.components.combo.Combo;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.text.IntTextField;
import jdaap.gui.components.text.TextField;
import jdaap.gui.messages.MessagesDialog;

/**
 * Register of a perfil: a person or company (payer, supplier) of the client.
 */
public class FrameCadastroPerfil extends AbstractFrameCadastro {

	private static final long serialVersionUID = 1L;

	/**
	 * Protected, along with the fields, so FrameCadastroPerfilBaseSisa and other subclasses can
	 * reach the bean and the components.
	 */
	protected Perfil perfil;

	/**
	 * Declared alwaysDisable, so the id is shown but never typed.
	 */
	@Component(value = "idPerfil", alwaysDisable = true)
	protected IntTextField tfIdPerfil;
	@Component(value = "nome", messageValidate = "Informe o nome")
	protected TextField tfNome;
	@Component(value = "tipoPessoa", messageValidate = "Informe o tipo de pessoa")
	protected Combo tfTipoPessoa;
	/**
	 * CPF and CNPJ are both plain optional fields; this class does not tie either one to the
	 * chosen tipoPessoa.
	 */
	@Component("cpf")
	protected TextField tfCpf;
	@Component("cnpj")
	protected TextField tfCnpj;
	@Component("email")
	protected TextField tfEmail;
	@Component("fone")
	protected TextField tfFone;
	@Component("celular")
	protected TextField tfCelular;
	@Component("cep")
	protected TextField tfCep;
	@Component("logradouro")
	protected TextField tfLogradouro;
	@Component("numero")
	protected TextField tfNumero;
	@Component("complemento")
	protected TextField tfComplemento;
	@Component("bairro")
	protected TextField tfBairro;
	@Component("idCidade")
	protected CidadeLov tfCidade;

	public FrameCadastroPerfil(Window window, boolean modal) {
		super(window, modal);
	}

	/**
	 * Opens showing the perfil of that id.
	 */
	public FrameCadastroPerfil(Integer idPerfil, Window window, boolean modal) {
		this(window, modal);
		// A null id leaves the screen exactly as the two-argument constructor does.
		if (idPerfil == null)
			return;
		// The key is a bean with only idPerfil set. findByPrimaryKey returns the stored Perfil,
		// which setObjeto shows; on failure the exception is printed and shown in a dialog, and
		// setObjeto is not called.
		Perfil p = new Perfil();
		p.setIdPerfil(idPerfil);
		try {
			setObjeto(with().findByPrimaryKey(p, Session.getUsuario()));
		} catch (Exception e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		}
	}

	@Override
	public void initComponents() {
		initTelaInfo("Cadastro de Perfil", "Informe os dados da pessoa ou empresa...", null);
		// Stores FISICA or JURIDICA, captioned Física or Jurídica.
		tfTipoPessoa.setItens("FISICA,Física;JURIDICA,Jurídica");
		tfIdPerfil.setPreferredSize(80);
		tfNome.setPreferredSize(400);
		Panel panel = new Panel();
		panel.add(new Label("Código:"), label().line(0));
		panel.add(tfIdPerfil, grid().line(0).col(1).west());
		// btConsultar sits beside the code in column 2; pressing it runs consultar below.
		panel.add(btConsultar, grid().line(0).col(2).west());
		panel.add(new Label("Nome:*"), label().line(1));
		// width(3) spans columns 1 to 3, so name, e-mail and logradouro stretch across the
		// label-and-field pairs used in rows 3, 5, 8 and 9.
		panel.add(tfNome, grid().line(1).col(1).width(3).fill());
		panel.add(new Label("Tipo:*"), label().line(2));
		panel.add(tfTipoPessoa, grid().line(2).col(1).fill());
		panel.add(new Label("CPF:"), label().line(3));
		panel.add(tfCpf, grid().line(3).col(1).fill());
		panel.add(new Label("CNPJ:"), label().line(3).col(2));
		panel.add(tfCnpj, grid().line(3).col(3).fill());
		panel.add(new Label("E-mail:"), label().line(4));
		panel.add(tfEmail, grid().line(4).col(1).width(3).fill());
		panel.add(new Label("Fone:"), label().line(5));
		panel.add(tfFone, grid().line(5).col(1).fill());
		panel.add(new Label("Celular:"), label().line(5).col(2));
		panel.add(tfCelular, grid().line(5).col(3).fill());
		panel.add(new Label("CEP:"), label().line(6));
		panel.add(tfCep, grid().line(6).col(1).fill());
		panel.add(new Label("Logradouro:"), label().line(7));
		panel.add(tfLogradouro, grid().line(7).col(1).width(3).fill());
		panel.add(new Label("Número:"), label().line(8));
		panel.add(tfNumero, grid().line(8).col(1).fill());
		panel.add(new Label("Complemento:"), label().line(8).col(2));
		panel.add(tfComplemento, grid().line(8).col(3).fill());
		panel.add(new Label("Bairro:"), label().line(9));
		panel.add(tfBairro, grid().line(9).col(1).fill());
		panel.add(new Label("Cidade:"), label().line(9).col(2));
		panel.add(tfCidade, grid().line(9).col(3).fill());
		panelCenter.add(panel, grid().margin(10));
	}

	@Override
	protected void consultar() {
		// The search frame opens modal with this screen as its owner, through GuiSecurity.
		GuiSecurity.show(this, new FrameConsultaPerfil(this, true));
	}

	@Override
	public Object populaObjeto(Object obj) {
		// The base populaObjeto runs first, and its result is cast back to Perfil before the
		// client check.
		Perfil p = (Perfil) super.populaObjeto(obj);
		// A bean that already has a client keeps it. One without a client takes the session
		// organization's: saved while the organization's client is 5, it gets idCliente 5.
		if (p.getIdCliente() == null)
			p.setIdCliente(Session.getOrganizacao().getIdCliente());
		return p;
	}

	@Override
	public Object newInstanceObject() {
		return new Perfil();
	}

	@Override
	public Object getObjeto() {
		return perfil;
	}

	@Override
	public void setObjeto(Object objeto) {
		perfil = (Perfil) objeto;
		refreshCampos();
	}

	@Override
	public java.awt.Component getComponentFocusInsertState() {
		// Insert state focuses the name, since the code field is never editable.
		return tfNome;
	}
}

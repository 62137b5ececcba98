/*
 * Edits a collection-company record and the users linked to it. Each annotated field names a
 * property and, for some, a validation message. setObjeto keeps the loaded company, and
 * refreshCampos reloads the fields and then the user table through listarFuncionarios. Adding
 * users opens a multi-select user lookup that hides users already linked, inserts one
 * UsuarioEmpresaCobranca row per chosen user, and relists. Removing deletes the selected table
 * rows after confirmation and relists. Adding and listing both need a company with a non-null id.
 */
package financeiro.gui.cadastros;

import base.gui.Botao;
import base.gui.annotation.Permissao;
import base.gui.cadastros.AbstractFrameCadastro;
import base.gui.components.lov.PerfilLov;
import base.gui.consultas.permissoes.FrameConsultaUsuario;
import base.gui.tables.renderers.StatusCellRenderer;
import base.persistencia.tables.permissoes.Usuario;
import base.security.Session;
import base.util.validate.Validate;

import financeiro.gui.consultas.FrameConsultaEmpresaCobranca;
import financeiro.persistencia.tables.EmpresaCobranca;
import financeiro.persistencia.tables.UsuarioEmpresaCobranca;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.util.ArrayList;

import jdaap.annotations.Component;
import jdaap.gui.FrameConfig;
import jdaap.gui.components.combo.ComboStatus;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.scroll.Scroll;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.components.text.DoubleTextField;
import jdaap.gui.components.text.IntTextField;
import jdaap.gui.components.text.TextField;
import jdaap.gui.consulta.IResultConsulta;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.exceptions.GenericException;

/**
 * Classe de Cadastro de EmpresaCobranca
 */
@Permissao(type = "FORM", value = "cadastro.empresa.cobranca")
public class FrameCadastroEmpresaCobranca extends AbstractFrameCadastro {

	/**
	 * Company currently loaded, or null; it is assigned only in setObjeto and is read by every
	 * user-link action to get the company id.
	 */
	private EmpresaCobranca empresa;
	
	/**
	 * The id field is never editable, so the id comes only from the loaded record.
	 */
	@Component(value = "idEmpresaCobranca", alwaysDisable = true)
	private IntTextField tfIdEmpresaCobranca;
	@Component(value = "nome", messageValidate = "Informe a nome")
	private TextField tfNome;
	@Component(value = "idPerfil", messageValidate = "Informe o perfil da empresa")
	private PerfilLov tfPerfil;
	@Component(value = "status")
	private ComboStatus tfStatus;
	@Component(value = "valorHonorario", messageValidate = "Informe o valor de honorário")
	private DoubleTextField tfValorHonorario;
	@Component(value = "limiteEncargos")
	private DoubleTextField tfLimiteEncargos;
	@Component(value = "limiteDescontos")
	private DoubleTextField tfLimiteDescontos;
	

	/**
	 * These buttons and the table are not annotated; initComponents creates them.
	 */
	private Botao btAdicionarUsuario;
	private Botao btRemoverUsuario;
	private TableBase tbUsuarios;
	
	/**
	 * Construtor padrão
	 * @param parent
	 * @param modal
	 */
	public FrameCadastroEmpresaCobranca(Window parent, boolean modal) {
		super(parent, modal);
	}

	/**
	 * Construtor para ser utilizado pelos frames de consulta
	 * @param parent
	 * @param modal
	 * @param resultObject
	 */
	public FrameCadastroEmpresaCobranca(Window parent, boolean modal, IResultConsulta resultObject) {
		super(parent, modal);
	}
	/**
	 * Inicializa os componentes visuais
	 */
	@Override
	public void initComponents() {
		initTelaInfo("Cadastro de Empresa de cobrança", "Informe os dados da empresa...", null);
		
		tfIdEmpresaCobranca.setPreferredSize(100);
		tfNome.setPreferredSize(505);
		tfStatus.setPreferredSize(100);
		tfValorHonorario.setPreferredSize(90);
		tfLimiteEncargos.setPreferredSize(90);
		tfLimiteDescontos.setPreferredSize(90);

		btAdicionarUsuario = new Botao(this, "Adicionar");
		btAdicionarUsuario.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// A company that is missing or not yet saved has no id to put in the link rows, so
				// the lookup is not opened.
				if (empresa == null || empresa.getIdEmpresaCobranca() == null) {
					MessagesDialog.informMessage(FrameCadastroEmpresaCobranca.this, "Selecione uma empresa de cobrança");
					return;
				}
				// Callback for the lookup's result. It casts the selection to a list of users,
				// checks the company again, rejects an empty selection, and hands the list to
				// actionAdicionarUsuario.
				IResultConsulta ic = new IResultConsulta() {
					@Override
					public void resultConsulta(Object obj) {
						ArrayList<Usuario> usuarios = (ArrayList<Usuario>) obj;
						if (empresa == null || empresa.getIdEmpresaCobranca() == null) {
							MessagesDialog.informMessage(FrameCadastroEmpresaCobranca.this, "Selecione uma empresa de cobrança");
							return;
						}
						if (Validate.isEmpty(usuarios)) {
							MessagesDialog.informMessage(FrameCadastroEmpresaCobranca.this, "Selecione um funcionário");
							return;
						}
						actionAdicionarUsuario(usuarios);
					}
				};
				// Anonymous lookup subclass whose getWhere appends a subquery excluding users
				// already linked to this company. For company id 7 the filter ends in
				// "uec.id_empresa_cobranca = 7", so only unlinked users are listed.
				FrameConsultaUsuario fc = new FrameConsultaUsuario
						(FrameCadastroEmpresaCobranca.this, true, ic) {
					/**
					 * Exclui os usuários já vinculados à empresa
					 */
					@Override
					protected String getWhere() {
						String where = super.getWhere();
						where += " and u.id_usuario not in ( " +
						"\t\t\tselect " +
						"\t\t\t\tuec.id_usuario " +
						"\t\t\tfrom " +
						"\t\t\t\ttb_usuario_empresa_cobranca uec " +
						"\t\t\twhere " +
						"\t\t\t\tuec.id_usuario = u.id_usuario " +
						"               and uec.id_empresa_cobranca = " + empresa.getIdEmpresaCobranca() + "\t) ";
						return where;
					}
				};
				// Multiple selection lets the callback receive several users. The search runs
				// before the lookup is shown, so results are already present when it opens.
				fc.setMultipleSelection(true);
				fc.getFramePesquisa().pesquisar();
				new FrameConfig(FrameCadastroEmpresaCobranca.this, fc);
			}
		});
		
		btRemoverUsuario = new Botao(this, "Remover");
		btRemoverUsuario.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				actionRemoverUsuario();
			}
		});
		
		// Each column gives a header, the row property it shows and a width. The last column shows
		// the key of the link row.
		ArrayList<CellConfig> columns = new ArrayList<CellConfig>();
		columns.add(new CellConfig("Nr.", "$nr", 40));
		columns.add(new CellConfig("Usuário", "_usuario", 100));
		columns.add(new CellConfig("Funcionário", "_funcionario", 203));
		columns.add(new CellConfig("Grupo", "_grupoUsuario", 75));
		columns.add(new CellConfig("Status", "_statusUsuario", 60));
		columns.add(new CellConfig("Código", "idUsuarioEmpresaCobranca", 60));
		tbUsuarios = new TableBase(columns, true);
		tbUsuarios.setAutoresizeOff();
		// The renderer is attached by header text, so it must match the "Status" header above.
		tbUsuarios.addCellRenderer("Status", new StatusCellRenderer());
		Scroll scroll = new Scroll(tbUsuarios);	
		scroll.setPreferredSize(540, 200);
		
		Panel panelUsuarios = Panel.withBorderedTitle("Usuários");
		// The scroll spans two grid columns in row 0, and the two buttons sit side by side in row
		// 1 beneath it.
		panelUsuarios.add(scroll, grid().pos(0, 0).west().fill().width(2));
		panelUsuarios.add(btAdicionarUsuario, grid().pos(1, 0).west());
		panelUsuarios.add(btRemoverUsuario, grid().pos(1, 1).west());
		
		Panel geral = new Panel();
		geral.add(new Label("Código:"), label().pos(0, 0));
		geral.add(tfIdEmpresaCobranca, grid().pos(0, 1).west());
		// btConsultar comes from the base class and sits beside the id field.
		geral.add(btConsultar, grid().pos(0, 2).west());		
		geral.add(Label.deprecated("Nome:*"), label().pos(1, 0));
		geral.add(tfNome, grid().pos(1, 1).width(5).west().fill());
		
		geral.add(new Label("Perfil:*"), label().pos(2, 0));
		geral.add(tfPerfil, grid().pos(2, 1).width(5).west().fill());		
		geral.add(new Label("Status:*"), label().pos(3, 0));
		geral.add(tfStatus, grid().pos(3, 1).west());
		geral.add(new Label("Honorários (%):"), label().pos(4, 0));
		geral.add(tfValorHonorario, grid().pos(4, 1).west().fill());
		geral.add(new Label("Limite de Encargos (%):"), label().pos(4, 2));
		geral.add(tfLimiteEncargos, grid().pos(4, 3).west());
		geral.add(new Label("Limite de Descontos (%):"), label().pos(4, 4));
		geral.add(tfLimiteDescontos, grid().pos(4, 5).west());
		// The users panel goes in row 5 and spans the same five columns as the name and profile
		// fields.
		geral.add(panelUsuarios, grid().pos(5, 1).width(5).fill().expandHorizontal());
		
		panelCenter.add(geral);
	}
	/**
	 * Vincula os usuários selecionados à empresa
	 * @param usuarios
	 */
	private void actionAdicionarUsuario(ArrayList<Usuario> usuarios) {
		// The company is checked again, because this method inserts rows keyed by its id.
		if (empresa == null || empresa.getIdEmpresaCobranca() == null) {
			MessagesDialog.informMessage(FrameCadastroEmpresaCobranca.this, "Selecione uma empresa de cobrança");
			return;
		}
		if (Validate.isEmpty(usuarios)) {
			MessagesDialog.informMessage(FrameCadastroEmpresaCobranca.this, "Selecione um usuário");
			return;
		}
		try {			
			// Each user gets its own insert. The catch is outside the loop, so on an exception the
			// rows already inserted stay and the remaining users are skipped.
			for (Usuario usuario : usuarios) {
				UsuarioEmpresaCobranca fec = new UsuarioEmpresaCobranca();
				fec.setIdEmpresaCobranca(empresa.getIdEmpresaCobranca());
				fec.setIdUsuario(usuario.getIdUsuario());
				fec.setDadosBasicos(Session.getUsuario(), true);
				with().insert(fec, Session.getUsuario());
			}
		} catch (RemoteException e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		} catch (GenericException e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		}
		// The list is reloaded whether or not the inserts succeeded, so the table shows what was
		// actually stored.
		listarFuncionarios();
	}

	/**
	 * Remove os usuários selecionados na tabela
	 */
	private void actionRemoverUsuario() {
		// The selected items are the UsuarioEmpresaCobranca rows loaded by listarFuncionarios, so
		// they can be passed straight to deleteAll.
		if (Validate.isEmpty(tbUsuarios.getSelectedItens())) {
			MessagesDialog.informMessage(this, "Selecione um usuário");
			return;
		}
		if (!MessagesDialog.confirmMessageSimNao(this, "Remover", "Deseja remover os usuários selecionados?")) {
			return;
		}
		try {
			with().deleteAll(tbUsuarios.getSelectedItens(), Session.getUsuario());
		} catch (RemoteException e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		} catch (GenericException e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		}
		// The table is reloaded after the delete attempt, whatever its outcome.
		listarFuncionarios();
	}
	/**
	 * Lista os funcionarios da empresa
	 */
	private void listarFuncionarios() {
		// The table is cleared first, so no rows remain when there is no saved company.
		tbUsuarios.clear();
		// When no company is loaded or it has no id yet, the table stays empty.
		if (empresa == null || empresa.getIdEmpresaCobranca() == null) {
			return;
		}
		try {
			// A probe UsuarioEmpresaCobranca carrying only the company id is passed to
			// findByOthersFields, and its result becomes the table's rows.
			UsuarioEmpresaCobranca fec = new UsuarioEmpresaCobranca();
			fec.setIdEmpresaCobranca(empresa.getIdEmpresaCobranca());
			ArrayList<UsuarioEmpresaCobranca> dados = with().findByOthersFields(fec, Session.getUsuario());
			tbUsuarios.setDados(dados);
		} catch (RemoteException e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		} catch (GenericException e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		}
	}
	/**
	 * @return EmpresaCobranca
	 */
	@Override
	public EmpresaCobranca getObjeto() {
		return empresa;
	}
	/**
	 * Insere o objeto.
	 */
	@Override
	public void setObjeto(Object objeto) {
		// The field is reset first, so a null or non-EmpresaCobranca argument leaves the form with
		// no company and an empty user table.
		empresa = null;
		if ( objeto instanceof EmpresaCobranca) {
			empresa = (EmpresaCobranca) objeto;
		}
		// refreshCampos also relists the users, so switching company refreshes the table.
		refreshCampos();
	}
	/**
	 * Consultar EmpresaCobranca
	 */
	@Override
	public void consultar() {
		// Opens the company lookup modally with its search already run.
		FrameConsultaEmpresaCobranca frame = new FrameConsultaEmpresaCobranca(this, true);
		frame.getFramePesquisa().pesquisar();
		new FrameConfig(this, frame);
	}
	/**
	 * @return EmpresaCobranca
	 */
	@Override
	public Object newInstanceObject() {
		return new EmpresaCobranca();
	}
	/**
	 * @return EmpresaCobranca
	 */
	@Override
	public Object populaObjeto(Object obj) {
		// After the base class fills the object from the form, the client id of the session's
		// organization is set on it.
		EmpresaCobranca emp = (EmpresaCobranca) super.populaObjeto(obj);
		emp.setIdCliente(Session.getOrganizacao().getIdCliente());
		return emp;
	}

	@Override
	protected boolean validaCampos() {
		// Base validation runs first. Both percentage limits are then optional but, when filled,
		// must lie within 0 to 100 inclusive: 100 passes, 100.5 and -1 are rejected, and an empty
		// field passes.
		if (!super.validaCampos()) {
			return false;
		}

		Double percLimiteEncargos = tfLimiteEncargos.getValue();
		if (percLimiteEncargos != null && (percLimiteEncargos < 0 || percLimiteEncargos > 100)) {
			MessagesDialog.informMessage(this, "O limite máximo de encargos deve estar entre 0 (zero) e 100 (cem) por cento.");
			return false;
		}

		Double percLimiteDescontos = tfLimiteDescontos.getValue();
		if (percLimiteDescontos != null && (percLimiteDescontos < 0 || percLimiteDescontos > 100)) {
			MessagesDialog.informMessage(this, "O limite máximo de descontos deve estar entre 0 (zero) e 100 (cem) por cento.");
			return false;
		}
		return true;
	}
	/**
	 * Método sobrescrito para devolver o componente desejado ao inserir um registro
	 */
	@Override
	public java.awt.Component getComponentFocusInsertState() {
		// When inserting, focus goes to the name field.
		return tfNome;
	}
	/**
	 * Método sobrescrito para devolver o componente desejado ao editar um registro
	 */
	@Override
	public java.awt.Component getComponentFocusNormalState() {
		// In the normal state, focus goes to the query button.
		return btConsultar;
	}

	@Override
	public void refreshCampos() {
		// Fields are refreshed before the user table is relisted from the loaded company.
		super.refreshCampos();
		listarFuncionarios();
	}
	
	
}

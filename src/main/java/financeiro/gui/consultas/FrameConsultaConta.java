/*
 * Defines a dialog that lists the bank and cash accounts the logged-in user can access. A status
 * combo is added to the search row. Each constructor stores its filters and then runs pesquisar.
 * pesquisar does the work inside a Loader: it builds a filter AgenciaConta from the session
 * client, the account type, the card flag, the combo status and the search text. It asks
 * AgenciaContaManager for the user's accounts and posts the rows to the table on the Swing event
 * thread. The status field itself is not read by the search; only the combo value is.
 */
package financeiro.gui.consultas;

import base.gui.annotation.Permissao;
import base.gui.pesquisa.FramePesquisaDialog;
import base.manager.local.FacadeFactoryLocal;
import base.security.Session;
import base.util.validate.Validate;

import financeiro.manager.AgenciaContaManager;
import financeiro.persistencia.tables.AgenciaConta;

import java.awt.Window;
import java.rmi.RemoteException;
import java.util.ArrayList;

import javax.swing.SwingUtilities;

import jdaap.exceptions.GuiException;
import jdaap.gui.components.combo.Combo;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.loader.Loader;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.consulta.IResultConsulta;

import swa.persistency.exceptions.GenericException;

@Permissao(type = "FORM", value = "consulta.conta")
public class FrameConsultaConta extends FramePesquisaDialog {
	protected String tipoConta;
	protected String status;
	protected String operacao;
	/**
	 * When true, the filter gets setIsCartao(1). When false, the card field is left unset, so no
	 * card filter is applied.
	 */
	protected boolean isCartao;
	private Combo tfStatus;

	public FrameConsultaConta(Window owner, boolean modal) {
		super(owner, modal);
		// isPesquisarDefault returns false, so each constructor starts the search itself.
		pesquisar();
	}

	public FrameConsultaConta(Window owner, boolean modal, IResultConsulta resultConsulta) {
		super(owner, modal, resultConsulta);
		pesquisar();
	}
	
	public FrameConsultaConta(Window owner, boolean modal, IResultConsulta resultConsulta, boolean isCartao) {
		super(owner, modal, resultConsulta);
		this.isCartao = isCartao;
		pesquisar();
	}
	
	public FrameConsultaConta(Window owner, boolean modal, IResultConsulta resultConsulta, String tipoConta) {
		super(owner, modal, resultConsulta);
		this.tipoConta = tipoConta;
		pesquisar();
	}

	public FrameConsultaConta(Window owner, boolean modal, IResultConsulta resultConsulta, String tipoConta, String status, String operacao, boolean isCartao) {
		super(owner, modal, resultConsulta);
		this.tipoConta = tipoConta;
		// setStatus writes into tfStatus, so the combo must already have been created by
		// initLayout at this point.
		setStatus(status);
		setOperacao(operacao);
		this.isCartao = isCartao;
		pesquisar();
	}

	@Override
	protected String getTitulo() {
		return "Consulta de Conta/Caixa - Usuário";
	}

	@Override
	public void initLayout() {
		super.initLayout();

		tfStatus = new Combo(",TODOS;ATIVO,ATIVO;INATIVO,INATIVO;");

		// The button is removed and added again at position 4, so it ends up after the new status
		// label and combo.
		framePesquisa.getPanelSearch().remove(framePesquisa.getBtBuscar());
		framePesquisa.getPanelSearch().add(new Label("Status Conta: "), label().pos(0, 2));
		framePesquisa.getPanelSearch().add(tfStatus, grid().pos(0, 3));
		framePesquisa.getPanelSearch().add(framePesquisa.getBtBuscar(), grid().pos(0, 4));

	}

	@Override
	public ArrayList<CellConfig> getColumnsConfig() {
		ArrayList<CellConfig> columns = new ArrayList<CellConfig>();

		columns.add(new CellConfig("Código", "idAgenciaConta", 60));
		columns.add(new CellConfig("Conta/Caixa", "nome", 200));
		columns.add(new CellConfig("Número", "numero", 100));
		columns.add(new CellConfig("DV", "dvConta", 50));
		columns.add(new CellConfig("Tipo", "tipoConta", 100));
		columns.add(new CellConfig("Cód. Banco", "_codBanco", 100));

		return columns;
	}

	@Override
	public boolean isConsultarDefault() {
		return true;
	}

	@Override
	protected String getQuery() {
		return new AgenciaConta().toSelect();
	}

	@Override
	protected String getWhere() {
		return "";
	}

	@Override
	protected Integer getLimit() {
		return null;
	}

	@Override
	protected Class getClasse() {
		return AgenciaConta.class;
	}

	@Override
	protected String getOrderByDefault() {
		return " order by nome ";
	}

	@Override
	protected String[] getFieldsSearch() {
		return new String[] {"idAgenciaConta", "numero", "nome"};
	}

	@Override
	public boolean isPesquisarDefault() {
		return false;
	}

	@Override
	public void pesquisar() {
		Loader loader = new Loader(this) {

			@Override
			public void executaAtividade(Object obj) throws GuiException {

				try {
					AgenciaConta ac = new AgenciaConta();
					// The client comes from the current session on every run, not from the
					// constructor.
					ac.set_idCliente(Session.getOrganizacao().getIdCliente());
					ac.setTipoConta(FrameConsultaConta.this.tipoConta);

					if(FrameConsultaConta.this.isCartao){
						ac.setIsCartao(1); // 1 equivale a true
					}

					// Null checks are needed because this can run before the combo or search panel
					// exist. An empty combo value means all statuses.
					if (FrameConsultaConta.this.tfStatus != null && !FrameConsultaConta.this.tfStatus.getValue().isEmpty())
						ac.setStatus(FrameConsultaConta.this.tfStatus.getValue());
					// The search text is sent as the account name filter.
					if (FrameConsultaConta.this.framePesquisa != null && FrameConsultaConta.this.framePesquisa.getTfSearch() != null)
						ac.setNome(FrameConsultaConta.this.framePesquisa.getTfSearch().getValue());

					// Aqui a consulta vai procurar as contas que o usuário logado possui acesso;
					AgenciaContaManager acmanager = FacadeFactoryLocal.newInstance(AgenciaContaManager.class);
					// -1 and the operation are passed unchanged. The operation is null unless it
					// was set through setOperacao or the seven-argument constructor.
					final ArrayList dados = acmanager.findContasByUsuario(ac, Session.getUsuario(), -1, getOperacao());

					/* Agora popula o table com os dados retornados */
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							// é importante validar framePesquisa, senão pode dar erro
							// dependendo do tempo para carregar os dados
							if (FrameConsultaConta.this.framePesquisa != null) {
								// framePesquisa is checked again here because this runs later on
								// the event thread. A null or empty result is replaced by an empty
								// list, so the table is cleared rather than left stale.
								FrameConsultaConta.this.framePesquisa.getTable().setDados(Validate.isNotEmpty(dados) ? dados : new ArrayList(0));
							}
						}
					});

				} catch (RemoteException e) {
					// No rows are posted, so the table keeps its previous contents; the failure is
					// shown.
					e.printStackTrace();
					throw new GuiException(e);
				} catch (GenericException e) {
					e.printStackTrace();
					// Both failure types are wrapped in GuiException so that the Loader receives
					// them.
					throw new GuiException(e);
				}

			}

			@Override
			public String getStringItem(Object obj, int index) {
				return "Pesquisando...";
			}

			public String getMessagesTermino() {
				return null;
			}
		};

		loader.execute();

	}

	public String getTipoConta() {
		return tipoConta;
	}

	public void setTipoConta(String tipoConta) {
		this.tipoConta = tipoConta;
	}

	public String getStatus() {
		return status;
	}

	/**
	 * A non-null status is copied into the combo and the combo is disabled, so the user cannot
	 * change it. Null leaves the combo untouched. Before initLayout has run, tfStatus is null and
	 * the call fails.
	 */
	public void setStatus(String status) {
		this.status = status;
		if (status != null) {
			tfStatus.setValue(status);
			tfStatus.setEnabled(false);
		}
	}

	public Combo getTfStatus() {
		return tfStatus;
	}

	public String getOperacao() {
		return operacao;
	}

	public void setOperacao(String operacao) {
		this.operacao = operacao;
	}

}

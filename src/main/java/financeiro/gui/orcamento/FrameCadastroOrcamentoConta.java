/*
 * Edit form for a budget account of a given Orcamento, with a table of its component accounts.
 * Every standard toolbar button is hidden, but btSalvar gets a listener that calls insertData
 * directly. insertData fills the record from the plan account lookup, stamps user data, the budget
 * id and calculado=1, saves through the TelaController manager, then refreshes. refreshCampos
 * reloads the table from OrcamentoContaCalculada rows filtered by the current account's id. Adding
 * opens the component dialog, removing passes the selected rows to OrcamentoManager, and both
 * reload the table.
 */
package financeiro.gui.orcamento;

import base.gui.Botao;
import base.gui.annotation.Permissao;
import base.gui.cadastros.AbstractFrameCadastro;
import base.manager.local.FacadeFactoryLocal;
import base.security.Session;

import financeiro.gui.lov.PlanoContaLov;
import financeiro.manager.OrcamentoManager;
import financeiro.persistencia.tables.PeriodoAditamento;
import financeiro.persistencia.tables.orcamento.Orcamento;
import financeiro.persistencia.tables.orcamento.OrcamentoConta;
import financeiro.persistencia.tables.orcamento.OrcamentoContaCalculada;

import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.util.ArrayList;

import jdaap.annotations.Component;
import jdaap.gui.FrameConfig;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.scroll.Scroll;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.components.text.IntTextField;
import jdaap.gui.constructor.TelaController;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.exceptions.GenericException;

@Permissao(type = "FORM", value = "orcamento.conta.cadastro")
public class FrameCadastroOrcamentoConta extends AbstractFrameCadastro {

	private OrcamentoConta orcamentoConta;
	/**
	 * Parent budget from the constructor; insertData reads its id, so it must be non-null before a
	 * save.
	 */
	private Orcamento orcamento;

	@Component(value = "idOrcamentoConta", alwaysDisable = true)
	private IntTextField tfCodigo;
	@Component("idPlanoConta")
	private PlanoContaLov tfPlanoConta;
	private TableBase tableContas;
	private Botao btAdicionarConta;
	private Botao btRemoverConta;

	private Panel panel;

	public FrameCadastroOrcamentoConta(Window parent, boolean modal, Orcamento orcamento) {
		super(parent, modal);
		this.orcamento = orcamento;
	}

	@Override
	public void initComponents() {
		this.initTelaInfo("Cadastro Plano de Conta de Orçamento", "Informe os dados para o cadastro...", null);
		panelCenter.setLayout(new GridBagLayout());

		panel = new Panel();

		btAdicionarConta = new Botao(this, "Adicionar");
		btRemoverConta = new Botao(this, "Remover");

		// The standard buttons are hidden here, and btEditar is hidden further down.
		btConsultar.setVisible(false);
		btInsert.setVisible(false);
		btSalvar.setVisible(false);
		btCancel.setVisible(false);
		btApagar.setVisible(false);
		btVoltar.setVisible(false);

		// Prepare
		tfPlanoConta.setPreferredSize(400);

		// TABLE
		ArrayList<CellConfig> columns = new ArrayList<>();
		// Column keys name properties of the OrcamentoContaCalculada rows that listarContas loads.
		columns.add(new CellConfig("Cód.", "_codigoPlanoConta", 200));
		columns.add(new CellConfig("Plano de Conta", "_planoConta", 600));
		columns.add(new CellConfig("%", "percentual", 50));
		tableContas = new TableBase(columns, true);

		// Prepare
		tfCodigo.setPreferredSize(100, 23);

		// Assemble
		panel.add(new Label("Código:"), grid().line(0).col(0).east());
		panel.add(tfCodigo, grid().line(0).col(1));
		panel.add(btConsultar, grid().line(0).col(2).west());

		panel.add(new Label("Plano de Conta:"), grid().line(1).col(0).east());
		panel.add(tfPlanoConta, grid().line(1).col(1).width(3));

		Panel panel1 = new Panel("Planos de Conta Componentes");
		Scroll scroll = new Scroll(tableContas);
		scroll.setPreferredSize(200, 150);
		panel1.add(scroll, grid().line(0).col(0).expandAll().width(5));
		panel1.add(btAdicionarConta, grid().line(1).col(0));
		panel1.add(btRemoverConta, grid().line(1).col(1));
		btAdicionarConta.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				adicionarConta();
			}
		});
		btRemoverConta.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				removerConta();
			}
		});

		// Runs insertData directly; any failure is only printed to the console and the user sees
		// no message.
		btSalvar.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					insertData();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
		});

		panel.add(panel1, grid().line(5).col(0).width(4).expandAll());

		btEditar.setVisible(false);
		panelCenter.add(panel, grid().expandAll());

	}

	@Override
	public Object newInstanceObject() {
		return new PeriodoAditamento();
	}

	@Override
	protected void insertData() throws Exception {
		// The populaObjeto override ignores its argument and works on the orcamentoConta field,
		// creating it when null.
		this.orcamentoConta = (OrcamentoConta) populaObjeto(orcamentoConta);
		this.orcamentoConta.setDadosBasicos(Session.getUsuario(), true);
		this.orcamentoConta.setIdOrcamento(orcamento.getIdOrcamento());
		// Marks the account as calculated (1) on every save.
		this.orcamentoConta.setCalculado(1);
		// Keeps the returned instance, so listarContas then filters by the stored id.
		this.orcamentoConta = TelaController.getInstance().getManager().insertOrUpdate(orcamentoConta);
		this.refreshCampos();
	}

	@Override
	protected void updateData() throws Exception {
	}

	@Override
	public void changeState(boolean enable) {
		super.changeState(enable);
		if (tfPlanoConta != null) {
			tfPlanoConta.setState(!enable);
		}
	}

	@Override
	public OrcamentoConta getObjeto() {
		return orcamentoConta;
	}

	@Override
	public void setObjeto(Object objeto) {
		this.orcamentoConta = (OrcamentoConta) objeto;
		refreshCampos();
	}

	@Override
	public void consultar() {
		FrameConsultaOrcamentoConta fc = new FrameConsultaOrcamentoConta(this, true);
		new FrameConfig(fc);
	}

	@Override
	public void refreshCampos() {
		super.refreshCampos();
		listarContas();
	}

	public void listarContas() {
		tableContas.clear();
		// Without a current account the table stays empty after the clear.
		if (orcamentoConta != null) {
			OrcamentoContaCalculada occ = new OrcamentoContaCalculada();
			occ.setIdOrcamentoConta(orcamentoConta.getIdOrcamentoConta());
			try {
				ArrayList<OrcamentoContaCalculada> dados = with()
						.findByOthersFields(occ, Session.getUsuario(), " ", " ", null);
				tableContas.setDados(dados);
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (GenericException e) {
				e.printStackTrace();
			}
		}
	}

	public void adicionarConta() {
		// No account means nothing to attach components to, so the click is ignored.
		if (this.orcamentoConta == null) {
			return;
		}
		FrameCadastroOrcamentoContaCalculada fc = new FrameCadastroOrcamentoContaCalculada(this, true, orcamentoConta);
		new FrameConfig(fc);
		// Reloads the table so rows added through the dialog are listed.
		listarContas();
	}

	public void removerConta() {
		// With no rows selected the click does nothing.
		if (tableContas.getSelectedItens().size() <= 0) {
			return;
		}

		try {
			OrcamentoManager om = FacadeFactoryLocal.newInstance(OrcamentoManager.class);
			// Rows exist only after listarContas ran with a non-null account, so orcamentoConta is
			// set here.
			om.removerContaCalculada(tableContas.getSelectedItens(), orcamentoConta.getIdOrcamentoConta(), Session.getUsuario());
			listarContas();
		} catch (Exception e) {
			e.printStackTrace();
			MessagesDialog.informMessage(this, "Não é possivel remover os planos de conta componente selecionados.");
		}
	}

	@Override
	protected boolean validaCampos() {
		// The plan account is the only field required.
		if (tfPlanoConta.getObject() == null) {
			MessagesDialog.informMessage(this, "Informe o Plano de Conta do Orçamento");
			return false;
		}
		return true;
	}

	@Override
	public Object populaObjeto(Object obj) {
		// Creates the record on first use, for example on the first save of a new account.
		if (orcamentoConta == null) {
			orcamentoConta = new OrcamentoConta();
		}
		// An empty lookup leaves the plan account id already stored on the record.
		if (tfPlanoConta.getObject() != null) {
			orcamentoConta.setIdPlanoConta(tfPlanoConta.getObject().getIdPlanoConta());
		}

		return orcamentoConta;
	}

}

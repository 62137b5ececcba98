/*
 * Edits one item of a purchase request in a dialog, switching between a stock-product form and a
 * free-text (avulso) form with the isEstoque checkbox. changeIsEstoque shows one bordered panel,
 * hides the other, moves the shared quantity field into the visible one and clears the hidden
 * panel's inputs, so only the active mode's values reach populaObjeto. validaCampos checks the
 * quantity and the active mode's fields before the base checks. insertOrUpdate rejects an inactive
 * stock product, fills situation, parent request, stock flag and account, saves through the shared
 * manager and closes the dialog.
 */
package financeiro.gui.comprasestoque;

import base.gui.Botao;
import base.gui.GuiUtil;
import base.gui.annotation.Permissao;
import base.gui.cadastros.FrameCadastroModelo2;
import base.gui.security.GuiSecurity;
import base.gui.security.PermissoesController;

import financeiro.gui.lov.PlanoContaDespesaLov;
import financeiro.gui.lov.ProdutoLov;
import financeiro.persistencia.tables.comprasestoque.ProdutoSolicitacaoCompra;
import financeiro.persistencia.tables.comprasestoque.SolicitacaoCompra;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jdaap.annotations.Component;
import jdaap.gui.components.checkbox.Check;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.text.DoubleTextField;
import jdaap.gui.components.text.TextArea;
import jdaap.gui.components.text.TextField;
import jdaap.gui.constructor.TelaController;
import jdaap.gui.consulta.IResultConsulta;
import jdaap.gui.messages.MessagesDialog;

/**
 * GUI Cadastro de Produto que pertence a uma Solicitação de Compra.
 * Paralelo a Classe ProdutoSolicitacaoCompra
 */

@Permissao(type = "FORM", value = "modulo.compras.estoque.solicitacao.compra.adicionar.produto")
public class FrameCadastroProdutoSolicitacaoCompra extends FrameCadastroModelo2 implements IResultConsulta {
	/**
	 * Item being edited; it is replaced by setObjeto and by the saved instance returned from the
	 * manager in insertOrUpdate.
	 */
	private ProdutoSolicitacaoCompra produto;
	/**
	 * Parent request, set only by the second constructor; when present its id is copied onto the
	 * item on save, otherwise the item keeps whatever parent id it already carries.
	 */
	private SolicitacaoCompra solicitacao;

	@Component("isEstoque")
	private Check isEstoque;

	@Component("justificativa")
	private TextArea tfJustificativa;

	@Component("referenciaFabricante")
	private TextArea tfReferenciaFabricante;

	@Component("descricao")
	private TextField tfDescricao;

	/**
	 * Quantity belongs to both forms, so changeIsEstoque moves this single field into whichever
	 * panel is visible.
	 */
	@Component(value = "quantidade", isObrigatorio = true, messageValidate = "Informe a Quantidade do Produto")
	private DoubleTextField tfQuantidade;

	@Component("situacao")
	private TextField tfSituacao;

	@Component(value = "idProduto")
	private ProdutoLov tfProduto;

	/**
	 * Account for a non-stock item; for a stock item insertOrUpdate overwrites it with the
	 * selected product's own account.
	 */
	@Component(value = "idPlanoConta")
	private PlanoContaDespesaLov tfPlanoConta;

	Panel geral;
	Panel panelEstoque, panelNotEstoque;

	public FrameCadastroProdutoSolicitacaoCompra(Window window, boolean modal) {
		super(window, modal);
	}

	/**
	 * Used to add a new item under an existing request; the request's id is applied to the item
	 * only at save time.
	 */
	public FrameCadastroProdutoSolicitacaoCompra(Window window, SolicitacaoCompra solicitacao, boolean modal) {
		super(window, modal);
		this.solicitacao = solicitacao;
	}

	/**
	 * Opens an existing item: loads it into the fields, then calls changeIsEstoque so the visible
	 * panel matches the checkbox.
	 */
	public FrameCadastroProdutoSolicitacaoCompra(Window window, ProdutoSolicitacaoCompra produto, boolean modal) {
		super(window, modal);
		this.produto = produto;
		setObjeto(produto);
		changeIsEstoque();
	}

	public Object newInstanceObject() {
		return new ProdutoSolicitacaoCompra();
	}

	@Override
	public Object getObjeto() {
		return produto;
	}

	@Override
	public void setObjeto(Object obj) {
		produto = (ProdutoSolicitacaoCompra) obj;
		refreshCampos();
	}

	@Override
	public void refreshCampos() {
		// A new item, or one with no situation, shows the waiting status in the read-only field
		// before the base class refreshes the bound fields.
		if (produto == null || produto.getSituacao() == null) {
			tfSituacao.setBackground(GuiUtil.getAzulClaro());
			tfSituacao.setValue(ProdutoSolicitacaoCompra.AGUARDANDO);
		}
		super.refreshCampos();
	}

	public java.awt.Component getComponentFocusInsertState() {
		return tfQuantidade;
	}

	public java.awt.Component getComponentFocusNormalState() {
		return tfQuantidade;
	}

	public boolean insertOrUpdate() {
		// The inactive check runs before population, so the item is untouched when it fails; the
		// status must equal the exact string INATIVO.
		if (isEstoque.isSelected() && tfProduto.getObject() != null && tfProduto.getObject().getStatus()
				.equals("INATIVO")) {
			MessagesDialog.errorMessage(this, "Erro: Produto selecionado possui o status Inativo.");
			return false;
		}

		try {
			produto = (ProdutoSolicitacaoCompra) populaObjeto(produto);
			// Every save resets the item to waiting, whatever situation it had before.
			produto.setSituacao(ProdutoSolicitacaoCompra.AGUARDANDO);
			if (solicitacao != null) {
				produto.setIdSolicitacaoCompra(solicitacao.getIdSolicitacaoCompra());
			}
			// The stock flag is stored as 1 or 0.
			produto.setIsEstoque(isEstoque.isSelected() ? 1 : 0);

			if (isEstoque.isSelected() ) {
				// For stock items the account comes from the selected product, not from
				// tfPlanoConta, which stock mode clears anyway.
				produto.setIdPlanoConta(tfProduto.getObject().getIdPlanoConta());
			}

			// The manager's returned instance replaces the local reference before the dialog
			// closes; any exception during population or saving is shown and returns false,
			// leaving the dialog open.
			produto = TelaController.getInstance().getManager().insertOrUpdate(produto);
			dispose();

			return true;
		} catch (Exception e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
			return false;
		}
	}

	public void initComponents() {
		initTelaInfo("Cadastro de Produto de Solicitação de Compra", "Preencha os campos para cadastrar...", null);
		btConsultar = new Botao(this, "Consultar");

		// Se o usuário não possui permissão para informar o plano de contas, então tfPlanoConta fica desabilitado
		if (!PermissoesController.getInstance().validaPermissao(this, "modulo.compras.estoque.solicitacao.compra.vincular.plano.conta")) {
			tfPlanoConta.setState(false);
		}

		// Configuração dos campos
		tfDescricao.setPreferredSize(350, 22);
		tfQuantidade.setPreferredSize(100, 22);
		tfProduto.setPreferredSize(366, 22);
		tfJustificativa.setPreferredSize(350, 100);
		tfReferenciaFabricante.setPreferredSize(350, 100);
		tfPlanoConta.setPreferredSize(350, 22);
		isEstoque.setText("Produto de estoque");

		// Toggling the checkbox swaps panels immediately and clears the other mode's inputs.
		isEstoque.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				changeIsEstoque();
			}
		});

		// Adds an edit button that opens the product registration frame from the product field.
		tfProduto.addEditButton(FrameCadastroProduto.class, "e");
		geral = new Panel();

		panelEstoque = Panel.withBorderedTitle("Produto de estoque");
		panelNotEstoque = Panel.withBorderedTitle("Produto avulso");

		geral.add(new Label("Situação:"), label().line(0).col(0).west());
		geral.add(tfSituacao, grid().line(0).col(1).west());
		geral.add(isEstoque, grid().line(1).col(0).west().width(2));

		panelEstoque.add(new Label("Produto:*"), label().line(0).col(0));
		panelEstoque.add(tfProduto, grid().line(0).col(1).west());
		panelEstoque.add(new Label("Quantidade:*"), label().line(1).col(0));
		panelEstoque.add(tfQuantidade, grid().line(1).col(1).west());

		panelNotEstoque.add(new Label("Produto:*"), label().line(0).col(0));
		panelNotEstoque.add(tfDescricao, grid().line(0).col(1).west());
		panelNotEstoque.add(new Label("Quantidade:*"), label().line(1).col(0));
		panelEstoque.add(tfQuantidade, grid().line(1).col(1).west());
		panelNotEstoque.add(new Label("Plano Conta:"), label().line(2).col(0));
		panelNotEstoque.add(tfPlanoConta, grid().line(2).col(1).west());
		panelNotEstoque.add(new Label("Ref. Fabricante:*"), label().line(3).col(0));
		panelNotEstoque.add(tfReferenciaFabricante, grid().line(3).col(1).west());
		panelNotEstoque.add(new Label("Justificativa:*"), label().line(4).col(0));
		panelNotEstoque.add(tfJustificativa, grid().line(4).col(1).west());

		// Both panels take consecutive rows spanning three columns; changeIsEstoque keeps only one
		// of them visible.
		geral.add(panelEstoque, grid().line(2).col(0).west().expandAll().width(3));
		geral.add(panelNotEstoque, grid().line(3).col(0).west().expandAll().width(3));
		panelCenter.add(geral);

		tfSituacao.setState(false);
		tfSituacao.setPreferredSize(130, 23);
		setResizable(false);
		// Applies the layout for the checkbox's initial state and packs the dialog.
		changeIsEstoque();
	}

	@Override
	public void consultar() {		
			// Opens the product search dialog modally, with this frame as owner, through
			// GuiSecurity.
			GuiSecurity.show(this, new FrameConsultaProduto(this, true));
		
	}

	public void changeIsEstoque() {
		// If the checkbox is null the else branch runs, giving the non-stock layout.
		if (isEstoque != null && isEstoque.isSelected()) {
			panelEstoque.setVisible(true);
			panelNotEstoque.setVisible(false);
			// Adding tfQuantidade here moves the one quantity field into the visible panel; the
			// following remove makes sure it is not left in the hidden panel.
			panelEstoque.add(tfQuantidade, grid().line(1).col(1).west());
			panelNotEstoque.remove(tfQuantidade);
			// Clearing the avulso fields keeps stale description, justification, reference and
			// account values out of a stock item.
			tfDescricao.clear();
			tfJustificativa.clear();
			tfReferenciaFabricante.clear();
			tfPlanoConta.clear();
		} else {
			panelEstoque.setVisible(false);
			panelNotEstoque.setVisible(true);
			panelNotEstoque.add(tfQuantidade, grid().line(1).col(1).west());
			panelEstoque.remove(tfQuantidade);
			// Clears the product so a non-stock item is saved without a product reference.
			tfProduto.clear();
		}
		// pack resizes the non-resizable dialog to fit the panel now shown.
		pack();
	}

	@Override
	protected boolean validaCampos() {
		// Quantity must be present and positive: 0 or -2 is rejected, 0.5 is accepted.
		if (tfQuantidade.getValue() == null || tfQuantidade.getValue() <= 0) {
			MessagesDialog.errorMessage("Informe uma quantidade válida");
			return false;
		}

		// Stock mode needs a product with an id; non-stock mode needs non-empty description,
		// justification and reference, while the account stays optional. A value of only spaces
		// passes isEmpty.
		if (isEstoque != null && isEstoque.isSelected()) {
			if (tfProduto.getObject() == null || tfProduto.getObject().getIdProduto() == null) {
				MessagesDialog.errorMessage("Informe o produto");
				return false;
			}
		} else {
			if (tfDescricao.getValue() == null || tfDescricao.getValue().isEmpty()) {
				MessagesDialog.errorMessage("Informe a descrição  do produto");
				return false;
			}
			if (tfJustificativa.getValue() == null || tfJustificativa.getValue().isEmpty()) {
				MessagesDialog.errorMessage("Informe uma justificativa");
				return false;
			}
			if (tfReferenciaFabricante.getValue() == null || tfReferenciaFabricante.getValue().isEmpty()) {
				MessagesDialog.errorMessage("Informe uma referência de fabricante");
				return false;
			}
		}

		// The base checks of annotated required fields run only after the mode checks; the first
		// failing check shows its message and stops validation.
		if (!super.validaCampos()) {
			return false;
		}
		return true;
	}
}

/*
 * A Swing form that edits one OrcamentoCompra, holding its supplier, cost centre, optional freight
 * and a table of ProdutoOrcamento rows. The constructor that takes ProdutoSolicitacaoCompra items
 * builds unsaved rows from them in populaProdutos, and insertData later saves the OrcamentoCompra
 * and inserts those rows under its new id. Once the OrcamentoCompra has an id, refreshCampos and
 * the product actions reload the rows from storage through listarProdutos, and table edits to
 * quantity or unit price are written at once. The situation field's colour follows the situation,
 * and most product actions check it before doing anything.
 */
package financeiro.gui.comprasestoque;

import base.beansutils.FinanceiroUtil;
import base.gui.Botao;
import base.gui.GuiUtil;
import base.gui.annotation.Permissao;
import base.gui.cadastros.AbstractFrameCadastro;
import base.gui.components.lov.PerfilJuridicaLov;
import base.gui.security.GuiSecurity;
import base.gui.security.PermissoesController;
import base.security.Session;
import base.util.validate.Validate;

import financeiro.gui.consultas.FrameConsultaPlanoConta;
import financeiro.gui.lov.CentroCustoLov;
import financeiro.gui.lov.PlanoContaLov;
import financeiro.persistencia.tables.PlanoConta;
import financeiro.persistencia.tables.comprasestoque.OrcamentoCompra;
import financeiro.persistencia.tables.comprasestoque.Produto;
import financeiro.persistencia.tables.comprasestoque.ProdutoOrcamento;
import financeiro.persistencia.tables.comprasestoque.ProdutoSolicitacaoCompra;

import java.awt.Color;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.util.ArrayList;

import javax.swing.SwingUtilities;

import jdaap.annotations.Component;
import jdaap.exceptions.GuiException;
import jdaap.gui.FrameConfig;
import jdaap.gui.components.checkbox.Check;
import jdaap.gui.components.data.DateUtil;
import jdaap.gui.components.data.SQLData;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.scroll.Scroll;
import jdaap.gui.components.table.BooleanCellRenderer;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.components.table.IChangeSelection;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.components.text.IntTextField;
import jdaap.gui.components.text.MoneyTextField;
import jdaap.gui.components.text.TextArea;
import jdaap.gui.components.text.TextField;
import jdaap.gui.constructor.TelaController;
import jdaap.gui.consulta.IResultConsulta;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.exceptions.GenericException;

@Permissao(type = "FORM", value = "modulo.compras.cadastro.compra.produto")
public class FrameCadastroOrcamentoCompra extends AbstractFrameCadastro implements IResultConsulta {

	/**
	 * The record being edited; getObjeto returns it and every product action returns early while
	 * it is null.
	 */
	private OrcamentoCompra orcamento;
	/**
	 * Set only by the constructor that takes request items; setObjeto copies it onto each object
	 * it receives, so a replaced object keeps that cost centre.
	 */
	private Integer idCentroCusto;
	/**
	 * Source items for a new OrcamentoCompra; insertData reads getIdSolicitacaoCompra from element
	 * 0, so an insert needs this list set and non-empty.
	 */
	private ArrayList<ProdutoSolicitacaoCompra> prodsCompra;
	/**
	 * Unsaved rows built by populaProdutos and shown in the table; insertData gives these same
	 * objects their ids before inserting them.
	 */
	private ArrayList<ProdutoOrcamento> prodsOrcamento;
	
	@Component(value = "idOrcamentoCompra", alwaysDisable = true)
	private IntTextField tfIdOrcamentoCompra;
	@Component("observacao")
	private TextArea tfObservacao;
	@Component("idCentroCusto")
	private CentroCustoLov tfCentroCusto;
	@Component(value = "dataOrcamento", alwaysDisable = true)
	private SQLData tfDataOrcamento;
	/**
	 * insertData reads getIdPerfil from this field's selected object right after validaCampos
	 * passes.
	 */
	@Component(value = "idFornecedor", isObrigatorio = true, messageValidate = "Por favor, informe um fornecedor")
	private PerfilJuridicaLov tfFornecedor;
	@Component(value = "situacao", alwaysDisable = true)
	private TextField tfSituacao;
	@Component("possuiFrete")
	private Check tfPossuiFrete;
	@Component(value = "valorFrete", alwaysDisable = true)
	private MoneyTextField tfValorFrete;
	@Component(value = "idPlanoContaFrete", alwaysDisable = true)
	private PlanoContaLov tfPlanoContaFrete;

	/**
	 * changeState and listarProdutos check the buttons and table for null before using them.
	 */
	private Botao btAdicionar, btRemover, btAbrirProduto, btPlanoConta;
	private TableBase tableProdutos;

	/**
	 * Leaves orcamento null until setObjeto receives an object.
	 */
	public FrameCadastroOrcamentoCompra(Window window, boolean modal) {
		super(window, modal);
	}

	public FrameCadastroOrcamentoCompra(Window window, OrcamentoCompra oc, boolean modal) {
		super(window, modal);
		this.orcamento = oc;
		setObjeto(oc);
	}

	/**
	 * setObjeto must run before populaProdutos: it ends in refreshCampos, whose listarProdutos
	 * clears the table and returns because the new object has no id, so running populaProdutos
	 * earlier would lose its rows.
	 */
	public FrameCadastroOrcamentoCompra(Window window, ArrayList<ProdutoSolicitacaoCompra> prods, Integer idCentroCusto,
			boolean modal) {
		super(window, modal);
		this.idCentroCusto = idCentroCusto;
		orcamento = new OrcamentoCompra();
		orcamento.setIdCentroCusto(idCentroCusto);
		this.prodsCompra = prods;
		// With estado 1, changeState turns off Adicionar, Remover and Abrir Produto.
		setEstado(1);
		changeState(false);
		setObjeto(orcamento);
		populaProdutos();
	}

	@Override
	public Object newInstanceObject() {
		return new OrcamentoCompra();
	}

	@Override
	public Object getObjeto() {
		return orcamento;
	}

	/**
	 * A null argument is ignored and the current object kept.
	 */
	public void setObjeto(Object objeto) {
		if (objeto == null) {
			return;
		}
		this.orcamento = (OrcamentoCompra) objeto;

		if (idCentroCusto != null) {
			this.orcamento.setIdCentroCusto(idCentroCusto);
		}

		// refreshCampos, called at the end, sets the background again from the same situation, so
		// its colours are the ones left on screen.
		if (Validate.eq(OrcamentoCompra.AGUARDANDO, orcamento.getSituacao())) {
			tfSituacao.setBackground(GuiUtil.getAzulClaro());
		} else if (Validate.eq(OrcamentoCompra.APROVADO, orcamento.getSituacao())) {
			tfSituacao.setBackground(GuiUtil.getVerdeEscuro());
		} else if (Validate.eq(OrcamentoCompra.REJEITADO, orcamento.getSituacao())) {
			tfSituacao.setBackground(GuiUtil.getVermelhoClaro());
		}
		refreshCampos();
	}

	@Override
	protected boolean validaCampos() {
		// With freight ticked, both a plan and a positive value are needed; a value of 0 fails
		// here before the base checks run.
		if (tfPossuiFrete != null && tfPossuiFrete.isSelected() && (tfPlanoContaFrete.getObject() == null
				|| tfValorFrete == null || tfValorFrete.getValue() <= 0)) {
			MessagesDialog.errorMessage(
					"Se 'possui frete' estiver marcado, é necessário informar o plano de conta e o valor do frete");
			return false;
		}
		return super.validaCampos();
	}

	public java.awt.Component getComponentFocusInsertState() {
		return tfObservacao;
	}

	public java.awt.Component getComponentFocusNormalState() {
		return tfObservacao;
	}

	@Override
	protected void insertData() throws Exception {
		if (!validaCampos()) {
			return;
		}
		try {
			orcamento = (OrcamentoCompra) populaObjeto(orcamento);
			orcamento.setIdFornecedor(tfFornecedor.getObject().getIdPerfil());
			// A new record always starts as AGUARDANDO and dated today, which is the situation the
			// table and the remove action accept for edits.
			orcamento.setSituacao(OrcamentoCompra.AGUARDANDO);
			orcamento.setDataOrcamento(DateUtil.getSQLDate());
			orcamento.setIdSolicitacaoCompra(prodsCompra.get(0).getIdSolicitacaoCompra());
			// The returned object carries the generated id that each product row is linked to
			// below, so it replaces the local reference.
			orcamento = TelaController.getInstance().getManager().insertOrUpdate(orcamento);
			ArrayList<ProdutoOrcamento> toInsert = prodsOrcamento;
			for (ProdutoOrcamento po : toInsert) {
				// Each row gets its own id from getGen, so once inserted it counts as a saved row
				// to setValueAt.
				po.setIdProdutoOrcamento(with().getGen(po));
				po.setIdOrcamentoCompra(orcamento.getIdOrcamentoCompra());
			}
			with().insert(toInsert, Session.getUsuario());
		} catch (GuiException e) {
			e.printStackTrace();
			MessagesDialog.errorMessage(this, e.getMessage());
			return;
		}
		// Replaces the in-memory rows with the stored ones, read back by the new id.
		listarProdutos();
	}

	public void initComponents() {
		initTelaInfo("Cadastro de Orçamento de Compra", "Preencha os campos para cadastrar...",
				"compraestoque_40.png");

		tfIdOrcamentoCompra.setPreferredSize(80);
		tfObservacao.setPreferredSize(600, 80);
		tfCentroCusto.setPreferredSize(450);
		tfFornecedor.setPreferredSize(450);
		tfPlanoContaFrete.setPreferredSize(450);
		tfValorFrete.setPreferredSize(100);
  
		
		tfFornecedor.hideEditButton();
		tfSituacao.setPreferredSize(140);
		tfPossuiFrete.setText("Possui frete?");
	// Each click re-applies possuiFrete so the freight fields follow the checkbox.
	tfPossuiFrete.addActionListener(  new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				possuiFrete();
			}
		});

		Panel geral = new Panel();
		geral.add(Label.with("Código:"), label().line(0));
		geral.add(tfIdOrcamentoCompra, grid().pos(0, 1).west());

		geral.add(Label.with("Situação"), label().line(1));
		geral.add(tfSituacao, grid().pos(1, 1).west());

		geral.add(Label.with("Data Orçamento:"), label().line(2).col(0));
		geral.add(tfDataOrcamento, grid().line(2).col(1).west().width(3));

		geral.add(Label.with("Fornecedor:"), label().line(3).col(0));
		geral.add(tfFornecedor, grid().line(3).col(1).west().width(3));

		geral.add(Label.with("Centro de Custo"), label().line(4).col(0));
		geral.add(tfCentroCusto, grid().line(4).col(1).west().width(3));

		geral.add(tfPossuiFrete, grid().line(5).col(1).west().width(3));

		geral.add(Label.with("Valor Frete:"), label().line(6).col(0));
		geral.add(tfValorFrete, grid().line(6).col(1).west().width(3));

		geral.add(Label.with("Plano Conta Frete:"), label().line(7).col(0));
		geral.add(tfPlanoContaFrete, grid().line(7).col(1).west().width(3));

		geral.add(Label.with("Observacao:"), label().line(8).col(0));
		geral.add(tfObservacao, grid().line(8).col(1).west().width(3));

		Panel panelProdutos = new Panel("Produtos");
		ArrayList<CellConfig> columns = new ArrayList<>();
		columns.add(new CellConfig("Nr.", "$nr", 35));
		columns.add(new CellConfig("Estoque?", "isEstoque", 70));
		columns.add(new CellConfig("Produto", "_produto", 200));
		columns.add(new CellConfig("Qtde.", "quantidade", 70, true));
		columns.add(new CellConfig("Val. Uni", "valorUnitario", 70, true));
		columns.add(new CellConfig("Val. Total", "valorTotal", 80));
		columns.add(new CellConfig("Plano Conta", "_planoConta", 120));
		columns.add(new CellConfig("Ref. Fabricante", "referenciaFabricante", 150));
		columns.add(new CellConfig("Justificativa", "justificativa", 150));
		// The table is subclassed so that cell edits update the row object, and for saved rows the
		// stored record.
		tableProdutos = new TableBase(columns, true) {
			@Override
			public void setValueAt(Object value, int row, int col) {
				ProdutoOrcamento po = (ProdutoOrcamento) getDados().get(row);
				String colName = getColumnName(col);
				boolean alterado = false;
				// The check compares with ProdutoSolicitacaoCompra.AGUARDANDO; a null situation,
				// as on a record not yet inserted, lets the edit through.
				if (orcamento != null && orcamento.getSituacao() != null
						&& !orcamento.getSituacao().equals(ProdutoSolicitacaoCompra.AGUARDANDO)) {
					MessagesDialog.errorMessage(
							"Somente Orçamentos com situação 'AGUARDANDO' podem ter seus produtos editados");
					return;
				}
				// Rows without idProdutoOrcamento are unsaved request rows. They change only in
				// memory and are persisted later by insertData. Saved rows are updated at once,
				// and a failed update is reported and the saved values are reloaded.
				boolean podeAlterar = false;
				if (po != null && po.getIdProdutoOrcamento() != null) {
					podeAlterar = true;
				}
				// String.valueOf never returns null, so the null tests below only see the text
				// form of the value.
				String valor = String.valueOf(value);
				if ("Qtde.".equals(colName)) {
					if (valor == null || !valor.equals(po.getQuantidade())) {
						alterado = true;
					}
					// The cell value is cast straight to Double.
					po.setQuantidade((Double) value);
					// The total is recomputed from unit price and quantity with 2 as the last
					// argument, e.g. quantity 3 at 2.50 gives 7.50.
					po.setValorTotal(FinanceiroUtil.multiplica(po.getValorUnitario(), po.getQuantidade(), 2));
					try {
						if (podeAlterar) {
							with().update(po, Session.getUsuario());
						}
					} catch (Exception e) {
						e.printStackTrace();
						MessagesDialog.errorMessage(FrameCadastroOrcamentoCompra.this, e.getMessage());
						// Reloading from storage drops the rejected value from the table.
						listarProdutos();
					}
				} else if ("Val. Uni".equals(colName)) {
					if (valor == null || !valor.equals(po.getQuantidade())) {
						alterado = true;
					}
					po.setValorUnitario((Double) value);
					// Same recomputation as for quantity, now with the new unit price, e.g. 4 at
					// 1.25 gives 5.00.
					po.setValorTotal(FinanceiroUtil.multiplica(po.getValorUnitario(), po.getQuantidade(), 2));
					try {
						if (podeAlterar) {
							with().update(po, Session.getUsuario());
						}
					} catch (Exception e) {
						e.printStackTrace();
						MessagesDialog.errorMessage(FrameCadastroOrcamentoCompra.this, e.getMessage());
						listarProdutos();
					}
				}
				// The refresh is queued on the event thread so it runs after this edit has
				// returned and the new total shows.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						updateUI();
					}
				});
			}
		};
		// A double click opens the same detail window as the Abrir Produto button.
		tableProdutos.addMouse2Click(new IChangeSelection() {
			@Override
			public void onChangeSelection() {
				detalharProduto();
			}
		});
		tableProdutos.setAutoresizeOff();
		// Shows the isEstoque value through BooleanCellRenderer instead of as text.
		tableProdutos.getColumn("Estoque?").setCellRenderer(new BooleanCellRenderer());
		Scroll scroll = new Scroll(tableProdutos);
		scroll.setPreferredSize(700, 200);
		btAdicionar = new Botao(this, "Adicionar");
		btRemover = new Botao(this, "Remover");
		btAbrirProduto = new Botao(this, "Abrir Produto");
		btPlanoConta = new Botao(this, "Vincular Plano de Conta", "", ' ',
				"modulo.compras.estoque.solicitacao.compra.vincular.plano.conta");
		btAdicionar.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				adicionarProduto();
			}
		});
		btRemover.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				removerProduto();
			}
		});
		btAbrirProduto.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				detalharProduto();
			}
		});
		btPlanoConta.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				vincularPlanoConta();
			}
		});

		panelProdutos.add(scroll, grid().expandAll().width(5));
		panelProdutos.add(btAdicionar, grid().pos(1, 0));
		panelProdutos.add(btRemover, grid().pos(1, 1));
		panelProdutos.add(btAbrirProduto, grid().pos(1, 2));
		panelProdutos.add(btPlanoConta, grid().pos(1, 3));
		geral.add(panelProdutos, grid().expandAll().line(9).width(4));

		// The inherited edit, delete, insert and cancel buttons are hidden on this form.
		btEditar.setVisible(false);
		btApagar.setVisible(false);
		btInsert.setVisible(false);
		btCancel.setVisible(false);

		this.panelCenter.add(geral);
		this.setResizable(false);
		// possuiFrete sets the freight fields from the checkbox. This first call sets the starting
		// state, and each checkbox click keeps the two matched.
		possuiFrete();
	}

	@Override
	public void refreshCampos() {
		// Returning before super.refreshCampos leaves the fields untouched while there is no
		// object.
		if (orcamento == null) {
			return;
		}
		super.refreshCampos();
		if (Validate.eq(orcamento.getSituacao(), OrcamentoCompra.APROVADO)) {
			tfSituacao.setBackground(GuiUtil.getVerdeEscuro());
		} else if (Validate.eq(orcamento.getSituacao(), OrcamentoCompra.REJEITADO)) {
			// REJEITADO gets a fixed red here, and any other situation, null included, gets light
			// blue.
			tfSituacao.setBackground(new Color(255, 114, 114));
		} else {
			tfSituacao.setBackground(GuiUtil.getAzulClaro());
		}
		// For a record without an id this only clears the table.
		listarProdutos();
	}

	@Override
	public void changeState(boolean state) {
		// The base state change runs first so the settings below override it.
		super.changeState(state);
		if (btAdicionar != null) {
			// btPlanoConta is not switched here in either branch.
			if (1 == estado) {
				btAdicionar.setState(false);
				btRemover.setState(false);
				btAbrirProduto.setState(false);
			} else {
				btAdicionar.setState(true);
				btRemover.setState(true);
				btAbrirProduto.setState(true);
			}
		}

		// Without this permission the cost centre stays disabled whatever the state.
		if (!PermissoesController.getInstance()
				.validaPermissao(this, "modulo.compras.estoque.solicitacao.compra.vincular.centro.custo")) {
			tfCentroCusto.setState(false);
		}
	}

	public void possuiFrete() {
		// Unticking resets the value to 0 and clears the plan, so a record without freight keeps
		// no old freight data.
		if (!tfPossuiFrete.isSelected()) {
			tfValorFrete.setState(false);
			tfPlanoContaFrete.setState(false);
			tfValorFrete.setValue(0);
			tfPlanoContaFrete.setObject(null);
		} else {
			tfValorFrete.setState(true);
			tfPlanoContaFrete.setState(true);
		}
	}

	protected void detalharProduto() {
		// Only rows of a record that already has an id can be opened.
		if (orcamento == null || orcamento.getIdOrcamentoCompra() == null) {
			return;
		}
		ProdutoOrcamento pro = (ProdutoOrcamento) tableProdutos.getOnlySelectedItem();
		if (pro == null) {
			return;
		}
		FrameCadastroProdutoOrcamento frame = new FrameCadastroProdutoOrcamento(this, pro, orcamento, true);
		FrameConfig config = new FrameConfig(this, frame);
		// Reloads the rows from storage after the detail window is created.
		listarProdutos();
	}

	protected void vincularPlanoConta() {
		if (orcamento == null) {
			return;
		}
		// Unlike the table edit, this check needs exactly AGUARDANDO, so a null situation is
		// refused.
		if (!Validate.eq(OrcamentoCompra.AGUARDANDO, orcamento.getSituacao())) {
			MessagesDialog.informMessage(this, "Somente orçamentos 'AGUARDANDO' podem ter plano de conta vinculado ");
			return;
		}
		ProdutoOrcamento p = (ProdutoOrcamento) tableProdutos.getOnlySelectedItem();
		if (p == null) {
			return;
		}
		FrameConsultaPlanoConta fc = new FrameConsultaPlanoConta(this, true, new IResultConsulta<PlanoConta>() {

			@Override
			public void resultConsulta(PlanoConta pc) {
				// The chosen plan is stored on the selected row at once; failures are only
				// printed.
				if (pc != null) {
					try {
						p.setIdPlanoConta(pc.getIdPlanoConta());
						with().update(p, Session.getUsuario());
					} catch (RemoteException e1) {
						e1.printStackTrace();
					} catch (GenericException e1) {
						e1.printStackTrace();
					}
				}
			}
		});
		// One plan is linked to one row at a time.
		fc.setMultipleSelection(false);
		FrameConfig config = new FrameConfig(this, fc);
		listarProdutos();
	}

	private void listarProdutos() {
		if (tableProdutos == null) {
			return;
		}
		// The table is cleared first, so a record without an id ends with an empty table and a
		// failed load leaves an empty list.
		tableProdutos.clear();
		if (orcamento == null || orcamento.getIdOrcamentoCompra() == null) {
			return;
		}
		// The lookup passes a ProdutoOrcamento filled in here only with idOrcamentoCompra.
		ProdutoOrcamento produto = new ProdutoOrcamento();
		produto.setIdOrcamentoCompra(orcamento.getIdOrcamentoCompra());
		ArrayList<ProdutoOrcamento> produtos = new ArrayList<>();
		try {
			produtos = with().findByOthersFields(produto, Session.getUsuario());
		} catch (Exception e) {
			e.printStackTrace();
		}
		tableProdutos.setDados(produtos);
	}

	private void populaProdutos() {
		// Builds one row per request item; prodsCompra must be set.
		ArrayList<ProdutoOrcamento> toInsert = new ArrayList<>();
		for (ProdutoSolicitacaoCompra p : prodsCompra) {
			ProdutoOrcamento po = new ProdutoOrcamento();
			po.set_produto(p.get_produto());
			po.set_unidadeMedida(p.get_unidadeMedida());
			po.setIdProduto(p.getIdProduto());
			po.setQuantidade(p.getQuantidade());
			// Unit price and total start at 0 for each copied row, leaving prices to be typed into
			// the table.
			po.setValorUnitario(0d);
			po.setValorTotal(0d);
			po.setIsEstoque(p.getIsEstoque());
			po.setDescricao(p.getDescricao());
			po.setJustificativa(p.getJustificativa());
			po.setReferenciaFabricante(p.getReferenciaFabricante());
			po.setIdPlanoConta(p.getIdPlanoConta());
			po.set_planoConta(p.get_planoConta());
			// No idProdutoOrcamento or idOrcamentoCompra is set, so table edits on these rows stay
			// in memory until insertData.
			po.setIdProdutoSolicitacaoCompra(p.getIdProdutoSolicitacaoCompra());
			po.setDadosBasicos(Session.getUsuario(), true);
			toInsert.add(po);
		}
		prodsOrcamento = toInsert;
		tableProdutos.setDados(prodsOrcamento);
	}

	protected void removerProduto() {
		if (orcamento == null) {
			return;
		}
		if (!orcamento.getSituacao().equals(ProdutoSolicitacaoCompra.AGUARDANDO)) {
			MessagesDialog.errorMessage("Somente Orçamentos com situação 'AGUARDANDO' podem ter seus produtos editados");
			return;
		}
		// The question comes before the selection is read; an empty selection then ends without
		// deleting.
		if (!MessagesDialog.confirmMessageSimNao(this, "Remover", "Deseja remover os produtos selecionados?")) {
			return;
		}
		ArrayList<ProdutoOrcamento> produtos = tableProdutos.getSelectedItens();
		if (produtos.isEmpty()) {
			return;
		}
		try {
			// The selection is copied into a new list before deleteAll; failures are only printed
			// and the table is reloaded anyway.
			with().deleteAll(new ArrayList<>(produtos), Session.getUsuario());
		} catch (RemoteException | GenericException e) {
			e.printStackTrace();
		}
		listarProdutos();
	}

	protected void adicionarProduto() {
		if (orcamento == null) {
			return;
		}
		// Only APROVADO and REJEITADO are refused here, so any other situation may add products.
		if (orcamento.getSituacao().equals(OrcamentoCompra.APROVADO)
				|| orcamento.getSituacao().equals(OrcamentoCompra.REJEITADO)) {
			MessagesDialog.informMessage(this,
					"É permitido adicionar ou remover produtos somente em orçamentos com situação 'AGUARDANDO'");
			return;
		}
		FrameCadastroProdutoOrcamento frame = new FrameCadastroProdutoOrcamento(this, orcamento, true);
		// The add window is configured with window instead of this, and the rows are reloaded
		// afterwards.
		FrameConfig fc = new FrameConfig(window, frame);
		listarProdutos();
	}

	protected void adicionarProdutoAntigo() {
		if (orcamento == null) {
			return;
		}
		if (!orcamento.getSituacao().equals(ProdutoSolicitacaoCompra.AGUARDANDO)) {
			MessagesDialog.errorMessage("Somente Orçamentos com situação 'AGUARDANDO' podem ter seus produtos editados");
			return;
		}
		// The callback inserts one row per chosen Produto with quantity 0, linked to this record's
		// id.
		IResultConsulta ic = new IResultConsulta() {
			@Override
			public void resultConsulta(Object obj) {
				ArrayList<Produto> produtos = (ArrayList<Produto>) obj;
				if (Validate.isEmpty(produtos)) {
					return;
				}
				try {
					ArrayList<ProdutoOrcamento> toInsert = new ArrayList<>(0);
					for (Produto p : produtos) {
						ProdutoOrcamento po = new ProdutoOrcamento();
						po.setIdOrcamentoCompra(orcamento.getIdOrcamentoCompra());
						po.setIdProduto(p.getIdProduto());
						po.setQuantidade(0.0);
						po.setDadosBasicos(Session.getUsuario(), true);
						toInsert.add(po);
					}
					with().insert(toInsert, Session.getUsuario());
				} catch (Exception e) {
					e.printStackTrace();
					MessagesDialog.showException(window, e);
				}
				listarProdutos();
			}
		};
		FrameConsultaProduto frame = new FrameConsultaProduto(this, true, ic) {
			@Override
			protected String getWhere() {
				// The extra clause leaves out products that already have a row in
				// tb_produto_orcamento for this record.
				String where = super.getWhere();
				where += " and not exists (select x.id_produto from tb_produto_orcamento x where x.id_produto = p.id_produto and x.id_orcamento_compra = '"
						+ orcamento.getIdOrcamentoCompra() + "') ";
				return where;
			}
		};
		// Several products may be picked, and the search runs before the window is configured.
		frame.setMultipleSelection(true);
		frame.getFramePesquisa().pesquisar();
		FrameConfig config = new FrameConfig(this, frame);
	}

	protected void cadastrarProduto() {
		// A new product can be registered only once this record has an id.
		if (orcamento.getIdOrcamentoCompra() == null) {
			return;
		}
		FrameCadastroProduto fcp = new FrameCadastroProduto(this, true);
		GuiSecurity.show(this, fcp);
	}
}

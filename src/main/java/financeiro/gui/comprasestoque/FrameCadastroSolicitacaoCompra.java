/*
 * Drives the window for one purchase request (SolicitacaoCompra): a header form, a products tab
 * and a quotes tab, all working on the request held in the solicitacao field. When opened from
 * material-request items, it builds unsaved product rows, and insertOrUpdate stores them once the
 * new request has an id. When opened on an existing request, it loads products and quotes by that
 * id. Product actions go through the generic persistence service or ComprasEstoqueManager, after
 * which atualizarSituacao recounts product situations, saves the request's situacao and refreshes
 * the form. Quote, purchase and receipt actions open modal child windows and reload the affected
 * table after they return.
 */
package financeiro.gui.comprasestoque;

import base.gui.Botao;
import base.gui.GuiUtil;
import base.gui.cadastros.FrameCadastroModelo2;
import base.gui.components.button.ButtonPopUp;
import base.gui.tables.renderers.SituacaoComprasCellRenderer;
import base.security.Session;
import base.util.validate.Validate;

import financeiro.gui.cadastros.compras.FrameCadastroCompra;
import financeiro.gui.consultas.FrameConsultaCentroCusto;
import financeiro.gui.lov.CentroCustoLov;
import financeiro.manager.comprasestoque.ComprasEstoqueManager;
import financeiro.persistencia.tables.CentroCusto;
import financeiro.persistencia.tables.compras.Compra;
import financeiro.persistencia.tables.comprasestoque.LocalEstoque;
import financeiro.persistencia.tables.comprasestoque.OrcamentoCompra;
import financeiro.persistencia.tables.comprasestoque.ProdutoOrcamento;
import financeiro.persistencia.tables.comprasestoque.ProdutoSolicitacaoCompra;
import financeiro.persistencia.tables.comprasestoque.ProdutoSolicitacaoMaterial;
import financeiro.persistencia.tables.comprasestoque.SolicitacaoCompra;

import java.awt.Color;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.stream.Collectors;

import javax.swing.AbstractAction;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import jdaap.annotations.Component;
import jdaap.gui.FrameConfig;
import jdaap.gui.components.data.DateUtil;
import jdaap.gui.components.data.SQLData;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.scroll.Scroll;
import jdaap.gui.components.tabbed.Tabbed;
import jdaap.gui.components.table.BooleanCellRenderer;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.components.table.IChangeSelection;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.components.text.IntTextField;
import jdaap.gui.components.text.TextArea;
import jdaap.gui.components.text.TextField;
import jdaap.gui.constructor.TelaController;
import jdaap.gui.consulta.IResultConsulta;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.exceptions.GenericException;

/**
 * Hooks for the base frame's object access, focus, state switching, refresh and save are
 * overridden below so that the base frame operates on a SolicitacaoCompra.
 */
public class FrameCadastroSolicitacaoCompra extends FrameCadastroModelo2 implements IResultConsulta {
	
	/**
	 * Request being shown. Every action method returns at once while it is null, and the approve,
	 * reject and receive calls replace it with the object the manager returns.
	 */
	private SolicitacaoCompra solicitacao;
	/**
	 * Unsaved product rows built by populaProdutos. insertOrUpdate gives each one an id and the
	 * new request's id, then inserts them together. Stays null when the frame is opened on an
	 * existing request.
	 */
	private ArrayList<ProdutoSolicitacaoCompra> prodsCompra;
	/**
	 * Material-request items this frame was opened from; read only by the second constructor and
	 * by populaProdutos.
	 */
	private ArrayList<ProdutoSolicitacaoMaterial> prodsMaterial;
	
	/**
	 * The read-only header fields are also disabled explicitly in initComponents, and in
	 * changeState once the buttons exist.
	 */
	@Component(value = "idSolicitacaoCompra", alwaysDisable = true)
	private IntTextField tfIdSolicitacaoCompra;
	
	@Component("observacao")
	private TextArea tfObservacao;
	
	@Component("idCentroCusto")
	private CentroCustoLov tfCentroCusto;
	
	@Component(value = "dataSolicitacao", alwaysDisable = true)
	private SQLData tfDataSolicitacao;
	
	@Component("prazo")
	private SQLData tfPrazo;
	
	@Component(value = "situacao", alwaysDisable = true)
	private TextField tfSituacao;
	
	@Component(value = "situacaoRecebimento", alwaysDisable = true)
	private TextField tfSituacaoRecebimento;

	/**
	 * Tables, tabs and buttons are built in initComponents, so they are null until then;
	 * changeState and the listing methods test for that.
	 */
	private Tabbed tab;
	private TableBase tableProdutos;
	private TableBase tableOrcamentos;
	private Botao btNovoOrcamento;
	private Botao btVisualizarCompra;
	private Botao btReceberProdutos;
	
	private ButtonPopUp btOrcamento;
	private ButtonPopUp btProduto;

	public FrameCadastroSolicitacaoCompra(Window window, boolean modal) {
		super(window, modal);
	}
	
	/**
	 * Starts a new request from material-request items. The list must hold at least one item,
	 * since the first one's idSolicitacaoMaterial is read. tableProdutos must already exist,
	 * because populaProdutos uses it without a null check.
	 */
	public FrameCadastroSolicitacaoCompra(Window window, ArrayList<ProdutoSolicitacaoMaterial> prodsMaterial, boolean modal) {
		super(window, modal);
		this.prodsMaterial = prodsMaterial;
		solicitacao = new SolicitacaoCompra();
		solicitacao.setIdSolicitacaoMaterial(prodsMaterial.get(0).getIdSolicitacaoMaterial());
		// changeState(false) enables the form fields and the save button and disables the action
		// buttons, because those act on a stored request and this one has no id yet.
		setEstado(1);
		changeState(false);
		// The refresh run by setObjeto leaves the products table untouched, since listarProdutos
		// stops when the id is null, so the rows set by populaProdutos next stay visible.
		setObjeto(solicitacao);
		populaProdutos();
	}
	
	/**
	 * Opens a stored request; refreshCampos, reached through setObjeto, loads its products and
	 * quotes by id.
	 */
	public FrameCadastroSolicitacaoCompra(Window window, SolicitacaoCompra sc, boolean modal) {
		super(window, modal);
		this.solicitacao = sc;
		setObjeto(sc);
	}

	/**
	 * true means a saved request is being viewed: action buttons on, editable fields and save
	 * button off; false is the reverse. Example: after insertOrUpdate succeeds, changeState(true)
	 * turns on Novo Orçamento and turns off the save button. The base frame receives the inverted
	 * flag.
	 */
	@Override
	public void changeState(boolean state) {
		
		// Null when called before initComponents has created the buttons; then only the base frame
		// and the save button are switched.
		if(btNovoOrcamento != null) {
			btNovoOrcamento.setState(state);
			btVisualizarCompra.setState(state);
			btReceberProdutos.setState(state);
			btOrcamento.setState(state);
			btProduto.setState(state);
			
			// The four read-only fields are forced off in both modes.
			tfIdSolicitacaoCompra.setState(false);
			tfDataSolicitacao.setState(false);
			tfSituacao.setState(false);
			tfSituacaoRecebimento.setState(false);
			
			tfCentroCusto.setState(!state);
			tfPrazo.setState(!state);
			tfObservacao.setState(!state);
		}
		
		super.changeState(!state);
		
		btSalvar.setEnabled(!state);
	}

	public Object newInstanceObject() {
		return new SolicitacaoCompra();
	}
	
	@Override
	public Object getObjeto() {
		return solicitacao;
	}
	
	/**
	 * Any object other than a SolicitacaoCompra fails the cast. The refresh then loads both tables
	 * for the new object.
	 */
	@Override
	public void setObjeto(Object objeto) {
		solicitacao = (SolicitacaoCompra)objeto;
		refreshCampos();
	}
	
	@Override
	public java.awt.Component getComponentFocusInsertState() {
		return tfObservacao;
	}

	@Override
	public java.awt.Component getComponentFocusNormalState() {
		return tfObservacao;
	}

	/**
	 * Builds the header grid (labels in column 0, fields in column 1, rows 0 to 6), then the two
	 * tab panels with their tables and buttons, and places the tabs in row 7. Data is loaded later
	 * by refreshCampos or populaProdutos.
	 */
	public void initComponents() {
		initTelaInfo("Cadastro de Solicitação de Compra", "Preencha os campos para cadastrar...", "compraestoque_40.png");
		
		tfIdSolicitacaoCompra.setPreferredSize(150);
		tfIdSolicitacaoCompra.setPreferredSize(80);
		
		tfObservacao.setPreferredSize(600, 100);
		
		tfCentroCusto.setPreferredSize(450);
		tfSituacao.setPreferredSize(150);
		tfSituacaoRecebimento.setPreferredSize(150);
		
		tab = new Tabbed();
		
		Panel geral = new Panel();
		
		geral.add(new Label("Código:"), label().line(0));
		geral.add(tfIdSolicitacaoCompra, grid().pos(0,1).west());
		
		geral.add(new Label("Data Solicitação:"), label().line(1).col(0));
		geral.add(tfDataSolicitacao, grid().line(1).col(1).west().width(3));
		
		geral.add(new Label("Situação:"), label().line(2).col(0));
		geral.add(tfSituacao, grid().line(2).col(1).west().width(3));
		
		geral.add(Label.with("Centro de Custo"), label().line(3).col(0));
		geral.add(tfCentroCusto, grid().line(3).col(1).west().width(3));
		
		geral.add(Label.with("Prazo"), label().line(4).col(0));
		geral.add(tfPrazo, grid().line(4).col(1).west().width(2));
		
		geral.add(new Label("Situação Recebimento:"), label().line(5).col(0));
		geral.add(tfSituacaoRecebimento, grid().line(5).col(1).west().width(3));
		
		geral.add(new Label("Justificativa:"), label().line(6).col(0));
		geral.add(tfObservacao, grid().line(6).col(1).west().width(3));
		
		Panel panelProdutos = new Panel("Produtos Solicitados para compra");
		
		Panel panelOrcamentos = new Panel("Orçamentos");
		
		ArrayList<CellConfig> columns = new ArrayList<CellConfig>();
		
		// The second argument of each CellConfig matches a row property such as quantidade or
		// situacao; only Quantidade carries the extra true flag.
		columns.add(new CellConfig("Estoque?", "isEstoque", 70));
		columns.add(new CellConfig("Produto", "_produto", 200));
		columns.add(new CellConfig("Quantidade", "quantidade", 60, true));
		columns.add(new CellConfig("Situação", "situacao", 100));
		columns.add(new CellConfig("Plano Conta", "_planoConta", 150));
		columns.add(new CellConfig("Ref. Fabricante", "referenciaFabricante", 200));
		columns.add(new CellConfig("Justificativa", "justificativa", 200));

		// Cell edits are intercepted. Any edit on a row whose situacao is not AGUARDANDO is
		// refused with a message, and the cell keeps its value. On the Quantidade column the new
		// value is written to the row and saved right away with update. Other columns only reach
		// the table model through super.
		tableProdutos = new TableBase(columns, true) {
			@Override
			public void setValueAt(Object value, int row, int col) {
				
				ProdutoSolicitacaoCompra psc = (ProdutoSolicitacaoCompra) getDados().get(row);
				String colName = getColumnName(col);
				
				if (!psc.getSituacao().equals(ProdutoSolicitacaoCompra.AGUARDANDO)) {
					MessagesDialog.errorMessage("Somente produtos com situação 'AGUARDANDO' podem ter a quantidade a alterada");
					return;
				}
				
				boolean alterado = false;
				String valor = String.valueOf(value);
				
				if ("Quantidade".equals(colName)) {
					if (valor == null || !valor.equals(psc.getQuantidade()))
						alterado = true;
					// The edited value must be a Double, or this cast throws. An update error is
					// printed only, and super still stores the value in the cell.
					psc.setQuantidade((Double) value);

					try {
						with().update(psc, Session.getUsuario());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				super.setValueAt(value, row, col);
			}
 		};
		
		tableProdutos.getColumn("Estoque?").setCellRenderer(new BooleanCellRenderer());
		tableProdutos.getColumn("Situação").setCellRenderer(new SituacaoComprasCellRenderer());
		// A double click opens the product in its own window; detalharProduto ignores rows that
		// are not AGUARDANDO.
		tableProdutos.addMouse2Click(new IChangeSelection() {
			@Override
			public void onChangeSelection() {
				detalharProduto();
			}
		});
		Scroll scroll = new Scroll(tableProdutos);
		scroll.setPreferredSize(400, 250);
		tableProdutos.setAutoresizeOff();
	
		columns = new ArrayList<CellConfig>();
		
		columns.add(new CellConfig("Cód.", "idOrcamentoCompra", 50));
		columns.add(new CellConfig("Valor Total", "_valorTotal", 80));
		columns.add(new CellConfig("Fornecedor", "_fornecedor", 200));
		columns.add(new CellConfig("Centro Custo", "_centroCusto", 200));
		columns.add(new CellConfig("Situação", "situacao", 100));
		columns.add(new CellConfig("Observação", "observacao", 300));
		
		tableOrcamentos = new TableBase(columns, true);
		
		tableOrcamentos.getColumn("Situação").setCellRenderer(new SituacaoComprasCellRenderer());
		
		// A double click opens the selected quote for editing.
		tableOrcamentos.addMouse2Click(new IChangeSelection() {
			@Override
			public void onChangeSelection() {
				detalharOrcamento();
			}
		});
		tableOrcamentos.isSingleSelection();
		Scroll scroll2 = new Scroll(tableOrcamentos);
		scroll2.setPreferredSize(450, 250);
		tableOrcamentos.setAutoresizeOff();
		
		panelOrcamentos.add(scroll2, grid().expandAll().width(6));
		
		btNovoOrcamento = new Botao(this,"Novo Orçamento", null,'n',"modulo.compras.estoque.solicitacao.compra.novo.orcamento");
		btVisualizarCompra = new Botao(this,"Visualizar Compra", null,'n',"cadastro.compra");
		btReceberProdutos = new Botao(this,"Receber Produtos", null,'n',"modulo.compras.estoque.solicitacao.compra.receber.produtos");
		
		btOrcamento = new ButtonPopUp(this, "Orçamento", "", 'o', null);
		btProduto = new ButtonPopUp(this,"Produto", "", 'p', null);
		
		btOrcamento.setPreferredSize(120, 25);
		btProduto.setPreferredSize(120, 25);
		
		// Each pop-up menu item calls one action method; the second argument is a dotted key like
		// those given to the Botao buttons.
		btProduto.addMenuItem("Adicionar Produto", "modulo.compras.estoque.solicitacao.compra.adicionar.produto", "", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				adicionarProduto();
			}
		});
		
		btProduto.addMenuItem("Remover Produto", "modulo.compras.estoque.solicitacao.compra.remover.produto", "", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				removerProduto();
			}
		});
		
		btProduto.addMenuItem("Aprovar Produto", "modulo.compras.estoque.solicitacao.compra.aprovar.produto", "", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				aprovarProduto();
			}
		});
		
		btProduto.addMenuItem("Rejeitar Produto", "modulo.compras.estoque.solicitacao.compra.rejeitar.produto", "", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				rejeitarProduto();
			}
		});
		
		btOrcamento.addMenuItem("Aprovar Orçamento", "modulo.compras.estoque.solicitacao.compra.aprovar.orcamento", "", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				aprovarOrcamento();
			}
		});
		
		btOrcamento.addMenuItem("Rejeitar Orçamento", "modulo.compras.estoque.solicitacao.compra.rejeitar.orcamento", "", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				rejeitarOrcamento();
			}
		});
		
		btOrcamento.addMenuItem("Vincular Centro de Custo", "modulo.compras.estoque.solicitacao.compra.vincular.centro.custo", "", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				vincularCentroCusto();
			}
		});
		
		btNovoOrcamento.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				novoOrcamento();
			}
		});

		btVisualizarCompra.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				visualizarCompra();
			}
		});
		
		btReceberProdutos.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				receberProdutos();
			}
		});
		
		panelProdutos.add(scroll, grid().expandAll().width(5));
		panelProdutos.add(btProduto, grid().pos(1, 0));
		panelProdutos.add(btNovoOrcamento, grid().pos(1, 2).west());
		
		panelOrcamentos.add(btOrcamento, grid().pos(1, 0));
		panelOrcamentos.add(btVisualizarCompra, grid().pos(1, 1).west());
		panelOrcamentos.add(btReceberProdutos, grid().pos(1, 2).west());
		
		tab.add(panelProdutos, "Produtos");
		tab.add(panelOrcamentos, "Orçamentos");
		
		geral.add(tab, grid().expandAll().line(7).width(6));
		panelCenter.add(geral);
		
		this.setResizable(false);
		
		// Every tab switch reloads both tables from storage, so changes saved in child windows
		// appear without an explicit refresh.
		tab.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				listarOrcamentos();
				listarProdutos();
			}
		});
		
		// Today's date is a default for new requests; refreshCampos overwrites it with the stored
		// dataSolicitacao.
		tfIdSolicitacaoCompra.setState(false);
		tfSituacao.setState(false);
		tfSituacaoRecebimento.setState(false);
		tfDataSolicitacao.setValue(DateUtil.getSQLDate());
	}
	
	/**
	 * Returns silently when there is no request. Otherwise it lets the base frame fill the bound
	 * fields, reloads both tables, recolors the two status fields, and sets the id and date.
	 */
	@Override
	public void refreshCampos() {
		
		if(solicitacao == null) {
			return;
		}
		
		super.refreshCampos();
		
		listarProdutos();
		listarOrcamentos();
		
		// Colors by situacao: APROVADA dark green; APROVADA_PARCIALMENTE light green with the text
		// shortened to APROV. PARC.; REJEITADA light red; anything else, AGUARDANDO or null, light
		// blue with the text forced to AGUARDANDO.
		if (Validate.eq(solicitacao.getSituacao(),SolicitacaoCompra.APROVADA)) {
			tfSituacao.setBackground(GuiUtil.getVerdeEscuro());
		} else if (Validate.eq(solicitacao.getSituacao(), SolicitacaoCompra.APROVADA_PARCIALMENTE)) {
			tfSituacao.setBackground(GuiUtil.getVerdeClaro());
			tfSituacao.setText("APROV. PARC.");
		} else if (Validate.eq(solicitacao.getSituacao(), SolicitacaoCompra.REJEITADA)) {
			tfSituacao.setBackground(new Color(255, 114, 114));
		} else {
			tfSituacao.setBackground(GuiUtil.getAzulClaro());
			tfSituacao.setText("AGUARDANDO");
		}
		
		// Only RECEBIDO keeps the stored text, on dark green; any other value, null included, is
		// shown as AGUARDANDO on light blue.
		if (Validate.eq(solicitacao.getSituacaoRecebimento(), SolicitacaoCompra.RECEBIDO)) {
			tfSituacaoRecebimento.setBackground(GuiUtil.getVerdeEscuro());
		} else {
			tfSituacaoRecebimento.setBackground(GuiUtil.getAzulClaro());
			tfSituacaoRecebimento.setText("AGUARDANDO");
		}
		
		tfDataSolicitacao.setValue(solicitacao.getDataSolicitacao());
		
		tfIdSolicitacaoCompra.setValue(solicitacao.getIdSolicitacaoCompra());
	}
	
//	----------PRODUCT METHODS----------

	private void populaProdutos() {
		
		// Copies each material-request item into a new purchase row: product, unit, product id,
		// quantity and plan account, with isEstoque 1 and situacao AGUARDANDO. Nothing is stored
		// here and the rows have no ids yet; insertOrUpdate inserts them after the request itself
		// is saved.
		ArrayList<ProdutoSolicitacaoCompra> toInsert = new ArrayList<>();
		
		for (ProdutoSolicitacaoMaterial p : prodsMaterial) {
			ProdutoSolicitacaoCompra po = new ProdutoSolicitacaoCompra();
			po.set_produto(p.get_produto());
			po.set_unidadeMedida(p.get_unidadeMedida());
			po.setIdProduto(p.get_idProduto());
			po.setQuantidade(p.getQuantidade());
			po.setIsEstoque(1);
			po.setSituacao(ProdutoSolicitacaoCompra.AGUARDANDO);
			po.setIdPlanoConta(p.get_idPlanoConta());
			po.set_planoConta(p.get_planoConta());
			po.setDadosBasicos(Session.getUsuario(), true);
			toInsert.add(po);
		}
		
		// prodsCompra is the list insertOrUpdate later inserts.
		prodsCompra = toInsert;
		tableProdutos.setDados(prodsCompra);
	}

	private void listarProdutos() {
		
		// Nothing is loaded before initComponents or for a request without an id. The table is
		// left as it is, which keeps the rows from populaProdutos on an unsaved request.
		if(tableProdutos == null)
			return;
		
		if(solicitacao == null || solicitacao.getIdSolicitacaoCompra() == null) {
			return;
		}
		
		tableProdutos.clear();
		
		// A blank ProdutoSolicitacaoCompra carrying only the request id serves as the search
		// filter for findByOthersFields.
		ProdutoSolicitacaoCompra produto = new ProdutoSolicitacaoCompra();
		produto.setIdSolicitacaoCompra(solicitacao.getIdSolicitacaoCompra());
		ArrayList<ProdutoSolicitacaoCompra> produtos = new ArrayList<>();
		
		// On failure the error is shown, and the empty list below clears the table.
		try {
			produtos = (ArrayList<ProdutoSolicitacaoCompra>)with().findByOthersFields(produto, Session.getUsuario());
		} catch (Exception e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		}
		
		tableProdutos.setDados(produtos);
	}

	private void listarOrcamentos() {
		
		if(tableOrcamentos == null)
			return;
		
		// Unlike listarProdutos, the table is cleared before the id check, so an unsaved request
		// always shows an empty quotes table.
		tableOrcamentos.clear();
		
		if(solicitacao == null || solicitacao.getIdSolicitacaoCompra() == null) {
			return;
		}
		
		OrcamentoCompra orcamento = new OrcamentoCompra();
		orcamento.setIdSolicitacaoCompra(solicitacao.getIdSolicitacaoCompra());
		ArrayList<OrcamentoCompra> orcamentos = new ArrayList<>();
		
		try {
			orcamentos = (ArrayList<OrcamentoCompra>)with().findByOthersFields(orcamento, Session.getUsuario());
		} catch (Exception e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		}
		
		tableOrcamentos.setDados(orcamentos);
	}
	
	protected void removerProduto() {
		
		if(solicitacao == null)
			return;
		
		// The confirmation comes before the selection check, so it also appears when nothing is
		// selected.
		if(!MessagesDialog.confirmMessageSimNao(this, "Remover", "Deseja remover os produtos selecionados?"))
			return;

		ArrayList<ProdutoSolicitacaoCompra> produtos = tableProdutos.getSelectedItens();

		if (produtos.isEmpty()) {
			return;
		}

		// All selected rows are checked first: a single APROVADO row throws before deleteAll, so
		// none of the selection is removed. Example: selecting one AGUARDANDO row and one APROVADO
		// row deletes nothing and shows the message.
		try {
			for (ProdutoSolicitacaoCompra prod : produtos) {
				if (prod.getSituacao().equals(ProdutoSolicitacaoCompra.APROVADO)) {
					throw new GenericException("Somente produtos com situação 'AGUARDANDO' e 'REJEITADO' podem ser removidos");
				}
			}
			with().deleteAll(new ArrayList<>(produtos), Session.getUsuario());
		} catch (RemoteException e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		} catch (GenericException e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		}
		// Runs even after a failure, recounting from what is stored.
		atualizarSituacao();
	}
	
	protected void adicionarProduto() {

		if(solicitacao == null)
			return;
		
		// Adding is allowed only while the request is neither APROVADA nor REJEITADA, that is,
		// AGUARDANDO or APROVADA_PARCIALMENTE.
		if (!solicitacao.getSituacao().equals(SolicitacaoCompra.APROVADA) && 
				!solicitacao.getSituacao().equals(SolicitacaoCompra.REJEITADA)) {
			
			// The child window is created modal; the recount afterwards picks up any product it
			// saved.
			FrameCadastroProdutoSolicitacaoCompra frame = new FrameCadastroProdutoSolicitacaoCompra(this,solicitacao,true);
			new FrameConfig(window, frame);
			atualizarSituacao();
		} else {
			MessagesDialog.informMessage(this, "Só é permitido adicionar ou remover produtos em solicitações 'AGUARDANDO' ou 'APROVADA PARCIALMENTE'");
		}
	}
	
	protected void aprovarProduto() {
		
		if(solicitacao == null)
			return;
		
		if(!MessagesDialog.confirmMessageSimNao(this, "Aprovar", "Deseja aprovar os produtos selecionados?")) {
			return;
		}
		
		ArrayList<ProdutoSolicitacaoCompra> produtos = tableProdutos.getSelectedItens();
		
		if (produtos.isEmpty()) {
			return;
		}
		
		try {
			// The manager returns the updated request, which replaces the field. On error the old
			// object is kept, and the recount still runs.
			solicitacao = with(ComprasEstoqueManager.class).aprovarProdutosSolicitacaoCompra(solicitacao, produtos, Session.getUsuario());
		} catch (RemoteException | GenericException e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		}
		
		atualizarSituacao();
	}
	
	protected void rejeitarProduto() {

		if(solicitacao == null)
			return;
		
		if(!MessagesDialog.confirmMessage(this, "Aprovar", "Deseja rejeitar os produtos selecionados?"))
			return;
		
		ArrayList<ProdutoSolicitacaoCompra> produtos = tableProdutos.getSelectedItens();
		
		if (produtos.isEmpty()) {
			return;
		}
		
		try {
			// As in aprovarProduto, the manager's returned request replaces the field, and the
			// recount runs either way.
			solicitacao = with(ComprasEstoqueManager.class).rejeitarProdutosSolicitacaoCompra(solicitacao, produtos, Session.getUsuario());
		} catch (RemoteException | GenericException e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		}
		atualizarSituacao();
	}
	
//	----------OTHER ACTIONS METHODS----------
	
	protected void novoOrcamento() {
		
		if(solicitacao == null)
			return;
		
		// Uses every row in the products table, not the selection. Example: with three rows, two
		// APROVADO and one REJEITADO, the new quote gets the two approved rows.
		ArrayList<ProdutoSolicitacaoCompra> prods = tableProdutos.getDados();
		
		if (prods.isEmpty()) {
			return;
		}
		
		ArrayList<ProdutoSolicitacaoCompra> prodsAprovados = (ArrayList<ProdutoSolicitacaoCompra>) prods.stream().filter(e -> e.getSituacao().equals(ProdutoSolicitacaoCompra.APROVADO)).collect(Collectors.toList());
		
		if (prodsAprovados.isEmpty()) {
			MessagesDialog.informMessage(this, "É necessário aprovar ao menos um produto para criar um novo Orçamento");
			return;
		}
		if (!MessagesDialog.confirmMessageSimNao(this, "Novo Orçamento", "<html> Deseja cadastrar um novo Orçamento com os Produtos <strong>Aprovados</strong>?</html>")) {
			return;
		}
		
		// The request's cost center is passed along with the approved rows.
		FrameCadastroOrcamentoCompra frame = new FrameCadastroOrcamentoCompra(this,prodsAprovados,solicitacao.getIdCentroCusto(),true);
		new FrameConfig(window, frame);
		listarOrcamentos();
		// Shows the quotes tab so the new quote is visible.
		tab.setSelectedTab("Orçamentos");
	}
	
	protected void detalharOrcamento() {
		
		if(solicitacao == null)
			return;
		
		// When no quote comes back as the single selection, nothing opens.
		OrcamentoCompra oc = (OrcamentoCompra)tableOrcamentos.getOnlySelectedItem();
		
		if (oc == null)
			return;
		
		FrameCadastroOrcamentoCompra frame = new FrameCadastroOrcamentoCompra(this, oc, true);
		new FrameConfig(this, frame);
		listarOrcamentos();
	}
	
	protected void detalharProduto() {
		
		if(solicitacao == null)
			return;
		
		ProdutoSolicitacaoCompra pro = (ProdutoSolicitacaoCompra)tableProdutos.getOnlySelectedItem();
		
		if (pro == null)
			return;
		
		// Only AGUARDANDO products open for editing; other rows are ignored without a message,
		// matching the cell-edit rule in tableProdutos.
		if(!pro.getSituacao().equals(ProdutoSolicitacaoCompra.AGUARDANDO)) {
			return;
		}
		
		FrameCadastroProdutoSolicitacaoCompra frame = new FrameCadastroProdutoSolicitacaoCompra(this, pro, true);
		new FrameConfig(this, frame);
		listarProdutos();
	}
	
	protected void aprovarOrcamento() {
		
		if(solicitacao == null)
			return;
		
		OrcamentoCompra orc = (OrcamentoCompra)tableOrcamentos.getOnlySelectedItem();
		
		if (orc == null)
			return;
		
		// Checks run in this order, and the first failure ends the method: total above zero,
		// situacao AGUARDANDO, a linked cost center, then the user's confirmation.
		if(orc.get_valorTotal() <= 0.00d) {
			MessagesDialog.errorMessage("Somente Orçamentos com valor total maior que 0 podem ser aprovados");
			return;
		}
		
		if (!orc.getSituacao().equals(OrcamentoCompra.AGUARDANDO)) {
			MessagesDialog.errorMessage("Somente Orçamentos 'AGUARDANDO' podem ser aprovados");
			return;
		}
		
		if (orc.getIdCentroCusto() == null) {
			MessagesDialog.errorMessage("É necessário vincular um Centro de Custo ao Orçamento");
			return;
		}
		
		if (!MessagesDialog.confirmMessageSimNao(this, "Aprovar", "<html> Deseja aprovar o Orçamento selecionado e gerar uma <strong> Nova Compra</strong> ? </html>")) {
			return;
		}
		
		try {
			
			// Gathers the products of every quote of this request that is already APROVADO, to
			// detect products bought through another quote.
			OrcamentoCompra oc = new OrcamentoCompra();
			oc.setIdSolicitacaoCompra(solicitacao.getIdSolicitacaoCompra());
			ArrayList<OrcamentoCompra> ocs = (ArrayList<OrcamentoCompra>)with().findByOthersFields(oc, Session.getUsuario());
			
			ArrayList<ProdutoOrcamento> prodsAprovados = new ArrayList<>();
			
			for(OrcamentoCompra o : ocs) {
				if(o.getSituacao().equals(OrcamentoCompra.APROVADO)) {
					ProdutoOrcamento pAux = new ProdutoOrcamento();
					pAux.setIdOrcamentoCompra(o.getIdOrcamentoCompra());
					ArrayList<ProdutoOrcamento> prs = (ArrayList<ProdutoOrcamento>) with().findByOthersFields(pAux, Session.getUsuario());
					prodsAprovados.addAll(prs);
				}
			}
			
			ProdutoOrcamento pro = new ProdutoOrcamento();
			pro.setIdOrcamentoCompra(orc.getIdOrcamentoCompra());
			ArrayList<ProdutoOrcamento> prods = (ArrayList<ProdutoOrcamento>) with().findByOthersFields(pro, Session.getUsuario());
			
			// Each product of the chosen quote needs a plan account, and its
			// idProdutoSolicitacaoCompra must not appear among those approved products. Example:
			// if request product 10 is in approved quote A, approving quote B that also lists
			// product 10 is refused.
			for(ProdutoOrcamento p : prods) {
				
				if(p.getIdPlanoConta() == null) {
					MessagesDialog.errorMessage("Para aprovar um Orçamento e gerar uma nova Compra, todos os produtos do orçamento que não são de estoque (avulsos)\n" + 
							" precisam estar com o campo Plano de Conta preenchido, pois serão utilizados no cadastro da Compra");
					return;
				}
				
				for(ProdutoOrcamento pAprovado : prodsAprovados) {
					if(Validate.eq(pAprovado.getIdProdutoSolicitacaoCompra(), p.getIdProdutoSolicitacaoCompra())) {
						MessagesDialog.errorMessage("Este orçamento possui algum produto que já foi aprovado em outro orçamento desta solicitação.");
						return;
					}
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		}
		
		// The quote's situacao is not changed here. The purchase window receives the quote, and
		// the quotes table is reloaded after it closes.
		FrameCadastroCompra frame = new FrameCadastroCompra(this, true, orc);
		new FrameConfig(this, frame);
		listarOrcamentos();
	}
	
	protected void vincularCentroCusto() {

		if(solicitacao == null)
			return;
		
		OrcamentoCompra oc = (OrcamentoCompra)tableOrcamentos.getOnlySelectedItem();
		
		// Only a quote that is neither APROVADO nor REJEITADO may get a cost center; a missing
		// selection gets the same message.
		if (oc == null || oc.getSituacao().equals(OrcamentoCompra.APROVADO) || oc.getSituacao().equals(OrcamentoCompra.REJEITADO)) {
			MessagesDialog.informMessage(this, "Só é permitido vincular um centro de custo ao orçamento 'AGUARDANDO'");
			return;
		}
		
		// The lookup callback stores the chosen cost center on the quote at once. A null choice
		// changes nothing, and update errors are only printed.
		FrameConsultaCentroCusto fc = new FrameConsultaCentroCusto(this, true, new IResultConsulta<CentroCusto>() {
			public void resultConsulta(CentroCusto cc) {
				if(cc != null) {
					try {
						oc.setIdCentroCusto(cc.getIdCentroCusto());
						with().update(oc, Session.getUsuario());
					} catch (RemoteException e) {
						e.printStackTrace();
					} catch (GenericException e) {
						e.printStackTrace();
					}
				}
			}
		});
		fc.setMultipleSelection(false);
		new FrameConfig(this,fc);
		// Reloads so the new cost center shows in the table.
		listarOrcamentos();
		
	}
	
	protected void visualizarCompra() {
		
		if(solicitacao == null)
			return;
		
		// Scans all quotes in the table, not the selection. Each APROVADO quote opens its purchase
		// in turn, and the first approved quote without idCompra stops the scan with an error.
		ArrayList<OrcamentoCompra> orcs = tableOrcamentos.getDados();
		
		if(orcs.isEmpty()) {
			return;
		}
		
		for(OrcamentoCompra orc : orcs) {
			if (orc.getSituacao().equals(OrcamentoCompra.APROVADO)) {
				
				if (orc.getIdCompra() == null) {
					MessagesDialog.errorMessage("Este orçamento não possui uma compra vinculada");
					return;
				}
				
				Compra compra = new Compra();
				compra.setIdCompra(orc.getIdCompra());
				
				try {
					// The purchase is loaded by primary key and opened only when it is found with
					// a supplier set; otherwise that quote is skipped silently.
					compra = with().findByOnlyPrimaryKey(compra, Session.getUsuario());
					if(compra != null && compra.getIdFornecedor() != null) {
						FrameCadastroCompra frame = new FrameCadastroCompra(this, true, compra);
						new FrameConfig(this, frame);
						listarOrcamentos();
					}
				} catch (Exception e) {
					e.printStackTrace();
					MessagesDialog.showException(this, e);
				}
			}
		}
	}

	protected void receberProdutos() {
		if(solicitacao == null)
			return;
		
		// A request already marked RECEBIDO cannot be received again.
		if(solicitacao.getSituacaoRecebimento().equals(SolicitacaoCompra.RECEBIDO)) {
			MessagesDialog.errorMessage("<html>Esta solicitação já teve seus produtos <strong>recebidos</strong></html>");
			return;
		}
		
		if(!MessagesDialog.confirmMessageSimNao(this, "Receber Produtos", "Deseja receber os produtos do orçamento aprovado?")) {
			return;
		}
		
		// The chosen stock location is passed to the manager's receberProdutos, whose returned
		// request replaces the field.
		FrameConsultaLocalEstoque fc = new FrameConsultaLocalEstoque(this, true, new IResultConsulta() {
			@Override
			public void resultConsulta(Object obj) {
				LocalEstoque le = (LocalEstoque) obj;
				try {
					solicitacao = with(ComprasEstoqueManager.class).receberProdutos(solicitacao, le, Session.getUsuario());
				} catch (RemoteException e) {
					e.printStackTrace();
					MessagesDialog.showException(FrameCadastroSolicitacaoCompra.this, e);
				} catch (GenericException e) {
					e.printStackTrace();
					MessagesDialog.showException(FrameCadastroSolicitacaoCompra.this, e);
				}
			}
		});
		fc.setMultipleSelection(false);
		// The search runs before the window is shown, so the location list is already filled.
		fc.getFramePesquisa().pesquisar();
		new FrameConfig(this, fc);
		// The refresh shows the new reception status and reloads both tables.
		refreshCampos();
	}
	
	protected void rejeitarOrcamento() {
		
		if(solicitacao == null)
			return;
		
		if (!MessagesDialog.confirmMessage(this, "Rejeitar", "Deseja rejeitar os orçamentos selecionados?")) {
			return;
		}
		
		// Rejects quotes in selection order, saving each one at once. The first quote that is not
		// AGUARDANDO shows an error and returns, so earlier ones stay rejected and the table is
		// not reloaded. Example: with A AGUARDANDO, B APROVADO and C AGUARDANDO, only A is
		// rejected.
		ArrayList<OrcamentoCompra> orcamentos = tableOrcamentos.getSelectedItens();
		
		if (orcamentos.isEmpty()) {
			return;
		}
		
		try {
			for (OrcamentoCompra o : orcamentos) {
				if (o.getSituacao().equals(OrcamentoCompra.AGUARDANDO)) {
					o.setSituacao(OrcamentoCompra.REJEITADO);
					o.setDadosBasicos(Session.getUsuario(), false);
					with().update(o, Session.getUsuario());
				} else {
					MessagesDialog.errorMessage("Somente orçamentos com situação 'AGUARDANDO' podem ser rejeitados");
					return;
				}
			}
		} catch (RemoteException e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		} catch (GenericException e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		}
		listarOrcamentos();
	}
	
	@Override
	public boolean insertOrUpdate() {
		// Saves only new requests: when populaObjeto leaves an id on the object, the method
		// returns false without storing anything.
		if (!validaCampos()) {
			return false;
		}
		
		try {
			solicitacao = (SolicitacaoCompra) populaObjeto(solicitacao);
			if (solicitacao.getIdSolicitacaoCompra() != null) {
				return false;
			} else {
				// Creator, situacao AGUARDANDO and today's date are set here rather than taken
				// from the form.
				solicitacao.setIdFuncionario(Session.getUsuario().getIdFuncionario());
				solicitacao.setSituacao(SolicitacaoCompra.AGUARDANDO);
				solicitacao.setDataSolicitacao(DateUtil.getSQLDate());
				// The request must be stored first, since its generated id is copied into every
				// pending product below.
				solicitacao = TelaController.getInstance().getManager().insertOrUpdate(solicitacao);
				
				ArrayList<ProdutoSolicitacaoCompra> toInsert = prodsCompra;
				
				// prodsCompra is null when the frame was opened on an existing request, and then
				// no products are inserted.
				if (toInsert != null && !toInsert.isEmpty()) {
					for (ProdutoSolicitacaoCompra po : toInsert) {
						// Each row gets its own generated key before the single bulk insert.
						po.setIdProdutoSolicitacaoCompra(with().getGen(po));
						po.setIdSolicitacaoCompra(solicitacao.getIdSolicitacaoCompra());
					}
					with().insert(toInsert, Session.getUsuario());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
			return false;
		}
		// Switches to view mode; the refresh now finds an id and reloads the products from
		// storage.
		changeState(true);
		refreshCampos();
		
		return true;
	}
	
	/**
	 * Recomputes the request's situacao from its stored products, saves it and refreshes the form.
	 * Each row counts as APROVADO, REJEITADO, or waiting for any other value.
	 */
	public void atualizarSituacao() {
		
		if(solicitacao == null) {
			return;
		}

		listarProdutos();
		
		ArrayList<ProdutoSolicitacaoCompra> prods = tableProdutos.getDados();
		
		boolean existsAprovado = false;
		boolean existsAguardando = false;
		boolean existsRejeitado = false;
		
		String situacao = "";
		
		for (ProdutoSolicitacaoCompra prod : prods) {
			if (prod.getSituacao().equals(ProdutoSolicitacaoCompra.APROVADO)) {
				existsAprovado = true;
			} else if (prod.getSituacao().equals(ProdutoSolicitacaoCompra.REJEITADO)) {
				existsRejeitado = true;
			} else {
				existsAguardando = true;
			}
		}
		
		// Any approved row with nothing else gives APROVADA, and approved plus waiting or rejected
		// rows gives APROVADA_PARCIALMENTE. No approved row but some rejected gives REJEITADA,
		// even with rows still waiting. Otherwise the result is AGUARDANDO, also for an empty
		// list. Example: [APROVADO, REJEITADO] gives APROVADA_PARCIALMENTE, and [REJEITADO,
		// AGUARDANDO] gives REJEITADA.
		if (existsAprovado) {
			if (!existsAguardando && !existsRejeitado) {
				situacao = SolicitacaoCompra.APROVADA;
			} else {
				situacao = SolicitacaoCompra.APROVADA_PARCIALMENTE;
			}
		} else if(existsRejeitado) {
			situacao = SolicitacaoCompra.REJEITADA;
		} else {
			situacao = SolicitacaoCompra.AGUARDANDO;
		}
		try {
			solicitacao.setSituacao(situacao);
			// The new situacao is saved even when unchanged. An update error is shown, and the
			// form is still refreshed.
			with().update(solicitacao, Session.getUsuario());
		}catch(Exception e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		}
		
		refreshCampos();
	}
}

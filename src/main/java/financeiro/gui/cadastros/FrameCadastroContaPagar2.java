/*
 * Builds and validates a Swing form that records an expense to be paid. The expense is either one
 * account plan with one value, or, when the checkbox is ticked, a list of plan items, each with
 * its own value. Each plan or item is split across cost centres by percentage and value. Choosing
 * an item loads its centres and rateio templates. Editing, adding or removing centres runs
 * calculaRateio and then updateTotais, which writes the sums that validaCampos checks. Saving runs
 * validaCampos, then a Loader sends the items, payment form and fields to
 * ContaPagarManager.criarContaPagar2, and can open the payment screen. The editado flag on each
 * RateioCentroCusto is shared state: manual cell edits set it, and the flag is cleared before an
 * even redistribution.
 */
package financeiro.gui.cadastros;

import base.Application;
import base.beansutils.FinanceiroUtil;
import base.gui.Botao;
import base.gui.annotation.Permissao;
import base.gui.cadastros.AbstractFrameCadastro;
import base.gui.cadastros.perfil.FrameCadastroPerfil;
import base.gui.cadastros.perfil.FrameCadastroPerfilBaseSisa;
import base.gui.components.lov.PerfilLov;
import base.gui.components.lov.UnidadeFisicaLov;
import base.manager.local.FacadeFactoryLocal;
import base.persistencia.tables.basicos.UnidadeFisica;
import base.persistencia.tables.perfil.Perfil;
import base.security.Session;
import base.util.StringUtil;
import base.util.validate.Validate;

import financeiro.config.ContaPagarItem;
import financeiro.config.FinanceiroPerfil;
import financeiro.gui.consultas.FrameConsultaCentroCustoDisponivel;
import financeiro.gui.lov.PlanoContaDespesaLov;
import financeiro.manager.ContaPagarManager;
import financeiro.persistencia.tables.CentroCusto;
import financeiro.persistencia.tables.FormaPagamento;
import financeiro.persistencia.tables.ICentroCusto;
import financeiro.persistencia.tables.PlanoConta;
import financeiro.persistencia.tables.RateioCentroCusto;
import financeiro.persistencia.tables.RateioPlanoConta;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.TransacaoRecebimento;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.rmi.RemoteException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;

import jdaap.exceptions.GuiException;
import jdaap.gui.FrameConfig;
import jdaap.gui.components.checkbox.Check;
import jdaap.gui.components.combo.JComboBoxFlex;
import jdaap.gui.components.data.SQLData;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.loader.Loader;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.scroll.Scroll;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.components.table.ColumnRenderer;
import jdaap.gui.components.table.DoubleCellEditor;
import jdaap.gui.components.table.IChangeSelection;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.components.table.TableModelBase;
import jdaap.gui.components.text.DoubleTextField;
import jdaap.gui.components.text.MoneyTextField;
import jdaap.gui.components.text.TextField;
import jdaap.gui.consulta.IResultConsulta;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;

/**
 * Form for an expense to be paid, guarded by the form permission in the annotation. Its methods
 * share the component fields below, so each must be built in initComponents before any other
 * method runs.
 */
@Permissao(type = "FORM", value = "cadastro.conta.pagar")
public class FrameCadastroContaPagar2 extends AbstractFrameCadastro {

	/**
	 * Assigned only by the three-argument constructor.
	 */
	protected Transacao transacao = null;
	/**
	 * Set to true by the "Salvar Pagar" button and to false by "Somente Salvar" just before
	 * salvar2. The loader reads it to decide whether to open the payment screen. The Enter key
	 * calls salvar2 with whatever value the last button left.
	 */
	protected boolean receber = false;

	protected PlanoContaDespesaLov lovPlanoConta;
	protected PerfilLov lovFornecedor;
	protected TextField tfDescricao;
	protected MoneyTextField tfValor;
	protected SQLData tfDataCompetencia;
	protected TextField tfNotaFiscal;
	protected SQLData tfDataEntradaNotaFiscal;
	protected Check cbAdicionarItem;

	protected SQLData tfDataVencimento;
	protected SQLData tfDataPrevisaoPagamento;
	protected TextField tfNrParcelas;
	protected JComboBoxFlex cbRateio;

	protected PlanoContaDespesaLov lovPlanoContaItem;
	protected MoneyTextField tfValorItem;
	protected TableBase tableItens;
	protected Panel panelItens;
	protected Scroll scrollItens;
	protected MoneyTextField tfTotal;
	protected Botao btAdicionarItem;
	protected Botao btRemoverItem;

	protected TableBase tableCentroCusto;
	protected DoubleTextField tfPercentual;
	protected DoubleTextField tfValorTotal;
	protected JButton btAdicionarCentroCusto;
	protected JButton btRemoverCentroCusto;
	protected JPanel panelCentrosCusto;

	protected JPanel panel1;
	protected Botao btSalvar;
	protected Botao btSalvarPagar;

	protected Panel panelTotais;
	protected Botao btAplicarRateio;
	protected UnidadeFisicaLov lovUnidadeFisica;

	/**
	 * Clears every field right after super returns, so the components must already exist by then.
	 * The three-argument constructor skips this step.
	 */
	public FrameCadastroContaPagar2(Window window, boolean modal) {
		super(window, modal);
		limparCampos();
	}

	/**
	 * Stores the given transaction and leaves the fields as they are, without calling
	 * limparCampos.
	 */
	public FrameCadastroContaPagar2(Window window, boolean modal, Transacao transacao) {
		super(window, modal);
		this.transacao = transacao;
	}

	public void resultConsulta(Object obj) {

	}

	/**
	 * Creates every component and listener, lays out the info, items and cost-centre panels, and
	 * sets the initial single-plan state and tab order.
	 */
	public void initComponents() {
		initTelaInfo("Conta a Pagar", "", "");

		panelNorth.setVisible(false);

		// -------------------------------------------------------------------------
		// lov unidade fisica
		lovUnidadeFisica = new UnidadeFisicaLov();
		lovUnidadeFisica.hideEditButton();

		// -------------------------------------------------------------------------
		// monta panel principal
		panel1 = new JPanel();
		panel1.setBorder(BorderFactory.createTitledBorder("Info. Despesa"));
		panel1.setLayout(new GridBagLayout());

		tfDescricao = new TextField();
		tfDescricao.setPreferredSize(100);

		tfNotaFiscal = new TextField();
		tfNotaFiscal.setPreferredSize(100);

		tfDataEntradaNotaFiscal = new SQLData();

		tfDataCompetencia = new SQLData();
		tfDataVencimento = new SQLData();
		tfDataPrevisaoPagamento = new SQLData();

		tfNrParcelas = new TextField();
		tfNrParcelas.setPreferredSize(40);

		lovPlanoConta = new PlanoContaDespesaLov();
		// A new plan choice reloads the rateio combo. listarRateios reads only the selected row of
		// the items table, so it loads nothing unless an item row is selected.
		lovPlanoConta.setiChangeSelection(new IChangeSelection() {
			public void onChangeSelection() {
				listarRateios();
			}
		});

		lovFornecedor = new PerfilLov();
		// The edit button opens one of two profile forms, chosen by the application's
		// profile-frame setting. A null setting picks FrameCadastroPerfil.
		if (Application.getInstance().getFrameCadastroPerfil() != null
				&& Application.getInstance().getFrameCadastroPerfil().equals("MODELO_SISA_FACULDADE")) {
			lovFornecedor.addEditButton(FrameCadastroPerfilBaseSisa.class, "Cadastro de Perfil - Fornecedor");
		} else {
			lovFornecedor.addEditButton(FrameCadastroPerfil.class, "Cadastro de Perfil - Fornecedor");
		}
		// processFocusEvent sees both focus gained and focus lost. Either event clears every
		// centre's edited flag, recomputes centre values from their stored percentages against the
		// new bill value, and refreshes the totals.
		tfValor = new MoneyTextField() {
			protected void processFocusEvent(FocusEvent e) {
				super.processFocusEvent(e);

				ArrayList<RateioCentroCusto> rccs = tableCentroCusto.getDados();
				for (RateioCentroCusto rcc : rccs) {
					rcc.setEditado(false);
				}

				calculaRateioSomenteValor();
				updateTotais();
			}
		};

		tfValor.setPreferredSize(100);

		cbAdicionarItem = new Check("Adicionar mais de 1 item de Plano de Conta");
		// The action fires after the checkbox has changed state, so tabOrder already sees the new
		// mode. Ticking it disables and empties the single plan, and zeroes the value. Unticking
		// it re-enables them, and statePlanoContaItem(false) then empties the items table.
		cbAdicionarItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				tabOrder();
				if (cbAdicionarItem.isSelected()) {
					lovPlanoConta.setState(false);
					tfValor.setEnabled(false);

					lovPlanoConta.clearLovComponent();
					tfValor.setText("0");
					statePlanoContaItem(true);
				} else {
					lovPlanoConta.setState(true);
					tfValor.setEnabled(true);
					statePlanoContaItem(false);
				}
			}
		});

		panel1.add(new Label("Descrição:*"), label().line(0).col(0));
		panel1.add(tfDescricao, grid().line(0).col(1).width(7).fill());
		// Label que preenche todo o espaço horizontal para não jogar os componentes para o centro
		panel1.add(new Label(), grid().line(0).col(13).expandHorizontal());

		// fornecedor
		panel1.add(new JLabel("Fornecedor:*"), label().line(1).col(0));
		panel1.add(lovFornecedor, grid().line(1).col(1).width(5).fill());
		panel1.add(new JLabel("Nota Fiscal:"), label().line(1).col(6));
		panel1.add(tfNotaFiscal, grid().line(1).col(7).west());

		// linha para pedir o campus E Repetir em
		panel1.add(new Label("Câmpus/Polo:"), label().line(2).col(0));
		panel1.add(lovUnidadeFisica, grid().line(2).col(1).width(5).fill());
		// repetir em
		Panel panelRepetirEm = new Panel();
		panelRepetirEm.add(tfNrParcelas, grid().line(2).col(0).west());
		panelRepetirEm.add(new Label("x"), label().line(2).col(1).west());
		panel1.add(new JLabel("Repetir em:"), label().line(2).col(6));
		panel1.add(panelRepetirEm, grid().line(2).col(7).west().margin(0));

		panel1.add(new JLabel("Vecto:*"), label().line(4).col(0));
		panel1.add(tfDataVencimento, grid().line(4).col(1));
		panel1.add(new JLabel("Competência:"), label().line(4).col(2));
		panel1.add(tfDataCompetencia, grid().line(4).col(3).west());
		panel1.add(new Label("Prev. Pgto."), label().line(4).col(4));
		panel1.add(tfDataPrevisaoPagamento, grid().line(4).col(5));
		panel1.add(new JLabel("Entrada NF:"), label().line(4).col(6));
		panel1.add(tfDataEntradaNotaFiscal, grid().line(4).col(7).west());

		// When focus leaves, empty text becomes 1 and a number of zero or less becomes 1. Text
		// that does not parse as an integer, such as "3/10", is left as typed so that
		// getNumeroParcelas can read it as a range.
		tfNrParcelas.addFocusListener(new FocusListener() {
			public void focusLost(FocusEvent e) {
				int numParcela;
				try {
					numParcela = tfNrParcelas.getValue().equals("") ? 1 : Integer.parseInt(tfNrParcelas.getValue());
				} catch (NumberFormatException ex) {
					return;
				}
				numParcela = numParcela <= 0 ? 1 : numParcela;
				tfNrParcelas.setText(String.valueOf(numParcela));
			}

			public void focusGained(FocusEvent e) {

			}
		});

		panelCentrosCusto = new JPanel();
		panelCentrosCusto.setLayout(new GridBagLayout());
		panelCentrosCusto.setBorder(BorderFactory.createTitledBorder("Centros de Custo"));

		// Holds the RateioPlanoConta templates that listarRateios finds for the selected item.
		// Each entry is shown by its _rateio property.
		cbRateio = new JComboBoxFlex(new ArrayList(), "_rateio");
		cbRateio.setPreferredSize(410);

		btAplicarRateio = new Botao(this, "Aplicar Rateio");
		btAplicarRateio.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				aplicarRateio();
			}
		});

		panelCentrosCusto.add(new JLabel("Rateio:"), label().line(0).col(0));
		panelCentrosCusto.add(cbRateio, grid().line(0).col(1).fill().expandHorizontal());
		panelCentrosCusto.add(btAplicarRateio, grid().line(0).col(2).fill().expandHorizontal());

		// Only the "%" and "Valor" columns can be edited, and the name column is fixed.
		TableModelBase model = new TableModelBase(new ArrayList(), new String[] { "Centro de Custo", "%", "Valor" },
				new String[] { "_centroCusto", "percentual", "valor" },
				new Boolean[] { false, true, true }) {
			// An edit to one column recomputes the other from the base: the selected item's value,
			// or getValorFinal when no item is selected. The row is then flagged edited, so
			// calculaRateio keeps it and spreads the rest over the other rows.
			public void setValueAt(Object value, int row, int col) {
				RateioCentroCusto rcc = ((RateioCentroCusto) tableCentroCusto.getRowValue(row));

				if (col == 1) {

					// An unchanged percentage returns early, so retyping the same number does not
					// lock the row as edited.
					if (rcc == null || Validate.eq(rcc.getPercentual(), value)) {
						return;
					}

					rcc.setEditado(true);

					super.setValueAt(value, row, col);

					// Percentage and value are relative to the selected item's value, not to the
					// bill total; in single-plan mode, to the bill's value.
					ContaPagarItem item = (ContaPagarItem) tableItens.getOnlySelectedItem();

					// The product is kept to 4 decimals and the quotient to 2. On a base of
					// 1,000.00, an entry of 25 gives 25 × 1000 / 100 = 250.00.
					double valorItem = FinanceiroUtil.multiplica(rcc.getPercentual(), item != null ? item.getValor() : getValorFinal(), 4);
					valorItem = FinanceiroUtil.divide(valorItem, 100.00, 2);
					rcc.setValor(valorItem);

					super.setValueAt(valorItem, row, 2);
					calculaRateio();

				}

				if (col == 2) {

					getValorFinal();
					if (rcc == null || Validate.eq(rcc.getValor(), value)) {
						return;
					}

					rcc.setEditado(true);

					// When the bill value is zero or less, the row is already flagged edited at
					// this point, but the typed value is not stored and no totals refresh happens.
					if (getValorFinal() <= 0.00) {
						return;
					}

					super.setValueAt(value, row, col);

					ContaPagarItem item = (ContaPagarItem) tableItens.getOnlySelectedItem();
					double valorItem = item != null ? item.getValor() : getValorFinal();
					// The percentage is value × 100 / base, to 4 decimals. On a base of 1,200.00,
					// an entry of 300.00 gives 25.0000.
					double percItem = FinanceiroUtil.multiplica(rcc.getValor(), 100.00, 4);
					percItem = FinanceiroUtil.divide(percItem, valorItem, 4);

					rcc.setPercentual(percItem);

					super.setValueAt(percItem, row, 1);

					calculaRateio();
				}
				// Runs after an edit to either column. The early returns above skip it.
				updateTotais();
			}
		};

		tableCentroCusto = new TableBase(model,
				new Integer[] { 250, 30, 50 },
				new Integer[] {}, false);
		// Percentages are shown with four decimals, matching the 4-decimal precision used in every
		// percentage calculation.
		tableCentroCusto.getColumn("%")
				.setCellRenderer(new ColumnRenderer(new DecimalFormat(",##0.0000")));

		final JScrollPane scroll2 = new JScrollPane(tableCentroCusto);
		scroll2.setPreferredSize(new Dimension(150, 150));

		panelCentrosCusto.add(scroll2, grid().line(1).col(0).fill().width(3));

		panelTotais = new Panel();
		panelTotais.setLayout(new GridBagLayout());

		panelCentrosCusto.add(panelTotais, grid().line(2).col(0).width(3).west());

		btAdicionarCentroCusto = new Botao(this, "", "adicionar_20.png");
		// Single-plan mode has no items: its centres are the table's own rows.
		btAdicionarCentroCusto.addActionListener(e -> {
			if (cbAdicionarItem.isSelected())
				adicionarCentroCusto2();
			else
				adicionarCentroCusto();
		});
		btRemoverCentroCusto = new Botao(this, "", "remover_20.png");
		btRemoverCentroCusto.addActionListener(e -> removerCentroCusto());

		// Read-only. updateTotais fills it, and validaCampos requires it to show at least 100
		// before saving.
		tfPercentual = new DoubleTextField();
		tfPercentual.setPreferredSize(50);
		tfPercentual.setBackground(Color.WHITE);
		tfPercentual.setEditable(false);

		tfValorTotal = new DoubleTextField();
		tfValorTotal.setPreferredSize(100);
		tfValorTotal.setBackground(Color.WHITE);
		tfValorTotal.setEditable(false);

		panelTotais.add(btAdicionarCentroCusto, grid().line(0).col(0));
		panelTotais.add(btRemoverCentroCusto, grid().line(0).col(1));
		panelTotais.add(new JLabel("Perc. %:"), label().line(0).col(2));
		panelTotais.add(tfPercentual, grid().line(0).col(3));
		panelTotais.add(new JLabel("Total:"), grid().line(0).col(4));
		panelTotais.add(tfValorTotal, grid().line(0).col(5));

		// painel de itens
		panelItens = new Panel("Itens/Planos de Conta");

		// Selecting an item swaps the centre table to that item's own centre list and reloads its
		// rateio templates.
		tableItens = initTableItens();
		// Works with getColumnClass, which reports Double for "Valor", so that column is edited as
		// a number.
		tableItens.setDefaultEditor(Double.class, new DoubleCellEditor());
		tableItens.addItemChangeSelection(new IChangeSelection() {
			public void onChangeSelection() {
				updateTables();
			}
		});

		scrollItens = new Scroll(tableItens);
		scrollItens.setPreferredSize(new Dimension(150, 150));

		panelItens.add(scrollItens, grid().expandAll());

		tfTotal = new MoneyTextField();
		tfTotal.setPreferredSize(100);
		tfTotal.setEditable(false);
		tfTotal.setBackground(Color.WHITE);

		btAdicionarItem = new Botao(this, "", "adicionar_20.png");
		btAdicionarItem.addActionListener(e -> adicionarItem());

		btRemoverItem = new Botao(this, "", "remover_20.png");
		btRemoverItem.addActionListener(e -> removerItem());

		// Discards the layout added just above. The scroll pane is added again below at row 1,
		// under the input row.
		panelItens.removeAll();

		lovPlanoContaItem = new PlanoContaDespesaLov();
		lovPlanoContaItem.setPreferredSize(320);
		panelItens.add(lovPlanoContaItem, grid().pos(0, 0));

		tfValorItem = new MoneyTextField();
		tfValorItem.setPreferredSize(70);

		panelItens.add(new Label("Valor:"), grid().pos(0, 2));
		panelItens.add(tfValorItem, grid().pos(0, 3));
		panelItens.add(btAdicionarItem, grid().pos(0, 4));
		panelItens.add(btRemoverItem, grid().pos(0, 5));

		panelItens.add(scrollItens, grid().expandAll().pos(1, 0).width(10));

		Panel pTotal = new Panel();
		pTotal.add(new Label("Total:"), grid().pos(0, 0));
		pTotal.add(tfTotal, grid().pos(0, 1));

		// Starts the form in single-plan mode. It must run after tableItens and tfTotal exist,
		// because it clears them.
		statePlanoContaItem(false);

		panelItens.add(pTotal, grid().pos(2, 0).width(10).east());

		panelCenter.setLayout(new GridBagLayout());
		panelCenter.add(panel1, grid().line(0).col(0).width(2).fill());
		panelCenter.add(panelItens, grid().line(1).col(0).fill());
		panelCenter.add(panelCentrosCusto, grid().line(1).col(1).fill());

		btSalvar = new Botao(this, "Somente Salvar");
		btSalvar.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				receber = false;
				salvar2();
			}
		});
		// Ctrl+S saves without opening the payment screen, and Ctrl+P below saves and pays.
		btSalvar.addKeyEvent(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK), "somente.salvar");

		btSalvarPagar = new Botao(this, "Salvar Pagar", null, 'P', "financeiro.transacao.recebimento");
		btSalvarPagar.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				receber = true;
				salvar2();
			}
		});
		btSalvarPagar.addKeyEvent(KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.CTRL_MASK), "salvar.pagar");

		panelSouth.removeAll();
		panelSouth.add(btSalvar);
		panelSouth.add(btSalvarPagar);
		panelSouth.add(btVoltar);

		tfDescricao.requestFocus();
		tabOrder();
	}

	/**
	 * Item mode skips the checkbox, the single plan and tfValor and tabs through the item inputs
	 * instead. Single-plan mode is the reverse. Called at start-up and on every toggle.
	 */
	private void tabOrder() {
		if (cbAdicionarItem.isSelected()) {
			setTabOrder(
					new Component[] { tfDescricao, lovFornecedor.getTfCodigo(), lovFornecedor.getTfDescricao(),
							tfNotaFiscal, tfDataVencimento.getComponentEditor(), tfDataCompetencia.getComponentEditor(),
							tfDataPrevisaoPagamento.getComponentEditor(), tfDataEntradaNotaFiscal.getComponentEditor(),
							tfNrParcelas, lovPlanoContaItem.getTfCodigo(), lovPlanoContaItem.getTfDescricao(),
							tfValorItem, btAdicionarItem, btRemoverItem, cbRateio, btAdicionarCentroCusto,
							btRemoverCentroCusto, btSalvar, btSalvarPagar, btVoltar });
		} else {
			setTabOrder(
					new Component[] { tfDescricao, lovFornecedor.getTfCodigo(), lovFornecedor.getTfDescricao(),
							tfNotaFiscal, cbAdicionarItem, lovPlanoConta.getTfCodigo(),
							lovPlanoConta.getTfDescricao(),
							tfValor, tfDataVencimento.getComponentEditor(), tfDataCompetencia.getComponentEditor(),
							tfDataPrevisaoPagamento.getComponentEditor(),
							tfDataEntradaNotaFiscal.getComponentEditor(), tfNrParcelas, cbRateio,
							btAdicionarCentroCusto,
							btRemoverCentroCusto, btSalvar, btSalvarPagar, btVoltar });
		}
	}

	/**
	 * Turns the item inputs on or off for the current mode. It empties the rateio combo every
	 * time. Turning off also clears the item inputs, the items table and the item total.
	 */
	private void statePlanoContaItem(boolean state) {
		lovPlanoContaItem.setState(state);
		tfValorItem.setEnabled(state);
		tfTotal.setEnabled(state);
		btAdicionarItem.setEnabled(state);
		btRemoverItem.setEnabled(state);

		cbRateio.setDados(new ArrayList<RateioPlanoConta>());

		if (!state) {
			lovPlanoContaItem.clearLovComponent();
			tfValorItem.setText("0");
			tableItens.clear();
			tfTotal.setText("0");
		}
	}

	/**
	 * Builds the items table with plan, code and an editable value column.
	 */
	public TableBase initTableItens() {
		ArrayList<CellConfig> columns = new ArrayList<CellConfig>();
		columns.add(new CellConfig("Plano de Conta", "_planoConta", 250));
		columns.add(new CellConfig("Codigo", "_codigoPlanoConta", 50));
		columns.add(new CellConfig("Valor", "valor", 30, true));

		TableBase table = new TableBase(columns, true) {

			public Class<?> getColumnClass(int column) {
				String colName = getColumnName(column);
				if ("Valor".equals(colName)) {
					return Double.class;
				} else {
					return super.getColumnClass(column);
				}
			}

			// Editing an item's value only refreshes tfTotal. The item's centre rows keep their
			// stored values until another recalculation runs.
			@Override
			public void setValueAt(Object value, int row, int col) {
				super.setValueAt(value, row, col);
				updateTotal();
			}

		};

		return table;
	}

	/**
	 * After removal, listarRateios finds no selected row and returns. listarCentrosCusto then
	 * empties the centre table and reloads it from the template still selected in the combo.
	 */
	protected void removerItem() {
		tableItens.removeSelectedItens();
		updateTotal();
		listarRateios();
		listarCentrosCusto();
	}

	/**
	 * Checks the item, appends it, and resets the inputs for the next entry. A missing plan, a
	 * value that is null or zero or less, or a reducing plan (redutora 1) each stop with a
	 * message.
	 */
	protected void adicionarItem() {
		PlanoConta pc = lovPlanoContaItem.getObject();
		Double valor = tfValorItem.getValue();

		if (pc == null) {
			MessagesDialog.informMessage(this, "Informe o plano de conta");
			lovPlanoContaItem.getTfDescricao().requestFocus();
			return;
		}

		if (valor == null || valor <= 0) {
			MessagesDialog.informMessage(this, "Informe o valor");
			tfValorItem.requestFocus();
			return;
		}

		// Reducing plans are refused here at entry, and again when saving through
		// validaContasRedutoras.
		if (pc != null && Validate.eq(pc.getRedutora(), 1)) {
			MessagesDialog.informMessage(this,
					"Não é permitido realizar lançamentos em planos de conta redutores");
			return;
		}

		ArrayList<ContaPagarItem> itens = new ArrayList<ContaPagarItem>();
		// A new list is built from the current rows plus the new item and handed to setDados,
		// which replaces the table's rows.
		itens.addAll(new ArrayList(tableItens.getDados()));

		ContaPagarItem contaPagarItem = new ContaPagarItem();
		contaPagarItem.set_codigoPlanoConta(pc.getCodigo());
		contaPagarItem.setIdPlanoConta(pc.getIdPlanoConta());
		contaPagarItem.set_planoConta(pc.getDescricao());
		contaPagarItem.set_operacaoPlanoConta(pc.getOperacao());
		contaPagarItem.set_redutora(pc.getRedutora());
		contaPagarItem.setValor(valor);

		itens.add(contaPagarItem);
		tableItens.setDados(itens);
		updateTotal();

		lovPlanoContaItem.clear();
		tfValorItem.setText("0");

		lovPlanoContaItem.getTfDescricao().requestFocus();
		listarRateios();
	}

	/**
	 * Sums the item values to 2 decimals into tfTotal, which getValorFinal reads in item mode.
	 * Items of 10.50 and 4.25 give 14.75.
	 */
	protected void updateTotal() {
		Double total = 0.0;
		ArrayList<ContaPagarItem> itens = tableItens.getDados();
		for (ContaPagarItem conf : itens) {
			total = FinanceiroUtil.soma(total, conf.getValor(), 2);
		}
		tfTotal.setValue(total);
	}

	/**
	 * Returns the base that centres are split against: the items total in item mode, or the single
	 * value otherwise.
	 */
	protected Double getValorFinal() {
		return cbAdicionarItem.isSelected() ? tfTotal.getValueNotNullable() : tfValor.getValueNotNullable();
	}

	/**
	 * Fails with a message when no due date is set.
	 */
	public boolean validaAdicionarData() {
		if (tfDataVencimento.getDate() == null) {
			MessagesDialog.informMessage(this, "Informe a data inicial de vencimento");
			return false;
		}
		return true;
	}

	/**
	 * Single-plan mode: a plan must be chosen first. The multi-select centre lookup adds centres
	 * that are not yet in the table, and all rows are then split evenly.
	 */
	public void adicionarCentroCusto() {

		if (cbAdicionarItem.isSelected() == false && lovPlanoConta.getObject() == null) {
			MessagesDialog.informMessage(this, "Selecione um plano de conta");
			return;
		}

		ArrayList<RateioCentroCusto> cc = tableCentroCusto.getDados();
		for (RateioCentroCusto rcc : cc) {
			rcc.setEditado(false);
		}

		IResultConsulta ir = new IResultConsulta() {
			public void resultConsulta(Object obj) {
				ArrayList<CentroCusto> ccs = (ArrayList) obj;
				boolean add = true;
				for (CentroCusto cc : ccs) {
					ArrayList<RateioCentroCusto> rccs = tableCentroCusto.getDados();
					add = true;
					for (RateioCentroCusto rcc : rccs) {

						// Duplicates are matched by centre id against the table's current rows.
						// Repeated picks are skipped, and existing rows keep their place.
						if (cc.getIdCentroCusto().equals(rcc.getIdCentroCusto())) {
							add = false;
							break;
						}
					}

					if (add) {
						RateioCentroCusto rcc = new RateioCentroCusto();
						rcc.setIdCentroCusto(cc.getIdCentroCusto());
						rcc.set_centroCusto(cc.getDescricao());
						rcc.setPercentual(0.0);
						rcc.setValor(0.0);
						// The new row is appended to the list that getDados returned. No setDados
						// call follows, only the updateUI call below.
						tableCentroCusto.getDados().add(rcc);
					}
				}

				// The even split gives the first row any remainder. Flags are then cleared, and
				// calculaRateio(false) sets every row to the same share again. With three centres
				// and a value of 100.00, each row gets 33.3333% and 33.33, and the last row ends
				// at 33.3334% and 33.34.
				calculaRateioPercentualIgualmente();
				tableCentroCusto.updateUI();

				ArrayList<RateioCentroCusto> rccs = tableCentroCusto.getDados();
				for (RateioCentroCusto rcc : rccs) {
					rcc.setEditado(false);
				}

				calculaRateio();
				updateTotais();
			}
		};

		FrameConsultaCentroCustoDisponivel fc = new FrameConsultaCentroCustoDisponivel(this, true, ir);
		fc.setMultipleSelection(true);
		fc.pesquisar();
		new FrameConfig(this, fc);
	}

	/**
	 * Item mode: new centres go into the selected item's own list, which updateTables then shows
	 * in the table. Duplicates are checked against the table rows, and those rows are the item's
	 * centres once the item is selected.
	 */
	public void adicionarCentroCusto2() {
		final ContaPagarItem ti = (ContaPagarItem) tableItens.getOnlySelectedItem();
		if (ti == null) {
			MessagesDialog.informMessage(this, "Selecione um plano de conta");
			return;
		}

		ArrayList<RateioCentroCusto> cc = tableCentroCusto.getDados();
		for (RateioCentroCusto rcc : cc) {
			rcc.setEditado(false);
		}

		// Captured before the lookup opens. Only an item that had no centres gets the even split.
		// An item that already had centres receives new rows at 0% and 0.00 for the user to fill
		// in.
		final boolean hasCentroCusto = !tableCentroCusto.isEmpty();

		IResultConsulta ir = new IResultConsulta() {
			public void resultConsulta(Object obj) {
				ArrayList<CentroCusto> ccs = (ArrayList) obj;
				boolean add = true;
				for (CentroCusto cc : ccs) {
					ArrayList<RateioCentroCusto> rccs = tableCentroCusto.getDados();
					add = true;
					for (RateioCentroCusto rcc : rccs) {

						if (cc.getIdCentroCusto().equals(rcc.getIdCentroCusto())) {
							add = false;
							break;
						}
					}

					if (add) {
						RateioCentroCusto rcc = new RateioCentroCusto();
						rcc.setIdCentroCusto(cc.getIdCentroCusto());
						rcc.set_centroCusto(cc.getDescricao());
						rcc.setPercentual(0.0);
						rcc.setValor(0.0);
						rcc.setEditado(false);

						ti.getCentrosCusto().add(rcc);
					}
				}

				tableCentroCusto.updateUI();
				updateTables();
				if (hasCentroCusto == false) {
					calculaRateioPercentualIgualmente();
					tableCentroCusto.updateUI();
					// Values are computed from the percentages just set by the even split, which
					// calculaRateio(true) keeps as they are.
					calculaRateio(true);
					updateTotais();
				}
			}
		};

		FrameConsultaCentroCustoDisponivel fc = new FrameConsultaCentroCustoDisponivel(this, true, ir);
		fc.setMultipleSelection(true);
		fc.pesquisar();
		new FrameConfig(this, fc);
	}

	/**
	 * Edited rows keep their percentage. Whatever remains of 100 is split evenly over the other
	 * rows, and the rounding difference goes to the first row, whether or not that row is edited.
	 * With four rows and one edited at 40, each of the other three gets 60 / 3 = 20.0000. The
	 * method does nothing when the table is empty or when edited rows already use 100% or more.
	 */
	public void calculaRateioPercentualIgualmente() {
		ArrayList<RateioCentroCusto> centros = tableCentroCusto.getDados();
		if (centros.size() == 0) {
			return;
		}

		double percentual = 100.00;
		int nrCentros = centros.size();
		for (RateioCentroCusto rcc : centros) {
			if (rcc.isEditado()) {
				percentual -= rcc.getPercentual();
				nrCentros--;
			}
		}

		if (percentual <= 0) {
			return;
		}

		double valorCentro = FinanceiroUtil.divide(percentual, nrCentros, 4);
		double total = 0.0;
		for (RateioCentroCusto rcc : centros) {
			if (!rcc.isEditado()) {
				rcc.setPercentual(valorCentro);
			}

			total = FinanceiroUtil.soma(total, rcc.getPercentual(), 4);
		}

		total = FinanceiroUtil.subtrai(100.00, total, 4);
		RateioCentroCusto rcc = centros.get(0);
		rcc.setPercentual(FinanceiroUtil.soma(rcc.getPercentual(), total, 4));
	}

	/**
	 * Clears every edited flag, then removes the selected centres and splits the remainder evenly.
	 * Item mode with no selected item does nothing.
	 */
	public void removerCentroCusto() {
		ArrayList<RateioCentroCusto> cc = tableCentroCusto.getDados();
		for (RateioCentroCusto rcc : cc) {
			rcc.setEditado(false);
		}

		cc = tableCentroCusto.getSelectedItens();

		ContaPagarItem item = (ContaPagarItem) tableItens.getOnlySelectedItem();
		if (item == null && cbAdicionarItem.isSelected()) {
			return;
		}
		// Removes the selected centres from the item's list (single-plan mode has none) as well as
		// from the table.
		if (item != null) {
			item.getCentrosCusto().removeAll(cc);
		}
		tableCentroCusto.removeSelectedItens();
		calculaRateioPercentualIgualmente();
		tableCentroCusto.updateUI();
		calculaRateio(true);
		updateTotais();
	}

	/**
	 * Fills the rateio combo with templates for the selected item's plan. The combo is emptied
	 * first, so a failed query leaves it empty, and the error is only printed.
	 */
	public void listarRateios() {

		ContaPagarItem item = (ContaPagarItem) tableItens.getOnlySelectedItem();
		if (item == null) {
			return;
		}

		ArrayList<Integer> idsPlanoconta = new ArrayList<Integer>();
		idsPlanoconta.add(item.getIdPlanoConta());

		// Buscar rateios para o plano de conta selecionado
		cbRateio.setDados(new ArrayList<RateioPlanoConta>());
		try {
			ArrayList<RateioPlanoConta> rateios = with(ContaPagarManager.class)
					.findRateiosContaPagar(idsPlanoconta, Session.getUsuario());
			cbRateio.setDados(rateios);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (GenericException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Empties the centre table, then loads the centres that belong to the template selected in the
	 * combo, using a query by example on the template id. Values are then computed from the loaded
	 * percentages.
	 */
	public void listarCentrosCusto() {
		tableCentroCusto.clear();
		RateioPlanoConta r = (RateioPlanoConta) cbRateio.getSelectedValue();
		if (r != null && r.getIdRateio() != null) {
			RateioCentroCusto rcc = new RateioCentroCusto();
			rcc.setIdRateio(r.getIdRateio());

			try {
				ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
				ArrayList al = om.findByOthersFields(rcc, Session.getUsuario());
				tableCentroCusto.setDados(al);
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (GenericException e) {
				e.printStackTrace();
			}
		}

		calculaRateioSomenteValor();
		updateTotais();
	}

	/**
	 * Keeps the stored percentages and recomputes only the values.
	 */
	public void calculaRateioSomenteValor() {
		calculaRateio(true);
	}

	/**
	 * Resets the share of every unedited row before computing values.
	 */
	public void calculaRateio() {
		calculaRateio(false);
	}

	/**
	 * Splits the selected item's value (in single-plan mode, the bill's value) among the cost
	 * centres not marked edited. Edited rows keep their value and percentage, and the rest share
	 * what is left of 100%. The last unedited row takes the rounding difference. With
	 * somenteValores true the stored percentages are kept and only the values are recomputed from
	 * them.
	 */
	public void calculaRateio(boolean somenteValores) {

		ContaPagarItem item = (ContaPagarItem) tableItens.getOnlySelectedItem();
		// In item mode with no selected item the base is 0, which makes the method return at the
		// check below.
		Double valor = item != null ? item.getValor() : cbAdicionarItem.isSelected() ? 0.00 : getValorFinal();

		// There is nothing to split when no item is selected or the item has no value; in
		// single-plan mode the bill's value is split.
		if (valor == 0) {
			return;
		}

		// Soma os valores e percentuais dos centros de custo já editados
		double totalCalculado = 0;
		double percCalculado = 0;

		ArrayList<RateioCentroCusto> ccs = tableCentroCusto.getDados();

		int qtdItensAjuste = 0;
		for (RateioCentroCusto rcc : ccs) {
			if (rcc.isEditado()) {
				totalCalculado = FinanceiroUtil.soma(totalCalculado, rcc.getValor(), 2);
				percCalculado = FinanceiroUtil.soma(percCalculado, rcc.getPercentual(), 4);
				continue;
			}

			qtdItensAjuste++;
		}

		// Every row is edited, so nothing is left to share.
		if (qtdItensAjuste == 0) {
			return;
		}

		// With edited rows totalling 30%, the two unedited rows get 70 / 2 = 35.0000 each. On
		// 1,000.00, with the edited row at 300.00, they get 350.00 each.
		double percAjustar = FinanceiroUtil.subtrai(100.00, percCalculado, 4);
		if (percAjustar <= 0.00) {
			return;
		}

		double percItem = FinanceiroUtil.divide(percAjustar, qtdItensAjuste, 4);
		int count = 0;
		try {
			for (RateioCentroCusto rcc : ccs) {
				if (rcc.isEditado()) {
					continue;
				}

				count++;

				if (!somenteValores) {
					rcc.setPercentual(percItem);
				}

				double valorCC = valor;
				// sempre multiplica pelo percentual do rateio
				valorCC = FinanceiroUtil.multiplica(valorCC, rcc.getPercentual(), 4);
				valorCC = FinanceiroUtil.divide(valorCC, 100.00, 2);

				rcc.setValor(valorCC);
				// adiciona o perc do centro no total calculado
				percCalculado = FinanceiroUtil.soma(percCalculado, rcc.getPercentual(), 4);
				totalCalculado = FinanceiroUtil.soma(totalCalculado, valorCC, 2);

				// The last unedited row takes the difference between the base and the running
				// totals, so the values add up to the base exactly. When somenteValores is true,
				// this row's percentage can still change here.
				if (count == qtdItensAjuste) {
					double valorDiff = FinanceiroUtil.subtrai(valor, totalCalculado, 2);
					double percDiff = FinanceiroUtil.subtrai(100.00, percCalculado, 4);

					if (valorDiff != 0) {
						rcc.setValor(FinanceiroUtil.soma(rcc.getValor(), valorDiff, 2));
					}

					if (percDiff != 0) {

						// A correction that would make the percentage negative raises an
						// exception, which the catch below shows. Rows handled before it keep
						// their new values.
						if (FinanceiroUtil.soma(rcc.getPercentual(), percDiff, 4) < 0) {
							throw new GenericException("O percentual de rateio não pode ser menor que zero.");
						}

						rcc.setPercentual(FinanceiroUtil.soma(rcc.getPercentual(), percDiff, 4));
					}
				}
			}
		} catch (GenericException e) {
			e.printStackTrace();
			MessagesDialog.showException(window, e);
		}

		tableCentroCusto.updateUI();
	}

	/**
	 * Sums the percentages and values of the selected item's centres, or of the table in
	 * single-plan mode, into the read-only total fields. Item mode with no selected item leaves
	 * both fields empty.
	 */
	public void updateTotais() {
		ContaPagarItem item = (ContaPagarItem) tableItens.getOnlySelectedItem();
		tfValorTotal.clear();
		tfPercentual.clear();
		if (item == null && cbAdicionarItem.isSelected()) {
			return;
		}

		// Single-plan mode totals the table's own rows against the bill's value.
		ArrayList<RateioCentroCusto> ccs = item != null ? item.getCentrosCusto() : tableCentroCusto.getDados();
		Double total = 0.0;
		Double percentual = 0.0;
		for (RateioCentroCusto rcc : ccs) {
			if (rcc.getPercentual() != null) {
				percentual = FinanceiroUtil.soma(rcc.getPercentual(), percentual, 4);
			}

			if (rcc.getValor() != null) {
				total = FinanceiroUtil.soma(rcc.getValor(), total, 4);
			}
		}

		tfValorTotal.setText(total.toString());
		tfPercentual.setText(percentual.toString());

		// When the values sum exactly to the base (Double.equals), the percentage field is forced
		// to "100", even if the percentages add to 99.9999.
		if (total.equals(item != null ? item.getValor() : getValorFinal())) {
			tfPercentual.setText("100");
		}
	}

	/**
	 * Shows the selected item's centre list in the table and refreshes its totals and templates.
	 * With no selected item, the table is left unchanged.
	 */
	public void updateTables() {
		final ContaPagarItem ti = (ContaPagarItem) tableItens.getOnlySelectedItem();
		if (ti == null) {
			return;
		}

		final ArrayList<RateioCentroCusto> rcc = ti.getCentrosCusto();
		updateTotais();
		listarRateios();
		tableCentroCusto.setDados(rcc);
		tableCentroCusto.updateUI();
	}

	/**
	 * Enter saves using the receber value left by the last button press.
	 */
	protected void actionKeyEnter() {
		salvar2();
	}

	/**
	 * Builds a fixed-day plan from the due date. Calendar months start at 0, so a due date of the
	 * 15th of March gives day 15, month 3. The due date must be set, and validaCampos checks this
	 * before saving.
	 */
	public FormaPagamento getFormaPagamento() {
		FormaPagamento fp = new FormaPagamento();
		Calendar calendar = Calendar.getInstance();

		calendar.setTime(tfDataVencimento.getValue());

		// Criando a forma de pagamento padrao
		fp.setTipoVencimento(FormaPagamento.DIA_FIXO);
		fp.setDiaVencimento(calendar.get(Calendar.DAY_OF_MONTH));
		fp.setMesInicio(calendar.get(Calendar.MONTH) + 1);
		fp.setAnoInicio(calendar.get(Calendar.YEAR));

		fp.setNumeroParcelas(getNumeroParcelas());
		if (fp.getNumeroParcelas() == null) {
			fp.setNumeroParcelas(1);
		}

		return fp;
	}

	/**
	 * Item mode returns copies of the rows, each carrying its own centres. Single-plan mode builds
	 * one item from the chosen plan and tfValor, with the table's centres. That path needs a plan
	 * selected, which validaCampos ensures.
	 */
	public ArrayList<ContaPagarItem> getContaPagarItem() {
		ArrayList<ContaPagarItem> contaPagarItens = new ArrayList<ContaPagarItem>();

		if (cbAdicionarItem.isSelected()) {
			contaPagarItens.addAll(new ArrayList(tableItens.getDados()));
		} else {
			PlanoConta planoConta = lovPlanoConta.getObject();
			ContaPagarItem contaPagarItem = new ContaPagarItem();
			contaPagarItem.set_codigoPlanoConta(planoConta.getCodigo());
			contaPagarItem.setIdPlanoConta(planoConta.getIdPlanoConta());
			contaPagarItem.set_planoConta(planoConta.getDescricao());
			contaPagarItem.set_operacaoPlanoConta(planoConta.getOperacao());
			contaPagarItem.set_redutora(planoConta.getRedutora());
			contaPagarItem.setValor(tfValor.getValueNotNullable());
			contaPagarItem.getCentrosCusto().addAll(tableCentroCusto.getDados());
			contaPagarItens.add(contaPagarItem);
		}
		return contaPagarItens;
	}

	/**
	 * Saves only after validaCampos passes. The work runs in a Loader, which shows a progress
	 * text. An exception is shown to the user and leaves the fields filled in.
	 */
	public void salvar2() {

		if (validaCampos()) {

			Loader loader = new Loader(this) {

				public void executaAtividade(Object obj) throws GuiException {
					try {

						ContaPagarManager cpm = FrameCadastroContaPagar2
								.with(ContaPagarManager.class);

						Perfil fornecedor = lovFornecedor.getObject();
						UnidadeFisica uf = lovUnidadeFisica.getObject();

						// associa a unidade fisica ao fornecedor
						if (uf != null) {
							// The chosen unit is set on the supplier object taken from the lov
							// before it is passed to the manager.
							fornecedor.setIdUnidadeFisica(uf.getIdUnidadeFisica());
						}

						// GERA A TRANSACAO DE DESPESA
						// salva transacao
						ArrayList<Transacao> transacoes = cpm.criarContaPagar2(
								tfDescricao.getText(),
								getContaPagarItem(),
								getFormaPagamento(),
								tfNrParcelas.getValue(),
								fornecedor,
								tfNotaFiscal.getValue(),
								tfDataCompetencia.getValue(),
								tfDataPrevisaoPagamento.getValue(),
								tfDataEntradaNotaFiscal.getValue(),
								getIdProjeto(),
								null,
								Session.getUsuario());

						// Se escolheu para pagar abre a tela de pagamento
						if (receber && transacoes.size() > 0) {
							// Opens the payment screen for the new transactions, with the payment
							// date set to the due date.
							FrameCadastroTransacaoRecebimento fc = new FrameCadastroTransacaoRecebimento(
									FrameCadastroContaPagar2.this, true, transacoes);

							// preenche data BAIXA com data vencimento
							fc.getDtPagamento().setDate(tfDataVencimento.getValue());
							new FrameConfig(FrameCadastroContaPagar2.this, fc);

							// Emite recibo após o pagamento, se necessário
							if (FinanceiroPerfil.getConfig() != null &&
									Validate.eq(FinanceiroPerfil.getConfig().getEmitirReciboFinalDespesa(), 1) &&
									getJasperRecibo() != null &&
									!getJasperRecibo().equals("") &&
									MessagesDialog.confirmMessageSimNao(FrameCadastroContaPagar2.this, "Emitir Recibo",
											"Deseja emitir o recibo desta despesa?")) {

								Transacao t = transacoes.get(0);
								if (t.getIdTransacao() != null) {
									TransacaoRecebimento tr = new TransacaoRecebimento();
									tr.setStatus("ATIVO");
									tr.setIdTransacao(t.getIdTransacao());
									tr = FrameCadastroContaPagar2.with()
											.findByPrimaryKey(tr, Session.getUsuario());
									if (tr != null) {
										Map<String, Object> parametros = new HashMap(0);
										// The payer id is passed under both parameter names.
										parametros.put("P_ID_PAGADOR", t.getIdPagador().toString());
										parametros.put("P_ID_PERFIL", t.getIdPagador().toString());
										parametros.put("P_ID_ORG", Session.getOrganizacao().getIdOrg().toString());
										parametros.put("OPERACAO", t.getOperacao());

										FrameCadastroFinanceiroPagador.emitirReciboA4(tr, getJasperRecibo(), parametros,
												FrameCadastroContaPagar2.this);
									}
								}
							}
						}

						// Clears the form after every save that does not throw, whether or not the
						// payment screen was opened.
						limparCampos();
					} catch (Exception e) {
						e.printStackTrace();
						MessagesDialog.showException(FrameCadastroContaPagar2.this, e);
					}
				}

				public String getStringItem(Object obj, int index) {
					return "Gerando conta a pagar...";
				}

				public String getMessagesTermino() {
					return null;
				}
			};
			loader.execute();
		}
	}

	/**
	 * Define o jasper de recibo de conta a pagar. Subclasses sobrescrevem; por
	 * padrão retorna null e nenhum recibo é emitido.
	 */
	public String getJasperRecibo() {

		return null;
	}

	/**
	 * Accepts a count such as "5" or a range "start/end": "3/10" gives 10 - 3 + 1 = 8. Unparsable
	 * text keeps the default of 1, and a range result below 1 is reset to 1.
	 */
	public Integer getNumeroParcelas() {
		// A plain number is used as is. "3/10" fails this parse and keeps 1 until the range branch
		// below. A plain "0" or a negative number is returned unchanged, but the focus listener on
		// tfNrParcelas rewrites such text to 1 when focus leaves.
		Integer numeroParcelas = 1;

		try {
			numeroParcelas = new Integer(tfNrParcelas.getValue());
		} catch (Exception e) {
		}

		if (tfNrParcelas.getValue().contains("/")) {
			String[] partes = tfNrParcelas.getValue().split("/");
			if (partes.length > 1) {
				try {
					Integer start = new Integer(partes[0]);
					Integer end = new Integer(partes[1]);

					numeroParcelas = end - start + 1;
					if (numeroParcelas <= 0) {
						numeroParcelas = 1;
					}
				} catch (Exception e) {
				}
			}
		}

		return numeroParcelas;
	}

	/**
	 * Returns the rows currently in the centre table: the selected item's centres in item mode, or
	 * the bill's centres otherwise.
	 */
	public ArrayList<ICentroCusto> getCentrosCusto() {
		return tableCentroCusto.getDados();
	}

	/**
	 * Retorna a identificação do projeto relacionado a despesa.
	 */
	public Integer getIdProjeto() {
		return null;
	}

	/**
	 * Resets every field but keeps the current mode, because the checkbox is not touched.
	 */
	public void limparCampos() {
		tfDescricao.clear();
		lovPlanoConta.clear();
		lovFornecedor.clear();

		tfValor.setText("0");
		tfValorTotal.clear();
		tfPercentual.clear();

		tfDataVencimento.clear();
		tfDataPrevisaoPagamento.clear();
		tfDataCompetencia.clear();
		tfNrParcelas.setText("1");
		tfNotaFiscal.clear();
		lovUnidadeFisica.clear();
		tfDataEntradaNotaFiscal.clear();

		lovPlanoContaItem.clearLovComponent();
		tfValorItem.setText("0");

		tableItens.clear();

		tfTotal.setText("0");

		// Reloads centres from the combo's selected template. The clear at the end of this method
		// then empties the table, so the form is left with no centres.
		listarCentrosCusto();
		tfDescricao.requestFocus();

		tableCentroCusto.clear();
	}

	/**
	 * Checks run in order, and the first failure shows a message, often moves focus, and returns
	 * false. The required fields come first, then the rateio sums, a duplicate-invoice check,
	 * reducing plans, and an optional invoice alert.
	 */
	protected boolean validaCampos() {
		if (tfDescricao.getValue().trim().equals("")) {
			MessagesDialog.informMessage(this, "Informe a descrição");
			tfDescricao.requestFocus();
			return false;
		} else if (lovFornecedor.getValue() == null) {
			MessagesDialog.informMessage(this, "Informe o fornecedor");
			lovFornecedor.getTfDescricao().requestFocus();
			return false;
		} else if (lovPlanoConta.getValue() == null && !cbAdicionarItem.isSelected()) {
			MessagesDialog.informMessage(this, "Informe o plano de conta");
			lovPlanoConta.getTfDescricao().requestFocus();
			return false;
		} else if (!(tfValor.getValue() != null && !(tfValor.getValueNotNullable() <= 0)) && !cbAdicionarItem.isSelected()) {
			MessagesDialog.informMessage(this, "Informe o valor");
			tfValor.requestFocus();
			return false;
		} else if (tfDataVencimento.getValue() == null) {
			MessagesDialog.informMessage(this, "Informe a data de vencimento");
			tfDataVencimento.getComponentEditor().requestFocus();
			return false;
		} else if (tableItens.isEmpty() && cbAdicionarItem.isSelected()) {
			MessagesDialog.informMessage(this, "Nenhum item de plano de conta foi informado");
			return false;
		} else if (tableCentroCusto.isEmpty()) {
			MessagesDialog.informMessage(this, "Nenhum centro de custo foi informado");
			return false;
		} else {
			// tfPercentual holds the selected item's (single-plan mode: the table's) total from
			// updateTotais. An empty field or a value below 100 blocks saving.
			Double percentual = tfPercentual.getValue();

			if (percentual == null || percentual < 100) {
				MessagesDialog.informMessage(this, "Deve ser informado 100% de rateio");
				return false;
			}

			Double valor = tfValor.getValueNotNullable().doubleValue();
			Double totalItemPlanoConta = tfTotal.getValueNotNullable().doubleValue();

			Double totalCentroCusto = tfValorTotal.getValueNotNullable().doubleValue();

			Double totalItens = 0.0;
			Double totalCentros = 0.0;
			Double totalPercentualCentros = 0.0;
			// These sums come from the items table, so they are all zero in single-plan mode and
			// are used only by the item-mode checks.
			ArrayList<ContaPagarItem> itens = tableItens.getDados();
			ArrayList<RateioCentroCusto> rateios = new ArrayList();

			for (ContaPagarItem item : itens) {
				totalItens = FinanceiroUtil.soma(item.getValor(), totalItens, 4);
				rateios.addAll(item.getCentrosCusto());
			}

			for (RateioCentroCusto rat : rateios) {
				totalCentros = FinanceiroUtil.soma(rat.getValor(), totalCentros, 4);
				totalPercentualCentros = FinanceiroUtil.soma(totalPercentualCentros, rat.getPercentual(), 4);
			}

			// In single-plan mode the centre value total from updateTotais must equal the bill
			// value exactly (Double.equals).
			if (cbAdicionarItem.isSelected() == false && !totalCentroCusto.equals(valor)) {
				MessagesDialog.informMessage(this,
						"A soma do valor de rateio dos centros de custo não pode ser diferente do valor da conta a pagar");
				return false;
			}

			// In item mode the items total shown must equal both the sum of the item values and
			// the sum of every item's centre values.
			if (cbAdicionarItem.isSelected() && (!totalItemPlanoConta.equals(totalItens)
					|| !totalItemPlanoConta.equals(totalCentros))) {
				MessagesDialog.informMessage(this,
						"A soma do valor de rateio dos centros de custo não pode ser diferente do valor total dos itens");
				return false;
			} else if (cbAdicionarItem.isSelected()
					&& percentualItemDiferente(itens)) {
				MessagesDialog.informMessage(this,
						"A soma dos percentuais dos centros de custos de algum item está diferente de 100%");
				return false;
			} else if (tfNotaFiscal.getValue() != null
					&& tfNotaFiscal.isVisible()
					&& !tfNotaFiscal.getValue().trim().equals("")) {
				Transacao t = new Transacao();
				t.setIdPagador(lovFornecedor.getObject().getIdPerfil());
				t.setStatus(Transacao.ATIVO);
				t.setOperacao(Transacao.DESPESA);

				try {
					ArrayList<Transacao> trans = with().findByOthersFields(t, Session.getUsuario(),
							" t.nota_fiscal = '" + tfNotaFiscal.getValue().trim().replace("'", "''") + "'", "", null);

					if (trans.size() > 0) {
						if (!MessagesDialog.confirmMessageSimNao(this, "NF Duplicada",
								"Já existe uma despesa cadastrada para este fornecedor com o número da Nota Fiscal informada.\nDeseja prosseguir com o cadastro da despesa?")) {
							return false;
						}
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				} catch (GenericException e) {
					e.printStackTrace();
				}
			}

			if (!validaContasRedutoras()) {
				return false;
			}

			// With the alert setting at 1 and no invoice number, the user's answer becomes the
			// result of the whole check.
			if (tfNotaFiscal.isVisible() && Validate.isNullOrEmpty(tfNotaFiscal.getValue()) && 
					FinanceiroPerfil.getConfig() != null &&
					Validate.eq(FinanceiroPerfil.getConfig().getEmitirAlertaNotaFiscalContaPagar(), 1)) {
				
				return MessagesDialog.confirmMessageSimNao(this, "Confirmação", "Deseja deixar esta Conta a Pagar sem a identificação da Nota Fiscal ?");
				
			}

			return true;
		}
	}

	/**
	 * Returns true as soon as one item's centre percentages, rounded to 2 decimals, differ from
	 * 100. Three rows of 33.3333 give 99.9999, which rounds to 100.00 and passes.
	 */
	private boolean percentualItemDiferente(ArrayList<ContaPagarItem> itens) {
		for (ContaPagarItem item : itens) {
			Double perc = 0.0;
			for (RateioCentroCusto rat : item.getCentrosCusto()) {
				perc = FinanceiroUtil.soma(perc, rat.getPercentual(), 4);
			}
			if (FinanceiroUtil.arredondar(perc.doubleValue(), 2) != 100.0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Item mode checks every item and names the first reducing plan found. Single-plan mode checks
	 * the chosen plan.
	 */
	protected boolean validaContasRedutoras() {
		if (cbAdicionarItem.isSelected()) {
			ArrayList<ContaPagarItem> dados = tableItens.getDados();
			for (ContaPagarItem config : dados) {
				if (Validate.eq(config.get_redutora(), 1)) {
					MessagesDialog.informMessage(this,
							"Não é permitido realizar lançamentos em planos de conta ("
									+ config.get_codigoPlanoConta() + ") redutores");
					return false;
				}
			}
		} else {
			PlanoConta pc = lovPlanoConta.getObject();
			if (pc != null && Validate.eq(pc.getRedutora(), 1)) {
				MessagesDialog.informMessage(this,
						"Não é permitido realizar lançamentos em planos de conta redutores");
				return false;
			}
		}

		return true;
	}

	/**
	 * Item mode only: adds the chosen template's centres to the selected item, skips those it
	 * already has, and computes values from the template's stored percentages. The existing ids
	 * are wrapped in commas so that a match needs the whole id. With ids joined by commas, centre
	 * 7 is found in ",17,7," but not in ",17,".
	 */
	protected void aplicarRateio() {
		final ContaPagarItem ti = (ContaPagarItem) tableItens.getOnlySelectedItem();
		if (ti == null) {
			MessagesDialog.informMessage(this, "Selecione um plano de conta");
			return;
		}

		ArrayList<RateioCentroCusto> tccs = tableCentroCusto.getDados();
		String ids = "," + StringUtil.commafyIds(tccs, "idCentroCusto") + ",";

		RateioPlanoConta r = (RateioPlanoConta) cbRateio.getObject();
		if (r != null && r.getIdRateio() != null) {
			RateioCentroCusto rcc = new RateioCentroCusto();
			rcc.setIdRateio(r.getIdRateio());

			try {
				ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
				ArrayList<RateioCentroCusto> al = om.findByOthersFields(rcc, Session.getUsuario());
				for (RateioCentroCusto rcc2 : al) {

					if (ids.contains("," + rcc2.getIdCentroCusto() + ",") == true) {
						continue;
					}

					// Template rows arrive with a zero value. calculaRateioSomenteValor below
					// fills the values from their percentages against the item's value.
					rcc2.setValor(0.0);
					ti.getCentrosCusto().add(rcc2);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (GenericException e) {
				e.printStackTrace();
			}

			// Runs only when a template with an id is selected. An empty combo does nothing.
			tableCentroCusto.setDados(ti.getCentrosCusto());
			calculaRateioSomenteValor();
			tableCentroCusto.updateUI();
			updateTables();
		}
	}

	@Override
	public void refreshCampos() {
		// Simulates a click on the mode checkbox. This flips the mode and runs its listener.
		cbAdicionarItem.doClick();
	}

	protected void sobreEsteRegistro() {

	}

	/**
	 * Returns null and builds no object from the fields.
	 */
	@Override
	public Object populaObjeto(Object obj) {
		return null;
	}
}

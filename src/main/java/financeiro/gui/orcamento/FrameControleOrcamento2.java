/*
 * Shows and edits a yearly budget on two tabs, driven by a year stepper, a budget picker and
 * filters for org, quarter, regime and a synthetic flag. The first tab is a master-detail chain:
 * the selected budget account loads its items, and the selected item loads its monthly
 * installments. The second tab rebuilds a month-by-month table of budgeted, realized or forecast,
 * difference and percent values, with month header groups and total cells. Almost every filter
 * change, tab switch or edit ends in carregar, which reruns all loaders in order. The account
 * loader and the monthly loader each return early unless their own tab is selected, so only the
 * visible tab does its main query. The configuration read in onInit decides which account query is
 * used.
 */
package financeiro.gui.orcamento;

import base.gui.Botao;
import base.gui.annotation.Permissao;
import base.gui.cadastros.JAbstractFrameCadastro;
import base.gui.components.button.ButtonPopUp;
import base.gui.components.combo.ComboBoxOrg;
import base.gui.tables.renderers.StatusCellRenderer;
import base.manager.local.FacadeFactoryLocal;
import base.security.Session;
import base.util.StringUtil;
import base.util.validate.Validate;

import financeiro.config.ConfiguracaoGratuidades;
import financeiro.gui.components.combo.ComboBoxOrcamento;
import financeiro.gui.consultas.FrameConsultaPlanoConta;
import financeiro.gui.lov.CentroCustoLov;
import financeiro.manager.OrcamentoManager;
import financeiro.persistencia.tables.PlanoConta;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.dre.DreGerencial;
import financeiro.persistencia.tables.orcamento.Orcamento;
import financeiro.persistencia.tables.orcamento.OrcamentoConta;
import financeiro.persistencia.tables.orcamento.OrcamentoItem;
import financeiro.persistencia.tables.orcamento.OrcamentoParcela;
import financeiro.persistencia.tables.orcamento.PesquisaOrcamento;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.rmi.RemoteException;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableColumn;

import jdaap.exceptions.GuiException;
import jdaap.gui.FrameConfig;
import jdaap.gui.components.checkbox.Check;
import jdaap.gui.components.combo.Combo;
import jdaap.gui.components.data.DateUtil;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.loader.Loader;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.scroll.Scroll;
import jdaap.gui.components.tabbed.Tabbed;
import jdaap.gui.components.table.BooleanCellEditor;
import jdaap.gui.components.table.BooleanCellRenderer;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.components.table.ColumnGroup;
import jdaap.gui.components.table.ColumnRenderer;
import jdaap.gui.components.table.FixedColumnTable;
import jdaap.gui.components.table.GroupableTableHeader;
import jdaap.gui.components.table.IChangeSelection;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.components.table.TableModelBase;
import jdaap.gui.components.table.TotalColumnSoma;
import jdaap.gui.components.text.DoubleTextField;
import jdaap.gui.components.text.IntTextField;
import jdaap.gui.components.text.MoneyTextField;
import jdaap.gui.components.text.TextField;
import jdaap.gui.consulta.IResultConsulta;
import jdaap.gui.messages.MessagesDialog;
import jdaap.gui.util.ExcelExport;
import jdaap.gui.util.FileAction;

import swa.persistency.exceptions.GenericException;

/**
 * The permission key ties this form to the FORM access check; the inherited insert, edit, save,
 * cancel, delete and back buttons are hidden in initComponents, because changes go through the
 * form's own buttons and editable cells.
 */
@Permissao(type = "FORM", value = "orcamento.controle")
public class FrameControleOrcamento2 extends JAbstractFrameCadastro {

	private static final long serialVersionUID = -6854997497263078764L;

	/**
	 * Per-user configuration loaded in onInit. Its movement-accounting flag chooses between the
	 * two account queries in carregarPlanoContas. If the lookup fails it stays null, and the
	 * account load then falls into its catch and leaves the table empty.
	 */
	ConfiguracaoGratuidades cg;
	private TableBase tablePlanoContas;
	private TableBase tableItens;
	private TableBase tableParcelas;
	/**
	 * Rebuilt from scratch by every monthly load. It stays null until the monthly tab has been
	 * loaded once, and exportExcel checks for that.
	 */
	private TableBase tableMensal;

	private Panel panelContas;
	private Panel panelItens;
	private Panel panelParcelas;
	private Panel panelFiltros;

	private Botao btAdicionarPlanoConta;
	private Botao btConfigContaCalculado;
	private Botao btRemoverPlanoConta;

	private Botao btAdicionarConta;
	private Botao btEditarConta;
	private Botao btRemoverConta;

	protected ComboBoxOrcamento tfOrcamento;
	private Botao btPrevAno;
	private Botao btNextAno;
	private IntTextField tfAno2;
	protected Panel panelAdit;
	protected CentroCustoLov tfCentroCusto;
	protected ButtonPopUp btOpcoesOrcamento;
	protected Botao btCarregar;
	protected Botao btAdicionarItem;
	protected Botao btRemoverItem;
	protected TextField tfDescricaoItem;
	protected MoneyTextField tfValor;
	protected IntTextField tfMesInicial;
	protected IntTextField tfParcelas;
	protected Tabbed tab;
	protected Panel panelMensal;
	/**
	 * Reassigned on each monthly rebuild to pin the first three columns while the rest scroll. It
	 * is not created when the table is built for export.
	 */
	private FixedColumnTable fixedTableMensal;

	protected Panel panelTableMensal;
	protected Combo tfTrimestre;
	protected ComboBoxOrg tfOrg;
	protected ComboBoxOrg tfOrgItem;
	protected TextField lbPlanoConta;
	protected Botao btCopiarAnoAnterior;
	protected Combo tfRegime;
	protected Check tfSintetico;

	/**
	 * The first load runs as soon as construction finishes, using the current year and whatever
	 * budget the combo holds.
	 */
	public FrameControleOrcamento2(Window window, boolean modal) {
		super(window, modal);
		carregar();
	}

	public void initComponents() {

		initTelaInfo("Controle de Previsão Orçamentária", "Informe os dados...", "orcamento_32.png");

		Panel panel = new Panel();
		panel.setText("Orçamento Anual");

		lbPlanoConta = new TextField();
		lbPlanoConta.setText("Selecione um Plano de Conta");
		lbPlanoConta.setEnabled(false);

		btCopiarAnoAnterior = new Botao(this);
		btCopiarAnoAnterior.setText("Copiar Ano Anterior");
		// The two regime constants are each used as both value and label. The chosen value is
		// passed to the account and monthly queries, and it selects the Prev. or Real. column
		// titles.
		tfRegime = new Combo("" + DreGerencial.REGIME_CAIXA + "," + DreGerencial.REGIME_CAIXA + ";"
		        + DreGerencial.REGIME_COMPETENCIA + "," + DreGerencial.REGIME_COMPETENCIA + ";");
		tfRegime.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// An empty regime selection does not trigger a reload, so queries never run with a
				// blank regime.
				if (Validate.isNullOrEmpty(tfRegime.getValue())) {
					return;
				}
				carregar();
			}
		});
		tfSintetico = new Check("Sintético");
		panelFiltros = Panel.withBorderedTitle("Filtros");

		Panel panelPrincipal = new Panel();
		Panel panelMensal = new Panel();

		tfOrcamento = new ComboBoxOrcamento();

		// Values 0 to 4, where 0 shows all quarters. carregarPesquisaOrcamento parses this value
		// as an int to decide which month columns to build.
		tfTrimestre = new Combo("0,Todos;1,1 Trimestre;2,2 Trimestre;3,3 Trimestre;4,4 Trimestre;");
		tfOrg = new ComboBoxOrg();
		tfOrgItem = new ComboBoxOrg();
		tfCentroCusto = new CentroCustoLov();

		// Changing the org filter reloads everything, because both the account query and the item
		// query use it.
		tfOrg.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				carregar();
			}
		});

		panelTableMensal = new Panel();
		panelTableMensal.setPreferredSize(new Dimension(700, 400));

		btOpcoesOrcamento = new ButtonPopUp(this, "Opções");

		btCarregar = new Botao(this, "Carregar...");

		btOpcoesOrcamento.setPopUpShowDown();

		panelCenter.setLayout(new GridBagLayout());

		panelAdit = new Panel();
		panelAdit.setLineBorderTitle("Ano/Orçamento");
		tfAno2 = new IntTextField();
		btNextAno = new Botao(this, "", "proximo_16.png");
		btPrevAno = new Botao(this, "", "anterior_16.png");

		// The arrows step the year by one and rebuild the budget list for that year. For example,
		// 2024 becomes 2025, and only budgets of the new year can then be chosen.
		btNextAno.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				tfAno2.setValue(tfAno2.getValue().intValue() + 1);
				actionListarOrcamentos();
			}
		});
		btPrevAno.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				tfAno2.setValue(tfAno2.getValue().intValue() - 1);
				actionListarOrcamentos();
			}
		});

		btCarregar.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				carregar();
			}
		});

		tfAno2.setPreferredSize(70, 25);
		tfAno2.setFont(new Font("SansSerif", Font.BOLD, 16));
		tfAno2.setBackground(Color.WHITE);
		tfAno2.setState(false);
		tfAno2.setHorizontalAlignment(SwingConstants.CENTER);
		// Starts on the current year, and the budget combo is scoped to that year before its first
		// refresh.
		tfAno2.setValue(DateUtil.yearOf(DateUtil.getSQLDate()));
		tfOrcamento.setAno(tfAno2.getValue());
		tfOrcamento.refresh();

		tfOrcamento.setPreferredSize(300);

		// Choosing another budget reloads all data for it.
		tfOrcamento.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				carregar();
			}
		});

		btOpcoesOrcamento.addMenuItem("Novo Orçamento", null, null, new AbstractAction() {

			@Override
			public void actionPerformed(ActionEvent e) {
				novoOrcamento();
			}
		});

		btOpcoesOrcamento.addMenuItem("Editar Orçamento", null, null, new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				editarOrcamento();
			}
		});

		btOpcoesOrcamento.hideNoItens();

		tfCentroCusto.setPreferredSize(300);
		tfOrg.setPreferredSize(300);

		panel.add(btPrevAno, label().line(0).col(1));
		panel.add(tfAno2, label().line(0).col(2));
		panel.add(btNextAno, label().line(0).col(3).west());
		panel.add(new Label("Orçamento:"), label().line(0).col(4));
		panel.add(tfOrcamento, grid().line(0).col(5).west());
		panel.add(btOpcoesOrcamento, grid().line(0).col(6).west());
		panel.add(btCarregar, grid().line(0).col(7).west());
		panel.add(new Label(), grid().pos(0, 10).expand());

		panelFiltros.add(new Label("Org:"), label().line(1).col(4));
		panelFiltros.add(tfOrg, grid().line(1).col(5).west().fill());
		panelFiltros.add(new Label("Trimestre:"), label().line(1).col(6));
		panelFiltros.add(tfTrimestre, grid().line(1).col(7).west());
		panelFiltros.add(new Label("Regime:"), label().line(1).col(8).margin(4));
		panelFiltros.add(tfRegime, label().line(1).col(9));
		panelFiltros.add(tfSintetico, label().line(1).col(10).margin(0, 5, 0, 0));
		btCarregar.setPreferredSize(100, 25);

		panelFiltros.add(new Label(), grid().pos(1, 11).expand());

		panelContas = new Panel();
		panelContas.setText("Planos de Conta");

		tablePlanoContas = new TableBase(new TableModelBase(
		        new String[] { "Código", "OP", "Plano de Conta", "Valor Orçado", "Ano Anterior", "Calc." },
		        new String[] { "_codigoPlanoConta", "_operacao", "_planoConta", "_valorAtual", "_valorAnterior",
		                "calculado" }),
		        new Integer[] { 80, 10, 360, 80, 80, 40 }, new Integer[] {}, true);

		// An account with sub-plans is synthetic and cannot hold items of its own (adicionarItem
		// rejects it), so the detail panels are simply cleared. Otherwise items load first,
		// because the installments depend on the item selection that carregarItens leaves behind.
		// A null selection also reaches carregarItens, which clears both detail tables.
		tablePlanoContas.addItemChangeSelection(new IChangeSelection() {
			@Override
			public void onChangeSelection() {
				OrcamentoConta oc = (OrcamentoConta) tablePlanoContas.getOnlySelectedItem();
				if (oc != null && oc.getNrSubPlanos() > 0) {
					lbPlanoConta.clear();
					tableItens.clear();
					tableParcelas.clear();
					return;
				}
				carregarItens();
				carregarParcelas();
				// Drops any cell editor left open on the installment table so an edit begun on the
				// previous rows does not stay open over the newly loaded rows.
				tableParcelas.removeEditor();
			}
		});
		tablePlanoContas.getColumn("Calc.").setCellRenderer(new BooleanCellRenderer());

		tablePlanoContas.isMultiSelection();

		// Renderer shared by the account table's columns. Plano de Conta is indented by nesting
		// depth, parent accounts (those with sub-plans) are shown in bold, and a parent's Valor
		// Orçado shows its rolled-up synthetic value instead of the bound _valorAtual.
		ColumnRenderer cr = new ColumnRenderer() {
			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			        boolean hasFocus, int row, int column) {
				String colName = table.getColumnName(column);
				OrcamentoConta oc = (OrcamentoConta) ((TableBase) table).getDados().get(row);

				if ("Plano de Conta".equals(colName)) {
					TextField text = new TextField();
					text.setBorder(null);
					if (isSelected) {
						text.setBackground(table.getSelectionBackground());
					} else {
						text.setBackground(table.getBackground());
					}
					// recua conforme o nível do plano (pontos no código)
					int charCount = oc.get_codigoPlanoConta().replaceAll("[^.]", "").length();

					// Five spaces per dot in the account code. For example, code "3.1.02" has two
					// dots, so the name is indented by 10 spaces.
					String strTab = "";
					for (int i = 0; i < charCount; i++) {
						strTab += "     ";
					}

					text.setFont(new Font("SansSerif", Font.PLAIN, 12));
					if (oc != null && oc.getNrSubPlanos() != null && oc.getNrSubPlanos() > 0) {
						text.setFont(new Font("SansSerif", Font.BOLD, 12));
					}

					text.setValue(strTab + oc.get_planoConta());
					return text;
				}
				// For parent accounts, the value comes from get_valorAtualSintetico, not from the
				// cell's own value, so the column shows the sum of the sub-plans.
				if ("Valor Orçado".equals(colName) && oc != null && oc.getNrSubPlanos() != null
				        && oc.getNrSubPlanos() > 0) {
					DoubleTextField text = new DoubleTextField();
					if (isSelected) {
						text.setBackground(table.getSelectionBackground());
					} else {
						text.setBackground(table.getBackground());
					}
					text.setFont(new Font("SansSerif", Font.BOLD, 12));
					text.setBorder(null);
					text.setValue(oc.get_valorAtualSintetico());
					text.setHorizontalAlignment(SwingConstants.RIGHT);
					return text;
				}
				Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				comp.setFont(new Font("SansSerif", Font.PLAIN, 12));

				if (oc != null && oc.getNrSubPlanos() != null && oc.getNrSubPlanos() > 0) {
					comp.setFont(new Font("SansSerif", Font.BOLD, 12));
				}

				return comp;
			}
		};
		// Calc. is not listed here, so it keeps the boolean renderer set above.
		tablePlanoContas.getColumn("Código").setCellRenderer(cr);
		tablePlanoContas.getColumn("OP").setCellRenderer(cr);
		tablePlanoContas.getColumn("Plano de Conta").setCellRenderer(cr);
		tablePlanoContas.getColumn("Valor Orçado").setCellRenderer(cr);
		tablePlanoContas.getColumn("Ano Anterior").setCellRenderer(cr);

		btAdicionarPlanoConta = new Botao(this, "Adicionar");

		btConfigContaCalculado = new Botao(this, "Config. Plano Conta");
		btRemoverPlanoConta = new Botao(this, "Remover");

		// Copies previous-year values into the selected accounts; see copiarAnoAnterior.
		btCopiarAnoAnterior.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				copiarAnoAnterior();
			}
		});

		Scroll scroll1 = new Scroll(tablePlanoContas);
		scroll1.setPreferredSize(new Dimension(700, 100));

		panelContas.add(scroll1, grid().line(0).col(0).both().expand().width(4));
		panelContas.add(btAdicionarPlanoConta, grid().line(1).col(0));

		panelContas.add(btRemoverPlanoConta, grid().line(1).col(1));

		panelContas.add(btCopiarAnoAnterior, grid().line(1).col(2).west());
		panelContas.add(btConfigContaCalculado, grid().line(1).col(3).west());

		btAdicionarPlanoConta.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				adicionarPlanoConta();
			}
		});
		btConfigContaCalculado.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				configContaCalculado();
			}
		});
		btRemoverPlanoConta.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				removerPlanoConta();
			}
		});

		panelItens = new Panel();
		panelItens.setText("Itens");

		btAdicionarItem = new Botao(this, "", "adicionar_20.png");

		btRemoverItem = new Botao(this, "", "remover_20.png");
		btAdicionarItem.addActionListener(e -> this.adicionarItem());

		btRemoverItem.addActionListener(e -> this.removerItem());

		tfDescricaoItem = new TextField();
		tfValor = new MoneyTextField();
		tfMesInicial = new IntTextField();
		tfParcelas = new IntTextField();

		tfDescricaoItem.setPreferredSize(250);
		tfValor.setPreferredSize(90);
		tfMesInicial.setPreferredSize(40);
		tfParcelas.setPreferredSize(40);

		panelItens.add(new Label("Plano de Conta:"), grid().pos(0, 0));
		panelItens.add(lbPlanoConta, grid().pos(0, 1).width(10).both());
		panelItens.add(new Label("Descrição*:"), grid().pos(1, 0).east());
		panelItens.add(tfDescricaoItem, grid().pos(1, 1).width(10).both());
		panelItens.add(new Label("Mês Inicial*:"), grid().pos(2, 0).east());
		panelItens.add(tfMesInicial, grid().pos(2, 1));
		panelItens.add(new Label("Qnt. Parc.*:"), grid().pos(2, 2));
		panelItens.add(tfParcelas, grid().pos(2, 3));
		panelItens.add(new Label("Valor*:"), grid().pos(2, 4));
		panelItens.add(tfValor, grid().pos(2, 5));

		panelItens.add(btAdicionarItem, grid().pos(2, 6));

		panelItens.add(btRemoverItem, grid().pos(2, 7).both());
		tfOrgItem.setPreferredSize(300);

		panelItens.add(new Label("Org:"), grid().pos(3, 0).east());
		panelItens.add(tfOrgItem, grid().pos(3, 1).width(7).west().both());

		ArrayList<CellConfig> columns = new ArrayList<CellConfig>();

		columns.add(new CellConfig("Descrição", "descricao", 250, false));
		columns.add(new CellConfig("Mês ini.", "mesInicial", 50, false));
		columns.add(new CellConfig("Qtd. parc.", "parcelas", 50, false));

		columns.add(new CellConfig("Org", "_org", 60, false));
		columns.add(new CellConfig("Valor", "valor", 70, false));

		columns.add(new CellConfig("Ignorar", "ignorar", 60, true));

		// The last CellConfig flag marks Ignorar as the only editable column. Only an Integer
		// value for that column is applied: it is stored on the item and persisted, and updateItem
		// then reloads the accounts. The superclass setter is never called, so nothing else is
		// written to the row.
		tableItens = new TableBase(columns, true) {

			@Override
			public void setValueAt(Object aValue, int row, int column) {
				String colName = getColumnName(column);

				OrcamentoItem item = (OrcamentoItem) getDados().get(row);

				if ("Ignorar".equals(colName) && aValue instanceof Integer) {

					Integer c = item.getIgnorar();
					try {
						// If the value cannot be parsed, c keeps the item's current flag and that
						// value is written back unchanged.
						c = new Integer(String.valueOf(aValue));
					} catch (Exception e) {
					}
					item.setIgnorar(c);
					updateItem(item);
					return;
				}
			}
		};

		tableItens.setFont(new Font("SansSerif", Font.PLAIN, 11));
		tableItens.getColumn("Ignorar").setCellRenderer(new BooleanCellRenderer());
		tableItens.getColumn("Ignorar").setCellEditor(new BooleanCellEditor());

		// A new item selection reloads its installments and clears the selection and any open
		// editor on the installment table.
		tableItens.addItemChangeSelection(new IChangeSelection() {

			@Override
			public void onChangeSelection() {
				carregarParcelas();
				tableParcelas.clearSelection();
				tableParcelas.removeEditor();
			}
		});

		Scroll scroll2 = new Scroll(tableItens);
		scroll2.setPreferredSize(new Dimension(700, 100));
		panelItens.add(scroll2, grid().line(4).col(0).fill().expand().width(9));

		panelParcelas = new Panel();
		panelParcelas.setText("Parcelas");

		columns = new ArrayList<CellConfig>();

		columns.add(new CellConfig("Mês", "mes", 50, false));
		columns.add(new CellConfig("Valor", "valor", 80, true));

		// Only Valor is editable. A Double written here changes the installment, and updateParcela
		// then recomputes the parent item's total from all of its installments.
		tableParcelas = new TableBase(columns, true) {
			@Override
			public void setValueAt(Object aValue, int row, int column) {
				String colName = getColumnName(column);

				OrcamentoParcela op = (OrcamentoParcela) getDados().get(row);

				if ("Valor".equals(colName) && aValue instanceof Double) {

					Double valor = op.getValor();
					try {
						valor = new Double(aValue.toString());
					} catch (Exception e) {
					}
					op.setValor(valor);
					updateParcela(op);
					return;
				}
			}
		};

		tableParcelas.addCellRenderer("Status", new StatusCellRenderer());

		tableParcelas.addMouse2Click(new IChangeSelection() {
			@Override
			public void onChangeSelection() {
			}
		});

		Label lb = new Label("");
		lb.setPreferredSize(new Dimension(52, 102));
		panelParcelas.add(lb, grid().line(0).col(0));

		Scroll scroll3 = new Scroll(tableParcelas);
		scroll3.setPreferredSize(new Dimension(200, 350));
		panelParcelas.add(scroll3, grid().line(0).col(0).fill().expandVertical().width(4));
		panelParcelas.add(new Panel(), grid().line(10).col(0).expandAll());

		Panel panel2 = new Panel();

		panelPrincipal.add(panelContas, grid().line(1).col(0).both().expandAll());

		panelPrincipal.add(panelItens, grid().line(2).col(0).both());
		panelPrincipal.add(panelParcelas, grid().line(1).col(1).both().height(2).expandVertical());

		panelMensal.add(panelTableMensal, grid().pos(1, 0).expandAll().width(10));
		tab = new Tabbed();
		tab.addTab("Controle de Orçamentos", panelPrincipal);
		tab.addTab("Orçamento Mensal", panelMensal);

		// Reloads on every tab switch, because each tab's loader does nothing while its tab is
		// hidden, so the newly shown tab would otherwise be stale.
		tab.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				try {
					carregar();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		});

		panel2.add(panel, grid().line(0).col(0).width(4).west().fill());

		panel2.add(panelFiltros, grid().line(1).col(0).width(4).west().fill());
		panel2.add(tab, grid().line(2).col(0).width(4).west().fill().expandAll());

		panelCenter.add(panel2, grid().line(0).col(0).fill().margin(10).expandAll());

		btInsert.setVisible(false);
		btEditar.setVisible(false);
		btSalvar.setVisible(false);
		btCancel.setVisible(false);
		btApagar.setVisible(false);

		btVoltar.setVisible(false);
	}

	/**
	 * Loads the configuration keyed by the session user before the base initialization. A failure
	 * is only printed and leaves cg null.
	 */
	@Override
	public void onInit() {
		try {
			cg = this.with().findByPrimaryKey(new ConfiguracaoGratuidades(), Session.getUsuario());
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onInit();
	}

	/**
	 * Persists the edited installment, reads back every installment of the same item, and stores
	 * their sum as the item's value. For example, installments of 100, 100 and 150 give the item
	 * 350. The parent is taken from the item table selection, which is correct because the
	 * installment table is always loaded from that selection. On a remote or persistence error the
	 * message is shown, and the reload discards the edited value still shown in the table.
	 */
	protected void updateParcela(OrcamentoParcela op) {

		try {

			OrcamentoItem oi = (OrcamentoItem) tableItens.getOnlySelectedItem();

			// Query-by-example object: only the item id is set, so the search returns that item's
			// installments.
			OrcamentoParcela opaux = new OrcamentoParcela();
			opaux.setIdOrcamentoItem(op.getIdOrcamentoItem());

			with().update(op, Session.getUsuario());

			ArrayList<OrcamentoParcela> lista = (ArrayList<OrcamentoParcela>) with().findByOthersFields(opaux,
			        Session.getUsuario());

			// The reduce starts from 0.0, so an item whose installment list comes back empty gets
			// a value of 0.
			Double soma = lista.stream().map(item -> item.getValor()).reduce(0.0, (a, b) -> {
				return a + b;
			});

			oi.setValor(soma);

			with().update(oi, Session.getUsuario());

			carregar();
		} catch (RemoteException e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
			carregar();
		} catch (GenericException e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
			carregar();
		}
	}

	/**
	 * Replaces the three master-detail tables' data with empty lists and repaints them; the
	 * monthly table is left untouched.
	 */
	public void refreshCampos() {
		tablePlanoContas.setDados(new ArrayList<>(0));
		tableItens.setDados(new ArrayList<>(0));
		tableParcelas.setDados(new ArrayList<>(0));

		tablePlanoContas.updateUI();
		tableItens.updateUI();
		tableParcelas.updateUI();

	}

	/**
	 * Errors are only printed. The accounts reload in either case, so the table shows what is
	 * actually stored.
	 */
	protected void updateItem(OrcamentoItem item) {
		try {
			with().update(item, Session.getUsuario());
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (GenericException e) {
			e.printStackTrace();
		}
		carregarPlanoContas();
	}

	/**
	 * Asks for confirmation and then removes all selected accounts in one manager call. The reload
	 * at the end also runs when nothing was selected or the removal failed.
	 */
	public void removerPlanoConta() {
		if (tablePlanoContas == null) {
			return;
		}
		ArrayList<OrcamentoConta> removes = tablePlanoContas.getSelectedItens();
		if (!removes.isEmpty()) {
			if (!MessagesDialog.confirmMessageSimNao(this, "Remover", "Deseja remover os planos de conta selecionados?")) {
				return;
			}

			try {
				OrcamentoManager om = FacadeFactoryLocal.newInstance(OrcamentoManager.class);
				om.removerConta(removes, Session.getUsuario());
			} catch (Exception e) {
				e.printStackTrace();
				MessagesDialog.showException(this, e);
			}

		}
		carregar();
	}

	/**
	 * Re-scopes the budget combo to the year in tfAno2, refreshes its list and reloads.
	 */
	private void actionListarOrcamentos() {
		try {

			tfOrcamento.setAno(tfAno2.getValue());
			tfOrcamento.refresh();
			carregar();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Runs only on the first tab. Without a saved budget (null object or null id) all three
	 * master-detail tables are cleared. The accounting-movement query is used only when the flag
	 * equals 1; both queries take the budget, the org filter, the user and the regime. On any
	 * exception the list stays empty and the table is cleared.
	 */
	public void carregarPlanoContas() {
		if (tab.getSelectedIndex() != 0) {
			return;
		}
		if (tfOrcamento.getObject() == null || tfOrcamento.getObject().getIdOrcamento() == null) {
			tablePlanoContas.clear();
			tableItens.clear();
			tableParcelas.clear();
			return;
		}

		ArrayList<OrcamentoConta> contas = new ArrayList<>();
		try {

			if (cg.getHabilitarMovimentoContabil().equals(1)) {
				contas = this.with(OrcamentoManager.class).findOrcamentoContaContabil(tfOrcamento.getObject(),
				        tfOrg.getObject(), Session.getUsuario(), tfRegime.getValue());
			} else {
				contas = this.with(OrcamentoManager.class).findOrcamentoConta(tfOrcamento.getObject(), tfOrg.getObject(),
				        Session.getUsuario(), tfRegime.getValue());
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!contas.isEmpty()) {
			tablePlanoContas.setDados(contas);
		} else {
			tablePlanoContas.clear();
		}
	}

	/**
	 * Needs a saved budget and exactly one selected account; otherwise both detail tables are
	 * cleared. The label shows "name - code". The item search is by example on the account id,
	 * with idOrg set from the org filter or explicitly cleared when no org is chosen.
	 */
	public void carregarItens() {
		if (tfOrcamento.getObject() == null || tfOrcamento.getObject().getIdOrcamento() == null
		        || tablePlanoContas.getOnlySelectedItem() == null) {
			tableItens.clear();
			tableParcelas.clear();
			return;
		}

		ArrayList<OrcamentoItem> itens = new ArrayList<>();
		try {

			OrcamentoConta oc = (OrcamentoConta) tablePlanoContas.getOnlySelectedItem();
			lbPlanoConta.setText(oc.get_planoConta() + " - " + oc.get_codigoPlanoConta());
			OrcamentoItem oi = new OrcamentoItem();
			oi.setIdOrcamentoConta(oc.getIdOrcamentoConta());

			if (tfOrg.getObject() != null && tfOrg.getObject().getIdOrg() != null) {
				oi.setIdOrg(tfOrg.getObject().getIdOrg());
			} else {
				oi.setIdOrg(null);
			}

			itens = (ArrayList<OrcamentoItem>) this.with().findByOthersFields(oi, null, null, null, null);

		} catch (Exception e) {
			e.printStackTrace();
		}

		if (!itens.isEmpty()) {

			tableItens.setDados(itens);

		} else {
			tableItens.clearSelection();
			tableItens.clear();
		}
	}

	/**
	 * If no item is selected but items exist, the first row is selected, so installments appear
	 * without a click. After that, a saved budget and a selected item are still required.
	 */
	public void carregarParcelas() {
		if (tableItens.getOnlySelectedItem() == null) {
			if (!tableItens.getDados().isEmpty()) {
				tableItens.setRowSelectionInterval(0, 0);
			}
		}

		if (tfOrcamento.getObject() == null || tfOrcamento.getObject().getIdOrcamento() == null
		        || tableItens.getOnlySelectedItem() == null) {

			tableParcelas.clear();
			return;
		}

		ArrayList<OrcamentoParcela> parcelas = new ArrayList<>();
		try {

			OrcamentoItem item = (OrcamentoItem) tableItens.getOnlySelectedItem();

			// Filters by the selected item's id and sorts by month ascending, so the installments
			// list in calendar order.
			parcelas = (ArrayList<OrcamentoParcela>) this.with().findByOthersFields(new OrcamentoParcela(), null,
			        " op.id_orcamento_item = '" + item.getIdOrcamentoItem() + "'", "op.mes asc ", null);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (!parcelas.isEmpty()) {
			tableParcelas.setDados(parcelas);
		} else {

			tableParcelas.clear();
		}
	}

	/**
	 * Central reload used by almost every action. The order matters: items read the account
	 * selection, installments read the item selection, and the monthly search runs last. Each step
	 * checks its own preconditions, so on the monthly tab the account step is skipped and the
	 * detail steps clear themselves.
	 */
	public void carregar() {
		Loader loader = new Loader(this) {
			@Override
			public void executaAtividade(Object obj) throws GuiException {
				getLoader().getProgressBar().setString("Carregando planos de contas..");
				carregarPlanoContas();
				getLoader().getProgressBar().setString("Carregando itens..");
				carregarItens();
				getLoader().getProgressBar().setString("Carregando parcelas..");
				carregarParcelas();
				getLoader().getProgressBar().setString("Carregando orçamento..");
				carregarPesquisaOrcamento(false, true);
			}

			@Override
			public String getStringItem(Object obj, int index) {
				return "Carregando..";
			}
		};
		loader.execute();
	}

	/**
	 * Validates the entry form and adds an item to the selected analytic account. Zero is accepted
	 * as a value; negatives are not. On success the fields are cleared, the item org goes back to
	 * the first entry, and everything reloads. On failure the fields are kept for another try.
	 */
	public void adicionarItem() {

		if (tablePlanoContas.getOnlySelectedItem() == null) {
			MessagesDialog.informMessage(this, "Selecione um Plano de Conta");
			return;
		}

		Double valor = tfValor.getValue();
		String descricao = tfDescricaoItem.getText();
		Integer parcelas = tfParcelas.getValue();
		Integer mesInicial = tfMesInicial.getValue();

		OrcamentoConta oc = (OrcamentoConta) tablePlanoContas.getOnlySelectedItem();

		if (descricao == null || descricao.isEmpty()) {
			MessagesDialog.informMessage(this, "Informe a descrição");
			return;
		}
		if (valor == null || valor < 0) {
			MessagesDialog.informMessage(this, "Informe o valor positivo");
			return;
		}

		if (parcelas == null || parcelas <= 0) {
			MessagesDialog.informMessage(this, "Informe a quantidade de parcelas");
			return;
		}

		if (mesInicial == null || mesInicial <= 0 || mesInicial > 12) {
			MessagesDialog.informMessage(this, "Informe um mês inicial de 1 a 12");
			return;
		}

		// The last installment must fall in December or earlier. For example, starting month 10
		// with 3 installments gives 13 and is accepted (Oct, Nov, Dec), while 4 installments gives
		// 14 and is rejected.
		if (mesInicial + parcelas > 13) {
			MessagesDialog.informMessage(this, "A quantidade de parcelas somadas ao mês inicial não pode exceder o valor 12");
			return;
		}

		if (oc == null) {
			MessagesDialog.informMessage(this, "Selecione um Plano de Conta");
			return;
		}

		// Accounts with sub-plans are synthetic, so items may only go on leaf accounts.
		if (oc.getNrSubPlanos() > 0) {
			MessagesDialog.informMessage(this, "Só é possível adicionar orçamentos á Planos de Conta Análiticos");
			return;
		}

		OrcamentoItem it = new OrcamentoItem();
		it.setIdOrcamentoConta(oc.getIdOrcamentoConta());
		it.setDescricao(descricao);
		it.setMesInicial(mesInicial);
		it.setParcelas(parcelas);
		it.setValor(valor);
		// New items start with Ignorar set to 0, so the checkbox is unticked.
		it.setIgnorar(0);
		it.setDadosBasicos(Session.getUsuario(), true);

		// The item's org comes from the entry form's own combo, not from the filter. Without a
		// choice the org is left null.
		if (tfOrgItem.getObject() != null && tfOrgItem.getObject().getIdOrg() != null) {
			it.setIdOrg(tfOrgItem.getObject().getIdOrg());
		} else {
			it.setIdOrg(null);
		}

		try {
			OrcamentoManager om = FacadeFactoryLocal.newInstance(OrcamentoManager.class);
			om.adicionarItem(it, Session.getUsuario(), null);
		} catch (RemoteException e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
			return;
		} catch (GenericException e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
			return;
		}

		tfDescricaoItem.clear();
		tfMesInicial.clear();
		tfParcelas.clear();
		tfValor.clear();
		tfOrgItem.setSelectedIndex(0);

		carregar();
	}

	/**
	 * Removes the selected item through the manager. Items, installments and accounts are then
	 * reloaded, in that order, even if the removal failed.
	 */
	public void removerItem() {
		if (tableItens.getOnlySelectedItem() == null) {
			MessagesDialog.informMessage(this, "Selecione um Item");
			return;
		}
		OrcamentoItem item = (OrcamentoItem) tableItens.getOnlySelectedItem();

		try {
			OrcamentoManager om = FacadeFactoryLocal.newInstance(OrcamentoManager.class);
			om.removerItem(item, Session.getUsuario(), null);
		} catch (Exception e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		}

		carregarItens();
		carregarParcelas();
		carregarPlanoContas();

	}

	/**
	 * Opens a multi-select plan lookup for the current budget. The callback inserts one account
	 * per chosen plan with calculado set to 0; a failed insert shows its error and the loop
	 * continues with the remaining plans. The lookup's where clause excludes plans already linked
	 * to this budget, so duplicates are not offered. It also allows parent-level plans, shows only
	 * active ones, and runs its search before it is displayed. carregar runs after FrameConfig
	 * returns.
	 */
	protected void adicionarPlanoConta() {

		if (tfOrcamento.getObject() == null || tfOrcamento.getObject().getIdOrcamento() == null) {
			return;
		}

		IResultConsulta<ArrayList<PlanoConta>> ic = new IResultConsulta<ArrayList<PlanoConta>>() {

			@Override
			public void resultConsulta(ArrayList<PlanoConta> dados) {
				for (PlanoConta pc : dados) {
					OrcamentoConta oc = new OrcamentoConta();
					oc.setIdPlanoConta(pc.getIdPlanoConta());
					oc.setIdOrcamento(tfOrcamento.getObject().getIdOrcamento());
					oc.setCalculado(0);
					oc.setDadosBasicos(Session.getUsuario(), true);
					try {
						with().insert(oc, Session.getUsuario());
					} catch (RemoteException e) {
						e.printStackTrace();
						MessagesDialog.showException(getOwner(), e);
					} catch (GenericException e) {
						e.printStackTrace();
						MessagesDialog.showException(getOwner(), e);
					}
				}
			}
		};

		FrameConsultaPlanoConta fc = new FrameConsultaPlanoConta(this, true, ic) {
			@Override
			protected String getWhere() {
				String where = super.getWhere();
				where = where
				        + " and pc.id_plano_conta not in (select x.id_plano_conta from tb_orcamento_conta x where x.id_orcamento = "
				        + tfOrcamento.getObject().getIdOrcamento() + ") ";
				return where;
			}
		};

		fc.setPermiteSelecionarPlanosNivelSuperior(true);
		fc.setModal(true);
		fc.setFiltrarSomentePlanosAtivos(true);
		fc.getFramePesquisa().pesquisar();
		fc.setMultipleSelection(true);

		new FrameConfig(this, fc);

		carregar();

	}

	/**
	 * Opens the account configuration form for the current budget with the selected account.
	 * Without a saved budget or a selected account it returns without showing anything, and the
	 * data reloads afterwards.
	 */
	protected void configContaCalculado() {

		if (tfOrcamento.getObject() == null || tfOrcamento.getObject().getIdOrcamento() == null) {
			return;
		}

		FrameCadastroOrcamentoConta fc = new FrameCadastroOrcamentoConta(this, true, tfOrcamento.getObject());

		fc.setObjeto(tablePlanoContas.getOnlySelectedItem());
		if (tablePlanoContas.getOnlySelectedItem() == null) {
			return;
		}
		new FrameConfig(this, fc);

		carregar();
	}

	/**
	 * Refreshes the combo after the dialog so a newly created budget becomes selectable.
	 */
	public void novoOrcamento() {
		FrameCadastroOrcamento fc = new FrameCadastroOrcamento(this, true);
		new FrameConfig(this, fc);
		tfOrcamento.refresh();
	}

	/**
	 * After editing, the combo list is refreshed and the same budget is selected again by id, so
	 * the edited values are shown.
	 */
	public void editarOrcamento() {
		Orcamento orcamento = tfOrcamento.getObject();
		if (orcamento != null) {
			FrameCadastroOrcamento fc = new FrameCadastroOrcamento(this, true);
			fc.setObjeto(orcamento);
			new FrameConfig(this, fc);
			tfOrcamento.refresh();
			tfOrcamento.setValue(orcamento.getIdOrcamento());
		}
	}

	public void resultConsulta(Object obj) {
	}

	public Object populaObjeto(Object obj) {
		return null;
	}

	/**
	 * Calls the accounting-based monthly search with the budget, the regime, the quarter as a
	 * number, the session organization's client id, the org filter, an empty string, the synthetic
	 * flag and the user. A copy of the result is returned. On a remote or persistence error an
	 * empty list is returned, so the caller always gets a list.
	 */
	protected ArrayList<PesquisaOrcamento> findPesquisaOrcamento() {

		try {
			OrcamentoManager om = FacadeFactoryLocal.newInstance(OrcamentoManager.class);

			if (cg.getHabilitarMovimentoContabil().equals(1)) {
			}

			ArrayList<PesquisaOrcamento> dados = om.findPesquisaOrcamentoContabil(tfOrcamento.getObject(),
			        tfRegime.getValue(), Integer.valueOf(tfTrimestre.getValue()), Session.getOrganizacao().getIdCliente(),
			        tfOrg.getObject(), "", tfSintetico.isSelected(), Session.getUsuario());

			return new ArrayList<>(dados);

		} catch (RemoteException e1) {
			e1.printStackTrace();
		} catch (GenericException e1) {
			e1.printStackTrace();
		}

		return new ArrayList<>();
	}

	/**
	 * Builds the monthly table; it runs only on the second tab. With isCarregar true the data is
	 * queried again; with false the current tableMensal rows are reused, so tableMensal must
	 * already exist. isToExport skips the pinned columns. There are always 3 descriptive columns
	 * and 3 totals, plus 4 columns per month. For example, quarter 2 gives months 4 to 6, so 3 +
	 * 12 + 3 = 18 columns; quarter 0 gives 3 + 48 + 3 = 54.
	 */
	public void carregarPesquisaOrcamento(boolean isToExport, boolean isCarregar) {

		if (tab.getSelectedIndex() != 1) {
			return;
		}

		if (tfOrcamento.getObject() == null) {
			if (tableMensal != null) {
				tableMensal.clear();
				tableMensal.updateUI();
			}
			return;
		}

		ArrayList<PesquisaOrcamento> dados = null;

		if (isCarregar) {
			dados = findPesquisaOrcamento();
		} else {
			dados = tableMensal.getDados();
		}

		Integer trimestre = Integer.valueOf(tfTrimestre.getValue());
		Integer ano = tfOrcamento.getObject().getAno();

		ArrayList<CellConfigDRE> columns = new ArrayList<>();
		columns.add(new CellConfigDRE("Código", "codigo", 90, null, null));
		columns.add(new CellConfigDRE("OP", "operacao", 30, null, null));
		columns.add(new CellConfigDRE("Plano de Conta", "planoContaDescricao", 300, null, null));

		// Quarter 0 turns on all four flags; any other value from 1 to 4 turns on exactly one.
		boolean tri1 = trimestre == 0 || trimestre == 1;
		boolean tri2 = trimestre == 0 || trimestre == 2;
		boolean tri3 = trimestre == 0 || trimestre == 3;
		boolean tri4 = trimestre == 0 || trimestre == 4;
		if (tri1) {
			columns.addAll(addColumnsMes(1, ano.intValue()));
			columns.addAll(addColumnsMes(2, ano.intValue()));
			columns.addAll(addColumnsMes(3, ano.intValue()));
		}
		if (tri2) {
			columns.addAll(addColumnsMes(4, ano.intValue()));
			columns.addAll(addColumnsMes(5, ano.intValue()));
			columns.addAll(addColumnsMes(6, ano.intValue()));
		}
		if (tri3) {
			columns.addAll(addColumnsMes(7, ano.intValue()));
			columns.addAll(addColumnsMes(8, ano.intValue()));
			columns.addAll(addColumnsMes(9, ano.intValue()));
		}
		if (tri4) {
			columns.addAll(addColumnsMes(10, ano.intValue()));
			columns.addAll(addColumnsMes(11, ano.intValue()));
			columns.addAll(addColumnsMes(12, ano.intValue()));
		}

		// The three total columns carry mes values 98, 99 and 45. These are passed to
		// TotalColumnDRE and, being 13 or more, they are left out of the month header groups
		// below.
		columns.add(new CellConfigDRE("Total Orç.", "valorOrcTotal", 110, ano, 98));
		if (tfRegime.getValue().equals(Orcamento.COMPETENCIA)) {
			columns.add(new CellConfigDRE("Total Prev.", "valorTotal", 110, ano, 99));
		} else {
			columns.add(new CellConfigDRE("Total Real.", "valorTotal", 110, ano, 99));
		}

		columns.add(new CellConfigDRE("% Real.", "percentualRealizado", 110, ano, 45));

		ArrayList<CellConfig> cols = new ArrayList<CellConfig>();
		cols.addAll(columns);

		// Overrides three display columns. Código comes straight from the row. Plano de Conta is
		// indented by five spaces per dot in the code, the same as on the first tab. OP is reduced
		// to two values: a SOMA or RECEITA operation shows as RECEITA, and anything else shows as
		// DESPESA.
		tableMensal = new TableBase(cols, false) {
			@Override
			public Object getValueAt(int row, int column) {
				DreGerencial dre = (DreGerencial) tableMensal.getRowValue(row);
				if (dre == null) {
					return super.getValueAt(row, column);
				}

				String colName = getColumnName(column);
				if ("Código".equals(colName)) {
					return dre.getCodigo();
				}
				if ("Plano de Conta".equals(colName)) {

					int charCount = dre.getCodigo().replaceAll("[^.]", "").length();

					String strTab = "";
					for (int i = 0; i < charCount; i++) {
						strTab += "     ";
					}
					return strTab + dre.getPlanoContaDescricao();
				}
				if ("OP".equals(colName)) {
					if (PlanoConta.SOMA.equals(dre.getOperacao())) {
						return Transacao.RECEITA;
					} else if (Transacao.RECEITA.equals(dre.getOperacao())) {
						return Transacao.RECEITA;
					} else {
						return Transacao.DESPESA;
					}
				}
				return super.getValueAt(row, column);
			}

			// Supplies the look of total cells: bold blue on light yellow, switching to red when
			// the total is negative.
			public ColumnRenderer getColumnRendererTotal() {
				ColumnRenderer rendererTotal = new ColumnRenderer() {
					@Override
					public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
					        boolean hasFocus, int row, int column) {
						Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row,
						        column);

						Double valor = null;
						if (value instanceof Double) {
							valor = (Double) value;
						}

						Color foreground = Color.BLUE;

						if (valor != null && valor < 0) {
							foreground = Color.RED;
						}

						comp.setFont(new Font("SansSerif", Font.BOLD, 13));
						comp.setForeground(foreground);
						comp.setBackground(new Color(255, 255, 160));

						return comp;
					}
				};

				return rendererTotal;
			}
		};

		// Every column gets the shared cell renderer. Only columns with both year and month,
		// meaning the monthly and total columns, get a TotalColumnDRE that sums their attribute.
		for (CellConfigDRE col : columns) {
			tableMensal.getColumn(col.getNome()).setCellRenderer(getCellRenderer());
			if (col.ano != null && col.mes != null) {
				tableMensal.addTotalColumn(col.getNome(), new TotalColumnDRE(col.getAtributo(), col.ano, col.mes));
			}
		}

		// The grouped header is installed before the loop below, because that loop reads it back
		// with a cast to add the month groups.
		tableMensal.setTableHeader(new GroupableTableHeader(tableMensal.getColumnModel()));

		tableMensal.setEnabled(true);

		// Turns auto-resize off so the preset widths are kept and wide layouts, up to 54 columns,
		// scroll horizontally.
		tableMensal.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

		int mes = 0;
		ColumnGroup group = null;
		GroupableTableHeader header = (GroupableTableHeader) tableMensal.getTableHeader();

		// Groups consecutive columns under their month abbreviation. This relies on addColumnsMes
		// placing each month's four columns next to each other. A new group starts only when the
		// month changes, and descriptive columns (null month) and totals (month 13 or more) are
		// never grouped.
		for (CellConfigDRE col : columns) {
			TableColumn tc = tableMensal.getColumn(col.getNome());
			tc.setCellRenderer(getCellRenderer());

			if (col.mes == null) {
				continue;
			}

			if (col.mes != mes) {
				String groupName = DateUtil.getMesSigla(col.mes);
				if (col.mes >= 13) {
					continue;
				}
				group = new ColumnGroup(groupName);
				mes = col.mes;
				header.addColumnGroup(group);
			}
			if (group != null) {
				group.add(tc);
			}

		}

		// An empty result clears the table before the empty list is set.
		if (dados.isEmpty()) {
			tableMensal.clear();
			tableMensal.updateUI();
		}

		tableMensal.setDados(dados);
		tableMensal.updateUI();

		// The panel is emptied and filled with a new scroll pane each time, because tableMensal is
		// a new instance on every call.
		panelTableMensal.removeAll();
		panelTableMensal.setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		JScrollPane scroll = new JScrollPane(tableMensal);
		scroll.setPreferredSize(new Dimension(100, 100));
		if (!isToExport) {
			// Pins three columns (code, operation, description) on screen. This is skipped when
			// building for export.
			fixedTableMensal = new FixedColumnTable(3, scroll);
		}

		panelTableMensal.add(scroll, gbc);

		panelTableMensal.updateUI();

	}

	/**
	 * Renderer shared by the monthly table. Rows with no value keep the default look. Synthetic
	 * rows that have a level get that level's color and bold black text. Columns whose names
	 * contain "Orç.", such as "Orç.03" and "Total Orç.", get a gray left border that separates the
	 * months. Negative Dif values turn bold red. The single focused cell (selected row and
	 * selected column) is highlighted light yellow. Other rows without a level color follow the
	 * normal selection background.
	 */
	public ColumnRenderer getCellRenderer() {
		ColumnRenderer renderer = new ColumnRenderer() {
			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			        boolean hasFocus, int row, int column) {
				Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				comp.setFont(new Font("SansSerif", Font.PLAIN, 12));

				TableBase tableBase = (TableBase) table;
				PesquisaOrcamento dre = (PesquisaOrcamento) tableBase.getRowValue(row);
				if (dre == null) {
					return comp;
				}
				String colName = ((TableBase) table).getColumnName(column);

				if (colName.contains("Orç.")) {
					setBorder(BorderFactory.createMatteBorder(0, 2, 0, 0, Color.GRAY));
				}

				boolean isSintetico = dre != null && PlanoConta.SINTETICA.equals(dre.getTipoConta()) && dre.getNivel() != null;
				Color backgroundColor = null;
				if (isSintetico) {
					backgroundColor = PesquisaOrcamento.getColorRenderer(dre.getNivel());
				}

				if (backgroundColor != null) {
					comp.setBackground(backgroundColor);
				} else {
					comp.setBackground(Color.WHITE);
				}

				if (isSintetico) {
					comp.setFont(new Font("SansSerif", Font.BOLD, 12));
					comp.setForeground(Color.BLACK);
				}

				if ("OP".equals(table.getColumnName(column))) {
					setHorizontalAlignment(SwingConstants.CENTER);
				}

				// Casts the value to Double, so Dif cells must hold a Double or null.
				if (table.getColumnName(column).contains("Dif")) {
					Double a = (Double) value;
					if (a != null && a < 0) {
						comp.setFont(new Font("SansSerif", Font.BOLD, 12));
						comp.setForeground(Color.RED);
					}
				}

				if (table.getSelectedColumn() == column && table.getSelectedRow() == row) {
					comp.setBackground(new Color(255, 255, 208));
				} else if (backgroundColor == null) {
					if (isSelected) {
						comp.setBackground(table.getSelectionBackground());
					} else {
						comp.setBackground(table.getBackground());
					}
				}

				return comp;
			}
		};
		return renderer;
	}

	/**
	 * Column definition that adds year and month to CellConfig. Both are null for descriptive
	 * columns. Month is 1 to 12 for monthly columns and 13 or more for totals, and
	 * carregarPesquisaOrcamento uses it to decide on totals and header groups.
	 */
	public class CellConfigDRE extends CellConfig {
		public Integer ano = null;
		public Integer mes = null;

		public CellConfigDRE(String nome, String atributo, Integer size, Integer ano, Integer mes) {
			super(nome, atributo, size);
			this.ano = ano;
			this.mes = mes;
		}

	}

	/**
	 * Returns four columns for one month: Orç.MM, then Prev.MM under the competence regime or
	 * Real.MM otherwise, then Dif.MM and %.MM. The month number is padded to two digits, so month
	 * 3 gives "Orç.03". Names must be unique because columns are later looked up by name.
	 * Attribute names combine a prefix with DateUtil's month abbreviation.
	 */
	protected ArrayList<CellConfigDRE> addColumnsMes(int mes, int ano) {

		String descMes = DateUtil.getMesSigla(mes);
		int sizeColumn = 80;

		ArrayList<CellConfigDRE> columns = new ArrayList<>();
		columns.add(new CellConfigDRE("Orç." + StringUtil.lpad(mes + "", 2, '0'), "valorOrc" + descMes, sizeColumn, ano, mes));

		if (tfRegime.getValue().equals(Orcamento.COMPETENCIA)) {
			columns.add(new CellConfigDRE("Prev." + StringUtil.lpad(mes + "", 2, '0'), "valor" + descMes, sizeColumn, ano, mes));
		} else
			columns.add(new CellConfigDRE("Real." + StringUtil.lpad(mes + "", 2, '0'), "valor" + descMes, sizeColumn, ano, mes));

		columns.add(new CellConfigDRE("Dif." + StringUtil.lpad(mes + "", 2, '0'), "valorDif" + descMes, sizeColumn, ano, mes));
		columns.add(new CellConfigDRE("%." + StringUtil.lpad(mes + "", 2, '0'), "valorPer" + descMes, sizeColumn, ano, mes));
		return columns;
	}

	/**
	 * Column total for the monthly table. It reads each row's value for its month and field, skips
	 * rows whose nivel is set to something other than 0, and adds each value with a sign. SUBTRAI
	 * or DESPESA rows are negated, so the result is a net figure. For example, a top-level revenue
	 * of 1000 and a top-level expense of 400 give 600. Sums go through soma with the superclass's
	 * casasDecimais.
	 */
	public class TotalColumnDRE extends TotalColumnSoma {
		public Integer ano = null;
		public Integer mes = null;

		public TotalColumnDRE(String field, Integer ano, Integer mes) {
			super(field);
			this.ano = ano;
			this.mes = mes;
		}

		@Override
		public Double getTotal(ArrayList<Object> dados) {
			total = 0.0;
			for (Object object : dados) {
				PesquisaOrcamento dre = (PesquisaOrcamento) object;

				if (dre.getNivel() != null && dre.getNivel() != 0) {
					continue;
				}

				if (mes == 13) {
					System.out.println("ae");
				}
				Double valor = dre.getValorMesOrcamento(mes, field);
				if (valor == null) {
					continue;
				}
				if (PlanoConta.SUBTRAI.equals(dre.getOperacao())) {
					valor = valor * -1;
				} else if (Transacao.DESPESA.equals(dre.getOperacao())) {
					valor = valor * -1;
				}
				total = soma(total, valor, casasDecimais);
			}
			return total;
		}
	}

	/**
	 * Sends the selected accounts to the manager for copying. It does nothing when none are
	 * selected, and reloads only when the copy succeeds.
	 */
	public void copiarAnoAnterior() {
		if (tablePlanoContas == null) {
			return;
		}
		ArrayList<OrcamentoConta> orcs = tablePlanoContas.getSelectedItens();
		if (!orcs.isEmpty()) {
			try {
				this.with(OrcamentoManager.class).copiarAnoAnterior(orcs, Session.getUsuario());
				this.carregar();
			} catch (Exception e) {
				e.printStackTrace();
				MessagesDialog.showException(this, e);
			}
		}
	}

	/**
	 * Exports the monthly table to a spreadsheet file. The table is first rebuilt from its current
	 * rows, without requerying and without pinned columns. That instance is exported inside a
	 * Loader, the containing folder is opened on success, and the table is then rebuilt again for
	 * display.
	 */
	public void exportExcel() {

		if (tableMensal == null) {
			MessagesDialog.informMessage(this, "Faça uma consulta para então exportar os dados para excel");
			return;
		}

		File file = MessagesDialog.openFileChosser(this, false, "table.xls");

		if (file == null) {
			System.out.println("file is null..");
			return;
		}

		System.out.println("file: " + file.getName());

		carregarPesquisaOrcamento(true, false);

		// Keeps the export-built instance because the final carregarPesquisaOrcamento call
		// reassigns tableMensal; the loader therefore keeps working on the table built for export.
		TableBase tb = tableMensal;

		Loader loader = new Loader(this) {
			// Set when the export throws, so that finish opens the folder only after a successful
			// write.
			private boolean hasError = false;

			@Override
			public void executaAtividade(Object obj) throws GuiException {
				try {
					ExcelExport.exportXLS(tb, file);

				} catch (Exception e) {
					e.printStackTrace();
					MessagesDialog.showException(FrameControleOrcamento2.this.getOwner(), e);
					hasError = true;
				}
			}

			@Override
			public String getStringItem(Object obj, int index) {
				return "Exportando para o excel..";
			}

			@Override
			public void finish() {
				if (!hasError) {
					try {
						FileAction.openFile(file.getParentFile());
					} catch (GuiException e) {
						e.printStackTrace();
					}
				}
			}

		};
		// Cancel is disabled so the spreadsheet is not left half-written.
		loader.permiteCancelar(false);
		loader.execute();

		carregarPesquisaOrcamento(false, false);
	}
}

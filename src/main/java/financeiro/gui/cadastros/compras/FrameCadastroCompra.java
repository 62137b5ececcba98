/*
 * Builds and drives a Swing form for registering a purchase (Compra) as an expense. The user picks
 * a supplier, dates and an invoice number, adds items that each carry an expense plan of accounts,
 * splits the total across cost centres and lets the form generate instalments. Adding or removing
 * items recomputes the total, reloads the rateio options for the items' plans and rebuilds the
 * instalments. Cost-centre percentages and values are recomputed so they sum to 100% and to the
 * total. The compra field is shared state: once it holds a purchase with an id, the tables refuse
 * edits, rateio recalculation stops and changeState locks the inputs. salvar validates everything,
 * persists through CompraManager inside a Loader and can then open the payment screen.
 */
package financeiro.gui.cadastros.compras;

import base.Application;
import base.beansutils.FinanceiroUtil;
import base.gui.Botao;
import base.gui.annotation.Permissao;
import base.gui.cadastros.AbstractFrameCadastro;
import base.gui.cadastros.perfil.FrameCadastroPerfil;
import base.gui.components.lov.PerfilLov;
import base.manager.local.FacadeFactoryLocal;
import base.persistencia.tables.perfil.Perfil;
import base.security.Session;
import base.util.ArrayUtils;
import base.util.validate.Validate;

import financeiro.config.FinanceiroPerfil;
import financeiro.gui.cadastros.FrameCadastroFinanceiroPagador;
import financeiro.gui.cadastros.FrameCadastroTransacaoRecebimento;
import financeiro.gui.cadastros.FrameMotivoObservacao;
import financeiro.gui.components.table.TransacaoSituacaoCellRenderer;
import financeiro.gui.consultas.FrameConsultaCentroCustoDisponivel;
import financeiro.gui.lov.PlanoContaDespesaLov;
import financeiro.manager.ContaPagarManager;
import financeiro.manager.TransacaoManager;
import financeiro.manager.compras.CompraManager;
import financeiro.persistencia.tables.CentroCusto;
import financeiro.persistencia.tables.FormaPagamento;
import financeiro.persistencia.tables.ICentroCusto;
import financeiro.persistencia.tables.PlanoConta;
import financeiro.persistencia.tables.RateioCentroCusto;
import financeiro.persistencia.tables.RateioPlanoConta;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.TransacaoRecebimento;
import financeiro.persistencia.tables.compras.Compra;
import financeiro.persistencia.tables.compras.CompraCentroCusto;
import financeiro.persistencia.tables.compras.CompraItem;
import financeiro.persistencia.tables.compras.CompraParcela;
import financeiro.persistencia.tables.comprasestoque.OrcamentoCompra;
import financeiro.persistencia.tables.comprasestoque.ProdutoOrcamento;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.rmi.RemoteException;
import java.sql.Date;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;

import jdaap.exceptions.GuiException;
import jdaap.gui.FrameConfig;
import jdaap.gui.components.combo.JComboBoxFlex;
import jdaap.gui.components.data.DateUtil;
import jdaap.gui.components.data.SQLData;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.loader.Loader;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.scroll.Scroll;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.components.table.ColumnRenderer;
import jdaap.gui.components.table.DateCellEditor;
import jdaap.gui.components.table.DoubleCellEditor;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.components.table.TableModelBase;
import jdaap.gui.components.text.DoubleTextField;
import jdaap.gui.components.text.IntTextField;
import jdaap.gui.components.text.MoneyTextField;
import jdaap.gui.components.text.TextField;
import jdaap.gui.consulta.IResultConsulta;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;

/**
 * Subclasses can hook in through the protected fields and through getJasperRecibo, getIdProjeto,
 * initTableItens and validaContasRedutoras. getJasperRecibo returns null in this class, so the
 * receipt step in salvar is skipped unless a subclass overrides it.
 */
@Permissao(type = "FORM", value = "cadastra.compra")
public class FrameCadastroCompra extends AbstractFrameCadastro {

    /**
     * Purchase currently shown, or null for a new entry. When it has an id, the item and parcel
     * tables refuse edits, calculaRateio returns at once and changeState forces the read-only
     * state. setCompra and limparCampos change it, and so do salvar and cancelarCompra through
     * setCompra.
     */
    protected Compra compra = null;

    /**
     * Set by the two save buttons just before salvar runs: false for Somente Salvar and true for
     * Salvar Pagar. When true, salvar fetches the purchase's transactions and opens the payment
     * screen. actionKeyEnter calls salvar without setting it, so Enter reuses whatever value the
     * last button left.
     */
    protected boolean receber = false;

    /**
     * Orçamento informado e aprovado. Usado para a criação de uma compra a partir de um orçamento.
     */
    protected OrcamentoCompra orcamento;

    /**
     * Supplier lookup. validaCampos requires a value before anything else. The selected Perfil's
     * id is sent to salvarCompra and is also the payer in the duplicate invoice search.
     */
    protected PerfilLov lovFornecedor;

    /**
     * Display-only purchase total. updateTotal writes the item sum into it, and
     * refreshCamposCompra fills it with the stored total. It is the base for every cost-centre
     * split (getValorFinal) and for the instalments. The focus override below reruns the split
     * whenever focus enters or leaves the field.
     */
    protected MoneyTextField tfValorTotalCompra;

    protected SQLData tfDataCompra;

    protected TextField tfNotaFiscal;

    /**
     * Due date of the first instalment. Losing focus rebuilds the parcel table, and its day of
     * month sets the fixed due day sent to the schedule lookup.
     */
    protected SQLData tfDataVencimento;

    /**
     * Number of instalments. A blank, null or zero value leaves the parcel table empty in
     * updateParcelas, while getNumeroParcelas falls back to 1.
     */
    protected IntTextField tfNrParcelas;

    protected IntTextField tfCodigoCompra;

    protected TextField tfStatus;

    /**
     * Lists the RateioPlanoConta options found for the current items' plans. Each action event
     * reloads the cost-centre table from the selected rateio.
     */
    protected JComboBoxFlex cbRateio;

    protected TextField tfDescricao;

    protected PlanoContaDespesaLov lovPlanoContaItem;

    protected MoneyTextField tfValorItem;

    /**
     * Holds CompraItem rows. They are the source of the purchase total and of the plan ids that
     * listarRateios sends to the manager.
     */
    protected TableBase tableItens;

    protected Panel panelItens;

    protected Scroll scrollItens;

    protected MoneyTextField tfTotal;

    protected Botao btAdicionarItem;

    protected Botao btRemoverItem;

    /**
     * Holds RateioCentroCusto rows whose percentual and valor are kept in step by the
     * calculaRateio methods. A row's editado flag marks values the user typed, so automatic
     * redistribution leaves that row alone.
     */
    protected TableBase tableCentroCusto;

    /**
     * Sum of the cost-centre percentages written by updateTotais. validaCampos refuses to save
     * while it is null or below 100.
     */
    protected DoubleTextField tfPercentual;

    /**
     * Sum of the cost-centre values written by updateTotais. validaCampos requires it to equal
     * both the purchase total and the item total.
     */
    protected DoubleTextField tfValorTotalCC;

    protected Botao btAdicionarCentroCusto;

    protected Botao btRemoverCentroCusto;

    protected Panel panelParcelas;

    /**
     * Holds CompraParcela rows, either generated by updateParcelas or loaded for a saved purchase.
     * Due date and value can be edited only while the purchase has no id.
     */
    protected TableBase tableParcelas;

    protected Panel panelTotaisParcelas;

    protected IntTextField tfQtdTotalParcelas;

    /**
     * Sum of the parcel values kept by updateTotalParcelas. validaCampos compares it with the item
     * total.
     */
    protected DoubleTextField tfValorTotalParcelas;

    protected JPanel panelCentrosCusto;

    protected JPanel panel1;

    protected Botao btSalvar;

    protected Botao btSalvarPagar;

    protected Botao btCancelarCompra;

    protected Botao btNovaCompra;

    protected Panel panelTotais;

    /**
     * Opens the form blank and editable for a new purchase.
     */
    public FrameCadastroCompra(Window win, boolean modal) {
        super(win, modal);
        limparCampos();
    }

    /**
     * Shows an existing purchase. setCompra loads its items, cost centres and parcels, and
     * changeState locks the form because the purchase has an id.
     */
    public FrameCadastroCompra(Window win, boolean modal, Compra compra) {
        super(win, modal);
        setCompra(compra);
    }

    /**
     * Starts a new purchase prefilled from a budget. Saving later marks that budget approved and
     * links it to the created purchase.
     */
    public FrameCadastroCompra(Window win, boolean modal, OrcamentoCompra orcamento) {
        super(win, modal);
        setOrcamento(orcamento);
    }

    /**
     * Left empty. Cost-centre search results arrive through the anonymous IResultConsulta built in
     * adicionarCentroCusto() instead.
     */
    @Override
    public void resultConsulta(Object obj) {

    }

    /**
     * Creates and lays out the header, item, cost-centre and parcel panels, puts the four action
     * buttons in panelSouth and wires the listeners that chain the recalculations. Item edits
     * update the totals. Leaving the parcel count or the first due date rebuilds the parcels.
     * Choosing a rateio reloads the cost centres. It ends by setting the tab order and calling
     * changeState(true).
     */
    public void initComponents() {
        initTelaInfo("Compra", "", "");
        panelNorth.setVisible(false);
        panel1 = new JPanel();
        panel1.setBorder(BorderFactory.createTitledBorder("Info. Despesa"));
        panel1.setLayout(new GridBagLayout());
        tfDescricao = new TextField();
        tfDescricao.setPreferredSize(130);
        tfNotaFiscal = new TextField();
        tfNotaFiscal.setPreferredSize(170);
        tfDataCompra = new SQLData();
        tfDataVencimento = new SQLData();
        tfNrParcelas = new IntTextField();
        tfNrParcelas.setPreferredSize(40);
        lovFornecedor = new PerfilLov();
        lovFornecedor.addEditButton(FrameCadastroPerfil.class, "Cadastro de Perfil - Fornecedor");
        tfCodigoCompra = new IntTextField();
        tfCodigoCompra.setPreferredSize(100);
        tfStatus = new TextField();
        tfStatus.setPreferredSize(120);
        // Every focus change clears all editado flags and then recomputes only the values from the
        // existing percentages. Splits the user typed as values are therefore re-derived from
        // their percentages against the current total. For example, 25% on a new total of 80.00
        // becomes 20.00.
        tfValorTotalCompra = new MoneyTextField() {
            @Override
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

        tfValorTotalCompra.setPreferredSize(100);
        lovFornecedor.setPreferredSize(550, 25);

        panel1.add(new JLabel("Fornecedor:*"), label().line(0).col(0));
        panel1.add(lovFornecedor, grid().line(0).col(1).width(5).fill().margin(1, 1, 1, 30));

        panel1.add(new JLabel("Data da Compra:*"), label().line(1).col(0));
        panel1.add(tfDataCompra, grid().line(1).col(1).west());
        panel1.add(new JLabel("Nota Fiscal:*"), label().line(1).col(2));
        panel1.add(tfNotaFiscal, grid().line(1).col(3).west());

        // The field only mirrors the items: updateTotal rewrites it after every item change, so it
        // is not open for typing.
        tfValorTotalCompra.setEditable(false);
        tfValorTotalCompra.setBackground(Color.WHITE);
        tfValorTotalCompra.setFont(new Font("SansSerif", Font.BOLD, 13));
        panel1.add(new JLabel("Valor Total Compra:"), label().line(1).col(6));
        panel1.add(tfValorTotalCompra, grid().line(1).col(7).west());

        tfCodigoCompra.bloquearEdicao();
        panel1.add(new JLabel("Cód. Compra:"), label().line(0).col(6));
        panel1.add(tfCodigoCompra, grid().line(0).col(7).west().margin(0));

        tfStatus.bloquearEdicao();
        panel1.add(new JLabel("Status:"), label().line(0).col(8));
        panel1.add(tfStatus, grid().line(0).col(9).west().margin(0));

        // Rebuilding the parcels clears the table first, so the guard skips it while the count
        // field is not editable, as when a saved purchase is shown.
        tfNrParcelas.addFocusListener(new FocusListener() {
            @Override
            public void focusLost(FocusEvent e) {
                if (!tfNrParcelas.isEditable()) {
                    return;
                }
                updateParcelas();
            }

            @Override
            public void focusGained(FocusEvent e) {
            }
        });
        // Every focus loss on the date editor regenerates all parcels from the current count, date
        // and total. Values and dates typed in the parcel table are dropped.
        tfDataVencimento.getComponentEditor().addFocusListener(new FocusListener() {
            @Override
            public void focusLost(FocusEvent e) {
                updateParcelas();
            }

            @Override
            public void focusGained(FocusEvent e) {
            }
        });

        // início de panel centro de custos.
        panelCentrosCusto = new JPanel();
        panelCentrosCusto.setLayout(new GridBagLayout());
        panelCentrosCusto.setBorder(BorderFactory.createTitledBorder("Centros de Custo"));

        // Starts empty; listarRateios fills it after each item change.
        cbRateio = new JComboBoxFlex(new ArrayList(), "_rateio");
        cbRateio.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                listarCentrosCusto();
            }
        });
        cbRateio.setPreferredSize(410);
        panelCentrosCusto.add(new JLabel("Rateio:"), label().line(0).col(0));
        panelCentrosCusto.add(cbRateio, grid().line(0).col(1).fill().expandHorizontal());

        // Columns map to RateioCentroCusto properties, and only percentage and value are editable.
        // Editing one derives the other from getValorFinal, flags the row editado and lets
        // calculaRateio redistribute what is left over the rows that were not edited.
        TableModelBase model = new TableModelBase(new ArrayList(), new String[] {"Centro de Custo", "%", "Valor"}, new String[] {"_centroCusto", "percentual", "valor"},
                        new Boolean[] {false, true, true}) {
            @Override
            public void setValueAt(Object value, int row, int col) {
                RateioCentroCusto rcc = (RateioCentroCusto) tableCentroCusto.getRowValue(row);

                // Percentage edit. An unchanged value returns early, so a no-op edit does not flag
                // the row. The new percentage is read back from the row after super.setValueAt.
                // For example, 25 on a total of 200.00 gives 25 × 200 / 100 = 50.00. calculaRateio
                // then shares the remaining 75% among the other rows.
                if (col == 1) {
                    if (rcc == null) {
                        return;
                    }
                    if (Validate.eq(rcc.getPercentual(), value)) {
                        return;
                    }
                    rcc.setEditado(true);

                    super.setValueAt(value, row, col);
                    double valorItem = FinanceiroUtil.multiplica(rcc.getPercentual(), getValorFinal(), 4);
                    valorItem = FinanceiroUtil.divide(valorItem, 100.0, 2);
                    rcc.setValor(valorItem);
                    calculaRateio();
                }

                // Value edit. The percentage becomes value × 100 / total at four places, so 50.00
                // of 200.00 gives 25.0000. With a total of zero or less, the row is flagged
                // editado but the typed value is not stored, because there is no base to divide
                // by.
                if (col == 2) {
                    getValorFinal();
                    if (rcc == null) {
                        return;
                    }
                    if (Validate.eq(rcc.getValor(), value)) {
                        return;
                    }
                    rcc.setEditado(true);

                    if (getValorFinal() <= 0.0) {
                        return;
                    }

                    super.setValueAt(value, row, col);

                    double percItem = FinanceiroUtil.multiplica(rcc.getValor(), 100.0, 4);
                    percItem = FinanceiroUtil.divide(percItem, getValorFinal(), 4);

                    rcc.setPercentual(percItem);
                    calculaRateio();
                }
                // Reached only when neither branch returned early, so the footer sums reflect the
                // rows just recalculated.
                updateTotais();

            }

            // A saved purchase shows its stored split read-only; calculaRateio would not recompute
            // it either.
            @Override
            public boolean isCellEditable(int row, int col) {
                if (compra != null && compra.getIdCompra() != null) {
                    return false;
                }
                return super.isCellEditable(row, col);
            }

        };

        tableCentroCusto = new TableBase(model, new Integer[] {250, 30, 50}, new Integer[] {}, false);

        // Percentages are shown at four decimals, the scale the rateio arithmetic uses, so a split
        // such as 33.3333 + 33.3333 + 33.3334 displays exactly.
        tableCentroCusto.getColumn("%").setCellRenderer(new ColumnRenderer(new DecimalFormat(",##0.0000")));

        JScrollPane scroll2 = new JScrollPane(tableCentroCusto);
        scroll2.setPreferredSize(new Dimension(150, 150));
        panelCentrosCusto.add(scroll2, grid().line(1).col(0).fill().width(2).expandAll());

        panelTotais = new Panel();
        panelTotais.setLayout(new GridBagLayout());
        panelCentrosCusto.add(panelTotais, grid().line(2).col(0).width(2).west());

        btAdicionarCentroCusto = new Botao(this, "", "adicionar_20.png");
        btAdicionarCentroCusto.addActionListener(e -> adicionarCentroCusto());
        btRemoverCentroCusto = new Botao(this, "", "remover_20.png");
        btRemoverCentroCusto.addActionListener(e -> removerCentroCusto());

        tfPercentual = new DoubleTextField();
        tfPercentual.setPreferredSize(50);
        tfPercentual.setBackground(Color.WHITE);
        tfPercentual.setEditable(false);
        tfValorTotalCC = new DoubleTextField();
        tfValorTotalCC.setPreferredSize(100);
        tfValorTotalCC.setBackground(Color.WHITE);
        tfValorTotalCC.setEditable(false);
        panelTotais.add(btAdicionarCentroCusto, grid().line(0).col(0));
        panelTotais.add(btRemoverCentroCusto, grid().line(0).col(1));
        panelTotais.add(new JLabel("Perc. %:"), label().line(0).col(2));
        panelTotais.add(tfPercentual, grid().line(0).col(3));
        panelTotais.add(new JLabel("Total:"), grid().line(0).col(4));
        panelTotais.add(tfValorTotalCC, grid().line(0).col(5));
        // Fim do panel Centros de Custo.

        panelItens = new Panel("Itens/Planos de Conta");
        // This editor pairs with initTableItens, whose getColumnClass reports Double for the Valor
        // column.
        tableItens = initTableItens();
        tableItens.setDefaultEditor(Double.class, new DoubleCellEditor());
        scrollItens = new Scroll(tableItens);

        scrollItens.setPreferredSize(new Dimension(650, 150));
        panelItens.add(scrollItens, grid().expandAll());
        tfTotal = new MoneyTextField();
        tfTotal.setPreferredSize(100);
        tfTotal.setEditable(false);
        tfTotal.setBackground(Color.WHITE);
        btAdicionarItem = new Botao(this, "", "adicionar_20.png");
        btAdicionarItem.addActionListener(e -> adicionarItem());
        btRemoverItem = new Botao(this, "", "remover_20.png");
        btRemoverItem.addActionListener(e -> removerItem());

        // The panel is emptied and rebuilt on a grid, and scrollItens, added with default
        // placement just above, is re-added below at its final position.
        panelItens.removeAll();
        panelItens.add(new Label("Descrição:*"), label().line(0).col(0));
        panelItens.add(tfDescricao, grid().line(0).col(1).width(3).fill());
        lovPlanoContaItem = new PlanoContaDespesaLov();
        lovPlanoContaItem.setPreferredSize(320);
        panelItens.add(new Label("Plano Conta:*"), label().line(1).col(0));
        panelItens.add(lovPlanoContaItem, grid().pos(1, 1));

        tfValorItem = new MoneyTextField();
        tfValorItem.setPreferredSize(70);
        panelItens.add(new Label("Valor:"), grid().pos(1, 2));
        panelItens.add(tfValorItem, grid().pos(1, 3));
        panelItens.add(btAdicionarItem, grid().pos(1, 4));
        panelItens.add(btRemoverItem, grid().pos(1, 5));

        panelItens.add(scrollItens, grid().expandAll().pos(2, 0).width(10));

        Panel pTotal = new Panel();
        pTotal.add(new Label("Total:"), grid().pos(0, 0));
        pTotal.add(tfTotal, grid().pos(0, 1));
        panelItens.add(pTotal, grid().pos(3, 0).width(10).east());

        panelParcelas = new Panel("Parcelas");

        ArrayList<CellConfig> columns = new ArrayList<CellConfig>();
        columns.add(new CellConfig("Parc.", "parcela", 60));
        columns.add(new CellConfig("Vecto", "dataVencimento", 130, true));
        columns.add(new CellConfig("Valor", "valor", 100, true));
        columns.add(new CellConfig("Transação", "idTransacao", 100));
        columns.add(new CellConfig("Situação", "_situacao", 120));
        columns.add(new CellConfig("Status", "_status", 120));

        // Edits are parsed leniently: an unparsable date or number is dropped and the row keeps
        // its old value. A value edit flags the parcel alterado, so recalculaParcelasRestantes
        // spreads the rest of the total over the untouched parcels only.
        tableParcelas = new TableBase(columns, true) {
            @Override
            public void setValueAt(Object aValue, int row, int column) {
                CompraParcela parc = (CompraParcela) tableParcelas.getRowValue(row);
                String colName = tableParcelas.getColumnName(column);
                // A date edit changes only this parcel; the other parcels keep their due dates.
                if ("Vecto".equals(colName)) {
                    Date dataVencimento = null;
                    try {
                        dataVencimento = DateUtil.getSQLDate((Date) aValue);
                    } catch (Exception e) {
                        // ignore
                    }
                    if (dataVencimento == null) {
                        return;
                    }
                    parc.setDataVencimento(dataVencimento);
                    this.getModelBase().fireTableDataChanged();

                } else if ("Valor".equals(colName)) {
                    // Example: parcels of 33.33, 33.33 and 33.34 on a total of 100.00. Typing 50
                    // in the first leaves 50.00 for the other two, so each becomes 25.00.
                    Double valor = null;
                    try {
                        valor = Double.parseDouble(String.valueOf(aValue));
                    } catch (Exception e) {
                        // ignore
                    }
                    if (valor == null) {
                        return;
                    }
                    parc.setValor(valor);
                    parc.setAlterado(true);
                    recalculaParcelasRestantes();
                    this.getModelBase().fireTableDataChanged();
                }
                // Runs for every edited column, so the Qtd and Total Parcelas fields track the
                // table after each change.
                updateTotalParcelas();
            }

            // Same rule as the cost-centre table: a purchase with an id keeps its stored parcels
            // unedited.
            @Override
            public boolean isCellEditable(int row, int column) {
                if (compra != null && compra.getIdCompra() != null) {
                    return false;
                }
                return super.isCellEditable(row, column);
            };

        };
        tableParcelas.setAutoresizeOff();
        tableParcelas.getColumn("Vecto").setCellEditor(new DateCellEditor());
        tableParcelas.getColumn("Situação").setCellRenderer(new TransacaoSituacaoCellRenderer());

        panelParcelas.add(new JLabel("Vecto 1\u00b0 parc.:*"), label().line(0).col(0));
        panelParcelas.add(tfDataVencimento, grid().line(0).col(1));

        Panel panelDividirEm = new Panel();
        panelDividirEm.add(tfNrParcelas, grid().line(4).col(0).west());
        panelDividirEm.add(new Label("/parcelas"), label().line(4).col(1).west());

        panelParcelas.add(new JLabel("Dividir em:"), label().line(0).col(2));
        panelParcelas.add(panelDividirEm, grid().line(0).col(3).west().margin(0));
        JScrollPane scroll3 = new JScrollPane(tableParcelas);
        scroll3.setPreferredSize(new Dimension(150, 150));
        panelParcelas.add(scroll3, grid().line(1).col(0).fill().width(6).expandAll());

        panelTotaisParcelas = new Panel();
        panelParcelas.add(panelTotaisParcelas, grid().line(2).col(0).width(4).west());

        tfQtdTotalParcelas = new IntTextField();
        tfQtdTotalParcelas.setPreferredSize(50);
        tfQtdTotalParcelas.bloquearEdicao();
        tfValorTotalParcelas = new DoubleTextField();
        tfValorTotalParcelas.setPreferredSize(100);
        tfValorTotalParcelas.setBackground(Color.WHITE);
        tfValorTotalParcelas.setEditable(false);
        panelTotaisParcelas.add(new JLabel("Qtd:"), label().line(0).col(2));
        panelTotaisParcelas.add(tfQtdTotalParcelas, grid().line(0).col(3));
        panelTotaisParcelas.add(new JLabel("Total Parcelas:"), grid().line(0).col(4));
        panelTotaisParcelas.add(tfValorTotalParcelas, grid().line(0).col(5));

        // The header spans both columns, items and cost centres sit side by side in the middle
        // row, and the parcels fill the bottom row.
        panelCenter.setLayout(new GridBagLayout());
        panelCenter.add(panel1, grid().line(0).col(0).width(2).fill());
        panelCenter.add(panelItens, grid().line(1).col(0).both());
        panelCenter.add(panelCentrosCusto, grid().line(1).col(1).both());
        panelCenter.add(panelParcelas, grid().line(2).col(0).width(2).expandAll());

        btSalvar = new Botao(this, "Somente Salvar");
        btSalvar.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // receber has to be set before salvar, which reads it after saving to decide
                // whether to open the payment screen.
                receber = false;
                salvar();
            }
        });
        btSalvar.addKeyEvent(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK), "somente.salvar");

        btSalvarPagar = new Botao(this, "Salvar Pagar", null, 'P', "financeiro.transacao.recebimento");
        btSalvarPagar.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Same save path, but the purchase's transactions are loaded afterwards and handed
                // to the payment screen.
                receber = true;
                salvar();
            }
        });
        btSalvarPagar.addKeyEvent(KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.CTRL_MASK), "salvar.pagar");

        btCancelarCompra = new Botao(this, "Cancelar Compra", null, 'C', "cancelar.compra");
        btCancelarCompra.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                cancelarCompra();
            }
        });

        btNovaCompra = new Botao(this, "Nova Compra", null, 'N', "cadastro.compra");
        btNovaCompra.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                limparCampos();
            }
        });

        // Replaces the inherited south buttons with these four, keeping the inherited btVoltar
        // last.
        panelSouth.removeAll();
        panelSouth.add(btSalvar);
        panelSouth.add(btSalvarPagar);
        panelSouth.add(btNovaCompra);
        panelSouth.add(btCancelarCompra);
        panelSouth.add(btVoltar);

        // Starts editable; the constructors that load a purchase lock the form afterwards through
        // setCompra.
        tabOrder();
        changeState(true);
    }

    /**
     * Cancels only a saved purchase whose status is ATIVO, after a yes/no confirmation and a
     * non-empty reason typed in FrameMotivoObservacao. Each guard that fails returns without
     * changing anything. After the manager cancels by id, the purchase is fetched again and
     * redisplayed, so the status field and its colour reflect the change. Remote and persistence
     * errors are shown in a dialog.
     */
    protected void cancelarCompra() {
        if (compra == null || compra.getIdCompra() == null) {
            MessagesDialog.informMessage(this, "Informe a compra");
            return;
        }
        if (!Transacao.ATIVO.equals(compra.getStatus())) {
            MessagesDialog.confirmMessage(this, "Cancelar", "Esta compra não está ativa");
            return;
        }

        if (!MessagesDialog.confirmMessage(window, "Atenção!", "Deseja realmente cancelar esta compra?")) {
            return;
        }
        // The reason is read from the dialog once FrameConfig returns. A null or empty reason ends
        // the method without cancelling.
        FrameMotivoObservacao frame = new FrameMotivoObservacao(window, true, "Informe a observação sobre o cancelamento...");
        new FrameConfig(window, frame);
        String motivoObs = frame.getMotivo();
        if (Validate.isNullOrEmpty(motivoObs)) {
            return;
        }
        try {
            with(CompraManager.class).cancelarCompra(compra.getIdCompra(), motivoObs, Session.getUsuario(), null);
            // Re-reading the purchase, instead of changing the local object, keeps the screen in
            // step with whatever the manager stored.
            compra = with(CompraManager.class).findCompra(compra.getIdCompra(), Session.getUsuario());
            setCompra(compra);
        } catch (RemoteException e) {
            e.printStackTrace();
            MessagesDialog.showException(this, e);
        } catch (GenericException e) {
            e.printStackTrace();
            MessagesDialog.showException(this, e);
        }
    }

    /**
     * The field is set before refreshCamposCompra and changeState, because both changeState and
     * the tables' edit checks look at compra's id. A null or id-less purchase loads nothing, yet
     * changeState(false) still locks the inputs.
     */
    public void setCompra(Compra novaCompra) {
        this.compra = novaCompra;
        refreshCamposCompra(novaCompra);
        changeState(false);
    }

    /**
     * Loads the budget's products by budget id and adds one item for each product with a positive
     * total. The description joins product, quantity and unit symbol. Freight becomes an extra
     * item when possuiFrete is 1 and the freight value is positive. Any exception stops the
     * remaining steps and is shown in a dialog.
     */
    public void setOrcamento(OrcamentoCompra orc) {
        this.orcamento = orc;
        try {
            ProdutoOrcamento pro = new ProdutoOrcamento();
            pro.setIdOrcamentoCompra(orcamento.getIdOrcamentoCompra());
            ArrayList<ProdutoOrcamento> prods = with().findByOthersFields(pro, Session.getUsuario());
            for (ProdutoOrcamento p : prods) {
                PlanoConta pl = new PlanoConta();
                pl.setIdPlanoConta(p.get_idPlanoConta());
                pl = with().findByOnlyPrimaryKey(pl, Session.getUsuario());

                String desc = p.get_produto() + ", quantidade: " + p.getQuantidade() + " " + p.get_siglaUnidadeMedida();
                if (p.getValorTotal() > 0) {
                    // Passing explicit values skips the entry fields, but the item still goes
                    // through adicionarItem's checks. A redutora plan, for example, only shows a
                    // message and adds nothing.
                    adicionarItem(pl, p.getValorTotal(), desc);
                }
            }
            if (orcamento.getPossuiFrete().equals(1)) {
                PlanoConta plFrete = new PlanoConta();
                plFrete.setIdPlanoConta(orcamento.getIdPlanoContaFrete());
                plFrete = with().findByOnlyPrimaryKey(plFrete, Session.getUsuario());
                if (orcamento.getValorFrete() > 0) {
                    adicionarItem(plFrete, orcamento.getValorFrete(), "Frete");
                }

            }
            // Added after all items because each adicionarItem call reaches listarCentrosCusto
            // through listarRateios, which clears the cost-centre table; a centre added earlier
            // would be wiped. It is added only when found with a code.
            CentroCusto cc = new CentroCusto();
            cc.setIdCentroCusto(orcamento.getIdCentroCusto());
            cc = with().findByOnlyPrimaryKey(cc, Session.getUsuario());
            if (cc != null && cc.getCodigo() != null) {
                adicionarCentroCusto(cc);
            }
            // The supplier comes from the budget, and focus moves to the purchase date, which the
            // budget does not fill.
            lovFornecedor.setObject(orcamento.getIdFornecedor());
            tfDataCompra.requestFocus();
        } catch (Exception e) {
            e.printStackTrace();
            MessagesDialog.showException(this, e);
        }
    }

    /**
     * Tab walks the form top to bottom: supplier, purchase date, invoice, item entry and its
     * buttons, rateio, cost-centre buttons, first due date, parcel count and the save buttons.
     */
    private void tabOrder() {
        setTabOrder(new Component[] {lovFornecedor.getTfCodigo(), lovFornecedor.getTfDescricao(), tfDataCompra.getComponentEditor(), tfNotaFiscal, tfDescricao, lovPlanoContaItem.getTfCodigo(),
                        lovPlanoContaItem.getTfDescricao(), tfValorItem, btAdicionarItem, btRemoverItem, cbRateio, btAdicionarCentroCusto,
                        btRemoverCentroCusto, tfDataVencimento.getComponentEditor(), tfNrParcelas, btSalvar, btSalvarPagar, btVoltar});
        defaultFocus();
    }

    /**
     * Returns a new item table whose Valor column reports Double, so the DoubleCellEditor
     * registered in initComponents edits it. Any cell write recomputes the totals through
     * updateTotal, but it does not rebuild the rateio options or the parcels.
     */
    public TableBase initTableItens() {
        ArrayList<CellConfig> columns = new ArrayList<CellConfig>();
        columns.add(new CellConfig("Descrição", "descricao", 160));
        columns.add(new CellConfig("Plano de Conta", "_planoConta", 200));
        columns.add(new CellConfig("Valor", "valor", 30, true));

        TableBase table = new TableBase(columns, true) {
            @Override
            public Class<?> getColumnClass(int column) {
                String colName = getColumnName(column);
                if ("Valor".equals(colName)) {
                    return Double.class;
                }
                return super.getColumnClass(column);
            }

            @Override
            public void setValueAt(Object value, int row, int col) {
                super.setValueAt(value, row, col);
                updateTotal();
            }

        };
        return table;
    }

    /**
     * Same follow-up as adding an item: the total, then the rateio options, which reload the cost
     * centres, then the parcels, which read the new total.
     */
    protected void removerItem() {
        tableItens.removeSelectedItens();
        updateTotal();
        listarRateios();
        updateParcelas();
    }

    /**
     * Passing all three values as null signals adicionarItem to read description, plan and value
     * from the entry fields.
     */
    protected void adicionarItem() {
        adicionarItem(null, null, null);
    }

    /**
     * Checks, in order, description, plan, a positive value and a plan that is not redutora,
     * focusing the field at fault and returning on the first failure. Only then is a new
     * CompraItem appended and the entry fields reset. Afterwards the total, the rateio options,
     * the cost centres and the parcels are rebuilt, so earlier cost-centre and parcel edits are
     * discarded.
     */
    protected void adicionarItem(PlanoConta plano, Double val, String desc) {
        PlanoConta pc;
        Double valor;
        String descricao;
        // Only the all-null call reads the form; a caller passing some values gets no form values
        // for the others.
        if (plano == null && val == null && desc == null) {
            pc = lovPlanoContaItem.getObject();
            valor = tfValorItem.getValue();
            descricao = tfDescricao.getValue();
        } else {
            pc = plano;
            valor = val;
            descricao = desc;
        }

        if (Validate.isEmpty(descricao)) {
            MessagesDialog.informMessage(this, "Informe a descrição");
            tfDescricao.requestFocus();
            return;
        }
        if (pc == null) {
            MessagesDialog.informMessage(this, "Informe o plano de conta");
            lovPlanoContaItem.getTfDescricao().requestFocus();
            return;
        }
        if (valor == null || valor <= 0.0) {
            MessagesDialog.informMessage(this, "Informe o valor");
            tfValorItem.requestFocus();
            return;
        }
        if(pc != null && Validate.eq(pc.getRedutora(), 1)) {
            MessagesDialog.informMessage(this, "Não é permitido realizar lançamentos em planos de conta redutores");
            return;            
        }
        ArrayList<CompraItem> itens = new ArrayList();
        itens.addAll(new ArrayList(tableItens.getDados()));
        CompraItem contaPagarItem = new CompraItem();
        contaPagarItem.setDescricao(descricao);
        contaPagarItem.setIdPlanoConta(pc.getIdPlanoConta());
        contaPagarItem.set_planoConta(pc.getDescricao());
        contaPagarItem.set_operacao(pc.getOperacao());
        contaPagarItem.setValor(valor);
        itens.add(contaPagarItem);
        tableItens.setDados(itens);
        updateTotal();
        tfDescricao.clear();
        lovPlanoContaItem.clear();
        tfValorItem.setText("0");
        tfDescricao.requestFocus();
        listarRateios();
        updateParcelas();
    }

    /**
     * Sums the item values at two decimals and writes the sum to both the item footer and the
     * purchase total. For example, items of 10.50 and 4.25 give 14.75 in both fields. An empty
     * table gives 0.0.
     */
    protected void updateTotal() {
        Double total = 0.0;

        ArrayList<CompraItem> itens = tableItens.getDados();
        for (CompraItem conf : itens) {
            total = FinanceiroUtil.soma(total, conf.getValor(), 2);
        }
        tfTotal.setValue(total);
        tfValorTotalCompra.setValue(total);
    }

    /**
     * Base value for every cost-centre split and for the conversions between percentage and value
     * in the cost-centre table model.
     */
    protected Double getValorFinal() {
        return tfValorTotalCompra.getValueNotNullable();
    }

    /**
     * Only checks that a first due date is set, showing a message and returning false otherwise.
     */
    public boolean validaAdicionarData() {
        if (tfDataVencimento.getDate() == null) {
            MessagesDialog.informMessage(this, "Informe a data inicial de vencimento");
            return false;
        }
        return true;
    }

    /**
     * Appends the centre unless a row with the same id exists, then splits the percentage evenly
     * and clears every editado flag. calculaRateio then resets all percentages evenly and turns
     * them into values, with the last row taking the remainders. For example, three centres on
     * 100.00 end at 33.3333, 33.3333 and 33.3334% with 33.33, 33.33 and 33.34. With a total of
     * zero, calculaRateio returns early and the even split, with its remainder on the first row,
     * stands.
     */
    public void adicionarCentroCusto(CentroCusto cc) {
        boolean add = true;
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
            tableCentroCusto.getDados().add(rcc);
        }
        calculaRateioPercentualIgualmente();
        tableCentroCusto.updateUI();

        ArrayList<RateioCentroCusto> rccs2 = tableCentroCusto.getDados();
        for (RateioCentroCusto rcc : rccs2) {
            rcc.setEditado(false);
        }

        calculaRateio();

        updateTotais();
    }

    /**
     * Opens the search for available cost centres in multi-select mode. The search runs before
     * FrameConfig shows the dialog. The callback applies the same steps as the single-centre
     * overload to each selected centre: add if absent, split evenly, clear the flags, recalculate
     * and refresh the totals. Picking a centre that already has a row is ignored.
     */
    public void adicionarCentroCusto() {
        tableCentroCusto.getDados();
        IResultConsulta ir = new IResultConsulta() {
            @Override
            public void resultConsulta(Object obj) {
                ArrayList<CentroCusto> ccs = new ArrayList<CentroCusto>();
                ccs = (ArrayList<CentroCusto>) obj;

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
                        tableCentroCusto.getDados().add(rcc);
                    }
                }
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
     * Shares the percentage left by the editado rows equally among the other rows at four
     * decimals, then adds the rounding remainder to the first row. For example, one edited row at
     * 40 and two others gives 60 / 2 = 30 each, a sum of 100 and no remainder. An empty table, or
     * edited rows already taking 100% or more, changes nothing.
     */
    public void calculaRateioPercentualIgualmente() {
        ArrayList<RateioCentroCusto> centros = tableCentroCusto.getDados();
        if (centros.size() == 0) {
            return;
        }
        double percentual = 100.0;
        int nrCentros = centros.size();

        for (RateioCentroCusto rcc : centros) {
            if (rcc.isEditado()) {
                percentual -= rcc.getPercentual();
                nrCentros--;
            }
        }

        if (percentual <= 0.0) {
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

        // The remainder may be positive or negative; adding it to the first row makes the sum
        // exactly 100. Three plain rows get 33.3333 each, which sums to 99.9999, so the first row
        // becomes 33.3334.
        total = FinanceiroUtil.subtrai(100.0, total, 4);

        RateioCentroCusto rcc = centros.get(0);

        rcc.setPercentual(FinanceiroUtil.soma(rcc.getPercentual(), total, 4));
    }

    /**
     * Clears every editado flag before deleting, so the remaining rows are split evenly again.
     * Only the values are then recomputed from those new percentages. For example, removing one of
     * three centres leaves 50% and 50%.
     */
    public void removerCentroCusto() {
        ArrayList<RateioCentroCusto> cc = tableCentroCusto.getDados();
        for (RateioCentroCusto rcc : cc) {
            rcc.setEditado(false);
        }
        tableCentroCusto.removeSelectedItens();
        calculaRateioPercentualIgualmente();
        tableCentroCusto.updateUI();
        calculaRateio(true);
        updateTotais();
    }

    /**
     * Collects the plan ids of the current items and asks ContaPagarManager for matching rateios.
     * The combo is emptied first, so a failed lookup leaves no stale options; errors are only
     * printed. Either way it ends by reloading the cost centres from the combo's current
     * selection.
     */
    public void listarRateios() {
        ArrayList<Integer> idsPlanoconta = ArrayUtils.convertTo(getContaPagarItem(), CompraItem::getIdPlanoConta);

        cbRateio.setDados(new ArrayList());
        try {
            ArrayList<RateioPlanoConta> rateios = with(ContaPagarManager.class).findRateiosContaPagar(idsPlanoconta, Session.getUsuario());
            cbRateio.setDados(rateios);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (GenericException e) {
            e.printStackTrace();
        }
        listarCentrosCusto();
    }

    /**
     * Clears the cost-centre table. If a rateio with an id is selected, it loads that rateio's
     * RateioCentroCusto rows through a local ObjectManager. Loaded rows keep their percentages and
     * calculaRateioSomenteValor derives their values from the current total. With no selection,
     * the table stays empty and the footer sums drop to zero.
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
     * Keeps each row's percentage and recomputes only the values.
     */
    public void calculaRateioSomenteValor() {
        calculaRateio(true);
    }

    /**
     * Rewrites the percentages of rows that were not edited evenly before recomputing the values.
     */
    public void calculaRateio() {
        calculaRateio(false);
    }

    /**
     * Gives the percentage not taken by editado rows equally to the other rows at four decimals.
     * Each row's value is total × percentage / 100 at two decimals. The last adjusted row absorbs
     * both rounding differences, so the values add up to the total and the percentages to 100.
     * With somenteValores the stored percentages are kept and only values change. It does nothing
     * for a saved purchase, a total of zero, no adjustable rows or edited rows already taking 100%
     * or more.
     */
    public void calculaRateio(boolean somenteValores) {
        if (compra != null && compra.getIdCompra() != null) {
            return;
        }

        Double valor = getValorFinal();
        if (valor.doubleValue() == 0.0) {
            return;
        }

        double totalCalculado = 0.0;
        double percCalculado = 0.0;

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

        if (qtdItensAjuste == 0) {
            return;
        }

        double percAjustar = FinanceiroUtil.subtrai(100.0, percCalculado, 4);
        if (percAjustar <= 0.0) {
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
                // Example: total 100.00 with three plain rows. At 33.3333% each row gets 33.33.
                // After the third row, valorDiff is 0.01 and percDiff 0.0001, so that row ends at
                // 33.34 and 33.3334.
                double valorCC = valor;
                valorCC = FinanceiroUtil.multiplica(valorCC, rcc.getPercentual(), 4);
                valorCC = FinanceiroUtil.divide(valorCC, 100.0, 2);

                rcc.setValor(valorCC);

                // salva os dados calculados
                percCalculado = FinanceiroUtil.soma(percCalculado, rcc.getPercentual(), 4);
                totalCalculado = FinanceiroUtil.soma(totalCalculado, valorCC, 2);

                if (count == qtdItensAjuste) {
                    double valorDiff = FinanceiroUtil.subtrai(valor, totalCalculado, 2);
                    double percDiff = FinanceiroUtil.subtrai(100.0, percCalculado, 4);

                    // The value difference is applied before the percentage check, so the values
                    // already add up to the total even when the check below throws.
                    if (valorDiff != 0.0) {
                        rcc.setValor(FinanceiroUtil.soma(rcc.getValor(), valorDiff, 2));
                    }
                    if (percDiff != 0) {
                        // A negative percentage remainder can occur when somenteValores keeps
                        // percentages that add up beyond 100. It stops the adjustment with a
                        // message, and values written to earlier rows stay.
                        if (percDiff < 0.0) {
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

        // Runs whether or not the exception was caught, so the table shows whatever was written.
        tableCentroCusto.updateUI();
    }

    /**
     * Sums percentages and values over all rows, skipping nulls, into the footer fields that
     * validaCampos reads. Both sums use four decimals.
     */
    public void updateTotais() {
        ArrayList<RateioCentroCusto> ccs = tableCentroCusto.getDados();
        tfValorTotalCC.clear();
        tfPercentual.clear();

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
        tfValorTotalCC.setValue(total);
        tfPercentual.setValue(percentual);
    }

    /**
     * Enter runs the same validated save as the buttons.
     */
    protected void actionKeyEnter() {
        salvar();
    }

    /**
     * Describes the schedule as a fixed day of month, using the day, month and year of the first
     * due date; Calendar months start at zero, hence the + 1. The parcel count comes from
     * getNumeroParcelas, which defaults to 1. For example, day 15 of the third month gives dia 15
     * and mes 3. The first due date has to be set before this is called.
     */
    public FormaPagamento getFormaPagamento() {
        FormaPagamento fp = new FormaPagamento();

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(tfDataVencimento.getValue());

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
     * Returns a new list holding the item rows, so listarRateios can map it without touching the
     * table's own list.
     */
    public ArrayList<CompraItem> getContaPagarItem() {
        ArrayList<CompraItem> contaPagarItens = new ArrayList<CompraItem>();
        contaPagarItens.addAll(new ArrayList<CompraItem>(tableItens.getDados()));
        return contaPagarItens;
    }

    /**
     * Runs only when validaCampos passes. The Loader task converts the cost-centre rows to
     * CompraCentroCusto and stores the purchase through CompraManager.salvarCompra together with
     * items, split and parcels. It then marks an originating budget approved and linked, and loads
     * the saved purchase into the form, which locks it. With receber set, the purchase's
     * transactions go to the payment screen and a receipt may follow. Any exception in the task is
     * shown in a dialog.
     */
    public void salvar() {

        if (validaCampos()) {

            Loader loader = new Loader(this) {
                @Override
                public void executaAtividade(Object obj) throws GuiException {
                    try {
                        CompraManager cm = with(CompraManager.class);

                        ArrayList<CompraCentroCusto> centrosCusto = new ArrayList<CompraCentroCusto>();

                        for (RateioCentroCusto rat : new ArrayList<RateioCentroCusto>(tableCentroCusto.getDados())) {
                            CompraCentroCusto cc = new CompraCentroCusto();
                            cc.setIdCentroCusto(rat.getIdCentroCusto());
                            cc.setPercentual(rat.getPercentual());
                            cc.setValor(rat.getValor());
                            centrosCusto.add(cc);
                        }

                        // The total sent here is the one validaCampos has already matched against
                        // the items, the cost centres and the parcels. The first due date and the
                        // parcel count go along with the parcel rows.
                        Compra compra = cm.salvarCompra(lovFornecedor.getObject().getIdPerfil(), tfDataCompra.getSQLDate(), tfNotaFiscal.getValue(),
                                        tfValorTotalCompra.getValueNotNullable(), tfDataVencimento.getValue(), tfNrParcelas.getValue(), tableItens.getDados(), centrosCusto,
                                        tableParcelas.getDados(), Session.getUsuario(), null);

                        // Needs the id returned by salvarCompra, so it comes after the save. If
                        // the update throws, setCompra below is skipped and the form keeps its
                        // previous state.
                        if (orcamento != null) {
                            orcamento.setSituacao(OrcamentoCompra.APROVADO);
                            orcamento.setIdCompra(compra.getIdCompra());
                            orcamento.setDadosBasicos(Session.getUsuario(), false);
                            cm.update(orcamento, Session.getUsuario());
                        }
                        // Comes before the payment step, so the form shows the saved code and
                        // status and locks even when payment is skipped or fails.
                        setCompra(compra);

                        ArrayList<Transacao> transacoes = new ArrayList<Transacao>();
                        if (receber) {
                            transacoes = cm.findTransacoesCompra(compra.getIdCompra(), Session.getUsuario());
                        }
                        // The payment screen opens only when the purchase has transactions, and
                        // its payment date starts at the first due date.
                        if (receber && transacoes.size() > 0) {
                            FrameCadastroTransacaoRecebimento fc = new FrameCadastroTransacaoRecebimento(FrameCadastroCompra.this, true, transacoes);
                            fc.getDtPagamento().setDate(tfDataVencimento.getValue());
                            new FrameConfig(FrameCadastroCompra.this, fc);

                            // A receipt needs the profile setting emitirReciboFinalDespesa at 1
                            // and a non-empty report name from getJasperRecibo, plus a yes from
                            // the user. Only the first transaction's receipt is produced, with its
                            // payer passed as both the payer and the profile parameter.
                            if (FinanceiroPerfil.getConfig() != null && Validate.eq(FinanceiroPerfil.getConfig().getEmitirReciboFinalDespesa(), 1) && getJasperRecibo() != null
                                            && !getJasperRecibo().equals("")) {
                                if (MessagesDialog.confirmMessageSimNao(FrameCadastroCompra.this, "Emitir Recibo", "Deseja emitir o recibo desta despesa?")) {
                                    Transacao t = transacoes.get(0);
                                    if (t.getIdTransacao() != null) {
                                        TransacaoRecebimento tr = new TransacaoRecebimento();
                                        tr.setStatus("ATIVO");
                                        tr.setIdTransacao(t.getIdTransacao());
                                        // The lookup carries the transaction id and status ATIVO;
                                        // a null result skips the receipt.
                                        tr = FrameCadastroCompra.with().findByPrimaryKey(tr, Session.getUsuario());
                                        if (tr != null) {
                                            Map<String, Object> parametros = new HashMap<String, Object>(0);
                                            parametros.put("P_ID_PAGADOR", t.getIdPagador().toString());
                                            parametros.put("P_ID_PERFIL", t.getIdPagador().toString());
                                            parametros.put("P_ID_ORG", Session.getOrganizacao().getIdOrg().toString());
                                            parametros.put("OPERACAO", t.getOperacao());

                                            FrameCadastroFinanceiroPagador.emitirReciboA4(tr, getJasperRecibo(), parametros, FrameCadastroCompra.this);
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        MessagesDialog.showException(FrameCadastroCompra.this, e);
                    }
                }

                @Override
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

    public String getJasperRecibo() {
        return null;
    }

    /**
     * Falls back to 1 when the field is empty or unreadable: unboxing a null value throws, and the
     * exception is swallowed for that purpose.
     */
    public Integer getNumeroParcelas() {
        Integer numeroParcelas = 1;
        try {
            numeroParcelas = new Integer(tfNrParcelas.getValue().intValue());
        } catch (Exception e) {

        }
        return numeroParcelas;
    }

    /**
     * Exposes the rows of the cost-centre table typed as ICentroCusto.
     */
    public ArrayList<ICentroCusto> getCentrosCusto() {
        return tableCentroCusto.getDados();
    }

    /**
     * Returns null in this class.
     */
    public Integer getIdProjeto() {
        return null;
    }

    /**
     * Resets to a blank new purchase. compra is cleared first, so changeState(true) at the end is
     * not overridden. Header, entry fields, totals and tables are emptied, and focus goes to the
     * supplier code.
     */
    public void limparCampos() {
        this.compra = null;
        tfDescricao.clear();
        tfCodigoCompra.clear();
        tfStatus.clear();
        tfStatus.setBackground(Color.WHITE);
        lovFornecedor.clear();
        tfValorTotalCompra.setText("0");

        tfValorTotalCC.clear();
        tfPercentual.clear();
        tfDataVencimento.clear();
        tfDataCompra.clear();
        tfNrParcelas.setText("1");
        tfNotaFiscal.clear();

        lovPlanoContaItem.clearLovComponent();
        tfValorItem.setText("0");

        tableItens.clear();
        tfTotal.setText("0");
        tfQtdTotalParcelas.clear();
        tfValorTotalParcelas.clear();
        // listarCentrosCusto clears the cost-centre table, reloads it from the rateio still
        // selected in the combo and refreshes the footer sums.
        listarCentrosCusto();
        listarParcelas();

        tableParcelas.clear();
        tableItens.clear();

        defaultFocus();
        changeState(true);
    }

    /**
     * Does nothing until the supplier lookup exists.
     */
    private void defaultFocus() {
        if (lovFornecedor == null) {
            return;
        }
        lovFornecedor.getTfCodigo().requestFocus();
    }

    /**
     * Has no body; limparCampos calls it, and the parcels are produced by updateParcelas.
     */
    private void listarParcelas() {
    }

    /**
     * Rebuilds the parcel table from the count, the first due date and the purchase total,
     * dropping any manual edits. It leaves the table empty when the count is blank, null or zero,
     * the date is missing or the total is not positive. Each parcel is total / n at two decimals,
     * with the rounding remainder on the last one.
     */
    protected void updateParcelas() {
        tableParcelas.clear();
        updateTotalParcelas();
        if (tfNrParcelas.getText().equals("")) {
            return;
        }
        if (tfNrParcelas.getValue() == null) {
            return;
        } else {
            if (tfNrParcelas.getValue().intValue() == 0) {
                return;
            }
        }
        if (tfDataVencimento.getValue() == null) {
            return;
        }

        if (tfValorTotalCompra.getValueNotNullable() <= 0.0) {
            return;
        }

        Integer numeroParcelas = tfNrParcelas.getValue();
        Double valorCompra = tfValorTotalCompra.getValueNotNullable();

        // Example: 100.00 in 3 parcels gives 33.33 each and an adjustment of 100.00 − 99.99 =
        // 0.01, so the parcels are 33.33, 33.33 and 34.34 minus one, that is 33.34.
        Double valorParcela = FinanceiroUtil.divide(valorCompra, numeroParcelas, 2);

        Double ajusteUltimaParcela = FinanceiroUtil.subtrai(valorCompra, FinanceiroUtil.multiplica(valorParcela, numeroParcelas, 2), 2);

        Calendar vencimento = Calendar.getInstance();
        vencimento.setTime(tfDataVencimento.getValue());

        boolean isDiferencaDias = false;

        Integer diaVencimento = null;
        try {
            Calendar cc = Calendar.getInstance();
            cc.setTime(tfDataVencimento.getValue());
            diaVencimento = cc.get(Calendar.DAY_OF_MONTH);
        } catch (Exception e) {

        }
        if (diaVencimento != null) {
            Integer dia = diaVencimento.intValue();
            vencimento.set(Calendar.DAY_OF_MONTH, dia.intValue());
        }

        int diferenca = 0;

        ArrayList<FormaPagamento> parcelas = new ArrayList<FormaPagamento>(0);
        if (!isDiferencaDias) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(tfDataVencimento.getValue());

            // Asks TransacaoManager for the due dates of a fixed-day plan that starts at the first
            // due date. On error the list stays empty and the monthly fallback below is used.
            FormaPagamento fp = new FormaPagamento();
            fp.setNumeroParcelas(numeroParcelas);
            fp.setDiaVencimento(calendar.get(Calendar.DAY_OF_MONTH));
            fp.setMesInicio(calendar.get(Calendar.MONTH) + 1);
            fp.setAnoInicio(calendar.get(Calendar.YEAR));
            fp.setTipoVencimento(FormaPagamento.DIA_FIXO);

            try {
                TransacaoManager tm = FacadeFactoryLocal.newInstance(TransacaoManager.class);
                parcelas = tm.getVencimentosFormaPagamento(fp, Session.getUsuario());
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (GenericException e) {
                e.printStackTrace();
            }
        }
        ArrayList<CompraParcela> itens = new ArrayList<CompraParcela>();
        for (int i = 0; i < numeroParcelas.intValue(); i++) {
            CompraParcela ia = new CompraParcela();
            Double valor = valorParcela;

            if (i == numeroParcelas.intValue() - 1) {
                valor = FinanceiroUtil.soma(valorParcela, ajusteUltimaParcela, 2);
            }
            // A negative last value is stored as 0.
            if (valor < 0.0) {
                valor = 0.0;
            }

            ia.setValor(valor);
            ia.setValorInicial(valor);
            ia.setParcela((i + 1) + "/" + numeroParcelas);

            // The first parcel takes the typed first due date. Each later parcel takes entry i of
            // the schedule when there is one, otherwise one month after the previous parcel.
            // Calendar clamps the day in a shorter month, for example day 31 becomes that month's
            // last day, and later months keep the clamped day.
            if (i > 0) {
                if (isDiferencaDias) {
                    vencimento.add(Calendar.DAY_OF_MONTH, diferenca);
                } else {
                    if (!Validate.isNotEmpty(parcelas) || parcelas.size() <= i) {
                        vencimento.add(Calendar.MONTH, 1);
                    } else {
                        FormaPagamento fp = parcelas.get(i);
                        vencimento.setTime(fp.getDataFixa());
                    }
                }
            }
            ia.setDataVencimento(DateUtil.getSQLDate(vencimento.getTime()));
            itens.add(ia);
        }
        tableParcelas.setDados(itens);
        updateTotalParcelas();
    }

    /**
     * Keeps the values of parcels flagged alterado and spreads the rest of the purchase total over
     * the others at two decimals, the last of them taking the rounding remainder. For example, a
     * total of 100.00 with four parcels, one altered to 30.00, leaves 70.00 / 3 = 23.33, 23.33 and
     * 23.34. If the altered parcels exceed the total, the rest become 0.00. If every parcel is
     * altered, nothing changes.
     */
    protected void recalculaParcelasRestantes() {
        ArrayList<CompraParcela> parcelas = tableParcelas.getDados();
        Double totalParcelasAlteradas = 0.0;
        ArrayList<CompraParcela> parcelasAjustar = new ArrayList<CompraParcela>();
        for (CompraParcela parc : parcelas) {
            if (parc.isAlterado()) {
                totalParcelasAlteradas = FinanceiroUtil.soma(totalParcelasAlteradas, parc.getValor(), 2);
            } else {
                parcelasAjustar.add(parc);
            }
        }
        if (parcelasAjustar.size() == 0) {
            return;
        }
        Double totalCompra = tfValorTotalCompra.getValueNotNullable();
        totalCompra = FinanceiroUtil.subtrai(totalCompra, totalParcelasAlteradas, 2);
        if (totalCompra < 0.0) {
            totalCompra = 0.0;
        }
        Double valorParc = FinanceiroUtil.divide(totalCompra, parcelasAjustar.size(), 2);
        Double valorAjuste = FinanceiroUtil.subtrai(totalCompra, FinanceiroUtil.multiplica(valorParc, parcelasAjustar.size(), 2), 2);

        for (int i = 0; i < parcelasAjustar.size(); i++) {
            CompraParcela parc = parcelasAjustar.get(i);
            parc.setValor(valorParc);
            if (i + 1 == parcelasAjustar.size()) {
                parc.setValor(FinanceiroUtil.soma(parc.getValor(), valorAjuste, 2));
            }
        }
    }

    /**
     * Counts and sums the parcel rows at two decimals into the footer fields that validaCampos
     * compares with the item total.
     */
    protected void updateTotalParcelas() {
        Double totalParcelas = 0.0;
        ArrayList<CompraParcela> parcelas = tableParcelas.getDados();
        for (CompraParcela parc : parcelas) {
            totalParcelas = FinanceiroUtil.soma(totalParcelas, parc.getValor(), 2);
        }
        tfQtdTotalParcelas.setValue(parcelas.size());
        tfValorTotalParcelas.setValue(totalParcelas);
    }

    /**
     * Checks, in order: supplier, a positive total, purchase date and first due date, at least one
     * item and one cost centre, and a split of at least 100%. It then requires the cost-centre sum
     * to equal the total and the item total, and the parcel sum to equal the item total. Next come
     * a duplicate-invoice warning, the redutora check and, if the profile asks for it,
     * confirmation of an empty invoice. The first failing check shows a message and returns false.
     */
    @Override
    protected boolean validaCampos() {
        if (lovFornecedor.getValue() == null) {
            MessagesDialog.informMessage(this, "Informe o fornecedor");
            lovFornecedor.getTfDescricao().requestFocus();
            return false;
        }

        if (tfValorTotalCompra.getValue() == null || tfValorTotalCompra.getValueNotNullable() <= 0.0) {
            MessagesDialog.informMessage(this, "Informe o valor");
            tfValorTotalCompra.requestFocus();
            return false;
        }

        if (tfDataCompra.getValue() == null) {
            MessagesDialog.informMessage(this, "Informe a data da compra");
            tfDataCompra.getComponentEditor().requestFocus();
            return false;
        }
        if (tfDataVencimento.getValue() == null) {
            MessagesDialog.informMessage(this, "Informe a data de vencimento");
            tfDataVencimento.getComponentEditor().requestFocus();
            return false;
        }
        if (tableItens.isEmpty()) {
            MessagesDialog.informMessage(this, "Nenhum item informado para a compra");
            return false;
        }

        if (tableCentroCusto.isEmpty()) {
            MessagesDialog.informMessage(this, "Nenhum centro de custo foi informado");
            return false;
        }

        // Only a shortfall is rejected here; a sum above 100 passes this check.
        Double percentual = tfPercentual.getValue();
        if (percentual == null || percentual < 100.0) {
            MessagesDialog.informMessage(this, "Deve ser informado 100% de rateio");
            return false;
        }

        // The comparisons below use Double.equals, so a one-cent gap such as 99.99 against 100.00
        // fails.
        Double valor = tfValorTotalCompra.getValueNotNullable().doubleValue();
        Double totalItemPlanoConta = tfTotal.getValueNotNullable().doubleValue();
        Double totalCentroCusto = tfValorTotalCC.getValue().doubleValue();
        Double totalParcelas = tfValorTotalParcelas.getValue().doubleValue();

        if (valor.doubleValue() <= 0.0) {
            MessagesDialog.informMessage(this, "O valor da compra deve ser maior que '0,00'");
            return false;
        }

        if (!totalCentroCusto.equals(valor)) {
            MessagesDialog.informMessage(this, "A soma do valor de rateio dos centros de custo não pode ser diferente do valor da conta a pagar");
            return false;
        }

        if (!totalCentroCusto.equals(totalItemPlanoConta)) {
            MessagesDialog.informMessage(this, "A soma do valor de rateio dos centros de custo não pode ser diferente do valor total de itens");
            return false;
        }
        if (!totalParcelas.equals(totalItemPlanoConta)) {
            MessagesDialog.informMessage(this, "A soma do valor das parcelas não pode ser diferente do valor total de itens");
            return false;
        }

        // Runs only for a visible, non-blank invoice number. It searches active DESPESA
        // transactions of this supplier with the same invoice, and the user may carry on anyway.
        // Lookup errors are printed and do not block the save.
        if (tfNotaFiscal.getValue() != null && tfNotaFiscal.isVisible()) {
            if (!tfNotaFiscal.getValue().trim().equals("")) {
                Transacao t = new Transacao();
                t.setIdPagador(lovFornecedor.getObject().getIdPerfil());
                t.setStatus(Transacao.ATIVO);
                t.setOperacao(Transacao.DESPESA);
                try {
                    // aspas simples duplicadas para não quebrar o literal SQL
                    ArrayList<Transacao> trans = with().findByOthersFields(t, Session.getUsuario(),
                                    " t.nota_fiscal = '" + tfNotaFiscal.getValue().trim().replace("'", "''") + "'", "", null);
                    if (trans.size() > 0) {
                        if (!MessagesDialog.confirmMessageSimNao(this, "NF Duplicada", "Já existe uma despesa cadastrada para este fornecedor com o número da Nota Fiscal informada.\nDeseja prosseguir com o cadastro da despesa?")) {
                            return false;
                        }
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                } catch (GenericException e) {
                    e.printStackTrace();
                }
            }
        }

        if (!validaContasRedutoras()) {
            return false;
        }

        // Last check: when the invoice field is visible and empty and the profile setting
        // emitirAlertaNotaFiscalContaPagar is 1, the user's answer decides the result.
        if (tfNotaFiscal.isVisible() && Validate.isNullOrEmpty(tfNotaFiscal.getValue()) && FinanceiroPerfil.getConfig() != null
                        && Validate.eq(FinanceiroPerfil.getConfig().getEmitirAlertaNotaFiscalContaPagar(), 1)) {
            return MessagesDialog.confirmMessageSimNao(this, "Confirmação", "Deseja deixar esta Conta a Pagar sem a identificação da Nota Fiscal ?");
        }

        return true;
    }

    /**
     * Checks each item row's own redutora value, whatever path added the row, and stops at the
     * first match with a message.
     */
    protected boolean validaContasRedutoras() {
        ArrayList<CompraItem> dados = tableItens.getDados();
        for (CompraItem config : dados) {
            if (Validate.eq(config.get_redutora(), 1)) {
                MessagesDialog.informMessage(this, "Não é permitido realizar lançamentos em planos de conta redutores");
                return false;
            }
        }
        return true;
    }

    /**
     * Fills the form from a stored purchase. The supplier is looked up by id, then the header
     * fields and the status with its colour are set. Items, cost centres and parcels are loaded by
     * purchase id, the parcels ordered by due date. Each lookup fails on its own, printing the
     * error and leaving that part unchanged. Totals are recomputed last, and updateTotal replaces
     * the displayed stored total with the sum of the loaded items.
     */
    public void refreshCamposCompra(Compra compra) {
        if(compra == null || compra.getIdCompra() == null) {
            return;
        }
        
        Perfil fornecedor = new Perfil();
        fornecedor.setIdPerfil(compra.getIdFornecedor());
        try {
            fornecedor = with().findByPrimaryKey(fornecedor, Session.getUsuario());
        } catch (RemoteException e1) {
            e1.printStackTrace();
        } catch (GenericException e1) {
            e1.printStackTrace();
        }

        lovFornecedor.setObject(fornecedor);
        tfDataCompra.setValue(compra.getDataCompra());
        tfValorTotalCompra.setValue(compra.getValorTotal());
        tfNotaFiscal.setValue(compra.getNotaFiscal());
        tfCodigoCompra.setValue(compra.getIdCompra());
        tfDataVencimento.setValue(compra.getPrimeiroVencimento());

        tfStatus.setValue(compra.getStatus());
        // Any status other than Transacao.ATIVO gets the inactive colour.
        if (Transacao.ATIVO.equals(compra.getStatus())) {
            tfStatus.setBackground(Application.COLOR_ATIVO);
        } else {
            tfStatus.setBackground(Application.COLOR_INATIVO);
        }

        CompraItem item = new CompraItem();
        item.setIdCompra(compra.getIdCompra());
        try {
            ArrayList<CompraItem> itens = with().findByOthersFields(item, Session.getUsuario());
            tableItens.setDados(itens);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (GenericException e) {
            e.printStackTrace();
        }

        // Stored CompraCentroCusto rows are turned into RateioCentroCusto, so the same table,
        // model and totals code serves both saved and new purchases.
        CompraCentroCusto cc = new CompraCentroCusto();
        cc.setIdCompra(compra.getIdCompra());
        try {
            ArrayList<CompraCentroCusto> centrosCompra = with().findByOthersFields(cc, Session.getUsuario());

            ArrayList<RateioCentroCusto> centros = new ArrayList<RateioCentroCusto>();

            for (CompraCentroCusto compraCC : centrosCompra) {
                RateioCentroCusto rat = new RateioCentroCusto();
                rat.setIdCentroCusto(compraCC.getIdCentroCusto());
                rat.setPercentual(compraCC.getPercentual());
                rat.setValor(compraCC.getValor());
                rat.set_centroCusto(compraCC.get_centroCusto());
                centros.add(rat);
            }

            tableCentroCusto.setDados(centros);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (GenericException e) {
            e.printStackTrace();
        }

        CompraParcela parc = new CompraParcela();
        parc.setIdCompra(compra.getIdCompra());
        try {
            ArrayList<CompraParcela> parcelas = with().findByOthersFields(parc, Session.getUsuario(), "", "parc.data_vencimento", null);
            tableParcelas.setDados(parcelas);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (GenericException e) {
            e.printStackTrace();
        }

        updateTotal();
        updateTotalParcelas();
        updateTotais();

    }

    protected void sobreEsteRegistro() {

    }

    @Override
    public void refreshCampos() {

    }

    /**
     * A purchase with an id forces the locked state whatever is passed. The null check on
     * tfNotaFiscal lets it run before the widgets exist. The save buttons and inputs follow state,
     * while the cancel and new-purchase buttons take the opposite value, so they are active only
     * while the form is locked.
     */
    @Override
    public void changeState(boolean state) {
        if (compra != null && compra.getIdCompra() != null) {
            state = false;
        }
        if (tfNotaFiscal == null) {
            return;
        }
        btSalvar.setState(state);
        btSalvarPagar.setState(state);
        btCancelarCompra.setState(!state);
        btNovaCompra.setState(!state);
        lovFornecedor.setState(state);
        tfDataCompra.setState(state);
        tfNotaFiscal.setState(state);

        tfDataVencimento.setState(state);
        tfNrParcelas.setState(state);

        btAdicionarCentroCusto.setState(state);
        btRemoverCentroCusto.setState(state);

        btAdicionarItem.setState(state);
        btRemoverItem.setState(state);

        cbRateio.setState(state);
    }

    /**
     * Returns null; salvar hands the field values to CompraManager directly rather than through a
     * populated object.
     */
    @Override
    public Object populaObjeto(Object obj) {
        return null;
    }

}

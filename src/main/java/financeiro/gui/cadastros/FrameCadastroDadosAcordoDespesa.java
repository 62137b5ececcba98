/*
 * Turns a list of expense transactions into a financial agreement. The server builds the initial
 * agreement, and the user then adjusts desconto, encargo, entrada, monthly juros and instalments
 * before it is saved through AcordoFinanceiroDespesaManager. The shared acordo object holds the
 * running state: each field listener writes its value into it and calls atualizarAcordo. That
 * method recomputes sub-total, compound juros and totals and pushes them to the read-only fields
 * through refreshCampos. updateParcelas regenerates the instalment table from the recomputed final
 * value, and atualizarParcelas rebalances the table after one instalment is edited by hand;
 * validaCampos must pass before insertData inserts the agreement inside a Loader. The static
 * methods at the end repeat the same arithmetic and schedule without reading the form.
 */
package financeiro.gui.cadastros;

import base.Application;
import base.beansutils.FinanceiroUtil;
import base.gui.Botao;
import base.gui.annotation.Permissao;
import base.gui.cadastros.AbstractFrameCadastro;
import base.gui.cadastros.FrameSobreEsteRegistro;
import base.manager.local.FacadeFactoryLocal;
import base.persistencia.tables.permissoes.Usuario;
import base.security.Session;
import base.util.validate.Validate;

import financeiro.gui.cadastros.config.FrameCadastroConfiguracaoFinanceiro;
import financeiro.gui.lov.PlanoContaDespesaLov;
import financeiro.gui.lov.TipoAcordoFinanceiroLov;
import financeiro.manager.AcordoFinanceiroDespesaManager;
import financeiro.manager.TransacaoManager;
import financeiro.persistencia.tables.AcordoFinanceiroDespesa;
import financeiro.persistencia.tables.AcordoFinanceiroItem;
import financeiro.persistencia.tables.FormaPagamento;
import financeiro.persistencia.tables.PlanoContaDespesa;
import financeiro.persistencia.tables.TipoAcordoFinanceiro;
import financeiro.persistencia.tables.Transacao;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import jdaap.exceptions.GuiException;
import jdaap.gui.FrameConfig;
import jdaap.gui.components.data.DateUtil;
import jdaap.gui.components.data.SQLData;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.loader.Loader;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.table.ColumnRenderer;
import jdaap.gui.components.table.DateCellEditor;
import jdaap.gui.components.table.DoubleCellEditor;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.components.table.TableModelBase;
import jdaap.gui.components.text.IntTextField;
import jdaap.gui.components.text.MoneyTextField;
import jdaap.gui.components.text.TextArea;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.exceptions.GenericException;

/**
 * Insert-only dialog. The constructor sets INSERT state, initComponents hides the new, edit,
 * delete and cancel buttons, and populaObjeto and resultConsulta do nothing.
 */
@Permissao(type = "FORM", value = "cadastro.dados.acordo.financeiro.despesa")
public class FrameCadastroDadosAcordoDespesa extends AbstractFrameCadastro {
	
	/**
	 * Transactions the agreement settles. They are passed to the manager both when the agreement
	 * is first built and when it is inserted, and are checked against the session organization
	 * before insertion.
	 */
	public final ArrayList<Transacao> transacoes;
	
	/**
	 * Working agreement shared by all listeners. It is null when the server could not build it, in
	 * which case the constructor stops early; after a successful insert it holds the object
	 * returned by the manager.
	 */
	public AcordoFinanceiroDespesa acordo;
	
	/**
	 * Value of the instalment currently selected in the table, captured on selection before any
	 * edit, so that atualizarParcelas can snapshot the pre-edit amount of the row being changed.
	 */
	private Double valorParcelaSelecionada = new Double(0);
	/**
	 * Value and row of the last hand edit in the Valor column. rowEdicaoTabelaParcelas is -1 when
	 * no edit is pending; atualizarParcelas writes this value back and resets both when it
	 * restores the snapshot.
	 */
	private Double valorEdicaoTabelaParcelas = null;
	private int rowEdicaoTabelaParcelas = -1;
	
	/**
	 * Percentage shown when the percentage field gained focus. The focus-lost handler recomputes
	 * the entrada only if the percentage now differs from it.
	 */
	private double valorPercentualOld = 0.0;
	
	public SQLData dcDataAcordo;
	public MoneyTextField tfValorEntrada;
	private MoneyTextField tfPercentualEntrada;
	public SQLData dcDataEntrada;
	/**
	 * Read-only summary fields written only by refreshCampos from values stored in acordo;
	 * tfAcrescimoDesconto and tfAcrescimoEncargo are the editable ones beside them.
	 */
	private MoneyTextField tfTotalValorOriginal;
	private MoneyTextField tfEncargosCalculados;
	private MoneyTextField tfDescontoCalculados;
	private MoneyTextField tfAcrescimoDesconto;
	private MoneyTextField tfAcrescimoEncargo;
	private MoneyTextField tfSubTotal;
	private MoneyTextField tfValorFinalCalculado;
	private MoneyTextField tfValorFinalAcordo;
	private MoneyTextField tfJurosAplicados;
	public TextArea tfMotivo;
	
	private JPanel panel;
	private Panel panelMotivo;
	private JPanel panelParcelas;
	public TableBase tbParcelas;
	private IntTextField tfNrParcelas;
	private SQLData dcDataInicio;
	private MoneyTextField tfEncargo;
	private IntTextField tfDiferencaDias;
	private JScrollPane scrollParcelas;
	
	protected TipoAcordoFinanceiroLov tfIdTipoAcordoFinanceiro;

	public

	PlanoContaDespesaLov lovPlanoConta;
	
	/**
	 * Builds the agreement on the server, computes the first totals and opens the form in insert
	 * mode. atualizarAcordo reads the form fields, so they must already exist by this point. If
	 * initAcordo failed, it has already shown the error and disposed the window, and the
	 * constructor returns without setting the state.
	 */
	public FrameCadastroDadosAcordoDespesa(final Window window, final boolean modal, final ArrayList<Transacao> transacoes) {
		super(window, modal);
		this.transacoes = transacoes;

		initAcordo();
		if (acordo == null) {
			return;
		}
		atualizarAcordo();

		estado = INSERT;
		changeState(false);
	}
	
	/**
	 * Lays out the summary panel, the panel for motivo, plano de conta and tipo, and the payment
	 * panel, and wires the focus listeners that keep acordo in step with the fields. Save is
	 * relabelled to generate the agreement and back is relabelled to cancel.
	 */
	@Override
	public void initComponents() {
		initTelaInfo("Acordo Financeiro Despesa",
				"Informe os dados para gerar o Acordo Financeiro...",
				"acordo_30.png");
		
		panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		tfIdTipoAcordoFinanceiro = new TipoAcordoFinanceiroLov(this);

		panel.add(new Label("Data do Acordo:"), 
				grid().line(0).col(0).east());
		dcDataAcordo = new SQLData();
		dcDataAcordo.setPreferredSize(new Dimension(130,21));
		panel.add(dcDataAcordo, 
				grid().line(0).col(1).west());
		// The agreement date field is disabled; refreshCampos resets it to today's date on every
		// recalculation.
		dcDataAcordo.setState(false);
		
		panel.add(Label.with("Total do Valor Original: (+)"), 
				grid().line(1).col(0).east());
		tfTotalValorOriginal = new MoneyTextField();
		tfTotalValorOriginal.setPreferredSize(new Dimension(130,21));
		tfTotalValorOriginal.setEditable(false);
		tfTotalValorOriginal.setEnabled(false);
		panel.add(tfTotalValorOriginal,
				grid().line(1).col(1).west().fill());
		
		panel.add(Label.with("Encargos Calculados: (+)"), 
				label().line(3).col(0));
		tfEncargosCalculados = new MoneyTextField();
		tfEncargosCalculados.setPreferredSize(new Dimension(130,21));
		tfEncargosCalculados.setEditable(false);
		tfEncargosCalculados.setEnabled(false);
		panel.add(tfEncargosCalculados, 
				grid().line(3).col(1).west());
		
		panel.add(Label.with("Descontos Calculados: (-)"), 
				label().line(4).col(0));
		tfDescontoCalculados = new MoneyTextField();
		tfDescontoCalculados.setPreferredSize(new Dimension(130,21));
		tfDescontoCalculados.setEditable(false);
		tfDescontoCalculados.setEnabled(false);
		panel.add(tfDescontoCalculados,
				grid().line(4).col(1).west());
		
		JLabel lbValorFinalCalculado = (JLabel) Label.with("Valor a Pagar Calculado: (=)");
		lbValorFinalCalculado.setFont(new Font("SansSerif", Font.BOLD, 11));
		panel.add(lbValorFinalCalculado,
				label().line(6).col(0));
		

		tfValorFinalCalculado = new MoneyTextField();
		tfValorFinalCalculado.setPreferredSize(new Dimension(130,21));
		tfValorFinalCalculado.setValue(0);
		tfValorFinalCalculado.setEditable(false);
		tfValorFinalCalculado.setEnabled(false);
		panel.add(tfValorFinalCalculado,
				grid().line(6).col(1));
		
		panel.add(Label.with("Acréscimo de Descontos: (-)"), 
				label().line(0).col(2));
		tfAcrescimoDesconto = new MoneyTextField();
		tfAcrescimoDesconto.setPreferredSize(new Dimension(130,21));
		tfAcrescimoDesconto.setValue(0);
		tfAcrescimoDesconto.setForeground(new Color(55, 102, 04));
		panel.add(tfAcrescimoDesconto, 
				grid().line(0).col(3).west());
		
		// Applies a changed extra desconto. A value larger than the current valorFinalAcordo is
		// refused: the field reverts to the stored desconto and nothing is recalculated. Otherwise
		// the value is stored, totals are recomputed and the instalments rebuilt. Comparing with
		// the stored value skips the work when focus merely passes through the field.
		tfAcrescimoDesconto.addFocusListener(new FocusListener() {
			
			@Override
			public void focusLost(FocusEvent e) {
				Double desconto = tfAcrescimoDesconto.getValue();
				if (desconto.doubleValue() != acordo.getAcrescimoDesconto().doubleValue()) {
					if (tfAcrescimoDesconto.getValueNotNullable() > acordo.getValorFinalAcordo()) {
						tfAcrescimoDesconto.setValue(acordo.getAcrescimoDesconto());
						MessagesDialog.errorMessage(FrameCadastroDadosAcordoDespesa.this, "Atenção! "
								+ "O valor do desconto não pode ser maior do que o valor final do Acordo.");
						return;
					}
					acordo.setAcrescimoDesconto(tfAcrescimoDesconto.getValue());
					atualizarAcordo();
					updateParcelas();
				}
			}
			
			@Override
			public void focusGained(FocusEvent e) {
			}
		});
		
		panel.add(Label.with("Acréscimo de Encargos: (+)"), 
				label().line(1).col(2));
		tfAcrescimoEncargo = new MoneyTextField();
		tfAcrescimoEncargo.setPreferredSize(new Dimension(130,21));
		tfAcrescimoEncargo.setValue(0);
		tfAcrescimoEncargo.setForeground(Color.RED);
		panel.add(tfAcrescimoEncargo,
				grid().line(1).col(3).west());

		// Stores a changed extra encargo and recomputes totals and instalments; unlike the
		// desconto it has no upper limit. Example: a calculated value of 1000 with an encargo of
		// 50 gives a sub-total of 1050.
		tfAcrescimoEncargo.addFocusListener(new FocusListener() {
			@Override
			public void focusLost(FocusEvent e) {
				Double encargo = tfAcrescimoEncargo.getValue();
				if (encargo.doubleValue() != acordo.getAcrescimoEncargos().doubleValue()) {
					acordo.setAcrescimoEncargos(tfAcrescimoEncargo.getValue());
					atualizarAcordo();
					updateParcelas();
				}
			}
			
			@Override
			public void focusGained(FocusEvent e) {
			}
		});
		
		lbValorFinalCalculado = (JLabel) Label.with("Sub-total: (=)");
		lbValorFinalCalculado.setFont(new Font("SansSerif", Font.BOLD, 11));
		panel.add(lbValorFinalCalculado,
				label().line(3).col(2));
		tfSubTotal= new MoneyTextField();
		tfSubTotal.setPreferredSize(new Dimension(130,21));
		tfSubTotal.setEditable(false);
		tfSubTotal.setEnabled(false);
		tfSubTotal.setDisabledTextColor(Color.BLUE);
		panel.add(tfSubTotal,
				grid().line(3).col(3).west());
		
		// Holds tfMotivo, lovPlanoConta and the optional tipo lookup; validaCampos requires the
		// first two.
		panelMotivo = new Panel();
		
		tfMotivo = new TextArea();
		tfMotivo.setPreferredSize(new Dimension(200, 48));
		tfMotivo.addTransferFocusTabEvent();
		
		lovPlanoConta = new PlanoContaDespesaLov();
		
		panelMotivo.add(Label.with("Motivo:"), label().pos(0, 0).northEast());
		panelMotivo.add(tfMotivo, 
				grid().pos(0, 1).west().fill().expandAll());
	
		panelMotivo.add(Label.with("Plano de Conta:"), 
				label().pos(1, 0));
		panelMotivo.add(lovPlanoConta, 
				grid().pos(1, 1).west().fill());
		
		panelMotivo.add(Label.with("Tipo (opcional):"), 
				label().pos(2, 0));
		panelMotivo.add(tfIdTipoAcordoFinanceiro, 
				grid().pos(2, 1).west().fill());
		
		panel.add(panelMotivo, 
				grid().line(10).col(0).width(4).expandHorizontal().fill().north());
	
		configuraPanelParcelas();
		
		panelCenter.setLayout(new GridBagLayout());
		panelCenter.add(panel, 
				grid().margin(10));
		

		// Opens the financial configuration dialog modally over this form.
		Botao btConfig = new Botao(this, "Configuração Financeira", null, 
				'C', "configuracao.financeiro");

		btConfig.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				FrameCadastroConfiguracaoFinanceiro frame = new FrameCadastroConfiguracaoFinanceiro(FrameCadastroDadosAcordoDespesa.this, true);
				new FrameConfig(frame);
			}
		});

		btSalvar.setText("Gerar Acordo Financeiro");
		btVoltar.setText("Cancelar");
		btApagar.setVisible(false);
		btCancel.setVisible(false);
		btEditar.setVisible(false);
		btInsert.setVisible(false);
	}
	
	/**
	 * Builds the payment panel: entrada as a value and as a percentage, entrada date, instalment
	 * count, start date, day interval, monthly juros rate, the instalment table and the final
	 * total. Each input's focus-lost handler updates acordo and rebuilds the instalments.
	 */
	private void configuraPanelParcelas() {
		panelParcelas = new JPanel(new GridBagLayout());
		panelParcelas.setBorder(BorderFactory.createTitledBorder("Forma de Pagamento"));
		
		panelParcelas.add(Label.with("Valor Entrada (R$ / %):"), 
				label().line(0).col(0));
		tfValorEntrada = new MoneyTextField();
		tfValorEntrada.setPreferredSize(new Dimension(90,21));
		tfValorEntrada.setValue(new Double(0));
		panelParcelas.add(tfValorEntrada,
				grid().line(0).col(1).fill());
		// The entrada is kept in two fields that feed each other, this value field and
		// tfPercentualEntrada. focusGained copies the field into acordo, so focusLost recomputes
		// only when the user actually typed a different value.
		tfValorEntrada.addFocusListener(new FocusListener() {
			
			// Derives the percentage from the value against the sub-total, at two places: an
			// entrada of 250 on a sub-total of 1000 gives 250 * 100 / 1000 = 25.00. An entrada
			// above the sub-total is refused and the field reverts to the stored entrada.
			private void calculaPercentual() {
				
				Double entrada = tfValorEntrada.getValue();
				Double aux = acordo.getSubTotal();
				
				if(entrada <= aux) {
					
					Double pe = new Double(0);
					
					pe = FinanceiroUtil.divide(FinanceiroUtil.multiplica(entrada, 100.0, 2), aux, 2);
					
					tfPercentualEntrada.setValue(pe);
					
					acordo.setValorEntrada(tfValorEntrada.getValue());
					
				} else {
					tfValorEntrada.setValue(acordo.getValorEntrada());
					MessagesDialog.errorMessage(FrameCadastroDadosAcordoDespesa.this, "O valor de entrada não pode ser maior que o valor final do acordo!");
				}
			}
			
			@Override
			public void focusLost(FocusEvent e) {
				
				Double entrada = tfValorEntrada.getValue();
				if (entrada.doubleValue() != acordo.getValorEntrada().doubleValue()) {
					
					calculaPercentual();
					
					atualizarAcordo();
					updateParcelas();
				}
			}
			
			@Override
			public void focusGained(FocusEvent e) {
				
				acordo.setValorEntrada(tfValorEntrada.getValue());
			}
		});
		
		tfPercentualEntrada = new MoneyTextField();
		tfPercentualEntrada.setPreferredSize(new Dimension(55,21));
		tfPercentualEntrada.setValue(new Integer(0));
		panelParcelas.add(tfPercentualEntrada,
				grid().line(0).col(2));
		// Percentage-to-value direction. atualizaValorEntrada converts the new percentage, and
		// totals and instalments are recalculated only when the resulting value differs from the
		// stored entrada. A refused percentage leaves the value unchanged, so nothing is
		// recomputed.
		tfPercentualEntrada.addFocusListener(new FocusListener() {
			
			@Override
			public void focusLost(FocusEvent e) {
				if (tfPercentualEntrada.getValueNotNullable() != valorPercentualOld) {
					valorPercentualOld = tfPercentualEntrada.getValueNotNullable();
					atualizaValorEntrada();
					if (tfValorEntrada.getValueNotNullable().doubleValue() != acordo.getValorEntrada().doubleValue()) {
						acordo.setValorEntrada(tfValorEntrada.getValue());
						atualizarAcordo();
						updateParcelas();
					}			
				}
			}
			
			@Override
			public void focusGained(FocusEvent e) {
				valorPercentualOld = tfPercentualEntrada.getValueNotNullable();
			}
		});

		panelParcelas.add(Label.with("Data Entrada:"), 
				label().line(0).col(3));
		dcDataEntrada = new SQLData();
		dcDataEntrada.setPreferredSize(new Dimension(110,23));
		dcDataEntrada.setValue(DateUtil.getSQLDate());
		panelParcelas.add(dcDataEntrada, 
				grid().line(0).col(4));
		
		panelParcelas.add(Label.with("Nr. Parcelas:"), 
				label().line(1).col(0));
		tfNrParcelas = new IntTextField();
		tfNrParcelas.setPreferredSize(new Dimension(100,21));
		panelParcelas.add(tfNrParcelas, 
				grid().line(1).col(1));
		
		// A null count, or one equal to the stored count, puts the stored count back. Otherwise
		// the table is rebuilt first and the count stored afterwards. updateParcelas and the juros
		// calculation read the field rather than acordo, so the rebuild already uses the new
		// count.
		tfNrParcelas.addFocusListener(new FocusListener() {
			
			@Override
			public void focusLost(FocusEvent e) {
				if (tfNrParcelas.getValue() != null
						&& tfNrParcelas.getValue().intValue() != acordo.getNumeroParcelas().intValue()) {
					updateParcelas();
					acordo.setNumeroParcelas(tfNrParcelas.getValue().intValue());
				} else {
					tfNrParcelas.setValue(acordo.getNumeroParcelas());
				}
			}
			
			@Override
			public void focusGained(FocusEvent e) {
			}
		});
		
		panelParcelas.add(Label.with("Data de Início:"), 
				label().line(1).col(3));
		dcDataInicio = new SQLData();
		dcDataInicio.setDate(new Date());
		dcDataInicio.setPreferredSize(new Dimension(110,23));
		panelParcelas.add(dcDataInicio, 
				grid().line(1).col(4));
		// Listens on the date editor component, so leaving the typed date regenerates the schedule
		// from the new start date.
		dcDataInicio.getComponentEditor().addFocusListener(new FocusListener() {
			
			@Override
			public void focusLost(FocusEvent e) {
				updateParcelas();
			}
			
			@Override
			public void focusGained(FocusEvent e) {
			}
		});
		
		panelParcelas.add(Label.with("Diferença de Dias:"), 
				label().line(2).col(0));
		tfDiferencaDias = new IntTextField();
		panelParcelas.add(tfDiferencaDias, 
				grid().line(2).col(1).fill());
		// Any value here switches the schedule from fixed monthly days to a fixed step of that
		// many days between instalments; clearing the field returns to the monthly schedule.
		tfDiferencaDias.addFocusListener(new FocusListener() {
			
			@Override
			public void focusLost(FocusEvent e) {
				updateParcelas();
			}
			
			@Override
			public void focusGained(FocusEvent e) {
			}
		});
		
		
		panelParcelas.add(Label.with("Juros (%):"), 
				label().line(0).col(5));
		tfEncargo = new MoneyTextField();
		tfEncargo.setPreferredSize(new Dimension(50,21));
		tfEncargo.setForeground(Color.RED);
		// Monthly juros rate in percent. On change the rate is stored, the table emptied and
		// everything rebuilt, because juros depends on both the rate and the instalment count.
		tfEncargo.addFocusListener(new FocusListener() {
			
			@Override
			public void focusLost(FocusEvent e) {
				Double juros = tfEncargo.getValueNotNullable();
				if (juros.doubleValue() != acordo.getAcrescimoJurosMensal().doubleValue()) {
					acordo.setAcrescimoJurosMensal(tfEncargo.getValueNotNullable());
					tbParcelas.setDados(new ArrayList<AcordoFinanceiroItem>(0));
					atualizarAcordo();
					updateParcelas();
				}
			}
			
			@Override
			public void focusGained(FocusEvent e) {
			}
		});
		panelParcelas.add(tfEncargo, 
				grid().line(0).col(6).west().fill());
		
		panelParcelas.add(Label.with("Juros Aplic. R$: (+)"),
				label().line(1).col(5));
		tfJurosAplicados = new MoneyTextField();
		tfJurosAplicados.setPreferredSize(new Dimension(90,21));
		tfJurosAplicados.setEditable(false);
		tfJurosAplicados.setEnabled(false);
		panelParcelas.add(tfJurosAplicados,
				grid().line(1).col(6));

		// Instalment table bound to AcordoFinanceiroItem properties; only Vencimento and Valor are
		// editable, and edits to Valor trigger rebalancing of the other rows.
		tbParcelas = new TableBase(
				new TableModelBase(
						new ArrayList(0),
						new String[] { "Nr.", "Valor Inicial", "Vencimento", "Valor" }, 
						new String[] { "idAcordoFinanceiroItem", "valorInicial", "dataVencimento", "valor" }, 
						new Boolean[] { false, false, true, true }),
						new Integer[] { 60, 150, 150, 150 },
						new Integer[] { 0, 4, 0, 4 },
						false) {

			private static final long serialVersionUID = -7996800065497056589L;
			
			// For the Valor column it records the edited value and row, then rebalances through
			// atualizarParcelas. The row it passes is the table's selected row, not the row
			// argument. Other columns are simply stored and the model refreshed.
			@Override
			public void setValueAt(Object aValue, int row, int column) {
				if (column == 3) {
					super.setValueAt(aValue, row, column);
					valorEdicaoTabelaParcelas = (Double) getValueAt(row, column);
					rowEdicaoTabelaParcelas = row;
					atualizarParcelas(new Integer(getSelectedRow()), false);
					getModelBase().fireTableDataChanged();
				} else {
					super.setValueAt(aValue, row, column);
					getModelBase().fireTableDataChanged();
				}
			}
			
			// Each item is renumbered to its position plus one whenever it is read.
			// atualizarParcelas identifies the selected item by comparing these ids, so they must
			// stay 1..n.
			@Override
			public Object getValueAt(int row, int column) {
				
				// Mantém a numeração das parcelas sequencial
				AcordoFinanceiroItem ia = (AcordoFinanceiroItem) getDados().get(row);
				if (ia.getIdAcordoFinanceiroItem() != (row + 1)) {
					ia.setIdAcordoFinanceiroItem(row + 1);
				}
				return super.getValueAt(row, column);
			}
			
			// Records the selected item's value before it can be edited; this is the pre-edit
			// amount atualizarParcelas saves for that row.
			@Override
			public void onChangeSelection() {
				super.onChangeSelection();
				if (getOnlySelectedItem() != null) {
					valorParcelaSelecionada = ((AcordoFinanceiroItem) getOnlySelectedItem()).getValor();
				}
			};
			
		};
		// Vencimento gets a date renderer and a date editor, and Valor gets a decimal editor.
		tbParcelas.getColumn("Vencimento").setCellRenderer(new ColumnRenderer());
		tbParcelas.getColumnModel().getColumn(2).setCellEditor(new DateCellEditor());
		tbParcelas.getColumn("Valor").setCellEditor(new DoubleCellEditor());
		TableBase.controlEnterTable(tbParcelas);
		
		scrollParcelas = new JScrollPane();
		scrollParcelas.setViewportView(tbParcelas);
		scrollParcelas.setPreferredSize(new Dimension(100,100));
		panelParcelas.add(scrollParcelas, 
				grid().line(5).col(0).width(7).expandHorizontal().fill());
		
		JLabel lbTotal = (JLabel) Label.with("Total:");
		lbTotal.setFont(new Font("SansSerif", Font.BOLD, 11));
		panelParcelas.add(lbTotal,
				label().line(6).col(5));
		

		// Shows acordo's total: sub-total plus juros, entrada included. validaCampos requires
		// entrada plus the instalments to equal this value.
		tfValorFinalAcordo = new MoneyTextField();
		tfValorFinalAcordo.setPreferredSize(new Dimension(90,21));
		tfValorFinalAcordo.setEditable(false);
		tfValorFinalAcordo.setEnabled(false);
		tfValorFinalAcordo.setFont(new Font("SansSerif", Font.BOLD, 11));
		panelParcelas.add(tfValorFinalAcordo,
				grid().line(6).col(6));
		
		panel.add(panelParcelas,
				grid().line(11).col(0).width(4).expandHorizontal().both().north());
	}

	/**
	 * Rebalances instalments so they add up to valorFinalAcordo. It first snapshots each value,
	 * using valorParcelaSelecionada for the selected item unless remove is set. With a null row
	 * every instalment gets an equal share and the last one absorbs the rounding. With the last
	 * row, the first instalment absorbs the difference. With any other row, the rows up to and
	 * including it keep their values and the remainder is split over the rows after it.
	 */
	protected void atualizarParcelas(final Integer row, final boolean remove) {
		Double valorTotalItensInalterados = new Double(0.0);
		Double valorTotalParcelas = new Double(0);
		ArrayList<AcordoFinanceiroItem> itens = tbParcelas.getDados();
		
		Double valorParcelas[] = new Double[itens.size()];
		// Realiza uma copia dos valores originais
		for (int i = 0; i < itens.size(); i++) {
			if (!remove && itens.get(i).getIdAcordoFinanceiroItem().intValue() == ((AcordoFinanceiroItem) tbParcelas.getOnlySelectedItem()).getIdAcordoFinanceiroItem().intValue()) {
				valorParcelas[i] = valorParcelaSelecionada;
			} else {
				valorParcelas[i] = itens.get(i).getValor();
			}
		}
		
		// An empty table has nothing to rebalance; the snapshot loop above does nothing in that
		// case.
		if (itens.size() <= 0) {
			return;
		}
		if (row == null) {
			// Example: 100.00 over 3 rows gives 33.33, 33.33 and a last row of 100.00 - 66.66 =
			// 33.34.
			Double valorNovoParcelas = FinanceiroUtil.divide(acordo.getValorFinalAcordo(), itens.size(), 2);
			for (int i = 0; i < itens.size(); i++) {
				if (i == (itens.size() - 1)) {
					itens.get(i).setValor(FinanceiroUtil.subtrai(acordo.getValorFinalAcordo(), valorTotalParcelas, 2));
				} else {
					itens.get(i).setValor(valorNovoParcelas);
					valorTotalParcelas = FinanceiroUtil.soma(valorTotalParcelas, valorNovoParcelas, 2);
				}
			}
		} else {
			// Editing the last row sets the first row to the final value minus rows 1 to n-1.
			// Example: a final of 300 with rows 100 and 100 and an edited last row of 120 gives a
			// first row of 300 - 220 = 80.
			if (row == itens.size() - 1) {

				for (int i = 1; i < itens.size(); i++) {
					valorTotalItensInalterados = FinanceiroUtil.soma(valorTotalItensInalterados, itens.get(i).getValor(), 2);
				}

				Double valor = FinanceiroUtil.subtrai(acordo.getValorFinalAcordo(), valorTotalItensInalterados, 2);
				itens.get(0).setValor(valor);
			} else {
				// Rows after the edited one share what is left. Example: final 300, three rows,
				// row 0 edited to 120. The remainder of 180 over 2 rows gives 90, and the last row
				// is 180 - 90 = 90.
				int nrParcelas = (itens.size() - (row + 1));
				for (int i = 0; i < (row + 1); i++) {
					valorTotalItensInalterados = FinanceiroUtil.soma(valorTotalItensInalterados, itens.get(i).getValor(), 2);
				}
				Double valorDiferenca = FinanceiroUtil.subtrai(acordo.getValorFinalAcordo(), valorTotalItensInalterados, 2);
				Double valorNovoParcelas = FinanceiroUtil.divide(valorDiferenca, nrParcelas, 2);
				
				// When the kept rows already exceed the total, the negative remainder is clamped,
				// so the later rows become zero instead of negative.
				if (valorDiferenca < 0)
					valorDiferenca = 0.0;

				if (valorNovoParcelas < 0)
					valorNovoParcelas = 0.0;

				for (int i = (row + 1); i < itens.size(); i++) {
					if (i == (itens.size() - 1)) {
						itens.get(i).setValor(FinanceiroUtil.subtrai(valorDiferenca, valorTotalParcelas, 2));
					} else {
						itens.get(i).setValor(valorNovoParcelas);
						valorTotalParcelas = FinanceiroUtil.soma(valorTotalParcelas, valorNovoParcelas, 2);
					}
				}
			}
			// On a failed total check the snapshot is restored and the error shown. The edited
			// value is then put back into the edited row and the pending-edit markers are cleared.
			if (!validarValorTotalParcelas()) {
				for (int i = 0; i < valorParcelas.length; i++) {
					itens.get(i).setValor(valorParcelas[i]);
				}
				tbParcelas.getModelBase().fireTableDataChanged();
				MessagesDialog.errorMessage(this, "O Valor Total das Parcelas é maior que o Valor Final do Acordo");
				
				if (rowEdicaoTabelaParcelas != -1) {
					AcordoFinanceiroItem ai = (AcordoFinanceiroItem) tbParcelas.getDados().get(rowEdicaoTabelaParcelas);
					ai.setValor(new Double(valorEdicaoTabelaParcelas));
					valorEdicaoTabelaParcelas = null;
					rowEdicaoTabelaParcelas = -1;
					tbParcelas.updateUI();
				}
				
				return;
			}
		}
	}

	private boolean validarValorTotalParcelas() {
		return true;
	}
	
	/**
	 * Runs the insertion only when validation passes. It returns false in every case; closing the
	 * form is left to insertData.
	 */
	@Override
	public boolean actionSalvar(ActionEvent ae) {
	
		if (validaCampos())
			insertData();
		
		return false;
	}
	
	/**
	 * Rebuilds the instalment table from scratch. It clears the table and leaves it empty when the
	 * count is blank or zero, no start date is set, or the sub-total is not positive. The amount
	 * is split evenly at two places, with the rounding remainder added to the last instalment, and
	 * each value is also recorded as valorInicial.
	 */
	protected void updateParcelas() {
		
		tbParcelas.clear();
		if (tfNrParcelas.getText().equals(""))
			return;
		if (tfNrParcelas.getValue() == null || tfNrParcelas.getValue() == 0)
			return;
		if (dcDataInicio.getDate() == null) {
			return;
		}
		if (tfSubTotal.getValueNotNullable() <= 0)
			return;
		
		// Recomputes first, so juros and valorFinalAcordo reflect the current instalment count
		// before the split.
		atualizarAcordo();
		
		Integer numeroParcelas = tfNrParcelas.getValue();
		
		Double valorParcela = FinanceiroUtil.divide(acordo.getValorFinalAcordo(), numeroParcelas.intValue(), 2);
		// Example: a final value of 100.00 over 3 gives 33.33 each and an adjustment of 100.00 -
		// 99.99 = 0.01, so the last instalment is 33.34.
		Double ajusteUltimaParcela = FinanceiroUtil.subtrai(
				acordo.getValorFinalAcordo(), FinanceiroUtil.multiplica(valorParcela, numeroParcelas.intValue(), 2), 2);
		
		
		Calendar vencimento = Calendar.getInstance();
		
		vencimento.setTime(dcDataInicio.getDate());
	
		boolean isDiferencaDias = false;
		
		Integer diaVencimento = null;
		
		try {
			Calendar cc = Calendar.getInstance();
			cc.setTime(dcDataInicio.getDate());
			diaVencimento = cc.get(Calendar.DAY_OF_MONTH);
		} catch(Exception e) {
				
		}
		
		if (diaVencimento != null){
			vencimento.set(Calendar.DAY_OF_MONTH, diaVencimento);
		}
		
		// Any value in the interval field, zero included, selects the day-interval mode.
		int diferenca = 0;
		if (tfDiferencaDias.getValue() != null) {
			isDiferencaDias = true;
			diferenca = tfDiferencaDias.getValue();
		}

		ArrayList<FormaPagamento> parcelas = new ArrayList<FormaPagamento>(0);
		if (!isDiferencaDias) {
			// Vencimento dia fixo
			Calendar calendar = Calendar.getInstance();
			calendar.setTime( dcDataInicio.getValue() );
			
			FormaPagamento fp = new FormaPagamento();
			fp.setNumeroParcelas(numeroParcelas);
			fp.setDiaVencimento( calendar.get(Calendar.DAY_OF_MONTH) );
			fp.setMesInicio( calendar.get(Calendar.MONTH) + 1 );
			fp.setAnoInicio( calendar.get(Calendar.YEAR) );
			fp.setTipoVencimento(FormaPagamento.DIA_FIXO);
			// A server failure is only printed. parcelas then stays empty, and every later
			// instalment falls back to one month after the previous one.
			try {
				TransacaoManager tm = FacadeFactoryLocal.newInstance(TransacaoManager.class);
				parcelas = tm.getVencimentosFormaPagamento(fp, Session.getUsuario());
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (GenericException e) {
				e.printStackTrace();
			}
		}
		
		ArrayList<AcordoFinanceiroItem> itens = new ArrayList<AcordoFinanceiroItem>();
		for (int i = 0; i < numeroParcelas; i++) {
			AcordoFinanceiroItem ia = new AcordoFinanceiroItem();
			Double valor = valorParcela;
			if (i == (numeroParcelas - 1)) {
				valor = FinanceiroUtil.soma(valorParcela, ajusteUltimaParcela, 2);
			}
			// Clamped so that a negative final value, such as after a large entrada, yields
			// zero-valued instalments instead of negative ones.
			if (valor < 0)
				valor = 0.0;
			ia.setIdAcordoFinanceiroItem(i + 1);
			ia.setValor(valor);
			ia.setValorInicial(valor);
			// The first instalment keeps the start date. Later ones either advance vencimento by
			// the day interval, take the server's fixed date at the same position i, or add one
			// month when no such date exists.
			if (i > 0) {
				if (isDiferencaDias) {
					vencimento.add(Calendar.DATE, diferenca);
				}else if( Validate.isNotEmpty(parcelas) && parcelas.size() > i ) {
					FormaPagamento fp = parcelas.get(i);
					vencimento.setTime( fp.getDataFixa() );
				}else {
					vencimento.add(Calendar.MONTH, 1);
				}
				
			}
			ia.setDataVencimento(DateUtil.getSQLDate(vencimento.getTime()));

			itens.add(ia);
		}
		
		tbParcelas.setDados(itens);
		tbParcelas.updateUI();
		// Recomputes again once the table is set, which refreshes the displayed totals.
		atualizarAcordo();
	
	}
	
	/**
	 * The subtotal is multiplied by the percentage and then divided by 100, at two places. Example:
	 * 25% of 1000 gives 250.00. Values whose integer part exceeds 100 are refused and focus
	 * returns to the field.
	 */
	private void atualizaValorEntrada() {

		Double percentual = tfPercentualEntrada.getValueNotNullable();
		
		if (percentual.intValue() <= 100) {
			Double ve = FinanceiroUtil.divide(FinanceiroUtil.multiplica(acordo.getSubTotal(), percentual, 6), 100.0, 2);
			tfValorEntrada.setValue(ve);
		} else {
			MessagesDialog.errorMessage(this, "O valor do percentual não pode ser maior que o 100%");  
			tfPercentualEntrada.requestFocusComponent();
		}
	}
	
	
	/**
	 * Asks the manager to build the initial agreement from the transactions for the session user.
	 * Any exception is shown, the window disposed and acordo left null, which the constructor
	 * checks.
	 */
	private void initAcordo() {
		
		try {
			acordo = with(AcordoFinanceiroDespesaManager.class).initAcordoFinanceiro(transacoes, Session.getUsuario());
			
		} catch (Exception e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
			dispose();
		}
		
	}
	
	/**
	 * Recomputes the agreement from the form. Sub-total is the calculated payable value minus the
	 * extra desconto plus the extra encargo; juros is compounded on the sub-total less entrada;
	 * total is sub-total plus juros; valorFinalAcordo, the part split into instalments, is total
	 * minus entrada. Example: 1000 - 100 + 50 gives a sub-total of 950. With an entrada of 150 at
	 * 2% over 3 instalments, juros on 800 is 48.97, the total 998.97 and the final value 848.97.
	 */
	private void atualizarAcordo() {
		
		Double valorAcrescimoDesconto = tfAcrescimoDesconto.getValueNotNullable();
		Double valorAcrescimoEncargo = tfAcrescimoEncargo.getValueNotNullable();
		Double valorEntrada = tfValorEntrada.getValueNotNullable();
		Double valorFinalAcordo = acordo.getTotalValorPagarCalculado();
		valorFinalAcordo = FinanceiroUtil.subtrai(valorFinalAcordo, valorAcrescimoDesconto, 2);
		valorFinalAcordo = FinanceiroUtil.soma(valorFinalAcordo, valorAcrescimoEncargo, 2);
		// The sub-total is stored before juros is added; the entrada listeners compare against
		// this stored value.
		acordo.setSubTotal(valorFinalAcordo);
		
		double juros = getValorJurosSobJuros(valorFinalAcordo, valorEntrada);
		valorFinalAcordo = FinanceiroUtil.soma(valorFinalAcordo, juros, 2);
		double total = valorFinalAcordo;
		
		valorFinalAcordo = FinanceiroUtil.subtrai(valorFinalAcordo, valorEntrada, 2);

		// The stored desconto, encargo and entrada are overwritten with what the fields show, so
		// acordo matches the form after this call.
		acordo.setDataAcordo(DateUtil.getSQLDate(dcDataAcordo.getDate()));
		acordo.setAcrescimoDesconto(valorAcrescimoDesconto);
		acordo.setAcrescimoEncargos(valorAcrescimoEncargo);
		acordo.setValorFinalAcordo(valorFinalAcordo);
		acordo.setValorEntrada(tfValorEntrada.getValueNotNullable());
		acordo.setValorTotalAcrescimoJurosMensal(juros);
		acordo.setTotal(total);
		refreshCampos();
	}

	/**
	 * Compound juros on the part left after entrada: (principal - entrada) * (1 + rate/100)^n
	 * minus that base, with the rate read from tfEncargo and n from tfNrParcelas. Returns zero
	 * when the rate is not positive or the count is missing or not positive. Example: a base of
	 * 800 at 2% for 3 gives 800 * 1.061208 = 848.9664, so juros is 48.9664.
	 */
	public Double getValorJurosSobJuros(double principal, double valorEntrada) {
		
		if (tfEncargo.getValueNotNullable() <= 0 || tfNrParcelas.getValue() == null || tfNrParcelas.getValue() <= 0) {
			return 0.0;
		}
		
		principal = FinanceiroUtil.subtrai(principal, valorEntrada, 6);
		
		Double percentualJuros = tfEncargo.getValueNotNullable();
		Integer parcelas = tfNrParcelas.getValue();
		
		BigDecimal taxa = new BigDecimal(percentualJuros.doubleValue());
	
		// The percentage becomes a fraction at six places, so 2 becomes 0.02.
		taxa = taxa.divide(new BigDecimal(100), 6, RoundingMode.HALF_EVEN);
		
		Double montante = FinanceiroUtil.multiplica(principal, Math.pow(1 + taxa.doubleValue(), parcelas), 4);
		Double juros = FinanceiroUtil.subtrai(montante, principal, 6);
		
		return juros;
	}

	/**
	 * Copies computed values from acordo into the read-only fields. It returns at once when acordo
	 * is null or the summary fields have not been built.
	 */
	@Override
	public void refreshCampos() {
		
		if (acordo == null || tfTotalValorOriginal == null) {
			return;
		}
		
		dcDataAcordo.setValue(DateUtil.getSQLDate());
		tfTotalValorOriginal.setValue(acordo.getTotalValorOriginal());
		tfEncargosCalculados.setValue(acordo.getEncargosCalculados());
		tfDescontoCalculados.setValue(acordo.getDescontosCalculados());
		tfSubTotal.setValue(acordo.getSubTotal());
		tfValorFinalCalculado.setValue(acordo.getTotalValorPagarCalculado());

		tfJurosAplicados.setValue(acordo.getValorTotalAcrescimoJurosMensal());
		tfValorFinalAcordo.setValue(acordo.getTotal());
	}

	@Override
	public Object populaObjeto(Object obj) {
		return null;
	}
	
	/**
	 * Checks the form in order and stops at the first failure, usually focusing the related field.
	 * It requires tfMotivo to be filled and a plano de conta chosen, a date whenever entrada is
	 * positive, a percentage other than exactly 100, at least one instalment, and entrada plus
	 * instalments equal to the displayed total.
	 */
	@Override
	protected boolean validaCampos()  {
		
		if (tfMotivo.getValue().equals("")) {
			MessagesDialog.errorMessage(this, "Informe o motivo da realização do acordo financeiro");
			tfMotivo.requestFocus();
			return false;
		}

		
		if(  lovPlanoConta.getObject() == null || lovPlanoConta.getObject().getIdPlanoConta() == null) {
			MessagesDialog.errorMessage(this, "Informe o Plano de Conta das transações geradas pelo Acordo");
			tfMotivo.requestFocus();
			return false;
		}
		
		if (tfValorEntrada.getValueNotNullable() > 0 && dcDataEntrada.getValue() == null) {
			MessagesDialog.errorMessage(this, "Informe a data de entrada");
			dcDataEntrada.requestFocusComponent();
			return false;
		}
		
		// Exactly 100 percent is refused; full payment must instead be entered as a single
		// instalment.
		if (tfPercentualEntrada.getValueNotNullable() == 100.0) {
			MessagesDialog.errorMessage(this, "Para pagamento a vista apenas adicione uma parcela com o respectivo Valor Total deste Acordo.");
			tfPercentualEntrada.requestFocusComponent();
			return false;
		}
		
		
		double valorFinalAcordo = tfValorFinalAcordo.getValueNotNullable();
		
		double total = tfValorEntrada.getValueNotNullable();
		
		if(tbParcelas.getDados().size() <= 0) {
			
			MessagesDialog.errorMessage(this, "Necessário inserir no mínimo 1 parcela para gerar o acordo financeiro (Mesmo sendo pagamento à vista).");
			return false;
		}
		
		
		ArrayList<AcordoFinanceiroItem> acis = tbParcelas.getDados();
		for (AcordoFinanceiroItem aci : acis) {
			total = FinanceiroUtil.soma(total, aci.getValor(), 2);
		}
		
		// Compared as doubles after two-place sums. Example: a total of 998.97 with an entrada of
		// 150 needs instalments adding to 848.97; otherwise the difference is shown.
		if (valorFinalAcordo != total) {
			MessagesDialog.errorMessage(this, "O valor final do acordo deve ser igual a soma das parcelas com o valor de entrada.\n"
					+ "Diferença: " + FinanceiroUtil.subtrai(valorFinalAcordo, total, 2));
			
			return false;
		}
		
		return true;
	}


	
	/**
	 * Returns false when Validate.isEmpty holds for the list. Otherwise every transaction must
	 * belong to the session organization; on the first mismatch it shows an error over the main
	 * frame asking the user to reload, then returns false.
	 */
	public static boolean verificaOrgTransacoes(ArrayList<Transacao> transacoes) {

		if(Validate.isEmpty( transacoes) ) {
			return false;
		}
		
		for (Transacao t : transacoes) {
			if(! Validate.eq( t.getId_org(), Session.getOrganizacao().getIdOrg() )){

				MessagesDialog.errorMessage(Application.getFramePrincipal(),
						"Há parcelas selecionas que não pertencem a organização atual.\n" +
						"Por favor atualize as parcelas clicando botão atualizar ou " +
						"feche e reabra a tela do financeiro individual.");
				return false;	
			}
		}
		
		return true;
	}
	
	/**
	 * Saves through a Loader. executaAtividade copies the form into acordo, blanking both witness
	 * names and RGs, and sets the tipo when one is chosen. It re-checks the organization, then
	 * inserts with the transactions, the instalments and the plano de conta for the session user.
	 * On success the form is disposed and a view of the saved agreement opened; on a remote or
	 * generic exception a message is shown. In all these cases the back button is clicked
	 * afterwards, except when the organization check fails and the method returns early.
	 */
	@Override
	protected void insertData() {

        Loader loader = new Loader(this) {
			
			@Override
			public void executaAtividade(Object obj) throws GuiException {
				
				acordo.setDataAcordo(DateUtil.getSQLDate(dcDataAcordo.getDate()));
				
				acordo.setTestemunhaUm("");
				acordo.setRgTestemunhaUm("");
				acordo.setTestemunhaDois("");
				acordo.setRgTestemunhaDois("");
				acordo.setMotivo(tfMotivo.getValue());

				
				acordo.setDataEntrada(DateUtil.getSQLDate(dcDataEntrada.getDate()));
				acordo.setValorEntrada(Double.parseDouble(tfValorEntrada.getValue().toString()));

				TipoAcordoFinanceiro tipo = tfIdTipoAcordoFinanceiro.getObject();
				
				if (tipo != null) {
					acordo.setIdTipoAcordoFinanceiro( tipo.getIdTipoAcordoFinanceiro() );
				}
				
				try {
					AcordoFinanceiroDespesaManager manager = FacadeFactoryLocal.newInstance(AcordoFinanceiroDespesaManager.class);
					
					if(! verificaOrgTransacoes(transacoes)) {
						return;
					}
					
					acordo = manager.inserirAcordo(acordo, transacoes, tbParcelas.getDados(), (PlanoContaDespesa)lovPlanoConta.getObject(), Session.getUsuario());
			
					MessagesDialog.successMessage(FrameCadastroDadosAcordoDespesa.this, "Acordo gerado com sucesso.");
					FrameCadastroDadosAcordoDespesa.this.dispose();
					new FrameConfig(new FrameCadastroVisualizarAcordoFinanceiroDespesa(FrameCadastroDadosAcordoDespesa.this.window, true, acordo));

				} catch (RemoteException e) {
					e.printStackTrace();
					MessagesDialog.errorMessage(FrameCadastroDadosAcordoDespesa.this, "Erro de comunicação com o servidor.");
				} catch (GenericException e) {
					e.printStackTrace();
					MessagesDialog.showException(FrameCadastroDadosAcordoDespesa.this, e);
				}
				
				btVoltar.doClick();
			}
			
			@Override
			public String getStringItem(Object obj, int index) {
				return "Inserindo acordo financeiro...";
			}

			public String getMessagesTermino() {
				return null;
			}
		};
		loader.execute();
	}
	
	/**
	 * Opens the record information dialog for the current agreement.
	 */
	protected void sobreEsteRegistro() {
		
		new FrameSobreEsteRegistro(window, acordo);
	}
	
	@Override
	public void resultConsulta(Object obj) {
		
	}
	
	// Métodos espelhos

	
	
    public static AcordoFinanceiroDespesa atualizarAcordo2(Double totalValorPagarCalculado,
            Double valorAcrescimoDesconto, Double valorAcrescimoEncargo, Double valorEntrada, java.sql.Date dataAcordo,
            Integer numeroParcelas, Double valorEncargo) {

        // Form-free copy of atualizarAcordo. It computes the same sub-total, juros, total and
        // final value, but stores them in a new AcordoFinanceiroDespesa returned to the caller and
        // takes the agreement date as given. The same 950 sub-total with an entrada of 150 at 2%
        // over 3 instalments gives 998.97 and 848.97.
        Double valorFinalAcordo = totalValorPagarCalculado;

        valorFinalAcordo = FinanceiroUtil.subtrai(valorFinalAcordo, valorAcrescimoDesconto, 2);

        valorFinalAcordo = FinanceiroUtil.soma(valorFinalAcordo, valorAcrescimoEncargo, 2);

        AcordoFinanceiroDespesa acordo = new AcordoFinanceiroDespesa();

        acordo.setSubTotal(valorFinalAcordo);

        // Juros takes the rate and instalment count as arguments instead of reading the form
        // fields.
        double juros = calcularValorJurosSobJuros(valorFinalAcordo, valorEntrada, valorEncargo, numeroParcelas);

        valorFinalAcordo = FinanceiroUtil.soma(valorFinalAcordo, juros, 2);
        
        double total = valorFinalAcordo;

        valorFinalAcordo = FinanceiroUtil.subtrai(valorFinalAcordo, valorEntrada, 2);

        acordo.setDataAcordo(dataAcordo);
        acordo.setAcrescimoDesconto(valorAcrescimoDesconto);
        acordo.setAcrescimoEncargos(valorAcrescimoEncargo);
        acordo.setValorFinalAcordo(valorFinalAcordo);
        acordo.setValorEntrada(valorEntrada);
        acordo.setValorTotalAcrescimoJurosMensal(juros);
        acordo.setTotal(total);

        return acordo;
    }

    
    /**
     * Same formula as getValorJurosSobJuros with the rate and count passed in; it returns zero
     * when either is not positive. Example: a base of 1000 at 1% for 2 gives 1000 * 1.0201 =
     * 1020.10, so juros is 20.10.
     */
    public static Double calcularValorJurosSobJuros(double principal, double valorEntrada, Double valorEncargo,
            Integer numeroParcelas) {

        if (valorEncargo <= 0 || numeroParcelas <= 0) {
            return 0.0;
        }

        principal = FinanceiroUtil.subtrai(principal, valorEntrada, 6);

        BigDecimal taxa = new BigDecimal(valorEncargo.doubleValue());

        taxa = taxa.divide(new BigDecimal(100), 6, RoundingMode.HALF_EVEN);

        Double montante = FinanceiroUtil.multiplica(principal, Math.pow(1 + taxa.doubleValue(), numeroParcelas),4);
        Double juros = FinanceiroUtil.subtrai(montante, principal, 6);

        return juros;
    }

    public static ArrayList<AcordoFinanceiroItem> calcularAcordoFinanceiroItens(Integer numeroParcelas,
            Double valorFinalAcordo, Date dataVencimentoInicio, Integer diferenciaDias, TransacaoManager tm,
            Usuario usuario)
            throws RemoteException, GenericException {
        // Form-free copy of the schedule in updateParcelas, with the same even split and the same
        // due-date rules; a null diferenciaDias selects the fixed-day schedule. Exceptions from
        // TransacaoManager propagate to the caller instead of being printed. Example: 250.00 over
        // 4 gives 62.50 each with no adjustment.
        Double valorParcela = FinanceiroUtil.divide(valorFinalAcordo, numeroParcelas.intValue(), 2);
        Double ajusteUltimaParcela = FinanceiroUtil.subtrai(valorFinalAcordo, FinanceiroUtil.multiplica(valorParcela, numeroParcelas.intValue(), 2), 2);

        Calendar vencimento = Calendar.getInstance();

        vencimento.setTime(dataVencimentoInicio);

        boolean isDiferencaDias = false;

        Integer diaVencimento = null;

        try {
            Calendar cc = Calendar.getInstance();
            cc.setTime(dataVencimentoInicio);
            diaVencimento = cc.get(Calendar.DAY_OF_MONTH);
        } catch (Exception e) {

        }

        if (diaVencimento != null) {
            vencimento.set(Calendar.DAY_OF_MONTH, diaVencimento);
        }

        int diferenca = 0;
        if (diferenciaDias != null) {
            isDiferencaDias = true;
            diferenca = diferenciaDias;
        }

        ArrayList<FormaPagamento> parcelas = new ArrayList<FormaPagamento>(0);
        if (!isDiferencaDias) {
            // Vencimento Dia Fixo
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(dataVencimentoInicio);

            FormaPagamento fp = new FormaPagamento();
            fp.setNumeroParcelas(numeroParcelas);
            fp.setDiaVencimento(calendar.get(Calendar.DAY_OF_MONTH));
            fp.setMesInicio(calendar.get(Calendar.MONTH) + 1);
            fp.setAnoInicio(calendar.get(Calendar.YEAR));
            fp.setTipoVencimento(FormaPagamento.DIA_FIXO);
            parcelas = tm.getVencimentosFormaPagamento(fp, usuario);

        }

        ArrayList<AcordoFinanceiroItem> itens = new ArrayList<AcordoFinanceiroItem>();
        // Instalment ids run 1..n and valorInicial equals each starting value, as in the form
        // version.
        for (int i = 0; i < numeroParcelas; i++) {
            AcordoFinanceiroItem ia = new AcordoFinanceiroItem();
            Double valor = valorParcela;
            if (i == (numeroParcelas - 1)) {
                valor = FinanceiroUtil.soma(valorParcela, ajusteUltimaParcela, 2);
            }
            if (valor < 0) {
                valor = 0.0;
            }
            ia.setIdAcordoFinanceiroItem(i + 1);
            ia.setValor(valor);
            ia.setValorInicial(valor);
            // The first instalment keeps the start date; later ones advance cumulatively from the
            // previous due date or take the server's date at position i.
            if (i > 0) {
                if (isDiferencaDias) {
                    vencimento.add(Calendar.DATE, diferenca);
                } else if (Validate.isNotEmpty(parcelas) && parcelas.size() > i) {
                    FormaPagamento fp = parcelas.get(i);
                    vencimento.setTime(fp.getDataFixa());
                } else {
                    vencimento.add(Calendar.MONTH, 1);
                }

            }
            ia.setDataVencimento(DateUtil.getSQLDate(vencimento.getTime()));
            itens.add(ia);
        }
        return itens;
    }
	
}

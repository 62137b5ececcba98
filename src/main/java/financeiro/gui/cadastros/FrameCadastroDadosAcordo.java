/*
 * Builds a financial agreement from a list of transactions in a Swing dialog and saves it. It
 * loads a starting AcordoFinanceiro from AcordoFinanceiroManager and lets the user adjust
 * discounts, extra charges, protest value, down payment, interest and fee percentages, number of
 * installments and due dates. Every change recomputes the totals and regenerates the installment
 * and fee tables. The acordo field is the shared working model. Field listeners compare the field
 * with acordo and recompute only when the value changed, using updateParcelas, atualizarAcordo and
 * refreshCampos in that order. On save, validaCampos checks the form and insertData sends the
 * agreement, the transactions and the installment rows to inserirAcordo inside a Loader.
 * Afterwards it can open boleto generation, and it always opens a view of the saved agreement.
 */
package financeiro.gui.cadastros;

import base.Application;
import base.beansutils.FinanceiroUtil;
import base.gui.Botao;
import base.gui.annotation.Permissao;
import base.gui.cadastros.AbstractFrameCadastro;
import base.gui.cadastros.FrameSobreEsteRegistro;
import base.gui.components.combo.ComboBoxUnidadeFisica;
import base.gui.security.GuiSecurity;
import base.gui.security.PermissoesController;
import base.manager.local.FacadeFactoryLocal;
import base.persistencia.tables.basicos.UnidadeFisica;
import base.persistencia.tables.permissoes.Usuario;
import base.security.Session;
import base.util.StringUtil;
import base.util.validate.Validate;

import financeiro.config.FinanceiroPerfil;
import financeiro.gui.cadastros.config.FrameCadastroConfiguracaoFinanceiro;
import financeiro.gui.lov.EmpresaCobrancaLov;
import financeiro.gui.lov.TipoAcordoFinanceiroLov;
import financeiro.manager.AcordoFinanceiroManager;
import financeiro.manager.TransacaoManager;
import financeiro.persistencia.tables.AcordoFinanceiro;
import financeiro.persistencia.tables.AcordoFinanceiroItem;
import financeiro.persistencia.tables.EmpresaCobranca;
import financeiro.persistencia.tables.FormaPagamento;
import financeiro.persistencia.tables.TipoAcordoFinanceiro;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.UsuarioEmpresaCobranca;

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
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import jdaap.exceptions.GuiException;
import jdaap.gui.FrameConfig;
import jdaap.gui.components.checkbox.Check;
import jdaap.gui.components.data.DateUtil;
import jdaap.gui.components.data.SQLData;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.loader.Loader;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.tabbed.Tabbed;
import jdaap.gui.components.table.CellConfig;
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
import swa.persistency.manager.ObjectManager;

/**
 * Insert-only agreement form: the constructors put the frame into INSERT state, and the edit,
 * delete and new buttons are hidden in initComponents.
 */
@SuppressWarnings("rawtypes")
@Permissao(type = "FORM", value = "cadastro.dados.acordo.financeiro")
public class FrameCadastroDadosAcordo extends AbstractFrameCadastro {

	/**
	 * Transactions the agreement settles. The same list is passed to initAcordoFinanceiro, scanned
	 * for unit ids in refreshCampos, checked against the current organisation before insert, and
	 * handed to inserirAcordo.
	 */
	public final ArrayList<Transacao> transacoes;
	/**
	 * Working agreement model shared by every calculation method. It stays null if initAcordo
	 * fails, which makes atualizarAcordo and refreshCampos return early. After a successful insert
	 * it is replaced by the object returned from inserirAcordo.
	 */
	public AcordoFinanceiro acordo;
	/**
	 * Value of the selected installment row, captured on selection change before the cell is
	 * edited. atualizarParcelas uses it as the pre-edit snapshot for that row, because the item
	 * already holds the new value by then.
	 */
	private Double valorParcelaSelecionada = new Double(0.00);

	// GUARDA O ULTIMO VALOR EDITADO NA TABELA DE PARCELAS PARA RESTAURA-LO
	// QUANDO A VALIDACAO DO TOTAL DAS PARCELAS FALHAR.
	private Double valorEdicaoTabelaParcelas = null;
	/**
	 * -1 means there is no pending table edit to restore; otherwise it is the row index written by
	 * the Valor column editor.
	 */
	private int rowEdicaoTabelaParcelas = -1;
	/**
	 * Entry percentage at focus gain, so that focus loss recalculates the entry value only when
	 * the percentage actually changed.
	 */
	private double valorPercentualOld = 0.0;
	// ------------------------------------------

	private Integer idEmpresaCobranca;
	/**
	 * Comma-separated unit ids taken from the transactions. It is computed once in refreshCampos,
	 * where null means not yet computed.
	 */
	String idsUf;

	/**
	 * Read-only agreement date. refreshCampos resets it to today, and insertData copies it into
	 * the agreement.
	 */
	public SQLData dcDataAcordo;
	/**
	 * Down payment in currency. It is kept in step with tfPercentualEntrada through
	 * calculaPercentual and atualizaValorEntrada.
	 */
	public MoneyTextField tfValorEntrada;
	/**
	 * Down payment as a percentage of the agreement subtotal; 100 is rejected at validation.
	 */
	private MoneyTextField tfPercentualEntrada;
	public SQLData dcDataEntrada;

	/**
	 * Read-only mirror of the agreement's original total, filled by refreshCampos.
	 */
	private MoneyTextField tfTotalValorOriginal;
	private MoneyTextField tfValorConverios;
	private MoneyTextField tfEncargosCalculados;
	private MoneyTextField tfDescontoCalculados;
	/**
	 * User-entered extra discount, subtracted from the calculated value before interest is
	 * applied.
	 */
	private MoneyTextField tfAcrescimoDesconto;
	/**
	 * User-entered extra charge, added to the calculated value before interest is applied.
	 */
	private MoneyTextField tfAcrescimoEncargo;
	/**
	 * Protest value, added to the subtotal together with the extra charge.
	 */
	private MoneyTextField tfValorProtesto;
	/**
	 * Shows acordo.getSubTotal(). updateParcelas reads this displayed value and produces no rows
	 * while it is zero or less.
	 */
	private MoneyTextField tfSubTotal;
	/**
	 * Shows acordo.getTotalValorPagarCalculado(), the base for the subtotal and the denominator of
	 * both limit percentages in validaCampos.
	 */
	private MoneyTextField tfValorFinalCalculado;
	/**
	 * Shows acordo.getTotal(), which is the subtotal plus interest with the entry still included.
	 * validaCampos requires it to equal the entry plus the sum of the installment rows.
	 */
	private MoneyTextField tfValorFinalAcordo;
	private MoneyTextField tfJurosAplicados;
	/**
	 * Fee percentage applied to the financed value in getValorHonorarios. When a collection
	 * company is preset, refreshCampos overwrites it with that company's value.
	 */
	private MoneyTextField tfHonorarioPercentual;
	private MoneyTextField tfHonorarioAplicado;

	public TextArea tfMotivo;
	/**
	 * Charge limit in percent, copied from the selected collection company. It is only enforced in
	 * validaCampos when it is above zero.
	 */
	private MoneyTextField tfLimiteEncargosEmpresaCobranca;
	private MoneyTextField tfLimiteDescontosEmpresaCobranca;

	private JPanel panel;
	private Panel panelMotivo;

	private JPanel panelParcelas;
	/**
	 * Installment rows of type AcordoFinanceiroItem. These rows are what inserirAcordo receives.
	 */
	public TableBase tbParcelas;
	/**
	 * Fee rows built by calcularAcordoFinanceiroHonorarios. When there is a down payment, it holds
	 * one more row than tbParcelas.
	 */
	public TableBase tbHonorarios;
	private IntTextField tfNrParcelas;
	private SQLData dcDataInicio;
	private MoneyTextField tfEncargo;
	private IntTextField tfDiferencaDias;
	/**
	 * Selecting it disables and unticks cbGerarBoletos, so boletos are never generated for an
	 * agreement handed to collection.
	 */
	public JCheckBox cbAcessociaCobranca;
	protected Check habilitarParcelamentoCartao;
	/**
	 * Maximum number of card installments per agreement installment. It is only enabled while
	 * habilitarParcelamentoCartao is ticked and must be within 1 to 12.
	 */
	protected IntTextField tfNrParcelasCartao;
	/**
	 * When ticked, insertData opens the boleto frame for the transactions created by the new
	 * agreement.
	 */
	public JCheckBox cbGerarBoletos;
	private JScrollPane scrollParcelas;
	private JScrollPane scrollHonorarioParcelas;
	/**
	 * Lov de tipo de acordo.
	 */
	protected TipoAcordoFinanceiroLov tfIdTipoAcordoFinanceiro;

	protected EmpresaCobrancaLov tfEmpresaCobranca;

	protected ComboBoxUnidadeFisica cbUf;

	private Tabbed tabs;

	/**
	 * Order matters. initAcordo loads the model, atualizarAcordo derives the totals from the
	 * current field values, and refreshCampos copies them to the screen and builds the tables.
	 */
	public FrameCadastroDadosAcordo(Window window, boolean modal, ArrayList<Transacao> transacoes) {
		super(window, modal);
		this.transacoes = transacoes;
		initAcordo();
		atualizarAcordo();
		refreshCampos();
		estado = INSERT;
		changeState(false);
	}

	/**
	 * Same sequence as the other constructor, but the given collection company is loaded in
	 * refreshCampos, locked in its lookup, and sets the fee percentage.
	 */
	public FrameCadastroDadosAcordo(Window window, boolean modal, ArrayList<Transacao> transacoes,
			Integer idEmpresaCobranca) {
		super(window, modal);
		this.transacoes = transacoes;
		this.idEmpresaCobranca = idEmpresaCobranca;
		initAcordo();
		atualizarAcordo();
		refreshCampos();
		estado = INSERT;
		changeState(false);
	}

	/**
	 * Builds the summary panel, which holds calculated values on the left, editable adjustments in
	 * the middle and company limits on the right, plus the payment panel from
	 * configuraPanelParcelas, then relabels the save and back buttons.
	 */
	public void initComponents() {
		initTelaInfo("Acordo Financeiro Despesas", "Informe os dados para gerar o Acordo Financeiro...",
				"acordo_30.png");
		panel = new JPanel();
		panel.setLayout(new GridBagLayout());

		tfIdTipoAcordoFinanceiro = new TipoAcordoFinanceiroLov(this);
		tfLimiteEncargosEmpresaCobranca = new MoneyTextField();
		tfLimiteDescontosEmpresaCobranca = new MoneyTextField();

		// VALORES LIMITE DE ENCARGOS E DESCONTOS DA EMPRESA COBRANCA
		tfLimiteEncargosEmpresaCobranca.setPreferredSize(new Dimension(130, 21));
		tfLimiteEncargosEmpresaCobranca.setEditable(false);
		tfLimiteEncargosEmpresaCobranca.setEnabled(false);
		tfLimiteDescontosEmpresaCobranca.setPreferredSize(new Dimension(130, 21));
		tfLimiteDescontosEmpresaCobranca.setEditable(false);
		tfLimiteDescontosEmpresaCobranca.setEnabled(false);

		// DATA DO ACORDO
		panel.add(new Label("Data do Acordo:"), grid().line(0).col(0).east());
		dcDataAcordo = new SQLData();
		dcDataAcordo.setPreferredSize(new Dimension(130, 21));
		panel.add(dcDataAcordo, grid().line(0).col(1).west());
		// Not editable. refreshCampos writes today's date here on every refresh.
		dcDataAcordo.setState(false);

		// VALOR TOTAL ORIGINAL
		panel.add(Label.with("Total do Valor Original: (+)"), grid().line(1).col(0).east());
		tfTotalValorOriginal = new MoneyTextField();
		tfTotalValorOriginal.setPreferredSize(new Dimension(130, 21));
		tfTotalValorOriginal.setEditable(false);
		tfTotalValorOriginal.setEnabled(false);
		panel.add(tfTotalValorOriginal, grid().line(1).col(1).west().fill());

		// VALOR CONVENIOS
		panel.add(Label.with("Valor Convênio: (-)"), grid().line(2).col(0).east());
		tfValorConverios = new MoneyTextField();
		tfValorConverios.setPreferredSize(new Dimension(130, 21));
		tfValorConverios.setEditable(false);
		tfValorConverios.setEnabled(false);
		panel.add(tfValorConverios, grid().line(2).col(1).fill());

		panel.add(Label.with("Encargos Calculados: (+)"), label().line(3).col(0));
		tfEncargosCalculados = new MoneyTextField();
		tfEncargosCalculados.setPreferredSize(new Dimension(130, 21));
		tfEncargosCalculados.setEditable(false);
		tfEncargosCalculados.setEnabled(false);
		panel.add(tfEncargosCalculados, grid().line(3).col(1).west());

		panel.add(Label.with("Descontos Calculados: (-)"), label().line(4).col(0));
		tfDescontoCalculados = new MoneyTextField();
		tfDescontoCalculados.setPreferredSize(new Dimension(130, 21));
		tfDescontoCalculados.setEditable(false);
		tfDescontoCalculados.setEnabled(false);
		panel.add(tfDescontoCalculados, grid().line(4).col(1).west());

		JLabel label = Label.with("Valor a Pagar Calculado: (=)");
		label.setFont(new Font("SansSerif", Font.BOLD, 11));
		panel.add(label, label().line(6).col(0));

		tfValorFinalCalculado = new MoneyTextField();
		tfValorFinalCalculado.setPreferredSize(new Dimension(130, 21));
		// Starts at zero so the bold calculated total never shows an empty value before
		// refreshCampos runs.
		tfValorFinalCalculado.setValue(0);
		tfValorFinalCalculado.setEditable(false);
		tfValorFinalCalculado.setEnabled(false);
		panel.add(tfValorFinalCalculado, grid().line(6).col(1));
		// -----------------------------------------

		panel.add(Label.with("Acréscimo de Descontos: (-)"), label().line(0).col(2));
		tfAcrescimoDesconto = new MoneyTextField();
		tfAcrescimoDesconto.setPreferredSize(new Dimension(130, 21));
		tfAcrescimoDesconto.setValue(0);
		tfAcrescimoDesconto.setForeground(new Color(55, 102, 4));
		panel.add(tfAcrescimoDesconto, grid().line(0).col(3).west());
		// Enter and focus loss both call the same update. Because that method compares the field
		// with acordo first, a second trigger for the same value does nothing.
		tfAcrescimoDesconto.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				atualizaTfValoresAcrescimoDesconto();

			}
		});
		tfAcrescimoDesconto.addFocusListener(new FocusListener() {
			@Override
			public void focusLost(FocusEvent e) {
				atualizaTfValoresAcrescimoDesconto();
			}

			@Override
			public void focusGained(FocusEvent e) {
			}
		});

		panel.add(Label.with("Acréscimo de Encargos: (+)"), label().line(1).col(2));
		tfAcrescimoEncargo = new MoneyTextField();
		tfAcrescimoEncargo.setPreferredSize(new Dimension(130, 21));
		tfAcrescimoEncargo.setValue(0);
		tfAcrescimoEncargo.setForeground(Color.RED);
		panel.add(tfAcrescimoEncargo, grid().line(1).col(3).west());
		// Same double trigger as the discount field, on Enter and on focus loss; the comparison
		// with acordo keeps a repeated value from recalculating.
		tfAcrescimoEncargo.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				atualizaTfValoresAcrescimoEncargo();

			}
		});
		tfAcrescimoEncargo.addFocusListener(new FocusListener() {

			@Override
			public void focusLost(FocusEvent e) {
				atualizaTfValoresAcrescimoEncargo();

			}

			@Override
			public void focusGained(FocusEvent e) {
			}
		});

		// -------------------------------------------------------------

		// LIMITE DESCONTOS
		panel.add(Label.with("Limite de Descontos: (%)"), label().line(0).col(4));
		panel.add(tfLimiteDescontosEmpresaCobranca, grid().line(0).col(5).west());

		panel.add(Label.with("Limite de Encargos: (%)"), label().line(1).col(4));
		panel.add(tfLimiteEncargosEmpresaCobranca, grid().line(1).col(5).west());

		panel.add(Label.with("Valor de Protesto: (+)"), label().pos(2, 2));
		tfValorProtesto = new MoneyTextField();
		tfValorProtesto.setPreferredSize(new Dimension(130, 21));
		tfValorProtesto.setValue(0);
		tfValorProtesto.setForeground(Color.RED);
		panel.add(tfValorProtesto, grid().pos(2, 3).west());
		// The protest value is applied only on focus loss; there is no Enter handler for this
		// field.
		tfValorProtesto.addFocusListener(new FocusListener() {

			@Override
			public void focusLost(FocusEvent e) {
				atualizaTfValoresAcressimoProtesto();
			}

			@Override
			public void focusGained(FocusEvent e) {
			}
		});

		// Subclassing the lookup makes every company selection refresh the two limit fields used
		// by validaCampos.
		tfEmpresaCobranca = new EmpresaCobrancaLov() {
			@Override
			public void eventSelection(Object objeto) {
				super.eventSelection(objeto);
				actionAlterarEmpresaCobranca();
			}
		};

		// Campus or centre choice. refreshCampos may restrict it to the units of the selected
		// transactions, and insertData passes the chosen object to inserirAcordo.
		cbUf = new ComboBoxUnidadeFisica();

		// SUB TOTAL
		label = Label.with("Sub-total: (=)");
		label.setFont(new Font("SansSerif", Font.BOLD, 11));
		panel.add(label, label().pos(3, 2));
		tfSubTotal = new MoneyTextField();
		tfSubTotal.setPreferredSize(new Dimension(130, 21));
		tfSubTotal.setEditable(false);
		tfSubTotal.setEnabled(false);
		// Disabled like the other computed fields, but drawn in blue so the subtotal stands out.
		tfSubTotal.setDisabledTextColor(Color.BLUE);
		panel.add(tfSubTotal, grid().pos(3, 3).west());

		// MOTIVO/OBSERVACAO
		panelMotivo = new Panel();
		tfMotivo = new TextArea();

		tfMotivo.setPreferredSize(new Dimension(200, 48));
		tfMotivo.addTransferFocusTabEvent();
		panel.add(Label.with("Motivo:"), label().pos(7, 0));
		panel.add(tfMotivo, grid().pos(7, 1).west().fill().expandHorizontal().width(5));

		panel.add(Label.with("Tipo:"), label().pos(8, 0));
		panel.add(tfIdTipoAcordoFinanceiro, grid().pos(8, 1).west().fill().width(5));
		panel.add(Label.with("Empresa Cobrança:"), label().pos(9, 0));
		panel.add(tfEmpresaCobranca, grid().pos(9, 1).west().fill().width(5));
		panel.add(Label.with("Câmpus/Polo:"), label().pos(10, 0));
		panel.add(cbUf, grid().pos(10, 1).west().fill().width(5));

		// --- PAINEL PARCELAS FORMA DE PAGAMENTO
		configuraPanelParcelas();

		// panelCenter is a field of the base frame; the whole form goes into it as one panel with
		// a 10 pixel margin.
		panelCenter.setLayout(new GridBagLayout());
		panelCenter.add(panel, grid().margin(10));

		Botao btConfig = new Botao(this, "Configuração Financeira", null, 'C', "configuracao.financeiro");
		// Opens the financial configuration frame modally over this dialog.
		btConfig.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				FrameCadastroConfiguracaoFinanceiro frame = new FrameCadastroConfiguracaoFinanceiro(
						FrameCadastroDadosAcordo.this, true);
				new FrameConfig(FrameCadastroDadosAcordo.this, frame);
			}
		});

		// The save button runs actionSalvar, which validates and then inserts through a Loader.
		btSalvar.setText("Gerar Acordo Financeiro");
		btVoltar.setText("Cancelar");

		// Only insertion is possible here, so the other CRUD buttons of the base frame are hidden.
		btApagar.setVisible(false);
		btCancel.setVisible(false);
		btEditar.setVisible(false);
		btInsert.setVisible(false);

	}

	/**
	 * Clears both limits before reading the company. Choosing no company therefore leaves no stale
	 * limit from the previous choice, and validaCampos skips the limit checks.
	 */
	private void actionAlterarEmpresaCobranca() {
		EmpresaCobranca ec = tfEmpresaCobranca.getObject();

		tfLimiteDescontosEmpresaCobranca.clear();
		tfLimiteEncargosEmpresaCobranca.clear();
		if (ec == null || ec.getIdEmpresaCobranca() == null)
			return;
		tfLimiteDescontosEmpresaCobranca.setValue(ec.getLimiteDescontos());
		tfLimiteEncargosEmpresaCobranca.setValue(ec.getLimiteEncargos());
	}

	/**
	 * Builds the payment panel: entry, dates, installment count, interest and fee percentages, the
	 * two tabbed tables and the final total. Each input is wired to the recalculation chain.
	 */
	private void configuraPanelParcelas() {

		panelParcelas = new JPanel(new GridBagLayout());
		panelParcelas.setBorder(BorderFactory.createTitledBorder("Forma de Pagamento"));

		panelParcelas.add(Label.with("Valor Entrada (R$ / %):"), label().line(0).col(0));
		tfValorEntrada = new MoneyTextField();
		tfValorEntrada.setPreferredSize(new Dimension(90, 21));
		tfValorEntrada.setValue(new Double(0.00));
		panelParcelas.add(tfValorEntrada, grid().line(0).col(1).fill());
		tfValorEntrada.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				atualizaTfValorEntrada();
			}
		});
		// focusGained stores the current field value in acordo. focusLost then recalculates only
		// if the user typed something different from what was there on entry.
		tfValorEntrada.addFocusListener(new FocusListener() {

			@Override
			public void focusLost(FocusEvent e) {

				Double entrada = tfValorEntrada.getValue();
				if (entrada.doubleValue() != acordo.getValorEntrada().doubleValue()) {
					atualizaTfValorEntrada();
				}
			}

			@Override
			public void focusGained(FocusEvent e) {
				acordo.setValorEntrada(tfValorEntrada.getValue());

			}
		});

		tfPercentualEntrada = new MoneyTextField();
		tfPercentualEntrada.setPreferredSize(new Dimension(55, 21));
		tfPercentualEntrada.setValue(new Integer(0));
		panelParcelas.add(tfPercentualEntrada, grid().line(0).col(2));
		// Changing the percentage derives a currency entry through atualizaValorEntrada. Example:
		// subtotal 1000.00 at 25 gives 250.00. Tables and totals are only redone when that entry
		// differs from the one in acordo.
		tfPercentualEntrada.addFocusListener(new FocusListener() {

			@Override
			public void focusLost(FocusEvent e) {

				if (tfPercentualEntrada.getValueNotNullable().doubleValue() != valorPercentualOld) {
					valorPercentualOld = tfPercentualEntrada.getValueNotNullable();
					atualizaValorEntrada();
					if (tfValorEntrada.getValueNotNullable().doubleValue() != acordo.getValorEntrada()
							.doubleValue()) {
						acordo.setValorEntrada(tfValorEntrada.getValue());
						updateParcelas();
						refreshCampos();
					}

				}

			}

			@Override
			public void focusGained(FocusEvent e) {
				valorPercentualOld = tfPercentualEntrada.getValueNotNullable();
			}
		});

		panelParcelas.add(Label.with("Data Entrada:"), label().line(0).col(3));
		dcDataEntrada = new SQLData();

		dcDataEntrada.setPreferredSize(new Dimension(110, 23));
		// The entry due date defaults to today. validaCampos requires it whenever the entry is
		// above zero.
		dcDataEntrada.setValue(DateUtil.getSQLDate());
		panelParcelas.add(dcDataEntrada, grid().line(0).col(4));

		panelParcelas.add(Label.with("Nr. Parcelas:"), label().line(1).col(0));
		tfNrParcelas = new IntTextField();
		tfNrParcelas.setPreferredSize(new Dimension(100, 21));
		panelParcelas.add(tfNrParcelas, grid().line(1).col(1));
		// Enter and focus loss both go through atualizaTfNrParcelas, which ignores an unchanged
		// count.
		tfNrParcelas.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				atualizaTfNrParcelas();

			}
		});
		tfNrParcelas.addFocusListener(new FocusListener() {

			@Override
			public void focusLost(FocusEvent e) {
				atualizaTfNrParcelas();
			}

			@Override
			public void focusGained(FocusEvent e) {
			}
		});

		// Parcelamento do acordo no cartão
		tfNrParcelasCartao = new IntTextField();
		habilitarParcelamentoCartao = new Check("Cartão. Nr. Parcelas:");
		// Ticking enables the card installment count and shows which payment gateways support
		// splitting; unticking only disables it.
		habilitarParcelamentoCartao.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				tfNrParcelasCartao.setState(habilitarParcelamentoCartao.isSelected());

				if (habilitarParcelamentoCartao.isSelected()) {
					MessagesDialog.informMessage(FrameCadastroDadosAcordo.this,
							"Está opção indica a quantidade máxima de vezes que cada parcela deste acordo poderá ser dividida no cartão.\n"
							+ "Certifique-se de que o gateway configurado para pagamentos no portal permite o parcelamento.\n"
							+ "No momento os seguintes gateways contam com a opção de parcelamento:\n"
							+ " - PjBank" + " - Maxipago" + " - Cielo");
				}

			}
		});
		// Starts disabled to match the unticked checkbox.
		tfNrParcelasCartao.setState(false);

		panelParcelas.add(Label.with("Data de Início:"), label().line(1).col(3));
		dcDataInicio = new SQLData();
		dcDataInicio.setDate(new Date());
		dcDataInicio.setPreferredSize(new Dimension(110, 23));
		panelParcelas.add(dcDataInicio, grid().line(1).col(4));
		// Attached to the date editor component, so leaving the typed date regenerates the rows
		// with the new first due date.
		dcDataInicio.getComponentEditor().addFocusListener(new FocusListener() {

			@Override
			public void focusLost(FocusEvent e) {
				updateParcelas();
				refreshCampos();
			}

			@Override
			public void focusGained(FocusEvent e) {
			}
		});

		panelParcelas.add(Label.with("Diferença de Dias:"), label().line(2).col(0));
		tfDiferencaDias = new IntTextField();
		panelParcelas.add(tfDiferencaDias, grid().line(2).col(1).fill());
		// An empty value means monthly due dates; any number spaces the due dates by that many
		// days. See calcularAcordoFinanceiroItens.
		tfDiferencaDias.addFocusListener(new FocusListener() {

			@Override
			public void focusLost(FocusEvent e) {
				updateParcelas();
				refreshCampos();
			}

			@Override
			public void focusGained(FocusEvent e) {
			}
		});

		cbAcessociaCobranca = new JCheckBox("Assessoria de Cobrança");
		// Runs on every state change of the collection checkbox, keeping boleto generation
		// disabled and unticked while collection is selected.
		cbAcessociaCobranca.addChangeListener(new ChangeListener() {

			@Override
			public void stateChanged(ChangeEvent e) {
				cbGerarBoletos.setEnabled(!cbAcessociaCobranca.isSelected());
				if (cbAcessociaCobranca.isSelected()) {
					cbGerarBoletos.setSelected(false);
				}

			}
		});
		panelParcelas.add(cbAcessociaCobranca, grid().line(2).col(3).width(2).fill());

		cbGerarBoletos = new JCheckBox("Gerar Boletos");
		// Boletos are generated by default unless the user unticks this or selects collection.
		cbGerarBoletos.setSelected(true);
		panelParcelas.add(cbGerarBoletos, grid().line(3).col(3).width(2).fill());

		// --- PAINEL DOS CALCULOS DE JUROS E HONORARIOS

		// JUROS %
		panelParcelas.add(Label.with("Juros (%):"), label().line(0).col(5));
		tfEncargo = new MoneyTextField();
		tfEncargo.setPreferredSize(new Dimension(50, 21));
		tfEncargo.setForeground(Color.RED);
		// On a new interest rate the rate is stored and both tables are emptied. updateParcelas
		// then runs with the old final value and, when it reaches its end, calls atualizarAcordo
		// to recompute. refreshCampos then rebuilds the rows from the new totals.
		tfEncargo.addFocusListener(new FocusListener() {

			@Override
			public void focusLost(FocusEvent e) {
				Double d = tfEncargo.getValue();
				if (d.doubleValue() != acordo.getAcrescimoJurosMensal().doubleValue()) {
					acordo.setAcrescimoJurosMensal(tfEncargo.getValue());
					tbParcelas.setDados(new ArrayList<AcordoFinanceiroItem>(0));
					tbHonorarios.setDados(new ArrayList<AcordoFinanceiroItem>(0));
					updateParcelas();
					refreshCampos();

				}
			}

			@Override
			public void focusGained(FocusEvent e) {
			}
		});

		panelParcelas.add(tfEncargo, grid().line(0).col(6).west().fill());

		// JUROS AMOUNT
		panelParcelas.add(Label.with("Juros Aplic. R$: (+)"), label().line(1).col(5));
		tfJurosAplicados = new MoneyTextField();
		tfJurosAplicados.setPreferredSize(new Dimension(90, 21));
		tfJurosAplicados.setEditable(false);
		tfJurosAplicados.setEnabled(false);

		panelParcelas.add(tfJurosAplicados, grid().line(1).col(6));

		// HONORARIOS %
		panelParcelas.add(Label.with("Honorários (%):"), label().line(2).col(5));
		tfHonorarioPercentual = new MoneyTextField();
		tfHonorarioPercentual.setPreferredSize(new Dimension(50, 21));
		tfHonorarioPercentual.setForeground(Color.RED);
		// Same flow as the interest field. The new percentage changes the fee total computed in
		// atualizarAcordo, and refreshCampos rebuilds both tables from it.
		tfHonorarioPercentual.addFocusListener(new FocusListener() {

			@Override
			public void focusLost(FocusEvent e) {
				Double d = tfHonorarioPercentual.getValue();
				if (d.doubleValue() != acordo.getPercentualHonorariosMensal().doubleValue()) {
					acordo.setPercentualHonorariosMensal(tfHonorarioPercentual.getValue());
					tbParcelas.setDados(new ArrayList<AcordoFinanceiroItem>(0));
					tbHonorarios.setDados(new ArrayList<AcordoFinanceiroItem>(0));
					updateParcelas();
					refreshCampos();
				}
			}

			@Override
			public void focusGained(FocusEvent e) {
			}
		});

		panelParcelas.add(tfHonorarioPercentual, grid().line(2).col(6).west().fill());

		// HONORARIO AMOUNT
		panelParcelas.add(Label.with("Hon. Aplc. R$: (+)"), label().line(3).col(5));
		tfHonorarioAplicado = new MoneyTextField();
		tfHonorarioAplicado.setPreferredSize(new Dimension(90, 21));
		tfHonorarioAplicado.setEditable(false);
		tfHonorarioAplicado.setEnabled(false);
		panelParcelas.add(tfHonorarioAplicado, grid().line(3).col(6));

		// Columns map to AcordoFinanceiroItem properties. The Boolean array makes only the due
		// date and value editable, matching the date and double editors set below.
		tbParcelas = new TableBase(new TableModelBase(new ArrayList(0),
				new String[] { "Nr.", "Valor Inicial", "Vencimento", "Valor" },
				new String[] { "idAcordoFinanceiroItem", "valorInicial", "dataVencimento", "valor" },
				new Boolean[] { false, false, true, true }),
				new Integer[] { new Integer(60), new Integer(150), new Integer(150), new Integer(150) },
				new Integer[] { SwingConstants.CENTER, SwingConstants.RIGHT, SwingConstants.CENTER,
						SwingConstants.RIGHT },
				false) {
			private static final long serialVersionUID = -7996800065497056589L;

			@Override
			public void setValueAt(Object aValue, int row, int column) {
				// Editing the Valor column records the new value and row for a possible restore,
				// then redistributes the other rows through atualizarParcelas, anchored on the
				// selected row.
				if (column == 3) {
					super.setValueAt(aValue, row, column);
					// Reads back through getValueAt, so the stored restore value is whatever the
					// model holds after the edit.
					valorEdicaoTabelaParcelas = (Double) getValueAt(row, column);
					rowEdicaoTabelaParcelas = row;
					atualizarParcelas(new Integer(getSelectedRow()), false);
					getModelBase().fireTableDataChanged();
				} else {
					super.setValueAt(aValue, row, column);
					getModelBase().fireTableDataChanged();
				}

			}

			@Override
			public Object getValueAt(int row, int column) {
				// Renumbers each item to its row position plus one on every read. The Nr column,
				// and the id matching in atualizarParcelas, therefore always follow the row order.
				AcordoFinanceiroItem ia = (AcordoFinanceiroItem) getDados().get(row);
				if (!ia.getIdAcordoFinanceiroItem().equals(row + 1)) {
					ia.setIdAcordoFinanceiroItem(row + 1);
				}
				return super.getValueAt(row, column);
			}

			@Override
			public void onChangeSelection() {
				super.onChangeSelection();
				// Captured when the selection moves, which is before a cell on the new row is
				// edited. The value is therefore the pre-edit amount.
				if (getOnlySelectedItem() != null) {
					valorParcelaSelecionada = ((AcordoFinanceiroItem) getOnlySelectedItem()).getValor();
				}
			}
		};

		tbParcelas.getColumn("Vencimento").setCellRenderer(new ColumnRenderer());
		// Column 2 is Vencimento, so due dates can be changed per row without redistributing any
		// amounts.
		tbParcelas.getColumnModel().getColumn(2).setCellEditor(new DateCellEditor());
		tbParcelas.getColumn("Valor").setCellEditor(new DoubleCellEditor());
		// Lets the Enter key be handled inside the table by the shared TableBase helper.
		TableBase.controlEnterTable(tbParcelas);

		scrollParcelas = new JScrollPane();
		scrollParcelas.setViewportView(tbParcelas);
		scrollParcelas.setPreferredSize(new Dimension(100, 100));

		// The card row sits below the checkboxes, in the first two columns of row 3.
		panelParcelas.add(habilitarParcelamentoCartao, label().pos(3, 0));
		panelParcelas.add(tfNrParcelasCartao, grid().pos(3, 1).expandHorizontal().fill());

		// The fee table is built from CellConfig entries instead of a model. Its Valor column
		// reads valorHonorario from each item.
		ArrayList<CellConfig> columns = new ArrayList<CellConfig>();
		columns.add(new CellConfig("Nr.", "$nr", 60));
		columns.add(new CellConfig("Vencimento", "dataVencimento", 200));
		columns.add(new CellConfig("Valor", "valorHonorario", 60));
		tbHonorarios = new TableBase(columns, true);

		scrollHonorarioParcelas = new JScrollPane();
		scrollHonorarioParcelas.setViewportView(tbHonorarios);
		scrollHonorarioParcelas.setPreferredSize(new Dimension(100, 100));

		tabs = new Tabbed();
		tabs.addTab("Parcelas Acordo", scrollParcelas);

		tabs.addTab("Parcelas Honorários", scrollHonorarioParcelas);
		// Tabs span the full width of the payment panel, seven columns, so both tables get the
		// horizontal space.
		panelParcelas.add(tabs, grid().line(5).col(0).width(7).expandHorizontal().fill());

		JLabel label = Label.with("Total:");
		label.setFont(new Font("SansSerif", Font.BOLD, 11));
		panelParcelas.add(label, label().line(6).col(5));

		tfValorFinalAcordo = new MoneyTextField();
		tfValorFinalAcordo.setPreferredSize(new Dimension(90, 21));
		tfValorFinalAcordo.setEditable(false);
		tfValorFinalAcordo.setEnabled(false);
		tfValorFinalAcordo.setFont(new Font("SansSerif", Font.BOLD, 11));
		panelParcelas.add(tfValorFinalAcordo, grid().line(6).col(6));

		// The payment panel sits below the Campus/Polo row of the main panel and grows in both
		// directions.
		panel.add(panelParcelas, grid().line(11).col(1).width(5).expandHorizontal().both().north());

	}

	/**
	 * Rebalances the installment values against acordo.getValorFinalAcordo(), which excludes the
	 * entry. It first snapshots the current values, using the pre-edit amount for the selected row
	 * when remove is false. A null row splits the whole value evenly, and the last row takes the
	 * rounding remainder. The last row as anchor recomputes the first row. Any other row keeps
	 * rows up to and including it and spreads the rest over the following rows.
	 */
	protected void atualizarParcelas(Integer row, boolean remove) {
		Double valorTotalItensInalterados = new Double(0.00);
		Double valorNovoParcelas;
		Double valorTotalParcelas = new Double(0.00);

		ArrayList<AcordoFinanceiroItem> itens = tbParcelas.getDados();

		Double[] valorParcelas = new Double[itens.size()];
		for (int i = 0; i < itens.size(); i++) {
			if (!remove) {
				if (itens.get(i).getIdAcordoFinanceiroItem()
						.equals(((AcordoFinanceiroItem) tbParcelas.getOnlySelectedItem()).getIdAcordoFinanceiroItem())) {
					valorParcelas[i] = valorParcelaSelecionada;
				} else {
					valorParcelas[i] = itens.get(i).getValor();
				}
			} else {
				valorParcelas[i] = itens.get(i).getValor();
			}
		}

		// The snapshot is taken before this check; an empty table just returns without changes.
		if (itens.size() <= 0) {
			return;
		}

		if (row == null) {
			// Even split. Example: 100.00 over 3 rows gives 33.33 and 33.33, and the last row gets
			// 100.00 - 66.66 = 33.34.
			valorNovoParcelas = FinanceiroUtil.divide(acordo.getValorFinalAcordo(), itens.size(), 2);
			for (int i = 0; i < itens.size(); i++) {
				if (i == (itens.size() - 1)) {
					itens.get(i).setValor(FinanceiroUtil.subtrai(acordo.getValorFinalAcordo(), valorTotalParcelas, 2));
				} else {
					itens.get(i).setValor(valorNovoParcelas);
					valorTotalParcelas = FinanceiroUtil.soma(valorTotalParcelas, valorNovoParcelas, 2);
				}
			}

		} else {

			// Anchor on the last row: rows 1 to the end, including the edited last row, are kept,
			// and row 0 absorbs the difference. Example: final 300.00 with the last row changed to
			// 120.00 and row 1 at 100.00 sets row 0 to 80.00.
			if (row == itens.size() - 1) {

				for (int i = 1; i < itens.size(); i++) {
					valorTotalItensInalterados = FinanceiroUtil.soma(valorTotalItensInalterados,
							itens.get(i).getValor(), 2);
				}

				Double valor = FinanceiroUtil.subtrai(acordo.getValorFinalAcordo(), valorTotalItensInalterados, 2);
				itens.get(0).setValor(valor);

			} else {

				// Number of rows after the anchor that share the remaining amount.
				int nrParcelas = itens.size() - (row + 1);

				for (int i = 0; i < row + 1; i++) {
					valorTotalItensInalterados = FinanceiroUtil.soma(valorTotalItensInalterados, itens.get(i).getValor(),
							2);
				}

				// Remainder after the kept rows. Example: final 300.00, 3 rows, row 0 edited to
				// 150.00 gives 150.00 to spread, 75.00 for row 1, and 150.00 - 75.00 = 75.00 for
				// the last row.
				Double valorDiferenca = FinanceiroUtil.subtrai(acordo.getValorFinalAcordo(), valorTotalItensInalterados,
						2);
				valorNovoParcelas = FinanceiroUtil.divide(valorDiferenca, nrParcelas, 2);

				// A negative remainder, when the kept rows already exceed the final value, is
				// clamped so the following rows become zero rather than negative.
				if (valorDiferenca < 0.00) {
					valorDiferenca = 0.00;
				}

				if (valorNovoParcelas < 0.00) {
					valorNovoParcelas = 0.00;
				}

				// As in the even split, the last row takes the remainder so the rows sum exactly
				// to the spread amount despite rounding.
				for (int i = row + 1; i < itens.size(); i++) {
					if (i == (itens.size() - 1)) {
						itens.get(i).setValor(FinanceiroUtil.subtrai(valorDiferenca, valorTotalParcelas, 2));
					} else {
						itens.get(i).setValor(valorNovoParcelas);
						valorTotalParcelas = FinanceiroUtil.soma(valorTotalParcelas, valorNovoParcelas, 2);
					}
				}

			}

			if (!validarValorTotalParcelas()) {
				for (int i = 0; i < valorParcelas.length; i++) {
					itens.get(i).setValor(valorParcelas[i]);
				}
				tbParcelas.getModelBase().fireTableDataChanged();
				MessagesDialog.errorMessage(this, "O Valor Total das Parcelas é maior que o Valor Final do Acordo");

				// RESTAURA O VALOR DA ULTIMA EDICAO FEITA NA TABELA DE PARCELAS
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
	 * Returns false in every case. Saving, closing the frame and opening the follow-up frames all
	 * happen inside insertData's Loader.
	 */
	@Override
	public boolean actionSalvar(ActionEvent ae) {
		if (validaCampos()) {
			insertData();
		}
		return false;
	}

	/**
	 * Rebuilds both tables from the current fields and the acordo totals. Both tables are cleared
	 * first, so each early return below leaves them empty. On success it ends with
	 * atualizarAcordo, so the totals follow the current field values.
	 */
	protected void updateParcelas() {

		tbParcelas.clear();
		tbHonorarios.clear();

		// No rows until a positive installment count, a start date and a positive displayed
		// subtotal are all present.
		if (tfNrParcelas.getText().equals(""))
			return;

		if (tfNrParcelas.getValue() == null || tfNrParcelas.getValue() == 0)
			return;

		if (dcDataInicio.getDate() == null)
			return;

		if (tfSubTotal.getValueNotNullable() <= 0.00)
			return;

		// A failure in either calculation, including the due-date lookup in TransacaoManager, is
		// only printed. The tables stay empty and atualizarAcordo still runs.
		try {
			ArrayList<AcordoFinanceiroItem> itens = FrameCadastroDadosAcordo.calcularAcordoFinanceiroItens(
					tfNrParcelas.getValue(), acordo.getValorFinalAcordo(), acordo.getValorTotalHonorariosMensal(),
					dcDataInicio.getValue(), tfDiferencaDias.getValue(),
					with(TransacaoManager.class), Session.getUsuario(),
					tfValorEntrada.getValue(), dcDataEntrada.getValue());
			ArrayList<AcordoFinanceiroItem> itensHonorarios = FrameCadastroDadosAcordo
					.calcularAcordoFinanceiroHonorarios(tfNrParcelas.getValue(), acordo.getValorFinalAcordo(),
							acordo.getValorTotalHonorariosMensal(), dcDataInicio.getValue(),
							tfDiferencaDias.getValue(), with(TransacaoManager.class),
							Session.getUsuario(), tfValorEntrada.getValue(), dcDataEntrada.getValue(),
							tfHonorarioPercentual.getValue());

			// The flag is only ever set to true here. inserirAcordo also receives the checkbox
			// state directly in insertData.
			if (cbAcessociaCobranca.isSelected()) {
				acordo.setAcessociaCobranca(true);
			}

			tbParcelas.setDados(itens);
			tbHonorarios.setDados(itensHonorarios);
		} catch (Exception e) {
			e.printStackTrace();
		}

		tbParcelas.updateUI();
		tbHonorarios.updateUI();

		atualizarAcordo();
	}

	/**
	 * Splits the final value into numeroParcelas items rounded to cents, and adds the rounding
	 * difference to the last item. Example: 100.00 over 3 gives 33.33 and an adjustment of 0.01,
	 * so the last item is 33.34. The first item is due on the start date. With diferenciaDias each
	 * later item adds that many days; without it, dates come from a fixed-day schedule from
	 * TransacaoManager, or by adding one month when the schedule is short.
	 */
	public static ArrayList<AcordoFinanceiroItem> calcularAcordoFinanceiroItens(Integer numeroParcelas,
			Double valorFinalAcordo, Double valorHonorarios, Date dataVencimentoInicio, Integer diferenciaDias,
			TransacaoManager tm, Usuario usuario, Double valorEntrada, Date dataVencimentoEntrada)
					throws RemoteException, GenericException {

		Double valorParcela = FinanceiroUtil.divide(valorFinalAcordo, numeroParcelas.intValue(), 2);
		Double ajusteUltimaParcela = FinanceiroUtil.subtrai(valorFinalAcordo,
				FinanceiroUtil.multiplica(valorParcela, numeroParcelas.intValue(), 2), 2);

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
		// A null difference selects the monthly fixed-day mode. Any number, including zero,
		// selects day spacing.
		if (diferenciaDias != null) {
			isDiferencaDias = true;
			diferenca = diferenciaDias;
		}

		ArrayList<FormaPagamento> parcelas = new ArrayList<FormaPagamento>(0);
		if (!isDiferencaDias) {

			Calendar calendar = Calendar.getInstance();
			calendar.setTime(dataVencimentoInicio);
			FormaPagamento fp = new FormaPagamento();
			fp.setNumeroParcelas(numeroParcelas);
			fp.setDiaVencimento(calendar.get(Calendar.DAY_OF_MONTH));
			// Calendar months are zero-based, so one is added for the FormaPagamento start month.
			fp.setMesInicio(calendar.get(Calendar.MONTH) + 1);
			fp.setAnoInicio(calendar.get(Calendar.YEAR));
			fp.setTipoVencimento(FormaPagamento.DIA_FIXO);
			// Asks the transaction manager for the due dates of a fixed-day plan with the same
			// count, day and start month. Item i then uses the i-th returned date.
			parcelas = tm.getVencimentosFormaPagamento(fp, usuario);
		}

		ArrayList<AcordoFinanceiroItem> itens = new ArrayList<AcordoFinanceiroItem>();
		for (int i = 0; i < numeroParcelas; i++) {

			AcordoFinanceiroItem ia = new AcordoFinanceiroItem();

			Double valor = valorParcela;
			if (i == (numeroParcelas - 1)) {
				valor = FinanceiroUtil.soma(valorParcela, ajusteUltimaParcela, 2);
			}
			// A negative last item, possible when the final value is negative, is stored as zero.
			if (valor < 0.00) {
				valor = 0.00;
			}

			ia.setIdAcordoFinanceiroItem(i + 1);
			ia.setValor(valor);
			// The initial value is stored equal to the value, so the table keeps the original
			// split beside any later edit.
			ia.setValorInicial(valor);

			if (i > 0) {

				if (isDiferencaDias) {
					vencimento.add(Calendar.DAY_OF_MONTH, diferenca);
				} else {
					if (Validate.isNotEmpty(parcelas) && parcelas.size() > i) {

						FormaPagamento fp = parcelas.get(i);
						vencimento.setTime(fp.getDataFixa());
					} else {

						vencimento.add(Calendar.MONTH, 1);
					}
				}

			}

			ia.setDataVencimento(DateUtil.getSQLDate(vencimento.getTime()));

			itens.add(ia);
		}

		return itens;
	}

	/**
	 * Builds the fee items with the same date rules as the installments. Each fee is
	 * valorHonorarios divided by numeroParcelas, with no remainder adjustment. With a positive
	 * entry there is an extra first item: the fee on the entry, due on the entry date. The
	 * following items then restart at the start date, which shifts the schedule index by one.
	 */
	public static ArrayList<AcordoFinanceiroItem> calcularAcordoFinanceiroHonorarios(Integer numeroParcelas,
			Double valorFinalAcordo, Double valorHonorarios, Date dataVencimentoInicio, Integer diferenciaDias,
			TransacaoManager tm, Usuario usuario, Double valorEntrada, Date dataVencimentoEntrada,
			Double percentualHonorario) throws RemoteException, GenericException {

		Double valorHonorario = FinanceiroUtil.divide(valorHonorarios, numeroParcelas.intValue(), 2);
		Calendar vencimento = Calendar.getInstance();
		vencimento.setTime(dataVencimentoInicio);
		boolean isDiferencaDias = false;
		Integer diaVencimento = null;
		try {

			Calendar cc = Calendar.getInstance();
			cc.setTime(dataVencimentoInicio);
			diaVencimento = cc.get(Calendar.DAY_OF_MONTH);

		} catch (Exception e) {
			e.printStackTrace();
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

		if (valorEntrada != null && valorEntrada > 0.00) {

			// O PRIMEIRO ITEM CORRESPONDE AO HONORARIO SOBRE A ENTRADA
			for (int i = 0; i < numeroParcelas + 1; i++) {

				// With an entry, item 1 is the first installment, so dates advance only from item
				// 2 and use schedule position i - 1.
				if (i > 1) {

					if (isDiferencaDias) {
						vencimento.add(Calendar.DAY_OF_MONTH, diferenca);
					} else {
						if (Validate.isNotEmpty(parcelas) && parcelas.size() > i - 1) {

							FormaPagamento fp = parcelas.get(i - 1);
							vencimento.setTime(fp.getDataFixa());
						} else {

							vencimento.add(Calendar.MONTH, 1);
						}
					}

				}

				AcordoFinanceiroItem ia = new AcordoFinanceiroItem();

				Double valorHonorarioFinal = valorHonorario;
				if (i == 0) {

					// Percentage to rate at six decimals before rounding the product to cents.
					// Example: entry 200.00 at 10 gives 0.1 and a fee of 20.00.
					valorHonorarioFinal = FinanceiroUtil.divide(percentualHonorario, 100.0, 6);
					valorHonorarioFinal = FinanceiroUtil.multiplica(valorEntrada, valorHonorarioFinal, 2);
					vencimento.setTime(dataVencimentoEntrada);

				}
				if (valorHonorarioFinal < 0.00) {
					valorHonorarioFinal = 0.00;
				}

				// Item 0 moved the calendar to the entry date, so item 1 resets it to the start
				// date before the later items advance from there.
				if (i == 1) {

					vencimento.setTime(dataVencimentoInicio);
				}

				ia.setIdAcordoFinanceiroItem(i + 1);
				ia.setValorHonorario(valorHonorarioFinal);
				ia.setDataVencimento(DateUtil.getSQLDate(vencimento.getTime()));

				itens.add(ia);
			}
		} else {

			for (int i = 0; i < numeroParcelas; i++) {

				if (i > 0) {

					if (isDiferencaDias) {
						vencimento.add(Calendar.DAY_OF_MONTH, diferenca);
					} else {
						if (Validate.isNotEmpty(parcelas) && parcelas.size() > i) {

							FormaPagamento fp = parcelas.get(i);
							vencimento.setTime(fp.getDataFixa());
						} else {

							vencimento.add(Calendar.MONTH, 1);
						}
					}

				}

				AcordoFinanceiroItem ia = new AcordoFinanceiroItem();

				Double valorHonorarioFinal = valorHonorario;
				if (valorHonorarioFinal < 0.00) {
					valorHonorarioFinal = 0.00;
				}

				ia.setIdAcordoFinanceiroItem(i + 1);
				ia.setValorHonorario(valorHonorarioFinal);
				ia.setDataVencimento(DateUtil.getSQLDate(vencimento.getTime()));

				itens.add(ia);
			}

		}

		return itens;
	}

	/**
	 * Static form of the same total pipeline as atualizarAcordo, without protest and fees,
	 * returning a new AcordoFinanceiro. Example: calculated 1000.00, discount 100.00 and charge
	 * 50.00 give a subtotal of 950.00. Entry 150.00 at 2% over 2 installments gives interest on
	 * 800.00 of 32.32, a total of 982.32 and a final value of 832.32.
	 */
	public static AcordoFinanceiro atualizarAcordo2(Double totalValorPagarCalculado, Double valorAcrescimoDesconto,
			Double valorAcrescimoEncargo, Double valorEntrada, java.sql.Date dataAcordo, Integer numeroParcelas,
			Double valorEncargo) {

		Double valorFinalAcordo = totalValorPagarCalculado;
		valorFinalAcordo = FinanceiroUtil.subtrai(valorFinalAcordo, valorAcrescimoDesconto, 2);
		valorFinalAcordo = FinanceiroUtil.soma(valorFinalAcordo, valorAcrescimoEncargo, 2);

		AcordoFinanceiro acordo = new AcordoFinanceiro();

		acordo.setSubTotal(valorFinalAcordo);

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
	 * Derives the entry percentage from the currency entry against the subtotal. Example: 250.00
	 * of 1000.00 gives 25.00. An entry above the subtotal is reverted to the value held in acordo
	 * and reported as an error.
	 */
	private void calculaPercentual() {

		Double entrada = tfValorEntrada.getValue();
		Double aux = acordo.getSubTotal();

		if (entrada <= aux) {
			Double pe = new Double(0.00);
			pe = FinanceiroUtil.divide(FinanceiroUtil.multiplica(entrada, 100.00, 2), aux, 2);
			tfPercentualEntrada.setValue(pe);
			acordo.setValorEntrada(tfValorEntrada.getValue());
		} else {
			tfValorEntrada.setValue(acordo.getValorEntrada());
			// Mensagem de atenção!
			MessagesDialog.errorMessage(this, "O valor de entrada não pode ser maior que o valor final do acordo!");
		}
	}

	/**
	 * Compound interest on the financed part: principal minus entry, multiplied by (1 + rate) to
	 * the power of the installment count, minus that same base. The rate is the percentage over
	 * 100, rounded HALF_EVEN to six decimals. Example: 800.00 at 2% over 2 gives 832.32 - 800.00 =
	 * 32.32. With no rate or no installments it is zero.
	 */
	public static Double calcularValorJurosSobJuros(double principal, double valorEntrada, Double valorEncargo,
			Integer numeroParcelas) {
		if ((valorEncargo > 0.00) && (numeroParcelas > 0)) {
			principal = FinanceiroUtil.subtrai(principal, valorEntrada, 6);
			BigDecimal taxa = new BigDecimal(valorEncargo);
			taxa = taxa.divide(new BigDecimal(100), 6, RoundingMode.HALF_EVEN);
			Double montante = FinanceiroUtil.multiplica(principal, Math.pow(1 + taxa.doubleValue(), numeroParcelas), 4);
			return FinanceiroUtil.subtrai(montante, principal, 6);
		}
		return 0.00;
	}

	/**
	 * Converts the entry percentage into currency against acordo's subtotal. The limit check uses
	 * the integer part, so a value such as 100.50 is compared as 100.
	 */
	private void atualizaValorEntrada() {

		Double percentual = tfPercentualEntrada.getValueNotNullable();
		if (percentual.intValue() <= 100) {
			Double ve = FinanceiroUtil.multiplica(acordo.getSubTotal(),
					FinanceiroUtil.divide(percentual, 100., 6), 2);
			tfValorEntrada.setValue(ve);
		} else {
			MessagesDialog.errorMessage(this, "O valor do percentual não pode ser maior que o 100%");
			// On rejection the field is not reset; focus returns to it so the user corrects it.
			tfPercentualEntrada.requestFocusComponent();
		}

	}

	/**
	 * If loading fails, the error is shown and the frame disposed. acordo stays null, and
	 * atualizarAcordo and refreshCampos then do nothing.
	 */
	private void initAcordo() {

		try {

			acordo = with(AcordoFinanceiroManager.class).initAcordoFinanceiro(transacoes,
					Session.getUsuario());

		} catch (Exception e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
			dispose();
		}

	}

	/**
	 * Recomputes the agreement from the fields. The subtotal is the calculated value minus
	 * discount plus charge plus protest. Interest is applied to the subtotal minus the entry,
	 * total is subtotal plus interest, and the final value is total minus entry. Fees are a
	 * percentage of that final value. Example: subtotal 950.00, entry 150.00 and 2% over 2 give
	 * interest 32.32, total 982.32 and final 832.32; a 10% fee gives 83.232.
	 */
	private void atualizarAcordo() {
		if (acordo == null)
			return;
		Double valorAcrescimoDesconto = tfAcrescimoDesconto.getValueNotNullable();
		Double valorAcrescimoEncargo = tfAcrescimoEncargo.getValueNotNullable();
		Double valorEntrada = tfValorEntrada.getValueNotNullable();
		Double valorHonorarioPercentual = tfHonorarioPercentual.getValueNotNullable();
		Double valorProtesto = tfValorProtesto.getValueNotNullable();

		Double valorFinalAcordo = acordo.getTotalValorPagarCalculado();
		valorFinalAcordo = FinanceiroUtil.subtrai(valorFinalAcordo, valorAcrescimoDesconto, 2);
		valorFinalAcordo = FinanceiroUtil.soma(valorFinalAcordo, valorAcrescimoEncargo, 2);
		valorFinalAcordo = FinanceiroUtil.soma(valorFinalAcordo, valorProtesto, 2);
		acordo.setSubTotal(valorFinalAcordo);
		double juros = getValorJurosSobJuros(valorFinalAcordo, valorEntrada);
		valorFinalAcordo = FinanceiroUtil.soma(valorFinalAcordo, juros, 2);
		double total = valorFinalAcordo;
		// The final value excludes the entry. It is what the installment rows must add up to,
		// while the total still includes the entry.
		valorFinalAcordo = FinanceiroUtil.subtrai(valorFinalAcordo, valorEntrada, 2);

		double honorarios = getValorHonorarios(valorFinalAcordo);

		acordo.setDataAcordo(DateUtil.getSQLDate(dcDataAcordo.getDate()));
		acordo.setAcrescimoDesconto(valorAcrescimoDesconto);
		acordo.setAcrescimoEncargos(valorAcrescimoEncargo);
		acordo.setValorFinalAcordo(valorFinalAcordo);
		acordo.setPercentualHonorariosMensal(valorHonorarioPercentual);
		acordo.setValorEntrada(tfValorEntrada.getValueNotNullable());
		acordo.setValorTotalAcrescimoJurosMensal(juros);
		acordo.setValorTotalHonorariosMensal(honorarios);
		acordo.setTotal(total);
		acordo.setValorProtesto(valorProtesto);

	}

	/**
	 * Fee on the given base at the fee field's percentage, kept at six decimals because
	 * calcularAcordoFinanceiroHonorarios later divides it per installment.
	 */
	public Double getValorHonorarios(double principal) {
		if (tfHonorarioPercentual.getValueNotNullable() > 0.00) {
			return FinanceiroUtil.multiplica(principal, tfHonorarioPercentual.getValueNotNullable() / 100, 6);
		}
		return 0.00;
	}

	/**
	 * Same compound formula as calcularValorJurosSobJuros, reading the rate and installment count
	 * from the fields. It returns zero while either is missing or not positive.
	 */
	public Double getValorJurosSobJuros(double principal, double valorEntrada) {
		if ((tfEncargo.getValueNotNullable() > 0.00) && (tfNrParcelas.getValue() != null)
				&& (tfNrParcelas.getValue() > 0)) {
			principal = FinanceiroUtil.subtrai(principal, valorEntrada, 6);
			Double percentualJuros = tfEncargo.getValueNotNullable();
			Integer parcelas = tfNrParcelas.getValue();
			BigDecimal taxa = new BigDecimal(percentualJuros);
			taxa = taxa.divide(new BigDecimal(100), 6, RoundingMode.HALF_EVEN);
			Double montante = FinanceiroUtil.multiplica(principal, Math.pow(1 + taxa.doubleValue(), parcelas), 4);
			return FinanceiroUtil.subtrai(montante, principal, 6);
		}
		return 0.00;
	}

	/**
	 * Copies the acordo figures to the read-only fields and rebuilds the tables. The null check on
	 * tfTotalValorOriginal makes it return harmlessly while the components do not yet exist.
	 */
	@Override
	public void refreshCampos() {

		if (acordo == null)
			return;

		if (tfTotalValorOriginal == null)
			return;

		dcDataAcordo.setValue(DateUtil.getSQLDate());
		tfTotalValorOriginal.setValue(acordo.getTotalValorOriginal());
		tfValorConverios.setValue(acordo.getValorConvenios());
		tfEncargosCalculados.setValue(acordo.getEncargosCalculados());
		tfDescontoCalculados.setValue(acordo.getDescontosCalculados());
		tfSubTotal.setValue(acordo.getSubTotal());
		tfValorFinalCalculado.setValue(acordo.getTotalValorPagarCalculado());
		tfJurosAplicados.setValue(acordo.getValorTotalAcrescimoJurosMensal());
		tfValorFinalAcordo.setValue(acordo.getTotal());

		updateParcelas();

		// Runs on every refresh while a company id was given. The company is reloaded by key, its
		// lookup is locked, the fee percentage is reset to its value, and the tables are rebuilt
		// with that fee.
		if (idEmpresaCobranca != null) {

			try {
				EmpresaCobranca ec = new EmpresaCobranca();
				ec.setIdEmpresaCobranca(idEmpresaCobranca);
				ec = with().findByOnlyPrimaryKey(ec, Session.getUsuario());
				if (ec != null && ec.getIdEmpresaCobranca() != null) {
					tfEmpresaCobranca.setObject(ec);
					tfEmpresaCobranca.setState(false);
					tfHonorarioPercentual.setValue(ec.getValorHonorario());
					tbParcelas.setDados(new ArrayList<AcordoFinanceiroItem>(0));
					tbHonorarios.setDados(new ArrayList<AcordoFinanceiroItem>(0));
					updateParcelas();
				}
				if (ec != null && ec.getValorHonorario() != null) {
					tfHonorarioPercentual.setValue(ec.getValorHonorario());
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (GenericException e) {
				e.printStackTrace();
			}

		}

		// Unit ids are collected once. Only when at least one id is found is the campus combo
		// restricted to those units and reloaded.
		if (idsUf == null) {
			idsUf = StringUtil.commafyIds(transacoes, "idUnidadeFisica");
			if (idsUf != null && !idsUf.isEmpty()) {
				cbUf.setIdsUf(idsUf);
				cbUf.refresh();
			}
		}
	}

	/**
	 * Unused for this frame; the agreement object is filled in insertData instead.
	 */
	@Override
	public Object populaObjeto(Object obj) {
		return null;
	}

	/**
	 * Checks run in order, and the first failure shows a message, usually moves focus, and returns
	 * false. The order is motive, charge and discount limits, agreement type, campus, entry date,
	 * a 100% entry, at least one installment, totals matching, card installments and the
	 * collection company.
	 */
	@Override
	protected boolean validaCampos() {

		if (Validate.isNullOrEmpty(tfMotivo.getValue())) {
			MessagesDialog.errorMessage(this, "Informe o motivo da realização do acordo financeiro");
			tfMotivo.requestFocus();
			return false;
		}

		// VALIDAÇÃO PERCENTUAL ENCARGOS DO ACORDO E LIMTE DE ENCARGOS DA EMPRESA
		// COBRANCA
		Double valorPagarCalculado = tfValorFinalCalculado.getValue();
		Double limiteEncargos = tfLimiteEncargosEmpresaCobranca.getValue();
		Double acrescimoEncargos = tfAcrescimoEncargo.getValue();

		// Both limit checks express the extra amount as a percentage of the calculated value.
		// Example: a charge of 60.00 on 1000.00 is 6.0000%, which is rejected under a 5% limit.
		if (limiteEncargos != null && limiteEncargos > 0.00
				&& acrescimoEncargos != null && acrescimoEncargos > 0.00) {
			Double calc = FinanceiroUtil.divide(acrescimoEncargos, valorPagarCalculado ,6);
			calc = FinanceiroUtil.multiplica(calc,100.0,4);
			if (calc > limiteEncargos) {
				MessagesDialog.errorMessage(this,
						"Atenção! Valor do acréscimo de encargos maior que o limite (" + limiteEncargos + "%)");
				tfAcrescimoEncargo.requestFocusComponent();
				return false;
			}
		}
		// ------------------------------------------------------------

		// VALIDAÇÃO PERCENTUAL DESCONTOS DO ACORDO E LIMTE DE DESCONTOS DA EMPRESA
		// COBRANCA
		Double limiteDescontos = tfLimiteDescontosEmpresaCobranca.getValue();
		Double acrescimoDescontos = tfAcrescimoDesconto.getValue();

		// VALIDAÇÃO DOS DESCONTOS COM BASE NO VALOR PAGAR CALCULADO
		if (limiteDescontos != null && limiteDescontos > 0.00
				&& acrescimoDescontos != null && acrescimoDescontos > 0.00) {
			Double calc = FinanceiroUtil.divide(acrescimoDescontos, valorPagarCalculado,6);
			calc = FinanceiroUtil.multiplica(calc,100.0,4);
			if (calc > limiteDescontos) {
				MessagesDialog.errorMessage(this,
						"Atenção! Valor do acréscimo de descontos maior que o limite (" + limiteDescontos + "%)");
				tfAcrescimoDesconto.requestFocusComponent();
				return false;
			}
		}
		// --------------------------------------------------------------------------

		TipoAcordoFinanceiro tipo = tfIdTipoAcordoFinanceiro.getObject();
		// A missing agreement type is only an error for users who hold the permission that makes
		// it mandatory.
		if (tipo == null || tipo.getIdTipoAcordoFinanceiro() == null) {
			if (PermissoesController.getInstance().validaPermissao(this,
					"acordo.financeiro.obrigatorio.informar.tipo.acordo")) {
				MessagesDialog.errorMessage(this, "Você precisa informar um tipo de acordo financeiro");
				tfIdTipoAcordoFinanceiro.requestFocusComponent();
				return false;
			}
		}

		// The campus is required only when the financial configuration flag equals 1.
		if (Validate.eq(FinanceiroPerfil.getConfig().getObrigarInformarUnidadeFisicaAcordoFinanceiro(), 1)) {
			if (cbUf.getValue() == null) {
				MessagesDialog.errorMessage(this, "Informe o Câmpus/Polo");
				cbUf.requestFocus();
				return false;
			}
		}

		// VERIFICANDO SE O CAMPO DATA ENTRADA ESTA PREENCHIDO
		if (tfValorEntrada.getValueNotNullable() > 0.00 && dcDataEntrada.getValue() == null) {

			MessagesDialog.errorMessage(this, "Informe a data de entrada");
			dcDataEntrada.requestFocusComponent();
			return false;

		}
		// -------------------------------------------

		// VERIFICANDO SE O PERCENTUAL DA ENTRADA É IGUAL A 100
		if (tfPercentualEntrada.getValueNotNullable() == 100) {
			MessagesDialog.errorMessage(this,
					"Para pagamento a vista apenas adicione uma parcela com o respectivo Valor Total deste Acordo.");
			tfPercentualEntrada.requestFocusComponent();
			return false;
		}
		// ---------------------------------------------------

		// Validar valor final x valor parcelas

		double valorFinalAcordo = tfValorFinalAcordo.getValueNotNullable();
		double total = tfValorEntrada.getValueNotNullable();

		// ERRO, CASO NAO TENHA NINHUMA PARCELA
		if (tbParcelas.getDados().size() <= 0) {
			MessagesDialog.errorMessage(this,
					"Necessário inserir no mínimo 1 parcela para gerar o acordo financeiro (Mesmo sendo pagamento à vista).");
			return false;
		}
		// -------------------------------------------

		ArrayList<AcordoFinanceiroItem> acis = tbParcelas.getDados();
		for (AcordoFinanceiroItem aci : acis) {
			total = FinanceiroUtil.soma(total, aci.getValor(), 2);
		}

		// ERRO SE O TOTAL DAS PARCELAS É DIFERENTE DO VALOR DO ACORDO
		if (valorFinalAcordo != total) {
			MessagesDialog.errorMessage(this,
					"O valor final do acordo deve ser igual a soma das parcelas com o valor de entrada.\n"
							+ "Diferença: " + FinanceiroUtil.subtrai(valorFinalAcordo, total, 2));
			return false;
		}
		// -------------------------------------------------------------------------------------

		if (habilitarParcelamentoCartao.isSelected() && tfNrParcelasCartao.getValue() == null) {
			MessagesDialog.errorMessage(this, "Informe o número de parcelas para parcelamento no cartão.");
			return false;
		}

		if (habilitarParcelamentoCartao.isSelected()
				&& (tfNrParcelasCartao.getValue() < 1 || tfNrParcelasCartao.getValue() > 12)) {
			MessagesDialog.errorMessage(this,
					"Informe um número valido de parcelas para parcelamento no cartão. Valor permitido de 1 a 12.");
			return false;
		}

		try {

			// Looks up links between the current user and collection companies. A user linked to
			// any company must choose one, and a user with none passes.
			UsuarioEmpresaCobranca uec = new UsuarioEmpresaCobranca();
			uec.setIdUsuario(Session.getUsuario().getIdUsuario());
			ArrayList<UsuarioEmpresaCobranca> usuarios = with().findByOthersFields(uec, Session.getUsuario());

			if (Validate.isEmpty(usuarios)) {
				return true;
			} else {
				if (tfEmpresaCobranca.getValue() == null) {
					MessagesDialog.errorMessage(this, "Informe a empresa de cobrança");
					return false;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return true;

	}

	/**
	 * Stores the new protest value and updates the tables. refreshSubTotalCampo and
	 * atualizarAcordo then recompute the totals, and refreshCampos rebuilds the rows from them.
	 */
	protected void atualizaTfValoresAcressimoProtesto() {
		Double protesto = tfValorProtesto.getValueNotNullable();
		if (protesto.doubleValue() != acordo.getValorProtesto().doubleValue()) {
			acordo.setValorProtesto(tfValorProtesto.getValueNotNullable());
			updateParcelas();
			refreshSubTotalCampo();
			refreshCampos();
		}
	}

	/**
	 * A discount larger than the current final value, which excludes the entry, is reverted to the
	 * stored discount and reported. Otherwise it follows the same chain as the protest update.
	 */
	protected void atualizaTfValoresAcrescimoDesconto() {
		Double desconto = tfAcrescimoDesconto.getValue();
		if (desconto.doubleValue() != acordo.getAcrescimoDesconto().doubleValue()) {
			if (tfAcrescimoDesconto.getValueNotNullable() > acordo.getValorFinalAcordo()) {
				tfAcrescimoDesconto.setValue(acordo.getAcrescimoDesconto());
				MessagesDialog.errorMessage(this,
						"Atenção! O valor do desconto não pode ser maior do que o valor final do Acordo.");
				return;
			}
			acordo.setAcrescimoDesconto(tfAcrescimoDesconto.getValue());
			updateParcelas();
			refreshSubTotalCampo();
			refreshCampos();
		}

	}

	/**
	 * Same chain as the discount update but without an upper bound on the extra charge.
	 */
	protected void atualizaTfValoresAcrescimoEncargo() {
		Double encargo = tfAcrescimoEncargo.getValue();
		if (encargo.doubleValue() != acordo.getAcrescimoEncargos().doubleValue()) {
			acordo.setAcrescimoEncargos(tfAcrescimoEncargo.getValue());
			updateParcelas();
			refreshSubTotalCampo();
			refreshCampos();
		}
	}

	/**
	 * Recalculates only for a changed entry. calculaPercentual stores the entry in acordo, or
	 * rejects it, before the tables are rebuilt.
	 */
	protected void atualizaTfValorEntrada() {
		Double entrada = tfValorEntrada.getValue();
		if (entrada.doubleValue() != acordo.getValorEntrada().doubleValue()) {
			calculaPercentual();
			updateParcelas();
			refreshCampos();
		}
	}

	/**
	 * The new count is stored in acordo only after the refresh; updateParcelas reads the field
	 * directly. An empty or unchanged field is reset to the count held in acordo.
	 */
	protected void atualizaTfNrParcelas() {
		if (tfNrParcelas.getValue() != null
				&& tfNrParcelas.getValue().intValue() != acordo.getNumeroParcelas().intValue()) {
			updateParcelas();
			refreshCampos();
			acordo.setNumeroParcelas(tfNrParcelas.getValue());
		} else {
			tfNrParcelas.setValue(acordo.getNumeroParcelas());
		}

	}

	/**
	 * Recomputes the subtotal from the calculated value, discount, charge and protest, then
	 * atualizarAcordo repeats that sum and derives interest, total, final value and fees.
	 */
	protected void refreshSubTotalCampo() {
		Double valorAcrescimoDesconto = tfAcrescimoDesconto.getValueNotNullable();
		Double valorAcrescimoEncargo = tfAcrescimoEncargo.getValueNotNullable();
		Double valorProtesto = tfValorProtesto.getValueNotNullable();

		Double valorSubTotal = acordo.getTotalValorPagarCalculado();
		valorSubTotal = FinanceiroUtil.subtrai(valorSubTotal, valorAcrescimoDesconto, 2);
		valorSubTotal = FinanceiroUtil.soma(valorSubTotal, valorAcrescimoEncargo, 2);
		valorSubTotal = FinanceiroUtil.soma(valorSubTotal, valorProtesto, 2);

		acordo.setSubTotal(valorSubTotal);

		atualizarAcordo();

	}

	/**
	 * Refuses an empty list. It also refuses, with a message on the main frame, any list in which
	 * a transaction's organisation differs from the session's organisation.
	 */
	public static boolean verificaOrgTransacoes(ArrayList<Transacao> transacoes) {
		if (Validate.isEmpty(transacoes))
			return false;

		for (Transacao t : transacoes) {
			if (!Validate.eq(t.getId_org(), Session.getOrganizacao().getIdOrg())) {
				MessagesDialog.errorMessage(Application.getFramePrincipal(),
						"Há parcelas selecionas que não pertencem a organização atual.\n"
								+ "Por favor atualize as parcelas clicando botão atualizar ou feche e "
								+ "reabra a tela do financeiro individual.");
				return false;
			}
		}
		return true;
	}

	/**
	 * The Loader runs the insert with a progress message. The work is to copy the form into
	 * acordo, check the organisation, insert, report success and dispose, optionally open boleto
	 * generation, open the agreement view, and finally click Voltar.
	 */
	@Override
	protected void insertData() {

		Loader loader = new Loader(this) {
			@Override
			public void executaAtividade(Object obj) throws GuiException {

				acordo.setDataAcordo(DateUtil.getSQLDate(dcDataAcordo.getDate()));
				// Witness names and ids are stored as empty strings because this form does not
				// collect them.
				acordo.setTestemunhaUm("");
				acordo.setRgTestemunhaUm("");
				acordo.setTestemunhaDois("");
				acordo.setRgTestemunhaDois("");
				acordo.setMotivo(tfMotivo.getValue());
				acordo.setDataEntrada(DateUtil.getSQLDate(dcDataEntrada.getDate()));
				acordo.setValorEntrada(Double.parseDouble(tfValorEntrada.getValue().toString()));
				acordo.setNumeroParcelasCartao(
						habilitarParcelamentoCartao.isSelected() ? tfNrParcelasCartao.getValue() : null);
				TipoAcordoFinanceiro tipo = tfIdTipoAcordoFinanceiro.getObject();
				if (tipo != null) {
					acordo.setIdTipoAcordoFinanceiro(tipo.getIdTipoAcordoFinanceiro());
				}

				EmpresaCobranca empresa = tfEmpresaCobranca.getObject();
				if (empresa != null) {
					acordo.setIdEmpresaCobranca(empresa.getIdEmpresaCobranca());
				}

				// The campus may be null when the configuration does not require it; it is passed
				// to inserirAcordo as chosen.
				UnidadeFisica uf = cbUf.getObject();

				try {
					AcordoFinanceiroManager manager = FacadeFactoryLocal.newInstance(AcordoFinanceiroManager.class);

					// On this failure the method returns before the final Voltar click, so the
					// frame stays open for the user to reload the transactions.
					if (!verificaOrgTransacoes(transacoes))
						return;

					acordo = manager.inserirAcordo(acordo, transacoes, tbParcelas.getDados(),
							cbAcessociaCobranca.isSelected(), uf, AcordoFinanceiro.DESKTOP, Session.getUsuario());

					MessagesDialog.successMessage(FrameCadastroDadosAcordo.this, "Acordo gerado com sucesso.");
					FrameCadastroDadosAcordo.this.dispose();

					// Boletos are opened for the transactions found with the new agreement's id
					// and origin ACORDO, and only when at least one exists.
					if (cbGerarBoletos.isSelected()) {
						ArrayList<Transacao> ts = new ArrayList<>();
						Transacao t = new Transacao();
						ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);

						t.setIdAcordoFinanceiro(acordo.getIdAcordoFinanceiro());
						t.setOrigem("ACORDO");
						ts = om.findByOthersFields(t, Session.getOrganizacao());

						// PROCURA TODAS AS TRANSACOES PELO ID DO ACORDO FINANCEIRO

						if (!ts.isEmpty()) {
							GuiSecurity.show(FrameCadastroDadosAcordo.this,
									new FrameGerarBoletos(FrameCadastroDadosAcordo.this, true, ts, null));
						}

					}

					new FrameConfig(FrameCadastroDadosAcordo.this,
							new FrameCadastroVisualizarAcordoFinanceiro(FrameCadastroDadosAcordo.this, true, acordo));

				} catch (Exception e) {
					e.printStackTrace();
					MessagesDialog.showException(FrameCadastroDadosAcordo.this, e);
				}

				// Reached after both success and an insert exception, so the frame is always left
				// through the back button once the insert was attempted.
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
	 * No lookup results are handled by this frame.
	 */
	@Override
	public void resultConsulta(Object obj) {
	}

	/**
	 * Opens the record information frame for the current agreement.
	 */
	protected void sobreEsteRegistro() {

		new FrameSobreEsteRegistro(window, acordo);
	}

}

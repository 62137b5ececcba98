/*
 * Swing form that records an expense payable, splits its net value across cost centers and turns
 * it into installment transactions through TransacaoManager. The net value is the gross value
 * minus the withholding, and getValorFinal hands it to every apportionment step. Picking a chart
 * account fills the apportionment combo, and picking an apportionment loads its cost-center rows.
 * Each RateioCentroCusto row carries an edited flag: calculaRateio keeps edited rows fixed and
 * spreads the remaining share over the others. Saving validates the form, then runs inside a
 * Loader that builds the item, generates and numbers the installments and attaches the cost
 * centers. Depending on the receber flag, it also opens the payment form.
 */
package financeiro.gui.cadastros;

import base.beansutils.FinanceiroUtil;
import base.gui.Botao;
import base.gui.annotation.Permissao;
import base.gui.cadastros.AbstractFrameCadastro;
import base.gui.cadastros.perfil.FrameCadastroPerfil;
import base.gui.components.lov.PerfilLov;
import base.gui.components.lov.UnidadeFisicaLov;
import base.manager.local.FacadeFactoryLocal;
import base.persistencia.tables.basicos.UnidadeFisica;
import base.persistencia.tables.perfil.Perfil;
import base.security.Session;
import base.util.validate.Validate;

import financeiro.config.ConfiguracaoFinanceiro;
import financeiro.config.FinanceiroPerfil;
import financeiro.gui.consultas.FrameConsultaCentroCustoDisponivel;
import financeiro.gui.lov.PlanoContaDespesaLov;
import financeiro.manager.TransacaoManager;
import financeiro.persistencia.tables.CentroCusto;
import financeiro.persistencia.tables.FormaPagamento;
import financeiro.persistencia.tables.ICentroCusto;
import financeiro.persistencia.tables.ITransacaoItem;
import financeiro.persistencia.tables.PlanoConta;
import financeiro.persistencia.tables.RateioCentroCusto;
import financeiro.persistencia.tables.RateioPlanoConta;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.TransacaoItem;
import financeiro.persistencia.tables.TransacaoRecebimento;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.rmi.RemoteException;
import java.sql.Date;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

import jdaap.exceptions.GuiException;
import jdaap.gui.FrameConfig;
import jdaap.gui.components.combo.JComboBoxFlex;
import jdaap.gui.components.data.SQLData;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.loader.Loader;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.scroll.Scroll;
import jdaap.gui.components.table.ColumnRenderer;
import jdaap.gui.components.table.IChangeSelection;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.components.table.TableModelBase;
import jdaap.gui.components.text.DoubleTextField;
import jdaap.gui.components.text.MoneyTextField;
import jdaap.gui.components.text.TextField;
import jdaap.gui.consulta.IResultConsulta;
import jdaap.gui.images.Imagens;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;

/**
 * Expense-payable form. The receber flag, set by the two save buttons, decides whether the
 * generated transactions go on to the payment form.
 */
@Permissao(type = "FORM", value = "cadastro.conta.pagar")
public class FrameCadastroContaPagar extends AbstractFrameCadastro {

	/**
	 * Set only by the three-argument constructor and read by refreshCamposTransacao to prefill the
	 * form. The loop variable in salvar uses the same name and hides this field inside that loop.
	 */
	protected Transacao transacao = null;

	/**
	 * Set to false by "Somente Salvar" and to true by "Salvar Pagar" right before salvar runs.
	 * actionKeyEnter calls salvar without touching it, so Enter reuses whichever value the last
	 * button click left.
	 */
	protected boolean receber = false;

	/**
	 * Shows the session organization's description in the read-only organization field.
	 */
	public FrameCadastroContaPagar(Window parent, boolean modal) {
		super(parent, modal);
		tfOrganizacao.setValue(Session.getOrganizacao().getDescricao());
	}

	/**
	 * Keeps the given transaction for refreshCamposTransacao, which has to be called separately to
	 * fill the fields.
	 */
	public FrameCadastroContaPagar(Window parent, boolean modal, Transacao trans) {
		super(parent, modal);
		transacao = trans;
		tfOrganizacao.setValue(Session.getOrganizacao().getDescricao());
	}

	/**
	 * Left empty: cost-center lookups deliver their results to the IResultConsulta built in
	 * adicionarCentroCusto instead.
	 */
	@Override
	public void resultConsulta(Object obj) {

	}

	/**
	 * GridBag row counter for panel1. initPanelInfoDespesa advances it and leaves it on the first
	 * free row, so later additions go below the invoice field.
	 */
	protected int line = 0;

	/**
	 * Row counter for panelCenter. After initComponents it holds 2, the next free row below the
	 * cost-center panel.
	 */
	protected Integer linePanels;

	protected Label labelDescricao;

	protected Label labelPlanoConta;

	/**
	 * Changing its selection reloads the apportionment combo through listarRateios.
	 */
	protected PlanoContaDespesaLov lovPlanoConta;

	protected PerfilLov lovFornecedor;

	protected TextField tfDescricao;

	protected MoneyTextField tfValor;

	/**
	 * Disabled in initComponents when no withholding chart account is configured.
	 */
	protected MoneyTextField tfValorRetencao;

	/**
	 * Read-only. Written only by calcularValorLiquido and read by getValorFinal, so it is the base
	 * for every apportionment value and for the saved item value.
	 */
	protected MoneyTextField tfValorLiquido;

	protected SQLData tfDataCompetencia;

	protected TextField tfNotaFiscal;

	protected SQLData tfDataVencimento;

	protected SQLData tfDataPrevisaoPagamento;

	protected SQLData tfDataEntradaNF;

	/**
	 * Accepts either a plain count such as "3" or a range such as "2/5". getNumeroParcelas and
	 * atualizaNumeracaoParcelas parse both forms.
	 */
	protected TextField tfNrParcelas;

	/**
	 * Holds the active apportionments of the selected chart account. A selection change reloads
	 * the cost-center table.
	 */
	protected JComboBoxFlex cbRateio;

	/**
	 * Rows are RateioCentroCusto objects. Only the "%" and "Valor" columns are editable, and edits
	 * go through the model's setValueAt.
	 */
	protected TableBase tableCentroCusto;

	protected DoubleTextField tfPercentual;

	/**
	 * Read-only sum of row values. validaCampos compares it with the net value before saving.
	 */
	protected DoubleTextField tfValorTotal;

	protected JPanel panelCentrosCusto;

	protected JLabel labelFornecedor;

	protected JPanel panel1;

	protected Botao btSalvar;

	protected Botao btSalvarPagar;

	protected JLabel lbValor;

	protected JLabel lbValorRetencao;

	protected JLabel lbValorLiquido;

	protected JLabel lbVecto;

	protected JLabel lbDataCompetencia;

	protected JLabel lbNrParc;

	protected JLabel lbNotaFiscal;

	protected Panel panelTotais;

	protected UnidadeFisicaLov lovUnidadeFisica;

	protected Label labelOrganizacao;

	protected TextField tfOrganizacao;

	/**
	 * Net value is gross minus withholding, rounded to two places. For example, 1000.00 gross with
	 * 150.00 withheld gives 850.00.
	 */
	protected void calcularValorLiquido() {
		Double valorLiquido = 0.0;
		// Subtracts only when a gross value exists and the withholding is above zero. Otherwise
		// the gross value, read through getValueNotNullable, is copied unchanged.
		if (tfValor.getValue() != null && tfValorRetencao.getValueNotNullable() > 0)
			valorLiquido = FinanceiroUtil.subtrai(tfValor.getValue(), tfValorRetencao.getValue(), 2);
		else
			valorLiquido = tfValor.getValueNotNullable();
		tfValorLiquido.setValue(valorLiquido);
	}

	/**
	 * Builds both panels, wires the listeners and the two save buttons, and sets the tab order.
	 * panel1 and all of its fields must exist before initPanelInfoDespesa places them. The
	 * listeners on tfValor and tfValorRetencao use tableCentroCusto, which is created further
	 * down, so they only work once a focus event fires after construction.
	 */
	public void initComponents() {
		initTelaInfo("Conta a Pagar", "Informe os dados da conta a pagar...", "conta_pagar_40.png");
		panel1 = new JPanel();
		panel1.setBorder(BorderFactory.createTitledBorder("Info. Despesa"));
		panel1.setLayout(new GridBagLayout());

		tfDescricao = new TextField();
		tfDescricao.setPreferredSize(400);

		lovUnidadeFisica = new UnidadeFisicaLov();

		tfNotaFiscal = new TextField();
		tfNotaFiscal.setPreferredSize(100);

		// Display-only field: setState(false) keeps the user from editing the organization.
		tfOrganizacao = new TextField();
		labelOrganizacao = Label.with("Organização:");
		tfOrganizacao.setPreferredSize(400);
		tfOrganizacao.setState(false);

		lovPlanoConta = new PlanoContaDespesaLov(this);
		// Any change of chart account reloads the apportionments, which in turn reloads the
		// cost-center rows.
		lovPlanoConta.setiChangeSelection(new IChangeSelection() {

			@Override
			public void onChangeSelection() {
				listarRateios();
			}
		});

		lovFornecedor = new PerfilLov();
		lovFornecedor.addEditButton(FrameCadastroPerfil.class, "Cadastro de Perfil - Fornecedor");
		tfValorRetencao = new MoneyTextField();
		// On leaving the withholding field, the net value is recomputed. Every row is then
		// unflagged and only the values are recalculated from the existing percentages, before the
		// totals are refreshed.
		tfValorRetencao.addFocusListener(new FocusListener() {

			@Override
			public void focusLost(FocusEvent e) {
				calcularValorLiquido();
				ArrayList<RateioCentroCusto> rccs = tableCentroCusto.getDados();
				for (RateioCentroCusto rcc : rccs) {
					// calculaRateio skips edited rows. Without this reset, values the user had
					// typed would stay fixed while the net value changed under them.
					rcc.setEditado(false);
				}
				calculaRateioSomenteValor();
				updateTotais();
			}

			@Override
			public void focusGained(FocusEvent e) {

			}
		});
		tfValorLiquido = new MoneyTextField();
		tfValorLiquido.setBackground(Color.WHITE);
		tfValorLiquido.setEditable(false);
		// Overrides processFocusEvent, so the recalculation runs on both focus gain and focus
		// loss. The withholding listener reacts only to focusLost.
		tfValor = new MoneyTextField() {
			@Override
			protected void processFocusEvent(FocusEvent e) {
				super.processFocusEvent(e);

				calcularValorLiquido();

				ArrayList<RateioCentroCusto> rccs = tableCentroCusto.getDados();
				for (RateioCentroCusto rcc : rccs) {
					rcc.setEditado(false);
				}
				calculaRateioSomenteValor();
				updateTotais();
			}
		};

		tfValor.setPreferredSize(100);
		tfValorRetencao.setPreferredSize(100);
		tfValorLiquido.setPreferredSize(100);

		tfDataCompetencia = new SQLData();
		tfDataVencimento = new SQLData();

		tfDataPrevisaoPagamento = new SQLData();

		tfDataEntradaNF = new SQLData();

		tfNrParcelas = new TextField();
		tfNrParcelas.setPreferredSize(45);

		lbValor = new JLabel("Valor Bruto*: ");
		lbValorRetencao = new JLabel("Valor Retenção (-):");
		lbValorLiquido = new JLabel("Valor Líquido (=):");
		labelFornecedor = new JLabel("Fornecedor:*");
		lbVecto = new JLabel("Vecto:*");
		lbNrParc = new JLabel("Nr. Parcelas:");
		lbNotaFiscal = new JLabel("Nota Fiscal:");
		lbDataCompetencia = new JLabel("Data Competência:");
		labelDescricao = new Label("Descrição:*");
		labelPlanoConta = new Label("Plano de Conta:*");

		initPanelInfoDespesa();

		panelCentrosCusto = new JPanel();
		panelCentrosCusto.setLayout(new GridBagLayout());
		panelCentrosCusto.setBorder(BorderFactory.createTitledBorder("Centros de Custo"));
		// Starts empty. listarRateios fills it once a chart account is chosen.
		cbRateio = new JComboBoxFlex(new ArrayList(), "_rateio");
		cbRateio.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				listarCentrosCusto();
			}
		});
		panelCentrosCusto.add(new JLabel("Rateio:"), label().line(0).col(0));
		panelCentrosCusto.add(cbRateio, grid().line(0).col(1).fill().expandHorizontal());

		// Columns bind to the _centroCusto, percentual and valor properties, and only the second
		// and third are editable. Editing one column derives the other from the net value.
		TableModelBase model = new TableModelBase(new ArrayList(), new String[] { "Centro de Custo", "%", "Valor" }, new String[] { "_centroCusto", "percentual", "valor" },
				new Boolean[] { false, true, true }) {

			@Override
			public void setValueAt(Object value, int row, int col) {
				// The row is fetched before super.setValueAt, so rcc still holds the old
				// percentage or value for the unchanged-value check.
				RateioCentroCusto rcc = (RateioCentroCusto) tableCentroCusto.getRowValue(row);

				if (col == 1) {

					// An unchanged entry returns early, so the row is not flagged as edited and
					// nothing is redistributed.
					if (rcc == null || Validate.eq(rcc.getPercentual(), value))
						return;

					// Flagging the row makes calculaRateio keep its percentage and spread whatever
					// is left of 100% over the unflagged rows.
					rcc.setEditado(true);

					super.setValueAt(value, row, col);

					/**
					 * 
					 * 1) Atualiza o Valor
					 * 
					 */
					Double valorItem = FinanceiroUtil.multiplica(rcc.getPercentual(), getValorFinal(), 4);
					valorItem = FinanceiroUtil.divide(valorItem, 100.0, 2);
					rcc.setValor(valorItem);

					// Redistributes percentages and values over the other, unedited rows.
					calculaRateio();

				}

				if (col == 2) {

					Double valor = getValorFinal();

					if (rcc == null || Validate.eq(rcc.getValor(), value))
						return;

					rcc.setEditado(true);

					// With no positive net value, the typed amount is not written, which also
					// keeps the percentage step from dividing by zero.
					if (getValorFinal() <= 0)
						return;

					super.setValueAt(value, row, col);

					/**
					 * 
					 * 1) Atualiza o percentual
					 * 
					 */
					Double percItem = FinanceiroUtil.multiplica(rcc.getValor(), 100.0, 4);
					percItem = FinanceiroUtil.divide(percItem, getValorFinal(), 4);
					rcc.setPercentual(percItem);

					calculaRateio();

				}

				// Runs after either column edit unless one of the early returns fired first.
				updateTotais();

			}
		};

		tableCentroCusto = new TableBase(model, new Integer[] { 200, 50, 50 }, new Integer[] {}, false);
		// Four decimals match the four-place precision used whenever percentages are computed.
		tableCentroCusto.getColumn("%").setCellRenderer(new ColumnRenderer(new DecimalFormat(",##0.0000")));

		Scroll scroll2 = new Scroll(tableCentroCusto);
		scroll2.setPreferredSize(150, 150);

		panelCentrosCusto.add(scroll2, grid().line(1).col(0).fill().width(2));

		panelTotais = new Panel();
		panelTotais.setLayout(new GridBagLayout());
		panelCentrosCusto.add(panelTotais, grid().line(2).col(0).width(2).west());

		JButton btAdicionarCentroCusto = new JButton();
		btAdicionarCentroCusto.setIcon(Imagens.getInstance().createIcon("adicionar_20.png"));
		btAdicionarCentroCusto.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				adicionarCentroCusto();
			}
		});

		JButton btRemoverCentroCusto = new JButton();
		btRemoverCentroCusto.setIcon(Imagens.getInstance().createIcon("remover_20.png"));
		btRemoverCentroCusto.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				removerCentroCusto();
			}
		});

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

		panelCenter.setLayout(new GridBagLayout());
		linePanels = 0;
		// The info panel fills only horizontally, while the cost-center panel below it takes the
		// extra space in both directions.
		panelCenter.add(panel1, grid().line(linePanels++).col(0).width(2).fill().expandHorizontal());
		panelCenter.add(panelCentrosCusto, grid().line(linePanels++).col(0).width(2).fill().expandAll());

		btSalvar = new Botao(this, "Somente Salvar");
		btSalvar.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Cleared so salvar skips the payment form.
				receber = false;
				salvar();
			}
		});
		btSalvar.addKeyEvent(KeyStroke.getKeyStroke(KeyEvent.VK_S, KeyEvent.CTRL_MASK), "somente.salvar");
		btSalvarPagar = new Botao(this, "Salvar Pagar", null, 'P', "financeiro.transacao.recebimento");
		btSalvarPagar.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Set so salvar opens the payment form for the generated installments after
				// saving.
				receber = true;
				salvar();
			}
		});
		btSalvarPagar.addKeyEvent(KeyStroke.getKeyStroke(KeyEvent.VK_P, KeyEvent.CTRL_MASK), "salvar.pagar");

		// Drops whatever the base frame placed in the south panel, keeping only the two save
		// buttons and btVoltar.
		panelSouth.removeAll();
		panelSouth.add(btSalvar);
		panelSouth.add(btSalvarPagar);

		panelSouth.add(btVoltar);

		tfDescricao.requestFocus();
		// The withholding and net-value fields are not in this order, so Tab goes from the gross
		// value straight to the due date.
		setTabOrder(
				new Component[] { tfDescricao, lovPlanoConta.getTfCodigo(), lovPlanoConta.getTfDescricao(), lovFornecedor.getTfCodigo(), lovFornecedor.getTfDescricao(), tfValor, tfDataVencimento.getComponentEditor(), tfDataCompetencia.getComponentEditor(), tfNrParcelas,
						tfNotaFiscal, tfDataPrevisaoPagamento.getComponentEditor(), tfDataEntradaNF.getComponentEditor(), cbRateio, btSalvar, btSalvarPagar });

		// sem plano de contas de retencao de impostos configurado, desabilita o
		// campo de retencao
		ConfiguracaoFinanceiro config = FinanceiroPerfil.getConfig();
		// Without a configuration or a withholding chart account, the withholding field can be
		// neither edited nor focused.
		if (config == null || config.getIdPlanoContaRetencaoImposto() == null) {
			tfValorRetencao.setState(false);
			tfValorRetencao.setFocusable(false);
			tfValorRetencao.setToolTipText("Configuração do plano de contas para retenção pendente");
		}
	}

	/**
	 * Adds the rows starting at the current value of line and moves it forward. The first four
	 * rows span eight columns so they line up with the value row below.
	 */
	protected void initPanelInfoDespesa() {

		panel1.add(labelOrganizacao, label().line(line).col(0));
		panel1.add(tfOrganizacao, grid().line(line).col(1).width(8).fill());
		line++;
		panel1.add(labelDescricao, label().line(line).col(0));
		panel1.add(tfDescricao, grid().line(line).col(1).width(8).fill());
		line++;
		panel1.add(labelPlanoConta, label().line(line).col(0));
		panel1.add(lovPlanoConta, grid().line(line).col(1).width(8).fill());
		line++;
		panel1.add(labelFornecedor, label().line(line).col(0));
		panel1.add(lovFornecedor, grid().line(line).col(1).width(8).fill());
		line++;

		// Gross value, due date, competence date and installments share one row in columns 0 to 7.
		// The withholding, net-value, payment-forecast and invoice-entry fields are not placed
		// here.
		panel1.add(lbValor, label().line(line).col(0));

		panel1.add(tfValor, grid().line(line).col(1).west());
		panel1.add(lbVecto, label().line(line).col(2));
		panel1.add(tfDataVencimento, grid().line(line).col(3));

		panel1.add(lbDataCompetencia, label().line(line).col(4));
		panel1.add(tfDataCompetencia, grid().line(line).col(5).west());

		panel1.add(lbNrParc, label().line(line).col(6));
		panel1.add(tfNrParcelas, grid().line(line).col(7));
		line++;

		panel1.add(lbNotaFiscal, label().line(line).col(0));
		panel1.add(tfNotaFiscal, grid().line(line).col(1).west());

		line++;

	}

	/**
	 * Base amount for the apportionment and for the saved item: the net value, or 0 when empty.
	 */
	protected Double getValorFinal() {
		return tfValorLiquido.getValueNotNullable();
	}

	/**
	 * Does nothing when no transaction was given. Otherwise it loads the transaction's item
	 * through TransacaoManager and copies supplier, chart account, description, value and dates
	 * into the form. Lookup failures are only printed, leaving the fields as they were.
	 */
	public void refreshCamposTransacao() {
		if (transacao != null) {
			try {
				TransacaoManager tm = FacadeFactoryLocal.newInstance(TransacaoManager.class);
				TransacaoItem ti = new TransacaoItem();
				ti.setIdTransacao(transacao.getIdTransacao());
				// The lookup key is a TransacaoItem that carries only the transaction id.
				ti = tm.findByPrimaryKey(ti, Session.getUsuario());
				lovFornecedor.setValue(transacao.getIdPagador());
				lovPlanoConta.setValue(ti.getIdPlanoConta());
				tfDescricao.setValue(ti.getDescricao());

				tfValor.setValue(ti.getValor());
				tfDataVencimento.setValue(transacao.getDataVencimento());
				tfDataCompetencia.setValue(transacao.getDataCompetencia());
				tfDataPrevisaoPagamento.setValue(transacao.getDataPrevisaoPagamento());
				tfDataEntradaNF.setValue(transacao.getDataEntradaNF());
				// The installment count cannot be changed when the form is filled from an existing
				// transaction.
				tfNrParcelas.setState(false);
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (GenericException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Tells the user and returns false when no due date is set. Otherwise returns true.
	 */
	public boolean validaAdicionarData() {
		if (tfDataVencimento.getDate() == null) {
			MessagesDialog.informMessage(this, "Informe a data inicial de vencimento");
			return false;
		}

		return true;

	}

	/**
	 * Guard used by adicionarCentroCusto: cost centers can only be added after a chart account is
	 * chosen.
	 */
	public boolean validaPlanoContaSelecionado() {
		if (lovPlanoConta.getObject() == null) {
			MessagesDialog.informMessage(this, "Selecione um plano de conta");
			return false;
		}

		return true;

	}

	/**
	 * Opens a multi-select lookup of available cost centers. Its callback adds each one not yet in
	 * the table with 0%, splits 100% evenly and then recomputes the values.
	 */
	public void adicionarCentroCusto() {

		if (!validaPlanoContaSelecionado())
			return;

		ArrayList<RateioCentroCusto> cc = tableCentroCusto.getDados();
		for (RateioCentroCusto rcc : cc) {
			// Unflagging every row before the lookup lets the even split cover the existing rows
			// as well as the new ones.
			rcc.setEditado(false);
		}

		IResultConsulta ir = new IResultConsulta() {

			@Override
			public void resultConsulta(Object obj) {

				ArrayList<CentroCusto> ccs = (ArrayList<CentroCusto>) obj;

				boolean add = true;

				// Each selected center is checked against the current table list by idCentroCusto,
				// so centers already in the table are not added twice.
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
						// The new row goes into the list that getDados returns, so later
						// selections in the same loop are checked against it too.
						tableCentroCusto.getDados().add(rcc);
					}
				}

				calculaRateioPercentualIgualmente();
				tableCentroCusto.updateUI();

				ArrayList<RateioCentroCusto> rccs = tableCentroCusto.getDados();
				// The flags are cleared again so calculaRateio(false) resets percentages and
				// values for every row from the net value.
				for (RateioCentroCusto rcc : rccs) {
					rcc.setEditado(false);
				}

				calculaRateio();

				/**
				 * 
				 * Atualiza os totais
				 * 
				 */
				updateTotais();

			}
		};

		FrameConsultaCentroCustoDisponivel fc = new FrameConsultaCentroCustoDisponivel(this, true, ir);
		fc.setMultipleSelection(true);
		// The search runs before the lookup frame is handed to FrameConfig, so the list is already
		// filled.
		fc.pesquisar();

		new FrameConfig(this, fc);

	}

	/**
	 * Splits the percentage not held by edited rows evenly over the unedited ones, at four places,
	 * and gives any rounding gap to the first row. Example: three unedited rows get 33.3333 each.
	 * The total of 99.9999 leaves 0.0001, which is added to the first row to make 33.3334. Does
	 * nothing when the table is empty or edited rows already reach 100%.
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

		// The gap goes to the first row even when that row is an edited one.
		total = FinanceiroUtil.subtrai(100.0, total, 4);
		RateioCentroCusto rcc = centros.get(0);
		rcc.setPercentual(FinanceiroUtil.soma(rcc.getPercentual(), total, 4));

	}

	/**
	 * Removes the selected rows, spreads 100% evenly over the remaining rows, then recomputes only
	 * the values from those percentages.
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

		/**
		 * Atualiza os totais
		 */
		updateTotais();

	}

	/**
	 * Empties the combo, then loads the active apportionments of the selected chart account,
	 * ordered by description. With no chart account selected it returns before listarCentrosCusto,
	 * so the table keeps its rows.
	 */
	public void listarRateios() {
		PlanoConta pc = lovPlanoConta.getObject();

		cbRateio.setDados(new ArrayList());
		if (pc == null)
			return;
		RateioPlanoConta r = new RateioPlanoConta();
		r.setIdPlanoConta(pc.getIdPlanoConta());
		r.set_statusRateio("ATIVO");
		try {
			ArrayList al = with().findByOthersFields(r, Session.getUsuario(), "", " r.descricao ", null);
			// With more than one apportionment, a "--" entry without an idRateio goes first.
			// listarCentrosCusto treats that entry as "no apportionment" and leaves the table
			// empty.
			if (al.size() > 1) {
				r = new RateioPlanoConta();
				r.set_planoConta("--");
				al.add(0, r);
			}

			cbRateio.setDados(al);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (GenericException e) {
			e.printStackTrace();
		}
		listarCentrosCusto();
	}

	/**
	 * Clears the table and, when a real apportionment is selected, loads its stored rows. It then
	 * recalculates only the values, keeping the loaded percentages. Load errors are printed and
	 * shown to the user.
	 */
	public void listarCentrosCusto() {
		tableCentroCusto.clear();
		RateioPlanoConta r = (RateioPlanoConta) cbRateio.getSelectedValue();
		if (r != null && r.getIdRateio() != null) {
			RateioCentroCusto rcc = new RateioCentroCusto();
			rcc.setIdRateio(r.getIdRateio());

			try {
				ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
				ArrayList<RateioCentroCusto> al = om.findByOthersFields(rcc, Session.getUsuario());
				tableCentroCusto.setDados(al);
			} catch (RemoteException e) {
				e.printStackTrace();
				MessagesDialog.showException(this, e);
			} catch (GenericException e) {
				e.printStackTrace();
				MessagesDialog.showException(this, e);
			}
		}

		calculaRateioSomenteValor();

		/**
		 * 
		 * 2) atualiza os totais
		 * 
		 */
		updateTotais();
	}

	/**
	 * Keeps every unedited row's percentage and recomputes its value only.
	 */
	public void calculaRateioSomenteValor() {
		calculaRateio(true);
	}

	/**
	 * Also reassigns the percentages of unedited rows before recomputing their values.
	 */
	public void calculaRateio() {
		calculaRateio(false);
	}

	/**
	 * Edited rows stay fixed, and their percentages and values are summed first. The share left
	 * over is split over the unedited rows, or only their values are recomputed when
	 * somenteValores is set. The last adjusted row absorbs the percentage rounding gap. Any
	 * remaining cent difference goes to the first row that stays positive. Example: a net value of
	 * 1000.00 with three unedited rows gives 33.3333% and 333.33 each. The third row becomes
	 * 33.3334%, and the missing 0.01 raises the first row to 333.34.
	 */
	public void calculaRateio(boolean somenteValores) {

		Double valor = getValorFinal();
		// Returns when the net value is zero, leaving the rows as they are.
		if (valor == 0)
			return;
		double totalCalculado = 0;
		double percCalculado = 0;

		ArrayList<RateioCentroCusto> ccs = tableCentroCusto.getDados();

		int qtdItensAjuste = 0;
		for (RateioCentroCusto rcc : ccs) {

			/**
			 * 
			 * Como o rateio ja esta editado, nao atualiza
			 * 
			 */
			if (rcc.isEditado()) {
				totalCalculado = FinanceiroUtil.soma(totalCalculado, rcc.getValor(), 2);
				percCalculado = FinanceiroUtil.soma(percCalculado, rcc.getPercentual(), 4);
			} else {
				/**
				 * 
				 * Conta quantos vai ajustar
				 * 
				 */
				qtdItensAjuste++;
			}
		}

		// Every row is edited, so there is nothing to distribute.
		if (qtdItensAjuste == 0)
			return;

		double percAjustar = FinanceiroUtil.subtrai(100, percCalculado, 4);
		// Edited rows already take 100% or more, so nothing is left for the others.
		if (percAjustar <= 0)
			return;

		double percItem = FinanceiroUtil.divide(percAjustar, qtdItensAjuste, 4);

		int count = 0;

		try {
			for (RateioCentroCusto rcc : ccs) {

				/**
				 * 
				 * Como o rateio ja esta editado, nao atualiza
				 * 
				 */
				if (rcc.isEditado())
					continue;

				count++;

				// In values-only mode percItem is ignored and the row's own stored percentage
				// drives the value.
				if (!somenteValores)
					rcc.setPercentual(percItem);

				double valorCC = valor;
				/**
				 * 
				 * 1) Atualiza o Valor
				 * 
				 */
				valorCC = FinanceiroUtil.multiplica(valorCC, rcc.getPercentual(), 8);
				valorCC = FinanceiroUtil.divide(valorCC, 100.0, 8);
				// Multiplied and divided at eight places, then rounded once to cents, so
				// intermediate rounding does not pile up.
				valorCC = FinanceiroUtil.arredondar(valorCC, 2);
				rcc.setValor(valorCC);

				percCalculado = FinanceiroUtil.soma(percCalculado, rcc.getPercentual(), 4);
				totalCalculado = FinanceiroUtil.soma(totalCalculado, valorCC, 2);

				/**
				 * 
				 * No ultimo item, soma ao percentual a diferenca que falta para
				 * fechar 100%
				 * 
				 */
				if (count == qtdItensAjuste) {
					// The percentage gap is computed against the running sum, which by the last
					// row covers both edited and adjusted rows.
					double vlrDiff = FinanceiroUtil.subtrai(valor, totalCalculado, 4);
					double percDiff = FinanceiroUtil.subtrai(100.0, percCalculado, 4);

					if (percDiff != 0) {

						// A correction that would push the percentage below zero throws. The catch
						// below shows the error, but the rows already changed in this loop keep
						// their new values.
						if (FinanceiroUtil.soma(rcc.getPercentual(), percDiff, 4) < 0)
							throw new GenericException("O percentual de rateio não pode ser menor que zero.");
						rcc.setPercentual(FinanceiroUtil.soma(rcc.getPercentual(), percDiff, 4));
					}
				}
			}

		} catch (GenericException e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		}

		// Compares exactly. The difference is rounded to cents before it is applied.
		if (totalCalculado != getValorFinal()) {

			double diff = FinanceiroUtil.subtrai(getValorFinal(), totalCalculado, 2);
			System.out.println("diff: " + diff);

			// joga a diferenca de valor no primeiro rateio que continue positivo
			Optional<RateioCentroCusto> ff = ccs.stream().filter(x -> (x.getValor() + diff) > 0).findFirst();

			RateioCentroCusto tccAjuste = ff.get();
			tccAjuste.setValor(FinanceiroUtil.soma(tccAjuste.getValor(), diff, 2));
		}

		tableCentroCusto.updateUI();
	}

	/**
	 * 
	 * Atualiza o valor total e percentual total
	 * 
	 */
	public void updateTotais() {

		// Sums the percentages at two places and the values at two places, skipping null entries.
		// The percentage is shown through Double.toString, so 100% appears as "100.0".
		ArrayList<RateioCentroCusto> ccs = tableCentroCusto.getDados();
		tfValorTotal.clear();
		tfPercentual.clear();
		Double total = 0.0;
		Double percentual = 0.0;

		for (RateioCentroCusto rcc : ccs) {
			if (rcc.getPercentual() != null)
				percentual = FinanceiroUtil.soma(rcc.getPercentual(), percentual, 2);
			if (rcc.getValor() != null)
				total = FinanceiroUtil.soma(rcc.getValor(), total, 2);

		}

		tfValorTotal.setValue(total);
		tfPercentual.setText(percentual.toString());
	}

	/**
	 * Enter saves with whatever receber value the last button click left.
	 */
	protected void actionKeyEnter() {
		salvar();
	}

	/**
	 * Builds a fixed-day payment plan from the due date: its day of the month, its month and its
	 * year, with the count from getNumeroParcelas.
	 */
	public FormaPagamento getFormaPagamento(java.sql.Date data) {

		FormaPagamento fp = new FormaPagamento();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(data);

		fp.setTipoVencimento(FormaPagamento.DIA_FIXO);
		fp.setDiaVencimento(calendar.get(Calendar.DAY_OF_MONTH));
		// Calendar.MONTH is zero-based, so one is added to store months as 1 to 12.
		fp.setMesInicio(calendar.get(Calendar.MONTH) + 1);
		fp.setAnoInicio(calendar.get(Calendar.YEAR));

		fp.setNumeroParcelas(getNumeroParcelas());
		if (fp.getNumeroParcelas() == null)
			fp.setNumeroParcelas(1);

		return fp;
	}

	/**
	 * Stops when validaCampos fails. Otherwise the save runs in a Loader that cannot be cancelled,
	 * and any exception inside it is printed and shown without clearing the form.
	 */
	public void salvar() {
		if (!validaCampos())
			return;

		Loader loader = new Loader(this) {
			@Override
			public void executaAtividade(Object obj) throws GuiException {
				try {

					PlanoConta pc = lovPlanoConta.getObject();

					TransacaoItem item = new TransacaoItem();
					item.setDescricao(tfDescricao.getText());
					// The item carries the net value. Any withholding becomes separate
					// transactions in criarTransacaoRetencaoImposto.
					item.setValor(tfValorLiquido.getValueNotNullable());
					item.setIdPlanoConta(lovPlanoConta.getObject().getIdPlanoConta());
					item.setTipo("CONTA_PAGAR");
					item.setFormaPagamento(getFormaPagamento(tfDataVencimento.getValue()));
					item.setIdPlanoConta(pc.getIdPlanoConta());
					item.setOperacao(pc.getOperacao());
					item.setIdProjeto(getIdProjeto());

					ArrayList<ITransacaoItem> itens = new ArrayList<ITransacaoItem>();
					itens.add(item);

					// Only the first returned item is used, since exactly one item was sent.
					itens = with(TransacaoManager.class).getVencimentosItens4(itens, Session.getUsuario());
					ITransacaoItem transacaoItem = itens.get(0);

					ArrayList<Transacao> transacoes = with(TransacaoManager.class).gerarTransacaoItensRateioItens4(transacaoItem.getTransacoes(), itens, true, Session.getUsuario());
					// atualiza a numeracao conforme numero da parcela
					transacoes = atualizaNumeracaoParcelas(transacoes);

					for (Transacao transacao : transacoes) {
						ArrayList<TransacaoItem> al = transacao.getItens();

						// The invoice entry date is copied only when it is set and its text is not
						// empty.
						if (!(tfDataEntradaNF.getValue() == null || "".equals(tfDataEntradaNF.getValue().toString())))
							transacao.setDataEntradaNF(tfDataEntradaNF.getValue());

						for (TransacaoItem ti : al) {
							// Every item of every installment gets the same cost-center rows,
							// carrying the values computed for the whole net amount.
							ti.getCentrosCusto().addAll(getCentrosCusto());
						}

						if (!tfNotaFiscal.getValue().trim().equals(""))
							transacao.setNotaFiscal(tfNotaFiscal.getValue().trim());

					}

					Date dataCompetencia = null;

					if (tfDataCompetencia.getValue() != null)
						dataCompetencia = tfDataCompetencia.getValue();

					Perfil p = lovFornecedor.getObject();
					UnidadeFisica uf = lovUnidadeFisica.getObject();
					// The chosen physical unit is written onto the supplier Perfil object before
					// it is passed to gerarTransacoes4.
					if (uf != null)
						p.setIdUnidadeFisica(uf.getIdUnidadeFisica());

					transacoes = with(TransacaoManager.class).gerarTransacoes4(p, transacoes, null, null, null, null, dataCompetencia,

							tfDataPrevisaoPagamento.getValue(), false, true, "", Transacao.OUTROS, Session.getUsuario(), null);

					// gerar parcela da retencao
					if (tfValorRetencao.getValueNotNullable() > 0 && FinanceiroPerfil.getConfig().getIdPlanoContaRetencaoImposto() != null) {

						ArrayList<Transacao> transacaoRetencao = criarTransacaoRetencaoImposto();
						// The withholding transactions are always generated here. They join the
						// list sent to the payment form only when paying and the user agrees.
						if (receber && MessagesDialog.confirmMessageSimNao(FrameCadastroContaPagar.this, "Confirmação", "Deseja realizar o recebimento da parcela de retenção de imposto junto com as parcelas geradas ?"))
							transacoes.addAll(transacaoRetencao);

					}

					/**
					 * para as parcelas geradas abre o formulario de recebimento
					 */
					if (receber && transacoes.size() > 0) {
						FrameCadastroTransacaoRecebimento fc = new FrameCadastroTransacaoRecebimento(FrameCadastroContaPagar.this, true, transacoes);
						fc.getDtPagamento().setDate(tfDataVencimento.getValue());
						new FrameConfig(FrameCadastroContaPagar.this, fc);

						// Offered only when the configuration asks for a receipt and
						// getJasperRecibo names a report. In this class that method returns null,
						// so the branch needs a subclass that overrides it.
						if (FinanceiroPerfil.getConfig() != null && Validate.eq(FinanceiroPerfil.getConfig().getEmitirReciboFinalDespesa(), 1) && getJasperRecibo() != null && !getJasperRecibo().equals("")
								&& MessagesDialog.confirmMessageSimNao(FrameCadastroContaPagar.this, "Emitir Recibo", "Deseja emitir o recibo desta despesa?")) {
							// The receipt is built from the active payment record of the first
							// transaction only.
							Transacao t = transacoes.get(0);
							if (t.getIdTransacao() != null) {
								TransacaoRecebimento tr = new TransacaoRecebimento();
								tr.setStatus("ATIVO");
								tr.setIdTransacao(t.getIdTransacao());
								tr = with().findByPrimaryKey(tr, Session.getUsuario());

								if (tr != null) {
									Map<String, Object> parametros = new HashMap<String, Object>(0);
									parametros.put("P_ID_PAGADOR", t.getIdPagador().toString());
									parametros.put("P_ID_PERFIL", t.getIdPagador().toString());
									parametros.put("P_ID_ORG", Session.getOrganizacao().getIdOrg().toString());
									parametros.put("OPERACAO", t.getOperacao());
									FrameCadastroFinanceiroPagador.emitirReciboA4(tr, getJasperRecibo(), parametros, FrameCadastroContaPagar.this);
								}

							}
						}

					}
					// The form is reset only when the whole save succeeds. On an exception the
					// entered data stays.
					limparCampos();
				} catch (Exception e) {
					e.printStackTrace();
					MessagesDialog.showException(FrameCadastroContaPagar.this, e);
				}
			}

			public String getMessagesTermino() {
				return null;
			}

			@Override
			public String getStringItem(Object obj, int index) {
				return "Gerando conta a pagar...";
			}
		};
		loader.permiteCancelar(false);
		loader.execute();

	}

	/**
	 * Builds a transaction set for the withholding amount under the configured withholding chart
	 * account. It uses the same description prefix, due date, installment count, cost centers,
	 * supplier and dates as the main expense.
	 */
	protected ArrayList<Transacao> criarTransacaoRetencaoImposto() throws Exception {
		PlanoConta pc = new PlanoConta();
		pc.setIdPlanoConta(FinanceiroPerfil.getConfig().getIdPlanoContaRetencaoImposto());
		pc = with().findByPrimaryKey(pc, Session.getUsuario());

		TransacaoItem item = new TransacaoItem();
		item.setDescricao("Retenção de imposto - " + tfDescricao.getText());
		item.setValor(tfValorRetencao.getValueNotNullable());
		item.setIdPlanoConta(pc.getIdPlanoConta());
		item.setTipo("CONTA_PAGAR");
		item.setFormaPagamento(getFormaPagamento(tfDataVencimento.getValue()));
		item.setIdPlanoConta(pc.getIdPlanoConta());
		item.setOperacao(pc.getOperacao());
		item.setIdProjeto(getIdProjeto());

		ArrayList<ITransacaoItem> itens = new ArrayList<ITransacaoItem>();
		itens.add(item);

		itens = with(TransacaoManager.class).getVencimentosItens4(itens, Session.getUsuario());
		ITransacaoItem transacaoItem = itens.get(0);

		ArrayList<Transacao> transacoes = with(TransacaoManager.class).gerarTransacaoItensRateioItens4(transacaoItem.getTransacoes(), itens, true, Session.getUsuario());

		for (Transacao transacao : transacoes) {
			// Every generated withholding transaction is numbered "1/1", whatever installment
			// count the payment plan used.
			transacao.setNumeroParcela("1/1");
			ArrayList<TransacaoItem> al = transacao.getItens();
			for (TransacaoItem ti : al) {
				ti.getCentrosCusto().addAll(getCentrosCusto());
			}
		}

		Perfil p = lovFornecedor.getObject();
		UnidadeFisica uf = lovUnidadeFisica.getObject();
		if (uf != null)
			p.setIdUnidadeFisica(uf.getIdUnidadeFisica());

		transacoes = with(TransacaoManager.class).gerarTransacoes4(p, transacoes, null, null, null, null, tfDataCompetencia.getValue(),

				tfDataPrevisaoPagamento.getValue(), false, true, "", Transacao.OUTROS, Session.getUsuario(), null);

		return transacoes;
	}

	/**
	 * No receipt report in this class, which turns off the receipt branch in salvar.
	 */
	public String getJasperRecibo() {
		return null;
	}

	/**
	 * Only a "start/total" value changes anything. Example: "3/10" with eight transactions numbers
	 * them 3/10 through 10/10. A plain count or an unparseable range returns the list untouched.
	 */
	public ArrayList<Transacao> atualizaNumeracaoParcelas(ArrayList<Transacao> transacoes) {
		Integer totalParcelas = null;
		Integer countParcelas = null;

		if (tfNrParcelas.getValue().contains("/")) {
			String[] str = tfNrParcelas.getValue().split("/");
			if (str.length > 1) {
				try {
					countParcelas = new Integer(str[0]);
					totalParcelas = new Integer(str[1]);
				} catch (Exception e) {
				}
				if (totalParcelas == null || countParcelas == null)
					return transacoes;

				for (Transacao trans : transacoes) {
					trans.setNumeroParcela(countParcelas + "/" + totalParcelas);
					countParcelas++;
				}
			}
		}
		return transacoes;
	}

	/**
	 * Examples: "5" gives 5, and "3/10" gives 10 − 3 + 1 = 8. Empty or unparseable text gives 1.
	 * Any result below 1, such as "0" or "10/3", is raised to 1.
	 */
	public Integer getNumeroParcelas() {
		Integer numeroParcelas = 1;
		try {
			numeroParcelas = new Integer(tfNrParcelas.getValue());
		} catch (Exception e) {
		}

		if (tfNrParcelas.getValue().contains("/")) {
			String[] str = tfNrParcelas.getValue().split("/");
			if (str.length > 1) {
				try {
					Integer start = new Integer(str[0]);
					Integer end = new Integer(str[1]);
					numeroParcelas = (end - start) + 1;
				} catch (Exception e) {

				}
			}
		}
		if (numeroParcelas < 1)
			numeroParcelas = 1;
		return numeroParcelas;
	}

	public ArrayList<ICentroCusto> getCentrosCusto() {
		// Hands out the table's own rows, so the saved items carry the same objects the table
		// shows.
		return tableCentroCusto.getDados();
	}

	/**
	 * No project in this class, so saved items get a null project id.
	 */
	public Integer getIdProjeto() {
		return null;
	}

	public void limparCampos() {
		tfDescricao.clear();
		lovPlanoConta.clear();
		lovFornecedor.clear();
		lovUnidadeFisica.clear();
		tfValor.clear();
		tfValorTotal.clear();
		tfPercentual.clear();
		tfDataVencimento.clear();
		tfDataPrevisaoPagamento.clear();
		tfDataEntradaNF.clear();
		tfDataCompetencia.clear();
		tfNrParcelas.clear();
		tfNotaFiscal.clear();
		tfValorRetencao.clear();
		tfValorLiquido.clear();

		// After clearing, listarRateios finds no chart account and leaves the combo empty. The
		// explicit listarCentrosCusto then empties the table, which listarRateios skipped.
		listarRateios();
		listarCentrosCusto();
		tfDescricao.requestFocus();
	}

	/**
	 * Checks run in order and the first failure informs the user and, for most checks, focuses the
	 * field. Some checks ask for confirmation instead, and a "No" answer stops the save.
	 */
	@Override
	protected boolean validaCampos() {
		if (tfDescricao.getValue().trim().equals("")) {
			MessagesDialog.informMessage(this, "Informe a descrição");
			tfDescricao.requestFocus();
			return false;
		}
		if (lovPlanoConta.getValue() == null) {
			MessagesDialog.informMessage(this, "Informe o plano de conta");
			lovPlanoConta.getTfDescricao().requestFocus();
			return false;
		}
		if (lovFornecedor.getValue() == null) {
			MessagesDialog.informMessage(this, "Informe o fornecedor");
			lovFornecedor.getTfDescricao().requestFocus();
			return false;
		}
		if (tfValor.getValue() == null) {
			MessagesDialog.informMessage(this, "Informe o valor");
			tfValor.requestFocus();
			return false;
		}
		if (tfDataVencimento.getValue() == null) {
			MessagesDialog.informMessage(this, "Informe a data de vencimento");
			tfDataVencimento.getComponentEditor().requestFocus();
			return false;
		}

		// tfValor is known to be non-null here because of the check just above.
		if (tfValorRetencao.getValue() != null && tfValorRetencao.getValue() > tfValor.getValue()) {
			MessagesDialog.informMessage(this, "O valor retido não pode ser maior que o valor bruto");
			tfValorRetencao.getComponentEditor().requestFocus();
			return false;
		}

		Double total = tfValorTotal.getValue();

		// Exact comparison. With the totals visible, an empty table gives 0.0 and fails against
		// any positive net value, so at least one cost center is needed.
		if (total == null || total.doubleValue() != tfValorLiquido.getValueNotNullable().doubleValue()) {

			/**
			 * Nao valida nada, se o rateio das despesas e percentual estiver invisivel e o
			 * usuario nao visualizar aquela tela, nao vai informar valores para rateio
			 */

			if (tfValorTotal.isVisible()) {
				MessagesDialog.informMessage(this, "A soma do valor de rateio dos centros de custo não pode ser diferente do valor da conta a pagar");
				return false;
			}
		}

		// Only plain digit strings are checked. Ranges such as "2/5" pass through to
		// getNumeroParcelas.
		if (tfNrParcelas.getValue() != null && tfNrParcelas.getValue().matches("[0-9]+") && Integer.parseInt(tfNrParcelas.getValue()) < 1) {
			MessagesDialog.informMessage(this, "O número de parcelas não pode ser menor do que 1");
			tfNrParcelas.getComponentEditor().requestFocus();
			return false;
		}

		if (!validaContasRedutoras())
			return false;

		// Looks for one active expense from the same supplier with the same invoice number and
		// asks before saving a duplicate. Lookup errors are printed and the save goes on.
		if (tfNotaFiscal.getValue() != null && tfNotaFiscal.isVisible() && !tfNotaFiscal.getValue().trim().equals("")) {
			Transacao t = new Transacao();
			t.setIdPagador(lovFornecedor.getObject().getIdPerfil());
			t.setStatus(Transacao.ATIVO);
			t.setOperacao(Transacao.DESPESA);
			t.setNotaFiscal(tfNotaFiscal.getValue().trim());
			try {
				ArrayList<Transacao> trans = with().findByOthersFields(t, Session.getUsuario(), "", "", 1);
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

		// emitir alerta para usuario informar se a conta a pagar nao tiver nota fiscal
		// associada
		if (tfNotaFiscal.isVisible() && Validate.isNullOrEmpty(tfNotaFiscal.getValue()) && FinanceiroPerfil.getConfig() != null
				&& Validate.eq(FinanceiroPerfil.getConfig().getEmitirAlertaNotaFiscalContaPagar(), 1)) {
			// Returns the user's answer directly, so the withholding warning below is not reached
			// when this alert is shown.
			return MessagesDialog.confirmMessageSimNao(this, "Confirmação", "Deseja deixar esta Conta a Pagar sem a identificação da Nota Fiscal ?") ? true : false;
		}

		if (tfValorRetencao.getValue() != null && tfValorRetencao.getValue() > 0 && FinanceiroPerfil.getConfig().getIdPlanoContaRetencaoImposto() == null) {
			if (!MessagesDialog.confirmMessageSimNao(this, "Alerta!",
					"Você informou um valor de retenção de imposto porém não tem um plano de contas configurado.\n\n" + "Para o sistema criar esta a parcela "))
				return false;

		}

		return true;
	}

	/**
	 * Blocks chart accounts marked as reducing (redutora equal to 1).
	 */
	protected boolean validaContasRedutoras() {
		PlanoConta pc = lovPlanoConta.getObject();

		if (pc != null && Validate.eq(pc.getRedutora(), 1)) {
			MessagesDialog.informMessage(this, "Não é permitido realizar lançamentos em planos de conta redutores");
			return false;
		}

		return true;
	}

	/**
	 * Left empty: the form is filled through refreshCamposTransacao.
	 */
	@Override
	public void refreshCampos() {

	}

	/**
	 * Returns null: saving builds its own objects in salvar.
	 */
	@Override
	public Object populaObjeto(Object obj) {
		return null;
	}

	/**
	 * Left empty in this form.
	 */
	protected void sobreEsteRegistro() {

	}

}

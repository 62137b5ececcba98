/*
 * A Swing form that shows one financial transaction and lets the user change how each of its items
 * is split among cost centers. It also lets the user change the item's plan account and agreement,
 * and view or cancel the transaction's payments and write-offs. The constructor stores the
 * transaction and calls refreshCampos, which loads the items and selects the first one. The
 * selected row of tableItens then drives almost everything else: the cost-center table, the rateio
 * template combo, and every split calculation read it. Split edits are saved at once through the
 * managers and then reloaded. calculaRateioPercentual ends by starting processarDados, which
 * reprocesses the transaction's accounting movements in a background Loader.
 */
package financeiro.gui.dre;

import base.beansutils.FinanceiroUtil;
import base.gui.Botao;
import base.gui.GuiUtil;
import base.gui.actions.IAction;
import base.gui.annotation.Permissao;
import base.gui.cadastros.FrameCadastroModelo2;
import base.gui.components.button.ButtonPopUp;
import base.gui.menu.personalizado.AbstractMenuPersonalizado;
import base.gui.security.PermissoesController;
import base.manager.local.FacadeFactoryLocal;
import base.security.Session;
import base.util.StringUtil;
import base.util.validate.Validate;

import financeiro.config.ConfiguracaoGratuidades;
import financeiro.gui.cadastros.FrameCadastroConvenio;
import financeiro.gui.consultas.FrameConsultaCentroCusto;
import financeiro.gui.consultas.FrameConsultaConvenio;
import financeiro.gui.consultas.FrameConsultaPlanoConta;
import financeiro.gui.table.totais.TotalSaldoOperacao;
import financeiro.manager.CentroCustoManager;
import financeiro.manager.MovimentacaoManager;
import financeiro.manager.TransacaoBaixaManager;
import financeiro.manager.TransacaoManager;
import financeiro.manager.TransacaoRecebimentoManager;
import financeiro.manager.contabil.MovimentoContabilManager;
import financeiro.persistencia.tables.CentroCusto;
import financeiro.persistencia.tables.Convenio;
import financeiro.persistencia.tables.PlanoConta;
import financeiro.persistencia.tables.RateioCentroCusto;
import financeiro.persistencia.tables.RateioPlanoConta;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.TransacaoBaixa;
import financeiro.persistencia.tables.TransacaoCentroCusto;
import financeiro.persistencia.tables.TransacaoItem;
import financeiro.persistencia.tables.TransacaoRecebimento;
import financeiro.persistencia.tables.dre.MovimentoContabil;
import financeiro.persistencia.tables.gestao.ConsolidacaoTransacao;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.rmi.RemoteException;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import jdaap.exceptions.GuiException;
import jdaap.gui.FrameConfig;
import jdaap.gui.components.combo.JComboBoxFlex;
import jdaap.gui.components.data.SQLData;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.loader.Loader;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.scroll.Scroll;
import jdaap.gui.components.tabbed.Tabbed;
import jdaap.gui.components.table.BooleanCellEditor;
import jdaap.gui.components.table.BooleanCellRenderer;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.components.table.ColumnRenderer;
import jdaap.gui.components.table.DoubleCellEditor;
import jdaap.gui.components.table.IChangeSelection;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.components.table.TableModelBase;
import jdaap.gui.components.table.TotalColumnSoma;
import jdaap.gui.components.text.DoubleTextField;
import jdaap.gui.components.text.TextField;
import jdaap.gui.consulta.IResultConsulta;
import jdaap.gui.images.Imagens;
import jdaap.gui.menu.IMenuPersonalizado;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;

/**
 * Access to the form is checked against this permission key; several actions inside check further
 * keys of their own.
 */
@Permissao(type = "FORM", value = "cadastro.edicao.rateio.centro.custo")
public class FrameCadastroEdicaoRateioCentroCusto extends FrameCadastroModelo2 {

	/**
	 * The transaction on display. cancelaRecebimento and atualizarSituacaoTransacao replace it
	 * with a freshly loaded copy, so code must read the field each time rather than keep a
	 * reference to it.
	 */
	protected Transacao transacao;
	/**
	 * Built only when the user may edit item values; right-clicking tfValor shows it, and the
	 * mouse listener checks it for null.
	 */
	private JPopupMenu popupMenu;
	
	/**
	 * The transaction must be assigned before refreshCampos, because refreshCampos reads the field
	 * to fill the header and load every table.
	 */
	public FrameCadastroEdicaoRateioCentroCusto(Window window, boolean modal, Transacao transacao) {
		super(window, modal);
		this.transacao = transacao;
		refreshCampos();
		
	}

    protected TextField				tfIdTransacao;
    protected SQLData					tfDataVencimento;
    protected SQLData					tfDataCompetencia;
    protected DoubleTextField			tfValor;
    protected DoubleTextField			tfValorOriginal;
    protected TextField				tfSituacao;
    /**
     * Holds the RateioPlanoConta templates of the selected item's plan account;
     * listarRateiosPlanoConta fills it and aplicarRateio reads the chosen entry.
     */
    protected JComboBoxFlex					tfRateios;
    protected Botao				btAplicarRateio;
    /**
     * One row per TransacaoItem of the transaction. Its single selected row decides which cost
     * centers, totals and templates are shown.
     */
    protected TableBase				tableItens;
    /**
     * Rows are the TransacaoCentroCusto records of the selected item; the Percentual and Valor
     * cells can be edited and each edit is saved at once.
     */
    protected TableBase				tableCentros;
    protected TextField				tfOperacao;
    protected TextField				tfMotivo;
    protected TextField				tfStatus;
    /**
     * Read-only sum of the Valor column of tableCentros, recomputed by listaCentrosCusto.
     */
    protected DoubleTextField			tfTotal;
    protected Botao				btAdicionarCentro;
    protected Botao				btRemoverCentro;
    protected Botao				btAlterarPlanoConta;
    protected Botao				btRemoverItem;
    protected Botao				btDadosConvenio;
    protected Botao				btVincularConvenio;
    protected Botao				btCancelarRecebimento;
    protected Botao				btCancelarBaixa;
    protected ButtonPopUp				btCalc;
    protected Panel					panelTransacao;
    /**
     * Tabs for payments, write-offs and consolidations, placed inside the transaction header panel
     * rather than in the main tabs.
     */
    protected Tabbed					tab1;
    protected TableBase				tableRecebimentos;
    protected Scroll					scrollRecebimentos;
    protected Panel					panelRecebimentos;
    protected TableBase				tableBaixas;
    protected Scroll					scrollBaixas;
    protected Panel					panelBaixas;
    protected TableBase				tableConsolidacoes;
    protected Scroll					scrollConsolidacoes;
    protected Panel					panelConsolidacoes;
    /**
     * Main tabs; the accounting-movements tab exists only when the configuration enables it.
     */
    protected Tabbed					tabPrincipal;
    protected Scroll 					scrollMovimentos;
	protected Panel 					panelMovimentosContabeis;
	protected TableBase 				tableMovimentos;
	
	/**
	 * Builds the whole layout once: the header panel, the items and cost-center tables side by
	 * side, and the accounting-movement, payment, write-off and consolidation tables. Each table
	 * gets a setValueAt override or listener that saves the edit and reloads.
	 */
	public void initComponents() {
		initTelaInfo("Edição de Rateio de Centro de Custo","Informe os dados do rateio...", "rateio_40.png");
		
		// The header fields only display transaction data. Nothing in this class reads them back
		// for saving, and the save button is hidden at the end.
		tfIdTransacao        = new TextField();
		tfSituacao           = new TextField();
		tfDataVencimento     = new SQLData();
		tfDataCompetencia    = new SQLData();
		tfValor              = new DoubleTextField();
		tfValorOriginal      = new DoubleTextField();
		tfOperacao           = new TextField();
		tfMotivo             = new TextField();
		tfStatus             = new TextField();
		btAlterarPlanoConta  = new Botao(this, "Alterar Plano de Conta");
		btDadosConvenio      = new Botao(this, "Dados Convênio");
		btVincularConvenio   = new Botao(this, "Vincular Convênio");
		// The last argument is a permission key, so these buttons depend on the user holding it.
		btRemoverItem        = new Botao(this, "Remover Item", null, 'T', "controle.movimentacao.remover.item.transacao");
		btCancelarRecebimento = new Botao(this, "", "remover_20.png", 'C', "controle.movimentacao.remover.item.transacao");
		btCancelarBaixa      = new Botao(this, "", "remover_20.png", 'C', "controle.movimentacao.remover.item.transacao");
		tfTotal              = new DoubleTextField();
		btAdicionarCentro   = new Botao(this);
		btRemoverCentro     = new Botao(this);
		btAdicionarCentro.setIcon(Imagens.getInstance().createIcon("adicionar_20.png"));
		btRemoverCentro.setIcon(Imagens.getInstance().createIcon("remover_20.png"));
		
		tfIdTransacao.setPreferredSize(100, 23);
		tfIdTransacao.setState(false);
		tfSituacao.setState(false);
		tfDataVencimento.setState(false);
		tfDataCompetencia.setState(false);
		tfValor.setState(false);
		tfValorOriginal.setState(false);
		tfOperacao.setState(false);
		tfIdTransacao.setState(false);
		tfMotivo.setState(false);
		tfStatus.setState(false);
		tfSituacao.setPreferredSize(100, 23);
		tfOperacao.setPreferredSize(100, 23);
		tfValor.setPreferredSize(100, 23);
		tfValorOriginal.setPreferredSize(100, 23);
		tfMotivo.setPreferredSize(200, 23);
		tfStatus.setPreferredSize(100, 23);
		
		panelCenter.setLayout(new GridBagLayout());
		
		Panel panel = new Panel();
		
		
		panelTransacao = new Panel();
		panelTransacao.setLineBorderTitle("Transação");
		
		panelTransacao.add(new Label("Código:")       , label().line(0).col(0));
		panelTransacao.add(tfIdTransacao        , grid().line(0).col(1).fill());
		panelTransacao.add(new Label("Vencimento:")   , label().line(1).col(0));
		panelTransacao.add(tfDataVencimento     , grid().line(1).col(1).fill());
		panelTransacao.add(new Label("Valor:")        , label().line(2).col(0));
		panelTransacao.add(tfValor              , grid().line(2).col(1).fill());
		panelTransacao.add(new Label("Valor Original:"), label().line(3).col(0));
		panelTransacao.add(tfValorOriginal, grid().line(3).col(1).fill());
	
		panelTransacao.add(new Label("Situação:"), label().line(0).col(2));
		panelTransacao.add(tfSituacao    , grid().line(0).col(3).west());
		panelTransacao.add(new Label("Mov.:"), label().line(1).col(2));
		panelTransacao.add(tfOperacao, grid().line(1).col(3).west());
		panelTransacao.add(new Label("Motivo:")      , label().line(2).col(2));
		panelTransacao.add(tfMotivo      , grid().line(2).col(3));
		panelTransacao.add(new Label("Status:")      , label().line(3).col(2));
		panelTransacao.add(tfStatus      , grid().line(3).col(3).west());
		
		panelTransacao.add(new Label("Competência:")   , label().line(4).col(0));
		panelTransacao.add(tfDataCompetencia    , grid().line(4).col(1).fill());
		
		panel.add(panelTransacao, grid().line(0).col(0).width(2).west().both());
		
		
		Panel panelItens = new Panel();
		panelItens.setLineBorderTitle("Itens da Transação");
		
		// The permission is read once here. It decides whether the Valor and Aplic Convênio item
		// cells and the receipt discount and charge cells are editable, and whether the tfValor
		// popup is built; a change in permission later does not affect an open form.
		boolean editarValorItem = isEditarValorItem();
		
		ArrayList<CellConfig> columns = new ArrayList<CellConfig>();
		columns.add(new CellConfig("Nr."       , "$nr"                        , 40));
		columns.add(new CellConfig("OP"        , "operacao"                   , 30));
		columns.add(new CellConfig("Descrição" , "descricao"                  , 150));
		columns.add(new CellConfig("Valor"     , "valor"                      , 80, editarValorItem));
		columns.add(new CellConfig("Plano de Conta"     , "_descricaoPlanoConta"          , 80));
		columns.add(new CellConfig("ID Item"    , "idTransacaoItem"                 , 80));
		columns.add(new CellConfig("ID Plano", "idPlanoConta"          , 80));
		columns.add(new CellConfig("ID Convênio", "idConvenio"          , 80));
		columns.add(new CellConfig("Aplic Convênio", "aplicaConvenio"          , 80, editarValorItem));
		columns.add(new CellConfig("Tipo Conta", "_planoContaTipoConta"          , 80));
		columns.add(new CellConfig("Grupo de Contas", "_planoContaIdGrupoContas"          , 80));
		
		// Overrides setValueAt without calling super, so a cell edit only changes the
		// TransacaoItem itself and is saved through MovimentacaoManager. On a save error,
		// refreshCampos reloads the items from the database and discards the local change.
		tableItens = new TableBase(columns, true) {
			public void setValueAt(Object value, int row, int col) {
				String colName = getColumnName(col);
				// Only a Double is applied to Valor and only an Integer to Aplic Convênio; a value
				// of any other type, or any other column, is dropped silently.
				if ("Valor".equals(colName) && value instanceof Double) {
					TransacaoItem ti = (TransacaoItem) tableItens.getDados().get(row);
					ti.setValor((Double) value);
					ti.setDadosBasicos(Session.getUsuario(), false);
					try {
						with(MovimentacaoManager.class).updateItemMovimentacao(ti, ti.getIdTransacao(), Session.getUsuario());
						// A new item value changes the money behind each percentage, so the split
						// is recomputed from the percentages and the centers are reloaded to show
						// the new values.
						calculaRateioPercentual();
						listaCentrosCusto();
					} catch (RemoteException e) {
						e.printStackTrace();
						MessagesDialog.showException(FrameCadastroEdicaoRateioCentroCusto.this, e);
						refreshCampos();
					} catch (GenericException e) {
						e.printStackTrace();
						MessagesDialog.showException(FrameCadastroEdicaoRateioCentroCusto.this, e);
						refreshCampos();
					}	
					
				}else if ("Aplic Convênio".equals(colName) && value instanceof Integer) {
					TransacaoItem ti = (TransacaoItem) tableItens.getDados().get(row);
					ti.setAplicaConvenio((Integer) value);
					ti.setDadosBasicos(Session.getUsuario(), false);
					try {
						with(MovimentacaoManager.class).updateItemMovimentacao(ti, ti.getIdTransacao(), Session.getUsuario());
					} catch (RemoteException e) {
						e.printStackTrace();
						MessagesDialog.showException(FrameCadastroEdicaoRateioCentroCusto.this, e);
						refreshCampos();
					} catch (GenericException e) {
						e.printStackTrace();
						MessagesDialog.showException(FrameCadastroEdicaoRateioCentroCusto.this, e);
						refreshCampos();
					}	
					
				}
			};	
		};
		
		// Shows "+" when the operation equals PlanoConta.SOMA and "-" for anything else, including
		// null.
		tableItens.getColumn("OP").setCellRenderer(new ColumnRenderer() {
			protected void setValue(Object value) {
				if (value != null && PlanoConta.SOMA.equals(value)) {
					super.setValue("+");
				}else {
					super.setValue("-");
				}
			}
		});
		
    	tableItens.getColumn("Aplic Convênio").setCellEditor(new BooleanCellEditor());
		tableItens.getColumn("Aplic Convênio").setCellRenderer(new BooleanCellRenderer());
		
		// Unlike the plain sums used on the other tables, this footer uses TotalSaldoOperacao on
		// the valor field.
		tableItens.addTotalColumn("Valor", new TotalSaldoOperacao("valor"));
		
		// Colors the account type cell: "S" gets light red, any other value light green, and null
		// white. Every cell is centered.
		tableItens.getColumn("Tipo Conta").setCellRenderer(new ColumnRenderer() {
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
				Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				
				if (value != null) {
					if ("S".equals(value.toString())) {
						comp.setBackground(GuiUtil.getVermelhoClaro());
					}else {
						comp.setBackground(GuiUtil.getVerdeClaro());
					}
				}else {
					comp.setBackground(Color.white);
				}
				
				this.setHorizontalAlignment(ColumnRenderer.CENTER);
				return comp;
			}; 
		});
		
		// Shows only whether the item's plan account has a group: "S" when the id is present, "N"
		// when null. The id itself is not displayed.
		tableItens.getColumn("Grupo de Contas").setCellRenderer(new ColumnRenderer() {
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
				Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				if (value != null) {
					this.setText("S");
				}else {
					this.setText("N");
				}
				
				this.setHorizontalAlignment(ColumnRenderer.CENTER);
				return comp;
			}; 
		});
		
		// Context-menu entry on the items table; it does the same as the "Remover convênio item"
		// menu action.
		JMenuItem item = new JMenuItem();
		item.setAction(new AbstractAction() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				removeConvenioTransacao();
			}
		});

		item.setText("Remover o convênio na transação");
		
		tableItens.addPopupMenuListener();
		tableItens.getPopupMenu().add(item);
		tableItens.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		// The cost centers and the rateio templates both belong to the selected item, so both are
		// reloaded whenever the selection changes.
		tableItens.addItemChangeSelection(new IChangeSelection() {
			public void onChangeSelection() {
				listaCentrosCusto();
				listarRateiosPlanoConta(); // chamar a lista de rateio do plano de conta
			}
		});
		
		Scroll scroll1 = new Scroll(tableItens);
		scroll1.setPreferredSize(new Dimension(400, 220));
		panelItens.add(scroll1, grid().expandAll().width(10));
		panelItens.add(btAlterarPlanoConta, grid().west().line(2));
		panelItens.add(btDadosConvenio, grid().west().line(2).col(1));
		panelItens.add(btVincularConvenio, grid().west() .line(2).col(2));
		panelItens.add(btRemoverItem, grid().west() .line(2).col(3).west());
		btAlterarPlanoConta.addActionListener(new ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				alterarPlanoConta();
			};
		});
		
		btDadosConvenio.addActionListener(new ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				dadosConvenio();
			};
		});
		
		btVincularConvenio.addActionListener(new ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				vincularConvenio();
			};
		});
		
		btRemoverItem.addActionListener(new ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				actionRemoverItem();
			};
		});

		panel.add(panelItens, grid().line(1).col(0).expandAll());
		
		//-----------------
		Panel panelCentros = new Panel();
		panelCentros.setLineBorderTitle("Valor de Rateios por Centro de Custo");
		
		Panel panelRat = new Panel();
		// Starts empty; the display text comes from the "_rateio" property and the key from
		// "idRateio".
		tfRateios = new JComboBoxFlex(new ArrayList(),"_rateio", "idRateio");
		tfRateios.setPreferredSize(new Dimension(150,23));
		btAplicarRateio = new Botao(this, "Aplicar Rateio");
		
		btAplicarRateio.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				aplicarRateio();
			}
		});
		
		// Only Percentual and Valor are editable, according to the Boolean flags. After super
		// stores the value, a Percentual edit (column 2) recomputes values from percentages. Any
		// other edit, which can only be Valor, recomputes percentages from values, and then the
		// table is reloaded from the database.
		TableModelBase model = new TableModelBase(new ArrayList(), new String[] {"Nr.", "Centro de Custo", "Percentual", "Valor"},
				new String[] {"$nr", "_centroCusto", "percentual", "valor"}, new Boolean[] { Boolean.FALSE, Boolean.FALSE, Boolean.TRUE, Boolean.TRUE} ) {
			
			public void setValueAt(Object value, int row, int col) {
				super.setValueAt(value, row, col);
				if (col == 2) {
					calculaRateioPercentual();
				}else {
					calculaRateioValor();
				}
				
				listaCentrosCusto();
			}
		};
		
		// Fixed widths for the four columns. With auto-resize off, the scroll pane scrolls
		// horizontally instead of squeezing the columns.
		tableCentros = new TableBase(model, new Integer[] {50,180,80,80}, new Integer[] {}, true);
		tableCentros.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		// Footer sums let the user check that the percentages reach 100 and the values reach the
		// item value.
		tableCentros.addTotalColumn("Percentual", new TotalColumnSoma("percentual"));
		tableCentros.addTotalColumn("Valor", new TotalColumnSoma("valor"));
		
		panelRat.add(new Label("Rateio:")   , label().line(0).col(0));
		panelRat.add(tfRateios              , grid().line(0).col(1).expandHorizontal().fill());
		panelRat.add(btAplicarRateio           , grid().line(0).col(2));
		
		panelCentros.add(panelRat          , grid().line(0).col(0).width(3).fill());
		
		Scroll scroll2 = new Scroll(tableCentros);
		scroll2.setPreferredSize(new Dimension(400, 200));
		
		panelCentros.add(scroll2                    , grid().expandAll().width(3).line(1).col(0));
		
		Panel panelTotal = new Panel();
		tfTotal.setPreferredSize(100,23);
		panelTotal.add(new Label("Total:")          , label().line(2).col(0));
		panelTotal.add(tfTotal                      , grid().line(2).col(1));
		tfTotal.setEditable(false);
		tfTotal.setBackground(Color.white);
		
		panelCentros.add(panelTotal          , grid().line(2).col(1).width(2).east());
		
		// Popup button whose only entry gives the whole item value to the first cost center.
		btCalc = new ButtonPopUp(this, "Calc");
		btCalc.setPreferredSize(new Dimension(70,25));
		btCalc.addMenuItem("Calcula rateio Unico Centro de Custo", null, null, new AbstractAction() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				calculaRateioUnicoCentroCusto();
			};
		});
		
		Panel panelBt = new Panel();	
		btAdicionarCentro.addActionListener(new ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				adicionarCentroCusto();
			};
		});
		
		btRemoverCentro.addActionListener(new ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				removerCentroCusto();
			};
		});
		
		btCalc.setMnemonic('C');
		panelBt.add(btAdicionarCentro , grid());
		panelBt.add(btRemoverCentro , grid());
		panelBt.add(btCalc , grid());
		panelCentros.add(panelBt , grid().line(2).col(0).west());
		
		panel.add(panelCentros, grid().line(1).col(1).expandAll());
		
		
		//listar movimentos
		columns = new ArrayList<CellConfig>();
		
		columns.add(new CellConfig("ID",           "idMovimentoContabil", 50));
		columns.add(new CellConfig("Valor"   ,     "valorMovimento", 70));
		columns.add(new CellConfig("Data"   ,     "dataMovimento", 100));
		columns.add(new CellConfig("C.Crédito"   ,     "contaCredito", 70));
		columns.add(new CellConfig("C.Débito"   ,     "contaDebito", 70));
		columns.add(new CellConfig("fatur"   ,     "isBruto", 50));
		columns.add(new CellConfig("pagto"   ,     "isPagto", 50));
		columns.add(new CellConfig("baixa"   ,     "isBaixa", 50));
		columns.add(new CellConfig("conv"   ,     "isConvenio", 50));
		columns.add(new CellConfig("desc"   ,     "isDesconto", 50));
		columns.add(new CellConfig("encar"   ,     "isEncargo", 50));
		columns.add(new CellConfig("finan"   ,     "isFinanciamento", 50));
		columns.add(new CellConfig("adian"   ,     "isAdiantamento", 50));
		columns.add(new CellConfig("liq.adi"   ,     "isLiquidacaoAdiantamento", 50));
		columns.add(new CellConfig("dedutor"   ,     "isItemDedutor", 50));
		
		tableMovimentos = new TableBase(columns, true) {
			public void setValueAt(Object aValue, int row, int column) {
				String colName = getColumnName(column);
				
				Double valor = null;
				
				try {
					valor = new Double(String.valueOf(aValue));
				}catch(Exception e) {
					
				}
				
				if (valor == null) return;
				
				if (tableMovimentos.getDados().size() <= row) return;
				
				MovimentoContabil mov = (MovimentoContabil) tableMovimentos.getDados().get(row);
				
				if (mov == null) return;
				
				
			}
		};
		
		tableMovimentos.getColumn("fatur").setCellRenderer(new BooleanCellRenderer());
		tableMovimentos.getColumn("pagto").setCellRenderer(new BooleanCellRenderer());
		tableMovimentos.getColumn("baixa").setCellRenderer(new BooleanCellRenderer());
		tableMovimentos.getColumn("conv").setCellRenderer(new BooleanCellRenderer());
		tableMovimentos.getColumn("desc").setCellRenderer(new BooleanCellRenderer());
		tableMovimentos.getColumn("encar").setCellRenderer(new BooleanCellRenderer());
		tableMovimentos.getColumn("finan").setCellRenderer(new BooleanCellRenderer());
		tableMovimentos.getColumn("adian").setCellRenderer(new BooleanCellRenderer());
		tableMovimentos.getColumn("liq.adi").setCellRenderer(new BooleanCellRenderer());
		tableMovimentos.getColumn("dedutor").setCellRenderer(new BooleanCellRenderer());
		
			
		tableMovimentos.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				int r = tableMovimentos.rowAtPoint(e.getPoint());
				
				if (r >= 0 && r < tableMovimentos.getRowCount()) {
					tableMovimentos.setRowSelectionInterval(r, r);
				}
				
				if (SwingUtilities.isRightMouseButton(e)) {
					JPopupMenu popup = new JPopupMenu();
					
					JMenuItem item = new JMenuItem();
					item.setAction(new AbstractAction() {
						
						public void actionPerformed(ActionEvent evt) {
							
						}
					});
					item.setText("Cancelar Recebimento");
					popup.add(item);
					popup.show(tableMovimentos, e.getX(), e.getY());
				}
			}
		});
		
		
		scrollMovimentos = new Scroll(tableMovimentos);
		scrollMovimentos.setPreferredSize(400, 200);
		
		panelMovimentosContabeis = new Panel();
		panelMovimentosContabeis.add(scrollMovimentos, grid().pos(0, 0).expandAll());
	
		
		// The data tab is always present. The accounting-movements tab is added only when
		// habilitarMovimentoContabil returns true.
		tabPrincipal = new Tabbed();
		tabPrincipal.add("Dados da transação", panel);
		if (habilitarMovimentoContabil()) {
			tabPrincipal.add("Movimentos Contábeis", panelMovimentosContabeis);
		}
		
		// The tab is matched by its title, so the movements are reloaded from the database each
		// time that tab is selected. When the tab was not added, the check never matches.
		tabPrincipal.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				if ("Movimentos Contábeis".equals(tabPrincipal.getTitleAt(tabPrincipal.getSelectedIndex()))) {
					listarMovimentos(transacao);
				}
				
			}
		});
		
		// panelCenter is assumed to come from FrameCadastroModelo2; it is set to GridBagLayout
		// above and holds only the tabs.
		panelCenter.add(tabPrincipal , grid().expandAll().margin(5));
		
		// The same value and operation changes are also offered in the Ajustes menu of
		// getConstrutorMenu. This popup only adds a right-click shortcut on the value field.
		if (editarValorItem) {
			popupMenu = new JPopupMenu();
	        tfValor.addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent e) {
					if (SwingUtilities.isRightMouseButton(e) && popupMenu != null) {
	                    popupMenu.show(tfValor, e.getX(), e.getY());
	                }
					super.mouseClicked(e);
				}
			});
	        
	        JMenuItem miAlterarValor = new JMenuItem("Alterar Valor Liquido Transação");
	        miAlterarValor.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					alterarValorLiquidoTransacao();
				}
			});
	        popupMenu.add(miAlterarValor);
	        
	        JMenuItem miAlterarValorOriginal = new JMenuItem("Alterar Valor Original Transação");
	        miAlterarValorOriginal.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					alterarValorOriginalTransacao();
				}
			});
	        popupMenu.add(miAlterarValorOriginal);
	        
	        
	        JMenuItem miAlterarTipoMovReceita = new JMenuItem("Alterar Tipo de Movimento para Receita (+)");
	        miAlterarTipoMovReceita.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					alterarTipoMovimentoReceita();
				}
	        });
	        popupMenu.add(miAlterarTipoMovReceita);
	        
	        JMenuItem miAlterarTipoMovDespesa = new JMenuItem("Alterar Tipo de Movimento para Despesa (-)");
	        miAlterarTipoMovDespesa.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					alterarTipoMovimentoDespesa();
				}
	        });
	        
	        popupMenu.add(miAlterarTipoMovDespesa);
		}
        
        // recebimentos
		columns = new ArrayList<CellConfig>();
		
		columns.add(new CellConfig("ID",           "idTransacaoRecebimento", 50));
		columns.add(new CellConfig("Data Pagto"   ,   "dataRecebimento", 100));
		columns.add(new CellConfig("Pago"         ,   "valorRecebido", 70));
		columns.add(new CellConfig("Descontos"    ,   "valorDescontos", 70, editarValorItem));
		columns.add(new CellConfig("Encargos"     ,   "valorEncargos", 70, editarValorItem));
		columns.add(new CellConfig("Conta"   ,     "_conta", 70));
		columns.add(new CellConfig("Status"      ,   "status"         , 60));
		
		// Overrides setValueAt without calling super. The new value is parsed through
		// String.valueOf, so null or any text that is not a number fails to parse and the edit is
		// ignored. Edits to rows outside the data list are ignored too.
		tableRecebimentos = new TableBase(columns, true) {
			public void setValueAt(Object aValue, int row, int column) {
				String colName = getColumnName(column);
				Double valor = null;
				
				try {
					valor = new Double(String.valueOf(aValue));
				}catch(Exception e) {
					
				}
				
				if (valor == null) return;
				
				if (tableRecebimentos.getDados().size() <= row) return;
				
				TransacaoRecebimento tr = (TransacaoRecebimento) tableRecebimentos.getDados().get(row);
				
				if (tr == null) return;
				
				
				// Only discounts and charges are saved, each through its own
				// TransacaoRecebimentoManager call. The list is then reloaded from the database,
				// so the cell shows the stored value whether or not the save succeeded.
				if ("Descontos".equals(colName)) {
					try {
						with(TransacaoRecebimentoManager.class).updateValorDesconto(tr.getIdTransacaoRecebimento(), valor, Session.getUsuario());
					} catch (RemoteException e) {
						e.printStackTrace();
					} catch (GenericException e) {
						e.printStackTrace();
					}
					listarRecebimentos(transacao);
				}else if ("Encargos".equals(colName)) {
					try {
						with(TransacaoRecebimentoManager.class).updateValorEncargo(tr.getIdTransacaoRecebimento(), valor, Session.getUsuario());
					} catch (RemoteException e) {
						e.printStackTrace();
					} catch (GenericException e) {
						e.printStackTrace();
					}
					listarRecebimentos(transacao);
				}
			}
		};
		
		tableRecebimentos.setAutoresizeOff();
		tableRecebimentos.setDefaultEditor(Double.class, new DoubleCellEditor());
		tableRecebimentos.addTotalColumn("Pago", new TotalColumnSoma("valorRecebido"));
		tableRecebimentos.addTotalColumn("Descontos", new TotalColumnSoma("valorDescontos"));
		tableRecebimentos.addTotalColumn("Encargos", new TotalColumnSoma("valorEncargos"));
		
		
		// A click first selects the row under the pointer, so a right-click acts on the clicked
		// row and not on an older selection.
		tableRecebimentos.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				int r = tableRecebimentos.rowAtPoint(e.getPoint());
				
				if (r >= 0 && r < tableRecebimentos.getRowCount()) {
					tableRecebimentos.setRowSelectionInterval(r, r);
				}
				
				if (SwingUtilities.isRightMouseButton(e)) {
					JPopupMenu popup = new JPopupMenu();
					
					JMenuItem item = new JMenuItem();
					item.setAction(new AbstractAction() {
						
						public void actionPerformed(ActionEvent evt) {
							cancelaRecebimento();
						}
					});
					
					item.setText("Cancelar Recebimento");
					popup.add(item);
					
					popup.show(tableRecebimentos, e.getX(), e.getY());
				}
			}
		});
		
		
		scrollRecebimentos = new Scroll(tableRecebimentos);
		scrollRecebimentos.setPreferredSize(400, 200);
		
		panelRecebimentos = new Panel();
		panelRecebimentos.add(scrollRecebimentos, grid().pos(0, 0).expandAll());
		// The button runs the same cancelaRecebimento as the table's context menu.
		panelRecebimentos.add(btCancelarRecebimento, grid().pos(0, 1).north());
		
		btCancelarRecebimento.addActionListener(e->{
			cancelaRecebimento();
		});
		
		tab1 = new Tabbed();
		tab1.addTab("Pagamentos", panelRecebimentos);
		
		columns = new ArrayList<CellConfig>();
		
		columns.add(new CellConfig("ID",           "idTransacaoBaixa", 50));
		columns.add(new CellConfig("Data Baixa"   ,   "dataBaixa", 100));
		columns.add(new CellConfig("Valor baixa"  ,   "valorBaixa", 80));
		columns.add(new CellConfig("Encargos"     ,   "valorEncargos", 70));
		columns.add(new CellConfig("Descontos"    ,   "valorDescontos", 70));
		columns.add(new CellConfig("Conta baixa"  ,   "_planoConta", 70));
		columns.add(new CellConfig("Status"       ,   "status"         , 60));
		
		tableBaixas = new TableBase(columns, true);
		tableBaixas.setAutoresizeOff();
		tableBaixas.setDefaultEditor(Double.class, new DoubleCellEditor());
		
		scrollBaixas = new Scroll(tableBaixas);
		scrollBaixas.setPreferredSize(500, 130);
		
		panelBaixas = new Panel();
		panelBaixas.add(scrollBaixas, grid().pos(0, 0).expandAll());
		panelBaixas.add(btCancelarBaixa, grid().pos(0, 1).north());
		
		btCancelarBaixa.addActionListener(e->{
			cancelarBaixa();
		});
		
		tab1.addTab("Baixas", panelBaixas);
		
		columns = new ArrayList<CellConfig>();
		
		columns.add(new CellConfig("ID",           "idConsolidacaoTransacao", 50));
		columns.add(new CellConfig("Período"       ,   "_descConsolidacao", 120));
		columns.add(new CellConfig("Consolidado",   "_consolidado", 80));
		
		tableConsolidacoes = new TableBase(columns, true);
		tableConsolidacoes.setAutoresizeOff();
		
		tableConsolidacoes.getColumn("Consolidado").setCellRenderer(new BooleanCellRenderer());
		
		scrollConsolidacoes = new Scroll(tableConsolidacoes);
		scrollConsolidacoes.setPreferredSize(500, 130);
		
		panelConsolidacoes = new Panel();
		panelConsolidacoes.add(scrollConsolidacoes, grid().pos(0, 0).expandAll());
		
		tab1.addTab("Consolidações", panelConsolidacoes);
		
		// tab1 goes in column 6, to the right of the header fields, spanning six grid rows.
		panelTransacao.add(tab1, grid().line(0).col(6).height(6).expandAll());
		
		// insertOrUpdate returns false and the save button is hidden, because every change is
		// saved by its own action as soon as it is made.
		btSalvar.setVisible(false);
	}
	
	/**
	 * Loads ConfiguracaoGratuidades by the primary key of a new, empty instance. Returns true only
	 * when the record exists and its flag equals 1. Any exception is printed and counted as
	 * disabled.
	 */
	protected boolean habilitarMovimentoContabil() {
		try {
			ConfiguracaoGratuidades cg = with().findByPrimaryKey(new ConfiguracaoGratuidades(), Session.getUsuario());
			
			if (cg == null || !Validate.eq(cg.getHabilitarMovimentoContabil(), 1)) return false;
			
			return true;
			
		}catch(Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Clears the agreement id on the selected item and saves it with a generic update. Save errors
	 * are only printed. The table is repainted from the in-memory row and not reloaded.
	 */
	protected void removeConvenioTransacao() {
		try {
			TransacaoItem ti = (TransacaoItem) tableItens.getOnlySelectedItem();
			if (ti == null) return;
			ti.setIdConvenio(null);
			with().update(ti, Session.getUsuario());
		} catch (RemoteException e1) {
			e1.printStackTrace();
		} catch (GenericException e1) {
			e1.printStackTrace();
		}
		this.tableItens.updateUI();
	}
	
	/**
	 * A receipt is never deleted: its status is set to INATIVO, which removes it from
	 * listarRecebimentos because that method loads only ATIVO rows.
	 * processarDadosTransacaoAutomatico then recomputes the transaction. The transaction is
	 * reloaded by id so the header shows the new value and situation.
	 */
	protected void cancelaRecebimento() {
		TransacaoRecebimento tr = (TransacaoRecebimento) tableRecebimentos.getOnlySelectedItem();
		
		if(tr == null) {
			MessagesDialog.informMessage(this, "Selecione um recebimento");
			return;
		}
		
		if(!MessagesDialog.confirmMessageSimNao(this, "Confirmação", "Deseja inativar o recebimento selecionado?")) return;
		
		try {
			tr.setStatus(Transacao.INATIVO);
			with().update(tr, Session.getUsuario());
			with(MovimentacaoManager.class).processarDadosTransacaoAutomatico(tr.getIdTransacao(), null, Session.getUsuario());
			Transacao t = new Transacao();
			t.setIdTransacao(transacao.getIdTransacao());
			transacao = with().findByPrimaryKey(t, Session.getUsuario());
			refreshCampos();
		}catch(Exception e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		}
	}
	
	/**
	 * Passes the selected write-off to the manager with null and an empty string as the other
	 * arguments. Only the write-off list is reloaded; the header and the other tables keep their
	 * previous contents.
	 */
	protected void cancelarBaixa() {
		try {
			TransacaoBaixa bx = (TransacaoBaixa) tableBaixas.getOnlySelectedItem();
			
			with(TransacaoBaixaManager.class).cancelarBaixaTransacao(bx, null, "", Session.getUsuario());
			
			listarBaixas(transacao);
			
		} catch (Exception e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		}
	}

	/**
	 * The prompt is prefilled with the current original value. A null answer means the dialog was
	 * cancelled. Negative input is ignored without a message, and zero is accepted.
	 */
	protected void alterarValorOriginalTransacao() {
		if (transacao == null) return;
		
		Double valor = MessagesDialog.inputDouble(this, "Informe o valor original da transação:"  , "Valor", transacao.getValorOriginal().toString());
		
		if(valor == null) return;
		
		if (valor >= 0) {
			transacao.setValorOriginal(valor);
			transacao.setDadosBasicos(Session.getUsuario(), false);
			try {
				with().update(transacao, Session.getUsuario());;
				refreshCampos();
			}catch(Exception e) {
				e.printStackTrace();
				MessagesDialog.showException(this, e);
			}
		}
	}
	
	/**
	 * Sets the operation to DESPESA and saves the whole transaction; save errors are only printed.
	 * refreshCampos then shows "DESPESA" in the operation field.
	 */
	protected void alterarTipoMovimentoDespesa() {
		if (transacao == null) return;
		
		transacao.setOperacao(Transacao.DESPESA);
		transacao.setDadosBasicos(Session.getUsuario(), false);
		try {
			with().update(transacao, Session.getUsuario());;
			refreshCampos();
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (GenericException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The same steps as alterarTipoMovimentoDespesa, but with the RECEITA operation.
	 */
	protected void alterarTipoMovimentoReceita() {
		if (transacao == null) return;
		
		transacao.setOperacao(Transacao.RECEITA);
		transacao.setDadosBasicos(Session.getUsuario(), false);
		try {
			with().update(transacao, Session.getUsuario());;
			refreshCampos();
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (GenericException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Same prompt rules as alterarValorOriginalTransacao. On a save failure the previous value is
	 * put back into the in-memory transaction, so the header does not keep showing a value that
	 * was not stored.
	 */
	protected void alterarValorLiquidoTransacao() {
		if (transacao == null) return;
		
		Double valor = MessagesDialog.inputDouble(this, "Informe o valor líquido da transação:"  , "Valor", transacao.getValor().toString());
		
		if(valor == null) return;
		
		if (valor >= 0) {
			Double valorAnterior = transacao.getValor();
			transacao.setValor(valor);
			transacao.setDadosBasicos(Session.getUsuario(), false);
			try {
				with().update(transacao, Session.getUsuario());;
				refreshCampos();
			} catch (RemoteException e) {
				e.printStackTrace();
				transacao.setValor(valorAnterior);
				MessagesDialog.showException(this, e);
			} catch (GenericException e) {
				e.printStackTrace();
				transacao.setValor(valorAnterior);
				MessagesDialog.showException(this, e);
			}
		}
		
	}

	/**
	 * The manager recomputes the situation on the server, and the transaction is reloaded by id to
	 * pick it up. refreshCampos runs even when a step fails, so the form then shows whatever is
	 * currently stored.
	 */
	protected void atualizarSituacaoTransacao() {
		if (transacao == null) return;
		
		try {
			
			with(TransacaoManager.class).updateSituacaoTransacao(transacao, null, Session.getUsuario());
			
			Transacao t = new Transacao();
			t.setIdTransacao(transacao.getIdTransacao());
			transacao = with().findByPrimaryKey(t, Session.getUsuario());
			
		} catch (RemoteException e1) {
			e1.printStackTrace();
		} catch (GenericException e1) {
			e1.printStackTrace();
		}
		
		this.refreshCampos();
	
	}

	/**
	 * Copies the cost centers of the selected rateio template into the selected item. Centers
	 * already present are skipped using a delimited id string. For example, with ids ",3,12,",
	 * template center 2 is checked as ",2," and inserted, while center 12 is skipped. New rows
	 * take the template percentage and a zero value.
	 */
	protected void aplicarRateio() {
		TransacaoItem ti = (TransacaoItem) tableItens.getOnlySelectedItem();
    	ArrayList<TransacaoCentroCusto> tccs = tableCentros.getDados();
    	String ids = "," + StringUtil.commafyIds(tccs, "idCentroCusto") + ",";
		
    	if (ti == null) return;
		
    	RateioPlanoConta r = (RateioPlanoConta) this.tfRateios.getObject();
    	
    	if (r != null && r.getIdRateio() != null) {
	    	RateioCentroCusto rcc = new RateioCentroCusto();
	    	rcc.setIdRateio(r.getIdRateio());
	    	try {
	    		ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
	    		ArrayList<RateioCentroCusto> al = om.findByOthersFields(rcc, Session.getUsuario());
	    		
	    		for(RateioCentroCusto rcc2 : al) {
	    			
	    			if (ids.contains("," + rcc2.getIdCentroCusto() + ",")) continue;
	    			
	    			TransacaoCentroCusto tcc = new TransacaoCentroCusto();
	    			tcc.setIdCentroCusto(rcc2.getIdCentroCusto());
	    			tcc.setPercentual(rcc2.getPercentual());
	    			tcc.setValor(0D);
	    			tcc.setStatus("ATIVO");
	    			tcc.setDadosBasicos(Session.getUsuario(), true);
	    			tcc.setIdTransacaoItem(ti.getIdTransacaoItem());
	    			
	    			om.insert(tcc, Session.getUsuario());
	    		}
	    		
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (GenericException e) {
				e.printStackTrace();
			}
    	}
    	// Reload so the new rows are in the table, recompute values from the template percentages,
    	// then reload again to show the computed values. These steps run even when no template is
    	// chosen.
    	listaCentrosCusto();
    	calculaRateioPercentual();
    	listaCentrosCusto();
	}

	/**
	 * Derives center values from their percentages for the selected item. It does nothing without
	 * a selected item or when the item value is 0. The selected center row is saved first so an
	 * edited percentage is stored before the server calculates. The accounting movements are then
	 * reprocessed in the background.
	 */
	public void calculaRateioPercentual(){
		TransacaoItem ti = (TransacaoItem) tableItens.getOnlySelectedItem();
    	TransacaoCentroCusto tcc = (TransacaoCentroCusto) tableCentros.getOnlySelectedItem();
    	try {
    		if (ti == null) return;
    		
	    	if (ti.getValor() == 0) return;
	    	
			 CentroCustoManager cm = FacadeFactoryLocal.newInstance(CentroCustoManager.class);
			 if (tcc != null) {
				 cm.update(tcc, Session.getUsuario());
			 }
			 cm.calculaRateioPercentual(ti, Session.getUsuario());
			 
			 processarDados();
		} catch (RemoteException | GenericException e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		}
    	
	}
	
	/**
	 * Derives percentages from the center values: percent = value / item value × 100, kept to 6
	 * decimals. Rows with a null or zero value are set to 0 value and 0 percent. Every row is
	 * saved through MovimentacaoManager, and the table's listener reloads the centers afterwards.
	 */
	public void calculaRateioValor() {
		TransacaoItem ti = (TransacaoItem) tableItens.getOnlySelectedItem();
		
		if (ti == null) return;
		
		Double valor = ti.getValor();
		
		if(valor == 0) return;
		
		try {
			MovimentacaoManager om = FacadeFactoryLocal.newInstance(MovimentacaoManager.class);
			 
			double total = 0;
			ArrayList<TransacaoCentroCusto> ccs = this.tableCentros.getDados();
			
			TransacaoCentroCusto rcc2 = null;
			
			for(TransacaoCentroCusto rcc: ccs) {
				if (rcc.getValor() == null || rcc.getValor() == 0) {
					if (rcc.getValor() != null && rcc.getValor() > 0) {
						total = FinanceiroUtil.soma(rcc.getValor(), total, 2);
					}else {
						rcc.setValor(0D);
						rcc.setPercentual(0D);
					}
				}else {
					total = FinanceiroUtil.soma(rcc.getValor(), total, 2);
					Double perc = FinanceiroUtil.multiplica(FinanceiroUtil.divide(rcc.getValor(), valor, 6),100d,6);
					rcc.setPercentual(perc);	
				}
				om.updateItemMovimentacao(rcc, ti.getIdTransacao(), Session.getUsuario());
				rcc2 = rcc;
			}
			
			// The last row absorbs whatever the other rows do not cover: new value = item value −
			// total + its own value. Example: item 100 with centers 60 and 0 gives a total of 60,
			// so the last row becomes 0 + 40 = 40 at 40%. With 30, 50 and 10, it becomes 20.
			if (rcc2 != null && rcc2.getValor() != null) {
				
				double v = FinanceiroUtil.subtrai(valor, total, 2);
				
				v = FinanceiroUtil.soma(rcc2.getValor(), v, 2);
				
				rcc2.setValor(v);
	    			
				Double perc = FinanceiroUtil.multiplica(FinanceiroUtil.divide(rcc2.getValor(), valor, 6),100d,6);
				rcc2.setPercentual(perc);	
				
				om.updateItemMovimentacao(rcc2, ti.getIdTransacao(), Session.getUsuario());
			}
		} catch (RemoteException e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		} catch (GenericException e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		}

	}
	
	/**
	 * Opens the agreement form for the selected item's agreement and returns silently when there
	 * is none. refreshCampos runs after the form closes, so any change made there is shown.
	 */
	public void dadosConvenio() {
		if (this.tableItens.getOnlySelectedItem() == null) return;
		TransacaoItem ti = (TransacaoItem) this.tableItens.getOnlySelectedItem();
		
		if(ti.getIdConvenio() == null) return;
		
		try {
			Convenio c = new Convenio();
			c.setIdConvenio(ti.getIdConvenio());
			c = with().findByOnlyPrimaryKey(c, Session.getUsuario());
			FrameCadastroConvenio frame = new FrameCadastroConvenio(this, true);
			frame.setObjeto(c);
			new FrameConfig(this, frame);
		} catch (Exception e) {
			e.printStackTrace();
		}
		refreshCampos();

	}	

	/**
	 * The item is removed only when one is selected, the transaction has at least two items and
	 * the user confirms. The last remaining item can never be removed here.
	 */
	protected void actionRemoverItem() {
		
		if (this.tableItens.getOnlySelectedItem() == null) {
			MessagesDialog.informMessage(this, "Selecione o item que deseja remover");
			return;
		}
		
		if (this.tableItens.getDados().size() == 1) {
			MessagesDialog.informMessage(this, "Não é possível remover, pois a transação não pode ficar sem itens.");
			return;
		}
		
		if (!MessagesDialog.confirmMessage(this, "Confirmação", "Deseja remover este item da transação?")) return;
		
		TransacaoItem ti = (TransacaoItem) this.tableItens.getOnlySelectedItem();
		
		Loader loader = new Loader(this) {
			
			// Runs in the Loader. The item's cost-center rows are found and deleted before the
			// item itself, so no center row is left pointing at a deleted item.
			public void executaAtividade(Object obj) throws GuiException {
				try {
					TransacaoCentroCusto tcc = new TransacaoCentroCusto();
					tcc.setIdTransacaoItem(ti.getIdTransacaoItem());
					
					ArrayList<TransacaoCentroCusto> itens = with().findByOthersFields(tcc, Session.getUsuario());
				
					with().deleteAll(itens, Session.getUsuario());
					
					with().delete(ti, Session.getUsuario());
					
				}catch(Exception e) {
					e.printStackTrace();
					MessagesDialog.showException(FrameCadastroEdicaoRateioCentroCusto.this, e);
				}
			}
			
			public String getStringItem(Object obj, int index) {
				return "Removendo o item da transação...";
			}
			
			// After the background work, the form reloads and the accounting movements are
			// reprocessed for the changed item set.
			public void finish() {
				refreshCampos();
				processarDados();
			}
		};
		loader.execute();
		
	}

	/**
	 * Moves the selected item to another plan account. The change is refused when any
	 * consolidation of the transaction is CONSOLIDADO: the code throws inside its own try so that
	 * the same catch shows the message and returns.
	 */
	public void alterarPlanoConta() {
		if (this.tableItens.getOnlySelectedItem() == null) return;
		TransacaoItem ti = (TransacaoItem)this.tableItens.getOnlySelectedItem();
		
		try {
			ConsolidacaoTransacao ct = new ConsolidacaoTransacao();
			ct.setIdTransacao(ti.getIdTransacao());
			
			ArrayList<ConsolidacaoTransacao> cts = with().findByOthersFields(ct, Session.getUsuario(), 
					" cf.situacao = 'CONSOLIDADO' ",null,null);
			
			if (!cts.isEmpty()) {
				throw new GenericException("O item selecionado não pode ser alterado pois a transação está consolidada");
			}
			
		} catch (Exception e1) {
			e1.printStackTrace();
			MessagesDialog.showException(this, e1);
			return;
		}
		
		// The callback is empty. The result is read from fc.getSelectedObject() after the modal
		// search frame returns.
		FrameConsultaPlanoConta fc = new FrameConsultaPlanoConta(this, true, new IResultConsulta() {
			public void resultConsulta(Object obj) {
			}
		});
		fc.setMultipleSelection(false);
		fc.setFiltrarSomentePlanosAtivos(true);
		fc.setFiltrarSomentePlanosAnaliticos(true);
		
		// Without this permission the search is limited to plans with the item's own operation, so
		// an item cannot change between receita and despesa.
		if (!PermissoesController.getInstance().validaPermissao(this, "cadastro.edicao.rateio.centro.custo.alterar.operacao.plano.conta")) {
			fc.setOperacao(ti.getOperacao());
		}
		
		
		fc.getFramePesquisa().pesquisar();
		new FrameConfig(this, fc);
		
		PlanoConta pc = (PlanoConta) fc.getSelectedObject();
		
		if (pc == null) return;
		try {
			PlanoConta planoOrigem = new PlanoConta();
			planoOrigem.setIdPlanoConta(ti.getIdPlanoConta());
			
			PlanoConta planoDestino = new PlanoConta();
			planoDestino.setIdPlanoConta(pc.getIdPlanoConta());
			
			// The manager takes the transaction and item ids as strings, plus origin and
			// destination plans that carry only their ids. A failure is only printed and the form
			// is not refreshed.
			with(MovimentacaoManager.class).alterarPlanoContaEmLote(ti.getIdTransacao()+"", ti.getIdTransacaoItem()+"", planoOrigem, planoDestino, Session.getUsuario());
			
			refreshCampos();
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (GenericException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same flow as alterarPlanoConta without the consolidation check: the user picks one
	 * agreement, its id is written to the selected item, and the form reloads.
	 */
	public void vincularConvenio() {
		if (this.tableItens.getOnlySelectedItem() == null) return;
		TransacaoItem ti = (TransacaoItem) this.tableItens.getOnlySelectedItem();
		
		FrameConsultaConvenio fc= new FrameConsultaConvenio(this, true, new IResultConsulta() {
			public void resultConsulta(Object obj) {
			}
		});
		fc.setMultipleSelection(false);
		fc.getFramePesquisa().pesquisar();
		new FrameConfig(this, fc);

		Convenio con = (Convenio) fc.getSelectedObject();
		if (con == null) return;
		try {
			ti.setIdConvenio(con.getIdConvenio());
			with().update(ti, Session.getUsuario());
			refreshCampos();
		}catch(RemoteException e) {
				e.printStackTrace();
		} catch (GenericException e) {
				e.printStackTrace();
		}
	}
	
	/**
	 * Gives the whole item value to the first center in the table and writes its percentage as 0.
	 * Other rows are left unchanged. It does nothing when there is no center or no selected item.
	 */
	protected void calculaRateioUnicoCentroCusto() {
		ArrayList<TransacaoCentroCusto> ccs = this.tableCentros.getDados();
		TransacaoItem ti = (TransacaoItem) this.tableItens.getOnlySelectedItem();
		
		if (ccs.size() > 0 && ti != null) {
			TransacaoCentroCusto tcc = ccs.get(0);
			tcc.setPercentual(0D);
			tcc.setValor(ti.getValor());
			tcc.setDadosBasicos(Session.getUsuario(), false);
			try {
				with(MovimentacaoManager.class).updateItemMovimentacao(tcc, ti.getIdTransacao(), Session.getUsuario());
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (GenericException e) {
				e.printStackTrace();
			}
			
			listaCentrosCusto();	
		}
	}
	
	/**
	 * Always false; this form saves through its individual actions.
	 */
	public boolean insertOrUpdate() {
		 return false;
	}
	
	/**
	 * Calls super first, then fills the header and reloads all tables. The header is filled only
	 * once the components exist and a transaction is set.
	 */
	public void refreshCampos(){
		super.refreshCampos();
		
		
		if(tfIdTransacao != null && transacao != null) {
			
			tfIdTransacao.setValue(String.valueOf(transacao.getIdTransacao()));
			tfDataVencimento.setValue(transacao.getDataVencimento());
			tfDataCompetencia.setValue(transacao.getDataCompetencia());
			
			// Only RECEITA and DESPESA change the text; any other operation code leaves the
			// previous text in the field.
			if (Transacao.RECEITA.equals(transacao.getOperacao())) {
				tfOperacao.setText("RECEITA");
			}
			if (Transacao.DESPESA.equals(transacao.getOperacao())) {
				tfOperacao.setText("DESPESA");
			}
			tfSituacao.setValue(transacao.getSituacao());
			tfValor.setValue(transacao.getValor());
			tfValorOriginal.setValue(transacao.getValorOriginal());
			tfMotivo.setValue(transacao.getMotivo());
			tfStatus.setValue(transacao.getStatus());
			
			TransacaoItem ti = new TransacaoItem();
			ti.setIdTransacao(transacao.getIdTransacao());
			
			try {
				ArrayList<TransacaoItem> itens = with().findByOthersFields(ti, Session.getUsuario());
				tableItens.setDados(itens);
				// Clearing the selection and then selecting row 0 puts the first item in focus
				// after each reload, so its cost centers are the ones listed.
				tableItens.clearSelection();
				if (tableItens.getDados().size() > 0) {
					tableItens.setRowSelectionInterval(0, 0);
					listaCentrosCusto();
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (GenericException e) {
				e.printStackTrace();
			}
			listarRecebimentos(transacao);
			listarBaixas(transacao);
			listarConsolidacoes(transacao);
			listarMovimentos(transacao);
		}
		// Runs even when the header block is skipped, so the cost-center table always matches the
		// current item selection.
		listaCentrosCusto();
	}
	
	/**
	 * Loads only ATIVO receipts, so receipts inactivated by cancelaRecebimento disappear from the
	 * list. The table is cleared first, so a load error leaves it empty.
	 */
	protected void listarRecebimentos(Transacao transacao) {
		tableRecebimentos.clear();
		
		TransacaoRecebimento tr = new TransacaoRecebimento();
		tr.setIdTransacao(transacao.getIdTransacao());  
		tr.setStatus(Transacao.ATIVO);
		
		try {
			ArrayList<TransacaoRecebimento> recs = with().findByOthersFields(tr, Session.getUsuario());
			tableRecebimentos.setDados(recs);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (GenericException e) {
			e.printStackTrace();
		}	
	}
	
	/**
	 * Loads every accounting movement of the transaction with no status filter. It is also called
	 * from refreshCampos when the movements tab is not shown.
	 */
	protected void listarMovimentos(Transacao transacao) {
		tableMovimentos.clear();
		
		MovimentoContabil mov = new MovimentoContabil();
		mov.setIdTransacao(transacao.getIdTransacao());
		
		try {
			ArrayList<MovimentoContabil> movs = with().findByOthersFields(mov, Session.getUsuario());
			tableMovimentos.setDados(movs);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (GenericException e) {
			e.printStackTrace();
		}	
	}
	
	/**
	 * Like listarRecebimentos, but for write-offs: the table is cleared first and only ATIVO rows
	 * are loaded.
	 */
	protected void listarBaixas(Transacao transacao) {
		tableBaixas.clear();
		
		TransacaoBaixa bx = new TransacaoBaixa();
		bx.setIdTransacao(transacao.getIdTransacao());
		bx.setStatus(Transacao.ATIVO);
		
		try {
			ArrayList<TransacaoBaixa> baixas = with().findByOthersFields(bx, Session.getUsuario());
			tableBaixas.setDados(baixas);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (GenericException e) {
			e.printStackTrace();
		}	
	}
	
	/**
	 * Unlike the other list methods, this one checks for a null transaction after clearing the
	 * table.
	 */
	protected void listarConsolidacoes(Transacao transacao) {
		tableConsolidacoes.clear();
		
		if (transacao == null) return; 
		
		ConsolidacaoTransacao ct = new ConsolidacaoTransacao();
		ct.setIdTransacao(transacao.getIdTransacao());
	
		try {
			ArrayList<ConsolidacaoTransacao> cons = with().findByOthersFields(ct, Session.getUsuario());
			tableConsolidacoes.setDados(cons);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (GenericException e) {
			e.printStackTrace();
		}	
	}
	
    /**
     * Reloads the selected item's cost centers in cc.indice order and recomputes the total. With
     * no selected item the table is left empty and tfTotal keeps its old value.
     */
    public void listaCentrosCusto() {
    	tableCentros.clear();
    	
    	TransacaoItem ti = (TransacaoItem) tableItens.getOnlySelectedItem();
    	
    	if (ti == null) return;
    	
		TransacaoCentroCusto tcc = new TransacaoCentroCusto();
		tcc.setIdTransacaoItem(ti.getIdTransacaoItem());
		
		try {
			ArrayList<TransacaoCentroCusto> centros = with().findByOthersFields(tcc, Session.getUsuario(), "", " cc.indice ", null);
		
			tableCentros.setDados(centros);
			
			double total = 0;
			// Summed at 2 decimals through FinanceiroUtil; for example 33.33 + 33.33 + 33.34 gives
			// 100.00.
			for(TransacaoCentroCusto tcc2 : centros) {
				total = FinanceiroUtil.soma(total, tcc2.getValor(), 2);
			}
			
			tfTotal.setValue(total);
			
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (GenericException e) {
			e.printStackTrace();
		}
	}
	
    /**
     * Loads the active rateio templates of the selected item's plan account, ordered by
     * description. The combo is cleared first, so with no selection it stays empty.
     */
    public void listarRateiosPlanoConta() {
    	tfRateios.clear();
    	
    	TransacaoItem ti = (TransacaoItem) tableItens.getOnlySelectedItem();
    	
    	if (ti == null) return;
    	
    	RateioPlanoConta rateio = new RateioPlanoConta();
    	rateio.setIdPlanoConta(ti.getIdPlanoConta());
		
		try {
			ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
			ArrayList al = om.findByOthersFields(rateio, Session.getUsuario(), " r.status = 'ATIVO' " , " r.descricao ", null);
			tfRateios.setDados(al);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (GenericException e) {
			e.printStackTrace();
		}
	}	
	/**
	 * Opens a multi-select search limited to active, non-upper-level cost centers. In the
	 * callback, each chosen center whose id is not already in the table is inserted with zero
	 * value and percentage.
	 */
	public void adicionarCentroCusto() {
		
		TransacaoItem ti = (TransacaoItem) tableItens.getOnlySelectedItem();
		
		if (ti == null) return;
				
		IResultConsulta ir = new IResultConsulta() {
			public void resultConsulta(Object obj) {
				boolean add;
				ArrayList<CentroCusto> ccs =  (ArrayList<CentroCusto>) obj; 
				
				for(CentroCusto cc: ccs) {
					ArrayList<TransacaoCentroCusto> rccs =  tableCentros.getDados();
					add = true;
					 for(TransacaoCentroCusto rcc: rccs) {
						 if (cc.getIdCentroCusto().equals(rcc.getIdCentroCusto())) {
							 add = false;
							 break;
						 }
					 }
					 
					 if (add) {
						 TransacaoCentroCusto rcc = new TransacaoCentroCusto();
						 rcc.setIdCentroCusto(cc.getIdCentroCusto());
						 rcc.set_centroCusto(cc.getDescricao());
						 rcc.setPercentual(0D);
						 rcc.setValor(0D);
						 rcc.setStatus("ATIVO");
						 rcc.setDadosBasicos(Session.getUsuario(), true);
						 rcc.setIdTransacaoItem(ti.getIdTransacaoItem());
						 
						 try {
							 with(MovimentacaoManager.class).insertItemMovimentacao(rcc, ti.getIdTransacao(), Session.getUsuario());
						 } catch (RemoteException e) {
							 e.printStackTrace();
							 MessagesDialog.showException(FrameCadastroEdicaoRateioCentroCusto.this, e);
						 } catch (GenericException e) {
							 e.printStackTrace();
							 MessagesDialog.showException(FrameCadastroEdicaoRateioCentroCusto.this, e);;
						 }
					 }
				}
				
				// After the reload, a single center with a zero value gets the whole item value.
				// With any other count the percentages are split equally. A single center that
				// already has a value is left unchanged.
				listaCentrosCusto();
				if (tableCentros.getDados().size() == 1) {
					TransacaoCentroCusto tcc = (TransacaoCentroCusto) tableCentros.getDados().get(0);
					if (tcc != null && tcc.getValor() != null && tcc.getValor() == 0)
						calculaRateioUnicoCentroCusto();
				}
				else {
					calculaRateioPercentualIgualmente();	
				}
				 
			}
		};
		FrameConsultaCentroCusto fc = new FrameConsultaCentroCusto(this, true, ir);
		fc.setStatus("ATIVO");
		fc.setMultipleSelection(true);
		fc.setPermiteSelecionarNivelSuperior(false);
		fc.getFramePesquisa().pesquisar();
		new FrameConfig(this, fc);

	}	
   /**
     * Distribui o percentual igualmente entre os centros de custo; a sobra do arredondamento fica no primeiro.
     */
    public void calculaRateioPercentualIgualmente() {
		// Each center gets 100 / n rounded to 4 decimals, and the rounding gap goes to the first
		// row. For example, with 3 centers each gets 33.3333, the total is 99.9999, and the first
		// row becomes 33.3334. An empty table returns at once.
		ArrayList<TransacaoCentroCusto> centros = tableCentros.getDados();
    	
    	if (centros.size() == 0) return;
    	
    	double valorCentro = FinanceiroUtil.divide(100d, centros.size(), 4);
    	double total = 0;
    	
    	for(TransacaoCentroCusto rcc:centros) {
    		total = FinanceiroUtil.soma(total, valorCentro,4);
    		rcc.setPercentual(valorCentro);
    	}
    	
    	total = FinanceiroUtil.subtrai(100, total, 4);
    	
    	TransacaoCentroCusto rcc = centros.get(0);
    	rcc.setPercentual(FinanceiroUtil.soma(rcc.getPercentual(), total, 4));
    	try {
    		// Every row is saved before calculaRateioPercentual turns the percentages into values.
    		// If any save fails, the method stops and the values are not recalculated.
    		CentroCustoManager cm = FacadeFactoryLocal.newInstance(CentroCustoManager.class);
    		for (TransacaoCentroCusto c : centros) {
    			cm.update(c, Session.getUsuario());
    		}
    	} catch (RemoteException | GenericException e) {
    		e.printStackTrace();
    		MessagesDialog.showException(this, e);
    		return;
    	}
    	calculaRateioPercentual();
    	tableCentros.updateUI();
     	
    }
   
    
    /**
     * The Ajustes menu repeats the value, operation and agreement actions under the
     * "editar.valor.item.transacao.administrador" key. "Atualizar Situação" and "Processar Dados"
     * pass an empty key instead.
     */
    public IMenuPersonalizado getConstrutorMenu(){
	    	return new AbstractMenuPersonalizado(this, jMenuBar1){
				public void constructMenu() {
					addMenu("Ajustes", 'A');
						addMenuItem("Remover convênio item", "editar.valor.item.transacao.administrador", null, new IAction(FrameCadastroEdicaoRateioCentroCusto.this, true) {
							public void execute(java.awt.Window window, Object objeto) {
								removeConvenioTransacao();
							}
						});
						
						addMenuItem("Alterar valor líquido", "editar.valor.item.transacao.administrador", null, new IAction(FrameCadastroEdicaoRateioCentroCusto.this, true) {
							public void execute(java.awt.Window window, Object objeto) {
								alterarValorLiquidoTransacao();
							}
						});
						
						addMenuItem("Alterar valor original", "editar.valor.item.transacao.administrador", null, new IAction(FrameCadastroEdicaoRateioCentroCusto.this, true) {
							public void execute(java.awt.Window window, Object objeto) {
								alterarValorOriginalTransacao();
							}
						});
						
						addMenuItem("Alterar tipo de movimento para receita (+)", "editar.valor.item.transacao.administrador", null, new IAction(FrameCadastroEdicaoRateioCentroCusto.this, true) {
							public void execute(java.awt.Window window, Object objeto) {
								alterarTipoMovimentoReceita();
							}
						});
						
						addMenuItem("Alterar tipo de movimento para despesa (-)", "editar.valor.item.transacao.administrador", null, new IAction(FrameCadastroEdicaoRateioCentroCusto.this, true) {
							public void execute(java.awt.Window window, Object objeto) {
								alterarTipoMovimentoDespesa();
							}
						});
						
						addMenuItem("Atualizar Situação", "", null, new IAction(FrameCadastroEdicaoRateioCentroCusto.this, true) {
							public void execute(java.awt.Window window, Object objeto) {
								atualizarSituacaoTransacao();
							}
						});
						
						addMenuItem("Processar Dados", "", null, new IAction(FrameCadastroEdicaoRateioCentroCusto.this, true) {
							public void execute(java.awt.Window window, Object objeto) {
								processarDados();
							}
						});
				}
	    	};		
	}
	    
    
    /**
     * Deletes every selected center row through MovimentacaoManager, each with its own transaction
     * id. A failed row is only printed and the loop goes on. The remaining centers are then
     * reloaded and given equal percentages.
     */
    public void removerCentroCusto() {
    	ArrayList<TransacaoCentroCusto> tccs = this.tableCentros.getSelectedItens();
    	
    	for(TransacaoCentroCusto tcc: tccs) {
    		try {
				with(MovimentacaoManager.class).deleteItemMovimentacao(tcc, tcc.get_idTransacao(), Session.getUsuario());
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (GenericException e) {
				e.printStackTrace();
			}
    	}
    
    	listaCentrosCusto();
    	calculaRateioPercentualIgualmente();
    }

	public Object getObjeto() {
		return transacao;
	}

	/**
	 * Permission check with a null window; it gates all the value-editing features built in
	 * initComponents.
	 */
	public boolean isEditarValorItem() {
		return PermissoesController.getInstance().validaPermissao(null, "editar.valor.item.transacao.administrador");
	}

	/**
	 * Reprocesses the accounting movements of only this transaction in a background Loader. finish
	 * is empty, so no table is refreshed; the movements tab shows the new data the next time it is
	 * selected.
	 */
	public void processarDados() {
		if (transacao == null) return;
		
		Loader loader = new Loader(this) {
			
			@Override
			public void executaAtividade(Object obj) throws GuiException {
				try {
					with(MovimentoContabilManager.class).processarMovimentoContabil(null, null, transacao.getIdTransacao(), null, null, Session.getUsuario());
				}catch(Exception e) {
					e.printStackTrace();
					MessagesDialog.showException(window, e);
				}
			}
			
			@Override
			public String getStringItem(Object obj, int index) {
				return super.getStringItem(obj, index);
			}
			
			@Override
			public void finish() {
				
			}
		};
		
		loader.execute();
		
	}

}

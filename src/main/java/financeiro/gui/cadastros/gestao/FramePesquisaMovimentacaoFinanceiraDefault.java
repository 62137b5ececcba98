/*
 * Search screen that lists financial movements by cost center, built on the inherited transaction
 * search. One of four radio-selected date regimes (due date, competence, payment, write-off)
 * decides which date fields are active, which column set the table shows and how rows are grouped.
 * selectRegime moves the entered range into the chosen regime's fields, and updateColumnsTable
 * swaps columns and renderers. pesquisar reads the filters, getWhere and getGroupBy, then runs the
 * manager query in a Loader and fills the table on the Swing thread. The batch actions in the
 * Opções button turn selected rows into transaction ids, call a static helper that runs a manager
 * call in a Loader, and re-run pesquisar through an IResultConsulta callback.
 */
package financeiro.gui.cadastros.gestao;

import base.gui.actions.IAction;
import base.gui.annotation.Permissao;
import base.gui.components.button.ButtonPopUp;
import base.gui.components.lov.EmpresaLov;
import base.gui.menu.personalizado.AbstractMenuPersonalizado;
import base.gui.pesquisa.FramePesquisa;
import base.gui.security.GuiSecurity;
import base.manager.local.FacadeFactoryLocal;
import base.persistencia.tables.perfil.Perfil;
import base.persistencia.tables.permissoes.Org;
import base.security.Session;
import base.util.ArrayUtils;
import base.util.StringUtil;
import base.util.validate.Validate;

import financeiro.gui.cadastros.FrameCadastroFinanceiroPagador;
import financeiro.gui.consultas.FrameConsultaCentroCusto;
import financeiro.gui.consultas.FrameConsultaRateioPlanoConta;
import financeiro.gui.lov.CentroCustoLov;
import financeiro.gui.lov.ConvenioLov;
import financeiro.gui.lov.GrupoContasLov;
import financeiro.gui.lov.RateioLov;
import financeiro.gui.pesquisa.FramePesquisaTransacao;
import financeiro.gui.table.totais.TotalSaldoOperacao;
import financeiro.manager.MovimentacaoManager;
import financeiro.manager.PesquisaTransacaoManager;
import financeiro.persistencia.tables.CentroCusto;
import financeiro.persistencia.tables.Rateio;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.TransacaoItem;
import financeiro.persistencia.tables.gestao.MovimentacaoFinanceira;
import financeiro.persistencia.tables.pesquisa.PesquisaTransacao;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import jdaap.exceptions.GuiException;
import jdaap.gui.FrameConfig;
import jdaap.gui.components.checkbox.Check;
import jdaap.gui.components.data.DateChangeInterval;
import jdaap.gui.components.data.SQLData;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.loader.Loader;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.components.table.ColumnRenderer;
import jdaap.gui.components.table.filter.DateFilter;
import jdaap.gui.components.table.filter.WindowFilter;
import jdaap.gui.consulta.IResultConsulta;
import jdaap.gui.menu.IMenuPersonalizado;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.exceptions.GenericException;

/**
 * Reuses the filter panel, table, loaders and lookups of FramePesquisaTransacao. It removes the
 * base fields it does not use and adds cost-center, write-off date, base date, inconsistency and
 * regime controls.
 */
@Permissao(
  type = "FORM",
  value = "pesquisa.movimentacao.financeira")
public class FramePesquisaMovimentacaoFinanceiraDefault
    extends FramePesquisaTransacao
{
  private static final long     serialVersionUID = 1L;
  protected CentroCustoLov      tfCentroCustoLov;
  /**
   * Write-off date interval. It is enabled only in the Baixa regime, and its previous/next buttons
   * are hidden in initComponents.
   */
  protected DateChangeInterval  tfDataBaixa;
  protected ButtonPopUp         btOpcoes;
  /**
   * Keeps the four regime radios mutually exclusive; initComponents selects tfRegimeVecto, so
   * after construction exactly one of them is on.
   */
  protected ButtonGroup         tfGroupRegime;
  protected JRadioButton        tfRegimeVecto;
  protected JRadioButton        tfRegimeComp;
  protected JRadioButton        tfRegimePagto;
  protected JRadioButton        tfRegimeBaixa;
  /**
   * Convênio and Rateio are sent to the query as ids, while Empresa and Grupo Contas only act
   * through getWhere; all four are also registered with addFilterPesquisa.
   */
  protected ConvenioLov         tfConvenio;
  protected RateioLov           tfRateio;
  protected EmpresaLov          tfEmpresa;
  protected GrupoContasLov      tfGrupoContas;
  /**
   * Sent to findMovimentacaoFinanceira as the base date, next to the write-off range.
   */
  protected SQLData             tfDataBase;
  /**
   * Sent to the query as a flag, and after the table is filled it also triggers
   * ordenaInconsistencias.
   */
  protected Check               tfSomenteInconsistencias;
  
  public FramePesquisaMovimentacaoFinanceiraDefault(Window window, boolean modal)
  {
    super(window, modal);
  }
  
  @Override
  public void initComponents()
  {
    // The base components must exist before this override removes, moves or relabels them, so the
    // inherited setup has to run first.
    super.initComponents();
    // Movement type is fixed to Transacao.RECEITA and the field disabled, so the user cannot
    // change the movement passed to the query.
    this.tfMovimento.setValue(Transacao.RECEITA);
    this.tfMovimento.setEnabled(false);
    initTelaInfo("Movimentação Financeira", "Movimentação financeira por centro de custo...", "refresh_financeiro_40.png");
    
    this.tfCentroCustoLov = new CentroCustoLov();
    this.tfCentroCustoLov.setPreferredSize(Integer.valueOf(250));
    
    this.tfConvenio = new ConvenioLov();
    this.tfConvenio.setPreferredSize(Integer.valueOf(400));
    
    this.tfRateio = new RateioLov();
    this.tfRateio.setPreferredSize(Integer.valueOf(400));
    
    this.tfEmpresa = new EmpresaLov();
    this.tfEmpresa.setPreferredSize(Integer.valueOf(400));
    
    this.tfGrupoContas = new GrupoContasLov();
    this.tfGrupoContas.setPreferredSize(Integer.valueOf(400));
    
    this.tfDataBaixa = new DateChangeInterval();
    
    this.tfSomenteInconsistencias = new Check("Somente inconsistências");
    
    // Popup button that holds the batch actions. Each entry works on the selected rows and
    // refreshes the search when its helper reports completion.
    this.btOpcoes = new ButtonPopUp(this, "Opções");
    
    this.tfGroupRegime = new ButtonGroup();
    
    this.tfRegimeVecto = new JRadioButton("Vecto:");
    this.tfRegimeComp = new JRadioButton("Compt:");
    this.tfRegimePagto = new JRadioButton("Pagto:");
    this.tfRegimeBaixa = new JRadioButton("Baixa:");
    
    this.tfGroupRegime.add(this.tfRegimeVecto);
    this.tfGroupRegime.add(this.tfRegimeComp);
    this.tfGroupRegime.add(this.tfRegimePagto);
    this.tfGroupRegime.add(this.tfRegimeBaixa);
    
    this.tfDataBase = new SQLData();
    
    // Selected rows are mapped to their transaction ids with PesquisaTransacao::getIdTransacao.
    // The static helper receives those ids and a callback that re-runs pesquisar, so the table
    // shows the new plans.
    this.btOpcoes.addMenuItem("Alterar Plano de Conta - Em Lote", null, null, new AbstractAction()
    {
      public void actionPerformed(ActionEvent e)
      {
        ArrayList<MovimentacaoFinanceira> dados = FramePesquisaMovimentacaoFinanceiraDefault.this.table.getSelectedItens();
        ArrayList<Integer> idsTransacao = (ArrayList)ArrayUtils.convertTo(dados, PesquisaTransacao::getIdTransacao);
        FramePesquisaMovimentacaoFinanceiraDefault.alterarPlanoContaEmLote(FramePesquisaMovimentacaoFinanceiraDefault.this, idsTransacao, new IResultConsulta()
        {
          public void resultConsulta(Object obj)
          {
            FramePesquisaMovimentacaoFinanceiraDefault.this.pesquisar();
          }
        });
      }
    });
    // The separator splits the plan-of-account action from the three cost-center actions.
    this.btOpcoes.getPopupMenu().add(new JSeparator());
    // actionAdicionarCentroCustoEmLote returns at once on no selection, and it skips the callback
    // when no center is picked.
    this.btOpcoes.addMenuItem("Centro de Custo - Adicionar em Lote", null, null, new AbstractAction()
    {
      public void actionPerformed(ActionEvent e)
      {
        ArrayList<MovimentacaoFinanceira> dados = FramePesquisaMovimentacaoFinanceiraDefault.this.table.getSelectedItens();
        ArrayList<Integer> idsTransacao = (ArrayList)ArrayUtils.convertTo(dados, PesquisaTransacao::getIdTransacao);
        FramePesquisaMovimentacaoFinanceiraDefault.actionAdicionarCentroCustoEmLote(FramePesquisaMovimentacaoFinanceiraDefault.this, idsTransacao, new IResultConsulta()
        {
          public void resultConsulta(Object obj)
          {
            FramePesquisaMovimentacaoFinanceiraDefault.this.pesquisar();
          }
        });
      }
    });
    // removerCentrosCustoEmLote asks for confirmation before removing anything, and the refresh
    // only runs through its Loader's finish.
    this.btOpcoes.addMenuItem("Centro de Custo - Remover em Lote", null, null, new AbstractAction()
    {
      public void actionPerformed(ActionEvent e)
      {
        ArrayList<MovimentacaoFinanceira> dados = FramePesquisaMovimentacaoFinanceiraDefault.this.table.getSelectedItens();
        ArrayList<Integer> idsTransacao = (ArrayList)ArrayUtils.convertTo(dados, PesquisaTransacao::getIdTransacao);
        FramePesquisaMovimentacaoFinanceiraDefault.removerCentrosCustoEmLote(FramePesquisaMovimentacaoFinanceiraDefault.this, idsTransacao, new IResultConsulta()
        {
          public void resultConsulta(Object obj)
          {
            FramePesquisaMovimentacaoFinanceiraDefault.this.pesquisar();
          }
        });
      }
    });
    // aplicarRateioEmLote looks up the plans of the selected items so that the rateio picker can
    // be offered for them.
    this.btOpcoes.addMenuItem("Centro de Custo - Aplicar Rateio em Lote", null, null, new AbstractAction()
    {
      public void actionPerformed(ActionEvent e)
      {
        ArrayList<MovimentacaoFinanceira> dados = FramePesquisaMovimentacaoFinanceiraDefault.this.table.getSelectedItens();
        ArrayList<Integer> idsTransacao = (ArrayList)ArrayUtils.convertTo(dados, PesquisaTransacao::getIdTransacao);
        FramePesquisaMovimentacaoFinanceiraDefault.aplicarRateioEmLote(FramePesquisaMovimentacaoFinanceiraDefault.this, idsTransacao, new IResultConsulta()
        {
          public void resultConsulta(Object obj)
          {
            FramePesquisaMovimentacaoFinanceiraDefault.this.pesquisar();
          }
        });
      }
    });
    // Footer totals per column, each summing one row property. The column sets below do not all
    // carry these titles: the Pagto set has no "Vlr. Original" and binds "Vlr. Liquido" to
    // "valor".
    this.table.addTotalColumn("Vlr. Original", new TotalSaldoOperacao("valorOriginal"));
    this.table.addTotalColumn("Vlr. Bruto", new TotalSaldoOperacao("valorBruto"));
    this.table.addTotalColumn("Vlr. Convênios", new TotalSaldoOperacao("valorConvenios"));
    this.table.addTotalColumn("Vlr. Liquido", new TotalSaldoOperacao("valorLiquido"));
    
    this.table.addTotalColumn("Vlr. Pago", new TotalSaldoOperacao("valorPago"));
    this.table.addTotalColumn("Vlr. Encargos", new TotalSaldoOperacao("valorEncargos"));
    this.table.addTotalColumn("Vlr. Descontos", new TotalSaldoOperacao("valorDescontos"));
    this.table.addTotalColumn("Vlr. Baixa", new TotalSaldoOperacao("valorBaixa"));
    this.table.addTotalColumn("Saldo Devedor", new TotalSaldoOperacao("saldo"));
    
    // Drops the second inherited tab and the base action buttons that do not apply here. The
    // Opções button takes their place in the south panel.
    this.tab.remove(1);
    this.panelSouth.remove(this.btCancelarAtivar);
    this.panelSouth.remove(this.btPagamento);
    this.panelSouth.remove(this.btBoleto);
    this.panelSouth.remove(this.btGerarNfse);
    this.panelSouth.remove(this.btEmitirRelatorio);
    this.panelSouth.add(this.btOpcoes);
    this.btOpcoes.setPreferredSize(new Dimension(100, 25));
    
    this.tfMovimento.setState(true);
    this.tfTipoParcela.setValue("TODOS");
    
    this.panelTransacoes.remove(this.tfUtilizarDataPagamento);
    this.tfStatus.setState(false);
    this.panelTransacoes.remove(this.tfNaoContemBoleto);
    this.panelTransacoes.remove(this.tfNaoContemRemessa);
    this.panelTransacoes.remove(this.lbTipoParcela);
    this.panelTransacoes.remove(this.tfTipoParcela);
    this.panelTransacoes.add(new Label("Centro de Custo:"), label().line(3).col(0));
    this.panelTransacoes.add(this.tfCentroCustoLov, grid().line(3).col(1).width(3).fill());
    this.panelTransacoes.add(this.tfSomenteInconsistencias, grid().line(4).col(4).width(2).fill());
    this.tfDataBaixa.getBtNext().setVisible(false);
    this.tfDataBaixa.getBtPrevious().setVisible(false);
    
    this.panelTransacoes.add(this.tfDataBaixa, grid().line(4).col(7).width(3).fill());
    this.panelTransacoes.add(new Label("Dt. Base:"), label().line(2).col(10));
    this.panelTransacoes.add(this.tfDataBase, grid().line(2).col(11).fill());
    
    this.panelTransacoes.add(this.tfRegimeVecto, grid().line(1).col(6).fill());
    this.panelTransacoes.add(this.tfRegimeComp, grid().line(2).col(6).fill());
    this.panelTransacoes.add(this.tfRegimePagto, grid().line(3).col(6).fill());
    this.panelTransacoes.add(this.tfRegimeBaixa, grid().line(4).col(6).fill());
    
    // The base start-date labels are removed; the radios, whose texts end in a colon, stand in
    // column 6 instead.
    this.panelTransacoes.remove(this.lbDataVectoInicio);
    this.panelTransacoes.remove(this.lbDataCompetenciaInicio);
    this.panelTransacoes.remove(this.lbDataPagtoInicio);
    this.panelTransacoes.remove(this.lbDataLiquidacaoInicio);
    
    // A single listener serves all four radios. The order matters: selectRegime moves the dates
    // first, then updateColumnsTable swaps columns and renderers for the new regime.
    ActionListener actionRadio = new ActionListener()
    {
      public void actionPerformed(ActionEvent arg0)
      {
        FramePesquisaMovimentacaoFinanceiraDefault.this.selectRegime();
        FramePesquisaMovimentacaoFinanceiraDefault.this.updateColumnsTable();
      }
    };
    this.tfRegimeVecto.addActionListener(actionRadio);
    this.tfRegimeComp.addActionListener(actionRadio);
    this.tfRegimePagto.addActionListener(actionRadio);
    this.tfRegimeBaixa.addActionListener(actionRadio);
    
    // setSelected does not fire ActionListeners, so the initial Vecto regime needs the two
    // explicit calls that follow to set up fields and columns.
    this.tfRegimeVecto.setSelected(true);
    selectRegime();
    updateColumnsTable();
    
    // Buscar, Limpar and Filtros are moved into a bordered sub-panel at grid position (0, 20),
    // five lines tall, with Filtros pushed north and stretched vertically.
    this.panelTransacoes.remove(this.btBuscar);
    this.panelTransacoes.remove(this.btLimpar);
    
    Panel panelButtons = new Panel();
    panelButtons.setBorder(BorderFactory.createEtchedBorder());
    
    panelButtons.add(this.btBuscar, grid().pos(0, 0).fill());
    panelButtons.add(this.btLimpar, grid().pos(1, 0).fill());
    panelButtons.add(this.btFiltros, grid().pos(2, 0).fill().north().expandVertical());
    
    this.panelTransacoes.add(panelButtons, grid().pos(0, 20).height(5).verticalFill());
    
    // Each extra filter pairs a label and a column name with its lookup component.
    addFilterPesquisa("Convênio:", "id_convenio", this.tfConvenio);
    addFilterPesquisa("Rateio:", "id_rateio", this.tfRateio);
    addFilterPesquisa("Empresa:", "id_empresa", this.tfEmpresa);
    addFilterPesquisa("Grupo Contas:", "id_grupo_contas", this.tfGrupoContas);
  }
  
  /**
   * Extends the inherited WHERE text with conditions for Empresa and Grupo Contas, and is passed
   * to the query by pesquisar. The null checks cover the time before initComponents assigns these
   * lookups.
   */
  protected String getWhere()
  {
    String where = super.getWhere();
    // Empresa is applied through the organization: t.id_org must be one of the tb_org rows whose
    // id_empresa is the chosen company's id.
    if ((this.tfEmpresa != null) && (this.tfEmpresa.getObject() != null)) {
      where = where + " and t.id_org in (select oo.id_org from tb_org oo where oo.id_empresa = '" + this.tfEmpresa.getObject().getIdEmpresa() + "' ) ";
    }
    if ((this.tfGrupoContas != null) && (this.tfGrupoContas.getObject() != null)) {
      // A calculated group (getCalculado equal to 1) is expanded through tb_grupo_calculo. If
      // group 7 is calculated with children 3 and 4, the clause becomes pc_item.id_grupo_contas in
      // (3, 4). Any other group is matched by direct equality.
      if (Validate.eq(this.tfGrupoContas.getObject().getCalculado(), Integer.valueOf(1))) {
        where = where + " and pc_item.id_grupo_contas in (select gc.id_grupo_filho from tb_grupo_calculo gc where gc.id_grupo_pai = '" + this.tfGrupoContas.getObject().getIdGrupoContas() + "' )";
      } else {
        where = where + " and pc_item.id_grupo_contas = '" + this.tfGrupoContas.getObject().getIdGrupoContas() + "' ";
      }
    }
    return where;
  }
  
  /**
   * Moves the entered date range into the selected regime and blanks the others. The current dates
   * are read before anything is cleared, otherwise the range would be lost on switching.
   */
  @SuppressWarnings({"unchecked", "rawtypes"})
protected void selectRegime()
  {
    Date dataInicio = null;
    Date dataFim = null;
    // Start and end are each taken as the first non-null value in the order due, competence,
    // payment, write-off. Example: due 01–31 entered, then Pagto clicked gives start and end from
    // the due fields; those fields are then cleared and the payment fields receive the same range.
    List<Date> datasInicio = Arrays.asList(new Date[] { this.tfDataVencimentoInicio.getValue(), this.tfDataCompetenciaInicio.getValue(), this.tfDataLiquidacaoInicio.getValue(), this.tfDataBaixa.getDataInicio() });
    dataInicio = datasInicio.stream().filter(data -> data != null).findFirst().orElse(null);
    List<Date> datasFim = Arrays.asList(new Date[] { this.tfDataVencimentoFim.getValue(), this.tfDataCompetenciaFim.getValue(), this.tfDataLiquidacaoFim.getValue(), this.tfDataBaixa.getDataFim() });
    dataFim = datasFim.stream().filter(data -> data != null).findFirst().orElse(null);
    
    // setState receives true only for the pair of fields that belongs to the selected radio.
    this.tfDataVencimentoInicio.setState(this.tfRegimeVecto.isSelected());
    this.tfDataVencimentoFim.setState(this.tfRegimeVecto.isSelected());
    
    this.tfDataCompetenciaInicio.setState(this.tfRegimeComp.isSelected());
    this.tfDataCompetenciaFim.setState(this.tfRegimeComp.isSelected());
    
    this.tfDataLiquidacaoInicio.setState(this.tfRegimePagto.isSelected());
    this.tfDataLiquidacaoFim.setState(this.tfRegimePagto.isSelected());
    
    this.tfDataBaixa.setState(this.tfRegimeBaixa.isSelected());
    // Each regime's fields are either cleared or filled with the carried range, so at most one
    // regime's dates reach the query.
    if (!this.tfRegimeVecto.isSelected())
    {
      this.tfDataVencimentoInicio.clear();
      this.tfDataVencimentoFim.clear();
    }
    else
    {
      this.tfDataVencimentoInicio.setValue(dataInicio);
      this.tfDataVencimentoFim.setValue(dataFim);
    }
    if (!this.tfRegimeComp.isSelected())
    {
      this.tfDataCompetenciaInicio.clear();
      this.tfDataCompetenciaFim.clear();
    }
    else
    {
      this.tfDataCompetenciaInicio.setValue(dataInicio);
      this.tfDataCompetenciaFim.setValue(dataFim);
    }
    if (!this.tfRegimePagto.isSelected())
    {
      this.tfDataLiquidacaoInicio.clear();
      this.tfDataLiquidacaoFim.clear();
    }
    else
    {
      this.tfDataLiquidacaoInicio.setValue(dataInicio);
      this.tfDataLiquidacaoFim.setValue(dataFim);
    }
    if (!this.tfRegimeBaixa.isSelected()) {
      this.tfDataBaixa.clear();
    } else {
      this.tfDataBaixa.setDataInicio(dataInicio);
      this.tfDataBaixa.setDataFim(dataFim);
    }
  }
  
  /**
   * Builds the menu bar for this frame with an Opções menu (mnemonic O). Its single item runs
   * processarDadosConsolidacao on the selected rows.
   */
  @Override
  public IMenuPersonalizado getConstrutorMenu()
  {
    AbstractMenuPersonalizado menu = new AbstractMenuPersonalizado(this, this.jMenuBar1)
    {
      public void constructMenu()
      {
        addMenu("Opções", 'O');
        addMenuItem("Processar dados das transações selecionadas", null, new IAction(FramePesquisaMovimentacaoFinanceiraDefault.this, false)
        {
          private static final long serialVersionUID = 1L;
          
          public void execute(Window window, Object objeto)
          {
            FramePesquisaMovimentacaoFinanceiraDefault.this.processarDadosConsolidacao();
          }
        });
      }
    };
    return menu;
  }
  
  /**
   * Reprocesses the cost-center data of the selected transactions on the server, then refreshes
   * the search. Nothing happens with an empty selection or when the user answers no.
   */
  @SuppressWarnings({"unchecked", "rawtypes"})
protected void processarDadosConsolidacao()
  {
    ArrayList<MovimentacaoFinanceira> movs = this.table.getSelectedItens();
    if (movs.isEmpty()) {
      return;
    }
    if (!MessagesDialog.confirmMessageSimNao(this, "Processar dados", "Deseja re-processar os dados das transações selecionadas?\n\nEste processo poderá demorar um certo tempo.")) {
      return;
    }
    // The selection is split into pages of 100, and the Loader gets the list of pages. With 250
    // rows the pages hold 100, 100 and 50, and the progress reads "Processando (1/3)" through
    // "(3/3)".
    List<List<MovimentacaoFinanceira>> paginado = ArrayUtils.paginarArray(movs, Integer.valueOf(100));
    Loader loader = new Loader(this, (ArrayList)paginado)
    {
      public void executaAtividade(Object obj)
        throws GuiException
      {
        try
        {
          // Each page's transaction ids are comma-joined and sent in one
          // processarDadosCentrosCusto3 call; the other arguments are null apart from the session
          // user.
          List<MovimentacaoFinanceira> transacoes = (List)obj;
          String idsTransacoes = StringUtil.commafyIds(transacoes, "idTransacao");
          FramePesquisaMovimentacaoFinanceiraDefault.with(MovimentacaoManager.class).processarDadosCentrosCusto3(null, idsTransacoes, null, null, null, Session.getUsuario());
        }
        catch (Exception e)
        {
          e.printStackTrace();
          MessagesDialog.showException(FramePesquisaMovimentacaoFinanceiraDefault.this.window, e);
        }
      }
      
      public String getStringItem(Object obj, int index)
      {
        return "Processando (" + (index + 1) + "/" + paginado.size() + ")";
      }
      
      // The search runs again after processing so that the table shows the recalculated data.
      public void finish()
      {
        FramePesquisaMovimentacaoFinanceiraDefault.this.pesquisar();
      }
    };
    // The user cannot cancel this loader.
    loader.permiteCancelar(false);
    
    loader.execute();
  }
  
  /**
   * Runs the movement query in a Loader and fills the table afterwards. It is the refresh target
   * of the batch actions and of the reprocessing.
   */
  public void pesquisar()
  {
    // An open cell edit, for example in the editable NF column, is ended before the table data is
    // replaced.
    if ((this.table != null) && (this.table.getCellEditor() != null)) {
      this.table.getCellEditor().stopCellEditing();
    }
    Loader loader = new Loader(this)
    {
      public void executaAtividade(Object obj)
        throws GuiException
      {
        try
        {
          PesquisaTransacaoManager ptm = FacadeFactoryLocal.newInstance(PesquisaTransacaoManager.class);
          WindowFilter wf = null;
          try
          {
            // The emission range comes from the table's filter on the "Emissão" column, not from a
            // form field. Lookup errors are ignored, and any filter that is not a DateFilter
            // leaves both dates null.
            wf = FramePesquisaMovimentacaoFinanceiraDefault.this.table.getFilterColumn(FramePesquisaMovimentacaoFinanceiraDefault.this.table.getColumnModel().getColumnIndex("Emissão"));
          }
          catch (Exception e) {}
          Date dataEmissaoInicio = null;
          Date dataEmissaoFim = null;
          if ((wf != null) && ((wf instanceof DateFilter)))
          {
            DateFilter df = (DateFilter)wf;
            dataEmissaoInicio = df.getDataInicio();
            dataEmissaoFim = df.getDataFim();
          }
          // Each lookup is turned into its id, or null when nothing is chosen.
          Integer idPerfil = null;
          if (FramePesquisaMovimentacaoFinanceiraDefault.this.tfPerfil.getValue() != null) {
            idPerfil = FramePesquisaMovimentacaoFinanceiraDefault.this.tfPerfil.getObject().getIdPerfil();
          }
          Integer idGrupoContabil = FramePesquisaMovimentacaoFinanceiraDefault.this.lovGrupoContabil.getObject() != null ? FramePesquisaMovimentacaoFinanceiraDefault.this.lovGrupoContabil.getObject().getIdGrupoContabil() : null;
          
          Integer idGrupoContas = FramePesquisaMovimentacaoFinanceiraDefault.this.lovGrupoContas.getObject() != null ? FramePesquisaMovimentacaoFinanceiraDefault.this.lovGrupoContas.getObject().getIdGrupoContas() : null;
          
          Integer idConvenio = FramePesquisaMovimentacaoFinanceiraDefault.this.tfConvenio.getObject() != null ? FramePesquisaMovimentacaoFinanceiraDefault.this.tfConvenio.getObject().getIdConvenio() : null;
          
          Integer idRateio = FramePesquisaMovimentacaoFinanceiraDefault.this.tfRateio.getObject() != null ? FramePesquisaMovimentacaoFinanceiraDefault.this.tfRateio.getObject().getIdRateio() : null;
          
          FramePesquisaMovimentacaoFinanceiraDefault.this.dados = ptm.findMovimentacaoFinanceira(new MovimentacaoFinanceira(), FramePesquisaMovimentacaoFinanceiraDefault.this.tfidTransacao.getValue(), FramePesquisaMovimentacaoFinanceiraDefault.this.tfDataVencimentoInicio.getValue(), FramePesquisaMovimentacaoFinanceiraDefault.this.tfDataVencimentoFim.getValue(), FramePesquisaMovimentacaoFinanceiraDefault.this.tfDataPrevisaoPagamentoInicio.getValue(), FramePesquisaMovimentacaoFinanceiraDefault.this.tfDataPrevisaoPagamentoFim.getValue(), FramePesquisaMovimentacaoFinanceiraDefault.this.tfDataLiquidacaoInicio.getValue(), FramePesquisaMovimentacaoFinanceiraDefault.this.tfDataLiquidacaoFim.getValue(), dataEmissaoInicio, dataEmissaoFim, FramePesquisaMovimentacaoFinanceiraDefault.this.tfDataCompetenciaInicio.getValue(), FramePesquisaMovimentacaoFinanceiraDefault.this.tfDataCompetenciaFim.getValue(), FramePesquisaMovimentacaoFinanceiraDefault.this.tfDataBaixa.getDataInicio(), FramePesquisaMovimentacaoFinanceiraDefault.this.tfDataBaixa.getDataFim(), FramePesquisaMovimentacaoFinanceiraDefault.this.tfDataBase.getValue(), 
              FramePesquisaMovimentacaoFinanceiraDefault.this.tfSituacao.getValue(), Transacao.ATIVO, FramePesquisaMovimentacaoFinanceiraDefault.this.tfMovimento.getValue(), "TODOS", 
              idPerfil, FramePesquisaMovimentacaoFinanceiraDefault.this.tfPlanoConta.getObject(), 
              FramePesquisaMovimentacaoFinanceiraDefault.this.tfCentroCustoLov.getObject(), 
              idGrupoContabil, idGrupoContas, idConvenio, idRateio, 
              FramePesquisaMovimentacaoFinanceiraDefault.this.tfOrg.getObject(), FramePesquisaMovimentacaoFinanceiraDefault.this.getWhere(), FramePesquisaMovimentacaoFinanceiraDefault.this.getGroupBy(), FramePesquisaMovimentacaoFinanceiraDefault.this.getOrderBy(), FramePesquisaMovimentacaoFinanceiraDefault.this.tfSomenteInconsistencias.isSelected(), Session.getUsuario());
        }
        catch (RemoteException e)
        {
          e.printStackTrace();
          throw new GuiException(e);
        }
        catch (GenericException e)
        {
          e.printStackTrace();
          throw new GuiException(e);
        }
        // The table is filled on the Swing event thread. A failed remote call is reported and the
        // table is not refilled.
        SwingUtilities.invokeLater(new Runnable()
        {
          public void run()
          {
            FramePesquisaMovimentacaoFinanceiraDefault.this.table.setDados(FramePesquisaMovimentacaoFinanceiraDefault.this.dados);
            if (FramePesquisaMovimentacaoFinanceiraDefault.this.tfSomenteInconsistencias.isSelected()) {
              FramePesquisaMovimentacaoFinanceiraDefault.this.ordenaInconsistencias();
            }
          }
        });
      }
      
      public String getStringItem(Object obj, int index)
      {
        return "Pesquisando...";
      }
      
      // Null is returned, so no end-of-task text is supplied for this search.
      public String getMessagesTermino()
      {
        return null;
      }
    };
    loader.execute();
  }
  
  /**
   * Grouping key for the selected regime, used by pesquisar. Due and competence give one row per
   * transaction. Payment gives one per transaction and receipt, and write-off one per transaction
   * and write-off. If no radio is on, the inherited value is used.
   */
  public String getGroupBy()
  {
    if (this.tfRegimeComp.isSelected()) {
      return " t.id_transacao ";
    }
    if (this.tfRegimeVecto.isSelected()) {
      return " t.id_transacao ";
    }
    if (this.tfRegimePagto.isSelected()) {
      return " t.id_transacao, tr.id_transacao_recebimento ";
    }
    if (this.tfRegimeBaixa.isSelected()) {
      return " t.id_transacao, mov.id_transacao_baixa ";
    }
    return super.getGroupBy();
  }
  
  /**
   * Renderers are attached by column title, so they are re-added after every column swap.
   */
  public void updateColumnsTable()
  {
    this.table.setColumnsConfig(getColumnsConfig(), true);
    updateRenderers();
  }
  
  /**
   * Chooses the column set: due and competence share one set, and payment and write-off have their
   * own. The null check covers calls made before initComponents creates the radios.
   */
  public ArrayList<CellConfig> getColumnsConfig()
  {
    if (this.tfRegimeVecto == null) {
      return getColumnsRegimeCompetencia();
    }
    if (this.tfRegimeVecto.isSelected()) {
      return getColumnsRegimeCompetencia();
    }
    if (this.tfRegimeComp.isSelected()) {
      return getColumnsRegimeCompetencia();
    }
    if (this.tfRegimePagto.isSelected()) {
      return getColumnsRegimePagto();
    }
    if (this.tfRegimeBaixa.isSelected()) {
      return getColumnsRegimeBaixa();
    }
    return getColumnsRegimeCompetencia();
  }
  
  /**
   * Full value breakdown (original, gross, agreements, net), then payment, write-off, balance,
   * plan and cost center, followed by the shared tail. Each CellConfig takes a title, a row
   * property and a width.
   */
  public ArrayList<CellConfig> getColumnsRegimeCompetencia()
  {
    ArrayList<CellConfig> columns = new ArrayList(0);
    columns.add(new CellConfig("Nr.", "$nr", Integer.valueOf(50)));
    columns.add(new CellConfig("+/-", "operacao", Integer.valueOf(50)));
    columns.add(new CellConfig("Perfil", "idPerfil", Integer.valueOf(70)));
    columns.add(new CellConfig("Pagador/Fornecedor", "nome", Integer.valueOf(150)));
    columns.add(new CellConfig("Descrição", "descricao", Integer.valueOf(150)));
    columns.add(new CellConfig("Parc.", "numeroParcela", Integer.valueOf(50)));
    columns.add(new CellConfig("Vecto", "dataVencimento", Integer.valueOf(100)));
    columns.add(new CellConfig("Prev. Pgto.", "dataPrevisaoPagamento", Integer.valueOf(100)));
    columns.add(new CellConfig("Comp", "dataCompetencia", Integer.valueOf(100)));
    columns.add(new CellConfig("Vlr. Original", "valorOriginal", Integer.valueOf(80)));
    columns.add(new CellConfig("Vlr. Bruto", "valorBruto", Integer.valueOf(80)));
    columns.add(new CellConfig("Vlr. Convênios", "valorConvenios", Integer.valueOf(80)));
    columns.add(new CellConfig("Vlr. Liquido", "valorLiquido", Integer.valueOf(80)));
    
    columns.add(new CellConfig("Dt. Pagto", "dataPagamento", Integer.valueOf(90)));
    columns.add(new CellConfig("Vlr. Pago", "valorPago", Integer.valueOf(80)));
    columns.add(new CellConfig("Vlr. Encargos", "valorEncargos", Integer.valueOf(80)));
    columns.add(new CellConfig("Vlr. Descontos", "valorDescontos", Integer.valueOf(80)));
    
    columns.add(new CellConfig("Dt. Baixa", "dataBaixa", Integer.valueOf(90)));
    columns.add(new CellConfig("Vlr. Baixa", "valorBaixa", Integer.valueOf(80)));
    columns.add(new CellConfig("Saldo Devedor", "saldo", Integer.valueOf(100)));
    columns.add(new CellConfig("Plano de Conta", "planoConta", Integer.valueOf(100)));
    columns.add(new CellConfig("Centro de custo", "centroCusto", Integer.valueOf(100)));
    
    columns.addAll(getColumnsPadrao());
    return columns;
  }
  
  /**
   * Payment view: no original, gross or agreement columns. "Vlr. Liquido" is bound to the "valor"
   * property here, not to "valorLiquido".
   */
  public ArrayList<CellConfig> getColumnsRegimePagto()
  {
    ArrayList<CellConfig> columns = new ArrayList(0);
    columns.add(new CellConfig("Nr.", "$nr", Integer.valueOf(50)));
    columns.add(new CellConfig("+/-", "operacao", Integer.valueOf(50)));
    columns.add(new CellConfig("Perfil", "idPerfil", Integer.valueOf(70)));
    columns.add(new CellConfig("Pagador/Fornecedor", "nome", Integer.valueOf(150)));
    columns.add(new CellConfig("Descrição", "descricao", Integer.valueOf(150)));
    columns.add(new CellConfig("Parc.", "numeroParcela", Integer.valueOf(50)));
    columns.add(new CellConfig("Vecto", "dataVencimento", Integer.valueOf(100)));
    columns.add(new CellConfig("Prev. Pgto.", "dataPrevisaoPagamento", Integer.valueOf(100)));
    columns.add(new CellConfig("Comp", "dataCompetencia", Integer.valueOf(100)));
    columns.add(new CellConfig("Vlr. Liquido", "valor", Integer.valueOf(80)));
    
    columns.add(new CellConfig("Vlr. Pago", "valorPago", Integer.valueOf(80)));
    columns.add(new CellConfig("Vlr. Encargos", "valorEncargos", Integer.valueOf(80)));
    columns.add(new CellConfig("Vlr. Descontos", "valorDescontos", Integer.valueOf(80)));
    
    columns.add(new CellConfig("Dt. Pagto", "dataPagamento", Integer.valueOf(90)));
    columns.add(new CellConfig("Plano de Conta", "planoConta", Integer.valueOf(100)));
    columns.add(new CellConfig("Centro de custo", "centroCusto", Integer.valueOf(100)));
    
    columns.addAll(getColumnsPadrao());
    return columns;
  }
  
  /**
   * Tail shared by all three sets. Its "Emissão" title is the one pesquisar uses to find the
   * emission date filter, so renaming it would drop that filter. The NF column gets the inherited
   * editarNotaFiscal setting.
   */
  protected ArrayList<CellConfig> getColumnsPadrao()
  {
    ArrayList<CellConfig> columns = new ArrayList(0);
    columns.add(new CellConfig("Situação", "situacao", Integer.valueOf(100)));
    columns.add(new CellConfig("CPF/CNPJ", "cpfCnpj", Integer.valueOf(110)));
    columns.add(new CellConfig("NF", "notaFiscal", Integer.valueOf(70), this.editarNotaFiscal));
    columns.add(new CellConfig("Origem", "origem", Integer.valueOf(100)));
    columns.add(new CellConfig("Motivo", "motivo", Integer.valueOf(70)));
    columns.add(new CellConfig("Emissão", "dataEmissao", Integer.valueOf(100)));
    columns.add(new CellConfig("Organização", "organizacao", Integer.valueOf(100)));
    columns.add(new CellConfig("Transação", "idTransacao", Integer.valueOf(60)));
    columns.add(new CellConfig("E-mail", "email", Integer.valueOf(120)));
    columns.add(new CellConfig("Fone", "fone", Integer.valueOf(90)));
    columns.add(new CellConfig("Celular", "celular", Integer.valueOf(90)));
    return columns;
  }
  
  /**
   * Write-off view: "Plano de Conta" shows planoContaItem, and the row's planoConta appears as
   * "Plano Baixa".
   */
  public ArrayList<CellConfig> getColumnsRegimeBaixa()
  {
    ArrayList<CellConfig> columns = new ArrayList(0);
    columns.add(new CellConfig("Nr.", "$nr", Integer.valueOf(50)));
    columns.add(new CellConfig("+/-", "operacao", Integer.valueOf(50)));
    columns.add(new CellConfig("Perfil", "idPerfil", Integer.valueOf(70)));
    columns.add(new CellConfig("Pagador/Fornecedor", "nome", Integer.valueOf(150)));
    columns.add(new CellConfig("Descrição", "descricao", Integer.valueOf(150)));
    columns.add(new CellConfig("Parc.", "numeroParcela", Integer.valueOf(50)));
    columns.add(new CellConfig("Vecto", "dataVencimento", Integer.valueOf(100)));
    columns.add(new CellConfig("Prev. Pgto.", "dataPrevisaoPagamento", Integer.valueOf(100)));
    columns.add(new CellConfig("Comp", "dataCompetencia", Integer.valueOf(100)));
    columns.add(new CellConfig("Vlr. Original", "valorOriginal", Integer.valueOf(80)));
    
    columns.add(new CellConfig("Vlr. Encargos", "valorEncargos", Integer.valueOf(80)));
    columns.add(new CellConfig("Vlr. Descontos", "valorDescontos", Integer.valueOf(80)));
    columns.add(new CellConfig("Vlr. Baixa", "valorBaixa", Integer.valueOf(80)));
    
    columns.add(new CellConfig("Dt. Baixa", "dataBaixa", Integer.valueOf(90)));
    columns.add(new CellConfig("Plano de Conta", "planoContaItem", Integer.valueOf(100)));
    columns.add(new CellConfig("Centro de custo", "centroCusto", Integer.valueOf(100)));
    columns.add(new CellConfig("Plano Baixa", "planoConta", Integer.valueOf(100)));
    
    columns.addAll(getColumnsPadrao());
    return columns;
  }
  
  /**
   * After the inherited renderers, the due and competence regimes get a renderer on "Vlr.
   * Original". On every paint it recomputes the row's validation with calcValidaMovimentacao and
   * uses a fixed highlight colour when getValidaCentroCusto is 1. Otherwise the cell gets the
   * table's background.
   */
  public void updateRenderers()
  {
    super.updateRenderers();
    if ((this.tfRegimeVecto != null) && ((this.tfRegimeVecto.isSelected()) || (this.tfRegimeComp.isSelected()))) {
      this.table.addCellRenderer("Vlr. Original", new ColumnRenderer()
      {
        public Component getTableCellRendererComponent(JTable tableB, Object value, boolean isSelected, boolean hasFocus, int row, int column)
        {
          Component comp = super.getTableCellRendererComponent(tableB, value, isSelected, hasFocus, row, column);
          MovimentacaoFinanceira obj = (MovimentacaoFinanceira)FramePesquisaMovimentacaoFinanceiraDefault.this.table.getRowValue(row);
          if (obj != null) {
            obj.calcValidaMovimentacao();
          }
          if ((obj != null) && (Validate.eq(obj.getValidaCentroCusto(), Integer.valueOf(1)))) {
            comp.setBackground(new Color(255, 224, 128));
          } else {
            comp.setBackground(FramePesquisaMovimentacaoFinanceiraDefault.this.table.getBackground());
          }
          return comp;
        }
      });
    }
  }
  
  /**
   * Carries the "group by" keyword itself and groups down to item and cost-center link, unlike the
   * bare keys returned by getGroupBy.
   */
  protected String getGroupByDefault()
  {
    return " group by t.id_transacao, ti.id_transacao_item, tcc.id_transacao_centro_custo ";
  }
  
  /**
   * Orders by payer name, due date, transaction, item description and id, then cost-center
   * description.
   */
  protected String getOrderByDefault()
  {
    return " order by p.nome, t.data_vencimento, t.id_transacao, ti.descricao, ti.id_transacao_item, cc.descricao ";
  }
  
  private void ordenaInconsistencias() {}
  
  /**
   * Opens the payer's financial record with the selected transaction highlighted. It needs exactly
   * one selected row that has a profile; otherwise the user is told to select a transaction.
   */
  public void financeiroIndividual()
  {
    MovimentacaoFinanceira pesquisaCentroCusto = (MovimentacaoFinanceira)this.table.getOnlySelectedItem();
    
    System.out.println("pesqui" + pesquisaCentroCusto);
    if ((pesquisaCentroCusto != null) && (pesquisaCentroCusto.getIdPerfil() != null))
    {
      // An Org is built from the row so that validaOrgLogado can check it against the logged
      // organization before anything is opened.
      Org org = new Org();
      org.setId_org(pesquisaCentroCusto.getId_org());
      org.setDescricao(pesquisaCentroCusto.getOrganizacao());
      if (!validaOrgLogado(this, org)) {
        return;
      }
      try
      {
        // The payer is reloaded by primary key from the row's profile id. Lookup or screen errors
        // are shown in a dialog.
        Perfil pagador = new Perfil();
        pagador.setIdPerfil(pesquisaCentroCusto.getIdPerfil());
        pagador = with().findByOnlyPrimaryKey(pagador, Session.getUsuario());
        FrameCadastroFinanceiroPagador fc = new FrameCadastroFinanceiroPagador(this, false, pagador);
        fc.selectLineTransacao(pesquisaCentroCusto.getIdTransacao());
        GuiSecurity.show(this, fc);
      }
      catch (Exception e)
      {
        e.printStackTrace();
        MessagesDialog.showException(this, e);
      }
    }
    else
    {
      MessagesDialog.informMessage(this, "Selecione uma transação");
    }
  }
  
  /**
   * Column expressions returned for the inherited free-text search: profile id and name, item and
   * plan descriptions, and transaction id.
   */
  protected String[] getFieldsSearch()
  {
    return new String[] { "p.id_perfil", "p.nome", "ti.descricao", "pc.descricao", "t.id_transacao" };
  }
  
  /**
   * Adds one cost center to every given transaction. It is static and uses only its arguments, so
   * it relies on no frame state. Null or empty ids return silently.
   */
  public static void actionAdicionarCentroCustoEmLote(final Window owner, final ArrayList<Integer> idsTransacao, final IResultConsulta result)
  {
    if ((idsTransacao == null) || (idsTransacao.isEmpty())) {
      return;
    }
    // Modal picker limited to active centers, one selection and no upper-level nodes. The
    // selection is read only after FrameConfig has shown it.
    FrameConsultaCentroCusto fc = new FrameConsultaCentroCusto(owner, true);
    fc.setStatus("ATIVO");
    fc.setMultipleSelection(false);
    fc.setPermiteSelecionarNivelSuperior(false);
    fc.getFramePesquisa().pesquisar();
    fc.getFramePesquisa().getTable().isSingleSelection();
    new FrameConfig(owner, fc);
    final CentroCusto centro = (CentroCusto)fc.getSelectedObject();
    // A cancelled or empty choice only shows a message; the callback is not called.
    if ((centro == null) || (centro.getIdCentroCusto() == null))
    {
      MessagesDialog.informMessage(owner, "Selecione um Centro de Custo para ser adicionado.");
      return;
    }
    Loader loader = new Loader(owner)
    {
      public void executaAtividade(Object obj)
        throws GuiException
      {
        try
        {
          // One manager call covers all ids and uses the session organization and user.
          FramePesquisaMovimentacaoFinanceiraDefault.with(MovimentacaoManager.class).addCentroCusto3(centro.getIdCentroCusto(), idsTransacao, Session.getOrganizacao(), Session.getUsuario());
        }
        catch (RemoteException e)
        {
          e.printStackTrace();
          throw new GuiException(e);
        }
        catch (GenericException e)
        {
          e.printStackTrace();
          throw new GuiException(e);
        }
      }
      
      public String getStringItem(Object obj, int index)
      {
        return "Adicionando Centro de Custo...";
      }
      
      public String getMessagesTermino()
      {
        return null;
      }
      
      // Unlike the other two helpers, this finish does not call super.finish before notifying the
      // callback, which receives null.
      public void finish()
      {
        if (result != null) {
          result.resultConsulta(null);
        }
      }
    };
    loader.execute();
  }
  
  /**
   * Applies a chosen rateio to the cost centers of the given transactions. Everything runs inside
   * the Loader: the item lookup, the picker and the manager call.
   */
  public static void aplicarRateioEmLote(final Window owner, ArrayList<Integer> idsTransacao, final IResultConsulta result)
  {
    Loader loader = new Loader(owner)
    {
      public void executaAtividade(Object obj)
        throws GuiException
      {
        try
        {
          // The plan ids of the transactions' items are collected so that the picker can use them.
          // A lookup failure is only printed, and the picker is still opened.
          String idsTransacaoString = StringUtil.commafyIntegers(idsTransacao);
          ArrayList<TransacaoItem> itens = new ArrayList();
          String idsPlanoConta = "";
          try
          {
            itens = (ArrayList<TransacaoItem>) FramePesquisa.with().findByOthersFields(new TransacaoItem(), Session.getUsuario(), " ti.id_transacao in (" + idsTransacaoString + ") ", "", null);
            idsPlanoConta = StringUtil.commafyIds(itens, "idPlanoConta");
          }
          catch (RemoteException e1)
          {
            e1.printStackTrace();
          }
          catch (GenericException e1)
          {
            e1.printStackTrace();
          }
          // The rateio picker is opened on the Swing event thread, after the item lookup.
          Rateio rateio = FrameConsultaRateioPlanoConta.escolher(owner, idsPlanoConta);
          // Returns without applying when the picker comes back with no rateio.
          if (rateio == null) {
            return;
          }
          FramePesquisaMovimentacaoFinanceiraDefault.with(MovimentacaoManager.class).aplicarRateioCentroCusto3(rateio, idsTransacao, Session.getOrganizacao(), Session.getUsuario());
        }
        catch (RemoteException e)
        {
          e.printStackTrace();
          throw new GuiException(e);
        }
        catch (GenericException e)
        {
          e.printStackTrace();
          throw new GuiException(e);
        }
      }
      
      public String getStringItem(Object obj, int index)
      {
        return "Aplicando Rateio Em Lote...";
      }
      
      public String getMessagesTermino()
      {
        return null;
      }
      
      // Runs the base finish, then calls the callback with null, which the menu item uses to
      // re-run the search.
      public void finish()
      {
        super.finish();
        if (result != null) {
          result.resultConsulta(null);
        }
      }
    };
    loader.execute();
  }
  
  /**
   * Removes the cost centers from all given transactions after a yes/no confirmation. Null or
   * empty ids, or a no, return before any call.
   */
  public static void removerCentrosCustoEmLote(Window owner, ArrayList<Integer> idsTransacao, final IResultConsulta result)
  {
    if ((idsTransacao == null) || (idsTransacao.isEmpty())) {
      return;
    }
    if (!MessagesDialog.confirmMessageSimNao(owner, "Remover", "Deseja remover os centros de custo dos itens selecionados?")) {
      return;
    }
    Loader loader = new Loader(owner)
    {
      public void executaAtividade(Object obj)
        throws GuiException
      {
        try
        {
          // The third argument is passed as null; the organization and user come from the session.
          FramePesquisaMovimentacaoFinanceiraDefault.with(MovimentacaoManager.class).removerCentroCustoTransacoes3(idsTransacao, Session.getOrganizacao(), null, Session.getUsuario());
        }
        catch (RemoteException e)
        {
          e.printStackTrace();
          throw new GuiException(e);
        }
        catch (GenericException e)
        {
          e.printStackTrace();
          throw new GuiException(e);
        }
      }
      
      public String getStringItem(Object obj, int index)
      {
        return "Removendo Centro de Custo...";
      }
      
      public String getMessagesTermino()
      {
        return null;
      }
      
      // The callback, when given, runs after the base finish, so the caller's refresh follows the
      // removal.
      public void finish()
      {
        super.finish();
        if (result != null) {
          result.resultConsulta(null);
        }
      }
    };
    loader.execute();
  }
}

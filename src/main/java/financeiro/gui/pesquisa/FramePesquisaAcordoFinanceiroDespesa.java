/*
 * Provides a search screen for expense financial agreements, scoped to the session organization.
 * initComponents replaces the inherited filter panel with payer, user, type, date range and status
 * fields, and adds footer buttons to view, cancel and report. The filter fields are the shared
 * state: validaCampos, getWhere and emitirRelatorio all read them, so initComponents must run
 * before any search or report. The inherited search combines getQuery with the AND clauses from
 * getWhere and fills the grid described by getColumnsConfig. updateRenderers then attaches status
 * and money renderers by column title.
 */
package financeiro.gui.pesquisa;

import base.gui.Botao;
import base.gui.annotation.Permissao;
import base.gui.components.lov.PerfilLov;
import base.gui.components.lov.UsuarioLov;
import base.gui.pesquisa.FramePesquisa;
import base.gui.reports.ReportGen;
import base.gui.security.GuiSecurity;
import base.gui.tables.renderers.SaldoValorCellRenderer;
import base.security.Session;

import financeiro.gui.cadastros.FrameCadastroVisualizarAcordoFinanceiroDespesa;
import financeiro.gui.lov.PagadorLov;
import financeiro.gui.lov.TipoAcordoFinanceiroLov;
import financeiro.gui.table.renderers.StatusAcordoFinanceiroCellRenderer;
import financeiro.manager.AcordoFinanceiroDespesaManager;
import financeiro.persistencia.tables.AcordoFinanceiroDespesa;

import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import jdaap.exceptions.GuiException;
import jdaap.gui.components.combo.Combo;
import jdaap.gui.components.data.DateUtil;
import jdaap.gui.components.data.SQLData;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.loader.Loader;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.components.table.IChangeSelection;
import jdaap.gui.messages.MessagesDialog;

/**
 * Pesquisa de Acordo Financeiro de Despesas.
 * @package financeiro.gui.pesquisa
 * @class FramePesquisaAcordoFinanceiroDespesa
 */
@Permissao(type = "FORM", value = "consulta.acordo.financeiro.despesa")
public class FramePesquisaAcordoFinanceiroDespesa extends FramePesquisa
{

    /**
     * Payer filter. getIdPerfil of its selected object feeds both the SQL filter and the report
     * parameter P_ID_PERFIL.
     */
    protected PerfilLov lovPagador;

    protected SQLData tfDataFim;

    protected SQLData tfDataInicio;

    protected Combo tfStatus;

    protected TipoAcordoFinanceiroLov tfTipoAcordoFinanceiro;

    protected UsuarioLov tfUsuarioAcordo;

    /**
     * Pesquisa de Acordo Financeiro de Despesas
     */
    public FramePesquisaAcordoFinanceiroDespesa(Window window, boolean modal)
    {
        super(window, modal);
    }

    /**
     * Inicializa componente.
     */
    @Override
    public void initComponents()
    {
        super.initComponents();
        this.initTelaInfo("Gestão de Acordos Financeiros Realizados", "Favor informe os dados para consulta os acordos financeiros...", "acordo_30.png");
        // Clears the inherited filter layout so the grid below can place tfSearch and btBuscar
        // next to the new fields.
        panelSearch.removeAll();

        tfDataFim = new SQLData(this);
        tfDataInicio = new SQLData(this);

        lovPagador = new PerfilLov(this);

        // Each entry is written as code,label and entries are separated by semicolons. getValue
        // yields the code, such as CANCELADO, which is what getWhere and the report receive.
        tfStatus = new Combo("TODOS,Todas;ATIVO,Ativos;CANCELADO,Cancelados;");
        tfTipoAcordoFinanceiro = new TipoAcordoFinanceiroLov(this);
        tfUsuarioAcordo = new UsuarioLov(this);

        tfSearch.setPreferredSize(180);
        tfTipoAcordoFinanceiro.setPreferredSize(180);
        tfUsuarioAcordo.setPreferredSize(180);
        tfTipoAcordoFinanceiro.hideEditButton();
        lovPagador.hideEditButton();

        panelSearch.add(Label.with("Buscar:"), label().line(0).col(0));
        panelSearch.add(tfSearch, grid().line(0).col(1).fill());
        panelSearch.add(Label.with("Pagador:"), label().line(1).col(0));
        panelSearch.add(lovPagador, grid().line(1).col(1).fill());
        panelSearch.add(Label.with("Usuário:"), label().line(0).col(2));
        panelSearch.add(tfUsuarioAcordo, grid().line(0).col(3).fill());
        panelSearch.add(Label.with("Tipo:"), label().line(1).col(2));
        panelSearch.add(tfTipoAcordoFinanceiro, grid().line(1).col(3).fill());
        panelSearch.add(Label.with("Acordos de:"), label().line(0).col(4));
        panelSearch.add(tfDataInicio, grid().line(0).col(5).fill());
        panelSearch.add(Label.with("Até:"), label().line(0).col(6));
        panelSearch.add(tfDataFim, grid().line(0).col(7).fill());

        panelSearch.add(new Label("Situação:"), label().line(1).col(4));
        panelSearch.add(tfStatus, grid().line(1).col(5).fill());

        panelSearch.add(btBuscar, grid().line(1).col(7).west());

        // Presets the range to the current month through the DateUtil first-day and last-day
        // helpers. Because both dates are filled, validaCampos accepts a search even when no other
        // filter is set.
        tfDataInicio.setDate(new Date(DateUtil.withFirstDay(Calendar.getInstance()).getTimeInMillis()));
        tfDataFim.setDate(new Date(DateUtil.withLastDay(Calendar.getInstance()).getTimeInMillis()));

        //painel ao Sul da janela
        Panel panelRodape = new Panel();
        Botao btVisualizar = new Botao(this, "Visualizar Acordo", null, 'V', "visualizar.acordo.financeiro");

        btVisualizar.addActionListener(new ActionListener()
        {

            @Override
            public void actionPerformed(final ActionEvent e)
            {
                actionVisualizarAcordo();
            }
        });
        panelSouth.add(btVisualizar);
        Botao btCancelar = new Botao(this, "Cancelar Acordo", null, 'C', "cancelar.acordo.financeiro");
        btCancelar.addActionListener(new ActionListener()
        {

            @Override
            public void actionPerformed(final ActionEvent e)
            {
                // The selection may be null here. cancelarAcordo handles that case with a message.
                cancelarAcordo(FramePesquisaAcordoFinanceiroDespesa.this, (AcordoFinanceiroDespesa) table.getOnlySelectedItem());
            }
        });
        Botao emitirRelatorio = new Botao(this, "Emitir Relatório");
        emitirRelatorio.addActionListener(new ActionListener()
        {

            @Override
            public void actionPerformed(final ActionEvent e)
            {
                emitirRelatorio();
            }
        });

        panelRodape.add(btVisualizar, grid().line(0).col(0).west());
        panelRodape.add(btCancelar, grid().line(0).col(1).west());
        panelRodape.add(emitirRelatorio, grid().line(0).col(2).west());

        panelRodape.add(btVoltar, grid().line(0).col(3).west());
        panelSouth.setVisible(true);

        panelSouth.add(panelRodape);
        // A double click on a row reuses the view button's listener, so it behaves exactly like
        // pressing Visualizar Acordo.
        table.addMouse2Click(new IChangeSelection()
        {

            @Override
            public void onChangeSelection()
            {
                btVisualizar.doClick();
            }
        });
    }

    protected void actionVisualizarAcordo()
    {
        visualizarAcordo(this, (AcordoFinanceiroDespesa) table.getOnlySelectedItem());
    }

    /**
     * Builds the string parameter map for the agreements report from the current filters. The
     * checks require both dates, with the start not after the end. The four checks must run in
     * this order because after() would be called on a null date if either date were missing. For
     * example, a start date later than the end date stops at the error message and no report is
     * opened.
     */
    private void emitirRelatorio()
    {
        if (tfDataInicio.getValue() == null && tfDataFim.getValue() == null) 
        {
            MessagesDialog.informMessage(this, "Informe o intervalo de datas para emitir este relatório.");
            return;
        }

        if (tfDataInicio.getValue() == null && tfDataFim.getValue() != null) 
        {
            MessagesDialog.informMessage(this, "Informe a Data de Início para emitir este relatório.");
            return;
        }

        if (tfDataInicio.getValue() != null && tfDataFim.getValue() == null) 
        {
            MessagesDialog.informMessage(this, "Informe a Data de Término para emitir este relatório.");
            return;
        }

        if (tfDataInicio.getValue().after(tfDataFim.getValue())) 
        {
            MessagesDialog.errorMessage("A Data de Início deve ser menor que a Data de Término.");
            return;
        }
        
        Map<String, Object> par = new HashMap<>();

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

        if (lovPagador.getObject() != null) 
        {
            par.put("P_ID_PERFIL", lovPagador.getObject().getIdPerfil().toString());
        }

        if (tfUsuarioAcordo.getObject() != null) 
        {
            par.put("P_ID_USUARIO_ACORDO", tfUsuarioAcordo.getObject().getIdUsuario().toString());
        }

        par.put("P_STATUS", tfStatus.getValue());
        par.put("P_ID_ORG", Session.getOrganizacao().getIdOrg().toString());
        // Dates go to the report as yyyy-MM-dd text, for example the fifth day of March becomes
        // year-03-05.
        par.put("P_DATA_INICIO", format.format(tfDataInicio.getDate()));
        par.put("P_DATA_FIM", format.format(tfDataFim.getDate()));

        visualizaRelatorio(this, par, ReportGen.REL_ACORDOS_FINANCEIROS);
    }

    /**
     * Abre o acordo financeiro informado em modo de visualização.
     */
    public static void visualizarAcordo(final Window window, AcordoFinanceiroDespesa af)
    {
        // A null agreement only shows a message. Otherwise the read-only agreement form opens
        // modally through GuiSecurity.
        if (af == null) 
        {
            MessagesDialog.informMessage(window, "Selecione um Acordo Financeiro");
            return;
        }
        GuiSecurity.show(window, new FrameCadastroVisualizarAcordoFinanceiroDespesa(window, true, af));
    }

    /**
     * Cancela o Acordo Financeiro.
     */
    public static void cancelarAcordo(final Window window, final AcordoFinanceiroDespesa af)
    {

        // Three guards run before anything changes: the agreement must exist and have an id, it
        // must not already have status CANCELADO, and the user must confirm. Any failed guard
        // returns without contacting the manager.
        if (af == null || af.getIdAcordoFinanceiroDespesa() == null) 
        {
            MessagesDialog.informMessage(window, "Selecione um Acordo Financeiro para ser cancelado");
            return;
        }
        if (AcordoFinanceiroDespesa.CANCELADO.equals(af.getStatus())) 
        {
            MessagesDialog.informMessage(window, "O Acordo selecionado já está cancelado.");
            return;
        }
        if (!MessagesDialog.confirmMessage(window, "Cancelar", "Deseja realmente cancelar o acordo financeiro selecionado?")) 
        {
            return;
        }

        Loader loader = new Loader(window)
        {

            @Override
            public void executaAtividade(Object obj) throws GuiException
            {
                try 
                {
                    // Cancellation calls the manager's excluirAcordo with the session user.
                    // Exceptions are printed and shown in a dialog rather than rethrown, and
                    // finish is empty, so the grid is not refreshed after the cancel.
                    FramePesquisaAcordoFinanceiroDespesa.with(AcordoFinanceiroDespesaManager.class).excluirAcordo(af, Session.getUsuario());
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    MessagesDialog.showException(window, e);
                }
            }

            @Override
            public String getStringItem(Object obj, int index)
            {
                return "Cancelando o Acordo Financeiro...";
            }

            @Override
            public void finish()
            {

            }
        };
        loader.execute();
    }

    /**
     * Exige ao menos um filtro preenchido para a consulta.
     */
    @Override
    protected boolean validaCampos()
    {
        if (!super.validaCampos()) 
        {
            return false;
        }
        Boolean preencheuAlgumFiltro = false;
        if (lovPagador.getObject() != null || tfUsuarioAcordo.getObject() != null || tfTipoAcordoFinanceiro.getObject() != null) 
        {
            preencheuAlgumFiltro = true;
        }
        if (tfDataInicio.getValue() != null && tfDataFim.getValue() != null) 
        {
            preencheuAlgumFiltro = true;
        }
        if (tfStatus.getSelectedIndex() > 0) 
        {
            preencheuAlgumFiltro = true;
        }
        if (!preencheuAlgumFiltro) 
        {
            MessagesDialog.informMessage(this, "Atenção! Informe ao menos um parâmetro para realizar a consulta.");
            return false;
        }
        return preencheuAlgumFiltro;
    }

    private boolean validarSelecao()
    {
        PagadorLov pag = (PagadorLov) table.getOnlySelectedItem();
        if (pag == null) 
        {
            MessagesDialog.errorMessage("Selecione um Pagador.");
            return false;
        }
        return true;
    }

    protected String getQuery()
    {
        return new AcordoFinanceiroDespesa().toSelect();
    }

    /**
     * Every clause starts with AND, and the organization clause is always present, so results
     * never cross organizations. For example, choosing ATIVO and a payer whose profile id is 7
     * gives " AND afd.id_org = <org> AND afd.status = 'ATIVO'  AND afd.id_perfil = 7". The aliases
     * afd, tafd and u must match the select built by getQuery.
     */
    protected String getWhere()
    {
        String where = " AND afd.id_org = " + Session.getOrganizacao().getId_org();
        if (!"TODOS".equals(tfStatus.getValue())) 
        {
            where += " AND afd.status = '" + tfStatus.getValue() + "' ";
        }
        if (lovPagador.getObject() != null) 
        {
            where += " AND afd.id_perfil = " + lovPagador.getObject().getIdPerfil();
        }
        // DATE() drops the time part of data_acordo, so both bounds include the whole day.
        if (tfDataInicio.getValue() != null) 
        {
            where += " AND DATE(afd.data_acordo) >= '" + tfDataInicio.getValueAsSQLFilter() + "' ";
        }
        if (tfDataFim.getValue() != null) 
        {
            where += " AND DATE(afd.data_acordo) <= '" + tfDataFim.getValueAsSQLFilter() + "' ";
        }
        if (tfTipoAcordoFinanceiro.getObject() != null) 
        {
            where += " AND tafd.id_tipo_acordo_financeiro = " + tfTipoAcordoFinanceiro.getObject().getIdTipoAcordoFinanceiro();
        }
        if (tfUsuarioAcordo.getObject() != null) 
        {
            where += " AND u.id_usuario = " + tfUsuarioAcordo.getObject().getIdUsuario();
        }

        return where;
    }

    protected Integer getLimit()
    {
        return null;
    }

    protected Class<AcordoFinanceiroDespesa> getClasse()
    {
        return AcordoFinanceiroDespesa.class;
    }

    /**
     * Each renderer is attached only when its title is among the model's columns. The titles must
     * therefore match the ones in getColumnsConfig exactly, or that column keeps the default
     * rendering. Total alone uses the constructor variant that takes true.
     */
    @Override
    public void updateRenderers()
    {
        ArrayList<String> cols = new ArrayList<>(0);
        cols.addAll(Arrays.asList(this.table.getModelBase().getColumns()));
        if (cols.contains("Status")) 
        {
            table.getColumn("Status").setCellRenderer(new StatusAcordoFinanceiroCellRenderer());
        }
        if (cols.contains("Valor Desc.")) 
        {
            table.getColumn("Valor Desc.").setCellRenderer(new SaldoValorCellRenderer());
        }
        if (cols.contains("Valor Enc.")) 
        {
            table.getColumn("Valor Enc.").setCellRenderer(new SaldoValorCellRenderer());
        }
        if (cols.contains("Acréscimo Desc.")) 
        {
            table.getColumn("Acréscimo Desc.").setCellRenderer(new SaldoValorCellRenderer());
        }
        if (cols.contains("Acréscimo Enc.")) 
        {
            table.getColumn("Acréscimo Enc.").setCellRenderer(new SaldoValorCellRenderer());
        }
        if (cols.contains("Valor Final")) 
        {
            table.getColumn("Valor Final").setCellRenderer(new SaldoValorCellRenderer());
        }
        if (cols.contains("Sub Total")) 
        {
            table.getColumn("Sub Total").setCellRenderer(new SaldoValorCellRenderer());
        }
        if (cols.contains("Total")) 
        {
            table.getColumn("Total").setCellRenderer(new SaldoValorCellRenderer(true));
        }

    }

    /**
     * Defines the grid columns in display order as title, property and width. The money columns
     * read descontosCalculados through total, and their titles are the keys that updateRenderers
     * looks up.
     */
    public ArrayList<CellConfig> getColumnsConfig()
    {
        ArrayList<CellConfig> columns = new ArrayList<>(0);
        columns.add(new CellConfig("Nr.", "$nr", 40));
        columns.add(new CellConfig("Código", "idAcordoFinanceiroDespesa", 80));
        columns.add(new CellConfig("Pagador", "_nome", 250));
        columns.add(new CellConfig("Data", "dataAcordo", 80));
        columns.add(new CellConfig("Motivo", "motivo", 250));
        columns.add(new CellConfig("Tipo (Opcional)", "_tipoAcordo", 120));
        columns.add(new CellConfig("Parcelas", "numeroParcelas", 60));
        columns.add(new CellConfig("Status", "status", 80));
        columns.add(new CellConfig("Usuário", "_usuarioAcordo", 80));
        columns.add(new CellConfig("Valor Desc.", "descontosCalculados", 100));
        columns.add(new CellConfig("Valor Enc.", "encargosCalculados", 100));
        columns.add(new CellConfig("Acréscimo Desc.", "acrescimoDesconto", 100));
        columns.add(new CellConfig("Acréscimo Enc.", "acrescimoEncargos", 100));
        columns.add(new CellConfig("Valor Final", "valorFinalAcordo", 100));
        columns.add(new CellConfig("Sub Total", "subTotal", 100));
        columns.add(new CellConfig("Total", "total", 100));
        return columns;
    }

    /**
     * Columns that the inherited text search matches against: payer name, motive and type
     * description.
     */
    protected String[] getFieldsSearch()
    {
        return new String[]{"p.nome", "afd.motivo", "taf.descricao"};
    }

    protected Dimension getTablePreferedSize()
    {
        return new Dimension(950, 250);
    }

}

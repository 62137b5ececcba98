/*
 * Links account-plan entries to a financial indicator chosen in a combo box. Choosing an indicator
 * calls carregar, which refills two tables for the session's client: the plans already linked to
 * that indicator, and the plans still available for it. The "<<" button inserts a
 * ConfigIndicadorFinanceiro link for each selected available plan. The ">>" button looks up and
 * deletes the link for each selected linked plan. Both buttons skip every row whose type is not
 * ANALITICA, and both reload the two tables afterwards, so the tables always show the stored
 * state.
 */
package financeiro.gui.cadastros.config;

import base.gui.Botao;
import base.gui.annotation.Permissao;
import base.gui.cadastros.JAbstractFrameCadastro;
import base.security.Session;

import financeiro.config.ConfigIndicadorFinanceiro;
import financeiro.manager.DemonstrativoResultadoManager;
import financeiro.persistencia.tables.PlanoConta;
import financeiro.persistencia.tables.dre.DreGerencial;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.util.ArrayList;

import javax.swing.JTable;

import jdaap.gui.components.combo.Combo;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.scroll.Scroll;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.components.table.ColumnRenderer;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.components.text.TextField;
import jdaap.gui.menu.IMenuPersonalizado;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.exceptions.GenericException;

@Permissao(type = "FORM", value = "configuracao.indicadores.financeiros")
public class FrameConfiguracaoIndicadoresFinanceiros extends
    JAbstractFrameCadastro
{

    private Panel panel;

    private Panel panelIndicador;
    private Combo tfIndicadorChave;

    private Panel panelPlanosVinculados;
    private TableBase tablePlanosVinculados;
    private Scroll scrollPlanosVinculados;

    private Panel panelPlanosDisponiveis;
    private TableBase tablePlanosDisponiveis;
    private Scroll scrollPlanosDisponiveis;

    private Botao btSelecionar;
    private Botao btRemover;

    public FrameConfiguracaoIndicadoresFinanceiros(Window parent,
        boolean modal)
    {
        super(parent, modal);
        // carregar reads the combo and fills both tables, so they must already exist when it runs
        // here; with no indicator chosen, both tables are simply cleared.
        carregar();
    }

    public void initComponents()
    {
        initTelaInfo("Configuração de Indicadores Financeiros",
            "Configuração de indicadores financeiros...", "config_indicador_financeiro_40.png");

        this.panel = new Panel();

        // FILTROS
        this.panelIndicador = new Panel("Indicadores-Chave");
        this.tfIndicadorChave = new Combo();
        // The items are a semicolon-separated list of key,label pairs built by
        // getItensComboIndicadores.
        this.tfIndicadorChave.setItens(getItensComboIndicadores());
        this.tfIndicadorChave.setPreferredSize(300);
        // Each change of indicator reloads both tables, so the lists never mix plans from two
        // indicators.
        this.tfIndicadorChave.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                carregar();
            }
        });
        this.panelIndicador.add(new Label("Indicador:"), label().pos(0, 0));
        this.panelIndicador.add(this.tfIndicadorChave,
            grid().pos(0, 1).expandHorizontal().west());
        // The indicator row spans all three grid columns below it: linked plans in column 0, move
        // buttons in column 1 and available plans in column 2.
        this.panel.add(this.panelIndicador, grid().fill().pos(0, 0).width(3));

        // Tabela de Planos de Conta Vinculados
        this.panelPlanosVinculados = new Panel("Planos Vinculados");
        // Both tables come from the same factory, so they share columns and renderer and differ
        // only in their data.
        this.tablePlanosVinculados = createTablePlanoConta();
        this.scrollPlanosVinculados = new Scroll(this.tablePlanosVinculados);
        this.scrollPlanosVinculados.setPreferredSize(200, 200);
        this.panelPlanosVinculados.add(this.scrollPlanosVinculados,
            grid().expandAll());
        this.panel.add(this.panelPlanosVinculados, grid().pos(1, 0).expandAll());

        // Tabela de Planos de Conta Disponíveis
        this.panelPlanosDisponiveis = new Panel("Planos Disponíveis");
        this.tablePlanosDisponiveis = createTablePlanoConta();
        this.scrollPlanosDisponiveis = new Scroll(this.tablePlanosDisponiveis);
        this.scrollPlanosDisponiveis.setPreferredSize(200, 200);
        this.panelPlanosDisponiveis.add(this.scrollPlanosDisponiveis,
            grid().expandAll());
        this.panel.add(this.panelPlanosDisponiveis,
            grid().pos(1, 2).expandAll());

        // CRIA BOTÕES ENTRE AS TABELAS
        this.btSelecionar = new Botao(this, "<<");
        // "<<" points from the available table (right) to the linked table (left): it creates
        // links.
        this.btSelecionar.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                selecionarPlano();
            }
        });
        this.btSelecionar.setPreferredSize(new Dimension(40, 40));
        this.btRemover = new Botao(this, ">>");
        // ">>" points from the linked table to the available table: it deletes links.
        this.btRemover.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                removerPlano();
            }
        });
        this.btRemover.setPreferredSize(new Dimension(40, 40));
        Panel panelButtons = new Panel();
        panelButtons.add(this.btSelecionar, grid().line(0));
        panelButtons.add(this.btRemover, grid().line(1));
        this.panel.add(panelButtons, grid().pos(1, 1));

        // CONFIGURA FRAME
        this.panelCenter.setLayout(new GridBagLayout());
        this.panelCenter.add(this.panel, grid().margin(0).expandAll());
        // The south panel is emptied and hidden, leaving only the two tables and the move buttons
        // on screen.
        this.panelSouth.removeAll();
        this.panelSouth.setVisible(false);
        pack();
    }

    /**
     * Removes the links for the selected rows of the linked table. For each analytic plan it
     * builds the key (plan id, indicator), fetches the record and deletes it only if found. Errors
     * are printed but not shown to the user, and the loop moves on to the next plan. Without an
     * indicator it returns before touching the tables.
     */
    protected void removerPlano()
    {
        String indicador = this.tfIndicadorChave.getValue();
        if (indicador == null || indicador.isEmpty())
            return;
        ArrayList<PlanoConta> planos = this.tablePlanosVinculados.getSelectedItens();
        for (PlanoConta pc : planos)
        {
            // Only analytic accounts are linked or unlinked. Synthetic grouping rows selected
            // together with them are silently ignored.
            if (!PlanoConta.ANALITICA.equals(pc.getTipoConta()))
                continue;
            ConfigIndicadorFinanceiro config = new ConfigIndicadorFinanceiro();
            config.setIdPlanoConta(pc.getIdPlanoConta());
            config.setIndicador(indicador);
            try
            {
                // A null result means no link exists for this plan and indicator, so there is
                // nothing to delete.
                config = with().findByPrimaryKey(
                    config, Session.getUsuario());
                if (config != null)
                {
                    with().delete(config, Session.getUsuario());
                }
            }
            catch (RemoteException e)
            {
                e.printStackTrace();
            }
            catch (GenericException e)
            {
                e.printStackTrace();
            }
        }
        // Reload runs once after the whole loop, even if some deletions failed, so the tables
        // reflect what was actually stored.
        carregar();
    }

    /**
     * Creates a link for each selected analytic plan in the available table. Each insert is tried
     * on its own: a failure shows an error dialog and the loop continues with the remaining plans.
     * Both tables are reloaded at the end.
     */
    protected void selecionarPlano()
    {
        String indicador = this.tfIndicadorChave.getValue();
        if (indicador == null || indicador.isEmpty())
            return;
        ArrayList<PlanoConta> planos = this.tablePlanosDisponiveis.getSelectedItens();
        for (PlanoConta pc : planos)
        {
            if (!PlanoConta.ANALITICA.equals(pc.getTipoConta()))
                continue;
            ConfigIndicadorFinanceiro config = new ConfigIndicadorFinanceiro();
            config.setIdPlanoConta(pc.getIdPlanoConta());
            config.setIndicador(indicador);
            // Fills the record's basic fields from the current user before it is inserted.
            config.setDadosBasicos(Session.getUsuario(), true);
            try
            {
                with().insert(config, Session.getUsuario());
            }
            catch (RemoteException e)
            {
                e.printStackTrace();
                MessagesDialog.showException(this, e);
            }
            catch (GenericException e)
            {
                e.printStackTrace();
                MessagesDialog.showException(this, e);
            }
        }
        carregar();
    }

    /**
     * Each entry is "KEY,Label" and entries are separated by ";". To add an indicator, append
     * another pair; the combo's value for it is what gets stored in the link as indicador.
     */
    protected String getItensComboIndicadores()
    {
        return "FATURAMENTO,FATURAMENTO;" + "CUSTOSVARIAVEIS,CUSTOS VARIAVEIS;"
            + "CUSTOSFIXOS,CUSTOS FIXOS;" + "INVESTIMENTOS,INVESTIMENTOS;"
            + "JUROSPAGOS,JUROS PAGOS;" + "IMPOSTOS,IMPOSTOS;"
            + "RETIRADAS,RETIRADAS;" + "OUTROS,OUTROS";
    }

    @Override
    public void setVisible(boolean b)
    {
        super.setVisible(b);
    }

    public void carregar()
    {
        // Linked plans are loaded first, then available ones. Each list clears its own table
        // before checking the indicator.
        listarPlanosVinculados();
        listarPlanosDisponiveis();
    }

    @SuppressWarnings("unchecked")
    private void listarPlanosDisponiveis()
    {
        // The table is cleared before the empty-indicator check, so a blank selection shows an
        // empty table instead of the previous indicator's plans.
        this.tablePlanosDisponiveis.clear();
        String indicador = this.tfIndicadorChave.getValue();
        if (indicador == null || indicador.isEmpty())
            return;
        try
        {
            // The query is scoped to the session organization's client id. Failures here are only
            // printed, whereas the linked list also shows a dialog.
            DemonstrativoResultadoManager manager = with(DemonstrativoResultadoManager.class);
            ArrayList<PlanoConta> planos = manager
                .findPlanosDisponiveisIndicador(indicador,
                    Session.getOrganizacao().getIdCliente(),
                    Session.getUsuario());
            this.tablePlanosDisponiveis.setDados(planos);
        }
        catch (GenericException e)
        {
            e.printStackTrace();
        }
        catch (RemoteException e)
        {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("unchecked")
    private void listarPlanosVinculados()
    {
        // Same clearing order as the available list: the table is empty whenever no indicator is
        // selected.
        this.tablePlanosVinculados.clear();
        String indicador = this.tfIndicadorChave.getValue();
        if (indicador == null || indicador.isEmpty())
            return;
        try
        {
            DemonstrativoResultadoManager manager = with(DemonstrativoResultadoManager.class);
            ArrayList<PlanoConta> planos = manager
                .findPlanosVinculadosIndicador(indicador,
                    Session.getOrganizacao().getIdCliente(),
                    Session.getUsuario());
            // setDados replaces the table contents with the plans returned for this indicator and
            // client.
            this.tablePlanosVinculados.setDados(planos);
        }
        catch (GenericException e)
        {
            e.printStackTrace();
            MessagesDialog.showException(this, e);
        }
        catch (RemoteException e)
        {
            e.printStackTrace();
            MessagesDialog.showException(this, e);
        }
    }

    /**
     * Builds a renderer that colours rows by plan level and bolds cells whose result entry has
     * sub-plans. Synthetic plans get a background from PlanoConta.getColorRenderer, keyed by the
     * number of dots in their code; other rows alternate grey and white. The selected cell is
     * highlighted last, so it overrides both colourings.
     */
    public ColumnRenderer getCellRenderer()
    {
        ColumnRenderer renderer = new ColumnRenderer() {

            public Component getTableCellRendererComponent(JTable table,
                Object value, boolean isSelected, boolean hasFocus, int row,
                int column)
            {
                Component comp = super.getTableCellRendererComponent(table,
                    value, isSelected, hasFocus, row, column);
                comp.setFont(new Font("SansSerif", Font.PLAIN, 12));
                TableBase tableBase = ((TableBase) table);
                // Rows past the end of the data list return the default component with only the
                // font changed, which avoids an index error.
                if (row >= tableBase.getDados().size())
                    return comp;
                PlanoConta plano = null;
                if (row >= 0)
                    plano = (PlanoConta) ((TableBase) table).getDados().get(row);
                Color cor = null;
                if (plano != null && PlanoConta.SINTETICA.equals(plano.getTipoConta()))
                {
                    // The number of dots gives the depth: "1.2.3" leaves "..", length 2, which is
                    // passed to getColorRenderer.
                    int charCount = plano.getCodigo().replaceAll("[^.]", "")
                        .length();
                    cor = PlanoConta.getColorRenderer(charCount);
                }
                if (cor != null)
                {
                    comp.setBackground(cor);
                }
                else
                {
                    // Zebra striping is used only when no level colour applies: even rows are
                    // light grey, odd rows white.
                    if (row % 2 == 0)
                        comp.setBackground(new Color(233, 232, 232));
                    else
                        comp.setBackground(Color.WHITE);
                }
                if (plano != null)
                {
                    DreGerencial projecao = null;
                    // Columns map to entries in groups of five starting at column 2: columns 2–6
                    // give 0 and 7–11 give 1. Columns 0 and 1 also give 0, because Java integer
                    // division truncates toward zero (-2/5 == 0).
                    int idx = (column - 2) / 5;
                    if (idx >= 0 && idx < plano.getDreRealizados().size())
                    {
                        projecao = plano.getDreRealizados().get(idx);
                    }
                    if (projecao != null && projecao.getNrSubPlanos() != null
                        && projecao.getNrSubPlanos() > 0)
                    {
                        comp.setFont(new Font("SansSerif", Font.BOLD, 12));
                        comp.setForeground(Color.BLACK);
                    }
                }
                // The single focused cell gets a pink background. Other cells of selected rows
                // take the table's selection colour.
                if (table.getSelectedColumn() == column
                    && table.getSelectedRow() == row)
                {
                    comp.setBackground(new Color(255, 184, 184));
                }
                else if (isSelected)
                {
                    comp.setBackground(table.getSelectionBackground());
                }
                return comp;
            }
        };
        return renderer;
    }

    /**
     * Builds a four-column plan table. One renderer is shared by all columns and branches on the
     * column header. The description column is drawn as a borderless text field, indented by five
     * spaces per dot in the plan code. Synthetic plans are shown in bold in every column.
     */
    public TableBase createTablePlanoConta()
    {
        ArrayList<CellConfig> columns = new ArrayList<CellConfig>();
        columns.add(new CellConfig("Código", "codigo", 40));
        columns.add(new CellConfig("Plano de Conta", "descricao", 200));
        columns.add(new CellConfig("Operação", "operacao", 50));
        columns.add(new CellConfig("ID", "idPlanoConta", 50));

        TableBase table = new TableBase(columns, true);
        ColumnRenderer cr = new ColumnRenderer() {

            public Component getTableCellRendererComponent(JTable table,
                Object value, boolean isSelected, boolean hasFocus, int row,
                int column)
            {
                // The branch depends on the header text, so renaming "Plano de Conta" in its
                // CellConfig also requires changing this check and the getColumn calls below.
                String colName = table.getColumnName(column);
                PlanoConta pc = (PlanoConta) ((TableBase) table).getDados().get(
                    row);
                if ("Plano de Conta".equals(colName))
                {
                    TextField text = new TextField();
                    text.setBorder(null);
                    if (isSelected)
                        text.setBackground(table.getSelectionBackground());
                    else
                        text.setBackground(table.getBackground());
                    // indenta a descrição conforme o nível do código
                    int charCount = pc.getCodigo().replaceAll("[^.]", "")
                        .length();
                    // Example: code "1.2.3" has 2 dots, so the description is prefixed with 10
                    // spaces.
                    String strTab = "";
                    for (int i = 0; i < charCount; i++)
                    {
                        strTab += "     ";
                    }
                    text.setFont(new Font("SansSerif", Font.PLAIN, 12));
                    if (pc != null && PlanoConta.SINTETICA.equals(pc.getTipoConta()))
                    {
                        text.setFont(new Font("SansSerif", Font.BOLD, 12));
                    }
                    text.setValue(strTab + pc.getDescricao());
                    return text;
                }
                // Columns other than the description use the default rendering, with plain or bold
                // font depending on the plan type.
                Component comp = super.getTableCellRendererComponent(table,
                    value, isSelected, hasFocus, row, column);
                comp.setFont(new Font("SansSerif", Font.PLAIN, 12));

                if (pc != null && PlanoConta.SINTETICA.equals(pc.getTipoConta()))
                {
                    comp.setFont(new Font("SansSerif", Font.BOLD, 12));
                }
                return comp;
            }
        };
        // getColumn looks columns up by header title, so these strings must match the CellConfig
        // titles exactly.
        table.getColumn("Código").setCellRenderer(cr);
        table.getColumn("Plano de Conta").setCellRenderer(cr);
        table.getColumn("Operação").setCellRenderer(cr);
        table.getColumn("ID").setCellRenderer(cr);
        return table;
    }

    public IMenuPersonalizado getConstrutorMenu()
    {
        // Only delegates to the parent menu builder.
        return super.getConstrutorMenu();
    }

    /**
     * Left empty: this form loads its data through carregar, not through a query result.
     */
    public void resultConsulta(Object obj)
    {
    }

    public void refreshCampos()
    {
    }

    /**
     * Returns null: links are written directly by the move buttons, not by filling a single edited
     * object.
     */
    public Object populaObjeto(Object obj)
    {
        return null;
    }

    protected void sobreEsteRegistro()
    {

    }

}

/*
 * Lists NFS-e lots in a search window, filtered by text, a creation-date range, company and one or
 * more lot statuses, and opens the chosen lot in its registration form. The inherited search flow
 * pulls the SELECT from getQuery, the conditions from getWhere and the sort from
 * getOrderByDefault, and fills the table described by getColumnsConfig. initComponents builds the
 * date fields before criarPanelSearch lays them out, and initTable hooks the row double-click and
 * the Status renderer onto the inherited table. The date range starts on the current month through
 * getMesAtual, so the first pesquisar call in the constructor shows only this month's lots.
 */
package financeiro.gui.pesquisa.nfse;

import base.gui.annotation.Permissao;
import base.gui.components.button.ButtonPopUp;
import base.gui.pesquisa.FramePesquisa;
import base.gui.security.GuiSecurity;
import base.util.validate.Validate;

import financeiro.gui.cadastros.nfse.FrameCadastroNotaFiscalLote;
import financeiro.gui.components.combo.nfse.ComboCheckNotaFiscalLoteStatus;
import financeiro.gui.lov.NotaFiscalEmpresaLov;
import financeiro.persistencia.tables.nsfe.NotaFiscalLote;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.SwingConstants;

import jdaap.gui.components.data.SQLData;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.components.table.ColumnRenderer;
import jdaap.gui.components.table.IChangeSelection;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.engine.Util;

@Permissao(type = "FORM", value = "modulo.nfse.nota.fiscal.pesquisa")
public class FramePesquisaNotaFiscalLote extends FramePesquisa {

    protected NotaFiscalEmpresaLov notaFiscalEmpresa;
    protected ComboCheckNotaFiscalLoteStatus loteStatus;

    protected ButtonPopUp btOpcoes;

    protected SQLData tfDataInicio;
    protected SQLData tfDataFim;

    /**
     * Runs a search as soon as the window is built, so the table opens already filled for the
     * default period.
     */
    public FramePesquisaNotaFiscalLote(Window sender, boolean centralizado) {
        super(sender, centralizado);
        pesquisar();
    }

    @Override
    public String getOrderByDefault() {
        // Newest lots first, by creation date.
        return " order by nfl.data_criacao desc ";
    }

    @Override
    public ArrayList<CellConfig> getColumnsConfig() {

        ArrayList<CellConfig> columns = new ArrayList<CellConfig>(0);
        // Column titles matter beyond display: the "Status" title here is the key that initTable
        // uses to attach the coloured status renderer.
        columns.add(new CellConfig("Nr.", "$nr", 50));
        columns.add(new CellConfig("Identificador do Lote", "idNotaFiscalLote", 150));
        columns.add(new CellConfig("Nr. Lote", "numeroLote", 100, "nfl.numero_lote"));
        columns.add(new CellConfig("Empresa", "_nomeComercial", 375, "ne.nome_comercial"));
        columns.add(new CellConfig("Status", "status", 150, "nfl.status"));
        columns.add(new CellConfig("Total Serviços", "valorTotalServicos", 100, "nfl.valor_total_servicos"));
        columns.add(new CellConfig("Total Deduções", "valorTotalDeducoes", 100, "nfl.valor_total_deducoes"));
        columns.add(new CellConfig("Total Base de Cálculo", "valorTotalBaseCalculo", 125, "nfl.valor_total_base_calculo"));

        return columns;
    }

    @Override
    public void initComponents() {
        super.initComponents();

        initTelaInfo("Consultar Lotes de NFS-e", "Lotes de NFS-e...", "nfse_40.png");
        setResizable(false);

        notaFiscalEmpresa = new NotaFiscalEmpresaLov();
        loteStatus = new ComboCheckNotaFiscalLoteStatus("nfl.status");

        // Período de criação do lote (mês atual por padrão)
        tfDataInicio = new SQLData();
        tfDataFim = new SQLData();

        // Default period: first to last day of the current month, e.g. 1 to 31 March when opened
        // on 15 March.
        tfDataInicio.setValue(getMesAtual(true));
        tfDataFim.setValue(getMesAtual(false));

        tfDataInicio.setMinimumSize(new Dimension(110, 30));
        tfDataFim.setMinimumSize(new Dimension(110, 30));
        loteStatus.setPreferredSize(200);

        // Must run after the date fields, company LOV and status combo exist, since it places them
        // on the search panel.
        criarPanelSearch();
        initTable();

        // BUTTON POPUP
        btOpcoes = new ButtonPopUp(window, "Opções");
        btOpcoes.addMenuItem("Detalhar Lote", "", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                actionDetalharLote();
            }
        });
        // The popup has a single item, "Detalhar Lote", which opens the same form as a
        // double-click on a row.
        btOpcoes.hideNoItens();
        panelSouth.add(btOpcoes);
        panelSouth.setVisible(true);
    }

    @Override
    public void limparCampos() {
        // Only the company and status filters are reset; the date range and the free-text search
        // keep their values.
        notaFiscalEmpresa.clear();
        loteStatus.clear();
    }

    @Override
    protected String getQuery() {
        return new NotaFiscalLote().toSelect();
    }

    @Override
    protected String getWhere() {
        // Each condition starts with " and ", and with no filter set the method returns an empty
        // string.
        StringBuilder where = new StringBuilder("");
        if (loteStatus.getValue() != null) {

        }

        // The dates are formatted with Util.dateFormat and wrapped in SQL date(), which compares
        // on whole days.
        if (tfDataInicio.getValue() != null) {
            where.append(" and nfl.data_criacao >= date('" + Util.dateFormat.format(tfDataInicio.getValue()) + "') ");
        }

        if (tfDataFim.getValue() != null) {
            where.append(" and nfl.data_criacao <= date('" + Util.dateFormat.format(tfDataFim.getValue()) + "') ");
        }

        // The combo yields the selected statuses as one comma-joined list for the IN clause; with
        // none selected, status is not filtered.
        String nfStatus = loteStatus.getCommafiedSeletectedValues();
        if (!Validate.isNullOrEmpty(nfStatus)) {
            where.append(" and nfl.status in (" + nfStatus + ") ");
        }

        // Filters by company only when a company is picked and has an id, so an empty LOV leaves
        // every company in the results.
        if (notaFiscalEmpresa.getObject() != null && notaFiscalEmpresa.getObject().getIdNotaFiscalEmpresa() != null) {
            where.append(" AND nfl.id_nota_fiscal_empresa = '" + notaFiscalEmpresa.getObject().getIdNotaFiscalEmpresa() + "' ");
        }

        return where.toString();
    }

    @Override
    protected Integer getLimit() {
        // Supplies null instead of a row limit.
        return null;
    }

    @Override
    protected Class getClasse() {
        return NotaFiscalLote.class;
    }

    @Override
    protected String[] getFieldsSearch() {
        // Columns the inherited free-text search field is matched against, covering both the
        // company (ne) and the lot (nfl) tables.
        return new String[]{
            "ne.nome_comercial",
            "ne.descricao",
            "ne.cnpj",
            "nfl.id_nota_fiscal_lote",
            "nfl.numero_lote",
            "nfl.retorno",};
    }

    protected void actionDetalharLote() {
        // Guards against an empty selection; when rows are selected, only the single row from
        // getOnlySelectedItem is opened.
        if (table.getSelectedItens().isEmpty()) {
            MessagesDialog.informMessage(this, "Um lote deve ser selecionado.");
            return;
        }

        FrameCadastroNotaFiscalLote frame = new FrameCadastroNotaFiscalLote(this, false);
        frame.setObjeto(table.getOnlySelectedItem());
        GuiSecurity.show(this, frame);

    }

    /**
     * Builds midnight in the system time zone on the first day (inicio true) or last day (inicio
     * false) of today's month; for a 15 March date, false gives 31 March 00:00.
     */
    protected Date getMesAtual(boolean inicio) {

        LocalDate localDate = LocalDate.now();
        LocalDate targetDate;
        if (inicio) {
            targetDate = localDate.with(TemporalAdjusters.firstDayOfMonth());

        } else {
            targetDate = localDate.with(TemporalAdjusters.lastDayOfMonth());
        }

        return Date.from(targetDate.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    // ============
    // PRIVATE
    // ============
    private void initTable() {

        // A double-click on a row opens the same lot form as the popup menu.
        table.addMouse2Click(new IChangeSelection() {
            @Override
            public void onChangeSelection() {
                actionDetalharLote();
            }
        });
        table.addCellRenderer("Status", new ColumnRenderer() {

            @Override
            public Component getTableCellRendererComponent(JTable table,
                    Object value, boolean isSelected, boolean hasFocus, int row,
                    int column) {

                Component comp = super.getTableCellRendererComponent(table, value, isSelected,
                        hasFocus, row, column);

                // Reads the lot for this row straight from the table's data list, so the colour
                // follows the lot's status field rather than the rendered value.
                NotaFiscalLote lote = (NotaFiscalLote) ((TableBase) table)
                        .getDados().get(row);

                comp.setBackground(NotaFiscalLote.getCorStatusLote(lote.getStatus()));

                setHorizontalAlignment(SwingConstants.CENTER);

                return comp;
            }

            @Override
            protected void setValue(Object value) {

                // A lot with no status shows "---"; any other value is turned into its description
                // text.
                if (value == null) {
                    setText("---");
                } else {
                    setText(NotaFiscalLote.getDescricaoStatus(value.toString()));
                }

            }
        });
    }

    private void criarPanelSearch() {

        Panel panelButtons = new Panel();

        panelButtons.setBorder(BorderFactory.createEtchedBorder());
        panelButtons.add(btBuscar, grid().pos(0, 0).fill());
        panelButtons.add(btLimpar, grid().pos(1, 0).fill());

        // Adds a listener that runs limparCampos, so the Limpar button also clears the company and
        // status filters.
        btLimpar.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                FramePesquisaNotaFiscalLote.this.limparCampos();
            }
        });
        // Drops whatever the inherited panel holds and rebuilds it with this form's two-row grid.
        panelSearch.removeAll();

        // Primeira linha
        int line = 0;
        panelSearch.add(Label.with("Busca:"), label().pos(line, 0));
        panelSearch.add(tfSearch, grid().pos(line, 1).west().fill());

        panelSearch.add(Label.with("Data:"), label().pos(line, 2));
        panelSearch.add(tfDataInicio, grid().pos(line, 3).west().fill());
        panelSearch.add(Label.with("Até:"), label().pos(line, 4));
        panelSearch.add(tfDataFim, grid().pos(line, 5).west().fill());

        // The Buscar/Limpar block sits in column 6 and spans both rows.
        panelSearch.add(panelButtons, grid().pos(line, 6).west().height(2).verticalFill());

        // Proxima Linha...
        line++;
        panelSearch.add(Label.with("Empresa:"), label().pos(line, 0));
        panelSearch.add(notaFiscalEmpresa, grid().pos(line, 1).west().fill());

        panelSearch.add(Label.with("Status do Lote:"), label().pos(line, 2));
        // The status combo spans columns 3 to 5, below the date fields.
        panelSearch.add(loteStatus, grid().pos(line, 3).west().width(3).fill());

    }
}

/*
 * Lists bank receipt methods (MetodoRecebimento) for single selection, filtered by status and
 * limited to accounts visible to the session's organization. initLayout builds the status combo,
 * rebuilds the search panel with the text field, combo and search button, and runs a first search.
 * getWhere reads the combo on every search, and updateRenderers paints the Status column. Results
 * are ordered active first, then by name.
 */
package financeiro.gui.consultas;

import base.gui.annotation.Permissao;
import base.gui.pesquisa.FramePesquisaDialog;
import base.gui.tables.renderers.StatusCellRenderer;
import base.security.Session;

import financeiro.persistencia.tables.MetodoRecebimento;

import java.awt.Dimension;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;

import jdaap.gui.components.combo.Combo;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.consulta.IResultConsulta;

@Permissao(type = "FORM", value = "consulta.metodo.recebimento")
public class FrameConsultaMetodoRecebimento extends FramePesquisaDialog {

    private Label lbStatus;
    /**
     * Holds the status filter; it must be created before any search runs, because getWhere reads
     * it.
     */
    private Combo tfStatus;

    public FrameConsultaMetodoRecebimento(Window parent, boolean modal, IResultConsulta resultConsulta) {
        super(parent, modal, resultConsulta);
    }

    public FrameConsultaMetodoRecebimento(Window parent, boolean modal) {
        super(parent, modal);
    }

    @Override
    public void initLayout() {
        super.initLayout();

        this.tfStatus = new Combo();
        // The first entry has a blank value; getWhere trims it to empty and adds no status filter,
        // so choosing it lists every status.
        this.tfStatus.setItens(" ,TODOS;ATIVO,ATIVO;INATIVO,INATIVO");
        // Defaults to ATIVO, so the first search lists only active methods.
        this.tfStatus.setValue("ATIVO");


        Panel panel = this.framePesquisa.getPanelSearch();
        // Empties the base search panel, then re-adds the base text field and search button around
        // the status controls, all on one row.
        panel.removeAll();
        panel.add(new Label("Busca:"), grid().col(0));
        panel.add(this.framePesquisa.getTfSearch(), grid().col(1));
        this.lbStatus = new Label("Status:");
        panel.add(this.lbStatus, grid().col(2));
        panel.add(this.tfStatus, grid().col(3));
        panel.add(this.framePesquisa.getBtBuscar(), grid().col(4));

        getFramePesquisa().getScroll().setPreferredSize(new Dimension(800, 400));
        setMultipleSelection(false);
        // Runs last, only after tfStatus is set up, because getWhere reads the combo.
        getFramePesquisa().pesquisar();
    }

    @Override
    public ArrayList<CellConfig> getColumnsConfig() {


        ArrayList<CellConfig> columns = new ArrayList(0);
        columns.add(new CellConfig("Código", "idMetodoRecebimento", 80));
        columns.add(new CellConfig("Nome", "nome", 200));
        columns.add(new CellConfig("CNPJ", "cnpj", 120));
        columns.add(new CellConfig("Cód. Cedente", "codigoCedente", 110));
        columns.add(new CellConfig("Cedente", "cedente", 180));
        columns.add(new CellConfig("Unidade Cedente", "unidadeCedente", 100));
        columns.add(new CellConfig("Carteira", "carteira", 80));
        columns.add(new CellConfig("Status", "status", 80));
        columns.add(new CellConfig("Espécie Doc.", "especieDocumento", 100));
        columns.add(new CellConfig("Sequência 1", "sequencia1", 100));
        columns.add(new CellConfig("Sequência 2", "sequencia2", 100));
        columns.add(new CellConfig("Sequência 3", "sequencia3", 100));
        columns.add(new CellConfig("Sequência 4", "sequencia4", 100));
        columns.add(new CellConfig("Sequência 5", "sequencia5", 100));
        return columns;
    }

    @Override
    protected String[] getFieldsSearch() {
        return new String[]{"mr.id_metodo_recebimento", "mr.nome", "mr.status", "mr.codigo_cedente", "mr.cedente", "mr.carteira", "mr.unidade_cedente", "mr.especie_documento"};
    }

    @Override
    public void updateRenderers() {
        if (this.framePesquisa == null)
            return;

        ArrayList<String> cols = new ArrayList(0);
        cols.addAll(Arrays.asList(this.framePesquisa.getTable().getModelBase().getColumns()));

        // The renderer is attached only when the model has a Status column, whose header must
        // match the one in getColumnsConfig.
        if (cols.contains("Status"))
            this.framePesquisa.getTable().getColumn("Status").setCellRenderer(new StatusCellRenderer());
    }

    @Override
    protected String getQuery() {
        return new MetodoRecebimento().toSelect();
    }

    @Override
    protected String getWhere() {
        String where = " and 1=1 ";
        // A value that trims to empty means no status filter; otherwise the chosen status is
        // quoted into the condition, for example ATIVO gives and mr.status = 'ATIVO'.
        if (!this.tfStatus.getValue().trim().equals("")) {
            where += " and mr.status = '" + this.tfStatus.getValue() + "' ";
        }
        where += "and mr.id_agencia_conta in (" +
                "           select" +
                "               ac.id_agencia_conta " +
                "            from " +
                "                tb_agencia_conta ac " +
                "                    WHERE " +
                "            \tac.id_empresa IS NULL OR ac.id_empresa IN (SELECT e.id_empresa FROM tb_empresa e " +
                "            \tJOIN tb_org o ON o.id_empresa = e.id_empresa WHERE o.id_org = '" + Session.getOrganizacao().getId_org() + "')" +
                "        ) ";
        // The appended subquery keeps only methods whose account has no company, or whose company
        // is linked in tb_org to the id_org of the session organization.
        return where;
    }

    @Override
    protected Integer getLimit() {
        return null;
    }

    @Override
    protected Class<MetodoRecebimento> getClasse() {
        return MetodoRecebimento.class;
    }

    @Override
    protected String getTitulo() {
        return "Consulta de Métodos de Recebimento Bancários";
    }

    @Override
    protected String getOrderByDefault() {
        // FIELD ranks ATIVO before INATIVO, and names sort ascending within each status.
        return " order by field(mr.status,'ATIVO', 'INATIVO'), mr.nome asc ";
    }
}

/*
 * Configures a search dialog over services and products, reusing the flow of FramePesquisaDialog.
 * initLayout adds Status and Tipo combos to the search panel. getWhere turns the session
 * organization and the combo values into SQL conditions, which are appended to the Servico select.
 * The list is limited to 150 rows, and the Status column is drawn with StatusCellRenderer.
 */
package financeiro.gui.consultas;

import base.gui.annotation.Permissao;
import base.gui.pesquisa.FramePesquisaDialog;
import base.gui.tables.renderers.StatusCellRenderer;
import base.security.Session;

import financeiro.persistencia.tables.Servico;

import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;

import jdaap.gui.components.combo.Combo;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.consulta.IResultConsulta;

@Permissao(type = "FORM" , value = "consulta.servico")
public class FrameConsultaServico extends FramePesquisaDialog {

    /**
     * Both combos are created in initLayout, so getWhere depends on initLayout having run first.
     */
    private Combo cbStatus;
    private Combo cbTipo;

    public FrameConsultaServico(Window owner, boolean modal) {
        super(owner, modal);
    }

    public FrameConsultaServico(Window owner, boolean modal, IResultConsulta resultConsulta) {
        super(owner, modal, resultConsulta);
    }


    @Override
    public void initLayout() {
        super.initLayout();
        cbStatus = new Combo();
        cbTipo = new Combo();

        cbStatus.setItens(",Todos;ATIVO,Ativo;INATIVO,Inativo");
        cbTipo.setItens(",Todos;SERVICO,Serviço;PRODUTO,Produto");

        // Index 1 preselects Ativo, so the first search shows only active services.
        cbStatus.setSelectedIndex(1);

        Panel panel = framePesquisa.getPanelSearch();
        // The inherited search panel is cleared and rebuilt with the filter combos laid out from
        // column 0 to column 6.
        panel.removeAll();
        panel.add(Label.with("Busca:"), grid().col(0));
        panel.add(framePesquisa.getTfSearch(), grid().col(1));
        panel.add(Label.with("Status:"), grid().col(2));
        panel.add(cbStatus, grid().col(3));
        panel.add(Label.with("Tipo:"), grid().col(4));
        panel.add(cbTipo, grid().col(5));
        panel.add(framePesquisa.getBtBuscar(), grid().col(6));
    }

    @Override
    public ArrayList<CellConfig> getColumnsConfig() {
        ArrayList<CellConfig> columns = new ArrayList<>(0);
        columns.add(new CellConfig("Nr.", "$nr", 50));
        columns.add(new CellConfig("Código", "idServico", 70));
        columns.add(new CellConfig("Descrição", "descricao", 150));
        columns.add(new CellConfig("Cod.Pl.", "_planoContaCodigo", 70));
        columns.add(new CellConfig("Plano Conta", "_planoConta", 150));
        columns.add(new CellConfig("Valor", "valor", 70));
        columns.add(new CellConfig("Tipo", "tipo", 80));
        columns.add(new CellConfig("Status", "status", 80));
        return columns;
    }

    @Override
    protected String getQuery() {
        return new Servico().toSelect();
    }

    @Override
    protected String getWhere() {
        String where = " and s.id_org =  '" + Session.getOrganizacao().getIdOrg() + "' ";

        if (!"".equals(cbStatus.getValue())) {
            where += " and s.status = '" + cbStatus.getValue() + "' ";
        }

        if (!"".equals(cbTipo.getValue())) {
            where += " and s.tipo = '" + cbTipo.getValue() + "' ";
        }

        return where;
    }

    @Override
    public void updateRenderers() {
        // The method exits while the search frame does not yet exist. Otherwise it sets the
        // renderer only if a column titled Status exists.
        if (framePesquisa == null) return;
        ArrayList<String> cols = new ArrayList<>(0);
        cols.addAll(Arrays.asList(framePesquisa.getTable().getModelBase().getColumns()));

        if (cols.contains("Status")) {
            framePesquisa.getTable().getColumn("Status").setCellRenderer(new StatusCellRenderer());
        }
    }

    @Override
    protected Integer getLimit() {
        // Caps the result at 150 rows.
        return new Integer(150);
    }

    @Override
    protected Class<Servico> getClasse() {
        return Servico.class;
    }

    @Override
    protected String[] getFieldsSearch() {
        // The search text is matched against service columns and against plan-of-accounts columns
        // (alias pc).
        return new String[]{"s.id_servico", "s.descricao", "pc.descricao", "pc.codigo", "s.tipo", "s.status"};
    }

    @Override
    protected String getTitulo() {
        return "Consulta Serviço/Produto";
    }

    public Combo getCbStatus() {
        return cbStatus;
    }

    public Combo getCbTipo() {
        return cbTipo;
    }
}

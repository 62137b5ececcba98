/*
 * Lookup dialog listing the periods of a financial projection. Rows come from PeriodoProjecao's
 * select and are filtered by the session organization. When setProjecao has supplied a projection,
 * they are also filtered by that projection. They are ordered by date with no limit value. The
 * free-text search field and button are hidden, so the only filters are the ones built in
 * getWhere.
 */
package financeiro.gui.consultas;

import base.gui.annotation.Permissao;
import base.gui.pesquisa.FramePesquisaDialog;
import base.security.Session;

import financeiro.persistencia.tables.PeriodoProjecao;
import financeiro.persistencia.tables.Projecao;

import java.awt.Window;
import java.util.ArrayList;

import jdaap.gui.components.table.CellConfig;
import jdaap.gui.consulta.IResultConsulta;

@Permissao(type = "FORM", value = "consulta.periodo.projecao")
public class FrameConsultaPeriodoProjecao extends FramePesquisaDialog {

    /**
     * Optional; when set before the query runs, getWhere narrows the periods to this projection.
     */
    private Projecao projecao;

    public FrameConsultaPeriodoProjecao(Window owner, boolean modal) {
        super(owner, modal);
    }

    public FrameConsultaPeriodoProjecao(Window owner, boolean modal, IResultConsulta resultConsulta) {
        super(owner, modal, resultConsulta);
    }

    @Override
    public void initLayout() {
        super.initLayout();
        this.framePesquisa.getTfSearch().setVisible(false);
        this.framePesquisa.getBtBuscar().setVisible(false);
    }

    @Override
    protected String getTitulo() {
        return "Consulta de Periodos da Projeção Financeira";
    }

    @Override
    public ArrayList<CellConfig> getColumnsConfig() {
        ArrayList<CellConfig> columns = new ArrayList();
        columns.add(new CellConfig("Código", "idPeriodoProjecao", 60));
        columns.add(new CellConfig("Periodo", "data", 250));
        return columns;
    }

    public Projecao getProjecao() {
        return projecao;
    }

    public void setProjecao(Projecao projecao) {
        this.projecao = projecao;
    }

    @Override
    public boolean isConsultarDefault() {
        return true;
    }

    @Override
    protected String getQuery() {
        return new PeriodoProjecao().toSelect();
    }

    @Override
    protected String getWhere() {
        // Clauses start with "and": organization 5 and projection 12 give " and id_org = 5 and
        // id_projecao = 12", and with no projection only the organization clause remains.
        String where = "";
        where += " and id_org = " + Session.getOrganizacao().getIdOrg();
        if (this.getProjecao() != null) {
            where += " and id_projecao = " + this.getProjecao().getIdProjecao();
        }
        return where;
    }

    @Override
    protected Integer getLimit() {
        // Returns null instead of a count, so no row limit is supplied.
        return null;
    }

    @Override
    protected Class getClasse() {
        return PeriodoProjecao.class;
    }

    @Override
    protected String getOrderByDefault() {
        return " order by data ";
    }

    @Override
    protected String[] getFieldsSearch() {
        // id_periodo_projecao is the only search field, even though the search box is hidden.
        return new String[]{"id_periodo_projecao"};
    }
}

/*
 * Search dialog over payment-guide competences (month and year) of the session's organization. It
 * can be narrowed to one guide type or to the competence just before a given one. Each constructor
 * sets at most one of tipo and guiaCompetencia. getWhere turns whichever is set into extra clauses
 * appended to the select from getQuery.
 */
package financeiro.gui.consultas.guia.pagamento;

import base.gui.annotation.Permissao;
import base.gui.pesquisa.FramePesquisaDialog;
import base.security.Session;

import financeiro.persistencia.tables.guia.pagamento.GuiaPagtoCompetencia;
import financeiro.persistencia.tables.guia.pagamento.GuiaPagtoTipo;

import java.awt.Window;
import java.util.ArrayList;
import java.util.Date;

import jdaap.gui.components.data.DateUtil;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.consulta.IResultConsulta;

@Permissao(type = "FORM", value = "cadastro.guia.pagamento")
public class FrameConsultaGuiaPagtoCompetencia extends FramePesquisaDialog {

    private GuiaPagtoTipo tipo;
    private GuiaPagtoCompetencia guiaCompetencia;

    public FrameConsultaGuiaPagtoCompetencia(Window owner, boolean modal, GuiaPagtoTipo tipo) {
        super(owner, modal);
        this.tipo = tipo;
    }

    public FrameConsultaGuiaPagtoCompetencia(java.awt.Window owner, boolean modal, IResultConsulta resultConsulta, GuiaPagtoTipo tipo) {
        super(owner, modal, resultConsulta);
        this.tipo = tipo;
    }

    public FrameConsultaGuiaPagtoCompetencia(java.awt.Window owner, boolean modal, GuiaPagtoCompetencia guiaCompetencia) {
        // Leaves tipo null, so this dialog never adds the guide-type filter.
        super(owner, modal);
        this.guiaCompetencia = guiaCompetencia;
    }

    @Override
    public void initLayout() {
        super.initLayout();
    }

    @Override
    protected String getTitulo() {
        return "Consulta de Guia de Pagamento - Competência";
    }

    @Override
    public ArrayList<CellConfig> getColumnsConfig() {
        ArrayList<CellConfig> columns = new ArrayList<>();
        columns.add(new CellConfig("Código", "idGuiaPagtoCompetencia", 60));
        columns.add(new CellConfig("Competência", "_competencia", 250));
        return columns;
    }

    public boolean isConsultarDefault() {
        return false;
    }

    @Override
    protected String getQuery() {
        return new GuiaPagtoCompetencia().toSelect();
    }

    @Override
    protected String getWhere() {
        String where = "";

        // Example: a competence of January of year Y builds day 1 of that month, steps back one
        // month and filters on December of year Y−1. The year rolls back together with the month.
        if (guiaCompetencia != null) {
            // competência anterior à informada
            Date data = DateUtil.getSqlDate(1, guiaCompetencia.getMes(), guiaCompetencia.getAno());
            data = DateUtil.adicionaMeses(data, -1);
            where += " and gcom.mes = " + DateUtil.getMesCalendario(data) + " and gcom.ano = " + DateUtil.yearOf(data);
        }
        where += " and gcom.id_org = '" + Session.getOrganizacao().getIdOrg() + "' ";
        // The type filter applies only to dialogs built with a GuiaPagtoTipo. The organization
        // filter above is added in every case.
        if (tipo != null) {
            where += " and gtt.id_guia_pagto_tipo = " + this.tipo.getIdGuiaPagtoTipo();
        }
        return where;
    }

    @Override
    protected Integer getLimit() {
        return null;
    }

    @Override
    protected Class getClasse() {
        return GuiaPagtoCompetencia.class;
    }

    @Override
    protected String getOrderByDefault() {
        // Sorts by year, then month, ascending, so competences appear in chronological order.
        return " order by gcom.ano, gcom.mes ";
    }

    @Override
    protected String[] getFieldsSearch() {
        return new String[]{"m.sigla"};
    }
}

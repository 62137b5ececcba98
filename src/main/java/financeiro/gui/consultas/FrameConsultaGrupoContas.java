/*
 * Lists groups of accounts (GrupoContas) in a search dialog, ordered by their ordem value. Rows
 * come from GrupoContas.toSelect with a filter that drops every group whose operacao is '='. Text
 * search matches the id and description columns, and no row limit is set.
 */
package financeiro.gui.consultas;

import base.gui.annotation.Permissao;
import base.gui.pesquisa.FramePesquisaDialog;

import financeiro.persistencia.tables.dre.GrupoContas;

import java.awt.Window;
import java.util.ArrayList;

import jdaap.gui.components.table.CellConfig;
import jdaap.gui.consulta.IResultConsulta;

@Permissao(type = "FORM", value = "grupo.contas.consultar")
public class FrameConsultaGrupoContas extends FramePesquisaDialog {

    public FrameConsultaGrupoContas(java.awt.Window parent, boolean modal) {
        super(parent, modal);
    }

    public FrameConsultaGrupoContas(Window parent, boolean modal, IResultConsulta<GrupoContas> resultConsulta) {
        super(parent, modal, resultConsulta);
    }

    @Override
    public ArrayList<CellConfig> getColumnsConfig() {
        ArrayList<CellConfig> columns = new ArrayList(0);

        columns.add(new CellConfig("Ordenação", "ordem", 100));
        columns.add(new CellConfig("Código", "idGrupoContas", 80));
        columns.add(new CellConfig("Operação", "operacao", 80));
        columns.add(new CellConfig("Sigla", "sigla", 100));
        columns.add(new CellConfig("Descrição", "descricao", 420));
        columns.add(new CellConfig("Nivel", "nivel", 50));
        return columns;
    }

    @Override
    public boolean isPesquisarDefault() {
        return true;
    }

    @Override
    protected String getQuery() {
        return new GrupoContas().toSelect();
    }

    @Override
    protected String getWhere() {
        // Only rows whose operacao differs from '=' are shown; the 1=1 term filters nothing.
        return " and 1=1 and gc.operacao <> '=' ";
    }

    @Override
    protected Integer getLimit() {
        return null;
    }

    @Override
    protected Class<GrupoContas> getClasse() {
        return GrupoContas.class;
    }

    @Override
    protected String[] getFieldsSearch() {
        // The gc alias must match the select built by GrupoContas.toSelect and the alias used in
        // getWhere.
        return new String[] { "gc.id_grupo_contas", "gc.descricao" };
    }

    @Override
    protected String getOrderByDefault() {
        // Sorts by the ordem value shown in the Ordenação column, in SQL's default ascending
        // order.
        return "order by gc.ordem";
    }

    @Override
    protected String getTitulo() {
        return "Consulta de Grupo de Contas";
    }

}

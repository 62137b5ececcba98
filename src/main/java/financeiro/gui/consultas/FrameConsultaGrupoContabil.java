/*
 * Lists accounting groups (GrupoContabil) in a search dialog, with columns from getColumnsConfig,
 * rows from GrupoContabil.toSelect, no extra filter and no row limit. initLayout attaches a
 * boolean renderer to the billing column once the base layout is built.
 */
package financeiro.gui.consultas;

import base.gui.annotation.Permissao;
import base.gui.pesquisa.FramePesquisaDialog;

import financeiro.persistencia.tables.GrupoContabil;

import java.awt.Window;
import java.util.ArrayList;

import jdaap.gui.components.table.BooleanCellRenderer;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.consulta.IResultConsulta;

@Permissao(type = "FORM",value = "grupo.contabil.consultar")
public class FrameConsultaGrupoContabil extends FramePesquisaDialog{
    public FrameConsultaGrupoContabil(Window parent, boolean modal) {
        super(parent, modal);
    }

    public FrameConsultaGrupoContabil(Window parent, boolean modal, IResultConsulta<GrupoContabil> resultConsulta) {
        super(parent, modal, resultConsulta);
    }

    @Override
    public void initLayout() {
        super.initLayout();
        // The column is fetched by its header text, so this string must match the header in
        // getColumnsConfig exactly.
        framePesquisa.getTable().getColumn("Compõe faturamento").setCellRenderer(new BooleanCellRenderer());
    }

    @Override
    public ArrayList<CellConfig> getColumnsConfig() {
        ArrayList<CellConfig> columns = new ArrayList(0);
        columns.add(new CellConfig("Código", "idGrupoContabil", 80));
        columns.add(new CellConfig("Descrição", "descricao", 350));
        // The compoeFaturamento values in this column are drawn by the BooleanCellRenderer set in
        // initLayout.
        columns.add(new CellConfig("Compõe faturamento", "compoeFaturamento", 150));
        columns.add(new CellConfig("Operação", "operacao", 100));

        return columns;
    }

    @Override
    public boolean isPesquisarDefault() {
        return true;
    }

    @Override
    protected String getQuery() {
        return new GrupoContabil().toSelect();
    }

    @Override
    protected String getWhere() {
        // This condition is always true: it keeps the AND-prefixed form the other filters use
        // while filtering nothing out.
        return " and 1=1 ";
    }

    @Override
    protected Integer getLimit() {
        return null;
    }

    @Override
    protected Class<GrupoContabil> getClasse() {
        return GrupoContabil.class;
    }

    @Override
    protected String[] getFieldsSearch() {
        // The gcon alias must match the select built by GrupoContabil.toSelect.
        return new String[] { "gcon.id_grupo_contabil", "gcon.descricao" };
    }

    @Override
    protected String getTitulo() {
        return "Consulta de Grupo Contábil";
    }
}

/*
 * Lists reasons a cheque was returned (MotivoDevolucaoCheque), with their status and code, in a
 * search dialog. Rows come from MotivoDevolucaoCheque.toSelect with an always-true filter and no
 * row limit, and text search covers the id and the description.
 */
package financeiro.gui.consultas;

import base.gui.annotation.Permissao;
import base.gui.pesquisa.FramePesquisaDialog;
import base.persistencia.tables.basicos.Funcao;

import financeiro.persistencia.tables.MotivoDevolucaoCheque;

import java.awt.Window;
import java.util.ArrayList;

import jdaap.gui.components.table.CellConfig;
import jdaap.gui.consulta.IResultConsulta;

@Permissao(type = "FORM", value = "consulta.motivo.devolucao.cheque")
public class FrameConsultaMotivoDevolucaoCheque extends FramePesquisaDialog {

    public FrameConsultaMotivoDevolucaoCheque(java.awt.Window parent, boolean modal) {
        super(parent, modal);
    }

    public FrameConsultaMotivoDevolucaoCheque(Window parent, boolean modal, IResultConsulta<Funcao> resultConsulta) {
        super(parent, modal, resultConsulta);
    }

    @Override
    public ArrayList<CellConfig> getColumnsConfig() {
        ArrayList<CellConfig> columns = new ArrayList(0);
        // The first Código column holds the record id, and the last one, with the same header,
        // holds the separate codigo field.
        columns.add(new CellConfig("Código", "idMotivoDevolucaoCheque", 100));
        columns.add(new CellConfig("Descrição", "descricao", 250));
        // Status is shown as plain text, since this dialog attaches no renderer to it.
        columns.add(new CellConfig("Status", "status", 150));
        columns.add(new CellConfig("Código", "codigo", 100));

        return columns;
    }

    @Override
    public boolean isPesquisarDefault() {
        return true;
    }

    @Override
    protected String getQuery() {
        return new MotivoDevolucaoCheque().toSelect();
    }

    @Override
    protected String getWhere() {
        // Filters nothing; 1=1 keeps the AND-prefixed form of a condition.
        return " and 1=1 ";
    }

    @Override
    protected Integer getLimit() {
        return null;
    }

    @Override
    protected Class<MotivoDevolucaoCheque> getClasse() {
        return MotivoDevolucaoCheque.class;
    }

    @Override
    protected String[] getFieldsSearch() {
        // Searches only the id and the description; status and codigo are shown but not searched.
        return new String[]{"mdc.id_motivo_devolucao_cheque", "mdc.descricao"};
    }

    @Override
    protected String getTitulo() {
        return "Consulta de Motivo de Devolução de Cheque";
    }

}

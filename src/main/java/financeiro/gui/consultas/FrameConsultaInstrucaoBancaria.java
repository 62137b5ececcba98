/*
 * Lists bank instructions (InstrucaoBancaria) by code and description in a search dialog. Rows
 * come from InstrucaoBancaria.toSelect with an always-true filter and no row limit, and text
 * search matches the id and the description.
 */
package financeiro.gui.consultas;

import base.gui.annotation.Permissao;
import base.gui.pesquisa.FramePesquisaDialog;
import base.persistencia.tables.basicos.Funcao;

import financeiro.persistencia.tables.InstrucaoBancaria;

import java.awt.Window;
import java.util.ArrayList;

import jdaap.gui.components.table.CellConfig;
import jdaap.gui.consulta.IResultConsulta;

@Permissao(type = "FORM", value = "consulta.instrucao.bancaria")
public class FrameConsultaInstrucaoBancaria extends FramePesquisaDialog {

    public FrameConsultaInstrucaoBancaria(java.awt.Window parent, boolean modal) {
        super(parent, modal);
    }

    public FrameConsultaInstrucaoBancaria(Window parent, boolean modal, IResultConsulta<Funcao> resultConsulta) {
        super(parent, modal, resultConsulta);
    }

    @Override
    public ArrayList<CellConfig> getColumnsConfig() {
        // Only two columns are shown, the instruction id and its description, which are the same
        // two fields getFieldsSearch searches.
        ArrayList<CellConfig> columns = new ArrayList(0);

        columns.add(new CellConfig("Código", "idInstrucaoBancaria", 100));
        columns.add(new CellConfig("Descrição", "descricao", 580));
        return columns;
    }

    @Override
    public boolean isPesquisarDefault() {
        return true;
    }

    @Override
    protected String getQuery() {
        return new InstrucaoBancaria().toSelect();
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
    protected Class<InstrucaoBancaria> getClasse() {
        return InstrucaoBancaria.class;
    }

    @Override
    protected String[] getFieldsSearch() {
        // The ib alias must match the select built by InstrucaoBancaria.toSelect.
        return new String[]{"ib.id_instrucao_bancaria", "ib.descricao"};
    }

    @Override
    protected String getTitulo() {
        return "Consulta de Instrucao Bancária";
    }

}

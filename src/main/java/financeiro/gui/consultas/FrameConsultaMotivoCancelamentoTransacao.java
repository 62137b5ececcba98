/*
 * Lists reasons for cancelling a transaction (MotivoCancelamentoTransacao) by code and description
 * in a search dialog. Rows come from MotivoCancelamentoTransacao.toSelect with no row limit.
 * Unlike the other dialogs here, getWhere returns null instead of a condition.
 */
package financeiro.gui.consultas;

import base.gui.annotation.Permissao;
import base.gui.pesquisa.FramePesquisaDialog;
import base.persistencia.tables.basicos.Funcao;

import financeiro.persistencia.tables.MotivoCancelamentoTransacao;

import java.awt.Window;
import java.util.ArrayList;

import jdaap.gui.components.table.CellConfig;
import jdaap.gui.consulta.IResultConsulta;

@Permissao(type = "FORM",value = "consulta.motivo.cancelamento.transacao")
public class FrameConsultaMotivoCancelamentoTransacao extends FramePesquisaDialog {

    public FrameConsultaMotivoCancelamentoTransacao(java.awt.Window parent, boolean modal) {
        super(parent, modal);
    }

    public FrameConsultaMotivoCancelamentoTransacao(Window parent, boolean modal, IResultConsulta<Funcao> resultConsulta) {
        super(parent, modal, resultConsulta);
    }

    @Override
    public ArrayList<CellConfig> getColumnsConfig() {
        ArrayList<CellConfig> columns = new ArrayList(0);
        // The id and description shown are the same two fields getFieldsSearch matches.
        columns.add(new CellConfig("Código", "idMotivoCancelamentoTransacao", 100));
        columns.add(new CellConfig("Descrição", "descricao", 500));

        return columns;
    }

    @Override
    public boolean isPesquisarDefault() {
        return true;
    }

    @Override
    protected String getQuery() {
        return new MotivoCancelamentoTransacao().toSelect();
    }

    @Override
    protected String getWhere() {
        // Supplies no condition string at all, rather than the always-true and 1=1 the other
        // dialogs return; how null is handled is up to the base dialog.
        return null;
    }

    @Override
    protected Integer getLimit() {
        return null;
    }

    @Override
    protected Class<MotivoCancelamentoTransacao> getClasse() {
        return MotivoCancelamentoTransacao.class;
    }

    @Override
    protected String[] getFieldsSearch() {
        // The fields are qualified by the alias of the select built by toSelect.
        return new String[] {"mct.id_motivo_cancelamento_transacao", "mct.descricao"};
    }

    @Override
    protected String getTitulo() {
        return "Consulta de Motivo de Cancelamento de Transação";
    }
}

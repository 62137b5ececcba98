/*
 * Search dialog listing the payment methods of the session's organization, with a status filter
 * next to the free-text search. initLayout builds the status combo and rebuilds the search bar.
 * getWhere reads that combo on each search, so it needs initLayout to have run first.
 */
package financeiro.gui.consultas.financeiro;

import base.gui.annotation.Permissao;
import base.gui.pesquisa.FramePesquisaDialog;
import base.gui.tables.renderers.StatusCellRenderer;
import base.security.Session;

import financeiro.persistencia.tables.FormaPagamento;

import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;

import jdaap.gui.components.combo.Combo;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.consulta.IResultConsulta;

@Permissao(type = "FORM", value = "consulta.forma.pagamento")
public class FrameConsultaFormaPagamento extends FramePesquisaDialog {

    protected Combo tfStatus;

    public FrameConsultaFormaPagamento(Window owner, boolean modal, IResultConsulta resultConsulta) {
        super(owner, modal, resultConsulta);
    }

    public FrameConsultaFormaPagamento(Window owner, boolean modal) {
        super(owner, modal);

    }

    @Override
    public void initLayout() {
        super.initLayout();

        tfStatus = new Combo();
        tfStatus.setItens(" ,TODOS;"
                + "ATIVO,ATIVO;"
                + "INATIVO,INATIVO");
        tfStatus.setValue("ATIVO");

        Panel panel = framePesquisa.getPanelSearch();
        // The base search bar is cleared and rebuilt so the status combo sits between the text
        // field and the search button, in one row of five columns.
        panel.removeAll();
        panel.add(new Label("Busca:"), grid().col(0));
        panel.add(framePesquisa.getTfSearch(), grid().col(1));
        panel.add(Label.with("Status:"), grid().col(2));
        panel.add(tfStatus, grid().col(3));
        panel.add(framePesquisa.getBtBuscar(), grid().col(4));
    }

    @Override
    public void updateRenderers() {
        // Returns early while the search frame does not exist yet, so an early call changes
        // nothing.
        if (framePesquisa == null) {
            return;
        }

        // The renderer is attached only when the model has a Status column, so the column lookup
        // is never asked for a name the table lacks.
        ArrayList<String> cols = new ArrayList<>(Arrays.asList(framePesquisa.getTable().getModelBase().getColumns()));
        if (cols.contains("Status")) {
            framePesquisa.getTable().getColumn("Status").setCellRenderer(new StatusCellRenderer());
        }
    }

    @Override
    public ArrayList<CellConfig> getColumnsConfig() {
        ArrayList<CellConfig> columns = new ArrayList<>(0);
        columns.add(new CellConfig("Cód", "idFormaPagamento", 60));
        columns.add(new CellConfig("Descrição", "descricao", 180));
        columns.add(new CellConfig("Dia", "diaVencimento", 80));
        columns.add(new CellConfig("Mês", "mesInicio", 80));
        columns.add(new CellConfig("Ano", "anoInicio", 80));
        columns.add(new CellConfig("Qtde. Parcelas", "numeroParcelas", 80));
        columns.add(new CellConfig("Tipo Vencimento", "tipoVencimento", 120));
        columns.add(new CellConfig("Status", "status", 80));
        return columns;
    }

    @Override
    protected String getQuery() {
        return new FormaPagamento().toSelect();
    }

    @Override
    protected String getWhere() {
        String where = " AND tb_forma_pagamento.id_org = '" + Session.getOrganizacao().getIdOrg() + "' ";
        if (!tfStatus.getValue().trim().equals("")) {
            where += " and tb_forma_pagamento.status = '" + tfStatus.getValue() + "' ";
        }
        return where;
    }

    @Override
    protected Integer getLimit() {
        return null;
    }

    @Override
    protected Class<FormaPagamento> getClasse() {
        return FormaPagamento.class;
    }

    @Override
    protected String[] getFieldsSearch() {
        return new String[]{"tb_forma_pagamento.descricao", "tb_forma_pagamento.tipo_vencimento"};
    }

    @Override
    protected String getTitulo() {
        return "Consulta de Formas de Pagamento";
    }

    @Override
    protected String getOrderByDefault() {
        // Sorts descriptions A to Z. Among equal descriptions, the latest start year, then month,
        // then due day comes first.
        return " ORDER BY "
                + "\ttb_forma_pagamento.descricao ASC, "
                + "\ttb_forma_pagamento.ano_inicio DESC, "
                + "\ttb_forma_pagamento.mes_inicio DESC, "
                + "\ttb_forma_pagamento.dia_vencimento DESC ";
    }

}

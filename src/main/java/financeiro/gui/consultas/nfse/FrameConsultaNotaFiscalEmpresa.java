/*
 * Search dialog over companies registered for NFSe. Free text can match the company id,
 * description or CNPJ, and a status combo sits beside it. initLayout rebuilds the search bar with
 * the combo, and getWhere reads the combo on each search, so searches need initLayout to have run.
 */
package financeiro.gui.consultas.nfse;

import base.gui.annotation.Permissao;
import base.gui.pesquisa.FramePesquisaDialog;

import financeiro.persistencia.tables.nsfe.NotaFiscalEmpresa;

import java.awt.Window;
import java.util.ArrayList;

import jdaap.gui.components.combo.Combo;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.consulta.IResultConsulta;

@Permissao(type = "FORM", value = "modulo.nfse.servico.cadastro")
public class FrameConsultaNotaFiscalEmpresa extends FramePesquisaDialog {

    private Combo tfStatus;

    public FrameConsultaNotaFiscalEmpresa(Window owner, boolean modal) {
        super(owner, modal);
    }

    public FrameConsultaNotaFiscalEmpresa(Window owner, boolean modal, IResultConsulta<NotaFiscalEmpresa> resultConsulta) {
        super(owner, modal, resultConsulta);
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
        panel.removeAll();
        panel.add(new Label("Busca:"), grid().col(0));
        panel.add(framePesquisa.getTfSearch(), grid().col(1));
        panel.add(Label.with("Status:"), grid().col(2));
        panel.add(tfStatus, grid().col(3));
        panel.add(framePesquisa.getBtBuscar(), grid().col(4));
    }

    @Override
    public ArrayList<CellConfig> getColumnsConfig() {
        ArrayList<CellConfig> columns = new ArrayList<>(0);
        columns.add(new CellConfig("Nr.", "$nr", 50));
        columns.add(new CellConfig("Gateway", "_gatewayDescricao", 100));
        columns.add(new CellConfig("Código", "idNotaFiscalEmpresa", 50));
        columns.add(new CellConfig("Cnpj", "cnpj", 120));
        columns.add(new CellConfig("Nome Comercial", "nomeComercial", 250));
        columns.add(new CellConfig("Descricao", "descricao", 250));
        return columns;
    }

    @Override
    protected String getQuery() {
        return new NotaFiscalEmpresa().toSelect();
    }

    @Override
    protected String getWhere() {
        // The always-true 1=1 gives the clause a leading and, whether or not a status condition
        // follows.
        String where = " and 1=1 ";
        // The status compared is gat.status, not a column of ne. With ATIVO the clause gains and
        // gat.status = 'ATIVO'; with the blank value nothing is added.
        if (!tfStatus.getValue().trim().equals("")) {
            where += " and gat.status = '" + tfStatus.getValue() + "' ";
        }
        return where;
    }

    @Override
    protected String getOrderByDefault() {
        return " order by ne.descricao ";
    }

    @Override
    protected Integer getLimit() {
        return null;
    }

    @Override
    protected Class<NotaFiscalEmpresa> getClasse() {
        return NotaFiscalEmpresa.class;
    }

    @Override
    protected String[] getFieldsSearch() {
        return new String[]{"ne.id_nota_fiscal_empresa", "ne.descricao", "ne.cnpj"};
    }

    @Override
    protected String getTitulo() {
        return "Consulta de Empresas para Nota Fiscal";
    }

    /**
     * Exposes the combo so callers can read or preset the filter. It is null until initLayout
     * runs.
     */
    public Combo getTfStatus() {
        return tfStatus;
    }
}

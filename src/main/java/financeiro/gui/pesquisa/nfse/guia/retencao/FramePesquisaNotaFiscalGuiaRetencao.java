/*
 * Searches NFS-e retention guides on top of the shared transaction search, appending
 * guide-specific columns and totals to the inherited table. The entity
 * PesquisaNotaFiscalGuiaRetencao drives the SELECT, the row class and the instances created by
 * newInstanceClass. initComponents attaches totals and a renderer by column title, so those titles
 * must match the ones added in getColumnsConfig. Row actions come from
 * MenuPesquisaNotaFiscalGuiaRetencao, which getConstrutorMenu builds with this frame as its
 * window.
 */
package financeiro.gui.pesquisa.nfse.guia.retencao;

import base.gui.Botao;
import base.gui.annotation.Permissao;

import financeiro.gui.pesquisa.FramePesquisaTransacao;
import financeiro.gui.table.renderers.NotaFiscalGuiaRetencaoCellRenderer;
import financeiro.gui.table.totais.TotalSaldoOperacao;
import financeiro.persistencia.tables.pesquisa.PesquisaNotaFiscalGuiaRetencao;
import financeiro.persistencia.tables.pesquisa.PesquisaTransacao;

import java.awt.Window;
import java.util.ArrayList;

import jdaap.gui.components.table.CellConfig;
import jdaap.gui.menu.IMenuPersonalizado;

@Permissao(type = "FORM", value = "modulo.nfse.nota.fiscal.guia.retencao.pesquisa")
public class FramePesquisaNotaFiscalGuiaRetencao extends FramePesquisaTransacao {

    private Botao btDadosGuia;
    private Botao btRemoverGuia;

    public FramePesquisaNotaFiscalGuiaRetencao(java.awt.Window sender, boolean mod) {
        super(sender, mod);
    }

    @Override
    public IMenuPersonalizado getConstrutorMenu() {
        // The menu's actions cast their window back to this class, so it is built with this frame.
        return new MenuPesquisaNotaFiscalGuiaRetencao(this, jMenuBar1);
    }

    @Override
    public void initComponents() {
        super.initComponents();

        initTelaInfo("Pesquisa de Guias Retenção", "Pesquisa de Guias Retenção...", "controle_financeiro_50.png");

        // Each total refers to a column by its exact title from getColumnsConfig; rates and text
        // columns get no total.
        table.addTotalColumn("Guia - Vl. Líquido", new TotalSaldoOperacao("valorLiquido"));
        table.addTotalColumn("Guia - Vl. Total", new TotalSaldoOperacao("valorTotal"));
        table.addTotalColumn("Guia - Vl. Deduções", new TotalSaldoOperacao("valorDeducoes"));
        table.addTotalColumn("Guia - Vl. INSS", new TotalSaldoOperacao("valorInss"));
        table.addTotalColumn("Guia - Vl. PIS", new TotalSaldoOperacao("valorPis"));
        table.addTotalColumn("Guia - Vl. COFINS", new TotalSaldoOperacao("valorCofins"));
        table.addTotalColumn("Guia - Vl. CSLL", new TotalSaldoOperacao("valorCsll"));
        table.addTotalColumn("Guia - Vl. IRRF", new TotalSaldoOperacao("valorIrrf"));
        table.addTotalColumn("Guia - Vl. ISS", new TotalSaldoOperacao("valorIss"));
        table.addTotalColumn("Guia - Vl. ISS retido", new TotalSaldoOperacao("valorIssRetido"));

        // Draws the situation column with its own renderer, matched by the "Guia - Situação"
        // title.
        table.addCellRenderer("Guia - Situação", new NotaFiscalGuiaRetencaoCellRenderer());
    }

    @Override
    protected void initFilterPesquisa() {

        super.initFilterPesquisa();
    }

    @Override
    protected String getQuery() {
        // Both the query and newInstanceClass use the same entity, so the selected columns and the
        // row objects stay in step.
        return new PesquisaNotaFiscalGuiaRetencao().toSelect();
    }

    @Override
    protected PesquisaTransacao newInstanceClass() {
        return new PesquisaNotaFiscalGuiaRetencao();

    }

    @Override
    protected String getWhere() {
        // No guide-specific conditions are added; the inherited transaction filters apply
        // unchanged.
        String where = super.getWhere();

        return where;
    }

    @Override
    protected Integer getLimit() {
        return super.getLimit();
    }

    @Override
    protected Class<PesquisaNotaFiscalGuiaRetencao> getClasse() {
        return PesquisaNotaFiscalGuiaRetencao.class;
    }

    @Override
    public ArrayList<CellConfig> getColumnsConfig() {

        // Starts from the inherited transaction columns and appends the guide columns after them,
        // so the shared columns come first.
        ArrayList<CellConfig> columns = super.getColumnsConfig();

        columns.add(new CellConfig("Guia - Serviço", "_notaFiscalServico", 180));
        columns.add(new CellConfig("Guia - Situação", "_situacaoGuiaRetencao", 120));
        columns.add(new CellConfig("Guia - Vl. Líquido", "valorLiquido", 120));
        columns.add(new CellConfig("Guia - Vl. Total", "valorTotal", 120));
        columns.add(new CellConfig("Guia - Vl. Deduções", "valorDeducoes", 120));
        // Per tax, the rate columns come first and the amount columns follow; only the amount
        // columns have totals.
        columns.add(new CellConfig("Guia - Alíquota INSS", "aliquotaInss", 120));

        columns.add(new CellConfig("Guia - Alíquota PIS", "aliquotaPis", 120));
        columns.add(new CellConfig("Guia - Alíquota COFINS", "aliquotaCofins", 120));
        columns.add(new CellConfig("Guia - Alíquota CSLL", "aliquotaCsll", 120));
        columns.add(new CellConfig("Guia - Alíquota IRRF", "aliquotaIrrf", 120));
        columns.add(new CellConfig("Guia - Alíquota ISS", "aliquotaIss", 120));

        columns.add(new CellConfig("Guia - Vl. INSS", "valorInss", 120));
        columns.add(new CellConfig("Guia - Vl. PIS", "valorPis", 120));
        columns.add(new CellConfig("Guia - Vl. COFINS", "valorCofins", 120));
        columns.add(new CellConfig("Guia - Vl. CSLL", "valorCsll", 120));
        columns.add(new CellConfig("Guia - Vl. IRRF", "valorIrrf", 120));
        columns.add(new CellConfig("Guia - Vl. ISS", "valorIss", 120));
        columns.add(new CellConfig("Guia - Vl. ISS retido", "valorIssRetido", 120));

        return columns;
    }

}

/*
 * Shows accounts-receivable payment movements for one consolidation in a table panel built on
 * PanelContabilMovimentacao2. listar reads the base panel's filters and ordering, turns the
 * pagador and nota fiscal filters into an extra SQL fragment, and loads rows from
 * MovimentoContabilManager.findMovimentacaoPagamentos2. getColumnsConfig binds each column title
 * to a row property, and addColumnTotals attaches sums by those same titles, so a title must match
 * in both places. For export, getDadosExportacao passes the base panel's rows through
 * adicionarValorDataMovimento with the PAGAMENTOS type and places each row's complementary
 * movements right after it.
 */
package financeiro.gui.cadastros.contabil;

import base.manager.local.FacadeFactoryLocal;
import base.security.Session;
import base.util.validate.Validate;

import financeiro.manager.contabil.MovimentoContabilManager;
import financeiro.persistencia.tables.dre.PesquisaMovimentoContabil;
import financeiro.persistencia.tables.dre.PesquisaMovimentoContabil2;

import java.awt.Window;
import java.rmi.RemoteException;
import java.util.ArrayList;

import jdaap.gui.components.table.CellConfig;
import jdaap.gui.components.table.TotalColumnSoma;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.exceptions.GenericException;

/**
 * The filter getters, the table and the order field used below all come from
 * PanelContabilMovimentacao2; each method here overrides a base hook.
 */
public class PanelContabilReceitasRecebimentos2 extends PanelContabilMovimentacao2
{
    private static final long serialVersionUID = 1L;

    public PanelContabilReceitasRecebimentos2(Window owner)
    {
        super(owner);
    }

    /**
     * Inicia os componentes.
     */
    @Override
    public void initComponents()
    {
        super.initComponents();

        // Order options are written as "code, label" pairs separated by semicolons, and this runs
        // after super.initComponents() so these four options are the ones the field ends up with.
        tfOrdenarPor.setItens("1, Grupo contábil / Referência / Plano de Conta / Conta;" +
                "2, Grupo contábil / Plano de Conta / Pagamento / Conta;" +
                "3, Grupo contábil / Pagamento / Plano de Conta / Conta;" +
                "4, Grupo contábil / Plano de Conta / Pagamento / Conta / Transação");
    }

    /**
     * Lista as movimentacoes de pagamentos conforme consolidacao, operacao,
     * organizacao, grupo contabil, referencia, agrupamento, ordenacao, datas de
     * competencia, pagador e filtro de nota fiscal.
     */
    @Override
    public void listar()
    {
        // Clearing first means the early return and both failure paths leave an empty table
        // instead of rows from an earlier search.
        table.clear();
        // Without a consolidation there is nothing to query, so the panel just stays empty.
        if (getConsolidacao() == null) return;
        Integer idOrg = getOrg() != null ? getOrg().getId_org() : null;
        // This default order is used only when getOrderByMovimentacaoAnalitica() returns null or
        // an empty string; otherwise that value replaces it whole.
        String orderBy = "v.grupo_contabil, v.referencia_pagamento, v.indice, v.plano_conta, v.id_plano_conta, v.conta, v.id_agencia_conta, v.data_pagamento";
        if (!Validate.isNullOrEmpty(getOrderByMovimentacaoAnalitica())) orderBy = getOrderByMovimentacaoAnalitica();

        try
        {
            // The always-true "1=1" lets every optional clause start with " and ", e.g. pagador 7
            // with filter "COM" gives " and 1=1  and v.id_perfil = 7  and coalesce(v.nota_fiscal,
            // '') <> '' ".
            String whereAdicional = " and 1=1 ";
            if (getFilter().getIdPagador() != null)
                whereAdicional += " and v.id_perfil = " + getFilter().getIdPagador() + " ";
            // coalesce makes a null nota_fiscal count as empty, so "COM" keeps rows with a
            // non-empty value and "SEM" keeps rows with null or ''; any other filter value adds no
            // condition.
            if ("COM".equals(getFilter().getFiltroNfse()))
                whereAdicional += " and coalesce(v.nota_fiscal, '') <> '' ";
            if ("SEM".equals(getFilter().getFiltroNfse()))
                whereAdicional += " and coalesce(v.nota_fiscal, '') = '' ";
            // Arguments are positional: consolidation, operation, organisation id (null when none
            // is chosen), accounting group, reference, grouping, order, the competence date range,
            // the extra where fragment and the logged-in user from Session.
            ArrayList<PesquisaMovimentoContabil2> dados = FacadeFactoryLocal.use(MovimentoContabilManager.class).findMovimentacaoPagamentos2(getConsolidacao(), getOperacao(), idOrg, getIdGrupoContabil(), getReferencia(), getGroupByMovimentacaoAnalitica(), orderBy, getDataCompetenciaInicio(), getDataCompetenciaFim(), whereAdicional, Session.getUsuario());
            table.setDados(dados);
        }
        catch (RemoteException e)
        {
            // A remote failure leaves the table empty and is shown to the user, like a
            // GenericException.
            e.printStackTrace();
            MessagesDialog.showException(getOwner(), e);
        }
        catch (GenericException e)
        {
            e.printStackTrace();
            MessagesDialog.showException(getOwner(), e);
        }
    }

    /**
     * Retorna as configuracoes das colunas.
     * 
     * @return configuracoes das colunas.
     */
    @Override
    public ArrayList<CellConfig> getColumnsConfig()
    {
        ArrayList<CellConfig> columns = new ArrayList<CellConfig>();
        columns.add(new CellConfig("Nr", "$nr", 50));
        columns.add(new CellConfig("Referência", "referenciaPagamento", 140));
        columns.add(new CellConfig("Código", "codigoPlanoConta", 115));
        columns.add(new CellConfig("OP", "operacaoPlanoConta", 40));
        columns.add(new CellConfig("Plano conta", "planoConta", 300));
        columns.add(new CellConfig("Conta", "conta", 220));
        columns.add(new CellConfig("Pagamento", "dataPagamento", 110));
        columns.add(new CellConfig("Valor pago", "valorPago", 120));
        columns.add(new CellConfig("Encargos", "valorEncargos", 100));
        columns.add(new CellConfig("Descontos", "valorDescontos", 100));
        columns.add(new CellConfig("Saldo liquidado", "saldoPago", 120));
        columns.add(new CellConfig("Grupo contábil", "grupoContabil", 200));
        columns.add(new CellConfig("Tipo conta", "tipoConta", 100));
        // Export columns from the base panel sit between "Tipo conta" and "Histórico".
        columns.addAll(getColumnsExportaContabil());
        columns.add(new CellConfig("Histórico", "historico", 300));
        columns.add(new CellConfig("Descrição Itens", "descricaoItens", 300));
        return columns;
    }
    
    
    /**
    * Retorna a lista de dados para serem exportados.
    *
    * @return lista de dados para serem exportados.
    */
    @Override
    public ArrayList<PesquisaMovimentoContabil2> getDadosExportacao()
    {
        // movs is the list actually returned, and stays empty if the enrichment step below fails.
        ArrayList<PesquisaMovimentoContabil2> movs = new ArrayList<PesquisaMovimentoContabil2>();
        ArrayList<PesquisaMovimentoContabil2> dados = super.getDadosExportacao();
        
        try
        {
            // The enriched list replaces the base rows, so everything exported after this point
            // comes from the manager's result.
            dados = FacadeFactoryLocal.use(MovimentoContabilManager.class).adicionarValorDataMovimento(dados, getTipoMovimentoContabil());
        }
        catch (Exception e)
        {
            e.printStackTrace();
            MessagesDialog.showException(getOwner(), e);
            // Any exception here, not only remote ones, is shown to the user and yields an empty
            // export list.
            return movs;
        }
        
        // Each row is followed by its complementary movements, e.g. row A with complements B and
        // C, then row D with none, gives A, B, C, D; getMovsComplementares2() must not return
        // null.
        for (PesquisaMovimentoContabil2 mov : dados)
        {
            movs.add(mov);
            if (!mov.getMovsComplementares2().isEmpty())
            {
                movs.addAll(mov.getMovsComplementares2());
            }
        }
        
        return movs;
        
    }
    
    /**
     * Adiciona as colunas totalizadoras na tabela.
     */
    @Override
    protected void addColumnTotals()
    {
        // The first argument must equal a column title from getColumnsConfig; only these four
        // money columns are summed.
        table.addTotalColumn("Valor pago", new TotalColumnSoma("valorPago"));
        table.addTotalColumn("Encargos", new TotalColumnSoma("valorEncargos"));
        table.addTotalColumn("Descontos", new TotalColumnSoma("valorDescontos"));
        table.addTotalColumn("Saldo liquidado", new TotalColumnSoma("saldoPago"));
    }

    @Override
    public String getTipoMovimentoContabil()
    {
        // This type is what getDadosExportacao passes to adicionarValorDataMovimento.
        return PesquisaMovimentoContabil.PAGAMENTOS;
    }

}

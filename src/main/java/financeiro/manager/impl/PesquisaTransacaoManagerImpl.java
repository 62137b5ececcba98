/*
 * Builds SQL text for financial transaction and movement searches and runs it through
 * QueryFactory, mapping rows into the runtime class of the bean the caller passes. Most find
 * methods first check that the search is narrowed by an id, a complete date range, a profile or an
 * account plan, and then hand off to a matching SQL builder. The general builders start from the
 * bean's base select and append an and-prefixed fragment for each filter that is set. They always
 * limit orgs to those listed for the user's group and end with optional group by and order by. The
 * transaction search also fills a <WHERE_SUB_QUERY> marker with inner filters. Both movement
 * searches can append correlated checks that keep only transactions whose stored totals disagree
 * with their movements.
 */
package financeiro.manager.impl;

import base.persistencia.tables.permissoes.Org;
import base.persistencia.tables.permissoes.Usuario;
import base.util.StringUtil;
import base.util.validate.Validate;

import financeiro.config.ConfiguracaoGratuidades;
import financeiro.manager.PesquisaTransacaoManager;
import financeiro.persistencia.tables.CentroCusto;
import financeiro.persistencia.tables.Convenio;
import financeiro.persistencia.tables.PlanoConta;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.gestao.IMovimentacaoFinanceira;
import financeiro.persistencia.tables.gestao.MovimentacaoFinanceira;
import financeiro.persistencia.tables.pesquisa.PesquisaTransacao;

import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import swa.persistency.beans.Base;
import swa.persistency.engine.Select;
import swa.persistency.engine.Util;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.impl.ObjectManagerImpl;
import swa.persistency.query.QueryFactory;

/**
 * No fields are declared, so calls share no state. The only lookup beyond the parameters is the
 * ConfiguracaoGratuidades read that happens when a base date is given.
 */
public class PesquisaTransacaoManagerImpl extends ObjectManagerImpl implements PesquisaTransacaoManager {

    /**
     * Only runs the implicit super() call; nothing is initialised here.
     */
    public PesquisaTransacaoManagerImpl() throws RemoteException {

    }

    /**
     * Runs a transaction search and maps each row into the runtime class of transacao, so passing
     * a subclass of PesquisaTransacao yields a list of that subclass.
     */
    @Override
    public <T extends PesquisaTransacao> ArrayList<T> pesquisaTransacoes(T transacao, Integer idTransacao,
            Date dataVencimentoInicio, Date dataVencimentoFim, Date dataPrevisaoPagamentoInicio,
            Date dataPrevisaoPagamentoFim, Date dataPagamentoInicio, Date dataPagamentoFim, Date dataLiquidacaoInicio,
            Date dataLiquidacaoFim, Date dataEmissaoInicio, Date dataEmissaoFim, Date dataCompetenciaInicio,
            Date dataCompetenciaFim, List<String> situacao, String status, String operacaoTransacao,
            String tipoParcela, Integer idPerfil, PlanoConta planoConta, Integer idGrupoContabil,
            Integer idGrupoContas, Org org, boolean isProduto, Integer idNotaFiscalServicoProduto, String where,
            String groupby, String orderby, Usuario usuario, String having) throws GenericException, RemoteException {
        // A null bean is rejected first because its class chooses both the base select and the row
        // type of the result.
        if (transacao == null) {
            throw new GenericException("Transação de Pesquisa deve ser informada para realizar a consulta");
        }
        // Setting where to an empty string lets the contains check below run without a separate
        // null test.
        if (where == null) {
            where = "";
        }
        // The search needs an id, a complete start-and-end pair of one date kind, a profile or an
        // account plan. A free-text where that mentions data_competencia is accepted in their
        // place. For example, dataVencimentoInicio alone with no end fails, while idPerfil alone
        // passes.
        if (!validaCamposObrigatoriosConsulta(idTransacao, dataVencimentoInicio, dataVencimentoFim,
                dataPrevisaoPagamentoInicio, dataPrevisaoPagamentoFim, dataPagamentoInicio, dataPagamentoFim,
                dataLiquidacaoInicio, dataLiquidacaoFim, dataEmissaoInicio, dataEmissaoFim, dataCompetenciaInicio,
                dataCompetenciaFim, idPerfil, planoConta) && !(where.contains("data_competencia"))) {
            // The second argument is a message key paired with the Portuguese text built by
            // getMessageValidacaoConsulta.
            throw new GenericException(getMessageValidacaoConsulta(),
                    "ControleFinanceiro.pesquisa.valida.campos.obrigatorios");
        }

        // The full filter set is forwarded unchanged. The builder repeats the same validation, so
        // direct callers of the public SQL method are checked as well.
        String query = getSqlPesquisaTransacoes(transacao, idTransacao, dataVencimentoInicio, dataVencimentoFim,
                dataPrevisaoPagamentoInicio, dataPrevisaoPagamentoFim, dataPagamentoInicio, dataPagamentoFim,
                dataLiquidacaoInicio, dataLiquidacaoFim, dataEmissaoInicio, dataEmissaoFim, dataCompetenciaInicio,
                dataCompetenciaFim, situacao, status, operacaoTransacao, tipoParcela, idPerfil, planoConta,
                idGrupoContabil, idGrupoContas, org, isProduto, idNotaFiscalServicoProduto, where, groupby, orderby,
                usuario);

        // QueryFactory builds a query object for the bean's class, and select runs the text and
        // returns rows typed as T.
        return QueryFactory.getInstance().newInstance(transacao.getClass()).select(query);
    }

    /**
     * Assembles the transaction search SQL in order: the bean's base select, the caller's where
     * text, the <WHERE_SUB_QUERY> replacement built from the same filters, and the outer
     * transaction filters. Optional group by and order by come last.
     */
    @Override
    public <T extends PesquisaTransacao> String getSqlPesquisaTransacoes(T transacao, Integer idTransacao,
            Date dataVencimentoInicio, Date dataVencimentoFim, Date dataPrevisaoPagamentoInicio,
            Date dataPrevisaoPagamentoFim, Date dataPagamentoInicio, Date dataPagamentoFim, Date dataLiquidacaoInicio,
            Date dataLiquidacaoFim, Date dataEmissaoInicio, Date dataEmissaoFim, Date dataCompetenciaInicio,
            Date dataCompetenciaFim, List<String> situacao, String status, String operacaoTransacao,
            String tipoParcela, Integer idPerfil, PlanoConta planoConta, Integer idGrupoContabil,
            Integer idGrupoContas, Org org, boolean isProduto, Integer idNotaFiscalServicoProduto, String where,
            String groupby, String orderby, Usuario usuario) throws RemoteException, GenericException {
        // Select.getSelect derives the base statement from the bean. The replace further down only
        // changes anything if this text contains the <WHERE_SUB_QUERY> marker.
        String query = Select.getSelect(transacao);
        // The caller's where lands right after the base select, so like every fragment built here
        // it must begin with a connective such as and.
        if (where != null) {
            query += " " + where;
        }
        // Same required-filter rule as pesquisaTransacoes, written to accept a null where. A null
        // where can never bypass the check.
        if (!validaCamposObrigatoriosConsulta(idTransacao, dataVencimentoInicio, dataVencimentoFim,
                dataPrevisaoPagamentoInicio, dataPrevisaoPagamentoFim, dataPagamentoInicio, dataPagamentoFim,
                dataLiquidacaoInicio, dataLiquidacaoFim, dataEmissaoInicio, dataEmissaoFim, dataCompetenciaInicio,
                dataCompetenciaFim, idPerfil, planoConta) && (where == null || !(where.contains("data_competencia")))) {
            throw new GenericException(getMessageValidacaoConsulta(),
                    "ControleFinanceiro.pesquisa.valida.campos.obrigatorios");
        }

        // Outer filters on alias t. The payment and liquidation dates are left out here because at
        // the outer level they are tested against alias tr just below.
        String whereTransacao = getWhereTransacao(idTransacao, dataVencimentoInicio, dataVencimentoFim,
                dataPrevisaoPagamentoInicio, dataPrevisaoPagamentoFim, dataEmissaoInicio, dataEmissaoFim,
                dataCompetenciaInicio, dataCompetenciaFim, situacao, status, operacaoTransacao, tipoParcela, idPerfil,
                planoConta, idGrupoContabil, idGrupoContas, org, usuario);

        // At the outer level, dataPagamento bounds compare tr.data_recebimento_idx and
        // dataLiquidacao bounds compare tr.data_pagamento_idx. Both ends are inclusive, and each
        // date is formatted by Util.dateFormat and wrapped in date().
        if (dataPagamentoInicio != null) {
            whereTransacao += " and tr.data_recebimento_idx >= date('" + Util.dateFormat.format(dataPagamentoInicio)
                    + "') ";
        }
        if (dataPagamentoFim != null) {
            whereTransacao += " and tr.data_recebimento_idx <= date('" + Util.dateFormat.format(dataPagamentoFim)
                    + "') ";
        }
        if (dataLiquidacaoInicio != null) {
            whereTransacao += " and tr.data_pagamento_idx >= date('" + Util.dateFormat.format(dataLiquidacaoInicio)
                    + "') ";
        }
        if (dataLiquidacaoFim != null) {
            whereTransacao += " and tr.data_pagamento_idx <= date('" + Util.dateFormat.format(dataLiquidacaoFim)
                    + "') ";
        }
        // With a note id, only transactions that have an item whose account plan is linked to that
        // note are kept. isProduto selects the product note link table; otherwise the service note
        // link table is used. The id is written as a quoted literal.
        if (idNotaFiscalServicoProduto != null && isProduto) {
            whereTransacao += " and t.id_transacao in ("
                    + "\t\t\tselect "
                    + "\t\t\t\ttix.id_transacao "
                    + "\t\t\tfrom   "
                    + "\t\t\ttb_transacao_item tix "
                    + "\t\t\t\tjoin tb_plano_conta pcx on pcx.id_plano_conta = tix.id_plano_conta "
                    + "\t\t\t\tjoin tb_nota_fiscal_produto_plano_conta npcx on npcx.id_plano_conta = pcx.id_plano_conta "
                    + "\t\t\twhere "
                    + "\t\t\t\tnpcx.id_nota_fiscal_produto = '"
                    + idNotaFiscalServicoProduto
                    + "'"
                    + "\t) ";

        } else if (idNotaFiscalServicoProduto != null) {
            whereTransacao += " and t.id_transacao in ("
                    + "\t\t\tselect "
                    + "\t\t\t\ttix.id_transacao "
                    + "\t\t\tfrom   "
                    + "\t\t\ttb_transacao_item tix "
                    + "\t\t\t\tjoin tb_plano_conta pcx on pcx.id_plano_conta = tix.id_plano_conta "
                    + "\t\t\t\tjoin tb_nota_fiscal_servico_plano_conta npcx on npcx.id_plano_conta = pcx.id_plano_conta "
                    + "\t\t\twhere "
                    + "\t\t\t\tnpcx.id_nota_fiscal_servico = '"
                    + idNotaFiscalServicoProduto
                    + "'"
                    + "\t) ";
        }

        // The inner filter reuses getWhereTransacao without the transaction id and adds payment
        // and liquidation bounds as correlated subqueries on tb_transacao_recebimento.
        String whereSubQuery = getWhereSubQuery(dataVencimentoInicio, dataVencimentoFim, dataPrevisaoPagamentoInicio,
                dataPrevisaoPagamentoFim, dataPagamentoInicio, dataPagamentoFim, dataLiquidacaoInicio,
                dataLiquidacaoFim, dataEmissaoInicio, dataEmissaoFim, dataCompetenciaInicio, dataCompetenciaFim, situacao,
                status, operacaoTransacao, tipoParcela, idPerfil, planoConta, idGrupoContabil, idGrupoContas, org,
                whereTransacao, groupby, orderby, usuario);

        // Inside the marker the note filter works per item: only items ti whose account plan is
        // linked to the note remain. The product-or-service table choice matches the outer filter
        // above.
        if (idNotaFiscalServicoProduto != null && isProduto) {
            whereSubQuery += " and ti.id_plano_conta in ("
                    + "\t\t\tselect "
                    + "\t\t\t\tpcx.id_plano_conta "
                    + "\t\t\tfrom "
                    + "\t\t\t\ttb_plano_conta pcx "
                    + "\t\t\t\tjoin tb_nota_fiscal_produto_plano_conta npcx on npcx.id_plano_conta = pcx.id_plano_conta "
                    + "\t\t\twhere "
                    + "\t\t\t\tnpcx.id_nota_fiscal_produto = '"
                    + idNotaFiscalServicoProduto
                    + "'"
                    + "\t) ";
        } else if (idNotaFiscalServicoProduto != null) {
            whereSubQuery += " and ti.id_plano_conta in ("
                    + "\t\t\tselect "
                    + "\t\t\t\tpcx.id_plano_conta "
                    + "\t\t\tfrom "
                    + "\t\t\t\ttb_plano_conta pcx "
                    + "\t\t\t\tjoin tb_nota_fiscal_servico_plano_conta npcx on npcx.id_plano_conta = pcx.id_plano_conta "
                    + "\t\t\twhere "
                    + "\t\t\t\tnpcx.id_nota_fiscal_servico = '"
                    + idNotaFiscalServicoProduto
                    + "'"
                    + "\t) ";
        }

        // The marker is replaced before whereTransacao is appended, so the inner filters sit
        // inside the base select and the outer ones at its end.
        query = query.replace("<WHERE_SUB_QUERY>", whereSubQuery);
        query += whereTransacao;

        // Group by and order by may arrive with or without their keywords, because the words
        // group, order and by are removed wherever they occur before the keyword is added back.
        // For example, "group by t.id_org" becomes "  t.id_org" and the query gets " group by
        // t.id_org".
        if (groupby != null && !groupby.trim().isEmpty()) {
            query += " group by " + groupby.replace("group", "").replace("by", "");
        }
        if (orderby != null && !orderby.trim().isEmpty()) {
            query += " order by " + orderby.replace("order", "").replace("by", "");
        }
        return query;
    }

    protected String getWhereTransacao(Integer idTransacao, Date dataVencimentoInicio, Date dataVencimentoFim,
            Date dataPrevisaoPagamentoInicio, Date dataPrevisaoPagamentoFim, Date dataEmissaoInicio,
            Date dataEmissaoFim, Date dataCompetenciaInicio, Date dataCompetenciaFim, List<String> situacao,
            String status, String operacaoTransacao, String tipoParcela, Integer idPerfil, PlanoConta planoConta,
            Integer idGrupoContabil, Integer idGrupoContas, Org org, Usuario usuario) {
        // Limits rows to the orgs listed in tb_grupo_usuario_lista_org for the user's group id.
        String where = " and t.id_org in "
                + "(select gul.id_org from tb_grupo_usuario_lista_org gul where gul.id_grupo_usuario = "
                + usuario.getIdGrupoUsuario() + " ) ";

        if (idTransacao != null) {
            where += " and t.id_transacao = " + idTransacao;

        }
        // An explicit org narrows the result further within the permitted orgs, since both
        // conditions must hold.
        if (org != null) {
            where += " and t.id_org = " + org.getIdOrg();
        }
        // Each date bound is inclusive and independent of its partner, so a start date alone gives
        // an open-ended range.
        if (dataVencimentoInicio != null) {
            where += " and t.data_vencimento >= date('" + Util.dateFormat.format(dataVencimentoInicio) + "') ";
        }
        if (dataVencimentoFim != null) {
            where += " and t.data_vencimento <= date('" + Util.dateFormat.format(dataVencimentoFim) + "') ";
        }
        if (dataPrevisaoPagamentoInicio != null) {
            where += " and t.data_previsao_pagamento >= date('"
                    + Util.dateFormat.format(dataPrevisaoPagamentoInicio) + "') ";
        }
        if (dataPrevisaoPagamentoFim != null) {
            where += " and t.data_previsao_pagamento <= date('"
                    + Util.dateFormat.format(dataPrevisaoPagamentoFim) + "') ";
        }
        if (dataEmissaoInicio != null) {
            where += " and t.data_emissao >= date('" + Util.dateFormat.format(dataEmissaoInicio) + "') ";
        }
        if (dataEmissaoFim != null) {
            where += " and t.data_emissao <= date('" + Util.dateFormat.format(dataEmissaoFim) + "') ";
        }
        if (dataCompetenciaInicio != null) {
            where += " and t.data_competencia >= date('" + Util.dateFormat.format(dataCompetenciaInicio) + "') ";
        }
        if (dataCompetenciaFim != null) {
            where += " and t.data_competencia <= date('" + Util.dateFormat.format(dataCompetenciaFim) + "') ";
        }
        // A profile matches a transaction as either its payer or its responsible party.
        if (idPerfil != null) {
            where += " and (t.id_pagador = " + idPerfil + " or t.id_responsavel = " + idPerfil + ") ";
        }
        // Matches by indice prefix through like, so a plan also brings in items whose plan indice
        // merely begins with its own. For example, indice 12 also matches 123.
        if (planoConta != null) {
            where += " and t.id_transacao in (select ti2.id_transacao from tb_plano_conta pc2, tb_transacao_item ti2 "
                    + "where pc2.id_plano_conta = ti2.id_plano_conta and ti2.id_transacao = t.id_transacao "
                    + "and pc2.indice like ('" + planoConta.getIndice() + "%')) ";
        }
        // When only one of the two group ids is set, the other is written as null. An equality
        // with null never holds in SQL, so only the given id filters. With both set, matching
        // either one is enough.
        if ((idGrupoContabil != null) || (idGrupoContas != null)) {
            where += " and t.id_transacao in (select ti2.id_transacao from tb_plano_conta pc2, tb_transacao_item ti2 "
                    + "where pc2.id_plano_conta = ti2.id_plano_conta and ti2.id_transacao = t.id_transacao "
                    + "and (pc2.id_grupo_contabil = " + idGrupoContabil + " or pc2.id_grupo_contas = " + idGrupoContas + ")) ";
        }

        // Situacao values become a quoted comma list through StringUtil.commafyStringsSql. No
        // filter is added when Validate.isEmpty reports the list as empty.
        if (!Validate.isEmpty(situacao)) {
            where += " and t.situacao in (" + StringUtil.commafyStringsSql(situacao) + " ) ";
        }

        // Status and operacao go through escapeSql before being quoted, and a blank operacao adds
        // nothing.
        if (!Validate.isNullOrEmpty(status)) {
            where += " and t.status = '" + escapeSql(status) + "' ";
        }

        if ((operacaoTransacao != null) && (!operacaoTransacao.trim().equals(""))) {
            where += " and t.operacao = '" + escapeSql(operacaoTransacao) + "' ";
        }
        if (!"TODOS".equals(tipoParcela)) {
            if ((tipoParcela != null) && (!tipoParcela.trim().equals(""))) {
                where += " and t.origem = '" + escapeSql(tipoParcela) + "' ";

            } else {
                where += " and t.origem <> '" + Transacao.REEMBOLSO_CONVENIO + "' ";

            }
        }

        return where;
    }

    /**
     * Builds the text that replaces <WHERE_SUB_QUERY>. It calls getWhereTransacao with a null id,
     * so the id filter applies only at the outer level. Payment and liquidation bounds are then
     * expressed as correlated IN subqueries on tb_transacao_recebimento instead of through alias
     * tr.
     */
    protected String getWhereSubQuery(Date dataVencimentoInicio, Date dataVencimentoFim,
            Date dataPrevisaoPagamentoInicio, Date dataPrevisaoPagamentoFim, Date dataPagamentoInicio,
            Date dataPagamentoFim, Date dataLiquidacaoInicio, Date dataLiquidacaoFim, Date dataEmissaoInicio,
            Date dataEmissaoFim, Date dataCompetenciaInicio, Date dataCompetenciaFim, List<String> situacao,
            String status, String operacaoTransacao, String tipoParcela, Integer idPerfil, PlanoConta planoConta,
            Integer idGrupoContabil, Integer idGrupoContas, Org org, String where, String groupby, String orderby,
            Usuario usuario) {
        String whereSubQuery = getWhereTransacao(null, dataVencimentoInicio, dataVencimentoFim,
                dataPrevisaoPagamentoInicio, dataPrevisaoPagamentoFim, dataEmissaoInicio, dataEmissaoFim,
                dataCompetenciaInicio, dataCompetenciaFim, situacao, status, operacaoTransacao, tipoParcela, idPerfil,
                planoConta, idGrupoContabil, idGrupoContas, org, usuario);
        // As at the outer level, dataPagamento maps to data_recebimento_idx and dataLiquidacao to
        // data_pagamento_idx. Each bound is its own subquery, so the start and end may be met by
        // different receipt rows of the same transaction.
        if (dataPagamentoInicio != null) {
            whereSubQuery += " and t.id_transacao in (select id_transacao from tb_transacao_recebimento where id_transacao = t.id_transacao "
                    + "and (data_recebimento_idx)  >= date('" + Util.dateFormat.format(dataPagamentoInicio) + "') ) ";
        }
        if (dataPagamentoFim != null) {
            whereSubQuery += " and t.id_transacao in (select id_transacao from tb_transacao_recebimento where id_transacao = t.id_transacao "
                    + "and (data_recebimento_idx)  <= date('" + Util.dateFormat.format(dataPagamentoFim) + "') ) ";
        }
        if (dataLiquidacaoInicio != null) {
            whereSubQuery += " and t.id_transacao in (select id_transacao from tb_transacao_recebimento where id_transacao = t.id_transacao "
                    + "and data_pagamento_idx >= date('" + Util.dateFormat.format(dataLiquidacaoInicio) + "') ) ";
        }
        if (dataLiquidacaoFim != null) {
            whereSubQuery += " and t.id_transacao in (select id_transacao from tb_transacao_recebimento where id_transacao = t.id_transacao "
                    + "and data_pagamento_idx <= date('" + Util.dateFormat.format(dataLiquidacaoFim) + "') ) ";
        }
        return whereSubQuery;
    }

    /**
     * Returns true when the search is narrow enough: a transaction id, a profile, an account plan,
     * or at least one date kind with both start and end set. Half-open ranges do not count. For
     * example, dataEmissaoInicio with dataEmissaoFim passes, while dataEmissaoInicio with
     * dataVencimentoFim fails because neither pair is complete.
     */
    protected boolean validaCamposObrigatoriosConsulta(Integer idTransacao, Date dataVencimentoInicio,
            Date dataVencimentoFim, Date dataPrevisaoPagamentoInicio, Date dataPrevisaoPagamentoFim,
            Date dataPagamentoInicio, Date dataPagamentoFim, Date dataLiquidacaoInicio, Date dataLiquidacaoFim,
            Date dataEmissaoInicio, Date dataEmissaoFim, Date dataCompetenciaInicio, Date dataCompetenciaFim,
            Integer idPerfil, PlanoConta planoConta) {
        if ((idTransacao == null)
                && (((dataVencimentoInicio == null) || (dataVencimentoFim == null))
                        && ((dataPagamentoInicio == null) || (dataPagamentoFim == null))
                        && ((dataEmissaoInicio == null) || (dataEmissaoFim == null))
                        && ((dataLiquidacaoInicio == null) || (dataLiquidacaoFim == null))
                        && ((dataPrevisaoPagamentoInicio == null) || (dataPrevisaoPagamentoFim == null))
                        && ((dataCompetenciaInicio == null) || (dataCompetenciaFim == null))) && (idPerfil == null)
                && (planoConta == null)) {
            return false;
        }
        return true;
    }

    /**
     * Builds the multi-line Portuguese message used when validation fails, one bullet per filter
     * kind.
     */
    protected String getMessageValidacaoConsulta() {
        StringBuilder message = new StringBuilder();
        message.append("Ao menos um dos seguintes filtros são obrigatórios para realizar a pesquisa:\n");
        message.append("* Data Vencimento\n");
        message.append("* Data Previsão de Pagamento\n");
        message.append("* Data de Competência\n");
        message.append("* Data Pagamento\n");
        message.append("* Data Emissão\n");
        message.append("* Pagador/Fornecedor\n");
        message.append("* Plano de Conta\n");
        return message.toString();
    }

    /**
     * Doubles backslashes and then single quotes, so the value stays literal text inside a quoted
     * SQL string; for example, a'b becomes a''b. Null comes back as null, and string concatenation
     * then writes the word null between the quotes.
     */
    private static String escapeSql(String valor) {
        if (valor == null) {
            return null;
        }
        return valor.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * Splits on commas, trims each piece and parses it with Long.parseLong, then rejoins the
     * parsed numbers with commas. For example, " 3, 5" becomes "3,5", while "3,x" throws
     * GenericException naming x. An empty string also throws because splitting it yields one empty
     * piece, and null returns null.
     */
    private static String sanitizeIds(String ids) throws GenericException {
        if (ids == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (String id : ids.split(",")) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            try {
                sb.append(Long.parseLong(id.trim()));
            } catch (NumberFormatException e) {
                throw new GenericException("Identificador de matrícula inválido: " + id);
            }
        }
        return sb.toString();
    }

    /**
     * Lists incoming transactions with reimbursed-agreement origin for the given enrolment ids. It
     * keeps only transactions with an item tied to an agreement whose financing type is
     * REEMBOLSAVEL_FIES or REEMBOLSAVEL_IES. There is no user-group org restriction; only idOrg
     * limits the org, inside the marker.
     */
    @Override
    public List<PesquisaTransacao> findPesquisaTransacaoByIdsMatricula(String idsMatricula, Integer idOrg)
            throws RemoteException, GenericException {
        // This bean, with tipoReferencia set to MATRICULA, is only used to produce the base select
        // text through toSelect.
        PesquisaTransacao pesquisaTransacao = new PesquisaTransacao();
        pesquisaTransacao.setTipoReferencia(Transacao.MATRICULA);
        String where = " and t.id_referencia in(" + sanitizeIds(idsMatricula) + ")";

        String query = pesquisaTransacao.toSelect();

        // Inner filter: the given org, ATIVO status, operation +, REEMBOLSO_CONVENIO origin and
        // not consolidated, where coalesce treats a null consolidado as 0. A null idOrg is written
        // as the word null.
        String subquery = " and t.id_org = " + idOrg + " " + " and t.status = '" + Transacao.ATIVO + "' "
                + " and t.operacao = '+' " + " and t.origem = '" + Transacao.REEMBOLSO_CONVENIO + "'"
                + " and coalesce(t.consolidado,0) = 0  ";

        query = query.replace("<WHERE_SUB_QUERY>", subquery);
        // The outer filter repeats origin, status and operation as literal strings. It adds the
        // enrolment ids and an exists on items joined to tb_convenio through ti.id_referencia with
        // item type CONVENIO.
        query += where
                + " and t.origem = 'REEMBOLSO_CONVENIO' "
                + "\tand t.status = 'ATIVO' "
                + "\tand t.operacao = '+' "
                + "\tand  exists ( "
                + "\t\tselect ti.id_transacao "
                + "\tfrom"
                + "\t\ttb_transacao_item ti"
                + "\t\tjoin tb_convenio conv on conv.id_convenio = ti.id_referencia "
                + "    and ti.tipo = 'CONVENIO' "
                + "\twhere"
                + "\t\tti.id_transacao = t.id_transacao"
                + "\t\tand conv.tipo_financiamento in('"
                + Convenio.REEMBOLSAVEL_FIES
                + "','" + Convenio.REEMBOLSAVEL_IES + "'))";

        // Grouping by transaction id yields one row per transaction even when the base select
        // joins to several rows.
        String groupBy = " group by t.id_transacao ";

        return QueryFactory.getInstance().newInstance(PesquisaTransacao.class).select(query + groupBy);

    }

    /**
     * Searches cost-center movements with the required-filter check on, by passing true to the
     * protected builder. Rows are mapped into the runtime class of transacao.
     */
    @Override
    public ArrayList<MovimentacaoFinanceira> findMovimentacaoFinanceira(MovimentacaoFinanceira transacao,
            Integer idTransacao, Date dataVencimentoInicio, Date dataVencimentoFim, Date dataPrevisaoPagamentoInicio,
            Date dataPrevisaoPagamentoFim, Date dataPagamentoInicio, Date dataPagamentoFim, Date dataEmissaoInicio,
            Date dataEmissaoFim, Date dataCompetenciaInicio, Date dataCompetenciaFim, Date dataBaixaInicio,
            Date dataBaixaFim, Date dataBase, String situacao, String status, String operacaoTransacao,
            String tipoParcela, Integer idPerfil, PlanoConta planoConta, CentroCusto centroCusto,
            Integer idGrupoContabil, Integer idGrupoContas, Integer idConvenio, Integer idRateio, Org org, String where,
            String groupby, String orderby, boolean listarSomenteInconsistencias, Usuario usuario)
            throws GenericException, RemoteException {

        String query = getSQLMovimentacaoFinanceira(transacao, idTransacao, dataVencimentoInicio, dataVencimentoFim,
                dataPrevisaoPagamentoInicio, dataPrevisaoPagamentoFim, dataPagamentoInicio, dataPagamentoFim,
                dataEmissaoInicio, dataEmissaoFim, dataCompetenciaInicio, dataCompetenciaFim, dataBaixaInicio,
                dataBaixaFim, dataBase, situacao, status, operacaoTransacao, tipoParcela, idPerfil, planoConta,
                centroCusto, idGrupoContabil, idGrupoContas, idConvenio, idRateio, org, where, groupby, orderby,
                listarSomenteInconsistencias, usuario, true);

        return QueryFactory.getInstance().newInstance(transacao.getClass()).select(query);
    }

    /**
     * SQL-only variant that passes false, so it returns text even when no required filter is set.
     * It still rejects a null bean.
     */
    @Override
    public String getSQLMovimentacaoFinanceira(MovimentacaoFinanceira transacao, Integer idTransacao,
            Date dataVencimentoInicio, Date dataVencimentoFim, Date dataPrevisaoPagamentoInicio,
            Date dataPrevisaoPagamentoFim, Date dataPagamentoInicio, Date dataPagamentoFim, Date dataEmissaoInicio,
            Date dataEmissaoFim, Date dataCompetenciaInicio, Date dataCompetenciaFim, Date dataBaixaInicio,
            Date dataBaixaFim, Date dataBase, String situacao, String status, String operacaoTransacao,
            String tipoParcela, Integer idPerfil, PlanoConta planoConta, CentroCusto centroCusto,
            Integer idGrupoContabil, Integer idGrupoContas, Integer idConvenio, Integer idRateio, Org org, String where,
            String groupby, String orderby, boolean listarSomenteInconsistencias, Usuario usuario)
            throws GenericException, RemoteException {

        return getSQLMovimentacaoFinanceira(transacao, idTransacao, dataVencimentoInicio, dataVencimentoFim,
                dataPrevisaoPagamentoInicio, dataPrevisaoPagamentoFim, dataPagamentoInicio, dataPagamentoFim,
                dataEmissaoInicio, dataEmissaoFim, dataCompetenciaInicio, dataCompetenciaFim, dataBaixaInicio,
                dataBaixaFim, dataBase, situacao, status, operacaoTransacao, tipoParcela, idPerfil, planoConta,
                centroCusto, idGrupoContabil, idGrupoContas, idConvenio, idRateio, org, where, groupby, orderby,
                listarSomenteInconsistencias, usuario, false);
    }

    /**
     * Builds the movement search SQL on aliases t, ti and mov, which the base select must provide.
     * Unlike the transaction search, it has no <WHERE_SUB_QUERY> step, and date bounds are plain
     * quoted strings without date(). A complete dataBaixa pair can stand in for the other required
     * filters.
     */
    protected String getSQLMovimentacaoFinanceira(MovimentacaoFinanceira transacao, Integer idTransacao,
            Date dataVencimentoInicio, Date dataVencimentoFim, Date dataPrevisaoPagamentoInicio,
            Date dataPrevisaoPagamentoFim, Date dataPagamentoInicio, Date dataPagamentoFim, Date dataEmissaoInicio,
            Date dataEmissaoFim, Date dataCompetenciaInicio, Date dataCompetenciaFim, Date dataBaixaInicio,
            Date dataBaixaFim, Date dataBase, String situacao, String status, String operacaoTransacao,
            String tipoParcela, Integer idPerfil, PlanoConta planoConta, CentroCusto centroCusto,
            Integer idGrupoContabil, Integer idGrupoContas, Integer idConvenio, Integer idRateio, Org org, String where,
            String groupby, String orderby, boolean listarSomenteInconsistencias, Usuario usuario,
            boolean isValidarFiltrosObrigatorios) throws GenericException, RemoteException {
        // A null bean is rejected even when validation is switched off.
        if (transacao == null) {
            throw new GenericException("Transação de Pesquisa deve ser informada para realizar a consulta");
        }
        // With validation on, liquidation dates are passed as null because this search has none. A
        // complete baixa range also satisfies the rule.
        if (isValidarFiltrosObrigatorios) {
            if (!validaCamposObrigatoriosConsulta(idTransacao, dataVencimentoInicio, dataVencimentoFim,
                    dataPrevisaoPagamentoInicio, dataPrevisaoPagamentoFim, dataPagamentoInicio, dataPagamentoFim,
                    null, null, dataEmissaoInicio, dataEmissaoFim, dataCompetenciaInicio, dataCompetenciaFim, idPerfil,
                    planoConta) && ((dataBaixaInicio == null) || (dataBaixaFim == null))) {
                throw new GenericException(getMessageValidacaoConsulta(),
                        "ControleFinanceiro.pesquisa.valida.campos.obrigatorios");
            }
        }

        String query = Select.getSelect(transacao);

        // Any caller where comes first; every filter below is appended to it, and the result is
        // added to the base select in one step.
        if (where == null) {
            where = "";
        }

        where += " and t.id_org in "
                + "(select gul.id_org from tb_grupo_usuario_lista_org gul where gul.id_grupo_usuario = "
                + usuario.getIdGrupoUsuario() + " ) ";

        if (org != null) {
            where += " and t.id_org = " + org.getIdOrg();
        }
        if (dataVencimentoInicio != null) {
            where += " and t.data_vencimento >= '" + Util.dateFormat.format(dataVencimentoInicio) + "' ";
        }
        if (dataVencimentoFim != null) {
            where += " and t.data_vencimento <= '" + Util.dateFormat.format(dataVencimentoFim) + "' ";
        }
        if (dataPrevisaoPagamentoInicio != null) {
            where += " and t.data_previsao_pagamento >= '"
                    + Util.dateFormat.format(dataPrevisaoPagamentoInicio) + "' ";
        }
        if (dataPrevisaoPagamentoFim != null) {
            where += " and t.data_previsao_pagamento <= '"
                    + Util.dateFormat.format(dataPrevisaoPagamentoFim) + "' ";
        }
        if (dataEmissaoInicio != null) {
            where += " and t.data_emissao >= '" + Util.dateFormat.format(dataEmissaoInicio) + "' ";
        }
        if (dataEmissaoFim != null) {
            where += " and t.data_emissao <= '" + Util.dateFormat.format(dataEmissaoFim) + "' ";
        }
        if (dataCompetenciaInicio != null) {
            where += " and t.data_competencia >= '" + Util.dateFormat.format(dataCompetenciaInicio) + "' ";
        }
        if (dataCompetenciaFim != null) {
            where += " and t.data_competencia <= '" + Util.dateFormat.format(dataCompetenciaFim) + "' ";
        }
        // Baixa, cost center, accounting group, account group and agreement filters test the
        // movement row mov, not the transaction.
        if (dataBaixaInicio != null) {
            where += " and mov.data_baixa >= '" + Util.dateFormat.format(dataBaixaInicio) + "' ";
        }
        if (dataBaixaFim != null) {
            where += " and mov.data_baixa <= '" + Util.dateFormat.format(dataBaixaFim) + "' ";
        }
        if (idPerfil != null) {
            where += " and (t.id_pagador = " + idPerfil + " or t.id_responsavel = " + idPerfil + ") ";
        }
        // The account plan must match the item's exact id; child plans are not included by prefix.
        if (planoConta != null) {
            where += " and ti.id_plano_conta = " + planoConta.getIdPlanoConta() + " ";
        }
        if (centroCusto != null) {
            where += " and mov.id_centro_custo = " + centroCusto.getIdCentroCusto() + " ";
        }
        if (idGrupoContabil != null) {
            where += " and mov.id_grupo_contabil = " + idGrupoContabil + " ";
        }
        if (idGrupoContas != null) {
            where += " and mov.id_grupo_contas = " + idGrupoContas + " ";
        }

        if (idConvenio != null) {
            where += " and mov.id_convenio = " + idConvenio + " ";
        }

        // Keeps rows whose item account plan belongs to the given rateio in tb_rateio_plano_conta.
        if (idRateio != null) {

            where += " and exists("
                    + "\tselect "
                    + "\t\trpc.id_rateio "
                    + "\tfrom "
                    + "\t\ttb_rateio_plano_conta rpc "
                    + "\twhere "
                    + "\t\trpc.id_plano_conta = ti.id_plano_conta "
                    + "\t\tand rpc.id_rateio = "
                    + idRateio + ") ";
        }
        // Situacao is a single value here, and null or empty skips it. The status clause right
        // after is always added, so a null status becomes t.status = 'null'.
        if ((situacao != null) && (!situacao.isEmpty())) {
            where += " and t.situacao = '" + escapeSql(situacao) + "' ";
        }

        where += " and t.status = '" + escapeSql(status) + "' ";

        if ((operacaoTransacao != null) && (!operacaoTransacao.trim().equals(""))) {
            where += " and t.operacao = '" + escapeSql(operacaoTransacao) + "' ";
        }
        if (!"TODOS".equals(tipoParcela)) {
            if ((tipoParcela != null) && (!tipoParcela.trim().equals(""))) {
                where += " and t.origem = '" + escapeSql(tipoParcela) + "' ";

            } else {
                where += " and t.origem <> '" + Transacao.REEMBOLSO_CONVENIO + "' ";

            }
        }
        // Payment bounds also require mov.is_pagto = 1, so only payment movements fall in the
        // range.
        if (dataPagamentoInicio != null) {
            where += " and mov.data_pagamento >= '" + Util.dateFormat.format(dataPagamentoInicio)
                    + "'" + "  and mov.is_pagto = 1 ";
        }
        if (dataPagamentoFim != null) {
            where += " and mov.data_pagamento <= '" + Util.dateFormat.format(dataPagamentoFim)
                    + "'" + "  and mov.is_pagto = 1 ";
        }

        // A base date caps both the transaction competence date and a movement date. With
        // habilitarMovimentoContabil equal to 1 the movement date is mov.data_movimento. Otherwise
        // it is the first non-null of data_baixa, data_pagamento and data_competencia, so a
        // movement with no baixa date is judged by its payment date.
        if (dataBase != null) {
            // The configuration is read by primary key from a new bean in the user's context, and
            // a null result takes the else branch.
            ConfiguracaoGratuidades cg = super.findByPrimaryKey(new ConfiguracaoGratuidades(),
                    usuario);
            if ((cg != null) && (Validate.eq(cg.getHabilitarMovimentoContabil(), 1))) {
                where += " and t.data_competencia <= '" + Util.dateFormat.format(dataBase) + "' ";
                where += " and mov.data_movimento <= '" + Util.dateFormat.format(dataBase) + "' ";
            } else {
                where += " and t.data_competencia <= '" + Util.dateFormat.format(dataBase) + "' ";
                where += " and coalesce(mov.data_baixa, mov.data_pagamento, mov.data_competencia) <= '" + Util.dateFormat.format(dataBase) + "' ";
            }
        }

        // Adds an OR of three correlated checks, each rounded to two decimals: transaction amounts
        // against summed movements, each active receipt against its payment movements, and each
        // active baixa against its non-charge baixa movements. With no gross movement the sum is
        // null and coalesce gives -1. A transaction with valor_original 100 and no movements is
        // therefore listed.
        if (listarSomenteInconsistencias) {
            //Abre parêntesis do AND geral
            where += " and ("
                    //1 - Verifica se o valor OM bateu
                    + "\texists(select  "
                    + "\t\tround(coalesce(t2.valor_original, 0),2) valor_original, "
                    + "\t\tround(coalesce(t2.valor, 0),2) valor, "
                    + "\t\tround(coalesce(sum((case when mov2.is_bruto = 1 then mov2.valor else null end) * "
                    + "\t\t\t(case when mov2.is_item_dedutor = 1 then (-1) else 1 end)), -1), 2) valor_bruto, "
                    + "\t\tround(coalesce(sum((case when mov2.is_bruto = 1 then mov2.valor when mov2.is_convenio = 1 then mov2.valor else null end) * "
                    + "\t\t\t(case when mov2.is_item_dedutor = 1 then (-1) else 1 end)), -1), 2) valor_liquido "
                    + "\tfrom "
                    + "\t\ttb_transacao t2 "
                    + "\t\tleft join tb_movimentacao_centro_custo mov2 on mov2.id_transacao = t2.id_transacao "
                    + "\twhere "
                    + "\t\tt2.id_transacao = t.id_transacao "
                    + "\tgroup by "
                    + "\t\tt2.id_transacao "
                    + "\thaving "
                    + "\t\tvalor_original <> valor_bruto "
                    + "\t\tor valor <> valor_liquido )"
                    + "\tor "
                    //2 - Verifica se o valor do recebimento bate
                    + "\texists(select "
                    + "\t\tround(coalesce(tr2.valor_recebido, 0) - coalesce(tr2.valor_encargos, 0) + coalesce(tr2.valor_descontos, 0), 2) valor_pago_tr, "
                    + "\t\tround(coalesce(sum(case when mov2.is_pagto = 1 then (mov2.valor - mov2.valor_encargos + mov2.valor_descontos) else null end), 0), 2) valor_pago_mov "
                    + "\tfrom "
                    + "\t\ttb_transacao_recebimento tr2 "
                    + "\t\tleft join tb_movimentacao_centro_custo mov2 on mov2.id_transacao_recebimento = tr2.id_transacao_recebimento "
                    + "\twhere "
                    + "\t\ttr2.id_transacao = t.id_transacao "
                    + "\t\tand tr2.status = 'ATIVO' "
                    + "\tgroup by "
                    + "\t\ttr2.id_transacao_recebimento "
                    + "\thaving "
                    + "\t\tvalor_pago_tr <> valor_pago_mov) "
                    + "\tor "
                    //3 - Verifica se o valor da baixa bate
                    + "\texists(select "
                    + "\t\tround(coalesce(bx2.valor_baixa - bx2.valor_encargos + bx2.valor_descontos, 0), 2) valor_baixa, "
                    + "\t\tround(coalesce(sum(case when mov2.is_baixa = 1 and mov2.is_encargo_desconto = 0 then (mov2.valor - mov2.valor_encargos + mov2.valor_descontos) else null end), 0), 2) valor_baixa_mov "
                    + "\tfrom "
                    + "\t\ttb_transacao_baixa bx2 "
                    + "\t\tleft join tb_movimentacao_centro_custo mov2 on mov2.id_transacao_baixa = bx2.id_transacao_baixa "
                    + "\twhere "
                    + "\t\tbx2.id_transacao = t.id_transacao "
                    + "\t\tand bx2.status = 'ATIVO' "
                    + "\tgroup by "
                    + "\t\tbx2.id_transacao_baixa "
                    + "\thaving "
                    + "\t\tvalor_baixa <> valor_baixa_mov) "
                    //Fecha parêntesis do AND geral
                    + ") ";
        }
        // The whole filter is appended at once after the base select.
        query += where;

        // Unlike order by, group by is appended as given, so callers pass only the column list.
        if (groupby != null && !groupby.trim().isEmpty()) {
            query += " group by " + groupby;
        }

        if (orderby != null && !orderby.trim().isEmpty()) {
            query += " order by " + orderby.replace("order", "").replace("by", "");
        }
        return query;
    }

    /**
     * Builds the accounting-movement SQL over aliases t, pc, tcc, tb, tr and mov. It mostly
     * mirrors getSQLMovimentacaoFinanceira, but uses tb.data_operacao for baixa bounds and
     * tr.data_pagamento_idx for payment bounds. Situacao is a list, and the inconsistency check is
     * broader. Validation always runs here and throws without a message key.
     */
    protected String getSQLMovimentacaoFinanceiraContabil(Base transacao, Integer idTransacao,
            Date dataVencimentoInicio, Date dataVencimentoFim, Date dataPrevisaoPagamentoInicio,
            Date dataPrevisaoPagamentoFim, Date dataPagamentoInicio, Date dataPagamentoFim, Date dataEmissaoInicio,
            Date dataEmissaoFim, Date dataCompetenciaInicio, Date dataCompetenciaFim, Date dataBaixaInicio,
            Date dataBaixaFim, Date dataBase, List<String> situacao, String status, String operacaoTransacao,
            String tipoParcela, Integer idPerfil, PlanoConta planoConta, CentroCusto centroCusto,
            Integer idGrupoContabil, Integer idGrupoContas, Integer idConvenio, Org org, String where, String groupby,
            String orderby, boolean listarSomenteInconsistencias, Usuario usuario)
            throws GenericException, RemoteException {
        if (transacao == null) {
            throw new GenericException("Transação de Pesquisa deve ser informada para realizar a consulta");
        }
        if (!validaCamposObrigatoriosConsulta(idTransacao, dataVencimentoInicio, dataVencimentoFim,
                dataPrevisaoPagamentoInicio, dataPrevisaoPagamentoFim, dataPagamentoInicio, dataPagamentoFim, null,
                null, dataEmissaoInicio, dataEmissaoFim, dataCompetenciaInicio, dataCompetenciaFim, idPerfil,
                planoConta) && ((dataBaixaInicio == null) || (dataBaixaFim == null))) {
            throw new GenericException(getMessageValidacaoConsulta());
        }

        String query = Select.getSelect(transacao);

        if (where == null) {
            where = "";
        }

        where += " and t.id_org in "
                + "(select gul.id_org from tb_grupo_usuario_lista_org gul where gul.id_grupo_usuario = "
                + usuario.getIdGrupoUsuario() + " ) ";

        if (org != null) {
            where += " and t.id_org = " + org.getIdOrg();
        }
        if (dataVencimentoInicio != null) {
            where += " and t.data_vencimento >= '" + Util.dateFormat.format(dataVencimentoInicio) + "' ";
        }
        if (dataVencimentoFim != null) {
            where += " and t.data_vencimento <= '" + Util.dateFormat.format(dataVencimentoFim) + "' ";
        }
        if (dataPrevisaoPagamentoInicio != null) {
            where += " and t.data_previsao_pagamento >= '"
                    + Util.dateFormat.format(dataPrevisaoPagamentoInicio) + "' ";
        }
        if (dataPrevisaoPagamentoFim != null) {
            where += " and t.data_previsao_pagamento <= '"
                    + Util.dateFormat.format(dataPrevisaoPagamentoFim) + "' ";
        }
        if (dataEmissaoInicio != null) {
            where += " and t.data_emissao >= '" + Util.dateFormat.format(dataEmissaoInicio) + "' ";
        }
        if (dataEmissaoFim != null) {
            where += " and t.data_emissao <= '" + Util.dateFormat.format(dataEmissaoFim) + "' ";
        }
        if (dataCompetenciaInicio != null) {
            where += " and t.data_competencia >= '" + Util.dateFormat.format(dataCompetenciaInicio) + "' ";
        }
        if (dataCompetenciaFim != null) {
            where += " and t.data_competencia <= '" + Util.dateFormat.format(dataCompetenciaFim) + "' ";
        }
        // Baixa bounds compare tb.data_operacao, each in its own parentheses.
        if (dataBaixaInicio != null) {
            where += " and (tb.data_operacao >= '" + Util.dateFormat.format(dataBaixaInicio) + "' )";
        }
        if (dataBaixaFim != null) {
            where += " and (tb.data_operacao <= '" + Util.dateFormat.format(dataBaixaFim) + "' )";
        }
        if (idPerfil != null) {
            where += " and (t.id_pagador = " + idPerfil + " or t.id_responsavel = " + idPerfil + ") ";
        }
        // A plan whose tipo is A is matched by exact id; any other tipo matches by indice prefix,
        // so child plans are included. getTipoConta() must be non-null because equals is called on
        // it.
        if (planoConta != null) {
            if (planoConta.getTipoConta().equals("A")) {
                where += " and pc.id_plano_conta = " + planoConta.getIdPlanoConta() + " ";
            } else {
                where += " and pc.indice like '" + planoConta.getIndice() + "%' ";
            }
        }
        if (centroCusto != null) {
            where += " and tcc.id_centro_custo = " + centroCusto.getIdCentroCusto() + " ";
        }
        if (idGrupoContabil != null) {
            where += " and mov.id_grupo_contabil = " + idGrupoContabil + " ";
        }
        if (idGrupoContas != null) {
            where += " and mov.id_grupo_contas = " + idGrupoContas + " ";
        }

        if (idConvenio != null) {
            where += " and mov.id_convenio = " + idConvenio + " ";
        }

        if (!Validate.isEmpty(situacao)) {
            where += " and t.situacao in (" + StringUtil.commafyStringsSql(situacao) + ") ";
        }

        where += " and t.status = '" + escapeSql(status) + "' ";

        if ((operacaoTransacao != null) && (!operacaoTransacao.trim().equals(""))) {
            where += " and t.operacao = '" + escapeSql(operacaoTransacao) + "' ";
        }
        if (!"TODOS".equals(tipoParcela)) {
            if ((tipoParcela != null) && (!tipoParcela.trim().equals(""))) {
                where += " and t.origem = '" + escapeSql(tipoParcela) + "' ";

            } else {
                where += " and t.origem <> '" + Transacao.REEMBOLSO_CONVENIO + "' ";

            }
        }
        // Payment bounds here use tr.data_pagamento_idx with no is_pagto condition on the
        // movement.
        if (dataPagamentoInicio != null) {
            where += " and tr.data_pagamento_idx >= '" + Util.dateFormat.format(dataPagamentoInicio) + "' ";
        }
        if (dataPagamentoFim != null) {
            where += " and tr.data_pagamento_idx <= '" + Util.dateFormat.format(dataPagamentoFim) + "' ";
        }

        // Same base-date rule as the cost-center search, with the configuration read through
        // findByCache.
        if (dataBase != null) {
            ConfiguracaoGratuidades cg = super.findByCache(new ConfiguracaoGratuidades(),
                    usuario);
            if ((cg != null) && (Validate.eq(cg.getHabilitarMovimentoContabil(), 1))) {
                where += " and t.data_competencia <= '" + Util.dateFormat.format(dataBase) + "' ";
                where += " and mov.data_movimento <= '" + Util.dateFormat.format(dataBase) + "' ";
            } else {
                where += " and t.data_competencia <= '" + Util.dateFormat.format(dataBase) + "' ";
                where += " and coalesce(mov.data_baixa, mov.data_pagamento, mov.data_competencia) <= '" + Util.dateFormat.format(dataBase) + "' ";
            }
        }

        // Wraps the checks as and ((not(...) and (OR list))). Which OR members appear depends on
        // the date filters in use: totals and agreement checks for vencimento or competência, the
        // receipt check for payment, and the baixa check for baixa. The account-type,
        // missing-period and month-mismatch checks are always added.
        if (listarSomenteInconsistencias) {
            // Each flag is true when either bound of its date kind is set, so a one-sided range
            // also turns on the matching check.
            boolean isFiltrarPorVencimento = (dataVencimentoInicio != null || dataVencimentoFim != null);
            boolean isFiltrarPorCompetencia = (dataCompetenciaInicio != null || dataCompetenciaFim != null);
            boolean isFiltrarPorPagamento = (dataPagamentoInicio != null || dataPagamentoFim != null);
            boolean isFiltrarPorBaixa = (dataBaixaInicio != null || dataBaixaFim != null);

            //Abre parêntesis do AND geral
            where += " and ((";

            /**
             * Lista registros se encaixe nos filtros avaliados a seguir:
             *
             * Filtra pela Transações OMs independente de filtrar pela data de
             * vencimento ou competência desde que exista filtros no intervalo
             * informando.
             *
             * Se Filtrar pela data de recebimento, a gente não carrega a
             * transação OM, senão na listagem dela aparece também as baixas
             * deste período
             *
             * Se Filtrar pela data baixa, a gente não carrega a transação OM ou
             * transação Recebimento, senão na listagem dela aparece também na
             * transação recebimento e na baixa fora do período
             */
            //----------------------INICIO------------------------
            //1 - Verifica se o valor OM não bate
            //Para possíveis casos que não foi informado nenhum dos filtros obrigatórios anteriores
            boolean isFirst = true;
            where += " not ("
                    + "\tt.valor_original = 0 "
                    + " and exists(select  "
                    + "\t\tt2.id_transacao "
                    + "\tfrom "
                    + "\t\ttb_transacao t2 "
                    + "\t\tleft join tb_movimento_contabil mov2 on mov2.id_transacao = t2.id_transacao "
                    + "\twhere "
                    + "\t\tt2.id_transacao = t.id_transacao "
                    + " )"
                    + ") ";

            where += " and (";

            // The not(...) above correlates t2 to t itself and left joins movements, so its exists
            // always holds and the clause drops transactions whose valor_original is 0. The totals
            // check below counts deducting and financing movements negatively. Agreement movements
            // are negated before that sign in the net total, and no gross movement gives -1.
            if (isFiltrarPorVencimento || isFiltrarPorCompetencia) {
                where
                        += "\texists(select  "
                        + "\t\tround(coalesce(t2.valor_original, 0),2) valor_original, "
                        + "\t\tround(coalesce(t2.valor, 0),2) valor, "
                        + "\t\tround(coalesce(sum((case when mov2.is_bruto = 1 then mov2.valor_movimento else null end) * "
                        + "\t\t\t(case when mov2.is_item_dedutor = 1 or mov2.is_financiamento = 1 then (-1) else 1 end)), -1), 2) valor_bruto, "
                        + "\t\tround(coalesce(sum((case when mov2.is_bruto = 1 then mov2.valor_movimento when mov2.is_convenio = 1 "
                        + "then mov2.valor_movimento * -1 else null end) * "
                        + "\t\t\t(case when mov2.is_item_dedutor = 1 or mov2.is_financiamento = 1 then (-1) else 1 end)"
                        + "), -1), 2) valor_liquido "
                        + "\tfrom "
                        + "\t\ttb_transacao t2 "
                        + "\t\tleft join tb_movimento_contabil mov2 on mov2.id_transacao = t2.id_transacao "
                        + "\twhere "
                        + "\t\tt2.id_transacao = t.id_transacao "
                        + "\tgroup by "
                        + "\t\tt2.id_transacao "
                        + "\thaving "
                        + "\t\tvalor_original <> valor_bruto "
                        + "\t\tor valor <> valor_liquido )";
                isFirst = false;
            }

            // isFirst records whether an earlier member was written, so or is placed only between
            // members. This check runs per active receipt: for example, 105 received with 5 in
            // charges and no discount gives 100, which must equal the net sum of its payment
            // movements.
            if (isFiltrarPorPagamento) {
                //2 - Verifica se o valor do recebimento bate
                if (!isFirst) {
                    where += " or ";
                }
                where
                        += "\texists(select "
                        + "\t\tround(coalesce(tr2.valor_recebido, 0) - coalesce(tr2.valor_encargos, 0) "
                        + "+ coalesce(tr2.valor_descontos, 0), 2) valor_pago_tr, "
                        + "\t\tround(coalesce(sum(case when mov2.is_pagto = 1 then (mov2.valor_movimento "
                        + "- mov2.valor_encargos + mov2.valor_descontos) else null end), 0), 2) valor_pago_mov "
                        + "\tfrom "
                        + "\t\ttb_transacao_recebimento tr2 "
                        + "\t\tleft join tb_movimento_contabil mov2 on mov2.id_transacao_recebimento = "
                        + "tr2.id_transacao_recebimento "
                        + "\twhere "
                        + "\t\ttr2.id_transacao = t.id_transacao "
                        + "\t\tand tr2.status = 'ATIVO' "
                        + "\tgroup by "
                        + "\t\ttr2.id_transacao_recebimento "
                        + "\thaving "
                        + "\t\tvalor_pago_tr <> valor_pago_mov) ";

                isFirst = false;
            }

            // For each active baixa, the net baixa amount is compared with the summed baixa
            // movements that are not charge-or-discount entries.
            if (isFiltrarPorBaixa) {
                //3 - Verifica se o valor da baixa bate
                if (!isFirst) {
                    where += " or ";
                }
                where
                        += "\texists(select "
                        + "\t\tround(coalesce(bx2.valor_baixa - bx2.valor_encargos + bx2.valor_descontos, 0), 2) valor_baixa, "
                        + "\t\tround(coalesce(sum(case when mov2.is_baixa = 1 and mov2.is_encargo_desconto = 0 "
                        + "then (mov2.valor_movimento - mov2.valor_encargos + mov2.valor_descontos) else null end), 0), 2) valor_baixa_mov "
                        + "\tfrom "
                        + "\t\ttb_transacao_baixa bx2 "
                        + "\t\tleft join tb_movimento_contabil mov2 on mov2.id_transacao_baixa "
                        + "= bx2.id_transacao_baixa "
                        + "\twhere "
                        + "\t\tbx2.id_transacao = t.id_transacao "
                        + "\t\tand bx2.status = 'ATIVO' "
                        + "\tgroup by "
                        + "\t\tbx2.id_transacao_baixa "
                        + "\thaving "
                        + "\t\tvalor_baixa <> valor_baixa_mov) ";

                isFirst = false;
            }

            // Runs for each item tied to an agreement that does not deduct the original value,
            // with a null flag treated as 0. The negated item value must equal the sum of that
            // item's non-gross agreement movements; for example, an item of -50 needs movements
            // summing to 50.
            if (isFiltrarPorVencimento || isFiltrarPorCompetencia) {

                /**
                 * Se nao for bruto e nao deduzir valor original, os valores dos
                 * itens convênios tem que ser iguais a 'mov.valor_movimento'
                 */
                if (!isFirst) {
                    where += " or ";
                }
                where
                        += "\texists(select  "
                        + "\t\tround(coalesce(ti2.valor, 0)*-1,2) "
                        + " valor_convenios, "
                        + "\t\tround(coalesce(sum((case when mov2.is_bruto = 0 and mov2.is_convenio = 1 "
                        + "then mov2.valor_movimento else null "
                        + "end)), 0), 2) valor_conv "
                        + "\tfrom "
                        + "\t\ttb_transacao t2 "
                        + "\t\tinner join tb_transacao_item ti2 on ti2.id_transacao = t2.id_transacao "
                        + "\t\tinner join tb_convenio c2 on c2.id_convenio = ti2.id_convenio "
                        + "\t\tleft join tb_movimento_contabil mov2 on mov2.id_transacao_item = "
                        + "ti2.id_transacao_item "
                        + "\twhere "
                        + "\t\tt2.id_transacao = t.id_transacao "
                        + "\t\tand coalesce(c2.deduzir_valor_original, 0) = 0"
                        + "\tgroup by "
                        + "\t\tti2.id_transacao_item "
                        + "\thaving "
                        + "\t\tvalor_conv <> valor_convenios )";

                isFirst = false;

            }

            // Lists transactions with any item on an account plan whose tipo_conta is S. This
            // member is always written, so the OR list is never empty.
            if (!isFirst) {
                where += " or ";
            }
            where
                    += "\tt.id_transacao in (select  "
                    + "\t\tt2.id_transacao "
                    + "\tfrom "
                    + "\t\ttb_transacao t2 "
                    + "\t\tinner join tb_transacao_item ti2 on ti2.id_transacao = t2.id_transacao "
                    + "\t\tinner join tb_plano_conta pcx on pcx.id_plano_conta = ti2.id_plano_conta "
                    + "\twhere "
                    + "\t\tt2.id_transacao = t.id_transacao "
                    + "\t\tand pcx.tipo_conta = 'S' "
                    + ")";

            // From here on isFirst is false, so every later member is preceded by or.
            isFirst = false;

            // Lists transactions that have accounting movements with no month or no year.
            if (!isFirst) {
                where += " or ";
            }
            where
                    += " t.id_transacao in ( select id_transacao "
                    + "from tb_movimento_contabil tmc where (tmc.mes_movimento is null or tmc.ano_movimento is null) "
                    + "and tmc.id_transacao = t.id_transacao "
                    + ") ";

            isFirst = false;

            // Lists transactions whose gross movements fall in a different month or year than the
            // transaction competence date, compared with month() and year().
            if (!isFirst) {
                where += " or ";
            }
            where
                    += " t.id_transacao in ("
                    + "  select tmc.id_transacao "
                    + " from tb_movimento_contabil tmc "
                    + " join tb_transacao tt "
                    + "\t\ton tt.id_transacao = tmc.id_transacao "
                    + " where "
                    + "\t\t(month(tt.data_competencia) <> month(tmc.data_movimento) "
                    + "\t\t\tor year(tt.data_competencia) <> year(tmc.data_movimento) ) "
                    + " and tmc.is_bruto = 1 "
                    + " and tmc.id_transacao = t.id_transacao ) ";

            // The three closings match the and (( opened at the start and the and ( opened after
            // the not clause.
            isFirst = false;
            where += ") "; //Fecha a terceira
            where += ") "; //Fecha a segunda
            where += ")"; //Fecha primeira

        }
        query += where;

        // Group by is appended as given, while order by has its keywords stripped, as in the
        // cost-center builder.
        if (groupby != null && !groupby.trim().isEmpty()) {
            query += " group by " + groupby;
        }

        if (orderby != null && !orderby.trim().isEmpty()) {
            query += " order by " + orderby.replace("order", "").replace("by", "");
        }
        return query;
    }

    /**
     * Runs the accounting-movement search. It validates, builds the SQL without group and order,
     * and appends the optional cost-center-versus-class check. It then adds group by and order by
     * and maps rows into the runtime class of transacao.
     */
    @Override
    public ArrayList<IMovimentacaoFinanceira> findMovimentacaoFinanceiraContabil(Base transacao, Integer idTransacao,
            Date dataVencimentoInicio, Date dataVencimentoFim, Date dataPrevisaoPagamentoInicio,
            Date dataPrevisaoPagamentoFim, Date dataPagamentoInicio, Date dataPagamentoFim, Date dataEmissaoInicio,
            Date dataEmissaoFim, Date dataCompetenciaInicio, Date dataCompetenciaFim, Date dataBaixaInicio,
            Date dataBaixaFim, Date dataBase, List<String> situacao, String status, String operacaoTransacao,
            String tipoParcela, Integer idPerfil, PlanoConta planoConta, CentroCusto centroCusto,
            Integer idGrupoContabil, Integer idGrupoContas, Integer idConvenio, Org org, String where, String groupby,
            String orderby, boolean listarSomenteInconsistencias, boolean listarSomenteInconsistenciasCentroCustoTurma,
            Usuario usuario) throws GenericException, RemoteException {
        if (transacao == null) {
            throw new GenericException("Transação de Pesquisa deve ser informada para realizar a consulta");
        }

        // Same rule as the builder, checked first so the caller sees this shorter message instead.
        if (!validaCamposObrigatoriosConsulta(idTransacao, dataVencimentoInicio, dataVencimentoFim,
                dataPrevisaoPagamentoInicio, dataPrevisaoPagamentoFim, dataPagamentoInicio, dataPagamentoFim, null,
                null, dataEmissaoInicio, dataEmissaoFim, dataCompetenciaInicio, dataCompetenciaFim, idPerfil,
                planoConta) && ((dataBaixaInicio == null) || (dataBaixaFim == null))) {
            throw new GenericException("Informe os campos obrigatórios para esta consulta");
        }

        // Group by and order by are passed as null so the extra clause can go before them. The
        // where parameter is used up here and then reused as a scratch buffer.
        String query = getSQLMovimentacaoFinanceiraContabil(transacao, idTransacao, dataVencimentoInicio,
                dataVencimentoFim, dataPrevisaoPagamentoInicio, dataPrevisaoPagamentoFim, dataPagamentoInicio,
                dataPagamentoFim, dataEmissaoInicio, dataEmissaoFim, dataCompetenciaInicio, dataCompetenciaFim,
                dataBaixaInicio, dataBaixaFim, dataBase, situacao, status, operacaoTransacao, tipoParcela, idPerfil,
                planoConta, centroCusto, idGrupoContabil, idGrupoContas, idConvenio, org, where, null, null,
                listarSomenteInconsistencias, usuario);

        where = "";
        //Valida centro_custo x turma
        if (listarSomenteInconsistenciasCentroCustoTurma) {
            where += " and (t.operacao = '+' "
                    + "and tcc.id_centro_custo <> coalesce(tur.id_centro_custo, cur.id_centro_custo)) ";
        }

        // When listarSomenteInconsistenciasCentroCustoTurma is set, only incoming transactions
        // whose tcc cost center differs from tur's, or from cur's when tur has none, remain.
        query += where;

        if (groupby != null && !groupby.trim().isEmpty()) {
            query += " group by " + groupby;
        }

        if (orderby != null && !orderby.trim().isEmpty()) {
            query += " order by " + orderby.replace("order", "").replace("by", "");
        }

        // Rows are mapped into the runtime class of transacao and returned as
        // IMovimentacaoFinanceira.
        return QueryFactory.getInstance().newInstance(transacao.getClass()).select(query);
    }

}

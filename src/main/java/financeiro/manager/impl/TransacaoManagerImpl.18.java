package financeiro.manager.impl;

import base.beansutils.FinanceiroUtil;
import base.persistencia.tables.perfil.Perfil;
import base.persistencia.tables.permissoes.Usuario;

import financeiro.config.ConfiguracaoFinanceiro;
import financeiro.manager.TransacaoManager;
import financeiro.persistencia.tables.Desconto;
import financeiro.persistencia.tables.Encargo;
import financeiro.persistencia.tables.IConvenioTransacao;
import financeiro.persistencia.tables.IPagadorItem;
import financeiro.persistencia.tables.PlanoConta;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.TransacaoCentroCusto;
import financeiro.persistencia.tables.TransacaoItem;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import jdaap.gui.components.data.DateUtil;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;
import swa.persistency.engine.Util;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.impl.ObjectManagerImpl;
import swa.persistency.query.QueryFactory;

/**
 * Each public write method runs in one DataModulo transaction. It is rolled back on any exception,
 * which is rethrown wrapped in GenericException.
 */
public class TransacaoManagerImpl extends ObjectManagerImpl implements
        TransacaoManager {

    /**
     * Spreads the value of a CREDITO installment as reimbursement items over the same payer and
     * responsible's later open, active, non-reimbursement installments.
     */
    public void abaterCreditoNasProximasTransacoes(Transacao transacaoCredito, Usuario usuario) throws RemoteException, GenericException {

        //busca lista de parcelas com id_pagador = ao pagador do credito e data de vencimento posterior a do credito
        //criar um item de cada transacao para reembolsar o valor do credito na proxima parcela

        if (!transacaoCredito.getOrigem().equals(Transacao.CREDITO))
            throw new GenericException("Não foi possível abater o Crédito!\nParcela selecionada deve ser de origem igual a CRÉDITO.");


        /**
         * 1 - verificar se o valor do crédito selecionado é menor que o total das parcelas
         */
        StringBuilder query = new StringBuilder();
        query.append("select sum(t.valor) AS valor from tb_transacao t ");
        query.append("where t.id_pagador = ");
        query.append(transacaoCredito.getIdPagador());
        query.append(" and t.status = 'ATIVO' ");
        query.append(" and t.origem not like 'REEMBOLSO%' ");
        // Only installments due strictly after the credit's due date are counted. The date is
        // compared as text formatted by Util.dateFormat.
        query.append(" and t.situacao = 'ABERTO' and t.data_vencimento > '");
        query.append(Util.dateFormat.format(transacaoCredito.getDataVencimento()));
        query.append("' ");
        // When the credit has no responsible id, the concatenation writes "null", so coalesce
        // falls back to the payer on both sides.
        query.append(" and coalesce(t.id_responsavel, t.id_pagador) = coalesce(" + transacaoCredito.getIdResponsavel() + ", " + transacaoCredito.getIdPagador() + ") ");
        query.append(" group by t.id_pagador ");

        ArrayList transacoes = QueryFactory.getInstance().newInstance(Transacao.class).select(query.toString());
        // The sum is grouped by payer, so at most one row comes back. With no matching installment
        // there is no row for get(0).
        Transacao t = (Transacao) transacoes.get(0);
        // The credit may equal the open total but not exceed it, so the loop below can always
        // absorb the whole credit.
        if (transacaoCredito.getValor().doubleValue() > t.getValor().doubleValue())
            throw new GenericException("Não foi possível abater o Crédito!\nValor do crédito maior que o valor das parcelas em aberto.");

        TransacaoItem itensCredito = new TransacaoItem();
        itensCredito.setIdTransacao(transacaoCredito.getIdTransacao());
        itensCredito = (TransacaoItem) findByPrimaryKey(itensCredito, usuario);

        TransacaoItem itensReembolso = new TransacaoItem();
        // Any item of type CREDITO that already points at this credit item means the credit was
        // used, either here or by gerarTransacaoReembolso, which sets the same reference and type.
        itensReembolso.setIdReferencia(itensCredito.getIdTransacaoItem());
        itensReembolso.setTipo(Transacao.CREDITO);
        itensReembolso = (TransacaoItem) findByPrimaryKey(itensReembolso, usuario);
        if (itensReembolso != null && itensReembolso.getIdTransacaoItem() != null)
            throw new GenericException("Não foi possível abater o Crédito!\nEste crédito já foi reembolsado.");

        ConfiguracaoFinanceiro cf = new ConfiguracaoFinanceiro();
        cf.setId_org(transacaoCredito.getId_org());
        cf = (ConfiguracaoFinanceiro) findByCache(cf, usuario);
        // The reimbursement chart of accounts must be configured before any write starts.
        if (cf.getIdPlanoContaReembolso() == null)
            throw new GenericException("Não foi possível abater o Crédito!\nNecessário inserir plano de contas para parcelas de reembolso na configuração do financeiro");

        query = new StringBuilder();
        query.append("select * from tb_transacao t ");
        query.append("where t.id_pagador = ");
        query.append(transacaoCredito.getIdPagador());
        query.append(" and t.status = 'ATIVO' ");
        query.append(" and t.origem not like 'REEMBOLSO%' ");
        query.append(" and t.situacao = 'ABERTO' and t.data_vencimento > '");
        query.append(Util.dateFormat.format(transacaoCredito.getDataVencimento()));
        query.append("' ");
        query.append(" and coalesce(t.id_responsavel, t.id_pagador) = coalesce(" + transacaoCredito.getIdResponsavel() + ", " + transacaoCredito.getIdPagador() + ") ");
        // Due-date order makes the earliest installments absorb the credit first.
        query.append(" order by t.data_vencimento ");

        transacoes.clear();
        transacoes = QueryFactory.getInstance().newInstance(Transacao.class).select(query.toString());

        query = new StringBuilder();
        query.append("select tcc.* from tb_centro_custo cc ");
        query.append(" join tb_transacao_centro_custo tcc on cc.id_centro_custo = tcc.id_centro_custo ");
        query.append(" join tb_transacao_item ti on tcc.id_transacao_item = ti.id_transacao_item ");
        query.append(" join tb_transacao t on t.id_transacao = ti.id_transacao ");
        query.append(" join tb_plano_conta pc on pc.id_plano_conta = ti.id_plano_conta ");
        query.append(" where ");
        // These are the credit item's cost centers, copied onto every reimbursement item created
        // below.
        query.append(" ti.id_transacao_item = " + itensCredito.getIdTransacaoItem() + " ");
        query.append(" group by cc.id_centro_custo ");

        ArrayList<TransacaoCentroCusto> centrosCusto = (ArrayList<TransacaoCentroCusto>) searchByQuery(query.toString(), TransacaoCentroCusto.class, usuario);

        PlanoConta pc = new PlanoConta();
        pc.setIdPlanoConta(cf.getIdPlanoContaReembolso());
        pc = (PlanoConta) findByPrimaryKey(pc, usuario);

        Transaction trx = DataModulo.newTransaction();
        try {
            trx.startTransaction();
            Double dif = transacaoCredito.getValor().doubleValue();
            for (Iterator i = transacoes.iterator(); i.hasNext();) {
                t = (Transacao) i.next();
                if (dif > 0) {
                    TransacaoItem item = new TransacaoItem();
                    item.setIdTransacao(t.getIdTransacao());
                    ArrayList<TransacaoItem> itensOriginais = (ArrayList<TransacaoItem>) findByOthersFields(item, usuario);

                    TransacaoItem ti = new TransacaoItem();
                    ti.setIdTransacao(t.getIdTransacao());
                    ti.setIdReferencia(itensCredito.getIdTransacaoItem());
                    ti.setDescricao("Reembolso do crédito da parcela " + transacaoCredito.getIdTransacao());
                    ti.setTipo(Transacao.CREDITO);
                    ti.setIdPlanoConta(pc.getIdPlanoConta());
                    ti.setOperacao(pc.getOperacao());
                    // When the remaining credit fits, the item takes all of it and the credit is
                    // used up; otherwise the item takes the whole installment value and the rest
                    // moves on to the next, later installment. For example, a credit of 150
                    // against installments of 100 and 80 gives items of 100 and 50.
                    if (dif <= t.getValor() && dif > 0) {
                        ti.setValor(dif);
                        dif = FinanceiroUtil.subtrai(dif, t.getValor(), 2);
                    } else if (dif > 0) {
                        ti.setValor(t.getValor());
                        dif = FinanceiroUtil.subtrai(dif, t.getValor(), 2);
                    }
                    ti.getCentrosCusto().addAll(centrosCusto);
                    t.getItens().add(ti);

                    ArrayList<Transacao> parcelas = new ArrayList<Transacao>();
                    parcelas.add(t);
                    parcelas = calculaRateioPercentualCentroCusto(parcelas, true);
                    parcelas = calculaCentrosCustoTransacao4(parcelas);

                    t = parcelas.get(0);
                    // The original items are added back only after the cost-center split, so the
                    // split covers just the new reimbursement item. calculaTransacao4 then runs
                    // over all the items.
                    t.getItens().addAll(itensOriginais);
                    calculaTransacao4(t, t.getItens(), null, null, false);

                    // Every installment is saved in the same transaction, so either all are
                    // committed or none.
                    salvarTransacao3(t, null, null, usuario, trx);
                }
            }
            trx.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            // A rollback failure is only printed, and the original cause is rethrown.
            try {
                trx.rollbackTransaction();
            } catch (SQLException e1) {
                e1.printStackTrace();
            }
            throw new GenericException(e);
        } finally {
            try {
                trx.closeConnection();
            } catch (SQLException e) {
                e.printStackTrace();
                // An exception thrown here, in finally, replaces any exception already propagating
                // from the try block.
                throw new GenericException(e);
            }
        }

    }

    /**
     * Creates a separate REEMBOLSO installment for the credit's payer, with the full credit value
     * and the credit's due date, and marks the credit as reimbursed.
     */
    public Transacao gerarTransacaoReembolso(Transacao transacaoCredito, Usuario usuario) throws RemoteException, GenericException {

        /**
         * 1 - gerar transação de reembolso com valor de crédito selecionado
         */
        if (!transacaoCredito.getOrigem().equals(Transacao.CREDITO))
            throw new GenericException("Não foi possível abater o Crédito!\nParcela selecionada deve ser de origem igual a CRÉDITO.");

        TransacaoItem itensCredito = new TransacaoItem();
        itensCredito.setIdTransacao(transacaoCredito.getIdTransacao());
        itensCredito = (TransacaoItem) findByPrimaryKey(itensCredito, usuario);

        TransacaoItem itensReembolso = new TransacaoItem();
        itensReembolso.setIdReferencia(itensCredito.getIdTransacaoItem());
        itensReembolso.setTipo(Transacao.CREDITO);
        itensReembolso = (TransacaoItem) findByPrimaryKey(itensReembolso, usuario);
        if (itensReembolso != null && itensReembolso.getIdTransacaoItem() != null)
            throw new GenericException("Não foi possível reembolar o Crédito!\nEste crédito já foi reembolsado.");

        ArrayList<Transacao> transacoesReembolso;
        Transaction trx = DataModulo.newTransaction();
        try {
            trx.startTransaction();

            // The status change is written inside the transaction, so a later failure reverts it
            // in the database. The in-memory object still holds CREDITO_REEMBOLSADO.
            transacaoCredito.setMotivo(Transacao.CREDITO_REEMBOLSADO);
            trx.update(transacaoCredito, usuario);

            ConfiguracaoFinanceiro cf = new ConfiguracaoFinanceiro();
            cf.setId_org(transacaoCredito.getId_org());
            cf = (ConfiguracaoFinanceiro) findByCache(cf, usuario);
            // This check runs after the update, so throwing here rolls that update back.
            if (cf.getIdPlanoContaReembolso() == null)
                throw new GenericException("Não foi possível gerar o Reembolso!\nNecessário inserir plano de contas para parcelas de reembolso na configuração do financeiro");

            PlanoConta pc = new PlanoConta();
            pc.setIdPlanoConta(cf.getIdPlanoContaReembolso());
            pc = (PlanoConta) findByPrimaryKey(pc, usuario);

            ArrayList<TransacaoCentroCusto> al = buscarCentroCustoByTransacao(null, itensCredito.getIdTransacaoItem());

            Transacao t = new Transacao();

            Perfil pagador = new Perfil();
            pagador.setIdPerfil(transacaoCredito.getIdPagador());
            t.setDataVencimento(transacaoCredito.getDataVencimento());
            t.setOrigem(Transacao.REEMBOLSO);

            TransacaoItem ti = new TransacaoItem();
            ti.setIdPlanoConta(pc.getIdPlanoConta());
            ti.setOperacao(pc.getOperacao());
            ti.setDescricao("Reembolso do crédito da parcela " + (transacaoCredito.getNumeroParcela() != null ? transacaoCredito.getNumeroParcela() : "") + " de " + DateUtil.getDataDDMMYYYY(transacaoCredito.getDataVencimento()));
            ti.setTipo(Transacao.CREDITO);
            ti.setAplicaConvenio(0);
            ti.setValor(transacaoCredito.getValor());
            // The reference ties this item back to the credit item, which makes the duplicate
            // checks refuse a second use.
            ti.setIdReferencia(itensCredito.getIdTransacaoItem());
            ti.getCentrosCusto().addAll(al);
            t.getItens().add(ti);

            ArrayList<Transacao> parcelas = new ArrayList<Transacao>();
            parcelas.add(t);
            parcelas = calculaRateioPercentualCentroCusto(parcelas, true);
            transacoesReembolso = gerarTransacoes4(
                    pagador,
                    parcelas,
                    new ArrayList<Encargo>(),
                    new ArrayList<Desconto>(),
                    new ArrayList<IConvenioTransacao>(),
                    new ArrayList<IPagadorItem>(),
                    null,
                    false,
                    false,
                    "REEMBOLSO DE CRÉDITO",
                    Transacao.REEMBOLSO,
                    usuario,
                    trx);

            // gerarTransacoes4 gets only the payer, so the responsible is copied afterwards, and
            // only onto the first generated transaction.
            if(transacaoCredito.getIdResponsavel() != null && transacoesReembolso.size() > 0) {
                Transacao trans = transacoesReembolso.get(0);
                trans.setIdResponsavel(transacaoCredito.getIdResponsavel());
                trx.update(trans, usuario);
            }

            trx.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            try {
                trx.rollbackTransaction();
            } catch (SQLException e1) {
                e1.printStackTrace();
            }
            throw new GenericException(e);
        } finally {
            try {
                trx.closeConnection();
            } catch (SQLException e) {
                e.printStackTrace();
                throw new GenericException(e);
            }
        }


        // Returns null when gerarTransacoes4 produced nothing.
        return (transacoesReembolso.size() > 0 ? transacoesReembolso.get(0) : null);
    }

    /**
     * busca os centros de custo de uma transacao ou de um item de transacao
     */
    public ArrayList<TransacaoCentroCusto> buscarCentroCustoByTransacao(Integer idTransacao, Integer idTransacaoItem) throws GenericException {

        StringBuilder query = new StringBuilder();
        query.append("select tcc.* from tb_centro_custo cc ");
        query.append(" join tb_transacao_centro_custo tcc on cc.id_centro_custo = tcc.id_centro_custo ");
        query.append(" join tb_transacao_item ti on tcc.id_transacao_item = ti.id_transacao_item ");
        query.append(" join tb_transacao t on t.id_transacao = ti.id_transacao ");

        // The filter is appended to the last join's ON clause, since there is no WHERE. If both
        // ids are null, every row is returned. If both are given, only idTransacao filters.
        if (idTransacao != null) {
            query.append(" and t.id_transacao = ");
            query.append(idTransacao);
        } else if (idTransacaoItem != null) {
            query.append(" and ti.id_transacao_item = ");
            query.append(idTransacaoItem);
        }

        // Grouping is added whenever an item id is passed, even when idTransacao is the one doing
        // the filtering.
        if (idTransacaoItem != null)
            query.append(" group by ti.id_transacao_item, cc.id_centro_custo ");

        return (ArrayList<TransacaoCentroCusto>)QueryFactory.getInstance().newInstance(TransacaoCentroCusto.class).select(query.toString());
    }

    private void verificarMesDiferente(ArrayList<Transacao> transacoes) throws GenericException {
        Calendar cal = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();
        for(Transacao t : transacoes) {
            cal.setTime(t.getDataVencimento());
            for(Transacao t2 : transacoes) {
               cal2.setTime(t2.getDataVencimento());
               // Only the month field is compared, so January of two different years passes. An
               // empty list passes.
               if(cal.get(Calendar.MONTH) != cal2.get(Calendar.MONTH)) {
                   throw new GenericException("Para realizar a unificação de parcelas selecione meses iguais.");
               }
            }
        }
    }

    public ArrayList<Transacao> unificarTransacaoesMesmoMes(ArrayList<Transacao> transacoes, Usuario usuario) throws RemoteException, GenericException {

        Map<Date, ArrayList<Transacao>> transacoesData = new HashMap<Date, ArrayList<Transacao>>();
        ArrayList<Transacao> trans = new ArrayList<Transacao>();
        for (Transacao transacao : transacoes){
            trans = new ArrayList<Transacao>();

            // Every installment is checked before the transaction starts, so one that is not
            // ABERTO aborts with nothing written.
            if (!transacao.getSituacao().equals(Transacao.ABERTO))
                throw new GenericException("Não foi possível unificar as parcelas!\nSelecione apenas parcelas com situação em ABERTO.");

            Calendar data = Calendar.getInstance();
            data.setTime(transacao.getDataVencimento());
            // Calendar is lenient here, so day 0 becomes the last day of the previous month. Every
            // date in one month maps to the same key, for example any March date maps to the end
            // of February. The time of day is kept in the key.
            data.set(Calendar.DAY_OF_MONTH, 0);
            if(transacoesData.isEmpty()) {
                trans.add(transacao);
                transacoesData.put(data.getTime(), trans);
            } else if(transacoesData.get(data.getTime()) != null) {
                trans = transacoesData.get(data.getTime());
                trans.add(transacao);
            } else {
                trans.add(transacao);
                transacoesData.put(data.getTime(), trans);
            }
        }

        Transaction trx = DataModulo.newTransaction();
        try {
            trx.startTransaction();

            Set<Date> keySet = transacoesData.keySet();
            for(Date id : keySet) {
                trans = new ArrayList<Transacao>();
                trans = transacoesData.get(id);
                if(!trans.isEmpty()) {
                    // Groups holding a single installment are left as they are. Groups are visited
                    // in HashMap order.
                    if(trans.size() > 1) {
                        unificarTransacaoes(trans, usuario, trx);
                    }
                }
            }

            trx.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            try {
                trx.rollbackTransaction();
            } catch (SQLException e1) {
                e1.printStackTrace();
            }
            throw new GenericException(e);
        } finally {
            try {
                trx.closeConnection();
            } catch (SQLException e) {
                e.printStackTrace();
                throw new GenericException(e);
            }
        }

        // Always returns null. The result is only in the database.
        return null;
    }

    /**
     * The first transaction sets the reference values, and the responsible falls back to the
     * payer. An empty list returns true. Each flag turns on its own check.
     */
    public boolean validaTransacoesMesmoPagadorResponsavel(ArrayList<Transacao> transacoes, boolean validaMesmoPagador, boolean validaMesmoResponsavel) {
        Integer idResponsavel = null;
        Integer idPagador = null;
        for(Transacao trans : transacoes) {
            if(idResponsavel == null)
                idResponsavel = trans.getIdResponsavel() != null ? trans.getIdResponsavel() : trans.getIdPagador();
            if(idPagador == null)
                idPagador = trans.getIdPagador();
            Integer id = trans.getIdResponsavel() != null ? trans.getIdResponsavel() : trans.getIdPagador();
            if(!idResponsavel.equals(id) && validaMesmoResponsavel)
                return false;
            if(!idPagador.equals(trans.getIdPagador()) && validaMesmoPagador)
                return false;
        }
        return true;
    }

}

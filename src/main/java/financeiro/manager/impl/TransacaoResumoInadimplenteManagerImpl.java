/*
 * Rebuilds the summary table tb_transacao_resumo_inadimplente for a set of transactions, or for
 * every transaction when no set is given. The batch method first deletes the old summary rows for
 * the selection. It then pages through the qualifying transactions by ascending id, 1000 at a
 * time, and computes in SQL the paid amount, the remaining amount, the effective due date and the
 * days late. Each page goes to persiste, which inserts the rows and then applies convenio-loss
 * charges, interest charges, discounts and the discount deduction, in that order. Every method
 * either joins a caller's Transaction or opens its own, and it commits and closes only a
 * Transaction it opened.
 */
package financeiro.manager.impl;

import base.beansutils.FinanceiroUtil;
import base.persistencia.tables.permissoes.Usuario;
import base.util.StringUtil;
import base.util.validate.Validate;

import financeiro.config.ConfiguracaoGratuidades;
import financeiro.manager.TransacaoResumoInadimplenteManager;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.TransacaoResumoInadimplente;
import financeiro.persistencia.tables.TransacaoResumoInadimplenteAux;

import java.rmi.RemoteException;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import jdaap.gui.components.data.DateUtil;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.impl.ObjectManagerImpl;

/**
 * Keeps no fields, so all state travels through the method parameters and the Transaction. It uses
 * the searchByQuery, bulkInsert, findByCache and logger helpers inherited from ObjectManagerImpl.
 */
public class TransacaoResumoInadimplenteManagerImpl extends ObjectManagerImpl implements TransacaoResumoInadimplenteManager {

    public TransacaoResumoInadimplenteManagerImpl() throws RemoteException {}
    
    /**
     * Recalculates the summary for one transaction, but only when a configuration is passed and
     * its HabilitarSQLCalculaInadimplentes flag equals 1; a null configuration means nothing is
     * done. The work is delegated to the batch path with a one-element list, so the same DELETE,
     * SELECT and persiste steps run, restricted to that id. That path reads the configuration
     * again from cache before it proceeds.
     */
    @Override
    public void calculaTransacaoResumoInadimplente(Integer idTransacao, ConfiguracaoGratuidades gratuidades, Usuario usuario, Transaction trx) throws RemoteException, GenericException {
        if (idTransacao == null) {
            return;
        }
        
        if (gratuidades != null && Validate.eq(gratuidades.getHabilitarSQLCalculaInadimplentes(), 1)) {
            // closeConnection records ownership: it is true only when this method created the
            // Transaction, and otherwise commit and close are left to the caller.
            boolean closeConnection = false;
            
            // When a Transaction is created here, the batch method receives it open and non-null
            // and so does not own it, which keeps commit and close in this method.
            if (trx == null) {
                trx = DataModulo.newTransaction();
                
                closeConnection = true;
            }
            
            try {
                trx.startTransaction();
                
                // StringUtil.commafyIds is given only the property name idTransacao, so a
                // Transacao built from the id alone is enough for the batch path's IN list.
                List<Transacao> transacoes = new ArrayList<Transacao>();
                
                transacoes.add(new Transacao(idTransacao));
                
                calculaTransacaoResumoInadimplenteLote(transacoes, usuario, trx);
                
                // A caller-supplied transaction is not committed here; its outcome belongs to the
                // caller.
                if (closeConnection) {
                    trx.commitTransaction();
                }
            }
            catch(Exception e) {
                e.printStackTrace();

                // A rollback failure is only printed, so the exception that gets wrapped and
                // rethrown is still the original one.
                try {
                    trx.rollbackTransaction();
                }
                catch(SQLException e1) {
                    e1.printStackTrace();
                }
                
                throw new GenericException(e);
            }
            finally {
                try {
                    if (closeConnection) {
                        trx.closeConnection();
                    }
                }
                catch(SQLException e) {
                    e.printStackTrace();

                    throw new GenericException(e);
                }
            }
        }
    }
    
    /**
     * Default batch entry: it leaves out installments not yet due (isProcessarParcelasAVencer
     * false) and honours the enable flag from the cached configuration.
     */
    @Override
    public void calculaTransacaoResumoInadimplenteLote(List<Transacao> transacoes, Usuario usuario, Transaction trx) throws RemoteException, GenericException {
        calculaTransacaoResumoInadimplenteLote(transacoes, false, true, usuario, trx);
    }
    
    /**
     * Full batch recalculation. With validarConfigGratuidades true it stops early only when a
     * cached configuration exists and its flag is not 1; a missing configuration lets the
     * calculation run. A null or empty list widens every query to all transactions through the 1=1
     * condition. The DELETE then clears the whole summary table and paging walks every qualifying
     * transaction. With isProcessarParcelasAVencer true the overdue filters are dropped, so
     * installments whose due date has not passed are summarised too.
     */
    @Override
    public void calculaTransacaoResumoInadimplenteLote(List<Transacao> transacoes, boolean isProcessarParcelasAVencer, boolean validarConfigGratuidades, Usuario usuario, Transaction trx) throws RemoteException, GenericException {
        if (validarConfigGratuidades) {
            ConfiguracaoGratuidades gratuidades = findByCache(new ConfiguracaoGratuidades(), usuario);

            if (gratuidades != null && !Validate.eq(gratuidades.getHabilitarSQLCalculaInadimplentes(), 1)) {
                return;
            }
        }
        
        // currentPage is only logged; the paging itself is keyed on idTransacao, which holds the
        // largest id of the previous page.
        int currentPage = 0;
        // pageSize also bounds the loop: any page shorter than this ends it.
        int pageSize = 1000;
        int count = 0;
        Integer idTransacao = null;
        
        // The same where fragment is used by the DELETE and by every page's SELECT, and the paging
        // step appends a further bound to it on each page after the first.
        String where = transacoes != null && !transacoes.isEmpty() ? " t.id_transacao IN (" + StringUtil.commafyIds(transacoes, "idTransacao") + ") "  : " 1=1 ";
        
        boolean closeConnection = false;
        
        // on success the connection stays open and is reused by the paging loop below
        try {
            // Unlike the single-id method, this one also replaces a closed Transaction passed by
            // the caller, and it then owns the new one.
            if (trx == null || trx.isClosed()) {
                trx = DataModulo.newTransaction();
                
                closeConnection = true;
            }
            
            trx.startTransaction();
            
            // Old summary rows for the selection are removed first, so each transaction ends up
            // with only the rows inserted by this run; under the 1=1 condition every row of the
            // table is deleted.
            String queryDelete = " DELETE \t\tt " +
                                 " FROM \t\ttb_transacao_resumo_inadimplente t " +
                                 " WHERE \t\t" + where + ";";
            
            trx.execute(queryDelete);
            
            // Only an owned transaction is committed here. With a caller's transaction, the delete
            // and all later pages stay in one unit that the caller commits or rolls back.
            if (closeConnection) {
                trx.commitTransaction();
            }
        }
        catch(Exception e) {
            e.printStackTrace();

            // A failure here rolls back and, if the connection is owned, closes it before the
            // wrapped exception ends the method, so no paging starts.
            try {
                trx.rollbackTransaction();
            }
            catch(SQLException e1) {
                e1.printStackTrace();
            }
            finally {
                try {
                    if (closeConnection) {
                        trx.closeConnection();
                    }
                }
                catch(SQLException e2) {
                    e.printStackTrace();

                    throw new GenericException(e2);
                }
            }
            
            throw new GenericException(e);
        }
        
        // Each iteration handles one page. When this method owns the connection, every page is
        // committed on its own, so earlier pages stay saved if a later page fails.
        do {
            try {
                // After the first page, an owned connection has been closed by the finally block,
                // so isClosed() is true here and a new Transaction is opened for each later page.
                if (trx == null || trx.isClosed()) {
                    trx = DataModulo.newTransaction();

                    closeConnection = true;
                }

                trx.startTransaction();

                logger("CurrentPage: " + currentPage);
                logger("PageSize: " + pageSize);
                logger("Last Id: " + idTransacao);

                // Keyset paging: each page after the first appends another "id greater than last
                // id" bound to where. The bounds accumulate, but ids rise page by page, so the
                // newest bound is the one that limits. For 2,500 qualifying ids the pages return
                // 1000, 1000 and 500 rows, and the loop stops after the third.
                if (idTransacao != null) {
                    where += " AND t.id_transacao > " + idTransacao + " ";
                }
                
                // The SELECT relies on MySQL user variables that are assigned in one column and
                // read in later columns of the same row, so column order matters: @valor_pago
                // feeds valor_a_pagar, and @data_ultimo_recebimento feeds
                // data_vencimento_transacao, which in turn feeds dias_em_atraso. The paid amount
                // is active receipts plus their discounts minus their charges. The remaining
                // amount is t.valor minus the paid amount minus active tb_transacao_baixa amounts.
                // Example: valor 100 with receipts 30, discounts 5 and charges 2 gives paid 33;
                // with 10 in baixas the remaining amount is 57.
                String queryInfosBasicas = " \tSELECT " +
                                           " \t\tt.id_transacao AS id_transacao, " +
                                           " \t\tt.id_unidade_fisica AS id_unidade_fisica, " +
                                           " \t\tt.id_pagador AS id_pagador, " +
                                           " \t\tt.tipo_pagador AS tipo_pagador, " +
                                           " \t\tt.id_referencia AS id_referencia, " +
                                           " \t\tt.tipo_referencia AS tipo_referencia, " +
                                           " \t\tROUND(t.valor_original, 2) AS valor_original, " +
                                           " \t\tROUND(t.valor, 2) AS valor_liquido, " +
                                           " \t\tCAST(@valor_pago := ROUND( " +
                                           " \t\t\t( " +
                                           " \t\t\t\tSELECT " +
                                           " \t\t\t\t\tROUND((COALESCE(SUM(tr2.valor_recebido), 0) + COALESCE(SUM(tr2.valor_descontos), 0) - COALESCE(SUM(tr2.valor_encargos), 0)), 2) " +
                                           " \t\t\t\tFROM " +
                                           " \t\t\t\t\ttb_transacao_recebimento tr2 " +
                                           " \t\t\t\tWHERE " +
                                           " \t\t\t\t\ttr2.id_transacao = t.id_transacao " +
                                           " \t\t\t\t\tAND tr2.status = 'ATIVO' " +
                                           " \t\t\t), 2 " +
                                           " \t\t) AS DECIMAL(12, 2)) AS valor_recebido, " +
                                           " \t\tCAST(@valor_a_pagar := ROUND( " +
                                           " \t\t\t( " +
                                           " \t\t\t\tt.valor " +
                                           " \t\t\t\t- CAST(@valor_pago AS DECIMAL(12, 2)) " +
                                           " \t\t\t\t- ROUND( " +
                                           " \t\t\t\t\t( " +
                                           " \t\t\t\t\t\tSELECT " +
                                           " \t\t\t\t\t\t\tROUND(COALESCE(SUM(tb2.valor_baixa), 0), 2) " +
                                           " \t\t\t\t\t\tFROM " +
                                           " \t\t\t\t\t\t\ttb_transacao_baixa tb2 " +
                                           " \t\t\t\t\t\tWHERE " +
                                           " \t\t\t\t\t\t\ttb2.id_transacao = t.id_transacao " +
                                           " \t\t\t\t\t\t\tAND tb2.status = 'ATIVO' " +
                                           " \t\t\t\t\t), 2 " +
                                           " \t\t\t\t) " +
                                           " \t\t\t), 2 " +
                                           " \t\t) AS DECIMAL(12, 2)) AS valor_a_pagar, " +
                                           " \t\tCAST(@data_ultimo_recebimento := ( " +
                                           " \t\t\tSELECT " +
                                           " \t\t\t\ttr.data_recebimento_idx " +
                                           " \t\t\tFROM " +
                                           " \t\t\t\ttb_transacao_recebimento tr " +
                                           " \t\t\tWHERE " +
                                           " \t\t\t\ttr.id_transacao = t.id_transacao " +
                                           " \t\t\t\tAND tr.status = 'ATIVO' " +
                                           " \t\t\tORDER BY " +
                                           " \t\t\t\ttr.data_recebimento DESC " +
                                           " \t\t\tLIMIT 1 " +
                                           " \t\t) AS DATE) AS data_ultimo_recebimento, " +
                                           " \t\tCAST(@data_vencimento_transacao := IF ( " +
                                           " \t\t\tCAST(@data_ultimo_recebimento AS DATE) >= t.data_vencimento, " +
                                           " \t\t\t@data_ultimo_recebimento, " +
                                           " \t\t\tIF ( " +
                                           " \t\t\t\t(@proximo_dia_util := proximo_dia_util_feriado(t.data_vencimento, t.id_org)) = CURRENT_DATE(), " +
                                           " \t\t\t\t@proximo_dia_util, " +
                                           " \t\t\t\tt.data_vencimento " +
                                           " \t\t\t) " +
                                           " \t\t) AS DATE) AS data_vencimento_transacao, " +
                                           " \t\tABS(DATEDIFF(CURRENT_DATE(), CAST(@data_vencimento_transacao AS DATE))) AS dias_em_atraso, " +
                                           " \t\t0 AS perda_convenios, " +
                                           " \t\t0 AS possui_convenios, " +
                                           " \t\tCAST(@valor_a_pagar AS DECIMAL(12, 2)) AS valor_base_calculo_encargos, " +
                                           " \t\tNULL AS valor_encargo_juros, " +
                                           " \t\tNULL AS valor_encargo_convenio, " +
                                           " \t\tNULL AS valor_desconto, " +
                                           " \t\tt.id_org AS id_org, " +
                                           " \t\tt.id_usuario_criacao AS id_usuario_criacao, " +
                                           " \t\tt.id_usuario_alteracao AS id_usuario_alteracao, " +
                                           " \t\tcurrent_timestamp AS data_criacao, " +
                                           " \t\tcurrent_timestamp AS data_alteracao " +
                                           " \tFROM " +
                                           " \t\ttb_transacao t " +
                                           " \tWHERE " +
                                           " \t\t" + where +
                                           " \tAND t.operacao = '+' " + 
                                           " \tAND t.status = 'ATIVO' " +
                                           " \t\tAND t.situacao IN ('ABERTO', 'PARCIAL') " +
                                           " \t\tAND t.origem <> 'REEMBOLSO_CONVENIO' " +
                                           " \t\tAND t.valor > 0 " +
                                           " \t\tAND t.valor_original >= t.valor " +
                                           (isProcessarParcelasAVencer
                                                ? ""
                                                : " \t\tAND CURRENT_DATE() > t.data_vencimento " +
                                                  " \t\tAND CURRENT_DATE() > IF ( " +
                                                  " \t\t\t(@ultimo_recebimento := ( " +
                                                  " \t\t\t\tSELECT " +
                                                  " \t\t\t\t\ttr.data_recebimento_idx " +
                                                  " \t\t\t\tFROM " +
                                                  " \t\t\t\t\ttb_transacao_recebimento tr " +
                                                  " \t\t\t\tWHERE " +
                                                  " \t\t\t\t\ttr.id_transacao = t.id_transacao " +
                                                  " \t\t\t\t\tAND tr.status = 'ATIVO' " +
                                                  " \t\t\t\tORDER BY " +
                                                  " \t\t\t\t\ttr.data_recebimento DESC " +
                                                  " \t\t\t\tLIMIT 1 " +
                                                  " \t\t\t)) > t.data_vencimento, " +
                                                  " \t\t\tCAST(@ultimo_recebimento AS DATE), " +
                                                  " \t\t\tCAST(IF ( " +
                                                  " \t\t\t\t(@proximo_dia_util := proximo_dia_util_feriado(t.data_vencimento, t.id_org)) = CURRENT_DATE(), " +
                                                  " \t\t\t\t@proximo_dia_util, " +
                                                  " \t\t\t\tt.data_vencimento " +
                                                  " \t\t\t) AS DATE) " +
                                                  " \t\t) "
                                            ) +
                                            " \tORDER BY " +
                                            " \t\tt.id_transacao " +
                                            " \tLIMIT " + pageSize + ";";

                // The start time is taken just before the query, so the logged interval covers
                // both the SELECT and persiste for this page.
                Timestamp dataHoraInicioExecucao = DateUtil.getTimestamp();
                
                // The effective due date is the last active receipt date when that date is on or
                // after the due date. Otherwise it is the date proximo_dia_util_feriado returns
                // when that date is today, and the plain due date in every other case.
                // dias_em_atraso is the absolute difference in days to today, so it is never
                // negative. Rows must be active '+' transactions in state ABERTO or PARCIAL, must
                // not have origem REEMBOLSO_CONVENIO, and must have 0 < valor <= valor_original.
                // Unless isProcessarParcelasAVencer is set, today must also be past both the due
                // date and that effective date.
                ArrayList<TransacaoResumoInadimplente> resumos = searchByQuery(queryInfosBasicas, trx, TransacaoResumoInadimplente.class, usuario);
                
                // The query orders by t.id_transacao, so the last element carries the largest id,
                // which makes it a valid key for the next page.
                if (!resumos.isEmpty()) {
                    idTransacao = resumos.get(resumos.size() - 1).getIdTransacao();
                }
                
                // count drives the loop exit. An empty page sets it to 0, so a total that is an
                // exact multiple of 1000 ends with one extra, empty query.
                count = resumos.size();
                
                // persiste returns at once for an empty page, and it receives the loop's open
                // Transaction, so here it never opens, commits or closes one itself.
                persiste(resumos, usuario, trx);
                
                logger("Count: " + count);
                logger("InitialTime: " + dataHoraInicioExecucao);
                logger("FinisherTime: " + DateUtil.getTimestamp());
                
                if (closeConnection) {
                    trx.commitTransaction();
                }

                // currentPage is incremented only after a page succeeds.
                currentPage++;
            }
            catch(Exception e) {
                // Any failure in a page rolls back that page's work, or the caller's whole
                // transaction, and aborts the remaining pages.
                e.printStackTrace();

                try {
                    trx.rollbackTransaction();
                }
                catch(SQLException e1) {
                    e1.printStackTrace();
                }

                throw new GenericException(e);
            }
            finally {
                // Closing an owned connection here, even on success, is what forces the reopen at
                // the top of the next iteration.
                try {
                    if (closeConnection) {
                        trx.closeConnection();
                    }
                }
                catch(SQLException e) {
                    e.printStackTrace();

                    throw new GenericException(e);
                }
            }
        }
        while (pageSize == count);
   }   
    
    /**
     * Completes the summary rows of one page inside the given transaction: it inserts them,
     * computes convenio-loss charges, then interest charges, then discounts, and finally deducts
     * the discounts. Each later statement reads columns written by an earlier one:
     * possui_convenios and perda_convenios feed the discount rule, and valor_a_pagar accumulates
     * across steps. The order must therefore be kept. An empty list returns before any database
     * work.
     */
    private void persiste(List<TransacaoResumoInadimplente> transacoes, Usuario usuario, Transaction trx) throws RemoteException, GenericException {
        if (transacoes.isEmpty()) {
            return;
        }
        
        boolean closeConnection = false;
        
        // Only a null transaction makes this method open and own one; a closed but non-null
        // Transaction is used as it is.
        if (trx == null) {
            trx = DataModulo.newTransaction();
            
            closeConnection = true;
        }
        
        try {
            trx.startTransaction();
                
            // wherePadrao limits every statement below to the ids of this page through the tri
            // alias.
            String wherePadrao = " tri.id_transacao IN (" + StringUtil.commafyIds(transacoes, "idTransacao") + ") ";
            
            // The summary rows must be inserted first, because the convenio query and the UPDATEs
            // below join on tb_transacao_resumo_inadimplente; they go in batches of 1000.
            bulkInsert((ArrayList) transacoes, trx, 1000, usuario);

            // One row per item whose convenio has perde_apos_vencimento = 1, and only when the
            // org's configuration names id_encargo_perda_convenio; items already referenced by a
            // PERDA_CONVENIO item are skipped. is_perda_convenio is 1 when the relevant limit
            // date, from the item validity date or the transaction due date, is before today, or
            // when the convenio's dia_limite rule for its tipo_vencimento places the limit before
            // today. valor is -1 unless the convenio is lost and the charges already recorded on
            // active receipts for such convenios of the transaction are below the item value. In
            // that case valor is the difference: item 80, already charged 30, gives 50.
            String queryConveniosPerdidos = " " +
                                            "	SELECT " +
                                            " 		ti.id_transacao_item AS id_transacao_item, " +
                                            " 		t.id_transacao AS id_transacao, " +
                                            " 		conf.id_encargo_perda_convenio AS id_encargo, " +
                                            " 		@is_perda_convenio := IF ( " +
                                            " 			IF ( " +
                                            " 				ti.data_validade_convenio IS NOT NULL, " +
                                            " 				proximo_dia_util_feriado(ti.data_validade_convenio, t.id_org), " +
                                            " 				tri.data_vencimento_transacao " +
                                            " 			) < CURRENT_DATE() " +
                                            " 			OR (@data_limite_convenio := IF ( " +
                                            " 				ti.data_validade_convenio IS NOT NULL, " +
                                            " 				proximo_dia_util_feriado(ti.data_validade_convenio, t.id_org), " +
                                            " 				proximo_dia_util_feriado(t.data_vencimento, t.id_org) " +
                                            " 			)) < CURRENT_DATE(), " +
                                            " 			1, " + 
                                            " 			IF ( " +
                                            " 				c.dia_limite IS NULL, " +
                                            " 				0, " +
                                            " 				IF ( " +
                                            " 					ti.data_validade_convenio IS NOT NULL, " +
                                            " 					IF ( " +
                                            " 						ti.data_validade_convenio < CURRENT_DATE(), " +
                                            " 						1, " +
                                            " 						0 " +
                                            " 					), " +
                                            " 					IF ( " +
                                            " 						c.tipo_vencimento = 'DIA_UTIL', " +
                                            " 						IF ( " +
                                            " 							quinto_dia_util(COALESCE(CAST(@data_limite_convenio AS DATE), IF (c.dia_limite IS NOT NULL, DATE(CONCAT(YEAR(CURRENT_DATE()), '-', MONTH(CURRENT_DATE()), '-', c.dia_limite)), NULL)), COALESCE(c.considerar_sabados_como_dia_util, 0), t.id_org) < CURRENT_DATE(), " +
                                            " 							1, " +
                                            " 							0 " +
                                            " 						), " +
                                            " 						IF ( " +
                                            " 							c.tipo_vencimento = 'VENCIMENTO_UTIL' OR (WEEKDAY(COALESCE(CAST(@data_limite_convenio AS DATE), IF (c.dia_limite IS NOT NULL, DATE(CONCAT(YEAR(CURRENT_DATE()), '-', MONTH(CURRENT_DATE()), '-', c.dia_limite)), NULL))) > 4 AND MONTH(COALESCE(CAST(@data_limite_convenio AS DATE), IF (c.dia_limite IS NOT NULL, DATE(CONCAT(YEAR(CURRENT_DATE()), '-', MONTH(CURRENT_DATE()), '-', c.dia_limite)), NULL))) = 1), " +
                                            " 							IF ( " +
                                            " 								proximo_dia_util_feriado(COALESCE(CAST(@data_limite_convenio AS DATE), IF (c.dia_limite IS NOT NULL, DATE(CONCAT(YEAR(CURRENT_DATE()), '-', MONTH(CURRENT_DATE()), '-', c.dia_limite)), NULL)), t.id_org) < CURRENT_DATE(), " +
                                            " 								1, " +
                                            " 								0 " +
                                            " 							), " +
                                            " 							IF ( " +
                                            " 								anterior_dia_util_feriado(COALESCE(CAST(@data_limite_convenio AS DATE), IF (c.dia_limite IS NOT NULL, DATE(CONCAT(YEAR(CURRENT_DATE()), '-', MONTH(CURRENT_DATE()), '-', c.dia_limite)), NULL)), t.id_org) < CURRENT_DATE(), " +
                                            " 								1, " +
                                            " 								0 " +
                                            " 							) " +
                                            " 						) " +
                                            " 					) " +
                                            " 				) " +
                                            " 			) " +
                                            " 		) AS is_perda_convenio, " +
                                            " 		CONCAT('Perda de convenio: ', ti.descricao) AS descricao, " +
                                            " 		'VISTA' AS periodo, " +
                                            " 		IF( " +
                                            " 			c.id_convenio IS NULL, " +
                                            " 			-1, " +
                                            " 			IF( " +
                                            " 				(@saldo_convenio_perdido := COALESCE(( " +
                                            " 					SELECT " +
                                            " 						ROUND(COALESCE(SUM(tre.valor), 0), 2)  " +
                                            " 						FROM " +
                                            " 						tb_transacao_item ti3 " +
                                            " 						LEFT JOIN tb_plano_conta pc3 " +
                                            " 					ON (pc3.id_plano_conta = ti3.id_plano_conta) " +
                                            " 						INNER JOIN tb_convenio c3 " +
                                            " 						ON (c3.id_convenio = ti3.id_convenio) " +
                                            " 						LEFT JOIN tb_plano_conta pc_c3 " +
                                            " 					ON (pc_c3.id_plano_conta = c3.id_plano_conta) " +
                                            " 						INNER JOIN tb_transacao_recebimento tr " +
                                            " 			ON (tr.id_transacao = ti3.id_transacao) " +
                                            " 						INNER JOIN tb_transacao_recebimento_encargo tre ON (tre.id_transacao_recebimento = tr.id_transacao_recebimento) " +
                                            " 						INNER JOIN tb_encargo e " +
                                            " 						ON (e.id_encargo = tre.id_encargo) " +
                                            " 						INNER JOIN tb_plano_conta pc4 " +
                                            " 					ON (pc4.id_plano_conta = e.id_plano_conta) " +
                                            " 					WHERE " +
                                            " 						ti3.id_transacao = t.id_transacao " +
                                            " 						AND COALESCE(c3.perde_apos_vencimento, 0) = 1 " +
                                            " 						AND tre.id_convenio = c3.id_convenio " +
                                            " 						AND tr.status = 'ATIVO' " +
                                            " 				), 0)) < ROUND(COALESCE(ABS(ti.valor), 0), 2) AND CAST(@is_perda_convenio AS DECIMAL) = 1, " +
                                            " 				ROUND(ABS(ROUND(COALESCE(ABS(ti.valor), 0), 2) - CAST(@saldo_convenio_perdido AS DECIMAL(12, 2))), 2), " +
                                            " 				-1 " +
                                            " 			) " +
                                            " 		) AS valor  " +
                                            "	FROM " +
                                            " 		tb_transacao_resumo_inadimplente tri " +
                                            " 		INNER JOIN tb_transacao t " +
                                            "			ON (t.id_transacao = tri.id_transacao) " +
                                            " 		INNER JOIN tb_config_financeiro conf " +
                                            "	ON (conf.id_org = t.id_org) " +
                                            " 		INNER JOIN tb_transacao_item ti " +
                                            " 		ON (ti.id_transacao = t.id_transacao) " +
                                            " 		INNER JOIN tb_plano_conta pc " +
                                            " 			ON (pc.id_plano_conta = ti.id_plano_conta) " +
                                            " 		LEFT JOIN tb_convenio c " +
                                            " 			ON (c.id_convenio = ti.id_convenio) " +
                                            " 		LEFT JOIN tb_plano_conta pc_c " +
                                            " 			ON (pc_c.id_plano_conta = c.id_plano_conta) " +
                                            "	WHERE " +
                                            " 		" + wherePadrao +
                                            " 		AND COALESCE(c.perde_apos_vencimento, 0) = 1 " +
                                            " 		AND conf.id_encargo_perda_convenio IS NOT NULL " +
                                            " 		AND ti.id_transacao_item NOT IN ( " +
                                            "			SELECT " +
                                            " 				ti2.id_referencia " +
                                            "			FROM " +
                                            " 				tb_transacao_item ti2 " +
                                            " 				INNER JOIN tb_plano_conta pc2 	ON (pc2.id_plano_conta = ti2.id_plano_conta) " +
                                            " 				INNER JOIN tb_convenio c2		ON (c2.id_convenio = ti2.id_convenio) " +
                                            " 				INNER JOIN tb_plano_conta pc_c2 ON (pc_c2.id_plano_conta = c2.id_plano_conta) " +
                                            " 			WHERE " +                                            
                                            " 				ti2.id_transacao = t.id_transacao " +
                                            " 				AND ti.id_transacao_item <> ti2.id_transacao_item " +
                                            " 				AND ti.id_transacao_item = ti2.id_referencia " +
                                            " 				AND ti2.tipo = 'PERDA_CONVENIO' " +
                                            " 		)" +
                                            "	GROUP BY ti.id_transacao_item" +
                                            " ;";
            
            // The same transaction can appear in several rows, one per item, and the loop below
            // adds them up.
            ArrayList<TransacaoResumoInadimplenteAux> convPerdidos = searchByQuery(queryConveniosPerdidos, trx, TransacaoResumoInadimplenteAux.class, usuario);

            // The aux rows are bulk-inserted in batches of 1000; the DELETE at the end targets
            // aux_transacao_resumo_inadimplente_for_encargos for the same transaction ids.
            bulkInsert(convPerdidos, trx, 1000, usuario);

            // Decides which charges of a transaction count for the interest UPDATE. A charge needs
            // a periodo, plus one of three conditions: an active receipt already applied it and
            // its periodo is neither UNICO nor VISTA; the transaction has no active receipt at
            // all; or it is PARCIAL with active receipts, none of which applied any charge. The
            // fragment is written against alias t and is rewritten to t2 where it is used.
            String wherePadraoEncargos = " AND e.periodo IS NOT NULL " +
                                         " AND ( " +
                                         "		EXISTS ( " +
                                         "			SELECT " +
                                         " 				ttr.id_transacao_recebimento " +
                                         " 			FROM " +
                                         " 				tb_transacao_recebimento ttr " +
                                         " 				INNER JOIN tb_transacao_recebimento_encargo ttre ON (ttre.id_transacao_recebimento = ttr.id_transacao_recebimento) " +
                                         " 			WHERE " +
                                         " 				ttr.id_transacao = t.id_transacao " +
                                         " 				AND ttre.id_encargo = e.id_encargo " +
                                         " 				AND ttr.status = 'ATIVO' " +
                                         " 				AND e.periodo NOT IN ('UNICO', 'VISTA') " +
                                         " 		) " +
                                         " 		OR NOT EXISTS ( " +
                                         " 			SELECT " +
                                         " 				1 " +
                                         " 			FROM " +
                                         " 				tb_transacao_recebimento ttr2 " +
                                         " 			WHERE " +
                                         " 				ttr2.id_transacao = t.id_transacao " +
                                         " 				AND ttr2.status = 'ATIVO' " +
                                         " 		) " +
                                         " 		OR ( " +
                                         " 			EXISTS ( " +
                                         " 				SELECT " +
                                         " 					ttr.id_transacao_recebimento " +
                                         " 				FROM " +
                                         " 					tb_transacao_recebimento ttr " +
                                         " 					INNER JOIN tb_transacao tt2 ON (tt2.id_transacao = ttr.id_transacao) " +
                                         " 				WHERE " +
                                         " 					ttr.id_transacao = t.id_transacao " +
                                         " 					AND ttr.status = 'ATIVO' " +
                                         " 					AND tt2.situacao = 'PARCIAL' " +
                                         " 			) " +
                                         " 			AND NOT EXISTS ( " +
                                         " 				SELECT " +
                                         " 					ttr.id_transacao_recebimento " +
                                         " 				FROM " +
                                         " 					tb_transacao_recebimento_encargo ttre " +
                                         " 					INNER JOIN tb_transacao_recebimento ttr ON (ttr.id_transacao_recebimento = ttre.id_transacao_recebimento) " +
                                         " 				WHERE " +
                                         " 					ttr.id_transacao = t.id_transacao " +
                                         " 					AND ttr.status = 'ATIVO' " +
                                         " 			) " +
                                         " 		) " +
                                         " 	) ";

            // Every aux row is compared with every summary by id. Only rows with an encargo,
            // is_perda_convenio 1 and a positive valor count, which drops the -1 rows.
            for (TransacaoResumoInadimplente tri : transacoes) {
                
                int isPerdaConvenio = 0;
                double valorEncargoConvenio = 0;

                for (TransacaoResumoInadimplenteAux aux : convPerdidos) {
                    if (tri.getIdTransacao().intValue() == aux.getIdTransacao().intValue()) {
                        if (aux.getIdEncargo() != null && aux.getIsPerdaConvenio().intValue() == 1 && aux.getValor() > 0) {
                            isPerdaConvenio = aux.getIsPerdaConvenio();
                            // Sums at 2 decimals through FinanceiroUtil.soma; two lost items of
                            // 12.50 and 7.25 give 19.75.
                            valorEncargoConvenio = FinanceiroUtil.soma(valorEncargoConvenio, aux.getValor(), 2);
                        }
                    }
                }

                // Both flags are set to 1 together, so this step never leaves possui_convenios 1
                // with perda_convenios 0. The lost amount raises both the amount due and the base
                // on which the later percentage charges are computed.
                if (isPerdaConvenio == 1) {
                    tri.setPerdaConvenios(isPerdaConvenio);
                    tri.setPossuiConvenios(isPerdaConvenio);
                    tri.setValorEncargoConvenio(valorEncargoConvenio);
                    tri.setValorAPagar(FinanceiroUtil.soma(tri.getValorAPagar(), valorEncargoConvenio, 2));
                    tri.setValorBaseCalculoEncargos(FinanceiroUtil.soma(tri.getValorBaseCalculoEncargos(), valorEncargoConvenio, 2));

                    // Each changed summary is written back on its own, from the toUpdate() text
                    // followed by the id condition, before the interest UPDATE reads
                    // valor_base_calculo_encargos.
                    String update = tri.toUpdate() + " id_transacao = " + tri.getIdTransacao();

                    trx.execute(update);
                }
            }
                                                
            // Adds the charges from tb_transacao_encargo into valor_encargo_juros and
            // valor_a_pagar, only for summaries whose effective due date is before today. Per
            // charge: VISTA on te takes te.valor; UNICO takes base times rate / 100, or the fixed
            // value; MES takes the monthly percentage divided by 30 per day, or days/30 times the
            // fixed value, multiplied by the days late; DIA takes the daily percentage or the
            // fixed value times the days late; any other periodo gives 0. Intermediate values are
            // rounded up at cf.casa_decimal_encargo decimals, each term is rounded up to cents,
            // and the total is truncated to 2 decimals.
            String queryUpdateEncargos = " " +
                                         "	UPDATE " +
                                         " 		tb_transacao_resumo_inadimplente tri " +
                                         " 		INNER JOIN tb_transacao t ON (t.id_transacao = tri.id_transacao) " +
                                         " SET " +
                                         " 		tri.valor_encargo_juros = (@valor_encargo_juros := COALESCE(( " +
                                         " 			SELECT " +
                                         " 				TRUNCATE(COALESCE(SUM(CEIL( " +
                                         " 					IF ( " +
                                         " 						te.periodo = 'VISTA', " +
                                         " 						te.valor, " +
                                         " 						IF ( " +
                                         " 							e.periodo = 'UNICO', " +
                                         " 							IF ( " +
                                         " 								e.tipo_calculo = 'PERCENTUAL', " +
                                         " 								TRUNCATE(CEIL(ROUND(tri.valor_base_calculo_encargos * e.valor, cf.casa_decimal_encargo) / 100 * POW(10, cf.casa_decimal_encargo)) / POW(10, cf.casa_decimal_encargo), cf.casa_decimal_encargo), " +
                                         " 								e.valor " +
                                         " 							), " +
                                         " 							IF ( " +
                                         " 								e.periodo = 'MES', " +
                                         " 								IF ( " +
                                         " 									e.tipo_calculo = 'PERCENTUAL', " +
                                         " 									ROUND(TRUNCATE(CEIL(TRUNCATE(CEIL(ROUND(tri.valor_base_calculo_encargos * e.valor, 4) / 100 * POW(10, cf.casa_decimal_encargo)) / POW(10, cf.casa_decimal_encargo), cf.casa_decimal_encargo) / 30 * POW(10, cf.casa_decimal_encargo)) / POW(10, cf.casa_decimal_encargo), cf.casa_decimal_encargo) * tri.dias_em_atraso, cf.casa_decimal_encargo), " +
                                         " 									ROUND(TRUNCATE(CEIL(tri.dias_em_atraso / 30 * POW(10, cf.casa_decimal_encargo)) / POW(10, cf.casa_decimal_encargo), cf.casa_decimal_encargo) * e.valor, cf.casa_decimal_encargo) " +
                                         " 								), " +
                                         " 								IF ( " +
                                         " 									e.periodo = 'DIA', " +
                                         " 									IF ( " +
                                         " 										e.tipo_calculo = 'PERCENTUAL', " +
                                         " 										ROUND(TRUNCATE(CEIL(ROUND(tri.valor_base_calculo_encargos * e.valor, cf.casa_decimal_encargo) / 100 * POW(10, cf.casa_decimal_encargo)) / POW(10, cf.casa_decimal_encargo), cf.casa_decimal_encargo) * tri.dias_em_atraso, cf.casa_decimal_encargo), " +
                                         " 										ROUND(tri.dias_em_atraso * e.valor, cf.casa_decimal_encargo) " +
                                         " 									),  " +
                                         " 									0 " +
                                         " 								) " +
                                         " 							) " +
                                         " 						) " +
                                         " 					) " +
                                         " 				* POW(10, 2)) / POW(10, 2)), 0), 2) " +
                                         " 			FROM " +
                                         " 				tb_transacao t2 " +
                                         " 				INNER JOIN tb_config_financeiro cf 	ON (cf.id_org = t2.id_org) " +
                                         " 				INNER JOIN tb_transacao_encargo te 	ON (te.id_transacao = t2.id_transacao) " +
                                         " 				INNER JOIN tb_encargo e 			ON (e.id_encargo = te.id_encargo) " +
                                         " 				INNER JOIN tb_plano_conta pc_e 		ON (pc_e.id_plano_conta = e.id_plano_conta) " +
                                         " 			WHERE " +
                                         " 				t2.id_transacao = t.id_transacao " +
                                         			     wherePadraoEncargos.replaceAll("t\\.id_transacao", "t2\\.id_transacao") +
                                         " 		), 0)), " +
                                         " 		tri.valor_a_pagar = ROUND(COALESCE(tri.valor_a_pagar, 0) + CAST(@valor_encargo_juros AS DECIMAL(12, 2)), 2) " +
                                         " WHERE " +
                                         " 		" + wherePadrao +
                                         "		and tri.data_vencimento_transacao < current_date ;";
            
            // Example for a DIA percentage of 0.033 on a base of 200, with 2 decimals and 10 days
            // late: 6.60 / 100 = 0.066, rounded up to 0.07, times 10 gives 0.70. For a MES
            // percentage of 2 on 300 with 15 days late: 6.00 per month, 0.20 per day, 3.00 in
            // total.
            trx.execute(queryUpdateEncargos);
                        
            // Adds the discounts that still apply to valor_desconto, only for transactions whose
            // payer is a PERFIL row. A discount counts at td.valor unless today is past its limit.
            // The limit is the effective due date when data_limite_desconto is null; otherwise it
            // is that date, passed through proximo_dia_util_feriado unless
            // desconsiderar_finais_semana_feriados is 1. Left out are discounts already used by an
            // active receipt, discounts with aplicar_desconto_sob_perda_convenio 1 on summaries
            // whose convenios are not lost, and ordered discounts outranked by a higher ordem with
            // a different limit date. When no discount matches, SUM is null and the current
            // valor_desconto is kept.
            String queryUpdateDescontos = " " +
                                          "	UPDATE " +
                                          " 	tb_transacao_resumo_inadimplente tri " +
                                          " 	INNER JOIN tb_transacao t " +
                                          " 					ON (t.id_transacao = tri.id_transacao) " +
                                          " 	INNER JOIN tb_perfil p " +
                                          "								ON (p.id_perfil = t.id_pagador AND 'PERFIL' = t.tipo_pagador) " +
                                          " SET " +
                                          " 	tri.valor_desconto = COALESCE(ROUND( coalesce(tri.valor_desconto,0) + ( " +
                                          " 	SELECT SUM( " +
                                          "		IF ( " +
                                          " 			CURRENT_DATE() > IF ( " +
                                          " 				td.data_limite_desconto IS NULL, " +
                                          " 				tri.data_vencimento_transacao, " + 
                                          " 				IF ( " +
                                          " 					d.desconsiderar_finais_semana_feriados <> 1, " +
                                          " 					proximo_dia_util_feriado(td.data_limite_desconto, t.id_org), " +
                                          " 					td.data_limite_desconto " +
                                          " 				) " +
                                          " 			), " +
                                          " 			0, " +
                                          " 			td.valor " +
                                          " 		) " +
                                          "		) " +
                                          " 	FROM tb_transacao_desconto td " +
                                          " 	INNER JOIN tb_desconto d " +
                                          "								ON (d.id_desconto = td.id_desconto) " +
                                          " 	INNER JOIN tb_plano_conta pc_d " +
                                          " 					ON (pc_d.id_plano_conta = d.id_plano_conta) " +
                                          "	WHERE " +
                                          " 	td.id_transacao = t.id_transacao " +
                                          " 	AND NOT EXISTS ( " +
                                          " 		SELECT 1 FROM tb_transacao_recebimento tr " +
                                          " 		INNER JOIN tb_transacao_recebimento_desconto trd " +
                                          "		ON (trd.id_transacao_recebimento = tr.id_transacao_recebimento AND trd.id_desconto = td.id_desconto) " +
                                          " 		WHERE tr.id_transacao = t.id_transacao AND tr.status = 'ATIVO' " +
                                          " 	) " +
                                          " 	AND NOT ( " +
                                          " 		COALESCE(d.aplicar_desconto_sob_perda_convenio, 0) = 1 " +
                                          " 		AND tri.possui_convenios = 1 " +
                                          " 		AND tri.perda_convenios = 0 " +
                                          " 	) " +
                                          " 	AND IF ( " +
                                          " 		d.ordem IS NULL, " +
                                          " 		1=1, " +
                                          " 		NOT EXISTS ( " +
                                          " 			SELECT " +
                                          " 				1 " +
                                          " 			FROM " +             
                                          " 				tb_transacao_desconto td2 " +
                                          " 				INNER JOIN tb_desconto d2 " +
                                          "			ON (d2.id_desconto = td2.id_desconto) " +
                                          " 				INNER JOIN tb_plano_conta pc_d2 ON (pc_d2.id_plano_conta = d2.id_plano_conta) " +
                                          " 			WHERE " +
                                          " 				td2.id_transacao = td.id_transacao " +
                                          " 				AND td2.data_limite_desconto IS NOT NULL " +
                                          " 				AND td2.data_limite_desconto <> td.data_limite_desconto " +
                                          " 				AND d2.ordem > d.ordem " +
                                          " 		) " +
                                          " 	) " +
                                          "		), 2), tri.valor_desconto) " +
                                          "	WHERE " +
                                          " 	" + wherePadrao +
                                          " ;";

            // This runs after the interest update, so the deduction below acts on an amount that
            // already includes the charges.
            trx.execute(queryUpdateDescontos);

            // A null discount counts as 0. Example: 57.00 due plus 0.70 in charges minus a 5.00
            // discount leaves 52.70.
            String queryDeduzirDescontos = " " +
                                           "	UPDATE " +
                                           " tb_transacao_resumo_inadimplente tri " +
                                           " SET " +
                                           " 	tri.valor_a_pagar = ROUND(COALESCE(tri.valor_a_pagar, 0) - coalesce(tri.valor_desconto, 0), 2) " +
                                           "	WHERE " +
                                           " 	" + wherePadrao;
            
            trx.execute(queryDeduzirDescontos);

            // Skipped when no convenio rows were found, which also keeps the IN list from being
            // empty.
            if (!convPerdidos.isEmpty()) {
                trx.execute("DELETE FROM aux_transacao_resumo_inadimplente_for_encargos WHERE id_transacao IN (" + StringUtil.commafyIds(convPerdidos, "idTransacao") + ")");
            }
            
            // With a caller's transaction nothing is committed here; the page loop or its caller
            // does that.
            if (closeConnection) {
                trx.commitTransaction();
            }
        }
        catch(Exception e) {
            // Rolls back and rethrows the original exception wrapped; a rollback error is only
            // printed.
            e.printStackTrace();

            try {
                trx.rollbackTransaction();
            }
            catch(SQLException e1) {
                e1.printStackTrace();
            }

            throw new GenericException(e);
        }
        finally {
            try {
                if (closeConnection) {
                    trx.closeConnection();
                }
            }
            catch(SQLException e) {
                e.printStackTrace();

                throw new GenericException(e);
            }
        }
    }
}

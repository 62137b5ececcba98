/*
 * Every five minutes during the day, finds pending PIX transactions that are ready to be checked
 * with their gateway and queues one verification job per transaction in the processing queue. It
 * scans in batches of 50 ordered by id, carrying the last id forward as a cursor between batches.
 * It only enqueues jobs; the actual status check happens later in the queued routine.
 */
package financeiro.pix;

import base.manager.config.ApplicationBaseManager;
import base.manager.job.FilaProcessamentoManager;
import base.persistencia.tables.job.FilaProcessamentoPriority;
import base.persistencia.tables.job.StatusFilaProcessamento;
import base.persistencia.tables.permissoes.Usuario;
import base.server.tarefa.agendada.TarefaAgendadaCron;

import financeiro.jobs.FinanceiroJobRoutines;
import financeiro.persistencia.tables.pix.PagamentoPixTransacao;

import java.util.ArrayList;

import jdaap.gui.components.data.DateUtil;

import org.quartz.DisallowConcurrentExecution;
import org.quartz.JobExecutionContext;

import swa.persistency.exceptions.GenericException;
import swa.persistency.log.ILogger;
import swa.persistency.log.LogController;
import swa.persistency.manager.ObjectManagerServerCache;

@DisallowConcurrentExecution
public class ThreadPixGatewayConsultaPagamentos extends TarefaAgendadaCron {

    private static ILogger logger = LogController.getInstance().getILogger();
    /**
     * Batch size; a batch smaller than this ends the scan.
     */
    private static final int QTDE_LOTE = 50;

    @Override
    public String cronExpression() {
        // Quartz cron: second 0, every 5 minutes from 06:00 through 23:55.
        return "0 0/5 6-23 * * ?";
    }

    @Override
    public synchronized void executaTarefa(JobExecutionContext ctx) throws GenericException {
        logger.print("------- INICIANDO SERVICO DE CONSULTA DE PAGAMENTOS DE PIX--------------------------------------------");

        // Cursor holding the highest id already queued in this run; null means the first batch has
        // no lower bound.
        Integer idPagamentoPixTransacao = null;

        try {
            ApplicationBaseManager om = ObjectManagerServerCache.getInstance().getInstance(ApplicationBaseManager.class);
            FilaProcessamentoManager fm = ObjectManagerServerCache.getInstance().getInstance(FilaProcessamentoManager.class);

            PagamentoPixTransacao pt = new PagamentoPixTransacao();
            pt.setStatusPedido(PagamentoPixTransacao.PENDENTE);

            // Only transactions created on or after today minus 15 days are considered.
            String where = " date(ppt.data_criacao) >=  date('" + DateUtil.adicionaDias(DateUtil.getSQLDate(), -15) + "') ";  //hoje - 15 dias

            //Apenas verificar transaçoes que não possuam nenhuma sendo verificada.
            where += " and ppt.id_pagamento_pix_transacao not in (select "
                    + "	fp.id_referencia "
                    + "from "
                    + "	tb_fila_processamento fp "
                    + "where "
                    + "	fp.status = '" + StatusFilaProcessamento.AGUARDANDO + "' "
                    + "	and fp.rotina='" + FinanceiroJobRoutines.PAY_PIX_GATEWAY_VERIFICA_PAGAMENTO + "' ) ";

            //A verificação deve ser feita com pelo menos uma hora de diferença da criação do pagamento.            
            where += " and ( "
                    + "		( "
                    + "			date(ppt.data_criacao) = current_date()  "
                    + "			and hour(ppt.data_criacao) + 1 < hour(current_time()) "
                    + "		)  "
                    + "		OR date(ppt.data_criacao) < current_date() "
                    + "	) ";

            where += " and ( "
                    + "		( pg.gateway = 'ASAAS'  "
                    + "	and coalesce(ppt.asaas_cobranca_invoice_number,'') <> ''  "
                    + "	and coalesce(ppt.asaas_cobranca_id,'') <> ''  "
                    + "	and coalesce(ppt.asaas_customer_id,'') <> '' "
                    + "		)	  or "
                    + "		( pg.gateway = 'SICREDI'  "
                    + "	and coalesce(ppt.order_id,'') <> '' "
                    + "		)	  or "
                    + "		(pg.gateway not in ('SICREDI','ASAAS') ) ) ";

            where += " and coalesce(ppt.verificado_integradora, 0) = 0 ";

            // Adiciona condição servidor
            where += "and pg.server_name = '" + om.getServerName() + "' ";

            int linhasRetornadas = 0;
            int quantidadePixesVerificados = 0;
            int offset = 0;

            do {

                String whereQuery = where;

                if (idPagamentoPixTransacao != null) {
                    // The cursor replaces an offset, so rows queued in this run cannot come back
                    // in later batches.
                    whereQuery += " AND ppt.id_pagamento_pix_transacao > " + idPagamentoPixTransacao + " ";
                }

                ArrayList<PagamentoPixTransacao> pixesParaVerificacao = om.findByOthersFields(pt, null, whereQuery, " ppt.id_pagamento_pix_transacao asc ", QTDE_LOTE);
                // Despite its name, offset only holds the size of the current batch and drives the
                // loop condition.
                offset = pixesParaVerificacao.size();
                linhasRetornadas = pixesParaVerificacao.size();
                quantidadePixesVerificados += pixesParaVerificacao.size();

                System.out.println("ThreadPixGatewayConsultaPagamentos.executaTarefa() Numero de pix para verificar: " + linhasRetornadas);

                for (PagamentoPixTransacao pagamento : pixesParaVerificacao) {
                    Usuario usuario = new Usuario();
                    // The job runs as the transaction's processing user within the transaction's
                    // organisation.
                    usuario.setIdUsuario(pagamento.get_idUsuarioProcessamento());
                    usuario.setId_org(pagamento.getId_org());

                    fm.agendarProcessamento(pagamento, FinanceiroJobRoutines.PAY_PIX_GATEWAY_VERIFICA_PAGAMENTO, FilaProcessamentoPriority.NORMAL, null, usuario);
                }

                if (!pixesParaVerificacao.isEmpty()) {
                    idPagamentoPixTransacao = pixesParaVerificacao.get(pixesParaVerificacao.size() - 1).getIdPagamentoPixTransacao();
                }

                System.out.println("ThreadPixCancelamento.executaTarefa() cancelados ate agora: " + quantidadePixesVerificados);

            } while (offset == QTDE_LOTE);

            System.out.println("ThreadPixGatewayConsultaPagamentos.run() - finalizada a verificação de pgtos de " + quantidadePixesVerificados + " registros.");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

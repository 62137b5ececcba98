/*
 * Generates payable-account tariffs for received PIX payments, gateway by gateway. Each hour it
 * loads the active gateways on this server that have automatic tariffs enabled. It pulls each
 * gateway's eligible paid transactions in batches of 20 and hands every one to
 * PixGatewayManager.gerarTarifaContaPagar with the gateway's processing user. Batching repeats
 * until a query comes back empty.
 */
package financeiro.pix;

import base.manager.config.ApplicationBaseManager;
import base.persistencia.tables.basicos.Status;
import base.persistencia.tables.permissoes.Usuario;
import base.server.tarefa.agendada.TarefaAgendadaCron;

import financeiro.manager.swa.pay.PixGatewayManager;
import financeiro.persistencia.tables.gestao.ConsolidacaoFinanceira;
import financeiro.persistencia.tables.pix.PagamentoPixTransacao;
import financeiro.persistencia.tables.pix.PixGateway;

import java.util.ArrayList;

import org.quartz.DisallowConcurrentExecution;
import org.quartz.JobExecutionContext;

import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManagerServerCache;

@DisallowConcurrentExecution
public class TarefaAgendadaPixGatewayGerarContaPagarTarifa extends TarefaAgendadaCron {

    @Override
    public String cronExpression() {
        // Quartz cron: second 0, minute 0, every hour.
        return "0 0 * * * ?";
    }

    @Override
    public void executaTarefa(JobExecutionContext ctx) throws GenericException {
        try {
            ApplicationBaseManager manager = ObjectManagerServerCache.getInstance().getInstance(ApplicationBaseManager.class);
            PixGatewayManager pgm = ObjectManagerServerCache.getInstance().getInstance(PixGatewayManager.class);
                        
            PixGateway pg = new PixGateway();
            pg.setStatus(Status.ATIVO);
            pg.setGerarTarifaAutomaticamente(1);
            pg.setServerName(manager.getServerName());
                        
            // Ordered by id so gateways are processed in a stable order on every run.
            ArrayList<PixGateway> gateways = manager.findByOthersFields(pg, null, null, " pg.id_pix_gateway asc ", null);

            for (PixGateway conta : gateways) {
                Usuario usuario = new Usuario();
                // The tariff entries are created under the gateway's configured processing user,
                // loaded here by primary key.
                usuario.setIdUsuario(conta.getIdUsuarioProcessamento());
                usuario = pgm.findByPrimaryKey(usuario, null);

                int linhasRetornadas = 0;
                int quantidadeTotalMatriculasCanceladas = 0;
                do {
                    PagamentoPixTransacao ppt = new PagamentoPixTransacao();
                    ppt.setIdPixGateway(conta.getIdPixGateway());
                    ppt.setStatusPedido("PAGO");
                    ppt.setTaxaProcessada(0);

                    // Only payments without a tariff transaction and with a receipt date qualify;
                    // together with taxaProcessada 0 this is what drops a payment once handled.
                    String where = " ppt.id_transacao_taxa is null and ppt.data_recebimento is not null ";

                    where += " and DATE_ADD(date(ppt.data_recebimento), INTERVAL 10 DAY) >= current_date ";
                    where += " and not exists("
                            + "select "
                            + "	cf.id_consolidacao_financeira "
                            + "from "
                            + "	tb_consolidacao_financeira cf "
                            + "where "
                            + "	cf.situacao = '" + ConsolidacaoFinanceira.CONSOLIDADO + "' "
                            + "	and cf.ano = year(ppt.data_recebimento) and cf.mes = month(ppt.data_recebimento) )";

                    // Each query starts over from the newest rows, so no cursor is kept. The loop
                    // ends only when nothing matches, so every processed payment must leave this
                    // filter or the same batch would return.
                    ArrayList<PagamentoPixTransacao> pagamentos = manager.findByOthersFields(ppt, null, where, "ppt.data_recebimento desc", 20);

                    linhasRetornadas = pagamentos.size();
                    // For 45 eligible payments the batches are 20, 20, 5 and 0: four queries, four
                    // 10-second pauses, total 45.
                    quantidadeTotalMatriculasCanceladas += pagamentos.size();

                    for (PagamentoPixTransacao aux : pagamentos) {
                        pgm.gerarTarifaContaPagar(conta, aux, usuario);
                    }
                    
                    System.out.println("TarefaAgendadaPixGatewayGerarContaPagarTarifa.executaTarefa() - Gerando tarifas para " + linhasRetornadas + " pagamentos.");

                    Thread.sleep(10 * 1000);

                } while (linhasRetornadas != 0);

                System.out.println("TarefaAgendadaPixGatewayGerarContaPagarTarifa.executaTarefa() - Total tarifas geradas: " + quantidadeTotalMatriculasCanceladas);

                System.out.println("DONe!");
                // The single try around the loop means one exception stops all remaining gateways
                // for this run.
                Thread.sleep(20 * 1000);
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

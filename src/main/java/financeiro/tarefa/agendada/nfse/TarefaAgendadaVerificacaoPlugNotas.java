package financeiro.tarefa.agendada.nfse;

import base.manager.config.ApplicationBaseManager;
import base.manager.job.FilaProcessamentoManager;
import base.persistencia.tables.basicos.Status;
import base.persistencia.tables.job.FilaProcessamentoPriority;
import base.persistencia.tables.nota.fiscal.GatewayNotaFiscal;
import base.persistencia.tables.permissoes.Usuario;
import base.server.tarefa.agendada.TarefaAgendadaCron;
import base.util.validate.Validate;

import financeiro.jobs.FinanceiroJobRoutines;
import financeiro.manager.nfse.NotaFiscalGatewayManager;
import financeiro.persistencia.tables.nsfe.NotaFiscal;
import financeiro.persistencia.tables.nsfe.NotaFiscalEmpresa;
import financeiro.persistencia.tables.nsfe.NotaFiscalServicoGateway;
import financeiro.webservice.nfse.plugnotas.beans.PlugNotasNotaFiscalResumo;
import financeiro.webservice.nfse.plugnotas.beans.PlugNotasPeriodoResponse;

import java.sql.Date;
import java.util.ArrayList;

import jdaap.gui.components.data.DateUtil;

import org.quartz.DisallowConcurrentExecution;
import org.quartz.JobExecutionContext;

import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManagerServerCache;

@DisallowConcurrentExecution
public class TarefaAgendadaVerificacaoPlugNotas extends TarefaAgendadaCron {

        @Override
        public String cronExpression() {

                // Same schedule as the sending task: every fifth minute, never overlapping itself.
                return "0 */5 * * * ?";
        }

        @Override
        public void executaTarefa(JobExecutionContext context) throws GenericException {

                try {

                        ApplicationBaseManager bm = ObjectManagerServerCache.getInstance().getInstance(
                                ApplicationBaseManager.class);

                        // verificar se como e quando devemos consultar as notas no PlugNotas

                        // primeiro devemos recuperar este gateway e verificar se foi realmente configurado para consulta periodica
                        NotaFiscalServicoGateway configCAP = new NotaFiscalServicoGateway();
                        configCAP.setStatus(Status.ATIVO);
                        configCAP.setGateway(GatewayNotaFiscal.PLUGNOTAS);
                        // Unlike the sending task, this query does not filter by server; the check
                        // inside the loop does that per gateway.
                        ArrayList<NotaFiscalServicoGateway> configs = (ArrayList<NotaFiscalServicoGateway>) bm.findByOthersFields(configCAP, null);

                        // se este cap nao foi encontrado emitindo msg no log
                        if (Validate.isEmpty(configs)) {

                                System.out.println("TarefaAgendadaVerificacaoPlugNotas.executaTarefa() -> nenhum gateway ativo encontrado!");

                                return;
                        }

                        // vamos processar todos os caps configurados
                        for (NotaFiscalServicoGateway configGateway : configs) {

                                // verificando se a config esta direcionada a este server
                                if (!bm.getServerName().equals(configGateway.getIpServidorProcessamento())) {

                                        System.out.println("TarefaAgendadaVerificacaoPlugNotas.executaTarefa() - server name n\u00e3o configurado");

                                        continue;
                                }

                                // usuario gerente
                                Usuario u = null;
                                // Without a default user, u stays null and is passed as null to
                                // every later query, update and queue call.
                                if (configGateway.getIdUsuarioPadrao() != null) {

                                        // usuario gerente
                                        u = bm.findById(Usuario.class, configGateway.getIdUsuarioPadrao(), u);
                                }

                                // verificando se existem notas na base de dados que esteja aguardando retorno autorizacao ou cancelamento
                                String where = " nf.nfse_status in ('" + NotaFiscal.NFSE_AGUARDANDO_RETORNO_AUTORIZACAO + "', '" + NotaFiscal.NFSE_AGUARDANDO_RETORNO_CANCELAMENTO
                                        + "') ";

                                // definindo filtro como data de emissao
                                where += " and nf.data_emissao is not null ";

                                // nota modelo
                                NotaFiscal nf = new NotaFiscal();
                                nf.set_gateway(GatewayNotaFiscal.PLUGNOTAS);

                                // procurando uma nota ordenada por data de emissao que esteja aguardando retorno
                                ArrayList<NotaFiscal> nfs = (ArrayList<NotaFiscal>) bm.findByOthersFields(nf, u, where, " nf.data_emissao ASC ", 1);

                                // se nao houveer nota aguardando ja sai do processamento pois nao tem notas pando
                                if (Validate.isEmpty(nfs)) {

                                        System.out.println("TarefaAgendadaVerificacaoPlugNotas.executaTarefa() - nenhuma nota aguardando retorno");

                                        // This is return, not continue: with no waiting note,
                                        // every remaining gateway is skipped as well.
                                        return;
                                }

                                // data de inicio sera baseada na data de emissao da nota fiscal aguardando retorno mais antiga
                                Date dataInicial = DateUtil.getSQLDate(nfs.get(0).getDataEmissao());

                                // data final sera hoje porem a filtragem valida para o dia anterior
                                Date dataFinal = DateUtil.adicionaDias(DateUtil.getSQLDate(), -1);

                                // se a diferenca de dias for maior que 29 devemos cancelar as notas mais antigas aguardando retorno
                                if (DateUtil.diferencaDias(dataInicial, dataFinal) > 29) {

                                        // o filtro deve buscar as notas emitidas antes do inicio da janela de 29 dias
                                        dataInicial = DateUtil.adicionaDias(dataFinal, -29);
                                        where += " and nf.data_emissao < '" + dataInicial + "' ";

                                        // lista de notas que serao canceladas regras na variavel nfs
                                        nfs = (ArrayList<NotaFiscal>) bm.findByOthersFields(nf, u, where, null, null);

                                        for (NotaFiscal nota : nfs) {

                                                // Discarded notes are closed locally as concluded
                                                // and not processing, so they stop matching the
                                                // waiting-status query. PlugNotas is not contacted
                                                // for them here.
                                                nota.setDataCancelamento(DateUtil.getTimestamp(DateUtil.getSQLDate()));
                                                nota.setSituacao("INATIVA");
                                                nota.setMotivoCancelamento("Cancelada Automaticamente pelo sistema (+30 dias Aguardando)");
                                                nota.setNfseStatus(NotaFiscal.NFSE_DESCARTADA);
                                                nota.setStatusProcessamento(NotaFiscal.PROCESSAMENTO_CONCLUIDO);
                                                nota.setProcessando(0);
                                                nota.setRetorno("Cancelada Automaticamente pelo sistema (+30 dias Aguardando)");
                                                nota.setDadosBasicos(u, false);
                                                bm.update(nota, u);
                                        }

                                        // ajustando a data inicial
                                        dataInicial = DateUtil.adicionaDias(dataFinal, -29);
                                }

                                // caso a data inicial nao seja menor que final devemos igualar o final com a data inicial
                                if (DateUtil.compareOnlyDates(dataFinal, dataInicial) <= 0) {

                                        dataFinal = dataInicial;
                                }

                                System.out.println("Iniciando loop de consulta e processamento de NFS-e para o PlugNotas:");

                                PlugNotasPeriodoResponse response = null;

                                NotaFiscalGatewayManager nfgm = ObjectManagerServerCache.getInstance()
                                        .getInstance(NotaFiscalGatewayManager.class);

                                FilaProcessamentoManager fm = ObjectManagerServerCache.getInstance().getInstance(
                                        FilaProcessamentoManager.class);

                                NotaFiscalEmpresa emp = new NotaFiscalEmpresa();
                                emp.setIdNotaFiscalServicoGateway(configGateway.getIdNotaFiscalServicoGateway());
                                // All companies of the gateway are queried, without the
                                // sincronizada filter that the sending task uses.
                                ArrayList<NotaFiscalEmpresa> empresas = (ArrayList<NotaFiscalEmpresa>) bm.findByOthersFields(emp, u);

                                for (NotaFiscalEmpresa empresa : empresas) {

                                        // cada nota sera convertida em json e enviada para a fila de processamento individual
                                        ArrayList<PlugNotasNotaFiscalResumo> resumoNotas = null;

                                        // consultando a primeira pagina de notas do periodo
                                        response = (PlugNotasPeriodoResponse) nfgm.consultaNotasPorPeriodoGateway(empresa.getCnpj(), dataInicial, dataFinal, null,
                                                configGateway, u);

                                        // lista da primeira pagina de notas para processamento
                                        resumoNotas = response.getNotas();

                                        // adicionando na fila de processamento
                                        for (PlugNotasNotaFiscalResumo resumo : resumoNotas) {

                                                // convertendo a nota para um json
                                                String json = resumo.toJson();

                                                // adicionando json na fila de processamento
                                                fm.agendarDataProcessamento(json, FinanceiroJobRoutines.PLUG_NOTAS_NFSE_PROCESSAMENTO, FilaProcessamentoPriority.NORMAL, null, u);
                                        }

                                        // Paging ends when the response carries no next-page hash,
                                        // whether null or empty. Summaries on every page go to the
                                        // same queue name as the first page, so change both
                                        // literals together.
                                        while (!Validate.isNullOrEmpty(response.getHashProximaPagina())) {

                                                response = (PlugNotasPeriodoResponse) nfgm.consultaNotasPorPeriodoGateway(empresa.getCnpj(), dataInicial, dataFinal,
                                                        response.getHashProximaPagina(), configGateway, u);

                                                // lista de notas encontradas no plugnotas
                                                resumoNotas = response.getNotas();

                                                // adicionando na fila de processamento
                                                for (PlugNotasNotaFiscalResumo resumo : resumoNotas) {

                                                        // convertendo a nota para um json
                                                        String json = resumo.toJson();

                                                        // adicionando json na fila de processamento
                                                        fm.agendarDataProcessamento(json, FinanceiroJobRoutines.PLUG_NOTAS_NFSE_PROCESSAMENTO, FilaProcessamentoPriority.NORMAL, null, u);
                                                }
                                        }
                                }
                        }

                } catch (Exception e) {

                        // An exception here abandons the remaining companies and gateways. Entries
                        // already queued and notes already discarded stay as they are.
                        e.printStackTrace();
                }
        }
}

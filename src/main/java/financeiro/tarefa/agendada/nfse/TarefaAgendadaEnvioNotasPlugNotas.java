package financeiro.tarefa.agendada.nfse;

import base.manager.config.ApplicationBaseManager;
import base.persistencia.tables.basicos.Status;
import base.persistencia.tables.nota.fiscal.GatewayNotaFiscal;
import base.persistencia.tables.permissoes.Usuario;
import base.server.tarefa.agendada.TarefaAgendadaCron;
import base.util.validate.Validate;

import financeiro.manager.nfse.NotaFiscalGatewayManager;
import financeiro.persistencia.tables.nsfe.NotaFiscal;
import financeiro.persistencia.tables.nsfe.NotaFiscalEmpresa;
import financeiro.persistencia.tables.nsfe.NotaFiscalEmpresaSerie;
import financeiro.persistencia.tables.nsfe.NotaFiscalServicoGateway;

import java.rmi.RemoteException;
import java.sql.Timestamp;
import java.util.ArrayList;

import jdaap.gui.components.data.DateUtil;

import org.quartz.DisallowConcurrentExecution;
import org.quartz.JobExecutionContext;

import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManagerServerCache;

/*
 * Tarefa que processa as notas aguardando envio e as envia para o PlugNotas
 */
@DisallowConcurrentExecution
public class TarefaAgendadaEnvioNotasPlugNotas extends TarefaAgendadaCron {

        @Override
        public String cronExpression() {

                return "0 */5 * * * ?";
        }

        @Override
        public void executaTarefa(JobExecutionContext context) throws GenericException {

                try {

                        ApplicationBaseManager bm = ObjectManagerServerCache.getInstance().getInstance(ApplicationBaseManager.class);

                        //1ª etapa vamos localizar os gateways configurados no sistema para enviar notas
                        NotaFiscalServicoGateway configCAP = new NotaFiscalServicoGateway();
                        configCAP.setStatus(Status.ATIVO);
                        configCAP.setGateway(GatewayNotaFiscal.PLUGNOTAS);
                        // Only gateways assigned to this server name are loaded, so each server
                        // sends the notes of its own gateways.
                        configCAP.setIpServidorProcessamento(bm.getServerName());
                        ArrayList<NotaFiscalServicoGateway> configs = (ArrayList<NotaFiscalServicoGateway>) bm.findByOthersFields(configCAP, null);

                        //se nao tem config vamos nem tentar enviar notas
                        if (Validate.isEmpty(configs)) {

                                System.out.println("TarefaAgendadaEnvioNotasPlugNotas.executaTarefa() -> nenhum gateway ativo encontrado!");

                                return;
                        }

                        //vamos processar todos os gateways configurados
                        for (NotaFiscalServicoGateway configGateway : configs) {

                                //recuperando as empresas configuradas neste gateway
                                NotaFiscalEmpresa nfEmpresa = new NotaFiscalEmpresa();
                                nfEmpresa.setIdNotaFiscalServicoGateway(configGateway.getIdNotaFiscalServicoGateway());
                                // Companies not marked as synchronized are skipped entirely.
                                nfEmpresa.setSincronizada(1);
                                ArrayList<NotaFiscalEmpresa> empresas = (ArrayList<NotaFiscalEmpresa>) bm.findByOthersFields(nfEmpresa, null);

                                //se tem empresas relacionadas, vamos processar as notas
                                if (Validate.isNotEmpty(empresas)) {

                                        for (NotaFiscalEmpresa nfem : empresas) {

                                                //verificando se tem serie padrao associada a empresa
                                                NotaFiscalEmpresaSerie nfes = new NotaFiscalEmpresaSerie();
                                                nfes.setStatus(Status.ATIVO);
                                                // A company is processed only if it has an active
                                                // default series. Only the existence of the series
                                                // is checked; the series itself is not passed on.
                                                nfes.setPadrao(1);
                                                nfes.setIdNotaFiscalEmpresa(nfem.getIdNotaFiscalEmpresa());
                                                ArrayList<NotaFiscalEmpresaSerie> series = (ArrayList<NotaFiscalEmpresaSerie>) bm.findByOthersFields(nfes, null, null, null, null);

                                                //se tem uma serie associada, vamos enviar as notas
                                                if (Validate.isNotEmpty(series)) {

                                                        enviarNotas(configGateway, nfem);
                                                }
                                        }
                                }
                        }

                } catch (Exception e) {

                        // Any failure stops the remaining gateways and companies for this run. It
                        // is only printed, so the scheduler sees the run as finished normally.
                        e.printStackTrace();
                }
        }

        /*
         * Metodo que vamos buscar as notas e descarregar elas para enviar para o PlugNotas
         */
        private void enviarNotas(NotaFiscalServicoGateway configGateway, NotaFiscalEmpresa nfEmpresa) throws RemoteException, GenericException {

                //recuperando a instancia do gerenciador de notas
                NotaFiscalGatewayManager nfm = ObjectManagerServerCache.getInstance().getInstance(NotaFiscalGatewayManager.class);

                //usuario de processamento
                Usuario u = nfm.findById(Usuario.class, configGateway.getIdUsuarioPadrao(), null);

                // Start time is taken before the loop and used only in the closing log.
                Timestamp ti = DateUtil.getTimestamp();

                //variavel usada na paginacao
                final int QTDE_LOTE = 500;
                // limit is the starting row passed to the query and grows by 500 per batch. offset
                // holds how many rows the last batch returned.
                int limit = 0;
                int offset = 0;

                //totalizador simples
                int qtdeProcessados = 0;

                //dados que devem atender para o nota ser processada
                NotaFiscal nfFilter = new NotaFiscal();
                // A note is sent only if it matches all of these at once: waiting to be sent,
                // processing in execution, flagged as processing, and belonging to this gateway
                // and company.
                nfFilter.setNfseStatus(NotaFiscal.NFSE_AGUARDANDO_ENVIO);
                nfFilter.setStatusProcessamento(NotaFiscal.PROCESSAMENTO_EM_EXECUCAO);
                nfFilter.set_idNotaFiscalServicoGateway(configGateway.getIdNotaFiscalServicoGateway());
                nfFilter.setIdNotaFiscalEmpresa(nfEmpresa.getIdNotaFiscalEmpresa());
                nfFilter.setProcessando(1);

                System.out.println("Iniciando loop de envio das notas para o plugnotas:");
                // The loop stops when a batch returns fewer than 500 rows. For example, 1200
                // matching notes give batches of 500, 500 and 200. Exactly 1000 notes give a
                // third, empty batch, which is still handed to emitirNotas.
                do {

                        //buscando o proximo lote de notas aguardando envio
                        ArrayList<NotaFiscal> notas = (ArrayList<NotaFiscal>) nfm.findByOthersFieldsWithPagination(nfFilter, u,
                                null, " nf.data_emissao asc ", QTDE_LOTE, limit);

                        //quantidade retornada neste lote, usada para saber se ha mais paginas
                        offset = notas.size();

                        //faz a contagem de todas as notas processadas
                        qtdeProcessados += notas.size();

                        //avancando a posicao inicial da proxima pagina
                        limit += QTDE_LOTE;

                        //emitindo notas para o gateway
                        try {
                                // A failing batch is only printed, so later batches are still
                                // attempted. qtdeProcessados has already counted it, so the total
                                // reflects notes fetched, not notes accepted.
                                nfm.emitirNotas(notas, configGateway, u);

                        } catch (Exception e) {
                                e.printStackTrace();
                        }
                } while (offset == QTDE_LOTE);

                System.out.println("Horario de inicio: " + ti);
                System.out.println("Total de notas enviadas: " + qtdeProcessados);
                System.out.println("Horario de termino: " + DateUtil.getTimestamp());
        }
}

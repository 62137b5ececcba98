/*
 * Each pass walks every company returned for an empty example, skips those whose certificate date
 * check reports expiry, and queries that company's notes assigned to this server. Notes already
 * tied to a batch are taken first; single notes only when a company has none. Batch-enabled
 * companies with enough notes go to processarNotasPorLote, all others to
 * processarNotasSequencialmente, and every pass ends with a 10 s sleep.
 */
package financeiro.nfse;

import base.server.Application;
import base.util.validate.Validate;

import financeiro.manager.impl.nfse.INotaFiscalGateway;
import financeiro.manager.impl.nfse.NotaFiscalManagerImpl;
import financeiro.manager.nfse.NotaFiscalManager;
import financeiro.persistencia.tables.nsfe.NotaFiscal;
import financeiro.persistencia.tables.nsfe.NotaFiscalEmpresa;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import jdaap.gui.components.data.DateUtil;

import swa.persistency.log.ILogger;
import swa.persistency.log.LogController;
import swa.persistency.manager.ObjectManagerServerCache;

public class ThreadNotaFiscalEnvioSequenciaV2 extends Thread {

    private static ILogger logger = LogController.getInstance().getILogger();

    private volatile boolean isRunning = true;

    /**
     * Clears the volatile flag; the current company sweep and its 10 s sleep finish before run
     * returns.
     */
    public void kill() { isRunning = false; }

    public void run() {

        while (isRunning) {

            logger.print("------- INICIANDO SERVICO DA NFS-E SERIADA --------------------------------------------");

            try {
                // Obtained from the server-side object cache and cast to the implementation class,
                // whose batch and sequential methods are called below.
                NotaFiscalManagerImpl manager = (NotaFiscalManagerImpl) ObjectManagerServerCache.getInstance().newInstance(NotaFiscalManager.class);

                // Ignora empresas com certificado digital vencido.
                List<NotaFiscalEmpresa> empresas = manager.findByOthersFields(new NotaFiscalEmpresa(), null);
                Map<Integer, Integer> empresaDataExpirada = new TreeMap<>();

                for (NotaFiscalEmpresa empresa : empresas) {

                    if (empresa.getDataVencimentoCertificado() != null) {

                        // A result of 1 from compareOnlyDates(today, expiry) skips the company for
                        // this whole pass; companies without a date are always queried.
                        if (DateUtil.compareOnlyDates(DateUtil.getCurrentDate(), empresa.getDataVencimentoCertificado()) == 1) {

                            empresaDataExpirada.put(empresa.getIdNotaFiscalEmpresa(), empresa.getIdNotaFiscalEmpresa());
                            System.out.println("ThreadNotaFiscalEnvioSequencial.run() add to empresa expirada");
                            continue;

                        }

                    }

                    // Wider exclusion than the query in ThreadNotaFiscalEnvioOrdenado: besides the
                    // final statuses it also leaves out GERADA, REJEITADA, REGISTRADA, ERRO_ENVIO
                    // and ERRO_ENVIO_LOTE.
                    String whereNota = " nf.nfse_status NOT IN ("
                            + "\t\t\t\t'AGUARDANDO_LIBERACAO_ENVIO', "
                            + "\t\t\t\t'GERADA', "
                            + "\t\t\t\t'CANCELADA',"
                            + "\t\t\t\t'CANCELADA_MANUALMENTE',"
                            + "\t\t\t\t'NFSE_CANCELADA_POR_EXCESSO_TENTATIVAS',"
                            + "\t\t\t\t'REJEITADA', "
                            + "\t\t\t\t'DESCARTADA', "
                            + "\t\t\t\t'DENEGADA', "
                            + "\t\t\t\t'DISPENSADA', "
                            + "\t\t\t\t'AUTORIZADA', "
                            + "\t\t\t\t'REGISTRADA', "
                            + "\t\t\t\t'ERRO_ENVIO', "
                            + "\t\t\t\t'ERRO_ENVIO_LOTE' "
                            + "\t)";
                    whereNota += " and conf_nf.ip_servidor_processamento = '" + Application.getInstance().getServerName() + "' ";
                    whereNota += " and ne.id_nota_fiscal_empresa = " + empresa.getIdNotaFiscalEmpresa() + " ";

                    // Ordered by batch, then competence date; FIELD(coalesce(processando,0),1,0)
                    // puts notes flagged 1 before those with 0 or null. The last argument is
                    // LOTE_MANAGER_SAAS for batch-enabled companies and 1 otherwise.
                    ArrayList<NotaFiscal> notas = manager.findByOthersFields(new NotaFiscal(), null, whereNota,
                            "nf.lote asc, data_competencia asc, field(coalesce(nf.processando,0), 1, 0), nf.id_nota_fiscal_empresa, nf.data_emissao ASC, FIELD(nf.nfse_status, 'REGISTRADA', 'REJEITADA', 'ERRO_ENVIO', 'AGUARDANDO_CONSULTA', 'AGUARDANDO_ENVIO'), nf.id_perfil_tomador"
                            , Validate.eq(empresa.get_envioLote(), 1) ? INotaFiscalGateway.LOTE_MANAGER_SAAS : 1);

                    // A company with no pending notes moves straight on to the next company.
                    if (notas.isEmpty()) continue;

                    // Separa notas de lote das notas de envio de uma a uma.
                    List<NotaFiscal> notasParaProcessar = notas.stream().filter(nota -> nota.getIdNotaFiscalLote() != null).collect(Collectors.toList());

                    // Batch notes win; a company's single notes are reached only in a pass where
                    // it has no notes with a batch ID.
                    if (notasParaProcessar.isEmpty()) {
                        notasParaProcessar = notas.stream().filter(nota -> nota.getIdNotaFiscalLote() == null).collect(Collectors.toList());

                    }

                    // Integer division, so an odd LOTE_MANAGER_SAAS rounds down, e.g. 11 gives 5.
                    // Below that count, or without batch sending, notes go one by one even when
                    // they carry a batch ID.
                    if (Validate.eq(empresa.get_envioLote(), 1) && notasParaProcessar.size() >= INotaFiscalGateway.LOTE_MANAGER_SAAS / 2) {
                        manager.processarNotasPorLote(notasParaProcessar, empresa, logger);

                    } else {
                        manager.processarNotasSequencialmente(notasParaProcessar, logger);

                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Runs after every sweep, including one cut short by an exception.
            try {
                System.out.println("ThreadNotaFiscalEnvioLote.run() -> finalizou o lote de notas (sleep 10 segundos).");
                sleep(10000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}

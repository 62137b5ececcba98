/*
 * Polls the notes assigned to this server's name, excluding final statuses and those awaiting
 * release, and hands the whole list to processarNotasSequencialmente. An empty result sleeps 5 s
 * and starts the next pass at once. A processed list or a caught exception is followed by a 1 s
 * pause instead.
 */
package financeiro.nfse;

import base.server.Application;

import financeiro.manager.impl.nfse.NotaFiscalManagerImpl;
import financeiro.persistencia.tables.nsfe.NotaFiscal;
import financeiro.persistencia.tables.nsfe.NotaFiscalEmpresa;

import java.util.ArrayList;

import swa.persistency.log.ILogger;
import swa.persistency.log.LogController;

public class ThreadNotaFiscalEnvioSequencial extends Thread {

    private static ILogger logger = LogController.getInstance().getILogger();

    private boolean isRunning = true;

    private NotaFiscalEmpresa empresa;

    public void setEmpresa(NotaFiscalEmpresa empresa) {
        this.empresa = empresa;
    }

    public void run() {

        while (isRunning) {

            logger.print("------- INICIANDO SERVICO DA NFS-E SERIADA --------------------------------------------");

            try {
                NotaFiscalManagerImpl manager = new NotaFiscalManagerImpl();
                NotaFiscal n = new NotaFiscal();

                String whereNota = " nf.nfse_status NOT IN ("
                        + "\t\t\t\t'AGUARDANDO_LIBERACAO_ENVIO', "
                        + "\t\t\t\t'AUTORIZADA', "
                        + "\t\t\t\t'CANCELADA',"
                        + "\t\t\t\t'CANCELADA_MANUALMENTE',"
                        + "\t\t\t\t'NFSE_CANCELADA_POR_EXCESSO_TENTATIVAS',"
                        + "\t\t\t\t'DESCARTADA', "
                        + "\t\t\t\t'DENEGADA', "
                        + "\t\t\t\t'DISPENSADA' "
                        + "\t) ";
                whereNota += " and conf_nf.ip_servidor_processamento = '" + Application.getInstance().getServerName() + "' ";

                // FIELD(coalesce(processando,0),1,0) ranks notes flagged 1 first, then 0, with
                // null counted as 0; ties fall to company ID, emission date and the status
                // priority list.
                ArrayList<NotaFiscal> notas = manager.findByOthersFields(n, null, whereNota,
                        "field(coalesce(nf.processando,0), 1, 0), nf.id_nota_fiscal_empresa, nf.data_emissao ASC, FIELD(nf.nfse_status, 'REGISTRADA', 'REJEITADA', 'ERRO_ENVIO', 'AGUARDANDO_CONSULTA', 'AGUARDANDO_ENVIO'), nf.id_perfil_tomador, nf.lote asc"
                    ,1);

                // The continue skips the 1 s pause at the end of the loop, so an empty queue waits
                // only the 5 s here.
                if (notas.isEmpty()) {
                    System.out.println("ThreadNotaFiscalEnvioSequencial.run() -> sem notas para processar neste momento (sleep 15 segundos).");
                    try {
                        sleep(5000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    continue;
                }

                // Hands the full ordered list to the manager; any exception it throws is printed
                // and the pass ends with the 1 s pause.
                manager.processarNotasSequencialmente(notas, logger);

            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                System.out.println("ThreadNotaFiscalEnvioSequencial.run() -> finalizou o lote de notas (sleep 1 segundos).");
                sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}

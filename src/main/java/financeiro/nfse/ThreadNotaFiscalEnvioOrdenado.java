/*
 * Runs an endless background loop that sends pending service invoices (NFS-e) one note at a time,
 * each pass querying notes assigned to this server's name, optionally for one company. For each
 * note it loads the emitting user, the company, its gateway configuration and the org. It then
 * repeatedly reloads the note, checks for a final status or exhausted attempts, and otherwise
 * calls manager.processar, pausing half a second between rounds. A failure on one note is printed
 * and the next note follows; a failure of the whole query jumps to the pause before the next pass.
 */
package financeiro.nfse;

import base.persistencia.tables.permissoes.Org;
import base.persistencia.tables.permissoes.Usuario;
import base.server.Application;
import base.util.validate.Validate;

import financeiro.manager.impl.nfse.NotaFiscalManagerImpl;
import financeiro.manager.nfse.NotaFiscalManager;
import financeiro.persistencia.tables.nsfe.NotaFiscal;
import financeiro.persistencia.tables.nsfe.NotaFiscalEmpresa;
import financeiro.persistencia.tables.nsfe.NotaFiscalServicoGateway;

import java.util.ArrayList;
import java.util.Calendar;

import jdaap.gui.components.data.DateUtil;

import swa.persistency.exceptions.GenericException;
import swa.persistency.log.ILogger;
import swa.persistency.log.LogController;

public class ThreadNotaFiscalEnvioOrdenado extends  Thread {

    private static ILogger logger = LogController.getInstance().getILogger();

    /**
     * Volatile so the value written by shutdown from another thread is seen by run.
     */
    private volatile boolean isRunning = true;

    /**
     * Optional company; null when built with the no-argument constructor, in which case no company
     * ID is set on the query example.
     */
    private NotaFiscalEmpresa emp;

    public ThreadNotaFiscalEnvioOrdenado() {

    }

    public ThreadNotaFiscalEnvioOrdenado(NotaFiscalEmpresa emp) {
        this.emp = emp;
    }

    /**
     * Only clears the flag, which the outer loop reads at the start of each pass; a pass already
     * running, including a note's retry loop and the closing sleep, finishes before run returns.
     */
    public void shutdown() {
        isRunning = false;
    }

    public void run() {

        while (isRunning) {
            logger.print("------- INICIANDO SERVICO DA NFS-E SERIADA --------------------------------------------");

            if (emp != null && emp.getIdNotaFiscalEmpresa() != null) {
                logger.print("------- Empresa: " + emp.getDescricao() + " --------------------------------------------");
            }

            // Stays 0 if the query throws, so a failed pass also waits the longer 15 s before the
            // next try.
            int quantidadeNotas = 0;
            try {

                NotaFiscalManager manager = new NotaFiscalManagerImpl();
                NotaFiscal n = new NotaFiscal();
                // Puts the company ID on the example note handed to findByOthersFields; without
                // emp the field is left unset.
                if (emp != null && emp.getIdNotaFiscalEmpresa() != null) {
                    n.setIdNotaFiscalEmpresa(emp.getIdNotaFiscalEmpresa());
                }

                // Notes in these statuses, the final ones plus those still awaiting release for
                // sending, are never picked up by this query.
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
                // Only notes whose configuration names this server's name are fetched.
                whereNota += " and conf_nf.ip_servidor_processamento = '" + Application.getInstance().getServerName() + "' ";

                // Oldest emission date first; within a date, FIELD ranks REGISTRADA before
                // REJEITADA, ERRO_ENVIO, AGUARDANDO_CONSULTA and AGUARDANDO_ENVIO, and statuses
                // outside that list get 0 in MySQL and sort ahead of all of them.
                ArrayList<NotaFiscal> notas = manager.findByOthersFields(n, null, whereNota,
                        "nf.data_emissao ASC, FIELD(nf.nfse_status, 'REGISTRADA', 'REJEITADA', 'ERRO_ENVIO', 'AGUARDANDO_CONSULTA', 'AGUARDANDO_ENVIO'), nf.id_perfil_tomador, nf.lote asc"
                        ,1);
                quantidadeNotas = notas.size();

                // Kept across the notes of one pass and reloaded only when the next note has a
                // different emitting user, so notes from users 5, 5, 7 cost two lookups.
                Usuario usuario = null;

                for (NotaFiscal nota : notas) {
                    try {

                    if (usuario == null || !usuario.getIdUsuario().equals(nota.getIdUsuarioEmissao())) {
                        usuario = new Usuario(nota.getIdUsuarioEmissao());
                        usuario = manager.findByOnlyPrimaryKey(usuario, null);
                    }

                    // Loaded from the note's own company ID rather than from emp, so the gateway
                    // and certificate checks follow each note.
                    NotaFiscalEmpresa empresa = new NotaFiscalEmpresa();
                    empresa.setIdNotaFiscalEmpresa(nota.getIdNotaFiscalEmpresa());
                    empresa = manager.findByOnlyPrimaryKey(empresa, null);

                    // These exceptions are caught by the per-note try, which logs them and
                    // moves on to the next note.
                    if (empresa == null || empresa.getIdNotaFiscalEmpresa() == null) {
                        throw new GenericException("Empresa da NFSe não foi encontrada para realizar esta operação.");
                    }

                    if (empresa.getIdNotaFiscalServicoGateway() == null) {
                        throw new GenericException("Não foi encontrado nenhum gateway configurado para a empresa.");
                    }

                    NotaFiscalServicoGateway configGateway = new NotaFiscalServicoGateway();
                    configGateway.setIdNotaFiscalServicoGateway(empresa.getIdNotaFiscalServicoGateway());
                    configGateway = manager.findByOnlyPrimaryKey(configGateway, null);

                    if (configGateway == null || configGateway.getIdNotaFiscalServicoGateway() == null) {
                        throw new GenericException("Não foi encontrado nenhum gateway configurado para a empresa.");
                    }

                    // A company without an expiry date is never skipped here; with one,
                    // compareOnlyDates(today, expiry) returning 1 skips the note.
                    if (empresa.getDataVencimentoCertificado() != null) {
                        // certificado da empresa vencido: pula esta nota
                        if (DateUtil.compareOnlyDates(DateUtil.getCurrentDate(), empresa.getDataVencimentoCertificado()) == 1) {
                            // This skips only this note; later notes, including those of other
                            // companies, are still processed.
                            continue;
                        }
                    }

                    Org org = new Org();
                    org.setIdOrg(nota.getId_org());
                    org = manager.findByOnlyPrimaryKey(org, null);

                        logger.print("PROCESSANDO A NOTA: " + nota.getIdNotaFiscal() + " NFSE STATUS: " + nota.getNfseStatus());
                        logger.print("HORARIO INICIO: " + Calendar.getInstance().getTime());

                        // Retry loop for one note. Each round reloads it, so changes made by
                        // processar are seen. It ends only on a final status, on reaching the
                        // attempt limit, or when an exception escapes to the per-note catch.
                        while (true) {

                            nota = manager.findByOnlyPrimaryKey(nota, usuario);

                            if (!isRunning) {
                                logger.print("THREAD DESLIGADA PELO SWA.JACAD --------------------------------------");
                            }

                            logger.print("NOTA STATUS : " + nota.getNfseStatus());

                            // The same final statuses the query excludes; a note that reaches one
                            // during processar is caught here on the next round.
                            if (NotaFiscal.NFSE_AUTORIZADA.equals(nota.getNfseStatus())
                                    || NotaFiscal.NFSE_CANCELADA.equals(nota.getNfseStatus())
                                    || NotaFiscal.NFSE_CANCELADA_MANUALMENTE.equals(nota.getNfseStatus())
                                    || NotaFiscal.NFSE_CANCELADA_POR_EXCESSO_TENTATIVAS.equals(nota.getNfseStatus())
                                    || NotaFiscal.NFSE_DESCARTADA.equals(nota.getNfseStatus())
                                    || NotaFiscal.NFSE_DISPENSADA.equals(nota.getNfseStatus())
                                    || NotaFiscal.NFSE_DENEGADA.equals(nota.getNfseStatus())){

                                // Writes only when processing is not yet marked concluded, so an
                                // already closed note costs no update.
                                if(!NotaFiscal.PROCESSAMENTO_CONCLUIDO.equals(nota.getStatusProcessamento())){

                                    nota.setStatusProcessamento(NotaFiscal.PROCESSAMENTO_CONCLUIDO);
                                    nota.setProcessando(0);
                                    nota.setDadosBasicos(usuario, false);

                                    manager.update(nota,usuario);
                                }

                                break;
                            }

                            /**
                             * Efetuar validação de tentativas de rejeicao.
                             * **/
                            Integer quantidadeTentativas = manager.getQuantidadeTentativas(nota.getIdNotaFiscal(), usuario);

                            // The count comes from getQuantidadeTentativas and the limit from the
                            // gateway. Under the limit, AGUARDANDO_LIBERACAO_ENVIO sets processing
                            // 0 and waiting, and AGUARDANDO_ENVIO sets 1 and running. Any other
                            // status is only stamped by setDadosBasicos and saved before processar
                            // runs.
                            if (!Validate.ge(quantidadeTentativas, configGateway.getQuantidadeTentativasParaRejeicao())) {
                                if (NotaFiscal.NFSE_AGUARDANDO_LIBERACAO_ENVIO.equals(nota.getNfseStatus())) {
                                    nota.setProcessando(0);
                                    nota.setStatusProcessamento(NotaFiscal.PROCESSAMENTO_AGUARDANDO);
                                } else if (NotaFiscal.NFSE_AGUARDANDO_ENVIO.equals(nota.getNfseStatus())) {
                                    nota.setProcessando(1);
                                    nota.setStatusProcessamento(NotaFiscal.PROCESSAMENTO_EM_EXECUCAO);
                                }

                                nota.setDadosBasicos(usuario, false);
                                manager.update(nota, usuario);
                            } else {
                                // At the limit the note is closed as canceled for excess attempts
                                // and made INATIVA; the message goes on a new line after any
                                // earlier return text, or stands alone when that text is null or
                                // empty.
                                String msg = "Nfs-e cancelada por atingir a quantidade máxima de tentativas";
                                nota.setStatusProcessamento(NotaFiscal.PROCESSAMENTO_CONCLUIDO);
                                nota.setProcessando(0);
                                nota.setSituacao("INATIVA");
                                nota.setNfseStatus(NotaFiscal.NFSE_CANCELADA_POR_EXCESSO_TENTATIVAS);
                                nota.setRetorno(Validate.isNullOrEmpty(nota.getRetorno()) ? msg : nota.getRetorno() + "\n" + msg);
                                nota.setDadosBasicos(usuario, false);
                                manager.update(nota, usuario);
                                break; // já retorna após alterar nota para CANCELADA_POR_EXCESSO_TENTATIVAS.
                            }

                            // The returned note replaces the local one, though the next round
                            // reloads it before any decision.
                            nota = manager.processar(nota, configGateway, usuario, org);

                            if (!isRunning) {
                                logger.print("THREAD DESLIGADA PELO SWA.JACAD --------------------------------------");
                            }

                            // Half-second pause between rounds of the same note; an interruption
                            // is printed and the rounds carry on.
                            try {
                                sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                        }

                        // Reached only through a break, so the logged status is either a final one
                        // or the excess-attempts cancellation.
                        logger.print("NOTA PROCESSADA: " + nota.getIdNotaFiscal() + " NFSE STATUS: " + nota.getNfseStatus());
                        logger.print("HORARIO TERMINO: " + Calendar.getInstance().getTime());

                    } catch (Exception ee) {
                        ee.printStackTrace();
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // 15 s when the pass found no notes or the query failed, 2 s otherwise, so a busy
                // queue is polled again sooner.
                sleep(( quantidadeNotas == 0 ? 15000 : 2000 ));
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }

    }

}

/*
 * Implements the NFS-e gateway contract on top of NotaFiscalManagerImpl, reusing its inherited
 * lookups, update, logging and processing routines. The scheduling operations change note status
 * and write log entries, or they hand the work to inherited routines. downloadPDF asks
 * ManagerSaasService for a PDF URL built from the note's stored data. It fetches that URL over
 * HTTP with Jersey into a temporary file and returns it as an RMIFile, or null when the fetch
 * fails. enviarArquivoStorageGateway builds on downloadPDF: it records a NotaFiscalArquivo row and
 * uploads the PDF through StorageManager in one transaction, and on failure it undoes both.
 * validarCertificadoGateway rejects a set of companies when any of them has an expired
 * certificate.
 */
package financeiro.nfse.impl.gateway;

import base.manager.storage.StorageManager;
import base.persistencia.tables.basicos.Status;
import base.persistencia.tables.file.RMIFile;
import base.persistencia.tables.permissoes.Usuario;
import base.storage.StorageFile;
import base.util.StringUtil;
import base.util.http.RedirectFilter;
import base.util.validate.Validate;

import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.api.client.config.ClientConfig;
import com.sun.jersey.api.client.config.DefaultClientConfig;

import financeiro.manager.impl.nfse.INotaFiscalGateway;
import financeiro.manager.impl.nfse.NotaFiscalManagerImpl;
import financeiro.nfse.ManagerSaasService;
import financeiro.nfse.exceptions.NotaFiscalGatewayException;
import financeiro.nfse.impl.ManagerSaasServiceImpl;
import financeiro.persistencia.tables.nsfe.NotaFiscal;
import financeiro.persistencia.tables.nsfe.NotaFiscalArquivo;
import financeiro.persistencia.tables.nsfe.NotaFiscalCertificado;
import financeiro.persistencia.tables.nsfe.NotaFiscalEmpresa;
import financeiro.persistencia.tables.nsfe.NotaFiscalEmpresaSerie;
import financeiro.persistencia.tables.nsfe.NotaFiscalServicoGateway;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.rmi.RemoteException;
import java.sql.Date;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.ws.rs.core.UriBuilder;

import jdaap.gui.components.data.DateUtil;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;
import swa.persistency.beans.IUsuario;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManagerServerCache;

public class NotaFiscalGatewayManagerSaas extends NotaFiscalManagerImpl implements INotaFiscalGateway {

    public NotaFiscalGatewayManagerSaas() throws RemoteException {
        super();
    }

    @Override
    public NotaFiscalCertificado cadastrarCertificado(NotaFiscalCertificado certificado, NotaFiscalServicoGateway configGateway, IUsuario usuario) throws NotaFiscalGatewayException {
        throw new NotaFiscalGatewayException("Método não implementado para o Manager SaaS.");
    }

    @Override
    public void cadastrarWebhookEmpresa(NotaFiscalServicoGateway configGateway, NotaFiscalEmpresa empresa, IUsuario usuario) throws NotaFiscalGatewayException {
        throw new NotaFiscalGatewayException("Método não implementado para o Manager SaaS.");
    }

    @Override
    public NotaFiscalEmpresaSerie cadastrarSerie(NotaFiscalServicoGateway configGateway, NotaFiscalEmpresaSerie serie, NotaFiscalEmpresa empresa, Transaction trxx, IUsuario usuario) throws NotaFiscalGatewayException {
        throw new NotaFiscalGatewayException("Método não implementado para o Manager SaaS.");
    }

    @Override
    public NotaFiscalEmpresa cadastrarEmpresa(NotaFiscalEmpresa empresa, Transaction trxx, IUsuario usuario) throws NotaFiscalGatewayException {
        throw new NotaFiscalGatewayException("Método não implementado para o Manager SaaS.");
    }

    @Override
    public Object consultarNota(NotaFiscal notaFiscal, NotaFiscalServicoGateway configGateway, IUsuario usuario) throws NotaFiscalGatewayException {
        throw new NotaFiscalGatewayException("Método não implementado para o Manager SaaS.");
    }

    @Override
    public void processarRetornoWebhook(Object retorno, NotaFiscal nota, NotaFiscalEmpresa empresa, String json, Transaction trxx, Usuario usuario) throws NotaFiscalGatewayException {
        throw new NotaFiscalGatewayException("Método não implementado para o Manager SaaS.");
    }

    @Override
    public void agendarTransmissaoNotas(ArrayList<NotaFiscal> notas, NotaFiscalServicoGateway config, IUsuario usuario) throws NotaFiscalGatewayException {
        // Every exception from the inherited liberarNotasParaTransmissao is printed and wrapped,
        // so callers only ever see NotaFiscalGatewayException from this method.
        try {
            // The cast to Usuario sits inside the try, so a ClassCastException is caught and
            // rethrown like any other failure.
            liberarNotasParaTransmissao(notas, (Usuario) usuario);
        } catch (Exception e) {
            e.printStackTrace();
            throw new NotaFiscalGatewayException(e);
        }
    }

    @Override
    public RMIFile downloadPDF(NotaFiscal nota, NotaFiscalServicoGateway config, Usuario usuario) throws NotaFiscalGatewayException, GenericException, RemoteException {
        // Both checks run before any database access, so a missing note id or user id fails fast
        // with a specific message.
        if (nota == null || nota.getIdNotaFiscal() == null) {
            throw new NotaFiscalGatewayException("Nenhuma NFS-e informada para esta operação.");
        }
        if (usuario == null || usuario.getIdUsuario() == null) {
            throw new NotaFiscalGatewayException("Nenhum Usuário informado para esta operação.");
        }
        // The note is reloaded by primary key, so the status, handle and CNPJ used below come from
        // stored data, not from whatever the caller's object holds.
        nota = findByOnlyPrimaryKey(nota, usuario);

        NotaFiscalEmpresa empresa = new NotaFiscalEmpresa();
        empresa.setIdNotaFiscalEmpresa(nota.getIdNotaFiscalEmpresa());
        empresa = findByOnlyPrimaryKey(empresa, usuario);
        // A note still waiting for release or for sending has not reached the city hall yet, so
        // there is no PDF to fetch and the call stops here.
        if (NotaFiscal.NFSE_AGUARDANDO_LIBERACAO_ENVIO.equals(nota.getNfseStatus()) || NotaFiscal.NFSE_AGUARDANDO_ENVIO.equals(nota.getNfseStatus())) {
            throw new NotaFiscalGatewayException("Esta NFS-e ainda não fora enviada para a prefeitura.");
        }
        // A caller-supplied config takes priority; otherwise the gateway id stored on the note's
        // company is used, looked up without a user.
        if (config == null) {
            config = new NotaFiscalServicoGateway();
            config.setIdNotaFiscalServicoGateway(empresa.getIdNotaFiscalServicoGateway());
            config = findByOnlyPrimaryKey(config, null);
        }
        if (config == null) {
            throw new NotaFiscalGatewayException("Configuração do gateway não encontrado para a empresa da nota fiscal.");
        }
        ManagerSaasService saas = new ManagerSaasServiceImpl();
        Map<String, Object> parameters = new HashMap<String, Object>(0);
        // The alternate city description wins whenever it is non-empty; either way the name is
        // upper-cased before it is sent.
        parameters.put("NomeCidade", !Validate.isNullOrEmpty(empresa.getDescricaoCidadeAlternativa()) ? empresa.getDescricaoCidadeAlternativa().toUpperCase() : empresa.get_cidade().toUpperCase());
        parameters.put("CNPJ", StringUtil.retiraFormatacao(nota.get_cnpjPrestador()));
        parameters.put("Handle", nota.getHandle());
        parameters.put("url", "1");
        String pdfFileUri = null;
        try {
            pdfFileUri = saas.imprimePDF(nota, config, parameters, usuario);
        } catch (Exception e) {
            throw new NotaFiscalGatewayException(e);
        }

        // The service reports errors as text instead of throwing, so a null result or one
        // containing "EXCEPTION" in any letter case is treated as "no note found", and the
        // returned text is included in the message.
        if (pdfFileUri == null || pdfFileUri.toUpperCase().contains("EXCEPTION")) { // Não foi encontrada nenhuma nota...
            throw new NotaFiscalGatewayException("Nenhuma NFS-e encontrada. O erro retornado foi: \n" + pdfFileUri);
        }

        File out = null;
        InputStream is = null;
        OutputStream os = null;
        Client client = null;
        System.out.println("URL PDF: " + pdfFileUri);
        try {
            // Only the prefix is fixed. For note id 42 the file is named "nfse_42", followed by a
            // unique part added by createTempFile, with the ".pdf" suffix.
            out = File.createTempFile(FilenameUtils.removeExtension("nfse_" + nota.getIdNotaFiscal()), ".pdf");
            ClientConfig clientConfig = new DefaultClientConfig();
            // Redirects are enabled both through the config property and the client setter, and
            // RedirectFilter is added on the resource as well, so a URL that answers with a
            // redirect still yields the PDF body.
            clientConfig.getProperties().put(ClientConfig.PROPERTY_FOLLOW_REDIRECTS, true);
            client = Client.create(clientConfig);
            client.setFollowRedirects(true);
            WebResource service = client.resource(UriBuilder.fromUri(pdfFileUri).build());
            service.addFilter(new RedirectFilter());
            is = service.get(InputStream.class);
            os = new FileOutputStream(out);
            IOUtils.copy(is, os);
            os.flush();
            os.close();
            is.close();
            client.destroy();
        } catch (Exception e) {
            e.printStackTrace();
            if (client != null) {
                client.destroy();
            }
            FileUtils.deleteQuietly(out);
            out = null;
        } finally {
            // The finally block closes the streams again, so a failure at any step in the try
            // still releases them; closeQuietly tolerates a null or already-closed stream.
            IOUtils.closeQuietly(os);
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // A null return means the PDF could not be downloaded. enviarArquivoStorageGateway relies
        // on this and skips the upload when it gets null.
        if (out == null) {
            return null;
        }
        try {
            RMIFile f = new RMIFile(out);
            // The temporary file is deleted as soon as the RMIFile has been built from it, so no
            // local copy remains after a successful return.
            FileUtils.deleteQuietly(out);
            return f;
        } catch (Exception e) {
            e.printStackTrace();
            throw new NotaFiscalGatewayException(e);
        }
    }

    @Override
    public void enviarNotasLote(ArrayList<NotaFiscal> notas, NotaFiscalServicoGateway configGateway, IUsuario usuario) throws NotaFiscalGatewayException {
        throw new NotaFiscalGatewayException("Método não implementado para o Manager SaaS.");
    }

    @Override
    public void agendarCancelamentoNotasGateway(ArrayList<NotaFiscal> notas, String motivo, NotaFiscalServicoGateway config, IUsuario usuario) throws RemoteException, GenericException {
        // Only notes that are authorized and have a non-empty handle change state. Any other note
        // in the list is skipped without an error.
        for (NotaFiscal nf : notas) {
            if (NotaFiscal.NFSE_AUTORIZADA.equals(nf.getNfseStatus())) {
                if (!Validate.isNullOrEmpty(nf.getHandle())) {
                    // The note is only marked here: its status goes from authorized to awaiting
                    // cancellation, and it is flagged as being processed, with the reason stored.
                    nf.setNfseStatus(NotaFiscal.NFSE_AGUARDANDO_CANCELAMENTO);
                    nf.setStatusProcessamento(NotaFiscal.PROCESSAMENTO_EM_EXECUCAO);
                    nf.setMotivoCancelamento(motivo);
                    nf.setDadosBasicos(usuario, false);
                    update(nf, usuario);
                    // The log records the transition from NFSE_AUTORIZADA to
                    // NFSE_AGUARDANDO_CANCELAMENTO for this note.
                    registrarLog(nf, NotaFiscal.NFSE_AGUARDANDO_CANCELAMENTO, "Solicitado o cancelamento da Nota Fiscal", null, NotaFiscal.NFSE_AUTORIZADA, NotaFiscal.NFSE_AGUARDANDO_CANCELAMENTO, (Usuario) usuario, null);
                }
            }
        }
    }

    @Override
    public void forcarProcessamento(NotaFiscal nota, NotaFiscalServicoGateway configGateway, Usuario usuario) throws RemoteException, GenericException {
        // Forcing does not change the status, so the current status is logged as both old and new.
        // The entry is written before processar runs.
        registrarLog(nota, "Processamento forçado", "Forçando processamento da Nota Fiscal", null, nota.getNfseStatus(), nota.getNfseStatus(), usuario, null);
        processar(nota, configGateway, usuario, null);
    }

    @Override
    public void cancelamentoManual(NotaFiscal nota, String motivo, boolean permissaoTodosStatus, Usuario usuario) throws RemoteException, GenericException {
        // Delegates to the inherited five-argument overload, passing null as the last argument.
        cancelamentoManual(nota, motivo, permissaoTodosStatus, usuario, null);
    }

    @Override
    public RMIFile downloadXML(NotaFiscal notaFiscal, NotaFiscalServicoGateway configGateway, Usuario usuario) throws NotaFiscalGatewayException, GenericException, RemoteException {
        throw new NotaFiscalGatewayException("Método não implementado para o Manager SaaS.");
    }

    @Override
    public void validarCertificadoGateway(LinkedHashSet<Integer> idEmpresas, NotaFiscalServicoGateway config, IUsuario usuario) throws RemoteException, GenericException {
        // With no company ids there is nothing to check, so the method returns without querying.
        if (!Validate.isNotEmpty(idEmpresas)) {
            return;
        }
        // The ids are joined by StringUtil.commafyIntegers into the SQL IN list. Because they are
        // Integers, only numbers enter the clause.
        List<NotaFiscalEmpresa> notaFiscalEmpresa = findByOthersFields(new NotaFiscalEmpresa(), null, " 1=1 and ne.id_nota_fiscal_empresa in (" + StringUtil.commafyIntegers(idEmpresas) + ") ", null, null);
        // Companies with no expiry date are ignored. A positive comparison of today against the
        // expiry date marks a certificate expired: a certificate that expired yesterday fails,
        // while on the expiry day itself the comparison gives 0 and it passes.
        Optional<NotaFiscalEmpresa> empresaInvalida = notaFiscalEmpresa.stream().filter(empresa -> empresa.getDataVencimentoCertificado() != null && DateUtil.compareOnlyDates(DateUtil.getCurrentDate(), empresa.getDataVencimentoCertificado()) >= 1).findAny();
        if (empresaInvalida.isPresent()) {
            // findAny reports one offending company only, so if several have expired, the message
            // names just one of them.
            throw new GenericException("Empresa " + empresaInvalida.get().getNomeComercial() + " com certificado vencido. Verificar a configuração de empresa da nota fiscal.");
        }
    }

    @Override
    public void agendarResolverNota(NotaFiscal nota, boolean isResolverNotasCanceladas, NotaFiscalServicoGateway configGateway, IUsuario usuario) throws RemoteException, GenericException {
        NotaFiscalEmpresa empresa = new NotaFiscalEmpresa();
        empresa.setIdNotaFiscalEmpresa(nota.getIdNotaFiscalEmpresa());
        // The company is loaded with user-aware findByPrimaryKey and handed to the inherited
        // forcarResolve together with the cancelled-notes flag.
        empresa = findByPrimaryKey(empresa, (Usuario) usuario);
        forcarResolve(nota, empresa, isResolverNotasCanceladas, (Usuario) usuario);
    }

    @Override
    public void resolverNotaGateway(NotaFiscal nota, NotaFiscalServicoGateway configGateway, IUsuario usuario) throws RemoteException, GenericException, NotaFiscalGatewayException {
        throw new NotaFiscalGatewayException("Método não implementado para o Manager SaaS.");
    }

    @Override
    public Object consultaNotasPorPeriodo(String cnpj, Date dataInicial, Date dataFinal, String hashProximaPagina, NotaFiscalServicoGateway configGateway, IUsuario usuario) throws NotaFiscalGatewayException {
        throw new NotaFiscalGatewayException("Método não implementado para o Manager SaaS.");
    }

    @Override
    public void enviarNota(NotaFiscal nota, NotaFiscalServicoGateway configGateway, IUsuario usuario) throws NotaFiscalGatewayException, RemoteException, GenericException {
        throw new NotaFiscalGatewayException("Método não implementado para o Manager SaaS.");
    }

    @Override
    public void cancelarNotaGateway(NotaFiscal nota, NotaFiscalServicoGateway configGateway, IUsuario usuario) throws RemoteException, GenericException, NotaFiscalGatewayException {
        throw new NotaFiscalGatewayException("Método não implementado para o Manager SaaS.");
    }

    @Override
    public void enviarArquivoStorageGateway(NotaFiscal nota, NotaFiscalServicoGateway configGateway, IUsuario usuario, Transaction trxx) throws RemoteException, GenericException {
        StorageManager sm = ObjectManagerServerCache.getInstance().getInstance(StorageManager.class);
        // closeConnection also means this method owns the transaction: only then does it commit
        // and close it. A caller-supplied transaction is left for the caller to commit.
        boolean closeConnection = false;
        ArrayList<StorageFile> files = new ArrayList<>();
        if (trxx == null) {
            trxx = DataModulo.newTransaction();
            closeConnection = true;
        }
        try {
            // startTransaction is called even on a caller's transaction, and the PDF download
            // happens inside it, so a download error rolls back this work too.
            trxx.startTransaction();
            String nomeArquivo = "";

            // Arquivo PDF
            RMIFile pdf = downloadPDF(nota, configGateway, (Usuario) usuario);
            NotaFiscalArquivo arqPdf = null;
            if (pdf != null) {
                // The stored name is "NFSE_" followed by the RMIFile's file name.
                nomeArquivo = "NFSE_" + pdf.getFileName() + "";
                arqPdf = new NotaFiscalArquivo();
                arqPdf.setIdNotaFiscalArquivo(getGen(arqPdf));
                arqPdf.setIdNotaFiscal(nota.getIdNotaFiscal());
                arqPdf.setNomeArquivo(nomeArquivo);
                arqPdf.setStatus(Status.ATIVO);
                arqPdf.setDadosBasicos(usuario, true);
                // The row is inserted before the upload. If uploadFilesS3V2 throws, the insert is
                // rolled back with the transaction.
                trxx.insert(arqPdf, usuario);
                StorageFile uploadedFile = sm.uploadFilesS3V2(arqPdf, pdf, usuario);
                // Each successful upload is tracked so the catch block can undo it in storage,
                // since a database rollback does not reach stored files.
                files.add(uploadedFile);
            }
            if (closeConnection) {
                trxx.commitTransaction();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Storage rollbacks run before the database rollback. A failure in either is only
            // printed, so the original exception is still the one wrapped and thrown.
            for (StorageFile uploadedFile : files) {
                try {
                    sm.rollbackTransactionFile(uploadedFile, usuario);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
            try {
                trxx.rollbackTransaction();
            } catch (SQLException e1) {
                e1.printStackTrace();
            }
            throw new GenericException(e);
        } finally {
            try {
                // Only a connection this method opened is closed. A failure while closing it is
                // rethrown as GenericException.
                if (closeConnection) {
                    trxx.closeConnection();
                }
            } catch (SQLException e1) {
                e1.printStackTrace();
                throw new GenericException(e1);
            }
        }
    }
}

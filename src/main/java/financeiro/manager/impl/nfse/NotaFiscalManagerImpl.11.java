package financeiro.manager.impl.nfse;

import base.beansutils.EmailAnexo;
import base.beansutils.EmailObject;
import base.manager.mail.IFacadeContaEmail;
import base.persistencia.tables.TemplateEmail;
import base.persistencia.tables.config.ContaEmail;
import base.persistencia.tables.file.RMIFile;
import base.persistencia.tables.permissoes.Org;
import base.persistencia.tables.permissoes.Usuario;
import base.util.StringUtil;
import base.util.mail.BaseEmailWrapper;
import base.util.validate.Validate;
import financeiro.manager.email.EmailFinanceiroManager;
import financeiro.manager.nfse.NotaFiscalManager;
import financeiro.nfse.saas.beans.NFSeConsulta;
import financeiro.persistencia.tables.nsfe.NotaFiscal;
import financeiro.persistencia.tables.nsfe.NotaFiscalEmpresa;
import financeiro.persistencia.tables.nsfe.NotaFiscalLog;
import financeiro.persistencia.tables.nsfe.NotaFiscalServicoGateway;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.rmi.RemoteException;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import jdaap.exceptions.GuiException;
import jdaap.gui.components.data.DateUtil;

import org.apache.commons.io.IOUtils;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManagerServerCache;
import swa.persistency.manager.impl.ObjectManagerImpl;

/**
 * NFS-e operations: manual cancellation, e-mailing the PDF of an authorized note, and mapping
 * gateway returns onto note status.
 */
public class NotaFiscalManagerImpl extends ObjectManagerImpl implements NotaFiscalManager {
	//Usados para transformar os dados de data de string para Timestamp
	protected static final SimpleDateFormat SDF_DATA_AUTORIZACAO = new SimpleDateFormat("dd/MM/yyyy");
	/**
	 * Both read day/month/year only, so the resulting Timestamp is midnight of that day in the
	 * server's default time zone.
	 */
	protected static final SimpleDateFormat SDF_DATA_CANCELAMENTO = new SimpleDateFormat("dd/MM/yyyy");

    @Override
    public NotaFiscal cancelamentoManual(NotaFiscal nota, String motivo, boolean permissaoTodosStatus, Usuario usuario, Transaction trxx) throws RemoteException, GenericException {
        // Any failure in the lookup or the checks, including the "not found" error, leaves wrapped
        // in a new GenericException.
        try {
            nota = (NotaFiscal) findByOnlyPrimaryKey(nota, usuario);
            if (nota == null || nota.getIdNotaFiscal() == null)
                throw new GenericException("NFS-e não encontrada.");

            // A note already in a final cancelled or discarded state comes back unchanged with no
            // new log, so repeated calls have no further effect.
            if (StringUtil.in(nota.getNfseStatus(), new Object[]{NotaFiscal.NFSE_CANCELADA, NotaFiscal.NFSE_CANCELADA_MANUALMENTE, NotaFiscal.NFSE_DESCARTADA, NotaFiscal.NFSE_CANCELADA_POR_EXCESSO_TENTATIVAS}))
                return nota;

            // Without permissaoTodosStatus, only notes awaiting release for sending can be
            // cancelled. Any other status returns the note untouched, with no error.
            if (!NotaFiscal.NFSE_AGUARDANDO_LIBERACAO_ENVIO.equals(nota.getNfseStatus())) {
                if (!permissaoTodosStatus)
                    return nota;
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new GenericException(e);
        }

        // The transaction is owned here only when the caller passes none. A caller's transaction
        // is never committed or closed here and must be committed by the caller, but it is still
        // rolled back on failure.
        boolean closeConnection = false;
        if (trxx == null) {
            trxx = DataModulo.newTransaction();
            closeConnection = true;
        }
        try {
            trxx.startTransaction();
            // The log is inserted before the note update, in the same transaction. Its previous
            // status comes from the row reloaded above, not from the caller's copy.
            NotaFiscalLog log = new NotaFiscalLog();
            log.setIdNotaFiscal(nota.getIdNotaFiscal());
            log.setDescricao("Cancelado Manualmente pelo Usuário");

            log.setDadosBasicos(usuario, true);
            log.setNfseStatusAnterior(nota.getNfseStatus());
            log.setNfseStatusNovo(NotaFiscal.NFSE_CANCELADA_MANUALMENTE);
            log.setOperacao(NotaFiscal.NFSE_CANCELADA_MANUALMENTE);
            log.setDataRegistro(DateUtil.getTimestamp());
            log.setMensagemRetorno("");
            trxx.insert(log, usuario);

            nota.setMotivoCancelamento(motivo);
            nota.setDataCancelamento(new Timestamp(Calendar.getInstance().getTimeInMillis()));
            nota.setNfseStatus(NotaFiscal.NFSE_CANCELADA_MANUALMENTE);
            nota.setStatusProcessamento(NotaFiscal.PROCESSAMENTO_CONCLUIDO);
            nota.setProcessando(0);
            nota.setSituacao("INATIVA");
            nota.setIdUsuarioCancelamento(usuario.getIdUsuario());
            trxx.update(nota, usuario);

            if (closeConnection)
                trxx.commitTransaction();

            return nota;
        } catch (Exception e) {
            e.printStackTrace();
            try {
                trxx.rollbackTransaction();
            } catch (SQLException e1) {
                e1.printStackTrace();
            }
            throw new GenericException(e);
        } finally {
            try {
                if (closeConnection)
                    trxx.closeConnection();
            } catch (SQLException e) {
                e.printStackTrace();
                throw new GenericException(e);
            }
        }
    }

    /**
     * Same as the full overload with isThrowException false: a missing account or a failed
     * delivery does not raise.
     */
    @Override
    public void enviarEmail(NotaFiscal nota, NotaFiscalServicoGateway config, Usuario usuario, Org org, boolean isRefreshObjects) throws RemoteException, GenericException {
        enviarEmail(nota, config, usuario, org, isRefreshObjects, false);
    }

    @Override
    public void enviarEmail(NotaFiscal nota, NotaFiscalServicoGateway config, Usuario usuario, Org org, boolean isRefreshObjects, boolean isThrowException) throws RemoteException, GenericException {

        if (nota == null || nota.getIdNotaFiscal() == null)
            throw new GenericException("Nenhuma NFS-e informada para esta operação.");

        if (usuario == null || usuario.getIdUsuario() == null)
            throw new GenericException("Nenhum Usuário informado para esta operação.");

        if (org == null || org.getIdOrg() == null)
            throw new GenericException("Nenhuma Org informada para esta operação.");

        // config may be omitted when the note carries a gateway id; it is then loaded without a
        // user.
        if (config == null && nota.get_idNotaFiscalServicoGateway() == null) {
            throw new GenericException("Nenhuma Configuração do gateway da NFS-e informada para esta operação.");
        }

        if (config == null) {
            config = new NotaFiscalServicoGateway();
            config.setIdNotaFiscalServicoGateway(nota.get_idNotaFiscalServicoGateway());
            config = (NotaFiscalServicoGateway) findByOnlyPrimaryKey(config, null);
        }

        if (config == null || config.getIdNotaFiscalServicoGateway() == null)
            throw new GenericException("Nenhuma Configuração do gateway da NFS-e informada para esta operação.");

        EmailFinanceiroManager em = (EmailFinanceiroManager) ObjectManagerServerCache.getInstance().newInstance(EmailFinanceiroManager.class);
        try {
            // Recuperar conta de e-mail
            IFacadeContaEmail fce = (IFacadeContaEmail) ObjectManagerServerCache.getInstance().newInstance(IFacadeContaEmail.class);
            ContaEmail conta = fce.getEmailContaNFSE(org.getIdOrg());
            // A missing account stops the send only when isThrowException is set; otherwise null
            // is passed on to the e-mail wrapper.
            if (conta == null && isThrowException) {
                throw new GenericException("Nenhuma conta de e-mail foi configurada para o módulo de NFS-e ou definida como padrão");
            }

            // The refresh runs after the account lookup, so the status check below sees the stored
            // status only when refresh is requested.
            if (isRefreshObjects) {
                nota = (NotaFiscal) super.findByOnlyPrimaryKey(nota, usuario);
                config = (NotaFiscalServicoGateway) super.findByOnlyPrimaryKey(config, usuario);
            }

            // This check applies whatever isThrowException is. Every failure in this block, this
            // one included, leaves as GuiException.
            if (!NotaFiscal.NFSE_AUTORIZADA.equals(nota.getNfseStatus()))
                throw new GenericException("Somente NFS-e autorizadas podem ser enviadas por e-mail.");

            RMIFile file = downloadPDF(nota, config, usuario);

            // The temp path depends only on the bare file name, so sends of files with the same
            // name share one path.
            String toSave = System.getProperty("java.io.tmpdir") + File.separator + file.getOnlyFileName();

            File novo = new File(toSave);
            OutputStream output = new FileOutputStream(novo);
            IOUtils.write(file.getContent(), output);
            output.flush();
            output.close();

            TemplateEmail templateEmail = null;
            NotaFiscalEmpresa empresa = new NotaFiscalEmpresa();
            empresa.setIdNotaFiscalEmpresa(nota.getIdNotaFiscalEmpresa());
            empresa = (NotaFiscalEmpresa) findByPrimaryKey(empresa, null);

            if (empresa.getIdTemplateEmail() != null) {
                templateEmail = new TemplateEmail();
                templateEmail.setIdTemplateEmail(empresa.getIdTemplateEmail());
                templateEmail = (TemplateEmail) findByPrimaryKey(templateEmail, null);
            }

            // With a template, the title and message come from it and the footer is also run
            // through tag replacement. Without one, the title is fixed and the greeting depends on
            // whether the tomador is FISICA.
            EmailObject email = BaseEmailWrapper.getEmailObject(templateEmail, nota, conta);
            if (templateEmail != null) {
                email.setMensagem(nota.processTagsReplacing(nota, templateEmail.getMensagem()));
                email.setTitulo(nota.processTagsReplacing(nota, templateEmail.getTitulo()));
                email.setRodape(nota.processTagsReplacing(nota, email.getRodape()));
            } else {
                email.setTitulo("NFS-e");
                if ("FISICA".equals(nota.get_tipoPessoaTomador())) {
                    email.setMensagem(nota.processTagsReplacing(nota, "Prezad<GENERO> <b><NOME>, segue em anexo a sua NFS-e."));
                } else {
                    email.setMensagem(nota.processTagsReplacing(nota, "Prezado <b><NOME_IMPRESSAO>, segue em anexo a sua NFS-e."));
                }
            }

            EmailAnexo ae = new EmailAnexo();
            ae.setDadosBasicos(usuario, true);
            ae.setFile(novo);
            // The path above uses getOnlyFileName, while the attachment is shown under
            // getFileName.
            ae.setFilename(file.getFileName());
            email.getAnexos().add(ae);

            ArrayList<EmailObject> response = em.enviarEmail(email, usuario);
            // Delivery results are checked only with isThrowException set. The first recipient
            // whose status is not ENVIO_REALIZADO aborts; a null or empty response counts as sent.
            if (Validate.isNotEmpty(response)) {
                for (EmailObject e : response) {
                    if (isThrowException && !"ENVIO_REALIZADO".equals(e.getStatus())) {
                        throw new GuiException("Não foi possível enviar a NFS-e para o tomador com o e-mail: " + e.getToEmail());
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            throw new GuiException(e);
        }
    }

	/**
	 * Maps the gateway's consultation result onto the note in memory only; nothing is saved here.
	 * A null result returns the note unchanged. Empty fields never overwrite stored values.
	 */
	protected NotaFiscal processaRetornoTecnoSpeed(NotaFiscal nota, NFSeConsulta retorno, NotaFiscalServicoGateway config) throws GenericException, RemoteException {
    	if(retorno == null){
    	    return nota;
        }
    	System.out.println(retorno.toString());

    	if(! Validate.isNullOrEmpty(retorno.getHandle())){
    		nota.setHandle(retorno.getHandle());
    	}

    	if(!Validate.isNullOrEmpty(retorno.getIdintegracao())){
    		nota.setIdIntegracao(retorno.getIdintegracao());
    	}

    	if(!Validate.isNullOrEmpty(retorno.getMotivo())){
    		// Removes the exception prefix and every '?' character from the message before storing
    		// it.
    		nota.setRetorno(retorno.getMotivo().replace("EspdManNFSeScriptsConverterException,", "").replace("?",""));
    	}

        if(!Validate.isNullOrEmpty(retorno.getNprotocolo())){
    		nota.setNumeroProtocolo(retorno.getNprotocolo());
    	}

    	// Lote and RPS are replaced only when the return has a non-empty value that differs from
    	// the stored one.
    	if(!Validate.isNullOrEmpty(retorno.getNlote()) && ! retorno.getNlote().equals(nota.getLote())){
    		nota.setLote(retorno.getNlote());
    	}

    	if(! Validate.isNullOrEmpty(retorno.getNrps()) && ! retorno.getNrps().equals(nota.getNumeroRps())){
    		nota.setNumeroRps(retorno.getNrps());
    	}


    	// Concluded states (DISPENSADA, CANCELADA, DENEGADA, AUTORIZADA) set processando to 0.
    	// Empty, PENDENTE, ENVIADA, REGISTRADA, GERADA and REJEITADA keep it at 1. Any other
    	// situação leaves the status fields as they were.
    	if(Validate.isNullOrEmpty(retorno.getSituacao())){
    		nota.setNfseStatus(NotaFiscal.NFSE_AGUARDANDO_CONSULTA);
            nota.setStatusProcessamento(NotaFiscal.PROCESSAMENTO_EM_EXECUCAO);
            nota.setProcessando(1);
    	}else if ("PENDENTE".equals(retorno.getSituacao())){
            nota.setNfseStatus(NotaFiscal.NFSE_PENDENTE);
            nota.setStatusProcessamento(NotaFiscal.PROCESSAMENTO_EM_EXECUCAO);
            nota.setProcessando(1);
    	} else if("DISPENSADA".equals(retorno.getSituacao())){
            nota.setNfseStatus(NotaFiscal.NFSE_DISPENSADA);
            nota.setStatusProcessamento(NotaFiscal.PROCESSAMENTO_CONCLUIDO);
            nota.setProcessando(0);
    	}  else if ("ENVIADA".equals(retorno.getSituacao())) {
    		nota.setNfseStatus(NotaFiscal.NFSE_ENVIADA);
            nota.setStatusProcessamento(NotaFiscal.PROCESSAMENTO_EM_EXECUCAO);
            nota.setProcessando(1);
    	} else if ("CANCELADA".equals(retorno.getSituacao())) {
    		nota.setNfseStatus(NotaFiscal.NFSE_CANCELADA);
            nota.setStatusProcessamento(NotaFiscal.PROCESSAMENTO_CONCLUIDO);
            nota.setProcessando(0);
    		if(! Validate.isNullOrEmpty(retorno.getDtcancelamento())){
    			try {
					// Any parse failure is only printed; the note stays cancelled with its
					// previous cancellation date.
					nota.setDataCancelamento(new Timestamp(SDF_DATA_CANCELAMENTO.parse(retorno.getDtcancelamento()).getTime()));
				} catch (Exception e) {
					e.printStackTrace();
				}
    		}
    	} else if ("REGISTRADA".equals(retorno.getSituacao())) {
    		nota.setNfseStatus(NotaFiscal.NFSE_REGISTRADA);
            nota.setStatusProcessamento(NotaFiscal.PROCESSAMENTO_EM_EXECUCAO);
            nota.setProcessando(1);
    	} else if ("GERADA".equals(retorno.getSituacao())) {
    		nota.setNfseStatus(NotaFiscal.NFSE_GERADA);
            nota.setStatusProcessamento(NotaFiscal.PROCESSAMENTO_EM_EXECUCAO);
            nota.setProcessando(1);
    	} else if ("DENEGADA".equals(retorno.getSituacao())) {
    		nota.setNfseStatus(NotaFiscal.NFSE_DENEGADA);
            nota.setStatusProcessamento(NotaFiscal.PROCESSAMENTO_CONCLUIDO);
            nota.setProcessando(0);

        } else if("REJEITADA".equals(retorno.getSituacao())){
            nota.setNfseStatus(NotaFiscal.NFSE_REJEITADA);
            nota.setStatusProcessamento(NotaFiscal.PROCESSAMENTO_EM_EXECUCAO);
            nota.setProcessando(1);
        } else if ("AUTORIZADA".equals(retorno.getSituacao())) {
    		nota.setNfseStatus(NotaFiscal.NFSE_AUTORIZADA);
    		nota.setNumero(retorno.getNnota());
            nota.setStatusProcessamento(NotaFiscal.PROCESSAMENTO_CONCLUIDO);
            nota.setProcessando(0);

        	if(Validate.isNullOrEmpty(nota.getNumeroRps())){
        		nota.setNumeroRps(retorno.getNrps());
        	}

    		if(! Validate.isNullOrEmpty(retorno.getDtautorizacao())){
    			try {
					// Only ParseException is caught here. On failure, a stored authorization date
					// from an earlier return is kept and still drives the check below.
					nota.setDataAutorizacao(new Timestamp(SDF_DATA_AUTORIZACAO.parse(retorno.getDtautorizacao()).getTime()));
				} catch (ParseException e) {
					e.printStackTrace();
				}
    		}

    		if(nota.getDataAutorizacao() != null){
                NotaFiscalEmpresa empresa = new NotaFiscalEmpresa();
                empresa.setIdNotaFiscalEmpresa(nota.getIdNotaFiscalEmpresa());
                try {
                    empresa = (NotaFiscalEmpresa) super.findByOnlyPrimaryKey(empresa, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // If the lookup above throws, the unloaded object still carries the id from the
                // note and passes this check; only a missing id or a null result aborts the whole
                // mapping.
                if(empresa == null || empresa.getIdNotaFiscalEmpresa() == null){
                    throw new GenericException("Empresa da NFSe não foi encontrada para realizar esta operação.");
                }

	    		// A flag value of 1 skips this rule. Otherwise an authorization day earlier than
	    		// the emission day (time of day ignored) turns the note into REJEITADA, stamps
	    		// cancellation data and clears the number. getDataEmissao must be set for this
	    		// comparison.
	    		if(! Validate.eq(empresa.getNaoValidarDataAutorizacao(), 1)){
	    			if(DateUtil.compareOnlyDates(new java.util.Date(nota.getDataAutorizacao().getTime()), new java.util.Date(nota.getDataEmissao().getTime())) < 0){
				    	nota.setNfseStatus(NotaFiscal.NFSE_REJEITADA);
			            nota.setStatusProcessamento(NotaFiscal.PROCESSAMENTO_EM_EXECUCAO);
				    	nota.setRetorno("Nenhuma NFS-e pode ser autorizada antes da sua emissão/competência: " + (nota.getRetorno() == null ? "sem mensagem de retorno da prefeitura." : nota.getRetorno()));

				    	nota.setMotivoCancelamento("O lote e/ou número é referente a uma nfs-e antiga. Cancelada automaticamente pelo sistema JACAD");
				    	nota.setDataCancelamento(new Timestamp(Calendar.getInstance().getTimeInMillis()));
				    	nota.setSituacao("INATIVA");
				    	nota.setNumero(null);
		            }
	    		}
    		}
    	}

    	return nota;
    }

    /**
     * Returns false for authorized, any cancelled, discarded, dispensed, denied and
     * batch-send-error notes. Every other status, null included, returns true.
     */
    private boolean isPodeAlterarNFSE(NotaFiscal nota){

        if(NotaFiscal.NFSE_AUTORIZADA.equals(nota.getNfseStatus())){
            return false;
        } else if (NotaFiscal.NFSE_CANCELADA.equals(nota.getNfseStatus()) || NotaFiscal.NFSE_CANCELADA_MANUALMENTE.equals(nota.getNfseStatus()) || NotaFiscal.NFSE_CANCELADA_POR_EXCESSO_TENTATIVAS.equals(nota.getNfseStatus())) {
            return false;
        } else if(NotaFiscal.NFSE_DESCARTADA.equals(nota.getNfseStatus())){
            return false;
        } else if(NotaFiscal.NFSE_DISPENSADA.equals(nota.getNfseStatus())){
            return false;
        } else if(NotaFiscal.NFSE_DENEGADA.equals(nota.getNfseStatus())){
            return false;
        } else if(NotaFiscal.NFSE_ERRO_ENVIO_LOTE.equals(nota.getNfseStatus())){
            return false;
        }

        return true;

    }
}

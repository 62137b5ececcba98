package financeiro.manager.impl.nfse;
import base.persistencia.tables.permissoes.Usuario;
import base.util.StringUtil;
import base.util.validate.Validate;
import financeiro.manager.nfse.NotaFiscalGatewayManager;
import financeiro.manager.nfse.NotaFiscalManager;
import financeiro.nfse.ManagerSaasService;
import financeiro.nfse.ManagerSaasServiceV2;
import financeiro.nfse.impl.ManagerSaasAuthenticationException;
import financeiro.nfse.impl.ManagerSaasNfseExistenteException;
import financeiro.nfse.impl.ManagerSaasValidacaoException;
import financeiro.nfse.impl.NotaFiscalLoteException;
import financeiro.nfse.saas.beans.NFSeConsulta;
import financeiro.persistencia.tables.nsfe.NotaFiscal;
import financeiro.persistencia.tables.nsfe.NotaFiscalEmpresa;
import financeiro.persistencia.tables.nsfe.NotaFiscalLote;
import financeiro.persistencia.tables.nsfe.NotaFiscalServicoGateway;
import java.rmi.RemoteException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import kong.unirest.UnirestException;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManagerServerCache;
import swa.persistency.manager.impl.ObjectManagerImpl;

public class NotaFiscalManagerImpl extends ObjectManagerImpl implements NotaFiscalManager {

	protected NotaFiscal transmitir(NotaFiscal nota, NotaFiscalServicoGateway config, NotaFiscalEmpresa empresa, Usuario usuario, ManagerSaasService saas) throws RemoteException, GenericException {
		String response = null;
		try {
			Map<String, Object> parameters = new HashMap<>(0);

			LinkedList<String> tx2 = geraTx2(nota, usuario);
			parameters.put("arquivo", 
					tx2ToParameterString(tx2));
			// The note is marked as sent before the remote call, and the catch block sets it back
			// to 0 so a failed call leaves the note ready to be sent again.
			nota.setEnviada(1);
	        response = saas.envia(nota, config, parameters, usuario);
	        System.out.println("RESPONSE ENVIO TECNOSPEED: "+response);
	        if(response.contains("Read timed out")) {
				throw new GenericException("Erro na resposta do servidor: " + response);	
	        }
			if (response != null && !response.toUpperCase().startsWith("EXCEPTION")) {
				NFSeConsulta nf = (NFSeConsulta) StringUtil.csvToObject(response, ",", "handle,nlote,nnota,motivo", NFSeConsulta.class);
				if(response.contains("Nota Rejeitada") ||
						response.contains("Lote de Notas Rejeitado Pelo Servidor")) {
					nota.setNfseStatus(NotaFiscal.NFSE_REJEITADA);
				}
				if(response.contains("Lote ainda em processamento")) {
					nota.setNfseStatus(NotaFiscal.NFSE_ENVIADA);
				}
				nota.setRetorno(nf.getMotivo().replace("\\delimiter", ""));
				if (!Validate.isNullOrEmpty(nf.getHandle()))
					nota.setHandle(nf.getHandle());
				if (!Validate.isNullOrEmpty(nf.getNlote())) 
					nota.setLote(nf.getNlote());
				if (!Validate.isNullOrEmpty(nf.getNrps())) 
					nota.setNumeroRps(nf.getNrps());
				// This check comes after the rejection and processing checks, so an authorized
				// response overrides them; the note is then re-queried by its integration id to
				// fill in the final return data.
				if(response.toUpperCase().contains("AUTORIZADA")) {
  				    nota.setNfseStatus(NotaFiscal.NFSE_AUTORIZADA);
  				    NFSeConsulta retorno = findByIdIntegracao(nota, config, empresa, usuario, saas);
  				    nota = processaRetornoTecnoSpeed(nota, retorno, config);
				}
				 ((NotaFiscalGatewayManager)ObjectManagerServerCache.getInstance().getInstance(NotaFiscalGatewayManager.class)).
				 agendarArmazenamentoArquivosStorage(nota, null, usuario);
			} else if(response != null && !response.toUpperCase().startsWith("Nota Rejeitada")){
				NFSeConsulta nf = (NFSeConsulta) StringUtil.csvToObject(response, ",", "handle,nlote,nnota,motivo", NFSeConsulta.class);
				if(response.toUpperCase().contains("REJEITADO")) {
					nota.setNfseStatus(NotaFiscal.NFSE_REJEITADA);
				}
				nota.setRetorno(nf != null  && !Validate.isNullOrEmpty(nf.getMotivo()) ? nf.getMotivo().replace("\\delimiter", "") : "");
			}
			else {
				nota.setNfseStatus(NotaFiscal.NFSE_AGUARDANDO_CONSULTA);
				nota.setDataTransmissao(new Timestamp(Calendar.getInstance().getTimeInMillis()));
				nota.setRetorno("NFS-e enviada com sucesso para prefeitura.");
			}
		} catch (Exception e) {
			e.printStackTrace();
			response = e.getMessage();
			nota.setNfseStatus(NotaFiscal.NFSE_AGUARDANDO_ENVIO);
			nota.setEnviada(0);
			if (!Validate.isNullOrEmpty(e.getMessage()) && (e.getMessage().contains("Erro ao Enviar") || 
					                                        e.getMessage().contains("Read time") ||
					                                        e.getMessage().contains("EspdManNFSeSignatureException"))) {
				// The exception message is read as CSV with the fields "handle,motivo", so the
				// second comma-separated field becomes the stored reason.
				NFSeConsulta nf = (NFSeConsulta) StringUtil.csvToObject(response, ",", "handle,motivo", NFSeConsulta.class);
				nota.setRetorno(nf.getMotivo());
				// This cleaned text is only used for the log written in the finally block.
				response = response.replace("EspdManNFSeSignatureException", "").replace(",", "").replace("Erro ao Assinar: ", "");
				return nota;
			}
			nota.setRetorno(e.getMessage());
		} finally {
			// The finally block logs every outcome, including the early return in the catch block,
			// so the log always records the status the note ended with.
			registrarLog(nota, NotaFiscal.NFSE_ENVIADA,  "Trasmitiu a nota fiscal #" + nota.getIdNotaFiscal(), response, NotaFiscal.NFSE_AGUARDANDO_ENVIO, nota.getNfseStatus(), usuario, null);
		}
		return nota;
	}
	
	protected NotaFiscalLote transmitirLote(NotaFiscalLote lote, NotaFiscalServicoGateway config, NotaFiscalEmpresa empresa, 
			Usuario usuario, ManagerSaasServiceV2 saas) throws RemoteException, GenericException, ManagerSaasAuthenticationException, ManagerSaasValidacaoException, ManagerSaasNfseExistenteException, NotaFiscalLoteException {
		String response = null;
		try {
			Map<String, Object> parameters = new HashMap<>(0);

			LinkedList<String> tx2 = geraTx2Lote(lote, usuario);
			parameters.put("arquivo", 
					tx2ToParameterString(tx2));
	        response = saas.enviaLote(empresa, config, parameters, usuario);
	        System.out.println("RESPONSE ENVIO TECNOSPEED: "+response);
	        if(response.contains("Read timed out")) 
				throw new GenericException("Erro na resposta do servidor: " + response);	

	        List<NFSeConsulta> notas = null;
	        
			if (response != null && !response.toUpperCase().startsWith("EXCEPTION")) {
				notas = handleRetornoLoteNFSE(response, "\n", "handle,nlote,nnota,motivo");
				lote.setStatus("ENVIADO");
				lote.setEnviado(1);
				// The lot number is taken from the first returned row.
				lote.setNumeroLote(notas.get(0).getNlote());
				
				// The lot is saved as ENVIADO here, before the rejection and processing checks
				// below; statuses set after this line are only on the returned object.
				update(lote,usuario);
				
				if(response.contains("Nota Rejeitada") ||
						response.contains("Lote de Notas Rejeitado Pelo Servidor")) {
	  				lote.setStatus("REJEITADO");
	  				for(NotaFiscal nota : lote.getNotas()) {
	  					nota.setNfseStatus(NotaFiscal.NFSE_REJEITADA);
	  				}
	  				lote.setRetorno(response);
				}
				if(response.contains("Lote ainda em processamento")) {
				    for(NotaFiscal nota : lote.getNotas()) 
  				        nota.setNfseStatus(NotaFiscal.NFSE_ENVIADA);
  				    
  				    lote.setRetorno(response);
  				}
				if(response.toUpperCase().contains("AUTORIZADA")) {
	  				lote.setRetorno(response);
				}
			} else {
				lote.setStatus("REJEITADO");
				lote.setRetorno(response);
				// Each note is marked as finished processing so it is no longer treated as in
				// progress.
				for(NotaFiscal nota : lote.getNotas()) {
  					nota.setNfseStatus(NotaFiscal.NFSE_ERRO_ENVIO_LOTE);
  					nota.setProcessando(0);
  					nota.setStatusProcessamento(NotaFiscal.PROCESSAMENTO_CONCLUIDO);
  				}
			}
		} catch (UnirestException e) {
			response = e.getMessage();
			lote.setRetorno(e.getMessage());
			throw e;
		} catch (ManagerSaasValidacaoException e) {
			throw e;
		} catch (ManagerSaasAuthenticationException e) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			response = e.getMessage();
			lote.setStatus("AGUARDANDO_ENVIO");
			lote.setEnviado(0);
			if (Validate.isNullOrEmpty(e.getMessage()) || (!e.getMessage().contains("Erro ao Enviar") && 
					!e.getMessage().contains("Read time") &&
					!e.getMessage().contains("EspdManNFSeSignatureException"))) {
				lote.setRetorno(e.getMessage());
				
			} else {
				NFSeConsulta nf = (NFSeConsulta) StringUtil.csvToObject(response, ",", "handle,motivo", NFSeConsulta.class);
				lote.setRetorno(nf.getMotivo());
				response = response.replace("EspdManNFSeSignatureException", "").replace(",", "").replace("Erro ao Assinar: ", "");
			}
			throw e;
		} finally {
			registrarLogLote(lote, "ENVIADO",  "Trasmitiu o lote de nota fiscal #" + lote.getIdNotaFiscalLote(), response, "AGUARDANDO_ENVIO", lote.getStatus(), usuario, null);
		}
		return lote;
	}


	
	protected NotaFiscal descartar(NotaFiscal nota, NotaFiscalServicoGateway config, Usuario usuario, ManagerSaasService saas) throws RemoteException, GenericException {
		// A note without a handle has never been accepted by the integrator, so there is nothing
		// to discard.
		if(Validate.isNullOrEmpty(nota.getHandle())) 
			throw new GenericException("A NFS-e informada não possui Handle ainda, e por isto não pode ser descartada ainda.");
		try {
			NotaFiscalEmpresa empresa = new NotaFiscalEmpresa();
			empresa.setIdNotaFiscalEmpresa(nota.getIdNotaFiscalEmpresa());
			try {
				// A lookup failure is only printed; the null check below turns it into the error
				// shown to the user.
				empresa = (NotaFiscalEmpresa) super.findByOnlyPrimaryKey(empresa, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(empresa==null || empresa.getIdNotaFiscalEmpresa() == null) 
				throw new GenericException("Empresa da NFSe não foi encontrada para realizar esta operação.");
			Map<String, Object> parameters = new HashMap<>(0);
			// An alternate city name takes precedence over the registered city, and both are sent
			// in upper case.
			parameters.put("NomeCidade", (!Validate.isNullOrEmpty(empresa.getDescricaoCidadeAlternativa()) ? empresa.getDescricaoCidadeAlternativa().toUpperCase() : empresa.get_cidade().toUpperCase())); 
			parameters.put("cnpj", StringUtil.retiraFormatacao(nota.get_cnpjPrestador()));
			parameters.put("Handle", nota.getHandle());
			String response = saas.descarta(nota, config, parameters, usuario);
			System.out.println("RESPONSE DESCARTE: "+response);

			// Only a response starting with "OK" counts as a successful discard; anything else
			// leaves the note waiting to be discarded.
			if(response != null && response.startsWith("OK")) {
				nota.setDataCancelamento(new Timestamp(Calendar.getInstance().getTimeInMillis()));
				nota.setSituacao("INATIVA");
				nota.setNfseStatus(NotaFiscal.NFSE_DESCARTADA);
				nota.setStatusProcessamento(NotaFiscal.PROCESSAMENTO_CONCLUIDO);
				nota.setProcessando(0);
				// devolve as sequências de RPS e de lote da empresa
				executeQuery("update tb_generators set valor= valor-1 where gen = 'nfse_sequencia_rps"+StringUtil.retiraFormatacao(empresa.getCnpj())+"' ", usuario);
				executeQuery("update tb_generators set valor= valor-1 where gen = 'nfse_sequencia_lote"+StringUtil.retiraFormatacao(empresa.getCnpj())+"' ", usuario);
			} else {
				nota.setNfseStatus(NotaFiscal.NFSE_AGUARDANDO_DESCARTE);	
			}
			nota.setRetorno(response);
		} catch (Exception  e) {
			e.printStackTrace();
			// If the integrator cannot find the note, it ends in the same discarded state, but its
			// stored return text is left unchanged.
			if(e.getMessage() != null && e.getMessage().contains("Nenhuma NFS-e foi encontrada")){
				nota.setDataCancelamento(new Timestamp(Calendar.getInstance().getTimeInMillis()));
				nota.setSituacao("INATIVA");
				nota.setNfseStatus(NotaFiscal.NFSE_DESCARTADA);
				nota.setStatusProcessamento(NotaFiscal.PROCESSAMENTO_CONCLUIDO);
				nota.setProcessando(0);
				return nota;
			}
			nota.setNfseStatus(NotaFiscal.NFSE_AGUARDANDO_DESCARTE);	
			nota.setRetorno(e.getLocalizedMessage());
		} finally {
			registrarLog(nota, NotaFiscal.NFSE_AGUARDANDO_DESCARTE,  "Solicitou o descarte da nota fiscal", nota.getRetorno(), NotaFiscal.NFSE_AGUARDANDO_DESCARTE, nota.getNfseStatus(), usuario, null);
		}
		return nota;
	}


	protected NotaFiscal cancelar(NotaFiscal nota, NotaFiscalServicoGateway config, NotaFiscalEmpresa empresa, Usuario usuario, ManagerSaasService saas) throws RemoteException, GenericException {
		if(Validate.isNullOrEmpty(nota.getHandle())) 
			throw new GenericException("A NFS-e informada não possui Handle ainda, e por isto não pode ser cancelada ainda.");
		String response = "";
		try {
			Map<String, Object> parameters = new HashMap<>(0);
			parameters.put("NomeCidade", (!Validate.isNullOrEmpty(empresa.getDescricaoCidadeAlternativa()) ? empresa.getDescricaoCidadeAlternativa().toUpperCase() : empresa.get_cidade().toUpperCase())); 
			parameters.put("cnpj", StringUtil.retiraFormatacao(nota.get_cnpjPrestador()));
			parameters.put("Handle", nota.getHandle());
			if(!Validate.isNullOrEmpty(empresa.getCodigoCancelamento()))
				parameters.put("CodigoCancelamento", StringUtil.retiraFormatacao(empresa.getCodigoCancelamento()));
			response = saas.cancela(nota, config, parameters, usuario);
			System.out.println("RESPONSE CANCELAR: "+response);
			// The status is set to awaiting query before the response is parsed and only becomes
			// CANCELADA when the reason reports homologation. If an exception occurs earlier, the
			// status is left unchanged.
			nota.setNfseStatus(NotaFiscal.NFSE_AGUARDANDO_CONSULTA);
			if (!Validate.isNullOrEmpty(response) && !response.startsWith("EXCEPTION")) {
				// A cancel response has the fields "handle,nnota,nprotocolo,motivo", and only the
				// reason is kept.
				NFSeConsulta nf = (NFSeConsulta) StringUtil.csvToObject(response, ",", "handle,nnota,nprotocolo,motivo", NFSeConsulta.class);
				if(nf.getMotivo() != null &&  nf.getMotivo().contains("Cancelamento de NFS-e Homologado")) {
  				    nota.setNfseStatus(NotaFiscal.NFSE_CANCELADA);
				}
				nota.setRetorno(nf.getMotivo());
			} else if(!Validate.isNullOrEmpty(response) && response.startsWith("EXCEPTION")) {
				nota.setRetorno(response.replace("EXCEPTION",""));
			} else {
				nota.setRetorno("Alguma inconsistência ocorreu durante a solicitação de cancelamento.");
			}
		} catch (Exception e) {
			e.printStackTrace();
			nota.setRetorno(e.getLocalizedMessage());
		} finally {
			registrarLog(nota, NotaFiscal.NFSE_AGUARDANDO_CANCELAMENTO,  "Solicitou o cancelamento da nota fiscal", nota.getRetorno(), NotaFiscal.NFSE_AGUARDANDO_CANCELAMENTO, nota.getNfseStatus(), usuario, null);
		}
		return nota;

	}
	
	/**
	 * Every line is terminated with CRLF, including the last, so ["A","B"] becomes "A\r\nB\r\n"
	 * and an empty list becomes "".
	 */
	private String tx2ToParameterString(LinkedList<String> tx2) {
		String result = "";
		for(String s : tx2) 
			result += s+ "\r\n";
		return result;
	}

	@Override
	public void liberarNotasParaTransmissao(ArrayList<NotaFiscal> notas, Usuario usuario) throws RemoteException, GenericException{
		// Only notes awaiting release are changed; any other note is skipped without an error.
		for (NotaFiscal nf:notas) {
			if(StringUtil.in(nf.getNfseStatus(), NotaFiscal.NFSE_AGUARDANDO_LIBERACAO_ENVIO)) {
				nf.setNfseStatus(NotaFiscal.NFSE_AGUARDANDO_ENVIO);
				nf.setStatusProcessamento(NotaFiscal.PROCESSAMENTO_EM_EXECUCAO);
				nf.setProcessando(1);
				nf.setDadosBasicos(usuario,false);
				super.update(nf, usuario);
				registrarLog(nf,NotaFiscal.NFSE_AGUARDANDO_ENVIO,"Nota Liberada para envio",null,NotaFiscal.NFSE_AGUARDANDO_LIBERACAO_ENVIO,NotaFiscal.NFSE_AGUARDANDO_ENVIO,usuario,null);
			}
		}
	}
	@Override
	public void removerNotaFiscaldoLote(NotaFiscal nota, Usuario usuario) throws GenericException, RemoteException{
		// A note that already has a number from the integrator cannot leave its lot.
		if(!Validate.isNullOrEmpty(nota.getNumero()))
			throw new RuntimeException("A nota fiscal já possui um número no integrador, portanto não pode ser removida. ");
		// The lot id and previous status are read before they are cleared, so the lot can be
		// reloaded and the transition logged.
		Integer idNotaFiscalLote = nota.getIdNotaFiscalLote();
		String notaStatusAnterior = nota.getNfseStatus();
		nota.setIdNotaFiscalLote(null);
		nota.setNfseStatus(NotaFiscal.NFSE_AGUARDANDO_ENVIO);
		nota.setStatusProcessamento(NotaFiscal.PROCESSAMENTO_AGUARDANDO);
		nota.setProcessando(0);
		nota.setDadosBasicos(usuario,false);
		super.update(nota, usuario);
		registrarLog(nota,NotaFiscal.NFSE_AGUARDANDO_ENVIO,"Nota removida do lote e liberada para envio",null,notaStatusAnterior,NotaFiscal.NFSE_AGUARDANDO_ENVIO,usuario,null);
		// The lot is reloaded after the note is saved, so its note list no longer includes this
		// note.
		NotaFiscalLote lote = findLoteById(new NotaFiscalLote(idNotaFiscalLote),null);
		
		String statusAnterior = lote.getStatus();
		// The lot is marked NOTAS_REMOVIDAS only when no notes remain; a null list leaves its
		// status as it was. The lot log is written in either case.
		if(lote.getNotas()!=null && lote.getNotas().isEmpty()) {
			lote.setStatus("NOTAS_REMOVIDAS");
			super.update(lote, usuario);
		}
		
		registrarLogLote(lote, "NOTAS_REMOVIDAS", "Nota "+nota.getIdNotaFiscal()+ " removida do lote", null, statusAnterior, lote.getStatus(), usuario,null);
	}
	@Override
	public void liberarNotasParaTransmissaoIntegracao(ArrayList<NotaFiscal> notas, Usuario usuario)
			throws RemoteException, GenericException {
		
		for (NotaFiscal nf : notas) {
			// Unlike liberarNotasParaTransmissao, this also releases notes that failed
			// integration.
			if (NotaFiscal.NFSE_INTEGRACAO_ERRO.equals(nf.getNfseStatus()) || NotaFiscal.NFSE_AGUARDANDO_LIBERACAO_ENVIO.equals(nf.getNfseStatus())) {
				String notaFiscalStatusAnterior = nf.getNfseStatus();
				nf.setNfseStatus(NotaFiscal.NFSE_AGUARDANDO_ENVIO);
				nf.setStatusProcessamento(NotaFiscal.PROCESSAMENTO_EM_EXECUCAO);
				nf.setProcessando(1);
				nf.setDadosBasicos(usuario, false);
				super.update(nf, usuario);
				registrarLog(nf, NotaFiscal.NFSE_AGUARDANDO_ENVIO, "Nota Liberada para envio", null, notaFiscalStatusAnterior, NotaFiscal.NFSE_AGUARDANDO_ENVIO, usuario, null);
			} else {
				continue;
			}
		}
	}
}

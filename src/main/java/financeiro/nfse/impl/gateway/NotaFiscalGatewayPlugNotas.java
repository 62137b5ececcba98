/*
 * Connects local NFS-e records to the PlugNotas service through PlugNotasService. It registers
 * certificates, companies (with their series) and webhooks, builds and sends batches of invoices,
 * and applies remote status summaries to NotaFiscal rows. Sending runs enviarNota →
 * enviarNotasLote → getArrayNotaFiscalRequest → getNotaFiscalRequest (getPrestador, getTomador,
 * getServico, getRetencao) → insertSerieNotasRequest → emitirNotaFiscalServico. Status comes back
 * through processarRetornoWebhook, either from a webhook payload or from forcarProcessamento's own
 * query. The agendar* methods mark notes in bulk and queue a routine with
 * FilaProcessamentoManager. Most failures are printed and rethrown as NotaFiscalGatewayException
 * carrying only the original message.
 */
package financeiro.nfse.impl.gateway;

import base.manager.file.FileManager;
import base.manager.job.FilaProcessamentoManager;
import base.manager.storage.StorageManager;
import base.persistencia.tables.basicos.Status;
import base.persistencia.tables.file.RMIFile;
import base.persistencia.tables.job.FilaProcessamentoPriority;
import base.persistencia.tables.nota.fiscal.GatewayNotaFiscal;
import base.persistencia.tables.permissoes.Cliente;
import base.persistencia.tables.permissoes.Usuario;
import base.storage.StorageFile;
import base.util.StringUtil;
import base.util.validate.Validate;

import com.google.gson.Gson;

import financeiro.jobs.FinanceiroJobRoutines;
import financeiro.manager.impl.nfse.INotaFiscalGateway;
import financeiro.manager.nfse.NotaFiscalGatewayManager;
import financeiro.manager.nfse.NotaFiscalGuiaRetencaoManager;
import financeiro.nfse.exceptions.NotaFiscalGatewayException;
import financeiro.nfse.util.NotaFiscalUtil;
import financeiro.persistencia.tables.nsfe.NotaFiscal;
import financeiro.persistencia.tables.nsfe.NotaFiscalArquivo;
import financeiro.persistencia.tables.nsfe.NotaFiscalCertificado;
import financeiro.persistencia.tables.nsfe.NotaFiscalEmpresa;
import financeiro.persistencia.tables.nsfe.NotaFiscalEmpresaSerie;
import financeiro.persistencia.tables.nsfe.NotaFiscalEmpresaSerieOrg;
import financeiro.persistencia.tables.nsfe.NotaFiscalGuiaRetencao;
import financeiro.persistencia.tables.nsfe.NotaFiscalServicoGateway;
import financeiro.persistencia.tables.nsfe.NotaFiscalWebhookLog;
import financeiro.persistencia.tables.nsfe.PlugNotasNFSERetornoStatus;
import financeiro.webservice.nfse.plugnotas.PlugNotasService;
import financeiro.webservice.nfse.plugnotas.beans.PlugNotasCidadePrestacaoNotaFiscal;
import financeiro.webservice.nfse.plugnotas.beans.PlugNotasDetalhamentoRetencao;
import financeiro.webservice.nfse.plugnotas.beans.PlugNotasEmpresa;
import financeiro.webservice.nfse.plugnotas.beans.PlugNotasEmpresaEndereco;
import financeiro.webservice.nfse.plugnotas.beans.PlugNotasEmpresaNotaFiscalEmissao;
import financeiro.webservice.nfse.plugnotas.beans.PlugNotasEmpresaResponse;
import financeiro.webservice.nfse.plugnotas.beans.PlugNotasEmpresaTelefone;
import financeiro.webservice.nfse.plugnotas.beans.PlugNotasIss;
import financeiro.webservice.nfse.plugnotas.beans.PlugNotasNotaFiscalRequest;
import financeiro.webservice.nfse.plugnotas.beans.PlugNotasNotaFiscalResponse;
import financeiro.webservice.nfse.plugnotas.beans.PlugNotasNotaFiscalResponseDocument;
import financeiro.webservice.nfse.plugnotas.beans.PlugNotasNotaFiscalResumo;
import financeiro.webservice.nfse.plugnotas.beans.PlugNotasNotaFiscalRps;
import financeiro.webservice.nfse.plugnotas.beans.PlugNotasPeriodoResponse;
import financeiro.webservice.nfse.plugnotas.beans.PlugNotasResponse;
import financeiro.webservice.nfse.plugnotas.beans.PlugNotasRetencao;
import financeiro.webservice.nfse.plugnotas.beans.PlugNotasServico;
import financeiro.webservice.nfse.plugnotas.beans.PlugNotasTomador;
import financeiro.webservice.nfse.plugnotas.beans.PlugNotasValor;

import java.io.File;
import java.rmi.RemoteException;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Queue;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import jdaap.gui.components.data.DateUtil;

import org.apache.commons.io.FileUtils;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;
import swa.persistency.beans.Base;
import swa.persistency.beans.IUsuario;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManagerServerCache;
import swa.persistency.manager.impl.ObjectManagerImpl;

/**
 * Persistence (insert, update, findBy*, executeQuery, getGen) is inherited from ObjectManagerImpl.
 * Remote calls all go through the PlugNotasService singleton, with the NotaFiscalServicoGateway
 * config passed along on each call.
 */
public class NotaFiscalGatewayPlugNotas extends ObjectManagerImpl implements INotaFiscalGateway {

	public NotaFiscalGatewayPlugNotas() throws RemoteException {
		super();
	}

	/**
	 * Uploads the certificate file and then saves it locally with the id PlugNotas returns. An
	 * existing codigoIntegracao sends that code with the upload and updates the local row. Without
	 * one, the local row is inserted. The "no id returned" exception is thrown inside the try, so
	 * it is caught and wrapped again with the same message.
	 */
	@Override
	public NotaFiscalCertificado cadastrarCertificado(NotaFiscalCertificado certificado, NotaFiscalServicoGateway configGateway, IUsuario usuario) throws NotaFiscalGatewayException {
		if (certificado == null)
			throw new NotaFiscalGatewayException("Certificado nulo.");
		
		if (certificado.getArquivo() == null)
			throw new NotaFiscalGatewayException("Arquivo do certificado não foi informado.");
		
		if (certificado.getDataValidade() == null)
			throw new NotaFiscalGatewayException("Data de validade do certificado não foi informada.");
		
		if (certificado.getSenha() == null)
			throw new NotaFiscalGatewayException("Senha do certificado não foi informada.");
		
		// The gateway must exist, be PLUGNOTAS and be ATIVO. Otherwise nothing is written to disk
		// or sent.
		if (configGateway == null || !GatewayNotaFiscal.PLUGNOTAS.equals(configGateway.getGateway()) || !Status.ATIVO.equals(configGateway.getStatus()))
			throw new NotaFiscalGatewayException("A configuração do gateway não foi informada ou está inativa.");
		
		File arquivo = null;
		boolean isInsert = true;
		try {
			
			// Insert or update is decided from the code held before the call, because the code is
			// overwritten with the returned id afterwards.
			if (!Validate.isNullOrEmpty(certificado.getCodigoIntegracao()))
				isInsert = false;
			
			// The service takes a File, not bytes, so the content is written to the tmp folder
			// first. A random UUID in the name keeps concurrent uploads apart, and the original
			// file's extension is kept.
			arquivo = new File(FileManager.FOLDER_TMP + File.separator + "certificadoplugnotas_" + UUID.randomUUID().toString() + "."+certificado.getArquivo().getOnlyExtension());
			FileUtils.writeByteArrayToFile(arquivo, certificado.getArquivo().getContent());
			
			PlugNotasResponse response = PlugNotasService.getInstance().cadastrarCertificado(configGateway, certificado.getEmail(), certificado.getSenha(), arquivo, certificado.getCodigoIntegracao());
			// Success needs response, data and id all non-null. Any of them missing counts as a
			// failed registration.
			if (response != null && response.getData() != null && response.getData().getId() != null) {
				
				String id = response.getData().getId();
				
				if (isInsert) {
					// The setDadosBasicos flag follows the operation: true before insert, false
					// before update.
					certificado.setDadosBasicos(usuario, true);
					certificado.setCodigoIntegracao(id);
					certificado = this.insert(certificado, usuario);
				}else {
					certificado.setCodigoIntegracao(id);
					certificado.setDadosBasicos(usuario, false);
					certificado = this.update(certificado, usuario);
				}
				
			}else
				throw new NotaFiscalGatewayException("Não foi possível cadastrar/atualizar o certificado. Nenhum código de integração foi retornado do PlugNotas.");
			
		}catch (Exception e) {
			e.printStackTrace();
			throw new NotaFiscalGatewayException(e.getMessage());
		}finally {
			// The temporary copy is deleted on success and on failure alike. The arquivo null
			// check covers a failure before the File was built.
			if (arquivo != null)
				FileUtils.deleteQuietly(arquivo);
		}
		return certificado;
	}
	
	
	/**
	 * Registers this installation's webhook endpoint for one company CNPJ. The base URL comes from
	 * the Cliente row's urlDNS, and the token is shared by every company on the gateway. A token
	 * generated here is saved on the gateway only after the remote registration succeeds. A failed
	 * call therefore leaves no stored token that PlugNotas never received.
	 */
	@Override
	public void cadastrarWebhookEmpresa(NotaFiscalServicoGateway configGateway, NotaFiscalEmpresa empresa, IUsuario usuario) throws NotaFiscalGatewayException {
		if (configGateway == null || !GatewayNotaFiscal.PLUGNOTAS.equals(configGateway.getGateway()) || !Status.ATIVO.equals(configGateway.getStatus()))
			throw new NotaFiscalGatewayException("A configuração do gateway não foi informada ou é inválida.");
		
		if (empresa == null || Validate.isNullOrEmpty(empresa.getCnpj()))
			throw new NotaFiscalGatewayException("Empresa ou cnpj não encontrado para o cadastro do webhook.");
		
		try {
			// An empty Cliente is given to findByPrimaryKey. A null result makes getUrlDNS throw,
			// and that error is wrapped below.
			Cliente cliente = this.findByPrimaryKey(new Cliente(), (Usuario) usuario);
			String webhookUrl = null;
			// The check puts exactly one "/" between urlDNS and the fixed path, whether or not
			// urlDNS already ends with a slash.
			if (cliente.getUrlDNS().endsWith("/"))
				webhookUrl = cliente.getUrlDNS() + "financeiro/nfse/plugnotas/webhook";
			else
				webhookUrl = cliente.getUrlDNS() + "/financeiro/nfse/plugnotas/webhook";
			
			// An existing token is reused so that companies registered earlier keep working with
			// the same secret.
			String webhookToken = Validate.isNullOrEmpty(configGateway.getWebhookToken()) ? UUID.randomUUID().toString() : configGateway.getWebhookToken();
			
			PlugNotasService.getInstance().cadastrarWebhookEmpresa(StringUtil.retiraFormatacao(empresa.getCnpj()), webhookUrl, webhookToken, configGateway);
			
			// The gateway is updated only when it had no token. This is the same case in which
			// webhookToken was just generated.
			if (Validate.isNullOrEmpty(configGateway.getWebhookToken())) {
				configGateway.setDadosBasicos(usuario, false);
				configGateway.setWebhookToken(webhookToken);
				this.update(configGateway, usuario);
			}
		}catch (Exception e) {
			e.printStackTrace();
			throw new NotaFiscalGatewayException(e.getMessage());
		}
	}
	
	/**
	 * Series are not sent on their own. The whole company is re-synchronised through
	 * NotaFiscalGatewayManager.cadastrarEmpresa, using the caller's trxx. The serie argument is
	 * only checked for numero and serie and then returned unchanged. On failure the message asks
	 * the user to sync the company again.
	 */
	@Override
	public NotaFiscalEmpresaSerie cadastrarSerie(NotaFiscalServicoGateway configGateway, NotaFiscalEmpresaSerie serie, NotaFiscalEmpresa empresa, Transaction trxx, IUsuario usuario) throws NotaFiscalGatewayException {
		if (empresa == null || empresa.getIdNotaFiscalEmpresa() == null)
			throw new NotaFiscalGatewayException("A empresa não informada.");
			
		if (configGateway == null)
			throw new NotaFiscalGatewayException("O gateway da empresa não foi encontrado.");
		
		if (serie == null || serie.getNumero() == null || Validate.isNullOrEmpty(serie.getSerie()))
			throw new NotaFiscalGatewayException("A numeração/série não foi informada.");
		
		try {
			NotaFiscalGatewayManager gateManager = ObjectManagerServerCache.getInstance().getInstance(NotaFiscalGatewayManager.class);
			gateManager.cadastrarEmpresa(empresa, trxx, usuario);
		}catch (Exception e) {
			e.printStackTrace();
			throw new NotaFiscalGatewayException(e.getMessage()+" \n Sincronize a empresa novamente para atualizar as séries na integração. \n");
		}
		
		return serie;
	}
	
	/**
	 * Creates or updates the company on PlugNotas and then registers its webhook. Preconditions
	 * are an active gateway, a certificate that is synchronised and not expired, and at least one
	 * active series with both serie and numero. The returned empresa carries the PlugNotas id in
	 * codigoIntegracao, but empresa itself is not saved here.
	 */
	@Override
	public NotaFiscalEmpresa cadastrarEmpresa(NotaFiscalEmpresa empresa, Transaction trxx, IUsuario usuario) throws NotaFiscalGatewayException {
		if (empresa == null || empresa.getIdNotaFiscalEmpresa() == null)
			throw new NotaFiscalGatewayException("A empresa não informada.");
		
		if (!Validate.isValidEmail(empresa.getEmail()))
			throw new NotaFiscalGatewayException("O e-mail da empresa é inválido.");
		
		try {
			NotaFiscalServicoGateway configGateway = new NotaFiscalServicoGateway();
			configGateway.setIdNotaFiscalServicoGateway(empresa.getIdNotaFiscalServicoGateway());
			// The gateway is loaded from the company's own idNotaFiscalServicoGateway, not passed
			// in. A company can only sync against the gateway it points to.
			configGateway = findByOnlyPrimaryKey(configGateway, (Usuario) usuario);
			
			if (configGateway == null || !Status.ATIVO.equals(configGateway.getStatus()))
				throw new NotaFiscalGatewayException("O gateway da empresa não foi informado ou está inativo.");
			
			NotaFiscalCertificado certificado = new NotaFiscalCertificado();
			certificado.setIdNotaFiscalServicoGateway(configGateway.getIdNotaFiscalServicoGateway());
			// Only certificates with data_validade on or after today's SQL date and a non-null
			// codigo_integracao qualify. The certificate's remote id goes into the company
			// payload.
			certificado = findByPrimaryKey(certificado, (Usuario) usuario, " nfc.data_validade >= '"+DateUtil.getSQLDate()+"' and nfc.codigo_integracao is not null ");
			if (certificado == null || certificado.getCodigoIntegracao() == null)
				throw new NotaFiscalGatewayException("Não foi encontrado nenhum certificado que esteja sincronizado e dentro do prazo de validade para o gateway da empresa.");
			
			NotaFiscalEmpresaSerie serie = new NotaFiscalEmpresaSerie();
			serie.setIdNotaFiscalEmpresa(empresa.getIdNotaFiscalEmpresa());
			serie.setStatus(Status.ATIVO);
			// Series are read through trxx, the caller's transaction. Every series returned goes
			// into the PlugNotas company payload.
			ArrayList<NotaFiscalEmpresaSerie> series = findByOthersFields(serie, trxx, (Usuario) usuario, " nfes.serie is not null and nfes.numero is not null ", null, null);
			if (Validate.isEmpty(series))
				throw new NotaFiscalGatewayException("Nenhuma série ativa foi encontrada para a empresa informada. Cadastre no mínimo uma série rps para a empresa.");
			
			boolean isInsert = true;
			
			//verifica se já existe a empresa cadastrada no gateway
			PlugNotasEmpresaResponse consultaEmpresa = PlugNotasService.getInstance().consultarEmpresaCnpj(StringUtil.retiraFormatacao(empresa.getCnpj()), configGateway);
			// PlugNotas is queried by CNPJ, with formatting removed, to choose between create and
			// update. A local codigoIntegracao is filled from the remote _id only when it is still
			// null.
			if (consultaEmpresa != null) {
				if (consultaEmpresa.get_id() != null) {
					isInsert = false;
					
					if (empresa.getCodigoIntegracao() == null)
						empresa.setCodigoIntegracao(consultaEmpresa.get_id());
				}
			}
			
			//seta os dados da empresa e organiza os dados para a requisição do serviço
			PlugNotasEmpresa request = new PlugNotasEmpresa(empresa, certificado.getCodigoIntegracao(), configGateway.getAmbiente(), series);

			// CEP and phone limits are checked on the built request rather than the entity. For
			// example, a 7-character CEP is rejected and a 13-digit phone is rejected.
			if (request.getEndereco() != null && request.getEndereco().getCep() != null && request.getEndereco().getCep().length() < 8)
				throw new NotaFiscalGatewayException("O CEP da empresa deve conter no mínimo 8 caracteres.");
			
			if (request.getTelefone() != null && request.getTelefone().getNumero() != null && request.getTelefone().getNumero().length() > 12 )
				throw new NotaFiscalGatewayException("O Telefone da empresa deve conter no máximo 12 números.");

			PlugNotasService.getInstance().cadastrarEmpresa(request, isInsert, configGateway);
			
			//obtem o id gerado pela plugnotas
			consultaEmpresa = PlugNotasService.getInstance().consultarEmpresaCnpj(StringUtil.retiraFormatacao(empresa.getCnpj()), configGateway);
			if (consultaEmpresa != null)
				if (consultaEmpresa.get_id() != null)
					empresa.setCodigoIntegracao(consultaEmpresa.get_id());
			
			// The webhook is registered last. If it fails, the method throws even though the
			// company was already sent.
			this.cadastrarWebhookEmpresa(configGateway, empresa, usuario);
			
		}catch (Exception e) {
			e.printStackTrace();
			throw new NotaFiscalGatewayException(e.getMessage());
		}
		return empresa;
	}

	/**
	 * Requires the handle (the PlugNotas document id) and returns the service's response for it.
	 * Errors are wrapped.
	 */
	@Override
	public PlugNotasNotaFiscalRequest consultarNota(NotaFiscal notaFiscal, NotaFiscalServicoGateway configGateway, IUsuario usuario) throws NotaFiscalGatewayException {
		if (notaFiscal == null || notaFiscal.getIdNotaFiscal() == null)
			throw new NotaFiscalGatewayException("Nota fiscal não informada/nula para a consulta");
		
		if (Validate.isNullOrEmpty(notaFiscal.getHandle()))
			throw new NotaFiscalGatewayException("Não foi encontrado o código de integracao do PlugNotas na nota fiscal para a consulta na plataforma.");
		
		try {
			
			return PlugNotasService.getInstance().consultarNota(notaFiscal.getHandle(), configGateway);
			
		}catch (Exception e) {
			e.printStackTrace();
			throw new NotaFiscalGatewayException(e.getMessage());
		}
	}

	/**
	 * Applies a PlugNotas summary's situacao to the local note. CONCLUIDO with a cancellation date
	 * sets CANCELADA; CONCLUIDO with an authorisation date sets AUTORIZADA. REJEITADO sets
	 * REJEITADA, CANCELADO sets CANCELADA, and any other value except PROCESSANDO and PENDENTE
	 * sets DESCARTADA. PROCESSANDO, PENDENTE and CONCLUIDO without either date change only the
	 * in-memory handle and are not saved. Every branch that saves also clears processando and
	 * marks processing complete.
	 */
	@Override
	public void processarRetornoWebhook(Object retorno, NotaFiscal nota, NotaFiscalEmpresa empresa, String json, Transaction trxx, Usuario usuario)
			throws NotaFiscalGatewayException, GenericException {
		// Emission and authorisation dates arrive as dd/MM/yyyy. Cancellation dates are parsed
		// separately with yyyy-MM-dd through DateUtil.
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		
		// The method owns the transaction only when it creates one. It then commits and closes it
		// itself. A caller's trxx is started here, but its commit and close are left to the
		// caller.
		boolean closeConnection = false;
		if (trxx == null) {
			trxx = DataModulo.newTransaction();
			closeConnection = true;
		}
		
		try {
			
			trxx.startTransaction();
			// retorno must be a PlugNotasNotaFiscalResumo. Any other type fails the cast, rolls
			// back and is rethrown as NotaFiscalGatewayException.
			PlugNotasNotaFiscalResumo resumo = (PlugNotasNotaFiscalResumo) retorno;
			
			// An existing handle is kept. The summary id is used only for notes that never stored
			// one.
			if (Validate.isNullOrEmpty(nota.getHandle()))
				nota.setHandle(resumo.getId());
			
			if (PlugNotasNFSERetornoStatus.CONCLUIDO.name().equals(resumo.getSituacao())) {
				if (!Validate.isNullOrEmpty(resumo.getCancelamento())) {
					// A cancellation date inside CONCLUIDO takes priority over authorisation, so a
					// note that was authorised and later cancelled ends as CANCELADA.
					nota.setDataCancelamento(DateUtil.getTimestamp(DateUtil.getSqlDateByFormat("yyyy-MM-dd", resumo.getCancelamento())));
					nota.setSerie(resumo.getSerie());
					nota.setNumero(resumo.getNumeroNfse());
					// numeroRps is replaced only when the summary has a number. The local RPS
					// number survives a null.
					nota.setNumeroRps(resumo.getNumero() != null ? resumo.getNumero().toString() : nota.getNumeroRps());
					nota.setLote(resumo.getLote() != null ? String.valueOf(resumo.getLote()) : null);
					nota.setNfseStatus(NotaFiscal.NFSE_CANCELADA);
					nota.setStatusProcessamento(NotaFiscal.PROCESSAMENTO_CONCLUIDO);
					nota.setProcessando(0);
					nota.setRetorno(resumo.getMensagem());
					nota.setDadosBasicos(usuario, false);
					trxx.update(nota, usuario);
				}else if (!Validate.isNullOrEmpty(resumo.getAutorizacao())) {
					nota.setDataEmissao(DateUtil.getTimestamp(sdf.parse(resumo.getEmissao())));
					nota.setDataAutorizacao(DateUtil.getTimestamp(sdf.parse(resumo.getAutorizacao())));
					nota.setSerie(resumo.getSerie());
					nota.setNumero(resumo.getNumeroNfse());
					nota.setNumeroRps(resumo.getNumero() != null ? resumo.getNumero().toString() : nota.getNumeroRps());
					nota.setLote(resumo.getLote() != null ? String.valueOf(resumo.getLote()) : null);
					nota.setStatusProcessamento(NotaFiscal.PROCESSAMENTO_CONCLUIDO);
					nota.setNfseStatus(NotaFiscal.NFSE_AUTORIZADA);
					nota.setProcessando(0);
					nota.setRetorno(resumo.getMensagem());
					nota.setDadosBasicos(usuario, false);
					
					// The authorisation work and storage scheduling run on the same trxx before
					// the note is saved. A failure in either rolls the whole update back.
					NotaFiscalGatewayManager gateManager = ObjectManagerServerCache.getInstance().getInstance(NotaFiscalGatewayManager.class);
					gateManager.processsarAutorizacaoNotaFiscal(nota, empresa, trxx, usuario);
					gateManager.agendarArmazenamentoArquivosStorage(nota, trxx, usuario);
					
					trxx.update(nota, usuario);
				}
			}else if (PlugNotasNFSERetornoStatus.REJEITADO.name().equals(resumo.getSituacao())) {
				nota.setRetorno("REJEITADO: "+resumo.getMensagem());
				nota.setSerie(resumo.getSerie());
				nota.setNumero(resumo.getNumeroNfse());
				nota.setNumeroRps(resumo.getNumero() != null ? resumo.getNumero().toString() : nota.getNumeroRps());
				nota.setLote(resumo.getLote() != null ? String.valueOf(resumo.getLote()) : null);
				nota.setProcessando(0);
				nota.setDadosBasicos(usuario, false);
				// The rejection date is copied only when the rejected request was a cancellation
				// (status AGUARDANDO_RETORNO_CANCELAMENTO). The note still becomes REJEITADA
				// afterwards.
				if (NotaFiscal.NFSE_AGUARDANDO_RETORNO_CANCELAMENTO.equals(nota.getNfseStatus()) && !Validate.isNullOrEmpty(resumo.getCancelamento()))
					nota.setDataCancelamento(DateUtil.getTimestamp(DateUtil.getSqlDateByFormat("yyyy-MM-dd", resumo.getCancelamento())));
				
				nota.setNfseStatus(NotaFiscal.NFSE_REJEITADA);
				nota.setStatusProcessamento(NotaFiscal.PROCESSAMENTO_CONCLUIDO);
					
				trxx.update(nota, usuario);
			}else if (PlugNotasNFSERetornoStatus.CANCELADO.name().equals(resumo.getSituacao())) {
				nota.setRetorno("CANCELADO: "+resumo.getMensagem());
				// Unlike the other branches, the cancellation date is parsed here without first
				// checking that it is present.
				nota.setDataCancelamento(DateUtil.getTimestamp(DateUtil.getSqlDateByFormat("yyyy-MM-dd", resumo.getCancelamento())));
				nota.setSerie(resumo.getSerie());
				nota.setNumero(resumo.getNumeroNfse());
				nota.setNumeroRps(resumo.getNumero() != null ? resumo.getNumero().toString() : nota.getNumeroRps());
				nota.setLote(resumo.getLote() != null ? String.valueOf(resumo.getLote()) : null);
				nota.setNfseStatus(NotaFiscal.NFSE_CANCELADA);
				nota.setStatusProcessamento(NotaFiscal.PROCESSAMENTO_CONCLUIDO);
				nota.setProcessando(0);
				nota.setDadosBasicos(usuario, false);
				trxx.update(nota, usuario);
			}else if (!PlugNotasNFSERetornoStatus.PROCESSANDO.name().equals(resumo.getSituacao()) && !PlugNotasNFSERetornoStatus.PENDENTE.name().equals(resumo.getSituacao())) {
				
				if (!Validate.isNullOrEmpty(resumo.getCancelamento()))
					nota.setDataCancelamento(DateUtil.getTimestamp(DateUtil.getSqlDateByFormat("yyyy-MM-dd", resumo.getCancelamento())));
				
				nota.setNfseStatus(NotaFiscal.NFSE_DESCARTADA);
				nota.setStatusProcessamento(NotaFiscal.PROCESSAMENTO_CONCLUIDO);
				nota.setSerie(resumo.getSerie());
				// Here numeroNfse goes through toString and falls back to the local number, while
				// the other branches copy it as is.
				nota.setNumero(resumo.getNumeroNfse() != null ? resumo.getNumeroNfse().toString() : nota.getNumero());
				nota.setNumeroRps(resumo.getNumero() != null ? resumo.getNumero().toString() : nota.getNumeroRps());
				nota.setLote(resumo.getLote() != null ? String.valueOf(resumo.getLote()) : null);
				nota.setProcessando(0);
				nota.setRetorno("Nota Descartada pelo Jacad. Retorno recebido: "+resumo.getMensagem()+"- Status recebido: "+resumo.getSituacao());
				nota.setDadosBasicos(usuario, false);
				trxx.update(nota, usuario);
			}
			
			// A caller-supplied transaction is not committed here, so the caller's later work
			// stays in the same unit.
			if (closeConnection)
				trxx.commitTransaction();	
		} catch (Exception e) {
			e.printStackTrace();
			
			try {
				// Rollback is applied even to a caller's transaction, which undoes the caller's
				// earlier work on trxx as well.
				trxx.rollbackTransaction();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			
			throw new NotaFiscalGatewayException(e.getMessage());
		}finally {
			// The raw JSON is logged in finally, so logging is attempted after a rollback too, and
			// trxx is not passed to it. Log failures are only printed. forcarProcessamento passes
			// json as null, so no log is written for forced checks.
			try {
				if (json != null) {
					registrarLogAtualizacao(nota, json, usuario);
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
			
			// A close failure throws GenericException from finally, which replaces any exception
			// already being thrown from the catch block.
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
	 * Inserts one NotaFiscalWebhookLog row with the note id, the received JSON and the current
	 * time. Any failure becomes NotaFiscalGatewayException.
	 */
	public void registrarLogAtualizacao(NotaFiscal nota, String jsonRecebido , Usuario usuario) throws GenericException, RemoteException, NotaFiscalGatewayException {
		try {
			NotaFiscalWebhookLog log = new NotaFiscalWebhookLog();
			log.setIdNotaFiscal(nota.getIdNotaFiscal());
			log.setDescricao("Dados recebidos via webhook da integração PlugNotas.");
			log.setJsonRecebido(jsonRecebido);
			log.setDadosBasicos(usuario, true);
			log.setDataRegistro(new Timestamp(Calendar.getInstance().getTimeInMillis()));
			
			insert(log, usuario);

		} catch (Exception e) {
			e.printStackTrace();
			throw new NotaFiscalGatewayException(e.getMessage());
		}
	}
	
	/**
	 * Fetches the PDF bytes by handle and wraps them as an RMIFile named from the local id. For
	 * example, note 15 gives "PDF_15.pdf". A null byte array fails on length and is wrapped.
	 */
	@Override
	public RMIFile downloadPDF(NotaFiscal notaFiscal, NotaFiscalServicoGateway configGateway, Usuario usuario) throws NotaFiscalGatewayException {
		
		if (notaFiscal == null || notaFiscal.getIdNotaFiscal() == null)
			throw new NotaFiscalGatewayException("Nota fiscal não informada/nula para o download do PDF.");
		
		if (Validate.isNullOrEmpty(notaFiscal.getHandle()))
			throw new NotaFiscalGatewayException("Não foi encontrado o código de integracao do PlugNotas na nota fiscal para o download do PDF.");
		
		RMIFile file = null;
		try {
			
			String fileName = "PDF_"+notaFiscal.getIdNotaFiscal()+".pdf";
			String contentType = "application/pdf";
			
			byte []byts = PlugNotasService.getInstance().downloadPDFNotaFiscal(notaFiscal.getHandle(), configGateway);
			file = new RMIFile(byts, fileName, fileName, contentType, Long.valueOf(byts.length));
				
		}catch (Exception e) {
			e.printStackTrace();
			throw new NotaFiscalGatewayException(e.getMessage());
		}
		return file;
	}
	
	/**
	 * Sends notes in windows of LOTE_PLUGNOTAS. With a batch size of 3 and 7 notes, the windows
	 * are [0,3), [3,6) and [6,7). One PlugNotas error is handled per response: either a note that
	 * already exists remotely, or the first invalid field. That note is settled and the rest of
	 * the window is resent recursively. A failure inside one window marks that window's notes
	 * ERRO_ENVIO and moves on to the next window.
	 */
	@Override
	public void enviarNotasLote(ArrayList<NotaFiscal> notas, NotaFiscalServicoGateway configGateway, IUsuario usuario) throws NotaFiscalGatewayException, RemoteException, GenericException {
		
		if (Validate.isEmpty(notas))
			throw new NotaFiscalGatewayException("Nenhuma nota fiscal informada para o envio ao PlugNotas.");
		
		if (configGateway == null || !Status.ATIVO.equals(configGateway.getStatus()))
			throw new NotaFiscalGatewayException("Configuração do gateway não informada ou está inativa.");

			
		int inicio = 0;
        int totalNotas = notas.size();

        do {
            int fim = Math.min(inicio + LOTE_PLUGNOTAS, totalNotas);
       
            // subList is a view over notas. Later filtering replaces loteNotas with new lists and
            // never changes notas itself.
            List<NotaFiscal> loteNotas = notas.subList(inicio, fim);
    		
    		// Notes that fail validation are already saved as ERRO_VALIDACAO by
    		// getArrayNotaFiscalRequest and are missing from request. When none are valid, this
    		// window sends nothing.
    		ArrayList<PlugNotasNotaFiscalRequest> request = getArrayNotaFiscalRequest(loteNotas, configGateway, (Usuario) usuario);
    		
    		if (!Validate.isEmpty(request)) {
    			
    			try {
    				
    				PlugNotasNotaFiscalResponse response = PlugNotasService.getInstance().emitirNotaFiscalServico(request, configGateway);
    				
    				//tratamento dos erros retornados pela plataforma: nota já existente ou campo inválido
    				if (response != null 
    						&& response.getError() != null
    						&& response.getError().getData() != null) {
    					// getCurrent holds a document PlugNotas already has for an idIntegracao
    					// being sent again. The local note adopts its handle and is set to wait
    					// for authorisation rather than being marked as an error.
    					if (response.getError().getData().getCurrent() != null) {
    						if (response.getError().getData().getCurrent().getIdIntegracao() != null) {
    							PlugNotasNotaFiscalResumo resumo = response.getError().getData().getCurrent();
        						String idIntegracao = resumo.getIdIntegracao();
        						String handle = resumo.getId();


    							// Matching uses idIntegracao. A note whose idIntegracao is null
    							// throws here, and the catch below then marks the whole window
    							// ERRO_ENVIO.
    							Optional<NotaFiscal> retorno = loteNotas.stream()
    									.filter(doc ->   doc.getIdIntegracao().equals(idIntegracao)
    											)
    									.findFirst();
    							
    							if (retorno.isPresent()) {
    								NotaFiscal nf = retorno.get();
    								nf.setNfseStatus(NotaFiscal.NFSE_AGUARDANDO_RETORNO_AUTORIZACAO);
									nf.setHandle(handle);
									nf.setRetorno("Nota em processamento");
									nf.setDadosBasicos(usuario, false);
									this.update(nf, usuario);
									
									// The remote summary is queued as JSON for
									// PLUG_NOTAS_NFSE_PROCESSAMENTO, so its current status can be
									// applied later without another send.
									String jsonContent = new Gson().toJson(resumo).toString();
									
									FilaProcessamentoManager processamentoManager = ObjectManagerServerCache.getInstance().getInstance(FilaProcessamentoManager.class);
	    							processamentoManager.agendarDataProcessamento(jsonContent, FinanceiroJobRoutines.PLUG_NOTAS_NFSE_PROCESSAMENTO, FilaProcessamentoPriority.NORMAL, null, (Usuario) usuario);
    								
    								// The settled note is dropped by id and the remainder is
    								// resent through a recursive call. When that call returns,
    								// this call goes on to the steps below with the reduced list.
    								loteNotas = loteNotas.stream()
    					                    .filter(notaFiscal -> notaFiscal.getIdNotaFiscal().intValue() != nf.getIdNotaFiscal().intValue())
    					                    .collect(Collectors.toList());
    								
    								if (!Validate.isEmpty(loteNotas))
    									this.enviarNotasLote(new ArrayList<NotaFiscal>(loteNotas), configGateway, usuario);
    								
    							}
    						}
    					}
    					
    					
    					if (response.getError().getData().getFields() != null) {
    						String fields = response.getError().getData().getFields().toString();

    						System.out.println(fields);
    						
    						// Only the first "[n]" in the fields text is used. For example, fields
    						// containing "[2]" selects request.get(2), the third request sent. An
    						// index outside request throws, and the whole window is marked
    						// ERRO_ENVIO.
    						Pattern pattern = Pattern.compile("\\[([0-9]+)\\]");
        					
    						Matcher matcher = pattern.matcher(fields);
        					
    						if (matcher.find()) {
    						    Integer position = new Integer(matcher.group(1));
    						    
    						    PlugNotasNotaFiscalRequest notaRemover = request.get(position);
    						    
    						    if (notaRemover != null) {
    						    	// position indexes request, not loteNotas, because validation
    						    	// failures make the two lists differ. The note is therefore
    						    	// found by idIntegracao.
    						    	Optional<NotaFiscal> retorno = loteNotas.stream().filter(doc -> doc.getIdIntegracao().equals(notaRemover.getIdIntegracao())).findFirst();
        							if (retorno.isPresent()) {
        								NotaFiscal nf = retorno.get();
        								nf.setNfseStatus(NotaFiscal.NFSE_ERRO_ENVIO);
        								// The saved message is the platform error message followed
        								// by the raw fields text, so the user can see which field
        								// failed.
        								nf.setRetorno(response.getError().getMessage() + ". \n " + fields );
        								nf.setDadosBasicos(usuario, false);
        								
        								this.update(nf, usuario);
        								
        								loteNotas = loteNotas.stream()
    					                        .filter(nota1 -> !nota1.getIdIntegracao().equals(notaRemover.getIdIntegracao()))
    					                        .collect(Collectors.toList());
        								
        								if (!Validate.isEmpty(loteNotas))
        									this.enviarNotasLote(new ArrayList<NotaFiscal>(loteNotas), configGateway, usuario);
        							}
    						    }
    						}
    					}
    				}

    				// Each note still in loteNotas takes the handle of the document with the same
    				// idIntegracao. Any note with a non-empty handle afterwards is saved as
    				// awaiting authorisation. That includes a note whose handle was set before,
    				// even when it has no matching document.
    				if (response != null && Validate.isNotEmpty(response.getDocuments())) {
    					loteNotas.forEach(nota -> {
    						Optional<PlugNotasNotaFiscalResponseDocument> retorno = response.getDocuments().stream()
    								.filter(doc -> doc.getIdIntegracao() != null && doc.getId() != null &&  nota.getIdIntegracao().equals(doc.getIdIntegracao()) )
    								.findFirst();

							retorno.ifPresent(doc-> nota.setHandle(doc.getId()));
							
							if (!Validate.isNullOrEmpty(nota.getHandle())) {
								try {
									nota.setDadosBasicos(usuario, false);
									nota.setNfseStatus(NotaFiscal.NFSE_AGUARDANDO_RETORNO_AUTORIZACAO);
									nota.setRetorno("Nota em processamento");
									this.update(nota, (Usuario) usuario);
								} catch (GenericException | RemoteException e2) {
									e2.printStackTrace();
								}
							}
    					});
    				}
    				
    			} catch (Exception e) {
    				e.printStackTrace();
    				
    				// Every note still in this window is marked ERRO_ENVIO with the exception
    				// message. Save failures are ignored, and the loop continues with the next
    				// window.
    				for (NotaFiscal nota : loteNotas) {
    					try {
    						nota.setDadosBasicos(usuario, false);
							nota.setNfseStatus(NotaFiscal.NFSE_ERRO_ENVIO);
							nota.setRetorno(e.getMessage());
							this.update(nota, usuario);
						} catch (Exception e1) {	}
    				}
    			}
    		}
    		
    		// The window advances by its own end, so the loop runs ceil(totalNotas /
    		// LOTE_PLUGNOTAS) times. The recursive resends above do not change the count.
    		inicio = fim;
        	
        } while (inicio < totalNotas);
	}
	
	/**
	 * Wraps one note in a list and reuses enviarNotasLote. Single and batch sends therefore follow
	 * the same error handling.
	 */
	@Override
	public void enviarNota(NotaFiscal nota, NotaFiscalServicoGateway configGateway, IUsuario usuario) throws NotaFiscalGatewayException, RemoteException, GenericException {
		
		if (nota == null)
			throw new NotaFiscalGatewayException("Nenhuma nota fiscal informada para o envio ao PlugNotas.");
		
		if (configGateway == null || !Status.ATIVO.equals(configGateway.getStatus()))
			throw new NotaFiscalGatewayException("Configuração do gateway não informada ou está inativa.");

		ArrayList<NotaFiscal> notas = new ArrayList<NotaFiscal>();
		notas.add(nota);
		
		this.enviarNotasLote(notas, configGateway, usuario);
	}
	
	/**
	 * Builds one request per valid note. The company is loaded from the first note and reloaded
	 * only when a note's company id differs from the current one, so grouping notes by company
	 * saves lookups. A note that fails is saved as ERRO_VALIDACAO with the message and skipped. A
	 * missing company on the first note fails the whole list. The method returns null when no note
	 * survives, otherwise the requests with their RPS series assigned.
	 */
	public ArrayList<PlugNotasNotaFiscalRequest> getArrayNotaFiscalRequest(List<NotaFiscal> notas, NotaFiscalServicoGateway configGateway, Usuario usuario) throws NotaFiscalGatewayException{
		
		if (Validate.isEmpty(notas))
			throw new NotaFiscalGatewayException("Nenhuma nota fiscal informada para o envio em lote ao PlugNotas.");
		
		try {
			
			if (notas.get(0).getIdNotaFiscalEmpresa() == null)
				throw new NotaFiscalGatewayException("A empresa da nota fiscal não foi encontrada.");
			
			NotaFiscalEmpresa empresa = new NotaFiscalEmpresa();
			empresa.setIdNotaFiscalEmpresa(notas.get(0).getIdNotaFiscalEmpresa());
			empresa = findByOnlyPrimaryKey(empresa, usuario);
			if (empresa == null)
				throw new NotaFiscalGatewayException("A empresa da nota fiscal não foi encontrada.");
			
			ArrayList<PlugNotasNotaFiscalRequest> notasRequest = new ArrayList<PlugNotasNotaFiscalRequest>();

			for (NotaFiscal nota : notas) {

				try {
					// A missing organisation id fails only this note. The id is needed later to
					// pick an organisation-specific series.
					if (nota.getId_org() == null)
						throw new NotaFiscalGatewayException("A nota fiscal não possui o código da organização.");
					
					if (!Validate.eq(empresa.getIdNotaFiscalEmpresa(), nota.getIdNotaFiscalEmpresa())) {
						
						if (nota.getIdNotaFiscalEmpresa() == null)
							throw new NotaFiscalGatewayException("A empresa da nota fiscal não foi encontrada.");
						
						empresa = new NotaFiscalEmpresa();
						empresa.setIdNotaFiscalEmpresa(nota.getIdNotaFiscalEmpresa());
						empresa = findByOnlyPrimaryKey(empresa, usuario);
						if (empresa == null)
							throw new NotaFiscalGatewayException("A empresa da nota fiscal não foi encontrada.");
					}
					
					// A company that has no PlugNotas id has never been synced, so its notes
					// cannot be emitted.
					if (Validate.isNullOrEmpty(empresa.getCodigoIntegracao()))
						throw new NotaFiscalGatewayException("A empresa(prestador) do CPF/CNPJ: "+empresa.getCnpj()+", código:"+empresa.getIdNotaFiscalEmpresa()+" não está sincronizada ao PlugNotas.");

					
					NotaFiscalGuiaRetencao guia = null;
					// A retention guide is loaded only when the note references one. Its totals
					// then replace the note's own values in getServico.
					if (nota.getIdNotaFiscalGuiaRetencao() != null) {
						NotaFiscalGuiaRetencaoManager guiaManager = ObjectManagerServerCache.getInstance().getInstance(NotaFiscalGuiaRetencaoManager.class);
						guia = guiaManager.findGuiaRetencaoAtivaById(nota.getIdNotaFiscalGuiaRetencao(), null);
					}
					
					notasRequest.add(this.getNotaFiscalRequest(nota, guia, empresa, configGateway));
				} catch (Exception e) {
					e.printStackTrace();
					
					try {
						nota.setDadosBasicos(usuario, false);
						nota.setNfseStatus(NotaFiscal.NFSE_ERRO_VALIDACAO);
						nota.setRetorno(e.getMessage());
						this.update(nota, usuario);
					} catch (Exception ee) {
						ee.printStackTrace();
					}
					
				}
				
			}
			
			if (Validate.isEmpty(notasRequest))
				return null;

			// Series are assigned once for the whole list, after every valid request exists,
			// because the choice rotates across notes that share an organisation and company.
			notasRequest = insertSerieNotasRequest(notasRequest);

			return notasRequest;
		} catch (Exception e) {
			e.printStackTrace();
			throw new NotaFiscalGatewayException(e.getMessage());
		}
	}
	
	/**
	 * Configuration errors from NotaFiscalUtil stop at once. Problems in the prestador, tomador
	 * and service parts, and in the final object check, are collected with one message per line.
	 * All of them are thrown together, so the user sees every problem in one pass. idOrg,
	 * idNotaFiscalEmpresa, dataCompetencia and dataVencimento are set only for
	 * insertSerieNotasRequest, which clears them after use.
	 */
	private PlugNotasNotaFiscalRequest getNotaFiscalRequest(NotaFiscal nf, NotaFiscalGuiaRetencao guia, NotaFiscalEmpresa empresa, NotaFiscalServicoGateway configGateway) throws NotaFiscalGatewayException{
		String validateConfig = NotaFiscalUtil.getErrosValidacao(nf, configGateway);
		if (!Validate.isNullOrEmpty(validateConfig))
			throw new NotaFiscalGatewayException(validateConfig);
		
		String validateError = "";
		PlugNotasNotaFiscalRequest nota = new PlugNotasNotaFiscalRequest();

		nota.setIdIntegracao(nf.getIdIntegracao());
		nota.setIdOrg(nf.getId_org());
		nota.setIdNotaFiscalEmpresa(nf.getIdNotaFiscalEmpresa());
		nota.setDataCompetencia(nf.getDataCompetencia());
		// The RPS due date is derived from the note's emission date, not from a separate due-date
		// field.
		nota.setDataVencimento(DateUtil.getSQLDate(nf.getDataEmissao()));
		
		try {
			nota.setPrestador(this.getPrestador(nf, empresa));	
		}catch (Exception e) {
			validateError += e.getMessage() + "\n";
		}
		
		try {
			nota.setTomador(this.getTomador(nf, empresa));	
		}catch (Exception e) {
			validateError += e.getMessage() + "\n";
		}
		
		try {
			nota.setServico(this.getServico(nf, guia, empresa));	
		}catch (Exception e) {
			validateError += e.getMessage() + "\n";
		}
		
		
		nota.setDescricao(StringUtil.removeOnlyAcentos(nf.getDiscriminacaoServico()));
		nota.setEnviarEmail(false);
		// A tax-nature value of 0 is treated as unset and sent as null.
		nota.setNaturezaTributacao( nf.get_naturezaTributacaoServico() != null && nf.get_naturezaTributacaoServico().intValue() != 0 ? nf.get_naturezaTributacaoServico() : null);
		
		PlugNotasCidadePrestacaoNotaFiscal cidadePrestacao = new PlugNotasCidadePrestacaoNotaFiscal();
		// The place of service is always the issuing company's IBGE city code.
		cidadePrestacao.setCodigo(empresa.get_codigoIbge());
		nota.setCidadePrestacao(cidadePrestacao);
		
		nota.setCamposPrefeitura(null);
		
		try {
			// The whole request is validated after its parts, so part errors and object-level
			// errors can both appear in the message.
			Validate.validateObject(nota);
		}catch (Exception e) {
			validateError += e.getMessage() + "\n";
		}
		
		if (!Validate.isNullOrEmpty(validateError)) {
			throw new NotaFiscalGatewayException(validateError);
		}
		
		return nota;
	}
	
	/**
	 * Chooses a series for each request. Active series tied to the notes' organisations and
	 * companies are preferred. When none exist for any of them, each company's default series
	 * (padrao = '1') is used. Series are grouped by "idOrg-idEmpresa" and handed out in turn. For
	 * example, key "5-3" with series A and B gives its notes A, B, A.
	 */
	@SuppressWarnings("unchecked")
	private ArrayList<PlugNotasNotaFiscalRequest> insertSerieNotasRequest(ArrayList<PlugNotasNotaFiscalRequest> notas) throws NotaFiscalGatewayException{
		try {
			
			// The distinct organisation and company ids are read from the request property names
			// and joined into comma lists for the IN clauses.
			String idsOrg = StringUtil.commafyIdsUniqueValues(notas, "idOrg");
			String idsEmpresa = StringUtil.commafyIdsUniqueValues(notas, "idNotaFiscalEmpresa");
			
			String where = " neso.id_org in ("+idsOrg+") ";
			where += " and nes.status = 'ATIVO' ";
			where += " and nes.id_nota_fiscal_empresa in ("+idsEmpresa+") ";
			where += " and nes.serie is not null ";
			// The org-specific query fills the fallback only when it returns nothing at all. If
			// any key matches, other keys rely on the per-note fallback below.
			ArrayList<NotaFiscalEmpresaSerieOrg> series = this.findByOthersFields(new NotaFiscalEmpresaSerieOrg(), null, where, null, null);
			
			if (Validate.isEmpty(series)) {
				//sem série da organização, busca as séries padrão das empresas
				where = " nes.status = 'ATIVO' ";
				where += " and nes.id_nota_fiscal_empresa in ("+idsEmpresa+") ";
				where += " and nes.serie is not null ";
				where += " and nes.padrao = '1' ";
				
				series = this.findByOthersFields(new NotaFiscalEmpresaSerieOrg(), null, where, null, null);
				
				if (Validate.isEmpty(series))
					throw new NotaFiscalGatewayException("Nenhuma série ativa/padrão encontrada para as empresas das notas fiscais.");
			}

			
			// Query order is kept inside each key's LinkedList, and that order decides the
			// rotation.
			Map<String, Queue<NotaFiscalEmpresaSerieOrg>> seriesByOrgEmpresa = new HashMap<>();
			for (NotaFiscalEmpresaSerieOrg serie : series) {
			    String key = serie.getIdOrg() + "-" + serie.get_idNotaFiscalEmpresa();
			    seriesByOrgEmpresa.computeIfAbsent(key, k -> new LinkedList<>()).add(serie);
			}
			
			
			Map<String, Integer> posicaoSerieAtual = new HashMap<String, Integer>();

		    for (PlugNotasNotaFiscalRequest nota : notas) {
		        String key = nota.getIdOrg() + "-" + nota.getIdNotaFiscalEmpresa();
		        Queue<NotaFiscalEmpresaSerieOrg> orgEmpresaSeries = seriesByOrgEmpresa.get(key);

		        PlugNotasNotaFiscalRps rps = new PlugNotasNotaFiscalRps();

		        rps.setCompetencia(DateUtil.sdfYYYY_MM_DD.format(nota.getDataCompetencia()));
		        rps.setDataVencimento(DateUtil.yyyy_MM_dd_T_HH_mm_ss.format(nota.getDataVencimento()));

		        if (orgEmpresaSeries != null && !orgEmpresaSeries.isEmpty()) {
		            // The position per key survives across notes, and the modulo wraps it. For
		            // example, with 2 series the positions 0, 1, 2 choose indexes 0, 1, 0.
		            int posicao = posicaoSerieAtual.getOrDefault(key, 0);

		            NotaFiscalEmpresaSerieOrg[] seriesArray = orgEmpresaSeries.toArray(new NotaFiscalEmpresaSerieOrg[0]);

		            NotaFiscalEmpresaSerieOrg serie = seriesArray[posicao % seriesArray.length];
		            posicao++;

		            posicaoSerieAtual.put(key, posicao);

		            rps.setSerie(serie.get_serie());
		        } else {
		            // A note with no series for its key takes the first default series of its
		            // company from the loaded list. Failing that, one more lookup asks for the
		            // company's active default series. If that also finds nothing, the RPS is left
		            // without a series.
		            Optional<NotaFiscalEmpresaSerieOrg> seriePadrao = series.stream()
		                    .filter(padrao -> Validate.eq(padrao.get_padrao(), 1)
		                                      && padrao.get_idNotaFiscalEmpresa().equals(nota.getIdNotaFiscalEmpresa()))
		                    .findFirst();

		            if (seriePadrao.isPresent()) {
		                rps.setSerie(seriePadrao.get().get_serie());
		            } else {
		                NotaFiscalEmpresaSerie seriePadraoEmpresa = new NotaFiscalEmpresaSerie();
		                seriePadraoEmpresa.setIdNotaFiscalEmpresa(nota.getIdNotaFiscalEmpresa());
		                seriePadraoEmpresa.setPadrao(1);
		                seriePadraoEmpresa.setStatus(Status.ATIVO);
		                seriePadraoEmpresa = findByPrimaryKey(seriePadraoEmpresa, null);

		                if (seriePadraoEmpresa != null) {
		                    rps.setSerie(seriePadraoEmpresa.getSerie());
		                }
		            }
		        }

		        nota.setRps(rps);
		        
		        // These helper values were carried only for this lookup and the RPS dates. They
		        // are cleared once the rps is built.
		        nota.setIdOrg(null);
		        nota.setIdNotaFiscalEmpresa(null);
		        nota.setDataCompetencia(null);
		        nota.setDataVencimento(null);
		    }

		    return notas;
		} catch (Exception e) {
			e.printStackTrace();
			throw new NotaFiscalGatewayException(e.getMessage());
		}
	}
	
	
	
	/**
	 * Only the issuer's CPF/CNPJ is sent, with formatting removed and trimmed. The empresa
	 * argument is not read here.
	 */
	private PlugNotasEmpresaNotaFiscalEmissao getPrestador(NotaFiscal nf, NotaFiscalEmpresa empresa) throws NotaFiscalGatewayException {
		PlugNotasEmpresaNotaFiscalEmissao prestador = new PlugNotasEmpresaNotaFiscalEmissao();
		prestador.setCpfCnpj(StringUtil.trim(StringUtil.retiraFormatacao(nf.get_cnpjPrestador())));
		
		try {
			Validate.validateObject(prestador);	
			return prestador;
		}catch (Exception e) {
			throw new NotaFiscalGatewayException(e.getMessage());
		}
		
	}
	
	/**
	 * Builds the recipient block. "JURIDICA" selects the CNPJ and prefers the print name over the
	 * plain name. Email and CEP are sent only when valid. A foreign address needs the country's
	 * IBGE/Bacen code and uses the fixed city code "9999999". A domestic address needs a city IBGE
	 * code of at least 7 characters. A missing name or address code throws, and
	 * getNotaFiscalRequest collects the message.
	 */
	private PlugNotasTomador getTomador(NotaFiscal nf, NotaFiscalEmpresa empresa) throws NotaFiscalGatewayException {
		PlugNotasTomador tomador = new PlugNotasTomador();
		tomador.setCpfCnpj("JURIDICA".equals(nf.get_tipoPessoaTomador()) ?  StringUtil.retiraFormatacao(nf.get_cnpjTomador()) : StringUtil.trim(StringUtil.retiraFormatacao(nf.get_cpfTomador())));
		
		
		//////////////////NOME////////////////
		String nomeTomador = StringUtil.removeAcentos(nf.get_nomeTomador());
		if ("JURIDICA".equals(nf.get_tipoPessoaTomador()))
			nomeTomador = Validate.isNullOrEmpty(StringUtil.removeAcentos(nf.get_nomeImpressaoTomador())) ? StringUtil.removeAcentos(nf.get_nomeTomador()) : StringUtil.removeAcentos(nf.get_nomeImpressaoTomador());
		
		if (Validate.isNullOrEmpty(nomeTomador))
			throw new NotaFiscalGatewayException("O tomador não possui um nome para ser atribuído a NFS-e.");
		
		tomador.setRazaoSocial(nomeTomador);
		
		tomador.setEmail( !Validate.isNullOrEmpty(nf.get_emailTomador()) && Validate.isValidEmail(nf.get_emailTomador()) ? nf.get_emailTomador() : null);
		
		
		
		
		//////////////////ENDEREÇO////////////////
		PlugNotasEmpresaEndereco endereco = new PlugNotasEmpresaEndereco();
		endereco.setBairro(Validate.isNullOrEmpty(nf.get_bairroTomador()) ? null : StringUtil.removeAcentos(nf.get_bairroTomador())  );
		if (!Validate.isNullOrEmpty(nf.get_cepTomador()) && Validate.isValidCEP(nf.get_cepTomador())) 
			endereco.setCep(StringUtil.trim(StringUtil.retiraFormatacao(nf.get_cepTomador())).replace(" ", ""));
		
		
		//PAIS ESTRANGEIRO
		if (Validate.eq(nf.get_isPaisEstrangeiroTomador(), 1)){
			
			if (Validate.isNullOrEmpty(nf.get_codigoIbgePaisTomador())) {
				throw new NotaFiscalGatewayException("Para tomador com endereço estrangeiro, o código do IBGE/Bacen deve ser informado no cadastro do país.");
			}
			
			endereco.setCodigoPais(nf.get_codigoIbgePaisTomador());
			endereco.setCodigoCidade("9999999");
		}else {
			if (Validate.isNullOrEmpty(nf.get_codigoIBGECidadeTomador())) {
				throw new NotaFiscalGatewayException("A cidade do tomador não possui um código do IBGE informado no cadastro. Caso for estrangeiro, deverá ser informado no cadastro do País.");
			}
			
			if (nf.get_codigoIBGECidadeTomador().length() < 7) {
				throw new NotaFiscalGatewayException("O código do IBGE da cidade do tomador deve conter no mínimo 7 caracteres.");
			}
			
			endereco.setCodigoCidade(nf.get_codigoIBGECidadeTomador());
		}

		// Street numbers longer than 10 characters are dropped (sent as null) rather than cut
		// short.
		endereco.setNumero(!Validate.isNullOrEmpty(nf.get_numeroEnderecoTomador()) && nf.get_numeroEnderecoTomador().length() <=10 ? StringUtil.removeAcentos(nf.get_numeroEnderecoTomador()) : null);
		if (!Validate.isNullOrEmpty(nf.get_logradouroTomador())) {
			// Street type defaults to "Rua". It becomes "Avenida" only for names starting with
			// "AV." or "AVENIDA", ignoring case, so any other prefix is also sent as Rua.
			String tipoLogradouro = "Rua";
			if (nf.get_logradouroTomador().toUpperCase().startsWith("R.") || nf.get_logradouroTomador().toUpperCase().startsWith("RUA"))
				tipoLogradouro = "Rua";
			else if (nf.get_logradouroTomador().toUpperCase().startsWith("AV.") || nf.get_logradouroTomador().toUpperCase().startsWith("AVENIDA"))
				tipoLogradouro = "Avenida";
			
			endereco.setTipoLogradouro(tipoLogradouro);
			endereco.setLogradouro(StringUtil.removeAcentos(nf.get_logradouroTomador()).trim());
		}
		
		endereco.setDescricaoCidade(!Validate.isNullOrEmpty(nf.get_cidadeTomador()) ? nf.get_cidadeTomador() : null);
		// A state value longer than two characters is dropped rather than sent. A two-letter value
		// is upper-cased.
		endereco.setEstado(!Validate.isNullOrEmpty(nf.get_siglaUfTomador()) && nf.get_siglaUfTomador().length() <=2 ? nf.get_siglaUfTomador().toUpperCase() : null);
		
		tomador.setEndereco(endereco);
		
		
		///////////DEFINIR O TELEFONE/////////////////////
		PlugNotasEmpresaTelefone telefone = null;
		String numero = "";
		
		// The mobile number takes priority over the landline. The phone block is sent only when
		// the chosen number is non-empty after formatting and spaces are removed.
		if (!Validate.isNullOrEmpty(nf.get_celularTomador()))
			numero = StringUtil.trim(StringUtil.coalesce(StringUtil.retiraFormatacao(nf.get_celularTomador()), "")).replace(" ", "");
		else if (!Validate.isNullOrEmpty(nf.get_telefoneTomador()))
			numero = StringUtil.trim(StringUtil.coalesce(StringUtil.retiraFormatacao(nf.get_telefoneTomador()), "")).replace(" ", "");
		
		if (!Validate.isNullOrEmpty(numero))
			telefone =  new PlugNotasEmpresaTelefone(numero);
		
		tomador.setTelefone(telefone);
		
		
		
		
		///////////////INSCRIÇÃO MUNICIPAL/ESTADUAL////////////////
		if (empresa != null && Validate.eq(empresa.getConfigCidadeIrece(), 1)) {	//IRECÊ
			tomador.setInscricaoMunicipal(Validate.isNullOrEmpty(nf.get_rgTomador()) ? null : StringUtil.retiraFormatacao(nf.get_rgTomador()));
			tomador.setInscricaoEstadual( Validate.isNullOrEmpty(nf.get_rgTomador()) ? null : StringUtil.retiraFormatacao(nf.get_rgTomador()));
		}else {	
			if ("JURIDICA".equals(nf.get_tipoPessoaTomador()))
				tomador.setInscricaoMunicipal(!Validate.isNullOrEmpty(nf.get_inscricaoMunicipalTomador()) ?  StringUtil.removeAcentos(nf.get_inscricaoMunicipalTomador()) : null);
		}
		
		
		
		try {
			Validate.validateObject(tomador);	
			return tomador;
		}catch (Exception e) {
			throw new NotaFiscalGatewayException(e.getMessage());
		}
		
	}
	
	/**
	 * Builds the service block with quantity 1 and the ISS data. Retained ISS is sent as the ISS
	 * value with retido true. When the company's naoIncluirValorDeducoes is 1, retained ISS is
	 * sent as 0 instead and retido is not set. A retention guide with valorTotal overrides
	 * liquido, servico, unitario and baseCalculo. For example, a guide total of 1000 on a 1200
	 * note sends 1000 in all four fields.
	 */
	private PlugNotasServico getServico(NotaFiscal nf, NotaFiscalGuiaRetencao guia, NotaFiscalEmpresa empresa) throws NotaFiscalGatewayException {
		PlugNotasServico servico = new PlugNotasServico();
		servico.setCodigo(nf.get_codigoItemListaServico());
		servico.setDiscriminacao(StringUtil.removeOnlyAcentos(nf.getDiscriminacaoServico()));
		servico.setCodigoTributacao(nf.get_codigoTributacaoMunicipioServico());
		servico.setCnae(StringUtil.retiraFormatacao(Validate.isNullOrEmpty(nf.get_codigoCnaeServico()) ? "" : nf.get_codigoCnaeServico()));
		servico.setCodigoCidadeIncidencia(nf.get_codigoIBGECidadePrestador());
		servico.setQuantidade(1);
		
		
		PlugNotasIss iss = new PlugNotasIss();
		iss.setTipoTributacao(nf.get_tipoTributacaoServico());
		// An ISS exigibility of 0 counts as unset and is sent as null.
		iss.setExigibilidade(nf.get_exigibilidadeIssServico() != null &&  nf.get_exigibilidadeIssServico().intValue() != 0 ? nf.get_exigibilidadeIssServico() : null);
		iss.setAliquota(nf.getAliquotaIss());
		iss.setValor(nf.getValorIss());
		if (Validate.eq(nf.getIssRetido(), 1)) {
			if (Validate.eq(empresa.getNaoIncluirValorDeducoes(), 1)) {
				iss.setValorRetido(0);
			}else {
				iss.setValorRetido(nf.getValorIss());
				iss.setRetido(true);
			}
		}else
			iss.setValorRetido(0);
		servico.setIss(iss);
		
		PlugNotasValor valor = new PlugNotasValor();
		valor.setLiquido(guia != null && guia.getValorTotal() != null ? guia.getValorTotal() : nf.getValorServicos());
		valor.setServico(guia != null && guia.getValorTotal() != null ? guia.getValorTotal() : nf.getValorServicos());
		valor.setUnitario(guia != null && guia.getValorTotal() != null ? guia.getValorTotal() : nf.getValorServicos());
		valor.setBaseCalculo(guia != null && guia.getValorTotal() != null ? guia.getValorTotal() : nf.getValorBaseCalculo());
		// Deductions come from the guide only when the guide has valorDeducoes, independently of
		// the valorTotal check above.
		valor.setDeducoes(guia != null && guia.getValorDeducoes() != null ? guia.getValorDeducoes() : nf.getValorDeducoes());
		valor.setDescontoIncondicionado(nf.getValorDescontoIncondicionado());
		valor.setDescontoCondicionado(nf.getValorDescontoCondicionado());
		servico.setValor(valor);
		
		servico.setRetencao(this.getRetencao(guia));
		
		// The ISS, value and service objects are validated in that order. The first failure is
		// rethrown.
		try {
			Validate.validateObject(iss);	
			Validate.validateObject(valor);	
			Validate.validateObject(servico);	
			return servico;
		}catch (Exception e) {
			throw new NotaFiscalGatewayException(e.getMessage());
		}
		
	}
	
	/**
	 * Returns null when there is no guide, so the retention block is left out. Otherwise each
	 * federal tax is sent as a rate/amount pair from the guide, with CPP null and other retentions
	 * 0.
	 */
	private PlugNotasRetencao getRetencao(NotaFiscalGuiaRetencao guia) {
		if (guia == null)
			return null;
		
		PlugNotasRetencao guiaPlugNotas = new PlugNotasRetencao();
		guiaPlugNotas.setCpp(null);
		guiaPlugNotas.setOutrasRetencoes(0d);
		guiaPlugNotas.setPis(new PlugNotasDetalhamentoRetencao(guia.getAliquotaPis(), guia.getValorPis()));
		guiaPlugNotas.setCsll(new PlugNotasDetalhamentoRetencao(guia.getAliquotaCsll(), guia.getValorCsll()));
		guiaPlugNotas.setInss(new PlugNotasDetalhamentoRetencao(guia.getAliquotaInss(), guia.getValorInss()));
		guiaPlugNotas.setIrrf(new PlugNotasDetalhamentoRetencao(guia.getAliquotaIrrf(), guia.getValorIrrf()));
		guiaPlugNotas.setCofins(new PlugNotasDetalhamentoRetencao(guia.getAliquotaCofins(), guia.getValorCofins()));
		return guiaPlugNotas;
	}
	
	/**
	 * Marks every given note as awaiting send, processing in progress, processando 1, using one
	 * UPDATE built from their ids. It then queues PLUG_NOTAS_ENVIO_NFSE_LOTE. The job receives the
	 * gateway config, not the list of notes. A gateway that is not PLUGNOTAS or is null is
	 * rejected; one that is PLUGNOTAS but inactive gets its own message.
	 */
	@Override
	public void agendarTransmissaoNotas(ArrayList<NotaFiscal> notas, NotaFiscalServicoGateway config, IUsuario usuario) throws NotaFiscalGatewayException, RemoteException, GenericException {
		if (config != null && GatewayNotaFiscal.PLUGNOTAS.equals(config.getGateway())) {
			if (!Status.ATIVO.equals(config.getStatus()))
				throw new NotaFiscalGatewayException("O gateway informado não está ativo.");
			
			
			String ids = StringUtil.commafyIds(notas, "idNotaFiscal");
			String query = "update "
					+ "	tb_nota_fiscal nf "
					+ " set "
					+ "	nf.nfse_status = '"+NotaFiscal.NFSE_AGUARDANDO_ENVIO+"', "
					+ "	nf.status_processamento = '"+NotaFiscal.PROCESSAMENTO_EM_EXECUCAO+"',"
					+ "	nf.processando  = '1' "
					+ "where "
					+ "	nf.id_nota_fiscal in ( "+ids+") ";
			
			this.executeQuery(query, usuario);	
			
			FilaProcessamentoManager processamentoManager = ObjectManagerServerCache.getInstance().getInstance(FilaProcessamentoManager.class);
			processamentoManager.agendarProcessamento(config, FinanceiroJobRoutines.PLUG_NOTAS_ENVIO_NFSE_LOTE, FilaProcessamentoPriority.NORMAL, null, (Usuario) usuario);
				
		}else
			throw new NotaFiscalGatewayException("O gateway não foi informado ou está incorreto.");
	}
	
	/**
	 * Works like agendarTransmissaoNotas but sets the notes to awaiting cancellation and queues
	 * PLUG_NOTAS_CANCELAR_NOTA.
	 */
	@Override
	public void agendarCancelamentoNotasGateway(ArrayList<NotaFiscal> notas, String motivo, NotaFiscalServicoGateway config, IUsuario usuario) throws NotaFiscalGatewayException, RemoteException, GenericException {
		if (config != null && GatewayNotaFiscal.PLUGNOTAS.equals(config.getGateway())) {
			if (!Status.ATIVO.equals(config.getStatus()))
				throw new NotaFiscalGatewayException("O gateway informado não está ativo.");
			
			
			String ids = StringUtil.commafyIds(notas, "idNotaFiscal");
			String query = "update "
					+ "	tb_nota_fiscal nf "
					+ " set "
					+ "	nf.nfse_status = '"+NotaFiscal.NFSE_AGUARDANDO_CANCELAMENTO+"', "
					+ "	nf.status_processamento = '"+NotaFiscal.PROCESSAMENTO_EM_EXECUCAO+"',"
					+ "	nf.processando  = '1' "
					+ "where "
					+ "	nf.id_nota_fiscal in ( "+ids+") ";
			
			this.executeQuery(query, usuario);	
			
			FilaProcessamentoManager processamentoManager = ObjectManagerServerCache.getInstance().getInstance(FilaProcessamentoManager.class);
			processamentoManager.agendarProcessamento(config, FinanceiroJobRoutines.PLUG_NOTAS_CANCELAR_NOTA, FilaProcessamentoPriority.NORMAL, null, (Usuario) usuario);
			
		}else
			throw new NotaFiscalGatewayException("O gateway não foi informado ou está incorreto.");
	}
	
	/**
	 * Fetches the current summary from PlugNotas and applies it exactly as a webhook would. The
	 * lookup uses the handle when present; otherwise it uses idIntegracao together with the
	 * company CNPJ. A null json means no log row is written. A null trxx makes
	 * processarRetornoWebhook open, commit and close its own transaction.
	 */
	@Override
	public void forcarProcessamento(NotaFiscal nota, NotaFiscalServicoGateway configGateway, Usuario usuario) throws NotaFiscalGatewayException, RemoteException, GenericException {
		if (configGateway != null && GatewayNotaFiscal.PLUGNOTAS.equals(configGateway.getGateway())) {
			if (!Status.ATIVO.equals(configGateway.getStatus()))
				throw new NotaFiscalGatewayException("O gateway está inativo.");
			
			if (Validate.isNullOrEmpty(nota.getHandle()) && Validate.isNullOrEmpty(nota.getIdIntegracao()))
				throw new NotaFiscalGatewayException("A NFS-e precisa possuir o id integração ou o handle id.");
			

			try {

				NotaFiscalEmpresa empresa = new NotaFiscalEmpresa();
				empresa.setIdNotaFiscalEmpresa(nota.getIdNotaFiscalEmpresa());
				// The company is loaded before the lookup because its CNPJ is needed for the
				// idIntegracao path. It is also passed on for the authorisation step.
				empresa = findByPrimaryKey(empresa, usuario);
				
				PlugNotasNotaFiscalResumo resumo = null;
				
				//caso tiver o handle, consulta com o handle
				if (!Validate.isNullOrEmpty(nota.getHandle()))
					resumo = PlugNotasService.getInstance().consultarResumoNota(nota.getHandle(), null, configGateway);
				else if(!Validate.isNullOrEmpty(nota.getIdIntegracao()))
					resumo = PlugNotasService.getInstance().consultarResumoNota(nota.getIdIntegracao(), StringUtil.retiraFormatacao(empresa.getCnpj()), configGateway);
				
				if (resumo == null)
					throw new NotaFiscalGatewayException("Erro ao consultar a nota no PlugNotas. Resumo da nota nulo.");

				this.processarRetornoWebhook(resumo, nota, empresa, null, null, usuario);

			} catch (Exception e) {
				e.printStackTrace();
				throw new NotaFiscalGatewayException(e.getMessage());
			}

		}else
			throw new NotaFiscalGatewayException("O gateway não foi informado ou está incorreto.");
	}
	
	/**
	 * Checks handle, number and an active PLUGNOTAS gateway, then calls resolverNotaGateway
	 * directly in this thread. Nothing is queued.
	 */
	@Override
	public void agendarResolverNota(NotaFiscal nota , boolean isResolverNotasCanceladas, NotaFiscalServicoGateway configGateway, IUsuario usuario) throws RemoteException, GenericException, NotaFiscalGatewayException {
		
		if (Validate.isNullOrEmpty(nota.getHandle()))
			throw new NotaFiscalGatewayException("NFS-e não possui código de integração (handle).");
		
		if (Validate.isNullOrEmpty(nota.getNumero()))
			throw new NotaFiscalGatewayException("NFS-e não possui numero");
		
		if (configGateway != null && GatewayNotaFiscal.PLUGNOTAS.equals(configGateway.getGateway())){
			if (!Status.ATIVO.equals(configGateway.getStatus()))
				throw new NotaFiscalGatewayException("O gateway está inativo.");

			try {
				this.resolverNotaGateway(nota, configGateway, usuario);

			} catch (Exception e) {
				e.printStackTrace();
				throw new NotaFiscalGatewayException(e.getMessage());
			}
			
		}else
			throw new NotaFiscalGatewayException("O gateway não foi informado ou está incorreto.");
		
	}
	

	/**
	 * Asks PlugNotas to resolve the document identified by handle and NFS-e number. The missing
	 * handle or number cases throw GenericException, not NotaFiscalGatewayException.
	 */
	@Override
	public void resolverNotaGateway(NotaFiscal nota, NotaFiscalServicoGateway configGateway, IUsuario usuario) throws RemoteException, GenericException, NotaFiscalGatewayException {
		
		if (Validate.isNullOrEmpty(nota.getHandle()))
			throw new GenericException("\"A nota ainda não foi enviada ao PlugNotas, portanto não é possível resolver a situação. \n Primeiramente envie a nota a plataforma.");
		
		if (Validate.isNullOrEmpty(nota.getNumero()))
			throw new GenericException("NFS-e não possui numero");
		
		try {
			
			PlugNotasService.getInstance().resolverNota(nota.getHandle(), nota.getNumero(), configGateway);

		} catch (Exception e) {
			e.printStackTrace();
			throw new NotaFiscalGatewayException(e.getMessage());
		}
		
	}

	/**
	 * Sends a cancellation request for the handle and number. A note that was never sent has no
	 * handle and is refused with a hint to use discard instead.
	 */
	@Override
	public void cancelarNotaGateway(NotaFiscal nota, NotaFiscalServicoGateway configGateway, IUsuario usuario) throws RemoteException, GenericException, NotaFiscalGatewayException {
		
		if (Validate.isNullOrEmpty(nota.getHandle()))
			throw new NotaFiscalGatewayException("A nota ainda não foi enviada ao PlugNotas, portanto não é possível cancelar. \n Para cancelar uma nota somente do JACAD, utilize a opção Descartar notas.");
		
		if (Validate.isNullOrEmpty(nota.getNumero()))
			throw new NotaFiscalGatewayException("NFS-e não possui numero");
		
		try {
			
			PlugNotasService.getInstance().cancelarNota(nota.getHandle(), nota.getNumero(), configGateway);

		} catch (Exception e) {
			e.printStackTrace();
			throw new NotaFiscalGatewayException(e.getMessage());
		}
	}

	/**
	 * Cancels only the local record, with no call to PlugNotas. The note is reloaded, and notes
	 * already cancelled or discarded, in any form, are refused. Without permissaoTodosStatus, only
	 * notes in AGUARDANDO_LIBERACAO_ENVIO may be cancelled. It records reason, date and user, then
	 * sets CANCELADA_MANUALMENTE, complete, not processing and INATIVA.
	 */
	@Override
	public void cancelamentoManual(NotaFiscal nota, String motivo, boolean permissaoTodosStatus, Usuario usuario) throws RemoteException, GenericException, NotaFiscalGatewayException {
		
		try {
			
			nota = this.findByOnlyPrimaryKey(nota, usuario);
			if (nota == null || nota.getIdNotaFiscal() == null)
				throw new NotaFiscalGatewayException("NFS-e não encontrada.");
			
			if (StringUtil.in(nota.getNfseStatus(), NotaFiscal.NFSE_CANCELADA, NotaFiscal.NFSE_CANCELADA_MANUALMENTE, NotaFiscal.NFSE_DESCARTADA, NotaFiscal.NFSE_CANCELADA_POR_EXCESSO_TENTATIVAS ))
				throw new NotaFiscalGatewayException("O Status desta nota não permite cancelamento manual");
			
			if (!NotaFiscal.NFSE_AGUARDANDO_LIBERACAO_ENVIO.equals(nota.getNfseStatus()) && !permissaoTodosStatus) {
				throw new NotaFiscalGatewayException("Sem permissão para cancelar nota com o status 'Aguardando Liberação de Envio'");
			}
			
			nota.setMotivoCancelamento(motivo);
			nota.setDataCancelamento(new Timestamp(Calendar.getInstance().getTimeInMillis()));
			nota.setNfseStatus(NotaFiscal.NFSE_CANCELADA_MANUALMENTE);
			nota.setStatusProcessamento(NotaFiscal.PROCESSAMENTO_CONCLUIDO);
			nota.setProcessando(0);
			nota.setSituacao("INATIVA");
			nota.setIdUsuarioCancelamento(usuario.idUsuario());
			
			this.update(nota, usuario);

		} catch (Exception e) {
			e.printStackTrace();
			throw new NotaFiscalGatewayException(e.getMessage());
		}
	}
	
	/**
	 * Requires an ATIVO certificate on the gateway with a validity date that is not before today.
	 * A certificate that expires today still passes, because only a negative compare result fails.
	 */
	@Override
	public void validarCertificadoGateway(LinkedHashSet<Integer> idEmpresas, NotaFiscalServicoGateway config, IUsuario usuario) throws RemoteException, GenericException, NotaFiscalGatewayException {

		NotaFiscalCertificado cert = new NotaFiscalCertificado();
		cert.setIdNotaFiscalServicoGateway(config.getIdNotaFiscalServicoGateway());
		cert.setStatus("ATIVO");
		
		cert = this.findByPrimaryKey(cert, (Base) usuario);
		if (cert == null)
			throw new NotaFiscalGatewayException("Necessário cadastrar um certificado do PlugNotas.");
		
		if (cert.getDataValidade() == null)
			throw new NotaFiscalGatewayException("O certificado do Gateway não possui o campo data de validade.");
		
		if (DateUtil.compareOnlyDates(cert.getDataValidade(), DateUtil.getSQLDate() ) < 0)
			throw new NotaFiscalGatewayException("O Certificado do PlugNotas está vencido.");
		
	}

	
	/**
	 * Checks that all inputs except the page hash are present, then passes the query to
	 * PlugNotasService unchanged. hashProximaPagina may be null.
	 */
	@Override
	public PlugNotasPeriodoResponse consultaNotasPorPeriodo(String cnpj, Date dataInicial, Date dataFinal, String hashProximaPagina, NotaFiscalServicoGateway configGateway, IUsuario usuario) throws NotaFiscalGatewayException {
		
		if (Validate.isNullOrEmpty(cnpj))
			throw new NotaFiscalGatewayException("consultarNotasPorPeriodo() -> informe o cnpj.");
		
		if (dataInicial == null )
			throw new NotaFiscalGatewayException("consultarNotasPorPeriodo() -> informe a dataInicial.");
		
		if (dataFinal == null )
			throw new NotaFiscalGatewayException("consultarNotasPorPeriodo() -> informe a dataFinal.");
		
		if (configGateway == null )
			throw new NotaFiscalGatewayException("consultarNotasPorPeriodo() -> informe o configGateway.");
		
		try {
			return PlugNotasService.getInstance().consultarNotasPorPeriodo(cnpj, dataInicial, dataFinal, hashProximaPagina, configGateway);
		} catch (Exception e) {
			e.printStackTrace();
			throw new NotaFiscalGatewayException(e.getMessage());
		}
		
		
	}
	
	/**
	 * Works like downloadPDF for the XML, named "XML_<id>.xml" with content type application/xml.
	 */
	@Override
	public RMIFile downloadXML(NotaFiscal notaFiscal, NotaFiscalServicoGateway configGateway, Usuario usuario) throws NotaFiscalGatewayException {

		if (notaFiscal == null || notaFiscal.getIdNotaFiscal() == null)
			throw new NotaFiscalGatewayException("Nota fiscal não informada/nula para o download do XML.");

		if (Validate.isNullOrEmpty(notaFiscal.getHandle()))
			throw new NotaFiscalGatewayException("Não foi encontrado o código de integracao (handle) do PlugNotas na nota fiscal para o download do XML.");

		RMIFile file = null;
		try {

			String fileName = "XML_" + notaFiscal.getIdNotaFiscal() + ".xml";
			String contentType = "application/xml";

			byte[] byts = PlugNotasService.getInstance().downloadXMLNotaFiscal(notaFiscal.getHandle(), configGateway);
			file = new RMIFile(byts, fileName, fileName, contentType, Long.valueOf(byts.length));

		} catch (Exception e) {
			e.printStackTrace();
			throw new NotaFiscalGatewayException(e.getMessage());
		}
		return file;
	}


	/**
	 * Downloads the PDF and the XML and stores each one. For each, a NotaFiscalArquivo row is
	 * inserted in trxx and the bytes are uploaded to storage. If anything fails, the files already
	 * uploaded are rolled back through StorageManager and trxx is rolled back. Commit and close
	 * happen only when this method opened the transaction.
	 */
	@Override
	public void enviarArquivoStorageGateway(NotaFiscal nota, NotaFiscalServicoGateway configGateway, IUsuario usuario, Transaction trxx) throws RemoteException, GenericException {
		StorageManager sm = ObjectManagerServerCache.getInstance().getInstance(StorageManager.class);
		
		boolean closeConnection = false;
		
		ArrayList<StorageFile> files = new ArrayList<StorageFile>();
		
		if (trxx == null) {
			trxx = DataModulo.newTransaction();
			closeConnection = true;
		}
		
		try {
			trxx.startTransaction();
			
			String nomeArquivo = "";

			RMIFile pdf = this.downloadPDF(nota, configGateway, (Usuario) usuario);
			NotaFiscalArquivo arqPdf = null;
			if (pdf != null) {
				nomeArquivo = "NFSE_"+nota.getIdNotaFiscal()+".pdf";
				arqPdf = new NotaFiscalArquivo();
				// The row id is generated before the insert, so the same id is available to the
				// upload that follows.
				arqPdf.setIdNotaFiscalArquivo(this.getGen(arqPdf));
				arqPdf.setIdNotaFiscal(nota.getIdNotaFiscal());
				arqPdf.setNomeArquivo(nomeArquivo);
				arqPdf.setStatus(Status.ATIVO);
				arqPdf.setDadosBasicos(usuario, true);
				trxx.insert(arqPdf, usuario);
				
				// Each stored file is recorded in files as soon as it is uploaded, so the catch
				// block can undo exactly the uploads that completed.
				StorageFile uploadedFile = sm.uploadFilesS3V2(arqPdf, pdf, usuario);
				files.add(uploadedFile);
				
			}
			
			RMIFile xml = this.downloadXML(nota, configGateway, (Usuario) usuario);
			NotaFiscalArquivo arqXml = null;
			if (xml != null) {
				nomeArquivo = "NFSE_"+nota.getIdNotaFiscal()+".xml";
				arqXml = new NotaFiscalArquivo();
				arqXml.setIdNotaFiscalArquivo(this.getGen(arqXml));
				arqXml.setIdNotaFiscal(nota.getIdNotaFiscal());
				arqXml.setNomeArquivo(nomeArquivo);
				arqXml.setStatus(Status.ATIVO);
				arqXml.setDadosBasicos(usuario, true);
				trxx.insert(arqXml, usuario);
				
				StorageFile uploadedFile = sm.uploadFilesS3V2(arqXml, xml, usuario);
				files.add(uploadedFile);
			}
			
			if (closeConnection)
				trxx.commitTransaction();				
			

		}catch (Exception e) {
			e.printStackTrace();
			
			// The upload undo comes before the database rollback. Undo failures are only printed,
			// so the remaining files are still attempted.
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
			
			// Only the message is kept in the rethrown GenericException. A failure to close in
			// finally would replace it.
			throw new GenericException(e.getMessage());
		}finally {
			try {
				if (closeConnection)
					trxx.closeConnection();
			} catch (SQLException e1) {
				e1.printStackTrace();
				throw new GenericException(e1);
			}
		}
	}

}

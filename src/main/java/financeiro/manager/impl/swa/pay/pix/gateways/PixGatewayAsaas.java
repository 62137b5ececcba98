/*
 * Connects the Pix gateway contract to a remote payment API. It checks the payer and the account,
 * creates a charge and fetches its QR code, and polls charge status to record receipts or cancel
 * charges. It also cancels charges that a payment has made obsolete and re-enables an interrupted
 * payment webhook. Most remote calls authenticate with the token chosen by getApiToken, which
 * depends on whether the PixGateway references a BoletoGateway. criarCobranca can run inside the
 * caller's Transaction or open and close its own. When verificarSituacao sees a received payment,
 * it records the receipt and then cancels the other pending charges of the same Transacao through
 * cancelarCobrancasAnteriores.
 */
package financeiro.manager.impl.swa.pay.pix.gateways;

import base.beansutils.FinanceiroUtil;
import base.beansutils.ValidarCNPJ;
import base.beansutils.ValidarCPF;
import base.persistencia.tables.perfil.Perfil;
import base.persistencia.tables.permissoes.Cliente;
import base.security.Session;
import base.util.StringUtil;
import base.util.validate.Validate;

import financeiro.config.ConfiguracaoFinanceiro;
import financeiro.manager.boleto.SwaPayManager;
import financeiro.manager.impl.swa.pay.PixGatewayManagerImpl;
import financeiro.manager.impl.swa.pay.pix.ISwaPayPixGateway;
import financeiro.manager.impl.swa.pay.pix.PixException;
import financeiro.manager.swa.pay.PixGatewayManager;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.asaas.AsaasCliente;
import financeiro.persistencia.tables.asaas.AsaasClienteTipoGateway;
import financeiro.persistencia.tables.boleto.BoletoGateway;
import financeiro.persistencia.tables.pix.IPixGateway;
import financeiro.persistencia.tables.pix.PagamentoPixTransacao;
import financeiro.persistencia.tables.pix.PixGateway;
import financeiro.webservice.AsaasServiceException;
import financeiro.webservice.asaas.AsaasService;
import financeiro.webservice.asaas.AsaasServiceCredenciamento;
import financeiro.webservice.asaas.AsaasServiceCustomer;
import financeiro.webservice.asaas.client.AsaasResponseError;
import financeiro.webservice.asaas.client.AsaasResponseErrorItem;
import financeiro.webservice.asaas.cobranca.AsaasCobrancaConsultaUnicaResponse;
import financeiro.webservice.asaas.cobranca.AsaasCobrancaDeleteResponse;
import financeiro.webservice.asaas.cobranca.AsaasCobrancaRequest;
import financeiro.webservice.asaas.cobranca.AsaasCobrancaResponse;
import financeiro.webservice.asaas.cobranca.AsaasCobrancaStatus;
import financeiro.webservice.asaas.cobranca.AsaasQrCodeResponse;
import financeiro.webservice.asaas.webhook.AsaasWebhookDTO;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Base64;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

import jdaap.gui.components.data.DateUtil;

import kong.unirest.HttpResponse;
import kong.unirest.Unirest;
import kong.unirest.UnirestInstance;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;
import swa.persistency.beans.Base;
import swa.persistency.beans.IUsuario;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;
import swa.persistency.manager.ObjectManagerServerCache;

public class PixGatewayAsaas implements ISwaPayPixGateway {

	/**
	 * Used only by verificarStatusWebhook, to load the stored gateway row and the Cliente whose
	 * DNS forms the webhook URL.
	 */
	private final SwaPayManager payManager;
	
	/**
	 * Sent as the API version in the webhook configuration payload built by
	 * verificarStatusWebhook.
	 */
	private final Integer API_VERSION = 3;
	
	public PixGatewayAsaas(SwaPayManager payManager){
		this.payManager = payManager;
	}
   
    
    /**
     * An account with no BoletoGateway reference is valid only when it has its own token. A
     * referenced account is valid when its referenced type is the client-account type and it has
     * its own token; otherwise it is valid only when the referenced status is the approved status.
     * Example: a reference is set, the type is not client account and the status is pending, so
     * the result is false.
     */
    private boolean isContaValida(PixGateway conta) {
		if (conta.getIdBoletoGatewayReferencia() == null && Validate.isNullOrEmpty(conta.getAsaasTokenApi())){
			return false;
		}
		if (conta.getIdBoletoGatewayReferencia() != null){
			if (BoletoGateway.ASAAS_CONTA_CLIENTE.equals(conta.get_asaasTipoConta()) && !Validate.isNullOrEmpty(conta.getAsaasTokenApi())){
				return true;
			}
			if (!BoletoGateway.ASAAS_STATUS_CONTA_APROVADA.equals(conta.get_asaasStatusConta())){
				return false;
			}
		}
    	return true;
    }
    
    /**
     * Only a manual account (no reference) that has its own token uses that token. Every other
     * case returns the referenced BoletoGateway's token, even for a referenced account that also
     * carries its own token. The result can be null or empty, which criarCobranca checks before
     * calling out.
     */
    private String getApiToken(PixGateway conta){
		if (conta.getIdBoletoGatewayReferencia() == null && !Validate.isNullOrEmpty(conta.getAsaasTokenApi())){
			return conta.getAsaasTokenApi();
		}
		return conta.get_boletoGatewatAsaasTokenApi(); 
    }

	/**
	 * For each record, the charge is looked up by invoice number and then deleted by charge id.
	 * Only a confirmed deletion marks the record cancelled, and only in memory, so the caller must
	 * persist it. An empty list returns null, not the list. A failure on one record is printed and
	 * the loop moves to the next one, leaving that record as it was.
	 */
	@Override
	public ArrayList<PagamentoPixTransacao> cancelarCobrancasAnteriores(IPixGateway gateway, ArrayList<PagamentoPixTransacao> solicitacoes, IUsuario usuario) throws PixException {
		System.out.println("PixGatewayAsaas.cancelarCobrancasAnteriores()");
		if (solicitacoes.isEmpty()){
			return null;
		}
		for (PagamentoPixTransacao ppt : solicitacoes){
			PixGateway conta = (PixGateway)gateway;
			try{
				AsaasCobrancaConsultaUnicaResponse cobranca = AsaasService.getInstance().consultarCobranca(ppt.getAsaasCobrancaInvoiceNumber(), conta.getAmbiente(), getApiToken(conta));
				System.out.println(cobranca);
				AsaasCobrancaDeleteResponse response = AsaasService.getInstance().cancelarCobranca(ppt.getAsaasCobrancaId(), conta.getAmbiente(), getApiToken(conta));
				if (response != null && response.isDeleted()){
					ppt.setStatus("cancelled");
					ppt.setStatusPedido(PagamentoPixTransacao.CANCELADO);
					continue;
				} else {
					throw new AsaasServiceException("Não foi possível cancelar o pix '" + ppt.getAsaasCobrancaId() + "' id_pgto_pix -> " + ppt.getIdPagamentoPixTransacao());
				}
			} catch ( Exception e ){
				e.printStackTrace();
			}
		}
		return solicitacoes;
	}

	@Override
	public PagamentoPixTransacao criarCobranca(IPixGateway gateway, Transacao transacao, PagamentoPixTransacao pagamento, Perfil perfil, String baseUriForWebhook, IUsuario usuario) throws PixException, GenericException {
		return criarCobranca(gateway, transacao, pagamento, perfil, baseUriForWebhook, null, usuario);
	}	
	
	/**
	 * The CPF is checked only for FISICA payers and the CNPJ only for JURIDICA payers; any other
	 * person type skips both checks. When trxx is null a transaction is created, committed and
	 * closed here. A caller's transaction is started here but left for the caller to commit. On
	 * any error the transaction is rolled back whoever owns it, and the error is rethrown as a
	 * PixException that keeps only the message.
	 */
	@Override
	public PagamentoPixTransacao criarCobranca(IPixGateway gateway, Transacao transacao, PagamentoPixTransacao pagamento, Perfil perfil, String baseUriForWebhook, Transaction trxx, IUsuario usuario) throws PixException, GenericException {
		if ("FISICA".equals(perfil.getTipoPessoa()) && !ValidarCPF.validarCPF(perfil.getCpf())){
			throw new PixException("O pagador necessita ter um CPF válido cadastrado para a geração de cobrança com o ASAAS");
		}
		if ("JURIDICA".equals(perfil.getTipoPessoa()) && !ValidarCNPJ.validarCNPJ(perfil.getCnpj())){
			throw new PixException("O pagador necessita ter um CNPJ válido cadastrado para a geração de cobrança com o ASAAS");
		}
		PixGateway conta = (PixGateway)gateway;
		if (Validate.isNullOrEmpty(getApiToken(conta))){
			throw new PixException("É necessário informar o token da API para geração de cobrança com o ASAAS");
		}
		boolean closeConnection = false;
		if (trxx == null){
			trxx = DataModulo.newTransaction();
			closeConnection = true;
		}
		try{
			trxx.startTransaction();  
			PixGatewayManager pgm = ObjectManagerServerCache.getInstance().getInstance(PixGatewayManager.class); 
			if (conta.getIdBoletoGatewayReferencia() != null){ //se nao possuir uma referencia, entao foi criado uma conta manualmente.
				BoletoGateway bg = new BoletoGateway();
				bg.setIdBoletoGateway(conta.getIdBoletoGatewayReferencia());
				bg = pgm.findByPrimaryKey(bg, trxx, (Base)usuario);
				// A referenced account must be accredited with the integrator before any charge is
				// created; this raises a PixException, which rolls the transaction back.
				if (!AsaasServiceCredenciamento.getInstance().isContaCredenciada(bg)){
					throw new PixException("O gateway '" + bg.getDescricao() + "' ainda não foi credenciado ou não está com status APROVADO");
				} 
			}
			ConfiguracaoFinanceiro configFinanceiro = new ConfiguracaoFinanceiro();
			configFinanceiro.setId_org(transacao.getId_org());
			configFinanceiro = pgm.findByCache(configFinanceiro, usuario);
			// Example: installment 3, a payer with a blank name and an org description D give
			// "parcela 3 - D". With a name N it becomes "parcela 3 - N - D".
			String descricaoCobranca  = "";
			descricaoCobranca += "parcela " + transacao.getNumeroParcela() + "";
			descricaoCobranca += ( Validate.isNullOrEmpty(perfil.getNome()) ? "" : " - " + perfil.getNome() );
			descricaoCobranca += " - " + transacao.get_descricaoOrg();
			// Gets or creates the remote customer for this payer. Customer notifications are
			// turned on only when the gateway flag equals 1.
			AsaasCliente cliente = AsaasServiceCustomer.getInstance().obterClienteAsaas(perfil, usuario, conta.getAmbiente(), getApiToken(conta), Validate.eq(conta.getAsaasHabilitarNotificacaoCliente(), 1), AsaasClienteTipoGateway.PIX, conta.getIdPixGateway(), false, trxx, configFinanceiro, "PIX");
			AsaasCobrancaRequest request = AsaasCobrancaRequest.createCobrancaPixRequest(transacao, pagamento, descricaoCobranca, cliente);
			AsaasCobrancaResponse ret = AsaasService.getInstance().criarCobranca(request, conta.getAmbiente(), getApiToken(conta), perfil.getIdPerfil(), "PIX", pagamento.getIdPagamentoPixTransacao());
			// The charge id is later used for deletion and the invoice number for status queries
			// and the QR code URL, so both must be stored.
			pagamento.setAsaasCobrancaId(ret.getId()); 
			pagamento.setAsaasCobrancaInvoiceNumber(ret.getInvoiceNumber());
			pagamento.setAsaasCustomerId(ret.getCustomer());
			AsaasQrCodeResponse qr = obterQrCode(gateway, ret);
			pagamento.setQrCode(qr.getEncodedImage());
			pagamento.setQrCodeText(qr.getPayload());
			// The status and QR data are set only on the returned object; persisting the record is
			// left to the caller.
			pagamento.setStatus("PENDING");
			System.out.println(ret);
			// A transaction supplied by the caller is not committed here.
			if (closeConnection){
				trxx.commitTransaction(); 
			}
			return pagamento; 
		} catch (Exception e){
			e.printStackTrace();
			try {
				trxx.rollbackTransaction();
			} catch (SQLException e1) {
				e1.printStackTrace(); 
			}
			throw new PixException(e.getMessage());
		} finally {
			try {
				if (closeConnection){
					trxx.closeConnection();
				}
			} catch (SQLException e) { 
				e.printStackTrace();
				throw new GenericException(e);
			}
		}
	}
	
	/**
	 * Sends GET {api base}/v3/payments/{invoiceNumber}/pixQrCode with the gateway token in the
	 * access_token header. A failed response that carries at least one error item throws that
	 * item's code and description. Any other body is parsed as an AsaasQrCodeResponse. A private
	 * Unirest instance is spawned per call and shut down in finally.
	 */
	private AsaasQrCodeResponse obterQrCode(IPixGateway gateway, AsaasCobrancaResponse ret) throws PixException {
		PixGateway conta = (PixGateway)gateway;
		UnirestInstance unirest = Unirest.spawnInstance();
		try {
			String url = AsaasService.getInstance().getUrlApi(gateway.ambiente()) + "/v3/payments/" + ret.getInvoiceNumber() + "/pixQrCode";  
			System.out.println(url);
			HttpResponse<String> resposta = unirest.get(url).header("Content-Type", "application/json").header("access_token", getApiToken(conta)).asString();
			System.out.println("AsaasService.obterQrCode() -> codigo de retorno: " + resposta.getStatus() + " - " + resposta.getStatusText());
			if (!resposta.isSuccess()){
				AsaasResponseError ex = resposta.mapError(AsaasResponseError.class);
				if (ex != null && !Validate.isEmpty(ex.getErrors())){
					AsaasResponseErrorItem it = ex.getErrors().get(0);
					throw new PixException(it.getCode() + " - " + it.getDescription());
				}
			}
			return AsaasService.getInstance().getGsonBuilder(false).create().fromJson(resposta.getBody(), AsaasQrCodeResponse.class);
		} catch (Exception e){
			e.printStackTrace();
			throw new PixException(e.getMessage());
		} finally {
			unirest.shutDown();
		}
	}
	
	/**
	 * Rejects a missing record or id, a missing invoice number and an invalid account before
	 * calling out. The remote status is read first. The record is then reloaded by primary key, so
	 * the caller's unsaved field values are replaced by the database copy before the status is
	 * applied. With isProcessarRecebimento false, only the status is set and the record is
	 * returned.
	 */
	@Override
	public PagamentoPixTransacao verificarSituacao(IPixGateway gateway, PagamentoPixTransacao pagamentoPix, boolean isProcessarRecebimento, IUsuario usuario) throws PixException {
		if (pagamentoPix == null || pagamentoPix.getIdPagamentoPixTransacao() == null){
			throw new PixException("Nenhum registro PIX informado para verificação do pagamento");  
		}
		if (Validate.isNullOrEmpty(pagamentoPix.getAsaasCobrancaInvoiceNumber())){
			throw new PixException("O registro de pagamento PIX não possui um invoiceNumber da integração com o ASAAS");
		}
		PixGateway conta = (PixGateway)gateway;
		if (!isContaValida(conta)){
			throw new PixException("Este gateway PIX não está válido para geração de cobranças. Verifique se a conta já foi aprovada com a integradora.");
		}
		UnirestInstance unirest = Unirest.spawnInstance();
		try {
			AsaasCobrancaConsultaUnicaResponse ret = AsaasService.getInstance().consultarCobranca(pagamentoPix.getAsaasCobrancaInvoiceNumber(), conta.getAmbiente(), getApiToken(conta));
			PixGatewayManagerImpl pgm = null;
			try{
				pgm = (PixGatewayManagerImpl)ObjectManagerServerCache.getInstance().getInstance(PixGatewayManager.class);
				pagamentoPix = pgm.findByOnlyPrimaryKey(pagamentoPix, (Base)usuario);
				
			} catch (Exception e){
				e.printStackTrace();
				throw new PixException(e);
			}
			boolean isAtualizar = false;
			pagamentoPix.setStatus(ret.getStatus());
			if (!isProcessarRecebimento){
				return pagamentoPix;
			}
			// The fee is the gross value minus the net value, rounded to 2 places: 100.00 gross
			// and 98.01 net give 1.99. A null or zero net value leaves the fee unchanged.
			if (ret.getNetValue() != null && ret.getNetValue().doubleValue() != 0){
				double tarifa = FinanceiroUtil.subtrai(ret.getValue(), ret.getNetValue(), 2);
				pagamentoPix.setValorTarifa(tarifa);
			}
			System.out.println("PixGatewayAsaas.verificarSituacao() ret.status -> " +ret.getStatus());
			if (StringUtil.in(ret.getStatus(), AsaasCobrancaStatus.RECEIVED, AsaasCobrancaStatus.RECEIVED_IN_CASH)){
				// A receipt is recorded only when none is linked yet or the linked one is not
				// ATIVO, so repeated polls of a received charge do not record an active receipt
				// twice.
				if (pagamentoPix.getIdTransacaoRecebimento() == null || !"ATIVO".equals(pagamentoPix.get_recebimentoStatus())){
					try {
						pagamentoPix.setDataRecebimento(DateUtil.getTimestamp(ret.getPaymentDate()));
						pagamentoPix.setStatusPedido(PagamentoPixTransacao.PAGO);
						pgm.registrarRecebimento(pagamentoPix, pagamentoPix.getDataRecebimento(), usuario);
						// Query template: records of the same Transacao that are still PENDENTE,
						// have an invoice number, and are not the record just paid.
						PagamentoPixTransacao ppt = new PagamentoPixTransacao();
						ppt.setIdTransacao(pagamentoPix.getIdTransacao());
						ppt.setStatusPedido(PagamentoPixTransacao.PENDENTE);
						String where = " ppt.asaas_cobranca_invoice_number is not null " +
							           " and ppt.id_pagamento_pix_transacao <> " + pagamentoPix.getIdPagamentoPixTransacao();
						ArrayList<PagamentoPixTransacao> solicitacoesExistentes = pgm.findByOthersFields(ppt, (Base)usuario, where, null, null);
						try{
							// Each record that cancelarCobrancasAnteriores marked is saved one by
							// one; a null result from an empty list skips the loop.
							solicitacoesExistentes = cancelarCobrancasAnteriores(conta, solicitacoesExistentes, usuario);
							if (Validate.isNotEmpty(solicitacoesExistentes)){
								for (PagamentoPixTransacao aux : solicitacoesExistentes){
									aux.setDadosBasicos(usuario, false);
									pgm.update(aux, usuario);
								}
							}
						} catch (PixException e){
							e.printStackTrace();
						}
					} catch (Exception e){
						e.printStackTrace();
						throw new PixException(e);
					}
				}
			} else if (AsaasCobrancaStatus.OVERDUE.equals(ret.getStatus())){
				System.out.println("PixGatewayAsaas.verificarSituacao() -> alterou p/ cancelado pq a cobranca do pix ja esta vencida.");
				cancelarCobranca(pagamentoPix, conta, pgm, usuario);
			} else if (AsaasCobrancaStatus.PENDING.equals(ret.getStatus()) && Transacao.PAGO.equals(pagamentoPix.get_situacao())){
				System.out.println("PixGatewayAsaas.verificarSituacao() -> alterou p/ cancelado pq a transacao ja foi paga.");
				cancelarCobranca(pagamentoPix, conta, pgm, usuario);
			}
			if (isAtualizar){
				pgm.update(pagamentoPix, usuario);
			}
		} catch (Exception e){
			e.printStackTrace();
			throw new PixException(e.getMessage());
		} finally {
			unirest.shutDown();
		}
		return pagamentoPix;
	}

	@Override
	public String obterObjetoRespostaIntegradora(PixGateway gateway, PagamentoPixTransacao pagamentoPix, ObjectManager om) throws PixException{
		try {
			AsaasCobrancaConsultaUnicaResponse ret = AsaasService.getInstance().consultarCobranca(pagamentoPix.getAsaasCobrancaInvoiceNumber(), gateway.getAmbiente(), getApiToken(gateway));
			return AsaasService.getInstance().getGsonBuilder(true).create().toJson(ret);
		} catch (Exception e){
			e.printStackTrace();
			throw new PixException(e);
		}
	}

	@Override
	public ImageIcon gerarQrCode(String qrCode, int width, int height) throws PixException {
    	if (Validate.isNullOrEmpty(qrCode)){
    		throw new PixException("A string do QR code não foi informada para a geração da imagem do QR code");
    	}
		try {
			System.out.println("PixGatewayAsaas.gerarQrCode() -> " + qrCode);
			byte[] imageByte = Base64.getDecoder().decode(qrCode);
	        ByteArrayInputStream bis = new ByteArrayInputStream(imageByte);
	        BufferedImage image = ImageIO.read(bis);
	        bis.close();
	        return new ImageIcon(image.getScaledInstance(width, height, Image.SCALE_DEFAULT));
		} catch (Exception e){
			e.printStackTrace();
			throw new PixException(e.getMessage());
		}
	}
	
	@Override
	public void conferenciaSituacao(PagamentoPixTransacao ppt, IPixGateway gateway, ObjectManager om, IUsuario usuario) throws PixException {
		if (ppt == null || ppt.getIdPagamentoPixTransacao() == null){
			throw new PixException("Nenhum registro PIX informado para verificação do pagamento"); 
		}
	}
	
	@Override
	public void cancelarCobranca(PagamentoPixTransacao ppt, IPixGateway gateway, ObjectManager om, IUsuario usuario) throws PixException {
		cancelarCobranca(ppt, gateway, om, null, usuario);
	}

	@Override
	public void cancelarCobranca(PagamentoPixTransacao ppt, IPixGateway gateway, ObjectManager om, Transaction trxx, IUsuario usuario) throws PixException {
		if (ppt == null || ppt.getIdPagamentoPixTransacao() == null){
			throw new PixException("Nenhum registro PIX informado para verificação do pagamento"); 
		}
		if (Validate.isNullOrEmpty(ppt.getAsaasCobrancaId()) || Validate.isNullOrEmpty(ppt.getAsaasCobrancaInvoiceNumber())){
			throw new PixException("Este registro de cobrança PIX não possui os códigos de integração");
		}
		try{
			PixGateway conta = (PixGateway)gateway;
			AsaasCobrancaConsultaUnicaResponse ret = AsaasService.getInstance().consultarCobranca(ppt.getAsaasCobrancaInvoiceNumber(), conta.getAmbiente(), getApiToken(conta));
			System.out.println("PixGatewayAsaas.cancelarCobranca() status cobrança: " + ret.getStatus());
			if (!StringUtil.in(ret.getStatus(), AsaasCobrancaStatus.PENDING, AsaasCobrancaStatus.OVERDUE)){
				throw new PixException("O PIX não está aberto ou vencido no ASAAS ['" + ret.getStatus() +  "']");
			}
			AsaasCobrancaDeleteResponse retorno = AsaasService.getInstance().cancelarCobranca(ppt.getAsaasCobrancaId(), conta.getAmbiente(), getApiToken(conta));
			if (retorno.isDeleted()){ 
				ppt.setStatusPedido(PagamentoPixTransacao.CANCELADO);
				ppt.setStatus("cancelled");  
				ppt.setObsIntegracao("Cancelamento automático do sistema");
				ppt.setVerificadoIntegradora(1);
				ppt.setDadosBasicos(usuario, false);
				om.update(ppt, usuario);
			}
		} catch (Exception e){
			e.printStackTrace();
			throw new PixException(e.getMessage());
		}
	}

	@Override
	public void verificarStatusWebhook(IPixGateway gateway) throws PixException {
		try {
			var pixGateway = new PixGateway();
			pixGateway.setGateway(PixGateway.ASAAS);
			pixGateway.setIdPixGateway(gateway.getIdPixGateway());
			var dbGateway = payManager.findByPrimaryKey(pixGateway, null);
			if(dbGateway == null) throw new PixException(" Não foi encontrado o gateway asaas para esse identificador ");
			var response = AsaasService.getInstance().getWebhookCobranca(dbGateway.getAmbiente(), dbGateway.getAsaasTokenApi())
					.orElseThrow(() -> new PixException("Falha ao buscar webhook"));
			
			// verifica se o webhook está habilitado, porém interrompido
			if(response.isEnabled() && response.isInterrupted()) {
				var cliente = payManager.findByPrimaryKey(new Cliente(), Session.getUsuario());
				// The webhook route is appended to the client's DNS address after
				// StringUtil.urify.
				String url = StringUtil.urify(cliente.getUrlDNS()).concat("academico/api/swa-pay/asaas/webhook-recebimento");
				// atualiza as configurações do webhook para garantir que estarão atualizadas
				var payload = new AsaasWebhookDTO();
				payload.setUrl(url);
				payload.setAuthToken(dbGateway.getAsaasTokenApi());
				payload.setEmail(dbGateway.getEmailFinanceiro());
				payload.setApiVersion(API_VERSION);
				payload.setEnabled(true);
				payload.setInterrupted(false);
				AsaasService.getInstance().criarOuAtualizarConfiguracaoWebhookCobranca(
						dbGateway.getAmbiente(), payload
					).orElseThrow(() -> new PixException("Falha ao atualizar configurações no Asaas"));
			}
		}catch(Exception e){
			throw new PixException(e);
		}
	}

}

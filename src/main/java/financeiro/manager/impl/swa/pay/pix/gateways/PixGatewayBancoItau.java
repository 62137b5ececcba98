/*
 * Connects the PIX gateway contract to a bank's PIX REST API. Each operation first gets a valid
 * OAuth token from the shared SwaPayManager, then calls the ItauPixService singleton with the
 * account's environment and client id, and copies the returned charge status onto
 * PagamentoPixTransacao fields. Creating a charge stores the returned txid as the order id, then
 * fetches the QR code through a short-lived Unirest instance. Status checks reload the payment
 * record, register receipt of a concluded charge and cancel the title's other pending charges,
 * while removed charges are marked cancelled and saved.
 */
package financeiro.manager.impl.swa.pay.pix.gateways;

import base.beansutils.ValidarCNPJ;
import base.beansutils.ValidarCPF;
import base.persistencia.tables.certificado.digital.CertificadoDigitalDinamicoRegistro;
import base.persistencia.tables.certificado.digital.CertificadoDigitalWrapper;
import base.persistencia.tables.perfil.Perfil;
import base.persistencia.tables.permissoes.Cliente;
import base.persistencia.tables.permissoes.Usuario;
import base.util.StringUtil;
import base.util.http.HttpUtil;
import base.util.validate.Validate;

import financeiro.config.ConfiguracaoFinanceiro;
import financeiro.manager.boleto.SwaPayManager;
import financeiro.manager.impl.swa.pay.PixGatewayManagerImpl;
import financeiro.manager.impl.swa.pay.pix.ISwaPayPixGateway;
import financeiro.manager.impl.swa.pay.pix.PixException;
import financeiro.manager.swa.pay.PixGatewayManager;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.pix.IPixGateway;
import financeiro.persistencia.tables.pix.PagamentoPixTransacao;
import financeiro.persistencia.tables.pix.PixGateway;
import financeiro.persistencia.tables.swa.pay.ISwaPayOAuth;
import financeiro.persistencia.tables.swa.pay.SwaPayOAuthToken;
import financeiro.webservice.itau.pix.ItauPixRequest;
import financeiro.webservice.itau.pix.ItauPixResponse;
import financeiro.webservice.itau.pix.ItauPixService;
import financeiro.webservice.itau.pix.ItauPixStatus;
import financeiro.webservice.itau.pix.QrCodePixItauResponse;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

import kong.unirest.HttpResponse;
import kong.unirest.Unirest;
import kong.unirest.UnirestInstance;

import swa.persistency.Transaction;
import swa.persistency.beans.Base;
import swa.persistency.beans.IUsuario;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;
import swa.persistency.manager.ObjectManagerServerCache;

/**
 * Apart from the injected manager this class keeps no state. Methods cast the IPixGateway argument
 * to PixGateway, so callers must pass that concrete type.
 */
public class PixGatewayBancoItau implements ISwaPayPixGateway {

    /**
     * Supplies the OAuth configuration and valid tokens for the remote calls; it is set once in
     * the constructor.
     */
    private final SwaPayManager payManager;

    public PixGatewayBancoItau(SwaPayManager payManager) {
        this.payManager = payManager;
    }
    
	/**
	 * Cancels each given charge remotely and marks it cancelled in memory only; callers persist
	 * the returned list. An empty input returns null rather than an empty list, so callers must
	 * check before iterating.
	 */
	@Override
	public ArrayList<PagamentoPixTransacao> cancelarCobrancasAnteriores(IPixGateway gateway, ArrayList<PagamentoPixTransacao> solicitacoes, IUsuario usuario) throws PixException {
        System.out.println("PixGatewayBancoItau.cancelarCobrancasAnteriores()");
		if (solicitacoes.isEmpty()) {
			return null;
		}
        
		// A token is requested for every item, and a token failure aborts the whole loop with a
		// PixException, unlike failures in the remote calls below.
		for (PagamentoPixTransacao ppt : solicitacoes) {
			PixGateway conta = (PixGateway) gateway;
			SwaPayOAuthToken token;
			try {
				ISwaPayOAuth oAuthConfig = this.payManager.oAuthConfig(gateway);
				token = this.payManager.getValidTokenItauV2(oAuthConfig, gateway.ambiente(), usuario);
			} catch (Exception e) {
				throw new PixException(e.getLocalizedMessage());
			}
            
			try {
                // PAGO
                ItauPixResponse cobranca = ItauPixService.getInstance().consultarCobranca(ppt.getOrder_id(), conta.getAmbiente(), conta.getItauClientId(), token);
                // A concluded charge may already be paid, so it is not cancelled. The exception
                // thrown here is caught at the end of the loop body, printed, and the loop moves
                // on with this item's status unchanged.
                if (StringUtil.in(cobranca.getStatus(), "CONCLUIDA")) {
                    throw new PixException("O PIX '" + ppt.getAsaasCobrancaId() + "' encontra-se concluído aguarde alguns instantes e verifique o pagamento");
                }
                
                System.out.println(cobranca);

                ItauPixResponse response = ItauPixService.getInstance().cancelarCobranca(ppt.getOrder_id(), conta.getAmbiente(), conta.getItauClientId(), token);
                // Only the two removal statuses count as success; a null response or any other
                // status reaches the exception below, which is also caught and printed.
                if (response != null && StringUtil.in(response.getStatus(), ItauPixStatus.REMOVIDA_PELO_PSP, ItauPixStatus.REMOVIDA_PELO_USUARIO_RECEBEDOR)) {
                	ppt.setStatus("cancelled");
                	ppt.setStatusPedido(PagamentoPixTransacao.CANCELADO);				
                } else {
					throw new PixException("Não foi possível cancelar o pix '" + ppt.getAsaasCobrancaId() + "' id_pgto_pix -> " + ppt.getIdPagamentoPixTransacao());
                }			
			} catch (Exception e) {
                e.printStackTrace();
			}				
		}
		
		return solicitacoes;
	}

	/**
	 * Overload without a database transaction; it delegates with trxx set to null.
	 */
	@Override
	public PagamentoPixTransacao criarCobranca(IPixGateway gateway, Transacao transacao, PagamentoPixTransacao pagamento, Perfil perfil, String baseUriForWebhook, IUsuario usuario) throws PixException {
		return this.criarCobranca(gateway, transacao, pagamento, perfil, baseUriForWebhook, null, usuario);
	}

	/**
	 * Validates the payer's document, gets a token, creates the charge, then fetches its QR code.
	 * Any failure becomes a PixException that carries only the message. This includes a failed QR
	 * lookup after the charge already exists remotely.
	 */
	@Override
	public PagamentoPixTransacao criarCobranca(IPixGateway gateway, Transacao transacao, PagamentoPixTransacao pagamento, Perfil perfil, String baseUriForWebhook, Transaction trxx, IUsuario usuario) throws PixException {
		// Only FISICA and JURIDICA are checked; any other tipoPessoa value skips document
		// validation.
		if ("FISICA".equals(perfil.getTipoPessoa()) && !ValidarCPF.validarCPF(perfil.getCpf())) {
			throw new PixException("O pagador necessita ter um CPF válido cadastrado para a geração de cobrança com o ASAAS");
		}

		if ("JURIDICA".equals(perfil.getTipoPessoa()) && !ValidarCNPJ.validarCNPJ(perfil.getCnpj())) {
			throw new PixException("O pagador necessita ter um CNPJ válido cadastrado para a geração de cobrança com o ASAAS");			
		}
		
		PixGateway conta = (PixGateway) gateway;

		try {
			PixGatewayManager pgm = ObjectManagerServerCache.getInstance().getInstance(PixGatewayManager.class);

			SwaPayOAuthToken token;
			try {
				ISwaPayOAuth oAuthConfig = this.payManager.oAuthConfig(gateway);
				token = this.payManager.getValidTokenItauV2(oAuthConfig, gateway.ambiente(), usuario);
			} catch (Exception e) {
				throw new PixException(e.getLocalizedMessage());
			}
			
			ConfiguracaoFinanceiro configFinanceiro = new ConfiguracaoFinanceiro();
			configFinanceiro.setId_org(transacao.getId_org());
			configFinanceiro = pgm.findByCache(configFinanceiro, usuario);

			// Example: installment 3, profile name 'X' and org description 'Y' give 'parcela 3 - X
			// - Y'. With an empty name the middle part is dropped, giving 'parcela 3 - Y'.
			String descricaoCobranca = "";
			descricaoCobranca += "parcela " + transacao.getNumeroParcela() + "";
			descricaoCobranca += (Validate.isNullOrEmpty(perfil.getNome()) ? "" : " - " + perfil.getNome());
			descricaoCobranca += " - " + transacao.get_descricaoOrg();

			ItauPixRequest request = ItauPixRequest.createCobrancaPixRequest(perfil, transacao, descricaoCobranca, conta.getChavePix());

			ItauPixResponse ret = ItauPixService.getInstance().criarCobranca(request, conta.getAmbiente(), conta.getItauClientId(), token);
			// The txid returned for the new charge is the key for later lookup, cancel and QR
			// requests, so it is stored before the QR lookup can fail.
			pagamento.setOrder_id(ret.getTxid());
			
			QrCodePixItauResponse qr = obterQrCode(conta, ret, token);
			pagamento.setQrCode(qr.getImagem_base64());
			pagamento.setQrCodeText(qr.getEmv());
			pagamento.setStatus(ret.getStatus());
			
			System.out.println(ret);
			
			return pagamento;
		} catch (Exception e) {
			throw new PixException(e.getMessage());
		}
	}

	/**
	 * Fetches the QR code from the API base plus /cob/{txid}/qrcode. It uses its own Unirest
	 * instance so the SSL settings chosen here stay local, and the instance is shut down in
	 * finally on every path.
	 */
	private QrCodePixItauResponse obterQrCode(PixGateway gateway, ItauPixResponse ret, SwaPayOAuthToken token) throws PixException, RemoteException, GenericException {
		UnirestInstance unirest = Unirest.spawnInstance();		
		try {
		// The gateway flag can turn off certificate checks. The production branch below turns
		// verification back on and installs a client-certificate SSL context, so the flag only
		// takes effect in other environments.
		if (Validate.eq(gateway.desabilitarValidacaoSSL(), 1)) {
			unirest.config().verifySsl(false);
		}
		
		Map<String, String> headers = new HashMap<>();
		headers.put("Content-Type", "application/json");
		// Production authenticates with a bearer token over a client-certificate TLS context, and
		// sandbox and homologation send the token in x-sandbox-token. Any other environment sends
		// only Content-Type.
		if (PixGateway.PRODUCAO.equals(gateway.getAmbiente())) {
			headers.put("Authorization", "Bearer " + token.getAccess_token());
			unirest.config().verifySsl(true);
			unirest.config().sslContext(HttpUtil.createSSLContextWithCertificadoDigital(CertificadoDigitalDinamicoRegistro.ITAU, gateway.getItauClientId(), null));
		} else if (PixGateway.SANDBOX.equals(gateway.getAmbiente()) || PixGateway.HOMOLOGACAO.equals(gateway.getAmbiente())) {
			headers.put("x-sandbox-token", token.getAccess_token());				
		}

			String url = ItauPixService.getInstance().getUrlApi(gateway.ambiente()) + "/cob/" + ret.getTxid() + "/qrcode";
			System.out.println(url);
			HttpResponse<QrCodePixItauResponse> resposta = unirest.get(url).headers(headers).asObject(QrCodePixItauResponse.class);
			System.out.println("ItauPixService.obterQrCode() -> codigo de retorno: " + resposta.getStatus() + " - " + resposta.getStatusText());			
			// A non-success response becomes a PixException with the error text built by the
			// service; the catch below rewraps it, keeping only the message.
			if (!resposta.isSuccess()) {
				String errorString = ItauPixService.buildStringError(resposta);
				throw new PixException(errorString);
			}

			return resposta.getBody();
		} catch (Exception e) {
			e.printStackTrace();
			throw new PixException(e.getMessage());
		} finally {
			unirest.shutDown();
		}
	}

	/**
	 * Fetches a fresh token and reads the charge by its stored order id; callers receive every
	 * failure as a PixException.
	 */
	private ItauPixResponse consultarSituacaoPagamento(IPixGateway gateway, PagamentoPixTransacao pagamentoPix, IUsuario usuario) throws PixException {
		PixGateway conta = (PixGateway) gateway;
		try {
			ISwaPayOAuth oAuthConfig = this.payManager.oAuthConfig(gateway);
			SwaPayOAuthToken token = this.payManager.getValidTokenItauV2(oAuthConfig, gateway.ambiente(), usuario);            
			return ItauPixService.getInstance().consultarCobranca(pagamentoPix.getOrder_id(), conta.getAmbiente(), conta.getItauClientId(), token);
		} catch (Exception e) {
			throw new PixException(e.getMessage());
		}
	}	
	
	/**
	 * Returns the current remote charge serialized to JSON through the service's Gson builder,
	 * passing null as the user for the token lookup.
	 */
	@Override
	public String obterObjetoRespostaIntegradora(PixGateway gateway, PagamentoPixTransacao pagamentoPix, ObjectManager om) throws PixException {
		try {
			ItauPixResponse ret = this.consultarSituacaoPagamento(gateway, pagamentoPix, null);
			return ItauPixService.getInstance().getGsonBuilder(true).create().toJson(ret);
		} catch (Exception e) {
			e.printStackTrace();
			throw new PixException(e);
		}
	}
	
	/**
	 * Requires a persisted payment that has an order id. The remote status is read first, then the
	 * record is reloaded by primary key, and the reloaded object replaces the caller's one in what
	 * is returned. With isProcessarRecebimento false it returns after setting the status, without
	 * saving.
	 */
	@Override
	public PagamentoPixTransacao verificarSituacao(IPixGateway gateway, PagamentoPixTransacao pagamentoPix, boolean isProcessarRecebimento, IUsuario usuario) throws PixException {
		if (pagamentoPix == null || pagamentoPix.getIdPagamentoPixTransacao() == null) {
			throw new PixException("Nenhum registro PIX informado para verificação do pagamento");
		} else if (Validate.isNullOrEmpty(pagamentoPix.getOrder_id())) {
			throw new PixException("O registro de pagamento PIX não possui um invoiceNumber da integração com o ASAAS");			
		}

		PixGateway conta = (PixGateway) gateway;
		try {
			ItauPixResponse ret = this.consultarSituacaoPagamento(gateway, pagamentoPix, usuario);
			PixGatewayManagerImpl pgm = null;
			try {
				pgm = (PixGatewayManagerImpl) ObjectManagerServerCache.getInstance().getInstance(PixGatewayManager.class);
				pagamentoPix = pgm.findByOnlyPrimaryKey(pagamentoPix, (Base) usuario);				
			} catch (Exception e) {
				e.printStackTrace();
				throw new PixException(e);
			}

			boolean isAtualizar = false;
			// The remote status is copied onto the reloaded record, but this method itself saves
			// it only in the removal branch below.
			pagamentoPix.setStatus(ret.getStatus());
			if (!isProcessarRecebimento) {
				return pagamentoPix;
			}
			
			System.out.println("PixGatewayBancoItau.verificarSituacao() ret.status -> " + ret.getStatus());
			
			if (StringUtil.in(ret.getStatus(), "CONCLUIDA")) {
				// Receipt is registered at most once per receipt transaction. It is skipped when a
				// receipt transaction exists and its status is ATIVO, so repeated checks of a
				// concluded charge do not register it again.
				if (pagamentoPix.getIdTransacaoRecebimento() == null || !"ATIVO".equals(pagamentoPix.get_recebimentoStatus())) {
					try {
						// The time of the first pix entry in the response is taken as the receipt
						// date.
						pagamentoPix.setDataRecebimento(ret.getPix().get(0).getHorario());
						pagamentoPix.setStatusPedido(PagamentoPixTransacao.PAGO);
						pgm.registrarRecebimento(pagamentoPix, pagamentoPix.getDataRecebimento(), usuario);
						
						// cancela as demais cobrancas pendentes deste titulo que possuam invoiceNumber
						PagamentoPixTransacao ppt = new PagamentoPixTransacao();
						ppt.setIdTransacao(pagamentoPix.getIdTransacao());
						ppt.setStatusPedido(PagamentoPixTransacao.PENDENTE);
						// Selects the title's other PENDENTE charges that have an invoice number,
						// excluding this one. For example, for payment id 10 the filter adds
						// id_pagamento_pix_transacao <> 10.
						String where = " ppt.asaas_cobranca_invoice_number is not null " 
			                         + " and ppt.id_pagamento_pix_transacao <> " + pagamentoPix.getIdPagamentoPixTransacao();
						ArrayList<PagamentoPixTransacao> solicitacoesExistentes = pgm.findByOthersFields(ppt, (Base) usuario, where, null, null);
						try {
							// Cancellation failures here are only printed and do not undo the
							// registered receipt; the entries that come back are saved one by one.
							solicitacoesExistentes = cancelarCobrancasAnteriores(conta, solicitacoesExistentes, usuario);
							if (Validate.isNotEmpty(solicitacoesExistentes)) {
								for (PagamentoPixTransacao aux : solicitacoesExistentes) {
									aux.setDadosBasicos(usuario, false);
									pgm.update(aux, usuario);
								}
							}
						} catch (PixException e) {
							e.printStackTrace();
						}	
					} catch (Exception e) {
						e.printStackTrace();
						throw new PixException(e.getLocalizedMessage());
					}								
				}
			} else if (StringUtil.in(ret.getStatus(), ItauPixStatus.REMOVIDA_PELO_PSP, ItauPixStatus.REMOVIDA_PELO_USUARIO_RECEBEDOR) ) {
				// Covers charges removed by the PSP or by the receiving user: the record is marked
				// cancelled and flagged as verified. This is the only branch that sets
				// isAtualizar.
				System.out.println("PixGatewayBancoItau.verificarSituacao() -> alterou p/ cancelado pq a cobranca do pix ja esta vencida.");
				pagamentoPix.setStatusPedido(PagamentoPixTransacao.CANCELADO);
				pagamentoPix.setStatus("cancelled");
				pagamentoPix.setVerificadoIntegradora(1);
				pagamentoPix.setDadosBasicos(usuario, false);
				isAtualizar = true;
			} else if (ItauPixStatus.ATIVA.equals(ret.getStatus()) && Transacao.PAGO.equals(pagamentoPix.get_situacao())) {
				System.out.println("PixGatewayBancoItau.verificarSituacao() -> alterou p/ cancelado pq a transacao ja foi paga.");
				// An active charge on a title that is already paid is cancelled remotely; pgm is
				// passed as the ObjectManager that saves the change.
				cancelarCobranca(pagamentoPix, conta, pgm, usuario);				
			}
			
			if (isAtualizar) {
				pgm.update(pagamentoPix, usuario);
			}
			return pagamentoPix;
		} catch (Exception e) {
			e.printStackTrace();
			throw new PixException(e.getMessage());
		}
	}

	/**
	 * Expects the base64 image that criarCobranca stored in qrCode, not the EMV text, and decodes
	 * it and scales it to width by height.
	 */
	@Override
	public ImageIcon gerarQrCode(String qrCode, int width, int height) throws PixException {
		if (Validate.isNullOrEmpty(qrCode)) {
			throw new PixException("A string do QR code não foi informada para a geração da imagem do QR code");
		}

		try {
			System.out.println("PixGatewayBancoItau.gerarQrCode() -> " + qrCode);
			byte[] imageByte = Base64.getDecoder().decode(qrCode);
			ByteArrayInputStream bis = new ByteArrayInputStream(imageByte);
			// ImageIO.read returns null for bytes in no readable image format, which makes the
			// next line throw and surface as a PixException.
			BufferedImage image = ImageIO.read(bis);
			bis.close();
			return new ImageIcon(image.getScaledInstance(width, height, Image.SCALE_DEFAULT));
		} catch (Exception e) {
			e.printStackTrace();
			throw new PixException(e.getMessage());
		}
	}

	@Override
	public void conferenciaSituacao(PagamentoPixTransacao ppt, IPixGateway gateway, ObjectManager om, IUsuario usuario) throws PixException {
		if (ppt == null || ppt.getIdPagamentoPixTransacao() == null) {
			throw new PixException("Nenhum registro PIX informado para verificação do pagamento");
		}
	}

	/**
	 * Cancels only charges the bank still reports as ATIVA; any other status raises a PixException
	 * naming it. On a removal status the record is marked cancelled with an automatic-cancellation
	 * note and saved through om. Any other cancel response leaves the record unchanged without
	 * error.
	 */
	@Override
	public void cancelarCobranca(PagamentoPixTransacao ppt, IPixGateway gateway, ObjectManager om, IUsuario usuario) throws PixException {
		if (ppt == null || ppt.getIdPagamentoPixTransacao() == null) {
			throw new PixException("Nenhum registro PIX informado para verificação do pagamento");
		} else if (Validate.isNullOrEmpty(ppt.getOrder_id())) {
			throw new PixException("Este registro de cobrança PIX não possui os códigos de integração");
		}

		try {
			ISwaPayOAuth oAuthConfig = this.payManager.oAuthConfig(gateway);
			SwaPayOAuthToken token = this.payManager.getValidTokenItauV2(oAuthConfig, gateway.ambiente(), usuario);            
			PixGateway conta = (PixGateway) gateway;
			ItauPixResponse ret = ItauPixService.getInstance().consultarCobranca(ppt.getOrder_id(), conta.getAmbiente(), conta.getItauClientId(), token);
			System.out.println("PixGatewayBancoItau.cancelarCobranca() status cobrança: " + ret.getStatus());
			if (!StringUtil.in(ret.getStatus(), ItauPixStatus.ATIVA)) {
				throw new PixException("O PIX não está ativo no Banco Itaú ['" + ret.getStatus() + "']");
			}

			ItauPixResponse retorno = ItauPixService.getInstance().cancelarCobranca(ppt.getOrder_id(), conta.getAmbiente(), conta.getItauClientId(), token);
			if (StringUtil.in(retorno.getStatus(), ItauPixStatus.REMOVIDA_PELO_PSP, ItauPixStatus.REMOVIDA_PELO_USUARIO_RECEBEDOR)) {
				ppt.setStatusPedido(PagamentoPixTransacao.CANCELADO);
				ppt.setStatus("cancelled");
				ppt.setObsIntegracao("Cancelamento automático do sistema");
				ppt.setVerificadoIntegradora(1);
				ppt.setDadosBasicos(usuario, false);
				om.update(ppt, usuario);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new PixException(e.getMessage());
		}
	}
	
	/**
	 * Registers the receipt webhook for the account's PIX key. For example, a client DNS base
	 * 'host' gives 'host/academico/api/pix/banco-itau/webhook-recebimento/'. Only GenericException
	 * and RemoteException are converted to PixException, and runtime exceptions pass through.
	 */
	@Override
	public void cadastrarWebhook(IPixGateway gateway, ObjectManager om, IUsuario usuario) throws PixException {
		try {
			ISwaPayOAuth oAuthConfig = this.payManager.oAuthConfig(gateway);
			SwaPayOAuthToken token = this.payManager.getValidTokenItauV2(oAuthConfig, gateway.ambiente(), usuario);            
			PixGateway pixGateway = (PixGateway) gateway;						
			// Loads the Cliente record by primary key from an empty instance; its DNS URL is the
			// webhook base.
			Cliente cliente = om.findByPrimaryKey(new Cliente(), null);
            String webhookUrl = cliente.getUrlDNS() + "/academico/api/pix/banco-itau/webhook-recebimento/";
            ItauPixService.getInstance().cadastrarWebhook(pixGateway.ambiente(), pixGateway.chavePix(), webhookUrl, oAuthConfig.getClientId(), token);             
		} catch (GenericException | RemoteException e) {
			e.printStackTrace();
			throw new PixException(e.getLocalizedMessage());			
		}
	}

	/**
	 * Token errors become a PixException inside, and a GenericException from the removal call is
	 * converted the same way.
	 */
	@Override
	public void removerWebhook(IPixGateway gateway, ObjectManager om, IUsuario usuario) throws PixException {
		try {
			SwaPayOAuthToken token;
			try {
				ISwaPayOAuth oAuthConfig = this.payManager.oAuthConfig(gateway);
				token = this.payManager.getValidTokenItauV2(oAuthConfig, gateway.ambiente(), usuario);
			} catch (Exception e) {
				throw new PixException(e.getLocalizedMessage());
			}
			
			PixGateway pixGateway = (PixGateway) gateway;
			ItauPixService.getInstance().removerWebhook(pixGateway.ambiente(), pixGateway.chavePix(), pixGateway.getItauClientId(), token);       
		} catch (GenericException e) {
			e.printStackTrace();
			throw new PixException(e.getLocalizedMessage());			
		}		
	}

	/**
	 * Hands certificate generation for the account entirely to the service; its exceptions reach
	 * the caller unchanged.
	 */
	@Override
	public void gerarCertificadoDigital(PixGateway conta, CertificadoDigitalWrapper request, Usuario usuario) throws RemoteException, GenericException {
		ItauPixService.getInstance().gerarCertificadoDigital(conta, request, usuario);
	}
}

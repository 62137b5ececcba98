/*
 * Connects PIX charges to the Sicredi PIX service: it validates the payer's document, creates a
 * charge and stores the returned txid and copy-and-paste payload, polls its status, cancels
 * charges, registers or removes the webhook, and renders a QR code image. Each remote call first
 * obtains OAuth settings and a valid token from the shared payManager, then calls the
 * SicrediPixService singleton with the account's environment and client id. verificarSituacao is
 * the main state machine. It reloads the local record, applies the remote status, and then either
 * registers the receipt and cancels sibling pending charges, or cancels a charge that was removed
 * or whose transaction is already paid.
 */
package financeiro.manager.impl.swa.pay.pix.gateways;

import base.beansutils.ValidarCNPJ;
import base.beansutils.ValidarCPF;
import base.manager.local.http.GsonClassConverter;
import base.manager.local.http.GsonSqlDateConverter;
import base.manager.local.http.GsonSqlTimestampConverter;
import base.manager.local.http.GsonSqlTimestampNoTZDataConverter;
import base.persistencia.tables.certificado.digital.CertificadoDigitalDinamicoRegistro;
import base.persistencia.tables.certificado.digital.CertificadoDigitalWrapper;
import base.persistencia.tables.file.RMIFile;
import base.persistencia.tables.perfil.Perfil;
import base.persistencia.tables.permissoes.Cliente;
import base.persistencia.tables.permissoes.Usuario;
import base.util.StringUtil;
import base.util.validate.Validate;

import com.google.gson.GsonBuilder;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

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
import financeiro.webservice.sicredi.pix.SicrediPixRequest;
import financeiro.webservice.sicredi.pix.SicrediPixResponse;
import financeiro.webservice.sicredi.pix.SicrediPixService;
import financeiro.webservice.sicredi.pix.SicrediPixStatus;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.rmi.RemoteException;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;

import javax.swing.ImageIcon;

import swa.persistency.Transaction;
import swa.persistency.beans.Base;
import swa.persistency.beans.IUsuario;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;
import swa.persistency.manager.ObjectManagerServerCache;

/**
 * Adapts the ISwaPayPixGateway contract to Sicredi; the IPixGateway received by each method is
 * cast to PixGateway to read its environment, client id and PIX key.
 */
public class PixGatewaySicredi implements ISwaPayPixGateway {
	/**
	 * Source of the OAuth configuration and valid tokens used before every remote call; it is held
	 * for the life of the instance.
	 */
	private final SwaPayManager payManager;

	public PixGatewaySicredi(SwaPayManager payManager) {
		this.payManager = payManager;
	}
	
	@Override
	public ArrayList<PagamentoPixTransacao> cancelarCobrancasAnteriores(IPixGateway gateway, ArrayList<PagamentoPixTransacao> solicitacoes, IUsuario usuario) throws PixException {
		System.out.println("PixGatewaySicredi.cancelarCobrancasAnteriores()");
		// An empty list yields null rather than the list; verificarSituacao tolerates this through
		// its Validate.isNotEmpty check.
		if(solicitacoes.isEmpty()) return null;
		
		for(PagamentoPixTransacao ppt:solicitacoes) {
			PixGateway conta = (PixGateway)gateway;
			ISwaPayOAuth oAuthConfig = null;
			SwaPayOAuthToken token = null;
			// A token failure here is outside the inner try, so it leaves the loop as a
			// PixException and any remaining charges are not processed.
			try {
				oAuthConfig = payManager.oAuthConfig(gateway);
				token = payManager.getValidToken(oAuthConfig, (Usuario)usuario);
			}catch(Exception e) {
				throw new PixException(e.getLocalizedMessage());
			}
			try {
				// The consulted charge is only printed; the cancel request is sent whatever its
				// status.
				SicrediPixResponse cobranca = SicrediPixService.getInstance().consultarCobranca(ppt.getOrder_id(), conta.getAmbiente(), conta.getSicrediClientId(), token);
				System.out.println(cobranca);
				SicrediPixResponse response = SicrediPixService.getInstance().cancelarCobranca(ppt.getOrder_id(), conta.getAmbiente(), conta.getSicrediClientId(), token);
				// Only a removed status (by the PSP or by the receiving user) counts as cancelled;
				// the status fields change in memory only, and the caller persists them.
				if(response != null && StringUtil.in(response.getStatus(), new Object[] {SicrediPixStatus.REMOVIDA_PELO_PSP, SicrediPixStatus.REMOVIDA_PELO_USUARIO_RECEBEDOR})){
					ppt.setStatus("cancelled");
					ppt.setStatusPedido(PagamentoPixTransacao.CANCELADO);
				}else {
					throw new PixException("Não foi possível cancelar o pix '"+ppt.getOrder_id()+"' id_pgto_pix -> "+ppt.getIdPagamentoPixTransacao());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return solicitacoes;
	}
	
	@Override
	public PagamentoPixTransacao criarCobranca(IPixGateway gateway, Transacao transacao, PagamentoPixTransacao pagamento, Perfil perfil,
			String baseUriForWebhook, IUsuario usuario) throws PixException {
		// Delegates with a null Transaction; that parameter is not read by the full overload.
		return this.criarCobranca(gateway, transacao, pagamento, perfil, baseUriForWebhook, null, usuario);
	}
	
	@Override
	public PagamentoPixTransacao criarCobranca(IPixGateway gateway, Transacao transacao, PagamentoPixTransacao pagamento, Perfil perfil,
			String baseUriForWebhook, Transaction trxx, IUsuario usuario) throws PixException{
		// Only FISICA and JURIDICA profiles are validated; any other person type goes on to charge
		// creation without a document check.
		if("FISICA".equals(perfil.getTipoPessoa())){
			if(!ValidarCPF.validarCPF(perfil.getCpf())){
				throw new PixException("O pagador necessita ter um CPF válido cadastrado para a geração de cobrança com o PIX");
			}
		}else if("JURIDICA".equals(perfil.getTipoPessoa())){
			if(!ValidarCNPJ.validarCNPJ(perfil.getCnpj())){
				throw new PixException("O pagador necessita ter um CNPJ válido cadastrado para a geração de cobrança com o PIX");
			}
		}
		
		PixGateway conta = (PixGateway) gateway;
		try {
			PixGatewayManager pgm = ObjectManagerServerCache.getInstance().getInstance(PixGatewayManager.class);

			ISwaPayOAuth oAuthConfig = null;
			SwaPayOAuthToken token = null;
			try {
				oAuthConfig = payManager.oAuthConfig(gateway);
				token = payManager.getValidToken(oAuthConfig, (Usuario)usuario);
			}catch(Exception e) {
				throw new PixException(e.getLocalizedMessage());
			}
			
			ConfiguracaoFinanceiro configFinanceiro = new ConfiguracaoFinanceiro();
			configFinanceiro.setId_org(transacao.getId_org());
			configFinanceiro = pgm.findByCache(configFinanceiro, usuario);
			
			// Builds the charge description, e.g. installment 3 with an empty profile name gives
			// "parcela 3 - " followed by the org description, with no name segment.
			String descricaoCobranca = "";
			descricaoCobranca += "parcela "+transacao.getNumeroParcela()+"";
			descricaoCobranca += (Validate.isNullOrEmpty(perfil.getNome()) ? "" : " - "+perfil.getNome());
			descricaoCobranca += " - "+transacao.get_descricaoOrg();
			
			SicrediPixRequest request = SicrediPixRequest.createCobrancaPixRequest(perfil, transacao, descricaoCobranca, conta.getChavePix());
			SicrediPixResponse ret = SicrediPixService.getInstance().criarCobranca(request, conta.getAmbiente(), conta.getSicrediClientId(), token);

			// The returned txid becomes order_id, which every later consult, cancel and status
			// check uses to find the charge at Sicredi.
			pagamento.setOrder_id(ret.getTxid());
			// Both QR code fields hold the copy-and-paste payload; gerarQrCode turns that string
			// into an image.
			pagamento.setQrCode(ret.getPixCopiaECola());
			pagamento.setQrCodeText(ret.getPixCopiaECola());
			pagamento.setStatus(ret.getStatus());

			System.out.println(ret);

		}catch(Exception e2) {
			throw new PixException(e2.getMessage());
		}

		return pagamento;
	}

	@Override
	public String obterObjetoRespostaIntegradora(PixGateway gateway, PagamentoPixTransacao pagamentoPix, ObjectManager om) throws PixException {
		try {
			// Passes a null user, so the token lookup runs with no user; the response is returned
			// as JSON with time zones and null fields included.
			SicrediPixResponse ret = consultarSituacaoPagamento(gateway, pagamentoPix, null);
			
			return getGsonBuilder(true).create().toJson(ret);
		}catch(Exception e) {
			e.printStackTrace();
			throw new PixException(e);
		}
	}
	
	/**
	 * With incluirTz true, dates use the ISO-like pattern with a numeric zone offset and
	 * timestamps use the zone-aware converter; otherwise a plain "yyyy-MM-dd HH:mm:ss" pattern and
	 * the no-zone converter apply.
	 */
	private GsonBuilder getGsonBuilder(boolean incluirTz) {
		GsonBuilder builder = new GsonBuilder();
		builder = builder.setDateFormat(incluirTz ? "yyyy-MM-dd'T'HH:mm:ssZ" : "yyyy-MM-dd HH:mm:ss");
		builder = builder.serializeNulls();
		builder.registerTypeHierarchyAdapter(Date.class, new GsonSqlDateConverter());
		builder.registerTypeHierarchyAdapter(Timestamp.class, incluirTz ? new GsonSqlTimestampConverter() : new GsonSqlTimestampNoTZDataConverter());
		builder.registerTypeHierarchyAdapter(Class.class, new GsonClassConverter());
		return builder;
	}

	/**
	 * Single remote status lookup shared by verificarSituacao and obterObjetoRespostaIntegradora;
	 * any failure is reduced to a PixException carrying the message.
	 */
	private SicrediPixResponse consultarSituacaoPagamento(IPixGateway gateway, PagamentoPixTransacao pagamentoPix, IUsuario usuario) throws PixException {
		PixGateway conta = (PixGateway) gateway;
		try {
			ISwaPayOAuth oAuthConfig = payManager.oAuthConfig(gateway);
			SwaPayOAuthToken token = payManager.getValidToken(oAuthConfig, (Usuario)usuario);
			
			return SicrediPixService.getInstance().consultarCobranca(pagamentoPix.getOrder_id(), conta.getAmbiente(), conta.getSicrediClientId(), token);
		}catch(Exception e) {
			throw new PixException(e.getMessage());
		}
	}

	@Override
	public PagamentoPixTransacao verificarSituacao(IPixGateway gateway, PagamentoPixTransacao pagamentoPix, boolean isProcessarRecebimento, IUsuario usuario) throws PixException {
		// Both an id and a txid are required: the id reloads the local row and the txid queries
		// Sicredi.
		if(pagamentoPix == null || pagamentoPix.getIdPagamentoPixTransacao() == null) throw new PixException("Nenhum registro PIX informado para verificação do pagamento");
		if(Validate.isNullOrEmpty(pagamentoPix.getOrder_id())) throw new PixException("O registro de pagamento PIX não possui um invoiceNumber da integração com o SICREDI");

		PixGateway conta = (PixGateway) gateway;
		try {
			// The remote status is fetched before the reload, so a network failure aborts without
			// touching the database.
			SicrediPixResponse ret = consultarSituacaoPagamento(gateway, pagamentoPix, usuario);
			PixGatewayManagerImpl pgm = null;
			try{
				pgm = (PixGatewayManagerImpl)ObjectManagerServerCache.getInstance().getInstance(PixGatewayManager.class);
				// Replaces the caller's object with the stored row, so any unsaved changes on the
				// argument are lost; the remote status is applied afterwards.
				pagamentoPix = pgm.findByOnlyPrimaryKey(pagamentoPix, (Base) usuario);
			}catch(Exception e) {
				e.printStackTrace();
				throw new PixException(e);
			}
			
			// Set only on the error paths below. The paid path persists through
			// registrarRecebimento, and a successful cancel persists inside cancelarCobranca.
			boolean isAtualizar = false;
			pagamentoPix.setStatus(ret.getStatus());
			// When receipt processing is off, the caller gets the updated status without anything
			// being saved.
			if(!isProcessarRecebimento) return pagamentoPix;
			System.out.println("PixGatewaySicredi.verificarSituacao() ret.status -> "+ret.getStatus());
			
			if(StringUtil.in(ret.getStatus(), new String[]{"CONCLUIDA"})) {//paid
				// Registers the payment only if no receipt transaction exists or its status is not
				// ATIVO; this keeps repeated polls or webhooks from recording a second receipt.
				if(pagamentoPix.getIdTransacaoRecebimento() == null || !"ATIVO".equals(pagamentoPix.get_recebimentoStatus())) {
					try {
						// The receipt date is taken from the first entry of the pix list in the
						// response.
						pagamentoPix.setDataRecebimento(ret.getPix().get(0).getHorario());
						pagamentoPix.setStatusPedido(PagamentoPixTransacao.PAGO);
						
						pgm.registrarRecebimento(pagamentoPix, pagamentoPix.getDataRecebimento(), usuario);

						//Cancelando PIX anteriores dessa cobranca
						PagamentoPixTransacao ppt = new PagamentoPixTransacao();
						ppt.setIdTransacao(pagamentoPix.getIdTransacao());
						ppt.setStatusPedido(PagamentoPixTransacao.PENDENTE);
						String where = " ppt.id_pagamento_pix_transacao <> "+pagamentoPix.getIdPagamentoPixTransacao();
						ArrayList<PagamentoPixTransacao> solicitacoesExistentes = pgm.findByOthersFields(ppt, (Base) usuario, where, null, null);
						try {
							// Remote cancellation errors on siblings are printed and skipped, so
							// the payment registered above stands even if siblings stay open.
							solicitacoesExistentes = cancelarCobrancasAnteriores(conta, solicitacoesExistentes, usuario);
							if(Validate.isNotEmpty(solicitacoesExistentes)) {
								for(PagamentoPixTransacao aux:solicitacoesExistentes) {
									aux.setDadosBasicos(usuario, false);
									// Only siblings returned by the cancel step are saved, with
									// their cancelled or unchanged status and refreshed basic
									// data.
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
			}else if(StringUtil.in(ret.getStatus(), new String[] {SicrediPixStatus.REMOVIDA_PELO_PSP, SicrediPixStatus.REMOVIDA_PELO_USUARIO_RECEBEDOR})){ //expired - cancelled
				System.out.println("PixGatewaySicredi.verificarSituacao() -> alterou p/ cancelado pq a cobranca do pix ja esta vencida.");
				try {
					this.cancelarCobranca(pagamentoPix, conta, pgm, usuario);
				} catch (Exception e) {
					e.printStackTrace();
					// If the cancel fails, the record is still marked cancelled with status ERRO
					// and the error message cut to 250 characters, then saved below.
					isAtualizar = true;
					pagamentoPix.setStatus("ERRO");
					pagamentoPix.setStatusPedido(PagamentoPixTransacao.CANCELADO);
					pagamentoPix.setObsIntegracao(StringUtil.cutStringAt(e.getMessage(), 250));
				}
			}else if(SicrediPixStatus.ATIVA.equals(ret.getStatus()) && Transacao.PAGO.equals(pagamentoPix.get_situacao())){
				System.out.println("PixGatewaySicredi.verificarSituacao() -> alterou p/ cancelado pq a transacao ja foi paga.");
				try {
					this.cancelarCobranca(pagamentoPix, conta, pgm, usuario);
				} catch (Exception e) {
					e.printStackTrace();
					isAtualizar = true;
					pagamentoPix.setStatus("ERRO");
					pagamentoPix.setStatusPedido(PagamentoPixTransacao.CANCELADO);
					pagamentoPix.setObsIntegracao(StringUtil.cutStringAt(e.getMessage(), 250));
				}
			}
			
			if(isAtualizar) {
				pgm.update(pagamentoPix, usuario);
			}
			
			return pagamentoPix;
		}catch(Exception e2) {
			e2.printStackTrace();
			throw new PixException(e2.getMessage());
		}
	}
	
	@Override
	public ImageIcon gerarQrCode(String qrCode, int width, int height) throws PixException {
		// Both the copy-and-paste payload and a positive size are needed by the ZXing encoder.
		if(Validate.isNullOrEmpty(qrCode)) throw new PixException("A string do QR code não foi informada para a geração da imagem do QR code");
		try {
			QRCodeWriter qrCodeWriter = new QRCodeWriter();
			BitMatrix bitMatrix = qrCodeWriter.encode(qrCode, BarcodeFormat.QR_CODE, width, height);
			
			// Criar uma imagem BufferedImage a partir do BitMatrix
			BufferedImage qrImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
			// Copies the matrix pixel by pixel into an RGB image; a 300 by 300 request gives
			// 90,000 setRGB calls, with black for set modules and white elsewhere.
			for (int x = 0; x < width; x++) {
	            for (int y = 0; y < height; y++) {
	                // Definir cor do pixel
	                qrImage.setRGB(x, y, bitMatrix.get(x, y) ? Color.BLACK.getRGB() : Color.WHITE.getRGB());
	            }
	        }
			
			return new ImageIcon(qrImage);
		}catch (Exception e) {
			e.printStackTrace();
			throw new PixException(e.getMessage());
		}
	}
	
	@Override
	public void conferenciaSituacao(PagamentoPixTransacao ppt, IPixGateway gateway, ObjectManager om, IUsuario usuario) throws PixException {}
	
	@Override
	public void cancelarCobranca(PagamentoPixTransacao ppt, IPixGateway gateway, ObjectManager om, IUsuario usuario) throws PixException {
		// Same preconditions as verificarSituacao: a persisted record and its Sicredi txid.
		if(ppt == null || ppt.getIdPagamentoPixTransacao() == null) throw new PixException("Nenhum registro PIX informado para verificação do pagamento");
		if(Validate.isNullOrEmpty(ppt.getOrder_id())) throw new PixException("Este registro de cobrança PIX não possui os códigos de integração");
		
		try {
			ISwaPayOAuth oAuthConfig = payManager.oAuthConfig(gateway);
			SwaPayOAuthToken token = payManager.getValidToken(oAuthConfig, (Usuario)usuario);
				
			PixGateway conta = (PixGateway)gateway;
			// Checks the current remote status first, so a charge in any status outside the listed
			// three is neither cancelled nor updated.
			SicrediPixResponse ret = SicrediPixService.getInstance().consultarCobranca(ppt.getOrder_id(), conta.getAmbiente(), conta.getSicrediClientId(), token);
			System.out.println("PixGatewaySicredi.cancelarCobranca() status cobrança: "+ret.getStatus());
			
			// Removed and active charges both get a cancel request; the response from that request
			// replaces the consulted status.
			if(StringUtil.in(ret.getStatus(), new String[] {SicrediPixStatus.REMOVIDA_PELO_PSP, SicrediPixStatus.REMOVIDA_PELO_USUARIO_RECEBEDOR, SicrediPixStatus.ATIVA})){
				ret = SicrediPixService.getInstance().cancelarCobranca(ppt.getOrder_id(), conta.getAmbiente(), conta.getSicrediClientId(), token);
			}
			
			// The record is saved only when the final status is a removal; otherwise the method
			// returns without error and leaves the record untouched.
			if(StringUtil.in(ret.getStatus(), new String[] {SicrediPixStatus.REMOVIDA_PELO_PSP, SicrediPixStatus.REMOVIDA_PELO_USUARIO_RECEBEDOR})) {
				ppt.setStatusPedido(PagamentoPixTransacao.CANCELADO);
				ppt.setStatus("cancelled");
				ppt.setObsIntegracao("Cancelamento automático do sistema");
				// Flags the record as checked against the integrator along with the automatic
				// cancellation note.
				ppt.setVerificadoIntegradora(1);
				ppt.setDadosBasicos(usuario, false);
				
				om.update(ppt, usuario);
			}
			
			return;
		}catch(Exception e2) {
			e2.printStackTrace();
			throw new PixException(e2.getMessage());
		}
	}

	
	
	@Override
	public void cadastrarWebhook(IPixGateway gateway, ObjectManager om, IUsuario usuario) throws PixException {
		try {
			ISwaPayOAuth oAuthConfig = payManager.oAuthConfig(gateway);
			SwaPayOAuthToken token = payManager.getValidToken(oAuthConfig, (Usuario)usuario);
			
			PixGateway pixGateway = (PixGateway)gateway;
			// Loads the client record by primary key to get its DNS base URL; the webhook path is
			// appended to it.
			Cliente cliente = om.findByPrimaryKey(new Cliente(), null);
			String webhookUrl = cliente.getUrlDNS()+"/academico/api/pix/sicredi/webhook-recebimento/";
			// Unlike the other calls, this one reads the client id from the OAuth configuration
			// instead of the account's Sicredi client id.
			SicrediPixService.getInstance().cadastrarWebhook(pixGateway.ambiente(),	pixGateway.chavePix(), webhookUrl, oAuthConfig.getClientId(), token);
			
			return;
		} catch (GenericException | RemoteException e) {
			e.printStackTrace();
			throw new PixException(e.getLocalizedMessage());
		}
	}
	
	@Override
	public void removerWebhook(IPixGateway gateway, ObjectManager om, IUsuario usuario) throws PixException {
		try {
			ISwaPayOAuth oAuthConfig = null;
			SwaPayOAuthToken token = null;
			
			// Token failures are converted to PixException before the remote call is attempted.
			try {
				oAuthConfig = payManager.oAuthConfig(gateway);
				token = payManager.getValidToken(oAuthConfig, (Usuario)usuario);
			}catch(Exception e) {
				throw new PixException(e.getLocalizedMessage());
			}
			
			PixGateway pixGateway = (PixGateway)gateway;
			// Removal is keyed by environment and PIX key, the same pair used when the webhook was
			// registered.
			SicrediPixService.getInstance().removerWebhook(pixGateway.ambiente(), pixGateway.chavePix(), pixGateway.getSicrediClientId(), token);
			
			return;
		} catch (GenericException e) {
			e.printStackTrace();
			throw new PixException(e.getLocalizedMessage());
		}
	}

	@Override
	public void gerarCertificadoDigital(PixGateway conta, CertificadoDigitalWrapper request, Usuario usuario) throws RemoteException, GenericException {
		// Delegates certificate generation for the account entirely to the Sicredi service, which
		// receives the request wrapper and user.
		SicrediPixService.getInstance().gerarCertificadoDigital(conta, request, usuario);			
	}
	
	@Override
	public void importarCertificadoDigital(PixGateway gateway, CertificadoDigitalDinamicoRegistro cddr, String clientId, String clientSecret, RMIFile certificadoFile, Usuario usuario) throws RemoteException, GenericException {
		// Delegates the import of an existing certificate file and its credentials to the Sicredi
		// service unchanged.
		SicrediPixService.getInstance().importarCertificadoDigital(gateway, cddr, clientId, clientSecret, certificadoFile, usuario);
	}
}

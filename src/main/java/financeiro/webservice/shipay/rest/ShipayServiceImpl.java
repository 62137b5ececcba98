/*
 * Creates PIX payment orders with an external gateway for open income transactions, polls their
 * status, books the resulting receipt, and books fee payables for paid orders; it also renders QR
 * code images. criarPedido validates the transaction, finds the org's released gateway, builds an
 * Order and passes it to enviarPedido, which posts it with a bearer token. Only after the gateway
 * answers does criarPedido insert a PENDENTE PagamentoPixTransacao keyed by a random order_ref.
 * verificarStatusPedido later finds that row by order_ref, asks the gateway for the order status,
 * and on approval calls gerarRecebimento, which marks the row PAGO and books the receipt. The two
 * fee methods pick PAGO rows with taxaProcessada 0 and no idTransacaoTaxa, create a payable
 * through TransacaoManager, and mark those rows processed in the same database transaction.
 */
package financeiro.webservice.shipay.rest;

import base.persistencia.tables.perfil.Perfil;
import base.persistencia.tables.permissoes.Cliente;
import base.persistencia.tables.permissoes.Org;
import base.persistencia.tables.permissoes.Usuario;
import base.util.StringUtil;
import base.util.validate.Validate;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import financeiro.manager.TransacaoManager;
import financeiro.persistencia.tables.AgenciaConta;
import financeiro.persistencia.tables.FormaPagamento;
import financeiro.persistencia.tables.ITransacaoItem;
import financeiro.persistencia.tables.PlanoConta;
import financeiro.persistencia.tables.RateioCentroCusto;
import financeiro.persistencia.tables.TipoRecebimento;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.TransacaoItem;
import financeiro.persistencia.tables.TransacaoRecebimento;
import financeiro.persistencia.tables.pix.PagamentoPixTransacao;
import financeiro.persistencia.tables.pix.PixGateway;
import financeiro.persistencia.tables.pix.PixGatewayLiberacaoOrg;
import financeiro.webservice.shipay.beans.Order;
import financeiro.webservice.shipay.beans.OrderBuyer;
import financeiro.webservice.shipay.beans.OrderItem;
import financeiro.webservice.shipay.beans.OrderResponse;
import financeiro.webservice.shipay.beans.OrderStatusResponse;

import java.awt.image.BufferedImage;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.swing.ImageIcon;

import jdaap.gui.components.data.DateUtil;

import kong.unirest.HttpResponse;
import kong.unirest.Unirest;
import kong.unirest.UnirestInstance;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManagerServerCache;
import swa.persistency.manager.impl.ObjectManagerImpl;

/**
 * The inherited findBy..., insert and update methods do all database access here that is not run
 * through an explicit Transaction.
 */
public class ShipayServiceImpl extends ObjectManagerImpl implements ShipayService {

	/**
	 * Base addresses for the gateway API. enviarPedido and verificarStatusPedido pick one of them
	 * from the gateway's ambiente and utilizarApiLegada fields, append the order path, and pass
	 * the result as the default value to Application.url under the key shipay.url.
	 */
	public static final String API_BASE_URL_PRODUCAO = "https://api.shipay.com.br/";
	public static final String API_BASE_URL_PRODUCAO_LEGACY = "https://apilegacy.shipay.com.br/";
	public static final String API_BASE_URL_HOMOLOGACAO = "https://api-staging.shipay.com.br/";
	
	/**
	 * @throws RemoteException
	 */		
	public ShipayServiceImpl() throws RemoteException {
		super();
	}

	/**
	 * Returns the gateway's OrderResponse for a new PIX order. The local payment row is inserted
	 * only after enviarPedido returns, and enviarPedido throws on any failed request, so a
	 * rejected order leaves no local row.
	 */
	@Override
	public OrderResponse criarPedido(Transacao transacao, Usuario usuario) throws RemoteException, GenericException {
		if(transacao == null || transacao.getIdTransacao() == null) {
			throw new GenericException("Transação não encontrada");
		}
		PagamentoPixTransacao pptPendente = new PagamentoPixTransacao();
		pptPendente.setIdTransacao(transacao.getIdTransacao());
		pptPendente.setStatusPedido(PagamentoPixTransacao.PENDENTE);
		ArrayList<PagamentoPixTransacao> pptsPendente = (ArrayList<PagamentoPixTransacao>)findByOthersFields(pptPendente,usuario);
		boolean cancelados = true;
		for(PagamentoPixTransacao ppt : pptsPendente) {
		}
		if(!cancelados) {
			throw new GenericException("Não foi possível cancelar os registros PIX pendentes desta transação antes de gerar um novo");
		}
		Org org = new Org();
		org.setIdOrg(transacao.getId_org());
		// Reloads the org by key so the gateway search below uses a stored org id rather than only
		// the id carried by the transaction.
		org = findByOnlyPrimaryKey(org, usuario);
		
		if(org == null || org.getIdOrg() == null) {
			throw new GenericException("Organização da transação não encontrada");
		}
		
		// The SHIPAY gateway released to the transaction's org (tb_pix_gateway_liberacao_org).
		PixGateway gateway = null;
		PixGatewayLiberacaoOrg liberacao = new PixGatewayLiberacaoOrg();
		liberacao.setIdOrganizacao(org.getIdOrg());
		// Tries each release of this org in turn and stops at the first whose gateway row matches
		// both the released id and the SHIPAY type. With no releases, or no match, gateway stays
		// null and the check below throws.
		for(PixGatewayLiberacaoOrg liberada : (ArrayList<PixGatewayLiberacaoOrg>)findByOthersFields(liberacao, usuario)) {
			PixGateway filtro = new PixGateway();
			filtro.setIdPixGateway(liberada.getIdPixGateway());
			filtro.setGateway(PixGateway.SHIPAY);
			gateway = findByPrimaryKey(filtro, usuario);
			if(gateway != null) break;
		}
		
		if(gateway == null || gateway.getIdPixGateway() == null) {
			throw new GenericException("Gateway SHIPAY da empresa/org da transação não encontrado");
		}
		
		// Credentials are checked before any remote call. enviarPedido repeats this check because
		// callers can reach it directly.
		if(Validate.isNullOrEmpty(gateway.getShipayClientId()) || 
		   Validate.isNullOrEmpty(gateway.getShipaySecretKey()) ||
		   Validate.isNullOrEmpty(gateway.getShipayAccessKey())) {
			throw new GenericException("SHIPAY Gateway - ClientID, SecretKey ou AccessKey não configurados");			
		}

		// When the caller passes no user, the gateway's processing user is loaded and used for the
		// rest of the flow, including the Cliente lookup that supplies the callback host.
		if(usuario==null) {
			usuario = new Usuario();
			usuario.setIdUsuario(gateway.getIdUsuarioProcessamento());
			usuario = findByOnlyPrimaryKey(usuario, usuario);
		}

		// Reloads the transaction so the status check uses the stored situacao rather than the
		// caller's copy. Only situacao is copied back; the other fields keep the values passed in.
		Transacao transacaoAtt = findByOnlyPrimaryKey(transacao, usuario);
		transacao.setSituacao(transacaoAtt.getSituacao());
		
		// Only ABERTO or PARCIAL income (RECEITA) transactions may get a PIX order. Any other
		// situacao or operacao fails before the gateway is contacted.
		if(!transacao.getSituacao().equals(Transacao.ABERTO) && !transacao.getSituacao().equals(Transacao.PARCIAL)) {
			throw new GenericException("Somente transações com status 'ABERTO' ou 'PARCIAL' podem ser pagas por PIX");
		}
		if(!transacao.getOperacao().equals(Transacao.RECEITA)) {
			throw new GenericException("Somente transações de receita (+) podem ser pagas por PIX");
		}

		Perfil perfil = new Perfil();
		perfil.setIdPerfil(transacao.getIdPagador());
		// Every exception raised below, including the GenericExceptions thrown inside this block,
		// is wrapped once more in a new GenericException by the catch.
		try {
			perfil = findByOnlyPrimaryKey(perfil, usuario);
			if(perfil == null || perfil.getIdPerfil() == null) {
				throw new GenericException("Perfil Pagador não encontrado");
			}
			
			PagamentoPixTransacao pagamento = new PagamentoPixTransacao();
			pagamento.setDadosBasicos(usuario, true);
			// The id comes from getGen before the row exists, because the row is inserted only at
			// the end of this method.
			pagamento.setIdPagamentoPixTransacao(getGen(pagamento));
			pagamento.setIdPixGateway(gateway.getIdPixGateway());
			pagamento.setIdTransacao(transacao.getIdTransacao());
			pagamento.setStatusPedido(PagamentoPixTransacao.PENDENTE);
			pagamento.setStatus(PagamentoPixTransacao.pending);
			// The random UUID is the order_ref sent to the gateway. It is also embedded in the
			// callback URL and is the key verificarStatusPedido uses to find this row later.
			pagamento.setOrderRef(UUID.randomUUID().toString());
			// The same valorAPagar is stored here, used as the single item's unit price and sent
			// as the order total, so one item of quantity 1 adds up exactly to the total.
			pagamento.setValor(transacao.getValorAPagar());
			pagamento.setTaxaProcessada(0);
			// The fee is frozen on the row at creation time; gerarTarifaContaPagar books this
			// stored valorTarifa, not the gateway's current tarifa.
			pagamento.setValorTarifa(gateway.getTarifa());
			
			OrderBuyer buyer = new OrderBuyer();
			// A missing CPF, e-mail or phone is replaced by a fixed placeholder, so those buyer
			// fields are never empty. The name is sent as stored, even when empty.
			buyer.setCpf_cnpj(Validate.isNullOrEmpty(perfil.getCpf()) ? "000.000.000-00" : perfil.getCpf());
			buyer.setEmail(Validate.isNullOrEmpty(perfil.getEmail()) ? "aluno@escola.example" : perfil.getEmail());
			buyer.setName(perfil.getNome());
			buyer.setPhone(Validate.isNullOrEmpty(perfil.getFone()) ? "+55 11 99999-9999" : perfil.getFone());

			OrderItem item = new OrderItem();
			// The title is built from parcel number, payer name and org description. For
			// numeroParcela "1/3", an empty nome and org description "Matriz", it is "parcela 1/3
			// - Matriz"; a non-empty nome is inserted between the two parts after its own " - ".
			String title = "";
			title += "parcela " + transacao.getNumeroParcela()+"";
			title+= (Validate.isNullOrEmpty(perfil.getNome()) ? "" : " - "+perfil.getNome());
			title+= " - "+transacao.get_descricaoOrg();
			item.setItem_title(title);
			item.setQuantity(1d);
			item.setUnit_price(transacao.getValorAPagar());
			
			Order order = new Order();
			order.setOrder_ref(pagamento.getOrderRef());
			order.setTotal(transacao.getValorAPagar());
			
			if(gateway.getAmbiente().equals(PixGateway.HOMOLOGACAO)) {
				order.setWallet("pix");				
			}else {
				order.setWallet("pix");
			}
			Cliente c = new Cliente();
			c.setIdCliente(usuario.get_idCliente());
			c = findByPrimaryKey(c, usuario);			
			// The callback host is the client's urlDNS, normalised by StringUtil.urify. The client
			// is looked up through the acting user's idCliente.
			String callbackUrl = StringUtil.urify(c.getUrlDNS());
			
			// Validity is checked on the urified value before the localhost replacement below, so
			// a localhost address must still pass validation.
			if(!Validate.isValidURL(callbackUrl)) {
				throw new GenericException("Erro ao gerar pagamento PIX: A URL cadastrada no Cliente não é válida");
			}
			if(callbackUrl != null && !callbackUrl.isEmpty()) {
				// A client address containing localhost is swapped for a fixed host, so the
				// callback is not pointed at a local address.
				if(callbackUrl.contains("localhost")) {
					callbackUrl = "callback.example/";
				}
			}
			// For a trimmed base H without a trailing slash, the result is H +
			// "/academico/api/pix/?order_ref=" + the UUID. A base that already ends in "/" gets no
			// second slash.
			order.setCallback_url((callbackUrl.trim().endsWith("/") ? callbackUrl.trim() : callbackUrl.trim()+"/")+"academico/api/pix/"+"?order_ref="+pagamento.getOrderRef());
			order.setBuyer(buyer);
			
			ArrayList<OrderItem> items = new ArrayList<OrderItem>(); 
			items.add(item);
			order.setItems(items);
			
			OrderResponse response = enviarPedido(order, usuario, gateway);
			
			// The gateway's order_id must be stored, because verificarStatusPedido queries the
			// gateway only for rows with a non-null order_id.
			pagamento.setOrder_id(response.getOrder_id());
			insert(pagamento, usuario);
			return response;
		
		} catch (Exception e) {
			e.printStackTrace();
			throw new GenericException(e);
		}
	}
	
	/**
	 * Posts the order and returns the parsed response body. It throws GenericException on a
	 * transport error, and also on any non-success HTTP status, because the error message built
	 * below is never empty.
	 */
	@Override
	public OrderResponse enviarPedido(Order order, Usuario usuario, PixGateway gateway) throws RemoteException, GenericException {
		if(gateway == null || gateway.getIdPixGateway() == null) {
			throw new GenericException("Gateway SHIPAY não encontrado");
		}
		
		if(Validate.isNullOrEmpty(gateway.getShipayClientId()) || 
		   Validate.isNullOrEmpty(gateway.getShipaySecretKey()) ||
		   Validate.isNullOrEmpty(gateway.getShipayAccessKey())) {
			throw new GenericException("SHIPAY Gateway - ClientID, SecretKey ou AccessKey não configurados");			
		}

		// The bearer token is obtained per gateway id from ShipaySecurityService before each
		// request.
		ShipayToken token = ShipaySecurityService.getInstance().getValidToken(gateway.getIdPixGateway(), usuario);
		
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Type", "application/json");
		headers.put("Authorization", "Bearer "+token.getAccess_token());
		
		// A separate client instance is spawned for this call and shut down in the finally block
		// whatever the outcome. The body is already mapped to OrderResponse before that shutdown.
		UnirestInstance unirest = Unirest.spawnInstance();
		
		String url = "";
		
		// HOMOLOGACAO selects the staging base. Any other ambiente selects production, or the
		// legacy production base when utilizarApiLegada equals 1.
		if(gateway.getAmbiente().equals(PixGateway.HOMOLOGACAO)) {
			url = API_BASE_URL_HOMOLOGACAO; 
		}else {
			url = API_BASE_URL_PRODUCAO; 

			if(Validate.eq(gateway.getUtilizarApiLegada(), 1)) {
				url = API_BASE_URL_PRODUCAO_LEGACY; 
			}
		}
		
		url = base.server.Application.getInstance().url("shipay.url", url + "order");
		
		HttpResponse<OrderResponse> resposta = null;
		try {
			
			resposta = unirest.post(url)
						 .headers(headers)
						 .body(order)
						 .asObject(OrderResponse.class);
			
			System.out.println(resposta.getBody());
		}
		catch(Exception e) {
			e.printStackTrace();
			throw new GenericException("SHIPAY - Erro ao obter gerar um Pedido. Status "+e.getMessage());
		}
		finally{
			unirest.shutDown();
		}
		// resposta cannot be null here, since every exception from the post leads to a throw
		// above.
		OrderResponse response = resposta.getBody();
		// On failure, mapError is only printed. The thrown message prefers the code and message
		// from the parsed body; when no body was parsed it falls back to the HTTP status, for
		// example "... Erro: 401 - Unauthorized".
		if(!resposta.isSuccess()) {
			ShipayExceptionResponse ex = resposta.mapError(ShipayExceptionResponse.class);
			String msg = "";

			if(ex!=null) {
				System.out.println("ex.code:"+ex.getCode()+ " response: "+ex.getMessage());
			}

			if(response != null) {
				msg = "Houve um problema na geração do PIX. "+" Erro: "+response.getCode()+".\n"+response.getMessage(); 
			}else {
				msg = "Houve um problema na geração do PIX. "+" Erro: "+resposta.getStatus()+" - "+resposta.getStatusText();
			}
			if(!Validate.isNullOrEmpty(msg)) {
				throw new GenericException(msg);
			}
		}
		return response;
	}

	/**
	 * Returns true only when the gateway reports "approved" and both order_id and external_id
	 * match the stored row. An empty orderRef, an unknown orderRef or a row without order_id
	 * returns false without contacting the gateway.
	 */
	@Override
	public boolean verificarStatusPedido(String orderRef, Usuario usuario) throws RemoteException, GenericException {

		if(Validate.isNullOrEmpty(orderRef)) {
			return false;
		}
		
		PagamentoPixTransacao pagamentoTrans= new PagamentoPixTransacao();
		pagamentoTrans.setOrderRef(orderRef);
		// The row is located by its order_ref, the UUID generated in criarPedido and carried in
		// the callback URL.
		pagamentoTrans = findByPrimaryKey(pagamentoTrans, usuario);
		
		if(pagamentoTrans != null && pagamentoTrans.getOrder_id() != null) {
			PixGateway gateway = new PixGateway();
			gateway.setIdPixGateway(pagamentoTrans.getIdPixGateway());
			gateway = findByOnlyPrimaryKey(gateway, usuario);
			
			if(gateway == null || gateway.getIdPixGateway() == null) {
				throw new GenericException("Gateway SHIPAY não encontrado");
			}
			
			if(Validate.isNullOrEmpty(gateway.getShipayClientId()) || 
			   Validate.isNullOrEmpty(gateway.getShipaySecretKey()) ||
			   Validate.isNullOrEmpty(gateway.getShipayAccessKey())) {
				throw new GenericException("SHIPAY Gateway - ClientID, SecretKey ou AccessKey não configurados");			
			}

			// Same fallback as in criarPedido: with no caller user, the gateway's processing user
			// performs the lookups and updates below.
			if(usuario==null) {
				usuario = new Usuario();
				usuario.setIdUsuario(gateway.getIdUsuarioProcessamento());
				usuario = findByOnlyPrimaryKey(usuario, usuario);
			}
					
			ShipayToken token = ShipaySecurityService.getInstance().getValidToken(pagamentoTrans.getIdPixGateway(), usuario);
			
			Map<String, String> headers = new HashMap<String, String>();
			headers.put("Authorization", "Bearer "+token.getAccess_token());
			
			UnirestInstance unirest = Unirest.spawnInstance();
			
			String url = "";
			
			if(gateway.getAmbiente().equals(PixGateway.HOMOLOGACAO)) {
				url = API_BASE_URL_HOMOLOGACAO; 
			}else {
				url = API_BASE_URL_PRODUCAO; 

				if(Validate.eq(gateway.getUtilizarApiLegada(), 1)) {
					url = API_BASE_URL_PRODUCAO_LEGACY; 
				}
			}
			// Status is read with GET on the order path followed by the gateway's order_id, using
			// the same base URL choice as enviarPedido.
			url = base.server.Application.getInstance().url("shipay.url", url + "order/"+pagamentoTrans.getOrder_id());
			
			HttpResponse<OrderStatusResponse> resposta = null;
			
			try {
				resposta =unirest.get(url)
								 .headers(headers)
								 .asObject(OrderStatusResponse.class);
				
				System.out.println(resposta.getBody());
			}
			catch(Exception e) {
				e.printStackTrace();
				throw new GenericException("SHIPAY - Erro ao obter gerar um Pedido. Status "+e.getMessage());
			}
			finally{
				unirest.shutDown();
			}
			
			if(resposta.isSuccess()) {
				try {
					OrderStatusResponse response =resposta.getBody();
					
					// A null status from the gateway raises a NullPointerException here, which the
					// catch below wraps in a GenericException.
					if(response.getStatus().equals("approved") && 
					   pagamentoTrans.getOrder_id().equals(response.getOrder_id()) &&
					   pagamentoTrans.getOrderRef().equals(response.getExternal_id())) {
						
						// A receipt is booked only when none is linked yet or the linked one is
						// not ATIVO, so repeated polls of an approved order do not book twice.
						// True is returned in both cases.
						if(pagamentoTrans.getIdTransacaoRecebimento() == null || !"ATIVO".equals(pagamentoTrans.get_recebimentoStatus())) {
							gerarRecebimento(response, pagamentoTrans, gateway, usuario);
						}
						return true;
					}else if(response.getStatus().equals("expired")) {
						pagamentoTrans.setStatusPedido(PagamentoPixTransacao.CANCELADO);
						pagamentoTrans.setStatus(PagamentoPixTransacao.expired);
						pagamentoTrans.setDadosBasicos(usuario, false);
						update(pagamentoTrans,usuario);
						return false;
					}else if(response.getStatus().equals("cancelled")) {
						pagamentoTrans.setStatusPedido(PagamentoPixTransacao.CANCELADO);
						pagamentoTrans.setStatus(PagamentoPixTransacao.cancelled);
						pagamentoTrans.setDadosBasicos(usuario, false);
						update(pagamentoTrans,usuario);
						return false;
					}else if(response.getStatus().equals("refunded")) {
						pagamentoTrans.setStatusPedido(PagamentoPixTransacao.CANCELADO);
						pagamentoTrans.setStatus(PagamentoPixTransacao.refunded);
						pagamentoTrans.setDadosBasicos(usuario, false);
						update(pagamentoTrans,usuario);
					}
					return false;
					
				} catch (Exception e) {
					e.printStackTrace();
					throw new GenericException(e);
				}
			}else {
				pagamentoTrans.setStatus(PagamentoPixTransacao.erro);
			}
		}
		return false;
	}
	
	/**
	 * Works in two separate database transactions. The first commits PAGO and the payment date;
	 * the second books the receipt and links its id. If the second fails, the row stays PAGO with
	 * no idTransacaoRecebimento, and the next approved poll retries the booking.
	 */
	@Deprecated
	private void gerarRecebimento(OrderStatusResponse response, PagamentoPixTransacao pagamentoTrans, PixGateway gateway, Usuario usuario) throws RemoteException, GenericException {
		//GERANDO RECEBIMENTO
		Transaction trxx = DataModulo.newTransaction(); 
		try {
			trxx.startTransaction();
			// The payment date arrives as day name, day, month name, year, time and GMT. Replacing
			// GMT with -0300 makes the parser read the clock time as UTC-3, and the English locale
			// matches the day and month names.
			String dataStr = response.getPayment_date().replace("GMT", "-0300");
			java.sql.Timestamp ts = DateUtil.getTimestamp(new java.text.SimpleDateFormat ("EEE, d MMM yyyy HH:mm:ss Z", java.util.Locale.ENGLISH).parse(dataStr));
			pagamentoTrans.setDataRecebimento(ts);
			// The raw gateway status, here "approved", is stored alongside the PAGO order status.
			pagamentoTrans.setStatus(response.getStatus());
			pagamentoTrans.setStatusPedido(PagamentoPixTransacao.PAGO);
			trxx.update(pagamentoTrans,usuario);
			trxx.commitTransaction();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				trxx.rollbackTransaction();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			throw new GenericException(e);
		}
		finally {
			try {
				trxx.closeConnection();
			} catch (SQLException e) {
				e.printStackTrace();
				throw new GenericException(e);
			}
		}
		

		trxx = DataModulo.newTransaction(); 
		try {
			trxx.startTransaction();
			
			Transacao tr = new Transacao();
			tr.setIdTransacao(pagamentoTrans.getIdTransacao());
			tr = findByOnlyPrimaryKey(tr, trxx, usuario);

			// If the transaction no longer accepts receipts, the method returns without
			// committing; the finally block still closes the connection.
			if(!StringUtil.in(tr.getSituacao(), new Object[] {Transacao.ABERTO, Transacao.PARCIAL})) {
				System.out.println("ShipayServiceImpl.gerarRecebimento() - a parcela nao permite recebimentos - "+response.getOrder_id());
				return;
			}
			
			TransacaoManager tm = ObjectManagerServerCache.getInstance().getInstance(TransacaoManager.class);

			AgenciaConta ac = new AgenciaConta();
			ac.setIdAgenciaConta(gateway.getIdAgenciaConta());
			ac = findByOnlyPrimaryKey(ac, usuario);
			
			TipoRecebimento tipo = new TipoRecebimento();
			tipo.setIdTipoRecebimento(gateway.getIdTipoRecebimento());
			tipo = findByOnlyPrimaryKey(tipo, usuario);
			
			// The processing user is moved to the transaction's org and acts as the receiving user
			// in receberTransacao, while the other lookups use the caller's user.
			Usuario userProc = new Usuario();
			userProc.setIdUsuario(gateway.getIdUsuarioProcessamento());
			userProc = findByOnlyPrimaryKey(userProc, usuario);
			userProc.setId_org(tr.getId_org());

			// Charges and discounts are loaded as of the payment date before receiving, so the
			// amount due matches that day.
			tr = tm.carregaEncargosEDescontos(tr, DateUtil.getSQLDate(pagamentoTrans.getDataRecebimento()), usuario);
			
			// The receipt is posted to the gateway's bank account and receipt type, for the paid
			// valor, with the payment timestamp used for both date arguments, inside trxx.
			tm.receberTransacao(tr, ac,  null, 
					DateUtil.getTimestamp(pagamentoTrans.getDataRecebimento()), 
					DateUtil.getTimestamp(pagamentoTrans.getDataRecebimento()), null, 
					tipo.getIdTipoRecebimento(), pagamentoTrans.getValor(), null, 
					null, null, false,
					null,false,false, userProc, trxx); 
			
			pagamentoTrans.setDadosBasicos(usuario, false);
			//validar recebimento ativo gerado para a transacao
			TransacaoRecebimento trec = new TransacaoRecebimento();
			trec.setIdTransacao(tr.getIdTransacao());
			trec.setStatus(Transacao.ATIVO);
			trec = findByPrimaryKey(trec, trxx, usuario);
			pagamentoTrans.setIdTransacaoRecebimento(trec.getIdTransacaoRecebimento());
			trxx.update(pagamentoTrans,usuario);
			trxx.commitTransaction();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				trxx.rollbackTransaction();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			throw new GenericException(e);
		}
		finally {
			try {
				trxx.closeConnection();
			} catch (SQLException e) {
				e.printStackTrace();
				throw new GenericException(e);
			}
		}
	}	


	/* (non-Javadoc)
	 * @see financeiro.webservice.shipay.rest.ShipayService#gerarTarifaContaPagar(financeiro.persistencia.tables.pix.PagamentoPixTransacao, financeiro.persistencia.tables.pix.PixGateway, base.persistencia.tables.permissoes.Usuario)
	 */
	@Override
	public void gerarTarifaContaPagar(PagamentoPixTransacao pagamentoPixTransacao, PixGateway gateway, Usuario usuario)
			throws RemoteException, GenericException {

		// Books one payable for the fee of a single payment. A record not in PAGO, or whose fee
		// is already booked, returns silently. The amount is the record's valorTarifa, but the
		// gateway tarifa must still be non-null.
		Transaction trxx = DataModulo.newTransaction(); 
		try {
			trxx.startTransaction();
			
			// The row is reloaded inside trxx, so the eligibility checks use stored values rather
			// than the caller's copy. The early return below skips the commit, and the finally
			// block only closes the connection.
			pagamentoPixTransacao = findByOnlyPrimaryKey(pagamentoPixTransacao,trxx,usuario);
			
			if(!PagamentoPixTransacao.PAGO.equals(pagamentoPixTransacao.getStatusPedido()) ||
			   !Validate.eq(pagamentoPixTransacao.getTaxaProcessada(),0) ||
			   pagamentoPixTransacao.getIdTransacaoTaxa()!=null) {
				return;
			}
			
			// The payable is due on the payment's receipt date.
			java.sql.Date data =  DateUtil.getSQLDate(pagamentoPixTransacao.getDataRecebimento());
	
			if(gateway.getIdCentroCustoOperacional()== null) {
				throw new GenericException("Erro geração de tarifa PIX (Centro de custo Oper. nulo) ");
			}
			
			if(gateway.getIdPlanoContaOperacional()== null) {
				throw new GenericException("Erro geração de tarifa PIX (Plano de Conta Oper. nulo) ");
			}
			
			if(gateway.getIdPagadorOperacional()== null) {
				throw new GenericException("Erro geração de tarifa PIX (Pagador Oper. nulo) ");
			}
	
			if(gateway.getTarifa()== null) {
				throw new GenericException("Erro geração de tarifa PIX (Valor Tarifa nulo) ");
			}
			
			TransacaoManager tm = ObjectManagerServerCache.getInstance().getInstance(TransacaoManager.class);

			PlanoConta pc = new PlanoConta();
			pc.setIdPlanoConta(gateway.getIdPlanoContaOperacional());
			pc = findByOnlyPrimaryKey(pc, usuario);
			
			Perfil pf = new Perfil();
			pf.setIdPerfil(gateway.getIdPagadorOperacional());
			pf = findByOnlyPrimaryKey(pf, usuario);
						
			TransacaoItem item = new TransacaoItem();
			item.setDescricao("Tarifa PIX - "+gateway.getDescricao());
			item.setValor(pagamentoPixTransacao.getValorTarifa());

			FormaPagamento fp = new FormaPagamento();
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(data);

			// Calendar.MONTH is zero-based, hence the +1. A receipt on day 15 with MONTH 2 gives
			// diaVencimento 15, mesInicio 3 and a single parcel.
			fp.setTipoVencimento(FormaPagamento.DIA_FIXO);
			fp.setDiaVencimento(calendar.get(Calendar.DAY_OF_MONTH));
			fp.setMesInicio(calendar.get(Calendar.MONTH) + 1);
			fp.setAnoInicio(calendar.get(Calendar.YEAR));
			fp.setNumeroParcelas(1);

			item.setIdPlanoConta(gateway.getIdPlanoContaOperacional());
			item.setTipo("CONTA_PAGAR");
			item.setFormaPagamento(fp);
			item.setIdPlanoConta(pc.getIdPlanoConta());
			item.setOperacao(pc.getOperacao());
			
			ArrayList<ITransacaoItem> itens = new ArrayList<ITransacaoItem>();
			itens.add(item);

			// getVencimentosItens4 fills in the item's due transactions. The first item's
			// transactions then feed gerarTransacaoItensRateioItens4 together with the item list.
			itens = tm.getVencimentosItens4(itens, usuario);
			
			ITransacaoItem transacaoItem = itens.get(0);
			
			ArrayList<Transacao> transacoes = tm.gerarTransacaoItensRateioItens4(transacaoItem.getTransacoes(), itens, true, usuario);

			for(Transacao transacao : transacoes) {
				transacao.setNumeroParcela("1/1");
			}
			
			// This changes the caller's Usuario object so the payable is created in the payment's
			// org.
			usuario.setId_org(pagamentoPixTransacao.get_idOrg());
			for(Transacao transacao : transacoes) {
				ArrayList<TransacaoItem> itensTransacao = transacao.getItens();
				for (TransacaoItem ti : itensTransacao) {
					// Each generated item gets one cost-center split of 100% to the gateway's
					// operational cost center.
					RateioCentroCusto rcc = new RateioCentroCusto();
					rcc.setPercentual(100d);
					rcc.setIdCentroCusto(gateway.getIdCentroCustoOperacional());
					ti.getCentrosCusto().add(rcc);
				}
			}
			
			// The payable is created with the gateway's operational payer profile inside trxx, and
			// the first returned transaction's id is linked to the payment row.
			transacoes = tm.gerarTransacoes4(pf,transacoes, null, null, null, null, null, null, false, true, "", Transacao.OUTROS,usuario, trxx);
			
			// Setting taxaProcessada to 1 and idTransacaoTaxa makes both fee methods skip this row
			// from now on.
			pagamentoPixTransacao.setTaxaProcessada(1);
			pagamentoPixTransacao.setIdTransacaoTaxa(transacoes.get(0).getIdTransacao());
			pagamentoPixTransacao.setDadosBasicos(usuario,false);
			trxx.update(pagamentoPixTransacao,usuario);
			trxx.commitTransaction();
			
		} catch (Exception e) {
			e.printStackTrace();
			try {
				trxx.rollbackTransaction();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			throw new GenericException(e);
		}
		finally {
			try {
				trxx.closeConnection();
			} catch (SQLException e) {
				e.printStackTrace();
				throw new GenericException(e);
			}
		}
	}

	/* (non-Javadoc)
	 * @see financeiro.webservice.shipay.rest.ShipayService#gerarContaPagarTarifa(java.util.ArrayList, financeiro.persistencia.tables.pix.PixGateway)
	 */
	@Override
	public Transacao gerarContaPagarTarifa(ArrayList<PagamentoPixTransacao> ppTransacoes,PixGateway gateway)
			throws RemoteException, GenericException {

		// Books a single payable covering the fee of every eligible row in the list, acting as the
		// gateway's processing user. It returns that payable, or null when nothing qualifies.
		boolean closeConnection = true;
		
		Transaction trxx = DataModulo.newTransaction(); 
		try {
			trxx.startTransaction();
			
			if(gateway.getIdUsuarioProcessamento()== null) {
				throw new GenericException("Erro geração de tarifa PIX (Usuario proc. do Gateway Shipay nulo) ");
			}
			
			// A gerarContaPagarTarifa value of 0 means fee generation is disabled for this
			// gateway.
			if(Validate.eq(gateway.getGerarContaPagarTarifa(),0)) {
				throw new GenericException("Erro: Gerar tarifa não está habilitado no Gateway ");
			}

			Usuario usuario = new Usuario();
			usuario.setIdUsuario(gateway.getIdUsuarioProcessamento());
			usuario = findByOnlyPrimaryKey(usuario, null);
			
			// Unlike gerarTarifaContaPagar, the due date here is today, not the receipt date.
			java.sql.Date data =  DateUtil.getSQLDate();
	
			if(gateway.getIdCentroCustoOperacional()== null) {
				throw new GenericException("Erro geração de tarifa PIX (Centro de custo Oper. nulo) ");
			}
			
			if(gateway.getIdPlanoContaOperacional()== null) {
				throw new GenericException("Erro geração de tarifa PIX (Plano de Conta Oper. nulo) ");
			}
			
			if(gateway.getIdPagadorOperacional()== null) {
				throw new GenericException("Erro geração de tarifa PIX (Pagador Oper. nulo) ");
			}
	
			if(gateway.getTarifa()== null) {
				throw new GenericException("Erro geração de tarifa PIX (Valor Tarifa nulo) ");
			}
			
			// The amount is the current gateway tarifa times the number of eligible rows. For
			// tarifa 0.99 and 3 eligible rows out of 5, valor is 2.97, summed as double.
			Double valor = 0.0d;
			Double tarifa = gateway.getTarifa();
			ArrayList<PagamentoPixTransacao> aProcessar = new ArrayList<>();
			for(PagamentoPixTransacao ppt : ppTransacoes) {
				if(	Validate.eq(ppt.getStatusPedido(),PagamentoPixTransacao.PAGO) && 
					Validate.eq(ppt.getTaxaProcessada(),0) && 
					ppt.getIdTransacaoTaxa()==null) {

					valor += tarifa;
					aProcessar.add(ppt);
				}
			}
			// With no eligible rows, the method returns null before anything is written.
			if(aProcessar.isEmpty()) {
				return null;
			}
			
			TransacaoManager tm = ObjectManagerServerCache.getInstance().getInstance(TransacaoManager.class);

			PlanoConta pc = new PlanoConta();
			pc.setIdPlanoConta(gateway.getIdPlanoContaOperacional());
			pc = findByOnlyPrimaryKey(pc, trxx, usuario);
			
			Perfil pf = new Perfil();
			pf.setIdPerfil(gateway.getIdPagadorOperacional());
			pf = findByOnlyPrimaryKey(pf, trxx, usuario);
						
			TransacaoItem item = new TransacaoItem();
			item.setDescricao("Tarifa Gateway PIX");
			item.setValor(valor);

			FormaPagamento fp = new FormaPagamento();
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(data);

			fp.setTipoVencimento(FormaPagamento.DIA_FIXO);
			fp.setDiaVencimento(calendar.get(Calendar.DAY_OF_MONTH));
			fp.setMesInicio(calendar.get(Calendar.MONTH) + 1);
			fp.setAnoInicio(calendar.get(Calendar.YEAR));
			fp.setNumeroParcelas(1);

			item.setIdPlanoConta(gateway.getIdPlanoContaOperacional());
			item.setTipo("CONTA_PAGAR");
			item.setFormaPagamento(fp);
			item.setIdPlanoConta(pc.getIdPlanoConta());
			item.setOperacao(pc.getOperacao());
			
			ArrayList<ITransacaoItem> itens = new ArrayList<ITransacaoItem>();
			itens.add(item);

			itens = tm.getVencimentosItens4(itens, usuario);
			
			ITransacaoItem transacaoItem = itens.get(0);
			
			ArrayList<Transacao> transacoes = tm.gerarTransacaoItensRateioItens4(transacaoItem.getTransacoes(), itens, true, usuario);

			if(Validate.isEmpty(transacoes)) {
				return null;
			}
			for(Transacao transacao : transacoes) {
				transacao.setNumeroParcela("1/1");
			}
			
			// The org is taken from the first element of the input list, whether or not that
			// element was eligible.
			usuario.setId_org(ppTransacoes.get(0).get_idOrg()); // deixar sempre a mesma org
			for(Transacao transacao : transacoes) {
				ArrayList<TransacaoItem> itensTransacao = transacao.getItens();
				for (TransacaoItem ti : itensTransacao) {
					RateioCentroCusto rcc = new RateioCentroCusto();
					rcc.setPercentual(100d);
					rcc.setIdCentroCusto(gateway.getIdCentroCustoOperacional());
					ti.getCentrosCusto().add(rcc);
				}
			}
			
			transacoes = tm.gerarTransacoes4(pf,transacoes, null, null, null, null, null, null, false, true, "", Transacao.OUTROS,usuario, trxx);
			// Every processed row is linked to the same payable and marked, so a later call will
			// not charge them again.
			for(PagamentoPixTransacao ap : aProcessar) {
				ap.setTaxaProcessada(1);
				ap.setIdTransacaoTaxa(transacoes.get(0).getIdTransacao()); 
				trxx.update(ap, usuario);
			}
			
			if(closeConnection) {
				trxx.commitTransaction();
			}
			return transacoes.get(0);
		} catch (Exception e) {
			e.printStackTrace();
			try {
				trxx.rollbackTransaction();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			throw new GenericException(e);
		}
		finally {
			try {
				if(closeConnection) {
					trxx.closeConnection();
				}
			} catch (SQLException e) {
				e.printStackTrace();
				throw new GenericException(e);
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see financeiro.webservice.shipay.rest.ShipayService#gerarQrCode(java.lang.String)
	 */
	@Override
	public ImageIcon gerarQrCode(String qrCode) throws RemoteException, GenericException {
		// The empty-text check sits inside the try, so its GenericException is wrapped once more
		// by the catch.
		try {
			if(Validate.isNullOrEmpty(qrCode)) {
				throw new GenericException("Erro ao criar pedido(qr_code_text nulo)");
			}
			
			QRCodeWriter qrCodeWriter = new QRCodeWriter();
			 
	        // Encodes the text as a 450 by 450 pixel QR matrix. Encoding errors, such as text too
	        // long for a QR code, are wrapped as GenericException.
	        BitMatrix bitMatrix = qrCodeWriter.encode(qrCode, BarcodeFormat.QR_CODE, 450, 450);
	 
	        // The matrix becomes a black-and-white image, which is wrapped in an ImageIcon for
	        // Swing display.
	        BufferedImage qrImage = MatrixToImageWriter.toBufferedImage(bitMatrix);
	        
	        ImageIcon icon = new ImageIcon(qrImage);
	        
	        return icon;
			
		} catch (Exception e) {
			e.printStackTrace();
			throw new GenericException(e);
		}
	}
	
}

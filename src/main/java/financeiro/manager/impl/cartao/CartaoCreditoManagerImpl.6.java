package financeiro.manager.impl.cartao;

import base.beansutils.FinanceiroUtil;
import base.persistencia.tables.perfil.Perfil;
import base.persistencia.tables.permissoes.Usuario;
import base.util.validate.Validate;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;
import financeiro.manager.cartao.CartaoCreditoManager;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.cartao.CartaoCredito;
import financeiro.persistencia.tables.cartao.CartaoCreditoGateway;
import financeiro.persistencia.tables.cartao.CartaoCreditoSecure;
import financeiro.persistencia.tables.cartao.PagamentoCartao;
import financeiro.webservice.braspag.CartaoCreditoUrlResolver;
import financeiro.webservice.braspag.beans.BraspagCreditCard;
import financeiro.webservice.braspag.beans.BraspagCustomer;
import financeiro.webservice.braspag.beans.BraspagErrorMessage;
import financeiro.webservice.braspag.beans.BraspagJsonSkipField;
import financeiro.webservice.braspag.beans.BraspagPayment;
import financeiro.webservice.braspag.beans.BraspagSale;

import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.ArrayList;

import jdaap.gui.components.data.DateUtil;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;
import swa.persistency.exceptions.GenericException;
import swa.persistency.log.LogController;
import swa.persistency.manager.impl.ObjectManagerImpl;

public class CartaoCreditoManagerImpl extends ObjectManagerImpl implements CartaoCreditoManager {

	
	private PagamentoCartao processAuthorizationBraspag(PagamentoCartao pagamento, CartaoCreditoGateway gateway, Usuario usuario, boolean unsave, Transaction trx) throws GenericException, RemoteException {
		boolean closeConnection = false;
		
		if (trx == null) {
			trx = DataModulo.newTransaction();
			closeConnection = true;
		}
		
		try {
			trustSelfSignedSSL();
			
			trx.startTransaction();

			CartaoCredito cartao = new CartaoCredito();
			cartao.setIdCartaoCredito(pagamento.getIdCartaoCredito());
			cartao = (CartaoCredito) findByPrimaryKey(cartao, trx, usuario);

			Perfil perfil = new Perfil();
			perfil.setIdPerfil(cartao.getIdPerfil());
			perfil = (Perfil) findByPrimaryKey(perfil, usuario);
			
			String url = CartaoCreditoUrlResolver.getInstance().getUrlTransacional(gateway) + "sales/";
			
			//Initiate Web Resource
			Client client = Client.create();
			WebResource webResource = client.resource(url);
			
			//Create credentials and client 
			WebResource.Builder builder = webResource
					.type("application/json");
			
			builder = builder.header("MerchantId", gateway.getMerchantId());
			builder = builder.header("MerchantKey", gateway.getMerchantKey());
			
			BraspagSale sale = new BraspagSale();
			sale.setMerchantId(gateway.getMerchantId());
			sale.setMerchantKey(gateway.getMerchantKey());
			if(pagamento.getIdPagamentoCartao() != null)
				sale.setMerchantOrderId(pagamento.getIdPagamentoCartao().toString());
			
			//Create Customer
			BraspagCustomer customer = new BraspagCustomer();
			customer.setName(perfil.getNome());
			sale.setCustomer(customer);
			
			Integer amount = (int) FinanceiroUtil.multiplica(pagamento.getValorPagamento(), (double)100 , 2);
			//Create payment
			BraspagPayment payment = new BraspagPayment();
			payment.setType("CreditCard");
			payment.setAmount(amount);
			payment.setProvider(convertProviderBraspag(gateway.getAdquirente()));
			payment.setInstallments(pagamento.getNumeroParcelas());
			
			sale.setPayment(payment);
			
			CartaoCreditoSecure cartaoSecured = getSecureCartaoCredito(cartao, true);
			
			BraspagCreditCard creditCard = new BraspagCreditCard();
			creditCard.setCardNumber(cartaoSecured.getNumeroCartao());
			creditCard.setHolder(cartaoSecured.getTitularCartao());
			creditCard.setExpirationDate(cartaoSecured.getDataValidade());
			creditCard.setSecurityCode(cartaoSecured.getCodigoSeguranca());
			creditCard.setBrand(CartaoCredito.convertBandeiraBraspag(cartaoSecured.getBandeira()));
			
			payment.setCreditCard(creditCard);
			
			Gson gson = new GsonBuilder()
					.setExclusionStrategies(new BraspagJsonSkipField())
					.create();
			String jsonObject = gson.toJson(sale);
			
			ClientResponse response = null;
			response = builder.post(ClientResponse.class,
					jsonObject);
			
			int httpStatus = response.getStatus(); 
			if(!this.validateHttpStatusCodeBraspag(httpStatus)){
				String errorMessage = this.getHttpStatusCodeMessageBraspag(httpStatus);
				String retError = (String)response.getEntity(String.class);
				errorMessage += "\n" + getHttpErrorMessageBraspag(retError);
				
				throw new GenericException(errorMessage);
			}
			
			String retorno = (String)response.getEntity(String.class);
			
			BraspagSale saleRetorno = gson.fromJson(retorno, BraspagSale.class);
			
			if(saleRetorno==null)
				throw new GenericException("Erro ao obter retorno do pagamento");
			
			if(saleRetorno.getPayment()==null)
				throw new GenericException("Não foi possível obter os dados do pagamento");
			
			String statusPagamento = convertStatusBraspag(saleRetorno.getPayment().getStatus());
			if(!"AUTORIZADO".equals(statusPagamento))
				throw new GenericException("Pagamento não autorizado pela Adquirente");
			
			pagamento.setRetornoAutorizacao(retorno);
			pagamento.setCodigoPagamento(saleRetorno.getPayment().getPaymentId());
			pagamento.setStatus("AUTORIZADO");
			
			if (!unsave) {
				trx.update(pagamento, usuario);
			}
			
			if (closeConnection && !unsave)
				trx.commitTransaction();

		} catch (SQLException e) {
			e.printStackTrace();
			
			try {
				trx.rollbackTransaction();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			
			throw new GenericException(e);
			
		} catch (Exception e) {
			e.printStackTrace();

			try {
				trx.rollbackTransaction();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			
			throw new GenericException(e);
			
		} finally {
			
			try {
				if (closeConnection && !unsave)
					trx.closeConnection();
				
			} catch (SQLException e) {
				e.printStackTrace();

				throw new GenericException(e);
			}
		}

		return pagamento;
	}
	
	public boolean validateHttpStatusCodeBraspag(int status) throws GenericException {
	    System.out.println("Status Code: " + status);
	    if (status == 200)
	        return true;
	    else
	    if (status == 201)
	        return true;
	    else
	    if (status == 400)
	        return false;
	    else
	    if (status == 404)
	        return false;
	    else
	    if (status == 500)
	        return false;
	    
	    return false;
	}
	
	public String getHttpStatusCodeMessageBraspag(int status){
		if(status == 200 || status == 201)
			return "OK";
		else if (status == 400)
			return "Bad Request";
		else if (status == 404)
			return "Resource Not Found";
		else if (status == 500)
			return "Internal Server Error";
		else if (status == 401)
			return "Não autorizado (unauthorized)";
		else
			return "Erro Http Conection Não Identificado";

	}
	
	public String getReasonMessageBraspag(int reasonCode) {
		return null;
	}
	
	public String getStatusMessageBraspag(int reasonCode) {
		return null;
	}
	
	public String convertStatusBraspag(int status) {
		switch (status) {
		case 0:
			return "NAO_FINALIZADO";
		case 1:
			return "AUTORIZADO";
		case 2:
			return "CONFIRMADO";
		case 3:
			return "NEGADO";
		case 10:
			return "ANULADO";
		case 11:
			return "REEMBOLSADO";
		case 12:
			return "PENDENTE";
		case 13:
			return "ABORTADO";
		case 20:
			return "PROGRAMADO";
		}
		
		return null;
	}
	
	public String getHttpErrorMessageBraspag(String jsonMessage) throws GenericException{
		Gson gson = new Gson();
		
		try {
			BraspagErrorMessage[] erros = gson.fromJson(jsonMessage, BraspagErrorMessage[].class);
			
			if(erros!=null && erros.length > 0){
				BraspagErrorMessage erro = erros[0];
				return translateHttpErrorMessageBraspag(erro.getCode(), erro.getMessage());
			}
		
			return "Não foi possível localizar a conta para o MerchantID informado!";
		} catch (Exception e) {
			e.printStackTrace();
			return jsonMessage;
			
		}
	}
	
	public String translateHttpErrorMessageBraspag(Integer code, String mensagem){
		switch (code) {
		case 117:
			mensagem = "O nome do titular do do cartão de crédito é obrigatório";
			break;
		case 118:
			mensagem = "O número do cartão de crédito é obrigatório";
			break;
		case 125:
			mensagem = "A data de validade do cartão de crédito é obrigatória";
			break;
		case 126:
			mensagem = "A data de validade do cartão de crédito é inválida";
			break;
		case 174:
			mensagem = "O número do cartão de crédito é obrigatório";
			break;
		case 177:
			mensagem = "O número do cartão de crédito é inválido";
			break;
		case 213:
			mensagem = "O número do cartão de crédito é inválido";
			break;
		case 214:
			mensagem = "O nome do titular do cartão de crédito não pode conter caracteres especiais";
			break;
		default:
			break;
		}

		return code + " - "+mensagem;
	}
	
	public String convertProviderBraspag(String provider) {
		if("TESTE".equals(provider))
			return "Simulado";
		if("CIELO".equals(provider))
			return "Cielo";
		if("REDECARD".equals(provider))
			return "Redecard";
		if("REDESITEF".equals(provider))
			return "RedeSitef";
		if("CIELOSITEF".equals(provider))
			return "CieloSitef";
		if("SANTANDERSITEF".equals(provider))
			return "SantanderSitef";
		if("CIELO30".equals(provider))
			return "Cielo30";
		
		return "Simulado";
	}
	
	/**
	 * Esta função confirma a transação no cartão de crédito e aplica as projeções de recebimento
	 * do pagamento.
	 */
	@Override
	public PagamentoCartao confirmarPagamentoCartaoComRecebimentos(PagamentoCartao pagamento, Usuario usuario, Transaction trx)
			throws GenericException, RemoteException {
		
		boolean closeConnection = false;
		
		if (trx == null) {
			trx = DataModulo.newTransaction();
			closeConnection = true;
		}
		
		try {
			trx.startTransaction();
			
			pagamento = confirmarPagamentoCartao(pagamento, usuario, trx);
			
			if("CONFIRMADO".equals(pagamento.getStatus()))
				efetivarPagamentoCartao(pagamento, usuario, trx);
			
			if (closeConnection)
				trx.commitTransaction();

		} catch (SQLException e) {
			e.printStackTrace();
			
			try {
				trx.rollbackTransaction();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			
			throw new GenericException(e);
			
		} catch (Exception e) {
			e.printStackTrace();

			try {
				trx.rollbackTransaction();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			
			throw new GenericException(e);
			
		} finally {
			
			try {
				if (closeConnection)
					trx.closeConnection();
				
			} catch (SQLException e) {
				e.printStackTrace();

				throw new GenericException(e);
			}
		}

		return pagamento;
	}

	/**
	 * Esta função apenas confirma a transação no cartão de crédito
	 */
	@Override
	public PagamentoCartao confirmarPagamentoCartao(PagamentoCartao pagamento, Usuario usuario, Transaction trx)
			throws GenericException, RemoteException {
		boolean closeConnection = false;
		
		if (trx == null) {
			trx = DataModulo.newTransaction();
			closeConnection = true;
		}
		
		try {
			trx.startTransaction();

			pagamento = confirmPagamentoToGateway(pagamento, usuario, false, trx);
			
			pagamento.setDadosBasicos(usuario, false);
			
			trx.update(pagamento, usuario);
			
			if (closeConnection)
				trx.commitTransaction();

		} catch (SQLException e) {
			e.printStackTrace();
			
			try {
				trx.rollbackTransaction();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			
			throw new GenericException(e);
			
		} catch (Exception e) {
			e.printStackTrace();

			try {
				trx.rollbackTransaction();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			
			throw new GenericException(e);
			
		} finally {
			
			try {
				if (closeConnection)
					trx.closeConnection();
				
			} catch (SQLException e) {
				e.printStackTrace();

				throw new GenericException(e);
			}
		}

		return pagamento;
	
	}

	public PagamentoCartao confirmPagamentoToGateway(PagamentoCartao pagamento, Usuario usuario, boolean unsave, Transaction trx) throws GenericException, RemoteException {
		
		LogController.getInstance().print("CartaoCreditoManagerImpl.confirmPagamentoToGateway() - Id Pagamento Cartão: "+pagamento.getIdPagamentoCartao()+
				(!Validate.isNullOrEmpty(usuario.getIdUsuario().toString()) ?" Id Usuário: "+usuario.getIdUsuario()+ " Data: "+DateUtil.getTimestamp() :"") );
		
		boolean closeConnection = false;
		
		if (trx == null) {
			trx = DataModulo.newTransaction();
			closeConnection = true;
		}
		
		try {
			trx.startTransaction();

			String whereTransacoes = " t.id_transacao in (" +
										"select " +
										"	x.id_transacao " +
										"from " +
										"	tb_pagamento_cartao_transacao x " +
										"where " +
										"	x.id_pagamento_cartao = "+pagamento.getIdPagamentoCartao() +
										"	and x.id_transacao = t.id_transacao " +
										") " +
										"and t.status = '"+Transacao.ATIVO+"' " +
										"and t.situacao in ('ABERTO', 'PARCIAL') ";
			
			ArrayList<Transacao> transacoes = (ArrayList<Transacao>)findByOthersFields(new Transacao(), trx, usuario, whereTransacoes, null, null);
			if(transacoes.isEmpty()){
				pagamento.setStatus("ABORTADO");
				pagamento.setRetornoFalha("Não há transações abertas para pagamento. Este pagamento no cartão foi abortado.");
				pagamento.setDadosBasicos(usuario, false);
				trx.update(pagamento, usuario);
				if (closeConnection && !unsave)
					trx.commitTransaction();

				return pagamento;
			}
			
			CartaoCreditoGateway gateway = new CartaoCreditoGateway();
			gateway.setIdCartaoCreditoGateway(pagamento.getIdGateway());
			gateway = (CartaoCreditoGateway)findByPrimaryKey(gateway, trx, usuario);
			
			pagamento.setParcelas(findParcelasRecebimentoCartao(pagamento, gateway, usuario, trx));
			
			if("BRASPAG".equals(gateway.getGateway())){
				pagamento = processCaptureBraspag(pagamento, gateway, usuario, unsave, trx);
			} else if("PJBANK".equals(gateway.getGateway())){
				pagamento = processConfirmacaoPjBank(pagamento, gateway, usuario, unsave, trx);
			} else if("MAXIPAGO".equals(gateway.getGateway())){
				pagamento = processConfirmacaoMaxipago(pagamento, gateway, usuario, unsave, trx);
			} else if("CIELO".equals(gateway.getGateway())){
				pagamento = processCaptureCielo(pagamento, gateway, usuario, unsave, trx);
			} else if("ASAAS".equals(gateway.getGateway())){
				pagamento = processCaptureAsaas(pagamento, gateway, usuario, unsave, trx);
			} else if("GETNET".equals(gateway.getGateway())){
				pagamento = processCaptureGetnet(pagamento, gateway, usuario, unsave, trx);
			}

			if (closeConnection && !unsave)
				trx.commitTransaction();

		} catch (SQLException e) {
			e.printStackTrace();
			
			try {
				trx.rollbackTransaction();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			
			throw new GenericException(e);
			
		} catch (Exception e) {
			e.printStackTrace();

			try {
				trx.rollbackTransaction();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			
			throw new GenericException(e);
			
		} finally {
			
			try {
				if (closeConnection)
					trx.closeConnection();
				
			} catch (SQLException e) {
				e.printStackTrace();

				throw new GenericException(e);
			}
		}

		return pagamento;
	}
	
}

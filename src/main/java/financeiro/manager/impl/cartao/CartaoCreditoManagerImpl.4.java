package financeiro.manager.impl.cartao;

import base.docs.beans.DefaultRuntimeExtraParameter;
import base.manager.config.ApplicationBaseManager;
import base.persistencia.tables.perfil.Perfil;
import base.persistencia.tables.permissoes.Usuario;
import base.util.EncryptorUtil;
import base.util.validate.Validate;

import financeiro.config.ConfiguracaoFinanceiro;
import financeiro.manager.boleto.SwaPayManager;
import financeiro.manager.cartao.CartaoCreditoManager;
import financeiro.persistencia.tables.asaas.AsaasCliente;
import financeiro.persistencia.tables.asaas.AsaasClienteTipoGateway;
import financeiro.persistencia.tables.boleto.BoletoGateway;
import financeiro.persistencia.tables.cartao.CartaoCredito;
import financeiro.persistencia.tables.cartao.CartaoCreditoGateway;
import financeiro.persistencia.tables.cartao.CartaoCreditoSecure;
import financeiro.persistencia.tables.cartao.PagamentoCartao;
import financeiro.webservice.asaas.AsaasService;
import financeiro.webservice.asaas.AsaasServiceCredenciamento;
import financeiro.webservice.asaas.AsaasServiceCustomer;
import financeiro.webservice.asaas.cobranca.AsaasCobrancaCreditCardResponse;
import financeiro.webservice.asaas.cobranca.AsaasCobrancaRequest;
import financeiro.webservice.asaas.cobranca.AsaasCobrancaResponse;
import financeiro.webservice.cielo.CieloServiceImpl;
import financeiro.webservice.cielo.ecommerce.Sale;
import financeiro.webservice.getnet.GetnetService;
import financeiro.webservice.getnet.beans.cartao.pagamento.GetnetPagamentoCartaoResponse;
import java.sql.Date;
import java.sql.SQLException;
import java.util.Calendar;

import jdaap.gui.components.data.DateUtil;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManagerServerCache;
import swa.persistency.manager.impl.ObjectManagerImpl;

/**
 * Authorizes card payments through the Getnet, Asaas and Cielo gateways. Each method records the
 * outcome on the PagamentoCartao it receives and returns that same object.
 */
public class CartaoCreditoManagerImpl	extends ObjectManagerImpl
										implements CartaoCreditoManager
{
	/**
	 * Charges the card through Getnet. Gateway refusals and card checks never throw; they leave
	 * status ABORTADO with the reason in RetornoFalha. Only a missing hash, a failed lookup or a
	 * failed write rolls back and throws.
	 */
	private PagamentoCartao processAuthorizationGetnet(PagamentoCartao pagamento, CartaoCreditoGateway gateway, Usuario usuario, boolean unsave, DefaultRuntimeExtraParameter params, Transaction trx) throws GenericException
	{
		// The method owns the transaction only when the caller passes none. Only then does it
		// commit and close it, and never when unsave is set; a caller-supplied transaction is left
		// for the caller to commit.
		boolean closeConnection = false;
		
		if(trx == null)
		{
			trx = DataModulo.newTransaction();
			
			closeConnection = true;
		}
		
		try
		{
			trx.startTransaction();
			
			String hash = ((ApplicationBaseManager) ObjectManagerServerCache.getInstance().getInstance(ApplicationBaseManager.class)).getHash();
			
			// Checked before any lookup because the security code and token are encrypted with
			// this hash; without it nothing may be stored.
			if(Validate.isNullOrEmpty(hash))
			{
				throw new GenericException("O hash de segurança dos pagamentos não foi configurado no servidor do JACAD");
			}
			
			CartaoCredito cartaoCredito = new CartaoCredito();
			cartaoCredito.setIdCartaoCredito(pagamento.getIdCartaoCredito());
			cartaoCredito = (CartaoCredito) findByPrimaryKey(cartaoCredito, trx, usuario);
			
			Perfil perfil = new Perfil();
			perfil.setIdPerfil(cartaoCredito.getIdPerfil());
			perfil = (Perfil) findByPrimaryKey(perfil, usuario);
			
			// Stays ABORTADO unless every step below succeeds, so any exception caught by the
			// inner catch is saved as an aborted payment.
			String status = "ABORTADO";
			
			try
			{
				CartaoCreditoSecure cartaoSecured = getSecureCartaoCredito(cartaoCredito, true);
				
				Date dataValidadeCartao = null;
				
				try
				{
					// Parsing "MM/yyyy" gives the first day of the month. Moving it to the last
					// day keeps the card valid for the whole month, e.g. month 02 is accepted
					// through the 28th or 29th.
					dataValidadeCartao = DateUtil.getSqlDateByFormat("MM/yyyy", cartaoSecured.getDataValidade());
					
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(dataValidadeCartao);
					dataValidadeCartao = DateUtil.getSQLDate(DateUtil.withLastDay(calendar).getTime());
				}
				catch(Exception e)
				{
					// An unparseable date leaves dataValidadeCartao null, which skips the expiry
					// check rather than rejecting the card.
					e.printStackTrace();
				}
				
				if(dataValidadeCartao != null)
				{
					// Only a date strictly before today is rejected; the last valid day itself
					// passes.
					if(DateUtil.compareOnlyDates(dataValidadeCartao, DateUtil.getSQLDate()) == -1)
					{
						throw new GenericException("O cartão informado possui data de validade expirada.\nVerifique os dados do seu cartão e tente novamente!");
					}
				}
				
				GetnetPagamentoCartaoResponse retorno = GetnetService.getInstance().registrarPagamentoCartao(gateway, pagamento, cartaoSecured, perfil, params, usuario, (SwaPayManager) ObjectManagerServerCache.getInstance().getInstance(SwaPayManager.class));
				
				// The "[Erro Adquirente]" prefix keeps the message as it is in RetornoFalha; other
				// messages get "[Erro Interno]".
				if(retorno == null || Validate.isNullOrEmpty(retorno.getPaymentId()))
				{
					throw new GenericException("[Erro Adquirente] Erro durante operação de compra com cartão [paymentid null]");
				}
				
				if("DENIED".equals(retorno.getStatus()))
				{
					if(retorno.getCredit() != null)
					{
						throw new GenericException("[Erro Adquirente] " + retorno.getCredit().getReasonMessage());
					}
					else
					{
						throw new GenericException("[Erro Adquirente] Compra bloqueada, verifique o aplicativo do seu cartão");
					}
				}
				else if("CANCELED".equals(retorno.getStatus()))
				{
					if(retorno.getCredit() != null)
					{
						throw new GenericException("[Erro Adquirente] " + retorno.getCredit().getReasonMessage());
					}
					else
					{
						throw new GenericException("[Erro Adquirente] Compra cancelada pela operadora do cartão");
					}
				}
				
				if(retorno.getCredit() == null)
				{
					throw new GenericException("[Erro Adquirente] Erro durante operação de compra com cartão [credit null]");
				}
				
				// CodigoPagamento and GetnetTransactionId both hold the credit transaction id.
				pagamento.setCodigoPagamento(retorno.getCredit().getTransactionId());
				pagamento.setGetnetPaymentId(retorno.getPaymentId());
				pagamento.setGetnetTransactionId(retorno.getCredit().getTransactionId());
				pagamento.setGetnetAuthorizationCode(retorno.getCredit().getAuthorizationCode());
				pagamento.setGetnetAcquirerTransactionId(retorno.getCredit().getAcquirerTransactionId());
				pagamento.setNumeroComprovante(retorno.getCredit().getAcquirerTransactionId());
				
				status = "AUTORIZADO";
				pagamento.setRetornoAutorizacao("Autorizado com Sucesso.");
				
				// APPROVED marks the payment CONFIRMADO; any other status that is neither denied
				// nor canceled and has credit data stays AUTORIZADO.
				if("APPROVED".equals(retorno.getStatus()))
				{
					status = "CONFIRMADO";
					pagamento.setRetornoAutorizacao("Confirmado com Sucesso.");
				}
				
				pagamento.setDataConfirmacao(DateUtil.getTimestamp());
				
				try
				{
					// Done once per card. After the first success TokenConfirmado is 1 and the
					// stored security code is never touched again.
					if(!Validate.eq(cartaoCredito.getTokenConfirmado(), 1))
					{
						cartaoCredito.setCodigoSeguranca("***"); //NUNCA O ARMAZENAMOS NO BANCO. remove a informacao sensivel
						cartaoCredito.setTokenConfirmado(1); 
						
						// What gets encrypted is the mask, so the real code is replaced before the
						// card is saved.
						cartaoCredito.setCodigoSeguranca(EncryptorUtil.encryptAES(cartaoCredito.getCodigoSeguranca(), hash));
						
						if(!unsave)
						{
							trx.update(cartaoCredito, usuario);
						}
					}
				}
				catch(Exception e)
				{
					throw new GenericException("Erro ao atualizar informações: " + e.getMessage());
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
				
				if(e.getMessage() != null)
				{
					// Messages tagged by the gateway or payment layer are shown as they are.
					// Anything else is tagged as internal, and a null message gets a generic
					// critical text.
					if(!e.getMessage().contains("[Erro Adquirente]") && !e.getMessage().contains("[Erro Pagamento]"))
					{
						pagamento.setRetornoFalha("[Erro Interno] " + e.getMessage());
					}
					else
					{
						pagamento.setRetornoFalha(e.getMessage());
					}
				}
				else
				{
					pagamento.setRetornoFalha("[Erro Interno] Erro crítico, contate sua instituição por favor.");
				}
			}
			
			// Saved in both the success and the aborted case.
			pagamento.setStatus(status);
			
			if(!unsave)
			{
				trx.update(pagamento, usuario);
			}
			
			if(closeConnection && !unsave)
			{
				trx.commitTransaction();
			}
			
			return pagamento;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			
			try
			{
				trx.rollbackTransaction();
			}
			catch(SQLException e1)
			{
				e1.printStackTrace();
			}
			
			throw new GenericException(e);
		}
		finally
		{
			try
			{
				// Mirrors the commit rule: a connection is closed only if this method opened it
				// and unsave is off. A failure here throws and replaces any exception already in
				// flight.
				if(closeConnection && !unsave)
				{
					trx.closeConnection();
				}
			}
			catch(SQLException e1)
			{
				e1.printStackTrace();
				
				throw new GenericException(e1);
			}
		}
	}
	
	/**
	 * Charges the card through Asaas. It follows the same transaction, status and error-tagging
	 * rules as the Getnet method, but it never sets CONFIRMADO.
	 */
	private PagamentoCartao processAuthorizationAsaas(PagamentoCartao pagamento, CartaoCreditoGateway gateway, Usuario usuario, boolean unsave, Transaction trx) throws GenericException
	{
		boolean closeConnection = false;
		
		if(trx == null)
		{
			trx = DataModulo.newTransaction();
			closeConnection = true;
		}
		
		try
		{
			trx.startTransaction();
			
			String hash = ((ApplicationBaseManager) ObjectManagerServerCache.getInstance().getInstance(ApplicationBaseManager.class)).getHash();
			
			if(Validate.isNullOrEmpty(hash))
			{
				throw new GenericException("O hash de segurança dos pagamentos não foi configurado no servidor do JACAD");
			}
			
			CartaoCredito cartaoCredito = new CartaoCredito();
			cartaoCredito.setIdCartaoCredito(pagamento.getIdCartaoCredito());
			cartaoCredito = (CartaoCredito) findByPrimaryKey(cartaoCredito, trx, usuario);
			
			Perfil perfil = new Perfil();
			perfil.setIdPerfil(cartaoCredito.getIdPerfil());
			perfil = (Perfil) findByPrimaryKey(perfil, trx, usuario);
			
			String status = "ABORTADO";
			
			try
			{
				BoletoGateway bg = new BoletoGateway();
				bg.setIdBoletoGateway(gateway.getIdBoletoGateway());
				bg = (BoletoGateway) findByPrimaryKey(bg, usuario);
				
				// The gateway account must be approved before any customer or charge is created.
				if(!AsaasServiceCredenciamento.getInstance().isContaCredenciada(bg))
				{
					throw new GenericException("O gateway '" + bg.getDescricao() + "' ainda não foi credenciado ou não está com status APROVADO"); 
				}
				
				ConfiguracaoFinanceiro config = new ConfiguracaoFinanceiro();
				config.setId_org(pagamento.getId_org());
				config = (ConfiguracaoFinanceiro) findByCache(config, usuario);
				
				AsaasCliente clienteAsaas = AsaasServiceCustomer.getInstance().obterClienteAsaas(perfil, usuario, bg.getAmbiente(), bg.getAsaasTokenApi(), Validate.eq(bg.getAsaasHabilitarNotificacaoCliente(), 1), AsaasClienteTipoGateway.BOLETO, gateway.getIdBoletoGateway(), false, trx, config, "CARTAO");
				
				CartaoCreditoSecure cartaoSecured = getSecureCartaoCredito(cartaoCredito, true); 
				
				AsaasCobrancaRequest requestCobranca = AsaasCobrancaRequest.createCobrancaCartaoCreditoRequest(pagamento, clienteAsaas, cartaoCredito, perfil, hash, Validate.eq(bg.getAsaasHabilitarNotificacaoCliente(), 1), cartaoSecured);
				AsaasCobrancaResponse cobranca = AsaasService.getInstance().criarCobranca(requestCobranca, bg.getAmbiente(), bg.getAsaasTokenApi(), pagamento.get_idPerfil(), "CARTAO", pagamento.getIdPagamentoCartao());
				
				AsaasCobrancaCreditCardResponse creditCard = cobranca.getCreditCard();
				
				// The token is stored only when the card has none yet and the response holds a
				// real token, not the "***" mask. It is encrypted before being set.
				if(Validate.isNullOrEmpty(cartaoCredito.getToken()) && creditCard != null && !Validate.isNullOrEmpty(creditCard.getCreditCardToken()) && !"***".equals(creditCard.getCreditCardToken()))
				{
					cartaoCredito.setToken(creditCard.getCreditCardToken());
					cartaoCredito.setToken(EncryptorUtil.encryptAES(cartaoCredito.getToken(), hash));
					
					cartaoCredito.setDescricaoVisualCartao("**** **** **** " + creditCard.getCreditCardNumber());
					
					cartaoCredito.setDadosBasicos(usuario, false);
					
					// This write comes before the status check, so the token is kept even when the
					// charge below is not CONFIRMED and the payment ends ABORTADO.
					if(!unsave)
					{
						trx.update(cartaoCredito, usuario);
					}
				}
				
				// Only CONFIRMED counts as success; every other status aborts.
				if(!"CONFIRMED".equals(cobranca.getStatus()))
				{
					throw new GenericException("A operação de crédito não foi autorizada ou confirmada pela integradora.");
				}
				
				pagamento.setAsaasCobrancaId(cobranca.getId());
				pagamento.setAsaasInvoiceNumber(cobranca.getInvoiceNumber());
				pagamento.setAsaasCustomerId(cobranca.getCustomer());
				pagamento.setAsaasInstallmentId(cobranca.getInstallment());
				pagamento.setNumeroComprovante(cobranca.getInvoiceNumber());

				status = "AUTORIZADO";
				pagamento.setRetornoAutorizacao("Autorizado com Sucesso.");
				
				pagamento.setDataConfirmacao(DateUtil.getTimestamp());
				
				try
				{
					if(!Validate.eq(cartaoCredito.getTokenConfirmado(), 1)) 
					{
						// The code is masked and TokenConfirmado is set only when the card holds a
						// token. The card is still updated without one, and the check runs again
						// on the next payment.
						if(!Validate.isNullOrEmpty(cartaoCredito.getToken())
								&& !"****".equals(cartaoCredito.getToken())) 
						{
							cartaoCredito.setCodigoSeguranca("***"); 
							cartaoCredito.setCodigoSeguranca(EncryptorUtil.encryptAES(cartaoCredito.getCodigoSeguranca(), hash));
							cartaoCredito.setTokenConfirmado(1); 
						}
						
						if(!unsave)
						{
							trx.update(cartaoCredito, usuario); 
						}
					}
				}
				catch(Exception e)
				{
					throw new GenericException("Erro ao atualizar informações: " + e.getMessage());
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
				
				if(e.getMessage() != null)
				{
					if(!e.getMessage().contains("[Erro Adquirente]") && !e.getMessage().contains("[Erro Pagamento]"))
					{
						pagamento.setRetornoFalha("[Erro Interno] " + e.getMessage());
					}
					else
					{
						pagamento.setRetornoFalha(e.getMessage());
					}
				}
				else
				{
					pagamento.setRetornoFalha("[Erro Interno] Erro crítico, contate sua instituição por favor.");
				}
			}
			
			pagamento.setStatus(status);
			
			if(!unsave)
			{
				trx.update(pagamento, usuario);
			}
			
			if(closeConnection && !unsave)
			{
				trx.commitTransaction();
			}
			
			return pagamento;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			
			try
			{
				trx.rollbackTransaction();
			}
			catch(SQLException e1)
			{
				e1.printStackTrace();
			}
			
			throw new GenericException(e);
		}
		finally
		{
			try
			{
				if(closeConnection && !unsave)
				{
					trx.closeConnection();
				}
			}
			catch(SQLException e1)
			{
				e1.printStackTrace();
				
				throw new GenericException(e1);
			}
		}
	}
	
	/**
	 * Charges the card through Cielo under the same transaction, status and error-tagging rules.
	 * Unlike Getnet and Asaas, a failure reading the secured card data happens outside the inner
	 * try, so it rolls back and throws instead of aborting the payment.
	 */
	private PagamentoCartao processAuthorizationCielo(PagamentoCartao pagamento, CartaoCreditoGateway gateway, Usuario usuario, boolean unsave, Transaction trx) throws GenericException
	{
		boolean closeConnection = false;
		
		if(trx == null)
		{
			trx = DataModulo.newTransaction();
			
			closeConnection = true;
		}
		
		try
		{
			trx.startTransaction();
			
			String hash = ((ApplicationBaseManager) ObjectManagerServerCache.getInstance().getInstance(ApplicationBaseManager.class)).getHash();
			
			if(Validate.isNullOrEmpty(hash))
			{
				throw new GenericException("O hash de segurança dos pagamentos não foi configurado no servidor do JACAD");
			}
			
			CartaoCredito cartaoCredito = new CartaoCredito();
			cartaoCredito.setIdCartaoCredito(pagamento.getIdCartaoCredito());
			cartaoCredito = (CartaoCredito) findByPrimaryKey(cartaoCredito, trx, usuario);
			
			Perfil perfil = new Perfil();
			perfil.setIdPerfil(cartaoCredito.getIdPerfil());
			perfil = (Perfil) findByPrimaryKey(perfil, usuario);
			
			String status = "ABORTADO";
			
			CartaoCreditoSecure cartaoSecured = getSecureCartaoCredito(cartaoCredito, true);
			
			try
			{
				// A null Sale raises an exception that the inner catch turns into an aborted
				// payment.
				Sale retorno = CieloServiceImpl.getInstance().registrarPagamentoCartao(gateway, pagamento, cartaoSecured);
				
				// All three must hold: a payment id, capture performed, and status 2. Any other
				// status is reported with the gateway's own return message.
				if(retorno.getPayment() == null || Validate.isNullOrEmpty(retorno.getPayment().getPaymentId()))
				{
					throw new GenericException("[Erro Adquirente] Erro durante operação de compra com cartão [paymentid null]");
				}
				else if(!retorno.getPayment().isCapture())
				{
					throw new GenericException("[Erro Adquirente] Erro durante operação de compra com cartão [not captured]");
				}
				else if(retorno.getPayment().getStatus() != 2)
				{
					throw new GenericException("[Erro Adquirente] "+retorno.getPayment().getReturnMessage());
				}
				
				// CodigoPagamento and CieloTid both hold the Tid, while the receipt number uses
				// the payment id.
				pagamento.setCodigoPagamento(retorno.getPayment().getTid());
				pagamento.setCieloPaymentId(retorno.getPayment().getPaymentId());
				pagamento.setNumeroComprovante(retorno.getPayment().getPaymentId());
				pagamento.setCieloTid(retorno.getPayment().getTid());
				pagamento.setCieloAuthorizationCode(retorno.getPayment().getAuthorizationCode());
				
				status = "AUTORIZADO";
				pagamento.setRetornoAutorizacao("Autorizado com Sucesso.");
				
				pagamento.setDataConfirmacao(DateUtil.getTimestamp());
				
				try
				{
					// Done once per card, as with Getnet: the encrypted mask replaces the security
					// code and TokenConfirmado blocks any repeat.
					if(!Validate.eq(cartaoCredito.getTokenConfirmado(), 1))
					{
						cartaoCredito.setCodigoSeguranca("***"); //NUNCA O ARMAZENAMOS NO BANCO. remove a informacao sensivel
						cartaoCredito.setTokenConfirmado(1); 
						
						cartaoCredito.setCodigoSeguranca(EncryptorUtil.encryptAES(cartaoCredito.getCodigoSeguranca(), hash));
						
						if(!unsave)
						{
							trx.update(cartaoCredito, usuario);
						}
					}
				}
				catch(Exception e)
				{
					throw new GenericException("Erro ao atualizar informações: " + e.getMessage());
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
				
				if(e.getMessage() != null)
				{
					if(!e.getMessage().contains("[Erro Adquirente]") && !e.getMessage().contains("[Erro Pagamento]"))
					{
						pagamento.setRetornoFalha("[Erro Interno] " + e.getMessage());
					}
					else
					{
						pagamento.setRetornoFalha(e.getMessage());
					}
				}
				else
				{
					pagamento.setRetornoFalha("[Erro Interno] Erro crítico, contate sua instituição por favor.");
				}
			}
			
			pagamento.setStatus(status);
			
			if(!unsave)
			{
				trx.update(pagamento, usuario);
			}
			
			if(closeConnection && !unsave)
			{
				trx.commitTransaction();
			}
			
			return pagamento;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			
			try
			{
				trx.rollbackTransaction();
			}
			catch(SQLException e1)
			{
				e1.printStackTrace();
			}
			
			throw new GenericException(e);
		}
		finally
		{
			try
			{
				if(closeConnection && !unsave)
				{
					trx.closeConnection();
				}
			}
			catch(SQLException e1)
			{
				e1.printStackTrace();
				
				throw new GenericException(e1);
			}
		}
	}
	
}

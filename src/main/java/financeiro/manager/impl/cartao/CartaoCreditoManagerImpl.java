/*
 * Stores customer credit cards and runs card payments through several payment gateways. Card
 * fields are AES-encrypted with the server hash from ApplicationBaseManager before they are
 * written, and decrypted into a CartaoCreditoSecure only when a gateway call needs them.
 * Tokenizing, authorizing, capturing and cancelling each pick a per-gateway private method by
 * comparing the gateway's name. A payment's life runs criarPagamentoCartao, then
 * authorizePagamentoToGateway, then confirmPagamentoToGateway, then efetivarPagamentoCartao, which
 * receives the linked transactions; cancellation reverses those receipts before it calls the
 * gateway. Most methods take an optional Transaction: given null they open, commit and close their
 * own, otherwise they join the caller's, and an unsave flag lets gateway steps skip their writes
 * and commit.
 */
package financeiro.manager.impl.cartao;
import base.beansutils.ValidarCPF;
import base.manager.config.ApplicationBaseManager;
import base.persistencia.tables.perfil.Perfil;
import base.persistencia.tables.permissoes.Usuario;
import base.util.EncryptorUtil;
import base.util.StringUtil;
import base.util.validate.Validate;

import financeiro.config.ConfiguracaoFinanceiro;
import financeiro.manager.cartao.CartaoCreditoManager;
import financeiro.persistencia.tables.asaas.AsaasCliente;
import financeiro.persistencia.tables.asaas.AsaasClienteTipoGateway;
import financeiro.persistencia.tables.boleto.BoletoGateway;
import financeiro.persistencia.tables.cartao.CartaoCredito;
import financeiro.persistencia.tables.cartao.CartaoCreditoGateway;
import financeiro.persistencia.tables.cartao.CartaoCreditoSecure;
import financeiro.webservice.asaas.AsaasService;
import financeiro.webservice.asaas.AsaasServiceCustomer;
import financeiro.webservice.asaas.cartao.CartaoCreditoTokenizacaoRequest;
import financeiro.webservice.asaas.cartao.CartaoCreditoTokenizacaoResponse;
import financeiro.webservice.asaas.cobranca.AsaasCobrancaCreditCardHolderInfoRequest;
import financeiro.webservice.asaas.cobranca.AsaasCobrancaCreditCardRequest;

import java.rmi.RemoteException;
import java.sql.SQLException;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManagerServerCache;
import swa.persistency.manager.impl.ObjectManagerImpl;
import base.beansutils.FinanceiroUtil;
import base.docs.beans.DefaultRuntimeExtraParameter;
import financeiro.manager.TransacaoManager;
import financeiro.manager.boleto.SwaPayManager;
import financeiro.persistencia.tables.FormaPagamento;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.boleto.MaxipagoConsumer;
import financeiro.persistencia.tables.cartao.PagamentoCartao;
import financeiro.persistencia.tables.cartao.PagamentoCartaoTransacao;
import financeiro.webservice.cielo.CieloServiceImpl;
import financeiro.webservice.cielo.ecommerce.CardToken;
import financeiro.webservice.getnet.GetnetService;
import financeiro.webservice.getnet.beans.cartao.GetnetCartaoCreditoResponse;
import financeiro.webservice.maxipago.DataContract.NonTransactional.ApiResponse;
import financeiro.webservice.maxipago.MaxipagoServiceImpl;
import financeiro.webservice.pjbank.PJBankServiceImpl;
import financeiro.webservice.pjbank.transientes.PJBankCartao;
import financeiro.webservice.pjbank.transientes.PJBankRetornoCartaoToken;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import jdaap.gui.components.data.DateUtil;
import base.manager.mail.IFacadeContaEmail;
import base.manager.notificacao.NotificacaoMensagemManager;
import base.persistencia.tables.TemplateEmail;
import base.persistencia.tables.config.ContaEmail;
import base.persistencia.tables.email.NotificacaoMensagemTipoDestinatario;
import financeiro.manager.impl.boleto.BoletoGatewayPool;
import financeiro.persistencia.tables.AgenciaConta;
import financeiro.persistencia.tables.Boleto;
import financeiro.persistencia.tables.RecebimentoCartao;
import financeiro.persistencia.tables.RecebimentoCartaoParcela;
import financeiro.persistencia.tables.TransacaoEncargo;
import financeiro.persistencia.tables.TransacaoRecebimento;
import financeiro.persistencia.tables.boleto.BoletoRegistro;
import financeiro.persistencia.tables.boleto.BoletoRegistroStatus;
import financeiro.persistencia.tables.cartao.PagamentoCartaoRecebimento;
import swa.persistency.engine.Util;
import swa.persistency.log.LogController;
import financeiro.webservice.asaas.AsaasServiceCredenciamento;
import financeiro.webservice.asaas.cobranca.AsaasCobrancaCreditCardResponse;
import financeiro.webservice.asaas.cobranca.AsaasCobrancaRequest;
import financeiro.webservice.asaas.cobranca.AsaasCobrancaResponse;
import financeiro.webservice.cielo.ecommerce.Sale;
import financeiro.webservice.getnet.beans.cartao.pagamento.GetnetPagamentoCartaoResponse;
import java.sql.Date;
import base.persistencia.tables.permissoes.Cliente;
import financeiro.persistencia.tables.cartao.ErroRegistroPagamentoCartao;
import financeiro.webservice.maxipago.DataContract.Transactional.TransactionResponse;
import financeiro.webservice.pjbank.transientes.PJBankPagamentoCartao;
import financeiro.webservice.pjbank.transientes.PJBankResponseBoletoPagamento;
import financeiro.webservice.pjbank.transientes.PJBankRetornoPagamentoCartao;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;
import financeiro.webservice.braspag.CartaoCreditoUrlResolver;
import financeiro.webservice.braspag.beans.BraspagCreditCard;
import financeiro.webservice.braspag.beans.BraspagCustomer;
import financeiro.webservice.braspag.beans.BraspagErrorMessage;
import financeiro.webservice.braspag.beans.BraspagJsonSkipField;
import financeiro.webservice.braspag.beans.BraspagPayment;
import financeiro.webservice.braspag.beans.BraspagSale;
import financeiro.persistencia.tables.TipoRecebimento;
import financeiro.webservice.asaas.cobranca.AsaasCobrancaConsultaUnicaResponse;
import financeiro.webservice.getnet.beans.cartao.confirmacao.GetnetConfirmacaoPagamentoResponse;
import financeiro.webservice.pjbank.transientes.PJBankRetornoPagamentoCartaoExtrato;
import financeiro.webservice.pjbank.transientes.PJBankRetornoPagamentoCartaoParcela;
import com.google.gson.ExclusionStrategy;
import financeiro.webservice.braspag.beans.BraspagCapture;
import financeiro.webservice.getnet.beans.cartao.GetnetCartaoCreditoCancelamentoResponse;
import com.sun.jersey.api.client.filter.LoggingFilter;
import financeiro.webservice.pjbank.transientes.PJBankRetornoPagamentoCartaoCancelamento;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import financeiro.persistencia.tables.CartaoConciliacao;
import financeiro.persistencia.tables.CartaoTransferencia;
import financeiro.persistencia.tables.CentroCusto;
import financeiro.persistencia.tables.ITransacaoItem;
import financeiro.persistencia.tables.PlanoConta;
import financeiro.persistencia.tables.RateioCentroCusto;
import financeiro.persistencia.tables.TransacaoItem;
import financeiro.persistencia.tables.Transferencia;
import financeiro.persistencia.tables.checkout.CheckoutItem;
import java.util.HashMap;
import financeiro.persistencia.tables.PlanoPagamento;
import financeiro.persistencia.tables.cartao.CartaoCreditoGatewayParcelamento;
import financeiro.persistencia.tables.cartao.DemonstrativoCartaoCreditoParcelamento;

// Manages credit cards: reading, securing, editing, saving and tokenizing them through payment gateways.
public class CartaoCreditoManagerImpl extends ObjectManagerImpl implements CartaoCreditoManager {

	public CartaoCreditoManagerImpl() throws RemoteException {
		super();
	}

	/**
	 * Builds a decrypted copy of an already loaded card row. It fails before touching the card
	 * when the server hash is empty or the card is null. Number, brand, expiry and holder are
	 * always decrypted; owner name and CPF only when stored. Token and security code are copied
	 * only when codigoSegurancaETokenPositions is true, which every authorization method in this
	 * class passes. Any decryption error is printed and rethrown as GenericException, so a row
	 * encrypted under a different hash cannot be read here.
	 */
	@Override
	public CartaoCreditoSecure getSecureCartaoCredito(CartaoCredito ccr, boolean codigoSegurancaETokenPositions) throws GenericException, RemoteException {
		// The hash is the AES key for every encrypted card column in this class; all encrypt and
		// decrypt calls use this same value.
		String crip = ObjectManagerServerCache.getInstance().getInstance(ApplicationBaseManager.class).getHash();
		if (Validate.isNullOrEmpty(crip))throw new GenericException("O hash de segurança dos pagamentos não foi configurado no servidor do JACAD");
		if (ccr == null) throw new GenericException("Cartão não encontrado");
		CartaoCreditoSecure cc = new CartaoCreditoSecure();
		try {
			cc.setIdCartaoCredito(ccr.getIdCartaoCredito());
			cc.setIdCartaoCreditoGateway(ccr.getIdCartaoCreditoGateway());
			cc.setIdPerfil(ccr.getIdPerfil());
			cc.setIdClienteIntegradora(ccr.getIdClienteIntegradora());
			cc.setNumeroCartao(EncryptorUtil.decryptAES(ccr.getNumeroCartao(), crip));
			cc.setBandeira(EncryptorUtil.decryptAES(ccr.getBandeira(), crip));
			cc.setDataValidade(EncryptorUtil.decryptAES(ccr.getDataValidade(), crip));
			cc.setTitularCartao(EncryptorUtil.decryptAES(ccr.getTitularCartao(), crip));
			cc.setStatus(ccr.getStatus());
			// Owner fields are optional on the row, so they are decrypted only when present and
			// left null otherwise.
			if (!Validate.isNullOrEmpty(ccr.getProprietarioNome())) {
				cc.setProprietarioNome(EncryptorUtil.decryptAES(ccr.getProprietarioNome(), crip));
			}
			if (!Validate.isNullOrEmpty(ccr.getProprietarioCpf())) {
				cc.setProprietarioCpf(EncryptorUtil.decryptAES(ccr.getProprietarioCpf(), crip));
			}
			if (codigoSegurancaETokenPositions) {
				// tokenIE equal to 1 marks a row whose token and security code were written
				// encrypted (gravarDadosCartaoCredito and the PJBANK authorization set it). For
				// any other value the two fields are copied exactly as stored.
				if (Validate.eq(ccr.getTokenIE(), 1)) {
					if (!Validate.isNullOrEmpty(ccr.getToken())) {
						// A token that already has UUID form is taken verbatim instead of
						// decrypted; any other non-empty token goes through decryptAES. An empty
						// token leaves the secure copy's token unset.
						if (Validate.isValidUUID(ccr.getToken())) {
							cc.setToken(ccr.getToken());
						} else {
							cc.setToken(EncryptorUtil.decryptAES(ccr.getToken(), crip));
						}
					}
					cc.setCodigoSeguranca(EncryptorUtil.decryptAES(ccr.getCodigoSeguranca(), crip));
				} else {
					cc.setToken(ccr.getToken());
					cc.setCodigoSeguranca(ccr.getCodigoSeguranca());
				}
			}
			return cc;
		} catch(Exception e) {
			e.printStackTrace();
			throw new GenericException(e);
		}
	}

	/**
	 * Loads a card by card id, profile id and gateway id, outside any transaction, and decrypts
	 * it. Unlike the overload above it never copies the token, the security code or
	 * idClienteIntegradora, so its result is suited to display rather than to charging.
	 */
	@Override
	public CartaoCreditoSecure getSecureCartaoCredito(Integer idCartaoCredito, Integer idCartaoCreditoGateway, Integer idPerfil) throws GenericException, RemoteException {
		String crip = ObjectManagerServerCache.getInstance().getInstance(ApplicationBaseManager.class).getHash();
		if (Validate.isNullOrEmpty(crip))throw new GenericException("O hash de segurança dos pagamentos não foi configurado no servidor do JACAD para obter o cartão");

		CartaoCredito ccr = new CartaoCredito();
		ccr.setIdCartaoCredito(idCartaoCredito);
		ccr.setIdPerfil(idPerfil);
		ccr.setIdCartaoCreditoGateway(idCartaoCreditoGateway);
		ccr = this.findByPrimaryKey(ccr, null);
		if (ccr == null) throw new GenericException("Cartão não encontrado");
		CartaoCreditoSecure cc = new CartaoCreditoSecure();
		try {
			cc.setNumeroCartao(EncryptorUtil.decryptAES(ccr.getNumeroCartao(), crip));
			cc.setBandeira(EncryptorUtil.decryptAES(ccr.getBandeira(), crip));
			cc.setDataValidade(EncryptorUtil.decryptAES(ccr.getDataValidade(), crip));
			cc.setTitularCartao(EncryptorUtil.decryptAES(ccr.getTitularCartao(), crip));
			cc.setIdCartaoCredito(ccr.getIdCartaoCredito());
			cc.setIdCartaoCreditoGateway(ccr.getIdCartaoCreditoGateway());
			cc.setIdPerfil(ccr.getIdPerfil());
			cc.setStatus(ccr.getStatus());
			// The CPF is decrypted only inside the owner-name check, so a row holding a CPF but no
			// owner name comes back without a CPF.
			if (!Validate.isNullOrEmpty(ccr.getProprietarioNome())) {
				cc.setProprietarioNome(EncryptorUtil.decryptAES(ccr.getProprietarioNome(), crip));
				cc.setProprietarioCpf(EncryptorUtil.decryptAES(ccr.getProprietarioCpf(), crip));
			}
			return cc;
		} catch(Exception e) {
			e.printStackTrace();
			throw new GenericException(e);
		}
	}

	/**
	 * Changes the holder, expiry, owner name and owner CPF of a stored card, re-encrypting each;
	 * number, brand, token and security code are left untouched. The owner CPF is mandatory and
	 * must pass ValidarCPF after formatting is stripped. With a caller transaction it only updates
	 * the row; it commits and closes only a transaction it opened itself.
	 */
	@Override
	public CartaoCredito editarDadosCartaoCredito(Integer idCartaoCredito, Integer idPerfil, String titularCartao, String dataValidade, String proprietarioNome, String proprietarioCpf, Usuario usuario, Transaction trx) throws GenericException, RemoteException {
		if (idCartaoCredito == null) throw new GenericException("Nenhum cartão de crédito informado");
		if (Validate.isNullOrEmpty(proprietarioCpf)) throw new GenericException("O CPF do proprietário do cartão é obrigatório!");
		if (!ValidarCPF.validarCPF(StringUtil.retiraFormatacao(proprietarioCpf).trim(), true)) throw new GenericException("O CPF do proprietário do cartão está incorreto!");

		// closeTRX records whether this method owns the transaction. It is the only thing that
		// decides commit and close, while rollback on error runs on whichever transaction is in
		// use, the caller's included.
		boolean closeTRX = false;
		if (trx == null) {
			closeTRX = true;
			trx = DataModulo.newTransaction();
		}
		try{
			try {
				trx.startTransaction();

				CartaoCredito credito = new CartaoCredito();
				credito.setIdCartaoCredito(idCartaoCredito);
				credito.setIdPerfil(idPerfil);
				credito = this.findByPrimaryKey(credito, trx, usuario);
				if (credito == null) throw new GenericException("Cartão não encontrado");
				// tokenConfirmado is set to 1 by the authorization methods after a first
				// successful charge, so a card already used for a payment cannot be edited here.
				if (Validate.eq(credito.getTokenConfirmado(),1)) throw new GenericException("Cartão se encontra processado. Não é possível alterar os dados.");

				String crip = ObjectManagerServerCache.getInstance().getInstance(ApplicationBaseManager.class).getHash();
				if (Validate.isNullOrEmpty(crip))throw new GenericException("O hash de segurança dos pagamentos não foi configurado no servidor do JACAD");

				credito.setTitularCartao(EncryptorUtil.encryptAES(titularCartao, crip));
				credito.setDataValidade(EncryptorUtil.encryptAES(dataValidade, crip));
				// The owner name is uppercased before encryption, so it always decrypts in upper
				// case; the CPF is stored without formatting and trimmed.
				credito.setProprietarioNome(proprietarioNome != null ? proprietarioNome.toUpperCase() : null);
				credito.setProprietarioCpf(StringUtil.retiraFormatacao(proprietarioCpf).trim());
				if (!Validate.isNullOrEmpty(credito.getProprietarioNome())) {
					credito.setProprietarioNome(EncryptorUtil.encryptAES(credito.getProprietarioNome(), crip));
				}
				if (!Validate.isNullOrEmpty(credito.getProprietarioCpf())) {
					credito.setProprietarioCpf(EncryptorUtil.encryptAES(credito.getProprietarioCpf(), crip));
				}
				// The boolean passed to setDadosBasicos is false on updates and true on inserts
				// throughout this class.
				credito.setDadosBasicos(usuario,false);
				trx.update(credito,usuario);
				if (closeTRX)trx.commitTransaction();
				return credito;
		    } catch (SQLException e) {
			    e.printStackTrace();
				try {trx.rollbackTransaction();} catch (SQLException e1) {e1.printStackTrace();}
				throw new GenericException(e);
			} catch (Exception e) {
				e.printStackTrace();
				try {trx.rollbackTransaction();} catch (SQLException e1) {e1.printStackTrace();}
				throw new GenericException(e);
			}
		}
		finally {
			try {
				if (closeTRX)trx.closeConnection();
		    } catch (SQLException e) {
			    e.printStackTrace();
				throw new GenericException(e);
			}
		}
	}

	/**
	 * Registers a new card for a profile on one gateway and returns the inserted, encrypted row.
	 * If the caller already has a gateway token the number is only masked; otherwise the card is
	 * tokenized with the gateway first. Every sensitive field is then encrypted, tokenIE is set to
	 * 1 and the row is inserted. The owner CPF is mandatory and validated, and the gateway with
	 * its id must be given.
	 */
	@Override
	public CartaoCredito gravarDadosCartaoCredito(Integer idPerfil, String numeroCartao, String titular, String dataValidade, String codigoSeguranca, String bandeira, String token, String proprietarioNome, String proprietarioCpf, String status, String remoteIp, CartaoCreditoGateway gateway, Usuario usuario, Transaction trx, ConfiguracaoFinanceiro configFinanceiro) throws GenericException, RemoteException {
		if (gateway == null  || gateway.getIdCartaoCreditoGateway() == null) throw new GenericException("Gateway de cartão de Crédito não informado");
		if (Validate.isNullOrEmpty(proprietarioCpf)) throw new GenericException("É obrigatório informar o CPF do proprietário do cartão de crédito!");
		if (!ValidarCPF.validarCPF(StringUtil.retiraFormatacao(proprietarioCpf),true)) throw new GenericException("O CPF do proprietário do cartão está incorreto!");
		boolean closeTRX = false;
		if (trx == null) {
			closeTRX = true;
			trx = DataModulo.newTransaction();
		}
		try{
			try {
				trx.startTransaction();
				String crip = ObjectManagerServerCache.getInstance().getInstance(ApplicationBaseManager.class).getHash();
				if (Validate.isNullOrEmpty(crip))throw new GenericException("O hash de segurança dos pagamentos não foi configurado no servidor do JACAD");
				CartaoCredito credito = new CartaoCredito();
				// The id is drawn from the generator before any field is set so the same value is
				// inserted and returned.
				credito.setIdCartaoCredito(this.getGen(credito, trx));
				credito.setIdPerfil(idPerfil);
				credito.setIdCartaoCreditoGateway(gateway.getIdCartaoCreditoGateway());
				credito.setNumeroCartao(numeroCartao);
				credito.setStatus(status);
				credito.setRemoteIp(remoteIp);
				credito.setTitularCartao(titular);
				credito.setDataValidade(dataValidade);
				credito.setCodigoSeguranca(codigoSeguranca);
				credito.setBandeira(bandeira);
				credito.setProprietarioNome(proprietarioNome != null ? proprietarioNome.toUpperCase().trim() : null);
				credito.setProprietarioCpf(proprietarioCpf != null ? StringUtil.retiraFormatacao(proprietarioCpf).trim(): null);
			    // With a token already supplied only the last four digits are kept:
			    // "1234567812345678" is stored, before encryption, as "**** **** **** 5678". The
			    // substring needs a number of at least four characters.
			    if (!Validate.isNullOrEmpty(token)) {
			    	String numero = credito.getNumeroCartao().substring(credito.getNumeroCartao().length() - 4);
			    	credito.setNumeroCartao("**** **** **** "+numero);
			    	credito.setToken(token);
			    }
			    // Without a token the gateway creates one; each tokenizer also masks the number.
			    // Gateways with no tokenizer branch return the card unchanged, so the full number
			    // is kept and only encrypted.
			    if (Validate.isNullOrEmpty(token)) {
			    	credito = processTokenizationCreditCard(credito,idPerfil,gateway,usuario,trx, configFinanceiro);
			    }

			    // Encryption happens after tokenization because the tokenizers send the plain
			    // values to the gateway.
			    credito.setTitularCartao(EncryptorUtil.encryptAES(credito.getTitularCartao(), crip));
			    credito.setDataValidade(EncryptorUtil.encryptAES(credito.getDataValidade(), crip));
			    credito.setCodigoSeguranca(EncryptorUtil.encryptAES(credito.getCodigoSeguranca(), crip));
			    credito.setBandeira(EncryptorUtil.encryptAES(credito.getBandeira(), crip));
			    credito.setNumeroCartao(EncryptorUtil.encryptAES(credito.getNumeroCartao(), crip));
			    if (!Validate.isNullOrEmpty(credito.getProprietarioNome())) {
			    	credito.setProprietarioNome(EncryptorUtil.encryptAES(credito.getProprietarioNome(), crip));
			    }
			    if (!Validate.isNullOrEmpty(credito.getProprietarioCpf())) {
			    	credito.setProprietarioCpf(EncryptorUtil.encryptAES(credito.getProprietarioCpf(), crip));
			    }

			    // tokenIE 1 tells getSecureCartaoCredito that token and security code were written
			    // encrypted.
			    credito.setTokenIE(1);
			    // Only a present token is encrypted; an empty token stays empty.
			    if (!Validate.isNullOrEmpty(credito.getToken())) {
			    	credito.setToken(EncryptorUtil.encryptAES(credito.getToken(), crip));
			    }

			    credito.setDadosBasicos(usuario,true);
				trx.insert(credito,usuario);
				if (closeTRX)trx.commitTransaction();
				return credito;
		    } catch (SQLException e) {
			    e.printStackTrace();
				try {trx.rollbackTransaction();} catch (SQLException e1) {e1.printStackTrace();}
				throw new GenericException(e);
			} catch (Exception e) {
				e.printStackTrace();
				try {trx.rollbackTransaction();} catch (SQLException e1) {e1.printStackTrace();}
				throw new GenericException(e);
			}
		}
		finally {
			try {
				if (closeTRX)trx.closeConnection();
		    } catch (SQLException e) {
			    e.printStackTrace();
				throw new GenericException(e);
			}
		}
	}

	/**
	 * Chooses the tokenizer by gateway name: PJBANK, the literal "CIELO", MAXIPAGO, GETNET and
	 * ASAAS; any other name, BRASPAG among them, returns the card as given. Each tokenizer masks
	 * the number and sets the token on the same object. Every failure is rethrown as
	 * GenericException without being printed.
	 */
	private CartaoCredito processTokenizationCreditCard(CartaoCredito cartao, Integer idPerfil, CartaoCreditoGateway gateway, Usuario usuario, Transaction trx, ConfiguracaoFinanceiro configFinanceiro) throws GenericException {
		try{
		     if(CartaoCreditoGateway.PJBANK.equals(gateway.getGateway())) {
			 	cartao = tokenizarCartaoPjBank(cartao, gateway);

		     } else if("CIELO".equals(gateway.getGateway())) {
			 	cartao = tokenizarCartaoCielo(cartao, gateway);
		     } else if(CartaoCreditoGateway.MAXIPAGO.equals(gateway.getGateway())) {
		    	 cartao = tokenizarCartaoMaxipago(cartao, gateway, usuario, trx);
		     } else if(CartaoCreditoGateway.GETNET.equals(gateway.getGateway())) {
		    	 cartao = tokenizarCartaoGetnet(cartao, idPerfil, gateway, usuario);
		     } else if(CartaoCreditoGateway.ASAAS.equals(gateway.getGateway())) {
		    	 cartao = tokenizarCartaoAsaas(cartao, gateway, usuario, trx, configFinanceiro);
			 }

			return cartao;
		} catch(Exception e) {
			throw new GenericException(e);
		}
	}

	/* Tokenization */

	private CartaoCredito tokenizarCartaoAsaas(CartaoCredito cartao, CartaoCreditoGateway gateway, Usuario usuario, Transaction trx, ConfiguracaoFinanceiro configFinanceiro) throws GenericException {
		// Tokenizes a card through the Asaas customer API. The card gateway must point at a boleto
		// gateway, which supplies the API key and environment; without one the card is returned
		// unchanged and untokenized. The profile must have a valid CEP, e-mail and mobile phone,
		// and a valid CPF when it is a natural person. The Asaas customer is looked up or created
		// first, because the tokenization request is bound to that customer id.
		try{
			if(gateway.getIdBoletoGateway() == null) return cartao;
			BoletoGateway boletoGateway = new BoletoGateway();
			boletoGateway.setIdBoletoGateway(gateway.getIdBoletoGateway());
			boletoGateway = this.findByPrimaryKey(boletoGateway, usuario);

			Perfil perfil = new Perfil();
			perfil.setIdPerfil(cartao.getIdPerfil());
			perfil = this.findByOnlyPrimaryKey(perfil, trx, usuario);

			// These checks run before any remote call, so a profile with missing contact data
			// fails without creating anything at Asaas.
			if(!Validate.isValidCEP(StringUtil.retiraFormatacao(perfil.getCep()))) {
				throw new GenericException("O proprietário do cartão de crédito precisa ter um CEP válido cadastrado");
			}

			if(!Validate.isValidEmail(perfil.getEmail())) {
				throw new GenericException("O proprietário do cartão de crédito precisa ter um e-mail válido cadastrado");
			}

			if(!Validate.isValidTelefone(perfil.getCelular())) {
				throw new GenericException("O proprietário do cartão de crédito precisa ter um telefone/celular válido cadastrado");
			}

			// A separate card owner counts only when both a name and a valid CPF are stored; then
			// the owner, not the profile, is sent as card holder.
			boolean existTitularCartao = !Validate.isNullOrEmpty(cartao.getProprietarioNome()) && ValidarCPF.validarCPF(cartao.getProprietarioCpf(), true);
			if("FISICA".equals(perfil.getTipoPessoa())) {
				if(!ValidarCPF.validarCPF(StringUtil.retiraFormatacao(perfil.getCpf()), true)) {
					throw new GenericException("O proprietário do cartão de crédito precisa ter um CPF válido cadastrado");
				}
			}
			if(existTitularCartao) {
				if(!ValidarCPF.validarCPF(StringUtil.retiraFormatacao(cartao.getProprietarioCpf()), true)) {
					throw new GenericException("O proprietário do cartão de crédito precisa ter um CPF válido cadastrado");
				}
			}
			AsaasServiceCustomer asaasServiceCustomer = AsaasServiceCustomer.getInstance();
			// The customer lookup uses the card gateway's environment, while the tokenization call
			// below uses the boleto gateway's environment and the same API key.
			AsaasCliente asaasCliente = asaasServiceCustomer.obterClienteAsaas(
					perfil,
					usuario,
					gateway.get_ambiente(),
					boletoGateway.getAsaasTokenApi(),
					Validate.eq(boletoGateway.getAsaasHabilitarNotificacaoCliente(), 1),
					AsaasClienteTipoGateway.BOLETO,
					boletoGateway.getIdBoletoGateway(),
					false,
					configFinanceiro,
					"CARTAO"
			);

			CartaoCreditoTokenizacaoRequest request = new CartaoCreditoTokenizacaoRequest();
			request.setCustomer(asaasCliente.getIdAsaas());
			request.setRemoteIp(cartao.getRemoteIp());

			AsaasCobrancaCreditCardRequest credit = new AsaasCobrancaCreditCardRequest();
			credit.setHolderName(cartao.getTitularCartao());
			credit.setCcv(cartao.getCodigoSeguranca());
			credit.setNumber(cartao.getNumeroCartao());
			// The expiry must be in "MM/yyyy" form: "07/2029" gives month 7 from the first two
			// characters and year 2029 from characters 3 to 6. Any other shape ends in a parse or
			// index error.
			credit.setExpiryMonth(Integer.parseInt(cartao.getDataValidade().substring(0, 2)));
			credit.setExpiryYear(Integer.parseInt(cartao.getDataValidade().substring(3, 7)));
			request.setCreditCard(credit);

			AsaasCobrancaCreditCardHolderInfoRequest holder = new AsaasCobrancaCreditCardHolderInfoRequest();
			// Without a separate owner the profile's name is sent, with its CPF for a natural
			// person and its CNPJ otherwise.
			if(existTitularCartao) {
				holder.setName(cartao.getProprietarioNome());
				holder.setCpfCnpj(cartao.getProprietarioCpf());
			} else {
				holder.setName(perfil.getNome());
				holder.setCpfCnpj("FISICA".equals(perfil.getTipoPessoa()) ? perfil.getCpf() : perfil.getCnpj());
			}
			holder.setPostalCode(perfil.getCep());
			holder.setAddressNumber(perfil.getNumero());
			holder.setAddressComplement(perfil.getComplemento());
			// The same stripped mobile number fills both phone fields of the holder.
			holder.setPhone(StringUtil.retiraFormatacao(perfil.getCelular()));
			holder.setMobilePhone(StringUtil.retiraFormatacao(perfil.getCelular()));
			holder.setEmail(perfil.getEmail());
			request.setCreditCardHolderInfo(holder);

			AsaasService service = AsaasService.getInstance();
			CartaoCreditoTokenizacaoResponse response = service.tokenizarCartaoCredito(request, boletoGateway.getAmbiente(), boletoGateway.getAsaasTokenApi());

			// The masked number uses the digits Asaas returns rather than digits cut from the
			// local number.
			cartao.setNumeroCartao("**** **** **** "+response.getCreditCardNumber());
			cartao.setToken(response.getCreditCardToken());
			return cartao;
		} catch(Exception e) {
			throw new GenericException(e);
		}
	}

	/**
	 * Tokenizes a card as a Maxipago card on file. A consumer row keyed by profile and environment
	 * must exist; when it is missing the consumer is created at Maxipago and inserted in this
	 * transaction. The card is then registered under that consumer and the returned token replaces
	 * the number, which is masked to its last four digits.
	 */
	@SuppressWarnings("unused")
	private CartaoCredito tokenizarCartaoMaxipago(CartaoCredito cartao, CartaoCreditoGateway gateway,Usuario usuario, Transaction trx) throws GenericException {
		try {
			// verifica se o consumer já existe
			MaxipagoConsumer mc = new MaxipagoConsumer();
			mc.setIdPerfil(cartao.getIdPerfil());
			mc.setAmbiente(gateway.get_ambiente());
			// This first lookup runs without the transaction; the re-read below runs inside it and
			// so sees a consumer inserted just before.
			mc = super.findByPrimaryKey(mc, usuario);

			if(mc==null || mc.getIdPerfil()==null) {
				// cadastrar o consumer
				Perfil p = new Perfil();
				p.setIdPerfil(cartao.getIdPerfil());
				p = super.findByOnlyPrimaryKey(p, usuario); 
				ApiResponse response = MaxipagoServiceImpl.getInstance().addConsumer(gateway, p);
				if(response==null || response.getResult()==null || response.getResult().getCustomerId()==null)
					throw new GenericException("Erro ao cadastrar consumer Maxipago");

				// A legal person is identified by CNPJ, anyone else by CPF.
				String cpf = "JURIDICA".equals(p.getTipoPessoa()) ? p.getCnpj() : p.getCpf();

				mc = new MaxipagoConsumer();
				mc.setIdPerfil(cartao.getIdPerfil());
				mc.setAmbiente(gateway.get_ambiente());
				mc.setCustomerId(response.getResult().getCustomerId());
				// The external id joins profile id and document: profile 42 with document
				// "12345678909" becomes "42-12345678909".
				mc.setCustomerIdExt(p.getIdPerfil() + "-" + cpf);
				trx.insert(mc, usuario);
			}

			mc = new MaxipagoConsumer();
			mc.setIdPerfil(cartao.getIdPerfil());
			mc.setAmbiente(gateway.get_ambiente());
			mc = super.findByPrimaryKey(mc, trx,usuario);

			if(mc==null || mc.getIdPerfil()==null) {
				throw new GenericException("Erro ao obter consumer Maxipago");
			}

			// addCardOnFile needs the stored consumer; a response without a token fails the
			// registration.
			ApiResponse cardToken = MaxipagoServiceImpl.getInstance().addCardOnFile(gateway, cartao, mc);
			if(cardToken==null || cardToken.getResult()==null || Validate.isNullOrEmpty(cardToken.getResult().getToken())) {
				throw new GenericException("Não foi possivel criptografar o cartão no adquirente Maxipago");
			}

			String generatedToken = cardToken.getResult().getToken();

			// adiciona mascara para gravar o numero do cartão
			String numero = "**** **** **** "+cartao.getNumeroCartao().substring(cartao.getNumeroCartao().length()-4,cartao.getNumeroCartao().length());

			cartao.setNumeroCartao(numero);
			cartao.setToken(generatedToken);

			return cartao;

		}catch(Exception e) {
			throw new GenericException(e);
		}
	}

	/**
	 * Tokenizes a card through Cielo and keeps the returned token, masking the stored number to
	 * its last four digits. An empty token raises an error, which is rethrown as GenericException.
	 */
	@SuppressWarnings("unused")
	private CartaoCredito tokenizarCartaoCielo(CartaoCredito cartao, CartaoCreditoGateway gateway) throws GenericException {
		try {
			CardToken cardToken = CieloServiceImpl.getInstance().tokenizarCartao(gateway,cartao);
			String generatedToken = cardToken.getCardToken();

			if(Validate.isNullOrEmpty(generatedToken))
				throw new GenericException("Não foi criptografar o cartão no adquirente Cielo");

			// adiciona mascara para gravar o numero do cartão
			String numero = "**** **** **** "+cartao.getNumeroCartao().substring(cartao.getNumeroCartao().length()-4,cartao.getNumeroCartao().length());

			cartao.setNumeroCartao(numero);
			cartao.setToken(generatedToken);

			return cartao;

		}catch(Exception e) {
			throw new GenericException(e);
		}
	}

	/**
	 * Tokenizes a card through PJBank using the gateway's key, credential and environment. Status
	 * "200" or "201" counts as success, any other status raises the gateway's message, and no
	 * response raises a fixed message. A success without a token leaves the card as it was; with a
	 * token the number is masked, the token stored and the brand replaced by the one PJBank
	 * returns, in upper case.
	 */
	@SuppressWarnings("unused")
	private CartaoCredito tokenizarCartaoPjBank(CartaoCredito cartao, CartaoCreditoGateway gateway) throws Exception {
		PJBankCartao pjCartao = new PJBankCartao();
		String dataClean = cartao.getDataValidade();
		String mes = dataClean.substring(0,2);
		// The month is the first two characters and the year the last four, so "07/2029" and
		// "072029" both give "07" and "2029".
		String ano = dataClean.substring(dataClean.length()-4,dataClean.length());

		pjCartao.setMes_vencimento(mes);
		pjCartao.setAno_vencimento(ano);
		pjCartao.setCodigo_cvv(cartao.getCodigoSeguranca());
		// CPF and e-mail come from the card's get_cpf and get_email values, not from the owner
		// fields.
		pjCartao.setCpf_cartao(cartao.get_cpf());
		pjCartao.setEmail_cartao(cartao.get_email());
		pjCartao.setNome_cartao(cartao.getTitularCartao());
		pjCartao.setNumero_cartao(cartao.getNumeroCartao());

		PJBankRetornoCartaoToken retorno = PJBankServiceImpl.getInstance().cartaoCriarToken(pjCartao, gateway.get_pjbankChave(), gateway.get_pjbankCredencial(), gateway.get_ambiente());
		if(retorno!=null) {
			if(StringUtil.in(retorno.getStatus(),"200","201")) {
				if(!Validate.isNullOrEmpty(retorno.getToken_cartao())) {
					String numero = "**** **** **** "+cartao.getNumeroCartao().substring(cartao.getNumeroCartao().length()-4,cartao.getNumeroCartao().length());

					cartao.setNumeroCartao(numero);
					cartao.setToken(retorno.getToken_cartao());
					cartao.setBandeira(retorno.getBandeira().toUpperCase());
				}
			} else {
				throw new GenericException(retorno.getMsg());
			}
		} else {
			throw new GenericException("Falha ao adicionar cartão. Não foi obtida resposta do adquirente.");
		}

		return cartao;
	}

	/**
	 * Tokenizes a card in the Getnet vault through GetnetService with the SwaPayManager instance.
	 * The gateway must point at a boleto gateway and the profile id is required. The response is
	 * checked for a number token, but the card id from the same response is what gets stored as
	 * the token.
	 */
	private CartaoCredito tokenizarCartaoGetnet(CartaoCredito cartao, Integer idPerfil, CartaoCreditoGateway gateway,Usuario usuario) throws RemoteException,GenericException {
		if(gateway == null || gateway.getIdBoletoGateway() == null) {
			throw new GenericException("Informe um gateway de cartão de crédito válido");
		} else {
			if(idPerfil == null) {
				throw new GenericException("Erro crítico: Informe o código do perfil");
			} else { 
				// sem id de cliente na integradora, usa o id do perfil
				if(Validate.isNullOrEmpty(cartao.getIdClienteIntegradora())) {
					// Without a customer id at the integrator the profile id is used as text:
					// profile 42 becomes "42".
					cartao.setIdClienteIntegradora(idPerfil+""); 
				}
					
				// tokenizar cartão no adquirente
				GetnetCartaoCreditoResponse cartaoResponse = GetnetService.getInstance().salvarCofreGetnet(cartao, gateway, usuario,  
						ObjectManagerServerCache.getInstance().getInstance(SwaPayManager.class));

				if(cartaoResponse==null || Validate.isNullOrEmpty(cartaoResponse.getNumberToken())) {
					throw new GenericException("Ocorreu um erro ao obter o token do cartão com a integradora");
				} else {

					// adiciona mascara para gravar o numero do cartão
					String numero = "**** **** **** "+cartao.getNumeroCartao().substring(cartao.getNumeroCartao().length()-4,cartao.getNumeroCartao().length());

					cartao.setNumeroCartao(numero);
					cartao.setToken(cartaoResponse.getCardId()); 

					return cartao;
				}
			}
		} 		
	}

	/**
	 * Creates a card payment for one or more transactions and links them to it. Charges and
	 * discounts are recalculated for the payment date, transactions that already have an active
	 * card payment are refused, the payment row is inserted and linked, and unless
	 * ignoreAuthorization is set the gateway is asked to authorize it in the same transaction.
	 * transacoes must not be empty, since the Asaas description and due date come from its first
	 * element.
	 */
	@Override
	public PagamentoCartao criarPagamentoCartao(ArrayList<Transacao> transacoes, CartaoCredito cartao, CartaoCreditoGateway gateway, Timestamp dataPagamento, String status, String origem, Double valorPagamento, Integer numeroParcelas, boolean ignoreAuthorization, String baseUrlToWebhook, DefaultRuntimeExtraParameter params, Usuario usuario, Transaction trx) throws GenericException, RemoteException {
		boolean closeConnection = false;
		if(trx == null) {
			trx = DataModulo.newTransaction();
			closeConnection = true;
		}

		try {
			try {
				trx.startTransaction();

				TransacaoManager tm = ObjectManagerServerCache.getInstance().getInstance(TransacaoManager.class);

				// The recalculated result is assigned only to the loop variable, so the list sees
				// new values only through changes made on the same object.
				for(Transacao t : transacoes) {
					t = tm.calculaEncargosEDescontos(t, null, null, null, DateUtil.getSQLDate(dataPagamento), usuario, trx);					
				}	
				
				// Valida se a transação possui pagamentos que nao foram negados
				validaPagamentoCartaoTransacao(transacoes, usuario, trx);
				
				
				// Status, origin and value come from the caller; criarRecorrenciaCartao passes
				// PROGRAMADO and skips authorization.
				PagamentoCartao pagto = new PagamentoCartao();
				pagto.setIdPagamentoCartao(getGen(pagto,trx));
				pagto.setOrigem(origem);
				pagto.setIdCartaoCredito(cartao.getIdCartaoCredito());
				pagto.setIdGateway(gateway.getIdCartaoCreditoGateway());
				pagto.setValorPagamento(valorPagamento);
				pagto.setNumeroParcelas(numeroParcelas);
				pagto.setStatus(status);
				pagto.setDataPagamento(dataPagamento);


				// Amounts are summed with two-decimal rounding. Transactions of 100.00 and 50.00
				// total 150.00; a payment of 159.90 leaves 9.90 recorded as installment charge
				// under the gateway's charge id. A payment equal to or below the total records no
				// charge.
				Double valorTransacoes = 0.0;
				for(Transacao t : transacoes) {
					valorTransacoes = FinanceiroUtil.soma(valorTransacoes,t.getValorAPagar(),2);
				}

				if(valorPagamento > valorTransacoes) {
					Double encargosParcelamento = FinanceiroUtil.subtrai(valorPagamento, valorTransacoes, 2);
					pagto.setValorEncargoParcelamento(encargosParcelamento);
					pagto.setIdEncargoParcelamento(gateway.getIdEncargoParcelamento());
				}

				// Every gateway-specific environment field gets the same value whatever the
				// gateway is; only the matching gateway's methods read theirs.
				pagto.setPjbankAmbienteCriacao(gateway.get_ambiente());
				pagto.setPjbankWebhook(baseUrlToWebhook);
				pagto.setMaxipagoAmbienteCriacao(gateway.get_ambiente());
				pagto.setCieloAmbienteCriacao(gateway.get_ambiente());
				pagto.setAsaasAmbienteCriacao(gateway.get_ambiente());
				pagto.setGetnetAmbienteCriacao(gateway.get_ambiente());
				
				String descricaoCobranca = "";

				// The Asaas description is built from the first transaction only, as "parcela N -
				// payer - reason - organization".
				descricaoCobranca+="parcela "+transacoes.get(0).getNumeroParcela()+" - "+transacoes.get(0).get_pagador()+" - "+transacoes.get(0).getMotivo()+" - "+transacoes.get(0).get_descricaoOrg();

				pagto.setAsaasDescricaoCobranca(descricaoCobranca);
				pagto.setAsaasDataVencimento(transacoes.get(0).getDataVencimento());
				pagto.setDadosBasicos(usuario,true);

				trx.insert(pagto, usuario);
				// The inserted row is read back through the same transaction and the rest of the
				// method works on that copy.
				if(pagto.getIdPagamentoCartao()!=null) {
					pagto = findByOnlyPrimaryKey(pagto, trx,usuario);
				}

				// Linking repeats the active-payment check; the new payment is not yet linked, so
				// it does not count against itself.
				vincularTransacoesPagamentoCartao(transacoes, pagto, usuario, trx);

				// unsave is passed as false, so the authorization writes its status into this same
				// transaction.
				if(!ignoreAuthorization) {
					pagto = authorizePagamentoToGateway(pagto, usuario, false, params, trx);			
				}

				if(closeConnection)
					trx.commitTransaction();

				return pagto;

			}catch (SQLException e) {
				e.printStackTrace();
				try {
					trx.rollbackTransaction();
				} catch (SQLException x) {
					x.printStackTrace();
				}
				throw new GenericException(e);
			}catch (Exception e) {
				e.printStackTrace();
				try {
					trx.rollbackTransaction();
				} catch (SQLException x) {
					x.printStackTrace();
				}
				throw new GenericException(e);
			}
		} finally {
			try {
				if(closeConnection)
					trx.closeConnection();

			} catch (SQLException e) {
				e.printStackTrace();
				throw new GenericException(e);
			}
		}
	}
	
	/**
	 * Methodo verifica se a transações estão disponiveis para realizar pagamento
	 * @param transacoes
	 * @param usuario
	 * @param trx
	 * @throws GenericException
	 * @throws RemoteException
	 */
	private void validaPagamentoCartaoTransacao(List<Transacao> transacoes, Usuario usuario,Transaction trx) throws GenericException, RemoteException {
		// Verifica se já ha uma transacao cadastrada junto ao gateway e que não esta negada
		String where = " pct.id_transacao in ("+StringUtil.commafyIds(transacoes, "idTransacao")+") "+
				"\t\tand pag.status not in ( '"+PagamentoCartao.NEGADO+"', "+
				" '"+PagamentoCartao.ANULADO+"' , "+
				" '"+PagamentoCartao.REEMBOLSADO+"', "+ 
				" '"+PagamentoCartao.ABORTADO+"', "+ 
				" '"+PagamentoCartao.CANCELAMENTO+"'      ) ";
		// Any link whose payment status is outside NEGADO, ANULADO, REEMBOLSADO, ABORTADO and
		// CANCELAMENTO blocks the new payment; PROGRAMADO, AUTORIZADO and CONFIRMADO are all
		// blocking. The where clause uses the pct and pag aliases of the PagamentoCartaoTransacao
		// select.
		List<PagamentoCartaoTransacao> pagamentos = findByOthersFields(new PagamentoCartaoTransacao(), trx,usuario, where, null, null);
		
		// A single match is enough to refuse all the given transactions.
		if(!Validate.isEmpty(pagamentos)) {
			throw new GenericException("A transação informada possui um pagamento por cartão efetuado.\n" + 
					"Consulte sua fatura e entre em contato com sua instituição.");
		}
		
	}

	/**
	 * Schedules one single-installment PROGRAMADO payment per transaction, in list order, without
	 * calling the gateway. The first payment uses dataPrimeiroPagamento; each later one uses its
	 * due date moved earlier by the gateway's recurrence lead days and then normalized through
	 * getVencimentosFormaPagamento. All payments are created in one transaction, so one failure
	 * leaves none of them.
	 */
	@Override
	public ArrayList<PagamentoCartao> criarRecorrenciaCartao(ArrayList<Transacao> transacoes, String origem, CartaoCredito cartao, CartaoCreditoGateway gateway, Timestamp dataPrimeiroPagamento, Usuario usuario,Transaction trx) throws GenericException, RemoteException {
		boolean closeConnection = false;
		if(trx == null) {
			trx = DataModulo.newTransaction();
			closeConnection = true;
		}

		try{
			try{
				trx.startTransaction();

				ArrayList<PagamentoCartao> pagamentos = new ArrayList<PagamentoCartao>();

				// One Calendar instance is reused for every transaction; only its time is reset
				// each round.
				Calendar calendar = Calendar.getInstance();

				TransacaoManager tmanager = ObjectManagerServerCache.getInstance().getInstance(TransacaoManager.class);
				
				boolean isPrimeira = true;			

				for(Transacao transacao : transacoes){

					// antecipa o vencimento pelos dias de antecipação de recorrência do gateway
					Timestamp dataVenc = new Timestamp(transacao.getDataVencimento().getTime()); 
					// Lead days are subtracted by adding their negative: a due day 15 with 3 lead
					// days becomes day 12.
					if(gateway.getDiasAntecipacaoRecorrencia() !=null) {
						dataVenc = DateUtil.adicionaDias(dataVenc, (gateway.getDiasAntecipacaoRecorrencia()*-1));
					}

					// seta a data do primeiro pagamento
					if(isPrimeira) {
						dataVenc = dataPrimeiroPagamento;
						isPrimeira = false;
					}

					calendar.setTime(dataVenc);

					FormaPagamento fp = new FormaPagamento();
					fp.setNumeroParcelas(1);
					fp.setDiaVencimento(calendar.get(Calendar.DAY_OF_MONTH));
					// Calendar.MONTH counts from zero, so 1 is added to get the calendar month.
					fp.setMesInicio(calendar.get(Calendar.MONTH)+1);
					fp.setAnoInicio(calendar.get(Calendar.YEAR));
					fp.setTipoVencimento(FormaPagamento.DIA_FIXO);

					// A fixed-day, one-installment plan starting on that day is expanded by
					// TransacaoManager; its first result carries the adjusted date.
					ArrayList<FormaPagamento> parcs = tmanager.getVencimentosFormaPagamento(fp, usuario);
					fp = null;
					if(!Validate.isEmpty(parcs))
						fp = parcs.get(0);

					Timestamp dataParaPagamento = null;

					// usa a data fixa calculada, quando houver
					if(fp!=null && fp.getDataFixa()!=null) {
						dataParaPagamento = new Timestamp(fp.getDataFixa().getTime());
					} else {
						dataParaPagamento = dataVenc;
					}

					// Charges and discounts are recalculated for the chosen date so the scheduled
					// value matches that day.
					transacao = tmanager.calculaEncargosEDescontos(transacao, null, null, null, DateUtil.getSQLDate(dataParaPagamento), usuario, trx);

					ArrayList<Transacao> trans = new ArrayList<Transacao>();
					trans.add(transacao);

					// The value is valorAPagar, or valor when that is null; one installment,
					// authorization skipped, no webhook and no extra parameters.
					PagamentoCartao criarPagamentoCartao = criarPagamentoCartao(trans, cartao, gateway, dataParaPagamento, PagamentoCartao.PROGRAMADO, origem, 
							(transacao.getValorAPagar() == null) ? transacao.getValor() : transacao.getValorAPagar(), 1, true, null, null, usuario, trx);
					pagamentos.add(criarPagamentoCartao);
				}

				if(closeConnection)
					trx.commitTransaction();

				return pagamentos;
			}catch (SQLException e) {
				e.printStackTrace();
				try {
					trx.rollbackTransaction();
				} catch (SQLException x) {
					x.printStackTrace();
				}
				throw new GenericException(e);
			}catch (Exception e) {
				e.printStackTrace();
				try {
					trx.rollbackTransaction();
				} catch (SQLException x) {
					x.printStackTrace();
				}
				throw new GenericException(e);
			}
		} finally {
			try {
				if(closeConnection)
					trx.closeConnection();

			} catch (SQLException e) {
				e.printStackTrace();
				throw new GenericException(e);
			}
		}
	}

	/**
	 * Links transactions to a payment, one PagamentoCartaoTransacao row each, and returns the new
	 * rows. It first counts links to payments in an active status and refuses when any exists. It
	 * commits and closes only a transaction it opened itself.
	 */
	@Override
	public ArrayList<PagamentoCartaoTransacao> vincularTransacoesPagamentoCartao(ArrayList<Transacao> transacoes, PagamentoCartao pagamento, Usuario usuario, Transaction trx) throws GenericException, RemoteException {
		boolean closeConnection = false;
		if(trx == null) {
			trx = DataModulo.newTransaction();
			closeConnection = true;
		}

		try {
			try {
				trx.startTransaction();

				// The excluded statuses are written as literals here; they are the same five as
				// the constants in validaPagamentoCartaoTransacao.
				String where = " pct.id_transacao in ("+StringUtil.commafyIds(transacoes, "idTransacao")+" ) "+
						"\tand pag.status not in ('NEGADO', 'ANULADO', 'REEMBOLSADO', 'ABORTADO', 'CANCELAMENTO') ";
				// countNumberRowsQuery counts the rows of the select generated for this where
				// clause instead of loading them.
				Integer rowsQuery = countNumberRowsQuery(new PagamentoCartaoTransacao().toSelect(where, null), usuario, trx);

				if(rowsQuery!=null && rowsQuery>0){
					throw new GenericException("Não é possível realizar o pagamento desta transação, pois ela já possui agendamento ou já foi paga");
				}

				ArrayList<PagamentoCartaoTransacao> trans = new ArrayList<PagamentoCartaoTransacao>();	
				// The id is generated after the foreign keys are set; each row is inserted at once
				// in the same transaction.
				for(Transacao transacao : transacoes){
					PagamentoCartaoTransacao pct = new PagamentoCartaoTransacao();
					pct.setIdTransacao(transacao.getIdTransacao());
					pct.setIdPagamentoCartao(pagamento.getIdPagamentoCartao());
					pct.setIdPagamentoCartaoTransacao(getGen(pct,trx));
					pct.setDadosBasicos(usuario,true);
					trx.insert(pct, usuario);

					trans.add(pct);
				}

				if(closeConnection)
					trx.commitTransaction();

				return trans;

			}catch (SQLException e) {
				e.printStackTrace();
				try {
					trx.rollbackTransaction();
				} catch (SQLException x) {
					x.printStackTrace();
				}
				throw new GenericException(e);
			}catch (Exception e) {
				e.printStackTrace();
				try {
					trx.rollbackTransaction();
				} catch (SQLException x) {
					x.printStackTrace();
				}
				throw new GenericException(e);
			}
		} finally {
			try {
				if(closeConnection)
					trx.closeConnection();

			} catch (SQLException e) {
				e.printStackTrace();
				throw new GenericException(e);
			}
		}
	}

	/**
	 * Returns the transactions linked to a payment, excluding CANCELADO ones and ordered by due
	 * date. It is used to find what a confirmed payment has to receive.
	 */
	private ArrayList<Transacao> findTransacoesPagamentoCartao(PagamentoCartao pagamento, Usuario usuario, Transaction trx) throws GenericException, RemoteException{
		boolean closeConnection = false;
		if(trx == null){
			trx = DataModulo.newTransaction();
			closeConnection = true;
		}
		try {
			trx.startTransaction(); 
			ArrayList<Transacao> trans = new ArrayList<Transacao>();
			
			Transacao t = new Transacao();
			// The correlated subquery restricts to transactions with a link row for this payment
			// id.
			String where = " t.id_transacao in (" +
					"		select " +
					"			cart.id_transacao " +
					"		from " +
					"			tb_pagamento_cartao_transacao cart " +
					"		where " +
					"			cart.id_transacao = t.id_transacao " +
					"			and cart.id_pagamento_cartao = "+pagamento.getIdPagamentoCartao()+"" +
					"	) " + 
					" and t.status <> '"+Transacao.CANCELADO+"' ";
			trans = this.findByOthersFields(t, trx, usuario, where, " t.data_vencimento ", null);
		

			if(closeConnection){
				trx.commitTransaction();
			}
			return trans;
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
		} finally{
			try {
				if(closeConnection){
					trx.closeConnection();
				}
			} catch (SQLException e) {
				e.printStackTrace();
				throw new GenericException(e);
			}
		}
	}
	
	/**
	 * Lists the ATIVO, ABERTO transactions paid by a profile that have no active card payment,
	 * ordered by due date, as candidates for scheduling a recurrence.
	 */
	@Override
	public ArrayList<Transacao> findTransacoesCriarRecorrencia(Perfil perfil,
			Usuario usuario, Transaction trx) throws GenericException, RemoteException {

			
			boolean closeConnection = false;
			if(trx == null){
				trx = DataModulo.newTransaction();
				closeConnection = true;
			}
			try {
				trx.startTransaction(); 
				ArrayList<Transacao> trans = new ArrayList<Transacao>();
				

				// Status, situation and payer on the template combine with the where clause to
				// select rows.
				Transacao t = new Transacao();
				t.setStatus(Transacao.ATIVO);
				t.setSituacao(Transacao.ABERTO);
				t.setIdPagador(perfil.getIdPerfil());
				
				// A transaction whose only card payments are NEGADO, ANULADO, REEMBOLSADO,
				// ABORTADO or CANCELAMENTO counts as free again.
				String where = " t.id_transacao not in (select "
						+ "		cart.id_transacao "
						+ "	from "
						+ "		tb_pagamento_cartao_transacao cart "
						+ "		inner join tb_pagamento_cartao pag on pag.id_pagamento_cartao = cart.id_pagamento_cartao "
						+ "	where "
						+ "		cart.id_transacao = t.id_transacao "
						+ "		and pag.status not in ('NEGADO', 'ANULADO', 'REEMBOLSADO', 'ABORTADO', 'CANCELAMENTO') ) ";
				trans = this.findByOthersFields(t, trx, usuario, where, " t.data_vencimento ", null);
			
			
	
				if(closeConnection){
					trx.commitTransaction();
				}
				return trans;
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
			} finally{
				try {
					if(closeConnection){
						trx.closeConnection();
					}
				} catch (SQLException e) {
					e.printStackTrace();
					throw new GenericException(e);
				}
			}
	}
	
	/**
	 * Efetiva o pagamento por cartão: cancela os boletos abertos das transações,
	 * recebe as transações, vincula os recebimentos ao pagamento e envia o e-mail de confirmação.
	 */
	@Override
	public void efetivarPagamentoCartao(final PagamentoCartao pagamento, final Usuario usuario, Transaction trx) throws GenericException, RemoteException{
		// The log line calls usuario.getIdUsuario().toString(), so a null user or user id fails
		// here before any work.
		LogController.getInstance().print("CartaoCreditoManagerImpl.efetivarPagamentoCartao() - Id Pagamento Cartão: " + pagamento.getIdPagamentoCartao() +
				(!Validate.isNullOrEmpty(usuario.getIdUsuario().toString())? " Id Usuário: " + usuario.getIdUsuario() + " Data: " + DateUtil.getTimestamp():""));
		boolean closeConnection = false;
		if(trx == null){
			trx = DataModulo.newTransaction();
			closeConnection = true;
		}
		try {
			trx.startTransaction(); 
			// The payment date is also the receipt date and the date used for charges and
			// discounts.
			Timestamp dataRec = pagamento.getDataPagamento();

			CartaoCreditoGateway gateway = new CartaoCreditoGateway();
			gateway.setIdCartaoCreditoGateway(pagamento.getIdGateway());
			// The gateway is read outside the transaction; it supplies the bank account, receipt
			// type and installment charge id.
			gateway = this.findByPrimaryKey(gateway, usuario);

			ArrayList<Transacao> trans = this.findTransacoesPagamentoCartao(pagamento, usuario, trx);
			// An empty result means every linked transaction is cancelled or none is linked, so
			// nothing can be received.
			if(Validate.isEmpty(trans)){
				throw new GenericException("Não foi possível confirmar o pagamento por cartão, pois a parcela recebida não se encontra ATIVA no financeiro do aluno."+
						"\n" +
						"Verifique as transações canceladas e tente novamente!");
			}
			
			TransacaoManager tm = ObjectManagerServerCache.getInstance().getInstance(TransacaoManager.class);
			// Charges and discounts are loaded for the payment date so the amounts received match
			// that day.
			trans = tm.carregaEncargosEDescontos(trans, DateUtil.getSQLDate(dataRec), usuario);			

			AgenciaConta ac = new AgenciaConta();
			ac.setIdAgenciaConta(gateway.getIdAgenciaConta());
			ac.setStatus(AgenciaConta.ATIVO);
			// The gateway's bank account must exist with status ATIVO.
			ac = this.findByPrimaryKey(ac, trx, usuario);
			if(ac == null){
				throw new GenericException("Agencia conta não está configurada para este gateway de pagamento");
			}
			
			// buscar os boletos para cancelar
			String where = " b.id_boleto IN (" +
					"		SELECT" +
					"			bt.id_boleto" +
					"		FROM " +
					"				tb_boleto_transacao bt " +
					"		WHERE " +
					"			bt.id_transacao IN ("+StringUtil.commafyIds(trans, "idTransacao")+") " +
					" ) ";
			// Only ABERTO boletos linked to these transactions are considered; paying by card
			// replaces them.
			Boleto b = new Boleto();
			b.setStatus(Boleto.ABERTO);
			ArrayList<Boleto> boletos = this.findByOthersFields(b, trx, usuario, where, "", null);
			for (Boleto bol : boletos) {
				BoletoRegistro br = new BoletoRegistro();
				br.setIdBoleto(bol.getIdBoleto());
				// Only a boleto whose registration is AUTORIZADO or AGUARDANDO_AUTORIZACAO is
				// changed: the registration moves to AGUARDANDO_CANCELAMENTO and is queued in
				// BoletoGatewayPool for cancellation at its gateway, and the boleto becomes
				// CANCELADO. A boleto without such a registration stays ABERTO.
				br = this.findByPrimaryKey(br, trx, usuario, " br.status in ('"+BoletoRegistroStatus.AUTORIZADO+"', '"+BoletoRegistroStatus.AGUARDANDO_AUTORIZACAO+"') ");
				if(br != null){
					br.setStatus(BoletoRegistroStatus.AGUARDANDO_CANCELAMENTO);
					br.setDadosBasicos(usuario, false);
					br.setObsIntegracao("Cancelamento solicitado por recebimento pix");
					trx.update(br, usuario);
					
					// add para cancelar no gateway
					BoletoGatewayPool.getInstance().addToCancelar(br);
					
					// cancelar boletos
					bol.setStatus(Boleto.CANCELADO);
					bol.setDadosBasicos(usuario, false);
					trx.update(bol, usuario);
				}
			}
				
			// Receipts are created only when some transaction still has a positive amount to pay;
			// links to receipts are still searched below either way.
			boolean possuiTransacoesParaRecebimento = false;
			for (Transacao t : trans) {
				if(t.getValorAPagar() != null && t.getValorAPagar() > 0){ 
					possuiTransacoesParaRecebimento = true;
					break;
				}
			}
			if(possuiTransacoesParaRecebimento){
				// criar o cadastro de recebimento por conciliador
				RecebimentoCartao cartao = null;
				// The conciliation receipt is created only when the payment carries installments,
				// which confirmPagamentoToGateway fills before confirmation.
				if(Validate.isNotEmpty(pagamento.getParcelas())){
					cartao = this.criarRecebimentoCartaoConciliacaoToGateway(pagamento, gateway, usuario, trx);
				}
				
				// With a single transaction any surplus is received as charges; with several,
				// surplus handling is left to TransacaoManager's default.
				String tratamentoSobra = trans.size() > 1? null : TransacaoRecebimento.RECEBER_COMO_ENCARGOS; // é apenas uma parcela a ser recebida portanto coloca a sobra se existir como encargo
				if(pagamento.getValorEncargoParcelamento() != null){
					
					tratamentoSobra = null;
					// The installment charge is split evenly with two-decimal rounding. 10.00 over
					// 3 transactions gives 3.33 each, 9.99 applied; the 0.01 difference goes to
					// the last charge of the first transaction, which becomes 3.34.
					Double valorEncargoProporcional = FinanceiroUtil.divide(pagamento.getValorEncargoParcelamento(), trans.size(), 2);
					Double veAplicado = 0.00;
					for (Transacao t : trans) {
						TransacaoEncargo te = new TransacaoEncargo();
						te.setPeriodo(TransacaoEncargo.VISTA);
						te.setValor(valorEncargoProporcional);
						te.setDescricao("Encargo de parcelamento por cartão de crédito");
						te.setConvenio(false);
						te.setIdEncargo(gateway.getIdEncargoParcelamento());
						t.getEncargos().add(te);
						veAplicado = FinanceiroUtil.soma(veAplicado, valorEncargoProporcional, 2);
					}
					
					// verifica se o valor ajustado foi certinho, se nao coloca a diff no último encargo da 1a transação
					if(veAplicado.doubleValue() != pagamento.getValorEncargoParcelamento().doubleValue()){
						// The difference can be negative when rounding overshoots, and is then
						// subtracted from that charge.
						Double diff = FinanceiroUtil.subtrai(pagamento.getValorEncargoParcelamento(), veAplicado, 2);
						TransacaoEncargo te = trans.get(0).getEncargos().get(trans.get(0).getEncargos().size()-1);
						te.setValor(FinanceiroUtil.soma(te.getValor(), diff, 2));
					}
					
					// Recalculating with the added charges updates each transaction's amount to
					// pay before it is received.
					for (Transacao t : trans) {
						tm.calculaEncargosEDescontos(t, t.getEncargos(), t.getDescontos(), t.getItens(), DateUtil.getSQLDate(dataRec), usuario, trx);
					}
				}
					
				// All transactions are received in one call into the gateway's account with its
				// receipt type and the payment's total, linked to the conciliation receipt when
				// one was created.
				tm.receberTransacao(trans, ac, null, dataRec, null, "Recebido SWA.PAY", gateway.getIdTipoRecebimento(), pagamento.getValorPagamento(), null, null, cartao, false, null, usuario, tratamentoSobra, trx);
			}

			TransacaoRecebimento trs = new TransacaoRecebimento();
			trs.setStatus("ATIVO");
			trs.setIdAgenciaConta(ac.getIdAgenciaConta());
			trs.setIdTipoRecebimento(gateway.getIdTipoRecebimento());

			String ids = StringUtil.commafyIds(trans, "idTransacao");
			// Active receipts for these transactions with the same account, receipt type and
			// calendar day as the payment are linked to it. Any other active receipt matching
			// these four filters on that day is linked as well.
			ArrayList<TransacaoRecebimento> recs = this.findByOthersFields(trs, trx, usuario, " date(tr.data_recebimento) = date('"+ Util.dateFormat.format(dataRec) +"') "+
																																" and tr.id_transacao in ("+ids+") ", "", null);
			
			// Each PagamentoCartaoRecebimento row ties a receipt to the payment;
			// efetivarCancelamentoPagamentoCartao later follows these rows to cancel them.
			for (TransacaoRecebimento tr : recs) {
				PagamentoCartaoRecebimento rec = new PagamentoCartaoRecebimento();
				rec.setIdPagamentoCartaoRecebimento(getGen(rec, trx));
				rec.setIdPagamentoCartao(pagamento.getIdPagamentoCartao());
				rec.setIdTransacaoRecebimento(tr.getIdTransacaoRecebimento());
				rec.setDadosBasicos(usuario, true);
				trx.insert(rec, usuario);
			}	
			
			// enviar email de confirmacao
			this.enviarEmailConfirmacaoPagamento(pagamento, usuario, trx);

			// The e-mail step runs inside the same try, so an exception from it rolls back
			// everything above.
			if(closeConnection){
				trx.commitTransaction();
			}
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
		} finally{
			try {
				if(closeConnection){
					trx.closeConnection();
				}
			} catch (SQLException e) {
				e.printStackTrace();
				throw new GenericException(e);
			}
		}	
	}
	
	/**
	 * Inserts the RecebimentoCartao header for a payment and one row per installment taken from
	 * pagamento.getParcelas(). The installment objects are modified in place: each gets a new id
	 * and the header's id. It returns the header so the receipt can point at it.
	 */
	private RecebimentoCartao criarRecebimentoCartaoConciliacaoToGateway(PagamentoCartao pagamento, CartaoCreditoGateway gateway, Usuario usuario, Transaction trx) throws GenericException{
		boolean closeConnection = false;
		if(trx == null){
			trx = DataModulo.newTransaction();
			closeConnection = true;
		}
		try {
			trx.startTransaction();
			RecebimentoCartao recebimentoCartao = new RecebimentoCartao();
			recebimentoCartao.setIdTipoRecebimento(gateway.getIdTipoRecebimento());
			recebimentoCartao.setDataPagamento(DateUtil.getSQLDate(pagamento.getDataPagamento()));
			recebimentoCartao.setIdAgenciaConta(gateway.getIdAgenciaConta());
			recebimentoCartao.setIdPerfil(pagamento.get_idPerfil());
			recebimentoCartao.setValorPagamento(pagamento.getValorPagamento());
			recebimentoCartao.setTitular(pagamento.get_nome());
			recebimentoCartao.setCodigo(pagamento.getCodigoPagamento());
			recebimentoCartao.setIdRecebimentoCartao(getGen(recebimentoCartao, trx));
			recebimentoCartao.setDadosBasicos(usuario, true);
			trx.insert(recebimentoCartao, usuario);
			
			
			// Installments are inserted in list order after the header, since each needs the
			// header id.
			for (RecebimentoCartaoParcela parc : pagamento.getParcelas()) {
				parc.setIdRecebimentoCartaoParcela(getGen(parc, trx));
				parc.setDadosBasicos(usuario, true);
				parc.setIdRecebimentoCartao(recebimentoCartao.getIdRecebimentoCartao());
				trx.insert(parc, usuario);
			}
			
			if(closeConnection){
				trx.commitTransaction();
			}
			
			return recebimentoCartao;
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
		} finally{
			try {
				if(closeConnection){
					trx.closeConnection();
				}
			} catch (SQLException e) {
				e.printStackTrace();
				throw new GenericException(e);
			}
		}	
	}
	
	/**
	 * Sends the payment-confirmation e-mail to the payer's profile through
	 * NotificacaoMensagemManager. It returns silently, with only a console message, when the
	 * organization has no template configured, has no default e-mail account, or the template row
	 * is missing. It runs in the caller's transaction and never opens one.
	 */
	protected void enviarEmailConfirmacaoPagamento(PagamentoCartao pagamento, Usuario usuario, Transaction trxx) throws RemoteException, GenericException {
		
		ConfiguracaoFinanceiro config = new ConfiguracaoFinanceiro();
		config.setId_org(pagamento.getId_org());
		config = super.findByCache(config, usuario);
		// The template id comes from the organization's financial configuration loaded from cache.
		if(config.getPortalAlunoRecorrenciaCartaoCreditoTemplateEmailConfirmacaoPagamento() == null){
			System.out.println("CartaoCreditoManagerImpl.enviarEmailConfirmacaoPagamento() nao há uma configuracao de conta e template para avisar o aluno.");
			return;
		}
		
		// The account lookup passes false twice; a null account ends the method without an e-mail.
		IFacadeContaEmail fce = ObjectManagerServerCache.getInstance().newInstance(IFacadeContaEmail.class);
		ContaEmail ce = fce.getEmailContaPadrao(pagamento.getId_org(), false, false);
		if(ce == null){
			System.out.println("CartaoCreditoManagerImpl.enviarEmailConfirmacaoPagamento() nao há uma conta padrão pra notificações.");
			return;
		}
		
		Perfil perfil = new Perfil();
		perfil.setIdPerfil(pagamento.get_idPerfil());
		perfil = this.findByOnlyPrimaryKey(perfil, trxx, usuario);
		
		TemplateEmail template = new TemplateEmail();		
		template.setIdTemplateEmail(config.getPortalAlunoRecorrenciaCartaoCreditoTemplateEmailConfirmacaoPagamento());
		template = this.findByOnlyPrimaryKey(template, usuario);
		
		if(template == null){
			System.out.println("CartaoCreditoManagerImpl.enviarEmailConfirmacaoPagamento() not found");
			return;
		}
		
		// remove o marcador de erro de recorrência da mensagem
		String msg = template.getMensagem();
		// The "<ERRO_RECORRENCIA>" placeholder is removed so confirmation messages never show it.
		msg = msg.replace("<ERRO_RECORRENCIA>", "");
		
		NotificacaoMensagemManager man = ObjectManagerServerCache.getInstance().getInstance(NotificacaoMensagemManager.class); 					
		// The notification is tagged "CONFIRMACAO_PGTO_CARTAO" with the payment id as reference,
		// sent to the profile's e-mail through the default account.
		man.criarNotificacaoEmail(pagamento.get_idPerfil(), NotificacaoMensagemTipoDestinatario.PERFIL, perfil.getEmail(), ce.getIdContaEmail(), pagamento.getId_org(), template.getTitulo(), 
				msg, template.getRodape(), pagamento.getIdPagamentoCartao(), "CONFIRMACAO_PGTO_CARTAO", perfil, usuario, trxx, null);
		
	}

	/**
	 * Sends a payment to its gateway for authorization: the gateway row is loaded and the matching
	 * process method chosen by name. An unknown gateway name returns the payment unchanged. With
	 * unsave true the branches skip their writes and this method does not commit, although it
	 * still closes a transaction it opened.
	 */
	@Override
	public PagamentoCartao authorizePagamentoToGateway(PagamentoCartao pagamento, Usuario usuario, boolean unsave, DefaultRuntimeExtraParameter params, Transaction trx)
			throws GenericException, RemoteException {
		boolean closeConnection = false;
		if(trx == null){
			trx = DataModulo.newTransaction();
			closeConnection = true;
		}
		try {
			trx.startTransaction();
			
			CartaoCreditoGateway gateway = new CartaoCreditoGateway();
			gateway.setIdCartaoCreditoGateway(pagamento.getIdGateway());
			gateway = this.findByPrimaryKey(gateway, usuario);
			
			// The same six names are compared here as in the other dispatchers, with CIELO as a
			// literal string.
			if(CartaoCreditoGateway.BRASPAG.equals(gateway.getGateway())){			
				pagamento = processAuthorizationBraspag(pagamento, gateway, usuario, unsave, trx);
			}else if(CartaoCreditoGateway.PJBANK.equals(gateway.getGateway())){
				pagamento = processAuthorizationPJBank(pagamento, gateway, usuario, unsave, trx);
			}else if(CartaoCreditoGateway.MAXIPAGO.equals(gateway.getGateway())){
				pagamento = processAuthorizationMaxipago(pagamento, gateway, usuario, unsave, trx);
			}else if("CIELO".equals(gateway.getGateway())){
				pagamento = processAuthorizationCielo(pagamento, gateway, usuario, unsave, trx);
			}else if(CartaoCreditoGateway.ASAAS.equals(gateway.getGateway())){
				pagamento = processAuthorizationAsaas(pagamento, gateway, usuario, unsave, trx);
			}else if(CartaoCreditoGateway.GETNET.equals(gateway.getGateway())){
				pagamento = processAuthorizationGetnet(pagamento, gateway, usuario, unsave, params, trx);
			}
			
			if(closeConnection && !unsave){
				trx.commitTransaction();
			}
			return pagamento;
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
		} finally{
			try {
				if(closeConnection){
					trx.closeConnection();
				}
			} catch (SQLException e) {
				e.printStackTrace();
				throw new GenericException(e);
			}
		}
	}
	/**
	 * Authorizes a Getnet card charge. Any failure after the card and profile are loaded is caught
	 * and written to retornoFalha with status ABORTADO, so this method normally returns instead of
	 * throwing. On success it stores the Getnet ids, sets AUTORIZADO, or CONFIRMADO when Getnet
	 * reports APPROVED, and on the card's first success masks its stored security code and sets
	 * tokenConfirmado.
	 */
	private PagamentoCartao processAuthorizationGetnet(PagamentoCartao pagamento, CartaoCreditoGateway gateway, Usuario usuario, boolean unsave, DefaultRuntimeExtraParameter params, Transaction trx) throws GenericException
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
			
			// The hash is checked before any gateway call because the card must be decrypted and
			// the masked security code re-encrypted.
			String hash = ObjectManagerServerCache.getInstance().getInstance(ApplicationBaseManager.class).getHash();
			
			if(Validate.isNullOrEmpty(hash))
			{
				throw new GenericException("O hash de segurança dos pagamentos não foi configurado no servidor do JACAD");
			}
			
			CartaoCredito cartaoCredito = new CartaoCredito();
			cartaoCredito.setIdCartaoCredito(pagamento.getIdCartaoCredito());
			cartaoCredito = findByPrimaryKey(cartaoCredito, trx, usuario);
			
			Perfil perfil = new Perfil();
			perfil.setIdPerfil(cartaoCredito.getIdPerfil());
			perfil = findByPrimaryKey(perfil, usuario);
			
			// ABORTADO stays the result unless the charge succeeds; every failure path below keeps
			// it.
			String status = PagamentoCartao.ABORTADO;
			
			try
			{
				CartaoCreditoSecure cartaoSecured = getSecureCartaoCredito(cartaoCredito, true);
				
				Date dataValidadeCartao = null;
				
				try
				{
					// The expiry is read as "MM/yyyy" and moved to the last day of that month, so
					// a card is valid through the whole month. A parse error is only printed and
					// the check is skipped.
					dataValidadeCartao = DateUtil.getSqlDateByFormat("MM/yyyy", cartaoSecured.getDataValidade());
					
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(dataValidadeCartao);
					dataValidadeCartao = DateUtil.getSQLDate(DateUtil.withLastDay(calendar).getTime());
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				
				if(dataValidadeCartao != null)
				{
					// compareOnlyDates returns -1 when the expiry day is before today, which stops
					// the charge before Getnet is called.
					if(DateUtil.compareOnlyDates(dataValidadeCartao, DateUtil.getSQLDate()) == -1)
					{
						throw new GenericException("O cartão informado possui data de validade expirada.\nVerifique os dados do seu cartão e tente novamente!");
					}
				}
				
				GetnetPagamentoCartaoResponse retorno = GetnetService.getInstance().registrarPagamentoCartao(gateway, pagamento, cartaoSecured, perfil, params, usuario, ObjectManagerServerCache.getInstance().getInstance(SwaPayManager.class));
				
				// A missing payment id means the charge cannot be traced at Getnet and is treated
				// as failed.
				if(retorno == null || Validate.isNullOrEmpty(retorno.getPaymentId()))
				{
					throw new GenericException("[Erro Adquirente] Erro durante operação de compra com cartão [paymentid null]");
				}
				
				// DENIED and CANCELED both fail with Getnet's reason when the credit block is
				// present, or with a fixed message otherwise.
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
				
				// The transaction id is both the payment code and the Getnet transaction id; the
				// acquirer transaction id is also the receipt number.
				pagamento.setCodigoPagamento(retorno.getCredit().getTransactionId());
				pagamento.setGetnetPaymentId(retorno.getPaymentId());
				pagamento.setGetnetTransactionId(retorno.getCredit().getTransactionId());
				pagamento.setGetnetAuthorizationCode(retorno.getCredit().getAuthorizationCode());
				pagamento.setGetnetAcquirerTransactionId(retorno.getCredit().getAcquirerTransactionId());
				pagamento.setNumeroComprovante(retorno.getCredit().getAcquirerTransactionId());
				
				status = PagamentoCartao.AUTORIZADO;
				pagamento.setRetornoAutorizacao("Autorizado com Sucesso.");
				
				// Only APPROVED goes straight to CONFIRMADO; any other non-failing status leaves
				// AUTORIZADO for a later capture.
				if("APPROVED".equals(retorno.getStatus()))
				{
					status = PagamentoCartao.CONFIRMADO;
					pagamento.setRetornoAutorizacao("Confirmado com Sucesso.");
				}
				
				pagamento.setDataConfirmacao(DateUtil.getTimestamp());
				
				try
				{
					// On the card's first successful charge the stored security code is replaced
					// by the encrypted text "***" and tokenConfirmado is set, which also blocks
					// editarDadosCartaoCredito.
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
				// Messages tagged "[Erro Adquirente]" or "[Erro Pagamento]" are kept as they are;
				// others get the "[Erro Interno]" prefix, and a null message gets a fixed text.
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
			
			// The status is written in every case, so a failed attempt persists as ABORTADO with
			// its failure text unless unsave is set.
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
			// Only errors outside the inner try, such as the lookups or the database update, reach
			// here; they roll back and are rethrown.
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
				// The connection is closed only when this method opened it and unsave is false.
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
	 * Authorizes a card charge through Asaas. The linked boleto gateway must be credentialed, the
	 * Asaas customer is obtained, a card charge is created, and the payment counts only when Asaas
	 * answers CONFIRMED. On success the Asaas ids are stored and status set to AUTORIZADO, leaving
	 * confirmation to processCaptureAsaas. Failures are recorded as ABORTADO with a failure text
	 * instead of being thrown.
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
			
			String hash = ObjectManagerServerCache.getInstance().getInstance(ApplicationBaseManager.class).getHash();
			
			if(Validate.isNullOrEmpty(hash))
			{
				throw new GenericException("O hash de segurança dos pagamentos não foi configurado no servidor do JACAD");
			}
			
			CartaoCredito cartaoCredito = new CartaoCredito();
			cartaoCredito.setIdCartaoCredito(pagamento.getIdCartaoCredito());
			cartaoCredito = findByPrimaryKey(cartaoCredito, trx, usuario);
			
			Perfil perfil = new Perfil();
			perfil.setIdPerfil(cartaoCredito.getIdPerfil());
			perfil = findByPrimaryKey(perfil, trx, usuario);
			
			String status = PagamentoCartao.ABORTADO;
			
			try
			{
				BoletoGateway bg = new BoletoGateway();
				bg.setIdBoletoGateway(gateway.getIdBoletoGateway());
				bg = findByPrimaryKey(bg, usuario);
				
				// The boleto gateway supplies API key, environment and notification flag; an
				// account that is not credentialed fails before any customer or charge is created.
				if(!AsaasServiceCredenciamento.getInstance().isContaCredenciada(bg))
				{
					throw new GenericException("O gateway '" + bg.getDescricao() + "' ainda não foi credenciado ou não está com status APROVADO"); 
				}
				
				ConfiguracaoFinanceiro config = new ConfiguracaoFinanceiro();
				config.setId_org(pagamento.getId_org());
				config = findByCache(config, usuario);
				
				// This overload also receives the transaction and the organization's financial
				// configuration, looked up by the payment's organization.
				AsaasCliente clienteAsaas = AsaasServiceCustomer.getInstance().obterClienteAsaas(perfil, usuario, bg.getAmbiente(), bg.getAsaasTokenApi(), Validate.eq(bg.getAsaasHabilitarNotificacaoCliente(), 1), AsaasClienteTipoGateway.BOLETO, gateway.getIdBoletoGateway(), false, trx, config, "CARTAO");
				
				CartaoCreditoSecure cartaoSecured = getSecureCartaoCredito(cartaoCredito, true); 
				
				// The charge request gets both the stored card, with the hash, and its decrypted
				// copy.
				AsaasCobrancaRequest requestCobranca = AsaasCobrancaRequest.createCobrancaCartaoCreditoRequest(pagamento, clienteAsaas, cartaoCredito, perfil, hash, Validate.eq(bg.getAsaasHabilitarNotificacaoCliente(), 1), cartaoSecured);
				AsaasCobrancaResponse cobranca = AsaasService.getInstance().criarCobranca(requestCobranca, bg.getAmbiente(), bg.getAsaasTokenApi(), pagamento.get_idPerfil(), "CARTAO", pagamento.getIdPagamentoCartao());
				
				AsaasCobrancaCreditCardResponse creditCard = cobranca.getCreditCard();
				
				// The card learns a token from the charge only when it had none and Asaas returned
				// a real token rather than the "***" placeholder; the token is encrypted before
				// the update.
				if(Validate.isNullOrEmpty(cartaoCredito.getToken()) && creditCard != null && !Validate.isNullOrEmpty(creditCard.getCreditCardToken()) && !"***".equals(creditCard.getCreditCardToken()))
				{
					cartaoCredito.setToken(creditCard.getCreditCardToken());
					cartaoCredito.setToken(EncryptorUtil.encryptAES(cartaoCredito.getToken(), hash));
					
					cartaoCredito.setDescricaoVisualCartao("**** **** **** " + creditCard.getCreditCardNumber());
					
					cartaoCredito.setDadosBasicos(usuario, false);
					
					if(!unsave)
					{
						trx.update(cartaoCredito, usuario);
					}
				}
				
				// A charge that exists but is not CONFIRMED is treated as failed, although the
				// card token update above has already been applied in this transaction.
				if(!"CONFIRMED".equals(cobranca.getStatus()))
				{
					throw new GenericException("A operação de crédito não foi autorizada ou confirmada pela integradora.");
				}
				
				// The invoice number is both the Asaas invoice and the receipt number;
				// processCaptureAsaas and processCancelAsaas need it.
				pagamento.setAsaasCobrancaId(cobranca.getId());
				pagamento.setAsaasInvoiceNumber(cobranca.getInvoiceNumber());
				pagamento.setAsaasCustomerId(cobranca.getCustomer());
				pagamento.setAsaasInstallmentId(cobranca.getInstallment());
				pagamento.setNumeroComprovante(cobranca.getInvoiceNumber());

				status = PagamentoCartao.AUTORIZADO;
				pagamento.setRetornoAutorizacao("Autorizado com Sucesso.");
				
				pagamento.setDataConfirmacao(DateUtil.getTimestamp());
				
				try
				{
					if(!Validate.eq(cartaoCredito.getTokenConfirmado(), 1)) 
					{
						// The security code is masked and tokenConfirmado set only when the card
						// holds a token other than "****"; the card row is still updated when
						// unsave is false.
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
	 * Authorizes a card charge through Cielo. The response must carry a payment id, be captured
	 * and have status 2; otherwise the failure is recorded as ABORTADO. On success it stores the
	 * Cielo ids and sets AUTORIZADO, and on the card's first success masks the stored security
	 * code.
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
			
			String hash = ObjectManagerServerCache.getInstance().getInstance(ApplicationBaseManager.class).getHash();
			
			if(Validate.isNullOrEmpty(hash))
			{
				throw new GenericException("O hash de segurança dos pagamentos não foi configurado no servidor do JACAD");
			}
			
			CartaoCredito cartaoCredito = new CartaoCredito();
			cartaoCredito.setIdCartaoCredito(pagamento.getIdCartaoCredito());
			cartaoCredito = findByPrimaryKey(cartaoCredito, trx, usuario);
			
			Perfil perfil = new Perfil();
			perfil.setIdPerfil(cartaoCredito.getIdPerfil());
			perfil = findByPrimaryKey(perfil, usuario);
			
			String status = PagamentoCartao.ABORTADO;
			
			// Decryption runs before the inner try, so a decryption error rolls back and is thrown
			// instead of being recorded as ABORTADO.
			CartaoCreditoSecure cartaoSecured = getSecureCartaoCredito(cartaoCredito, true);
			
			try
			{
				Sale retorno = CieloServiceImpl.getInstance().registrarPagamentoCartao(gateway, pagamento, cartaoSecured);
				
				// The three checks run in order: missing payment id, not captured, then any status
				// other than 2, which reports Cielo's return message.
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
				
				// The TID is the payment code and the payment id is the receipt number.
				pagamento.setCodigoPagamento(retorno.getPayment().getTid());
				pagamento.setCieloPaymentId(retorno.getPayment().getPaymentId());
				pagamento.setNumeroComprovante(retorno.getPayment().getPaymentId());
				pagamento.setCieloTid(retorno.getPayment().getTid());
				pagamento.setCieloAuthorizationCode(retorno.getPayment().getAuthorizationCode());
				
				status = PagamentoCartao.AUTORIZADO;
				pagamento.setRetornoAutorizacao("Autorizado com Sucesso.");
				
				pagamento.setDataConfirmacao(DateUtil.getTimestamp());
				
				try
				{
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

	/**
	 * Authorizes a card charge through Maxipago for the card's stored consumer. A response code of
	 * "0" means success and sets AUTORIZADO with the Maxipago ids; any other code sets NEGADO with
	 * Maxipago's description. Other failures leave ABORTADO, and all are recorded in retornoFalha
	 * instead of being thrown.
	 */
	private PagamentoCartao processAuthorizationMaxipago(PagamentoCartao pagamento, CartaoCreditoGateway gateway, Usuario usuario, boolean unsave, Transaction trx) throws GenericException {

		boolean closeConnection = false;
		if (trx == null) {
			trx = DataModulo.newTransaction();
			closeConnection = true;
		}

		try {

			trx.startTransaction();

			String hash = ObjectManagerServerCache.getInstance().getInstance(ApplicationBaseManager.class).getHash();
			if (Validate.isNullOrEmpty(hash)) {
				throw new GenericException("O hash de segurança dos pagamentos não foi configurado no servidor do JACAD");
			}

			CartaoCredito cartao = new CartaoCredito();
			cartao.setIdCartaoCredito(pagamento.getIdCartaoCredito());
			cartao = this.findByPrimaryKey(cartao, trx, usuario);

			Perfil perfil = new Perfil();
			perfil.setIdPerfil(cartao.getIdPerfil());
			perfil = findByPrimaryKey(perfil, usuario);

			// The consumer must already exist for this profile and environment, since it is
			// created only when the card is tokenized; a missing one throws before the inner try.
			MaxipagoConsumer mc = new MaxipagoConsumer();
			mc.setIdPerfil(cartao.getIdPerfil());
			mc.setAmbiente(gateway.get_ambiente());
			mc = super.findByPrimaryKey(mc, trx, usuario);

			if ((mc == null) || mc.getIdPerfil() == null) {
				throw new GenericException("Erro ao obter consumer Maxipago");
			}

			String status = PagamentoCartao.ABORTADO;
			// This default message is used only in code paths that build their text from it.
			String mensagemRetorno = "Erro durante operação de compra com cartão [sem resposta]";
			try {

				CartaoCreditoSecure cartaoSecured = this.getSecureCartaoCredito(cartao, true);
				TransactionResponse retorno = MaxipagoServiceImpl.getInstance().registrarPagamentoCartao(gateway, pagamento, cartaoSecured, mc);

				// A missing transaction id is treated as a gateway failure and leaves ABORTADO.
				if (Validate.isNullOrEmpty(retorno.getTransactionID())){
					throw new GenericException("[Erro Adquirente] Erro durante operação de compra com cartão (transaction id não foi retornado)");
				}

				// NEGADO is set before the exception, so the catch below keeps it instead of
				// ABORTADO. A code "5" is reported as getResponseCodeDescricao("5") plus " - "
				// plus the response message.
				if (!"0".equals(retorno.getResponseCode())){
					status = PagamentoCartao.NEGADO;
					mensagemRetorno = MaxipagoServiceImpl.getResponseCodeDescricao(retorno.getResponseCode()) + " - " + retorno.getResponseMessage();
					throw new GenericException("[Erro Adquirente] " + mensagemRetorno);
				}

				// The transaction id is the payment code and the order id is the receipt number.
				pagamento.setCodigoPagamento(retorno.getTransactionID());
				pagamento.setMaxipagoOrderId(retorno.getOrderID());
				pagamento.setNumeroComprovante(retorno.getOrderID());
				pagamento.setMaxipagoTransactionId(retorno.getTransactionID());
				pagamento.setMaxipagoAuthCode(retorno.getAuthCode());
				pagamento.setMaxipagoProcessorReferenceNumber(retorno.getProcessorReferenceNumber());
				pagamento.setMaxipagoProcessorTransactionID(retorno.getProcessorTransactionID());

				status = PagamentoCartao.AUTORIZADO;
				pagamento.setRetornoAutorizacao("Sucesso na Operação.");
				pagamento.setDataConfirmacao(DateUtil.getTimestamp());
				try {
					if (!Validate.eq(cartao.getTokenConfirmado(), 1)) {
						cartao.setCodigoSeguranca("***");
						cartao.setTokenConfirmado(1);
						cartao.setCodigoSeguranca(EncryptorUtil.encryptAES(cartao.getCodigoSeguranca(), hash));
						if (!unsave) {
							trx.update(cartao, usuario);
						}
					}
				} catch (Exception e) {
					throw new GenericException("Erro ao atualizar informações: " + e.getMessage());
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (e.getMessage() != null) {
					if (e.getMessage().contains("[Erro Adquirente]") || e.getMessage().contains("[Erro Pagamento]")) {
						pagamento.setRetornoFalha(e.getMessage());
					} else {
						pagamento.setRetornoFalha("[Erro Interno] " + e.getMessage());
					}
				} else {
					pagamento.setRetornoFalha("[Erro Interno] Erro crítico, contate sua instituição por favor.");
				}
			}

			pagamento.setStatus(status);
			// The status is written even for failures, so a denial persists as NEGADO unless
			// unsave is set.
			if(!unsave) trx.update(pagamento, usuario);
			if (closeConnection && !unsave) {
				trx.commitTransaction();
			}

			return pagamento;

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
				if (closeConnection && !unsave) {
					trx.closeConnection();
				}
			} catch (SQLException e1) {
				e1.printStackTrace();
				throw new GenericException(e1);
			}
		}
	}

	/**
	 * Authorizes a card charge through PJBank. It first checks whether another payment for the
	 * same transactions already went through at PJBank; if so this payment is marked failed and
	 * the earlier one is charged instead. The charge is sent with the token, plus the card data
	 * until the token is confirmed, and retried once after five seconds on a non-success status.
	 * On success it stores the PJBank fields, sets AUTORIZADO and updates the card's token, brand
	 * and masked number; internal errors are also logged in ErroRegistroPagamentoCartao.
	 */
	private PagamentoCartao processAuthorizationPJBank(PagamentoCartao pagamento, CartaoCreditoGateway gateway, Usuario usuario, boolean unsave, Transaction trx) throws GenericException, RemoteException {

		// The hash is checked before the transaction is opened, so a missing hash throws without
		// touching the database.
		String hash = ObjectManagerServerCache.getInstance().getInstance(ApplicationBaseManager.class).getHash();
		if (Validate.isNullOrEmpty(hash)) {
			throw new GenericException("O hash de segurança dos pagamentos não foi configurado no servidor do JACAD");
		}

		boolean closeConnection = false;
		if (trx == null) {
			trx = DataModulo.newTransaction();
			closeConnection = true;
		}

		try {

			trx.startTransaction();

			String status = PagamentoCartao.ABORTADO;
			String mensagemRetorno = "Erro durante a operação de pagamento (sem resposta)";
			try {

				/**
				 * Verifica se alguma transação deste pagamento
				 * já foi paga em outro pagamento, consultando o
				 * extrato do PJBank
				 */
				PagamentoCartao pagamentoAnterior = null;
				// The links of this payment give the transactions whose earlier payments must be
				// checked.
				PagamentoCartaoTransacao transacaoAnterior = new PagamentoCartaoTransacao();
				transacaoAnterior.setIdPagamentoCartao(pagamento.getIdPagamentoCartao());
				List<PagamentoCartaoTransacao> transacoes = (List<PagamentoCartaoTransacao>) this.findByOthersFields(transacaoAnterior, trx, usuario);

				// Other payments that have a payment date for any of these transactions are
				// candidates for an earlier charge.
				String where =
							" pct.id_transacao in (" + StringUtil.commafyIds(transacoes, "idTransacao") + ")"
							+ "   and pct.id_pagamento_cartao <> " + pagamento.getIdPagamentoCartao()
							+ "  and pag.data_pagamento is not null";
				List<PagamentoCartaoTransacao> transacoesAntigas = (List<PagamentoCartaoTransacao>) this.findByOthersFields(new PagamentoCartaoTransacao(), trx, usuario, where, " pag.data_pagamento ", null);

				if (!Validate.isEmpty(transacoesAntigas)){
					// The list is ordered by payment date, so the first element gives the earliest
					// date and the statement is searched from that day up to today.
					Date dataInicio = transacoesAntigas.get(0).get_dataPagamento();
					Date dataFim = DateUtil.getSQLDate();

					Integer pagina = 1;
					Integer size = 0;
					transacaoAnterior = null;
					// The statement is read page by page; the condition keeps going only while a
					// page has at least 50 entries and nothing matched, and pagina++ moves to the
					// next page. A first page of 50 entries with no match fetches page 2; a page
					// of 12 entries, or a match, ends the search.
					do {
						List<PJBankResponseBoletoPagamento> pagamentos = PJBankServiceImpl.getInstance().extratoPagamentoBoleto(
								gateway.get_pjbankCredencial(), gateway.get_pjbankChave(), true, dataInicio, dataFim, gateway.get_ambiente(), pagina);
						size = !Validate.isEmpty(pagamentos) ? pagamentos.size() : 0;
						if (size != 0) {
							for (PJBankResponseBoletoPagamento p : pagamentos){
								// An entry matches when its order number equals the id of one of
								// the earlier payments found above.
								transacaoAnterior = transacoesAntigas.stream()
										.filter(t -> t.getIdPagamentoCartao().toString().equals(p.getPedido_numero()))
										.findFirst().orElse(null);
								if (transacaoAnterior != null) {
									pagamentoAnterior = new PagamentoCartao();
									pagamentoAnterior.setIdPagamentoCartao(transacaoAnterior.getIdPagamentoCartao());
									// The earlier payment is loaded and the break leaves the entry
									// loop; the non-null value then ends the page loop.
									pagamentoAnterior = findByPrimaryKey(pagamentoAnterior, trx, usuario);
									break;
								}
							}
						}
					} while (size >= 50 && pagamentoAnterior == null && pagina++ > 0);
				}

				/**
				 * A transação já foi paga em outro pagamento:
				 * registra a falha neste e segue com o pagamento anterior
				 */
				if (pagamentoAnterior != null) {
					// This payment keeps status ABORTADO with the error text and is written at
					// once, whatever unsave says.
					String erro = "[Erro Adquirente] A transação de ID " + transacaoAnterior.getIdTransacao() + " já foi paga no anteriormente no pagamento de ID " + pagamentoAnterior.getIdPagamentoCartao();
					pagamento.setStatus(status);
					pagamento.setRetornoFalha(erro);
					pagamento.setRetornoAutorizacao(null);
					trx.update(pagamento, usuario);

					// From here on the earlier payment is the one charged and returned: its card,
					// value, installments and id are sent, and its row receives the final status.
					pagamento = pagamentoAnterior;
				}

				CartaoCredito cartaoUnsecured = new CartaoCredito();
				cartaoUnsecured.setIdCartaoCredito(pagamento.getIdCartaoCredito());
				cartaoUnsecured = this.findByPrimaryKey(cartaoUnsecured, trx, usuario);

				Perfil perfil = new Perfil();
				perfil.setIdPerfil(cartaoUnsecured.getIdPerfil());
				perfil = findByPrimaryKey(perfil, usuario);

				// Without a stored webhook base the client's DNS URL is used when there is one.
				if (Validate.isNullOrEmpty(pagamento.getPjbankWebhook())){
					Cliente cliente = super.findByPrimaryKey(new Cliente(), usuario);
					if (cliente != null && !Validate.isNullOrEmpty(cliente.getUrlDNS())){
						pagamento.setPjbankWebhook(cliente.getUrlDNS());
					}
				}

				PJBankPagamentoCartao pgto = new PJBankPagamentoCartao();

				// getSecureCartaoCredito is called with true so the token and the security code
				// are available.
				CartaoCreditoSecure cartaoSecured = this.getSecureCartaoCredito(cartaoUnsecured, true);
				pgto.setToken_cartao(cartaoSecured.getToken());
				// Card data goes with the token only while the card has no confirmed token;
				// afterwards the token alone identifies the card.
				if (!Validate.eq(cartaoUnsecured.getTokenConfirmado(), 1)) {

					String dataClean = cartaoSecured.getDataValidade();
					String mes = dataClean.substring(0, 2);
					String ano = dataClean.substring(dataClean.length()-4, dataClean.length());
					pgto.setMes_vencimento(mes);
					pgto.setAno_vencimento(ano);
					pgto.setCpf_cartao(cartaoUnsecured.get_cpf());
					pgto.setEmail_cartao(cartaoUnsecured.get_email());

					pgto.setCodigo_cvv(cartaoSecured.getCodigoSeguranca());
					pgto.setNome_cartao(cartaoSecured.getTitularCartao());
				}
				// The order number is the payment id; the statement search above and
				// processConfirmacaoPjBank rely on this.
				pgto.setPedido_numero(pagamento.getIdPagamentoCartao());
				pgto.setValor(pagamento.getValorPagamento());
				pgto.setParcelas(pagamento.getNumeroParcelas());
				// The fixed path is appended to the base and the full URL stored back on the
				// payment.
				if(!Validate.isNullOrEmpty(pagamento.getPjbankWebhook())) {
					String pathWhehook = "/academico/pjbank/c/update";
					pgto.setWebhook(pagamento.getPjbankWebhook() + pathWhehook);
					pagamento.setPjbankWebhook(pgto.getWebhook());
				}

				PJBankRetornoPagamentoCartao retorno = PJBankServiceImpl.getInstance().cartaoRegistrarPagamento(
							gateway.get_pjbankCredencial(), gateway.get_pjbankChave(), pgto, gateway.get_ambiente());
				// A null response fails at once with the default message; there is no retry for a
				// missing response.
				if (retorno == null){
					throw new GenericException("[Erro Adquirente] " + mensagemRetorno);
				}

				// A status other than "200" or "201" triggers exactly one more attempt after a
				// 5000 ms pause. If that also fails, the error is tagged "[Erro Pagamento]" and
				// carries both statuses.
				boolean segundaTentativa = false;
				if (!StringUtil.in(retorno.getStatus(), new String[]{"200", "201"})){
					segundaTentativa = true;
					mensagemRetorno = "Falha na 1ª tentativa. Tentando novamente em 5 segundos. Status " + retorno.getStatus();
					Thread.sleep(5 * 1000);
					retorno = PJBankServiceImpl.getInstance().cartaoRegistrarPagamento(
							gateway.get_pjbankCredencial(), gateway.get_pjbankChave(), pgto, gateway.get_ambiente());
					if (retorno == null){
						throw new GenericException("[Erro Adquirente] " + mensagemRetorno + ". 2ª Tentativa: Sem resposta.");
					}
					if (!StringUtil.in(retorno.getStatus(), new String[]{"200", "201"})){
						throw new GenericException("[Erro Pagamento] " + mensagemRetorno + ". 2ª Tentativa: Status: " + retorno.getStatus() + ". Msg: " + retorno.getMsg());
					}
				}

				// The already-paid flag is only logged, in the PRODUCAO environment on a
				// first-attempt success; it does not stop the payment.
				if (!segundaTentativa){
					if ("PRODUCAO".equals(gateway.get_ambiente())){
						if (Validate.eq(retorno.getPago_anteriormente(), 1)){
							System.out.println("CartaoCreditoManagerImpl.processAuthorizationPJBank()[Erro Adquirente] Pedido número pago anteriormente: " + retorno.getMsg());
						}
					}
				}

				// A missing TID fails even with a success status, since the TID becomes the
				// payment code used for confirmation and cancellation.
				if (Validate.isNullOrEmpty(retorno.getTid())){
					throw new GenericException("[Erro Adquirente] TID retornado está nulo: " + retorno.getMsg());
				}

				// The authorization text is PJBank's message with " (pago anteriormente)" added
				// when the flag is 1.
				mensagemRetorno = retorno.getMsg() == null ? "" : retorno.getMsg();
				if (Validate.eq(retorno.getPago_anteriormente(), 1)){

					mensagemRetorno += " (pago anteriormente)";
				}

				pagamento.setCodigoPagamento(retorno.getTid());
				pagamento.setPjbankAutorizacao(retorno.getAutorizacao());
				pagamento.setPjbankTidConciliacao(retorno.getTid_conciliacao());
				pagamento.setPjbankTaxa(retorno.getTaxa());
				pagamento.setPjbankTarifa(retorno.getTarifa());
				pagamento.setPjbankPrevisaoCredito(retorno.getDataPrevisaoCredito());
				pagamento.setPjbankAmbienteCriacao(gateway.get_ambiente());

				// The conciliation TID is used as the receipt number.
				pagamento.setNumeroComprovante(retorno.getTid_conciliacao());

				// The failure text is cleared here so an authorization that succeeded after the
				// earlier-payment switch does not keep an old error.
				status = PagamentoCartao.AUTORIZADO;
				pagamento.setRetornoFalha(null);
				pagamento.setRetornoAutorizacao(mensagemRetorno);
				pagamento.setDataConfirmacao(DateUtil.getTimestamp());
				try {
					// On the first confirmed charge the card row takes PJBank's token, brand in
					// upper case and masked last four digits, each encrypted, and tokenIE becomes
					// 1 so later reads decrypt them.
					if (!Validate.eq(cartaoUnsecured.getTokenConfirmado(), 1)) {
						cartaoUnsecured.setTokenConfirmado(1);
						cartaoUnsecured.setTokenIE(1);
						cartaoUnsecured.setCodigoSeguranca("***");
						cartaoUnsecured.setCodigoSeguranca(EncryptorUtil.encryptAES(cartaoUnsecured.getCodigoSeguranca(), hash));
						// A truncated number longer than four characters yields "**** **** **** "
						// plus its last four, stored both as number and as visual description.
						if (retorno.getCartao_truncado() != null && retorno.getCartao_truncado().length() > 4) {
							String last4 = retorno.getCartao_truncado().substring(retorno.getCartao_truncado().length()-4);
							cartaoUnsecured.setNumeroCartao("**** **** **** " + last4);
							cartaoUnsecured.setDescricaoVisualCartao("**** **** **** " + last4);
							cartaoUnsecured.setNumeroCartao(EncryptorUtil.encryptAES(cartaoUnsecured.getNumeroCartao(), hash));
							cartaoUnsecured.setDescricaoVisualCartao(EncryptorUtil.encryptAES(cartaoUnsecured.getDescricaoVisualCartao(), hash));
						}
						if(retorno.getToken_cartao() != null) {
							cartaoUnsecured.setToken(retorno.getToken_cartao());
							cartaoUnsecured.setToken(EncryptorUtil.encryptAES(cartaoUnsecured.getToken(), hash));
						}
						if (retorno.getBandeira() != null) {
							cartaoUnsecured.setBandeira(retorno.getBandeira().toUpperCase());
							cartaoUnsecured.setBandeira(EncryptorUtil.encryptAES(cartaoUnsecured.getBandeira(), hash));
						}
						if (!unsave) {
							trx.update(cartaoUnsecured, usuario);
						}
					}
				} catch (Exception e) {
					throw new GenericException("Erro ao atualizar informações: " + e.getMessage());
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Errors tagged "[Erro Adquirente]" or "[Erro Pagamento]" go only to the payment's
				// failure text; other errors are also stored as an ErroRegistroPagamentoCartao
				// row.
				String mensagemErroInterno = null;
				if (e.getMessage() != null) {
					if (e.getMessage().contains("[Erro Adquirente]") || e.getMessage().contains("[Erro Pagamento]")) {
						pagamento.setRetornoFalha(e.getMessage());
					} else {
						mensagemErroInterno = "[Erro Interno] " + e.getMessage();
					}
				} else {
					mensagemErroInterno = "[Erro Interno] Erro crítico, contate sua instituição por favor.";
				}
				// The error row is inserted in the same transaction with payment id, payment code,
				// gateway name and the prefixed message.
				if (mensagemErroInterno != null) {
					ErroRegistroPagamentoCartao erroRegistro = new ErroRegistroPagamentoCartao();
					erroRegistro.setIdErroRegistroPagamentoCartao(getGen(erroRegistro, trx));
					erroRegistro.setIdPagamentoCartao(pagamento.getIdPagamentoCartao());
					erroRegistro.setTid(pagamento.getCodigoPagamento());
					erroRegistro.setGateway(gateway.getGateway());
					erroRegistro.setCodigoErro(null);
					erroRegistro.setRetornoErro(mensagemErroInterno);
					erroRegistro.setDadosBasicos(usuario, true);
					trx.insert(erroRegistro, usuario);
					pagamento.setRetornoFalha(mensagemErroInterno);
				}
				// A failed attempt always clears the authorization text so only the failure
				// remains.
				pagamento.setRetornoAutorizacao(null);
			}

			pagamento.setStatus(status);
			if(!unsave) trx.update(pagamento, usuario);
			if (closeConnection && !unsave) {
				trx.commitTransaction();
			}

			return pagamento;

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
				if (closeConnection && !unsave) {
					trx.closeConnection();
				}
			} catch (SQLException e1) {
				e1.printStackTrace();
				throw new GenericException(e1);
			}
		}
	}

	
	/**
	 * Authorizes a card sale through Braspag's REST API with merchant id and key headers. The full
	 * card data is posted as JSON, and only a response status that converts to AUTORIZADO is
	 * accepted. Unlike the other gateways, every failure rolls back and is thrown, so nothing is
	 * recorded on the payment.
	 */
	private PagamentoCartao processAuthorizationBraspag(PagamentoCartao pagamento, CartaoCreditoGateway gateway, Usuario usuario, boolean unsave, Transaction trx) throws GenericException, RemoteException {
		boolean closeConnection = false;
		
		if (trx == null) {
			trx = DataModulo.newTransaction();
			closeConnection = true;
		}
		
		try {
			// The default SSL context of the whole JVM is replaced before the HTTPS call; every
			// later connection in the process uses it.
			trustSelfSignedSSL();
			
			trx.startTransaction();

			CartaoCredito cartao = new CartaoCredito();
			cartao.setIdCartaoCredito(pagamento.getIdCartaoCredito());
			cartao = findByPrimaryKey(cartao, trx, usuario);

			Perfil perfil = new Perfil();
			perfil.setIdPerfil(cartao.getIdPerfil());
			perfil = findByPrimaryKey(perfil, usuario);
			
			// The resolver gives the transactional base URL for the gateway; "sales/" is the sale
			// resource.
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
			// The payment id is the merchant order id, so the sale can be traced back to this row.
			if(pagamento.getIdPagamentoCartao() != null)
				sale.setMerchantOrderId(pagamento.getIdPagamentoCartao().toString());
			
			//Create Customer
			BraspagCustomer customer = new BraspagCustomer();
			customer.setName(perfil.getNome());
			sale.setCustomer(customer);
			
			// The amount goes in cents. 123.45 times 100, rounded to two decimals, is 12345.00,
			// and the cast gives 12345.
			Integer amount = (int) FinanceiroUtil.multiplica(pagamento.getValorPagamento(), (double)100 , 2);
			//Create payment
			BraspagPayment payment = new BraspagPayment();
			payment.setType("CreditCard");
			payment.setAmount(amount);
			// The gateway's acquirer name is mapped to Braspag's provider name; unknown names
			// become "Simulado".
			payment.setProvider(convertProviderBraspag(gateway.getAdquirente()));
			payment.setInstallments(pagamento.getNumeroParcelas());
			
			sale.setPayment(payment);
			
			CartaoCreditoSecure cartaoSecured = getSecureCartaoCredito(cartao, true);
			
			BraspagCreditCard creditCard = new BraspagCreditCard();
			creditCard.setCardNumber(cartaoSecured.getNumeroCartao());
			creditCard.setHolder(cartaoSecured.getTitularCartao());
			creditCard.setExpirationDate(cartaoSecured.getDataValidade());
			creditCard.setSecurityCode(cartaoSecured.getCodigoSeguranca());
			// The stored brand is converted to Braspag's brand name by CartaoCredito.
			creditCard.setBrand(CartaoCredito.convertBandeiraBraspag(cartaoSecured.getBandeira()));
			
			payment.setCreditCard(creditCard);
			
			// BraspagJsonSkipField excludes the fields it marks from both the request and the
			// parsed response.
			Gson gson = new GsonBuilder()
					.setExclusionStrategies(new BraspagJsonSkipField())
					.create();
			String jsonObject = gson.toJson(sale);
			
			ClientResponse response = null;
			response = builder.post(ClientResponse.class,
					jsonObject);
			
			int httpStatus = response.getStatus(); 
			// Only 200 and 201 count as success; otherwise the status text and Braspag's first
			// error are joined into the exception message.
			if(!this.validateHttpStatusCodeBraspag(httpStatus)){
				String errorMessage = this.getHttpStatusCodeMessageBraspag(httpStatus);
				String retError = response.getEntity(String.class);
				errorMessage += "\n" + getHttpErrorMessageBraspag(retError);
				
				throw new GenericException(errorMessage);
			}
			
			String retorno = response.getEntity(String.class);
			
			BraspagSale saleRetorno = gson.fromJson(retorno, BraspagSale.class);
			
			if(saleRetorno==null)
				throw new GenericException("Erro ao obter retorno do pagamento");
			
			if(saleRetorno.getPayment()==null)
				throw new GenericException("Não foi possível obter os dados do pagamento");
			
			// Braspag's numeric status is mapped by convertStatusBraspag, and anything but
			// AUTORIZADO is refused, CONFIRMADO included.
			String statusPagamento = convertStatusBraspag(saleRetorno.getPayment().getStatus());
			if(!PagamentoCartao.AUTORIZADO.equals(statusPagamento))
				throw new GenericException("Pagamento não autorizado pela Adquirente");
			
			// The raw JSON response is stored as the authorization text, and the Braspag payment
			// id becomes the payment code used by capture and void.
			pagamento.setRetornoAutorizacao(retorno);
			pagamento.setCodigoPagamento(saleRetorno.getPayment().getPaymentId());
			pagamento.setStatus(PagamentoCartao.AUTORIZADO);
			pagamento.setDataConfirmacao(DateUtil.getTimestamp());
			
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

		// The return sits after the finally block and is reached only when nothing was thrown.
		return pagamento;
	}
	
	/**
	 * Accepts only 200 and 201 as success; every other status, listed or not, returns false. The
	 * status is printed to the console first.
	 */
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
	
	/**
	 * Maps an HTTP status to a short label for error messages; any status not listed gets a
	 * generic text.
	 */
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
	
	/**
	 * Maps Braspag's numeric payment status to this system's status names; a code outside the
	 * listed cases returns null, which then matches no expected status in the callers.
	 */
	public String convertStatusBraspag(int status) {
		switch (status) {
		case 0:
			return PagamentoCartao.NAO_FINALIZADO;
		case 1:
			return PagamentoCartao.AUTORIZADO;
		case 2:
			return PagamentoCartao.CONFIRMADO;
		case 3:
			return PagamentoCartao.NEGADO;
		case 10:
			return PagamentoCartao.ANULADO;
		case 11:
			return PagamentoCartao.REEMBOLSADO;
		case 12:
			return PagamentoCartao.PENDENTE;
		case 13:
			return PagamentoCartao.ABORTADO;
		case 20:
			return PagamentoCartao.PROGRAMADO;
		}
		
		return null;
	}
	
	/**
	 * Turns Braspag's JSON error array into a message. Only the first error is used and passed to
	 * translateHttpErrorMessageBraspag. An empty array gives the fixed merchant text, and text
	 * that does not parse as the array is returned unchanged.
	 */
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
	
	/**
	 * Replaces Braspag's message with a Portuguese one for the listed codes and keeps the original
	 * for any other code. The result always starts with the code, so 126 gives "126 - A data de
	 * validade do cartão de crédito é inválida".
	 */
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
	
	/**
	 * Maps the gateway's acquirer code to Braspag's provider name; a null or unknown code falls
	 * back to "Simulado", the same as "TESTE".
	 */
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
			
			// The receipts are created only when the gateway step left the payment CONFIRMADO; a
			// payment left AUTORIZADO or ABORTADO returns without receipts. Both steps share the
			// transaction, so a failure in the receipts also undoes the confirmation.
			pagamento = confirmarPagamentoCartao(pagamento, usuario, trx);
			
			if(PagamentoCartao.CONFIRMADO.equals(pagamento.getStatus()))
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

			// unsave is false, so the gateway step writes its own update; the payment is then
			// stamped and written once more.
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

	/**
	 * Checks the payment's transactions and asks its gateway to capture or confirm it. If no
	 * linked transaction is ATIVO and ABERTO or PARCIAL, the payment is marked ABORTADO without
	 * calling the gateway. Otherwise the installment projection is computed and the per-gateway
	 * method chosen by name; an unknown gateway returns the payment unchanged.
	 */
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

			// Only transactions still open or partly paid count; paid or cancelled ones cannot be
			// received by this payment.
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
			// The ABORTADO update is written even when unsave is true; only the commit depends on
			// unsave.
			if(transacoes.isEmpty()){
				pagamento.setStatus(PagamentoCartao.ABORTADO);
				pagamento.setRetornoFalha("Não há transações abertas para pagamento. Este pagamento no cartão foi abortado.");
				pagamento.setDadosBasicos(usuario, false);
				trx.update(pagamento, usuario);
				if (closeConnection && !unsave)
					trx.commitTransaction();

				return pagamento;
			}
			
			CartaoCreditoGateway gateway = new CartaoCreditoGateway();
			gateway.setIdCartaoCreditoGateway(pagamento.getIdGateway());
			// Unlike the authorization dispatcher, the gateway is read inside the transaction.
			gateway = findByPrimaryKey(gateway, trx, usuario);
			
			// Installments are built before the gateway call, from the value, count and
			// confirmation date set during authorization; PJBank's branch then overwrites their
			// values with its own figures.
			pagamento.setParcelas(findParcelasRecebimentoCartao(pagamento, gateway, usuario, trx));
			
			if(CartaoCreditoGateway.BRASPAG.equals(gateway.getGateway())){
				pagamento = processCaptureBraspag(pagamento, gateway, usuario, unsave, trx);
			} else if(CartaoCreditoGateway.PJBANK.equals(gateway.getGateway())){
				pagamento = processConfirmacaoPjBank(pagamento, gateway, usuario, unsave, trx);
			} else if(CartaoCreditoGateway.MAXIPAGO.equals(gateway.getGateway())){
				pagamento = processConfirmacaoMaxipago(pagamento, gateway, usuario, unsave, trx);
			} else if("CIELO".equals(gateway.getGateway())){
				pagamento = processCaptureCielo(pagamento, gateway, usuario, unsave, trx);
			} else if(CartaoCreditoGateway.ASAAS.equals(gateway.getGateway())){
				pagamento = processCaptureAsaas(pagamento, gateway, usuario, unsave, trx);
			} else if(CartaoCreditoGateway.GETNET.equals(gateway.getGateway())){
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
				// A transaction opened here is always closed, even when unsave prevented the
				// commit.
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
   * Confirms an Asaas charge by looking it up by invoice number. CONFIRMED at Asaas makes the
   * payment CONFIRMADO with the current time; any other result, or a failed lookup, is thrown with
   * the message found, so nothing is written. Both Asaas ids must be present before a transaction
   * is opened.
   */
  private PagamentoCartao processCaptureAsaas(PagamentoCartao pagamentoCartao, CartaoCreditoGateway gateway,
      Usuario user, boolean unsave, Transaction trx) throws GenericException {
    if (Validate.isNullOrEmpty(pagamentoCartao.getAsaasCobrancaId()))
      throw new GenericException("O pagamento não possui o código de cobrança da integradora (cobrança ID)");
    if (Validate.isNullOrEmpty(pagamentoCartao.getAsaasInvoiceNumber()))
      throw new GenericException("O pagamento não possui o código de cobrança da integradora (invoice number)");
    boolean closeConnection = false;
    if (trx == null) {
      trx = DataModulo.newTransaction();
      closeConnection = true;
    }
    try {
      trx.startTransaction();
      // nstatus starts from the current status and is reset to it on failure, so the check below
      // stops everything but a confirmed charge.
      String nstatus = pagamentoCartao.getStatus();

      String mensagemRetorno = "Erro durante a operação de captura (sem resposta)";
      try {
        BoletoGateway bg = new BoletoGateway();
        bg.setIdBoletoGateway(gateway.getIdBoletoGateway());
        bg = findByPrimaryKey(bg, user);
        // The boleto gateway supplies environment and API key, as in the authorization.
        AsaasCobrancaConsultaUnicaResponse cobranca = AsaasService.getInstance()
            .consultarCobranca(pagamentoCartao.getAsaasInvoiceNumber(),
                bg.getAmbiente(), bg.getAsaasTokenApi());
        if (cobranca == null)
          throw new GenericException("Nenhum registro de pagamento de cartão encontrado na integradora (" + pagamentoCartao.getAsaasInvoiceNumber() + ")");

        if ("CONFIRMED".equals(cobranca.getStatus())) {
          nstatus = PagamentoCartao.CONFIRMADO;
          mensagemRetorno = "Sucesso na operação";
        } else
          throw new GenericException("O pagamento não foi confirmado pela integradora de cartão de crédito");
      } catch (Exception e) {
        mensagemRetorno = e.getMessage();
        nstatus = pagamentoCartao.getStatus();
      }
      // Errors caught above are rethrown here and roll back the transaction.
      if (!PagamentoCartao.CONFIRMADO.equals(nstatus)) {
        throw new GenericException(mensagemRetorno);
      }
      pagamentoCartao.setStatus(nstatus);
      pagamentoCartao.setDataConfirmacao(DateUtil.getTimestamp());
      pagamentoCartao.setRetornoAutorizacao(mensagemRetorno);

      if (!unsave)
        trx.update(pagamentoCartao, user);

      if (closeConnection && !unsave)
        trx.commitTransaction();

      return pagamentoCartao;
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
  }

  /**
   * Confirms a Cielo payment by querying it by payment id. It must have an id, be captured and
   * have status 2 to become CONFIRMADO; any failure sets ABORTADO and stores the error text
   * instead of throwing. In both cases the confirmation time and message are written unless unsave
   * is set.
   */
  private PagamentoCartao processCaptureCielo(PagamentoCartao pagamentoCartao, CartaoCreditoGateway gateway,
      Usuario user, boolean unsave, Transaction trx) throws GenericException {
    boolean closeConnection = false;
    if (trx == null) {
      trx = DataModulo.newTransaction();
      closeConnection = true;
    }
    try {
      trx.startTransaction();
      String nstatus = pagamentoCartao.getStatus();

      String mensagemRetorno = "Erro durante a operação de captura (sem resposta)";
      try {
        Sale retorno = CieloServiceImpl.getInstance().consultaPagamentoByPaymentId(gateway,
            pagamentoCartao);
        if (retorno == null)
          throw new GenericException(mensagemRetorno);
        else {
          if (retorno.getPayment() == null || Validate.isNullOrEmpty(retorno.getPayment().getPaymentId())) {
            throw new GenericException("Erro durante operação de confirmação de compra com cartão [paymentid null]");
          } else if (!retorno.getPayment().isCapture()) {
            throw new GenericException("Erro durante operação de confirmação de compra com cartão [not captured]");
          } else if (retorno.getPayment().getStatus().intValue() != 2) {
            throw new GenericException("Erro durante operação de confirmação de compra com cartão [status != 2]");
          } else {
            nstatus = PagamentoCartao.CONFIRMADO;
            mensagemRetorno = "Sucesso na operação";
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
        mensagemRetorno = e.getMessage();
        // Unlike the Asaas and Getnet captures, a failed check downgrades the payment to ABORTADO
        // instead of throwing.
        nstatus = PagamentoCartao.ABORTADO;
      }
      pagamentoCartao.setStatus(nstatus);
      pagamentoCartao.setDataConfirmacao(DateUtil.getTimestamp());
      pagamentoCartao.setRetornoAutorizacao(mensagemRetorno);

      if (!unsave)
        trx.update(pagamentoCartao, user);

      if (closeConnection && !unsave)
        trx.commitTransaction();

      return pagamentoCartao;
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
  }

  private PagamentoCartao processCaptureGetnet(PagamentoCartao pagamentoCartao, CartaoCreditoGateway gateway,
      Usuario user, boolean unsave, Transaction trx) throws GenericException {
    // A payment already CONFIRMADO, as Getnet authorization sets for APPROVED charges, is returned
    // at once without a remote call or transaction.
    if (PagamentoCartao.CONFIRMADO.equals(pagamentoCartao.getStatus()))
      return pagamentoCartao;
    boolean closeConnection = false;
    if (trx == null) {
      trx = DataModulo.newTransaction();
      closeConnection = true;
    }
    try {
      trx.startTransaction();
      String nstatus = pagamentoCartao.getStatus();

      String mensagemRetorno = "Erro durante a operação de captura (sem resposta)";
      Timestamp dataConfirmacao = null;
      try {
        // The SwaPayManager instance goes with the request, as in authorization and tokenization.
        GetnetConfirmacaoPagamentoResponse retorno = GetnetService.getInstance()
            .processaConfirmacaoPagamentoCartaoCredito(pagamentoCartao, gateway,
                user, ObjectManagerServerCache.getInstance()
                    .getInstance(SwaPayManager.class));
        if (retorno == null)
          throw new GenericException(mensagemRetorno);
        else {
          if (Validate.isNullOrEmpty(retorno.getPaymentId())) {
            throw new GenericException("Erro durante operação de confirmação de compra com cartão [paymentid null]");
          } else if (!"CONFIRMED".equals(retorno.getStatus())) {
            throw new GenericException("Erro durante operação de confirmação de compra com cartão [not captured]");
          } else {
            nstatus = PagamentoCartao.CONFIRMADO;
            mensagemRetorno = "Sucesso na operação";
            try {
              // Getnet's confirmation date is used when Timestamp.valueOf can parse it, which
              // needs the "yyyy-mm-dd hh:mm:ss" form; a parse failure leaves it null and the
              // current time is used below.
              dataConfirmacao = Timestamp.valueOf(retorno.getCreditConfirm().getConfirmDate());
            } catch (Exception e) {
            }
          }
        }
      } catch (Exception e) {
        // A failed confirmation keeps the previous status and is thrown below, so nothing is
        // written.
        mensagemRetorno = e.getMessage();
        nstatus = pagamentoCartao.getStatus();
      }
      if (!PagamentoCartao.CONFIRMADO.equals(nstatus)) {
        throw new GenericException(mensagemRetorno);
      }
      if (dataConfirmacao == null)
        dataConfirmacao = DateUtil.getTimestamp();
      pagamentoCartao.setStatus(nstatus);
      pagamentoCartao.setDataConfirmacao(dataConfirmacao);
      pagamentoCartao.setRetornoAutorizacao(mensagemRetorno);

      if (!unsave)
        trx.update(pagamentoCartao, user);

      if (closeConnection && !unsave)
        trx.commitTransaction();

      return pagamentoCartao;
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
  }

  // Maxipago: confirma o pagamento sem consultar a integradora
  private PagamentoCartao processConfirmacaoMaxipago(PagamentoCartao pagamentoCartao, CartaoCreditoGateway gateway,
      Usuario user, boolean unsave, Transaction trx) throws GenericException {
    // Marks the payment CONFIRMADO with the current time without contacting Maxipago, and writes
    // it unless unsave is set.
    boolean closeConnection = false;
    if (trx == null) {
      trx = DataModulo.newTransaction();
      closeConnection = true;
    }
    try {
      trx.startTransaction();
      String nstatus = PagamentoCartao.CONFIRMADO;

      String mensagemRetorno = "Sucesso na operação.";

      if (!PagamentoCartao.CONFIRMADO.equals(nstatus)) {
        throw new GenericException(mensagemRetorno);
      }
      pagamentoCartao.setStatus(nstatus);
      pagamentoCartao.setDataConfirmacao(DateUtil.getTimestamp());

      if (!unsave)
        trx.update(pagamentoCartao, user);

      if (closeConnection && !unsave)
        trx.commitTransaction();

      return pagamentoCartao;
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
  }

  /**
   * Confirms a PJBank payment from its statement entry, looked up by the TID stored as payment
   * code. The entry's order number must equal this payment's id, and it confirms only when it has
   * a TID and autorizada is 1. On confirmation the transaction date, when given, becomes the
   * confirmation date and each projected installment takes PJBank's value, fee, net value and
   * credit date. A missing entry or an unconfirmed one is thrown, so nothing is written.
   */
  private PagamentoCartao processConfirmacaoPjBank(PagamentoCartao pagamentoCartao, CartaoCreditoGateway gateway,
      Usuario user, boolean unsave, Transaction trx) throws GenericException, RemoteException {
    boolean closeConnection = false;
    if (trx == null) {
      trx = DataModulo.newTransaction();
      closeConnection = true;
    }
    try {
      trx.startTransaction();

      // Buscar Cartao de Crédito
      CartaoCredito cartao = new CartaoCredito();
      cartao.setIdCartaoCredito(pagamentoCartao.getIdCartaoCredito());
      cartao = findByPrimaryKey(cartao, trx, user);
      Perfil perfil = new Perfil();
      perfil.setIdPerfil(cartao.getIdPerfil());
      perfil = findByPrimaryKey(perfil, user);
      PJBankRetornoPagamentoCartaoExtrato retorno = PJBankServiceImpl.getInstance().cartaoExtratoPorIdentificador(
          pagamentoCartao.getCodigoPagamento(), gateway.get_pjbankChave(), gateway.get_pjbankCredencial(),
          gateway.get_ambiente());

      String nstatus = pagamentoCartao.getStatus();

      String mensagemRetorno = "Erro durante a operação de consulta de extrato (sem resposta)";
      if (retorno != null) { // Só confirma se tiver extrato
        // A mismatching order number means the TID belongs to another payment and stops the
        // confirmation.
        if (retorno.getPedido_numero().intValue() != pagamentoCartao.getIdPagamentoCartao().intValue()) {
          throw new GenericException("Erro durante a operação de consulta de extrato (Pedido número difere)");
        }
        if (!Validate.isNullOrEmpty(retorno.getTid()) && Validate.eq(retorno.getAutorizada(), 1))
          nstatus = PagamentoCartao.CONFIRMADO;
      }
      if (PagamentoCartao.CONFIRMADO.equals(nstatus)) {

        pagamentoCartao.setStatus(nstatus);
        pagamentoCartao.setDataConfirmacao(DateUtil.getTimestamp());
        // Pega a data da transação que vem na consulta
        if (retorno.getDataTransacao() != null)
          pagamentoCartao.setDataConfirmacao(DateUtil.getTimestamp(retorno.getDataTransacao()));

        // Installments are updated only when both the local projection and PJBank's list are
        // non-empty.
        if (Validate.isNotEmpty(pagamentoCartao.getParcelas()) && Validate.isNotEmpty(retorno.getDados_parcela())) {
          // dados parcela
          for (RecebimentoCartaoParcela parc : pagamentoCartao.getParcelas()) {
            // The local installment number is the part before the slash: "2/6" gives 2, which is
            // then matched against PJBank's installment number.
            Integer parcela = Integer.parseInt(parc.getNumeroParcela().split("/")[0]);
            for (PJBankRetornoPagamentoCartaoParcela pjParc : retorno.getDados_parcela()) {
              // Pega a parcela certa
              if (parcela == pjParc.getNm_parcela()) {
                if (pjParc.getValor() != null)
                  parc.setValorParcela(pjParc.getValor());
                if (pjParc.getTarifa() != null)
                  parc.setValorTaxa(pjParc.getTarifa());
                if (pjParc.getValor_liquido() != null) {
                  parc.setValorPrevisto(pjParc.getValor_liquido());
                  parc.setValorPago(pjParc.getValor_liquido());
                }
                if (pjParc.getDataPrevisaoCredito() != null)
                  parc.setDataPrevConciliacao(pjParc.getDataPrevisaoCredito());

                System.out.println("parc.getValorTaxa() " + parc.getValorTaxa());
                System.out.println("parc.getValorParcela() " + parc.getValorParcela());
                // Calcular a taxa
                double valorTaxa = parc.getValorTaxa() == null ? 0D : parc.getValorTaxa();
                double valorParcela = parc.getValorParcela() == null ? 0D : parc.getValorParcela();
                // The fee percentage is computed only when both fee and installment value are
                // non-zero: a fee of 3.50 on 100.00 gives 350.00 / 100.00 = 3.50.
                if (valorTaxa != 0D && valorParcela != 0D) { // Só calcula se
                                                             // tiver os 2
                                                             // valores
                  parc.setTaxa(FinanceiroUtil.divide(FinanceiroUtil.multiplica(parc.getValorTaxa(), 100d, 2),
                      parc.getValorParcela(), 2));
                }
              }
            }
          }
        }

        // Only the payment is updated here; the changed installments are inserted later by
        // efetivarPagamentoCartao.
        if (!unsave)
          trx.update(pagamentoCartao, user);

        if (closeConnection && !unsave)
          trx.commitTransaction();

      } else
        throw new GenericException(mensagemRetorno);

      return pagamentoCartao;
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
  }

  /**
   * Builds the projected card installments for a payment through TransacaoManager, from the
   * gateway's receipt type, the payment's value and installment count, its confirmation date and
   * one linked transaction.
   */
  private ArrayList<RecebimentoCartaoParcela> findParcelasRecebimentoCartao(PagamentoCartao pagamentoCartao,
      CartaoCreditoGateway gateway, Usuario user, Transaction trx) throws RemoteException, GenericException {
    TransacaoManager tm = ObjectManagerServerCache.getInstance()
        .getInstance(TransacaoManager.class);
    // Only one linked transaction is passed, even when the payment covers several.
    Transacao transacao = findTransacaoPagamento(pagamentoCartao, trx);
    TipoRecebimento tr = new TipoRecebimento();
    tr.setIdTipoRecebimento(gateway.getIdTipoRecebimento());
    tr = findByOnlyPrimaryKey(tr, trx, user);
    ArrayList<RecebimentoCartaoParcela> parcelas = tm.criarParcelasRecebimentoCartao(tr,
        pagamentoCartao.getValorPagamento(), pagamentoCartao.getNumeroParcelas(),
        DateUtil.getSQLDate(pagamentoCartao.getDataConfirmacao()), transacao, user);
    return parcelas;
  }

  private Transacao findTransacaoPagamento(PagamentoCartao pagamentoCartao, Transaction trx)
      throws RemoteException, GenericException {
    String where = " t.id_transacao in(select " + "\t\t\t\t\tpct.id_transacao " + "\t\t\t\tfrom"
        + "\t\t\t\t\ttb_pagamento_cartao_transacao pct" + "\t\t\t\twhere "
        + "\t\t\t\t\tpct.id_transacao = t.id_transacao " + "\t\t\t\t\tand pct.id_pagamento_cartao = "
        + pagamentoCartao.getIdPagamentoCartao() + ")";
    // findByPrimaryKey with a where clause returns a single Transacao linked to the payment, with
    // no user.
    return findByPrimaryKey(new Transacao(), trx, null, where);
  }

	/**
	 * Captures an authorized Braspag sale with an empty PUT to its capture URL. The response
	 * status must convert to CONFIRMADO; the raw JSON is then kept as capture text and the payment
	 * confirmed with the current time. The om flag works like unsave elsewhere, and every failure
	 * rolls back and is thrown.
	 */
	private PagamentoCartao processCaptureBraspag(PagamentoCartao pagamento, CartaoCreditoGateway gateway, Usuario usuario, boolean om, Transaction transaction) throws GenericException, RemoteException {
		boolean newTransaction = false;
		if (transaction == null) {
			transaction = DataModulo.newTransaction();
			newTransaction = true;
		}
		try {
			transaction.startTransaction();
			CartaoCredito cartao = new CartaoCredito();
			cartao.setIdCartaoCredito(pagamento.getIdCartaoCredito());
			cartao = findByPrimaryKey(cartao, transaction, usuario);
			Perfil perfil = new Perfil();
			perfil.setIdPerfil(cartao.getIdPerfil());
			perfil = findByPrimaryKey(perfil, usuario);

			// captura da venda no gateway
			String url = CartaoCreditoUrlResolver.getInstance().getUrlTransacional(gateway) + "sales/" + pagamento.getCodigoPagamento() + "/capture";
			// The sale is addressed by the payment code, which holds Braspag's payment id from
			// authorization.
			Client client = Client.create();
			WebResource webResource = client.resource(url);
			WebResource.Builder builder = webResource.type("application/json");
			builder = builder.header("MerchantId", gateway.getMerchantId());
			builder = builder.header("MerchantKey", gateway.getMerchantKey());
			Gson gson = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy[] { new BraspagJsonSkipField() }).create();
			ClientResponse response = null;
			response = builder.put(ClientResponse.class, "{}");
			int httpStatus = response.getStatus();
			if (!validateHttpStatusCodeBraspag(httpStatus)) {
				String errorMessage = getHttpStatusCodeMessageBraspag(httpStatus);
				String retError = response.getEntity(String.class);
				errorMessage = errorMessage + "\n" + getHttpErrorMessageBraspag(retError);
				throw new GenericException(errorMessage);
			}
			String retorno = response.getEntity(String.class);
			BraspagCapture capture = gson.fromJson(retorno, BraspagCapture.class);
			if (capture == null) {
				throw new GenericException("Erro ao obter retorno do pagamento");
			}
			// Capture answers are read with the BraspagCapture shape and mapped by
			// convertStatusBraspag.
			String status = convertStatusBraspag(capture.getStatus());
			if (!PagamentoCartao.CONFIRMADO.equals(status)) {
				throw new GenericException("Não foi possível realizar a Captura do Pagamento pela Adquirente");
			}
			pagamento.setRetornoCaptura(retorno);
			pagamento.setStatus(PagamentoCartao.CONFIRMADO);
			pagamento.setDataConfirmacao(DateUtil.getTimestamp());
			if (!om) {
				transaction.update(pagamento, usuario);
			}

			if (newTransaction && !om) {
				transaction.commitTransaction();
			}
		} catch (SQLException e) {
			e.printStackTrace();
			try {
				transaction.rollbackTransaction();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			throw new GenericException(e);
		} catch (Exception e) {
			e.printStackTrace();
			try {
				transaction.rollbackTransaction();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			throw new GenericException(e);
		} finally {
			try {
				if (newTransaction && !om) {
					transaction.closeConnection();
				}
			} catch (SQLException e) {
				e.printStackTrace();
				throw new GenericException(e);
			}

		}
		return pagamento;
	}

	/**
	 * Cancels a card payment: first the receipts linked to it are cancelled, then the gateway is
	 * asked to cancel the charge, and the payment is stamped and written. Both steps share the
	 * transaction, so a gateway method that throws also undoes the receipt cancellation. The
	 * Getnet, Maxipago and Asaas methods record their own failures and keep the previous status
	 * instead of throwing.
	 */
	@Override
	public PagamentoCartao cancelarPagamentoCartao(PagamentoCartao pagamento, Usuario usuario, Transaction trx) throws GenericException, RemoteException {
		boolean newTrx = false;
		if (trx == null) {
			trx = DataModulo.newTransaction();
			newTrx = true;
		}
		try {
			trx.startTransaction();
			// efetiva o cancelamento da entidade
			efetivarCancelamentoPagamentoCartao(pagamento, null, null, usuario, trx);
			// cancelar cobrança no gateway
			pagamento = cancelPagamentoToGateway(pagamento, usuario, false, trx);
			// The payment is written once more with the user's audit data after the gateway step's
			// own update.
			pagamento.setDadosBasicos(usuario, false);
			trx.update(pagamento, usuario);
			if (newTrx) {
				trx.commitTransaction();
			}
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
				if (newTrx) {
					trx.closeConnection();
				}
			} catch (SQLException e) {
				e.printStackTrace();
				throw new GenericException(e);
			}

		}
		return pagamento;
	}

	/**
	 * Cancels every active receipt linked to a payment through TransacaoManager, with a default
	 * reason when none is given and the current time when no date is given. NFS-e validation on
	 * cancellation runs unless the organization's configuration sets
	 * naoValidarNfseCancelamentoTransacao to 1.
	 */
	private void efetivarCancelamentoPagamentoCartao(PagamentoCartao pagamento, String motivo, Date dataCancelamento, Usuario usuario, Transaction transaction) throws GenericException {
		boolean newTransaction = false;
		if (transaction == null) {
			transaction = DataModulo.newTransaction();
			newTransaction = true;
		}
		try {
			transaction.startTransaction();

			// verifica as configurações do sistema
			ConfiguracaoFinanceiro config = new ConfiguracaoFinanceiro();
			// The configuration is read for the user's organization, which for webhooks is the
			// organization set by chargebackFromWebhook.
			config.setId_org(usuario.getId_org());
			config = findByCache(config, usuario);
			PagamentoCartaoRecebimento pcr = new PagamentoCartaoRecebimento();
			pcr.setIdPagamentoCartao(pagamento.getIdPagamentoCartao());
			// Only links whose status is ATIVO are followed, so an already cancelled receipt is
			// not cancelled twice.
			pcr.set_status("ATIVO");
			ArrayList<PagamentoCartaoRecebimento> recebimentos = super.findByOthersFields(pcr, transaction, usuario);
			TransacaoManager tm = ObjectManagerServerCache.getInstance().getInstance(TransacaoManager.class);
			if (Validate.isNotEmpty(recebimentos)) {
				for (PagamentoCartaoRecebimento rec : recebimentos) {
					TransacaoRecebimento tr = new TransacaoRecebimento();
					tr.setIdTransacaoRecebimento(rec.getIdTransacaoRecebimento());
					tr = super.findByOnlyPrimaryKey(tr, transaction, usuario);
					if (Validate.isNullOrEmpty(motivo)) {
						motivo = "Cancelado automaticamente a partir do cancelamento do pagamento por cartão.";
					}
					// A webhook's cancellation date becomes the cancellation timestamp; without it
					// the current time is used.
					Timestamp data = dataCancelamento != null ? DateUtil.getTimestamp(dataCancelamento) : DateUtil.getTimestamp();
					tr.setMotivo(motivo);
					transaction.update(tr, usuario);
					// The reason is saved on the receipt before cancelarRecebimento runs, and the
					// last argument turns NFS-e validation on or off.
					tm.cancelarRecebimento(tr, motivo, data, usuario, transaction, (!Validate.eq(config.getNaoValidarNfseCancelamentoTransacao(), 1)));
				}
			}

			if (newTransaction) {
				transaction.commitTransaction();
			}
		} catch (SQLException e) {
			e.printStackTrace();
			try {
				transaction.rollbackTransaction();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			throw new GenericException(e);
		} catch (Exception e) {
			e.printStackTrace();
			try {
				transaction.rollbackTransaction();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			throw new GenericException(e);
		} finally {
			try {
				if (newTransaction) {
					transaction.closeConnection();
				}
			} catch (SQLException e) {
				e.printStackTrace();
				throw new GenericException(e);
			}

		}
	}

	/**
	 * Asks the payment's gateway to cancel the charge, choosing the method by name among BRASPAG,
	 * PJBANK, MAXIPAGO, ASAAS and GETNET; any other gateway, CIELO included, returns the payment
	 * unchanged.
	 */
	public PagamentoCartao cancelPagamentoToGateway(PagamentoCartao pagamento, Usuario usuario, boolean om, Transaction transaction) throws GenericException, RemoteException {
		boolean newTransaction = false;
		if (transaction == null) {
			transaction = DataModulo.newTransaction();
			newTransaction = true;
		}
		try {
			transaction.startTransaction();
			CartaoCreditoGateway gateway = new CartaoCreditoGateway();
			gateway.setIdCartaoCreditoGateway(pagamento.getIdGateway());
			gateway = findByPrimaryKey(gateway, transaction, usuario);
			if (CartaoCreditoGateway.BRASPAG.equals(gateway.getGateway())) {
				pagamento = processCancelBraspag(pagamento, gateway, usuario, om, transaction);
			} else if (CartaoCreditoGateway.PJBANK.equals(gateway.getGateway())) {
				pagamento = processCancelPjBank(pagamento, gateway, usuario, om, transaction);
			} else if (CartaoCreditoGateway.MAXIPAGO.equals(gateway.getGateway())) {
				pagamento = processCancelMaxipago(pagamento, gateway, usuario, om, transaction);
			} else if (CartaoCreditoGateway.ASAAS.equals(gateway.getGateway())) {
				pagamento = processCancelAsaas(pagamento, gateway, usuario, om, transaction);
			} else if (CartaoCreditoGateway.GETNET.equals(gateway.getGateway())) {
				pagamento = processCancelGetnet(pagamento, gateway, usuario, om, transaction);
			}

			// The commit depends on om, but a transaction opened here is closed in either case.
			if (newTransaction && !om) {
				transaction.commitTransaction();
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				transaction.rollbackTransaction();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			throw new GenericException(e);
		} finally {
			try {
				if (newTransaction) {
					transaction.closeConnection();
				}
			} catch (SQLException e) {
				e.printStackTrace();
				throw new GenericException(e);
			}

		}
		return pagamento;
	}

	/**
	 * Cancels a Getnet charge, allowed only on the day the payment was confirmed; another day
	 * throws and rolls back. A CANCELED answer makes the payment ANULADO; DENIED, ERROR, a missing
	 * answer or any other status keep the previous status. The result text is stored as capture
	 * text with a "Cancelamento: " prefix, and the confirmation time is overwritten with now even
	 * when the cancellation failed.
	 */
	private PagamentoCartao processCancelGetnet(PagamentoCartao pagamento, CartaoCreditoGateway gateway, Usuario usuario, boolean om, Transaction transaction) throws GenericException {
		boolean newTransaction = false;
		if (transaction == null) {
			transaction = DataModulo.newTransaction();
			newTransaction = true;
		}
		try {
			transaction.startTransaction();
			CartaoCredito cartao = new CartaoCredito();
			cartao.setIdCartaoCredito(pagamento.getIdCartaoCredito());
			cartao = findByPrimaryKey(cartao, transaction, usuario);
			Perfil perfil = new Perfil();
			perfil.setIdPerfil(cartao.getIdPerfil());
			perfil = findByPrimaryKey(perfil, usuario);

			// o cancelamento só é aceito no mesmo dia da confirmação
			if (DateUtil.compareOnlyDates(pagamento.getDataConfirmacao(), DateUtil.getCurrentDate()) != 0){
				throw new GenericException("Não foi possível realizar a Anulação do Pagamento pela Adquirente. O cancelamento só é possivel até as 23:59 do dia de captura.");
			}
				

			// processar cancelamento
			String status = pagamento.getStatus();
			// The default message applies only when no later step sets another one.
			String mensagemRetorno = "Erro durante a operação de cancelamento (sem resposta)";
			try {
				GetnetCartaoCreditoCancelamentoResponse response = GetnetService.getInstance().cancelaRecebimentoCartao(pagamento, gateway, usuario, ObjectManagerServerCache.getInstance().getInstance(SwaPayManager.class));
				if (response != null && !Validate.isNullOrEmpty(response.getStatus())) {
					// DENIED and ERROR are turned into exceptions whose messages become the stored
					// result; ERROR uses Getnet's own message when present.
					if ("DENIED".equals(response.getStatus())) {
						throw new GenericException("Ocorre um erro ao cancelar o pagamento.\nSomente é possível cancelar pagamentos efetuados na data atual [Acesso negado]");
					} else {
						if ("ERROR".equals(response.getStatus())) {
							throw new GenericException(
									response.getCreditCancel() != null && !Validate.isNullOrEmpty(response.getCreditCancel().getMessage()) ? response.getCreditCancel().getMessage() : "Ocorreu um erro ao cancelar o pagamento [Error]");
						}
					}
					if ("CANCELED".equals(response.getStatus())) {
						status = PagamentoCartao.ANULADO;
						mensagemRetorno = "Pagamento cancelado " + (response.getCreditCancel() != null && !Validate.isNullOrEmpty(response.getCreditCancel().getMessage()) ? response.getCreditCancel().getMessage() : "");
					}
				} else {
					throw new GenericException("Ocorreu um erro ao cancelar o pagamento [Retorno null]");
				}
				// A status that is neither an error nor CANCELED also ends here as a failure.
				if (!PagamentoCartao.ANULADO.equals(status)) {
					throw new GenericException("Não foi possível realizar a Anulação do Pagamento pela Adquirente: " + mensagemRetorno);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Failures are absorbed: the previous status stays and only the message is kept.
				status = pagamento.getStatus();
				mensagemRetorno = e.getMessage();
			}
			pagamento.setRetornoCaptura("Cancelamento: " + mensagemRetorno);
			pagamento.setStatus(status);
			pagamento.setDataConfirmacao(DateUtil.getTimestamp());
			if (!om) {
				transaction.update(pagamento, usuario);
			}

			if (newTransaction && !om) {
				transaction.commitTransaction();
			}
		} catch (SQLException e) {
			e.printStackTrace();
			try {
				transaction.rollbackTransaction();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			throw new GenericException(e);
		} catch (Exception e) {
			e.printStackTrace();
			try {
				transaction.rollbackTransaction();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			throw new GenericException(e);
		} finally {
			try {
				if (newTransaction && !om) {
					transaction.closeConnection();
				}
			} catch (SQLException e) {
				e.printStackTrace();
				throw new GenericException(e);
			}

		}
		return pagamento;

	}

	/**
	 * Cancels an Asaas card charge. The gateway must point at a boleto gateway and the payment
	 * must carry both Asaas ids, all checked before the transaction starts. A charge already
	 * REFUNDED at Asaas becomes ANULADO; otherwise a cancellation is requested once and its answer
	 * checked. Errors keep the previous status and store the message as capture text.
	 */
	private PagamentoCartao processCancelAsaas(PagamentoCartao pagamento, CartaoCreditoGateway gateway, Usuario usuario, boolean om, Transaction transaction) throws GenericException {
		boolean newTransaction = false;
		if (transaction == null) {
			transaction = DataModulo.newTransaction();
			newTransaction = true;
		}
		try {
			if (gateway.getIdBoletoGateway() == null) {
				throw new GenericException("O gateway do cartão de crédito precisa ter uma referência com o gateway de boletos do asaas.");
			}
			if (Validate.isNullOrEmpty(pagamento.getAsaasInvoiceNumber())) {
				throw new GenericException("O registro de pagamento do cartão não possui o código de cobrança para realizar o cancelamento com a operadora de cartões (invoice-number).");
			}
			if (Validate.isNullOrEmpty(pagamento.getAsaasCobrancaId())) {
				throw new GenericException("O registro de pagamento do cartão não possui o código de cobrança para realizar o cancelamento com a operadora de cartões (cobranca-id).");
			}
			// The transaction starts only after the preconditions; a failed precondition still
			// reaches the rollback in the catch.
			transaction.startTransaction();
			// processar cancelamento
			String status = pagamento.getStatus();
			String mensagemRetorno = "Erro durante a operação de cancelamento (sem resposta)";
			try {
				BoletoGateway bg = new BoletoGateway();
				bg.setIdBoletoGateway(gateway.getIdBoletoGateway());
				bg = findByPrimaryKey(bg, usuario);
				// Asaas is queried first so a charge refunded elsewhere is recognized without a
				// second request.
				AsaasCobrancaConsultaUnicaResponse cobranca = AsaasService.getInstance().consultarCobranca(pagamento.getAsaasInvoiceNumber(), bg.getAmbiente(), bg.getAsaasTokenApi());
				System.out.println(cobranca);
				if ("REFUNDED".equals(cobranca.getStatus())) {
					status = PagamentoCartao.ANULADO;
					mensagemRetorno = "Pagamento cancelado com a operadora.";
				} else {
					// asaasCancelamentoSolicitado prevents asking Asaas twice; on a repeat call
					// the status of the query above is checked instead.
					if (!Validate.eq(pagamento.getAsaasCancelamentoSolicitado(), 1)) {
						cobranca = AsaasService.getInstance().cancelarCobrancaCartao(pagamento.getAsaasCobrancaId(), bg.getAmbiente(), bg.getAsaasTokenApi());
					}
					// The flag is set before the outcome is known, so later calls only query.
					pagamento.setAsaasCancelamentoSolicitado(1);
					if ("REFUNDED".equals(cobranca.getStatus())) {
						status = PagamentoCartao.ANULADO;
						mensagemRetorno = "Pagamento cancelado com a operadora.";
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				status = pagamento.getStatus();
				mensagemRetorno = e.getMessage();
			}
			pagamento.setRetornoCaptura("Cancelamento: " + mensagemRetorno);
			pagamento.setStatus(status);
			// The confirmation time is overwritten only when the cancellation succeeded.
			if (PagamentoCartao.ANULADO.equals(pagamento.getStatus())) {
				pagamento.setDataConfirmacao(DateUtil.getTimestamp());
			}
			if (!om) {
				transaction.update(pagamento, usuario);
			}

			if (newTransaction && !om) {
				transaction.commitTransaction();
			}
		} catch (SQLException e) {
			e.printStackTrace();
			try {
				transaction.rollbackTransaction();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			throw new GenericException(e);
		} catch (Exception e) {
			e.printStackTrace();
			try {
				transaction.rollbackTransaction();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			throw new GenericException(e);
		} finally {
			try {
				if (newTransaction && !om) {
					transaction.closeConnection();
				}
			} catch (SQLException e) {
				e.printStackTrace();
				throw new GenericException(e);
			}

		}
		return pagamento;

	}

	/**
	 * Cancels a Maxipago charge, allowed only on the day the payment was confirmed. Response code
	 * "0" makes the payment ANULADO; any other answer keeps the previous status with Maxipago's
	 * processor and response messages. Failures are recorded as capture text instead of thrown.
	 */
	private PagamentoCartao processCancelMaxipago(PagamentoCartao pagamento, CartaoCreditoGateway gateway, Usuario usuario, boolean unsave, Transaction trx) throws GenericException {
		boolean trxIterna = false;
		if (trx == null) {
			trx = DataModulo.newTransaction();
			trxIterna = true;
		}
		try {
			trx.startTransaction();

			CartaoCredito cartao = new CartaoCredito();
			cartao.setIdCartaoCredito(pagamento.getIdCartaoCredito());
			cartao = findByPrimaryKey(cartao, trx, usuario);
			
			Perfil perfil = new Perfil();
			perfil.setIdPerfil(cartao.getIdPerfil());
			perfil = findByPrimaryKey(perfil, usuario);
			
			// A confirmation on another day throws before Maxipago is called and rolls back.
			if (DateUtil.compareOnlyDates(pagamento.getDataConfirmacao(), DateUtil.getCurrentDate()) != 0) {
				throw new GenericException("Não foi possível realizar a Anulação do Pagamento pela Adquirente. O cancelamento só é possivel até as 23:59 do dia de captura.");
			}
			String status = pagamento.getStatus();
			String mensagemRetorno = "Erro durante a operação de cancelamento (sem resposta)";
			try {
				TransactionResponse retorno = MaxipagoServiceImpl.getInstance().cancelarPagamentoCartao(gateway, pagamento);
				if (retorno != null && "0".equals(retorno.getResponseCode())) {
					status = PagamentoCartao.ANULADO;
					mensagemRetorno = "Pagamento cancelado " + retorno.getResponseMessage();
				} else if (retorno != null) {
					mensagemRetorno = retorno.getProcessorMessage() + " - " + retorno.getResponseMessage();
				}
				if (!PagamentoCartao.ANULADO.equals(status)) {
					throw new GenericException("Não foi possível realizar a Anulação do Pagamento pela Adquirente: " + mensagemRetorno);
				}
			} catch (Exception e) {
				e.printStackTrace();
				status = pagamento.getStatus();
				mensagemRetorno = e.getMessage();
			}

			pagamento.setRetornoCaptura("Cancelamento: " + mensagemRetorno);
			pagamento.setStatus(status);
			// The confirmation time is overwritten with now even when the cancellation failed.
			pagamento.setDataConfirmacao(DateUtil.getTimestamp());
			if (!unsave) {
				trx.update(pagamento, usuario);
			}
			if (trxIterna && !unsave) {
				trx.commitTransaction();
			}
			return pagamento;
		} catch (SQLException e) {
			e.printStackTrace();
			try { trx.rollbackTransaction(); } catch (SQLException e1) { e1.printStackTrace(); }
			throw new GenericException(e);
		} catch (Exception e) {
			e.printStackTrace();
			try { trx.rollbackTransaction(); } catch (SQLException e1) { e1.printStackTrace(); }
			throw new GenericException(e);
		} finally {
			try { if (trxIterna && !unsave) { trx.closeConnection(); } } catch (SQLException e1) { e1.printStackTrace(); throw new GenericException(e1); }
		}
	}
	
	/**
	 * Voids a Braspag sale with an empty PUT to its void URL. The response must convert to
	 * ANULADO; the raw JSON is then stored as capture text and the payment marked ANULADO with the
	 * current time. Every failure rolls back and is thrown.
	 */
	private PagamentoCartao processCancelBraspag(PagamentoCartao pagamento, CartaoCreditoGateway gateway, Usuario usuario, boolean unsave, Transaction trx) throws GenericException, RemoteException {
		boolean trxIterna = false;
		if (trx == null) {
			trx = DataModulo.newTransaction();
			trxIterna = true;
		}
		try {
			trustSelfSignedSSL();
			trx.startTransaction();

			CartaoCredito cartao = new CartaoCredito();
			cartao.setIdCartaoCredito(pagamento.getIdCartaoCredito());
			cartao = findByPrimaryKey(cartao, trx, usuario);
			
			Perfil perfil = new Perfil();
			perfil.setIdPerfil(cartao.getIdPerfil());
			perfil = findByPrimaryKey(perfil, usuario);
			
			String url = CartaoCreditoUrlResolver.getInstance().getUrlTransacional(gateway) + "sales/" + pagamento.getCodigoPagamento() + "/void";
			Client client = Client.create();
			// The logging filter prints each request and response of this client to standard
			// output.
			client.addFilter(new LoggingFilter(System.out));
			WebResource webResource = client.resource(url);
			WebResource.Builder builder = webResource.type("application/json");
			builder = builder.header("MerchantId", gateway.getMerchantId());
			builder = builder.header("MerchantKey", gateway.getMerchantKey());
	
			Gson gson = new GsonBuilder().setExclusionStrategies(new BraspagJsonSkipField()).create();
			ClientResponse response = null;
			response = builder.put(ClientResponse.class, "{}");
			
			int httpStatus = response.getStatus();
			if (!validateHttpStatusCodeBraspag(httpStatus)) {
				String errorMessage = getHttpStatusCodeMessageBraspag(httpStatus);
				String retError = response.getEntity(String.class);
				errorMessage += "\n" + getHttpErrorMessageBraspag(retError);
				throw new GenericException(errorMessage);
			}
			String retorno = response.getEntity(String.class);
			BraspagCapture capture = gson.fromJson(retorno, BraspagCapture.class);
			if (capture == null) {
				throw new GenericException("Erro ao obter retorno do pagamento");
			}
			// Void answers use the same BraspagCapture shape as capture answers.
			String status = convertStatusBraspag(capture.getStatus());
			if (!PagamentoCartao.ANULADO.equals(status)) {
				throw new GenericException("Não foi possível realizar a Anulação do Pagamento pela Adquirente");
			}
			pagamento.setRetornoCaptura("Cancelamento: " + retorno);
			pagamento.setStatus(PagamentoCartao.ANULADO);
			pagamento.setDataConfirmacao(DateUtil.getTimestamp());
			if (!unsave) {
				trx.update(pagamento, usuario);
			}
			if (trxIterna && !unsave) {
				trx.commitTransaction();
			}
			return pagamento;
		} catch (SQLException e) {
			e.printStackTrace();
			try { trx.rollbackTransaction(); } catch (SQLException e1) { e1.printStackTrace(); }
			throw new GenericException(e);
		} catch (Exception e) {
			e.printStackTrace();
			try { trx.rollbackTransaction(); } catch (SQLException e1) { e1.printStackTrace(); }
			throw new GenericException(e);
		} finally {
			try { if (trxIterna && !unsave) { trx.closeConnection(); } } catch (SQLException e1) { e1.printStackTrace(); throw new GenericException(e1); }
		}
	}
	
	/**
	 * Cancels a PJBank charge by the TID stored as payment code. Status "200" or "201" makes the
	 * payment ANULADO with PJBank's message; any other status or a missing answer is thrown, so
	 * the payment is not written.
	 */
	private PagamentoCartao processCancelPjBank(PagamentoCartao pagamento, CartaoCreditoGateway gateway, Usuario usuario, boolean unsave, Transaction trx) throws GenericException, RemoteException {
		boolean trxIterna = false;
		if (trx == null) {
			trx = DataModulo.newTransaction();
			trxIterna = true;
		}
		try {
			trx.startTransaction();
			
			CartaoCredito cartao = new CartaoCredito();
			cartao.setIdCartaoCredito(pagamento.getIdCartaoCredito());
			cartao = findByPrimaryKey(cartao, trx, usuario);
			
			Perfil perfil = new Perfil();
			perfil.setIdPerfil(cartao.getIdPerfil());
			perfil = findByPrimaryKey(perfil, usuario);
			
			PJBankRetornoPagamentoCartaoCancelamento retorno = PJBankServiceImpl.getInstance().cartaoCancelarTransacaoPorIdentificador(
					pagamento.getCodigoPagamento(),
					gateway.get_pjbankChave(),
					gateway.get_pjbankCredencial(),
					gateway.get_ambiente());
			String status = pagamento.getStatus();
			String mensagemRetorno = "Erro durante a operação de cancelamento (sem resposta)";
			// PJBank's message replaces the default text whenever it is non-empty, so a failure
			// reports PJBank's reason.
			if (retorno != null) {
				if (!Validate.isNullOrEmpty(retorno.getMsg())) {
					mensagemRetorno = retorno.getMsg();
				}
				if (StringUtil.in(retorno.getStatus(), new Object[]{"200", "201"})) {
					status = PagamentoCartao.ANULADO;
					mensagemRetorno = retorno.getMsg();
				}
			}
			if (!PagamentoCartao.ANULADO.equals(status)) {
				throw new GenericException("Não foi possível realizar a Anulação do Pagamento pela Adquirente: " + mensagemRetorno);
			}
			
			pagamento.setRetornoCaptura("Cancelamento: " + mensagemRetorno);
			pagamento.setStatus(status);
			pagamento.setDataConfirmacao(DateUtil.getTimestamp());
			if (!unsave) {
				trx.update(pagamento, usuario);
			}
			if (trxIterna && !unsave) {
				trx.commitTransaction();
			}
			return pagamento;
		} catch (SQLException e) {
			e.printStackTrace();
			try { trx.rollbackTransaction(); } catch (SQLException e1) { e1.printStackTrace(); }
			throw new GenericException(e);
		} catch (Exception e) {
			e.printStackTrace();
			try { trx.rollbackTransaction(); } catch (SQLException e1) { e1.printStackTrace(); }
			throw new GenericException(e);
		} finally {
			try { if (trxIterna && !unsave) { trx.closeConnection(); } } catch (SQLException e1) { e1.printStackTrace(); throw new GenericException(e1); }
		}
	}

	/**
	 * Lists the links of a transaction to card payments in NAO_FINALIZADO, AUTORIZADO, CONFIRMADO,
	 * PENDENTE or PROGRAMADO status.
	 */
	@Override
	public ArrayList<PagamentoCartaoTransacao> findPagamentosAtivosTransacao(Transacao transacao, Usuario usuario, Transaction trx) throws GenericException, RemoteException {
		boolean trxIterna = false;
		if (trx == null) {
			trx = DataModulo.newTransaction();
			trxIterna = true;
		}
		try {
			trx.startTransaction();
			PagamentoCartaoTransacao ct = new PagamentoCartaoTransacao();
			ct.setIdTransacao(transacao.getIdTransacao());
			ArrayList<PagamentoCartaoTransacao> pags = findByOthersFields(ct, trx, usuario, " pag.status in ('NAO_FINALIZADO', 'AUTORIZADO', 'CONFIRMADO', 'PENDENTE', 'PROGRAMADO') ", "", null);
			if (trxIterna) {
				trx.commitTransaction();
			}
			return pags;
		} catch (SQLException e) {
			e.printStackTrace();
			try { trx.rollbackTransaction(); } catch (SQLException e1) { e1.printStackTrace(); }
			throw new GenericException(e);
		} catch (Exception e) {
			e.printStackTrace();
			try { trx.rollbackTransaction(); } catch (SQLException e1) { e1.printStackTrace(); }
			throw new GenericException(e);
		} finally {
			try { if (trxIterna) { trx.closeConnection(); } } catch (SQLException e1) { e1.printStackTrace(); throw new GenericException(e1); }
		}
	}

	/**
	 * Marks scheduled or unfinished payments as ANULADO locally, without contacting any gateway.
	 * Each payment is reloaded and only PROGRAMADO, NAO_FINALIZADO or ABORTADO may be voided; any
	 * other status throws and rolls back the whole batch. The caller's list is updated in place
	 * with the reloaded, voided copies and returned.
	 */
	@Override
	public ArrayList<PagamentoCartao> anularPagamentos(ArrayList<PagamentoCartao> pagamentos, Usuario usuario, Transaction trx) throws GenericException, RemoteException {
		boolean trxIterna = false;
		if (trx == null) {
			trx = DataModulo.newTransaction();
			trxIterna = true;
		}
		try {
			trx.startTransaction();
			for (int i = 0; i < pagamentos.size(); i++) {
				PagamentoCartao pp = pagamentos.get(i);
				// The reload makes the check use the stored status rather than whatever the caller
				// holds.
				pp = findByOnlyPrimaryKey(pp, trx, usuario);
				if (!PagamentoCartao.PROGRAMADO.equals(pp.getStatus())
						&& !PagamentoCartao.NAO_FINALIZADO.equals(pp.getStatus())
						&& !PagamentoCartao.ABORTADO.equals(pp.getStatus())) {
					throw new GenericException("Não é permitido ANULAR um pagamento com status: " + pp.getStatus());
				}
				pp.setStatus(PagamentoCartao.ANULADO);
				pp.setDadosBasicos(usuario, false);
				trx.update(pp, usuario);
				pagamentos.set(i, pp);
			}
			if (trxIterna) {
				trx.commitTransaction();
			}
			return pagamentos;
		} catch (SQLException e) {
			e.printStackTrace();
			try { trx.rollbackTransaction(); } catch (SQLException e1) { e1.printStackTrace(); }
			throw new GenericException(e);
		} catch (Exception e) {
			e.printStackTrace();
			try { trx.rollbackTransaction(); } catch (SQLException e1) { e1.printStackTrace(); }
			throw new GenericException(e);
		} finally {
			try { if (trxIterna) { trx.closeConnection(); } } catch (SQLException e1) { e1.printStackTrace(); throw new GenericException(e1); }
		}
	}

	/**
	 * Tells whether the gateway accepts a card brand: the brand is compared without regard to case
	 * against nine known names, and the matching authorization flag must equal 1. "visa" with
	 * autorizaVisa 1 returns true; an unknown brand, or a flag other than 1, returns false.
	 */
	@Override
	public boolean validaAutorizacaoBandeiraGateway(CartaoCreditoGateway gateway, String brand) throws GenericException, RemoteException {
		if ("VISA".equalsIgnoreCase(brand)) {
			if (Validate.eq(gateway.getAutorizaVisa(), 1)) {
				return true;
			}
		} else if ("MASTERCARD".equalsIgnoreCase(brand)) {
			if (Validate.eq(gateway.getAutorizaMaster(), 1)) {
				return true;
			}
		} else if ("AURA".equalsIgnoreCase(brand)) {
			if (Validate.eq(gateway.getAutorizaAura(), 1)) {
				return true;
			}
		} else if ("AMEX".equalsIgnoreCase(brand)) {
			if (Validate.eq(gateway.getAutorizaAmex(), 1)) {
				return true;
			}
		} else if ("ELO".equalsIgnoreCase(brand)) {
			if (Validate.eq(gateway.getAutorizaElo(), 1)) {
				return true;
			}
		} else if ("HIPERCARD".equalsIgnoreCase(brand)) {
			if (Validate.eq(gateway.getAutorizaHipercard(), 1)) {
				return true;
			}
		} else if ("DINERS".equalsIgnoreCase(brand)) {
			if (Validate.eq(gateway.getAutorizaDiners(), 1)) {
				return true;
			}
		} else if ("DISCOVER".equalsIgnoreCase(brand)) {
			if (Validate.eq(gateway.getAutorizaDiscover(), 1)) {
				return true;
			}
		} else if ("JCB".equalsIgnoreCase(brand)) {
			if (Validate.eq(gateway.getAutorizaJcb(), 1)) {
				return true;
			}
		}
		return false;
	}

	/* Installs a default SSL context that validates certificates with the platform trust store */
	protected void trustSelfSignedSSL() throws GeneralSecurityException {
		SSLContext sslContext = SSLContext.getInstance("SSL");
		sslContext.init(null, null, new SecureRandom());
		// SSLContext.setDefault and the default socket factory are JVM-wide, so this affects every
		// HTTPS connection opened afterwards in the process.
		SSLContext.setDefault(sslContext);
		HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
	}

	/**
	 * Handles a chargeback reported by a gateway webhook. Work runs as the organization's
	 * configured recurrence-card user; without that configuration it returns false and writes
	 * nothing. The payment's receipts are cancelled with the webhook's reason and date, and for
	 * PJBANK the payment is also marked ANULADO. Other gateways keep their payment status, and the
	 * method returns true.
	 */
	@Override
	public boolean chargebackFromWebhook(PagamentoCartao pagamento, Date dataCancelamento, String motivo, Integer numeroParcela, Transaction trx) throws GenericException, RemoteException {
		boolean trxIterna = false;
		if (trx == null) {
			trx = DataModulo.newTransaction();
			trxIterna = true;
		}
		try {
			trx.startTransaction();
				
			CartaoCreditoGateway gateway = new CartaoCreditoGateway();
			gateway.setIdCartaoCreditoGateway(pagamento.getIdGateway());
			// The gateway and configuration are read without a user, since a webhook has none.
			gateway = findByPrimaryKey(gateway, trx, null);
			
			ConfiguracaoFinanceiro config = new ConfiguracaoFinanceiro();
			config.setId_org(pagamento.getId_org());
			config = findByCache(config, null);
			if (config == null || config.getIdUsuarioCartaoRecorrencia() == null) {
				return false;
			}
			
			// A user object is built from the configured id and the payment's organization so
			// audit data and the configuration lookup in cancellation work.
			Usuario usuario = new Usuario();
			usuario.setIdUsuario(config.getIdUsuarioCartaoRecorrencia());
			usuario.setId_org(pagamento.getId_org());
			
			efetivarCancelamentoPagamentoCartao(pagamento, motivo, dataCancelamento, usuario, trx);
			
			if (CartaoCreditoGateway.PJBANK.equals(gateway.getGateway())) {
				pagamento = processChargebackPJBank(pagamento, gateway, dataCancelamento, motivo, numeroParcela, usuario, trx);
			}
			if (trxIterna) {
				trx.commitTransaction();
			}
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
			try { trx.rollbackTransaction(); } catch (SQLException e1) { e1.printStackTrace(); }
			throw new GenericException(e);
		} catch (Exception e) {
			e.printStackTrace();
			try { trx.rollbackTransaction(); } catch (SQLException e1) { e1.printStackTrace(); }
			throw new GenericException(e);
		} finally {
			try { if (trxIterna) { trx.closeConnection(); } } catch (SQLException e1) { e1.printStackTrace(); throw new GenericException(e1); }
		}
	}

	/**
	 * Marks a PJBank payment ANULADO after a chargeback, with "Chargeback: " plus the reason as
	 * capture text and the chargeback date as confirmation time. The installment number is
	 * received but not used here.
	 */
	private PagamentoCartao processChargebackPJBank(PagamentoCartao pc, CartaoCreditoGateway cg, java.sql.Date dataCancelamento, String motivo, Integer numeroParcela, Usuario usuario, Transaction trxx) throws GenericException {
		boolean isCommited = false;
		if (trxx == null) {
			trxx = DataModulo.newTransaction();
			isCommited = true;
		}
		try {
			trxx.startTransaction();

			pc.setStatus(PagamentoCartao.ANULADO);
			pc.setRetornoCaptura("Chargeback: "+motivo);
			pc.setDataConfirmacao(DateUtil.getTimestamp(dataCancelamento));

			trxx.update(pc, usuario);

			if (isCommited)
				trxx.commitTransaction();
		} catch (SQLException e) {
			e.printStackTrace();
			try {trxx.rollbackTransaction();} catch (SQLException e1) {e1.printStackTrace();}
			throw new GenericException(e);
		} catch (Exception e) {
			e.printStackTrace();
			try {trxx.rollbackTransaction();} catch (SQLException e1) {e1.printStackTrace();}
			throw new GenericException(e);
		} finally { 
			try { if (isCommited) trxx.closeConnection();} catch (SQLException e) {e.printStackTrace(); throw new GenericException(e); }
		}

		return pc;
	}

	/**
	 * Writes a payment that a webhook has already changed, under the organization's
	 * recurrence-card user. Without a configured user it returns and writes nothing; nothing else
	 * on the payment is checked or changed.
	 */
	@Override
	public void atualizaPagamentoFromWebhook(PagamentoCartao pc, Transaction trxx) throws GenericException, RemoteException {
		boolean isCommited = false;
		if (trxx == null) {
			trxx = DataModulo.newTransaction();
			isCommited = true;
		}

		try {
			trxx.startTransaction();

			CartaoCreditoGateway cg = new CartaoCreditoGateway();
			cg.setIdCartaoCreditoGateway(pc.getIdGateway());
			cg = findByPrimaryKey(cg, trxx, null);

			ConfiguracaoFinanceiro cf = new ConfiguracaoFinanceiro();
			cf.setId_org(pc.getId_org());
			cf = findByCache(cf, null);

			if (cf == null || cf.getIdUsuarioCartaoRecorrencia() == null) {
				return;
			}

			Usuario user = new Usuario();
			user.setIdUsuario(cf.getIdUsuarioCartaoRecorrencia());
			user.setId_org(pc.getId_org());
			// The row is written as given, so the caller must have set every field it wants to
			// keep.
			trxx.update(pc, user);

			if (isCommited)
				trxx.commitTransaction();
		} catch (SQLException e) {
			e.printStackTrace();
			try {trxx.rollbackTransaction();} catch (SQLException e1) {e1.printStackTrace();}
			throw new GenericException(e);
		} catch (Exception e) {
			e.printStackTrace();
			try {trxx.rollbackTransaction();} catch (SQLException e1) {e1.printStackTrace();}
			throw new GenericException(e);
		} finally { 
			try { if (isCommited) trxx.closeConnection();} catch (SQLException e) {e.printStackTrace(); throw new GenericException(e); }
		}
	}

	/**
	 * Realiza a conciliação das parcelas, gerando a transação da taxa e criando uma transferencia para a conta de conciliação de cartão (com a taxa descontada)
	 */
	@Override
	public void conciliarParcelas(ArrayList<RecebimentoCartaoParcela> parcelas, Timestamp dataConciliacao, Double totalPago, Double totalTaxa, Double totalLiquido, Usuario usuario, Transaction trxx) throws GenericException, RemoteException {
		// Installments are reconciled only when every one is PENDENTE; if any is not, the method
		// returns silently without opening a transaction.
		for (RecebimentoCartaoParcela pag : parcelas) {
			if (!pag.getSituacao().equals(RecebimentoCartaoParcela.PENDENTE)) {
				return;
			}
		}

		boolean isCommited = false;
		if (trxx == null) {
			trxx = DataModulo.newTransaction();
			isCommited = true;
		}
		try {
			trxx.startTransaction();

			// The conciliation record holds the given totals, which are used as given and not
			// recomputed from the installments.
			CartaoConciliacao cc = new CartaoConciliacao();
			cc.setIdCartaoConciliacao(getGen(cc, trxx));
			cc.setDadosBasicos(usuario, true);
			cc.setDataConciliacao(dataConciliacao);
			cc.setTotalPago(totalPago);
			cc.setTotalTaxa(totalTaxa);
			cc.setTotalLiquido(totalLiquido);
			trxx.insert(cc, usuario);

			for (RecebimentoCartaoParcela pag : parcelas) {
				// Each installment is reloaded outside the transaction; one already tied to a
				// conciliation throws and rolls back everything.
				pag = findByOnlyPrimaryKey(pag, usuario);
				if (pag.getIdCartaoConciliacao() != null) {
					throw new GenericException("Conciliação já gerada para parcela selecionada.");
				}
				pag.setSituacao(RecebimentoCartaoParcela.CONCILIADO);
				pag.setIdCartaoConciliacao(cc.getIdCartaoConciliacao());
				pag.setDadosBasicos(usuario, false);
				pag.setDataConciliacao(dataConciliacao);
				trxx.update(pag, usuario);
			}

			// criar uma transferencia da conta origem, para a conta de recebimentos de cartão conciliados
			Transferencia transf = new Transferencia();
			// The transfer moves the net total, PENDENTE, from the receipt account to that
			// account's card-conciliation account.
			transf.setValor(totalLiquido);
			transf.setStatus(Transferencia.PENDENTE);
			transf.setObservacao("Conciliação de Cartão cód: "+cc.getIdCartaoConciliacao());
			transf.setIdUsuario(usuario.idUsuario());
			transf.setTipoMovimentacao("DINHEIRO");
			transf.setData(dataConciliacao);
			transf.setDadosBasicos(usuario, true);
			RecebimentoCartao rc = new RecebimentoCartao();
			// Account and receipt type come from the first installment's receipt and are used for
			// all installments.
			rc.setIdRecebimentoCartao(parcelas.get(0).getIdRecebimentoCartao());
			rc = findByOnlyPrimaryKey(rc,trxx,usuario);
			TipoRecebimento tr = new TipoRecebimento();
			tr.setIdTipoRecebimento(rc.getIdTipoRecebimento());
			tr = findByOnlyPrimaryKey(tr,trxx,usuario);
			AgenciaConta aOrigem = new AgenciaConta();
			aOrigem.setIdAgenciaConta(rc.getIdAgenciaConta());
			aOrigem = findByOnlyPrimaryKey(aOrigem,trxx,usuario);
			transf.setIdContaOrigem(aOrigem.getIdAgenciaConta());
			// The receipt account must name a conciliation account, otherwise the whole
			// conciliation is refused.
			if (aOrigem.getIdAgenciaContaConciliacaoCartao() == null) 
				throw new GenericException("É necessário configurar uma conta para conciliação de cartão (Financeiro geral). \nNa Conta/Caixa: "+aOrigem.getNome());
			transf.setIdContaDestino(aOrigem.getIdAgenciaContaConciliacaoCartao());
			transf.setIdTransferencia(getGen(transf, trxx));
			trxx.insert(transf, usuario);

			// CartaoTransferencia ties the transfer to the conciliation; cancelarConciliacao
			// follows this link to remove both.
			CartaoTransferencia ct = new CartaoTransferencia();
			ct.setIdCartaoTransferencia(getGen(ct, trxx));
			ct.setDadosBasicos(usuario, true);
			ct.setIdTransferencia(transf.getIdTransferencia());
			ct.setValorTransferencia(transf.getValor());
			trxx.insert(ct, usuario);

			cc.setIdCartaoTransferencia(ct.getIdCartaoTransferencia());
			trxx.update(cc, usuario);

			// gerar a transação da taxa de cartão
			if (totalTaxa > 0) {
				// The fee part runs only for a positive fee total; a zero fee creates no payable
				// transaction.
				ConfiguracaoFinanceiro cf = findByPrimaryKey(new ConfiguracaoFinanceiro(), trxx, usuario);
				CentroCusto centroCusto = new CentroCusto();
				centroCusto.setIdCentroCusto(cf.getIdCentroCustoConciliacaoCartao());
				centroCusto = findByOnlyPrimaryKey(centroCusto, trxx, usuario);
				if (centroCusto == null || centroCusto.getIdCentroCusto() == null) throw new GenericException("É necessário configurar um centro de custo para conciliação de cartão (Financeiro geral)");
				// The whole fee, 100 percent, is assigned to the cost center configured for card
				// conciliation.
				RateioCentroCusto rcc = new RateioCentroCusto();
				rcc.setPercentual(100D);
				rcc.setValor(totalTaxa);
				rcc.setIdCentroCusto(centroCusto.getIdCentroCusto());

				TransacaoManager tm = ObjectManagerServerCache.getInstance().getInstance(TransacaoManager.class);
				// The receipt account must name the chart-of-accounts entry for card fees.
				PlanoConta pc = new PlanoConta();
				pc.setIdPlanoConta(aOrigem.getIdPlanoContaTaxaCartao());
				pc = findByPrimaryKey(pc, trxx, usuario);
				if (pc == null || pc.getIdPlanoConta() == null) throw new GenericException("É necessário vincular um plano de conta na Conta do recebimento para gerar transação da Taxa do Cartão");

				// gerar contas a pagar na Conta
				TransacaoItem item = new TransacaoItem();
				item.setDescricao("Taxa do cartão. Conciliação cód: "+cc.getIdCartaoConciliacao());
				item.setValor(totalTaxa);
				item.setIdPlanoConta(pc.getIdPlanoConta());
				item.setTipo("CONTA_PAGAR");
				// One payable installment due on the conciliation date, built by
				// getFormaPagamento.
				item.setFormaPagamento(getFormaPagamento(DateUtil.getSQLDate(dataConciliacao)));
				item.setIdPlanoConta(pc.getIdPlanoConta());
				item.setOperacao(pc.getOperacao());
				ArrayList<ITransacaoItem> itens = new ArrayList<ITransacaoItem>();
				itens.add(item);
				// Due dates are computed first, then the transactions generated from the first
				// item's schedule.
				itens = tm.getVencimentosItens4(itens, usuario);
				
				ITransacaoItem transacaoItem = itens.get(0);
				ArrayList<Transacao> transacoes = tm.gerarTransacaoItensRateioItens4(transacaoItem.getTransacoes(), itens, true, usuario);
				for (Transacao transacao : transacoes) {
					ArrayList<TransacaoItem> al_itens = transacao.getItens();
					// The same RateioCentroCusto object is added to every item of every generated
					// transaction.
					for (TransacaoItem ti : al_itens) {
						ti.getCentrosCusto().add(rcc);
					}
				}

				// The fee is owed to the supplier profile configured on the receipt account.
				Perfil fornecedor = new Perfil();
				fornecedor.setIdPerfil(aOrigem.getIdPerfilFornecedorTaxaCartao());
				fornecedor = findByOnlyPrimaryKey(fornecedor, trxx, usuario);
				if (fornecedor == null || fornecedor.getIdPerfil() == null) throw new GenericException("É necessário vincular um Perfil de fornecedor"
																										+ "na Conta para criar transação da Taxa do Cartão");

				transacoes = tm.gerarTransacoes4(fornecedor, transacoes, null, null, null, null, DateUtil.getSQLDate(dataConciliacao), DateUtil.getSQLDate(dataConciliacao), false, true, "", Transacao.OUTROS, usuario, trxx);
				// The fee transaction is paid at once from the receipt account on the conciliation
				// date, so it never stays open.
				tm.receberTransacao(transacoes, aOrigem, null, dataConciliacao, null, "", tr.getIdTipoRecebimento(), totalTaxa, null, null, null, false, null, usuario, null, trxx);

				// The first generated transaction's id is saved so the fee can be cancelled with
				// the conciliation.
				cc.setIdTransacaoTaxa(transacoes.get(0).getIdTransacao());
				trxx.update(cc, usuario);
			}

			if (isCommited)
				trxx.commitTransaction();
		} catch (Exception e) {
			e.printStackTrace();
			try {trxx.rollbackTransaction();} catch (SQLException e1) {e1.printStackTrace();}
			throw new GenericException(e);
		} finally { 
			try { if (isCommited) trxx.closeConnection();} catch (SQLException e) {e.printStackTrace(); throw new GenericException(e); }
		}
	}



	/**
	 * Undoes a conciliation: cancels the fee receipt and transaction when there is one, returns
	 * the installments to PENDENTE, then deletes the conciliation, its CartaoTransferencia and the
	 * transfer. A null conciliation is ignored; any missing piece throws and rolls back.
	 */
	@Override
	public void cancelarConciliacao(CartaoConciliacao cc, Usuario usuario, Transaction trxx) throws GenericException, RemoteException {
		if (cc == null) return;
		boolean isCommited = false;
		if (trxx == null) {
			trxx = DataModulo.newTransaction();
			isCommited = true;
		}
		try {
			trxx.startTransaction();

			// Cancelar recebimento e transacao
			if (cc.getIdTransacaoTaxa() != null) {
				Transacao transacao = new Transacao();
				transacao.setIdTransacao(cc.getIdTransacaoTaxa());
				transacao = findByOnlyPrimaryKey(transacao, trxx, usuario);
				if (transacao == null) throw new GenericException("Não foi encontrada a transação de taxa da conciliação");
				TransacaoRecebimento tr = new TransacaoRecebimento();
				tr.setIdTransacao(transacao.getIdTransacao());
				// The fee transaction's receipt is found by transaction id alone.
				tr = findByPrimaryKey(tr, trxx, usuario);
				if (tr == null) throw new GenericException("Não foi encontrada a transação recebimento de taxa da conciliação");

				TransacaoManager tm = ObjectManagerServerCache.getInstance().getInstance(TransacaoManager.class);
				// The receipt is cancelled with NFS-e validation off, before its transaction is
				// cancelled.
				tm.cancelarRecebimento(tr, "Cancelamento da conciliação do cartão", DateUtil.getTimestamp(), usuario, trxx, false);
				tm.cancelarTransacao(transacao, "Cancelamento da conciliação do cartão", true, usuario, trxx);
			}

			CartaoTransferencia ct = new CartaoTransferencia();
			ct.setIdCartaoTransferencia(cc.getIdCartaoTransferencia());
			ct = findByOnlyPrimaryKey(ct, trxx, usuario);
			if (ct == null) throw new GenericException("Não foi encontrada o Cartão Transferencia para o cancelamento");

			Transferencia trans = new Transferencia();
			trans.setIdTransferencia(ct.getIdTransferencia());
			trans = findByOnlyPrimaryKey(trans, trxx, usuario);
			if (trans == null) throw new GenericException("Não foi encontrada a Transferencia para o cancelamento");

			// Installments are found by conciliation id, outside the transaction.
			ArrayList<RecebimentoCartaoParcela> parcelas = findByOthersFields(new RecebimentoCartaoParcela(), usuario, "parc.id_cartao_conciliacao = '"+cc.getIdCartaoConciliacao()+"' ", null, null);
			if (parcelas.isEmpty()) throw new GenericException("Não foram encontradas Parcelas para o cancelamento");

			for (RecebimentoCartaoParcela pag : parcelas) {
				pag.setSituacao(RecebimentoCartaoParcela.PENDENTE);
				pag.setIdCartaoConciliacao(null);
				pag.setDadosBasicos(usuario, false);
				pag.setDataConciliacao(null);
				trxx.update(pag, usuario);
			}
			// The conciliation is deleted before the records it refers to.
			trxx.delete(cc, usuario); // deletar cartao conciliacao
			trxx.delete(ct, usuario); // deletar cartao transferencia
			trxx.delete(trans, usuario); // deletar Transferencia

			if (isCommited)
				trxx.commitTransaction();
		} catch (Exception e) {
			e.printStackTrace();
			try {trxx.rollbackTransaction();} catch (SQLException e1) {e1.printStackTrace();}
			throw new GenericException(e);
		} finally { 
			try { if (isCommited) trxx.closeConnection();} catch (SQLException e) {e.printStackTrace(); throw new GenericException(e); }
		}
	}

	/**
	 * FormaPagamento para pagamento 1 x a vista com dataVencimento igual dataPagamento
	 */
	private FormaPagamento getFormaPagamento(java.sql.Date dataPagamento) {
		FormaPagamento fp = new FormaPagamento();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(dataPagamento);
		fp.setTipoVencimento(FormaPagamento.DIA_FIXO);
		fp.setDiaVencimento(calendar.get(Calendar.DAY_OF_MONTH));
		// Calendar.MONTH counts from zero, so 1 is added for the calendar month.
		fp.setMesInicio((calendar.get(Calendar.MONTH) + 1) );
		fp.setAnoInicio(calendar.get(Calendar.YEAR));
		fp.setNumeroParcelas(1);

		if (fp.getNumeroParcelas() == null) fp.setNumeroParcelas(1);
		return fp;
	}

	/**
	 * Função para verificar na integradora se o cartão foi recebido.
	 * 
	 * @param pgtoCartao - Cartão de crédito cadastrado sistema
	 * @param usuario - Usuário que ira atualizar os dados
	 */
	public void verificarSituacaoPagamentoComIntegradora(PagamentoCartao pgtoCartao, Usuario usuario) throws GenericException, RemoteException {		
		if (pgtoCartao == null || pgtoCartao.getIdPagamentoCartao() == null) throw new GenericException("Nenhum pagamento de cartão de crédito informado");
		// Payments whose gateway has no boleto gateway link are skipped with a console message.
		if (pgtoCartao.get_idBoletoGateway() == null) {
			System.out.println("CartaoCreditoManagerImpl.verificarSituacaoPagamentoComIntegradora() - gateway não suportado '"+pgtoCartao.get_gateway());
			return;
		}
		
		PagamentoCartao pc = new PagamentoCartao();
		pc.setIdPagamentoCartao(pgtoCartao.getIdPagamentoCartao());
		pc = findByOnlyPrimaryKey(pc, usuario);
		// The payment is reloaded and only a stored status of AUTORIZADO leads to confirmation
		// with receipts, in its own transaction.
		if (PagamentoCartao.AUTORIZADO.equals(pc.getStatus()))
			pgtoCartao = confirmarPagamentoCartaoComRecebimentos(pc, usuario, null);

	}

	/**
	 * Calcular o juros Composto para o parcelamento.
	 */
	@Override
	public Double calcularJurosCompostoParaParcelamento(Double valorServicos, Integer parcelamentoMax, Double juros) {
		// Delegates to FinanceiroUtil; getParcelasV2 and both demonstrativo methods get their
		// interest-adjusted totals from here.
		return FinanceiroUtil.calcularJurosComposto(valorServicos, parcelamentoMax, juros);
	}

	/**
	 * Simulates card installments for counts 1 to parcelamentoMax on the same total, keyed by
	 * count. Each simulation starts today and uses the first transaction and the given receipt
	 * type. itens and transacoes must not be empty.
	 */
	@Override
	public HashMap<Integer, ArrayList<RecebimentoCartaoParcela>> getParcelas(Integer parcelamentoMax, Double valorTotalItens, List<Transacao> transacoes, List<CheckoutItem> itens, Integer idTipoRecebimento) throws RemoteException, GenericException, SQLException {
		HashMap<Integer, ArrayList<RecebimentoCartaoParcela>> resumoParcelas = new HashMap<Integer, ArrayList<RecebimentoCartaoParcela>>();

		// A user with id -1 and the first item's organization stands in for the missing caller in
		// TransacaoManager.
		Usuario usuario = new Usuario();
		usuario.setIdUsuario(-1);
		usuario.setId_org(itens.get(0).getIdOrgItem());

		TipoRecebimento tr = new TipoRecebimento();
		tr.setIdTipoRecebimento(idTipoRecebimento);
		tr = super.findByOnlyPrimaryKey(tr,null);

		TransacaoManager tm = ObjectManagerServerCache.getInstance().getInstance(TransacaoManager.class);

		for(int i = 1; i <= parcelamentoMax; i++) {
			ArrayList<RecebimentoCartaoParcela> parcelas = tm.criarParcelasRecebimentoCartao(tr, valorTotalItens, i, DateUtil.getSQLDate(), transacoes.get(0), usuario);
			resumoParcelas.put(i, parcelas);
		}
		return resumoParcelas;
	}

    /**
     * Simulates card installment options for the transactions' total using the gateway's ATIVO
     * installment schemes for the first transaction's origin. Each count from a scheme's minimum
     * to its maximum gets its compound-interest total split into installments, and options whose
     * first installment is below the gateway minimum are skipped. It returns null without
     * transactions, without a gateway, or without a configured minimum, and throws when no scheme
     * exists for the origin.
     */
    @Override
    public HashMap<Integer, ArrayList<RecebimentoCartaoParcela>> getParcelasV2(CartaoCreditoGateway gateway, List<Transacao> transacoes, Usuario usuario) throws RemoteException, GenericException, SQLException {
        if(gateway == null || Validate.isEmpty(transacoes))
            return null;

        if(gateway.getValorMinimoParcela() == null){
            return null;
        }

        // The origin of the first transaction chooses the scheme for all of them.
        String origem = transacoes.get(0).getOrigem();
        Double valorPagamento = 0D;

        for(Transacao t : transacoes)
            valorPagamento = FinanceiroUtil.soma(valorPagamento, t.getValorAPagar(), 2);

        //encontra o esquema de parcelamento dado o gateway e a origem
        CartaoCreditoGatewayParcelamento ccp = new CartaoCreditoGatewayParcelamento();
        ccp.setIdCartaoCreditoGateway(gateway.getIdCartaoCreditoGateway());
        ccp.setStatus("ATIVO");
        ccp.setOrigem(origem);

        // Schemes are read in ascending order of their minimum installment count.
        List<CartaoCreditoGatewayParcelamento> parcelamentos = this.findByOthersFields(ccp, usuario, null, " ccgp.minimo_parcelas asc ", null);

        if(parcelamentos.isEmpty())
            throw new GenericException("Nenhum esquema de parcelamento encontrado para a origem '" + origem + "'.");

        TipoRecebimento tr =  new TipoRecebimento();
        tr.setIdTipoRecebimento(gateway.getIdTipoRecebimento());
        tr = super.findByOnlyPrimaryKey(tr, null);
        HashMap<Integer, ArrayList<RecebimentoCartaoParcela>> demonstrativo = new HashMap<>();
        TransacaoManager tm = ObjectManagerServerCache.getInstance().getInstance(TransacaoManager.class);
        // Keys are consecutive from 1 over the options kept, not the installment count. If counts
        // 1 to 3 pass and 4 falls below the minimum, keys 1 to 3 map to counts 1 to 3; if count 2
        // were skipped, key 2 would hold count 3.
        int contador = 1;
        for(CartaoCreditoGatewayParcelamento aux : parcelamentos) {
            for (int j = aux.getMinimoParcelas(); j <= aux.getMaximoParcelas(); j++) {

               //criar as parcelas
                Double valorServicos = calcularJurosCompostoParaParcelamento(valorPagamento, j, aux.getJuros());
                System.out.println("Juros: "+aux.getJuros());
                System.out.println("Valor montante: "+valorServicos);
                // Each simulation uses today's date and the first transaction.
                ArrayList<RecebimentoCartaoParcela> parcelas = tm.criarParcelasRecebimentoCartao(tr, valorServicos, j, DateUtil.getSQLDate(), transacoes.get(0), usuario);
                //se for menor que o valor mínimo de parcela configurado na gateway
                if(parcelas.get(0).getValorParcela() < gateway.getValorMinimoParcela())
                    continue;

                // Only options whose first installment reaches the gateway minimum are stored.
                demonstrativo.put(contador, parcelas);
                contador ++;
            }
        }

        return demonstrativo;
    }



    /**
     * Lists installment options for a total under the gateway's ATIVO schemes for an origin. Each
     * count gets its compound-interest total, rate and per-installment value; the first count
     * whose installment falls below the gateway minimum ends that scheme's loop, and the next
     * scheme is still tried.
     */
    @Override
    public List<DemonstrativoCartaoCreditoParcelamento> calcularDemonstrativoParcelamentoCartao(CartaoCreditoGateway gateway, String origem, Double valorTotal) throws RemoteException, GenericException {
        //encontra o esquema de parcelamento dado o gateway e a origem
        CartaoCreditoGatewayParcelamento ccp = new CartaoCreditoGatewayParcelamento();
        ccp.setIdCartaoCreditoGateway(gateway.getIdCartaoCreditoGateway());
        ccp.setStatus("ATIVO");
        ccp.setOrigem(origem);

        List<CartaoCreditoGatewayParcelamento> parcelamentos = this.findByOthersFields(ccp, null, null, " ccgp.minimo_parcelas asc ", null);

        ArrayList<DemonstrativoCartaoCreditoParcelamento> parcelas = new ArrayList<>();

        int contador = 1;
        for(CartaoCreditoGatewayParcelamento aux : parcelamentos) {
            for (int j = aux.getMinimoParcelas(); j <= aux.getMaximoParcelas(); j++) {
                // The total grows with the number of installments according to the scheme's rate.
                Double valorParcelamento = calcularJurosCompostoParaParcelamento(valorTotal, j, aux.getJuros());

                DemonstrativoCartaoCreditoParcelamento dc = new DemonstrativoCartaoCreditoParcelamento();
                // qtdeParcelas receives the running position in the list, not the installment
                // count j.
                dc.setQtdeParcelas(contador);
                dc.setValorTotal(valorParcelamento);
                dc.setTaxaJuros(aux.getJuros());
                // The installment is the total divided by j, rounded to two decimals: 156.00 over
                // 6 gives 26.00.
                dc.setValorParcela(FinanceiroUtil.divide(valorParcelamento, new Double(j), 2));

                // With a gateway minimum of 30, a 26.00 installment ends the current scheme's
                // loop; break leaves only the inner loop.
                if (dc.getValorParcela() < gateway.getValorMinimoParcela())
                    break;

                parcelas.add(dc);
                contador++;
            }
        }

        return parcelas;
    }


    /**
     * Lists installment options from 1 to the plan's maximum count. Counts below jurosAPartirDa
     * keep the total unchanged with rate 0; from that count on, the total is compound-interest
     * adjusted with the plan's rate. The plan must define both maximum count and rate.
     */
    @Override
    public List<DemonstrativoCartaoCreditoParcelamento> calcularDemonstrativoParcelamentoPlanoDinamico(Double valorTotal, PlanoPagamento plano) throws RemoteException, GenericException {

        if(plano.getQuantidadeMaximaParcelamento() == null)
            throw new GenericException(" Não existe configuração máxima de parcelas para o plano de pagamento.");

        if(plano.getJuros() == null)
            throw new GenericException(" Não existe configuração de juros para o plano de pagamento.");

        List<DemonstrativoCartaoCreditoParcelamento> parcelas = new ArrayList<>();

        for(int parcela = 1; parcela <= plano.getQuantidadeMaximaParcelamento(); parcela++){

            Double valorParcelamento = 0D;
            Double valorJuros = plano.getJuros();

            // With jurosAPartirDa 4 and a total of 300.00, counts 1 to 3 stay interest-free, so 3
            // installments are 100.00 each; from 4 on, interest applies. Without jurosAPartirDa
            // every count carries interest.
            if(plano.getJurosAPartirDa() != null && parcela < plano.getJurosAPartirDa()){
                valorParcelamento = valorTotal;
                valorJuros = 0D;
            } else {
                valorParcelamento = calcularJurosCompostoParaParcelamento(valorTotal, parcela, valorJuros);
            }

            DemonstrativoCartaoCreditoParcelamento dc = new DemonstrativoCartaoCreditoParcelamento();
            dc.setQtdeParcelas(parcela);
            dc.setValorTotal(valorParcelamento);
            dc.setTaxaJuros(valorJuros);
            // The per-installment value is the total divided by the count, rounded to two
            // decimals.
            dc.setValorParcela(FinanceiroUtil.divide(valorParcelamento, parcela, 2));
            parcelas.add(dc);
        }

        return parcelas;
    }
}

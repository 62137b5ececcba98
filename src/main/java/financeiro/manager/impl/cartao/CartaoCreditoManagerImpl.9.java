package financeiro.manager.impl.cartao;
import base.persistencia.tables.perfil.Perfil;
import base.persistencia.tables.permissoes.Usuario;
import base.util.StringUtil;
import base.util.validate.Validate;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.api.client.filter.LoggingFilter;

import financeiro.config.ConfiguracaoFinanceiro;
import financeiro.manager.cartao.CartaoCreditoManager;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.cartao.CartaoCredito;
import financeiro.persistencia.tables.cartao.CartaoCreditoGateway;
import financeiro.persistencia.tables.cartao.PagamentoCartao;
import financeiro.persistencia.tables.cartao.PagamentoCartaoTransacao;
import financeiro.webservice.braspag.CartaoCreditoUrlResolver;
import financeiro.webservice.braspag.beans.BraspagCapture;
import financeiro.webservice.braspag.beans.BraspagJsonSkipField;
import financeiro.webservice.maxipago.DataContract.Transactional.TransactionResponse;
import financeiro.webservice.maxipago.MaxipagoServiceImpl;
import financeiro.webservice.pjbank.PJBankServiceImpl;
import financeiro.webservice.pjbank.transientes.PJBankRetornoPagamentoCartaoCancelamento;

import java.rmi.RemoteException;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.sql.Date;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import jdaap.gui.components.data.DateUtil;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.impl.ObjectManagerImpl;

public class CartaoCreditoManagerImpl extends ObjectManagerImpl implements CartaoCreditoManager {

	/**
	 * Voids a Maxipago payment. If trx is null, a transaction is created here and committed and
	 * closed here; with unsave set, nothing is written or committed and the payment is only
	 * changed in memory.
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
			cartao = (CartaoCredito) findByPrimaryKey(cartao, trx, usuario);
			
			Perfil perfil = new Perfil();
			perfil.setIdPerfil(cartao.getIdPerfil());
			perfil = (Perfil) findByPrimaryKey(perfil, usuario);
			
			// Only dates are compared, so a payment confirmed late yesterday is refused one minute
			// after midnight today. The check runs before the gateway is called, so a refused
			// cancellation sends nothing to Maxipago.
			if (DateUtil.compareOnlyDates(pagamento.getDataConfirmacao(), DateUtil.getCurrentDate()) != 0) {
				throw new GenericException("Não foi possível realizar a Anulação do Pagamento pela Adquirente. O cancelamento só é possivel até as 23:59 do dia de captura.");
			}
			String status = pagamento.getStatus();
			String mensagemRetorno = "Erro durante a operação de cancelamento (sem resposta)";
			try {
				TransactionResponse retorno = MaxipagoServiceImpl.getInstance().cancelarPagamentoCartao(gateway, pagamento);
				// Response code "0" is the only success; any other code keeps the current status.
				if (retorno != null && "0".equals(retorno.getResponseCode())) {
					status = "ANULADO";
					mensagemRetorno = "Pagamento cancelado " + retorno.getResponseMessage();
				} else if (retorno != null) {
					mensagemRetorno = retorno.getProcessorMessage() + " - " + retorno.getResponseMessage();
				}
				if (!"ANULADO".equals(status)) {
					throw new GenericException("Não foi possível realizar a Anulação do Pagamento pela Adquirente: " + mensagemRetorno);
				}
			} catch (Exception e) {
				e.printStackTrace();
				status = pagamento.getStatus();
				mensagemRetorno = e.getMessage();
			}

			// The confirmation date is overwritten with the cancellation time, so after this it no
			// longer holds the capture day the same-day check relies on.
			pagamento.setRetornoCaptura("Cancelamento: " + mensagemRetorno);
			pagamento.setStatus(status);
			pagamento.setDataConfirmacao(DateUtil.getTimestamp());
			if (!unsave) {
				trx.update(pagamento, usuario);
			}
			// A transaction passed in by the caller is never committed here; the caller owns it.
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
	 * Voids a Braspag sale with a PUT to sales/{codigoPagamento}/void, sending an empty JSON
	 * object and the gateway's merchant id and key as headers.
	 */
	private PagamentoCartao processCancelBraspag(PagamentoCartao pagamento, CartaoCreditoGateway gateway, Usuario usuario, boolean unsave, Transaction trx) throws GenericException, RemoteException {
		boolean trxIterna = false;
		if (trx == null) {
			trx = DataModulo.newTransaction();
			trxIterna = true;
		}
		try {
			// Replaces the JVM-wide default SSL context before the request, so every HTTPS
			// connection opened later in this process uses it too, not just this call.
			trustSelfSignedSSL();
			trx.startTransaction();

			CartaoCredito cartao = new CartaoCredito();
			cartao.setIdCartaoCredito(pagamento.getIdCartaoCredito());
			cartao = (CartaoCredito) findByPrimaryKey(cartao, trx, usuario);
			
			Perfil perfil = new Perfil();
			perfil.setIdPerfil(cartao.getIdPerfil());
			perfil = (Perfil) findByPrimaryKey(perfil, usuario);
			
			String url = CartaoCreditoUrlResolver.getInstance().getUrlTransacional(gateway) + "sales/" + pagamento.getCodigoPagamento() + "/void";
			Client client = Client.create();
			client.addFilter(new LoggingFilter(System.out));
			WebResource webResource = client.resource(url);
			WebResource.Builder builder = webResource.type("application/json");
			builder = builder.header("MerchantId", gateway.getMerchantId());
			builder = builder.header("MerchantKey", gateway.getMerchantKey());
	
			Gson gson = new GsonBuilder().setExclusionStrategies(new BraspagJsonSkipField()).create();
			ClientResponse response = null;
			response = builder.put(ClientResponse.class, "{}");
			
			// On a rejected status the error body is read and appended to the message, and nothing
			// is saved.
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
			// The gateway status goes through convertStatusBraspag, and only a result of "ANULADO"
			// is accepted. Any other status throws before the payment is touched.
			String status = convertStatusBraspag(capture.getStatus());
			if (!"ANULADO".equals(status)) {
				throw new GenericException("Não foi possível realizar a Anulação do Pagamento pela Adquirente");
			}
			// The raw JSON response is stored, not a parsed message.
			pagamento.setRetornoCaptura("Cancelamento: " + retorno);
			pagamento.setStatus("ANULADO");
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
	 * Cancels a PJBank card transaction by its identifier, using the key, credential and
	 * environment of the gateway.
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
			cartao = (CartaoCredito) findByPrimaryKey(cartao, trx, usuario);
			
			Perfil perfil = new Perfil();
			perfil.setIdPerfil(cartao.getIdPerfil());
			perfil = (Perfil) findByPrimaryKey(perfil, usuario);
			
			PJBankRetornoPagamentoCartaoCancelamento retorno = PJBankServiceImpl.getInstance().cartaoCancelarTransacaoPorIdentificador(
					pagamento.getCodigoPagamento(),
					gateway.get_pjbankChave(),
					gateway.get_pjbankCredencial(),
					gateway.get_ambiente());
			String status = pagamento.getStatus();
			String mensagemRetorno = "Erro durante a operação de cancelamento (sem resposta)";
			// A null response leaves the default "no response" message and the original status,
			// which then fails the check below.
			if (retorno != null) {
				if (!Validate.isNullOrEmpty(retorno.getMsg())) {
					mensagemRetorno = retorno.getMsg();
				}
				// PJBank's status arrives as a string, and only "200" or "201" count as success.
				if (StringUtil.in(retorno.getStatus(), new Object[]{"200", "201"})) {
					status = "ANULADO";
					mensagemRetorno = retorno.getMsg();
				}
			}
			if (!"ANULADO".equals(status)) {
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
	 * Returns payments of the transaction that are still open; those with status ANULADO or
	 * ABORTADO are left out by the status filter.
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
	 * Marks payments as ANULADO in the database only, without calling any gateway.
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
			for (PagamentoCartao pp : pagamentos) {
				// Each payment is reloaded first so the status check uses the stored value, not
				// what the caller holds.
				pp = (PagamentoCartao) findByOnlyPrimaryKey(pp, trx, usuario);
				// Only PROGRAMADO, NAO_FINALIZADO and ABORTADO may be annulled here. Any other
				// status throws and rolls back the updates already made for earlier items in the
				// list.
				if (!"PROGRAMADO".equals(pp.getStatus())
						&& !"NAO_FINALIZADO".equals(pp.getStatus())
						&& !"ABORTADO".equals(pp.getStatus())) {
					throw new GenericException("Não é permitido ANULAR um pagamento com status: " + pp.getStatus());
				}
				pp.setStatus("ANULADO");
				pp.setDadosBasicos(usuario, false);
				trx.update(pp, usuario);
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
	 * The brand is matched ignoring case, and the gateway flag must equal 1. A null or unknown
	 * brand returns false.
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
		SSLContext.setDefault(sslContext);
		HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
	}

	/**
	 * Applies a chargeback reported by a webhook, where no user is logged in. Changes are recorded
	 * under the user set as idUsuarioCartaoRecorrencia in the financial configuration of the
	 * payment's organisation.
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
			// No user is passed for this lookup.
			gateway = (CartaoCreditoGateway) findByPrimaryKey(gateway, trx, null);
			
			ConfiguracaoFinanceiro config = new ConfiguracaoFinanceiro();
			config.setId_org(pagamento.getId_org());
			config = (ConfiguracaoFinanceiro) findByCache(config, null);
			// Without that configuration or user, false is returned before any payment is changed.
			if (config == null || config.getIdUsuarioCartaoRecorrencia() == null) {
				return false;
			}
			
			Usuario usuario = new Usuario();
			usuario.setIdUsuario(config.getIdUsuarioCartaoRecorrencia());
			usuario.setId_org(pagamento.getId_org());
			
			// The local cancellation is recorded before the PJBank-specific step and in the same
			// transaction, so a failure in that step also undoes it.
			efetivarCancelamentoPagamentoCartao(pagamento, motivo, dataCancelamento, usuario, trx);
			
			// Gateways other than PJBANK get only the local cancellation.
			if ("PJBANK".equals(gateway.getGateway())) {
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
	
}

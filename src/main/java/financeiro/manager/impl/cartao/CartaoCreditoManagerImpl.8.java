package financeiro.manager.impl.cartao;
import base.persistencia.tables.perfil.Perfil;
import base.persistencia.tables.permissoes.Usuario;
import base.util.validate.Validate;

import com.google.gson.ExclusionStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;

import financeiro.config.ConfiguracaoFinanceiro;
import financeiro.manager.TransacaoManager;
import financeiro.manager.boleto.SwaPayManager;
import financeiro.manager.cartao.CartaoCreditoManager;
import financeiro.persistencia.tables.TransacaoRecebimento;
import financeiro.persistencia.tables.boleto.BoletoGateway;
import financeiro.persistencia.tables.cartao.CartaoCredito;
import financeiro.persistencia.tables.cartao.CartaoCreditoGateway;
import financeiro.persistencia.tables.cartao.PagamentoCartao;
import financeiro.persistencia.tables.cartao.PagamentoCartaoRecebimento;
import financeiro.webservice.asaas.AsaasService;
import financeiro.webservice.asaas.cobranca.AsaasCobrancaConsultaUnicaResponse;
import financeiro.webservice.braspag.CartaoCreditoUrlResolver;
import financeiro.webservice.braspag.beans.BraspagCapture;
import financeiro.webservice.braspag.beans.BraspagJsonSkipField;
import financeiro.webservice.getnet.GetnetService;
import financeiro.webservice.getnet.beans.cartao.GetnetCartaoCreditoCancelamentoResponse;

import java.rmi.RemoteException;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import jdaap.gui.components.data.DateUtil;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManagerServerCache;
import swa.persistency.manager.impl.ObjectManagerImpl;

/**
 * Card payment manager. Every method either joins the caller's transaction or opens its own when
 * none is given, and only commits and closes the one it opened itself.
 */
public class CartaoCreditoManagerImpl extends ObjectManagerImpl implements CartaoCreditoManager {

	/**
	 * Captures a previously authorised Braspag sale. On success it stores the raw gateway reply
	 * and marks the payment CONFIRMADO. With om set, nothing is written or committed here, and the
	 * caller persists the returned object.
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
			cartao = (CartaoCredito) findByPrimaryKey(cartao, transaction, usuario);
			Perfil perfil = new Perfil();
			perfil.setIdPerfil(cartao.getIdPerfil());
			perfil = (Perfil) findByPrimaryKey(perfil, usuario);

			// captura da venda no gateway
			String url = CartaoCreditoUrlResolver.getInstance().getUrlTransacional(gateway) + "sales/" + pagamento.getCodigoPagamento() + "/capture";
			Client client = Client.create();
			WebResource webResource = client.resource(url);
			WebResource.Builder builder = webResource.type("application/json");
			builder = builder.header("MerchantId", gateway.getMerchantId());
			builder = builder.header("MerchantKey", gateway.getMerchantKey());
			Gson gson = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy[] { new BraspagJsonSkipField() }).create();
			ClientResponse response = null;
			// The capture is a PUT with an empty JSON object as the body. The sale is identified
			// only by the payment code in the URL.
			response = builder.put(ClientResponse.class, "{}");
			int httpStatus = response.getStatus();
			// On a rejected HTTP status, the error body returned by the gateway is appended to the
			// status message before the exception is thrown, so the cause reaches the user.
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
			String status = convertStatusBraspag(capture.getStatus());
			// Any converted status other than CONFIRMADO counts as a failed capture, even when the
			// HTTP call succeeded.
			if (!"CONFIRMADO".equals(status)) {
				throw new GenericException("Não foi possível realizar a Captura do Pagamento pela Adquirente");
			}
			pagamento.setRetornoCaptura(retorno);
			pagamento.setStatus("CONFIRMADO");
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
	 * Cancels the local receipts first and then the charge at the gateway, all inside one
	 * transaction. An exception from either step rolls back both. Gateway errors that the
	 * per-gateway methods catch themselves do not roll anything back; they only leave the status
	 * unchanged.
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
	 * Cancels every ATIVO receipt linked to the payment through the transaction manager. With no
	 * linked receipts, nothing changes.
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
			config.setId_org(usuario.getId_org());
			config = (ConfiguracaoFinanceiro) findByCache(config, usuario);
			PagamentoCartaoRecebimento pcr = new PagamentoCartaoRecebimento();
			pcr.setIdPagamentoCartao(pagamento.getIdPagamentoCartao());
			pcr.set_status("ATIVO");
			ArrayList<PagamentoCartaoRecebimento> recebimentos = super.findByOthersFields(pcr, transaction, usuario);
			TransacaoManager tm = (TransacaoManager) ObjectManagerServerCache.getInstance().getInstance(TransacaoManager.class);
			if (Validate.isNotEmpty(recebimentos)) {
				for (PagamentoCartaoRecebimento rec : recebimentos) {
					TransacaoRecebimento tr = new TransacaoRecebimento();
					tr.setIdTransacaoRecebimento(rec.getIdTransacaoRecebimento());
					tr = (TransacaoRecebimento) super.findByOnlyPrimaryKey(tr, transaction, usuario);
					// The default reason is assigned to motivo itself, so once set it is reused
					// for every later receipt in the loop.
					if (Validate.isNullOrEmpty(motivo)) {
						motivo = "Cancelado automaticamente a partir do cancelamento do pagamento por cartão.";
					}
					// A null cancellation date means the current time.
					Timestamp data = dataCancelamento != null ? DateUtil.getTimestamp(dataCancelamento) : DateUtil.getTimestamp();
					tr.setMotivo(motivo);
					transaction.update(tr, usuario);
					// NFS-e validation on cancellation runs unless the organisation's
					// configuration sets the skip flag to exactly 1. Null or any other value keeps
					// validation on.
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
	 * Dispatches to the cancel routine for the gateway's name. An unrecognised gateway name
	 * returns the payment untouched and without error.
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
			gateway = (CartaoCreditoGateway) findByPrimaryKey(gateway, transaction, usuario);
			if ("BRASPAG".equals(gateway.getGateway())) {
				pagamento = processCancelBraspag(pagamento, gateway, usuario, om, transaction);
			} else if ("PJBANK".equals(gateway.getGateway())) {
				pagamento = processCancelPjBank(pagamento, gateway, usuario, om, transaction);
			} else if ("MAXIPAGO".equals(gateway.getGateway())) {
				pagamento = processCancelMaxipago(pagamento, gateway, usuario, om, transaction);
			} else if ("ASAAS".equals(gateway.getGateway())) {
				pagamento = processCancelAsaas(pagamento, gateway, usuario, om, transaction);
			} else if ("GETNET".equals(gateway.getGateway())) {
				pagamento = processCancelGetnet(pagamento, gateway, usuario, om, transaction);
			}

			// With om set, the commit is left to the caller. A transaction opened here is still
			// closed in the finally block.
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
			cartao = (CartaoCredito) findByPrimaryKey(cartao, transaction, usuario);
			Perfil perfil = new Perfil();
			perfil.setIdPerfil(cartao.getIdPerfil());
			perfil = (Perfil) findByPrimaryKey(perfil, usuario);

			// o cancelamento só é aceito no mesmo dia da confirmação
			if (DateUtil.compareOnlyDates(pagamento.getDataConfirmacao(), DateUtil.getCurrentDate()) != 0){
				throw new GenericException("Não foi possível realizar a Anulação do Pagamento pela Adquirente. O cancelamento só é possivel até as 23:59 do dia de captura.");
			}
				

			// processar cancelamento
			String status = pagamento.getStatus();
			String mensagemRetorno = "Erro durante a operação de cancelamento (sem resposta)";
			// Failures inside this block are caught below. They keep the original status and
			// record the error text as the return message instead of propagating.
			try {
				GetnetCartaoCreditoCancelamentoResponse response = GetnetService.getInstance().cancelaRecebimentoCartao(pagamento, gateway, usuario, (SwaPayManager) ObjectManagerServerCache.getInstance().getInstance(SwaPayManager.class));
				if (response != null && !Validate.isNullOrEmpty(response.getStatus())) {
					// DENIED is reported as a same-day restriction. Any status other than CANCELED
					// ends in the exception below with the default message.
					if ("DENIED".equals(response.getStatus())) {
						throw new GenericException("Ocorre um erro ao cancelar o pagamento.\nSomente é possível cancelar pagamentos efetuados na data atual [Acesso negado]");
					} else {
						if ("ERROR".equals(response.getStatus())) {
							throw new GenericException(
									response.getCreditCancel() != null && !Validate.isNullOrEmpty(response.getCreditCancel().getMessage()) ? response.getCreditCancel().getMessage() : "Ocorreu um erro ao cancelar o pagamento [Error]");
						}
					}
					if ("CANCELED".equals(response.getStatus())) {
						status = "ANULADO";
						mensagemRetorno = "Pagamento cancelado " + (response.getCreditCancel() != null && !Validate.isNullOrEmpty(response.getCreditCancel().getMessage()) ? response.getCreditCancel().getMessage() : "");
					}
				} else {
					throw new GenericException("Ocorreu um erro ao cancelar o pagamento [Retorno null]");
				}
				if (!"ANULADO".equals(status)) {
					throw new GenericException("Não foi possível realizar a Anulação do Pagamento pela Adquirente: " + mensagemRetorno);
				}
			} catch (Exception e) {
				e.printStackTrace();
				status = pagamento.getStatus();
				mensagemRetorno = e.getMessage();
			}
			pagamento.setRetornoCaptura("Cancelamento: " + mensagemRetorno);
			pagamento.setStatus(status);
			// The confirmation timestamp is overwritten on every attempt, successful or not.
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
	 * Cancels an Asaas card charge through the linked boleto gateway's environment and API token.
	 * The preconditions are checked before the transaction starts, so a missing reference fails
	 * without touching the database.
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
			transaction.startTransaction();
			// processar cancelamento
			String status = pagamento.getStatus();
			String mensagemRetorno = "Erro durante a operação de cancelamento (sem resposta)";
			try {
				BoletoGateway bg = new BoletoGateway();
				bg.setIdBoletoGateway(gateway.getIdBoletoGateway());
				bg = (BoletoGateway) findByPrimaryKey(bg, usuario);
				// The charge is queried first, so a charge that is already refunded becomes
				// ANULADO without sending another cancel request.
				AsaasCobrancaConsultaUnicaResponse cobranca = AsaasService.getInstance().consultarCobranca(pagamento.getAsaasInvoiceNumber(), bg.getAmbiente(), bg.getAsaasTokenApi());
				System.out.println(cobranca);
				if ("REFUNDED".equals(cobranca.getStatus())) {
					status = "ANULADO";
					mensagemRetorno = "Pagamento cancelado com a operadora.";
				} else {
					// The cancel request is sent only once per payment. After the flag is set,
					// later attempts only re-read the returned status.
					if (!Validate.eq(pagamento.getAsaasCancelamentoSolicitado(), 1)) {
						cobranca = AsaasService.getInstance().cancelarCobrancaCartao(pagamento.getAsaasCobrancaId(), bg.getAmbiente(), bg.getAsaasTokenApi());
					}
					// The flag is set even when the reply is not yet REFUNDED, so a refund still
					// pending at the operator is not requested twice. If the cancel call throws,
					// this line is not reached and the flag stays unset.
					pagamento.setAsaasCancelamentoSolicitado(1);
					if ("REFUNDED".equals(cobranca.getStatus())) {
						status = "ANULADO";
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
			// Unlike Getnet, the confirmation timestamp changes only when the charge is actually
			// refunded.
			if ("ANULADO".equals(pagamento.getStatus())) {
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

}

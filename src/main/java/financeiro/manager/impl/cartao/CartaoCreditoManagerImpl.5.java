package financeiro.manager.impl.cartao;
import base.manager.config.ApplicationBaseManager;
import base.persistencia.tables.perfil.Perfil;
import base.persistencia.tables.permissoes.Cliente;
import base.persistencia.tables.permissoes.Usuario;
import base.util.EncryptorUtil;
import base.util.StringUtil;
import base.util.validate.Validate;
import financeiro.manager.cartao.CartaoCreditoManager;
import financeiro.persistencia.tables.boleto.MaxipagoConsumer;
import financeiro.persistencia.tables.cartao.CartaoCredito;
import financeiro.persistencia.tables.cartao.CartaoCreditoGateway;
import financeiro.persistencia.tables.cartao.CartaoCreditoSecure;
import financeiro.persistencia.tables.cartao.ErroRegistroPagamentoCartao;
import financeiro.persistencia.tables.cartao.PagamentoCartao;
import financeiro.persistencia.tables.cartao.PagamentoCartaoTransacao;
import financeiro.webservice.maxipago.DataContract.Transactional.TransactionResponse;
import financeiro.webservice.maxipago.MaxipagoServiceImpl;
import financeiro.webservice.pjbank.PJBankServiceImpl;
import financeiro.webservice.pjbank.transientes.PJBankPagamentoCartao;
import financeiro.webservice.pjbank.transientes.PJBankResponseBoletoPagamento;
import financeiro.webservice.pjbank.transientes.PJBankRetornoPagamentoCartao;

import java.rmi.RemoteException;
import java.sql.Date;
import java.sql.SQLException;
import java.util.List;

import jdaap.gui.components.data.DateUtil;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManagerServerCache;
import swa.persistency.manager.impl.ObjectManagerImpl;

public class CartaoCreditoManagerImpl extends ObjectManagerImpl implements CartaoCreditoManager {

	private PagamentoCartao processAuthorizationMaxipago(PagamentoCartao pagamento, CartaoCreditoGateway gateway, Usuario usuario, boolean unsave, Transaction trx) throws GenericException {

		// When no transaction is passed in, this method owns the one it opens and is the only
		// place that commits and closes it. A caller's transaction is left for the caller to
		// commit.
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
			cartao = (CartaoCredito) this.findByPrimaryKey(cartao, trx, usuario);

			Perfil perfil = new Perfil();
			perfil.setIdPerfil(cartao.getIdPerfil());
			perfil = (Perfil) findByPrimaryKey(perfil, usuario);

			MaxipagoConsumer mc = new MaxipagoConsumer();
			mc.setIdPerfil(cartao.getIdPerfil());
			mc.setAmbiente(gateway.get_ambiente());
			mc = (MaxipagoConsumer) super.findByPrimaryKey(mc, trx, usuario);

			if ((mc == null) || mc.getIdPerfil() == null) {
				throw new GenericException("Erro ao obter consumer Maxipago");
			}

			// The status stays ABORTADO unless a step below changes it. A nonzero response code
			// makes it NEGADO before the error is thrown.
			String status = "ABORTADO";
			String mensagemRetorno = "Erro durante operação de compra com cartão [sem resposta]";
			try {

				CartaoCreditoSecure cartaoSecured = this.getSecureCartaoCredito(cartao, true);
				TransactionResponse retorno = MaxipagoServiceImpl.getInstance().registrarPagamentoCartao(gateway, pagamento, cartaoSecured, mc);

				if (Validate.isNullOrEmpty(retorno.getTransactionID())){
					throw new GenericException("[Erro Adquirente] Erro durante operação de compra com cartão (transaction id não foi retornado)");
				}

				// Only response code "0" counts as approved.
				if (!"0".equals(retorno.getResponseCode())){
					status = "NEGADO";
					mensagemRetorno = MaxipagoServiceImpl.getResponseCodeDescricao(retorno.getResponseCode()) + " - " + retorno.getResponseMessage();
					throw new GenericException("[Erro Adquirente] " + mensagemRetorno);
				}

				pagamento.setCodigoPagamento(retorno.getTransactionID());
				pagamento.setMaxipagoOrderId(retorno.getOrderID());
				pagamento.setNumeroComprovante(retorno.getOrderID());
				pagamento.setMaxipagoTransactionId(retorno.getTransactionID());
				pagamento.setMaxipagoAuthCode(retorno.getAuthCode());
				pagamento.setMaxipagoProcessorReferenceNumber(retorno.getProcessorReferenceNumber());
				pagamento.setMaxipagoProcessorTransactionID(retorno.getProcessorTransactionID());

				status = "AUTORIZADO";
				pagamento.setRetornoAutorizacao("Sucesso na Operação.");
				pagamento.setDataConfirmacao(DateUtil.getTimestamp());
				try {
					if (!Validate.eq(cartao.getTokenConfirmado(), 1)) {
						// The security code is overwritten with "***" and then encrypted, so after
						// the first authorization only this placeholder is stored. This runs only
						// once per card, while the token is still unconfirmed.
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

			// The status is written even on failure, so the returned payment always reflects the
			// outcome. With unsave set, nothing is written or committed.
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

	private PagamentoCartao processAuthorizationPJBank(PagamentoCartao pagamento, CartaoCreditoGateway gateway, Usuario usuario, boolean unsave, Transaction trx) throws GenericException, RemoteException {

		// The hash is checked before any transaction is opened, so a missing hash fails without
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

			String status = "ABORTADO";
			String mensagemRetorno = "Erro durante a operação de pagamento (sem resposta)";
			try {

				/**
				 * Verifica se alguma transação deste pagamento
				 * já foi paga em outro pagamento, consultando o
				 * extrato do PJBank
				 */
				PagamentoCartao pagamentoAnterior = null;
				PagamentoCartaoTransacao transacaoAnterior = new PagamentoCartaoTransacao();
				transacaoAnterior.setIdPagamentoCartao(pagamento.getIdPagamentoCartao());
				List<PagamentoCartaoTransacao> transacoes = (List<PagamentoCartaoTransacao>) this.findByOthersFields(transacaoAnterior, trx, usuario);

				// Finds other payments that share any of this payment's transactions and already
				// have a payment date. Ordering by that date makes get(0) the earliest, which
				// becomes the statement start date.
				String where =
							" pct.id_transacao in (" + StringUtil.commafyIds(transacoes, "idTransacao") + ")"
							+ "   and pct.id_pagamento_cartao <> " + pagamento.getIdPagamentoCartao()
							+ "  and pag.data_pagamento is not null";
				List<PagamentoCartaoTransacao> transacoesAntigas = (List<PagamentoCartaoTransacao>) this.findByOthersFields(new PagamentoCartaoTransacao(), trx, usuario, where, " pag.data_pagamento ", null);

				if (!Validate.isEmpty(transacoesAntigas)){
					Date dataInicio = transacoesAntigas.get(0).get_dataPagamento();
					Date dataFim = DateUtil.getSQLDate();

					Integer pagina = 1;
					Integer size = 0;
					transacaoAnterior = null;
					// Pages through the PJBank statement 50 entries at a time. The loop stops on a
					// short page or on a match. "pagina++ > 0" is always true because pagina
					// starts at 1, so it only serves to advance the page. For example, a full page
					// 1 with no match moves on to page 2.
					do {
						List<PJBankResponseBoletoPagamento> pagamentos = PJBankServiceImpl.getInstance().extratoPagamentoBoleto(
								gateway.get_pjbankCredencial(), gateway.get_pjbankChave(), true, dataInicio, dataFim, gateway.get_ambiente(), pagina);
						size = !Validate.isEmpty(pagamentos) ? pagamentos.size() : 0;
						if (size != 0) {
							for (PJBankResponseBoletoPagamento p : pagamentos){
								// A statement entry matches when its pedido_numero equals an older
								// payment's id, because pedido_numero is always sent as the
								// payment id.
								transacaoAnterior = transacoesAntigas.stream()
										.filter(t -> t.getIdPagamentoCartao().toString().equals(p.getPedido_numero()))
										.findFirst().orElse(null);
								if (transacaoAnterior != null) {
									pagamentoAnterior = new PagamentoCartao();
									pagamentoAnterior.setIdPagamentoCartao(transacaoAnterior.getIdPagamentoCartao());
									pagamentoAnterior = (PagamentoCartao)findByPrimaryKey(pagamentoAnterior, trx, usuario);
									// The break leaves only the inner for loop. The do-while then
									// stops because pagamentoAnterior is no longer null.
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
					// This payment is saved as ABORTADO with the failure message. From here on,
					// pagamento refers to the earlier payment, so the card charge and status
					// update apply to that one.
					String erro = "[Erro Adquirente] A transação de ID " + transacaoAnterior.getIdTransacao() + " já foi paga no anteriormente no pagamento de ID " + pagamentoAnterior.getIdPagamentoCartao();
					pagamento.setStatus(status);
					pagamento.setRetornoFalha(erro);
					pagamento.setRetornoAutorizacao(null);
					trx.update(pagamento, usuario);

					pagamento = pagamentoAnterior;
				}

				CartaoCredito cartaoUnsecured = new CartaoCredito();
				cartaoUnsecured.setIdCartaoCredito(pagamento.getIdCartaoCredito());
				cartaoUnsecured = (CartaoCredito) this.findByPrimaryKey(cartaoUnsecured, trx, usuario);

				Perfil perfil = new Perfil();
				perfil.setIdPerfil(cartaoUnsecured.getIdPerfil());
				perfil = (Perfil) findByPrimaryKey(perfil, usuario);

				// If the payment has no webhook yet, the client's DNS URL is used as its base.
				if (Validate.isNullOrEmpty(pagamento.getPjbankWebhook())){
					Cliente cliente = (Cliente)super.findByPrimaryKey(new Cliente(), usuario);
					if (cliente != null && !Validate.isNullOrEmpty(cliente.getUrlDNS())){
						pagamento.setPjbankWebhook(cliente.getUrlDNS());
					}
				}

				PJBankPagamentoCartao pgto = new PJBankPagamentoCartao();

				CartaoCreditoSecure cartaoSecured = this.getSecureCartaoCredito(cartaoUnsecured, true);
				pgto.setToken_cartao(cartaoSecured.getToken());
				// Expiry, CPF, e-mail, CVV and holder name are sent only while the token is
				// unconfirmed. After confirmation, the token alone identifies the card.
				if (!Validate.eq(cartaoUnsecured.getTokenConfirmado(), 1)) {

					// Expects the month in the first two characters and the year in the last four.
					// For example, "12/2030" gives "12" and "2030". A value shorter than four
					// characters throws, and the inner catch records that as an internal error.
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
				// The payment id is sent as the order number, which is what the statement check
				// above matches on.
				pgto.setPedido_numero(pagamento.getIdPagamentoCartao());
				pgto.setValor(pagamento.getValorPagamento());
				pgto.setParcelas(pagamento.getNumeroParcelas());
				// The full webhook URL, with the fixed path appended, is stored back on the
				// payment.
				if(!Validate.isNullOrEmpty(pagamento.getPjbankWebhook())) {
					String pathWhehook = "/academico/pjbank/c/update";
					pgto.setWebhook(pagamento.getPjbankWebhook() + pathWhehook);
					pagamento.setPjbankWebhook(pgto.getWebhook());
				}

				PJBankRetornoPagamentoCartao retorno = PJBankServiceImpl.getInstance().cartaoRegistrarPagamento(
							gateway.get_pjbankCredencial(), gateway.get_pjbankChave(), pgto, gateway.get_ambiente());
				if (retorno == null){
					throw new GenericException("[Erro Adquirente] " + mensagemRetorno);
				}

				boolean segundaTentativa = false;
				// Any status other than 200 or 201 gets exactly one retry after 5 seconds, with
				// the same request and the same pedido number.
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

				// A payment PJBank reports as already paid is still accepted. It is only logged,
				// and only for a first-attempt success in production.
				if (!segundaTentativa){
					if ("PRODUCAO".equals(gateway.get_ambiente())){
						if (Validate.eq(retorno.getPago_anteriormente(), 1)){
							System.out.println("CartaoCreditoManagerImpl.processAuthorizationPJBank()[Erro Adquirente] Pedido número pago anteriormente: " + retorno.getMsg());
						}
					}
				}

				if (Validate.isNullOrEmpty(retorno.getTid())){
					throw new GenericException("[Erro Adquirente] TID retornado está nulo: " + retorno.getMsg());
				}

				mensagemRetorno = retorno.getMsg() == null ? "" : retorno.getMsg();
				// An earlier payment still counts as authorized. It is only flagged in the
				// message.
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

				pagamento.setNumeroComprovante(retorno.getTid_conciliacao());

				status = "AUTORIZADO";
				pagamento.setRetornoFalha(null);
				pagamento.setRetornoAutorizacao(mensagemRetorno);
				pagamento.setDataConfirmacao(DateUtil.getTimestamp());
				try {
					if (!Validate.eq(cartaoUnsecured.getTokenConfirmado(), 1)) {
						cartaoUnsecured.setTokenConfirmado(1);
						cartaoUnsecured.setTokenIE(1);
						// The security code is overwritten with an encrypted "***", so the real
						// CVV is no longer kept once the token is confirmed.
						cartaoUnsecured.setCodigoSeguranca("***");
						cartaoUnsecured.setCodigoSeguranca(EncryptorUtil.encryptAES(cartaoUnsecured.getCodigoSeguranca(), hash));
						// Keeps the last four digits only when the truncated number is longer than
						// four characters. For example, "411111******1111" becomes "**** **** ****
						// 1111".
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
				// Internal errors are also logged as an ErroRegistroPagamentoCartao in the same
				// transaction, so that record commits or rolls back together with the payment.
				// Tagged acquirer errors are only stored on the payment.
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
				// Any failure clears the authorization message, so an earlier payment reused above
				// does not keep a stale success text.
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
}

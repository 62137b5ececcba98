/*
 * Adapts the Banco do Brasil boleto web service to the ISwaPayBoletoGateway contract. Every remote
 * call first gets an OAuth configuration and a valid token from the shared SwaPayManager, then
 * goes through the BancoDoBrasilServiceImpl singleton, and the response is copied into the
 * BoletoRegistro that was passed in. Besides registering, cancelling and checking single boletos,
 * it pages through paid boletos for a date range, inserts payment records not yet stored and
 * queues them in BoletoGatewayPool. Statement, PDF, onboarding and typeable-line operations are
 * not provided here: they throw or return null.
 */
package financeiro.manager.impl.swa.pay.boleto.gateways;

import base.persistencia.tables.file.RMIFile;
import base.persistencia.tables.permissoes.Usuario;
import base.util.StringUtil;
import base.util.validate.Validate;

import financeiro.manager.boleto.SwaPayManager;
import financeiro.manager.impl.boleto.BoletoGatewayPool;
import financeiro.manager.impl.swa.pay.CredenciamentoContaException;
import financeiro.manager.impl.swa.pay.ExtratoContaException;
import financeiro.manager.impl.swa.pay.boleto.ISwaPayBoletoGateway;
import financeiro.persistencia.tables.boleto.BoletoGateway;
import financeiro.persistencia.tables.boleto.BoletoRegistro;
import financeiro.persistencia.tables.boleto.BoletoRegistroPagamento;
import financeiro.persistencia.tables.boleto.BoletoRegistroStatus;
import financeiro.persistencia.tables.swa.pay.ISwaPayOAuth;
import financeiro.persistencia.tables.swa.pay.PayExtratoConta;
import financeiro.persistencia.tables.swa.pay.SwaPayOAuthToken;
import financeiro.webservice.bb.boleto.BancoDoBrasilServiceImpl;
import financeiro.webservice.bb.boleto.transients.BancoDoBrasilBoletoConsultaByDatasResponse;
import financeiro.webservice.bb.boleto.transients.BancoDoBrasilBoletoDetalhamentoResponse;
import financeiro.webservice.bb.boleto.transients.BancoDoBrasilBoletoRegistroResponse;
import financeiro.webservice.bb.boleto.transients.BancoDoBrasilListagemBoletoResponse;

import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import swa.persistency.exceptions.GenericException;

public class BoletoGatewayBancoDoBrasil implements ISwaPayBoletoGateway {

	private SwaPayManager swaPayManager;

	public BoletoGatewayBancoDoBrasil(SwaPayManager swaPayManager) {
		this.swaPayManager = swaPayManager;
	}

	@Override
	public BoletoRegistro registrar(BoletoRegistro bol, Usuario usuario, String baseUrlForWebhook)
			throws RemoteException, GenericException {

		try {
			// The token is requested on each call rather than cached in this class, which leaves
			// token validity to SwaPayManager.
			ISwaPayOAuth oAuthConfig = swaPayManager.oAuthConfig(bol);
			SwaPayOAuthToken token = swaPayManager.getValidToken(oAuthConfig, usuario);

			BancoDoBrasilBoletoRegistroResponse result = BancoDoBrasilServiceImpl.getInstance().registrarBoleto(bol, token);

			// These three checks run before anything is written, so a response missing the number,
			// barcode or typeable line leaves the record unchanged and surfaces as an exception.
			if (Validate.isNullOrEmpty(result.getNumero()))
				throw new GenericException("Erro no registro [Número do Boleto não foi retornado pelo Gateway]");

			if (Validate.isNullOrEmpty(result.getCodigoBarraNumerico()))
				throw new GenericException("Erro no registro [Código de Barras do Boleto não foi retornado pelo Gateway]");

			if (Validate.isNullOrEmpty(result.getLinhaDigitavel()))
				throw new GenericException("Erro no registro [Linha Digitavel do Boleto não foi retornado pelo Gateway]");

			bol.setCodigoBarras(result.getCodigoBarraNumerico());
			bol.setLinhaDigitavel(result.getLinhaDigitavel());
			bol.setBolBBCodigoCliente(result.getCodigoCliente());
			bol.setBolBBNumero(result.getNumero());
			bol.setBolBBNumeroContratoCobranca(result.getNumeroContratoCobranca());

			// PIX data is stored only when a QR code with a non-empty transaction id came back;
			// otherwise the PIX fields keep their previous values.
			if (result.getQrCode() != null) {
				if (result.getQrCode().getTxId() != null && !result.getQrCode().getTxId().isEmpty()) {
					bol.setBolUrlPix(result.getQrCode().getUrl());
					bol.setBolTxidPix(result.getQrCode().getTxId());
					bol.setBolEmvPix(result.getQrCode().getEmv());
				}
			}

			bol.setAmbienteRegistro(bol.get_ambiente());
			bol.setStatusApi("registrado");
			bol.setStatus(BoletoRegistroStatus.AUTORIZADO);
			bol.setMensagemRetorno("Registrado - Confira no sistema");

			return bol;

		} catch (Exception e) {
			// Every failure, including the validation errors above, reaches the caller as a
			// GenericException that wraps the original.
			throw new GenericException(e);
		}
	}

	@Override
	public BoletoRegistro cancelar(BoletoRegistro boleto, Usuario usuario) throws RemoteException, GenericException {
		try {
			ISwaPayOAuth oAuthConfig = swaPayManager.oAuthConfig(boleto);
			SwaPayOAuthToken token = swaPayManager.getValidToken(oAuthConfig, usuario);

			// Only the remote cancellation is performed; the record is returned without any change
			// to its status or fields.
			BancoDoBrasilServiceImpl.getInstance().cancelarRegistroBoleto(boleto, token);

			return boleto;

		} catch (Exception e) {
			throw new GenericException(e);
		}
	}

	@Override
	public BoletoRegistro verificarPagamento(BoletoRegistro bol, Usuario usuario) throws RemoteException, GenericException {
		try {

			// A record with no bank number cannot be looked up, so it is returned unchanged
			// without calling the service.
			if (Validate.isNullOrEmpty(bol.getBolBBNumero())) {
				return bol;
			}

			ISwaPayOAuth oAuthConfig = swaPayManager.oAuthConfig(bol);
			SwaPayOAuthToken token = swaPayManager.getValidToken(oAuthConfig, usuario);

			BancoDoBrasilBoletoDetalhamentoResponse bbBoleto = BancoDoBrasilServiceImpl.getInstance().detalharBoleto(bol, token);

			if (bbBoleto == null) {
				throw new GenericException("Erro verificando pagamento (sem resposta)");
			}

			// Each early return below leaves the record untouched: the bank must report state code
			// 6 and a positive credited value before a payment is recorded. For example, a
			// response with state 6 but a credited value of 0 returns the boleto as it was.
			if (bbBoleto.getCodigoEstadoTituloCobranca() != 6) {
				return bol;
			}

			if (bbBoleto.getValorCreditoCedente() == null || bbBoleto.getValorCreditoCedente() <= 0) {
				return bol;
			}

			BoletoRegistroPagamento pagamento = BoletoRegistroPagamento.fromBancoDoBrasilVerificaPagamento(bbBoleto, bol, usuario);

			bol.setStatus(BoletoRegistroStatus.RECEBIDO);
			bol.setValorTarifa(pagamento.getValor_tarifa());
			bol.setValorRecebido(pagamento.getValor_pago());
			bol.setDataCredito(pagamento.getData_credito());
			bol.setDataPagamento(pagamento.getData_pagamento());
			bol.setAlterouAlgumaInformacao(true);
			bol.setRegistroPagamento(pagamento);

			return bol;

		} catch (Exception e) {
			throw new GenericException(e);
		}
	}

	@Override
	public int verificaPagamentosByDatas(BoletoGateway gateway, Date inicio, Date fim, Usuario usuario) throws RemoteException, GenericException {
		System.out.println("THREAD CONSULTA PAGAMENTOS - callConsultaPagamentoByDatasBoletoBancoBrasil - " + gateway.getDescricao());

		// Accounts without an app key or agreement number are skipped with a count of 0 instead of
		// an error.
		if (Validate.isNullOrEmpty(gateway.getBolBBGwDevAppKey())) {
			return 0;
		} else if (gateway.getBolBBNumeroConvenio() == null) {
			return 0;
		}

		int newBoletos_emCaixa = 0;

		try {

			// Page index sent to the bank; -1 serves as the loop's stop marker.
			int pagina = 0;

			do {

				ISwaPayOAuth oAuthConfig = swaPayManager.oAuthConfig(gateway);
				SwaPayOAuthToken token = swaPayManager.getValidToken(oAuthConfig, usuario);

				BancoDoBrasilListagemBoletoResponse result = BancoDoBrasilServiceImpl.getInstance().listaBoletoPagos(gateway, inicio, fim, pagina, token);

				if (result != null) {
					if (Validate.isNotEmpty(result.getBoletos())) {

						// VERIFICAR QUAIS BOLETOS JA ESTAO INSERIDOS
						BoletoRegistro br = new BoletoRegistro();
						// Only boletos already stored locally are considered; they are found by
						// matching this page's bank numbers against bol_bb_numero.
						String ids = StringUtil.commafyStringsSql(result.getBoletos(), "numeroBoletoBB");
						String where = "  br.bol_bb_numero in (" + ids + ") ";

						ArrayList<BoletoRegistro> inTable = swaPayManager.findByOthersFields(br, usuario, where, null, null);
						if (Validate.isNotEmpty(inTable)) {

							// VERIFICAR QUAIS VALORES TAMBEM JA ESTAO INSERIDOS
							BoletoRegistroPagamento brp = new BoletoRegistroPagamento();
							brp.setIdBoletoGateway(gateway.getIdBoletoGateway());
							String registros = StringUtil.commafyIds(inTable, "idBoleto");
							where = "  brpp.id_boleto in (" + registros + ") ";

							// Payments already saved for these boletos are loaded so that a boleto
							// whose payment is already stored is not inserted twice.
							ArrayList<BoletoRegistroPagamento> pagamentoInTable = swaPayManager.findByOthersFields(brp, usuario,
									where, null, inTable.size());

							ArrayList<BoletoRegistroPagamento> toInsert = new ArrayList<>();
							inTable.forEach(registro -> {

								Optional<BancoDoBrasilBoletoConsultaByDatasResponse> bbSearch = result.getBoletos().stream()
										.filter(o -> o.getNumeroBoletoBB().equals(registro.getBolBBNumero())).findFirst();
								if (bbSearch.isPresent()) {
									BancoDoBrasilBoletoConsultaByDatasResponse bb = bbSearch.get();
									// A payment is taken only when the bank reports a positive
									// paid value and a movement date, and no stored payment has
									// the same bank number. Example: a page lists three numbers,
									// two exist locally and one of those already has a payment, so
									// one record is added to toInsert.
									if (bb.getValorPago() != null && bb.getValorPago() > 0
											&& !Validate.isNullOrEmpty(bb.getDataMovimento())) {
										Optional<BoletoRegistroPagamento> contains = pagamentoInTable.stream()
												.filter(o -> o.getBolBBNumero().equals(registro.getBolBBNumero())).findFirst();
										if (!contains.isPresent()) {
											// If fetching the details fails, the error is printed
											// and this payment is skipped, so a later run can
											// fetch the details again.
											try {
												BancoDoBrasilBoletoDetalhamentoResponse detalhes = BancoDoBrasilServiceImpl.getInstance()
														.detalharBoleto(registro, token);
												if (detalhes != null) {
													bb.setDataCreditoLiquidacao(detalhes.getDataCreditoLiquidacao());
													bb.setValorCreditoCedente(detalhes.getValorCreditoCedente());
												}
											} catch (Exception e1) {
												e1.printStackTrace();
												return;
											}
											bb.setNumeroTituloCedenteCobranca(registro.getIdBoleto().toString());
											toInsert.add(BoletoRegistroPagamento.fromBancoDoBrasilConsultaByDatas(bb,
													registro, usuario));

										}
									}
								}

							});

							// The count returned by the method grows by the number of payments
							// inserted from this page.
							if (Validate.isNotEmpty(toInsert)) {
								swaPayManager.bulkInsert(toInsert, null, 50, usuario);
								newBoletos_emCaixa += toInsert.size();
							}

							toInsert.forEach(pp -> {
								try {

									// A payment is queued only while the pool holds at most
									// maxPoolSize entries. A payment skipped here is not queued by
									// this method again, because it is now stored and later runs
									// filter it out. Each queued entry is reloaded by primary key,
									// so the pool gets the persisted row and not the in-memory
									// one.
									if (BoletoGatewayPool.getInstance().getToProcessarPagamento()
											.size() <= BoletoGatewayPool.maxPoolSize) {
										BoletoRegistroPagamento ppproxy = new BoletoRegistroPagamento();
										ppproxy.setIdBoleto(pp.getIdBoleto());
										ppproxy.setId_unico(pp.getId_unico());
										ppproxy.setIdBoletoGateway(pp.getIdBoletoGateway());
										ppproxy = swaPayManager.findByPrimaryKey(ppproxy, usuario);

										BoletoGatewayPool.getInstance().addToProcessarPagamento(ppproxy);
									}

								} catch (Exception e1) {
									// A failure for one payment is printed, and the remaining
									// payments are still queued.
									e1.printStackTrace();
								}
							});

						}
					}
				}

				// The continuation flag is compared case-insensitively: "s" or "S" moves to the
				// index the bank returns, while anything else, including a null result, ends the
				// loop.
				if (result != null && result.getIndicadorContinuidade() != null
						&& ("s").equals(result.getIndicadorContinuidade().toLowerCase())) {

					pagina = result.getProximoIndice();

				} else {
					pagina = -1;
				}

			} while (pagina != -1);

		} catch (Exception e) {
			// Errors stop the paging and are only printed, so the method returns the payments
			// inserted before the failure instead of throwing.
			e.printStackTrace();
		}

		return newBoletos_emCaixa;
	}

	@Override
	public RMIFile downloadPDF(BoletoRegistro registro, Usuario usuario) throws RemoteException, GenericException {
		// PDF download always fails for this gateway, and the message names the gateway taken from
		// the record.
		throw new GenericException("Download PDF do Boleto não suportado por este gateway [" + registro.get_gateway() + "]");
	}

	@Override
	public List<PayExtratoConta> verificaExtratoContaByDatas(BoletoGateway gateway, Date inicio, Date fim, Usuario usuario)
			throws ExtratoContaException {
		// Statement queries, movement identification and typeable-line lookup return null here, so
		// callers get no data instead of an exception.
		return null;
	}

	@Override
	public PayExtratoConta identificarMovimentacao(PayExtratoConta movimento, Usuario usuario) throws ExtratoContaException {
		return null;
	}

	@Override
	public BoletoGateway credenciarConta(BoletoGateway conta, Usuario usuario) throws CredenciamentoContaException {
		throw new CredenciamentoContaException("Não implementado neste gateway");
	}

	@Override
	public String buscaLinhaDigitavel(BoletoRegistro br, Usuario usuario) {
		return null;
	}

}

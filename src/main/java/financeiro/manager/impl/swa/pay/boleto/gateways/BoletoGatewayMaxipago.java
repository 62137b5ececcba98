/*
 * Connects boleto records to the Maxipago service for four tasks: registering a boleto, checking
 * one boleto's payment by its transaction id, importing the payments of a date range, and
 * downloading the boleto page as a PDF. The date import reads Maxipago reports page by page and
 * stores payments it has not seen. It then queues the new payments on BoletoGatewayPool for later
 * processing. SwaPayManager provides the lookups and inserts for that import.
 */
package financeiro.manager.impl.swa.pay.boleto.gateways;

import base.docs.engine.DocumentPDFConversionRequester;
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
import financeiro.persistencia.tables.swa.pay.PayExtratoConta;
import financeiro.webservice.maxipago.DataContract.Reports.Record;
import financeiro.webservice.maxipago.DataContract.Reports.ReportResult;
import financeiro.webservice.maxipago.DataContract.Transactional.TransactionResponse;
import financeiro.webservice.maxipago.MaxipagoServiceImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

import swa.persistency.exceptions.GenericException;

/**
 * Boleto service: Maxipago
 */
public class BoletoGatewayMaxipago implements ISwaPayBoletoGateway {
	
	/**
	 * Used by verificaPagamentosByDatas to find stored payments, to bulk-insert new ones and to
	 * reload them before queuing.
	 */
	private SwaPayManager swaPayManager;

	public BoletoGatewayMaxipago(SwaPayManager swaPayManager) {
		this.swaPayManager = swaPayManager;
	}
	
	@Override
	public BoletoRegistro registrar(BoletoRegistro bol, Usuario usuario, String baseUrlForWebhook) throws RemoteException, GenericException {
		try {
			// When no nosso número is set, the record id is used as a string (id 42 gives "42");
			// verificarPagamento later compares the bank's boleto number against this value.
			if(bol.getNossoNumero() == null) {
				bol.setNossoNumero(bol.getIdBoletoRegistro().toString());
			}
			TransactionResponse retorno = MaxipagoServiceImpl.getInstance().registrarBoleto(bol);
			// An empty boleto URL counts as a failed registration. The GenericException thrown
			// here is caught below and wrapped again.
			if (Validate.isNullOrEmpty(retorno.getBoletoUrl())) {
				throw new GenericException(retorno.getResponseMessage() + " - code: "+  
						retorno.getResponseCode() + " \nError: " + retorno.getErrorMessage());
			}
			
			bol.setAmbienteRegistro(bol.get_ambiente());
			// The processor code from Maxipago is stored as the digitable line.
			bol.setLinhaDigitavel(retorno.getProcessorCode());
			bol.setMaxipagoTransactionID(retorno.getTransactionID());
			bol.setLinkBoleto(retorno.getBoletoUrl());
			bol.setMaxipagoOrderID(retorno.getOrderID());
			bol.setStatusApi("registrado");
			bol.setStatus(BoletoRegistroStatus.AUTORIZADO);
			bol.setMensagemRetorno("Registrado - Confira no sistema");
		}catch(Exception e){
			throw new GenericException(e);
		}
		return bol;
	}

	@Override
	public BoletoRegistro cancelar(BoletoRegistro boleto, Usuario usuario) throws RemoteException, GenericException {
		return boleto;
	}

	@Override
	public BoletoRegistro verificarPagamento(BoletoRegistro bol, Usuario usuario) throws RemoteException, GenericException {		
		try {
			// Without a transaction id there is nothing to query, so the boleto is returned
			// unchanged.
			if(Validate.isNullOrEmpty(bol.getMaxipagoTransactionID())) return bol;
			
			Record maxipago = MaxipagoServiceImpl.getInstance().consultaPagamentoByTransactionId(bol.getMaxipagoTransactionID(),
					bol.get_maxipagoMerchantId(), bol.get_maxipagoMerchantKey(), bol.getAmbienteRegistro());
			// The checks run in this order: a response must exist, be a "Boleto Payment", have a
			// boleto number, and that number must equal the stored nosso número. Any failure
			// throws.
			if (maxipago == null) throw new GenericException("Erro verificando pagamento (sem resposta)");
			if(maxipago.getTransactionType() == null || !"Boleto Payment".equals(maxipago.getTransactionType()))
				throw new GenericException("Erro verificando pagamento (transaction type invalid)");
			
			if(Validate.isNullOrEmpty(maxipago.getBoletoNumber()))
				throw new GenericException("Erro verificando pagamento (nosso numero invalid)");
			
			if(!maxipago.getBoletoNumber().equals(bol.getNossoNumero()))
				throw new GenericException("Erro verificando pagamento:  Nosso número não correspondem");
			
			if (Validate.isNullOrEmpty(maxipago.getPaidAmount())) return bol; // não pago ainda.
			
			// Builds the payment from the Maxipago record, the gateway id, the boleto's value and
			// its payer.
			BoletoRegistroPagamento pagamento = new BoletoRegistroPagamento(maxipago, bol.getIdBoletoGateway(), 
					bol.getValor(), bol.get_pagador(), usuario);
			
			// A paid value of zero or less is treated as not yet paid.
			if (pagamento.getValor_pago() <= 0) return bol; 	
			
			// The payment is applied only when the fee differs from the paid value. For example, a
			// fee of 2.50 on 100.00 paid sets RECEBIDO with 2.50 as the fee and 100.00 as
			// received.
			if (pagamento.getValor_tarifa() != pagamento.getValor_pago()) {
				String status = MaxipagoServiceImpl.getStatusDescricaoMaxipago(maxipago.getTransactionState());
				if (!status.equals(bol.getStatusApi())) {
					bol.setAlterouAlgumaInformacao(true);
				}
				
				bol.setStatus(BoletoRegistroStatus.RECEBIDO);
				bol.setValorTarifa(pagamento.getValor_tarifa());
				bol.setValorRecebido(pagamento.getValor_pago());
				bol.setDataCredito(pagamento.getData_credito());
				bol.setDataPagamento(pagamento.getData_pagamento());
				bol.setAlterouAlgumaInformacao(true);
				bol.setRegistroPagamento(pagamento);
			}

		} catch (Exception e) {
			throw new GenericException(e);
		}
		return bol;
	}

	@Override
	@Deprecated
	public int verificaPagamentosByDatas(BoletoGateway gateway, Date inicio, Date fim, Usuario usuario) throws RemoteException, GenericException {
		// Without a merchant id and key the service is not called and 0 new payments are reported.
		if (Validate.isNullOrEmpty(gateway.getMaxipagoMerchantId()) ||
				Validate.isNullOrEmpty(gateway.getMaxipagoMerchantKey())) {
			return 0;
		}
		int numeroNovosRegistros = 0;
		try {
			// pagina is the report page being read and 0 ends the outer loop; totalPages and
			// pageToken come from the service's answers.
			int pagina = 1;
			int totalPages = 1;
			String pageToken = null;
			
			do{
				List<Record> result = new ArrayList<Record>();
				Integer startRecordNumber = new Integer(0);
				Integer endRecordNumber = new Integer(100);
				Integer quantLoop = new Integer(0);

				ReportResult resultado = new ReportResult();

				// Each page is fetched in windows of 100 records, with at most 10 requests per
				// page. The windows are 0–100, then 101–200, then 201–300, and an answer with no
				// records stops early.
				do {
					resultado = MaxipagoServiceImpl.getInstance().extratoPorDatas(gateway, inicio, fim, pagina, pageToken, startRecordNumber, endRecordNumber);
					if(resultado.getRecords() == null || resultado.getRecords().getRecord() == null)
						break;

					startRecordNumber = endRecordNumber + 1;
					endRecordNumber += 100;
					result.addAll(resultado.getRecords().getRecord());
					quantLoop++;
				} while (quantLoop < 10);
				
				if(!Validate.isEmpty(result)){

					// Only "Boleto Payment" records are compared and inserted; other transaction
					// types are dropped here.
					result = result.stream().filter(p -> "Boleto Payment".equals(p.getTransactionType())).collect(Collectors.toList());

					// The token comes from the last answer of the inner loop, which may be the
					// empty answer that ended it.
					pageToken = resultado.getResultSetInfo().getPageToken();

					BoletoRegistroPagamento brp = new BoletoRegistroPagamento();
					brp.setIdBoletoGateway(gateway.getIdBoletoGateway());
					// Comma-separated lists of the records' transactionId and referenceNumber
					// values, used in the IN clause below.
					String transactionIds = StringUtil.commafyIds(result, "transactionId");
					String pedidos = StringUtil.commafyIds(result, "referenceNumber");

					// The id lists are joined with commas into an IN clause. Up to as many stored
					// payments as fetched records (at least 100) are returned.
					String where = "  brpp.maxipago_transaction_id in ("+transactionIds+") and brpp.pedido_numero in ("+pedidos+") ";
					ArrayList<BoletoRegistroPagamento> inTable = swaPayManager.findByOthersFields(brp, usuario, where, null, Math.max(100, result.size()));
					ArrayList<BoletoRegistroPagamento> toInsert = new ArrayList<BoletoRegistroPagamento>();

					if (Validate.isNotEmpty(result)) {
						result.forEach(u -> {
							
							// A record counts as already stored when a stored payment has the same
							// nosso número as its boleto number or the same pedido number as its
							// reference number.
							boolean contains = inTable.stream()
									.filter(o -> o.getNosso_numero().equals(u.getBoletoNumber()) || o.getPedido_numero().equals(u.getReferenceNumber()))
									.findFirst().isPresent();
	
							//insere somente os que não possuem pagamento
							if(!contains && !Validate.isNullOrEmpty(u.getReferenceNumber()) && !Validate.isNullOrEmpty(u.getPaidAmount())
									&& !Validate.isNullOrEmpty(u.getDateOfPayment())){
								// An amount such as "150.00" becomes 150.0; a value that cannot be
								// parsed becomes 0.0 and the payment is still inserted.
								Double valor = 0.0;
								if(!Validate.isNullOrEmpty(u.getPaidAmount())){
									try{
										valor = Double.parseDouble(u.getPaidAmount());
									}catch(Exception e){
										valor = 0.0;
									}
									
								}
								toInsert.add(new BoletoRegistroPagamento(u, gateway.getIdBoletoGateway(), valor, u.getBillingName(), usuario));
							}
	
						});
					}

					if(Validate.isNotEmpty(toInsert)){
						// The payments are inserted in batches of 100, and only the inserted ones
						// are added to the returned count.
						swaPayManager.bulkInsert(toInsert, null, 100, usuario);
						numeroNovosRegistros += toInsert.size();
					}

					// Each new payment is reloaded by key and queued only while the pool is at or
					// below maxPoolSize. A failure is printed and skipped, so the remaining
					// payments are still tried.
					toInsert.forEach(pp -> {
						try {
							if(BoletoGatewayPool.getInstance().getToProcessarPagamento().size() <= BoletoGatewayPool.maxPoolSize){
								BoletoRegistroPagamento ppproxy = new BoletoRegistroPagamento();
								ppproxy.setIdBoleto(pp.getIdBoleto());
								ppproxy.setNosso_numero(pp.getNosso_numero());
								ppproxy.setIdBoletoGateway(pp.getIdBoletoGateway());
								ppproxy = swaPayManager.findByPrimaryKey(ppproxy, usuario);
								BoletoGatewayPool.getInstance().addToProcessarPagamento(ppproxy);
							}
						}catch(Exception e1) {
							e1.printStackTrace();
						}
					});
				}

				// The page count is read once, from the first answer that carries one.
				if(totalPages == 1 && !Validate.isNullOrEmpty(resultado.getResultSetInfo().getNumberOfPages())){
					totalPages = Integer.parseInt(resultado.getResultSetInfo().getNumberOfPages());
				}

				// The next page is read only while pages remain and the service returned a page
				// token; otherwise pagina becomes 0 and the loop ends.
				if(pagina < totalPages && !Validate.isNullOrEmpty(pageToken)){
					pagina++;
				}else{
					pagina = 0;
				}
			}while(pagina != 0);
			
		} catch (Exception e) {
			throw new GenericException(e);
		}
		return numeroNovosRegistros;
	}

	@Override
	public RMIFile downloadPDF(BoletoRegistro registro, Usuario usuario) throws RemoteException, GenericException {
		File out = null;
		InputStream is = null;
		OutputStream os = null;
		try {
			// The temp file name combines the nosso número and the payer id; removeExtension
			// strips anything after a final dot in that name.
			out = File.createTempFile(FilenameUtils.removeExtension("boleto_" + registro.getNossoNumero() + "_" + registro.get_idPagador()), ".pdf");
			is = DocumentPDFConversionRequester.getInstance().convertHtmlToPdfFromURL(registro.getLinkBoleto());

			// The HTML page at linkBoleto, already converted to a PDF stream above, is copied into
			// the temp file.
			os = new FileOutputStream(out);
			IOUtils.copy(is, os);

			os.flush();
			os.close();
			is.close();
		}catch(Exception e){
			e.printStackTrace();
			// On failure the output stream is closed and the temp file deleted before the
			// exception is rethrown; the finally block still closes the input.
			IOUtils.closeQuietly(os);
			FileUtils.deleteQuietly(out);
			throw new GenericException(e);
		}finally {
			if(is != null)
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}

		try {
			// The RMIFile is built while the temp file still exists, and the file is deleted right
			// after.
			RMIFile f = new RMIFile(out);
			FileUtils.deleteQuietly(out);
			return f;
		}catch(Exception e){
			e.printStackTrace();
			throw new GenericException(e);
		}
	}

	@Override
	public List<PayExtratoConta> verificaExtratoContaByDatas(BoletoGateway gateway, Date inicio, Date fim, Usuario usuario) throws ExtratoContaException {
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

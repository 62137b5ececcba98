/*
 * Connects the application's bank slips, card payments and customer records to the maxipago
 * gateway, and turns the gateway's replies into results or GenericException. Each operation builds
 * a Transaction, Report or Api client through the matching init method, which picks the TEST
 * environment only for "HOMOLOGACAO" and LIVE for anything else. The client is then called with
 * the merchant id and key of the gateway record or slip. A reply is returned only when it has the
 * expected type and, for Api calls, a zero or absent error code. The static helpers render slip
 * instructions and translate gateway state and response codes into local labels.
 */
package financeiro.webservice.maxipago;

import base.beansutils.FinanceiroUtil;
import base.persistencia.tables.perfil.Perfil;
import base.server.Application;
import base.util.StringUtil;
import base.util.validate.Validate;

import financeiro.persistencia.tables.boleto.BoletoGateway;
import financeiro.persistencia.tables.boleto.BoletoRegistro;
import financeiro.persistencia.tables.boleto.MaxipagoConsumer;
import financeiro.persistencia.tables.cartao.CartaoCredito;
import financeiro.persistencia.tables.cartao.CartaoCreditoGateway;
import financeiro.persistencia.tables.cartao.CartaoCreditoSecure;
import financeiro.persistencia.tables.cartao.PagamentoCartao;
import financeiro.webservice.maxipago.DataContract.NonTransactional.ApiResponse;
import financeiro.webservice.maxipago.DataContract.Reports.RapiResponse;
import financeiro.webservice.maxipago.DataContract.Reports.Record;
import financeiro.webservice.maxipago.DataContract.Reports.ReportResult;
import financeiro.webservice.maxipago.DataContract.ResponseBase;
import financeiro.webservice.maxipago.DataContract.Transactional.Charge;
import financeiro.webservice.maxipago.DataContract.Transactional.Discount;
import financeiro.webservice.maxipago.DataContract.Transactional.ErrorResponse;
import financeiro.webservice.maxipago.DataContract.Transactional.InterestRate;
import financeiro.webservice.maxipago.DataContract.Transactional.TransactionResponse;
import financeiro.webservice.maxipago.Gateway.Api;
import financeiro.webservice.maxipago.Gateway.Report;
import financeiro.webservice.maxipago.Gateway.Transaction;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.sql.Date;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.UUID;

import jdaap.gui.components.data.DateUtil;

import kong.unirest.Unirest;
import kong.unirest.UnirestInstance;

import swa.persistency.exceptions.GenericException;

public class MaxipagoServiceImpl implements MaxipagoService{
	
	/**
	 * Shared instance handed out by getInstance; there is no other way to reach it, and nothing in
	 * this class resets it.
	 */
	private static MaxipagoService instance;
	
	/**
	 * Creates the instance lazily on the first call and returns that same object on every later
	 * call.
	 */
	public static MaxipagoService getInstance(){
		
		if(instance == null){
			
			instance = new MaxipagoServiceImpl();
			
		}
		return instance;
	}
	
	/**
	 * Same environment rule as the init methods, applied to an existing Transaction: only the
	 * exact string "HOMOLOGACAO" selects TEST, so null, lowercase or any other value falls to
	 * LIVE.
	 */
	protected void setAmbiente(Transaction transacao, String ambiente){
		if("HOMOLOGACAO".equals(ambiente)){
			transacao.setEnvironment("TEST");
		}else{
			transacao.setEnvironment("LIVE");
		}
	}
	
	/**
	 * Transaction clients carry boleto, sale and void calls; the environment must be set here
	 * before use so the request reaches TEST or LIVE as configured for the record.
	 */
	public static Transaction initTransaction(String ambiente){
		
		Transaction manager = new Transaction();
		
		if("HOMOLOGACAO".equals(ambiente)){
			
			manager.setEnvironment("TEST");
			
		}else{
			
			manager.setEnvironment("LIVE");
			
		}
		
		return manager;
		
	}
	
	/**
	 * Report clients serve the transaction detail queries used by consultaPagamentoByTransactionId
	 * and extratoPorDatas.
	 */
	public static Report initReport(String ambiente){
		
		Report report = new Report();
		
		if("HOMOLOGACAO".equals(ambiente)){
			
			report.setEnvironment("TEST");
			
		}else{
			
			report.setEnvironment("LIVE");
			
		}
		
		return report;
		
	}
	
	/**
	 * Api clients serve the consumer and card-on-file registrations.
	 */
	public static Api initApi(String ambiente){
		
		Api api = new Api();
		
		if("HOMOLOGACAO".equals(ambiente)){
			
			api.setEnvironment("TEST");
			
		}else{
			
			api.setEnvironment("LIVE");
			
		}
		
		return api;
		
	}
	
	/**
	 * Builds a human-readable instruction text from fine, interest and up to three discounts, each
	 * block appended only when its value is non-null. An empty string is returned when all of them
	 * are null.
	 */
	public static String processarInstrucoes(BoletoRegistro boleto){
		
		String instrucoes = "";
		
		SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
		
		// The "after due date" prefix is written once when either fine or interest exists, so both
		// blocks share it.
		if((boleto.getMulta() != null) || (boleto.getJuros() != null)){
			
			instrucoes += "Após vencimento: ";
			
		}
		
		if(boleto.getMulta() != null) {
			
			String percentualMulta = StringUtil.formataValorMonetario(boleto.getMulta());
			
			// Fine amount is value times percentage divided by 100, rounded to 2 places. For
			// example, value 200 and fine 2 give 400, then 4.0.
			Double valorMulta = FinanceiroUtil.divide(FinanceiroUtil.multiplica(boleto.getValor(), boleto.getMulta(), 2), 100D, 2);
			String strValorMulta = StringUtil.formataValorMonetario(valorMulta);
			
			instrucoes += "Multa "+percentualMulta+" (porcento) = R$"+strValorMulta+". ";
			
		}
		
		if(boleto.getJuros() != null){ 
			
			// The interest is divided by 30 at 4 decimal places to get a daily rate. For example,
			// juros 3 gives 0.1 per day, and on a value of 200 that is 200 times 0.1, or 20,
			// divided by 100, which charges 0.2 per day.
			Double jurosDia = FinanceiroUtil.divide(boleto.getJuros(), 30D, 4);
			String percentualJuros = StringUtil.formataValorMonetario(jurosDia);
			
			String valorAoDia = StringUtil.formataValorMonetario(FinanceiroUtil.divide(FinanceiroUtil.multiplica(boleto.getValor(), jurosDia, 2), 100D, 2));
			
			instrucoes +=  "Juros "+percentualJuros+" (porcento) a.d.= R$"+valorAoDia+"/dia.";
			
		}
		
		if(boleto.getDescontos() != null) {
			
			// Each discount block formats its own date, so a non-null discount needs its matching
			// date set; formatting a null date would throw.
			String data = format.format(boleto.getDatadesconto());
			
			String valorDesconto = StringUtil.formataValorMonetario(boleto.getDescontos());
			
			String valorACobrar  = StringUtil.formataValorMonetario(FinanceiroUtil.subtrai(boleto.getValor(), boleto.getDescontos(), 2));
			
			// Every discount block begins with ";", including the first, so a slip with only a
			// discount starts with ";".
			instrucoes += ";Até dia "+data+" conceder desconto de R$"+valorDesconto+", cobrar R$"+valorACobrar+".";
			
		}
		
		
		if(boleto.getDescontos2() != null) {
			
			String data = format.format(boleto.getDatadesconto2());
			
			String valorDesconto = StringUtil.formataValorMonetario(boleto.getDescontos2());
			
			String valorACobrar  = StringUtil.formataValorMonetario(FinanceiroUtil.subtrai(boleto.getValor(), boleto.getDescontos2(), 2));
			
			instrucoes += ";Até dia "+data+" conceder desconto de R$"+valorDesconto+", cobrar R$"+valorACobrar+".";
			
		}
		
		
		if(boleto.getDescontos3() != null) {
			
			String data = format.format(boleto.getDatadesconto3());
			
			String valorDesconto = StringUtil.formataValorMonetario(boleto.getDescontos3());
			
			String valorACobrar  = StringUtil.formataValorMonetario(FinanceiroUtil.subtrai(boleto.getValor(), boleto.getDescontos3(), 2));
			
			instrucoes += ";Até dia "+data+" conceder desconto de R$"+valorDesconto+", cobrar R$"+valorACobrar+".";
			
		}
		
		return instrucoes;
		
	}

	/**
	 * Builds the optional discount, interest and fine objects, collects the bank instructions and
	 * sends a single boleto registration with the payer's cleaned address data. Any failure,
	 * including the GenericException thrown for an error reply, is caught below and rethrown as
	 * "Erro Interno: " plus its message.
	 */
	@Override
	public TransactionResponse registrarBoleto(BoletoRegistro boleto) throws Exception {
		
		Transaction manager = initTransaction(boleto.get_ambiente());
		
		try{
			
			Discount discount = null;
			Charge charge 	  = null;
			InterestRate interestRate = null;
			
			// A discount is sent only when both its value and its date exist; unlike
			// processarInstrucoes, only the first discount is sent to the gateway.
			if(boleto.getDescontos() != null && boleto.getDatadesconto() != null){
				
				discount = new Discount();
				discount.setValue(boleto.getDescontos());
				discount.setType("amount");
				discount.setDate(new SimpleDateFormat("yyyy-MM-dd").format(boleto.getDatadesconto()));
				
			}
			
			if(boleto.getJuros() != null){
				
				interestRate = new InterestRate();
				
				// The interest is sent as a daily amount, juros divided by 30 at 3 decimal places.
				// For example, 1 becomes 0.033.
				interestRate.setValue(FinanceiroUtil.divide(boleto.getJuros(), 30D, 3));
				interestRate.setFrequency("daily");
				interestRate.setType("amount");
				// Interest and fine both start the day after the due date, which
				// DateUtil.adicionaDias(..., 1) derives.
				interestRate.setDate(new SimpleDateFormat("yyyy-MM-dd").format(DateUtil.adicionaDias(boleto.get_dataVencimento(), 1)));
				
			}
			
			if(boleto.getMulta() != null){
				
				charge = new Charge();
				
				charge.setValue(boleto.getMulta());
				charge.setType("amount");
				charge.setDate(new SimpleDateFormat("yyyy-MM-dd").format(DateUtil.adicionaDias(boleto.get_dataVencimento(), 1)));
				
			}
			
			String instrucoes = "";
			
			if(boleto.getInstrucoesBancarias() != null){
			
				for (int i = 0; i < boleto.getInstrucoesBancarias().size(); i++){
					
					if(boleto.getInstrucoesBancarias().get(i) != null){
						
						//Instruções associadas a 'e' não são enviadas
						if(boleto.getInstrucoesBancarias().get(i).getAssociadoA() == 'e'){
							
							continue;
							
						}
						 
						// Each kept instruction is followed by ";", so two instructions "A" and
						// "B" give "A;B;". Null entries and entries associated with 'e' add
						// nothing.
						instrucoes += boleto.getInstrucoesBancarias().get(i).toString() + ";";
						
					}
					
				}
				
			}
			
			// Legal entities are identified by CNPJ and everyone else by CPF; a null person type
			// therefore uses the CPF.
			String cpf = ((("JURIDICA".equals(boleto.get_tipoPessoa()))? boleto.get_cnpj(): boleto.get_cpf())); 
			
			ResponseBase response = manager.Boleto(
					
					boleto, 
					boleto.get_maxipagoMerchantId(),
					boleto.get_maxipagoMerchantKey(),
					boleto.getIdBoleto().toString(),
					boleto.getValor(),
					boleto.get_maxipagoBoletoProcessorId(),
					null,
					cpf,
					DateUtil.sdfYYYY_MM_DD.format(boleto.get_dataVencimento()),
					boleto.getNossoNumero(),
					instrucoes,  //instrucoes formatadas sobre o boleto
					StringUtil.trocaAcentuacao3(StringUtil.retiraFormatacao(boleto.get_pagador())), 
					StringUtil.trocaAcentuacao3(StringUtil.retiraFormatacao((Validate.isNullOrEmpty(boleto.get_endereco())?"":boleto.get_endereco().trim()))), 
				    StringUtil.trocaAcentuacao3(StringUtil.retiraFormatacao((Validate.isNullOrEmpty(boleto.get_complemento())?"":boleto.get_complemento().trim()))),
					StringUtil.trocaAcentuacao3(StringUtil.retiraFormatacao((Validate.isNullOrEmpty(boleto.get_cidade())?"":boleto.get_cidade().trim()))), 
					StringUtil.trocaAcentuacao3(StringUtil.retiraFormatacao((Validate.isNullOrEmpty(boleto.get_uf())?"":boleto.get_uf().trim()))), 
					StringUtil.trocaAcentuacao3(StringUtil.retiraFormatacao(boleto.get_cep())), 
					"Brasil", 
					boleto.get_celular(), 
					boleto.get_email(), 
					discount, 
					charge, 
					interestRate
			);
			
			// The reply type decides the outcome: a transaction reply is returned, an error reply
			// throws its message, and any other type throws a generic communication error.
			if(response.IsTransactionResponse()){
				
				return (TransactionResponse)response;
				
			}else if(response.IsErrorResponse()){
				
				throw new GenericException(((ErrorResponse)response).getErrorMsg());			
				
			}else{
				
				throw new GenericException("Erro na comunicação com maxipago.");
				
			}
			
		}catch(Exception e){

			throw new GenericException("Erro Interno: "+e.getMessage());
			
		}
	}

	/**
	 * Looks up one transaction by id and returns its single detail record. Each null check along
	 * the result, result-set info, record count, records and list chain throws a distinct message,
	 * so the log shows which level was missing.
	 */
	@Override
	public Record consultaPagamentoByTransactionId(String transactionID, String merchantId, String merchantKey, String ambiente) throws Exception {
		
		Report report = initReport(ambiente); 
		
		try{
			
			RapiResponse result = report.GetTransactionDetailReport(merchantId, merchantKey, transactionID);
			
			if(result.getResult() == null) {
				
				throw new GenericException("Erro de comunicação com maxipago [Consulta de pagamento by transactionId] (result  is null)");
				
			}
			
			if(result.getResult().getResultSetInfo() == null) {
				
				throw new GenericException("Erro de comunicação com maxipago [Consulta de pagamento by transactionId] (resultsetinfo  is null)");
				
			}
			
			if(result.getResult().getResultSetInfo().getTotalNumberOfRecords() == null) {
				
				throw new GenericException("Erro de comunicação com maxipago [Consulta de pagamento by transactionId] (numberofrecords  is null)");
				
			}
			
			// The total is compared as the string "1", so zero or several matches are both
			// rejected before the list itself is checked.
			if(!"1".equals(result.getResult().getResultSetInfo().getTotalNumberOfRecords())) {
				
				throw new GenericException("Erro de comunicação com maxipago [Consulta de pagamento by transactionId] (numberofrecords  != 1)");
				
			}
			
			if(result.getResult().getRecords() == null) {
				
				throw new GenericException("Erro de comunicação com maxipago [Consulta de pagamento by transactionId] (records  is null)");
				
			}
			
			if(result.getResult().getRecords().getRecord() == null || result.getResult().getRecords().getRecord().isEmpty() || result.getResult().getRecords().getRecord().size() > 1) {
				
				throw new GenericException("Erro de comunicação com maxipago [Consulta de pagamento by transactionId] (listrecord  is null or != 1)");
				
			}
			
			return result.getResult().getRecords().getRecord().get(0);
			
			
		}catch(Exception e) {
			
			// The catch wraps every exception, including those thrown above, so callers see the
			// specific message as the cause of a GenericException.
			throw new GenericException(e);
		}
		
		
	}

	/**
	 * Fetches one page of the transaction detail report. Without a page token it starts a new
	 * date-range query; with a token it continues an earlier query at page pagina.
	 */
	@Override
	public ReportResult extratoPorDatas(BoletoGateway gateway, Date inicio, Date fim, int pagina, String pageToken, Integer startRecordNumber, Integer endRecordNumber) throws Exception {
		
		Report report = initReport(gateway.getAmbiente()); 
		
		RapiResponse result = null;
		
		try{			

			// A null or empty token means a first request: inicio and fin are formatted with
			// DateUtil.sdfMMDDYYYY, and the time window 00:00:00 to 23:59:59 covers both whole
			// days.
			if(Validate.isNullOrEmpty(pageToken)) {
				
				result =  report.GetTransactionDetailReport(
					
						gateway.getMaxipagoMerchantId(), 
						gateway.getMaxipagoMerchantKey(), 
						"range", 
						"100",
						DateUtil.sdfMMDDYYYY.format(inicio), 
						DateUtil.sdfMMDDYYYY.format(fim),  
						"00:00:00",
						"23:59:59",
						"transactionType", 
						"asc",
						String.valueOf(startRecordNumber),
						String.valueOf(endRecordNumber)
					
				);
				
			}else {
				
				result = report.GetTransactionDetailReport(
					
						gateway.getMaxipagoMerchantId(), 
						gateway.getMaxipagoMerchantKey(), 
						pageToken, 
						pagina+"" 
					
				);
				
			}
			
			// Unlike the lookup by transaction id, the record count is not checked here, so an
			// empty page is returned as a normal result.
			if(result == null || result.getResult() == null) {
				
				throw new GenericException("Erro de comunicação com maxipago [Consulta de pagamento by datas] (result  is null)");
				
			}
			
			if(result.getResult().getResultSetInfo() == null) {
				
				throw new GenericException("Erro de comunicação com maxipago [Consulta de pagamento by datas] (resultsetinfo  is null)");
				
			}
			
			if(result.getResult().getRecords() == null) {
				
				throw new GenericException("Erro de comunicação com maxipago [Consulta de pagamento by datas] (records  is null)");
				
			}
			
			return result.getResult();
			
			
		}catch(Exception e) {
			
			throw new GenericException(e);
		}
		
	}
	
	
	/**
	 * Charges a stored card token through a sale call, using the environment the payment was
	 * created in. The payment id is sent as the order reference.
	 */
	@Override
	public TransactionResponse registrarPagamentoCartao(CartaoCreditoGateway gateway, PagamentoCartao pagamento,  CartaoCreditoSecure cartao, MaxipagoConsumer mc) throws Exception {
		
		Transaction manager = initTransaction(pagamento.getMaxipagoAmbienteCriacao());

		try{
			
			ResponseBase response = manager.Sale(
					gateway.get_maxipagoMerchantId(),
					gateway.get_maxipagoMerchantKey(),
					pagamento.getIdPagamentoCartao().toString(),  
					pagamento.getValorPagamento().doubleValue(),
					gateway.get_maxipagoProcessorIdCartao(),
					cartao.getToken(),
					((cartao.getCodigoSeguranca().equals("***") ? null : cartao.getCodigoSeguranca()) ),
					mc.getCustomerId(), 
					((pagamento.getNumeroParcelas() == null ? "0":pagamento.getNumeroParcelas().toString())), 
					"N",
					null,
					"BRL", //Currency
					"N",
					"SWAJACAD",
					null
			);
			
			// Reply types are tested in the order transaction, API, then error. The first match
			// decides whether the result is returned or which message is thrown.
			if(response.IsTransactionResponse()){
				
				return (TransactionResponse)response;
				
			}else if(response.IsApiResponse()){
				
				throw new GenericException(((ApiResponse)response).getErrorMessage());			
				
			}else if(response.IsErrorResponse()){
				
				throw new GenericException(((ErrorResponse)response).getErrorMsg());	
				
			}else{
				
				throw new GenericException("Erro na comunicação com maxipago.");
				
			}
			
		}catch(Exception e){

			throw new GenericException(e);
			
		}
	}

	/**
	 * Voids a sale by its stored gateway transaction id. It uses the payment's creation
	 * environment, so the void reaches the same TEST or LIVE side as the sale.
	 */
	@Override
	public TransactionResponse cancelarPagamentoCartao(CartaoCreditoGateway gateway, PagamentoCartao pagamento) throws Exception {
		
		Transaction manager = initTransaction(pagamento.getMaxipagoAmbienteCriacao());
		
		try{
			
			ResponseBase response = manager.Void(
					
					gateway.get_maxipagoMerchantId(),
					gateway.get_maxipagoMerchantKey(),
					pagamento.getMaxipagoTransactionId(), 
					null
					
			);
			
			if(response.IsTransactionResponse()){
				
				return (TransactionResponse)response;
				
			}else if(response.IsErrorResponse()){
				
				throw new GenericException(((ErrorResponse)response).getErrorMsg());	
				
			}else if(response.IsApiResponse()){
				
				throw new GenericException(((ApiResponse)response).getErrorMessage());			
				
			}else{
				
				throw new GenericException("Erro na comunicação com maxipago.");
				
			}
			
		}catch(Exception e){

			throw new GenericException(e);
			
		}
	}
	
	
	/**
	 * Maps a gateway transaction state code to a Portuguese label, and any unlisted code yields
	 * "registrado". A null state throws NullPointerException from the string switch, because no
	 * null check precedes it.
	 */
	public static String getStatusDescricaoMaxipago(String transactionState) {
		
		switch (transactionState) {
			case "1":
				return "Em andamento";
			case "3":
				return "Capturada";
			case "6":
				return "Autorizada";
			case "7":
				return "Negada";
			case "9":
				return "Cancelada (Voided)";
			case "10":
				return "Paga";
			case "22":
				return "Boleto Emitido";
			case "34":
				return "Boleto Visualizado";
			case "35":
				return "Boleto Pago A Menor";
			case "36":
				return "Boleto Page A Maior";
			case "4":
				return "Pendente de captura";
			case "5":
				return "Pendente de autorização";
			case "8":
				return "Revertida ";
			case "11":
				return "Pendente de Confirmação";
			case "12":
				return "Pendente de Revisão (verificar com Suporte)";
			case "13":
				return "Pendente de Reversão ";
			case "14":
				return "Pendente de Captura (retentativa)";
			case "16":
				return "Pendente de Estorno ";
			case "18":
				return "Pendente de Void ";
			case "19":
				return "Pendente de Void (retentativa) ";
			case "29":
				return "Pendente de Autenticação";
			case "30":
				return "Autenticada";
			case "31":
				return "Pendente de Estorno (retentativa)";
			case "32":
				return "Autenticação em andamento";
			case "33":
				return "Autenticação enviada ";
			case "38":
				return "Pendente de envio de arquivo de Estorno ";
			case "44":
				return "Aprovada na Fraude ";
			case "45":
				return "Negada por Fraude ";
			case "46":
				return "Revisão de Fraude";
			default:
				return "registrado";
		}
		
	}
	
	/**
	 * Reduces gateway states to the local payment statuses. States "3" and "10" both mean
	 * CONFIRMADO, and every pending or unlisted state, as well as null or empty, stays
	 * NAO_FINALIZADO.
	 */
	public static String getStatusPagamento(String transactionState) {
		
		if(Validate.isNullOrEmpty(transactionState)) {
			
			return PagamentoCartao.NAO_FINALIZADO;
			
		}
		
		switch (transactionState) {
			case "3":
				return PagamentoCartao.CONFIRMADO;
			case "6":
				return PagamentoCartao.AUTORIZADO;
			case "7":
				return PagamentoCartao.NEGADO;
			case "9":
				return PagamentoCartao.ABORTADO;
			case "10":
				return PagamentoCartao.CONFIRMADO;
			default:
				return PagamentoCartao.NAO_FINALIZADO;
		}
		
	}
	
	/**
	 * A null or empty code and any unlisted code return the same fallback text, so callers cannot
	 * tell them apart from the result.
	 */
	public static String getResponseCodeDescricao(String code) {
		
		if(Validate.isNullOrEmpty(code)) {
			
			return "Não foi possível estabelecer um motivo para o erro da operação.";
			
		}
		
		switch (code) {
			case "1":
				return "Negada";
			case "2":
				return "Negada por Duplicidade ou Fraude";
			case "5":
				return "Em revisão (Análise Manual de Fraude)";
			case "1022":
				return "Erro na operadora do cartão";
			case "1024":
				return "Erro nos parâmetros enviados";
			case "1025":
				return "Erro nas credenciais da loja";
			case "2048":
				return "Erro interno na maxiPago.";
			case "4097":
				return "Timeout com a adquirente.";
			default:
				return "Não foi possível estabelecer um motivo para o erro da operação.";
		}
		
	}
	
	
	/**
	 * Registers a card for an existing gateway customer. The expiry is split into month and year,
	 * and the customer's address and contact data are sent with it. A reply must be an API reply
	 * with a zero or absent error code to be returned.
	 */
	@Override
	public ApiResponse addCardOnFile(CartaoCreditoGateway gateway, CartaoCredito cartao, MaxipagoConsumer mc) throws Exception{
		
		try{
		
			SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
			
			Api api = initApi(gateway.get_ambiente());
			
			String dataClean = cartao.getDataValidade();
			// The expiry string is expected to start with a two-digit month and end with a
			// four-digit year. For example, "05/2031" gives mes "05" and ano "2031"; a string
			// shorter than 4 characters throws here.
			String mes = dataClean.substring(0, 2);
			String ano = dataClean.substring(dataClean.length()-4, dataClean.length());
			
			ApiResponse response = api.AddCardOnFile(
					
					gateway.get_maxipagoMerchantId(), 
					gateway.get_maxipagoMerchantKey(), 
					mc.getCustomerId(), 
					cartao.getNumeroCartao(),
					mes,
					ano,
					cartao.getTitularCartao(),
					mc.get_endereco(),
					mc.get_complemento(),
					mc.get_cidade(),
					mc.get_estado(),
					StringUtil.removeCaracteresEspeciais(mc.get_cep()),
					"BR",
					mc.get_celular(),
					mc.get_email(),
					mes+"/28/"+ano,
					"ongoing",
					null,
					null
					
			);
			
			if(!response.IsApiResponse()){
				
				if(response.IsErrorResponse()){
					
					throw new GenericException(response.getErrorMessage());
					
				}
				
				throw new GenericException("Erro na comunicação com maxipago.");
				
			}
			
			// An API reply can still carry a failure code; any code other than "0" is thrown as
			// "code:message".
			if(response.getErrorCode() != null && !"0".equals(response.getErrorCode())){
				
				throw new GenericException(response.getErrorCode()+":"+response.getErrorMessage());
				
			}
			
			return response;
			
		}catch(Exception e){
			
			throw new GenericException(e);
			
		}
		
	}
	
	
	/**
	 * Creates a gateway customer from a profile and returns the API reply. Its customer id
	 * combines the profile id and document, and the reply checks match addCardOnFile.
	 */
	@Override
	public ApiResponse addConsumer(CartaoCreditoGateway gateway, Perfil p) throws Exception{
		
		try{
			
			DateFormat format = new SimpleDateFormat("MM/dd/yyyy");
		
			Api api = initApi(gateway.get_ambiente());
			
			String cpf = ((("JURIDICA".equals(p.getTipoPessoa()))? p.getCnpj(): p.getCpf())); 
			
			// Only the exact values "MASCULINO" and "FEMININO" map to M and F; anything else
			// becomes empty and is then sent as null.
			String sexo = ("MASCULINO".equals(p.getSexo())?"M":"FEMININO".equals(p.getSexo())?"F":"");
			
			// The full name is split by StringUtil.getFirstOrLastName with true for the first name
			// and false for the surname.
			String nome       = StringUtil.getFirstOrLastName(p.getNome(), true);
			String sobrenome = StringUtil.getFirstOrLastName(p.getNome(), false);
			
			ApiResponse response = api.AddConsumer(
					
					gateway.get_maxipagoMerchantId(), 
					gateway.get_maxipagoMerchantKey(), 
					p.getIdPerfil()+"-"+cpf,
					nome,
					sobrenome,
					p.getLogradouro(),
					p.getComplemento(),
					p.get_cidade(),
					p.get_uf(),
					p.getCep(),
					p.getCelular(),
					p.getEmail(),
					((p.getDataNascimento() != null ? format.format(p.getDataNascimento()):  //MM/dd/yyyy
					
					   null)),
					cpf, //CPF/CNPJ
					(Validate.isNullOrEmpty(sexo) ? null: sexo)
					
					
			);
			
			if(!response.IsApiResponse()){
				
				if(response.IsErrorResponse()){
					
					throw new GenericException(response.getErrorMessage());
					
				}
				
				throw new GenericException("Erro na comunicação com maxipago.");
				
			}
			
			if(response.getErrorCode() != null && !"0".equals(response.getErrorCode())){
				
				throw new GenericException(response.getErrorCode()+":"+response.getErrorMessage());
				
			}
			
			return response;
			
		}catch(Exception e){
			
			throw new GenericException(e);
			
		}
		
	}
	
	
	/**
	 * Downloads the slip PDF into a uniquely named file in the application's temp directory. It
	 * reads the whole file into memory and returns that copy as a stream.
	 */
	@Override
	public InputStream downloadPDFBoleto(String url) throws Exception {
		
		System.out.println("MaxipagoServiceImpl.downloadPDFBoleto() -> "+url);
		
		// A random UUID name keeps concurrent downloads from writing to the same temporary file.
		String tempFileName = Application.getInstance().getTmp()+File.separator+UUID.randomUUID().toString()+".pdf";
		
		UnirestInstance unirest = Unirest.spawnInstance();
		
		try {
			
			System.out.println("MaxipagoServiceImpl.downloadPDFBoleto()"+url);
			
			File file =  Unirest//
					.get(url)//
	                .connectTimeout(1035)//
					.asFile(tempFileName)//
					.getBody();
			
			// The bytes are copied into memory before returning because the finally block deletes
			// the temporary file.
			return new ByteArrayInputStream(Files.readAllBytes(file.toPath()));
			
		}catch (Exception e) {

			e.printStackTrace();

			// Failures are rethrown as a plain Exception that carries only the message; the stack
			// trace goes to standard error just above.
			throw new Exception(e.getMessage());
			
		}finally {

			// Cleanup runs on success and on failure. It shuts down the spawned instance and
			// deletes the temporary file whether or not it was fully written.
			unirest.shutDown();
			new File(tempFileName).delete();

		}

	}
	
	
}

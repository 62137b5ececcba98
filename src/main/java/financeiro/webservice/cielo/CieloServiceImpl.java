/*
 * Builds requests for the Cielo e-commerce API and turns its errors into GenericException. Each
 * remote operation creates a Merchant from stored merchant id and key, picks the environment from
 * a stored string, fills Sale, Customer, Address, Payment or CardToken objects and sends them
 * through a new CieloEcommerce. Card payments first query the merchant order so a payment id that
 * already has a charge is refused. validateBoletoBrasilToView makes no remote call: it checks and
 * normalizes boleto data into the fields of a CieloBoletoBancoBrasilValidate. The class has no
 * instance fields, so the shared instance carries no per-call state.
 */
package financeiro.webservice.cielo;

import base.util.StringUtil;
import base.util.validate.Validate;

import financeiro.persistencia.tables.boleto.BoletoRegistro;
import financeiro.persistencia.tables.cartao.CartaoCredito;
import financeiro.persistencia.tables.cartao.CartaoCreditoGateway;
import financeiro.persistencia.tables.cartao.CartaoCreditoSecure;
import financeiro.persistencia.tables.cartao.PagamentoCartao;
import financeiro.webservice.cielo.ecommerce.Address;
import financeiro.webservice.cielo.ecommerce.CardToken;
import financeiro.webservice.cielo.ecommerce.CieloEcommerce;
import financeiro.webservice.cielo.ecommerce.Customer;
import financeiro.webservice.cielo.ecommerce.Payment;
import financeiro.webservice.cielo.ecommerce.QueryMerchantOrderResponse;
import financeiro.webservice.cielo.ecommerce.Sale;
import financeiro.webservice.cielo.ecommerce.request.CieloError;
import financeiro.webservice.cielo.ecommerce.request.CieloRequestException;

import jdaap.gui.components.data.DateUtil;

import swa.persistency.exceptions.GenericException;

public class CieloServiceImpl implements CieloService {

	private static CieloService instance;
	
	/**
	 * Lazily creates the shared instance; synchronization makes concurrent first calls build only
	 * one object.
	 */
	public static synchronized CieloService getInstance() {
		if(instance == null)
			instance = new CieloServiceImpl();
		return instance;
	}
	
	private financeiro.webservice.cielo.ecommerce.Environment getAmbiente(String ambiente) {
		// Only the exact text PRODUCAO selects production; any other value, including null or
		// lowercase producao, falls back to sandbox.
		if("PRODUCAO".equals(ambiente)) {
			System.out.println("Ambiente PRODUCAO");
			return financeiro.webservice.cielo.ecommerce.Environment.PRODUCTION;
		}
		else {
			System.out.println("Ambiente SANDBOX");
			return financeiro.webservice.cielo.ecommerce.Environment.SANDBOX;
		}
	}
	
	private Payment.Provider getProvider(String provider) {
		// Maps stored provider names to the API enum; an unmatched name returns null. A null name
		// makes the String switch throw NullPointerException, which registrarBoleto wraps in
		// GenericException.
		switch(provider) {
			case "BANCO_DO_BRASIL" : return Payment.Provider.BancoDoBrasil2;
			case "bradesco2" : return Payment.Provider.bradesco2;
			case "SIMULADO" : return Payment.Provider.Simulado;
		}
		
		return null;
	}
	
	@Override
	public Sale registrarBoleto(BoletoRegistro boleto) throws Exception {
		try {
			// Credentials come from the boleto record itself.
			Merchant merchant = new Merchant(boleto.get_cieloMerchantId(), boleto.get_cieloMerchantKey());
			
			// merchant order id unico da loja
			String merchantOrderId = boleto.getIdBoleto().toString();
			
			// addings sale
			Sale sale = new Sale(merchantOrderId);
			
			// addings customer
			Customer customer = new Customer(
					StringUtil.trocaAcentuacao3(
							StringUtil.retiraFormatacao(
									boleto.get_pagador())));
			
			// The CPF goes through retiraFormatacao but, unlike the name and address fields, not
			// through trocaAcentuacao3.
			customer.setIdentity("CPF", 
					StringUtil.retiraFormatacao(
							boleto.get_cpf()));
			
			customer.setEmail(boleto.get_email());
			
			// setting address
			Address address = new Address();
			// Optional address fields are null-checked and trimmed first, so a missing city
			// reaches the cleanup helpers as an empty string rather than null.
			address.setCity(StringUtil.trocaAcentuacao3(
								StringUtil.retiraFormatacao(
											Validate.isNullOrEmpty(boleto.get_cidade()) ? "" : boleto.get_cidade().trim())));
			
			address.setState(StringUtil.trocaAcentuacao3(
								StringUtil.retiraFormatacao(
									Validate.isNullOrEmpty(boleto.get_uf()) ? "" : boleto.get_uf().trim())));
			
			address.setZipCode(StringUtil.trocaAcentuacao3(
								StringUtil.retiraFormatacao(
										boleto.get_cep())));
			
			address.setStreet(StringUtil.trocaAcentuacao3(
								StringUtil.retiraFormatacao(
										Validate.isNullOrEmpty(boleto.get_endereco()) ? "" : boleto.get_endereco().trim())));
			
			// The street number is passed as stored, with no trimming or accent cleanup.
			address.setNumber(boleto.get_numero());
			
			address.setCountry("BRA");
			
			address.setDistrict(StringUtil.trocaAcentuacao3(
					StringUtil.retiraFormatacao(
							Validate.isNullOrEmpty(boleto.get_bairro()) ? "" : boleto.get_bairro().trim())));
			
			address.setComplement(StringUtil.trocaAcentuacao3(
					StringUtil.retiraFormatacao(
							Validate.isNullOrEmpty(boleto.get_complemento()) ? "" : boleto.get_complemento().trim())));
			
			customer.setAddress(address);
			
			// setting customer
			sale.setCustomer(customer);
			
			// payment
			Integer valorEmCentavos = (int)Math.round(boleto.getValor()*100.0);
			
			// definindo mensagem do boleto
			String instrucoes = boleto.getInstrucoes();
			// The amount above was converted to integer cents with rounding: 12.34 * 100 is
			// 1233.9999999999998 in double arithmetic, which Math.round turns into 1234 where a
			// plain cast would give 1233. Instructions longer than 255 characters keep only their
			// first 255, so a 300-character text loses its last 45; null or empty text is left
			// unchanged.
			if(!Validate.isNullOrEmpty(instrucoes) && instrucoes.length() > 255) {
				instrucoes = instrucoes.substring(0, 255);
			}
			
			// montando o pagamento do boleto
			Payment payment = sale
					.payment(valorEmCentavos)
					.setType(Payment.Type.Boleto)
					.setProvider(getProvider(boleto.get_cieloBoletoProvider()))
					.setInstructions(instrucoes);		
			
			// data expiracao
			payment.setExpirationDate(
					DateUtil.sdfYYYY_MM_DD.format(
							boleto.get_dataVencimento()));
			
			sale.setPayment(payment);
			
			// create sale
			return new CieloEcommerce(merchant, getAmbiente(boleto.get_ambiente())).createSale(sale);
		} 
		/**
		 * erro de requisição presente no WebService
		 * que deve ser logo tratado
		 */
		catch(CieloRequestException e) {
			// The request exception's error carries the API message and code, and both go into the
			// GenericException text; without an error only a generic message is reported. Any
			// other failure, such as a null field on the boleto, is wrapped as is.
			CieloError error = e.getError();
			
			if(error != null) {
				throw new GenericException("Erro: "+error.getMessage()+" Código: "+error.getCode());
			}
			else {
				throw new GenericException("Erro desconhecido");
			}
		}
		catch(Exception e) {
			throw new GenericException(e);
		}
	}

	@Override
	public CardToken tokenizarCartao(CartaoCreditoGateway gateway, CartaoCredito cartao) throws Exception {
		// setting estabelecimento id e key
		Merchant merchant = new Merchant(gateway.get_cieloMerchantId(), gateway.get_cieloMerchantKey());
		
		// creating card tocken
		CardToken cardToken = new CardToken()
				.setBrand(convertBrandToCielo(cartao.getBandeira()))
				.setCardNumber(cartao.getNumeroCartao())
				.setHolder(cartao.getTitularCartao())
				.setExpirationDate(cartao.getDataValidade());
		
		// Merchant and brand conversion run before this try, so an unsupported brand's
		// GenericException reaches the caller directly, without the wrapping below.
		try {
			// criando o cartão e o devolvendo
			cardToken = new CieloEcommerce(merchant, getAmbiente(gateway.get_ambiente())).createCardToken(cardToken);
			
			// getting token
			cardToken.getCardToken();
			
			// The returned token object is the API's response, which replaced the one built above.
			return cardToken;
		} 
		/**
		 * erro de requisição presente no WebService
		 * que deve ser logo tratado
		 */
		catch(CieloRequestException e) {
			CieloError error = e.getError();
			
			if(error != null) {
				throw new GenericException("Erro: "+error.getMessage()+" Código: "+error.getCode());
			}
			else {
				throw new GenericException("Erro desconhecido");
			}
		}
		catch(Exception e) {
			throw new GenericException(e);
		}
	}
	
	/**
	 * Translates stored uppercase brand codes to the spelling the API expects; matching is exact
	 * and case-sensitive, so MASTERCARD becomes Master while visa is rejected. Null or unknown
	 * brands throw a GenericException naming the brand.
	 */
	public static String convertBrandToCielo(String brand) throws GenericException {
		final String VISA = "VISA";
		final String AURA = "AURA";
		final String AMEX = "AMEX";
		final String ELO = "ELO";
		final String HIPERCARD = "HIPERCARD";
		final String MASTERCARD = "MASTERCARD";
		final String DINERS = "DINERS";
		final String DISCOVER = "DISCOVER";
		final String JCB = "JCB";
		
		if(VISA.equals(brand)) {
			return "Visa";
		}
		else if(AURA.equals(brand)) {
			return "Aura";
		}
		else if(AMEX.equals(brand)) {
			return "Amex";
		}
		else if(ELO.equals(brand)) {
			return "Elo";
		}
		else if(HIPERCARD.equals(brand)) {
			return "Hipercard";
		}
		else if(MASTERCARD.equals(brand)) {
			return "Master";
		}
		else if(DINERS.equals(brand)) {
			return "Diners";
		}
		else if(DISCOVER.equals(brand)) {
			return "Discover";
		}
		else if(JCB.equals(brand)) {
			return "JCB";
		}
		else {
			throw new GenericException("A Bandeira "+brand+" não é suportada pela CIELO.");
		}
	}

	@Override
	public Sale registrarPagamentoCartao(CartaoCreditoGateway gateway, PagamentoCartao pagamento, CartaoCreditoSecure cartao) throws Exception {
		// setting estabelecimento id e key
		Merchant merchant = new Merchant(gateway.get_cieloMerchantId(), gateway.get_cieloMerchantKey());
		
		try {
			// verificando se já existe um pagamento do respeitvo merchant order
			try {
				// Before charging, the merchant order whose id is this payment's id is queried in
				// the environment recorded at creation; any payment already listed stops the sale,
				// so a retried payment is not charged twice.
				QueryMerchantOrderResponse merchantOrder = new CieloEcommerce(merchant, getAmbiente(pagamento.getCieloAmbienteCriacao()))
						.queryMerchantOrder(pagamento.getIdPagamentoCartao().toString());
				
				if(merchantOrder != null 
						&& merchantOrder.getPayments().length > 0) {
					throw new GenericException("A transação informada possui um pagamento por cartão efetuado.\nConsulte sua fatura e entre em contato com sua instituição.");
				}
			/**
			 * tag filtrada apenas para não executar a exibição de mensagem de erro, pois 
			 * o erro 'Not found' será lançado pela API caso não haja um pagamento referente
			 * ao respectivo merchant order. O correto é tentar efetuar o pagamento
			 */
			} catch (CieloRequestException e) {
				// An order with no payments comes back as a request error with message Not found;
				// only that exact message is ignored so the sale proceeds. Any other request error
				// is rethrown for the outer handler to format.
				if("Not found".equals(e.getMessage())) {
					// nothing to do
				}
				else {
					throw new CieloRequestException(e.getMessage(), e.getError(), e);
				}
			}
			catch (Exception e) {
				throw new GenericException(e);
			}
			
			// addings sale
			Sale sale = new Sale(pagamento.getIdPagamentoCartao().toString());
			
			// adding customer name (para o caso de operadora que não cadastram o nome
			// do usuário)
			Customer customer = sale.customer(pagamento.get_nome());
			
			// payment
			Integer valorEmCentavos = (int)Math.round(pagamento.getValorPagamento()*100.0);
			
			// montando pagamento do cartão de crédito
			Payment payment = sale.payment(valorEmCentavos);
			payment.setCapture(true);
			
			// creating and adding payment for card
			// check for tokenization
			if(!Validate.isNullOrEmpty(cartao.getToken())) {
				// removing Codigo de Segurança
				String codigoSeguranca = "***".equals(cartao.getCodigoSeguranca()) ? null : cartao.getCodigoSeguranca();
				
				// With a stored token the card number is not resent, and a security code stored as
				// the mask *** is sent as null instead of the literal asterisks.
				payment.creditCard(codigoSeguranca, convertBrandToCielo(cartao.getBandeira()))
				.setCardToken(cartao.getToken());
			}
			else {
				// Without a token the full card number, holder, expiry and security code are sent.
				payment.creditCard(cartao.getCodigoSeguranca(), convertBrandToCielo(cartao.getBandeira()))
						.setExpirationDate(cartao.getDataValidade())
						.setCardNumber(cartao.getNumeroCartao())
						.setHolder(cartao.getTitularCartao());
			}

			// setting NumberPayments
			payment.setType(Payment.Type.CreditCard);
			// The installment count comes from the payment record, while interest is always set to
			// ByMerchant.
			payment.setInstallments(pagamento.getNumeroParcelas());
			payment.setInterest("ByMerchant");
			
			// setting
			sale.setCustomer(customer);
			
			// The value is rounded to the nearest cent. For example, 150.75 becomes 15075
			// cents.
			sale = new CieloEcommerce(merchant, getAmbiente(pagamento.getCieloAmbienteCriacao())).createSale(sale);
			
			// The sale returned is the API response to createSale, not the object built above.
			return sale;
		} 
		/**
		 * erro de requisição presente no WebService
		 * que deve ser logo tratado
		 */
		catch(CieloRequestException e) {
			e.printStackTrace();
			
			// A request error with details becomes a message with its text and code; one without
			// details keeps the original exception as the cause, unlike the other methods, which
			// report a generic message.
			CieloError error = e.getError();
			
			if(error != null) {
				throw new GenericException("Erro: "+error.getMessage()+" Código: "+error.getCode());
			}
			else {
				throw new GenericException(e);
			}
		}
		catch(Exception e) {
			throw new GenericException(e);
		}
	}
	
	@Override
	public Sale consultaPagamentoByPaymentId(CartaoCreditoGateway gateway, PagamentoCartao pagamento)
			throws Exception {
		// setting estabelecimento id e key
		Merchant merchant = new Merchant(gateway.get_cieloMerchantId(), gateway.get_cieloMerchantKey());
		
		try {
			// The lookup uses the payment id stored from the original sale and the environment
			// recorded at creation, so a payment made in sandbox is looked up in sandbox.
			Sale sale = new CieloEcommerce(merchant, getAmbiente(pagamento.getCieloAmbienteCriacao()))
					.querySale(pagamento.getCieloPaymentId());
			
			return sale;
		} 
		/**
		 * erro de requisição presente no WebService
		 * que deve ser logo tratado
		 */
		catch(CieloRequestException e) {
			e.printStackTrace();
			
			// The null checks run first because comparing getCode() with 404 unboxes the code; a
			// 404 gets a message naming the payment id, any other error the API message and code.
			CieloError error = e.getError();
			
			// tratamento não encontrado
			if(error != null && error.getCode() != null && error.getCode() == 404) {
				throw new GenericException("Não foi possível localizar o pagamento ID: "+pagamento.getCieloPaymentId());
			}
			else if(error != null) {
				throw new GenericException("Erro: "+error.getMessage()+" Código: "+error.getCode());
			}
			else {
				throw new GenericException("Erro desconhecido");
			}
		}
		catch(Exception e) {
			e.printStackTrace();
			
			throw new GenericException(e);
		}
	}

	@Override
	public CieloBoletoBancoBrasilValidate validateBoletoBrasilToView(BoletoRegistro registro) throws Exception {
		CieloBoletoBancoBrasilValidate obj = new CieloBoletoBancoBrasilValidate();
		
		// Required payer fields are checked in a fixed order and the first missing one throws, so
		// a record lacking both city and CEP reports only the city.
		if(Validate.isNullOrEmpty(registro.get_cidade())) {
			throw new GenericException("Informe a CIDADE do pagador.");
		}
		
		if(Validate.isNullOrEmpty(registro.get_cep())) {
			throw new GenericException("Informe o CEP do pagador.");
		}
		
		if(Validate.isNullOrEmpty(registro.get_uf())) {
			throw new GenericException("Informe a UF do pagador.");
		}
		
		if(Validate.isNullOrEmpty(registro.get_endereco())) {
			throw new GenericException("Informe o ENDEREÇO do pagador.");
		}
		
		if(Validate.isNullOrEmpty(registro.get_numero())) {
			throw new GenericException("Informe o NÚMERO do logradouro do pagador.");
		}
		
		// definindo cidade
		String cidade = StringUtil.trocaAcentuacao3(
				StringUtil.retiraFormatacao(
						registro.get_cidade())).toUpperCase();
		
		// definindo valor
		String valor = StringUtil.formataValorMonetario(registro.getValor()).replace(",", "");
		
		// definindo vencimento
		String dataVencimento = DateUtil.getDataFormat(registro.get_dataVencimento(), "ddMMyyyy");
		
		// definindo código cielo (obtendo apenas)
		String[] codigoCielo = registro.getLinkBoleto().split("/");
		
		// formatando cep
		String cep = StringUtil.trocaAcentuacao3(
				StringUtil.retiraFormatacao(
						registro.get_cep()));
		
		// definindo CPF/CNPJ do usuário
		String cpfCnpj = "JURIDICA".equals(registro.get_tipoPessoa()) ? 
				registro.get_cnpj() : 
				registro.get_cpf();
		// Dots, dashes and slashes are removed, so 12.345.678/0001-90 becomes 12345678000190. The
		// CNPJ is used only when tipoPessoa is exactly JURIDICA; any other value selects the CPF.
		cpfCnpj = cpfCnpj.replace(".", "");
		cpfCnpj = cpfCnpj.replace("-", "");
		cpfCnpj = cpfCnpj.replace("/", "");
		
		// montando nome
		String nome = StringUtil.trocaAcentuacao3(
				StringUtil.retiraFormatacao(
						registro.get_pagador())).toUpperCase();
		
		// formatando endereço
		String endereco = StringUtil.trocaAcentuacao3(
							StringUtil.retiraFormatacao(
									registro.get_endereco()))
							.toUpperCase();
		// The street number is appended after a space, so RUA A and 10 give RUA A 10; the number
		// itself is neither uppercased nor cleaned.
		endereco += " " + registro.get_numero();
		
		// formatando UF
		String uf = StringUtil.trocaAcentuacao3(
				StringUtil.retiraFormatacao(
						registro.get_uf()))
						.toUpperCase();
		
		// montando observação
		String instrucoes = registro.getInstrucoes() == null ? "" : registro.getInstrucoes();
		
		// Null instructions were already replaced by an empty string, and text over 255 characters
		// is cut to 255, the same limit registrarBoleto applies.
		if(!Validate.isNullOrEmpty(instrucoes) && instrucoes.length() > 255) {
			instrucoes = instrucoes.substring(0, 255);
		}
		
		obj.setIdConv(registro.get_cieloIdConv());
		obj.setRefTran(registro.get_cieloNumeroConvenioCobranca()+registro.getNossoNumero());
		obj.setUf(uf);
		obj.setEndereco(endereco);
		obj.setNome(nome);
		obj.setCpfCnpj(cpfCnpj);
		obj.setTpDuplicata("DM");
		obj.setTpPagamento("21");
		// Uses the same JURIDICA test as the document number: 2 when it matches, 1 otherwise.
		obj.setIndicadorPessoa("JURIDICA".equals(registro.get_tipoPessoa()) ? "2" : "1");
		obj.setCidade(cidade);
		obj.setCep(cep);
		obj.setValor(valor);
		obj.setDtVenc(dataVencimento);
		// The return URL ends with the last path segment of the boleto link, so a link ending in
		// /abc123 yields Post/BoletoRegistrado/BancoDoBrasil/Return/abc123; a link without any
		// slash is used whole, since split then returns one element.
		obj.setUrlRetorno("Post/BoletoRegistrado/BancoDoBrasil/Return"+"/"+codigoCielo[codigoCielo.length - 1]);
		obj.setMsgLoja(instrucoes);
		
		return obj;
	}

}

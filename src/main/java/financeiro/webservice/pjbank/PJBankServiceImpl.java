/*
 * Sends requests to the PJBank HTTP API for account accreditation, boleto and PIX registration,
 * transaction statements, cancellations, and card payments and tokens. Two HTTP clients are used.
 * Jersey calls build a fresh Client per call with 120000 ms timeouts and Jackson mapping. Unirest
 * calls spawn a private instance that is shut down in a finally block. Every URL starts from
 * getBaseURL, which picks sandbox or production from the ambiente string and passes it through the
 * "pjbank.url" application setting. For boleto and PIX, a PJBankBoleto is filled from domain
 * objects, then read field by field through reflection into form parameters.
 */
package financeiro.webservice.pjbank;

import static javax.ws.rs.core.MediaType.APPLICATION_FORM_URLENCODED;
import static javax.ws.rs.core.MediaType.APPLICATION_FORM_URLENCODED_TYPE;

import base.persistencia.tables.perfil.Perfil;
import base.server.Application;
import base.util.StringUtil;
import base.util.validate.Validate;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.GenericType;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.api.client.config.ClientConfig;
import com.sun.jersey.api.client.config.DefaultClientConfig;
import com.sun.jersey.api.json.JSONConfiguration;
import com.sun.jersey.core.util.MultivaluedMapImpl;

import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.boleto.BoletoGateway;
import financeiro.persistencia.tables.boleto.BoletoRegistro;
import financeiro.persistencia.tables.boleto.IBoletoGateway;
import financeiro.persistencia.tables.pix.PagamentoPixTransacao;
import financeiro.webservice.pjbank.transientes.PJBankBoleto;
import financeiro.webservice.pjbank.transientes.PJBankCartao;
import financeiro.webservice.pjbank.transientes.PJBankPagamentoCartao;
import financeiro.webservice.pjbank.transientes.PJBankResponseBoletoPagamento;
import financeiro.webservice.pjbank.transientes.PJBankResponseCredenciamentoConta;
import financeiro.webservice.pjbank.transientes.PJBankRetornoCancelamento;
import financeiro.webservice.pjbank.transientes.PJBankRetornoCartaoToken;
import financeiro.webservice.pjbank.transientes.PJBankRetornoPagamentoCartao;
import financeiro.webservice.pjbank.transientes.PJBankRetornoPagamentoCartaoCancelamento;
import financeiro.webservice.pjbank.transientes.PJBankRetornoPagamentoCartaoExtrato;
import financeiro.webservice.pjbank.transientes.PJBankRetornoRegistroBoleto;
import financeiro.webservice.pjbank.util.PjBankDoubleDeserializer;
import financeiro.webservice.pjbank.util.PjBankIntegerDeserializer;

import java.lang.reflect.Field;
import java.rmi.RemoteException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;

import jdaap.gui.components.data.DateUtil;

import kong.unirest.HttpResponse;
import kong.unirest.Unirest;
import kong.unirest.UnirestException;
import kong.unirest.UnirestInstance;
import kong.unirest.UnirestParsingException;

import net.vidageek.mirror.dsl.Mirror;
import net.vidageek.mirror.list.dsl.MirrorList;

import org.codehaus.jackson.jaxrs.JacksonJsonProvider;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;

import swa.persistency.exceptions.GenericException;
import swa.persistency.log.LogController;

/**
 * Stateless apart from the lazily built singleton, the cached PJBankBoleto field list and the
 * shared date formatter. The unchecked suppression covers the cast of the Gson result to
 * ArrayList.
 */
@SuppressWarnings("unchecked")
public class PJBankServiceImpl implements PJBankService{

	/**
	 * Created on the first getInstance call and reused by all later callers.
	 */
	private static PJBankService instance;

	/**
	 * Private so the class can only be obtained through getInstance.
	 */
	private PJBankServiceImpl() {}

	/**
	 * Synchronized so two threads arriving at the same time cannot both see null and create two
	 * instances.
	 */
	public static synchronized PJBankService getInstance() {
		if(instance == null) instance = new PJBankServiceImpl();
		return instance;
	}

	/**
	 * Both roots end with "/", so every caller appends paths such as "recebimentos/..." without a
	 * leading slash.
	 */
	private static final String API_BASE_URL_PRODUCTION = "https://api.pjbank.com.br/";
	private static final String API_BASE_URL_HOMOLOGACAO = "https://sandbox.pjbank.com.br/";

	/**
	 * Milliseconds, passed to both the connect and the read timeout of every Jersey client here.
	 * The Unirest lookup in consultaInformacoesBoleto does not use it and sets its own 5000 ms.
	 */
	private static final Integer REQUEST_TIMEOUT = 120000;	// 2 minutos

	/**
	 * POSTs the company data as a form to "recebimentos" to obtain a credential. Unlike the other
	 * calls it sends no X-CHAVE header. The body is mapped to PJBankResponseCredenciamentoConta
	 * whatever the status code. Exceptions are not caught here, so Jersey or mapping errors reach
	 * the caller unwrapped.
	 */
	@Override
	public PJBankResponseCredenciamentoConta credenciarConta(BoletoGateway conta) throws RemoteException, GenericException {
		ClientConfig clientConfig = new DefaultClientConfig();
		clientConfig.getProperties().put(ClientConfig.PROPERTY_READ_TIMEOUT, REQUEST_TIMEOUT);
		clientConfig.getProperties().put(ClientConfig.PROPERTY_CONNECT_TIMEOUT, REQUEST_TIMEOUT);

		// With POJO mapping on and FAIL_ON_UNKNOWN_PROPERTIES off, response fields that the target
		// class lacks are skipped instead of failing the mapping. The same setup repeats in most
		// Jersey methods below.
		clientConfig.getFeatures().put(JSONConfiguration.FEATURE_POJO_MAPPING, true);
		ObjectMapper objectMapper = new ObjectMapper();
		objectMapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		clientConfig.getSingletons().add(new JacksonJsonProvider(objectMapper));

		MultivaluedMap<String, String> data = new MultivaluedMapImpl();

		// The CNPJ and the phone pass through StringUtil.retiraFormatacao. The email is
		// lower-cased, so a null email throws NullPointerException before any request is made.
		data.add("cnpj", StringUtil.retiraFormatacao(conta.getCnpj()));
		data.add("nome_empresa", conta.getNomeEmpresa());
		data.add("conta_repasse", conta.getContaRepasse());
		data.add("agencia_repasse", conta.getAgenciaRepasse());
		data.add("banco_repasse", conta.getBancoRepasse());
		data.add("ddd", conta.getDdd());
		data.add("telefone", StringUtil.retiraFormatacao(conta.getTelefone()));
		data.add("email", conta.getEmail().toLowerCase());

		// "cartao" is added only when getIsCartao equals 1. Otherwise the field is left out
		// entirely rather than sent as false.
		if (Validate.eq(conta.getIsCartao(), 1))
			data.add("cartao", "true");

		// The fixed "agencia" field goes out only when the account's ambiente equals
		// BoletoGateway.PRODUCAO.
		if (BoletoGateway.PRODUCAO.equals(conta.getAmbiente()))
			data.add("agencia", "0082");

		System.out.println("PARAMS CREDENCIAMENTO: " + data);

		WebResource resource = Client.create(clientConfig).resource(getBaseURL(conta.getAmbiente()) + "recebimentos");
		ClientResponse response =  resource.header("Content-Type", APPLICATION_FORM_URLENCODED)
				.type(APPLICATION_FORM_URLENCODED_TYPE)
				.post(ClientResponse.class, data);
		System.out.println(response.toString());

		PJBankResponseCredenciamentoConta responseData = response.getEntity(PJBankResponseCredenciamentoConta.class);

		return responseData;
	}

	/**
	 * Updates an existing credential with a PUT to "recebimentos/<credencial>". Only ddd, telefone
	 * and email are sent, and getChave goes in X-CHAVE. The account must therefore already carry
	 * both its credencial and its chave.
	 */
	@Override
	public PJBankResponseCredenciamentoConta atualizarCredencialConta(BoletoGateway conta) throws RemoteException, GenericException {
		ClientConfig clientConfig = new DefaultClientConfig();
		clientConfig.getProperties().put(ClientConfig.PROPERTY_READ_TIMEOUT, REQUEST_TIMEOUT);
		clientConfig.getProperties().put(ClientConfig.PROPERTY_CONNECT_TIMEOUT, REQUEST_TIMEOUT);

		clientConfig.getFeatures().put(JSONConfiguration.FEATURE_POJO_MAPPING, true);
		ObjectMapper objectMapper = new ObjectMapper();
		objectMapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		clientConfig.getSingletons().add(new JacksonJsonProvider(objectMapper));

		MultivaluedMap<String, String> data = new MultivaluedMapImpl();

		data.add("ddd", conta.getDdd());
		data.add("telefone", StringUtil.retiraFormatacao(conta.getTelefone()));
		data.add("email", conta.getEmail().toLowerCase());

		System.out.println("PARAMS CREDENCIAMENTO: " + data);

		WebResource resource = Client.create(clientConfig).resource(getBaseURL(conta.getAmbiente()) + "recebimentos/" + conta.getCredencial());
		ClientResponse response =  resource.header("Content-Type", APPLICATION_FORM_URLENCODED)
				.header("X-CHAVE", conta.getChave())
				.type(APPLICATION_FORM_URLENCODED_TYPE)
				.put(ClientResponse.class, data);
		System.out.println(response.toString());

		PJBankResponseCredenciamentoConta responseData = response.getEntity(PJBankResponseCredenciamentoConta.class);

		return responseData;
	}

	/**
	 * DELETEs "recebimentos/<credencial>/transacoes/<pedidoNumero>" with the key header. Unlike
	 * its neighbours, this method registers no ObjectMapper with FAIL_ON_UNKNOWN_PROPERTIES
	 * disabled. It also has no try block, so runtime errors from Jersey propagate as they are.
	 */
	@Override
	public PJBankRetornoCancelamento cancelarBoleto(String credencial, String chave, Integer pedidoNumero, String ambiente) throws PJBankException {
		ClientConfig clientConfig = new DefaultClientConfig();
		clientConfig.getProperties().put(ClientConfig.PROPERTY_READ_TIMEOUT, REQUEST_TIMEOUT);
		clientConfig.getProperties().put(ClientConfig.PROPERTY_CONNECT_TIMEOUT, REQUEST_TIMEOUT);

		clientConfig.getFeatures().put(JSONConfiguration.FEATURE_POJO_MAPPING, true);

		WebResource resource = Client.create(clientConfig).resource(getBaseURL(ambiente) + "recebimentos/" + credencial + "/transacoes/" + pedidoNumero);
		ClientResponse response = resource.header("X-CHAVE",chave)
				.type(APPLICATION_FORM_URLENCODED_TYPE)
				.delete(ClientResponse.class);
		System.out.println(response.toString());

		PJBankRetornoCancelamento responseData = response.getEntity(PJBankRetornoCancelamento.class);

		return responseData;
	}

	/**
	 * Looks up one transaction by id with Unirest and returns the first element of the JSON array
	 * reply, or null when the array is empty or absent. The gateway is cast to BoletoGateway to
	 * read its key, so any other IBoletoGateway fails the cast. A non-2xx status throws
	 * PJBankException.
	 */
	@Override
	public PJBankResponseBoletoPagamento consultaInformacoesBoleto(IBoletoGateway gateway, String credencialRegistroBoleto, Integer idUnico) throws PJBankException{
		System.out.println("PJBankServiceImpl.consultaInformacoesBoleto() id_unico: "+ idUnico);
		// A spawned instance keeps this call's settings separate from the global Unirest
		// configuration. The finally block shuts it down on every path, including thrown
		// exceptions.
		UnirestInstance unirest = Unirest.spawnInstance();
		try {
			BoletoGateway bg = (BoletoGateway) gateway;
			String url = getBaseURL(gateway.ambiente())+"recebimentos/"+ credencialRegistroBoleto +"/transacoes/" + idUnico;
			System.out.println(url);

			// Connect and socket timeouts are 5000 ms each, far shorter than the 120000 ms
			// REQUEST_TIMEOUT used by the Jersey calls.
			HttpResponse<String> response = unirest
					.get( url )
					.header("Content-Type", "application/json")
					.header("X-CHAVE", bg.getChave())
					.accept(APPLICATION_FORM_URLENCODED)
					.connectTimeout(5000)
					.socketTimeout(5000)
					.asString();

			System.out.println("request response code: " + response.getStatus());
			// isSuccess is true only for 2xx statuses. Anything else ends here, before the body is
			// parsed.
			if( !response.isSuccess() ){
				throw new PJBankException("N\u00e3o foi poss\u00edvel consultar as informa\u00e7\u00f5es para emiss\u00e3o do PIX");
			} else {
				String json = response.getBody();
				// The PjBank deserializers are registered for every Double and Integer field, so
				// numeric values in the reply are converted through them rather than by Gson's
				// defaults.
				Gson gs = new GsonBuilder().registerTypeAdapter(Double.class, new PjBankDoubleDeserializer())
						.registerTypeAdapter(Integer.class, new PjBankIntegerDeserializer()).create();

				System.out.println("JSON s: " + json);

				// The TypeToken keeps the generic element type, so Gson builds
				// PJBankResponseBoletoPagamento objects instead of maps.
				ArrayList<PJBankResponseBoletoPagamento> retorno = (ArrayList<PJBankResponseBoletoPagamento>)gs.fromJson(json, new TypeToken<ArrayList<PJBankResponseBoletoPagamento>>() {}.getType());
				if( retorno != null && !retorno.isEmpty() ){
					return retorno.get(0);
				}else{
					return null;
				}
			}
		}catch(UnirestException e) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			throw new PJBankException(e.getMessage());
		}finally{
			unirest.shutDown();
		}
	}

	/**
	 * Maps a stored BoletoRegistro onto the PJBank request object. The due date is formatted with
	 * DateUtil.sdfMMDDYYYY. Amounts, interest, fine, three discounts and their day counts are
	 * copied as they are. Address fields are normalised the same way each time: null or empty
	 * becomes "", other values are trimmed, then passed through retiraFormatacao and
	 * trocaAcentuacao3.
	 */
	private PJBankBoleto getPJBankBoleto(BoletoRegistro bol) throws GenericException {
		PJBankBoleto b = new PJBankBoleto();
		b.setPedido_numero(bol.getPjBankNumeroPedido());

		b.setVencimento(DateUtil.sdfMMDDYYYY.format(bol.get_dataVencimento()));
		b.setValor( bol.getValor() );
		b.setJuros(bol.getJuros());
		b.setMulta(bol.getMulta());
		b.setDesconto(bol.getDescontos());
		b.setDesconto2(bol.getDescontos2());
		b.setDesconto3(bol.getDescontos3());
		b.setDiasdesconto1( bol.getDiasdesconto() );
		b.setDiasdesconto2( bol.getDiasdesconto2() );
		b.setDiasdesconto3( bol.getDiasdesconto3() );
		String nome = "JURIDICA".equals(bol.get_tipoPessoa())?bol.get_pagador():bol.get_pagador();
		// When the payer's tipo pessoa is exactly "JURIDICA" the CNPJ is sent as cpf_cliente. Any
		// other value, including null, sends the CPF.
		String cpf = "JURIDICA".equals(bol.get_tipoPessoa())?bol.get_cnpj():bol.get_cpf();
		b.setNome_cliente(StringUtil.trocaAcentuacao3(StringUtil.retiraFormatacao(nome)));
		b.setCpf_cliente(StringUtil.retiraFormatacao(cpf));
		b.setEndereco_cliente(StringUtil.trocaAcentuacao3(StringUtil.retiraFormatacao(Validate.isNullOrEmpty(bol.get_endereco())?"":bol.get_endereco().trim())));
		b.setNumero_cliente(StringUtil.trocaAcentuacao3(StringUtil.retiraFormatacao(Validate.isNullOrEmpty(bol.get_numero())?"":bol.get_numero().trim())));
		b.setComplemento_cliente(StringUtil.trocaAcentuacao3(StringUtil.retiraFormatacao(Validate.isNullOrEmpty(bol.get_complemento())?"":bol.get_complemento().trim())));
		b.setBairro_cliente(StringUtil.trocaAcentuacao3(StringUtil.retiraFormatacao(Validate.isNullOrEmpty(bol.get_bairro())?"":bol.get_bairro().trim())));
		b.setCidade_cliente(StringUtil.trocaAcentuacao3(StringUtil.retiraFormatacao(Validate.isNullOrEmpty(bol.get_cidade())?"":bol.get_cidade().trim())));
		b.setEstado_cliente(StringUtil.trocaAcentuacao3(StringUtil.retiraFormatacao(Validate.isNullOrEmpty(bol.get_uf())?"":bol.get_uf().trim())) );
		// Unlike the other address fields, the CEP is not trimmed before normalisation.
		b.setCep_cliente(StringUtil.trocaAcentuacao3(StringUtil.retiraFormatacao(Validate.isNullOrEmpty(bol.get_cep())?"":bol.get_cep())));
		String instrucoes = bol.getInstrucoes();
		// Instructions longer than 255 characters are cut to their first 255. For example, a
		// 300-character text keeps characters 0 to 254. Null or empty text is passed on unchanged.
		if( !Validate.isNullOrEmpty(instrucoes) && instrucoes.length() > 255 ){
			instrucoes = instrucoes.substring(0, 255);
		}
		b.setTexto(instrucoes);
		// nunca_atualizar_boleto defaults to 1 and becomes 0 only when
		// get_atualizarinformacoesBoleto equals 1. A null flag therefore keeps 1.
		b.setNunca_atualizar_boleto(1);
		if( Validate.eq(bol.get_atualizarinformacoesBoleto(), 1)){
			b.setNunca_atualizar_boleto(0);
		}
		b.setExibir_zoom_boleto(1);
		return b;
	}

	/**
	 * Builds the same request type for a PIX charge from a transaction and a payer profile. The
	 * due date is today, the value is getValorAPagar, and interest and fine are 0.00. texto is
	 * left unset here because registrarPix fills it afterwards.
	 */
	private PJBankBoleto getPJBankPix(Transacao transacao, Perfil pagador, PagamentoPixTransacao pagamento) throws GenericException {
		PJBankBoleto b = new PJBankBoleto();
		b.setPedido_numero(pagamento.getPjbankPedidoNumero());

		b.setVencimento(DateUtil.sdfMMDDYYYY.format(DateUtil.getSQLDate()));
		b.setValor(transacao.getValorAPagar());
		b.setJuros(0.00);
		b.setMulta(0.00);
		// Setting the discounts and their day counts to null matters: the field loop in
		// registrarPix drops null values, so none of these parameters are sent.
		b.setDesconto(null);
		b.setDesconto2(null);
		b.setDesconto3(null);
		b.setDiasdesconto1(null);
		b.setDiasdesconto2(null);
		b.setDiasdesconto3(null);
		// The social name is used when getUtilizarNomeSocial equals 1. The same rule is repeated
		// in registrarPix's description text.
		String nome = Validate.eq(pagador.getUtilizarNomeSocial(),1)?pagador.getNomeSocialImpressao():pagador.getNome();
		String cpf = "JURIDICA".equals(pagador.getTipoPessoa()) ? pagador.getCnpj():pagador.getCpf();
		b.setNome_cliente(StringUtil.trocaAcentuacao3(StringUtil.retiraFormatacao(nome)));
		b.setCpf_cliente(StringUtil.retiraFormatacao(cpf));
		b.setEndereco_cliente(StringUtil.trocaAcentuacao3(StringUtil.retiraFormatacao(Validate.isNullOrEmpty(pagador.getLogradouro())?"":pagador.getLogradouro().trim())));
		b.setNumero_cliente(StringUtil.trocaAcentuacao3(StringUtil.retiraFormatacao(Validate.isNullOrEmpty(pagador.getNumero())?"":pagador.getNumero().trim())));
		b.setComplemento_cliente(StringUtil.trocaAcentuacao3(StringUtil.retiraFormatacao(Validate.isNullOrEmpty(pagador.getComplemento())?"":pagador.getComplemento().trim())));
		b.setBairro_cliente(StringUtil.trocaAcentuacao3(StringUtil.retiraFormatacao(Validate.isNullOrEmpty(pagador.getBairro())?"":pagador.getBairro().trim())));
		// City, UF and CEP go only through trocaAcentuacao3, without the null guard, trim or
		// retiraFormatacao applied to the fields above.
		b.setCidade_cliente(StringUtil.trocaAcentuacao3(pagador.get_cidade()));
		b.setEstado_cliente(StringUtil.trocaAcentuacao3(pagador.get_uf()));
		b.setCep_cliente(StringUtil.trocaAcentuacao3(pagador.getCep()));

		b.setNunca_atualizar_boleto(1);
		b.setExibir_zoom_boleto(1);
		return b;
	}


	/**
	 * Filled lazily by whichever of registrarPix or registrarBoleto runs first, then reused by
	 * both. Each field listed here is a candidate form parameter, keyed by its Java field name.
	 */
	private static MirrorList<Field> boletoRequestFields = null;

	/**
	 * Registers a PIX charge. It builds the request with getPJBankPix, completes the webhook URL,
	 * sets mode "pix" and a description, turns the non-empty fields into form parameters, and
	 * POSTs them to "recebimentos/<credencial>/transacoes". The reply is parsed as JSON into
	 * PJBankRetornoRegistroBoleto. No X-CHAVE header is sent on this call.
	 */
	@Override
	public PJBankRetornoRegistroBoleto registrarPix(IBoletoGateway gateway, Transacao transacao, Perfil pagador, PagamentoPixTransacao pagamento, String urlWebhook) throws PJBankException {
		System.out.println("PJBankServiceImpl.registrarPix()" +pagamento.getIdPagamentoPixTransacao() );

		UnirestInstance unirest = Unirest.spawnInstance();

		try {
			Mirror m = new Mirror();
			if( boletoRequestFields == null )
				boletoRequestFields = m.on( PJBankBoleto.class ).reflectAll().fields();

			PJBankBoleto requestData = getPJBankPix(transacao, pagador, pagamento);

			if( urlWebhook != null ){
				if( urlWebhook.endsWith("/") ){
					urlWebhook = urlWebhook + "academico/api/pix/pjbank/webhook-recebimento";
				}else{
					urlWebhook = urlWebhook + "/academico/api/pix/pjbank/webhook-recebimento";
				}
			}

			requestData.setWebhook(urlWebhook);
			requestData.setPix("pix");

			// The description reads "parcela <numero> - <nome> - <descricao org>", for
			// example "parcela 3 - Ana - Curso X".
			String descricaoCobranca = "";
			descricaoCobranca += "parcela " + transacao.getNumeroParcela() + " - ";
			descricaoCobranca += Validate.eq(pagador.getUtilizarNomeSocial(),1)?pagador.getNomeSocialImpressao():pagador.getNome();
			descricaoCobranca += " - " + transacao.get_descricaoOrg();
			requestData.setTexto(descricaoCobranca);

			// Each field is read reflectively from requestData and stringified. Null values and
			// empty strings are skipped, so a null discount is not sent while a juros of 0.0 is
			// sent as "0.0".
			Map<String,Object> pars = new WeakHashMap<>();
			for (Field field : boletoRequestFields) {
				Object val = m.on(requestData).get().field(field);
				String str = val!=null?val.toString():"";
				if ( !Validate.isNullOrEmpty(str))
					pars.put(field.getName(), str);
			}
			System.out.println("PARAMS REGISTRO: " + pars);

			// The whole parameter map is sent as form fields. The reply is parsed through
			// Unirest's object mapper into PJBankRetornoRegistroBoleto.
			HttpResponse<PJBankRetornoRegistroBoleto> resposta = unirest
					.post( getBaseURL(gateway.ambiente())+"recebimentos/"+ gateway.credencial() +"/transacoes" )
					.accept("application/json")
					.header("Content-Type", APPLICATION_FORM_URLENCODED)
					.fields(pars)
					.asObject(PJBankRetornoRegistroBoleto.class);

			// On a non-2xx reply whose body could not be parsed, the raw body and the parse
			// message go into a GenericException, which the catch below wraps as PJBankException.
			// A non-2xx reply that did parse is returned like a success, so callers must inspect
			// the returned object.
			if(!resposta.isSuccess()){

				if( resposta.getParsingError().isPresent() ){
					UnirestParsingException ex = resposta.getParsingError().get();
					throw new GenericException("Erro ao registrar boleto.\n Retorno: "+ ex.getOriginalBody() + "\n Exception: "+ ex.getMessage());
				}else{
					return resposta.getBody();
				}
			}else{
				return resposta.getBody();
			}
		}catch(UnirestException e) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			throw new PJBankException(e);
		}finally{
			unirest.shutDown();
		}
	}

	/**
	 * Same flow as registrarPix, with four differences. The request comes from a BoletoRegistro.
	 * The webhook URL is used exactly as given. The gateway is cast to BoletoGateway to choose the
	 * mode. The sent parameters are recorded on the boleto before the POST.
	 */
	@Override
	public PJBankRetornoRegistroBoleto registrarBoleto(IBoletoGateway gateway, BoletoRegistro boleto, String urlWebhook) throws PJBankException {
		System.out.println("PJBankServiceImpl.registrarBoleto() " + boleto.getIdBoletoRegistro());

		UnirestInstance unirest = Unirest.spawnInstance();

		try {
			Mirror m = new Mirror();
			if( boletoRequestFields == null )
				boletoRequestFields = m.on( PJBankBoleto.class ).reflectAll().fields();

			PJBankBoleto requestData = getPJBankBoleto(boleto);
			requestData.setWebhook(urlWebhook);

			BoletoGateway config = (BoletoGateway)gateway;
			// The mode is "pix-e-boleto" when getGerarQrCodeBoleto equals GERAR_COM_QRCODE, and
			// "boleto" otherwise, including when the setting is null.
			if( Validate.eq(config.getGerarQrCodeBoleto(), BoletoGateway.GERAR_COM_QRCODE) ){
				requestData.setPix("pix-e-boleto");
			}else{
				requestData.setPix("boleto");
			}

			Map<String,Object> pars = new WeakHashMap<>();
			for (Field field : boletoRequestFields) {
				Object val = m.on(requestData).get().field(field);
				String str = val!=null?val.toString():"";
				if ( !Validate.isNullOrEmpty(str))
					pars.put(field.getName(), str);
			}
			System.out.println("PARAMS REGISTRO: " + pars);

			// Stored before the HTTP call, so the boleto keeps the parameters it sent even if the
			// request then fails or throws.
			boleto.setDadosEnviados(pars.toString());

			HttpResponse<PJBankRetornoRegistroBoleto> resposta = unirest
					.post( getBaseURL(gateway.ambiente())+"recebimentos/"+ gateway.credencial() +"/transacoes" )
					.accept("application/json")
					.header("Content-Type", APPLICATION_FORM_URLENCODED)
					.fields(pars)
					.asObject(PJBankRetornoRegistroBoleto.class);

			if(!resposta.isSuccess()){

				if( resposta.getParsingError().isPresent() ){
					UnirestParsingException ex = resposta.getParsingError().get();
					throw new GenericException("Erro ao registrar boleto.\n Retorno: "+ ex.getOriginalBody() + "\n Exception: "+ ex.getMessage());
				}else{
					return resposta.getBody();
				}
			}else{
				return resposta.getBody();
			}
		}catch(UnirestException e) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			throw new PJBankException(e);
		}finally{
			unirest.shutDown();
		}
	}

	/**
	 * Shared by all threads. SimpleDateFormat keeps mutable state while formatting, which is why
	 * every use below is wrapped in synchronized on this object.
	 */
	private static final SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
	/**
	 * Lists transactions in a date range, one page per call. The query has the form
	 * "?data_inicio=<MM/dd/yyyy>&data_fim=<MM/dd/yyyy>", optionally "&pago=1", then "&pagina=<n>".
	 * Walking through all pages is left to the caller.
	 */
	@Override
	public List<PJBankResponseBoletoPagamento> extratoPagamentoBoleto(String credencial, String chave, boolean isSomentePagos, Date dataInicio, Date dataTermino, String ambiente, Integer pagina) throws PJBankException {
		try {
			ClientConfig clientConfig = new DefaultClientConfig();
			clientConfig.getProperties().put(ClientConfig.PROPERTY_READ_TIMEOUT, REQUEST_TIMEOUT);
			clientConfig.getProperties().put(ClientConfig.PROPERTY_CONNECT_TIMEOUT, REQUEST_TIMEOUT);

			clientConfig.getFeatures().put(JSONConfiguration.FEATURE_POJO_MAPPING, true);
			ObjectMapper objectMapper = new ObjectMapper();
			objectMapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
			clientConfig.getSingletons().add(new JacksonJsonProvider(objectMapper));

			String uri;
			synchronized (sdf) {
				uri = getBaseURL(ambiente) + "recebimentos/" + credencial + "/transacoes?data_inicio="+sdf.format(dataInicio)+"&data_fim="+sdf.format(dataTermino);
			}
			if( isSomentePagos )
				uri = uri + "&pago=1";
			// A null page becomes 1, so the parameter is always present in the URL.
			if( pagina == null )
				pagina = 1;
			uri = uri + "&pagina="+pagina;

			System.out.println("PARAMS EXTRATO: " + uri);

			WebResource resource = Client.create(clientConfig).resource(uri);
			ClientResponse response =  resource.header("X-CHAVE",chave)
					.type(MediaType.APPLICATION_JSON)
					.get(ClientResponse.class);
			System.out.println(response.toString());

            response.bufferEntity(); //prepare to consume the entity more than ones
			// The body is first read as a String only to print it.
			String s = response.getEntity(String.class);
			response.getEntityInputStream().reset(); //reset input stream
            System.out.println("RESPONSE:\n");
			System.out.println(s);

			// This second read of the same body works only because of the buffer and reset above;
			// without them the stream would already be consumed.
			List<PJBankResponseBoletoPagamento> result = response.getEntity(new GenericType<ArrayList<PJBankResponseBoletoPagamento>>() {
			});

			for (PJBankResponseBoletoPagamento x : result) {
				System.out.println(x);
				System.out.println("Vencimento: "+x.getDataVencimento());
			}

			return result;
		} catch (Exception e) {
			e.printStackTrace();
			throw new PJBankException(e);
		}

	}

	/**
	 * Fetches one transaction by its unique id. The reply is a JSON array; its first element is
	 * returned, or null when Validate.isEmpty reports it empty.
	 */
	@Override
	public PJBankResponseBoletoPagamento extratoPagamentoBoleto(String credencialBoleto, Integer idUnico, String chaveContaCredenciada, String ambiente) throws PJBankException {
		try {
			ClientConfig clientConfig = new DefaultClientConfig();
			clientConfig.getProperties().put(ClientConfig.PROPERTY_READ_TIMEOUT, REQUEST_TIMEOUT);
			clientConfig.getProperties().put(ClientConfig.PROPERTY_CONNECT_TIMEOUT, REQUEST_TIMEOUT);

			clientConfig.getFeatures().put(JSONConfiguration.FEATURE_POJO_MAPPING, true);
			ObjectMapper objectMapper = new ObjectMapper();
			objectMapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
			clientConfig.getSingletons().add(new JacksonJsonProvider(objectMapper));

			String uri = getBaseURL(ambiente) + "recebimentos/"+credencialBoleto+"/transacoes/"+ idUnico;
			System.out.println("PARAMS EXTRATO: " + uri);
			// Only whether a key is present is printed, as "***", never the key itself.
			System.out.println("PARAMS EXTRATO X-CHAVE: " + (Validate.isNullOrEmpty(chaveContaCredenciada) ? "" : "***"));

			WebResource resource = Client.create(clientConfig).resource(uri);
			ClientResponse response =  resource.header("X-CHAVE",chaveContaCredenciada)
					.type(MediaType.APPLICATION_JSON)
					.get(ClientResponse.class);
			System.out.println(response.toString());

            response.bufferEntity(); //prepare to consume the entity more than ones
			String s = response.getEntity(String.class);
			response.getEntityInputStream().reset(); //reset input stream
            System.out.println("RESPONSE:\n");
			System.out.println(s);

			List<PJBankResponseBoletoPagamento> result = response.getEntity(new GenericType<ArrayList<PJBankResponseBoletoPagamento>>() {});

			if( Validate.isEmpty(result) ){
				return null;
			}
			return result.get(0);
		} catch (Exception e) {
			e.printStackTrace();
			throw new PJBankException(e);
		}

	}

	/**
	 * Returns the sandbox root unless ambiente is exactly "PRODUCAO". Null, empty or differently
	 * cased values such as "producao" all yield sandbox. The chosen root is then given to
	 * Application.url together with the key "pjbank.url", and what that returns is the base URL
	 * every request here uses.
	 */
	public static String getBaseURL(String ambiente) {
		String URL = API_BASE_URL_HOMOLOGACAO;
		if (!Validate.isNullOrEmpty(ambiente) && "PRODUCAO".equals(ambiente) ) {
			URL = API_BASE_URL_PRODUCTION;
		}
		return Application.getInstance().url("pjbank.url", URL);
	}

	/**
	 * Charges a card by POSTing every field of PJBankPagamentoCartao as a form to
	 * "recebimentos/<credencial>/transacoes" with the key header. The fields are reflected again
	 * on each call rather than cached. The reply is mapped to PJBankRetornoPagamentoCartao
	 * whatever the status code.
	 */
	@Override
	public PJBankRetornoPagamentoCartao cartaoRegistrarPagamento(String credencial, String chave, PJBankPagamentoCartao pgto, String ambiente) throws PJBankException {

		try {

			ClientConfig clientConfig = new DefaultClientConfig();
			clientConfig.getProperties().put(ClientConfig.PROPERTY_READ_TIMEOUT, REQUEST_TIMEOUT);
			clientConfig.getProperties().put(ClientConfig.PROPERTY_CONNECT_TIMEOUT, REQUEST_TIMEOUT);

			clientConfig.getFeatures().put(JSONConfiguration.FEATURE_POJO_MAPPING, true);
			ObjectMapper objectMapper = new ObjectMapper();
			objectMapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
			clientConfig.getSingletons().add(new JacksonJsonProvider(objectMapper));

			net.vidageek.mirror.dsl.Mirror m = new net.vidageek.mirror.dsl.Mirror();

			MirrorList<Field> fields = m.on( PJBankPagamentoCartao.class ).reflectAll().fields();

			MultivaluedMapImpl pars = new MultivaluedMapImpl();
			// Unlike the boleto loop, null fields are not dropped here: they are sent as empty
			// strings, so every field of the class appears in the form.
			for (Field field : fields) {
				Object val = m.on(pgto).get().field(field);
				String str = val!=null?val.toString():"";
				pars.add(field.getName(), str);
			}
			System.out.println("PARAMS CARTAO: " + pars);

			Client client = Client.create(clientConfig);

			WebResource resource = client.resource(getBaseURL(ambiente) + "recebimentos/" + credencial + "/transacoes");
			ClientResponse response =  resource.header("Content-Type", APPLICATION_FORM_URLENCODED)
					.header("X-CHAVE",chave)
					.type(APPLICATION_FORM_URLENCODED_TYPE)
					.post(ClientResponse.class, pars);
			System.out.println(response.toString());

            response.bufferEntity(); //prepare to consume the entity more than ones
            String s = response.getEntity(String.class);
            response.getEntityInputStream().reset(); //reset input stream
            System.out.println("RESPONSE:\n");
			System.out.println(s);

			PJBankRetornoPagamentoCartao responseData = response.getEntity(PJBankRetornoPagamentoCartao.class);

			return responseData;
		} catch (Exception e) {
			e.printStackTrace();
			throw new PJBankException(e);
		}


	}

	/**
	 * Looks up one card transaction by tid. The start is written through LogController with a
	 * timestamp. The JSON array reply yields its first element, or null when empty.
	 */
	@Override
	public PJBankRetornoPagamentoCartaoExtrato cartaoExtratoPorIdentificador(String tid, String chave, String credencial, String ambiente) throws PJBankException {

		try {
			LogController.getInstance().print(this.getClass().getSimpleName()+".cartaoExtratoPorIdentificador() - Data inicio: "+ DateUtil.getTimestamp() );
			ClientConfig clientConfig = new DefaultClientConfig();
			clientConfig.getProperties().put(ClientConfig.PROPERTY_READ_TIMEOUT, REQUEST_TIMEOUT);
			clientConfig.getProperties().put(ClientConfig.PROPERTY_CONNECT_TIMEOUT, REQUEST_TIMEOUT);

			clientConfig.getFeatures().put(JSONConfiguration.FEATURE_POJO_MAPPING, true);
			ObjectMapper objectMapper = new ObjectMapper();
			objectMapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
			clientConfig.getSingletons().add(new JacksonJsonProvider(objectMapper));

			Client client = Client.create(clientConfig);

			WebResource resource = client.resource(getBaseURL(ambiente) + "recebimentos/" + credencial + "/transacoes/" + tid);
			ClientResponse response =  resource.header("Content-Type", APPLICATION_FORM_URLENCODED)
					.header("X-CHAVE",chave)
					.type(APPLICATION_FORM_URLENCODED_TYPE)
					.get(ClientResponse.class);
			System.out.println(response.toString());

            response.bufferEntity(); //prepare to consume the entity more than ones
            String s = response.getEntity(String.class);
            response.getEntityInputStream().reset(); //reset input stream
            System.out.println("RESPONSE:\n");
			System.out.println(s);

			List<PJBankRetornoPagamentoCartaoExtrato> result = response.getEntity(new GenericType<ArrayList<PJBankRetornoPagamentoCartaoExtrato>>() {});

			if( Validate.isEmpty(result) ){
				return null;
			}
			return result.get(0);
		} catch (Exception e) {
			e.printStackTrace();
			throw new PJBankException(e);
		}
	}

	/**
	 * Cancels a card transaction with a DELETE on "recebimentos/<credencial>/transacoes/<tid>".
	 * The reply is mapped to a single PJBankRetornoPagamentoCartaoCancelamento object, not an
	 * array.
	 */
	@Override
	public PJBankRetornoPagamentoCartaoCancelamento cartaoCancelarTransacaoPorIdentificador(String tid, String chave, String credencial, String ambiente) throws PJBankException {
		try {
			ClientConfig clientConfig = new DefaultClientConfig();
			clientConfig.getProperties().put(ClientConfig.PROPERTY_READ_TIMEOUT, REQUEST_TIMEOUT);
			clientConfig.getProperties().put(ClientConfig.PROPERTY_CONNECT_TIMEOUT, REQUEST_TIMEOUT);

			clientConfig.getFeatures().put(JSONConfiguration.FEATURE_POJO_MAPPING, true);
			ObjectMapper objectMapper = new ObjectMapper();
			objectMapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
			clientConfig.getSingletons().add(new JacksonJsonProvider(objectMapper));

			Client client = Client.create(clientConfig);

			WebResource resource = client.resource(getBaseURL(ambiente) + "recebimentos/" + credencial + "/transacoes/" + tid);
			ClientResponse response =  resource.header("Content-Type", APPLICATION_FORM_URLENCODED)
					.header("X-CHAVE",chave)
					.type(APPLICATION_FORM_URLENCODED_TYPE)
					.delete(ClientResponse.class);
			System.out.println(response.toString());

            response.bufferEntity(); //prepare to consume the entity more than ones
            String s = response.getEntity(String.class);
            response.getEntityInputStream().reset(); //reset input stream
            System.out.println("RESPONSE:\n");
			System.out.println(s);

			PJBankRetornoPagamentoCartaoCancelamento result = response.getEntity(PJBankRetornoPagamentoCartaoCancelamento.class);

			return result;
		} catch (Exception e) {
			e.printStackTrace();
			throw new PJBankException(e);
		}
	}

	/**
	 * Creates a card token by POSTing every field of PJBankCartao, empty ones included, to
	 * "recebimentos/<credencial>/tokens". Unlike cartaoRegistrarPagamento, the parameter map is
	 * never printed. The reply is mapped to PJBankRetornoCartaoToken.
	 */
	@Override
	public PJBankRetornoCartaoToken cartaoCriarToken(PJBankCartao cartao, String chave, String credencial, String ambiente) throws PJBankException {
		try {
			ClientConfig clientConfig = new DefaultClientConfig();
			clientConfig.getProperties().put(ClientConfig.PROPERTY_READ_TIMEOUT, REQUEST_TIMEOUT);
			clientConfig.getProperties().put(ClientConfig.PROPERTY_CONNECT_TIMEOUT, REQUEST_TIMEOUT);

			clientConfig.getFeatures().put(JSONConfiguration.FEATURE_POJO_MAPPING, true);
			ObjectMapper objectMapper = new ObjectMapper();
			objectMapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
			clientConfig.getSingletons().add(new JacksonJsonProvider(objectMapper));

			net.vidageek.mirror.dsl.Mirror m = new net.vidageek.mirror.dsl.Mirror();

			MirrorList<Field> fields = m.on( PJBankCartao.class ).reflectAll().fields();

			MultivaluedMapImpl pars = new MultivaluedMapImpl();
			for (Field field : fields) {
				Object val = m.on(cartao).get().field(field);
				String str = val!=null?val.toString():"";
				pars.add(field.getName(), str);
			}

			// no request logging filter here: the body carries the card data
			Client client = Client.create(clientConfig);

			WebResource resource = client.resource(getBaseURL(ambiente) + "recebimentos/" + credencial + "/tokens");
			ClientResponse response =  resource.header("Content-Type", APPLICATION_FORM_URLENCODED)
					.header("X-CHAVE",chave)
					.type(APPLICATION_FORM_URLENCODED_TYPE)
					.post(ClientResponse.class, pars);
			System.out.println(response.toString());

            response.bufferEntity(); //prepare to consume the entity more than ones
            String s = response.getEntity(String.class);
            response.getEntityInputStream().reset(); //reset input stream
            System.out.println("RESPONSE:\n");
			System.out.println(s);

			// Mapped from the buffered body after the reset above, so the printed text and the
			// mapped object come from the same reply.
			PJBankRetornoCartaoToken responseData = response.getEntity(PJBankRetornoCartaoToken.class);

			return responseData;
		} catch (Exception e) {
			e.printStackTrace();
			throw new PJBankException(e);
		}
	}
}

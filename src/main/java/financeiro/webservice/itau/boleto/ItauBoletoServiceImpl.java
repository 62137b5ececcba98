/*
 * Registers a boleto through the bank's HTTP API. getItauBoleto maps a BoletoRegistro, the
 * financial configuration and the payer profile into an ItauBoleto. registrarBoleto then posts it
 * as JSON with the OAuth access token and boleto-specific headers, and returns the parsed
 * ItauBoletoResponse. As side effects, the sent and received JSON are both written back onto the
 * BoletoRegistro. Callers share one instance through getInstance, while each registration spawns
 * and shuts down its own HTTP client. The discount limit surfaces as BoletoItauException, and
 * every other exception leaves as GenericException.
 */
package financeiro.webservice.itau.boleto;

import base.beansutils.FinanceiroUtil;
import base.persistencia.tables.perfil.Perfil;
import base.util.StringUtil;
import base.util.validate.Validate;

import com.google.gson.Gson;

import financeiro.config.ConfiguracaoFinanceiro;
import financeiro.persistencia.tables.boleto.BoletoGateway;
import financeiro.persistencia.tables.boleto.BoletoRegistro;
import financeiro.persistencia.tables.swa.pay.SwaPayOAuthToken;
import financeiro.webservice.itau.boleto.transients.ItauBoleto;
import financeiro.webservice.itau.boleto.transients.ItauBoletoBeneficiario;
import financeiro.webservice.itau.boleto.transients.ItauBoletoErroDetalhes;
import financeiro.webservice.itau.boleto.transients.ItauBoletoGrupoDesconto;
import financeiro.webservice.itau.boleto.transients.ItauBoletoGrupoEmailPagador;
import financeiro.webservice.itau.boleto.transients.ItauBoletoJuros;
import financeiro.webservice.itau.boleto.transients.ItauBoletoMoeda;
import financeiro.webservice.itau.boleto.transients.ItauBoletoMulta;
import financeiro.webservice.itau.boleto.transients.ItauBoletoPagador;
import financeiro.webservice.itau.boleto.transients.ItauBoletoRecebimentoDivergente;
import financeiro.webservice.itau.boleto.transients.ItauBoletoResponse;

import java.net.HttpURLConnection;
import java.rmi.RemoteException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import jdaap.gui.components.data.DateUtil;

import kong.unirest.HttpResponse;
import kong.unirest.Unirest;
import kong.unirest.UnirestInstance;
import kong.unirest.UnirestParsingException;

import swa.persistency.exceptions.GenericException;

//=====================================================================================================================================================
//=====================================================================================================================================================

public class ItauBoletoServiceImpl implements ItauBoletoService {

	/**
	 * Created lazily by getInstance. The private constructor makes getInstance the only way to get
	 * an instance.
	 */
	private static ItauBoletoService	instance					= null;

	/**
	 * Supplied together with the itau.url key when registrarBoleto resolves the endpoint.
	 */
	private static final String			API_BASE_URL_PRODUCAO		="https://gerador-boletos.itau.com.br/router-gateway-app/public/codigo_barras/registro";

	//=================================================================================================================================================
	//=================================================================================================================================================

	private ItauBoletoServiceImpl() {
	}

	//=================================================================================================================================================
	//=================================================================================================================================================

	public static ItauBoletoService getInstance() {
		if (instance == null)
			instance = new ItauBoletoServiceImpl();
		return instance;
	}

	//=================================================================================================================================================
	//=================================================================================================================================================

	@Override
	public ItauBoletoResponse registrarBoleto(BoletoRegistro boleto, ConfiguracaoFinanceiro config, Perfil perfil, SwaPayOAuthToken token)
			throws RemoteException, GenericException, BoletoItauException 
	{

		try {

			// The payload is built before any network work, so a BoletoItauException from the
			// discount check stops the call before anything is sent.
			ItauBoleto toRegistro = getItauBoleto(boleto, config, perfil);
			Gson gson = new Gson();
			// The request JSON is recorded on the boleto before sending, so the object holds it
			// even when the call later fails.
			boleto.setBolItauJsonEnvio(gson.toJson(toRegistro));

			Map<String, String> headers = new HashMap<String, String>();
			headers.put("Accept", "application/vnd.itau");
			headers.put("Content-Type", "application/json");
			headers.put("access_token", token.getAccess_token());
			headers.put("itau-chave", boleto.get_bolItauChave());
			// The identifier header goes through removeCaracteresEspeciais, and then every
			// remaining dot is removed.
			headers.put("identificador", StringUtil.removeCaracteresEspeciais(boleto.get_bolItauIdentificador()).replaceAll("\\.", ""));

			// Each call gets its own Unirest instance, which keeps these headers off the shared
			// default client. The finally block below shuts it down even when the request fails.
			UnirestInstance unirest = Unirest.spawnInstance();

			HttpResponse<ItauBoletoResponse> resposta = null;
			
			// The endpoint is looked up under the itau.url key, with the production constant
			// passed alongside it.
			String apiPedido = base.server.Application.getInstance().url("itau.url", API_BASE_URL_PRODUCAO);

			try {
				// asObject does not throw when the body cannot be mapped to ItauBoletoResponse. It
				// reports that case through getParsingError, which is checked next.
				resposta = unirest
						.post(apiPedido)
						.headers(headers)
						.body(toRegistro)
						.asObject(ItauBoletoResponse.class);
				
				// A mapping failure becomes a GenericException that carries both the parser
				// message and the raw reply body. The catch below wraps it once more before it
				// leaves.
				if (resposta.getParsingError().isPresent()) {
					UnirestParsingException unirestParsingException = resposta.getParsingError().get();
					String erro = "Erro: " + unirestParsingException.getMessage() + "\n\nMensagem retorno: " + unirestParsingException.getOriginalBody();
					throw new GenericException(erro);
				}

				System.out.println(resposta);

			} catch (Exception e) {
				e.printStackTrace();
				// Every request failure is rethrown here, so resposta is non-null whenever
				// execution continues past this block.
				throw new GenericException(e);

			} finally {
				unirest.shutDown();
			}
			
			ItauBoletoResponse body = resposta.getBody();
			// The reply is stored before the status check, so error replies are kept on the boleto
			// too.
			boleto.setBolItauJsonRetorno(gson.toJson(body));
			
			// Both 200 and 201 count as success. Any other status, for example 422, builds an
			// error message.
			if (resposta.getStatus() != HttpURLConnection.HTTP_OK && resposta.getStatus() != HttpURLConnection.HTTP_CREATED) {
				
				String erro = "Erro ao registrar boleto\n";
				if (body != null) {
					
					// The message starts with the reply code and message. It then adds one block
					// per detail entry that has a message, listing the field, its message and the
					// rejected value.
					erro += body.getCodigo() + ": " + body.getMensagem() + "\n";
					List<ItauBoletoErroDetalhes> campos = body.getDetalhes();
					if (Validate.isNotEmpty(campos))
						for (ItauBoletoErroDetalhes campo : campos)
							if (campo.getMensagem() != null)
								erro += "\n-\nCampo: " + campo.getMensagem().getCampo() + "\nMensagem: " + campo.getMensagem().getMensagem()
										+ "\nValor: " + campo.getMensagem().getValor();
					
				}
				
				// The outer catch(Exception) catches this and rethrows it wrapped in another
				// GenericException.
				throw new GenericException(erro);
			}

			return body;

		} 
		catch (BoletoItauException e) {
			// BoletoItauException is rethrown unchanged so callers can tell the discount rule
			// apart. Without this clause the catch below would wrap it in GenericException.
			throw e;
		}
		catch (Exception e) {
			throw new GenericException(e);

		}

	}

	//=================================================================================================================================================
	//=================================================================================================================================================

	private ItauBoleto getItauBoleto(BoletoRegistro registro, ConfiguracaoFinanceiro config, Perfil perfil) throws BoletoItauException {

		// Maps the record onto the request bean. Only the discount rule can make this method
		// throw, when the discounts sum to more than 90% of the value.
		ItauBoleto itau = new ItauBoleto();

		// Homologation records get environment 1, and every other get_ambiente value, null
		// included, gets 2.
		itau.setTipo_ambiente(BoletoGateway.HOMOLOGACAO.equals(registro.get_ambiente()) ? 1 : 2);
		itau.setTipo_registro(1);
		itau.setTipo_cobranca(1);
		itau.setTipo_produto("00006");							// FIXO
		itau.setSubproduto("00008");							// FIXO
		// The boleto id is sent twice, here and again as seu_numero below.
		itau.setIdentificador_titulo_empresa(registro.getIdBoleto().toString());

		itau.setTitulo_aceite("S");
		itau.setTipo_carteira_titulo(registro.get_bolItauTipoCarteiraTitulo().toString());
		itau.setNosso_numero(registro.getNossoNumero());
		itau.setDigito_verificador_nosso_numero(registro.getDigitoVerificador());
		itau.setCodigo_barras(registro.getCodigoBarras());

		itau.setData_vencimento(DateUtil.sdfYYYY_MM_DD.format(registro.get_dataVencimento()));
		// Amounts are sent as digits only, padded to 17 characters. If formataValorMonetario
		// yields 1.234,56, removing commas and dots leaves 123456, which is sent as
		// 00000000000123456.
		itau.setValor_cobrado(StringUtil.lpad(StringUtil.formataValorMonetario(registro.getValor()).replaceAll(",", "").replaceAll("\\.", ""), 17, '0'));

		itau.setSeu_numero(registro.getIdBoleto().toString());
		itau.setEspecie("01");									// FIXO

		itau.setData_emissao(DateUtil.sdfYYYY_MM_DD.format(registro.get_dataEmissao()));
		// Payment type 3 and partial payment "false" are fixed for every boleto.
		itau.setTipo_pagamento(3);
		itau.setIndicador_pagamento_parcial("false");

		// ITAUBEAN 4: BENEFICIARIO
		ItauBoletoBeneficiario beneficiario = new ItauBoletoBeneficiario();
		itau.setBeneficiario(beneficiario);
		// Documents are stripped of formatting and dots, then left-padded to 14 digits, so an
		// 11-digit CPF gains three leading zeros.
		beneficiario.setCpf_cnpj_beneficiario(StringUtil.lpad(StringUtil.removeCaracteresEspeciais(registro.get_bolItauBeneficiarioCnpjCpf()).replaceAll("\\.", ""), 14, '0'));
		// The agency is padded to 4 digits and the account to 7, and the account check digit is
		// sent as stored.
		beneficiario.setAgencia_beneficiario(StringUtil.lpad(registro.get_agenciaNumero(), 4, '0'));
		beneficiario.setConta_beneficiario(StringUtil.lpad(registro.get_agenciaContaNumero(), 7, '0'));
		beneficiario.setDigito_verificador_conta_beneficiario(registro.get_agenciaContaDv());

		// ITAUBEAN 5: PAGADOR
		ItauBoletoPagador pagador = new ItauBoletoPagador();
		itau.setPagador(pagador);
		// Legal entities (JURIDICA) send the CNPJ, and any other tipoPessoa, null included, sends
		// the CPF.
		String cpf = "JURIDICA".equals(registro.get_tipoPessoa()) ? registro.get_cnpj() : registro.get_cpf();
		pagador.setCpf_cnpj_pagador(StringUtil.lpad(StringUtil.removeCaracteresEspeciais(cpf).replaceAll("\\.", ""), 14, '0'));

		// The name is cut to 30 characters before its accents are converted.
		pagador.setNome_pagador(StringUtil.trocaAcentuacao3(StringUtil.cutStringAt(registro.get_pagador(), 30)));

		// The social name replaces the name only when both the configuration flag and the profile
		// flag equal 1 and the social name is not empty. It is also cut to 30 characters.
		if(Validate.eq(config.getUtilizarNomeSocialRegistroFinanceiro(), 1) && Validate.eq(perfil.getUtilizarNomeSocial(), 1) && !Validate.isNullOrEmpty(perfil.getNomeSocial())) {
			pagador.setNome_pagador(StringUtil.trocaAcentuacao3(StringUtil.cutStringAt(perfil.getNomeSocial(), 30)));
		}
	

		// A missing street becomes an empty string. The house number is appended after a space
		// before the 40-character cut, so a long street can push the number out.
		String endereco = StringUtil.trocaAcentuacao3(StringUtil.retiraFormatacao(Validate.isNullOrEmpty(registro.get_endereco()) ? "" : registro.get_endereco().trim())) ; 
		if(!Validate.isNullOrEmpty(registro.get_numero()))
			endereco = endereco + " " + registro.get_numero();
		pagador.setLogradouro_pagador(StringUtil.cutStringAt(endereco, 40));

		// District and city are limited to 15 and 20 characters after the accent and formatting
		// cleanup.
		pagador.setBairro_pagador(StringUtil.cutStringAt(StringUtil.trocaAcentuacao3(StringUtil.retiraFormatacao(Validate.isNullOrEmpty(registro.get_bairro()) ? "" : registro.get_bairro().trim())), 15));		
		pagador.setCidade_pagador(StringUtil.cutStringAt(StringUtil.trocaAcentuacao3(StringUtil.retiraFormatacao(Validate.isNullOrEmpty(registro.get_cidade()) ? "" : registro.get_cidade().trim())), 20));

		pagador.setUf_pagador(StringUtil.trocaAcentuacao3(StringUtil.retiraFormatacao(Validate.isNullOrEmpty(registro.get_uf()) ? "" : registro.get_uf().trim())));		
		pagador.setCep_pagador(StringUtil.trocaAcentuacao3(StringUtil.retiraFormatacao(registro.get_cep())));

		// The email group is attached only when the record has an email, and otherwise it is not
		// set.
		if (!Validate.isNullOrEmpty(registro.get_email())) {
			List<ItauBoletoGrupoEmailPagador> emails = new ArrayList<ItauBoletoGrupoEmailPagador>(0);
			emails.add(new ItauBoletoGrupoEmailPagador(registro.get_email()));
			pagador.setGrupo_email_pagador(emails);
		}

		ItauBoletoMoeda moeda = new ItauBoletoMoeda();
		itau.setMoeda(moeda);
		moeda.setCodigo_moeda_cnab("09");					// FIXO

		ItauBoletoJuros juros = new ItauBoletoJuros();
		itau.setJuros(juros);
		// Type 5 stays when there is no positive interest or when the daily amount rounds to zero.
		// Otherwise type 1 is sent together with a value.
		juros.setTipo_juros(5);
		if (registro.getJuros() != null && registro.getJuros() > 0) {
			//calculo: valor * (juros/30/100) * 1
			Double valor = registro.getValor();
			// A value of 300.00 with juros 3 gives 3/30 = 0.1, then 300 × 0.1 = 30, then 30/100 =
			// 0.30. The multiply by 1.0 changes nothing, and the result is rounded to 2 places.
			Double percentual = FinanceiroUtil.divide(registro.getJuros(), 30.0, 5);
			valor = FinanceiroUtil.multiplica(valor, percentual, 5);
			valor = FinanceiroUtil.divide(valor, 100.0, 5);
			valor = FinanceiroUtil.multiplica(valor, 1.0, 5);
			valor = FinanceiroUtil.arredondar(valor, 2);

			if (valor > 0) {
				// 0.30 formats as 0.30 (0,30 in some locales), loses both separators to become
				// 030, and is padded to 17 as 00000000000000030.
				String formated = StringUtil.lpad(new DecimalFormat("#,###,##0.00").format(valor).replaceAll(",", "").replaceAll("\\.", ""), 17, '0');
				juros.setTipo_juros(1);
				juros.setValor_juros(formated);
			}
		}

		ItauBoletoMulta multa = new ItauBoletoMulta();
		itau.setMulta(multa);
		// Type 3 is kept when there is no positive fine, and a positive fine switches to type 2
		// with a percentage.
		multa.setTipo_multa(3);
		if (registro.getMulta() != null && registro.getMulta() > 0) {
			multa.setTipo_multa(2);
			// The fine is written with five decimals and no separators, padded to 12: 2 becomes
			// 2.00000, then 200000, then 000000200000.
			String formated = StringUtil.lpad(new DecimalFormat("#,###,##0.00000").format(registro.getMulta()).replaceAll(",", "").replaceAll("\\.", ""), 12, '0');
			multa.setPercentual_multa(formated);
		}

		List<ItauBoletoGrupoDesconto> descontos = new ArrayList<ItauBoletoGrupoDesconto>();
		itau.setGrupo_desconto(descontos);
		Double valorTotalDescontos = 0D;
		// Each of the three discounts is sent only when its value is positive and its date is set.
		// The sent values are summed for the 90% rule below.
		if (registro.getDescontos() != null && registro.getDatadesconto() != null && registro.getDescontos() > 0) {
			ItauBoletoGrupoDesconto desconto = new ItauBoletoGrupoDesconto();
			desconto.setData_desconto(DateUtil.sdfYYYY_MM_DD.format(registro.getDatadesconto()));
			desconto.setTipo_desconto(1);
			String formated = StringUtil.lpad(StringUtil.formataValorMonetario(registro.getDescontos()).replaceAll(",", "").replaceAll("\\.", ""), 17, '0');
			desconto.setValor_desconto(formated);
			descontos.add(desconto);
			valorTotalDescontos = FinanceiroUtil.soma(valorTotalDescontos, registro.getDescontos(), 2);
		}
		if (registro.getDescontos2() != null && registro.getDatadesconto2() != null && registro.getDescontos2() > 0) {
			ItauBoletoGrupoDesconto desconto = new ItauBoletoGrupoDesconto();
			desconto.setData_desconto(DateUtil.sdfYYYY_MM_DD.format(registro.getDatadesconto2()));
			desconto.setTipo_desconto(1);
			String formated = StringUtil.lpad(StringUtil.formataValorMonetario(registro.getDescontos2()).replaceAll(",", "").replaceAll("\\.", ""), 17, '0');
			desconto.setValor_desconto(formated);
			descontos.add(desconto);
			valorTotalDescontos = FinanceiroUtil.soma(valorTotalDescontos, registro.getDescontos2(), 2);
		}
		if (registro.getDescontos3() != null && registro.getDatadesconto3() != null && registro.getDescontos3() > 0) {
			ItauBoletoGrupoDesconto desconto = new ItauBoletoGrupoDesconto();
			desconto.setData_desconto(DateUtil.sdfYYYY_MM_DD.format(registro.getDatadesconto3()));
			desconto.setTipo_desconto(1);
			String formated = StringUtil.lpad(StringUtil.formataValorMonetario(registro.getDescontos3()).replaceAll(",", "").replaceAll("\\.", ""), 17, '0');
			desconto.setValor_desconto(formated);
			descontos.add(desconto);
			valorTotalDescontos = FinanceiroUtil.soma(valorTotalDescontos, registro.getDescontos3(), 2);
		}
		if (valorTotalDescontos > 0) {
			// For example, discounts of 50 and 45 on a 100.00 boleto give 9500/100 = 95, which is
			// over 90 and throws. Exactly 90 passes.
			Double perc = FinanceiroUtil.multiplica(valorTotalDescontos, 100D, 2);
			perc = FinanceiroUtil.divide(perc, registro.getValor(), 2);
			if (perc > 90)
				throw new BoletoItauException("Boletos do banco Itau não podem ter mais que 90% de desconto.");
		}
		// When no discount was sent, a single entry of type 0 is added, so the list is never
		// empty.
		if (Validate.isEmpty(descontos)) {
			ItauBoletoGrupoDesconto desconto = new ItauBoletoGrupoDesconto();
			desconto.setTipo_desconto(0);
			descontos.add(desconto);
		}

		ItauBoletoRecebimentoDivergente divergencia = new ItauBoletoRecebimentoDivergente();
		itau.setRecebimento_divergente(divergencia);
		// The divergent-payment authorization is the same fixed value for every boleto, regardless
		// of the record.
		divergencia.setTipo_autorizacao_recebimento("3");

		return itau;
	}

	//=================================================================================================================================================
	//=================================================================================================================================================
	
	  protected static void bypassSSL(){
	        try {
	            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
	            tmf.init((KeyStore) null);
	            SSLContext sc = SSLContext.getInstance("TLS");
	            sc.init(null, tmf.getTrustManagers(), new SecureRandom());
	            SSLContext.setDefault(sc);
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	    }

	//=================================================================================================================================================
	//=================================================================================================================================================

}

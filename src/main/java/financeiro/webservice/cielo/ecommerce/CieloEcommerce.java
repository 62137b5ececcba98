/*
 * Client for the e-commerce REST API. Each public method builds one Unirest request in a lambda
 * and hands it to send, which adds the JSON and credential headers, runs the request and parses
 * the body with Gson into the requested type. Writes go to the environment's API url and queries
 * go to its query url. Every call spawns its own Unirest instance and shuts it down afterwards, so
 * no connection state is shared between calls.
 */
package financeiro.webservice.cielo.ecommerce;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import financeiro.webservice.cielo.Merchant;
import financeiro.webservice.cielo.ecommerce.request.CieloError;
import financeiro.webservice.cielo.ecommerce.request.CieloRequestException;

import java.util.UUID;

import kong.unirest.HttpRequest;
import kong.unirest.HttpResponse;
import kong.unirest.Unirest;
import kong.unirest.UnirestInstance;

/**
 * Cliente da API e-commerce da Cielo: cria vendas e tokens de cartão, e consulta vendas pelo
 * PaymentId ou pelo MerchantOrderId. Cada requisição leva as credenciais da loja nos cabeçalhos.
 */
public class CieloEcommerce {

	private final Merchant merchant;
	private final financeiro.webservice.cielo.Environment environment;
	private final Gson gson = new Gson();

	public CieloEcommerce(Merchant merchant, financeiro.webservice.cielo.Environment environment) {
		this.merchant = merchant;
		this.environment = environment;
	}

	public Sale createSale(Sale sale) throws CieloRequestException {
		// The path is appended directly to the base url, so the base url must end with a slash for
		// the result to be a valid address.
		return send(unirest -> unirest.post(environment.getApiUrl() + "1/sales/").body(gson.toJson(sale)), Sale.class);
	}

	public CardToken createCardToken(CardToken cardToken) throws CieloRequestException {
		return send(unirest -> unirest.post(environment.getApiUrl() + "1/card/").body(gson.toJson(cardToken)), CardToken.class);
	}

	public Sale querySale(String paymentId) throws CieloRequestException {
		// paymentId is concatenated raw into the path, unlike merchantOrderId below, which goes
		// through queryString and is encoded there.
		return send(unirest -> unirest.get(environment.getApiQueryURL() + "1/sales/" + paymentId), Sale.class);
	}

	public QueryMerchantOrderResponse queryMerchantOrder(String merchantOrderId) throws CieloRequestException {
		return send(unirest -> unirest.get(environment.getApiQueryURL() + "1/sales").queryString("merchantOrderId", merchantOrderId),
				QueryMerchantOrderResponse.class);
	}

	/**
	 * Lets each caller choose the verb, the path and the body, while send applies the shared
	 * headers to whatever request is built.
	 */
	private interface RequestBuilder {
		HttpRequest<?> build(UnirestInstance unirest);
	}

	/**
	 * A 404 becomes "Not found"; any other failure carries the first error of the body, a JSON
	 * list of {Code, Message}.
	 */
	private <T> T send(RequestBuilder builder, Class<T> type) throws CieloRequestException {
		// A fresh instance per call; the finally block shuts it down even when the request or the
		// parsing throws.
		UnirestInstance unirest = Unirest.spawnInstance();
		try {
			HttpResponse<String> response = builder.build(unirest)
					.header("Content-Type", "application/json")
					.header("Accept", "application/json")
					.header("MerchantId", merchant.getId())
					.header("MerchantKey", merchant.getKey())
					.header("RequestId", UUID.randomUUID().toString())
					.asString();
			// The 404 check runs before isSuccess, so a 404 body is never parsed for an error
			// list.
			if (response.getStatus() == 404) {
				throw new CieloRequestException("Not found", new CieloError(404, "Not found"), null);
			}
			if (!response.isSuccess()) {
				CieloError error = readError(response.getBody());
				// Falls back to the HTTP status when the body held no usable error. For example, a
				// 500 with an HTML page yields an error built from 500 and the status text.
				if (error == null) {
					error = new CieloError(response.getStatus(), response.getStatusText());
				}
				throw new CieloRequestException(error.getMessage(), error, null);
			}
			return gson.fromJson(response.getBody(), type);
		} catch (CieloRequestException e) {
			throw e;
		} catch (RuntimeException e) {
			throw new CieloRequestException(e.getMessage(), null, e);
		} finally {
			unirest.shutDown();
		}
	}

	private CieloError readError(String body) {
		try {
			JsonElement json = JsonParser.parseString(body);
			if (json.isJsonArray()) {
				JsonArray errors = json.getAsJsonArray();
				// An empty array yields null, so send builds the error from the status code and
				// text instead.
				return errors.size() == 0 ? null : gson.fromJson(errors.get(0), CieloError.class);
			}
			if (json.isJsonObject()) {
				return gson.fromJson(json, CieloError.class);
			}
		} catch (RuntimeException e) {
			// body that is not JSON: the status text is used
		}
		return null;
	}
}

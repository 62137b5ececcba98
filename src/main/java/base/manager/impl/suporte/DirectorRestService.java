/*
 * Sends requests to the Director's REST API and returns the answer. send builds the URL from the
 * configured base plus path and encodes parametros as a form. It sends that form as the body, or
 * moves it into the query string when a JSON body is given, and any non-2xx answer throws. execute
 * parses the answer as a JSON list, unwrapping a "data" field, and maps each element with a Gson
 * that handles the SQL date types.
 */
package base.manager.impl.suporte;

import base.manager.local.http.GsonSqlDateConverter;
import base.manager.local.http.GsonSqlTimestampNoTZDataConverter;
import base.persistencia.tables.director.DirectorConfiguracao;
import base.persistencia.tables.permissoes.Usuario;
import base.persistencia.tables.rest.HttpRestMethod;
import base.server.Application;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Map;
import java.util.stream.Collectors;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import swa.persistency.exceptions.GenericException;

/**
 * Calls to the Director's REST API (setting server.url.rest.api): the parameters go as a form,
 * the answer comes back as bytes or as a JSON list.
 */
public class DirectorRestService {

	/**
	 * One client per service instance, reused by every request that instance sends.
	 */
	private final HttpClient client = HttpClient.newHttpClient();

	private final Gson gson = new GsonBuilder()
			.registerTypeAdapter(Date.class, new GsonSqlDateConverter())
			.registerTypeAdapter(Timestamp.class, new GsonSqlTimestampNoTZDataConverter())
			.create();

	/**
	 * POSTs the parameters to path; the body of the answer.
	 */
	public byte[] callAsByteArray(DirectorConfiguracao config, String path, Map<String, Object> parametros, Usuario usuario) throws GenericException {
		// config and usuario are not passed on; the request is a form POST with no extra headers
		// and no JSON body.
		return send(path, HttpRestMethod.POST, parametros, null, null);
	}

	/**
	 * Sends the parameters to path; the answer is a JSON list of classe, or an object whose
	 * "data" is that list. headers, when given, go with the request; a body goes as JSON, the
	 * parameters then in the query.
	 */
	@SuppressWarnings("rawtypes")
	public <T> ArrayList execute(DirectorConfiguracao config, String path, HttpRestMethod metodo, Map<String, Object> parametros,
			Map<String, String> headers, Object body, Usuario usuario, Class<T> classe) throws GenericException {
		String texto = new String(send(path, metodo, parametros, headers, body), StandardCharsets.UTF_8);
		JsonElement json = JsonParser.parseString(texto);
		// Example: {"data":[{…},{…}]} yields two elements and a bare array is read as is. An
		// object without data, or any other value, yields an empty list.
		if (json.isJsonObject() && json.getAsJsonObject().has("data")) {
			json = json.getAsJsonObject().get("data");
		}
		ArrayList<T> result = new ArrayList<T>(0);
		if (json.isJsonArray()) {
			for (JsonElement e : json.getAsJsonArray()) {
				result.add(gson.fromJson(e, classe));
			}
		}
		return result;
	}

	private byte[] send(String path, HttpRestMethod metodo, Map<String, Object> parametros, Map<String, String> headers, Object body) throws GenericException {
		String url = Application.getInstance().getUrlRestApi();
		if (url == null) {
			throw new GenericException("O endereço da API REST (server.url.rest.api) não foi configurado.");
		}
		// parametros must not be null. Each value goes through String.valueOf, so {a=1, b=x y}
		// becomes a=1&b=x+y, and a null value is sent as "null".
		String form = parametros.entrySet().stream()
				.map(e -> URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8) + "=" + URLEncoder.encode(String.valueOf(e.getValue()), StandardCharsets.UTF_8))
				.collect(Collectors.joining("&"));
		// With a body the form moves into the query, so an empty parametros leaves a bare ? at the
		// end of the URL.
		HttpRequest.Builder request = body == null
				? HttpRequest.newBuilder(URI.create(url + path)).header("Content-Type", "application/x-www-form-urlencoded")
						.method(metodo.name(), HttpRequest.BodyPublishers.ofString(form))
				: HttpRequest.newBuilder(URI.create(url + path + "?" + form)).header("Content-Type", "application/json; charset=UTF-8")
						.method(metodo.name(), HttpRequest.BodyPublishers.ofString(gson.toJson(body)));
		if (headers != null) {
			// The given headers are added after the Content-Type, not in place of it.
			headers.forEach(request::header);
		}
		try {
			HttpResponse<byte[]> response = client.send(request.build(), HttpResponse.BodyHandlers.ofByteArray());
			// The status class is the hundreds digit: 201 passes, while 400 and 500 throw with the
			// body decoded as UTF-8.
			if (response.statusCode() / 100 != 2) {
				throw new GenericException("A API do Director respondeu HTTP " + response.statusCode() + ": " + new String(response.body(), StandardCharsets.UTF_8));
			}
			return response.body();
		} catch (IOException e) {
			throw new GenericException(e);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new GenericException(e);
		}
	}
}

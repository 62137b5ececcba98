/*
 * Sends an application-error notice to the Director's REST endpoint. The notice is serialized with
 * a default Gson and posted to the configured base URL plus the fixed PATH. Any non-2xx status or
 * I/O failure becomes a GenericException.
 */
package base.manager.impl.slack;

import base.manager.slack.SlackManager;
import base.persistencia.tables.slack.SlackApplicationErrorNotificationDtoReq;
import base.server.Application;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.rmi.RemoteException;

import com.google.gson.Gson;

import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.impl.ObjectManagerImpl;

public class SlackManagerImpl extends ObjectManagerImpl implements SlackManager {

	/**
	 * PATH is appended directly to the configured URL, so that URL must end with a slash.
	 */
	private static final String PATH = "api/v1/slack/notificacoes/erros-aplicacao/";

	public SlackManagerImpl() throws RemoteException {
		super();
	}

	/**
	 * Posts the notice as JSON to the REST API (setting server.url.rest.api); an answer other
	 * than 2xx is an error.
	 */
	@Override
	public void enviarNotificacaoParaDirector(SlackApplicationErrorNotificationDtoReq notificacao) throws RemoteException, GenericException {
		String url = Application.getInstance().getUrlRestApi();
		if (url == null) {
			throw new GenericException("O endereço da API REST (server.url.rest.api) não foi configurado.");
		}
		HttpRequest request = HttpRequest.newBuilder(URI.create(url + PATH))
				.header("Content-Type", "application/json; charset=UTF-8")
				.POST(HttpRequest.BodyPublishers.ofString(new Gson().toJson(notificacao)))
				.build();
		try {
			HttpResponse<String> response = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());
			// Integer division picks the status class: 204 gives 2 and passes, while 302 gives 3
			// and 404 gives 4, and both fail with the response body in the message.
			if (response.statusCode() / 100 != 2) {
				throw new GenericException("Falha ao enviar a notificação (HTTP " + response.statusCode() + "): " + response.body());
			}
		} catch (IOException e) {
			throw new GenericException(e);
		} catch (InterruptedException e) {
			// The interrupt flag is set again so that code further up the thread still sees the
			// interruption.
			Thread.currentThread().interrupt();
			throw new GenericException(e);
		}
	}
}

package base.util.http;

import java.net.URI;

import com.sun.jersey.api.client.ClientHandlerException;
import com.sun.jersey.api.client.ClientRequest;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.filter.ClientFilter;

/**
 * Follows redirects (301, 302, 303, 307, 308) of a Jersey request, also from http to https,
 * which the connection does not do by itself; gives up after ten.
 */
public class RedirectFilter extends ClientFilter {

	private static final int MAX_REDIRECTS = 10;

	@Override
	public ClientResponse handle(ClientRequest request) throws ClientHandlerException {
		ClientResponse response = getNext().handle(request);
		for (int i = 0; i < MAX_REDIRECTS && isRedirect(response.getStatus()) && response.getLocation() != null; i++) {
			URI destino = request.getURI().resolve(response.getLocation());
			response.close();
			request.setURI(destino);
			if (response.getStatus() == 303) {
				request.setMethod("GET");
				request.setEntity(null);
			}
			response = getNext().handle(request);
		}
		return response;
	}

	private static boolean isRedirect(int status) {
		return status == 301 || status == 302 || status == 303 || status == 307 || status == 308;
	}
}

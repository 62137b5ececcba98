/*
 * Registers a Sicoob boleto by posting every field of a SicoobBoleto as a URL-encoded form and
 * returning the response body as text. The fields are read by reflection, so adding a field to
 * SicoobBoleto adds a form parameter with no change here. A response page titled erro is treated
 * as failure, and any exception on the way reaches the caller as a PJBankException.
 */
package financeiro.webservice.sicoob;

import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.api.client.config.ClientConfig;
import com.sun.jersey.api.client.config.DefaultClientConfig;
import com.sun.jersey.api.client.filter.LoggingFilter;
import com.sun.jersey.core.util.MultivaluedMapImpl;

import financeiro.webservice.pjbank.PJBankException;
import financeiro.webservice.sicoob.transientes.SicoobBoleto;

import java.lang.reflect.Field;

import javax.ws.rs.core.MediaType;

import net.vidageek.mirror.dsl.Mirror;
import net.vidageek.mirror.list.dsl.MirrorList;

import swa.persistency.exceptions.GenericException;

public class SicoobBoletoServiceImpl implements SicoobBoletoService {

	private static final String API_BASE_URL_PRODUCTION = "https://geraboleto.sicoobnet.com.br/geradorBoleto/GerarBoleto.do";

	/**
	 * Created on the first getInstance call and reused afterwards; it holds no per-call state.
	 */
	private static SicoobBoletoService instance;

	private SicoobBoletoServiceImpl() {
	}

	public static SicoobBoletoService getInstance() {
		if (instance == null) {
			instance = new SicoobBoletoServiceImpl();
		}
		return instance;
	}

	@Override
	public String registrarBoleto(SicoobBoleto boleto) throws PJBankException {
		try {
			ClientConfig clientConfig = new DefaultClientConfig();
			clientConfig.getFeatures().put("com.sun.jersey.api.json.POJOMappingFeature", Boolean.TRUE);

			// Every field of the boleto is sent as a form parameter
			Mirror m = new Mirror();
			MirrorList<Field> fields = m.on(SicoobBoleto.class).reflectAll().fields();

			MultivaluedMapImpl pars = new MultivaluedMapImpl();
			for (Field field : fields) {
				Object val = m.on(boleto).get().field(field);
				// Null fields become empty strings, so each field name is still sent as a
				// parameter.
				String str = val != null ? val.toString() : "";
				pars.add(field.getName(), str);
			}

			System.out.println("PARAMS CREDENCIAMENTO: " + pars);

			Client client = Client.create(clientConfig);
			client.addFilter(new LoggingFilter());

			// The configured address under the key sicoob.url is looked up, with the production
			// URL constant passed as the fallback.
			WebResource resource = client.resource(base.server.Application.getInstance().url("sicoob.url", API_BASE_URL_PRODUCTION));
			ClientResponse response = resource.header("Content-Type", "application/x-www-form-urlencoded").type(MediaType.APPLICATION_FORM_URLENCODED_TYPE).post(ClientResponse.class, pars);
			System.out.println(response.toString());

			// Buffering lets the body be read as a String and the stream then be reset for another
			// reader.
			response.bufferEntity();

			String s = response.getEntity(String.class);

			response.getEntityInputStream().reset();

			System.out.println("RESPONSE:\n");
			System.out.println(s);

			// A page whose title is erro, in any letter case, falls to the catch below and reaches
			// the caller as a PJBankException.
			if (s.toLowerCase().contains("<title>erro</title>")) {
				throw new GenericException(s);
			}
			
			return s;
		} catch (Exception e) {
			e.printStackTrace();
			throw new PJBankException(e);
		}
	}

}

package financeiro.webservice.maxipago.Gateway;

import java.io.StringReader;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;

import base.server.Application;

import kong.unirest.HttpResponse;
import kong.unirest.Unirest;
import kong.unirest.UnirestInstance;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import swa.persistency.exceptions.GenericException;

/**
 * What the maxiPago gateways share: the environment (TEST or LIVE) and its address, the XML
 * message sent by POST, and the reading of the XML answer into the DataContract classes, each
 * element into the field of the same name.
 *
 * The address is the maxiPago host of the environment, or the one of the setting maxipago.url
 * (base.server.Application.url) when set.
 */
public abstract class ServiceBase {

	private static final String URL_TEST = "https://testapi.maxipago.net";
	private static final String URL_LIVE = "https://api.maxipago.net";

	private String environment = "TEST";

	public String getEnvironment() {
		return environment;
	}

	public void setEnvironment(String environment) {
		this.environment = environment;
	}

	protected String getUrl(String path) {
		return Application.getInstance().url("maxipago.url", ("LIVE".equals(environment) ? URL_LIVE : URL_TEST) + path);
	}

	protected Element post(String path, String xml) throws GenericException {
		UnirestInstance unirest = Unirest.spawnInstance();
		try {
			HttpResponse<String> response = unirest.post(getUrl(path))
					.header("Content-Type", "text/xml; charset=UTF-8")
					.body(xml)
					.asString();
			if (response.getBody() == null || response.getBody().trim().isEmpty()) {
				throw new GenericException("Erro na comunicação com maxipago (HTTP " + response.getStatus() + ")");
			}
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			Document doc = factory.newDocumentBuilder().parse(new InputSource(new StringReader(response.getBody())));
			return doc.getDocumentElement();
		} catch (GenericException e) {
			throw e;
		} catch (Exception e) {
			throw new GenericException(e);
		} finally {
			unirest.shutDown();
		}
	}

	protected static String verification(String merchantId, String merchantKey) {
		return "<verification>" + tag("merchantId", merchantId) + tag("merchantKey", merchantKey) + "</verification>";
	}

	/**
	 * One element with the text escaped; a null value writes nothing.
	 */
	protected static String tag(String name, Object value) {
		if (value == null) return "";
		String text = value.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
		return "<" + name + ">" + text + "</" + name + ">";
	}

	protected static String amount(Double value) {
		return value == null ? null : String.format(Locale.US, "%.2f", value);
	}

	/**
	 * Fills a new T from the child elements of the element: text into String and number fields,
	 * elements into nested objects, repeated elements into lists. Unknown elements are skipped.
	 */
	protected static <T> T read(Element element, Class<T> type) throws Exception {
		T target = newInstance(type);
		NodeList children = element.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node node = children.item(i);
			if (node.getNodeType() != Node.ELEMENT_NODE) continue;
			Element child = (Element) node;
			Field field = findField(type, child.getTagName());
			if (field == null) continue;
			field.setAccessible(true);
			Class<?> ft = field.getType();
			if (List.class.isAssignableFrom(ft)) {
				@SuppressWarnings("unchecked")
				List<Object> list = (List<Object>) field.get(target);
				if (list == null) {
					list = new ArrayList<>();
					field.set(target, list);
				}
				Class<?> item = (Class<?>) ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0];
				list.add(value(child, item));
			} else {
				field.set(target, value(child, ft));
			}
		}
		return target;
	}

	private static Object value(Element element, Class<?> type) throws Exception {
		String text = element.getTextContent() == null ? "" : element.getTextContent().trim();
		if (type == String.class) return text;
		if (type == Integer.class || type == int.class) return text.isEmpty() ? null : Integer.valueOf(text);
		if (type == Double.class || type == double.class) return text.isEmpty() ? null : Double.valueOf(text);
		return read(element, type);
	}

	private static Field findField(Class<?> type, String name) {
		String wanted = name.replace("-", "");
		for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (f.getName().equalsIgnoreCase(wanted)) return f;
			}
		}
		return null;
	}

	private static <T> T newInstance(Class<T> type) throws Exception {
		java.lang.reflect.Constructor<T> c = type.getDeclaredConstructor();
		c.setAccessible(true);
		return c.newInstance();
	}
}

/*
 * Fetches the bytes at an address and decides whether they are already a PDF, by the reply's
 * content type or by the file's first bytes. Otherwise it decodes them as HTML and lays them out
 * with the lowagie simple HTML parser into a new PDF. The result always comes back as an in-memory
 * stream.
 */
package base.docs.engine;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.apache.commons.io.IOUtils;

import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.html.simpleparser.HTMLWorker;
import com.lowagie.text.html.simpleparser.StyleSheet;
import com.lowagie.text.pdf.PdfWriter;

/**
 * Gets the PDF of a page given by its address: a PDF is handed on as it is, an HTML page is
 * turned into a PDF of its text, tables and lists.
 */
public class DocumentPDFConversionRequester {

	private static final DocumentPDFConversionRequester instance = new DocumentPDFConversionRequester();

	public static DocumentPDFConversionRequester getInstance() {
		return instance;
	}

	public InputStream convertHtmlToPdfFromURL(String url) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		con.setInstanceFollowRedirects(true);
		con.setConnectTimeout(30000);
		con.setReadTimeout(60000);
		byte[] body;
		// The whole body is read into memory before the connection is closed, since both branches
		// below need the bytes.
		try (InputStream in = con.getInputStream()) {
			body = IOUtils.toByteArray(in);
		} finally {
			con.disconnect();
		}
		String tipo = con.getContentType() == null ? "" : con.getContentType().toLowerCase();
		// Either signal is enough, so a PDF served under another content type is still caught by
		// its "%PDF-" start. The length check keeps new String from reading past a body shorter
		// than five bytes.
		if (tipo.contains("application/pdf") || (body.length > 4 && new String(body, 0, 5, StandardCharsets.ISO_8859_1).equals("%PDF-"))) {
			return new ByteArrayInputStream(body);
		}
		Charset charset = StandardCharsets.UTF_8;
		// With no charset in the header, UTF-8 is assumed. For "text/html; charset="ISO-8859-1""
		// the quotes and anything after the next ';' are dropped, giving ISO-8859-1.
		int i = tipo.indexOf("charset=");
		if (i >= 0) {
			charset = Charset.forName(tipo.substring(i + 8).replace("\"", "").split(";")[0].trim());
		}
		return new ByteArrayInputStream(htmlToPdf(new String(body, charset)));
	}

	private byte[] htmlToPdf(String html) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Document document = new Document();
		PdfWriter.getInstance(document, out);
		document.open();
		// parseToList returns the top-level elements it understood, and each is added in order to
		// the default-size page.
		ArrayList<?> elementos = HTMLWorker.parseToList(new StringReader(html), new StyleSheet());
		for (Object e : elementos) {
			document.add((Element) e);
		}
		document.close();
		return out.toByteArray();
	}
}

/*
 * Converts java.sql.Date values to and from yyyy-MM-dd JSON strings for Gson, with JSON null
 * mapping to a null date in both directions.
 */
package financeiro.webservice.asaas.util;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import java.io.IOException;
import java.sql.Date;
import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * Datas do ASAAS no formato yyyy-MM-dd (dueDate, paymentDate ...).
 */
public class AsaasYyyyMmDdDateTypeAdapter extends TypeAdapter<Date> {

	private static final String PATTERN = "yyyy-MM-dd";

	@Override
	public void write(JsonWriter out, Date value) throws IOException {
		if (value == null) {
			out.nullValue();
			return;
		}
		// A new SimpleDateFormat is made per call because that class is not thread-safe, and a
		// shared instance could corrupt dates parsed or formatted at the same time.
		out.value(new SimpleDateFormat(PATTERN).format(value));
	}

	@Override
	public Date read(JsonReader in) throws IOException {
		if (in.peek() == JsonToken.NULL) {
			in.nextNull();
			return null;
		}
		String text = in.nextString();
		// An empty string is read as a null date rather than as a parse error.
		if (text.isEmpty()) return null;
		try {
			// parse gives midnight in the JVM default time zone; SimpleDateFormat is lenient by
			// default, so a month of 13 rolls into the next year instead of failing.
			return new Date(new SimpleDateFormat(PATTERN).parse(text).getTime());
		} catch (ParseException e) {
			// Wrapping the failure in an IOException keeps read within its declared exception
			// while keeping the original cause.
			throw new IOException("Data inválida: " + text, e);
		}
	}
}

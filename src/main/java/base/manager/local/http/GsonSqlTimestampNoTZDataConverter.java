/*
 * Converts java.sql.Timestamp to and from JSON for Gson as a local date-time with no offset, so
 * the text carries no zone and reads back in whatever zone the JVM runs. Writing uses one fixed
 * pattern. Reading accepts epoch milliseconds, a bare date or a date-time with a space or "T".
 */
package base.manager.local.http;

import java.lang.reflect.Type;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

/**
 * A java.sql.Timestamp in local time without zone, "yyyy-MM-dd HH:mm:ss". Reading also takes
 * the ISO "T" form, fractions of a second, and a bare date (midnight).
 */
public class GsonSqlTimestampNoTZDataConverter implements JsonSerializer<Timestamp>, JsonDeserializer<Timestamp> {

	/**
	 * The pattern has no fraction, so 10:00:00.750 is written as "10:00:00" and the milliseconds
	 * are lost on a round trip.
	 */
	private static final DateTimeFormatter FORMATO = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	@Override
	public JsonElement serialize(Timestamp src, Type typeOfSrc, JsonSerializationContext context) {
		return new JsonPrimitive(src.toLocalDateTime().format(FORMATO));
	}

	@Override
	public Timestamp deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		if (json.isJsonPrimitive() && json.getAsJsonPrimitive().isNumber()) {
			// A JSON number is read as milliseconds since the epoch.
			return new Timestamp(json.getAsLong());
		}
		String texto = json.getAsString().trim();
		if (texto.isEmpty()) {
			return null;
		}
		try {
			// Length 10 fits only yyyy-MM-dd: "2024-03-01" becomes midnight of that day; any other
			// ten-character text fails in LocalDate.parse.
			if (texto.length() == 10) {
				return Timestamp.valueOf(LocalDate.parse(texto).atStartOfDay());
			}
			// Swapping the space for "T" lets both "2024-03-01 10:00:00" and
			// "2024-03-01T10:00:00.123" parse; seconds may be omitted, as in "2024-03-01T10:00".
			return Timestamp.valueOf(LocalDateTime.parse(texto.replace(' ', 'T')));
		} catch (DateTimeParseException e) {
			throw new JsonParseException("Data e hora inválida: " + texto, e);
		}
	}
}

/*
 * Converts java.sql.Timestamp to and from JSON for Gson, keeping the instant by writing the time
 * with its numeric offset. Writing shows the wall-clock time in the JVM's default zone. Reading
 * accepts several inputs and tries them in turn until one parses: epoch milliseconds, then the
 * written pattern, then ISO text with an offset, then a date-time with no zone taken as local
 * time.
 */
package base.manager.local.http;

import java.lang.reflect.Type;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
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
 * A java.sql.Timestamp with its time zone, "yyyy-MM-dd'T'HH:mm:ssZ" (2024-03-01T10:00:00-0300).
 * Reading takes an ISO offset ("-03:00", "Z") too, and a time without zone as local time.
 */
public class GsonSqlTimestampConverter implements JsonSerializer<Timestamp>, JsonDeserializer<Timestamp> {

	/**
	 * The Z letter prints and parses the offset as +HHMM without a colon, e.g. -0300, so "-03:00"
	 * or "Z" fail here and need the second parse.
	 */
	private static final DateTimeFormatter FORMATO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ");

	@Override
	public JsonElement serialize(Timestamp src, Type typeOfSrc, JsonSerializationContext context) {
		// The local time is placed back in the default zone it came from, so at UTC-3 the instant
		// 13:00 UTC is written as 10:00:00-0300.
		return new JsonPrimitive(src.toLocalDateTime().atZone(ZoneId.systemDefault()).format(FORMATO));
	}

	@Override
	public Timestamp deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		// A JSON number is taken as milliseconds since the epoch, with no text parsing.
		if (json.isJsonPrimitive() && json.getAsJsonPrimitive().isNumber()) {
			return new Timestamp(json.getAsLong());
		}
		String texto = json.getAsString().trim();
		if (texto.isEmpty()) {
			return null;
		}
		try {
			return Timestamp.from(OffsetDateTime.parse(texto, FORMATO).toInstant());
		} catch (DateTimeParseException e) {
			try {
				// The ISO offset parser handles "2024-03-01T10:00:00-03:00", "...Z" and fractions
				// of a second.
				return Timestamp.from(OffsetDateTime.parse(texto).toInstant());
			} catch (DateTimeParseException e2) {
				try {
					// A space between date and time becomes "T", so "2024-03-01 10:00:00" parses
					// as local time in the default zone; only this last failure is reported, with
					// e3 as its cause.
					return Timestamp.valueOf(LocalDateTime.parse(texto.replace(' ', 'T')));
				} catch (DateTimeParseException e3) {
					throw new JsonParseException("Data e hora inválida: " + texto, e3);
				}
			}
		}
	}
}

package base.manager.local.http;

import java.lang.reflect.Type;
import java.sql.Date;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

/**
 * A java.sql.Date written as "yyyy-MM-dd". Reading also takes a date with a time after it
 * ("2024-03-01T10:00:00-03:00", "2024-03-01 10:00:00", whose date part is kept) and a number
 * of milliseconds; an empty text reads as null.
 */
public class GsonSqlDateConverter implements JsonSerializer<Date>, JsonDeserializer<Date> {

	@Override
	public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
		return new JsonPrimitive(src.toLocalDate().toString());
	}

	@Override
	public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		if (json.isJsonPrimitive() && json.getAsJsonPrimitive().isNumber()) {
			return new Date(json.getAsLong());
		}
		String texto = json.getAsString().trim();
		if (texto.isEmpty()) {
			return null;
		}
		try {
			return Date.valueOf(texto.length() > 10 ? texto.substring(0, 10) : texto);
		} catch (IllegalArgumentException e) {
			throw new JsonParseException("Data inválida: " + texto, e);
		}
	}
}

/*
 * Converts java.sql.Date to and from a JSON string that holds only the ISO calendar date, for a
 * Gson instance that registers it as the adapter for that type.
 */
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
 * A java.sql.Date as "yyyy-MM-dd", both ways; an empty text reads as null.
 */
public class GsonSqlOnlyDateConverter implements JsonSerializer<Date>, JsonDeserializer<Date> {

	@Override
	public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
		// toLocalDate drops any time of day, so the first of March 2024 is written as
		// "2024-03-01".
		return new JsonPrimitive(src.toLocalDate().toString());
	}

	@Override
	public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		// Surrounding blanks are trimmed first, so " 2024-03-01 " reads as that date and "  "
		// reads as null.
		String texto = json.getAsString().trim();
		if (texto.isEmpty()) {
			return null;
		}
		try {
			// Date.valueOf accepts only year-month-day with hyphens; text such as "01/03/2024"
			// throws IllegalArgumentException, which is rethrown with the text as a
			// JsonParseException.
			return Date.valueOf(texto);
		} catch (IllegalArgumentException e) {
			throw new JsonParseException("Data inválida: " + texto, e);
		}
	}
}

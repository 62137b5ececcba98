/*
 * Gson adapter that writes a Class as its fully qualified name and loads it back with
 * Class.forName, turning an unknown name into a JsonParseException.
 */
package base.manager.local.http;

import java.lang.reflect.Type;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

/**
 * Writes a Class as its name and reads it back by that name.
 */
public class GsonClassConverter implements JsonSerializer<Class<?>>, JsonDeserializer<Class<?>> {

	@Override
	public JsonElement serialize(Class<?> src, Type typeOfSrc, JsonSerializationContext context) {
		return new JsonPrimitive(src.getName());
	}

	@Override
	public Class<?> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		try {
			// Class.forName also initializes the class, so reading a name runs that class's static
			// initializers.
			return Class.forName(json.getAsString());
		} catch (ClassNotFoundException e) {
			throw new JsonParseException(e);
		}
	}
}

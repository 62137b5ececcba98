package financeiro.webservice.pjbank.util;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import java.lang.reflect.Type;

/**
 * Reads an Integer from JSON text or a number. An empty string yields null rather than an error.
 */
public class PjBankIntegerDeserializer implements JsonDeserializer<Integer> {

    @Override
    public Integer deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        String stringValue = json.getAsString();
        if (stringValue != null && !stringValue.isEmpty()) {
            try{
                return Integer.parseInt(stringValue);
            } catch (NumberFormatException e){
                throw new JsonParseException("Erro ao fazer parsing do valor Integer: " + stringValue);
            }
        } else {
            return null;
        }
    }
}

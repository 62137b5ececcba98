/*
 * Gson deserializer that reads any JSON value as text and parses it to a Double, so "12.5" becomes
 * 12.5 and text that will not parse raises JsonParseException.
 */
package financeiro.webservice.pjbank.util;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class PjBankDoubleDeserializer implements JsonDeserializer<Double> {

    @Override
    public Double deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        String stringValue = json.getAsString();
        if (stringValue != null && !stringValue.isEmpty()) {
            try{
                return Double.parseDouble(stringValue);
            } catch (NumberFormatException e){
                throw new JsonParseException("Erro ao fazer parsing do valor Double: " + stringValue);
            }
        } else {
            // Empty text yields null rather than zero, leaving the target field unset.
            return null;
        }
    }

}

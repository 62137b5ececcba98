/*
 * Tells Gson to leave out six fields by exact name, for every class, once it is registered as an
 * exclusion strategy on a GsonBuilder.
 */
package financeiro.webservice.braspag.beans;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

public class BraspagJsonSkipField implements ExclusionStrategy 
{
	public boolean shouldSkipClass(Class<?> clazz) {
		return false;
	}
	
	public boolean shouldSkipField(FieldAttributes f) 
	{
		// Matching uses the Java field name and is case-sensitive, so a field named Id_org would
		// still be included.
		String field = f.getName();
		if("buscaIndexada".equals(field)) {
			return true;
		}
		if("id_org".equals(field)) {
			return true;
		}
		if("id_usuario_criacao".equals(field)) {
			return true;
		}
		if("id_usuario_alteracao".equals(field)) {
			return true;
		}
		if("data_criacao".equals(field)) {
			return true;
		}
		if("data_alteracao".equals(field)) {
			return true;
		}
	    return false;
	}
}

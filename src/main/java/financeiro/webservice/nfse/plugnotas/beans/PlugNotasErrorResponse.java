/*
 * Wraps a PlugNotasResponse under error; as the class is Serializable, Java serialization of it
 * succeeds only if that field's type is serializable too.
 */
package financeiro.webservice.nfse.plugnotas.beans;

import java.io.Serializable;

public class PlugNotasErrorResponse implements Serializable
{
	private PlugNotasResponse error;

	public PlugNotasResponse getError()
	{
		return error;
	}

	public void setError(PlugNotasResponse error)
	{
		this.error = error;
	}
}

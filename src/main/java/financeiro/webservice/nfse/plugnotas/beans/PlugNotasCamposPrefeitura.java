/*
 * Carries a discount value and two incidence strings, PaisIncidencia and UFIncidencia, each with a
 * plain getter and setter and each null until set.
 */
package financeiro.webservice.nfse.plugnotas.beans;

public class PlugNotasCamposPrefeitura
{
	/**
	 * Typed as Number, so any numeric wrapper such as Integer or BigDecimal can be stored here.
	 */
	private Number valorDesconto;
	
	private String PaisIncidencia;
	
	private String UFIncidencia;

	public Number getValorDesconto()
	{
		return valorDesconto;
	}

	public void setValorDesconto(Number valorDesconto)
	{
		this.valorDesconto = valorDesconto;
	}

	public String getPaisIncidencia()
	{
		return PaisIncidencia;
	}

	public void setPaisIncidencia(String paisIncidencia)
	{
		PaisIncidencia = paisIncidencia;
	}

	public String getUFIncidencia()
	{
		return UFIncidencia;
	}

	public void setUFIncidencia(String uFIncidencia)
	{
		UFIncidencia = uFIncidencia;
	}
}

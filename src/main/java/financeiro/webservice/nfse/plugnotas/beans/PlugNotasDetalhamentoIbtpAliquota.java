/*
 * Holds three Number values, municipal, estadual and federal, each null until set; Number lets
 * callers store any numeric wrapper type.
 */
package financeiro.webservice.nfse.plugnotas.beans;

public class PlugNotasDetalhamentoIbtpAliquota
{
	private Number municipal;
	
	private Number estadual;
	
	private Number federal;

	public Number getMunicipal()
	{
		return municipal;
	}

	public void setMunicipal(Number municipal)
	{
		this.municipal = municipal;
	}

	public Number getEstadual()
	{
		return estadual;
	}

	public void setEstadual(Number estadual)
	{
		this.estadual = estadual;
	}

	public Number getFederal()
	{
		return federal;
	}

	public void setFederal(Number federal)
	{
		this.federal = federal;
	}
}

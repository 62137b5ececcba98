/*
 * Holds a fonte string with a percentual and a valor, both typed as Number so any numeric wrapper
 * fits; every field is null until its setter runs.
 */
package financeiro.webservice.nfse.plugnotas.beans;

public class PlugNotasCargaTributariaNotaFiscal
{
	private String fonte;
	
	private Number percentual;
	
	private Number valor;

	public String getFonte()
	{
		return fonte;
	}

	public void setFonte(String fonte)
	{
		this.fonte = fonte;
	}

	public Number getPercentual()
	{
		return percentual;
	}

	public void setPercentual(Number percentual)
	{
		this.percentual = percentual;
	}

	public Number getValor()
	{
		return valor;
	}

	public void setValor(Number valor)
	{
		this.valor = valor;
	}
}

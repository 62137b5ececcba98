/*
 * Pairs an aliquota with a valor, both typed as Number and both required by the only constructor;
 * the setters can later replace either one, null included.
 */
package financeiro.webservice.nfse.plugnotas.beans;

public class PlugNotasDetalhamentoRetencao
{
	private Number aliquota;
	
	private Number valor;

	public PlugNotasDetalhamentoRetencao(Number aliquota, Number valor)
	{
		this.aliquota = aliquota;
		this.valor = valor;
	}

	public Number getAliquota()
	{
		return aliquota;
	}

	public void setAliquota(Number aliquota)
	{
		this.aliquota = aliquota;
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

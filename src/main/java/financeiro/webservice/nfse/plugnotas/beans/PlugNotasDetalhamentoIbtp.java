/*
 * Wraps one PlugNotasDetalhamentoIbtpAliquota, which stays null until setAliquota is called.
 */
package financeiro.webservice.nfse.plugnotas.beans;

public class PlugNotasDetalhamentoIbtp
{
	private PlugNotasDetalhamentoIbtpAliquota aliquota;

	public PlugNotasDetalhamentoIbtpAliquota getAliquota()
	{
		return aliquota;
	}

	public void setAliquota(PlugNotasDetalhamentoIbtpAliquota aliquota)
	{
		this.aliquota = aliquota;
	}
}

/*
 * Describes one nota-fiscal section: an active flag, a tipoContrato number and an optional config.
 * A fresh instance is inactive, with tipoContrato 0 and no config, and PlugNotasEmpresa uses such
 * instances for nfe, nfce and mdfe.
 */
package financeiro.webservice.nfse.plugnotas.beans;

public class PlugNotasEmpresaNotaFiscal
{
	private Boolean ativo = false;
	
	private Integer tipoContrato = 0;
	
	private PlugNotasEmpresaNotaFiscalConfig config = null;

	public Boolean isAtivo()
	{
		return ativo;
	}

	public void setAtivo(Boolean ativo)
	{
		this.ativo = ativo;
	}

	public Integer getTipoContrato()
	{
		return tipoContrato;
	}

	public void setTipoContrato(Integer tipoContrato)
	{
		this.tipoContrato = tipoContrato;
	}

	public PlugNotasEmpresaNotaFiscalConfig getConfig()
	{
		return config;
	}

	public void setConfig(PlugNotasEmpresaNotaFiscalConfig config)
	{
		this.config = config;
	}
}

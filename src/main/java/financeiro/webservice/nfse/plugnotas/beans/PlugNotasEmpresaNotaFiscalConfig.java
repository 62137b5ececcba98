/*
 * Holds the settings of one nota-fiscal section: the producao and national flags, the rps
 * numbering block, the processing notifications and three loosely typed Object slots.
 * PlugNotasEmpresa fills producao, both national flags and rps, and leaves the other four fields
 * null in the configs it builds.
 */
package financeiro.webservice.nfse.plugnotas.beans;

public class PlugNotasEmpresaNotaFiscalConfig
{
	private Boolean producao;
	
	private Boolean nfseNacional;
	
	private Boolean consultaNfseNacional;
	
	private PlugNotasEmpresaRps rps;
	
	private PlugNotasEmpresaNotificacaoProcessamento enviarNotificacaoProcessamento;
	
	/**
	 * prefeitura, email and calculoAutomaticoIbpt are typed as Object, so any value can be stored
	 * and this class enforces no structure on them.
	 */
	private Object prefeitura;
	
	private Object email;
	
	private Object calculoAutomaticoIbpt;

	/**
	 * The Boolean wrapper getters return null for any flag that was never set.
	 */
	public Boolean isProducao()
	{
		return producao;
	}

	public void setProducao(Boolean producao)
	{
		this.producao = producao;
	}

	public Boolean isNfseNacional()
	{
		return nfseNacional;
	}

	public void setNfseNacional(Boolean nfseNacional)
	{
		this.nfseNacional = nfseNacional;
	}

	public Boolean isConsultaNfseNacional()
	{
		return consultaNfseNacional;
	}

	public void setConsultaNfseNacional(Boolean consultaNfseNacional)
	{
		this.consultaNfseNacional = consultaNfseNacional;
	}

	public PlugNotasEmpresaRps getRps()
	{
		return rps;
	}

	public void setRps(PlugNotasEmpresaRps rps)
	{
		this.rps = rps;
	}

	public PlugNotasEmpresaNotificacaoProcessamento getEnviarNotificacaoProcessamento()
	{
		return enviarNotificacaoProcessamento;
	}

	public void setEnviarNotificacaoProcessamento(PlugNotasEmpresaNotificacaoProcessamento enviarNotificacaoProcessamento)
	{
		this.enviarNotificacaoProcessamento = enviarNotificacaoProcessamento;
	}

	public Object getPrefeitura()
	{
		return prefeitura;
	}

	public void setPrefeitura(Object prefeitura)
	{
		this.prefeitura = prefeitura;
	}

	public Object getEmail()
	{
		return email;
	}

	public void setEmail(Object email)
	{
		this.email = email;
	}

	public Object getCalculoAutomaticoIbpt()
	{
		return calculoAutomaticoIbpt;
	}

	public void setCalculoAutomaticoIbpt(Object calculoAutomaticoIbpt)
	{
		this.calculoAutomaticoIbpt = calculoAutomaticoIbpt;
	}
}

/*
 * Pairs a senha string with an arquivo string; both start null and are filled only through their
 * setters.
 */
package financeiro.webservice.nfse.plugnotas.beans;

public class PlugNotasCertificadoRequest
{
	private String senha;
	
	private String arquivo;

	public String getSenha()
	{
		return senha;
	}

	public void setSenha(String senha)
	{
		this.senha = senha;
	}

	public String getArquivo()
	{
		return arquivo;
	}

	public void setArquivo(String arquivo)
	{
		this.arquivo = arquivo;
	}
}

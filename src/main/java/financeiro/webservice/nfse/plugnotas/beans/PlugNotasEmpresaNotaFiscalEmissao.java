/*
 * Issuing-company bean whose fields are protected rather than private, so a subclass can read and
 * fill them directly. Plain accessors only. Nested address and phone objects are held by reference
 * and stay null until set. The tax flags and regime codes are boxed, so each can be left unset.
 */
package financeiro.webservice.nfse.plugnotas.beans;

/**
 * Empresa emissora: o prestador de uma nota e a base do cadastro de empresa (PlugNotasEmpresa),
 * que preenche os campos protegidos.
 */
public class PlugNotasEmpresaNotaFiscalEmissao
{
	/**
	 * Single field for either document type; its length and format are not checked here.
	 */
	protected String cpfCnpj;
	protected String inscricaoMunicipal;
	protected String inscricaoEstadual;
	protected String razaoSocial;
	protected String nomeFantasia;
	protected String email;
	/**
	 * Boolean wrappers, so each flag has three states: true, false or null when unset. Their
	 * getters keep the is prefix while returning the wrapper type.
	 */
	protected Boolean simplesNacional;
	protected Boolean incentivoFiscal;
	protected Boolean incentivadorCultural;
	/**
	 * Regime codes are boxed Integers taken as given; no allowed values are enforced here.
	 */
	protected Integer regimeTributario;
	protected Integer regimeTributarioEspecial;
	/**
	 * Shares PlugNotasEmpresaEndereco with PlugNotasTomador, so an address built for one fits the
	 * other.
	 */
	protected PlugNotasEmpresaEndereco endereco;
	protected PlugNotasEmpresaTelefone telefone;

	public String getCpfCnpj()
	{
		return cpfCnpj;
	}

	public void setCpfCnpj(String cpfCnpj)
	{
		this.cpfCnpj = cpfCnpj;
	}

	public String getInscricaoMunicipal()
	{
		return inscricaoMunicipal;
	}

	public void setInscricaoMunicipal(String inscricaoMunicipal)
	{
		this.inscricaoMunicipal = inscricaoMunicipal;
	}

	public String getInscricaoEstadual()
	{
		return inscricaoEstadual;
	}

	public void setInscricaoEstadual(String inscricaoEstadual)
	{
		this.inscricaoEstadual = inscricaoEstadual;
	}

	public String getRazaoSocial()
	{
		return razaoSocial;
	}

	public void setRazaoSocial(String razaoSocial)
	{
		this.razaoSocial = razaoSocial;
	}

	public String getNomeFantasia()
	{
		return nomeFantasia;
	}

	public void setNomeFantasia(String nomeFantasia)
	{
		this.nomeFantasia = nomeFantasia;
	}

	public String getEmail()
	{
		return email;
	}

	public void setEmail(String email)
	{
		this.email = email;
	}

	public Boolean isSimplesNacional()
	{
		return simplesNacional;
	}

	public void setSimplesNacional(Boolean simplesNacional)
	{
		this.simplesNacional = simplesNacional;
	}

	public Boolean isIncentivoFiscal()
	{
		return incentivoFiscal;
	}

	public void setIncentivoFiscal(Boolean incentivoFiscal)
	{
		this.incentivoFiscal = incentivoFiscal;
	}

	public Boolean isIncentivadorCultural()
	{
		return incentivadorCultural;
	}

	public void setIncentivadorCultural(Boolean incentivadorCultural)
	{
		this.incentivadorCultural = incentivadorCultural;
	}

	public Integer getRegimeTributario()
	{
		return regimeTributario;
	}

	public void setRegimeTributario(Integer regimeTributario)
	{
		this.regimeTributario = regimeTributario;
	}

	public Integer getRegimeTributarioEspecial()
	{
		return regimeTributarioEspecial;
	}

	public void setRegimeTributarioEspecial(Integer regimeTributarioEspecial)
	{
		this.regimeTributarioEspecial = regimeTributarioEspecial;
	}

	public PlugNotasEmpresaEndereco getEndereco()
	{
		return endereco;
	}

	public void setEndereco(PlugNotasEmpresaEndereco endereco)
	{
		this.endereco = endereco;
	}

	public PlugNotasEmpresaTelefone getTelefone()
	{
		return telefone;
	}

	public void setTelefone(PlugNotasEmpresaTelefone telefone)
	{
		this.telefone = telefone;
	}
}

/*
 * Builds the company payload from a NotaFiscalEmpresa record: the constructors copy identity, tax
 * flags, address and phone into fields inherited from PlugNotasEmpresaNotaFiscalEmissao, and the
 * four-argument form also adds certificado and four nota-fiscal sections.
 * getPlugNotasEmpresaEndereco maps the address columns into a PlugNotasEmpresaEndereco, and
 * getPlugNotasEmpresaNotaFiscal assembles the nfse section, its config and its rps numbering from
 * the given series. The remaining methods are plain accessors over those fields.
 */
package financeiro.webservice.nfse.plugnotas.beans;

import base.persistencia.tables.basicos.Ambiente;
import base.util.validate.Validate;

import financeiro.persistencia.tables.nsfe.NotaFiscalEmpresa;
import financeiro.persistencia.tables.nsfe.NotaFiscalEmpresaSerie;

import java.util.ArrayList;

import jdaap.gui.util.StringUtil;

public class PlugNotasEmpresa extends PlugNotasEmpresaNotaFiscalEmissao
{
	/**
	 * Code passed to the four-argument constructor; it is null after the other two constructors.
	 */
	private String certificado;

	/**
	 * Only nfse gets a built config; nfe, nfce and mdfe are default instances from the
	 * four-argument constructor and null from the others.
	 */
	private PlugNotasEmpresaNotaFiscal nfse;

	private PlugNotasEmpresaNotaFiscal nfe;
	
	private PlugNotasEmpresaNotaFiscal nfce;
	
	private PlugNotasEmpresaNotaFiscal mdfe;
	
	/**
	 * Sets no field itself, so every field declared in this class stays null.
	 */
	public PlugNotasEmpresa()
	{
		
	}
	
	/**
	 * Fills identity, flags, address and phone only, leaving certificado, nfse, nfe, nfce and mdfe
	 * null; unlike the four-argument form, cpfCnpj is not passed through
	 * base.util.StringUtil.trim.
	 */
	public PlugNotasEmpresa(NotaFiscalEmpresa empresa)
	{
		this.cpfCnpj = StringUtil.retiraFormatacao(empresa.getCnpj());
		this.inscricaoMunicipal = empresa.getInscricaoMunicipal();
		this.inscricaoEstadual = StringUtil.retiraFormatacao(empresa.getInscricaoEstadual());
		this.razaoSocial = empresa.getNomeComercial();
		this.nomeFantasia = empresa.getNomeFantasia();
		this.email = empresa.getEmail();
		// Each of the three flags compares the stored value with 1 through Validate.eq.
		this.simplesNacional = Validate.eq(empresa.getOptanteSimplesNacional(), 1);
		this.incentivoFiscal = Validate.eq(empresa.getIncentivoFiscal(), 1);
		this.incentivadorCultural = Validate.eq(empresa.getIncentivadorCultural(), 1);
		// A code that Validate.isNullOrEmpty reports as null or empty becomes 0; any other code is
		// converted with new Integer.
		this.regimeTributario = Validate.isNullOrEmpty(empresa.getCodigoRegimeTributario()) ? 0 : new Integer(empresa.getCodigoRegimeTributario());
		// A null special regime becomes 0 rather than staying null.
		this.regimeTributarioEspecial = empresa.getRegimeEspecialTributacao() != null ? empresa.getRegimeEspecialTributacao().intValue() : 0;
		this.endereco = getPlugNotasEmpresaEndereco(empresa);
		// For a null or empty phone no PlugNotasEmpresaTelefone is built and telefone stays null;
		// otherwise the phone goes through retiraFormatacao and then base.util.StringUtil.trim,
		// whose full name keeps it apart from the imported StringUtil.
		this.telefone = Validate.isNullOrEmpty(empresa.getTelefone()) ? null : new PlugNotasEmpresaTelefone(base.util.StringUtil.trim(StringUtil.retiraFormatacao(empresa.getTelefone())));
	}
	
	/**
	 * Extends the one-argument mapping with the certificate code and the nota-fiscal sections;
	 * series must not be null, because getPlugNotasEmpresaNotaFiscal walks it with a for-each
	 * loop.
	 */
	public PlugNotasEmpresa(NotaFiscalEmpresa empresa, String codigoCertificado, Ambiente ambiente, ArrayList<NotaFiscalEmpresaSerie> series)
	{
		// Here cpfCnpj also goes through base.util.StringUtil.trim after retiraFormatacao.
		this.cpfCnpj = base.util.StringUtil.trim(StringUtil.retiraFormatacao(empresa.getCnpj()));
		this.inscricaoMunicipal = empresa.getInscricaoMunicipal();
		this.inscricaoEstadual = StringUtil.retiraFormatacao(empresa.getInscricaoEstadual());
		this.razaoSocial = empresa.getNomeComercial();
		this.nomeFantasia = empresa.getNomeFantasia();
		this.certificado = codigoCertificado;
		this.email = empresa.getEmail();
		this.simplesNacional = Validate.eq(empresa.getOptanteSimplesNacional(), 1);
		this.incentivoFiscal = Validate.eq(empresa.getIncentivoFiscal(), 1);
		this.incentivadorCultural = Validate.eq(empresa.getIncentivadorCultural(), 1);
		this.regimeTributario = Validate.isNullOrEmpty(empresa.getCodigoRegimeTributario()) ? 0 : new Integer(empresa.getCodigoRegimeTributario());
		this.regimeTributarioEspecial = empresa.getRegimeEspecialTributacao() != null ? empresa.getRegimeEspecialTributacao().intValue() : 0;
		this.endereco = getPlugNotasEmpresaEndereco(empresa);
		this.telefone = Validate.isNullOrEmpty(empresa.getTelefone()) ? null : new PlugNotasEmpresaTelefone(base.util.StringUtil.trim(StringUtil.retiraFormatacao(empresa.getTelefone())));
		// Only nfse is built from the record; nfe, nfce and mdfe are fresh instances with ativo
		// false, tipoContrato 0 and config null.
		this.nfse = getPlugNotasEmpresaNotaFiscal(empresa, ambiente, series); 
		this.nfe = new PlugNotasEmpresaNotaFiscal();
		this.nfce = new PlugNotasEmpresaNotaFiscal();
		this.mdfe = new PlugNotasEmpresaNotaFiscal();
	}
	
	/**
	 * Both mapping constructors call this protected method, so an override in a subclass runs
	 * before that subclass's own field initializers have executed.
	 */
	protected PlugNotasEmpresaEndereco getPlugNotasEmpresaEndereco(NotaFiscalEmpresa empresa)
	{
		PlugNotasEmpresaEndereco endereco = new PlugNotasEmpresaEndereco();
		endereco.setBairro(empresa.getBairro());
		// cep and numero go through retiraFormatacao, while bairro, logradouro and tipoLogradouro
		// are copied unchanged.
		endereco.setCep(StringUtil.retiraFormatacao(empresa.getCep()));
		endereco.setCodigoCidade(empresa.get_codigoIbge());
		endereco.setDescricaoCidade(empresa.get_cidade());
		endereco.setLogradouro(empresa.getLogradouro());
		endereco.setTipoLogradouro(empresa.getTipoLogradouro());
		endereco.setNumero(StringUtil.retiraFormatacao(empresa.getNumero()));
		endereco.setEstado(empresa.get_UFEstado());
		
		return endereco;
	}
	
	/**
	 * Builds the single nfse section: ativo true, producao taken from the environment, both
	 * national flags false, and an rps block with automatic numbering.
	 */
	private PlugNotasEmpresaNotaFiscal getPlugNotasEmpresaNotaFiscal(NotaFiscalEmpresa empresa, Ambiente ambiente, ArrayList<NotaFiscalEmpresaSerie> series)
	{
		PlugNotasEmpresaNotaFiscal nfse = new PlugNotasEmpresaNotaFiscal();
		nfse.setAtivo(true);
		PlugNotasEmpresaNotaFiscalConfig config = new PlugNotasEmpresaNotaFiscalConfig();
		// equals is called on the constant, so a null ambiente gives false, as does any value
		// other than PRODUCAO, and the config is then marked non-production.
		config.setProducao(Ambiente.PRODUCAO.equals(ambiente));
		config.setConsultaNfseNacional(false);
		config.setNfseNacional(false);
		PlugNotasEmpresaRps rps = new PlugNotasEmpresaRps();
		// Lote starts at the company's getLoteInicial value.
		rps.setLote(empresa.getLoteInicial());
		rps.setNumeracaoAutomatica(true);
		ArrayList<PlugNotasEmpresaRpsNumeracao> numeracao = new ArrayList<PlugNotasEmpresaRpsNumeracao>();
		// Adds one numbering entry per series, in list order; an empty list yields an empty
		// numeracao, and a null one throws NullPointerException.
		for (NotaFiscalEmpresaSerie serie : series)
			numeracao.add(new PlugNotasEmpresaRpsNumeracao(serie));
		rps.setNumeracao(numeracao);
		config.setRps(rps);
		nfse.setConfig(config);
		return nfse;
	}

	@Override
	public String getCpfCnpj()
	{
		return cpfCnpj;
	}

	/**
	 * The overrides read and write the inherited fields directly, skipping the cleanup the
	 * constructors apply, so this stores cpfCnpj exactly as given.
	 */
	@Override
	public void setCpfCnpj(String cpfCnpj)
	{
		this.cpfCnpj = cpfCnpj;
	}

	@Override
	public String getInscricaoMunicipal()
	{
		return inscricaoMunicipal;
	}

	@Override
	public void setInscricaoMunicipal(String inscricaoMunicipal)
	{
		this.inscricaoMunicipal = inscricaoMunicipal;
	}

	@Override
	public String getInscricaoEstadual()
	{
		return inscricaoEstadual;
	}

	@Override
	public void setInscricaoEstadual(String inscricaoEstadual)
	{
		this.inscricaoEstadual = inscricaoEstadual;
	}

	@Override
	public String getRazaoSocial()
	{
		return razaoSocial;
	}

	@Override
	public void setRazaoSocial(String razaoSocial)
	{
		this.razaoSocial = razaoSocial;
	}

	@Override
	public String getNomeFantasia()
	{
		return nomeFantasia;
	}

	@Override
	public void setNomeFantasia(String nomeFantasia)
	{
		this.nomeFantasia = nomeFantasia;
	}

	public String getCertificado()
	{
		return certificado;
	}

	public void setCertificado(String certificado)
	{
		this.certificado = certificado;
	}

	@Override
	public String getEmail()
	{
		return email;
	}

	@Override
	public void setEmail(String email)
	{
		this.email = email;
	}

	/**
	 * Returns the Boolean wrapper rather than boolean, so a caller that unboxes it must allow for
	 * null.
	 */
	@Override
	public Boolean isSimplesNacional()
	{
		return simplesNacional;
	}

	@Override
	public void setSimplesNacional(Boolean simplesNacional)
	{
		this.simplesNacional = simplesNacional;
	}

	@Override
	public Boolean isIncentivoFiscal()
	{
		return incentivoFiscal;
	}

	@Override
	public void setIncentivoFiscal(Boolean incentivoFiscal)
	{
		this.incentivoFiscal = incentivoFiscal;
	}

	@Override
	public Boolean isIncentivadorCultural()
	{
		return incentivadorCultural;
	}

	@Override
	public void setIncentivadorCultural(Boolean incentivadorCultural)
	{
		this.incentivadorCultural = incentivadorCultural;
	}

	@Override
	public Integer getRegimeTributario()
	{
		return regimeTributario;
	}

	@Override
	public void setRegimeTributario(Integer regimeTributario)
	{
		this.regimeTributario = regimeTributario;
	}

	@Override
	public Integer getRegimeTributarioEspecial()
	{
		return regimeTributarioEspecial;
	}

	@Override
	public void setRegimeTributarioEspecial(Integer regimeTributarioEspecial)
	{
		this.regimeTributarioEspecial = regimeTributarioEspecial;
	}

	@Override
	public PlugNotasEmpresaEndereco getEndereco()
	{
		return endereco;
	}

	@Override
	public void setEndereco(PlugNotasEmpresaEndereco endereco)
	{
		this.endereco = endereco;
	}

	/**
	 * Null when the record had no phone, because the constructors skip building a
	 * PlugNotasEmpresaTelefone in that case.
	 */
	@Override
	public PlugNotasEmpresaTelefone getTelefone()
	{
		return telefone;
	}

	@Override
	public void setTelefone(PlugNotasEmpresaTelefone telefone)
	{
		this.telefone = telefone;
	}

	/**
	 * Null after the no-argument and one-argument constructors; only the four-argument constructor
	 * fills it.
	 */
	public PlugNotasEmpresaNotaFiscal getNfse()
	{
		return nfse;
	}

	public void setNfse(PlugNotasEmpresaNotaFiscal nfse)
	{
		this.nfse = nfse;
	}

	/**
	 * After the four-argument constructor this is a default instance with ativo false and config
	 * null.
	 */
	public PlugNotasEmpresaNotaFiscal getNfe()
	{
		return nfe;
	}

	public void setNfe(PlugNotasEmpresaNotaFiscal nfe)
	{
		this.nfe = nfe;
	}

	public PlugNotasEmpresaNotaFiscal getNfce()
	{
		return nfce;
	}

	public void setNfce(PlugNotasEmpresaNotaFiscal nfce)
	{
		this.nfce = nfce;
	}

	public PlugNotasEmpresaNotaFiscal getMdfe()
	{
		return mdfe;
	}

	/**
	 * Stores the caller's instance by reference; it is not copied.
	 */
	public void setMdfe(PlugNotasEmpresaNotaFiscal mdfe)
	{
		this.mdfe = mdfe;
	}
}

/*
 * Builds the service invoice request: the required integration id, provider and service are
 * flagged @NotNull, and the other parties, deductions, tax load, city, RPS and extra data hang off
 * it as nested beans. A caller fills it through setters, with no ordering between them, and reads
 * it back through matching getters. All fields start null, including the Boolean and Integer
 * wrappers, so consumers must check each one before use.
 */
package financeiro.webservice.nfse.plugnotas.beans;

import java.sql.Date;

import swa.persistency.annotation.NotNull;

/**
 * <html>
 * <body>
 * Classe: <code>{@link PlugNotasNotaFiscalRequest}</code>
 * </body>
 *  <b>Descrição:</b> Classe POJO acompanhada da annotation '@{@link NotNull}'.
 * </html>
 */

public class PlugNotasNotaFiscalRequest {

	/**
	 * id is separate from idIntegracao, and only idIntegracao is required.
	 */
	private String id;
	@NotNull(message = "O campo idIntegracao da nota fiscal não pode ser nulo")
	private String idIntegracao;
	@NotNull(message = "O cpfCnpj do prestador da nota fiscal não pode ser nulo")
	private PlugNotasEmpresaNotaFiscalEmissao prestador;
	@NotNull(message = "O serviço da nota fiscal não pode ser nulo")
	private PlugNotasServico servico;
	/**
	 * From here on every field is optional at this level.
	 */
	private PlugNotasTomador tomador;
	private PlugNotasDeducaoNotaFiscal deducao;
	private PlugNotasCargaTributariaNotaFiscal cargaTributaria;
	private PlugNotasCidadePrestacaoNotaFiscal cidadePrestacao;
	private String descricao;
	private Boolean enviarEmail;
	/**
	 * naturezaTributacao is a Number, so it may hold any numeric subtype; read it with intValue or
	 * doubleValue after a null check.
	 */
	private Number naturezaTributacao;
	private String informacoesComplementares;
	private PlugNotasNotaFiscalRps rps;
	/**
	 * camposPrefeitura is an untyped Object, so its shape is left to whoever sets it.
	 */
	private Object camposPrefeitura;
	private String idNotaSubstituida;
	private String camposExtras;
	private String impressao;
	private String intermediario;
	private String parcelas;
	/**
	 * idOrg and idNotaFiscalEmpresa are Integer wrappers that stay null until set.
	 */
	private Integer idOrg;
	private Integer idNotaFiscalEmpresa;
	/**
	 * These dates use java.sql.Date, while PlugNotasNotaFiscalRps keeps its dates as Strings, so
	 * values moving between the two need conversion.
	 */
	private Date dataVencimento;
	private Date dataCompetencia;

	public String getIdIntegracao() {
		return idIntegracao;
	}

	public void setIdIntegracao(String idIntegracao) {
		this.idIntegracao = idIntegracao;
	}

	public PlugNotasEmpresaNotaFiscalEmissao getPrestador() {
		return prestador;
	}

	public void setPrestador(PlugNotasEmpresaNotaFiscalEmissao prestador) {
		this.prestador = prestador;
	}

	public PlugNotasServico getServico() {
		return servico;
	}

	public void setServico(PlugNotasServico servico) {
		this.servico = servico;
	}

	public PlugNotasTomador getTomador() {
		return tomador;
	}

	public void setTomador(PlugNotasTomador tomador) {
		this.tomador = tomador;
	}

	public PlugNotasDeducaoNotaFiscal getDeducao() {
		return deducao;
	}

	public void setDeducao(PlugNotasDeducaoNotaFiscal deducao) {
		this.deducao = deducao;
	}

	public PlugNotasCargaTributariaNotaFiscal getCargaTributaria() {
		return cargaTributaria;
	}

	public void setCargaTributaria(PlugNotasCargaTributariaNotaFiscal cargaTributaria) {
		this.cargaTributaria = cargaTributaria;
	}

	public PlugNotasCidadePrestacaoNotaFiscal getCidadePrestacao() {
		return cidadePrestacao;
	}

	public void setCidadePrestacao(PlugNotasCidadePrestacaoNotaFiscal cidadePrestacao) {
		this.cidadePrestacao = cidadePrestacao;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	/**
	 * isEnviarEmail and getEnviarEmail both return the same Boolean field, which may be null.
	 */
	public Boolean isEnviarEmail() {
		return enviarEmail;
	}

	public void setEnviarEmail(Boolean enviarEmail) {
		this.enviarEmail = enviarEmail;
	}

	public Number getNaturezaTributacao() {
		return naturezaTributacao;
	}

	public void setNaturezaTributacao(Number naturezaTributacao) {
		this.naturezaTributacao = naturezaTributacao;
	}

	public String getInformacoesComplementares() {
		return informacoesComplementares;
	}

	public void setInformacoesComplementares(String informacoesComplementares) {
		this.informacoesComplementares = informacoesComplementares;
	}

	public String getIdNotaSubstituida() {
		return idNotaSubstituida;
	}

	public void setIdNotaSubstituida(String idNotaSubstituida) {
		this.idNotaSubstituida = idNotaSubstituida;
	}

	/**
	 * The return type is Object while the field and setCamposExtras use String, so callers get a
	 * String typed as Object and must cast it.
	 */
	public Object getCamposExtras() {
		return camposExtras;
	}

	public PlugNotasNotaFiscalRps getRps() {
		return rps;
	}

	public void setRps(PlugNotasNotaFiscalRps rps) {
		this.rps = rps;
	}

	public String getImpressao() {
		return impressao;
	}

	public void setImpressao(String impressao) {
		this.impressao = impressao;
	}

	public Object getCamposPrefeitura() {
		return camposPrefeitura;
	}

	public void setCamposPrefeitura(Object camposPrefeitura) {
		this.camposPrefeitura = camposPrefeitura;
	}

	public String getIntermediario() {
		return intermediario;
	}

	public void setIntermediario(String intermediario) {
		this.intermediario = intermediario;
	}

	public String getParcelas() {
		return parcelas;
	}

	public void setParcelas(String parcelas) {
		this.parcelas = parcelas;
	}

	public void setCamposExtras(String camposExtras) {
		this.camposExtras = camposExtras;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Integer getIdOrg() {
		return idOrg;
	}

	public void setIdOrg(Integer idOrg) {
		this.idOrg = idOrg;
	}

	public Integer getIdNotaFiscalEmpresa() {
		return idNotaFiscalEmpresa;
	}

	public void setIdNotaFiscalEmpresa(Integer idNotaFiscalEmpresa) {
		this.idNotaFiscalEmpresa = idNotaFiscalEmpresa;
	}

	public Boolean getEnviarEmail() {
		return enviarEmail;
	}

	public Date getDataVencimento() {
		return dataVencimento;
	}

	public void setDataVencimento(Date dataVencimento) {
		this.dataVencimento = dataVencimento;
	}

	public Date getDataCompetencia() {
		return dataCompetencia;
	}

	public void setDataCompetencia(Date dataCompetencia) {
		this.dataCompetencia = dataCompetencia;
	}

}

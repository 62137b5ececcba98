/*
 * Describes the service line of an invoice: its code, value, ISS and discrimination are flagged
 * @NotNull, and optional data covers tax coding, the incidence city, quantity, deductions,
 * retentions and IBTP. It sits under PlugNotasNotaFiscalRequest.servico, and its nested beans
 * PlugNotasValor, PlugNotasIss, PlugNotasRetencao and PlugNotasIbtp carry the numbers. Fields
 * start null, and setters store references as given.
 */
package financeiro.webservice.nfse.plugnotas.beans;

import swa.persistency.annotation.NotNull;

/**
 * <html>
 * <body>
 * Classe: <code>{@link PlugNotasServico}</code>
 * </body>
 *  <b>Descrição:</b> Classe criada com a finalidade receber da api da plugnota, atributos referentes ao serviço nescessário ao emitir uma nota fiscal.
 * </html>
 */

public class PlugNotasServico {

	@NotNull(message = "O campo código do serviço não pode ser nulo")
	private String codigo;
	@NotNull(message = "O campo valor do serviço não pode ser nulo")
	private PlugNotasValor valor;
	/**
	 * The message names the ISS rate, but this check covers the whole ISS object; the rate itself
	 * is checked inside PlugNotasIss.
	 */
	@NotNull(message = "O campo alíquota do iss não pode ser nulo")
	private PlugNotasIss iss;
	@NotNull(message = "O campo discriminação do serviço não pode ser nulo")
	private String discriminacao;
	private String codigoTributacao;
	private String cnae;
	private String codigoCidadeIncidencia;
	private String descricaoCidadeIncidencia;
	private String unidade;

	/**
	 * quantidade is a Number and may be null, so read it through intValue or doubleValue only
	 * after a null check.
	 */
	private Number quantidade;
	private PlugNotasDeducaoServico deducao;
	private PlugNotasRetencao retencao;
	/**
	 * tributavel is a Boolean wrapper, where null means not informed.
	 */
	private Boolean tributavel;
    private PlugNotasIbtp ibtp;
    /**
     * responsavelRetencao is free text, and nothing here validates its value.
     */
    private String responsavelRetencao;
	/**
	 * This idIntegracao belongs to the service and is separate from the one on
	 * PlugNotasNotaFiscalRequest.
	 */
	private String idIntegracao;

	public String getCodigo() {
		return codigo;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	public String getDiscriminacao() {
		return discriminacao;
	}

	public void setDiscriminacao(String discriminacao) {
		this.discriminacao = discriminacao;
	}

	public String getCodigoTributacao() {
		return codigoTributacao;
	}

	public void setCodigoTributacao(String codigoTributacao) {
		this.codigoTributacao = codigoTributacao;
	}

	public String getCnae() {
		return cnae;
	}

	public void setCnae(String cnae) {
		this.cnae = cnae;
	}

	public String getCodigoCidadeIncidencia() {
		return codigoCidadeIncidencia;
	}

	public void setCodigoCidadeIncidencia(String codigoCidadeIncidencia) {
		this.codigoCidadeIncidencia = codigoCidadeIncidencia;
	}

	public String getDescricaoCidadeIncidencia() {
		return descricaoCidadeIncidencia;
	}

	public void setDescricaoCidadeIncidencia(String descricaoCidadeIncidencia) {
		this.descricaoCidadeIncidencia = descricaoCidadeIncidencia;
	}

	public String getUnidade() {
		return unidade;
	}

	public void setUnidade(String unidade) {
		this.unidade = unidade;
	}

	public Number getQuantidade() {
		return quantidade;
	}

	public void setQuantidade(Number quantidade) {
		this.quantidade = quantidade;
	}

	public PlugNotasIss getIss() {
		return iss;
	}

	public void setIss(PlugNotasIss iss) {
		this.iss = iss;
	}

	public PlugNotasValor getValor() {
		return valor;
	}

	public void setValor(PlugNotasValor valor) {
		this.valor = valor;
	}

	public PlugNotasDeducaoServico getDeducao() {
		return deducao;
	}

	public void setDeducao(PlugNotasDeducaoServico deducao) {
		this.deducao = deducao;
	}

	public PlugNotasRetencao getRetencao() {
		return retencao;
	}

	public void setRetencao(PlugNotasRetencao retencao) {
		this.retencao = retencao;
	}

	/**
	 * Returns the wrapper, which may be null, so unboxing it directly can throw
	 * NullPointerException.
	 */
	public Boolean isTributavel() {
		return tributavel;
	}

	public void setTributavel(Boolean tributavel) {
		this.tributavel = tributavel;
	}

	public PlugNotasIbtp getIbtp() {
		return ibtp;
	}

	public void setIbtp(PlugNotasIbtp ibtp) {
		this.ibtp = ibtp;
	}
	

	public String getResponsavelRetencao() {
		return responsavelRetencao;
	}

	public void setResponsavelRetencao(String responsavelRetencao) {
		this.responsavelRetencao = responsavelRetencao;
	}

	public String getIdIntegracao() {
		return idIntegracao;
	}

	public void setIdIntegracao(String idIntegracao) {
		this.idIntegracao = idIntegracao;
	}

}

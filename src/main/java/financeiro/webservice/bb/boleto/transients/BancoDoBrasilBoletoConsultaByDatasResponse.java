/*
 * Carries fourteen values in a mutable bean that has a no-argument constructor and one getter and
 * setter per field. Seven fields are String, including every date-named one, and the four valor
 * fields are Double. The two carteira fields and contrato are Long. Unlike
 * BancoDoBrasilBoletoAvalista, it does not implement Serializable.
 */
package financeiro.webservice.bb.boleto.transients;

public class BancoDoBrasilBoletoConsultaByDatasResponse {
	private String numeroTituloCedenteCobranca;
	/**
	 * Double fields are boxed, so each is null until set. Unboxing a null one throws
	 * NullPointerException, for example double v = getValorPago() before setValorPago has run.
	 */
	private Double valorCreditoCedente;
	/**
	 * Date-named fields hold text as received; no format is enforced here, so any parsing or
	 * validation is up to the caller.
	 */
	private String dataCreditoLiquidacao;
	private String numeroBoletoBB;
	private String dataRegistro;
	private String dataVencimento;
	private Double valorOriginal;
	/**
	 * Long fields are boxed and null when unset. Compare two of them with equals, because ==
	 * compares references: Long.valueOf(1000) == Long.valueOf(1000) is normally false, since only
	 * values from -128 to 127 are cached.
	 */
	private Long carteiraConvenio;
	private Long variacaoCarteiraConvenio;
	/**
	 * This value is free text with no fixed set of values here, so callers that branch on it must
	 * handle both null and unexpected strings.
	 */
	private String estadoTituloCobranca;
	private Long contrato;
	private String dataMovimento;
	private Double valorAtual;
	private Double valorPago;

	public BancoDoBrasilBoletoConsultaByDatasResponse() {
		super();
	}

	public String getNumeroBoletoBB() {
		return numeroBoletoBB;
	}

	public void setNumeroBoletoBB(String numeroBoletoBB) {
		this.numeroBoletoBB = numeroBoletoBB;
	}

	public String getDataRegistro() {
		return dataRegistro;
	}

	public void setDataRegistro(String dataRegistro) {
		this.dataRegistro = dataRegistro;
	}

	public String getDataVencimento() {
		return dataVencimento;
	}

	public void setDataVencimento(String dataVencimento) {
		this.dataVencimento = dataVencimento;
	}

	public Double getValorOriginal() {
		return valorOriginal;
	}

	public void setValorOriginal(Double valorOriginal) {
		this.valorOriginal = valorOriginal;
	}

	public Long getCarteiraConvenio() {
		return carteiraConvenio;
	}

	public void setCarteiraConvenio(Long carteiraConvenio) {
		this.carteiraConvenio = carteiraConvenio;
	}

	public Long getVariacaoCarteiraConvenio() {
		return variacaoCarteiraConvenio;
	}

	public void setVariacaoCarteiraConvenio(Long variacaoCarteiraConvenio) {
		this.variacaoCarteiraConvenio = variacaoCarteiraConvenio;
	}

	public String getEstadoTituloCobranca() {
		return estadoTituloCobranca;
	}

	public void setEstadoTituloCobranca(String estadoTituloCobranca) {
		this.estadoTituloCobranca = estadoTituloCobranca;
	}

	public Long getContrato() {
		return contrato;
	}

	public void setContrato(Long contrato) {
		this.contrato = contrato;
	}

	public String getDataMovimento() {
		return dataMovimento;
	}

	public void setDataMovimento(String dataMovimento) {
		this.dataMovimento = dataMovimento;
	}

	public Double getValorAtual() {
		return valorAtual;
	}

	public void setValorAtual(Double valorAtual) {
		this.valorAtual = valorAtual;
	}

	public Double getValorPago() {
		return valorPago;
	}

	public void setValorPago(Double valorPago) {
		this.valorPago = valorPago;
	}

	public String getNumeroTituloCedenteCobranca() {
		return numeroTituloCedenteCobranca;
	}

	public void setNumeroTituloCedenteCobranca(
			String numeroTituloCedenteCobranca) {
		this.numeroTituloCedenteCobranca = numeroTituloCedenteCobranca;
	}

	public Double getValorCreditoCedente() {
		return valorCreditoCedente;
	}

	public void setValorCreditoCedente(Double valorCreditoCedente) {
		this.valorCreditoCedente = valorCreditoCedente;
	}

	public String getDataCreditoLiquidacao() {
		return dataCreditoLiquidacao;
	}

	public void setDataCreditoLiquidacao(String dataCreditoLiquidacao) {
		this.dataCreditoLiquidacao = dataCreditoLiquidacao;
	}

}

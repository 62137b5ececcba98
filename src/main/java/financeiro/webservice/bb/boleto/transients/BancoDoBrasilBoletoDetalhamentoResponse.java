/*
 * Carries one detail response as a plain mutable bean: every value sits in a private field reached
 * through a matching getter and setter, with no logic, validation or conversion between them. It
 * extends BancoDoBrasilBoletoResponseErrors, so an instance also carries whatever that superclass
 * declares. Codes and counts are boxed Long, amounts are Double and dates are raw Strings, so any
 * value never set stays null. The sacado-named values appear twice, once as flat fields near the
 * end and once inside the nested sacado object, and this class never keeps the two copies in step.
 * Instances start empty through the no-arg constructor and are filled by setters in any order.
 */
package financeiro.webservice.bb.boleto.transients;

public class BancoDoBrasilBoletoDetalhamentoResponse extends BancoDoBrasilBoletoResponseErrors {
	
	/**
	 * Every field is a boxed wrapper, so an absent value is null rather than zero; unboxing one,
	 * as in long n = getNumeroContratoCobranca(), throws NullPointerException when it was never
	 * set.
	 */
	private Long numeroContratoCobranca;
	/**
	 * Codes held as Long must be compared with equals: == on two separate Long objects holding 128
	 * is false, because only values from -128 to 127 come from the shared Long cache.
	 */
	private Long codigoEstadoTituloCobranca;
	private Long codigoTipoTituloCobranca;
	private Long codigoModalidadeTitulo;
	/**
	 * Unlike most codigo fields, which are Long, this code is kept as text, so letters or leading
	 * zeros survive unchanged.
	 */
	private String codigoAceiteTituloCobranca;
	private Long codigoPrefixoDependenciaCobrador;
	private Long codigoIndicadorEconomico;
	private String numeroTituloCedenteCobranca;
	/**
	 * The data fields here and below are raw Strings; nothing in this class parses or checks their
	 * format, so comparing, sorting or doing arithmetic on them needs parsing first.
	 */
	private String dataEmissaoTituloCobranca;
	private String dataRegistroTituloCobranca;
	private String dataVencimentoTituloCobranca;
	/**
	 * Amounts are Double, which is binary floating point: adding 0.1 and 0.2 gives
	 * 0.30000000000000004, so exact totals need rounding or a decimal type where they are used.
	 */
	private Double valorOriginalTituloCobranca;
	private Double valorAtualTituloCobranca;
	private Double valorPagamentoParcialTitulo;
	private Double valorAbatimentoTituloCobranca;
	/**
	 * Stored exactly as given; no scale is applied and nothing here derives
	 * valorImpostoSobreOprFinanceirasTituloCobranca from it.
	 */
	private Double percentualImpostoSobreOprFinanceirasTituloCobranca;
	private Double valorImpostoSobreOprFinanceirasTituloCobranca; 
	private Double valorMoedaTituloCobranca;
	private Long quantidadeParcelaTituloCobranca;
	private String dataBaixaAutomaticoTitulo;
	private String textoCampoUtilizacaoCedente;
	/**
	 * This indicador is a String, while indicadorDebitoCreditoTitulo is a Long, so checks against
	 * each must use the matching type.
	 */
	private String indicadorCobrancaPartilhadoTitulo;
	private Double valorMoedaAbatimentoTitulo;
	private String dataProtestoTituloCobranca;
	private Long numeroCarteiraCobranca;
	private Long numeroVariacaoCarteiraCobranca;
	/**
	 * Counts like this one are stored as given; zero or negative values are not rejected.
	 */
	private Long quantidadeDiaProtesto;
	private Long quantidadeDiaPrazoLimiteRecebimento;
	private String dataLimiteRecebimentoTitulo;
	private String indicadorPermissaoRecebimentoParcial;
	/**
	 * Held as a String, so leading zeros are kept, which a numeric field would drop.
	 */
	private String textoCodigoBarrasTituloCobranca;
	private Long codigoOcorrenciaCartorio;
	/**
	 * This indicador is a Long, so the equals rule noted at codigoEstadoTituloCobranca applies to
	 * it too.
	 */
	private Long indicadorDebitoCreditoTitulo;
	private Double valorImpostoSobreOprFinanceirasRecebidoTitulo;
	/**
	 * Not computed from valorAbatimentoTituloCobranca or valorMoedaAbatimentoTitulo; it holds only
	 * what a setter put in.
	 */
	private Double valorAbatimentoTotal;
	private Double valorCreditoCedente;
	private Long codigoTipoLiquidacao;
	private String dataCreditoLiquidacao;
	private String dataRecebimentoTitulo;
	private Long codigoPrefixoDependenciaRecebedor;
	private Long codigoNaturezaRecebimento;
	private String codigoResponsavelAtualizacao;
	private Long codigoTipoBaixaTitulo;
	private Double valorReajuste;
	private Double valorOutroRecebido;
	private Long codigoIndicadorEconomicoUtilizadoInadimplencia;
	/**
	 * From here through numeroIdentidadeSacadoTituloCobranca the fields match those of
	 * BancoDoBrasilBoletoSacado one for one in name and type; writing one here leaves the sacado
	 * copy unchanged, and the reverse also holds.
	 */
	private Long codigoTipoInscricaoSacado;
	/**
	 * As a Long, any leading zeros are lost: text 00123 is held as 123, so callers needing a fixed
	 * width must pad it back.
	 */
	private Long numeroInscricaoSacadoCobranca;
	private String nomeSacadoCobranca;
	private String textoEnderecoSacadoCobranca;
	private String nomeBairroSacadoCobranca;
	private String nomeMunicipioSacadoCobranca;
	private String siglaUnidadeFederacaoSacadoCobranca;
	/**
	 * Integer drops leading zeros too: a value written 01310100 is held as 1310100 and must be
	 * left-padded to its original width when printed.
	 */
	private Integer numeroCepSacadoCobranca;
	private Double valorPagoSacado;
	private String numeroIdentidadeSacadoTituloCobranca;
	/**
	 * Nested object holding the same sacado-named fields; it stays null until setSacado is called,
	 * so reading through getSacado() needs a null check.
	 */
	private BancoDoBrasilBoletoSacado sacado;
	
	
	/**
	 * The explicit no-arg constructor lets instances be created empty and then filled through
	 * setters; every field starts null.
	 */
	public BancoDoBrasilBoletoDetalhamentoResponse() {
		super();
	}
	
	/**
	 * This getter and every accessor below return or store the field directly, with no copy, check
	 * or conversion.
	 */
	public Long getNumeroContratoCobranca() {
		return numeroContratoCobranca;
	}
	public void setNumeroContratoCobranca(Long numeroContratoCobranca) {
		this.numeroContratoCobranca = numeroContratoCobranca;
	}
	public Long getCodigoEstadoTituloCobranca() {
		return codigoEstadoTituloCobranca;
	}
	public void setCodigoEstadoTituloCobranca(Long codigoEstadoTituloCobranca) {
		this.codigoEstadoTituloCobranca = codigoEstadoTituloCobranca;
	}
	public Long getCodigoTipoTituloCobranca() {
		return codigoTipoTituloCobranca;
	}
	public void setCodigoTipoTituloCobranca(Long codigoTipoTituloCobranca) {
		this.codigoTipoTituloCobranca = codigoTipoTituloCobranca;
	}
	public Long getCodigoModalidadeTitulo() {
		return codigoModalidadeTitulo;
	}
	public void setCodigoModalidadeTitulo(Long codigoModalidadeTitulo) {
		this.codigoModalidadeTitulo = codigoModalidadeTitulo;
	}
	public String getCodigoAceiteTituloCobranca() {
		return codigoAceiteTituloCobranca;
	}
	public void setCodigoAceiteTituloCobranca(String codigoAceiteTituloCobranca) {
		this.codigoAceiteTituloCobranca = codigoAceiteTituloCobranca;
	}
	public Long getCodigoPrefixoDependenciaCobrador() {
		return codigoPrefixoDependenciaCobrador;
	}
	public void setCodigoPrefixoDependenciaCobrador(
			Long codigoPrefixoDependenciaCobrador) {
		this.codigoPrefixoDependenciaCobrador = codigoPrefixoDependenciaCobrador;
	}
	public Long getCodigoIndicadorEconomico() {
		return codigoIndicadorEconomico;
	}
	public void setCodigoIndicadorEconomico(Long codigoIndicadorEconomico) {
		this.codigoIndicadorEconomico = codigoIndicadorEconomico;
	}
	public String getNumeroTituloCedenteCobranca() {
		return numeroTituloCedenteCobranca;
	}
	public void setNumeroTituloCedenteCobranca(String numeroTituloCedenteCobranca) {
		this.numeroTituloCedenteCobranca = numeroTituloCedenteCobranca;
	}
	public String getDataEmissaoTituloCobranca() {
		return dataEmissaoTituloCobranca;
	}
	public void setDataEmissaoTituloCobranca(String dataEmissaoTituloCobranca) {
		this.dataEmissaoTituloCobranca = dataEmissaoTituloCobranca;
	}
	public String getDataRegistroTituloCobranca() {
		return dataRegistroTituloCobranca;
	}
	public void setDataRegistroTituloCobranca(String dataRegistroTituloCobranca) {
		this.dataRegistroTituloCobranca = dataRegistroTituloCobranca;
	}
	public String getDataVencimentoTituloCobranca() {
		return dataVencimentoTituloCobranca;
	}
	public void setDataVencimentoTituloCobranca(String dataVencimentoTituloCobranca) {
		this.dataVencimentoTituloCobranca = dataVencimentoTituloCobranca;
	}
	public Double getValorOriginalTituloCobranca() {
		return valorOriginalTituloCobranca;
	}
	/**
	 * Accepts null or any double, including negative values, NaN or infinity; nothing here rejects
	 * them.
	 */
	public void setValorOriginalTituloCobranca(Double valorOriginalTituloCobranca) {
		this.valorOriginalTituloCobranca = valorOriginalTituloCobranca;
	}
	public Double getValorAtualTituloCobranca() {
		return valorAtualTituloCobranca;
	}
	/**
	 * Stored on its own: no relation to the original, abatimento or reajuste amounts is computed
	 * or enforced by this class.
	 */
	public void setValorAtualTituloCobranca(Double valorAtualTituloCobranca) {
		this.valorAtualTituloCobranca = valorAtualTituloCobranca;
	}
	public Double getValorPagamentoParcialTitulo() {
		return valorPagamentoParcialTitulo;
	}
	public void setValorPagamentoParcialTitulo(Double valorPagamentoParcialTitulo) {
		this.valorPagamentoParcialTitulo = valorPagamentoParcialTitulo;
	}
	public Double getValorAbatimentoTituloCobranca() {
		return valorAbatimentoTituloCobranca;
	}
	public void setValorAbatimentoTituloCobranca(
			Double valorAbatimentoTituloCobranca) {
		this.valorAbatimentoTituloCobranca = valorAbatimentoTituloCobranca;
	}
	public Double getPercentualImpostoSobreOprFinanceirasTituloCobranca() {
		return percentualImpostoSobreOprFinanceirasTituloCobranca;
	}
	public void setPercentualImpostoSobreOprFinanceirasTituloCobranca(
			Double percentualImpostoSobreOprFinanceirasTituloCobranca) {
		this.percentualImpostoSobreOprFinanceirasTituloCobranca = percentualImpostoSobreOprFinanceirasTituloCobranca;
	}
	public Double getValorImpostoSobreOprFinanceirasTituloCobranca() {
		return valorImpostoSobreOprFinanceirasTituloCobranca;
	}
	public void setValorImpostoSobreOprFinanceirasTituloCobranca(
			Double valorImpostoSobreOprFinanceirasTituloCobranca) {
		this.valorImpostoSobreOprFinanceirasTituloCobranca = valorImpostoSobreOprFinanceirasTituloCobranca;
	}
	/**
	 * Kept separately from valorOriginalTituloCobranca; no conversion between the two is done
	 * here.
	 */
	public Double getValorMoedaTituloCobranca() {
		return valorMoedaTituloCobranca;
	}
	public void setValorMoedaTituloCobranca(Double valorMoedaTituloCobranca) {
		this.valorMoedaTituloCobranca = valorMoedaTituloCobranca;
	}
	public Long getQuantidadeParcelaTituloCobranca() {
		return quantidadeParcelaTituloCobranca;
	}
	public void setQuantidadeParcelaTituloCobranca(
			Long quantidadeParcelaTituloCobranca) {
		this.quantidadeParcelaTituloCobranca = quantidadeParcelaTituloCobranca;
	}
	public String getDataBaixaAutomaticoTitulo() {
		return dataBaixaAutomaticoTitulo;
	}
	public void setDataBaixaAutomaticoTitulo(String dataBaixaAutomaticoTitulo) {
		this.dataBaixaAutomaticoTitulo = dataBaixaAutomaticoTitulo;
	}
	public String getTextoCampoUtilizacaoCedente() {
		return textoCampoUtilizacaoCedente;
	}
	public void setTextoCampoUtilizacaoCedente(String textoCampoUtilizacaoCedente) {
		this.textoCampoUtilizacaoCedente = textoCampoUtilizacaoCedente;
	}
	public String getIndicadorCobrancaPartilhadoTitulo() {
		return indicadorCobrancaPartilhadoTitulo;
	}
	public void setIndicadorCobrancaPartilhadoTitulo(
			String indicadorCobrancaPartilhadoTitulo) {
		this.indicadorCobrancaPartilhadoTitulo = indicadorCobrancaPartilhadoTitulo;
	}
	public Double getValorMoedaAbatimentoTitulo() {
		return valorMoedaAbatimentoTitulo;
	}
	public void setValorMoedaAbatimentoTitulo(Double valorMoedaAbatimentoTitulo) {
		this.valorMoedaAbatimentoTitulo = valorMoedaAbatimentoTitulo;
	}
	public String getDataProtestoTituloCobranca() {
		return dataProtestoTituloCobranca;
	}
	public void setDataProtestoTituloCobranca(String dataProtestoTituloCobranca) {
		this.dataProtestoTituloCobranca = dataProtestoTituloCobranca;
	}
	public Long getNumeroCarteiraCobranca() {
		return numeroCarteiraCobranca;
	}
	public void setNumeroCarteiraCobranca(Long numeroCarteiraCobranca) {
		this.numeroCarteiraCobranca = numeroCarteiraCobranca;
	}
	public Long getNumeroVariacaoCarteiraCobranca() {
		return numeroVariacaoCarteiraCobranca;
	}
	public void setNumeroVariacaoCarteiraCobranca(
			Long numeroVariacaoCarteiraCobranca) {
		this.numeroVariacaoCarteiraCobranca = numeroVariacaoCarteiraCobranca;
	}
	public Long getQuantidadeDiaProtesto() {
		return quantidadeDiaProtesto;
	}
	public void setQuantidadeDiaProtesto(Long quantidadeDiaProtesto) {
		// A null argument clears the count; it is not turned into zero.
		this.quantidadeDiaProtesto = quantidadeDiaProtesto;
	}
	public Long getQuantidadeDiaPrazoLimiteRecebimento() {
		return quantidadeDiaPrazoLimiteRecebimento;
	}
	public void setQuantidadeDiaPrazoLimiteRecebimento(
			Long quantidadeDiaPrazoLimiteRecebimento) {
		this.quantidadeDiaPrazoLimiteRecebimento = quantidadeDiaPrazoLimiteRecebimento;
	}
	public String getDataLimiteRecebimentoTitulo() {
		return dataLimiteRecebimentoTitulo;
	}
	public void setDataLimiteRecebimentoTitulo(String dataLimiteRecebimentoTitulo) {
		this.dataLimiteRecebimentoTitulo = dataLimiteRecebimentoTitulo;
	}
	public String getIndicadorPermissaoRecebimentoParcial() {
		return indicadorPermissaoRecebimentoParcial;
	}
	public void setIndicadorPermissaoRecebimentoParcial(
			String indicadorPermissaoRecebimentoParcial) {
		this.indicadorPermissaoRecebimentoParcial = indicadorPermissaoRecebimentoParcial;
	}
	public String getTextoCodigoBarrasTituloCobranca() {
		return textoCodigoBarrasTituloCobranca;
	}
	public void setTextoCodigoBarrasTituloCobranca(
			String textoCodigoBarrasTituloCobranca) {
		this.textoCodigoBarrasTituloCobranca = textoCodigoBarrasTituloCobranca;
	}
	public Long getCodigoOcorrenciaCartorio() {
		return codigoOcorrenciaCartorio;
	}
	public void setCodigoOcorrenciaCartorio(Long codigoOcorrenciaCartorio) {
		this.codigoOcorrenciaCartorio = codigoOcorrenciaCartorio;
	}
	public Long getIndicadorDebitoCreditoTitulo() {
		return indicadorDebitoCreditoTitulo;
	}
	public void setIndicadorDebitoCreditoTitulo(Long indicadorDebitoCreditoTitulo) {
		this.indicadorDebitoCreditoTitulo = indicadorDebitoCreditoTitulo;
	}
	public Double getValorImpostoSobreOprFinanceirasRecebidoTitulo() {
		return valorImpostoSobreOprFinanceirasRecebidoTitulo;
	}
	public void setValorImpostoSobreOprFinanceirasRecebidoTitulo(
			Double valorImpostoSobreOprFinanceirasRecebidoTitulo) {
		this.valorImpostoSobreOprFinanceirasRecebidoTitulo = valorImpostoSobreOprFinanceirasRecebidoTitulo;
	}
	/**
	 * Returns only the stored total, which may be null even when the individual abatimento amounts
	 * are set.
	 */
	public Double getValorAbatimentoTotal() {
		return valorAbatimentoTotal;
	}
	public void setValorAbatimentoTotal(Double valorAbatimentoTotal) {
		this.valorAbatimentoTotal = valorAbatimentoTotal;
	}
	public Double getValorCreditoCedente() {
		return valorCreditoCedente;
	}
	/**
	 * Any value is stored, with no check against valorPagoSacado or the other received amounts.
	 */
	public void setValorCreditoCedente(Double valorCreditoCedente) {
		this.valorCreditoCedente = valorCreditoCedente;
	}
	public Long getCodigoTipoLiquidacao() {
		return codigoTipoLiquidacao;
	}
	public void setCodigoTipoLiquidacao(Long codigoTipoLiquidacao) {
		this.codigoTipoLiquidacao = codigoTipoLiquidacao;
	}
	public String getDataCreditoLiquidacao() {
		return dataCreditoLiquidacao;
	}
	/**
	 * The string is stored verbatim, so an empty or badly formed date passes through unchanged.
	 */
	public void setDataCreditoLiquidacao(String dataCreditoLiquidacao) {
		this.dataCreditoLiquidacao = dataCreditoLiquidacao;
	}
	public String getDataRecebimentoTitulo() {
		return dataRecebimentoTitulo;
	}
	public void setDataRecebimentoTitulo(String dataRecebimentoTitulo) {
		this.dataRecebimentoTitulo = dataRecebimentoTitulo;
	}
	public Long getCodigoPrefixoDependenciaRecebedor() {
		return codigoPrefixoDependenciaRecebedor;
	}
	public void setCodigoPrefixoDependenciaRecebedor(
			Long codigoPrefixoDependenciaRecebedor) {
		this.codigoPrefixoDependenciaRecebedor = codigoPrefixoDependenciaRecebedor;
	}
	public Long getCodigoNaturezaRecebimento() {
		return codigoNaturezaRecebimento;
	}
	public void setCodigoNaturezaRecebimento(Long codigoNaturezaRecebimento) {
		this.codigoNaturezaRecebimento = codigoNaturezaRecebimento;
	}
	public String getCodigoResponsavelAtualizacao() {
		return codigoResponsavelAtualizacao;
	}
	public void setCodigoResponsavelAtualizacao(String codigoResponsavelAtualizacao) {
		this.codigoResponsavelAtualizacao = codigoResponsavelAtualizacao;
	}
	public Long getCodigoTipoBaixaTitulo() {
		return codigoTipoBaixaTitulo;
	}
	public void setCodigoTipoBaixaTitulo(Long codigoTipoBaixaTitulo) {
		this.codigoTipoBaixaTitulo = codigoTipoBaixaTitulo;
	}
	public Double getValorReajuste() {
		return valorReajuste;
	}
	public void setValorReajuste(Double valorReajuste) {
		this.valorReajuste = valorReajuste;
	}
	public Double getValorOutroRecebido() {
		return valorOutroRecebido;
	}
	public void setValorOutroRecebido(Double valorOutroRecebido) {
		this.valorOutroRecebido = valorOutroRecebido;
	}
	public Long getCodigoIndicadorEconomicoUtilizadoInadimplencia() {
		return codigoIndicadorEconomicoUtilizadoInadimplencia;
	}
	public void setCodigoIndicadorEconomicoUtilizadoInadimplencia(
			Long codigoIndicadorEconomicoUtilizadoInadimplencia) {
		this.codigoIndicadorEconomicoUtilizadoInadimplencia = codigoIndicadorEconomicoUtilizadoInadimplencia;
	}
	public Long getCodigoTipoInscricaoSacado() {
		return codigoTipoInscricaoSacado;
	}
	/**
	 * Writes only the flat copy; getSacado().getCodigoTipoInscricaoSacado() keeps its own value.
	 */
	public void setCodigoTipoInscricaoSacado(Long codigoTipoInscricaoSacado) {
		this.codigoTipoInscricaoSacado = codigoTipoInscricaoSacado;
	}
	public Long getNumeroInscricaoSacadoCobranca() {
		return numeroInscricaoSacadoCobranca;
	}
	public void setNumeroInscricaoSacadoCobranca(
			Long numeroInscricaoSacadoCobranca) {
		this.numeroInscricaoSacadoCobranca = numeroInscricaoSacadoCobranca;
	}
	public String getNomeSacadoCobranca() {
		return nomeSacadoCobranca;
	}
	/**
	 * Updates only this flat name; the nested sacado object keeps whatever name it already had.
	 */
	public void setNomeSacadoCobranca(String nomeSacadoCobranca) {
		this.nomeSacadoCobranca = nomeSacadoCobranca;
	}
	public String getTextoEnderecoSacadoCobranca() {
		return textoEnderecoSacadoCobranca;
	}
	public void setTextoEnderecoSacadoCobranca(String textoEnderecoSacadoCobranca) {
		this.textoEnderecoSacadoCobranca = textoEnderecoSacadoCobranca;
	}
	public String getNomeBairroSacadoCobranca() {
		return nomeBairroSacadoCobranca;
	}
	public void setNomeBairroSacadoCobranca(String nomeBairroSacadoCobranca) {
		this.nomeBairroSacadoCobranca = nomeBairroSacadoCobranca;
	}
	public String getNomeMunicipioSacadoCobranca() {
		return nomeMunicipioSacadoCobranca;
	}
	public void setNomeMunicipioSacadoCobranca(String nomeMunicipioSacadoCobranca) {
		this.nomeMunicipioSacadoCobranca = nomeMunicipioSacadoCobranca;
	}
	public String getSiglaUnidadeFederacaoSacadoCobranca() {
		return siglaUnidadeFederacaoSacadoCobranca;
	}
	public void setSiglaUnidadeFederacaoSacadoCobranca(
			String siglaUnidadeFederacaoSacadoCobranca) {
		this.siglaUnidadeFederacaoSacadoCobranca = siglaUnidadeFederacaoSacadoCobranca;
	}
	public Integer getNumeroCepSacadoCobranca() {
		return numeroCepSacadoCobranca;
	}
	/**
	 * Leading zeros are already gone once a value reaches this Integer parameter, so they cannot
	 * be recovered here.
	 */
	public void setNumeroCepSacadoCobranca(Integer numeroCepSacadoCobranca) {
		this.numeroCepSacadoCobranca = numeroCepSacadoCobranca;
	}
	public Double getValorPagoSacado() {
		return valorPagoSacado;
	}
	/**
	 * Writes only the flat amount; the nested sacado's valorPagoSacado is a separate field and is
	 * not updated.
	 */
	public void setValorPagoSacado(Double valorPagoSacado) {
		this.valorPagoSacado = valorPagoSacado;
	}
	public String getNumeroIdentidadeSacadoTituloCobranca() {
		return numeroIdentidadeSacadoTituloCobranca;
	}
	public void setNumeroIdentidadeSacadoTituloCobranca(
			String numeroIdentidadeSacadoTituloCobranca) {
		this.numeroIdentidadeSacadoTituloCobranca = numeroIdentidadeSacadoTituloCobranca;
	}

	/**
	 * Returns the shared reference, not a copy, so changes made through it alter this response's
	 * sacado as well.
	 */
	public BancoDoBrasilBoletoSacado getSacado() {
		return sacado;
	}

	/**
	 * Stores the reference as given, without copying its values into the flat sacado-named fields
	 * above; passing null clears it.
	 */
	public void setSacado(BancoDoBrasilBoletoSacado sacado) {
		this.sacado = sacado;
	}
	
	
	
}

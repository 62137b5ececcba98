package financeiro.config;

/**
 * Categoriza as possibilidades de formas de se calcular percentuais de
 * rateios para responsaveis financeiros.
 */
public enum ModoCalculoPercentualResponsavelFinanceiro {
	/**
	 * SOBRE_VALOR_SOBRA applies the percentage to what remains, and SOBRE_VALOR_ORIGINAL applies
	 * it to the original amount.
	 */
	SOBRE_VALOR_SOBRA("Aplicar sobre a sobra"), SOBRE_VALOR_ORIGINAL("Aplicar sobre o valor original");

	private String legenda;

	ModoCalculoPercentualResponsavelFinanceiro(String legenda) {
		this.legenda = legenda;
	}

	public String getLegenda() {
		return legenda;
	}
}

/*
 * Carries the ISS data of a service: the required rate, tax codes, the retention flag and amounts,
 * and a suspension process reference. It is reached through PlugNotasServico.getIss, and each
 * field stays null until its setter runs.
 */
package financeiro.webservice.nfse.plugnotas.beans;

import swa.persistency.annotation.NotNull;

/**
 * <html>
 * <body>
 * Classe: <code>{@link PlugNotasIss}</code>
 * </body>
 *  <b>Descrição:</b> Classe criada com a finalidade receber alguns dados da api da plugnota sobre o imposto sobre serviços.
 * </html>
 */

public class PlugNotasIss {

	/**
	 * PlugNotasServico.iss carries the same null message, so a missing ISS object and a missing
	 * rate report identical text.
	 */
	@NotNull(message = "O campo alíquota do iss não pode ser nulo")
	private Number aliquota;
	/**
	 * tipoTributacao and exigibilidade are kept as raw Integer codes with no range check here.
	 */
	private Integer tipoTributacao;
	private Integer exigibilidade;
	/**
	 * Boolean wrapper: null means not informed, and unboxing it in a condition throws
	 * NullPointerException.
	 */
	private Boolean retido;
	private Number valor;

	/**
	 * valorRetido and valor are independent Numbers; nothing here checks that the retained amount
	 * fits within valor.
	 */
	private Number valorRetido;
	private String processoSuspenso;

	public Integer getTipoTributacao() {
		return tipoTributacao;
	}

	public void setTipoTributacao(Integer tipoTributacao) {
		this.tipoTributacao = tipoTributacao;
	}

	public Integer getExigibilidade() {
		return exigibilidade;
	}

	public void setExigibilidade(Integer exigibilidade) {
		this.exigibilidade = exigibilidade;
	}

	/**
	 * Returns the Boolean wrapper, so callers must null-check before using it as a primitive.
	 */
	public Boolean isRetido() {
		return retido;
	}

	public void setRetido(Boolean retido) {
		this.retido = retido;
	}

	public Number getAliquota() {
		return aliquota;
	}

	public void setAliquota(Number aliquota) {
		this.aliquota = aliquota;
	}

	public Number getValor() {
		return valor;
	}

	public void setValor(Number valor) {
		this.valor = valor;
	}

	public Number getValorRetido() {
		return valorRetido;
	}

	public void setValorRetido(Number valorRetido) {
		this.valorRetido = valorRetido;
	}

	public String getProcessoSuspenso() {
		return processoSuspenso;
	}

	public void setProcessoSuspenso(String processoSuspenso) {
		this.processoSuspenso = processoSuspenso;
	}

}

package financeiro.webservice.nfse.plugnotas.beans;

import swa.persistency.annotation.NotNull;

/**
 * <html>
 * <body>
 * Classe: <code>{@link PlugNotasValor}</code>
 * </body>
 *  <b>Descrição:</b> Classe criada com a finalidade de mapear o valor para ser utilizado na estrutura de uma nota fiscal.
 *  Esta classe é acompanhada da annotation '@{@link NotNull}'.
 * </html>
 */

public class PlugNotasValor {
	/**
	 * Only servico is annotated NotNull; the other amounts are optional.
	 */
	@NotNull(message = "O campo valor do serviço não pode ser nulo")
	private Number servico;

	/**
	 * No arithmetic links these fields here: setting servico 100 and descontoIncondicionado 10
	 * leaves liquido and baseCalculo null until they are set.
	 */
	private Number baseCalculo;
	private Number deducoes;
	private Number descontoCondicionado;
	private Number descontoIncondicionado;
	private Number liquido;
	/**
	 * unitario is stored as given; it is not multiplied by any quantity in this class.
	 */
	private Number unitario;

	public Number getServico() {
		return servico;
	}

	public void setServico(Number servico) {
		this.servico = servico;
	}

	public Number getBaseCalculo() {
		return baseCalculo;
	}

	public void setBaseCalculo(Number baseCalculo) {
		this.baseCalculo = baseCalculo;
	}

	public Number getDeducoes() {
		return deducoes;
	}

	public void setDeducoes(Number deducoes) {
		this.deducoes = deducoes;
	}

	public Number getDescontoCondicionado() {
		return descontoCondicionado;
	}

	public void setDescontoCondicionado(Number descontoCondicionado) {
		this.descontoCondicionado = descontoCondicionado;
	}

	public Number getDescontoIncondicionado() {
		return descontoIncondicionado;
	}

	public void setDescontoIncondicionado(Number descontoIncondicionado) {
		this.descontoIncondicionado = descontoIncondicionado;
	}

	public Number getLiquido() {
		return liquido;
	}

	public void setLiquido(Number liquido) {
		this.liquido = liquido;
	}

	public Number getUnitario() {
		return unitario;
	}

	public void setUnitario(Number unitario) {
		this.unitario = unitario;
	}

}

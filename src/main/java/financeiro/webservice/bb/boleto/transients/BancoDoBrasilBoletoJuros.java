/*
 * Holds the late-interest setting of a boleto as a tipo code with porcentagem and valor beside it.
 * Both amounts are boxed and independent, and the class does not check that the one matching tipo
 * is set.
 */
package financeiro.webservice.bb.boleto.transients;

import java.io.Serializable;

/**
 * Juros de mora: tipo 0 = dispensar, 1 = valor por dia, 2 = taxa mensal, 3 = isento.
 */
public class BancoDoBrasilBoletoJuros implements Serializable {

	private Integer tipo;
	private Double porcentagem;
	private Double valor;

	public Integer getTipo() {
		return tipo;
	}

	public void setTipo(Integer tipo) {
		this.tipo = tipo;
	}

	public Double getPorcentagem() {
		return porcentagem;
	}

	public void setPorcentagem(Double porcentagem) {
		this.porcentagem = porcentagem;
	}

	public Double getValor() {
		return valor;
	}

	public void setValor(Double valor) {
		this.valor = valor;
	}
}

/*
 * Holds the late-fee setting of a boleto: a tipo code, a start date kept as a preformatted string,
 * and the porcentagem and valor amounts. Nothing here checks either amount against tipo or the
 * layout of the date; every value is kept exactly as given.
 */
package financeiro.webservice.bb.boleto.transients;

import java.io.Serializable;

/**
 * Multa: tipo 0 = sem multa, 1 = valor fixo, 2 = percentual, a partir da data informada.
 */
public class BancoDoBrasilBoletoMulta implements Serializable {

	private Integer tipo;
	private String data;
	private Double porcentagem;
	private Double valor;

	public Integer getTipo() {
		return tipo;
	}

	public void setTipo(Integer tipo) {
		this.tipo = tipo;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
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

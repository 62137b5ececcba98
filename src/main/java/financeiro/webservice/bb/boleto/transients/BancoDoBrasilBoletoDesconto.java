/*
 * Holds one discount tier of a boleto; the same type fills the desconto, segundoDesconto and
 * terceiroDesconto slots of BancoDoBrasilBoleto. dataExpiracao is a plain string, and porcentagem
 * and valor are independent boxed fields, so nothing here ties the amount used to tipo.
 */
package financeiro.webservice.bb.boleto.transients;

import java.io.Serializable;

/**
 * Desconto do boleto: tipo 1 = valor fixo até a data de expiração.
 */
public class BancoDoBrasilBoletoDesconto implements Serializable {

	private Integer tipo;
	private String dataExpiracao;
	private Double porcentagem;
	private Double valor;

	public Integer getTipo() {
		return tipo;
	}

	public void setTipo(Integer tipo) {
		this.tipo = tipo;
	}

	public String getDataExpiracao() {
		return dataExpiracao;
	}

	public void setDataExpiracao(String dataExpiracao) {
		this.dataExpiracao = dataExpiracao;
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

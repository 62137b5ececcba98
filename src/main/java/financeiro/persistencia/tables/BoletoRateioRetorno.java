package financeiro.persistencia.tables;

import java.io.Serializable;

/**
 * One split (rateio) entry read from a line of a bank return file: the boleto's nosso número and
 * the account, holder and value credited to it. Read from the file only, not stored.
 */
public class BoletoRateioRetorno implements Serializable {

	private String nossoNumero;
	private String titular;
	private String conta;
	private Double valor;

	public String getNossoNumero() {
		return nossoNumero;
	}

	public void setNossoNumero(String nossoNumero) {
		this.nossoNumero = nossoNumero;
	}

	public String getTitular() {
		return titular;
	}

	public void setTitular(String titular) {
		this.titular = titular;
	}

	public String getConta() {
		return conta;
	}

	public void setConta(String conta) {
		this.conta = conta;
	}

	public Double getValor() {
		return valor;
	}

	public void setValor(Double valor) {
		this.valor = valor;
	}
}

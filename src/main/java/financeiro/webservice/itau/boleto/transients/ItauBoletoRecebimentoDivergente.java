/*
 * Wraps the one setting for receiving a divergent amount.
 */
package financeiro.webservice.itau.boleto.transients;

import java.io.Serializable;

public class ItauBoletoRecebimentoDivergente implements Serializable {

	/**
	 * Held as text rather than a number, so the caller must send the code in the exact string form
	 * expected.
	 */
	private String tipo_autorizacao_recebimento;

	public String getTipo_autorizacao_recebimento() {
		return tipo_autorizacao_recebimento;
	}

	public void setTipo_autorizacao_recebimento(String tipo_autorizacao_recebimento) {
		this.tipo_autorizacao_recebimento = tipo_autorizacao_recebimento;
	}
}

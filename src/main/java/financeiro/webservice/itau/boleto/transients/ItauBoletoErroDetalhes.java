/*
 * Wraps one error detail around a single nested message object holding the rejected field, message
 * and value.
 */
package financeiro.webservice.itau.boleto.transients;

import java.io.Serializable;

public class ItauBoletoErroDetalhes implements Serializable {

	private ItauBoletoErroMensagem mensagem;

	public ItauBoletoErroMensagem getMensagem() {
		return mensagem;
	}

	public void setMensagem(ItauBoletoErroMensagem mensagem) {
		this.mensagem = mensagem;
	}
}

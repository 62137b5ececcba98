package financeiro.webservice.itau.boleto.transients;

import java.io.Serializable;

/**
 * Campo recusado num erro da versão 1: o campo, a mensagem e o valor enviado.
 */
public class ItauBoletoErroMensagem implements Serializable {

	private String campo;
	private String mensagem;
	private String valor;

	public String getCampo() {
		return campo;
	}

	public void setCampo(String campo) {
		this.campo = campo;
	}

	public String getMensagem() {
		return mensagem;
	}

	public void setMensagem(String mensagem) {
		this.mensagem = mensagem;
	}

	public String getValor() {
		return valor;
	}

	public void setValor(String valor) {
		this.valor = valor;
	}
}

/*
 * Describes one rejected field: its name, the message and the value sent.
 * CamposMainframeItauBoleto extends it and reuses these three fields unchanged.
 */
package financeiro.webservice.itau.boleto.transientsv2;

public class ItauBoletoErrorCampo {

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

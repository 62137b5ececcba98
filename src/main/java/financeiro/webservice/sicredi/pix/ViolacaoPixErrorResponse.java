/*
 * Describes one violation in a Sicredi Pix error response: its razao, the propriedade it concerns
 * and a valor. Unlike the webhook holders, valor here is an Integer rather than text.
 */
package financeiro.webservice.sicredi.pix;

import java.io.Serializable;

public class ViolacaoPixErrorResponse implements Serializable {

	private String razao;
	private String propriedade;
	private Integer valor;

	public String getRazao() {
		return razao;
	}

	public void setRazao(String razao) {
		this.razao = razao;
	}

	public String getPropriedade() {
		return propriedade;
	}

	public void setPropriedade(String propriedade) {
		this.propriedade = propriedade;
	}

	public Integer getValor() {
		return valor;
	}

	public void setValor(Integer valor) {
		this.valor = valor;
	}

}

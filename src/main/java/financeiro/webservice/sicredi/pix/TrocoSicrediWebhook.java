/*
 * Holds the troco part of a Sicredi Pix webhook value: an amount, the agent modality and the
 * service provider, all as text. The modality field is spelled modalidadeAgente, unlike
 * modalidadAgente in the saque holder.
 */
package financeiro.webservice.sicredi.pix;

import java.io.Serializable;

public class TrocoSicrediWebhook implements Serializable {

	private String valor;
	private String modalidadeAgente;
	private String prestadorDeServicoDeSaque;

	public String getValor() {
		return valor;
	}

	public void setValor(String valor) {
		this.valor = valor;
	}

	public String getModalidadeAgente() {
		return modalidadeAgente;
	}

	public void setModalidadeAgente(String modalidadeAgente) {
		this.modalidadeAgente = modalidadeAgente;
	}

	public String getPrestadorDeServicoDeSaque() {
		return prestadorDeServicoDeSaque;
	}

	public void setPrestadorDeServicoDeSaque(String prestadorDeServicoDeSaque) {
		this.prestadorDeServicoDeSaque = prestadorDeServicoDeSaque;
	}

}

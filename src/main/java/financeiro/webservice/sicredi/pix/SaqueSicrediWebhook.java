/*
 * Holds the saque part of a Sicredi Pix webhook value: an amount, the agent modality and the saque
 * service provider, all as text. Its agent field is spelled modalidadAgente, unlike
 * modalidadeAgente in the troco holder.
 */
package financeiro.webservice.sicredi.pix;

import java.io.Serializable;

public class SaqueSicrediWebhook implements Serializable {

	private String valor;
	private String modalidadAgente;
	private String prestadorDeServicoDeSaque;

	public String getValor() {
		return valor;
	}

	public void setValor(String valor) {
		this.valor = valor;
	}

	public String getModalidadAgente() {
		return modalidadAgente;
	}

	public void setModalidadAgente(String modalidadAgente) {
		this.modalidadAgente = modalidadAgente;
	}

	public String getPrestadorDeServicoDeSaque() {
		return prestadorDeServicoDeSaque;
	}

	public void setPrestadorDeServicoDeSaque(String prestadorDeServicoDeSaque) {
		this.prestadorDeServicoDeSaque = prestadorDeServicoDeSaque;
	}

}

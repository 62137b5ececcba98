/*
 * Holds the calendario part of a Pix charge request; createCobrancaPixRequest sets expiracao to
 * 3600.
 */
package financeiro.webservice.sicredi.pix;

import java.io.Serializable;

public class SicrediPixCalendarioRequest implements Serializable {

	private Integer expiracao;

	public Integer getExpiracao() {
		return expiracao;
	}

	public void setExpiracao(Integer expiracao) {
		this.expiracao = expiracao;
	}

}

/*
 * Holds the solicitacao moment of a Sicredi Pix webhook entry, typed as java.sql.Date.
 */
package financeiro.webservice.sicredi.pix;

import java.io.Serializable;
import java.sql.Date;

public class HorarioSicrediWebhook implements Serializable {

	private Date solicitacao;

	public Date getSolicitacao() {
		return solicitacao;
	}

	public void setSolicitacao(Date solicitacao) {
		this.solicitacao = solicitacao;
	}

}

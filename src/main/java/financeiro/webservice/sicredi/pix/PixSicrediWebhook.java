/*
 * Holds one Pix notice as delivered to the webhook. It has the same fields as
 * PixSicrediPixResponse plus chave and componentesValor, with the amount as text and the time as a
 * Timestamp.
 */
package financeiro.webservice.sicredi.pix;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * Um Pix recebido pelo webhook: o endToEndId, o txid da cobrança, o valor, o horário e os componentes do valor.
 */
public class PixSicrediWebhook implements Serializable {

	private String endToEndId;
	private String txid;
	/**
	 * A String, so summing payments needs a parse first, for example new BigDecimal("10.50"),
	 * which keeps the two decimals exactly.
	 */
	private String valor;
	/**
	 * The Pix key that received the payment. PixSicrediPixResponse has no such field.
	 */
	private String chave;
	private Timestamp horario;
	private String infoPagador;
	/**
	 * A nested object whose shape is declared in ComponentesValorSicrediWebhook. It is stored as
	 * given.
	 */
	private ComponentesValorSicrediWebhook componentesValor;

	public String getEndToEndId() {
		return endToEndId;
	}

	public void setEndToEndId(String endToEndId) {
		this.endToEndId = endToEndId;
	}

	public String getTxid() {
		return txid;
	}

	public void setTxid(String txid) {
		this.txid = txid;
	}

	public String getValor() {
		return valor;
	}

	public void setValor(String valor) {
		this.valor = valor;
	}

	public String getChave() {
		return chave;
	}

	public void setChave(String chave) {
		this.chave = chave;
	}

	public Timestamp getHorario() {
		return horario;
	}

	public void setHorario(Timestamp horario) {
		this.horario = horario;
	}

	public String getInfoPagador() {
		return infoPagador;
	}

	public void setInfoPagador(String infoPagador) {
		this.infoPagador = infoPagador;
	}

	public ComponentesValorSicrediWebhook getComponentesValor() {
		return componentesValor;
	}

	public void setComponentesValor(ComponentesValorSicrediWebhook componentesValor) {
		this.componentesValor = componentesValor;
	}
}

/*
 * Describes one received Pix from a charge's pix list. valor stays a String, so its text is kept
 * unchanged. horario is a java.sql.Timestamp, which can carry nanoseconds.
 */
package financeiro.webservice.sicredi.pix;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * Um Pix recebido, na lista pix da cobrança.
 */
public class PixSicrediPixResponse implements Serializable {

	/**
	 * endToEndId identifies this payment. txid ties it to the charge with the same txid in
	 * SicrediPixResponse.
	 */
	private String endToEndId;
	private String txid;
	private String valor;
	private Timestamp horario;
	private String infoPagador;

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
}

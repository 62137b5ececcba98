/*
 * Holds the reply to creating an immediate Pix charge: txid, revisao, status, location, chave and
 * the copy-and-paste payload, all stored as given with no checks.
 */
package financeiro.webservice.bb.pix;

import java.io.Serializable;

/**
 * Cobrança imediata criada (PUT /cob/{txid}).
 */
public class BancoBrasilPixCreateResponse implements Serializable {

	private String txid;
	/**
	 * revisao is boxed, so it stays null when the reply does not carry it.
	 */
	private Integer revisao;
	private String status;
	private String location;
	private String chave;
	private String pixCopiaECola;

	@Override
	public String toString() {
		// Only txid, status and location are printed; chave, revisao and the long pixCopiaECola
		// payload are left out, so log lines stay short.
		return "BancoBrasilPixCreateResponse [txid=" + txid + ", status=" + status + ", location=" + location + "]";
	}

	public String getTxid() {
		return txid;
	}

	public void setTxid(String txid) {
		this.txid = txid;
	}

	public Integer getRevisao() {
		return revisao;
	}

	public void setRevisao(Integer revisao) {
		this.revisao = revisao;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getChave() {
		return chave;
	}

	public void setChave(String chave) {
		this.chave = chave;
	}

	public String getPixCopiaECola() {
		return pixCopiaECola;
	}

	public void setPixCopiaECola(String pixCopiaECola) {
		this.pixCopiaECola = pixCopiaECola;
	}
}

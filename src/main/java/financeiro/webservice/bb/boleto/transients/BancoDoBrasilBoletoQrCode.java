/*
 * Holds the Pix QR data returned with a registered boleto: a url, the txId and the emv string. All
 * three are plain strings and stay null until set.
 */
package financeiro.webservice.bb.boleto.transients;

import java.io.Serializable;

/**
 * QR Code Pix do boleto registrado.
 */
public class BancoDoBrasilBoletoQrCode implements Serializable {

	private String url;
	private String txId;
	private String emv;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTxId() {
		return txId;
	}

	public void setTxId(String txId) {
		this.txId = txId;
	}

	public String getEmv() {
		return emv;
	}

	public void setEmv(String emv) {
		this.emv = emv;
	}
}

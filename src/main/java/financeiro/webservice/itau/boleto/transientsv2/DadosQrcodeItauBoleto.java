package financeiro.webservice.itau.boleto.transientsv2;

/**
 * QR Code Pix do bolecode: a chave enviada; na resposta o txid, a location, o copia-e-cola (emv) e a imagem em base64.
 */
public class DadosQrcodeItauBoleto {

	private String chave;
	private String location;
	private String txid;
	private String emv;
	private String base64;

	public String getChave() {
		return chave;
	}

	public void setChave(String chave) {
		this.chave = chave;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getTxid() {
		return txid;
	}

	public void setTxid(String txid) {
		this.txid = txid;
	}

	public String getEmv() {
		return emv;
	}

	public void setEmv(String emv) {
		this.emv = emv;
	}

	public String getBase64() {
		return base64;
	}

	public void setBase64(String base64) {
		this.base64 = base64;
	}
}

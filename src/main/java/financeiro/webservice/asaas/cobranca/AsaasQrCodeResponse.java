package financeiro.webservice.asaas.cobranca;

import java.io.Serializable;

/**
 * QR Code Pix de uma cobrança: a imagem em base64 e o texto copia-e-cola.
 */
public class AsaasQrCodeResponse implements Serializable {

	private String encodedImage;
	private String payload;
	private String expirationDate;

	public String getEncodedImage() {
		return encodedImage;
	}

	public void setEncodedImage(String encodedImage) {
		this.encodedImage = encodedImage;
	}

	public String getPayload() {
		return payload;
	}

	public void setPayload(String payload) {
		this.payload = payload;
	}

	public String getExpirationDate() {
		return expirationDate;
	}

	public void setExpirationDate(String expirationDate) {
		this.expirationDate = expirationDate;
	}
}

package financeiro.webservice.itau.pix;

import java.io.Serializable;

/**
 * Valor da cobrança em texto, com ponto decimal ("10.50").
 */
public class ValorPixRequest implements Serializable {

	private String original;

	public String getOriginal() {
		return original;
	}

	public void setOriginal(String original) {
		this.original = original;
	}
}

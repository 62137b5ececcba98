package financeiro.webservice.sicredi.pix;

import java.io.Serializable;

/**
 * Valor da cobrança em texto, com ponto decimal ("10.50").
 */
public class SicrediPixValorRequest implements Serializable {

	private String original;

	public String getOriginal() {
		return original;
	}

	public void setOriginal(String original) {
		this.original = original;
	}
}

/*
 * Wraps a list of BancoBrasilPixResponseErrorItem entries in a Serializable holder.
 */
package financeiro.webservice.bb.pix;

import java.io.Serializable;
import java.util.ArrayList;

public class BancoBrasilPixResponseError implements Serializable {
	
	/**
	 * Not initialized, so getErros returns null until setErros is called.
	 */
	private ArrayList<BancoBrasilPixResponseErrorItem> erros;

	public ArrayList<BancoBrasilPixResponseErrorItem> getErros() {
		return erros;
	}

	public void setErros(ArrayList<BancoBrasilPixResponseErrorItem> erros) {
		this.erros = erros;
	}
	

}

/*
 * Holds a list of BancoDoBrasilDetalheBoletoErro entries behind plain get and set access.
 */
package financeiro.webservice.bb.boleto.transients;

import java.io.Serializable;
import java.util.ArrayList;

public class BancoDoBrasilDetalheBoletoErroResponse implements Serializable {

	/**
	 * Starts as an empty list, so getErrors returns non-null unless setErrors is passed null.
	 */
	private ArrayList<BancoDoBrasilDetalheBoletoErro> errors = new ArrayList<BancoDoBrasilDetalheBoletoErro>(0);

	public ArrayList<BancoDoBrasilDetalheBoletoErro> getErrors() {
		return errors;
	}

	public void setErrors(ArrayList<BancoDoBrasilDetalheBoletoErro> errors) {
		this.errors = errors;
	}
	
	
}

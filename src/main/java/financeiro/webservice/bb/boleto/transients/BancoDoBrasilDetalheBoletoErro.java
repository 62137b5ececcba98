/*
 * Holds one error detail as a code and message pair; both are strings that stay null until set,
 * and there is no other logic.
 */
package financeiro.webservice.bb.boleto.transients;

import java.io.Serializable;

public class BancoDoBrasilDetalheBoletoErro implements Serializable {

	private String code;
	private String message;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}

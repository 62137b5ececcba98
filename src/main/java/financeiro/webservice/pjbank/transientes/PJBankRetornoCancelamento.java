/*
 * Two-field cancellation reply that a codehaus Jackson mapper can fill. Unknown JSON keys are
 * skipped rather than failing the read.
 */
package financeiro.webservice.pjbank.transientes;

import java.io.Serializable;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Resposta da baixa de um boleto.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PJBankRetornoCancelamento implements Serializable {

	/**
	 * A String here, so a numeric status in the JSON is read as text.
	 */
	private String status;
	private String msg;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}

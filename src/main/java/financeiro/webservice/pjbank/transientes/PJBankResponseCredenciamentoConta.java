/*
 * Account-accreditation response that a codehaus Jackson mapper can fill, with plain accessors.
 */
package financeiro.webservice.pjbank.transientes;

import java.io.Serializable;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Resposta do credenciamento da conta (recebimentos): a credencial e a chave da conta digital.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PJBankResponseCredenciamentoConta implements Serializable {

	/**
	 * Boxed Integer here, unlike the String status in PJBankRetornoCancelamento, so the same JSON
	 * key maps to different Java types in the two classes.
	 */
	private Integer status;
	private String msg;
	private String credencial;
	/**
	 * Kept next to credencial as plain text; nothing here masks or encrypts it.
	 */
	private String chave;
	/**
	 * Virtual account and agency are Strings, so leading zeros survive.
	 */
	private String conta_virtual;
	private String agencia_virtual;

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getCredencial() {
		return credencial;
	}

	public void setCredencial(String credencial) {
		this.credencial = credencial;
	}

	public String getChave() {
		return chave;
	}

	public void setChave(String chave) {
		this.chave = chave;
	}

	public String getConta_virtual() {
		return conta_virtual;
	}

	public void setConta_virtual(String conta_virtual) {
		this.conta_virtual = conta_virtual;
	}

	public String getAgencia_virtual() {
		return agencia_virtual;
	}

	public void setAgencia_virtual(String agencia_virtual) {
		this.agencia_virtual = agencia_virtual;
	}
}

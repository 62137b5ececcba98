/*
 * Plain holder for the fields returned by account creation, read through getters and set through
 * setters. It has no toString override, so printing an instance shows only the class name and hash
 * code, and never apiKey.
 */
package financeiro.webservice.asaas.conta;

import java.io.Serializable;

/**
 * Subconta criada: a carteira (walletId) e a chave de API da nova conta.
 */
public class AsaasCreateAccountResponse implements Serializable {

	private String object;
	private String id;
	private String name;
	private String email;
	private String cpfCnpj;
	private String walletId;
	/**
	 * Held as a plain String in a Serializable object, so serializing an instance includes it.
	 */
	private String apiKey;

	public String getObject() {
		return object;
	}

	public void setObject(String object) {
		this.object = object;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getCpfCnpj() {
		return cpfCnpj;
	}

	public void setCpfCnpj(String cpfCnpj) {
		this.cpfCnpj = cpfCnpj;
	}

	public String getWalletId() {
		return walletId;
	}

	public void setWalletId(String walletId) {
		this.walletId = walletId;
	}

	public String getApiKey() {
		return apiKey;
	}

	public void setApiKey(String apiKey) {
		this.apiKey = apiKey;
	}
}

/*
 * Carries the three credentials used to log in. They are plain strings held in the object, and
 * since the class is Serializable they are written out with it when it is serialized.
 */
package financeiro.webservice.shipay.beans;

import java.io.Serializable;

/**
 * Credenciais do login (POST pdvauth).
 */
public class ShipayAuth implements Serializable {

	private String access_key;
	private String secret_key;
	private String client_id;

	public String getAccess_key() {
		return access_key;
	}

	public void setAccess_key(String access_key) {
		this.access_key = access_key;
	}

	public String getSecret_key() {
		return secret_key;
	}

	public void setSecret_key(String secret_key) {
		this.secret_key = secret_key;
	}

	public String getClient_id() {
		return client_id;
	}

	public void setClient_id(String client_id) {
		this.client_id = client_id;
	}
}

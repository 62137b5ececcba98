package financeiro.webservice.asaas.seguranca;

import java.io.Serializable;

/**
 * Pedido de uma nova chave de API para a subconta id, com o login da conta.
 */
public class AsaasRecuperarChaveRequest implements Serializable {

	private String id;
	private String email;
	private String password;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}

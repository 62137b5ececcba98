/*
 * Holds the buyer's name, CPF or CNPJ, e-mail and phone for an Order. All four are plain text with
 * no checks.
 */
package financeiro.webservice.shipay.beans;

import java.io.Serializable;

public class OrderBuyer implements Serializable {

	private String name;
	/**
	 * One field takes either a CPF or a CNPJ, and nothing here tells them apart or strips
	 * punctuation.
	 */
	private String cpf_cnpj;
	private String email;
	private String phone;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCpf_cnpj() {
		return cpf_cnpj;
	}

	public void setCpf_cnpj(String cpf_cnpj) {
		this.cpf_cnpj = cpf_cnpj;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}

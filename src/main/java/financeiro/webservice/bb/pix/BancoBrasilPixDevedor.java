/*
 * Holds a Pix charge debtor: nome with separate cpf and cnpj strings, which keep leading zeros.
 * Nothing here stops both from being set at once.
 */
package financeiro.webservice.bb.pix;

import java.io.Serializable;

public class BancoBrasilPixDevedor implements Serializable {

	private String cpf;
	private String cnpj;
	private String nome;

	public String getCpf() {
		return cpf;
	}

	public void setCpf(String cpf) {
		this.cpf = cpf;
	}

	public String getCnpj() {
		return cnpj;
	}

	public void setCnpj(String cnpj) {
		this.cnpj = cnpj;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}
}

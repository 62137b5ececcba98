/*
 * Service-taker bean. It reuses the same address and phone types as the issuing company but has no
 * tax flags or regime codes. Plain accessors only.
 */
package financeiro.webservice.nfse.plugnotas.beans;

/**
 * Tomador do serviço.
 */
public class PlugNotasTomador {

	/**
	 * Text field, so leading zeros are kept; whether it holds a CPF or a CNPJ is not distinguished
	 * here.
	 */
	private String cpfCnpj;
	private String razaoSocial;
	private String nomeFantasia;
	private String inscricaoMunicipal;
	private String inscricaoEstadual;
	private String email;
	/**
	 * Nested objects held by reference; each stays null until set.
	 */
	private PlugNotasEmpresaEndereco endereco;
	private PlugNotasEmpresaTelefone telefone;

	public String getCpfCnpj() {
		return cpfCnpj;
	}

	public void setCpfCnpj(String cpfCnpj) {
		this.cpfCnpj = cpfCnpj;
	}

	public String getRazaoSocial() {
		return razaoSocial;
	}

	public void setRazaoSocial(String razaoSocial) {
		this.razaoSocial = razaoSocial;
	}

	public String getNomeFantasia() {
		return nomeFantasia;
	}

	public void setNomeFantasia(String nomeFantasia) {
		this.nomeFantasia = nomeFantasia;
	}

	public String getInscricaoMunicipal() {
		return inscricaoMunicipal;
	}

	public void setInscricaoMunicipal(String inscricaoMunicipal) {
		this.inscricaoMunicipal = inscricaoMunicipal;
	}

	public String getInscricaoEstadual() {
		return inscricaoEstadual;
	}

	public void setInscricaoEstadual(String inscricaoEstadual) {
		this.inscricaoEstadual = inscricaoEstadual;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public PlugNotasEmpresaEndereco getEndereco() {
		return endereco;
	}

	public void setEndereco(PlugNotasEmpresaEndereco endereco) {
		this.endereco = endereco;
	}

	public PlugNotasEmpresaTelefone getTelefone() {
		return telefone;
	}

	public void setTelefone(PlugNotasEmpresaTelefone telefone) {
		this.telefone = telefone;
	}
}

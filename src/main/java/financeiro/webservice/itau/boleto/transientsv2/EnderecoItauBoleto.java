/*
 * Holds a version-2 address as text: street, district, city, state abbreviation and ZIP code.
 */
package financeiro.webservice.itau.boleto.transientsv2;

public class EnderecoItauBoleto {

	private String nome_logradouro;
	private String nome_bairro;
	private String nome_cidade;
	/**
	 * The mixed-case names are the wire keys, so renaming these fields changes the UF and CEP keys
	 * sent and read.
	 */
	private String sigla_UF;
	private String numero_CEP;

	public String getNome_logradouro() {
		return nome_logradouro;
	}

	public void setNome_logradouro(String nome_logradouro) {
		this.nome_logradouro = nome_logradouro;
	}

	public String getNome_bairro() {
		return nome_bairro;
	}

	public void setNome_bairro(String nome_bairro) {
		this.nome_bairro = nome_bairro;
	}

	public String getNome_cidade() {
		return nome_cidade;
	}

	public void setNome_cidade(String nome_cidade) {
		this.nome_cidade = nome_cidade;
	}

	public String getSigla_UF() {
		return sigla_UF;
	}

	public void setSigla_UF(String sigla_UF) {
		this.sigla_UF = sigla_UF;
	}

	public String getNumero_CEP() {
		return numero_CEP;
	}

	public void setNumero_CEP(String numero_CEP) {
		this.numero_CEP = numero_CEP;
	}
}

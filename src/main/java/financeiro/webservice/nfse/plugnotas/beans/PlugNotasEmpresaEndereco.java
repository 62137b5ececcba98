/*
 * Address bean used for both the issuing company and the service taker. All ten fields are Strings
 * with plain accessors and no validation.
 */
package financeiro.webservice.nfse.plugnotas.beans;

/**
 * Endereço do prestador ou do tomador.
 */
public class PlugNotasEmpresaEndereco {

	/**
	 * Street type and street name are kept in separate fields.
	 */
	private String tipoLogradouro;
	private String logradouro;
	private String numero;
	private String complemento;
	private String bairro;
	/**
	 * Country and city codes are Strings, so leading zeros survive and no numeric range is
	 * enforced.
	 */
	private String codigoPais;
	private String codigoCidade;
	/**
	 * City description travels next to the city code; the two are never checked against each
	 * other.
	 */
	private String descricaoCidade;
	private String estado;
	/**
	 * Kept as text; nothing here strips punctuation or checks its length.
	 */
	private String cep;

	public String getTipoLogradouro() {
		return tipoLogradouro;
	}

	public void setTipoLogradouro(String tipoLogradouro) {
		this.tipoLogradouro = tipoLogradouro;
	}

	public String getLogradouro() {
		return logradouro;
	}

	public void setLogradouro(String logradouro) {
		this.logradouro = logradouro;
	}

	public String getNumero() {
		return numero;
	}

	public void setNumero(String numero) {
		this.numero = numero;
	}

	public String getComplemento() {
		return complemento;
	}

	public void setComplemento(String complemento) {
		this.complemento = complemento;
	}

	public String getBairro() {
		return bairro;
	}

	public void setBairro(String bairro) {
		this.bairro = bairro;
	}

	public String getCodigoPais() {
		return codigoPais;
	}

	public void setCodigoPais(String codigoPais) {
		this.codigoPais = codigoPais;
	}

	public String getCodigoCidade() {
		return codigoCidade;
	}

	public void setCodigoCidade(String codigoCidade) {
		this.codigoCidade = codigoCidade;
	}

	public String getDescricaoCidade() {
		return descricaoCidade;
	}

	public void setDescricaoCidade(String descricaoCidade) {
		this.descricaoCidade = descricaoCidade;
	}

	public String getEstado() {
		return estado;
	}

	public void setEstado(String estado) {
		this.estado = estado;
	}

	public String getCep() {
		return cep;
	}

	public void setCep(String cep) {
		this.cep = cep;
	}
}

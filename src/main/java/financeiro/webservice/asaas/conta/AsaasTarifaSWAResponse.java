/*
 * Serializable holder for a fee record: an id, a description, an API key, one amount each for
 * boleto, credit card and Pix, and a status string, all set and read through plain getters and
 * setters.
 */
package financeiro.webservice.asaas.conta;

import java.io.Serializable;

public class AsaasTarifaSWAResponse implements Serializable {

	private Integer idPayContaTarifacao;
	
	private String descricao;
	
	private String apiKey;
	
	/**
	 * The amounts are boxed Double, so an unset amount is null and unboxing it into a double
	 * throws NullPointerException. Being binary floating point they can also be inexact, with 0.1
	 * + 0.2 yielding 0.30000000000000004.
	 */
	private Double valorBoleto;
	
	private Double valorCartaoCredito;
	
	private Double valorPix;
	
	private String status;

	public Integer getIdPayContaTarifacao() {
		return idPayContaTarifacao;
	}

	public void setIdPayContaTarifacao(Integer idPayContaTarifacao) {
		this.idPayContaTarifacao = idPayContaTarifacao;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public String getApiKey() {
		return apiKey;
	}

	public void setApiKey(String apiKey) {
		this.apiKey = apiKey;
	}

	public Double getValorBoleto() {
		return valorBoleto;
	}

	public void setValorBoleto(Double valorBoleto) {
		this.valorBoleto = valorBoleto;
	}

	public Double getValorCartaoCredito() {
		return valorCartaoCredito;
	}

	public void setValorCartaoCredito(Double valorCartaoCredito) {
		this.valorCartaoCredito = valorCartaoCredito;
	}

	public Double getValorPix() {
		return valorPix;
	}

	public void setValorPix(Double valorPix) {
		this.valorPix = valorPix;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	@Override
	public String toString() {
		// Prints every field in full, apiKey included.
		return "AsaasTarifaSWAResponse [idPayContaTarifacao=" + idPayContaTarifacao + ", descricao=" + descricao
				+ ", apiKey=" + apiKey + ", valorBoleto=" + valorBoleto + ", valorCartaoCredito=" + valorCartaoCredito
				+ ", valorPix=" + valorPix + ", status=" + status + "]";
	}
}

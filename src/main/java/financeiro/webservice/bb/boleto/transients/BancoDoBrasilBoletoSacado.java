/*
 * Groups the sacado-named values in a serializable bean of private boxed fields with plain getters
 * and setters and no logic. The same ten fields, with identical names and types, appear flat on
 * BancoDoBrasilBoletoDetalhamentoResponse, which references one instance of this class; the two
 * copies are independent.
 */
package financeiro.webservice.bb.boleto.transients;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape; adding, removing or
 * retyping a field changes it, and older serialized instances then fail to read.
 */
public class BancoDoBrasilBoletoSacado implements Serializable {
	
	private Long codigoTipoInscricaoSacado;
	private Long numeroInscricaoSacadoCobranca;
	private String nomeSacadoCobranca;
	private String textoEnderecoSacadoCobranca;
	private String nomeBairroSacadoCobranca;
	private String nomeMunicipioSacadoCobranca;
	private String siglaUnidadeFederacaoSacadoCobranca;
	/**
	 * As an Integer this value loses leading zeros, so a value written 01310100 is held as
	 * 1310100.
	 */
	private Integer numeroCepSacadoCobranca;
	/**
	 * A Double, so sums carry binary floating-point error; null means no value was set.
	 */
	private Double valorPagoSacado;
	private String numeroIdentidadeSacadoTituloCobranca;
	
	public String getNomeSacadoCobranca() {
		return nomeSacadoCobranca;
	}

	public void setNomeSacadoCobranca(String nomeSacadoCobranca) {
		this.nomeSacadoCobranca = nomeSacadoCobranca;
	}

	public String getTextoEnderecoSacadoCobranca() {
		return textoEnderecoSacadoCobranca;
	}

	public void setTextoEnderecoSacadoCobranca(String textoEnderecoSacadoCobranca) {
		this.textoEnderecoSacadoCobranca = textoEnderecoSacadoCobranca;
	}

	public String getNomeBairroSacadoCobranca() {
		return nomeBairroSacadoCobranca;
	}

	public void setNomeBairroSacadoCobranca(String nomeBairroSacadoCobranca) {
		this.nomeBairroSacadoCobranca = nomeBairroSacadoCobranca;
	}

	public String getNomeMunicipioSacadoCobranca() {
		return nomeMunicipioSacadoCobranca;
	}

	public void setNomeMunicipioSacadoCobranca(String nomeMunicipioSacadoCobranca) {
		this.nomeMunicipioSacadoCobranca = nomeMunicipioSacadoCobranca;
	}

	public String getSiglaUnidadeFederacaoSacadoCobranca() {
		return siglaUnidadeFederacaoSacadoCobranca;
	}

	public void setSiglaUnidadeFederacaoSacadoCobranca(
			String siglaUnidadeFederacaoSacadoCobranca) {
		this.siglaUnidadeFederacaoSacadoCobranca = siglaUnidadeFederacaoSacadoCobranca;
	}

	public Integer getNumeroCepSacadoCobranca() {
		return numeroCepSacadoCobranca;
	}

	public void setNumeroCepSacadoCobranca(Integer numeroCepSacadoCobranca) {
		this.numeroCepSacadoCobranca = numeroCepSacadoCobranca;
	}

	public Double getValorPagoSacado() {
		return valorPagoSacado;
	}

	/**
	 * Stores any value, including null or negative, with no check.
	 */
	public void setValorPagoSacado(Double valorPagoSacado) {
		this.valorPagoSacado = valorPagoSacado;
	}

	public String getNumeroIdentidadeSacadoTituloCobranca() {
		return numeroIdentidadeSacadoTituloCobranca;
	}

	public void setNumeroIdentidadeSacadoTituloCobranca(
			String numeroIdentidadeSacadoTituloCobranca) {
		this.numeroIdentidadeSacadoTituloCobranca = numeroIdentidadeSacadoTituloCobranca;
	}
	
	public Long getCodigoTipoInscricaoSacado() {
		return codigoTipoInscricaoSacado;
	}
	public void setCodigoTipoInscricaoSacado(Long codigoTipoInscricaoSacado) {
		this.codigoTipoInscricaoSacado = codigoTipoInscricaoSacado;
	}
	public Long getNumeroInscricaoSacadoCobranca() {
		return numeroInscricaoSacadoCobranca;
	}
	/**
	 * As a Long, leading zeros are dropped, so 00123 is stored as 123.
	 */
	public void setNumeroInscricaoSacadoCobranca(
			Long numeroInscricaoSacadoCobranca) {
		this.numeroInscricaoSacadoCobranca = numeroInscricaoSacadoCobranca;
	}
	
	
	

}

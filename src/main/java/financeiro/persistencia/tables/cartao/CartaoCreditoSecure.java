/*
 * Plain serializable holder for one card's data, its gateway id and its recurrence status, with no
 * persistence annotations, unlike the beans extending Base beside it. Apart from getters and
 * setters, it only derives the expiry month and year by slicing the dataValidade string.
 */
package financeiro.persistencia.tables.cartao;

import java.io.Serializable;

public class CartaoCreditoSecure implements Serializable {

	private Integer idCartaoCredito;
	private Integer idPerfil;
	private Integer idCartaoCreditoGateway;
	private String numeroCartao;
	private String titularCartao;
	/**
	 * Free-form string; getMesValidade takes its first two characters and getAnoValidade its last
	 * two, so "08/27" and "08/2027" both give month "08" and year "27".
	 */
	private String dataValidade;
	private String bandeira;
	private String token;
	private Integer tokenConfirmado;
	private Integer tokenIE;
	private String codigoSeguranca;
	private String idClienteIntegradora;
	private String recorrenciaStatus;
	private String recorrenciaMensagem;
	private Integer recorrenciaDiasAntecipacao;
	private String status;
	private String proprietarioNome;
	private String proprietarioCpf;

	public String getRecorrenciaStatus() {
		return recorrenciaStatus;
	}

	public void setRecorrenciaStatus(String recorrenciaStatus) {
		this.recorrenciaStatus = recorrenciaStatus;
	}

	public String getRecorrenciaMensagem() {
		return recorrenciaMensagem;
	}

	public void setRecorrenciaMensagem(String recorrenciaMensagem) {
		this.recorrenciaMensagem = recorrenciaMensagem;
	}

	public Integer getRecorrenciaDiasAntecipacao() {
		return recorrenciaDiasAntecipacao;
	}

	public void setRecorrenciaDiasAntecipacao(Integer recorrenciaDiasAntecipacao) {
		this.recorrenciaDiasAntecipacao = recorrenciaDiasAntecipacao;
	}

	public Integer getIdCartaoCredito() {
		return idCartaoCredito;
	}

	public void setIdCartaoCredito(Integer idCartaoCredito) {
		this.idCartaoCredito = idCartaoCredito;
	}

	public Integer getIdPerfil() {
		return idPerfil;
	}

	public void setIdPerfil(Integer idPerfil) {
		this.idPerfil = idPerfil;
	}

	public Integer getIdCartaoCreditoGateway() {
		return idCartaoCreditoGateway;
	}

	public void setIdCartaoCreditoGateway(Integer idCartaoCreditoGateway) {
		this.idCartaoCreditoGateway = idCartaoCreditoGateway;
	}

	public String getTitularCartao() {
		return titularCartao;
	}

	public void setTitularCartao(String titularCartao) {
		this.titularCartao = titularCartao;
	}

	public String getDataValidade() {
		return dataValidade;
	}

	public void setDataValidade(String dataValidade) {
		this.dataValidade = dataValidade;
	}

	public String getBandeira() {
		return bandeira;
	}

	public void setBandeira(String bandeira) {
		this.bandeira = bandeira;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public Integer getTokenConfirmado() {
		return tokenConfirmado;
	}

	public void setTokenConfirmado(Integer tokenConfirmado) {
		this.tokenConfirmado = tokenConfirmado;
	}

	public String getCodigoSeguranca() {
		return codigoSeguranca;
	}

	public void setCodigoSeguranca(String codigoSeguranca) {
		this.codigoSeguranca = codigoSeguranca;
	}

	public Integer getTokenIE() {
		return tokenIE;
	}

	public void setTokenIE(Integer tokenIE) {
		this.tokenIE = tokenIE;
	}

	public String getNumeroCartao() {
		return numeroCartao;
	}

	public void setNumeroCartao(String numeroCartao) {
		this.numeroCartao = numeroCartao;
	}

	public String getIdClienteIntegradora() {
		return idClienteIntegradora;
	}

	public void setIdClienteIntegradora(String idClienteIntegradora) {
		this.idClienteIntegradora = idClienteIntegradora;
	}

	public String getProprietarioNome() {
		return proprietarioNome;
	}

	public void setProprietarioNome(String proprietarioNome) {
		this.proprietarioNome = proprietarioNome;
	}

	public String getProprietarioCpf() {
		return proprietarioCpf;
	}

	public void setProprietarioCpf(String proprietarioCpf) {
		this.proprietarioCpf = proprietarioCpf;
	}

	/**
	 * Returns the first two characters. A null dataValidade, or one shorter than two characters,
	 * throws inside the try; the exception is printed and null is returned.
	 */
	public String getMesValidade() {
		try {
			String dataClean = getDataValidade();
			return dataClean.substring(0, 2);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Returns the last two characters, "27" for "08/2027". A null value or a string shorter than
	 * two characters makes substring throw, which is caught, printed and turned into null.
	 */
	public String getAnoValidade() {
		try {
			String dataClean = getDataValidade();
			return dataClean.substring(dataClean.length() - 2, dataClean.length());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

}

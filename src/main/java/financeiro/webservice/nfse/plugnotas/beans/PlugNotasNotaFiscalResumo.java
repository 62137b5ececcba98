/*
 * Summary of one invoice that converts to and from JSON with Gson. Gson matches JSON keys to these
 * field names. Dates such as emissao, autorizacao and cancelamento stay as text, so no parsing
 * happens on the way in or out. Each call creates a new Gson with default settings.
 */
package financeiro.webservice.nfse.plugnotas.beans;

import com.google.gson.Gson;

/**
 * Resumo de uma nota, como chega no webhook, na consulta por período e em error.data.current; datas em texto.
 */
public class PlugNotasNotaFiscalResumo {

	private String id;
	private String idIntegracao;
	private String emissao;
	private String situacao;
	private String prestador;
	private String tomador;
	private String numeroNfse;
	private String serie;
	/**
	 * Boxed Integers, so a missing key leaves null rather than 0.
	 */
	private Integer lote;
	private Integer numero;
	private String autorizacao;
	private String cancelamento;
	private String mensagem;
	/**
	 * Raw document held as a plain String and not parsed.
	 */
	private String xml;

	/**
	 * Gson with default settings ignores unknown keys and leaves absent fields null. A null json
	 * argument yields null rather than an object.
	 */
	public static PlugNotasNotaFiscalResumo create(String json) {
		return new Gson().fromJson(json, PlugNotasNotaFiscalResumo.class);
	}

	/**
	 * Default Gson drops null fields from the output, so unset fields are absent rather than
	 * written as null.
	 */
	public String toJson() {
		return new Gson().toJson(this);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getIdIntegracao() {
		return idIntegracao;
	}

	public void setIdIntegracao(String idIntegracao) {
		this.idIntegracao = idIntegracao;
	}

	public String getEmissao() {
		return emissao;
	}

	public void setEmissao(String emissao) {
		this.emissao = emissao;
	}

	public String getSituacao() {
		return situacao;
	}

	public void setSituacao(String situacao) {
		this.situacao = situacao;
	}

	public String getPrestador() {
		return prestador;
	}

	public void setPrestador(String prestador) {
		this.prestador = prestador;
	}

	public String getTomador() {
		return tomador;
	}

	public void setTomador(String tomador) {
		this.tomador = tomador;
	}

	public String getNumeroNfse() {
		return numeroNfse;
	}

	public void setNumeroNfse(String numeroNfse) {
		this.numeroNfse = numeroNfse;
	}

	public String getSerie() {
		return serie;
	}

	public void setSerie(String serie) {
		this.serie = serie;
	}

	public Integer getLote() {
		return lote;
	}

	public void setLote(Integer lote) {
		this.lote = lote;
	}

	public Integer getNumero() {
		return numero;
	}

	public void setNumero(Integer numero) {
		this.numero = numero;
	}

	public String getAutorizacao() {
		return autorizacao;
	}

	public void setAutorizacao(String autorizacao) {
		this.autorizacao = autorizacao;
	}

	public String getCancelamento() {
		return cancelamento;
	}

	public void setCancelamento(String cancelamento) {
		this.cancelamento = cancelamento;
	}

	public String getMensagem() {
		return mensagem;
	}

	public void setMensagem(String mensagem) {
		this.mensagem = mensagem;
	}

	public String getXml() {
		return xml;
	}

	public void setXml(String xml) {
		this.xml = xml;
	}
}

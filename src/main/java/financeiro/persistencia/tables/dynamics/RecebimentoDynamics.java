/*
 * Holds one row of tb_recebimento_dynamics, which links a transacao de recebimento and a pagador
 * to the JSON exchanged, an error message, the synchronising user and time, an external number and
 * a situacao. The annotations on the getters name the column each property maps to, and the
 * setters carry no mapping.
 */
package financeiro.persistencia.tables.dynamics;

import java.io.Serializable;
import java.sql.Timestamp;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * The default query's where clause 1=1 adds no filter, so it returns every row of the table unless
 * callers add conditions; excludeFields is empty here.
 */
@Table(value = "tb_recebimento_dynamics", generator = "gen_tb_recebimento_dynamics", excludeFields = "")
@QueryDefault(
		alias = "rd", 
		from = " tb_recebimento_dynamics rd " ,
		where = " 1=1 ")
public class RecebimentoDynamics extends Base implements Serializable {
	private Integer idRecebimentoDynamics;
	private Integer idPagadorDynamics;
	private Integer idTransacaoRecebimento;
	private Integer idUsuarioSincronizacao;
	private Timestamp dataSincronizacao;
	/**
	 * Request and response bodies are kept as raw strings, and nothing in this class parses or
	 * checks them as JSON.
	 */
	private String jsonRequest;
	private String jsonResponse;
	private String msgErro;			
	private String numeroRecebimentoDynamics;
	
	/**
	 * Status values declared beside situacao; setSituacao accepts any string, so nothing in this
	 * class holds situacao to these three.
	 */
	public static final String AGUARDANDO = "AGUARDANDO";
	public static final String ERRO = "ERRO";
	public static final String SINCRONIZADO = "SINCRONIZADO";
	
	private String situacao;
	
	/**
	 * This is the only property flagged isPrimaryKey, so it alone identifies the row.
	 */
	@Field(value = "id_recebimento_dynamics", isPrimaryKey = true)
	public Integer getIdRecebimentoDynamics() {
		return idRecebimentoDynamics;
	}
	public void setIdRecebimentoDynamics(Integer idRecebimentoDynamics) {
		this.idRecebimentoDynamics = idRecebimentoDynamics;
	}
	@Field(value = "id_pagador_dynamics")
	public Integer getIdPagadorDynamics() {
		return idPagadorDynamics;
	}
	public void setIdPagadorDynamics(Integer idPagadorDynamics) {
		this.idPagadorDynamics = idPagadorDynamics;
	}
	@Field(value = "id_transacao_recebimento")
	public Integer getIdTransacaoRecebimento() {
		return idTransacaoRecebimento;
	}
	public void setIdTransacaoRecebimento(Integer idTransacaoRecebimento) {
		this.idTransacaoRecebimento = idTransacaoRecebimento;
	}
	/**
	 * A Timestamp keeps date and time together and stays null until it is set.
	 */
	@Field(value = "data_sincronizacao")
	public Timestamp getDataSincronizacao() {
		return dataSincronizacao;
	}
	public void setDataSincronizacao(Timestamp dataSincronizacao) {
		this.dataSincronizacao = dataSincronizacao;
	}
	@Field(value = "id_usuario_sincronizacao")
	public Integer getIdUsuarioSincronizacao() {
		return idUsuarioSincronizacao;
	}
	public void setIdUsuarioSincronizacao(Integer idUsuarioSincronizacao) {
		this.idUsuarioSincronizacao = idUsuarioSincronizacao;
	}
	@Field(value = "json_request")
	public String getJsonRequest() {
		return jsonRequest;
	}
	public void setJsonRequest(String jsonRequest) {
		this.jsonRequest = jsonRequest;
	}
	@Field(value = "json_response")
	public String getJsonResponse() {
		return jsonResponse;
	}
	public void setJsonResponse(String jsonResponse) {
		this.jsonResponse = jsonResponse;
	}
	@Field(value = "msg_erro")
	public String getMsgErro() {
		return msgErro;
	}
	public void setMsgErro(String msgErro) {
		this.msgErro = msgErro;
	}
	/**
	 * The external number is a String, so leading zeros or letters survive exactly as given.
	 */
	@Field(value = "numero_recebimento_dynamics")
	public String getNumeroRecebimentoDynamics() {
		return numeroRecebimentoDynamics;
	}
	public void setNumeroRecebimentoDynamics(String numeroRecebimentoDynamics) {
		this.numeroRecebimentoDynamics = numeroRecebimentoDynamics;
	}	
	@Field(value = "situacao")
	public String getSituacao() {
		return situacao;
	}
	public void setSituacao(String situacao) {
		this.situacao = situacao;
	}

}

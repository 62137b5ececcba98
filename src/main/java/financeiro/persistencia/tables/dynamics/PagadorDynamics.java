/*
 * Tracks one payer's sync with the integration: its profile, state, sync time and user, the JSON
 * exchanged, any error and the client code. The default query joins the profile table so
 * _nomePagador can be read from it. OrdemVendaDynamics joins this table to reach that same profile
 * and client code.
 */
package financeiro.persistencia.tables.dynamics;

import java.sql.Timestamp;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * A plain join is an inner join, so a payer whose id_perfil has no row in tb_perfil is left out of
 * the default query. The where clause 1=1 drops nothing.
 */
@Table(value="tb_pagador_dynamics",generator="gen_tb_pagador_dynamics",excludeFields="id_org")
@QueryDefault(alias="pd"
,from= " tb_pagador_dynamics pd " + 
		" join tb_perfil pf on (pf.id_perfil = pd.id_perfil) "
,where=" 1=1 "
)
public class PagadorDynamics extends Base{
	private Integer idPagadorDynamics;
	@Field(value="id_pagador_dynamics",isPrimaryKey=true)
	public Integer getIdPagadorDynamics() {
		return idPagadorDynamics;
	}

	public void setIdPagadorDynamics(Integer idPagadorDynamics) {
		this.idPagadorDynamics = idPagadorDynamics;
	}
	
	private Integer idPerfil;
	
	@Field(value="id_perfil")
	public Integer getIdPerfil() {
		return idPerfil;
	}
	public void setIdPerfil(Integer idPerfil) {
		this.idPerfil = idPerfil;
	}
	
	/**
	 * The same three state strings as in OrdemVendaDynamics, declared separately here. The setter
	 * takes any string.
	 */
	public static final String AGUARDANDO="AGUARDANDO";
	public static final String ERRO="ERRO";
	public static final String SINCRONIZADO="SINCRONIZADO";
	
	
	private String situacao;
	@Field(value="situacao")
	public String getSituacao() {
		return situacao;
	}
	public void setSituacao(String situacao) {
		this.situacao = situacao;
	}
	private Timestamp dataSincronizacao;
	@Field(value="data_sincronizacao")
	public Timestamp getDataSincronizacao() {
		return dataSincronizacao;
	}
	public void setDataSincronizacao(Timestamp dataSincronizacao) {
		this.dataSincronizacao = dataSincronizacao;
	}
	private Integer idUsuarioSincronizacao;
	@Field(value="id_usuario_sincronizacao")
	public Integer getIdUsuarioSincronizacao() {
		return idUsuarioSincronizacao;
	}
	public void setIdUsuarioSincronizacao(Integer idUsuarioSincronizacao) {
		this.idUsuarioSincronizacao = idUsuarioSincronizacao;
	}
	
	private String jsonRequest;
	
	@Field(value="json_request")
	public String getJsonRequest() {
		return jsonRequest;
	}
	public void setJsonRequest(String jsonRequest) {
		this.jsonRequest = jsonRequest;
	}
	private String jsonResponse;
	@Field(value="json_response")
	public String getJsonResponse() {
		return jsonResponse;
	}
	public void setJsonResponse(String jsonResponse) {
		this.jsonResponse = jsonResponse;
	}
	private String msgErro;
	@Field(value="msg_erro")
	public String getMsgErro() {
		return msgErro;
	}
	public void setMsgErro(String msgErro) {
		this.msgErro = msgErro;
	}
	
	/**
	 * A real column here. OrdemVendaDynamics reads this column through its pd join.
	 */
	private String codigoClienteDynamics;
	@Field(value="codigo_cliente_dynamics")
	public String getCodigoClienteDynamics() {
		return codigoClienteDynamics;
	}
	public void setCodigoClienteDynamics(String codigoClienteDynamics) {
		this.codigoClienteDynamics = codigoClienteDynamics;
	}

	/**
	 * Looked up from pf.nome. The alias keeps the leading underscore to match the accessor names
	 * get_nomePagador and set_nomePagador.
	 */
	private String _nomePagador;
	@Lookup(columnAlias="pf",column="nome",alias="_nomePagador")
	public String get_nomePagador() {
		return _nomePagador;
	}
	
	public void set_nomePagador(String _nomePagador) {
		this._nomePagador = _nomePagador;
	}
	
}

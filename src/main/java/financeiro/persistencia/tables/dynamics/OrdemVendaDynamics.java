/*
 * Represents one sales order for the integration, tied to a contract and a payer. It holds the
 * billing-period date, four amounts, the JSON sent and received, an error message and a state.
 * Columns of tb_ordem_venda_dynamics are bound with @Field. The @Lookup getters take display
 * values (payer name, client code, enrollment status, course and class names) from the tables
 * joined in the default query, not from this table. situacao is a free string next to three state
 * constants; the setter does not restrict it.
 */
package financeiro.persistencia.tables.dynamics;

import java.io.Serializable;
import java.sql.Date;
import java.sql.Timestamp;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * The inner joins to contract, payer and profile hide any order whose contract row, payer row or
 * payer profile is missing from the default query. The left joins to enrollment, course, base
 * course and class keep the order and leave those lookups null. Enrollment is joined by contract,
 * so a contract with two enrollments yields two rows for the same order, one per enrollment.
 * excludeFields is empty here, unlike the other tables.
 */
@Table(value="tb_ordem_venda_dynamics",generator="gen_tb_ordem_venda_dynamics",excludeFields="")
@QueryDefault(alias="ovd"
,from= " tb_ordem_venda_dynamics ovd " + 
		" inner join tb_contrato con "+
		"\t\t  \ton (con.id_contrato = ovd.id_contrato) "+
		" inner join tb_pagador_dynamics pd "+
		"\ton (pd.id_pagador_dynamics = ovd.id_pagador_dynamics) "+ 
		" inner join tb_perfil pf "+
		"\t\t\ton (pf.id_perfil = pd.id_perfil) "+
		"\tleft join tb_matricula mat "+
		"\t\t\ton (mat.id_contrato = con.id_contrato) "+
		"\tleft join tb_curso c "+
		"\t\t\t\ton (c.id_curso = mat.id_curso) "+
		"\tleft join tb_curso_base cb "+
		"\t\t\ton (cb.id_curso_base = c.id_curso_base) "+
		"\tleft join tb_turma tur "+
		"\t\t\t\ton (tur.id_turma = mat.id_turma) "
,where=" 1=1 "
)
public class OrdemVendaDynamics extends Base implements Serializable{
	private Integer idOrdemVendaDynamics;
	@Field(value="id_ordem_venda_dynamics",isPrimaryKey=true)
	public Integer getIdOrdemVendaDynamics() {
		return idOrdemVendaDynamics;
	}
	public void setIdOrdemVendaDynamics(Integer idOrdemVendaDynamics) {
		this.idOrdemVendaDynamics = idOrdemVendaDynamics;
	}
	private Integer idContrato;
	@Field(value="id_contrato")
	public Integer getIdContrato() {
		return idContrato;
	}
	public void setIdContrato(Integer idContrato) {
		this.idContrato = idContrato;
	}
	private Integer idPagadorDynamics;
	@Field(value="id_pagador_dynamics")
	public Integer getIdPagadorDynamics() {
		return idPagadorDynamics;
	}
	public void setIdPagadorDynamics(Integer idPagadorDynamics) {
		this.idPagadorDynamics = idPagadorDynamics;
	}
	private Date dataCompetencia;
	/**
	 * Data para de competencia para processamento da mensalidade
	 */
	@Field(value="data_competencia")
	public Date getDataCompetencia() {
		return dataCompetencia;
	}
	public void setDataCompetencia(Date dataCompetencia) {
		this.dataCompetencia = dataCompetencia;
	}
	/**
	 * The four amounts are separate Double columns. Nothing here derives valor from the other
	 * three or checks how they relate. Double arithmetic rounds in binary: 0.1 + 0.2 gives
	 * 0.30000000000000004.
	 */
	private Double valor;
	@Field(value="valor")
	public Double getValor() {
		return valor;
	}
	public void setValor(Double valor) {
		this.valor = valor;
	}
	private Double valorBruto;
	@Field(value="valor_bruto")
	public Double getValorBruto() {
		return valorBruto;
	}
	public void setValorBruto(Double valorBruto) {
		this.valorBruto = valorBruto;
	}
	private Double valorDescontos;
	@Field(value="valor_descontos")
	public Double getValorDescontos() {
		return valorDescontos;
	}
	public void setValorDescontos(Double valorDescontos) {
		this.valorDescontos = valorDescontos;
	}
	private Double valorConvenios;
	@Field(value="valor_convenios")
	public Double getValorConvenios() {
		return valorConvenios;
	}
	public void setValorConvenios(Double valorConvenios) {
		this.valorConvenios = valorConvenios;
	}
	
	private Integer idUsuarioSincronizacao;
	@Field(value="id_usuario_sincronizacao")
	public Integer getIdUsuarioSincronizacao() {
		return idUsuarioSincronizacao;
	}
	public void setIdUsuarioSincronizacao(Integer idUsuarioSincronizacao) {
		this.idUsuarioSincronizacao = idUsuarioSincronizacao;
	}
	private Timestamp dataSincronizacao;
	@Field(value="data_sincronizacao")
	public Timestamp getDataSincronizacao() {
		return dataSincronizacao;
	}
	public void setDataSincronizacao(Timestamp dataSincronizacao) {
		this.dataSincronizacao = dataSincronizacao;
	}
	/**
	 * The request and response bodies are kept as raw strings. msgErro sits beside them as a
	 * separate column.
	 */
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
	 * State values for situacao; the setter accepts any string, so a row may hold none of them.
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
	
	/**
	 * Order number kept as a String, separate from the numeric primary key idOrdemVendaDynamics.
	 */
	private String numeroOrdemVendaDynamics;
	@Field(value = "numero_ordem_venda_dynamics")
	public String getNumeroOrdemVendaDynamics() {
		return numeroOrdemVendaDynamics;
	}

	public void setNumeroOrdemVendaDynamics(String numeroOrdemVendaDynamics) {
		this.numeroOrdemVendaDynamics = numeroOrdemVendaDynamics;
	}
	private String nomePagador;
	@Lookup(columnAlias="pf",column="nome",alias="nomePagador")
	public String getNomePagador() {
		return nomePagador;
	}
	
	public void setNomePagador(String nomePagador) {
		this.nomePagador = nomePagador;
	}
	
	/**
	 * Read from the joined payer row pd, so it gives PagadorDynamics.codigoClienteDynamics for
	 * that payer.
	 */
	private String codigoClienteDynamics;
	@Lookup(columnAlias="pd",column="codigo_cliente_dynamics",alias="codigoClienteDynamics")

	public String getCodigoClienteDynamics() {
		return codigoClienteDynamics;
	}
	public void setCodigoClienteDynamics(String codigoClienteDynamics) {
		this.codigoClienteDynamics = codigoClienteDynamics;
	}
	
	/**
	 * Comes through the left join on mat, so it is null when the contract has no enrollment.
	 */
	private String statusMatricula;
	@Lookup(column="status",columnAlias="mat",alias="statusMatricula")
	public String getStatusMatricula() {
		return statusMatricula;
	}
	public void setStatusMatricula(String statusMatricula) {
		this.statusMatricula = statusMatricula;
	}
	
	/**
	 * nomeCurso takes nome_para_impressao from the base course cb, while nomeMatriz below takes
	 * nome from the course c. The two can differ for the same enrollment.
	 */
	private String nomeCurso;
	@Lookup(column="nome_para_impressao",columnAlias="cb",alias="nomeCurso")
	public String getNomeCurso() {
		return nomeCurso;
	}
	public void setNomeCurso(String nomeCurso) {
		this.nomeCurso = nomeCurso;
	}
	
	/**
	 * tur is reached through a left join, so this is null when there is no enrollment or the
	 * enrollment has no class.
	 */
	private String nomeTurma;
	@Lookup(column="nome",columnAlias="tur",alias="nomeTurma")
	public String getNomeTurma() {
		return nomeTurma;
	}
	public void setNomeTurma(String nomeTurma) {
		this.nomeTurma = nomeTurma;
	}
	
	private String nomeMatriz;
	@Lookup(column="nome",columnAlias="c",alias="nomeMatriz")
	public String getNomeMatriz() {
		return nomeMatriz;
	}
	public void setNomeMatriz(String nomeMatriz) {
		this.nomeMatriz = nomeMatriz;
	}
}

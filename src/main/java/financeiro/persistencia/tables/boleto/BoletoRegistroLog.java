/*
 * Maps tb_boleto_registro_log, one entry per outcome recorded against a boleto registration. Each
 * row ties a message and a result status to a registration and a payer profile at a timestamp. The
 * default query reads the table alone with no joins, so any filter works only on these columns.
 */
package financeiro.persistencia.tables.boleto;

import java.sql.Timestamp;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

@Table(value = "tb_boleto_registro_log", generator = "gen_tb_boleto_registro_log", excludeFields = "id_org")
@QueryDefault(alias = "brl", from = "tb_boleto_registro_log brl ", where = " 1=1 ")
public class BoletoRegistroLog extends Base {
	/**
	 * Auto-incremented primary key, so it is left null before an insert.
	 */
	private Integer idBoletoRegistroLog;
	private Integer idBoletoRegistro;
	private Integer idPerfilPagador;
	/**
	 * Timestamp keeps the time of day as well as the date, unlike the java.sql.Date columns used
	 * elsewhere.
	 */
	private Timestamp dataRegistro;
	private String mensagem;
	
	/**
	 * The two result values the status column is given here; the column itself is a plain String
	 * with no match mode set.
	 */
	public static final String SUCESSO = "SUCESSO";
	public static final String ERRO = "ERRO";
	private String status;
	
	@Field(value = "id_boleto_registro_log", isPrimaryKey=true, isAutoIncrement=true)
	public Integer getIdBoletoRegistroLog() {
		return idBoletoRegistroLog;
	}

	public void setIdBoletoRegistroLog(Integer idBoletoRegistroLog) {
		this.idBoletoRegistroLog = idBoletoRegistroLog;
	}
	
	@Field("id_boleto_registro")
	public Integer getIdBoletoRegistro() {
		return idBoletoRegistro;
	}

	public void setIdBoletoRegistro(Integer idBoletoRegistro) {
		this.idBoletoRegistro = idBoletoRegistro;
	}
	
	@Field("mensagem")
	public String getMensagem() {
		return mensagem;
	}

	public void setMensagem(String mensagem) {
		this.mensagem = mensagem;
	}
	
	@Field("id_perfil_pagador")
	public Integer getIdPerfilPagador() {
		return idPerfilPagador;
	}

	public void setIdPerfilPagador(Integer idPerfilPagador) {
		this.idPerfilPagador = idPerfilPagador;
	}
	
	@Field("data_registro")
	public Timestamp getDataRegistro() {
		return dataRegistro;
	}

	public void setDataRegistro(Timestamp dataRegistro) {
		this.dataRegistro = dataRegistro;
	}
	
	@Field("status")
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}

/*
 * Persistence bean for tb_inadimplente_pago that maps a profile id, a name and a payer type to
 * columns through @Field on each getter.
 */
package financeiro.persistencia.tables;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * excludeFields is empty here, whereas the tb_transacao beans exclude organization and audit
 * columns.
 */
@Table(value = "tb_inadimplente_pago", generator = "gen_tb_inadimplente_pago", excludeFields = "")
public class InadimplentePago extends Base {
	private Integer idPerfil;
	private String nome;
	private String tipoPagador;
	
	/**
	 * No getter is marked isPrimaryKey, unlike InstrucaoBancaria.
	 */
	@Field
	public String getNome() {
		return this.nome;
	}
	public void setNome(String nome) {
		this.nome = nome;
	}
	
	@Field(value = "tipo_pagador")
	public String getTipoPagador() {
		return this.tipoPagador;
	}
	public void setTipoPagador(String tipoPagador) {
		this.tipoPagador = tipoPagador;
	}
	
	@Field(value = "id_perfil")
	public Integer getIdPerfil() {
		return this.idPerfil;
	}
	public void setIdPerfil(Integer idPerfil) {
		this.idPerfil = idPerfil;
	}
}

/*
 * Holds one row of tb_projecao, a projection with a starting balance, profit and revenue goals, a
 * status and two Integer options, through getters annotated with their column names. Unlike
 * several sibling tables, it declares no default query, no lookups and no delete checks, and its
 * excludeFields is empty.
 */
package financeiro.persistencia.tables;

import java.io.Serializable;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

@Table(value = "tb_projecao", generator = "gen_tb_projecao", excludeFields = "")
public class Projecao extends Base implements Serializable {

	private Integer idProjecao;
	private String descricao;
	/**
	 * The starting balance and both goals are nullable Doubles, and no range is checked here.
	 */
	private Double saldoInicial;
	private Double metaLucro;
	private Double metaFaturamento;
	private String status;
	private Integer projecaoPorDataVencimento;
	private Integer somentePagos;

	public Projecao() {
	}

	@Field(value = "id_projecao", isPrimaryKey = true)
	public Integer getIdProjecao() {
		return idProjecao;
	}

	public void setIdProjecao(Integer idProjecao) {
		this.idProjecao = idProjecao;
	}

	@Field
	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	@Field("saldo_inicial")
	public Double getSaldoInicial() {
		return saldoInicial;
	}

	public void setSaldoInicial(Double saldoInicial) {
		this.saldoInicial = saldoInicial;
	}

	@Field("meta_lucro")
	public Double getMetaLucro() {
		return metaLucro;
	}

	public void setMetaLucro(Double metaLucro) {
		this.metaLucro = metaLucro;
	}

	@Field("meta_faturamento")
	public Double getMetaFaturamento() {
		return metaFaturamento;
	}

	public void setMetaFaturamento(Double metaFaturamento) {
		this.metaFaturamento = metaFaturamento;
	}

	@Field("status")
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * Both options are nullable Integers, and this class attaches no meaning to particular values.
	 */
	@Field("projecao_por_data_vencimento")
	public Integer getProjecaoPorDataVencimento() {
		return projecaoPorDataVencimento;
	}

	public void setProjecaoPorDataVencimento(Integer projecaoPorDataVencimento) {
		this.projecaoPorDataVencimento = projecaoPorDataVencimento;
	}

	@Field("somente_pagos")
	public Integer getSomentePagos() {
		return somentePagos;
	}

	public void setSomentePagos(Integer somentePagos) {
		this.somentePagos = somentePagos;
	}
}

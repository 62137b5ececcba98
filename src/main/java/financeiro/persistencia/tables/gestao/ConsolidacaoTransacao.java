/*
 * Persistence bean for tb_consolidacao_transacao, which ties a transaction (id_transacao) to a
 * financial consolidation (id_consolidacao_financeira). Its three @Field properties are the
 * table's own columns. The rest are @Lookup values drawn from the default query, which inner-joins
 * the transaction t, its payer profile pf, the consolidation cf, and the month view m matched on
 * cf.mes. Two lookups are SQL expressions rather than plain columns: one builds a year/month label
 * and the other a 0/1 consolidated flag. The getters and setters only move field values.
 */
package financeiro.persistencia.tables.gestao;

import java.sql.Date;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * ConsolidacaoTransacao class <strong>ConsolidacaoTransacao</strong> 
 * Mapeia o banco de dados tb_consolidacao_transacao 
 * 
 */
@Table(value = "tb_consolidacao_transacao", generator = "gen_tb_consolidacao_transacao", excludeFields ="id_org")
@QueryDefault(alias = "ct",
from = " tb_consolidacao_transacao ct "
+ "inner join tb_transacao t on t.id_transacao = ct.id_transacao "
+ "inner join tb_perfil pf on pf.id_perfil = t.id_pagador "
+ "inner join tb_consolidacao_financeira cf on cf.id_consolidacao_financeira = ct.id_consolidacao_financeira "
+ "inner join v_mes m on m.nr = cf.mes ",
where = " t.id_transacao = ct.id_transacao")

public class ConsolidacaoTransacao extends Base {
	private Integer idConsolidacaoTransacao;
	private Integer idConsolidacaoFinanceira;
	private Integer idTransacao;
	private String _nome;
	private Date _dataVencimento;
	private String _operacao;
	private String _situacao;
	private String _status;
	private Double _valorOriginal;
	private Double _valor;
	private String _descConsolidacao;
	private String _situacaoConsolidacao;
	/**
	 * Integer flag filled from the hash_code expression below, so once loaded it holds 1 or 0.
	 */
	private Integer _consolidado;

	@Field(value = "id_consolidacao_transacao", isPrimaryKey = true)
 	public Integer getIdConsolidacaoTransacao() {
		return idConsolidacaoTransacao;
	}
	public void setIdConsolidacaoTransacao(Integer idConsolidacaoTransacao) {
		this.idConsolidacaoTransacao = idConsolidacaoTransacao;
	}
	@Field("id_consolidacao_financeira")
	public Integer getIdConsolidacaoFinanceira() {
		return idConsolidacaoFinanceira;
	}
	public void setIdConsolidacaoFinanceira(Integer idConsolidacaoFinanceira) {
		this.idConsolidacaoFinanceira = idConsolidacaoFinanceira;
	}
	@Field("id_transacao")
	public Integer getIdTransacao() {
		return idTransacao;
	}
	public void setIdTransacao(Integer idTransacao) {
		this.idTransacao = idTransacao;
	}
	@Lookup(columnAlias = "pf", column = "nome",  alias="_nome" )
	public String get_nome() {
		return _nome;
	}
	public void set_nome(String _nome) {
		this._nome = _nome;
	}
	@Lookup(columnAlias = "t", column = "data_vencimento",  alias="_dataVencimento" )
	public Date get_dataVencimento() {
		return _dataVencimento;
	}
	public void set_dataVencimento(Date _dataVencimento) {
		this._dataVencimento = _dataVencimento;
	}
	@Lookup(columnAlias = "t", column = "operacao",  alias="_operacao" )
	public String get_operacao() {
		return _operacao;
	}
	public void set_operacao(String _operacao) {
		this._operacao = _operacao;
	}
	@Lookup(columnAlias = "t", column = "situacao",  alias="_situacao" )
	public String get_situacao() {
		return _situacao;
	}
	public void set_situacao(String _situacao) {
		this._situacao = _situacao;
	}
	@Lookup(columnAlias = "t", column = "status",  alias="_status" )
	public String get_status() {
		return _status;
	}
	public void set_status(String _status) {
		this._status = _status;
	}
	@Lookup(columnAlias = "t", column = "valor_original",  alias="_valorOriginal" )
	public Double get_valorOriginal() {
		return _valorOriginal;
	}
	public void set_valorOriginal(Double _valorOriginal) {
		this._valorOriginal = _valorOriginal;
	}
	@Lookup(columnAlias = "t", column = "valor",  alias="_valor" )
	public Double get_valor() {
		return _valor;
	}
	public void set_valor(Double _valor) {
		this._valor = _valor;
	}

	/**
	 * The columnAlias is empty because the expression mixes aliases cf and m. It joins cf.ano, a
	 * slash and m.sigla, then converts the result to latin1. The alias given is _descricao, not
	 * the property name _descConsolidacao.
	 */
	@Lookup(columnAlias = "", column = "convert(concat(cf.ano,'/',m.sigla) using latin1)",  alias="_descricao" )
	public String get_descConsolidacao() {
		return _descConsolidacao;
	}
	public void set_descConsolidacao(String _descConsolidacao) {
		this._descConsolidacao = _descConsolidacao;
	}

	/**
	 * Status of the parent consolidation, distinct from _situacao, which comes from the
	 * transaction.
	 */
	@Lookup(columnAlias = "cf", column = "situacao",  alias="_situacaoConsolidacao" )
	public String get_situacaoConsolidacao() {
		return _situacaoConsolidacao;
	}
	public void set_situacaoConsolidacao(String _situacaoConsolidacao) {
		this._situacaoConsolidacao = _situacaoConsolidacao;
	}
	/**
	 * Evaluated per row: a non-null ct.hash_code yields 1 and a null one yields 0, so a row
	 * without a hash reads as not consolidated.
	 */
	@Lookup(columnAlias = "", column = "case when ct.hash_code is not null then 1 else 0 end", alias="_consolidado")
	public Integer get_consolidado() {
		return _consolidado;
	}
	public void set_consolidado(Integer _consolidado) {
		this._consolidado = _consolidado;
	}
	

}

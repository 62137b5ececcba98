/*
 * Persistence bean for one row of tb_consolidacao_recebimento, enriched with data from the
 * receipt, the transaction and the payer that the row points to. Only three properties carry
 * @Field and are the table's own columns. Every other property is marked @Lookup and names a
 * column under one of the aliases tr, t or pf set in the @QueryDefault from clause. That clause
 * walks from ctr to tb_transacao_recebimento by id_transacao_recebimento, then to tb_transacao,
 * then to tb_perfil through t.id_pagador, which brings the payer's name into the bean. Every
 * method only gets or sets a field, and nothing is computed here.
 */
package financeiro.persistencia.tables.gestao;

import java.sql.Date;
import java.sql.Timestamp;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * ConsolidacaoRecebimento class <strong>ConsolidacaoRecebimento</strong> 
 * Mapeia o banco de dados tb_consolidacao_recebimento 
 * 
 */
@Table(value = "tb_consolidacao_recebimento", generator = "gen_tb_consolidacao_recebimento", excludeFields ="id_org")
@QueryDefault(alias = "ctr", 
from = " tb_consolidacao_recebimento ctr "
+ "inner join tb_transacao_recebimento tr on tr.id_transacao_recebimento = ctr.id_transacao_recebimento "
+ "inner join tb_transacao t on t.id_transacao = tr.id_transacao "
+ "inner join tb_perfil pf on pf.id_perfil = t.id_pagador ",
where = " t.id_transacao = tr.id_transacao")
public class ConsolidacaoRecebimento  extends Base {
	
	private Integer idConsolidacaoRecebimento;
	private Integer idConsolidacaoFinanceira;
	/**
	 * Foreign key to tb_transacao_recebimento, which the first inner join of the default query
	 * depends on, so a row whose receipt is missing is not returned by that query.
	 */
	private Integer idTransacaoRecebimento;
	private String _nome;
	private Timestamp _dataRecebimento;
	private Timestamp _dataLiquidacao;
	private Double _valorRecebido;
	private Double _valorEncargos;
	private Double _valorDescontos;
	private Date _dataVencimento;
	private String _operacao;
	private String _situacao;
	private String _status;
	private Double _valorOriginal;
	private Double _valor;
	

	@Field(value = "id_consolidacao_recebimento", isPrimaryKey = true)
	public Integer getIdConsolidacaoRecebimento() {
		return idConsolidacaoRecebimento;
	}
	public void setIdConsolidacaoRecebimento(Integer idConsolidacaoRecebimento) {
		this.idConsolidacaoRecebimento = idConsolidacaoRecebimento;
	}

	@Field("id_transacao_recebimento")
	public Integer getIdTransacaoRecebimento() {
		return idTransacaoRecebimento;
	}
	public void setIdTransacaoRecebimento(Integer idTransacaoRecebimento) {
		this.idTransacaoRecebimento = idTransacaoRecebimento;
	}
	/**
	 * Receipt-level values (the two dates, the amount received, charges and discounts) come from
	 * alias tr. Each alias string must match the alias in the from clause, or the lookup names a
	 * column the query lacks.
	 */
	@Lookup(columnAlias = "tr", column = "data_recebimento",  alias="_dataRecebimento" )
	public Timestamp get_dataRecebimento() {
		return _dataRecebimento;
	}
	public void set_dataRecebimento(Timestamp _dataRecebimento) {
		this._dataRecebimento = _dataRecebimento;
	}
	@Lookup(columnAlias = "tr", column = "data_liquidacao",  alias="_dataLiquidacao" )
	public Timestamp get_dataLiquidacao() {
		return _dataLiquidacao;
	}
	public void set_dataLiquidacao(Timestamp _dataLiquidacao) {
		this._dataLiquidacao = _dataLiquidacao;
	}
	@Lookup(columnAlias = "tr", column = "valor_recebido",  alias="_valorRecebido" )
	public Double get_valorRecebido() {
		return _valorRecebido;
	}
	public void set_valorRecebido(Double _valorRecebido) {
		this._valorRecebido = _valorRecebido;
	}
	@Lookup(columnAlias = "tr", column = "valor_encargos",  alias="_valorEncargos" )
	public Double get_valorEncargos() {
		return _valorEncargos;
	}
	public void set_valorEncargos(Double _valorEncargos) {
		this._valorEncargos = _valorEncargos;
	}
	@Lookup(columnAlias = "tr", column = "valor_descontos",  alias="_valorDescontos" )
	public Double get_valorDescontos() {
		return _valorDescontos;
	}
	public void set_valorDescontos(Double _valorDescontos) {
		this._valorDescontos = _valorDescontos;
	}
	/**
	 * Unlike the receipt amounts above, the original and current values come from the transaction
	 * alias t, so several receipts of one transaction carry the same figures.
	 */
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
	@Field("id_consolidacao_financeira")
	public Integer getIdConsolidacaoFinanceira() {
		return idConsolidacaoFinanceira;
	}
	public void setIdConsolidacaoFinanceira(Integer idConsolidacaoFinanceira) {
		this.idConsolidacaoFinanceira = idConsolidacaoFinanceira;
	}
	/**
	 * Name from tb_perfil, reached through the transaction's id_pagador.
	 */
	@Lookup(columnAlias = "pf", column = "nome",  alias="_nome" )
	public String get_nome() {
		return _nome;
	}
	public void set_nome(String _nome) {
		this._nome = _nome;
	}
	/**
	 * The due date is a java.sql.Date, a day value, while the receipt dates above are Timestamps.
	 */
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

}

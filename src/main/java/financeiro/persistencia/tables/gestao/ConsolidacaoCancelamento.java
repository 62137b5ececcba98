/*
 * Maps a row of tb_consolidacao_cancelamento, which links a consolidation record directly to one
 * tb_transacao row. It carries that transaction's dates, amounts, state columns and payer name as
 * lookups. Unlike ConsolidacaoBaixa there is no intermediate table: id_transacao is stored here
 * and joined straight to t.
 */
package financeiro.persistencia.tables.gestao;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * Both joins are inner: t by ctc.id_transacao and pf by t.id_pagador. Rows whose transaction or
 * payer profile is missing are left out, and the where clause repeats the first join condition.
 */
@Table(value = "tb_consolidacao_cancelamento", generator = "gen_tb_consolidacao_cancelamento", excludeFields = "id_org")
@QueryDefault(alias = "ctc", from = " tb_consolidacao_cancelamento ctc " + //
        " inner join tb_transacao t on t.id_transacao = ctc.id_transacao" + //
		" inner join tb_perfil pf on pf.id_perfil = t.id_pagador ", //
        where = " t.id_transacao = ctc.id_transacao")
public class ConsolidacaoCancelamento extends Base {
	
	private Integer idConsolidacaoCancelamento;
	private Integer idConsolidacaoFinanceira;
	private Integer idTransacao;
	private String _nome;
	private java.sql.Date _dataCancelamento;
	private java.sql.Date _dataVencimento;
	private String _operacao;
	private String _situacao;
	private String _status;
	private Double _valorOriginal;
	private Double _valor;
	
	@Field(value = "id_consolidacao_cancelamento", isPrimaryKey = true)
	public Integer getIdConsolidacaoCancelamento() {
		return idConsolidacaoCancelamento;
	}

	public void setIdConsolidacaoCancelamento(Integer idConsolidacaoCancelamento) {
		this.idConsolidacaoCancelamento = idConsolidacaoCancelamento;
	}

	@Field(value = "id_transacao")
	public Integer getIdTransacao() {
		return idTransacao;
	}

	public void setIdTransacao(Integer idTransacao) {
		this.idTransacao = idTransacao;
	}
	
	/**
	 * The cancellation date comes from the transaction row (t.data_cancelamento), not from
	 * tb_consolidacao_cancelamento.
	 */
	@Lookup(columnAlias = "t", column = "data_cancelamento", alias = "_dataCancelamento")
	public java.sql.Date get_dataCancelamento() {
		return _dataCancelamento;
	}
	
	public void set_dataCancelamento(java.sql.Date _dataCancelamento) {
		this._dataCancelamento = _dataCancelamento;
	}


	/**
	 * _valorOriginal and _valor are two separate transaction columns, t.valor_original and
	 * t.valor.
	 */
	@Lookup(columnAlias = "t", column = "valor_original", alias = "_valorOriginal")	
	public Double get_valorOriginal() {
		return _valorOriginal;
	}
	
	public void set_valorOriginal(Double _valorOriginal) {
		this._valorOriginal = _valorOriginal;
	}
	
	@Lookup(columnAlias = "t", column = "valor", alias = "_valor")	

	public Double get_valor() {
		return _valor;
	}

	public void set_valor(Double _valor) {
		this._valor = _valor;
	}

	
	
	@Field(value = "id_consolidacao_financeira")
	public Integer getIdConsolidacaoFinanceira() {
		return idConsolidacaoFinanceira;
	}

	public void setIdConsolidacaoFinanceira(Integer idConsolidacaoFinanceira) {
		this.idConsolidacaoFinanceira = idConsolidacaoFinanceira;
	}


	@Lookup(columnAlias = "pf", column = "nome", alias = "_nome")
	public String get_nome() {
		return _nome;
	}
	
	public void set_nome(String _nome) {
		this._nome = _nome;
	}

	/**
	 * Due date of the same transaction; like _dataCancelamento, it holds no time of day.
	 */
	@Lookup(columnAlias = "t", column = "data_vencimento", alias = "_dataVencimento")
	public java.sql.Date get_dataVencimento() {
		return _dataVencimento;
	}
	
	public void set_dataVencimento(java.sql.Date _dataVencimento) {
		this._dataVencimento = _dataVencimento;
	}

	@Lookup(columnAlias = "t", column = "operacao", alias = "_operacao")
	public String get_operacao() {
		return _operacao;
	}

	public void set_operacao(String _operacao) {
		this._operacao = _operacao;
	}

	@Lookup(columnAlias = "t", column = "situacao", alias = "_situacao")
	public String get_situacao() {
		return _situacao;
	}

	public void set_situacao(String _situacao) {
		this._situacao = _situacao;
	}

	/**
	 * _status, _situacao and _operacao all come from t, so they describe the transaction rather
	 * than the link row.
	 */
	@Lookup(columnAlias = "t", column = "status", alias = "_status")
	public String get_status() {
		return _status;
	}

	public void set_status(String _status) {
		this._status = _status;
	}

	
	

}

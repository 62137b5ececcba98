/*
 * Maps a row of tb_consolidacao_baixa, which links a consolidation record to one
 * tb_transacao_baixa row. It adds data from that baixa row, from its transaction and from the
 * paying profile. Its own columns are the key and the two foreign ids; every underscore property
 * is a lookup from the joined aliases bx, t or pf.
 */
package financeiro.persistencia.tables.gestao;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * The joins run cb to bx by id_transacao_baixa, bx to t by id_transacao, and t to pf by
 * id_pagador. All are inner joins, so a row drops out when any link is missing, for example a
 * transaction with no matching pagador profile. The where clause repeats the bx-to-t join
 * condition.
 */
@Table(value = "tb_consolidacao_baixa", generator = "gen_tb_consolidacao_baixa", excludeFields = "id_org")
@QueryDefault(alias = "cb", from = " tb_consolidacao_baixa cb " + //
        " inner join tb_transacao_baixa bx on bx.id_transacao_baixa = cb.id_transacao_baixa" + //
		" inner join tb_transacao t on t.id_transacao = bx.id_transacao" + //
		" inner join tb_perfil pf on pf.id_perfil = t.id_pagador ", //
        where = " t.id_transacao = bx.id_transacao")
public class ConsolidacaoBaixa extends Base {
	
	private Integer idConsolidacaoBaixa;
	private Integer idConsolidacaoFinanceira;
	private Integer idTransacaoBaixa;
	private String _nome;
	private java.sql.Date _dataBaixa;
	private Double _valorBaixa;
	private String _statusBaixa;
	private String _operacao;
	private String _situacao;
	private String _status;
	private Double _valorOriginal;
	private Double _valor;
	@Field(value = "id_consolidacao_baixa", isPrimaryKey = true)
	public Integer getIdConsolidacaoBaixa() {
		return idConsolidacaoBaixa;
	}

	public void setIdConsolidacaoBaixa(Integer idConsolidacaoBaixa) {
		this.idConsolidacaoBaixa = idConsolidacaoBaixa;
	}
	                       
	@Field(value = "id_transacao_baixa")
	public Integer getIdTransacaoBaixa() {
		return idTransacaoBaixa;
	}

	public void setIdTransacaoBaixa(Integer idTransacaoBaixa) {
		this.idTransacaoBaixa = idTransacaoBaixa;
	}

	/**
	 * _valorOriginal and _valor are two transaction columns from t, while the amount of this baixa
	 * itself is _valorBaixa from bx.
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


	/**
	 * Name of the profile that t.id_pagador points to, reached through the pf join.
	 */
	@Lookup(columnAlias = "pf", column = "nome", alias = "_nome")
	public String get_nome() {
		return _nome;
	}
	
	public void set_nome(String _nome) {
		this._nome = _nome;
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
	 * _status comes from the transaction (t.status), while _statusBaixa below comes from the baixa
	 * row (bx.status). They are separate columns and are read independently.
	 */
	@Lookup(columnAlias = "t", column = "status", alias = "_status")
	public String get_status() {
		return _status;
	}

	public void set_status(String _status) {
		this._status = _status;
	}

	
	/**
	 * The date stored on the baixa row; java.sql.Date carries no time of day.
	 */
	@Lookup(columnAlias = "bx", column = "data_baixa", alias = "_dataBaixa")
	public java.sql.Date get_dataBaixa() {
		return _dataBaixa;
	}
	
	public void set_dataBaixa(java.sql.Date _dataBaixa) {
		this._dataBaixa = _dataBaixa;
	}

	
	@Lookup(columnAlias = "bx", column = "valor_baixa", alias = "_valorBaixa")
	public Double get_valorBaixa() {
		return _valorBaixa;
	}
	
	public void set_valorBaixa(Double _valorBaixa) {
		this._valorBaixa = _valorBaixa;
	}

	@Lookup(columnAlias = "bx", column = "status", alias = "_statusBaixa")
	public String get_statusBaixa() {
		return _statusBaixa;
	}
	
	public void set_statusBaixa(String _statusBaixa) {
		this._statusBaixa = _statusBaixa;
	}

}

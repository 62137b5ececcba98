/*
 * Read model summarising readjustment transactions: its default query starts from
 * tb_reajuste_mensalidade_transacao and joins the readjustment, the selecting and applying users,
 * the transaction, its payer profile, organisation, contract, payment plan and physical unit. Only
 * id_reajuste_mensalidade and is_reajustado are declared as fields; every other value is a lookup,
 * several of them aggregates such as count and group_concat, so one bean can stand for many
 * transactions with their values joined into text. _reajusteValorCalculado carries no annotation
 * and is only filled through its setter.
 */
package financeiro.persistencia.tables.reajuste;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * Inner joins drop any row without its creating user, transaction, organisation or payer profile,
 * and the join on tb_perfil also requires t.tipo_pagador = 'PERFIL', so transactions with other
 * payer types never show; contract, plan and physical unit are left joins and may come back null.
 */
@Table(value = "tb_xxx", generator = "gen_xxx", excludeFields = "")
@QueryDefault(
	alias = "rmt",
	from  = " tb_reajuste_mensalidade_transacao rmt " +
			"	inner join tb_reajuste_mensalidade rm on (rm.id_reajuste_mensalidade = rmt.id_reajuste_mensalidade) " +
			"	inner join tb_usuario u_ins on (u_ins.id_usuario = rmt.id_usuario_criacao) " +
			"	left  join tb_usuario u_alt on (u_alt.id_usuario = rmt.id_usuario_alteracao and rmt.is_reajustado = 1) " +
			"	inner join tb_transacao t on (t.id_transacao = rmt.id_transacao) " +
			"	inner join tb_perfil p on (p.id_perfil = t.id_pagador and t.tipo_pagador = 'PERFIL') " +
			"	inner join tb_org o on (o.id_org = t.id_org) " +
			"	left  join tb_contrato con on (con.id_contrato = t.id_contrato) " +
			"	left  join tb_plano_pagamento pp on (pp.id_plano_pagamento = con.id_plano_pagamento) " +
			"	left  join tb_unidade_fisica uf on (uf.id_unidade_fisica = t.id_unidade_fisica) ",
	where = " 1=1 "
)
public class ReajusteMensalidadeTransacaoSintetico extends Base {

	private Integer idReajusteMensalidade;  // Id do reajuste
	private Integer isReajustado;           // Define se a transacao foi reajustada.

	private String  _idsTransacao;         // Ids de transacoes
	private Integer _idPagador;            // Id do responsavel pelas transacoes
	private String  _pagador;              // Nome do responsavel pelas transacoes
	private Integer _qtdParcelas;          // Quantidade de parcelas das transacoes
	private String  _parcelas;             // Parcelas do resumo
	private String  _valorOriginal;        // Valores originais das transacoes
	private String  _valor;                // Valores marcados das transacoes
	private String  _valorReajuste;        // Valores do reajuste
	private String  _planoPagamento;       // Plano de pagamento do contrato das transacoes
	private String  _usuarioSelecao;       // Usuario que selecionou
	private String  _usuarioAplicacao;     // Usuario que executou o reajuste
	private Integer _idOrg;                // Id da Org.
	private String  _org;                  // Organizacao das transacoes

	private String _reajusteValorCalculado; // Valor calculado do reajuste, sem mapeamento no banco

	@Field("id_reajuste_mensalidade")
	public Integer getIdReajusteMensalidade() {
		return idReajusteMensalidade;
	}

	public void setIdReajusteMensalidade(Integer idReajusteMensalidade) {
		this.idReajusteMensalidade = idReajusteMensalidade;
	}

	@Field("is_reajustado")
	public Integer getIsReajustado() {
		return isReajustado;
	}

	public void setIsReajustado(Integer isReajustado) {
		this.isReajustado = isReajustado;
	}

	/**
	 * Joined with a bare comma and without distinct, so ids 10 and 11 give '10,11', and a
	 * transaction repeated by the joins would appear twice.
	 */
	@Lookup(column = "group_concat(t.id_transacao separator ',')", alias = "_idsTransacao")
	public String get_idsTransacao() {
		return _idsTransacao;
	}

	public void set_idsTransacao(String _idsTransacao) {
		this._idsTransacao = _idsTransacao;
	}

	@Lookup(column = "t.id_pagador", alias = "_idPagador")
	public Integer get_idPagador() {
		return _idPagador;
	}

	public void set_idPagador(Integer _idPagador) {
		this._idPagador = _idPagador;
	}

	@Lookup(column = "p.nome", alias = "_pagador")
	public String get_pagador() {
		return _pagador;
	}

	public void set_pagador(String _pagador) {
		this._pagador = _pagador;
	}

	/**
	 * Counts distinct transaction ids, so it can be lower than the number of ids listed in
	 * _idsTransacao when that list repeats one.
	 */
	@Lookup(column = "count(distinct t.id_transacao)", alias = "_qtdParcelas")
	public Integer get_qtdParcelas() {
		return _qtdParcelas;
	}

	public void set_qtdParcelas(Integer _qtdParcelas) {
		this._qtdParcelas = _qtdParcelas;
	}

	@Lookup(column = "group_concat(distinct t.numero_parcela separator ', ')", alias = "_parcelas")
	public String get_parcelas() {
		return _parcelas;
	}

	public void set_parcelas(String _parcelas) {
		this._parcelas = _parcelas;
	}

	/**
	 * Distinct here removes equal amounts, so three installments of the same original value give a
	 * single entry, and the list length need not match _qtdParcelas.
	 */
	@Lookup(column = "group_concat(distinct t.valor_original separator ', ')", alias = "_valorOriginal")
	public String get_valorOriginal() {
		return _valorOriginal;
	}

	public void set_valorOriginal(String _valorOriginal) {
		this._valorOriginal = _valorOriginal;
	}

	@Lookup(column = "group_concat(distinct t.valor separator ', ')", alias = "_valor")
	public String get_valor() {
		return _valor;
	}

	public void set_valor(String _valor) {
		this._valor = _valor;
	}

	/**
	 * Amounts come from rmt.valor_reajuste on the readjustment transaction row, not from the
	 * transaction itself, and are joined with ', ' like the other lists.
	 */
	@Lookup(column = "group_concat(distinct rmt.valor_reajuste separator ', ')", alias = "_valorReajuste")
	public String get_valorReajuste() {
		return _valorReajuste;
	}

	public void set_valorReajuste(String _valorReajuste) {
		this._valorReajuste = _valorReajuste;
	}

	/**
	 * Null when the transaction has no contract or the contract has no payment plan, since both of
	 * those joins are left joins.
	 */
	@Lookup(column = "pp.descricao", alias = "_planoPagamento")
	public String get_planoPagamento() {
		return _planoPagamento;
	}

	public void set_planoPagamento(String _planoPagamento) {
		this._planoPagamento = _planoPagamento;
	}

	@Lookup(column = "u_ins.nome", alias = "_usuarioSelecao")
	public String get_usuarioSelecao() {
		return _usuarioSelecao;
	}

	public void set_usuarioSelecao(String _usuarioSelecao) {
		this._usuarioSelecao = _usuarioSelecao;
	}

	/**
	 * The u_alt join only matches when rmt.is_reajustado = 1, so this name is null for rows whose
	 * is_reajustado is anything else.
	 */
	@Lookup(column = "u_alt.nome", alias = "_usuarioAplicacao")
	public String get_usuarioAplicacao() {
		return _usuarioAplicacao;
	}

	public void set_usuarioAplicacao(String _usuarioAplicacao) {
		this._usuarioAplicacao = _usuarioAplicacao;
	}

	@Lookup(column = "o.id_org", alias = "_idOrg")
	public Integer get_idOrg() {
		return _idOrg;
	}

	public void set_idOrg(Integer _idOrg) {
		this._idOrg = _idOrg;
	}

	@Lookup(column = "o.descricao", alias = "_org")
	public String get_org() {
		return _org;
	}

	public void set_org(String _org) {
		this._org = _org;
	}

	public String get_reajusteValorCalculado() {
		return _reajusteValorCalculado;
	}

	public void set_reajusteValorCalculado(String _reajusteValorCalculado) {
		this._reajusteValorCalculado = _reajusteValorCalculado;
	}

}

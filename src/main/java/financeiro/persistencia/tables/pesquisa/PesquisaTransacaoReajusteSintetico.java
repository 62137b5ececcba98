/*
 * Describes one summary row over the same join set as PesquisaTransacaoReajuste. It pairs payer,
 * physical unit and organization columns with aggregate expressions over the transactions that
 * share them. Most fields with a leading underscore are aggregates: a MySQL group_concat string or
 * a count. The caller must split those strings to get per-transaction values back. Every member is
 * a plain getter or setter.
 */
package financeiro.persistencia.tables.pesquisa;

import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * 1=1 adds no filter, so rows are limited only by the inner joins on organization and payer
 * profile.
 */
@Table(value = "xxx", excludeFields = "")
@QueryDefault(alias = "t", from = 
" tb_transacao t " +
"	inner join tb_org o on (o.id_org = t.id_org) " +
"	inner join tb_perfil p on (p.id_perfil = t.id_pagador and t.tipo_pagador = 'PERFIL') " +
"	left  join tb_perfil res on (res.id_perfil = t.id_responsavel) " +
"	left  join tb_contrato con on (con.id_contrato = t.id_contrato) " +
"	left  join tb_plano_pagamento pp on (pp.id_plano_pagamento = con.id_plano_pagamento) " +
"	left  join tb_boleto b on (b.id_boleto = t.id_boleto_ativo and b.status <> 'CANCELADO') " +
"	left  join tb_metodo_recebimento mr on (b.id_metodo_recebimento = mr.id_metodo_recebimento) " +
"	left  join tb_unidade_fisica uf on (uf.id_unidade_fisica = t.id_unidade_fisica) " +
"	left  join tb_empresa_cobranca_transacao ect on (ect.id_transacao = t.id_transacao) " +
"	left  join tb_empresa_cobranca ec on (ect.id_empresa_cobranca = ec.id_empresa_cobranca) "
, where = " 1=1 ")
public class PesquisaTransacaoReajusteSintetico extends Base {
	
	private String _idsTransacao;
	
	private Integer idPagador;
	private String pagador;
	private Integer _qtdParcelas;
	private String _parcelas;
	private String _valorOriginal;
	private String _valor;
	private String _planoPagamento;
	private Integer idUnidadeFisica;
	private String unidadeFisica;
	private String cpfCnpjPagador;
	private String emailPagador;
	private String emailStatusPagador;
	private String organizacao;

	/**
	 * The ids are joined with a bare comma and no space, so splitting on ',' gives them back. For
	 * example, transactions 10, 11 and 12 in one group read as "10,11,12".
	 */
	@Lookup(column = "group_concat(t.id_transacao separator ',')", alias = "_idsTransacao")
	public String get_idsTransacao() {
		return _idsTransacao;
	}

	public void set_idsTransacao(String _idsTransacao) {
		this._idsTransacao = _idsTransacao;
	}
	
	/**
	 * Counts distinct transaction ids, not parcel numbers, so a transaction repeated by the agency
	 * join is counted once. For the three ids above the count is 3.
	 */
	@Lookup(column = "count(distinct t.id_transacao)", alias = "_qtdParcelas")
	public Integer get_qtdParcelas() {
		return _qtdParcelas;
	}

	public void set_qtdParcelas(Integer _qtdParcelas) {
		this._qtdParcelas = _qtdParcelas;
	}
	
	/**
	 * The physical unit comes from a left join, so transactions without one give a null id and a
	 * null name.
	 */
	@Lookup(columnAlias = "uf", column = "id_unidade_fisica", alias = "idUnidadeFisica")
	public Integer getIdUnidadeFisica() {
		return idUnidadeFisica;
	}

	public void setIdUnidadeFisica(Integer idUnidadeFisica) {
		this.idUnidadeFisica = idUnidadeFisica;
	}
	
	@Lookup(columnAlias = "uf", column = "nome", alias = "unidadeFisica")
	public String getUnidadeFisica() {
		return unidadeFisica;
	}

	public void setUnidadeFisica(String unidadeFisica) {
		this.unidadeFisica = unidadeFisica;
	}

	/**
	 * distinct drops repeated amounts, so this lists the distinct values, not one value per
	 * transaction, and the list cannot be summed back into a total.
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

	@Lookup(columnAlias = "p", column = "id_perfil", alias = "idPagador")
	public Integer getIdPagador() {
		return idPagador;
	}

	public void setIdPagador(Integer idPagador) {
		this.idPagador = idPagador;
	}

	@Lookup(columnAlias = "p", column = "nome", alias = "pagador")
	public String getPagador() {
		return pagador;
	}

	public void setPagador(String pagador) {
		this.pagador = pagador;
	}

	@Lookup(column = "IF (p.tipo_pessoa = 'JURIDICA', mask_cnpj(p.cnpj), mask_cpf(p.cpf))", alias = "cpfCnpjPagador")
	public String getCpfCnpjPagador() {
		return cpfCnpjPagador;
	}

	public void setCpfCnpjPagador(String cpfCnpjPagador) {
		this.cpfCnpjPagador = cpfCnpjPagador;
	}

	@Lookup(columnAlias = "p", column = "email", alias = "emailPagador")
	public String getEmailPagador() {
		return emailPagador;
	}

	public void setEmailPagador(String emailPagador) {
		this.emailPagador = emailPagador;
	}

	@Lookup(columnAlias = "p", column = "email_status", alias = "emailStatusPagador")
	public String getEmailStatusPagador() {
		return emailStatusPagador;
	}

	public void setEmailStatusPagador(String emailStatusPagador) {
		this.emailStatusPagador = emailStatusPagador;
	}
	
	@Lookup(columnAlias = "o", column = "descricao", alias = "organizacao")
	public String getOrganizacao() {
		return organizacao;
	}

	public void setOrganizacao(String organizacao) {
		this.organizacao = organizacao;
	}

	/**
	 * Also distinct: parcels numbered "1", "2" and "2" yield the two values 1 and 2, separated by
	 * ', '.
	 */
	@Lookup(column = "group_concat(distinct t.numero_parcela separator ', ')", alias = "_parcelas")
	public String get_parcelas() {
		return _parcelas;
	}

	public void set_parcelas(String _parcelas) {
		this._parcelas = _parcelas;
	}
	
	/**
	 * Unlike the other underscore fields this is not aggregated. It is the plain pp.descricao,
	 * which is null when there is no contract or plan.
	 */
	@Lookup(column = "pp.descricao", alias = "_planoPagamento")
	public String get_planoPagamento() {
		return _planoPagamento;
	}

	public void set_planoPagamento(String _planoPagamento) {
		this._planoPagamento = _planoPagamento;
	}

}

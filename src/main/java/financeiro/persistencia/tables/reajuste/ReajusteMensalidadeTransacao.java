/*
 * Maps tb_reajuste_mensalidade_transacao, the row tying one adjustment record to one transaction
 * with an is_reajustado flag and a valor_reajuste. Only those columns and the key are @Field
 * properties; the default query joins the transaction, its payer profile, organisation, contract,
 * payment plan and the creating and altering users to fill read-only @Lookup values for listing.
 * The second constructor prepares a row by filling the stored columns and passing the user and
 * insert flag on to Base.
 */
package financeiro.persistencia.tables.reajuste;

import base.persistencia.tables.permissoes.Usuario;

import java.sql.Date;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * The payer join is inner and requires t.tipo_pagador = 'PERFIL', so links to transactions with
 * any other payer type are not listed; contract, payment plan and tb_unidade_fisica are left joins
 * and may be absent.
 */
@Table(value = "tb_reajuste_mensalidade_transacao", generator = "gen_tb_reajuste_mensalidade_transacao", excludeFields = "")
@QueryDefault(
		alias = "rmt",
		from =   " tb_reajuste_mensalidade_transacao rmt " +
				"\tinner join tb_reajuste_mensalidade rm on (rm.id_reajuste_mensalidade = rmt.id_reajuste_mensalidade) " + 		
				"\tinner join tb_usuario u_ins on (u_ins.id_usuario = rmt.id_usuario_criacao) " +
				"\tleft  join tb_usuario u_alt on (u_alt.id_usuario = rmt.id_usuario_alteracao and rmt.is_reajustado = 1) " +
				"\tinner join tb_transacao t on (t.id_transacao = rmt.id_transacao) " +
				"\tinner join tb_perfil p on (p.id_perfil = t.id_pagador and t.tipo_pagador = 'PERFIL') " +
				"\tinner join tb_org o on (o.id_org = t.id_org) " +
				"\tleft  join tb_contrato con on (con.id_contrato = t.id_contrato) " +
				"\tleft  join tb_plano_pagamento pp on (pp.id_plano_pagamento = con.id_plano_pagamento) " +
				"\tleft  join tb_unidade_fisica uf on (uf.id_unidade_fisica = t.id_unidade_fisica) ",		
		where = " 1=1 "
		)
public class ReajusteMensalidadeTransacao extends Base {

	private Integer idReajusteMensalidadeTransacao;
	private Integer idReajusteMensalidade;
	private Integer idTransacao;
	/**
	 * The value 1 is the one the default query tests: only then is u_alt joined, so
	 * _usuarioAplicacao is null for every other value, null included.
	 */
	private Integer isReajustado;
	private Double valorReajuste;
	
	private String _numeroParcela;
	private Integer _idPagador;
	private String _pagador;
	private String _situacao;
	private Double _valorOriginal;
	private Double _valor;
	private Integer _idReferencia;
	private String _tipoReferencia;
	private Date _dataVencimento;
	private Date _dataCompetencia;
	private String _planoPagamento;
	private String _usuarioSelecao;
	private String _usuarioAplicacao;
	
	private String _org;
	private Double _reajusteValorCalculado;
  
	/**
	 * Leaves every field null; the other constructor is the one that fills stored columns and user
	 * data.
	 */
	public ReajusteMensalidadeTransacao() {
		
	}
	
	/**
	 * Assigns the five stored columns in parameter order, then calls the inherited setDadosBasicos
	 * with usuario and insert; isReajustado is taken as given, so pass 1 for the applying user to
	 * show through the default query.
	 */
	public ReajusteMensalidadeTransacao(Integer idReajusteMensalidadeTransacao, Integer idReajusteMensalidade, Integer idTransacao,
			Integer isReajustado, Double valorReajuste, Usuario usuario, boolean insert) {

		this.idReajusteMensalidadeTransacao = idReajusteMensalidadeTransacao;
		this.idReajusteMensalidade = idReajusteMensalidade;
		this.idTransacao = idTransacao;
		this.isReajustado = isReajustado;
		this.valorReajuste = valorReajuste;
		super.setDadosBasicos(usuario, insert);
	}

	@Field(value = "id_reajuste_mensalidade_transacao", isPrimaryKey = true)
	public Integer getIdReajusteMensalidadeTransacao() {
		return idReajusteMensalidadeTransacao;
	}
	public void setIdReajusteMensalidadeTransacao(Integer idReajusteMensalidadeTransacao) {
		this.idReajusteMensalidadeTransacao = idReajusteMensalidadeTransacao;
	}
	
	@Field(value = "id_reajuste_mensalidade")
	public Integer getIdReajusteMensalidade() {
		return idReajusteMensalidade;
	}
	public void setIdReajusteMensalidade(Integer idReajusteMensalidade) {
		this.idReajusteMensalidade = idReajusteMensalidade;
	}
	
	@Field(value = "id_transacao")
	public Integer getIdTransacao() {
		return idTransacao;
	}
	public void setIdTransacao(Integer idTransacao) {
		this.idTransacao = idTransacao;
	}
	
	@Field(value = "is_reajustado")
	public Integer getIsReajustado() {
		return isReajustado;
	}
	public void setIsReajustado(Integer isReajustado) {
		this.isReajustado = isReajustado;
	}
	
	/**
	 * Held on this link row, apart from the transaction's own valor and valor_original exposed by
	 * _valor and _valorOriginal.
	 */
	@Field(value = "valor_reajuste")
	public Double getValorReajuste() {
		return valorReajuste;
	}
	public void setValorReajuste(Double valorReajuste) {
		this.valorReajuste = valorReajuste;
	}
	
	@Lookup(column = "t.numero_parcela", alias = "_numeroParcela")
	public String get_numeroParcela() {
		return _numeroParcela;
	}
	public void set_numeroParcela(String _numeroParcela) {
		this._numeroParcela = _numeroParcela;
	}
	
	@Lookup(column = "t.id_pagador", alias = "_idPagador")
	public Integer get_idPagador() {
		return _idPagador;
	}
	public void set_idPagador(Integer _idPagador) {
		this._idPagador = _idPagador;
	}
	
	/**
	 * Taken from tb_perfil via t.id_pagador, which the default query joins only for payer type
	 * PERFIL.
	 */
	@Lookup(column = "p.nome", alias = "_pagador")
	public String get_pagador() {
		return _pagador;
	}
	public void set_pagador(String _pagador) {
		this._pagador = _pagador;
	}
	
	@Lookup(column = "t.situacao", alias = "_situacao")
	public String get_situacao() {
		return _situacao;
	}
	public void set_situacao(String _situacao) {
		this._situacao = _situacao;
	}
	
	@Lookup(column = "t.valor_original", alias = "_valorOriginal")
	public Double get_valorOriginal() {
		return _valorOriginal;
	}
	public void set_valorOriginal(Double _valorOriginal) {
		this._valorOriginal = _valorOriginal;
	}
	
	@Lookup(column = "t.valor", alias = "_valor")
	public Double get_valor() {
		return _valor;
	}
	public void set_valor(Double _valor) {
		this._valor = _valor;
	}
	
	@Lookup(column = "t.id_referencia", alias = "_idReferencia")
	public Integer get_idReferencia() {
		return _idReferencia;
	}
	public void set_idReferencia(Integer _idReferencia) {
		this._idReferencia = _idReferencia;
	}
	
	@Lookup(column = "t.tipo_referencia", alias = "_tipoReferencia")
	public String get_tipoReferencia() {
		return _tipoReferencia;
	}
	public void set_tipoReferencia(String _tipoReferencia) {
		this._tipoReferencia = _tipoReferencia;
	}
	
	@Lookup(column = "t.data_vencimento", alias = "_dataVencimento")
	public Date get_dataVencimento() {
		return _dataVencimento;
	}
	public void set_dataVencimento(Date _dataVencimento) {
		this._dataVencimento = _dataVencimento;
	}
	
	@Lookup(column = "t.data_competencia", alias = "_dataCompetencia")
	public Date get_dataCompetencia() {
		return _dataCompetencia;
	}
	public void set_dataCompetencia(Date _dataCompetencia) {
		this._dataCompetencia = _dataCompetencia;
	}
	
	/**
	 * Comes through two left joins, contract then payment plan, so it is null when the transaction
	 * has no contract or the contract has no plan.
	 */
	@Lookup(column = "pp.descricao", alias = "_planoPagamento")
	public String get_planoPagamento() {
		return _planoPagamento;
	}
	public void set_planoPagamento(String _planoPagamento) {
		this._planoPagamento = _planoPagamento;
	}
	
	/**
	 * Name of the user in id_usuario_criacao; that join is inner, so a link row whose creator is
	 * not in tb_usuario is not listed.
	 */
	@Lookup(column = "u_ins.nome", alias = "_usuarioSelecao")
	public String get_usuarioSelecao() {
		return _usuarioSelecao;
	}
	public void set_usuarioSelecao(String _usuarioSelecao) {
		this._usuarioSelecao = _usuarioSelecao;
	}
	
	/**
	 * Name of the user in id_usuario_alteracao, filled only when is_reajustado is 1.
	 */
	@Lookup(column = "u_alt.nome", alias = "_usuarioAplicacao")
	public String get_usuarioAplicacao() {
		return _usuarioAplicacao;
	}
	public void set_usuarioAplicacao(String _usuarioAplicacao) {
		this._usuarioAplicacao = _usuarioAplicacao;
	}

	@Lookup(column = "o.descricao", alias = "_org")
	public String get_org() {
		return _org;
	}
	public void set_org(String _org) {
		this._org = _org;
	}
	
	public Double get_reajusteValorCalculado() {
		return _reajusteValorCalculado;
	}
	public void set_reajusteValorCalculado(Double _reajusteValorCalculado) {
		this._reajusteValorCalculado = _reajusteValorCalculado;
	}
}

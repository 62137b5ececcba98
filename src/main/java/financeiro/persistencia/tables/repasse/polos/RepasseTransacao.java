/*
 * Maps one row of tb_repasse_transacao: a repasse entry linked to a receipt, a plan account and a
 * polo account. It holds the paid amount, the taxation and repasse percentages, the base and
 * repasse values, a protest value, an operation, payment and movement dates, and the reference the
 * percentage came from. Stored columns come from @Field getters. The three underscore-prefixed
 * properties are read through @Lookup from tables joined in @QueryDefault. The class only holds
 * values: none of its methods computes valorRepasse or any other amount from the rest, so that
 * arithmetic and its rounding happen elsewhere.
 */
package financeiro.persistencia.tables.repasse.polos;

import java.sql.Date;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * The join chain runs from rt to pl, rpc and tr, then to t through tr and to rc through rpc, all
 * inner. A row lacking any of these links is therefore absent from default queries. Only
 * tb_usuario is left-joined, so rows with no matching id_usuario_criacao still appear, with
 * _usuarioCriacao null. Table t is reached through the receipt, not through rt.id_transacao.
 */
@Table(value = "tb_repasse_transacao", generator = "gen_tb_repasse_transacao", excludeFields = "")
@QueryDefault(alias = "rt", 
from = " tb_repasse_transacao rt " + 
" inner join tb_plano_conta pl " + 
"\t\t\t\ton (pl.id_plano_conta = rt.id_plano_conta) " + 
" inner join tb_repasse_polo_conta rpc " + 
"\t\ton (rpc.id_repasse_polo_conta = rt.id_repasse_polo_conta) " + 
" inner join tb_transacao_recebimento tr " + 
"\t\ton (tr.id_transacao_recebimento = rt.id_transacao_recebimento) " + 
" inner join tb_transacao t " + 
"\t\t\t\t\ton (t.id_transacao = tr.id_transacao) " + 
" inner join tb_repasse_conta rc " + 
"\t\t\t\ton (rc.id_repasse_conta = rpc.id_repasse_conta) " + 
" left join tb_usuario u " + 
"\t\t\t\t\t\ton (u.id_usuario = rt.id_usuario_criacao) ",
where = " 1=1 "
)
public class RepasseTransacao extends Base{
	private Integer idRepasseTransacao;
	/**
	 * idTransacao and idTransacaoRecebimento are stored separately, and the default query joins t
	 * by way of tr, so the two ids are never checked against each other here.
	 */
	private Integer idTransacao;
	private Integer idTransacaoRecebimento;
	private Integer idRepassePeriodo;
	private Integer idRepassePoloConta;
	private Integer idPlanoConta;
	private Integer idOrganizacao;
	/**
	 * Amounts and percentages are Double, so they carry binary floating-point rounding, and the
	 * setters accept any value, including null or negative, with no range check.
	 */
	private Double valorPago;
	private Double percentualTributacao;
	private Double valorBaseCalculo;
	private Double percentual;
	private Double valorRepasse;
	private Double valorProtesto;
	private String operacao;

	/**
	 * java.sql.Date carries only the day, unlike the Timestamp columns of the import log.
	 */
	private Date dataPagamento;
	private Date dataMovimento;
	private Integer idReferenciaPercentual; // id parceiro, aplicacao, unidadefisica ou organizacao
	/**
	 * These are the values for tipoReferenciaPercentual, which says which kind of id
	 * idReferenciaPercentual holds; the setter stores any string unchanged.
	 */
	public static final String PARCEIRO = "PARCEIRO";
	public static final String CURSO_BASE = "CURSO_BASE";
	public static final String ORGANIZACAO = "ORGANIZACAO";
	public static final String UNIDADE_FISICA = "UNIDADE_FISICA";
	private String tipoReferenciaPercentual;
	private String descReferenciaPercentual;
	private String _usuarioCriacao;
	private String _contaDescricao;
	private String _descricaoPlanoConta;
	
	@Field(value = "id_repasse_transacao", isPrimaryKey = true)
	public Integer getIdRepasseTransacao() {
		return idRepasseTransacao;
	}
	public void setIdRepasseTransacao(Integer idRepasseTransacao) {
		this.idRepasseTransacao = idRepasseTransacao;
	}
	@Field("id_transacao")
	public Integer getIdTransacao() {
		return idTransacao;
	}
	public void setIdTransacao(Integer idTransacao) {
		this.idTransacao = idTransacao;
	}
	@Field("id_transacao_recebimento")
	public Integer getIdTransacaoRecebimento() {
		return idTransacaoRecebimento;
	}
	public void setIdTransacaoRecebimento(Integer idTransacaoRecebimento) {
		this.idTransacaoRecebimento = idTransacaoRecebimento;
	}
	@Field("id_repasse_periodo")
	public Integer getIdRepassePeriodo() {
		return idRepassePeriodo;
	}
	public void setIdRepassePeriodo(Integer idRepassePeriodo) {
		this.idRepassePeriodo = idRepassePeriodo;
	}
	@Field("id_repasse_polo_conta")
	public Integer getIdRepassePoloConta() {
		return idRepassePoloConta;
	}
	public void setIdRepassePoloConta(Integer idRepassePoloConta) {
		this.idRepassePoloConta = idRepassePoloConta;
	}
	@Field("id_plano_conta")
	public Integer getIdPlanoConta() {
		return idPlanoConta;
	}
	public void setIdPlanoConta(Integer idPlanoConta) {
		this.idPlanoConta = idPlanoConta;
	}
	@Field("id_organizacao")
	public Integer getIdOrganizacao() {
		return idOrganizacao;
	}
	public void setIdOrganizacao(Integer idOrganizacao) {
		this.idOrganizacao = idOrganizacao;
	}
	@Field("valor_pago")
	public Double getValorPago() {
		return valorPago;
	}
	public void setValorPago(Double valorPago) {
		this.valorPago = valorPago;
	}
	@Field("percentual_tributacao")
	public Double getPercentualTributacao() {
		return percentualTributacao;
	}
	public void setPercentualTributacao(Double percentualTributacao) {
		this.percentualTributacao = percentualTributacao;
	}
	@Field("valor_base_calculo")
	public Double getValorBaseCalculo() {
		return valorBaseCalculo;
	}
	public void setValorBaseCalculo(Double valorBaseCalculo) {
		this.valorBaseCalculo = valorBaseCalculo;
	}
	@Field("percentual")
	public Double getPercentual() {
		return percentual;
	}
	public void setPercentual(Double percentual) {
		this.percentual = percentual;
	}
	@Field("valor_repasse")
	public Double getValorRepasse() {
		return valorRepasse;
	}
	public void setValorRepasse(Double valorRepasse) {
		this.valorRepasse = valorRepasse;
	}
	@Field("valor_protesto")
	public Double getValorProtesto() {
		return valorProtesto;
	}
	public void setValorProtesto(Double valorProtesto) {
		this.valorProtesto = valorProtesto;
	}
	@Field("operacao")
	public String getOperacao() {
		return operacao;
	}
	public void setOperacao(String operacao) {
		this.operacao = operacao;
	}
	@Field("data_pagamento")
	public Date getDataPagamento() {
		return dataPagamento;
	}
	public void setDataPagamento(Date dataPagamento) {
		this.dataPagamento = dataPagamento;
	}
	@Field("data_movimento")
	public Date getDataMovimento() {
		return dataMovimento;
	}
	public void setDataMovimento(Date dataMovimento) {
		this.dataMovimento = dataMovimento;
	}
	
	@Field("id_referencia_percentual")
	public Integer getIdReferenciaPercentual() {
		return idReferenciaPercentual;
	}
	public void setIdReferenciaPercentual(Integer idReferenciaPercentual) {
		this.idReferenciaPercentual = idReferenciaPercentual;
	}
	
	@Field("tipo_referencia_percentual")
	public String getTipoReferenciaPercentual() {
		return tipoReferenciaPercentual;
	}
	public void setTipoReferenciaPercentual(String tipoReferenciaPercentual) {
		this.tipoReferenciaPercentual = tipoReferenciaPercentual;
	}
	@Field("desc_referencia_percentual")
	public String getDescReferenciaPercentual() {
		return descReferenciaPercentual;
	}
	public void setDescReferenciaPercentual(String descReferenciaPercentual) {
		this.descReferenciaPercentual = descReferenciaPercentual;
	}
	
	/**
	 * columnAlias selects the joined table, so this reads u.nome; through the left join it is null
	 * when no user matched.
	 */
	@Lookup(columnAlias = "u", column = "nome", alias = "_usuarioCriacao")
	public String get_usuarioCriacao() {
		return _usuarioCriacao;
	}
	public void set_usuarioCriacao(String _usuarioCriacao) {
		this._usuarioCriacao = _usuarioCriacao;
	}
	
	/**
	 * Both rc and pl have a descricao column, so columnAlias decides which table fills each
	 * lookup: this one reads rc.descricao and the next one reads pl.descricao.
	 */
	@Lookup(columnAlias = "rc", column = "descricao", alias = "_contaDescricao")
	public String get_contaDescricao() {
		return _contaDescricao;
	}
	public void set_contaDescricao(String _contaDescricao) {
		this._contaDescricao = _contaDescricao;
	}
	
	@Lookup(columnAlias = "pl", column = "descricao", alias = "_descricaoPlanoConta")
	public String get_descricaoPlanoConta() {
		return _descricaoPlanoConta;
	}
	public void set_descricaoPlanoConta(String _descricaoPlanoConta) {
		this._descricaoPlanoConta = _descricaoPlanoConta;
	}
	
}

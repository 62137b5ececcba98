/*
 * Search row for transactions that have a retention guide on a service invoice. It reuses the
 * transaction search properties of its superclass and adds the guide's ids, total, net and
 * deduction amounts, per-tax rates and amounts, the invoice description and the guide's situation.
 * The class-level query aggregates each transaction's items in a derived table and takes optional
 * slip, active receipt and purchase-instalment data through left joins. It requires a guide and
 * its invoice through inner joins. Every getter added here reads a column of nfgr, except the
 * invoice description, which comes from nfs.
 */
package financeiro.persistencia.tables.pesquisa;

import financeiro.persistencia.tables.nsfe.NotaFiscalGuiaRetencaoSituacaoEnum;

import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;

/**
 * The derived table ti groups items per transaction. nr_itens counts distinct items, and
 * valor_convenios sums, rounded to two places, the values of items that carry a convenio.
 * descricao puts a non-blank motivo and ' - ' before the distinct item descriptions, joined by
 * commas. For example, motivo 'Acordo' with items 'Mensalidade' and 'Taxa' gives 'Acordo -
 * Mensalidade,Taxa', and a convenio item of 100 beside a plain item of 50 gives 100.00. Text put
 * in place of <WHERE_SUB_QUERY> filters items before grouping, so it changes these aggregates, not
 * only which rows appear.
 */
@Table(value = "tb_transacao", excludeFields = "")
@QueryDefault(alias = "t"
,from = " tb_org o, tb_perfil p" + 
", (select ti.id_transacao" + 
", count(distinct ti.id_transacao_item) nr_itens" + 
", convert( concat( if(t.motivo is null or trim(t.motivo) = '', '', concat(t.motivo, ' - ')), group_concat(distinct ti.descricao)) using latin1) descricao" + 
", round(sum(if(ti.id_convenio is not null, ti.valor, 0)),2) valor_convenios" + 
", convert((group_concat(distinct concat(pc.descricao, ' (', pc.codigo, ')') separator ', ') ) using latin1) plano_conta" + 
" from tb_plano_conta pc, tb_transacao_item ti, tb_transacao t" + 
" where ti.id_transacao = t.id_transacao" + 
" and ti.id_plano_conta = pc.id_plano_conta" +
" <WHERE_SUB_QUERY>"  +
" group by t.id_transacao) ti, tb_transacao t " + 
" left join tb_perfil res " + 
"\t\t\t\ton (res.id_perfil = t.id_responsavel) " + 
" left join tb_contrato con " + 
"\t\t\ton (con.id_contrato = t.id_contrato) " + 
" left join tb_plano_pagamento pp " + 
"\t\ton (pp.id_plano_pagamento = con.id_plano_pagamento)" +
" left join tb_boleto b " + 
" \t\t\t\ton (b.id_boleto = t.id_boleto_ativo and b.status <> 'CANCELADO' )" +
" left join tb_metodo_recebimento mr " +
"\ton (b.id_metodo_recebimento = mr.id_metodo_recebimento)" +
" left join tb_transacao_recebimento tr " +
"\ton tr.id_transacao = t.id_transacao and tr.status = \'ATIVO\'" +
" left join tb_agencia_conta acr " + 
"\t\ton acr.id_agencia_conta = tr.id_agencia_conta" +
" left join tb_tipo_recebimento tpr " + 
"\t\ton tpr.id_tipo_recebimento = tr.id_tipo_recebimento" +
" left join tb_compra_parcela cop" + 
"\t\ton cop.id_transacao = t.id_transacao" + 
" join tb_nota_fiscal_guia_retencao nfgr on (nfgr.id_transacao = t.id_transacao)" +
" join tb_nota_fiscal_servico nfs on (nfs.id_nota_fiscal_servico = nfgr.id_nota_fiscal_servico) "

,where = " o.id_org = t.id_org " + 
" and p.id_perfil = t.id_pagador " + 
" and t.id_transacao = ti.id_transacao"

)
public class PesquisaNotaFiscalGuiaRetencao extends PesquisaTransacao implements INotaFiscalGuiaRetencao {
	
	// nfgr and nfs are inner joins, so only transactions with a guide appear, and a transaction
	// with two guides yields two rows that differ here. The left joins to active receipts and
	// purchase instalments likewise repeat a row for each match. Slips join only when not
	// CANCELADO, and receipts only when ATIVO.
	private Integer idNotaFiscalGuiaRetencao;
	private Integer idNotaFiscalServico;
	private Integer idNotaFiscal;
	// Total, net and deduction amounts are read straight from their own nfgr columns; nothing in
	// this class computes one from the others.
	private Double valorLiquido;
	private Double valorTotal;
	private Double valorDeducoes;
	// Each tax has a rate and an amount stored as separate nullable columns, so a rate can be
	// present while its amount is null, or the reverse.
	private Double aliquotaInss;
	private Double aliquotaPis;
	private Double aliquotaCofins;
	private Double aliquotaCsll;
	private Double aliquotaIrrf;
	private Double aliquotaIcms;
	private Double aliquotaIss;
	private Double valorInss;
	private Double valorPis;
	private Double valorCofins;
	private Double valorCsll;
	private Double valorIrrf;
	private Double valorIcms;
	private Double valorIss;
	// Mapped from its own column valor_iss_retido, apart from valorIss.
	private Double valorIssRetido;
	// Holds the invoice's descricao text, not an id; the invoice id is idNotaFiscalServico.
	private String _notaFiscalServico;
	// Typed as NotaFiscalGuiaRetencaoSituacaoEnum rather than String, unlike the other lookups,
	// and filled from nfgr.situacao.
	private NotaFiscalGuiaRetencaoSituacaoEnum _situacaoGuiaRetencao;
	
	
	
	
	//get e set
	
	@Override
	@Lookup(columnAlias = "nfgr", column = "id_nota_fiscal_guia_retencao", alias = "idNotaFiscalGuiaRetencao")
	public Integer getIdNotaFiscalGuiaRetencao() {
		// Implements INotaFiscalGuiaRetencao, so code holding only that interface can read and set
		// the guide id.
		return this.idNotaFiscalGuiaRetencao;
	}

	@Override
	public void setIdNotaFiscalGuiaRetencao(Integer idNotaFiscalGuiaRetencao) {
		this.idNotaFiscalGuiaRetencao = idNotaFiscalGuiaRetencao;
	}

	// Because nfs is joined on this column, it always equals the joined invoice's
	// id_nota_fiscal_servico in every returned row.
	@Lookup(columnAlias = "nfgr", column = "id_nota_fiscal_servico", alias = "idNotaFiscalServico")
	public Integer getIdNotaFiscalServico() {
		return idNotaFiscalServico;
	}
	
	public void setIdNotaFiscalServico(Integer idNotaFiscalServico) {
		this.idNotaFiscalServico = idNotaFiscalServico;
	}
	
	@Lookup(columnAlias = "nfgr", column = "id_nota_fiscal", alias = "idNotaFiscal")
	public Integer getIdNotaFiscal() {
		return idNotaFiscal;
	}
	
	public void setIdNotaFiscal(Integer idNotaFiscal) {
		this.idNotaFiscal = idNotaFiscal;
	}
	
	@Lookup(columnAlias = "nfgr", column = "valor_liquido", alias = "valorLiquido")
	public Double getValorLiquido() {
		return valorLiquido;
	}
	
	public void setValorLiquido(Double valorLiquido) {
		this.valorLiquido = valorLiquido;
	}
	
	@Lookup(columnAlias = "nfgr", column = "valor_deducoes", alias = "valorDeducoes")
	public Double getValorDeducoes() {
		return valorDeducoes;
	}
	
	public void setValorDeducoes(Double valorDeducoes) {
		this.valorDeducoes = valorDeducoes;
	}
	
	@Lookup(columnAlias = "nfgr", column = "aliquota_inss", alias = "aliquotaInss")
	public Double getAliquotaInss() {
		return aliquotaInss;
	}
	
	public void setAliquotaInss(Double aliquotaInss) {
		this.aliquotaInss = aliquotaInss;
	}
	
	@Lookup(columnAlias = "nfgr", column = "aliquota_icms", alias = "aliquotaIcms")
	public Double getAliquotaIcms() {
		return aliquotaIcms;
	}
	
	public void setAliquotaIcms(Double aliquotaIcms) {
		this.aliquotaIcms = aliquotaIcms;
	}
	
	@Lookup(columnAlias = "nfgr", column = "aliquota_pis", alias = "aliquotaPis")
	public Double getAliquotaPis() {
		return aliquotaPis;
	}
	
	public void setAliquotaPis(Double aliquotaPis) {
		this.aliquotaPis = aliquotaPis;
	}
	
	@Lookup(columnAlias = "nfgr", column = "aliquota_cofins", alias = "aliquotaCofins")
	public Double getAliquotaCofins() {
		return aliquotaCofins;
	}
	
	public void setAliquotaCofins(Double aliquotaCofins) {
		this.aliquotaCofins = aliquotaCofins;
	}
	
	@Lookup(columnAlias = "nfgr", column = "aliquota_csll", alias = "aliquotaCsll")
	public Double getAliquotaCsll() {
		return aliquotaCsll;
	}
	
	public void setAliquotaCsll(Double aliquotaCsll) {
		this.aliquotaCsll = aliquotaCsll;
	}
	
	@Lookup(columnAlias = "nfgr", column = "aliquota_irrf", alias = "aliquotaIrrf")
	public Double getAliquotaIrrf() {
		return aliquotaIrrf;
	}
	
	public void setAliquotaIrrf(Double aliquotaIrrf) {
		this.aliquotaIrrf = aliquotaIrrf;
	}
	
	@Lookup(columnAlias = "nfgr", column = "valor_inss", alias = "valorInss")
	public Double getValorInss() {
		return valorInss;
	}
	
	public void setValorInss(Double valorInss) {
		this.valorInss = valorInss;
	}
	
	@Lookup(columnAlias = "nfgr", column = "valor_pis", alias = "valorPis")
	public Double getValorPis() {
		return valorPis;
	}
	
	public void setValorPis(Double valorPis) {
		this.valorPis = valorPis;
	}
	
	@Lookup(columnAlias = "nfgr", column = "valor_cofins", alias = "valorCofins")
	public Double getValorCofins() {
		return valorCofins;
	}
	
	public void setValorCofins(Double valorCofins) {
		this.valorCofins = valorCofins;
	}
	
	@Lookup(columnAlias = "nfgr", column = "valor_csll", alias = "valorCsll")
	public Double getValorCsll() {
		return valorCsll;
	}
	
	public void setValorCsll(Double valorCsll) {
		this.valorCsll = valorCsll;
	}
	
	@Lookup(columnAlias = "nfgr", column = "valor_irrf", alias = "valorIrrf")
	public Double getValorIrrf() {
		return valorIrrf;
	}
	
	public void setValorIrrf(Double valorIrrf) {
		this.valorIrrf = valorIrrf;
	}
	
	@Lookup(columnAlias = "nfgr", column = "valor_icms", alias = "valorIcms")
	public Double getValorIcms() {
		return valorIcms;
	}
	
	public void setValorIcms(Double valorIcms) {
		this.valorIcms = valorIcms;
	}
	
	@Lookup(columnAlias = "nfgr", column = "aliquota_iss", alias = "aliquotaIss")
	public Double getAliquotaIss() {
		return aliquotaIss;
	}
	
	public void setAliquotaIss(Double aliquotaIss) {
		this.aliquotaIss = aliquotaIss;
	}
	
	@Lookup(columnAlias = "nfgr", column = "valor_iss", alias = "valorIss")
	public Double getValorIss() {
		return valorIss;
	}
	
	public void setValorIss(Double valorIss) {
		this.valorIss = valorIss;
	}
	
	@Lookup(columnAlias = "nfgr", column = "valor_total", alias = "valorTotal")
	public Double getValorTotal() {
		return valorTotal;
	}
	
	public void setValorTotal(Double valorTotal) {
		this.valorTotal = valorTotal;
	}
	
	@Lookup(columnAlias = "nfgr", column = "valor_iss_retido", alias = "valorIssRetido")
	public Double getValorIssRetido() {
		return valorIssRetido;
	}
	
	public void setValorIssRetido(Double valorIssRetido) {
		this.valorIssRetido = valorIssRetido;
	}

	@Lookup(columnAlias = "nfs", column = "descricao", alias = "_notaFiscalServico")
	public String get_notaFiscalServico() {
		return _notaFiscalServico;
	}

	public void set_notaFiscalServico(String _notaFiscalServico) {
		this._notaFiscalServico = _notaFiscalServico;
	}

	@Lookup(columnAlias = "nfgr", column = "situacao", alias = "_situacaoGuiaRetencao")
	public NotaFiscalGuiaRetencaoSituacaoEnum get_situacaoGuiaRetencao() {
		return _situacaoGuiaRetencao;
	}

	public void set_situacaoGuiaRetencao(NotaFiscalGuiaRetencaoSituacaoEnum _situacaoGuiaRetencao) {
		this._situacaoGuiaRetencao = _situacaoGuiaRetencao;
	}
}

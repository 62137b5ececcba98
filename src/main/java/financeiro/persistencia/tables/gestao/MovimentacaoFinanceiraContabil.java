/*
 * Loads transaction items with their accounting movements into a search bean and turns those
 * movements into amounts such as gross, net, paid, written off and balance. Each getter's @Lookup
 * names the column or SQL expression that fills the property under its alias, and the default
 * query supplies the table aliases these expressions use. Overridden inherited getters point
 * parent properties at this query's tables, or at null or a constant where a value does not apply
 * here. Once a row is loaded, calcValidaMovimentacao compares the totals with the transaction's
 * original and current values and records any mismatch in validaCentroCusto.
 */
package financeiro.persistencia.tables.gestao;

import base.beansutils.FinanceiroUtil;

import financeiro.persistencia.tables.pesquisa.PesquisaTransacao;

import java.sql.Date;
import java.sql.Timestamp;

import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;

/**
 * Inner joins require each transaction to have an item, an account for that item, a payer profile
 * and an org, so rows without these drop out. Left joins keep items that have no movement, boleto,
 * cost center or physical unit. Movements must match both the transaction and the item. A cost
 * center allocation is joined only when a movement references it, and a boleto is joined only when
 * its status is not CANCELADO. The pc and pc_item aliases both join the item's own account row.
 */
@Table(value = "tb_transacao", 
excludeFields = "")
@QueryDefault(alias = "t", 
from = " tb_transacao t "
		+ "  inner join tb_transacao_item ti "
		+ "\t\t\ton ti.id_transacao = t.id_transacao"
		+ "  inner join tb_plano_conta pc_item "
		+ "\t\ton pc_item.id_plano_conta = ti.id_plano_conta"
		+ "  inner join tb_perfil p "
		+ "\t\t\t\t\ton p.id_perfil = t.id_pagador"
		+ "  inner join tb_org o "
		+ "\t\t\t\t\ton o.id_org = t.id_org"
		+ "  left join tb_perfil res "
		+ "\t\t\t\ton res.id_perfil = t.id_responsavel"
		+ "  left join tb_movimento_contabil mov "
		+ "\ton mov.id_transacao = t.id_transacao "
		+ "\t\t\t\t\t\t\t\t\t\t\tand mov.id_transacao_item = ti.id_transacao_item"
		+ "\tleft join tb_boleto b  "
		+ "\t\t\t\t\ton (b.id_boleto = t.id_boleto_ativo and b.status <> 'CANCELADO' ) "
		+ "  left join tb_plano_conta pc "
		+ "            on pc.id_plano_conta = ti.id_plano_conta"
		+ "  left join tb_transacao_centro_custo tcc "
		+ "on tcc.id_transacao_item = ti.id_transacao_item"
		+ "\t\t\t\t\t\t\t\t\t\t\tand tcc.id_transacao_centro_custo = mov.id_transacao_centro_custo"
		+ "  left join tb_centro_custo cc"
		+ "            on cc.id_centro_custo = tcc.id_centro_custo"
		+ "  left join tb_unidade_fisica uf "
		+ "\t\t\ton (uf.id_unidade_fisica = t.id_unidade_fisica) ", 
where = " o.id_org = t.id_org"
		+ "  and p.id_perfil = t.id_pagador"
		+ "  and t.id_transacao = ti.id_transacao ")
public class MovimentacaoFinanceiraContabil extends PesquisaTransacao implements IMovimentacaoFinanceira{

	
	private Double valorBruto;
	private Double valorLiquido;
	private Date dataBaixa;
	private Double valorBaixa;
	private Integer idCentroCusto;
	private String centroCusto;
	private Integer idTransacaoItem;
	private String operacaoPlanoConta;
	private Double saldo ;
	private Integer idPlanoContaItem;
	private String planoContaItem;
	// Has no @Lookup, so the query never fills it; calcValidaMovimentacao sets it to 0 or 1.
	private Integer validaCentroCusto;
	private Integer qtdeContaContabilNula;
	private Integer idUnidadeFisica;
	private String unidadeFisica;
	private Double valorEncargosBxd;
	private Double valorDescontosBxd;

	@Lookup(column = "id_centro_custo", 
	columnAlias = "cc", alias = "idCentroCusto")
	@Override
	public Integer getIdCentroCusto() {
		return idCentroCusto;
	}
	
	@Override
	public void setIdCentroCusto(Integer idCentroCusto) {
		this.idCentroCusto = idCentroCusto;
	}

	// When several cost center allocations match, distinct descriptions are joined into one string
	// instead of multiplying rows.
	@Lookup(column = "group_concat(distinct cc.descricao)", 
	columnAlias = "", alias = "centroCusto")
	@Override
	public String getCentroCusto() {
		return centroCusto;
	}
	
	@Override
	public void setCentroCusto(String centroCusto) {
		this.centroCusto = centroCusto;
	}
	
	@Lookup(column = "id_transacao_item", columnAlias = "ti", alias = "idTransacaoItem")
	@Override
	public Integer getIdTransacaoItem() {
		return idTransacaoItem;
	}

	@Override
	public void setIdTransacaoItem(Integer idTransacaoItem) {
		this.idTransacaoItem = idTransacaoItem;
	}

	// The constant 1 makes every loaded row count as a single item.
	@Lookup(column = "1", alias = "nrItens", columnAlias = "")
	@Override
	public Integer getNrItens() {
		return super.getNrItens();
	}
	
	@Lookup(column = "descricao", columnAlias = "pc", alias = "planoConta")
	@Override
	public String getPlanoConta() {
		return super.getPlanoConta();
	}
	
	// Convenio movements are summed with their sign flipped, and other movements become null so
	// sum skips them. With no convenio movement the result is null rather than 0.
	@Lookup(column = "round(sum(case when mov.is_convenio = 1 then mov.valor_movimento*(-1) else null end), 2)", columnAlias = "", alias = "valorConvenios")
	@Override
	public Double getValorConvenios() {
		return super.getValorConvenios();
	}
	@Lookup(column = "descricao",columnAlias = "ti", alias = "descricao")
	@Override
	public String getDescricao() {
		return super.getDescricao();
	}
	
	// Selecting null leaves this inherited property empty for every row of this query. The same
	// applies to the other null lookups below.
	@Lookup(column = "null", columnAlias = "", alias = "_idPlanoPagamento")
	@Override
	public Integer get_idPlanoPagamento() {
		return super.get_idPlanoPagamento();
	}
	@Lookup(column = "null", alias = "id_contrato", columnAlias = "")
	@Override
	public Integer getIdContrato() {
		return super.getIdContrato();
	}

	@Lookup(column = "null", alias = "data_remessa", columnAlias = "")
	@Override
	public Date getDataRemessa() {
		return super.getDataRemessa();
	}

	@Lookup(column = "null", alias = "id_boleto", columnAlias = "")
	@Override
	public Integer getIdBoleto() {
		return super.getIdBoleto();
	}

	@Lookup(column = "null", alias = "nosso_numero", columnAlias = "" )
	@Override
	public String getNossoNumero() {
		return super.getNossoNumero();
	}

	@Lookup(column = "null", alias = "metodo_recebimento", columnAlias = "")
	@Override
	public String getMetodoRecebimento() {
		return super.getMetodoRecebimento();
	}

	@Lookup(column = "null", alias = "id_metodo_recebimento", columnAlias = "")
	@Override
	public Integer getIdMetodoRecebimento() {
		return super.getIdMetodoRecebimento();
	}

	@Lookup(column = "null", alias = "arquivo_remessa", columnAlias = "")
	@Override
	public String getArquivoRemessa() {
		return super.getArquivoRemessa();
	}

	// Only movements flagged is_pagto are summed, rounded to two decimals. The result is null when
	// there are none.
	@Lookup(column = "round(sum(case when mov.is_pagto = 1 then mov.valor_movimento else null end), 2)", columnAlias = "", alias = "valorPago")
	@Override
	public Double getValorPago() {
		return super.getValorPago();
	}

	@Lookup(column = "max(case when mov.is_pagto = 1 then mov.data_movimento else null end)", columnAlias = "", alias = "dataPagamento")
	@Override
	public Timestamp getDataPagamento() {
		return super.getDataPagamento();
	}
	// Uses the same expression as dataPagamento, so both hold the latest payment movement date.
	@Lookup(column = "max(case when mov.is_pagto = 1 then mov.data_movimento else null end)", columnAlias = "", alias = "dataLiquidacao")
	@Override
	public Timestamp getDataLiquidacao() {
		return super.getDataLiquidacao();
	}

	// Payment movements feed valorEncargos and valorDescontos. The Bxd variants below take the
	// same columns from write-off (is_baixa) movements instead.
	@Lookup(column = "round(sum(case when mov.is_pagto = 1 then mov.valor_encargos else null end), 2)"
			, columnAlias = "", alias = "valorEncargos")
	@Override
	public Double getValorEncargos() {
		return super.getValorEncargos();
	}

	
	@Lookup(column = "round(sum(case when mov.is_pagto = 1 then mov.valor_descontos else null end), 2)"
				, columnAlias = "", alias = "valorDescontos")
	@Override
	public Double getValorDescontos() {
		return super.getValorDescontos();
	}

	
	
	@Lookup(column = "round(sum(case when mov.is_baixa = 1 then mov.valor_encargos else null end), 2)"
			, columnAlias = "", alias = "valorEncargosBxd")
	@Override
	public Double getValorEncargosBxd() {
		return valorEncargosBxd;
	}
	
	@Override
	public void setValorEncargosBxd(Double valorEncargosBxd) {
		this.valorEncargosBxd = valorEncargosBxd;
	}
	
	@Lookup(column = "round(sum(case when mov.is_baixa = 1 then mov.valor_descontos else null end), 2)"
			, columnAlias = "", alias = "valorDescontosBxd")
	@Override
	public Double getValorDescontosBxd() {
		return valorDescontosBxd;
	}
	
	@Override
	public void setValorDescontosBxd(Double valorDescontosBxd) {
		this.valorDescontosBxd = valorDescontosBxd;
	}
	
	@Lookup(column = "null", alias = "_planoPagamento", columnAlias = "")
	@Override
	public String get_planoPagamento() {
		return super.get_planoPagamento();
	}
	

	// Read directly from the movement row, so it is null for an item that has no matching
	// movement.
	@Lookup(column = "id_transacao_recebimento", alias = "idTransacaoRecebimento",
	columnAlias = "mov"
	       )
	@Override
	public Integer getIdTransacaoRecebimento() {
		return super.getIdTransacaoRecebimento();
	}
	
	@Lookup(column = "op",
	columnAlias = "pc", alias = "operacaoPlanoConta"
			)
	@Override
	public String getOperacaoPlanoConta() {
		return operacaoPlanoConta;
	}

	@Override
	public void setOperacaoPlanoConta(String operacaoPlanoConta) {
		this.operacaoPlanoConta = operacaoPlanoConta;
	}
	
	// Gross movements count positive unless they are financing, which counts negative. The sum
	// flips sign when the movement is flagged as a deducting item. Example: gross 100 plus
	// financing 20 gives 100 - 20 = 80, or -80 if both movements are deducting.
	@Lookup(column = "round(sum((case "
				+ "when mov.is_bruto = 1 and mov.is_financiamento = 0 then mov.valor_movimento "
				+ "\t\t when mov.is_bruto = 1 and mov.is_financiamento = 1 then mov.valor_movimento*(-1) else null end)"
						+ " * (case when mov.is_item_dedutor = 1 then (-1) else 1 end) ), 2)",
	columnAlias = "", alias = "valorBruto"
			)
	@Override
	public Double getValorBruto() {
		return valorBruto;
	}
	
	@Override
	public void setValorBruto(Double valorBruto) {
		this.valorBruto = valorBruto;
	}
	
	// Same as valorBruto, but convenio movements are also subtracted. Example: gross 100 and
	// convenio 15 give 85. Since CASE stops at its first match, a movement that is both gross and
	// convenio counts only by its gross branch.
	@Lookup(column = 
		"round(sum(case "
		 + "when mov.is_bruto = 1 and mov.is_financiamento = 0 then mov.valor_movimento "
		+ "when mov.is_bruto = 1 and mov.is_financiamento = 1 then mov.valor_movimento*(-1) "
		+ "when mov.is_convenio = 1 then mov.valor_movimento*(-1) else null end  "
	+ "* (case when mov.is_item_dedutor = 1 then (-1) else 1 end)), 2)",
	columnAlias = "", alias = "valorLiquido")
	@Override
	public Double getValorLiquido() {
		return valorLiquido;
	}
	
	@Override
	public void setValorLiquido(Double valorLiquido) {
		this.valorLiquido = valorLiquido;
	}

	
	// Latest date among write-off movements. It is null when the item has no write-off.
	@Lookup( column = "max(case when mov.is_baixa = 1 then mov.data_movimento else null end)",
	columnAlias = "", alias = "dataBaixa")
	@Override
	public Date getDataBaixa() {
		return dataBaixa;
	}
	
	@Override
	public void setDataBaixa(Date dataBaixa) {
		this.dataBaixa = dataBaixa;
	}
	
	// Write-off movements that are charges or discounts (is_encargo_desconto = 1) are left out, so
	// only the written-off principal is summed.
	@Lookup(column = "round(sum(case when mov.is_baixa = 1 and mov.is_encargo_desconto = 0 then mov.valor_movimento else null end), 2)",
	columnAlias = "", alias = "valorBaixa")
	@Override
	public Double getValorBaixa() {
		return valorBaixa;
	}
	
	@Override
	public void setValorBaixa(Double valorBaixa) {
		this.valorBaixa = valorBaixa;
	}

	@Lookup( column = "id_plano_conta", columnAlias = "pc_item",
	alias = "idPlanoContaItem")
	@Override
	public Integer getIdPlanoContaItem() {
		return idPlanoContaItem;
	}

	@Override
	public void setIdPlanoContaItem(Integer idPlanoContaItem) {
		this.idPlanoContaItem = idPlanoContaItem;
	}

	@Lookup( column = "descricao", columnAlias = "pc_item",
	alias = "planoContaItem")
	@Override
	public String getPlanoContaItem() {
		return planoContaItem;
	}

	@Override
	public void setPlanoContaItem(String planoContaItem) {
		this.planoContaItem = planoContaItem;
	}

	// Balance equals the net amount (the valorLiquido expression) minus payments minus non-charge
	// write-offs. Each payment or write-off counts as valor_movimento - valor_encargos +
	// valor_descontos. coalesce turns a missing part into 0. Example: net 85 and one payment of 90
	// with 5 in charges gives 85 - (90 - 5 + 0) = 0.
	@Lookup(column = "round("
			+ "\tcoalesce(sum((case when mov.is_bruto = 1 and mov.is_financiamento = 0 then mov.valor_movimento "
					+ "\t\t\t\t\t\twhen mov.is_bruto = 1 and mov.is_financiamento = 1 then mov.valor_movimento*(-1)  "
					+ "\t\t\t\t\twhen mov.is_convenio = 1 then mov.valor_movimento*(-1) else null end)  "
					+ "* (case when mov.is_item_dedutor = 1 then (-1) else 1 end)), 0) - "
			+ "\tcoalesce(sum(case when mov.is_pagto = 1 then (mov.valor_movimento - mov.valor_encargos + mov.valor_descontos) else null end), 0) - "
			+ "\tcoalesce(sum(case when mov.is_baixa = 1 and mov.is_encargo_desconto = 0 then (mov.valor_movimento - mov.valor_encargos + mov.valor_descontos) "
					+ "else null end), 0) , 2)"
			, columnAlias = "", alias = "saldo")
	@Override
	public Double getSaldo() {
		return saldo;
	}
	
	@Override
	public void setSaldo(Double saldo) {
		this.saldo = saldo;
	}
	
	@Override
	public Integer getValidaCentroCusto() {
		return validaCentroCusto;
	}
	
	@Override
	public void setValidaCentroCusto(Integer validaCentroCusto) {
		this.validaCentroCusto = validaCentroCusto;
	}
	
	@Lookup(column = "null", alias = "idCompra", columnAlias = "")
	@Override
	public Integer getIdCompra() {
		return super.getIdCompra();
	}
	
	@Lookup(column = "null", alias = "idCompraParcela", columnAlias = "")
	@Override
	public Integer getIdCompraParcela() {
		return super.getIdCompraParcela();
	}

	// The result depends on getValorOriginal, getValor, valorBruto and valorLiquido, so those must
	// be loaded before this is called.
	@Override
	public void calcValidaMovimentacao() {
		// Null amounts become 0 so they can be rounded and compared. This is why explicit null
		// checks follow: an original value of 0 with no gross movements would otherwise pass.
		double vo = FinanceiroUtil.coalesce(getValorOriginal(), 0.0d);
		double vl = FinanceiroUtil.coalesce(getValor(), 0.0d);
		double bruto = FinanceiroUtil.coalesce(getValorBruto(), 0.0d);
		double liquid = FinanceiroUtil.coalesce(getValorLiquido(), 0.0d);
		
		// Starts from 0 (consistent); any failed check below sets 1. Example: original 100.00
		// against gross 99.99 fails the first test and gives 1.
		setValidaCentroCusto(0);
		// Both sides are rounded to two decimals, so differences smaller than a cent do not count.
		if(FinanceiroUtil.arredondar(vo, 2) != FinanceiroUtil.arredondar(bruto, 2)) {
			setValidaCentroCusto(1);
		}else if(FinanceiroUtil.arredondar(vl, 2) != FinanceiroUtil.arredondar(liquid, 2) ) {
			setValidaCentroCusto(1);
		}else if(getValorBruto() == null) {
			setValidaCentroCusto(1);
		}else if(getValorLiquido() == null) {
			setValidaCentroCusto(1);
		}
	}
	
	// The query selects the constant '1', but this getter always returns null and the setter below
	// discards its argument, so the property stays null on this bean. The same holds for
	// tipoAgenciaConta and tipoPagamento.
	@Lookup(column = "'1'", columnAlias = "", alias = "agenciaConta")
	@Override
	public String getAgenciaConta() {
		return null;
	}

	@Override
	public void setAgenciaConta(String agenciaConta) {
		
	}


	@Lookup(column = "'1'", alias = "tipoAgenciaConta", columnAlias = "")
	@Override
	public String getTipoAgenciaConta() {
		return null;
	}


	@Override
	public void setTipoAgenciaConta(String tipoAgenciaConta) {
	
	}


	@Lookup(column = "'1'", alias = "tipoPagamento", columnAlias = "")
	@Override
	public String getTipoPagamento() {
		return null;
	}


	@Override
	public void setTipoPagamento(String tipoPagamento) {
		
	}

	// Counts all movements of the whole transaction, not only this item, whose credit or debit
	// account is null or empty. The count is exposed under the alias faltaContaContabil. It is 0
	// when every movement has both accounts.
	@Lookup(column = "(select count(id_movimento_contabil) "
			+ " from tb_movimento_contabil mc "
			+ " where mc.id_transacao = t.id_transacao and (mc.conta_credito is null or mc.conta_credito = '' or mc.conta_debito is null or mc.conta_debito = '' ))",
			alias = "faltaContaContabil", columnAlias = "")
	@Override
	public Integer getQtdeContaContabilNula() {
		return qtdeContaContabilNula;
	}


	@Override
	public void setQtdeContaContabilNula(Integer qtdeContaContabilNula) {
		this.qtdeContaContabilNula = qtdeContaContabilNula;
	}
	
	
	// Comes from a left join, so it is null when the transaction has no physical unit; the unit
	// name below behaves the same way.
	@Lookup(column = "id_unidade_fisica", 
	columnAlias = "uf", alias = "idUnidadeFisica")
	@Override
	public Integer getIdUnidadeFisica() {
		return idUnidadeFisica;
	}


	@Override
	public void setIdUnidadeFisica(Integer idUnidadeFisica) {
		this.idUnidadeFisica = idUnidadeFisica;
	}
	@Lookup(column = "nome",
	columnAlias = "uf", alias = "unidadeFisica")
	@Override
	public String getUnidadeFisica() {
		return unidadeFisica;
	}


	@Override
	public void setUnidadeFisica(String unidadeFisica) {
		this.unidadeFisica = unidadeFisica;
	}

	

}

/*
 * Maps one row per transaction item and its active baixa onto a bean for financial-movement
 * reports. The class-level query joins transactions, items, account plans, cost centres, physical
 * units and boletos to the accounting movements (mov) of that baixa. Each @Lookup getter binds one
 * property to a column or SQL expression, and most totals are aggregates over the mov rows.
 * Getters bound to "null" or to constants blank out inherited search fields that do not apply
 * here. After the bean is filled, calcValidaMovimentacao compares the aggregated gross and net
 * amounts with the transaction's own values and sets the validaCentroCusto flag.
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
 * The inner join on tb_transacao_baixa with status 'ATIVO' drops every transaction that has no
 * active baixa. mov is matched on transaction, item and baixa together, so each movement counts
 * toward only one item and one baixa. The where clause repeats conditions the inner joins already
 * enforce, and boletos with status CANCELADO are left out of the boleto join.
 */
@Table(value = "tb_transacao", excludeFields = "")
@QueryDefault(
  alias = "t",
  from = " tb_transacao t  " + 
    " inner join tb_transacao_item ti " +
    "\t\t\ton ti.id_transacao = t.id_transacao " +
    " inner join tb_plano_conta pc_item " +
    "\t\ton pc_item.id_plano_conta = ti.id_plano_conta " +
    " inner join tb_transacao_baixa tb  " + 
    "\t\ton tb.id_transacao = t.id_transacao and tb.status = 'ATIVO' " + 
    " inner join tb_perfil p " +
    "\t\t\t\t\ton p.id_perfil = t.id_pagador " + 
    " inner join tb_org o " +
    "\t\t\t\t\ton o.id_org = t.id_org " +
    " left join tb_perfil res " +
    "\t\t\t\ton res.id_perfil = t.id_responsavel " + 
    " left join tb_movimento_contabil mov " +
    "\ton mov.id_transacao = t.id_transacao " + 
    "\t\t\t\t\t\t\t\t\t\t\tand mov.id_transacao_item = ti.id_transacao_item and mov.id_transacao_baixa = tb.id_transacao_baixa " +
    " left join tb_plano_conta pc             on pc.id_plano_conta = ti.id_plano_conta " + 
    " left join tb_transacao_centro_custo tcc on tcc.id_transacao_item = ti.id_transacao_item " + 
    "\t\t\t\t\t\t\t\t\t\t\tand tcc.id_transacao_centro_custo = mov.id_transacao_centro_custo " + 
    " left join tb_centro_custo cc            on cc.id_centro_custo = tcc.id_centro_custo " + 
    " left join tb_unidade_fisica uf " +
	"\t\t\ton (uf.id_unidade_fisica = t.id_unidade_fisica) " +
	"\tleft join tb_boleto b  " + 
	"\t\t\t\t\ton (b.id_boleto = t.id_boleto_ativo and b.status <> 'CANCELADO' ) ",  
  where = " o.id_org = t.id_org " +
    " and p.id_perfil = t.id_pagador " + 
    " and t.id_transacao = ti.id_transacao " 
)

public class MovimentacaoFinanceiraBaixa extends PesquisaTransacao implements IMovimentacaoFinanceira{

	/* Atributos para serem utilizados em Total */
		private Double valorBruto;
			// Filled from a sum over mov rows, so this is null when no mov row matches the bruto
			// cases.
			private Double valorLiquido;
 			// Latest date among the baixa movements, not a column of the baixa row itself.
 			private Date dataBaixa;
 			private Double valorBaixa;
		/* Fim dos atributos para serem utilizados em Total */ 
			
		private Integer idCentroCusto;
		// Filled by group_concat(distinct ...), so an item split across several cost centres
		// yields all their descriptions in one string.
		private String centroCusto;
		private Integer idTransacaoItem;
		private String operacaoPlanoConta;
		// Net amount minus payments and baixas; the exact formula is in the saldo lookup.
		private Double saldo;
		private Integer idPlanoContaItem;
		private String planoContaItem;
	/* valida se existe algum centro de custo de valor batendo com o valor da parcela */
		private Integer validaCentroCusto;	 
	/* Validar contas getContaCredito / getContaDebito diferentes de nulo */
		private Integer qtdeContaContabilNula;	 
	/* Atributos da Unidade Fisica */
		private Integer idUnidadeFisica;
		private String unidadeFisica;	
		
		// Counts only baixa movements, whereas valorEncargos also adds payment movements.
		private Double valorEncargosBxd;
		private Double valorDescontosBxd;
 	

	public MovimentacaoFinanceiraBaixa(){
		super();
	}
	
	// Read from the cc join without aggregation, so only one of possibly several cost centres
	// appears here, while centroCusto lists them all.
	@Override	
		@Lookup(alias = "idCentroCusto", columnAlias = "cc", column = "id_centro_custo")		
		public Integer getIdCentroCusto() {
			return idCentroCusto;
		}

		@Override	
		public void setIdCentroCusto(Integer idCentroCusto) {
			this.idCentroCusto = idCentroCusto;
		}

		@Override	
		@Lookup(alias = "centroCusto", columnAlias = "", column = "group_concat(distinct cc.descricao)")	
		public String getCentroCusto() {
			return centroCusto;
		}

		@Override	
		public void setCentroCusto(String centroCusto) {
			this.centroCusto = centroCusto;
		}
		
		@Override	
		@Lookup(alias = "idTransacaoItem", columnAlias = "ti", column = "id_transacao_item")	
		public Integer getIdTransacaoItem() {
			return idTransacaoItem;
		}

		@Override	
		public void setIdTransacaoItem(Integer idTransacaoItem) {
			this.idTransacaoItem = idTransacaoItem;
		}

		// Constant 1, so each result row counts as a single item.
		@Override	
		@Lookup(alias = "nrItens", columnAlias = "", column = "1")
		public Integer getNrItens() {
			return super.getNrItens();
		}
		
		@Override
		@Lookup(alias = "planoConta", columnAlias = "pc", column = "descricao")
		public String getPlanoConta() {
			return super.getPlanoConta();
		}
		
		// Convenio movements are negated. If the item has no convenio movement, the sum and the
		// rounded value are null.
		@Override
		@Lookup(alias = "valorConvenios", columnAlias = "", column = "round(sum(case when mov.is_convenio = 1 then mov.valor_movimento*(-1) else null end), 2)")
		public Double getValorConvenios() {
			return super.getValorConvenios();
		}
		
		@Override
		@Lookup(alias = "descricao", columnAlias = "ti", column = "descricao")
		public String getDescricao() {
			return super.getDescricao();
		}

		// Each lookup bound to the literal "null" makes the query return no value for this
		// inherited field. The same pattern runs through getArquivoRemessa and later covers
		// idCompra and idCompraParcela.
		@Override
		@Lookup(alias = "_idPlanoPagamento", columnAlias = "", column = "null")
		public Integer get_idPlanoPagamento() {
			return super.get_idPlanoPagamento();
		}

		@Override
		@Lookup(alias = "id_contrato", columnAlias = "", column = "null")
		public Integer getIdContrato() {
			return super.getIdContrato();
		}

		@Override
		@Lookup(alias = "data_remessa", columnAlias = "", column = "null")
		public Date getDataRemessa() {
			return super.getDataRemessa();
		}

		@Override
		@Lookup(alias = "id_boleto", columnAlias = "", column = "null")
		public Integer getIdBoleto() {
			return super.getIdBoleto();
		}

		@Override
		@Lookup(alias = "nosso_numero", columnAlias = "", column = "null")
		public String getNossoNumero() {
			return super.getNossoNumero();
		}

		@Override
		@Lookup(alias = "metodo_recebimento", columnAlias = "", column = "null")
		public String getMetodoRecebimento() {
			return super.getMetodoRecebimento();
		}
		
		@Override
		@Lookup(alias = "id_metodo_recebimento", columnAlias = "", column = "null")
		public Integer getIdMetodoRecebimento() {
			return super.getIdMetodoRecebimento();
		}
		
		@Override
		@Lookup(alias = "arquivo_remessa", columnAlias = "", column = "null")
		public String getArquivoRemessa() {
			return super.getArquivoRemessa();
		}
		
		@Override
		@Lookup(alias = "valorPago", columnAlias = "", column = "round(sum(case when mov.is_pagto = 1 then mov.valor_movimento else null end), 2)")
		public Double getValorPago() {
			return super.getValorPago();
		}

		// Same expression as dataLiquidacao: the latest date of a payment movement, used for both
		// properties.
		@Override
		@Lookup(alias = "dataPagamento", columnAlias = "", column = "max(case when mov.is_pagto = 1 then mov.data_movimento else null end)")
		public Timestamp getDataPagamento() {
			return super.getDataPagamento();
		}
		
		@Override
		@Lookup(alias = "dataLiquidacao", columnAlias = "", column = "max(case when mov.is_pagto = 1 then mov.data_movimento else null end)")
		public Timestamp getDataLiquidacao() {
			return super.getDataLiquidacao();
		}

		// Sums encargos from both payment and baixa movements, while getValorEncargosBxd keeps
		// only the baixa part.
		@Override
		@Lookup(alias = "valorEncargos", columnAlias = "", column = "round(sum(case when mov.is_pagto = 1 or mov.is_baixa = 1 then mov.valor_encargos else null end), 2)")
		public Double getValorEncargos() {
			return super.getValorEncargos();
		}
		
		@Override
		@Lookup(alias = "valorDescontos", columnAlias = "", column = "round(sum(case when mov.is_pagto = 1 or mov.is_baixa = 1 then mov.valor_descontos else null end), 2)")
		public Double getValorDescontos() {
			return super.getValorDescontos();
		}
		
		@Override
		@Lookup(alias = "valorEncargosBxd", columnAlias = "", column = "round(sum(case when mov.is_baixa = 1 then mov.valor_encargos else null end), 2)")
		public Double getValorEncargosBxd() {
			return valorEncargosBxd;
		}

		@Override
		public void setValorEncargosBxd(Double valorEncargosBxd) {
			this.valorEncargosBxd = valorEncargosBxd;
		}
		
		@Override
		@Lookup(alias = "valorDescontosBxd", columnAlias = "", column = "round(sum(case when mov.is_baixa = 1 then mov.valor_descontos else null end), 2)")
		public Double getValorDescontosBxd() {
			return valorDescontosBxd;
		}

		@Override
		public void setValorDescontosBxd(Double valorDescontosBxd) {
			this.valorDescontosBxd = valorDescontosBxd;
		}

		@Override
		@Lookup(alias = "_planoPagamento", columnAlias = "", column = "null")
		public String get_planoPagamento() {
			return super.get_planoPagamento();
		}

		// Read straight from mov without aggregation, so it reflects a single movement row of the
		// group.
		@Override
		@Lookup(alias = "idTransacaoRecebimento", columnAlias = "mov", column = "id_transacao_recebimento")
		public Integer getIdTransacaoRecebimento() {
			return super.getIdTransacaoRecebimento();
		}
	
	
	// pc is joined on the same id_plano_conta as pc_item, so this operation belongs to the item's
	// own account.
	@Override
	@Lookup(alias = "operacaoPlanoConta", columnAlias = "pc", column = "op" )	
	public String getOperacaoPlanoConta() {
		return operacaoPlanoConta;
	}

	@Override
	public void setOperacaoPlanoConta(String operacaoPlanoConta) {
		this.operacaoPlanoConta = operacaoPlanoConta;
	}

	// Non-financing bruto movements add and financing ones subtract, then the whole row flips sign
	// for a deducting item. Example: bruto 100 (is_financiamento 0) plus bruto 20
	// (is_financiamento 1) on a normal item gives 100 - 20 = 80. On an is_item_dedutor item the
	// same rows give -80.
	@Override
	@Lookup(alias = "valorBruto", column = "round(sum((case " +																									
												"when mov.is_bruto = 1 and mov.is_financiamento = 0 then mov.valor_movimento " +
												"\t\t when mov.is_bruto = 1 and mov.is_financiamento = 1 then mov.valor_movimento*(-1) " +												
												"else null end) " +
												"* (case when mov.is_item_dedutor = 1 then (-1) else 1 end) ), 2)" , columnAlias = "" )
	public Double getValorBruto() {
		return valorBruto;
	}

	@Override
	public void setValorBruto(Double valorBruto) {
		this.valorBruto = valorBruto;
	}
	
	// Same as valorBruto but also subtracts convenio movements. Example: bruto 100 and convenio 15
	// on a normal item gives 85.
	@Override
	@Lookup(alias = "valorLiquido", column = "round(sum(case " +
											"when mov.is_bruto = 1 and mov.is_financiamento = 0 then mov.valor_movimento " +
											"when mov.is_bruto = 1 and mov.is_financiamento = 1 then mov.valor_movimento*(-1) " +
											"when mov.is_convenio = 1 then mov.valor_movimento*(-1) " +											
											"else null end " +
											" * (case when mov.is_item_dedutor = 1 then (-1) else 1 end)), 2)" , columnAlias = "")	
	public Double getValorLiquido() {
		return valorLiquido;
	}

	@Override
	public void setValorLiquido(Double valorLiquido) {
		this.valorLiquido = valorLiquido;
	}

	@Override
	@Lookup(alias = "dataBaixa", column = "max(case when mov.is_baixa = 1 then mov.data_movimento else null end)" , columnAlias = "")
	public Date getDataBaixa() {
		return dataBaixa;
	}

	@Override
	public void setDataBaixa(Date dataBaixa) {
		this.dataBaixa = dataBaixa;
	}

	// Rows flagged is_encargo_desconto are excluded, so only the principal of the baixa is summed.
	@Override
	@Lookup(alias = "valorBaixa", column = "round(sum(case when mov.is_baixa = 1 and mov.is_encargo_desconto = 0 then mov.valor_movimento else null end), 2)" , columnAlias = "")
	public Double getValorBaixa() {
		return valorBaixa;
	}

	@Override
	public void setValorBaixa(Double valorBaixa) {
		this.valorBaixa = valorBaixa;
	}

	@Override
	@Lookup(alias = "idPlanoContaItem", columnAlias = "pc_item", column = "id_plano_conta")
	public Integer getIdPlanoContaItem() {
		return idPlanoContaItem;
	}

	@Override
	public void setIdPlanoContaItem(Integer idPlanoContaItem) {
		this.idPlanoContaItem = idPlanoContaItem;
	}

	// pc_item is an inner join, so every returned row has an item account.
	@Override
	@Lookup(alias = "planoContaItem", columnAlias = "pc_item", column = "descricao")
	public String getPlanoContaItem() {
		return planoContaItem;
	}

	@Override
	public void setPlanoContaItem(String planoContaItem) {
		this.planoContaItem = planoContaItem;
	}
 
	/* Valor liquido - pagamentos - baixas */
	@Override
	@Lookup(alias = "saldo", column = "round(" +
										"\tcoalesce(" +
										"sum((case when mov.is_bruto = 1 and mov.is_financiamento = 0 then mov.valor_movimento " +
										"\t\t\t\t\t\twhen mov.is_bruto = 1 and mov.is_financiamento = 1 then mov.valor_movimento*(-1)  " +
										"\t\t\t\t\twhen mov.is_convenio = 1 then mov.valor_movimento*(-1) " +
										"else null end)  " +
										"* (case when mov.is_item_dedutor = 1 then (-1) else 1 end)), 0) - " +
										"\tcoalesce(sum(case when mov.is_pagto = 1 then (mov.valor_movimento - mov.valor_encargos + mov.valor_descontos) else null end), 0) - " +
										"\tcoalesce(sum(case when mov.is_baixa = 1 and mov.is_encargo_desconto = 0 then (mov.valor_movimento - mov.valor_encargos + mov.valor_descontos) else null end), 0) " +
										", 2)" , columnAlias = "")
	public Double getSaldo() {
		// Each coalesce turns an empty sum into 0, so the result is never null. Payments and
		// baixas are reduced to principal as valor_movimento - valor_encargos + valor_descontos.
		// Example: net 85, one payment of 50 carrying 5 in encargos and no descontos: 85 - 45 - 0
		// = 40.
		return saldo;
	}

	@Override
	public void setSaldo(Double saldo) {
		this.saldo = saldo;
	}
	
	// Carries no @Lookup here; the value comes from calcValidaMovimentacao, which sets 0 or 1.
	@Override
	public Integer getValidaCentroCusto() {
		return validaCentroCusto;
	}

	@Override
	public void setValidaCentroCusto(Integer validaCentroCusto) {
		this.validaCentroCusto = validaCentroCusto;
	}

	@Override
	@Lookup(alias = "idCompra", column = "null", columnAlias = "")
	public Integer getIdCompra() {
		return super.getIdCompra();
	}
	
	@Override
	@Lookup(alias = "idCompraParcela", column = "null", columnAlias = "")
	public Integer getIdCompraParcela() {
		return super.getIdCompraParcela();
	}
		
	// Call this only after the getters hold query results, since it reads the aggregated
	// valorBruto and valorLiquido. The flag becomes 1 at the first mismatch and stays 0 when all
	// checks pass.
	@Override
	public void calcValidaMovimentacao() {
		// Nulls become 0 so the rounded comparisons below never unbox a null.
		double vo = FinanceiroUtil.coalesce(this.getValorOriginal(), 0.0D);
		double vl = FinanceiroUtil.coalesce(this.getValor(), 0.0D);
		double bruto = FinanceiroUtil.coalesce(this.getValorBruto(), 0.0D);
		double liquid = FinanceiroUtil.coalesce(this.getValorLiquido(), 0.0D);

		// Reset first, so a bean reused for another row does not keep an earlier 1.
		this.setValidaCentroCusto(0); 
		
		// Both sides are rounded to 2 decimals before comparing. Example: valorOriginal 100.00
		// against valorBruto 99.99 sets the flag.
		if (FinanceiroUtil.arredondar(vo, 2) != FinanceiroUtil.arredondar(bruto, 2)) {
			this.setValidaCentroCusto(1);
		} 
		else if (FinanceiroUtil.arredondar(vl, 2) != FinanceiroUtil.arredondar(liquid, 2)) {
			this.setValidaCentroCusto(1);
		} 
		else if (this.getValorBruto() == null) {
			this.setValidaCentroCusto(1);
		} 
		else if (this.getValorLiquido() == null) {
			this.setValidaCentroCusto(1);
		}
	} 	

	// The query yields the constant '1' under this alias, but the getter always returns null and
	// the setter discards its argument. The same holds for tipoAgenciaConta and tipoPagamento.
	@Override
	@Lookup(alias="agenciaConta",column="'1'", columnAlias="")
	public String getAgenciaConta() {	
		return null;
	}

	@Override
	public void setAgenciaConta(String agenciaConta) {	}

	@Override
	@Lookup(alias="tipoAgenciaConta",column="'1'", columnAlias="")
	public String getTipoAgenciaConta() {	
		return null;
	}

	@Override
	public void setTipoAgenciaConta(String tipoAgenciaConta) {	}
	
	@Override
	@Lookup(alias="tipoPagamento",column="'1'", columnAlias="")
	public String getTipoPagamento() {	
		return null;
	}
	
	@Override
	public void setTipoPagamento(String tipoPagamento) {}	

	// The alias faltaContaContabil differs from the property name. The correlated subquery counts
	// movements of the whole transaction whose credit or debit account is null or empty, whatever
	// item or baixa they belong to.
	@Override
	@Lookup(alias = "faltaContaContabil", column = "(select count(id_movimento_contabil) " + 
			" from tb_movimento_contabil mc " + 
			" where mc.id_transacao = t.id_transacao " +  
			"and (mc.conta_credito is null or mc.conta_credito = '' or mc.conta_debito is null or mc.conta_debito = '' ))" , columnAlias = "")	
	public Integer getQtdeContaContabilNula() {
		return qtdeContaContabilNula;
	}
		
	@Override
	public void setQtdeContaContabilNula(Integer qtdeContaContabilNula) {
		this.qtdeContaContabilNula = qtdeContaContabilNula;
	}	

	// Left join, so this is null when the transaction has no physical unit.
	@Override
	@Lookup(alias = "idUnidadeFisica", columnAlias = "uf", column = "id_unidade_fisica")
	public Integer getIdUnidadeFisica() {
		return idUnidadeFisica;
	}

	@Override
	public void setIdUnidadeFisica(Integer idUnidadeFisica) {
		this.idUnidadeFisica = idUnidadeFisica;
	}

	// Holds the unit's nome, and is null together with idUnidadeFisica when the left join finds no
	// unit.
	@Override
	@Lookup(alias = "unidadeFisica", columnAlias = "uf", column = "nome")
	public String getUnidadeFisica() {
		return unidadeFisica;
	}

	@Override
	public void setUnidadeFisica(String unidadeFisica) {
		this.unidadeFisica = unidadeFisica;
	}
	
 
}

/*
 * Maps rows of a transaction query, joined with their cost-center movements (alias mov), onto a
 * bean that extends PesquisaTransacao. @QueryDefault supplies the FROM and WHERE clauses, and each
 * @Lookup getter supplies one select expression; many of these are sums, maxima or concatenations
 * over the movement rows. Several inherited getters are overridden only to change their column to
 * null or to a mov-based expression. After the values are filled, calcValidaMovimentacao compares
 * the item's own amounts with the movement totals and records the result in validaCentroCusto.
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
 * Inner joins require an item, the item's account plan, the payer profile and the org, so a
 * transaction missing any of these yields no row. The left joins keep items that have no
 * movements, and their mov, pc and cc columns are then null. A boleto joins only when it is the
 * active one and its status is not CANCELADO. The WHERE clause repeats conditions the inner joins
 * already enforce.
 */
@Table(value = "tb_transacao", excludeFields = "")
@QueryDefault(alias = "t", 
			  from = "tb_transacao t " +
					 " inner join tb_transacao_item ti" +
					 " on ti.id_transacao = t.id_transacao" +
					 " inner join tb_plano_conta pc_item" +
					 " on pc_item.id_plano_conta = ti.id_plano_conta" +
					 " inner join tb_perfil p" +
					 " on p.id_perfil = t.id_pagador" +
					 " inner join tb_org o" +
					 " on o.id_org = t.id_org" +
					 " left join tb_perfil res" +
					 " on res.id_perfil = t.id_responsavel" +
					 
					 " left join tb_movimentacao_centro_custo mov" +
					 " on mov.id_transacao = t.id_transacao " +
					 "\t\t\t\t\t\t\t\t\t\t\t\t and mov.id_transacao_item = ti.id_transacao_item " +
					 
					 " left join tb_plano_conta pc" +
					 " on pc.id_plano_conta = mov.id_plano_conta "+
					 " left join tb_centro_custo cc" +
					 " on cc.id_centro_custo = mov.id_centro_custo" +
					 
					 " left join tb_agencia_conta acr " +
					 "\t\t\ton acr.id_agencia_conta = mov.id_agencia_conta" +
					 " left join tb_tipo_recebimento tpr " +
					 "\t\t\ton tpr.id_tipo_recebimento = mov.id_tipo_recebimento " +
					 
					"\tleft join tb_boleto b  " +
					"\t\t\t\t\ton (b.id_boleto = t.id_boleto_ativo and b.status <> 'CANCELADO' ) ",
			    
			  where = 
					  " o.id_org = t.id_org " +
					  " and p.id_perfil = t.id_pagador " +
					  " and t.id_transacao = ti.id_transacao ")

public class MovimentacaoFinanceira extends PesquisaTransacao {

	private Double valorBruto;
	private Double valorLiquido;
	private Date dataBaixa;
	private Double valorBaixa;
	
	private Integer idCentroCusto;
	private String centroCusto;
	private Integer idTransacaoItem;
	
	private Double saldo;

	private Integer idPlanoContaItem;
	private String planoContaItem;
	
	private Integer validaCentroCusto;
	
	@Lookup(columnAlias="cc", column = "id_centro_custo", alias = "idCentroCusto")
	public Integer getIdCentroCusto() {
		return idCentroCusto; 
	}
	
	public void setIdCentroCusto(Integer idCentroCusto) {
		this.idCentroCusto = idCentroCusto;
	}
	 
	/**
	 * The empty columnAlias lets a full SQL expression stand as the column. Distinct removes
	 * repeated descriptions when several movements share a cost center, and group_concat joins the
	 * rest into one string.
	 */
	@Lookup(columnAlias = "", 
			column = "group_concat(distinct cc.descricao)",
			alias = "centroCusto")	
	   
	public String getCentroCusto() {
		return centroCusto; 
	}
	
	public void setCentroCusto(String centroCusto) {
		this.centroCusto = centroCusto;
	}
	
	@Lookup(columnAlias="ti", column = "id_transacao_item", alias = "idTransacaoItem")
	public Integer getIdTransacaoItem() {
		return idTransacaoItem; 
	}
	
	public void setIdTransacaoItem(Integer idTransacaoItem) {
		this.idTransacaoItem = idTransacaoItem;
	}

	/**
	 * The constant 1 makes each row report a single item.
	 */
	@Override
	@Lookup(columnAlias = "", column = "1", alias = "nrItens")
	public Integer getNrItens() {
		return super.getNrItens();
	}

	/**
	 * Reads the description from pc, the movement's account plan, not pc_item, the item's own
	 * plan, which is exposed as planoContaItem.
	 */
	@Override
	@Lookup(columnAlias = "pc", column = "descricao", alias = "planoConta")
	public String getPlanoConta() {
		return super.getPlanoConta();
	}
	
	/**
	 * Only movements flagged is_convenio add to this sum, and if none are flagged the sum is null.
	 */
	@Override
	@Lookup(columnAlias = "", column = "round(sum(case when mov.is_convenio = 1 then mov.valor else null end), 2)", alias = "valorConvenios")
	public Double getValorConvenios() {
		return super.getValorConvenios();
	}


	
	@Override
	@Lookup(columnAlias = "ti", column = "descricao", alias = "descricao")
	public String getDescricao() {
		return super.getDescricao();
	}
	

	/**
	 * This and the other getters mapped to the literal null return no value from this query.
	 */
	@Override
	@Lookup(columnAlias = "", column = "null", alias = "_idPlanoPagamento")
	public Integer get_idPlanoPagamento() {
		return super.get_idPlanoPagamento();
	}

	@Override
	@Lookup(columnAlias = "", column = "null", alias = "id_contrato")
	public Integer getIdContrato() {
		return super.getIdContrato();
	}

	@Override
	@Lookup(columnAlias = "", column = "null", alias = "data_remessa")
	public Date getDataRemessa() {
		return super.getDataRemessa();
	}

	@Override
	@Lookup(columnAlias = "", column = "null", alias = "id_boleto")
	public Integer getIdBoleto() {
		return super.getIdBoleto();
	}

	@Override
	@Lookup(columnAlias = "", column = "null", alias = "nosso_numero")
	public String getNossoNumero() {
		return super.getNossoNumero();
	}

	@Override
	@Lookup(columnAlias = "", column = "null", alias = "metodo_recebimento")
	public String getMetodoRecebimento() {
		return super.getMetodoRecebimento();
	}

	@Override
	@Lookup(columnAlias = "", column = "null", alias = "id_metodo_recebimento")
	public Integer getIdMetodoRecebimento() {
		return super.getIdMetodoRecebimento();
	}

	@Override
	@Lookup(columnAlias = "", column = "null", alias = "arquivo_remessa")
	public String getArquivoRemessa() {
		return super.getArquivoRemessa();
	}

	@Override
	@Lookup(columnAlias = "", column = "round(sum(case when mov.is_pagto = 1 then mov.valor else null end), 2)", alias = "valorPago")
	public Double getValorPago() {
		return super.getValorPago();
	}

	/**
	 * Takes the latest payment date among movements flagged is_pagto.
	 */
	@Override
	@Lookup(columnAlias = "", column = "max(case when mov.is_pagto = 1 then mov.data_pagamento else null end)", alias = "dataPagamento")
	public Timestamp getDataPagamento() {
		return super.getDataPagamento();
	}

	/**
	 * Reads the movement's payment date directly, without filtering on is_pagto as dataPagamento
	 * does.
	 */
	@Override
	@Lookup(columnAlias = "mov", column = "data_pagamento", alias = "dataLiquidacao")
	public Timestamp getDataLiquidacao() {
		return super.getDataLiquidacao();
	}
	
	@Override
	@Lookup(columnAlias = "", column = "round(sum(case when mov.is_pagto = 1 then mov.valor_encargos else null end), 2)", alias = "valorEncargos")
	public Double getValorEncargos() {
		return super.getValorEncargos();
	}
	
	@Override
	@Lookup(columnAlias = "", column = "round(sum(case when mov.is_pagto = 1 then mov.valor_descontos else null end), 2)", alias = "valorDescontos")
	public Double getValorDescontos() {
		return super.getValorDescontos();
	}


	@Override
	@Lookup(columnAlias = "", column = "null", alias = "_planoPagamento")
	public String get_planoPagamento() {
		return super.get_planoPagamento();
	}
	

	@Override
	@Lookup(columnAlias = "mov", column = "id_transacao_recebimento", alias = "idTransacaoRecebimento")
	public Integer getIdTransacaoRecebimento() {
		return super.getIdTransacaoRecebimento();
	}
	
	//COLUNAS PESQUISA

	private String operacaoPlanoConta;
	
	@Lookup(columnAlias="pc", column = "op", alias = "operacaoPlanoConta") 
	public String getOperacaoPlanoConta() {
		return operacaoPlanoConta;
	}

	public void setOperacaoPlanoConta(String operacaoPlanoConta) {
		this.operacaoPlanoConta = operacaoPlanoConta;
	}
	 
	/**
	 * Sums gross movements and negates those on deductor items. For example, gross movements of
	 * 100 and 20, where the 20 is a deductor, give 100 - 20 = 80.
	 */
	@Lookup(columnAlias="", column = "round(sum((case when mov.is_bruto = 1 then mov.valor else null end) * (case when mov.is_item_dedutor = 1 then (-1) else 1 end) ), 2)", alias = "valorBruto")
	public Double getValorBruto() {
		return valorBruto;
	}

	public void setValorBruto(Double valorBruto) {
		this.valorBruto = valorBruto;
	}
	
	/**
	 * The CASE picks movements that are gross or agreement movements, and the multiplication
	 * applies to its whole result. For example, gross 100 plus agreement 15 gives 115, or -115 if
	 * the item is a deductor.
	 */
	@Lookup(columnAlias="", column = "round(sum(case when mov.is_bruto = 1 then mov.valor when mov.is_convenio = 1 then mov.valor else null end * (case when mov.is_item_dedutor = 1 then (-1) else 1 end)), 2)", alias = "valorLiquido")
	public Double getValorLiquido() {
		return valorLiquido;
	}

	public void setValorLiquido(Double valorLiquido) {
		this.valorLiquido = valorLiquido;
	}

	@Lookup(columnAlias="", column = "max(mov.data_baixa)", alias = "dataBaixa")
	public Date getDataBaixa() {
		return dataBaixa;
	}

	public void setDataBaixa(Date dataBaixa) {
		this.dataBaixa = dataBaixa;
	}

	/**
	 * Write-offs flagged as encargo or desconto are left out. For the rest, charges are subtracted
	 * and discounts added back: valor 105 with encargos 5 and descontos 0 counts as 100.
	 */
	@Lookup(columnAlias="", column = "round(sum(case when mov.is_baixa = 1 and mov.is_encargo_desconto = 0 then (mov.valor - mov.valor_encargos + mov.valor_descontos) else null end), 2)", alias = "valorBaixa")
	public Double getValorBaixa() {
		return valorBaixa;
	}

	public void setValorBaixa(Double valorBaixa) {
		this.valorBaixa = valorBaixa;
	}

	@Lookup(columnAlias="pc_item", column = "id_plano_conta", alias = "idPlanoContaItem")
	public Integer getIdPlanoContaItem() {
		return idPlanoContaItem;
	}

	public void setIdPlanoContaItem(Integer idPlanoContaItem) {
		this.idPlanoContaItem = idPlanoContaItem;
	}
	@Lookup(columnAlias="pc_item", column = "descricao", alias = "planoContaItem")
	public String getPlanoContaItem() {
		return planoContaItem;
	}

	public void setPlanoContaItem(String planoContaItem) {
		this.planoContaItem = planoContaItem;
	}

	/**
	 * Net amount minus net payments minus net write-offs. Each sum is coalesced to 0 so that a
	 * missing group does not turn the whole result null. For example, net 115, a payment of 60
	 * with encargos 5 (counting 55), and a write-off of 20 give 115 - 55 - 20 = 40.
	 */
	@Lookup(columnAlias="", column = "round(" + 
						"\tcoalesce(sum((case when mov.is_bruto = 1 then mov.valor when mov.is_convenio = 1 then mov.valor else null end) * (case when mov.is_item_dedutor = 1 then (-1) else 1 end)), 0)" + 
						" - \tcoalesce(sum(case when mov.is_pagto = 1 then (mov.valor - mov.valor_encargos + mov.valor_descontos) else null end), 0)" + 
						" - \tcoalesce(sum(case when mov.is_baixa = 1 and mov.is_encargo_desconto = 0 then (mov.valor - mov.valor_encargos + mov.valor_descontos) else null end), 0)" + 
						" , 2)", alias = "saldo")
	public Double getSaldo() {
		return saldo;
	}

	public void setSaldo(Double saldo) {
		this.saldo = saldo;
	}

	public Integer getValidaCentroCusto() {
		return validaCentroCusto;
	}

	public void setValidaCentroCusto(Integer validaCentroCusto) {
		this.validaCentroCusto = validaCentroCusto;
	}
	

	@Override
	@Lookup(columnAlias = "", column = "null", alias = "idCompra")
	public Integer getIdCompra() {
		return super.getIdCompra();
	}

	@Override
	@Lookup(columnAlias = "", column = "null", alias = "idCompraParcela")
	public Integer getIdCompraParcela() {
		return super.getIdCompraParcela();
	}
	
	/**
	 * Expects valorOriginal, valor and the movement totals to be filled already. Each getter
	 * result is passed to FinanceiroUtil.coalesce with 0.0 as the fallback before it is compared.
	 * For example, vo 100 with bruto 100 and vl 115 with liquid 110 sets the flag to 1.
	 */
	public void calcValidaMovimentacao() {
		
		double vo = FinanceiroUtil.coalesce(this.getValorOriginal(), 0.0);
		double vl = FinanceiroUtil.coalesce(this.getValor(), 0.0);
		
		double bruto = FinanceiroUtil.coalesce(this.getValorBruto(), 0.0); 
		double liquid = FinanceiroUtil.coalesce(this.getValorLiquido() ,0.0);
		
		// The reset means that a second call on the same bean overwrites the earlier outcome.
		this.setValidaCentroCusto(0);
		
		// The comparison uses exact double equality. The SQL totals are rounded to 2 decimals, so
		// this check relies on the parent values having the same precision.
		if (vo != bruto) {
			this.setValidaCentroCusto(1);
		}
		else if (vl != liquid) { 
			this.setValidaCentroCusto(1);
		}
		else if (this.getValorBruto()==null) {
			this.setValidaCentroCusto(1);
		} 	
		else if (this.getValorLiquido()==null) {
			this.setValidaCentroCusto(1);
		}
	}
}

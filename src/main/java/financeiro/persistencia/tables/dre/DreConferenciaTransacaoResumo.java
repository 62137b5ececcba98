/*
 * Carries a summary of transaction amounts for each operation, year and month, seen from four
 * angles. Competência and vencimento each have gross, net and convenio values, and recebimento and
 * baixa each have a value with descontos and encargos. Unlike the other DRE beans it has no
 * @QueryDefault and no getter marked as primary key, and it extends Base directly. Every property
 * is a plain getter/setter pair whose column name comes from the @Field on the getter. No method
 * computes or checks anything, so the code that builds the row must fill in every amount.
 */
package financeiro.persistencia.tables.dre;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

@Table(value = "xxxx",
			generator = "gen_tb_movimento_conferencia",
			excludeFields = {})
public class DreConferenciaTransacaoResumo extends Base
{
	// operacao, ano and mes are the grouping values stored beside the amounts; nothing here checks
	// them, so nulls or a mes such as 13 are kept as given.
	private String operacao;
	private Integer ano;
	private Integer mes;

	// The competência group holds gross, net and convenio amounts; the code does not derive net
	// from gross, so the three are set independently.
	private Double competenciaValorBruto;
	private Double competenciaValorLiquido;
	private Double competenciaValorConvenio;

	// The vencimento group has the same gross, net and convenio shape as competência, also with no
	// link between the three.
	private Double vencimentoValorBruto;
	private Double vencimentoValorLiquido;
	private Double vencimentoValorConvenio;
	
	// The recebimento and baixa groups share one shape: a base value with descontos and encargos
	// held apart, not netted into it.
	private Double recebimentoValor;
	private Double recebimentoDescontos;
	private Double recebimentoEncargos;
	
	private Double baixaValor;
	private Double baixaDescontos;
	private Double baixaEncargos;
	
	// Leaves every field null until a setter fills it.
	public DreConferenciaTransacaoResumo() {
	}
	
	@Field("operacao")
	public String getOperacao() {
		return operacao;
	}

	public void setOperacao(String operacao) {
		this.operacao = operacao;
	}

	@Field("ano")
	public Integer getAno() {
		return ano;
	}

	public void setAno(Integer ano) {
		this.ano = ano;
	}

	@Field("mes")
	public Integer getMes() {
		return mes;
	}

	public void setMes(Integer mes) {
		this.mes = mes;
	}

	@Field("competencia_valor_bruto")
	public Double getCompetenciaValorBruto() {
		return competenciaValorBruto;
	}

	public void setCompetenciaValorBruto(Double competenciaValorBruto) {
		this.competenciaValorBruto = competenciaValorBruto;
	}

	@Field("competencia_valor_liquido")
	public Double getCompetenciaValorLiquido() {
		return competenciaValorLiquido;
	}

	public void setCompetenciaValorLiquido(Double competenciaValorLiquido) {
		this.competenciaValorLiquido = competenciaValorLiquido;
	}

	@Field("competencia_valor_convenio")
	public Double getCompetenciaValorConvenio() {
		return competenciaValorConvenio;
	}

	public void setCompetenciaValorConvenio(Double competenciaValorConvenio) {
		this.competenciaValorConvenio = competenciaValorConvenio;
	}

	@Field("vencimento_valor_bruto")
	public Double getVencimentoValorBruto() {
		return vencimentoValorBruto;
	}

	public void setVencimentoValorBruto(Double vencimentoValorBruto) {
		this.vencimentoValorBruto = vencimentoValorBruto;
	}

	@Field("vencimento_valor_liquido")
	public Double getVencimentoValorLiquido() {
		return vencimentoValorLiquido;
	}

	public void setVencimentoValorLiquido(Double vencimentoValorLiquido) {
		this.vencimentoValorLiquido = vencimentoValorLiquido;
	}

	@Field("vencimento_valor_convenio")
	public Double getVencimentoValorConvenio() {
		return vencimentoValorConvenio;
	}

	public void setVencimentoValorConvenio(Double vencimentoValorConvenio) {
		this.vencimentoValorConvenio = vencimentoValorConvenio;
	}

	@Field("recebimento_valor")
	public Double getRecebimentoValor() {
		return recebimentoValor;
	}

	public void setRecebimentoValor(Double recebimentoValor) {
		this.recebimentoValor = recebimentoValor;
	}

	@Field("recebimento_descontos")
	public Double getRecebimentoDescontos() {
		return recebimentoDescontos;
	}

	public void setRecebimentoDescontos(Double recebimentoDescontos) {
		this.recebimentoDescontos = recebimentoDescontos;
	}

	@Field("recebimento_encargos")
	public Double getRecebimentoEncargos() {
		return recebimentoEncargos;
	}

	public void setRecebimentoEncargos(Double recebimentoEncargos) {
		this.recebimentoEncargos = recebimentoEncargos;
	}

	@Field("baixa_valor")
	public Double getBaixaValor() {
		return baixaValor;
	}

	public void setBaixaValor(Double baixaValor) {
		this.baixaValor = baixaValor;
	}

	@Field("baixa_descontos")
	public Double getBaixaDescontos() {
		return baixaDescontos;
	}

	public void setBaixaDescontos(Double baixaDescontos) {
		this.baixaDescontos = baixaDescontos;
	}

	@Field("baixa_encargos")
	public Double getBaixaEncargos() {
		return baixaEncargos;
	}

	public void setBaixaEncargos(Double baixaEncargos) {
		this.baixaEncargos = baixaEncargos;
	}
	
}

/*
 * Maps a row of tb_fluxo_caixa keyed by id_dre_gerencial, carrying a plan account id, regime,
 * year, month, tipoConta and a set of totals such as valor_prev_total and valor_aber_total. Plan
 * details are @Lookup columns on a source aliased pc, and this class declares no default query, so
 * any query that loads them must provide that alias. getPlanoConta rebuilds a PlanoConta from the
 * plan fields. The getValorMes* methods expose five of the totals through a month-indexed call.
 */
package financeiro.persistencia.tables.dre;

import financeiro.persistencia.tables.PlanoConta;

import java.io.Serializable;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

@Table(value = "tb_fluxo_caixa", generator = "gen_tb_fluxo_caixa", excludeFields = "")
public class FluxoCaixaPlanoContaDetalhado extends Base implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private Integer idDreGerencial;
	private Integer idPlanoConta;
	private java.lang.String planoContaDescricao;
	private java.lang.String indice;
	private java.lang.String codigo;
	private java.lang.String operacao;
	private java.lang.String tipoMovimentoTransacao;
	/**
	 * Named regime strings held as public statics; nothing in this class compares regime with them
	 * or limits it to these three values.
	 */
	public static String REGIME_COMPETENCIA = "COMPETENCIA";
	public static String REGIME_VENCIMENTO = "VENCIMENTO";
	public static String REGIME_CAIXA = "CAIXA";
	private java.lang.String regime;
	private java.lang.Integer ano;
	private java.lang.Integer mes;
	private java.lang.String descMes;
	private java.lang.Integer idCliente;
	private java.lang.Integer nrSubPlanos;
	private java.lang.Integer nivel;
	private java.lang.String tipoConta;
	/**
	 * Each total is a nullable Double with its own column; nothing here derives one total from
	 * another.
	 */
	private Double valorPrevBrutoTotal;
	private Double valorPrevTotal;
	private Double valorConvTotal;
	private Double valorDedTotal;
	private Double valorAberTotal;
	private Double valorPagoTotal;
	private Double valorEncargoTotal;
	private Double valorDescontoTotal;
	private Double valorBaixaTotal;
	private String tipoConsulta;
	private String dia;
	private Double receita;
	private Double despesa;
	private Double resultadoDia;	
	
	
	@Field("id_plano_conta")
	public Integer getIdPlanoConta() {
		return idPlanoConta;
	}
	
	public void setIdPlanoConta(Integer idPlanoConta) {
		this.idPlanoConta = idPlanoConta;
	}
	
	@Field(value = "id_dre_gerencial", isPrimaryKey = true)
	public Integer getIdDreGerencial() {
		return idDreGerencial;
	}
	
	public void setIdDreGerencial(Integer idDreGerencial) {
		this.idDreGerencial = idDreGerencial;
	}	

	@Lookup(columnAlias = "pc", column = "descricao", alias = "planoContaDescricao")
	public String getPlanoContaDescricao() {
		return planoContaDescricao;
	}

	public void setPlanoContaDescricao(String planoConta) {
		this.planoContaDescricao = planoConta;
	}
	
	@Lookup(columnAlias = "pc", column = "indice", alias = "indice")
	public String getIndice() {
		return indice;
	}

	public void setIndice(String indice) {
		this.indice = indice;
	}

	@Lookup(columnAlias = "pc", column = "codigo", alias = "codigo")	
	public String getCodigo() {
		return codigo;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}		

	@Lookup(columnAlias = "pc", column = "operacao", alias = "operacao")
	public String getOperacao() {
		return operacao;
	}

	public void setOperacao(String operacao) {
		this.operacao = operacao;
	}
	
	@Field("tipo_movimento_transacao")
	public String getTipoMovimentoTransacao() {
		return tipoMovimentoTransacao;
	}
	
	public void setTipoMovimentoTransacao(String tipoMovimentoTransacao) {
		this.tipoMovimentoTransacao = tipoMovimentoTransacao;
	}
	
	@Field
	public java.lang.String getRegime() {
		return regime;
	}

	public void setRegime(java.lang.String regime) {
		this.regime = regime;
	}

	@Field
	public java.lang.Integer getAno() {
		return ano;
	}

	public void setAno(java.lang.Integer ano) {
		this.ano = ano;
	}

	@Field
	public java.lang.Integer getMes() {
		return mes;
	}

	public void setMes(java.lang.Integer mes) {
		this.mes = mes;
	}
	
	@Field("descMes")
	public java.lang.String getDescMes() {
		return descMes;
	}

	public void setDescMes(java.lang.String descMes) {
		this.descMes = descMes;
	}

	@Field("idCliente")
	public java.lang.Integer getIdCliente() {
		return idCliente;
	}

	public void setIdCliente(java.lang.Integer idCliente) {
		this.idCliente = idCliente;
	}

	@Field("nrSubPlanos")
	public java.lang.Integer getNrSubPlanos() {
		return nrSubPlanos;
	}

	public void setNrSubPlanos(java.lang.Integer nrSubPlanos) {
		this.nrSubPlanos = nrSubPlanos;
	}

	@Field("nivel")
	public java.lang.Integer getNivel() {
		return nivel;
	}

	public void setNivel(java.lang.Integer nivel) {
		this.nivel = nivel;
	}	
	
	@Field("tipo_conta")
	public java.lang.String getTipoConta() {
		return tipoConta;
	}

	public void setTipoConta(java.lang.String tipoConta) {
		this.tipoConta = tipoConta;
	}

	@Field("valor_prev_total")
	public Double getValorPrevTotal() {
		return valorPrevTotal;
	}
	
	public void setValorPrevTotal(Double valorPrevTotal) {
		this.valorPrevTotal = valorPrevTotal;
	}
	
	@Field("valor_aber_total")
	public java.lang.Double getValorAberTotal() {
		return valorAberTotal;
	}
	
	public void setValorAberTotal(java.lang.Double valorAberTotal) {
		this.valorAberTotal = valorAberTotal;
	}

	@Field("valor_prev_bruto_total")
	public java.lang.Double getValorPrevBrutoTotal() {
		return valorPrevBrutoTotal;
	}

	public void setValorPrevBrutoTotal(java.lang.Double valorPrevBrutoTotal) {
		this.valorPrevBrutoTotal = valorPrevBrutoTotal;
	}

	@Field("valor_conv_total")
	public java.lang.Double getValorConvTotal() {
		return valorConvTotal;
	}

	public void setValorConvTotal(java.lang.Double valorConvTotal) {
		this.valorConvTotal = valorConvTotal;
	}

	@Field("valor_ded_total")
	public java.lang.Double getValorDedTotal() {
		return valorDedTotal;
	}

	public void setValorDedTotal(java.lang.Double valorDedTotal) {
		this.valorDedTotal = valorDedTotal;
	}	
	
	@Field("valor_pago_total")
	public java.lang.Double getValorPagoTotal() {
		return valorPagoTotal;
	}
	
	public void setValorPagoTotal(java.lang.Double valorPagoTotal) {
		this.valorPagoTotal = valorPagoTotal;
	}	

	@Field("valor_encargo_total")
	public java.lang.Double getValorEncargoTotal() {
		return valorEncargoTotal;
	}
	
	public void setValorEncargoTotal(java.lang.Double valorEncargoTotal) {
		this.valorEncargoTotal = valorEncargoTotal;
	}	
	
	@Field("valor_desconto_total")
	public java.lang.Double getValorDescontoTotal() {
		return valorDescontoTotal;
	}
	
	public void setValorDescontoTotal(java.lang.Double valorDescontoTotal) {
		this.valorDescontoTotal = valorDescontoTotal;
	}			
	
	@Field("valor_baixa_total")
	public java.lang.Double getValorBaixaTotal() {
		return valorBaixaTotal;
	}
	
	public void setValorBaixaTotal(java.lang.Double valorBaixaTotal) {
		this.valorBaixaTotal = valorBaixaTotal;
	}			

    /**
     * Reads the same pc.operacao column as getOperacao, exposed under the alias tipo_consulta, so
     * both fields draw on one source column.
     */
    @Lookup(columnAlias = "pc", column = "operacao", alias = "tipo_consulta")
	public String getTipoConsulta() {
		return tipoConsulta;
	}


	public void setTipoConsulta(String tipoConsulta) {
		this.tipoConsulta = tipoConsulta;
	}

	
	public String getDia() {
		return dia;
	}


	public void setDia(String dia) {
		this.dia = dia;
	}


	public Double getReceita() {
		return receita;
	}


	public void setReceita(Double receita) {
		this.receita = receita;
	}


	public Double getDespesa() {
		return despesa;
	}


	public void setDespesa(Double despesa) {
		this.despesa = despesa;
	}


	public Double getResultadoDia() {
		return resultadoDia;
	}


	public void setResultadoDia(Double resultadoDia) {
		this.resultadoDia = resultadoDia;
	}


	/**
	 * Built the same way as in the annual realized row: a fresh PlanoConta from the five plan
	 * fields on every call, so edits to the result do not reach this row.
	 */
	public PlanoConta getPlanoConta() {
		PlanoConta pc = new PlanoConta();
		pc.setIdPlanoConta(this.idPlanoConta);
		pc.setCodigo(this.codigo);
		pc.setIndice(this.indice);
		pc.setOperacao(this.operacao);
		pc.setDescricao(this.planoContaDescricao);
		return pc;
	}
	
	
	/**
	 * Only mes 1 returns the stored total, and every other int, including 0, 13 or a negative,
	 * yields null. For example, getValorMesPrev(1) gives valorPrevTotal and getValorMesPrev(2)
	 * gives null. The row holds a single total rather than twelve monthly values, so the first
	 * month is its only slot.
	 */
	public java.lang.Double getValorMesPrev(int mes) {
		if(mes == 1)
			return valorPrevTotal;
		return null;
		
	}

	/**
	 * Follows the rule of getValorMesPrev: valorAberTotal for mes 1, null for any other month.
	 */
	public java.lang.Double getValorMesAber(int mes) {
		if(mes == 1)
			return valorAberTotal;
		return null;
	}
	
	
	/**
	 * valorPrevBrutoTotal for mes 1 and null otherwise, matching the other month-indexed getters.
	 */
	public java.lang.Double getValorMesPrevBrutoTotal(int mes) {
		if(mes == 1)
			return valorPrevBrutoTotal;
		return null;
	}
	
	/**
	 * valorConvTotal for mes 1 and null for every other month.
	 */
	public java.lang.Double getValorMesConv(int mes) {
		if(mes == 1)
			return valorConvTotal;
		return null;
	}


	/**
	 * valorDedTotal for mes 1 and null for every other month.
	 */
	public java.lang.Double getValorMesDed(int mes) {
		if(mes == 1)
			return valorDedTotal;
		return null;
	}
	
}

/*
 * Holds one row of totals and balances read from v_movimento_contabil, keyed by the year and month
 * columns and labelled by desc_mes. Each annotated getter names the column it stands for. Unlike
 * PesquisaMovimentoContabilTransacao, there is no @QueryDefault here, and PesquisaSaldoContabil2
 * reuses every mapping while swapping only the source name. Four balance properties carry no
 * @Field, so no column is named for them.
 */
package financeiro.persistencia.tables.dre;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * excludeFields lists four creation and alteration column names, and the generator name matches
 * the one used by the movement table mapping.
 */
@Table(
    value = "v_movimento_contabil",
    generator = "gen_tb_movimento_contabil",
    excludeFields = {
        "id_usuario_criacao",
        "id_usuario_alteracao",
        "data_criacao",
        "data_alteracao"
    })
public class PesquisaSaldoContabil extends Base {


	private static final long serialVersionUID = 1L;
	// Year and month identify the period a row covers; both are wrappers, so either can be null.
	private Integer ano;
	private Integer mes;
	private String descMes;
	private Double valorBruto;
	private Double valorPago;
	private Double valorEncargos;
	private Double valorDescontos;
	private Double valorConvenios;
	private Double valorBaixa;
	private Double valorBaixaEncargos;
	private Double valorBaixaDescontos;
	private Double valorAdiantamentos;
	private Double valorBaixaAdiantamento;
	private Double valorBaixaAdiantamentoOutros;
	// saldoMes, saldoInicial and the value fields are mapped straight from columns. This class
	// computes none of them, so each value is whatever the source or a setter supplies.
	private Double saldoMes;
	private Double saldoInicial;
	// Mapped to saldo_inicial_adiantamentos. It is not the same as saldoAdiantamentoInicial below,
	// which is a separate property with no column named for it.
	private Double saldoInicialAdiantamentos; 
	private Double saldoInadimplenciaInicial;
	private Double saldoInadimplenciaFinal;
	private Double saldoAdiantamentoInicial;
	private Double saldoAdiantamentoFinal;
	private Double valorPagoAdiantamentos;
	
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
	@Field("desc_mes")
	public String getDescMes() {
		return descMes;
	}
	public void setDescMes(String descMes) {
		this.descMes = descMes;
	}
	@Field("valor_bruto")
	public Double getValorBruto() {
		return valorBruto;
	}
	public void setValorBruto(Double valorBruto) {
		this.valorBruto = valorBruto;
	}
	@Field("valor_pago")
	public Double getValorPago() {
		return valorPago;
	}
	public void setValorPago(Double valorPago) {
		this.valorPago = valorPago;
	}
	@Field("valor_encargos")
	public Double getValorEncargos() {
		return valorEncargos;
	}
	public void setValorEncargos(Double valorEncargos) {
		this.valorEncargos = valorEncargos;
	}
	@Field("valor_descontos")
	public Double getValorDescontos() {
		return valorDescontos;
	}
	public void setValorDescontos(Double valorDescontos) {
		this.valorDescontos = valorDescontos;
	}
	@Field("valor_convenios")
	public Double getValorConvenios() {
		return valorConvenios;
	}
	public void setValorConvenios(Double valorConvenios) {
		this.valorConvenios = valorConvenios;
	}
	@Field("valor_baixa")
	public Double getValorBaixa() {
		return valorBaixa;
	}
	public void setValorBaixa(Double valorBaixa) {
		this.valorBaixa = valorBaixa;
	}
	@Field("saldo_mes")
	public Double getSaldoMes() {
		return saldoMes;
	}
	public void setSaldoMes(Double saldoMes) {
		this.saldoMes = saldoMes;
	}
	@Field("saldo_inicial")
	public Double getSaldoInicial() {
		return saldoInicial;
	}
	public void setSaldoInicial(Double saldoInicial) {
		this.saldoInicial = saldoInicial;
	}
	// The two inadimplência balances have no @Field, so no column is named for them; on a new
	// object they start as null until a setter runs.
	public Double getSaldoInadimplenciaInicial() {
		return saldoInadimplenciaInicial;
	}
	public void setSaldoInadimplenciaInicial(Double saldoInadimplenciaInicial) {
		this.saldoInadimplenciaInicial = saldoInadimplenciaInicial;
	}
	public Double getSaldoInadimplenciaFinal() {
		return saldoInadimplenciaFinal;
	}
	public void setSaldoInadimplenciaFinal(Double saldoInadimplenciaFinal) {
		this.saldoInadimplenciaFinal = saldoInadimplenciaFinal;
	}
	// valor_baixa_adiantamento is one of three advance columns; valor_baixa_adiantamento_outros
	// and valor_pago_adiantamentos are mapped separately further down.
	@Field("valor_baixa_adiantamento")
	public Double getValorBaixaAdiantamento() {
		return valorBaixaAdiantamento;
	}
	public void setValorBaixaAdiantamento(Double valorBaixaAdiantamento) {
		this.valorBaixaAdiantamento = valorBaixaAdiantamento;
	}
	
	@Field("valor_adiantamentos")
	public Double getValorAdiantamentos() {
		return valorAdiantamentos;
	}
	
	public void setValorAdiantamentos(Double valorAdiantamentos) {
		this.valorAdiantamentos = valorAdiantamentos;
	}
	
	@Field("saldo_inicial_adiantamentos")
	public Double getSaldoInicialAdiantamentos() {
		return saldoInicialAdiantamentos;
	}
	
	public void setSaldoInicialAdiantamentos(Double saldoInicialAdiantamentos) {
		this.saldoInicialAdiantamentos = saldoInicialAdiantamentos;
	}
	// Like the inadimplência pair, these two advance balances have no @Field, and they differ from
	// saldoInicialAdiantamentos, which does map a column.
	public Double getSaldoAdiantamentoInicial() {
		return saldoAdiantamentoInicial;
	}
	public void setSaldoAdiantamentoInicial(Double saldoAdiantamentoInicial) {
		this.saldoAdiantamentoInicial = saldoAdiantamentoInicial;
	}
	public Double getSaldoAdiantamentoFinal() {
		return saldoAdiantamentoFinal;
	}
	public void setSaldoAdiantamentoFinal(Double saldoAdiantamentoFinal) {
		this.saldoAdiantamentoFinal = saldoAdiantamentoFinal;
	}
	// The write-off breakdown for charges and discounts sits apart from valorEncargos and
	// valorDescontos above, which map valor_encargos and valor_descontos.
	@Field("valor_baixa_encargos")
	public Double getValorBaixaEncargos() {
		return valorBaixaEncargos;
	}

	public void setValorBaixaEncargos(Double valorBaixaEncargos) {
		this.valorBaixaEncargos = valorBaixaEncargos;
	}

	@Field("valor_baixa_descontos")
	public Double getValorBaixaDescontos() {
		return valorBaixaDescontos;
	}

	public void setValorBaixaDescontos(Double valorBaixaDescontos) {
		this.valorBaixaDescontos = valorBaixaDescontos;
	}

	@Field("valor_baixa_adiantamento_outros")
	public Double getValorBaixaAdiantamentoOutros() {
		return valorBaixaAdiantamentoOutros;
	}

	public void setValorBaixaAdiantamentoOutros(Double valorBaixaAdiantamentoOutros) {
		this.valorBaixaAdiantamentoOutros = valorBaixaAdiantamentoOutros;
	}
	@Field("valor_pago_adiantamentos")
	public Double getValorPagoAdiantamentos() {
		return valorPagoAdiantamentos;
	}

	public void setValorPagoAdiantamentos(Double valorPagoAdiantamentos) {
		this.valorPagoAdiantamentos = valorPagoAdiantamentos;
	}
	
	
}

/*
 * Holds one row of tb_analise_financeira_resumo, a summary keyed by ano, mes, agrupador, operacao
 * and cost centre. It carries gross, convenios and net values, advance and paid amounts with their
 * encargos and descontos, write-offs and balances. Each getter's @Field names its column, so the
 * mapping follows the annotations and not the order of the field declarations. No value is
 * computed here; every amount is whatever the caller or the persistence layer stores.
 */
package financeiro.persistencia.tables.gestao;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

@Table(value = "tb_analise_financeira_resumo", generator = "gen_tb_analise_financeira_resumo", excludeFields = {})
public class AnaliseFinanceiraResumo extends Base {

	// Keeps the serialization version fixed across recompiles for any instances that are
	// serialized.
	private static final long serialVersionUID = 1L;
 	// The fields have no access modifier, so code in the same package can read and write them
 	// directly, bypassing the setters.
 	Integer idAnaliseFinanceiraResumo;
 	Integer ano;
 	Integer mes;
 	String descMes;
 	String agrupador;
 	String operacao;
 	// The amounts are boxed Double, so null means not filled and is different from 0.0. Sums carry
 	// binary floating-point rounding, so 0.1 + 0.2 yields 0.30000000000000004.
 	Double valorBruto;
 	// valorConvenios sits beside a breakdown by kind: entidades externas, IES integral and
 	// parcial, Prouni integral and parcial, and outros. No code here keeps the total equal to the
 	// sum of its parts.
 	Double valorConvenios;
 	Double valorLiquido;
 	Double valorConvEntidadesExternas;
 	Double valorConvIesIntegral;
 	Double valorConvIesParcial;
 	Double valorConvProuniIntegral;
 	Double valorConvProuniParcial;
 	Double valorConvOutros;
 	// The advance amount comes as a triple of value, encargos and descontos, each in its own
 	// column.
 	Double valorAntecipado;
 	Double valorAntecipadoEncargos;
 	Double valorAntecipadoDescontos;
 	// Paid amounts appear as a total and then split into mes, a vencer and atraso, each with
 	// separate encargos and descontos columns.
 	Double valorPago;
 	Double valorEncargos;
 	Double valorDescontos;
 	Double valorPagoMes;
 	Double valorPagoMesEncargos;
 	Double valorPagoMesDescontos;
 	Double valorPagoaVencer;
 	Double valorPagoaVencerEncargos;
 	Double valorPagoaVencerDescontos;
 	Double valorPagoAtraso;
 	Double valorPagoAtrasoEncargos;
 	Double valorPagoAtrasoDescontos;
 	// Write-offs are split three ways, cancelamento, acordo and diversa, with no combined total
 	// stored.
 	Double valorBaixaCancelamento;
 	Double valorBaixaAcordo;
 	Double valorBaixaDiversa;
 	Double valorPagoCompetencia;
 	// The three saldo values are stored independently, and nothing here derives the final balance
 	// from the initial one.
 	Double saldoMes;
 	Double saldoInadimplenciaInicial;
 	Double saldoInadimplenciaFinal;
 	Integer idCentroCusto;
 	
 	// The key is flagged both isPrimaryKey and isAutoIncrement, while @Table also names a
 	// generator for this table.
 	@Field(value = "id_analise_financeira_resumo", isPrimaryKey = true, isAutoIncrement = true)
	public Integer getIdAnaliseFinanceiraResumo() {
		return idAnaliseFinanceiraResumo;
	}
	public void setIdAnaliseFinanceiraResumo(Integer idAnaliseFinanceiraResumo) {
		this.idAnaliseFinanceiraResumo = idAnaliseFinanceiraResumo;
	}
 	@Field(value = "ano")
	public Integer getAno() {
		return ano;
	}
	public void setAno(Integer ano) {
		this.ano = ano;
	}
 	// mes is stored as a number while descMes holds its text separately, so the two can disagree
 	// if only one is set.
 	@Field(value = "mes")
	public Integer getMes() {
		return mes;
	}
	public void setMes(Integer mes) {
		this.mes = mes;
	}
	@Field(value="desc_mes")
	public String getDescMes() {
		return descMes;
	}
	public void setDescMes(String descMes) {
		this.descMes = descMes;
	}
	// Gross, convenios and net values form the first block, but this class enforces no arithmetic
	// between them.
	@Field(value = "valor_bruto")
	public Double getValorBruto() {
		return valorBruto;
	}
	public void setValorBruto(Double valorBruto) {
		this.valorBruto = valorBruto;
	}
	@Field(value = "valor_convenios")
	public Double getValorConvenios() {
		return valorConvenios;
	}
	public void setValorConvenios(Double valorConvenios) {
		this.valorConvenios = valorConvenios;
	}
	@Field(value = "valor_liquido")
	public Double getValorLiquido() {
		return valorLiquido;
	}
	public void setValorLiquido(Double valorLiquido) {
		this.valorLiquido = valorLiquido;
	}
	@Field(value = "valor_antecipado")
	public Double getValorAntecipado() {
		return valorAntecipado;
	}
	public void setValorAntecipado(Double valorAntecipado) {
		this.valorAntecipado = valorAntecipado;
	}
	@Field(value = "valor_antecipado_encargos")
	public Double getValorAntecipadoEncargos() {
		return valorAntecipadoEncargos;
	}
	public void setValorAntecipadoEncargos(Double valorAntecipadoEncargos) {
		this.valorAntecipadoEncargos = valorAntecipadoEncargos;
	}
	@Field(value = "valor_antecipado_descontos")
	public Double getValorAntecipadoDescontos() {
		return valorAntecipadoDescontos;
	}
	public void setValorAntecipadoDescontos(Double valorAntecipadoDescontos) {
		this.valorAntecipadoDescontos = valorAntecipadoDescontos;
	}
	@Field(value = "valor_pago")
	public Double getValorPago() {
		return valorPago;
	}
	public void setValorPago(Double valorPago) {
		this.valorPago = valorPago;
	}
	@Field(value = "valor_encargos")
	public Double getValorEncargos() {
		return valorEncargos;
	}
	public void setValorEncargos(Double valorEncargos) {
		this.valorEncargos = valorEncargos;
	}
	@Field(value = "valor_descontos")
	public Double getValorDescontos() {
		return valorDescontos;
	}
	public void setValorDescontos(Double valorDescontos) {
		this.valorDescontos = valorDescontos;
	}
	@Field(value = "valor_pago_mes")
	public Double getValorPagoMes() {
		return valorPagoMes;
	}
	public void setValorPagoMes(Double valorPagoMes) {
		this.valorPagoMes = valorPagoMes;
	}
	@Field(value = "valor_pago_mes_encargos")
	public Double getValorPagoMesEncargos() {
		return valorPagoMesEncargos;
	}
	public void setValorPagoMesEncargos(Double valorPagoMesEncargos) {
		this.valorPagoMesEncargos = valorPagoMesEncargos;
	}
	@Field(value = "valor_pago_mes_descontos")
	public Double getValorPagoMesDescontos() {
		return valorPagoMesDescontos;
	}
	public void setValorPagoMesDescontos(Double valorPagoMesDescontos) {
		this.valorPagoMesDescontos = valorPagoMesDescontos;
	}
	// The property is named PagoaVencer but its column is valor_pago_a_vencer, so SQL must use the
	// annotated name and not one derived from the getter.
	@Field(value = "valor_pago_a_vencer")
	public Double getValorPagoaVencer() {
		return valorPagoaVencer;
	}
	public void setValorPagoaVencer(Double valorPagoaVencer) {
		this.valorPagoaVencer = valorPagoaVencer;
	}
	@Field(value = "valor_pago_a_vencer_encargos")
	public Double getValorPagoaVencerEncargos() {
		return valorPagoaVencerEncargos;
	}
	public void setValorPagoaVencerEncargos(Double valorPagoaVencerEncargos) {
		this.valorPagoaVencerEncargos = valorPagoaVencerEncargos;
	}
	@Field(value = "valor_pago_a_vencer_descontos")
	public Double getValorPagoaVencerDescontos() {
		return valorPagoaVencerDescontos;
	}
	public void setValorPagoaVencerDescontos(Double valorPagoaVencerDescontos) {
		this.valorPagoaVencerDescontos = valorPagoaVencerDescontos;
	}
	@Field(value = "valor_pago_atraso")
	public Double getValorPagoAtraso() {
		return valorPagoAtraso;
	}
	public void setValorPagoAtraso(Double valorPagoAtraso) {
		this.valorPagoAtraso = valorPagoAtraso;
	}
	@Field(value = "valor_pago_atraso_encargos")
	public Double getValorPagoAtrasoEncargos() {
		return valorPagoAtrasoEncargos;
	}
	public void setValorPagoAtrasoEncargos(Double valorPagoAtrasoEncargos) {
		this.valorPagoAtrasoEncargos = valorPagoAtrasoEncargos;
	}
	@Field(value = "valor_pago_atraso_descontos")
	public Double getValorPagoAtrasoDescontos() {
		return valorPagoAtrasoDescontos;
	}
	public void setValorPagoAtrasoDescontos(Double valorPagoAtrasoDescontos) {
		this.valorPagoAtrasoDescontos = valorPagoAtrasoDescontos;
	}
	@Field(value = "valor_baixa_cancelamento")
	public Double getValorBaixaCancelamento() {
		return valorBaixaCancelamento;
	}
	public void setValorBaixaCancelamento(Double valorBaixaCancelamento) {
		this.valorBaixaCancelamento = valorBaixaCancelamento;
	}
	@Field(value = "valor_baixa_acordo")
	public Double getValorBaixaAcordo() {
		return valorBaixaAcordo;
	}
	public void setValorBaixaAcordo(Double valorBaixaAcordo) {
		this.valorBaixaAcordo = valorBaixaAcordo;
	}
	@Field(value = "valor_baixa_diversa")
	public Double getValorBaixaDiversa() {
		return valorBaixaDiversa;
	}
	public void setValorBaixaDiversa(Double valorBaixaDiversa) {
		this.valorBaixaDiversa = valorBaixaDiversa;
	}
	// agrupador and operacao are free strings, and nothing here limits their values.
	@Field(value = "agrupador")
	public String getAgrupador() {
		return agrupador;
	}
	public void setAgrupador(String agrupador) {
		this.agrupador = agrupador;
	}
	@Field(value = "operacao")
	public String getOperacao() {
		return operacao;
	}
	public void setOperacao(String operacao) {
		this.operacao = operacao;
	}
	// The cost centre is a plain Integer column with no lookup joined to fetch its name.
	@Field(value = "id_centro_custo")
	public Integer getIdCentroCusto() {
		return idCentroCusto;
	}
	public void setIdCentroCusto(Integer idCentroCusto) {
		this.idCentroCusto = idCentroCusto;
	}
	@Field(value = "valor_conv_entidades_externas")
	public Double getValorConvEntidadesExternas() {
		return valorConvEntidadesExternas;
	}
	public void setValorConvEntidadesExternas(Double valorConvEntidadesExternas) {
		this.valorConvEntidadesExternas = valorConvEntidadesExternas;
	}
	@Field(value = "valor_conv_ies_integral")
	public Double getValorConvIesIntegral() {
		return valorConvIesIntegral;
	}
	public void setValorConvIesIntegral(Double valorConvIesIntegral) {
		this.valorConvIesIntegral = valorConvIesIntegral;
	}
	@Field(value = "valor_conv_ies_parcial")
	public Double getValorConvIesParcial() {
		return valorConvIesParcial;
	}
	public void setValorConvIesParcial(Double valorConvIesParcial) {
		this.valorConvIesParcial = valorConvIesParcial;
	}
	@Field(value = "valor_conv_prouni_integral")
	public Double getValorConvProuniIntegral() {
		return valorConvProuniIntegral;
	}
	public void setValorConvProuniIntegral(Double valorConvProuniIntegral) {
		this.valorConvProuniIntegral = valorConvProuniIntegral;
	}
	@Field(value = "valor_conv_prouni_parcial")
	public Double getValorConvProuniParcial() {
		return valorConvProuniParcial;
	}
	public void setValorConvProuniParcial(Double valorConvProuniParcial) {
		this.valorConvProuniParcial = valorConvProuniParcial;
	}
	@Field(value = "valor_conv_outros")
	public Double getValorConvOutros() {
		return valorConvOutros;
	}
	public void setValorConvOutros(Double valorConvOutros) {
		this.valorConvOutros = valorConvOutros;
	}
	// Stored apart from valorPago and its mes, a vencer and atraso splits, with no link between
	// them enforced here.
	@Field(value = "valor_pago_competencia")
	public Double getValorPagoCompetencia() {
		return valorPagoCompetencia;
	}
	public void setValorPagoCompetencia(Double valorPagoCompetencia) {
		this.valorPagoCompetencia = valorPagoCompetencia;
	}
	@Field(value = "saldo_mes")
	public Double getSaldoMes() {
		return saldoMes;
	}
	public void setSaldoMes(Double saldoMes) {
		this.saldoMes = saldoMes;
	}
	@Field(value = "saldo_inadimplencia_inicial")
	public Double getSaldoInadimplenciaInicial() {
		return saldoInadimplenciaInicial;
	}
	public void setSaldoInadimplenciaInicial(Double saldoInadimplenciaInicial) {
		this.saldoInadimplenciaInicial = saldoInadimplenciaInicial;
	}
	@Field(value = "saldo_inadimplencia_final")
	public Double getSaldoInadimplenciaFinal() {
		return saldoInadimplenciaFinal;
	}
	public void setSaldoInadimplenciaFinal(Double saldoInadimplenciaFinal) {
		this.saldoInadimplenciaFinal = saldoInadimplenciaFinal;
	}
 	
}

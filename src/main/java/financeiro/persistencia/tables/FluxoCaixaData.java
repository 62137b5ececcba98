package financeiro.persistencia.tables;

import java.io.Serializable;
import java.sql.Date;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * Read from the view v_fluxo_caixa_plano_conta_data. It names the same generator as FluxoCaixa
 * but, unlike it, is not an IChartItem.
 */
@Table(value="v_fluxo_caixa_plano_conta_data", generator="gen_tb_fluxo_caixa_projetado",  excludeFields={"id_usuario_criacao", "id_usuario_alteracao", "data_criacao", "data_alteracao"})
public class FluxoCaixaData extends Base implements Serializable {
	
	private Date data;
	private Double saldoAnterior;
	private Double entradas;
	private Double saidas;
	private Double saldoAtual;
	// Mapped to a column spelled diaSemana, not snake_case like saldo_atual. A rename in the view
	// must keep that exact spelling.
	private String diaSemana;
	
	/**
	 * @return the data
	 */
	@Field()
	public Date getData() {
		return data;
	}
	
	
	/**
	 * @param data the data to set
	 */
	public void setData(Date data) {
		this.data = data;
	}
	
	
	/**
	 * @return the saldoAnterior
	 */
	@Field("saldo_anterior")
	public Double getSaldoAnterior() {
		return saldoAnterior;
	}
	
	
	/**
	 * @param saldoAnterior the saldoAnterior to set
	 */
	public void setSaldoAnterior(Double saldoAnterior) {
		this.saldoAnterior = saldoAnterior;
	}
	
	
	/**
	 * @return the entradas
	 */
	@Field
	public Double getEntradas() {
		return entradas;
	}
	
	
	/**
	 * @param entradas the entradas to set
	 */
	public void setEntradas(Double entradas) {
		this.entradas = entradas;
	}
	
	
	/**
	 * @return the saidas
	 */
	@Field
	public Double getSaidas() {
		return saidas;
	}
	
	
	/**
	 * @param saidas the saidas to set
	 */
	public void setSaidas(Double saidas) {
		this.saidas = saidas;
	}
	
	
	/**
	 * @return the saldoAtual
	 */
	@Field("saldo_atual")
	public Double getSaldoAtual() {
		return saldoAtual;
	}
	
	
	/**
	 * @param saldoAtual the saldoAtual to set
	 */
	public void setSaldoAtual(Double saldoAtual) {
		this.saldoAtual = saldoAtual;
	}
	
	
	/**
	 * @return the diaSemana
	 */
	@Field("diaSemana")
	public String getDiaSemana() {
		return diaSemana;
	}
	
	
	/**
	 * @param diaSemana the diaSemana to set
	 */
	public void setDiaSemana(String diaSemana) {
		this.diaSemana = diaSemana;
	}
	
}

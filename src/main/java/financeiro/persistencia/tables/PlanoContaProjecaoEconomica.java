/*
 * Maps one row of tb_plano_conta_projecao_economica. For one account in one projection period, it
 * stores the planned amount (previsto), the billed amount (faturado) and the paid amount (pago),
 * with its primary key drawn from gen_tb_plano_conta_projecao_economica. It holds no logic of its
 * own; the accessors only read and write the fields.
 */
package financeiro.persistencia.tables;

import java.io.Serializable;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

@Table(value = "tb_plano_conta_projecao_economica", generator = "gen_tb_plano_conta_projecao_economica", excludeFields = "")
public class PlanoContaProjecaoEconomica extends Base implements Serializable {

	private Integer idPlanoContaProjecaoEconomica;
	private Integer idPeriodoProjecao;
	private Integer idPlanoConta;
	private Double previsto;

	/**
	 * faturado is compared with previsto, and pago with faturado, in
	 * PlanoContaProjecaoEconomicaCalculo.
	 */
	private Double faturado;
	private Double pago;

	public PlanoContaProjecaoEconomica() {
	}

	@Field(value = "id_plano_conta_projecao_economica", isPrimaryKey = true)
	public Integer getIdPlanoContaProjecaoEconomica() {
		return idPlanoContaProjecaoEconomica;
	}

	public void setIdPlanoContaProjecaoEconomica(Integer idPlanoContaProjecaoEconomica) {
		this.idPlanoContaProjecaoEconomica = idPlanoContaProjecaoEconomica;
	}
	
	@Field(value = "id_periodo_projecao")
	public Integer getIdPeriodoProjecao() {
		return idPeriodoProjecao;
	}

	public void setIdPeriodoProjecao(Integer idPeriodoProjecao) {
		this.idPeriodoProjecao = idPeriodoProjecao;
	}

	@Field
	public Double getPrevisto() {
		return previsto;
	}

	public void setPrevisto(Double previsto) {
		this.previsto = previsto;
	}

	@Field(value = "id_plano_conta")
	public Integer getIdPlanoConta() {
		return idPlanoConta;
	}

	public void setIdPlanoConta(Integer idPlanoConta) {
		this.idPlanoConta = idPlanoConta;
	}

	@Field("faturado")
	public Double getFaturado() {
		return faturado;
	}

	public void setFaturado(Double faturado) {
		this.faturado = faturado;
	}

	@Field
	public Double getPago() {
		return pago;
	}

	public void setPago(Double pago) {
		this.pago = pago;
	}

}

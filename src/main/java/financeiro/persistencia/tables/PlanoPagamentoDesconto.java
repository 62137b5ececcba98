/*
 * Maps the discounts attached to a payment plan, one row per plan/discount pair. Each row has its
 * own value and a validity window from data_validade_inicio to data_validade_fim. The discount's
 * description and calculation type are read through @Lookup from tb_desconto. The Desconto object
 * reference has no mapping annotation, so it is held only in memory.
 */
package financeiro.persistencia.tables;

import java.io.Serializable;
import java.sql.Date;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * The from clause lists its tables with commas and joins them in the where clause. This acts as an
 * inner join, so a row is returned only when its plan and its discount both exist.
 */
@Table(value = "tb_plano_pagamento_desconto", generator = "gen_tb_plano_pagamento_desconto", excludeFields = "")
@QueryDefault(alias = "ppd",
		from = "tb_plano_pagamento_desconto ppd, " +
		"tb_plano_pagamento pp, " +
		"tb_desconto d " ,
		where = " ppd.id_plano_pagamento = pp.id_plano_pagamento and" +
				" ppd.id_desconto = d.id_desconto ")
public class PlanoPagamentoDesconto extends Base implements Serializable {
	
	private Integer 	idPlanoPagamentoDesconto;
	private Integer		idPlanoPagamento;
	private Integer		idDesconto;
	/**
	 * This is the plan-specific value stored on the link row, separate from any value kept on
	 * tb_desconto itself.
	 */
	private Double      valor;
	
	private String 		_desconto;
	private String 		_tipoCalculo;
	/**
	 * Both bounds are java.sql.Date, so they carry a date with no time of day. Either one may be
	 * null when the column is null.
	 */
	private Date	dataValidadeInicio;
	private Date	dataValidadeFim;
	private Desconto  	desconto;
	private Integer nParcelasAplicaDesconto;
	
   	@Field(value = "id_plano_pagamento_desconto", isPrimaryKey = true)
	public Integer getIdPlanoPagamentoDesconto() {
		return idPlanoPagamentoDesconto;
	}
	
	public void setIdPlanoPagamentoDesconto(Integer idPlanoPagamentoDesconto) {
		this.idPlanoPagamentoDesconto = idPlanoPagamentoDesconto;
	}
	
   	@Field("id_plano_pagamento")
	public Integer getIdPlanoPagamento() {
		return idPlanoPagamento;
	}
	
	public void setIdPlanoPagamento(Integer idPlanoPagamento) {
		this.idPlanoPagamento = idPlanoPagamento;
	}
	
   	@Field("id_desconto")
	public Integer getIdDesconto() {
		return idDesconto;
	}
	
	public void setIdDesconto(Integer idDesconto) {
		this.idDesconto = idDesconto;
	}
	
   	@Field("valor")
	public Double getValor() {
		return valor;
	}
	
	public void setValor(Double valor) {
		this.valor = valor;
	}
   	
   	/**
   	 * Reads the description from alias d, which is tb_desconto joined through id_desconto.
   	 */
   	@Lookup(columnAlias = "d", column = "descricao",	alias = "_desconto")
	public String get_desconto() {
		return _desconto;
	}
	
	public void set_desconto(String _desconto) {
		this._desconto = _desconto;
	}
	
	@Lookup(columnAlias = "d", column = "tipo_calculo",	alias = "_tipoCalculo")
	public String get_tipoCalculo() {
		return _tipoCalculo;
	}
	
	public void set_tipoCalculo(String _tipoCalculo) {
		this._tipoCalculo = _tipoCalculo;
	}
	
	/**
	 * Has no mapping annotation, so it stays null until a caller calls setDesconto.
	 */
	public Desconto getDesconto() {
		return desconto;
	}
	public void setDesconto(Desconto desconto) {
		this.desconto = desconto;
	}

	@Field("data_validade_inicio")
	public Date getDataValidadeInicio() {
		return dataValidadeInicio;
	}

	public void setDataValidadeInicio(Date dataValidadeInicio) {
		this.dataValidadeInicio = dataValidadeInicio;
	}

	@Field("data_validade_fim")
	public Date getDataValidadeFim() {
		return dataValidadeFim;
	}

	public void setDataValidadeFim(Date dataValidadeFim) {
		this.dataValidadeFim = dataValidadeFim;
	}


	/**
	 * The getter and setter keep the lowercase n after get and set, matching the field name
	 * nParcelasAplicaDesconto.
	 */
	@Field("n_parcelas_aplica_desconto")
	public Integer getnParcelasAplicaDesconto() {
		return nParcelasAplicaDesconto;
	}


	public void setnParcelasAplicaDesconto(Integer nParcelasAplicaDesconto) {
		this.nParcelasAplicaDesconto = nParcelasAplicaDesconto;
	}
	
	
	
}

/*
 * Row holder for the deductions query in ContratoParcelaEvent. Each instance is one CONVENIO,
 * DESCONTO or CUPOM row, filled by matching that query's column aliases to the @Field names below.
 * The event also rewrites some fields of these rows while it computes totals.
 */
package financeiro.persistencia.tables.contrato;

import java.sql.Date;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Table;
import swa.persistency.beans.RestEntity;

@Table("xxx")
public class ContratoParcelaDedutorRest extends RestEntity {

	private Integer idContrato;
	private Double valor;
	private String tipoCalculo;
	private String tipo;
	private String descontoSob;

	private Date dataValidadeInicio;
	private Date dataValidadeFim;
	private Integer nParcelasAplicaDescontos;

	private Integer orderConvenio;

	@Field("id_contrato")
	public Integer getIdContrato() {

		return idContrato;
	}

	public void setIdContrato(Integer idContrato) {

		this.idContrato = idContrato;
	}

	@Field("valor")
	public Double getValor() {

		return valor;
	}

	public void setValor(Double valor) {

		this.valor = valor;
	}

	@Field("tipo_calculo")
	public String getTipoCalculo() {

		return tipoCalculo;
	}

	public void setTipoCalculo(String tipoCalculo) {

		this.tipoCalculo = tipoCalculo;
	}

	@Field("tipo")
	public String getTipo() {

		return tipo;
	}

	public void setTipo(String tipo) {

		this.tipo = tipo;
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
	 * Maps n_parcelas_aplica_convenio even though the accessor says Descontos. In the query's
	 * union, the discount branch's n_parcelas_aplica_desconto lands under this column name, and
	 * only that branch fills it.
	 */
	@Field("n_parcelas_aplica_convenio")
	public Integer getnParcelasAplicaDescontos() {
		return nParcelasAplicaDescontos;
	}

	public void setnParcelasAplicaDescontos(Integer nParcelasAplicaDescontos) {
		this.nParcelasAplicaDescontos = nParcelasAplicaDescontos;
	}
	
	/**
	 * Null for most rows. The query sorts null as 9999, after every numbered order, and
	 * ContratoParcelaEvent merges adjacent rows only when both orders are non-null and equal.
	 */
	@Field("ordem_convenio")
	public Integer getOrderConvenio() {
		return orderConvenio;
	}

	public void setOrderConvenio(Integer orderConvenio) {
		this.orderConvenio = orderConvenio;
	}
	
	@Field("desconto_sob")
	public String getDescontoSob() {
		return descontoSob;
	}
	
	public void setDescontoSob(String descontoSob) {
		this.descontoSob = descontoSob;
	}

}

/*
 * Carries projected, invoiced and paid values for one variable code in one projection period. It
 * is mapped with plain @Field getters.
 */
package financeiro.persistencia.tables;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * Declared on tb_variavel_financeira, the same table as VariavelFinanceira, but with no generator
 * and no getter marked isPrimaryKey.
 */
@Table(value="tb_variavel_financeira")
public class  VariavelFinanceiraValor extends Base  {

/**
 * idProjecao and idPeriodoProjecao together with variavel identify which projection, period and
 * variable code these three amounts belong to.
 */
private Integer idProjecao;
private Integer idPeriodoProjecao;
private String variavel;
/**
 * Projected, invoiced and paid amounts are boxed Doubles, so any of them can be null rather than
 * zero.
 */
private Double projetado;
private Double faturado;
private Double pago;


	
	public VariavelFinanceiraValor(){}
	
/* Properties */

 /**
*  Campo id_projecao
*/
	
@Field("id_projecao")
public Integer getIdProjecao(){ return this.idProjecao; }
public void setIdProjecao(Integer idProjecao){ this.idProjecao = idProjecao; }


 /**
*  Campo id_periodo_projecao
*/
	
@Field("id_periodo_projecao")
public Integer getIdPeriodoProjecao(){ return this.idPeriodoProjecao; }
public void setIdPeriodoProjecao(Integer idPeriodoProjecao){ this.idPeriodoProjecao = idPeriodoProjecao; }


 /**
*  Campo variavel
*/
	
@Field("variavel")
public String getVariavel(){ return this.variavel; }
public void setVariavel(String variavel){ this.variavel = variavel; }


 /**
*  vlr projetado
*  Campo projetado
*/
	
@Field("projetado")
public Double getProjetado(){ return this.projetado; }
public void setProjetado(Double projetado){ this.projetado = projetado; }


 /**
*  vlr faturado
*  Campo faturado
*/
	
@Field("faturado")
public Double getFaturado(){ return this.faturado; }
public void setFaturado(Double faturado){ this.faturado = faturado; }


 /**
*  vlr pago
*  Campo pago
*/
	
@Field("pago")
public Double getPago(){ return this.pago; }
public void setPago(Double pago){ this.pago = pago; }

}

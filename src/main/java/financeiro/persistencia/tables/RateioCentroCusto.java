/*
 * Represents one cost-center share of an allocation: a row of tb_rateio_centro_custo linking
 * id_rateio to id_centro_custo with a percentage. It also carries the cost center's code and
 * description, read through the default query. It implements ICentroCusto, whose accessors return
 * the same fields, and adds an unmapped valor and an editado flag.
 */
package financeiro.persistencia.tables;

import java.io.Serializable;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * The default query uses comma joins whose where conditions act as inner joins, so a row whose
 * allocation or cost center is missing is not returned.
 */
@Table(value = "tb_rateio_centro_custo", generator = "gen_tb_rateio_centro_custo", excludeFields = "id_org")
@QueryDefault(
		alias = "rcc", 
		from = " tb_rateio_centro_custo rcc, tb_rateio r, tb_centro_custo cc ",
		where = " rcc.id_rateio = r.id_rateio "+
				" and rcc.id_centro_custo = cc.id_centro_custo ")
public class RateioCentroCusto extends Base implements Serializable, ICentroCusto {
	
	private Integer idRateioCentroCusto;
	private Integer idRateio;
	private Integer idCentroCusto;
	private Double percentual;
	private Double valor;
	private String _codigo;
	private String _centroCusto;
	private boolean editado = false;


	@Field(value="id_rateio_centro_custo", isPrimaryKey=true)
	public Integer getIdRateioCentroCusto() {
		return idRateioCentroCusto;
	}

	public void setIdRateioCentroCusto(Integer idRateioCentroCusto) {
		this.idRateioCentroCusto = idRateioCentroCusto;
	}

	@Field(value="id_rateio")
	public Integer getIdRateio() {
		return idRateio;
	}

	public void setIdRateio(Integer idRateio) {
		this.idRateio = idRateio;
	}

	@Field(value="id_centro_custo")
	public Integer getIdCentroCusto() {
		return idCentroCusto;
	}

	public void setIdCentroCusto(Integer idCentroCusto) {
		this.idCentroCusto = idCentroCusto;
	}


	@Field
	public Double getPercentual() {
		return percentual;
	}

	
	
	@Override
	public void setPercentual(Double percentual) {
		this.percentual = percentual;
	}

	@Lookup(columnAlias = "cc", column = "codigo", alias = "_codigo")
	public String get_codigo() {
		return _codigo;
	}

	public void set_codigo(String _codigo) {
		this._codigo = _codigo;
	}

	
	@Lookup(columnAlias = "cc", column = "descricao", alias = "_centroCusto")
	public String get_centroCusto() {
		return _centroCusto;
	}

	public void set_centroCusto(String _centroCusto) {
		this._centroCusto = _centroCusto;
	}
	
	public Double getValor() {
		return valor;
	}

	@Override
	public void setValor(Double valor) {
		this.valor = valor;
	}

	/**
	 * These unprefixed methods satisfy ICentroCusto and return the same fields as the matching
	 * getters.
	 */
	@Override
	public Integer idCentroCusto() {
		return this.idCentroCusto;
	}

	@Override
	public Double percentual() {
		return this.percentual;
	}

	@Override
	public Double valor() {
		return this.valor;
	}

	/**
	 * An allocation share has no transaction behind it, so this ICentroCusto id is always null
	 * here.
	 */
	@Override
	public Integer getIdTransacaoCentroCusto() {
		return null;
	}

	public boolean isEditado(){
		return editado;
	}
	
	public void setEditado(boolean edt){
		this.editado = edt;
	}
	
	

}

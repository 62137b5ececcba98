/*
 * Maps rows of tb_guia_pagto_centro_custo. Each row ties a GuiaPagtoFuncionario to a
 * tb_centro_custo entry with a percentual, a valor and a cargaHoraria. Through ICentroCusto, the
 * class offers idCentroCusto, percentual and valor to code that works with any centre allocation.
 * Its annotated getters and setters drive the persistence mapping.
 * GuiaPagtoFuncionario._percentualRateio sums the percentual of these rows for each employee row
 * within the same org.
 */
package financeiro.persistencia.tables.guia.pagamento;

import financeiro.persistencia.tables.ICentroCusto;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

@Table(value = "tb_guia_pagto_centro_custo", generator = "gen_tb_guia_pagto_centro_custo", excludeFields = "")
@QueryDefault(alias = "gcc", from = " tb_guia_pagto_centro_custo gcc inner join tb_guia_pagto_funcionario gf on gf.id_guia_pagto_funcionario = gcc.id_guia_pagto_funcionario inner join tb_centro_custo cc on cc.id_centro_custo = gcc.id_centro_custo ", where = "  cc.id_centro_custo = gcc.id_centro_custo ")
public class GuiaPagtoCentroCusto extends Base implements ICentroCusto {

	private Integer idGuiaPagtoCentroCusto;
	private Integer idGuiaPagtoFuncionario;
	private Integer idCentroCusto;
	private Double cargaHoraria;
	private Double percentual;
	private Double valor;
	private String _codigo;
	/**
	 * Both lookup fields come from the joined cc row, which gives the centre's codigo and
	 * descricao without a separate query.
	 */
	private String _centroCusto;

	public GuiaPagtoCentroCusto() {
	}

	@Field(value = "id_guia_pagto_centro_custo", isPrimaryKey = true)
	public Integer getIdGuiaPagtoCentroCusto() {
		return idGuiaPagtoCentroCusto;
	}

	public void setIdGuiaPagtoCentroCusto(Integer idGuiaPagtoCentroCusto) {
		this.idGuiaPagtoCentroCusto = idGuiaPagtoCentroCusto;
	}

	@Field(value = "id_guia_pagto_funcionario")
	public Integer getIdGuiaPagtoFuncionario() {
		return idGuiaPagtoFuncionario;
	}

	public void setIdGuiaPagtoFuncionario(Integer idGuiaPagtoFuncionario) {
		this.idGuiaPagtoFuncionario = idGuiaPagtoFuncionario;
	}

	@Field(value = "id_centro_custo")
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

	@Field
	public Double getValor() {
		return valor;
	}

	@Override
	public void setValor(Double valor) {
		this.valor = valor;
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

	@Override
	public Integer idCentroCusto() {
		return idCentroCusto;
	}

	@Override
	public Double percentual() {
		// This method goes through getPercentual, while valor() and idCentroCusto() read their
		// fields directly. The results match, because the getter only returns the field.
		return getPercentual();
	}

	@Override
	public Double valor() {
		return valor;
	}

	/**
	 * The interface's transaction-centre id has no counterpart in this table, so null is returned
	 * for every row.
	 */
	@Override
	public Integer getIdTransacaoCentroCusto() {
		return null;
	}

	/**
	 * carga_horaria is mapped here but not exposed through ICentroCusto.
	 */
	@Field(value = "carga_horaria")
	public Double getCargaHoraria() {
		return cargaHoraria;
	}

	public void setCargaHoraria(Double cargaHoraria) {
		this.cargaHoraria = cargaHoraria;
	}
}

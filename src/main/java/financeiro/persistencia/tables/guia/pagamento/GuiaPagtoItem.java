/*
 * Maps one row of tb_guia_pagto_item, an amount booked for a guia-pagto funcionario under a plano.
 * @Field members carry the table's own columns. @Lookup members take values from the plano (gp),
 * tipo (gtipo) and competencia (gcom) rows that the default query joins. Because those joins are
 * inner, the default query returns an item only when its funcionario, plano, tipo and competencia
 * rows all exist. GuiaPagtoFuncionarioEvent looks up items by idGuiaPagtoFuncionario and reads
 * valor to decide whether a funcionario may be removed.
 */
package financeiro.persistencia.tables.guia.pagamento;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * <p>Title: <AnnotationsNoPrincipal>Classe Modelo</p>
 * 
 * <p>Description: <AnnotationsNoPrincipal>Modelo de uma classe usando a framework de persistencia</p>
 * 
  */
@Table
( 
	value="tb_guia_pagto_item", 
	generator="gen_tb_guia_pagto_item", 
	excludeFields = ""
)
@QueryDefault
(
	alias="gi", 
	from = " tb_guia_pagto_item gi " + 
           		  "inner join tb_guia_pagto_funcionario gf on gf.id_guia_pagto_funcionario = gi.id_guia_pagto_funcionario " + 
           		  "inner join tb_guia_pagto_plano gp on gp.id_guia_pagto_plano = gi.id_guia_pagto_plano "+
           		  "inner join tb_guia_pagto_tipo gtipo on gtipo.id_guia_pagto_tipo = gp.id_guia_pagto_tipo "
           		   + "inner join tb_guia_pagto_competencia gcom on gcom.id_guia_pagto_competencia = gf.id_guia_pagto_competencia ",
           where=" gf.id_guia_pagto_funcionario = gi.id_guia_pagto_funcionario  "
    	                   
)
public class GuiaPagtoItem extends Base
{
	private Integer idGuiaPagtoItem;
	// Links the item to tb_guia_pagto_funcionario and is the field the delete event filters on.
	private Integer idGuiaPagtoFuncionario;
	private Integer idGuiaPagtoPlano;
	// Boxed, so a missing amount stays null. The delete event blocks removal only when this is
	// above zero.
	private Double  valor;
	// Comes from gp.tipo_departamento, the plano's department type, not from a column of the item
	// table.
	private String _tipoDepartamento;

	// Not stored on the item. It is reached through the item's funcionario (gf), whose
	// id_guia_pagto_competencia the gcom join follows.
	private Integer _idGuiaPagtoCompetencia;
	// Copied from the plano's negativo column through the gp join.
	private Integer _negativo;

	// This field and _statusTipo come from the tipo reached through gp.id_guia_pagto_tipo, two
	// joins away from the item.
	private Integer _idGuiaPagtoTipo;
	private String _statusTipo;

	@Field(value="id_guia_pagto_item", isPrimaryKey=true)
	public Integer getIdGuiaPagtoItem()
	{
		return idGuiaPagtoItem;
	}

	public void setIdGuiaPagtoItem(Integer idGuiaPagtoItem)
	{
		this.idGuiaPagtoItem = idGuiaPagtoItem;
	}

	@Field(value="id_guia_pagto_funcionario")
	public Integer getIdGuiaPagtoFuncionario()
	{
		return idGuiaPagtoFuncionario;
	}

	public void setIdGuiaPagtoFuncionario(Integer idGuiaPagtoFuncionario)
	{
		this.idGuiaPagtoFuncionario = idGuiaPagtoFuncionario;
	}

	@Field(value="id_guia_pagto_plano")
	public Integer getIdGuiaPagtoPlano()
	{
		return idGuiaPagtoPlano;
	}

	public void setIdGuiaPagtoPlano(Integer idGuiaPagtoPlano)
	{
		this.idGuiaPagtoPlano = idGuiaPagtoPlano;
	}


	@Field(value="valor")
	public Double getValor()
	{
		return valor;
	}

	public void setValor(Double valor)
	{
		this.valor = valor;
	}

	@Lookup(columnAlias="gp", column="negativo", alias="_negativo")
	public Integer get_negativo() {
		return _negativo;
	}

	public void set_negativo(Integer negativo) {
		_negativo = negativo;
	}

	@Lookup(columnAlias="gcom", column="id_guia_pagto_competencia", alias="_idGuiaPagtoCompetencia")
	public Integer get_idGuiaPagtoCompetencia() {
		return _idGuiaPagtoCompetencia;
	}

	public void set_idGuiaPagtoCompetencia(Integer idGuiaPagtoCompetencia) {
		_idGuiaPagtoCompetencia = idGuiaPagtoCompetencia;
	}


    public String get_tipoDepartamento() {
    	return _tipoDepartamento;
    }

	@Lookup(columnAlias="gp", column="tipo_departamento", alias="_tipoDepartamento")
    public void set_tipoDepartamento(String tipoDepartamento) {
    	_tipoDepartamento = tipoDepartamento;
    }

	@Lookup(columnAlias="gtipo", column="id_guia_pagto_tipo", alias="_idGuiaPagtoTipo")
	public Integer get_idGuiaPagtoTipo() {
		return _idGuiaPagtoTipo;
	}

	public void set_idGuiaPagtoTipo(Integer idGuiaPagtoTipo) {
		_idGuiaPagtoTipo = idGuiaPagtoTipo;
	}

	@Lookup(columnAlias="gtipo", column="status", alias="_statusTipo")
	public String get_statusTipo() {
		return _statusTipo;
	}

	public void set_statusTipo(String statusTipo) {
		_statusTipo = statusTipo;
	}


	
}

/*
 * Maps tb_repasse_polo_periodo, which stores a starting and an ending day number for one physical
 * unit. Its default query inner-joins the unit, so only periods whose unit exists are returned.
 */
package financeiro.persistencia.tables.repasse.polos;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * New keys come from the gen_tb_repasse_polo_periodo generator, and no column is excluded.
 */
@Table(value="tb_repasse_polo_periodo", generator="gen_tb_repasse_polo_periodo", excludeFields="")
@QueryDefault(
	alias="rpp",
	from=" tb_repasse_polo_periodo rpp "+
		" INNER JOIN tb_unidade_fisica uf ON (uf.id_unidade_fisica = rpp.id_unidade_fisica) ",
	where=" 1=1 "
)
public class RepassePoloPeriodo extends Base
{
	private Integer idRepassePoloPeriodo;
	private Integer idUnidadeFisica;
	/**
	 * diaInicio and diaFim are plain integers with no range check here, and the class enforces no
	 * rule relating one to the other.
	 */
	private Integer diaInicio;
	private Integer diaFim;
	
	@Field(value="id_repasse_polo_periodo", isPrimaryKey=true)
	public Integer getIdRepassePoloPeriodo()
	{
		return idRepassePoloPeriodo;
	}
	public void setIdRepassePoloPeriodo(Integer idRepassePoloPeriodo)
	{
		this.idRepassePoloPeriodo = idRepassePoloPeriodo;
	}
	
	@Field("id_unidade_fisica")
	public Integer getIdUnidadeFisica()
	{
		return idUnidadeFisica;
	}
	public void setIdUnidadeFisica(Integer idUnidadeFisica)
	{
		this.idUnidadeFisica = idUnidadeFisica;
	}
	
	@Field("dia_inicio")
	public Integer getDiaInicio()
	{
		return diaInicio;
	}
	public void setDiaInicio(Integer diaInicio)
	{
		this.diaInicio = diaInicio;
	}
	
	@Field("dia_fim")
	public Integer getDiaFim()
	{
		return diaFim;
	}
	public void setDiaFim(Integer diaFim)
	{
		this.diaFim = diaFim;
	}
	
}

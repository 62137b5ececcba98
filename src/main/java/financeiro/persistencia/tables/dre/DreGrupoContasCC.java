/*
 * Extends the group-level entity to map tb_dre_grupo_contas_cc with its own generator, adding a
 * stored id_centro_custo column. All other columns and lookups are inherited from DreGrupoContas.
 */
package financeiro.persistencia.tables.dre;

import java.io.Serializable;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;

@Table
(
    value = "tb_dre_grupo_contas_cc", 
    generator = "gen_tb_dre_grupo_contas_cc",
    excludeFields = ""
)
@QueryDefault
(
    alias = "dre",
	from = 
	" tb_grupo_contas gc " + 
	"inner join tb_dre_grupo_contas_cc dre on dre.id_plano_conta = gc.id_grupo_contas " + 
	"inner join v_mes m on m.nr = dre.mes ",
	where = " dre.id_grupo_contas = gc.id_grupo_contas "
)
public class DreGrupoContasCC extends DreGrupoContas implements Serializable
{
	private Integer idDreGrupoContas;
	private Integer idCentroCusto;

    public DreGrupoContasCC()
    {
    }

    // idDreGrupoContas is redeclared and both accessors are overridden, so the key lives in this
    // subclass's field. The inherited private field of the same name is not touched through these
    // accessors.
    @Override
	@Field(value = "id_dre_grupo_contas", isPrimaryKey = true)
	public Integer getIdDreGrupoContas()
	{
		return idDreGrupoContas;
	}
	
	@Override
	public void setIdDreGrupoContas(Integer idDreGrupoContas) 
	{
		this.idDreGrupoContas = idDreGrupoContas;
	}

	@Field("id_centro_custo")
	public Integer getIdCentroCusto()
	{
		return idCentroCusto;
	}
	
	public void setIdCentroCusto(Integer idCentroCusto) 
	{
		this.idCentroCusto = idCentroCusto;
	}
}

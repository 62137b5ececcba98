/*
 * Per-cost-center variant of DreGerencial, stored in tb_dre_gerencial_cc with its own key
 * generator and an added id_centro_custo. It redeclares idDreGerencial and overrides both
 * accessors, so the key lives in this subclass's field. The inherited private field stays unset
 * through these calls.
 */
package financeiro.persistencia.tables.dre;

import java.io.Serializable;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;

@Table(value = "tb_dre_gerencial_cc",
			generator = "gen_tb_dre_gerencial_cc",
			excludeFields = {""})
@QueryDefault(from=" tb_plano_conta pc inner join tb_dre_gerencial_cc dre on dre.id_plano_conta = pc.id_plano_conta inner join v_mes m on m.nr = dre.mes "
															,where=" dre.id_plano_conta = pc.id_plano_conta ",alias="dre")
public class DreGerencialCC extends DreGerencial implements Serializable
{
	private Integer idDreGerencial;
	private Integer idCentroCusto;

	
	// Java does not inherit method annotations, so the @Field key binding is repeated on this
	// override.
	@Field(value="id_dre_gerencial", isPrimaryKey=true)
	@Override
	public Integer getIdDreGerencial()
	{
		return idDreGerencial;
	}
	@Override
	public void setIdDreGerencial(Integer idDreGerencial)
	{
		this.idDreGerencial = idDreGerencial;
	}
	
	@Field(value = "id_centro_custo")
	public Integer getIdCentroCusto() {
		return idCentroCusto;
	}
	public void setIdCentroCusto(Integer idCentroCusto) {
		this.idCentroCusto = idCentroCusto;
	}
}

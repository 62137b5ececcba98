/*
 * Maps a row of tb_grupo_contas_plano, which assigns a plan account (id_plano_conta) to an account
 * group (id_grupo_contas). The default query inner-joins both sides, so a link whose group row or
 * account row is missing is not returned. The two lookups read the descricao column from each
 * side: gc for the group name and pc for the account name.
 */
package financeiro.persistencia.tables.dre;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * The where clause repeats the group join condition already stated in the inner join, so it
 * narrows the result no further.
 */
@Table(value="tb_grupo_contas_plano",generator="gen_tb_grupo_contas_plano",excludeFields="id_org")
@QueryDefault(
	alias = "gcp",
	from = " tb_grupo_contas_plano gcp "
			+ " inner join tb_grupo_contas gc on gc.id_grupo_contas = gcp.id_grupo_contas "
			+ " inner join tb_plano_conta pc on pc.id_plano_conta = gcp.id_plano_conta ",
	where = " gc.id_grupo_contas = gcp.id_grupo_contas ")
public class GrupoContasPlano extends Base {
	private Integer idGrupoContasPlano;
	private Integer idGrupoContas;
	private Integer idPlanoConta;
	
	private String _grupoContas;
	private String _planoConta;
	
	@Field(value="id_grupo_contas_plano",isPrimaryKey=true)
	public Integer getIdGrupoContasPlano() {
		return idGrupoContasPlano;
	}
	public void setIdGrupoContasPlano(Integer idGrupoContasPlano) {
		this.idGrupoContasPlano = idGrupoContasPlano;
	}
	
	@Field(value="id_grupo_contas")
	public Integer getIdGrupoContas() {
		return idGrupoContas;
	}
	public void setIdGrupoContas(Integer idGrupoContas) {
		this.idGrupoContas = idGrupoContas;
	}
	
	@Field(value="id_plano_conta")
	public Integer getIdPlanoConta() {
		return idPlanoConta;
	}
	public void setIdPlanoConta(Integer idPlanoConta) {
		this.idPlanoConta = idPlanoConta;
	}
	
	
	/**
	 * Both lookups read a column named descricao, so the distinct aliases _grupoContas and
	 * _planoConta are what keep the two values apart in the query result.
	 */
	@Lookup(columnAlias="gc", column="descricao",alias="_grupoContas")
    public String get_grupoContas() {
		return _grupoContas;
	}
	public void set_grupoContas(String _grupoContas) {
		this._grupoContas = _grupoContas;
	}
	
	
	@Lookup(columnAlias="pc", column="descricao",alias="_planoConta")
    public String get_planoConta() {
		return _planoConta;
	}
	public void set_planoConta(String _planoConta) {
		this._planoConta = _planoConta;
	}
	

}

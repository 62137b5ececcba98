/*
 * Maps tb_grupo_usuario_lista_org, pairing a user group with one organization. The organization is
 * the row's id_org column, which this class does not declare itself. The default query joins
 * tb_org on that column to fetch its description as _org.
 */
package base.persistencia.tables.permissoes;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * An organization (id_org) that the users of a group may log into.
 */
@Table(value = "tb_grupo_usuario_lista_org", generator = "gen_tb_grupo_usuario_lista_org")
@QueryDefault(alias = "gulo",
		from = "tb_grupo_usuario_lista_org gulo "
			+ "join tb_org o on (o.id_org = gulo.id_org) ",
		where = "1=1")
public class GrupoUsuarioListaOrg extends Base {

	private Integer idGrupoUsuarioListaOrg;
	private Integer idGrupoUsuario;
	private String _org;

	@Field(value = "id_grupo_usuario_lista_org", isPrimaryKey = true)
	public Integer getIdGrupoUsuarioListaOrg() {
		return idGrupoUsuarioListaOrg;
	}

	public void setIdGrupoUsuarioListaOrg(Integer idGrupoUsuarioListaOrg) {
		this.idGrupoUsuarioListaOrg = idGrupoUsuarioListaOrg;
	}

	/**
	 * The key of the GrupoUsuario this entry belongs to. A group with several organizations has
	 * one row for each.
	 */
	@Field("id_grupo_usuario")
	public Integer getIdGrupoUsuario() {
		return idGrupoUsuario;
	}

	public void setIdGrupoUsuario(Integer idGrupoUsuario) {
		this.idGrupoUsuario = idGrupoUsuario;
	}

	/**
	 * Read from o.descricao through an inner join, so a row whose id_org has no tb_org row is left
	 * out of default queries.
	 */
	@Lookup(alias = "_org", column = "descricao", columnAlias = "o")
	public String get_org() {
		return _org;
	}

	public void set_org(String _org) {
		this._org = _org;
	}
}

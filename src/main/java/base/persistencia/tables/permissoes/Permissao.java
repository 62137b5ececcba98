/*
 * Maps tb_permissao, a grant of one permission item to one user group, keyed by both columns
 * together. The table names no generator, so both key values have to be set by the caller before
 * saving.
 */
package base.persistencia.tables.permissoes;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * A permission item (a key of the security repository) granted to a user group.
 */
@Table(value = "tb_permissao", excludeFields = {"id_org"})
public class Permissao extends Base {

	private Integer idGrupoUsuario;
	private String itemPermissao;

	@Field(value = "id_grupo_usuario", isPrimaryKey = true)
	public Integer getIdGrupoUsuario() {
		return idGrupoUsuario;
	}

	public void setIdGrupoUsuario(Integer idGrupoUsuario) {
		this.idGrupoUsuario = idGrupoUsuario;
	}

	// The second half of the two-column key. A row is identified only by the group and item
	// together.
	@Field(value = "item_permissao", isPrimaryKey = true)
	public String getItemPermissao() {
		return itemPermissao;
	}

	public void setItemPermissao(String itemPermissao) {
		this.itemPermissao = itemPermissao;
	}
}

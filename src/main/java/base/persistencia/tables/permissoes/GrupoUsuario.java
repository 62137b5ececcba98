/*
 * Maps tb_grupo_usuario, a named user group whose tipo marks its kind. Usuario, Permissao and
 * GrupoUsuarioListaOrg refer to its key, and Usuario reads its tipo as _tipoGrupoUsuario.
 */
package base.persistencia.tables.permissoes;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.MatchMode;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

@Table(value = "tb_grupo_usuario", generator = "gen_tb_grupo_usuario", excludeFields = {"id_org"})
public class GrupoUsuario extends Base {

	// The tipo value of administrator groups. tipo is marked MatchMode.EXACT, so the case has to
	// match.
	public static final String TIPO_ADMIN = "ADMIN";

	private Integer idGrupoUsuario;
	private String descricao;
	private String tipo;

	@Field(value = "id_grupo_usuario", isPrimaryKey = true)
	public Integer getIdGrupoUsuario() {
		return idGrupoUsuario;
	}

	public void setIdGrupoUsuario(Integer idGrupoUsuario) {
		this.idGrupoUsuario = idGrupoUsuario;
	}

	@Field("descricao")
	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	@Field(value = "tipo", matchMode = MatchMode.EXACT)
	public String getTipo() {
		return tipo;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
	}
}

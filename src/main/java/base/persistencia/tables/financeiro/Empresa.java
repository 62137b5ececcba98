/*
 * Maps a company row to just its id and nome. id_org is listed under excludeFields, as in the
 * other installation-wide tables here.
 */
package base.persistencia.tables.financeiro;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

@Table(value = "tb_empresa", generator = "gen_tb_empresa", excludeFields = {"id_org"})
public class Empresa extends Base {

	private Integer idEmpresa;
	private String nome;

	@Field(value = "id_empresa", isPrimaryKey = true)
	public Integer getIdEmpresa() {
		return idEmpresa;
	}

	public void setIdEmpresa(Integer idEmpresa) {
		this.idEmpresa = idEmpresa;
	}

	@Field("nome")
	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}
}

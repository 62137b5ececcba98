/*
 * Persistence bean for tb_funcao, holding an id and a descricao. The inherited id_org column is
 * excluded, so a function carries no organization.
 */
package base.persistencia.tables.basicos;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

@Table(value = "tb_funcao", generator = "gen_tb_funcao", excludeFields = {"id_org"})
public class Funcao extends Base {

	private Integer idFuncao;
	private String descricao;

	// Primary key, mapped to id_funcao.
	@Field(value = "id_funcao", isPrimaryKey = true)
	public Integer getIdFuncao() {
		return idFuncao;
	}

	public void setIdFuncao(Integer idFuncao) {
		this.idFuncao = idFuncao;
	}

	@Field("descricao")
	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}
}

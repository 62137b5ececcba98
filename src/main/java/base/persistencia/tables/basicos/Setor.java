/*
 * Persistence bean for tb_setor, holding an id and a descricao. The inherited id_org column is
 * kept, so each sector belongs to an organization. Funcionario.idSetor points to these rows.
 */
package base.persistencia.tables.basicos;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

@Table(value = "tb_setor", generator = "gen_tb_setor")
public class Setor extends Base {

	private Integer idSetor;
	private String descricao;

	@Field(value = "id_setor", isPrimaryKey = true)
	public Integer getIdSetor() {
		return idSetor;
	}

	public void setIdSetor(Integer idSetor) {
		this.idSetor = idSetor;
	}

	@Field("descricao")
	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}
}

/*
 * Persistence bean for tb_pais, holding an id, a descricao and a sigla. The inherited id_org
 * column is excluded, so a country carries no organization.
 */
package base.persistencia.tables.basicos;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

@Table(value = "tb_pais", generator = "gen_tb_pais", excludeFields = {"id_org"})
public class Pais extends Base {

	// Named id_pais, with getId_pais and setId_pais as accessors; Estado.idPais refers to it.
	private Integer id_pais;
	private String descricao;
	private String sigla;

	@Field(value = "id_pais", isPrimaryKey = true)
	public Integer getId_pais() {
		return id_pais;
	}

	public void setId_pais(Integer id_pais) {
		this.id_pais = id_pais;
	}

	@Field("descricao")
	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	@Field("sigla")
	public String getSigla() {
		return sigla;
	}

	public void setSigla(String sigla) {
		this.sigla = sigla;
	}
}

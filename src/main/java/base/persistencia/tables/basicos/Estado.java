/*
 * Persistence bean for tb_estado, holding a name, a sigla and the country it belongs to. The
 * inherited id_org column is excluded, so a state carries no organization. There is no default
 * query, unlike Cidade.
 */
package base.persistencia.tables.basicos;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

@Table(value = "tb_estado", generator = "gen_tb_estado", excludeFields = {"id_org"})
public class Estado extends Base {

	private Integer idEstado;
	private String descricao;
	private String sigla;
	private Integer idPais;

	@Field(value = "id_estado", isPrimaryKey = true)
	public Integer getIdEstado() {
		return idEstado;
	}

	public void setIdEstado(Integer idEstado) {
		this.idEstado = idEstado;
	}

	@Field("descricao")
	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	// The value that Cidade's _uf lookup reads through est.sigla.
	@Field("sigla")
	public String getSigla() {
		return sigla;
	}

	public void setSigla(String sigla) {
		this.sigla = sigla;
	}

	// Refers to a tb_pais row by its id_pais, the key of Pais.
	@Field("id_pais")
	public Integer getIdPais() {
		return idPais;
	}

	public void setIdPais(Integer idPais) {
		this.idPais = idPais;
	}
}

/*
 * Maps a unit-of-measure row onto a bean. Each getter's Field annotation names the column it
 * reads, and id_unidade_medida is the primary key. The table names gen_tb_unidade_medida as its
 * generator and lists id_org under excludeFields.
 */
package base.persistencia.tables.basicos;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * Unit of measure of products and services (tb_unidade_medida), chosen in UnidadeMedidaLov.
 */
@Table(value = "tb_unidade_medida", generator = "gen_tb_unidade_medida", excludeFields = {"id_org"})
public class UnidadeMedida extends Base {

	private Integer idUnidadeMedida;
	private String descricao;
	private String sigla;

	@Field(value = "id_unidade_medida", isPrimaryKey = true)
	public Integer getIdUnidadeMedida() {
		return idUnidadeMedida;
	}

	public void setIdUnidadeMedida(Integer idUnidadeMedida) {
		this.idUnidadeMedida = idUnidadeMedida;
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

	@Override
	public String toString() {
		// Gives the description alone, so anything that renders the bean as text shows descricao
		// rather than sigla. It returns null when descricao is unset.
		return descricao;
	}
}

/*
 * Persistence bean for tb_parceiro, holding a name and a status. The inherited id_org column is
 * not excluded, so each partner row belongs to an organization. The default query reads the table
 * under alias p with no joins, so filters apply to these columns alone.
 */
package base.persistencia.tables.basicos;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.MatchMode;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

@Table(value = "tb_parceiro", generator = "gen_tb_parceiro")
@QueryDefault(alias = "p",
		from = "tb_parceiro p ",
		where = "1=1")
public class Parceiro extends Base {

	private Integer idParceiro;
	private String nome;
	private String status;

	@Field(value = "id_parceiro", isPrimaryKey = true)
	public Integer getIdParceiro() {
		return idParceiro;
	}

	public void setIdParceiro(Integer idParceiro) {
		this.idParceiro = idParceiro;
	}

	@Field("nome")
	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	/**
	 * Status is filtered by exact value, so "ATIVO" does not also match a longer text that
	 * contains it.
	 */
	@Field(value = "status", matchMode = MatchMode.EXACT)
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}

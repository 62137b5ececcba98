/*
 * Persistence bean for tb_cidade. The inherited id_org column is excluded, so a city carries no
 * organization. The default query left-joins tb_estado under alias est, so a city without a
 * matching state is still returned, with _uf left null. The state's sigla is read into _uf.
 */
package base.persistencia.tables.basicos;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

@Table(value = "tb_cidade", generator = "gen_tb_cidade", excludeFields = {"id_org"})
@QueryDefault(alias = "cid", from = " tb_cidade cid left join tb_estado est on est.id_estado = cid.id_estado ", where = " 1=1 ")
public class Cidade extends Base {

	private Integer idCidade;
	private String descricao;
	// Held as text, mapped to codigo_ibge.
	private String codigoIbge;
	// Join key matched against est.id_estado in the default query.
	private Integer idEstado;
	private String _uf;

	@Field(value = "id_cidade", isPrimaryKey = true)
	public Integer getIdCidade() {
		return idCidade;
	}

	public void setIdCidade(Integer idCidade) {
		this.idCidade = idCidade;
	}

	@Field("descricao")
	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	@Field("codigo_ibge")
	public String getCodigoIbge() {
		return codigoIbge;
	}

	public void setCodigoIbge(String codigoIbge) {
		this.codigoIbge = codigoIbge;
	}

	@Field("id_estado")
	public Integer getIdEstado() {
		return idEstado;
	}

	public void setIdEstado(Integer idEstado) {
		this.idEstado = idEstado;
	}

	// A lookup rather than a column of tb_cidade; it takes est.sigla from the joined state.
	@Lookup(columnAlias = "est", column = "sigla", alias = "_uf")
	public String get_uf() {
		return _uf;
	}

	public void set_uf(String _uf) {
		this._uf = _uf;
	}
}

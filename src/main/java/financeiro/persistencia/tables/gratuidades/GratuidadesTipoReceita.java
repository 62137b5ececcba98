/*
 * Maps rows of tb_gratuidades_tipo_receita, each pairing a tipoReceita label and an ordem value
 * with a tb_plano_conta row through idPlanoConta. The default query inner-joins tb_plano_conta, so
 * a row whose idPlanoConta has no match there is not returned. The joined row supplies the
 * read-only _planoConta and _codigo values, which come from @Lookup columns rather than from
 * @Field mappings.
 */
package financeiro.persistencia.tables.gratuidades;

import java.io.Serializable;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

@Table(value = "tb_gratuidades_tipo_receita", generator = "gen_tb_gratuidades_tipo_receita", excludeFields = "id_org")
@QueryDefault(alias = "gtr", from = " tb_gratuidades_tipo_receita gtr inner join tb_plano_conta pc on pc.id_plano_conta = gtr.id_plano_conta ", where = " pc.id_plano_conta = gtr.id_plano_conta ")
public class GratuidadesTipoReceita extends Base implements Serializable {

	private Integer idGratuidadesTipoReceita;
	private String tipoReceita;
	private Integer idPlanoConta;
	private Integer ordem;
	private String _planoConta;
	private String _codigo;

	public GratuidadesTipoReceita() {
	}

	@Field(value = "id_gratuidades_tipo_receita", isPrimaryKey = true)
	public Integer getIdGratuidadesTipoReceita() {
		return idGratuidadesTipoReceita;
	}

	public void setIdGratuidadesTipoReceita(Integer idGratuidadesTipoReceita) {
		this.idGratuidadesTipoReceita = idGratuidadesTipoReceita;
	}

	@Field(value = "tipo_receita")
	public String getTipoReceita() {
		return tipoReceita;
	}

	public void setTipoReceita(String tipoReceita) {
		this.tipoReceita = tipoReceita;
	}

	@Field(value = "id_plano_conta")
	public Integer getIdPlanoConta() {
		return idPlanoConta;
	}

	public void setIdPlanoConta(Integer idPlanoConta) {
		this.idPlanoConta = idPlanoConta;
	}

	@Field(value = "ordem")
	public Integer getOrdem() {
		return ordem;
	}

	public void setOrdem(Integer ordem) {
		this.ordem = ordem;
	}

	/**
	 * Filled from the joined pc.descricao column under the alias _planoConta, not from a column of
	 * this table.
	 */
	@Lookup(columnAlias = "pc", column = "descricao", alias = "_planoConta")
	public String get_planoConta() {
		return _planoConta;
	}

	public void set_planoConta(String _planoConta) {
		this._planoConta = _planoConta;
	}

	/**
	 * Filled from pc.codigo in the same join, so it always describes the plan row that
	 * idPlanoConta points to.
	 */
	@Lookup(columnAlias = "pc", column = "codigo", alias = "_codigo")
	public String get_codigo() {
		return _codigo;
	}

	public void set_codigo(String _codigo) {
		this._codigo = _codigo;
	}

}

/*
 * Maps tb_repasse_periodo, a mes and ano pair, and builds a readable label by joining the period
 * to v_mes on the month number.
 */
package financeiro.persistencia.tables.repasse.polos;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * Because the join is inner, a period whose mes has no v_mes row with that nr is left out of the
 * default query. excludeFields lists id_org, a column this class has no property for.
 */
@Table(value = "tb_repasse_periodo", generator = "gen_tb_repasse_periodo", excludeFields = "id_org")
@QueryDefault(
		alias = "rper",
		from = " tb_repasse_periodo rper " +
				" inner join v_mes m on (m.nr = rper.mes) ",
		where = " 1=1 ")
public class RepassePeriodo extends Base {

	private Integer idRepassePeriodo;
	private Integer mes;
	private Integer ano;

	private String _descricao;

	public RepassePeriodo() {
	}

	@Field(value = "id_repasse_periodo", isPrimaryKey = true)
	public Integer getIdRepassePeriodo() {
		return idRepassePeriodo;
	}

	public void setIdRepassePeriodo(Integer idRepassePeriodo) {
		this.idRepassePeriodo = idRepassePeriodo;
	}

	@Field("mes")
	public Integer getMes() {
		return mes;
	}

	public void setMes(Integer mes) {
		this.mes = mes;
	}

	@Field("ano")
	public Integer getAno() {
		return ano;
	}

	public void setAno(Integer ano) {
		this.ano = ano;
	}

	/**
	 * Concatenates ano, a slash and the v_mes sigla, year first, then casts the result to char.
	 */
	@Lookup(column = "cast(concat(rper.ano, '/', m.sigla) as char)", alias = "_descricao")
	public String get_descricao() {
		return _descricao;
	}

	public void set_descricao(String _descricao) {
		this._descricao = _descricao;
	}

}

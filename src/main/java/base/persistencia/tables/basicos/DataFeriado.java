/*
 * Persistence bean for tb_data_feriado. Its key is made of two parts, data and the inherited
 * id_org. @Table names no generator, so the bean itself must carry both parts. The default query
 * reads the table under alias df with no joins.
 */
package base.persistencia.tables.basicos;

import java.sql.Date;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * A holiday of an organization: one row per id_org and data. naoFinanceiro = 1 marks a
 * holiday that does not stop financial dates.
 */
@Table(value = "tb_data_feriado")
@QueryDefault(alias = "df",
		from = "tb_data_feriado df ",
		where = "1=1")
public class DataFeriado extends Base {

	private Date data;
	private String descricao;
	private Integer naoFinanceiro;

	/**
	 * First part of the key; together with id_org it identifies the row.
	 */
	@Field(value = "data", isPrimaryKey = true)
	public Date getData() {
		return data;
	}

	public void setData(Date data) {
		this.data = data;
	}

	@Field("descricao")
	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	/**
	 * An Integer flag; only the value 1 is described, so null and 0 may both occur.
	 */
	@Field("nao_financeiro")
	public Integer getNaoFinanceiro() {
		return naoFinanceiro;
	}

	public void setNaoFinanceiro(Integer naoFinanceiro) {
		this.naoFinanceiro = naoFinanceiro;
	}

	@Override
	@Field(value = "id_org", isPrimaryKey = true)
	public Integer getId_org() {
		return super.getId_org();
	}
}

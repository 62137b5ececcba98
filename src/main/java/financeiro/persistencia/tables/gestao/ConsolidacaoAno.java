/*
 * Reads the distinct years found in tb_consolidacao_financeira. The default query groups cf rows
 * by cf.ano, so each instance holds exactly one year and no row-level columns.
 */
package financeiro.persistencia.tables.gestao;

import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * The where clause 1=1 applies no filter, so every year present in the table appears once.
 */
@Table(value="tb_xx", generator = "gen_tb_xx", excludeFields = "id_org")
@QueryDefault(alias = "cf", //
		from = " tb_consolidacao_financeira cf ", //
		where = " 1=1 ", groupBy=" cf.ano ")
public class ConsolidacaoAno extends Base{
	
	private Integer ano;

	@Lookup(columnAlias = "cf", column = "ano", alias = "ano")
	public Integer getAno() {
		return ano;
	}

	public void setAno(Integer ano) {
		this.ano = ano;
	}
	
	

}

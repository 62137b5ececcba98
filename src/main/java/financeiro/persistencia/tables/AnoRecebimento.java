/*
 * Bean whose default query is a derived table of every distinct year(data_recebimento) in
 * tb_transacao_recebimento, ordered ascending. Each result row carries one year in ano, and the
 * where clause 1=1 applies no filter.
 */
package financeiro.persistencia.tables;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

@Table( value="tb_transacao_recebimento", generator="gen_tb_transacao_recebimento", excludeFields={"id_usuario_criacao","id_usuario_alteracao","data_criacao","data_alteracao","id_org"})
@QueryDefault(alias= "a", from = " (select distinct year(tr.data_recebimento) ano " +
        "from tb_transacao_recebimento tr " +
        "order by ano) a ", where = " 1=1 ")
public class AnoRecebimento extends Base {

	private static final long serialVersionUID = -7054402521554552252L;

    // Filled from the alias ano of the derived table. Receipts with a null data_recebimento give
    // one row whose year is null.
    private Integer ano;

    @Field(value="ano")
	public Integer getAno() {
		return ano;
	}

	public void setAno(Integer ano) {
		this.ano = ano;
	}
    
    
}

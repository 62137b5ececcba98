/*
 * Persistence bean linking one transfer (id_transferencia) to a financial consolidation. All three
 * properties are the table's own columns. The default query only inner-joins tb_transferencia, so
 * a row whose transfer is absent is not returned by it.
 */
package financeiro.persistencia.tables.gestao;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

@Table(value = "tb_consolidacao_transferencia", generator = "gen_tb_consolidacao_transferencia", excludeFields ="id_org")
@QueryDefault(alias = "ct", 
from = " tb_consolidacao_transferencia ct "
+ "inner join tb_transferencia transf on transf.id_transferencia = ct.id_transferencia ",
where = " transf.id_transferencia = ct.id_transferencia ")

public class ConsolidacaoTransferencia extends Base {
	/**
	 * Version id for Java serialization of this bean.
	 */
	private static final long serialVersionUID = 1L;
	private Integer idConsolidacaoTransferencia;
	private Integer idConsolidacaoFinanceira;
	/**
	 * Foreign key that the default query joins on transf.id_transferencia.
	 */
	private Integer idTransferencia;
	
	@Field("id_consolidacao_financeira")
	public Integer getIdConsolidacaoFinanceira() {
		return idConsolidacaoFinanceira;
	}
	public void setIdConsolidacaoFinanceira(Integer idConsolidacaoFinanceira) {
		this.idConsolidacaoFinanceira = idConsolidacaoFinanceira;
	}
	@Field(value = "id_consolidacao_transferencia", isPrimaryKey = true)
	public Integer getIdConsolidacaoTransferencia() {
		return idConsolidacaoTransferencia;
	}
	public void setIdConsolidacaoTransferencia(Integer idConsolidacaoTransferencia) {
		this.idConsolidacaoTransferencia = idConsolidacaoTransferencia;
	}
	@Field("id_transferencia")
	public Integer getIdTransferencia() {
		return idTransferencia;
	}
	public void setIdTransferencia(Integer idTransferencia) {
		this.idTransferencia = idTransferencia;
	}
}

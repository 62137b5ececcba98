/*
 * Maps tb_orcamento_parcela, one month's amount for a budget item, given by mes and valor. The
 * default query inner-joins tb_orcamento_item, so an installment is listed only while its item
 * exists.
 */
package financeiro.persistencia.tables.orcamento;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * id_org is excluded even though this class declares no org property.
 */
@Table (value = "tb_orcamento_parcela", generator = "gen_tb_orcamento_parcela", excludeFields = "id_org")
@QueryDefault (
	    alias = "op"
	  , from  = " tb_orcamento_parcela op  "
	  		+ "inner join tb_orcamento_item oi on oi.id_orcamento_item = op.id_orcamento_item "
	  , where = " 1=1 "
)
public class OrcamentoParcela extends Base {
	
	private Integer idOrcamentoParcela;
	private Integer idOrcamentoItem;
	// Month number as an Integer; nothing here limits its range.
	private Integer mes;
	// Amount held as Double, with no rounding in this class.
	private Double valor;

	@Field(value = "id_orcamento_parcela", isPrimaryKey = true)
	public Integer getIdOrcamentoParcela() {
		return idOrcamentoParcela;
	}
	public void setIdOrcamentoParcela(Integer idOrcamentoParcela) {
		this.idOrcamentoParcela = idOrcamentoParcela;
	}
	
	@Field("id_orcamento_item")
	public Integer getIdOrcamentoItem() {
		return idOrcamentoItem;
	}
	public void setIdOrcamentoItem(Integer idOrcamentoItem) {
		this.idOrcamentoItem = idOrcamentoItem;
	}
	
	@Field
	public Integer getMes() {
		return mes;
	}
	public void setMes(Integer mes) {
		this.mes = mes;
	}
	
	@Field
	public Double getValor() {
		return valor;
	}
	public void setValor(Double valor) {
		this.valor = valor;
	}
	
	

}

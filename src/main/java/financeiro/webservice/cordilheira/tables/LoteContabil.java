/*
 * Maps one accounting batch row of tb_lote_contabil to a bean: a date, description, sequence
 * number and text content, tied to a financial consolidation. Every getter is a @Field column of
 * this table. The default query joins tb_consolidacao_financeira only to restrict which rows are
 * listed.
 */
package financeiro.webservice.cordilheira.tables;

import java.sql.Date;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * The inner join lists only batches whose consolidation exists. The where clause repeats the join
 * condition and adds no further restriction.
 */
@Table(value = "tb_lote_contabil", generator = "gen_tb_lote_contabil", excludeFields = "")
@QueryDefault(
	alias = "lc", 
	from = " tb_lote_contabil lc"+ 
		   " inner join tb_consolidacao_financeira cf"+ 
		   " on cf.id_consolidacao_financeira = lc.id_consolidacao_financeira ",
	where = " cf.id_consolidacao_financeira = lc.id_consolidacao_financeira "
)
public class LoteContabil extends Base {
		
	private Integer idLoteContabil;
	private Integer idConsolidacaoFinanceira;
	private Date dataLote;
	private String descLote;
	private Integer sequenciaLote;
	/**
	 * The batch content is held whole as one String column, conteudo_lote.
	 */
	private String conteudoLote;
	
	
	@Field(value = "id_lote_contabil", isPrimaryKey = true)
	public Integer getIdLoteContabil() {
		return idLoteContabil;
	}
	public void setIdLoteContabil(Integer idLoteContabil) {
		this.idLoteContabil = idLoteContabil;
	}
	
	@Field(value = "id_consolidacao_financeira")
	public Integer getIdConsolidacaoFinanceira() {
		return idConsolidacaoFinanceira;
	}
	public void setIdConsolidacaoFinanceira(Integer idConsolidacaoFinanceira) {
		this.idConsolidacaoFinanceira = idConsolidacaoFinanceira;
	}
	
	@Field(value = "data_lote")
	public Date getDataLote() {
		return dataLote;
	}
	public void setDataLote(Date dataLote) {
		this.dataLote = dataLote;
	}
	
	@Field(value = "conteudo_lote")
	public String getConteudoLote() {
		return conteudoLote;
	}
	public void setConteudoLote(String conteudoLote) {
		this.conteudoLote = conteudoLote;
	}
	
	@Field(value = "desc_lote")
	public String getDescLote() {
		return descLote;
	}
	public void setDescLote(String descLote) {
		this.descLote = descLote;
	}
	
	@Field(value = "sequencia_lote")
	public Integer getSequenciaLote() {
		return sequenciaLote;
	}
	
	public void setSequenciaLote(Integer sequenciaLote) {
		this.sequenciaLote = sequenciaLote;
	}
		
}

/*
 * Records one accounting batch for a financial consolidation in tb_cordilheira_lote_contabil: its
 * date, description, sequence number and the batch content as a single string. The default query
 * inner joins tb_consolidacao_financeira, so only batches whose consolidation exists are returned,
 * and the where clause restates that join. The class is marked deprecated.
 */
package financeiro.webservice.cordilheira.tables;

import java.sql.Date;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * Unlike the sibling tables, excludeFields is empty here, so no column is excluded by name.
 */
@Table(value = "tb_cordilheira_lote_contabil", generator = "gen_tb_cordilheira_lote_contabil", excludeFields = "")
@QueryDefault(alias = "lt", from = " tb_cordilheira_lote_contabil lt" +
						 " inner join tb_consolidacao_financeira cf on cf.id_consolidacao_financeira = lt.id_consolidacao_financeira ", 
			       where = " cf.id_consolidacao_financeira = lt.id_consolidacao_financeira ")
@Deprecated
public class CordilheiraLoteContabil extends Base
{
	private Integer idCordilheiraLoteContabil;
	private Integer idConsolidacaoFinanceira;
	/**
	 * A java.sql.Date, so the batch date carries a day without a time of day.
	 */
	private Date dataLote;
	private String descLote;
	private Integer sequenciaLote;
	/**
	 * The whole batch content is held in one String field mapped to conteudo_lote.
	 */
	private String conteudoLote;

	@Field(value = "id_cordilheira_lote_contabil", isPrimaryKey = true)
	public Integer getIdCordilheiraLoteContabil()
	{
		return idCordilheiraLoteContabil;
	}
	public void setIdCordilheiraLoteContabil(Integer idCordilheiraLoteContabil)
	{
		this.idCordilheiraLoteContabil = idCordilheiraLoteContabil;
	}

	@Field(value = "id_consolidacao_financeira")
	public Integer getIdConsolidacaoFinanceira()
	{
		return idConsolidacaoFinanceira;
	}
	public void setIdConsolidacaoFinanceira(Integer idConsolidacaoFinanceira)
	{
		this.idConsolidacaoFinanceira = idConsolidacaoFinanceira;
	}

	@Field(value = "data_lote")
	public Date getDataLote()
	{
		return dataLote;
	}
	public void setDataLote(Date dataLote)
	{
		this.dataLote = dataLote;
	}

	@Field(value = "conteudo_lote")
	public String getConteudoLote()
	{
		return conteudoLote;
	}

	public void setConteudoLote(String conteudoLote)
	{
		this.conteudoLote = conteudoLote;
	}

	@Field(value = "desc_lote")
	public String getDescLote()
	{
		return descLote;
	}
	public void setDescLote(String descLote)
	{
		this.descLote = descLote;
	}
	@Field(value = "sequencia_lote")
	public Integer getSequenciaLote()
	{
		return sequenciaLote;
	}
	public void setSequenciaLote(Integer sequencia)
	{
		this.sequenciaLote = sequencia;
	}
}

/*
 * Maps a row of tb_consolidacao_caixa, which links a consolidation record to one tb_caixa_conta
 * row. It adds that row's closing date and the name of the tb_agencia_conta row the caixa-conta
 * points to. Both lookups depend on the two joins of the default query.
 */
package financeiro.persistencia.tables.gestao;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * The join path is con to cc by id_caixa_conta, then cc to ac by cc.id_agencia_conta. Both are
 * inner joins, so a tb_caixa_conta row without a matching tb_agencia_conta row drops out. The
 * where clause only restates the first join.
 */
@Table(value = "tb_consolidacao_caixa", generator = "gen_tb_consolidacao_caixa", excludeFields = "id_org")
@QueryDefault(alias = "con", from = " tb_consolidacao_caixa con " + //
		" inner join tb_caixa_conta cc on cc.id_caixa_conta = con.id_caixa_conta " + //
		" inner join tb_agencia_conta ac on ac.id_agencia_conta = cc.id_agencia_conta ", //
		where = "  cc.id_caixa_conta = con.id_caixa_conta  ")
public class ConsolidacaoCaixa extends Base {

	private Integer idConsolidacaoCaixa;
	private Integer idConsolidacaoFinanceira;
	private Integer idCaixaConta;
	private String _caixa;
	private java.sql.Date _dataFechamento;

	@Field(value = "id_consolidacao_caixa", isPrimaryKey = true)
	public Integer getIdConsolidacaoCaixa() {
		return idConsolidacaoCaixa;
	}

	public void setIdConsolidacaoCaixa(Integer idConsolidacaoCaixa) {
		this.idConsolidacaoCaixa = idConsolidacaoCaixa;
	}

	@Field(value = "id_consolidacao_financeira")
	public Integer getIdConsolidacaoFinanceira() {
		return idConsolidacaoFinanceira;
	}

	public void setIdConsolidacaoFinanceira(Integer idConsolidacaoFinanceira) {
		this.idConsolidacaoFinanceira = idConsolidacaoFinanceira;
	}

	@Field(value = "id_caixa_conta")
	public Integer getIdCaixaConta() {
		return idCaixaConta;
	}

	public void setIdCaixaConta(Integer idCaixaConta) {
		this.idCaixaConta = idCaixaConta;
	}

	/**
	 * Taken from ac.nome two joins away, under the same alias _caixa that ConsolidacaoAgenciaConta
	 * uses for its directly joined ac.nome.
	 */
	@Lookup(columnAlias = "ac", column = "nome", alias = "_caixa")
	public String get_caixa() {
		return _caixa;
	}

	public void set_caixa(String _caixa) {
		this._caixa = _caixa;
	}

	/**
	 * Closing date held on the tb_caixa_conta row (cc.data_fechamento), as a date without time of
	 * day.
	 */
	@Lookup(columnAlias = "cc", column = "data_fechamento", alias = "_dataFechamento")
	public java.sql.Date get_dataFechamento() {
		return _dataFechamento;
	}
	
	public void set_dataFechamento(java.sql.Date _dataFechamento) {
		this._dataFechamento = _dataFechamento;
	}

}

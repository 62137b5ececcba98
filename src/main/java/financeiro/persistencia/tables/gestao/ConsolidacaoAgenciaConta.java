/*
 * Maps one row of tb_consolidacao_agencia_conta, which links a consolidation record
 * (id_consolidacao_financeira) to a tb_agencia_conta row (id_agencia_conta). Through its default
 * query it also carries the name taken from that joined row.
 */
package financeiro.persistencia.tables.gestao;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * The default query inner-joins tb_agencia_conta on id_agencia_conta, so a row whose id has no
 * match there is left out. The where clause restates the join condition and filters nothing
 * further.
 */
@Table(value = "tb_consolidacao_agencia_conta", generator = "gen_tb_consolidacao_agencia_conta", excludeFields = "id_org")
@QueryDefault(alias = "con", from = " tb_consolidacao_agencia_conta con " + //
		" inner join tb_agencia_conta ac on ac.id_agencia_conta = con.id_agencia_conta ", //
		where = "   ac.id_agencia_conta = con.id_agencia_conta ")
public class ConsolidacaoAgenciaConta extends Base {
	
	private Integer idConsolidacaoAgenciaConta;
	private Integer idConsolidacaoFinanceira;
	private Integer idAgenciaConta;
	private String _caixa;
	
	
	@Field(value = "id_consolidacao_agencia_conta", isPrimaryKey = true)
	public Integer getIdConsolidacaoAgenciaConta() {
		return idConsolidacaoAgenciaConta;
	}

	public void setIdConsolidacaoAgenciaConta(Integer idConsolidacaoAgenciaConta) {
		this.idConsolidacaoAgenciaConta = idConsolidacaoAgenciaConta;
	}

	@Field(value = "id_consolidacao_financeira")
	public Integer getIdConsolidacaoFinanceira() {
		return idConsolidacaoFinanceira;
	}

	public void setIdConsolidacaoFinanceira(Integer idConsolidacaoFinanceira) {
		this.idConsolidacaoFinanceira = idConsolidacaoFinanceira;
	}
	
	@Field(value = "id_agencia_conta")
	public Integer getIdAgenciaConta() {
		return idAgenciaConta;
	}

	public void setIdAgenciaConta(Integer idAgenciaConta) {
		this.idAgenciaConta = idAgenciaConta;
	}
	
	/**
	 * Filled from ac.nome of the joined tb_agencia_conta row under the alias _caixa, not from a
	 * column of tb_consolidacao_agencia_conta.
	 */
	@Lookup(columnAlias = "ac", column = "nome", alias = "_caixa")
	public String get_caixa() {
		return _caixa;
	}
	
	public void set_caixa(String _caixa) {
		this._caixa = _caixa;
	}
	
}

/*
 * Reads per-period balances for each unit's transfer account. The default query joins the account,
 * its profile, the unit and its movements, and the lookup columns sum incoming and outgoing
 * movements for the same account and period. Because tb_repasse_movimento is inner-joined, an
 * account with no movements yields no row. An account with several movements in a period yields
 * one row per movement, each carrying the same totals. Only id_repasse_polo_conta is a @Field;
 * every other value is a lookup.
 */
package financeiro.persistencia.tables.repasse.polos;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

@Table(value="query_falsa", generator="query_falsa", excludeFields="query_falsa")
@QueryDefault(
	alias="rpc",
	from="tb_repasse_polo_conta rpc " +
		"\tINNER JOIN tb_repasse_conta rc " +
		"\t\tON (rc.id_repasse_conta = rpc.id_repasse_conta) " +
		"\tINNER JOIN tb_perfil p " +
		"\t\t\t\tON (p.id_perfil = rc.id_perfil) " + 
		" INNER JOIN tb_repasse_movimento rm " +
		"\tON (rm.id_repasse_polo_conta = rpc.id_repasse_polo_conta) " +
		"\tINNER JOIN tb_unidade_fisica uf " +
		"\tON (uf.id_unidade_fisica = rpc.id_unidade_fisica) ",
	where=" 1=1 "
)
public class RepassePoloContaSaldo extends Base
{
	private Integer idRepassePoloConta;
	private Integer idRepassePeriodo;
	private String contaDescricao;
	private String contaTitular;
	private Integer idUnidadeFisica;
	private String nomeUnidadeFisica;
	private Double receitasTotal;
	private Double despesasTotal;
	private Double saldo;
	
	@Field(value="id_repasse_polo_conta")
	public Integer getIdRepassePoloConta() {
		return idRepassePoloConta;
	}
	public void setIdRepassePoloConta(Integer idRepassePoloConta) {
		this.idRepassePoloConta = idRepassePoloConta;
	}
	
	/**
	 * The period comes from the joined movement row, and it is also the key the totals below are
	 * summed over.
	 */
	@Lookup(columnAlias="rm", column="id_repasse_periodo", alias="idRepassePeriodo")
	public Integer getIdRepassePeriodo() {
		return idRepassePeriodo;
	}
	public void setIdRepassePeriodo(Integer idRepassePeriodo) {
		this.idRepassePeriodo = idRepassePeriodo;
	}
	
	@Lookup(columnAlias="rc", column="descricao", alias="contaDescricao")
	public String getContaDescricao() {
		return contaDescricao;
	}
	public void setContaDescricao(String contaDescricao) {
		this.contaDescricao = contaDescricao;
	}
	
	@Lookup(columnAlias="p", column="nome", alias="contaTitular")
	public String getContaTitular() {
		return contaTitular;
	}
	public void setContaTitular(String contaTitular) {
		this.contaTitular = contaTitular;
	}	
	
	@Lookup(columnAlias="uf", column="id_unidade_fisica", alias="idUnidadeFisica")
	public Integer getIdUnidadeFisica() {
		return idUnidadeFisica;
	}
	public void setIdUnidadeFisica(Integer idUnidadeFisica) {
		this.idUnidadeFisica = idUnidadeFisica;
	}
	
	@Lookup(columnAlias="uf", column="nome", alias="nomeUnidadeFisica")
	public String getNomeUnidadeFisica() {
		return nomeUnidadeFisica;
	}
	public void setNomeUnidadeFisica(String nomeUnidadeFisica) {
		this.nomeUnidadeFisica = nomeUnidadeFisica;
	}
	
	@Lookup(
		column="@rece := COALESCE( " +
				"\t\t\t\t(SELECT " +
				"\t\t\t\t\tSUM(rm2.valor) " +
				"\t\t\t\tFROM " +
				"\t\t\t\t\ttb_repasse_movimento rm2 " +
				"\t\t\t\tWHERE " +
				"\t\t\t\t\trm2.id_repasse_periodo = rm.id_repasse_periodo " +
				"\t\t\t\t\tand rm2.id_repasse_polo_conta = rpc.id_repasse_polo_conta " +
				"\t\t\t\t\tand rm2.operacao = '+' " +
				"\t\t\t\t), " +
				"\t\t\t\t0 " +
				"\t\t\t)",
		alias="receitas_total"
	)
	public Double getReceitasTotal() {
		return receitasTotal;
	}
	public void setReceitasTotal(Double receitasTotal) {
		this.receitasTotal = receitasTotal;
	}
	
	@Lookup(
		column="@des := COALESCE( " +
				"\t\t\t\t(SELECT " +
				"\t\t\t\t\tSUM(rm2.valor) " +
				"\t\t\t\tFROM " +
				"\t\t\t\t\ttb_repasse_movimento rm2 " +
				"\t\t\t\tWHERE " +
				"\t\t\t\t\trm2.id_repasse_periodo = rm.id_repasse_periodo " +
				"\t\t\t\t\tand rm2.id_repasse_polo_conta = rpc.id_repasse_polo_conta " +
				"\t\t\t\t\tand rm2.operacao = '-' " +
				"\t\t\t\t), " +
				"\t\t\t\t0 " +
				"\t\t\t)",
		alias="despesasTotal"
	)
	public Double getDespesasTotal() {
		return despesasTotal;
	}
	public void setDespesasTotal(Double despesasTotal) {
		this.despesasTotal = despesasTotal;
	}
	
	@Lookup(column = "ROUND(COALESCE(@rece - @des, 0), 2)", alias = "saldo" )
	public Double getSaldo() {
		return saldo;
	}
	public void setSaldo(Double saldo) {
		this.saldo = saldo;
	}
}

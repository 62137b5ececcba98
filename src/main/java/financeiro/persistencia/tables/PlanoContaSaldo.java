/*
 * Totals ATIVO transacao values per plan account, along with the ATIVO recebimento, desconto and
 * encargo sums for those transacoes. The derived table tr pre-aggregates recebimentos per
 * transacao, so each transacao joins at most one tr row and t.valor is not counted more than once.
 */
package financeiro.persistencia.tables;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;

/**
 * excludeFields is empty here, unlike PlanoContaReceita, so id_org is mapped through getId_org.
 */
@Table(value="tb_plano_conta", generator="gen_tb_plano_conta", excludeFields="")
@QueryDefault(alias = "pc", from="tb_plano_conta pc 	LEFT JOIN tb_grupo_contabil gcon on (gcon.id_grupo_contabil = pc.id_grupo_contabil)  LEFT JOIN tb_grupo_contas gc on (gc.id_grupo_contas = pc.id_grupo_contas),  tb_transacao t left join (select id_transacao, sum(valor_recebido) as valor_recebido, sum(valor_descontos) as valor_descontos, sum(valor_encargos) as valor_encargos from tb_transacao_recebimento where status = 'ATIVO' group by id_transacao) tr on (t.id_transacao = tr.id_transacao) ",
		where="t.id_plano_conta = pc.id_plano_conta  and t.status = 'ATIVO' ")
public class PlanoContaSaldo extends PlanoConta {
	
	
	private Integer id_org;
	private Double valor;
	private Double valorRecebido;
	private Double valorDescontos;
	private Double valorEncargos;
	
	@Field("id_org")
	public Integer getId_org() {
		return id_org;
	}

	public void setId_org(Integer idOrg) {
		id_org = idOrg;
	}

	/**
	 * Split across both attributes, the expression reads ifnull(sum(t.valor), 0).
	 */
	@Lookup(columnAlias="ifnull(sum(t", column="valor), 0)", alias="valor")
	public Double getValor() {
		return valor;
	}
	
	public void setValor(Double valor) {
		this.valor = valor;
	}
	
	/**
	 * Because of the left join, tr columns are null for a transacao with no ATIVO recebimento. The
	 * sum skips those nulls, and ifnull turns an all-null sum into 0.
	 */
	@Lookup(columnAlias="ifnull(sum(tr", column="valor_recebido), 0)", alias="valorRecebido")
	public Double getValorRecebido() {
		return valorRecebido;
	}
	
	public void setValorRecebido(Double valorRecebido) {
		this.valorRecebido = valorRecebido;
	}
	
	@Lookup(columnAlias="ifnull(sum(tr", column="valor_descontos), 0)", alias="valorDescontos")
	public Double getValorDescontos() {
		return valorDescontos;
	}
	
	public void setValorDescontos(Double valorDescontos) {
		this.valorDescontos = valorDescontos;
	}
	
	@Lookup(columnAlias="ifnull(sum(tr", column="valor_encargos), 0)", alias="valorEncargos")
	public Double getValorEncargos() {
		return valorEncargos;
	}
	
	public void setValorEncargos(Double valorEncargos) {
		this.valorEncargos = valorEncargos;
	}
}

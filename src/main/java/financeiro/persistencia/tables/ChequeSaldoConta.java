/*
 * Holds one summary row per active bank account. The default query joins each account to its
 * agency and bank, left-joins that account's cheques in the four listed situations, and sums their
 * values per account. total_recebido adds every counted cheque that is not REPASSADO, and
 * total_repasse adds the REPASSADO ones. saldo is the first minus the second, and each total is
 * rounded to two places. For example, cheques of ABERTO 100, DEPOSITADO 50 and REPASSADO 30 give
 * 150, 30 and 120.
 */
package financeiro.persistencia.tables;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * An account with no cheque in those situations still appears, because the join is a left join,
 * and coalesce turns its three totals into 0. A cheque in any other situation is left out of every
 * total. The where clause of 1=1 matches every row of the derived table.
 */
@Table(
	value="tb_cheque",
	generator="gen_tb_cheque",
	excludeFields={"id_org","id_usuario_criacao","id_usuario_alteracao","data_criacao","data_alteracao"}
)
@QueryDefault(
	alias="t",
	from="(" +
	"select " +
	"	ac.id_agencia_conta, " +
	"	ac.nome agencia_conta, " +
	"	b.id_banco, " +
	"	b.id_cliente, " +
	"	coalesce(round(sum(if(ch.situacao <> 'REPASSADO', ch.valor_cheque, 0)), 2), 0) total_recebido, " +
	"	coalesce(round(sum(if(ch.situacao = 'REPASSADO', ch.valor_cheque, 0)), 2), 0) total_repasse, " +
	"	coalesce(round(sum(if(ch.situacao = 'REPASSADO', ch.valor_cheque*(-1), ch.valor_cheque)), 2), 0) saldo " +
	"from " +
	"	tb_agencia_conta ac " +
	"	inner join tb_agencia ag on ag.id_agencia = ac.id_agencia " +
	"	inner join tb_banco b on b.id_banco = ag.id_banco " +
	"	left join tb_cheque ch on ch.id_agencia_conta = ac.id_agencia_conta and ch.situacao in ('ABERTO', 'DEPOSITADO', 'DEVOLVIDO', 'REPASSADO') " +
	"where " +
	"	ac.id_agencia = ag.id_agencia " +
	"	and ac.status = 'ATIVO' " +
	"group by " +
	"	ac.id_agencia_conta" +
	") t",
	where=" 1=1 "
)
public class ChequeSaldoConta extends Base {

	private static final long serialVersionUID = -7054402521554552252L;
	private Integer idAgenciaConta;
	private Integer idCliente;
	private String agenciaConta;
	private Double totalRecebido;
	private Double totalRepasse;
	private Double saldo;
	
	// The query also selects id_banco, but no property here receives it.
	@Field(value="id_agencia_conta")
	public Integer getIdAgenciaConta() {
		return idAgenciaConta;
	}
	public void setIdAgenciaConta(Integer idAgenciaConta) {
		this.idAgenciaConta = idAgenciaConta;
	}
	
	@Field(value="id_cliente")
	public Integer getIdCliente() {
		return idCliente;
	}
	public void setIdCliente(Integer idCliente) {
		this.idCliente = idCliente;
	}
	
	@Field(value="agencia_conta")
	public String getAgenciaConta() {
		return agenciaConta;
	}
	public void setAgenciaConta(String agenciaConta) {
		this.agenciaConta = agenciaConta;
	}
	
	@Field(value="total_recebido")
	public Double getTotalRecebido() {
		return totalRecebido;
	}
	public void setTotalRecebido(Double totalRecebido) {
		this.totalRecebido = totalRecebido;
	}
	
	@Field(value="total_repasse")
	public Double getTotalRepasse() {
		return totalRepasse;
	}
	public void setTotalRepasse(Double totalRepasse) {
		this.totalRepasse = totalRepasse;
	}
	
	@Field(value="saldo")
	public Double getSaldo() {
		return saldo;
	}
	public void setSaldo(Double saldo) {
		this.saldo = saldo;
	}
	
}

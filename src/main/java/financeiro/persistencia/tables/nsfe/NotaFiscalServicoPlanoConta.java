/*
 * Links one service row to one plano de conta row by their ids, stored in
 * tb_nota_fiscal_servico_plano_conta. The two id fields are persisted columns. _servico and
 * _planoConta are @Lookup values taken from the descricao column of the joined tables, so they
 * describe the linked rows rather than the link itself.
 */
package financeiro.persistencia.tables.nsfe;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * Both joins in the default query are inner joins, so this query returns a link row only when its
 * service row and its plano de conta row both exist.
 */
@Table(value = "tb_nota_fiscal_servico_plano_conta", generator = "gen_tb_nota_fiscal_servico_plano_conta", excludeFields = { "id_org" })
@QueryDefault(alias = "nspc", from = " tb_nota_fiscal_servico_plano_conta nspc "
						 + "	JOIN tb_nota_fiscal_servico ns ON (ns.id_nota_fiscal_servico = nspc.id_nota_fiscal_servico) "
						 + "	JOIN tb_plano_conta pc ON (pc.id_plano_conta = nspc.id_plano_conta) ", where = " 1=1 ")
public class NotaFiscalServicoPlanoConta extends Base {
	private Integer idNotaFiscalServicoPlanoConta;
	private Integer idPlanoConta;
	private Integer idNotaFiscalServico;
	private String _planoConta;
	private String _servico;

	@Field(value = "id_nota_fiscal_servico_plano_conta", isPrimaryKey=true, isAutoIncrement = true)
	public Integer getIdNotaFiscalServicoPlanoConta() {
		return idNotaFiscalServicoPlanoConta;
	}
	public void setIdNotaFiscalServicoPlanoConta(Integer idNotaFiscalServicoPlanoConta) {
		this.idNotaFiscalServicoPlanoConta = idNotaFiscalServicoPlanoConta;
	}
	@Field("id_plano_conta")
	public Integer getIdPlanoConta() {
		return idPlanoConta;
	}
	public void setIdPlanoConta(Integer idPlanoConta) {
		this.idPlanoConta = idPlanoConta;
	}
	@Field("id_nota_fiscal_servico")
	public Integer getIdNotaFiscalServico() {
		return idNotaFiscalServico;
	}
	public void setIdNotaFiscalServico(Integer idNotaFiscalServico) {
		this.idNotaFiscalServico = idNotaFiscalServico;
	}
	// Both lookups read a column named descricao; the ns and pc aliases tell them apart.
	@Lookup(columnAlias= "ns", column="descricao", alias = "_servico")
	public String get_servico() {
		return _servico;
	}
	public void set_servico(String _servico) {
		this._servico = _servico;
	}
	@Lookup(columnAlias= "pc", column="descricao", alias = "_planoConta")
	public String get_planoConta() {
		return _planoConta;
	}
	public void set_planoConta(String _planoConta) {
		this._planoConta = _planoConta;
	}
}

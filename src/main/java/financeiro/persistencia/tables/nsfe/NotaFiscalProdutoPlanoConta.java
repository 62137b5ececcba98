/*
 * Maps one link row in tb_nota_fiscal_produto_plano_conta that ties a nota fiscal produto to a
 * plano conta. The default FROM clause inner-joins tb_nota_fiscal_produto as np and tb_plano_conta
 * as pc, so a link whose foreign key matches no row on either side is left out. The two @Lookup
 * getters read each joined table's descricao into _produto and _planoConta.
 */
package financeiro.persistencia.tables.nsfe;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

@Table(
		value = "t" + "b_nota_fiscal_produto_plano_conta",
		generator = "gen_tb_nota_fiscal_produto_plano_conta",
		excludeFields = { "id_org" }
)
@QueryDefault(
		alias = "nppc",
		from =
				 " tb_nota_fiscal_produto_plano_conta nppc \t" +
				 "JOIN tb_nota_fiscal_produto np ON (np.id_nota_fiscal_produto = nppc.id_nota_fiscal_produto) \t" +
				 "JOIN tb_plano_conta pc ON (pc.id_plano_conta = nppc.id_plano_conta) ",
		where = " 1=1 "
)
public class NotaFiscalProdutoPlanoConta extends Base {
	
	private Integer idNotaFiscalProdutoPlanoConta;
	private Integer idPlanoConta;
	private Integer idNotaFiscalProduto;
	private String _planoConta;
	private String _produto;

	// Among the keys of these tables, this is the only one flagged isAutoIncrement as well as
	// isPrimaryKey.
	@Field(value = "id_nota_fiscal_produto_plano_conta", isPrimaryKey = true, isAutoIncrement = true)
	public Integer getIdNotaFiscalProdutoPlanoConta() {
		return idNotaFiscalProdutoPlanoConta;
	}
	public void setIdNotaFiscalProdutoPlanoConta(Integer idNotaFiscalProdutoPlanoConta) {
		this.idNotaFiscalProdutoPlanoConta = idNotaFiscalProdutoPlanoConta;
	}

	@Field("id_plano_conta")
	public Integer getIdPlanoConta() {
		return idPlanoConta;
	}
	public void setIdPlanoConta(Integer idPlanoConta) {
		this.idPlanoConta = idPlanoConta;
	}

	@Field("id_nota_fiscal_produto")
	public Integer getIdNotaFiscalProduto() {
		return idNotaFiscalProduto;
	}
	public void setIdNotaFiscalProduto(Integer idNotaFiscalProduto) {
		this.idNotaFiscalProduto = idNotaFiscalProduto;
	}
	
	// Both joined tables have a column named descricao, so columnAlias picks np or pc and alias
	// keeps the two values apart; the lookup depends on those aliases staying in the FROM clause.
	@Lookup(columnAlias = "np", column = "descricao", alias = "_produto")
	public String get_produto() {
		return _produto;
	}

	public void set_produto(String _produto) {
		this._produto = _produto;
	}

	@Lookup(columnAlias = "pc", column = "descricao", alias = "_planoConta")
	public String get_planoConta() {
		return _planoConta;
	}
	public void set_planoConta(String _planoConta) {
		this._planoConta = _planoConta;
	}
}

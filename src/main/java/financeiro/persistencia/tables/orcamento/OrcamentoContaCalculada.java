/*
 * Maps tb_orcamento_conta_calculada, which ties a budget account to a component account with a
 * percentual. The default query joins tb_orcamento_conta twice, oc for the owner and oc2 for the
 * component, then the component's plano de conta as pcc. All joins are inner, so a row whose
 * component account or plan is missing is not listed.
 */
package financeiro.persistencia.tables.orcamento;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

@Table (value = "tb_orcamento_conta_calculada", generator = "gen_tb_orcamento_conta_calculada", excludeFields = "id_org")
@QueryDefault (
	    alias = "occ"
	  , from  = " tb_orcamento_conta_calculada occ  "
	  		+ "inner join tb_orcamento_conta oc on occ.id_orcamento_conta = oc.id_orcamento_conta "
	  		+ " inner join tb_orcamento_conta oc2 on occ.id_orcamento_conta_componente = oc2.id_orcamento_conta "
	  		+ " inner join tb_plano_conta pcc on pcc.id_plano_conta = oc2.id_plano_conta "
	  , where = " 1=1 "
)
public class OrcamentoContaCalculada extends Base {
	
	private Integer idOrcamentoContaCalculada;
	private Integer idOrcamentoConta;
	// Points at another tb_orcamento_conta row, the component joined as oc2.
	private Integer idOrcamentoContaComponente;
	// Stored and returned as entered; this class does no scaling or range check.
	private Double percentual;
	private String _codigoPlanoConta;
	private String _planoConta;
	

	
	@Field(value = "id_orcamento_conta_calculada", isPrimaryKey = true)
	public Integer getIdOrcamentoContaCalculada() {
		return idOrcamentoContaCalculada;
	}
	public void setIdOrcamentoContaCalculada(Integer idOrcamentoContaCalculada) {
		this.idOrcamentoContaCalculada = idOrcamentoContaCalculada;
	}
	
	@Field("id_orcamento_conta")
	public Integer getIdOrcamentoConta() {
		return idOrcamentoConta;
	}
	public void setIdOrcamentoConta(Integer idOrcamentoConta) {
		this.idOrcamentoConta = idOrcamentoConta;
	}
	
	@Field("id_orcamento_conta_componente")
	public Integer getIdOrcamentoContaComponente() {
		return idOrcamentoContaComponente;
	}
	public void setIdOrcamentoContaComponente(Integer idOrcamentoContaComponente) {
		this.idOrcamentoContaComponente = idOrcamentoContaComponente;
	}
	
	@Field()
	public Double getPercentual() {
		return percentual;
	}
	public void setPercentual(Double percentual) {
		this.percentual = percentual;
	}
	
	// Both lookups read pcc, so they show the component's account code and description, not those
	// of idOrcamentoConta.
	@Lookup(columnAlias="pcc", column="codigo", alias="_codigoPlanoConta")
	public String get_codigoPlanoConta() {
		return _codigoPlanoConta;
	}
	@Lookup(columnAlias="pcc", column="descricao", alias="_planoConta")
	public String get_planoConta() {
		return _planoConta;
	}
	public void set_codigoPlanoConta(String _codigoPlanoConta) {
		this._codigoPlanoConta = _codigoPlanoConta;
	}
	public void set_planoConta(String _planoConta) {
		this._planoConta = _planoConta;
	}
	

}

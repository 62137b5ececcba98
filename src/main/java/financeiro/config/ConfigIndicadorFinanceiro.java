/*
 * Maps one row of tb_config_indicador_financeiro to the swa persistence layer, pairing an
 * indicador string with an idPlanoConta. The @QueryDefault inner-joins tb_plano_conta on
 * id_plano_conta, so default queries return only configurations whose referenced tb_plano_conta
 * row exists. Its where clause repeats the join condition.
 */
package financeiro.config;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.MatchMode;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

@Table(
		value = "tb_config_indicador_financeiro",
		generator = "gen_tb_config_indicador_financeiro",
		excludeFields = {})
@QueryDefault(
		from = " tb_config_indicador_financeiro conf "
				+ " inner join tb_plano_conta pc on pc.id_plano_conta = conf.id_plano_conta ",
		where = " pc.id_plano_conta = conf.id_plano_conta ",
		alias = "conf")
public class ConfigIndicadorFinanceiro extends Base {

	private Integer idConfigIndicadorFinanceiro;
	private Integer idPlanoConta;
	private String indicador;

	@Field(value = "id_config_indicador_financeiro", isPrimaryKey = true)
	public Integer getIdConfigIndicadorFinanceiro() {
		return idConfigIndicadorFinanceiro;
	}

	public void setIdConfigIndicadorFinanceiro(Integer idConfigIndicadorFinanceiro) {
		this.idConfigIndicadorFinanceiro = idConfigIndicadorFinanceiro;
	}

	@Field("id_plano_conta")
	public Integer getIdPlanoConta() {
		return idPlanoConta;
	}

	public void setIdPlanoConta(Integer idPlanoConta) {
		this.idPlanoConta = idPlanoConta;
	}
	
	// MatchMode.EXACT is set only on this column, so when indicador is used as a filter its value
	// is matched exactly; the other two fields use the framework's default mode.
	@Field(value = "indicador", matchMode = MatchMode.EXACT)
	public String getIndicador() {
		return indicador;
	}
	
	public void setIndicador(String indicador) {
		this.indicador = indicador;
	}

}

/*
 * Links an allocation to a plan account through a row of tb_rateio_plano_conta. It carries lookups
 * from both ends: the allocation's description and status from alias r, and the plan account's
 * code, description, indice and operacao from alias pc. Only the three ids are declared columns,
 * and the underscore properties come from the default query.
 */
package financeiro.persistencia.tables;

import java.io.Serializable;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * The comma joins and their matching where conditions make both sides required, so a link to a
 * missing allocation or plan account is not returned. The alias here is rpp.
 */
@Table(value = "tb_rateio_plano_conta", generator = "gen_tb_rateio_plano_conta", excludeFields = "id_org")
@QueryDefault(
		alias = "rpp", 
		from = " tb_rateio_plano_conta rpp, tb_rateio r, tb_plano_conta pc ",
		where = "rpp.id_rateio = r.id_rateio "+
				"and rpp.id_plano_conta = pc.id_plano_conta ")
public class RateioPlanoConta extends Base implements Serializable {
	
	private Integer idRateioPlanoConta;
	private Integer idRateio;
	private Integer idPlanoConta;
	
	/**
	 * The lookup fields stay null on any bean not loaded through the default query.
	 */
	private String _rateio;
	private String _statusRateio;
	private String _codigo;
	private String _planoConta;
	private String _indice;
	private String _operacao;

	@Field(value="id_rateio_plano_conta", isPrimaryKey = true)
	public Integer getIdRateioPlanoConta() {
		return idRateioPlanoConta;
	}
	public void setIdRateioPlanoConta(Integer idRateioPlanoConta) {
		this.idRateioPlanoConta = idRateioPlanoConta;
	}
	
	@Field(value="id_rateio")
	public Integer getIdRateio() {
		return idRateio;
	}


	public void setIdRateio(Integer idRateio) {
		this.idRateio = idRateio;
	}

	@Field(value="id_plano_conta")
	public Integer getIdPlanoConta() {
		return idPlanoConta;
	}

	public void setIdPlanoConta(Integer idPlanoConta) {
		this.idPlanoConta = idPlanoConta;
	}

	
	@Lookup(column = "descricao", columnAlias = "r", alias = "_rateio")
	public String get_rateio() {
		return _rateio;
	}
	public void set_rateio(String _rateio) {
		this._rateio = _rateio;
	}
	
	/**
	 * Exposes the parent allocation's status alongside the link, so callers need not load a Rateio
	 * to see it.
	 */
	@Lookup(column = "status", columnAlias = "r", alias = "_statusRateio")
	public String get_statusRateio() {
		return _statusRateio;
	}
	public void set_statusRateio(String _statusRateio) {
		this._statusRateio = _statusRateio;
	}
	
	/**
	 * This lookup and the ones after it read from pc, the plan account, not from r.
	 */
	@Lookup(column = "codigo", columnAlias = "pc", alias = "_codigo")
	public String get_codigo() {
		return _codigo;
	}
	public void set_codigo(String _codigo) {
		this._codigo = _codigo;
	}
	
	@Lookup(column = "descricao", columnAlias = "pc", alias = "_planoConta")
	public String get_planoConta() {
		return _planoConta;
	}
	public void set_planoConta(String _planoConta) {
		this._planoConta = _planoConta;
	}
	
	@Lookup(column = "indice", columnAlias = "pc", alias = "_indice")
	public String get_indice() {
		return _indice;
	}
	public void set_indice(String _indice) {
		this._indice = _indice;
	}
	
	@Lookup(column = "operacao", columnAlias = "pc", alias = "_operacao")
	public String get_operacao() {
		return _operacao;
	}
	public void set_operacao(String _operacao) {
		this._operacao = _operacao;
	}

}

/*
 * Maps a plan account from tb_plano_conta together with its optional link to an accounting account
 * in tb_cordilheira_plano_conta. The default query starts from every plan and left-joins the link;
 * where 1=1 adds no filter, so plans with no link still appear. The @Field getters carry the link
 * row's columns and are null for unlinked plans. The underscore-prefixed @Lookup getters carry the
 * plan's own data from pc.
 */
package financeiro.webservice.cordilheira.tables;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

@Table(value = "tb_cordilheira_plano_conta", generator = "gen_tb_cordilheira_plano_conta", excludeFields = "id_org")
@QueryDefault(
	alias = "pcs", 
	from = " tb_plano_conta pc"+ 
		   " left join tb_cordilheira_plano_conta pcs"+
		   " on pcs.id_plano_conta = pc.id_plano_conta ", 
	where = " 1=1 "
)
public class CordilheiraPlanoConta extends Base {

	private Integer idCordilheiraPlanoConta;
	private Integer idPlanoConta;
	private String contaContabil;
	
	/**
	 * _idPlanoConta is read from pc and is present even for an unlinked plan, while idPlanoConta
	 * comes from the link row and is then null. The two differ exactly when the plan has no link
	 * row.
	 */
	private Integer _idPlanoConta;
	private String _planoConta;
	private String _codigo;
	private String _indice;
	private String _status;
	private String _operacao;
	private Integer _nrSubPlanos;
	private Integer _idCliente;
	

	@Field(value = "id_cordilheira_plano_conta", isPrimaryKey = true)
	public Integer getIdCordilheiraPlanoConta() {
		return idCordilheiraPlanoConta;
	}
	public void setIdCordilheiraPlanoConta(Integer idCordilheiraPlanoConta) {
		this.idCordilheiraPlanoConta = idCordilheiraPlanoConta;
	}
	
	@Field(value = "id_plano_conta")
	public Integer getIdPlanoConta() {
		return idPlanoConta;
	}
	public void setIdPlanoConta(Integer idPlanoConta) {
		this.idPlanoConta = idPlanoConta;
	}
	
	@Field(value = "conta_contabil")
	public String getContaContabil() {
		return contaContabil;
	}
	public void setContaContabil(String contaContabil) {
		this.contaContabil = contaContabil;
	}
	
	
	@Lookup(columnAlias = "pc", column = "descricao", alias = "_planoConta")
	public String get_planoConta() {
		return _planoConta;
	}
	public void set_planoConta(String _planoConta) {
		this._planoConta = _planoConta;
	}
	
	@Lookup(columnAlias = "pc", column = "codigo", alias = "_codigo")
	public String get_codigo() {
		return _codigo;
	}
	public void set_codigo(String _codigo) {
		this._codigo = _codigo;
	}
	
	@Lookup(columnAlias = "pc", column = "indice", alias = "_indice")
	public String get_indice() {
		return _indice;
	}
	public void set_indice(String _indice) {
		this._indice = _indice;
	}
	
	@Lookup(columnAlias = "pc", column = "status", alias = "_status")
	public String get_status() {
		return _status;
	}
	public void set_status(String _status) {
		this._status = _status;
	}
	
	@Lookup(columnAlias = "pc", column = "operacao", alias = "_operacao")
	public String get_operacao() {
		return _operacao;
	}
	public void set_operacao(String _operacao) {
		this._operacao = _operacao;
	}
	
	/**
	 * Split so that, read as alias.column, it yields a subquery counting the same client's plans
	 * whose indice starts with this plan's indice, minus one for the plan itself. For indice 3.1
	 * with client plans 3.1, 3.1.1 and 3.1.2, the count is 3 and the result is 2. A plan with no
	 * descendants gives 0.
	 */
	@Lookup(columnAlias = "(select count(id_plano_conta)-1 from tb_plano_conta where indice like concat(pc", column = "indice, '%') and id_cliente = pc.id_cliente)", alias = "_nrSubPlanos")
	public Integer get_nrSubPlanos() {
		return _nrSubPlanos;
	}
	public void set_nrSubPlanos(Integer _nrSupPlanos) {
		this._nrSubPlanos = _nrSupPlanos;
	}
	
	@Lookup(columnAlias = "pc", column = "id_cliente", alias = "_idCliente")
	public Integer get_idCliente() {
		return _idCliente;
	}
	public void set_idCliente(Integer _idCliente) {
		this._idCliente = _idCliente;
	}
	
	@Lookup(columnAlias = "pc", column = "id_plano_conta", alias = "_idPlanoConta")
	public Integer get_idPlanoConta() {
		return _idPlanoConta;
	}
	public void set_idPlanoConta(Integer _idPlanoConta) {
		this._idPlanoConta = _idPlanoConta;
	}
	
}

/*
 * Maps a plano_conta row to a Rumo account code stored in conta_rumo. The default query left joins
 * the mapping table onto tb_plano_conta, so every plano_conta row is listed. Its underscore fields
 * are filled from that row, while the mapping fields stay null until a mapping row exists.
 * _idPlanoConta, read from pc, therefore identifies the row even when getIdPlanoConta returns
 * null.
 */
package financeiro.persistencia.tables.priori.rumo;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

@Table(value="tb_priori_rumo_plano_conta",generator="gen_tb_priori_rumo_plano_conta",excludeFields={"id_org"}) 
@QueryDefault(alias="prpc",from=" tb_plano_conta pc" 
		+ " left join tb_priori_rumo_plano_conta prpc on prpc.id_plano_conta = pc.id_plano_conta " 
		,where=" 1=1 ")
public class PrioriRumoPlanoConta extends Base{
	
	// These are the stored columns. By the join condition, idPlanoConta equals pc.id_plano_conta
	// once a mapping row exists.
	private Integer idPrioriRumoPlanoConta;
	private Integer idPlanoConta;
	private String contaRumo;
	
	private Integer _idPlanoConta;
	private String _planoConta;
	private String _codigo;
	private String _indice;
	private String _status;
	private String _operacao;
	private Integer _nrSubPlanos;
	private Integer _idCliente;

	
	@Field(value="id_priori_rumo_plano_conta",isPrimaryKey=true)
	public Integer getIdPrioriRumoPlanoConta() {
		return idPrioriRumoPlanoConta;
	}
	public void setIdPrioriRumoPlanoConta(Integer idPrioriRumoPlanoConta) {
		this.idPrioriRumoPlanoConta = idPrioriRumoPlanoConta;
	}
	
	@Field("id_plano_conta")
	public Integer getIdPlanoConta() {
		return idPlanoConta;
	}
	public void setIdPlanoConta(Integer idPlanoConta) {
		this.idPlanoConta = idPlanoConta;
	}
	
	@Field("conta_rumo")
	public String getContaRumo() {
		return contaRumo;
	}
	public void setContaRumo(String contaRumo) {
		this.contaRumo = contaRumo;
	}

	@Lookup(columnAlias="pc",column="descricao",alias="_planoConta")
	public String get_planoConta() {
		return _planoConta;
	}
	public void set_planoConta(String _planoConta) {
		this._planoConta = _planoConta;
	}
	@Lookup(columnAlias="pc",column="codigo",alias="_codigo")
	public String get_codigo() {
		return _codigo;
	}
	public void set_codigo(String _codigo) {
		this._codigo = _codigo;
	}
	@Lookup(columnAlias="pc",column="indice",alias="_indice")
	public String get_indice() {
		return _indice;
	}
	public void set_indice(String _indice) {
		this._indice = _indice;
	}
	@Lookup(columnAlias="pc",column="status",alias="_status")
	public String get_status() {
		return _status;
	}
	public void set_status(String _status) {
		this._status = _status;
	}
	@Lookup(columnAlias="pc",column="operacao",alias="_operacao")
	public String get_operacao() {
		return _operacao;
	}
	public void set_operacao(String _operacao) {
		this._operacao = _operacao;
	}
	// As in PrioriRumoCentroCusto, the subquery is split so that alias and column, joined with a
	// dot, read concat(pc.indice, '%'). It counts all plano_conta rows of the same client whose
	// indice starts with this one's, with no status filter, then subtracts one for the row itself.
	// Example: indice 3.1 with rows 3.1, 3.1.1 and 3.1.2 gives 2, and a row with no children gives
	// 0.
	@Lookup(columnAlias="(select count(id_plano_conta)-1 from tb_plano_conta where indice like concat(pc"
		,column="indice, '%') and id_cliente = pc.id_cliente)",alias="_nrSubPlanos")
	public Integer get_nrSubPlanos() {
		return _nrSubPlanos;
	}
	public void set_nrSubPlanos(Integer _nrSupPlanos) {
		this._nrSubPlanos = _nrSupPlanos;
	}
	@Lookup(columnAlias="pc",column="id_cliente",alias="_idCliente")
	public Integer get_idCliente() {
		return _idCliente;
	}
	public void set_idCliente(Integer _idCliente) {
		this._idCliente = _idCliente;
	}
	// Read from pc, so it is set for every listed row, including rows that have no mapping yet.
	@Lookup(columnAlias="pc",column="id_plano_conta",alias="_idPlanoConta")
	public Integer get_idPlanoConta() {
		return _idPlanoConta;
	}
	public void set_idPlanoConta(Integer _idPlanoConta) {
		this._idPlanoConta = _idPlanoConta;
	}

		
	
}

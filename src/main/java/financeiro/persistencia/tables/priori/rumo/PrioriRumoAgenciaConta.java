/*
 * Maps a tb_agencia_conta row to a Rumo code stored in codigo_rumo_agencia_conta. The default
 * query starts from the account, inner joins its agency and bank, and left joins the mapping
 * table. Every account that has an agency and a bank is therefore listed, even before it has a
 * code. In that case the mapping fields are null, while the underscore fields, read from the
 * joined rows, are filled.
 */
package financeiro.persistencia.tables.priori.rumo;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

@Table(value="tb_priori_rumo_agencia_conta",generator="gen_tb_priori_rumo_agencia_conta",excludeFields={"id_org"})
@QueryDefault(alias="prac",from=" tb_agencia_conta ac" +
""	 	+ " inner join tb_agencia ag on ag.id_agencia = ac.id_agencia"
		+ " inner join tb_banco b on b.id_banco = ag.id_banco"
		+ " left join tb_priori_rumo_agencia_conta prac on prac.id_agencia_conta = ac.id_agencia_conta "
		, 
			where=" 1=1 ")
public class PrioriRumoAgenciaConta extends Base {
	
	private Integer idPrioriRumoAgencia;
	private Integer idAgenciaConta;
	private String codigoRumoAgenciaConta;
	
	// These values come from the aliases ac and b named in each @Lookup. They carry no @Field, so
	// they are not columns of tb_priori_rumo_agencia_conta.
	private Integer _idAgenciaConta;
	private String  _conta;
	private String _status;
	private Integer _idCliente;
	
	
	@Field(value="id_priori_rumo_agencia_conta",isPrimaryKey=true)
	public Integer getIdPrioriRumoAgencia() {
		return idPrioriRumoAgencia;
	}
	public void setIdPrioriRumoAgencia(Integer idPrioriRumoAgencia) {
		this.idPrioriRumoAgencia = idPrioriRumoAgencia;
	}
	
	@Field("codigo_rumo_agencia_conta")
	public String getCodigoRumoAgenciaConta() {
		return codigoRumoAgenciaConta;
	}
	public void setCodigoRumoAgenciaConta(String codigoRumoAgenciaConta) {
		this.codigoRumoAgenciaConta = codigoRumoAgenciaConta;
	}

	@Field("id_agencia_conta")
	public Integer getIdAgenciaConta() {
		return idAgenciaConta;
	}
	public void setIdAgenciaConta(Integer idAgenciaConta) {
		this.idAgenciaConta = idAgenciaConta;
	}
	// This is read from ac rather than prac, so it holds the account id even when no mapping row
	// exists and getIdAgenciaConta returns null.
	@Lookup(columnAlias="ac",column="id_agencia_conta",alias="_idAgenciaConta")
	public Integer get_idAgenciaConta() {
		return _idAgenciaConta;
	}
	public void set_idAgenciaConta(Integer _idAgenciaConta) {
		this._idAgenciaConta = _idAgenciaConta;
	}
	@Lookup(columnAlias="ac",column="nome",alias="_conta")
	public String get_conta() {
		return _conta;
	}
	public void set_conta(String _conta) {
		this._conta = _conta;
	}
	@Lookup(columnAlias="ac",column="status",alias="_status")
	public String get_status() {
		return _status;
	}
	public void set_status(String _status) {
		this._status = _status;
	}
	
	// The client comes from the bank (alias b), reached through the agency, not from the account
	// row.
	@Lookup(columnAlias="b",column="id_cliente",alias="_idCliente")
	public Integer get_idCliente() {
		return _idCliente;
	}
	public void set_idCliente(Integer _idCliente) {
		this._idCliente = _idCliente;
	}
	
	
}

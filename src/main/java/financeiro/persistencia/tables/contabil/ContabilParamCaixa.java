/*
 * Holds a contaAtivo value per bank agency account, stored in tb_contabil_param_caixa. The default
 * query starts from tb_agencia_conta and left-joins the parameter table, so every agency account
 * is listed whether or not a parameter row exists. Each row carries the account's name and status,
 * and the client id taken from its bank.
 */
package financeiro.persistencia.tables.contabil;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

@Table(value = "tb_contabil_param_caixa", generator = "gen_tb_contabil_param_caixa", excludeFields = "id_org")
@QueryDefault(alias="par",
	from = " tb_agencia_conta ac "
			+ "inner join tb_agencia ag on ag.id_agencia = ac.id_agencia "
			+ "inner join tb_banco b on b.id_banco = ag.id_banco "
			+ "left join tb_contabil_param_caixa par on par.id_agencia_conta = ac.id_agencia_conta ",
	where = " 1=1 "
)
@SuppressWarnings("serial")
public class ContabilParamCaixa  extends Base {

	private Integer idContabilParamCaixa;
	/**
	 * idAgenciaConta is the stored link to tb_agencia_conta. For an account with no parameter row
	 * it comes back null from the default query, while _idAgenciaConta still carries the account
	 * id read from ac.
	 */
	private Integer idAgenciaConta;
	private String contaAtivo;

	private Integer _idAgenciaConta;
	private String _conta;
	private String _status;

	private Integer _idCliente;

	@Field(value = "id_contabil_param_caixa", isPrimaryKey = true)
	public Integer getIdContabilParamCaixa() {
		return idContabilParamCaixa;
	}

	public void setIdContabilParamCaixa(Integer idContabilParamCaixa) {
		this.idContabilParamCaixa = idContabilParamCaixa;
	}

	@Field(value = "conta_ativo")
	public String getContaAtivo() {
		return contaAtivo;
	}

	public void setContaAtivo(String contaAtivo) {
		this.contaAtivo = contaAtivo;
	}

	@Field(value = "id_agencia_conta")
	public Integer getIdAgenciaConta() {
		return idAgenciaConta;
	}

	public void setIdAgenciaConta(Integer idAgenciaConta) {
		this.idAgenciaConta = idAgenciaConta;
	}

	@Lookup(columnAlias = "ac", column = "id_agencia_conta", alias = "_idAgenciaConta")
	public Integer get_idAgenciaConta() {
		return _idAgenciaConta;
	}

	public void set_idAgenciaConta(Integer _idAgenciaConta) {
		this._idAgenciaConta = _idAgenciaConta;
	}

	@Lookup(columnAlias = "ac", column = "nome", alias = "_conta")
	public String get_conta() {
		return _conta;
	}

	public void set_conta(String _conta) {
		this._conta = _conta;
	}

	@Lookup(columnAlias = "ac", column = "status", alias = "_status")
	public String get_status() {
		return _status;
	}

	public void set_status(String _status) {
		this._status = _status;
	}

	/**
	 * The client id comes from the bank (b), reached through agency and account. Filtering on it
	 * limits results to accounts under one client's banks.
	 */
	@Lookup(columnAlias = "b", column = "id_cliente", alias = "_idCliente")
	public Integer get_idCliente() {
		return _idCliente;
	}

	public void set_idCliente(Integer _idCliente) {
		this._idCliente = _idCliente;
	}


}

/*
 * Stores, for each tb_plano_conta entry, the contaResultado, contaAtivo, contaPassivo and
 * contaAdiantamento codes it maps to. The default query starts from tb_plano_conta and left-joins
 * the parameter table, so every plan entry is returned even when no parameter row exists yet. The
 * underscore fields carry the entry's own columns plus a per-row count of its sub-entries.
 */
package financeiro.persistencia.tables.contabil;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * Classe que guarda o de-para entre as contas contábeis e suas operações
 *
 */
@Table(value = "tb_contabil_param_plano_conta", generator = "gen_tb_contabil_param_plano_conta", excludeFields = "id_org")
@QueryDefault(alias="par",
	from = " tb_plano_conta pc "
			+ "left join tb_contabil_param_plano_conta par on par.id_plano_conta = pc.id_plano_conta ",
	where = " 1=1 "
)
public class ContabilParamPlanoConta extends Base {
	private static final long serialVersionUID = 1L;
	
	//Dados
	private Integer idContabilParamPlanoConta;
	/**
	 * idPlanoConta is the stored foreign key, and it is null for plan entries with no parameter
	 * row. Code that needs the entry id in that case should read _idPlanoConta, which comes from
	 * pc.
	 */
	private Integer idPlanoConta;
	private String contaResultado;
	private String contaAtivo;
	private String contaPassivo;
	private String contaAdiantamento;
	
	//dados plano de conta
	private Integer 	_idPlanoConta;
	private String 		_planoConta;
	private String 		_codigo;
	private String 		_indice;
	private String 		_status;
	private String 		_operacao;
	/**
	 * _nrSubPlanos is not read from a column; it is computed for each row by a correlated
	 * subquery.
	 */
	private Integer 	_nrSubPlanos;
	private Integer		_idCliente;
	private String 		_tipoConta;

	/**
	 * The primary key is the parameter row's own id, so it is null for plan entries not yet
	 * mapped.
	 */
	@Field(value = "id_contabil_param_plano_conta", isPrimaryKey = true)
	public Integer getIdContabilParamPlanoConta() {
		return idContabilParamPlanoConta;
	}

	public void setIdContabilParamPlanoConta(Integer idContabilParamPlanoConta) {
		this.idContabilParamPlanoConta = idContabilParamPlanoConta;
	}

	@Field(value = "conta_resultado")
	public String getContaResultado() {
		return contaResultado;
	}

	public void setContaResultado(String contaResultado) {
		this.contaResultado = contaResultado;
	}

	@Field(value = "conta_ativo")
	public String getContaAtivo() {
		return contaAtivo;
	}

	public void setContaAtivo(String contaAtivo) {
		this.contaAtivo = contaAtivo;
	}

	@Field(value = "conta_passivo")
	public String getContaPassivo() {
		return contaPassivo;
	}

	public void setContaPassivo(String contaPassivo) {
		this.contaPassivo = contaPassivo;
	}

	@Field(value = "conta_adiantamento")
	public String getContaAdiantamento() {
		return contaAdiantamento;
	}

	public void setContaAdiantamento(String contaAdiantamento) {
		this.contaAdiantamento = contaAdiantamento;
	}

	@Field(value = "id_plano_conta")
	public Integer getIdPlanoConta() {
		return idPlanoConta;
	}

	public void setIdPlanoConta(Integer idPlanoConta) {
		this.idPlanoConta = idPlanoConta;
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

	// columnAlias and column are joined as "alias.column", forming a subquery that counts the sub-accounts
	@Lookup(columnAlias = "(select count(id_plano_conta)-1 from tb_plano_conta where indice like concat(pc", column = "indice, '%') and id_cliente = pc.id_cliente)", alias = "_nrSubPlanos")
	public Integer get_nrSubPlanos() {
		// Counts tb_plano_conta rows of the same client whose indice starts with this entry's
		// indice. The entry matches its own prefix, which is why 1 is subtracted. Example: for
		// indice 1.2 with rows 1.2, 1.2.1 and 1.2.2 the count is 3, giving 2; a leaf entry gives
		// 0.
		return _nrSubPlanos;
	}

	public void set_nrSubPlanos(Integer _nrSupPlanos) {
		this._nrSubPlanos = _nrSupPlanos;
	}

	/**
	 * _idCliente comes from the plan entry itself, so filtering on it restricts results to one
	 * client's chart.
	 */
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

	@Lookup(columnAlias = "pc", column = "tipo_conta", alias = "_tipoConta")
	public String get_tipoConta() {
		return _tipoConta;
	}

	public void set_tipoConta(String _tipoConta) {
		this._tipoConta = _tipoConta;
	}
}

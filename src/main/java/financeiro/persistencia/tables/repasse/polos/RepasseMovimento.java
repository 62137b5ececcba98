/*
 * Maps one row of tb_repasse_movimento to a bean. The plain properties are bound to columns
 * through @Field. The underscore properties use @Lookup columns or expressions that refer to
 * aliases of the default query. That query joins the movement to its polo account, account,
 * perfil, unidade fisica and plano de conta. Three of the lookups instead run correlated
 * subqueries over tb_repasse_movimento_transacao, the link table mapped by
 * RepasseMovimentoTransacao, to total the transactions linked to the movement. The _gestor and
 * _bGestor properties are kept in step by their setters.
 */
package financeiro.persistencia.tables.repasse.polos;

import java.sql.Date;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * Every join in the from clause is INNER. A movement therefore appears in the default query only
 * when its rpc, rc, p, uf and pl rows all exist; for example, a movement whose plano de conta row
 * is missing is dropped, not returned with null descriptions. The where clause 1=1 matches every
 * row.
 */
@Table(value = "tb_repasse_movimento", generator = "gen_tb_repasse_movimento", excludeFields = "")
@QueryDefault(
		alias = "rm",
		from = " tb_repasse_movimento rm " +
				" INNER JOIN tb_repasse_polo_conta rpc " +
				"	ON (rpc.id_repasse_polo_conta = rm.id_repasse_polo_conta) " +
				" INNER JOIN tb_repasse_conta rc " +
				"			ON (rc.id_repasse_conta = rpc.id_repasse_conta) " +
				" INNER JOIN tb_perfil p " +
				"					ON (p.id_perfil = rc.id_perfil) " +
				" INNER JOIN tb_unidade_fisica uf " +
				"		ON (uf.id_unidade_fisica = rpc.id_unidade_fisica) " +
				" INNER JOIN tb_plano_conta pl " +
				"			ON (pl.id_plano_conta = rm.id_plano_conta) ",
		where = " 1=1 ")
public class RepasseMovimento extends Base {

	private Integer idRepasseMovimento;
	private Integer idRepassePeriodo;
	private Integer idPlanoConta;
	private Integer idRepassePoloConta;
	private String operacao;
	private Date dataMovimento;
	private Double valor;
	private Double percentual;
	private Integer importadoFinanceiro;
	private Integer faturado;

	private Double _valorBruto;
	private Double _valorPago;
	private Double _valorBaseCalculo;
	private Integer _idUnidadeFisica;
	private String _unidadeFisica;
	private Integer _idRepasseConta;
	private String _contaDescricao;
	private String _contaTitular;
	private String _descricaoPlanoConta;
	private Boolean _bGestor;
	private Integer _gestor;
	private Integer _supervisor;

	public RepasseMovimento() {
	}

	@Field(value = "id_repasse_movimento", isPrimaryKey = true)
	public Integer getIdRepasseMovimento() {
		return idRepasseMovimento;
	}

	public void setIdRepasseMovimento(Integer idRepasseMovimento) {
		this.idRepasseMovimento = idRepasseMovimento;
	}

	@Field("id_repasse_periodo")
	public Integer getIdRepassePeriodo() {
		return idRepassePeriodo;
	}

	public void setIdRepassePeriodo(Integer idRepassePeriodo) {
		this.idRepassePeriodo = idRepassePeriodo;
	}

	@Field("id_plano_conta")
	public Integer getIdPlanoConta() {
		return idPlanoConta;
	}

	public void setIdPlanoConta(Integer idPlanoConta) {
		this.idPlanoConta = idPlanoConta;
	}

	@Field("id_repasse_polo_conta")
	public Integer getIdRepassePoloConta() {
		return idRepassePoloConta;
	}

	public void setIdRepassePoloConta(Integer idRepassePoloConta) {
		this.idRepassePoloConta = idRepassePoloConta;
	}

	@Field("operacao")
	public String getOperacao() {
		return operacao;
	}

	public void setOperacao(String operacao) {
		this.operacao = operacao;
	}

	@Field("data_movimento")
	public Date getDataMovimento() {
		return dataMovimento;
	}

	public void setDataMovimento(Date dataMovimento) {
		this.dataMovimento = dataMovimento;
	}

	@Field("valor")
	public Double getValor() {
		return valor;
	}

	public void setValor(Double valor) {
		this.valor = valor;
	}

	@Field("percentual")
	public Double getPercentual() {
		return percentual;
	}

	public void setPercentual(Double percentual) {
		this.percentual = percentual;
	}

	@Field("importado_financeiro")
	public Integer getImportadoFinanceiro() {
		return importadoFinanceiro;
	}

	public void setImportadoFinanceiro(Integer importadoFinanceiro) {
		this.importadoFinanceiro = importadoFinanceiro;
	}

	@Field("faturado")
	public Integer getFaturado() {
		return faturado;
	}

	public void setFaturado(Integer faturado) {
		this.faturado = faturado;
	}


	/**
	 * Sums tb_transacao.valor_original over every transaction linked to this movement, going
	 * through the movimento-transacao and repasse-transacao tables, and rounds the total to two
	 * places. For example, linked values 10.004 and 5.002 give ROUND(15.006, 2) = 15.01. With no
	 * linked rows, SQL SUM yields NULL, so the property is null rather than 0.
	 */
	@Lookup(column = "(" +
			"	SELECT " +
			"		ROUND(SUM(t2.valor_original), 2) " +
			"	FROM " +
			"		tb_repasse_movimento_transacao rmt2" +
			"			join tb_repasse_transacao rt2 on (rt2.id_repasse_transacao = rmt2.id_repasse_transacao) " +
			"		join tb_transacao t2 on (t2.id_transacao = rt2.id_transacao) " +
			"	WHERE " +
			"		rmt2.id_repasse_movimento = rm.id_repasse_movimento" +
			"	)", alias = "_valorBruto")
	public Double get_valorBruto() {
		return _valorBruto;
	}

	public void set_valorBruto(Double _valorBruto) {
		this._valorBruto = _valorBruto;
	}


	/**
	 * Follows the same path as _valorBruto but stops at tb_repasse_transacao and sums its
	 * valor_pago, so it needs no join to tb_transacao. It is null when nothing is linked.
	 */
	@Lookup(column = "(" +
			"	SELECT " +
			"		ROUND(SUM(rt2.valor_pago), 2) " +
			"	FROM " +
			"		tb_repasse_movimento_transacao rmt2" +
			"			join tb_repasse_transacao rt2 on (rt2.id_repasse_transacao = rmt2.id_repasse_transacao) " +
			"	WHERE " +
			"		rmt2.id_repasse_movimento = rm.id_repasse_movimento" +
			"	)", alias = "_valorPago")
	public Double get_valorPago() {
		return _valorPago;
	}

	public void set_valorPago(Double _valorPago) {
		this._valorPago = _valorPago;
	}

	/**
	 * Rounding is applied to the sum, not to each row, so the total can differ by a cent from
	 * adding values that were already rounded.
	 */
	@Lookup(column = "(" +
			"	SELECT " +
			"		ROUND(SUM(rt2.valor_base_calculo), 2) " +
			"	FROM " +
			"		tb_repasse_movimento_transacao rmt2" +
			"			join tb_repasse_transacao rt2 on (rt2.id_repasse_transacao = rmt2.id_repasse_transacao) " +
			"	WHERE " +
			"		rmt2.id_repasse_movimento = rm.id_repasse_movimento" +
			"	)", alias = "_valorBaseCalculo")
	public Double get_valorBaseCalculo() {
		return _valorBaseCalculo;
	}

	public void set_valorBaseCalculo(Double _valorBaseCalculo) {
		this._valorBaseCalculo = _valorBaseCalculo;
	}

	/**
	 * Reached through rpc.id_unidade_fisica, not through a column of the movement itself.
	 */
	@Lookup(columnAlias = "uf", column = "id_unidade_fisica", alias = "_idUnidadeFisica")
	public Integer get_idUnidadeFisica() {
		return _idUnidadeFisica;
	}

	public void set_idUnidadeFisica(Integer _idUnidadeFisica) {
		this._idUnidadeFisica = _idUnidadeFisica;
	}

	@Lookup(columnAlias = "uf", column = "nome", alias = "_unidadeFisica")
	public String get_unidadeFisica() {
		return _unidadeFisica;
	}

	public void set_unidadeFisica(String _unidadeFisica) {
		this._unidadeFisica = _unidadeFisica;
	}

	@Lookup(columnAlias = "rc", column = "id_repasse_conta", alias = "_idRepasseConta")
	public Integer get_idRepasseConta() {
		return _idRepasseConta;
	}

	public void set_idRepasseConta(Integer _idRepasseConta) {
		this._idRepasseConta = _idRepasseConta;
	}

	@Lookup(columnAlias = "rc", column = "descricao", alias = "_contaDescricao")
	public String get_contaDescricao() {
		return _contaDescricao;
	}

	public void set_contaDescricao(String _contaDescricao) {
		this._contaDescricao = _contaDescricao;
	}

	/**
	 * The titular name comes from tb_perfil, reached through rc.id_perfil, not from the account
	 * row.
	 */
	@Lookup(columnAlias = "p", column = "nome", alias = "_contaTitular")
	public String get_contaTitular() {
		return _contaTitular;
	}

	public void set_contaTitular(String _contaTitular) {
		this._contaTitular = _contaTitular;
	}

	@Lookup(columnAlias = "pl", column = "descricao", alias = "_descricaoPlanoConta")
	public String get_descricaoPlanoConta() {
		return _descricaoPlanoConta;
	}

	public void set_descricaoPlanoConta(String _descricaoPlanoConta) {
		this._descricaoPlanoConta = _descricaoPlanoConta;
	}

	/**
	 * Has no column mapping. Its value exists only as set directly or as derived by set_gestor
	 * from rpc.gestor.
	 */
	public Boolean get_bGestor() {
		return _bGestor;
	}

	/**
	 * Stores 1 in _gestor for true and 0 for false. The argument must not be null, because the if
	 * unboxes it and would throw NullPointerException.
	 */
	public void set_bGestor(Boolean _bGestor) {
		this._bGestor = _bGestor;
		if (_bGestor) {
			_gestor = 1;
		} else {
			_gestor = 0;
		}
	}

	@Lookup(columnAlias = "rpc", column = "gestor", alias = "_gestor")
	public Integer get_gestor() {
		return _gestor;
	}

	/**
	 * Only exactly 1 makes _bGestor TRUE; null, 0 or any other value such as 2 makes it FALSE. The
	 * null test comes first because _gestor == 1 unboxes the Integer.
	 */
	public void set_gestor(Integer _gestor) {
		this._gestor = _gestor;
		if (_gestor != null && _gestor == 1) {
			_bGestor = Boolean.TRUE;
		} else {
			_bGestor = Boolean.FALSE;
		}
	}

	/**
	 * Read from rpc like _gestor, but no boolean twin is kept for it.
	 */
	@Lookup(columnAlias = "rpc", column = "supervisor", alias = "_supervisor")
	public Integer get_supervisor() {
		return _supervisor;
	}

	public void set_supervisor(Integer _supervisor) {
		this._supervisor = _supervisor;
	}

}

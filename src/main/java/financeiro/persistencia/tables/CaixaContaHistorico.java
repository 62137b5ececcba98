/*
 * Maps one history row of tb_caixa_conta_historico: an ABERTURA or FECHAMENTO entry for a bank
 * account, with the user who made it, a date, and the same cash, cheque, cartao and total figures
 * that CaixaConta carries. CaixaContaEvent asks the caixa manager to write these entries after a
 * closing is inserted or deleted. The default query joins account, agency, bank, user, funcionario
 * and profile to supply the user's display name. The class has only getters and setters and
 * declares no event hooks.
 */
package financeiro.persistencia.tables;

import java.sql.Date;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.MatchMode;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * excludeFields leaves id_org out of this entity's mapping. Every join is inner, so the default
 * results leave out any history row whose user has no funcionario or profile, or whose account has
 * no agency or bank. The where clause 1=1 filters nothing.
 */
@Table(value = "tb_caixa_conta_historico", generator = "gen_tb_caixa_conta_historico", excludeFields = "id_org")
@QueryDefault(alias = "cch", from = " tb_caixa_conta_historico cch "
		+ "	join tb_agencia_conta ac on (ac.id_agencia_conta = cch.id_agencia_conta)"
		+ "	join tb_agencia ag on (ag.id_agencia = ac.id_agencia) "
		+ "	join tb_banco b on (b.id_banco = ag.id_banco) "
		+ "	join tb_usuario us on (us.id_usuario = cch.id_usuario) "
		+ "	join tb_funcionario fn on (fn.id_funcionario = us.id_funcionario) " 
		+ "	join tb_perfil pfun on (pfun.id_perfil = fn.id_perfil) ", where = " 1=1")
public class CaixaContaHistorico extends Base {
	
	/**
	 * Primary key; the class annotation names gen_tb_caixa_conta_historico as its generator.
	 */
	private Integer idCaixaContaHistorico;
	/**
	 * Account the entry belongs to. Its getter marks the column updatable=false, so it is set on
	 * insert and not rewritten by updates.
	 */
	private Integer idAgenciaConta;
	/**
	 * Acting user, joined to tb_usuario and then to funcionario and profile to fill _usuario.
	 */
	private Integer idUsuario;
	
	/**
	 * The two values CaixaContaEvent passes as operacao: ABERTURA after a closing is deleted,
	 * FECHAMENTO after one is inserted.
	 */
	public static final String ABERTURA = "ABERTURA";
	public static final String FECHAMENTO = "FECHAMENTO";
	
	/**
	 * Filtered with MatchMode.EXACT, so a search for FECHAMENTO matches that whole value only.
	 */
	private String operacao;
	/**
	 * java.sql.Date holds a day only, while CaixaConta records its closing as a Timestamp.
	 */
	private Date dataCaixa;
	
	/**
	 * The same six plain figures as CaixaConta, all nullable Double and stored as given.
	 */
	private Double saldoAnterior;
	private Double saldo;
	private Double entradas;
	private Double saidas;
	private Double saques;
	private Double depositos;
	
	/**
	 * Cheque group, with its own previous and final balances.
	 */
	private Double chequeSaldoAnterior;
	private Double chequeDepositos;
	private Double chequeSaques;
	private Double chequeEntradas;
	private Double chequeSaidas;
	private Double chequeSaldoFinal;
	
	/**
	 * Card group, laid out the same way as the cheque group.
	 */
	private Double cartaoSaldoAnterior;
	private Double cartaoDepositos;
	private Double cartaoSaques;
	private Double cartaoEntradas;
	private Double cartaoSaidas;
	private Double cartaoSaldoFinal;
	
	/**
	 * Totals across the groups; no sum is checked here, so they hold whatever the writer supplies.
	 */
	private Double totalSaldoAnterior;
	private Double totalDepositos;
	private Double totalSaques;
	private Double totalEntradas;
	private Double totalSaidas;
	private Double totalSaldoFinal;
	
	/**
	 * Display name filled from nome of tb_perfil (alias pfun), reached through user, funcionario
	 * and perfil, rather than from the user row itself.
	 */
	private String _usuario;

	@Field(value="id_caixa_conta_historico",isPrimaryKey=true)
	public Integer getIdCaixaContaHistorico() {
		return idCaixaContaHistorico;
	}

	public void setIdCaixaContaHistorico(Integer idCaixaContaHistorico) {
		this.idCaixaContaHistorico = idCaixaContaHistorico;
	}

	@Field(value="id_agencia_conta",updatable=false)
	public Integer getIdAgenciaConta() {
		return idAgenciaConta;
	}

	public void setIdAgenciaConta(Integer idAgenciaConta) {
		this.idAgenciaConta = idAgenciaConta;
	}
	
	@Field("id_usuario")
	public Integer getIdUsuario() {
		return idUsuario;
	}

	public void setIdUsuario(Integer idUsuario) {
		this.idUsuario = idUsuario;
	}

	@Field(value="operacao",matchMode=MatchMode.EXACT)
	public String getOperacao() {
		return operacao;
	}

	public void setOperacao(String operacao) {
		this.operacao = operacao;
	}

	@Field("data_caixa")
	public Date getDataCaixa() {
		return dataCaixa;
	}

	public void setDataCaixa(Date dataCaixa) {
		this.dataCaixa = dataCaixa;
	}
	
	@Lookup(column="nome",columnAlias="pfun",alias="_usuario")
	public String get_usuario() {
		return _usuario;
	}

	public void set_usuario(String _usuario) {
		this._usuario = _usuario;
	}

	
	/**
	 * Unlike CaixaConta, every figure here names its column explicitly, including saldo, entradas
	 * and the other plain ones.
	 */
	@Field("saldo_anterior")
	public Double getSaldoAnterior() {
		return saldoAnterior;
	}

	public void setSaldoAnterior(Double saldoAnterior) {
		this.saldoAnterior = saldoAnterior;
	}
	
	@Field("saldo")
	public Double getSaldo() {
		return saldo;
	}

	public void setSaldo(Double saldo) {
		this.saldo = saldo;
	}
	
	@Field("entradas")
	public Double getEntradas() {
		return entradas;
	}

	public void setEntradas(Double entradas) {
		this.entradas = entradas;
	}
	
	@Field("saidas")
	public Double getSaidas() {
		return saidas;
	}

	public void setSaidas(Double saidas) {
		this.saidas = saidas;
	}
	
	@Field("saques")
	public Double getSaques() {
		return saques;
	}

	public void setSaques(Double saques) {
		this.saques = saques;
	}
	
	@Field("depositos")
	public Double getDepositos() {
		return depositos;
	}

	public void setDepositos(Double depositos) {
		this.depositos = depositos;
	}
	
	
	
	@Field("cheque_saldo_anterior")
	public Double getChequeSaldoAnterior() {
		return chequeSaldoAnterior;
	}

	public void setChequeSaldoAnterior(Double chequeSaldoAnterior) {
		this.chequeSaldoAnterior = chequeSaldoAnterior;
	}

	@Field("cheque_depositos")
	public Double getChequeDepositos() {
		return chequeDepositos;
	}

	public void setChequeDepositos(Double chequeDepositos) {
		this.chequeDepositos = chequeDepositos;
	}

	@Field("cheque_saques")
	public Double getChequeSaques() {
		return chequeSaques;
	}

	public void setChequeSaques(Double chequeSaques) {
		this.chequeSaques = chequeSaques;
	}

	@Field("cheque_entradas")
	public Double getChequeEntradas() {
		return chequeEntradas;
	}

	public void setChequeEntradas(Double chequeEntradas) {
		this.chequeEntradas = chequeEntradas;
	}

	@Field("cheque_saidas")
	public Double getChequeSaidas() {
		return chequeSaidas;
	}

	public void setChequeSaidas(Double chequeSaidas) {
		this.chequeSaidas = chequeSaidas;
	}

	@Field("cheque_saldo_final")
	public Double getChequeSaldoFinal() {
		return chequeSaldoFinal;
	}

	public void setChequeSaldoFinal(Double chequeSaldoFinal) {
		this.chequeSaldoFinal = chequeSaldoFinal;
	}
	
	@Field("cartao_saldo_anterior")
	public Double getCartaoSaldoAnterior() {
		return cartaoSaldoAnterior;
	}

	public void setCartaoSaldoAnterior(Double cartaoSaldoAnterior) {
		this.cartaoSaldoAnterior = cartaoSaldoAnterior;
	}

	@Field("cartao_depositos")
	public Double getCartaoDepositos() {
		return cartaoDepositos;
	}

	public void setCartaoDepositos(Double cartaoDepositos) {
		this.cartaoDepositos = cartaoDepositos;
	}
	
	@Field("cartao_saques")
	public Double getCartaoSaques() {
		return cartaoSaques;
	}

	public void setCartaoSaques(Double cartaoSaques) {
		this.cartaoSaques = cartaoSaques;
	}
	
	@Field("cartao_entradas")
	public Double getCartaoEntradas() {
		return cartaoEntradas;
	}

	public void setCartaoEntradas(Double cartaoEntradas) {
		this.cartaoEntradas = cartaoEntradas;
	}

	@Field("cartao_saidas")
	public Double getCartaoSaidas() {
		return cartaoSaidas;
	}

	public void setCartaoSaidas(Double cartaoSaidas) {
		this.cartaoSaidas = cartaoSaidas;
	}

	@Field("cartao_saldo_final")
	public Double getCartaoSaldoFinal() {
		return cartaoSaldoFinal;
	}

	public void setCartaoSaldoFinal(Double cartaoSaldoFinal) {
		this.cartaoSaldoFinal = cartaoSaldoFinal;
	}
	
	@Field("total_saldo_anterior")
	public Double getTotalSaldoAnterior() {
		return totalSaldoAnterior;
	}

	public void setTotalSaldoAnterior(Double totalSaldoAnterior) {
		this.totalSaldoAnterior = totalSaldoAnterior;
	}

	@Field("total_depositos")
	public Double getTotalDepositos() {
		return totalDepositos;
	}

	public void setTotalDepositos(Double totalDepositos) {
		this.totalDepositos = totalDepositos;
	}

	@Field("total_saques")
	public Double getTotalSaques() {
		return totalSaques;
	}

	public void setTotalSaques(Double totalSaques) {
		this.totalSaques = totalSaques;
	}

	@Field("total_entradas")
	public Double getTotalEntradas() {
		return totalEntradas;
	}

	public void setTotalEntradas(Double totalEntradas) {
		this.totalEntradas = totalEntradas;
	}

	@Field("total_saidas")
	public Double getTotalSaidas() {
		return totalSaidas;
	}

	public void setTotalSaidas(Double totalSaidas) {
		this.totalSaidas = totalSaidas;
	}

	/**
	 * Last of the total group. Like the others, it is copied in by whatever code fills this
	 * entity, with no check against the previous balance plus the period's movement.
	 */
	@Field("total_saldo_final")
	public Double getTotalSaldoFinal() {
		return totalSaldoFinal;
	}

	public void setTotalSaldoFinal(Double totalSaldoFinal) {
		this.totalSaldoFinal = totalSaldoFinal;
	}

	
}

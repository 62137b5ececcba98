/*
 * Maps one account's cash closing row to tb_caixa_conta. The plain, cheque, cartao and total
 * groups each hold a previous balance, deposits, withdrawals, inflows, outflows and an ending
 * figure. Underscored properties are not columns of their own: the default query reads them from
 * the joined account, bank and profile tables, plus a subquery for the previous closing date.
 * Write events go to CaixaContaEvent, which refuses any change while consolidado is 1 and records
 * history after inserts and deletes. isConsolidado exposes that same flag to consolidation code,
 * and clonar builds a detached copy.
 */
package financeiro.persistencia.tables;

import financeiro.persistencia.tables.gestao.IConsolidacao;

import java.io.Serializable;
import java.sql.Timestamp;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.annotation.validate.ValidateDelete;
import swa.persistency.annotation.validate.ValidateItem;
import swa.persistency.beans.Base;
import swa.persistency.event.Event;
import swa.persistency.event.EventType;
import swa.persistency.event.Events;

/**
 * The default query uses comma joins, which act as inner joins. A row is returned only if its
 * account, agency, bank, closing user, that user's funcionario and profile all exist, so a row
 * with a null id_usuario_fechamento never appears. No AFTER_UPDATE event is registered, so history
 * is written only on insert and delete. The delete check rejects removal while a
 * tb_consolidacao_caixa row references this idCaixaConta, and shows the given message.
 */
@Table(value = "tb_caixa_conta", generator = "gen_tb_caixa_conta", excludeFields = "")
@QueryDefault(alias = "cc",
		from = " tb_caixa_conta cc, tb_agencia_conta ac, tb_agencia ag, tb_banco b, tb_usuario u, tb_funcionario f, tb_perfil pu ",
		where = "cc.id_agencia_conta = ac.id_agencia_conta and u.id_usuario = cc.id_usuario_fechamento and f.id_funcionario = u.id_funcionario and f.id_perfil = pu.id_perfil and ag.id_agencia = ac.id_agencia and ag.id_banco = b.id_banco ")
@Events(events = { @Event(eventClass = CaixaContaEvent.class, eventType = EventType.BEFORE_DELETE),
		@Event(eventClass = CaixaContaEvent.class, eventType = EventType.BEFORE_INSERT),
		@Event(eventClass = CaixaContaEvent.class, eventType = EventType.BEFORE_UPDATE),
		@Event(eventClass = CaixaContaEvent.class, eventType = EventType.AFTER_DELETE),
		@Event(eventClass = CaixaContaEvent.class, eventType = EventType.AFTER_INSERT) })
@ValidateDelete(itens = { @ValidateItem(query = "tb_consolidacao_caixa ca where ca.id_caixa_conta = ':idCaixaConta' ",
		message = "Esta Conta Caixa está associado a uma Consolidação Financeira.\nAcesse a tela de Consolidação Financeira para liberar esta Conta/Caixa.") })
public class CaixaConta extends Base implements Serializable, IConsolidacao, Cloneable {

	// Primary key. It is also the value the delete check puts in place of :idCaixaConta, and the
	// id the previous-closing subquery excludes.
	private Integer idCaixaConta;
	private Integer idCaixa;
	private Integer idAgenciaConta;
	// Balance figures are nullable Double, and this class neither computes nor checks them; they
	// are stored as given.
	private Double saldoAnterior;
	private Double saldo;
	private Double entradas;
	private Double saidas;
	private Double saques;
	private Double depositos;
	// Cheque figures, in the same six-part layout as the cartao and total groups below.
	private Double chequeSaldoAnterior;
	private Double chequeDepositos;
	private Double chequeSaques;
	private Double chequeEntradas;
	private Double chequeSaidas;
	private Double chequeSaldoFinal;
	private Double cartaoSaldoAnterior;
	private Double cartaoDepositos;
	private Double cartaoSaques;
	private Double cartaoEntradas;
	private Double cartaoSaidas;
	private Double cartaoSaldoFinal;
	private Double totalSaldoAnterior;
	private Double totalDepositos;
	private Double totalSaques;
	private Double totalEntradas;
	private Double totalSaidas;
	private Double totalSaldoFinal;
	// Consolidation flag. Only the value 1 counts as consolidated, both in isConsolidado and in
	// CaixaContaEvent; null or any other number means open.
	private Integer consolidado;

	// Display values filled from the default query's joins (ac.nome and b.nome); they have no
	// column of their own.
	private String _agenciaConta;
	private String _banco;

	private Timestamp dataFechamento;
	private Integer idUsuarioFechamento;
	// Filled by the subquery on its getter: the latest data_fechamento of another row of the same
	// account that is strictly earlier than this one. It is null for the account's first closing,
	// because an empty scalar subquery yields NULL.
	private Timestamp _dataFechamentoAnterior;
	// Filled from nome of tb_perfil (alias pu), reached through user, then funcionario, then
	// perfil.
	private String _usuarioFechamento;
	// Client id taken from the bank row (b.id_cliente), reached through the account and agency
	// joins.
	private Integer _idCliente;
	
	// columnAlias and column together form a subquery fetching the previous closing date of the same account
	@Lookup(column = "data_fechamento FROM tb_caixa_conta ccc WHERE ccc.id_agencia_conta = cc.id_agencia_conta AND ccc.id_caixa_conta <> cc.id_caixa_conta and ccc.data_fechamento < cc.data_fechamento ORDER BY ccc.data_fechamento DESC LIMIT 1) ",columnAlias="(SELECT ccc", alias="_dataFechamentoAnterior")
	public Timestamp get_dataFechamentoAnterior() {
		return _dataFechamentoAnterior;
	}

	public void set_dataFechamentoAnterior(Timestamp _dataFechamentoAnterior) {
		this._dataFechamentoAnterior = _dataFechamentoAnterior;
	}
	// Also the ordering key of the previous-closing subquery. Because the comparison is strictly
	// earlier, two rows of one account with equal timestamps do not see each other as previous.
	@Field("data_fechamento")
	public Timestamp getDataFechamento() {
		return dataFechamento;
	}

	public void setDataFechamento(Timestamp dataFechamento) {
		this.dataFechamento = dataFechamento;
	}
	@Field("id_usuario_fechamento")
	public Integer getIdUsuarioFechamento() {
		return idUsuarioFechamento;
	}

	public void setIdUsuarioFechamento(Integer idUsuarioFechamento) {
		this.idUsuarioFechamento = idUsuarioFechamento;
	}

	@Field("saldo_anterior")
	public Double getSaldoAnterior() {
		return saldoAnterior;
	}

	public void setSaldoAnterior(Double saldoAnterior) {
		this.saldoAnterior = saldoAnterior;
	}

	// The cash-group getters carry @Field without a column name, unlike the cheque, cartao and
	// total getters, which name their columns explicitly.
	@Field
	public Double getSaldo() {
		return saldo;
	}

	public void setSaldo(Double saldo) {
		this.saldo = saldo;
	}

	@Field
	public Double getEntradas() {
		return entradas;
	}

	public void setEntradas(Double entradas) {
		this.entradas = entradas;
	}

	@Field
	public Double getSaidas() {
		return saidas;
	}

	public void setSaidas(Double saidas) {
		this.saidas = saidas;
	}

	@Field(value = "id_caixa_conta", isPrimaryKey = true)
	public Integer getIdCaixaConta() {
		return idCaixaConta;
	}

	public void setIdCaixaConta(Integer idCaixaConta) {
		this.idCaixaConta = idCaixaConta;
	}

	@Field
	public Double getSaques() {
		return saques;
	}

	public void setSaques(Double saques) {
		this.saques = saques;
	}

	@Field
	public Double getDepositos() {
		return depositos;
	}

	public void setDepositos(Double depositos) {
		this.depositos = depositos;
	}

	@Field("id_caixa")
	public Integer getIdCaixa() {
		return idCaixa;
	}

	public void setIdCaixa(Integer idCaixa) {
		this.idCaixa = idCaixa;
	}

	// Join key to tb_agencia_conta and the grouping key of the previous-closing subquery. Changing
	// it moves the row into another account's sequence of closings.
	@Field("id_agencia_conta")
	public Integer getIdAgenciaConta() {
		return idAgenciaConta;
	}

	public void setIdAgenciaConta(Integer idAgenciaConta) {
		this.idAgenciaConta = idAgenciaConta;
	}

	@Lookup(columnAlias = "ac", column = "nome", alias = "_agenciaConta")
	public String get_agenciaConta() {
		return _agenciaConta;
	}

	public void set_agenciaConta(String agenciaConta) {
		this._agenciaConta = agenciaConta;
	}

	@Lookup(columnAlias = "pu", column = "nome", alias = "_usuarioFechamento")
	public String get_usuarioFechamento() {
		return _usuarioFechamento;
	}

	public void set_usuarioFechamento(String _usuarioFechamento) {
		this._usuarioFechamento = _usuarioFechamento;
	}

	@Lookup(columnAlias = "b", column = "id_cliente", alias = "_idCliente")
	public Integer get_idCliente() {
		return _idCliente;
	}

	public void set_idCliente(Integer _idCliente) {
		this._idCliente = _idCliente;
	}

	@Lookup(columnAlias = "b", column = "nome", alias = "_banco")
	public String get_banco() {
		return _banco;
	}

	public void set_banco(String _banco) {
		this._banco = _banco;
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

	@Field("total_saldo_final")
	public Double getTotalSaldoFinal() {
		return totalSaldoFinal;
	}

	public void setTotalSaldoFinal(Double totalSaldoFinal) {
		this.totalSaldoFinal = totalSaldoFinal;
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

	// Raw flag for the persistence layer; callers that need a yes/no answer use isConsolidado.
	@Field
	public Integer getConsolidado() {
		return consolidado;
	}

	public void setConsolidado(Integer consolidado) {
		this.consolidado = consolidado;
	}

	// Null-safe check: a null consolidado returns false, 1 returns true, and any other value such
	// as 0 or 2 returns false.
	@Override
	public boolean isConsolidado() {
		if ((consolidado != null) && (consolidado.intValue() == 1)) {
			return true;
		}
		return false;
	}

	// Builds a new instance field by field through the setters and keeps idCaixaConta, so the copy
	// has the same primary key as this row. Values are copied by reference. Double is immutable,
	// but the Timestamp objects are shared, so mutating one date changes it in both objects.
	public CaixaConta clonar() {
		CaixaConta cc = new CaixaConta();
		cc.set_dataFechamentoAnterior(_dataFechamentoAnterior);
		cc.setDataFechamento(dataFechamento);
		cc.setIdUsuarioFechamento(idUsuarioFechamento);
		cc.setSaldoAnterior(saldoAnterior);
		cc.setSaldo(saldo);
		cc.setEntradas(entradas);
		cc.setSaidas(saidas);
		cc.setIdCaixaConta(idCaixaConta);
		cc.setSaques(saques);
		cc.setDepositos(depositos);
		cc.setIdCaixa(idCaixa);
		cc.setIdAgenciaConta(idAgenciaConta);
		cc.set_agenciaConta(_agenciaConta);
		cc.set_usuarioFechamento(_usuarioFechamento);
		cc.set_idCliente(_idCliente);

		cc.setChequeSaldoAnterior(chequeSaldoAnterior);
		cc.setChequeDepositos(chequeDepositos);
		cc.setChequeSaques(chequeSaques);
		cc.setChequeEntradas(chequeEntradas);
		cc.setChequeSaidas(chequeSaidas);
		cc.setChequeSaldoFinal(chequeSaldoFinal);

		cc.setTotalSaldoAnterior(totalSaldoAnterior);
		cc.setTotalDepositos(totalDepositos);
		cc.setTotalSaques(totalSaques);
		cc.setTotalEntradas(totalEntradas);
		cc.setTotalSaidas(totalSaidas);
		cc.setTotalSaldoFinal(totalSaldoFinal);

		cc.setCartaoSaldoAnterior(cartaoSaldoAnterior);
		cc.setCartaoDepositos(cartaoDepositos);
		cc.setCartaoSaques(cartaoSaques);
		cc.setCartaoEntradas(cartaoEntradas);
		cc.setCartaoSaidas(cartaoSaidas);
		cc.setCartaoSaldoFinal(cartaoSaldoFinal);

		// Because the flag is copied, a clone of a consolidated row is still rejected by
		// CaixaContaEvent if it is saved.
		cc.setConsolidado(consolidado);
		return cc;
	}
}

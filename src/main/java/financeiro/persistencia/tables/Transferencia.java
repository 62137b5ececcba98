/*
 * Maps a transfer of a value between an origin and a destination agency account onto the
 * tb_transferencia row, with getters and setters that the swa persistency layer reads through
 * their annotations. @Field properties are columns of the table itself. @Lookup properties hold
 * values from tables that the default query joins in, such as account names, a profile name and a
 * bank's client id. The class annotations also attach validation queries, each with the message it
 * reports, to insert, update and delete. They register TransferenciaEvent to run before each of
 * those three operations. isConsolidado turns the integer consolidation column into the boolean
 * that IConsolidacao asks for.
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
import swa.persistency.annotation.validate.ValidateInsert;
import swa.persistency.annotation.validate.ValidateItem;
import swa.persistency.annotation.validate.ValidateUpdate;
import swa.persistency.beans.Base;
import swa.persistency.event.Event;
import swa.persistency.event.EventType;
import swa.persistency.event.Events;

/**
 * The default query reaches the bank only through the origin account's agency (ao), so the bank
 * lookup always describes the origin side. The user name is read from the employee's profile (p).
 * The where clause "1=1" is always true, so it adds no filter. In the validations, ':data' sits
 * inside quotes and is wrapped in date(), so only the day of the transfer is compared with the
 * cash closing day. Example: a transfer dated the 10th on an account whose cash closed on the 10th
 * or later is rejected. Delete is also rejected while any cheque movement that is not CANCELADO
 * points at the transfer, and a null situacao counts as not cancelled.
 */
@Table(value = "tb_transferencia", generator = "gen_tb_transferencia", excludeFields = "")
@QueryDefault(
		alias = "trans", 
		from = 	" tb_transferencia trans "
				+ "\tjoin tb_agencia_conta origem on trans.id_conta_origem = origem.id_agencia_conta "
				+ "\tjoin tb_agencia_conta destino on trans.id_conta_destino = destino.id_agencia_conta "
				+ "\tjoin tb_agencia ao on ao.id_agencia = origem.id_agencia "
				+ "\tjoin tb_banco b on b.id_banco = ao.id_banco "
				+ "\tjoin tb_usuario u on trans.id_usuario = u.id_usuario "
				+ "\tjoin tb_funcionario fun on u.id_funcionario = fun.id_funcionario "
				+ "\tjoin tb_perfil p on fun.id_perfil = p.id_perfil ",
		where = " 1=1 ")
@ValidateInsert (itens={
	@ValidateItem(
			query= "(select 1) s where :idContaOrigem = :idContaDestino", 
			message = "A conta de origem deve ser diferente da conta de destino."),
	@ValidateItem(
			query= "tb_caixa_conta c where date(c.data_fechamento) >= date(':data') and (c.id_agencia_conta = :idContaOrigem or c.id_agencia_conta = :idContaDestino) ", 
			message = "Não é possível realizar esta operação devido o caixa estar fechado.")
})
@ValidateUpdate (itens={
	@ValidateItem(
			query= "(select 1) s where :idContaOrigem = :idContaDestino", 
			message = "A conta de origem deve ser diferente da conta de destino."),
	@ValidateItem(
			query= "tb_caixa_conta c where date(c.data_fechamento) >= date(':data') and (c.id_agencia_conta = :idContaOrigem or c.id_agencia_conta = :idContaDestino) ", 
			message = "Não é possível realizar esta operação devido o caixa estar fechado.")
})
@ValidateDelete (itens={
	@ValidateItem(
			query = "tb_caixa_conta c "
					+ "where date(c.data_fechamento) >= date(':data') "
					+ "and (c.id_agencia_conta = :idContaOrigem or c.id_agencia_conta = :idContaDestino) ", 
			message = "Não é possível realizar esta operação devido o caixa estar fechado."),
		@ValidateItem(
			query = "tb_movimento_cheque mc "
					+ "where ("
					+ "mc.id_transferencia = :idTransferencia and ifnull(mc.situacao, '') <> 'CANCELADO'"
					+ ") ", 
			message = "Não é possível realizar esta operação devido a transferencia estar vinculada à um movimento de cheque não CANCELADO.")
	
})
@Events(events={
		@Event(eventClass=TransferenciaEvent.class, eventType=EventType.BEFORE_DELETE),	
		@Event(eventClass=TransferenciaEvent.class, eventType=EventType.BEFORE_INSERT),	
		@Event(eventClass=TransferenciaEvent.class, eventType=EventType.BEFORE_UPDATE)
})
public class Transferencia extends Base implements Serializable, IConsolidacao{
	
	// TransferenciaCordilheira declares this same value.
	private static final long serialVersionUID = -480434053494561191L;
	private Integer idTransferencia;
	private Integer idContaOrigem;
	private Integer idContaDestino;
	private Integer idUsuario;
	private Integer idCheque;
	private Timestamp data;
	private Double valor;
	private String observacao;
	private String status;
	private String motivoStatus;
	// These four strings are the statuses the class names, but setStatus accepts any string.
	public final static String PENDENTE = "PENDENTE";
	public final static String CANCELADA = "CANCELADA";
	public final static String CONFIRMADA = "CONFIRMADA";
	public final static String RECUSADA = "RECUSADA";
	private String tipoMovimentacao;
	
	// The underscore fields are filled from joined tables through @Lookup, not from columns of
	// tb_transferencia.
	private String _contaOrigem;
	private String _contaDestino;
	private String _usuario;
	private Integer _idCliente;
	private Integer id_org;
	// A nullable integer flag; only the value 1 means consolidated, see isConsolidado.
	private Integer consolidado;
	
	@Field(value="id_transferencia", isPrimaryKey=true)
	public Integer getIdTransferencia() {
		return idTransferencia;
	}
	public void setIdTransferencia(Integer idTransferencia) {
		this.idTransferencia = idTransferencia;
	}
	
	@Field("id_conta_origem")
	public Integer getIdContaOrigem() {
		return idContaOrigem;
	}
	public void setIdContaOrigem(Integer idContaOrigem) {
		this.idContaOrigem = idContaOrigem;
	}
	
	@Field("id_conta_destino")
	public Integer getIdContaDestino() {
		return idContaDestino;
	}
	public void setIdContaDestino(Integer idContaDestino) {
		this.idContaDestino = idContaDestino;
	}
	
	@Field()
	public Timestamp getData() {
		return data;
	}
	public void setData(Timestamp data) {
		this.data = data;
	}
	
	@Field()
	public String getObservacao() {
		return observacao;
	}
	public void setObservacao(String observacao) {
		this.observacao = observacao;
	}
	
	@Lookup(columnAlias="origem",column="nome", alias="_contaOrigem")
	public String get_contaOrigem() {
		return _contaOrigem;
	}
	public void set_contaOrigem(String contaOrigem) {
		this._contaOrigem = contaOrigem;
	}
	
	@Lookup(columnAlias="destino",column="nome", alias="_contaDestino")
	public String get_contaDestino() {
		return _contaDestino;
	}
	public void set_contaDestino(String contaDestino) {
		this._contaDestino = contaDestino;
	}
	
	// The name comes from tb_perfil through the user's employee, not from tb_usuario.
	@Lookup(columnAlias="p",column="nome", alias="_usuario")
	public String get_usuario() {
		return _usuario;
	}
	public void set_usuario(String usuario) {
		this._usuario = usuario;
	}
	
	@Field("id_usuario")
	public Integer getIdUsuario() {
		return idUsuario;
	}
	public void setIdUsuario(Integer idUsuario) {
		this.idUsuario = idUsuario;
	}
	
	@Field()
	public Double getValor() {
		return valor;
	}
	public void setValor(Double valor) {
		this.valor = valor;
	}
	@Override
	@Field()
	public Integer getId_org() {
		return id_org;
	}
	@Override
	public void setId_org(Integer id_org) {
		this.id_org = id_org;
	}
	
	@Field("status")
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	
	@Field("motivo_status")
	public String getMotivoStatus() {
		return motivoStatus;
	}
	public void setMotivoStatus(String motivoStatus) {
		this.motivoStatus = motivoStatus;
	}
	
	// The client id belongs to the bank of the origin account's agency. The destination account's
	// bank is never joined.
	@Lookup(columnAlias="b", column="id_cliente", alias="_idCliente")
	public Integer get_idCliente() {
		return _idCliente;
	}
	public void set_idCliente(Integer _idCliente) {
		this._idCliente = _idCliente;
	}
	
	@Field("tipo_movimentacao")
	public String getTipoMovimentacao() {
		return tipoMovimentacao;
	}
	public void setTipoMovimentacao(String tipoMovimentacao) {
		this.tipoMovimentacao = tipoMovimentacao;
	}
	
	@Field("id_cheque")
	public Integer getIdCheque() {
		return idCheque;
	}
	public void setIdCheque(Integer idCheque) {
		this.idCheque = idCheque;
	}
	
	@Field()
	public Integer getConsolidado() {
		return consolidado;
	}
	public void setConsolidado(Integer consolidado) {
		this.consolidado = consolidado;
	}
	
	
	// Null and every value other than 1 give false. Examples: 1 gives true, while 0, 2 and null
	// give false.
	@Override
	public boolean isConsolidado() {
		// The null check has to come first, because comparing a null Integer with 1 would unbox it
		// and throw a NullPointerException.
		if (consolidado != null && consolidado == 1){
			return true;
		}
		
		return false;
	}
	
	
}

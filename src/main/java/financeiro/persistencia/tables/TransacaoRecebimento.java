/*
 * Bean for tb_transacao_recebimento, a receipt recorded against a Transacao, mapped by the swa
 * persistency annotations. Getters marked @Field are persisted columns. Getters marked @Lookup,
 * whose fields start with an underscore, are read-only values filled from the aliases joined in
 * the default query: the transaction, payer, receipt type, account, users, organization, cheque
 * and responsible profile. Class-level validations block insert, update and delete when the cash
 * register of the receipt's account is already closed for the relevant date. Every before and
 * after insert, update and delete event is routed to TransacaoRecebimentoEvent.
 */
package financeiro.persistencia.tables;

import financeiro.persistencia.tables.gestao.IConsolidacao;

import java.io.Serializable;
import java.sql.Date;
import java.sql.Timestamp;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.MatchMode;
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

@Table(value = "tb_transacao_recebimento", generator = "gen_tb_transacao_recebimento", excludeFields = "")
@QueryDefault(alias="tr", from =""
				+ "tb_transacao_recebimento tr "
				+ " inner join tb_transacao t "
				+ "		on (t.id_transacao = tr.id_transacao)"
				+ " inner join tb_perfil pf "
				+ "			on (pf.id_perfil = t.id_pagador)"
				+ " inner join tb_tipo_recebimento tp on (tr.id_tipo_recebimento = tp.id_tipo_recebimento)"
				+ " inner join tb_agencia_conta ac "
				+ "	on (ac.id_agencia_conta = tr.id_agencia_conta)"
				+ " inner join tb_usuario u "
				+ "			on (u.id_usuario = tr.id_usuario_recebimento)"
				+ " inner join tb_org o "
				+ "\t\t\t\ton (o.id_org = t.id_org)"
				+ " left join tb_usuario uc "
				+ "			on (uc.id_usuario = tr.id_usuario_cancelamento)" 
				+ " left join tb_cheque ch "
				+ "			on (tr.id_cheque = ch.id_cheque)"
				+ " left join tb_perfil res "
				+ "			on res.id_perfil = t.id_responsavel ", where = " 1=1 ")
@ValidateDelete(
	itens={
		@ValidateItem(query="tb_caixa_conta c where date(c.data_fechamento) >= date(':dataRecebimento') and c.id_agencia_conta = :idAgenciaConta ",message="Não é possível realizar esta operação devido o caixa estar fechado."),
		@ValidateItem(query="tb_cheque ch where ch.id_cheque = :idCheque and ch.data_deposito is not null",message="Não é possível realizar a operação devido o pagamento possuir cheques depositados.")
	}
)
@ValidateInsert(
	itens={
		@ValidateItem(query="tb_caixa_conta c where date(c.data_fechamento) >= coalesce(date(':dataLiquidacao'), date(':dataRecebimento')) and c.id_agencia_conta = :idAgenciaConta ",message="Não é possível realizar esta operação devido o caixa estar fechado.") 
	}
)
@ValidateUpdate(
	itens={
		@ValidateItem(query="tb_caixa_conta c where date(c.data_fechamento) >= coalesce(date(':dataLiquidacao'), date(':dataRecebimento')) and c.id_agencia_conta = :idAgenciaConta and date(':dataLiquidacao') is null ",message="Não é possível realizar esta operação devido o caixa estar fechado."),
		@ValidateItem(query="tb_caixa_conta c, tb_transacao_recebimento tr where tr.id_transacao_recebimento = :idTransacaoRecebimento and tr.id_agencia_conta = c.id_agencia_conta and tr.status = 'ATIVO' and tr.data_liquidacao is null and date(c.data_fechamento) >= date(tr.data_recebimento) ",message="Não é possível realizar esta operação devido o caixa estar fechado."),
		@ValidateItem(query="tb_caixa_conta c, tb_transacao_recebimento tr where tr.id_transacao_recebimento = :idTransacaoRecebimento and tr.id_agencia_conta = c.id_agencia_conta and tr.status = 'ATIVO' "+
		" and ((tr.data_liquidacao is not null and date(c.data_fechamento) >= date(tr.data_liquidacao)) "+
		" or (date(':dataLiquidacao') is not null and date(c.data_fechamento) >= date(':dataLiquidacao'))) ",message="Não é possível realizar esta operação devido o caixa estar fechado."),
		@ValidateItem(query="tb_caixa_conta c, tb_transacao_recebimento tr where tr.id_transacao_recebimento = :idTransacaoRecebimento and tr.id_agencia_conta = c.id_agencia_conta and tr.data_cancelamento is not null and ((date(c.data_fechamento) >= date(tr.data_cancelamento)) or (date(c.data_fechamento) >= date(':dataCancelamento'))) and c.id_agencia_conta = :idAgenciaConta ",message="Não é possível realizar esta operação devido o caixa estar fechado.")
	}
)
@Events( events = { 
	@Event(eventClass = TransacaoRecebimentoEvent.class, eventType = EventType.AFTER_INSERT),
	@Event(eventClass = TransacaoRecebimentoEvent.class, eventType = EventType.AFTER_UPDATE),
	@Event(eventClass = TransacaoRecebimentoEvent.class, eventType = EventType.AFTER_DELETE),
	@Event(eventClass = TransacaoRecebimentoEvent.class, eventType = EventType.BEFORE_DELETE),
	@Event(eventClass = TransacaoRecebimentoEvent.class, eventType = EventType.BEFORE_INSERT),
	@Event(eventClass = TransacaoRecebimentoEvent.class, eventType = EventType.BEFORE_UPDATE)
})
public class TransacaoRecebimento extends Base implements Serializable,IConsolidacao{
	// Primary key; for new rows it is produced by the generator named in @Table.
	private Integer idTransacaoRecebimento;
	private Integer idTransacao;
	private Integer idTipoRecebimento;
	private Integer idAgenciaConta;
	private Integer idCheque;
	private Integer idUsuarioRecebimento;
	private Integer idBoletoRecebimento;
	private Integer idRecebimentoCartao;
	// Receipt date; the validations compare it against the cash close date when no liquidation
	// date is set.
	private Timestamp dataRecebimento;
	private Timestamp dataDeposito;
	// When set, it replaces dataRecebimento in the insert and update cash-closed checks.
	private Timestamp dataLiquidacao;
	private Double valorRecebido;
	private Double valorDescontos;
	private Double valorEncargos;
	// Stored as an integer flag; isConsolidado treats only the value 1 as true.
	private Integer consolidado;
	
	public static final String ABATER = "ABATER";
	public static final String CREDITAR = "CREDITAR";
	public static final String RECEBER_COMO_ENCARGOS = "RECEBER_COMO_ENCARGOS";
	public static final String IGNORAR = "IGNORAR";

	private String observacao;
	// Its getter carries no @Field, so this value is not read from or written to any column.
	private Double valorDescontoManual;

	// Compared with MatchMode.EXACT; one update validation only considers stored rows whose status
	// is 'ATIVO'.
	private String status;
	private Integer idUsuarioCancelamento;
	private Timestamp dataCancelamento;
	// Comes from the left join on the cancelling user, so it stays null for receipts never
	// cancelled.
	private String _usuarioCancelamento;


	// Lookup-only values: they are filled by the default query's joins and are not persisted when
	// the bean is saved.
	private String _tipoRecebimento;
	private String _conta;
	private String _numeroConta;
	private String _dvConta;
	private String _usuarioRecebimento;
	private String motivo;
	
	// Taken from the left-joined cheque row rather than from this table's id_cheque column, so it
	// is null when no cheque row matches.
	private Integer _idCheque;
	private String _chequeNumero;
	private Double _valorCheque;
	// Responsible profile of the parent transaction, reached through a left join on
	// t.id_responsavel; null when the transaction has none.
	private Integer _idResponsavel;
	private String _responsavel;
	// Original value and current value of the parent transaction, not of this receipt.
	private Double _valorOriginal;
	private Double _valor;
	private String _operacao;
	private Integer _idPagador;
	private String _pagador;

	private String _organizacao;
	
	private String _tipoReferenciaTransacao;
	private Integer _idReferenciaTransacao;
	// Due date of the parent transaction, held as a java.sql.Date rather than a Timestamp.
	private Date _dataVencimentoTransacao;
	private String _origemTransacao;
	
	private String _numeroParcela;
	

	// Sets only the parent transaction id, leaving the primary key null, which suits a probe
	// selecting receipts of one transaction.
	public TransacaoRecebimento(Integer idTransacao)
	{
		this.idTransacao = idTransacao;
	}
	public TransacaoRecebimento()
	{
		super();
	}
	// Sets both the receipt key and the parent transaction id.
	public TransacaoRecebimento(Integer idTransacaoRecebimento, Integer idTransacao) 
	{
		super();
		this.idTransacaoRecebimento = idTransacaoRecebimento;
		this.idTransacao = idTransacao;
	}

	// Marked as primary key, so it identifies the row for updates and deletes.
	@Field(value="id_transacao_recebimento",isPrimaryKey=true)
	public Integer getIdTransacaoRecebimento() {
		return idTransacaoRecebimento;
	}
	public void setIdTransacaoRecebimento(Integer idTransacaoRecebimento) {
		this.idTransacaoRecebimento = idTransacaoRecebimento;
	}

	@Field(value="id_transacao")
	public Integer getIdTransacao() {
		return idTransacao;
	}
	public void setIdTransacao(Integer idTransacao) {
		this.idTransacao = idTransacao;
	}
	
	@Field(value="data_recebimento")
	public Timestamp getDataRecebimento() {
		return dataRecebimento;
	}
	public void setDataRecebimento(Timestamp dataRecebimento) {
		this.dataRecebimento = dataRecebimento;
	}

	@Field(value="valor_recebido")
	public Double getValorRecebido() {
		return valorRecebido;
	}
	public void setValorRecebido(Double valorRecebido) {
		this.valorRecebido = valorRecebido;
	}

	@Field(value="valor_descontos")
	public Double getValorDescontos() {
		return valorDescontos;
	}
	public void setValorDescontos(Double valorDescontos) {
		this.valorDescontos = valorDescontos;
	}

	@Field(value="valor_encargos")
	public Double getValorEncargos() {
		return valorEncargos;
	}
	public void setValorEncargos(Double valorEncargos) {
		this.valorEncargos = valorEncargos;
	}
	
	public void setDataDeposito(Timestamp dataDeposito) {
		this.dataDeposito = dataDeposito;
	}
	
	@Field(value="data_deposito")
	public Timestamp getDataDeposito() {
		return dataDeposito;
	}

	public void setObservacao(String observacao) {
		this.observacao = observacao;
	}
	
	@Field(value="observacao")
	public String getObservacao() {
		return observacao;
	}

	// No @Field here, unlike its neighbours, which is why valorDescontoManual stays in memory
	// only.
	public Double getValorDescontoManual() {
		return valorDescontoManual;
	}
	
	public void setValorDescontoManual(Double valorDescontoManual) {
		this.valorDescontoManual = valorDescontoManual;
	}
	
	@Field("id_tipo_recebimento")
	public Integer getIdTipoRecebimento() {
		return idTipoRecebimento;
	}
	public void setIdTipoRecebimento(Integer idTipoRecebimento) {
		this.idTipoRecebimento = idTipoRecebimento;
	}
	
	@Lookup(columnAlias="tp", column="descricao", alias="_tipoRecebimento")
	public String get_tipoRecebimento() {
		return _tipoRecebimento;
	}
	public void set_tipoRecebimento(String tipoRecebimento) {
		_tipoRecebimento = tipoRecebimento;
	}

	@Field("id_agencia_conta")
	public Integer getIdAgenciaConta() {
		return idAgenciaConta;
	}
	public void setIdAgenciaConta(Integer idAgenciaConta) {
		this.idAgenciaConta = idAgenciaConta;
	}
	
	@Lookup(columnAlias="ac", column="nome", alias="_conta")
	public String get_conta() {
		return _conta;
	}
	public void set_conta(String conta) {
		_conta = conta;
	}
	
	@Lookup(columnAlias="ac", column="numero", alias="_numeroConta")
	public String get_numeroConta() {
		return _numeroConta;
	}
	public void set_numeroConta(String numeroConta) {
		_numeroConta = numeroConta;
	}
	
	@Lookup(columnAlias="ac", column="dv_conta", alias="_dvConta")
	public String get_dvConta() {
		return _dvConta;
	}
	public void set_dvConta(String dvConta) {
		_dvConta = dvConta;
	}
	
	@Field("id_cheque")
	public Integer getIdCheque() {
		return idCheque;
	}
	public void setIdCheque(Integer idCheque) {
		this.idCheque = idCheque;
	}

	@Field("id_usuario_recebimento")
	public Integer getIdUsuarioRecebimento() {
		return idUsuarioRecebimento;
	}
	public void setIdUsuarioRecebimento(Integer idUsuarioRecebimento) {
		this.idUsuarioRecebimento = idUsuarioRecebimento;
	}
	
	@Lookup(columnAlias="u", column="nome", alias="_usuarioRecebimento")
	public String get_usuarioRecebimento() {
		return _usuarioRecebimento;
	}
	public void set_usuarioRecebimento(String usuarioRecebimento) {
		_usuarioRecebimento = usuarioRecebimento;
	}
	
	@Field("id_boleto_recebimento")
	public Integer getIdBoletoRecebimento() {
		return idBoletoRecebimento;
	}
	public void setIdBoletoRecebimento(Integer idBoletoRecebimento) {
		this.idBoletoRecebimento = idBoletoRecebimento;
	}
	
	// @Field with no explicit column name, unlike most fields here.
	@Field
	public String getMotivo() {
		return motivo;
	}
	public void setMotivo(String motivo) {
		this.motivo = motivo;
	}
	
	@Field("id_usuario_cancelamento")
	public Integer getIdUsuarioCancelamento() {
		return idUsuarioCancelamento;
	}

	public void setIdUsuarioCancelamento(Integer idUsuarioCancelamento) {
		this.idUsuarioCancelamento = idUsuarioCancelamento;
	}

	
	@Field("data_cancelamento")
	public Timestamp getDataCancelamento() {
		return dataCancelamento;
	}

	public void setDataCancelamento(Timestamp dataCancelamento) {
		this.dataCancelamento = dataCancelamento;
	}

	@Lookup(columnAlias="uc", column="nome", alias="_usuarioCancelamento")
	public String get_usuarioCancelamento() {
		return _usuarioCancelamento;
	}

	public void set_usuarioCancelamento(String _usuarioCancelamento) {
		this._usuarioCancelamento = _usuarioCancelamento;
	}

	// EXACT match mode compares status as a whole value instead of the default match mode.
	@Field(value="status", matchMode=MatchMode.EXACT)
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	
	@Field("id_recebimento_cartao")
	public Integer getIdRecebimentoCartao() {
		return idRecebimentoCartao;
	}
	public void setIdRecebimentoCartao(Integer idRecebimentoCartao) {
		this.idRecebimentoCartao = idRecebimentoCartao;
	}
	
	// Also read by the update validation that checks an already liquidated receipt against the
	// close date.
	@Field("data_liquidacao")
	public Timestamp getDataLiquidacao() {
		return dataLiquidacao;
	}
	public void setDataLiquidacao(Timestamp dataLiquidacao) {
		this.dataLiquidacao = dataLiquidacao;
	}

	
	// Read from alias ch of the left join, so it reflects whether a cheque row actually exists.
	@Lookup(columnAlias="ch",column="id_cheque",alias="_idCheque")
	public Integer get_idCheque() {
		return _idCheque;
	}

	public void set_idCheque(Integer _idCheque) {
		this._idCheque = _idCheque;
	}

	@Lookup(columnAlias="ch",column="cheque_numero",alias="_chequeNumero")
	public String get_chequeNumero() {
		return _chequeNumero;
	}

	public void set_chequeNumero(String _chequeNumero) {
		this._chequeNumero = _chequeNumero;
	}

	@Lookup(columnAlias="ch",column="valor_cheque",alias="_valorCheque")
	public Double get_valorCheque() {
		return _valorCheque;
	}

	public void set_valorCheque(Double _valorCheque) {
		this._valorCheque = _valorCheque;
	}

	@Lookup(columnAlias = "res", column="id_perfil",alias="_idResponsavel")
	public Integer get_idResponsavel() {
		return _idResponsavel;
	}
	
	public void set_idResponsavel(Integer _idResponsavel) {
		this._idResponsavel = _idResponsavel;
	}
	@Lookup(columnAlias = "res", column="nome",alias="_responsavel")
	public String get_responsavel() {
		return _responsavel;
	}
	
	public void set_responsavel(String _responsavel) {
		this._responsavel = _responsavel;
	}
	@Lookup(columnAlias = "t", column="valor_original",alias="_valorOriginal")
	public Double get_valorOriginal() {
		return _valorOriginal;
	}
	public void set_valorOriginal(Double _valorOriginal) {
		this._valorOriginal = _valorOriginal;
	}
	@Lookup(columnAlias = "t", column="valor",alias="_valor")
	public Double get_valor() {
		return _valor;
	}
	public void set_valor(Double _valor) {
		this._valor = _valor;
	}
	@Lookup(columnAlias = "t", column="operacao",alias="_operacao")
	public String get_operacao() {
		return _operacao;
	}
	public void set_operacao(String _operacao) {
		this._operacao = _operacao;
	}

	@Lookup(columnAlias = "pf", column="nome",alias="_pagador")
	public String get_pagador() {
		return _pagador;
	}
	public void set_pagador(String _pagador) {
		this._pagador = _pagador;
	}
	
	@Lookup(columnAlias = "o", column="descricao",alias="_organizacao")
	public String get_organizacao() {
		return _organizacao;
	}
	public void set_organizacao(String _organizacao) {
		this._organizacao = _organizacao;
	}

	// Persisted column backing the isConsolidado flag.
	@Field
	public Integer getConsolidado() {
		return consolidado;
	}
	public void setConsolidado(Integer consolidado) {
		this.consolidado = consolidado;
	}
	@Override
	public boolean isConsolidado() {
		if(consolidado != null && consolidado==1){
			return true;
		}
		return false;
	}
	
	@Lookup(columnAlias = "t", column="tipo_referencia",alias="_tipoReferenciaTransacao")
	public String get_tipoReferenciaTransacao() {
		return _tipoReferenciaTransacao;
	}
	public void set_tipoReferenciaTransacao(String _tipoReferenciaTransacao) {
		this._tipoReferenciaTransacao = _tipoReferenciaTransacao;
	}
	@Lookup(columnAlias = "t", column="id_referencia",alias="_idReferenciaTransacao")
	public Integer get_idReferenciaTransacao() {
		return _idReferenciaTransacao;
	}
	public void set_idReferenciaTransacao(Integer _idReferenciaTransacao) {
		this._idReferenciaTransacao = _idReferenciaTransacao;
	}
	@Lookup(columnAlias = "t", column="origem",alias="_origemTransacao")
	public String get_origemTransacao() {
		return _origemTransacao;
	}

	public void set_origemTransacao(String _origemTransacao) {
		this._origemTransacao = _origemTransacao;
	}
	// Payer id of the parent transaction; the same column drives the inner join to the payer
	// profile pf.
	@Lookup(columnAlias = "t", column="id_pagador",alias="_idPagador")
	public Integer get_idPagador() {
		return _idPagador;
	}
	public void set_idPagador(Integer _idPagador) {
		this._idPagador = _idPagador;
	}

	@Lookup(columnAlias = "t", column="data_vencimento",alias="_dataVencimentoTransacao")
	public Date get_dataVencimentoTransacao() {
		return _dataVencimentoTransacao;
	}
	public void set_dataVencimentoTransacao(Date _dataVencimentoTransacao) {
		this._dataVencimentoTransacao = _dataVencimentoTransacao;
	}
	// Instalment number of the parent transaction, read as a string.
	@Lookup(columnAlias = "t", column="numero_parcela",alias="_numeroParcela")
	public String get_numeroParcela() {
		return _numeroParcela;
	}
	public void set_numeroParcela(String _numeroParcela) {
		this._numeroParcela = _numeroParcela;
	}

}

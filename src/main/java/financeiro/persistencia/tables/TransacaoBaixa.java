/*
 * Maps one row of tb_transacao_baixa to a bean for the swa persistency layer. Getters marked
 * @Field are stored columns, and getters marked @Lookup are read-only values taken from tables
 * joined in the default query. The transaction, payer profile, account plan, registering user and
 * organization are inner joins, so a baixa missing any of them is not listed. The responsible
 * profile and the cancelling user are left joins and can come back null. Inserts, updates and
 * deletes, both before and after, are all routed to TransacaoBaixaEvent, which rejects
 * consolidated rows and deletions.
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
import swa.persistency.beans.Base;
import swa.persistency.event.Event;
import swa.persistency.event.EventType;
import swa.persistency.event.Events;

@Table(value = "tb_transacao_baixa", generator = "gen_tb_transacao_baixa", excludeFields = "")
@QueryDefault(alias = "bx", from = "tb_transacao_baixa bx "
		+ " inner join tb_transacao t "
		+ "		on t.id_transacao = bx.id_transacao "
		+ " inner join tb_perfil pf "
		+ "			on pf.id_perfil = t.id_pagador "
		+ " inner join tb_plano_conta pc "
		+ "		on pc.id_plano_conta = bx.id_plano_conta "
		+ " inner join tb_usuario u "
		+ "			on u.id_usuario = bx.id_usuario_baixa "
		+ " inner join tb_org o "
		+ "				on o.id_org = t.id_org "
		+ " left join tb_perfil res "
		+ "			on res.id_perfil = t.id_responsavel "
		+ " left join tb_usuario uc "
		+ "			on uc.id_usuario = bx.id_usuario_cancelamento ",
where =" t.id_transacao = bx.id_transacao ")
@Events(events = { 
		@Event(eventClass = TransacaoBaixaEvent.class, eventType = EventType.AFTER_INSERT),
		@Event(eventClass = TransacaoBaixaEvent.class, eventType = EventType.AFTER_UPDATE),
		@Event(eventClass = TransacaoBaixaEvent.class, eventType = EventType.AFTER_DELETE),
		@Event(eventClass = TransacaoBaixaEvent.class, eventType = EventType.BEFORE_DELETE),
		@Event(eventClass = TransacaoBaixaEvent.class, eventType = EventType.BEFORE_INSERT),
		@Event(eventClass = TransacaoBaixaEvent.class, eventType = EventType.BEFORE_UPDATE)
})
public class TransacaoBaixa extends Base implements Serializable, IConsolidacao {

	private Integer idTransacaoBaixa;
	private Integer idTransacao;
	private Integer idPlanoConta;
	// Three-letter codes for a baixa. Nothing in this class checks a field against them, so
	// whoever fills the bean must pick the right code.
	public static final String CANCELAMENTO = "CAN";
	public static final String ACORDO = "ACD";
	public static final String BAIXADA = "BXD";
	private String tipoBaixa;
	private Integer idUsuarioBaixa;
	private Date dataBaixa;
	private Date dataOperacao;
	private Double valorBaixa;
	private Double valorEncargos;
	private Double valorDescontos;
	// Integer flag read by isConsolidado and TransacaoBaixaEvent. Only the value 1 counts as
	// consolidated; null, 0 or any other number does not.
	private Integer consolidado;
	private String observacao;
	private String status;
	private Integer idUsuarioCancelamento;
	private Timestamp dataCancelamento;
	private String motivoCancelamento;

	// Every underscore-prefixed field has only a @Lookup getter. Each one reads a column of a
	// joined table by its alias, and none is mapped with @Field to tb_transacao_baixa.
	private String _usuarioCancelamento;
	private String _planoConta;
	private String _planoContaOp;
	private String _usuarioBaixa;
	private Integer _idResponsavel;
	private String _responsavel;
	private Double _valorOriginal;
	private Double _valor;
	private String _operacao;
	private Integer _idPagador;
	private String _pagador;
	private String _organizacao;
	private String _tipoReferenciaTransacao;
	private Integer _idReferenciaTransacao;
	private Date 	_dataVencimentoTransacao;
	// Links the new baixa to its transaction and leaves every other field null. With consolidado
	// null, isConsolidado returns false until it is set.
	public TransacaoBaixa(Integer idTransacao) {
		this.idTransacao = idTransacao;
	}

	public TransacaoBaixa() {
		
	}

	@Field(value = "id_transacao_baixa", isPrimaryKey = true)
	public Integer getIdTransacaoBaixa() {
		return idTransacaoBaixa;
	}

	public void setIdTransacaoBaixa(Integer idTransacaoBaixa) {
		this.idTransacaoBaixa = idTransacaoBaixa;
	}

	@Field("id_plano_conta")
	public Integer getIdPlanoConta() {
		return idPlanoConta;
	}

	public void setIdPlanoConta(Integer idPlanoConta) {
		this.idPlanoConta = idPlanoConta;
	}

	// Filters on tipo_baixa use MatchMode.EXACT_V2, the same mode given to status below.
	@Field(value = "tipo_baixa", matchMode = MatchMode.EXACT_V2)
	public String getTipoBaixa() {
		return tipoBaixa;
	}

	public void setTipoBaixa(String tipoBaixa) {
		this.tipoBaixa = tipoBaixa;
	}

	@Field("id_usuario_baixa")
	public Integer getIdUsuarioBaixa() {
		return idUsuarioBaixa;
	}

	public void setIdUsuarioBaixa(Integer idUsuarioBaixa) {
		this.idUsuarioBaixa = idUsuarioBaixa;
	}

	@Field("data_baixa")
	public Date getDataBaixa() {
		return dataBaixa;
	}

	public void setDataBaixa(Date dataBaixa) {
		this.dataBaixa = dataBaixa;
	}

	@Field("valor_baixa")
	public Double getValorBaixa() {
		return valorBaixa;
	}

	public void setValorBaixa(Double valorBaixa) {
		this.valorBaixa = valorBaixa;
	}

	// pc is joined on bx.id_plano_conta, so this is the account plan chosen for the baixa itself,
	// not one taken from the transaction.
	@Lookup(columnAlias = "pc", column = "descricao", alias = "_planoConta")
	public String get_planoConta() {
		return _planoConta;
	}

	public void set_planoConta(String _planoConta) {
		this._planoConta = _planoConta;
	}

	// u is an inner join on id_usuario_baixa, so a baixa without a registering user drops out of
	// the default query.
	@Lookup(columnAlias = "u", column = "nome", alias = "_usuarioBaixa")
	public String get_usuarioBaixa() {
		return _usuarioBaixa;
	}

	public void set_usuarioBaixa(String _usuarioBaixa) {
		this._usuarioBaixa = _usuarioBaixa;
	}

	@Field("id_transacao")
	public Integer getIdTransacao() {
		return idTransacao;
	}

	public void setIdTransacao(Integer idTransacao) {
		this.idTransacao = idTransacao;
	}

	public void setObservacao(String observacao) {
		this.observacao = observacao;
	}

	@Field("observacao")
	public String getObservacao() {
		return observacao;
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

	// uc is a left join on id_usuario_cancelamento, so this stays null for a baixa that has no
	// cancelling user.
	@Lookup(columnAlias = "uc", column = "nome", alias = "_usuarioCancelamento")
	public String get_usuarioCancelamento() {
		return _usuarioCancelamento;
	}

	public void set_usuarioCancelamento(String _usuarioCancelamento) {
		this._usuarioCancelamento = _usuarioCancelamento;
	}

	@Field(value = "status",matchMode = MatchMode.EXACT_V2)
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	// res is a left join on t.id_responsavel. When the transaction has no responsible profile,
	// both _idResponsavel and _responsavel are null.
	@Lookup(columnAlias = "res", column="id_perfil", alias="_idResponsavel")
	public Integer get_idResponsavel() {
		return _idResponsavel;
	}

	public void set_idResponsavel(Integer _idResponsavel) {
		this._idResponsavel = _idResponsavel;
	}

	@Lookup(columnAlias = "res", column="nome", alias="_responsavel")
	public String get_responsavel() {
		return _responsavel;
	}

	public void set_responsavel(String _responsavel) {
		this._responsavel = _responsavel;
	}

	// Alias t is the parent transaction, so _valorOriginal and _valor are the transaction's
	// amounts. They are separate from valorBaixa, which is the amount of this single baixa.
	@Lookup(columnAlias = "t", column = "valor_original", alias = "_valorOriginal")
	public Double get_valorOriginal() {
		return _valorOriginal;
	}

	public void set_valorOriginal(Double _valorOriginal) {
		this._valorOriginal = _valorOriginal;
	}

	@Lookup(columnAlias = "t", column = "valor", alias = "_valor")
	public Double get_valor() {
		return _valor;
	}

	public void set_valor(Double _valor) {
		this._valor = _valor;
	}

	@Lookup(columnAlias = "t", column = "operacao", alias = "_operacao")
	public String get_operacao() {
		return _operacao;
	}

	public void set_operacao(String _operacao) {
		this._operacao = _operacao;
	}

	// pf is joined on t.id_pagador, the same column _idPagador reads. The join is inner, so the
	// payer profile must exist.
	@Lookup(columnAlias = "pf", column = "nome", alias = "_pagador")
	public String get_pagador() {
		return _pagador;
	}

	public void set_pagador(String _pagador) {
		this._pagador = _pagador;
	}

	@Lookup(columnAlias = "o", column = "descricao", alias = "_organizacao")
	public String get_organizacao() {
		return _organizacao;
	}

	public void set_organizacao(String _organizacao) {
		this._organizacao = _organizacao;
	}

	// Unlike most getters here, @Field gives no column name, so the column is left to the
	// library's default naming.
	@Field
	public Integer getConsolidado() {
		return consolidado;
	}

	public void setConsolidado(Integer consolidado) {
		this.consolidado = consolidado;
	}

	// Fulfils IConsolidacao by mapping the numeric flag to a boolean: null gives false, 1 gives
	// true, and 2 gives false.
	@Override
	public boolean isConsolidado() {
		if (consolidado != null && consolidado.intValue() == 1)
			return true;
		return false;
	}

	@Lookup(columnAlias = "t", column = "tipo_referencia", alias = "_tipoReferenciaTransacao")
	public String get_tipoReferenciaTransacao() {
		return _tipoReferenciaTransacao;
	}

	public void set_tipoReferenciaTransacao(String _tipoReferenciaTransacao) {
		this._tipoReferenciaTransacao = _tipoReferenciaTransacao;
	}

	@Lookup(columnAlias = "t", column = "id_referencia", alias = "_idReferenciaTransacao")
	public Integer get_idReferenciaTransacao() {
		return _idReferenciaTransacao;
	}

	public void set_idReferenciaTransacao(Integer _idReferenciaTransacao) {
		this._idReferenciaTransacao = _idReferenciaTransacao;
	}

	@Lookup(columnAlias = "t", column = "id_pagador", alias = "_idPagador")
	public Integer get_idPagador() {
		return _idPagador;
	}

	public void set_idPagador(Integer _idPagador) {
		this._idPagador = _idPagador;
	}

	@Lookup(columnAlias = "t", column = "data_vencimento", alias = "_dataVencimentoTransacao")
	public Date get_dataVencimentoTransacao() {
		return _dataVencimentoTransacao;
	}

	public void set_dataVencimentoTransacao(Date _dataVencimentoTransacao) {
		this._dataVencimentoTransacao = _dataVencimentoTransacao;
	}

	// Reads the op column of the account plan that the baixa points to, the same pc row as
	// _planoConta.
	@Lookup(columnAlias = "pc", column = "op", alias = "_planoContaOp")
	public String get_planoContaOp() {
		return _planoContaOp;
	}

	public void set_planoContaOp(String _planoContaOp) {
		this._planoContaOp = _planoContaOp;
	}

	@Field("motivo_cancelamento")
	public String getMotivoCancelamento() {
		return motivoCancelamento;
	}

	public void setMotivoCancelamento(String motivoCancelamento) {
		this.motivoCancelamento = motivoCancelamento;
	}


	// Stored apart from dataBaixa. Only dataBaixa is checked against consolidated months by
	// TransacaoBaixaEvent.
	@Field("data_operacao")
	public Date getDataOperacao() {
		return dataOperacao;
	}

	public void setDataOperacao(Date dataOperacao) {
		this.dataOperacao = dataOperacao;
	}

	// Charges and discounts are stored next to valorBaixa, and this class does no arithmetic among
	// the three values.
	@Field("valor_encargos")
	public Double getValorEncargos() {
		return valorEncargos;
	}

	public void setValorEncargos(Double valorEncargos) {
		this.valorEncargos = valorEncargos;
	}

	@Field("valor_descontos")
	public Double getValorDescontos() {
		return valorDescontos;
	}

	public void setValorDescontos(Double valorDescontos) {
		this.valorDescontos = valorDescontos;
	}
}

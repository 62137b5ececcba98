/*
 * Maps one row of tb_pagamento_pix_transacao to a bean through the swa.persistency annotations.
 * Getters tagged @Field are columns of that table. Getters tagged @Lookup read columns from the
 * tables joined in the @QueryDefault clause, under the underscore-prefixed aliases. The
 * transaction, gateway and payer profile are inner joins, so a Pix row lacking any of them drops
 * out of default queries. The receipt and creating user are left joins, so their lookups come back
 * null when absent. Through ISchedulable the record exposes its primary key and a fixed type tag
 * that job code can use to refer to it.
 */
package financeiro.persistencia.tables.pix;

import base.persistencia.tables.job.ISchedulable;

import java.sql.Date;
import java.sql.Timestamp;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.MatchMode;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

@swa.persistency.annotation.Table(value = "tb_pagamento_pix_transacao", generator = "gen_tb_pagamento_pix_transacao", excludeFields = "")
@QueryDefault(from = "tb_pagamento_pix_transacao ppt "
		+ "inner join tb_transacao t on t.id_transacao = ppt.id_transacao "
		+ "inner join tb_pix_gateway pg on pg.id_pix_gateway = ppt.id_pix_gateway "
		+ "inner join tb_perfil p on p.id_perfil = t.id_pagador "
		+ "left join tb_transacao_recebimento tr on tr.id_transacao_recebimento = ppt.id_transacao_recebimento "
		+ "left join tb_usuario uc on (uc.id_usuario = ppt.id_usuario_criacao) ",
		where = " 1=1 ", alias = "ppt")
public class PagamentoPixTransacao extends Base implements ISchedulable {
	/**
	 * These are boxed Integers rather than int, so a column that was never set stays null instead
	 * of silently becoming 0.
	 */
	private Integer idPagamentoPixTransacao, idTransacao, idTransacaoRecebimento, idPixGateway,  emProcessamento,
			pjBankInconsistenciaProcessada, idTransacaoTaxa, taxaProcessada;
	private Double valorTarifa;

	/**
	 * Upper-case constants placed beside statusPedido. Nothing in this class checks that the field
	 * holds one of them, so the setter accepts any string.
	 */
	public static final String PENDENTE = "PENDENTE", PAGO = "PAGO", CANCELADO = "CANCELADO";
	private String statusPedido;
	/**
	 * A second, lower-case set of constants placed beside status. As with statusPedido, no check
	 * ties the field to these values.
	 */
	public static final String pending = "pending", approved = "approved", cancelled = "cancelled", expired = "expired",
			refunded = "refunded", refund_pending = "refund_pending", erro = "erro";
	private String status;
	private Double valor;
	private Timestamp dataRecebimento;
	private String order_id, orderRef,
		asaasCobrancaId, asaasCobrancaInvoiceNumber, asaasCustomerId,
			qrCode, qrCodeText;

	// campos do lookup da transacao
	private String _parcela; // numero_parcela lookup
	private java.sql.Date _dataVencimento; // data_vencimento lookup
	private Double _valor; // valor lookup
	private String _situacao; // situacao lookup
	private Integer _idPagador; // id_pagador lookup
	private String _tipoReferencia; // tipo_referencia lookup
	private Integer _idReferencia; // id_referencia lookup
	private String _pagador; // pagador
	private Integer _idOrg; // id_org
	private Integer _idTransacao; // id_transacao
	// campos do lookup do gateway
	private String _gateway; // gateway lookup
	private String _descricaoGateway; // descricao lookup
	private Integer _idUsuarioProcessamento; // id_usuario_processamento lookup
	// campos do lookup do recebimento
	private String _recebimentoStatus; // status lookup
	/**
	 * The fields from here to pjbankPedidoNumero are direct columns of the Pix table. Only
	 * _usuarioCadastro is a lookup.
	 */
	private Integer verificadoIntegradora;
	private String obsIntegracao;
	
	private Integer pjbankIdUnico;
	private String pjbankTokenFacilitador;
	private String pjbankCredencial;
	private Integer pjbankPedidoNumero;
	private String _usuarioCadastro;

	/**
	 * The primary key. getJobIdReferencia returns it, so it is null until the row has been given a
	 * key.
	 */
	@Field(value = "id_pagamento_pix_transacao", isPrimaryKey = true)
	public Integer getIdPagamentoPixTransacao() {
		return idPagamentoPixTransacao;
	}

	public void setIdPagamentoPixTransacao(Integer idPagamentoPixTransacao) {
		this.idPagamentoPixTransacao = idPagamentoPixTransacao;
	}

	/**
	 * Marked not updatable, so this link to the transaction is meant to be fixed when the row is
	 * first written.
	 */
	@Field(value = "id_transacao", updatable = false)
	public Integer getIdTransacao() {
		return idTransacao;
	}

	public void setIdTransacao(Integer idTransacao) {
		this.idTransacao = idTransacao;
	}

	/**
	 * Uses EXACT_V2, whereas order_id and tipo_referencia use EXACT, so filters on these columns
	 * may match differently.
	 */
	@Field(value = "status_pedido", matchMode = MatchMode.EXACT_V2)
	public String getStatusPedido() {
		return statusPedido;
	}

	public void setStatusPedido(String statusPedido) {
		this.statusPedido = statusPedido;
	}

	/**
	 * Filled from the tb_transacao row joined on id_transacao. The transaction's own
	 * numero_parcela comes back here as a String.
	 */
	@Lookup(columnAlias = "t", column = "numero_parcela", alias = "_parcela")
	public String get_parcela() {
		return _parcela;
	}

	public void set_parcela(String parcela) {
		this._parcela = parcela;
	}

	@Lookup(columnAlias = "t", column = "data_vencimento", alias = "_dataVencimento")
	public java.sql.Date get_dataVencimento() {
		return _dataVencimento;
	}

	public void set_dataVencimento(java.sql.Date dataVencimento) {
		this._dataVencimento = dataVencimento;
	}

	/**
	 * This is the transaction's valor column, which is separate from getValor, the Pix row's own
	 * valor column. The two can differ.
	 */
	@Lookup(columnAlias = "t", column = "valor", alias = "_valor")
	public Double get_valor() {
		return _valor;
	}

	public void set_valor(Double valor) {
		this._valor = valor;
	}

	@Lookup(columnAlias = "t", column = "situacao", alias = "_situacao")
	public String get_situacao() {
		return _situacao;
	}

	public void set_situacao(String situacao) {
		this._situacao = situacao;
	}

	/**
	 * Also the column the payer profile join uses (p.id_perfil = t.id_pagador), so _pagador always
	 * describes this id.
	 */
	@Lookup(columnAlias = "t", column = "id_pagador", alias = "_idPagador")
	public Integer get_idPagador() {
		return _idPagador;
	}

	public void set_idPagador(Integer idPagador) {
		this._idPagador = idPagador;
	}

	@Lookup(columnAlias = "t", column = "id_referencia", alias = "_idReferencia")
	public Integer get_idReferencia() {
		return _idReferencia;
	}

	public void set_idReferencia(Integer idReferencia) {
		this._idReferencia = idReferencia;
	}

	/**
	 * Exact-match filtering on the reference type, unlike the lookups above, which declare no
	 * match mode.
	 */
	@Lookup(columnAlias = "t", column = "tipo_referencia", alias = "_tipoReferencia", matchMode = MatchMode.EXACT)
	public String get_tipoReferencia() {
		return _tipoReferencia;
	}

	public void set_tipoReferencia(String tipoReferencia) {
		this._tipoReferencia = tipoReferencia;
	}

	@Field(value = "order_id", matchMode = MatchMode.EXACT)
	public String getOrder_id() {
		return order_id;
	}

	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}

	@Field(value = "order_ref", matchMode = MatchMode.EXACT)
	public String getOrderRef() {
		return orderRef;
	}

	public void setOrderRef(String orderRef) {
		this.orderRef = orderRef;
	}

	/**
	 * Name of the profile reached through t.id_pagador. Because that join is inner, a transaction
	 * without a matching profile hides the Pix row entirely.
	 */
	@Lookup(columnAlias = "p", column = "nome", alias = "_pagador")
	public String get_pagador() {
		return _pagador;
	}

	public void set_pagador(String pagador) {
		this._pagador = pagador;
	}

	@Lookup(columnAlias = "t", column = "id_org", alias = "_idOrg")
	public Integer get_idOrg() {
		return _idOrg;
	}

	public void set_idOrg(Integer idOrg) {
		this._idOrg = idOrg;
	}

	/**
	 * The join condition is t.id_transacao = ppt.id_transacao, so in rows read through the default
	 * query this always equals getIdTransacao.
	 */
	@Lookup(columnAlias = "t", column = "id_transacao", alias = "_idTransacao")
	public Integer get_idTransacao() {
		return _idTransacao;
	}

	public void set_idTransacao(Integer idTransacao) {
		this._idTransacao = idTransacao;
	}

	/**
	 * The Pix row's own value column. Compare get_valor, which reads the transaction's value
	 * through the join.
	 */
	@Field("valor")
	public Double getValor() {
		return valor;
	}

	public void setValor(Double valor) {
		this.valor = valor;
	}

	@Field("id_transacao_recebimento")
	public Integer getIdTransacaoRecebimento() {
		return idTransacaoRecebimento;
	}

	public void setIdTransacaoRecebimento(Integer idTransacaoRecebimento) {
		this.idTransacaoRecebimento = idTransacaoRecebimento;
	}

	@Field("status")
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * A full Timestamp, whereas the joined due date is a date-only java.sql.Date.
	 */
	@Field("data_recebimento")
	public Timestamp getDataRecebimento() {
		return dataRecebimento;
	}

	public void setDataRecebimento(Timestamp dataRecebimento) {
		this.dataRecebimento = dataRecebimento;
	}

	@Field("id_transacao_taxa")
	public Integer getIdTransacaoTaxa() {
		return idTransacaoTaxa;
	}

	public void setIdTransacaoTaxa(Integer idTransacaoTaxa) {
		this.idTransacaoTaxa = idTransacaoTaxa;
	}

	@Field("taxa_processada")
	public Integer getTaxaProcessada() {
		return taxaProcessada;
	}

	public void setTaxaProcessada(Integer taxaProcessada) {
		this.taxaProcessada = taxaProcessada;
	}

	/**
	 * Key used by the inner join to tb_pix_gateway. The _gateway, _descricaoGateway and
	 * _idUsuarioProcessamento lookups all depend on it.
	 */
	@Field("id_pix_gateway")
	public Integer getIdPixGateway() {
		return idPixGateway;
	}

	public void setIdPixGateway(Integer idPixGateway) {
		this.idPixGateway = idPixGateway;
	}

	/**
	 * Plain Integer column. The class sets no default, so a fresh bean holds null here until it is
	 * assigned.
	 */
	@Field("em_processamento")
	public Integer getEmProcessamento() {
		return emProcessamento;
	}

	public void setEmProcessamento(Integer emProcessamento) {
		this.emProcessamento = emProcessamento;
	}

	@Field("inconsistencia_processada_pjbank")
	public Integer getPjBankInconsistenciaProcessada() {
		return pjBankInconsistenciaProcessada;
	}

	public void setPjBankInconsistenciaProcessada(Integer pjBankInconsistenciaProcessada) {
		this.pjBankInconsistenciaProcessada = pjBankInconsistenciaProcessada;
	}

	/**
	 * Read from the joined gateway row and filtered by exact match.
	 */
	@Lookup(columnAlias = "pg", column = "gateway", alias = "_gateway", matchMode = MatchMode.EXACT)
	public String get_gateway() {
		return _gateway;
	}

	public void set_gateway(String gateway) {
		this._gateway = gateway;
	}

	@Lookup(columnAlias = "pg", column = "descricao", alias = "_descricaoGateway")
	public String get_descricaoGateway() {
		return _descricaoGateway;
	}

	public void set_descricaoGateway(String descricaoGateway) {
		this._descricaoGateway = descricaoGateway;
	}

	/**
	 * Read from the gateway table, not from this Pix row, so every payment through the same
	 * gateway shows the same value.
	 */
	@Lookup(columnAlias = "pg", column = "id_usuario_processamento", alias = "_idUsuarioProcessamento")
	public Integer get_idUsuarioProcessamento() {
		return _idUsuarioProcessamento;
	}

	public void set_idUsuarioProcessamento(Integer idUsuarioProcessamento) {
		this._idUsuarioProcessamento = idUsuarioProcessamento;
	}

	/**
	 * Comes through a left join on id_transacao_recebimento, so it is null whenever that column is
	 * null or has no matching receipt.
	 */
	@Lookup(columnAlias = "tr", column = "status", alias = "_recebimentoStatus")
	public String get_recebimentoStatus() {
		return _recebimentoStatus;
	}

	public void set_recebimentoStatus(String recebimentoStatus) {
		this._recebimentoStatus = recebimentoStatus;
	}

	@Field("valor_tarifa")
	public Double getValorTarifa() {
		return valorTarifa;
	}

	public void setValorTarifa(Double valorTarifa) {
		this.valorTarifa = valorTarifa;
	}

	@Field("qr_code")
	public String getQrCode() {
		return qrCode;
	}

	public void setQrCode(String qrCode) {
		this.qrCode = qrCode;
	}

	@Field("qr_code_text")
	public String getQrCodeText() {
		return qrCodeText;
	}

	public void setQrCodeText(String qrCodeText) {
		this.qrCodeText = qrCodeText;
	}

	/**
	 * Exact-V2 matching here and on the invoice number supports lookups by the provider's charge
	 * identifiers.
	 */
	@Field(value = "asaas_cobranca_id", matchMode = MatchMode.EXACT_V2)
	public String getAsaasCobrancaId() {
		return asaasCobrancaId;
	}

	public void setAsaasCobrancaId(String asaasCobrancaId) {
		this.asaasCobrancaId = asaasCobrancaId;
	}

	@Field(value = "asaas_cobranca_invoice_number", matchMode = MatchMode.EXACT_V2)
	public String getAsaasCobrancaInvoiceNumber() {
		return asaasCobrancaInvoiceNumber;
	}

	public void setAsaasCobrancaInvoiceNumber(String asaasCobrancaInvoiceNumber) {
		this.asaasCobrancaInvoiceNumber = asaasCobrancaInvoiceNumber;
	}

	@Field("asaas_customer_id")
	public String getAsaasCustomerId() {
		return asaasCustomerId;
	}

	public void setAsaasCustomerId(String asaasCustomerId) {
		this.asaasCustomerId = asaasCustomerId;
	}
	
	@Field("verificado_integradora")
	public Integer getVerificadoIntegradora() {
		return verificadoIntegradora;
	}

	public void setVerificadoIntegradora(Integer verificadoIntegradora) {
		this.verificadoIntegradora = verificadoIntegradora;
	}
	
	@Field("obs_integracao")
	public String getObsIntegracao() {
		return obsIntegracao;
	}

	public void setObsIntegracao(String obsIntegracao) {
		this.obsIntegracao = obsIntegracao;
	}
	
	/**
	 * The pjbank_* columns are stored and returned exactly as given. The class does no formatting
	 * or validation.
	 */
	@Field("pjbank_id_unico")
	public Integer getPjbankIdUnico() {
		return pjbankIdUnico;
	}

	public void setPjbankIdUnico(Integer pjbankIdUnico) {
		this.pjbankIdUnico = pjbankIdUnico;
	}
	
	@Field("pjbank_token_facilitador")
	public String getPjbankTokenFacilitador() {
		return pjbankTokenFacilitador;
	}

	public void setPjbankTokenFacilitador(String pjbankTokenFacilitador) {
		this.pjbankTokenFacilitador = pjbankTokenFacilitador;
	}
	
	@Field("pjbank_credencial")
	public String getPjbankCredencial() {
		return pjbankCredencial;
	}

	public void setPjbankCredencial(String pjbankCredencial) {
		this.pjbankCredencial = pjbankCredencial;
	}
	
	/**
	 * Like id_transacao, this is marked not updatable, so the order number is meant to be kept as
	 * first written.
	 */
	@Field(value = "numero_pedido_pjbank", updatable = false)
	public Integer getPjbankPedidoNumero() {
		return pjbankPedidoNumero;
	}

	public void setPjbankPedidoNumero(Integer pjbankPedidoNumero) {
		this.pjbankPedidoNumero = pjbankPedidoNumero;
	}

	/**
	 * Job reference id is the primary key, taken through the getter, so it reflects the current
	 * value of idPagamentoPixTransacao.
	 */
	@Override
	public Integer getJobIdReferencia() {
		return getIdPagamentoPixTransacao();
	}

	@Override
	public String getJobTipoReferencia() {
		// A literal tag that pairs with the id above to identify this kind of record. It does not
		// depend on the class or table name.
		return "PAGAMENTO_PIX_TRANSACAO";
	}

	/**
	 * Name of the creating user, via a left join on ppt.id_usuario_criacao. The class declares no
	 * field for that column, so the join is its only use here, and the value is null when no user
	 * matches.
	 */
	@Lookup(columnAlias = "uc", column = "nome", alias = "_usuarioCadastro")
	public String get_usuarioCadastro() {
		return _usuarioCadastro;
	}

	public void set_usuarioCadastro(String _usuarioCadastro) {
		this._usuarioCadastro = _usuarioCadastro;
	}

}

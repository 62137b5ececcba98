/*
 * Maps one line of an account statement in tb_pay_extrato_conta: its date, description, amount,
 * balance and movement type, the ids linking it to a transaction, a receipt, a payer and a Pix,
 * card or boleto payment, and the text identifiers kept in the asaas_* columns. Getters marked
 * @Field are columns of the table. Getters marked @Lookup are filled by the default query, either
 * from joined tables or from SQL expressions over the row itself. The string constants are the
 * values of tipoMovimento. The six derived amount lookups repeat two of those values as SQL
 * literals, so the constants and the expressions must change together.
 */
package financeiro.persistencia.tables.swa.pay;

import java.sql.Date;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.MatchMode;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * The default FROM uses left joins for the payer profile, the transaction and the receipt, so
 * statement lines without those links still appear, with null lookup values. It uses a plain join
 * for tb_boleto_gateway, so a line whose id_boleto_gateway has no matching gateway row is left out
 * of default queries. The where clause 1=1 adds no restriction.
 */
@Table(
		value = "tb_pay_extrato_conta",
		generator = "gen_tb_pay_extrato_conta",
		excludeFields = { "id_org" })
@QueryDefault(
		alias = "pec",
		from = " tb_pay_extrato_conta pec "
				+ "\tleft join tb_perfil p "
				+ "\t\t\t\t\ton (p.id_perfil = pec.id_pagador) "
				+ "\tleft join tb_transacao t "
				+ "\t\t\t\ton (t.id_transacao = pec.id_transacao) "
				+ "\tleft join tb_transacao_recebimento tr "
				+ "\ton (tr.id_transacao_recebimento = pec.id_transacao_recebimento) "
				+ "\tjoin tb_boleto_gateway bg "
				+ "\t\t\t\ton (bg.id_boleto_gateway = pec.id_boleto_gateway) "
				,
		where = " 1=1 ")
public class PayExtratoConta extends Base {
	
	// Primary key; its column is id_pay_extrato_cobranca, so queries and filters on the key must
	// use that column name.
	private Integer idPayExtratoConta;
	private Integer idBoletoGateway;
	private Date dataMovimento;
	private String descricaoMovimento;
	// Each derived _valor* lookup returns this amount when the row's payment link and type match,
	// and null otherwise.
	private Double valorMovimento;
	// Read and written as the saldo column; nothing in this class derives it from valorMovimento.
	private Double saldo;
	
	// The value is "PAGAMENTO". The _valorPix, _valorCartaoCredito and _valorBoleto expressions
	// test tipo_movimento = 'PAGAMENTO', so only rows saved with this constant feed those amounts.
	public static final String RECEBIMENTO = "PAGAMENTO";
	// This is the literal that the three _valorTaxa* lookup expressions test for.
	public static final String RECEBIMENTO_TAXA = "RECEBIMENTO_TAXA";
	public static final String RECEBIMENTO_ESTORNO = "RECEBIMENTO_ESTORNO";
	public static final String TAXA = "TAXA";
	public static final String OUTROS = "OUTROS";
	public static final String TRANSFERENCIA = "TRANSFERENCIA";
	
	// Holds one of the constants above; filters on it use MatchMode.EXACT.
	private String tipoMovimento;
	private Integer idTransacao;
	private Integer idTransacaoRecebimento;
	// Joined to tb_perfil.id_perfil in the default query to fill _pagador.
	private Integer idPagador;
	// The three payment links (Pix, boleto registration and card) decide which derived amount a
	// row feeds. When more than one link is set, the row feeds each matching amount.
	private Integer idPagamentoPixTransacao;
	private Integer idBoletoRegistro;
	private Integer idPagamentoCartao;
	
	// Stored column nome_pagador, kept apart from _pagador, which is read from tb_perfil through
	// idPagador at query time.
	private String nomePagador;
	
	private String asaasObject;
	private String asaasId;
	private String asaasType;
	private String asaasPaymentId;
	private String asaasTransferId;
	private String asaasAnticipationId;
	private String asaasBillId;
	private String asaasInvoiceId;
	private String asaasPaymentDunningId;
	private String asaasCreditBureauReportId;
	private String asaasCustomerId;
	private String asaasInvoiceNumber;
	
	
	
	// Underscore fields have no column of their own in tb_pay_extrato_conta; their @Lookup
	// annotations fill them from the default query.
	private String _pagador;
	
	private String _situacaoTransacao;
	
	private String _statusRecebimento;
	
	private String _gatewayDescricao;
	private String _gateway;
	
	private Double _valorPix;
	private Double _valorCartaoCredito;
	private Double _valorBoleto;
	
	private Double _valorTaxaPix;
	private Double _valorTaxaCartaoCredito;
	private Double _valorTaxaBoleto;
	
	
	
	
	@Field(value = "id_pay_extrato_cobranca", isPrimaryKey = true)
	public Integer getIdPayExtratoConta() {
		return idPayExtratoConta;
	}
	public void setIdPayExtratoConta(Integer idPayExtratoConta) {
		this.idPayExtratoConta = idPayExtratoConta;
	}
	
	
	@Field("data_movimento")
	public Date getDataMovimento() {
		return dataMovimento;
	}
	public void setDataMovimento(Date dataMovimento) {
		this.dataMovimento = dataMovimento;
	}
	
	
	@Field("descricao_movimento")
	public String getDescricaoMovimento() {
		return descricaoMovimento;
	}
	public void setDescricaoMovimento(String descricaoMovimento) {
		this.descricaoMovimento = descricaoMovimento;
	}
	
	
	@Field("valor_movimento")
	public Double getValorMovimento() {
		return valorMovimento;
	}
	public void setValorMovimento(Double valorMovimento) {
		this.valorMovimento = valorMovimento;
	}
	
	
	@Field("saldo")
	public Double getSaldo() {
		return saldo;
	}
	public void setSaldo(Double saldo) {
		this.saldo = saldo;
	}
	
	@Field(value = "tipo_movimento", matchMode = MatchMode.EXACT)
	public String getTipoMovimento() {
		return tipoMovimento;
	}
	public void setTipoMovimento(String tipoMovimento) {
		this.tipoMovimento = tipoMovimento;
	}
	
	
	// Joined to tb_transacao to fill _situacaoTransacao; id_transacao_recebimento plays the same
	// role for _statusRecebimento.
	@Field("id_transacao")
	public Integer getIdTransacao() {
		return idTransacao;
	}
	public void setIdTransacao(Integer idTransacao) {
		this.idTransacao = idTransacao;
	}

	
	@Field("id_transacao_recebimento")
	public Integer getIdTransacaoRecebimento() {
		return idTransacaoRecebimento;
	}
	public void setIdTransacaoRecebimento(Integer idTransacaoRecebimento) {
		this.idTransacaoRecebimento = idTransacaoRecebimento;
	}
	
	
	@Field("id_boleto_gateway")
	public Integer getIdBoletoGateway() {
		return idBoletoGateway;
	}
	public void setIdBoletoGateway(Integer idBoletoGateway) {
		this.idBoletoGateway = idBoletoGateway;
	}
	
	
	@Field("asaas_object")
	public String getAsaasObject() {
		return asaasObject;
	}
	public void setAsaasObject(String asaasObject) {
		this.asaasObject = asaasObject;
	}
	
	
	@Field("asaas_id")
	public String getAsaasId() {
		return asaasId;
	}
	public void setAsaasId(String asaasId) {
		this.asaasId = asaasId;
	}
	
	
	@Field("asaas_payment_id")
	public String getAsaasPaymentId() {
		return asaasPaymentId;
	}
	public void setAsaasPaymentId(String asaasPaymentId) {
		this.asaasPaymentId = asaasPaymentId;
	}
	
	
	@Field("asaas_transfer_id")
	public String getAsaasTransferId() {
		return asaasTransferId;
	}
	public void setAsaasTransferId(String asaasTransferId) {
		this.asaasTransferId = asaasTransferId;
	}
	
	
	@Field("asaas_anticipation_id")
	public String getAsaasAnticipationId() {
		return asaasAnticipationId;
	}
	public void setAsaasAnticipationId(String asaasAnticipationId) {
		this.asaasAnticipationId = asaasAnticipationId;
	}
	
	
	@Field("asaas_bill_id")
	public String getAsaasBillId() {
		return asaasBillId;
	}
	public void setAsaasBillId(String asaasBillId) {
		this.asaasBillId = asaasBillId;
	}
	
	
	@Field("asaas_invoice_id")
	public String getAsaasInvoiceId() {
		return asaasInvoiceId;
	}
	public void setAsaasInvoiceId(String asaasInvoiceId) {
		this.asaasInvoiceId = asaasInvoiceId;
	}
	
	
	@Field("asaas_payment_dunning_id")
	public String getAsaasPaymentDunningId() {
		return asaasPaymentDunningId;
	}
	public void setAsaasPaymentDunningId(String asaasPaymentDunningId) {
		this.asaasPaymentDunningId = asaasPaymentDunningId;
	}
	
	
	@Field("asaas_credit_bureau_report_id")
	public String getAsaasCreditBureauReportId() {
		return asaasCreditBureauReportId;
	}
	public void setAsaasCreditBureauReportId(String asaasCreditBureauReportId) {
		this.asaasCreditBureauReportId = asaasCreditBureauReportId;
	}
	
	
	// Null when idPagador is null or has no tb_perfil row, because that join is a left join.
	@Lookup(columnAlias = "p", column = "nome", alias = "_pagador")
	public String get_pagador() {
		return _pagador;
	}
	public void set_pagador(String _pagador) {
		this._pagador = _pagador;
	}
	
	
	@Field("id_pagador")
	public Integer getIdPagador() {
		return idPagador;
	}
	public void setIdPagador(Integer idPagador) {
		this.idPagador = idPagador;
	}
	
	
	@Field("id_pagamento_pix_transacao")
	public Integer getIdPagamentoPixTransacao() {
		return idPagamentoPixTransacao;
	}
	public void setIdPagamentoPixTransacao(Integer idPagamentoPixTransacao) {
		this.idPagamentoPixTransacao = idPagamentoPixTransacao;
	}
	
	
	// Filtered by exact match on t.situacao; null for lines with no linked transaction.
	@Lookup(columnAlias = "t", column = "situacao",
	alias = "_situacaoTransacao", matchMode = MatchMode.EXACT)
	public String get_situacaoTransacao() {
		return _situacaoTransacao;
	}
	public void set_situacaoTransacao(String _situacaoTransacao) {
		this._situacaoTransacao = _situacaoTransacao;
	}
	

	@Lookup(columnAlias = "tr", column = "status",
	alias = "_statusRecebimento", matchMode = MatchMode.EXACT)
	public String get_statusRecebimento() {
		return _statusRecebimento;
	}
	public void set_statusRecebimento(String _statusRecebimento) {
		this._statusRecebimento = _statusRecebimento;
	}
	
	
	// Both gateway lookups come from the plainly joined tb_boleto_gateway, so every row the
	// default query returns has a gateway row behind them.
	@Lookup(columnAlias = "bg", column = "gateway",
	alias = "_gateway")
	public String get_gateway() {
		return _gateway;
	}
	public void set_gateway(String _gateway) {
		this._gateway = _gateway;
	}
	
	
	@Lookup(columnAlias = "bg", column = "descricao",
	alias = "_gatewayDescricao")
	public String get_gatewayDescricao() {
		return _gatewayDescricao;
	}
	public void set_gatewayDescricao(String _gatewayDescricao) {
		this._gatewayDescricao = _gatewayDescricao;
	}
	
	
	@Field("id_boleto_registro")
	public Integer getIdBoletoRegistro() {
		return idBoletoRegistro;
	}
	public void setIdBoletoRegistro(Integer idBoletoRegistro) {
		this.idBoletoRegistro = idBoletoRegistro;
	}
	
	
	@Field("id_pagamento_cartao")
	public Integer getIdPagamentoCartao() {
		return idPagamentoCartao;
	}
	public void setIdPagamentoCartao(Integer idPagamentoCartao) {
		this.idPagamentoCartao = idPagamentoCartao;
	}
	
	@Field("asaas_type")
	public String getAsaasType() {
		return asaasType;
	}
	public void setAsaasType(String asaasType) {
		this.asaasType = asaasType;
	}
	
	@Field("nome_pagador")
	public String getNomePagador() {
		return nomePagador;
	}
	public void setNomePagador(String nomePagador) {
		this.nomePagador = nomePagador;
	}
	
	@Field("asaas_customer_id")
	public String getAsaasCustomerId() {
		return asaasCustomerId;
	}
	public void setAsaasCustomerId(String asaasCustomerId) {
		this.asaasCustomerId = asaasCustomerId;
	}
	
	@Field("asaas_invoice_number")
	public String getAsaasInvoiceNumber() {
		return asaasInvoiceNumber;
	}
	public void setAsaasInvoiceNumber(String asaasInvoiceNumber) {
		this.asaasInvoiceNumber = asaasInvoiceNumber;
	}

	// The expression names pec directly, so no columnAlias is given. Example: a row with
	// id_pagamento_pix_transacao = 7, tipo_movimento 'PAGAMENTO' and valor_movimento 150.0 gets
	// _valorPix = 150.0, while the same row with tipo 'TAXA' gets null.
	@Lookup(column= "if(pec.id_pagamento_pix_transacao is not null and pec.tipo_movimento = 'PAGAMENTO', pec.valor_movimento, null)",
			alias = "_valorPix")
	public Double get_valorPix() {
		return _valorPix;
	}
	public void set_valorPix(Double _valorPix) {
		this._valorPix = _valorPix;
	}

	@Lookup(column= "if(pec.id_pagamento_cartao is not null and pec.tipo_movimento = 'PAGAMENTO', pec.valor_movimento, null)",
			alias = "_valorCartaoCredito")
	public Double get_valorCartaoCredito() {
		return _valorCartaoCredito;
	}
	public void set_valorCartaoCredito(Double _valorCartaoCredito) {
		this._valorCartaoCredito = _valorCartaoCredito;
	}
	
	@Lookup(column= "if(pec.id_boleto_registro is not null and pec.tipo_movimento = 'PAGAMENTO', pec.valor_movimento, null)",
			alias = "_valorBoleto")
	public Double get_valorBoleto() {
		return _valorBoleto;
	}
	public void set_valorBoleto(Double _valorBoleto) {
		this._valorBoleto = _valorBoleto;
	}

	// Same pattern as the payment amounts, but this one selects 'RECEBIMENTO_TAXA' rows. A fee
	// line tied to a Pix payment therefore yields _valorTaxaPix, and its _valorPix stays null.
	@Lookup(column= "if(pec.id_pagamento_pix_transacao is not null and pec.tipo_movimento = 'RECEBIMENTO_TAXA', pec.valor_movimento, null)",
	alias = "_valorTaxaPix")
	public Double get_valorTaxaPix() {
		return _valorTaxaPix;
	}
	public void set_valorTaxaPix(Double _valorTaxaPix) {
		this._valorTaxaPix = _valorTaxaPix;
	}

	@Lookup(column= "if(pec.id_pagamento_cartao is not null and pec.tipo_movimento = 'RECEBIMENTO_TAXA', pec.valor_movimento, null)",
			alias = "_valorTaxaCartaoCredito")
	public Double get_valorTaxaCartaoCredito() {
		return _valorTaxaCartaoCredito;
	}
	public void set_valorTaxaCartaoCredito(Double _valorTaxaCartaoCredito) {
		this._valorTaxaCartaoCredito = _valorTaxaCartaoCredito;
	}
	
	// Example: id_boleto_registro set, tipo_movimento 'RECEBIMENTO_TAXA' and valor_movimento 3.5
	// give _valorTaxaBoleto = 3.5. Without the boleto link, the result is null.
	@Lookup(column= "if(pec.id_boleto_registro is not null and pec.tipo_movimento = 'RECEBIMENTO_TAXA', pec.valor_movimento, null)",
			alias = "_valorTaxaBoleto")
	public Double get_valorTaxaBoleto() {
		return _valorTaxaBoleto;
	}
	public void set_valorTaxaBoleto(Double _valorTaxaBoleto) {
		this._valorTaxaBoleto = _valorTaxaBoleto;
	}
	
}

/*
 * Maps one card-payment row of tb_pagamento_cartao to a bean whose annotated getters tie each
 * property to a column, so the swa.persistency layer can load and store it. Queries use the
 * QueryDefault join, which fills the underscore-prefixed properties through @Lookup from the card,
 * profile, card gateway, organization and boleto gateway rows. Columns for each payment provider
 * (pjbank, maxipago, cielo, asaas, getnet) sit side by side in the same row, grouped by prefix. A
 * new payment is built by createPagamentoCartao in status NAO_FINALIZADO. The status strings
 * declared here are also turned into combo entries by getStatusForCombo and into row colors by
 * getCorStatus.
 */
package financeiro.persistencia.tables.cartao;

import financeiro.persistencia.tables.RecebimentoCartaoParcela;

import java.awt.Color;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.MatchMode;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * Rows are stored in tb_pagamento_cartao, with keys from gen_tb_pagamento_cartao. The default
 * query aliases this table as pag and inner-joins card (cart), profile (pf), card gateway (g) and
 * organization (o), so a payment is listed only when all four related rows exist. The boleto
 * gateway (bg) is left-joined through g, so every bg lookup can come back null.
 */
@Table(
   value = "tb_pagamento_cartao",
   generator = "gen_tb_pagamento_cartao",
   excludeFields = "")

@QueryDefault(
      alias = "pag", 
      from = "tb_pagamento_cartao pag " +
             "inner join tb_cartao_credito cart on cart.id_cartao_credito = pag.id_cartao_credito " +
             "inner join tb_perfil pf on pf.id_perfil = cart.id_perfil " +
             "inner join tb_cartao_credito_gateway g on g.id_cartao_credito_gateway = pag.id_gateway " + 
             "inner join tb_org o on o.id_org = pag.id_org " +
             "left join tb_boleto_gateway bg on bg.id_boleto_gateway = g.id_boleto_gateway ",
      where = " cart.id_cartao_credito = pag.id_cartao_credito ")
public class PagamentoCartao extends Base
{
	/**
	 * Primary key; createPagamentoCartao does not set it, so a freshly built payment has a null
	 * key.
	 */
	private Integer	idPagamentoCartao;
	/**
	 * Card being charged; the default query joins tb_cartao_credito on this column, and the
	 * profile is reached through that card.
	 */
	private Integer	idCartaoCredito;
	/**
	 * Points at tb_cartao_credito_gateway; the default query joins on it, and the boleto gateway
	 * lookups are reached through that gateway row.
	 */
	private Integer idGateway;
	private Integer idRecorrenciaCartaoCredito;
	private Integer numeroParcelas;
	/**
	 * Amount in currency units as a Double; getValorPagamentoCentavos turns it into integer cents.
	 */
	private Double	valorPagamento;
	private Double valorEncargoParcelamento;
	/**
	 * Kept beside valorEncargoParcelamento; this class never computes one from the other.
	 */
	private Integer idEncargoParcelamento;
	
	private Timestamp dataPagamento;
	private Timestamp dataConfirmacao;
	
	/**
	 * Gateway responses kept as text: authorization, capture and failure each have their own
	 * column, so one step's reply does not overwrite another's.
	 */
	private String	retornoAutorizacao;
	private String	retornoCaptura;
	private String	retornoFalha;
	private String	codigoPagamento;
	private Integer tidInformadoManualmente;
   /**
    * These three track retries: how many were made, when the latest one ran and its failure text,
    * kept apart from retornoFalha.
    */
   private Integer numeroTentativas;
   private Timestamp dataUltimaTentativa;
   private String retornoFalhaUltimaTentativa;
	
	
	/**
	 * Values stored in the status column. getCorStatus gives a color to all ten. getStatusForCombo
	 * offers nine of them; CANCELAMENTO is not among them.
	 */
	public static final String NAO_FINALIZADO = "NAO_FINALIZADO";
	public static final String AUTORIZADO = "AUTORIZADO";
	public static final String CONFIRMADO = "CONFIRMADO";
	public static final String NEGADO = "NEGADO";
	public static final String ANULADO = "ANULADO";
	public static final String REEMBOLSADO = "REEMBOLSADO";
	public static final String PENDENTE = "PENDENTE";
	public static final String ABORTADO = "ABORTADO";
	public static final String PROGRAMADO = "PROGRAMADO";
	public static final String CANCELAMENTO = "CANCELAMENTO";
	
	
	/**
	 * Compared with String.equals in getCorStatus, so case and spacing must match the constants
	 * exactly.
	 */
	private String	status;	
	
	/**
	 * Values for the origem column; no method in this class reads or checks them.
	 */
	public static final String ECOURSE_RECORRENCIA = "ECOURSE_RECORRENCIA";
	public static final String ECOURSE_AVISTA = "ECOURSE_AVISTA";
	
	public static final String THREAD_RECORRENCIA = "THREAD_RECORRENCIA";
	
	public static final String CHECKOUT_AVISTA = "CHECKOUT_AVISTA ";
	public static final String CHECKOUT_RECORRENCIA = "CHECKOUT_RECORRENCIA";
	public static final String DESKTOP_RECORRENCIA = "DESKTOP_RECORRENCIA";
   public static final String VENDAONLINE_RECORRENCIA = "VENDAONLINE_RECORRENCIA";
   public static final String VENDAONLINE_AVISTA = "VENDAONLINE_AVISTA ";
	
	private String	origem;
	
	private Integer _idPerfil;
	private String _nome;
	private String _cpf;
	private String _gateway;
	private String _gatewayDescricao;
	private String _organizacao;
   private Integer _idUsuarioProcessamento;

	
	/**
	 * PJBank data for the payment. The forecast date is a java.sql.Date, while the fee, rate and
	 * net amount are Doubles.
	 */
	private String	pjbankAmbienteCriacao;
	private Date			pjbankPrevisaoCredito;
	private String	pjbankTidConciliacao;
	private String	pjbankAutorizacao;
	private Double	pjbankTarifa;
	private Double	pjbankTaxa;
	private Double	pjbankValorLiquido;
	private String	pjbankWebhook;	

	/**
	 * maxiPago identifiers and authorization code, each in its own maxipago_ column.
	 */
	private String	maxipagoAmbienteCriacao;
	private String	maxipagoTransactionId;
	private String	maxipagoOrderId;
	private String	maxipagoProcessorReferenceNumber;
	private String	maxipagoProcessorTransactionID;
	private String	maxipagoAuthCode;

	/**
	 * Cielo identifiers; cieloPaymentId is the only one matched with MatchMode.EXACT_V2.
	 */
	private String	cieloAmbienteCriacao;
	private String	cieloPaymentId;
	private String	cieloAuthorizationCode;
	private String	cieloTid;
	
	
	/**
	 * Asaas charge data. Of these, only asaasCobrancaId and asaasInstallmentId are matched with
	 * MatchMode.EXACT_V2.
	 */
	private String					asaasAmbienteCriacao;
	private String					asaasDescricaoCobranca;
	private java.sql.Date		asaasDataVencimento;
	private String 					asaasCobrancaId;
	private String					asaasInvoiceNumber;
	private String					asaasCustomerId;
	private String					asaasInstallmentId;
	private Integer 				asaasCancelamentoSolicitado;
	
	/**
	 * Getnet identifiers in getnet_ columns.
	 */
	private String				getnetAmbienteCriacao;
   private String				getnetTransactionId;
   private String				getnetAuthorizationCode;
   private String				getnetAcquirerTransactionId;
   private String				getnetPaymentId;
   /**
    * The two antifraud settings come from the left-joined boleto gateway (bg), not from this
    * table, so they are null when g has no boleto gateway.
    */
   private Integer			_getnetHabilitarAntifraude;
   private String				_getnetPrefixoAntifraudeOrderId;
   /**
    * Read from g.id_boleto_gateway, the same column the default query uses to left-join bg.
    */
   private Integer         _idBoletoGateway;
	
	private ArrayList<RecebimentoCartaoParcela> parcelas;
	/**
	 * Status of the joined card, read from cart.status and kept apart from this payment's own
	 * status.
	 */
	private String _statusCartaoCredito;
	
	private String numeroComprovante;
   

	/**
	 * isPrimaryKey marks this as the row identifier for the persistence layer.
	 */
	@Field(value = "id_pagamento_cartao", isPrimaryKey = true)
	public Integer getIdPagamentoCartao()
	{
		return idPagamentoCartao;
	}
	public void setIdPagamentoCartao(Integer idPagamentoCartao)
	{
		this.idPagamentoCartao = idPagamentoCartao;
	}
	@Field("valor_pagamento")
	public Double getValorPagamento()
	{
		return valorPagamento;
	}
	public void setValorPagamento(Double valorPagamento)
	{
		this.valorPagamento = valorPagamento;
	}
	@Field("id_cartao_credito")
	public Integer getIdCartaoCredito()
	{
		return idCartaoCredito;
	}
	public void setIdCartaoCredito(Integer idCartaoCredito)
	{
		this.idCartaoCredito = idCartaoCredito;
	}
	@Field("id_gateway")
	public Integer getIdGateway()
	{
		return idGateway;
	}
	public void setIdGateway(Integer idGateway)
	{
		this.idGateway = idGateway;
	}
	@Field("numero_parcelas")
	public Integer getNumeroParcelas()
	{
		return numeroParcelas;
	}
	public void setNumeroParcelas(Integer numeroParcelas)
	{
		this.numeroParcelas = numeroParcelas;
	}
	@Field(value = "status", matchMode = MatchMode.EXACT_V2)
	public String getStatus()
	{
		return status;
	}
	public void setStatus(String status)
	{
		this.status = status;
	}
	@Field("origem")
	public String getOrigem()
	{
		return origem;
	}
	public void setOrigem(String origem)
	{
		this.origem = origem;
	}
	@Field("retorno_autorizacao")
	public String getRetornoAutorizacao()
	{
		return retornoAutorizacao;
	}
	public void setRetornoAutorizacao(String retornoAutorizacao)
	{
		this.retornoAutorizacao = retornoAutorizacao;
	}
	@Field("retorno_captura")
	public String getRetornoCaptura()
	{
		return retornoCaptura;
	}
	public void setRetornoCaptura(String retornoCaptura)
	{
		this.retornoCaptura = retornoCaptura;
	}
	@Field("retorno_falha")
	public String getRetornoFalha()
	{
		return retornoFalha;
	}
	public void setRetornoFalha(String retornoFalha)
	{
		this.retornoFalha = retornoFalha;
	}
	@Field("codigo_pagamento")
	public String getCodigoPagamento()
	{
		return codigoPagamento;
	}
	public void setCodigoPagamento(String codigoPagamento)
	{
		this.codigoPagamento = codigoPagamento;
	}
	@Field("data_pagamento")
	public Timestamp getDataPagamento()
	{
		return dataPagamento;
	}
	public void setDataPagamento(Timestamp dataPagamento)
	{
		this.dataPagamento = dataPagamento;
	}
	@Field("data_confirmacao")
	public Timestamp getDataConfirmacao()
	{
		return dataConfirmacao;
	}
	public void setDataConfirmacao(Timestamp dataConfirmacao)
	{
		this.dataConfirmacao = dataConfirmacao;
	}	
	
	/**
	 * Builds an unsaved payment in status NAO_FINALIZADO. Only the card id, gateway id, amount and
	 * installment count are set, and every other column stays null. Passing a null cartao or
	 * gateway throws NullPointerException on the first getter call.
	 */
	public static PagamentoCartao createPagamentoCartao(CartaoCredito cartao, CartaoCreditoGateway gateway, Double valorPagamento, Integer numeroParcelas)
	{
		PagamentoCartao pagto = new PagamentoCartao();

		pagto.setIdCartaoCredito(cartao.getIdCartaoCredito());
		// Stores the gateway's own key, getIdCartaoCreditoGateway, which the default query joins
		// to g.id_cartao_credito_gateway.
		pagto.setIdGateway(gateway.getIdCartaoCreditoGateway());
		pagto.setValorPagamento(valorPagamento);
		pagto.setNumeroParcelas(numeroParcelas);
		// Every payment created here starts unfinished; the later statuses have to be set by other
		// code.
		pagto.setStatus(PagamentoCartao.NAO_FINALIZADO);

		return pagto;
	}
	
	public static String getStatusForCombo()
	{
   	String itens = " ,TODOS;";
   	itens += PagamentoCartao.AUTORIZADO + "," + PagamentoCartao.AUTORIZADO + ";";
   	itens += PagamentoCartao.CONFIRMADO + "," + PagamentoCartao.CONFIRMADO + ";";
   	itens += PagamentoCartao.NEGADO + "," + PagamentoCartao.NEGADO + ";";
   	itens += PagamentoCartao.ANULADO + "," + PagamentoCartao.ANULADO + ";";
   	itens += PagamentoCartao.REEMBOLSADO + "," + PagamentoCartao.REEMBOLSADO + ";";
   	itens += PagamentoCartao.PENDENTE + "," + PagamentoCartao.PENDENTE + ";";
   	itens += PagamentoCartao.ABORTADO + "," + PagamentoCartao.ABORTADO + ";";
   	itens += PagamentoCartao.PROGRAMADO + "," + PagamentoCartao.PROGRAMADO + ";";
   	itens += PagamentoCartao.NAO_FINALIZADO + "," + PagamentoCartao.NAO_FINALIZADO + ";";
   	
   	return itens;
	}
	
	/**
	 * Profile fields come through the card: pag joins cart on id_cartao_credito, then cart joins
	 * pf on id_perfil.
	 */
	@Lookup(columnAlias = "pf", column = "id_perfil", alias = "_idPerfil")
	public Integer get_idPerfil()
	{
		return _idPerfil;
	}
	public void set_idPerfil(Integer _idPerfil)
	{
		this._idPerfil = _idPerfil;
	}
	
	@Lookup(columnAlias = "pf", column = "nome", alias = "_nome")
	public String get_nome()
	{
		return _nome;
	}
	public void set_nome(String _nome)
	{
		this._nome = _nome;
	}
	@Lookup(columnAlias = "pf", column = "cpf", alias = "_cpf")
	public String get_cpf()
	{
		return _cpf;
	}
	public void set_cpf(String _cpf)
	{
		this._cpf = _cpf;
	}
	/**
	 * The gateway name from g is matched with MatchMode.EXACT_V2, like status.
	 */
	@Lookup(columnAlias = "g", column = "gateway", alias = "_gateway", matchMode = MatchMode.EXACT_V2)
	public String get_gateway()
	{
		return _gateway;
	}
	public void set_gateway(String _gateway)
	{
		this._gateway = _gateway;
	}	

	/**
	 * The description comes from the left-joined bg table, so it is null when the card gateway has
	 * no boleto gateway.
	 */
	@Lookup(columnAlias = "bg", column = "descricao", alias = "_gatewayDescricao")
	public String get_gatewayDescricao()
	{
		return _gatewayDescricao;
	}
	public void set_gatewayDescricao(String _gatewayDescricao)
	{
		this._gatewayDescricao = _gatewayDescricao;
	}

	/**
	 * Maps a status string to a row color by testing it against each constant in turn with equals.
	 * Both null and any unknown value give Color.WHITE. For example, NEGADO returns RGB (255, 128,
	 * 128) and CONFIRMADO returns (128, 255, 128).
	 */
	public static Color getCorStatus(String status)
	{
		// Checked first, because calling equals on a null status would throw.
		if(status == null)
		{
			return Color.WHITE;
		}
		
		if (status.equals(PagamentoCartao.ABORTADO)) return new Color(174, 174, 174);
    	if (status.equals(PagamentoCartao.ANULADO)) return new Color(150, 150, 150);
    	if (status.equals(PagamentoCartao.AUTORIZADO)) return new Color(160, 255, 208);
    	if (status.equals(PagamentoCartao.CONFIRMADO)) return new Color(128, 255, 128);
    	if (status.equals(PagamentoCartao.NAO_FINALIZADO)) return new Color(255, 255, 160);
    	if (status.equals(PagamentoCartao.NEGADO)) return new Color(255, 128, 128);
    	if (status.equals(PagamentoCartao.PENDENTE)) return new Color(255, 255, 128);
    	if (status.equals(PagamentoCartao.PROGRAMADO)) return new Color(128, 192, 192);
    	if (status.equals(PagamentoCartao.REEMBOLSADO)) return new Color(255, 192, 128);
    	// CANCELAMENTO gets a color even though getStatusForCombo does not offer it.
    	if (status.equals(PagamentoCartao.CANCELAMENTO)) return new Color(255, 192, 0);
    	
    	return Color.WHITE;
	}
	/**
	 * The organization comes from o.descricao through the inner join on pag.id_org.
	 */
	@Lookup(columnAlias = "o", column = "descricao", alias = "_organizacao")
	public String get_organizacao()
	{
		return _organizacao;
	}
	public void set_organizacao(String _organizacao)
	{
		this._organizacao = _organizacao;
	}
	/**
	 * Count of attempts, kept with dataUltimaTentativa and retornoFalhaUltimaTentativa.
	 */
	@Field("numero_tentativas")
	public Integer getNumeroTentativas()
	{
		return numeroTentativas;
	}
	public void setNumeroTentativas(Integer numeroTentativas)
	{
		this.numeroTentativas = numeroTentativas;
	}
	/**
	 * Date only (java.sql.Date), unlike the Timestamp columns for payment and confirmation.
	 */
	@Field("pjbank_previsao_credito")
	public Date getPjbankPrevisaoCredito()
	{
		return pjbankPrevisaoCredito;
	}
	public void setPjbankPrevisaoCredito(Date pjbankPrevisaoCredito)
	{
		this.pjbankPrevisaoCredito = pjbankPrevisaoCredito;
	}
	@Field("pjbank_tid_conciliacao")
	public String getPjbankTidConciliacao()
	{
		return pjbankTidConciliacao;
	}
	public void setPjbankTidConciliacao(String pjbankTidConciliacao)
	{
		this.pjbankTidConciliacao = pjbankTidConciliacao;
	}
	@Field("pjbank_autorizacao")
	public String getPjbankAutorizacao()
	{
		return pjbankAutorizacao;
	}
	public void setPjbankAutorizacao(String pjbankAutorizacao)
	{
		this.pjbankAutorizacao = pjbankAutorizacao;
	}
	@Field("pjbank_tarifa")
	public Double getPjbankTarifa()
	{
		return pjbankTarifa;
	}
	public void setPjbankTarifa(Double pjbankTarifa)
	{
		this.pjbankTarifa = pjbankTarifa;
	}
	@Field("pjbank_taxa")
	public Double getPjbankTaxa()
	{
		return pjbankTaxa;
	}
	public void setPjbankTaxa(Double pjbankTaxa)
	{
		this.pjbankTaxa = pjbankTaxa;
	}
	@Field("pjbank_valor_liquido")
	public Double getPjbankValorLiquido()
	{
		return pjbankValorLiquido;
	}
	public void setPjbankValorLiquido(Double pjbankValorLiquido)
	{
		this.pjbankValorLiquido = pjbankValorLiquido;
	}
	@Field("pjbank_webhook")
	public String getPjbankWebhook()
	{
		return pjbankWebhook;
	}
	public void setPjbankWebhook(String pjbankWebhook)
	{
		this.pjbankWebhook = pjbankWebhook;
	}
	@Field("pjbank_ambiente_criacao")
	public String getPjbankAmbienteCriacao()
	{
		return pjbankAmbienteCriacao;
	}
	public void setPjbankAmbienteCriacao(String pjbankAmbienteCriacao)
	{
		this.pjbankAmbienteCriacao = pjbankAmbienteCriacao;
	}
	/**
	 * Id of the recurrence this payment belongs to; createPagamentoCartao leaves it null.
	 */
	@Field("id_recorrencia_cartao_credito")
	public Integer getIdRecorrenciaCartaoCredito()
	{
		return idRecorrenciaCartaoCredito;
	}
	public void setIdRecorrenciaCartaoCredito(Integer idRecorrenciaCartaoCredito)
	{
		this.idRecorrenciaCartaoCredito = idRecorrenciaCartaoCredito;
	}
	@Field("maxipago_ambiente_criacao")
	public String getMaxipagoAmbienteCriacao()
	{
		return maxipagoAmbienteCriacao;
	}
	public void setMaxipagoAmbienteCriacao(String maxipagoAmbienteCriacao)
	{
		this.maxipagoAmbienteCriacao = maxipagoAmbienteCriacao;
	}
	@Field("maxipago_transaction_id")
	public String getMaxipagoTransactionId()
	{
		return maxipagoTransactionId;
	}
	public void setMaxipagoTransactionId(String maxipagoTransactionId)
	{
		this.maxipagoTransactionId = maxipagoTransactionId;
	}
	@Field("maxipago_order_id")
	public String getMaxipagoOrderId()
	{
		return maxipagoOrderId;
	}
	public void setMaxipagoOrderId(String maxipagoOrderId)
	{
		this.maxipagoOrderId = maxipagoOrderId;
	}
	@Field("maxipago_processor_reference_number")
	public String getMaxipagoProcessorReferenceNumber()
	{
		return maxipagoProcessorReferenceNumber;
	}
	public void setMaxipagoProcessorReferenceNumber(String maxipagoProcessorReferenceNumber)
	{
		this.maxipagoProcessorReferenceNumber = maxipagoProcessorReferenceNumber;
	}
	@Field("maxipago_processor_transaction_id")
	public String getMaxipagoProcessorTransactionID()
	{
		return maxipagoProcessorTransactionID;
	}
	public void setMaxipagoProcessorTransactionID(String maxipagoProcessorTransactionID)
	{
		this.maxipagoProcessorTransactionID = maxipagoProcessorTransactionID;
	}
	@Field("maxipago_auth_code")
	public String getMaxipagoAuthCode()
	{
		return maxipagoAuthCode;
	}
	public void setMaxipagoAuthCode(String maxipagoAuthCode)
	{
		this.maxipagoAuthCode = maxipagoAuthCode;
	}
	
	/**
	 * Matched with MatchMode.EXACT_V2, so a lookup by Cielo payment id uses that mode, as status
	 * does.
	 */
	@Field(value = "cielo_payment_id", matchMode = MatchMode.EXACT_V2)
	public String getCieloPaymentId()
	{
		return cieloPaymentId;
	}
	public void setCieloPaymentId(String cieloPaymentId)
	{
		this.cieloPaymentId = cieloPaymentId;
	}
	@Field("cielo_ambiente_criacao")
	public String getCieloAmbienteCriacao()
	{
		return cieloAmbienteCriacao;
	}
	public void setCieloAmbienteCriacao(String cieloAmbienteCriacao)
	{
		this.cieloAmbienteCriacao = cieloAmbienteCriacao;
	}
	@Field("cielo_authorization_code")
	public String getCieloAuthorizationCode()
	{
		return cieloAuthorizationCode;
	}
	public void setCieloAuthorizationCode(String cieloAuthorizationCode)
	{
		this.cieloAuthorizationCode = cieloAuthorizationCode;
	}
	@Field("cielo_tid")
	public String getCieloTid()
	{
		return cieloTid;
	}
	public void setCieloTid(String cieloTid)
	{
		this.cieloTid = cieloTid;
	}
	/**
	 * Returns the list as stored, with no copy, so changes made by a caller are seen by this
	 * object.
	 */
	public ArrayList<RecebimentoCartaoParcela> getParcelas()
	{
		return parcelas;
	}
	public void setParcelas(ArrayList<RecebimentoCartaoParcela> parcelas)
	{
		this.parcelas = parcelas;
	}
	@Field("tid_informado_manualmente")
	public Integer getTidInformadoManualmente()
	{
		return tidInformadoManualmente;
	}
	public void setTidInformadoManualmente(Integer tidInformadoManualmente)
	{
		this.tidInformadoManualmente = tidInformadoManualmente;
	}
	@Field("asaas_descricao_cobranca")
	public String getAsaasDescricaoCobranca()
	{
		return asaasDescricaoCobranca;
	}
	public void setAsaasDescricaoCobranca(String asaasDescricaoCobranca)
	{
		this.asaasDescricaoCobranca = asaasDescricaoCobranca;
	}
	@Field("asaas_data_vencimento")
	public Date getAsaasDataVencimento()
	{
		return asaasDataVencimento;
	}
	public void setAsaasDataVencimento(Date asaasDataVencimento)
	{
		this.asaasDataVencimento = asaasDataVencimento;
	}
	/**
	 * Asaas charge id matched with MatchMode.EXACT_V2.
	 */
	@Field(value = "asaas_cobranca_id", matchMode = MatchMode.EXACT_V2)
	public String getAsaasCobrancaId()
	{
		return asaasCobrancaId;
	}
	public void setAsaasCobrancaId(String asaasCobrancaId)
	{
		this.asaasCobrancaId = asaasCobrancaId;
	}
	@Field("asaas_invoice_number")
	public String getAsaasInvoiceNumber()
	{
		return asaasInvoiceNumber;
	}
	public void setAsaasInvoiceNumber(String asaasInvoiceNumber)
	{
		this.asaasInvoiceNumber = asaasInvoiceNumber;
	}
	
	@Field("asaas_ambiente_criacao")
	public String getAsaasAmbienteCriacao() {
		return asaasAmbienteCriacao;
	}
	public void setAsaasAmbienteCriacao(String asaasAmbienteCriacao) {
		this.asaasAmbienteCriacao = asaasAmbienteCriacao;
	}
	
	/**
	 * A null value here means the left join to bg found nothing, and every bg lookup on the row is
	 * then null.
	 */
	@Lookup(columnAlias = "g", column = "id_boleto_gateway", alias = "_idBoletoGateway")
	public Integer get_idBoletoGateway() {
		return _idBoletoGateway;
	}
	public void set_idBoletoGateway(Integer _idBoletoGateway) {
		this._idBoletoGateway = _idBoletoGateway;
	}

	
	@Field("asaas_customer_id")
	public String getAsaasCustomerId() {
		return asaasCustomerId;
	}
	public void setAsaasCustomerId(String asaasCustomerId) {
		this.asaasCustomerId = asaasCustomerId;
	}
	/**
	 * Comes from bg, not from the payment, so it is null under the same condition as the other bg
	 * lookups.
	 */
	@Lookup(columnAlias = "bg", column = "id_usuario_processamento", alias = "_idUsuarioProcessamento")
	public Integer get_idUsuarioProcessamento() {
		return _idUsuarioProcessamento;
	}
	public void set_idUsuarioProcessamento(Integer _idUsuarioProcessamento) {
		this._idUsuarioProcessamento = _idUsuarioProcessamento;
	}
	/**
	 * Asaas installment id, also matched with MatchMode.EXACT_V2.
	 */
	@Field(value = "asaas_installment_id", matchMode = MatchMode.EXACT_V2)
	public String getAsaasInstallmentId() {
		return asaasInstallmentId;
	}
	public void setAsaasInstallmentId(String asaasInstallmentId) {
		this.asaasInstallmentId = asaasInstallmentId;
	}
	@Field("asaas_cancelamento_solicitado")
	public Integer getAsaasCancelamentoSolicitado() {
		return asaasCancelamentoSolicitado;
	}
	public void setAsaasCancelamentoSolicitado(Integer asaasCancelamentoSolicitado) {
		this.asaasCancelamentoSolicitado = asaasCancelamentoSolicitado;
	}
	
	@Field("getnet_ambiente_criacao")
	public String getGetnetAmbienteCriacao() {
		return getnetAmbienteCriacao;
	}
	public void setGetnetAmbienteCriacao(String getnetAmbienteCriacao) {
		this.getnetAmbienteCriacao = getnetAmbienteCriacao;
	}
	
	/**
	 * Converts valorPagamento to integer cents. A null amount returns 0 instead of throwing, so
	 * callers cannot tell a missing amount from zero. For example, 10.5 becomes 1050, and 19.99
	 * becomes 1999 after rounding. Math.round returns a long, and the int cast keeps only its low
	 * 32 bits.
	 */
	public Integer getValorPagamentoCentavos()
	{
		Double valor = getValorPagamento();
		
		if (valor == null) return 0;
		
		// rounded, since e.g. 19.99 * 100 is slightly below 1999 in floating point
		return (int) Math.round(valor * 100);
	}
	
	@Field("getnet_transaction_id")
	public String getGetnetTransactionId() {
		return getnetTransactionId;
	}
	public void setGetnetTransactionId(String getnetTransactionId) {
		this.getnetTransactionId = getnetTransactionId;
	}
	@Field("getnet_authorization_code")
	public String getGetnetAuthorizationCode() {
		return getnetAuthorizationCode;
	}
	public void setGetnetAuthorizationCode(String getnetAuthorizationCode) {
		this.getnetAuthorizationCode = getnetAuthorizationCode;
	}
	@Field("getnet_acquirer_transaction_id")
	public String getGetnetAcquirerTransactionId() {
		return getnetAcquirerTransactionId;
	}
	public void setGetnetAcquirerTransactionId(String getnetAcquirerTransactionId) {
		this.getnetAcquirerTransactionId = getnetAcquirerTransactionId;
	}
	@Field("getnet_payment_id")
	public String getGetnetPaymentId() {
		return getnetPaymentId;
	}
	public void setGetnetPaymentId(String getnetPaymentId) {
		this.getnetPaymentId = getnetPaymentId;
	}
	
	/**
	 * Antifraud flag read from bg, stored as an Integer.
	 */
	@Lookup(columnAlias = "bg", column = "getnet_habilitar_antifraude", alias = "_getnetHabilitarAntifraude")
	public Integer get_getnetHabilitarAntifraude() {
		return _getnetHabilitarAntifraude;
	}
	public void set_getnetHabilitarAntifraude(Integer _getnetHabilitarAntifraude) {
		this._getnetHabilitarAntifraude = _getnetHabilitarAntifraude;
	}
	
	/**
	 * Order-id prefix for antifraud, read from bg.
	 */
	@Lookup(columnAlias = "bg", column = "getnet_prefixo_antifraude_order_id", alias = "_getnetPrefixoAntifraudeOrderId")
	public String get_getnetPrefixoAntifraudeOrderId() {
		return _getnetPrefixoAntifraudeOrderId;
	}
	public void set_getnetPrefixoAntifraudeOrderId(String _getnetPrefixoAntifraudeOrderId) {
		this._getnetPrefixoAntifraudeOrderId = _getnetPrefixoAntifraudeOrderId;
	}
	@Field("valor_encargo_parcelamento")
	public Double getValorEncargoParcelamento() {
		return valorEncargoParcelamento;
	}
	public void setValorEncargoParcelamento(Double valorEncargoParcelamento) {
		this.valorEncargoParcelamento = valorEncargoParcelamento;
	}
	@Field("id_encargo_parcelamento")
	public Integer getIdEncargoParcelamento() {
		return idEncargoParcelamento;
	}
	public void setIdEncargoParcelamento(Integer idEncargoParcelamento) {
		this.idEncargoParcelamento = idEncargoParcelamento;
	}
	/**
	 * Read from cart.status through the inner join on the card.
	 */
	@Lookup(columnAlias = "cart", column = "status", alias = "_statusCartaoCredito")
   public String get_statusCartaoCredito() {
      return _statusCartaoCredito;
   }
   public void set_statusCartaoCredito(String _statusCartaoCredito) {
      this._statusCartaoCredito = _statusCartaoCredito;
   }
   /**
    * Time of the latest attempt, updated with numeroTentativas.
    */
   @Field("data_ultima_tentativa")
   public Timestamp getDataUltimaTentativa() {
      return dataUltimaTentativa;
   }
   public void setDataUltimaTentativa(Timestamp dataUltimaTentativa) {
      this.dataUltimaTentativa = dataUltimaTentativa;
   }
   @Field("retorno_falha_ultima_tentativa")
   public String getRetornoFalhaUltimaTentativa() {
      return retornoFalhaUltimaTentativa;
   }
   public void setRetornoFalhaUltimaTentativa(String retornoFalhaUltimaTentativa) {
      this.retornoFalhaUltimaTentativa = retornoFalhaUltimaTentativa;
   }
   /**
    * Receipt number stored as text.
    */
   @Field("numero_comprovante")
   public String getNumeroComprovante() {
      return numeroComprovante;
   }
   public void setNumeroComprovante(String numeroComprovante) {
      this.numeroComprovante = numeroComprovante;
   }
}

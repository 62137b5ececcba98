/*
 * String constants for the request's billingType field; the AsaasCobrancaRequest factories use
 * BOLETO, PIX and CREDIT_CARD.
 */
package financeiro.webservice.asaas.cobranca;

public class AsaasCobrancaBillingType {

	public static final String BOLETO = "BOLETO";
	public static final String PIX = "PIX";
	public static final String CARTAO_CREDITO = "CARTAO_CREDITO";
	public static final String CREDIT_CARD = "CREDIT_CARD";
	
}

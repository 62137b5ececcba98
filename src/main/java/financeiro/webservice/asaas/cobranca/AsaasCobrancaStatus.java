/*
 * String constants for charge status values as plain text.
 */
package financeiro.webservice.asaas.cobranca;

public class AsaasCobrancaStatus {

	public static final String PENDING = "PENDING";
	public static final String RECEIVED = "RECEIVED";
	public static final String RECEIVED_IN_CASH = "RECEIVED_IN_CASH";
	public static final String OVERDUE = "OVERDUE";
	public static final String DUNNING_RECEIVED = "DUNNING_RECEIVED";
	/**
	 * Named for card charges, but the value is CONFIRMED, so it matches a raw status of CONFIRMED
	 * from any charge.
	 */
	public static final String CARTAO_CREDITO_CONFIRMED = "CONFIRMED";
	
	
	public static final String REFUNDED = "REFUNDED";
	
}

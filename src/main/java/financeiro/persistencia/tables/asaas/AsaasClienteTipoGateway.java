package financeiro.persistencia.tables.asaas;

/**
 * Kind of gateway an Asaas customer belongs to: its id_gateway is a tb_boleto_gateway key for
 * BOLETO and a tb_pix_gateway key for PIX.
 */
public enum AsaasClienteTipoGateway {
	BOLETO,
	PIX
}

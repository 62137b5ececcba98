/*
 * Text constants for the status of a Sicredi Pix charge. Statuses are compared as plain strings,
 * not through a Java enum.
 */
package financeiro.webservice.sicredi.pix;

public class SicrediPixStatus {

	public static final String ENUM = "ENUM";
	public static final String ATIVA = "ATIVA";
	public static final String CONCLUIDA = "CONCLUIDA";
	public static final String REMOVIDA_PELO_USUARIO_RECEBEDOR = "REMOVIDA_PELO_USUARIO_RECEBEDOR";
	public static final String REMOVIDA_PELO_PSP = "REMOVIDA_PELO_PSP";

}

/*
 * Lists the charge status names as String constants, so code compares status fields against one
 * shared spelling instead of repeating literals.
 */
package financeiro.webservice.itau.pix;

public class ItauPixStatus {
    public static final String ENUM = "ENUM";
    public static final String ATIVA = "ATIVA";
    public static final String CONCLUIDA = "CONCLUIDA";
    public static final String REMOVIDA_PELO_USUARIO_RECEBEDOR = "REMOVIDA_PELO_USUARIO_RECEBEDOR";
    public static final String REMOVIDA_PELO_PSP = "REMOVIDA_PELO_PSP";
}

/*
 * A plain interface, with no @RMI and no RemoteException, that groups calculating and validating
 * the digito verificador for nossoNumero values and for lines read back from a retorno file.
 */
package financeiro.manager;

import financeiro.persistencia.tables.MetodoRecebimento;

public interface BancoDigitoVerificador {

    String calculaDigitoVerificador(String nossoNumero);
    boolean validaDigitoVerificador(String nossoNumero, String digitoVerificador);
    boolean validarDVRetorno();
    String getDVLinhaRetorno(String linha) ;
    /**
     * This is the only method here that declares a checked Exception, so callers must handle it.
     */
    String getDadosParaCalculoDigito(MetodoRecebimento metodoRecebimento, String nossoNumero, String agencia, String conta) throws Exception;
}

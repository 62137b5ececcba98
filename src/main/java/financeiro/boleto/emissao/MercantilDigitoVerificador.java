/*
 * Computes a modulo-11 check digit over a string of decimal digits for this bank's boletos. The
 * input built by getDadosParaCalculoDigito is the agency number followed by the nosso número.
 * Validation recomputes the digit and compares it as a string.
 */
package financeiro.boleto.emissao;

import financeiro.manager.BancoDigitoVerificador;
import financeiro.persistencia.tables.MetodoRecebimento;

import java.sql.Date;

import swa.persistency.log.ILogger;
import swa.persistency.log.LogController;

public class MercantilDigitoVerificador implements BancoDigitoVerificador {

    ILogger logger = LogController.getInstance().getILogger();

    public MercantilDigitoVerificador() {
    }

    /**
     * Only dados is read. Digits are weighted 2, 3 … 9 from the right, then the weights start
     * again at 2, so "123" gives 3*2+2*3+1*4 = 16. A non-digit character makes Integer.parseInt
     * throw NumberFormatException.
     */
    public String calculaDigitoVerificador(String dados, String codigoCedente, String nossoNumero, Date dataVencimento) {
        int total = 0, valor, seq = 2;
        char digitos[] = dados.toCharArray();
        for (int i = digitos.length - 1; i >= 0; i--) {
            valor = Integer.parseInt(digitos[i] + "");
            total = total + (valor * seq);
            if (seq == 9) {
                seq = 2;
            } else {
                seq++;
            }
        }
        int dig, resto = total % 11;
        // Remainders 0 and 1 both give digit 0, so the result is always one character; 16 % 11 = 5
        // gives 11 - 5 = 6.
        if (resto == 0 || resto == 1) {
            dig = 0;
        } else {
            dig = 11 - resto;
        }
        return dig + "";
    }

    public boolean validaDigitoVerificador(String dados, String digito) {
        // The comparison is a string equality, so the digit must be passed as a single character
        // with no padding or spaces.
        return this.calculaDigitoVerificador(dados, null, null, null).equals(digito);
    }

    public String getDadosParaCalculoDigito(MetodoRecebimento mr, String nossoNumero, String codigoCedente, String dataVencimento) throws Exception {
        return mr.get_numeroAgencia() + nossoNumero;
    }

    public String getDVLinhaRetorno(String linha) {
        return null;
    }

    public boolean validarDVRetorno() {
        return true;
    }

    public String calculaDigitoVerificador(String dados) {
        return this.calculaDigitoVerificador(dados, null, null, null);
    }
}

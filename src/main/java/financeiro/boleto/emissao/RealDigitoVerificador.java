/*
 * Computes the modulo-11 check digit of a nosso número for this bank and reads that digit back
 * from return-file lines. Validation recomputes the digit and compares it as a string.
 */
package financeiro.boleto.emissao;

import financeiro.manager.BancoDigitoVerificador;
import financeiro.persistencia.tables.MetodoRecebimento;

import java.sql.Date;

import swa.persistency.log.ILogger;
import swa.persistency.log.LogController;

public class RealDigitoVerificador implements BancoDigitoVerificador {

    ILogger logger = LogController.getInstance().getILogger();

    public RealDigitoVerificador() {
    }

    /**
     * Digits are weighted 2 to 9 from the right, cycling back to 2, so "123" gives 16; 16 % 11 =
     * 5, so the digit is 6. Results of 10 or 11 (remainders 1 and 0) become 0.
     */
    public String calculaDigitoVerificador(String dados, String codigoCedente, String nossoNumero, Date dataVencimento) {
        logger.print("\nNOSSO NÚMERO: " + dados);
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

        dig = 11 - resto;
        if (dig == 10 || dig == 11) {
            dig = 0;
        }

        return dig + "";
    }

    public boolean validaDigitoVerificador(String dados, String digito) {
        return this.calculaDigitoVerificador(dados, null, null, null).equals(digito);
    }

    public String getDadosParaCalculoDigito(MetodoRecebimento mr, String nossoNumero, String codigoCedente, String dataVencimento) throws Exception {
        // The check digit covers the nosso número alone, with no agency or cedente prefix.
        return nossoNumero;
    }

    public String getDVLinhaRetorno(String linha) {
        // The line needs more than 320 characters. The digit at column 56 is returned unless the
        // code at columns 319-320 is B3, in which case the result is null.
        if (linha != null && linha.length() > 56 && linha.length() > 320) {
            String motivoOcorrencia = linha.substring(318, 320);
            if (!motivoOcorrencia.equals("B3")) {
                return linha.substring(55, 56).trim();
            }
        }
        return null;
    }

    public boolean validarDVRetorno() {
        return true;
    }

    public String calculaDigitoVerificador(String dados) {
        return this.calculaDigitoVerificador(dados, null, null, null);
    }
}

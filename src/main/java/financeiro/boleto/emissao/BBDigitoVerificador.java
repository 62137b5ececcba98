/*
 * Computes a modulo-11 check digit over a digit string and compares it with a given digit to
 * validate it. It also reads a check digit from a fixed-width return-file line, choosing the case
 * by the two characters at positions 106-107.
 */
package financeiro.boleto.emissao;

import financeiro.manager.BancoDigitoVerificador;
import financeiro.persistencia.tables.MetodoRecebimento;

public class BBDigitoVerificador implements BancoDigitoVerificador {
    public BBDigitoVerificador() {
    }

    /**
     * Modulo 11 com pesos de 9 a 2 aplicados da direita para a esquerda; resto 10 vira "X".
     */
    @Override
    public String calculaDigitoVerificador(String dados) {

        int total = 0;

        // The weights cycle 9, 8, …, 2 and then restart at 9. For example, "123" gives 3*9 + 2*8 +
        // 1*7 = 50, and 50 % 11 = 6, so the result is "6".
        int seq = 9;

        char[] b = dados.toCharArray();
        for (int i = b.length - 1; i >= 0; i--) {
            // Any non-digit character throws NumberFormatException.
            int valor = Integer.parseInt(b[i] + "");
            total += valor * seq;
            if (seq == 2) {
                seq = 9;
            } else {
                seq--;
            }
        }

        int resto = total % 11;

        if (resto == 10) {
            return "X";
        }

        return resto + "";
    }

    @Override
    public boolean validaDigitoVerificador(String dados, String digito) {
        return calculaDigitoVerificador(dados).equals(digito);
    }

    @Override
    public String getDadosParaCalculoDigito(MetodoRecebimento mr, String nosso_numero, String outro2, String outro3) throws Exception {
        return nosso_numero;
    }

    @Override
    public String getDVLinhaRetorno(String linha) {
        if (linha != null) {
            // Lines shorter than 108 characters throw StringIndexOutOfBoundsException.
            String carteira = linha.substring(106, 108).trim();
            // Carteira 17 on a line starting with "7" yields no digit.
            if (carteira.equals("17") && linha.startsWith("7")) {
                return null;
            }
            if (carteira != null && (carteira.equals("18") || carteira.equals("17"))) {
                return linha.substring(73, 74).trim();
            }
        }
        return null;
    }

    @Override
    public boolean validarDVRetorno() {
        return true;
    }
}

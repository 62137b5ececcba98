/*
 * Computes and checks the modulo-11 check digit of Caixa Econômica nosso número values and reads
 * that digit from return-file lines. Validation recomputes the digit and compares it as a string.
 */
package financeiro.boleto.emissao;

import financeiro.manager.BancoDigitoVerificador;
import financeiro.persistencia.tables.MetodoRecebimento;

/*
 * Cálculo do dígito verificador (módulo 11) do Nosso Número da Caixa Econômica
 */

public class CaixaEconomicaDigitoVerificador implements BancoDigitoVerificador {
	/**
	 * Weights run from 2 to 9 starting at the rightmost digit and then cycle back to 2. The digit
	 * is 11 minus the remainder, and 10 or 11 become 0. Example: "123" gives 3·2+2·3+1·4=16,
	 * 16%11=5, digit 6. A non-digit character throws NumberFormatException.
	 */
	public String calculaDigitoVerificador(String dados) {
		int total = 0;
		int seq = 2;
		char[] b = dados.toCharArray();
		for (int i = b.length - 1; i >= 0; i--) {
			int valor = Integer.parseInt(b[i] + "");
			total += (valor * seq);
			if (seq == 9) {
				seq = 2;
			}
			else {
				seq++;
			}
		}
		int resto = total % 11;
		int dig = 11 - resto;
		if (dig > 9) {
			dig = 0;
		}
		return dig + "";
	}

	public boolean validaDigitoVerificador(String dados, String digito) {
		return (this.calculaDigitoVerificador(dados).equals(digito));
	}

	public String getDadosParaCalculoDigito(MetodoRecebimento mr, String nossoNumero, String outro2, String outro3) throws Exception {
		return nossoNumero;
	}

	/**
	 * Requires more than 320 characters and returns the character at 55–56 unless the code at
	 * 318–320 is "B3".
	 */
	public String getDVLinhaRetorno(String linha) {
		if (linha != null && linha.length( ) > 56 && linha.length() > 320) {
			String motivoOcorrencia = linha.substring(318, 320);
			if (!motivoOcorrencia.equals("B3")) {
				return linha.substring( 55, 56 ).trim( );
			}
		}
		return null;
	}

	public boolean validarDVRetorno() {
		return true;
	}
}

/*
 * Extracts the nosso numero from a return-file line: 240-character lines give a trimmed fixed
 * slice, while lines longer than 126 characters choose an 11- or 17-position slice by carteira and
 * normalise it as a number; null, shorter or non-numeric input yields null.
 */
package financeiro.boleto.emissao;

import java.math.BigInteger;

public class BBNossoNumero240 extends BBNossoNumero {

	@Override
	public String getNossoNumeroLinhaRetorno(String linha) {

		if (linha != null && linha.length() == 240) {
			return linha.substring(37, 48).trim();
		} else if (linha != null && linha.length() > 126) {
			String carteira = linha.substring(106, 108).trim();

			// Carteira 17 em linha iniciada por "7": nosso numero com 17 posicoes.
			if (carteira.equals("17") && linha.startsWith("7")) {
				String nn = linha.substring(63, 80).trim();
				try {
					// Parsing drops leading zeros, so "00000001234" returns "1234"; a blank or
					// non-digit slice throws and gives null.
					return new BigInteger(nn).toString();
				} catch (Exception e) {
					return null;
				}
				// Carteira 17 ou 18: nosso numero com 11 digitos
			} else if (carteira != null && (carteira.equals("18") || carteira.equals("17"))) {
				String nn = linha.substring(62, 73).trim();
				try {
					return new BigInteger(nn).toString();
				} catch (Exception e) {
					return null;
				}
				// Carteira diferente = nosso numero com 17 posicoes
			} else {
				String nn = linha.substring(63, 80).trim();
				try {
					return new BigInteger(nn).toString();
				} catch (Exception e) {
					return null;
				}
			}
		} else {
			return null;
		}
	}
}

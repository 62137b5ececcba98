package base.beansutils;

/**
 * Checks the two check digits of a CNPJ.
 */
public class ValidarCNPJ {

	private static final int[] PESOS = {6, 5, 4, 3, 2, 9, 8, 7, 6, 5, 4, 3, 2};

	/** The CNPJ with or without its mask ("12.345.678/0001-95" or "12345678000195"). */
	public static boolean validarCNPJ(String cnpj) {
		if (cnpj == null) {
			return false;
		}
		String d = cnpj.trim().replaceAll("[.\\-/\\s]", "");
		if (!d.matches("\\d{14}") || d.chars().distinct().count() == 1) {
			return false;
		}
		return digito(d, 12) == d.charAt(12) - '0' && digito(d, 13) == d.charAt(13) - '0';
	}

	/** The check digit over the first n digits (weights 5..2,9..2 for 12 digits; 6..2,9..2 for 13). */
	private static int digito(String d, int n) {
		int soma = 0;
		for (int i = 0; i < n; i++) {
			soma += (d.charAt(i) - '0') * PESOS[PESOS.length - n + i];
		}
		int resto = soma % 11;
		return resto < 2 ? 0 : 11 - resto;
	}
}

package base.beansutils;

/**
 * Checks the two check digits of a CPF.
 */
public class ValidarCPF {

	/** The CPF with or without its mask ("123.456.789-09" or "12345678909"). */
	public static boolean validarCPF(String cpf) {
		return validarCPF(cpf, true);
	}

	/**
	 * @param retirarFormatacao true to accept the mask characters (they are taken off first);
	 * false to accept the eleven digits only
	 */
	public static boolean validarCPF(String cpf, boolean retirarFormatacao) {
		if (cpf == null) {
			return false;
		}
		String d = retirarFormatacao ? cpf.trim().replaceAll("[.\\-/\\s]", "") : cpf;
		if (!d.matches("\\d{11}") || d.chars().distinct().count() == 1) {
			return false;
		}
		return digito(d, 9) == d.charAt(9) - '0' && digito(d, 10) == d.charAt(10) - '0';
	}

	/** The check digit over the first n digits, with weights n+1 down to 2. */
	private static int digito(String d, int n) {
		int soma = 0;
		for (int i = 0; i < n; i++) {
			soma += (d.charAt(i) - '0') * (n + 1 - i);
		}
		int resto = soma % 11;
		return resto < 2 ? 0 : 11 - resto;
	}
}

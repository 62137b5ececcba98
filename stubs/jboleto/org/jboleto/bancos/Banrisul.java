/*
 * Stands in for the boleto library org.jboleto, which no registry serves: the Banrisul (041)
 * boleto. Free field: product 2, constant 1, agency (4), cedente code (7), nosso número (8),
 * constant 40 and the double check digit (modulo 10, then modulo 11 with weights 2 to 7).
 */
package org.jboleto.bancos;

import org.jboleto.Banco;
import org.jboleto.JBoletoBean;

public class Banrisul extends Banco {

	public Banrisul(JBoletoBean boleto) {
		super(boleto);
	}

	@Override
	public String getNumero() {
		return "041";
	}

	@Override
	protected String getCampoLivre() {
		String campo = "21" + zeros(boleto.getAgencia(), 4) + zeros(boleto.getCodCliente(), 7) + zeros(boleto.getNossoNumero(), 8) + "40";
		return campo + getDuploDigito(campo);
	}

	@Override
	public String getAgenciaCodCedenteFormatted() {
		return zeros(boleto.getAgencia(), 4) + "/" + zeros(boleto.getCodCliente(), 7);
	}

	@Override
	public String getNossoNumeroFormatted() {
		String nossoNumero = zeros(boleto.getNossoNumero(), 8);
		return nossoNumero + "-" + getDuploDigito(nossoNumero);
	}

	/**
	 * The modulo 10 digit, advanced while the modulo 11 digit over the data plus it is invalid
	 * (BRB's free field ends with the same two digits).
	 */
	static String getDuploDigito(String dados) {
		int dv10 = Integer.parseInt(getModulo10(dados));
		String dv11 = getModulo11(dados + dv10, 7);
		while (dv11 == null) {
			dv10 = (dv10 + 1) % 10;
			dv11 = getModulo11(dados + dv10, 7);
		}
		return "" + dv10 + dv11;
	}

	/**
	 * Digits weighted 2 and 1 in turn from the right, two-digit products less 9; the digit is 10
	 * less the remainder of the sum by 10, 0 when the remainder is 0.
	 */
	public static String getModulo10(String dados) {
		int soma = 0;
		int peso = 2;
		for (int i = dados.length() - 1; i >= 0; i--) {
			int produto = Character.digit(dados.charAt(i), 10) * peso;
			soma += produto > 9 ? produto - 9 : produto;
			peso = peso == 2 ? 1 : 2;
		}
		int resto = soma % 10;
		return String.valueOf(resto == 0 ? 0 : 10 - resto);
	}

	/**
	 * Digits weighted 2 up to pesoMaximo from the right, starting again at 2; remainder 0 gives 0,
	 * remainder 1 gives no valid digit (null), any other gives 11 less the remainder.
	 */
	public static String getModulo11(String dados, int pesoMaximo) {
		int soma = 0;
		int peso = 2;
		for (int i = dados.length() - 1; i >= 0; i--) {
			soma += Character.digit(dados.charAt(i), 10) * peso;
			peso = peso == pesoMaximo ? 2 : peso + 1;
		}
		int resto = soma % 11;
		if (resto == 0) {
			return "0";
		}
		if (resto == 1) {
			return null;
		}
		return String.valueOf(11 - resto);
	}
}

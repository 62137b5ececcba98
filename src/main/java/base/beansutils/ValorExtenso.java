package base.beansutils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * An amount written out in Portuguese words, as receipts and agreements print it:
 * 1234.56 gives "mil duzentos e trinta e quatro reais e cinquenta e seis centavos".
 */
public class ValorExtenso {

	private static final String[] UNIDADES = {"zero", "um", "dois", "três", "quatro", "cinco", "seis", "sete", "oito", "nove",
			"dez", "onze", "doze", "treze", "quatorze", "quinze", "dezesseis", "dezessete", "dezoito", "dezenove"};
	private static final String[] DEZENAS = {"", "", "vinte", "trinta", "quarenta", "cinquenta", "sessenta", "setenta", "oitenta", "noventa"};
	private static final String[] CENTENAS = {"", "cento", "duzentos", "trezentos", "quatrocentos", "quinhentos", "seiscentos",
			"setecentos", "oitocentos", "novecentos"};
	private static final String[][] ESCALAS = {{"", ""}, {"mil", "mil"}, {"milhão", "milhões"}, {"bilhão", "bilhões"}, {"trilhão", "trilhões"}};

	private final double valor;

	public ValorExtenso(double valor) {
		this.valor = valor;
	}

	/** The amount in reais and centavos. */
	@Override
	public String toString() {
		return valorExtenso(valor, true);
	}

	/**
	 * @param moeda true for reais and centavos ("dez reais e cinco centavos"); false for the plain
	 * number ("dez vírgula cinco")
	 */
	public static String valorExtenso(double valor, boolean moeda) {
		BigDecimal v = BigDecimal.valueOf(Math.abs(valor)).setScale(2, RoundingMode.HALF_UP);
		long inteiro = v.longValue();
		int centavos = v.remainder(BigDecimal.ONE).movePointRight(2).intValue();
		String texto;
		if (moeda) {
			StringBuilder sb = new StringBuilder();
			if (inteiro > 0 || centavos == 0) {
				sb.append(numero(inteiro));
				// "um milhão de reais", but "um milhão e dez reais"
				if (inteiro >= 1000000 && inteiro % 1000000 == 0) {
					sb.append(" de");
				}
				sb.append(inteiro == 1 ? " real" : " reais");
			}
			if (centavos > 0) {
				if (sb.length() > 0) {
					sb.append(" e ");
				}
				sb.append(numero(centavos)).append(centavos == 1 ? " centavo" : " centavos");
			}
			texto = sb.toString();
		} else {
			texto = numero(inteiro);
			if (centavos > 0) {
				int decimais = centavos % 10 == 0 ? centavos / 10 : centavos;
				texto += " vírgula " + (centavos < 10 ? "zero " : "") + numero(decimais);
			}
		}
		return valor < 0 ? "menos " + texto : texto;
	}

	/**
	 * A whole number in words, by groups of three digits. A group is joined to what follows it by
	 * "e" when what follows is one group below 100 or of whole hundreds ("mil e cem", "um milhão
	 * e duzentos mil"), else by a blank ("mil duzentos e trinta").
	 */
	private static String numero(long n) {
		if (n == 0) {
			return UNIDADES[0];
		}
		String texto = "";
		long resto = 0;
		long potencia = 1;
		for (int escala = 0; n > 0; escala++, n /= 1000, potencia *= 1000) {
			int grupo = (int) (n % 1000);
			if (grupo == 0) {
				continue;
			}
			String parte;
			if (escala == 1 && grupo == 1) {
				parte = "mil";
			} else {
				parte = centena(grupo);
				if (escala > 0) {
					parte += " " + ESCALAS[escala][grupo == 1 ? 0 : 1];
				}
			}
			if (resto > 0) {
				parte += isGrupoUnicoComE(resto) ? " e " : " ";
			}
			texto = parte + texto;
			resto += grupo * potencia;
		}
		return texto;
	}

	private static boolean isGrupoUnicoComE(long resto) {
		while (resto % 1000 == 0) {
			resto /= 1000;
		}
		return resto < 1000 && (resto < 100 || resto % 100 == 0);
	}

	/** 1 to 999 in words. */
	private static String centena(int n) {
		if (n == 100) {
			return "cem";
		}
		int c = n / 100;
		int r = n % 100;
		StringBuilder sb = new StringBuilder();
		if (c > 0) {
			sb.append(CENTENAS[c]);
		}
		if (r > 0) {
			if (sb.length() > 0) {
				sb.append(" e ");
			}
			if (r < 20) {
				sb.append(UNIDADES[r]);
			} else {
				sb.append(DEZENAS[r / 10]);
				if (r % 10 > 0) {
					sb.append(" e ").append(UNIDADES[r % 10]);
				}
			}
		}
		return sb.toString();
	}
}

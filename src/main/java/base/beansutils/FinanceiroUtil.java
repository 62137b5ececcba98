package base.beansutils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Money arithmetic in decimal: each operation works on the decimal text of its operands (so
 * 0.1 + 0.2 gives 0.3) and rounds the result half up to the given number of places. A null
 * operand counts as zero.
 */
public class FinanceiroUtil {

	private static BigDecimal dec(Number n) {
		if (n == null) {
			return BigDecimal.ZERO;
		}
		if (n instanceof Double || n instanceof Float) {
			double d = n.doubleValue();
			if (Double.isNaN(d) || Double.isInfinite(d)) {
				return BigDecimal.ZERO;
			}
			return BigDecimal.valueOf(d);
		}
		return new BigDecimal(n.toString());
	}

	private static double round(BigDecimal v, int casas, RoundingMode mode) {
		return v.setScale(casas, mode).doubleValue();
	}

	/** The value, or def when it is null. */
	public static double coalesce(Double value, double def) {
		return value != null ? value : def;
	}

	public static double soma(Number a, Number b, int casas) {
		return round(dec(a).add(dec(b)), casas, RoundingMode.HALF_UP);
	}

	public static double subtrai(Number a, Number b, int casas) {
		return round(dec(a).subtract(dec(b)), casas, RoundingMode.HALF_UP);
	}

	public static double multiplica(Number a, Number b, int casas) {
		return round(dec(a).multiply(dec(b)), casas, RoundingMode.HALF_UP);
	}

	/** a / b rounded half up; a division by zero gives 0. */
	public static double divide(Number a, Number b, int casas) {
		return divide(a, b, casas, RoundingMode.HALF_UP);
	}

	/** a / b cut (not rounded) at the places, so that the parts never add up to more than a: 100 / 3 gives 33.33. */
	public static double divideDecimal(Number a, Number b, int casas) {
		return divide(a, b, casas, RoundingMode.DOWN);
	}

	/** a / b cut at the places: 100 / 3 gives 33.33, and the rest goes to the last installment. */
	public static double divideRoundDown(Number a, Number b, int casas) {
		return divide(a, b, casas, RoundingMode.DOWN);
	}

	private static double divide(Number a, Number b, int casas, RoundingMode mode) {
		BigDecimal divisor = dec(b);
		if (divisor.signum() == 0) {
			return 0d;
		}
		return dec(a).divide(divisor, casas, mode).doubleValue();
	}

	/** Rounded half up: 2.345 gives 2.35. */
	public static double arredondar(Number valor, int casas) {
		return round(dec(valor), casas, RoundingMode.HALF_UP);
	}

	/** The standard (half up) rounding of the tax amounts of a nota fiscal. */
	public static double arredondaNfse(Number valor, int casas) {
		return round(dec(valor), casas, RoundingMode.HALF_UP);
	}

	/** Rounded half to even: 2.345 gives 2.34, 2.355 gives 2.36. */
	public static double arredondamentoBankersRounding(Number valor, int casas) {
		return round(dec(valor), casas, RoundingMode.HALF_EVEN);
	}

	/** The value rounded to two places. */
	public static double format2Casas(Number valor) {
		return arredondar(valor, 2);
	}

	/** The total of valor with compound interest of taxa percent a period over periodos periods: valor * (1 + taxa/100)^periodos, to two places. */
	public static double calcularJurosComposto(Double valor, Integer periodos, Double taxa) {
		BigDecimal fator = BigDecimal.ONE.add(dec(taxa).divide(BigDecimal.valueOf(100), 10, RoundingMode.HALF_UP));
		int n = periodos == null ? 0 : periodos;
		return round(dec(valor).multiply(fator.pow(n)), 2, RoundingMode.HALF_UP);
	}
}

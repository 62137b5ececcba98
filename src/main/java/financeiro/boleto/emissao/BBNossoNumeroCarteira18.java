/*
 * Reads the nosso número and the settlement date out of return-file lines. It tells CNAB 240 from
 * CNAB 400 by line length and returns null whenever a field cannot be read.
 */
package financeiro.boleto.emissao;

import java.math.BigInteger;
import java.sql.Date;
import java.util.Calendar;

import jdaap.gui.components.data.DateUtil;

/**
 * Responsavel por o NossoNumero e todos os seus detalhes
 */
public class BBNossoNumeroCarteira18 extends BBNossoNumero {

	@Override
	public String getNossoNumeroLinhaRetorno(String linha) {

		// CNAB 240
		if (linha != null && linha.length() == 240) {

			return linha.substring(37, 57).trim();

		} else

		// CNAB 400
		if (linha != null && linha.length() > 126) {

			// The CNAB 400 value at positions 64–80 is parsed as a BigInteger so leading zeros
			// drop: 00000000000012345 becomes 12345. Blank or non-numeric text gives null, while
			// the CNAB 240 branch keeps the trimmed text unchanged.
			String nn = linha.substring(63, 80).trim();

			try {
				nn = new BigInteger(nn).toString();
				return nn;
			} catch (Exception e) {
				return null;
			}

		} else {

			return null;

		}

	}

	@Override
	public Date getDataLiquidacao(String linha) {

		if (linha.length() > 152) {

			// DDMMAAAA
			String data = linha.substring(145, 153);

			String ano = data.substring(4, data.length());
			String mes = data.substring(2, 4);
			String dia = data.substring(0, 2);

			Calendar calendar = Calendar.getInstance();

			try {
				// Non-lenient mode plus the getTime call forces validation. Day 31 in a 30-day
				// month therefore throws, and the method returns null.
				calendar.setLenient(false);
				calendar.set(Calendar.YEAR, new Integer(ano).intValue());
				calendar.set(Calendar.MONTH, new Integer(mes).intValue() - 1);
				calendar.set(Calendar.DAY_OF_MONTH, new Integer(dia).intValue());
				calendar.getTime();
			} catch (Exception e) {
				return null;
			}

			return DateUtil.getSQLDate(calendar.getTime());

		} else {

			return null;
		}
	}
}

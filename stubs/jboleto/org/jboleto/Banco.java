/*
 * Stands in for the boleto library org.jboleto, which no registry serves: a bank's boleto
 * layout. The bar code and digitable line follow the FEBRABAN layout common to all banks; each
 * bank gives its number, its free field (campo livre) and how it prints agency and nosso número.
 */
package org.jboleto;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public abstract class Banco {

	protected final JBoletoBean boleto;

	protected Banco(JBoletoBean boleto) {
		this.boleto = boleto;
	}

	public abstract String getNumero();

	/** The 25 bank-defined digits at positions 20 to 44 of the bar code. */
	protected abstract String getCampoLivre();

	public abstract String getAgenciaCodCedenteFormatted();

	public abstract String getNossoNumeroFormatted();

	public String getCarteiraFormatted() {
		return boleto.getCarteira();
	}

	/**
	 * 44 digits: bank (3), currency 9, check digit, due-date factor (4), value in cents (10) and
	 * the bank's free field (25).
	 */
	public String getCodigoBarras() {
		String semDigito = getNumero() + "9" + getFatorVencimento() + getValorCodigoBarras() + getCampoLivre();
		String digito = boleto.getDigitoCodigoBarras(semDigito);
		return semDigito.substring(0, 4) + digito + semDigito.substring(4);
	}

	/** The five fields of the digitable line, the first three with their modulo 10 digits. */
	public String getLinhaDigitavel() {
		String codigo = getCodigoBarras();
		String campoLivre = codigo.substring(19);
		String campo1 = codigo.substring(0, 4) + campoLivre.substring(0, 5);
		String campo2 = campoLivre.substring(5, 15);
		String campo3 = campoLivre.substring(15, 25);
		campo1 += boleto.getDigitoCampo(campo1, 2);
		campo2 += boleto.getDigitoCampo(campo2, 1);
		campo3 += boleto.getDigitoCampo(campo3, 1);
		return campo1.substring(0, 5) + "." + campo1.substring(5) + " "
				+ campo2.substring(0, 5) + "." + campo2.substring(5) + " "
				+ campo3.substring(0, 5) + "." + campo3.substring(5) + " "
				+ codigo.charAt(4) + " " + codigo.substring(5, 19);
	}

	/**
	 * Days from 07/10/1997 to the due date (dd/MM/yyyy); from 22/02/2025, when it passes 9999, it
	 * starts again at 1000.
	 */
	protected String getFatorVencimento() {
		try {
			SimpleDateFormat formato = new SimpleDateFormat("dd/MM/yyyy");
			formato.setLenient(false);
			Date base = formato.parse("07/10/1997");
			Date vencimento = formato.parse(boleto.getDataVencimento());
			long dias = TimeUnit.MILLISECONDS.toDays(vencimento.getTime() - base.getTime() + TimeUnit.HOURS.toMillis(12));
			if (dias > 9999) {
				dias = (dias - 10000) % 9000 + 1000;
			}
			return zeros(String.valueOf(dias), 4);
		} catch (ParseException e) {
			throw new IllegalArgumentException("Data de vencimento inválida: " + boleto.getDataVencimento(), e);
		}
	}

	protected String getValorCodigoBarras() {
		long centavos = new java.math.BigDecimal(boleto.getValorBoleto().trim()).movePointRight(2)
				.setScale(0, java.math.RoundingMode.HALF_UP).longValueExact();
		return zeros(String.valueOf(centavos), 10);
	}

	/** The digits of the value, left-padded with zeros or cut to the given size from the right. */
	protected static String zeros(String valor, int tamanho) {
		String digitos = digitos(valor);
		if (digitos.length() > tamanho) {
			return digitos.substring(digitos.length() - tamanho);
		}
		StringBuilder sb = new StringBuilder();
		for (int i = digitos.length(); i < tamanho; i++) {
			sb.append('0');
		}
		return sb.append(digitos).toString();
	}

	/** The digits of the value, "" when it is null. */
	protected static String digitos(String valor) {
		return valor == null ? "" : valor.replaceAll("\\D", "");
	}
}

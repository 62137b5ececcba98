/*
 * Stands in for the boleto library org.jboleto, which no registry serves: the Banco Real (356)
 * boleto. Free field: agency (4), account (7), the modulo 10 "digitão" over nosso número, agency
 * and account, and nosso número (13).
 */
package org.jboleto.bancos;

import org.jboleto.Banco;
import org.jboleto.JBoletoBean;

public class Real extends Banco {

	public Real(JBoletoBean boleto) {
		super(boleto);
	}

	@Override
	public String getNumero() {
		return "356";
	}

	@Override
	protected String getCampoLivre() {
		String agenciaConta = zeros(boleto.getAgencia(), 4) + zeros(boleto.getContaCorrente(), 7);
		return agenciaConta + getDigitao() + zeros(boleto.getNossoNumero(), 13);
	}

	@Override
	public String getAgenciaCodCedenteFormatted() {
		return zeros(boleto.getAgencia(), 4) + " / " + zeros(boleto.getContaCorrente(), 7) + " / " + getDigitao();
	}

	@Override
	public String getNossoNumeroFormatted() {
		return zeros(boleto.getNossoNumero(), 13);
	}

	private String getDigitao() {
		return Banrisul.getModulo10(zeros(boleto.getNossoNumero(), 13) + zeros(boleto.getAgencia(), 4) + zeros(boleto.getContaCorrente(), 7));
	}
}

/*
 * Stands in for the boleto library org.jboleto, which no registry serves: the BRB (070)
 * boleto. Free field: 000, agency (3), account (7), 1, nosso número (6), 070 and the double
 * check digit (modulo 10, then modulo 11 with weights 2 to 7), as Banrisul's.
 */
package org.jboleto.bancos;

import org.jboleto.Banco;
import org.jboleto.JBoletoBean;

public class BRB extends Banco {

	public BRB(JBoletoBean boleto) {
		super(boleto);
	}

	@Override
	public String getNumero() {
		return "070";
	}

	@Override
	protected String getCampoLivre() {
		String campo = "000" + zeros(boleto.getAgencia(), 3) + zeros(boleto.getContaCorrente(), 7) + "1" + zeros(boleto.getNossoNumero(), 6) + getNumero();
		return campo + Banrisul.getDuploDigito(campo);
	}

	@Override
	public String getAgenciaCodCedenteFormatted() {
		return zeros(boleto.getAgencia(), 3) + " / " + zeros(boleto.getContaCorrente(), 7);
	}

	/** The last twelve digits of the free field: 1, nosso número, 070 and the double digit. */
	@Override
	public String getNossoNumeroFormatted() {
		return getCampoLivre().substring(13);
	}
}

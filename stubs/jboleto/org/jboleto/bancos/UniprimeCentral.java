/*
 * Stands in for the boleto library org.jboleto, which no registry serves: the Uniprime Central (099)
 * boleto, laid out as Bradesco's (agency, carteira, nosso número, account).
 */
package org.jboleto.bancos;

import org.jboleto.JBoletoBean;

public class UniprimeCentral extends Bradesco {

	public UniprimeCentral(JBoletoBean boleto) {
		super(boleto);
	}

	@Override
	public String getNumero() {
		return "099";
	}
}

/*
 * Stands in for the boleto library org.jboleto, which no registry serves: the Cresol (133)
 * boleto, laid out as Bradesco's (agency, carteira, nosso número, account).
 */
package org.jboleto.bancos;

import org.jboleto.JBoletoBean;

public class Cresol extends Bradesco {

	public Cresol(JBoletoBean boleto) {
		super(boleto);
	}

	@Override
	public String getNumero() {
		return "133";
	}
}

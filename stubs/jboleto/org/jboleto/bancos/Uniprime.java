/*
 * Stands in for the boleto library org.jboleto, which no registry serves: the Uniprime Norte do Paraná (084)
 * boleto, laid out as Bradesco's (agency, carteira, nosso número, account).
 */
package org.jboleto.bancos;

import org.jboleto.JBoletoBean;

public class Uniprime extends Bradesco {

	public Uniprime(JBoletoBean boleto) {
		super(boleto);
	}

	@Override
	public String getNumero() {
		return "084";
	}
}

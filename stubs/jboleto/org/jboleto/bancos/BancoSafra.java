/*
 * Stands in for the boleto library org.jboleto, which no registry serves: the Safra (422)
 * boleto. Free field: system 7, agency (5), account and its digit (9, the cedente code), nosso
 * número (9) and registered collection 2.
 */
package org.jboleto.bancos;

import org.jboleto.Banco;
import org.jboleto.JBoletoBean;

public class BancoSafra extends Banco {

	public BancoSafra(JBoletoBean boleto) {
		super(boleto);
	}

	@Override
	public String getNumero() {
		return "422";
	}

	@Override
	protected String getCampoLivre() {
		return "7" + zeros(boleto.getAgencia(), 5) + zeros(boleto.getCodCliente(), 9) + zeros(boleto.getNossoNumero(), 9) + "2";
	}

	@Override
	public String getAgenciaCodCedenteFormatted() {
		return zeros(boleto.getAgencia(), 5) + " / " + zeros(boleto.getCodCliente(), 9);
	}

	@Override
	public String getNossoNumeroFormatted() {
		return zeros(boleto.getNossoNumero(), 9);
	}
}

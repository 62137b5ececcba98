/*
 * Stands in for the boleto library org.jboleto, which no registry serves: the Bradesco (237)
 * boleto. Free field: agency (4), carteira (2), nosso número (11), account (7) and a zero.
 */
package org.jboleto.bancos;

import financeiro.boleto.emissao.BradescoDigitoVerificador;

import org.jboleto.Banco;
import org.jboleto.JBoletoBean;

public class Bradesco extends Banco {

	public Bradesco(JBoletoBean boleto) {
		super(boleto);
	}

	@Override
	public String getNumero() {
		return "237";
	}

	@Override
	protected String getCampoLivre() {
		return zeros(boleto.getAgencia(), 4) + zeros(boleto.getCarteira(), 2) + zeros(boleto.getNossoNumero(), 11) + zeros(boleto.getContaCorrente(), 7) + "0";
	}

	@Override
	public String getCarteiraFormatted() {
		return zeros(boleto.getCarteira(), 2);
	}

	@Override
	public String getAgenciaCodCedenteFormatted() {
		return zeros(boleto.getAgencia(), 4) + " / " + zeros(boleto.getContaCorrente(), 7);
	}

	/** Carteira / nosso número - the modulo 11 digit (weights 2 to 7) of both. */
	@Override
	public String getNossoNumeroFormatted() {
		String carteira = zeros(boleto.getCarteira(), 2);
		String nossoNumero = zeros(boleto.getNossoNumero(), 11);
		return carteira + "/" + nossoNumero + "-" + new BradescoDigitoVerificador().calculaDigitoVerificador(carteira + nossoNumero);
	}
}

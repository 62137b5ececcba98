/*
 * Stands in for the boleto library org.jboleto, which no registry serves: the Santander (033)
 * boleto. Free field: 9, cedente code (7), nosso número (12) and its modulo 11 digit, IOF 0 and
 * the carteira (3).
 */
package org.jboleto.bancos;

import financeiro.boleto.emissao.SantanderDigitoVerificador;

import org.jboleto.Banco;
import org.jboleto.JBoletoBean;

public class Santander extends Banco {

	public Santander(JBoletoBean boleto) {
		super(boleto);
	}

	@Override
	public String getNumero() {
		return "033";
	}

	@Override
	protected String getCampoLivre() {
		return "9" + zeros(boleto.getCodCliente(), 7) + getNossoNumeroComDigito() + "0" + zeros(boleto.getCarteira(), 3);
	}

	@Override
	public String getAgenciaCodCedenteFormatted() {
		return zeros(boleto.getAgencia(), 4) + " / " + zeros(boleto.getCodCliente(), 7);
	}

	@Override
	public String getNossoNumeroFormatted() {
		String nossoNumero = getNossoNumeroComDigito();
		return nossoNumero.substring(0, 12) + "-" + nossoNumero.substring(12);
	}

	private String getNossoNumeroComDigito() {
		String nossoNumero = zeros(boleto.getNossoNumero(), 12);
		return nossoNumero + new SantanderDigitoVerificador().calculaDigitoVerificador(nossoNumero);
	}
}

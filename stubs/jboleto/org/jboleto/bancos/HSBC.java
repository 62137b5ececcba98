/*
 * Stands in for the boleto library org.jboleto, which no registry serves: the HSBC (399)
 * registered (CSB) boleto. Free field: nosso número (10) and its modulo 11 digit, agency (4),
 * account (7), carteira 00 and application code 1.
 */
package org.jboleto.bancos;

import financeiro.boleto.emissao.HSBCDigitoVerificador;

import org.jboleto.Banco;
import org.jboleto.JBoletoBean;

public class HSBC extends Banco {

	public HSBC(JBoletoBean boleto) {
		super(boleto);
	}

	@Override
	public String getNumero() {
		return "399";
	}

	@Override
	protected String getCampoLivre() {
		return getNossoNumeroComDigito() + zeros(boleto.getAgencia(), 4) + zeros(boleto.getContaCorrente(), 7) + "001";
	}

	@Override
	public String getCarteiraFormatted() {
		return "CSB";
	}

	@Override
	public String getAgenciaCodCedenteFormatted() {
		return zeros(boleto.getAgencia(), 4) + " / " + zeros(boleto.getContaCorrente(), 7);
	}

	@Override
	public String getNossoNumeroFormatted() {
		return getNossoNumeroComDigito();
	}

	private String getNossoNumeroComDigito() {
		String nossoNumero = zeros(boleto.getNossoNumero(), 10);
		return nossoNumero + new HSBCDigitoVerificador().calculaDigitoVerificador(nossoNumero);
	}
}

/*
 * Stands in for the boleto library org.jboleto, which no registry serves: the Mercantil do
 * Brasil (389) boleto. Free field: agency (4), nosso número (10) and its modulo 11 digit over
 * agency and nosso número, contract (9, the cedente code) and 2 (no discount).
 */
package org.jboleto.bancos;

import financeiro.boleto.emissao.MercantilDigitoVerificador;

import org.jboleto.Banco;
import org.jboleto.JBoletoBean;

public class Mercantil extends Banco {

	public Mercantil(JBoletoBean boleto) {
		super(boleto);
	}

	@Override
	public String getNumero() {
		return "389";
	}

	@Override
	protected String getCampoLivre() {
		return zeros(boleto.getAgencia(), 4) + getNossoNumeroComDigito() + zeros(boleto.getCodCliente(), 9) + "2";
	}

	@Override
	public String getAgenciaCodCedenteFormatted() {
		return zeros(boleto.getAgencia(), 4) + " / " + zeros(boleto.getCodCliente(), 9);
	}

	@Override
	public String getNossoNumeroFormatted() {
		String nossoNumero = getNossoNumeroComDigito();
		return nossoNumero.substring(0, 10) + "-" + nossoNumero.substring(10);
	}

	private String getNossoNumeroComDigito() {
		String nossoNumero = zeros(boleto.getNossoNumero(), 10);
		return nossoNumero + new MercantilDigitoVerificador().calculaDigitoVerificador(zeros(boleto.getAgencia(), 4) + nossoNumero);
	}
}

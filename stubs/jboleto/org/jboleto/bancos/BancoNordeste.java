/*
 * Stands in for the boleto library org.jboleto, which no registry serves: the Banco do
 * Nordeste (004) boleto. Free field: agency (4), account and its digit (8, the cedente code),
 * nosso número (7) and its modulo 11 digit, carteira (2) and 000.
 */
package org.jboleto.bancos;

import financeiro.boleto.emissao.BancoNordesteDigitoVerificador;

import org.jboleto.Banco;
import org.jboleto.JBoletoBean;

public class BancoNordeste extends Banco {

	public BancoNordeste(JBoletoBean boleto) {
		super(boleto);
	}

	@Override
	public String getNumero() {
		return "004";
	}

	@Override
	protected String getCampoLivre() {
		return zeros(boleto.getAgencia(), 4) + zeros(boleto.getCodCliente(), 8) + getNossoNumeroComDigito() + zeros(boleto.getCarteira(), 2) + "000";
	}

	@Override
	public String getAgenciaCodCedenteFormatted() {
		String conta = zeros(boleto.getCodCliente(), 8);
		return zeros(boleto.getAgencia(), 4) + " / " + conta.substring(0, 7) + "-" + conta.substring(7);
	}

	@Override
	public String getNossoNumeroFormatted() {
		String nossoNumero = getNossoNumeroComDigito();
		return nossoNumero.substring(0, 7) + "-" + nossoNumero.substring(7);
	}

	private String getNossoNumeroComDigito() {
		String nossoNumero = zeros(boleto.getNossoNumero(), 7);
		return nossoNumero + new BancoNordesteDigitoVerificador().calculaDigitoVerificador(nossoNumero);
	}
}

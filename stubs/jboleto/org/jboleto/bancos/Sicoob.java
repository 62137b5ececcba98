/*
 * Stands in for the boleto library org.jboleto, which no registry serves: the Sicoob (756)
 * boleto. Free field: carteira (1), cooperative (4), modality 01, client code (7), nosso número
 * (7) and its digit (weights 3, 1, 9, 7 over cooperative, client code and nosso número), and
 * installment 001.
 */
package org.jboleto.bancos;

import financeiro.boleto.emissao.SicoobDigitoVerificador;

import org.jboleto.Banco;
import org.jboleto.JBoletoBean;

public class Sicoob extends Banco {

	public Sicoob(JBoletoBean boleto) {
		super(boleto);
	}

	@Override
	public String getNumero() {
		return "756";
	}

	@Override
	protected String getCampoLivre() {
		return zeros(boleto.getCarteira(), 1) + zeros(boleto.getAgencia(), 4) + "01" + zeros(boleto.getCodCliente(), 7) + getNossoNumeroComDigito() + "001";
	}

	@Override
	public String getAgenciaCodCedenteFormatted() {
		return zeros(boleto.getAgencia(), 4) + " / " + zeros(boleto.getCodCliente(), 7);
	}

	@Override
	public String getNossoNumeroFormatted() {
		String nossoNumero = getNossoNumeroComDigito();
		return nossoNumero.substring(0, 7) + "-" + nossoNumero.substring(7);
	}

	private String getNossoNumeroComDigito() {
		String nossoNumero = zeros(boleto.getNossoNumero(), 7);
		return nossoNumero + new SicoobDigitoVerificador().calculaDigitoVerificador(zeros(boleto.getAgencia(), 4) + zeros(boleto.getCodCliente(), 10) + nossoNumero);
	}
}

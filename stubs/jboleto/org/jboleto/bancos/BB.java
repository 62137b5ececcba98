/*
 * Stands in for the boleto library org.jboleto, which no registry serves: the Banco do Brasil
 * (001) boleto. Free field: a 17-digit nosso número (7-digit convênio) after six zeros, or an
 * 11-digit one (4- or 6-digit convênio) followed by agency (4) and account (8); then the carteira.
 */
package org.jboleto.bancos;

import financeiro.boleto.emissao.BBDigitoVerificador;

import org.jboleto.Banco;
import org.jboleto.JBoletoBean;

public class BB extends Banco {

	private final BBDigitoVerificador digito = new BBDigitoVerificador();

	public BB(JBoletoBean boleto) {
		super(boleto);
	}

	@Override
	public String getNumero() {
		return "001";
	}

	@Override
	protected String getCampoLivre() {
		// "17/019" is carteira 17, variação 019
		String carteira = boleto.getCarteira() == null ? null : boleto.getCarteira().split("/")[0];
		carteira = zeros(carteira, 2);
		if (isConvenio7()) {
			return "000000" + zeros(boleto.getNossoNumero(), 17) + carteira;
		}
		return zeros(boleto.getNossoNumero(), 11) + zeros(boleto.getAgencia(), 4) + zeros(boleto.getContaCorrente(), 8) + carteira;
	}

	/** Agency and account, each with its modulo 11 digit. */
	@Override
	public String getAgenciaCodCedenteFormatted() {
		String agencia = zeros(boleto.getAgencia(), 4);
		String conta = zeros(boleto.getContaCorrente(), 8);
		return agencia + "-" + digito.calculaDigitoVerificador(agencia) + " / " + conta + "-" + digito.calculaDigitoVerificador(conta);
	}

	/** The 17 digits as they are; 11 digits with their check digit. */
	@Override
	public String getNossoNumeroFormatted() {
		if (isConvenio7()) {
			return zeros(boleto.getNossoNumero(), 17);
		}
		String nossoNumero = zeros(boleto.getNossoNumero(), 11);
		return nossoNumero + "-" + digito.calculaDigitoVerificador(nossoNumero);
	}

	private boolean isConvenio7() {
		return digitos(boleto.getNossoNumero()).length() > 11;
	}
}

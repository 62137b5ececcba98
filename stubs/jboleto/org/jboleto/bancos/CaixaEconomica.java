/*
 * Stands in for the boleto library org.jboleto, which no registry serves: the Caixa (104)
 * boleto. SIGCB (17-digit nosso número: kind, issuer and 15 digits): beneficiary code (6) and
 * its digit, the nosso número in three parts each after one of its first two digits, and a
 * modulo 11 digit. SICOB (10-digit nosso número): nosso número, agency (4) and cedente code (11).
 */
package org.jboleto.bancos;

import financeiro.boleto.emissao.CaixaEconomicaDigitoVerificador;

import org.jboleto.Banco;
import org.jboleto.JBoletoBean;

public class CaixaEconomica extends Banco {

	public CaixaEconomica(JBoletoBean boleto) {
		super(boleto);
	}

	@Override
	public String getNumero() {
		return "104";
	}

	@Override
	protected String getCampoLivre() {
		if (isSigcb()) {
			String nossoNumero = zeros(boleto.getNossoNumero(), 17);
			String campo = getCodigoBeneficiario() + nossoNumero.substring(2, 5) + nossoNumero.charAt(0) + nossoNumero.substring(5, 8)
					+ nossoNumero.charAt(1) + nossoNumero.substring(8);
			return campo + boleto.getModulo11Caixa(campo, 9);
		}
		return zeros(boleto.getNossoNumero(), 10) + zeros(boleto.getAgencia(), 4) + zeros(boleto.getCodCliente(), 11);
	}

	@Override
	public String getAgenciaCodCedenteFormatted() {
		if (isSigcb()) {
			String codigo = getCodigoBeneficiario();
			return zeros(boleto.getAgencia(), 4) + " / " + codigo.substring(0, 6) + "-" + codigo.substring(6);
		}
		return zeros(boleto.getAgencia(), 4) + "." + zeros(boleto.getCodCliente(), 11);
	}

	@Override
	public String getNossoNumeroFormatted() {
		String nossoNumero = zeros(boleto.getNossoNumero(), isSigcb() ? 17 : 10);
		return nossoNumero + "-" + new CaixaEconomicaDigitoVerificador().calculaDigitoVerificador(nossoNumero);
	}

	/** The six-digit beneficiary code and its modulo 11 digit. */
	private String getCodigoBeneficiario() {
		String codigo = zeros(boleto.getCodCliente(), 6);
		return codigo + boleto.getModulo11Caixa(codigo, 9);
	}

	private boolean isSigcb() {
		return digitos(boleto.getNossoNumero()).length() > 10;
	}
}

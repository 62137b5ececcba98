/*
 * Stands in for the boleto library org.jboleto, which no registry serves: the Sicredi (748)
 * boleto. Free field: registered collection 1, simple carteira 1, nosso número (8: year, byte
 * and sequence) and its digit, cooperative (4), post and cedente (7, the last digits of the
 * cedente code), 1 when there is a value, 0, and a modulo 11 digit.
 */
package org.jboleto.bancos;

import financeiro.boleto.emissao.SicrediDigitoVerificador;

import org.jboleto.Banco;
import org.jboleto.JBoletoBean;

public class Sicredi extends Banco {

	private final SicrediDigitoVerificador digito = new SicrediDigitoVerificador();

	public Sicredi(JBoletoBean boleto) {
		super(boleto);
	}

	@Override
	public String getNumero() {
		return "748";
	}

	@Override
	protected String getCampoLivre() {
		boolean comValor = Long.parseLong(getValorCodigoBarras()) > 0;
		String campo = "11" + getNossoNumeroComDigito() + zeros(boleto.getAgencia(), 4) + zeros(boleto.getCodCliente(), 7) + (comValor ? "1" : "0") + "0";
		return campo + digito.calculaDigitoVerificador(campo);
	}

	@Override
	public String getAgenciaCodCedenteFormatted() {
		String postoCedente = zeros(boleto.getCodCliente(), 7);
		return zeros(boleto.getAgencia(), 4) + "." + postoCedente.substring(0, 2) + "." + postoCedente.substring(2);
	}

	@Override
	public String getNossoNumeroFormatted() {
		String nossoNumero = getNossoNumeroComDigito();
		return nossoNumero.substring(0, 2) + "/" + nossoNumero.substring(2, 8) + "-" + nossoNumero.substring(8);
	}

	/** The digit is taken over the cedente code and the nosso número, as the module stores it. */
	private String getNossoNumeroComDigito() {
		String nossoNumero = zeros(boleto.getNossoNumero(), 8);
		return nossoNumero + digito.calculaDigitoVerificador(digitos(boleto.getCodCliente()) + nossoNumero);
	}
}

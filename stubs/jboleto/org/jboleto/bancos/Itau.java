/*
 * Stands in for the boleto library org.jboleto, which no registry serves: the Itaú (341)
 * boleto. Free field: carteira (3), nosso número (8) and its DAC, agency (4), account (5) and
 * their DAC, and 000. The DACs are modulo 10 digits.
 */
package org.jboleto.bancos;

import java.util.Arrays;
import java.util.List;

import org.jboleto.Banco;
import org.jboleto.JBoletoBean;

public class Itau extends Banco {

	/** Carteiras whose nosso número DAC covers only carteira and nosso número. */
	private static final List<String> CARTEIRAS_SEM_AGENCIA = Arrays.asList("126", "131", "145", "150", "168");

	public Itau(JBoletoBean boleto) {
		super(boleto);
	}

	@Override
	public String getNumero() {
		return "341";
	}

	@Override
	protected String getCampoLivre() {
		String agenciaConta = zeros(boleto.getAgencia(), 4) + zeros(boleto.getContaCorrente(), 5);
		return getCarteiraFormatted() + zeros(boleto.getNossoNumero(), 8) + getDacNossoNumero() + agenciaConta + getDac(agenciaConta) + "000";
	}

	@Override
	public String getCarteiraFormatted() {
		return zeros(boleto.getCarteira(), 3);
	}

	@Override
	public String getAgenciaCodCedenteFormatted() {
		String agencia = zeros(boleto.getAgencia(), 4);
		String conta = zeros(boleto.getContaCorrente(), 5);
		return agencia + "/" + conta + "-" + getDac(agencia + conta);
	}

	@Override
	public String getNossoNumeroFormatted() {
		return getCarteiraFormatted() + "/" + zeros(boleto.getNossoNumero(), 8) + "-" + getDacNossoNumero();
	}

	private String getDacNossoNumero() {
		String carteiraNossoNumero = getCarteiraFormatted() + zeros(boleto.getNossoNumero(), 8);
		if (CARTEIRAS_SEM_AGENCIA.contains(getCarteiraFormatted())) {
			return getDac(carteiraNossoNumero);
		}
		return getDac(zeros(boleto.getAgencia(), 4) + zeros(boleto.getContaCorrente(), 5) + carteiraNossoNumero);
	}

	/** Modulo 10 with the weights 2, 1, 2 … from the rightmost digit. */
	private String getDac(String dados) {
		return boleto.getDigitoCampo(dados, dados.length() % 2 == 0 ? 1 : 2);
	}
}

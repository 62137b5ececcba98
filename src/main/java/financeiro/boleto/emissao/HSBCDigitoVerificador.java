package financeiro.boleto.emissao;

import financeiro.manager.BancoDigitoVerificador;
import financeiro.persistencia.tables.MetodoRecebimento;

/**
 * HSBC registered collection (CSB): the check digit of the 10-digit nosso número is modulo 11
 * with weights 2 to 7 from the right; remainders 0 and 1 give 0.
 */
public class HSBCDigitoVerificador implements BancoDigitoVerificador {

	@Override
	public String calculaDigitoVerificador(String dados) {
		int total = 0;
		int seq = 2;
		for (int i = dados.length() - 1; i >= 0; i--) {
			total += Integer.parseInt(dados.charAt(i) + "") * seq;
			seq = (seq == 7) ? 2 : seq + 1;
		}
		int resto = total % 11;
		if (resto == 0 || resto == 1)
			return "0";
		return (11 - resto) + "";
	}

	@Override
	public boolean validaDigitoVerificador(String dados, String digito) {
		return calculaDigitoVerificador(dados).equals(digito);
	}

	@Override
	public boolean validarDVRetorno() {
		return true;
	}

	/**
	 * The digit follows the 10-digit nosso número (columns 62-71) at column 72. Lines of type
	 * "99" carry the number without a separate digit, and give null.
	 */
	@Override
	public String getDVLinhaRetorno(String linha) {
		if (linha != null && linha.length() > 126 && !"99".equals(linha.substring(1, 3))) {
			return linha.substring(72, 73).trim();
		}
		return null;
	}

	@Override
	public String getDadosParaCalculoDigito(MetodoRecebimento mr, String nossoNumero, String outro2, String outro3) throws Exception {
		return nossoNumero;
	}
}

package financeiro.boleto.emissao;

import financeiro.manager.BancoDigitoVerificador;
import financeiro.persistencia.tables.MetodoRecebimento;

/**
 * <p>
 * Usada para calcular o digito verificador do Banco da Evolua da conta corrente e da parcela do título
 * Tem o objetivo de calcular o DV do boleto e da conta corrente
 * </p>
 */
public class EvoluaDigitoVerificador implements BancoDigitoVerificador
{

	/**
	 * Calcula o dígito verificador tanto da conta corrente quanto do boleto
	 * 
	 * @param dados
	 *            string completa da conta ou do boleto
	 * @return digito calculado
	 */
	@Override
	public String calculaDigitoVerificador(String dados)
	{
		// Weights 9 down to 2 are applied from the rightmost digit and then repeat. For example,
		// "123" gives 3×9 + 2×8 + 1×7 = 50, and 50 % 11 = 6, so the result is "6".
		int total = 0;
		int seq = 9;
		char b[] = dados.toCharArray();
		for (int i = b.length - 1; i >= 0; i--)
		{
			// Every character must be a digit, or Integer.parseInt throws NumberFormatException.
			int valor = Integer.parseInt(b[i] + "");
			total += valor * seq;
			if (seq == 2)
				seq = 9;
			else
				seq--;
		}
		int resto = total % 11;

		// Remainders 0, 1 and 10 all give "1".
		if (resto <= 9 && resto != 0 && resto != 1)
		{
			return resto + "";
		}
		return String.valueOf(1);
	}

	/**
	 * Retorna o valor true ou false se o digito verificador é válido ou não.
	 * 
	 * @param dados
	 *            string dos dados para ser validada
	 * @param digito
	 *            digito verificador dos dados
	 * @return retorna true se o digito estiver correto
	 */
	@Override
	public boolean validaDigitoVerificador(String dados, String digito)
	{
		// The comparison is an exact string match, so digito must be the single character that
		// calculaDigitoVerificador returns.
		return calculaDigitoVerificador(dados).equals(digito);
	}

	/**
	 * Retorna false: o dígito verificador do boleto que vem na linha de retorno não é validado
	 */
	@Override
	public boolean validarDVRetorno()
	{
		return false;
	}

	/**
	 * Não existe no titulo de retorno do banco... Retorna sempre nulo.
	 */
	@Override
	public String getDVLinhaRetorno(String linha)
	{
		return null;
	}

	/**
	 * Retorna uma String com todos os dados necessários para se calcular o dígito verificador do boleto
	 * 
	 * @param mr
	 *            método de recebimento deste boleto, não será considerado.
	 * @param outro1
	 *            Dados da parcela do boleto.
	 * @return os dados da parcela
	 * @throws Exception
	 */
	@Override
	public String getDadosParaCalculoDigito(MetodoRecebimento mr, String outro1, String outro2,
			String outro3) throws Exception
	{
		// Only outro1 is used. mr, outro2 and outro3 are ignored.
		return outro1;
	}

}

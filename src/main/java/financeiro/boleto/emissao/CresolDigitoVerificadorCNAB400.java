package financeiro.boleto.emissao;

import financeiro.manager.BancoDigitoVerificador;
import financeiro.persistencia.tables.MetodoRecebimento;

import java.sql.Date;

import swa.persistency.log.ILogger;
import swa.persistency.log.LogController;

/**
 * Same calculation as CresolDigitoVerificador, used for the 400-character layout. Keep the two in
 * step.
 */
public class CresolDigitoVerificadorCNAB400 implements BancoDigitoVerificador {
	ILogger logger = LogController.getInstance().getILogger();

	public CresolDigitoVerificadorCNAB400() {
	}

	/**
	 * Algoritmo Módulo 11: pesos 2 a 7 atribuídos da direita para a esquerda, somando os produtos.
	 * Resto 1 (dígito 10) resulta em "P"; resto 0 (dígito 11) resulta em 0; nos demais casos o dígito é 11 - resto.
	 */
	public String calculaDigitoVerificador(String dados,
			String codigoCedente, String nossoNumero, Date dataVencimento) {
		logger.print("\nNOSSO NÚMERO: " + dados);
		int total = 0;
		int seq = 2; // Sequencia Inicial
		// Every character must be a digit, otherwise Integer.parseInt throws
		// NumberFormatException. Example: "1234567" weights 7..1 with 2,3,4,5,6,7,2:
		// 14+12+10+8+6+4+2 = 56, 56 % 11 = 1, digit 10, giving "P".
		char[] b = dados.toCharArray();
		for(int i = b.length-1; i >= 0; i--) {
			int valor = Integer.parseInt(b[i] + "");
			total += (valor * seq);
			logger.print("seq=" + seq);
			if(seq == 7) {
				seq = 2;
			} else {
				seq++;
			}
		}
		logger.print("total=" + total);
		int resto = (total % 11); // modulo de 11
		logger.print("resto=" + resto);
		int dig = (11 - resto);
		logger.print("digito=" + dig);
		if (dig == 10) {
			return "P";
		} else if (dig == 11) {
			dig = 0;
		}
		return (dig + "");
	}
	
	@Override
	public boolean validaDigitoVerificador(String dados, String digito) {
		// The comparison is exact text, so an uppercase "P" or a single digit string is expected.
		return calculaDigitoVerificador(dados, null, null, null).equals(digito);
	}

	@Override
	public String getDadosParaCalculoDigito(MetodoRecebimento mr, String nossoNumero, String parametro2, String parametro3)
			throws Exception {
		return mr.carteira + nossoNumero;
	}

	@Override
	public String getDVLinhaRetorno(String linha) {
		// indica que não possui digito verificador
		return null;
	}

	@Override
	public boolean validarDVRetorno() {
		// não valida o DV de retorno
		return true;
	}

	@Override
	public String calculaDigitoVerificador(String dados) {
		return calculaDigitoVerificador(dados, null, null, null);
	}
}

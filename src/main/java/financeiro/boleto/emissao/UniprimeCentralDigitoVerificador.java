/*
 * Computes a modulo-11 check digit over the carteira followed by the nosso número, weighting
 * digits 2 to 7 from the right and logging each step. A result of 10 gives "P", and 11 gives "0".
 */
package financeiro.boleto.emissao;

import financeiro.manager.BancoDigitoVerificador;
import financeiro.persistencia.tables.MetodoRecebimento;

import java.sql.Date;

import swa.persistency.log.ILogger;
import swa.persistency.log.LogController;

public class UniprimeCentralDigitoVerificador implements BancoDigitoVerificador{

	ILogger logger = LogController.getInstance().getILogger();
	
	public String calculaDigitoVerificador(String dados, String codigoCedente, String nossoNumero, Date dataVencimento) {
		logger.print("\nNOSSO NÚMERO: " + dados);
		
		int total = 0;
		int seq = 2;
		
		char[] b = dados.toCharArray();
		
		// With weights cycling 2..7 from the right, "123" gives 3·2 + 2·3 + 1·4 = 16. 16 % 11 = 5,
		// so the digit is 6.
		for (int i = b.length-1; i >= 0 ; i--){
			// Any non-digit character throws NumberFormatException.
			int valor = Integer.parseInt(b[i] + "");
			
			total = total + (valor*seq);
			
			logger.print("seq=" + seq);
			
			if (seq == 7)
				seq = 2;
			else seq++;
		}
		
		logger.print("total=" + total);
		
		int resto = total % 11;
		
		logger.print("resto=" + resto);
		
		int dig = 11 - resto;
		
		logger.print("digito=" + dig);
		
		// Remainder 1 gives 10, returned as "P"; remainder 0 gives 11, returned as "0".
		if (dig == 10) return "P";
		else {			
			if (dig == 11) dig = 0;
			
			return dig + "";
		}
	}

	public boolean validaDigitoVerificador(String dados, String digito){
		// The other arguments play no part in the result, so they are passed as null.
		return calculaDigitoVerificador(dados, null, null, null).equals(digito);
	}
	
	public String getDadosParaCalculoDigito(MetodoRecebimento mr,String nossoNumero,String outro2,String outro3)throws Exception{
		return mr.carteira + nossoNumero; 
	}

	public String getDVLinhaRetorno(String linha) {
		return null;
	}

	public boolean validarDVRetorno() {
		return true;
	}
	
	public String calculaDigitoVerificador(String dados) {
		return calculaDigitoVerificador(dados, null, null, null);
	}
	
}

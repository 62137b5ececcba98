/*
 * Computes a modulo 11 check digit over the carteira followed by the nosso número, logging each
 * step; validation recomputes the digit and compares the text.
 */
package financeiro.boleto.emissao;

import financeiro.manager.BancoDigitoVerificador;
import financeiro.persistencia.tables.MetodoRecebimento;

import java.sql.Date;

import swa.persistency.log.ILogger;
import swa.persistency.log.LogController;

public class BradescoDigitoVerificador implements BancoDigitoVerificador{

	ILogger logger = LogController.getInstance().getILogger();

	/**
	 * Only dados is used. For "123": 3*2 + 2*3 + 1*4 = 16, 16 % 11 = 5, and 11 - 5 = 6. A
	 * remainder of 1 gives "P", a remainder of 0 gives "0", and a non-digit character makes
	 * parseInt throw.
	 */
	public String calculaDigitoVerificador(String dados, String codigoCedente, String nossoNumero, Date dataVencimento) {

		logger.print("\nNOSSO NÚMERO: "+dados);
		int total = 0;
		int valor = 0;
		int seq = 2;
		
		// modulo 11 with weights 2..7, applied from the rightmost digit
		char[] chars = dados.toCharArray();
		for (int i = chars.length-1; i >= 0; i--) {
			
			valor = Integer.parseInt(chars[i]+"");
			total += valor * seq;
			
			logger.print("seq="+seq);
			if(seq==7){ 
				seq = 2;
			}
			else
			{
				seq++;
    		}
		}
		
		logger.print("total="+total);
		
		int resto = total % 11;
		
		logger.print("resto="+resto);
		
		int dig = 11 - resto;
		
		logger.print("digito="+dig);
		
		if(dig == 10){
			return "P";
		}
		
		if(dig == 11){
			dig = 0;
		}

		return dig+"";
	}
	
	
	@Override
	public boolean validaDigitoVerificador(String dados, String digito) {
		// The comparison is exact, so the letter digit matches only as upper-case "P".
		return this.calculaDigitoVerificador(dados, null,null, null).equals(digito);
	}
	
	@Override
	public String getDadosParaCalculoDigito(MetodoRecebimento mr, String nossoNumero, String outro2, String outro3) throws Exception {
		// The carteira digits come before the nosso número, so both are weighted together in one
		// pass.
		return mr.carteira + nossoNumero;
	}
	
	
	@Override
	public String getDVLinhaRetorno(String linha) {
		return null;
	}
	
	@Override
	public boolean validarDVRetorno() {
		return true;
	}
	
	@Override
	public String calculaDigitoVerificador(String dados) {
		
		return this.calculaDigitoVerificador(dados, null, null, null);
	}
	

}

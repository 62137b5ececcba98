/*
 * Computes a BRB check digit by modulo 11, with weights 2 to 7 repeating from the rightmost digit,
 * and logs each weight and intermediate value. The four-argument form ignores all but the digits,
 * and the other forms delegate to it.
 */
package financeiro.boleto.emissao;

import financeiro.manager.BancoDigitoVerificador;
import financeiro.persistencia.tables.MetodoRecebimento;

import java.sql.Date;

import swa.persistency.log.ILogger;
import swa.persistency.log.LogController;

public class BRBDigitoVerificador implements BancoDigitoVerificador{
	
	ILogger logger = LogController.getInstance().getILogger();

	
	public String calculaDigitoVerificador(String dados,String codigoCedente,String nossoNumero, Date dataVencimento) {
		logger.print("\nNOSSO NÚMERO: "+dados);
		
		/*
		 * Modulo 11: cada algarismo, da direita para a esquerda, e multiplicado pelos pesos
		 * 2,3,4,5,6,7, reiniciando o ciclo a cada 6 posicoes.
		 * O digito e 11 menos o resto da soma por 11; 10 resulta em "P" e 11 em 0.
		 */
			 
		int total = 0; 
		int seq = 2;   
		
		// Any character that is not a digit throws NumberFormatException. Example for "123": 3×2 +
		// 2×3 + 1×4 = 16, 16 % 11 = 5, and 11 − 5 gives "6".
		char[] b = dados.toCharArray();
		for(int i=b.length-1;i>=0;i--){
			int valor = Integer.parseInt(b[i]+"");
			
			total += (valor * seq);
			
			logger.print("seq="+ seq);
			
			if(seq == 7){
				seq = 2;
			}
			else{
				seq++;
			}
		}
		
		logger.print("total="+total);	
		int resto = total % 11;
		logger.print("resto="+resto);
		
		int dig = 11 -resto;
		logger.print("digito="+dig);
		if(dig==10){
			return "P";			
		}
		else if(dig==11){
			dig = 0;
		}
		return dig + "";
	}
	

	@Override
	public boolean validaDigitoVerificador(String dados, String digito){
		// Plain string comparison, so a lowercase "p" or a padded digit does not match.
		return calculaDigitoVerificador(dados, null, null, null).equals(digito);
	}

	@Override
	public String getDadosParaCalculoDigito(MetodoRecebimento mr, String nossoNumero, String outro2, String outro3)
			throws Exception {
		// The digits checked are the carteira followed directly by the nosso número, with no
		// padding.
		return mr.carteira+nossoNumero;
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
		return calculaDigitoVerificador(dados,null,null,null);
	}   
	
	
}

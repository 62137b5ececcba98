/*
 * Computes a modulo-11 check digit for a bank slip. The input is carteira followed by nosso
 * número, and weights 2 to 7 repeat starting from the rightmost digit. Validation recomputes the
 * digit and compares it as a string. Each step of the sum is printed through the shared logger.
 */
package financeiro.boleto.emissao;

import financeiro.manager.BancoDigitoVerificador;
import financeiro.persistencia.tables.MetodoRecebimento;

import java.sql.Date;

import swa.persistency.log.ILogger;
import swa.persistency.log.LogController;

public class UniprimeDigitoVerificador implements BancoDigitoVerificador
{
	ILogger logger = LogController.getInstance().getILogger();

	@Override
	public boolean validaDigitoVerificador( String dados, String digito )
	{
		// Only dados takes part in the calculation, so the three other arguments can be null.
		return calculaDigitoVerificador(dados,null,null,null).equals(digito);
	}
	
	// módulo 11 com pesos de 2 a 7, da direita para a esquerda
	public String calculaDigitoVerificador( String dados, String codigoCedente, String nossoNumero, Date dataVencimento )
	{
		logger.print( "\nNOSSO NÚMERO: " + dados );
		int total = 0;
		int seq = 2;
		
		char[] b = dados.toCharArray();
		
		for( int i = ( b.length - 1 ); i >= 0; i-- )
		{
			// A character that is not a digit makes parseInt throw a NumberFormatException.
			int valor = Integer.parseInt( b[i] + "" );
			
			total += (valor * seq);
			
			logger.print( "seq=" + seq );
			
			if( seq == 7 )
				seq = 2;				
			else
				seq++;
		}
		logger.print( "total=" + total );
		
		int resto = total % 11;
		
		logger.print( "resto=" + resto );
		
		int dig = 11 - resto;
		
		logger.print( "digito=" + dig );
		
		// Example: "123" gives 3*2 + 2*3 + 1*4 = 16, 16 % 11 = 5 and 11 - 5 = 6, so "6". A
		// remainder of 1 gives "P", and a remainder of 0 gives 11, which becomes "0".
		if( dig == 10 )
			return "P";
		else if( dig == 11 )
			dig = 0;
		
		return dig+"";
	}

	/**
	 * The check digit covers the carteira followed by the nosso número, and the other two
	 * arguments are ignored.
	 */
	@Override
	public String getDadosParaCalculoDigito( MetodoRecebimento mr,String nossoNumero, String outro2,String outro3 ) throws Exception
	{
		return mr.carteira + nossoNumero;
	}

	@Override
	public String getDVLinhaRetorno( String linha )
	{
		return null;
	}

	@Override
	public boolean validarDVRetorno(){
		return true;
	}

	@Override
	public String calculaDigitoVerificador( String dados ){
		return calculaDigitoVerificador(dados, null, null, null)  ;
	}
	
}

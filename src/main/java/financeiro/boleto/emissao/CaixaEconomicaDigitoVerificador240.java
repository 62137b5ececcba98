/*
 * Handles 240-position return lines by reading the digit at 56–57, returns null when the nosso
 * número at 46–56 starts with 87 or the line is null, and inherits the modulo-11 calculation.
 */
package financeiro.boleto.emissao;

import financeiro.manager.BancoDigitoVerificador;

public class CaixaEconomicaDigitoVerificador240 extends CaixaEconomicaDigitoVerificador implements BancoDigitoVerificador {

	@Override
	public String getDVLinhaRetorno(String linha) {
		if (linha != null) {
		String nosso_numero = linha.substring( 46, 56 ).trim( );
		
		// nosso número iniciado em 87 não tem DV
		if ( !nosso_numero.startsWith( "87" , 0)) {
			return linha.substring( 56, 57 ).trim( );
		}
		}
		return null;
	}

	@Override
	public boolean validarDVRetorno() {
		return true;
	}

}

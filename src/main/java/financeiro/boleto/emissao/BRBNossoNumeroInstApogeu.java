/*
 * Parses return files as BRBNossoNumero does, but returns the nosso número as the untrimmed-digit
 * twelve characters at 70–82.
 */
package financeiro.boleto.emissao;

public class BRBNossoNumeroInstApogeu extends BRBNossoNumero {
	
	@Override
	public String getNossoNumeroLinhaRetorno(String linha) {
		if(linha!=null && linha.length()>126){
			return linha.substring(70,82).trim();
		}
		return null;
	}

	
}

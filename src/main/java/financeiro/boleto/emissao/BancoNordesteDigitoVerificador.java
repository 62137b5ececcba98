package financeiro.boleto.emissao;

import financeiro.manager.BancoDigitoVerificador;
import financeiro.persistencia.tables.MetodoRecebimento;

public class BancoNordesteDigitoVerificador implements BancoDigitoVerificador{
	
	/**
	 * Example: "123" gives 3*2 + 2*3 + 1*4 = 16, remainder 5, digit 6. Empty input gives "0", and
	 * a non-digit character makes parseInt throw.
	 */
	@Override
	public String calculaDigitoVerificador(String dados) {
		 /*
		 * Modulo 11: cada algarismo, da direita para a esquerda, e multiplicado pelos pesos
		 * 2,3,4,5,6,7,8, reiniciando o ciclo.
		 * Se o resto da divisao por 11 for 0 ou 1, o DV sera 0; senao sera 11 menos o resto.
		 */
			 
		int total = 0; 
		int peso = 2;   
		
		char[] b = dados.toCharArray();
		for(int i=b.length-1;i>=0;i--){
			int valor = Integer.parseInt(b[i]+"");
			
			total += (valor * peso);
			
			if(peso == 8){
				peso = 2;
			}
			else{
				peso++;
			}
		}
		
		int resto = total % 11;
		
		if(resto == 0 || resto == 1){
			return "0";
		}
		
		return (11 - resto) + "";
	}
	
	
	
	@Override
	public boolean validaDigitoVerificador(String dados, String digito){
		return calculaDigitoVerificador(dados).equals(digito);
	}

	@Override
	public String getDadosParaCalculoDigito(MetodoRecebimento mr, String nosso_numero, String outro2, String outro3)
			throws Exception {
		// Only the nosso numero is used; the other arguments are ignored.
		return nosso_numero;
	}

	@Override
	public String getDVLinhaRetorno(String linha) {
		return null;
	}



	@Override
	public boolean validarDVRetorno() {
		return true;
	}

}

/*
 * Computes a modulo 11 check digit over the cedente code followed by the nosso número, with
 * weights 2 to 9 repeating from the rightmost digit. In return lines the digit is taken from index
 * 55 only when the line is longer than 320 characters and its code at indices 318 and 319 is not
 * "B3"; all other lines give null.
 */
package financeiro.boleto.emissao;

import financeiro.manager.BancoDigitoVerificador;
import financeiro.persistencia.tables.MetodoRecebimento;

public class SicrediDigitoVerificador implements BancoDigitoVerificador {


    // Modulo 11 com pesos de 2 a 9 da direita para a esquerda
    @Override
    public String calculaDigitoVerificador(String dados) {
		int total = 0;
		int seq = 2;
		char[] b = dados.toCharArray();
		for (int i = b.length - 1; i >= 0; i--) {
			int valor = Integer.parseInt(b[i]+"");
			total += valor * seq;
			
			if (seq == 9)
			{
				seq = 2;
			} else {
				seq++;
			}
		}
		// Example: "123" gives 3×2 + 2×3 + 1×4 = 16, remainder 5, digit 6. Remainders 0 and 1
		// would give 11 and 10, and both map to 0.
		int resto = total % 11;
		int dig = 11 - resto;
		if ((dig == 10) || (dig == 11))
		{
			dig = 0;
		}
		return dig + "";
	}
    
    @Override
    public boolean validaDigitoVerificador(String dados, String digito) {
        return calculaDigitoVerificador(dados).equals(digito);
    }

    @Override
    public String getDadosParaCalculoDigito(MetodoRecebimento mr, String nossoNumero, String outro2, String outro3) throws Exception {
		return mr.codigoCedente+nossoNumero;
	}
	@Override
	public String getDVLinhaRetorno(String linha) {
		if ((linha != null) && (linha.length() > 56))
		{
	        if (linha.length() > 320)
	        {
	            String motivoOcorrencia = linha.substring(318, 320);
	            if (!motivoOcorrencia.equals("B3"))
	            {
	                return linha.substring(55, 56).trim();
	            }
	        } 
		}
		return null;
	}
	
	@Override
	public boolean validarDVRetorno() {
		return true;
	}
	

}

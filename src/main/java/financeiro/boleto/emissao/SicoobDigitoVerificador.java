/*
 * Computes and checks one check digit by modulo 11, with weights 3, 1, 9 and 7 repeating from the
 * leftmost digit. Its input is the agency number padded to 4 digits, then the cedente code padded
 * to 10, then the nosso número. The four-argument form ignores everything but that string. In
 * return lines the digit is read from index 73.
 */
package financeiro.boleto.emissao;

import base.util.StringUtil;

import financeiro.manager.BancoDigitoVerificador;
import financeiro.persistencia.tables.MetodoRecebimento;

import java.sql.Date;

public class SicoobDigitoVerificador implements BancoDigitoVerificador {


public String calculaDigitoVerificador(String dados, String codigoCedente, String nossoNumero, Date dataVencimento) {
    	return this.calculaDigitoVerificador(dados);
	}
    
    @Override
    public boolean validaDigitoVerificador(String dados, String digito) {
        return calculaDigitoVerificador(dados,null,null,null).equals(digito);
    }
    
	@Override
    public String getDadosParaCalculoDigito(MetodoRecebimento mr, String nossoNumero, String outro2, String outro3) throws Exception {
		return StringUtil.lpad(mr.get_numeroAgencia(),4, '0') + StringUtil.lpad(mr.codigoCedente,10, '0')+ nossoNumero;
	}

	@Override
	public String getDVLinhaRetorno(String linha) {
		if (linha != null) {
			return linha.substring(73, 74);
		}
		return null;
	}
	
	@Override
	public boolean validarDVRetorno() {
		return true;
	}
	
	// Modulo 11 com pesos ciclicos 3, 1, 9, 7 da esquerda para a direita
	@Override
	public String calculaDigitoVerificador(String dados) {
		int total = 0;
		int seq = 3;
		char[] b = dados.toCharArray();
		for (int i = 0; i < b.length; i++) {
			// Any character that is not a digit throws NumberFormatException.
			int valor = Integer.parseInt(b[i]+"");
			total += valor * seq;
			
			if (seq == 3)
			{
				seq = 1;
			} else if (seq == 1)
			{
				seq = 9;
			} else if (seq == 9)
			{
				seq = 7;
			} else if (seq == 7)
			{
				seq = 3;
			}
		}
		// Example: "12" gives 1×3 + 2×1 = 5, remainder 5, digit 6. Remainders 0 and 1 both map to
		// "0".
		int resto = total % 11;
		if((resto == 0) || (resto == 1))
		{
			return "0";
		} else{
			int dig = 11 - resto;
			
			return dig + "";
		}

		
	}
}

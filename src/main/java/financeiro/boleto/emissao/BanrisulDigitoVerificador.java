/*
 * Computes Banrisul's two-digit check value for a nosso número: a modulo-10 digit, then a
 * modulo-11 digit over the data plus that first digit, both from jboleto's Banrisul helpers.
 * Validation recomputes and compares strings; return lines supply no digit and are always
 * accepted.
 */
package financeiro.boleto.emissao;

import financeiro.manager.BancoDigitoVerificador;
import financeiro.persistencia.tables.MetodoRecebimento;

import org.jboleto.bancos.Banrisul;

public class BanrisulDigitoVerificador implements BancoDigitoVerificador {

	@Override
	public boolean validaDigitoVerificador(String dados, String digito) {
		return calculaDigitoVerificador(dados).equals(digito);
	}

	@Override
	public String getDadosParaCalculoDigito(MetodoRecebimento mr,String nosso_numero, String outro2, String outro3) throws Exception {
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
	
	@Override
	public String calculaDigitoVerificador(String dados) {
		String dv1 = Banrisul.getModulo10(dados);			
	
		int dv10 = Integer.parseInt(dv1);
		int dv11 = 0;
		
		// when modulo 11 yields no digit, the modulo 10 digit is advanced and retried
		boolean invalido = true;
		while (invalido) {
			String dv2 = Banrisul.getModulo11(dados + dv10, 7);
		
			if (dv2 == null) {
				if (dv10 == 9)
					dv10 = 0;
				else	
					dv10++;
			} else {
				dv11 = Integer.parseInt(dv2);
				invalido = false;
			}		
		}
		
		// Two digits concatenated, e.g. 3 and 5 give "35"; validaDigitoVerificador compares
		// against this two-character form.
		return "" + dv10 + dv11;
	} 
	
	
}

package financeiro.boleto.emissao;

import financeiro.manager.BancoDigitoVerificador;
import financeiro.persistencia.tables.MetodoRecebimento;

import java.sql.Date;

import swa.persistency.log.ILogger;
import swa.persistency.log.LogController;

/**
 * Computes a single-digit module-11 check over the nosso número as given.
 */
public class SantanderDigitoVerificador implements BancoDigitoVerificador {
	
	ILogger logger = LogController.getInstance().getILogger();
	
	public SantanderDigitoVerificador() {}

	/**
	 * Cálculo do Dígito Verificador por módulo 11: <br>
	 * 1- Multiplique cada algarismo, da direita para a esquerda, pelos pesos
	 * 2,3,4,5,6,7,8,9 (recomeçando em 2 após o 9).<br>
	 * 2- Some os resultados das multiplicações.<br>
	 * 3- Divida a soma por 11 e subtraia o resto de 11.<br>
	 * 4- Caso o resultado seja 10 ou 11, o DV será igual a 0 (zero). Caso
	 * seja outro número, este será o DV.
	 */
	public String calculaDigitoVerificador(String dados, String codigoCedente, String nossoNumero, Date dataVencimento) {
		logger.print("\nNOSSO NÚMERO: " + dados);
		int total = 0;
		int digito = 2;
		char[] b = dados.toCharArray();
		int valor;
		// Worked example for "123": 3×2 + 2×3 + 1×4 = 16, 16 % 11 = 5, 11 − 5 = 6, so the result
		// is "6".
		for(int i = b.length-1 ; i >= 0;i--){
			// Any non-digit character throws NumberFormatException.
			valor = Integer.parseInt(b[i] + "");
			total += (valor * digito);
			if(digito == 9){
				digito = 2;
			}else{
				digito ++;
			}
		}
		int resto = total % 11;
		int dig = 11 - resto;
		logger.print("digito="+dig);
		// A remainder of 1 gives 10 and a remainder of 0 gives 11. Both map to 0.
		if(dig==10)
			dig =0;
		if(dig==11){
			dig = 0 ;
		}
		return dig+"";

	}

	public boolean validaDigitoVerificador(String dados, String digito) {
		// The expected digit must be exactly one character, "0" to "9", with no padding.
		return (calculaDigitoVerificador(dados, null, null, null).equals(digito) ? true : false);
	}

	public String getDadosParaCalculoDigito(MetodoRecebimento mr, String nossoNumero, String outro2, String outro3) throws Exception {
		// Only nossoNumero is used. The other arguments are ignored.
		return nossoNumero;
	}

	public String getDVLinhaRetorno(String linha) {
		return null;
	}

	public boolean validarDVRetorno() {
		return true;
	}

	@Override
	public String calculaDigitoVerificador(String dados) {
		return this.calculaDigitoVerificador(dados, null, null, null);
	}
}

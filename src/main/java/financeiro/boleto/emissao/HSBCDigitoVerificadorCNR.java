/*
 * Computes the two check digits of an HSBC CNR number. getDadosParaCalculoDigito joins the number
 * and the method's second and third sequences with dots. calculaDigitoVerificador splits them back
 * and takes a modulo-11 digit of the number. It adds the second sequence to number + digit + third
 * sequence, digit by digit, and takes a second modulo-11 digit of that sum.
 */
package financeiro.boleto.emissao;

import base.util.StringUtil;

import financeiro.persistencia.tables.MetodoRecebimento;

public class HSBCDigitoVerificadorCNR extends HSBCDigitoVerificador {
	@Override
	public String calculaDigitoVerificador(String dados) {
		synchronized (dados) {
			// Needs at least three dot-separated parts, in the order written by
			// getDadosParaCalculoDigito; fewer parts throw ArrayIndexOutOfBoundsException.
			String[] composicao = dados.split("\\.");
			String pagador = composicao[0];
			String beneficiario = composicao[1];
			String identificador = composicao[2];
			String dv1 = this.calculoModulo11Peso2a9(pagador);
			System.out.println("\ndv1 " + dv1);
			
			String pagadorStep2 = pagador + dv1 + identificador;
			// pad the beneficiario with zeroes to the left
			// up to the size of pagadorStep2
			String tmpBeneficiario = StringUtil.lpad(beneficiario, pagadorStep2.length() - beneficiario.length() + beneficiario.length(), '0');
			// digit by digit sum, from right to left, with carry
			String pagadorStep3 = "";
			int sobra = 0;
			for(int i = pagadorStep2.length() - 1; i >= 0; i--) {
				int a = Integer.parseInt(pagadorStep2.charAt(i) + "");
				int b = Integer.parseInt(tmpBeneficiario.charAt(i) + "");
				int valor = a + b + sobra;
				if(valor >= 10) {
					// A digit pair plus carry is at most 19, so the second character equals valor
					// minus 10: 8 + 5 + 1 = 14 keeps 4 and carries 1.
					valor = Integer.parseInt(new String(valor + "").charAt(1) + "");
					sobra = 1;
				} else {
					sobra = 0;
				}
				pagadorStep3 = valor + pagadorStep3;
			}
			String dv2 = this.calculoModulo11Peso2a9(pagadorStep3);
			System.out.println("dv2 " + dv2);
			return dv1 + identificador + dv2;
		}
	}
	@Override
	public String getDadosParaCalculoDigito(MetodoRecebimento metodo, String nossoNumero, String outro2, String outro3) throws Exception {
		return nossoNumero + "." + metodo.getSequencia2() + "." + metodo.getSequencia3();
	}
	
	public String calculoModulo11Peso2a9(String dados) {
		System.out.println("----------------------");
		System.out.println(dados);
		int total = 0;
		// Weights cycle 9, 8, ..., 2 starting from the rightmost digit: "12" sums 2*9 + 1*8 = 26,
		// remainder 4.
		int seq = 9;
		char[] b = dados.toCharArray();
		String nums = "";
		String pesos = "";
		String tots = "";
		for(int i = b.length - 1; i >= 0; i--) {
			int valor = Integer.parseInt(b[i] + "");
			System.out.println("valor " + valor + " * seq " + seq + " = " + (valor * seq));
			total = total + (valor * seq);
			nums = " " + valor + "   " + nums;
			pesos = "x" + seq + "   " + pesos;
			tots = (valor * seq) + " + " + tots;
			if(seq == 2) {
				seq = 9;
			} else {
				seq--;
			}
		}
		System.out.println(nums);
		System.out.println(pesos);
		System.out.println(tots);
		System.out.println("total: " + total);
		int resto = total % 11;
		System.out.println("resto = " + resto);
		// Remainders 0 and 10 both map to "0", which keeps the result to one digit.
		if((resto == 0) || (resto == 10))
			return "0";
		System.out.println("----------------------");
		return "" + resto;
	}
	
}

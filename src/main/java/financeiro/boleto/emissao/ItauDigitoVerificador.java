/*
 * Computes and checks Itaú check digits through JBoleto. getDadosParaCalculoDigito builds the
 * digit string for a receiving method, calculaDigitoVerificador derives the digit from that
 * string, and getDVLinhaRetorno reads the bank's digit from a return line.
 */
package financeiro.boleto.emissao;

import base.util.StringUtil;

import financeiro.manager.BancoDigitoVerificador;
import financeiro.persistencia.tables.MetodoRecebimento;

import org.jboleto.JBoletoBean;

public class ItauDigitoVerificador implements BancoDigitoVerificador
{
    public String calculaDigitoVerificador(String dados)
    {
        JBoletoBean jbb = new JBoletoBean();
        String digito = jbb.getDigitoCampo(dados, 1);
        // Keeps only the last character of what getDigitoCampo returns, so the result is a single
        // character.
        digito = digito.substring(digito.length() - 1, digito.length());
        return digito;
    }

    public boolean validaDigitoVerificador(String dados, String digito)
    {
        return calculaDigitoVerificador(dados).equals(digito);
    }

    public boolean validarDVRetorno()
    {
        return true;
    }

    public String getDVLinhaRetorno(String linha)
    {
        if (linha != null)
        {
            // The digit is the single character at column 93.
            return linha.substring(93, 94).trim();
        }
        return null;
    }

    public String getDadosParaCalculoDigito(MetodoRecebimento mr, String nossoNumero, String outro2, String outro3) throws Exception
    {
		    // Wallets 126, 131, 145, 150 and 168 use wallet plus number only; every other wallet
		    // is also prefixed with agency and account before StringUtil.retiraFormatacao.
		    if(mr.getCarteira().toString().equals("126") || mr.getCarteira().toString().equals("131") || mr.getCarteira().toString().equals("145") || mr.getCarteira().toString().equals("150") || mr.getCarteira().toString().equals("168"))
		   	return StringUtil.retiraFormatacao(mr.carteira + nossoNumero);
		else
        	return StringUtil.retiraFormatacao(mr.get_numeroAgencia() + mr.get_numeroConta() + mr.carteira + nossoNumero);
    }
}

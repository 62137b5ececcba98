/*
 * Builds a fixed-width BRB boleto remittance file and allocates its sequence number and file name.
 * gerarConfigRemessa increments and persists the MetodoRecebimento remittance counter, then
 * returns a Remessa holding it. gerarArquivoRemessa writes one header line, then one linhaDetalhe
 * line per boleto, each ending in CRLF, with no trailer. The instance field registro is shared by
 * header and every detail call. getCampoLivre derives the 12-character free field from a modulo-10
 * digit and a modulo-11 digit.
 */
package financeiro.boleto.remessa;

import base.persistencia.tables.permissoes.Usuario;
import base.util.StringUtil;

import financeiro.persistencia.tables.BoletoRemessa;
import financeiro.persistencia.tables.MetodoRecebimento;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Objects;

import jdaap.gui.components.data.DateUtil;

import org.jboleto.remessa.Remessa;

import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;
import swa.persistency.manager.ObjectManagerServerCache;

public class BRBRemessa400 extends AbstractArquivoRemessa{

	/**
	 * Incremented by header and by each linhaDetalhe; nothing here resets it, so a reused instance
	 * keeps counting from its previous value.
	 */
	int registro = 0;
	
	@Override
	public Boolean utilizaHeader() {
	
		return true;
	}

	/**
	 * Walks the digits right to left with weights 2,1,2,1… and sums each product's digits; e.g.
	 * "12" gives 2×2=4 plus 1×1=1, sum 5, check digit 5.
	 */
	private String getModulo10(String campo ) {
	    int multiplicador = 2;
	    int multiplicacao = 0;
		int soma_campo = 0;
	    for (int i = campo.length(); i > 0; i--)
	    {
	    	multiplicacao = Integer.parseInt( campo.substring(i - 1, i) ) * multiplicador;
	        if (multiplicacao >= 10) 
	        {
	        	multiplicacao = Integer.parseInt( String.valueOf(multiplicacao).substring(0, 1) ) + Integer.parseInt( String.valueOf(multiplicacao).substring(1, 2) );
	        }
	        soma_campo += multiplicacao;
	        if (multiplicador == 1) 
	        {
		        multiplicador = 2;
	        } 
	        else 
	        {
		        multiplicador = 1;
	        }
	    }
	    
	    // A sum that is a multiple of 10 yields 10 here, which becomes 0; e.g. "123" sums
	    // 6+2+2=10, so the digit is 0.
	    int dac = 10 - (soma_campo % 10);
	    
	    if (dac > 9) 
	    {
	    	dac = 0;
	    }
	    
	    return Integer.valueOf(dac).toString();
	}

	/**
	 * Weights cycle 2,3,4,5,6,7 from the rightmost digit; every character must be a decimal digit
	 * or parseInt throws.
	 */
	private String getDVModulo11BR(String campo)
	{
		int total = 0;
		int seq =  2;
		char [] b = campo.toCharArray();
		for (int i = b.length-1; i >= 0; i--)
		{
			int valor = Integer.parseInt(b[i]+"");
			total += (valor*seq);
			if(seq == 7)
			{
				seq = 2;
			}
			else
			{
				seq++;
			}
		}

		// Retorno será:
		// 0  - resto igual a 0
		// -1 - resto igual a 1
		// (11-resto) - demais casos
		int resto = total / 11;
		// total minus (total/11)×11 is the remainder; e.g. "123" gives 6+6+4=16, remainder 5,
		// returned as 11−5=6.
		int mult = (resto*11);
		int dv = total - mult;
		if (dv == 0)
		{
			return String.valueOf(0);
		}
		else if(dv == 1)
		{
			return String.valueOf(-1);
		}
		else
		{
			return String.valueOf(11-dv);
		}
	}
	
	/**
	 * When each value fits its width, the 23 characters plus the two check digits make 25, of
	 * which only the last 12 are returned.
	 */
	private String getCampoLivre(BoletoRemessa br)
	{
		String campoLivre = "";
		campoLivre += "000"; //(001-003) - Zeros
		campoLivre += StringUtil.lpad(br.getAgencia(), 3, '0'); //(004-006) - Código da Agência Beneficiária 
		campoLivre += StringUtil.lpad(br.getConta(), 7, '0'); //(007-013) - Número da Conta Corrente 
		campoLivre += "1"; //(014-014) - Fixo 1
		campoLivre += StringUtil.lpad(br.getNossoNumero(), 6, '0');
		campoLivre += "070"; //(021-023) - Número da Carteira de Cobrança 
		
		//Os campos de DV podem ser zero no caso de zero mod 10 ou modulo 11
		String d1 = getModulo10(campoLivre);
		String d2 = getDVModulo11BR(campoLivre+d1);
        System.out.println("### "+campoLivre+" "+d1+" "+d2);
		// A remainder of 1 has no valid modulo-11 digit, so the first digit is advanced (9 wraps
		// to 0) and the second recomputed until it is not "-1".
		while (d2.equals("-1"))
		{
			if(Integer.parseInt(d1)+1 == 10){
				d1 = "0";
			}else{
				d1 = new Integer(Integer.parseInt(d1)+1).toString();
			}
			d2 = getDVModulo11BR(campoLivre+d1);
	        System.out.println("*** "+campoLivre+" "+d1+" "+d2);
		}
		
		campoLivre += d1; //(024-024) - Primeiro DV do campo livre
		campoLivre += d2; //(025-025) - Segundo DV do campo livre
		
		// Drops the leading 13 characters (zeros, agency, account), leaving "1", nosso número,
		// "070" and both check digits.
		return campoLivre.substring(13);
	}
	
	/**
	 * Appends the detail fields in fixed order, each padded to its width; registro is advanced but
	 * not written into this line.
	 */
	@Override
	public String linhaDetalhe(Object boleto, Remessa remessa, boolean isRemessaAlteracao) throws GenericException {
		
		registro ++;
		BoletoRemessa br = (BoletoRemessa) boleto;
		MetodoRecebimento mr = (MetodoRecebimento) remessa.getMetodoRecebimento();
		
		String line = "";
		
		// Any payer type other than "FISICA" takes the CNPJ; formatting is stripped so only the
		// digits are padded.
		String cpf = "FISICA".equals(br.getTipoPagador()) ? br.getCpf() : br.getCnpj();
		cpf = StringUtil.retiraFormatacao(cpf);
		
		line += "01";
		// Agency, account and account digit are concatenated before left-padding with zeros to 10.
		line += StringUtil.lpad(mr.get_numeroAgencia()+mr.get_numeroConta()+mr.get_dvConta(), 10, '0'); // conta do cedente
		line += StringUtil.rpad(cpf, 14, ' '); // cpf/cnpj do sacado
		line += StringUtil.rpad(StringUtil.removeAcentos(br.getNome()).toUpperCase()+"", 35, ' '); // nome do sacado
		line += StringUtil.rpad(StringUtil.removeAcentos(br.getLogradouro()+" "+Objects.toString(br.getNumero(), "")+" "+Objects.toString(br.getComplemento(), "")).toUpperCase(), 35, ' '); // Endereço do sacado
		line += StringUtil.rpad(StringUtil.removeAcentos(br.getCidade()).toUpperCase(), 15, ' '); // cidade do sacado
		line += StringUtil.rpad(br.getUf(), 2, ' '); // estado do sacado
		line += StringUtil.rpad(br.getCep(), 8, '0'); // cep do sacado
		line += ("FISICA".equals(br.getTipoPagador()) ? "1" : "2"); // identificacao do outro pagador - 1 fisica 2 juridica
		
		line += StringUtil.rpad(br.getIdBoleto()+"", 13, ' '); // identificacao do boleto padrao cedente
		line += StringUtil.rpad(mr.getCarteira(), 1, ' '); // varicao carteira
		line += ""+DateUtil.getDataFormat(br.getDataDocumento(), "ddMMyyyy"); // data de geracao
		line += "21";
		line += "0"; // fator cobrança flex
		line += "0"; // protesto
		line += "02"; // codigo de moeda
		line += "070"; // codigo da carteira
		line += StringUtil.lpad(mr.get_numeroAgencia(), 4, '0'); // agencia do cedente
		line += StringUtil.rpad(StringUtil.removeAcentos(br.getCidade()).toUpperCase(), 30, ' '); // local de onde é emitido o boleto
		line += ""+DateUtil.getDataFormat(br.getDataVencimento(), "ddMMyyyy"); // data de vencimento
		// Two-decimal formatting with the separator removed gives the amount in cents; e.g. 123.4
		// becomes "12340", padded to "00000000012340".
		line += StringUtil.lpad(String.format("%.2f", br.getValorBoleto()).replace(".", "").replace(",", ""), 14, '0'); // valor do boleto
		line += StringUtil.lpad(getCampoLivre(br), 12, '0'); // campo livre [1+NOSSONUMERO+CARTEIRA+MODULO10+MODULO11 DO CAMPOLIVRE]
		// The interest type follows getValorJurosDia, while the amount below follows getValorJuros
		// and is always the fixed value "…100", not the boleto's own figure.
		line += (br.getValorJurosDia()!=null && br.getValorJurosDia().doubleValue() > 0 ? "51" : "00"); // tipo de juros
		
		if(br.getValorJuros()!=null && br.getValorJuros() > 0)
		{
			line += "00000000000100"; // juros
		}
		else
		{
			line += "00000000000000"; // juros
		}
		
		line += "00000000000000"; // iof
		line += (br.getValorDescontos()!=null && br.getValorDescontos().doubleValue() > 0 ? "53" : "00"); // tipo de desconto
		
		if(br.getDataDesconto()!=null)
		{
			Date d = br.getDataDesconto();
			
			// When compareOnlyDates returns 1 for the document date against the discount date, the
			// document date is written in place of the discount date.
			if(DateUtil.compareOnlyDates(br.getDataDocumento(),d) == 1)
			{
				line += ""+DateUtil.getDataFormat(br.getDataDocumento(), "ddMMyyyy"); // data desconto
			}
			else
			{
				line += ""+DateUtil.getDataFormat(d, "ddMMyyyy"); // data desconto
			}
		}
		else
		{
			line += "00000000"; // data desconto
		}
		
		if(br.getValorDescontos()!=null && br.getValorDescontos() > 0)
		{
			line += StringUtil.lpad(String.format("%.2f", br.getValorDescontos()).replace(".", "").replace(",", ""), 14, '0'); // desconto  
		}
		else
		{
			line += "00000000000000"; // desconto  
		}
		
		// With no protest days configured, code "00" and "00" days are written; otherwise code
		// "03" and the days left-padded to two digits.
		line += (mr.getDiasProtesto()==null ? "00" : "03");
		if(mr.getDiasProtesto()!=null)
		{
			line += StringUtil.lpad(mr.getDiasProtesto().toString(), 2, '0'); // quantidade de dias para protesto 
		}
		else
		{
			line += "00"; // quantidade de dias para protesto 
		}
		line += "94";
		line += "30";
		line += "00200";
		line += StringUtil.rpad(StringUtil.removeAcentos(mr.getCedente()).toUpperCase()+"", 40, ' '); // nome do cedente
		line += brancos(40);
		line += brancos(29);
		line += brancos(3);
		
		System.out.println(line+"\n length: "+line.length());
		return line;
	}
	
	/**
	 * The counter is changed on mr before om.update, so if the update fails the in-memory value
	 * stays incremented while null is returned.
	 */
	@Override
	public Remessa gerarConfigRemessa(Object objeto, Usuario usuario)
	{
		MetodoRecebimento mr = (MetodoRecebimento) objeto;
		
		Remessa remessa = new Remessa();
		remessa.setCodigoEmpresa(mr.getSequencia2());
		remessa.setNomeEmpresa(mr.getCedente());
		remessa.setMetodoRecebimento(mr);
		
		try
		{
			// A non-numeric or null sequence makes parseLong throw, which the catch below turns
			// into a null result.
			long seq = Long.parseLong(mr.getSequencia3());
			seq++;
			mr.setSequencia3(String.valueOf(seq));
			ObjectManager om = ObjectManagerServerCache.getInstance().getInstance(ObjectManager.class);
			om.update(mr , usuario);
			remessa.setNumeroSequencialRemessa(String.valueOf(seq));
			String diaMes = new SimpleDateFormat("ddMM").format(Calendar.getInstance().getTime());
			// E.g. on 15 March with a stored sequence of "7": the sequence becomes 8 and the name
			// is "CB150308.REM".
			remessa.setFileName("CB"+diaMes+StringUtil.lpad(mr.getSequencia3(), 2, '0')+".REM");
		}
		catch( Exception e )
		{
			e.printStackTrace();
			return null;
		}
		
		return remessa;
	}	
	
	/**
	 * Concatenates the fixed "DCB", "001" and "075" codes, the 10-digit account, the current date
	 * and time, and the running registro.
	 */
	@Override
	public String header(Remessa remessa) {
		
		registro ++;
		
		MetodoRecebimento mr = (MetodoRecebimento) remessa.getMetodoRecebimento();
		
		String line = "";
		
		line += "DCB";
		line += "001"; //Indicador de Crédito
		line += "075";
		line += StringUtil.lpad(mr.get_numeroAgencia()+mr.get_numeroConta()+mr.get_dvConta(), 10, '0');  
		line += DateUtil.getDataFormat(Calendar.getInstance().getTime(), "yyyyMMdd");
		line += DateUtil.getDataFormat(Calendar.getInstance().getTime(), "HHmmss");
		// On a fresh instance the header is the first call, so this prints "000001".
		line += StringUtil.lpad(""+registro, 6, '0');
		
		return line;
	}
	
	/**
	 * Null file or boleto list is rejected before anything is built; each boleto must be a
	 * BoletoRemessa or the cast in linhaDetalhe fails.
	 */
	@Override
	public void gerarArquivoRemessa(File file, ArrayList boletos, Remessa remessa, boolean isRemessaAlteracao) throws GenericException {
		
		if (file == null)
		{
			throw new GenericException("O caminho do arquivo deve ser informado para geração do arquivo de remessa.");
		}
	
		if (boletos == null)
		{
			throw new GenericException("Nenhum boleto informado para geração do arquivo de remessa.");
		}
		
		// Reset so that content from an earlier call on the same instance is not written again.
		arquivo = "";
		
		if( this.utilizaHeader() )
		{
			arquivo += this.header(remessa)+"\r\n";
		}
		
		for (Iterator it = boletos.iterator(); it.hasNext();) 
		{
			Object object = it.next();
			arquivo += this.linhaDetalhe(object, remessa, isRemessaAlteracao)+"\r\n";
		}
		
		// ISO-8859-1 writes each character as a single byte, so a line's byte count equals its
		// character count.
		try (FileWriter out = new FileWriter(file.getPath(), java.nio.charset.StandardCharsets.ISO_8859_1))
		{
		    out.write(arquivo);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			throw new GenericException("Erro ao gravar o arquivo de remessa.");
		}		
	}
	
	/**
	 * Returns null; gerarArquivoRemessa in this class does not call it and writes no trailer line.
	 */
	@Override
	public String footer(Remessa remessa) {
		return null;
	}
}

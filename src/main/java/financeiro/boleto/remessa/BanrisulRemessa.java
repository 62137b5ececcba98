/*
 * Writes the lines of a bank collection remittance file: a header, detail lines, message lines and
 * a trailer. Every builder increments the shared registro counter and ends its line with it as six
 * digits, so lines must be requested in file order. Detail lines also add each boleto value to
 * totalBoletos, which the trailer prints. gerarConfigRemessa first advances and saves the
 * remittance sequence used for the file name; neither counter is reset by the class, so one
 * instance serves one file.
 */
package financeiro.boleto.remessa;

import base.beansutils.FinanceiroUtil;
import base.persistencia.tables.permissoes.Usuario;
import base.util.StringUtil;

import financeiro.persistencia.tables.BoletoRemessa;
import financeiro.persistencia.tables.MetodoRecebimento;
import financeiro.persistencia.tables.TransacaoEncargo;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import jdaap.gui.components.data.DateUtil;

import org.jboleto.remessa.Remessa;

import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;
import swa.persistency.manager.ObjectManagerServerCache;

public class BanrisulRemessa
    extends AbstractArquivoRemessa
{
 /**
  * Record number shared by header, detail, message and trailer lines; incremented before each line
  * is built.
  */
 int registro = 0;
 /**
  * Sum of detail boleto values, rounded to two decimals on each addition.
  */
 private Double totalBoletos = new Double(0.0);
	
 public Boolean utilizaHeader()
 {
    return true;
 }
  
 /**
  * Fields are fixed-width; changing one length shifts every later field on the line.
  */
 public String linhaDetalhe(Object boleto,Remessa remessa,boolean isRemessaAlteracao)
 throws GenericException
 {
		registro++;
		
		BoletoRemessa br = (BoletoRemessa)boleto;
    MetodoRecebimento mr = (MetodoRecebimento) remessa.getMetodoRecebimento();
    
    String line = "";
		line += "1";
		line += StringUtil.rpad("", 16, ' ');
		// Agency in 4 digits followed by the cedente code in 9, the same 13 characters used in the
		// header and message lines.
		line += StringUtil.lpad(mr.get_numeroAgencia(), 4, '0') + StringUtil.lpad(mr.getCodigoCedente(), 9, '0');
		line += StringUtil.rpad("", 7, ' ');
		line += StringUtil.rpad(br.getIdBoleto().toString(), 25, ' ');
		// Nosso número with its check digit appended, padded to 10 zeros.
		line += StringUtil.lpad( br.getNossoNumero() + br.getDigitoVerificador(), 10, '0');
		line += StringUtil.rpad("", 32, ' ');
    line += StringUtil.rpad("", 3, ' ');
    line += mr.getCarteira() ;
    line += "01";
    line += StringUtil.lpad(br.getIdBoleto()+"",10,' ');
    line += DateUtil.getDataFormat(br.getDataVencimento(), "ddMMyy");
    
    // Value in cents: the default-locale decimal separator, dot or comma, is removed, so 250.00
    // becomes 25000, padded to 13 digits.
    line += StringUtil.lpad(String.format("%.2f", br.getValorBoleto()).replace(".","").replace(",",""), 13, '0');
    totalBoletos = FinanceiroUtil.soma(totalBoletos,br.getValorBoleto(),2);
    line += "041";//numero do banco
    line += StringUtil.rpad("", 5, ' ');
    line += StringUtil.lpad(mr.getSequencia4(), 2, '0');//Código do Cliente, fornecido pelo BANRISUL
    line += "N";//Valor padrão “N” (sem registro)
    line += DateUtil.getDataFormat(br.getDataDocumento(), "ddMMyy");
    // Multa code only when the value is positive; the percentage itself goes in a later field.
    line += br.getValorMulta() != null && br.getValorMulta() > 0 ? "18" : "00" ;
    
    line += "00";//codigo de moeda “00” default
    line += "0";//tipo de juros (segue vencimento) aceito somente “0”
    // Zero interest still enters this branch and comes out as zeros through the value format.
    if(br.getValorJuros() != null && br.getValorJuros() >= 0)
    {
      // Only DIA and MES periods write the interest value in the 12-digit field; any other period
      // writes zeros.
      if(br.getValorJurosPeriodo().equals(TransacaoEncargo.DIA))
        line += StringUtil.lpad(String.format("%.2f", br.getValorJuros()).replace(".","").replace(",",""), 12, '0');
      else if(br.getValorJurosPeriodo().equals(TransacaoEncargo.MES))
      {
        // A monthly rate is turned into a daily one by dividing by 30: 3.00 gives 0.10, written
        // 000000000010.
        line += StringUtil.lpad(String.format("%.2f", FinanceiroUtil.divide(br.getValorJuros(),30,2)).replace(".","").replace("," , ""), 12,'0');
      }
      else
        line += StringUtil.lpad("", 12,'0');
    }
    else
      line += StringUtil.lpad("", 12,'0');
    // With any discount value, zero included, the due date is used as the discount deadline.
    if(br.getValorDescontos() != null && br.getValorDescontos() >= 0)
    {
      line += new SimpleDateFormat("ddMMyy").format(br.getDataVencimento());
      line += StringUtil.lpad(String.format("%.2f", br.getValorDescontos()).replace(".","").replace(",",""), 13, '0');
    }
    else
    {
      line += StringUtil.lpad("", 6, '0');//sem data para dar desconto
      line += StringUtil.lpad("", 13, '0');//sem ipi = sem desconto
    }
    line += StringUtil.lpad("", 13, '0');//valor iof =0
    line += StringUtil.lpad("", 13, '0');//abatimento = 0
    // Payer type: a CPF that is non-empty after removing formatting wins with 01, else a non-empty
    // CNPJ gives 02, else 99.
    if(br.getCpf() != null && !"".equals(StringUtil.retiraFormatacao(br.getCpf())))
    {
      line += "01";
    }
    else if(br.getCnpj() != null && !"".equals(StringUtil.retiraFormatacao(br.getCnpj())))
    {
      line += "02";
    }
    else
    {
      line += "99";
    }
    // The number field follows the same precedence, falling back to the CNPJ whenever no CPF is
    // present.
    if(br.getCpf() != null && !"".equals(StringUtil.retiraFormatacao(br.getCpf())))
    {
      line += StringUtil.lpad(StringUtil.retiraFormatacao(br.getCpf()), 14, '0');
    }
    else
    {
      line += StringUtil.lpad(StringUtil.retiraFormatacao(br.getCnpj()), 14, '0');
    }
    // Name with accents replaced and underscores turned into spaces, padded to 35.
    line += StringUtil.rpad(StringUtil.trocaAcentuacao(br.getNome()).replace("_", " "), 35, ' ');
    line += StringUtil.rpad("",5,' ');
    if(br.getLogradouro() != null)
    {
      String numero = br.getNumero() != null ? "-" + br.getNumero() : "";
      String bairro = br.getBairro() != null ? "," + StringUtil.trocaAcentuacao(br.getBairro()).replace("_", " "): "";
      String endereco = StringUtil.trocaAcentuacao(br.getLogradouro()).replace("_", " ");
      String logradouro = numero + bairro;
      // Overflow past 40 characters is cut from the street name so the number and district suffix
      // survive: a street 35 long plus suffix -123,CENTRO (11) gives 6, keeping 29 street
      // characters.
      int limite = logradouro.length() + endereco.length() - 40;
      if(limite > 0)
      {
        line += StringUtil.rpad(endereco.substring(0,endereco.length() - limite) + logradouro,40,' ');        
      }
      else
      {
        line += StringUtil.rpad(endereco + logradouro,40,' ');        
      }
    }
    else
    {
      line += StringUtil.rpad("", 40, ' ');//logradouro e numero
    }
    line += StringUtil.rpad("",7,' ');//bairro
    if(br.getValorMulta() != null)
    {
      // Multa as a percentage with one decimal and no separator: 2.00 on 100.00 is 2.0, written
      // 020.
      double taxa = br.getValorMulta() / (br.getValorBoleto() / 100);
      line += StringUtil.lpad(String.format("%.1f",taxa).replace(".","").replace(",",""),3,'0');
    }
    else
    {
    	line += "000";
    }
    line += "01";//cod sacador avalista
    if(br.getCep() != null)
    {
      // CEP reduced to digits and padded to 8 zeros.
      line += StringUtil.lpad(StringUtil.retiraFormatacao(br.getCep()).replace("-","").replace(".",""), 8, '0');
    }
    else
    {
      line += StringUtil.lpad("", 8, '0');
    }
    if(br.getCidade() != null)
    {
      line += StringUtil.rpad(StringUtil.removeAcentos(br.getCidade()), 15, ' ');
    }
    else
    {
      line += StringUtil.rpad("", 15, ' ');
    }
    if(br.getUf() != null)
    {
      line += StringUtil.rpad(br.getUf(), 2, ' ');
    }
    else
    {
      line += StringUtil.rpad("", 2, ' ');
    }
    line += "    ";//aceita e data de emissao do jurus para mora
    line += " ";//codigo do bloqueio
    line += StringUtil.lpad("", 13, ' ');//codigo do banco do bloqueto de cobranca
    line += "00";//tipo de cobranca
    line += StringUtil.rpad("",23,' ');
    line += StringUtil.lpad(registro + "", 6, '0');
    return line;
  }
  /**
   * Message record for a boleto; it takes the next record number, so message lines share the
   * numbering with detail lines. The three 90-character message fields, each behind a one-space
   * flag, are written blank.
   */
  public String linhaMesagem(Object boleto,Remessa remessa)
  {
    registro++;
    BoletoRemessa br = (BoletoRemessa)boleto;
    MetodoRecebimento mr = (MetodoRecebimento) remessa.getMetodoRecebimento();
    String line = "";
    line += "1";
    line += "02";
    // Cedente CNPJ without formatting, or zeros when it is null.
    line += StringUtil.lpad( br.getCnpjCedente() != null ? StringUtil.retiraFormatacao(br.getCnpjCedente()) : "",14,'0');
    line += StringUtil.lpad(mr.get_numeroAgencia(), 4, '0') + StringUtil.lpad(mr.getCodigoCedente(), 9, '0');
    line += StringUtil.rpad("",7,' ');
    line += StringUtil.rpad(br.getIdBoleto().toString(), 25, ' ');
    line += StringUtil.lpad( br.getNossoNumero() ,10,'0');
    line += StringUtil.rpad("",35,' ');
    line += "1";//informacao ou mensagem
    line += "98";//mensagem livre
    line += " ";
    line += StringUtil.rpad("",90,' ');
    line += " ";
    line += StringUtil.rpad("",90,' ');
    line += " ";
    line += StringUtil.rpad("",90,' ');
    line += StringUtil.rpad("",11,' ');
    line += StringUtil.lpad(registro + "",6,'0');
    return line ;
  }
  /**
   * Trailer; totalBoletos is only complete after every detail line, and this is the only line that
   * appends a CR LF terminator.
   */
  public String footer(Remessa remessa)
  {
    registro++;
    String line = "";
    line += "9";
    line += StringUtil.rpad("",26,' ');    
    // Total formatted like the detail values: 1500.75 becomes 150075, padded to 13.
    line += StringUtil.lpad(String.format("%.2f", totalBoletos).replace(".","").replace(",",""),13,'0');
    line += StringUtil.rpad("",354,' ');    
    line += StringUtil.lpad(""+registro,6,'0');
    line += "\r\n";
    return line;
  }
  
  /**
   * Parses sequencia3, increments it, stores and saves it, then uses it for the Remessa number and
   * for the file name: CB, day, month and the sequence in at least two digits, ending in .REM.
   */
  public Remessa gerarConfigRemessa(Object objeto,Usuario usuario)
  {
    MetodoRecebimento mr = (MetodoRecebimento)objeto;
    Remessa remessa = new Remessa();
    remessa.setCodigoEmpresa(mr.getSequencia2());
    remessa.setNomeEmpresa(mr.getCedente());
    remessa.setMetodoRecebimento(mr);
    try 
    {
      int seq = Integer.parseInt(mr.getSequencia3());
      seq++;
      mr.setSequencia3(String.valueOf(seq));
      ObjectManager om = ObjectManagerServerCache.getInstance().getInstance(ObjectManager.class);
      om.update(mr, usuario);
      remessa.setNumeroSequencialRemessa(String.valueOf(seq));
      String diaMes = new SimpleDateFormat("ddMM").format(Calendar.getInstance().getTime());
      remessa.setFileName("CB"+diaMes+StringUtil.lpad(mr.getSequencia3(),2,'0')+".REM");
    }
    catch (Exception e) 
    {
      // Failures, a non-numeric sequencia3 included, are printed and return null; a failed update
      // leaves the incremented value in memory.
      e.printStackTrace();
      return null;
    }
    return remessa;
  }

  /**
   * Header; as the first line built it must take record number 000001.
   */
  public String header(Remessa remessa)
  {
    registro++;
    MetodoRecebimento mr = (MetodoRecebimento) remessa.getMetodoRecebimento();
    
    String line = "";
    line += "01REMESSA";
    line += StringUtil.rpad("", 17, ' ');
    line += StringUtil.lpad(mr.get_numeroAgencia(), 4, '0') + StringUtil.lpad(mr.getCodigoCedente(), 9, '0');
    line += StringUtil.rpad("",7,' ');
    line += StringUtil.rpad(StringUtil.retiraFormatacao(mr.getCedente()),30,' ');
    line += "041BANRISUL";
    line += StringUtil.rpad("", 7, ' ');
    line += new SimpleDateFormat("ddMMyy").format(Calendar.getInstance().getTime());
    line += StringUtil.rpad("",9,' ');
    // Carteiras R, S and X get 0808 here and P two fields later; any other carteira gets blanks.
    if(mr.getCarteira().equals("R") || mr.getCarteira().equals("S") || mr.getCarteira().equals("X"))
    {
      line += "0808";
    }
    else
    {
      line += StringUtil.rpad("", 4, ' ');
    }
    line += StringUtil.rpad("",1,' ');
    if(mr.getCarteira().equals("R") || mr.getCarteira().equals("S") || mr.getCarteira().equals("X"))
    {
      line += "P";
    }
    else
    {
      line += " ";
    }
    line += StringUtil.rpad("",1,' ');
    if(mr.getCarteira().equals("R") || mr.getCarteira().equals("S") || mr.getCarteira().equals("X"))
    {
      line += StringUtil.rpad("",10,' ');
    }
    else
    {
      line += StringUtil.rpad("",10,' ');
    }
    line += StringUtil.rpad("",268,' ');
    line += StringUtil.lpad(""+registro, 6, '0');
    return line;
  }
}

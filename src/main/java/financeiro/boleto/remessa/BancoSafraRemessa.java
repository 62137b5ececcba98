/*
 * Builds the fixed-width lines of a bank collection remittance file: a header, one detail line per
 * boleto and a trailer. The three line builders share the instance counters registro, quantidade
 * and valorTotal, and the class never resets them, so one instance serves one file. Calls must
 * come in order: header, then linhaDetalhe for each boleto, then footer. gerarConfigRemessa runs
 * first, advancing and saving the remittance sequence that every line ends with.
 */
package financeiro.boleto.remessa;

import base.beansutils.FinanceiroUtil;
import base.persistencia.tables.permissoes.Usuario;
import base.util.StringUtil;
import base.util.validate.Validate;

import financeiro.persistencia.tables.BoletoRemessa;
import financeiro.persistencia.tables.MetodoRecebimento;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import jdaap.gui.components.data.DateUtil;

import org.jboleto.remessa.Remessa;

import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;
import swa.persistency.manager.ObjectManagerServerCache;

public class BancoSafraRemessa extends AbstractArquivoRemessa
{
	/**
	 * Running record number; each line builder increments it before writing it as the last six
	 * digits, so the header is 000001 and a file of three boletos ends with trailer 000005.
	 */
	protected int registro = 0 ;
	/**
	 * Counts detail lines only; the header and trailer do not add to it.
	 */
	protected int quantidade = 0 ;
  /**
   * Sum of boleto values, added at two decimals by linhaDetalhe and printed by footer.
   */
  protected Double valorTotal = 0D;
  protected SimpleDateFormat fmt = new SimpleDateFormat("ddMMyy");  
  
	/**
	 * Trailer; quantidade and valorTotal only hold the whole file's totals once every detail line
	 * has been built, so this must come last.
	 */
	public String footer(Remessa remessa)
	{		
		String line = "";
		
		line += "9" ;
		
		line += StringUtil.lpad("", 367, ' ');
		
		line += StringUtil.lpad(quantidade + "", 8, '0');
		// Total becomes whole cents: 1234.56 times 100 gives 123456, written as 000000000123456.
		line += StringUtil.lpad(String.valueOf((int) FinanceiroUtil.multiplica(valorTotal, 100d, 2)),15,'0');
		line += StringUtil.lpad(remessa.getNumeroSequencialRemessa(),3,'0'); // numéro da remessa
		
		registro++;		
		line += StringUtil.lpad(String.valueOf(registro),6,'0');
		
		return line;
	}

	public String header(Remessa remessa)
	{
		String line = "";
		
		MetodoRecebimento mr = (MetodoRecebimento) remessa.getMetodoRecebimento();
		
		line += "0" ;
		line += "1" ;
		line += "REMESSA" ;
		line += "01";
		line += StringUtil.rpad("COBRANCA", 8, ' ');
		line += StringUtil.lpad("",7,' ');
		// Account block: agency padded to 4 zeros, only the first character of the agency check
		// digit (an empty one makes substring throw), account padded to 8 zeros and its check
		// digit, then the whole padded to 14 with spaces.
		line += StringUtil.lpad( StringUtil.lpad(mr.get_numeroAgencia(),4,'0')
								+mr.get_dvAgencia().substring(0,1)
								+StringUtil.lpad(mr.get_numeroConta(),8,'0')
								+mr.get_dvConta(),14,' ');
		line += StringUtil.lpad("",6,' ');
		line += StringUtil.rpad(StringUtil.removeAcentos(remessa.getNomeEmpresa().toUpperCase()),30,' ');
		line += StringUtil.rpad("422BANCO SAFRA", 18, ' ');
		line += new SimpleDateFormat("ddMMyy").format(Calendar.getInstance().getTime());
		line += StringUtil.rpad("",291,' ');
		line += StringUtil.lpad(remessa.getNumeroSequencialRemessa(),3,'0'); // numéro da remessa
		
		registro++;
		line += StringUtil.lpad(String.valueOf(registro),6,'0');			
		
		return line;
	}
	  
  public Boolean utilizaHeader()
	{
	   return true;
	}
  
	/**
	 * Advances registro and quantidade first so this line carries the next record number; every
	 * field is fixed-width, so changing one length shifts all later fields.
	 */
	public String linhaDetalhe(Object boleto,Remessa remessa,boolean isRemessaAlteracao) throws GenericException
	{
		registro++;
		quantidade++;
		BoletoRemessa br = (BoletoRemessa)boleto;
		
		MetodoRecebimento mr = (MetodoRecebimento) remessa.getMetodoRecebimento();
		
    String line = ""; 
		line += "1";//tipo de registro (detalhe)
		line += "02";//tipo de inscricao da empresa (CNPJ)

		line += StringUtil.lpad(StringUtil.retiraFormatacao(br.getCnpjCedente()),14,' ');
		// Same account block as the header, but without the outer padding to 14.
		line += StringUtil.lpad(mr.get_numeroAgencia(),4,'0')+mr.get_dvAgencia().substring(0, 1)
		         +StringUtil.lpad(mr.get_numeroConta(),8,'0')+mr.get_dvConta();
		line += StringUtil.lpad("",6,' ');
		line += StringUtil.lpad("",25,' ');
		line += StringUtil.lpad(br.getNossoNumero(), 9, '0');
		line += StringUtil.lpad("", 30 , ' ');//Brancos(“espaço”)
		line += "0";
		line += "00" ;
		line += " ";
		// A null protest-days value becomes an empty string and is padded to 00.
		line += StringUtil.lpad((mr.getDiasProtesto() != null ? mr.getDiasProtesto() : "")+"", 2, '0');
		line += StringUtil.lpad(mr.getCarteira(), 1, '0');// número da carteira
    line += "01";
    line += StringUtil.lpad(br.getIdBoleto()+"",10,' ');
    line += ""+DateUtil.getDataFormat(br.getDataVencimento(), "ddMMyy");
    
    // Amount in cents without separator: String.format uses the default locale, so both dot and
    // comma are stripped; 1234.5 gives 1234.50 or 1234,50, then 123450, padded to 13 digits.
    line += StringUtil.lpad(String.format("%.2f", br.getValorBoleto()).replace(".","").replace(",",""), 13, '0');
    // Running total kept for the trailer.
    valorTotal = FinanceiroUtil.soma(valorTotal, br.getValorBoleto(), 2);
    line += "422";//numero do banco
    line += "00000";//Agência cobradora default “00000”
    line += "05";//Valor padrão “05” (duplicata)
    line += "N";//Valor padrão “N” (sem registro)
    line += ""+DateUtil.getDataFormat(br.getDataDocumento(), "ddMMyy");
        
    // Code 16 goes with the dated multa percentage block written further down; without multa the
    // code is 01 and that block is zeros.
    line += br.getValorMulta() != null ? "16" : "01" ;
    
    // Interest flag and amount only for a positive value; null or zero writes 00 and 13 zeros.
    line += br.getValorJuros() != null && br.getValorJuros() > 0 ? "01" : "00" ; 
    if(br.getValorJuros() != null && br.getValorJuros() > 0)
      line += StringUtil.lpad(String.format("%.2f", br.getValorJuros()).replace(".","").replace(",",""), 13,'0');
    else
      line += StringUtil.lpad("", 13,'0');
    
    // Discount date and value come through the overridable getters below.
    Date dataDesconto = getDataDesconto(br);
    
    if(br.getDataDesconto() != null)
      line += ""+DateUtil.getDataFormat(dataDesconto, "ddMMyy");
    else
      line += "000000";
    
    Double valorDesconto = getValorDesconto(br);
    
    if(valorDesconto != null && valorDesconto > 0)
      line += StringUtil.lpad(String.format("%.2f", valorDesconto).replace(".","").replace(",",""), 13,'0');
    else
      line += StringUtil.lpad("", 13,'0');
        
    line += StringUtil.lpad("", 13,'0'); //valor de desconto segundo
    
    // With multa the block is date (6) plus percentage (4) plus 3 zeros, the same 13 characters as
    // the zero filler in the else branch.
    if(br.getValorMulta() != null)
    {
      Date multa = br.getDataVencimento();
      
      // multa a partir do dia seguinte ao vencimento
      multa = DateUtil.adiciona(multa,Calendar.DATE,1);
      
    	line += ""+DateUtil.getDataFormat(multa, "ddMMyy");
      
    	DecimalFormat deci = new DecimalFormat("00.00");
    	// Percentage of the boleto value: multa 2.00 on 100.00 gives 2.00, formatted 02.00,
    	// stripped to 0200.
    	Double percMulta = FinanceiroUtil.divide(FinanceiroUtil.multiplica(br.getValorMulta(), 100d, 2), br.getValorBoleto(), 2);
    	String strPercMulta = deci.format(percMulta).replace(".", "").replace(",", "");
    	
    	line += StringUtil.lpad(strPercMulta, 4, '0'); // taxa da multa
    	line += StringUtil.lpad("", 3, '0');
    }
    else
    	line += StringUtil.lpad("", 13,'0'); 
        
    // Payer type follows whether the CNPJ is empty after removing formatting: empty gives 01 with
    // the CPF, otherwise 02 with the CNPJ, both padded to 14 zeros.
    line += Validate.isNullOrEmpty(StringUtil.retiraFormatacao(br.getCnpj())) ? "01" : "02";	
    line += Validate.isNullOrEmpty(StringUtil.retiraFormatacao(br.getCnpj())) ? 
        StringUtil.lpad(StringUtil.retiraFormatacao(br.getCpf())+"", 14, '0') : 
        StringUtil.lpad(StringUtil.retiraFormatacao(br.getCnpj())+"", 14, '0');
    		
    line += StringUtil.rpad(StringUtil.removeAcentos(br.getNome()).toUpperCase()+"", 40, ' ');
	  // Street, number and complement joined by spaces; a null number or complement becomes empty.
	  line += StringUtil.rpad(StringUtil.removeAcentos(br.getLogradouro() + " " + (br.getNumero() != null ? br.getNumero() : "") + " " + (br.getComplemento() != null ? br.getComplemento() : "")).toUpperCase(), 40, ' ');
	  line += StringUtil.rpad(br.getBairro(), 10, ' ');
	  line += "  ";
	  line += StringUtil.rpad(br.getCep(), 8, '0');
	  line += StringUtil.rpad(StringUtil.removeAcentos(br.getCidade()).toUpperCase(), 15, ' ');
	  line += StringUtil.rpad(br.getUf(), 2, ' ');
	  line += StringUtil.rpad("", 30, ' ');
	  line += StringUtil.lpad("", 7, ' ');
	  line += "422";
	  // Every line ends with the remittance sequence in 3 digits and the record number in 6.
	  line += StringUtil.lpad(remessa.getNumeroSequencialRemessa(), 3, '0');
	  line += StringUtil.lpad(""+registro,6,'0');
				
		return line;
	}

  /**
   * Discount hooks read by linhaDetalhe; a subclass can override them to supply other values.
   */
  public Date getDataDesconto(BoletoRemessa br)
  {
    return br.getDataDesconto();
  }

  public Double getValorDesconto(BoletoRemessa br)
  {
    return br.getValorDescontos();
  }  

	/**
	 * Reserves the next remittance number: sequencia3 is parsed, incremented, stored back and
	 * saved through ObjectManager before the number is put on the Remessa.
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
      // File name is CB, day and month, and the new sequence in at least two digits: sequence 7 on
      // 5 March gives CB050307.txt.
      remessa.setFileName("CB"+diaMes+StringUtil.lpad(mr.getSequencia3(),2,'0')+".txt");
    }
    catch (Exception e) 
    {
      // Any failure, a non-numeric sequencia3 included, is printed and turns into a null result,
      // so callers must check for null; a failed update leaves the incremented value on the
      // in-memory MetodoRecebimento.
      e.printStackTrace();
      
      return null;
    }
		
    return remessa;
	}

	/**
	 * Pairs written as code,description, each ended by a semicolon.
	 */
	public String getCodigosAlteracaoRemessa()
	{
		return "01,ENTRADA DE TÍTULO;02,BAIXA DE TÍTULO;04,CONCESSÃO DE ABATIMENTO;05,CANCELAMENTO ABATIMENTO;06,ALTERAÇÃO DE VENCIMENTO;07,ALT. NÚMERO CONT.BENEFICIÁRIO;08,ALTERAÇÃO DO SEU NÚMERO;";
	}
}

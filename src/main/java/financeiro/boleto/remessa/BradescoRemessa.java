/*
 * Builds the fixed-width lines of a Bradesco billing remittance file: one header record, two
 * records (types 1 and 2) for each bill, and a trailer record. Each record is 400 characters when
 * every value fits its field width. gerarConfigRemessa builds the Remessa that carries the company
 * code, company name, sequence number and file name used by the other methods. The registro
 * counter is shared by header, footer and both detail builders and gives every record its
 * six-digit sequence number. One instance should therefore produce one file, called in order:
 * header, one detail call per bill, then footer.
 */
package financeiro.boleto.remessa;

import base.beansutils.FinanceiroUtil;
import base.gui.reports.pdf.IInstrucao;
import base.persistencia.tables.permissoes.Usuario;
import base.util.StringUtil;
import base.util.validate.Validate;

import financeiro.manager.BoletoManager;
import financeiro.persistencia.tables.Boleto;
import financeiro.persistencia.tables.BoletoInstrucaoBancaria;
import financeiro.persistencia.tables.BoletoRemessa;
import financeiro.persistencia.tables.MetodoRecebimento;

import java.rmi.RemoteException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import jdaap.gui.components.data.DateUtil;

import org.jboleto.remessa.Remessa;

import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;
import swa.persistency.manager.ObjectManagerServerCache;

public class BradescoRemessa extends AbstractArquivoRemessa{
	
	/**
	 * Running record counter, incremented just before each record's sequence number is written.
	 * With two bills the header gets 000001, the detail records get 000002 to 000005, and the
	 * footer gets 000006.
	 */
	protected int registro = 0;
	/**
	 * Shared ddMMyy formatter for the due and document dates in the detail records; for example, a
	 * due date of 5 March 2024 becomes 050324.
	 */
	protected SimpleDateFormat fmt = new SimpleDateFormat("ddMMyy");

	/**
	 * Trailer record: a "9", 393 blanks and the next counter value make 400 characters, followed
	 * by CRLF. Its sequence number is the total number of records in the file.
	 */
	@Override
	public String footer( Remessa remessa ){
		
		String stringRemessa = "";
		stringRemessa+= "9";
		stringRemessa+=StringUtil.rpad(" ", 393, ' ');
		registro++;
		stringRemessa+= StringUtil.lpad( String.valueOf( registro ), 6, '0' );
		stringRemessa+="\r\n";
		return stringRemessa;
	}

	@Override
	public String header( Remessa remessa ){
		
		// Header layout sums to 400 characters: 1+1+7+2+15+20+30+3+15+6+8+2+7+277, then the
		// 6-digit sequence number.
		String stringRemessa = "";
		stringRemessa+= "0";
		stringRemessa+= "1";
		stringRemessa+= "REMESSA";
		stringRemessa+= "01";
		stringRemessa+= StringUtil.rpad( "COBRANCA", 15, ' ' );
		// Company code from the Remessa, zero-padded on the left to 20 digits.
		stringRemessa+= StringUtil.lpad( remessa.getCodigoEmpresa(), 20, '0' );
		stringRemessa+= StringUtil.rpad( remessa.getNomeEmpresa(), 30, ' ' );
		stringRemessa+= "237";
		stringRemessa+= StringUtil.rpad( "BRADESCO", 15, ' ' );
		// Today's date at the moment of generation, not a date taken from the Remessa.
		stringRemessa+= new SimpleDateFormat("ddMMyy").format(Calendar.getInstance().getTime());
		stringRemessa+= StringUtil.rpad( " ", 8, ' ' );
		stringRemessa+= "MX";
		// File sequence number zero-padded to 7 digits, so "42" becomes "0000042".
		stringRemessa+= StringUtil.lpad( remessa.getNumeroSequencialRemessa(), 7, '0' );
		stringRemessa+= StringUtil.rpad( " ", 277, ' ' );
		
		// The header is normally the first record, so on a fresh instance it gets sequence 000001.
		registro++;
		stringRemessa+= StringUtil.lpad( String.valueOf( registro  ), 6, '0' );
				
		return stringRemessa;
	}
	
	@Override
	public Boolean utilizaHeader(){
		return true;
	}
	/**
	 * Always returns empty, so the one-character field filled from it in the detail record becomes
	 * a single blank after lpad.
	 */
	public String getPossuiRateio(BoletoRemessa br){
		return "";
	}

	/**
	 * Builds the type-1 bill record (occurrence code "01"), then the type-2 record with up to four
	 * instruction texts and the second and third discounts. It returns both records joined by CRLF
	 * and advances registro by two. It reads the bill's account, amounts, dates and payer data,
	 * and the protest and write-off days from the MetodoRecebimento held by the Remessa.
	 */
	@Override
	public String linhaDetalhe( Object boleto, Remessa remessa, boolean isRemessaAlteracao ) throws GenericException{
		
		BoletoRemessa br = (BoletoRemessa) boleto;
		MetodoRecebimento mr = (MetodoRecebimento) remessa.getMetodoRecebimento();
		Double valorBoleto = br.getValorBoleto();
		String stringRemessa1 = "";
		stringRemessa1+= "1";
		stringRemessa1+= StringUtil.lpad("", 5, ' ');
		stringRemessa1+= StringUtil.lpad("", 1, ' ');
		stringRemessa1+= StringUtil.lpad("", 5, ' ');
		stringRemessa1+= StringUtil.lpad("", 7, ' ');
		stringRemessa1+= StringUtil.lpad("", 1, ' ');	
		// 17-character account identification: a literal "0", then carteira (3), agência (5) and
		// conta (7), each zero-padded, then the account check digit. The 400-character total
		// assumes that digit is one character.
		stringRemessa1+= "0"+StringUtil.lpad(br.getCarteira(), 3, '0')+StringUtil.lpad(br.getAgencia(), 5, '0')+StringUtil.lpad(br.getConta(), 7, '0')+br.getDvConta();
		// Bill id right-aligned in 25 characters with blank padding on the left.
		stringRemessa1+= StringUtil.lpad(br.getIdBoleto().toString(), 25, ' ');
		stringRemessa1+= StringUtil.lpad("", 3, '0');
		// A fine flag "2" followed by the percentage without its decimal separator. For example,
		// 2.0 formats as "2.00" (or "2,00" under a comma locale) and becomes "0200". With no fine
		// the flag is "0" and the field is "0000".
		if(br.getPercentualMulta() != null && br.getPercentualMulta() > 0){
			stringRemessa1+= "2";
			stringRemessa1+= StringUtil.lpad(String.format("%.2f",br.getPercentualMulta()).replace(".", "").replace(",",""), 4, '0');
		}else{
			stringRemessa1+= "0";
			stringRemessa1+= StringUtil.lpad("", 4, '0');
		}
		// Nosso número zero-padded to 11 digits, followed by its single check digit.
		stringRemessa1+= StringUtil.lpad(br.getNossoNumero(), 11, '0');
		stringRemessa1+= StringUtil.lpad(br.getDigitoVerificador(), 1, '0');
		stringRemessa1+= StringUtil.lpad("", 10, '0');
		stringRemessa1+="2";
		stringRemessa1+=StringUtil.lpad("", 1, ' ');	
		stringRemessa1+= StringUtil.lpad("", 10, ' ');
		stringRemessa1+=StringUtil.lpad(getPossuiRateio(br), 1, ' ');
		stringRemessa1+= StringUtil.lpad("", 1, ' ');
		stringRemessa1+= StringUtil.lpad("", 2, ' ');
		// Occurrence code "01" for a new registration; the cancellation builder writes "02" at
		// this spot.
		stringRemessa1+= "01";
		stringRemessa1+= StringUtil.rpad( br.getIdBoleto().toString(), 10, ' ');
		stringRemessa1+= fmt.format(br.getDataVencimento());
		
		// Amount in cents. For example, 150.75 is multiplied by 100 to give 15075 and is written
		// as 0000000015075. The int cast drops any fraction left after FinanceiroUtil.multiplica.
		stringRemessa1+= StringUtil.lpad(String.valueOf( ((int) FinanceiroUtil.multiplica(valorBoleto, 100, 2)) ), 13, '0');		
		stringRemessa1+= StringUtil.lpad("", 3, '0');
		stringRemessa1+= StringUtil.lpad("", 5, '0');
		stringRemessa1+="01"; //Espécie 01 => duplicata
		stringRemessa1+="N"; //Aceite
		stringRemessa1+= fmt.format(br.getDataDocumento());
		// Protest takes precedence: if protest days are positive, code "06" and the days are
		// written. Otherwise positive write-off days give code "18" and those days. Otherwise
		// "0000" is written. Days are padded to 2 digits, so 5 becomes "05".
		if(mr.getDiasProtesto() != null && mr.getDiasProtesto() > 0){
			stringRemessa1+="06";
			stringRemessa1+=StringUtil.lpad(mr.getDiasProtesto().toString(), 2, '0');
		}else if(mr.getDiasBaixa() != null && mr.getDiasBaixa() > 0){
			stringRemessa1+="18";
			stringRemessa1+=StringUtil.lpad(mr.getDiasBaixa().toString(), 2, '0');
		}else{
			stringRemessa1+="00"; //SEM PROTESTO
			stringRemessa1+="00"; //qtd dias
		}
		// Daily interest in cents with the separator removed. For example, 0.33 gives "033",
		// written as 0000000000033.
		if(br.getValorJurosDia() != null && br.getValorJurosDia() > 0){
			stringRemessa1+= StringUtil.lpad(String.format("%.2f",br.getValorJurosDia()).replace(".", "").replace(",",""), 13, '0'); //valor juros um dia
		}else{
			stringRemessa1+= StringUtil.lpad("", 13, '0'); //valor juros um dia
		}
		// First discount date as ddMMyy, or six zeros when the bill has none. Its amount follows
		// with the same cents encoding as the interest.
		if(br.getDataDesconto() != null){
			stringRemessa1+="";
			stringRemessa1+=DateUtil.getDataFormat(br.getDataDesconto(), "ddMMyy");
		}else{
			stringRemessa1+=StringUtil.lpad("", 6, '0'); //preencher se houver desconto
		}
		if(br.getValorDescontos() != null && br.getValorDescontos() > 0){
			stringRemessa1+= StringUtil.lpad(String.format("%.2f",br.getValorDescontos()).replace(".", "").replace(",",""), 13, '0');
		}else{
			stringRemessa1+= StringUtil.lpad("", 13, '0');
		}
		// Two 13-zero fields for values this layout leaves unset.
		stringRemessa1+= StringUtil.lpad("", 13, '0');
		stringRemessa1+= StringUtil.lpad("", 13, '0');	
		// Any payer type other than exactly "FISICA" (including null) is treated as a company.
		// That case writes "02" and the CNPJ instead of "01" and the CPF.
		if("FISICA".equals(br.getTipoPagador())) {
			stringRemessa1+="01";
		} else {
			stringRemessa1+="02"; 
		}
		if("FISICA".equals(br.getTipoPagador())) {
			// The document number has its formatting removed and is zero-padded on the left to 14
			// digits, so an 11-digit CPF gains three leading zeros.
			stringRemessa1+= StringUtil.lpad(StringUtil.retiraFormatacao(br.getCpf()), 14, '0');			
		} else {
			stringRemessa1+= StringUtil.lpad(StringUtil.retiraFormatacao(br.getCnpj()), 14, '0');			
		}
		// Payer name, accent-free and upper-cased, blank-padded to 40 characters.
		stringRemessa1+= StringUtil.rpad(StringUtil.removeAcentos(br.getNome()).toUpperCase(), 40, ' ');
		// Street, number and complement are joined with single spaces, any null part counting as
		// empty, then blank-padded to 40 characters.
		stringRemessa1+= StringUtil.rpad( ((br.getLogradouro() != null) ? StringUtil.removeAcentos(br.getLogradouro()).toUpperCase() : ""  )+
													" "+ ((br.getNumero() != null) ? br.getNumero().toUpperCase() : ""  )+" "+
													((br.getComplemento() != null) ? StringUtil.removeAcentos(br.getComplemento()).toUpperCase():"")
												, 40, ' ' );
		stringRemessa1+= StringUtil.lpad("", 12, ' ');
		// CEP digits are padded with zeros on the right, not the left, to 8 characters.
		stringRemessa1+= StringUtil.rpad( StringUtil.retiraFormatacao(br.getCep()), 8, '0' );
		stringRemessa1+= StringUtil.lpad("", 60, ' ');
		// Sequence number of the type-1 record; CRLF then separates it from the type-2 record.
		registro++;
		stringRemessa1+=StringUtil.lpad( String.valueOf( registro ), 6, '0' );
	
		stringRemessa1+="\r\n";
		
		//Concatena registro tipo 2.
		String stringRemessa2="";
		stringRemessa2+="2";
		ArrayList<IInstrucao> instrucoes = null;
		// If the stored instruction text contains the value tag, it is first replaced by the
		// bill's printable instruction descriptions. The inherited getInstrucoes then turns the
		// text into a list.
		String instrucoesBoleto = getInstrucoesValidaTagValor(br.getIdBoleto(), br.getInstrucoes());
		try {
			instrucoes = getInstrucoes(instrucoesBoleto);
		} catch (GenericException e) {
			// A parse failure is only logged; the type-2 record is still written with four blank
			// instruction fields.
			e.printStackTrace();
			instrucoes = new ArrayList<IInstrucao>();
		}
		
		String instrucao1 = "";
		String instrucao2 = "";
		String instrucao3 = "";
		String instrucao4 = "";
		// At most the first four instructions are used, each accent-free, upper-cased and
		// blank-padded to 80 characters. Any further instructions are dropped.
		if(instrucoes != null){
			instrucao1 = instrucoes.size() > 0 ? instrucoes.get(0).instrucao() : "";
			instrucao2 = instrucoes.size() > 1 ? instrucoes.get(1).instrucao() : "";
			instrucao3 = instrucoes.size() > 2 ? instrucoes.get(2).instrucao() : "";
			instrucao4 = instrucoes.size() > 3 ? instrucoes.get(3).instrucao() : "";
		}
		stringRemessa2+= StringUtil.rpad( StringUtil.removeAcentos(instrucao1).toUpperCase(), 80, ' ');
		stringRemessa2+= StringUtil.rpad( StringUtil.removeAcentos(instrucao2).toUpperCase(), 80, ' ');
		stringRemessa2+= StringUtil.rpad( StringUtil.removeAcentos(instrucao3).toUpperCase(), 80, ' ');
		stringRemessa2+= StringUtil.rpad( StringUtil.removeAcentos(instrucao4).toUpperCase(), 80, ' ');

		// Second and third discounts use the same date and cents encoding as the first discount in
		// the type-1 record, with zeros when absent.
		if(br.getDataDesconto2() != null){
			stringRemessa2+="";
			stringRemessa2+=DateUtil.getDataFormat(br.getDataDesconto2(), "ddMMyy");
		}else{
			stringRemessa2+=StringUtil.lpad("", 6, '0'); //preencher se houver desconto
		}
		if(br.getValorDescontos2() != null && br.getValorDescontos2() > 0){
			stringRemessa2+= StringUtil.lpad(String.format("%.2f",br.getValorDescontos2()).replace(".", "").replace(",",""), 13, '0');
		}else{
			stringRemessa2+= StringUtil.lpad("", 13, '0');
		}
		
		if(br.getDataDesconto3() != null){
			stringRemessa2+="";
			stringRemessa2+=DateUtil.getDataFormat(br.getDataDesconto3(), "ddMMyy");
		}else{
			stringRemessa2+=StringUtil.lpad("", 6, '0'); //preencher se houver desconto
		}
		if(br.getValorDescontos3() != null && br.getValorDescontos3() > 0){
			stringRemessa2+= StringUtil.lpad(String.format("%.2f",br.getValorDescontos3()).replace(".", "").replace(",",""), 13, '0');
		}else{
			stringRemessa2+= StringUtil.lpad("", 13, '0');
		}
		
		stringRemessa2+= StringUtil.lpad( " ", 7, ' ');
		// The account identification is repeated here without the leading "0" (16 characters),
		// followed by nosso número and its check digit.
		stringRemessa2+= StringUtil.lpad(br.getCarteira(), 3, '0')+StringUtil.lpad(br.getAgencia(), 5, '0')+StringUtil.lpad(br.getConta(), 7, '0')+br.getDvConta();
		stringRemessa2+= StringUtil.lpad(br.getNossoNumero(), 11, '0');
		stringRemessa2+= StringUtil.lpad(br.getDigitoVerificador(), 1, '0');
		// Sequence number of the type-2 record, one more than its type-1 record. No line break
		// follows it here.
		registro++;
		stringRemessa2+=StringUtil.lpad( String.valueOf( registro ), 6, '0' );
		
		stringRemessa1+=stringRemessa2;

		return stringRemessa1;
	}
	/**
	 * Same two records as linhaDetalhe except for occurrence code "02", used for a cancellation
	 * request. A parse failure in getInstrucoes is caught here as well, so the method declares no
	 * checked exception.
	 */
	@Override
	public String linhaDetalheCancelamento( Object boleto, Remessa remessa, boolean isRemessaAlteracao ){
		
		BoletoRemessa br = (BoletoRemessa) boleto;
		MetodoRecebimento mr = (MetodoRecebimento) remessa.getMetodoRecebimento();
		Double valorBoleto = br.getValorBoleto();
		String stringRemessa1 = "";
		stringRemessa1+= "1";
		stringRemessa1+= StringUtil.lpad("", 5, ' ');
		stringRemessa1+= StringUtil.lpad("", 1, ' ');
		stringRemessa1+= StringUtil.lpad("", 5, ' ');
		stringRemessa1+= StringUtil.lpad("", 7, ' ');
		stringRemessa1+= StringUtil.lpad("", 1, ' ');	
		stringRemessa1+= "0"+StringUtil.lpad(br.getCarteira(), 3, '0')+StringUtil.lpad(br.getAgencia(), 5, '0')+StringUtil.lpad(br.getConta(), 7, '0')+br.getDvConta();
		stringRemessa1+= StringUtil.lpad(br.getIdBoleto().toString(), 25, ' ');
		stringRemessa1+= StringUtil.lpad("", 3, '0');
		if(br.getPercentualMulta() != null && br.getPercentualMulta() > 0){
			stringRemessa1+= "2";
			stringRemessa1+= StringUtil.lpad(String.format("%.2f",br.getPercentualMulta()).replace(".", "").replace(",",""), 4, '0');
		}else{
			stringRemessa1+= "0";
			stringRemessa1+= StringUtil.lpad("", 4, '0');
		}
		stringRemessa1+= StringUtil.lpad(br.getNossoNumero(), 11, '0');
		stringRemessa1+= StringUtil.lpad(br.getDigitoVerificador(), 1, '0');
		stringRemessa1+= StringUtil.lpad("", 10, '0');
		stringRemessa1+="2";
		stringRemessa1+=StringUtil.lpad("", 1, ' ');	
		stringRemessa1+= StringUtil.lpad("", 10, ' ');
		stringRemessa1+=StringUtil.lpad(getPossuiRateio(br), 1, ' ');
		stringRemessa1+= StringUtil.lpad("", 1, ' ');
		stringRemessa1+= StringUtil.lpad("", 2, ' ');
		stringRemessa1+= "02";
		stringRemessa1+= StringUtil.rpad( br.getIdBoleto().toString(), 10, ' ');
		stringRemessa1+= fmt.format(br.getDataVencimento());
		
		stringRemessa1+= StringUtil.lpad(String.valueOf( ((int) FinanceiroUtil.multiplica(valorBoleto, 100, 2)) ), 13, '0');		
		stringRemessa1+= StringUtil.lpad("", 3, '0');
		stringRemessa1+= StringUtil.lpad("", 5, '0');
		stringRemessa1+="01"; //Espécie 01 => duplicata
		stringRemessa1+="N"; //Aceite
		stringRemessa1+= fmt.format(br.getDataDocumento());
		if(mr.getDiasProtesto() != null && mr.getDiasProtesto() > 0){
			stringRemessa1+="06";
			stringRemessa1+=StringUtil.lpad(mr.getDiasProtesto().toString(), 2, '0');
		}else if(mr.getDiasBaixa() != null && mr.getDiasBaixa() > 0){
			stringRemessa1+="18";
			stringRemessa1+=StringUtil.lpad(mr.getDiasBaixa().toString(), 2, '0');
		}else{
			stringRemessa1+="00"; //SEM PROTESTO
			stringRemessa1+="00"; //qtd dias
		}
		if(br.getValorJurosDia() != null && br.getValorJurosDia() > 0){
			stringRemessa1+= StringUtil.lpad(String.format("%.2f",br.getValorJurosDia()).replace(".", "").replace(",",""), 13, '0'); //valor juros um dia
		}else{
			stringRemessa1+= StringUtil.lpad("", 13, '0'); //valor juros um dia
		}
		if(br.getDataDesconto() != null){
			stringRemessa1+="";
			stringRemessa1+=DateUtil.getDataFormat(br.getDataDesconto(), "ddMMyy");
		}else{
			stringRemessa1+=StringUtil.lpad("", 6, '0'); //preencher se houver desconto
		}
		if(br.getValorDescontos() != null && br.getValorDescontos() > 0){
			stringRemessa1+= StringUtil.lpad(String.format("%.2f",br.getValorDescontos()).replace(".", "").replace(",",""), 13, '0');
		}else{
			stringRemessa1+= StringUtil.lpad("", 13, '0');
		}
		stringRemessa1+= StringUtil.lpad("", 13, '0');
		stringRemessa1+= StringUtil.lpad("", 13, '0');	
		if("FISICA".equals(br.getTipoPagador())) {
			stringRemessa1+="01";
		} else {
			stringRemessa1+="02"; 
		}
		if("FISICA".equals(br.getTipoPagador())) {
			stringRemessa1+= StringUtil.lpad(StringUtil.retiraFormatacao(br.getCpf()), 14, '0');			
		} else {
			stringRemessa1+= StringUtil.lpad(StringUtil.retiraFormatacao(br.getCnpj()), 14, '0');			
		}
		stringRemessa1+= StringUtil.rpad(StringUtil.removeAcentos(br.getNome()).toUpperCase(), 40, ' ');
		stringRemessa1+= StringUtil.rpad( ((br.getLogradouro() != null) ? StringUtil.removeAcentos(br.getLogradouro()).toUpperCase() : ""  )+
													" "+ ((br.getNumero() != null) ? br.getNumero().toUpperCase() : ""  )+" "+
													((br.getComplemento() != null) ? StringUtil.removeAcentos(br.getComplemento()).toUpperCase():"")
												, 40, ' ' );
		stringRemessa1+= StringUtil.lpad("", 12, ' ');
		stringRemessa1+= StringUtil.rpad( StringUtil.retiraFormatacao(br.getCep()), 8, '0' );
		stringRemessa1+= StringUtil.lpad("", 60, ' ');
		registro++;
		stringRemessa1+=StringUtil.lpad( String.valueOf( registro ), 6, '0' );
	
		stringRemessa1+="\r\n";
		
		//Concatena registro tipo 2.
		String stringRemessa2="";
		stringRemessa2+="2";
		ArrayList<IInstrucao> instrucoes = null;
		String instrucoesBoleto = getInstrucoesValidaTagValor(br.getIdBoleto(), br.getInstrucoes());
		try {
			instrucoes = getInstrucoes(instrucoesBoleto);
		} catch (GenericException e) {
			e.printStackTrace();
			instrucoes = new ArrayList<IInstrucao>();
		}
		
		String instrucao1 = "";
		String instrucao2 = "";
		String instrucao3 = "";
		String instrucao4 = "";
		if(instrucoes != null){
			instrucao1 = instrucoes.size() > 0 ? instrucoes.get(0).instrucao() : "";
			instrucao2 = instrucoes.size() > 1 ? instrucoes.get(1).instrucao() : "";
			instrucao3 = instrucoes.size() > 2 ? instrucoes.get(2).instrucao() : "";
			instrucao4 = instrucoes.size() > 3 ? instrucoes.get(3).instrucao() : "";
		}
		stringRemessa2+= StringUtil.rpad( StringUtil.removeAcentos(instrucao1).toUpperCase(), 80, ' ');
		stringRemessa2+= StringUtil.rpad( StringUtil.removeAcentos(instrucao2).toUpperCase(), 80, ' ');
		stringRemessa2+= StringUtil.rpad( StringUtil.removeAcentos(instrucao3).toUpperCase(), 80, ' ');
		stringRemessa2+= StringUtil.rpad( StringUtil.removeAcentos(instrucao4).toUpperCase(), 80, ' ');

		if(br.getDataDesconto2() != null){
			stringRemessa2+="";
			stringRemessa2+=DateUtil.getDataFormat(br.getDataDesconto2(), "ddMMyy");
		}else{
			stringRemessa2+=StringUtil.lpad("", 6, '0'); //preencher se houver desconto
		}
		if(br.getValorDescontos2() != null && br.getValorDescontos2() > 0){
			stringRemessa2+= StringUtil.lpad(String.format("%.2f",br.getValorDescontos2()).replace(".", "").replace(",",""), 13, '0');
		}else{
			stringRemessa2+= StringUtil.lpad("", 13, '0');
		}
		
		if(br.getDataDesconto3() != null){
			stringRemessa2+="";
			stringRemessa2+=DateUtil.getDataFormat(br.getDataDesconto3(), "ddMMyy");
		}else{
			stringRemessa2+=StringUtil.lpad("", 6, '0'); //preencher se houver desconto
		}
		if(br.getValorDescontos3() != null && br.getValorDescontos3() > 0){
			stringRemessa2+= StringUtil.lpad(String.format("%.2f",br.getValorDescontos3()).replace(".", "").replace(",",""), 13, '0');
		}else{
			stringRemessa2+= StringUtil.lpad("", 13, '0');
		}
		
		stringRemessa2+= StringUtil.lpad( " ", 7, ' ');
		stringRemessa2+= StringUtil.lpad(br.getCarteira(), 3, '0')+StringUtil.lpad(br.getAgencia(), 5, '0')+StringUtil.lpad(br.getConta(), 7, '0')+br.getDvConta();
		stringRemessa2+= StringUtil.lpad(br.getNossoNumero(), 11, '0');
		stringRemessa2+= StringUtil.lpad(br.getDigitoVerificador(), 1, '0');
		registro++;
		stringRemessa2+=StringUtil.lpad( String.valueOf( registro ), 6, '0' );		
		stringRemessa1+=stringRemessa2;

		return stringRemessa1;
	}
	@Override
	public Boolean permiteGerarRemessaCancelamento(){
		return true;
	}

	/**
	 * If the instruction text contains BoletoInstrucaoBancaria.TAG_VALOR, it is rebuilt from the
	 * bill's printable instruction descriptions, each followed by "#". Two descriptions A and B
	 * give "A#B#". Text without the tag, including null, is returned unchanged.
	 */
	public static String getInstrucoesValidaTagValor(Integer idBoleto, String instrucoes){
		if (instrucoes != null && instrucoes.contains(BoletoInstrucaoBancaria.TAG_VALOR)) {
			ArrayList<BoletoInstrucaoBancaria> bInst = new ArrayList<BoletoInstrucaoBancaria>();
			bInst.addAll(getInstrucoesBoletoWithTag(idBoleto));
			String newInstrucoes = "";
			for (BoletoInstrucaoBancaria boletoInstrucaoBancaria : bInst) {
				newInstrucoes+=boletoInstrucaoBancaria.getDescricao()+"#";
			}
			instrucoes = newInstrucoes;
		}
		return instrucoes;
	}
	
	/**
	 * Loads the bill by primary key to learn its organization, then asks BoletoManager for that
	 * bill's instructions prepared for printing. A remote or persistence failure is logged and
	 * yields an empty list, so callers get an empty instruction string rather than an exception.
	 */
	public static ArrayList<BoletoInstrucaoBancaria> getInstrucoesBoletoWithTag( Integer idBoleto ){
		try{
			ArrayList<BoletoInstrucaoBancaria> bInst = new ArrayList<BoletoInstrucaoBancaria>();
			
			BoletoManager bm = ObjectManagerServerCache.getInstance().getInstance(BoletoManager.class);
			// The lookup runs as a user with id 0 scoped to the bill's organization (set just
			// below), which supplies the org the manager query needs.
			Usuario user = new Usuario(0);
			Boleto boleto = new Boleto();
			boleto.setIdBoleto(idBoleto);
			boleto = bm.findByPrimaryKey(boleto, null);
			user.setId_org(boleto.getId_org());
			bInst.addAll(bm.findBoletoInstrucaoBancariaParaImpressao( idBoleto, user ));
			return bInst;
		}catch( RemoteException e ){
			e.printStackTrace();
		}catch( GenericException e ){
			e.printStackTrace();
		}
		return new ArrayList<BoletoInstrucaoBancaria>();
	}

	/**
	 * Builds the Remessa for one file: the company code comes from sequencia2, the company name
	 * from the cedente, and the MetodoRecebimento is kept for the detail records. The file
	 * sequence number comes from the inherited getSequencialRemessa, and the file name is derived
	 * from today's day and month.
	 */
	@Override
	public Remessa gerarConfigRemessa( Object objeto, Usuario usuario ){
		MetodoRecebimento mr = (MetodoRecebimento) objeto;
		Remessa remessa = new Remessa();
		remessa.setCodigoEmpresa( mr.getSequencia2() );
		remessa.setNomeEmpresa( mr.getCedente() );
		remessa.setMetodoRecebimento(mr);
		
		try{
			ObjectManager om = ObjectManagerServerCache.getInstance().getInstance( ObjectManager.class );
			int seq = getSequencialRemessa(usuario, mr, om);
			// With a prefix, its first character goes between the date and the sequence number. On
			// 5 March with prefix "A" and sequence 7 the name is CB0503A7.REM; without a prefix
			// the sequence is padded to 2 digits, giving CB050307.REM.
			if (!Validate.isNullOrEmpty(mr.getPrefixoSequencial())) {
				char prefix = mr.getPrefixoSequencial().charAt(0);
				remessa.setNumeroSequencialRemessa( String.valueOf( seq ) );
				String diaMes = new SimpleDateFormat("ddMM").format(Calendar.getInstance().getTime());
				remessa.setFileName("CB"+diaMes+prefix+StringUtil.lpad( remessa.getNumeroSequencialRemessa(), 1, '0' )+".REM");
			} else {
				remessa.setNumeroSequencialRemessa( String.valueOf( seq ) );
				String diaMes = new SimpleDateFormat("ddMM").format(Calendar.getInstance().getTime());
				remessa.setFileName("CB"+diaMes+StringUtil.lpad( remessa.getNumeroSequencialRemessa(), 2, '0' )+".REM");
			}
		}catch( Exception e ){
			e.printStackTrace();
			return null;
		}
		
		return remessa;
	}
}

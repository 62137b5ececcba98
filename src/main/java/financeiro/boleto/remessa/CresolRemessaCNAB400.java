/*
 * Builds the fixed-width 400-character lines of a CNAB 400 remittance file for boleto collection:
 * a header record starting with "0", one detail record starting with "1" per boleto (for
 * registration or for cancellation), and a trailer record starting with "9". Every line ends with
 * a six-digit sequence taken from the static CONTADOR_LINHAS, which header, each detail call and
 * footer increment in turn, and which footer sets back to zero. The numbering is only right when
 * calls run header, then details, then footer. gerarConfigRemessa prepares the Remessa that
 * carries the company code, name, receiving method, sequence number and file name.
 */
package financeiro.boleto.remessa;

import base.beansutils.FinanceiroUtil;
import base.persistencia.tables.permissoes.Usuario;
import base.util.StringUtil;
import base.util.validate.Validate;

import financeiro.persistencia.tables.BoletoRemessa;
import financeiro.persistencia.tables.MetodoRecebimento;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import jdaap.gui.components.data.DateUtil;

import org.jboleto.remessa.Remessa;

import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;
import swa.persistency.manager.ObjectManagerServerCache;

public class CresolRemessaCNAB400 extends AbstractArquivoRemessa {
	
	/**
	 * Record type codes written as the first character of the header, detail and trailer lines.
	 */
	private static String REGISTRO_0 = "0";
	private static String REGISTRO_1 = "1";
	private static String REGISTRO_9 = "9";
	/**
	 * Static, so one count is shared by every instance and every file in progress. Only footer
	 * resets it, so a file that never reaches footer leaves the next file counting on from where
	 * it stopped.
	 */
	private static Integer CONTADOR_LINHAS = 0;
	
	/**
	 * Six-character day, month and two-digit year pattern, used for the header date and the due
	 * and document dates in the detail lines.
	 */
	protected SimpleDateFormat fmt = new SimpleDateFormat("ddMMyy");
	
	/**
	 * Field widths add up to 400 (1+1+7+2+15+20+30+3+15+6+8+2+7+277+6) when the company code fits
	 * in its 20 positions.
	 */
	@Override
	public String header(Remessa remessa) {
		
		String linha = "";
		
		MetodoRecebimento mr = (MetodoRecebimento)remessa.getMetodoRecebimento();
		
		
		linha = linha + REGISTRO_0;
		linha = linha + "1";
		linha = linha + "REMESSA";
		linha = linha + "01";
		linha = linha + StringUtil.rpad("COBRANCA", 15, ' ');
		// Company code from gerarConfigRemessa, padded on the left with zeros to 20 digits.
		linha = linha + StringUtil.lpad(remessa.getCodigoEmpresa(), 20, '0');
		linha = linha + StringUtil.rpad("", 30, ' ');
		linha = linha + "133";
		linha = linha + StringUtil.rpad("Cresol", 15, ' ');
		// Date the file is generated, not a date taken from the Remessa.
		linha = linha + "" + fmt.format(Calendar.getInstance().getTime());
		linha = linha + StringUtil.rpad("", 8, ' ');
		linha = linha + StringUtil.rpad("", 2, ' ');
		linha = linha + StringUtil.lpad("", 7, ' ');
		linha = linha + StringUtil.rpad("", 277, ' ');
		// After a previous footer the counter is 0, so the header gets sequence 000001.
		CONTADOR_LINHAS = CONTADOR_LINHAS + 1;
		linha = linha + StringUtil.lpad(CONTADOR_LINHAS + "", 6, '0');
		
		return linha;
	}
	
	
	/**
	 * Tells the caller to write the header line before the details.
	 */
	@Override
	public Boolean utilizaHeader() {
		return true;
	}
	
	/**
	 * Fields add up to 400 characters: 20 blanks and flags, 17 for the account block, 25 for the
	 * id, then fine, nosso número, dates, amounts, payer and address, up to the final 6-digit
	 * sequence. Same layout as linhaDetalheCancelamento apart from the command code and document
	 * type.
	 */
	@Override
	public String linhaDetalhe(Object boleto, Remessa remessa, boolean isRemessaAlteracao) throws GenericException {
		
		String linha = "";
		
		MetodoRecebimento mr = (MetodoRecebimento)remessa.getMetodoRecebimento();
		BoletoRemessa br = (BoletoRemessa)boleto;
		Double valorBoleto = br.getValorBoleto();
		
		linha = linha + REGISTRO_1;
		linha = linha + StringUtil.rpad("", 5, ' ');
		linha = linha + StringUtil.rpad("", 1, ' ');
		linha = linha + StringUtil.rpad("", 5, ' ');
		linha = linha + StringUtil.rpad("", 7, ' ');
		linha = linha + StringUtil.rpad("", 1, ' ');
		// Account block: "0", wallet padded to 3, agency to 5, account to 7, then the account
		// check digit unpadded, so it needs exactly one character to keep later fields aligned.
		linha = linha + "0" +  StringUtil.lpad(br.getCarteira(), 3, '0') + StringUtil.lpad(br.getAgencia(), 5, '0') + StringUtil.lpad(br.getConta(), 7, '0') + br.getDvConta();
		// The boleto id is written twice: here space-padded on the left to 25, and below
		// space-padded on the right to 10.
		linha = linha + StringUtil.lpad((br.getIdBoleto()).toString(), 25, ' ');
		linha = linha + StringUtil.lpad("", 3, '0');

		// A null or non-positive fine gives flag "0" and "0000". Otherwise flag "2" and the
		// percentage without its decimal separator, e.g. 2.0 formats as "2.00" (or "2,00" in a
		// comma locale), becomes "200" and then "0200".
		if (br.getPercentualMulta() != null && br.getPercentualMulta() > 0) {
			linha = linha + "2";
			linha = linha + StringUtil.lpad(String.format("%.2f", br.getPercentualMulta()).replace(".", "").replace(",", "") ,4, '0');
		}
		else {
			linha = linha + "0";
			linha = linha + StringUtil.lpad("" ,4, '0');
		}
		
		linha = linha + StringUtil.lpad((br.getNossoNumero()), 11, '0');
		linha = linha + StringUtil.lpad((br.getDigitoVerificador()), 1, '0');
		linha = linha + StringUtil.lpad("", 10, '0');
		linha = linha + "2";
		linha = linha + StringUtil.lpad("", 1, ' ');
		linha = linha + StringUtil.lpad("", 10, ' ');
		linha = linha + StringUtil.lpad("", 1, ' ');
		linha = linha + StringUtil.lpad("", 1, ' ');
		linha = linha + StringUtil.lpad("", 2, ' ');
		// Command code for a registration record; the cancellation line writes "02" here.
		linha = linha + "01";
		linha = linha + StringUtil.rpad(br.getIdBoleto().toString(), 10, ' ');
		linha = linha + fmt.format(br.getDataVencimento());
		// Amount scaled by 100 through FinanceiroUtil.multiplica and truncated by the int cast,
		// e.g. 150.75 gives 15075 and the field "0000000015075".
		linha = linha + StringUtil.lpad(String.valueOf((int)FinanceiroUtil.multiplica(valorBoleto.doubleValue(), 100, 2)), 13, '0');
		linha = linha + StringUtil.lpad("", 3, '0');
		linha = linha + StringUtil.lpad("", 5, '0');
		
		// Document type "02" for "DM", "99" for anything else. getEspecieDocumento must not be
		// null or equals throws.
		if (mr.getEspecieDocumento().equals("DM") )
			linha = linha + "02"; 
		else
			linha = linha +"99"; 
		linha = linha + StringUtil.rpad("", 1, ' ');
		linha = linha + fmt.format(br.getDataDocumento());
		linha = linha + StringUtil.rpad("", 2, ' ');
		linha = linha + StringUtil.rpad("", 2, ' ');
		
		// Daily interest uses the same separator removal as the fine, e.g. 1.5 becomes "150"
		// padded to 13 digits; null or zero gives 13 zeros.
		if (br.getValorJurosDia() != null && br.getValorJurosDia() > 0) {
			linha = linha + StringUtil.lpad(String.format("%.2f", br.getValorJurosDia()).replace(".", "").replace(",", "") ,13, '0');
		}
		else {
			linha = linha + StringUtil.lpad("" ,13, '0');
		}
		// With no discount date, six zeros keep the field width.
		if (br.getDataDesconto() != null) {
			linha = linha + "" + DateUtil.getDataFormat(br.getDataDesconto(), "ddMMyy");
		}
		else {
			linha = linha + StringUtil.lpad("", 6, '0');
		}
				
		if (br.getValorDescontos() != null && br.getValorDescontos() > 0) {
			linha = linha + StringUtil.lpad(String.format("%.2f", br.getValorDescontos()).replace(".", "").replace(",", "") ,13, '0');
		}
		else {
			linha = linha + StringUtil.lpad("" ,13, '0');
		}
		
		linha = linha + StringUtil.lpad("", 13, '0');
		
		linha = linha + StringUtil.lpad("", 13, '0');
		
		// Only the exact value "FISICA" selects "01" and the CPF. Any other value, null included,
		// selects "02" and the CNPJ.
		if ("FISICA".equals(br.getTipoPagador())) {
			linha = linha + "01";
		}
		else {
			linha = linha + "02";
		}
		
		if ("FISICA".equals(br.getTipoPagador())) {
			linha = linha + StringUtil.lpad(StringUtil.retiraFormatacao(br.getCpf()), 14, '0');
		}
		else {
			linha = linha + StringUtil.lpad(StringUtil.retiraFormatacao(br.getCnpj()), 14, '0');
		}
		
		linha = linha + StringUtil.rpad(StringUtil.removeAcentos(br.getNome()).toUpperCase(), 40, ' ');
		// Null address parts become empty strings but the two separating spaces remain, so a
		// missing address still starts with "  " before padding to 40.
		linha = linha + StringUtil.rpad( ((br.getLogradouro() != null) ? StringUtil.removeAcentos(br.getLogradouro()).toUpperCase() : "")  + " " + 
				((br.getNumero() != null) ? br.getNumero().toUpperCase() : "") + " " + 
				((br.getComplemento() != null) ? StringUtil.removeAcentos(br.getComplemento()).toUpperCase() : "")
				, 40, ' ');
		linha = linha + StringUtil.lpad("", 12, ' ');
		// The postal code keeps only what retiraFormatacao leaves and is padded on the right with
		// zeros to 8.
		linha = linha + StringUtil.rpad(StringUtil.retiraFormatacao(br.getCep()), 8, '0');
		linha = linha + StringUtil.lpad("", 60, ' ');
		// Each detail line takes the next number after the header or the previous detail.
		CONTADOR_LINHAS = CONTADOR_LINHAS + 1;
		linha = linha + StringUtil.lpad(CONTADOR_LINHAS + "", 6, '0');
		
		return linha;
	}
	
	/**
	 * Repeats linhaDetalhe field for field, with command code "02" and document type fixed at
	 * "99". It advances the same shared counter.
	 */
	@Override
	public String linhaDetalheCancelamento(Object boleto, Remessa remessa, boolean isRemessaAlteracao) {
		
		String linha = "";
		
		MetodoRecebimento mr = (MetodoRecebimento)remessa.getMetodoRecebimento();
		BoletoRemessa br = (BoletoRemessa)boleto;
		Double valorBoleto = br.getValorBoleto();
		
		linha = linha + REGISTRO_1;
		linha = linha + StringUtil.rpad("", 5, ' ');
		linha = linha + StringUtil.rpad("", 1, ' ');
		linha = linha + StringUtil.rpad("", 5, ' ');
		linha = linha + StringUtil.rpad("", 7, ' ');
		linha = linha + StringUtil.rpad("", 1, ' ');
		linha = linha + "0" +  StringUtil.lpad(br.getCarteira(), 3, '0') + StringUtil.lpad(br.getAgencia(), 5, '0') + StringUtil.lpad(br.getConta(), 7, '0') + br.getDvConta();
		linha = linha + StringUtil.lpad((br.getIdBoleto()).toString(), 25, ' ');
		linha = linha + StringUtil.lpad("", 3, '0');
		if (br.getPercentualMulta() != null && br.getPercentualMulta() > 0) {
			linha = linha + "2";
			linha = linha + StringUtil.lpad(String.format("%.2f", br.getPercentualMulta()).replace(".", "").replace(",", "") ,4, '0');
		}
		else {
			linha = linha + "0";
			linha = linha + StringUtil.lpad("" ,4, '0');
		}
		
		linha = linha + StringUtil.lpad((br.getNossoNumero()), 11, '0');
		linha = linha + StringUtil.lpad((br.getDigitoVerificador()), 1, '0');
		linha = linha + StringUtil.lpad("", 10, '0');
		linha = linha + "2";
		linha = linha + StringUtil.lpad("", 1, ' ');
		linha = linha + StringUtil.lpad("", 10, ' ');
		linha = linha + StringUtil.lpad("", 1, ' ');
		linha = linha + StringUtil.lpad("", 1, ' ');
		linha = linha + StringUtil.lpad("", 2, ' ');
		// Command code that marks this record as a cancellation.
		linha = linha + "02";
		linha = linha + StringUtil.rpad(br.getIdBoleto().toString(), 10, ' ');
		linha = linha + fmt.format(br.getDataVencimento());
		linha = linha + StringUtil.lpad(String.valueOf((int)FinanceiroUtil.multiplica(valorBoleto.doubleValue(), 100, 2)), 13, '0');
		linha = linha + StringUtil.lpad("", 3, '0');
		linha = linha + StringUtil.lpad("", 5, '0');
		
		// Fixed type here, unlike linhaDetalhe, which looks at getEspecieDocumento.
		linha = linha + "99";
		linha = linha + StringUtil.rpad("", 1, ' ');
		linha = linha + fmt.format(br.getDataDocumento());
		linha = linha + StringUtil.rpad("", 2, ' ');
		linha = linha + StringUtil.rpad("", 2, ' ');
		
		if (br.getValorJurosDia() != null && br.getValorJurosDia() > 0) {
			linha = linha + StringUtil.lpad(String.format("%.2f", br.getValorJurosDia()).replace(".", "").replace(",", "") ,13, '0');
		}
		else {
			linha = linha + StringUtil.lpad("" ,13, '0');
		}
		if (br.getDataDesconto() != null) {
			linha = linha + "" + DateUtil.getDataFormat(br.getDataDesconto(), "ddMMyy");
		}
		else {
			linha = linha + StringUtil.lpad("", 6, '0');
		}
				
		if (br.getValorDescontos() != null && br.getValorDescontos() > 0) {
			linha = linha + StringUtil.lpad(String.format("%.2f", br.getValorDescontos()).replace(".", "").replace(",", "") ,13, '0');
		}
		else {
			linha = linha + StringUtil.lpad("" ,13, '0');
		}
		
		linha = linha + StringUtil.lpad("", 13, '0');
		
		linha = linha + StringUtil.lpad("", 13, '0');
		
		if ("FISICA".equals(br.getTipoPagador())) {
			linha = linha + "01";
		}
		else {
			linha = linha + "02";
		}
		
		if ("FISICA".equals(br.getTipoPagador())) {
			linha = linha + StringUtil.lpad(StringUtil.retiraFormatacao(br.getCpf()), 14, '0');
		}
		else {
			linha = linha + StringUtil.lpad(StringUtil.retiraFormatacao(br.getCnpj()), 14, '0');
		}
		
		linha = linha + StringUtil.rpad(StringUtil.removeAcentos(br.getNome()).toUpperCase(), 40, ' ');
		linha = linha + StringUtil.rpad( ((br.getLogradouro() != null) ? StringUtil.removeAcentos(br.getLogradouro()).toUpperCase() : "")  + " " + 
				((br.getNumero() != null) ? br.getNumero().toUpperCase() : "") + " " + 
				((br.getComplemento() != null) ? StringUtil.removeAcentos(br.getComplemento()).toUpperCase() : "")
				, 40, ' ');
		linha = linha + StringUtil.lpad("", 12, ' ');
		linha = linha + StringUtil.rpad(StringUtil.retiraFormatacao(br.getCep()), 8, '0');
		linha = linha + StringUtil.lpad("", 60, ' ');
		CONTADOR_LINHAS = CONTADOR_LINHAS + 1;
		linha = linha + StringUtil.lpad(CONTADOR_LINHAS + "", 6, '0');

		return linha;
	}
	
	
	/**
	 * Type "9", 393 blanks and the sequence: 400 characters. With a header and three details the
	 * trailer gets 000005.
	 */
	@Override
	public String footer(Remessa remessa) {
		
		String linha = "";
		
		linha = linha + REGISTRO_9;
		linha = linha + StringUtil.rpad("", 393, ' ');
		CONTADOR_LINHAS = CONTADOR_LINHAS + 1;
		linha = linha + StringUtil.lpad(CONTADOR_LINHAS + "", 6, '0');
		// Set back to zero after the trailer's number is used, so the next file's header starts
		// again at 000001.
		CONTADOR_LINHAS = 0;
		
		return linha;
	}

	/**
	 * Copies the company code from getSequencia2 and the name from getCedente, then builds the
	 * sequence number and a file name of "CB", the current day and month ("ddMM"), and ".REM".
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public Remessa gerarConfigRemessa(Object objeto, Usuario usuario) throws GenericException {
		
		MetodoRecebimento mr = (MetodoRecebimento)objeto;
		
		Remessa remessa = new Remessa();
		remessa.setCodigoEmpresa(mr.getSequencia2());
		remessa.setNomeEmpresa(mr.getCedente());
		remessa.setMetodoRecebimento(mr);
		
		try {
			// The ObjectManager from the server cache is handed to getSequencialRemessa to obtain
			// the next remittance number.
			ObjectManager om = ObjectManagerServerCache.getInstance().getInstance(ObjectManager.class);
			
			int seq = getSequencialRemessa(usuario, mr, om);
			// A non-empty prefix adds only its first character to the name. Without a prefix the
			// sequence is zero-padded to two digits instead of one.
			if(! Validate.isNullOrEmpty(mr.getPrefixoSequencial())){
				
				char prefix = mr.getPrefixoSequencial().charAt(0);
				remessa.setNumeroSequencialRemessa(String.valueOf(seq));
				String diaMes = new SimpleDateFormat("ddMM").format(Calendar.getInstance().getTime());
				// E.g. prefix "A" and sequence 7 give "CB" + ddMM + "A7.REM". Padding to width 1
				// adds no zeros to any non-empty number.
				remessa.setFileName("CB" + diaMes + prefix + StringUtil.lpad(remessa.getNumeroSequencialRemessa(), 1, '0') + ".REM");
			}
			else{
				remessa.setNumeroSequencialRemessa(String.valueOf(seq));
				String diaMes = new SimpleDateFormat("ddMM").format(Calendar.getInstance().getTime());
				// E.g. sequence 7 gives "CB" + ddMM + "07.REM".
				remessa.setFileName("CB" + diaMes + StringUtil.lpad(remessa.getNumeroSequencialRemessa(), 2, '0') + ".REM");
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
		return remessa;
	}

}

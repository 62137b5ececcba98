/*
 * Builds a bank remittance file from fixed-width 400-character records. gerarConfigRemessa first
 * turns a MetodoRecebimento into a Remessa carrying the company code, name, sequence number and
 * file name. header then writes the type 0 record, linhaDetalhe writes a type 1 and a type 2
 * record for each boleto, and footer writes the type 9 record. The shared counter registro numbers
 * every record in positions 395-400. Calls must therefore go header, details, footer on one
 * instance. The shown code only ever increments the counter, so each file needs a fresh instance.
 */
package financeiro.boleto.remessa;

import base.beansutils.FinanceiroUtil;
import base.gui.reports.pdf.IInstrucao;
import base.persistencia.tables.permissoes.Usuario;
import base.security.Session;
import base.util.StringUtil;

import financeiro.manager.BoletoManager;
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

public class UniprimeRemessa extends AbstractArquivoRemessa {
	
	/**
	 * Running record count, incremented just before each record is closed. Header, two boletos and
	 * footer end as 000001, 000002 to 000005, and 000006.
	 */
	protected int registro = 0;
	/**
	 * Six-character day-month-year pattern used for the due date and document date in the type 1
	 * record.
	 */
	protected SimpleDateFormat fmt = new SimpleDateFormat("ddMMyy");
	
	@Override
	public String footer(final Remessa remessa) {
		
		// Record type 9 is "9", 393 blanks and the 6-digit sequence, giving 400 characters
		// followed by CRLF.
		String line = "";
		
		// posicao 1
		line += "9";
		
		// posicao 2-394
		line += StringUtil.rpad(" ", 393, ' ');
		
		// posicao 395-400
		this.registro++;
		line += StringUtil.lpad(String.valueOf(this.registro), 6, '0');
		
		line += "\r\n";
		
		return line;
	}
	
	@Override
	public String header(final Remessa remessa) {
		
		// The field widths here add up to 400 (1+1+7+2+15+20+30+3+15+6+8+2+7+277+6), provided each
		// padded value fits its width.
		String line = "";
		
		// posicao 1
		line += "0";
		// posicao 2
		line += "1";
		// posicao 3-9
		line += "REMESSA";
		// posicao 10-11
		line += "01";
		// posicao 12-26
		line += StringUtil.rpad("COBRANCA", 15, ' ');
		// posicao 27-46
		line += StringUtil.lpad(remessa.getCodigoEmpresa(), 20, '0');
		// posicao 47-76
		line += StringUtil.rpad(remessa.getNomeEmpresa(), 30, ' ');
		// posicao 77-79 (codigo do banco)
		line += "084";
		// posicao 80-94
		line += StringUtil.rpad("UNIPRIME", 15, ' ');
		// posicao 95 - 100
		line += new SimpleDateFormat("ddMMyy").format(Calendar.getInstance().getTime());
		// posicao 101 - 108
		line += "        ";
		// posicao 109 - 110
		line += "MX";
		// posicao 111 - 117
		line += StringUtil.lpad(remessa.getNumeroSequencialRemessa(), 7, '0');
		// posicao 118 - 394
		line += StringUtil.rpad(" ", 277, ' ');
		// posicao 395-400
		this.registro++;
		// This gives 000001 only when header is the first record written by this instance.
		line += StringUtil.lpad(String.valueOf(this.registro), 6, '0');
		
		return line;
	}
	
	@Override
	public Boolean utilizaHeader() {
		return true;
	}
	
	/**
	 * The empty result is left-padded to a single blank at position 105. Subclasses can override
	 * this to supply the credit split flag.
	 */
	public String getPossuiRateio(BoletoRemessa br){
		return "";
	}
	
	@Override
	public String linhaDetalhe(final Object boleto, final Remessa remessa, final boolean isRemessaAlteracao)
			throws GenericException {
		// The boleto must be a BoletoRemessa and the remessa's payment method a MetodoRecebimento,
		// otherwise the cast throws. The method supplies the protest and write-off days.
		final BoletoRemessa br = (BoletoRemessa) boleto;
		MetodoRecebimento mr = (MetodoRecebimento) remessa.getMetodoRecebimento();
		
		// For positions 127-139 the value is multiplied by 100, rounded to 2 places and truncated
		// to int. 123.45 becomes 12345, written as 0000000012345.
		Double valorBoleto = br.getValorBoleto();
		
		String line = "";

		// posicao 1
		line += "1";
		// posicao 2 - 6
		line += StringUtil.lpad("", 5, ' ');
		// posicao 7
		line += StringUtil.lpad("", 1, ' ');
		// posicao 8 - 12
		line += StringUtil.lpad("", 5, ' ');
		// posicao 13 - 19
		line += StringUtil.lpad("", 7, ' ');
		// posicao 20
		line += StringUtil.lpad("", 1, ' ');
		//21 - 37 
		line += "0" + StringUtil.lpad(br.getCarteira(), 3, '0') + StringUtil.lpad(br.getAgencia(), 5, '0') + StringUtil.lpad(br.getConta(), 7, '0') + br.getDvConta();
		//38 - 62 
		line += StringUtil.lpad(br.getIdBoleto().toString(), 25, ' ');
		//63 - 65 
		line += StringUtil.lpad("", 3, '0');
		//66 
		if(br.getPercentualMulta() != null && br.getPercentualMulta()>0){
			// Code 2 marks a percentage fine. Both "." and "," are stripped, so 2.5 formats as
			// "2.50" or "2,50" and ends as "0250" whatever the locale.
			line += "2";
			//67 - 70 
			line += StringUtil.lpad((String.format("%.2f", br.getPercentualMulta()).replace(".", "").replace(",", "")), 4, '0');
		}else{
			// No fine, or a zero or negative one, writes "0" followed by "0000".
			line += "0";
			line += StringUtil.lpad("", 4, '0');
		}
		//71 - 81
		line += StringUtil.lpad(br.getNossoNumero(), 11, '0');
		//82
		line += StringUtil.lpad(br.getDigitoVerificador(), 1, '0');
		//83 - 92
		line += StringUtil.lpad("", 10, '0');
		//93 (tipo da operacao)
		line += "2";
		//94
		line += StringUtil.lpad("", 1, ' ');
		//95 - 104
		line += StringUtil.lpad("", 10, ' ');
	// posiçao 105 - Indicativo de Rateio de Credito
		line += StringUtil.lpad(getPossuiRateio(br), 1, ' ');
	// posiçao 106 - Indicativo de Endereçamento para Aviso de Debito
		line += StringUtil.lpad("", 1, ' ');
		//107 - 108
		line += StringUtil.lpad("", 2, ' ');
		// posicao 109 - 110
		line += "01";
		
		// posicao 111 - 120
		line += StringUtil.rpad(br.getIdBoleto().toString(), 10, ' ');
		// posicao 121 - 126
		line += fmt.format(br.getDataVencimento());
		// posicao 127 - 139
		line += StringUtil.lpad(String.valueOf((int)FinanceiroUtil.multiplica(valorBoleto, 100.00, 2)), 13, '0');
		//140 - 142
		line += StringUtil.lpad("", 3, '0');
		//143 - 147
		line += StringUtil.lpad("", 5, '0');
		// posicao 148 - 149
		line += "01";
		
		//150
		line += "N";
		//151 - 156
		line += fmt.format(br.getDataDocumento());
		
		//157 - 160
		if (mr.getDiasProtesto() != null && mr.getDiasProtesto() > 0) {
			// Protest takes precedence over write-off. With 5 protest days the field is "0605" and
			// any write-off days are ignored.
			line += "06";
			line += StringUtil.lpad(mr.getDiasProtesto().toString(), 2, '0');
		} else if (mr.getDiasBaixa() != null
				&& mr.getDiasBaixa() > 0) {
			// Reached only without positive protest days. With 30 write-off days the field is
			// "1830".
			line += "18";
			line += StringUtil.lpad(mr.getDiasBaixa().toString(), 2, '0');
		} else {
			// Neither instruction applies, so positions 157-160 become "0000".
			line += "00";
			line += "00";
		}
		//161-173
		if(br.getValorJurosDia() != null && br.getValorJurosDia()>0){
			// Daily interest goes through the same separator stripping. 1.5 becomes "150",
			// zero-padded to 13 digits.
			line += StringUtil.lpad(String.format("%.2f", br.getValorJurosDia()).replace(".", "").replace(",", ""), 13, '0'); 
		}else{
			line += StringUtil.lpad("", 13, '0');
		}
		//174-179 indica o limite para concessao do desconto
		if(br.getDataDesconto() != null){
			// The discount deadline uses the same six-character ddMMyy form as the other dates.
			// Without a date, six zeros keep the width.
			line += "" +DateUtil.getDataFormat(br.getDataDesconto(), "ddMMyy");
		}else {
			line += StringUtil.lpad("", 6, '0');
		}
		//180-192 valor do desconto a ser concedido
		if(br.getValorDescontos() !=null && br.getValorDescontos()>0){
			line += StringUtil.lpad(String.format("%.2f", br.getValorDescontos()).replace(".", "").replace(",", ""), 13, '0'); 
		}else{
			line += StringUtil.lpad("", 13, '0');
		}
		//193-205
		line += StringUtil.lpad("", 13, '0');
		//206-218
		line += StringUtil.lpad("", 13, '0');
		
		//219-220 tipo de inscricao do pagador
		if("FISICA".equals(br.getTipoPagador())){
			// Only the exact value "FISICA" gives 01. Any other value, including null, gives 02
			// and the CNPJ below.
			line += "01";
		}else{
			line += "02";
		}

		//221 - 234
		if("FISICA".equals(br.getTipoPagador())){
			// Padded to 14 with zeros, so an 11-digit CPF gets three leading zeros.
			line += StringUtil.lpad(StringUtil.retiraFormatacao(br.getCpf()), 14, '0');
		}else{
			line += StringUtil.lpad(StringUtil.retiraFormatacao(br.getCnpj()), 14, '0');
		}
		//235-274
		line += StringUtil.rpad(StringUtil.removeAcentos(br.getNome()).toUpperCase(), 40, ' ');
		//275-314
		line += StringUtil.rpad(((br.getLogradouro() != null ? StringUtil.removeAcentos(br.getLogradouro()).toUpperCase() : "")+" "+(br.getNumero() != null ? br.getNumero().toUpperCase():"") +" "+(br.getComplemento() != null ? StringUtil.removeAcentos(br.getComplemento()).toUpperCase():"")) , 40, ' ');
		//315-326
		line += StringUtil.lpad("", 12, ' ');
		//327-334
		line += StringUtil.rpad(StringUtil.retiraFormatacao(br.getCep()), 8, '0');
		//335-394
		line += StringUtil.lpad("", 60, ' ');
		
		// Closes the type 1 record with its own sequence number. The CRLF then separates it from
		// the type 2 record built next.
		this.registro++;
		line += StringUtil.lpad(String.valueOf(this.registro), 6, '0');
		line += "\r\n";
		
		// The type 2 record carries up to four 80-character instructions (positions 2-321), two
		// more discount windows and the account and nosso numero again.
		line += "2";
		ArrayList<IInstrucao> instrucoes = null;  
		// This call sits outside the try, so a GenericException from the server lookup escapes
		// linhaDetalhe. Only failures in getInstrucoes are absorbed below.
		String instrucoesBoleto = getInstrucoesValidaTagValor(br.getIdBoleto(), br.getInstrucoes());		
		try {
			instrucoes = getInstrucoes(instrucoesBoleto);
		} catch (GenericException e1) {
			// A parse failure leaves an empty list, so all four instruction fields come out as
			// blanks.
			e1.printStackTrace();
			instrucoes = new ArrayList<IInstrucao>();
		}  
		String instrucao1 = "";
		String instrucao2 = "";
		String instrucao3 = "";
		String instrucao4 = "";
		
		if (instrucoes != null) {
			// Fewer than four instructions leave blanks. Any beyond the fourth are dropped.
			instrucao1 = instrucoes.size() > 0 ? instrucoes.get(0).instrucao() : "";
			instrucao2 = instrucoes.size() > 1 ? instrucoes.get(1).instrucao() : "";
			instrucao3 = instrucoes.size() > 2 ? instrucoes.get(2).instrucao() : "";
			instrucao4 = instrucoes.size() > 3 ? instrucoes.get(3).instrucao() : "";
		}
		
		//2-321 instrucoes
		line += StringUtil.rpad(StringUtil.removeAcentos(instrucao1).toUpperCase(), 80, ' ');
		line += StringUtil.rpad(StringUtil.removeAcentos(instrucao2).toUpperCase(), 80, ' ');
		line += StringUtil.rpad(StringUtil.removeAcentos(instrucao3).toUpperCase(), 80, ' ');
		line += StringUtil.rpad(StringUtil.removeAcentos(instrucao4).toUpperCase(), 80, ' ');
		
		//322-327
		if(br.getDataDesconto2() != null){
			line += "" +DateUtil.getDataFormat(br.getDataDesconto2(), "ddMMyy");
		}else {
			line += StringUtil.lpad("", 6, '0');
		}
		//328-340
		if(br.getValorDescontos2() !=null && br.getValorDescontos2()>0){
			line += StringUtil.lpad(String.format("%.2f", br.getValorDescontos2()).replace(".", "").replace(",", ""), 13, '0'); 
		}else{
			line += StringUtil.lpad("", 13, '0');
		}
		//341-346
		if(br.getDataDesconto3() != null){
			line += "" +DateUtil.getDataFormat(br.getDataDesconto3(), "ddMMyy");
		}else {
			line += StringUtil.lpad("", 6, '0');
		}
		//347-359
		if(br.getValorDescontos3() !=null && br.getValorDescontos3()>0){
			line += StringUtil.lpad(String.format("%.2f", br.getValorDescontos3()).replace(".", "").replace(",", ""), 13, '0'); 
		}else{
			line += StringUtil.lpad("", 13, '0');
		}	
		//360-366
		line += StringUtil.lpad(" ", 7, ' ');
		
		//367-382
		line += StringUtil.lpad(br.getCarteira(), 3, '0') + StringUtil.lpad(br.getAgencia(), 5, '0') + StringUtil.lpad(br.getConta(), 7, '0') + br.getDvConta();		
		//383-393
		line += StringUtil.lpad(br.getNossoNumero(), 11, '0');		
		//394
		line += StringUtil.lpad(br.getDigitoVerificador(), 1, '0');
		
		// The type 2 record takes the next number, so each boleto advances registro by two. This
		// string ends without CRLF.
		this.registro++;
		line += StringUtil.lpad(String.valueOf(this.registro), 6, '0');
		return line;
	}	

	public static String getInstrucoesValidaTagValor(final Integer idBoleto, String instrucoes) throws GenericException {

		// Only text containing TAG_VALOR is rewritten. Anything else, including null, is returned
		// unchanged.
		if(instrucoes != null && instrucoes.contains(BoletoInstrucaoBancaria.TAG_VALOR)) {


			ArrayList<BoletoInstrucaoBancaria> bInst = new ArrayList<BoletoInstrucaoBancaria>();

			// If the lookup fails, a GenericException reaches the caller.
			bInst.addAll(getInstrucoesBoletoWithTag(idBoleto));


			String newInstrucoes = "";

			for (BoletoInstrucaoBancaria boletoInstrucaoBancaria : bInst) {

				// Each description is followed by "#", so descriptions "A" and "B" yield "A#B#".
				// An empty lookup yields "".
				newInstrucoes += boletoInstrucaoBancaria.getDescricao() + "#"; 

			}
			instrucoes = newInstrucoes; 
		}


		return instrucoes;
	}

	/**
	 * Never returns null. Remote and persistence errors are reported as a GenericException.
	 */
	public static ArrayList<BoletoInstrucaoBancaria> getInstrucoesBoletoWithTag(final Integer idBoleto) throws GenericException {

		try {

			ArrayList<BoletoInstrucaoBancaria> bInst = new ArrayList<BoletoInstrucaoBancaria>();
			// Loads the instructions for printing through the cached BoletoManager with the
			// session user, copying them into a new ArrayList.
			bInst.addAll(ObjectManagerServerCache.getInstance().getInstance(BoletoManager.class)
					.findBoletoInstrucaoBancariaParaImpressao(idBoleto, Session.getUsuario()));
			return bInst;

		} catch (RemoteException e) {			
			e.printStackTrace();
			// Both remote and persistence failures are rethrown with the same message after
			// printing the original stack trace.
			throw new GenericException("Erro ao carregar as instruções do boleto!");
		} catch (GenericException e) {			
			e.printStackTrace();
			throw new GenericException("Erro ao carregar as instruções do boleto!");
		}
	}

	@Override
	public Remessa gerarConfigRemessa(Object objeto, Usuario usuario) {
		final MetodoRecebimento mr = (MetodoRecebimento) objeto;
		final Remessa remessa = new Remessa();
		
		// sequencia2 becomes the company code that header pads into positions 27-46.
		remessa.setCodigoEmpresa(mr.getSequencia2());
		remessa.setNomeEmpresa(mr.getCedente());
		remessa.setMetodoRecebimento(mr);
		try {
			final ObjectManager om = ObjectManagerServerCache.getInstance().getInstance(ObjectManager.class);
			// The same number fills header positions 111-117 and the file name.
			final int seq = getSequencialRemessa(usuario, mr, om);
			remessa.setNumeroSequencialRemessa(String.valueOf(seq));
			String diaMes = new SimpleDateFormat("ddMM").format(Calendar.getInstance().getTime());
			// File name is "CB", the current day and month, and the sequence padded to two digits,
			// so sequence 7 gives "CBddMM07.REM" with today's ddMM.
			remessa.setFileName("CB"+ diaMes + StringUtil.lpad(remessa.getNumeroSequencialRemessa(), 2, '0') + ".REM");
			
			return remessa;
		} catch (Exception e) {
			// Any failure, including the sequence lookup, yields null, so callers must check the
			// result before writing the file.
			e.printStackTrace();
			return null;
		}
	}
}

/*
 * Builds a fixed-width remittance file of boleto records, 400 columns per record.
 * gerarConfigRemessa runs first: it fills a Remessa with the company code, name and receiving
 * method, takes the next file sequence number from the account and sets the file name.
 * linhaDetalhe is then called once per boleto, and footer closes the file. Because utilizaHeader
 * is false and header returns nothing, the first linhaDetalhe call writes the file header itself.
 * The registro counter and header flag are instance state shared by these calls, so one instance
 * serves one file and its calls must come in order.
 */
package financeiro.boleto.remessa;

import base.gui.reports.pdf.IInstrucao;
import base.persistencia.tables.permissoes.Usuario;
import base.security.Session;
import base.util.StringUtil;

import financeiro.manager.BoletoManager;
import financeiro.persistencia.tables.AgenciaConta;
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

public class CaixaRemessaSIGCB400 extends AbstractArquivoRemessa {
	/**
	 * Running record number shared by every record this instance writes. It is incremented just
	 * before each record's last six digits, so the header gets 000001, the first boleto's two
	 * records get 000002 and 000003, and the trailer gets the next number.
	 */
	protected int registro = 0;
	/**
	 * Set once the first linhaDetalhe call has written the file header. Nothing here resets it, so
	 * a second file from the same instance would have no header.
	 */
	protected boolean header = false;
	protected SimpleDateFormat fmt = new SimpleDateFormat("ddMMyy");
	/**
	 * Trailer record: "9", 393 blanks and the next record number (1 + 393 + 6 = 400 columns),
	 * ending with CRLF.
	 */
	@Override
	public String footer(Remessa remessa) {
		String line = "";
		line += "9";
		line += StringUtil.rpad(" ", 393, ' ');
		this.registro++;
		line += StringUtil.lpad(String.valueOf(registro), 6, '0');
		line += "\r\n";
		return line;
	}

	/**
	 * The file header is built inside linhaDetalhe instead, so this returns an empty string to
	 * match utilizaHeader returning false.
	 */
	@Override
	public String header(Remessa remessa) {
		return "";
	}

	@Override
	public Boolean utilizaHeader() {
		return false;
	}
	
	public String getPossuiRateio(BoletoRemessa br) {
		return "";
	}

	/**
	 * Returns the text for one boleto: the file header on the first call only, then a type 1
	 * record ending in CRLF, then a type 2 record. The text ends with no line break after the type
	 * 2 record. A GenericException from the instruction tag lookup is not caught and propagates
	 * from this method.
	 */
	@Override
	public String linhaDetalhe(Object boleto, Remessa remessa, boolean isRemessaAlteracao) throws GenericException {
		BoletoRemessa br = (BoletoRemessa) boleto;
		String line = "";
		MetodoRecebimento mr = (MetodoRecebimento) remessa.getMetodoRecebimento();
		
		if(!this.header){
			line += "0";
			line += "1";
			line += "REMESSA";
			line += "01";
			line += StringUtil.rpad("COBRANCA", 15 , ' ');
			line += StringUtil.lpad(br.getAgencia(), 4, '0');
			line += StringUtil.lpad(remessa.getCodigoEmpresa(), 6, '0');
			
			line += StringUtil.lpad("", 10, ' ');
			
			line += StringUtil.rpad(remessa.getNomeEmpresa(), 30, ' ');
			
			line += "104";
			
			line += StringUtil.rpad("C ECON FEDERAL", 15, ' ');
			
			// File generation date is taken from the current clock as ddMMyy.
			line += new SimpleDateFormat("ddMMyy").format(Calendar.getInstance().getTime());
			
			line += StringUtil.lpad("", 289, ' ');
			
			// Remittance number set by gerarConfigRemessa, zero-padded to 5 digits.
			line += StringUtil.lpad(remessa.getNumeroSequencialRemessa(), 5, '0');
			
			this.registro++;
			line += StringUtil.lpad(String.valueOf(registro), 6, '0');
			line += "\r\n";
			
			this.header = true;
		}
		line += "1";
		
		line += "02";
		
		// Beneficiary CNPJ with its formatting stripped, zero-padded to 14 digits.
		line += StringUtil.lpad(StringUtil.retiraFormatacao(br.getCnpjCedente()), 14, '0');
		
		line += StringUtil.lpad(br.getAgencia(), 4, '0');
		line += StringUtil.lpad(remessa.getCodigoEmpresa(), 6, '0');
		
		line += "2";
		line += "0";
		
		line += "00";
		
		line += StringUtil.lpad(br.getIdBoleto().toString(), 25, ' ');
		
		line += StringUtil.lpad(mr.getSequencia4(), 2, '0');
		
		line += StringUtil.lpad(br.getNossoNumero(), 15, '0');
		
		line += StringUtil.lpad("", 3, ' ');
		
		line += StringUtil.lpad("", 30, ' ');
		
		line += StringUtil.lpad(br.getCarteira(), 2, '0');
		
		line += "01";
		

		line += StringUtil.lpad(br.getIdBoleto().toString(), 10, ' ');
		
		line += new SimpleDateFormat("ddMMyy").format(br.getDataVencimento());
		
		// Amount in cents with no separator. The "%.2f" format follows the default locale, which
		// may print "150,50" or "150.50"; removing both separators gives "15050", padded to
		// "0000000015050".
		line += StringUtil.lpad(String.format("%.2f", br.getValorBoleto()).replace(".", "").replace(",", ""), 13, '0');
		
		line += "104";
		
		line += "00000";
		
		line += "01";
		
		line += "A";
		
		line += new SimpleDateFormat("ddMMyy").format(br.getDataDocumento());
		
		
		// Protest code is "01" only when diasProtesto is positive; a null or zero value gives
		// "02".
		String protestar = "02";
		if((br.getDiasProtesto() != null) && (br.getDiasProtesto() > 0)){
			protestar = "01";
		}
		
		line += protestar;
		line += StringUtil.lpad("", 2, '0'); 
		
		
		// Daily interest uses the same cents conversion as the amount; a null or non-positive
		// value writes 13 zeros.
		if ((br.getValorJurosDia() != null) && (br.getValorJurosDia() > 0))
			line += StringUtil.lpad(String.format("%.2f", br.getValorJurosDia()).replace(".", "").replace(",", ""), 13, '0');
		else
			line += StringUtil.lpad("", 13, '0');
			
		if(br.getDataDesconto() != null)
			line += "" + DateUtil.getDataFormat(br.getDataDesconto(), "ddMMyy");
		else
			line += "000000";
		
		
		if ((br.getValorDescontos() != null) && (br.getValorDescontos() > 0))
			line += StringUtil.lpad(String.format("%.2f", br.getValorDescontos()).replace(".", "").replace(",", ""), 13, '0');
		else
			line += StringUtil.lpad("", 13, '0');
		
		line += StringUtil.lpad("", 13, '0');
		
		line += StringUtil.lpad("", 13, '0');
		
		
		

		// A non-empty CNPJ selects payer type 02 with the CNPJ and trade name; otherwise type 01
		// is written with the CPF and personal name. In both cases underscores become spaces and
		// accents are replaced.
		if((br.getCnpj() != null) && (!br.getCnpj().equals(""))){
			line += "02";
			line += StringUtil.lpad(StringUtil.retiraFormatacao(br.getCnpj()), 14, '0');
			
			line += StringUtil.rpad(StringUtil.trocaAcentuacao(br.getNomeComercial()).replace("_", " "), 40, ' '); 
		}else{
			line += "01";
			line += StringUtil.lpad(StringUtil.retiraFormatacao(br.getCpf()), 14, '0');
			
			line += StringUtil.rpad(StringUtil.trocaAcentuacao(br.getNome()).replace("_", " "), 40, ' ');
		}
		

		// Street and, when present, " - " plus the number in 40 columns, e.g. "RUA A - 10".
		if(br.getLogradouro() != null)
			line += StringUtil.rpad(StringUtil.trocaAcentuacao(br.getLogradouro()).replace("_", " ") + 
					(br.getNumero() != null ? " - " + br.getNumero() : ""), 40, ' ');
		else
			line += StringUtil.rpad("",  40, ' ');
		
		if(br.getBairro() != null)
			line += StringUtil.rpad(StringUtil.trocaAcentuacao(br.getBairro()).replace("_", " "), 12, ' ');
		else
			line += StringUtil.rpad("", 12, '0');
			
		if(br.getCep() != null)
			line += StringUtil.lpad(StringUtil.retiraFormatacao(br.getCep()), 8, '0');
		else
			line += StringUtil.lpad("", 8, '0');
		
		// In the city field underscores are deleted, whereas the other address fields turn them
		// into spaces.
		if(br.getCidade() != null)
			line += StringUtil.rpad(StringUtil.trocaAcentuacao(br.getCidade()).replaceAll("_", ""), 15, ' ');
		else
			line += StringUtil.rpad("", 15, ' ');
		
		if(br.getUf() != null)
			line += StringUtil.rpad(br.getUf(), 2, ' ');
		else
			line += StringUtil.rpad("", 2, ' ');
		
		line += new SimpleDateFormat("ddMMyy").format(br.getDataVencimento());
		
		// Fine amount in cents, zero-padded to 10 digits.
		if((br.getValorMulta() != null) && (br.getValorMulta() > 0)){
			line += StringUtil.lpad(String.format("%.2f", br.getValorMulta()).replace(".", "").replace(",", ""), 10, '0');
		}else{
			line += StringUtil.lpad("", 10, '0');
		}
		
		line += StringUtil.lpad("", 22, ' ');
		
		line += "02";
		
		// Protest days in 2 digits; "00" when null.
		line += StringUtil.lpad((br.getDiasProtesto() != null ? br.getDiasProtesto().toString() : ""), 2, '0');
		line += "1";
		
		// Closes the type 1 record with its record number and CRLF.
		this.registro++;
		line += StringUtil.lpad(""+registro, 6, '0');
		line += "\r\n";
		
		// The type 2 record repeats the beneficiary CNPJ, agency, company code, sequence and nosso
		// número of the type 1 record so the two can be matched.
		line += "2";
		
		line += "02";
		
		line += StringUtil.lpad(StringUtil.retiraFormatacao(br.getCnpjCedente()), 14, '0');
		
		line += StringUtil.lpad(br.getAgencia(), 4, '0');
		line += StringUtil.lpad(remessa.getCodigoEmpresa(), 6, '0');
		
		line += StringUtil.lpad("", 4, ' ');
		
		line += StringUtil.lpad("", 25, ' ');
		
		line += StringUtil.lpad(mr.getSequencia4(), 2, '0');
		
		line += StringUtil.lpad(br.getNossoNumero(), 15, '0');
		
		line += StringUtil.lpad("", 33, ' ');
		
		line += StringUtil.lpad(br.getCarteira(), 2, '0');
		
		line += "01";
		
		line += StringUtil.lpad("", 29, ' ');
		
		line += "104";
		
		
		ArrayList<IInstrucao> instrucoes = null;
		
		// If the stored instructions contain the value tag, the whole text is replaced by
		// descriptions loaded from the server. If the instructions cannot be parsed, an empty list
		// is used instead, which leaves six blank instruction fields.
		String instrucoesBoleto = this.getInstrucoesValidaTagValor(br.getIdBoleto(), br.getInstrucoes());
		
		try {
			instrucoes = getInstrucoes(instrucoesBoleto);
		} catch (GenericException e) {
			e.printStackTrace();
			instrucoes = new ArrayList<IInstrucao>();
		}
		
		// Only the first six instructions are used and any beyond that are dropped. Each one has
		// its accents removed, is uppercased and is padded to 40 columns.
		String instrucao1 = "", instrucao2 = "", instrucao3 = "", instrucao4 = "", instrucao5 = "", instrucao6 = "";
		
		if(instrucoes != null){
			instrucao1 = ((instrucoes.size() > 0) ? instrucoes.get(0).instrucao() : "");
			instrucao2 = ((instrucoes.size() > 1) ? instrucoes.get(1).instrucao() : "");
			instrucao3 = ((instrucoes.size() > 2) ? instrucoes.get(2).instrucao() : "");
			instrucao4 = ((instrucoes.size() > 3) ? instrucoes.get(3).instrucao() : "");
			instrucao5 = ((instrucoes.size() > 4) ? instrucoes.get(4).instrucao() : "");
			instrucao6 = ((instrucoes.size() > 5) ? instrucoes.get(5).instrucao() : "");
		}
		
		line += StringUtil.rpad(StringUtil.removeAcentos(instrucao1).toUpperCase(), 40, ' ');
		line += StringUtil.rpad(StringUtil.removeAcentos(instrucao2).toUpperCase(), 40, ' ');
		line += StringUtil.rpad(StringUtil.removeAcentos(instrucao3).toUpperCase(), 40, ' ');
		line += StringUtil.rpad(StringUtil.removeAcentos(instrucao4).toUpperCase(), 40, ' ');
		line += StringUtil.rpad(StringUtil.removeAcentos(instrucao5).toUpperCase(), 40, ' ');
		line += StringUtil.rpad(StringUtil.removeAcentos(instrucao6).toUpperCase(), 40, ' ');
		
		line += StringUtil.lpad("", 12, ' ');		
		
		// Last record number for this boleto; no CRLF follows it.
		this.registro++;
		line += StringUtil.lpad(String.valueOf(registro), 6, '0');
				
		return line;
	}
	
	/**
	 * The whole text is replaced, not just the tag, by the descriptions each followed by "#", as
	 * in "A#B#". A failed lookup throws. Null or tag-free input comes back as it was.
	 */
	public static String getInstrucoesValidaTagValor(Integer idBoleto, String instrucoes) throws GenericException {
		if(instrucoes != null && (instrucoes.contains(BoletoInstrucaoBancaria.TAG_VALOR))){
			ArrayList<BoletoInstrucaoBancaria> bInst = new ArrayList<BoletoInstrucaoBancaria>();
			
			bInst.addAll(getInstrucoesBoletoWithTag(idBoleto));
				
			String newInstrucoes = "";
			for(BoletoInstrucaoBancaria boletoInstrucaoBancaria : bInst){
				newInstrucoes += (boletoInstrucaoBancaria.getDescricao() + "#");
			}
			
			instrucoes = newInstrucoes;
		}
		
		return instrucoes;
	}

	/**
	 * Errors are printed and reported to the caller as a GenericException.
	 */
	public static ArrayList<BoletoInstrucaoBancaria> getInstrucoesBoletoWithTag(Integer idBoleto) throws GenericException {
		try {
			ArrayList<BoletoInstrucaoBancaria> bInst = new ArrayList<BoletoInstrucaoBancaria>();
			
			// Instructions are fetched for the current Session user, not for a user passed in by
			// the caller.
			bInst.addAll(ObjectManagerServerCache.getInstance().getInstance(BoletoManager.class).findBoletoInstrucaoBancariaParaImpressao(idBoleto, Session.getUsuario()));
			
			return bInst;
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new GenericException("Erro ao carregar as instruções do boleto!");
		} catch (GenericException e) {
			e.printStackTrace();
			throw new GenericException("Erro ao carregar as instruções do boleto!");
		}
	}
	/**
	 * Reads the account row, increments its stored remittance sequence and saves it before any
	 * file is written, so every successful call uses up one number. Any exception is printed and
	 * the method returns null.
	 */
	@Override
	public Remessa gerarConfigRemessa(Object objeto, Usuario usuario) {
		MetodoRecebimento mr = (MetodoRecebimento) objeto;
		
		int seq = 0;
		Remessa remessa = new Remessa();
	
		remessa.setCodigoEmpresa(mr.getCodigoCedente());
		remessa.setNomeEmpresa(mr.getCedente());
		remessa.setMetodoRecebimento(mr);
		
		AgenciaConta ac = null;
		
		try {
			ObjectManager om = ObjectManagerServerCache.getInstance().getInstance(ObjectManager.class);
			
			ac = new AgenciaConta();
			ac.setIdAgenciaConta(mr.getIdAgenciaConta());
			ac = om.findByPrimaryKey(ac, usuario);
			
			// A null or non-numeric stored sequence, or a missing account row (which makes the
			// read throw), leaves seq at 0, so this file gets number 1. When the row is missing,
			// nothing is saved.
			try {
				seq = Integer.parseInt(ac.getSequencialArquivoRemessa());
			} catch (Exception e) {}; 
			
			seq++;
			
			if(ac != null){
				ac.setSequencialArquivoRemessa(String.valueOf(seq));
				om.update(ac, usuario);
			}

			remessa.setNumeroSequencialRemessa(String.valueOf(seq));
	
			String diaMes = new SimpleDateFormat("ddMM").format(Calendar.getInstance().getTime());
			// File name is "CB", the day and month, the sequence padded to 2 digits, then ".REM";
			// sequence 7 on 5 March gives CB050307.REM.
			remessa.setFileName("CB"+diaMes+StringUtil.lpad(String.valueOf(seq), 2, '0')+".REM");
			
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
		
		return remessa;
	}
}

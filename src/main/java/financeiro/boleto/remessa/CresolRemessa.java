/*
 * Builds a fixed-width remittance file of boleto records, 400 columns per record, with a separate
 * header. utilizaHeader is true, so header writes the file header, linhaDetalhe writes one type 1
 * record per boleto and footer writes the trailer. All three take their record numbers from the
 * shared registro counter. Header and detail text carry no line break, while the trailer ends with
 * CRLF. gerarConfigRemessa prepares the Remessa beforehand and takes its sequence number from
 * getSequencialRemessa.
 */
package financeiro.boleto.remessa;

import base.beansutils.FinanceiroUtil;
import base.persistencia.tables.permissoes.Usuario;
import base.security.Session;
import base.util.StringUtil;
import base.util.validate.Validate;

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

public class CresolRemessa extends AbstractArquivoRemessa {
	/**
	 * Record number shared by every record this instance writes; it is incremented before each
	 * use, so whichever record is written first gets 000001.
	 */
	protected int registro = 0;
	/**
	 * Formats the due and issue dates as ddMMyy in the detail record.
	 */
	protected SimpleDateFormat fmt = new SimpleDateFormat("ddMMyy");
	/**
	 * Trailer record: "9", 393 blanks and the next record number, ending with CRLF.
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

	@Override
	public String header(Remessa remessa) {
		String line = "";
		line += "0";
		line += "1";
		line += "REMESSA";
		line += "01";
		line += StringUtil.rpad("COBRANCA", 15 , ' ');
		// Company code, taken from getSequencia2 in gerarConfigRemessa, zero-padded to 20 digits.
		line += StringUtil.lpad(remessa.getCodigoEmpresa(), 20, '0');
		
		line += StringUtil.rpad("",  30, ' ');
		
		line += "237";
		
		line += StringUtil.rpad("Bradesco", 15, ' ');
		
		// Blank fields of 6, 8, 2, 7 and 277 columns bring the header to 400 columns once the
		// 6-digit record number is added.
		line += "      ";

		line += "        ";
		
		line += "  ";
		
		line += "       ";
		
		line += StringUtil.rpad(" ", 277, ' ');
		
		this.registro++;
		line += StringUtil.lpad(String.valueOf(registro), 6, '0');
		
		return line;
	}

	@Override
	public Boolean utilizaHeader() {
		return true;
	}
	
	public String getPossuiRateio(BoletoRemessa br) {
		return "";
	}

	/**
	 * Fields add up to 400 columns when the account check digit is one character. The record has
	 * no line break.
	 */
	@Override
	public String linhaDetalhe(Object boleto, Remessa remessa, boolean isRemessaAlteracao) throws GenericException {
		BoletoRemessa br = (BoletoRemessa) boleto;
		MetodoRecebimento mr = (MetodoRecebimento) remessa.getMetodoRecebimento();
		Double valorBoleto = br.getValorBoleto();
		String line = "";
		
		line += "1";
		
		line += StringUtil.lpad("", 5, ' ');
		
		line += StringUtil.lpad("", 1, ' ');
		
		line += StringUtil.lpad("", 5, ' ');

		line += StringUtil.lpad("", 7, ' ');
		
		line += StringUtil.lpad("", 1, ' ');

		
		line += "0";
		line += StringUtil.lpad(br.getCarteira(), 3, '0');
		line += StringUtil.lpad(br.getAgencia(), 5, '0');
		line += StringUtil.lpad(br.getConta(), 7, '0');
		line += br.getDvConta();
		
		line += StringUtil.lpad(br.getIdBoleto().toString(), 25, ' ');
		
		line += StringUtil.lpad("", 3, ' ');
		
		// With a positive fine percentage the flag is "2" and the rate is written in 4 digits: 2.0
		// formats as "2.00", becomes "200" and is padded to "0200". Otherwise the flag is "0"
		// followed by "0000".
		if((br.getPercentualMulta() != null) && (br.getPercentualMulta() > 0)){
			line += "2";
			line += StringUtil.lpad(String.format("%.2f", br.getPercentualMulta()).replace(".", "").replace(",", ""), 4, '0');
		}else{
			line += "0";
			line += StringUtil.lpad("", 4, '0');
		}
		
		// Nosso número in 11 digits followed by its single check digit.
		line += StringUtil.lpad(br.getNossoNumero(), 11, '0');
		
		line += StringUtil.lpad(br.getDigitoVerificador(), 1, '0');

		line += StringUtil.lpad("", 10, '0');
		
		line += "2";
		
		line += StringUtil.lpad("", 1, ' '); 
		
		line += StringUtil.lpad("", 10, ' ');
		
		// getPossuiRateio returns an empty string here, so this field is one blank.
		line +=  StringUtil.lpad(this.getPossuiRateio(br), 1, ' ');
			
		line += StringUtil.lpad("", 1, ' ');
		line += StringUtil.lpad("", 2, ' ');
		
		line += "01";
		
		line += StringUtil.rpad(br.getIdBoleto().toString(), 10, ' ');
		
		line += fmt.format(br.getDataVencimento());
		
		// Amount times 100, rounded to 2 places by multiplica and then cast to int, which drops
		// any fraction: 150.5 gives 15050, padded to 13 digits.
		line += StringUtil.lpad(String.valueOf((int)FinanceiroUtil.multiplica(valorBoleto.doubleValue(), 100, 2)), 13, '0');
		
		line += StringUtil.lpad("", 3, '0');
		
		line += StringUtil.lpad("", 5, '0');
		
		line += "02";
		
		line += " ";
		
		
		line += fmt.format(br.getDataDocumento());
		
		line += "  ";
		
		line += "  ";
		
		if(br.getValorJurosDia() != null && br.getValorJurosDia() > 0)
			line += StringUtil.lpad(String.format("%.2f", br.getValorJurosDia()).replace(".", "").replace(",", ""), 13, '0');
		else
			line += StringUtil.lpad("", 13, '0');
		
		if(br.getDataDesconto() != null)
			line += "" + DateUtil.getDataFormat(br.getDataDesconto(), "ddMMyy");
		else
			line += StringUtil.lpad("", 6, '0');
		
		if(br.getValorDescontos() != null && br.getValorDescontos() > 0)
			line += StringUtil.lpad(String.format("%.2f", br.getValorDescontos()).replace(".", "").replace(",", ""), 13, '0');
		else
			line += StringUtil.lpad("", 13, '0');
		
		line += StringUtil.lpad("", 13, '0');
		line += StringUtil.lpad("", 13, '0');
		
		
		// Only a tipoPagador of "FISICA" writes 01 with the CPF. Any other value, including null,
		// writes 02 with the CNPJ.
		if("FISICA".equals(br.getTipoPagador()))
			line += "01";
		else
			line += "02";
		
		if("FISICA".equals(br.getTipoPagador()))
			line += StringUtil.lpad(StringUtil.retiraFormatacao(br.getCpf()), 14, '0');
		else
			line += StringUtil.lpad(StringUtil.retiraFormatacao(br.getCnpj()), 14, '0');
		
		line += StringUtil.rpad(StringUtil.removeAcentos(br.getNome()).toUpperCase(), 40, ' ');
		
		// Street, number and complement joined by single spaces, with missing parts left empty,
		// and truncated or padded to 40 columns.
		line += StringUtil.rpad(((br.getLogradouro() != null ? StringUtil.removeAcentos(br.getLogradouro()).toUpperCase() : "") + " " + 
				(br.getNumero() != null ? br.getNumero().toUpperCase() : "") + " " +
				(br.getComplemento() != null ? StringUtil.removeAcentos(br.getComplemento()).toUpperCase() : "")), 40, ' ');
		
		line += StringUtil.lpad("",  12, ' ');
		
		// CEP digits padded on the right with zeros to 8 columns.
		line += StringUtil.rpad(StringUtil.retiraFormatacao(br.getCep()), 8, '0');

		line += StringUtil.lpad("", 60, ' ');
		
		this.registro++;
		line += StringUtil.lpad(String.valueOf(registro), 6, '0');
		
		return line;
		
	}
	
	/**
	 * When the text contains the value tag, it is replaced whole by the server's instruction
	 * descriptions, each followed by "#"; otherwise the text is returned unchanged.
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
	 * Loads the boleto's instructions for the current Session user. Remote or lookup failures are
	 * printed and rethrown as a GenericException.
	 */
	public static ArrayList<BoletoInstrucaoBancaria> getInstrucoesBoletoWithTag(Integer idBoleto) throws GenericException {
		try {
			ArrayList<BoletoInstrucaoBancaria> bInst = new ArrayList<BoletoInstrucaoBancaria>();
			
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
	 * Any exception is printed and the method returns null. With a prefix, the file name is "CB",
	 * the day and month, the first prefix character and the sequence, e.g. prefix "A" and sequence
	 * 3 on 5 March give CB0503A3.REM. Without a prefix, the sequence is padded to 2 digits, giving
	 * CB050303.REM.
	 */
	@Override
	public Remessa gerarConfigRemessa(Object objeto, Usuario usuario) {
		MetodoRecebimento mr = (MetodoRecebimento) objeto;
		int seq = 0;
		Remessa remessa = new Remessa();
	
		remessa.setCodigoEmpresa(mr.getSequencia2());
		remessa.setNomeEmpresa(mr.getCedente());
		remessa.setMetodoRecebimento(mr);
		
		try {
			ObjectManager om = ObjectManagerServerCache.getInstance().getInstance(ObjectManager.class);

			seq = getSequencialRemessa(usuario, mr, om);

			if(!Validate.isNullOrEmpty(mr.getPrefixoSequencial())){
				char prefix = mr.getPrefixoSequencial().charAt(0);
				remessa.setNumeroSequencialRemessa(String.valueOf(seq));
				String diaMes = new SimpleDateFormat("ddMM").format(Calendar.getInstance().getTime());
				remessa.setFileName("CB"+diaMes+prefix+StringUtil.lpad(remessa.getNumeroSequencialRemessa(), 1, '0')+".REM");
			}else {
				remessa.setNumeroSequencialRemessa(String.valueOf(seq));
				String diaMes = new SimpleDateFormat("ddMM").format(Calendar.getInstance().getTime());
				remessa.setFileName("CB"+diaMes+StringUtil.lpad(remessa.getNumeroSequencialRemessa(), 2, '0')+".REM");
			}

		}catch(Exception e){
			e.printStackTrace();
			return null;
		}

		return remessa;
	}
}

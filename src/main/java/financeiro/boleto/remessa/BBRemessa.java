/*
 * Writes a fixed-width remittance layout with a header, a detail record for each BoletoRemessa, an
 * extra fine record after any boleto that has a fine value, and a trailer. The registro field
 * numbers the records in the order they are built, and every record ends with that number
 * zero-padded to six digits. gerarConfigRemessa prepares the Remessa: it advances and stores the
 * method's sequencia3 counter and sets the file name. It must run before header, which reads the
 * remittance number and company name from that Remessa.
 */
package financeiro.boleto.remessa;

import base.persistencia.tables.permissoes.Usuario;
import base.util.StringUtil;
import base.util.validate.Validate;

import financeiro.persistencia.tables.BoletoRemessa;
import financeiro.persistencia.tables.MetodoRecebimento;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import jdaap.gui.components.data.DateUtil;

import org.jboleto.remessa.Remessa;

import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;
import swa.persistency.manager.ObjectManagerServerCache;

public class BBRemessa extends AbstractArquivoRemessa{

	/**
	 * Record counter shared by header, linhaDetalhe, linhaDetalheMulta and footer. Each increments
	 * it before use, so a file with one boleto that has a fine numbers the header 1, the detail 2,
	 * the fine 3 and the trailer 4.
	 */
	int registro = 0;
	
	public Boolean utilizaHeader() { return true; }

	public String linhaDetalhe(Object boleto, Remessa remessa, boolean isRemessaAlteracao) throws GenericException{
		registro++;
		
		// These casts require the list to hold BoletoRemessa objects and the Remessa to carry a
		// MetodoRecebimento, as gerarConfigRemessa sets it.
		BoletoRemessa br = (BoletoRemessa)boleto;
		MetodoRecebimento mr = (MetodoRecebimento)remessa.getMetodoRecebimento();
		
		String line = "";
		
		line += "7";
		line += "02";
		line += StringUtil.lpad(StringUtil.retiraFormatacao(br.getCnpjCedente()),14,' ');

		// Only the first four agency characters and the first check-digit character are written,
		// and substring throws if the values are shorter.
		line += mr.get_numeroAgencia().substring(0, 4);
		line += mr.get_dvAgencia().substring(0, 1);
		line += StringUtil.lpad(mr.get_numeroConta(), 8, '0');
		line += mr.get_dvConta();
		line += mr.getCodigoCedente();
		
		
		line += StringUtil.lpad(br.getIdBoleto()+"", 25, '0');
		
		line += StringUtil.lpad(br.getNossoNumero(), 17, '0');
	
		line += "00"; 
		line += "00"; 
		line += "   "; 
		line += " "; 
		line += "   "; 
		line += StringUtil.lpad(mr.getSequencia5(), 3, '0'); 
		line += "0"; 
		line += "000000"; 
		
		line += "     "; 
		
		line += StringUtil.rpad(mr.getCarteira(), 2, '0');
 
		line += "01";
		
		line += StringUtil.lpad(br.getIdBoleto()+"", 10,'0'); 
		
		line += ""+DateUtil.getDataFormat(br.getDataVencimento(), "ddMMyy");
		
		// Amounts become digits with an implied decimal point. 1234.5 formats as "1234.50" (or
		// "1234,50" in a comma locale), the separator is stripped to give "123450", and zero
		// padding on the left gives "0000000123450".
		line += StringUtil.lpad(String.format("%.2f", br.getValorBoleto()).replace(".", "").replace(",", ""),13,'0');
		line += "001"; 
		line += "0000"; 
		line += " "; 
		
		line += "01"; 
		line += "N"; 
		
		line += ""+DateUtil.getDataFormat(br.getDataDocumento(), "ddMMyy");
		
		// A non-null protest day count selects code "06", otherwise "07". The day count itself is
		// written near the end of the record.
		line += (mr.getDiasProtesto()!=null)?"06":"07"; 
		
		line += (mr.getDiasProtesto()!=null)?"00":"00"; 

		if (br.getValorJuros() != null && br.getValorJuros() > 0)
			line += StringUtil.lpad(String.format("%.2f", br.getValorJuros()).replace(".", "").replace(",", ""),13,'0');
		else
			line += "0000000000000";		
		
		Date dataDesconto = getDataDesconto(br);
		
		
		// The check uses the boleto's own discount date, but the date written comes from
		// getDataDesconto, which subclasses may override. When compareOnlyDates returns 1 for the
		// document date against the discount date, the document date is written instead.
		if (br.getDataDesconto() != null){
			if (DateUtil.compareOnlyDates(br.getDataDocumento(), dataDesconto) == 1)
				line += ""+DateUtil.getDataFormat(br.getDataDocumento(), "ddMMyy");
			else
				line += ""+DateUtil.getDataFormat(dataDesconto, "ddMMyy");
			
		} else
			line += "000000";
		
		Double valorDesconto = getValorDesconto(br);
		
		if (valorDesconto != null && valorDesconto > 0)
			line += StringUtil.lpad(String.format("%.2f", valorDesconto).replace(".", "").replace(",", ""),13,'0');
		else
			line += "0000000000000";
		
		line += "0000000000000";
		line += "0000000000000";
		
		// If the CNPJ is blank once formatting is removed, the payer is marked "01" with the CPF;
		// otherwise "02" with the CNPJ. Both are zero-padded to 14.
		line += (Validate.isNullOrEmpty(StringUtil.retiraFormatacao(br.getCnpj()))) ? "01" : "02"; 
		line += (Validate.isNullOrEmpty(StringUtil.retiraFormatacao(br.getCnpj()))) ? StringUtil.lpad(StringUtil.retiraFormatacao(br.getCpf())+"", 14, '0') : StringUtil.lpad(StringUtil.retiraFormatacao(br.getCnpj())+"", 14, '0');
		
		line += StringUtil.rpad(StringUtil.removeAcentos(br.getNome()).toUpperCase()+"", 37, ' '); 
		
		line += "   "; 
		// Street, number and complement are joined with spaces, and a null number or complement
		// becomes empty. The result is uppercased, stripped of accents and right-padded to 37
		// characters, the width tamanhoEndereco reports.
		line += StringUtil.rpad(StringUtil.removeAcentos(br.getLogradouro()+" "+(br.getNumero() != null ? br.getNumero() : "")+" "+(br.getComplemento() != null ? br.getComplemento() : "")).toUpperCase(), 37, ' ');
		line += StringUtil.rpad("", 15, ' '); 
		
		line += StringUtil.rpad(br.getCep(), 8, '0');
		line += StringUtil.rpad(StringUtil.removeAcentos(br.getCidade()).toUpperCase(), 15, ' ');
		line += StringUtil.rpad(br.getUf(), 2, '0');
		
		line += StringUtil.rpad("", 40, ' ');
		
		line += StringUtil.lpad((mr.getDiasProtesto()!=null)?(mr.getDiasProtesto().toString()):"00", 2, '0');
		
		line += " ";
		
		line += StringUtil.lpad(""+registro, 6, '0');
		
		System.out.println("################ juros " + br.getValorJuros());
		System.out.println("################ multa " + br.getValorMulta());
		
		return line;
	}

	public Date getDataDesconto(BoletoRemessa br) {
		return br.getDataDesconto();
	}
	
	public Double getValorDesconto(BoletoRemessa br) {
		return br.getValorDescontos();
	}

	/**
	 * The fine record is dated the day after the due date. The fine amount is written as 12 digits
	 * with an implied decimal point, followed by 372 blanks before the counter.
	 */
	public String linhaDetalheMulta(Object boleto, Remessa remessa){
		registro++;
		BoletoRemessa br = (BoletoRemessa)boleto;
		
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(br.getDataVencimento());
		calendar.add(Calendar.DATE, 1);
		Date dataMulta = DateUtil.getSQLDate(calendar.getTime());
		
		String line = "";
		line += "5"; 
		line += "99"; 
		line += "1"; 
		line += ""+DateUtil.getDataFormat(dataMulta, "ddMMyy"); 
		line += StringUtil.lpad(String.format("%.2f", br.getValorMulta()).replace(".", "").replace(",", ""),12,'0'); 
		line += StringUtil.rpad("", 372, ' '); 
		line += StringUtil.lpad(""+registro, 6, '0'); 
		
		return line;
	}
	
	/**
	 * The trailer holds only the type digit, blanks and the counter. Unlike the other records it
	 * ends with its own CRLF, so the written file ends with a line break.
	 */
	public String footer(Remessa remessa) {
		registro++;
		String line = "";
		
		line += "9";
		line += StringUtil.lpad("", 393, ' ');
		line += StringUtil.lpad(""+registro, 6, '0');

		line += QUEBRA_LINHA;

		return line;
	}

	/**
	 * sequencia3 is incremented and stored before the name is built, so the file name and the
	 * remittance number both use the new value. With sequencia3 "6" and a current day and month of
	 * 0503, the number is "7" and the name is CB050307.REM. Any exception is printed and null is
	 * returned.
	 */
	public Remessa gerarConfigRemessa(Object objeto, Usuario usuario){
		MetodoRecebimento mr = (MetodoRecebimento)objeto;
		Remessa remessa = new Remessa();
		
		remessa.setCodigoEmpresa(mr.getSequencia2());
		remessa.setNomeEmpresa(mr.getCedente());
		remessa.setMetodoRecebimento(mr);
		
		try {
			long seq = Long.parseLong(mr.getSequencia3());
			seq += 1;
			mr.setSequencia3(String.valueOf(seq));
			
			ObjectManager om = ObjectManagerServerCache.getInstance().getInstance(ObjectManager.class);
			om.update(mr, usuario);

			remessa.setNumeroSequencialRemessa(String.valueOf(seq));
			SimpleDateFormat sdf = new SimpleDateFormat("ddMM");
			String diaMes = sdf.format(Calendar.getInstance().getTime());
			remessa.setFileName("CB"+diaMes+StringUtil.lpad(mr.getSequencia3(), 2, '0')+".REM");


			
			return remessa;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Reads getNumeroSequencialRemessa and getNomeEmpresa, so it needs the Remessa built by
	 * gerarConfigRemessa. The remittance number is zero-padded to seven digits.
	 */
	public String header(Remessa remessa) {
		registro++;
		MetodoRecebimento mr = (MetodoRecebimento)remessa.getMetodoRecebimento();

		String line = "";
		line += "0";
		line += "1";
		line += "REMESSA";
		line += "01";
		line += "COBRANCA";
		line += "       ";
		line += mr.get_numeroAgencia().substring(0, 4);
		line += mr.get_dvAgencia().substring(0, 1);
		line += StringUtil.lpad(mr.get_numeroConta(), 8, '0');
		line += mr.get_dvConta();


		line += "000000";
		line += StringUtil.rpad(StringUtil.removeAcentos(remessa.getNomeEmpresa().toUpperCase()), 30, ' ');
		line += StringUtil.rpad("001BANCO DO BRASIL", 18, ' ');
		SimpleDateFormat sdf = new SimpleDateFormat("ddMMyy");
		line += sdf.format(Calendar.getInstance().getTime());
		line += StringUtil.lpad(remessa.getNumeroSequencialRemessa(), 7, '0');
		line += StringUtil.rpad("", 22, ' ');
		line += mr.getCodigoCedente();
		line += StringUtil.rpad("", 258, ' '); 
		
		line+= StringUtil.lpad(""+registro, 6, '0');

		return line;
	}
	
	/**
	 * Differs from the base generation only by adding a fine record after each boleto whose fine
	 * value is non-null. The inner finally closes the writer even if the write fails, and an
	 * IOException becomes a GenericException.
	 */
	@Override
	public void gerarArquivoRemessa(File file, ArrayList boletos, Remessa remessa, boolean isRemessaAlteracao) throws GenericException {
		if (file == null) {
			throw new GenericException("O caminho do arquivo deve ser informado para geração do arquivo de remessa.");
		}

		if (boletos == null) {
			throw new GenericException("Nenhum boleto informado para geração do arquivo de remessa.");
		}
		
		arquivo = "";
		
		if (utilizaHeader())
			arquivo += header(remessa) + QUEBRA_LINHA;
		for (Object object : boletos) {
			arquivo += linhaDetalhe(object, remessa, isRemessaAlteracao) + QUEBRA_LINHA;

			if (((BoletoRemessa) object).getValorMulta() != null ){
				String detalheMulta = linhaDetalheMulta(object, remessa);
				
				if (!Validate.isNullOrEmpty(detalheMulta))
					arquivo += detalheMulta + QUEBRA_LINHA;
			}
			
		}
		arquivo += footer(remessa);
		
		FileWriter out;
		try {
			out = new FileWriter(file.getPath(), java.nio.charset.StandardCharsets.ISO_8859_1);
			try {
				out.write(arquivo);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw new GenericException("Erro ao gravar o arquivo de remessa: " + e.getMessage());
		}
	}

	/**
	 * Turns on address checking with a limit of 37, matching the padded address field in
	 * linhaDetalhe.
	 */
	public boolean validarTamanhoEndereco() { return true; }
	public int tamanhoEndereco() { return 37; }
}

/*
 * Builds a Caixa SICOB collection remittance file made of 400-position records. gerarConfigRemessa
 * runs first: it increments the stored sequence (sequencia4) on the receiving method, persists it,
 * and names the file from it. gerarArquivoRemessa then writes a header, one detail per boleto and
 * a trailer, joined by CRLF and encoded in ISO-8859-1. The instance field registro numbers the
 * records: header, each detail and the footer each increment it. Numbering starts at 1 only on a
 * fresh instance, because nothing here resets it.
 */
package financeiro.boleto.remessa;

import base.persistencia.tables.permissoes.Usuario;
import base.util.StringUtil;

import financeiro.persistencia.tables.BoletoRemessa;
import financeiro.persistencia.tables.MetodoRecebimento;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import jdaap.gui.components.data.DateUtil;

import org.jboleto.remessa.Remessa;

import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;
import swa.persistency.manager.ObjectManagerServerCache;

public class CaixaRemessaSICOB extends AbstractArquivoRemessa{
	/**
	 * Shared record counter; the detail and footer write it as a 6-digit sequence number.
	 */
	int registro=0;
	@Override
	public Boolean utilizaHeader() {
		return true;
	}

	@Override
	public String linhaDetalhe(Object boleto, Remessa remessa, boolean isRemessaAlteracao) throws GenericException {
		// The header has already taken 1, so the first detail is numbered 2.
		registro++;
		BoletoRemessa br=(BoletoRemessa) boleto;
		MetodoRecebimento mr=(MetodoRecebimento) remessa.getMetodoRecebimento();
		String line="";
		line+="1";
		line+="02";
		line+=StringUtil.lpad(StringUtil.retiraFormatacao(br.getCnpjCedente()),14,'0');
		// The agency plus three method sequences are concatenated and left-padded to 16 digits.
		line+=StringUtil.lpad(br.getAgencia()+mr.getSequencia1()+mr.getSequencia2()+mr.getSequencia3(),16,'0');//16
		line+="  ";
		line+="00";//2
		line+=StringUtil.rpad(br.getIdBoleto()+"", 25, ' ');
		// Only carteiras "12" and "11" carry the nosso número with its check digit; any other
		// carteira, including null, gets 11 zeros.
		if(br.getCarteira()!=null && br.getCarteira().equals("12")){
			line+=StringUtil.lpad(br.getNossoNumero()+br.getDigitoVerificador(),11,'0');//11
		}else if(br.getCarteira()!=null && br.getCarteira().equals("11")){
			line+=StringUtil.lpad(br.getNossoNumero()+br.getDigitoVerificador(),11,'0');//11
		}else{
			line+=StringUtil.lpad("",11,'0');//11
		}
		line+="   ";//3
		line+=StringUtil.lpad("",30,' ');
		line+=StringUtil.lpad(mr.getCarteira(),2,'0');
		line+="01";
		line+=StringUtil.rpad(br.getIdBoleto()+"", 10, ' ');
		line+=""+DateUtil.getDataFormat(br.getDataVencimento(),"ddMMyy");//6
		// A value of 1234.5 formats as "1234.50", becomes "123450" with the separator removed, and
		// is padded to "0000000123450".
		line+=StringUtil.lpad(String.format("%.2f",br.getValorBoleto()).replace(".", "").replace(",", ""), 13,'0');//13
		line+="104";//3
		line+=StringUtil.lpad(mr.get_numeroAgencia()+mr.get_dvAgencia(),5,'0');//5
		line+="03";//2
		line+="N";//1
		line+=""+DateUtil.getDataFormat(br.getDataDocumento(),"ddMMyy");
		line+="02"; // cod juros
		line+="00"; // dias
		// Interest is written only when it is positive; null or zero gives 13 zeros.
		if(br.getValorJuros()!=null && br.getValorJuros()>0){
			line+=StringUtil.lpad(String.format("%.2f",br.getValorJuros()).replace(".", "").replace(",", ""), 13,'0');//13
		}else{
			line+="0000000000000";//13
		}
		if(br.getDataDesconto()!=null){
			line+=""+DateUtil.getDataFormat(br.getDataDesconto(),"ddMMyy");
		}else{
			line+="000000";//6
		}
		if(br.getValorDescontos()!=null && br.getValorDescontos()>0){
			line+=StringUtil.lpad(String.format("%.2f",br.getValorDescontos()).replace(".", "").replace(",", ""), 13,'0');//13
		}else{
			line+="0000000000000";//13
		}
		line+="0000000000000";//13              
		line+="0000000000000";//13
		// Without a CNPJ the payer is typed "01" and identified by CPF; otherwise it is typed "02"
		// and identified by CNPJ, both padded to 14 digits.
		line+=(br.getCnpj()==null?"01":"02");//2
		line+=(br.getCnpj()==null?StringUtil.lpad(StringUtil.retiraFormatacao(br.getCpf())+"",14,'0'):StringUtil.lpad(StringUtil.retiraFormatacao(br.getCnpj())+"",14,'0'));
		line+=StringUtil.rpad(StringUtil.removeAcentos(br.getNome()).toUpperCase(), 40, ' ');//40
		line+=StringUtil.rpad(StringUtil.removeAcentos((br.getLogradouro()!=null?br.getLogradouro():"")+" "+(br.getNumero()!=null?br.getNumero():"")+" "+(br.getComplemento()!=null?br.getComplemento():"")).toUpperCase(), 40, ' ');//40
		line+=StringUtil.rpad(StringUtil.removeAcentos(br.getBairro()),12,' ');//12
		line+=StringUtil.lpad(br.getCep(),8,'0');//8
		line+=StringUtil.rpad(StringUtil.removeAcentos(br.getCidade()).toUpperCase(),15,' ');//15
		line+=StringUtil.rpad(br.getUf(),2,' ');//2
		// The fine date reuses the due date and is filled only when a fine value exists.
		if(br.getValorMulta()!=null && br.getDataVencimento()!=null){
			line+=""+DateUtil.getDataFormat(br.getDataVencimento(),"ddMMyy");//6
		}else{
			line+="000000";//6
		}
		if(br.getValorMulta()!=null){
			// Unlike the other amounts, the fine field is only 10 digits wide.
			line+=StringUtil.lpad(String.format("%.2f",br.getValorMulta()).replace(".", "").replace(",", ""), 10,'0');//10
		}else{
			line+="0000000000";//10
		}
		line+=StringUtil.rpad("",22,' ');//22
		line+="00";
		line+="30";
		line+="1";
		// Detail fields total 400 positions when every padded field and date fits its width.
		line+=StringUtil.lpad(""+registro,6,'0');//6
		
		return line;
	}

	@Override
	public String footer(Remessa remessa) {
		registro++;
		String line="";
		line+="9";
		line+=StringUtil.lpad("",393,' ');//393
		line+=StringUtil.lpad(""+registro,6,'0');//6
		return line;
	}

	@Override
	public Remessa gerarConfigRemessa(Object objeto, Usuario usuario) {
		MetodoRecebimento mr=(MetodoRecebimento)objeto;
		Remessa remessa=new Remessa();
		// Integer.parseInt throws on a non-numeric sequencia4, and the update can fail too; either
		// way the error is printed and null is returned with no file name set.
		remessa.setCodigoEmpresa(mr.getSequencia2());
		remessa.setNomeEmpresa(mr.getCedente());
		remessa.setMetodoRecebimento(mr);
		
		try {
			int seq=Integer.parseInt(mr.getSequencia4());
			 seq++;
			mr.setSequencia4(String.valueOf(seq));
			ObjectManager om=ObjectManagerServerCache.getInstance().getInstance(ObjectManager.class);
			om.update(mr,usuario);
			remessa.setNumeroSequencialRemessa(String.valueOf(seq));
			
			
			String diaMes=new SimpleDateFormat("ddMM").format(Calendar.getInstance().getTime());
			// On 5 March with sequence 7, the name is "CB050307.REM".
			remessa.setFileName("CB"+diaMes+StringUtil.lpad(mr.getSequencia4(),2,'0')+".REM");
			return remessa;
		} catch (Exception e) {
			e.printStackTrace();
		
		}
		return null;
	}

	@Override
	public String header(Remessa remessa) {
		// The counter is incremented even though the header writes a literal "000001" as its
		// sequence.
		registro++;
		MetodoRecebimento  mr=(MetodoRecebimento) remessa.getMetodoRecebimento();
		String line="";
		line+="0";//1
		line+="1";//1
		line+="REMESSA";//7
		line+="01";//2
		line+=StringUtil.rpad("COBRANCA", 15, ' ');//15
		line+=StringUtil.lpad(mr.get_numeroAgencia()+mr.getSequencia1()+mr.getSequencia2()+mr.getSequencia3(),16,'0');//16
		line+=StringUtil.rpad("",4,' ');//4
		line+=StringUtil.rpad(StringUtil.removeAcentos(remessa.getNomeEmpresa().toUpperCase()),30, ' ');//30
		line+="104";
		line+=StringUtil.rpad("C ECON FEDERAL",15,' ');//15
		line+=""+new SimpleDateFormat("ddMMyy").format(Calendar.getInstance().getTime());//6
		line+=StringUtil.lpad("",289,' ');//289
		// Header widths add up to 400: the fixed texts plus 289 blanks plus these last 11 digits.
		line+="00010";//5 SICOB
		line+="000001";
		
		return line;
	}

	@Override
	public void gerarArquivoRemessa(File file, ArrayList boletos,Remessa remessa,boolean isRemessaAlteracao) throws GenericException {
		// An empty list passes and produces only the header and footer.
		if(file==null){
			throw new GenericException("O caminho do arquivo deve ser informado para gera\u00e7\u00e3o do arquivo de remessa.");
		}
		if(boletos==null){
			throw new GenericException("Nenhum boleto informado para gera\u00e7\u00e3o do arquivo de remessa.");
		}
		// The inherited arquivo buffer is cleared, so content from an earlier call does not carry
		// over.
		arquivo="";
		if(utilizaHeader()){
			arquivo+=header(remessa)+""+"\r\n";
		}
		Iterator it=boletos.iterator();
		while (it.hasNext()) {
			Object object = it.next();
			arquivo+=linhaDetalhe(object,remessa,isRemessaAlteracao)+""+"\r\n";
		}
		// The footer is the last record and gets no trailing CRLF.
		arquivo+=footer(remessa);
		
		FileWriter out;
		try {
			// The writer is closed in finally even when write fails; any IOException is rethrown
			// as a GenericException carrying its message.
			out = new FileWriter(file.getPath(), java.nio.charset.StandardCharsets.ISO_8859_1);
			try {
				out.write(arquivo);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			 e.printStackTrace();
			 throw new GenericException("Erro ao gravar o arquivo de remessa: "+e.getMessage());
		}
	}

	/**
	 * Returns true, paired with the 37 from tamanhoEndereco; the combined address written in
	 * linhaDetalhe occupies 40 positions.
	 */
	@Override
	public boolean validarTamanhoEndereco() {
		return true;
	}

	@Override
	public int tamanhoEndereco() {
		return 37;
	}

}

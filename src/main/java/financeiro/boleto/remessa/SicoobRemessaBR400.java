/*
 * Builds a remittance text file of fixed-width records from a list of boleto entries and a
 * receiving-method configuration. gerarConfigRemessa is called first: it advances and persists the
 * remittance sequence and picks the file name. gerarArquivoRemessa then joins one detail record
 * per boleto from linhaDetalhe, with the header record folded into the first detail, and appends
 * the trailer from footer. The fields registro and header carry the running record number and the
 * header-pending flag across these calls, so the output depends on call order on one instance.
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

public class SicoobRemessaBR400 extends AbstractArquivoRemessa {
	/**
	 * Running record number shared by header, detail and trailer lines. Each line increments it
	 * first and writes it as its last six digits: the header is 000001, the first detail 000002,
	 * and with n boletos the trailer is n+2. Nothing here resets it.
	 */
	int registro = 0;
	/**
	 * Stays true until the first linhaDetalhe call, which clears it and emits the header record,
	 * so the header appears once per instance, just before the first detail.
	 */
	boolean header = true;
	@Override
	public String header(Remessa remessa) {
		// Empty because utilizaHeader returns false and the header record is built inside
		// linhaDetalhe instead.
		return "";
	}
	@Override
	public String footer(Remessa remessa) {
		// Trailer record: type 9, 193 blanks, five blank 40-character instruction slots and the
		// sequence number, 400 characters in all. It has no CRLF, so the file ends without a line
		// break. With an empty boleto list no header is written and this is record 000001.
		String linha = "";

		registro++;
		linha += "9";
		linha += brancos(193);
		String inst1= "";
		String inst2= "";
		String inst3= "";
		String inst4= "";
		String inst5= "";

		linha += StringUtil.rpad(StringUtil.trocaAcentuacao(inst1),40,' ');
		linha += StringUtil.rpad(StringUtil.trocaAcentuacao(inst2),40,' ');
		linha += StringUtil.rpad(StringUtil.trocaAcentuacao(inst3),40,' ');
		linha += StringUtil.rpad(StringUtil.trocaAcentuacao(inst4),40,' ');
		linha += StringUtil.rpad(StringUtil.trocaAcentuacao(inst5),40,' ');

		linha += StringUtil.lpad(registro+"",6,'0');

		return linha;
	}
	
	@Override
	public Boolean utilizaHeader() {
		return false;
	}
	@Override
	public String linhaDetalhe(Object boleto, Remessa remessa, boolean isRemessaAlteracao) throws GenericException {
		String linha = ""; //$NON-NLS-1$

		BoletoRemessa br = (BoletoRemessa) boleto;
		MetodoRecebimento mr = (MetodoRecebimento)remessa.getMetodoRecebimento();

		if(header){
			header = false;
			registro++;
			// Header fields of widths 1+1+7+2+15+5+9+6+30+18+6+7+287+6 add to 400. Agency number
			// and digit are joined before zero-padding to five, and the date is the current system
			// date as ddMMyy.
			linha += "0";
			linha += "1";
			linha += "REMESSA";
			linha += "01";
			linha += StringUtil.rpad("COBRANÇA",15,' ');
			linha += StringUtil.lpad(mr.get_numeroAgencia()+mr.get_dvAgencia(),5,'0');
			linha += StringUtil.lpad(mr.getCodigoCedente(),9,'0');
			linha += StringUtil.rpad("",6,' ');
			linha += StringUtil.rpad(mr.getCedente(),30,' ');
			linha += StringUtil.rpad("756BANCOOBCED",18,' ');
			linha += ""+ new SimpleDateFormat("ddMMyy").format(Calendar.getInstance().getTime());
			linha += StringUtil.lpad(mr.getSequencia3(),7,'0');
			linha += StringUtil.rpad("",287,' ');
			linha += StringUtil.lpad(registro+"",6,'0');
			linha += "\r\n";
		}

		registro++;
		linha += "1";
		linha += "02";//tipo de inscrição da empresa
		linha += StringUtil.rpad(StringUtil.retiraFormatacao(mr.getCnpj()),14,' ');
		//agencia
		linha += StringUtil.lpad(mr.get_numeroAgencia() + mr.get_dvAgencia(),5, '0');
		linha += StringUtil.lpad(mr.get_numeroConta() + mr.get_dvConta(),9, '0');
		linha += StringUtil.lpad("",6,'0');
		linha += StringUtil.lpad("",25, ' ');
		linha += StringUtil.lpad(br.getNossoNumero() + br.getDigitoVerificador(),12, '0');
		linha += "01";//letra do aceite do título
		linha += "00";//letra da espécie de documento (duplicata mercantil)
		linha += brancos(3);
		linha += brancos(1);//letra do meio de cobrança
		linha += brancos(3);
		linha += "000";//número da parcela
		linha += "0";
		linha += StringUtil.lpad(mr.getSequencia2(),6, '0');
		linha += brancos(6);
		linha += brancos(5);
		linha += StringUtil.lpad(mr.getCarteira(),2,'0');//código da carteira
		linha += "01";//código de ocorrencia remessa
		linha += StringUtil.lpad(br.getIdBoleto().toString(),10,' ');
		linha += DateUtil.getDataFormat(br.getDataVencimento(),"ddMMyy");
		// Amount in cents with no separator: 123.4 formats as 123.40, or 123,40 in a comma locale.
		// Both separators are removed, giving 12340, which is padded to 0000000012340.
		linha += StringUtil.lpad((String.format("%.2f", br.getValorBoleto()).replace(".", "").replace(",", "")),13, '0');
		linha += "756";//código do cooperativa
		linha += StringUtil.lpad(mr.get_numeroAgencia() + mr.get_dvAgencia(),5, '0');//código da agência de cobrança
		linha += "99";//espécie de documento
		linha += "0";//indicador de aceite A - reconhecimento da obrigação de pagar e o aceite signif. que na data de vencimento da promessa o título será pago
		linha += DateUtil.getDataFormat(DateUtil.getSQLDate(),"ddMMyy");//data da emissao do titulo
		linha += "00";//primeira instrução
		linha += "00";//segunda instrução
		if(br.getPercentualJuros()!= null && br.getPercentualJuros()>0){
			// Rate with four decimals and the separator removed: 2.0 gives 2.0000, then 20000,
			// padded to 020000. A null or non-positive rate writes six zeros.
			linha += StringUtil.lpad((String.format("%.4f", br.getPercentualJuros()).replace(".", "").replace(",", "")),6, '0');
		}else{
			linha += "000000";
		}
		if(br.getPercentualMulta()!= null && br.getPercentualMulta()>0){
			linha += StringUtil.lpad((String.format("%.4f", br.getPercentualMulta()).replace(".", "").replace(",", "")),6, '0');
		}else{
			linha += "000000";
		}
		linha += "2";//modalidade da tarifa C056
		//INFORMAR PARA DESCONTO VALOR ZERO E DATA ZEROS
		if(br.getDataDesconto()!= null && br.getValorDescontos() != null && DateUtil.compareOnlyDates(br.getDataVencimento(), br.getDataDesconto()) >= 0){
			linha += DateUtil.getDataFormat(br.getDataDesconto(),"ddMMyy");
		}else{
			linha += "000000";
		}
		if(br.getDataDesconto()!= null && br.getValorDescontos() != null && DateUtil.compareOnlyDates(br.getDataVencimento(), br.getDataDesconto()) >= 0){
			linha += StringUtil.lpad((String.format("%.2f", br.getValorDescontos()).replace(".", "").replace(",", "")),13, '0');
		}else{
			linha += StringUtil.rpad("",13,'0');
		}
		linha += "9";//situação de títulos para mensagens pré-impressas no bloqueto 9 (aviso de atraso)
		linha += StringUtil.rpad("",12,'0');
		linha += StringUtil.rpad("",13,'0');
		// Always writes 01 followed by the payer's CPF, with formatting stripped and zero-padded
		// to 14.
		linha += "01";//codigo de inscrição do pagador 02 - CNPJ . 01-CPF
		linha += StringUtil.lpad(StringUtil.retiraFormatacao(br.getCpf()),14,'0');//numero de inscrição
		linha += StringUtil.rpad(StringUtil.trocaAcentuacao(br.getNome()).replace("_", " "),40,' ');
		if(br.getLogradouro() != null){
			// Street and, when present, " - " plus the house number share one 37-character field.
			linha += StringUtil.rpad(StringUtil.trocaAcentuacao(br.getLogradouro()).replace("_", " ")+((br.getNumero()!=null)?(" - "+ br.getNumero()):""),37,' ');
		}else{
			linha += StringUtil.rpad("",37,' ');
		}
		if(br.getBairro() != null){
			linha += StringUtil.rpad(StringUtil.trocaAcentuacao(br.getBairro()).replace("_", " "),15,' ');
		}else{
			linha += StringUtil.rpad("",15,' ');
		}
		if(br.getCep() != null){
			linha += StringUtil.lpad(StringUtil.retiraFormatacao(br.getCep()).replace("_", " "),8,'0');
		}else{
			linha += StringUtil.rpad("",8,'0');
		}
		if(br.getCidade() != null){
			linha += StringUtil.rpad(StringUtil.trocaAcentuacao(br.getCidade()).replace("_", " "),15,' ');
		}else{
			linha += StringUtil.rpad("",15,' ');
		}
		if(br.getUf() != null){
			linha += StringUtil.rpad(StringUtil.trocaAcentuacao(br.getUf()).replace("_", " "),2,' ');
		}else{
			linha += StringUtil.rpad("",2,' ');
		}
		linha += brancos(40);
		linha += "00";//nr dias para protesto e se é dia util ou corrido  
		linha += " ";
		linha += StringUtil.lpad(registro+"",6,'0');
		linha += "\r\n";

		return linha;
	}
	@Override
	public Remessa gerarConfigRemessa(Object objeto,Usuario usuario){
		MetodoRecebimento mr = (MetodoRecebimento) objeto;
		Remessa remessa = new Remessa();
		remessa.setCodigoEmpresa(mr.getCodigoCedente());
		remessa.setNomeEmpresa(mr.getCedente());
		remessa.setMetodoRecebimento(mr);
		try{
			// Non-numeric sequence text makes parseInt throw. The catch below prints the trace and
			// returns null, so callers must handle a null Remessa.
			int seq = Integer.parseInt(mr.getSequencia3());
			seq++;
			
			mr.setSequencia3(String.valueOf(seq));
			ObjectManager om =ObjectManagerServerCache.getInstance().getInstance(ObjectManager.class);//Conecta ao gerenciador de persistência
			// The incremented sequence is stored before any file is built, so each call uses up
			// one number even if no file follows.
			om.update(mr,usuario);
			remessa.setNumeroSequencialRemessa(String.valueOf(seq));
			String data = "";
			Calendar cal = Calendar.getInstance();
			// Month code for the file name: months 1 to 9 as one digit, 10 to 12 as O, N and D,
			// followed by the two-digit day. With cedente code 123, 7 November gives 00123N07.CRM
			// and 5 March gives 00123305.CRM.
			int mes = (cal.get(Calendar.MONTH)+1);
			if(mes == 10){
				data += "O";
			}else if(mes == 11){
				data += "N";
			}else if(mes == 12){
				data += "D";
			}else{
				data += mes;
			}
			data += new SimpleDateFormat("dd").format(Calendar.getInstance().getTime());
			remessa.setFileName(StringUtil.lpad(mr.getCodigoCedente(),5,'0') + data + ".CRM");
			return remessa;
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
	}
	
	@Override
	public void gerarArquivoRemessa(File file, ArrayList boletos, Remessa remessa, boolean isRemessaAlteracao) throws GenericException {

		if (file == null)
			throw new GenericException("O caminho do arquivo deve ser informado para geração do arquivo de remessa."); //$NON-NLS-1$
		if (boletos == null)
			throw new GenericException("Nenhum boleto informado para geração do arquivo de remessa."); //$NON-NLS-1$

		// The whole file is built in memory in the inherited arquivo field before anything is
		// written.
		arquivo = "";
		if (this.utilizaHeader())
			arquivo += header(remessa);

		for (Iterator it = boletos.iterator(); it.hasNext();) {
			Object object = it.next();
			arquivo += linhaDetalhe(object, remessa, isRemessaAlteracao);
		}

		arquivo += footer(remessa);

		try {
			// The file is written one byte a character (ISO-8859-1). On failure the stack trace is
			// printed and a GenericException reaches the caller.
			try (FileWriter out = new FileWriter(file.getPath(), java.nio.charset.StandardCharsets.ISO_8859_1)) {
				out.write(arquivo);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw new GenericException("Erro ao gravar o arquivo de remessa."); //$NON-NLS-1$
		}
	}
}

/*
 * Builds fixed-width remittance records for registered boletos: a header, a detail per
 * BoletoRemessa with fine, daily interest, discount and payer-document fields, up to five message
 * records whose placeholders are filled from the boleto, and a footer. gerarConfigRemessa must run
 * first, because it reserves and saves the next sequence number and stores the MetodoRecebimento
 * in the Remessa that header and linhaDetalhe read. The protected counters carry over between
 * calls, so each file needs a fresh instance called in header, details, footer order.
 */
package financeiro.boleto.remessa;

import base.beansutils.FinanceiroUtil;
import base.gui.reports.pdf.IInstrucao;
import base.persistencia.tables.permissoes.Usuario;
import base.util.StringUtil;
import base.util.validate.Validate;

import financeiro.persistencia.tables.BoletoInstrucaoBancaria;
import financeiro.persistencia.tables.BoletoRemessa;
import financeiro.persistencia.tables.MetodoRecebimento;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import jdaap.gui.components.data.DateUtil;

import org.jboleto.remessa.Remessa;

import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;
import swa.persistency.manager.ObjectManagerServerCache;

public class SantanderRemessa extends AbstractArquivoRemessa{
	
	/**
	 * Running record number written into the last six positions of every record, one increment per
	 * record of any kind.
	 */
	protected int registro = 0;
	/**
	 * Incremented in header, once per detail, once per message record and in footer. On a fresh
	 * instance the footer quantity therefore equals its own sequence number.
	 */
	protected int quantidade = 0;
	/**
	 * Sum of the boleto values, rounded to two places on each add and converted to cents in
	 * footer.
	 */
	protected Double valorTotal = 0D;
	
	/**
	 * Shared ddMMyy formatter for the detail dates; SimpleDateFormat is mutable, so one instance
	 * must not be used by several threads at once.
	 */
	protected SimpleDateFormat fmt = new SimpleDateFormat("ddMMyy");
	
	

	/**
	 * Counts itself before writing, so the quantity covers the header, details, messages and the
	 * footer.
	 */
	@Override
	public String footer(Remessa remessa) {
		
		String line = "";
		
		quantidade++;
		
		//POSICAO 1
		line += "9";
		
		//POSICAO 2 3 4 5 6 7
		line += StringUtil.lpad(quantidade+"",6,'0');
		
		//POSICAO 8 9 10 11 12 13 14 15 16 17 18 19 20
		line += StringUtil.lpad(String.valueOf((int)FinanceiroUtil.multiplica(valorTotal,100D,2)),13,'0');
		
		//POSICAO 21 22 ..... 393 394
		line += StringUtil.rpad("",374,'0');
		
		//POSICAO 395 396 397 398 399 400
		registro ++;
		line += StringUtil.lpad(String.valueOf(registro),6,'0');
		
		return line;
	}

	/**
	 * Reads the MetodoRecebimento that gerarConfigRemessa stored in the Remessa; without it mr is
	 * null and the company-code field throws. The header widths add up to 400 when each value
	 * fits.
	 */
	@Override
	public String header(Remessa remessa) {
		
		String line = "";
		
		quantidade++;
		
		MetodoRecebimento mr = (MetodoRecebimento)remessa.getMetodoRecebimento();
		
		//POSICAO 1
		line += "0";
		
		//POSICAO 2
		line += "1";
		
		//POSICAO 3 4 5 6 7 8 9
		line += "REMESSA";
		
		//POSICAO 10 11
		//Código do serviço: para arquivos de remessa
		//usar 01
		line += "01";

		//POSICAO 12 13 ..... 25 26
		//Código do serviço por extenso
		line += StringUtil.rpad("COBRANCA",15,' ');
		
		//POSICAO 27 28 ..... 45 46
		//Código da empresa
		line += StringUtil.lpad(mr.getSequencia2(),20,'0');
		
		//POSICAO 47 48 ..... 75 76
		line += StringUtil.rpad(remessa.getNomeEmpresa(),30,' ');
		
		//POSICAO 77 78 79
		line += "033";
		
		//POSICAO 80 81 ..... 93 94
		line += StringUtil.rpad("SANTANDER",15, ' ');
		
		//POSICAO 95 96 97 98 99 100 --> ddmmaa
		line += new SimpleDateFormat("ddMMyy").format(Calendar.getInstance().getTime());
		
		//POSICAO 101 102 ...... 114 115 116
		//Sequencia zerada do header para boletos registrado
		line += StringUtil.rpad("",16,'0');
		
		//POSICAO 117 118 ..... 390 391
		line += StringUtil.rpad("",275,' ');
		
		//POSICAO 392 393 394
		line += StringUtil.rpad("",3,'0');
		
		//POSICAO 395 396 397 398 399 400
		registro ++;
		line += StringUtil.lpad(String.valueOf(registro),6,'0');
		return line;
	}

	@Override
	public Boolean utilizaHeader() {
		return true;
	}

	/**
	 * Writes one detail record and then its message records, each message preceded by CRLF.
	 * Secondary amounts are formatted with two decimals and their separators stripped, so a null
	 * first discount becomes 000 and a null second discount becomes empty, both padded to 13
	 * zeros. Positions 219-234 hold 01 with the CPF when the CNPJ is empty after formatting is
	 * removed, and 02 with the CNPJ otherwise.
	 */
	@Override
	public String linhaDetalhe(Object boleto, Remessa remessa,boolean isRemessaAlteracao) throws GenericException {
		
		BoletoRemessa br = (BoletoRemessa)boleto;
		
		// Needs the Remessa from gerarConfigRemessa; sequencia2, sequencia1, the branch number and
		// the alteration code all come from this object.
		MetodoRecebimento mr = (MetodoRecebimento)remessa.getMetodoRecebimento();
		
		quantidade++;
		
		
		
		String line = "";
		
		Double valorBoleto = br.getValorBoleto();
		
		// The total is updated before the record is built, so a later exception still leaves this
		// value in the footer sum.
		valorTotal = FinanceiroUtil.soma(valorTotal,valorBoleto,2);
		
		//POSICAO 1
		line += "1";
		
		//POSICAO 2 3
		line += "02";
		
		//POSICAO 4 5 6 7 8 9 10 11 12 13 14 15 16 17
		line += StringUtil.lpad(StringUtil.retiraFormatacao(br.getCnpjCedente()),14,'0');
		
		//POSICAO 18 19 ..... 36 37
		line += StringUtil.lpad(mr.getSequencia2(),20,'0');
		
		
		
		//POSICAO 38 39 40 41 42 43 44 45 46 47 48 49 50 51 52 53 54 55 56 57 58 59 60 61 62
		line += StringUtil.lpad(br.getIdBoleto().toString(),25,' ');	
		
		//POSICAO 63 64 65 66 67 68 69 70
		line += StringUtil.lpad(br.getNossoNumero()+br.getDigitoVerificador(),8,'0');
		
		//POSICAO 71 72 73 74 75 76
		line += StringUtil.lpad(br.getDataDesconto2()!=null?
				fmt.format(br.getDataDesconto2())
				:"",6,'0');
		
		//POSICAO 77
		line += StringUtil.lpad("",1,' ');
		
		//TIPO DE MULTA!
		//POSICAO 78 79 80 81 82
		if(br.getValorMulta()!=null && br.getValorMulta()>0){
			
			// taxa is the fine as a percentage of the boleto value: a fine of 2.00 on 100.00 gives
			// 2.0, formatted as 2.00 or 2,00 depending on the default locale, stripped to 200 and
			// padded to 0200 after the type digit 4.
			double taxa = br.getValorMulta() / (br.getValorBoleto() /100);
			
			line += StringUtil.lpad("4",1,'0');
			line += StringUtil.lpad(String.format("%.2f", taxa).replace(".", "").replace(",", ""),4,'0');
		}else{
			
			line += StringUtil.lpad("0",1,'0');
			line += StringUtil.lpad("0000",4,'0');
		}
		
		//POSICAO 83 84
		line += StringUtil.lpad("00",2,'0');
		
		//POSICAO 85 86 87 88 89 90 91 92 93 94 95 96 97
		line += StringUtil.lpad("",13,'0');
		
		//POSICAO 98 99 100 101
		line += StringUtil.lpad("",4,' ');
		
		//POSICAO 102 103 104 105 106 107
		line += "000000";
		
		//POSICAO 108
		if("101".equals(mr.getSequencia1())){
			// Only the exact string 101 gives 1; any other value, null included, gives 5.
			line += "1";
		}else{
			line += "5";
		}
		
		//POSICAO 109 110
		if(isRemessaAlteracao){
			// In an alteration remittance the occurrence code comes from the receiving method and
			// is padded to two digits; otherwise it is always 01.
			line += StringUtil.lpad(mr.getCodigoOcorrenciaAlteracao(),2,'0');
		}else{
			line += "01";
		}
		
		
		//POSICAO 111 112 113 114 115 116 117 118 119 120
		line += StringUtil.lpad(br.getIdBoleto().toString(),10,' ');
		
		//POSICAO 121 122 123 124 125 126
		line += StringUtil.lpad(fmt.format(br.getDataVencimento()),6,'0');
		
		//POSICAO 127 128 129 130 131 132 133 134 135 136 137 138 139
		line += StringUtil.lpad(String.valueOf((int)FinanceiroUtil.multiplica(valorBoleto,100D,2)),13,'0');
		
		//POSICAO 140 141 142
		line += "033";
		
		//POSICAO 143 144 145 146 147
		line += StringUtil.lpad(mr.get_numeroAgencia(),5,'0');
		
		//POSICAO 148 149 - Espécie
		line += StringUtil.lpad("01",2,'0');
		
		//POSICAO 150
		line += StringUtil.lpad("N".toString(),1,' ');
		
		//POSICAO 151 152 153 154 155 156 -> ddmmaa
		line += StringUtil.lpad(fmt.format(DateUtil.getCurrentDate()),6,'0');
		
		//POSICAO 157 158
		line += StringUtil.lpad("",2,'0');
		
		//POSICAO 159 160
		line += StringUtil.lpad("",2,'0');
		
		//Valor Juros Dia
		//POSICAO 161 162 ..... 172 173
		if(br.getValorJurosDia()!=null && br.getValorJurosDia()>0){
			// The daily interest is written as its digits without separators, so 0.33 becomes 033
			// and is padded to 0000000000033; a null or non-positive value gives 13 zeros.
			line += StringUtil.lpad(String.format("%.2f", br.getValorJurosDia()).replace(".", "").replace(",", ""),13,'0');

		}else{
			line += StringUtil.lpad("",13,'0');
		}
		
		
		//Data desconto
		//POSICAO 174 175 176 177 178 179
		line += StringUtil.lpad(br.getDataDesconto()!=null? 
				fmt.format(br.getDataDesconto())
				:"",6,'0');

		//Valor Desconto
		//POSICAO 180 181 ..... 191 192
		line += StringUtil.lpad(String.format("%.2f", br.getValorDescontos()!=null?br.getValorDescontos():0).replace(".", "").replace(",", ""),13,'0');

		
		//POSICAO 193 194 ..... 204 205
		line += StringUtil.lpad("",13,'0');

		//Valor Desconto 2
		//POSICAO 206 207 ..... 217 218
		line += StringUtil.lpad(br.getValorDescontos2()!=null? 
				String.format("%.2f", br.getValorDescontos2()).replace(".", "").replace(",", "")
				:"",13,'0');
		
		//POSICAO 219 220
		line += (Validate.isNullOrEmpty(StringUtil.retiraFormatacao(br.getCnpj()))? "01":"02");
		
		//POSICAO 221 222 ..... 233 234
		line += (Validate.isNullOrEmpty(StringUtil.retiraFormatacao(br.getCnpj()))? 
				//CPF
				StringUtil.lpad(StringUtil.retiraFormatacao(br.getCpf())+"",14,'0')
				://CNPJ
				StringUtil.lpad(StringUtil.retiraFormatacao(br.getCnpj())+"",14,'0')
		);
					
		//POSICAO 235 236 ..... 273 274
		line += StringUtil.rpad(br.getNome(),40,' ');
		
		//POSICAO 275 276 ..... 313 314
		line += StringUtil.rpad(br.getLogradouro()+", "+br.getNumero(),40,' ');
		
		//POSICAO 315 316 317 318 319 320 321 322 323 324 325 326
		line += StringUtil.rpad(br.getBairro(),12,' ');
		
		//POSICAO 327 328 329 330 331 332 333 334
		line += StringUtil.lpad(StringUtil.retiraFormatacao(br.getCep()),8,'0');
		
		//POSICAO 335 336 337 338 339 340 341 342 343 344 345 346 347 348 349
		line += StringUtil.rpad(br.getCidade(),15,' ');		
		
		//POSICAO 350 351
		line += StringUtil.rpad(br.getUf(),2,' ');		
		
		//POSICAO 352 353 ..... 380 381
		line += StringUtil.rpad("",30,' ');		
		
		//POSICAO 382
		line += StringUtil.rpad("",1,' ');	
		
		//POSICAO 383
		line += StringUtil.lpad("",1,'I');	
		
		// último dígito da conta seguido do dígito verificador
		String contaDv = br.getConta().substring(br.getConta().length()-1, br.getConta().length())+br.getDvConta();
		
		//POSICAO 384 385
		line += StringUtil.lpad(contaDv,2,'0');	
		
		//POSICAO 386 387 388 389 390 391
		line += StringUtil.rpad("",6,' ');		
				
		//POSICAO 392 393
		line += StringUtil.lpad("",2,'0');		
		
		//POSICAO 394
		line += StringUtil.lpad("",1,' ');	
		
		//POSICAO 395 396 397 398 399 400
		registro ++;
		line += StringUtil.lpad(String.valueOf(registro),6,'0');
		
		// contaDv takes the last character of conta followed by dvConta (conta 13001234 with dv 5
		// gives 45) and is reused in each message record; an empty conta makes the substring call
		// throw.
		int nr = 3;
		
		ArrayList<IInstrucao> instrucoes = null;
		
		// If reading the instructions fails, the error is printed and the detail is returned
		// without message records.
		try {
			instrucoes = this.getInstrucoes(br.getInstrucoes());
		} catch (GenericException e) {
			e.printStackTrace();
			instrucoes = new ArrayList<IInstrucao>();
		}
		
		for (IInstrucao i : instrucoes) {

			// nr runs from 3 to 7, which caps the file at five message records per boleto; nr is
			// also written as the first character of each message record.
			if(nr >7){
				break;
			}
			
			line += "\r\n";	
			
			// Each message record adds to the footer quantity as well as to registro.
			quantidade++;
			
			String ins = i.instrucao();
			
			//juros
			if(ins.toUpperCase().contains("Juros".toUpperCase())){
				ins = ins.replace(BoletoInstrucaoBancaria.TAG_VALOR,String.format("%.2f", br.getValorJurosDia()));
			}
			//multa
			else if(ins.toUpperCase().contains("multa".toUpperCase())){
				ins = ins.replace(BoletoInstrucaoBancaria.TAG_VALOR,String.format("%.2f", br.getValorMulta()));
			}
			//mora
			else if(ins.toUpperCase().contains("mora".toUpperCase())){
				ins = ins.replace(BoletoInstrucaoBancaria.TAG_VALOR,String.format("%.2f", br.getValorJurosDia()));
			}
			
			//desconto
			else if(ins.toUpperCase().contains("desconto".toUpperCase())){
				ins = ins.replace(BoletoInstrucaoBancaria.TAG_VALOR,String.format("%.2f", br.getValorDescontos()));
			}
			
			//VALOR A SER PAGO
			double aPagar = FinanceiroUtil.subtrai(br.getValorBoleto(),br.getValorDescontos()==null?0:br.getValorDescontos(),2);
			// The amount to pay is the boleto value minus the first discount, with null counted as
			// 0: 150.00 with a discount of 10.00 gives 140.00.
			ins = ins.replace(BoletoInstrucaoBancaria.TAG_VALOR_A_PAGAR,String.format("%.2f",aPagar));
			
			//DATA DE VENCIMENTO
			ins = ins.replace(BoletoInstrucaoBancaria.TAG_DATA,DateUtil.getDataDDMMYYYY(br.getDataVencimento()));
			
			//POSICAO 1
			line += StringUtil.rpad(String.valueOf(nr),1,'0');
			
			//POSICAO 2 3 4 5 6 7 8 9 10 11 12 13 14 15 16 17
			line += StringUtil.rpad("",16,' ');
			
			//POSICAO 18 19 20 21
			line += StringUtil.lpad(br.getAgencia(),4,'0');
			
			//POSICAO 22 23 24 25 26 27 28 29
			line += StringUtil.lpad(br.getCodigoCedente(),8,'0');
			
			//POSICAO 30 31 32 33 34 35 36 37
			line += StringUtil.lpad(br.getConta().length()>=8?br.getConta().substring(0, 8):br.getConta(),8,'0');
			
			//POSICAO 38 39 40 41 42 43 44 45 46 47
			line += StringUtil.lpad("",10,' ');
			
			//POSICAO 48 49
			line += StringUtil.lpad("01",2,'0');
			
			//POSICAO 50 51 ..... 98 99
			line += StringUtil.rpad(ins,50,' ');
			
			//POSICAO 100 101 ..... 381 382
			line += StringUtil.lpad("",283,' ');

			//POSICAO 383
			line += StringUtil.lpad("",1,'I');
			
			//POSICAO 384 385
			line += StringUtil.lpad(contaDv,2,'0');	
			
			//POSICAO 386 387 388 389 390 391 392 393 394
			line += StringUtil.lpad("",9,' ');	
			
			//POSICAO 395 396 397 398 399 400
			registro ++;
			line += StringUtil.lpad(String.valueOf(registro),6,'0');
			
			nr ++;
		}
		
		return line;
	}
	
	

	/**
	 * Stores mr in the Remessa for header and linhaDetalhe. It then increments sequencia3, saves
	 * mr through ObjectManager, and names the file CB plus today's ddMM plus the sequence padded
	 * to two digits.
	 */
	@Override
	public Remessa gerarConfigRemessa(Object objeto, Usuario usuario) {
	
		MetodoRecebimento mr = (MetodoRecebimento)objeto;
		
		Remessa remessa = new Remessa();
		
		remessa.setCodigoEmpresa(mr.getSequencia2());
		
		remessa.setNomeEmpresa(mr.getCedente());
		
		//usado no header e nos registros de detalhe
		remessa.setMetodoRecebimento(mr);
		
		try{
			int seq = Integer.parseInt(mr.getSequencia3());
			seq ++;
			mr.setSequencia3(String.valueOf(seq));
			
			ObjectManager om = ObjectManagerServerCache.getInstance().getInstance(ObjectManager.class);
			om.update(mr,usuario);
			
			remessa.setNumeroSequencialRemessa(String.valueOf(seq));
			
			String diaMes = new SimpleDateFormat("ddMM").format(Calendar.getInstance().getTime());
			
			remessa.setFileName("CB"+diaMes+StringUtil.lpad(mr.getSequencia3(),2,'0')+".txt");

			return remessa;
			
		}
		catch(Exception e){
			// A non-numeric sequencia3 or a failed update is printed and the method returns null;
			// a failure after setSequencia3 leaves the incremented value on mr in memory.
			e.printStackTrace();
			
		}
		
		return null;
		
	}
	

	/**
	 * Returns the alteration occurrence codes as code,label pairs separated by semicolons, with a
	 * trailing semicolon, so a reader splits on ; and then on the first comma.
	 */
	@Override
	public String getCodigosAlteracaoRemessa(){
		
		return "01,ENTRADA DE TÍTULO;02,BAIXA DE TÍTULO;04,CONCESSÃO DE ABATIMENTO;05,CANCELAMENTO ABATIMENTO;06,ALTERAÇÃO DE VENCIMENTO;07,ALT. NÚMERO CONT.BENEFICIÁRIO;08,ALTERAÇÃO DO SEU NÚMERO;";
	}
	
}

/*
 * Builds a remittance file as fixed-width text records: one header, one detail record per
 * BoletoRemessa, up to five message records after each detail, and a footer with the detail count
 * and summed value. The instance fields carry running state from call to call, and nothing in this
 * class resets them. So each file needs a fresh instance, with the calls in this order:
 * gerarConfigRemessa, then header, then linhaDetalhe for each boleto, then footer.
 * gerarConfigRemessa advances and saves the sequence kept in the MetodoRecebimento and derives the
 * file name from it.
 */
package financeiro.boleto.remessa;

import base.beansutils.FinanceiroUtil;
import base.gui.reports.pdf.IInstrucao;
import base.persistencia.tables.permissoes.Usuario;
import base.util.StringUtil;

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

public class RealRemessa2 extends AbstractArquivoRemessa{
	
	/**
	 * Running record number written into the last six positions of every record. Header, detail,
	 * message and footer records each add one, so on a fresh instance the header gets 000001 and
	 * the footer gets the total record count.
	 */
	int registro = 0;
	/**
	 * Counts detail records only, since header, message and footer records leave it alone; footer
	 * writes it as the six-digit quantity.
	 */
	int quantidade = 0;
	/**
	 * Sum of the boleto values seen so far, rounded to two places by FinanceiroUtil.soma on each
	 * add; footer converts it to cents.
	 */
	Double valorTotal = 0D;
	
	/**
	 * Shared ddMMyy formatter for the due date and issue date in detail records; SimpleDateFormat
	 * holds mutable state, so one instance must not format from several threads at once.
	 */
	private SimpleDateFormat fmt = new SimpleDateFormat("ddMMyy");
	
	

	/**
	 * Builds the trailer from quantidade and valorTotal as the detail calls left them, so it must
	 * run after the last linhaDetalhe; its widths 1+6+13+374+6 add up to 400.
	 */
	@Override
	public String footer(Remessa remessa) {
		
		// Worked example: details of 10.50 and 20.25 leave valorTotal at 30.75, which is
		// multiplied to 3075 and written as 0000000003075. The int cast limits the total to
		// 21474836.47.
		String line = "";
		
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
		// registro is incremented before it is written, so the footer number is one past the last
		// detail or message record.
		line += StringUtil.lpad(String.valueOf(registro),6,'0');
		
		return line;
	}

	/**
	 * Builds the file header from the company code and name that gerarConfigRemessa placed in the
	 * Remessa, stamped with today's date; the widths add up to 400 when each value fits its field.
	 */
	@Override
	public String header(Remessa remessa) {
		
		String line = "";
		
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
		line += StringUtil.lpad(remessa.getCodigoEmpresa(),20,'0');
		
		//POSICAO 47 48 ..... 75 76
		line += StringUtil.rpad(remessa.getNomeEmpresa(),30,' ');
		
		//POSICAO 77 78 79
		line += "353";
		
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
	 * Appends one detail record for a BoletoRemessa, then adds message records built from its
	 * instructions, all in one returned string; it also updates the count and total that footer
	 * reads.
	 */
	@Override
	public String linhaDetalhe(Object boleto, Remessa remessa,boolean isRemessaAlteracao) throws GenericException {
		
		BoletoRemessa br = (BoletoRemessa)boleto;
		
		// The count and the sum change before the record is built, so if an exception is thrown
		// later in this method, this boleto still counts in the footer totals.
		quantidade++;
		
		valorTotal = FinanceiroUtil.soma(valorTotal,br.getValorBoleto(),2);
		
		String line = "";
		
		//POSICAO 1
		line += "1";
		
		//POSICAO 2 3
		line += "02";
		
		//POSICAO 4 5 6 7 8 9 10 11 12 13 14 15 16 17
		line += StringUtil.retiraFormatacao(br.getCnpjCedente());
		
		//POSICAO 18 19 20 21
		line += StringUtil.lpad(br.getAgencia(),4,'0');
		
		//POSICAO 22 23 24 25 26 27 28 29
		line += StringUtil.lpad(br.getConta(),8,'0');
		
		//POSICAO 30 31 32 33 34 35 36 37
		line += StringUtil.lpad(br.getConta(),8,'0');
		
		
		//POSICAO 38 39 40 41 42 43 44 45 46 47 48 49 50 51 52 53 54 55 56 57 58 59 60 61 62
		line += StringUtil.lpad(br.getIdBoleto().toString(),25,' ');	
		
		//POSICAO 63 64 65 66 67 68 69 70
		line += StringUtil.lpad(br.getNossoNumero()+br.getDigitoVerificador(),8,'0');
		
		//POSICAO 71 72 73 74 75 76
		line += StringUtil.lpad("",6,'0');
		
		//POSICAO 77
		line += StringUtil.lpad("",1,' ');
		
		//POSICAO 78
		line += StringUtil.lpad("0",1,'0');
		
		//POSICAO 79 80 81 82
		line += StringUtil.lpad("0000",4,'0');
		
		//POSICAO 83 84
		line += StringUtil.lpad("00",2,'0');
		
		//POSICAO 85 86 87 88 89 90 91 92 93 94 95 96 97
		line += StringUtil.lpad("",13,'0');
		
		//POSICAO 98 99 100 101
		line += StringUtil.lpad("",4,' ');
		
		//POSICAO 102 103 104 105 106 107
		line += StringUtil.lpad("",6,'0');
		
		//POSICAO 108
		line += StringUtil.lpad("1",1,'0');
		
		//POSICAO 109 110
		line += StringUtil.lpad("01",2,'0');
		
		//POSICAO 111 112 113 114 115 116 117 118 119 120
		line += StringUtil.lpad("",10,' ');
		
		//POSICAO 121 122 123 124 125 126
		line += StringUtil.lpad(fmt.format(br.getDataVencimento()),6,'0');
		
		//POSICAO 127 128 129 130 131 132 133 134 135 136 137 138 139
		line += StringUtil.lpad(String.valueOf((int)FinanceiroUtil.multiplica(br.getValorBoleto(),100D,2)),13,'0');
		
		//POSICAO 140 141 142
		line += StringUtil.lpad("353",3,'0');
		
		//POSICAO 143 144 145 146 147
		line += StringUtil.lpad("",5,'0');
		
		//POSICAO 148 149
		line += StringUtil.lpad("01",2,'0');
		
		//POSICAO 150
		line += StringUtil.lpad("N",1,' ');
		
		//POSICAO 151 152 153 154 155 156 -> ddmmaa
		line += StringUtil.lpad(fmt.format(DateUtil.getCurrentDate()),6,'0');
		
		//POSICAO 157 158
		line += StringUtil.lpad("",2,'0');
		
		//POSICAO 159 160
		line += StringUtil.lpad("",2,'0');
		
		//POSICAO 161 162 ..... 172 173
		line += StringUtil.lpad("",13,'0');
		
		//POSICAO 174 175 176 177 178 179
		line += StringUtil.lpad("",6,'0');

		//POSICAO 180 181 ..... 191 192
		line += StringUtil.lpad("",13,'0');

		//POSICAO 193 194 ..... 204 205
		line += StringUtil.lpad("",13,'0');		
		
		//POSICAO 206 207 ..... 217 218
		line += StringUtil.lpad("",13,'0');
		
		//POSICAO 219 220
		line += StringUtil.lpad("01",2,'0');
					
		//POSICAO 221 222 ..... 233 234
		line += StringUtil.lpad(StringUtil.retiraFormatacao(br.getCpf()),14,'0');

		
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
		
		//POSICAO 382 383 384 385 386 387 388 389 390 391
		line += StringUtil.rpad("",10,' ');		
				
		//POSICAO 392 393
		line += StringUtil.lpad("",2,'0');		
		
		//POSICAO 394
		line += StringUtil.lpad("",1,' ');		
		
		//POSICAO 395 396 397 398 399 400
		registro ++;
		line += StringUtil.lpad(String.valueOf(registro),6,'0');
		
		// No CRLF ends the detail record here. quebra adds one before each message record, so the
		// returned text never ends with CRLF, like the header and the footer.
		
		//registro para mensagens
		
		int nr = 3;
		
		ArrayList<IInstrucao> instrucoes = null;
		
		// A failure reading the instructions is printed and treated as an empty list, so the
		// detail record is still returned, only without message records.
		try {
			instrucoes = this.getInstrucoes(br.getInstrucoes());
		} catch (GenericException e) {
			e.printStackTrace();
			instrucoes = new ArrayList<IInstrucao>();
		}
		
		boolean quebra = true;
		for (IInstrucao i : instrucoes) {

			// nr starts at 3 and the loop stops once it passes 7, so at most five message records
			// follow a detail and any further instructions are dropped.
			if(nr >7){
				break;
			}
			
			if(quebra){
				line += "\r\n";	
			}
			
			//POSICAO 1
			line += StringUtil.rpad("7",1,'0');
			
			//POSICAO 2 3 4 5 6 7 8 9 10 11 12 13 14 15 16 17
			line += StringUtil.rpad("",16,' ');
			
			//POSICAO 18 19 20 21
			line += StringUtil.lpad(br.getAgencia(),4,'0');
			
			//POSICAO 22 23 24 25 26 27 28 29
			line += StringUtil.lpad(br.getConta(),8,'0');
			
			//POSICAO 30 31 32 33 34 35 36 37
			line += StringUtil.lpad(br.getConta(),8,'0');
			
			//POSICAO 38 39 40 41 42 43 44 45 46 47
			line += StringUtil.lpad("",10,' ');
			
			//POSICAO 48 49
			line += StringUtil.lpad("01",2,'0');
			
			//POSICAO 50 51 ..... 98 99
			line += StringUtil.rpad(i.instrucao(),50,' ');
			
			//POSICAO 100 101 ..... 381 382
			line += StringUtil.lpad("",283,' ');

			//POSICAO 383 384 ..... 393 394
			line += StringUtil.lpad("",12,' ');
			
			//POSICAO 395 396 397 398 399 400
			registro ++;
			line += StringUtil.lpad(String.valueOf(registro),6,'0');
			
			nr ++;
			quebra = true;
		}
		return line;
	}
	
	

	/**
	 * Maps the MetodoRecebimento to a Remessa, with sequencia2 as the company code and cedente as
	 * the company name that header writes.
	 */
	@Override
	public Remessa gerarConfigRemessa(Object objeto, Usuario usuario) {
	
		MetodoRecebimento mr = (MetodoRecebimento)objeto;
		
		Remessa remessa = new Remessa();
		
		remessa.setCodigoEmpresa(mr.getSequencia2());
		
		remessa.setNomeEmpresa(mr.getCedente());
		
		String sequenciaAnterior = mr.getSequencia3();
		
		try{
			// The remessa number is incremented and persisted before the file is written, so a
			// later failure still uses up that number. A non-numeric sequencia3 or a failed update
			// returns null, and mr gets its previous value back in memory.
			int seq = Integer.parseInt(mr.getSequencia3());
			seq ++;
			mr.setSequencia3(String.valueOf(seq));
			
			ObjectManager om = ObjectManagerServerCache.getInstance().getInstance(ObjectManager.class);
			om.update(mr,usuario);
			
			remessa.setNumeroSequencialRemessa(String.valueOf(seq));
			
			// The file name is CB, the four ddMM digits of today, and the new sequence padded to
			// two digits, so sequence 7 ends in 07.txt.
			String diaMes = new SimpleDateFormat("ddMM").format(Calendar.getInstance().getTime());
			
			remessa.setFileName("CB"+diaMes+StringUtil.lpad(mr.getSequencia3(),2,'0')+".txt");

			return remessa;
			
		}
		catch(Exception e){
			e.printStackTrace();
			mr.setSequencia3(sequenciaAnterior);
		}
		
		// null means no sequence number was reserved, so callers must check for it before writing
		// a file.
		return null;
		
	}

	
}

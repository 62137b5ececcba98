/*
 * Builds the fixed-width 400-character records of a collection remittance file for bank 341. The
 * file holds a type 0 header, one type 1 detail per boleto, an optional type 2 fine record right
 * after a detail, and a type 9 trailer. Every record ends with a six-digit sequence number taken
 * from the shared counter registro, so the record methods must be called in file order, header
 * first and trailer last. gerarConfigRemessa prepares the Remessa that the other methods read,
 * bumping and saving the payment method's file sequence and deriving the file name from it.
 */
package financeiro.boleto.remessa;

import base.beansutils.FinanceiroUtil;
import base.persistencia.tables.permissoes.Usuario;
import base.util.StringUtil;

import financeiro.persistencia.tables.BoletoRemessa;
import financeiro.persistencia.tables.MetodoRecebimento;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import jdaap.gui.components.data.DateUtil;

import org.jboleto.remessa.Remessa;

import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;
import swa.persistency.manager.ObjectManagerServerCache;

public class ItauRemessa extends AbstractArquivoRemessa{
	
	/**
	 * Running record count shared by every record builder. Each builder increments it before
	 * writing it, so a header called first gets 000001 and the trailer carries the total number of
	 * records including itself. Nothing in this class resets it.
	 */
	int registro = 0;

	/**
	 * Trailer record: "9", 393 blanks and the sequence, 1+393+6 = 400 characters. This method
	 * appends CRLF to its own line; header does not.
	 */
	@Override
	public String footer(Remessa remessa) {

		StringBuilder line = new StringBuilder();
		line.append(""	   );
		registro++;

		line.append("9"					); // Tipo de registro
		line.append(StringUtil.rpad(" ",393,' '));			
		line.append(StringUtil.lpad(String.valueOf(registro),6,'0'));		

		return line.toString() + "\r\n";
	}

	/**
	 * Header record. Agency, account and check digit are written as stored, without padding, so
	 * the 400-character width holds only when they have 4, 5 and 1 characters:
	 * 1+1+7+2+15+4+2+5+1+8+30+3+15+6+294+6 = 400.
	 */
	@Override
	public String header(Remessa remessa) {

		StringBuilder line = new StringBuilder();
		registro++;
		
		MetodoRecebimento mr = (MetodoRecebimento) remessa.getMetodoRecebimento();
		line.append("0"						);			
		line.append("1"						);
		line.append("REMESSA"				);					
		line.append("01"					);			
		line.append(StringUtil.rpad("COBRANCA", 15, ' '));			
		line.append(mr.get_numeroAgencia()	 	);			
		line.append("00"					);			
		line.append(mr.get_numeroConta()			);			
		line.append(mr.get_dvConta()					);			
		line.append(StringUtil.rpad(" ", 8, ' ')	);			
		line.append(StringUtil.rpad(remessa.getNomeEmpresa(),30,' ')	);			
		line.append("341");	// Codigo do banco
		line.append(StringUtil.rpad("BANCO ITAU SA", 15, ' ')		);			
		// Generation date is the current system date in ddMMyy form.
		line.append(new SimpleDateFormat("ddMMyy").format(Calendar.getInstance().getTime()));				
		line.append(StringUtil.rpad(" ", 294, ' ')	);			
		line.append(StringUtil.lpad(String.valueOf(registro),6,'0'));		

		return line.toString();
	}	
	/**
	 * Detail record for one BoletoRemessa; the widths written add up to 400. registro is
	 * incremented first, so this line takes the next number and any fine line appended after it
	 * takes the one after that.
	 */
	@Override	
	public String linhaDetalhe(Object boleto , Remessa remessa,boolean isRemessaAlteracao) throws GenericException {

		BoletoRemessa br = (BoletoRemessa) boleto;
		MetodoRecebimento mr = (MetodoRecebimento) remessa.getMetodoRecebimento();
		Double valorBoleto = br.getValorBoleto();
		registro++;
		
		StringBuilder line = new StringBuilder();
		line.append("1"	); // Pos 001 - Tipo de registro
		line.append("02"	); // Pos 002 - Tipo de inscricao. Implementar para outras opcoes.			
		line.append(StringUtil.lpad(StringUtil.retiraFormatacao(br.getCnpjCedente()), 14,' '));													// Numero da inscricao. CNPJ 
		line.append(StringUtil.lpad(mr.get_numeroAgencia(),4,'0'			));								// Pos 021 - Agencia
		line.append("00"	);																														// Pos 025 - Zeros
		line.append(StringUtil.lpad(mr.get_numeroConta(),5,'0'				));								// Pos 029 - Conta Cedente		
		line.append(StringUtil.lpad(mr.get_dvConta()	,1,'0'			)); 								// Pos 034 - DAC do beneficiario. Nao necessita autoconsistencia, pode ser calculado direto pelo dados da conta da agencia
		line.append(StringUtil.rpad(" ", 4, ' '));			
		line.append("0000"								);  																		// Pos 039 - Instrucao / Alegacao
		line.append(StringUtil.rpad(br.getIdBoleto() + ""	, 25, ' '));					// Pos 043 - ID do Titulo no banco
		line.append(StringUtil.lpad(br.getNossoNumero()	, 8, '0'));											// Nosso Numero
		line.append(StringUtil.lpad("0", 13, '0'		 ));													// Quantidades de Moeda
		line.append(StringUtil.lpad(mr.getCarteira() , 3, ' '));											// Codigo Carteira
		line.append(StringUtil.rpad(" "				 , 21, ' '));													// Brancos
		line.append("I"						);
		line.append("01"					);
		line.append(StringUtil.rpad(br.getIdBoleto().toString(), 10, ' '));										// idBoleto
		line.append(DateUtil.getDataFormat(br.getDataVencimento(), "ddMMyy"));														// Pos 121 - Data Vencimento
		// Value in cents: multiplica(valor, 100, 2) truncated to int, e.g. 150.75 gives 15075,
		// padded to 0000000015075.
		line.append(StringUtil.lpad(String.valueOf(((int) FinanceiroUtil.multiplica(valorBoleto, 100, 2))), 13, '0'));	// Pos 127 - Valor do Titulo
		line.append("341"		);																					// Codigo do banco acolhedor
		line.append("00000"); 																											// Agencia depositaria
		line.append("99"); 																												// Especie Doc Implementar
		line.append("N"); 																												// Identificacao
		line.append(DateUtil.getDataFormat(br.getDataDocumento(), "ddMMyy"));
		// instrucao1 depends on the boleto's own carteira, not the payment method's carteira
		// written above. 112 gives 94, 109 with protest days configured gives 92, and anything
		// else keeps 00. The two tests cannot both match, so their order does not matter.
		String instrucao1 = "00";
		if(br.getCarteira().equals("112")){
			instrucao1 = "94";
		}
		if(br.getCarteira().equals("109") && mr.getDiasProtesto() != null){
			instrucao1 = "92";
		}
		line.append(instrucao1); 																																																// Instrucao 1
		line.append("52"); 																																																	// Instrucao 2					
		// Interest is formatted with two decimals and both "." and "," are stripped, so the result
		// is in cents whichever decimal separator the default locale uses. For example, 1.5
		// becomes "1.50" or "1,50", then 150, then 0000000000150.
		if(br.getValorJuros() != null && br.getValorJuros() > 0 ){
			line.append(StringUtil.lpad(String.format("%.2f", br.getValorJuros()).replace(".", "").replace(",","" ), 13, '0'));		// Valor Juros ao Dia Correto
		}else{
			line.append("0000000000000"); 																																																	// Valor Juros ao Dia Correto
		}
		// Without a discount date the due date fills this field, so it is never blank.
		if(br.getDataDesconto() != null ){
			line.append(DateUtil.getDataFormat(br.getDataDesconto(), "ddMMyy"));																												// Pos 153 - Data Limite Para Desconto
		}else{
			line.append(DateUtil.getDataFormat(br.getDataVencimento(), "ddMMyy"));																												// Pos 153 - Data Limite Para Desconto
		}
		if(br.getValorDescontos() != null && br.getValorDescontos() > 0 ){
			line.append(StringUtil.lpad(String.format("%.2f", br.getValorDescontos()).replace(".", "").replace(",",""), 13, '0')); 					// Pos 159 - Valor limite para desconto
		}else{
			line.append("0000000000000");
		}
		line.append("0000000000000");
		line.append("0000000000000");
		
		// A CNPJ counts only if something remains after retiraFormatacao; otherwise the payer is
		// written as a CPF. Both are zero-padded to 14.
		line.append((br.getCnpj() != null && !"".equals(StringUtil.retiraFormatacao(br.getCnpj()))) ? "02" : "01"); // Tipo de Inscricao 02-Empresa:Cnpj 01-CPF
		line.append((br.getCnpj() != null && !"".equals(StringUtil.retiraFormatacao(br.getCnpj())) )? StringUtil.lpad(StringUtil.retiraFormatacao(br.getCnpj()) + "", 14, '0')
				:StringUtil.lpad(StringUtil.retiraFormatacao(br.getCpf()) + "", 14, '0'));
		line.append( StringUtil.rpad(StringUtil.removeAcentos(br.getNome()).toUpperCase() + "", 30, ' '));	// Nome do Pagador
		line.append(StringUtil.rpad(" ", 10, ' '));
		// Street and number are joined with a space; a null number leaves only the trailing space.
		line.append(StringUtil.rpad(StringUtil.removeAcentos(br.getLogradouro()).toUpperCase() + " " + (br.getNumero() != null ? br.getNumero() : ""), 40, ' '));
		line.append(StringUtil.rpad(br.getBairro(), 12, ' '));
		line.append(StringUtil.rpad(StringUtil.retiraFormatacao(br.getCep()), 8, '0'));
		line.append(StringUtil.rpad(StringUtil.removeAcentos(br.getCidade()).toUpperCase(), 15, ' '));
		line.append(StringUtil.rpad(br.getUf(), 2, '0'));																								// UF
		
		// This block is always 40 characters: either the fixed text padded to 40, or 30 blanks, 4
		// blanks and the due date as ddMMyy.
		if("94".equals(instrucao1)){
			if(br.getCarteira().equals("112")){
				line.append(StringUtil.rpad("Crédit dado em Cessão fiduciária no Itaú", 40, ' '));
			}else {
				line.append(StringUtil.rpad("Crédit dado em Cessão fiduciária no Itaú", 30, ' '));
				line.append(StringUtil.rpad(" ", 4, ' '));
				line.append(DateUtil.getDataFormat(br.getDataVencimento(), "ddMMyy"));
			}
		}else {
			line.append(StringUtil.rpad(" ", 30, ' '));
			line.append(StringUtil.rpad(" ", 4, ' '));
			line.append(DateUtil.getDataFormat(br.getDataVencimento(), "ddMMyy"));
		}
		// Protest days are written only for carteira 109 and only when configured; every other
		// case writes two blanks.
		if(br.getCarteira().equals("109")){
			// Padded on the left with '0' to 2 positions to keep the columns after it aligned.
			line.append(mr.getDiasProtesto() !=null ?  StringUtil.lpad(String.valueOf(mr.getDiasProtesto()), 2, '0') : StringUtil.rpad(" ", 2, ' '));											// Dias para protesto
		}else {
			line.append(StringUtil.rpad(" ", 2, ' '));
		}
		line.append(StringUtil.rpad(" ", 1, ' '));																									// Branco
		line.append(StringUtil.lpad(String.valueOf(registro),6,'0'));
		// A positive fine adds a second record after CRLF, so the returned string can hold two
		// lines.
		if(br.getValorMulta() != null && br.getValorMulta() > 0){
			line.append("\r\n" + linhaDetalheMulta(br, remessa));
		}
		
		return line.toString();
	}
	
	
	/**
	 * Type 2 fine record: "2", "1", the due date with a four-digit year, the fine in cents, 371
	 * blanks and the sequence, 1+1+8+13+371+6 = 400. The fine uses the same dot and comma
	 * stripping as interest, e.g. 2.00 gives 0000000000200.
	 */
	public String linhaDetalheMulta(Object boleto, Remessa remessa){
		registro++;
		BoletoRemessa br = (BoletoRemessa) boleto;

		String line = "";
		
		line += "2";
		line += "1";
		line += DateUtil.getDataFormat(br.getDataVencimento(),"ddMMyyyy");
		line += StringUtil.lpad(String.format("%.2f", br.getValorMulta()).replace(".", "").replace(",",""),13,'0');
		line += StringUtil.rpad("",371,' ');
		line += StringUtil.lpad(registro+"",6,'0');
		
		return line;
	}

	/**
	 * Creates the Remessa read by header and the detail builders, holding the payment method,
	 * company code and name, sequence number and file name.
	 */
	@Override
	public Remessa gerarConfigRemessa(Object objeto,Usuario usuario) {
		
		MetodoRecebimento mr = (MetodoRecebimento) objeto;
		Remessa remessa = new Remessa();
		remessa.setCodigoEmpresa(mr.getSequencia2());
		remessa.setNomeEmpresa(mr.getCedente());
		remessa.setMetodoRecebimento(mr);
		
		try {
			// sequencia3 must parse as an int. Any exception here or in the update is caught,
			// printed and turns into a null return. mr is incremented in memory before update, so
			// a failed update leaves the in-memory value already bumped.
			int seq = Integer.parseInt(mr.getSequencia3());
			seq++;
			mr.setSequencia3(String.valueOf(seq));
			ObjectManager om = ObjectManagerServerCache.getInstance().getInstance(ObjectManager.class);
			// Saving before building the name means the next call starts from this number, so each
			// call consumes one sequence value.
			om.update(mr,usuario);
			
			remessa.setNumeroSequencialRemessa(String.valueOf(seq));
			
			String diaMes = new SimpleDateFormat("ddMM").format(Calendar.getInstance().getTime());
			
			// File name is CB plus day and month plus the sequence padded to two digits. For
			// example, day 05, month 03 and sequence 7 give CB050307.REM.
			remessa.setFileName("CB"+ diaMes +StringUtil.lpad(mr.getSequencia3(),2,'0')+".REM");
			
			return remessa;
		}catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Same 400-character layout and rules as linhaDetalhe, including the optional fine record.
	 * Only the instruction field (1438 instead of 0000) and the code after "I" (35 instead of 01)
	 * differ.
	 */
	@Override
	public String linhaDetalheCancelamento(Object boleto, Remessa remessa,boolean isRemessaAlteracao) {
		BoletoRemessa br = (BoletoRemessa) boleto;
		MetodoRecebimento mr = (MetodoRecebimento) remessa.getMetodoRecebimento();
		Double valorBoleto = br.getValorBoleto();
		registro++;
		
		StringBuilder line = new StringBuilder();
		line.append("1"	); // Pos 001 - Tipo de registro
		line.append("02"	); // Pos 002 - Tipo de inscricao. Implementar para outras opcoes.			
		line.append(StringUtil.lpad(StringUtil.retiraFormatacao(br.getCnpjCedente()), 14,' '));													// Numero da inscricao. CNPJ 
		line.append(StringUtil.lpad(mr.get_numeroAgencia(),4,'0'				));								// Pos 021 - Agencia
		line.append("00"	);																														// Pos 025 - Zeros
		line.append(StringUtil.lpad(mr.get_numeroConta(),5,'0'					));								// Pos 029 - Conta Cedente		
		line.append(StringUtil.lpad(mr.get_dvConta()	,1,'0'				)); 								// Pos 034 - DAC do beneficiario. Nao necessita autoconsistencia, pode ser calculado direto pelo dados da conta da agencia
		line.append(StringUtil.rpad(" ", 4, ' '));			
		line.append("1438"								);																		// Pos 039 - Instrucao / Alegacao
		line.append(StringUtil.rpad(br.getIdBoleto() + ""	, 25, ' '));					// Pos 043 - ID do Titulo no banco
		line.append(StringUtil.lpad(br.getNossoNumero()	, 8, '0'			));											// Nosso Numero
		line.append(StringUtil.lpad("0", 13, '0'			 ));													// Quantidades de Moeda
		line.append(StringUtil.lpad(mr.getCarteira() , 3, ' '));											// Codigo Carteira
		line.append(StringUtil.rpad(" "				 , 21, ' '));													// Brancos
		line.append("I"						);
		line.append("35"					);
		line.append(StringUtil.rpad(br.getIdBoleto().toString(), 10, ' '));										// idBoleto
		line.append(DateUtil.getDataFormat(br.getDataVencimento(), "ddMMyy"));														// Pos 121 - Data Vencimento
		line.append(StringUtil.lpad(String.valueOf(((int) FinanceiroUtil.multiplica(valorBoleto, 100, 2))), 13, '0'));	// Pos 127 - Valor do Titulo
		line.append("341"		);																					// Codigo do banco acolhedor
		line.append("00000"); 																											// Agencia depositaria
		line.append("99"); 																												// Especie Doc Implementar
		line.append("N"); 																												// Identificacao
		line.append(DateUtil.getDataFormat(br.getDataDocumento(), "ddMMyy"));
		String instrucao1 = "00";
		if(br.getCarteira().equals("112")){
			instrucao1 = "94";
		}
		if(br.getCarteira().equals("109") && mr.getDiasProtesto() != null){
			instrucao1 = "92";
		}
		line.append(instrucao1); 																																																// Instrucao 1
		line.append("52"); 																																																	// Instrucao 2					
		if(br.getValorJuros() != null && br.getValorJuros() > 0 ){
			line.append(StringUtil.lpad(String.format("%.2f", br.getValorJuros()).replace(".", "").replace(",","" ), 13, '0'));		// Valor Juros ao Dia Correto
		}else{
			line.append("0000000000000"); 																																																	// Valor Juros ao Dia Correto
		}
		if(br.getDataDesconto() != null ){
			line.append(DateUtil.getDataFormat(br.getDataDesconto(), "ddMMyy"));																												// Pos 153 - Data Limite Para Desconto
		}else{
			line.append(DateUtil.getDataFormat(br.getDataVencimento(), "ddMMyy"));																												// Pos 153 - Data Limite Para Desconto
		}
		if(br.getValorDescontos() != null && br.getValorDescontos() > 0 ){
			line.append(StringUtil.lpad(String.format("%.2f", br.getValorDescontos()).replace(".", "").replace(",",""), 13, '0')); 					// Pos 159 - Valor limite para desconto
		}else{
			line.append("0000000000000");
		}
		line.append("0000000000000");
		line.append("0000000000000");
		
		line.append((br.getCnpj() != null && !"".equals(StringUtil.retiraFormatacao(br.getCnpj()))) ? "02" : "01"); // Tipo de Inscricao 02-Empresa:Cnpj 01-CPF
		line.append((br.getCnpj() != null && !"".equals(StringUtil.retiraFormatacao(br.getCnpj())) )? StringUtil.lpad(StringUtil.retiraFormatacao(br.getCnpj()) + "", 14, '0')
				:StringUtil.lpad(StringUtil.retiraFormatacao(br.getCpf()) + "", 14, '0'));
		line.append( StringUtil.rpad(StringUtil.removeAcentos(br.getNome()).toUpperCase() + "", 30, ' '));	// Nome do Pagador
		line.append(StringUtil.rpad(" ", 10, ' '));
		line.append(StringUtil.rpad(StringUtil.removeAcentos(br.getLogradouro()).toUpperCase() + " " + (br.getNumero() != null ? br.getNumero() : ""), 40, ' '));
		line.append(StringUtil.rpad(br.getBairro(), 12, ' '));
		line.append(StringUtil.rpad(StringUtil.retiraFormatacao(br.getCep()), 8, '0'));
		line.append(StringUtil.rpad(StringUtil.removeAcentos(br.getCidade()).toUpperCase(), 15, ' '));
		line.append(StringUtil.rpad(br.getUf(), 2, '0'));																								// UF

		if("94".equals(instrucao1)){
			if(br.getCarteira().equals("112")){
				line.append(StringUtil.rpad("Crédit dado em Cessão fiduciária no Itaú", 40, ' '));
			}else {
				line.append(StringUtil.rpad("Crédit dado em Cessão fiduciária no Itaú", 30, ' '));
				line.append(StringUtil.rpad(" ", 4, ' '));
				line.append(DateUtil.getDataFormat(br.getDataVencimento(), "ddMMyy"));
			}
		}else {
			line.append(StringUtil.rpad(" ", 30, ' '));
			line.append(StringUtil.rpad(" ", 4, ' '));
			line.append(DateUtil.getDataFormat(br.getDataVencimento(), "ddMMyy"));
		}
		
		if(br.getCarteira().equals("109")){
			line.append(mr.getDiasProtesto() !=null ?  StringUtil.lpad(String.valueOf(mr.getDiasProtesto()), 2, '0') : StringUtil.rpad(" ", 2, ' '));											// Dias para protesto
		}else {
			line.append(StringUtil.rpad(" ", 2, ' '));
		}
		
		line.append(StringUtil.rpad(" ", 1, ' '));																									// Branco
		line.append(StringUtil.lpad(String.valueOf(registro),6,'0'));
		if(br.getValorMulta() != null && br.getValorMulta() > 0){
			line.append("\r\n" + linhaDetalheMulta(br, remessa));
		}
		
		return line.toString();
	}

	/**
	 * Returns true with no condition, so callers that check it may request records from
	 * linhaDetalheCancelamento.
	 */
	@Override
	public Boolean permiteGerarRemessaCancelamento() {
		return true;
	}
	
	/**
	 * Returns true with no condition, so callers that check it include the record built by header.
	 */
	@Override
	public Boolean utilizaHeader(){
		return true;
	}
}

package financeiro.boleto.remessa;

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

/**
 * Builds the fixed-width lines of a remittance file for bank code 399. Each header, detail or
 * footer line comes from its own call.
 */
public class HSBCRemessa extends AbstractArquivoRemessa {

	/**
	 * Record sequence shared by the header, detail and footer lines. It is never reset, so one
	 * instance serves one file, and the calls must come in file order: header 1, details 2..n+1,
	 * footer n+2.
	 */
	int registro = 0;

	/**
	 * Trailer line: "9", then 393 blanks, then the 6-digit sequence, for 1 + 393 + 6 = 400
	 * positions.
	 */
	@Override
	public String footer(Remessa remessa){

		String line = "";
		
		registro++;
		
		line += "9" ; // ID REGISTRO
		line += StringUtil.rpad(" ", 393, ' '); // BRANCOS
		
		line += StringUtil.lpad(String.valueOf(registro), 6, '0');
		
		return line;
	}
	
	@Override
	public String header(Remessa remessa) {
		String line = "";
		
		registro++;
		
		MetodoRecebimento mr = (MetodoRecebimento) remessa.getMetodoRecebimento();
		
		line += "0" ; // ID REGISTRO
		
		// TIPO DE OPERAÇÃO: 1 (REMESSA) - POS 1
		line += "1"; 
		
		// LITERAL REMESSA - POS 9
		line += "REMESSA"; 
		
		// CODIGO DO SERVICO - POS 2
		line += "01"; 
		
		// LITERAL SERVICO - POS 15
		line += StringUtil.rpad("COBRANCA", 15, ' '); 
		
		// AGENCIA NUMERO DA AGENCIA/CONVENIO - TOTAL 27
		line += "0"; // POS 20
		
		// The agency is appended unpadded here and again two steps below. The position notes
		// assume 4 digits, and any other length shifts every later field.
		line += mr.get_numeroAgencia(); // POS 24
		
		line += "55"; // COMPLEMENTO POS 26
		
		line += mr.get_numeroAgencia() + StringUtil.lpad(mr.get_numeroConta(), 5, '0') +mr.get_dvConta() ; // POS 33
		
		// BRANCOS - 2
		line += "  "; // POS 35 
		
		// NOME DA EMPRESA
		line += StringUtil.rpad(remessa.getNomeEmpresa(), 30, ' '); // POS 66
		
		// NUMERO DO BANCO
		line += "399"; // POS 69
		
		// NOME DO BANCO - 15 
		line += StringUtil.rpad("HSBC", 15, ' '); // POS 84
		
		// DATA DE GERACAO DO ARQUIVO - 6
		SimpleDateFormat dateFormat = new SimpleDateFormat ("ddMMyy");
		// The generation date comes from the clock at call time, not from the remessa.
		line += dateFormat.format(Calendar.getInstance().getTime()); // POS 90 * ATENCAO *
		
		// DENSIDADE 5
		line += "01600"; // POS 95

		// UNIDADE DE DENSIDADE FITA DE ENTRADA
		line += "BPI"; // POS 98
		
		// BRANCOS 2
		line += "  "; // POS 100
		
		// ID SISTEMA - NOME DA APLICACAO
		line += "LANCV08"; // POS 107
		
		// BRANCOS - 277
		line += StringUtil.rpad(" ", 277, ' '); // 384
		
		// SEQUENCIAL DO REGISTRO
		line += StringUtil.lpad(String.valueOf(registro), 6, '0');
		
		return line;
	}
	

	@Override
	public Boolean utilizaHeader() {
		return true;
	}

	/**
	 * Builds one detail line per boleto. Money fields use two decimals in the default locale, with
	 * both "." and "," removed. For example, 1234.5 gives "1234.50" or "1234,50", then "123450",
	 * padded to "0000000123450". Interest, discount and multa values write 13 zeros when null or
	 * not positive. A null discount date writes "999999".
	 */
	@Override
	public String linhaDetalhe(Object boleto, Remessa remessa, boolean isRemessaAlteracao) throws GenericException {
		
		BoletoRemessa br = (BoletoRemessa) boleto; 
		
		// METODO RECEBIMENTO
		MetodoRecebimento mr = (MetodoRecebimento) remessa.getMetodoRecebimento();
				
		// Incremented before the line is built, so the sequence written at its end belongs to this
		// record.
		registro++;
		
		String line = "";
		
		// TIPO DE REGISTRO - CHAR 1
		line += "1" ; 
		
		// SEGMENTO DO REGISTRO - NUM 2
		line += "02" ; 
		
		// CNPJ (LEFT BLANK)  - 14
		line += StringUtil.lpad(StringUtil.retiraFormatacao(br.getCnpjCedente()), 14, ' '); 
		
		// AGENCIA / CONTA MAIS DV - NUM - 11 POS - 33
		
		line += "0"; // POS 38
		// Same unpadded agency as in the header, so the same 4-digit assumption holds for every
		// detail position.
		line += mr.get_numeroAgencia(); // POS 42
		line += "55"; // POS 44
		
		line += mr.get_numeroAgencia() + StringUtil.lpad(mr.get_numeroConta(), 5, '0') +mr.get_dvConta() ; // 51
		
		// BRANCOS - 2
		line += "  "; // POS 53
		
		// NUMERO CONTROLE DO PARTICIPANTE - 25 - POS 78
		line += StringUtil.lpad( br.getIdBoleto() +"" , 25, '0');
		
		// NUMERO NOSSO NUMERO - 10 - POS 88
		line += StringUtil.lpad(br.getNossoNumero(), 10, '0');
		
		// DIGITO NOSSO NUMERO - 1 - POS 89
		line += StringUtil.lpad(br.getDigitoVerificador(), 1, '0');
		
		// GRUPO DE VALOR - NUM 6 - POS 95
		line += "000000"; 
		
		// BRANCO - NUM - 11
		line += "00000000000"; //POS 106
		
		// GRUPO DE VALOR - 6 - POS 112
		line += "000000";
		
		// BRANCO - 11 - POS 123
		line += "00000000000";
		
		// IDENTIFICACAO DA CARTEIRA - 1 - POS 124
		line += StringUtil.lpad(mr.getCarteira().toString(), 1, ' ');
		
		// IDENTIFICACAO DE OCORRENCIA - 2 - POS 126
		// 01 = Remessa
		// 02 = Pedido de baixa
		// 04 = Concessão de abatimento
		// 05 = Cancelamento de abatimento
		// 06 = Alteração de vencimento
		// 31 = Alteração de Outros Dados		
		line += "01";
		
		// IDENTIFICACAO DO BOLETO DO PARTICIPANTE - 10 - POS 136
		line += StringUtil.lpad(br.getIdBoleto() +"" , 10, '0');
		
		// DATA DE VENCIMENTO - 6 - POS 142 *ddMMyy*
		line +=  DateUtil.getDataFormat( br.getDataVencimento() , "ddMMyy");
		
		// VALOR DO TITULO - 13 - POS 155
		line += StringUtil.lpad(String.format("%.2f", br.getValorBoleto()).replace(".", "").replace(",", "")  , 13, '0');
		
		// NUMERO DO BANCO
		line += "399"; // POS 158
		
		// COMPLEMENTO - 5
		line += "00000"; // POS 163
		
		// ESPECIE DO DOCUMENTO - 2 - POS 165
		
		/*
			02 – DUPLICATA MERCANTIL
			03 – DUPLICATA DE PRESTAÇÃO DE SERVIÇOS
			09 – DUPLICATA RURAL
			04 – NOTA PROMISSÓRIA
			05 – NOTA PROMISSÓRIA RURAL
			06 – APÓLICE DE SEGURO
			07 – CHEQUE
			98 – OUTROS
			12 – SENTENÇA
			19 – DÉBITO DE CONTA/CARTÃO DE CRÉDITO
		*/
		
		line += "98";
		
		// IDENTIFICACAO  DE ACEITO - 1 POS 166
		line += "A"; // ACEITE - ATENCAO!!
		
		// DATA DE EMISSAO DO TITULO - 6 - POS 172  *ddMMyy*
		line +=  DateUtil.getDataFormat( br.getDataDocumento(), "ddMMyy");
		
		// INSTRUCEOES DE COBRANCA - CODIGO - 2 - POS 174
		line += "19";
		
		// INSTRUCEOES DE COBRANCA - CODIGO - 2 - POS 176
		line += "  ";
		
		// TAXA DE MULTA 1 - 13 - POS 189
		if(br.getValorJuros() != null && br.getValorJuros() >0)
			line += StringUtil.lpad(String.format("%.2f", br.getValorJuros()).replace(".", "").replace(",", "")  , 13, '0');
		else
			line += "0000000000000";
		
		//  DATA DESCONTO - DDMMyy - 6 - POS 195
		if(br.getDataDesconto() != null)
			line +=  DateUtil.getDataFormat( br.getDataDesconto() , "ddMMyy");
		else
			line += "999999";
		
		// DESCONTOS - 13 - POS 208
		if(br.getValorDescontos() != null && br.getValorDescontos() >0)
			line += StringUtil.lpad(String.format("%.2f", br.getValorDescontos()).replace(".", "").replace(",", "")  , 13, '0');
		else
			line += "0000000000000";
		
		// VALOR IOF - NUM - 13 - POS 221
		line += "0000000000000";
		
		// VALOR ABATIMENTO - 13 - POS 234
		if(br.getValorMulta() != null && br.getValorMulta() >0)
			line += StringUtil.lpad(String.format("%.2f", br.getValorMulta()).replace(".", "").replace(",", "")  , 13, '0');
		else
			line += "0000000000000";
		
		// A null CNPJ counts as empty, so the payer falls back to the CPF branch.
		String cnpj = br.getCnpj() == null ? "" : br.getCnpj();
		
		cnpj = StringUtil.retiraFormatacao(cnpj);
		// Spaces left after formatting is removed would otherwise make a blank CNPJ look filled
		// and select type "02".
		cnpj = cnpj.replaceAll("\\s+","");
		
		// TIPO DE INSCRICAO - NUM - 2 - POS 239  >> 01=CPF, 02=CNPJ
		line += Validate.isNullOrEmpty(cnpj) ? "01" : "02";
		
		
		// NUMERO DE INSCRICAO - NUM - 14 - POS 253 
		line += Validate.isNullOrEmpty(cnpj)  ? StringUtil.lpad(StringUtil.retiraFormatacao(br.getCpf()) +"" , 14, '0') :
			StringUtil.lpad(StringUtil.retiraFormatacao(cnpj) +"", 14, '0');
		
		// NOME DO PAGADOR - CHAR - 40 - POS 293
		line += StringUtil.rpad(StringUtil.removeAcentos(br.getNome()).toUpperCase() + "", 40, ' ');
		
		// ENDERECO COMPLETO - 38
		line += StringUtil.rpad(StringUtil.removeAcentos(br.getLogradouro()).toUpperCase() + " "+br.getNumero(), 38, ' ');		
		
		// COMPLEMENTO - 2
		line +=  "  " ;
		
		// BAIRRO - 12 - POS 347
		line += StringUtil.rpad(br.getBairro(), 12, ' ');

		// CEP - 8 - POS 355
		line += StringUtil.rpad( br.getCep(),8, '0');
		
		// CIDADE - 15 - POS 370
		line += StringUtil.rpad(StringUtil.removeAcentos(br.getCidade()).toUpperCase()  , 15, ' ');
		
		// UF - 2 - POS 372
		line += StringUtil.rpad( br.getUf(),2, '0');
		
		// REFERENCIA 39
		line += StringUtil.rpad( "", 39, ' ');
		
		// CODID MOEDA 1
		line += " ";
		
		// CNPJ DO AVALISTA
		line += "  ";
		
		// ID REGISTRO - N 1
		line += "9"; 
		
		// NUMERO SEQUENCIAL
		line += StringUtil.lpad(String.valueOf(registro), 6, '0');
		
		return line;

	}

	/**
	 * Reserves the next remittance number by incrementing sequencia3 and saving the method before
	 * the file name is built.
	 */
	@Override
	public Remessa gerarConfigRemessa(Object objeto, Usuario usuario) {
		
		MetodoRecebimento mr = (MetodoRecebimento)objeto;
		
		Remessa remessa = new Remessa();
		
		remessa.setCodigoEmpresa(mr.getSequencia2());
		remessa.setNomeEmpresa(mr.getCedente());
		remessa.setMetodoRecebimento(mr) ;
		
		try
		{
			int seq = Integer.parseInt( mr.getSequencia3() );
			seq++;
			// Stored on the method so that the file name below reads the incremented value.
			mr.setSequencia3(String.valueOf(seq));
			
			ObjectManager om = ObjectManagerServerCache.getInstance().getInstance( ObjectManager.class );
			
			om.update(mr, usuario);
			
			remessa.setNumeroSequencialRemessa(String.valueOf(seq));
			
			// NOME DO ARQUIVO: CB + DIA/MES + SEQUENCIA + .REM
			
			SimpleDateFormat dateFormat = new SimpleDateFormat ("ddMM");
			String diaMes = dateFormat.format(Calendar.getInstance().getTime());
	
			// For example, a stored sequence of "7" on 5 March becomes 8 and gives "CB050308.REM".
			remessa.setFileName("CB" + diaMes + StringUtil.lpad(mr.getSequencia3(),2,'0') + ".REM");
			
			
			return remessa;

		}catch(Exception e)
		{
			// Any failure, including a non-numeric sequencia3 or a failed update, returns null
			// instead of a remessa, so callers must check for null.
			e.printStackTrace();
			return null;
		}
		
	}

}

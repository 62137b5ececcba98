package financeiro.boleto.remessa;

import base.beansutils.FinanceiroUtil;
import base.util.StringUtil;

import financeiro.persistencia.tables.BoletoRemessa;
import financeiro.persistencia.tables.TransacaoEncargo;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.jboleto.remessa.Remessa;

/**
 * Implementação da remessa de COBRANÇA SIGCB para
 * CARTEIRA 02.
 * Obs.: Layout CNAB 240.
 */

public class CaixaRemessaSIGCB240Carteira02 extends CaixaRemessaSIGCB240 {

	/**
	 * Builds one remittance record group per boleto. The file header is written only on the first
	 * call and the batch header on the first call of each batch. After them come segment P, then
	 * segment Q, and segment R when juros qualify or a multa is present.
	 */
	@Override
	public String linhaDetalhe(Object boleto, Remessa remessa, boolean isRemessaAlteracao) {
		BoletoRemessa br = (BoletoRemessa)boleto;
		String line = "";

		// Juros start the day after the due date. Calendar rolls the month, so a due date of 31/01
		// gives 01/02.
		Calendar dataMultaJuros = Calendar.getInstance();
		dataMultaJuros.setTime(br.getDataVencimento());
		dataMultaJuros.add(Calendar.DATE,1);

		// The file header is written only once per file, but it still counts toward
		// registroNoArquivos.
		if (!createHeader) {
			registroNoArquivos++;

			//posição 001-003 - Código do Banco
            line += "104";
			//posição 004-007 - Lote de Serviço - 0000
			line += "0000";
			//posição 008-008 - Tipo de Registro - 0
			line += "0";
			//posição 009-017 - Brancos
			line += StringUtil.rpad("", 9, ' ');
			//posição 018-018 - Tipo de Inscrição do Cedente
			/*(1=Pessoa Física 2=Pessoa Jurídica*)*/
			line += "2";
			//posição 019-032 - Numero de Inscrição do Cedente (CNPJ)
			line += StringUtil.lpad(StringUtil.retiraFormatacao(br.getCnpjCedente()), 14, '0');
			//posição 033-052 - Zeros
			line += StringUtil.lpad("", 20, '0');
            //posição 053-057
            line += StringUtil.lpad(br.getAgencia(), 5, '0');
			//posição 058-058
			line += br.getDvAgencia();
            //posição 059-064
            line += StringUtil.lpad(br.getCodigoCedente(), 6, '0');
            //posição 065-071
			line += StringUtil.lpad("", 7, '0');
			//posição 072-072
			line += StringUtil.lpad("", 1, '0');
			//posição 073-102
			line += StringUtil.rpad(StringUtil.trocaAcentuacao(br.getCedente()).replace("_"," "), 30, ' ');
			//posição 103-132
			line += StringUtil.rpad("CAIXA ECONOMICA FEDERAL", 30, ' ');
			//posição 133-142 Uso do Banco - brancos
			line += StringUtil.rpad("", 10, ' ');
			//posição 143-143
			line += "1";
			//posição 144-151
			line += new SimpleDateFormat("ddMMyyyy").format(Calendar.getInstance().getTime());
			//posição 152-157
			line += new SimpleDateFormat("HHmmss").format(Calendar.getInstance().getTime());
			//posição 158-163 - Número Sequencial do Arquivo
			line += StringUtil.lpad(remessa.getNumeroSequencialRemessa(), 6, '0');
			//posição 164-166
			line += "050";
			//posição 167-171
			line += "00000";
			//posição 172-191 reservado para o banco
			line += StringUtil.rpad("", 20, ' ');
			//posição 192-211 reservado para empresa
            line += StringUtil.rpad("REMESSA-PRODUCAO", 20, ' ');
			//posição 212-240 Uso do Banco - brancos
			line += StringUtil.rpad("", 29, ' ');

			//quebra de linha
			line += "\r\n";

			createHeader = true;
		}

		// A new batch sets registroNoLote to 1 so the count includes its own header. It sets
		// registro to 0 so the first P segment gets sequence 00001.
		if (!createHeaderLote) {
			lote++;
			registroNoArquivos++;  
			registroNoLote = 1;
			registro = 0;

			//posição 001-003 - Código do Banco
            line += "104";
			//posição 004-007 - Lote de Serviço
			line += StringUtil.lpad(""+lote, 4, '0');
			//posição 008-008 - Tipo de Registro - 1
			line += "1";
			//posição 009-009 - Tipo de Operação - "R"
            line += "R";
			//posição 010-011 - Tipo de Serviço - "01"
            line += "01";
			//posição 012-013 - Zeros
			line += "00";
			// Posição 014 - 016 - Versão do Layout do lote
			line += "030";
			//posição 017-017 - Uso exclusivo do Banco
            line += " ";
			//posição 018-018 - Tipo de Inscrição do Cedente
			/*(1=Pessoa Física 2=Pessoa Jurídica*)*/
			line += "2";
			//posição 019-033 - Numero de Inscrição do Cedente (CNPJ)
			line += StringUtil.lpad(StringUtil.retiraFormatacao(br.getCnpjCedente()),  15, '0');
			//posição 034-039
			line += StringUtil.lpad(br.getCodigoCedente(), 6, '0');
			//posição 040-053
			line += StringUtil.lpad("0", 14, '0');
			//posição 054-058
			line += StringUtil.lpad(br.getAgencia(), 5, '0');
			//posição 059-059
			line += StringUtil.lpad(br.getDvAgencia(), 1, '0');
			//posição 060-065
			line += StringUtil.lpad(br.getCodigoCedente(), 6, '0');
			//posição 066-072
			line += StringUtil.lpad("", 7, '0');
			//posição 073-073
			line += StringUtil.lpad("", 1, '0');
			//posição 074-103
			line += StringUtil.rpad(StringUtil.trocaAcentuacao(br.getUnidadeCedente()).replace("_"," "), 30, ' ');
			//posição 104-143 Uso do Banco - brancos
			line += StringUtil.rpad("", 40, ' ');
			//posição 144-183 Uso do Banco - brancos
			line += StringUtil.rpad("", 40, ' ');
			//posição 184-191 - Nº DO ARQUIVO REMESSA
			line += StringUtil.lpad(remessa.getNumeroSequencialRemessa(), 8, '0');
			//posição 192-199 - Data atual
			line += new SimpleDateFormat("ddMMyyyy").format(Calendar.getInstance().getTime());
			//posição 200-207 - Zeros
			line += StringUtil.lpad("", 8, '0');
			//posição 208-240 Uso do Banco - brancos
			line += StringUtil.rpad("", 33, ' ');

			//quebra de linha
			line += "\r\n";

			createHeaderLote = true;
		}

		// Every segment written advances all three counters. The file count, the batch count and
		// the in-batch sequence must stay in step.
		registroNoArquivos++;  
		registroNoLote++;
		registro++;

		//posição 001-003 - Código do Banco
        line += "104";
		//posição 004-007 - Lote de Serviço
		line += StringUtil.lpad(""+lote, 4, '0');
		//posição 008-008 - Tipo de Registro - 3
		line += "3";
		//posição 009-013
		line += StringUtil.lpad(""+registro, 5, '0');
		//posição 014-014
		line += "P";
		//posição 015-015
		line += " ";
		//posição 016-017
		line += "01";
		//posição 018-022 - Número da Agência
		line += StringUtil.lpad(br.getAgencia(), 5, '0');
		//posição 023-023 - Número da Agência - Código do Dígito
		line += StringUtil.lpad(br.getDvAgencia(), 1, '0');
		//posição 024-029 - Código do Cedente
		line += StringUtil.lpad(br.getCodigoCedente(), 6, '0');
        //posição 030-037 - Zeros
		line += StringUtil.lpad("", 8, '0');
		//posição 038-040 - Zeros
		line += StringUtil.lpad("", 3, '0');
		//posição 041-057 - Nosso Número
		String nn = StringUtil.lpad(br.getNossoNumero(), 17, '0');
		// The first line of segment P ends with a line break below, so Q starts on its own line.
		line += nn;
		//posição 058-058 - Cod. Carteira
		line += "1";
		//posição 059-059 - Forma de Cadastro
		line += "1";
		//posição 060-060 - Tipo de Documento - "2" (tbem pode ser "1")
		line += "2";
		//posição 061-061
		line += "2";
		//posição 062-062
		line += "0";
		
		//posição 063-073 - Número do documento (id do boleto)
		line += StringUtil.lpad(""+br.getIdBoleto(), 11, ' ');
		
		//posição 074-077 - Brancos
		line += StringUtil.rpad("", 4, ' ');
		
		//posição 078-085 - Data de Vencimento
		line += new SimpleDateFormat("ddMMyyyy").format(br.getDataVencimento());
        
		//posição 086-100 - Valor do Título
		line += StringUtil.lpad(String.format("%.2f", br.getValorBoleto()).replace(".", "").replace(",", ""), 15, '0');
		
		//posição 101-105 - Agência Cobradora
		line += "00000";
		
		//posição 106-106 - DV da Agência Cobradora
		line += "0";
		
		//posição 107-108 - Espécie de Título
		line += "02";
		
		//posição 109-109 - Identificação
		line += "A";
		
		//posição 110-117 - Data da Emissão
		line += new SimpleDateFormat("ddMMyyyy").format(br.getDataDocumento());
		
		//posição 118-118 - Cód. JUROS DE MORA
		//posição 119-126 - Data JUROS DE MORA
		//posição 127-141	VALOR JUROS DE MORA
		boolean linhaR = false;
		// Zero juros still count as present here. They give code 1, a zero value and a segment R.
		if (br.getValorJuros() != null && br.getValorJuros() >= 0) {
			linhaR = true;
			line += '1';		// QUANDO CÓDIGO = 1. 30 DIAS = 2
			line += new SimpleDateFormat("ddMMyyyy").format(dataMultaJuros.getTime());
			// The value is written without its decimal separator, whichever of '.' or ',' the
			// locale uses. For example, 12.5 becomes "12,50" or "12.50", then "1250", then
			// "000000000001250".
			if (br.getValorJurosPeriodo().equals(TransacaoEncargo.DIA)) {
				line += StringUtil.lpad(String.format("%.2f", br.getValorJuros()).replace(".", "").replace(",", ""), 15, '0');
			}
			else if (br.getValorJurosPeriodo().equals(TransacaoEncargo.MES)) {
				// A monthly rate is turned into a daily amount with two decimals. For example,
				// 3.00 per month gives 0.10, written as "000000000000010".
				line += StringUtil.lpad(String.format("%.2f", FinanceiroUtil.divide(br.getValorJuros(), 30d,2)).replace(".", "").replace(",", ""), 15, '0');
			}
			else {
				line += StringUtil.lpad("", 15, '0');
			}
		}
		else { 
			// Code 3 means no juros. The date and value fields are then filled with zeros to keep
			// the 240-column layout.
			line += '3';	// QUANDO NÃO HÁ JUROS.
            line += StringUtil.lpad("", 8, '0');
            line += StringUtil.lpad("", 15, '0');
		}

		// Posição 142-142
		// Posição 143-150
		// Posição 151-165
		if (br.getValorDescontos() != null && br.getValorDescontos() >= 0D && br.getDataDesconto() != null) {
			// A discount is sent only when both its value and its date exist. Otherwise code 0 is
			// written with zeroed fields.
			line += "1";	// CODIGO DE DESCONTO 1
			line += new SimpleDateFormat("ddMMyyyy").format(br.getDataDesconto());
			line += StringUtil.lpad(String.format("%.2f", br.getValorDescontos()).replace(".", "").replace(",", ""), 15, '0');
		}
		else {
			line += "0"; // SEM DESCONTO
            line += StringUtil.lpad("", 8, '0');
            line += StringUtil.lpad("", 15, '0');
		}

		//posição 166-180 - Valor do IOF
		line += StringUtil.lpad("", 15, '0');
		
		//posição 181-195 - Valor do Abatimento
		line += StringUtil.lpad("", 15, '0');
		
		//posição 196-220 - Identificação do título na empresa
		line += StringUtil.lpad(""+br.getIdBoleto(), 25, ' ');

		//posição 221-221
		int diasProtesto = 0;
		// Only 2 to 90 days are accepted for protest. Any other value, or null, leaves 0, which
		// means "do not protest" (code 3).
		if (br != null && br.getDiasProtesto() != null) {
			if (br.getDiasProtesto() > 1 && br.getDiasProtesto() <= 90) {
				diasProtesto = br.getDiasProtesto();
			}
		}
        // Code 1 means protest after diasProtesto days. For example, 5 days is written as "1"
        // followed by "05".
        String protestar = "3";
		if (diasProtesto > 0) {
			protestar = "1";
		}
		line += ""+protestar;

		//posição 222-223
		line += StringUtil.lpad(String.valueOf(diasProtesto), 2, '0');

		//posição 224-224
		line += "1";

		// Write-off is at least 30 days and is raised to the protest term, so it never comes
		// before the protest. For example, 45 protest days gives "045".
		int diasBaixa = 30;
		if (diasBaixa < diasProtesto) {
			diasBaixa = diasProtesto;
		}
		//posição 225-227
		line += StringUtil.lpad(String.valueOf(diasBaixa), 3, '0');
		//posição 228-229
		line += "09";
		//posição 230-239
        line += StringUtil.rpad("", 10, '0');
        //posição 240-240
        line += StringUtil.rpad("", 1, ' ');
		
		//quebra de linha
		line += "\r\n";
		
		// Segment Q follows P in the same batch with the next sequence number.
		registroNoArquivos++;
		registroNoLote++;
		registro++;
		//SEGMENTO Q
		//posição 001-003 - Código do Banco
        line += "104";
		//posição 004-007 - Lote de Serviço
		line += StringUtil.lpad(""+lote, 4, '0');
		//posição 008-008 - Tipo de Registro - 3
		line += "3";
		//posição 009-013
		line += StringUtil.lpad(""+registro, 5, '0');
		//posição 014-014
		line += "Q";
		//posição 015-015
		line += " ";
		//posição 016-017
		line += "01";
		//posição 018-018 - Tipo de Inscrição do Pagador
		if ((br.getCpf() != null) && (!"".equals(StringUtil.retiraFormatacao(br.getCpf())))) {
			// The type here and the document in the next field follow the same test. A CPF that is
			// non-empty after stripping its formatting means a person; otherwise the CNPJ is used
			// as a company.
			line += "1";	// PESSOA FÍSICA
		}
		else {
			line += "2";	// PESSOA JURÍDICA
		}			
		//posição 019-033 - CPF/CNPJ do Pagador
		if ((br.getCpf() != null) && (!"".equals(StringUtil.retiraFormatacao(br.getCpf())))) {
			line += StringUtil.lpad(StringUtil.retiraFormatacao(br.getCpf()), 15, '0');
		}
		else {
			line += StringUtil.lpad(StringUtil.retiraFormatacao(br.getCnpj()), 15, '0');
		}
		//posição 034-073 - NOME
		line += StringUtil.rpad(StringUtil.trocaAcentuacao(br.getNome()).replace("_"," "), 40, ' ');
		//posição 074-113 Endereço (Preencher com 40 brancos se não possuir o endereço)
		if (br.getLogradouro() != null) {
			// The street and number are joined as "street - number" before padding to 40 columns.
			line += StringUtil.rpad((StringUtil.trocaAcentuacao(br.getLogradouro()).replace("_"," "))
					+ ((br.getNumero() != null) ? (" - "+br.getNumero()) : ""), 40, ' ');
		}
		else {
			line += StringUtil.rpad("", 40, ' ');
		}
		//posição 114 - 128 Bairro (Preencher com 15 brancos se não possuir o nome)
		if (br.getBairro() != null) {
			line += StringUtil.rpad(StringUtil.trocaAcentuacao(br.getBairro()).replace("_"," "), 15, ' ');
		}
		else {
			line += StringUtil.rpad("", 15, ' ');
		}
		//posição 129 - 136 Cep (Preencher com 8 zeros se não possuir o CEP)
		if (br.getCep() != null) {
			// The CEP is reduced to digits by removing '-' and '.', then left-padded to 8.
			line += StringUtil.lpad(br.getCep().replace("-", "").replace(".", ""), 8, '0');
		}
		else {
			line += StringUtil.lpad("", 8, '0');
		}
		//posição 137 - 151 Município
		if (br.getCidade() != null) {
			line += StringUtil.rpad(br.getCidade(), 15, ' ');
		}
		else {
			line += StringUtil.rpad("", 15, ' ');
		}
		//posição 152 - 153 UF
		if (br.getUf() != null) {
			line += StringUtil.rpad(br.getUf(), 2, ' ');
		}
		else {
			line += StringUtil.rpad("", 2, ' ');
		}
		//posição 154 - 154 Tipo de Inscrição Sacador Avalista
		line += "0";
		//posição 155 - 169 Número Inscrição Sacador/avalista
        line += StringUtil.lpad("", 15, '0');
        //posição 170 - 209 Nome Sacado/Avalista (Preencher com 40 brancos se não possuir o nome)
        line += StringUtil.rpad("", 40, ' ');
        //posição 210 - 212 Banco Correspondente (Preencher com brancos se não tiver o corresponde)
        line += StringUtil.rpad("", 3, ' ');
        //posição 213 - 232 Nosso Número do Banco Correspondente (Preencher com brancos se não possuir o Nosso Número)
        line += StringUtil.rpad("", 20, ' ');
        //posição 233 - 240 Uso Exclusivo FEBRABAN/CNAB
        line += StringUtil.rpad("", 8, ' ');
        

        // Segment Q carries no trailing line break. The break before R is added here, so the
        // returned text never ends with a line break after Q or R.
        if (linhaR || br.getValorMulta() != null) {

			//quebra de linha
			line += "\r\n";
			registroNoArquivos++;
			registroNoLote++;
			registro++;
			//SEGMENTO R
			//posição 001-003 - Código do Banco
            line += "104";
			//posição 004-007 - Lote de Serviço
			line += StringUtil.lpad(""+lote, 4, '0');
			//posição 008-008
			line += "3";
			//posição 009-013
			line += StringUtil.lpad(""+registro, 5, '0');
			//posição 014-014 Cód. Segumento do Registro
			line += "R";
			//posição 015-015 Uso exclusivo - Brancos
			line += StringUtil.rpad("", 1, ' ');
			//posição 016-017 Código de Movimento Remessa
			line += "01";
			//posição 018-065 - Zeros
			line += StringUtil.rpad("", 48, '0');
			// posição 066 - 066 Cód. MULTA
			// posição 067 - 074 Data MULTA
			// posição 075 - 089 Valor MULTA
			if (br.getValorMulta() != null) {
				// The fine (multa) date is the due date itself, not the day after as for juros.
				// The fine reaches the file only through segment R, which is written when juros
				// qualified above or a fine is present.
				line += '1';	// QUANDO CÓDIGO = 1. 30 DIAS = 2
				line += new SimpleDateFormat("ddMMyyyy").format(br.getDataVencimento());
				line += StringUtil.lpad(String.format("%.2f", br.getValorMulta()).replace(".", "").replace(",", ""), 15, '0');
			}
			else { 
				// Code 0 means no fine. The date and value fields are filled with zeros.
				line += '0';	// QUANDO NÃO HÁ MULTA.
	            line += StringUtil.lpad("", 8, '0');
	            line += StringUtil.lpad("", 15, '0');
			}
			//posição 090 - 099 Brancos
	        line += StringUtil.rpad("", 10, ' ');
	        //posição 100 - 139 Mensagem 3
	        line += StringUtil.rpad("", 40, ' ');
	        //posição 140 - 179 Mensagem 4
	        line += StringUtil.rpad("", 40, ' ');
	        //posição 180 - 240 Brancos
	        line += StringUtil.rpad("", 61, ' ');
		}
		
		return line;
	}
}

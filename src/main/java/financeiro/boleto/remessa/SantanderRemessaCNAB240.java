package financeiro.boleto.remessa;

import base.persistencia.tables.permissoes.Usuario;
import base.util.StringUtil;
import base.util.validate.Validate;

import financeiro.persistencia.tables.AgenciaConta;
import financeiro.persistencia.tables.BoletoRemessa;
import financeiro.persistencia.tables.MetodoRecebimento;
import financeiro.persistencia.tables.SequencialRemessaBanco;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.rmi.RemoteException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import org.jboleto.remessa.Remessa;

import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;
import swa.persistency.manager.ObjectManagerServerCache;

/**
 * Keeps running counters across calls, so one instance builds exactly one file: the headers are
 * written only on the first linhaDetalhe call, and footer reads the totals left by the detail
 * calls.
 */
public class SantanderRemessaCNAB240 extends AbstractArquivoRemessa {

	int registroNoLote = 0;
	int registroNoArquivos = 0;
	int registro = 0;
	int lote = 0;
	
	int noTitulosNoLote = 0;
	Double valorTitulosNoLote = 0.0;
	
	boolean createHeader = false;
	boolean createHeaderLote = false;
	
	@Override
	public String header(Remessa remessa) {
		/**
		 header arquivo
		 */
		return "";
	}

	@Override
	public Boolean utilizaHeader() {
		return false;
	}

	@Override
	public String linhaDetalhe(Object boleto, Remessa remessa, boolean isRemessaAlteracao) throws GenericException {
		
		BoletoRemessa br = (BoletoRemessa)boleto;
		MetodoRecebimento mr = (MetodoRecebimento) remessa.getMetodoRecebimento();
		
		/**
		 Inicio Detalhe
		 */
		String line = "";
		
		// The juros start date is the day after the due date. Calendar rolls the month, so a due
		// date of 31/01 gives 01/02.
		Calendar dataMultaJuros = null;
		if (br.getDataVencimento() != null) {
			dataMultaJuros = Calendar.getInstance();
			dataMultaJuros.setTime(br.getDataVencimento());
			dataMultaJuros.add(Calendar.DAY_OF_MONTH, 1);
		}
		
		//Inicio Header do arquivo
		if (!createHeader){			
			// Counts every line in the file, including both headers and both trailers. For one
			// boleto with P and Q only, the file trailer reports 1 + 1 + 2 + 1 + 1 = 6.
			registroNoArquivos++;
			/**
			 [001 - 003] 001 - 003 9(03) Código do banco na compensação
			 [004 - 007] 004 - 007 9(04) Lote de serviço
			 [008 - 008] 008 - 008 9(01) registro Header de Arquivo
			 [009 - 016] 009 - 016 X(08) Filler
			 [017 - 017] 017 - 017 9(01) Tipo de Inscrição da Empresa 1 = CPF / 2 = CNPJ
			 [018 - 032] 018 - 032 9(15) Número de Inscrição da Empresa (CPF / CNPJ)
			 [033 - 047] 033 - 047 X(15) Código do Convênio/Identificação do Beneficiário, junto à Instituição Financeira
			 [048 - 072] 048 - 072 X(25) Filler
			 [073 - 102] 047 - 102 X(30) Razão Social da Empresa.
			 [103 - 132] 082 - 132 X(30) Nome do Banco
			 [133 - 142] 133 - 142 X(10) Filler
			 [143 - 143] 143 - 143 9(01) Código Remessa: 1
			 [144 - 151] 144 - 151 9(08) Data Geração do Arquivo: DDMMAAAA
			 [152 - 157] 152 - 157 X(06) Filler
			 [158 - 163] 158 - 163 9(06) Número Sequencial do Arquivo
			 [164 - 166] 164 - 166 9(03) Nro. da Versão do Layout do Arquivo
			 [167 - 240] 167 - 240 X(74) Filler
			 */
			line += "033";
			line += "0000";
			line += "0";
			line += StringUtil.rpad("", 8, ' ');
			line += "2";
			// The CNPJ is stripped of formatting before zero-padding to the 15-digit field.
			line += StringUtil.lpad(StringUtil.retiraFormatacao(br.getCnpjCedente()), 15, '0');//R
			line += StringUtil.lpad(mr.getSequencia4(), 15, '0');//R
			line += StringUtil.lpad("", 25, ' ');//+1 - CPT
			// Accents are replaced and underscores become spaces before padding to 30. The same
			// treatment is used for every name and address field below.
			line += StringUtil.rpad(StringUtil.trocaAcentuacao(br.getCedente()).replace("_", " "), 30, ' ');//R
			line += StringUtil.rpad("Banco Santander", 30, ' ');
			line += StringUtil.lpad("", 10, ' ');
			line += "1";
			line += new SimpleDateFormat("ddMMyyyy").format(Calendar.getInstance().getTime());//R
			line += StringUtil.lpad("", 6, ' ');
			line += StringUtil.lpad(remessa.getNumeroSequencialRemessa(), 6, '0');
			line += "040";
			line += StringUtil.rpad("", 74, ' ');
			
			line += "\r\n";
			createHeader = true;
		}
		
		// The flag is never cleared, so there is only ever one batch per file and lote is always 1
		// in the records written after it.
		if (!createHeaderLote){			
			lote++;
			registroNoArquivos++;
			// Starts at 1 so the batch header counts itself. Each P, Q and R segment adds one and
			// the trailer adds one. For one boleto with P and Q only, the trailer reports 4.
			registroNoLote = 1;
			
			noTitulosNoLote = 0;
			valorTitulosNoLote = 0.0;
			
			// The per-record sequence restarts at 0 for the batch and keeps climbing across
			// boletos. The first boleto's P is 1 and its Q is 2, and the next boleto's P is 3, or
			// 4 if an R was written.
			registro = 0;
			/**
			 [001 - 003] 001 - 003 9(03) Código do banco na compensação
			 [004 - 007] 004 - 007 9(04) Número do lote remessa.
			 [008 - 008] 008 - 008 9(01) registro Header de Lote.
			 [009 - 009] 009 - 009 9(01) Tipo de operação: R e Remessa
			 [010 - 011] 010 - 011 9(02) Tipo de serviço: '01' e Cobrança
			 [012 - 013] 012 - 013 X(02) Filler
			 [014 - 016] 014 - 016 X(03) Nro. da Versão do Layout do Lote.
			 [017 - 017] 017 - 017 X(01) Filler
			 [018 - 018] 018 - 018 9(01) Tipo de Inscrição da Empresa
			 [019 - 033] 019 - 033 9(15) Número de Inscrição da Empresa
			 [034 - 053] 034 - 053 X(20) Código do Convênio/Identificação do Beneficiário, junto à Instituição Financeira
			 [054 - 068] 054 - 068 X(15) Código do Convênio/Identificação do Beneficiário, junto à Instituição Financeira
			 [069 - 073] 064 - 073 X(05) Filler
			 [074 - 103] 074 - 103 X(30) Razão Social da Empresa.
			 [104 - 143] 104 - 143 X(40) Mensagem 1
			 [144 - 183] 144 - 183 X(40) Mensagem 2
			 [184 - 191] 184 - 191 9(08) Número Remessa/Retorno
			 [192 - 199] 192 - 199 9(08) Data de Geração do Arquivo: DDMMAAAA
			 [200 - 240] 200 - 240 X(41) Filler
			 */
			line += "033";
			line += StringUtil.lpad(""+lote, 4, '0');
			line += "1";
			line += "R";
			line += "01";
			line += StringUtil.lpad("", 2, ' ');
			line += "030";
			line += " ";
			line += "2";//R
			line += StringUtil.lpad(StringUtil.retiraFormatacao(br.getCnpjCedente()), 15, '0');//R
			line += StringUtil.lpad("", 20, ' ');//+1 - CPT
			line += StringUtil.lpad(mr.getSequencia4(), 15, '0');//R
			line += StringUtil.lpad("", 5, '0');//R
			line += StringUtil.rpad(StringUtil.trocaAcentuacao(br.getCedente()).replace("_", " "), 30, ' ');//R
			line += StringUtil.rpad("", 40, ' ');
			line += StringUtil.rpad("", 40, ' ');
			line += StringUtil.lpad(remessa.getNumeroSequencialRemessa(), 8, '0');
			line += new SimpleDateFormat("ddMMyyyy").format(Calendar.getInstance().getTime());//R
			line += StringUtil.rpad("", 41, ' ');
			
			line += "\r\n";
			createHeaderLote = true;
		}
		//Fim Header Arquivo
		
		registroNoArquivos++;
		registroNoLote++;	
		
		registro++;
		
		noTitulosNoLote++;
		valorTitulosNoLote = valorTitulosNoLote + br.getValorBoleto();
		
		/*
		 SEGMENTO P
		 [001 - 003] 01.0 001 - 003 9(03) Código do banco na compensação
		 [004 - 007] 01.1 004 - 007 9(04) Lote de serviço
		 [008 - 008] 01.2 008 - 008 9(01) registro Detalhe.
		 [009 - 013] 01.3 009 - 013 9(05) Número sequencial do registro no lote.
		 [014 - 014] 02.0 014 - 014 X(01) Código do segmento do registro detalhe: P
		 [015 - 015] 02.1 015 - 015 X(01) Filler
		 [016 - 017] 03.0 016 - 017 9(02) Código do movimento da remessa:
				01 - Entrada de títulos
		 [018 - 021] 04.0 018 - 021 9(04) Agência Encarregada da Cobrança
		 [022 - 022] 04.1 022 - 022 X(01) Dígito verificador da agência
		 [023 - 031] 05.0 023 - 031 9(09) Número da Conta Corrente
		 [032 - 032] 05.1 032 - 032 X(01) Dígito da Conta Corrente
		 [033 - 041] 06.0 033 - 041 X(09) Filler
		 [042 - 042] 07.0 042 - 042 9(01) Código da carteira cobrança
				0 = Conta Simples
				1 = Conta Vinculada
				2 = CLAO BLOQUETO
				3 = CLAO TITULOS
				2 = CLAO BLOQUETO
		 [043 - 044] 08.0 043 - 044 X(02) Filler
		 [045 - 057] 09.0 045 - 057 9(13) Nosso Número – 13 posições. (Composto  Nosso Número + Dígito Verificador
		 [058 - 058] 09.1 058 - 058 X(01)
		 [059 - 059] 10.0 059 - 059 9(01) Código da carteira no banco
		 [060 - 060] 11.0 060 - 060 9(01) Código da Carteira
		 [061 - 061] 12.0 061 - 061 9(01) Código da Forma de Cadastramento do Título no Banco:
				1 - Reg. Impresso
				2 - S/ Reg. Eletrônico
		 [062 - 062] 12.1 062 - 062 9(01)  Filler
		 [063 - 064] 13.0 063 - 064 X(02) Filler
		 [065 - 079] 14.0 065 - 079 X(15) Número do Documento de Cobrança  (Seu número)
		 [080 - 087] 15.0 080 - 087 9(08) Data do Vencimento do Título   Teste = 01072013
		 [088 - 102] 16.0 088 - 102 9(13)           13 inteiros + 2 decimais   
		 [103 - 107] 17.0 103 - 107 9(05) Agência Cobradora  (Valor 00000)
		 [108 - 108] 17.1 108 - 108 X(01) 0
		 [109 - 110] 18.0 109 - 110 9(02) Espécie 02 = Duplicata
		 [111 - 111] 19.0 111 - 111 X(01) Identificação de Título Aceito / Não Aceito
				A = Aceito
				N = Não-Aceito
		 [112 - 119] 20.0 112 - 119 9(08) Data Emissão do Título
		 [120 - 120] 21.0 120 - 120 9(01) Código do Juros de Mora:
				1 = VALOR POR DIA
				2 = TAXA MENSAL 
				3 = ISENTO
		 [121 - 128] 22.0 121 - 128 9(08)
		 [129 - 143] 23.0 129 – 143 9(13) Juros de Mora por Dia / Taxa
		 [144 - 144] 24.0 144 - 144 9(01) Código do Desconto 1
		 [145 - 152] 25.0 145 - 152 9(08) Data do Desconto 1 (Caso Utilize Código 1, 2 ou 3 no
			 Campo Acima!)
		 [153 - 167] 26.0 153 - 167 9(13) Valor/Percentual a ser
			 Concedido(+2 decimais)
		 [168 - 182] 27.0 168 – 182 9(13) Valor do IOF a ser Recolhido
			 (13 inteiros + 2 decimais)
		 [183 - 197] 28.0 183 - 197 9(13) Valor do Abatimento Concedido/Cancelado (+2 decimais)
		 [198 - 222] 29.0 198 - 222 X(25) Identificação do Título na Empresa
		 [223 - 223] 30.0 223 - 223 9(01) Código para Protesto:
			 1 – Protestar dias corridos / 2 – Protestar dias úteis / 3 – NÃO protestar
		 [224 - 225] 31.0 224 - 225 9(02) Número de dias para Protesto
		 [226 - 226] 32.0 226 - 226 9(01)           Código para Baixa/Devolução:
			 1 – Baixar/Devolver
			 2 – Não baixar / Não devolver
		 [227 - 228] 33.0 227 - 228 9(03) Número de dias para Baixa/Devolução
		 [229 - 229] 34.0 230 - 230 9(02) Código da moeda:
			 09 – Real
		 [231 - 240] 35.0 231 - 240 X(10) Filler
		 */
		line += "033";//R
		line += StringUtil.lpad(""+lote, 4, '0');
		line += "3";
		line += StringUtil.lpad(""+registro, 5, '0');
		line += "P";
		line += " ";
		line += "01";//R
		line += StringUtil.lpad(br.getAgencia(), 4, '0');//R
		line += StringUtil.lpad(br.getDvAgencia(), 1, '0');//R
		line += StringUtil.lpad(br.getConta(), 9, '0');//R
		line += StringUtil.lpad(br.getDvConta(), 1, '0');//R
		line += StringUtil.lpad("", 9, '0');
		line += "0";//R
		line += StringUtil.lpad("", 2, ' ');//N
		// The nosso número and its check digit are joined first and then padded together to 13
		// digits.
		String nn = StringUtil.lpad(br.getNossoNumero() + br.getDigitoVerificador(), 13, '0');
		line += nn;
		line += "1";//N
		line += "1";//R
		line += "2";//N
		line += " ";
		line += " ";//03 C-CPT
		line += StringUtil.lpad("" + br.getIdBoleto(), 15, ' ');//NR
		
		if (br.getDataVencimento() != null) {
			line += new SimpleDateFormat("ddMMyyyy").format(br.getDataVencimento());//R
		} else {
			line += StringUtil.lpad("", 8, '0');//R
		}
		
		// Formats to two decimals with the default locale, then drops either separator. 123.4
		// becomes "123.40" or "123,40", then "12340", padded to "000000000012340".
		line += StringUtil.lpad(String.format("%.2f", br.getValorBoleto()).replace(".", "").replace(",", ""), 15, '0');//R
		line += "0000";//N
		line += "0";
		line += " ";
		line += "02";//R
		line += "A";//R
		if (br.getDataDocumento() != null) {
			line += new SimpleDateFormat("ddMMyyyy").format(br.getDataDocumento());//R
		} else {
			line += StringUtil.lpad("", 8, '0');//R
		}
		
		//Juros
		boolean linhaR = false;
		if (br.getValorJuros() != null && br.getValorJuros() > 0) {
			linhaR = true;
			
			line += '1';//R
			if (dataMultaJuros != null) {
				line += new SimpleDateFormat("ddMMyyyy").format(dataMultaJuros.getTime());
			} else {
				line += StringUtil.lpad("", 8, '0');
			}
			
			line += StringUtil.lpad(String.format("%.2f", br.getValorJurosDia()).replace(".", "").replace(",", ""), 15, '0');
			
		} else {
			line += '3';//R
			line += StringUtil.lpad("", 8, '0');
			line += StringUtil.lpad("", 15, '0');
		}
		
		//Descontos
		if (br.getValorDescontos() != null && br.getValorDescontos() >= 0 && br.getDataDesconto() != null) {
			line += "1";
			line += new SimpleDateFormat("ddMMyyyy").format(br.getDataDesconto());
			line += StringUtil.lpad(String.format("%.2f", br.getValorDescontos()).replace(".", "").replace(",", ""), 15, '0');
		} else {
			line += "0";
			line += StringUtil.lpad("", 8, '0');
			line += StringUtil.lpad("", 15, '0');
		}
		
		line += StringUtil.lpad("", 15, '0');
		line += StringUtil.lpad("", 15, '0');
		line += StringUtil.lpad("" + br.getIdBoleto(), 25, ' ');//R
		
		int diasProtesto = 0;
		// Only 2 to 90 days are accepted. Anything else, including 1, leaves 0, which makes the
		// protest code "3" below.
		if (br != null && br.getDiasProtesto() != null && (br.getDiasProtesto() > 1 && br.getDiasProtesto() <= 90)){
			diasProtesto = br.getDiasProtesto();
		}
		String protestar = "3";
		if(diasProtesto > 0){
			protestar = "1";
		}
		line += "" + protestar;
		line += StringUtil.lpad(String.valueOf(diasProtesto), 2, '0');
		line += "2";
		line += "0";
		line += "30";//R
		line += "09";//R
		line += StringUtil.rpad("", 11, ' ');//N
		
		line += "\r\n";
		//fim detalhe
		
		registroNoArquivos++;
		registroNoLote++;
		
		registro++;
		/*
		 SEGMENTO Q
		 [001 - 003] 01.0 001 - 003 9(03) Código do banco na compensação
		 [004 - 007] 01.1 004 - 007 9(04) Lote de serviço
		 [008 - 008] 01.2 008 - 008 9(01) registro Detalhe.
		 [009 - 013] 01.3 009 - 013 9(05) Número sequencial do registro no lote.
		 [014 - 014] 02.0 014 - 014 X(01) Código do segmento do registro detalhe: Q
		 [015 - 015] 02.1 015 - 015 X(01) Filler
		 [016 - 017] 03.0 016 - 017 9(02) Código do movimento da remessa:
		 	01 - Entrada de títulos
		 [018 - 018] 04.0 018 - 018 9(01) Tipo de Inscrição do Sacado:
		 	1 = CPF
		 	2 = CNPJ
		 [019 - 033] 05.0 019 - 033 9(15) No. Inscrição do Sacado
		 [034 - 073] 06.0 034 - 073 X(40) Nome do Sacado
		 [074 - 113] 07.0 074 - 113 X(40) Endereço do Sacado (Logradouro, nro., compl.)
		 [114 - 128] 08.0 114 – 128 X(15) Bairro do Sacado
		 [129 - 136] 09.0 129 – 136 9(08) CEP do Sacado
		 [137 - 151] 10.0 137 – 151 X(15) Cidade
		 [152 - 153] 11.0 152 – 153 X(02) UF do Sacado
		 [154 - 154] 13.0 154 - 154 9(01) Tipo de Inscrição do Sacador / Avalista:
		 	0 = Sem Sacador /Avalista
		 	1 = CPF
		 	2 = CNPJ
		 [155 - 169] 14.0 155 - 169 9(15) No. Inscrição do Sacador / Avalista
		 [170 - 209] 15.0 170 - 209 X(40) Nome do Avalista
		 [210 - 240] 16.0 210 - 240 X(31) Filler
		 */
		line += "033";
		line += StringUtil.lpad(""+lote, 4, '0');
		line += "3";
		line += StringUtil.lpad(""+registro, 5, '0');
		line += "Q";
		line += " ";
		line += "01";
		// A CPF that is empty once formatting is stripped counts as missing. Then type 2 is used
		// and the CNPJ goes in the next field.
		if (br.getCpf() != null && !"".equals(StringUtil.retiraFormatacao(br.getCpf()))){
			line += "1";//R
		} else {
			line += "2";//R
		}
		if (br.getCpf() != null && !"".equals(StringUtil.retiraFormatacao(br.getCpf()))){
			line += StringUtil.lpad(StringUtil.retiraFormatacao(br.getCpf()), 15, '0');//R
		} else {
			line += StringUtil.lpad(StringUtil.retiraFormatacao(br.getCnpj()), 15, '0');//R
		}
		line += StringUtil.rpad(StringUtil.trocaAcentuacao(br.getNome()).replace("_", " "), 40, ' ');//R
		
		if (br.getLogradouro() != null) {
			// The street number is appended as " - n" only when present, inside the same 40-column
			// field.
			line += StringUtil.rpad(StringUtil.trocaAcentuacao(br.getLogradouro()).replace("_", " ") + (br.getNumero() != null ? " - " + br.getNumero() : ""), 40, ' ');//R
		} else {
			line += StringUtil.rpad("", 40, ' ');
		}
		
		if (br.getBairro() != null) {
			line += StringUtil.rpad(StringUtil.trocaAcentuacao(br.getBairro()).replace("_", " "), 15, ' ');
		} else {
			line += StringUtil.rpad("", 15, ' ');
		}
		
		if (br.getCep() != null) {
			// Hyphen and dot are removed so the CEP fits the 8-digit numeric field.
			line += StringUtil.lpad(br.getCep().replace("-", "").replace(".", ""), 8, '0');//R
		} else {
			line += StringUtil.lpad("", 8, '0');//R
		}
		
		if (br.getCidade() != null) {
			line += StringUtil.rpad(br.getCidade(), 15, ' ');//R
		} else {
			line += StringUtil.rpad("", 15, ' ');//R
		}
		
		if (br.getUf() != null) {
			line += StringUtil.rpad(br.getUf(), 2, ' ');//R
		} else {
			line += StringUtil.rpad("", 2, ' ');//R
		}
		
		line += "0";//R
		line += StringUtil.lpad("", 15, '0');//R
		line += StringUtil.rpad("", 40, ' ');//R
		line += StringUtil.rpad("", 31, ' ');
		
		
		// Segment R is written when juros set linhaR or when valorDescontos2 or valorMulta is
		// non-null. Its line break goes before it because the Q line has none yet.
		if (linhaR || br.getValorDescontos2() != null || br.getValorMulta() != null) {
			line += "\r\n";
			
			registroNoArquivos++;
			registroNoLote++;
			
			registro++;
			/*
			 SEGMENTO R
			 [001 - 003] 01.0 001 - 003 9(03) Código do banco na compensação
			 [004 - 007] 01.1 004 - 007 9(04) Lote de serviço
			 [008 - 008] 01.2 008 - 008 9(01) registro Detalhe.
			 [009 - 013] 01.3 009 - 013 9(05) Número sequencial do registro no lote.
			 [014 - 014] 02.0 014 - 014 X(01) Código do segmento do registro detalhe: R
			 [015 - 015] 02.1 015 - 015 X(01) Filler
			 [016 - 017] 03.0 016 - 017 9(02) Código do movimento da remessa:
				01 - Entrada de títulos
			 [018 - 018] 04.0 018 - 018 9(01) Código de desconto 2
			 [019 - 026] 05.0 019 - 026 9(08) Data de desconto 2
			 [027 - 041] 06.0 027 - 041 9(13) Valor ou Percentual a ser Concedido (+2 decimais)
			 [042 - 050] 07.0 042 - 050 9(09) Filler
			 [051 - 058] 07.1 051 - 058 9(08) Filler
			 [059 - 073] 07.2 059 - 073 9(15) Filler
			 [074 - 081] 08.0 074 - 081 9(08) Filler
			 [082 - 096] 08.1 082 - 096 9(15) Filler
			 [097 - 104] 09.0 097 - 104 9(08) Filler
			 [105 - 119] 09.1 105 - 119 9(15) Filler
			 [120 - 129] 10.0 120 - 129 X(10) Filler
			 [130 - 174] 11.0 130 - 174 X(45) Mensagem 3 (com 45 caracteres)
			 [175 - 219] 12.0 175 - 219 X(45) Mensagem 4 (com 45 caracteres)
			 [220 - 240] 13.0 220 - 240 X(21) Filler
			 */
			line += "033";//R
			line += StringUtil.lpad(""+lote, 4, '0');
			line += "3";
			line += StringUtil.lpad(""+registro, 5, '0');
			line += "R";
			line += StringUtil.rpad("", 1, ' ');
			line += "01";
			
			if (br.getValorDescontos2() != null && br.getValorDescontos2() >= 0 && br.getDataDesconto2() != null) {
				line += "1";
				line += new SimpleDateFormat("ddMMyyyy").format(br.getDataDesconto2());
				line += StringUtil.lpad(String.format("%.2f", br.getValorDescontos2()).replace(".", "").replace(",", ""), 15, '0');
			} else {		
				line += "0";
				line += StringUtil.lpad("", 8, '0');
				line += StringUtil.lpad("", 15, '0');
			}
			
			line += StringUtil.rpad("", 24, '0');
			
			if (br.getValorMulta() != null) {
				line += '1';
				// The multa date is the due date itself, not the day after as used for juros.
				line += new SimpleDateFormat("ddMMyyyy").format(br.getDataVencimento());
				line += StringUtil.lpad(String.format("%.2f", br.getValorMulta()).replace(".", "").replace(",", ""), 15, '0');
			} else {
				line += '0';
				line += StringUtil.lpad("", 8, '0');
				line += StringUtil.lpad("", 15, '0');
			}
			
			line += StringUtil.rpad("", 10, ' ');
			line += StringUtil.rpad("", 40, ' ');
			line += StringUtil.rpad("", 40, ' ');
			line += StringUtil.rpad("", 61, ' ');
		}
		
		// The last segment has no trailing CRLF. gerarArquivoRemessa adds it after each call.
		return line;
	}

	@Override
	public String footer(Remessa remessa) {
		
		// Adds the batch trailer to both counts before they are written.
		registroNoArquivos++;
		registroNoLote++;			
		/**
		 Inicio Footer
		 
		 [001 - 003] 001 - 003 9(03) Código do banco na compensação
		 [004 - 007] 004 - 007 9(04) Lote de serviço
		 [008 - 008] 008 - 008 9(01) registro Trailer de Lote.
		 [009 - 017] 009 - 017 X(09) Filler
		 [018 - 023] 018 - 023 9(06) Quantidade de registros no lote (inclusive Header e Trailer de Lote)
		 [024 - 240] 024 - 240 X(217) Filler
		 */
		String line = "";
		line += "033";
		line += StringUtil.lpad(""+lote, 4, '0');
		line += "5";//R
		line += StringUtil.rpad("", 9, ' ');
		line += StringUtil.lpad(""+registroNoLote, 6, '0');//R
		line += StringUtil.lpad("", 217, ' ');
		
		line += "\r\n";
		//Fim Footer Lote
		
		registroNoArquivos++;
		/**
		 Inicio Footer do arquivo
		 
		 [001 - 003] 001 - 003 9(03) Código do banco na compensação
		 [004 - 007] 004 - 007 9(04) Lote de serviço
		 [008 - 008] 008 - 008 9(01) registro Trailer de Arquivo.
		 [009 - 017] 009 - 017 X(09) Filler
		 [018 - 023] 018 - 023 9(06) Quantidade de Lotes do arquivo
		 [024 - 029] 024 - 029 9(06) Quantidade de Registros do Arquivo
		 [030 - 240] 030 - 240 X(211) Filler
		 */
		line += "033";//R
		// 9999 is the batch field for the file trailer.
		line += "9999";
		line += "9";//R yes
		line += StringUtil.rpad("", 9, ' ');
		// The batch count equals lote, which is 1 after any detail and 0 if no boleto was written.
		line += StringUtil.lpad(""+lote, 6, '0');//R yes
		line += StringUtil.lpad(""+registroNoArquivos, 6, '0');
		line += StringUtil.rpad("", 211, '0');
		
		line += "\r\n";
		//Fim Footer Arquivo
		
		return line;
		
	}

	@Override
	public Remessa gerarConfigRemessa(Object objeto, Usuario usuario) throws GenericException {
		
		MetodoRecebimento mr = (MetodoRecebimento) objeto;
		
		// With the bank-sequence flag set to 1, a sequence id must exist. This is checked before
		// anything is read or updated.
		if (Validate.eq(mr.getUtilizarSequencialRemessaBanco(), 1) && mr.getIdSequencialRemessaBanco() == null){
			throw new GenericException("Nao existe uma sequencia configurada para este metodo de recebimento");
		}
		
		Remessa remessa = new Remessa();
		
		remessa.setCodigoEmpresa(mr.getCodigoCedente());
		remessa.setNomeEmpresa(mr.getCedente());
		
		AgenciaConta ac = null;
		
		// Number, method and file name are set only when both the account id and carteira are
		// present. Otherwise the returned Remessa has none of them.
		if (mr.getIdAgenciaConta() != null && mr.getCarteira() != null ) {
			ac = new AgenciaConta();
			ac.setIdAgenciaConta(mr.getIdAgenciaConta());
			
			try {
				ObjectManager om = ObjectManagerServerCache.getInstance().getInstance(ObjectManager.class);
				int seq = 0;
				if (Validate.eq(mr.getUtilizarSequencialRemessaBanco(), 1)){
					SequencialRemessaBanco srb = new SequencialRemessaBanco();
					srb.setIdSequencialRemessaBanco(mr.getIdSequencialRemessaBanco());
					
					srb = om.findByOnlyPrimaryKey(srb, usuario);
					// The next number comes from the loaded sequence row's value plus one and is
					// stored back into that row.
					seq = Integer.parseInt(srb.getSequencialRemessa());
					seq++;
					srb.setSequencialRemessa(String.valueOf(seq));
					om.update(srb, usuario);
				} else {
					ac = om.findByPrimaryKey(ac, usuario);
					try {
						// An unreadable or missing value leaves seq at 0, so numbering starts at
						// 1.
						seq = Integer.parseInt(ac.getSequencialArquivoRemessa());
					} catch (Exception e) { }
					seq++;
					
					if (ac != null) {
						ac.setSequencialArquivoRemessa(String.valueOf(seq));
						om.update(ac, usuario);
					}
				}
				
				remessa.setNumeroSequencialRemessa(String.valueOf(seq));
				remessa.setMetodoRecebimento(mr);
				
				String diaMes = new SimpleDateFormat("ddMM").format(Calendar.getInstance().getTime());
				// Day and month plus the sequence padded to 2. For 15 March and sequence 7, this
				// gives "CB150307.REM".
				remessa.setFileName("CB" + diaMes + StringUtil.lpad("" + seq, 2, '0') + ".REM");
				
			} catch (RemoteException e) {
				e.printStackTrace();
				throw new GenericException(e.getMessage());
			} catch (GenericException e) {
				e.printStackTrace();
				throw e;
			}	
		}
		return remessa;
	}

	@Override
	public void gerarArquivoRemessa(File file, ArrayList boletos, Remessa remessa, boolean isRemessaAlteracao)
			throws GenericException {
		
		// A null file or a null list throws before anything is built. An empty list is accepted.
		if (file != null){
			
			if (boletos != null){
				this.arquivo = "";
				
				// Always false here. The file header is produced inside the first linhaDetalhe
				// call instead.
				if(this.utilizaHeader()){
					
					this.arquivo += this.header(remessa);
					this.arquivo += "\r\n";
					
				}
				
				Iterator it = boletos.iterator();
				
				Object object = null;
				
				while(it.hasNext()){
					object = it.next();
					
					this.arquivo += this.linhaDetalhe(object, remessa, isRemessaAlteracao);
					
					// Ends the last segment of each boleto, since linhaDetalhe returns without a
					// final CRLF.
					this.arquivo += "\r\n";
				}
				
				// Must come after every detail line because the trailers read the counters those
				// calls accumulated. With an empty list, only the two trailers are written, with
				// batch 0.
				this.arquivo += this.footer(remessa);
				
				FileWriter out;
				try {
					out = new FileWriter(file.getPath(), java.nio.charset.StandardCharsets.ISO_8859_1);
					try {
						out.write(this.arquivo);
					} finally {
						out.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
					throw new GenericException(e.getMessage());
				}
				
			} else {
				throw new GenericException("Nenhum boleto informado para geracao do arquivo de remessa.");
			}
			
		} else {
			throw new GenericException("O caminho do arquivo deve ser informado para geracao do arquivo de remessa.");
		}
		
	}

}

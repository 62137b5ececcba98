package financeiro.boleto.remessa;

import base.beansutils.FinanceiroUtil;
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

public class SantanderRemessaCNAB400 extends AbstractArquivoRemessa {

	/**
	 * Counters persist across header, detail and footer calls on the same instance, so each record
	 * takes the next sequence number (header 1, first detail 2, and so on) and the trailer sees
	 * the running totals.
	 */
	protected int registro = 0;
	protected int quantidade = 0;
	/**
	 * Sum of the boleto values from linhaDetalhe, written in cents by the trailer.
	 */
	protected Double valorTotal = 0D;
	protected SimpleDateFormat fmt = new SimpleDateFormat("ddMMyy"); 
	
	@Override
	public String footer(Remessa remessa) {
		
		String line = "";
		// Incremented before writing, so the trailer counts itself: header, three details and
		// trailer give 000005.
		this.quantidade++;
		
		MetodoRecebimento mr = (MetodoRecebimento) remessa.getMetodoRecebimento();
		
		line += "9"; //1-1
		
		line += StringUtil.lpad(quantidade+"",6,'0'); //2-7 Quantidade de registros
		
		// Written in cents: 123.45 becomes 12345, left-padded to 0000000012345.
		line += StringUtil.lpad(
				String.valueOf((int)FinanceiroUtil.multiplica(valorTotal, 100D, 2)),
				13,'0'); //8-20 Valor total
		
		line += StringUtil.rpad("",374,'0'); // 21-394 Preenchimento
		 
		registro++;
		
		line += StringUtil.lpad(String.valueOf(registro),6,'0');  //395-400 Número Sequencial 
		
		return line;
	}

	
	@Override
	public String header(Remessa remessa) {

		String line = "";
		
		quantidade++;
		
		MetodoRecebimento mr = (MetodoRecebimento)remessa.getMetodoRecebimento();
		// Sequencia3 must hold digits or parseInt throws. Its value here is the one already
		// incremented by gerarConfigRemessa.
		int seq = Integer.parseInt(mr.getSequencia3());
		
		line += "0"; //1-1 
		
		line += "1"; //2-2 
		
		line += "REMESSA"; //3-9  Literal Remessa 
		
		line += "01"; //10-11 Código do Serviço 
		
		line += StringUtil.rpad("COBRANCA",15,' '); // 12-26 Literal Serviço
		
		line += StringUtil.lpad(mr.getSequencia2(),20,'0') ; //27-46 Número da Conta 

		line += StringUtil.rpad(
				remessa.getNomeEmpresa(),30,' '); // 47-76 Nome da Empresa
		
		line += "033"; //77-79 Número do Banco na Câmara de Compensação 
		
		line += StringUtil.rpad("SANTANDER",15,' '); // 80-94 Nome do Banco 
		
		line += new SimpleDateFormat("ddMMyy").format(Calendar.getInstance().getTime()); //95-100 Data de Gravação do Arquivo 
		
		line += StringUtil.rpad("",16,'0'); //101-116 Zeros
		
		line += StringUtil.rpad("",275,' '); //117-391 Branco
		
		line += StringUtil.lpad(seq + "",3,'0'); // 392-394 Identificação do Cliente no Sistema 
		
		registro++;
		
		line += StringUtil.lpad(String.valueOf(registro),6,'0'); //395-400 Número Sequencial 
		
		return line;
	}

	
	@Override
	public Boolean utilizaHeader() {
		return true;
	}

	@Override
	public String linhaDetalhe(Object boleto, Remessa remessa,
			boolean isRemessaAlteracao) throws GenericException {

		BoletoRemessa br = (BoletoRemessa) boleto;
		
		MetodoRecebimento mr = (MetodoRecebimento) remessa.getMetodoRecebimento();
		
		quantidade++;
		
		String line = "";
		
		Double valorBoleto = br.getValorBoleto();
		
		valorTotal = FinanceiroUtil.soma(valorTotal, valorBoleto, 2);
		
		// Last character of the conta followed by its check digit, e.g. conta 12345 with DV 6
		// gives "56". The conta must be non-empty.
		String contaDv = br.getConta().substring(br.getConta().length()-1, br.getConta().length())+br.getDvConta();
		
		line += "1"; //1-1 Identificação do Registro Transação  
		
		line += "02"; // 2-3 Identificação do Tipo de Inscrição da Empresa 
		
		line += StringUtil.retiraFormatacao(br.getCnpjCedente()); //4-17 Número de Inscrição da Empresa
		
		line += StringUtil.lpad(mr.getSequencia2(), 20, '0'); //18-37 Código da Empresa no Banco
		
		line += StringUtil.lpad(br.getIdBoleto().toString(),25,'0') ; //38-62
		
		line += StringUtil.lpad(br.getNossoNumero() + br.getDigitoVerificador(),8,'0'); //63-70 Nosso número 
		
		line += StringUtil.lpad( (br.getDataDesconto2() != null ? fmt.format(br.getDataDesconto2()) : ""),6,'0'); //71-76 Data do Segundo Desconto

		line += StringUtil.lpad("",1,' '); // Posição 77 branco
		
		if(br.getValorMulta() != null && br.getValorMulta() > 0.0)
		{
			// Fine as a percentage of the boleto value: 2.50 on 125.00 gives 2.0, formatted "2.00"
			// or "2,00" by locale and written as 0200.
			double taxa = (double)br.getValorMulta()/(br.getValorBoleto()/100D);
			
			line += "4"; //Posição 78 - Tipo de cobrança da multa
			
			// Both separators are stripped because String.format uses the default locale's decimal
			// mark.
			line += StringUtil.lpad(String.format("%.2f", taxa).replace(".", "").replace(",", ""),4,'0'); //79-82 Taxa da multa
			
		}
		else 
		{
			line += "4"; //Posição 78 - Tipo de cobrança da multa
			
			line += "0000"; //79-82 Taxa da multa
		}
		
		line += "00"; // 83-84 Unidade de Valor Moeda Corrente
		
		line += StringUtil.lpad("",13,'0'); //85-97 Quantidade Unidade de Valor
		
		line += StringUtil.lpad("",4,' '); //98-101
		
		line += "000000"; //102-107 Data para cobrança de Multa 
		
		line += "5"; //108-108 Tipo de Moeda 
		
		line += "01"; //109-110 Código das Instruções
		
		line += StringUtil.lpad(br.getIdBoleto().toString(),10,' '); //111-120 Seu Número
		
		line += StringUtil.lpad(fmt.format(br.getDataVencimento()),6,'0'); //121-126 Data de Vencimento
		
		line += StringUtil.lpad(
				String.valueOf((int)FinanceiroUtil.multiplica(valorBoleto, 100D, 2)),
				13,'0'); //127-139 Valor do Título
		
		line += StringUtil.lpad("033",3,'0');//140-142 Número do Banco na Câmara de Compensação

		line += StringUtil.lpad(mr.get_numeroAgencia(),5,'0'); //143-147 Prefixo da Agência

		line += "01"; //148-149 Espécie do Titulo
			
		line += "N"; //150-150 Identificação

		line += StringUtil.lpad(fmt.format(DateUtil.getCurrentDate()),6,'0'); //151-156 Data de Emissão
		
		line += "00"; //157-158 Primeira Instrução
		
		line += "00"; //159-160 Segunda Instrução
		
		if(br.getValorJurosDia() != null && br.getValorJurosDia() > 0.0)
		{
			// Daily interest in cents: 0.33 becomes 033, left-padded to 13 digits.
			line += StringUtil.lpad(
					String.format("%.2f", br.getValorJurosDia()).replace(".", "").replace(",", ""),
					13,'0'); //161-173 Juros por dia de Atraso
		}
		else 
		{
			line += StringUtil.lpad("",13,'0'); //161-173 Juros por dia de Atraso
		}
		
		line += StringUtil.lpad(
				(br.getDataDesconto() != null ? fmt.format(br.getDataDesconto()) : ""),
				6,'0'); //174-179 Data Limite para Concessão de Desconto

		line += StringUtil.lpad(String.format("%.2f",(br.getValorDescontos() != null ? br.getValorDescontos() : 0D)).replace(".", "").replace(",", ""),
				13,'0'); //180-192 Valor de Desconto
		
		line += StringUtil.lpad("", 13,'0'); //193-205 Valor do IOF
		
		// A null abatimento yields an all-zero field.
		line += StringUtil.lpad((br.getValorDescontos2() != null ? String.format("%.2f", br.getValorDescontos2()).replace(".", "").replace(",", "") : ""),
				13,'0'); //206-218 Valor do Abatimento
						
		// An empty CNPJ after removing formatting selects CPF (01). Otherwise CNPJ (02) is used.
		// The next field follows the same choice.
		line += (Validate.isNullOrEmpty(StringUtil.retiraFormatacao(br.getCnpj())) ? "01":"02"); //Posição 219-220 Tipo de Inscrição do Sacado
			
		line += (Validate.isNullOrEmpty(StringUtil.retiraFormatacao(br.getCnpj())) ? StringUtil.lpad(StringUtil.retiraFormatacao(br.getCpf()) + "",14,'0'):
			StringUtil.lpad(StringUtil.retiraFormatacao(br.getCnpj()) + "",14,'0')); //221-234

		line += StringUtil.rpad(br.getNome(),40,' '); //235-274 Nome do Sacado

		line += StringUtil.rpad(br.getLogradouro() +", "+ br.getNumero(),40,' '); //275-314 Endereço
		
		line += StringUtil.rpad(br.getBairro(),12,' '); //315-326 Bairro
		
		line += StringUtil.lpad(StringUtil.retiraFormatacao(br.getCep()),8,'0'); //327-334 CEP
		
		line += StringUtil.rpad(br.getCidade(),15,' '); //335-349 Cidade
		
		line += StringUtil.rpad(br.getUf(),2,' '); //350-351 Estado
		
		line += StringUtil.rpad("",30,' '); //352-381
		
		line += StringUtil.rpad("",1,' ');// 382
		
		line += StringUtil.lpad("",1,'I'); //383-383 Código de Moeda
		
		line += StringUtil.lpad(contaDv,2,'0') ; //384-385 Dígito de Auto Conferência
		
		line += StringUtil.rpad("",6,' ');//386-391
		
		line += StringUtil.lpad("",2,'0');//392-393
		
		line += StringUtil.lpad("",1,' '); //394-394 espaco

		registro++;
		
		line += StringUtil.lpad(String.valueOf(registro),6,'0'); //395-400 Número Sequencial 
		
		return line;
	}


	@Override
	public Remessa gerarConfigRemessa(Object objeto, Usuario usuario) {
		
		MetodoRecebimento mr = (MetodoRecebimento) objeto;
		
		Remessa remessa = new Remessa();
		
		// informacoes sobre a empresa
		remessa.setCodigoEmpresa(mr.getSequencia2());
		remessa.setNomeEmpresa(mr.getCedente());
		remessa.setMetodoRecebimento(mr);
		
		try {
			
			// The sequence is incremented and persisted before the file is built, so header()
			// reads the new value.
			int seq = Integer.parseInt(mr.getSequencia3());
			
			seq++;
			
			mr.setSequencia3(String.valueOf(seq));
			
			ObjectManager om = ObjectManagerServerCache.getInstance()
					.getInstance(ObjectManager.class);
			
			om.update(mr, usuario);
			
			remessa.setNumeroSequencialRemessa(String.valueOf(seq));
			
			String diaMes = new SimpleDateFormat("ddMM").format(Calendar.getInstance().getTime());
			
			// CB plus day and month plus the sequence padded to two digits, e.g. 15 March,
			// sequence 7 gives CB150307.txt.
			remessa.setFileName("CB"+ diaMes + StringUtil.lpad(mr.getSequencia3(),2,'0')+".txt");

			return remessa;
		} catch (Exception e) {
			// Any failure, including a non-numeric sequence or a failed update, makes the method
			// return null.
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public String getCodigosAlteracaoRemessa() {
		// Semicolon-separated "code,description" pairs.
		return "01,ENTRADA DE TÍTULO;02,BAIXA DE TÍTULO;04,CONCESSÃO DE ABATIMENTO;05,CANCELAMENTO ABATIMENTO;06,ALTERAÇÃO DE VENCIMENTO;07,ALT. NÚMERO CONT.BENEFICIÁRIO;08,ALTERAÇÃO DO SEU NÚMERO;";
	}
}

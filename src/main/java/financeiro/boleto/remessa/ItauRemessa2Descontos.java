package financeiro.boleto.remessa;

import base.beansutils.FinanceiroUtil;
import base.persistencia.tables.permissoes.Usuario;
import base.util.StringUtil;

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

public class ItauRemessa2Descontos extends AbstractArquivoRemessa {

	/**
	 * Record sequence number shared by header, detail, fine and footer records, so each record
	 * written takes the next value. Nothing in this class resets it, so every file needs a fresh
	 * instance.
	 */
	int registro = 0;
	
	@Override
	public String footer(Remessa remessa) {
		StringBuilder line = new StringBuilder();
		line.append("");
		registro++;
		line.append("9"); // Identificacao do Registro
		// 1 + 393 blanks + 6 sequence digits = 400 positions.
		line.append(StringUtil.rpad(" ", 393, ' '));
		line.append(StringUtil.lpad(String.valueOf(registro), 6, '0'));
		return line.toString() + "\r\n";
	}

	@Override
	public String header(Remessa remessa) {
		StringBuilder line = new StringBuilder();
		registro++;
		MetodoRecebimento mr = (MetodoRecebimento) remessa.getMetodoRecebimento();
		line.append("0"); // Identificacao do Registro
		line.append("1"); // Identificacao do Arquivo Remessa
		line.append("REMESSA"); // Literal Remessa
		line.append("01"); // Codigo de Servico
		line.append(StringUtil.rpad("COBRANCA", 15, ' ')); // Literal Servico
		// Agency and account are appended unpadded here. The 400-position layout holds only with a
		// 4-digit agency and a 5-digit account.
		line.append(mr.get_numeroAgencia()); // Agencia
		line.append("00"); // Zeros
		line.append(mr.get_numeroConta()); // Conta
		line.append(mr.get_dvConta()); // DAC
		line.append(StringUtil.rpad(" ", 8, ' '));
		line.append(StringUtil.rpad(remessa.getNomeEmpresa(), 30, ' ')); // Nome da Empresa
		line.append("341"); // Codigo do Banco
		line.append(StringUtil.rpad("BANCO ITAU SA", 15, ' ')); // Nome Banco
		line.append(new SimpleDateFormat("ddMMyy").format(Calendar.getInstance().getTime())); // Data da Geracao
		line.append(StringUtil.rpad(" ", 294, ' ')); // Brancos
		line.append(StringUtil.lpad(String.valueOf(registro), 6, '0'));
		// No line terminator is added. Of the records built here, only the footer ends with CRLF.
		return line.toString();
	}

	@Override
	public String linhaDetalhe(Object boleto, Remessa remessa, boolean isRemessaAlteracao) throws GenericException {
		BoletoRemessa br = (BoletoRemessa) boleto;
		MetodoRecebimento mr = (MetodoRecebimento) remessa.getMetodoRecebimento();
		
		Double valorBoleto = br.getValorBoleto();
		
		ArrayList<BoletoInstrucaoBancaria> instrucoesBoleto = BradescoRemessa.getInstrucoesBoletoWithTag(br.getIdBoleto());
		BoletoInstrucaoBancaria instDesconto1 = null;
		BoletoInstrucaoBancaria instDesconto2 = null;
		// Takes the first two instructions tagged DESCONTO or CONVENIO, in list order. Any later
		// ones are ignored, and other tags are skipped.
		for(BoletoInstrucaoBancaria bib : instrucoesBoleto){
			if( BoletoInstrucaoBancaria.DESCONTO.equals(bib.getAssociadoA()) || BoletoInstrucaoBancaria.CONVENIO.equals(bib.getAssociadoA())){
				if( instDesconto1 == null ){
					instDesconto1 = bib;
				}else if( instDesconto2 == null ){
					instDesconto2 = bib;
					break;
				}
			}
		}
		
		registro++;
		
		StringBuilder line = new StringBuilder();
		line.append("1"); // Identificacao do Registro
		line.append("02"); // codigo de inscricao
		line.append(StringUtil.lpad(StringUtil.retiraFormatacao(br.getCnpjCedente()),14,' ')); // numero de inscricao da empresa
		line.append(StringUtil.lpad(mr.get_numeroAgencia(),4,'0')); // agencia debitada
		line.append("00"); // zeros
		line.append(StringUtil.lpad(mr.get_numeroConta(),5,'0')); // conta corrente debitada
		line.append(StringUtil.lpad(mr.get_dvConta(),1,'0')); //DAC
		line.append(StringUtil.rpad(" ",4,' ')); //brancos
		line.append("0000"); // Instrucao/Alegacao
		line.append(StringUtil.rpad(br.getIdBoleto()+"",25,' '));  //uso da empresa
		line.append(StringUtil.lpad(br.getNossoNumero(),8,'0')); // nosso numero
		line.append(StringUtil.lpad("0",13,'0')); // quantidade de moeda
		line.append(StringUtil.lpad(mr.getCarteira(),3,' ')); // numero da carteira
		line.append(StringUtil.rpad(" ",21,' ')); // uso do banco
		line.append("I"); // codigo da carteira
		line.append("01"); // Codigo de ocorrencia
		line.append(StringUtil.rpad(br.getIdBoleto().toString(),10,' ')); // numero do documento
		line.append(DateUtil.getDataFormat(br.getDataVencimento(), "ddMMyy")); // data de vencimento
		// The value is scaled to cents and truncated to int, so 150.75 becomes 15075, padded to 13
		// digits.
		line.append(StringUtil.lpad(String.valueOf((int)FinanceiroUtil.multiplica(valorBoleto, 100.0,2)),13,'0')); // valor do titulo
		line.append("341"); // Codigo do Banco
		line.append("00000"); // IOS - Imposto sobre Operacoes de Seguros
		line.append("99"); // Especie do Titulo
		line.append("N"); // Aceite
		line.append(DateUtil.getDataFormat(br.getDataDocumento(), "ddMMyy")); //data de emissao
		String instrucao1 = "00"; // primeira instrucao do Banco Itau
		// A second discount/agreement instruction switches the first Itau instruction to "94" and
		// fills the second discount block further down the line.
		if( instDesconto2 != null ){
			instrucao1 = "94";
		}
		line.append(instrucao1);
		line.append("  "); // segunda instrucao do Banco Itau
		if( br.getValorJuros() != null && br.getValorJuros() > 0.0 ){
			// Two decimals with the separator stripped, so a dot or comma locale gives the same
			// digits. For example 12.5 becomes "12.50", then "1250", then 0000000001250.
			line.append(StringUtil.lpad(String.format("%.2f",br.getValorJuros()).replace(".","").replace(",",""),13,'0')); // Juros de mora
		}else{
			line.append("0000000000000");
		}
		// With no first discount instruction, or no date on it, the due date is sent as the
		// discount limit.
		if( instDesconto1 != null && instDesconto1.getDataLimiteDesconto() != null ){
			line.append(DateUtil.getDataFormat(instDesconto1.getDataLimiteDesconto(), "ddMMyy")); // data limite para o desconto
		}else{
			line.append(DateUtil.getDataFormat(br.getDataVencimento(), "ddMMyy")); // data limite para o desconto
		}
		//valor do desconto
		if( instDesconto1 != null && instDesconto1.getValor() != null && instDesconto1.getValor() > 0.0 ){
			line.append(StringUtil.lpad(String.format("%.2f", instDesconto1.getValor()).replace(".", "").replace(",", ""), 13, '0'));
		}else{
			line.append("0000000000000"); // valor do desconto
		}
		line.append("0000000000000"); // valor do IOF
		line.append("0000000000000"); // valor do abatimento
		// A CNPJ that is empty after removing formatting counts as absent. The payer is then sent
		// as type "01" with the CPF.
		line.append(br.getCnpj() != null && !"".equals(StringUtil.retiraFormatacao(br.getCnpj())) ? "02" : "01"); // codigo de inscricao do sacado
		line.append(br.getCnpj() != null && !"".equals(StringUtil.retiraFormatacao(br.getCnpj())) ? StringUtil.lpad(StringUtil.retiraFormatacao(br.getCnpj())+"",14,'0') : StringUtil.lpad(StringUtil.retiraFormatacao(br.getCpf())+"",14,'0')); // numero de inscricao
		line.append(StringUtil.rpad(StringUtil.removeAcentos(br.getNome()).toUpperCase()+"",30,' ')); // nome do sacado
		line.append(StringUtil.rpad(" ",10,' ')); // uso da empresa
		line.append(StringUtil.rpad(StringUtil.removeAcentos(br.getLogradouro()).toUpperCase()+" "+(br.getNumero()!=null ? br.getNumero() : ""),40,' ')); // endereco sacado
		line.append(StringUtil.rpad(br.getBairro(),12,' ')); // Bairro do Sacado
		line.append(StringUtil.rpad(StringUtil.retiraFormatacao(br.getCep()),8,'0')); // CEP to Sacado
		line.append(StringUtil.rpad(StringUtil.removeAcentos(br.getCidade()).toUpperCase(),15,' ')); // Cidade do Sacado
		line.append(StringUtil.rpad(br.getUf(),2,'0')); // UF do Sacado
		// Both branches fill 40 positions, 2+6+13+19 and 30+4+6, so the columns after this keep
		// their place.
		if( "94".equals(instrucao1)){
			line.append(StringUtil.rpad(" ",2,' '));
			if( instDesconto2 != null && instDesconto2.getDataLimiteDesconto() != null ){
				line.append(DateUtil.getDataFormat(instDesconto2.getDataLimiteDesconto(), "ddMMyy")); // data limite para o desconto
			}else{
				line.append(DateUtil.getDataFormat(br.getDataVencimento(), "ddMMyy")); // data limite para o desconto
			}
			if( instDesconto2 != null && instDesconto2.getValor() != null && instDesconto2.getValor() > 0.0){
				line.append(StringUtil.lpad(String.format("%.2f",instDesconto2.getValor()).replace(".","").replace(",",""),13,'0')); // valor a ser concedido
			}else{
				line.append("0000000000000"); // valor a ser concedido
			}
			line.append(StringUtil.rpad(" ",19,' '));
		}else{
			line.append(StringUtil.rpad(" ",30,' '));
			line.append(StringUtil.rpad(" ",4,' '));
			line.append(DateUtil.getDataFormat(br.getDataVencimento(), "ddMMyy"));
		}
		// Carteira 109 gets "10" in this 2-position field. Every other carteira gets blanks.
		if( br.getCarteira().equals("109")){
			line.append("10");
		}else{
			line.append(StringUtil.rpad(" ",2,' '));
		}
		line.append(StringUtil.rpad(" ",1,' '));
		line.append(StringUtil.lpad(String.valueOf( registro ),6,'0')); //finaliza o primeiro registro
		if( br.getValorMulta() != null && br.getValorMulta() > 0.0 ){
			// The fine record goes on its own line inside the same returned string. It must be
			// built after the detail record has written its number, because it takes the next one
			// (detail 5, fine 6).
			line.append("\r\n"+linhaDetalheMulta(br, remessa));
		}
		return line.toString();
	}

	/**
	 * Fine record: 1+1+8+13+371+6 = 400 positions. The fine date is the due date with a 4-digit
	 * year, unlike the 2-digit years in the detail record.
	 */
	public String linhaDetalheMulta(Object boleto, Remessa remessa) {
		registro++;
		BoletoRemessa br = (BoletoRemessa) boleto;
		String line = "";
		line += "2"; // Identificacao do Registro
		line += "1"; // Codigo da multa calculado por valor
		line += ""+DateUtil.getDataFormat(br.getDataVencimento(), "ddMMyyyy"); // data da multa
		line += StringUtil.lpad(String.format("%.2f",br.getValorMulta()).replace(".","").replace(",",""),13,'0'); // valor da multa
		line += StringUtil.rpad("",371,' ');
		line += StringUtil.lpad(""+registro,6,'0');
		return line;
	}

	@Override
	public Remessa gerarConfigRemessa(Object objeto, Usuario usuario) {
		MetodoRecebimento mr = (MetodoRecebimento) objeto;
		Remessa remessa = new Remessa();
		remessa.setCodigoEmpresa(mr.getSequencia2());
		remessa.setNomeEmpresa(mr.getCedente());
		remessa.setMetodoRecebimento(mr);

		try {
			// sequencia3 must hold an integer. The incremented value is saved before the file is
			// named, so each generated file uses a new sequence.
			int seq = Integer.parseInt(mr.getSequencia3());
			
			seq++;
			
			mr.setSequencia3(String.valueOf(seq));
			
			ObjectManager om = ObjectManagerServerCache.getInstance()
					.getInstance(ObjectManager.class);
			
			om.update(mr, usuario);
			
			remessa.setNumeroSequencialRemessa(String.valueOf(seq));
			
			String diaMes = new SimpleDateFormat("ddMM").format(Calendar.getInstance().getTime());

			// The file name is day and month plus the sequence, padded to 2 digits. For 5 March
			// and sequence 7 it is CB050307.REM.
			remessa.setFileName("CB" + diaMes + StringUtil.lpad(mr.getSequencia3(),2,'0') + ".REM");
			
			return remessa;
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public Boolean permiteGerarRemessaCancelamento() {
		return true;
	}

	@Override
	public String linhaDetalheCancelamento(Object boleto, Remessa remessa, boolean isRemessaAlteracao) {
		BoletoRemessa br = (BoletoRemessa) boleto;
		MetodoRecebimento mr = (MetodoRecebimento) remessa.getMetodoRecebimento();
		
		Double valorBoleto = br.getValorBoleto();
		
		registro++;
		
		StringBuilder line = new StringBuilder();
		line.append("1"); // Identificacao do Registro
		line.append("02"); // codigo de inscricao
		line.append(StringUtil.lpad(StringUtil.retiraFormatacao(br.getCnpjCedente()),14,' ')); // numero de inscricao da empresa
		line.append(StringUtil.lpad(mr.get_numeroAgencia(),4,'0')); // agencia debitada
		line.append("00"); // zeros
		line.append(StringUtil.lpad(mr.get_numeroConta(),5,'0')); // conta corrente debitada
		line.append(StringUtil.lpad(mr.get_dvConta(),1,'0')); //DAC
		line.append(StringUtil.rpad(" ",4,' ')); //brancos
		line.append("1438"); // Instrucao/Alegacao
		line.append(StringUtil.rpad(br.getIdBoleto()+"",25,' '));  //uso da empresa
		line.append(StringUtil.lpad(br.getNossoNumero(),8,'0')); // nosso numero
		line.append(StringUtil.lpad("0",13,'0')); // quantidade de moeda
		line.append(StringUtil.lpad(mr.getCarteira(),3,' ')); // numero da carteira
		line.append(StringUtil.rpad(" ",21,' ')); // uso do banco
		line.append("I"); // codigo da carteira
		line.append("35"); // Codigo de ocorrencia
		line.append(StringUtil.rpad(br.getIdBoleto().toString(),10,' ')); // numero do documento
		line.append(DateUtil.getDataFormat(br.getDataVencimento(), "ddMMyy")); // data de vencimento
		line.append(StringUtil.lpad(String.valueOf((int)FinanceiroUtil.multiplica(valorBoleto, 100.0,2)),13,'0')); // valor do titulo
		line.append("341"); // Codigo do Banco
		line.append("00000"); // IOS - Imposto sobre Operacoes de Seguros
		line.append("99"); // Especie do Titulo
		line.append("N"); // Aceite
		line.append(DateUtil.getDataFormat(br.getDataDocumento(), "ddMMyy")); //data de emissao
		
		String instrucao1 = "00"; // primeira instrucao do Banco Itau
		
		// Carteira 112 gets instruction "94". Carteira 109 with protest days set gets "92".
		// Anything else keeps "00".
		if( br.getCarteira().equals("112")){
			instrucao1 = "94";
		}
		if( br.getCarteira().equals("109") && mr.getDiasProtesto() != null ){
			instrucao1 = "92";
		}
		
		line.append(instrucao1);
		line.append("52"); // segunda instrucao do Banco Itau
		if( br.getValorJuros() != null && br.getValorJuros() > 0.0 ){
			line.append(StringUtil.lpad(String.format("%.2f",br.getValorJuros()).replace(".","").replace(",",""),13,'0')); // Juros de mora
		}else{
			line.append("0000000000000");
		}
		// The discount here comes from the boleto's own date and value, not from its tagged
		// instructions.
		if( br.getDataDesconto() != null ){
			line.append(DateUtil.getDataFormat(br.getDataDesconto(), "ddMMyy")); // data limite para o desconto
		}else{
			line.append(DateUtil.getDataFormat(br.getDataVencimento(), "ddMMyy")); // data limite para o desconto
		}
		if( br.getValorDescontos() != null && br.getValorDescontos() > 0.0 ){
			line.append(StringUtil.lpad(String.format("%.2f",br.getValorDescontos()).replace(".","").replace(",",""),13,'0')); // valor a ser concedido
		}else{
			line.append("0000000000000"); // valor a ser concedido
		}
		line.append("0000000000000"); // valor do IOF
		line.append("0000000000000"); // valor do abatimento
		line.append(br.getCnpj() != null && !"".equals(StringUtil.retiraFormatacao(br.getCnpj())) ? "02" : "01"); // codigo de inscricao do sacado
		line.append(br.getCnpj() != null && !"".equals(StringUtil.retiraFormatacao(br.getCnpj())) ? StringUtil.lpad(StringUtil.retiraFormatacao(br.getCnpj())+"",14,'0') : StringUtil.lpad(StringUtil.retiraFormatacao(br.getCpf())+"",14,'0')); // numero de inscricao
		line.append(StringUtil.rpad(StringUtil.removeAcentos(br.getNome()).toUpperCase()+"",30,' ')); // nome do sacado
		line.append(StringUtil.rpad(" ",10,' ')); // uso da empresa
		line.append(StringUtil.rpad(StringUtil.removeAcentos(br.getLogradouro()).toUpperCase()+" "+(br.getNumero()!=null ? br.getNumero() : ""),40,' ')); // endereco sacado
		line.append(StringUtil.rpad(br.getBairro(),12,' ')); // Bairro do Sacado
		line.append(StringUtil.rpad(StringUtil.retiraFormatacao(br.getCep()),8,'0')); // CEP to Sacado
		line.append(StringUtil.rpad(StringUtil.removeAcentos(br.getCidade()).toUpperCase(),15,' ')); // Cidade do Sacado
		line.append(StringUtil.rpad(br.getUf(),2,'0')); // UF do Sacado
		
		if( "94".equals(instrucao1)){
			if( br.getCarteira().equals("112")){
				// For carteira 112 this 40-position text takes the place of the 30+4+6 block used
				// otherwise.
				line.append(StringUtil.rpad("Crédit dado em Cessão fiduciária no Itaú",40,' '));
			}else{
				line.append(StringUtil.rpad("Crédit dado em Cessão fiduciária no Itaú",30,' '));
				line.append(StringUtil.rpad(" ",4,' '));
				line.append(DateUtil.getDataFormat(br.getDataVencimento(), "ddMMyy"));
			}
		}else{
			line.append(StringUtil.rpad(" ",30,' '));
			line.append(StringUtil.rpad(" ",4,' '));
			line.append(DateUtil.getDataFormat(br.getDataVencimento(), "ddMMyy"));
		}
		if( br.getCarteira().equals("109")){
			// Protest days are zero-padded to two digits, or sent as blanks when absent.
			line.append( mr.getDiasProtesto() != null ? StringUtil.lpad(String.valueOf(mr.getDiasProtesto()),2,'0') : StringUtil.rpad(" ",2,' '));
		}else{
			line.append(StringUtil.rpad(" ",2,' '));
		}
		line.append(StringUtil.rpad(" ",1,' '));
		line.append(StringUtil.lpad(String.valueOf( registro ),6,'0')); //finaliza o primeiro registro

		// As in the regular detail, the fine record follows only when the fine is positive and
		// takes the next sequence number.
		if( br.getValorMulta() != null && br.getValorMulta() > 0.0 ){
			line.append("\r\n"+linhaDetalheMulta(br, remessa));
		}
		
		return line.toString();
	}

	@Override
	public Boolean utilizaHeader() {
		return true;
	}

}

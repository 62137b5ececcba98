package financeiro.boleto.remessa;

import base.util.StringUtil;
import base.util.validate.Validate;

import financeiro.persistencia.tables.BoletoRemessa;
import financeiro.persistencia.tables.MetodoRecebimento;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import jdaap.gui.components.data.DateUtil;

import org.jboleto.remessa.Remessa;

/**
 * Same record layout as the parent. Differences: agency, account and their check digits go in
 * separate columns, one field depends on the carteira, and the payer type comes from the boleto.
 */
public class SicoobRemessaCNAB400 extends SicoobRemessaBR400 {
	
	@Override
	public String linhaDetalhe(Object boleto, Remessa remessa, boolean isRemessaAlteracao) {
		String linha = ""; //$NON-NLS-1$

		BoletoRemessa br = (BoletoRemessa) boleto;
		MetodoRecebimento mr = (MetodoRecebimento)remessa.getMetodoRecebimento();

		if(header){
			header = false;
			registro++;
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
		linha += StringUtil.lpad(mr.get_numeroAgencia(),4, '0');
		linha += StringUtil.lpad(mr.get_dvAgencia(),1, '0');
		linha += StringUtil.lpad(mr.get_numeroConta(),8, '0');
		linha += StringUtil.lpad(mr.get_dvConta(),1, '0');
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
		// Carteira "1" writes zeros where other carteiras carry sequencia2. A null or empty
		// carteira falls to the else branch.
		if(!Validate.isNullOrEmpty(mr.getCarteira()) && mr.getCarteira().equals("1")){
			linha += "000000";
		}else{
			linha += StringUtil.lpad(mr.getSequencia2(),6, '0');
		}
		linha += brancos(6);
		// Four blanks plus the fixed "2" fill the same five columns the parent leaves blank.
		linha += brancos(4);
		linha += "2";//tipo modalidade do título FIXO
		linha += StringUtil.lpad(mr.getCarteira(),2,'0');//código da carteira
		linha += "01";//código de ocorrencia remessa
		linha += StringUtil.lpad(br.getIdBoleto().toString(),10,' ');
		linha += DateUtil.getDataFormat(br.getDataVencimento(),"ddMMyy");
		linha += StringUtil.lpad((String.format("%.2f", br.getValorBoleto()).replace(".", "").replace(",", "")),13, '0');
		linha += "756";//código do cooperativa
		linha += StringUtil.lpad(mr.get_numeroAgencia(),4,'0');//código da agência de cobrança
		linha += StringUtil.lpad(mr.get_dvAgencia(),1,'0');//dígito da agência de cobrança
		linha += "99";//espécie de documento
		linha += "0";//indicador de aceite A - reconhecimento da obrigação de pagar e o aceite signif. que na data de vencimento da promessa o título será pago
		linha += DateUtil.getDataFormat(DateUtil.getSQLDate(),"ddMMyy");//data da emissao do titulo
		linha += "00";//primeira instrução
		linha += "00";//segunda instrução
		if(br.getPercentualJuros()!= null && br.getPercentualJuros()>0){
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
			// The minus sign is also stripped, so a negative discount is written as its absolute
			// value: -10.5 becomes "-10.50", then "1050".
			linha += StringUtil.lpad((String.format("%.2f", br.getValorDescontos()).replace(".", "").replace(",", "").replace("-", "")),13, '0');
		}else{
			linha += StringUtil.rpad("",13,'0');
		}
		linha += "9";//situação de títulos para mensagens pré-impressas no bloqueto 9 (aviso de atraso)
		linha += StringUtil.rpad("",12,'0');
		linha += StringUtil.rpad("",13,'0');
		// getTipoPagador must not be null. Only the exact value "FISICA" selects code 01 with the
		// CPF; any other value sends code 02 with the CNPJ.
		if(br.getTipoPagador().equals("FISICA")){
				linha += "01";
				linha += StringUtil.lpad(StringUtil.retiraFormatacao(br.getCpf()),14,'0');
			
		}else{
				linha += "02";
				linha += StringUtil.lpad(StringUtil.retiraFormatacao(br.getCnpj()),14,'0');
		}
		linha += StringUtil.rpad(StringUtil.trocaAcentuacao(br.getNome()).replace("_", " "),40,' ');
		if(br.getLogradouro() != null){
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

}

/*
 * Builds a Sicoob remittance file in the Banco do Brasil correspondent layout as fixed-width text
 * lines. gerarConfigRemessa advances and persists the file sequence and names the file; header
 * writes the file header; linhaDetalhe writes a P and a Q segment for each boleto; footer writes
 * the trailer. The fields registro, qtdLinhas, qtdBoletos and totalBoletos accumulate across these
 * calls, so one instance serves one file, called in the order header, each detail, then footer.
 */
package financeiro.boleto.remessa;

import base.persistencia.tables.permissoes.Usuario;
import base.util.StringUtil;
import base.util.validate.Validate;

import financeiro.persistencia.tables.BoletoRemessa;
import financeiro.persistencia.tables.MetodoRecebimento;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.regex.Pattern;

import org.jboleto.remessa.Remessa;

import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;
import swa.persistency.manager.ObjectManagerServerCache;

/**
 * Arquivo de Remessa para cobrança Sicoob como correspondente do Banco do Brasil, linhas de 240 posicoes
 */
public class SicoobRemessaCorrespondenteBB extends AbstractArquivoRemessa {

	/**
	 * Segment sequence number. header raises it to 1, so the first boleto's P segment is 00001 and
	 * its Q segment is 00002, and the next boleto starts at 00003.
	 */
	int registro = 0;
	/**
	 * Sum of every boleto value seen by linhaDetalhe, with a null value counted as zero; written
	 * in the trailer.
	 */
	Double totalBoletos = 0.0;
	int qtdBoletos = 0;
	/**
	 * Counts header, every P and Q segment and the trailer itself, since footer increments before
	 * writing; two boletos give 1 + 4 + 1 = 6.
	 */
	int qtdLinhas = 0;

	@Override
	public String header(Remessa remessa) {
		qtdLinhas++;
		registro++;
		MetodoRecebimento mr = (MetodoRecebimento) remessa.getMetodoRecebimento();
        String line = "";
        line += "756";
        line += "0000";
        line += "1";
        line += "R";
        line += "0000000";
        line += brancos(2);
        // The exception is caught right here and only printed, so execution always goes on to the
        // split below.
        if(Validate.isNullOrEmpty(mr.sequencia5)){
    		try {
    			throw new GenericException("sequencia 5 do metodo de recebimento está vazia ou nula!");
    		} catch (GenericException e) {
    			e.printStackTrace();
    		}
        }
        // sequencia5 no formato agencia.conta
        String cc_agencia[] = mr.sequencia5.split(Pattern.quote("."));
        // sequencia5 must hold agency and account separated by a dot, quoted because split takes a
        // regex; "1234.56789" gives agency 1234 and account 00000056789 in 11 positions.
        line += StringUtil.lpad(cc_agencia[0], 4, '0');
        line += StringUtil.lpad(mr.getSequencia4(), 7, '0');
        line += StringUtil.lpad(cc_agencia[1], 11, '0');
        line += brancos(30);
        line += StringUtil
				.rpad(StringUtil.removeAcentos(remessa.getNomeEmpresa().toUpperCase()), 30, ' ');
        line += brancos(80);
        // The sequence number comes from gerarConfigRemessa, so that method must run before
        // header.
        line += StringUtil.lpad(remessa.getNumeroSequencialRemessa(), 8, '0');
        line += new SimpleDateFormat("ddMMyyyy").format(Calendar.getInstance()
				.getTime());
        line += "00000000000";
        line += brancos(33);
        return line;
	}
	
	/**
	 * Reports that this layout has a header line.
	 */
	@Override
	public Boolean utilizaHeader(){
		return true;
	}

	@Override
	public String linhaDetalhe(Object boleto, Remessa remessa, boolean isRemessaAlteracao) throws GenericException {

		BoletoRemessa br = (BoletoRemessa) boleto;
		MetodoRecebimento mr = (MetodoRecebimento) remessa.getMetodoRecebimento();
		qtdBoletos++;
		// Counters are updated before the segments are built, so the trailer total includes every
		// boleto passed in.
		totalBoletos += br.getValorBoleto() != null? br.getValorBoleto().doubleValue(): 0.0;
		
		String linha = "";

		// P is built with the current registro and Q after one increment, so each pair carries
		// consecutive numbers; the second increment prepares the next boleto.
		linha += linhaDetalheSegmento_P(br, remessa, mr);
		registro ++;
		linha += "\r\n" + linhaDetalheSegmento_Q(br, remessa, mr, linha);
		registro ++;

		return linha;
	}

	
	private String linhaDetalheSegmento_P(BoletoRemessa boleto, Remessa remessa, MetodoRecebimento mr) {
		qtdLinhas++;
		String linha = "";
        linha += "0000000";
        linha += "3";
        linha += StringUtil.lpad(""+registro, 5, '0');
        linha += "P";
        linha += brancos(1);
        linha += "01";
        linha += brancos(23);
        linha += StringUtil.lpad(boleto.getNossoNumero(), 17, '0');
        linha += "9";//Emitido pelo cliente
        linha += "02";
        linha += "2";
        linha += brancos(1);
        linha += StringUtil
				.lpad(boleto.getIdBoleto().toString(), 15, ' ');
        linha += new SimpleDateFormat("ddMMyyyy").format(boleto.getDataVencimento());
        // Formats with two decimals and drops the separator, whether locale gives a dot or comma:
        // 150.0 becomes "150.00", then "15000", left-padded to 15 digits.
        linha += StringUtil
				.lpad(String.format("%.2f", boleto.getValorBoleto()).replace(
						".", "").replace(",", ""), 15, '0');
        linha += "000000";//AGENCIA+DV
        linha += "N"; //aceite
        linha += brancos(2); //especie do titulo
        linha += new SimpleDateFormat("ddMMyyyy").format(boleto.getDataDocumento());//data de emissao do boleto
        // Code 2 marks daily interest when the value is positive, otherwise 1; the amount below is
        // still written whenever it is non-null, even zero.
        if(boleto.getValorJurosDia() != null && boleto.getValorJurosDia() > 0){
        	linha += "2";//juros ao dia
        }else{
        	linha += "1";//juros isentos
        }
        if(boleto.getValorJurosDia() != null){
        	linha += StringUtil
    				.lpad(String.format("%.2f", boleto.getValorJurosDia()).replace(
    						".", "").replace(",", ""), 15, '0');
        }else{
        	linha += StringUtil
    				.lpad("", 15, '0');
        }
        linha += "000000000";
        // Discount date and value are filled independently, each falling back to zeros when null.
        if(boleto.getDataDesconto() != null){
        	linha += new SimpleDateFormat("ddMMyyyy").format(boleto.getDataDesconto());
        }else{
            linha += StringUtil
    				.lpad("", 8, '0');
        }
        if(boleto.getValorDescontos() != null){
            linha += StringUtil
    				.lpad(String.format("%.2f", boleto.getValorDescontos()).replace(
    						".", "").replace(",", ""), 15, '0');//valor do desconto
        }else{
                linha += StringUtil
    				.lpad("", 15, '0');
        }
        linha += brancos(15);//nao ha encarjo de mora ainda
        linha += StringUtil
				.lpad("", 15, '0');//valor de abatimento
        linha += StringUtil
				.lpad(boleto.getIdBoleto().toString(), 25, '0');
        linha += "0";
        linha += "00";//vencimento do protesto  em N dias corridos
        linha += "0000";
        linha += "09";
        linha += StringUtil
				.lpad("", 10, '0');
        linha += "0";
        
        
        
        
		return linha;
	}
	
	private String linhaDetalheSegmento_Q(BoletoRemessa boleto, Remessa remessa,
			MetodoRecebimento mr, String linhaSegmentoP) {
		qtdLinhas++;
		String linha = "";
        linha += "0000000";
        linha += "3";
        linha += StringUtil.lpad(""+registro, 5, '0');
        linha += "Q";
        linha += brancos(1);
        linha += "01";
        linha += "01";
        // This position always carries the CPF; the inscription chosen by CNPJ presence comes
        // further down.
        linha += StringUtil.lpad(StringUtil.retiraFormatacao(boleto.getCpf()), 14, '0');
        linha += StringUtil
				.rpad(StringUtil.removeAcentos(boleto.getNome()).replace("_", " ").toUpperCase(), 40, ' ');
        if (boleto.getLogradouro() != null) {
            linha += StringUtil.rpad(StringUtil.removeAcentos(boleto.getLogradouro()).replace("_", " ").toUpperCase()
                    + (boleto.getNumero() != null ? " " + boleto.getNumero() : ""), 40, ' ');
        } else {
            linha += StringUtil.rpad("", 40, ' ');
        }
        if (boleto.getBairro() != null) {
            linha += StringUtil.rpad(StringUtil.removeAcentos(boleto.getBairro()).replace("_", " ").toUpperCase(), 15, ' ');
        } else {
            linha += StringUtil.rpad("", 15, ' ');
        }
        if (boleto.getCep() != null) {
            linha += StringUtil.lpad(StringUtil.retiraFormatacao(boleto.getCep()).replace("_", " ").toUpperCase(), 8, '0');
        } else {
            linha += StringUtil.rpad("", 8, '0');
        }
        if (boleto.getCidade() != null) {
            linha += StringUtil.rpad(StringUtil.removeAcentos(boleto.getCidade()).replace("_", " ").toUpperCase(), 15, ' ');
        } else {
            linha += StringUtil.rpad("", 15, ' ');
        }
        if (boleto.getUf() != null) {
            linha += StringUtil.rpad(StringUtil.removeAcentos(boleto.getUf()).replace("_", " ").toUpperCase(), 2, ' ');
        } else {
            linha += StringUtil.rpad("", 2, ' ');
        }
        // A non-empty CNPJ makes the pagador a company (02) with its CNPJ; otherwise type 01 with
        // the CPF.
        if(!Validate.isNullOrEmpty(boleto.getCnpj())){
        	linha += "02";
        }else{
        	linha += "01";
        }
        if (!Validate.isNullOrEmpty(boleto.getCnpj())){
        	linha += StringUtil
				.lpad(StringUtil.retiraFormatacao(boleto.getCnpj()), 14, '0');
        } else{
        	linha += StringUtil
				.lpad(StringUtil.retiraFormatacao(boleto.getCpf()), 14, '0');
        }
        
        // For a company the trade name is written, or blanks if empty; for a person the name is
        // repeated.
        if (!Validate.isNullOrEmpty(boleto.getCnpj())){
        	if (!Validate.isNullOrEmpty(boleto.getNomeComercial())){
                linha += StringUtil
                        .rpad(StringUtil.removeAcentos(boleto.getNomeComercial()).replace("_", " ").toUpperCase(), 40, ' ');
	        } else{
	            linha += StringUtil.rpad("", 40, ' ');
	        }
        } else{
        	linha += StringUtil.rpad(StringUtil.removeAcentos(boleto.getNome()).toUpperCase(), 40, ' ');
        }
        
        linha += brancos(31);
		return linha;
	}

	@Override
	public String footer(Remessa remessa) {
		qtdLinhas++;
		registro++;
		
		String linha = "";
		linha += StringUtil.rpad("", 7, '0');
		linha += "5";
		linha += brancos(9);
		// qtdLinhas already includes this trailer line because it was incremented above.
		linha += StringUtil.lpad(qtdLinhas+"", 6, '0');
		// Same formatting as the detail value: a total of 1234.5 becomes "123450", left-padded to
		// 17 digits.
		linha += StringUtil.lpad(String.format("%.2f", totalBoletos).replace(
				".", "").replace(",", ""), 17, '0');
		linha += "000000";
        linha += brancos(194);
		return linha;
	}

	@Override
	public Remessa gerarConfigRemessa(Object objeto, Usuario usuario) {
		MetodoRecebimento mr = (MetodoRecebimento) objeto;
		Remessa remessa = new Remessa();
		remessa.setCodigoEmpresa(mr.getSequencia2());
		remessa.setNomeEmpresa(mr.getCedente());
		remessa.setMetodoRecebimento(mr);

		try {
			// A null sequence starts from zero, so the first file gets 1.
			long seq = Long.parseLong(mr.getSequencia3() != null?mr.getSequencia3() : "0");
			seq++;
			mr.setSequencia3(String.valueOf(seq));
			ObjectManager om = ObjectManagerServerCache.getInstance().getInstance(ObjectManager.class);
			// The new sequence is persisted before the file is produced, so each call consumes a
			// number.
			om.update(mr, usuario);
			remessa.setNumeroSequencialRemessa(String.valueOf(seq));

			String anoMesDia = new SimpleDateFormat("yyyyMMdd").format(Calendar.getInstance()
					.getTime());
			// The name is "CBR", the current date as yyyyMMdd and the sequence left-padded to two
			// digits, so sequence 7 ends in "07.REM".
			remessa.setFileName(
					"CBR" + 
					anoMesDia + 
					StringUtil.lpad(mr.getSequencia3(), 2, '0')
					 + ".REM");

			return remessa;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	

}

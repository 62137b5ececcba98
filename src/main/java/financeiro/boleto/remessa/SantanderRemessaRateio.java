/*
 * Builds the fixed-width records of a Santander collection remittance file that splits each
 * payment among several accounts, with positions running up to 400 as the field comments show. The
 * file is a header, then for each boleto a detail record (type 1), an optional split record (type
 * 2) and up to five instruction records (type 8), then a trailer. The inherited counters registro,
 * quantidade and valorTotal are shared across these calls, so header, every linhaDetalhe and
 * footer must be called in file order on one instance. Split accounts and their percentages are
 * loaded from the database through findRateiosByBoleto.
 */
package financeiro.boleto.remessa;

import base.beansutils.FinanceiroUtil;
import base.gui.reports.pdf.IInstrucao;
import base.persistencia.tables.basicos.UnidadeFisica;
import base.util.StringUtil;
import base.util.validate.Validate;

import financeiro.manager.BoletoManager;
import financeiro.persistencia.tables.BoletoInstrucaoBancaria;
import financeiro.persistencia.tables.BoletoRateioConta;
import financeiro.persistencia.tables.BoletoRemessa;
import financeiro.persistencia.tables.MetodoRecebimento;
import financeiro.persistencia.tables.Transacao;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import jdaap.gui.components.data.DateUtil;

import org.jboleto.remessa.Remessa;

import swa.persistency.Transaction;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManagerServerCache;

public class SantanderRemessaRateio extends SantanderRemessa {

	/**
	 * Returns the detail record followed by its optional split record and instruction records,
	 * joined with CRLF. Each call adds one to quantidade and the boleto value to valorTotal, which
	 * footer later prints as the count and total.
	 */
	@Override
	public String linhaDetalhe(Object boleto, Remessa remessa, boolean isRemessaAlteracao) {
		BoletoRemessa br = (BoletoRemessa) boleto;
		MetodoRecebimento mr = (MetodoRecebimento) remessa.getMetodoRecebimento();
		this.quantidade++;

		String line = "";
		Double valorBoleto = br.getValorBoleto();
		this.valorTotal = FinanceiroUtil.soma(this.valorTotal, valorBoleto, 2);
		// Last digit of the account plus its check digit, for example conta "12345678" with
		// dvConta "9" gives "89". It fills positions 384-385 of every record for this boleto.
		String contaDv = br.getConta().substring(br.getConta().length() - 1, br.getConta().length()) + br.getDvConta();

		/* [1] tipo registro */
		line += "1";
		/* [2 - 3] tipo documento */
		line += "02";
		// identificação empresa benificiária - 4 a 17
		line += StringUtil.retiraFormatacao(br.getCnpjCedente());
		// Separator zero at position 18; a second zero follows at position 23.
		line += "0";
		// prefixo agência - 19 a 22
		line += StringUtil.lpad(br.getAgencia(), 4, '0');
		line += "0";
		// código do cedente 24 até 30
		line += StringUtil.lpad(br.getCodigoCedente(), 7, '0');
		/* [31 - 37] uso da empresa */
		line += StringUtil.lpad("", 7, ' ');
		/* [38 - 62] */
		line += StringUtil.lpad("", 25, ' ');
		/* [63 - 64] */
		line += "00";
		/* [65 - 71] */
		line += StringUtil.lpad(br.getNossoNumero() + br.getDigitoVerificador(), 7, '0');
		/* [72] */
		line += "0";
		/* [73 - 74] */
		line += "00";
		// [75 - 75] Carteira variação
		line += "0";
		/* [76 - 88] */
		
		if(br.getValorMulta() != null && br.getValorMulta() > 0d){
			// Two decimals are formatted in the default locale and then both separators are
			// stripped, so 12.5 becomes "12.50" or "12,50" and then "1250", padded to 13 digits.
			line += StringUtil.lpad(String.format("%.2f", br.getValorMulta()).replace(".", "").replace(",", ""), 13, '0');	
		}else{
			// A null or zero fine fills the field with 13 zeros.
			line += StringUtil.lpad("", 13, '0');
		}
		
		/* [89 - 95] */
		line += StringUtil.lpad("", 7, ' ');
		/* [96 - 104] */
		line += StringUtil.lpad("", 9, '0');
		/* [105] */
		line += " ";
		/* [106 - 107] */
		line += "00";
		/* [108] */
		line += "1";
		/* [109 - 110] */
		line += "01";
		/* [111 - 120] seu numero - Numero do documento do cedente */
		line += StringUtil.lpad(br.getIdBoleto().toString(), 10, ' ');
		/* [121 - 126] */
		line += StringUtil.lpad(fmt.format(br.getDataVencimento()), 6, '0');
		/* [127 - 139] */
		line += StringUtil.lpad(String.valueOf((int) FinanceiroUtil.multiplica(valorBoleto, 100d, 2)), 13, '0');
		
		/* [140 - 142] banco */
		line += StringUtil.lpad("033", 3, '0');
		/* [143 - 147] */
		line += StringUtil.lpad("", 5, '0');
		/* [148 - 149] ESPECIE */
		line += StringUtil.lpad("01", 2, '0');
		/* [150 - 150] ACEITE */
		line += StringUtil.lpad("N", 1, ' ');
		/* [151 - 156] DATA DE EMISSÃO */
		line += StringUtil.lpad(fmt.format(DateUtil.getCurrentDate()), 6, '0');
		/* [157 - 158] */
		line += "00";
		/* [159 - 160] */
		line += StringUtil.lpad("", 2, ' ');
		/* [161 - 173] VALOR JUROS POR DIA */
		line += "0";
		// RETIRAR A FORMATAÇÃO E A VIRGUMA DO VALOR DA FORMATAÇÃO
		if (br.getValorJuros() != null){
			// The interest is rounded to two places first and padded to 12 digits, because the
			// leading "0" above completes the 13-position field.
			line += StringUtil.lpad(String.format("%.2f", FinanceiroUtil.arredondar(br.getValorJuros(), 2)).replace(".", "").replace(",", ""), 12, '0');
		}else{
			line += StringUtil.lpad("", 12, '0');
		}

		/* [174 - 179] */
		line += StringUtil.lpad(br.getDataDesconto() != null ? fmt.format(br.getDataDesconto()) : "", 6, '0');
		/* [180 - 192] */
		line += StringUtil.lpad(String.format("%.2f",(br.getValorDescontos() != null ? br.getValorDescontos() : 0d)).replace(".", "").replace(",", ""), 13, '0');
		/* [193 - 205] */
		line += StringUtil.lpad("", 13, '0');
		/* [206 - 218] */
		line += StringUtil.lpad(br.getValorDescontos2() != null ? String.format("%.2f", br.getValorDescontos2()).replace(".", "").replace(",", ""): "", 13, '0');
		/* [219 - 220] TIPO DE INSCRIÇÃO */
		line += Validate.isNullOrEmpty(StringUtil.retiraFormatacao(br.getCnpj())) ? "01" : "02";
		
		/* [221 - 234] CPF/CNPJ*/
		line += Validate.isNullOrEmpty(StringUtil.retiraFormatacao(br.getCnpj())) ? StringUtil.lpad(StringUtil.retiraFormatacao(br.getCpf())+"", 14, '0') : StringUtil.lpad(StringUtil.retiraFormatacao(br.getCnpj())+"", 14, '0');
		
		/* [235 - 274] NOME */
		line += StringUtil.rpad(br.getNome(), 40, ' ');
		/* [275 - 314] ENDEREÇO */
		line += StringUtil.rpad(br.getLogradouro()+", "+br.getNumero(), 40, ' ');
		/* [315 - 326] BAIRRO */
		line += StringUtil.rpad(br.getBairro(), 12, ' ');
		/* [327 - 334] CEP */
		line += StringUtil.lpad(StringUtil.retiraFormatacao(br.getCep()), 8, '0');
		/* [335 - 349] CIDADE */
		line += StringUtil.rpad(br.getCidade(), 15, ' ');
		/* [350 - 351] ESTADO */
		line += StringUtil.rpad(br.getUf(), 2, ' ');
		/* [352 - 382] BRANCO */
		line += StringUtil.rpad("", 31, ' ');
		/* [383 - 383] CÓDIGO DA MOEDA T/L */
		line += StringUtil.lpad("", 1, 'I');
		/* [384 - 385] DIGITO DE CONFERENCIA */
		line += StringUtil.lpad(contaDv, 2, '0');
		/* [386 - 391] branco */
		line += StringUtil.rpad("", 6, ' ');
		/* [392 - 392] */
		line += "0";
		/* [393 - 394] */
		line += "07";
		
		// The detail record takes the next sequence number before the split record reserves its
		// own.
		registro++;
		/* [395 - 400] NÚMERO DO REGISTRO */
		line += StringUtil.lpad(String.valueOf(registro), 6, '0');

		// This reserves the number that linhaRateio prints; that method reads registro without
		// advancing it. The number is given back when no split record is written.
		registro++;
		// registro de rateio de credito
		String rateio = this.linhaRateio(boleto, remessa);
		if (rateio.isEmpty()) {
			registro--;
		}
		// An empty string here adds nothing, so a boleto without a split goes straight on to its
		// instruction records.
		line += rateio;
		// The counter starts at 3 and the loop stops once it passes 7, so at most five instruction
		// records are written (3, 4, 5, 6, 7).
		int nr = 3; 
		ArrayList<IInstrucao> instrucoes = null;
		
		// A failure to load the instructions is printed and replaced by an empty list, so the
		// detail record is still returned, with no type 8 records.
		try {
			instrucoes = this.getInstrucoes(br.getInstrucoes());
		} catch (GenericException e) {
			e.printStackTrace();
			instrucoes = new ArrayList<IInstrucao>();
		}
		
		for (IInstrucao i : instrucoes) {
			if (nr > 7){
				break;
			}
			line += "\r\n";
			String ins = i.instrucao();
			// Only the first keyword found, compared case-insensitively, picks the value. Both
			// "juros" and "mora" use the daily interest, "multa" uses the fine and "desconto" uses
			// the first discount.
			if (ins.toUpperCase().contains("Juros".toUpperCase())){
				ins = ins.replace(BoletoInstrucaoBancaria.TAG_VALOR, String.format("%.2f", br.getValorJurosDia()));
			}else if (ins.toUpperCase().contains("multa".toUpperCase())){
				ins = ins.replace(BoletoInstrucaoBancaria.TAG_VALOR, String.format("%.2f", br.getValorMulta()));
			}else if (ins.toUpperCase().contains("mora".toUpperCase())){
				ins = ins.replace(BoletoInstrucaoBancaria.TAG_VALOR, String.format("%.2f", br.getValorJurosDia()));
			}else if (ins.toUpperCase().contains("desconto".toUpperCase())){
				ins = ins.replace(BoletoInstrucaoBancaria.TAG_VALOR, String.format("%.2f", br.getValorDescontos()));
			}
			
			// The amount due is the boleto value less the first discount, treated as zero when
			// null; for example 100.00 with 10.00 off gives 90.00.
			double aPagar = FinanceiroUtil.subtrai(br.getValorBoleto(), (br.getValorDescontos() == null ? 0d : br.getValorDescontos()), 2);
			ins = ins.replace(BoletoInstrucaoBancaria.TAG_VALOR_A_PAGAR, String.format("%.2f", aPagar));
			ins = ins.replace(BoletoInstrucaoBancaria.TAG_DATA, DateUtil.getDataDDMMYYYY(br.getDataVencimento()));
				
			/* [1 - 1] */
			line += StringUtil.rpad(String.valueOf(8), 1, '0');
			/* [2 - 17] BRANCO */
			line += StringUtil.rpad("", 16, ' ');
			/* [18 - 21] Agencia do cedente */
			line += StringUtil.lpad(br.getAgencia(), 4, '0');

			/* [22 - 29] Conta concebdente sem o dv */
			line += StringUtil.lpad(br.getCodigoCedente(), 8, '0');
			/* [30 - 37] Numero de conta ** */
			line += StringUtil.lpad(br.getConta().substring(0, 8), 8, '0');
			
			/* [38 - 47] NUMERO SEQ */
			line += StringUtil.lpad("", 10, ' ');
			/* [48 - 49] TIPO DE INSTR */
			line += StringUtil.lpad("01", 2, '0');
			/* [50 - 99] INSTRUCAO */
			line += StringUtil.rpad(ins, 50, ' ');
			/* [100 - 382] */
			line += StringUtil.lpad("", 283, ' ');
			/* [383 - 383] */
			line += StringUtil.lpad("", 1, 'I');
			/* [384 - 385] */
			line += StringUtil.lpad(contaDv, 2, '0');
			/* [386 - 394] */
			line += StringUtil.lpad("", 9, ' ');
			/* [395 - 400] */
			registro++;
			// Each instruction record takes its own next sequence number, after the one used by
			// the detail and split records.
			line += StringUtil.lpad(String.valueOf(registro), 6, '0');
			
			nr++;
		}
		
		return line;
	
	}
	
	/**
	 * Returns "" or a CRLF-prefixed type 2 record holding up to four receiver codes with their
	 * amounts in cents. It prints registro as it stands, relying on linhaDetalhe to have advanced
	 * the counter beforehand.
	 */
	public String linhaRateio(Object boleto, Remessa remessa){
		
		BoletoRemessa br = (BoletoRemessa) boleto;
		String contaDv = br.getConta().substring(br.getConta().length() - 1, br.getConta().length()) + br.getDvConta();
		ArrayList<BoletoRateioConta> rateioContas = this.findRateiosByBoleto(br);
		String line = "";
		// Placeholder slots with a zero amount fill the receiver positions that have no account.
		BoletoRateioConta brc1 = new BoletoRateioConta(); 
		BoletoRateioConta brc2 = new BoletoRateioConta(); 
		BoletoRateioConta brc3 = new BoletoRateioConta(); 
		BoletoRateioConta brc4 = new BoletoRateioConta();
		brc1.set_valorRateio(0d);
		brc2.set_valorRateio(0d);
		brc3.set_valorRateio(0d);
		brc4.set_valorRateio(0d);

		// The record has only four slots, so with more accounts, or when none can be loaded, no
		// split record is written.
		if (rateioContas == null || rateioContas.size() > 4){
			return line;
		}
		
		Double soma = 0d;
		// The counter falls to 1 on the final account, which then takes the rounding remainder so
		// the amounts add up to the boleto value. For example, 100.00 split 33.33% three ways
		// gives 33.33 each, a sum of 99.99, and a last share of 33.34.
		int last = rateioContas.size();
		for(BoletoRateioConta brat : rateioContas){
			brat.set_valorRateio(FinanceiroUtil.divide(FinanceiroUtil.multiplica(br.getValorBoleto(), brat.getPercentual(), 4), 100D, 2));
			soma += brat.get_valorRateio();
			if (last == 1){
				Double dif = FinanceiroUtil.subtrai(br.getValorBoleto(), soma, 2);
				brat.set_valorRateio(FinanceiroUtil.soma(brat.get_valorRateio(), dif, 2));
			}
			last--;
		}

		// An empty account list skips the record and returns "" below, so linhaDetalhe gives back
		// the reserved number.
		if (rateioContas.size() > 0){
			brc1 = rateioContas.get(0);

			if(rateioContas.size() > 1){
				brc2 = rateioContas.get(1);
				if(rateioContas.size() > 2)
					brc3 = rateioContas.get(2);
				if(rateioContas.size() > 3)
					brc4 = rateioContas.get(3);
			}
			line += "\r\n";
			/* [1 - 1] */
			line += "2";
			// identificação do titulo na empresa - 2 a 11
			line += StringUtil.lpad(br.getIdBoleto().toString(), 10, ' ');
			/* [12 - 13] CODIGO Do receptor*/
			line += StringUtil.lpad(brc1.getCodigoReceptor(), 2, '0');
			/* [14 - 26] */
			line += StringUtil.lpad(String.valueOf((int) FinanceiroUtil.multiplica(brc1.get_valorRateio(), 100d, 2)), 13, '0');
			/* [27 - 52] zeros*/
			line += "00000000000000000000000000";
			/* [53 - 54] CODIGO DO receptor*/
			line += StringUtil.lpad(brc2.getCodigoReceptor(), 2, '0');
			/* [55 - 67] */
			line += StringUtil.lpad(String.valueOf((int) FinanceiroUtil.multiplica(brc2.get_valorRateio(), 100d, 2)), 13, '0');
			/* [68 - 93] zeros*/
			line += "00000000000000000000000000";
			/* [94 - 95] CODIGO DO receptor*/
			line += StringUtil.lpad(brc3.getCodigoReceptor(), 2, '0');
			/* [96 - 108] */
			line += StringUtil.lpad(String.valueOf((int) FinanceiroUtil.multiplica(brc3.get_valorRateio(), 100d, 2)), 13, '0');
			/* [109 - 134] zeros*/
			line += "00000000000000000000000000";
			/* [135 - 136] CODIGO DO receptor*/
			line += StringUtil.lpad(brc4.getCodigoReceptor(), 2, '0');
			/* [137 - 149] */
			line += StringUtil.lpad(String.valueOf((int) FinanceiroUtil.multiplica(brc4.get_valorRateio(), 100d, 2)), 13, '0');
			/* [150 - 175] zeros*/
			line += "00000000000000000000000000";
			/* [176 - 177] */
			line += StringUtil.rpad("", 2, ' ');
			// [178 - 216] Instruções 1
			line += StringUtil.rpad("", 39, '0');
			/* [217 - 218]*/
			line += StringUtil.rpad("", 2, ' ');
			// [219 - 257] Instruções 2
			line += StringUtil.rpad("", 39, '0');
			/* [258 - 382] brancos */
			line += StringUtil.rpad("", 125, ' ');
			/* [383 - 383] */
			line += StringUtil.lpad("", 1, 'I');
			/* [384 - 385] */
			line += StringUtil.lpad(contaDv, 2, '0');
			/* [386 - 394] */
			line += StringUtil.rpad("", 9, ' ');
			/* [395 - 400] */
			line += StringUtil.lpad(String.valueOf(registro), 6, '0');
			return line;
		}
		return line;
	}
	
	/**
	 * Reports true without any check.
	 */
	@Override
	public boolean validaRemessaRateio() {
		return true;
	}
	
	
	/**
	 * Finds the enrollment-type (MATRICULA) transactions linked to the boleto and collects their
	 * physical-unit ids. It loads those units and queries the split accounts, percentages and
	 * receiver codes configured for the first unit. Any exception is printed and yields null,
	 * which linhaRateio treats as no split. This includes an empty unit list, where get(0) throws.
	 */
	public ArrayList<BoletoRateioConta> findRateiosByBoleto(BoletoRemessa boleto) {

		Transaction trxx = null;
		boolean closeConnection = true;

		try {

			BoletoManager om = ObjectManagerServerCache.getInstance().getInstance(BoletoManager.class);
			Transacao t = new Transacao();
			t.setIdBoletoAtivo(boleto.getIdBoleto());
			t.setTipoReferencia(Transacao.MATRICULA);
			ArrayList<Transacao> ts = om.findByOthersFields(t, null);

			String idsUf = StringUtil.commafyIds(ts, "idUnidadeFisica");
			// The unit ids are placed directly into an IN clause of the where text.
			String where = " uf.id_unidade_fisica in (" + idsUf + ")  ";
			ArrayList<UnidadeFisica> ufs = om.findByOthersFields(new UnidadeFisica(), null, where, null, null);
			UnidadeFisica uf = ufs.get(0);

			String query = ""
					+ "SELECT rc.agencia, rc.agencia_dv as dv_agencia, rc.conta, rc.conta_dv as dv_conta, rpc.percentual, p.nome titular, 1 qtd_dias_credito, rpc.codigo_receptor"
					+ " FROM tb_repasse_polo_conta rpc "
					+ " JOIN tb_repasse_conta rc ON rc.id_repasse_conta = rpc.id_repasse_conta"
					+ " JOIN tb_perfil p on p.id_perfil = rc.id_perfil"
					+ " WHERE rpc.id_unidade_fisica = '" + ufs.get(0).getIdUnidadeFisica() +"' ";

			// The selected columns, including percentual and codigo_receptor, are mapped onto
			// BoletoRateioConta rows.
			ArrayList<BoletoRateioConta> brcs = om.searchByQuery(query, BoletoRateioConta.class, null);
			
			return brcs;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} 

	}
	
	/**
	 * Builds the header record and takes the next sequence number, so it must run before any
	 * detail record.
	 */
	@Override
	public String header(Remessa remessa) {
		String line = "";
		MetodoRecebimento mr = (MetodoRecebimento) remessa.getMetodoRecebimento();

		line += "0";
		line += StringUtil.rpad("1REMESSA01COBRANCA", 25, ' ');
		line += "0";
		// The method's second sequence value is zero-padded to 12 digits in the header.
		line += StringUtil.lpad(mr.getSequencia2(), 12, '0');
		line += StringUtil.rpad("", 7, ' ');
		line += StringUtil.rpad(remessa.getNomeEmpresa(), 30, ' ');
		line += "033";
		line += StringUtil.rpad("BANCO REAL", 15, ' ');
		// Today's date is printed as ddMMyy.
		line += new SimpleDateFormat("ddMMyy").format(Calendar.getInstance().getTime());
		line += "01600BPI";
		line += StringUtil.rpad("", 286, ' ');
		registro++;
		line += StringUtil.lpad(String.valueOf(registro), 6, '0');

		return line;

	}

	/**
	 * Builds the trailer from the running count and total, and takes the last sequence number. The
	 * total is printed in cents, so 1234.56 becomes 123456, padded to 13 digits.
	 */
	@Override
	public String footer(Remessa remessa) {
		String line = "";

		line += "9";
		line += StringUtil.lpad(quantidade + "", 6, '0');
		line += StringUtil.lpad(String.valueOf((int) FinanceiroUtil.multiplica(valorTotal, 100d, 2)), 13, '0');
		line += StringUtil.rpad("", 374, ' ');
		registro++;
		line += StringUtil.lpad(String.valueOf(registro), 6, '0');

		return line;

	}

	
	
}

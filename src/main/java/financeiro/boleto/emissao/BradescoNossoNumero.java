/*
 * Generates the Bradesco nosso número and parses fixed-width return-file lines into dates,
 * amounts, status text and split-payment records. calculaNossoNumero joins the two-digit year held
 * in the receiving method's sequencia4 with a counter. That counter is either kept in sequencia5
 * and saved through the caller's transaction, or taken from BoletoSequencialGenerator. The parsers
 * read fixed character offsets. Several of them first pass the line through validaLinha, which
 * requires more than 320 characters and a non-blank occurrence code at 108–110. Amounts are stored
 * as cents with two implied decimals and fall back to zero when they cannot be parsed.
 */
package financeiro.boleto.emissao;

import base.beansutils.FinanceiroUtil;
import base.persistencia.tables.permissoes.Usuario;
import base.util.validate.Validate;

import financeiro.manager.BancoNossoNumero;
import financeiro.manager.MetodoRecebimentoManager;
import financeiro.manager.impl.boleto.sequencial.BoletoSequencialGenerator;
import financeiro.persistencia.tables.BoletoRateioRetorno;
import financeiro.persistencia.tables.MetodoRecebimento;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;

import jdaap.gui.components.data.DateUtil;

import swa.persistency.Transaction;
import swa.persistency.manager.ObjectManagerServerCache;

public class BradescoNossoNumero implements BancoNossoNumero {
	/**
	 * Shared by every instance and fetched from ObjectManagerServerCache on the first
	 * calculaNossoNumero call that finds it null.
	 */
	private static MetodoRecebimentoManager mrm;


	/**
	 * Always true, so callers treat the sequential generator as available for this bank.
	 */
	public boolean isGeneratorSequencialReady() {
		return true;
	}

	/**
	 * Synchronized so two calls on this instance cannot read and bump the same sequencia5 value.
	 * Example: sequencia4 "24" and sequencia5 "100000041" give sequencia5 "100000042" and the
	 * result "24100000042".
	 */
	public synchronized String calculaNossoNumero(MetodoRecebimento mr, Transaction trx, Usuario usuario) throws Exception {
		Integer id_metodo_recebimento = mr.getIdMetodoRecebimento();

		// obtem o manager de metodo de recebimento pelo cache
		if ( mrm == null ) {
			mrm = ObjectManagerServerCache.getInstance().getInstance( MetodoRecebimentoManager.class );
		}

		String retorno = "";

		// Without the external generator, the record is reloaded by primary key inside trx, so the
		// counter is incremented from the freshly read record rather than the caller's copy.
		if ( !Validate.eq( mr.getUtilizarGeneratorSequencial(), 1 ) ) {

			mr = mrm.findByPrimaryKey( id_metodo_recebimento, trx, usuario );

		}


		// pega o ano de emissao do nosso numero
		int ano = Integer.parseInt( mr.sequencia4 );

		// sequencia4 holds the year without its century, so "24" becomes 2024. A non-numeric value
		// throws NumberFormatException out of this method.
		ano = ano + 2000;

		// pega o ano atual
		int anoAtual = Calendar.getInstance().get( Calendar.YEAR );

		// On the first call in a new year the counter restarts at 100000000 and sequencia4 becomes
		// the current year zero-padded to two digits, e.g. 2025 gives "25" and 2005 gives "05". In
		// the generator branch these changes stay on the in-memory mr and are not saved here.
		if ( ano != anoAtual ) {
			// reinicia o sequencial
			mr.sequencia5 = "100000000";
			anoAtual = anoAtual - 2000;
			String seq_ano = anoAtual + "";
			if ( seq_ano.length() == 1 ) {
				seq_ano = "0" + seq_ano;
			}
			mr.sequencia4 = seq_ano;
		}

		int seq = 0;

		// Local branch: increment sequencia5, persist mr through trx, then concatenate, so the
		// first number of a year ends in 100000001.
		if ( !Validate.eq( mr.getUtilizarGeneratorSequencial(), 1 ) ) {
			seq = Integer.parseInt( mr.sequencia5 );
			seq++;
			mr.sequencia5 = seq + "";
			trx.update( mr, usuario );
			retorno = mr.sequencia4 + seq;
		}
		else {
			// Generator branch: the sequence comes from BoletoSequencialGenerator keyed by the
			// receiving method id, and sequencia5 is not read.
			seq = BoletoSequencialGenerator.getInstance().getSequencial( mr.getIdMetodoRecebimento() );
			retorno = mr.sequencia4 + String.valueOf( seq );
		}
		return retorno;

	}

	/**
	 * Returns the nosso número (characters 134–145, trimmed) only for occurrence codes 02, 06, 15,
	 * 17 and 10. A null line, a short line or any other code gives null.
	 */
	public String getNossoNumeroLinhaRetorno(String linha) {
		if (linha != null && linha.length() > 126) {
			String motivoOcorrencia = linha.substring(108, 110);
			if (motivoOcorrencia.equals("02") || motivoOcorrencia.equals("06") || motivoOcorrencia.equals("15") || motivoOcorrencia.equals("17") || motivoOcorrencia.equals("10")) {
				return linha.substring(134, 145).trim();
			}
		}
		return null;
	}
	/**
	 * Looks at the two characters at 318–320: C6 or F6 map to an invalid entry and anything else
	 * to a confirmed one. Lines rejected by validaLinha yield "LINHA INVÁLIDA".
	 */
	public String getStatusRB(String linha){
		if (this.validaLinha(linha)){
			String status = linha.substring(318, 320);
			if (status.equals("C6")){
				return "ENTRADA INVÁLIDA";
			}else if (status.equals("F6")){
				return "ENTRADA INVÁLIDA";
			}else{
				return "ENTRADA CONFIRMADA" ;
			}
		}else{
			return "LINHA INVÁLIDA";
		}
	}
	/**
	 * The Calendar comes from getInstance, so the returned date carries the current time of day.
	 * Lines of 152 characters or fewer give null.
	 */
	public Date getDataVencimento(String linha) {
		if (this.validaLinha(linha)) {
			if (linha.length() > 152) {
				// data no formato DDMMAA, posições 147-152
				String data = linha.substring(146, 152);
				System.out.println("DATA TODA: " + data);
				String ano = data.substring(4, data.length());
				System.out.println("ano: " + ano);
				String mes = data.substring(2, 4);
				System.out.println("mes: " + mes);
				String dia = data.substring(0, 2);
				System.out.println("dia: " + dia);

				Calendar calendar = Calendar.getInstance();
				try {
					// The date is DDMMAA with "20" put in front of the year: "251224" gives 25 Dec
					// 2024. A parse failure returns null.
					calendar.set(Calendar.YEAR, new Integer(20 + ano).intValue());
					calendar.set(Calendar.MONTH, new Integer(mes).intValue() - 1);
					calendar.set(Calendar.DATE, new Integer(dia).intValue());
				}
				catch (Exception e) {
					return null;
				}
				System.out.println("DATA TODA: " + DateUtil.getSQLDate(calendar.getTime()));

				return DateUtil.getSQLDate(calendar.getTime());
			}
		}
		return null;
	}

	/**
	 * Reads the settlement date as DDMMAA at characters 295–301, the same way getDataVencimento
	 * reads its date.
	 */
	public Date getDataLiquidacao(String linha) {
		if (this.validaLinha(linha)) {
			if (linha.length() > 152) {
				String data = linha.substring(295, 301);
				String ano = data.substring(4, data.length());
				String mes = data.substring(2, 4);
				String dia = data.substring(0, 2);

				Calendar calendar = Calendar.getInstance();
				if (Validate.isNullOrEmpty(dia) && Validate.isNullOrEmpty(mes) && Validate.isNullOrEmpty(ano)) {
					return null;
				}
				// Blank or non-numeric fields make new Integer throw, so they return null here.
				try {
					calendar.set(Calendar.YEAR, new Integer(20 + ano).intValue());
					calendar.set(Calendar.MONTH, new Integer(mes).intValue() - 1);
					calendar.set(Calendar.DATE, new Integer(dia).intValue());
				}
				catch (Exception e) {
					return null;
				}
				// calendar2000 is 1 February 2000, because MONTH is zero-based, at the current
				// time of day. Any earlier date, such as "150100", is treated as absent and
				// returns null.
				Calendar calendar2000 = Calendar.getInstance();
				calendar2000.set(Calendar.YEAR, 2000);
				calendar2000.set(Calendar.MONTH, 1);
				calendar2000.set(Calendar.DATE, 1);
				if (DateUtil.getSQLDate(calendar.getTime()).before(calendar2000.getTime())) {
					return null;
				}

				return DateUtil.getSQLDate(calendar.getTime());
			}
		}
		return null;
	}

	/**
	 * Accepts the header only if it starts with "02RETORNO" and characters 76–79 are "237". A null
	 * header gives false, and a shorter header throws StringIndexOutOfBoundsException from
	 * substring.
	 */
	public boolean validaArquivoRetorno(String headerArquivo) {
		if (headerArquivo != null) {
			String identificacao = headerArquivo.substring(0, 9);
			if (identificacao.equals("02RETORNO")) {
				String numeroBanco = headerArquivo.substring(76, 79);
				if (numeroBanco.equals("237")) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Null, lines of 320 characters or fewer, and lines with a blank occurrence code give false.
	 * The parsers that call this rely on that length for their fixed offsets.
	 */
	public boolean validaLinha(String linha) {
		if (linha == null) {
			return false;
		}
		if (linha.length() > 320) {
			String motivoOcorrencia = linha.substring(108, 110);
			if (!motivoOcorrencia.trim().equals("")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Reads the payment date as DDMMAA at 110–116 and puts "20" in front of the year, e.g.
	 * "150324" becomes 15 March 2024. A parse failure gives null.
	 */
	public Date getDataPagamento(String linha) {
		if (this.validaLinha(linha)) {
			if (linha.length() > 116) {
				String data = linha.substring(110, 116);
				String dia = data.substring(0, 2);
				String mes = data.substring(2, 4);
				String ano = "20" + data.substring(4, data.length());
				if (Validate.isNullOrEmpty(dia) && Validate.isNullOrEmpty(mes) && Validate.isNullOrEmpty(ano)) {
					return null;
				}
				Calendar calendar = Calendar.getInstance();
				try {
					calendar.set(Calendar.YEAR, new Integer(ano).intValue());
					calendar.set(Calendar.MONTH, new Integer(mes).intValue() - 1);
					calendar.set(Calendar.DATE, new Integer(dia).intValue());
				}
				catch (Exception e) {
					return null;
				}
				return DateUtil.getSQLDate(calendar.getTime());
			}
		}
		return null;
	}

	/**
	 * The result depends on the occurrence code. For 02 it is the title value (152–165) minus the
	 * paid value (253–266), e.g. 100.00 − 95.00 = 5.00. For any other code it is the sum of the
	 * amounts at 240–253 and 227–240.
	 */
	public Double getValorDescontos(String linha) {
		if (this.validaLinha(linha)) {
			double desconto = 0;
			String motivoOcorrencia = linha.substring(108, 110);
			if (motivoOcorrencia.equals("02")) {
				String valorPago = linha.substring(253, 266);
				// Puts a decimal point before the last two digits, so "0000000012345" becomes
				// "00000000123.45", i.e. 123.45.
				valorPago = (valorPago.substring(0, valorPago.length() - 2) + "." + valorPago.substring(valorPago.length() - 2, valorPago.length()));

				// valor do titulo
				String valorTitulo = linha.substring(152, 165);
				valorTitulo = (valorTitulo.substring(0, valorTitulo.length() - 2) + "." + valorTitulo.substring(valorTitulo.length() - 2, valorTitulo.length()));

				Double value = null;
				Double valueTitulo = null;
				// If the dotted form fails to parse, a comma form is tried, and if that also fails
				// both values become 0, which makes the difference 0.
				try {
					value = new Double(valorPago);
					valueTitulo = new Double(valorTitulo);
				}
				catch (Exception e) {
					try {
						value = new Double(valorPago.replace('.', ','));
						valueTitulo = new Double(valorTitulo.replace('.', ','));
					}
					catch (Exception ex) {
						value = new Double("0");
						valueTitulo = new Double("0");
					}
				}
				desconto = FinanceiroUtil.subtrai(valueTitulo, value, 2);
			}
			else {
				String valor1 = linha.substring(240, 253);
				valor1 = (valor1.substring(0, valor1.length() - 2) + "." + valor1.substring(valor1.length() - 2, valor1.length()));

				String valor2 = linha.substring(227, 240);
				valor2 = (valor2.substring(0, valor2.length() - 2) + "." + valor2.substring(valor2.length() - 2, valor2.length()));

				Double value1 = null;
				Double value2 = null;
				try {
					value1 = new Double(valor1);
					value2 = new Double(valor2);
				}
				catch (Exception e) {
					try {
						value1 = new Double(valor1.replace('.', ','));
						value2 = new Double(valor2.replace('.', ','));
					}
					catch (Exception ex) {
						value1 = new Double("0");
						value2 = new Double("0");
					}
				}
				desconto = FinanceiroUtil.soma(value1, value2, 2);
			}
			// Clamped at zero, so a paid value above the title value reports no discount instead
			// of a negative one.
			if ( desconto < 0 ) {
				return new Double( 0 ).doubleValue();
			}
			return desconto;
		}
		return null;
	}

	/**
	 * Reads interest at characters 266–279 in cents. Unparsable text gives 0.0 rather than null.
	 */
	public Double getValorJuros(String linha) {
		if (this.validaLinha(linha)) {

			String valor = linha.substring(266, 279);
			valor = (valor.substring(0, valor.length() - 2) + "." + valor.substring(valor.length() - 2, valor.length()));

			Double value = null;
			try {
				value = new Double(valor);
			}
			catch (Exception e) {
				try {
					value = new Double(valor.replace('.', ','));
				}
				catch (Exception ex) {
					value = new Double("0");
				}
			}
			return value;
		}
		return null;
	}

	/**
	 * Always null for this bank, as is getValorTitulo.
	 */
	public Double getValorMulta(String linha) {
		return null;
	}

	/**
	 * Reads the paid amount at 253–266 with two implied decimals, e.g. "0000000015075" gives
	 * 150.75. Unparsable text falls back to 0.0.
	 */
	public Double getValorPago(String linha) {
		if (this.validaLinha(linha)) {
			String valor = linha.substring(253, 266);
			valor = (valor.substring(0, valor.length() - 2) + "." + valor.substring(valor.length() - 2, valor.length()));
			Double value = null;
			try {
				value = new Double(valor);
			}
			catch (Exception e) {
				try {
					value = new Double(valor.replace('.', ','));
				}
				catch (Exception ex) {
					value = new Double("0");
				}
			}
			return value;
		}
		return null;
	}

	/**
	 * Returns the trimmed field at 37–62 only for codes 06, 15 and 17, the same codes
	 * getMotivoOcorrencia reports as RECEBIMENTO.
	 */
	public String getCodigoControleCedente(String linha) {
		if (linha != null && linha.length() > 126) {
			String motivoOcorrencia = linha.substring(108, 110);
			if (motivoOcorrencia.equals("06") || motivoOcorrencia.equals("15") || motivoOcorrencia.equals("17")) {
				return linha.substring(37, 62).trim();
			}
		}
		return null;
	}

	/**
	 * Reads DDMMAA at 94–100 without calling validaLinha, so a null line throws
	 * NullPointerException. Parse failures print the stack trace and return null.
	 */
	public Date getDataProcessamentoBanco(String linha) {
		if (linha.length() > 100) {
			String data = linha.substring(94, 100).trim();
			String ano = data.substring(4, data.length());
			String mes = data.substring(2, 4);
			String dia = data.substring(0, 2);

			Calendar calendar = Calendar.getInstance();
			try {
				calendar.set(Calendar.YEAR, new Integer(20 + ano).intValue());
				calendar.set(Calendar.MONTH, new Integer(mes).intValue() - 1);
				calendar.set(Calendar.DATE, new Integer(dia).intValue());
			}
			catch (Exception e) {
				e.printStackTrace();
				return null;
			}

			return DateUtil.getSQLDate(calendar.getTime());
		}
		return null;
	}

	/**
	 * A null line or one of 126 characters or fewer gives an empty string. Code 03 appends the
	 * rejection reason, and codes not listed give OCORRENCIA_NAO_CADASTRADA.
	 */
	public String getMotivoOcorrencia(String linha) {
		if (linha != null && linha.length() > 126) {

			String motivoOcorrencia = linha.substring(108, 110);

			if ( motivoOcorrencia.equals( "06" ) || motivoOcorrencia.equals( "15" ) || motivoOcorrencia.equals( "17" ) ) {
				return RECEBIMENTO;
			}
			else if (("02").equals(motivoOcorrencia)) {
				return "Entrada Confirmada";
			}
			else if (("03").equals(motivoOcorrencia)) {
				String rejeitado = "Entrada Rejeitada ";

				rejeitado += getMotivoEntradaRejeitada(linha);

				return rejeitado;
			}
			else if (("09").equals(motivoOcorrencia)) {
				return "Baixado Auto. via Arquiv.";
			}
			else if (("10").equals(motivoOcorrencia)) {
				return "Baixado conforme inst. da agência";
			}
			else {
				return OCORRENCIA_NAO_CADASTRADA;
			}
		}
		return "";
	}

	/**
	 * Needs at least 328 characters. Putting "|" after each pair of the ten characters at 318–328
	 * stops a code from matching across two pairs: "1020" becomes "10|20|", which no longer
	 * contains "02". The first code in this if-chain that is present wins, so "08" and "02"
	 * together report the 02 text.
	 */
	public String getMotivoEntradaRejeitada(String linha) {
		String motivo = linha.substring(318, 328);
		motivo = motivo.replaceAll("(..)", "$1|");
		String motivoRej = "";
		if (motivo.contains("02")) {
			motivoRej = " | Código do registro detalhe inválido";
		}
		else if (motivo.contains("03")) {
			motivoRej = " | Código da ocorrência inválida";
		}
		else if (motivo.contains("04")) {
			motivoRej = " | Código de ocorrência não permitida para a carteira";
		}
		else if (motivo.contains("05")) {
			motivoRej = " | Código de ocorrência não numérico";
		}
		else if (motivo.contains("07")) {
			motivoRej = " | Agência/conta/Digito - Inválido";
		}
		else if (motivo.contains("08")) {
			motivoRej = " | Nosso número inválido";
		}
		else if (motivo.contains("09")) {
			motivoRej = " | Nosso número duplicado";
		}
		else if (motivo.contains("10")) {
			motivoRej = " | Carteira inválida";
		}
		else if (motivo.contains("13")) {
			motivoRej = " | Identificação da emissão do bloqueto inválida";
		}
		else if (motivo.contains("16")) {
			motivoRej = " | Data de vencimento inválida";
		}
		else if (motivo.contains("18")) {
			motivoRej = " | Vencimento fora do prazo de operação";
		}
		else if (motivo.contains("20")) {
			motivoRej = " | Valor do Título inválido";
		}
		else if (motivo.contains("21")) {
			motivoRej = " | Espécie do Título inválida";
		}
		else if (motivo.contains("22")) {
			motivoRej = " | Espécie não permitida para a carteira";
		}
		else if (motivo.contains("24")) {
			motivoRej = " | Data de emissão inválida";
		}
		else if (motivo.contains("28")) {
			motivoRej = " | Código do desconto inválido";
		}
		else if (motivo.contains("38")) {
			motivoRej = " | Prazo para protesto inválido";
		}
		else if (motivo.contains("44")) {
			motivoRej = " | Agência Cedente não prevista";
		}
		else if (motivo.contains("45")) {
			motivoRej = " | Nome do sacado não informado";
		}
		else if (motivo.contains("46")) {
			motivoRej = " | Tipo/número de inscrição do sacado inválidos";
		}
		else if (motivo.contains("47")) {
			motivoRej = " | Endereço do sacado não informado";
		}
		else if (motivo.contains("48")) {
			motivoRej = " | CEP Inválido";
		}
		else if (motivo.contains("50")) {
			motivoRej = " | CEP irregular - Banco Correspondente";
		}
		else {
			motivoRej = " | Outros";
		}

		// The trimmed nosso número at 134–145 is appended to every reason, including "Outros".
		motivoRej += " Boleto = " + linha.substring(134, 145).trim();

		return motivoRej;
	}

	public Double getValorTitulo(String linha) {
		return null;
	}

	/**
	 * Parses a line starting with "3" into up to three BoletoRateioRetorno entries that share the
	 * nosso número at 17–28. Null or other record types, a code other than 38 at 158–160, or an
	 * all-zero nosso número give an empty list. A "3" line shorter than 400 characters gives null.
	 */
	public java.util.ArrayList<BoletoRateioRetorno> getRateioLinhaRetorno(String linha) {

		ArrayList<BoletoRateioRetorno> rateios = new ArrayList<BoletoRateioRetorno>();
		if (linha != null && linha.startsWith("3")) {
			if (linha.length() >= 400) {

				String nossoNumero = linha.substring(17, 28);

				String motivoOcorrenciaRateio = linha.substring(158, 160);
				if (!"38".equals(motivoOcorrenciaRateio)) {
					return rateios;
				}

				// não são rateios
				if (nossoNumero.replaceAll("0", "").trim().isEmpty()) {
					return rateios;
				}

				// DADOS DO TITULAR 1
				String motivoOcorrencia = linha.substring(43, 46);

				if (!"237".equals(motivoOcorrencia)) {
					return rateios;
				}

				String strValor = linha.substring(65, 80);
				String titular = linha.substring(80, 120);
				String conta = linha.substring(52, 64);

				// An all-zero or blank account ends parsing, so no later titular is read once one
				// is empty.
				if (conta.replaceAll("0", "").trim().isEmpty()) {
					return rateios;
				}

				BoletoRateioRetorno rateio1 = new BoletoRateioRetorno();
				rateio1.setNossoNumero(nossoNumero);
				rateio1.setTitular(titular);
				rateio1.setConta(conta);
				strValor = (strValor.substring(0, strValor.length() - 2) + "." + strValor.substring(strValor.length() - 2, strValor.length()));

				Double value = null;
				try {
					value = new Double(strValor);
				}
				catch (Exception e) {
					try {
						value = new Double(strValor.replace('.', ','));
					}
					catch (Exception ex) {
						value = new Double("0");
					}
				}
				rateio1.setValor(value);
				rateios.add(rateio1);

				// DADOS DO TITULAR 2
				String motivoOcorrencia2 = linha.substring(160, 163);

				if (!"237".equals(motivoOcorrencia2)) {
					return rateios;
				}
				titular = linha.substring(197, 237);
				conta = linha.substring(169, 181);
				strValor = linha.substring(182, 197);

				if (conta.replaceAll("0", "").trim().isEmpty()) {
					return rateios;
				}

				BoletoRateioRetorno rateio2 = new BoletoRateioRetorno();
				rateio2.setNossoNumero(nossoNumero);
				rateio2.setTitular(titular);
				rateio2.setConta(conta);
				strValor = (strValor.substring(0, strValor.length() - 2) + "." + strValor.substring(strValor.length() - 2, strValor.length()));
				value = null;
				try {
					value = new Double(strValor);
				}
				catch (Exception e) {
					try {
						value = new Double(strValor.replace('.', ','));
					}
					catch (Exception ex) {
						value = new Double("0");
					}
				}
				rateio2.setValor(value);
				rateios.add(rateio2);

				// DADOS DO TITULAR 3
				titular = linha.substring(314, 354);
				conta = linha.substring(286, 298);
				strValor = linha.substring(299, 314);

				if (conta.replaceAll("0", "").trim().isEmpty()) {
					return rateios;
				}

				BoletoRateioRetorno rateio3 = new BoletoRateioRetorno();
				rateio3.setNossoNumero(nossoNumero);
				rateio3.setTitular(titular);
				rateio3.setConta(conta);
				strValor = (strValor.substring(0, strValor.length() - 2) + "." + strValor.substring(strValor.length() - 2, strValor.length()));
				value = null;
				try {
					value = new Double(strValor);
				}
				catch (Exception e) {
					try {
						value = new Double(strValor.replace('.', ','));
					}
					catch (Exception ex) {
						value = new Double("0");
					}
				}
				rateio3.setValor(value);
				rateios.add(rateio3);

				return rateios;

			}
			else {
				return null;
			}
		}
		else {
			return rateios;
		}
	}

}

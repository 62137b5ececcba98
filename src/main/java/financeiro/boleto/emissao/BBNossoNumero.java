/*
 * Implements the BancoNossoNumero contract for one bank: it issues the "nosso número" for a new
 * boleto and reads fields from that bank's return-file lines. calculaNossoNumero either consumes a
 * persisted counter on the MetodoRecebimento row or asks BoletoSequencialGenerator for the next
 * value, then prefixes the convênio code held in sequencia2. Every other method takes a single
 * return-file line and picks fixed columns based on the line length: exactly 240 characters is
 * read as CNAB-240, and anything else as CNAB-400. Dates are parsed from ddMMyy or ddMMyyyy text
 * into java.sql.Date, amounts from implied-two-decimal digit strings, and occurrence codes are
 * mapped to Portuguese descriptions.
 */
package financeiro.boleto.emissao;

import base.persistencia.tables.permissoes.Usuario;
import base.util.StringUtil;
import base.util.validate.Validate;

import financeiro.manager.BancoNossoNumero;
import financeiro.manager.MetodoRecebimentoManager;
import financeiro.manager.impl.boleto.sequencial.BoletoSequencialGenerator;
import financeiro.persistencia.tables.BoletoRateioRetorno;
import financeiro.persistencia.tables.MetodoRecebimento;

import java.math.BigInteger;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import jdaap.gui.components.data.DateUtil;

import swa.persistency.Transaction;
import swa.persistency.manager.ObjectManagerServerCache;

/**
 * The only state is the lazily built rejection-reason map, so one instance can be shared as long
 * as calculaNossoNumero keeps its locking.
 */
public class BBNossoNumero implements BancoNossoNumero {



	/**
	 * Filled on the first call to getMotivosComandoRecusado and reused by this instance
	 * afterwards.
	 */
	private HashMap<String, String> motivosComandoRecusado = null;



	/**
	 * Always reports the sequential generator as ready; nothing is checked.
	 */
	@Override
	public boolean isGeneratorSequencialReady() {
		
		return true;
	}


	/**
	 * Both this method and the shared MetodoRecebimentoManager are locked, so the
	 * read-increment-update of sequencia1 cannot interleave across callers or across instances
	 * that share the cached manager. Without this, two boletos could get the same number.
	 */
	@Override
	public synchronized String calculaNossoNumero(MetodoRecebimento mr,Transaction trx,Usuario usuario) throws Exception 
	{
		Integer id_metodo_recebimento = mr.idMetodoRecebimento;
		MetodoRecebimentoManager mrm = ObjectManagerServerCache.getInstance().getInstance(MetodoRecebimentoManager.class);
		String retorno = "";
		
		synchronized(mrm)
		{
			// On the stored-counter path the row is re-read inside the transaction, so the
			// increment starts from the persisted sequencia1 and not from a stale copy held by the
			// caller.
			if (!Validate.eq(mr.getUtilizarGeneratorSequencial(), 1))
			{
				mr = mrm.findByPrimaryKey(id_metodo_recebimento,trx,usuario);
			}
						
			
			// The carteira check uses contains, not equality, so any carteira text holding "11",
			// "31" or "51" takes the zero-filled branch. No sequence value is consumed on that
			// branch.
			if (!mr.getCarteira().contains("11") && !mr.getCarteira().contains("31")  && !mr.getCarteira().contains("51")  )
			{
				
				// A carteira containing "17", or a sequencia4 of "4", also yields the zero-filled
				// value unless sequencia4 is "019". For example, carteira "17" with sequencia4
				// "019" falls through and consumes a sequence value.
				if ((mr.getCarteira().contains("17") || mr.getSequencia4().equals("4") ) && !"019".equals(mr.getSequencia4()))
				{
					retorno = "00000000000000000";
				}
				else
				{
					long seq = 0;
					if (!Validate.eq(mr.getUtilizarGeneratorSequencial(), 1))
					{
						    // A null counter starts at 0, so the first number issued is 1.
						    // Non-numeric text throws NumberFormatException out of the method, and
						    // nothing is updated.
						    seq = mr.getSequencia1() == null?0:Long.parseLong(mr.sequencia1);
						
							seq+=1;
							mr.setSequencia1(seq+"");
							// The new counter is written through the caller's transaction, so it
							// only persists if that transaction commits.
							trx.update(mr,usuario);
					}
					else
					{
						// The external generator owns the counter on this path, and the
						// MetodoRecebimento row is not updated.
						seq = BoletoSequencialGenerator.getInstance().getSequencial(mr.getIdMetodoRecebimento());
					}
					String numConvenio = "";
					String nr = seq+"";
					
					// The convênio length decides how far the sequence is left-padded: 4 digits
					// pad to 7 and 6 digits pad to 5, both giving 11 characters, while 7 digits
					// pad to 10, giving 17. For example, convênio "1234" and seq 42 give "1234" +
					// "0000042" = "12340000042".
					if (mr.getSequencia2() != null && mr.getSequencia2().length() == 4)
					{
					    numConvenio = mr.getSequencia2();
					    nr = StringUtil.lpad(nr, 7,'0');
					}
					else if (mr.getSequencia2() != null && mr.getSequencia2().length() == 6)
					{
					    numConvenio = mr.getSequencia2();
					    nr = StringUtil.lpad(nr, 5,'0');
					}
					else if (mr.getSequencia2() != null && mr.getSequencia2().length() == 7)
					{
					    numConvenio = mr.getSequencia2();
					    nr = StringUtil.lpad(nr, 10,'0');
					}
					// When sequencia2 is null or has any other length, numConvenio stays empty and
					// the bare, unpadded sequence is returned.
					retorno = numConvenio+nr;
				}
			}
			else
			{
				retorno = "00000000000000000";
			}
		}
		return retorno;
	}

	/**
	 * Returns null for a null line or one of 126 characters or fewer.
	 */
	@Override
	public String getNossoNumeroLinhaRetorno(String linha) {

		if (linha != null && linha.length() == 240)
		{
			// On CNAB-240 lines the trimmed text is returned as is, keeping leading zeros. It is
			// not parsed as a number, so non-numeric text is also returned.
			return linha.substring(37, 57).trim();
		}
		else if (linha != null && linha.length() > 126)
		{
			// On CNAB-400 lines the carteira at columns 106-107 selects the slice that holds the
			// number.
			String carteira = linha.substring(106, 108).trim();
		
			// Carteira 17 on a line starting with "7" reads 17 characters at 63-79. Round-tripping
			// through BigInteger strips leading zeros, so "00000000012345678" becomes "12345678".
			if (carteira.equals("17") && linha.startsWith("7"))
			{
				String nn = linha.substring(63, 80).trim();
				
				
				try
				{
					return (new BigInteger(nn).toString()); 
				}
				catch(Exception e)
				{
					return null;
				}
			}
			else if (carteira != null && (carteira.equals("18") || carteira.equals("17")))
			{
				String nn = linha.substring(62, 73).trim();
				
				try
				{
					return (new BigInteger(nn).toString()); 
				}
				catch(Exception e)
				{
					return null;
				}
			}
			else
			{
				// Every other carteira uses the same 63-79 slice as the first case. Any slice that
				// BigInteger cannot parse yields null.
				String nn = linha.substring(63,80).trim();
				
				try
				{
					return (new BigInteger(nn).toString());
				}
				catch(Exception e)
				{
					return null;
				}
				
			}
		}
		else
		{	
			return null;
		}

	}

	/**
	 * Accepts a header only when the bank-number field holds "001". That field is at columns 0-2
	 * in a 240-character header, and at 76-78 in a header of at least 79 characters that starts
	 * with "02RETORNO". Null and any other shape return false.
	 */
	@Override
	public boolean validaArquivoRetorno(String headerArquivo) {

		if (headerArquivo != null)
		{
			if (headerArquivo.length() == 240)
			{
				// Verifica número do banco
				String numeroBanco = headerArquivo.substring(0,3);
				if (numeroBanco.equals("001"))
					return true;
			}
			else if (headerArquivo.length() >= 79)
			{
				// Verifica identificacao
				String identificacao = headerArquivo.substring(0,9);
				if (identificacao.equals("02RETORNO"))
				{
					// Verifica número do banco
					String numeroBanco = headerArquivo.substring(76, 79);
					if (numeroBanco.equals("001"))
						return true;
		
				}
			}
		}

		return false;
	}

	/**
	 * Expects a non-null line. Lines of 116 characters or fewer return null.
	 */
	@Override
	public Date getDataPagamento(String linha) {

		// liquidacao
		if (linha.length() > 116)
		{
		
			String data = null;
			String ano = "";
			if (linha.length() == 240)
			{
				// Retorno CNAB-240
				data = linha.substring(137,145);
			}
			else
			{	
				// Retorno CNAB-400
				data = linha.substring(110,116);
				// CNAB-400 stores only two year digits, so "20" is prepended. For example,
				// "150324" gives day 15, month 03 and year "2024".
				ano = "20";
			}

			String dia =  data.substring(0,2);
			String mes =  data.substring(2,4);
			ano += data.substring(4,data.length()); 



			// The calendar starts from the current instant, so the time-of-day fields are kept.
			// Calendar is lenient by default, so an out-of-range day such as 32 rolls into the
			// next month; only non-numeric text reaches the catch.
			Calendar calendar = Calendar.getInstance();
			try
			{
				calendar.set(Calendar.YEAR, (new Integer(ano)).intValue());
				// Calendar months are zero-based, so month 03 is set as 2.
				calendar.set(Calendar.MONTH, (new Integer(mes)).intValue() - 1);
				calendar.set(Calendar.DAY_OF_MONTH, (new Integer(dia)).intValue());
			}
			catch (Exception e)
			{
				// If a field fails to parse, no date is returned.
				e.printStackTrace();
				return null;
			}

			return DateUtil.getSQLDate(calendar.getTime());
		}
		return null;
	}

	/**
	 * Reads the credit date as ddMMyy at columns 175-180 and logs both the whole line and the date
	 * to standard output.
	 */
	@Override
	public Date getDataLiquidacao(String linha) {
		if (linha.length() > 152)
		{
			System.out.println("data: " +  linha );
			String data = linha.substring(175,181);
			// An all-zero field means there is no settlement date.
			if (data.equals("000000"))
				return null;
			System.out.println("DATA CREDITO: " +  data);
			// Unlike getDataVencimento, the year is not checked for length: the slice is always 6
			// characters, so this is always two digits.
			String ano =  data.substring(4,data.length()); 
			String mes =  data.substring(2,4);
			String dia =  data.substring(0,2);


			Calendar calendar = Calendar.getInstance();
			try
			{
				// 20 + ano is string concatenation, so "24" becomes "2024". A parse failure here
				// returns null.
				calendar.set(Calendar.YEAR, (new Integer(20+ ano)).intValue());
				calendar.set(Calendar.MONTH, (new Integer(mes)).intValue() - 1);
				calendar.set(Calendar.DAY_OF_MONTH, (new Integer(dia)).intValue());
			}
			catch (Exception e)
			{
				return null;
				
			}

			return DateUtil.getSQLDate(calendar.getTime());
		}
		return null;
	}

	/**
	 * Expects a non-null line longer than 116 characters. Otherwise it returns null.
	 */
	@Override
	public Date getDataVencimento(String linha) {
		if (linha.length() > 116)
		{
			// The 240 layout (segment T) stores ddMMyyyy at 73-81, the other ddMMyy at 146-152.
			String data = linha.length() == 240 ? linha.substring(73, 81) : linha.substring(146,152);
			// startsWith rather than equals lets an 8-character CNAB-240 date such as "00000000"
			// also count as absent.
			if (data.startsWith("000000"))
				return null;
			String dia =  data.substring(0,2);
			String mes =  data.substring(2,4);
			String ano =  data.substring(4,data.length()); 



			Calendar calendar = Calendar.getInstance();
			try
			{
				// Only a two-digit year gets 2000 added: "310124" gives 2024-01-31, while
				// "31012024" is used as is.
				calendar.set(Calendar.YEAR, (new Integer(ano)).intValue() + (ano.length() == 2 ? 2000 : 0));
				calendar.set(Calendar.MONTH, (new Integer(mes)).intValue() - 1);
				calendar.set(Calendar.DAY_OF_MONTH, (new Integer(dia)).intValue());
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return null;
			}

			return DateUtil.getSQLDate(calendar.getTime());

		}

		return null;
	}

	/**
	 * Reads the discount amount, 15 digits at 32-46 for CNAB-240 or 13 digits at 240-252
	 * otherwise, with two implied decimals.
	 */
	@Override
	public Double getValorDescontos(String linha) {

		String valor = null;
		if (linha.length() == 240)
		{
			// Retorno CNAB-240
			valor = linha.substring(32, 47);
		}
		else
		{	
			// Retorno CNAB-400
			valor = linha.substring(240, 253);
		}

		// A decimal point is inserted before the last two digits. For example, "0000000012345"
		// becomes "00000000123.45", which parses to 123.45.
		valor = valor.substring(0,valor.length()-2) + "." + valor.substring(valor.length()-2,valor.length());


		Double value = null;
		try
		{
			value = new Double(valor);
		}
		catch (Exception e)
		{
			// If the dotted form does not parse, a comma form is tried, and when that fails too
			// the result is 0.0. A malformed field therefore reads as zero, not null.
			try
			{
				value = new Double(valor.replace('.',','));
			}
			catch (Exception ex)
			{
				value = new Double("0");
			}

		}
		return value;
	}

	/**
	 * Same parsing as getValorDescontos, using the interest field at 17-31 (CNAB-240) or 266-278
	 * (CNAB-400).
	 */
	@Override
	public Double getValorJuros(String linha) {
		String valor = null;
		if (linha.length() == 240)
		{
			// Retorno CNAB-240
			valor = linha.substring(17, 32);
		}
		else
		{	
			// Retorno CNAB-400
			valor = linha.substring(266, 279);
		}

		// Same two-decimal insertion: "0000000000250" becomes "00000000002.50", which is 2.5.
		valor = valor.substring(0,valor.length()-2) + "." + valor.substring(valor.length()-2,valor.length());


		Double value = null;
		try
		{
			value = new Double(valor);
		}
		catch (Exception e)
		{
			try
			{
				value = new Double(valor.replace('.',','));
			}
			catch (Exception ex)
			{
				value = new Double("0");
			}

		}
		return value;

	}

	/**
	 * Returns null for every line; no fine amount is read by this class.
	 */
	@Override
	public Double getValorMulta(String linha) {

		return null;
	}

	/**
	 * Same parsing as the other amount readers, using the paid-amount field at 77-91 (CNAB-240) or
	 * 253-265 (CNAB-400). A malformed field falls back to 0.0.
	 */
	@Override
	public Double getValorPago(String linha) {

		String valor = null;
		if (linha.length() == 240)
		{
			// Retorno CNAB-240
			valor = linha.substring(77, 92);
		}
		else
		{	
			// Retorno CNAB-400
			valor = linha.substring(253, 266);
		}

		valor = valor.substring(0,valor.length()-2) + "." + valor.substring(valor.length()-2,valor.length());


		Double value = null;
		try
		{
			value = new Double(valor);
		}
		catch (Exception e)
		{
			try
			{
				value = new Double(valor.replace('.',','));
			}
			catch (Exception ex)
			{
				value = new Double("0");
			}

		}
		return value;
	}

	/**
	 * Reads columns 152-164 for every line length, with no 240/400 branch. Amounts use two implied
	 * decimals and fall back to 0.0.
	 */
	@Override
	public Double getValorTitulo(String linha) {

		String valor = linha.substring(152, 165);

		valor = valor.substring(0,valor.length()-2) + "." + valor.substring(valor.length()-2,valor.length());


		Double value = null;
		try
		{
			value = new Double(valor);
		}
		catch (Exception e)
		{
			try
			{
				value = new Double(valor.replace('.',','));
			}
			catch (Exception ex)
			{
				value = new Double("0");
			}

		}
		return value;

	}

	/**
	 * CNAB-240 lines and null lines return null. CNAB-400 lines return the trimmed control code
	 * written by the issuer at columns 116-125.
	 */
	@Override
	public String getCodigoControleCedente(String linha) {

		if (linha != null)
		{
			if (linha.length() == 240)
			{
				// Retorno CNAB-240
				return null;
			}
			else
			{	
				// Retorno CNAB-400
				return linha.substring(116, 126).trim();
			}
		}
		else
		{
			return null;
		}

	}

	/**
	 * Parses the bank's processing date the same way as getDataPagamento: ddMMyyyy at 143-150 on
	 * CNAB-240 lines, or ddMMyy at 94-99 with "20" prepended otherwise. Parse failures are printed
	 * and return null.
	 */
	@Override
	public Date getDataProcessamentoBanco(String linha) {
		
		if (linha.length() > 116)
		{
		
			String data = null;
			String ano = "";
			
			if (linha.length() == 240)
			{
				// Retorno CNAB-240
				data = linha.substring(143,151);
			}
			else
			{	
				// Retorno CNAB-400
				data = linha.substring(94,100);
				ano = "20";
			}

			String dia =  data.substring(0,2);
			String mes =  data.substring(2,4);
			ano +=  data.substring(4,data.length()); 



			Calendar calendar = Calendar.getInstance();
			try
			{
				calendar.set(Calendar.YEAR, (new Integer(ano)).intValue());
				calendar.set(Calendar.MONTH, (new Integer(mes)).intValue() - 1);
				calendar.set(Calendar.DAY_OF_MONTH, (new Integer(dia)).intValue());
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return null;
			}

			return DateUtil.getSQLDate(calendar.getTime());
		}
		return null;

	}


	/**
	 * Null lines, lines of 126 characters or fewer and unlisted codes all return an empty string,
	 * never null.
	 */
	@Override
	public String getMotivoOcorrencia(String linha) 
	{
		if (linha!=null  && linha.length() > 126)
		{
    	
		
			String motivoOcorrencia = null;
        
			// The two-digit occurrence code is read from columns 15-16 on CNAB-240 lines and
			// 108-109 on CNAB-400 lines.
			if (linha.length() == 240)
			{
				// Retorno CNAB-240
				motivoOcorrencia = linha.substring(15, 17);
			}
			else
			{	
				// Retorno CNAB-400
				motivoOcorrencia = linha.substring(108, 110);
			}

			if (motivoOcorrencia.equals("02"))
				return "Confirmação de Entrada de Título";
			else if (motivoOcorrencia.equals("03"))
			{
				// The rejection reason is read from columns 86-87 whatever the layout. The lookup
				// returns null for an unlisted reason, which string concatenation turns into the
				// text "null".
				String motivo = linha.substring(86, 88);
				return "Comando recusado - " + getMotivosComandoRecusado(motivo);
			}
			else if (motivoOcorrencia.equals("05"))
				return RECEBIMENTO;  // Liquidação Sem Registro
			else if (motivoOcorrencia.equals("06"))
				return RECEBIMENTO;  // Liquidação Normal
			else if (motivoOcorrencia.equals("07"))
				return RECEBIMENTO;  // Liquidação por Conta
			else if (motivoOcorrencia.equals("08"))
				return RECEBIMENTO;  // Liquidação por Saldo
			else if (motivoOcorrencia.equals("09"))
				return "Liquidação em cartório";
			else if (motivoOcorrencia.equals("10"))
				return "Baixa Solicitada";
			else if (motivoOcorrencia.equals("11"))
				return "Títulos em Ser /constara somente do arquivo de existência de cobrança, fornecido mediante solicitação do cliente";
			else if (motivoOcorrencia.equals("12"))
				return "Abatimento Concedido";
			else if (motivoOcorrencia.equals("13"))
				return "Abatimento Cancelado";
			else if (motivoOcorrencia.equals("14"))
				return "Alteração de Vencimento do título";
			else if (motivoOcorrencia.equals("15"))
				return RECEBIMENTO;
			else if (motivoOcorrencia.equals("16"))
				return "Confirmação de alteração de juros de mora";
			else if (motivoOcorrencia.equals("19"))
				return "Confirmação de recebimento de instruções para protesto";
			else if (motivoOcorrencia.equals("20"))
				return "Debito em Conta";
			else if (motivoOcorrencia.equals("21"))
				return "Alteração do Nome do Sacado";
			else if (motivoOcorrencia.equals("22"))
				return "Alteração do Endereço do Sacado";
			else if (motivoOcorrencia.equals("23"))
				return "Indicação de encaminhamento a cartório";
			else if (motivoOcorrencia.equals("24"))
				return "Sustar Protesto";
			else if (motivoOcorrencia.equals("25"))
				return "Dispensar Juros de mora";
			else if (motivoOcorrencia.equals("28"))
				return "Manutenção de titulo vencido";
			else if (motivoOcorrencia.equals("31"))
				return "Conceder desconto";
			else if (motivoOcorrencia.equals("32"))
				return "Não conceder desconto";
			else if (motivoOcorrencia.equals("33"))
				return "Retificar desconto";
			else if (motivoOcorrencia.equals("34"))
				return "Alterar data para desconto";
			else if (motivoOcorrencia.equals("35"))
				return "obrar Multa";
			else if (motivoOcorrencia.equals("36"))
				return "Dispensar Multa";
			else if (motivoOcorrencia.equals("37"))
				return "Dispensar Indexador";
			else if (motivoOcorrencia.equals("38"))
				return "Dispensar prazo limite para recebimento";
			else if (motivoOcorrencia.equals("39"))
				return "Alterar prazo limite para recebimento";
			else if (motivoOcorrencia.equals("44"))
				return "Título pago com cheque devolvido";
			else if (motivoOcorrencia.equals("46"))
				return "Título pago com cheque, aguardando  compensação";
			else if (motivoOcorrencia.equals("72"))
				return "Alteração de tipo de cobrança(específico para  títulos das carteiras 11 e 17)";
			else if (motivoOcorrencia.equals("96"))
				return "Despesas de Protesto";
			else if (motivoOcorrencia.equals("97"))
				return "Despesas de Sustação de Protesto";
			else if (motivoOcorrencia.equals("98"))
				return "Debito de Custas Antecipadas";
		}
		
		return "";

	}

	/**
	 * Maps a two-digit rejection reason to its text and returns null for unknown codes. The map is
	 * built in full on the first call only.
	 */
	public String getMotivosComandoRecusado(String cod) 
	{

		if (this.motivosComandoRecusado == null)
		{
			this.motivosComandoRecusado = new HashMap<String, String>();


			this.motivosComandoRecusado.put("01", "identificação inválida");
			this.motivosComandoRecusado.put("02", "variação da carteira inválida");
			this.motivosComandoRecusado.put("03", "valor dos juros por um dia inválido");
			this.motivosComandoRecusado.put("04", "valor do desconto inválido");
			this.motivosComandoRecusado.put("05", "espécie de título inválida para carteira/variação");
			this.motivosComandoRecusado.put("06", "espécie de valor invariável inválido");
			this.motivosComandoRecusado.put("07", "prefixo da agência usuária inválido");
			this.motivosComandoRecusado.put("08", "valor do título/apólice inválido");
			this.motivosComandoRecusado.put("09", "data de vencimento inválida");
			this.motivosComandoRecusado.put("10", "fora do prazo/só admissível na carteira ");
			this.motivosComandoRecusado.put("11", "inexistência de margem para desconto");
			this.motivosComandoRecusado.put("12", "o banco não tem agência na praça do sacado");
			this.motivosComandoRecusado.put("13", "razões cadastrais");
			this.motivosComandoRecusado.put("14", "sacado interligado com o sacador");
			this.motivosComandoRecusado.put("15", "Titulo sacado contra órgão do Poder Público");
			this.motivosComandoRecusado.put("16", "Titulo preenchido de forma irregular ");
			this.motivosComandoRecusado.put("17", "Titulo rasurado");
			this.motivosComandoRecusado.put("18", "Endereço do sacado não localizado ou incompleto ");
			this.motivosComandoRecusado.put("19", "Código do cedente inválido ");
			this.motivosComandoRecusado.put("20", "Nome/endereço do cliente não informado (ECT)");
			this.motivosComandoRecusado.put("21", "Carteira inválida");
			this.motivosComandoRecusado.put("22", "Quantidade de valor variável inválida");
			this.motivosComandoRecusado.put("23", "Faixa nosso numero excedida");
			this.motivosComandoRecusado.put("24", "Valor do abatimento inválido");
			this.motivosComandoRecusado.put("25", "Novo número do título dado pelo cedente inválido (Seu número)");
			this.motivosComandoRecusado.put("26", "Valor do IOF de seguro inválido");
			this.motivosComandoRecusado.put("27", "Nome do sacado/cedente inválido");
			this.motivosComandoRecusado.put("28", "Data do novo vencimento inválida");
			this.motivosComandoRecusado.put("29", "Endereço não informado");
			this.motivosComandoRecusado.put("30", "Registro de título já liquidado (carteira 17 tipo 4)");
			this.motivosComandoRecusado.put("31", "Numero do borderô inválido");
			this.motivosComandoRecusado.put("32", "Nome da pessoa autorizada inválido");
			this.motivosComandoRecusado.put("33", "Nosso número já existente");
			this.motivosComandoRecusado.put("34", "Numero da prestação do contrato inválido");
			this.motivosComandoRecusado.put("35", "percentual de desconto inválido");
			this.motivosComandoRecusado.put("36", "Dias para fichamento de protesto inválido");
			this.motivosComandoRecusado.put("37", "Data de emissão do título inválida");
			this.motivosComandoRecusado.put("38", "Data do vencimento anterior à data da emissão do título");
			this.motivosComandoRecusado.put("39", "Comando de alteração indevido para a carteira");
			this.motivosComandoRecusado.put("40", "Tipo de moeda inválido");
			this.motivosComandoRecusado.put("41", "Abatimento não permitido");
			this.motivosComandoRecusado.put("42", "CEP/UF inválido/não compatíveis (ECT)");
			this.motivosComandoRecusado.put("43", "Código de unidade variável incompatível com a data de emissão do título");
			this.motivosComandoRecusado.put("44", "Dados para debito ao sacado inválidos");
			this.motivosComandoRecusado.put("45", "Carteira/variação encerrada");
			this.motivosComandoRecusado.put("46", "Convenio encerrado");
			this.motivosComandoRecusado.put("47", "Titulo tem valor diverso do informado");
			this.motivosComandoRecusado.put("48", "Motivo de baixa invalido para a carteira");
			this.motivosComandoRecusado.put("49", "Abatimento a cancelar não consta do título");
			this.motivosComandoRecusado.put("50", "Comando incompatível com a carteira");
			this.motivosComandoRecusado.put("51", "Código do convenente invalido");
			this.motivosComandoRecusado.put("52", "Abatimento igual ou maior que o valor do titulo");
			this.motivosComandoRecusado.put("53", "Titulo já se encontra na situação pretendida");
			this.motivosComandoRecusado.put("54", "Titulo fora do prazo admitido para a conta 1");
			this.motivosComandoRecusado.put("55", "Novo vencimento fora dos limites da carteira");
			this.motivosComandoRecusado.put("56", "Titulo não pertence ao convenente");
			this.motivosComandoRecusado.put("57", "Variação incompatível com a carteira");
			this.motivosComandoRecusado.put("58", "Impossível a variação única para a carteira indicada ");
			this.motivosComandoRecusado.put("59", "Titulo vencido em transferência para a carteira 51");
			this.motivosComandoRecusado.put("60", "Titulo com prazo superior a 179 dias em variação única para carteira 51");
			this.motivosComandoRecusado.put("61", "Titulo já foi fichado para protesto");
			this.motivosComandoRecusado.put("62", "Alteração da situação de debito inválida para o código de responsabilidade");
			this.motivosComandoRecusado.put("63", "DV do nosso número inválido");
			this.motivosComandoRecusado.put("64", "Titulo não passível de débito/baixa \u0096 situação anormal");
			this.motivosComandoRecusado.put("65", "Titulo com ordem de não protestar \u0096 não pode ser encaminhado a cartório");
			this.motivosComandoRecusado.put("66", "Número do documento do sacado (CNPJ/CPF) inválido");
			this.motivosComandoRecusado.put("67", "Titulo/carne rejeitado");
			this.motivosComandoRecusado.put("68", " Código/Data/Percentual de multa  inválido");
			this.motivosComandoRecusado.put("69", "Valor/Percentual de Juros Inválido");
			this.motivosComandoRecusado.put("70", "Título já se encontra isento de juros");
			this.motivosComandoRecusado.put("71", "Código de Juros Inválido");
			this.motivosComandoRecusado.put("72", "Prefixo da Ag. cobradora inválido");
			this.motivosComandoRecusado.put("73", "Numero do controle do participante inválido");
			this.motivosComandoRecusado.put("74", "Cliente não cadastrado no CIOPE (Desconto/Vendor)");
			this.motivosComandoRecusado.put("75", "Qtde. de dias do prazo limite p/ recebimento de título vencido inválido");
			this.motivosComandoRecusado.put("76", "Titulo excluído automaticamente por decurso de prazo CIOPE");
			this.motivosComandoRecusado.put("77", "Titulo vencido transferido para a conta 1 \u0096 Carteira vinculada");
			this.motivosComandoRecusado.put("84", "Título não localizado na existência/B");
			this.motivosComandoRecusado.put("80", "Nosso numero inválido");
			this.motivosComandoRecusado.put("81", "Data para concessão do desconto inválida");
			this.motivosComandoRecusado.put("82", "CEP do sacado inválido");
			this.motivosComandoRecusado.put("83", "Carteira/variação não localizada no cedente");
			// put replaces the earlier entry for "84", so this later text is the one returned.
			this.motivosComandoRecusado.put("84", "Titulo não localizado na existência");
			this.motivosComandoRecusado.put("99", "Outros motivos");


		}

		return this.motivosComandoRecusado.get(cod);

	}

	

	    /**
	     * Returns null for every line; this class provides no split (rateio) data.
	     */
	    @Override
	    public ArrayList<BoletoRateioRetorno> getRateioLinhaRetorno(String linha) {
	    	
		return null;
	    }
	
}

/*
 * Hands out a yearly "nosso número" for each payment method and reads single lines of the bank's
 * fixed-width return file. calculaNossoNumero reloads the method's record, increments its counter,
 * stores it through the caller's transaction and returns year plus counter. The parsing methods
 * each take one line and read fixed zero-based offsets. Most of them first check validaLinha, and
 * several branch on the two-digit occurrence code at offsets 108-109. Amounts carry two implied
 * decimals, and dates are DDMMAA with "20" put in front of the year.
 */
package financeiro.boleto.emissao;

import base.beansutils.FinanceiroUtil;
import base.persistencia.tables.permissoes.Usuario;

import financeiro.manager.BancoNossoNumero;
import financeiro.manager.MetodoRecebimentoManager;
import financeiro.persistencia.tables.BoletoRateioRetorno;
import financeiro.persistencia.tables.MetodoRecebimento;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;

import jdaap.gui.components.data.DateUtil;

import swa.persistency.Transaction;
import swa.persistency.manager.ObjectManagerServerCache;

public class UniprimeCentralNossoNumero implements BancoNossoNumero
{
	
	/**
	 * Fetched from the server cache on the first call and then shared by all instances. Its
	 * monitor puts sequence updates from different instances in order, which the method-level
	 * synchronized alone would not do.
	 */
	private static MetodoRecebimentoManager mrm;
	
	@Override
	public synchronized String calculaNossoNumero(MetodoRecebimento mr, Transaction trx,Usuario usuario) throws Exception
	{
		Integer id_metodo_recebimento = mr.getIdMetodoRecebimento();
		
		if( mrm == null )
		{
			mrm = ObjectManagerServerCache.getInstance().getInstance( MetodoRecebimentoManager.class );
		}
		String retorno = "";
		
		synchronized( mrm )
		{
			// Reloads the record by id inside the lock, so the increment starts from the stored
			// counter and not from the caller's copy.
			mr = mrm.findByPrimaryKey(id_metodo_recebimento,trx,null );
			
			// sequencia4 holds a two-digit year, so "24" becomes 2024 before it is compared with
			// the current calendar year.
			int ano = Integer.parseInt( mr.sequencia4 );
			ano += 2000;
			int a_ano = Calendar.getInstance().get( Calendar.YEAR );
			// a sequência reinicia a cada virada de ano
			if( ano != a_ano )
			{
				// On a year change the counter is set to 100000000, so the year's first number
				// uses 100000001. The year is stored as two digits with zero padding, e.g. 2005 ->
				// 5 -> "05".
				mr.sequencia5 = "100000000";
				a_ano -= 2000;
				String seq_ano = a_ano + "";
				if( seq_ano.length() == 1 )
				{
					seq_ano = "0" + seq_ano;
				}
				mr.sequencia4 = seq_ano;
			}
			
			// The counter is kept as a plain decimal string and written through trx before the
			// value is returned.
			int seq = Integer.parseInt( mr.sequencia5 );
			seq++;
			mr.sequencia5 = seq + "";
			trx.update( mr,usuario );
			
			// Year followed by counter, e.g. "24" + 100000001 gives "24100000001".
			retorno = mr.sequencia4 + "" + seq;
		}
		return retorno;
	}
	
	/**
	 * Gives the nosso número at offsets 134-144 only for occurrence codes 02, 06, 10, 15 and 17.
	 * Any other code, or a line shorter than 145 characters, gives null.
	 */
	@Override
	public String getNossoNumeroLinhaRetorno( String linha )
	{
		// Caso a linha não seja boa, nem olharemos para ela =)
		if( linha != null && linha.length() >= 145 )
		{
			String motivoOcorrencia = linha.substring( 108, 110 );
			
			if( motivoOcorrencia.equals( "02" ) || motivoOcorrencia.equals( "06" ) || motivoOcorrencia.equals( "15" ) || motivoOcorrencia.equals( "17" ) || motivoOcorrencia.equals( "10" ) )
			{
				return linha.substring( 134, 145 ).trim();
			}
		}
		
		return null;
	}
	
	/**
	 * Status code at offsets 318-319: C6 or F6 means invalid, and any other value counts as
	 * confirmed.
	 */
	public String getStatusRB( String linha ){
		
		if( validaLinha( linha ) )
		{
			
			String status = linha.substring(318, 320);
			
			if( status.equals("C6") ){
				return "ENTRADA INVÁLIDA";
			}
			else if( status.equals("F6") ){
				return "ENTRADA INVÁLIDA";
			}
			return "ENTRADA CONFIRMADA";
		}
	return "LINHA INVÁLIDA";

	}
	
	/**
	 * Due date at offsets 146-151, e.g. "150324" -> 2024-03-15. Any line that passes validaLinha
	 * is already longer than 152.
	 */
	@Override
	public Date getDataVencimento( String linha )
	{
		if( validaLinha( linha ) && linha.length() > 152 )
		{
			// data no formato DDMMAA
			String data = linha.substring( 146, 152 );
			
			System.out.println("DATA TODA: " +data);
			
			String ano = data.substring(4,data.length());
			System.out.println("ano: "+ano);
			String mes = data.substring( 2,4);
			System.out.println("mes: "+mes);
			String dia = data.substring( 0,2);
			System.out.println("dia: "+dia);
			Calendar calendar = Calendar.getInstance();
			// Calendar starts at now and is lenient. A non-numeric part gives null. Out-of-range
			// days or months roll over.
			try
			{
				calendar.set( Calendar.YEAR,new Integer( "20"+ano ) );
				calendar.set( Calendar.MONTH,(new Integer( mes ) - 1) );
				calendar.set( Calendar.DAY_OF_MONTH,new Integer( dia ) );
			}
			catch( Exception e )
			{
				return null;
			}
			System.out.println("DATA TODA: "+DateUtil.getSQLDate( calendar.getTime() ));
			
			
			return DateUtil.getSQLDate( calendar.getTime() );
					
		}
		
		return null;
	}
	
	/**
	 * Settlement date as DDMMAA at offsets 295-300, parsed the same way as the due date.
	 */
	@Override
	public Date getDataLiquidacao( String linha )
	{
		if( validaLinha( linha ) && linha.length() > 152 )
		{
			String data = linha.substring( 295,301 );
			String ano = data.substring( 4, data.length() );
			String mes = data.substring( 2,4 );
			String dia = data.substring( 0,2 );
	
			Calendar calendar = Calendar.getInstance();
			try
			{
				calendar.set( Calendar.YEAR,new Integer( "20"+ano ) );
				calendar.set( Calendar.MONTH,(new Integer( mes ) - 1) );
				calendar.set( Calendar.DAY_OF_MONTH,new Integer( dia ) );
			}
			catch( Exception e )
			{
				return null;
			}
			
			return DateUtil.getSQLDate( calendar.getTime() );
		}
		
		return null;
	}
	
	/**
	 * A header is accepted only when it starts with "02RETORNO" and has "099" at offsets 76-78.
	 */
	@Override
	public boolean validaArquivoRetorno( String headerArquivo )
	{
		
		if( headerArquivo != null )
		{
			String identificacao = headerArquivo.substring( 0,9 );
			
			if( identificacao.equals( "02RETORNO" ) )
			{
				String numeroBanco = headerArquivo.substring( 76,79 );
				if( numeroBanco.equals( "099" ) )
				{
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * A detail line counts as valid when it is longer than 320 characters and its occurrence code
	 * at 108-109 is not blank. Every parser that calls this can then read any offset up to 320
	 * without a further length check.
	 */
	public boolean validaLinha( String linha )
	{
		if( linha == null )
			return false;
		
		if( linha.length() > 320 )
		{
			String motivoOcorrencia = linha.substring( 108, 110 );
			if( !motivoOcorrencia.trim().equals( "" ) )
			{
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Payment date, read as DDMMAA right after the occurrence code.
	 */
	@Override
	public Date getDataPagamento( String linha )
	{
		if( validaLinha( linha ) && linha.length() > 116 )
		{
			String data = linha.substring( 110, 116 );
			String dia = data.substring( 0,2 );
			String mes = data.substring( 2,4 );
			String ano = "20" + data.substring( 4, data.length() );
			
			// TODO: dia igual a 0 acontece
			Calendar calendar = Calendar.getInstance();
			try
			{
				calendar.set( Calendar.YEAR,new Integer( ano ) );
				calendar.set( Calendar.MONTH,(new Integer( mes ) - 1) );
				// With the lenient calendar a day of 00 turns into the last day of the month
				// before, e.g. "000324" -> 2024-02-29.
				calendar.set( Calendar.DAY_OF_MONTH,new Integer( dia ) );
			}
			catch( Exception e )
			{
				return null;
			}
			
			return DateUtil.getSQLDate( calendar.getTime() );
		}
		
		return null;
	}
	
	/**
	 * For code 02 the discount is face value (152-164) minus amount paid (253-265). Any other code
	 * adds the fields at 240-252 and 227-239. A negative result is returned as 0.
	 */
	@Override
	public Double getValorDescontos( String linha )
	{
		if( validaLinha( linha ) )
		{
			double desconto = 0.0d;
			String motivoOcorrencia = linha.substring( 108, 110 );
			if( motivoOcorrencia.equals( "02" ) )
			{
				String valorPago = linha.substring( 253, 266 );
				// Puts a point before the last two digits, e.g. "0000000012345" ->
				// "00000000123.45" -> 123.45.
				valorPago = valorPago.substring( 0, valorPago.length() - 2 ) + "." + valorPago.substring( valorPago.length() - 2, valorPago.length() );
				
				String valorTitulo = linha.substring( 152, 165 );
				valorTitulo = valorTitulo.substring( 0, valorTitulo.length() - 2 ) + "." + valorTitulo.substring( valorTitulo.length() - 2, valorTitulo.length() );
				
				Double value = null;
				Double valueTitulo = null;
				
				try
				{
					value = new Double( valorPago );
					valueTitulo = new Double( valorTitulo );
				}
				catch( Exception e )
				{
					// When the first parse fails, a comma version is tried. If that also fails,
					// both amounts become 0, so one bad field zeroes the pair.
					try
					{
						value = new Double( valorPago.replace( '.', ',' ) );
						valueTitulo = new Double( valorTitulo.replace( '.', ',' ) );
					}
					catch( Exception ex )
					{
						value = new Double( "0" );
						valueTitulo = new Double( "0" );
					}
				}
				
				// desconto = valor do titulo - valor pago
				desconto = FinanceiroUtil.subtrai( valueTitulo, value, 2 );
			}
			else
			{
				// desconto = (valor desconto + valor abatimento)
				String valor1 = linha.substring( 240, 253 );
				valor1 = valor1.substring( 0, valor1.length() - 2 ) + "." + valor1.substring( valor1.length() - 2, valor1.length() );
				
				String valor2 = linha.substring( 227, 240 );
				valor2 = valor2.substring( 0, valor2.length() - 2 ) + "." + valor2.substring( valor2.length() - 2, valor2.length() );
				
				Double value1 = null;
				Double value2 = null;
				
				try
				{
					value1 = new Double( valor1 );
					value2 = new Double( valor2 );
				}
				catch( Exception e )
				{
					try
					{
						value1 = new Double( valor1.replace( '.', ',' ) );
						value2 = new Double( valor2.replace( '.', ',' ) );
					}
					catch( Exception ex )
					{
						value1 = new Double( "0" );
						value2 = new Double( "0" );
					}
				}
				
				desconto = FinanceiroUtil.soma( value1, value2, 2 );
			}
			
			// A face value below the amount paid would give a negative discount, so it is returned
			// as 0.
			if( desconto < 0 )
				return new Double( 0 );
			
			return desconto;
		}
		
		return null;
	}
	
	/**
	 * Interest at offsets 266-278 with two implied decimals. An unparseable field gives 0, and an
	 * invalid line gives null.
	 */
	@Override
	public Double getValorJuros( String linha )
	{
		if( validaLinha( linha ) )
		{
			String valor = linha.substring( 266, 279 );
			valor = valor.substring( 0, valor.length() - 2 ) + "." + valor.substring( valor.length() - 2, valor.length() );
			
			Double value = null;
			try
			{
				value = new Double( valor );
			}
			catch( Exception e )
			{
				try
				{
					value = new Double( valor.replace( '.', ',' ) );
				}
				catch( Exception ex )
				{
					value = new Double( "0" );
				}
			}
			
			return value;
		}
		
		return null;
	}
	
	/**
	 * Always null: no fine amount is read from the line.
	 */
	@Override
	public Double getValorMulta( String linha )
	{
		return null;
	}
	
	/**
	 * Amount paid from the same field, 253-265, that the code-02 discount uses.
	 */
	@Override
	public Double getValorPago( String linha )
	{
		if( validaLinha( linha ) )
		{
			String valor = linha.substring( 253, 266 );
			valor = valor.substring( 0, valor.length() - 2 ) + "." + valor.substring( valor.length() - 2, valor.length() );
			
			Double value = null;
			try
			{
				value = new Double( valor );
			}
			catch( Exception e )
			{
				try
				{
					value = new Double( valor.replace( '.', ',' ) );
				}
				catch( Exception ex )
				{
					value = new Double( "0" );
				}
			}
			
			return value;
		}
		
		return null;
	}
	
	/**
	 * Only codes 06, 15 and 17 return the text at offsets 37-61, trimmed. This checks only for a
	 * length over 126, not validaLinha.
	 */
	@Override
	public String getCodigoControleCedente( String linha )
	{
		if( linha != null && linha.length() > 126 )
		{
			String motivoOcorrencia = linha.substring( 108, 110 );
			
			if( motivoOcorrencia.equals( "06" ) || motivoOcorrencia.equals( "15" ) || motivoOcorrencia.equals( "17" ) )
			{
				return linha.substring( 37, 62 ).trim();
			}
		}
		
		return null;
	}
	
	@Override
	public Date getDataProcessamentoBanco( String linha )
	{
		// Processing date is DDMMAA at columns 95-100. A parse failure is printed and gives null.
		if( linha.length() > 100 )
		{
			String data = linha.substring( 94, 100 );
			String ano = data.substring( 4, data.length() );
			String mes = data.substring( 2,4 );
			String dia = data.substring( 0,2 );
			
			Calendar calendar = Calendar.getInstance();
			try
			{
				calendar.set( Calendar.YEAR,new Integer( "20"+ano ) );
				calendar.set( Calendar.MONTH,(new Integer( mes ) - 1) );
				calendar.set( Calendar.DAY_OF_MONTH,new Integer( dia ) );
			}
			catch( Exception e )
			{
				e.printStackTrace();
				return null;
			}
			
			return DateUtil.getSQLDate( calendar.getTime() );
		}
		
		return null;
	}
	
	/**
	 * Turns the occurrence code into text. RECEBIMENTO and OCORRENCIA_NAO_CADASTRADA come from the
	 * implemented interface, since this class declares neither one. A null line, or one of 126
	 * characters or fewer, gives an empty string.
	 */
	@Override
	public String getMotivoOcorrencia( String linha )
	{
		if( linha != null && linha.length() > 126 )
		{
			String motivoOcorrencia = linha.substring( 108, 110 );
			
			if( motivoOcorrencia.equals( "06" ) || motivoOcorrencia.equals( "15" ) || motivoOcorrencia.equals( "17" ) )
			{
				return RECEBIMENTO;
			}
			else if( "02".equals( motivoOcorrencia ) )
			{
				return "Entrada Confirmada";
			}
			else if( "03".equals( motivoOcorrencia ) )
			{
				String rejeitado = "Entrada Rejeitada ";
				// Reasons are added only when the line reaches 328 characters, because
				// getMotivoEntradaRejeitada reads up to offset 327.
				if( linha.length() >= 328 )
					rejeitado += getMotivoEntradaRejeitada( linha );
				return rejeitado;
			}
			else if( "09".equals( motivoOcorrencia ) )
			{
				return "Baixado Auto. via Arquiv.";
			}
			else if( "10".equals( motivoOcorrencia ) )
			{
				return "Baixado conforme inst. da agência";
			}
			
			return OCORRENCIA_NAO_CADASTRADA;
		}
		
		return "";
	}
	
	/**
	 * Splits offsets 318-327 into five two-character codes, each preceded by a space, e.g.
	 * "0816000000" -> " 08 16 00 00 00". The spaces mean contains can only match a whole code. The
	 * if-chain then picks the first code in this list's order, not in the line's: with 08 and 16
	 * both present, the result is "Nosso número inválido".
	 */
	public String getMotivoEntradaRejeitada( String linha )
	{
		String campo = linha.substring( 318, 328 );
		String motivo = "";
		for( int i = 0; i + 2 <= campo.length(); i += 2 )
		{
			motivo += " " + campo.substring( i, i + 2 );
		}
		String motivoRej = "";
		
		if( motivo.contains( "02" ) )
		{
			motivoRej = " | Código do registro detalhe inválido";
		}
		else if( motivo.contains( "03" ) )
		{
			motivoRej = " | Código da ocorrência inválida";
		}
		else if( motivo.contains( "04" ) )
		{
			motivoRej = " | Código de ocorrência não permitida para a carteira";
		}
		else if( motivo.contains( "05" ) )
		{
			motivoRej = " | Código de ocorrência não numérico";
		}
		else if( motivo.contains( "07" ) )
		{
			motivoRej = " | Agência/conta/Digito - Inválido";
		}
		else if( motivo.contains( "08" ) )
		{
			motivoRej = " | Nosso número inválido";
		}
		else if( motivo.contains( "09" ) )
		{
			motivoRej = " | Nosso número duplicado";
		}
		else if( motivo.contains( "10" ) )
		{
			motivoRej = " | Carteira inválida";
		}
		else if( motivo.contains( "13" ) )
		{
			motivoRej = " | Identificação da emissão do bloqueto inválida";
		}
		else if( motivo.contains( "16" ) )
		{
			motivoRej = " | Data de vencimento inválida";
		}
		else if( motivo.contains( "18" ) )
		{
			motivoRej = " | Vencimento fora do prazo de operação";
		}
		else if( motivo.contains( "20" ) )
		{
			motivoRej = " | Valor do Título inválido";
		}
		else if( motivo.contains( "21" ) )
		{
			motivoRej = " | Espécie do Título inválida";
		}
		else if( motivo.contains( "22" ) )
		{
			motivoRej = " | Espécie não permitida para a carteira";
		}
		else if( motivo.contains( "24" ) )
		{
			motivoRej = " | Data de emissão inválida";
		}
		else if( motivo.contains( "28" ) )
		{
			motivoRej = " | Código do desconto inválido";
		}
		else if( motivo.contains( "38" ) )
		{
			motivoRej = " | Prazo para protesto inválido";
		}
		else if( motivo.contains( "44" ) )
		{
			motivoRej = " | Agência Cedente não prevista";
		}
		else if( motivo.contains( "45" ) )
		{
			motivoRej = " | Nome do sacado não informado";
		}
		else if( motivo.contains( "46" ) )
		{
			motivoRej = " | Tipo/número de inscrição do sacado inválidos";
		}
		else if( motivo.contains( "47" ) )
		{
			motivoRej = " | Endereço do sacado não informado";
		}
		else if( motivo.contains( "48" ) )
		{
			motivoRej = " | CEP Inválido";
		}
		else if( motivo.contains( "50" ) )
		{
			motivoRej = " | CEP irregular - Banco Correspondente";
		}
		else
		{
			motivoRej = " | Outros";
		}
		
		// Appends the nosso número from offsets 134-144, the same field that
		// getNossoNumeroLinhaRetorno reads.
		motivoRej += " Boleto = " + linha.substring( 134, 145 ).trim();
		
		return motivoRej;
	}
	
	@Override
	public Double getValorTitulo( String linha )
	{
		return null;
	}
	
	/**
	 * A type "3" line of at least 400 characters yields up to three split entries. Each has a
	 * 12-character account, a 15-digit value with two implied decimals and a 40-character holder,
	 * in blocks that start at 52, 169 and 286, spaced 117 apart. A null or non-"3" line gives an
	 * empty list, and a shorter "3" line gives null.
	 */
	@Override
	public ArrayList<BoletoRateioRetorno> getRateioLinhaRetorno( String linha )
	{
		ArrayList<BoletoRateioRetorno> rateios = new ArrayList<BoletoRateioRetorno>(); 
		if( linha != null && linha.startsWith( "3" ) )
		{
			if( linha.length() >= 400 )
			{
				String nossoNumero = linha.substring( 17, 28 );
				// A field made only of zeros and spaces counts as empty. A blank nosso número
				// yields no entries.
				if( nossoNumero.replaceAll( "0" , "" ).trim().isEmpty() ){
					return rateios;
				}
				String titular = linha.substring( 80, 120 );
				String conta = linha.substring( 52, 64 );
				String strValor = linha.substring( 65, 80 );
				
				// Reading stops at the first blank account, so the entries are always contiguous
				// from the first block.
				if( conta.replaceAll( "0" , "" ).trim().isEmpty() ){
					return rateios;
				}
				
				BoletoRateioRetorno rateio1 = new BoletoRateioRetorno();
				
				rateio1.setNossoNumero( nossoNumero );
				rateio1.setTitular( titular );
				rateio1.setConta( conta );
				
				// E.g. "000000000012550" -> "0000000000125.50" -> 125.5.
				strValor = strValor.substring( 0, strValor.length() - 2 ) + "." + strValor.substring( strValor.length() - 2, strValor.length() );
				
				Double value = null;
				
				try
				{
					value = new Double( strValor );
				}
				catch( Exception e )
				{
					try
					{
						value = new Double( strValor.replace( '.', ',' ) );
					}
					catch( Exception ex )
					{
						value = new Double( "0" );
					}
				}
				
				rateio1.setValor( value );
				
				rateios.add( rateio1 );
				
				// The second block has the same layout, shifted 117 characters to the right.
				titular = linha.substring( 197, 237 );
				conta = linha.substring( 169, 181 );
				strValor = linha.substring( 182, 197 );
				
				if( conta.replaceAll( "0" , "" ).trim().isEmpty() ){
					return rateios;
				}
				
				BoletoRateioRetorno rateio2 = new BoletoRateioRetorno();
				
				rateio2.setNossoNumero( nossoNumero );
				rateio2.setTitular( titular );
				rateio2.setConta( conta );
				
				strValor = strValor.substring( 0, strValor.length() - 2 ) + "." + strValor.substring( strValor.length() - 2, strValor.length() );
				
				value = null;
				
				try
				{
					value = new Double( strValor );
				}
				catch( Exception e )
				{
					try
					{
						value = new Double( strValor.replace( '.', ',' ) );
					}
					catch( Exception ex )
					{
						value = new Double( "0" );
					}
				}
				
				rateio2.setValor( value );
				
				rateios.add( rateio2 ); 
				
				// The third and last block, starting at 286.
				titular = linha.substring( 314, 354 );
				conta = linha.substring( 286, 298 );
				strValor = linha.substring( 299, 314 );
				
				if( conta.replaceAll( "0" , "" ).trim().isEmpty() ){
					return rateios;
				}
				
				BoletoRateioRetorno rateio3 = new BoletoRateioRetorno();
				
				rateio3.setNossoNumero( nossoNumero );
				rateio3.setTitular( titular );
				rateio3.setConta( conta );
				
				strValor = strValor.substring( 0, strValor.length() - 2 ) + "." + strValor.substring( strValor.length() - 2, strValor.length() );
				
				value = null;
				
				try
				{
					value = new Double( strValor );
				}
				catch( Exception e )
				{
					try
					{
						value = new Double( strValor.replace( '.', ',' ) );
					}
					catch( Exception ex )
					{
						value = new Double( "0" );
					}
				}
				
				rateio3.setValor( value );
				
				rateios.add( rateio3 );  
			}
			else
			{
				return null;
			}
		}
		
		return rateios;
	}
	
	
}

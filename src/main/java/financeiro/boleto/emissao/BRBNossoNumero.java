/*
 * Gives out BRB nosso número values from a per-payment-method counter and reads fields from
 * fixed-width return-file lines by character position. Most field readers first call validaLinha,
 * which needs lines longer than 320 characters. Amounts use the last two digits as cents. Dates
 * are read as DDMMYYYY into a Calendar.
 */
package financeiro.boleto.emissao;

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

public class BRBNossoNumero implements BancoNossoNumero {
	/**
	 * Fetched on first use and then shared by all instances; it also serves as the lock that
	 * serialises counter increments.
	 */
	private static MetodoRecebimentoManager mrm;

	@Override
	public synchronized String calculaNossoNumero(MetodoRecebimento mr, Transaction tr, Usuario usuario)
	throws Exception 
	{
		Integer id_metodo_recebimento = mr.getIdMetodoRecebimento();
		
		if(mrm==null){
			mrm = ObjectManagerServerCache.getInstance().getInstance(MetodoRecebimentoManager.class);
		}
		
		String retorno = "";
		
		// Locking on the shared manager keeps other instances from incrementing at the same time.
		// The row is read again inside the transaction, so a stale sequencia5 in the caller's
		// object is not used.
		synchronized (mrm) {

			mr = mrm.findByPrimaryKey(id_metodo_recebimento, tr, null);
		    // A non-numeric or null sequencia5 throws here, before anything is written. Example:
		    // stored "41" becomes "42", and "42" is returned.
		    int seq = Integer.parseInt(mr.sequencia5);
		    
		    seq++;
		    
		    mr.sequencia5 = seq+"";
		    tr.update(mr, usuario);
			
		    retorno = seq+"";
		}
		
		return retorno;
	}

	@Override
	public String getNossoNumeroLinhaRetorno(String linha) {
		if(linha!=null && linha.length()>126){
			
			
			// Six characters starting at index 71. Parsing as an int removes leading zeros, so
			// "000123" gives "123"; a blank field throws NumberFormatException.
			String nn = linha.substring(71,77).trim();				
			return Integer.parseInt(nn)+"";			
		}

		return null;
	}
	
	public String getStatusRB(String linha) {
		
		String status = "";
		
		if(validaLinha(linha)){
					
			// Reads the two characters at 109–111 and tests "09", while validaLinha reads 108–110
			// and tests "9".
			String motivoOcorrencia = linha.substring(109,111);
			
			if(motivoOcorrencia.equals("09")){
				status = "ENTRADA INVÁLIDA";
			}else {
				status = "ENTRADA CONFIRMADA";
			}			
		}
		else{
			return "LINHA INVÁLIDA";
		}		
		
		return status;
	}

	@Override
	public Date getDataVencimento(String linha) {
		// A DDMMYYYY field ending at index 157. Calendar is lenient by default, so a day or month
		// out of range rolls forward instead of failing.
		if(validaLinha(linha) && linha.length()>152){
			// The date is read as two digits of day, two of month, then the year. The time of day
			// comes from Calendar.getInstance. If a field fails to parse, null is returned.
			String data = linha.substring(149,157);
			String ano = data.substring(4, data.length());
			String mes = data.substring(2, 4);
			String dia = data.substring(0, 2);
		
			Calendar calendar = Calendar.getInstance();
			
			try {
				calendar.set(Calendar.YEAR, new Integer(ano));
				calendar.set(Calendar.MONTH, (new Integer(mes))-1);
				calendar.set(Calendar.DATE, new Integer(dia));
			}
			catch (Exception e) {
				return null;
			}
						
			return DateUtil.getSQLDate(calendar.getTime());
		}
		return null;
	}

	@Override
	public boolean validaArquivoRetorno(String headerArquivo) {
		
		if(headerArquivo!=null){
			
			// The header must begin with "02RETORNO" and must hold "070" at positions 76–79. A
			// header shorter than 79 characters throws StringIndexOutOfBoundsException.
			String identificacao = headerArquivo.substring(0, 9);
			if(identificacao.equals("02RETORNO")){
				
				String numeroBanco = headerArquivo.substring(76, 79);
				if(numeroBanco.equals("070")){
					return true;
				}				
			}
		}
		
		return false;
	}
	
	public boolean validaLinha(String linha) {
		
		if(linha!=null && linha.length()>320){
		    			    			
    		String motivoOcorrencia = linha.substring(108,110);
    		// Trimming makes both "9 " and " 9" fail, along with lines of 320 characters or fewer.
    		if(motivoOcorrencia.trim().equals("9")){
    		    return false;
    		}
    		else{
    			return true;
    		}	
		}		
		return false;
	}

	
	@Override
	public Date getDataPagamento(String linha) {
		if(validaLinha(linha) && linha.length()>116){
			// The payment date is the eight characters at 110–118, as day, month, year.
			String data = linha.substring(110,118);
			
			String dia = data.substring(0,2);
			String mes = data.substring(2,4);
			String ano = data.substring(4,data.length());
			
		
			Calendar calendar = Calendar.getInstance();
			
			try {
				calendar.set(Calendar.YEAR, new Integer(ano));
				calendar.set(Calendar.MONTH, (new Integer(mes))-1);
				calendar.set(Calendar.DATE, new Integer(dia));
			}
			catch (Exception e) {
				// Unlike the other date readers, it prints the stack trace before returning null.
				e.printStackTrace();
				return null;
			}
						
			Date data2 = DateUtil.getSQLDate(calendar.getTime()); 
			
			return data2;
		}
		return null;
	}

	@Override
	public Date getDataLiquidacao(String linha) {
		if(validaLinha(linha) && linha.length()>152){
			// The settlement date is the eight characters at 299–307.
			String data = linha.substring(299,307);
			// An all-zero field means there is no settlement date.
			if (data.equals("00000000"))
				return null;
			
			String ano = data.substring(4, data.length());
			String mes = data.substring(2, 4);
			String dia = data.substring(0, 2);
		
			Calendar calendar = Calendar.getInstance();
			
			try {
				calendar.set(Calendar.YEAR, new Integer(ano));
				calendar.set(Calendar.MONTH, (new Integer(mes))-1);
				calendar.set(Calendar.DATE, new Integer(dia));
			}
			catch (Exception e) {
				// A parse failure here returns null.
				return null;
			}
						
			return DateUtil.getSQLDate(calendar.getTime()); 
		}
		return null;
	}

	@Override
	public Double getValorDescontos(String linha) {
		if(validaLinha(linha)){
		    // Discounts (244–257) and fees (270–283) are each read as 13 digits with implied cents
		    // and then added. If a part parses in neither form, it counts as 0.
		    String valor = linha.substring(244,257);
			
			// "0000000012345" becomes "00000000123.45", which is 123.45.
			valor = valor.substring(0, valor.length() - 2) + "." + valor.substring(valor.length() - 2, valor.length());
			Double value = null;
			try {
				value = new Double(valor);
			}
			catch (Exception e) {
				try {
					// Retried with a comma in place of the dot; if that also fails, the value
					// falls back to 0.
					value = new Double(valor.replace('.', ','));
				}
				catch (Exception e2) {
					value = new Double("0");
				}
			}
			
			//Valor Tarifas
			String valor2 = linha.substring(270,283);
			
			valor2 = valor2.substring(0, valor2.length() - 2) + "." + valor2.substring(valor2.length() - 2, valor2.length());
			Double value2 = null;
			try {
				value2 = new Double(valor2);
			}
			catch (Exception e) {
				try {
					value2 = new Double(valor2.replace('.', ','));
				}
				catch (Exception e2) {
					value2 = new Double("0");
				}
			}			
			return new Double(value.doubleValue() + value2.doubleValue());	
		}
		
		return null;
	}

	@Override
	public Double getValorJuros(String linha) {
		if(validaLinha(linha)){
		    // Fourteen characters at 205–219, so the interest field is one character wider than
		    // the other amounts.
		    String valor = linha.substring(205,219);
			
			valor = valor.substring(0, valor.length() - 2) + "." + valor.substring(valor.length() - 2, valor.length());
			Double value = null;
			try {
				value = new Double(valor);
			}
			catch (Exception e) {
				try {
					value = new Double(valor.replace('.', ','));
				}
				catch (Exception e2) {
					value = new Double("0");
				}
			}
			return value;	
		}
		
		return null;
	}

	@Override
	public Double getValorMulta(String linha) {
		if(validaLinha(linha)){
		    // The fine is read from 283–296, right after the fee field added in getValorDescontos.
		    String valor = linha.substring(283,296);
			
			valor = valor.substring(0, valor.length() - 2) + "." + valor.substring(valor.length() - 2, valor.length());
			Double value = null;
			try {
				value = new Double(valor);
			}
			catch (Exception e) {
				try {
					value = new Double(valor.replace('.', ','));
				}
				catch (Exception e2) {
					value = new Double("0");
				}
			}
			return value;
		}
		return null;
	}

	@Override
	public Double getValorPago(String linha) {
		if(validaLinha(linha)){
		    // The paid amount is read from 257–270, between the discount field and the fee field.
		    String valor = linha.substring(257,270);
			
			valor = valor.substring(0, valor.length() - 2) + "." + valor.substring(valor.length() - 2, valor.length());
			Double value = null;
			try {
				value = new Double(valor);
			}
			catch (Exception e) {
				try {
					value = new Double(valor.replace('.', ','));
				}
				catch (Exception e2) {
					value = new Double("0");
				}
			}
			return value;	
		}
		return null;
	}

	@Override
	public String getCodigoControleCedente(String linha) {
		
		if(linha!=null && linha.length()>126){
			// Lines with code "09" at 109–111 give null. Otherwise the trimmed 25 characters at
			// 38–63 are returned.
			String motivoOcorrencia = linha.substring(109,111);
			if(!motivoOcorrencia.equals("09")){
				return linha.substring(38, 63).trim();
			}
						
		}
		return null;
	}
	
	@Override
	public Date getDataProcessamentoBanco(String linha) {
		// Needs at least 387 characters. The trimmed field must still hold at least four
		// characters, or the substring calls throw.
		if(linha!=null && linha.length()>386){
			String data = linha.substring(379,387).trim();
			
			String ano = data.substring(4, data.length());
			String mes = data.substring(2, 4);
			String dia = data.substring(0, 2);
		
			Calendar calendar = Calendar.getInstance();
			
			try {
				calendar.set(Calendar.YEAR, new Integer(ano));
				calendar.set(Calendar.MONTH, (new Integer(mes))-1);
				calendar.set(Calendar.DATE, new Integer(dia));
			}
			catch (Exception e) {
				return null;
			}
						
			return DateUtil.getSQLDate(calendar.getTime());
		}
		return null;
	}

	@Override
	public Double getValorTitulo(String linha) {
		return null;
	}

	@Override
	public String getMotivoOcorrencia(String linha) {
		String motivoOcorrencia = "";
		
		// Only detail lines, whose first character is '1', are mapped. Other lines return the
		// empty string.
		if(linha!=null && linha.length()>126 && linha.charAt(0)=='1'){
			motivoOcorrencia = linha.substring(108,110);
			// Codes 05, 06, 15 and 16 all count as a receipt. Codes not listed here map to
			// OCORRENCIA_NAO_CADASTRADA.
			if(motivoOcorrencia.equals("06") || motivoOcorrencia.equals("05") || motivoOcorrencia.equals("15") || motivoOcorrencia.equals("16")){ 
				return RECEBIMENTO;
			}
			else if(motivoOcorrencia.equals("02")){
				return "Entrada de Título";
			}
			else if (motivoOcorrencia.equals("00")){
				return "Baixa por Devolução";
			}
			else if (motivoOcorrencia.equals("09")){
				return "Liquidação Rejeitada";
			}
			else{
				return OCORRENCIA_NAO_CADASTRADA;
			}
		}
		return motivoOcorrencia;
	}

	@Override
	public ArrayList<BoletoRateioRetorno> getRateioLinhaRetorno(String linha) {
		return null;
	}
}

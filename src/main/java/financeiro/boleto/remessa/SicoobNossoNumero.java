/*
 * Implements BancoNossoNumero for one bank. It issues the next "nosso número" from counters stored
 * on a MetodoRecebimento record, and it reads fields from lines of the bank's return files.
 * calculaNossoNumero reloads the record through a shared MetodoRecebimentoManager and returns a
 * two-digit year prefix plus a five-digit counter. It then writes the advanced counter back within
 * the caller's transaction. Most readers choose field positions by line length: lines under 250
 * characters use one layout and longer lines use another. Money fields are digit strings with two
 * implied decimals, and validaLinha decides which long lines count as detail records.
 */
package financeiro.boleto.remessa;

import base.beansutils.FinanceiroUtil;
import base.persistencia.tables.permissoes.Usuario;
import base.util.StringUtil;

import financeiro.manager.BancoNossoNumero;
import financeiro.manager.MetodoRecebimentoManager;
import financeiro.persistencia.tables.BoletoRateioRetorno;
import financeiro.persistencia.tables.MetodoRecebimento;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import jdaap.gui.components.data.DateUtil;

import swa.persistency.Transaction;
import swa.persistency.manager.ObjectManagerServerCache;

public class SicoobNossoNumero implements BancoNossoNumero {
	
	/**
	 * Shared by every instance and subclass, and fetched from the server cache the first time it
	 * is needed. It is also the lock that orders counter updates across all of them.
	 */
	protected static MetodoRecebimentoManager mrm;

	
	/**
	 * Only the id of the argument is used; the record is re-read under the lock. For example, if
	 * the stored year prefix differs from the current two-digit year, the method returns the new
	 * prefix plus "00001" and stores "00002". Otherwise, with a stored counter of "00037", it
	 * returns the prefix plus "00037" and stores "00038".
	 */
	@Override
	public synchronized String calculaNossoNumero(MetodoRecebimento mr, Transaction trx, Usuario usuario) throws Exception {					
		Integer id_metodo_recebimento = mr.getIdMetodoRecebimento();
		
		if (mrm == null){
			mrm = ObjectManagerServerCache.getInstance().getInstance(MetodoRecebimentoManager.class);
		}
		String retorno  = "";		
		// The method-level lock covers only this instance, so this block on the shared manager
		// also makes calls from other instances and subclasses take turns.
		synchronized (mrm) {
			// Reading inside the lock makes the counter reflect the last update rather than the
			// caller's possibly stale copy.
			mr = mrm.findByPrimaryKey(id_metodo_recebimento, trx, null);			
			Calendar anoAtual = Calendar.getInstance();
			String aa = new SimpleDateFormat("yy").format(anoAtual.getTime());
			// sequence restarts each year: the year prefix changes and numbering begins again at 1
			if (!aa.equals(mr.getSequencia4())) {
				mr.setSequencia4(aa);
				// Stores 2 because 1 is the number handed out by this call.
				mr.setSequencia5(StringUtil.lpad("2", 5, '0'));
				retorno = mr.sequencia4+ StringUtil.lpad("1", 5, '0');
			}
			else {
				retorno = mr.sequencia4+ mr.sequencia5;
				// A non-numeric stored counter makes parseInt throw, and the exception reaches the
				// caller before anything is written.
				int seq = Integer.parseInt(mr.sequencia5);
				seq++;				
				mr.sequencia5 = StringUtil.lpad(seq+"", 5, '0');
			}
			// The write happens inside the lock and under the caller's transaction, so the
			// advanced counter is stored only together with the caller's work.
			mrm.updateMetodoRecebimento(mr, trx, null);
		}
		return retorno;
	}
	
	@Override
	public String getNossoNumeroLinhaRetorno(String linha) {
		// Lines under 250 characters give characters 39-45, trimmed. Null and lines of 250 to 320
		// characters give null. Longer lines give characters 62-72 parsed as an integer, which
		// drops leading zeros: "00000012345" becomes "12345". Non-numeric text throws
		// NumberFormatException.
		if (linha == null || linha.length()>=250) {
			if (linha != null && linha.length()>320) return new Integer(linha.substring(62, 73)).toString(); else return null;
		}
		else return linha.substring(39, 46).trim();
	}
	
	@Override
	public boolean validaArquivoRetorno(String headerArquivo) {
		if (headerArquivo != null) {
			// A short header must start with bank code "756". A long header must start with
			// "02RETORNO" and carry "756" at characters 76-78.
			if (headerArquivo.length()<250) {
				String numeroBanco = headerArquivo.substring(0, 3);
				if (numeroBanco.equals("756")) return true; else return false;
			}
			else {
				String identificacao = headerArquivo.substring(0, 9);
				if (identificacao.equals("02RETORNO")) {
					String numeroBanco = headerArquivo.substring(76, 79);
					if (numeroBanco.equals("756")) return true; else return false;
				}
				else return false;
			}
		}
		else return false;
	}
	

	/**
	 * A line counts as a detail record only when it is longer than 399 characters and starts with
	 * "1".
	 */
	public boolean validaLinha(String linha) {
		if (linha != null && linha.length()>399) {
			String motivoOcorrencia = linha.substring(0, 1);
			if (motivoOcorrencia.equals("1")) return true; else return false;
		}
		else return false;
	}
	


	/**
	 * Short lines carry ddMMyyyy at 137-144. Long lines carry ddMMyy at 110-115, with 20 put
	 * before the year. The time of day is the current one. If a part is not numeric the error is
	 * printed and null is returned.
	 */
	@Override
	public java.sql.Date getDataPagamento(String linha) {
		// Lines of 116 characters or fewer give null.
		if (linha.length()>116) {
			String data = null;
			String ano="";
			if (linha.length()<250) {
				data = linha.substring(137, 145);		
			}
			else {
				data = linha.substring(110, 116);		
				ano = "20";
			}
			String dia = data.substring(0,2);		
			String mes = data.substring(2,4);		
			// The year is four digits on short lines and "20" plus two digits on long lines.
			ano = ano+data.substring(4,data.length());
			Calendar calendar = Calendar.getInstance();	
			try {
				calendar.set(Calendar.YEAR, new Integer(ano));
				calendar.set(Calendar.MONTH, new Integer(mes)-1);
				calendar.set(Calendar.DAY_OF_MONTH, new Integer(dia));
			}
			catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			return DateUtil.getSQLDate(calendar.getTime());
		}
		else return null;
	}
	
	
	@Override
	public java.sql.Date getDataLiquidacao(String linha) {
		// Only lines longer than 250 characters carry this date, ddMMyy at characters 295-300. All
		// zeros means no settlement date, so null is returned.
		if (linha.length()>250) {
			String data = linha.substring(295, 301);		
			if ("000000".equals(data)) {
				return null;
			}
			String ano = data.substring(4,data.length());
			String mes = data.substring(2,4);		
			String dia = data.substring(0,2);
			Calendar calendar = Calendar.getInstance();	
			try {
				// ano is a String, so 20+(ano) is string concatenation and yields "20" followed by
				// the two year digits. A parse failure returns null without printing.
				calendar.set(Calendar.YEAR, new Integer(20+(ano)));
				calendar.set(Calendar.MONTH, new Integer(mes)-1);
				calendar.set(Calendar.DAY_OF_MONTH, new Integer(dia));
			}
			catch (Exception e) {
				return null;
			}
			return DateUtil.getSQLDate(calendar.getTime());			
		}
		else return null;
	}	
	
	/**
	 * Reads ddMMyy at 146-151. A non-numeric part gives null.
	 */
	@Override
	public java.sql.Date getDataVencimento(String linha) {
		if (linha.length()>116) {
			String data = linha.substring(146, 152);					
			String ano = data.substring(4,data.length());
			String mes = data.substring(2,4);		
			String dia = data.substring(0,2);
			Calendar calendar = Calendar.getInstance();	
			try {
				// As in getDataLiquidacao, this concatenates "20" with the two-digit year.
				calendar.set(Calendar.YEAR, new Integer(20+(ano)));
				calendar.set(Calendar.MONTH, new Integer(mes)-1);
				calendar.set(Calendar.DAY_OF_MONTH, new Integer(dia));
			} catch (Exception e) {
				return null;
			}
			return DateUtil.getSQLDate(calendar.getTime());						
		}
		else return null;
	}
	
	
	/**
	 * Non-blank text at characters 318-327 of a detail line marks the entry as rejected.
	 */
	public String getStatusRB(String linha) {
		if (validaLinha(linha)) {
			String status = linha.substring(318, 328);
			if (!status.trim().equals("")) {
				return "ENTRADA INVÁLIDA";
			}	
			else return "ENTRADA CONFIRMADA";
		}
		else return "LINHA INVÁLIDA";
	}
		
	
	
	@Override
	public Double getValorDescontos(String linha) {
		String valor = null;
		// Short lines read characters 32-46. For example, "000000000012345" becomes
		// "0000000000123.45", which gives 123.45. If the dotted form does not parse, a comma form
		// is tried, and then the result is 0.
		if (linha.length() < 250) {
			valor = linha.substring(32, 47);		
			valor = valor.substring(0, valor.length()-2)+"."+valor.substring(valor.length()-2, valor.length());
			Double value = null;
			try {
				value = new Double(valor);
			}
			catch (Exception e) {
				try {
					value = new Double(valor.replace('.', ','));
				}catch (Exception ex) {
					value = new Double("0");
				}
			}
			return value;			
		}
		else {
			// Long lines that are not detail records give null.
			if (validaLinha(linha)) {
			  double desconto = 0d;

				String compe = linha.substring(126, 132);
				// When characters 126-131 contain "COMPE", the discount is the title value
				// (152-164) minus the amount paid (253-265); for example, 100.00 and 95.50 give
				// 4.50. Otherwise the fields at 227-239 and 240-252 are added.
				if (compe.contains("COMPE")){
					String valorPago = linha.substring(253, 266);
					valorPago = valorPago.substring(0, valorPago.length()-2)+"."+valorPago.substring(valorPago.length()-2, valorPago.length());
					String valorTitulo = linha.substring(152, 165);
					valorTitulo = valorTitulo.substring(0, valorTitulo.length()-2)+"."+valorTitulo.substring(valorTitulo.length()-2, valorTitulo.length());
					Double value = null;
					Double valueTitulo = null;
					try {
						value = new Double(valorPago);
						valueTitulo = new Double(valorTitulo);
					}
					catch (Exception e) {
						try {
							value = new Double(valorPago.replace('.', ','));
							valueTitulo = new Double(valorTitulo.replace('.', ','));
						}catch (Exception ex) {
							value = new Double("0");
							valueTitulo = new Double("0");
						}
					}
					
					desconto = FinanceiroUtil.subtrai(valueTitulo, value, 2);
				}else {
					String valor1 = linha.substring(240, 253);
					valor1 = valor1.substring(0, valor1.length()-2)+"."+valor1.substring(valor1.length()-2, valor1.length());
					String valor2 = linha.substring(227, 240);			
					valor2 = valor2.substring(0, valor2.length()-2)+"."+valor2.substring(valor2.length()-2, valor2.length());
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
						}catch (Exception ex) {
							value1 = new Double("0");
							value2 = new Double("0");
						}
					}	
					
					desconto = FinanceiroUtil.soma(value1, value2, 2);
				}
				// A negative result, such as a payment above the title value, is reported as 0.
				if(desconto<0)
					return new Double(0).doubleValue();
				else return desconto;
			}
			else return null;
		}
	}
	



	@Override
	public Double getValorJuros(String linha) {
		String valor = null;
		// Short lines read characters 17-31, and long lines read 266-278. Parsing uses the same
		// implied-decimal and fallback steps as getValorDescontos, and validaLinha is not checked.
		if (linha.length()<250) valor=linha.substring(17, 32); else valor=linha.substring(266, 279);
		valor = valor.substring(0, valor.length()-2)+"."+valor.substring(valor.length()-2, valor.length());
		Double value = null;
		try {
			value = new Double(valor);
		}
		catch (Exception e) {
			try {
				value = new Double(valor.replace('.', ','));
			}catch (Exception ex) {
				value = new Double("0");
			}
		}
		return value;
	}
	

	@Override
	public Double getValorMulta(String linha) {
		String valor = null;
		// On short lines this reads the same characters 17-31 as getValorJuros, so both return the
		// same amount; long lines read 279-291.
		if (linha.length()<250) valor=linha.substring(17, 32); else valor=linha.substring(279, 292);
		valor = valor.substring(0, valor.length()-2)+"."+valor.substring(valor.length()-2, valor.length());
		Double value = null;
		try {
			value = new Double(valor);
		}
		catch (Exception e) {
			try {
				value = new Double(valor.replace('.', ','));
			}catch (Exception ex) {
				value = new Double("0");
			}
		}
		return value;
	}
	

	@Override
	public Double getValorPago(String linha) {
		String valor = null;
		// The long-line field, characters 253-265, is the same paid amount that getValorDescontos
		// subtracts in its COMPE case.
		if (linha.length()<250) valor=linha.substring(77, 92); else valor=linha.substring(253, 266);
		valor = valor.substring(0, valor.length()-2)+"."+valor.substring(valor.length()-2, valor.length());
		
		
		
		Double value = null;
		try {
			value = new Double(valor);
		}
		catch (Exception e) {
			try {
				value = new Double(valor.replace('.', ','));
			}catch (Exception ex) {
				value = new Double("0");
			}
		}
		return value;
	}	
	

	@Override
	public String getCodigoControleCedente(String linha) {
		// Reads characters 60-72 whatever the line's length or layout.
		if (linha != null )
			return linha.substring(60, 73).trim();
		else
			return null;
	}

	/**
	 * This layout supplies no processing date, title value or split data, so these three readers
	 * return null.
	 */
	@Override
	public java.sql.Date getDataProcessamentoBanco(String linha) {
		return null;
	}

	@Override
	public Double getValorTitulo(String linha) {
		return null;
	}

	@Override
	public ArrayList<BoletoRateioRetorno> getRateioLinhaRetorno(String linha) {
		return null;
	}
	
	/**
	 * RECEBIMENTO and OCORRENCIA_NAO_CADASTRADA come from BancoNossoNumero. The table is rebuilt
	 * on every call, and codes 05, 06, 15 and 99 all map to RECEBIMENTO.
	 */
	@Override
	public String getMotivoOcorrencia(String linha) {
		Map<String, String> ocorrencia = new HashMap<String, String>();
		ocorrencia.put("02", "Confirmação Entrada Título");
		ocorrencia.put("03", "Comando Recusado");
		ocorrencia.put("04", "Transferência de Carteira - Entrada");
		ocorrencia.put("05", RECEBIMENTO);
		ocorrencia.put("06", RECEBIMENTO);		
		ocorrencia.put("09", "Baixa de Título");
		ocorrencia.put("10", "Baixa Solicitada");
		ocorrencia.put("11", "Títulos em Ser");
		ocorrencia.put("12", "Abatimento Concedido");
		ocorrencia.put("13", "Abatimento Cancelado");		
		ocorrencia.put("14", "Alteração de Vencimento");
		ocorrencia.put("15", RECEBIMENTO);			
		ocorrencia.put("19", "Confirmação Instrução Protesto");
		ocorrencia.put("20", "Débito em Conta");
		ocorrencia.put("21", "Alteração de nome do Sacado");		
		ocorrencia.put("22", "Alteração de endereço Sacado");		
		ocorrencia.put("23", "Encaminhado a Protesto");
		ocorrencia.put("24", "Sustar Protesto");
		ocorrencia.put("25", "Dispensar Juros");		
		ocorrencia.put("26", "Instrução Rejeitada");		
		ocorrencia.put("27", "Confirmação Alteração Dados");
		ocorrencia.put("28", "Manutenção Título Vencido");
		ocorrencia.put("30", "Alteração Dados Rejeitada");
		ocorrencia.put("48", "Transferência de Carteira/Modalidade Confirmada");
		ocorrencia.put("96", "Despesas de Protesto");
		ocorrencia.put("97", "Despesas de Sustação de Protesto");
		ocorrencia.put("98", "Despesas de Custas Antecipadas");
		
		String codigoMovimento = linha.substring(108, 110);
		// The code is always two characters here, so contains matches only "99".
		if ("99".contains(codigoMovimento)) return RECEBIMENTO;
		else {
			Set<String> key = ocorrencia.keySet();
			// This scan returns the same result as ocorrencia.get(codigoMovimento), falling back
			// to the not-registered label.
			for (String pk : key) {
				if (pk.equals(codigoMovimento)) {
					return ocorrencia.get(pk);	
				}
			}
			return OCORRENCIA_NAO_CADASTRADA;
		}
	}
}

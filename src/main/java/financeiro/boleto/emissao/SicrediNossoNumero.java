/*
 * Builds nosso número values from a MetodoRecebimento record and reads fields out of fixed-width
 * bank return-file lines. calculaNossoNumero keeps a two-digit year in sequencia4 and a counter in
 * sequencia5, or takes the counter from BoletoSequencialGenerator, and writes the record back
 * through the manager inside the caller's transaction. validaArquivoRetorno checks the file
 * header, and validaLinha gates most per-line getters. Money fields are 13-digit strings with two
 * implied decimals. Dates are read from fixed columns, either DDMMYY or yyyyMMdd.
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import jdaap.gui.components.data.DateUtil;

import swa.persistency.Transaction;
import swa.persistency.manager.ObjectManagerServerCache;

public class SicrediNossoNumero implements BancoNossoNumero{

	/**
	 * Shared by every instance and looked up from the server cache the first time
	 * calculaNossoNumero runs.
	 */
	private static MetodoRecebimentoManager mrm;
	
	public boolean isGeneratorSequencialReady() {
		return true;
	}
	
	public synchronized String calculaNossoNumero(MetodoRecebimento mr, Transaction trx, Usuario usuario)throws Exception{
		String retorno="";
		
		
		if (mrm == null)
			mrm = ObjectManagerServerCache.getInstance().getInstance(MetodoRecebimentoManager.class);
		
		// Without the sequential generator, the record is reloaded inside trx so the counter that
		// gets incremented is the stored one, not the caller's copy.
		if(!Validate.eq(mr.getUtilizarGeneratorSequencial(),1))
			mr = mrm.findByPrimaryKey(mr.getIdMetodoRecebimento(), trx, usuario);
		
		int seq = 0;
		
		// sequencia4 holds a two-digit year, so "24" becomes 2024.
		int ano = Integer.parseInt(mr.sequencia4);
		ano = 2000 + ano;
		
		int a_ano = Calendar.getInstance().get(Calendar.YEAR);
		
		boolean isAlterarMr = false;
		
		// On a year change the counter is reset and the year rewritten. For example, a 2025 call
		// with "24" stored sets sequencia4 to "25" and sequencia5 to "200000", so the counter path
		// then issues 200001.
		if (ano != a_ano){
			mr.sequencia5 = "200000";
			
			a_ano = a_ano - 2000;
			String seq_ano = a_ano + "";
			
			// Keeps the year two characters wide, so 2005 gives "05".
			if (seq_ano.length() == 1)
				seq_ano = "0" + seq_ano;
			
			mr.sequencia4 = seq_ano;
			isAlterarMr = true;
		}
		
		// Counter path: increment sequencia5 and persist it at once, so the next call in the same
		// transaction continues from it.
		if(!Validate.eq(mr.getUtilizarGeneratorSequencial(),1)){
			seq = Integer.parseInt(mr.sequencia5);
			seq++;
		
			mr.sequencia5 = seq + "";
		
			mrm.updateMetodoRecebimento(mr, trx, null);
		}
		else{
			// Generator path: the number comes from the generator for this method's id, and the
			// record is written only when the year was reset above.
			seq = BoletoSequencialGenerator.getInstance().getSequencial(mr.getIdMetodoRecebimento());
			
			if (isAlterarMr)
				mrm.updateMetodoRecebimento(mr, trx, null);
		}
		
		// Year and sequence are joined without padding, so "24" and 200001 give "24200001".
		retorno = mr.sequencia4 + seq;

		return retorno;
	}

	public String getMotivoOcorrencia(String linha) {
		// Occurrence code is at columns 108-109 and motive code at 318-319; a line shorter than
		// 320 throws here.
		String ocorrencia = linha.substring(108, 110);
		String motivoOcorrencia = linha.substring(318, 320);
		
		// Membership is tested with contains on these comma-separated strings, not by splitting
		// them.
		String recebimentos = "00, A8, H5, H6, H8, X1, X2, X3, X4, X5";
		
		String tarifas = "03, 04, 08, A9, B1, B2, B3, E1, F5 ";
		
		// Occurrences 02, 03 and 09 are decided before any motive-based classification. Any other
		// occurrence is classified by its motive alone.
		if("02".equals(ocorrencia))
			return "Entrada Confirmada";
		else if("03".equals(ocorrencia)){
			String erro = "Entrada Rejeitada - ";
			
			if("48".equals(motivoOcorrencia))
				erro += "CEP Invalido";
			else if("B8".equals(motivoOcorrencia))
				erro += "Percentual de multa inválido";
			else if("08".equals(motivoOcorrencia))
				erro += "Nosso número inválido";
			else if("09".equals(motivoOcorrencia))
				erro += "Nosso número duplicado";
			else if("16".equals(motivoOcorrencia))
				erro += "Data de vencimento inválida";
			else if("24".equals(motivoOcorrencia))
				erro += "Data de emissão inválida";
			else if("45".equals(motivoOcorrencia))
				erro += "Nome do pagador inválido";
			else if("47".equals(motivoOcorrencia))
				erro += "Endereço do pagador não informado";
			else if("63".equals(motivoOcorrencia))
				erro += "Entrada para título já cadastrado";
			
			return erro;
		}else if("09".equals(ocorrencia))
			return "Baixado automaticamente via arquivo";
		else if(recebimentos.contains(motivoOcorrencia))
			return RECEBIMENTO;
		else if(tarifas.contains(motivoOcorrencia))
			return TARIFA;
		else{
			// Motives outside both lists map to a few texts; anything else falls through to
			// OCORRENCIA_NAO_CADASTRADA.
			if("48".equals(motivoOcorrencia))
				return "CEP Invalido";
			else if("B8".equals(motivoOcorrencia))
				return "Percentual de multa inválido";
			else if("M2".equals(motivoOcorrencia))
				return "Rejeição do Pagador";
		}
		return OCORRENCIA_NAO_CADASTRADA;
	}

	public Date getDataVencimento(String linha) {
		return null;
	}

	public Double getValorTitulo(String linha) {
		return null;
	}

	public String getNossoNumeroLinhaRetorno(String linha) {
		// In effect this needs a length above 320. The nosso número is columns 47-54, trimmed.
		if ( linha != null && linha.length() > 56 && linha.length() > 320)
			return linha.substring(47, 55).trim();
		else return null;
	}

	public boolean validaArquivoRetorno(String headerArquivo) {
		if (headerArquivo != null){
			// The header must start with "02RETORNO" and carry "748" at columns 76-78. A header
			// shorter than 79 characters can throw instead of returning false.
			String identificacao = headerArquivo.substring(0, 9);
			if (identificacao.equals("02RETORNO")){
				String numeroBanco = headerArquivo.substring(76, 79);
				if (numeroBanco.equals("748"))
					return true;
				else return false;
			} return false;
		} return false;
	}

	public boolean validaLinha(String linha) {
		if (linha == null)
			return false;
		
		// Lines of 320 characters or fewer are rejected, as are lines whose motive is "B3" or
		// blank.
		if (linha.length() > 320){
			String motivoOcorrencia = linha.substring(318, 320);
			
			if (!motivoOcorrencia.equals("B3") && !motivoOcorrencia.trim().equals(""))
				return true;
		} return false; 
	}

	/**
	 * DDMMYY at 110-115 with "20" prefixed, e.g. "150324" gives 2024-03-15. A parse error gives
	 * null.
	 */
	public Date getDataPagamento(String linha) {
		if (validaLinha(linha)){
			// Needs more than 336 characters, although the date itself lies at 110-115.
			if (linha.length() > 336){
				String data = linha.substring(110, 116);
				String dia = data.substring(0, 2);
				String mes = data.substring(2, 4);
				String ano = data.substring(4, data.length());
				ano = "20" + ano;
				Calendar calendar = Calendar.getInstance();
				try{
					calendar.set(Calendar.YEAR, new Integer(ano));
					calendar.set(Calendar.MONTH, new Integer(mes) - 1);
					calendar.set(Calendar.DATE, new Integer(dia));
				}catch(Exception e){
					return null;
				}
				
				return DateUtil.getSQLDate(calendar.getTime());
			} return null;
		} return null;
	}

	public Date getDataLiquidacao(String linha) {
		if (validaLinha(linha)){
			// Liquidation date is yyyyMMdd at 328-335; here exactly 336 characters is enough.
			if (linha.length() >= 336){
				String data = linha.substring(328, 336);
				try{
					return DateUtil.getSQLDate(new SimpleDateFormat("yyyyMMdd").parse(data));
				}catch(Exception e){
					return null;
				}
			} return null;
		} return null;
	}

	public Double getValorDescontos(String linha) {
		if (validaLinha(linha)){
			double desconto = 0;
			String compe = linha.substring(126, 132);
			// If columns 126-131 contain "COMPE", the discount is the title value (152-164) minus
			// the amount paid (253-265). Otherwise it is the sum of the fields at 240-252 and
			// 227-239.
			if(compe.contains("COMPE")){
				String valorPago = linha.substring(253, 266);
				// Inserts the decimal point before the last two digits, so "0000000012345" becomes
				// "00000000123.45".
				valorPago = valorPago.substring(0, valorPago.length() - 2) + "." + valorPago.substring(valorPago.length() - 2, valorPago.length());
				
				String valorTitulo = linha.substring(152, 165);
				valorTitulo = valorTitulo.substring(0, valorTitulo.length() - 2) + "." + valorTitulo.substring(valorTitulo.length() - 2, valorTitulo.length());
				
				Double value = null;
				Double valueTitulo = null;
				try{
					value = new Double(valorPago);
					valueTitulo = new Double(valorTitulo);
				}catch(Exception e){
					// If the second parse also fails, both values become 0.
					try{
						value = new Double(valorPago.replace('.', ','));
						valueTitulo = new Double(valorTitulo.replace('.', ','));
					}catch(Exception ex){
						value = new Double("0");
						valueTitulo = new Double("0");
					}
				}
				// For example, a title of 100.00 paid with 95.50 gives 4.50.
				desconto = FinanceiroUtil.subtrai(valueTitulo, value, 2);
			}else{
				String valor1 = linha.substring(240, 253); 
				valor1 = valor1.substring(0, valor1.length() - 2) + "." + valor1.substring(valor1.length() - 2, valor1.length());
				
				String valor2 = linha.substring(227, 240);
				valor2 = valor2.substring(0, valor2.length() - 2) + "." + valor2.substring(valor2.length() - 2, valor2.length());
				
				Double value1 = null;
				Double value2 = null;
				try{
					value1 = new Double(valor1);
					value2 = new Double(valor2);
				}catch(Exception e){
					try{
						value1 = new Double(valor1.replace('.', ','));
						value2 = new Double(valor2.replace('.', ','));
					}catch(Exception ex){
						value1 = new Double("0");
						value2 = new Double("0");
					}
				}
				desconto = FinanceiroUtil.soma(value1, value2, 2);
			}
			
			// A negative result, such as a payment above the title value, is returned as 0.
			if (desconto < 0)
				return new Double(0);
				
			return desconto;
		} return null;
	}
	
	public Double getValorJuros(String linha) {
		if (validaLinha(linha)){
			// Interest is columns 266-278, with two implied decimals and the same zero fallback as
			// the other amounts.
			String valor = linha.substring(266, 279);
			valor = valor.substring(0, valor.length() - 2) + "." + valor.substring(valor.length() - 2, valor.length());
			
			Double value = null;
			try{
				value = new Double(valor);
			}catch(Exception e){
				try{
					value = new Double(valor.replace('.', ','));
				}catch(Exception ex){
					value = new Double("0");
				}
			}
			return value;
		} else return null;
	}

	public Double getValorMulta(String linha) {
		if (validaLinha(linha)){
			// Fine is columns 279-291.
			String valor = linha.substring(279, 292);
			valor = valor.substring(0, valor.length() - 2) + "." + valor.substring(valor.length() - 2, valor.length());
			
			Double value = null;
			try{
				value = new Double(valor);
			}catch(Exception e){
				try{
					value = new Double(valor.replace('.', ','));
				}catch(Exception ex){
					value = new Double("0");
				}
			}
			return value;
		} else return null;
	}

	public Double getValorPago(String linha) {
		if (validaLinha(linha)){
			// Amount paid is columns 253-265, the same field used for the discount in the COMPE
			// case.
			String valor = linha.substring(253, 266);
			valor = valor.substring(0, valor.length() - 2) + "." + valor.substring(valor.length() - 2, valor.length());
			
			Double value = null;
			try{
				value = new Double(valor);
			}catch(Exception e){
				try{
					value = new Double(valor.replace('.', ','));
				}catch(Exception ex){
					value = new Double("0");
				}
			}
			return value;
		}
		else return null;
	}

	public String getCodigoControleCedente(String linha) {
		return null;
	}

	public ArrayList<BoletoRateioRetorno> getRateioLinhaRetorno(String linha) {
		return null;
	}

	public Date getDataProcessamentoBanco(String linha) {
		// A null line yields DateUtil.getSQLDate() with no argument instead of null.
		if (linha == null)
			return DateUtil.getSQLDate();
		
		if (linha.length() > 100){
			String data = linha.substring(94, 102).trim();
			String ano = data.substring(4, data.length());
			String mes = data.substring(2, 4);
			String dia = data.substring(0, 2);
			Calendar calendar = Calendar.getInstance();
			
			try{
				calendar.set(Calendar.YEAR, new Integer(20 + ano));
				calendar.set(Calendar.MONTH, new Integer(mes)-1);
				calendar.set(Calendar.DATE, new Integer(dia));
			}catch(Exception e){
				// A non-numeric part prints the stack trace and gives null.
				e.printStackTrace();
				return null;
			}
			
			return DateUtil.getSQLDate(calendar.getTime());
		}
		else return null;
	}
	
	
}

/*
 * Reads one bank's 400-character return-file lines and hands out sequence numbers for a receiving
 * method. calculaNossoNumero reserves the next number from the stored sequencia1 of a
 * MetodoRecebimento. validaArquivoRetorno checks a header line. The remaining getters each cut one
 * fixed-position field out of a detail line and turn it into a String, Date or Double. The parsers
 * keep no state, so they can run in any order on the same line; only the sequence method writes to
 * the database, through MetodoRecebimentoManager.
 */
package financeiro.boleto.emissao;

import base.persistencia.tables.permissoes.Usuario;
import base.util.StringUtil;

import financeiro.manager.BancoNossoNumero;
import financeiro.manager.MetodoRecebimentoManager;
import financeiro.persistencia.tables.BoletoRateioRetorno;
import financeiro.persistencia.tables.MetodoRecebimento;

import java.math.BigInteger;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;

import jdaap.gui.components.data.DateUtil;

import swa.persistency.Transaction;
import swa.persistency.manager.ObjectManagerServerCache;

public class BanrisulNossoNumero implements BancoNossoNumero {

	/**
	 * Returns the current sequencia1 exactly as stored and saves the next one: with "00000041"
	 * stored, the caller gets "00000041" and the record is updated with StringUtil.lpad("42", 8,
	 * '0'). A non-numeric sequence makes Integer.parseInt throw before anything is updated, and
	 * the exception reaches the caller.
	 */
	@Override
	public synchronized String calculaNossoNumero(MetodoRecebimento mr, Transaction trx, Usuario usuario) throws Exception {
		
		Integer id_metodo_recebimento = mr.idMetodoRecebimento;
		
		MetodoRecebimentoManager mrm = ObjectManagerServerCache.getInstance().getInstance(MetodoRecebimentoManager.class);

		String retorno = "";
		
		// The method lock covers only this instance, so the read-increment-write also runs under a
		// lock on the manager object. Callers that get the same manager from
		// ObjectManagerServerCache are therefore serialized.
		synchronized (mrm) {
			
			// Reloaded inside the lock so the sequence read is the stored one rather than whatever
			// the passed-in object held; only its id is taken from the argument.
			mr = mrm.findByPrimaryKey(id_metodo_recebimento, trx, usuario);
			
			String seqString = "" + mr.sequencia1;
			long seq = Integer.parseInt(mr.sequencia1);
			seq++;
			
			mr.sequencia1 = StringUtil.lpad(seq+"", 8, '0');
			
			retorno = seqString;
			
			mrm.updateMetodoRecebimento(mr, trx, usuario);	
		}

		return retorno;
	}

	@Override
	public String getNossoNumeroLinhaRetorno(String linha) {
		if(linha != null && linha.length() == 400){
			
			// Columns 62 to 71 hold the number with zero padding. Going through BigInteger drops
			// the padding, so "0000001234" becomes "1234". Blank or non-numeric text makes the
			// constructor throw, and null is returned.
			String nn = linha.substring(62, 72).trim();
			try{
				return new BigInteger(nn).toString();
			}
			catch (Exception e) {
				return null;	
			}			
		}
		else
			return null;
	}
	
	@Override
	public boolean validaArquivoRetorno(String headerArquivo) {
		// Accepts only a 400-character header whose first 19 characters are "02RETORNO01COBRANCA"
		// and whose columns 76 to 86 hold the expected bank identification. Anything else,
		// including null, returns false.
		if(headerArquivo != null && headerArquivo.length() == 400){
			String identificacao = headerArquivo.substring(0, 19);
			if(identificacao.equals("02RETORNO01COBRANCA")){
				String numeroBanco = headerArquivo.substring(76, 87);
				if(numeroBanco.equals("041BANRISUL")){
					return true;
				}
			}
		}
		
		return false;
	}
	
	
	
	@Override
	public Date getDataPagamento(String linha) {
		
		if(linha.length() == 400){
			
			// The date is DDMMYY with the century fixed at 2000, so "150324" becomes 15 March
			// 2024. If a part is not numeric, null is returned.
			String data = linha.substring(110, 116);
			String dia = data.substring(0, 2);
			String mes = data.substring(2, 4);
			String ano = data.substring(4, data.length());
			
			// Calendar.getInstance starts at the current moment, so only year, month and day come
			// from the line and the time of day is whatever the clock read.
			Calendar calendar = Calendar.getInstance();

			try {		
				calendar.set(Calendar.YEAR, new Integer(ano).intValue() + 2000);
				calendar.set(Calendar.MONTH, new Integer(mes).intValue() - 1 );
				calendar.set(Calendar.DATE, new Integer(dia).intValue());
			} catch (Exception e) {
				e.printStackTrace(); 
				return null;
			}			
			
			
			return DateUtil.getSQLDate(calendar.getTime());
		}

		return null;
	}
	
	@Override
	public Date getDataLiquidacao(String linha) {
		
		// Needs only more than 300 characters, because the field ends at column 300; the other
		// date getters require exactly 400.
		if(linha.length() > 300){

			String data = linha.substring(295, 301);
			// An all-zero field means there is no settlement date.
			if (data.equals("000000"))
				return null;
			String ano = data.substring(4,data.length());   
			String mes = data.substring(2,4);
			String dia = data.substring(0,2);
			Calendar calendar = Calendar.getInstance();			
			try {
				 // Prefixing "20" gives the same year as adding 2000 to a two-digit value, so "24"
				 // becomes 2024.
				 calendar.set(Calendar.YEAR, new Integer("20" + ano).intValue());
				 calendar.set(Calendar.MONTH, new Integer(mes).intValue()-1);
				 calendar.set(Calendar.DATE, new Integer(dia).intValue());
				 
			} catch (Exception e) {
				// A non-numeric date here returns null instead of a partly current date.
				return null;
			}
			
			return DateUtil.getSQLDate(calendar.getTime());
		}
		
		return null;
	}
	
	@Override
	public Date getDataVencimento(String linha) {

		if(linha.length() == 400){
			
			// The due date is at columns 146 to 151 in DDMMYY form. All zeros means there is none;
			// otherwise it is parsed the same way as the payment date.
			String data = linha.substring(146, 152);
			if(data.equals("000000"))
				return null;
					
			String dia = data.substring(0, 2);
			String mes = data.substring(2, 4);
			String ano = data.substring(4, data.length());
			
			Calendar calendar = Calendar.getInstance();
			
			try {
				
				calendar.set(Calendar.YEAR, new Integer(ano).intValue() + 2000);
				calendar.set(Calendar.MONTH, new Integer(mes).intValue() - 1);
				calendar.set(Calendar.DATE, new Integer(dia).intValue());
								
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			
			return DateUtil.getSQLDate(calendar.getTime());
		}

		return null;

	}
	
	@Override
	public Double getValorDescontos(String linha) {
		
		// Amounts are 13 digits with two implied decimals. A point is inserted before the last
		// two, so "0000000012345" becomes "00000000123.45", which parses as 123.45. If that fails,
		// the comma form is tried; if both fail, the result is 0 rather than null.
		String valor = linha.substring(240, 253);
		valor = valor.substring(0, valor.length() - 2) + "." +  valor.substring(valor.length() - 2, valor.length());  
		Double value = null; 
		try {
			value = new Double(valor);
		} catch (Exception e) {
			try {
				value = new Double(valor.replace('.', ','));
			} catch (Exception ex) {
				value = new Double("0");
			}
		}
		
		return value;
	}

	@Override
	public Double getValorJuros(String linha) {
		
		// Interest uses the same implied-decimal parsing as getValorDescontos, read from columns
		// 266 to 278.
		String valor = linha.substring(266, 279);
		valor = valor.substring(0, valor.length() - 2) + "." +  valor.substring(valor.length() - 2, valor.length());  
		Double value = null; 
		
		try {
			value = new Double(valor);
		} catch (Exception e) {
			try {
				value = new Double(valor.replace('.', ','));
			} catch (Exception ex) {
				value = new Double("0");
			}
			
		}
		
		return value;
	}	
	
	@Override
	public Double getValorMulta(String linha) {
		// No fine amount is read from the line, so callers receive null.
		return null;
	}	
	
	@Override
	public Double getValorPago(String linha) {
		
		// The paid amount is read from columns 253 to 265 and parsed like getValorDescontos.
		String valor = linha.substring(253, 266);
		valor = valor.substring(0, valor.length() - 2) + "." +  valor.substring(valor.length() - 2, valor.length());  
		Double value = null; 
		try {
			value = new Double(valor);
		} catch (Exception e) {
			try {
				value = new Double(valor.replace('.', ','));
			} catch (Exception ex) {
				value = new Double("0");
			}
		}
		
		return value;
	}	
	
	@Override
	public Double getValorTitulo(String linha) {
		
		// The face value is read from columns 152 to 164 and parsed like getValorDescontos.
		String valor = linha.substring(152, 165);
		valor = valor.substring(0, valor.length() - 2) + "." +  valor.substring(valor.length() - 2, valor.length());  
		Double value = null; 
		try {
			value = new Double(valor);
		} catch (Exception e) {
			try {
				value = new Double(valor.replace('.', ','));
			} catch (Exception ex) {
				value = new Double("0");
			}
		}
		
		return value;
	}
	
	@Override
	public String getCodigoControleCedente(String linha) {
		// Reads columns 116 to 125 and trims them; the line must have at least 126 characters or
		// substring throws.
		if(linha!=null)
			return linha.substring(116,126).trim();
		return null;
	}
	
	@Override
	public Date getDataProcessamentoBanco(String linha) {
		
		if(linha.length() == 400){
			
			// The processing date is at columns 94 to 99 in DDMMYY form and is parsed as in
			// getDataPagamento, without the all-zero check that the due date has.
			String data = linha.substring(94, 100);
			String dia = data.substring(0, 2);
			String mes = data.substring(2, 4);
			String ano = data.substring(4, data.length());
			
			Calendar calendar = Calendar.getInstance();
			
			try {
				
				calendar.set(Calendar.YEAR, new Integer(ano).intValue() + 2000);
				calendar.set(Calendar.MONTH, new Integer(mes).intValue() - 1 );
				calendar.set(Calendar.DATE, new Integer(dia).intValue());
				
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			
			return DateUtil.getSQLDate(calendar.getTime());
		}
		
		return null;
	}
	
	@Override
	public String getMotivoOcorrencia(String linha) {
		
		if(linha != null && linha.length() == 400){
			
			// The two-character code at columns 108 and 109 is looked up in a fixed table. Codes
			// absent from it, such as "05" or "17", and lines that are null or not 400 characters
			// long, return the OCORRENCIA_NAO_CADASTRADA constant.
			String motivoOcorrencia = linha.substring(108, 110);
			
			if(motivoOcorrencia.equals("02")){
				return "Confirmação da Entrada";
			}
			else if(motivoOcorrencia.equals("03")){
				return "Entrada Rejeitada";
			}
			else if(motivoOcorrencia.equals("04")){
				return "Baixa de Título Liquidado por Edital";
			}
			else if(motivoOcorrencia.equals("06")){
				return "Liquidação Normal";
			}
			else if(motivoOcorrencia.equals("07")){
				return "Liquidação Parcial";
			}
			else if(motivoOcorrencia.equals("08")){
				return "Baixa Por Pagamento, Liquidação Pelo Saldo";
			}
			else if(motivoOcorrencia.equals("09")){
				return "Devolução Automática";
			}
			else if(motivoOcorrencia.equals("10")){
				return "Baixado Conforme Instruções";
			}
			else if(motivoOcorrencia.equals("11")){
				return "Arquivo Levantamento";
			}
			else if(motivoOcorrencia.equals("12")){
				return "Concessão de Abatimento";
			}
			else if(motivoOcorrencia.equals("13")){
				return "Cancelamento de Abatimento";
			}
			else if(motivoOcorrencia.equals("14")){
				return "Vencimento Alterado";
			}
			else if(motivoOcorrencia.equals("15")){
				return "Pagamento em Cartório";
			}
			else if(motivoOcorrencia.equals("16")){
				return "Alteração de dados";
			}
			else if(motivoOcorrencia.equals("18")){
				return "Alteração de instruções";
			}

			else if(motivoOcorrencia.equals("19")){
				return "Confirmação de Instrução Protesto";
			}

			else if(motivoOcorrencia.equals("20")){
				return "Confirmação de Instrução Para Sustar Protesto";
			}

			else if(motivoOcorrencia.equals("21")){
				return "Aguardando Autorização Para Protesto Por Edital";
			}

			else if(motivoOcorrencia.equals("22")){
				return "Protesto Sustado Por Alteração de vencimento e prazo de cartório";
			}

			else if(motivoOcorrencia.equals("23")){
				return "Confirmação da Entrada em Cartório";
			}

			else if(motivoOcorrencia.equals("25")){
				return "Devolução, Liquidado Anteriormente";
			}

			else if(motivoOcorrencia.equals("26")){
				return "Devolvido Pelo Cartório - erro de informação";
			}

			else if(motivoOcorrencia.equals("30")){
				return "Cobrança a Creditar (Liquidação Em Trânsito)";
			}

			else if(motivoOcorrencia.equals("31")){
				return "Título em trânsito pago em cartório";
			}

			else if(motivoOcorrencia.equals("32")){
				return "Reembolso e Transferência Desconto e Vendor ou Carteira em Garantia";
			}

			else if(motivoOcorrencia.equals("33")){
				return "Reembolso e Devolução Desconto e Vendor";
			}

			else if(motivoOcorrencia.equals("34")){
				return "Reembolso Não Efetuado Por Falta de Saldo";
			}

			else if(motivoOcorrencia.equals("40")){
				return "Baixa de títulos protestados";
			}

			else if(motivoOcorrencia.equals("41")){
				return "Despesa de aponte";
			}

			else if(motivoOcorrencia.equals("42")){
				return "Alteração de título";
			}

			else if(motivoOcorrencia.equals("43")){
				return "Relação de títulos";
			}

			else if(motivoOcorrencia.equals("44")){
				return "Manutenção mensal";
			}

			else if(motivoOcorrencia.equals("45")){
				return "Sustação de cartório e envio de título a cartório";
			}

			else if(motivoOcorrencia.equals("46")){
				return "Fornecimento de formulário pré-impresso";
			}

			else if(motivoOcorrencia.equals("47")){
				return "Confirmação de Entrada - Sacado DDA";
			}

			else if(motivoOcorrencia.equals("68")){
				return "Acerto dos dados do rateio de crédito";
			}
			
			else if(motivoOcorrencia.equals("69")){
				return "Cancelamento dos dados do rateio";
			}
		
			else{
				return OCORRENCIA_NAO_CADASTRADA; 
			}
			
			
		}
		else
		{
			return OCORRENCIA_NAO_CADASTRADA;
		}
		
	}

	@Override
	public ArrayList<BoletoRateioRetorno> getRateioLinhaRetorno(String linha) {
		// Returns null, so no apportionment entries are read from these lines.
		return null;
	}


}

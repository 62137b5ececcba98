/*
 * Issues sequential nosso número values for Safra boletos and reads the bank's 400-character
 * return file, one fixed-position record per call. calculaNossoNumero is the only method that
 * touches persistence: it reloads the receipt method and advances its stored sequence inside a
 * lock on the shared manager. The other methods hold no state and share no data:
 * validaArquivoRetorno checks a header line, and the getters slice a detail line at fixed
 * zero-based substring offsets. The getters turn DDMMYY fields into SQL dates and 13-digit fields
 * with two implied decimals into Doubles.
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
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import jdaap.gui.components.data.DateUtil;

import swa.persistency.Transaction;
import swa.persistency.manager.ObjectManagerServerCache;

public class BancoSafraNossoNumero implements BancoNossoNumero{
	
	private HashMap<String, String> motivosComandoRecusado = null;

	/**
	 * Returns the sequence exactly as stored before the call and persists the next one, so callers
	 * going through this lock each get a distinct value. Example: sequencia1 "000000041" returns
	 * "000000041" and stores the zero-padded 42. The incoming mr is used only for its id, and
	 * parse or update failures propagate to the caller.
	 */
	@Override
	public synchronized String calculaNossoNumero(MetodoRecebimento mr, Transaction trx, Usuario usuario) throws Exception {
		Integer id_metodo_recebimento = mr.idMetodoRecebimento;
		MetodoRecebimentoManager mrm = ObjectManagerServerCache.getInstance().getInstance(MetodoRecebimentoManager.class);
		String retorno = "";
		
		// Locking the manager object, on top of the synchronized method, serializes the
		// read-increment-write with any other code that synchronizes on the same manager instance.
		synchronized (mrm) {
			// Re-read inside the lock so the increment starts from the latest persisted value, not
			// from the caller's possibly stale copy.
			mr = mrm.findByPrimaryKey(id_metodo_recebimento, trx, usuario);
			
			String seqString = mr.sequencia1 + "";
			long  seq = Integer.parseInt(mr.sequencia1);
			seq++;
			// Stored back left-padded with zeros to 9 digits by lpad.
			mr.sequencia1 = StringUtil.lpad(seq+"", 9, '0');
			
			retorno = seqString;
			mrm.updateMetodoRecebimento(mr, trx, usuario);
		}
		return retorno;
	}

	/**
	 * Reads the 9-character field at 126-135 and normalizes it through BigInteger, which drops
	 * leading zeros: "000000041" gives "41". A null line, a line not exactly 400 long, or a field
	 * that is blank or non-numeric after trim yields null.
	 */
	@Override
	public String getNossoNumeroLinhaRetorno(String linha) {
		if(linha != null && linha.length() == 400){
			String nn = linha.substring(126, 135).trim();
			try {
				return new BigInteger(nn).toString();
			} catch (Exception e) {
				return null;
			}
		}
		return null;
	}

	/**
	 * Accepts a header only when it is exactly 400 characters, its first 19 characters are the
	 * fixed return/collection identifier, and columns 76-84 hold the bank code and name; anything
	 * else, including null, gives false.
	 */
	@Override
	public boolean validaArquivoRetorno(String headerArquivo) {
		if (headerArquivo != null && headerArquivo.length() == 400) {
			String identificacao = headerArquivo.substring(0, 19);
			if (identificacao.equals("02RETORNO01COBRANCA")) {
				String numeroBanco = headerArquivo.substring(76, 84);				
				if (numeroBanco.equals("422SAFRA")) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Parses the DDMMYY payment date at 110-116 into the 2000s: "150324" gives 15 March 2024. The
	 * line must not be null; other lengths than 400 and non-numeric parts return null.
	 */
	@Override
	public Date getDataPagamento(String linha) {
		if(linha.length() == 400){
			String data = linha.substring(110, 116);
			String dia = data.substring(0, 2);
			String mes = data.substring(2, 4);
			String ano = data.substring(4,data.length());
			
			// Calendar.getInstance starts from the current moment, so only year, month and day are
			// replaced and the time of day is kept.
			Calendar calendar = Calendar.getInstance();
			
			try {
				calendar.set(Calendar.YEAR, new Integer(ano).intValue()+2000);
				// Calendar months are zero-based, hence the minus one.
				calendar.set(Calendar.MONTH, new Integer(mes).intValue()-1);
				calendar.set(Calendar.DAY_OF_MONTH, new Integer(dia).intValue());
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			
			return DateUtil.getSQLDate(calendar.getTime());
		}
		
		return null;
	}

	/**
	 * Accepts any line longer than 300 characters, exactly what substring(295, 301) needs, rather
	 * than requiring 400.
	 */
	@Override
	public Date getDataLiquidacao(String linha) {
		if(linha.length()>300){
			String data = linha.substring(295,301);
			// An all-zero field means there is no settlement date.
			if(data.equals("000000"))
				return null;
			String ano = data.substring(4,data.length());
			String mes = data.substring(2, 4);
			String dia = data.substring(0, 2);
			
			Calendar calendar = Calendar.getInstance();
			
			try {
				// The year is built by string concatenation, "24" becoming "2024", which matches
				// the +2000 used by the other date getters for two-digit years.
				calendar.set(Calendar.YEAR, new Integer(20+ano).intValue());
				calendar.set(Calendar.MONTH, new Integer(mes).intValue()-1);
				calendar.set(Calendar.DAY_OF_MONTH, new Integer(dia).intValue());
			} catch (Exception e) {
				return null;
			}
			
			return DateUtil.getSQLDate(calendar.getTime());
		}

		return null;
	}

	/**
	 * Due date at 146-152, DDMMYY like the payment date; an all-zero field means no due date and
	 * returns null.
	 */
	@Override
	public Date getDataVencimento(String linha) {
		if(linha.length() == 400){
			String data = linha.substring(146, 152);
			if(data.equals("000000"))
				return null;
			
			String dia = data.substring(0, 2);
			String mes = data.substring(2, 4);
			String ano = data.substring(4,data.length());
			
			Calendar calendar = Calendar.getInstance();
			
			try {
				calendar.set(Calendar.YEAR, new Integer(ano).intValue()+2000);
				calendar.set(Calendar.MONTH, new Integer(mes).intValue()-1);
				calendar.set(Calendar.DAY_OF_MONTH, new Integer(dia).intValue());
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			
			return DateUtil.getSQLDate(calendar.getTime());
		}
		
		
		return null;
	}

	/**
	 * Takes the 13-digit discount amount at 240-253 and inserts a point before the last two
	 * digits: "0000000012345" becomes "00000000123.45", that is 123.45. When the text cannot be
	 * parsed the result ends as 0, never null. The line must be non-null and at least 253
	 * characters long, otherwise substring throws.
	 */
	@Override
	public Double getValorDescontos(String linha) {
		String valor  = linha.substring(240, 253);
		valor = valor.substring(0, valor.length() -2) +"."+valor.substring(valor.length() -2, valor.length());
		
		Double value = null;
		try {
			value = new Double(valor);
		} 
		catch(Exception e){
			try {
				value = new Double(valor.replace('.', ','));
			} 
			catch (Exception ex) {
				value = new Double("0");
			}
		}
		
		return value;
	}

	/**
	 * Same conversion as getValorDescontos, reading the interest amount at 266-279; needs at least
	 * 279 characters.
	 */
	@Override
	public Double getValorJuros(String linha) {
		String valor  = linha.substring(266, 279);
		valor = valor.substring(0, valor.length() -2) +"."+valor.substring(valor.length() -2, valor.length());
		
		Double value = null;
		try {
			value = new Double(valor);
		} 
		catch(Exception e){
			try {
				value = new Double(valor.replace('.', ','));
			} 
			catch (Exception ex) {
				value = new Double("0");
			}
		}
		
		return value;
	}

	/**
	 * No fine amount is read from this layout; every line yields null.
	 */
	@Override
	public Double getValorMulta(String linha) {
		return null;
	}

	/**
	 * Same conversion as getValorDescontos, reading the paid amount at 253-266.
	 */
	@Override
	public Double getValorPago(String linha) {
		String valor  = linha.substring(253, 266);
		valor = valor.substring(0, valor.length() -2) +"."+valor.substring(valor.length() -2, valor.length());
		
		Double value = null;
		try {
			value = new Double(valor);
		} 
		catch(Exception e){
			try {
				value = new Double(valor.replace('.', ','));
			} 
			catch (Exception ex) {
				value = new Double("0");
			}
		}
		
		return value;
	}

	/**
	 * Same conversion as getValorDescontos, reading the face amount at 152-165.
	 */
	@Override
	public Double getValorTitulo(String linha) {
		String valor  = linha.substring(152, 165);
		valor = valor.substring(0, valor.length() -2) +"."+valor.substring(valor.length() -2, valor.length());
		
		Double value = null;
		try {
			value = new Double(valor);
		} 
		catch(Exception e){
			try {
				value = new Double(valor.replace('.', ','));
			} 
			catch (Exception ex) {
				value = new Double("0");
			}
		}
		
		return value;
	}

	/**
	 * Returns the trimmed text at 116-126; unlike the date getters it does not check the length,
	 * so a non-null line shorter than 126 throws.
	 */
	@Override
	public String getCodigoControleCedente(String linha) {
		if(linha != null)
			return linha.substring(116, 126).trim();
		return null;
	}

	/**
	 * Bank processing date, DDMMYY at 94-100, parsed like getDataPagamento, with null for lines
	 * not 400 long or non-numeric parts.
	 */
	@Override
	public Date getDataProcessamentoBanco(String linha) {
		if(linha.length() == 400){
			String data = linha.substring(94, 100);
			String dia = data.substring(0, 2);
			String mes = data.substring(2, 4);
			String ano = data.substring(4,data.length());
			
			Calendar calendar = Calendar.getInstance();
			
			try {
				calendar.set(Calendar.YEAR, new Integer(ano).intValue()+2000);
				calendar.set(Calendar.MONTH, new Integer(mes).intValue()-1);
				calendar.set(Calendar.DAY_OF_MONTH, new Integer(dia).intValue());
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			
			return DateUtil.getSQLDate(calendar.getTime());
		}
		
		return null;
	}

	/**
	 * Turns a detail line into a description: the two-character occurrence code at 108-110 selects
	 * from the occurrence table, except "03" (entry rejected), which instead looks up the
	 * three-character rejection code at 104-107. Both tables are rebuilt on every call. Example:
	 * occurrence "03" with rejection "037" gives "DATA DE VENCIMENTO INVÁLIDA". Unlisted codes,
	 * including a "03" whose rejection code is unlisted, fall through to
	 * OCORRENCIA_NAO_CADASTRADA.
	 */
	@Override
	public String getMotivoOcorrencia(String linha) {
		String motivoOcorrencia = linha.substring(108, 110);
		String codigoRejeicao = linha.substring(104, 107);
		
		
		Map<String, String> ocorencias  = new HashMap<String, String>();
		ocorencias.put("02", "ENTRADA CONFIRMADA");
		ocorencias.put("03", "ENTRADA REJEITADA");
		ocorencias.put("04", "TRANSFERÊNCIA DE CARTEIRA (ENTRADA)");
		ocorencias.put("05", "TRANSFERÊNCIA DE CARTEIRA (BAIXA)");
		// Codes 06 and 15 both map to the inherited RECEBIMENTO constant rather than to a literal
		// text.
		ocorencias.put("06", RECEBIMENTO);
		ocorencias.put("09", "BAIXADO AUTOMATICAMENTE");
		ocorencias.put("10", "BAIXADO CONFORME INSTRUÇÕES");
		ocorencias.put("11", "TÍ\u008dTULOS EM SER (PARA ARQUIVO MENSAL)");
		ocorencias.put("12", "ABATIMENTO CONCEDIDO");
		ocorencias.put("13", "ABATIMENTO CANCELADO");
		ocorencias.put("14", "VENCIMENTO ALTERADO");
		ocorencias.put("15", RECEBIMENTO);
		ocorencias.put("19", "CONFIRMAÇÃO DE INSTRUÇ\u0087ÃO DE PROTESTO");
		ocorencias.put("20", "CONFIRMAÇÃO DE SUSTAR PROTESTO");
		ocorencias.put("21", "TRANSFERÊNCIA DE BENEFICIÁRIO");
		ocorencias.put("23", "TÍTULO ENVIADO A CARTÓ\u0093RIO");
		ocorencias.put("40", "BAIXA DE TÍTULO PROTESTADO");
		ocorencias.put("41", "LIQUIDAÇÃO DE TÍTULO BAIXADO");
		ocorencias.put("42", "TÍTULO RETIRADO DO CARTÓRIO");
		ocorencias.put("43", "DESPESA DE CARTÓRIO");
		ocorencias.put("44", "ACEITE DO TÍTULO DDA PELO PAGADOR");
		ocorencias.put("45", "NÃO ACEITE DO TÍTULO DDA PELO PAGADOR");
		ocorencias.put("51", "VALOR DO TÍTULO ALTERADO");
		ocorencias.put("52", "ACERTO DE DATA DE EMISSÃO");
		ocorencias.put("53", "ACERTO DE COD ESPECIE DOCTO");
		ocorencias.put("54", "ALTERACAO DE SEU NUMERO");
		ocorencias.put("56", "INSTRUÇÃO NEGATIVAÇÃO ACEITA");
		ocorencias.put("57", "INSTRUÇÃO BAIXA DE NEGATIVAÇÃO ACEITA");
		ocorencias.put("58", "INSTRUÇÃO NÃO NEGATIVAR ACEITA");
		
		Map<String, String> rejeicao  = new HashMap<String, String>();
		rejeicao.put("001", "MOEDA INVÁLIDA");
		rejeicao.put("002", "MOEDA INVÁLIDA PARA CARTEIRA");
		rejeicao.put("007", "CEP NÃO CORRESPONDE UF");
		rejeicao.put("008", "VALOR JUROS AO DIA MAIOR QUE 5% DO VALOR DO TÍTULO");
		rejeicao.put("009", "USO EXCLUSIVO NÃO NUMÉRICO PARA COBRANCA EXPRESS");
		rejeicao.put("010", "IMPOSSIBILIDADE DE REGISTRO - CONTATE O SEU GERENTE");
		rejeicao.put("011", "NOSSO NÚMERO FORA DA FAIXA");
		rejeicao.put("012", "CEP DE CIDADE INEXISTENTE");
		rejeicao.put("013", "CEP FORA DE FAIXA DA CIDADE");
		rejeicao.put("014", "UF INVÁLIDO PARA CEP DA CIDADE");
		rejeicao.put("015", "CEP ZERADO");
		rejeicao.put("016", "CEP NÃO CONSTA NA TABELA SAFRA");
		rejeicao.put("017", "CEP NÃO CONSTA TABELA BANCO CORRESPONDENTE");
		rejeicao.put("019", "PROTESTO IMPRATICÁVEL");
		rejeicao.put("020", "PRIMEIRA INSTRUÇÃO DE COBRANÇA INVÁLIDA");
		rejeicao.put("021", "SEGUNDA INSTRUÇÃO DE COBRANÇA INVÁLIDA");
		rejeicao.put("023", "TERCEIRA INSTRUÇÃO DE COBRANÇA INVÁLIDA");
		rejeicao.put("026", "CÓDIGO DE OPERAÇÃO/OCORRÊNCIA INVÁLIDO");
		rejeicao.put("027", "OPERAÇÃO INVÁLIDA PARA O CLIENTE");
		rejeicao.put("028", "NOSSO NÚMERO NÃO NUMÉRICO OU ZERADO");
		rejeicao.put("029", "NOSSO NÚMERO COM DÍGITO DE CONTROLE ERRADO/INCONSISTENTE");
		rejeicao.put("030", "VALOR DO ABATIMENTO NÃO NUMÉRICO OU ZERADO");
		rejeicao.put("031", "SEU NÚMERO EM BRANCO");
		rejeicao.put("032", "CÓDIGO DA CARTEIRA INVÁLIDO");
		rejeicao.put("036", "DATA DE EMISSÃO INVÁLIDA");
		rejeicao.put("037", "DATA DE VENCIMENTO INVÁLIDA");
		rejeicao.put("038", "DEPOSITÁRIA INÁ\u0081LIDA");
		rejeicao.put("039", "DEPOSITÁRIA INVÁLIDA PARA O CLIENTE");
		rejeicao.put("040", "DEPOSITÁRIA NÃO CADASTRADA NO BANCO");
		rejeicao.put("041", "CÓDIGO DE ACEITE INVÁLIDO");
		rejeicao.put("042", "ESPÉCIE DE TÍTULO INVÁLIDO");
		rejeicao.put("043", "INSTRUÇÃO DE COBRANÇA INVÁLIDA");
		rejeicao.put("044", "VALOR DO TÍTULO NÃO NUMÉRICO OU ZERADO");
		rejeicao.put("046", "VALOR DE JUROS NÃO NUMÉRICO OU ZERADO");
		rejeicao.put("047", "DATA LIMITE PARA DESCONTO INVÁLIDA");
		rejeicao.put("048", "VALOR DO DESCONTO INVÁLIDO");
		rejeicao.put("049", "VALOR IOF. NÃO NUMÉRICO OU ZERADO (SEGUROS)");
		rejeicao.put("051", "CÓDIGO DE INSCRIÇÃO DO SACADO INVÁLIDO");
		rejeicao.put("053", "NÚMERO DE INSCRIÇÃO DO SACADO NÃO NUMÉRICO OU DÍGITO ERRADO");
		rejeicao.put("054", "NOME DO SACADO EM BRANCO");
		rejeicao.put("055", "ENDEREÇO DO SACADO EM BRANCO");
		rejeicao.put("056", "CLIENTE NÃO CADASTRADO");
		rejeicao.put("058", "PROCESSO DE CARTÓRIO INVÁLIDO");
		rejeicao.put("059", "ESTADO DO SACADO INVÁLIDO");
		rejeicao.put("060", "CEP/ENDEREÇO DIVERGEM DO CORREIO");
		rejeicao.put("061", "INSTRUÇÃO AGENDADA PARA AGÉNCIA");
		rejeicao.put("062", "OPERAÇÃO INVÁLIDA PARA A CARTEIRA");
		rejeicao.put("064", "TÍTULO INEXISTENTE (TFC)");
		rejeicao.put("065", "OPERAÇÃO / TITULO JÁ EXISTENTE");
		rejeicao.put("066", "TÍTULO JÁ EXISTE (TFC)");
		rejeicao.put("067", "DATA DE VENCIMENTO INVÁLIDA PARA PROTESTO");
		rejeicao.put("068", "CEP DO SACADO NÃO CONSTA NA TABELA");
		rejeicao.put("069", "PRAÇA NÃO ATENDIDA PELO SERVIÇO CARTÓRIO");
		rejeicao.put("070", "AGÉNCIA INVÁLIDA");
		rejeicao.put("072", "TÍTULO JÃ EXISTE (COB)");
		rejeicao.put("074", "TÍTULO FORA DE SEQUÊNCIA");
		rejeicao.put("078", "TÍTULO INEXISTENTE (COB)");
		rejeicao.put("079", "OPERAÇÃO NÃO CONCLUÍDA");
		rejeicao.put("080", "TÍTULO JÁ BAIXADO");
		rejeicao.put("083", "PRORROGAÇÃO/ALTERAÇÃO DE VENCIMENTO INVÁLIDA");
		rejeicao.put("085", "OPERAÇÃO INVÁLIDA PARA A CARTEIRA");
		rejeicao.put("086", "ABATIMENTO MAIOR QUE VALOR DO TÍTULO");
		rejeicao.put("088", "TÍTULO RECUSADO COMO GARANTIA");
		rejeicao.put("089", "ALTERAÇÃO DE DATA DE PROTESTO INVÁLIDA");
		rejeicao.put("094", "ENTRADA TÍTULO COBRANÇA DIRETA INVÁLIDA");
		rejeicao.put("095", "BAIXA TÍTULO COBRANÇA DIRETA INVÁLIDA");
		rejeicao.put("096", "VALOR DO TÍTULO INVÁLIDO");
		rejeicao.put("098", "PCB DO TFC DIVERGEM DA PCB DO COB");
		rejeicao.put("100", "INSTRUÇÃO NÃO PERMITIDA - TÍT COM PROTESTO");
		rejeicao.put("101", "INSTRUÇÃO INCOMPATÍVEL - NÃO EXISTE INSTRUÇÃO DE NEGATIVAR PARA O TÍTULO");
		rejeicao.put("102", "INSTRUÇÃO NÃO PERMITIDA - PRAZO INVÁLIDO PARA NEGATIVAÇÃO");
		rejeicao.put("103", "INSTRUÇÃO NÃO PERMITIDA - TÍT INEXISTENTE");
		
		
		// The substring is always two characters, so contains matches only "03" itself.
		if("03".contains(motivoOcorrencia)){
			Set<String> key = rejeicao.keySet();
			// Scanning keys with equals gives the same result as a direct get on the map.
			for (String pk : key) {
				if(pk.equals(codigoRejeicao)){
					return rejeicao.get(pk);
				}
			}
		}
		else
			{
			Set<String> key = ocorencias.keySet();
			for (String pk : key) {
				if(pk.equals(motivoOcorrencia)){
					return ocorencias.get(pk);
				}
			}
			}
		return OCORRENCIA_NAO_CADASTRADA;
	}

	/**
	 * This layout carries no split data; every line yields null.
	 */
	@Override
	public ArrayList<BoletoRateioRetorno> getRateioLinhaRetorno(String linha) {
		return null;
	}

}

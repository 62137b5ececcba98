/*
 * Reads fields out of 240-character return-file lines for the Sicoob SP layout, overriding three
 * lookups of its parent: the nosso número, the occurrence description and the due date. Each
 * method takes one raw line and slices fixed character ranges. The number and date lookups return
 * null when the line length is not 240, while the occurrence lookup reads positions 16 to 17 of
 * any line. No method keeps state between calls, so they can be called in any order.
 */
package financeiro.boleto.remessa;

import java.sql.Date;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import jdaap.gui.components.data.DateUtil;

public class SicoobSPNossoNumero extends SicoobNossoNumero {

	public SicoobSPNossoNumero() {

	}

	@Override
	public String getNossoNumeroLinhaRetorno(String linha) {		
		// Only lines of exactly 240 characters are read; a null line or any other length gives
		// null.
		if (linha!=null && linha.length()==240) {
			// One-based positions 38 to 46, nine characters, hold the zero-padded number; trim
			// drops surrounding blanks.
			String s=linha.substring(37,46).trim();
			// Parsing through Long strips leading zeros, e.g. "000012345" becomes "12345"; a blank
			// or non-digit field throws NumberFormatException to the caller.
			return Long.valueOf(s).toString();
		}		
		return null;
	}

	@Override
	public String getMotivoOcorrencia(String linha) {		
		// The table is rebuilt on every call; keys are two-digit movement codes and values are the
		// text reported for them.
		Map<String, String> ocorrencia = new HashMap<String, String>();
		ocorrencia.put("02", "02 - Entrada Confirmada");
		ocorrencia.put("03", "03 - Entrada Rejeitada");
		ocorrencia.put("04", "04 - Transferência de Carteira/Entrada");
		ocorrencia.put("05", "05 - Transferência de Carteira/Baixa");
		ocorrencia.put("06", "06 - RECEBIMENTO");
		ocorrencia.put("07", "07 - Confirmação do Recebimento da Instrução de Desconto");
		ocorrencia.put("08", "08 - Confirmação do Recebimento do Cancelamento do Desconto");
		ocorrencia.put("09", "09 - Baixa");
		ocorrencia.put("11", "11 - Títulos em Carteira (Em Ser)");
		ocorrencia.put("12", "12 - Confirmação Recebimento Instrução de Abatimento");
		ocorrencia.put("13", "13 - Confirmação Recebimento Instrução de Cancelamento Abatimento");
		ocorrencia.put("14", "14 - Confirmação Recebimento Instrução Alteração de Vencimento");
		ocorrencia.put("15", "15 - Franco de Pagamento");
		ocorrencia.put("17", "17 - Liquidação Após Baixa ou Liquidação Título Não Registrado");
		ocorrencia.put("19", "19 - Confirmação Recebimento Instrução de Protesto");
		ocorrencia.put("20", "20 - Confirmação Recebimento Instrução de Sustação/Cancelamento de Protesto");
		ocorrencia.put("23", "23 - Remessa a Cartório (Aponte em Cartório)");
		ocorrencia.put("24", "24 - Retirada de Cartório e Manutenção em Carteira");
		ocorrencia.put("25", "25 - Protestado e Baixado (Baixa por Ter Sido Protestado)");
		ocorrencia.put("26", "26 - Instrução Rejeitada");
		ocorrencia.put("27", "27 - Confirmação do Pedido de Alteração de Outros Dados");
		ocorrencia.put("28", "28 - Débito de Tarifas/Custas");
		ocorrencia.put("29", "29 - Ocorrências do Pagador");
		ocorrencia.put("30", "30 - Alteração de Dados Rejeitada");
		ocorrencia.put("33", "33 - Confirmação da Alteração dos Dados do Rateio de Crédito");
		ocorrencia.put("34", "34 - Confirmação do Cancelamento dos Dados do Rateio de Crédito");
		ocorrencia.put("35", "35 - Confirmação do Desagendamento do Débito Automático");
		ocorrencia.put("36", "36 - Confirmação de envio de e-mail/SMS");
		ocorrencia.put("37", "37 - Envio de e-mail/SMS rejeitado");
		ocorrencia.put("38", "38 - Confirmação de alteração do Prazo Limite de Recebimento");
		ocorrencia.put("39", "39 - Confirmação de Dispensa de Prazo Limite de Recebimento");		
		ocorrencia.put("40", "40 - Confirmação da alteração do número do título dado pelo Beneficiário");
		ocorrencia.put("41", "41 - Confirmação da alteração do número controle do Participante");
		ocorrencia.put("42", "42 - Confirmação da alteração dos dados do Pagador");
		ocorrencia.put("43", "43 - Confirmação da alteração dos dados do Pagadorr/Avalista");
		ocorrencia.put("44", "44 - Título pago com cheque devolvido");
		ocorrencia.put("45", "45 - Título pago com cheque compensado");
		ocorrencia.put("46", "46 - Instrução para cancelar protesto confirmada");
		ocorrencia.put("47", "47 - Instrução para protesto para fins falimentares confirmada");
		ocorrencia.put("48", "48 - Confirmação de instrução de transferência de carteira/modalidade de cobrança");
		ocorrencia.put("49", "49 - Alteração de contrato de cobrança");
		ocorrencia.put("50", "50 - Título pago com cheque pendente de liquidação");
		ocorrencia.put("51", "51 - Título DDA reconhecido pelo Pagador");
		ocorrencia.put("52", "52 - Título DDA não reconhecido pelo Pagador");
		ocorrencia.put("53", "53 - Título DDA recusado pela CIP");
		ocorrencia.put("54", "54 - Confirmação da Instrução de Baixa de Título Negativado sem Protesto");
		ocorrencia.put("55", "55 - Confirmação de Pedido de Dispensa de Multa");
		ocorrencia.put("56", "56 - Confirmação do Pedido de Cobrança de Multa");
		ocorrencia.put("57", "57 - Confirmação do Pedido de Alteração de Cobrança de Juros");
		ocorrencia.put("58", "58 - Confirmação do Pedido de Alteração do Valor/Data de Desconto");
		ocorrencia.put("59", "59 - Confirmação do Pedido de Alteração do Beneficiário do Título");
		ocorrencia.put("60", "60 - Confirmação do Pedido de Dispensa de Juros de Mora");
		ocorrencia.put("85", "85 - Confirmação de Desistência de Protesto");
		ocorrencia.put("86", "86 - Confirmação de cancelamento do Protesto");
		// The movement code sits at one-based positions 16 to 17, so the line must be non-null and
		// at least 17 characters long or substring throws.
		String codigoMovimento = linha.substring(15,17);
		
		// Because the code is always two characters, this substring test matches only "99", which
		// is reported with the inherited RECEBIMENTO text instead of a table entry.
		if("99".contains(codigoMovimento)) {
			return RECEBIMENTO;
		} else {
			Set<String> key = ocorrencia.keySet();
			Iterator<String> it= key.iterator();
			// The key scan with equals acts as a plain map lookup, e.g. code "06" returns "06 -
			// RECEBIMENTO".
			while(it.hasNext()) {
				String pk = it.next();
				if (pk.equals(codigoMovimento)) {
					return ocorrencia.get(pk);
				}
			}
		}		
		// Codes absent from the table, such as "01" or "10", fall through to the inherited
		// not-registered text.
		return OCORRENCIA_NAO_CADASTRADA;
	}

	@Override
	public Date getDataVencimento(String linha) {
		// Data de vencimento nas posições 74 a 81, formato DDMMAAAA
		if (linha.length()==240) {
			
			// substring(73,81) takes eight characters, split below as day (first two), month (next
			// two) and year (last four).
			String data = linha.substring(73,81);
			String ano = data.substring(4,data.length());
			String mes = data.substring(2,4);
			String dia = data.substring(0,2);
			
			// The calendar starts at the current moment, so the resulting date keeps the present
			// time of day; only year, month and day are replaced.
			Calendar calendar = Calendar.getInstance();
			// A non-numeric part stops the setting at that point and no date is returned.
			try {
				calendar.set(Calendar.YEAR, new Integer(ano));
				// Calendar months are zero-based: a month field of "07" is stored as 6.
				calendar.set(Calendar.MONTH, new Integer(mes) - 1);
				// With the default lenient calendar, an out-of-range day such as "32" rolls into
				// the following month instead of failing.
				calendar.set(Calendar.DATE, new Integer(dia));
			} catch (Exception e) {				
				return null;
			}
			return DateUtil.getSQLDate(calendar.getTime());
		}
		// Lines not exactly 240 characters long give null; a null line throws on length().
		return null;	
	}
}

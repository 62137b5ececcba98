/*
 * Reads the occurrence code of the 240-column return layout and keeps every other reader and the
 * numbering from SicoobNossoNumero. The code is taken from characters 15-16 instead of 108-109 and
 * is looked up in a larger table. Codes 05, 06, 15 and 99 report RECEBIMENTO, and any code not in
 * the table reports OCORRENCIA_NAO_CADASTRADA. Every call builds its table from scratch and shares
 * no state, so calls need no particular order.
 */
package financeiro.boleto.remessa;

import financeiro.manager.BancoNossoNumero;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class SicoobNossoNumero240 extends SicoobNossoNumero implements BancoNossoNumero{

	
	@Override
	public String getMotivoOcorrencia(String linha) {
		Map<String, String> ocorrencia = new HashMap<String, String>();		
		ocorrencia.put("02", "Confirmação Entrada Título");
		ocorrencia.put("03", "Entrada Rejeitada");
		ocorrencia.put("04", "Transferência de Carteira - Entrada");
		ocorrencia.put("05", RECEBIMENTO);
		ocorrencia.put("06", RECEBIMENTO);		
		ocorrencia.put("07", "Confirmação do Recebimento da Instrução de Desconto");
		ocorrencia.put("08", "Confirmação do Recebimento do Cancelamento do Desconto");
		ocorrencia.put("09", "Baixa de Título");
		ocorrencia.put("10", "Baixa Solicitada");
		ocorrencia.put("11", "Títulos em Ser");
		ocorrencia.put("12", "Abatimento Concedido");
		ocorrencia.put("13", "Abatimento Cancelado");		
		ocorrencia.put("14", "Alteração de Vencimento");
		ocorrencia.put("15", RECEBIMENTO);
		ocorrencia.put("17", " Liquidação Após Baixa ou Liquidação Título Não Registrado");
		ocorrencia.put("19", "Confirmação Instrução Protesto");
		ocorrencia.put("20", "Confirmação Recebimento Instrução de Sustação/Cancelamento de Protesto");
		ocorrencia.put("21", "Alteração de nome do Sacado");		
		ocorrencia.put("22", "Alteração de endereço Sacado");		
		ocorrencia.put("23", "Remessa a Cartório (Aponte em Cartório)");
		ocorrencia.put("24", "Retirada de Cartório e Manutenção em Carteira");
		ocorrencia.put("25", "Protestado e Baixado (Baixa por Ter Sido Protestado)");		
		ocorrencia.put("26", "Instrução Rejeitada");		
		ocorrencia.put("27", "Confirmação Alteração Dados");
		ocorrencia.put("28", "Débito de Tarifas/Custas");
		ocorrencia.put("29", "Ocorrências do Pagador");
		ocorrencia.put("30", "Alteração Dados Rejeitada");
		ocorrencia.put("33", "Confirmação da Alteração dos Dados do Rateio de Crédito");
		ocorrencia.put("34", "Confirmação do Cancelamento dos Dados do Rateio de Crédito");
		ocorrencia.put("35", "Confirmação do Desagendamento do Débito Automático");
		ocorrencia.put("36", "Confirmação de envio de e-mail/SMS");
		ocorrencia.put("37", "Envio de e-mail/SMS rejeitado");
		ocorrencia.put("38", "Confirmação de alteração do Prazo Limite de Recebimento (a data deve ser");
		ocorrencia.put("39", "Confirmação de Dispensa de Prazo Limite de Recebimento");
		ocorrencia.put("40", "Confirmação da alteração do número do título dado pelo beneficiário");
		ocorrencia.put("41", "Confirmação da alteração do número controle do Participante");
		ocorrencia.put("42", "Confirmação da alteração dos dados do Pagador");
		ocorrencia.put("43", "Confirmação da alteração dos dados do Sacador/Avalista");
		ocorrencia.put("44", "Título pago com cheque devolvido");
		ocorrencia.put("45", "Título pago com cheque compensado");
		ocorrencia.put("46", "Instrução para cancelar protesto confirmada");
		ocorrencia.put("47", "Instrução para protesto para fins falimentares confirmada");
		ocorrencia.put("48", "Confirmação de instrução de transferência de carteira/modalidade de cobrança");
		ocorrencia.put("49", "Alteração de contrato de cobrança");
		ocorrencia.put("50", "Título pago com cheque pendente de liquidação");
		ocorrencia.put("51", "Título DDA reconhecido pelo pagador");
		ocorrencia.put("52", "Título DDA não reconhecido pelo pagador");
		ocorrencia.put("53", "Título DDA recusado pela CIP");
		ocorrencia.put("54", "Confirmação da Instrução de Baixa de Título Negativado sem Protesto");
		ocorrencia.put("55", "Confirmação de Pedido de Dispensa de Multa");
		ocorrencia.put("56", "Confirmação do Pedido de Cobrança de Multa");
		ocorrencia.put("57", "Confirmação do Pedido de Alteração de Cobrança de Juros");
		ocorrencia.put("58", "Confirmação do Pedido de Alteração do Valor/Data de Desconto");
		ocorrencia.put("59", "Confirmação do Pedido de Alteração do Beneficiário do Título");
		ocorrencia.put("60", "Confirmação do Pedido de Dispensa de Juros de Mora");
		ocorrencia.put("96", "Despesas de Protesto");
		ocorrencia.put("97", "Despesas de Sustação de Protesto");
		ocorrencia.put("98", "Despesas de Custas Antecipadas");
				
		// The line must be at least 17 characters long, or substring throws.
		String codigoMovimento = linha.substring(15, 17);
		// Every lookup writes the raw code to standard output.
		System.out.println(codigoMovimento);
		// With a two-character code this matches only "99".
		if ("99".contains(codigoMovimento)) return RECEBIMENTO;
		else {
			Set<String> key = ocorrencia.keySet();
			for (String pk : key) {
				if (pk.equals(codigoMovimento)) {
					return ocorrencia.get(pk);	
				}
			}
			return OCORRENCIA_NAO_CADASTRADA;
		}
	}
	
}

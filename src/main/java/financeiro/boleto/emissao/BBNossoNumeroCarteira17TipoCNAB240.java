/*
 * Interprets return-file lines for a boleto layout. getMotivoOcorrencia takes a two-digit
 * occurrence code from a CNAB 240 or CNAB 400 position and maps it to a Portuguese description.
 * For rejection code 03 it reads a second two-digit reason and passes it to
 * getMotivosComandoRecusado, which looks it up in a map the instance builds once and keeps. The
 * class overrides three methods of BBNossoNumeroCarteira17Tipo1 and relies on an inherited
 * RECEBIMENTO text for settlement codes. It produces no rateio breakdown.
 */
package financeiro.boleto.emissao;

import financeiro.persistencia.tables.BoletoRateioRetorno;

import java.util.ArrayList;
import java.util.HashMap;

public class BBNossoNumeroCarteira17TipoCNAB240 extends BBNossoNumeroCarteira17Tipo1 {

	/**
	 * Cache of rejection reasons keyed by two-digit code; it stays null until the first
	 * getMotivosComandoRecusado call on this instance, and every later lookup reuses it.
	 */
	private HashMap<String, String> motivosComandoRecusado = null;

	/**
	 * Returns an empty string when the line is null, has 126 characters or fewer, or carries a
	 * code with no branch below, for example 01, 04 or 99. Codes 05, 06, 07, 08, 15 and 17 all
	 * return the same RECEBIMENTO text, so the result cannot tell those settlement kinds apart.
	 */
	@Override
	public String getMotivoOcorrencia(String linha) {
		// Any line longer than 126 characters passes, which covers the CNAB 400 read at positions
		// 109–110 and CNAB 240 lines.
		if (linha != null && linha.length() > 126) {

			String motivoOcorrencia = null;

			// Only a line of exactly 240 characters is read as CNAB 240, at 1-based positions
			// 16–17. Every other accepted length, such as a 400-character line, is read at
			// positions 109–110.
			if (linha.length() == 240) {
				// CNAB 240
				motivoOcorrencia = linha.substring(15, 17);
			} else {
				// CNAB 400
				motivoOcorrencia = linha.substring(108, 110);
			}

			// The chain compares the code with equals one branch at a time and returns at the
			// first match. Each code appears in only one branch, so the order of the branches does
			// not change any result.
			if (motivoOcorrencia.equals("02"))
				return "Confirmação de Entrada de Título";

			// Code 03 is the only branch that reads a second field. The rejection reason sits at
			// 1-based positions 214–215 whatever the layout, so here the line must hold at least
			// 215 characters.
			if (motivoOcorrencia.equals("03")) {

				// Motivo da rejeição: dois dígitos nas posições 214 a 215
				String cod = linha.substring(213, 215);

				// Example: a CNAB 240 line with 03 at positions 16–17 and 48 at positions 214–215
				// yields Entrada Rejeitada - CEP Inválido.
				return new StringBuilder().append("Entrada Rejeitada - ")
						.append(this.getMotivosComandoRecusado(cod))
						.toString();
			}

			// Settlement codes return the inherited RECEBIMENTO constant instead of their own
			// text, so every code routed to it yields one identical string that callers can match
			// on.
			if (motivoOcorrencia.equals("05"))
				return RECEBIMENTO;

			if (motivoOcorrencia.equals("06"))
				return RECEBIMENTO;

			if (motivoOcorrencia.equals("07"))
				return RECEBIMENTO;

			if (motivoOcorrencia.equals("08"))
				return RECEBIMENTO;

			if (motivoOcorrencia.equals("17"))
				return RECEBIMENTO;

			if (motivoOcorrencia.equals("09"))
				return "Liquidação em cartório";

			if (motivoOcorrencia.equals("10"))
				return "Baixa Solicitada";

			if (motivoOcorrencia.equals("11"))
				return "Títulos em Ser /constara somente do arquivo de existência de cobrança, fornecido mediante solicitação do cliente";

			if (motivoOcorrencia.equals("12"))
				return "Abatimento Concedido";

			if (motivoOcorrencia.equals("13"))
				return "Abatimento Cancelado";

			if (motivoOcorrencia.equals("14"))
				return "Alteração de Vencimento do título";

			if (motivoOcorrencia.equals("15"))
				return RECEBIMENTO;

			if (motivoOcorrencia.equals("16"))
				return "Confirmação de alteração de juros de mora";

			if (motivoOcorrencia.equals("19"))
				return "Confirmação de recebimento de instruções para protesto";

			if (motivoOcorrencia.equals("20"))
				return "Debito em Conta";

			if (motivoOcorrencia.equals("21"))
				return "Alteração do Nome do Sacado";

			if (motivoOcorrencia.equals("22"))
				return "Alteração do Endereço do Sacado";

			if (motivoOcorrencia.equals("23"))
				return "Indicação de encaminhamento a cartório";

			if (motivoOcorrencia.equals("24"))
				return "Sustar Protesto";

			if (motivoOcorrencia.equals("25"))
				return "Dispensar Juros de mora";

			if (motivoOcorrencia.equals("28"))
				return "Manutenção de titulo vencido";

			// Eventos para carteira 17
			if (motivoOcorrencia.equals("31"))
				return "Conceder desconto";
			if (motivoOcorrencia.equals("32"))
				return "Não conceder desconto";
			if (motivoOcorrencia.equals("33"))
				return "Retificar desconto";
			if (motivoOcorrencia.equals("34"))
				return "Alterar data para desconto";
			if (motivoOcorrencia.equals("35"))
				return "obrar Multa";
			if (motivoOcorrencia.equals("36"))
				return "Dispensar Multa";
			if (motivoOcorrencia.equals("37"))
				return "Dispensar Indexador";
			if (motivoOcorrencia.equals("38"))
				return "Dispensar prazo limite para recebimento";
			if (motivoOcorrencia.equals("39"))
				return "Alterar prazo limite para recebimento";
			if (motivoOcorrencia.equals("44"))
				return "Título pago com cheque devolvido";
			if (motivoOcorrencia.equals("46"))
				return "Título pago com cheque, aguardando  compensação";
			if (motivoOcorrencia.equals("72"))
				return "Alteração de tipo de cobrança(específico para  títulos das carteiras 11 e 17)";

			if (motivoOcorrencia.equals("96"))
				return "Despesas de Protesto";

			if (motivoOcorrencia.equals("97"))
				return "Despesas de Sustação de Protesto";

			if (motivoOcorrencia.equals("98"))
				return "Debito de Custas Antecipadas";

		}

		// Returned both for lines that fail the length check and for codes with no branch, so an
		// empty result does not show which of the two happened.
		return "";

	};

	/*
	 * Metodo para se utilizar nos movimentos recusados de saída.
	 */
	@Override
	public String getMotivosComandoRecusado(String cod) {

		// The table is filled only on the first call. Later calls go straight to the lookup, so
		// filling its 96 entries happens once per instance.
		if (motivosComandoRecusado == null) {

			motivosComandoRecusado = new HashMap<String, String>();

			// Keys are zero-padded two-character strings matching the substring taken from the
			// line, so a lookup with 1 instead of 01 finds nothing.
			motivosComandoRecusado.put("01", "Código do Banco Inválido");
			motivosComandoRecusado.put("02", "Código do Registro Detalhe Inválido");
			motivosComandoRecusado.put("03", "Código do Segmento Inválido");
			motivosComandoRecusado.put("04", "Código de Movimento Não Permitido para Carteira");
			motivosComandoRecusado.put("05", "Código de Movimento Inválido");
			motivosComandoRecusado.put("06", "Tipo/Número de Inscrição do Beneficiário Inválidos");
			motivosComandoRecusado.put("07", "Agência/Conta/DV Inválido");
			motivosComandoRecusado.put("08", "Nosso Número Inválido");
			motivosComandoRecusado.put("09", "Nosso Número Duplicado");
			motivosComandoRecusado.put("10", "Carteira Inválida");
			motivosComandoRecusado.put("11", "Forma de Cadastramento do Título Inválido");
			motivosComandoRecusado.put("12", "Tipo de Documento Inválido");
			motivosComandoRecusado.put("13", "Identificação da Emissão do Boleto de Pagamento Inválida");
			motivosComandoRecusado.put("14", "Identificação da Distribuição do Boleto de Pagamento Inválida");
			motivosComandoRecusado.put("15", "Características da Cobrança Incompatíveis");
			motivosComandoRecusado.put("16", "Data de Vencimento Inválida");
			motivosComandoRecusado.put("17", "Data de Vencimento Anterior a  Data de Emissão");
			motivosComandoRecusado.put("18", "Vencimento Fora do Prazo de Operação");
			motivosComandoRecusado.put("19", "Título a Cargo de Bancos Correspondentes com Vencimento Inferior a XX Dias");
			motivosComandoRecusado.put("20", "Valor do Título Inválido");
			motivosComandoRecusado.put("21", "Espécie do Título Inválida");
			motivosComandoRecusado.put("22", "Espécie do Título Não Permitida para a Carteira");
			motivosComandoRecusado.put("23", "Aceite Inválido");
			motivosComandoRecusado.put("24", "Data da Emissão Inválida");
			motivosComandoRecusado.put("25", "Data da Emissão Posterior a Data de Entrada");
			motivosComandoRecusado.put("26", "Código de Juros de Mora Inválido");
			motivosComandoRecusado.put("27", "Valor/Taxa de Juros de Mora Inválido");
			motivosComandoRecusado.put("28", "Código do Desconto Inválido");
			motivosComandoRecusado.put("29", "Valor do Desconto Maior ou Igual ao Valor do Título");
			motivosComandoRecusado.put("30", "Desconto a Conceder Não Confere");
			motivosComandoRecusado.put("31", "Concessão de Desconto - Já Existe Desconto Anterior");
			motivosComandoRecusado.put("32", "Valor do IOF Inválido");
			motivosComandoRecusado.put("33", "Valor do Abatimento Inválido");
			motivosComandoRecusado.put("34", "Valor do Abatimento Maior ou Igual ao Valor do Título");
			motivosComandoRecusado.put("35", "Valor a Conceder Não Confere");
			motivosComandoRecusado.put("36", "Concessão de Abatimento - Já Existe Abatimento Anterior");
			motivosComandoRecusado.put("37", "Código para Protesto Inválido");
			motivosComandoRecusado.put("38", "Prazo para Protesto Inválido");
			motivosComandoRecusado.put("39", "Pedido de Protesto Não Permitido para o Título");
			motivosComandoRecusado.put("40", "Título com Ordem de Protesto Emitida");
			motivosComandoRecusado.put("41", "Pedido de Cancelamento/Sustação para Títulos sem Instrução de Protesto");
			motivosComandoRecusado.put("42", "Código para Baixa/Devolução Inválido");
			motivosComandoRecusado.put("43", "Prazo para Baixa/Devolução Inválido");
			motivosComandoRecusado.put("44", "Código da Moeda Inválido");
			motivosComandoRecusado.put("45", "Nome do Pagador Não Informado");
			motivosComandoRecusado.put("46", "Tipo/Número de Inscrição do Pagador Inválidos");
			motivosComandoRecusado.put("47", "Endereço do Pagador Não Informado");
			motivosComandoRecusado.put("48", "CEP Inválido");
			motivosComandoRecusado.put("49", "CEP Sem Praça de Cobrança (Não Localizado)");
			motivosComandoRecusado.put("50", "CEP Referente a um Banco  Correspondente");
			motivosComandoRecusado.put("51", "CEP incompatível com a Unidade da Federação");
			motivosComandoRecusado.put("52", "Unidade da Federação Inválida");
			motivosComandoRecusado.put("53", "Tipo/Número de Inscrição do Sacador/Avalista Inválidos");
			motivosComandoRecusado.put("54", "Sacador/Avalista Não Informado");
			motivosComandoRecusado.put("55", "Nosso número no Banco Correspondente Não Informado");
			motivosComandoRecusado.put("56", "Código do Banco Correspondente Não Informado");
			motivosComandoRecusado.put("57", "Código da Multa Inválido");
			motivosComandoRecusado.put("58", "Data da Multa Inválida");
			motivosComandoRecusado.put("59", "Valor/Percentual da Multa Inválido");
			motivosComandoRecusado.put("60", "Movimento para Título Não Cadastrado");
			motivosComandoRecusado.put("61", "Alteração da Agência Cobradora/DV Inválida");
			motivosComandoRecusado.put("62", "Tipo de Impressão Inválido");
			motivosComandoRecusado.put("63", "Entrada para Título já Cadastrado");
			motivosComandoRecusado.put("64", "Número da Linha Inválido");
			motivosComandoRecusado.put("65", "Código do Banco para Débito Inválido");
			motivosComandoRecusado.put("66", "Agência/Conta/DV para Débito Inválido");
			motivosComandoRecusado.put("67", "Dados para Débito incompatível com a Identificação da Emissão do Boleto de Pagamento");
			motivosComandoRecusado.put("68", "Débito Automático Agendado");
			motivosComandoRecusado.put("69", "Débito Não Agendado - Erro nos Dados da Remessa");
			motivosComandoRecusado.put("70", "Débito Não Agendado - Pagador Não Consta do Cadastro de Autorizante");
			motivosComandoRecusado.put("71", "Débito Não Agendado - Beneficiário Não Autorizado pelo Pagador");
			motivosComandoRecusado.put("72", "Débito Não Agendado - Beneficiário Não Participa da Modalidade Débito Automático");
			motivosComandoRecusado.put("73", "Débito Não Agendado - Código de Moeda Diferente de Real (R$)");
			motivosComandoRecusado.put("74", "Débito Não Agendado - Data Vencimento Inválida");
			motivosComandoRecusado.put("75", "Débito Não Agendado, Conforme seu Pedido, Título Não Registrado");
			motivosComandoRecusado.put("76", "Débito Não Agendado, Tipo/Num. Inscrição do Debitado, Inválido");
			motivosComandoRecusado.put("77", "Transferência para Desconto Não Permitida para a Carteira do Título");
			motivosComandoRecusado.put("78", "Data Inferior ou Igual ao Vencimento para Débito Automático");
			motivosComandoRecusado.put("79", "Data Juros de Mora Inválido");
			motivosComandoRecusado.put("80", "Data do Desconto Inválida");
			motivosComandoRecusado.put("81", "Tentativas de Débito Esgotadas - Baixado");
			motivosComandoRecusado.put("82", "Tentativas de Débito Esgotadas - Pendente");
			motivosComandoRecusado.put("83", "Limite Excedido");
			motivosComandoRecusado.put("84", "Número Autorização Inexistente");
			motivosComandoRecusado.put("85", "Título com Pagamento Vinculado ");
			motivosComandoRecusado.put("86", "Seu Número Inválido");

			// Codes 87 to 89 and 00 have no entry, so they give a null lookup like any other
			// unknown code.
			motivosComandoRecusado.put("90", "e-mail devolvido - caixa postal cheia");
			motivosComandoRecusado.put("91", "e-mail/número do celular do Pagador não informado");
			motivosComandoRecusado.put("92", "Pagador optante por Boleto de Pagamento Eletrônico - e-mail não enviado");
			motivosComandoRecusado.put("93", "Código para emissão de Boleto de Pagamento  não permite envio de e-mail");
			motivosComandoRecusado.put("94", "Código da Carteira inválido para envio e-mail.");
			motivosComandoRecusado.put("95", "Contrato não permite o envio de e-mail");
			motivosComandoRecusado.put("96", "Número de contrato inválido");
			motivosComandoRecusado.put("97", "Rejeição da alteração do prazo limite de recebimento (a data deve ser informada no campo 28.3.p)");
			motivosComandoRecusado.put("98", "Rejeição de dispensa de prazo limite de recebimento");
			motivosComandoRecusado.put("99", "Rejeição da alteração do número do título dado pelo Beneficiário");

		}

		// Returns null for a null or unknown code, since HashMap.get does not throw on a missing
		// or null key. getMotivoOcorrencia appends whatever comes back after its Entrada Rejeitada
		// prefix.
		return motivosComandoRecusado.get(cod);

	};

	/**
	 * Returns null for every line, so callers receive null from this layout rather than an empty
	 * list of rateio entries.
	 */
	@Override
	public ArrayList<BoletoRateioRetorno> getRateioLinhaRetorno(String linha) {
		return null;
	}
}

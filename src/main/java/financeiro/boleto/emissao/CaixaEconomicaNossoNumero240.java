/*
 * Reads fields out of fixed-width 240-character return-file lines by character position,
 * implementing the BancoNossoNumero contract. validaArquivoRetorno checks a file header, and
 * validaLinha gates most per-line readers, which return null when a line fails it;
 * getDataProcessamentoBanco and getDataVencimento use their own null and length tests instead, and
 * getMotivoOcorrencia uses none. Amounts are digit runs with two implied decimals and dates are
 * ddMMyyyy text. Each reader parses its own field and no state is kept between calls, so they can
 * be called in any order.
 */
package financeiro.boleto.emissao;

import financeiro.manager.BancoNossoNumero;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import jdaap.gui.components.data.DateUtil;

/**
 * Holds no fields of its own; getMotivoOcorrencia relies on the parent for the RECEBIMENTO and
 * OCORRENCIA_NAO_CADASTRADA texts.
 */
public class CaixaEconomicaNossoNumero240 extends CaixaEconomicaNossoNumero implements BancoNossoNumero {

	@Override
	public String getNossoNumeroLinhaRetorno(String linha) {

		// validaLinha checks null first, so a null or invalid line gives null rather than an
		// exception.
		if (this.validaLinha(linha)) {

			// Reads the ten characters at indexes 46 to 55; trim drops the padding, so a
			// space-filled field gives a shorter value.
			String nosso_numero = linha.substring(46, 56).trim();

			// A value beginning with 87 makes the method return the fifteen characters at indexes
			// 105 to 119 instead, untrimmed, so any padding there is kept.
			if (nosso_numero.startsWith("87")) {

				return linha.substring(105, 120);
			} else {

				return nosso_numero;
			}
		} else {

			return null;
		}
	}

	@Override
	public boolean validaArquivoRetorno(String headerArquivo) {

		if (headerArquivo != null) {
			// The header must be at least eight characters long, because only null is guarded
			// before these substrings.
			String banco = headerArquivo.substring(0, 3);

			if (banco.equals("104")) {
				String identificacao = headerArquivo.substring(7, 8);
				if (identificacao.equals("0")) {
					return true;
				}
			}
		}

		return false;
	}

	@Override
	public boolean validaLinha(String linha) {

		if (linha == null) {
			return false;
		}

		// Only the length and the character at index 7 are checked, so any 240-character line with
		// 3 there passes; the readers below cannot tell which kind of detail line they got, and
		// the caller must pass the one holding the field asked for.
		if ((linha.length() == 240) && (linha.substring(7, 8).equals("3"))) {

			return true;
		} else {
			return false;
		}
	}

	@Override
	public Date getDataPagamento(String linha) {

		if (this.validaLinha(linha)) {

			String data = "";
			// SimpleDateFormat is lenient by default, so an out-of-range day such as 32 rolls into
			// the next month rather than failing; only text that cannot be read as digits reaches
			// the catch.
			SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy");
			Calendar calendar = Calendar.getInstance();

			data = linha.substring(137, 145);

			try {

				calendar.setTime(sdf.parse(data));

			} catch (Exception e) {

				// If parsing fails, there is no payment date to report, so null is returned.
				e.printStackTrace();
				return null;
			}

			return DateUtil.getSQLDate(calendar.getTime());
		} else {

			return null;
		}
	}

	@Override
	public Double getValorDescontos(String linha) {

		if (this.validaLinha(linha)) {
			String valorDesconto = linha.substring(32, 47);
			// Inserts a dot before the last two digits, so the field 000000000012345 becomes
			// 0000000000123.45 and parses as 123.45.
			valorDesconto = valorDesconto.substring(0, valorDesconto.length() - 2) + "." + valorDesconto.substring(valorDesconto.length() - 2, valorDesconto.length());

			Double desconto = null;

			try {

				desconto = new Double(valorDesconto);

			} catch (Exception e) {

				try {

					// When the dotted text does not parse, a comma-separated retry is tried and,
					// failing that, 0.0 is used, so a malformed amount is reported as zero, never
					// as null.
					desconto = new Double(valorDesconto.replace('.', ','));

				} catch (Exception ex) {

					desconto = new Double("0");
				}
			}

			return desconto;

		} else {

			return null;
		}
	}

	@Override
	public Double getValorJuros(String linha) {

		if (this.validaLinha(linha)) {

			// The amount is the constant 0 and no field of the line is read, so a valid line
			// always yields 0.0 and the fallbacks are never reached.
			String valor = "0";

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
		} else {

			return null;
		}
	}

	@Override
	public Double getValorMulta(String linha) {

		if (this.validaLinha(linha)) {

			// Characters 17 to 31 form a fifteen-digit amount with two implied decimals, converted
			// the same way as in getValorDescontos.
			String valor = linha.substring(17, 32);
			valor = valor.substring(0, valor.length() - 2) + "." + valor.substring(valor.length() - 2, valor.length());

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
		} else {

			return null;
		}
	}

	@Override
	public Double getValorPago(String linha) {

		if (this.validaLinha(linha)) {

			// Characters 77 to 91 are converted like the other amounts; an unparseable field
			// yields 0.0.
			String valor = linha.substring(77, 92);
			valor = valor.substring(0, valor.length() - 2) + "." + valor.substring(valor.length() - 2, valor.length());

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
		} else {

			return null;
		}
	}

	@Override
	public String getCodigoControleCedente(String linha) {

		// Returns null for every line, valid or not.
		return null;
	}

	@Override
	public Date getDataProcessamentoBanco(String linha) {

		if (linha == null) {
			// A null line yields the no-argument DateUtil.getSQLDate() result, while a line of 200
			// characters or fewer yields null.
			return DateUtil.getSQLDate();
		}

		// Only a length over 200 is required here, not validaLinha, so any line longer than 200
		// characters is read whatever its record kind.
		if (linha.length() > 200) {

			// The digits at 143 to 150 are split by position: day from 0 to 1, month from 2 to 3,
			// year from 4 to the end; trim leaves a shorter year when the field ends in spaces.
			String data = linha.substring(143, 151).trim();

			String ano = data.substring(4, data.length());
			String mes = data.substring(2, 4);
			String dia = data.substring(0, 2);

			// Calendar.getInstance starts from the current moment, so the returned date keeps the
			// current time of day, and the lenient default calendar rolls an out-of-range value
			// such as month 13 into the next year instead of failing.
			Calendar calendar = Calendar.getInstance();

			try {

				calendar.set(Calendar.YEAR, new Integer(ano).intValue());
				// Calendar months count from zero, hence the minus one: the text 03 sets month
				// index 2.
				calendar.set(Calendar.MONTH, new Integer(mes).intValue() - 1);
				calendar.set(Calendar.DAY_OF_MONTH, new Integer(dia).intValue());

			} catch (Exception e) {

				// On a bad number, no date is returned.
				e.printStackTrace();
				return null;
			}

			return DateUtil.getSQLDate(calendar.getTime());
		} else {

			return null;
		}
	}

	@Override
	public String getMotivoOcorrencia(String linha) {

		// All four tables are rebuilt on every call and none outlives the method.
		Map<String, String> movimento = new HashMap<String, String>();
		movimento.put("04", "Transferência de Carteira/Entrada");
		movimento.put("05", "Transferência de Carteira/Baixa");
		movimento.put("12", "Confirmação Recebimento Instrução de Abatimento");
		movimento.put("13", "Confirmação Recebimento Instrução de Cancelamento Abatimento");
		movimento.put("14", "Confirmação Recebimento Instrução Alteração de Vencimento");
		movimento.put("19", "Confirmação Recebimento Instrução de Protesto");
		movimento.put("20", "Confirmação Recebimento Instrução de Sustação/Cancelamento de Protesto");
		movimento.put("23", "Remessa a Cartório (Aponte em Cartório)");
		movimento.put("24", "Retirada de Cartório e Manutenção em Carteira");
		movimento.put("25", "Protestado e Baixado (Baixa por Ter Sido Protestado)");
		movimento.put("27", "Confirmação do Pedido de Alteração de Outros Dados");
		movimento.put("36", "Confirmação de envio de e-mail/SMS");
		movimento.put("37", "Envio de e-mail/SMS rejeitado");
		movimento.put("43", "Estorno de Protesto/Sustação");
		movimento.put("44", "Estorno de Baixa/Liquidação");
		movimento.put("45", "Alteração de dados");
		movimento.put("51", "Título DDA reconhecido pelo sacado");
		movimento.put("52", "Título DDA não reconhecido pelo sacado");
		movimento.put("53", "Título DDA recusado pela CIP");

		Map<String, String> ocorenciasA = new HashMap<String, String>();
		ocorenciasA.put("01", "Código do banco inválido.");
		ocorenciasA.put("02", "Código do registro inválido.");
		ocorenciasA.put("03", "Código do segmento inválido.");
		ocorenciasA.put("05", "Código de movimento inválido.");
		ocorenciasA.put("06", "Tipo/número de inscrição do cedente inválido.");
		ocorenciasA.put("07", "Agência/Conta/DV inválido.");
		ocorenciasA.put("08", "Nosso número inválido.");
		ocorenciasA.put("09", "Nosso número duplicado.");
		ocorenciasA.put("10", "Carteira inválida.");
		ocorenciasA.put("11", "Forma de cadastramento do título inválido.");
		ocorenciasA.put("12", "Tipo de documento inválido.");
		ocorenciasA.put("13", "Identificação da emissão do bloqueto inválida.");
		ocorenciasA.put("14", "Identificação da distribuição do bloqueto inválida.");
		ocorenciasA.put("15", "Características da cobrança incompatíveis.");
		ocorenciasA.put("16", "Data de vencimento inválida.");
		ocorenciasA.put("20", "Valor do título inválido.");
		ocorenciasA.put("21", "Espécie do título inválida.");
		ocorenciasA.put("23", "Aceite inválido.");
		ocorenciasA.put("24", "Data da emissão inválida.");
		ocorenciasA.put("26", "Código de juros de mora inválido.");
		ocorenciasA.put("27", "Valor/Taxa de juros de mora inválido.");
		ocorenciasA.put("28", "Código do desconto inválido.");
		ocorenciasA.put("29", "Valor do desconto maior ou igual ao valor do título.");
		ocorenciasA.put("30", "Desconto a conceder não confere.");
		ocorenciasA.put("32", "Valor do IOF inválido.");
		ocorenciasA.put("33", "Valor do abatimento inválido.");
		ocorenciasA.put("37", "Código para protesto inválido.");
		ocorenciasA.put("38", "Prazo para protesto inválido.");
		ocorenciasA.put("40", "Título com ordem de protesto emitida.");
		ocorenciasA.put("42", "Código para baixa/devolução inválido.");
		ocorenciasA.put("43", "Prazo para baixa/devolução inválido.");
		ocorenciasA.put("44", "Código da moeda inválido.");
		ocorenciasA.put("45", "Nome do sacado não informado.");
		ocorenciasA.put("46", "Tipo/número de inscrição do sacado inválido.");
		ocorenciasA.put("47", "Endereço do sacado não informado.");
		ocorenciasA.put("48", "CEP inválido.");
		ocorenciasA.put("49", "CEP sem praça de cobrança (não localizado).");
		ocorenciasA.put("52", "Unidade da federação inválida.");
		ocorenciasA.put("53", "Tipo/número de inscrição do sacador/avalista inválido.");
		ocorenciasA.put("57", "Código da multa inválido.");
		ocorenciasA.put("58", "Data da multa inválida.");
		ocorenciasA.put("59", "Valor/Percentual da multa inválido.");
		ocorenciasA.put("60", "\"Cedente não cadastrada \" ou \"Agência Cedente não cadastrada ou desativada\".");
		ocorenciasA.put("61", "Agência cobradora inválida.");
		ocorenciasA.put("62", "Tipo de impressão inválido.");
		ocorenciasA.put("63", "Entrada para título já cadastrado.");
		ocorenciasA.put("68", "Movimentação inválida para o título.");
		ocorenciasA.put("69", "Alteração de dados inválida.");
		ocorenciasA.put("70", "Apelido do cliente não cadastrado.");
		ocorenciasA.put("71", "Erro na composição do arquivo.");
		ocorenciasA.put("72", "Lote de serviço inválido.");
		ocorenciasA.put("73", "Código do cedente inválido.");
		ocorenciasA.put("74", "Cedente não pertence a cobrança eletrônica/apelido não confere com cedente.");
		ocorenciasA.put("75", "Nome da empresa inválido.");
		ocorenciasA.put("76", "Nome do banco inválido.");
		ocorenciasA.put("77", "Código da remessa inválido.");
		ocorenciasA.put("78", "Data/Hora de geração do arquivo inválida.");
		ocorenciasA.put("79", "Número seqüencial do arquivo inválido.");
		ocorenciasA.put("80", "Número da versão do Layout do arquivo/lote inválido.");
		ocorenciasA.put("81", "Literal 'REMESSA-TESTE' válida somente para fase de testes.");
		ocorenciasA.put("82", "Literal 'REMESSA-TESTE' obrigatório para fase de testes.");
		ocorenciasA.put("83", "Tipo/número de inscrição da empresa inválido.");
		ocorenciasA.put("84", "Tipo de operação inválido.");
		ocorenciasA.put("85", "Tipo de serviço inválido.");
		ocorenciasA.put("86", "Forma de lançamento inválido.");
		ocorenciasA.put("87", "Número da remessa inválido.");
		ocorenciasA.put("88", "Número da remessa menor/igual que da remessa anterior.");
		ocorenciasA.put("89", "Lote de serviço divergente.");
		ocorenciasA.put("90", "Número seqüencial do registro inválido.");
		ocorenciasA.put("91", "Erro na seqüência de segmento do registro detalhe.");
		ocorenciasA.put("92", "Código de movimento divergente entre grupo de segmentos.");
		ocorenciasA.put("93", "Quantidade de registros no lote inválido.");
		ocorenciasA.put("94", "Quantidade de registros no lote divergente.");
		ocorenciasA.put("95", "Quantidade de lotes do arquivo inválido.");
		ocorenciasA.put("96", "Quantidade de lotes no arquivo divergente.");
		ocorenciasA.put("97", "Quantidade de registros no arquivo inválido.");
		ocorenciasA.put("98", "Quantidade de registros no arquivo divergente.");
		ocorenciasA.put("A4", "Sacado DDA");

		Map<String, String> ocorenciasB = new HashMap<String, String>();
		ocorenciasB.put("01", "Tarifa de Extrato de Posição");
		ocorenciasB.put("02", "Tarifa de Manutenção de Título Vencido");
		ocorenciasB.put("03", "Tarifa de Sustação");
		ocorenciasB.put("04", "Tarifa de Protesto");
		ocorenciasB.put("05", "Tarifa de Outras Instruções");
		ocorenciasB.put("06", "Tarifa de Outras Ocorrências");
		ocorenciasB.put("07", "Tarifa de Envio de Duplicata ao Sacado");
		ocorenciasB.put("08", "Custas de Protesto");
		ocorenciasB.put("09", "Custas de Sustação de Protesto");
		ocorenciasB.put("10", "Custas de Cartório Distribuidor");
		ocorenciasB.put("11", "Custas de Edital");

		Map<String, String> ocorenciasC = new HashMap<String, String>();
		ocorenciasC.put("02", RECEBIMENTO);
		ocorenciasC.put("03", RECEBIMENTO);
		ocorenciasC.put("04", RECEBIMENTO);
		ocorenciasC.put("05", RECEBIMENTO);
		ocorenciasC.put("06", RECEBIMENTO);
		ocorenciasC.put("07", RECEBIMENTO);
		ocorenciasC.put("08", RECEBIMENTO);
		ocorenciasC.put("09", RECEBIMENTO);
		ocorenciasC.put("10", RECEBIMENTO);


		// The movement code at indexes 15 and 16 picks the table: 02, 03, 26 and 30 look up the
		// code at 213 and 214 in ocorenciasA, 28 in ocorenciasB, 06, 09 and 17 in ocorenciasC, and
		// any other movement code is itself looked up in movimento. The line is not null-checked
		// and must be at least 215 characters for the first three groups.
		String codigoMovimento = linha.substring(15, 17);
		// codigoMovimento is always two characters, so contains on a two-character literal matches
		// only that exact code and each test acts as equals.
		if ("02".contains(codigoMovimento) || "03".contains(codigoMovimento) || "26".contains(codigoMovimento) || "30".contains(codigoMovimento)) {
			// Example: movement 02 with 08 at index 213 returns Nosso número inválido., and with
			// A4 returns Sacado DDA.
			String codigo = linha.substring(213, 215);
			Set<String> key = ocorenciasA.keySet();

			// The key loop gives the same result as a direct get, since keys are compared with
			// equals.
			for (String pk : key) {

				if (pk.equals(codigo)) {

					return ocorenciasA.get(pk);

				}
			}
		} else if ("28".contains(codigoMovimento)) {

			String codigo = linha.substring(213, 215);
			Set<String> key = ocorenciasB.keySet();

			for (String pk : key) {

				if (pk.equals(codigo)) {

					return ocorenciasB.get(pk);

				}
			}

		} else if ("06".contains(codigoMovimento) || "09".contains(codigoMovimento) || "17".contains(codigoMovimento)) {

			// Every code in ocorenciasC maps to the inherited RECEBIMENTO text; a code outside 02
			// to 10, such as 01, falls through to OCORRENCIA_NAO_CADASTRADA.
			String codigo = linha.substring(213, 215);
			Set<String> key = ocorenciasC.keySet();

			for (String pk : key) {

				if (pk.equals(codigo)) {

					return ocorenciasC.get(pk);

				}
			}

		} else {

			// Here the movement code itself is the key, so 04 yields Transferência de
			// Carteira/Entrada whatever sits at index 213.
			Set<String> key = movimento.keySet();

			for (String pk : key) {

				if (pk.equals(codigoMovimento)) {

					return movimento.get(pk);

				}
			}

		}

		// Reached when the chosen table has no matching key, for example movement 28 with a code
		// above 11.
		return OCORRENCIA_NAO_CADASTRADA;

	}

	@Override
	public Date getDataVencimento(String linha) {

		// A null line yields the no-argument DateUtil.getSQLDate() result, as in
		// getDataProcessamentoBanco.
		if (linha == null) {
			return DateUtil.getSQLDate();
		}

		// Only a length over 100 is required; the positional split, zero-based month and lenient
		// roll-over work as in getDataProcessamentoBanco.
		if (linha.length() > 100) {

			// Segment T holds the due date as ddMMyyyy at 74-81.
			String data = linha.substring(73, 81).trim();

			String ano = data.substring(4, data.length());
			String mes = data.substring(2, 4);
			String dia = data.substring(0, 2);

			Calendar calendar = Calendar.getInstance();

			try {

				calendar.set(Calendar.YEAR, new Integer(ano).intValue());
				calendar.set(Calendar.MONTH, new Integer(mes).intValue() - 1);
				calendar.set(Calendar.DAY_OF_MONTH, new Integer(dia).intValue());

			} catch (Exception e) {

				e.printStackTrace();
				return null;
			}

			return DateUtil.getSQLDate(calendar.getTime());
		} else {

			return null;
		}
	}

	@Override
	public Double getValorTitulo(String linha) {

		if (this.validaLinha(linha)) {

			// This amount field is thirteen characters, indexes 152 to 164, two fewer than the
			// others, but gets the same split: 0000000012345 becomes 00000000123.45, parsed as
			// 123.45.
			String valor = linha.substring(152, 165);
			valor = valor.substring(0, valor.length() - 2) + "." + valor.substring(valor.length() - 2, valor.length());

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
		} else {

			return null;
		}
	}

	@Override
	public Date getDataLiquidacao(String linha) {

		if (this.validaLinha(linha) && (linha.length() > 146)) {

			// Characters 145 to 152 are read as ddMMyyyy; unlike the processing and due dates,
			// this field is not trimmed.
			String data = linha.substring(145, 153);
			// An all-zero field means there is no settlement date.
			if (data.equals("00000000"))
				return null;

			String ano = data.substring(4, data.length());
			String mes = data.substring(2, 4);
			String dia = data.substring(0, 2);

			Calendar calendar = Calendar.getInstance();

			try {

				// An out-of-range day or month rolls over rather than throwing, because the
				// calendar from getInstance is lenient; only non-numeric parts reach the catch.
				calendar.set(Calendar.YEAR, new Integer(ano).intValue());
				calendar.set(Calendar.MONTH, new Integer(mes).intValue() - 1);
				calendar.set(Calendar.DAY_OF_MONTH, new Integer(dia).intValue());

			} catch (Exception e) {

				// A non-numeric part means there is no settlement date, so null is returned.
				e.printStackTrace();
				return null;
			}

			return DateUtil.getSQLDate(calendar.getTime());
		} else {

			return null;
		}
	}

}

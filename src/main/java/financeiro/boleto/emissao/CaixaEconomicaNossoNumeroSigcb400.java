/*
 * Parses one bank's fixed-width 400-character return files, adapting the 240 variant it extends to
 * the 400-character layout. Most readers first require validaLinha, so each one yields null for
 * anything that is not a 400-character detail record starting with "1". Money fields share one
 * conversion: a 13-digit field whose last two digits are cents. Date fields are six-digit ddMMyy
 * values written into a Calendar that starts at the current instant. Occurrence codes become text
 * labels, and a rejected entry (code "99") also gets a reason from getMotivoEntradaRejeitada.
 */
package financeiro.boleto.emissao;

import financeiro.manager.BancoNossoNumero;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import jdaap.gui.components.data.DateUtil;

public class CaixaEconomicaNossoNumeroSigcb400 extends CaixaEconomicaNossoNumeroSigcb240
		implements BancoNossoNumero {

	public CaixaEconomicaNossoNumeroSigcb400() {
		super();
	}

	@Override
	public boolean validaArquivoRetorno(String headerArquivo) {
		if (headerArquivo != null) {
			// A non-null header shorter than 79 characters throws StringIndexOutOfBoundsException
			// here instead of returning false.
			String banco = headerArquivo.substring(76, 79);
			if (banco.equals("104")) {
				String identificacao = headerArquivo.substring(0, 1);
				if (identificacao.equals("0")) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public String getNossoNumeroLinhaRetorno(String linha) {
		if (validaLinha(linha)) {
			String nosso_numero = linha.substring(56, 73).trim();
			// When that value starts with "87", columns 106-120 are returned instead, untrimmed.
			if (nosso_numero.startsWith("87")) {
				return linha.substring(105, 120);
			}
			return nosso_numero;
		}
		return null;
	}

	@Override
	public boolean validaLinha(String linha) {
		if (linha == null) {
			return false;
		}
		if (linha.length() == 400) {
			if (linha.substring(0, 1).equals("1")) {
				return true;
			}
		}
		return false;
	}

	@Override
	public Date getDataPagamento(String linha) {
		if (validaLinha(linha)) {
			Date data;
			String aux = "";
			SimpleDateFormat formatador = new SimpleDateFormat("ddMMyyyy");
			Calendar cal = Calendar.getInstance();
			// The field is ddMMyy: characters 1-2 are the day, 3-4 the month, 5-6 the year, and
			// "20" is prefixed to the year.
			aux = linha.substring(110, 116);
			String ano = aux.substring(4, aux.length());
			String mes = aux.substring(2, 4);
			String dia = aux.substring(0, 2);
			// Calendar starts at the current instant. If a field fails to parse, null is returned;
			// otherwise the time of day is never cleared. Calendar is
			// lenient, so day 31 in a 30-day month rolls into the next month.
			try {
				cal.set(Calendar.YEAR, new Integer("20" + ano).intValue());
				// Calendar months are zero-based, so month field "03" is set as 2.
				cal.set(Calendar.MONTH, new Integer(mes).intValue() - 1);
				cal.set(Calendar.DAY_OF_MONTH, new Integer(dia).intValue());
			} catch (Exception err) {
				err.printStackTrace();
				return null;
			}
			data = DateUtil.getSQLDate(cal.getTime());
			return data;
		}
		return null;
	}

	@Override
	public Double getValorDescontos(String linha) {
		if (validaLinha(linha)) {
			String valorDesconto = linha.substring(240, 253);
			valorDesconto = valorDesconto.substring(0,
					valorDesconto.length() - 2)
					+ "."
					+ valorDesconto.substring(valorDesconto.length() - 2,
							valorDesconto.length());
			Double desconto = null;
			try {
				desconto = new Double(valorDesconto);
			} catch (Exception err) {
				// If the dotted form does not parse, a comma form is tried, and if that also fails
				// the result is 0.
				try {
					desconto = new Double(valorDesconto.replace('.', ','));
				} catch (Exception err2) {
					desconto = new Double("0");
				}
			}
			return desconto;
		}
		return null;
	}

	@Override
	public Double getValorJuros(String linha) {
		if (validaLinha(linha)) {
			String valor = "0";
			Double value = null;
			try {
				value = new Double(valor);
			} catch (Exception err) {
				try {
					value = new Double(valor.replace('.', ','));
				} catch (Exception err2) {
					value = new Double("0");
				}
			}
			return value;
		}
		return null;
	}

	@Override
	public Double getValorMulta(String linha) {
		if (validaLinha(linha)) {
			String valor = linha.substring(279, 292);
			valor = valor.substring(0, valor.length() - 2)
					+ "."
					+ valor.substring(valor.length() - 2, valor.length());
			Double value = null;
			try {
				value = new Double(valor);
			} catch (Exception err) {
				try {
					value = new Double(valor.replace('.', ','));
				} catch (Exception err2) {
					value = new Double("0");
				}
			}
			return value;
		}
		return null;
	}

	@Override
	public Double getValorPago(String linha) {
		if (validaLinha(linha)) {
			String valor = linha.substring(253, 266);
			valor = valor.substring(0, valor.length() - 2)
					+ "."
					+ valor.substring(valor.length() - 2, valor.length());
			Double value = null;
			try {
				value = new Double(valor);
			} catch (Exception err) {
				try {
					value = new Double(valor.replace('.', ','));
				} catch (Exception err2) {
					value = new Double("0");
				}
			}
			return value;
		}
		return null;
	}

	@Override
	public Date getDataProcessamentoBanco(String linha) {
		if (linha == null) {
			return DateUtil.getSQLDate();
		}
		if (linha.length() > 200) {
			String data;
			// The ddMMyy value comes from columns 95-100 and is trimmed before it is split.
			data = linha.substring(94, 100).trim();
			String ano = data.substring(4, data.length());
			String mes = data.substring(2, 4);
			String dia = data.substring(0, 2);
			Calendar cal = Calendar.getInstance();
			try {
				// The int 20 is concatenated with the year string, so year "24" becomes "2024"
				// before parsing.
				cal.set(Calendar.YEAR, new Integer(20 + ano).intValue());
				cal.set(Calendar.MONTH, new Integer(mes).intValue() - 1);
				cal.set(Calendar.DAY_OF_MONTH, new Integer(dia).intValue());
			} catch (Exception err) {
				err.printStackTrace();
				return null;
			}
			return DateUtil.getSQLDate(cal.getTime());
		}
		return null;
	}

	@Override
	public Double getValorTitulo(String linha) {
		if (validaLinha(linha)) {
			String valor = linha.substring(152, 165);
			valor = valor.substring(0, valor.length() - 2)
					+ "."
					+ valor.substring(valor.length() - 2, valor.length());
			Double value = null;
			try {
				value = new Double(valor);
			} catch (Exception err) {
				try {
					value = new Double(valor.replace('.', ','));
				} catch (Exception err2) {
					value = new Double("0");
				}
			}
			return value;
		}
		return null;
	}

	@Override
	public Date getDataLiquidacao(String linha) {
		if (validaLinha(linha) && linha.length() > 194) {
			String data;
			data = linha.substring(194, 200);
			// An all-zero field means there is no settlement date.
			if (data.equals("000000"))
				return null;
			String ano = data.substring(4, data.length());
			String mes = data.substring(2, 4);
			String dia = data.substring(0, 2);
			Calendar cal = Calendar.getInstance();
			try {
				cal.set(Calendar.YEAR, new Integer(20 + ano).intValue());
				cal.set(Calendar.MONTH, new Integer(mes).intValue() - 1);
				cal.set(Calendar.DAY_OF_MONTH, new Integer(dia).intValue());
			} catch (Exception err) {
				err.printStackTrace();
				return null;
			}
			return DateUtil.getSQLDate(cal.getTime());
		}
		return null;
	}

	@Override
	public String getMotivoOcorrencia(String linha) {
		if (linha != null && linha.length() > 126) {
			// The occurrence code is read from columns 109-110. Code "21" (liquidação) is matched
			// first and reports "RECEBIMENTO"; "20" (em ser) is a title still open.
			String motivoOcorrencia = linha.substring(108, 110);
			if (motivoOcorrencia.equals("21")) {
				return RECEBIMENTO;
			} else if ("01".equals(motivoOcorrencia)) {
				return "Entrada Confirmada";
			} else if ("02".equals(motivoOcorrencia)) {
				return "Baixa Manual Confirmada";
			} else if ("03".equals(motivoOcorrencia)) {
				return "Abatimento Concedido";
			} else if ("04".equals(motivoOcorrencia)) {
				return "Abatimento Cancelado ";
			} else if ("05".equals(motivoOcorrencia)) {
				return "Vencimento Alterado";
			} else if ("06".equals(motivoOcorrencia)) {
				return "Uso da Empresa Alterado ";
			} else if ("07".equals(motivoOcorrencia)) {
				return "Prazo de Protesto Alterado";
			} else if ("08".equals(motivoOcorrencia)) {
				return "Prazo de Devolução Alterado";
			} else if ("09".equals(motivoOcorrencia)) {
				return "Alteração Confirmada";
			} else if ("10".equals(motivoOcorrencia)) {
				return "Alteração com reemissão de Bloqueto Confirmada";
			} else if ("11".equals(motivoOcorrencia)) {
				return "Alteração da opção de Protesto para Devolução Confirmada ";
			} else if ("12".equals(motivoOcorrencia)) {
				return "Alteração da opção de Devolução para Protesto Confirmada ";
			} else if ("20".equals(motivoOcorrencia)) {
				return "Em Ser ";
			} else if ("21".equals(motivoOcorrencia)) {
				return "Liquidação";
			} else if ("22".equals(motivoOcorrencia)) {
				return "Liquidação em Cartório ";
			} else if ("23".equals(motivoOcorrencia)) {
				return "Baixa por Devolução ";
			} else if ("25".equals(motivoOcorrencia)) {
				return "Baixa por Protesto ";
			} else if ("26".equals(motivoOcorrencia)) {
				return "Título enviado para Cartório";
			} else if ("27".equals(motivoOcorrencia)) {
				return "Sustação de Protesto";
			} else if ("28".equals(motivoOcorrencia)) {
				return "Estorno de Protesto";
			} else if ("29".equals(motivoOcorrencia)) {
				return "Estorno de Sustação de Protesto";
			} else if ("30".equals(motivoOcorrencia)) {
				return "Alteração de Título ";
			} else if ("31".equals(motivoOcorrencia)) {
				return "Tarifa sobre Título Vencido ";
			} else if ("32".equals(motivoOcorrencia)) {
				return "Outras Tarifas de Alteração ";
			} else if ("33".equals(motivoOcorrencia)) {
				return "Estorno de Baixa / Liquidação";
			} else if ("34".equals(motivoOcorrencia)) {
				return "Tarifas Diversas ";
			} else if ("99".equals(motivoOcorrencia)) {
				// A rejection's label is "Entrada Rejeitada " followed by the reason text, which
				// itself ends with the line's nosso número.
				String rejeitado = "Entrada Rejeitada ";
				rejeitado += getMotivoEntradaRejeitada(linha);
				return rejeitado;
			} else if ("09".equals(motivoOcorrencia)) {
				return "Baixado Auto. via Arquiv.";
			} else if ("10".equals(motivoOcorrencia)) {
				return "Baixado conforme inst. da agência";
			}
			// Any code not listed above returns OCORRENCIA_NAO_CADASTRADA.
			return OCORRENCIA_NAO_CADASTRADA;
		}
		return "";
	}

	/**
	 * Reads the rejection reason from columns 80-82 and returns " | " plus a description, or " |
	 * Outros" when no code matches. The line must have at least 73 characters; getMotivoOcorrencia
	 * ensures more than 126.
	 */
	public String getMotivoEntradaRejeitada(String linha) {
		String motivo = linha.substring(79, 82).trim();
		if (motivo.length() == 3 && motivo.startsWith("0")) {
			motivo = motivo.substring(1);
		}
		// Branches are tested in order with contains, so the first listed code found anywhere in
		// the value decides the text.
		String motivoRej = "";
		// The reason field has three characters; a zero-padded code such as "010" is read as "10"
		// before it is matched with contains.
		if (motivo.contains("01")) {
			motivoRej = " | Código da registro Movimento sem Beneficiário Correspondente";
		} else if (motivo.contains("02")) {
			motivoRej = " | Código da registro Movimento sem Título Correspondente";
		} else if (motivo.contains("08")) {
			motivoRej = " | Movimento para título já com movimentação no dia";
		} else if (motivo.contains("09")) {
			motivoRej = " | Nosso Número não pertence ao Beneficiário ";
		} else if (motivo.contains("10")) {
			motivoRej = " | Inclusão de título já existente na base ";
		} else if (motivo.contains("12")) {
			motivoRej = " | Movimento duplicado ";
		} else if (motivo.contains("13")) {
			motivoRej = " | Entrada Inválida para Cobrança Caucionada (Beneficiário não possui conta Caução) ";
		} else if (motivo.contains("20")) {
			motivoRej = " | CEP do Pagador não encontrado (não foi possível a determinação da Agência Cobradora para o título) ";
		} else if (motivo.contains("21")) {
			motivoRej = " | Agência cobradora não encontrada (agência designada para cobradora não cadastrada no sistema) ";
		} else if (motivo.contains("22")) {
			motivoRej = " | Agência Beneficiário não encontrada (Agência do Beneficiário não cadastrada no sistema) ";
		} else if (motivo.contains("45")) {
			motivoRej = " | Data de Vencimento com prazo superior ao limite ";
		} else if (motivo.contains("49")) {
			motivoRej = " | Movimento inválido para título Baixado/Liquidado ";
		} else if (motivo.contains("50")) {
			motivoRej = " | Movimento inválido para título enviado a Cartório";
		} else if (motivo.contains("54")) {
			motivoRej = " | Faixa de CEP da Agência Cobradora não abrange CEP do Pagador ";
		} else if (motivo.contains("55")) {
			motivoRej = " | Título já com opção de Devolução ";
		} else if (motivo.contains("56")) {
			motivoRej = " | Processo de Protesto em andamento ";
		} else if (motivo.contains("57")) {
			motivoRej = " | Título já com opção de Protesto ";
		} else if (motivo.contains("58")) {
			motivoRej = " | Processo de devolução em andamento ";
		} else if (motivo.contains("59")) {
			motivoRej = " | Novo prazo p/ Protesto/Devolução inválido ";
		} else if (motivo.contains("76")) {
			motivoRej = " | Alteração do prazo de protesto inválida ";
		} else if (motivo.contains("77")) {
			motivoRej = " | Alteração do prazo de devolução inválida";
		} else if (motivo.contains("81")) {
			motivoRej = " | CEP do Pagador inválido ";
		} else if (motivo.contains("82")) {
			motivoRej = " | CNPJ/CPF do Pagador inválido (dígito não confere) ";
		} else if (motivo.contains("83")) {
			motivoRej = " | Número do Documento (seu número) inválido ";
		} else if (motivo.contains("84")) {
			motivoRej = " | Protesto inválido para título sem Número do documento (seu número) ";
		} else {
			motivoRej = " | Outros";
		}
		// Every result ends with the trimmed nosso número from columns 57-73, the same field
		// getNossoNumeroLinhaRetorno reads.
		motivoRej += " Boleto = " + linha.substring(56, 73).trim();
		return motivoRej;
	}
}

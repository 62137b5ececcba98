/*
 * Implements the bank-specific contract for CNAB 400 boletos: it hands out the next nosso número
 * and reads fields from fixed-width return-file lines. calculaNossoNumero either increments a
 * counter stored on the payment method or asks BoletoSequencialGenerator for the next value. The
 * return-file side has two checks: validaArquivoRetorno tests the header, and most detail getters
 * first require validaLinha. Each getter then slices fixed columns (1-based below). Dates in
 * DDMMYY form become java.sql.Date through a Calendar, and money fields with two implied decimals
 * become Double. The only shared state is the static manager, which also serves as the lock around
 * sequence updates.
 */
package financeiro.boleto.emissao;

import base.beansutils.FinanceiroUtil;
import base.persistencia.tables.permissoes.Usuario;
import base.util.StringUtil;
import base.util.validate.Validate;

import financeiro.manager.BancoNossoNumero;
import financeiro.manager.MetodoRecebimentoManager;
import financeiro.manager.impl.boleto.sequencial.BoletoSequencialGenerator;
import financeiro.persistencia.tables.BoletoRateioRetorno;
import financeiro.persistencia.tables.MetodoRecebimento;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import jdaap.gui.components.data.DateUtil;

import swa.persistency.Transaction;
import swa.persistency.manager.ObjectManagerServerCache;

public class CresolNossoNumeroCNAB400 implements BancoNossoNumero
{
	/**
	 * Static, so every instance shares the one manager fetched lazily from
	 * ObjectManagerServerCache. It is also the monitor in calculaNossoNumero, so sequence updates
	 * are serialized across instances, not just within one.
	 */
	private static MetodoRecebimentoManager mrm;

	/**
	 * Reports readiness unconditionally; no check of the generator or of any payment method is
	 * made here.
	 */
	@Override
	public boolean isGeneratorSequencialReady()
	{
		return true;
	}

	/**
	 * Calcula o nosso número. Sem o gerador sequencial, incrementa e persiste a sequência no método de recebimento
	 * @throws Exception
	 * @param trx Transação atual
	 * @param mr Método de recebimento de onde a sequência é lida
	 * @return o nosso número calculado
	 */
	@Override
	public synchronized String calculaNossoNumero(MetodoRecebimento mr, Transaction trx, Usuario usuario ) throws Exception
	{
		// Only the ID of the passed object is used: the method is reloaded inside trx under the
		// lock, so the counter read is the stored one rather than a possibly stale copy held by
		// the caller.
		Integer id_metodo_recebimento = mr.getIdMetodoRecebimento();
		if (mrm == null)
			mrm = ObjectManagerServerCache.getInstance().getInstance(MetodoRecebimentoManager.class);
		String retorno = "";
		synchronized(mrm)
		{
			mr = mrm.findByPrimaryKey(id_metodo_recebimento,trx,null);
			int seq = 0;
			// Unless Validate.eq reports the flag equal to 1, the counter in sequencia5 is used.
			// For example "41" becomes 42, is written back through trx.update and returned as
			// "42", unpadded. A null or non-numeric sequencia5 makes parseInt throw, and that
			// propagates to the caller.
			if(!Validate.eq(mr.getUtilizarGeneratorSequencial(), 1))
			{
				seq = Integer.parseInt(mr.sequencia5);
				seq = seq + 1;
				mr.sequencia5 = seq + "";
				trx.update(mr, usuario);
				retorno = seq + "";
			}
			else
			{
				// The generator path persists nothing here and returns the value left-padded with
				// zeros to 11 characters, e.g. 42 gives "00000000042".
				seq = BoletoSequencialGenerator.getInstance().getSequencial(mr.getIdMetodoRecebimento());
				retorno = StringUtil.lpad(seq + "", 11, '0');
			}
		}
		return retorno;
	}

	/**
	 * Valida se o arquivo de retorno é um arquivo válido
	 * @return
	 */
	@Override
	public boolean validaArquivoRetorno(String headerArquivo)
	{
		// A valid header starts with "02RETORNO" and has "133" in columns 77–79. A non-null header
		// shorter than 79 characters makes substring throw instead of returning false.
		if (headerArquivo != null)
		{
			String identificacao = headerArquivo.substring(0, 9);
			if (identificacao.equals("02RETORNO"))
			{
				String numeroBanco = headerArquivo.substring(76, 79);
				if (numeroBanco.equals("133"))
					return true;
			}
		}
		return false;
	}

	/**
	 * Gate used by most getters: a detail line counts only if it is longer than 320 characters and
	 * its occurrence code in columns 109–110 is not blank. Null and short lines return false
	 * rather than throwing.
	 */
	public boolean validaLinha(String linha)
	{
		if (linha == null)
			return false;
		if (linha.length() > 320)
		{
			String motivoOcorrencia = linha.substring(108, 110);
			if (!motivoOcorrencia.trim().equals(""))
				return true;
		}
		return false;
	}

	/**
	 * Recebe a linha e retorna o nosso número da linha
	 * @param linha
	 * @return
	 */
	@Override
	public String getNossoNumeroLinhaRetorno(String linha)
	{
		// Unlike most getters this does not go through validaLinha: any line over 126 characters
		// yields columns 71–81 trimmed, and a null or shorter line yields null.
		if (linha != null)
			if (linha.length() > 126)
			{
				return linha.substring(70, 81).trim();
			}
		return null;
	}

	/**
	 * Recebe a linha e retorna o status da entrada
	 * @param linha
	 * @return
	 */
	public String getStatusRB(String linha)
	{
		if (validaLinha(linha))
		{
			// Columns 319–320 hold the status. Only "C6" and "F6" mean rejection; any other value,
			// blanks included, is reported as confirmed.
			String status = linha.substring(318, 320);
			if (status.equals("C6"))
			{
				return "ENTRADA INVÁLIDA";
			}
			else if (status.equals("F6"))
			{
				return "ENTRADA INVÁLIDA";
			}
			else
				return "ENTRADA CONFIRMADA";
		}
		else
			return "LINHA INVÁLIDA";
	}

	/**
	 * Recebe a linha e retorna a data de vencimento da linha
	 * @param linha
	 * @return
	 */
	@Override
	public java.sql.Date getDataVencimento(String linha)
	{
		if (validaLinha(linha))
			if (linha.length() > 152)
			{
				// Columns 147–152 are read as DDMMYY. For "150324", dia is 15, mes 03 and ano
				// "24"; the year becomes 2024 and the month index 2, because Calendar months count
				// from zero.
				String data = linha.substring(146, 152);
				System.out.println("DATA TODA: " + data);
				String ano = data.substring(4, data.length());
				System.out.println("ano: " + ano);
				String mes = data.substring(2, 4);
				System.out.println("mes: " + mes);
				String dia = data.substring(0, 2);
				System.out.println("dia: " + data);
				java.util.Calendar calendar = Calendar.getInstance();
				try
				{
					// Calendar is lenient by default, so out-of-range parts roll over instead of
					// failing. Day "00" gives the last day of the previous month, and month "13"
					// moves into January of the next year.
					calendar.set(Calendar.YEAR, new Integer(20 + ano).intValue());
					calendar.set(Calendar.MONTH, new Integer(mes).intValue() - 1);
					calendar.set(Calendar.DAY_OF_MONTH, new Integer(dia).intValue());
				}
				catch (Exception e)
				{
					return null;
				}
				System.out.println("DATA TODA: " + jdaap.gui.components.data.DateUtil.getSQLDate(calendar.getTime()));
				return jdaap.gui.components.data.DateUtil.getSQLDate(calendar.getTime());
			}
		return null;
	}

	@Override
	public java.sql.Date getDataLiquidacao(String linha)
	{
		if (validaLinha(linha))
			if (linha.length() > 152)
			{
				// The settlement date comes from columns 296–301 in the same DDMMYY layout as the
				// due date. The length test below is already met by any line that passed
				// validaLinha.
				String data = linha.substring(295, 301);
				String ano = data.substring(4, data.length());
				String mes = data.substring(2, 4);
				String dia = data.substring(0, 2);
				java.util.Calendar calendar = Calendar.getInstance();
				// If one part is not numeric, null is returned.
				try
				{
					calendar.set(Calendar.YEAR, new Integer(20 + ano).intValue());
					calendar.set(Calendar.MONTH, new Integer(mes).intValue() - 1);
					calendar.set(Calendar.DAY_OF_MONTH, new Integer(dia).intValue());
				}
				catch (Exception e)
				{
					return null;
				}
				return jdaap.gui.components.data.DateUtil.getSQLDate(calendar.getTime());
			}
		return null;
	}

	/**
	 * Retorna a descrição do motivo de ocorrência da linha
	 * @param linha
	 * @return
	 */
	@Override
	public String getMotivoOcorrencia(String linha)
	{
		if (linha != null)
		{
			if (linha.length() > 126)
			{
				String motivoOcorrencia = null;

				// A line of exactly 240 characters takes its code from columns 16–17; every other
				// line takes it from columns 109–110.
				if (linha.length() == 240)
					motivoOcorrencia = linha.substring(15, 17);
				else
					motivoOcorrencia = linha.substring(108, 110);

				// The table is rebuilt on each call. A code missing from it, such as "01" or "10",
				// makes the method return null. A null line or one of 126 characters or fewer
				// returns the empty string instead.
				Map<String,String> ocorencias = new HashMap<String,String>();
				ocorencias.put("00", "Ocorrência Desconhecida");
				ocorencias.put("02", "Entrada confirmada");
				ocorencias.put("03", "Entrada rejeitada");
				ocorencias.put("04", "Transferência de carteira/entrada");
				ocorencias.put("05", "Transferência de carteira/baixa");
				// Code 06 maps to the RECEBIMENTO constant instead of literal text.
				ocorencias.put("06", RECEBIMENTO);
				ocorencias.put("07", "Confirmação do Recebimento da Instrução de Desconto");
				ocorencias.put("08", "Confirmação do Recebimento do Cancelamento do Desconto");
				ocorencias.put("09", "Baixa");
				ocorencias.put("11", "Títulos em carteira (em ser)");
				ocorencias.put("12", "Confirmação recebimento instrução de abatimento");
				ocorencias.put("13", "Confirmação recebimento instrução de cancelamento de abatimento");
				ocorencias.put("14", "Confirmação recebimento instrução alteração de vencimento");
				ocorencias.put("15", "Franco de pagamento");
				ocorencias.put("17", "Liquidação após baixa ou liquidação de título não registrado");
				ocorencias.put("19", "Confirmação recebimento instrução de protesto");
				ocorencias.put("20", "Confirmação recebimento instrução de sustação/cancelamento de protesto");
				ocorencias.put("23", "Remessa a cartório (aponte em cartório)");
				ocorencias.put("24", "Retirada de cartório e manutenção em carteira");
				ocorencias.put("25", "Protestado e baixado (baixa por ter sido protestado)");
				ocorencias.put("26", "Instrução rejeitada");
				ocorencias.put("27", "Confirmação do pedido de alteração de outros dados");
				ocorencias.put("28", "Débito de tarifas/custas");
				ocorencias.put("29", "Ocorrências do pagador");
				ocorencias.put("30", "Alteração de dados rejeitada");
				ocorencias.put("33", "Confirmação da Alteração dos Dados do Rateio de Crédito ");
				ocorencias.put("34", "Confirmação do Cancelamento dos Dados do Rateio de Crédito");
				ocorencias.put("35", "Confirmação do Desagendamento do Débito Automático");
				ocorencias.put("36", "Confirmação de envio de e-mail/SMS");
				ocorencias.put("37", "Envio de e-mail/SMS rejeitado");
				ocorencias.put("38", "Confirmação de alteração do Prazo Limite de Recebimento");
				ocorencias.put("39", "Confirmação de Dispensa de Prazo Limite de Recebimento");
				ocorencias.put("40", "Confirmação da alteração do número do título dado pelo cedente");
				ocorencias.put("41", "Confirmação da alteração do número controle do Participante");
				ocorencias.put("42", "Confirmação da alteração dos dados do Sacado");
				ocorencias.put("43", "Confirmação da alteração dos dados do Sacador/Avalista");
				ocorencias.put("44", "Título pago com cheque devolvido");
				ocorencias.put("45", "Título pago com cheque compensado");
				ocorencias.put("46", "Instrução para cancelar protesto confirmada");
				ocorencias.put("47", "Instrução para protesto para fins falimentares confirmada");
				ocorencias.put("48", "Confirmação de instrução de transferência de carteira/modalidade de cobrança");
				ocorencias.put("49", "Alteração de contrato de cobrança");
				ocorencias.put("50", "Título pago com cheque pendente de liquidação");
				ocorencias.put("51", "Título DDA reconhecido pelo sacado");
				ocorencias.put("52", "Título DDA não reconhecido pelo sacado");
				ocorencias.put("53", "Título DDA recusado pela CIP");
				ocorencias.put("54", "Confirmação da Instrução de Baixa de Título Negativado sem Protesto");
				ocorencias.put("55", "Confirmação de Pedido de Dispensa de Multa");
				ocorencias.put("56", "Confirmação do Pedido de Cobrança de Multa");
				ocorencias.put("57", "Confirmação do Pedido de Alteração de Cobrança de Juros");
				ocorencias.put("58", "Confirmação do Pedido de Alteração do Valor/Data de Desconto");
				ocorencias.put("59", "Confirmação do Pedido de Alteração do Cedente do Título");
				ocorencias.put("60", "Confirmação do Pedido de Dispensa de Juros de Mora ");
				return ocorencias.get(motivoOcorrencia);
			}
		}
		return "";
	}

	public String getMotivoEntradaRejeitada(String linha)
	{
		// This method has no null or length check, so the line needs at least 328 characters.
		// contains() finds the two digits in any of the five two-column codes of the field and the first matching
		// test wins, so when several codes appear the branch order decides the reason shown.
		String motivo = linha.substring(318, 328).replaceAll("(..)", "$1 ");
		String motivoRej = "";
		if(motivo.contains("02"))
		{
			motivoRej = " | Código do registro detalhe inválido";
		}
		else if(motivo.contains("03"))
		{
			motivoRej = " | Código da ocorrência inválida";
		}
		else if(motivo.contains("04"))
		{
			motivoRej = " | Código de ocorrência não permitida para a carteira";
		}
		else if(motivo.contains("05"))
		{
			motivoRej = " | Código de ocorrência não numérico";
		}
		else if(motivo.contains("07"))
		{
			motivoRej = " | Agência/conta/Digito - Inválido";
		}
		else if(motivo.contains("08"))
		{
			motivoRej = " | Nosso número inválido";
		}
		else if(motivo.contains("09"))
		{
			motivoRej = " | Nosso número duplicado";
		}
		else if(motivo.contains("10"))
		{
			motivoRej = " | Carteira inválida";
		}
		else if(motivo.contains("13"))
		{
			motivoRej = " | Identificação da emissão do bloqueto inválida";
		}
		else if(motivo.contains("16"))
		{
			motivoRej = " | Data de vencimento inválida";
		}
		else if(motivo.contains("18"))
		{
			motivoRej = " | Vencimento fora do prazo de operação";
		}
		else if(motivo.contains("20"))
		{
			motivoRej = " | Valor do Título inválido";
		}
		else if(motivo.contains("21"))
		{
			motivoRej = " | Espécie do Título inválida";
		}
		else if(motivo.contains("22"))
		{
			motivoRej = " | Espécie não permitida para a carteira";
		}
		else if(motivo.contains("24"))
		{
			motivoRej = " | Data de emissão inválida";
		}
		else if(motivo.contains("28"))
		{
			motivoRej = " | Código do desconto inválido";
		}
		else if(motivo.contains("38"))
		{
			motivoRej = " | Prazo para protesto inválido";
		}
		else if(motivo.contains("44"))
		{
			motivoRej = " | Agência Cedente não prevista";
		}
		else if(motivo.contains("45"))
		{
			motivoRej = " | Nome do sacado não informado";
		}
		else if(motivo.contains("46"))
		{
			motivoRej = " | Tipo/número de inscrição do sacado inválidos";
		}
		else if(motivo.contains("47"))
		{
			motivoRej = " | Endereço do sacado não informado";
		}
		else if(motivo.contains("48"))
		{
			motivoRej = " | CEP Inválido";
		}
		else if(motivo.contains("50"))
		{
			motivoRej = " | CEP irregular - Banco Correspondente";
		}
		else motivoRej = " | Outros";

		// The trimmed boleto number from columns 135–145 is appended after the reason, so every
		// result starts with " | ".
		motivoRej = motivoRej + " Boleto = " + linha.substring(134, 145).trim();

		return motivoRej;
	}

	@Override
	public java.sql.Date getDataPagamento(String linha)
	{
		if (validaLinha(linha))
			if (linha.length() > 116)
			{
				// The payment date comes from columns 111–116, read as DDMMYY. A non-numeric part
				// makes the method return null.
				String data = linha.substring(110, 116);
				String dia = data.substring(0, 2);
				String mes = data.substring(2, 4);
				String ano = "20" + data.substring(4, data.length());
				java.util.Calendar calendar = Calendar.getInstance();
				try
				{
					calendar.set(Calendar.YEAR, new Integer(ano).intValue());
					calendar.set(Calendar.MONTH, new Integer(mes).intValue() - 1);
					calendar.set(Calendar.DAY_OF_MONTH, new Integer(dia).intValue());
				}
				catch (Exception e)
				{
					return null;
				}

				return jdaap.gui.components.data.DateUtil.getSQLDate(calendar.getTime());
			}
		return null;
	}

	/**
	 * Retorna o valor de desconto da linha, nunca negativo; se a linha for inválida, então
	 * retorna null
	 * @param linha
	 * @return
	 */
	@Override
	public Double getValorDescontos(String linha)
	{
		if (validaLinha(linha))
		{
			double desconto = 0.0;
			// With occurrence code "02", the discount is worked out from the title value (columns
			// 153–165) and the paid value (columns 254–266). Any other code combines the fields in
			// columns 241–253 and 228–240 through FinanceiroUtil.soma.
			String motivoOcorrencia = linha.substring(108, 110);
			if (motivoOcorrencia.equals("02"))
			{
				String valorPago = linha.substring(253, 266);
				// Each 13-character field has two implied decimals, so a point is inserted before
				// the last two digits. For example, "0000000012345" becomes "00000000123.45",
				// which parses as 123.45.
				valorPago = valorPago.substring(0, valorPago.length() - 2) + "." + valorPago.substring(valorPago.length() - 2, valorPago.length());
				String valorTitulo = linha.substring(152, 165);
				valorTitulo = valorTitulo.substring(0, valorTitulo.length() - 2) + "." + valorTitulo.substring(valorTitulo.length() - 2, valorTitulo.length());
				Double value = null;
				Double valueTitulo = null;
				try
				{
					value = new Double(valorPago);
					valueTitulo = new Double(valorTitulo);
				}
				catch (Exception e)
				{
					try
					{
						value = new Double(valorPago.replace('.', ','));
						valueTitulo = new Double(valorTitulo.replace('.', ','));
					}
					catch (Exception ex)
					{
						// If neither parse succeeds, both amounts fall back to zero, so a
						// non-numeric field does not abort reading the line.
						value = new Double("0");
						valueTitulo = new Double("0");
					}
				}
				desconto = FinanceiroUtil.subtrai(valueTitulo, value, 2);
			}
			else
			{
				String valor1 = linha.substring(240, 253);
				valor1 = valor1.substring(0, valor1.length() - 2) + "." + valor1.substring(valor1.length() - 2, valor1.length());

				String valor2 = linha.substring(227, 240);
				valor2 = valor2.substring(0, valor2.length() - 2) + "." + valor2.substring(valor2.length() - 2, valor2.length());

				Double value1 = null;
				Double value2 = null;
				try
				{
					value1 = new Double(valor1);
					value2 = new Double(valor2);
				}
				catch (Exception e)
				{
					try
					{
						value1 = new Double(valor1.replace('.', ','));
						value2 = new Double(valor2.replace('.', ','));
					}
					catch (Exception ex)
					{
						value1 = new Double("0");
						value2 = new Double("0");
					}
				}
				desconto = FinanceiroUtil.soma(value1, value2, 2);
			}

			// The result is clamped at zero. It is unboxed to double and autoboxed back into the
			// Double return type.
			if (desconto < 0)
				return new Double(0.0).doubleValue();
			else
				return desconto;
		}
		return null;
	}

	/**
	 * Retorna o valor de juros da linha; se a linha for inválida, então
	 * retorna null
	 * @param linha
	 * @return
	 */
	@Override
	public Double getValorJuros(String linha)
	{
		if (validaLinha(linha))
		{
			// Interest is read from columns 267–279, with the same two implied decimals and the
			// same zero fallback as the other amounts.
			String valor = linha.substring(266, 279);
			valor = valor.substring(0, valor.length() - 2) + "." + valor.substring(valor.length() - 2, valor.length());
			Double value = null;
			try
			{
				value = new Double(valor);
			}
			catch (Exception e)
			{
				try
				{
					value = new Double(valor.replace('.', ','));
				}
				catch (Exception ex)
				{
					value = new Double("0");
				}
			}
			return value;
		}
		return null;
	}

	/**
	 * Retorna o valor de multa da linha
	 * @param linha
	 * @return null Não existe no CNAB CRESOL
	 */
	@Override
	public Double getValorMulta(String linha)
	{
		// Always null, whatever the line holds.
		return null;
	}

	/**
	 * Retorna o valor pago da linha; se a linha for inválida, então
	 * retorna null
	 * @param linha
	 * @return
	 */
	@Override
	public Double getValorPago(String linha)
	{
		if (validaLinha(linha))
		{
			// The paid value comes from columns 254–266, the same field getValorDescontos uses for
			// code "02".
			String valor = linha.substring(253, 266);
			valor = valor.substring(0, valor.length() - 2) + "." + valor.substring(valor.length() - 2, valor.length());
			Double value = null;
			try
			{
				value = new Double(valor);
			}
			catch (Exception e)
			{
				try
				{
					value = new Double(valor.replace('.', ','));
				}
				catch (Exception ex)
				{
					value = new Double("0");
				}
			}
			return value;
		}
		return null;
	}

	/**
	 * Recebe a linha e retorna o código informado pelo cedente da linha
	 * @param linha
	 * @return
	 */
	@Override
	public String getCodigoControleCedente(String linha)
	{
		if (linha != null)
			if (linha.length() > 126)
			{
				// The sender's control code in columns 38–62 is returned only for occurrence codes
				// 06, 15 and 17. Every other code, and any line that is null or 126 characters or
				// shorter, gives null.
				String motivoOcorrencia = linha.substring(108, 110);
				if (motivoOcorrencia.equals("06") || motivoOcorrencia.equals("15") || motivoOcorrencia.equals("17"))
					return linha.substring(37, 62).trim();
				else
					return null;
			}
		return null;
	}

	@Override
	public java.sql.Date getDataProcessamentoBanco(String linha)
	{
		// A null line throws NullPointerException here. Columns 95–100 are read as DDMMYY; a
		// non-numeric part gives null.
		if (linha.length() > 100)
		{
			String data = linha.substring(94, 100);
			String ano = data.substring(4, data.length());
			String mes = data.substring(2, 4);
			String dia = data.substring(0, 2);
			java.util.Calendar calendar = Calendar.getInstance();
			try
			{
				calendar.set(Calendar.YEAR, new Integer(20 + ano).intValue());
				calendar.set(Calendar.MONTH, new Integer(mes).intValue() - 1);
				calendar.set(Calendar.DAY_OF_MONTH, new Integer(dia).intValue());
			}
			catch (Exception e)
			{
				// Unlike the other date getters, a parse failure is printed before null is
				// returned.
				e.printStackTrace();
				return null;
			}
			return jdaap.gui.components.data.DateUtil.getSQLDate(calendar.getTime());
		}

		return null;
	}

	@Override
	public Double getValorTitulo(String linha)
	{
		// Always null; the title value is not read from the line by this method.
		return null;
	}

	/**
	 * Recebe uma linha e retorna um ArrayList com os rateios da linha
	 * @param linha
	 * @return
	 */
	@Override
	public ArrayList<BoletoRateioRetorno> getRateioLinhaRetorno(String linha)
	{
		// A null line yields this empty list. A line not starting with "3" also yields it, while a
		// line starting with "3" but shorter than 400 characters yields null.
		ArrayList<BoletoRateioRetorno> rateios = new ArrayList<BoletoRateioRetorno>();
		if (linha != null)
			if (!linha.startsWith("3"))
				return rateios;
			else
			{
				if (linha.length() >= 400)
				{
					// The nosso número is in columns 18–28. If it is only zeros or blanks, e.g.
					// "00000000000", replaceAll leaves nothing and no split is read.
					String nossoNumero = linha.substring(17, 28);
					//Validação do nosso número
					if (nossoNumero.replaceAll("0", "").trim().isEmpty())
						return rateios;

					// The first split has account number in columns 53–64, amount in 66–80 and
					// holder in 81–120. Columns 65, 182 and 299 are skipped between account and
					// amount in each of the three blocks.
					String titular = linha.substring(80, 120);
					String conta = linha.substring(52, 64);
					String strValor = linha.substring(65, 80);

					//Validação da conta
					if (conta.replaceAll("0", "").trim().isEmpty())
						return rateios;

					BoletoRateioRetorno rateio1 = new BoletoRateioRetorno();
					rateio1.setNossoNumero(nossoNumero);
					rateio1.setTitular(titular);
					rateio1.setConta(conta);
					// The 15-character amount carries two implied decimals. For example,
					// "000000000012550" becomes "0000000000125.50", which parses as 125.5.
					strValor = strValor.substring(0, strValor.length() - 2) + '.' + strValor.substring(strValor.length() - 2, strValor.length());
					Double value = null;
					try
					{
						value = new Double(strValor);
					}
					catch (Exception e)
					{
						try
						{
							value = new Double(strValor.replace('.', ','));
						}
						catch (Exception ex)
						{
							value = new Double("0");
						}
					}
					rateio1.setValor(value);
					rateios.add(rateio1);

					// The second split uses columns 170–181 for the account, 183–197 for the
					// amount and 198–237 for the holder, and shares the nosso número of the first.
					titular = linha.substring(197, 237);
					conta = linha.substring(169, 181);
					strValor = linha.substring(182, 197);

					//Validação da conta
					if (conta.replaceAll("0", "").trim().isEmpty())
						return rateios;

					BoletoRateioRetorno rateio2 = new BoletoRateioRetorno();
					rateio2.setNossoNumero(nossoNumero);
					rateio2.setTitular(titular);
					rateio2.setConta(conta);
					strValor = strValor.substring(0, strValor.length() - 2) + '.' + strValor.substring(strValor.length() - 2, strValor.length());
					value = null;
					try
					{
						value = new Double(strValor);
					}
					catch (Exception e)
					{
						try
						{
							value = new Double(strValor.replace('.', ','));
						}
						catch (Exception ex)
						{
							value = new Double("0");
						}
					}
					rateio2.setValor(value);
					rateios.add(rateio2);

					// The third split uses columns 287–298, 300–314 and 315–354. Holder text is
					// stored untrimmed, trailing blanks included.
					titular = linha.substring(314, 354);
					conta = linha.substring(286, 298);
					strValor = linha.substring(299, 314);

					//Validação da conta
					if (conta.replaceAll("0", "").trim().isEmpty())
						return rateios;

					BoletoRateioRetorno rateio3 = new BoletoRateioRetorno();
					rateio3.setNossoNumero(nossoNumero);
					rateio3.setTitular(titular);
					rateio3.setConta(conta);
					strValor = strValor.substring(0, strValor.length() - 2) + '.' + strValor.substring(strValor.length() - 2, strValor.length());
					value = null;
					try
					{
						value = new Double(strValor);
					}
					catch (Exception e)
					{
						try
						{
							value = new Double(strValor.replace('.', ','));
						}
						catch (Exception ex)
						{
							value = new Double("0");
						}
					}
					rateio3.setValor(value);
					rateios.add(rateio3);
				}
				else
					return null;
			}
		return rateios;
	}
}

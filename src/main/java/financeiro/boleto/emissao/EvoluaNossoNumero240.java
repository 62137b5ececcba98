/*
 * Builds the bank-side number ("nosso número") for a collection method and reads fields out of
 * 240-character bank return-file lines. calculaNossoNumero reloads the MetodoRecebimento through a
 * manager that is cached on first use, then joins the account number, its check digit and a
 * zero-padded sequence taken from BoletoSequencialGenerator. On the return side,
 * validaArquivoRetorno accepts or rejects a file by its header line. The amount and date getters
 * each gate on validaLinha and then cut fixed column ranges: amounts are 15 digits with two
 * implied decimals, and dates are ddMMyyyy. getMotivoOcorrencia and getMotivosComandoRecusado turn
 * coded fields into readable messages.
 */
package financeiro.boleto.emissao;

import base.persistencia.tables.permissoes.Usuario;
import base.util.StringUtil;

import financeiro.manager.BancoNossoNumero;
import financeiro.manager.MetodoRecebimentoManager;
import financeiro.manager.impl.boleto.sequencial.BoletoSequencialGenerator;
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

public class EvoluaNossoNumero240 implements BancoNossoNumero {
	/**
	 * Reason table for getMotivosComandoRecusado, keyed by two-character code. It is null until
	 * the first call fills it, and then it is kept for the life of this instance.
	 */
	private HashMap<String, String> motivosComandoRecusado = null;
	/**
	 * Static, so one manager reference is shared by every instance. It is looked up from the
	 * server object cache the first time calculaNossoNumero runs and reused afterwards.
	 */
	private static MetodoRecebimentoManager mrm = null;

	/**
	 * Always answers true, so callers can rely on the sequential generator used by
	 * calculaNossoNumero without any readiness check.
	 */
	@Override
	public boolean isGeneratorSequencialReady() {
		return true;
	}

	@Override
	public synchronized String calculaNossoNumero(MetodoRecebimento mr, Transaction trx, Usuario usuario) throws Exception {
		Integer idMr = mr.getIdMetodoRecebimento();

		// Lazy lookup of the shared manager, so the cache is only consulted once a number is
		// actually requested.
		if (mrm == null) {
			mrm = ObjectManagerServerCache.getInstance().getInstance(
					MetodoRecebimentoManager.class);
		}

		// Atualiza o objeto metodo recebimento
		// Assim temos o Mr com o objeto de conta corrente exigido no proximo
		// passo
		mr = mrm.findByPrimaryKey(idMr, trx, usuario);

		String retorno = "" + mr.get_numeroConta() + mr.get_dvConta();
		// The sequence is keyed by the collection method's id, so each MetodoRecebimento advances
		// its own counter. The id read from the reloaded object equals idMr.
		int seq = BoletoSequencialGenerator.getInstance().getSequencial(mr.getIdMetodoRecebimento());
		// The prefix has no fixed width, so the total length depends on how many digits the
		// account number has; only the sequence part is padded.
		return retorno + StringUtil.lpad("" + seq, 9, '0');
	}

	@Override
	public boolean validaArquivoRetorno(String headerArquivo) {
		// A header passes only if it is non-null, exactly 240 characters long, starts with "085",
		// and has "2" at position 143 (index 142). Every other case falls through to false.
		if (headerArquivo != null) {
			if (headerArquivo.length() == 240) {
				String identificacao = headerArquivo.substring(0, 3);
				if (identificacao.equals("085")) {
					if (headerArquivo.substring(142, 143).equals("2"))
						return true;
				}
			}
		}
		// Reached for a null header, a wrong length, a different prefix, or a different character
		// at position 143.
		return false;
	}

	@Override
	public String getNossoNumeroLinhaRetorno(String linha) {
		// No record-type check is done here, unlike the amount getters. Any line longer than 57
		// characters yields positions 38 to 57 (indices 37 to 56), with surrounding spaces
		// removed. Null or shorter input gives null.
		if (linha != null && linha.length() > 57) {
			return linha.substring(37, 57).trim();
		}
		return null;
	}

	/**
	 * A line counts as a detail record only if it is exactly 240 characters and position 8 (index
	 * 7) is "3". The amount and date getters below rely on this check, so their fixed substrings
	 * cannot go out of range.
	 */
	public boolean validaLinha(String linha) {
		if (linha == null)
			return false;
		if ((linha.length() == 240)) {
			if (linha.substring(7, 8).equals("3"))
				return true;
		}
		return false;
	}

	@Override
	public Double getValorPago(String linha) {
		Double retorno = null;
		// Lines that fail validaLinha return null rather than zero, so callers can tell "not a
		// detail line" apart from a zero amount.
		if (validaLinha(linha)) {
			// Paid amount is 15 digits at positions 78 to 92 (indices 77 to 91).
			String valor = linha.substring(77, 92);
			// Inserts a decimal point before the last two digits. For example, "000000000012345"
			// becomes "0000000000123.45", which parses to 123.45.
			valor = valor.substring(0, valor.length() - 2) + "." + valor.substring(valor.length() - 2, valor.length());
			Double value = null;
			try {
				value = new Double(valor);
			} catch (Exception e) {
				// Second attempt with a comma as the separator. If that also throws, the amount
				// becomes 0, so a malformed field reads as zero instead of raising an exception.
				try {
					value = new Double(valor.replace('.', ','));
				} catch (Exception e_old) {
					value = new Double("0");
				}
			}
			return value;
		}
		return retorno;
	}

	@Override
	public Double getValorDescontos(String linha) {
		Double retorno = null;
		if (validaLinha(linha)) {
			// Discount is the 15 digits at positions 33 to 47 (indices 32 to 46), with the same
			// two implied decimals as the other amounts.
			String valorDesconto = linha.substring(32, 47);
			valorDesconto = valorDesconto.substring(0, valorDesconto.length() - 2) + "."
					+ valorDesconto.substring(valorDesconto.length() - 2, valorDesconto.length());

			Double desconto = null;
			try {
				desconto = new Double(valorDesconto);
			} catch (Exception e) {
				try {
					desconto = new Double(valorDesconto.replace('.', ','));
				} catch (Exception e_old) {
					// Unparseable discount text is reported as 0.
					desconto = new Double("0");
				}
			}
			return desconto;
		}
		return retorno;
	}

	@Override
	public Double getValorJuros(String linha) {
		Double retorno = null;
		if (validaLinha(linha)) {
			// No column is read for interest. Every detail line yields 0, and any other line
			// yields null.
			String valor = "0";
			Double value = null;
			try {
				value = new Double(valor);
			} catch (Exception e) {
				try {
					value = new Double(valor.replace('.', ','));
				} catch (Exception e_old) {
					value = new Double("0");
				}
			}
			return value;
		}
		return retorno;
	}

	@Override
	public Double getValorMulta(String linha) {
		Double retorno = null;
		if (validaLinha(linha)) {
			// Fine amount is the 15 digits at positions 18 to 32 (indices 17 to 31), just before
			// the discount field.
			String valor = linha.substring(17, 32);
			valor = valor.substring(0, valor.length() - 2) + "." + valor.substring(valor.length() - 2, valor.length());
			Double value = null;
			try {
				value = new Double(valor);
			} catch (Exception e) {
				try {
					value = new Double(valor.replace('.', ','));
				} catch (Exception e_old) {
					value = new Double("0");
				}
			}
			return value;
		}
		return retorno;
	}

	@Override
	public Date getDataVencimento(String linha) {
		Date retorno = null;
		// Due date is the 8 characters at positions 74 to 81 (indices 73 to 80), read as ddMMyyyy
		// through DateUtil.
		if (validaLinha(linha) && linha.length() > 152) {
			String data = linha.substring(73, 81);
			retorno = DateUtil.getSQLDate(DateUtil.getDateByFormat("ddMMyyyy", data));
		}
		return retorno;
	}

	@Override
	public Date getDataPagamento(String linha) {
		Date retorno = null;
		if (validaLinha(linha)) {
			String data = "";
			// Strict parsing: with lenient mode off, a day of 32 or a month of 13 throws instead
			// of rolling over into the next month or year.
			SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy");
			sdf.setLenient(false);
			Calendar calendar = Calendar.getInstance();
			// Payment date is positions 138 to 145 (indices 137 to 144), in ddMMyyyy form.
			data = linha.substring(137, 145);
			try {
				// If parsing fails, the method returns null.
				calendar.setTime(sdf.parse(data));
			} catch (Exception e) {
				// The failure is only printed. The caller just sees null, the same result as for a
				// non-detail line.
				e.printStackTrace();
				return null;
			}
			retorno = DateUtil.getSQLDate(calendar.getTime());
		}
		return retorno;
	}

	@Override
	public String getMotivoOcorrencia(String linha) {
		// The code table is rebuilt on every call and is local to the call, so nothing is shared
		// between calls.
		Map<String, String> ocorrencia = new HashMap<String, String>();
		ocorrencia.put("01", "C\u00c3\u00b3digo do Banco Inv\u00c3\u00a1lido");
		ocorrencia.put("02", "C\u00c3\u00b3digo do Registro Detalhe Inv\u00c3\u00a1lido");
		ocorrencia.put("03", " C\u00c3\u00b3digo do Segmento Inv\u00c3\u00a1lido");
		ocorrencia.put("04", "C\u00c3\u00b3digo de Movimento N\u00c3\u00a3o Permitido para Carteira");
		ocorrencia.put("05", "C\u00c3\u00b3digo de Movimento Inv\u00c3\u00a1lido");
		ocorrencia.put("06", "Tipo/N\u00c3\u00bamero de Inscri\u00c3\u00a7\u00c3\u00a3o do Cedente Inv\u00c3\u00a1lidos");
		ocorrencia.put("07", "Ag\u00c3\u00aancia/Conta/DV Inv\u00c3\u00a1lido");
		ocorrencia.put("08", "Nosso N\u00c3\u00bamero Inv\u00c3\u00a1lido");
		ocorrencia.put("09", "Nosso N\u00c3\u00bamero Duplicado");
		ocorrencia.put("10", "Carteira Inv\u00c3\u00a1lida");
		ocorrencia.put("11", "Forma de Cadastramento do T\u00c3\u00adtulo Inv\u00c3\u00a1lido");
		ocorrencia.put("12", "Tipo de Documento Inv\u00c3\u00a1lido");
		ocorrencia.put("13", "dentifica\u00c3\u00a7\u00c3\u00a3o da Emiss\u00c3\u00a3o do Boleto Inv\u00c3\u00a1lida");
		ocorrencia.put("14", " Identifica\u00c3\u00a7\u00c3\u00a3o da Distribui\u00c3\u00a7\u00c3\u00a3o do Boleto Inv\u00c3\u00a1lida");
		ocorrencia.put("15", "Caracter\u00c3\u00adsticas da Cobran\u00c3\u00a7a Incompat\u00c3\u00adveis");
		ocorrencia.put("16", "Data de Vencimento Inv\u00c3\u00a1lida");
		ocorrencia.put("17", "Data de Vencimento Anterior \u00c3\u00a0 Data de Emiss\u00c3\u00a3o");
		ocorrencia.put("18", "Vencimento Fora do Prazo de Opera\u00c3\u00a7\u00c3\u00a3o");
		ocorrencia.put("19", "T\u00c3\u00adtulo a Cargo de Bancos Correspondentes com Vencimento Inferior a XX Dias");
		ocorrencia.put("20", "Valor do T\u00c3\u00adtulo Inv\u00c3\u00a1lido");
		ocorrencia.put("21", "Esp\u00c3\u00a9cie do T\u00c3\u00adtulo Inv\u00c3\u00a1lida");
		ocorrencia.put("22", "Esp\u00c3\u00a9cie do T\u00c3\u00adtulo N\u00c3\u00a3o Permitida para a Carteira");
		ocorrencia.put("23", "Aceite Inv\u00c3\u00a1lido");
		ocorrencia.put("24", "Data da Emiss\u00c3\u00a3o Inv\u00c3\u00a1lida");
		ocorrencia.put("25", "Data da Emiss\u00c3\u00a3o Posterior a Data de Entrada");
		ocorrencia.put("26", "C\u00c3\u00b3digo de Juros de Mora Inv\u00c3\u00a1lido");
		ocorrencia.put("27", "Vlr/Taxa de Juros de Mora Inv\u00c3\u00a1lido");
		ocorrencia.put("28", "C\u00c3\u00b3digo do Desconto Inv\u00c3\u00a1lido");
		ocorrencia.put("29", "Valor do Desconto Maior ou Igual ao Valor do T\u00c3\u00adtulo");
		ocorrencia.put("30", " Desconto a Conceder N\u00c3\u00a3o Confere");
		ocorrencia.put("31", "Concess\u00c3\u00a3o de Desconto - J\u00c3\u00a1 Existe Desconto Anterior");
		ocorrencia.put("33", "Valor do Abatimento Inv\u00c3\u00a1lido");
		ocorrencia.put("34", "Valor do Abatimento Maior ou Igual ao Valor do T\u00c3\u00adtulo");
		ocorrencia.put("35", "Valor a Conceder N\u00c3\u00a3o Confere");
		ocorrencia.put("36", "Concess\u00c3\u00a3o de Abatimento - J\u00c3\u00a1 Existe Abatimento Anterio");
		ocorrencia.put("37", "C\u00c3\u00b3digo para Protesto Inv\u00c3\u00a1lido");
		ocorrencia.put("38", "Prazo para Protesto Inv\u00c3\u00a1lido");
		ocorrencia.put("39", "Pedido de Protesto N\u00c3\u00a3o Permitido para o T\u00c3\u00adtulo");
		ocorrencia.put("40", "T\u00c3\u00adtulo com Ordem de Protesto Emitida");
		ocorrencia.put("41", "Pedido de Cancelamento/Susta\u00c3\u00a7\u00c3\u00a3o para T\u00c3\u00adtulos sem Instru\u00c3\u00a7\u00c3\u00a3o de Protesto");
		ocorrencia.put("42", " C\u00c3\u00b3digo para Baixa/Devolu\u00c3\u00a7\u00c3\u00a3o Inv\u00c3\u00a1lido");
		ocorrencia.put("43", "Prazo para Baixa/Devolu\u00c3\u00a7\u00c3\u00a3o Inv\u00c3\u00a1lido");
		ocorrencia.put("44", "C\u00c3\u00b3digo da Moeda Inv\u00c3\u00a1lido");
		ocorrencia.put("45", "Nome do Sacado N\u00c3\u00a3o Informado");
		ocorrencia.put("46", "Tipo/N\u00c3\u00bamero de Inscri\u00c3\u00a7\u00c3\u00a3o do Sacado Inv\u00c3\u00a1lidos");
		ocorrencia.put("47", " Endere\u00c3\u00a7o do Sacado N\u00c3\u00a3o Informado");
		ocorrencia.put("48", "CEP Inv\u00c3\u00a1lido");
		ocorrencia.put("49", "CEP Sem Pra\u00c3\u00a7a de Cobran\u00c3\u00a7a");
		ocorrencia.put("50", "CEP Referente a um Banco Correspondente");
		ocorrencia.put("51", "CEP incompat\u00c3\u00advel com a Unidade da Federa\u00c3\u00a7\u00c3\u00a3o");
		ocorrencia.put("52", "Unidade da Federa\u00c3\u00a7\u00c3\u00a3o Inv\u00c3\u00a1lida");
		ocorrencia.put("53", "Tipo/N\u00c3\u00bamero de Inscri\u00c3\u00a7\u00c3\u00a3o do Sacador/Avalista Inv\u00c3\u00a1lidos");
		ocorrencia.put("54", "Sacador/Avalista N\u00c3\u00a3o Informado");
		ocorrencia.put("55", "Nosso n\u00c3\u00bamero no Banco Correspondente N\u00c3\u00a3o Informado");
		ocorrencia.put("56", " C\u00c3\u00b3digo do Banco Correspondente N\u00c3\u00a3o Informado");
		ocorrencia.put("57", "C\u00c3\u00b3digo da Multa Inv\u00c3\u00a1lido");
		ocorrencia.put("58", "Data da Multa Inv\u00c3\u00a1lida");
		ocorrencia.put("59", "Valor/Percentual da Multa Inv\u00c3\u00a1lido");
		ocorrencia.put("60", "Movimento para T\u00c3\u00adtulo N\u00c3\u00a3o Cadastrado");
		ocorrencia.put("61", " Altera\u00c3\u00a7\u00c3\u00a3o da Ag\u00c3\u00aancia Cobradora/DV Inv\u00c3\u00a1lida");
		ocorrencia.put("62", "Tipo de Impress\u00c3\u00a3o Inv\u00c3\u00a1lido");
		ocorrencia.put("63", "Entrada para T\u00c3\u00adtulo j\u00c3\u00a1 cadastrado");
		ocorrencia.put("64", "N\u00c3\u00bamero da Linha Inv\u00c3\u00a1lido");
		ocorrencia.put("65", "C\u00c3\u00b3digo do Banco para D\u00c3\u00a9bito Inv\u00c3\u00a1lido");
		ocorrencia.put("66", "Ag\u00c3\u00aancia/Conta/DV para D\u00c3\u00a9bito Inv\u00c3\u00a1lido");
		ocorrencia.put("79", " Data Juros de Mora Inv\u00c3\u00a1lido");
		ocorrencia.put("80", "Data do Desconto Inv\u00c3\u00a1lida");
		ocorrencia.put("86", "Seu N\u00c3\u00bamero Inv\u00c3\u00a1lido");
		ocorrencia.put("89", "E-mail/SMS devolvido - endere\u00c3\u00a7o de e-mail ou n\u00c3\u00bamero do celular incorreto");
		ocorrencia.put("91", " E-mail/n\u00c3\u00bamero do celular do sacado n\u00c3\u00a3o informado");
		ocorrencia.put("96", "N\u00c3\u00bamero do Convenio invalido");
		ocorrencia.put("97", "Rejei\u00c3\u00a7\u00c3\u00a3o da altera\u00c3\u00a7\u00c3\u00a3o do prazo limite de recebimento");
		ocorrencia.put("98", "Rejei\u00c3\u00a7\u00c3\u00a3o de dispensa de prazo limite de recebimento");
		ocorrencia.put("99", " Rejei\u00c3\u00a7\u00c3\u00a3o da altera\u00c3\u00a7\u00c3\u00a3o do n\u00c3\u00bamero do t\u00c3\u00adtulo dado pelo cedente");
		ocorrencia.put("A2", " Rejei\u00c3\u00a7\u00c3\u00a3o da altera\u00c3\u00a7\u00c3\u00a3o dos dados do sacado");
		ocorrencia.put("A4", "Sacado DDA");
		ocorrencia.put("A3", " Rejei\u00c3\u00a7\u00c3\u00a3o da altera\u00c3\u00a7\u00c3\u00a3o dos dados do sacador/avalista");
		ocorrencia.put("A4R1", "Sacado DDA / Registro online");
		ocorrencia.put("A4P1", "Sacado DDA / Envio Cooperativa E/E PJ");
		ocorrencia.put("A5", "Registro Rejeitado \u00e2\u0080\u0093 T\u00c3\u00adtulo j\u00c3\u00a1 Liquidado");
		ocorrencia.put("A7", "T\u00c3\u00adtulo j\u00c3\u00a1 se encontra na situa\u00c3\u00a7\u00c3\u00a3o Pretendida");
		ocorrencia.put("A8", "T\u00c3\u00adtulo pendente na CIP (Existe uma instru\u00c3\u00a7\u00c3\u00a3o pendente de processamento na CIP)");
		ocorrencia.put("A9", "T\u00c3\u00adtulo pendente na CIP (t\u00c3\u00adtulo \u00c3\u00a9 DDA e n\u00c3\u00a3o possui n\u00c3\u00bamero de identifica\u00c3\u00a7\u00c3\u00a3o na CIP)");
		ocorrencia.put("BI", "Benefici\u00c3\u00a1rio Divergente");
		ocorrencia.put("B3", "Tipo de Pagamento Invalido");
		ocorrencia.put("B4", "Vlr Max/Perc Invalid");
		ocorrencia.put("B5", "Vlr Min/Perc Invalido");
		ocorrencia.put("B6", " Par\u00c3\u00a2metro Pag. Divergente n\u00c3\u00a3o habilitado no conv\u00c3\u00aanio de cobran\u00c3\u00a7a");
		ocorrencia.put("H3",
				"Dias para prot. Inv. Min/m\u00c3\u00a1x (N\u00c3\u00bamero de dias de protesto est\u00c3\u00a1 fora do limite m\u00c3\u00adnimo e m\u00c3\u00a1ximo parametrizados)");
		ocorrencia.put("H4", "Prazo prot. Inv. (Prazo para protesto inv\u00c3\u00a1lido)");
		ocorrencia.put("H6", "Prot. n\u00c3\u00a3o habilitado (Cooperado n\u00c3\u00a3o est\u00c3\u00a1 habilitado a protestar)");
		ocorrencia.put("NP", "Boleto n\u00c3\u00a3o protestado devido ao CEP do pagador incorreto");
		ocorrencia.put("P1", "Enviado Cooperativa Emite e Expede");
		ocorrencia.put("PC", "Boleto PCR (pagador n\u00c3\u00a3o possui DDA ativo)");
		ocorrencia.put("R1", "Registro Online");
		ocorrencia.put("S1", "Cancelamento de Instru\u00c3\u00a7\u00c3\u00a3o de negativa\u00c3\u00a7\u00c3\u00a3o n\u00c3\u00a3o processada");
		ocorrencia.put("XA", "T\u00c3\u00adtulo em processo de registro");
		ocorrencia.put("XW", "Servi\u00c3\u00a7o de SMS n\u00c3\u00a3o contratado");

		// Aqui começa a verificação para separar o tipo de movimento 06= Liquidação
		String movimentoRetorno = linha.substring(15, 17);

		// Movement "06" short-circuits to the RECEBIMENTO value inherited from the interface, so
		// no occurrence text is looked up for it.
		if ("06".equals(movimentoRetorno.trim())) {
			return RECEBIMENTO;
		}

		// The occurrence code is the three characters at positions 155 to 157 (indices 154 to
		// 156).
		String motivoOcorrencia = linha.substring(154, 157);
		Set<String> key = ocorrencia.keySet();
		// Scans the keys and compares trimmed values, so a two-character code padded with a space,
		// such as "08 ", still matches key "08".
		for (String pk : key) {
			if (pk.trim().equals(motivoOcorrencia.trim()))
				return ocorrencia.get(pk);
		}

		// Fallback message for any code that is not in the table.
		return "Ocorr\u00eancia n\u00e3o Cadastrada";
	}

	/**
	 * Fills the map on the first call only, then answers by plain lookup. An unknown or null code
	 * returns null, because HashMap.get returns null for a missing key.
	 */
	public String getMotivosComandoRecusado(String cod) {
		if (this.motivosComandoRecusado == null) {
			this.motivosComandoRecusado = new HashMap();
			this.motivosComandoRecusado.put("01", "Data da apresenta\u00c3\u00a7\u00c3\u00a3o inferior \u00c3\u00a0 data de vencimento");
			this.motivosComandoRecusado.put("02", "Falta de comprovante da presta\u00c3\u00a7\u00c3\u00a3o de servi\u00c3\u00a7o");
			this.motivosComandoRecusado.put("03", "Nome do sacado incompleto/incorreto");
			this.motivosComandoRecusado.put("04", "Nome do cedente incompleto/incorreto");
			this.motivosComandoRecusado.put("05", "Nome do sacador incompleto/incorreto");
			this.motivosComandoRecusado.put("06", "Endere\u00c3\u00a7o do sacado insuficiente");
			this.motivosComandoRecusado.put("07", "CNPJ/CPF do sacado inv\u00c3\u00a1lido/incorreto");
			this.motivosComandoRecusado.put("08", "CNPJ/CPF incompat\u00c3\u00advel c/ o nome do sacado/sacador avalista");
			this.motivosComandoRecusado.put("09", "CNPJ/CPF do sacado incompat\u00c3\u00advel com o tipo de documento");
			this.motivosComandoRecusado.put("10", "CNPJ/CPF do sacador incompat\u00c3\u00advel com a esp\u00c3\u00a9cie");
			this.motivosComandoRecusado.put("11", "T\u00c3\u00adtulo aceito sem a assinatura do sacado");
			this.motivosComandoRecusado.put("12", "T\u00c3\u00adtulo aceito rasurado ou rasgado");
			this.motivosComandoRecusado.put("13", "T\u00c3\u00adtulo aceito \u00e2\u0080\u0093 falta t\u00c3\u00adtulo (ag ced: enviar)");
			this.motivosComandoRecusado.put("14", "CEP incorreto");
			this.motivosComandoRecusado.put("15", "Pra\u00c3\u00a7a de pagamento incompat\u00c3\u00advel com endere\u00c3\u00a7o");
			this.motivosComandoRecusado.put("16", "Falta n\u00c3\u00bamero do t\u00c3\u00adtulo");
			this.motivosComandoRecusado.put("17", "T\u00c3\u00adtulo sem endosso do cedente ou irregular");
			this.motivosComandoRecusado.put("18", "Falta data de emiss\u00c3\u00a3o do t\u00c3\u00adtulo");
			this.motivosComandoRecusado.put("19", "T\u00c3\u00adtulo aceito: valor por extenso diferente do valor por num\u00c3\u00a9rico");
			this.motivosComandoRecusado.put("20", "Data de emiss\u00c3\u00a3o posterior ao vencimento");
			this.motivosComandoRecusado.put("21", "Esp\u00c3\u00a9cie inv\u00c3\u00a1lida para protesto");
			this.motivosComandoRecusado.put("22", "CEP do sacado incompat\u00c3\u00advel com a pra\u00c3\u00a7a de protesto");
			this.motivosComandoRecusado.put("23", "Falta esp\u00c3\u00a9cie do t\u00c3\u00adtulo");
			this.motivosComandoRecusado.put("24", "Saldo maior que o valor do t\u00c3\u00adtulo");
			this.motivosComandoRecusado.put("25", "Tipo de endosso inv\u00c3\u00a1lido");
			this.motivosComandoRecusado.put("26", "Devolvido por ordem judicial");
			this.motivosComandoRecusado.put("27", "Dados do t\u00c3\u00adtulo n\u00c3\u00a3o conferem com disquete");
			this.motivosComandoRecusado.put("28", "Sacado e Sacador/Avalista s\u00c3\u00a3o a mesma pessoa");
			this.motivosComandoRecusado.put("29", "Corrigir a esp\u00c3\u00a9cie do t\u00c3\u00adtulo");
			this.motivosComandoRecusado.put("30", "Aguardar um dia \u00c3\u00batil ap\u00c3\u00b3s o vencimento para protestar");
			this.motivosComandoRecusado.put("31", "Data do vencimento rasurada");
			this.motivosComandoRecusado.put("32", "Vencimento \u00e2\u0080\u0093 extenso n\u00c3\u00a3o confere com n\u00c3\u00bamero");
			this.motivosComandoRecusado.put("33", "Vencimento \u00e2\u0080\u0093 extenso n\u00c3\u00a3o confere com n\u00c3\u00bamero");
			this.motivosComandoRecusado.put("34", "DM/DMI sem comprovante autenticado ou declara\u00c3\u00a7\u00c3\u00a3o");
			this.motivosComandoRecusado.put("35", "Comprovante ileg\u00c3\u00advel para confer\u00c3\u00aancia e microfilmagem");
			this.motivosComandoRecusado.put("36", "Nome solicitado n\u00c3\u00a3o confere com emitente ou sacado");
			this.motivosComandoRecusado.put("37", "Confirmar se s\u00c3\u00a3o 2 emitentes. Se sim, indicar os dados dos 2");
			this.motivosComandoRecusado.put("38", "Endere\u00c3\u00a7o do sacado igual ao do sacador ou do portador");
			this.motivosComandoRecusado.put("39", "Endere\u00c3\u00a7o do apresentante incompleto ou n\u00c3\u00a3o informado");
			this.motivosComandoRecusado.put("40", "Rua / N\u00c3\u00bamero inexistente no endere\u00c3\u00a7o");
			this.motivosComandoRecusado.put("41", "Informar a qualidade do endosso (M ou T)");
			this.motivosComandoRecusado.put("42", "Falta endosso do favorecido para o apresentante");
			this.motivosComandoRecusado.put("43", "Data da emiss\u00c3\u00a3o rasurada");
			this.motivosComandoRecusado.put("44", "Protesto de cheque proibido \u00e2\u0080\u0093 motivo 20/25/28/30 ou 35");
			this.motivosComandoRecusado.put("45", "Falta assinatura do emitente no cheque ");
			this.motivosComandoRecusado.put("46", "Endere\u00c3\u00a7o do emitente no cheque igual ao do banco sacado");
			this.motivosComandoRecusado.put("47", "Falta o motivo da devolu\u00c3\u00a7\u00c3\u00a3o no cheque ou motivo ileg\u00c3\u00advel");
			this.motivosComandoRecusado.put("48", "Falta assinatura do sacador no t\u00c3\u00adtulo");
			this.motivosComandoRecusado.put("49", "Nome do apresentante n\u00c3\u00a3o informado/incompleto/incorreto");
			this.motivosComandoRecusado.put("50", "Erro de preenchimento do t\u00c3\u00adtulo");
			this.motivosComandoRecusado.put("51", "T\u00c3\u00adtulo com direito de regresso vencido");
			this.motivosComandoRecusado.put("52", "T\u00c3\u00adtulo apresentado em duplicidade");
			this.motivosComandoRecusado.put("53", "T\u00c3\u00adtulo j\u00c3\u00a1 protestado");
			this.motivosComandoRecusado.put("54", "Letra de C\u00c3\u00a2mbio vencida \u00e2\u0080\u0093 falta aceite do sacado");
			this.motivosComandoRecusado.put("55", "T\u00c3\u00adtulo \u00e2\u0080\u0093 falta tradu\u00c3\u00a7\u00c3\u00a3o por tradutor p\u00c3\u00bablico");
			this.motivosComandoRecusado.put("56", "Falta declara\u00c3\u00a7\u00c3\u00a3o de saldo assinada no t\u00c3\u00adtulo");
			this.motivosComandoRecusado.put("57", "Contrato de C\u00c3\u00a2mbio \u00e2\u0080\u0093 falta conta gr\u00c3\u00a1fica");
			this.motivosComandoRecusado.put("58", "Aus\u00c3\u00aancia do Documento F\u00c3\u00adsico");
			this.motivosComandoRecusado.put("59", "Sacado Falecido");
			this.motivosComandoRecusado.put("60", "Sacado Apresentou Quita\u00c3\u00a7\u00c3\u00a3o do T\u00c3\u00adtulo");
			this.motivosComandoRecusado.put("61", "T\u00c3\u00adtulo de outra jurisdi\u00c3\u00a7\u00c3\u00a3o territorial");
			this.motivosComandoRecusado.put("62", "T\u00c3\u00adtulo com emiss\u00c3\u00a3o anterior \u00c3\u00a0 concordata do sacado");
			this.motivosComandoRecusado.put("63", "Sacado consta na lista de fal\u00c3\u00aancia");
			this.motivosComandoRecusado.put("64", "Apresentante n\u00c3\u00a3o aceita publica\u00c3\u00a7\u00c3\u00a3o de edital");
			this.motivosComandoRecusado.put("65", "Dados do sacador em branco ou inv\u00c3\u00a1lido");
			this.motivosComandoRecusado.put("66", "T\u00c3\u00adtulo sem autoriza\u00c3\u00a7\u00c3\u00a3o para protesto por edital");
			this.motivosComandoRecusado.put("67", "Valor divergente entre t\u00c3\u00adtulo e comprovante");
			this.motivosComandoRecusado.put("68", "Condom\u00c3\u00adnio n\u00c3\u00a3o pode ser protestado para fins falimentares");
			this.motivosComandoRecusado.put("70", "Dados do Cedente em branco ou inv\u00c3\u00a1lido");
			this.motivosComandoRecusado.put("89", "Comarca bloqueada");
			this.motivosComandoRecusado.put("90", "Rejei\u00c3\u00a7\u00c3\u00a3o cartor\u00c3\u00a1ria");
			this.motivosComandoRecusado.put("99", "Estorno por rejei\u00c3\u00a7\u00c3\u00a3o cartor\u00c3\u00a1ria");
		}

		return this.motivosComandoRecusado.get(cod);
	}

	@Override
	public String getCodigoControleCedente(String linha) {
		// Always null, so no cedent control code is extracted from the line.
		return null;
	}

	@Override
	public Date getDataProcessamentoBanco(String linha) {
		// The processing date is the payment date, read from columns 138 to 145, including its
		// null result when parsing fails.
		return getDataPagamento(linha);
	}

	@Override
	public Date getDataLiquidacao(String linha) {
		Date retorno = null;
		if (validaLinha(linha) && linha.length() > 152) {
			// Settlement date is positions 146 to 153 (indices 145 to 152). This is why the length
			// must exceed 152, although validaLinha already requires 240.
			String data = linha.substring(145, 153);
			// Parsed as ddMMyyyy through DateUtil and converted to java.sql.Date, the same as the
			// due date.
			retorno = DateUtil.getSQLDate(DateUtil.getDateByFormat("ddMMyyyy", data));
		}
		return retorno;
	}

	@Override
	public Double getValorTitulo(String linha) {
		Double retorno = null;
		if (validaLinha(linha)) {
			// Face value is the 15 digits at positions 82 to 96 (indices 81 to 95). It is
			// converted like the other amounts: "000000000100000" becomes "0000000001000.00",
			// which is 1000.0.
			String valor = linha.substring(81, 96);
			valor = valor.substring(0, valor.length() - 2) + "." + valor.substring(valor.length() - 2, valor.length());
			Double value = null;
			try {
				value = new Double(valor);
			} catch (Exception e) {
				try {
					value = new Double(valor.replace('.', ','));
				} catch (Exception e_old) {
					// Face value falls back to 0 when neither form parses.
					value = new Double("0");
				}
			}
			return value;
		}
		return retorno;
	}

	@Override
	public ArrayList<BoletoRateioRetorno> getRateioLinhaRetorno(String linha) {
		// Always null, so no apportionment entries are produced from a return line.
		return null;
	}

}

/*
 * Hands out sequential nosso número values from a stored counter for each receiving method, and
 * reads fields from fixed-width bank return-file lines by cutting 0-based character ranges out of
 * each line. validaArquivoRetorno checks a file header before its lines are parsed, and
 * validaLinha gates most line getters but rejects only null. Dates are DDMMYY fields turned into
 * java.sql.Date, money fields are 13-digit strings with two implied decimals, and occurrence codes
 * map to Portuguese messages. The only shared state is the static manager behind the counter.
 */
package financeiro.boleto.emissao;

import base.beansutils.FinanceiroUtil;
import base.persistencia.tables.permissoes.Usuario;
import base.util.StringUtil;

import financeiro.manager.BancoNossoNumero;
import financeiro.manager.MetodoRecebimentoManager;
import financeiro.persistencia.tables.BoletoRateioRetorno;
import financeiro.persistencia.tables.MetodoRecebimento;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import jdaap.gui.components.data.DateUtil;

import swa.persistency.Transaction;
import swa.persistency.manager.ObjectManagerServerCache;

public class ReallNossoNumero implements BancoNossoNumero {

	/**
	 * Fetched lazily on the first calculaNossoNumero call and shared by all instances; it is also
	 * the lock around the read, increment and write of the counter.
	 */
	private static MetodoRecebimentoManager mrm;

	/**
	 * Returns the counter as it was stored before this call and persists the next value, so
	 * successive calls give consecutive numbers; e.g. sequencia1 "0000041" returns "0000041" and
	 * stores "0000042". The method lock only serializes calls on this instance, so the block below
	 * also locks the shared manager. A non-numeric sequencia1 makes Long.parseLong throw before
	 * anything is updated.
	 */
	public synchronized String calculaNossoNumero(MetodoRecebimento mr, Transaction trx, Usuario usuario) throws Exception {
		Integer id_metodo_recebimento = mr.idMetodoRecebimento;
		if (mrm == null)
			mrm = ObjectManagerServerCache.getInstance().getInstance(MetodoRecebimentoManager.class);
		String retorno = "";
		synchronized (mrm) {
			// Reloads the record by id inside the lock and the caller's transaction, so the
			// increment starts from the persisted value and not from the object passed in.
			mr = mrm.findByPrimaryKey(id_metodo_recebimento, trx, null);
			// pega sequencia
			// soma
			retorno = mr.sequencia1;
			Long seq = Long.parseLong(mr.sequencia1);
			seq = seq + 1;
			// Left-pads with zeros to seven characters so the stored counter keeps a fixed width.
			mr.sequencia1 = StringUtil.lpad(seq.toString(), 7, '0');
			mrm.updateMetodoRecebimento(mr, trx, null);
		}
		return retorno;
	}

	public String getNossoNumeroLinhaRetorno(String linha) {
		if (validaLinha(linha))
			return linha.substring(126, 133).trim();
		return null;
	}

	public String getStatusRB(String linha) {
		if (validaLinha(linha)) {
			// Offsets 108-109 hold the code; only C6 and F6 get their own text, and any other code
			// reports a confirmed entry.
			String status = linha.substring(108, 110);
			if (status.equals("C6"))
				return "TÍTULO JÁ LIQUIDADO";
			if (status.equals("F6"))
				return "N. DA PARCELA FORA DE SEQUÊNCIA";
			return "ENTRADA CONFIRMADA";
		}
		return "LINHA INVÁLIDA";
	}

	public Date getDataVencimento(String linha) {
		if (validaLinha(linha)) {
			// Offsets 146-151 hold DDMMYY; e.g. "150324" gives day 15, month 03 and year 20 +
			// "24", which concatenates to "2024". The month is set as value minus one because
			// Calendar months start at zero.
			String data = linha.substring(146, 152);
			System.out.println("DATA TODA: " + data);
			String ano = data.substring(4, data.length());
			System.out.println("ano: " + ano);
			String mes = data.substring(2, 4);
			System.out.println("mes: " + mes);
			String dia = data.substring(0, 2);
			System.out.println("dia: " + dia);
			Calendar calendar = Calendar.getInstance();
			// Only parse failures are caught, and they yield null; Calendar is lenient by default,
			// so an out-of-range day or month rolls over into another date instead of failing. The
			// Calendar keeps the current time of day from getInstance.
			try {
				calendar.set(Calendar.YEAR, new Integer(20 + ano).intValue());
				calendar.set(Calendar.MONTH, new Integer(mes).intValue() - 1);
				calendar.set(Calendar.DATE, new Integer(dia).intValue());
			} catch (Exception ex) {
				return null;
			}
			System.out.println("DATA TODA: " + DateUtil.getSQLDate(calendar.getTime()));
			return DateUtil.getSQLDate(calendar.getTime());
		}
		return null;
	}

	public boolean validaArquivoRetorno(String headerArquivo) {
		if (headerArquivo != null) {
			// The header must start with the 19-character identifier and carry the bank code at
			// offsets 76-78; a header shorter than 79 characters makes substring throw instead of
			// returning false.
			String identificacao = headerArquivo.substring(0, 19);
			if (identificacao.equals("02RETORNO01COBRANCA")) {
				String numeroBanco = headerArquivo.substring(76, 79);
				if (numeroBanco.equals("356"))
					return true;
			}
			return false;
		}
		return false;
	}

	/**
	 * Only a null line is rejected; length is not checked, so callers that read fixed offsets
	 * depend on the line being long enough.
	 */
	public boolean validaLinha(String linha) {
		if (linha != null)
			return true;
		return false;
	}

	public Date getDataPagamento(String linha) {
		if (validaLinha(linha)) {
			// Payment date at offsets 110-115, also DDMMYY; six characters leave a two-digit year
			// that gets the 20 prefix, e.g. "010224" becomes 1 February 2024.
			String data = linha.substring(110, 116);
			String dia = data.substring(0, 2);
			String mes = data.substring(2, 4);
			String ano = data.substring(4, data.length());
			Calendar calendar = Calendar.getInstance();
			try {
				if (ano != null && ano.length() < 4)
					calendar.set(Calendar.YEAR, new Integer(20 + ano).intValue());
				else
					calendar.set(Calendar.YEAR, new Integer(ano).intValue());
				calendar.set(Calendar.MONTH, new Integer(mes).intValue() - 1);
				calendar.set(Calendar.DATE, new Integer(dia).intValue());
			} catch (Exception ex) {
				return null;
			}
			return DateUtil.getSQLDate(calendar.getTime());
		}
		return null;
	}

	public Date getDataLiquidacao(String linha) {
		// The length check ensures offsets 295-300 exist, so shorter lines return null instead of
		// throwing. The date uses the same DDMMYY layout and 20 prefix as the other dates.
		if (validaLinha(linha) && linha.length() > 300) {
			String data = linha.substring(295, 301);
			String ano = data.substring(4, data.length());
			String mes = data.substring(2, 4);
			String dia = data.substring(0, 2);
			Calendar calendar = Calendar.getInstance();
			try {
				calendar.set(Calendar.YEAR, new Integer(20 + ano).intValue());
				calendar.set(Calendar.MONTH, new Integer(mes).intValue() - 1);
				calendar.set(Calendar.DATE, new Integer(dia).intValue());
			} catch (Exception ex) {
				return null;
			}
			return DateUtil.getSQLDate(calendar.getTime());
		}
		return null;
	}

	/**
	 * Two layouts are told apart by the text COMPE at offsets 126-131. With it, the discount is
	 * the title value at 152-164 minus the amount paid at 253-265. Without it, the discount is the
	 * sum of the fields at 240-252 and 227-239.
	 */
	public Double getValorDescontos(String linha) {
		if (validaLinha(linha)) {
			double desconto = 0;
			String compe = linha.substring(126, 132);
			if (compe.contains("COMPE")) {
				String valorPago = linha.substring(253, 266);
				// Amount fields are 13 digits with two implied decimals: "0000000012345" becomes
				// "00000000123.45" and parses as 123.45.
				valorPago = valorPago.substring(0, valorPago.length() - 2) + "." + valorPago.substring((valorPago.length() - 2), valorPago.length());
				String valorTitulo = linha.substring(152, 165);
				valorTitulo = valorTitulo.substring(0, valorTitulo.length() - 2) + "." + valorTitulo.substring((valorTitulo.length() - 2), valorTitulo.length());
				Double value = null;
				Double valueTitulo = null;
				try {
					value = new Double(valorPago);
					valueTitulo = new Double(valorTitulo);
				} catch (Exception ex) {
					// If the dotted form fails to parse, a comma form is tried. If that also
					// fails, both values become 0, so a bad field gives a zero discount instead of
					// an exception.
					try {
						value = new Double(valorPago.replace('.', ','));
						valueTitulo = new Double(valorTitulo.replace('.', ','));
					} catch (Exception ex2) {
						value = new Double("0");
						valueTitulo = new Double("0");
					}
				}
				// Example: a title of 100.00 and a payment of 95.50 give 4.50. A payment above the
				// title gives a negative difference, which the check below turns into 0.
				desconto = FinanceiroUtil.subtrai(valueTitulo, value, 2);
			} else {
				String valor1 = linha.substring(240, 253);
				valor1 = valor1.substring(0, valor1.length() - 2) + "." + valor1.substring((valor1.length() - 2), valor1.length());
				String valor2 = linha.substring(227, 240);
				valor2 = valor2.substring(0, valor2.length() - 2) + "." + valor2.substring((valor2.length() - 2), valor2.length());
				Double value1 = null;
				Double value2 = null;
				try {
					value1 = new Double(valor1);
					value2 = new Double(valor2);
				} catch (Exception ex) {
					try {
						value1 = new Double(valor1.replace('.', ','));
						value2 = new Double(valor2.replace('.', ','));
					} catch (Exception ex2) {
						value1 = new Double("0");
						value2 = new Double("0");
					}
				}
				desconto = FinanceiroUtil.soma(value1, value2, 2);
			}
			if (desconto < 0)
				return new Double(0).doubleValue();
			return desconto;
		}
		return null;
	}

	public Double getValorJuros(String linha) {
		if (validaLinha(linha)) {
			// Interest field at offsets 266-278, with the same 13-digit, two-implied-decimal
			// layout and zero fallback as the paid amount.
			String valor = linha.substring(266, 279);
			valor = valor.substring(0, valor.length() - 2) + "." + valor.substring((valor.length() - 2), valor.length());
			Double value = null;
			try {
				value = new Double(valor);
			} catch (Exception ex) {
				try {
					value = new Double(valor.replace('.', ','));
				} catch (Exception ex2) {
					value = new Double("0");
				}
			}
			return value;
		}
		return null;
	}

	public Double getValorMulta(String linha) {
		if (validaLinha(linha)) {
			// Fine field at offsets 214-226, read like the other amounts.
			String valor = linha.substring(214, 227);
			valor = valor.substring(0, valor.length() - 2) + "." + valor.substring((valor.length() - 2), valor.length());
			Double value = null;
			try {
				value = new Double(valor);
			} catch (Exception ex) {
				try {
					value = new Double(valor.replace('.', ','));
				} catch (Exception ex2) {
					value = new Double("0");
				}
			}
			return value;
		}
		return null;
	}

	public Double getValorPago(String linha) {
		if (validaLinha(linha)) {
			// Paid amount at offsets 253-265; e.g. "0000000009550" gives 95.5. Text that cannot be
			// parsed gives 0.0; null is returned only for a null line.
			String valor = linha.substring(253, 266);
			valor = valor.substring(0, valor.length() - 2) + "." + valor.substring((valor.length() - 2), valor.length());
			Double value = null;
			try {
				value = new Double(valor);
			} catch (Exception ex) {
				try {
					value = new Double(valor.replace('.', ','));
				} catch (Exception ex2) {
					value = new Double("0");
				}
			}
			return value;
		}
		return null;
	}

	public String getCodigoControleCedente(String linha) {
		// Returns the ten characters at offsets 116-125 untrimmed, so padding spaces from the file
		// are kept.
		if (validaLinha(linha))
			return linha.substring(116, 126);
		return null;
	}

	public Date getDataProcessamentoBanco(String linha) {
		return null;
	}

	/**
	 * Both maps are rebuilt on every call. The movement type at offsets 108-109 picks the path: 06
	 * or 09 mean a payment, 03 looks up the reason code at offsets 339-340 in the rejection map,
	 * and any other type is looked up in the movement map. Codes found in neither map give
	 * OCORRENCIA_NAO_CADASTRADA. The line must be non-null and, for type 03, at least 341
	 * characters long.
	 */
	public String getMotivoOcorrencia(String linha) {
		Map<String, String> movimento = new HashMap<String, String>();
		movimento.put("02","Confirmação de Entrada");
		movimento.put("04","Baixado e Creditado em C. Corrente -\tAdiant. Fornecedores");
		movimento.put("05","Liquidação de Tít. não Reg.");
		movimento.put("07","Liquidação por conta");
		movimento.put("08","Baixado protesto");
		movimento.put("10","Baixado Conf. Instruções");
		movimento.put("12","Abatimento Concedido");
		movimento.put("13","Abatimento Cancelado");
		movimento.put("14","Vencimento Alterado");
		movimento.put("17","Pago em Cartório");
		movimento.put("18","Confirmação Recebimento - Instr. Sustar Protesto e Baixar o Título");
		movimento.put("19","Confirmação de Recebimento, Instr. Protestar");
		movimento.put("20","Confirmação recebimento instr. Sustar protesto e conservar em carteira");
		movimento.put("21","Sustação não acatada, título líquidado na data");
		movimento.put("22","Número do Cedente alterado");
		movimento.put("23","Campo especial alterado");
		movimento.put("24","Confirmação recebimento Instr. não protestar");
		movimento.put("25","Enviado à cartório");
		movimento.put("26","Protesto Sustado\tTroca de Arquivos Cobrança com e sem Registro 400 Posições - Versão 3.5 ( Dez/2006 ) 23");
		movimento.put("27","Protesto Não sustado");
		movimento.put("28","Protesto Devolvido pelo cartório");
		movimento.put("29","Débito Custas Cartoriais");
		movimento.put("30","Multa Alterada");
		movimento.put("31","Multa Cancelada");
		movimento.put("32","Desconto Concedido");
		movimento.put("34","Protesto Autom. Cancelado");
		movimento.put("75","Juros e Data de Vencimento alterados");
		movimento.put("98","Amortização");
		
		Map<String, String> ocorencias03 = new HashMap<String, String>();
		
		ocorencias03.put("04","Cód. Movimento não permitido p/ carteira");
		ocorencias03.put("05","Cód. Movimento inválido");
		ocorencias03.put("08","Nosso Número inválido");
		ocorencias03.put("09","Duplicidade de Título");
		ocorencias03.put("10","Carteira inválida");
		ocorencias03.put("16","Data Vencimento inválida");
		ocorencias03.put("17","Data Venc. anterior a Data Emissão");
		ocorencias03.put("18","Venc. fora do prazo de operação");
		ocorencias03.put("20","Valor do título inválido");
		ocorencias03.put("21","Espécie do Título inválida");
		ocorencias03.put("22","Espécie do título não permitida para Troca de Arquivos Cobrança com e sem Registro 400 Posições - Versão 3.5 ( Dez/2006 ) 24 Motivo da Ocorrência a carteira (título não é nota de débito)");
		ocorencias03.put("24","Data da emissão inválida");
		ocorencias03.put("26","Cód. De juros de mora inválido");
		ocorencias03.put("27","Valor/ Taxa de juros mora inválido");
		ocorencias03.put("28","Cód.do desconto inválido");
		ocorencias03.put("29","Valor do desconto maior ou igual ao valor do título");
		ocorencias03.put("30","Desconto a conceder não confere");
		ocorencias03.put("32","Valor/ Taxa de IOF inválido");
		ocorencias03.put("33","Valor do abatimento inválido");
		ocorencias03.put("34","Valor do abatimento maior ou igual ao valor do título");
		ocorencias03.put("35","Valor a conceder não confere");
		ocorencias03.put("37","Cód. P/ protesto inválido");
		ocorencias03.put("39","Pedido de protesto não permitido p/ o título");
		ocorencias03.put("40","Título com ordem de protesto emitida");
		ocorencias03.put("44","Código da moeda inválida");
		ocorencias03.put("45","Nome do sacado não informado");
		ocorencias03.put("46","Tipo/Nro.de inscrição do Sacado inválidos");
		ocorencias03.put("47","Endereço do sacado não informado");
		ocorencias03.put("48","CEP inválido");
		ocorencias03.put("49","CEP sem praça de cobrança (não localizado)");
		ocorencias03.put("51","CEP incompatível com UF");
		ocorencias03.put("53","Tipo/Nro.de inscrição do Sacador inválidos");
		ocorencias03.put("55","Nosso Número no bco. corresp. não informado");
		ocorencias03.put("57","Cód.da multa inválido");
		ocorencias03.put("58","Data da multa inválida");
		ocorencias03.put("59","Valor/Percentual da Multa Inválido");
		ocorencias03.put("60","Movimento p/ título não cadastrado");
		ocorencias03.put("62","Tipo de impressão inválido (Situação do Bco. Correspondente)");
		ocorencias03.put("63","Entrada p/ título já cadastrado");
		ocorencias03.put("79","Data do Juros de Mora Inválida");
		ocorencias03.put("85","Título com pagamento vinculado (Sujeito a confirmação da agência)");
		
		// These puts replace the messages stored above for keys 08, 09 and 10, so those reason
		// codes report RECEBIMENTO.
		ocorencias03.put("02", RECEBIMENTO);
		ocorencias03.put("08", RECEBIMENTO);
		ocorencias03.put("09", RECEBIMENTO);
		ocorencias03.put("10", RECEBIMENTO);
		ocorencias03.put("11", RECEBIMENTO);

		String movTipo = linha.substring(108, 110);
		
		// movTipo always has two characters, so contains on a two-character literal matches only
		// the identical code and works as an equality test.
		if ("06".contains(movTipo) || "09".contains(movTipo)){
			return RECEBIMENTO;	
		}
		
		if ("03".contains(movTipo)){
			String codigo = linha.substring(339, 341);
			Set<String> key = ocorencias03.keySet();
			// Scanning the keys and returning on equality gives the same result as a direct
			// lookup, and an unmatched code falls through to the default message.
			for (String pk : key) {
				if (pk.equals(codigo))
					return ocorencias03.get(pk);
			}
		} else {
			Set<String> key = movimento.keySet();
			for (String pk : key) {
				if (pk.equals(movTipo))
					return movimento.get(pk);
			}
		}
		return OCORRENCIA_NAO_CADASTRADA;
	}

	public Double getValorTitulo(String linha) {
		return null;
	}

	public ArrayList<BoletoRateioRetorno> getRateioLinhaRetorno(String linha) {
		return null;
	}

}

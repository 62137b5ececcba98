/*
 * Serves one bank's boleto handling: it hands out the next nosso número and reads the fixed-width
 * lines of that bank's return files. calculaNossoNumero rereads the payment-method row, increments
 * its sequencia1 counter and writes it back through the caller's transaction while holding a lock
 * on a shared static manager. The other methods take one return-file line, mostly choose between
 * the 240-character layout and the other one by the line's length, cut fixed columns and turn them
 * into dates, amounts or text. Two code tables translate occurrence codes and rejection reasons
 * into descriptions.
 */
package financeiro.boleto.emissao;

import base.persistencia.tables.permissoes.Usuario;
import base.util.StringUtil;
import base.util.validate.Validate;

import financeiro.manager.BancoNossoNumero;
import financeiro.manager.MetodoRecebimentoManager;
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

public class BancoNordesteNossoNumero implements BancoNossoNumero {
	/**
	 * Built on the first call to getMotivosComandoRecusado and reused by later calls on the same
	 * instance.
	 */
	private HashMap<String, String> motivosComandoRecusado = null; // Códigos
	// de motivos de comando recusados
	private static MetodoRecebimentoManager mrm;

	/**
	 * Retorna a sequencia para o nosso numero e atualiza a tabela metodo
	 * recebimento
	 */
	@Override
	public synchronized String calculaNossoNumero(MetodoRecebimento mr, Transaction trx, Usuario usuario) throws Exception {
		// Only the id is taken from the argument; the object is replaced by a fresh read below, so
		// any other values the caller put in it are ignored.
		Integer id_metodo_recebimento = mr.getIdMetodoRecebimento();
		String retorno = "";

		// The manager is static and fetched lazily, so every instance of this class shares it and
		// therefore shares the lock taken on it below.
		if (mrm == null) {
			mrm = ObjectManagerServerCache.getInstance().getInstance(MetodoRecebimentoManager.class);
		}

		// Relê, incrementa e grava a sequencia 1 sob o mesmo bloqueio
		synchronized (mrm) {
			// The method's own synchronized locks only this instance; locking the shared manager
			// as well makes the read, increment and write one step across all instances. Rereading
			// inside the lock means the increment starts from the latest stored value and not from
			// a stale copy.
			mr = mrm.findByPrimaryKey(id_metodo_recebimento, trx, null);
			// A blank or non-numeric sequencia1 makes parseInt throw, and the exception goes to
			// the caller before anything is written.
			int seq = Integer.parseInt(mr.sequencia1);
			seq++;
			// Example: stored "0000041" parses to 41, becomes 42 and is stored as "0000042".
			mr.sequencia1 = StringUtil.lpad(String.valueOf(seq), 7, '0');
			mrm.updateMetodoRecebimento(mr, trx, null);
			// The returned value is the same padded string that was just written.
			retorno = mr.sequencia1;
		}

		return retorno;
	}

	@Override
	public String getNossoNumeroLinhaRetorno(String linha) {
		// Only 400-character lines are read; the seven characters at 62-68 match the seven-digit
		// width produced by calculaNossoNumero. Any other length gives null.
		if (linha.length() == 400) {
			return linha.substring(62, 69);
		} else
			return null;
	}

	@Override
	public boolean validaArquivoRetorno(String headerArquivo) {
		if (headerArquivo != null) {
			// A 240-character header is rejected at once, so only the other layout passes this
			// check.
			if (headerArquivo.length() == 240) {
				return false;
			}
			// The header must be at least 79 characters long, or these substrings throw. The first
			// nine characters must read "02RETORNO".
			String identificacao = headerArquivo.substring(0, 9);
			if (identificacao.equals("02RETORNO")) {
				// The bank number is taken from 76-78 and must be "004" for the file to be
				// accepted.
				String numeroBanco = headerArquivo.substring(76, 79);
				if (numeroBanco.equals("004"))
					return true;
				else
					return false;
			} else
				return false;
		} else
			return false;
	}

	@Override
	public Date getDataPagamento(String linha) {
		// Lines of 116 characters or fewer give null without being read.
		if (linha.length() > 116) {
			String data = null;
			String ano = "";
			// Trata se for layout CNAB400 e CNB240
			if (linha.length() == 240) {
				// The 240 layout holds ddmmyyyy at 137-144, so its year already has four digits.
				data = linha.substring(137, 145);
			} else {
				// The other layout holds ddmmyy at 110-115, and "20" is prefixed to the year.
				// Example: "150324" gives day 15, month 03 and year "2024".
				data = linha.substring(110, 116);
				ano = "20";
			}

			String dia = data.substring(0, 2);
			String mes = data.substring(2, 4);
			ano = ano + data.substring(4, data.length());

			// The Calendar starts at the current moment. If a field fails to parse, null is
			// returned.
			Calendar calendar = Calendar.getInstance();
			try {
				// Calendar is lenient by default, so a day such as 32 rolls into the next month
				// rather than failing. Only text that is not a number reaches the catch. Hour and
				// minute keep the current time.
				calendar.set(Calendar.YEAR, new Integer(ano).intValue());
				calendar.set(Calendar.MONTH, new Integer(mes).intValue() - 1);
				calendar.set(Calendar.DAY_OF_MONTH, new Integer(dia).intValue());
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			return DateUtil.getSQLDate(calendar.getTime());
		} else
			return null;
	}

	@Override
	public Date getDataLiquidacao(String linha) {
		if (linha.length() > 152) {
			System.out.println("data: " + linha);
			// The date is read from 175-180 as ddmmyy and prefixed with "20". As in the other
			// date readers, a parse failure here gives null.
			String data = linha.substring(175, 181);
			// An all-zero field means there is no settlement date.
			if (data.equals("000000"))
				return null;
			System.out.println("DATA CREDITO: " + data);
			// The two-digit year is completed with "20" below. Example: "310124" gives 31/01/2024.
			String ano = data.substring(4, data.length());
			String mes = data.substring(2, 4);
			String dia = data.substring(0, 2);

			Calendar calendar = Calendar.getInstance();
			try {
				calendar.set(Calendar.YEAR, new Integer("20" + ano).intValue());
				calendar.set(Calendar.MONTH, new Integer(mes).intValue() - 1);
				calendar.set(Calendar.DAY_OF_MONTH, new Integer(dia).intValue());
			} catch (Exception e) {
				return null;
			}
			return DateUtil.getSQLDate(calendar.getTime());
		} else
			return null;
	}

	@Override
	public Date getDataVencimento(String linha) {
		// As in the other date readers, lines of 116 characters or fewer give null.
		if (linha.length() > 116) {
			// Due date is ddmmyyyy at 73-80 of the 240 layout's segment T, else ddmmyy at 146-151,
			// and 2000 is added to the two-digit year.
			String data = linha.length() == 240 ? linha.substring(73, 81) : linha.substring(146, 152);

			// data de vencimento zerada na linha: nenhuma data é retornada
			if (data.startsWith("000000")) {
				// The check looks only at the first six characters, so the eight zeros of the 240
				// layout are also treated as an empty date.
				return null;
			}

			String dia = data.substring(0, 2);
			String mes = data.substring(2, 4);
			String ano = data.substring(4, data.length());

			Calendar calendar = Calendar.getInstance();
			try {
				// 2000 is added only to a two-digit year. Example: "250625" gives 25/06/2025, and
				// "25062025" gives the year 2025 unchanged.
				calendar.set(Calendar.YEAR, new Integer(ano).intValue() + (ano.length() == 2 ? 2000 : 0));
				calendar.set(Calendar.MONTH, new Integer(mes).intValue() - 1);
				calendar.set(Calendar.DAY_OF_MONTH, new Integer(dia).intValue());
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			return DateUtil.getSQLDate(calendar.getTime());
		} else
			return null;
	}

	@Override
	public Double getValorDescontos(String linha) {
		String valor = null;

		// The 240 layout takes 15 characters from 32-46, and the other layout takes 13 characters
		// from 240-252. A line too short for these columns throws before the try below.
		if (linha.length() == 240)
			valor = linha.substring(32, 47);
		else
			valor = linha.substring(240, 253); // CNAB400

		// The last two digits are the cents. Example: "0000000012345" becomes "00000000123.45",
		// which parses to 123.45.
		valor = valor.substring(0, valor.length() - 2) + "." + valor.substring(valor.length() - 2, valor.length());
		Double value = null;
		try {
			value = new Double(valor);
		} catch (Exception e) {
			try {
				value = new Double(valor.replace('.', ','));
			} catch (Exception ex) {
				// Any field that still fails to parse, such as an all-blank one, ends as 0.0
				// instead of throwing.
				value = new Double("0");
			}
		}
		return value;
	}

	@Override
	public Double getValorJuros(String linha) {
		String valor = null;
		// Interest is read from 17-31 in the 240 layout and from 266-278 otherwise, then scaled
		// the same way as the discount.
		if (linha.length() == 240)
			valor = linha.substring(17, 32);
		else
			valor = linha.substring(266, 279);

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
	}

	@Override
	public Double getValorMulta(String linha) {
		// The fine is not read from the line; callers always get null.
		return null;
	}

	@Override
	public Double getValorPago(String linha) {
		String valor = null;

		// The paid amount is read from 77-91 in the 240 layout and from 253-265 otherwise. Blank
		// or unparsable fields become 0.0.
		if (linha.length() == 240)
			valor = linha.substring(77, 92);
		else
			valor = linha.substring(253, 266); // CNAB400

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
	}
	
	@Override
	public ArrayList<BoletoRateioRetorno> getRateioLinhaRetorno(String linha) {
		// No apportionment is read from the line; the result is null, not an empty list.
		return null;

	}

	@Override
	public Double getValorTitulo(String linha) {
		// The face value is read from 152-164 whatever the layout, with no branch for
		// 240-character lines. The two last digits become the cents as in the other amount
		// readers.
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
	}

	@Override
	public String getCodigoControleCedente(String linha) {
		// A null line gives null, and a 240-character line also gives null.
		String codigo = linha;
		if (codigo != null)
			if (codigo.length() == 240)// CNAB240
				return null;
			else {
				// The company's control code is taken from 116-125 and trimmed of spaces.
				codigo = linha.substring(116, 126).trim();
				return codigo;
			}
		else
			return null;
	}

	@Override
	public Date getDataProcessamentoBanco(String linha) {
		if (linha.length() > 116) {
			String data = null;

			// Trata se for layout CNAB400 e CNB240
			if (linha.length() == 240) {
				// The processing date is ddmmyyyy at 143-150 in the 240 layout and ddmmyy at 94-99
				// otherwise.
				data = linha.substring(143, 151);
			} else {
				data = linha.substring(94, 100);
			}

			String dia = data.substring(0, 2);
			String mes = data.substring(2, 4);
			// "20" is prefixed only when the date field has six characters. Example: "010224"
			// gives 01/02/2024.
			String ano = (data.length() == 6 ? "20" : "") + data.substring(4, data.length());

			if (!Validate.isNullOrEmpty(dia) && !Validate.isNullOrEmpty(mes) && !Validate.isNullOrEmpty(ano)) {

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
			} else
				return null;
		} else
			return null;
	}

	@Override
	public String getMotivoOcorrencia(String linha) {
		if (linha != null) {
			// A null line, or one of 126 characters or fewer, gives an empty string. A readable
			// line whose code is not in the table gives null from the map lookup.
			if (linha.length() > 126) {
				String motivoOcorrencia = null;

				if (linha.length() == 240) {
					// The occurrence code is taken from 15-16 in the 240 layout and from 108-109
					// otherwise.
					motivoOcorrencia = linha.substring(15, 17);
				} else {
					motivoOcorrencia = linha.substring(108, 110);
				}

				// The table is rebuilt on every call, unlike the lazily kept table of rejection
				// reasons.
				Map<String, String> ocorencias = new HashMap<String, String>();
				ocorencias.put("02", "Entrada Confirmada");
				ocorencias.put("04", "Alteração");
				// RECEBIMENTO is not declared in this class, so it comes through the implemented
				// interface. Code "06" maps to that shared constant rather than to literal text.
				ocorencias.put("06", RECEBIMENTO);
				ocorencias.put("07", "Pagamento por Conta");
				ocorencias.put("08", "Pagamento por Cartório");
				ocorencias.put("09", "Baixa Simples");
				ocorencias.put("10", "Devolvido / Protestado");
				ocorencias.put("11", "Em ser.");
				ocorencias.put("12", "Abatimento Concedido");
				ocorencias.put("13", "Abatimento Cancelado");
				ocorencias.put("14", "Vencimento Alterado");
				ocorencias.put("15", "Baixa Automática");
				ocorencias.put("18", "Alteração Depositária");
				ocorencias.put("19", "Confirmação de Protesto");
				ocorencias.put("20", "Confirmação de Sustar Protesto");
				ocorencias.put("21", "Alteração Informações de Controle da Empresa");
				ocorencias.put("22", "Alteração \"Seu Número\"");
				ocorencias.put("51", "Entrada Rejeitada");
				return ocorencias.get(motivoOcorrencia);
			}
		}
		return "";
	}

	/**
	 * Mapeamento dos códigos e seus motivos para a rejeição do títlo
	 */
	public String getMotivosComandoRecusado(String cod) {
		// The table is filled only when it is still null, so later calls reuse the same map.
		if (motivosComandoRecusado == null) {
			motivosComandoRecusado = new HashMap<String, String>();
			motivosComandoRecusado.put("01", "identificação inválida");
			motivosComandoRecusado.put("02", "variação da carteira inválida");
			motivosComandoRecusado.put("03", "valor dos juros por um dia inválido");
			motivosComandoRecusado.put("04", "valor do desconto inválido");
			motivosComandoRecusado.put("05", "espécie de título inválida para carteira/variação");
			motivosComandoRecusado.put("06", "espécie de valor invariável inválido");
			motivosComandoRecusado.put("07", "prefixo da agência usuária inválido");
			motivosComandoRecusado.put("08", "valor do título/apólice inválido");
			motivosComandoRecusado.put("09", "data de vencimento inválida");
			motivosComandoRecusado.put("10", "fora do prazo/só admissível na carteira ");
			motivosComandoRecusado.put("11", "inexistência de margem para desconto");
			motivosComandoRecusado.put("12", "o banco não tem agência na praça do sacado");
			motivosComandoRecusado.put("13", "razões cadastrais");
			motivosComandoRecusado.put("14", "sacado interligado com o sacador");
			motivosComandoRecusado.put("15", "Titulo sacado contra órgão do Poder Público");
			motivosComandoRecusado.put("16", "Titulo preenchido de forma irregular ");
			motivosComandoRecusado.put("17", "Titulo rasurado");
			motivosComandoRecusado.put("18", "Endereço do sacado não localizado ou incompleto ");
			motivosComandoRecusado.put("19", "Código do cedente inválido ");
			motivosComandoRecusado.put("20", "Nome/endereço do cliente não informado (ECT)");
			motivosComandoRecusado.put("21", "Carteira inválida");
			motivosComandoRecusado.put("22", "Quantidade de valor variável inválida");
			motivosComandoRecusado.put("23", "Faixa nosso numero excedida");
			motivosComandoRecusado.put("24", "Valor do abatimento inválido");
			motivosComandoRecusado.put("25", "Novo número do título dado pelo cedente inválido (Seu número)");
			motivosComandoRecusado.put("26", "Valor do IOF de seguro inválido");
			motivosComandoRecusado.put("27", "Nome do sacado/cedente inválido");
			motivosComandoRecusado.put("28", "Data do novo vencimento inválida");
			motivosComandoRecusado.put("29", "Endereço não informado");
			motivosComandoRecusado.put("30", "Registro de título já liquidado (carteira 17 tipo 4)");
			motivosComandoRecusado.put("31", "Numero do borderô inválido");
			motivosComandoRecusado.put("32", "Nome da pessoa autorizada inválido");
			motivosComandoRecusado.put("33", "Nosso número já existente");
			motivosComandoRecusado.put("34", "Numero da prestação do contrato inválido");
			motivosComandoRecusado.put("35", "percentual de desconto inválido");
			motivosComandoRecusado.put("36", "Dias para fichamento de protesto inválido");
			motivosComandoRecusado.put("37", "Data de emissão do título inválida");
			motivosComandoRecusado.put("38", "Data do vencimento anterior à data da emissão do título");
			motivosComandoRecusado.put("39", "Comando de alteração indevido para a carteira");
			motivosComandoRecusado.put("40", "Tipo de moeda inválido");
			motivosComandoRecusado.put("41", "Abatimento não permitido");
			motivosComandoRecusado.put("42", "CEP/UF inválido/não compatíveis (ECT)");
			motivosComandoRecusado.put("43", "Código de unidade variável incompatível com a data de emissão do título");
			motivosComandoRecusado.put("44", "Dados para debito ao sacado inválidos");
			motivosComandoRecusado.put("45", "Carteira/variação encerrada");
			motivosComandoRecusado.put("46", "Convenio encerrado");
			motivosComandoRecusado.put("47", "Titulo tem valor diverso do informado");
			motivosComandoRecusado.put("48", "Motivo de baixa invalido para a carteira");
			motivosComandoRecusado.put("49", "Abatimento a cancelar não consta do título");
			motivosComandoRecusado.put("50", "Comando incompatível com a carteira");
			motivosComandoRecusado.put("51", "Código do convenente invalido");
			motivosComandoRecusado.put("52", "Abatimento igual ou maior que o valor do titulo");
			motivosComandoRecusado.put("53", "Titulo já se encontra na situação pretendida");
			motivosComandoRecusado.put("54", "Titulo fora do prazo admitido para a conta 1");
			motivosComandoRecusado.put("55", "Novo vencimento fora dos limites da carteira");
			motivosComandoRecusado.put("56", "Titulo não pertence ao convenente");
			motivosComandoRecusado.put("57", "Variação incompatível com a carteira");
			motivosComandoRecusado.put("58", "Impossível a variação única para a carteira indicada ");
			motivosComandoRecusado.put("59", "Titulo vencido em transferência para a carteira 51");
			motivosComandoRecusado.put("60", "Titulo com prazo superior a 179 dias em variação única para carteira 51");
			motivosComandoRecusado.put("61", "Titulo já foi fichado para protesto");
			motivosComandoRecusado.put("62", "Alteração da situação de debito inválida para o código de responsabilidade");
			motivosComandoRecusado.put("63", "DV do nosso número inválido");
			motivosComandoRecusado.put("64", "Titulo não passível de débito/baixa \u0096 situação anormal");
			motivosComandoRecusado.put("65", "Titulo com ordem de não protestar \u0096 não pode ser encaminhado a cartório");
			motivosComandoRecusado.put("66", "Número do documento do sacado (CNPJ/CPF) inválido");
			motivosComandoRecusado.put("67", "Titulo/carne rejeitado");
			motivosComandoRecusado.put("68", " Código/Data/Percentual de multa  inválido");
			motivosComandoRecusado.put("69", "Valor/Percentual de Juros Inválido");
			motivosComandoRecusado.put("70", "Título já se encontra isento de juros");
			motivosComandoRecusado.put("71", "Código de Juros Inválido");
			motivosComandoRecusado.put("72", "Prefixo da Ag. cobradora inválido");
			motivosComandoRecusado.put("73", "Numero do controle do participante inválido");
			motivosComandoRecusado.put("74", "Cliente não cadastrado no CIOPE (Desconto/Vendor)");
			motivosComandoRecusado.put("75", "Qtde. de dias do prazo limite p/ recebimento de título vencido inválido");
			motivosComandoRecusado.put("76", "Titulo excluído automaticamente por decurso de prazo CIOPE");
			motivosComandoRecusado.put("77", "Titulo vencido transferido para a conta 1 \u0096 Carteira vinculada");
			// "84" is put twice, and the later put replaces this text, so lookups of "84" return
			// the second description.
			motivosComandoRecusado.put("84", "Título não localizado na existência/B");
			motivosComandoRecusado.put("80", "Nosso numero inválido");
			motivosComandoRecusado.put("81", "Data para concessão do desconto inválida");
			motivosComandoRecusado.put("82", "CEP do sacado inválido");
			motivosComandoRecusado.put("83", "Carteira/variação não localizada no cedente");
			motivosComandoRecusado.put("84", "Titulo não localizado na existência");
			motivosComandoRecusado.put("99", "Outros motivos");
		}
		// An unknown code, or a null one, gives null.
		return motivosComandoRecusado.get(cod);
	}
}

/*
 * Generates the "nosso número" for a payment method and reads fields out of bank return-file
 * lines. calculaNossoNumero returns a fixed all-zero string for some carteira values. Otherwise it
 * joins the convenio with a zero-padded sequence. That sequence comes either from the stored
 * sequencia1 counter, which is incremented and saved through the caller's transaction, or from
 * BoletoSequencialGenerator. Each parsing method tells two layouts apart by length: exactly 240
 * characters, or another layout whose fields sit at different fixed offsets. Dates become
 * java.sql.Date, money fields get a decimal point before their last two digits, and occurrence
 * codes map to descriptive text.
 */
package financeiro.boleto.emissao;

import base.persistencia.tables.permissoes.Usuario;
import base.util.StringUtil;
import base.util.validate.Validate;

import financeiro.manager.BancoNossoNumero;
import financeiro.manager.MetodoRecebimentoManager;
import financeiro.manager.impl.boleto.sequencial.BoletoSequencialGenerator;
import financeiro.persistencia.tables.BoletoRateioRetorno;
import financeiro.persistencia.tables.MetodoRecebimento;

import java.math.BigInteger;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import jdaap.gui.components.data.DateUtil;

import swa.persistency.Transaction;
import swa.persistency.manager.ObjectManagerServerCache;

public class BBNossoNumeroCarteira17Tipo1 implements BancoNossoNumero {

    /**
     * Null until the first getMotivosComandoRecusado call fills it. After that the same map is
     * reused for the life of this instance.
     */
    private HashMap<String, String> motivosComandoRecusado = null;

    /**
     * Returns true without any check. calculaNossoNumero still uses the generator only when the
     * payment method's flag equals 1.
     */
    @Override
    public boolean isGeneratorSequencialReady() {
	return true;
    }

    /**
     * Synchronized on this instance, then on the manager obtained below, so calls are serialized
     * while the counter is read, incremented and written back. The method needs a live transaction
     * and user, because the counter path reloads and updates the record through them.
     */
    @Override
    public synchronized String calculaNossoNumero(MetodoRecebimento mr, Transaction trx, Usuario usuario) throws Exception {
	Integer id_metodo_recebimento = mr.idMetodoRecebimento;

	MetodoRecebimentoManager mrm = ObjectManagerServerCache.getInstance().getInstance(MetodoRecebimentoManager.class);
	String retorno = "";
	synchronized (mrm) {
	    // When the generator flag is not 1, the record is reloaded by primary key inside the given
	    // transaction. The counter read below is then the stored value rather than whatever the
	    // caller's copy holds.
	    if (!Validate.eq(mr.getUtilizarGeneratorSequencial(), 1)) {
		mr = mrm.findByPrimaryKey(id_metodo_recebimento, trx, usuario);
	    }

	    // The test uses contains, not equals, so any carteira text holding 11, 31 or 51 anywhere
	    // takes this branch; "311" is one example. getCarteira() must be non-null here.
	    if ((mr.getCarteira().contains("11") || mr.getCarteira().contains("31") || mr.getCarteira().contains("51"))) {
		// For these carteiras no sequence number is consumed. The result is always seventeen
		// zeros.
		retorno = "00000000000000000";

	    } else {

		long seq = 0;
		if (!Validate.eq(mr.getUtilizarGeneratorSequencial(), 1)) {
		    // A null sequencia1 starts the count at 0, so the first number handed out is 1. The
		    // field is parsed directly, and non-numeric text throws NumberFormatException out to
		    // the caller. Example: stored "41" becomes 42 and is saved as "42".
		    seq = mr.getSequencia1() == null ? 0 : Long.parseLong(mr.sequencia1);
		    seq = seq + 1;
		    mr.setSequencia1(seq + "");
		    // The incremented value is saved before the number is built, so the next call on the
		    // same record reads the advanced counter.
		    trx.update(mr, usuario);
		} else {
		    // On this path the payment method record is not updated here. The generator alone
		    // supplies the next value for this payment method id.
		    seq = BoletoSequencialGenerator.getInstance().getSequencial(mr.getIdMetodoRecebimento());
		}

		String numConvenio = "";
		String nr = seq + "";

		// The length of sequencia2 chooses the padding. A 4-character convenio pads to 7 digits
		// and a 6-character one to 5, both giving 11 characters. A 7-character convenio pads to
		// 10, giving 17. Example: convenio "1234567" with seq 42 yields "12345670000000042". A
		// null or other-length sequencia2 leaves the convenio empty and the sequence unpadded, so
		// the result is just "42".
		if (mr.getSequencia2() != null && mr.getSequencia2().length() == 4) {
		    numConvenio = mr.getSequencia2();
		    nr = StringUtil.lpad(nr, 7, '0');
		} else if (mr.getSequencia2() != null && mr.getSequencia2().length() == 6) {
		    numConvenio = mr.getSequencia2();
		    nr = StringUtil.lpad(nr, 5, '0');
		} else if (mr.getSequencia2() != null && mr.getSequencia2().length() == 7) {
		    numConvenio = mr.getSequencia2();
		    nr = StringUtil.lpad(nr, 10, '0');
		}

		retorno = numConvenio + nr;
	    }
	}
	return retorno;
    }

    @Override
    public String getNossoNumeroLinhaRetorno(String linha) {
	if (linha == null) {
	    return null;
	}
	if (linha.length() == 240) {
	    return linha.substring(37, 57).trim();
	} else if (linha != null && linha.length() > 126) {

	    String carteira = linha.substring(106, 108).trim();

	    if (carteira.equals("17") && linha.startsWith("7")) {
		String nn = linha.substring(63, 80).trim();
		try {
		    return new BigInteger(nn).toString();
		} catch (Exception e) {
		    return null;
		}
	    } else if (carteira != null && (carteira.equals("18") || carteira.equals("17"))) {
		String nn = linha.substring(62, 73).trim();
		try {
		    return new BigInteger(nn).toString();
		} catch (Exception e) {
		    return null;
		}
	    } else {
		String nn = linha.substring(63, 80).trim();
		try {
		    return new BigInteger(nn).toString();
		} catch (Exception e) {
		    return null;
		}
	    }

	} else {
	    return null;
	}

    }

    @Override
    public boolean validaArquivoRetorno(String headerArquivo) {
	if (headerArquivo != null) {
	    if (headerArquivo.length() == 240) {
		String numeroBanco = headerArquivo.substring(0, 3);

		if (numeroBanco.equals("001")) {
		    return true;
		}
	    } else {
		String identificacao = headerArquivo.substring(0, 9);
		if (identificacao.equals("02RETORNO")) {
		    String numeroBanco = headerArquivo.substring(76, 79);

		    if (numeroBanco.equals("001")) {
			return true;
		    }
		}
	    }
	}
	return false;
    }

    @Override
    public Date getDataPagamento(String linha) {
	if (linha.length() > 116) {
	    String data = null;
	    String ano = "";
	    if (linha.length() == 240) {
		data = linha.substring(137, 145);
	    } else {
		data = linha.substring(110, 116);
		ano = "20";
	    }

	    String dia = data.substring(0, 2);
	    String mes = data.substring(2, 4);
	    ano += data.substring(4, data.length());

	    // The calendar starts at the current moment. If a field fails to parse, the stack trace is
	    // printed and null is returned.
	    Calendar calendar = Calendar.getInstance();

	    try {
		// Calendar is lenient by default, so out-of-range parts roll over instead of failing. A
		// day of 00 resolves to the last day of the previous month. Fields other than year, month
		// and day keep the current time.
		calendar.set(Calendar.YEAR, new Integer(ano));
		calendar.set(Calendar.MONTH, (new Integer(mes)) - 1);
		calendar.set(Calendar.DAY_OF_MONTH, new Integer(dia));
	    } catch (Exception e) {
		e.printStackTrace();
		return null;
	    }


	    return DateUtil.getSQLDate(calendar.getTime());
	}
	return null;
    }

    /**
     * Shared by every getDataLiquidacao call on this instance. For two-digit years,
     * SimpleDateFormat places the year within 80 years before and 20 after the moment this format
     * was created.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("ddMMyy");

    /**
     * Both layouts need at least 181 characters, because the substring on the next lines runs
     * before the layout is chosen.
     */
    @Override
    public Date getDataLiquidacao(String linha) {

	System.out.println("linha.length() "+linha.length());
	System.out.println("linha.substring(176, 181)"+linha.substring(175, 181));
	
	int length = linha.length();
	if (length == 240) {
	    String data = linha.substring(145, 153);

	    // A date beginning with "0000" is read as no settlement date, and null is returned.
	    if (data != null && data.startsWith("0000")) {
		return null;
	    }

	    String ano = data.substring(4, data.length());
	    String mes = data.substring(2, 4);
	    String dia = data.substring(0, 2);

	    try {
		// The parts are rejoined in the same day-month-year order and parsed with the shared
		// format. Any parse failure returns null without printing anything.
		return DateUtil.getSQLDate(sdf.parse(dia + mes + ano));
	    } catch (Exception e) {

		return null;
	    }
	}


	// The non-240 layout holds ddMMyy at 175..181, e.g. "050124" parses to 5 January 2024.
	String data = linha.substring(175, 181);
	if (data != null && data.startsWith("0000")) {
	    return null;
	}

	String ano = data.substring(4, data.length());
	String mes = data.substring(2, 4);
	String dia = data.substring(0, 2);

	try {
	    return DateUtil.getSQLDate(sdf.parse(dia + mes + ano));
	} catch (Exception e) {
	    return null;
	}
    }

    @Override
    public Date getDataVencimento(String linha) {
	if (linha.length() > 116) {
	    // The 240 layout (segment T) stores ddMMyyyy at 73-81. The other layout stores ddMMyy at
	    // 146-152, and 2000 is added to its year, e.g. "311224" becomes 31/12/2024. Zeros mean no
	    // due date.
	    String data = linha.length() == 240 ? linha.substring(73, 81) : linha.substring(146, 152);

	    // Six leading zeros cover both "000000" in the short layout and "00000000" in the 240
	    // layout.
	    if (data.startsWith("000000")) {
		return null;
	    }

	    String dia = data.substring(0, 2);
	    String mes = data.substring(2, 4);
	    String ano = data.substring(4, data.length());

	    Calendar calendar = Calendar.getInstance();

	    try {
		// Only a two-digit year gets 2000 added. A four-digit year from the 240 layout, such as
		// "2024", is kept as read.
		calendar.set(Calendar.YEAR, new Integer(ano) + (ano.length() == 2 ? 2000 : 0));
		calendar.set(Calendar.MONTH, (new Integer(mes)) - 1);
		calendar.set(Calendar.DAY_OF_MONTH, new Integer(dia));
	    } catch (Exception e) {
		e.printStackTrace();
		return null;
	    }


	    return DateUtil.getSQLDate(calendar.getTime());
	}
	return null;
    }

    @Override
    public Double getValorDescontos(String linha) {
	String valor = null;

	if (linha.length() == 240) {
	    valor = linha.substring(32, 47);
	} else {
	    valor = linha.substring(240, 253);
	}

	// A point goes before the last two digits, turning "0000000012345" into "00000000123.45",
	// which parses as 123.45. Text that fails both parse attempts, such as an all-blank field,
	// ends up as 0.0.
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
    public Double getValorJuros(String linha) {
	String valor = null;

	if (linha.length() == 240) {
	    valor = linha.substring(17, 32);
	} else {
	    valor = linha.substring(266, 279);
	}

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
	// Always null. No fine amount is read from either layout.
	return null;
    }

    @Override
    public Double getValorPago(String linha) {

	String valor = null;
	if (linha.length() == 240) {
	    valor = linha.substring(77, 92);
	} else {
	    valor = linha.substring(253, 266);
	}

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
    public Double getValorTitulo(String linha) {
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

	if (null == linha) {
	    return null;
	} else if (linha.length() == 240) {
	    return null;
	} else {
	    return linha.substring(116, 126).trim();
	}
    }

    @Override
    public Date getDataProcessamentoBanco(String linha) {

	// Lines of 116 characters or fewer return null. The date is split as two digits of day, two of
	// month, and the rest as year; a 6-digit ddMMyy year gets "20" in front.
	if (linha.length() > 116) {
	    String data = null;
	    if (linha.length() == 240) {
		data = linha.substring(143, 151);
	    } else {
		data = linha.substring(94, 100);
	    }
	    String dia = data.substring(0, 2);
	    String mes = data.substring(2, 4);
	    String ano = (data.length() == 6 ? "20" : "") + data.substring(4, data.length());

	    Calendar calendar = Calendar.getInstance();

	    try {
		calendar.set(Calendar.YEAR, new Integer(ano));
		calendar.set(Calendar.MONTH, (new Integer(mes)) - 1);
		calendar.set(Calendar.DAY_OF_MONTH, new Integer(dia));
	    } catch (Exception e) {
		e.printStackTrace();
		return null;
	    }


	    return DateUtil.getSQLDate(calendar.getTime());
	}
	return null;
    }

    @Override
    public String getMotivoOcorrencia(String linha) {
	if (null == linha) {
	    return "";
	} else if (linha.length() > 126) {
	    String motivoOcorrencia = null;
	    if (linha.length() == 240) {
		motivoOcorrencia = linha.substring(15, 17);
	    } else {
		motivoOcorrencia = linha.substring(108, 110);
	    }

	    if (motivoOcorrencia.equals("02")) {
		return "Confirmação de Entrada de Título";
	    } else if (motivoOcorrencia.equals("03")) {
		// The refusal reason is read at 213..215 in both layouts, so a "03" line needs at least
		// 215 characters. A reason missing from the map is concatenated as the text "null".
		String motivo = linha.substring(213, 215);
		return "Comando recusado - " + getMotivosComandoRecusado(motivo);
	    } else if (motivoOcorrencia.equals("05")) {
		return RECEBIMENTO;
	    } else if (motivoOcorrencia.equals("06")) {
		return RECEBIMENTO;
	    } else if (motivoOcorrencia.equals("07")) {
		return RECEBIMENTO;
	    } else if (motivoOcorrencia.equals("08")) {
		return RECEBIMENTO;
	    } else if (motivoOcorrencia.equals("17")) {
		return RECEBIMENTO;
	    } else if (motivoOcorrencia.equals("09")) {
		return "Liquidação em cartório";
	    } else if (motivoOcorrencia.equals("10")) {
		return "Baixa Solicitada";
	    } else if (motivoOcorrencia.equals("11")) {

		return "Títulos em Ser /constara somente do arquivo de existência de cobrança, fornecido mediante solicitação do cliente";
	    } else if (motivoOcorrencia.equals("12")) {
		return "Abatimento Concedido";
	    } else if (motivoOcorrencia.equals("13")) {
		return "Abatimento Cancelado";
	    } else if (motivoOcorrencia.equals("14")) {
		return "Alteração de Vencimento do título";
	    } else if (motivoOcorrencia.equals("15")) {
		return RECEBIMENTO;
	    } else if (motivoOcorrencia.equals("16")) {
		return "Confirmação de alteração de juros de mora";
	    } else if (motivoOcorrencia.equals("19")) {
		return "Confirmação de recebimento de instruções para protesto";
	    } else if (motivoOcorrencia.equals("20")) {
		return "Debito em Conta";
	    } else if (motivoOcorrencia.equals("21")) {
		return "Alteração do Nome do Sacado";
	    } else if (motivoOcorrencia.equals("22")) {
		return "Alteração do Endereço do Sacado";
	    } else if (motivoOcorrencia.equals("23")) {
		return "Indicação de encaminhamento a cartório";
	    } else if (motivoOcorrencia.equals("24")) {
		return "Sustar Protesto";
	    } else if (motivoOcorrencia.equals("25")) {
		return "Dispensar Juros de mora";
	    } else if (motivoOcorrencia.equals("28")) {
		return "Manutenção de titulo vencido";
	    } else if (motivoOcorrencia.equals("31")) {
		return "Conceder desconto";
	    } else if (motivoOcorrencia.equals("32")) {
		return "Não conceder desconto";
	    } else if (motivoOcorrencia.equals("33")) {
		return "Retificar desconto";
	    } else if (motivoOcorrencia.equals("34")) {
		return "Alterar data para desconto";
	    } else if (motivoOcorrencia.equals("35")) {
		return "obrar Multa";
	    } else if (motivoOcorrencia.equals("36")) {
		return "Dispensar Multa";
	    } else if (motivoOcorrencia.equals("37")) {
		return "Dispensar Indexador";
	    } else if (motivoOcorrencia.equals("38")) {
		return "Dispensar prazo limite para recebimento";
	    } else if (motivoOcorrencia.equals("39")) {
		return "Alterar prazo limite para recebimento";
	    } else if (motivoOcorrencia.equals("44")) {
		return "Título pago com cheque devolvido";
	    } else if (motivoOcorrencia.equals("46")) {
		return "Título pago com cheque, aguardando  compensação";
	    } else if (motivoOcorrencia.equals("72")) {
		return "Alteração de tipo de cobrança(específico para  títulos das carteiras 11 e 17)";
	    } else if (motivoOcorrencia.equals("96")) {
		return "Despesas de Protesto";
	    } else if (motivoOcorrencia.equals("97")) {
		return "Despesas de Sustação de Protesto";
	    } else if (motivoOcorrencia.equals("98")) {
		return "Debito de Custas Antecipadas";
	    }
	}
	return "";

    }

    /**
     * Fills the map on the first call, then answers every call from it. A code not in the map
     * gives null.
     */
    public String getMotivosComandoRecusado(String cod) {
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

	    // A later put for the same key replaces the earlier text, so "84" ends up mapped to the
	    // entry further down.
	    motivosComandoRecusado.put("84", "Título não localizado na existência/B");
	    motivosComandoRecusado.put("80", "Nosso numero inválido");
	    motivosComandoRecusado.put("81", "Data para concessão do desconto inválida");
	    motivosComandoRecusado.put("82", "CEP do sacado inválido");
	    motivosComandoRecusado.put("83", "Carteira/variação não localizada no cedente");
	    motivosComandoRecusado.put("84", "Titulo não localizado na existência");
	    motivosComandoRecusado.put("99", "Outros motivos");

	}
	return motivosComandoRecusado.get(cod);

    }

    @Override
    public ArrayList<BoletoRateioRetorno> getRateioLinhaRetorno(String linha) {
	return null;
    }

}

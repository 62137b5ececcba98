/*
 * Issues sequential reference numbers and decodes bank return-file records for payment slips.
 * calculaNossoNumero reads a persisted MetodoRecebimento and returns its prefix followed by its
 * current counter. It then writes the counter back incremented, so the only shared state is that
 * stored record, guarded by two locks. The readers each take one text line and cut fixed character
 * ranges out of it. Most of them first pass the line through validaLinha, which admits only
 * 240-character lines whose eighth character is '3', and return null otherwise. Amounts are
 * decoded by inserting a decimal point before the last two digits, dates are rebuilt from ddMMyyyy
 * fields, and getMotivoOcorrencia maps two-character movement and reason codes to Portuguese
 * descriptions or to inherited constants.
 */
package financeiro.boleto.emissao;

import base.persistencia.tables.permissoes.Usuario;
import base.util.StringUtil;
import base.util.validate.Validate;

import financeiro.manager.BancoNossoNumero;
import financeiro.manager.MetodoRecebimentoManager;
import financeiro.persistencia.tables.MetodoRecebimento;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import jdaap.gui.components.data.DateUtil;

import swa.persistency.Transaction;
import swa.persistency.manager.ObjectManagerServerCache;

/**
 * Declares no fields of its own, so every reader depends only on the line it is given and the
 * readers need no particular call order; only calculaNossoNumero changes stored data.
 */
public class CaixaEconomicaNossoNumeroSigcb240 extends CaixaEconomicaNossoNumero implements BancoNossoNumero
{
	/**
	 * Builds the result from getSequencia4() followed by sequencia5 passed through StringUtil.lpad
	 * with width 15 and fill '0', then stores the counter plus one. The number handed out carries
	 * the counter as it was before the increment: a stored counter of 41 goes into the returned
	 * number as 41 and leaves 42 stored, so the next call gets 42. The method lock covers only
	 * this instance; the inner block on the manager covers callers that reach the same manager
	 * object.
	 */
	@Override
	public synchronized String calculaNossoNumero(MetodoRecebimento mr, Transaction trx, Usuario usuario) throws Exception
	{
		Integer id_metodo_recebimento = mr.idMetodoRecebimento;
		MetodoRecebimentoManager mrm = ObjectManagerServerCache.getInstance().getInstance(MetodoRecebimentoManager.class);
		String retorno = "";
		// Locking the manager rather than just this object keeps two generators that obtain the
		// same cached manager from both reading one counter value before either writes it back.
		synchronized (mrm)
		{
			// Only the id is taken from the argument; the record is re-read inside the lock and
			// the caller's transaction, so the counter used is the stored value and not whatever
			// the passed-in object held.
			mr = mrm.findByPrimaryKey(id_metodo_recebimento, trx, usuario);
			String numero = StringUtil.lpad(mr.sequencia5, 15, '0');
			retorno = retorno + mr.getSequencia4() + numero;
			// A blank or non-numeric counter makes Long.parseLong throw NumberFormatException,
			// which leaves the method before the update, so nothing is written and no number is
			// returned. Leading zeros parse normally.
			long seq = Long.parseLong(mr.sequencia5);
			seq += 1;
			mr.sequencia5 = StringUtil.lpad(seq + "", 15, '0');
			mrm.updateMetodoRecebimento(mr, trx, usuario);
		}
		return (retorno);
	}
	/**
	 * Returns null for any line validaLinha rejects. For an accepted line the number comes from
	 * characters 40 to 56, trimmed.
	 */
	@Override
	public String getNossoNumeroLinhaRetorno(String linha)
	{
		if (validaLinha(linha))
		{
			String nosso_numero = linha.substring(39, 56).trim();
			// When those characters begin with "87", the number is read instead from characters
			// 106 to 120 and returned untrimmed, so the two paths can differ in surrounding
			// spaces.
			if (nosso_numero.startsWith("87"))
			{
				return (linha.substring(105, 120));
			}
			return nosso_numero;
		}
		return (null);
	}
	/**
	 * Accepts a header only when its first three characters are "104" and its eighth character is
	 * '0'; null yields false. A non-null header must have at least eight characters, because both
	 * substrings are taken without a length check and a shorter one makes substring throw
	 * StringIndexOutOfBoundsException instead of returning false.
	 */
	@Override
	public boolean validaArquivoRetorno(String headerArquivo)
	{
		if (headerArquivo != null)
		{
			String banco = headerArquivo.substring(0, 3);
			if (banco.equals("104"))
			{
				String identificacao = headerArquivo.substring(7, 8);
				if (identificacao.equals("0"))
				{
					return (true);
				}
			}
		}
		return (false);
	}
	/**
	 * Gate for the amount, payment-date, settlement-date and number readers. Requiring exactly 240
	 * characters keeps every fixed range those readers take within bounds, and the eighth
	 * character must be '3'. Null or any other length yields false.
	 */
	@Override
	public boolean validaLinha(String linha)
	{
		if (linha == null)
		{
			return (false);
		}
		if (linha.length() == 240 && linha.substring(7, 8).equals("3"))
		{
			return (true);
		}
		return (false);
	}
	/**
	 * Returns null both for a line validaLinha rejects and for a date that fails to parse, so a
	 * caller cannot tell the two cases apart from the result alone.
	 */
	@Override
	public java.sql.Date getDataPagamento(String linha)
	{
		if (validaLinha(linha))
		{
			String data = "";
			// Positions 138-145 hold ddMMyyyy. If parsing fails, null is returned.
			SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy");
			Calendar calendar = Calendar.getInstance();
			data = linha.substring(137, 145);
			try
			{
				// SimpleDateFormat is lenient unless told otherwise, so a day or month out of
				// range, such as day 32, rolls into the following month instead of reaching the
				// catch. The parsed time is midnight in the default time zone.
				calendar.setTime(sdf.parse(data));
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return null;
			}
			return (DateUtil.getSQLDate(calendar.getTime()));
		}
		return null;
	}
	/**
	 * Reads characters 33 to 47 as 15 digits with two implied decimals. Example: "000000000012345"
	 * becomes "0000000000123.45" and is parsed as 123.45.
	 */
	@Override
	public Double getValorDescontos(String linha)
	{
		if (validaLinha(linha))
		{
			String valorDesconto = linha.substring(32, 47);
			// Splitting off the last two characters and joining them back with a point turns the
			// implied-cents field into a string Double accepts; the leading zeros do not affect
			// the parse.
			valorDesconto = valorDesconto.substring(0, valorDesconto.length() - 2) + "."
					+ valorDesconto.substring(valorDesconto.length() - 2, valorDesconto.length());
			Double desconto = null;
			try
			{
				desconto = new Double(valorDesconto);
			}
			catch (Exception e)
			{
				// Double never accepts a comma, so this retry fails whenever the first parse did,
				// and any blank or non-numeric field ends as 0.0 rather than null.
				try
				{
					desconto = new Double(valorDesconto.replace('.', ','));
				}
				catch (Exception ex)
				{
					desconto = new Double("0");
				}
			}
			return (desconto);
		}
		return (null);
	}
	/**
	 * Reads no characters from the line: the parsed string is the constant "0", so a line
	 * validaLinha accepts yields 0.0 and any other line, including null, yields null.
	 */
	@Override
	public Double getValorJuros(String linha)
	{
		if (validaLinha(linha))
		{
			String valor = "0";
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
			return (value);
		}
		return (null);
	}
	/**
	 * Decodes characters 18 to 32 exactly as getValorDescontos does: "000000000000250" gives 2.5,
	 * and a field neither parse accepts gives 0.0.
	 */
	@Override
	public Double getValorMulta(String linha)
	{
		if (validaLinha(linha))
		{
			String valor = linha.substring(17, 32);
			valor = valor.substring(0, valor.length() - 2) + "."
					+ valor.substring(valor.length() - 2, valor.length());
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
			return (value);
		}
		return (null);
	}
	/**
	 * Decodes characters 78 to 92 with two implied decimals, the same way as the other amount
	 * readers; a rejected line yields null, a non-numeric field 0.0.
	 */
	@Override
	public Double getValorPago(String linha)
	{
		if (validaLinha(linha))
		{
			String valor = linha.substring(77, 92);
			valor = valor.substring(0, valor.length() - 2) + "."
					+ valor.substring(valor.length() - 2, valor.length());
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
			return (value);
		}
		return (null);
	}
	/**
	 * Returns null for every line, null included.
	 */
	@Override
	public String getCodigoControleCedente(String linha)
	{
		return (null);
	}
	/**
	 * Does not call validaLinha. A null line yields DateUtil.getSQLDate() with no argument instead
	 * of null, and a line of 200 characters or fewer yields null.
	 */
	@Override
	public java.sql.Date getDataProcessamentoBanco(String linha)
	{
		if (linha == null)
		{
			return (DateUtil.getSQLDate());
		}
		if (linha.length() > 200)
		{
			// Positions 200-207 hold ddMMyyyy. If one part isn't numeric, null is returned. The
			// time of day is always the current one.
			String data = linha.substring(199, 207).trim();
			// The year is all that follows the fourth character of the trimmed field, so its width
			// depends on the trimmed text; with eight digits it is four.
			String ano = data.substring(4, data.length());
			String mes = data.substring(2,4);
			String dia = data.substring(0, 2);
			Calendar calendar = Calendar.getInstance();
			try
			{
				calendar.set(Calendar.YEAR, new Integer(ano));
				// Calendar months count from zero, hence the minus one: month "03" is stored as
				// index 2. Calendar is lenient by default, so an out-of-range day or month rolls
				// over instead of throwing; only new Integer on non-digits reaches the catch.
				calendar.set(Calendar.MONTH, new Integer(mes) - 1);
				calendar.set(Calendar.DAY_OF_MONTH, new Integer(dia));
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return null;
			}
			return (DateUtil.getSQLDate(calendar.getTime()));
		}
		return null;
	}
	/**
	 * Turns a return line into readable status text. Characters 16 to 17 give the movement code;
	 * for some movements characters 214 to 215 give a reason code that is looked up in one of
	 * three other tables. All four maps are rebuilt on every call and none is kept. The line is
	 * not checked by validaLinha, so it must be non-null and, on the branches that read the reason
	 * code, at least 215 characters long.
	 */
	@Override
	public String getMotivoOcorrencia(String linha)
	{
		// Movement code to description. Serves as the fallback text for movements 02 and 03, as
		// the prefix for 06 and 09, and as the whole answer for any movement outside the listed
		// branches.
		Map<String, String> movimento = new HashMap<String, String>();
		movimento.put("02", "Entrada Confirmada");
		movimento.put("03", "Entrada Rejeitada");
		movimento.put("04", "Transferência de Carteira/Entrada");
		movimento.put("05", "Transferência de Carteira/Baixa");
		movimento.put("06", "Liquidação");
		movimento.put("09", "Baixa");
		movimento.put("12", "Confirmação Recebimento Instrução de Abatimento");
		movimento.put("13", "Confirmação Recebimento Instrução de Cancelamento Abatimento");
		movimento.put("14", "Confirmação Recebimento Instrução Alteração de Vencimento");
		movimento.put("17", "Liquidação Após Baixa ou Liquidação Título Não Registrado");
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
		// Reason texts consulted for movements 02, 03, 26 and 30. Two-letter and two-digit keys
		// share this one map, since the reason is always read as two characters.
		Map<String, String> ocorenciasA = new HashMap<String, String>();
		ocorenciasA.put("AA", "Cód Desconto PReenchido, Orig Data e Valor/Perc.");
		ocorenciasA.put("AB", "Cód Desconto Obrigatório p/ Cód Mov = 7.");
		ocorenciasA.put("AC", "Forma de Cadastramento Inválida.");
		ocorenciasA.put("AD", "Data Desconto deve estar em Ordem Crescente.");
		ocorenciasA.put("AE", "Data de Desconto é Posterior a Data de Vencimento.");
		ocorenciasA.put("AF", "Titulo não está com  situação \"Em Aberto\"");
		ocorenciasA.put("AG", "Titulo já está Vencido/Vencendo");
		ocorenciasA.put("AH", "Não existe desconto a ser cancelado");
		ocorenciasA.put("AI", "Data solicitada p/ Prot/Dev é anterior a data atual");
		ocorenciasA.put("AJ", "Código do Sacado Inválido");
		ocorenciasA.put("AK", "Número da Parcela Inválida ou Fora de Sequência");
		ocorenciasA.put("AL", "Estorno de Envio Não Permitido");
		ocorenciasA.put("AM", "Nosso Número fora da sequência");
		ocorenciasA.put("VA", "Arq. Ret. Inexis. P/ Redisp. Nesta Dt/Nro");
		ocorenciasA.put("VB", "Registro Duplicado");
		ocorenciasA.put("VC", "Cedente deve ser padrão");
		ocorenciasA.put("VD", "Ident. Banco Sacado Inválida");
		ocorenciasA.put("VE", "Num Docto Cobr Inválido");
		ocorenciasA.put("VF", "Vlr/Perc a ser concedido Inválido");
		ocorenciasA.put("VG", "Data Inscrição Inválida");
		ocorenciasA.put("VH", "Data Movto Inválida");
		ocorenciasA.put("VI", "Data Inicial Inválida");
		ocorenciasA.put("VJ", "Data Final Inválida");
		ocorenciasA.put("VK", "Banco Sacado já cadastrado");
		ocorenciasA.put("VL", "Cedente não cadastrado");
		ocorenciasA.put("VM", "Número de Lote Duplicado");
		ocorenciasA.put("VN", "Forma de Emissão de Bloqueto Inválida");
		ocorenciasA.put("VO", "Forma Entrega Bloqueto Inválida p/ Emissão via Banco");
		ocorenciasA.put("VP", "Forma Entrega Bloqueto Inválida p/ Emissão via Cedente");
		ocorenciasA.put("VQ", "Opção para Endosso Inválida");
		ocorenciasA.put("VR", "Tipo de Juros ao Mês Inválido");
		ocorenciasA.put("VS", "Percentual de Juros ao Mês Inválido");
		ocorenciasA.put("VT", "Percentual / Valor de Desconto Inválido");
		ocorenciasA.put("VU", "Prazo de Desconto Inválido");
		ocorenciasA.put("VV", "Preencher Somente Percentual ou Valor");
		ocorenciasA.put("VW", "Prazo de Multa Invalido");
		ocorenciasA.put("VX", "Perc. Desconto tem que estar em ordem decrescente");
		ocorenciasA.put("VY", "Valor Desconto tem que estar em ordem descrescente");
		ocorenciasA.put("VZ", "Dias/Data desconto tem que estar em ordem decrescente");
		ocorenciasA.put("WA", "Vlr Contr p/ aquisição de Bens Inválid");
		ocorenciasA.put("WB", "Vlr Contr p/ Fundo de Reserva Inválid");
		ocorenciasA.put("WC", "Vlr Rend. Aplicações Financ Inválido");
		ocorenciasA.put("WD", "Valor Multa/Juros Monetarios Inválido");
		ocorenciasA.put("WE", "Valor Premios de Seguro Inválido");
		ocorenciasA.put("WF", "Valor Custas Judiciais Inválido");
		ocorenciasA.put("WG", "Valor Reembolso de Despesas Inválido");
		ocorenciasA.put("WH", "Valor Outros Inválido");
		ocorenciasA.put("WI", "Valor de Aquisição de Bens Inválido");
		ocorenciasA.put("WJ", "Valor Devolvido ao Consorciado Inválido");
		ocorenciasA.put("WK", "Vlr Desp. Registro de Contrato Inválido");
		ocorenciasA.put("WL", "Valor de Rendimentos Pagos Inválido");
		ocorenciasA.put("WM", "Data de Descrição Inválida");
		ocorenciasA.put("WN", "Valor do Seguro Inválido");
		ocorenciasA.put("WO", "Data de Vencimento Inválida");
		ocorenciasA.put("WP", "Data de Nascimento Inválida");
		ocorenciasA.put("WQ", "CPF/CNPJ do Aluno Inválido");
		ocorenciasA.put("WR", "Data de Avaliação Inválida");
		ocorenciasA.put("WS", "CPF/CNPJ do Locatario Inválido");
		ocorenciasA.put("WT", "Literal da Remessa Inválida");
		ocorenciasA.put("WU", "Tipo de Registro Inválido");
		ocorenciasA.put("WV", "Modelo Inválido");
		ocorenciasA.put("WW", "Código do Banco de Sacados Inválido");
		ocorenciasA.put("WX", "Banco de Sacados não Cadastrado");
		ocorenciasA.put("WY", "Qtde dias para Protesto tem que estar entre 2 e 90");
		ocorenciasA.put("WZ", "Não existem Sacados para este Banco");
		ocorenciasA.put("XA", "Preço Unitario do Produto Inválido");
		ocorenciasA.put("XB", "Preço Total do Produto Inválido");
		ocorenciasA.put("XC", "Valor Atual do Bem Inválido");
		ocorenciasA.put("XD", "Quantidade de Bens Entregues Inválido");
		ocorenciasA.put("XE", "Quantidade de Bens Distribuidos Inválido");
		ocorenciasA.put("XF", "Quantidade de Bens não Distribuidos Inválido");
		ocorenciasA.put("XG", "Número da Próxima Assembléia Inválido");
		ocorenciasA.put("XH", "Horario da Próxima Assembléia Inválido");
		ocorenciasA.put("XI", "Data da Próxima Assembléia Inválida");
		ocorenciasA.put("XJ", "Número de Ativos Inválido");
		ocorenciasA.put("XK", "Número de Desistentes Excluidos Inválido");
		ocorenciasA.put("XL", "Número de Quitados Inválido");
		ocorenciasA.put("XM", "Número de Contemplados Inválido");
		ocorenciasA.put("XN", "Número de não Contemplados Inválido");
		ocorenciasA.put("XO", "Data da Última Assembléia Inválida");
		ocorenciasA.put("XP", "Quantidade de Prestações Inválida");
		ocorenciasA.put("XQ", "Data de Vencimento da Parcela Inválida");
		ocorenciasA.put("XR", "Valor da Amortização Inválida");
		ocorenciasA.put("XS", "Código do Personalizado Inválido");
		ocorenciasA.put("XT", "Valor da Contribuição Inválida");
		ocorenciasA.put("XU", "Percentual da Contribuição Inválido");
		ocorenciasA.put("XV", "Valor do Fundo de Reserva Inválido");
		ocorenciasA.put("XW", "Número Parcela Inválido ou Fora de Sequência");
		ocorenciasA.put("XX", "Percentual Fundo de Reserva Inválido");
		ocorenciasA.put("YA", "Data de Juros Inválida ou Não Informada");
		ocorenciasA.put("YB", "Data Desconto Inválida ou Não Informada");
		ocorenciasA.put("YC", "E-mail Inválido");
		ocorenciasA.put("YD", "Código de Ocorrência Inválido");
		ocorenciasA.put("YE", "Sacado já Cadastrado (Banco de Sacados)");
		ocorenciasA.put("YF", "Sacado não Cadastrado (Banco de Sacados");
		ocorenciasA.put("YG", "Remessa Sem Registro Tipo 9");
		ocorenciasA.put("YH", "Identificação da Solicitação Inválida");
		ocorenciasA.put("YI", "Quantidade Bloquetos Solicitada Inválida");
		ocorenciasA.put("YJ", "Trailler do Arquivo não Encontrado");
		ocorenciasA.put("YK", "Tipo Inscrição do Responsable Inválido");
		ocorenciasA.put("YL", "Número Inscrição do Responsable Inválido");
		ocorenciasA.put("YM", "Ajuste de Vencimento Inválido");
		ocorenciasA.put("YN", "Ajuste de Emissão Inválido");
		ocorenciasA.put("YO", "Código de Modelo Inválido");
		ocorenciasA.put("YP", "Vía de Entrega Inválido");
		ocorenciasA.put("YQ", "Espécie Banco de Sacado Inválido");
		ocorenciasA.put("YR", "Aceite Banco de Sacado Inválido");
		ocorenciasA.put("YS", "Sacado já Cadastrado");
		ocorenciasA.put("YT", "Sacado não Cadastrado");
		ocorenciasA.put("YU", "Número do Telefone Inválido");
		ocorenciasA.put("YV", "CNPJ do Condomínio Inválido");
		ocorenciasA.put("YW", "Indicador de Registro de Título Inválido");
		ocorenciasA.put("YX", "Valor da Nota Inválido");
		ocorenciasA.put("YY", "Qtde de dias para Devolução tem que estar entre 5 e 120");
		ocorenciasA.put("YZ", "Quantidade de Produtos Inválida");
		ocorenciasA.put("ZA", "Perc. Taxa de Administração Inválido");
		ocorenciasA.put("ZB", "Valor do Seguro Inválido");
		ocorenciasA.put("ZC", "Percentual do Seguro Inválido");
		ocorenciasA.put("ZD", "Valor da Diferença da Parcela Inválido");
		ocorenciasA.put("ZE", "Perc. Da Diferença da Parcela Inválido");
		ocorenciasA.put("ZF", "Valor Reajuste do Saldo de Caixa Inválido");
		ocorenciasA.put("ZG", "Perc. Reajuste do Saldo de Caixa Inválido");
		ocorenciasA.put("ZH", "Valor Total a Pagar Inválido");
		ocorenciasA.put("ZI", "Percentual ao Total a Pagar Inválido");
		ocorenciasA.put("ZJ", "Valor de Outros Acréscimos Inválido");
		ocorenciasA.put("ZK", "Perc. De Outros Acréscimos Inválido");
		ocorenciasA.put("ZL", "Valor de Outras Deduções Inválido");
		ocorenciasA.put("ZM", "Perc. De Outras Deduções Inválido");
		ocorenciasA.put("ZN", "Valor da Contribuição Inválida");
		ocorenciasA.put("ZO", "Percentual da Contribuição Inválida");
		ocorenciasA.put("ZP", "Valor de Juros/Multa Inválido");
		ocorenciasA.put("ZQ", "Percentual de Juros/Multa Inválido");
		ocorenciasA.put("ZR", "Valor Cobrado Inválido");
		ocorenciasA.put("ZS", "Percentual Cobrado Inválido");
		ocorenciasA.put("ZT", "Valor Disponibilizado em Caixa Inválido");
		ocorenciasA.put("ZU", "Valor Depósito Bancario Inválido");
		ocorenciasA.put("ZV", "Valor Aplicações Financieras Inválido");
		ocorenciasA.put("ZW", "Data/Valor Preenchidos, Obrigatório Dódigo Desconto");
		ocorenciasA.put("ZX", "Valor Cheques em Cobrança Inválido");
		ocorenciasA.put("ZY", "Desconto c/ valor Fixo, Obrigatório Valor do Título");
		ocorenciasA.put("ZZ", "Código Movimento Inválido p/ Segmento Y8");
		ocorenciasA.put("01", "Código do banco inválido.");
		ocorenciasA.put("02", "Código do registro inválido.");
		ocorenciasA.put("03", "Código do segmento inválido.");
		ocorenciasA.put("04", "Código do Movimento não Permitido p/ Carteira.");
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
		ocorenciasA.put("17", "Data de Vencimento Anterior a Data de Emissão.");
		ocorenciasA.put("18", "Vencimento fora do prazo de operação.");
		ocorenciasA.put("19", "Título a Cargo de Bco Correspondentes c/ Vencto Inferior a XX Dias.");
		ocorenciasA.put("20", "Valor do título inválido.");
		ocorenciasA.put("21", "Espécie do título inválida.");
		ocorenciasA.put("22", "Espécie do Título Não Permitida para a Carteira.");
		ocorenciasA.put("23", "Aceite inválido.");
		ocorenciasA.put("24", "Data da emissão inválida.");
		ocorenciasA.put("25", "Data da Emissão Posterior a Data de Entrada.");
		ocorenciasA.put("26", "Código de juros de mora inválido.");
		ocorenciasA.put("27", "Valor/Taxa de juros de mora inválido.");
		ocorenciasA.put("28", "Código do desconto inválido.");
		ocorenciasA.put("29", "Valor do desconto maior ou igual ao valor do título.");
		ocorenciasA.put("30", "Desconto a conceder não confere.");
		ocorenciasA.put("31", "Concessão de Desconto - Já Existe Desconto Anterior.");
		ocorenciasA.put("32", "Valor do IOF inválido.");
		ocorenciasA.put("33", "Valor do abatimento inválido.");
		ocorenciasA.put("34", "Valor do Abatimento Maior ou Igual ao Valor do Título.");
		ocorenciasA.put("35", "Valor Abatimento a Conceder Não Confere.");
		ocorenciasA.put("36", "Concessão de Abatimento - Já Existe Abatimento Anterior.");
		ocorenciasA.put("37", "Código para protesto inválido.");
		ocorenciasA.put("38", "Prazo para protesto inválido.");
		ocorenciasA.put("39", "Pedido de Protesto Não Permitido para o Título.");
		ocorenciasA.put("40", "Título com ordem de protesto emitida.");
		ocorenciasA.put("41", "Pedido Cancelamento/Sustação p/ Títulos sem Instrução Protesto.");
		ocorenciasA.put("42", "Código para baixa/devolução inválido.");
		ocorenciasA.put("43", "Prazo para baixa/devolução inválido.");
		ocorenciasA.put("44", "Código da moeda inválido.");
		ocorenciasA.put("45", "Nome do sacado não informado.");
		ocorenciasA.put("46", "Tipo/número de inscrição do sacado inválido.");
		ocorenciasA.put("47", "Endereço do sacado não informado.");
		ocorenciasA.put("48", "CEP inválido.");
		ocorenciasA.put("49", "CEP sem praça de cobrança (não localizado).");
		ocorenciasA.put("50", "CEP Referente a um Banco Correspondente.");
		ocorenciasA.put("51", "CEP incompatível com a Unidade da Federação.");
		ocorenciasA.put("52", "Unidade da federação inválida.");
		ocorenciasA.put("53", "Tipo/número de inscrição do sacador/avalista inválido.");
		ocorenciasA.put("54", "Sacador/Avalista Não Informado.");
		ocorenciasA.put("55", "Nosso número no Banco Correspondente Não Informado.");
		ocorenciasA.put("56", "Código do Banco Correspondente Não Informado.");
		ocorenciasA.put("57", "Código da multa inválido.");
		ocorenciasA.put("58", "Data da multa inválida.");
		ocorenciasA.put("59", "Valor/Percentual da multa inválido.");
		ocorenciasA.put("60", "\"Cedente não cadastrada \" ou \"Agência Cedente não cadastrada ou desativada\".");
		ocorenciasA.put("61", "Agência cobradora inválida.");
		ocorenciasA.put("62", "Tipo de impressão inválido.");
		ocorenciasA.put("63", "Entrada para título já cadastrado.");
		ocorenciasA.put("64", "Entrada Inválida para Cobrança Caucionada.");
		ocorenciasA.put("65", "CEP do Sacado não encontrado.");
		ocorenciasA.put("66", "Agência cobradora não encontrada.");
		ocorenciasA.put("67", "Agencia Cedente não encontrada.");
		ocorenciasA.put("68", "Movimentação inválida para o título.");
		ocorenciasA.put("69", "Alteração de dados inválida.");
		ocorenciasA.put("70", "Apelido do cliente não cadastrado.");
		ocorenciasA.put("71", "Erro na composição do arquivo.");
		ocorenciasA.put("72", "Lote de serviço inválido.");
		ocorenciasA.put("73", "Código do cedente inválido.");
		ocorenciasA
				.put("74", "Cedente não pertence a cobrança eletrônica/apelido não confere com cedente.");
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
		ocorenciasA.put("99", "Código de DDD inválido.");
		ocorenciasA.put("A4", "Sacado DDA");
		// Fee and charge texts, consulted only for movement 28.
		Map<String, String> ocorenciasB = new HashMap<String, String>();
		ocorenciasB.put("00", "Não informado pelo Banco");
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
		ocorenciasB.put("12", "Redisponibilização de Arquivo Retorno Eletrônico");
		ocorenciasB.put("13", "Tarifa Sobre Registro Cobrada na Baixa/Liquidação");
		ocorenciasB.put("14", "Tarifa Sobre Reapresentação Automática");
		ocorenciasB.put("15", "Banco de Sacados");
		ocorenciasB.put("16", "Tarifa Sobre Informações Via Fax");
		ocorenciasB.put("17", "Entrega Aviso Disp Bloqueto via e-amail ao sacado (s/ emissão Bloqueto)");
		ocorenciasB.put("18", "Emissão de Bloqueto Pré-impresso CAIXA matricial");
		ocorenciasB.put("19", "Emissão de Bloqueto Pré-impresso CAIXA A4");
		ocorenciasB.put("20", "Emissão de Bloqueto Padrão CAIXA");
		ocorenciasB.put("21", "Emissão de Bloqueto/Carnê");
		ocorenciasB.put("31", "Emissão de Aviso de Vencido");
		ocorenciasB.put("42", "Alteração cadastral de dados do título - sem emissão de aviso");
		ocorenciasB.put("45", "Emissão de 2ª via de Bloqueto Cobrança Registrada");
		// Reason codes 02 to 14, consulted for movements 06 and 09; every one maps to the
		// inherited RECEBIMENTO constant.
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
		ocorenciasC.put("11", RECEBIMENTO);
		ocorenciasC.put("12", RECEBIMENTO);
		ocorenciasC.put("13", RECEBIMENTO);
		ocorenciasC.put("14", RECEBIMENTO);
		String codigoMovimento = linha.substring(15, 17);
		// codigoMovimento is always exactly two characters, so "02".contains(codigoMovimento) is
		// true only when it equals "02"; each contains test in this chain acts as an equality
		// check.
		if ("02".contains(codigoMovimento) || "03".contains(codigoMovimento) || "26".contains(codigoMovimento)
				|| "30".contains(codigoMovimento))
		{
			// The loop over the key set finds the same entry that ocorenciasA.get(codigo) would.
			// If no reason matches, the movement description is returned instead, which is null
			// for 26 and 30 because movimento has no entries for them.
			String codigo = linha.substring(213, 215);
			Set<String> key = ocorenciasA.keySet();
			for (String pk : key)
			{
				if (pk.equals(codigo))
				{
					return (ocorenciasA.get(pk));
				}
			}
			return (movimento.get(codigoMovimento));
		}
		else if ("28".contains(codigoMovimento))
		{
			// An unmatched reason for movement 28 does not return here; it falls through to the
			// not-registered result at the end.
			String codigo = linha.substring(213, 215);
			Set<String> key = ocorenciasB.keySet();
			for (String pk : key)
			{
				if (pk.equals(codigo))
				{
					return (ocorenciasB.get(pk));
				}
			}
		}
		else if ("06".contains(codigoMovimento) || "09".contains(codigoMovimento))
		{
			// With a matching reason the result joins the movement description and RECEBIMENTO
			// with a slash: movement "06" with reason "05" gives "Liquidação/" followed by
			// RECEBIMENTO. The isNullOrEmpty check drops the prefix and slash when there is no
			// description.
			String codigo = linha.substring(213, 215);
			String retorno = movimento.get(codigoMovimento);
			Set<String> key = ocorenciasC.keySet();
			for (String pk : key)
			{
				if (pk.equals(codigo))
				{
					return ((!Validate.isNullOrEmpty(retorno) ? retorno + "/" : "") + ocorenciasC.get(pk));
				}
			}
		}
		else
		{
			if ("17".contains(codigoMovimento))
			{}
			// Any other movement code returns its plain description when movimento has one; an
			// unknown code falls through.
			Set<String> key = movimento.keySet();
			for (String pk : key)
			{
				if (pk.equals(codigoMovimento))
				{
					return (movimento.get(pk));
				}
			}
		}
		// Reached only when no branch returned: the movement code is printed to standard output
		// and the inherited OCORRENCIA_NAO_CADASTRADA constant is returned.
		System.out.println("codigoMovimento : " + codigoMovimento);
		return (OCORRENCIA_NAO_CADASTRADA);
	}
	/**
	 * Does not call validaLinha. A null line yields DateUtil.getSQLDate() with no argument, a line
	 * of 100 characters or fewer yields null, and a non-numeric day, month or year yields null
	 * after the stack trace is printed.
	 */
	@Override
	public java.sql.Date getDataVencimento(String linha)
	{
		if (linha == null)
		{
			return (DateUtil.getSQLDate());
		}
		if (linha.length() > 100)
		{
			// Positions 74-81 of segment T hold ddMMyyyy.
			String data = linha.substring(73, 81).trim();
			// The split and the Calendar steps match getDataProcessamentoBanco: the year is the
			// text after the fourth character, the month is shifted to the zero-based index,
			// out-of-range values roll over, and the current time of day is kept.
			String ano = data.substring(4, data.length());
			String mes = data.substring(2,4);
			String dia = data.substring(0, 2);
			Calendar calendar = Calendar.getInstance();
			try
			{
				calendar.set(Calendar.YEAR, new Integer(ano));
				calendar.set(Calendar.MONTH, new Integer(mes) - 1);
				calendar.set(Calendar.DAY_OF_MONTH, new Integer(dia));
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return null;
			}
			return (DateUtil.getSQLDate(calendar.getTime()));
		}
		return null;
	}
	/**
	 * Decodes characters 82 to 96 with two implied decimals: "000000000100000" becomes
	 * "0000000001000.00", parsed as 1000.0. A rejected line yields null; a field neither parse
	 * accepts yields 0.0.
	 */
	@Override
	public Double getValorTitulo(String linha)
	{
		if (validaLinha(linha))
		{
			String valor = linha.substring(81, 96);
			valor = valor.substring(0, valor.length() - 2) + "."
					+ valor.substring(valor.length() - 2, valor.length());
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
			return (value);
		}
		return (null);
	}
	/**
	 * A line accepted by validaLinha is always 240 characters long, so the inner length test
	 * always passes for it. Characters 146 to 153 hold ddMMyyyy; all zeros means no date and
	 * yields null, as do a rejected line and a non-numeric part.
	 */
	@Override
	public java.sql.Date getDataLiquidacao(String linha)
	{
		if (validaLinha(linha))
		{
			if(linha.length() > 146)
			{
				String data = linha.substring(145, 153);
				if (!data.equals("00000000"))
				{
					String ano = data.substring(4, data.length());
					String mes = data.substring(2,4);
					String dia = data.substring(0, 2);
					Calendar calendar = Calendar.getInstance();
					try
					{
						// The Calendar starts at the current moment, so the returned value keeps
						// the current time of day, and lenient handling rolls an out-of-range day
						// or month into the next period.
						calendar.set(Calendar.YEAR, new Integer(ano));
						calendar.set(Calendar.MONTH, new Integer(mes) - 1);
						calendar.set(Calendar.DAY_OF_MONTH, new Integer(dia));
						// The computed date is printed to standard output each time before it is
						// converted and returned.
						System.out.println(calendar.getTime());
					}
					catch (Exception e)
					{
						e.printStackTrace();
						return null;
					}
					return (DateUtil.getSQLDate(calendar.getTime()));
				}
			}
		}
		return null;
	}
}

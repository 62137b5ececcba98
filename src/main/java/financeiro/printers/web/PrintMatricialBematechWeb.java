/*
 * Builds the plain text sent to a matrix printer for a single receipt, a detailed receipt, two
 * kinds of cash-closing report and a payment authentication strip, returning each as a String. The
 * four receipt and closing builders follow the same path: the inherited getCabecalhoOrganizacao
 * writes the organization header into a StringBuffer, the body is appended, and trailing blank
 * lines are added from the user configuration. The simple and detailed receipts also repeat their
 * body for extra copies. Amounts use a fresh NumberFormat with exactly two fraction digits, and
 * every builder echoes its text to standard output before returning it. An exception inside a
 * builder is printed and the builder returns an empty string instead of throwing.
 */
package financeiro.printers.web;

import base.beansutils.ValorExtenso;
import base.persistencia.tables.config.ConfiguracaoUsuario;
import base.persistencia.tables.permissoes.Org;
import base.persistencia.tables.permissoes.Usuario;
import base.security.Session;
import base.util.StringUtil;
import base.util.validate.Validate;

import financeiro.beansutils.Movimentacao;
import financeiro.persistencia.tables.AgenciaConta;
import financeiro.persistencia.tables.BoletoTransacao;
import financeiro.persistencia.tables.CaixaConta;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.TransacaoRecebimento;
import financeiro.printers.beans.RecebimentosRecibo;
import financeiro.printers.beans.TransacaoPlanoConta;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import jdaap.gui.components.data.DateUtil;
import jdaap.gui.components.label.LabelBematech;

import swa.persistency.manager.ObjectManager;

/**
 * Implements all five abstract builders of the financial printer base, reading header spacing,
 * copy count and trailing lines from the ConfiguracaoUsuario given to the constructor.
 */
public class PrintMatricialBematechWeb extends PrinterMatricialDefaultFinanceiroWeb {

	/**
	 * The configuration is handed to the base class and read back through getConfiguracaoUsuario
	 * on every build, so changes to that object affect later prints.
	 */
	public PrintMatricialBematechWeb(ConfiguracaoUsuario config) {
		super(config);
	}

	/**
	 * Body shared by the first copy and each extra copy of the simple receipt: due date, payer,
	 * amount in digits and via ValorExtenso, reference period, then receive timestamp. Two
	 * separator rules frame the reference and timestamp lines.
	 */
	private StringBuffer getDetalhe(TransacaoRecebimento tr, Org org) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("\nVencimento:"
				+ new SimpleDateFormat("dd/MM/yyyy").format(tr.get_dataVencimentoTransacao()));
		buffer.append("\nNome:" + tr.get_pagador());
		// Fixing both minimum and maximum fraction digits to 2 turns 1234.5 into 1,234.50 under an
		// English default locale; the grouping and decimal marks follow the JVM default locale.
		NumberFormat formatador = NumberFormat.getNumberInstance();
		formatador.setMaximumFractionDigits(2);
		formatador.setMinimumFractionDigits(2);
		buffer.append("\nValor: R$" + formatador.format(tr.getValorRecebido().doubleValue()));
		buffer.append("\n" + new ValorExtenso(tr.getValorRecebido().doubleValue()).toString());
		buffer.append("\n___________________________________\n");
		// The origin MULTA_BIBLIOTECA selects the library-fine wording and any other origin the
		// monthly-fee wording; the period is the due date's month and year, so a due date in March
		// prints as 03/ followed by the four-digit year. A null origin throws here, and the caller
		// then returns "".
		buffer
				.append((tr.get_origemTransacao().equals("MULTA_BIBLIOTECA") ? "\nReferente ao pagamento por conta da multa da bilioteca de "
						: "\nReferente ao pagamento por conta da mensalidade de ")
						+ new SimpleDateFormat("MM").format(tr.get_dataVencimentoTransacao()) + "/"
						+ new SimpleDateFormat("yyyy").format(tr.get_dataVencimentoTransacao()));
		buffer
				.append("\nData do Recebimento: "
						+ new SimpleDateFormat("dd/MM/yyyy HH:mm").format(tr.getDataRecebimento()));
		buffer.append("\n___________________________________\n");
		return buffer;
	}

	/**
	 * Writes the header, the RECIBO title and one detail block, then one SEGUNDA VIA block for
	 * each copy beyond the first. With numeroCopiasRecibo 3 the loop runs twice, giving three
	 * detail blocks; null counts as 1, and 1 or less adds no extra block.
	 */
	public String getReciboToPrint(TransacaoRecebimento tr, Org org, Usuario usuario) {
		try {
			StringBuffer buffer = new StringBuffer();
			buffer.append("\n\n");
			// The receipt id is passed to the header together with the configured number of lines
			// before it.
			this.getCabecalhoOrganizacao(org, tr.getIdTransacaoRecebimento(), buffer, this
					.getConfiguracaoUsuario().getLinhasAntesCabecalho());
			buffer.append("\n\nRECIBO");
			buffer.append(getDetalhe(tr, org).toString());
			// imprime numero copias
			ConfiguracaoUsuario config = this.getConfiguracaoUsuario();
			Integer copias = (config.getNumeroCopiasRecibo() == null ? 1 : config.getNumeroCopiasRecibo());
			while (copias > 1) {
				// Each extra copy begins with a dashed rule and the base class's paper-cut string,
				// so the copies come out as separate slips.
				buffer.append("-----------------------------------\n");
				buffer.append(getStringCortePapel());
				// Extra copies call the header overload that takes a trailing false, unlike the
				// first-copy call above.
				this.getCabecalhoOrganizacao(org, tr.getIdTransacaoRecebimento(), buffer, this
						.getConfiguracaoUsuario().getLinhasAntesCabecalho(), false);
				buffer.append("\nSEGUNDA VIA\n");
				buffer.append(getDetalhe(tr, org).toString());
				copias--;
			}
			// A null or non-positive linhasDepoisRodape becomes 1, so the receipt always ends with
			// at least one newline; a setting of 4 appends four.
			int linhasDepois = 1;
			if (this.getConfiguracaoUsuario().getLinhasDepoisRodape() != null) {
				linhasDepois = this.getConfiguracaoUsuario().getLinhasDepoisRodape();
			}
			linhasDepois = (linhasDepois <= 0 ? 1 : linhasDepois);
			for (int i = 0; i < linhasDepois; i++) {
				buffer.append("\n");
			}
			System.out.println(buffer.toString());
			return buffer.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Centers original in a field of size characters, truncating when it is already that long or
	 * longer. For "ab" with size 7, the difference 5 gives div 2, and the odd remainder adds one
	 * more space: two spaces, "ab", three spaces, 7 characters in all. A null original throws.
	 */
	public String getStringComEspaco(String original, int size) {

		if (original.length() >= size)
			return original.substring(0, size);

		StringBuffer buf = new StringBuffer();
		int div = (size - original.length()) / 2;
		for (int i = 0; i < div; i++) {
			buf.append(" ");
		}
		buf.append(original);
		for (int i = 0; i < div; i++) {
			buf.append(" ");
		}
		// odd difference: one more space to reach the full size
		if ((size - original.length()) % 2 != 0)
			buf.append(" ");

		return buf.toString();

	}

	/**
	 * Produces a rule of CARACTER_SIZE + 2 underscores ending in a newline; the width comes from
	 * the inherited constant.
	 */
	public String getUnderLineTopDown() {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < CARACTER_SIZE + 2; i++) {
			buf.append("_");
		}
		buf.append("\n");
		return buf.toString();
	}

	/**
	 * Splits a line at the inherited SIZE width: the first SIZE characters, then a newline and a
	 * tab, then the whole remainder on one continuation line, however long. A line of exactly SIZE
	 * characters takes the split branch and gets an empty continuation.
	 */
	private static String getStringQuebraLinha(String linha) {
		if (linha.length() >= SIZE) {
			String temp = linha.substring(0, SIZE);
			temp += "\n\t" + linha.substring(SIZE, linha.length());
			return temp;
		}
		return linha;
	}

	/**
	 * Prints the totals as stored in resumo; nothing is recomputed here. A failure returns "".
	 */
	public String getReciboFechamentoCaixaToPrint(CaixaConta resumo, Org org, Usuario usuario,
			AgenciaConta ac) {
		StringBuffer buffer = new StringBuffer();
		NumberFormat formatador = NumberFormat.getNumberInstance();
		formatador.setMaximumFractionDigits(2);
		formatador.setMinimumFractionDigits(2);

		try {
			buffer.append("\n\n");
			// The header is keyed by the account id of the summary.
			this.getCabecalhoOrganizacao(org, resumo.getIdAgenciaConta(), buffer, this
					.getConfiguracaoUsuario().getLinhasAntesCabecalho());
			buffer.append("\n\n COMPROVANTE DE FECHAMENTO CAIXA \n\n");
			buffer.append(" Caixa: " + resumo.get_agenciaConta() + "\n");
			// With no previous closing date, the opening date falls back to today; a missing
			// closing date prints as dashes instead of throwing.
			buffer.append(" Abert.: "
					+ new SimpleDateFormat("dd/MM/yyyy").format(resumo.get_dataFechamentoAnterior() != null ? resumo
							.get_dataFechamentoAnterior()
							: DateUtil.getCurrentDate()) + "   ");
			buffer
					.append(" Fech.: "
							+ (resumo.getDataFechamento() != null ? (new SimpleDateFormat("dd/MM/yyyy").format(resumo
									.getDataFechamento()))
									: "--/--/----") + "\n");
			buffer.append(" -------------------------------------------- \n");
			// Five sections follow: opening balance, deposits, withdrawals, incomings, outgoings,
			// and final balance. Each movement section lists cash, cheque and card lines, then an
			// arrow line with the stored total.
			buffer.append("        ==  (=)SALDO INICIAL ==\n");
			buffer.append("          => R$"
					+ formatador.format(resumo.getTotalSaldoAnterior().doubleValue()) + "\n\n");
			buffer.append("        ==  (+)DEPOSITOS     ==\n");
			buffer.append(" DINHEIRO    R$" + formatador.format(resumo.getDepositos().doubleValue())
					+ "\n");
			buffer.append(" CHEQUE      R$" + formatador.format(resumo.getChequeDepositos().doubleValue())
					+ "\n");
			buffer.append(" CARTAO      R$" + formatador.format(resumo.getCartaoDepositos().doubleValue())
					+ "\n");
			buffer.append("          => R$"
					+ formatador.format(resumo.getTotalDepositos().doubleValue()) + "\n\n");
			buffer.append("        ==  (-)SAQUES        ==\n");
			buffer.append(" DINHEIRO    R$" + formatador.format(resumo.getSaques().doubleValue()) + "\n");
			buffer.append(" CHEQUE      R$" + formatador.format(resumo.getChequeSaques().doubleValue())
					+ "\n");
			buffer.append(" CARTAO      R$" + formatador.format(resumo.getCartaoSaques().doubleValue())
					+ "\n");
			buffer.append("          => R$" + formatador.format(resumo.getTotalSaques()) + "\n\n");
			buffer.append("        ==  (+)ENTRADAS      ==\n");
			buffer.append(" DINHEIRO    R$" + formatador.format(resumo.getEntradas().doubleValue())
					+ "\n");
			buffer.append(" CHEQUE      R$" + formatador.format(resumo.getChequeEntradas().doubleValue())
					+ "\n");
			buffer.append(" CARTAO      R$" + formatador.format(resumo.getCartaoEntradas().doubleValue())
					+ "\n");
			buffer.append("          => R$"
					+ formatador.format(resumo.getTotalEntradas().doubleValue()) + "\n\n");
			buffer.append("        ==  (-)SAIDAS        ==\n");
			buffer.append(" DINHEIRO    R$" + formatador.format(resumo.getSaidas().doubleValue()) + "\n");
			buffer.append(" CHEQUE      R$" + formatador.format(resumo.getChequeSaidas().doubleValue())
					+ "\n");
			buffer.append(" CARTAO      R$" + formatador.format(resumo.getCartaoSaidas().doubleValue())
					+ "\n");
			buffer.append("          => R$"
					+ formatador.format(resumo.getTotalSaidas().doubleValue()) + "\n\n");
			buffer.append("        ==  (=)SALDO FINAL   ==\n");
			buffer.append("          => R$"
					+ formatador.format(resumo.getTotalSaldoFinal().doubleValue()) + "\n");
			buffer.append(" -------------------------------------------- \n");
			// Same trailing-feed rule as the simple receipt: null or non-positive settings give
			// one newline.
			int linhasDepois = 1;
			if (this.getConfiguracaoUsuario().getLinhasDepoisRodape() != null) {
				linhasDepois = this.getConfiguracaoUsuario().getLinhasDepoisRodape();
			}
			linhasDepois = (linhasDepois <= 0 ? 1 : linhasDepois);
			for (int i = 0; i < linhasDepois; i++) {
				buffer.append("\n");
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}

		// Reached only when the build succeeded; the failure path has already returned "".
		System.out.println(buffer.toString());

		return buffer.toString();
	}

	/**
	 * Totals are summed from the list itself, one section at a time. An empty list prints the
	 * three headings, each with a zero total. A failure returns "".
	 */
	public String getReciboFechamentoCaixaPorTipoMovimentacaoToPrint(ArrayList<Movimentacao> movimentacao,
			AgenciaConta caixa, Date dataUltimoFechamento, Date dataFechamento, Org org, Usuario usuario) {
		StringBuffer buffer = new StringBuffer();
		NumberFormat formatador = NumberFormat.getNumberInstance();
		formatador.setMaximumFractionDigits(2);
		formatador.setMinimumFractionDigits(2);

		try {
			buffer.append("\n\n");
			// The header is keyed by the organization id, since this report is not tied to one
			// stored summary.
			this.getCabecalhoOrganizacao(org, org.getId_org(), buffer, this.getConfiguracaoUsuario()
					.getLinhasAntesCabecalho());
			buffer.append("\n\n COMPROVANTE DE FECHAMENTO CAIXA \n");
			buffer.append("        POR TIPO MOVIMENTACAO      \n\n");
			buffer.append(" Caixa: " + caixa.getNome() + "\n");
			// The date lines follow the same fallback as the stored-summary report: today for a
			// missing opening date and dashes for a missing closing date.
			buffer.append(" Abert.: "
					+ new SimpleDateFormat("dd/MM/yyyy").format(dataUltimoFechamento != null ? dataUltimoFechamento
							: DateUtil.getCurrentDate()) + "   ");
			buffer.append(" Fech.: "
					+ (dataFechamento != null ? (new SimpleDateFormat("dd/MM/yyyy").format(dataFechamento))
							: "--/--/----") + "\n");
			buffer.append(" -------------------------------------------- \n");

			// The type name is left-justified in 20 columns, with the value after it: an
			// 11-character type gets 9 padding spaces before "R$". A name longer than 20 is not
			// cut and pushes its value right. The newline travels inside the second argument.
			String format = "%-20s%s";
			// One accumulator serves all three sections and is reset to zero before each, so every
			// total covers only its own column.
			Double total = (double) 0;

			buffer.append("        ==  (+)ENTRADAS     ==\n");
			for (Movimentacao mv : movimentacao) {
				buffer.append(String.format(format, StringUtil.removeAcentos(mv.getTipo()), "R$ "
						+ formatador.format(mv.getValorEntradas()) + "\n"));
				total += mv.getValorEntradas();
			}
			buffer.append("          => R$" + formatador.format(total.doubleValue()) + "\n\n");

			total = (double) 0;
			buffer.append("        ==  (-)SAIDAS     ==\n");
			for (Movimentacao mv : movimentacao) {
				buffer.append(String.format(format, StringUtil.removeAcentos(mv.getTipo()), "R$ "
						+ formatador.format(mv.getValorSaidas()) + "\n"));
				total += mv.getValorSaidas();
			}
			buffer.append("          => R$" + formatador.format(total.doubleValue()) + "\n\n");

			total = (double) 0;
			// The balance section sums each movement's getValor as given; it is not recomputed
			// here from the incomings and outgoings above.
			buffer.append("        ==  (=)SALDO     ==\n");
			for (Movimentacao mv : movimentacao) {
				buffer.append(String.format(format, StringUtil.removeAcentos(mv.getTipo()), "R$ "
						+ formatador.format(mv.getValor()) + "\n"));
				total += mv.getValor();
			}
			buffer.append("          => R$" + formatador.format(total.doubleValue()) + "\n\n");

			buffer.append(" -------------------------------------------- \n");

			int linhasDepois = 1;
			if (this.getConfiguracaoUsuario().getLinhasDepoisRodape() != null) {
				linhasDepois = this.getConfiguracaoUsuario().getLinhasDepoisRodape();
			}
			linhasDepois = (linhasDepois <= 0 ? 1 : linhasDepois);
			for (int i = 0; i < linhasDepois; i++) {
				buffer.append("\n");
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}

		System.out.println(buffer.toString());

		return buffer.toString();
	}

	/**
	 * Writes one line per payment between the two control sequences, with no header and no
	 * trailing feed. Each line reads short org name, dd/MM/yyyy HH:mm:ss timestamp, slip number,
	 * "R$" amount and payment id, separated by spaces. An empty payments list yields only the two
	 * control sequences.
	 */
	public String getAutenticacaoRecebimentos(ArrayList<TransacaoRecebimento> recebimentos, Org org,
			Usuario usuario, ArrayList<BoletoTransacao> boletos) {
		try {
			StringBuffer buffer = new StringBuffer();
			// printer control sequence opening the authentication lines
			buffer.append(new String(new byte[] { (char) 27, (char) 126, (char) 1 }));
			for (TransacaoRecebimento recebimento : recebimentos) {
				String numeroBoleto = "";
				// Only the first slip's id is used, and it is repeated on every payment line; when
				// Validate.isNotEmpty rejects the list, the slip field stays blank.
				if (Validate.isNotEmpty(boletos))
					numeroBoleto = boletos.get(0).getIdBoleto().toString();
				NumberFormat formatador = NumberFormat.getNumberInstance();
				formatador.setMaximumFractionDigits(2);
				formatador.setMinimumFractionDigits(2);
				// A null or empty short name prints as nothing, leaving the line starting with a
				// space.
				String nomeReduzidoOrganizacao = (!Validate.isNullOrEmpty(org.getNomeReduzido()) ? org
						.getNomeReduzido() : "");
				String dataHoraRecebimento = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss")
						.format(recebimento.getDataRecebimento());
				String valorRecebido = formatador.format(recebimento.getValorRecebido().doubleValue());
				String codigoRecebimento = recebimento.getIdTransacaoRecebimento().toString();
				buffer.append(nomeReduzidoOrganizacao + " " + dataHoraRecebimento + "  " + numeroBoleto + " R$ "
						+ valorRecebido + " " + codigoRecebimento + "\n");
			}
			// printer control sequence closing the authentication lines
			buffer.append(new String(new byte[] { (char) 27, (char) 126, (char) 0 }));
			System.out.println(buffer.toString());
			return buffer.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Payer and header id come from the first transaction, so an empty transacoes list throws and
	 * the method returns "". When the recebimentos list is empty, every transaction is skipped and
	 * only the header, name and title remain. Otherwise each transaction gets its due date, an
	 * items block and a payments block.
	 */
	@SuppressWarnings("unchecked")
	public String getReciboDetalhadoToPrint(ArrayList<Transacao> transacoes, Org org,
			ArrayList<RecebimentosRecibo> recebimentos, ObjectManager om) {
		try {
			StringBuffer buffer = new StringBuffer();
			this.getCabecalhoOrganizacao(org, transacoes.get(0).getIdTransacao(), buffer, this
					.getConfiguracaoUsuario().getLinhasAntesCabecalho());
			buffer.append("\nNome:" + transacoes.get(0).get_pagador());
			buffer.append("\n         " + LabelBematech.bold(" RECIBO DETALHADO DE PGTOS ").getText());
			for (Transacao transacao : transacoes) {
				if (Validate.isEmpty(recebimentos))
					continue;
				buffer.append("\nVenc.:"
						+ new SimpleDateFormat("dd/MM/yyyy").format(transacao.getDataVencimento()) + " "
						+ LabelBematech.bold(" ITENS ").getText());
				buffer.append(detalhamentoItensTransacao(transacao, recebimentos, om).toString());
				buffer.append(LabelBematech.bold(" PAGAMENTOS ").getText());
				buffer.append(detalhamentoRecebimentosTransacao(transacao, recebimentos, om).toString());
				// Observations come from the first receipt entry and are appended after every
				// transaction's blocks, not once per receipt.
				if (!Validate.isNullOrEmpty(recebimentos.get(0).getObservacoes())) {
					buffer.append("\n" + LabelBematech.bold("Observacoes").getText());
					buffer.append("" + recebimentos.get(0).getObservacoes());
				}
			}
			// imprime numero copias
			ConfiguracaoUsuario config = this.getConfiguracaoUsuario();
			Integer copias = (config.getNumeroCopiasRecibo() == null ? 1 : config.getNumeroCopiasRecibo());
			// Extra copies are built in a second buffer: one dashed separator and SEGUNDA VIA
			// heading, then the full first copy repeated copies minus 1 times. With 3 copies the
			// output has the separator once followed by two full copies, all appended after the
			// original.
			StringBuffer buffer2 = new StringBuffer();
			if (Validate.gt(copias, 1)) {
				buffer2.append("\n-----------------------------------\n");
				buffer2.append("SEGUNDA VIA\n");
			}
			while (copias > 1) {
				buffer2.append(buffer.toString());
				copias--;
			}
			buffer.append(buffer2.toString());
			// The trailing feed is added after the copies, so it appears only once at the very
			// end.
			int linhasDepois = 1;
			if (this.getConfiguracaoUsuario().getLinhasDepoisRodape() != null) {
				linhasDepois = this.getConfiguracaoUsuario().getLinhasDepoisRodape();
			}
			linhasDepois = (linhasDepois <= 0 ? 1 : linhasDepois);
			for (int i = 0; i < linhasDepois; i++) {
				buffer.append("\n");
			}
			System.out.println(buffer.toString());
			return buffer.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Loads the transaction's plan-of-account items by passing a probe holding only idTransacao to
	 * om.findByOthersFields. It then lists each item with its value and prints subtotal, charges,
	 * discounts and total. Charges and discounts are summed over every receipt entry, not only
	 * those of this transaction.
	 */
	@SuppressWarnings("unchecked")
	private String detalhamentoItensTransacao(Transacao t, ArrayList<RecebimentosRecibo> recebimentos,
			ObjectManager om) {
		try {
			StringBuffer buffer = new StringBuffer();
			TransacaoPlanoConta ti = new TransacaoPlanoConta();
			ti.setIdTransacao(t.getIdTransacao());
			ArrayList<TransacaoPlanoConta> itens = (ArrayList<TransacaoPlanoConta>) om.findByOthersFields(
					ti, null);
			NumberFormat formatador = NumberFormat.getNumberInstance();
			formatador.setMaximumFractionDigits(2);
			formatador.setMinimumFractionDigits(2);
			Double encargos = (double) 0;
			Double descontos = (double) 0;
			for (RecebimentosRecibo r : recebimentos) {
				encargos += r.getValorEncargos();
				descontos += r.getValorDescontos();
			}

			Double total = (double) 0;
			String format = "%-28s%s";
			buffer.append("\n");
			buffer.append("Descricao             Valor Item (R$)");
			for (TransacaoPlanoConta item : itens) {
				// Descriptions over 25 characters are split at the midpoint onto two lines, with
				// the value only on the second line: 30 characters become two lines of 15.
				if (item.getDescricaoPlanoConta().length() > 25) {
					int mid = item.getDescricaoPlanoConta().length() / 2;
					String[] parts = { item.getDescricaoPlanoConta().substring(0, mid),
							item.getDescricaoPlanoConta().substring(mid) };
					// The leading newline counts toward the 28-column width, so the visible text
					// gets 27 columns before the right-aligned 10-character value.
					buffer.append(String.format(format, "\n" + StringUtil.removeAcentos(parts[0]), ""));
					buffer.append(String.format(format, "\n" + StringUtil.removeAcentos(parts[1]),
							StringUtil.lpad(formatador.format(item.getValor()), 10, ' ')));
				}
				else
					buffer.append(String.format(format, "\n"
							+ StringUtil.removeAcentos(item.getDescricaoPlanoConta()), StringUtil.lpad(
							formatador.format(item.getValor()), 10, ' ')));
				total += item.getValor();
			}
			buffer.append(String.format(format, "\nSUBTOTAL:", ""
					+ StringUtil.lpad(formatador.format(total.doubleValue()), 10, ' ')) + "");
			// Charge and discount lines appear only when their sums are positive, but both always
			// enter the total below.
			if (encargos > 0)
				buffer.append(String.format(format, "\nENCARGOS:", ""
						+ StringUtil.lpad(formatador.format(encargos.doubleValue()), 10, ' ')) + "");
			if (descontos > 0)
				buffer.append(String.format(format, "\nDESCONTOS:", ""
						+ StringUtil.lpad(formatador.format(descontos.doubleValue()), 10, ' ')) + "");
			// The total is the subtotal plus charges minus discounts: items of 100, charges of 5
			// and discounts of 10 print 95.
			total += encargos;
			total -= descontos;
			// The width grows to 29 for the TOTAL line, whose label comes from LabelBematech.bold.
			format = "%-29s%s";
			buffer.append(String.format(format, "\n" + LabelBematech.bold(" TOTAL: ").getText(),
					StringUtil.lpad(formatador.format(total.doubleValue()), 10, ' ')) + "\n");
			return buffer.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Lists receipt entries under date headings. A new "Data:" heading appears whenever an entry's
	 * day differs from the previous entry's day, so consecutive same-day entries share one
	 * heading. Because the list is not sorted here, a day that returns after a different day gets
	 * a second heading.
	 */
	private String detalhamentoRecebimentosTransacao(Transacao t,
			ArrayList<RecebimentosRecibo> recebimentos, ObjectManager om) {
		try {
			StringBuffer buffer = new StringBuffer();
			String format = "%-25s%s";
			NumberFormat formatador = NumberFormat.getNumberInstance();
			formatador.setMaximumFractionDigits(2);
			formatador.setMinimumFractionDigits(2);
			java.util.Date data = null;
			for (RecebimentosRecibo r : recebimentos) {
				if (data == null
						|| DateUtil.compareOnlyDates(data, DateUtil.convertTimestampToDate(r
								.getDataRecebimento())) != 0) {
					data = DateUtil.convertTimestampToDate(r.getDataRecebimento());
					buffer.append("\nData:" + new SimpleDateFormat("dd/MM/yyyy").format(data) + "\n");
				}
				// The description is padded to 25 columns and the value right-aligned in 12.
				buffer.append(String.format(format, "" + StringUtil.removeAcentos(r.getDescricao()), ""
						+ StringUtil.lpad(formatador.format(r.getValorRecebido()), 12, ' ')) + "\n");
			}
			// Cheques are read from the first entry only; each dash in that text becomes a line
			// break, putting every dash-separated chunk on its own line under the
			// Serie/Numero/Titular heading. An empty recebimentos list throws at get(0) and the
			// method returns "".
			if (!Validate.isNullOrEmpty(recebimentos.get(0).getCheques())) {
				buffer.append("\n" + LabelBematech.italic("CHEQUES").getText());
				buffer.append("\n");
				buffer.append("Serie/Numero/Titular\n");
				buffer.append(recebimentos.get(0).getCheques().replaceAll("-", "\n"));
			}
			return buffer.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
}

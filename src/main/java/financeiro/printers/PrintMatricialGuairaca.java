/*
 * Builds this layout's dot-matrix receipt text and can add a second copy on the same print run.
 * getReciboToPrint loads the organization and the Transacao behind the receipt, and turns the
 * transaction's origin, operation and situation into a description sentence. That sentence goes
 * into the receipt and, when two copies are configured, into a "COMPROVANTE DE CAIXA" copy, each
 * followed by a paper-cut sequence. The other receipt kinds are handed to PrintMatricialBematech.
 */
package financeiro.printers;

import base.beansutils.ValorExtenso;
import base.manager.local.FacadeFactoryLocal;
import base.persistencia.tables.config.ConfiguracaoUsuario;
import base.persistencia.tables.permissoes.Org;
import base.persistencia.tables.permissoes.Usuario;
import base.security.Session;

import financeiro.beansutils.Movimentacao;
import financeiro.persistencia.tables.AgenciaConta;
import financeiro.persistencia.tables.CaixaConta;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.TransacaoRecebimento;

import java.rmi.RemoteException;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;

public class PrintMatricialGuairaca extends PrinterMatricialDefaultFinanceiro {

	protected ConfiguracaoUsuario getConfiguracaoUsuario() {
		return Session.getConfigUsuario();
	}

	@Override
	public String getReciboToPrint(TransacaoRecebimento tr) {
		try {
			ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
			Org org = new Org();
			org.setId_org(Session.getOrganizacao().getId_org());
			org = om.findByPrimaryKey(org, Session.getUsuario());
			// The parent Transacao is fetched by id because the description, due date and payer
			// are read from it rather than from the receipt.
			Transacao t = new Transacao();
			t.setIdTransacao(tr.getIdTransacao());
			t = om.findByPrimaryKey(t, Session.getUsuario()); 
			StringBuffer buffer = new StringBuffer(); 
			String descricao = "";

			// Library fines get a fixed sentence. The other origins get "Referente ao pagamento
			// integral|parcial por conta" plus a phrase picked below.
			if ("MULTA_BIBLIOTECA".equals(t.getOrigem()))
				descricao = "Referente ao pagamento de multa por devolução em atraso na biblioteca.";
			else {

			String pagamento = "integral";
			if (Transacao.PARCIAL.equals(t.getSituacao())) {
				pagamento = "parcial";
			}
			descricao = "Referente ao pagamento " + pagamento + " por conta ";
			// Branches are tried in order. A PARCELA with RECEITA becomes the installment month,
			// as MM/yyyy. A DESPESA becomes " de despesa ", and any other RECEITA becomes " de
			// recebimento ". The final else covers an operation that is neither RECEITA nor
			// DESPESA.
			if (Transacao.REEMBOLSO.equals(t.getOrigem())) {
				descricao += "de REEMBOLSO ";
			} else if ("PARCELA".equals(t.getOrigem()) && Transacao.RECEITA.equals(t.getOperacao())) {
				descricao += " da mensalidade de " + new SimpleDateFormat("MM").format(t.getDataVencimento()) + "/"
						+ new SimpleDateFormat("yyyy").format(t.getDataVencimento());
			} else if (!Transacao.REEMBOLSO.equals(t.getOrigem()) && Transacao.DESPESA.equals(t.getOperacao())) {
				descricao += " de despesa ";
			} else if (!"PARCELA".equals(t.getOrigem()) && Transacao.RECEITA.equals(t.getOperacao())) {
				descricao += " de recebimento ";
			} else {
				descricao += " de recebimento ";
			}
			// trim only removes the spaces at the ends before the period. For example, a full
			// REEMBOLSO ends "por conta de REEMBOLSO.", while inner double spaces stay.
			descricao = descricao.trim() + ".";
			}
			
			// config may stay null, so each use below checks it first.
			ConfiguracaoUsuario config = null;
			if (Session.getConfigUsuario() != null) {
				config = Session.getConfigUsuario();
			}

			buffer.append("\n\n");
			// Extra leading lines are added only for a positive configured count. The same count
			// is then passed to the header call, or 0 when it is absent.
			if (config != null && config.getLinhasAntesCabecalho() != null
					&& config.getLinhasAntesCabecalho() > 0)
				buffer = this.addLines(buffer, config.getLinhasAntesCabecalho());

			getCabecalhoOrganizacao(org, tr.getIdTransacaoRecebimento(), buffer,
					config != null && config.getLinhasAntesCabecalho() != null ? config.getLinhasAntesCabecalho() : 0);

			buffer.append("\n\nRECIBO");

			buffer.append("\n\nVencimento:" + new SimpleDateFormat("dd/MM/yyyy").format(t.getDataVencimento()));
			buffer.append("\nNome:" + t.get_pagador());
			NumberFormat formatador = NumberFormat.getNumberInstance();
			formatador.setMaximumFractionDigits(2);
			formatador.setMinimumFractionDigits(2);
			buffer.append("\nValor: R$" + formatador.format(tr.getValorRecebido().doubleValue()));
			buffer.append("\n" + new ValorExtenso(tr.getValorRecebido().doubleValue()).toString());
			buffer.append("\n___________________________________\n");

		
			buffer.append("\n " + descricao);

			buffer.append(
					"\nData do Recebimento: " + new SimpleDateFormat("dd/MM/yyyy").format(tr.getDataRecebimento()));
			buffer.append("\n___________________________________\n");
			// Corte de papel
			buffer.append((char) 27 + "i");
			// The second copy is printed only when the setting is exactly 2; null, 1 or 3 all give
			// a single receipt.
			if (Session.getConfigUsuario() != null && Session.getConfigUsuario().getNumeroCopiasRecibo() != null
					&& Session.getConfigUsuario().getNumeroCopiasRecibo() == 2) {
				buffer.append("\n\n");
				getCabecalhoOrganizacao(org, tr.getIdTransacaoRecebimento(), buffer,
						config != null && config.getLinhasAntesCabecalho() != null ? config.getLinhasAntesCabecalho() : 0);

				// The copy reuses the formatter and the description built for the first receipt,
				// so both texts match.
				buffer.append("\n\nCOMPROVANTE DE CAIXA");

				buffer.append("\n\nVencimento:" + new SimpleDateFormat("dd/MM/yyyy").format(t.getDataVencimento()));
				buffer.append("\nNome:" + t.get_pagador());
				buffer.append("\nValor: R$" + formatador.format(tr.getValorRecebido().doubleValue()));
				buffer.append("\n" + new ValorExtenso(tr.getValorRecebido().doubleValue()).toString());
				buffer.append("\n___________________________________\n");

				buffer.append("\n" + descricao);
				buffer.append("\nData do Recebimento: "
						+ new SimpleDateFormat("dd/MM/yyyy").format(tr.getDataRecebimento()));
				buffer.append("\n___________________________________\n");
				// Corte de papel
				buffer.append((char) 27 + "i");
			}
			// Unlike the fixed minimum of one line elsewhere, a null or non-positive setting adds
			// no trailing lines here.
			if (config != null && config.getLinhasDepoisRodape() != null
					&& config.getLinhasDepoisRodape() > 0)
				buffer = this.addLines(buffer, config.getLinhasDepoisRodape());
			System.out.println(buffer.toString());
			return buffer.toString();
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (GenericException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Centres original within size columns; "AB" in 7 gives a gap of 5, div 2, so two spaces, AB,
	 * two spaces, and one extra space on the right for the odd remainder. Text at least size long
	 * is cut to size.
	 */
	public String getStringComEspaco(String original, int size) {
		if (original.length() >= size)
			return original.substring(0, size);

		StringBuffer buf = new StringBuffer();
		int div = (size - original.length()) / 2;
		for (int i = 0; i < div; i++)
			buf.append(" ");
		buf.append(original);
		for (int i = 0; i < div; i++)
			buf.append(" ");

		if ((size - original.length()) % 2 != 0)
			buf.append(" ");
		return buf.toString();
	}

	/**
	 * CARACTER_SIZE plus two underscores, then a newline.
	 */
	public String getUnderLineTopDown() {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < (CARACTER_SIZE + 2); i++)
			buf.append("_");
		buf.append("\n");
		return buf.toString();
	}

	/**
	 * Breaks once at SIZE and puts the whole remainder on a single tab-indented line, however long
	 * it is.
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
	 * The four closing, authentication and detailed receipts are built by a new
	 * PrintMatricialBematech on each call.
	 */
	@Override
	public String getReciboFechamentoCaixaToPrint(CaixaConta resumo, Org org, Usuario usuario) {
		return new PrintMatricialBematech().getReciboFechamentoCaixaToPrint(resumo, org, usuario);
	}

	@Override
	public String getReciboFechamentoCaixaPorTipoMovimentacaoToPrint(ArrayList<Movimentacao> movimentacao,
			AgenciaConta caixa, Date dataUltimoFechamento, Date dataFechamento, Org org, Usuario usuario) {
		return new PrintMatricialBematech().getReciboFechamentoCaixaPorTipoMovimentacaoToPrint(movimentacao, caixa, dataUltimoFechamento, dataFechamento, org, usuario);
	}

	@Override
	public String getAutenticacaoRecebimentos(ArrayList<TransacaoRecebimento> recebimentos, Org org, Usuario usuario) {
		return new PrintMatricialBematech().getAutenticacaoRecebimentos(recebimentos, org,usuario);
	}

	@Override
	public String getReciboDetalhadoToPrint(ArrayList<Transacao> transacoes, Org org) {
		return new PrintMatricialBematech().getReciboDetalhadoToPrint(transacoes, org);
	}

}

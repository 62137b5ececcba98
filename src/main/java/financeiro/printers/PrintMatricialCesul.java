/*
 * Builds the plain-text receipts for one dot-matrix printer layout, ready to send to the printer.
 * getReciboToPrint loads the session's organization, writes its header through
 * getCabecalhoOrganizacao, and then adds the receipt body and trailing blank lines. The
 * cash-closing, authentication and detailed receipts are handed to a new PrintMatricialBematech.
 * Line counts come from the session's user configuration.
 */
package financeiro.printers;

import base.beansutils.ValorExtenso;
import base.manager.local.FacadeFactoryLocal;
import base.persistencia.tables.config.ConfiguracaoUsuario;
import base.persistencia.tables.permissoes.Org;
import base.persistencia.tables.permissoes.Usuario;
import base.security.Session;
import base.util.validate.Validate;

import financeiro.beansutils.Movimentacao;
import financeiro.persistencia.tables.AgenciaConta;
import financeiro.persistencia.tables.CaixaConta;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.TransacaoRecebimento;

import java.rmi.RemoteException;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;

public class PrintMatricialCesul extends PrinterMatricialDefaultFinanceiro {

	/**
	 * Read anew from the session on each call, so a configuration change applies to the next
	 * receipt without rebuilding the printer.
	 */
	protected ConfiguracaoUsuario getConfiguracaoUsuario() {
		return Session.getConfigUsuario();
	}

	@Override
	public String getReciboToPrint(TransacaoRecebimento tr) {
		try {
			ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
			Org org = new Org();
			org.setId_org(Session.getOrganizacao().getId_org());
			// Only the id is copied from the session organization; the full record, with name,
			// address and tax numbers for the header, is loaded as the session user.
			org = om.findByPrimaryKey(org, Session.getUsuario());
			StringBuffer buffer = new StringBuffer();

			buffer.append("\n\n");
			// Writes the organization header, stamped with the receipt id, before the title; the
			// line count before it comes from the user configuration.
			getCabecalhoOrganizacao(org, tr.getIdTransacaoRecebimento(), buffer,
					getConfiguracaoUsuario().getLinhasAntesCabecalho());

		    buffer.append("\n\nRECIBO");
		   
			// The due date and payer come straight from the TransacaoRecebimento; the linked
			// Transacao is not loaded.
			buffer.append("\n\nVencimento:" + new SimpleDateFormat("dd/MM/yyyy").format(tr.get_dataVencimentoTransacao()));
			buffer.append("\nNome:" + tr.get_pagador());
			// Always exactly two decimals, with separators from the default locale: 1234.5 prints
			// as 1.234,50 under a Brazilian locale and 1,234.50 under a US one.
			NumberFormat formatador = NumberFormat.getNumberInstance();
			formatador.setMaximumFractionDigits(2);
			formatador.setMinimumFractionDigits(2);
			buffer.append("\nValor: R$" + formatador.format(tr.getValorRecebido().doubleValue()));
			// The same received amount, rendered by ValorExtenso.toString on the line below the
			// figure.
			buffer.append("\n" + new ValorExtenso(tr.getValorRecebido().doubleValue()).toString());
			buffer.append("\n___________________________________\n");  
		    // Month and year are formatted separately and joined by a slash, giving MM/yyyy of the
		    // due date.
		    buffer.append("\nReferente ao pagamento por conta da mensalidade de " + 
		    new SimpleDateFormat("MM").format(tr.get_dataVencimentoTransacao())+"/"+ 
		    new SimpleDateFormat("yyyy").format(tr.get_dataVencimentoTransacao()));
			
			buffer.append("\nData do Recebimento: " + new SimpleDateFormat("dd/MM/yyyy").format(tr.getDataRecebimento()));
			// Matched after upper-casing, so "cheque" and "Cheque" also add the clearing notice. A
			// null type throws a NullPointerException, which neither catch block handles.
			if (tr.get_tipoRecebimento().toUpperCase().equals("CHEQUE")) {
				buffer.append("\nIMPORTANTE: liquidação mediante compensação do(s) cheque(s)");
			}
			buffer.append("\n___________________________________\n");
			// Trailing blank lines default to one. A null setting keeps 1, zero or a negative
			// value is raised to 1, and 3 gives three newlines.
			int linhasDepois=1;

			if (getConfiguracaoUsuario().getLinhasDepoisRodape() != null)
				linhasDepois=getConfiguracaoUsuario().getLinhasDepoisRodape() ;
			if (linhasDepois<=0)
				linhasDepois=1 ;
			for (int i = 0; i < linhasDepois; i++)
				buffer.append("\n");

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
	 * Centres original in size columns, any odd extra space on the right; "ABC" in 9 gives div 3, so 3
	 * spaces, the text, 3 spaces. Text at least size long is cut to size.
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
	 * A rule of CARACTER_SIZE plus two underscores, ending in a newline.
	 */
	public String getUnderLineTopDown() {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < (CARACTER_SIZE + 2); i++)
			buf.append("_");
		buf.append("\n");
		return buf.toString();
	}

	/**
	 * Splits only once: the first SIZE characters stay, and the rest moves to one tab-indented
	 * line. A line of exactly SIZE characters gets a newline and tab with nothing after them.
	 */
	private static String getStringQuebraLinha(String linha) {
		if (linha.length() >= SIZE) {
			String temp = linha.substring(0, SIZE);
			temp += "\n\t" + linha.substring(SIZE, linha.length());
			return temp;
		}
		return linha;
	}

	@Override
	public String getReciboFechamentoCaixaToPrint(CaixaConta resumo, Org org, Usuario usuario) {
		// This and the three overrides below build a new PrintMatricialBematech on each call and
		// return its text unchanged.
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
	

	@Override
	public void getCabecalhoOrganizacao(Org org, Object codigoRecibo,
			StringBuffer buffer, int linhasAntes, boolean isImprimirLinhasAntes) throws GenericException {
		// A null buffer is swapped for a local one so the appends below do not throw; the header
		// text then stays inside this call.
		if (buffer == null)
			buffer = new StringBuffer();
		// At least one line is enforced, so 0 becomes a single newline, but only when
		// isImprimirLinhasAntes is true.
		if (linhasAntes <= 0)
			linhasAntes = 1; 
		if (isImprimirLinhasAntes)
			for (int i = 0; i < linhasAntes; i++)
				buffer.append("\n");

		if (!Validate.isNullOrEmpty(org.getNomeFantasia()))
			buffer.append(org.getNomeFantasia().trim() + "\n");
		// CEP, phone and city are only printed on the address line, so none of them appear when
		// the address is empty.
		if (!Validate.isNullOrEmpty(org.getEndereco())) {
			buffer.append(org.getEndereco());
			if (!Validate.isNullOrEmpty(org.getCep()))
				buffer.append(", CEP: " + org.getCep());
			if (!Validate.isNullOrEmpty(org.getEnderecoFone()))
				buffer.append(", Telefone: " + org.getEnderecoFone());	
			if (!Validate.isNullOrEmpty(org.getCidade()))
				buffer.append(" - " + org.getCidade());
			buffer.append("\n");
		}
		if (!Validate.isNullOrEmpty(org.getCnpj()))
			buffer.append("CNPJ: " + org.getCnpj() + "\n");
		// Three layouts: IE and IM on one line, IE alone, or IM alone. When both are empty no line
		// is written.
		if (!Validate.isNullOrEmpty(org.getInscricao())) {
			buffer.append("IE: " + org.getInscricao());
			if (!Validate.isNullOrEmpty(org.getInscricaoMunicipal()))
				buffer.append(" IM: " + org.getInscricaoMunicipal() + "\n");
			else
				buffer.append("\n");
		} else if (!Validate.isNullOrEmpty(org.getInscricaoMunicipal()))
			buffer.append("IM: " + org.getInscricaoMunicipal() + "\n");
		buffer.append("-----------------------------------\n");
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
		// The print time comes from the clock, not from the transaction. String.valueOf turns a
		// null code into the text "null".
		buffer.append(sdf.format(Calendar.getInstance().getTime()) + "            COD:"
				+ String.valueOf(codigoRecibo));
	}
	
	
}

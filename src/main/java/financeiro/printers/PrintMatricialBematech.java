/*
 * Builds plain-text print jobs for a matrix receipt printer. The jobs are a payment receipt with
 * optional extra copies, two cash-closing reports, an authentication strip for a batch of payments
 * and a detailed receipt grouped by transaction. Each public builder appends to a StringBuffer in
 * the same order: a header from the inherited getCabecalhoOrganizacao, then the body, then
 * trailing blank lines taken from the user configuration. It returns the text after echoing it to
 * standard output. Records are loaded through an ObjectManager from FacadeFactoryLocal, and each
 * builder returns an empty string after a caught exception. Amounts are formatted with two fixed
 * decimal places.
 */
package financeiro.printers;

import base.beansutils.ValorExtenso;
import base.manager.local.FacadeFactoryLocal;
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

import java.rmi.RemoteException;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import jdaap.gui.components.data.DateUtil;
import jdaap.gui.components.label.LabelBematech;

import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;

public class PrintMatricialBematech extends PrinterMatricialDefaultFinanceiro {
	
	
	/**
	 * The builders read header and footer spacing through this method, so a subclass can supply
	 * other spacing by overriding it. The number of copies is still read straight from Session.
	 */
	protected ConfiguracaoUsuario getConfiguracaoUsuario() {
		return Session.getConfigUsuario();
	}

	/**
	 * Renders the body shared by the first receipt and every extra copy: due date, payer, amount
	 * in figures and in words, the reference month and year of the due date, and the receipt
	 * timestamp. The org argument is not read. getValorRecebido must be non-null because
	 * doubleValue is called on it.
	 */
	private StringBuffer getDetalhe(TransacaoRecebimento tr, Org org) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("\nVencimento:"+new SimpleDateFormat("dd/MM/yyyy").format(tr.get_dataVencimentoTransacao()));
		buffer.append("\nNome:"+tr.get_pagador());
		// Minimum and maximum fraction digits are both fixed at two, so 1500.5 prints with two
		// decimals, as 1.500,50 in a locale with comma decimals. Grouping and separators follow
		// the JVM default locale.
		NumberFormat formatador = NumberFormat.getNumberInstance();
		formatador.setMaximumFractionDigits(2);
		formatador.setMinimumFractionDigits(2);
		buffer.append("\nValor: R$"+formatador.format(tr.getValorRecebido().doubleValue()));
		buffer.append("\n"+(new ValorExtenso(tr.getValorRecebido().doubleValue())).toString());
		buffer.append("\n___________________________________\n");
		// The reference period comes from the due date, not the receipt date: a due date in March
		// prints as 03 followed by its four-digit year.
		buffer.append("\nReferente ao pagamento por conta "+getLabelOrigemTransacao(tr.get_origemTransacao())+" de "+new SimpleDateFormat("MM").format(tr.get_dataVencimentoTransacao())+"/"+new SimpleDateFormat("yyyy").format(tr.get_dataVencimentoTransacao()));
		buffer.append("\nData do Recebimento: "+new SimpleDateFormat("dd/MM/yyyy HH:mm").format(tr.getDataRecebimento()));
		buffer.append("\n___________________________________\n");
		return buffer;
	}

	@Override
	public String getReciboToPrint(TransacaoRecebimento tr) {
		try {
			// Reloads the organization by primary key from the session's org id, so the header is
			// built from the stored record rather than from the session object.
			ObjectManager om = FacadeFactoryLocal.<ObjectManager>newInstance(ObjectManager.class);
			Org org = new Org();
			org.setId_org(Session.getOrganizacao().getId_org());
			org = om.findByPrimaryKey(org, Session.getUsuario());
			
			StringBuffer buffer = new StringBuffer();
			buffer.append("\n\n");
			// The receipt id is passed as the identifier printed in the header, after the
			// configured number of lines before the header.
			this.getCabecalhoOrganizacao(org, tr.getIdTransacaoRecebimento(), buffer, getConfiguracaoUsuario().getLinhasAntesCabecalho());
			buffer.append("\n\nRECIBO");
			buffer.append(getDetalhe(tr, org).toString());
			
			ConfiguracaoUsuario config = Session.getConfigUsuario();
			// A null copy count means one copy. Zero or negative counts also print only the first
			// receipt, because the loop below runs only while copias is greater than 1.
			Integer copias = config.getNumeroCopiasRecibo() == null ? 1 : config.getNumeroCopiasRecibo();
			
			// Each extra copy adds a separator, the paper-cut text from getStringCortePapel, the
			// header through the overload with false, the label and the same body. With copias = 3
			// the loop runs twice, giving three receipts, and both extras are labelled SEGUNDA
			// VIA.
			while(copias>1) {
				buffer.append("-----------------------------------\n");
				buffer.append(this.getStringCortePapel());
				this.getCabecalhoOrganizacao(org, tr.getIdTransacaoRecebimento(), buffer, getConfiguracaoUsuario().getLinhasAntesCabecalho(), false);
				buffer.append("\nSEGUNDA VIA\n");
				buffer.append(getDetalhe(tr, org).toString());
				copias--;
			}
			
			// A null, zero or negative footer setting falls back to one line, so the text always
			// ends with at least one newline. A setting of 3 appends three newlines.
			int linhasDepois = 1;
			if(getConfiguracaoUsuario().getLinhasDepoisRodape() !=null) linhasDepois = getConfiguracaoUsuario().getLinhasDepoisRodape();
			if(linhasDepois<=0) linhasDepois = 1;
			for(int i = 0;i<linhasDepois;i++) {
				buffer.append("\n");
			}
			System.out.println(buffer.toString());
			return buffer.toString();
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (GenericException e) {
			e.printStackTrace();
		}
		// Reached only after a RemoteException or GenericException from the lookup or the header,
		// so callers get an empty string instead of an exception.
		return "";
	} 
	
	
	/**
	 * Centers original in a field of size characters, with half the slack on each side and any odd
	 * space on the right. Example: "ABC" with size 8 has slack 5 and div 2, giving two spaces,
	 * ABC, two spaces and one extra space, 8 characters in all. Strings of at least size
	 * characters are cut to their first size characters.
	 */
	public String getStringComEspaco(String original, int size) {
		if(original.length()>= size) {
			return original.substring(0, size);
		}
		StringBuffer buf = new StringBuffer();
		
		int div = (size-original.length())/2;
		for (int i = 0;i<div;i++) {
			buf.append(" ");
		}
		
		buf.append(original);
		
		for (int i = 0;i<div;i++) {
			buf.append(" ");
		}
		
		if((size-original.length())%2 != 0) {
			buf.append(" ");
		}
		return buf.toString();
	}
	
	/**
	 * Gera uma String Para topo da impressao
	 */
	public String getUnderLineTopDown() {
		// The row has CARACTER_SIZE + 2 underscores followed by a newline.
		StringBuffer buf = new StringBuffer();
		for (int i = 0;i<(CARACTER_SIZE+2);i++) {
			buf.append("_");
		}
		buf.append("\n");
		return buf.toString();
	}

	/**
	 * Splits once at SIZE: the first SIZE characters, then a newline and a tab, then all the rest,
	 * so a remainder longer than SIZE stays on a single line. A line exactly SIZE long still gets
	 * the newline and tab, with nothing after them.
	 */
	private static String getStringQuebraLinha(String linha) {
		if(linha.length()>=SIZE) {
			String temp = linha.substring(0, SIZE);
			temp+="\n\t"+linha.substring(SIZE,linha.length());
			return temp;
		}else {
			return linha;
		}
	}
	
	/**
	 * Prints the totals that CaixaConta already holds and computes none of its own. Deposits,
	 * withdrawals, entries and exits each show cash, cheque and card amounts and a total, between
	 * the initial and final balances. Any exception, such as a null amount, makes the whole result
	 * an empty string.
	 */
	@Override
	 public String getReciboFechamentoCaixaToPrint(CaixaConta resumo,Org org, Usuario usuario) {
		StringBuffer buffer = new StringBuffer();
		NumberFormat formatador = NumberFormat.getNumberInstance();
		formatador.setMaximumFractionDigits(2);
		formatador.setMinimumFractionDigits(2);
		try {
				ObjectManager om = FacadeFactoryLocal.<ObjectManager>newInstance(ObjectManager.class);
				 AgenciaConta ac = new AgenciaConta();
				ac.setIdAgenciaConta(resumo.getIdAgenciaConta());
				ac = om.findByPrimaryKey(ac, Session.getUsuario());
				buffer.append("\n\n");
				// The cash account id, not a receipt id, is passed as the header identifier.
				this.getCabecalhoOrganizacao(org, resumo.getIdAgenciaConta(),buffer, getConfiguracaoUsuario().getLinhasAntesCabecalho());
				buffer.append("\n\n COMPROVANTE DE FECHAMENTO CAIXA \n\n");
				buffer.append(" Caixa: "+resumo.get_agenciaConta()+"\n");
				// The opening date is the previous closing date, or today when there is none. The
				// closing date prints a dashed placeholder while the cash is still open.
				buffer.append(" Abert.: "+ new SimpleDateFormat("dd/MM/yyyy").format(resumo.get_dataFechamentoAnterior() !=null ? resumo.get_dataFechamentoAnterior() : DateUtil.getCurrentDate())+"   ");
				buffer.append(" Fech.: "+(resumo.getDataFechamento() !=null ? new SimpleDateFormat("dd/MM/yyyy").format( resumo.getDataFechamento()) : "--/--/----" )+"\n");
				buffer.append(" -------------------------------------------- \n");
				
				buffer.append("        ==  (=)SALDO INICIAL ==\n");
				buffer.append("          => R$"+formatador.format(resumo.getTotalSaldoAnterior().doubleValue())+"\n\n");
			
				buffer.append("        ==  (+)DEPOSITOS     ==\n");
				buffer.append(" DINHEIRO    R$"+formatador.format(resumo.getDepositos().doubleValue())+"\n");
				buffer.append(" CHEQUE      R$"+formatador.format(resumo.getChequeDepositos().doubleValue())+"\n");
				buffer.append(" CARTAO      R$"+formatador.format(resumo.getCartaoDepositos().doubleValue())+"\n");
				buffer.append("          => R$"+formatador.format(resumo.getTotalDepositos().doubleValue())+"\n\n");
				
				buffer.append("        ==  (-)SAQUES        ==\n");
				buffer.append(" DINHEIRO    R$"+formatador.format(resumo.getSaques().doubleValue())+"\n");
				buffer.append(" CHEQUE      R$"+formatador.format(resumo.getChequeSaques().doubleValue())+"\n");
				buffer.append(" CARTAO      R$"+formatador.format(resumo.getCartaoSaques().doubleValue())+"\n");
				buffer.append("          => R$"+formatador.format(resumo.getTotalSaques())+"\n\n");
		
				buffer.append("        ==  (+)ENTRADAS      ==\n");
				buffer.append(" DINHEIRO    R$"+formatador.format(resumo.getEntradas().doubleValue())+"\n");
				buffer.append(" CHEQUE      R$"+formatador.format(resumo.getChequeEntradas().doubleValue())+"\n");
				buffer.append(" CARTAO      R$"+formatador.format(resumo.getCartaoEntradas().doubleValue())+"\n");
				buffer.append("          => R$"+formatador.format(resumo.getTotalEntradas().doubleValue())+"\n\n");
		
				buffer.append("        ==  (-)SAIDAS        ==\n");
				buffer.append(" DINHEIRO    R$"+formatador.format(resumo.getSaidas().doubleValue())+"\n");
				buffer.append(" CHEQUE      R$"+formatador.format(resumo.getChequeSaidas().doubleValue())+"\n");
				buffer.append(" CARTAO      R$"+formatador.format(resumo.getCartaoSaidas().doubleValue())+"\n");
				buffer.append("          => R$"+formatador.format(resumo.getTotalSaidas().doubleValue())+"\n\n");
		
				buffer.append("        ==  (=)SALDO FINAL   ==\n");
				buffer.append("          => R$"+formatador.format(resumo.getTotalSaldoFinal().doubleValue())+"\n");
				buffer.append(" -------------------------------------------- \n");
				
				int linhasDepois = 1;
				if(getConfiguracaoUsuario().getLinhasDepoisRodape() !=null) linhasDepois = getConfiguracaoUsuario().getLinhasDepoisRodape();
				if(linhasDepois<=0) linhasDepois = 1;
				for(int i = 0;i<linhasDepois;i++) {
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
	 * Builds the closing report by movement type, with one line per Movimentacao in each of the
	 * entries, exits and balance sections, and a running total after each section. An empty list
	 * prints the three headings with zero totals.
	 */
	@Override
	public String getReciboFechamentoCaixaPorTipoMovimentacaoToPrint(ArrayList<Movimentacao> movimentacao, AgenciaConta caixa, Date dataUltimoFechamento, Date dataFechamento, Org org, Usuario usuario) {
		StringBuffer buffer = new StringBuffer();
		NumberFormat formatador = NumberFormat.getNumberInstance();
		formatador.setMaximumFractionDigits(2);
		formatador.setMinimumFractionDigits(2);
		try {
				buffer.append("\n\n");
				this.getCabecalhoOrganizacao(org, org.getId_org(),buffer, getConfiguracaoUsuario().getLinhasAntesCabecalho());
				buffer.append("\n\n COMPROVANTE DE FECHAMENTO CAIXA \n");
				buffer.append("        POR TIPO MOVIMENTACAO      \n\n");
				buffer.append(" Caixa: "+caixa.getNome()+"\n");
				buffer.append(" Abert.: "+ new SimpleDateFormat("dd/MM/yyyy").format(dataUltimoFechamento != null ? dataUltimoFechamento : DateUtil.getCurrentDate())+"   ");
				buffer.append(" Fech.: "+(dataFechamento !=null ? new SimpleDateFormat("dd/MM/yyyy").format( dataFechamento) : "--/--/----" )+"\n");
				buffer.append(" -------------------------------------------- \n");
				
				// The accent-stripped type is left-justified in 20 columns and followed by the
				// amount. Longer type names are not cut and push the amount to the right. The
				// newline travels inside the second argument.
				String format = "%-20s%s";
				Double total = 0.0;
				
				buffer.append("        ==  (+)ENTRADAS     ==\n");
				for (Movimentacao mv :movimentacao) {
					buffer.append(String.format(format, StringUtil.removeAcentos(mv.getTipo()), "R$ "+formatador.format(mv.getValorEntradas())+"\n"));
					total = total + mv.getValorEntradas();
				}
				buffer.append("          => R$"+formatador.format(total.doubleValue())+"\n\n");
				// total is reused by all three sections, so it must be reset after each printed
				// sum, or each section would carry the previous sums.
				total = 0.0;
				
				buffer.append("        ==  (-)SAIDAS     ==\n");
				for (Movimentacao mv :movimentacao) {
					buffer.append(String.format(format, StringUtil.removeAcentos(mv.getTipo()), "R$ "+formatador.format(mv.getValorSaidas())+"\n"));
					total = total + mv.getValorSaidas();
				}
				buffer.append("          => R$"+formatador.format(total.doubleValue())+"\n\n");
				total = 0.0;
				
				
				// The balance section sums each movement's getValor as given; it does not
				// recompute entries minus exits.
				buffer.append("        ==  (=)SALDO     ==\n");
				for (Movimentacao mv :movimentacao) {
					buffer.append(String.format(format, StringUtil.removeAcentos(mv.getTipo()), "R$ "+formatador.format(mv.getValor())+"\n"));
					total = total + mv.getValor();
				}
				buffer.append("          => R$"+formatador.format(total.doubleValue())+"\n\n");
				buffer.append(" -------------------------------------------- \n");
		
				int linhasDepois = 1;
				if(getConfiguracaoUsuario().getLinhasDepoisRodape() !=null) linhasDepois = getConfiguracaoUsuario().getLinhasDepoisRodape();
				if(linhasDepois<=0) linhasDepois = 1;
				for(int i = 0;i<linhasDepois;i++) {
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
	 * Builds the authentication strip with one line per payment: the org short name, the receipt
	 * time with seconds, the boleto number if any, the amount and the receipt id. Every line must
	 * sit between the opening byte sequence and the closing one appended after the loop.
	 */
	@Override
	public String getAutenticacaoRecebimentos(ArrayList<TransacaoRecebimento> recebimentos, Org org, Usuario usuario) {
		try {
			ObjectManager om = FacadeFactoryLocal.<ObjectManager>newInstance(ObjectManager.class);
			StringBuffer buffer = new StringBuffer();
			// Significa setar o bematech para indicar o autenticador
			buffer.append(new String(new byte[] { 27,126,1 }));
			for (TransacaoRecebimento recebimento : recebimentos) {
				
				BoletoTransacao bt = new BoletoTransacao();
				bt.setIdTransacao(recebimento.getIdTransacao());
				bt.setStatus("RECEBIDO");
				// Looks for boletos of this transaction with status RECEBIDO and prints the id of
				// the first match. With no match the field is empty, which leaves two spaces in a
				// row.
				ArrayList<BoletoTransacao> boletos = om.findByOthersFields(bt, usuario);
				String numeroBoleto = "";
				if(Validate.isNotEmpty(boletos)) {
					numeroBoleto = boletos.get(0).getIdBoleto().toString();
				}
				
				NumberFormat formatador = NumberFormat.getNumberInstance();
				formatador.setMaximumFractionDigits(2);
				formatador.setMinimumFractionDigits(2);
				// A null or empty short name becomes "", so the line then starts with a space.
				String nomeReduzidoOrganizacao = !Validate.isNullOrEmpty(org.getNomeReduzido()) ? org.getNomeReduzido() : "";
				String dataHoraRecebimento = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(recebimento.getDataRecebimento());
				String valorRecebido = formatador.format(recebimento.getValorRecebido().doubleValue());
				String codigoRecebimento = recebimento.getIdTransacaoRecebimento().toString();
				buffer.append(nomeReduzidoOrganizacao+" "+dataHoraRecebimento+"  "+ numeroBoleto +" R$ "+valorRecebido+" "+ codigoRecebimento+"\n");
			
			}
			// The closing sequence differs from the opening one only in its last byte and has to
			// come after all payment lines.
			buffer.append(new String(new byte[] { 27,126,0 }));
			
			System.out.println(buffer.toString());
			return buffer.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return "";
	}
	
	/**
	 * The header and payer name come from the first transaction, so an empty list throws
	 * IndexOutOfBoundsException. That exception is not caught here and reaches the caller.
	 */
	@Override
	public String getReciboDetalhadoToPrint(ArrayList<Transacao> transacoes, Org org) {
		try {
			ObjectManager om = FacadeFactoryLocal.<ObjectManager>newInstance(ObjectManager.class);
			StringBuffer buffer = new StringBuffer();
			getCabecalhoOrganizacao(org, transacoes.get(0).getIdTransacao(), buffer, getConfiguracaoUsuario().getLinhasAntesCabecalho());
			buffer.append("\nNome:"+transacoes.get(0).get_pagador());
			buffer.append("\n         "+LabelBematech.bold(" RECIBO DETALHADO DE PGTOS ").getText());
			
			for (Transacao transacao : transacoes) {
				RecebimentosRecibo tr = new RecebimentosRecibo();
				tr.setIdTransacao(transacao.getIdTransacao());
				// Loads the payment rows of each transaction with a null user. A transaction
				// without payments is skipped entirely, including its items.
				ArrayList<RecebimentosRecibo> recebimentos = om.findByOthersFields(tr, null);
				
				if(Validate.isEmpty(recebimentos)) {
					continue;
				}
				buffer.append("\nVenc.:"+new SimpleDateFormat("dd/MM/yyyy").format(transacao.getDataVencimento())+" "+LabelBematech.bold(" ITENS ").getText());
				buffer.append(detalhamentoItensTransacao(transacao, recebimentos, om).toString());
				
				buffer.append(LabelBematech.bold(" PAGAMENTOS ").getText());
				buffer.append(detalhamentoRecebimentosTransacao(transacao, recebimentos, om).toString());
				
				// Observations are read only from the first payment row of each transaction.
				if(!Validate.isNullOrEmpty(recebimentos.get(0).getObservacoes())) {
					buffer.append("\n"+LabelBematech.bold("Observacoes").getText());
					buffer.append(""+recebimentos.get(0).getObservacoes());
				}
			}
			
			ConfiguracaoUsuario config = Session.getConfigUsuario();
			Integer copias = config.getNumeroCopiasRecibo() == null ? 1 : config.getNumeroCopiasRecibo();
			
			// Extra copies are copias - 1 copies of the text built so far, preceded by a single
			// separator and label. With copias = 3 the label appears once and is followed by two
			// full copies.
			StringBuffer segundasVias = new StringBuffer();
			if(Validate.gt(copias, 1)) {
				segundasVias.append("\n-----------------------------------\n");
				segundasVias.append("SEGUNDA VIA\n");
			}
			while(copias>1) {
				segundasVias.append(buffer.toString());
				copias--;
			}
			// segundasVias is appended only after the loop, so each copy is taken from the buffer
			// before any copy was added to it.
			buffer.append(segundasVias.toString());
			
			// Trailing blank lines are appended once, after all copies.
			int linhasDepois = 1;
			if(getConfiguracaoUsuario().getLinhasDepoisRodape() !=null) linhasDepois = getConfiguracaoUsuario().getLinhasDepoisRodape();
			if(linhasDepois<=0) linhasDepois = 1;
			for(int i = 0;i<linhasDepois;i++) {
				buffer.append("\n");
			}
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
	 * Lists the items of one transaction and sums charges and discounts over all of its payment
	 * rows. It then prints the subtotal, prints charges and discounts only when they are positive,
	 * and ends with subtotal plus charges minus discounts. Example: items of 100 and 50 with 5 in
	 * charges and 10 in discounts give a subtotal of 150,00 and a total of 145,00.
	 */
	private String detalhamentoItensTransacao(Transacao t, ArrayList<RecebimentosRecibo> recebimentos, ObjectManager om) {
		try {
			StringBuffer buffer = new StringBuffer(); 
			TransacaoPlanoConta ti = new TransacaoPlanoConta();
			ti.setIdTransacao(t.getIdTransacao());
			ArrayList<TransacaoPlanoConta> itens =  om.findByOthersFields(ti, null);
			NumberFormat formatador = NumberFormat.getNumberInstance();
			formatador.setMaximumFractionDigits(2);
			formatador.setMinimumFractionDigits(2);
			
			Double encargos = 0.0;
			Double descontos = 0.0;
			for (RecebimentosRecibo r: recebimentos) {
				encargos +=r.getValorEncargos();
				descontos +=r.getValorDescontos();
			}
			Double total = 0.0;
			String format = "%-28s%s";
			buffer.append("\n");
			buffer.append("Descricao             Valor Item (R$)");
			for (TransacaoPlanoConta item : itens) {
				// A description longer than 25 characters is split at its midpoint into two lines,
				// and only the second line carries the value. A 30-character description gives two
				// parts of 15. The leading newline sits inside the padded field, so it takes one
				// of the 28 columns.
				if(item.getDescricaoPlanoConta().length() > 25) {
					int mid = item.getDescricaoPlanoConta().length() / 2; //get the middle of the String
					String[] parts = {item.getDescricaoPlanoConta().substring(0, mid),item.getDescricaoPlanoConta().substring(mid)};
					
					buffer.append(String.format(format, "\n"+StringUtil.removeAcentos((parts[0])), ""));
					buffer.append(String.format(format, "\n"+StringUtil.removeAcentos((parts[1])), StringUtil.lpad(formatador.format(item.getValor()),10, ' ')+""));
				}else {
					buffer.append(String.format(format, "\n"+StringUtil.removeAcentos((item.getDescricaoPlanoConta())), StringUtil.lpad(formatador.format(item.getValor()),10, ' ')+""));
				}
				total+=item.getValor();
			}
			
			// lpad right-aligns each value in 10 columns so the amounts line up under the header.
			buffer.append(String.format(format, "\nSUBTOTAL:", ""+StringUtil.lpad(formatador.format(total.doubleValue()),10, ' ')+"")+"");
			if(encargos > 0) buffer.append(String.format(format, "\nENCARGOS:", ""+StringUtil.lpad(formatador.format(encargos.doubleValue()),10, ' ')+"")+"");
			if(descontos > 0) buffer.append(String.format(format, "\nDESCONTOS:", ""+StringUtil.lpad(formatador.format(descontos.doubleValue()),10, ' ')+"")+"");
			total +=encargos;
			total -=descontos;
			
			// The TOTAL line uses one column more than the other rows of this table.
			format = "%-29s%s";
			buffer.append(String.format(format, "\n"+LabelBematech.bold(" TOTAL: ").getText(), StringUtil.lpad(formatador.format(total.doubleValue()),10, ' ')+"")+"\n");
		
			return buffer.toString();
		} catch (Exception e) {
			// On any failure the item section comes back as an empty string, and the receipt goes
			// on without it.
			e.printStackTrace();
		}
		return "";
	}
	
	/**
	 * Lists payments under date headings, with the description padded to 25 columns and the amount
	 * right-aligned in 12. A heading is printed whenever a row's day, compared without the time,
	 * differs from the last heading.
	 */
	private String detalhamentoRecebimentosTransacao(Transacao t, ArrayList<RecebimentosRecibo> recebimentos, ObjectManager om) {
		try {
			StringBuffer buffer = new StringBuffer();
			String format = "%-25s%s";
			NumberFormat formatador = NumberFormat.getNumberInstance();
			formatador.setMaximumFractionDigits(2);
			formatador.setMinimumFractionDigits(2);
			
			Date data = null;
			for (RecebimentosRecibo r : recebimentos) {
				// Each row is compared only with the last heading's date, so one heading per day
				// needs rows ordered by date. Interleaved dates repeat headings.
				if(data==null || DateUtil.compareOnlyDates(data, DateUtil.convertTimestampToDate(r.getDataRecebimento()))!=0) {
					data = DateUtil.convertTimestampToDate(r.getDataRecebimento());
					buffer.append("\nData:"+new SimpleDateFormat("dd/MM/yyyy").format(data)+"\n");
				}
				buffer.append(String.format(format, ""+StringUtil.removeAcentos(r.getDescricao()), ""+StringUtil.lpad(formatador.format(r.getValorRecebido()),12, ' ')+"")+ "\n");
			}
			// CHEQUES
			if(!Validate.isNullOrEmpty(recebimentos.get(0).getCheques())) {
				buffer.append("\n"+LabelBematech.italic("CHEQUES").getText());
				buffer.append("\n");
				buffer.append("Serie/Numero/Titular\n");
				// Cheque text is taken from the first payment row, and each hyphen in it becomes a
				// line break under the Serie/Numero/Titular heading.
				buffer.append(recebimentos.get(0).getCheques().replaceAll("-", "\n"));
			}
			
			return buffer.toString();
		} catch (Exception e) {
			// On failure the payment section comes back as an empty string.
			e.printStackTrace();
		}
		return "";
	}
}

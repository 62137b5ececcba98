/*
 * Defines the receipt-building operations that each financial dot-matrix layout must supply, on
 * top of PrinterMatricialDefault. It also shares one helper, getLabelOrigemTransacao, that turns a
 * transaction origin code into the Portuguese phrase used in receipt text.
 */
package financeiro.printers;

import base.persistencia.tables.permissoes.Org;
import base.persistencia.tables.permissoes.Usuario;
import base.printers.PrinterMatricialDefault;

import financeiro.beansutils.Movimentacao;
import financeiro.persistencia.tables.AgenciaConta;
import financeiro.persistencia.tables.CaixaConta;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.TransacaoRecebimento;

import java.util.ArrayList;
import java.util.Date;

public abstract class PrinterMatricialDefaultFinanceiro extends PrinterMatricialDefault {

	/**
	 * Implementations return the full printable text of one payment receipt.
	 */
	public abstract String getReciboToPrint(TransacaoRecebimento tr); 

	public abstract String getReciboDetalhadoToPrint(ArrayList<Transacao> transacoes, Org org);

	public abstract String getReciboFechamentoCaixaToPrint(CaixaConta resumo, Org org, Usuario usuario);

	public abstract String getReciboFechamentoCaixaPorTipoMovimentacaoToPrint(ArrayList<Movimentacao> movimentacao, AgenciaConta caixa, Date dataUltimoFechamento, Date dataFechamento, Org org, Usuario usuario);

	public abstract String getAutenticacaoRecebimentos(ArrayList<TransacaoRecebimento> recebimentos, Org org, Usuario usuario);
	
	/**
	 * Checks are made in sequence, and the first match wins. REEMBOLSAR and REEMBOLSO share the
	 * label "de reembolso". Any unmatched origin, null included, falls through to "de
	 * outros/diversos", which is also OUTROS's label.
	 */
	protected String getLabelOrigemTransacao(String origem) {
		
		if (Transacao.ACORDO.equals(origem)) {
			return "do acordo";
		} 
			
		if (Transacao.CHEQUE.equals(origem)) {
			return "do cheque";
		} 
			
		if ("CONVENIO_RETROATIVO".equals(origem)) {
			return "do convênio";
		} 
			
		if (Transacao.CREDITO.equals(origem)) {
			return "do crédito";
		} 
			
		if ("INSCRICAO_VESTIBULAR".equals(origem)) {
			return "da inscrição processo seletivo";
		} 
			
		if (Transacao.MENSALIDADE.equals(origem)) {
			return "da mensalidade";
		} 
			
		if ("MULTA_BIBLIOTECA".equals(origem)) {
			return "da multa da biblioteca";
		} 
			

		if (Transacao.OUTROS.equals(origem)) {
			return "de outros/diversos";
		} 
			

		if ("PARCELA".equals(origem)) {
			return "da parcela";
		} 
			

		if (Transacao.REEMBOLSAR.equals(origem)) {
			return "de reembolso";
		} 
			

		if (Transacao.REEMBOLSO.equals(origem)) {
			return "de reembolso";
		} 
			

		if (Transacao.REEMBOLSO_CONVENIO.equals(origem)) {
			return "de reembolso de convênio";
		} 
			

		if (Transacao.UNIFICACAO.equals(origem)) {
			return "de unificação";
		} 
			return "de outros/diversos";
	}
 
	
}

/*
 * Holds one Transacao together with its related item, charge, discount, receipt, boleto, write-off
 * and referenced-transaction records, so they can be passed around as one object. Every list
 * starts empty, and each getter hands back the list itself, so callers can fill it in place with
 * add. A setter swaps the whole list for the one passed in, which the getter then returns as is,
 * null included.
 */
package financeiro.persistencia.tables;

import java.util.ArrayList;

import swa.persistency.beans.Base;

public class TransacaoDetalhe extends Base {

	/**
	 * Set by the constructor. It may be replaced later through setTransacao, and the lists below
	 * are not checked against it.
	 */
	private Transacao	transacao;
	/**
	 * These lists are created with the object, so a new detail returns empty lists, not null,
	 * until a setter replaces one.
	 */
	private ArrayList<TransacaoItem>			itens		= new ArrayList<TransacaoItem>();
	private ArrayList<TransacaoEncargo>			encargos	= new ArrayList<TransacaoEncargo>();
	private ArrayList<TransacaoDesconto>		descontos	= new ArrayList<TransacaoDesconto>();
	private ArrayList<TransacaoRecebimento>		recebimentos= new ArrayList<TransacaoRecebimento>();
	private ArrayList<Boleto>					boletos		= new ArrayList<Boleto>();
	private ArrayList<TransacaoBaixa>			baixas		= new ArrayList<TransacaoBaixa>();
	private ArrayList<TransacaoReferenciada>	referencias	= new ArrayList<TransacaoReferenciada>();
	
	/**
	 * Only the transaction is taken here; each related list has to be filled or set afterwards.
	 */
	public TransacaoDetalhe(Transacao transacao){
		this.transacao = transacao;
	}
	
	public Transacao getTransacao() {
		return transacao;
	}

	public void setTransacao(Transacao transacao) {
		this.transacao = transacao;
	}

	public ArrayList<TransacaoItem> getItens() {
		return itens;
	}

	/**
	 * Stores the caller's list by reference, so later changes made through either handle show up
	 * in both.
	 */
	public void setItens(ArrayList<TransacaoItem> itens) {
		this.itens = itens;
	}

	public ArrayList<TransacaoEncargo> getEncargos() {
		return encargos;
	}

	public void setEncargos(ArrayList<TransacaoEncargo> encargos) {
		this.encargos = encargos;
	}

	public ArrayList<TransacaoDesconto> getDescontos() {
		return descontos;
	}

	public void setDescontos(ArrayList<TransacaoDesconto> descontos) {
		this.descontos = descontos;
	}

	public ArrayList<TransacaoRecebimento> getRecebimentos() {
		return recebimentos;
	}

	public void setRecebimentos(ArrayList<TransacaoRecebimento> recebimentos) {
		this.recebimentos = recebimentos;
	}

	public ArrayList<Boleto> getBoletos() {
		return boletos;
	}

	public void setBoletos(ArrayList<Boleto> boletos) {
		this.boletos = boletos;
	}

	public ArrayList<TransacaoBaixa> getBaixas() {
		return baixas;
	}

	public void setBaixas(ArrayList<TransacaoBaixa> baixas) {
		this.baixas = baixas;
	}

	public ArrayList<TransacaoReferenciada> getReferencias() {
		return referencias;
	}

	public void setReferencias(ArrayList<TransacaoReferenciada> referencias) {
		this.referencias = referencias;
	}
	
}

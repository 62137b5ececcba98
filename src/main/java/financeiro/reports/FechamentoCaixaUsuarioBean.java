package financeiro.reports;

import financeiro.beansutils.Movimentacao;
import financeiro.persistencia.tables.CaixaConta;
import financeiro.persistencia.tables.Cheque;

import java.io.Serializable;
import java.util.ArrayList;

/**
 **NOTA :
 * Este Bean contém os dados de um único usuário.
 * O toArrayList devolve uma lista contendo apenas esta instância.
 */
public class FechamentoCaixaUsuarioBean implements Serializable 
{
	private static final long serialVersionUID = -2889070724060997585L;

	/* --- VARIABLES --- */
	private CaixaConta caixasConta;
	/**
	 * All list fields start null until set; the getters hand back the stored list itself, so
	 * changes made by a caller change this bean.
	 */
	private ArrayList<Movimentacao> movimentacao;
	private ArrayList<Movimentacao> movimentacaoCheque;
	private ArrayList<Movimentacao> movimentacaoCartao;
	private ArrayList<Movimentacao> tipoMovimentacao;
	private ArrayList<Cheque> cheques;
	private FechamentoCaixaUsuarioBean me;
	/**
	 * Defaults to false; only setTotal changes it.
	 */
	private boolean isTotal = false;

	/* --- CONSTRUCTOR --- */
	public FechamentoCaixaUsuarioBean() {
		// Starts as a reference to this same instance and stays so unless setMe repoints it; getMe
		// exposes it like any other field.
		this.me = this;
	}

	/* --- METHODS --- */

	/**
	 * @return the caixasConta
	 */
	public CaixaConta getCaixasConta() {
		return this.caixasConta;
	}

	/**
	 * @param caixasConta
	 *            the caixasConta to set
	 */
	public void setCaixasConta(CaixaConta caixasConta) {
		this.caixasConta = caixasConta;
	}

	/**
	 * @return the movimentacao
	 */
	public ArrayList<Movimentacao> getMovimentacao() {
		return this.movimentacao;
	}

	/**
	 * @param movimentacao
	 *            the movimentacao to set
	 */
	public void setMovimentacao(ArrayList<Movimentacao> movimentacao) {
		this.movimentacao = movimentacao;
	}

	/**
	 * @return the tipoMovimentacao
	 */
	public ArrayList<Movimentacao> getTipoMovimentacao() {
		return this.tipoMovimentacao;
	}

	/**
	 * @param tipoMovimentacao
	 *            the tipoMovimentacao to set
	 */
	public void setTipoMovimentacao(ArrayList<Movimentacao> tipoMovimentacao) {
		this.tipoMovimentacao = tipoMovimentacao;
	}

	/**
	 * @return the cheques
	 */
	public ArrayList<Cheque> getCheques() {
		return this.cheques;
	}

	/**
	 * @param cheque
	 *            the cheques to set
	 */
	public void setCheques(ArrayList<Cheque> cheque) {
		this.cheques = cheque;
	}

	/**
	 * @return the movimentacaoCheque
	 */
	public ArrayList<Movimentacao> getMovimentacaoCheque() {
		return movimentacaoCheque;
	}

	/**
	 * @param movimentacaoCheque
	 *            the movimentacaoCheque to set
	 */
	public void setMovimentacaoCheque(
			ArrayList<Movimentacao> movimentacaoCheque) {
		this.movimentacaoCheque = movimentacaoCheque;
	}

	public ArrayList<Movimentacao> getMovimentacaoCartao() {
		return this.movimentacaoCartao;
	}

	public void setMovimentacaoCartao(
			ArrayList<Movimentacao> movimentacaoCartao) {
		this.movimentacaoCartao = movimentacaoCartao;
	}

	/**
	 * @return the me
	 */
	public FechamentoCaixaUsuarioBean getMe() {
		return me;
	}

	/**
	 * @param me
	 *            the me to set
	 */
	public void setMe(FechamentoCaixaUsuarioBean me) {
		this.me = me;
	}

	/**
	 * @return the isTotal
	 */
	public boolean isTotal() {
		return isTotal;
	}

	/**
	 * @param isTotal
	 *            the isTotal to set
	 */
	public void setTotal(boolean isTotal) {
		this.isTotal = isTotal;
	}

	/**
	 * Each call builds a new one-element list holding only this instance, so the bean can be
	 * passed wherever a list of records is expected.
	 */
	public ArrayList toArrayList() {
		ArrayList al = new ArrayList();
		al.add(this);
		return al;
	}

}

package financeiro.persistencia.tables;

import java.sql.Date;

import swa.persistency.beans.Base;

public class AcordoFinanceiroHonorarioItem extends Base {
	private static final long serialVersionUID = -4838649827185457860L;
	private Integer idAcordoFinanceiroItem;
	private Double valor;
	private Date dataVencimento;
	private Double valorInicial;
	/**
	 * Starts false, so an item counts as a down payment only after setEntrada(true).
	 */
	private boolean entrada = false;
	/**
	 * Stays null until setTransacao is called. The getter returns the same object that was set.
	 */
	private Transacao transacao;
	
	/**
	 * @return the idAcordoFinanceiroItem
	 */
	public Integer getIdAcordoFinanceiroItem() {
		return idAcordoFinanceiroItem;
	}
	/**
	 * @param idAcordoFinanceiroItem the idAcordoFinanceiroItem to set
	 */
	public void setIdAcordoFinanceiroItem(Integer idAcordoFinanceiroItem) {
		this.idAcordoFinanceiroItem = idAcordoFinanceiroItem;
	}
	/**
	 * @return the valor
	 */
	public Double getValor() {
		return valor;
	}
	/**
	 * @param valor the valor to set
	 */
	public void setValor(Double valor) {
		this.valor = valor;
	}
	/**
	 * @return the dataVencimento
	 */
	public Date getDataVencimento() {
		return dataVencimento;
	}
	/**
	 * @param dataVencimento the dataVencimento to set
	 */
	public void setDataVencimento(Date dataVencimento) {
		this.dataVencimento = dataVencimento;
	}
	/**
	 * @return the valorInicial
	 */
	public Double getValorInicial() {
		return valorInicial;
	}
	/**
	 * @param valorInicial the valorInicial to set
	 */
	public void setValorInicial(Double valorInicial) {
		this.valorInicial = valorInicial;
	}
	/**
	 * @return the entrada
	 */
	public boolean isEntrada() {
		return entrada;
	}
	/**
	 * @param entrada the entrada to set
	 */
	public void setEntrada(boolean entrada) {
		this.entrada = entrada;
	}
	/**
	 * @return the transacao
	 */
	public Transacao getTransacao() {
		return transacao;
	}
	/**
	 * @param transacao the transacao to set
	 */
	public void setTransacao(Transacao transacao) {
		this.transacao = transacao;
	}
}

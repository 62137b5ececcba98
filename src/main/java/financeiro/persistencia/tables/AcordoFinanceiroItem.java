package financeiro.persistencia.tables;

import java.sql.Date;

import swa.persistency.beans.Base;

public class AcordoFinanceiroItem extends Base {
	/**
	 * Serialization checks this value only against the same class, so
	 * AcordoFinanceiroHonorarioItem having the same number has no effect on it.
	 */
	private static final long serialVersionUID = -4838649827185457860L;
	private Integer idAcordoFinanceiroItem;
	private Double valor;
	/**
	 * Kept apart from valor. Nothing here adds one to the other or checks them against each other.
	 */
	private Double valorHonorario;
	private Date dataVencimento;
	private Double valorInicial;
	/**
	 * Starts false, so an item counts as a down payment only after setEntrada(true).
	 */
	private boolean entrada = false;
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
	/**
	 * @return the valorHonorario
	 */
	public Double getValorHonorario() {
		return valorHonorario;
	}
	/**
	 * @param valorHonorario the valorHonorario to set
	 */
	public void setValorHonorario(Double valorHonorario) {
		this.valorHonorario = valorHonorario;
	}
}

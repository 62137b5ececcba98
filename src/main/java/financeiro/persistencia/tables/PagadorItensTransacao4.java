/*
 * Holds one payer's data for a transaction, together with its transaction items, installments
 * (parcelas) and agreements, as a mutable bean implementing IPagadorItem. It can be filled from an
 * IPagador through populaPagador. That method copies identity and reference fields but leaves
 * valor, tipoCalculoPagador, dataValidade, idUnidadeFisica and the three lists untouched. All
 * three lists start empty, and the IPagadorItem accessors return the same fields as the getters,
 * including the stored validity date.
 */
package financeiro.persistencia.tables;

import base.persistencia.tables.financeiro.IPagador;

import java.sql.Date;
import java.util.ArrayList;

public class PagadorItensTransacao4 implements IPagadorItem{
	
	private Integer idPagador;
	private String tipoPagador;
	private String nome;
	private Double valor;  
	private String tipoCalculoPagador;
	private Integer idReferencia;
	private String tipoReferencia;
	private String descricao;
	private Integer idPagadorPrincipal;
	private Date dataValidade;
	private Integer idUnidadeFisica;
	
	/**
	 * Starts empty. The setter swaps in the caller's list, and the getter hands out that list
	 * itself, so edits made through it change this payer.
	 */
	private ArrayList<ITransacaoItem> itensTransacao = new ArrayList<ITransacaoItem>();
	/**
	 * Installments of this payer, held as Transacao records; empty by default rather than null.
	 */
	private ArrayList<Transacao> parcelas = new ArrayList<Transacao>();
	/**
	 * Empty by default; setConvenios replaces the list object rather than copying its contents.
	 */
	private ArrayList<IConvenioTransacao> convenios = new ArrayList<IConvenioTransacao>();
	
	public Integer getIdPagador() {
		return idPagador;
	}
	public void setIdPagador(Integer idPagador) {
		this.idPagador = idPagador;
	}
	public String getTipoPagador() {
		return tipoPagador;
	}
	public void setTipoPagador(String tipoPagador) {
		this.tipoPagador = tipoPagador;
	}
	public String getNome() {
		return nome;
	}
	public void setNome(String nome) {
		this.nome = nome;
	}
	public Double getValor() {
		return valor;
	}
	public void setValor(Double valor) {
		this.valor = valor;
	}
	public String getTipoCalculoPagador() {
		return tipoCalculoPagador;
	}
	public void setTipoCalculoPagador(String tipoCalculoPagador) {
		this.tipoCalculoPagador = tipoCalculoPagador;
	}
	@Override
	public Integer idPagador() {
		return idPagador;
	}
	@Override
	public String tipoPagador() {
		return tipoPagador;
	}
	@Override
	public Double valorPagador() {
		return valor;
	}
	@Override
	public String tipoCalculoPagador() {
		return tipoCalculoPagador;
	}
	@Override
	public String nome() {
		return nome;
	}
	public ArrayList<IConvenioTransacao> getConvenios() {
		return convenios;
	}
	public void setConvenios(ArrayList<IConvenioTransacao> convenios) {
		this.convenios = convenios;
	}
	public Integer getIdReferencia() {
		return idReferencia;
	}
	public void setIdReferencia(Integer idReferencia) {
		this.idReferencia = idReferencia;
	}
	public String getTipoReferencia() {
		return tipoReferencia;
	}
	public void setTipoReferencia(String tipoReferencia) {
		this.tipoReferencia = tipoReferencia;
	}
	@Override
	public String descricao() {
		return descricao;
	}
	@Override
	public Integer idReferencia() {
		return idReferencia;
	}
	@Override
	public String tipoReferencia() {
		return tipoReferencia;
	}
	public String getDescricao() {
		return descricao;
	}
	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}
	public Integer getIdPagadorPrincipal() {
		return idPagadorPrincipal;
	}
	public void setIdPagadorPrincipal(Integer idPagadorPrincipal) {
		this.idPagadorPrincipal = idPagadorPrincipal;
	}
	public ArrayList<Transacao> getParcelas() {
		return parcelas;
	}
	public void setParcelas(ArrayList<Transacao> parcelas) {
		this.parcelas = parcelas;
	}
	@Override
	public Integer idPagadorPrincipal() {
		return idPagadorPrincipal;
	}
	public ArrayList<ITransacaoItem> getItensTransacao() {
		return itensTransacao;
	}
	public void setItensTransacao(ArrayList<ITransacaoItem> itensTransacao) {
		this.itensTransacao = itensTransacao;
	}
	
	/**
	 * Copies identity, name, reference and description from the given payer; a null pagador fails
	 * on the first call. Because valor, tipoCalculoPagador, dataValidade and idUnidadeFisica are
	 * not touched, values set before or after this call are kept either way.
	 */
	public void populaPagador(IPagador pagador){
		setIdPagador(pagador.idPagador());
		setTipoPagador(pagador.tipoPagador());
		setNome(pagador.nome());
		setIdReferencia(pagador.idReferencia());
		setTipoReferencia(pagador.tipoReferencia());
		setDescricao(pagador.descricao());
		// Filled with the source's idPagador, not a separate principal id, so right after this
		// call both ids hold the same value until setIdPagadorPrincipal changes it.
		setIdPagadorPrincipal(pagador.idPagador());
	}
	public Date getDataValidade() {
		return dataValidade;
	}
	public void setDataValidade(Date dataValidade) {
		this.dataValidade = dataValidade;
	}
	/**
	 * Returns the stored date, which stays null unless setDataValidade was called, since
	 * populaPagador does not fill it.
	 */
	@Override
	public Date dataValidade() {
		return dataValidade;
	}
	public Integer getIdUnidadeFisica() {
		return idUnidadeFisica;
	}
	public void setIdUnidadeFisica(Integer idUnidadeFisica) {
		this.idUnidadeFisica = idUnidadeFisica;
	}
	@Override
	public Integer idUnidadeFisica() {
		return idUnidadeFisica;
	}	
}

/*
 * Holds one payer's data for a transaction as a plain mutable bean and exposes it through the
 * IPagadorItem accessors. Each of those accessors returns the same field as the matching getter.
 * Values go in through the setters and are read back either way, with nothing computed or checked
 * along the way. The itens list stays null until setItens is called, while convenios starts as an
 * empty list.
 */
package financeiro.persistencia.tables;

import java.sql.Date;
import java.util.ArrayList;

public class PagadorItensTransacao implements IPagadorItem{
	
	private Integer idPagador;
	private String tipoPagador;
	private String nome;
	/**
	 * Read by both getValor and valorPagador; as a boxed Double with no default it is null until
	 * set.
	 */
	private Double valor;  
	private String tipoCalculoPagador;
	private Integer idReferencia;
	private String tipoReferencia;
	private String descricao;
	private Integer idPagadorPrincipal;
	private Integer idUnidadeFisica;
	
	/**
	 * Left null until setItens is called, so callers of getItens must handle null.
	 */
	private ArrayList<ITransacaoItem> itens;
	/**
	 * Starts empty rather than null, so getConvenios can be iterated without a prior set;
	 * setConvenios replaces the whole list object.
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
	/**
	 * Returns the stored list itself, so changes the caller makes to it show up in this object.
	 */
	public ArrayList<ITransacaoItem> getItens() {
		return itens;
	}
	public void setItens(ArrayList<ITransacaoItem> itens) {
		this.itens = itens;
	}
	/**
	 * The interface accessors from here on read the same fields as the bean getters, so a setter
	 * call changes both views at once.
	 */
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
	@Override
	public Integer idPagadorPrincipal() {
		return idPagadorPrincipal;
	}
	public Integer getIdPagadorPrincipal() {
		return idPagadorPrincipal;
	}
	public void setIdPagadorPrincipal(Integer idPagadorPrincipal) {
		this.idPagadorPrincipal = idPagadorPrincipal;
	}
	/**
	 * This class keeps no validity date, so the interface method always answers null.
	 */
	@Override
	public Date dataValidade() {
		return null;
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

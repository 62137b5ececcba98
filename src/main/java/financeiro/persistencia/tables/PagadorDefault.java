/*
 * Holds one payer's ids, name, description, reference and physical unit as a mutable bean that
 * implements IPagador. Each value can be read in two ways, through a JavaBean getX method or
 * through the interface's bare-name method, and both read the same field. populaPagador fills this
 * object from any other IPagador through those bare-name methods.
 */
package financeiro.persistencia.tables;

import base.persistencia.tables.financeiro.IPagador;

public class PagadorDefault implements IPagador{

	private static final long serialVersionUID = -5017135357380084623L;
	private Integer idPagador;
	private String tipoPagador;
	private String nome;
	private String descricao;
	private Integer idReferencia;
	private String tipoReferencia;
	private Integer idUnidadeFisica;
	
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
	
	public String getDescricao() {
		return descricao;
	}
	
	public void setDescricao(String descricao) {
		this.descricao = descricao;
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
	
	/**
	 * The bare-name accessors return the same fields as the getters, so a value stored through a
	 * setX method is seen by both.
	 */
	public Integer idPagador() {
		return this.idPagador;
	}
	
	
	public String tipoPagador() {
		return this.tipoPagador;
	}
	
	public String nome() {
		return this.nome;
	}
	
	public String descricao() {
		return this.descricao;
	}
	
	public Integer idReferencia() {
		return this.idReferencia;
	}
	
	public String tipoReferencia() {
		return this.tipoReferencia;
	}
	
	/**
	 * Overwrites all seven fields from pag, including the physical-unit id. It reads only through
	 * interface accessors, so any IPagador implementation can be the source. pag must not be null,
	 * since it is dereferenced at once.
	 */
	public void populaPagador(IPagador pag) {
		this.idPagador = pag.idPagador();
		this.tipoPagador = pag.tipoPagador();
		this.nome = pag.nome();
		this.descricao = pag.descricao();
		this.idReferencia = pag.idReferencia();
		this.tipoReferencia = pag.tipoReferencia();
		this.idUnidadeFisica = pag.idUnidadeFisica();
	}

	@Override
	public Integer idUnidadeFisica() {
		return idUnidadeFisica;
	}

	public Integer getIdUnidadeFisica() {
		return idUnidadeFisica;
	}

	public void setIdUnidadeFisica(Integer idUnidadeFisica) {
		this.idUnidadeFisica = idUnidadeFisica;
	}
	
	
}

/*
 * Maps tb_guia_pagto_transacao, which ties a guia-pagto competencia and tipo to one row of
 * tb_transacao. Its four own columns are @Field members. Every underscore member is a @Lookup from
 * the joined transacao (t), its payer's perfil (pf) or the v_mes row (m), so these describe the
 * linked transacao rather than this table. Because every join is inner, the default query shows a
 * link only when its competencia, tipo, transacao and payer perfil exist and v_mes has a row for
 * the month of t.data_competencia.
 */
package financeiro.persistencia.tables.guia.pagamento;

import java.sql.Date;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * <p>Title: <AnnotationsNoPrincipal>Classe Modelo</p>
 * 
 * <p>Description: <AnnotationsNoPrincipal>Modelo de uma classe usando a framework de persistencia</p>
 * 
  */
@Table
( 
	value="tb_guia_pagto_transacao", 
	generator="gen_tb_guia_pagto_transacao", 
	excludeFields = ""
)
@QueryDefault
(
	alias="gtt", 
	//utilizar o from para definir joins e todos os tipos de select necessario
	//utilizar o seguinte padrao ( id001 inner join campo = qualquer coisa ), 
	//nao usar outro padrao para comentario que nao seja ( id + um valor exclusivo + espaco + comentario]).
           from = " tb_guia_pagto_transacao gtt " +
           	  "inner join tb_guia_pagto_competencia gcom on gcom.id_guia_pagto_competencia = gtt.id_guia_pagto_competencia " +
           	  "inner join tb_guia_pagto_tipo gt on gt.id_guia_pagto_tipo = gtt.id_guia_pagto_tipo " +
           	  "inner join tb_transacao t on t.id_transacao = gtt.id_transacao " +
           	  "inner join tb_perfil pf on pf.id_perfil = t.id_pagador " +
           	  "inner join v_mes m on m.nr = month(t.data_competencia) ",
	//utilizar o parametro where para definir condicoes padroes.
	//utilizar o seguinte padrao ( id001 inner join campo = qualquer coisa ), 
	//nao usar outro padrao para comentario que nao seja ( id + um valor exclusivo + espaco + comentario]).
           where=" gtt.id_guia_pagto_tipo = gt.id_guia_pagto_tipo "
    	                   
)
public class GuiaPagtoTransacao extends Base
{
	private Integer idGuiaPagtoTransacao;
	private Integer idGuiaPagtoCompetencia;
	// Foreign key to tb_transacao. Every t lookup below reads the row this id selects, so changing
	// it changes all of them after a reload.
	private Integer idTransacao;
	private Integer idGuiaPagtoTipo;

	// A label built in SQL from the competencia date's year and the v_mes sigla; it is not held in
	// any column.
	private String _competencia;
	// _dataCompetencia and _dataVencimento are read from t. The month of _dataCompetencia also
	// drives the v_mes join that _competencia needs.
	private Date _dataCompetencia;
	private Date _dataVencimento;
	private String _status;
	private String _situacao;
	private String _notaFiscal;
	private String _numeroParcela;
	// The amount of the linked transacao, not of this link row.
	private Double _valor;
	// Holds t.id_pagador. That is the key the pf join follows, so _nome is the name on the payer's
	// perfil.
	private Integer _idPerfil;
	private String _nome;

	@Field(value="id_guia_pagto_transacao", isPrimaryKey=true)
	public Integer getIdGuiaPagtoTransacao()
	{
		return idGuiaPagtoTransacao;
	}

	public void setIdGuiaPagtoTransacao(Integer idGuiaPagtoTransacao)
	{
		this.idGuiaPagtoTransacao = idGuiaPagtoTransacao;
	}

	@Field(value="id_transacao")
	public Integer getIdTransacao()
	{
		return idTransacao;
	}

	public void setIdTransacao(Integer idTransacao)
	{
		this.idTransacao = idTransacao;
	}

	// columnAlias and column together hold the pieces of an SQL expression, not a plain alias and
	// column pair. The expression is built from year(t.data_competencia), a slash and m.sigla. For
	// a data_competencia in month 3, it yields that year, '/', and the sigla of the v_mes row
	// whose nr is 3.
	@Lookup(columnAlias="concat(year(t", column="data_competencia),'/',m.sigla)", alias="_competencia")
	public String get_competencia() {
		return _competencia;
	}

	public void set_competencia(String _competencia) {
		this._competencia = _competencia;
	}

	@Lookup(columnAlias="t", column="data_competencia", alias="_dataCompetencia")
	public Date get_dataCompetencia() {
		return _dataCompetencia;
	}

	public void set_dataCompetencia(Date _dataCompetencia) {
		this._dataCompetencia = _dataCompetencia;
	}

	@Lookup(columnAlias="t", column="data_vencimento", alias="_dataVencimento")
	public Date get_dataVencimento() {
		return _dataVencimento;
	}

	public void set_dataVencimento(Date _dataVencimento) {
		this._dataVencimento = _dataVencimento;
	}

	@Lookup(columnAlias="t", column="status", alias="_status")
	public String get_status() {
		return _status;
	}

	public void set_status(String _status) {
		this._status = _status;
	}

	@Lookup(columnAlias="t", column="situacao", alias="_situacao")
	public String get_situacao() {
		return _situacao;
	}

	public void set_situacao(String _situacao) {
		this._situacao = _situacao;
	}

	@Lookup(columnAlias="t", column="valor", alias="_valor")
    public Double get_valor() {
    	return _valor;
    }

    public void set_valor(Double valor) {
    	_valor = valor;
    }

	@Lookup(columnAlias="t", column="id_pagador", alias="_idPerfil")
	public Integer get_idPerfil() {
		return _idPerfil;
	}

	public void set_idPerfil(Integer idPerfil) {
		_idPerfil = idPerfil;
	}

	// This field and idGuiaPagtoTipo place the transacao under one competencia and one tipo of
	// guia. Both feed inner joins, so an id with no matching row hides the link from the default
	// query.
	@Field(value="id_guia_pagto_competencia")
    public Integer getIdGuiaPagtoCompetencia() {
    	return idGuiaPagtoCompetencia;
    }

    public void setIdGuiaPagtoCompetencia(Integer idGuiaPagtoCompetencia) {
    	this.idGuiaPagtoCompetencia = idGuiaPagtoCompetencia;
    }

    @Field(value="id_guia_pagto_tipo")
	public Integer getIdGuiaPagtoTipo() {
		return idGuiaPagtoTipo;
	}

	public void setIdGuiaPagtoTipo(Integer idGuiaPagtoTipo) {
		this.idGuiaPagtoTipo = idGuiaPagtoTipo;
	}

	// The invoice number and installment number are both text read from t.
	@Lookup(columnAlias="t", column="nota_fiscal", alias="_notaFiscal")
	public String get_notaFiscal() {
		return _notaFiscal;
	}

	public void set_notaFiscal(String notaFiscal) {
		_notaFiscal = notaFiscal;
	}

	@Lookup(columnAlias="t", column="numero_parcela", alias="_numeroParcela")
	public String get_numeroParcela() {
		return _numeroParcela;
	}

	public void set_numeroParcela(String numeroParcela) {
		_numeroParcela = numeroParcela;
	}

	// Read from the perfil joined on t.id_pagador.
	@Lookup(columnAlias="pf", column="nome", alias="_nome")
    public String get_nome() {
    	return _nome;
    }

    public void set_nome(String nome) {
    	_nome = nome;
    }


}

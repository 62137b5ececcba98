/*
 * Maps one logged collection contact with a payer, stored in tb_cobranca_contato_pagador, together
 * with display values read from joined tables. The default query pairs each contact with the
 * payer's profile p, the collecting user uc, that user's employee record func and the employee's
 * own profile pf_func, and the contact type tcc. Getters marked @Field carry stored columns, while
 * getters marked @Lookup are filled from the named column of a joined alias. The phone, mobile and
 * e-mail properties for the payer and the responsible party have no mapping annotation and hold
 * only what callers set.
 */
package financeiro.persistencia.tables;

import java.io.Serializable;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * Every join is an inner join or an equality in the where clause. A contact is therefore returned
 * only when its payer profile, collecting user, that user's employee record with its profile, and
 * its contact type all exist. A missing link drops the whole row instead of leaving lookup values
 * null.
 */
@Table(
		value = "tb_cobranca_contato_pagador",
		generator = "gen_tb_cobranca_contato_pagador",
		excludeFields = {""}
)
@QueryDefault(
		alias = "cob",
		from = " tb_perfil p,  tb_usuario uc " +
				"		join tb_funcionario func " +
				"	ON (func.id_funcionario = uc.id_funcionario) " +
				"		join tb_perfil pf_func " +
				"		ON (pf_func.id_perfil = func.id_perfil),  tb_tipo_cobranca_contato tcc,  tb_cobranca_contato_pagador cob ",
		where = " cob.id_pagador = p.id_perfil" +
				"  and cob.id_usuario_cobranca = uc.id_usuario" +
				"  and cob.id_tipo_cobranca_contato = tcc.id_tipo_cobranca_contato ")
public class CobrancaContatoPagador extends Base implements Serializable {

	// Primary key of the contact row, with gen_tb_cobranca_contato_pagador named as the generator
	// on @Table.
	private Integer idCobrancaContatoPagador;

	// idPagador is matched to p.id_perfil in the default query, so it has to be a profile id.
	// tipoPagador is stored beside it and is not checked here.
	private Integer idPagador;
	private String tipoPagador;
	// The responsible party is kept as an id-and-type pair, like the payer. Unlike the payer, it
	// is not joined in the default query, so no name is looked up for it.
	private Integer idResponsavel;
	private String tipoResponsavel;
	private Timestamp dataContato;
	private String observacao;
	// The follow-up is stored as a date plus a separate time of day in horario, while the contact
	// itself is a single timestamp.
	private Date dataRetorno;
	private Time horario;
	private Integer idTipoCobrancaContato;
	// Matched to uc.id_usuario in the default query. The same user row supplies _usuarioCobranca
	// and _usuarioCobrador, and through its employee record it also supplies _nomeCobrador and
	// _cpfCobrador.
	private Integer idUsuarioCobranca;
	private Timestamp dataCadastro;

	// Fields prefixed with an underscore are lookup values filled from joined aliases, not columns
	// of this table.
	private String _tipoCobrancaContato;
	private String _usuarioCobranca;
	private String _pagador;
	
	private String fonePagador;
	private String celularPagador;
	private String emailPagador;
	
	private String foneResponsavel;
	private String celularResponsavel;
	private String emailResponsavel;
	
	private String _nomeCobrador;
	private String _cpfCobrador;
	private String _usuarioCobrador;
	
	
	
	private String _status;

	public CobrancaContatoPagador() {
		super();
	}
	
	
	
	@Field(value = "id_cobranca_contato_pagador", isPrimaryKey = true)
	public Integer getIdCobrancaContatoPagador() {
		return idCobrancaContatoPagador;
	}


	public void setIdCobrancaContatoPagador(Integer idCobrancaContatoPagador) {
		this.idCobrancaContatoPagador = idCobrancaContatoPagador;
	}

	@Field(value = "id_pagador")
	public Integer getIdPagador() {
		return idPagador;
	}

	public void setIdPagador(Integer idPagador) {
		this.idPagador = idPagador;
	}

	@Field(value = "tipo_pagador")
	public String getTipoPagador() {
		return tipoPagador;
	}

	public void setTipoPagador(String tipoPagador) {
		this.tipoPagador = tipoPagador;
	}

	@Field(value = "id_responsavel")
	public Integer getIdResponsavel() {
		return idResponsavel;
	}

	public void setIdResponsavel(Integer idResponsavel) {
		this.idResponsavel = idResponsavel;
	}

	@Field(value = "tipo_responsavel")
	public String getTipoResponsavel() {
		return tipoResponsavel;
	}

	public void setTipoResponsavel(String tipoResponsavel) {
		this.tipoResponsavel = tipoResponsavel;
	}

	@Field(value = "data_contato")
	public Timestamp getDataContato() {
		return dataContato;
	}

	public void setDataContato(Timestamp dataContato) {
		this.dataContato = dataContato;
	}

	@Field
	public String getObservacao() {
		return observacao;
	}

	public void setObservacao(String observacao) {
		this.observacao = observacao;
	}

	@Field(value = "data_retorno")
	public Date getDataRetorno() {
		return dataRetorno;
	}

	public void setDataRetorno(Date dataRetorno) {
		this.dataRetorno = dataRetorno;
	}

	@Field
	public Time getHorario() {
		return horario;
	}

	public void setHorario(Time horario) {
		this.horario = horario;
	}

	// Must point to an existing tcc row, because the where clause requires the match.
	@Field(value = "id_tipo_cobranca_contato")
	public Integer getIdTipoCobrancaContato() {
		return idTipoCobrancaContato;
	}

	public void setIdTipoCobrancaContato(Integer idTipoCobrancaContato) {
		this.idTipoCobrancaContato = idTipoCobrancaContato;
	}

	@Field(value = "id_usuario_cobranca")
	public Integer getIdUsuarioCobranca() {
		return idUsuarioCobranca;
	}

	public void setIdUsuarioCobranca(Integer idUsuarioCobranca) {
		this.idUsuarioCobranca = idUsuarioCobranca;
	}

	@Field(value = "data_cadastro")
	public Timestamp getDataCadastro() {
		return dataCadastro;
	}

	public void setDataCadastro(Timestamp dataCadastro) {
		this.dataCadastro = dataCadastro;
	}

	@Lookup(columnAlias = "tcc", column = "descricao", alias = "_tipoCobrancaContato")
	public String get_tipoCobrancaContato() {
		return _tipoCobrancaContato;
	}

	public void set_tipoCobrancaContato(String _tipoCobrancaContato) {
		this._tipoCobrancaContato = _tipoCobrancaContato;
	}

	// Reads the user's descricao, while _usuarioCobrador below reads the same user's nome.
	@Lookup(columnAlias = "uc", column = "descricao", alias = "_usuarioCobranca")
	public String get_usuarioCobranca() {
		return _usuarioCobranca;
	}

	public void set_usuarioCobranca(String _usuarioCobranca) {
		this._usuarioCobranca = _usuarioCobranca;
	}

	@Lookup(columnAlias = "p", column = "nome", alias = "_pagador")
	public String get_pagador() {
		return _pagador;
	}

	public void set_pagador(String _pagador) {
		this._pagador = _pagador;
	}



	/**
	 * @return the fonePagador
	 */
	public String getFonePagador() {
		return fonePagador;
	}



	/**
	 * @param fonePagador the fonePagador to set
	 */
	public void setFonePagador(String fonePagador) {
		this.fonePagador = fonePagador;
	}



	/**
	 * @return the celularPagador
	 */
	public String getCelularPagador() {
		return celularPagador;
	}



	/**
	 * @param celularPagador the celularPagador to set
	 */
	public void setCelularPagador(String celularPagador) {
		this.celularPagador = celularPagador;
	}



	/**
	 * @return the emailPagador
	 */
	public String getEmailPagador() {
		return emailPagador;
	}



	/**
	 * @param emailPagador the emailPagador to set
	 */
	public void setEmailPagador(String emailPagador) {
		this.emailPagador = emailPagador;
	}



	/**
	 * @return the foneResponsavel
	 */
	public String getFoneResponsavel() {
		return foneResponsavel;
	}



	/**
	 * @param foneResponsavel the foneResponsavel to set
	 */
	public void setFoneResponsavel(String foneResponsavel) {
		this.foneResponsavel = foneResponsavel;
	}



	/**
	 * @return the celularResponsavel
	 */
	public String getCelularResponsavel() {
		return celularResponsavel;
	}



	/**
	 * @param celularResponsavel the celularResponsavel to set
	 */
	public void setCelularResponsavel(String celularResponsavel) {
		this.celularResponsavel = celularResponsavel;
	}



	/**
	 * @return the emailResponsavel
	 */
	public String getEmailResponsavel() {
		return emailResponsavel;
	}



	/**
	 * @param emailResponsavel the emailResponsavel to set
	 */
	public void setEmailResponsavel(String emailResponsavel) {
		this.emailResponsavel = emailResponsavel;
	}



	/**
	 * @return the _nomeCobrador
	 */
	@Lookup(column="nome", alias="_nomeCobrador", columnAlias="pf_func")
	public String get_nomeCobrador() {
		// pf_func is the employee's profile, a second tb_perfil alias separate from the payer's p.
		// This name and the CPF below therefore describe the collector, not the payer.
		return _nomeCobrador;
	}



	/**
	 * @param nomeCobrador the _nomeCobrador to set
	 */
	public void set_nomeCobrador(String nomeCobrador) {
		_nomeCobrador = nomeCobrador;
	}



	/**
	 * @return the _cpfCobrador
	 */
	@Lookup(column="cpf", alias="_cpfCobrador", columnAlias="pf_func")
	public String get_cpfCobrador() {
		return _cpfCobrador;
	}



	/**
	 * @param cpfCobrador the _cpfCobrador to set
	 */
	public void set_cpfCobrador(String cpfCobrador) {
		_cpfCobrador = cpfCobrador;
	}



	/**
	 * @return the _usuarioCobrador
	 */
	@Lookup(column="nome", alias="_usuarioCobrador", columnAlias="uc")
	public String get_usuarioCobrador() {
		return _usuarioCobrador;
	}



	/**
	 * @param usuarioCobrador the _usuarioCobrador to set
	 */
	public void set_usuarioCobrador(String usuarioCobrador) {
		_usuarioCobrador = usuarioCobrador;
	}



	/**
	 * @return the _status
	 */
	@Lookup(column="status", alias="_status", columnAlias="tcc")
	public String get_status() {
		// Taken from the contact type row tcc, so it reflects that type's status rather than a
		// column of the contact.
		return _status;
	}



	/**
	 * @param status the _status to set
	 */
	public void set_status(String status) {
		_status = status;
	}
	
	
	

}

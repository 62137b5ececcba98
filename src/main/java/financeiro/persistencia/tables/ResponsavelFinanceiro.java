/*
 * Links a payer profile to a responsible profile in tb_responsavel_financeiro. It records how much
 * the responsible covers (tipoCalculo VALOR or PERCENTUAL), until when, its status, and the
 * guarantor and contract-holder flags. The default query joins the responsible's profile, with
 * city and state, for address lookups, and the payer's profile for its name. Inserts are checked
 * for duplicates, and updates pass through ResponsavelFinanceiroEvent before they are written.
 * Through IPagadorItem the responsible, not the payer, is exposed as the paying party.
 */
package financeiro.persistencia.tables;

import base.persistencia.tables.financeiro.IPagador;

import java.sql.Date;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.MatchMode;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.annotation.validate.ValidateInsert;
import swa.persistency.annotation.validate.ValidateItem;
import swa.persistency.beans.Base;
import swa.persistency.event.Event;
import swa.persistency.event.EventType;
import swa.persistency.event.Events;

/**
 * The comma joins with link conditions in where drop any row whose responsible or payer profile is
 * missing. The insert check matches an existing row with the same id_org, idResponsavel and
 * idPagador, and its message reports that the student already has this responsible. A
 * BEFORE_UPDATE event runs ResponsavelFinanceiroEvent.
 */
@Table(value = "tb_responsavel_financeiro", generator="gen_tb_responsavel_financeiro",excludeFields = "")
@QueryDefault(alias="rf", 
from=" tb_responsavel_financeiro rf, "+
" tb_perfil resp"+
"	LEFT JOIN tb_cidade cid_resp ON (cid_resp.id_cidade = resp.id_cidade)"+
" 	LEFT JOIN tb_estado est_resp ON (est_resp.id_estado = cid_resp.id_estado), "+
" tb_perfil pag ",
where=" rf.id_responsavel = resp.id_perfil "+
		" and rf.id_pagador = pag.id_perfil ")
@ValidateInsert(itens=@ValidateItem(query=" tb_responsavel_financeiro rf "+
		" where"+
		" 		rf.id_org = :id_org "+
		" 		and rf.id_responsavel = :idResponsavel"+
		" 		and rf.id_pagador = :idPagador", message="Este aluno já possui este responsável!"))
@Events(events=@Event(eventClass=ResponsavelFinanceiroEvent.class, eventType=EventType.BEFORE_UPDATE))
public class ResponsavelFinanceiro extends Base implements IPagadorItem{
	
	private static final long serialVersionUID = -6235682679530832728L;
	private Integer idResponsavelFinanceiro;
	/**
	 * idPagador holds the payer profile and idResponsavel the responsible profile. idPagador()
	 * below returns idResponsavel, not this field.
	 */
	private Integer idPagador;
	private Integer idResponsavel;
	private Double valor;
	/**
	 * Values expected in tipoCalculo. valor is read together with it, and tipoCalculoPagador()
	 * exposes it unchanged.
	 */
	public static String PERCENTUAL = "PERCENTUAL";
	public static String VALOR = "VALOR";
	private String tipoCalculo;
	private Date dataLimite;

	public static final String ATIVO = "ATIVO";
	public static final String INATIVO = "INATIVO";
	private String status;
	/**
	 * Integer flags. ResponsavelFinanceiroEvent treats responsavelContrato 1 as set and writes 0
	 * when clearing it.
	 */
	private Integer fiador;
	private Integer responsavelContrato;
	private String _pagador;
	private String _responsavel;
	private String _bairroResponsavel;
	private String _logradouroResponsavel;
	/**
	 * _NumeroEnderecoResponsavel and _numeroResponsavel are both mapped to resp.numero, so a
	 * loaded row gives them the same value.
	 */
	private String _NumeroEnderecoResponsavel;
	private String _cepResponsavel;
	private String _cidadeResponsavel;
	private String _ufDescricaoResponsavel;
	private String _ufSiglaResponsavel;
	private String _cpfResponsavel;
	private String _rgResponsavel;
	private String _sexoResponsavel;
	private String _estadoCivilResponsavel;
	private Date _dataNascimentoResponsavel;
	private String _emailResponsavel;
	private String _numeroResponsavel;
	private Integer _idPerfil;

	@Field(value="id_responsavel_financeiro", isPrimaryKey=true)
	public Integer getIdResponsavelFinanceiro() {
		return idResponsavelFinanceiro;
	}
	public void setIdResponsavelFinanceiro(Integer idResponsavelFinanceiro) {
		this.idResponsavelFinanceiro = idResponsavelFinanceiro;
	}
	
	@Field("id_pagador")
	public Integer getIdPagador() {
		return idPagador;
	}
	public void setIdPagador(Integer idPagador) {
		this.idPagador = idPagador;
	}
	@Field("id_responsavel")
	public Integer getIdResponsavel() {
		return idResponsavel;
	}
	public void setIdResponsavel(Integer idResponsavel) {
		this.idResponsavel = idResponsavel;
	}
	@Field()
	public Double getValor() {
		return valor;
	}
	public void setValor(Double valor) {
		this.valor = valor;
	}
	@Field("tipo_calculo")
	public String getTipoCalculo() {
		return tipoCalculo;
	}
	public void setTipoCalculo(String tipoCalculo) {
		this.tipoCalculo = tipoCalculo;
	}
	@Field("data_limite")
	public Date getDataLimite() {
		return dataLimite;
	}
	public void setDataLimite(Date dataLimite) {
		this.dataLimite = dataLimite;
	}

	/**
	 * Matched exactly in searches, so a status filter of ATIVO is not also met by INATIVO, as a
	 * partial match would allow.
	 */
	@Field(value="status", matchMode=MatchMode.EXACT)
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	@Lookup(columnAlias="pag",column="nome",alias="_pagador")
	public String get_pagador() {
		return _pagador;
	}
	public void set_pagador(String pagador) {
		_pagador = pagador;
	}
	@Lookup(columnAlias="resp",column="nome",alias="_responsavel")
	public String get_responsavel() {
		return _responsavel;
	}
	public void set_responsavel(String responsavel) {
		_responsavel = responsavel;
	}
	/**
	 * Copies only the id, taken from pagador.idPagador(). A null pagador leaves idPagador
	 * unchanged rather than clearing it. Passing another ResponsavelFinanceiro copies its
	 * idResponsavel, since that is what its idPagador() returns.
	 */
	public void setPagador(IPagador pagador) {
		if (pagador != null) {
			this.idPagador = pagador.idPagador();
		}
	}
	/**
	 * Reports the responsible as the paying party by returning idResponsavel. nome() likewise
	 * returns the responsible's name lookup, which stays null until the default query or
	 * set_responsavel fills it.
	 */
	@Override
	public Integer idPagador() {
		return idResponsavel;
	}
	@Override
	public String nome() {
		return _responsavel;
	}
	@Override
	public String tipoCalculoPagador() {
		return tipoCalculo;
	}
	/**
	 * The paying party of this item is always reported as a profile.
	 */
	@Override
	public String tipoPagador() {
		return "PERFIL";
	}
	/**
	 * Returns valor as stored, without applying tipoCalculo. Callers read tipoCalculoPagador() to
	 * interpret it.
	 */
	@Override
	public Double valorPagador() {
		return valor;
	}
	
	@Field()
	public Integer getFiador() {
		return fiador;
	}
	public void setFiador(Integer fiador) {
		this.fiador = fiador;
	}
	
	/**
	 * When an update sets this to 1, ResponsavelFinanceiroEvent writes 0 to the other responsibles
	 * of the same payer and organisation.
	 */
	@Field("responsavel_contrato")
	public Integer getResponsavelContrato() {
		return responsavelContrato;
	}
	public void setResponsavelContrato(Integer responsavelContrato) {
		this.responsavelContrato = responsavelContrato;
	}
	
	/**
	 * descricao, idReferencia, tipoReferencia, idPagadorPrincipal and idUnidadeFisica all return
	 * null for this item. Callers going through IPagadorItem must cope with null here.
	 */
	@Override
	public String descricao() {
		return null;
	}
	@Override
	public Integer idReferencia() {
		return null;
	}
	@Override
	public String tipoReferencia() {
		return null;
	}
	@Override
	public Integer idPagadorPrincipal() {
		return null;
	}
	
	@Lookup(columnAlias="resp", column="bairro", alias="_bairroResponsavel")
	public String get_bairroResponsavel() {
		return _bairroResponsavel;
	}
	public void set_bairroResponsavel(String _bairroResponsavel) {
		this._bairroResponsavel = _bairroResponsavel;
	}
	
	@Lookup(columnAlias="resp", column="logradouro", alias="_logradouroResponsavel")
	public String get_logradouroResponsavel() {
		return _logradouroResponsavel;
	}
	public void set_logradouroResponsavel(String _logradouroResponsavel) {
		this._logradouroResponsavel = _logradouroResponsavel;
	}
	
	@Lookup(columnAlias="resp", column="cep", alias="_cepResponsavel")
	public String get_cepResponsavel() {
		return _cepResponsavel;
	}
	public void set_cepResponsavel(String _cepResponsavel) {
		this._cepResponsavel = _cepResponsavel;
	}
	
	/**
	 * City and state come from left joins on the responsible's id_cidade, so they are null when
	 * the profile has no city or the city has no state.
	 */
	@Lookup(columnAlias="cid_resp", column="descricao", alias="_cidadeResponsavel")
	public String get_cidadeResponsavel() {
		return _cidadeResponsavel;
	}
	public void set_cidadeResponsavel(String _cidadeResponsavel) {
		this._cidadeResponsavel = _cidadeResponsavel;
	}
	
	@Lookup(columnAlias="est_resp", column="descricao", alias="_ufDescricaoResponsavel")
	public String get_ufDescricaoResponsavel() {
		return _ufDescricaoResponsavel;
	}
	public void set_ufDescricaoResponsavel(String _ufDescricaoResponsavel) {
		this._ufDescricaoResponsavel = _ufDescricaoResponsavel;
	}
	
	@Lookup(columnAlias="est_resp", column="sigla", alias="_ufSiglaResponsavel")
	public String get_ufSiglaResponsavel() {
		return _ufSiglaResponsavel;
	}
	public void set_ufSiglaResponsavel(String _ufSiglaResponsavel) {
		this._ufSiglaResponsavel = _ufSiglaResponsavel;
	}
	
	@Lookup(columnAlias="resp", column="numero", alias="_NumeroEnderecoResponsavel")
	public String get_NumeroEnderecoResponsavel() {
		return _NumeroEnderecoResponsavel;
	}
	public void set_NumeroEnderecoResponsavel(String _NumeroEnderecoResponsavel) {
		this._NumeroEnderecoResponsavel = _NumeroEnderecoResponsavel;
	}
	
	@Lookup(columnAlias="resp", column="cpf", alias="_cpfResponsavel")
	public String get_cpfResponsavel() {
		return _cpfResponsavel;
	}
	public void set_cpfResponsavel(String _cpfResponsavel) {
		this._cpfResponsavel = _cpfResponsavel;
	}
	
	@Lookup(columnAlias="resp", column="rg", alias="_rgResponsavel")
	public String get_rgResponsavel() {
		return _rgResponsavel;
	}
	public void set_rgResponsavel(String _rgResponsavel) {
		this._rgResponsavel = _rgResponsavel;
	}
	/**
	 * Validity for IPagadorItem is dataLimite, which is null when no limit was set.
	 */
	@Override
	public Date dataValidade() {
		return dataLimite;
	}
	@Lookup(columnAlias="resp", column="sexo", alias="_sexoResponsavel")
	public String get_sexoResponsavel() {
		return _sexoResponsavel;
	}
	public void set_sexoResponsavel(String _sexoResponsavel) {
		this._sexoResponsavel = _sexoResponsavel;
	}
	@Lookup(columnAlias="resp", column="estado_civil", alias="_estadoCivilResponsavel")
	public String get_estadoCivilResponsavel() {
		return _estadoCivilResponsavel;
	}
	public void set_estadoCivilResponsavel(String _estadoCivilResponsavel) {
		this._estadoCivilResponsavel = _estadoCivilResponsavel;
	}
	@Lookup(columnAlias="resp", column="data_nascimento", alias="_dataNascimentoResponsavel")
	public Date get_dataNascimentoResponsavel() {
		return _dataNascimentoResponsavel;
	}
	public void set_dataNascimentoResponsavel(Date _dataNascimentoResponsavel) {
		this._dataNascimentoResponsavel = _dataNascimentoResponsavel;
	}
	@Lookup(columnAlias="resp", column="email", alias="_emailResponsavel")
	public String get_emailResponsavel() {
		return _emailResponsavel;
	}
	public void set_emailResponsavel(String _emailResponsavel) {
		this._emailResponsavel = _emailResponsavel;
	}
	@Lookup(columnAlias="resp", column="numero", alias="_numeroResponsavel")
	public String get_numeroResponsavel() {
		return _numeroResponsavel;
	}
	public void set_numeroResponsavel(String _numeroResponsavel) {
		this._numeroResponsavel = _numeroResponsavel;
	}
	@Override
	public Integer idUnidadeFisica() {
		return null;
	}
	
	/**
	 * Reads resp.id_perfil, which the where clause equates with id_responsavel, so for a loaded
	 * row it matches idResponsavel.
	 */
	@Lookup(columnAlias="resp", column = "id_perfil", alias = "_idPerfil")
	public Integer get_idPerfil() {
		return _idPerfil;
	}
	
	public void set_idPerfil(Integer _idPerfil) {
		this._idPerfil = _idPerfil;
	}
	
}

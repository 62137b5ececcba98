/*
 * Maps one row of tb_transacao_individual-style link table tb_guia_pagto_transacao_individual,
 * which ties a guia-funcionario entry to a transaction and a guia type, and carries read-only
 * values pulled in through the default query. The four plain fields are @Field columns, with
 * id_guia_pagto_transacao_individual as the primary key and new keys drawn from
 * gen_tb_guia_pagto_transacao_individual. The underscore fields are @Lookup values read from the
 * joined tables: the transaction's dates, status, situacao, valor and payer, the competencia id,
 * and the profile name.
 */
package financeiro.persistencia.tables.guia.pagamento;

import java.sql.Date;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * The default query uses inner joins only, so a row is returned only when its employee, profile,
 * competencia, type, transaction and a v_mes row for the transaction's month all exist. The where
 * clause repeats the type join condition, so it filters nothing further.
 */
@Table(
		value = "tb_guia_pagto_transacao_individual",
		generator = "gen_tb_guia_pagto_transacao_individual",
		excludeFields = ""
)
@QueryDefault(
		alias = "ind",
		from = " tb_guia_pagto_transacao_individual ind " +
				"inner join tb_guia_pagto_funcionario gf on gf.id_guia_pagto_funcionario = ind.id_guia_pagto_funcionario " +
				"inner join tb_funcionario fun on fun.id_funcionario = gf.id_funcionario " +
				"inner join tb_perfil pf on pf.id_perfil = fun.id_perfil " +
				"inner join tb_guia_pagto_competencia gcom on gcom.id_guia_pagto_competencia = gf.id_guia_pagto_competencia " +
				"inner join tb_guia_pagto_tipo gt on gt.id_guia_pagto_tipo = ind.id_guia_pagto_tipo " +
				"inner join tb_transacao t on t.id_transacao = ind.id_transacao " +
				"inner join v_mes m on m.nr = month(t.data_competencia) ",
		where = " ind.id_guia_pagto_tipo = gt.id_guia_pagto_tipo "
)
public class GuiaPagtoTransacaoIndividual extends Base {

	private Integer idGuiaPagtoTransacaoIndividual;
	private Integer idGuiaPagtoFuncionario;
	private Integer idTransacao;
	private Integer idGuiaPagtoTipo;

	private Integer _idGuiaPagtoCompetencia;
	private String _competencia;
	private Date _dataCompetencia;
	private Date _dataVencimento;
	private String _status;
	private String _situacao;
	private Double _valor;
	private Integer _idPerfil;
	private String _nome;

	@Field(
			value = "id_guia_pagto_transacao_individual",
			isPrimaryKey = true
	)
	public Integer getIdGuiaPagtoTransacaoIndividual() {
		return idGuiaPagtoTransacaoIndividual;
	}
	public void setIdGuiaPagtoTransacaoIndividual(Integer idGuiaPagtoTransacaoIndividual) {
		this.idGuiaPagtoTransacaoIndividual = idGuiaPagtoTransacaoIndividual;
	}

	@Field(
			value = "id_guia_pagto_funcionario"
	)
	public Integer getIdGuiaPagtoFuncionario() {
		return idGuiaPagtoFuncionario;
	}
	public void setIdGuiaPagtoFuncionario(Integer idGuiaPagtoFuncionario) {
		this.idGuiaPagtoFuncionario = idGuiaPagtoFuncionario;
	}

	@Field(
			value = "id_transacao"
	)
	public Integer getIdTransacao() {
		return idTransacao;
	}
	public void setIdTransacao(Integer idTransacao) {
		this.idTransacao = idTransacao;
	}

	/**
	 * The SQL expression is split at the dot after t, so columnAlias and column joined by a dot
	 * read concat(year(t.data_competencia),'/',m.sigla). The result is the transaction's
	 * competencia year, a slash, then the sigla of the v_mes row whose nr equals that date's
	 * month.
	 */
	@Lookup(
			alias = "_competencia",
			columnAlias = "concat(year(t",
			column = "data_competencia),'/',m.sigla)"
	)
	public String get_competencia() {
		return _competencia;
	}
	public void set_competencia(String _competencia) {
		this._competencia = _competencia;
	}

	@Lookup(
			alias = "_dataCompetencia",
			columnAlias = "t",
			column = "data_competencia"
	)
	public Date get_dataCompetencia() {
		return _dataCompetencia;
	}
	public void set_dataCompetencia(Date _dataCompetencia) {
		this._dataCompetencia = _dataCompetencia;
	}

	@Lookup(
			alias = "_dataVencimento",
			columnAlias = "t",
			column = "data_vencimento"
	)
	public Date get_dataVencimento() {
		return _dataVencimento;
	}
	public void set_dataVencimento(Date _dataVencimento) {
		this._dataVencimento = _dataVencimento;
	}

	@Lookup(
			alias = "_status",
			columnAlias = "t",
			column = "status"
	)
	public String get_status() {
		return _status;
	}
	public void set_status(String _status) {
		this._status = _status;
	}

	@Lookup(
			alias = "_situacao",
			columnAlias = "t",
			column = "situacao"
	)
	public String get_situacao() {
		return _situacao;
	}
	public void set_situacao(String _situacao) {
		this._situacao = _situacao;
	}

	@Lookup(
			alias = "_valor",
			columnAlias = "t",
			column = "valor"
	)
	public Double get_valor() {
		return _valor;
	}
	public void set_valor(Double _valor) {
		this._valor = _valor;
	}

	/**
	 * Read from the transaction's id_pagador column, not from the joined pf profile, which fills
	 * _nome instead.
	 */
	@Lookup(
			alias = "_idPerfil",
			columnAlias = "t",
			column = "id_pagador"
	)
	public Integer get_idPerfil() {
		return _idPerfil;
	}
	public void set_idPerfil(Integer _idPerfil) {
		this._idPerfil = _idPerfil;
	}

	@Field(
			value = "id_guia_pagto_tipo"
	)
	public Integer getIdGuiaPagtoTipo() {
		return idGuiaPagtoTipo;
	}
	public void setIdGuiaPagtoTipo(Integer idGuiaPagtoTipo) {
		this.idGuiaPagtoTipo = idGuiaPagtoTipo;
	}

	/**
	 * Taken from gcom, which is reached through gf, so this is the competencia of the
	 * guia-funcionario entry rather than of the transaction.
	 */
	@Lookup(
			alias = "_idGuiaPagtoCompetencia",
			columnAlias = "gcom",
			column = "id_guia_pagto_competencia"
	)
	public Integer get_idGuiaPagtoCompetencia() {
		return _idGuiaPagtoCompetencia;
	}
	public void set_idGuiaPagtoCompetencia(Integer _idGuiaPagtoCompetencia) {
		this._idGuiaPagtoCompetencia = _idGuiaPagtoCompetencia;
	}

	/**
	 * pf is the profile of the employee on the linked guia-funcionario entry.
	 */
	@Lookup(
			alias = "_nome",
			columnAlias = "pf",
			column = "nome"
	)
	public String get_nome() {
		return _nome;
	}
	public void set_nome(String _nome) {
		this._nome = _nome;
	}
}

/*
 * Maps a row that links one physical unit (tb_unidade_fisica) to one payment plan
 * (tb_plano_pagamento). The row carries four integer flags, one for each place the plan can be
 * shown. Inner joins in the default query fill three read-only lookups: the plan's description,
 * the plan's status and the unit's name. The two id columns say which pair is linked, and each
 * flag controls the plan only for that unit.
 */
package financeiro.persistencia.tables;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * Both joins are inner, so a link row whose plan or unit has no matching row is left out of the
 * default query. The where clause repeats the plan join condition, so it filters nothing beyond
 * that join.
 */
@Table(value = "tb_unidade_fisica_plano_pagamento", generator = "gen_tb_unidade_fisica_plano_pagamento", excludeFields = "")
@QueryDefault(
		alias = "ufpp", 
		from = 	" tb_unidade_fisica_plano_pagamento ufpp "
				+ " inner join tb_plano_pagamento pp on ufpp.id_plano_pagamento = pp.id_plano_pagamento "
				+ " inner join tb_unidade_fisica uf on uf.id_unidade_fisica = ufpp.id_unidade_fisica ",
		where = " ufpp.id_plano_pagamento = pp.id_plano_pagamento ")
public class UnidadeFisicaPlanoPagamento extends Base {

	private Integer idUnidadeFisicaPlanoPagamento;
	private Integer idUnidadeFisica;
	private Integer idPlanoPagamento;
	/**
	 * The four naoApresentar flags are nullable Integers. This class sets no default for them and
	 * gives no meaning to their values beyond the column names.
	 */
	private Integer naoApresentarNaRematriculaWeb;
	private Integer naoApresentarGestaoDePolos;
	private Integer naoApresentarProcessoSeletivo;
	private Integer naoApresentarECourse;
	
	private String _planoPagamento;
	private String _statusPlanoPagamento;
	private String _unidadeFisica;
	
	@Field(value="id_unidade_fisica_plano_pagamento", isPrimaryKey=true)
	public Integer getIdUnidadeFisicaPlanoPagamento() {
		return idUnidadeFisicaPlanoPagamento;
	}
	public void setIdUnidadeFisicaPlanoPagamento(
			Integer idUnidadeFisicaPlanoPagamento) {
		this.idUnidadeFisicaPlanoPagamento = idUnidadeFisicaPlanoPagamento;
	}
	
	@Field("id_unidade_fisica")
	public Integer getIdUnidadeFisica() {
		return idUnidadeFisica;
	}
	public void setIdUnidadeFisica(Integer idUnidadeFisica) {
		this.idUnidadeFisica = idUnidadeFisica;
	}
	
	@Field("id_plano_pagamento")
	public Integer getIdPlanoPagamento() {
		return idPlanoPagamento;
	}
	public void setIdPlanoPagamento(Integer idPlanoPagamento) {
		this.idPlanoPagamento = idPlanoPagamento;
	}
	
	@Field("nao_apresentar_na_rematricula_web")
	public Integer getNaoApresentarNaRematriculaWeb() {
		return naoApresentarNaRematriculaWeb;
	}
	public void setNaoApresentarNaRematriculaWeb(
			Integer naoApresentarNaRematriculaWeb) {
		this.naoApresentarNaRematriculaWeb = naoApresentarNaRematriculaWeb;
	}
	
	@Field("nao_apresentar_gestao_de_polos")
	public Integer getNaoApresentarGestaoDePolos() {
		return naoApresentarGestaoDePolos;
	}
	public void setNaoApresentarGestaoDePolos(Integer naoApresentarGestaoDePolos) {
		this.naoApresentarGestaoDePolos = naoApresentarGestaoDePolos;
	}
	
	@Field("nao_apresentar_processo_seletivo")
	public Integer getNaoApresentarProcessoSeletivo() {
		return naoApresentarProcessoSeletivo;
	}
	public void setNaoApresentarProcessoSeletivo(
			Integer naoApresentarProcessoSeletivo) {
		this.naoApresentarProcessoSeletivo = naoApresentarProcessoSeletivo;
	}
	
	@Field("nao_apresentar_ecourse")
	public Integer getNaoApresentarECourse() {
		return naoApresentarECourse;
	}
	public void setNaoApresentarECourse(Integer naoApresentarECourse) {
		this.naoApresentarECourse = naoApresentarECourse;
	}
	
	
	/**
	 * This is the plan's description from alias pp. It is not stored in the link table.
	 */
	@Lookup(columnAlias="pp", column="descricao", alias="_planoPagamento")
	public String get_planoPagamento() {
		return _planoPagamento;
	}
	public void set_planoPagamento(String _planoPagamento) {
		this._planoPagamento = _planoPagamento;
	}
	
	/**
	 * This is the status of the payment plan itself, not of the link row.
	 */
	@Lookup(columnAlias="pp", column="status", alias="_statusPlanoPagamento")
	public String get_statusPlanoPagamento() {
		return _statusPlanoPagamento;
	}
	public void set_statusPlanoPagamento(String _statusPlanoPagamento) {
		this._statusPlanoPagamento = _statusPlanoPagamento;
	}
	
	/**
	 * This is the physical unit's name from alias uf. It is read-only, like the other lookups.
	 */
	@Lookup(columnAlias="uf", column="nome", alias="_unidadeFisica")
	public String get_unidadeFisica() {
		return _unidadeFisica;
	}
	public void set_unidadeFisica(String _unidadeFisica) {
		this._unidadeFisica = _unidadeFisica;
	}
	
	
}

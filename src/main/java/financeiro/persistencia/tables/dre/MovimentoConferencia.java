/*
 * Maps rows of tb_movimento_conferencia, each tied by idPlanoConta to a month (anoMovimento,
 * mesMovimento) and a tipo, and carrying twelve Double totals. Reads use the default query in
 * @QueryDefault: the table is aliased mc and left-joined to tb_plano_conta as pc and, through pc,
 * to tb_grupo_contas as gc. Getters marked @Field map columns of mc itself, while the
 * underscore-prefixed getters marked @Lookup pull a column from pc or gc under the alias their
 * annotation gives. Because both joins are left joins, an mc row with no matching plan or group
 * still appears, with nulls in the joined columns.
 */
package financeiro.persistencia.tables.dre;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.MatchMode;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * excludeFields is empty here, so no column is listed for skipping. In the default query gc joins
 * on pc.id_grupo_contas, so when an mc row has no pc match, gc cannot match either and both
 * _idGrupoContas and _grupoContas come back null. The where clause 1=1 is always true and filters
 * nothing by itself.
 */
@Table(value = "tb_movimento_conferencia", generator = "gen_tb_movimento_conferencia", excludeFields = {})
@QueryDefault(alias = "mc", from = " tb_movimento_conferencia mc \tleft join tb_plano_conta pc on pc.id_plano_conta = mc.id_plano_conta  left join tb_grupo_contas gc on gc.id_grupo_contas = pc.id_grupo_contas ", where = " 1=1  ")
public class MovimentoConferencia extends Base {

	// The only member marked isPrimaryKey, and also isAutoIncrement, on its getter below.
	private Integer idMovimentoConferencia;
	// anoMovimento and mesMovimento together give the period of a row; no range check is made, so
	// any Integer, including null, is accepted.
	private Integer anoMovimento;
	private Integer mesMovimento;
	private Integer idPlanoConta;
	// Fields starting with an underscore come from the joined pc and gc tables through @Lookup
	// getters, not from columns of mc.
	private String _planoContaTipoConta;
	// Two String constants declared next to tipo; nothing in this class checks tipo against them,
	// so setTipo accepts any string.
	public static final String FATURAMENTO = "FATURAMENTO";
	public static final String PAGAMENTO = "PAGAMENTO";
	private String tipo;
	private Integer inconsistente;
	// The twelve totals form a grid: valor, pgtos and baixas, each split into receitas and
	// despesas, each of those split into CompetenciaFinanceira and CompetenciaMovimento, giving 3
	// × 2 × 2 = 12. All are boxed Double and may be null.
	private Double valorReceitasCompetenciaFinanceira;
	private Double valorReceitasCompetenciaMovimento;
	private Double valorDespesasCompetenciaFinanceira;
	private Double valorDespesasCompetenciaMovimento;
	private Double pgtosReceitasCompetenciaFinanceira;
	private Double pgtosReceitasCompetenciaMovimento;
	private Double pgtosDespesasCompetenciaFinanceira;
	private Double pgtosDespesasCompetenciaMovimento;
	private Double baixasReceitasCompetenciaFinanceira;
	private Double baixasReceitasCompetenciaMovimento;
	private Double baixasDespesasCompetenciaFinanceira;
	private Double baixasDespesasCompetenciaMovimento;
	private String _planoContaCodigo;
	private String _planoContaDescricao;
	private String _planoContaOperacao;
	private Integer _idGrupoContas;
	private String _grupoContas;

	@Field(value = "id_movimento_conferencia", isPrimaryKey = true, isAutoIncrement = true)
	public Integer getIdMovimentoConferencia() {
		return idMovimentoConferencia;
	}

	public void setIdMovimentoConferencia(Integer idMovimentoConferencia) {
		this.idMovimentoConferencia = idMovimentoConferencia;
	}

	@Field("ano_movimento")
	public Integer getAnoMovimento() {
		return anoMovimento;
	}

	public void setAnoMovimento(Integer anoMovimento) {
		this.anoMovimento = anoMovimento;
	}

	@Field("mes_movimento")
	public Integer getMesMovimento() {
		return mesMovimento;
	}

	public void setMesMovimento(Integer mesMovimento) {
		this.mesMovimento = mesMovimento;
	}

	@Field("id_plano_conta")
	public Integer getIdPlanoConta() {
		return idPlanoConta;
	}

	public void setIdPlanoConta(Integer idPlanoConta) {
		this.idPlanoConta = idPlanoConta;
	}

	// tipo is the only column here given MatchMode.EXACT; every other @Field keeps the
	// annotation's default match mode.
	@Field(value = "tipo", matchMode = MatchMode.EXACT)
	public String getTipo() {
		return tipo;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
	}

	@Field("valor_receitas_competencia_financeira")
	public Double getValorReceitasCompetenciaFinanceira() {
		return valorReceitasCompetenciaFinanceira;
	}

	public void setValorReceitasCompetenciaFinanceira(Double valorReceitasCompetenciaFinanceira) {
		this.valorReceitasCompetenciaFinanceira = valorReceitasCompetenciaFinanceira;
	}

	@Field("valor_receitas_competencia_movimento")
	public Double getValorReceitasCompetenciaMovimento() {
		return valorReceitasCompetenciaMovimento;
	}

	public void setValorReceitasCompetenciaMovimento(Double valorReceitasCompetenciaMovimento) {
		this.valorReceitasCompetenciaMovimento = valorReceitasCompetenciaMovimento;
	}

	@Field("valor_despesas_competencia_financeira")
	public Double getValorDespesasCompetenciaFinanceira() {
		return valorDespesasCompetenciaFinanceira;
	}

	public void setValorDespesasCompetenciaFinanceira(Double valorDespesasCompetenciaFinanceira) {
		this.valorDespesasCompetenciaFinanceira = valorDespesasCompetenciaFinanceira;
	}

	@Field("valor_despesas_competencia_movimento")
	public Double getValorDespesasCompetenciaMovimento() {
		return valorDespesasCompetenciaMovimento;
	}

	public void setValorDespesasCompetenciaMovimento(Double valorDespesasCompetenciaMovimento) {
		this.valorDespesasCompetenciaMovimento = valorDespesasCompetenciaMovimento;
	}

	@Field("pgtos_receitas_competencia_financeira")
	public Double getPgtosReceitasCompetenciaFinanceira() {
		return pgtosReceitasCompetenciaFinanceira;
	}

	public void setPgtosReceitasCompetenciaFinanceira(Double pgtosReceitasCompetenciaFinanceira) {
		this.pgtosReceitasCompetenciaFinanceira = pgtosReceitasCompetenciaFinanceira;
	}

	@Field("pgtos_receitas_competencia_movimento")
	public Double getPgtosReceitasCompetenciaMovimento() {
		return pgtosReceitasCompetenciaMovimento;
	}

	public void setPgtosReceitasCompetenciaMovimento(Double pgtosReceitasCompetenciaMovimento) {
		this.pgtosReceitasCompetenciaMovimento = pgtosReceitasCompetenciaMovimento;
	}

	@Field("pgtos_despesas_competencia_financeira")
	public Double getPgtosDespesasCompetenciaFinanceira() {
		return pgtosDespesasCompetenciaFinanceira;
	}

	public void setPgtosDespesasCompetenciaFinanceira(Double pgtosDespesasCompetenciaFinanceira) {
		this.pgtosDespesasCompetenciaFinanceira = pgtosDespesasCompetenciaFinanceira;
	}

	@Field("pgtos_despesas_competencia_movimento")
	public Double getPgtosDespesasCompetenciaMovimento() {
		return pgtosDespesasCompetenciaMovimento;
	}

	public void setPgtosDespesasCompetenciaMovimento(Double pgtosDespesasCompetenciaMovimento) {
		this.pgtosDespesasCompetenciaMovimento = pgtosDespesasCompetenciaMovimento;
	}

	// Each @Lookup names a table alias from the default query (pc or gc), a column in that table,
	// and the alias under which the value is returned. The columnAlias values must match the
	// aliases in the from clause, so renaming pc or gc there requires changing these annotations
	// too.
	@Lookup(columnAlias = "pc", column = "codigo", alias = "_planoContaCodigo" )
	public String get_planoContaCodigo() {
		return _planoContaCodigo;
	}

	public void set_planoContaCodigo(String _planoContaCodigo) {
		this._planoContaCodigo = _planoContaCodigo;
	}

	@Lookup(columnAlias = "pc", column = "descricao", alias = "_planoContaDescricao" )
	public String get_planoContaDescricao() {
		return _planoContaDescricao;
	}

	public void set_planoContaDescricao(String _planoContaDescricao) {
		this._planoContaDescricao = _planoContaDescricao;
	}

	@Lookup(columnAlias = "pc", column = "op", alias = "_planoContaOperacao" )
	public String get_planoContaOperacao() {
		return _planoContaOperacao;
	}

	public void set_planoContaOperacao(String _planoContaOperacao) {
		this._planoContaOperacao = _planoContaOperacao;
	}

	// inconsistente stays a plain Integer column; no boolean view is derived from it.
	@Field("inconsistente")
	public Integer getInconsistente() {
		return inconsistente;
	}

	public void setInconsistente(Integer inconsistente) {
		this.inconsistente = inconsistente;
	}

	@Field("baixas_receitas_competencia_financeira")
	public Double getBaixasReceitasCompetenciaFinanceira() {
		return baixasReceitasCompetenciaFinanceira;
	}

	public void setBaixasReceitasCompetenciaFinanceira(Double baixasReceitasCompetenciaFinanceira) {
		this.baixasReceitasCompetenciaFinanceira = baixasReceitasCompetenciaFinanceira;
	}

	@Field("baixas_receitas_competencia_movimento")
	public Double getBaixasReceitasCompetenciaMovimento() {
		return baixasReceitasCompetenciaMovimento;
	}

	public void setBaixasReceitasCompetenciaMovimento(Double baixasReceitasCompetenciaMovimento) {
		this.baixasReceitasCompetenciaMovimento = baixasReceitasCompetenciaMovimento;
	}

	@Field("baixas_despesas_competencia_financeira")
	public Double getBaixasDespesasCompetenciaFinanceira() {
		return baixasDespesasCompetenciaFinanceira;
	}

	public void setBaixasDespesasCompetenciaFinanceira(Double baixasDespesasCompetenciaFinanceira) {
		this.baixasDespesasCompetenciaFinanceira = baixasDespesasCompetenciaFinanceira;
	}

	@Field("baixas_despesas_competencia_movimento")
	public Double getBaixasDespesasCompetenciaMovimento() {
		return baixasDespesasCompetenciaMovimento;
	}

	public void setBaixasDespesasCompetenciaMovimento(Double baixasDespesasCompetenciaMovimento) {
		this.baixasDespesasCompetenciaMovimento = baixasDespesasCompetenciaMovimento;
	}

	@Lookup(columnAlias = "pc", column = "tipo_conta", alias = "_planoContaTipoConta" )
	public String get_planoContaTipoConta() {
		return _planoContaTipoConta;
	}

	public void set_planoContaTipoConta(String _planoContaTipoConta) {
		this._planoContaTipoConta = _planoContaTipoConta;
	}

	@Lookup(columnAlias = "gc", column = "id_grupo_contas", alias = "_idGrupoContas" )
	public Integer get_idGrupoContas() {
		return _idGrupoContas;
	}

	public void set_idGrupoContas(Integer _idGrupoContas) {
		this._idGrupoContas = _idGrupoContas;
	}

	// pc and gc both have a descricao column; the distinct aliases _planoContaDescricao and
	// _grupoContas keep the two values apart in the result.
	@Lookup(columnAlias = "gc", column = "descricao",alias = "_grupoContas" )
	public String get_grupoContas() {
		return _grupoContas;
	}

	public void set_grupoContas(String _grupoContas) {
		this._grupoContas = _grupoContas;
	}

}

/*
 * Maps rows of tb_guia_pagto_funcionario, each placing one employee (idFuncionario) in a
 * GuiaPagtoCompetencia, optionally under a codigoFolha. The default query joins the employee,
 * profile, bond, professor, sector and department tables, so name, cpf, sector, department data
 * and professor status arrive as read-only lookup values. Alongside the mapped values, the bean
 * keeps a GuiaPagtoItem list that updateTotal reduces into total, and a GuiaPagtoCentroCusto list.
 * The persisted centre percentages are summed in SQL into _percentualRateio. A delete of a row
 * first triggers GuiaPagtoFuncionarioEvent.
 */
package financeiro.persistencia.tables.guia.pagamento;

import base.beansutils.FinanceiroUtil;
import base.util.validate.Validate;

import java.util.ArrayList;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;
import swa.persistency.event.Event;
import swa.persistency.event.EventType;
import swa.persistency.event.Events;

@Table(value = "tb_guia_pagto_funcionario", generator = "gen_tb_guia_pagto_funcionario", excludeFields = "")
@QueryDefault(alias = "gf", from = " tb_guia_pagto_funcionario gf inner join tb_guia_pagto_competencia gcom on gcom.id_guia_pagto_competencia = gf.id_guia_pagto_competencia inner join tb_funcionario fun on fun.id_funcionario = gf.id_funcionario inner join tb_perfil pf on pf.id_perfil = fun.id_perfil left join tb_vinculo_empregaticio ve on ( gf.codigo_folha = ve.codigo_folha and ve.id_funcionario = gf.id_funcionario ) left join tb_professor prof on prof.id_funcionario = fun.id_funcionario left join tb_setor s on s.id_setor = fun.id_setor left join tb_departamento dep on dep.id_departamento = coalesce(ve.id_departamento, fun.id_departamento) ", where = " gcom.id_guia_pagto_competencia = gf.id_guia_pagto_competencia ")
@Events(events = { @Event(eventClass = GuiaPagtoFuncionarioEvent.class, eventType = EventType.BEFORE_DELETE) })
public class GuiaPagtoFuncionario extends Base {

	private Integer idGuiaPagtoFuncionario;
	private Integer idGuiaPagtoCompetencia;
	private Integer idFuncionario;
	private Double _percentualRateio;

	private Integer _idProfessor;
	private Integer _idSetor;
	private String _setor;

	private String _nome;
	private String _isProfessor;
	private Integer _idPerfil;
	private String _cpf;

	private Integer _idDepartamento;
	private String _departamento;
	private String _tagsDepartamento;
	private String _tipoDepartamento;

	private String codigoFolha;

	// Atributos para não persistir
	private Double total;
	// Starts as an empty list, so updateTotal can iterate at once. In contrast, centros has no
	// initial value and stays null until setCentros is called.
	private ArrayList<GuiaPagtoItem> itens = new ArrayList<GuiaPagtoItem>();
	private ArrayList<GuiaPagtoCentroCusto> centros;

	public GuiaPagtoFuncionario() {
	}

	@Field(value = "id_guia_pagto_funcionario", isPrimaryKey = true)
	public Integer getIdGuiaPagtoFuncionario() {
		return idGuiaPagtoFuncionario;
	}

	public void setIdGuiaPagtoFuncionario(Integer idGuiaPagtoFuncionario) {
		this.idGuiaPagtoFuncionario = idGuiaPagtoFuncionario;
	}

	@Field(value = "id_funcionario")
	public Integer getIdFuncionario() {
		return idFuncionario;
	}

	public void setIdFuncionario(Integer idFuncionario) {
		this.idFuncionario = idFuncionario;
	}

	@Lookup(columnAlias = "prof", column = "id_professor", alias = "_idProfessor")
	public Integer get_idProfessor() {
		return _idProfessor;
	}

	public void set_idProfessor(Integer _idProfessor) {
		this._idProfessor = _idProfessor;
	}

	@Lookup(columnAlias = "s", column = "id_setor", alias = "_idSetor")
	public Integer get_idSetor() {
		return _idSetor;
	}

	public void set_idSetor(Integer _idSetor) {
		this._idSetor = _idSetor;
	}

	@Lookup(columnAlias = "s", column = "descricao", alias = "_setor")
	public String get_setor() {
		return _setor;
	}

	public void set_setor(String _setor) {
		this._setor = _setor;
	}

	@Lookup(columnAlias = "pf", column = "nome", alias = "_nome")
	public String get_nome() {
		return _nome;
	}

	public void set_nome(String _nome) {
		this._nome = _nome;
	}

	public Double getTotal() {
		return total;
	}

	public void setTotal(Double total) {
		this.total = total;
	}

	public ArrayList<GuiaPagtoItem> getItens() {
		return itens;
	}

	public void setItens(ArrayList<GuiaPagtoItem> itens) {
		this.itens = itens;
	}

	// The expression is split at its dot between columnAlias and column. Read together,
	// if(prof.id_professor is null, 'N', 'S') yields 'S' when the left join found a professor row
	// and 'N' otherwise.
	@Lookup(columnAlias = "if(prof", column = "id_professor is null, 'N', 'S')", alias = "_isProfessor")
	public String get_isProfessor() {
		return _isProfessor;
	}

	public void set_isProfessor(String _isProfessor) {
		this._isProfessor = _isProfessor;
	}

	// Recomputes total from zero on every call, so repeated calls do not accumulate, and an empty
	// itens list leaves 0. An item counts only if its valor is non-null, its org equals idOrg
	// according to Validate.eq, and its status equals GuiaPagtoTipo.ATIVO. For example, items 10.5
	// (ATIVO, same org), null, and 4.25 (another org) leave total equal to soma(0, 10.5, 2).
	public void updateTotal(int idOrg) {
		this.total = 0d;
		for (GuiaPagtoItem item : itens) {
			if (item.getValor() != null && Validate.eq(item.getId_org(), idOrg)
					&& item.get_statusTipo().equals(GuiaPagtoTipo.ATIVO)) {
				// Each qualifying value is combined through FinanceiroUtil.soma, with 2 as its
				// last argument, instead of plain addition.
				total = FinanceiroUtil.soma(this.total, item.getValor(), 2);
			}
		}
	}

	// A correlated subquery, split at the dot after gcc. It sums percentual over the
	// tb_guia_pagto_centro_custo rows of this gf row within the same org and rounds the sum to 4
	// places. For example, rows of 33.33 and 66.67 give 100.0, and no rows give SQL null.
	@Lookup(columnAlias = "(select round(sum(gcc", column = "percentual), 4) percentual from \ttb_guia_pagto_centro_custo gcc where \tgcc.id_guia_pagto_funcionario = gf.id_guia_pagto_funcionario  \tand gcc.id_org = gf.id_org) ", alias = "_percentualRateio")
	public Double get_percentualRateio() {
		return _percentualRateio;
	}

	public void set_percentualRateio(Double _percentualRateio) {
		this._percentualRateio = _percentualRateio;
	}

	public ArrayList<GuiaPagtoCentroCusto> getCentros() {
		return centros;
	}

	public void setCentros(ArrayList<GuiaPagtoCentroCusto> centros) {
		this.centros = centros;
	}

	@Lookup(columnAlias = "pf", column = "id_perfil", alias = "_idPerfil")
	public Integer get_idPerfil() {
		return _idPerfil;
	}

	public void set_idPerfil(Integer _idPerfil) {
		this._idPerfil = _idPerfil;
	}

	@Lookup(columnAlias = "pf", column = "cpf", alias = "_cpf")
	public String get_cpf() {
		return _cpf;
	}

	public void set_cpf(String _cpf) {
		this._cpf = _cpf;
	}

	@Field(value = "id_guia_pagto_competencia")
	public Integer getIdGuiaPagtoCompetencia() {
		return idGuiaPagtoCompetencia;
	}

	public void setIdGuiaPagtoCompetencia(Integer idGuiaPagtoCompetencia) {
		this.idGuiaPagtoCompetencia = idGuiaPagtoCompetencia;
	}

	// Resolved through the coalesced department join, so it reflects the bond's department when a
	// bond matches and the employee's own department otherwise.
	@Lookup(columnAlias = "dep", column = "id_departamento", alias = "_idDepartamento")
	public Integer get_idDepartamento() {
		return _idDepartamento;
	}

	public void set_idDepartamento(Integer _idDepartamento) {
		this._idDepartamento = _idDepartamento;
	}

	@Lookup(columnAlias = "dep", column = "descricao", alias = "_departamento")
	public String get_departamento() {
		return _departamento;
	}

	public void set_departamento(String _departamento) {
		this._departamento = _departamento;
	}

	@Lookup(columnAlias = "dep", column = "tipo_departamento", alias = "_tipoDepartamento")
	public String get_tipoDepartamento() {
		return _tipoDepartamento;
	}

	public void set_tipoDepartamento(String _tipoDepartamento) {
		this._tipoDepartamento = _tipoDepartamento;
	}

	// Together with idFuncionario, codigo_folha picks the tb_vinculo_empregaticio row in the
	// default query, so changing it changes which bond, and possibly which department, is looked
	// up.
	@Field(value = "codigo_folha")
	public String getCodigoFolha() {
		return codigoFolha;
	}

	public void setCodigoFolha(String codigoFolha) {
		this.codigoFolha = codigoFolha;
	}

	@Lookup(columnAlias = "dep", column = "tags", alias = "_tagsDepartamento")
	public String get_tagsDepartamento() {
		return _tagsDepartamento;
	}

	public void set_tagsDepartamento(String _tagsDepartamento) {
		this._tagsDepartamento = _tagsDepartamento;
	}

}

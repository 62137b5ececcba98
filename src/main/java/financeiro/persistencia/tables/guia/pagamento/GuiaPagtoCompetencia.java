/*
 * Maps rows of tb_guia_pagto_competencia. Each row is a year-and-month period with a due date,
 * nota fiscal, instalment number, total value, faturado flag, inconsistencia, pendencias and a
 * free-text descricao. The default query joins v_mes on the month number to supply the m.sigla
 * used in the _competencia label. Declarative validators guard writes. A delete is refused while
 * any transaction points at the row. An update is refused when another row of the same org already
 * has the same year, month and description.
 */
package financeiro.persistencia.tables.guia.pagamento;

import java.sql.Date;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.annotation.validate.ValidateDelete;
import swa.persistency.annotation.validate.ValidateItem;
import swa.persistency.annotation.validate.ValidateUpdate;
import swa.persistency.beans.Base;

@Table(value = "tb_guia_pagto_competencia", generator = "gen_tb_guia_pagto_competencia", excludeFields = "")
@QueryDefault(alias = "gcom", from = " tb_guia_pagto_competencia gcom inner join v_mes m on m.nr = gcom.mes ", where = " 1=1 ")
@ValidateDelete(itens = {
		@ValidateItem(query = "tb_guia_pagto_transacao gtt where gtt.id_guia_pagto_competencia = :idGuiaPagtoCompetencia ", message = "Não é possível remover esta competencia de guia pois existem transações associadas") })
@ValidateUpdate(itens = {
		@ValidateItem(query = " tb_guia_pagto_competencia  where ano = :ano and  mes = :mes and  upper(descricao) = upper(':descricao') and  id_org = :id_org and  id_guia_pagto_competencia <> :idGuiaPagtoCompetencia ", message = "Já existe uma competência com essa descrição.") })
public class GuiaPagtoCompetencia extends Base {

	public static final int ANO_INICIO = 2017;

	private Integer idGuiaPagtoCompetencia;
	private GuiaPagtoTipo guia;
	private Integer ano;
	private Integer mes;
	private Date dataVencimento;
	private String notaFiscal;
	private String numeroParcela;
	private Double valorTotal;
	private Integer faturado;

	private String _competencia;
	private Integer inconsistencia;
	private String pendencias;
	private String descricao;

	public GuiaPagtoCompetencia() {
	}

	@Field(value = "id_guia_pagto_competencia", isPrimaryKey = true)
	public Integer getIdGuiaPagtoCompetencia() {
		return idGuiaPagtoCompetencia;
	}

	public void setIdGuiaPagtoCompetencia(Integer idGuiaPagtoCompetencia) {
		this.idGuiaPagtoCompetencia = idGuiaPagtoCompetencia;
	}

	@Field(value = "ano")
	public Integer getAno() {
		return ano;
	}

	public void setAno(Integer ano) {
		this.ano = ano;
	}

	@Field(value = "mes")
	public Integer getMes() {
		return mes;
	}

	public void setMes(Integer mes) {
		this.mes = mes;
	}

	@Field(value = "valor_total")
	public Double getValorTotal() {
		return valorTotal;
	}

	public void setValorTotal(Double valorTotal) {
		this.valorTotal = valorTotal;
	}

	// The SQL expression is split at its first dot between columnAlias and column. Read together,
	// they form concat(gcom.ano, '/', m.sigla, ' - ', descricao cast to utf8), giving a label such
	// as "2020/<sigla> - Folha".
	@Lookup(columnAlias = "concat(gcom", column = "ano,'/',m.sigla,' - ',CAST(descricao AS CHAR CHARACTER SET utf8))", alias = "_competencia")
	public String get_competencia() {
		return _competencia;
	}

	public void set_competencia(String _competencia) {
		this._competencia = _competencia;
	}

	@Field(value = "data_vencimento")
	public Date getDataVencimento() {
		return dataVencimento;
	}

	public void setDataVencimento(Date dataVencimento) {
		this.dataVencimento = dataVencimento;
	}

	// faturado is stored as an Integer rather than a Boolean, so callers compare it against
	// whatever numeric values the table uses.
	@Field(value = "faturado")
	public Integer getFaturado() {
		return faturado;
	}

	public void setFaturado(Integer faturado) {
		this.faturado = faturado;
	}

	@Field(value = "nota_fiscal")
	public String getNotaFiscal() {
		return notaFiscal;
	}

	public void setNotaFiscal(String notaFiscal) {
		this.notaFiscal = notaFiscal;
	}

	@Field(value = "numero_parcela")
	public String getNumeroParcela() {
		return numeroParcela;
	}

	public void setNumeroParcela(String numeroParcela) {
		this.numeroParcela = numeroParcela;
	}

	@Field(value = "inconsistencia")
	public Integer getInconsistencia() {
		return inconsistencia;
	}

	public void setInconsistencia(Integer inconsistencia) {
		this.inconsistencia = inconsistencia;
	}

	@Field(value = "pendencias")
	public String getPendencias() {
		return pendencias;
	}

	public void setPendencias(String pendencias) {
		this.pendencias = pendencias;
	}

	@Field(value = "descricao")
	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}
}

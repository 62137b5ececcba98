/*
 * Describes a summary row for convênio items on active transactions. The table annotation points
 * at tb_transacao, while the default query joins items, convênios and payers and adds optional
 * class, campus and enrollment-discipline data. Each getter's annotation picks its source: @Field
 * for columns of t, and @Lookup for columns or SQL expressions from the joined tables. Setters
 * hold the loaded values. Two lookups embed SQL expressions: a distinct count and a formatted
 * discount label.
 */
package financeiro.persistencia.tables;

import java.sql.Date;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

@Table(
		value = "tb_transacao",
		generator = "gen_tb_transacao",
		excludeFields = "")
@QueryDefault(
		alias = "t",
		from = " tb_transacao t, "
				+ "tb_transacao_item ti, "
				+ " tb_convenio c, "
				+ " tb_pagador p "
				+ " left join tb_turma tur on (tur.id_turma = p.id_turma) "
				+ " left join tb_unidade_fisica uf on (uf.id_unidade_fisica = tur.id_unidade_fisica) "
				+ " left join tb_matricula_disciplina md on (p.id_pagador = md.id_matricula and p.tipo = 'MATRICULA' and md.status in ('REPROVADO_NOTA', 'TRANCADO', 'REPROVADO_FREQUENCIA', 'REPROVADO_NOTA_FREQUENCIA')) ",
		where = "ti.id_convenio = c.id_convenio "
				+ " and t.id_transacao = ti.id_transacao " 
				+ "  and t.status = 'ATIVO' "
				+ " and p.id_pagador = t.id_pagador "
				+ " and p.tipo = t.tipo_pagador "
        )
public class TransacaoConvenioResumo extends Base {
	
	/**
	 * Payer fields come from p, campus fields come from uf via the payer's class, transaction
	 * fields come from t, and convênio fields come from c and ti.
	 */
	private Integer idPagador;
	private String ra;
	private Integer index1;
	private String nome;
	private Integer idPeriodoLetivo;
	private String periodoLetivo;
	private Integer idTurma;
	private String turma;
	private Integer idCurso;
	private String curso;
	private Integer idUnidadeFisica;
	private String unidadeFisica;

	private Integer idTransacaoItem;
	private Integer idTrasacao;
	private String tipoPagador;
	private Date dataVencimento;
	private Double valorOriginal;
	private Double valor;
	private String situacao;
	
	private Integer idConvenio;
	private String convenio;
	
	private Double valorConvenio;
	private Double valorDesconto;
	private String tipoCalculo;
	private String descDesconto;
	
	private Integer qtd;
	
	@Lookup(columnAlias="p", column = "id_pagador", alias="idPagador")
	public Integer getIdPagador() {
		return idPagador;
	}
	@Lookup(columnAlias="p", column = "ra", alias="ra")
	public String getRa() {
		return ra;
	}
	@Lookup(columnAlias="p", column = "index1", alias="index1")
	public Integer getIndex1() {
		return index1;
	}
	@Lookup(columnAlias="p", column = "nome", alias="nome")
	public String getNome() {
		return nome;
	}
	@Lookup(columnAlias="p", column = "id_periodo_letivo", alias="idPeriodoLetivo")
	public Integer getIdPeriodoLetivo() {
		return idPeriodoLetivo;
	}
	@Lookup(columnAlias="p", column = "periodo_letivo", alias="periodoLetivo")
	public String getPeriodoLetivo() {
		return periodoLetivo;
	}
	@Lookup(columnAlias="p", column = "id_turma", alias="idTurma")
	public Integer getIdTurma() {
		return idTurma;
	}
	@Lookup(columnAlias="p", column = "turma", alias="turma")
	public String getTurma() {
		return turma;
	}
	@Lookup(columnAlias="p", column = "id_curso", alias="idCurso")
	public Integer getIdCurso() {
		return idCurso;
	}
	@Lookup(columnAlias="p", column = "curso", alias="curso")
	public String getCurso() {
		return curso;
	}
	/**
	 * Null whenever the payer has no turma, since both joins on the way to uf are left joins.
	 */
	@Lookup(columnAlias="uf", column = "id_unidade_fisica", alias="idUnidadeFisica")
	public Integer getIdUnidadeFisica() {
		return idUnidadeFisica;
	}
	@Lookup(columnAlias="uf", column = "nome", alias="unidadeFisica")
	public String getUnidadeFisica() {
		return unidadeFisica;
	}
	@Field (value="id_transacao")
	public Integer getIdTrasacao() {
		return idTrasacao;
	}
	@Field (value="tipo_pagador")
	public String getTipoPagador() {
		return tipoPagador;
	}
	@Field (value="data_vencimento")
	public Date getDataVencimento() {
		return dataVencimento;
	}
	@Field (value="valor_original")
	public Double getValorOriginal() {
		return valorOriginal;
	}
	@Field
	public Double getValor() {
		return valor;
	}
	@Field
	public String getSituacao() {
		return situacao;
	}
	@Lookup(columnAlias="c", column = "id_convenio", alias="idConvenio")
	public Integer getIdConvenio() {
		return idConvenio;
	}
	@Lookup(columnAlias="c", column = "descricao", alias="convenio")
	public String getConvenio() {
		return convenio;
	}
	/**
	 * Reads the item's valor column, while the item's valor_convenio column goes to valorDesconto
	 * below.
	 */
	@Lookup(columnAlias="ti", column = "valor", alias="valor_convenio")
	public Double getValorConvenio() {
		return valorConvenio;
	}
	@Lookup(columnAlias="ti", column = "id_transacao_item", alias="idTransacaoItem")
	public Integer getIdTransacaoItem() {
		return idTransacaoItem;
	}
	/**
	 * The alias and column split one SQL expression at its dot, so joined as alias.column they
	 * read count(distinct md.id_matricula_disciplina). That is the number of the payer's failed or
	 * locked enrollment disciplines, and it is 0 when the left join finds none.
	 */
	@Lookup(columnAlias="count(distinct md", column = "id_matricula_disciplina)", alias="qtd")
	public Integer getQtd() {
		return qtd;
	}

	/**
	 * Taken from ti.valor_convenio, the same column that descDesconto formats.
	 */
	@Lookup(columnAlias = "ti", column = "valor_convenio", alias = "valorDesconto")
	public Double getValorDesconto() {
		return valorDesconto;
	}

	public void setValorDesconto(Double valorDesconto) {
		this.valorDesconto = valorDesconto;
	}

	/**
	 * Raw c.tipo; descDesconto treats the value PERCENTUAL as a percentage and any other value as
	 * a currency amount.
	 */
	@Lookup(columnAlias = "c", column = "tipo", alias = "tipoCalculo")
	public String getTipoCalculo() {
		return tipoCalculo;
	}

	public void setTipoCalculo(String tipoCalculo) {
		this.tipoCalculo = tipoCalculo;
	}

	/**
	 * Split at the first dot the same way, this gives concat(if(c.tipo='PERCENTUAL', '', 'R$ '),
	 * format(ti.valor_convenio, 2), if(c.tipo='PERCENTUAL', ' %', '')). Example: a PERCENTUAL
	 * convênio with 15 yields "15.00 %", and any other tipo with 120.5 yields "R$ 120.50".
	 */
	@Lookup(columnAlias = "concat(if(c", column = "tipo='PERCENTUAL', '', 'R$ '), format(ti.valor_convenio, 2), if(c.tipo='PERCENTUAL', ' %', ''))", alias = "descDesconto")
	public String getDescDesconto() {
		return descDesconto;
	}

	public void setDescDesconto(String descDesconto) {
		this.descDesconto = descDesconto;
	}

	public void setIdTransacaoItem(Integer idTransacaoItem) {
		this.idTransacaoItem = idTransacaoItem;
	}

	public void setQtd(Integer qtd) {
		this.qtd = qtd;
	}
	
	public void setIdPagador(Integer idPagador) {
		this.idPagador = idPagador;
	}
	
	public void setRa(String ra) {
		this.ra = ra;
	}
	
	public void setIndex1(Integer index1) {
		this.index1 = index1;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public void setIdPeriodoLetivo(Integer idPeriodoLetivo) {
		this.idPeriodoLetivo = idPeriodoLetivo;
	}

	public void setPeriodoLetivo(String periodoLetivo) {
		this.periodoLetivo = periodoLetivo;
	}
	
	public void setIdTurma(Integer idTurma) {
		this.idTurma = idTurma;
	}

	public void setTurma(String turma) {
		this.turma = turma;
	}
	
	public void setIdCurso(Integer idCurso) {
		this.idCurso = idCurso;
	}

	public void setCurso(String curso) {
		this.curso = curso;
	}
	
	public void setIdUnidadeFisica(Integer idUnidadeFisica) {
		this.idUnidadeFisica = idUnidadeFisica;
	}

	public void setUnidadeFisica(String unidadeFisica) {
		this.unidadeFisica = unidadeFisica;
	}

	public void setIdTrasacao(Integer idTrasacao) {
		this.idTrasacao = idTrasacao;
	}

	public void setTipoPagador(String tipoPagador) {
		this.tipoPagador = tipoPagador;
	}
	
	public void setDataVencimento(Date dataVencimento) {
		this.dataVencimento = dataVencimento;
	}
	
	public void setValorOriginal(Double valorOriginal) {
		this.valorOriginal = valorOriginal;
	}
	
	public void setValor(Double valor) {
		this.valor = valor;
	}
	
	public void setSituacao(String situacao) {
		this.situacao = situacao;
	}

	public void setIdConvenio(Integer idConvenio) {
		this.idConvenio = idConvenio;
	}
	
	public void setConvenio(String convenio) {
		this.convenio = convenio;
	}
	
	public void setValorConvenio(Double valorConvenio) {
		this.valorConvenio = valorConvenio;
	}

	public TransacaoConvenioResumo() {
		super();
	}
}

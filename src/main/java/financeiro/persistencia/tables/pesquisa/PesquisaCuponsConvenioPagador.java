/*
 * Search row for coupon-linked convenio payers. Its class-level query starts from the payer link
 * table and joins its convenio, its creating and last-editing users and its discount coupon, then
 * optionally academic period, enrolment, course, base course and student. Each getter is annotated
 * with the alias and column that fill it. Adding a column therefore means adding a field, an
 * annotated getter and, when needed, a join in the from clause.
 */
package financeiro.persistencia.tables.pesquisa;

import java.sql.Date;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * Convenio, both users and coupon are inner joins, so a payer row appears only when all four
 * exist. Period, enrolment, course, base course and student are left joins, so a payer with no
 * enrolment still appears, with those lookups null. The where clause 1=1 is always true, so the
 * base query filters nothing.
 */
@Table(value = "tb_xxx", excludeFields = "")
@QueryDefault(alias = "cp",
	from = " tb_convenio_pagador cp " + 
	"\t\tinner join tb_convenio c " + 
	"\t\t\t\ton (cp.id_convenio = c.id_convenio) " + 
	"\t\tinner join tb_usuario u1 " + 
	"\t\t\t\ton (cp.id_usuario_criacao = u1.id_usuario) " + 
	"\t\tinner join tb_usuario u2 " + 
	"\t\t\t\ton (cp.id_usuario_alteracao = u2.id_usuario) " + 
	"\t\tinner join tb_cupom_desconto cd " + 
	"\t\ton (cd.id_cupom_desconto = cp.id_cupom_desconto) " + 
	"\t\tleft  join tb_periodo_letivo pl " + 
	"\t\ton (pl.id_periodo_letivo = cd.id_periodo_letivo) " + 
	"\t\tleft  join tb_aluno_curso_ingresso aci " + 
	"\ton (aci.id_aluno_curso_ingresso = cp.id_aluno_curso_ingresso) " + 
	"\t\tleft  join tb_curso cur " + 
	"\t\t\t\ton (cur.id_curso = aci.id_curso) " + 
	"\t\tleft  join tb_curso_base cb " + 
	"\t\t\ton (cb.id_curso_base = cur.id_curso_base) " + 
	"\t\tleft  join tb_aluno a " + 
	"\t\t\t\t\ton (a.id_aluno = aci.id_aluno) "

,where = " 1=1 "
)

public class PesquisaCuponsConvenioPagador extends Base {
	
	/**
	 * Any field filled from a left-joined alias (a, cur, cb) can stay null even when the row
	 * exists.
	 */
	private String ra;
	private String nomeAluno;
	private String cursoBase;
	private String nomeMatrizReduzido;
	private String nomeMatriz;
	private String descricaoConvenio;
	private String tipoConvenio;
	private Double valor;
	private String codigoCupom;
	private Date dataCadastro;
	private Date dataVigenciaInicio;
	private Date dataVigenciaFim;
	private String usuarioCadastro;
	private String usuarioAlteracao;
	private String statusConvenio;
	private Integer idConvenioPagador;
	
	
	
	//get e set
	@Lookup(columnAlias = "a", column = "ra", alias = "ra")
	public String getRa() {
		// ra and nomeAluno come from alias a at the end of the chain cp to aci to a, so both are
		// null when the payer has no enrolment record.
		return ra;
	}
	
	public void setRa(String ra) {
		this.ra = ra;
	}
	
	@Lookup(columnAlias = "a", column = "nome", alias = "nomeAluno")
	public String getNomeAluno() {
		return nomeAluno;
	}

	public void setNomeAluno(String nomeAluno) {
		this.nomeAluno = nomeAluno;
	}

	/**
	 * Reached through aci, cur and cb in turn, so a missing link at any step leaves this null.
	 */
	@Lookup(columnAlias = "cb", column = "nome_para_impressao", alias = "cursoBase")
	public String getCursoBase() {
		return cursoBase;
	}
	
	public void setCursoBase(String cursoBase) {
		this.cursoBase = cursoBase;
	}
	
	@Lookup(columnAlias = "cur", column = "nome_red", alias = "nomeMatrizReduzido")
	public String getNomeMatrizReduzido() {
		return nomeMatrizReduzido;
	}
	
	public void setNomeMatrizReduzido(String nomeMatrizReduzido) {
		this.nomeMatrizReduzido = nomeMatrizReduzido;
	}
	
	@Lookup(columnAlias = "cur", column = "nome", alias = "nomeMatriz")
	public String getNomeMatriz() {
		return nomeMatriz;
	}
	
	public void setNomeMatriz(String nomeMatriz) {
		this.nomeMatriz = nomeMatriz;
	}
	
	@Lookup(columnAlias = "c", column = "descricao", alias = "descricaoConvenio")
	public String getDescricaoConvenio() {
		return descricaoConvenio;
	}
	
	public void setDescricaoConvenio(String descricaoConvenio) {
		this.descricaoConvenio = descricaoConvenio;
	}
	
	/**
	 * Taken from the convenio c, not from the coupon; the accessor names use a lowercase v.
	 */
	@Lookup(columnAlias = "c", column = "valor", alias = "valor")
	public Double getvalor() {
		return valor;
	}
	
	public void setvalor(Double valor) {
		this.valor = valor;
	}
	
	@Lookup(columnAlias = "cd", column = "codigo_cupom", alias = "codigoCupom")
	public String getCodigoCupom() {
		return codigoCupom;
	}
	
	public void setCodigoCupom(String codigoCupom) {
		this.codigoCupom = codigoCupom;
	}
	
	/**
	 * Filled from the coupon's data_criacao, so it is the coupon's creation date, not the payer
	 * link's.
	 */
	@Lookup(columnAlias = "cd", column = "data_criacao", alias = "dataCadastro")
	public Date getDataCadastro() {
		return dataCadastro;
	}
	
	public void setDataCadastro(Date dataCadastro) {
		this.dataCadastro = dataCadastro;
	}
	
	@Field("data_inicio")
	public Date getDataVigenciaInicio() {
		return dataVigenciaInicio;
	}
	
	public void setDataVigenciaInicio(Date dataVigenciaInicio) {
		this.dataVigenciaInicio = dataVigenciaInicio;
	}

	@Field("data_fim")
	public Date getDataVigenciaFim() {
		return dataVigenciaFim;
	}
	
	public void setDataVigenciaFim(Date dataVigenciaFim) {
		this.dataVigenciaFim = dataVigenciaFim;
	}
	
	/**
	 * tb_usuario is joined twice, as u1 on the creating user and u2 on the altering user, so the
	 * two nome columns stay apart.
	 */
	@Lookup(columnAlias = "u1", column = "nome", alias = "usuarioCadastro")
	public String getUsuarioCadastro() {
		return usuarioCadastro;
	}
	
	public void setUsuarioCadastro(String usuarioCadastro) {
		this.usuarioCadastro = usuarioCadastro;
	}
	
	@Lookup(columnAlias = "u2", column = "nome", alias = "usuarioAlteracao")
	public String getUsuarioAlteracao() {
		return usuarioAlteracao;
	}
	
	public void setUsuarioAlteracao(String usuarioAlteracao) {
		this.usuarioAlteracao = usuarioAlteracao;
	}
	
	@Field("status")
	public String getStatusConvenio() {
		return statusConvenio;
	}
	
	public void setStatusConvenio(String statusConvenio) {
		this.statusConvenio = statusConvenio;
	}	
	
	@Field("id_convenio_pagador")
	public Integer getIdConvenioPagador() {
		return idConvenioPagador;
	}
	
	public void setIdConvenioPagador(Integer idConvenioPagador) {
		this.idConvenioPagador = idConvenioPagador;
	}
	
	
}

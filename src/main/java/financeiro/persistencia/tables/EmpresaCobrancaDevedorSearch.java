/*
 * Flat result row for debtor searches: payer id, student name, CPF, latest course and academic
 * period, admission status, agency id and name, and link date, each read from a column of its own.
 * Unlike EmpresaCobrancaDevedor it has no joins or lookups, and no getter is marked as primary
 * key. Through IPagadorInadimplente it gives the same payer, agency and organisation ids, so code
 * working on that interface can take either class.
 */
package financeiro.persistencia.tables;

import java.sql.Date;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

@Table(value = "tb_xx", generator = "gen_tb_xx", excludeFields = "")
public class EmpresaCobrancaDevedorSearch extends Base implements IPagadorInadimplente {

	/**
	 * Every field below is matched to a column named explicitly on its getter, such as nome_aluno
	 * for nomeAluno.
	 */
	private Integer idPagador;
	private String nomeAluno;
	private String cpfAluno;
	private String cursoRecenteAluno;
	private String periodoLetivoRecenteAluno;
	private String statusIngressoAluno;
	private Integer idEmpresaCobranca;
	private String empresaCobranca;
	private Date dataVinculo;

	@Field(value="id_pagador")
	public Integer getIdPagador() {
		return idPagador;
	}

	public void setIdPagador(Integer idPagador) {
		this.idPagador = idPagador;
	}

	@Field(value="nome_aluno")
	public String getNomeAluno() {
		return nomeAluno;
	}

	public void setNomeAluno(String nomeAluno) {
		this.nomeAluno = nomeAluno;
	}

	@Field(value="cpf_aluno")
	public String getCpfAluno() {
		return cpfAluno;
	}

	public void setCpfAluno(String cpfAluno) {
		this.cpfAluno = cpfAluno;
	}

	@Field(value="curso_recente_aluno")
	public String getCursoRecenteAluno() {
		return cursoRecenteAluno;
	}

	public void setCursoRecenteAluno(String cursoRecenteAluno) {
		this.cursoRecenteAluno = cursoRecenteAluno;
	}

	@Field(value="periodo_letivo_recente_aluno")
	public String getPeriodoLetivoRecenteAluno() {
		return periodoLetivoRecenteAluno;
	}

	public void setPeriodoLetivoRecenteAluno(String periodoLetivoRecenteAluno) {
		this.periodoLetivoRecenteAluno = periodoLetivoRecenteAluno;
	}

	@Field(value="status_ingresso_aluno")
	public String getStatusIngressoAluno() {
		return statusIngressoAluno;
	}

	public void setStatusIngressoAluno(String statusIngressoAluno) {
		this.statusIngressoAluno = statusIngressoAluno;
	}

	@Field(value="id_empresa_cobranca")
	public Integer getIdEmpresaCobranca() {
		return idEmpresaCobranca;
	}

	public void setIdEmpresaCobranca(Integer idEmpresaCobranca) {
		this.idEmpresaCobranca = idEmpresaCobranca;
	}

	/**
	 * The agency name arrives as a plain column here, where EmpresaCobrancaDevedor gets it through
	 * a lookup on ec.nome.
	 */
	@Field(value="empresa_cobranca")
	public String getEmpresaCobranca() {
		return empresaCobranca;
	}

	public void setEmpresaCobranca(String empresaCobranca) {
		this.empresaCobranca = empresaCobranca;
	}

	@Field(value="data_vinculo")
	public Date getDataVinculo() {
		return dataVinculo;
	}

	public void setDataVinculo(Date dataVinculo) {
		this.dataVinculo = dataVinculo;
	}
	
	//INTERFACE
	
	@Override
	public Integer idPagador() {
		return getIdPagador();
	}
	
	@Override
	public Integer idEmpresaCobranca() {
		return getIdEmpresaCobranca();
	}
	
	@Override
	public Integer idOrg() {
		return getId_org();
	}
}

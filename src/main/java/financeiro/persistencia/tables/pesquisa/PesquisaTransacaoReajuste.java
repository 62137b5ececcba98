/*
 * Describes one row of a transaction search: a tb_transacao record joined to its organization,
 * payer profile, optional responsible profile, contract, payment plan, active non-cancelled
 * boleto, physical unit and collection agency. The class annotations supply the FROM clause and
 * the base WHERE. @Field getters read columns of the transaction itself. @Lookup getters read
 * columns or SQL expressions from the joined aliases. The setters only store the values they are
 * given, and the class holds no other logic.
 */
package financeiro.persistencia.tables.pesquisa;

import java.sql.Date;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * Only transactions whose payer type is 'PERFIL', and that match an organization and a payer
 * profile, survive the two inner joins. Every other join is a left join, so a missing row there
 * gives nulls instead of dropping the transaction. A CANCELADO boleto is ignored by its join,
 * which leaves b and mr null. Because ect is left joined on id_transacao, a transaction linked to
 * two collection agencies comes back as two rows.
 */
@Table(value = "xxx", excludeFields = "")
@QueryDefault(alias = "t", from = 
" tb_transacao t " +
"	inner join tb_org o on (o.id_org = t.id_org) " +
"	inner join tb_perfil p on (p.id_perfil = t.id_pagador AND t.tipo_pagador = 'PERFIL') " +
"	left  join tb_perfil res on (res.id_perfil = t.id_responsavel) " +
"	left  join tb_contrato con on (con.id_contrato = t.id_contrato) " +
"	left  join tb_plano_pagamento pp on (pp.id_plano_pagamento = con.id_plano_pagamento) " +
"	left  join tb_boleto b on (b.id_boleto = t.id_boleto_ativo AND b.status <> 'CANCELADO') " +
"	left  join tb_metodo_recebimento mr on (b.id_metodo_recebimento = mr.id_metodo_recebimento) " +
"	left  join tb_unidade_fisica uf on (uf.id_unidade_fisica = t.id_unidade_fisica) " +
"	left  join tb_empresa_cobranca_transacao ect on (ect.id_transacao = t.id_transacao) " +
"	left  join tb_empresa_cobranca ec on (ect.id_empresa_cobranca = ec.id_empresa_cobranca) "
, where = " t.id_org = o.id_org ")
public class PesquisaTransacaoReajuste extends Base {
	
	private Integer idTransacao;
	private String numeroParcela;
	private Double valorOriginal;
	private Double valor;
	private String status;
	private String situacao;
	private String origem;
	private String motivo;
	private Integer idReferencia;
	private String tipoReferencia;
	private Date dataVencimento;
	private Date dataCompetencia;
	private Integer idPagador;
	private String pagador;
	private String cpfCnpjPagador;
	private String emailPagador;
	private String emailStatusPagador;
	private Integer idResponsavel;
	private String responsavel;
	private String cpfCnpjResponsavel;
	private Integer idContrato;
	private Integer idPlanoPagamento;
	private String planoPagamento;
	/**
	 * The flags are Integer rather than boolean, so a null column stays null instead of turning
	 * into false.
	 */
	private Integer isProtestado;
	private Date dataProtestado;
	private Integer isAssessoriaCobranca;
	private String empresaCob;
	private String organizacao;

	@Field("id_transacao")
	public Integer getIdTransacao() {
		return idTransacao;
	}

	public void setIdTransacao(Integer idTransacao) {
		this.idTransacao = idTransacao;
	}
	
	@Field("numero_parcela")
	public String getNumeroParcela() {
		return numeroParcela;
	}

	public void setNumeroParcela(String numeroParcela) {
		this.numeroParcela = numeroParcela;
	}
	
	@Field("valor_original")
	public Double getValorOriginal() {
		return valorOriginal;
	}

	public void setValorOriginal(Double valorOriginal) {
		this.valorOriginal = valorOriginal;
	}

	@Field("valor")
	public Double getValor() {
		return valor;
	}

	public void setValor(Double valor) {
		this.valor = valor;
	}
	
	@Field
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	@Field
	public String getSituacao() {
		return situacao;
	}

	public void setSituacao(String situacao) {
		this.situacao = situacao;
	}

	@Field
	public String getOrigem() {
		return origem;
	}

	public void setOrigem(String origem) {
		this.origem = origem;
	}

	@Field
	public String getMotivo() {
		return motivo;
	}

	public void setMotivo(String motivo) {
		this.motivo = motivo;
	}

	@Field("id_referencia")
	public Integer getIdReferencia() {
		return idReferencia;
	}

	public void setIdReferencia(Integer idReferencia) {
		this.idReferencia = idReferencia;
	}

	@Field("tipo_referencia")
	public String getTipoReferencia() {
		return tipoReferencia;
	}

	public void setTipoReferencia(String tipoReferencia) {
		this.tipoReferencia = tipoReferencia;
	}

	@Field("data_vencimento")
	public Date getDataVencimento() {
		return dataVencimento;
	}

	public void setDataVencimento(Date dataVencimento) {
		this.dataVencimento = dataVencimento;
	}

	@Field("data_competencia")
	public Date getDataCompetencia() {
		return dataCompetencia;
	}

	public void setDataCompetencia(Date dataCompetencia) {
		this.dataCompetencia = dataCompetencia;
	}

	/**
	 * Read from the inner-joined payer profile p. Since p.id_perfil must equal t.id_pagador for
	 * the row to exist, this is never null in a result and equals the transaction's payer id.
	 */
	@Lookup(columnAlias = "p", column = "id_perfil", alias = "idPagador")
	public Integer getIdPagador() {
		return idPagador;
	}

	public void setIdPagador(Integer idPagador) {
		this.idPagador = idPagador;
	}

	@Lookup(columnAlias = "p", column = "nome", alias = "pagador")
	public String getPagador() {
		return pagador;
	}

	public void setPagador(String pagador) {
		this.pagador = pagador;
	}

	/**
	 * Computed in SQL rather than mapped to one column. A profile whose tipo_pessoa is 'JURIDICA'
	 * gets mask_cnpj of its cnpj; any other tipo_pessoa, including null, gets mask_cpf of its cpf.
	 */
	@Lookup(column = "IF (p.tipo_pessoa = 'JURIDICA', mask_cnpj(p.cnpj), mask_cpf(p.cpf))", alias = "cpfCnpjPagador")
	public String getCpfCnpjPagador() {
		return cpfCnpjPagador;
	}

	public void setCpfCnpjPagador(String cpfCnpjPagador) {
		this.cpfCnpjPagador = cpfCnpjPagador;
	}

	@Lookup(columnAlias = "p", column = "email", alias = "emailPagador")
	public String getEmailPagador() {
		return emailPagador;
	}

	public void setEmailPagador(String emailPagador) {
		this.emailPagador = emailPagador;
	}

	@Lookup(columnAlias = "p", column = "email_status", alias = "emailStatusPagador")
	public String getEmailStatusPagador() {
		return emailStatusPagador;
	}

	public void setEmailStatusPagador(String emailStatusPagador) {
		this.emailStatusPagador = emailStatusPagador;
	}
	
	/**
	 * res is left joined, so a transaction with no responsible profile gives null here and in
	 * responsavel.
	 */
	@Lookup(columnAlias = "res", column = "id_perfil", alias = "idResponsavel")
	public Integer getIdResponsavel() {
		return idResponsavel;
	}

	public void setIdResponsavel(Integer idResponsavel) {
		this.idResponsavel = idResponsavel;
	}

	@Lookup(columnAlias = "res", column = "nome", alias = "responsavel")
	public String getResponsavel() {
		return responsavel;
	}

	public void setResponsavel(String responsavel) {
		this.responsavel = responsavel;
	}
	
	@Lookup(column = "IF (res.tipo_pessoa = 'JURIDICA', mask_cnpj(res.cnpj), mask_cpf(res.cpf))", alias = "cpfCnpjResponsavel")
	public String getCpfCnpjResponsavel() {
		return cpfCnpjResponsavel;
	}

	public void setCpfCnpjResponsavel(String cpfCnpjResponsavel) {
		this.cpfCnpjResponsavel = cpfCnpjResponsavel;
	}

	/**
	 * Taken from con, not from t, so it is null both when the transaction has no contract id and
	 * when that id matches no tb_contrato row.
	 */
	@Lookup(columnAlias = "con", column = "id_contrato", alias = "idContrato")
	public Integer getIdContrato() {
		return idContrato;
	}

	public void setIdContrato(Integer idContrato) {
		this.idContrato = idContrato;
	}
	
	/**
	 * pp is reached through the contract, not the transaction, so with no contract row the plan id
	 * and the plan description are null too.
	 */
	@Lookup(columnAlias = "pp", column = "id_plano_pagamento", alias = "idPlanoPagamento")
	public Integer getIdPlanoPagamento() {
		return idPlanoPagamento;
	}

	public void setIdPlanoPagamento(Integer idPlanoPagamento) {
		this.idPlanoPagamento = idPlanoPagamento;
	}
	
	@Lookup(columnAlias = "pp", column = "descricao", alias = "planoPagamento")
	public String getPlanoPagamento() {
		return planoPagamento;
	}

	public void setPlanoPagamento(String planoPagamento) {
		this.planoPagamento = planoPagamento;
	}

	@Field("is_protestado")
	public Integer getIsProtestado() {
		return isProtestado;
	}

	public void setIsProtestado(Integer isProtestado) {
		this.isProtestado = isProtestado;
	}

	@Field("data_protestado")
	public Date getDataProtestado() {
		return dataProtestado;
	}

	public void setDataProtestado(Date dataProtestado) {
		this.dataProtestado = dataProtestado;
	}

	@Field("is_assessoria_cobranca")
	public Integer getIsAssessoriaCobranca() {
		return isAssessoriaCobranca;
	}

	public void setIsAssessoriaCobranca(Integer isAssessoriaCobranca) {
		this.isAssessoriaCobranca = isAssessoriaCobranca;
	}

	/**
	 * The collection agency is reached through ect. This is null when the transaction has no
	 * agency, and there is one row per agency when it has several.
	 */
	@Lookup(columnAlias = "ec", column = "nome", alias = "empresaCob")
	public String getEmpresaCob() {
		return empresaCob;
	}

	public void setEmpresaCob(String empresaCob) {
		this.empresaCob = empresaCob;
	}
	
	/**
	 * o is inner joined, so every returned row has an organization, and this description comes
	 * from tb_org.
	 */
	@Lookup(columnAlias = "o", column = "descricao", alias = "organizacao")
	public String getOrganizacao() {
		return organizacao;
	}

	public void setOrganizacao(String organizacao) {
		this.organizacao = organizacao;
	}

}

/*
 * Maps one row of tb_pagador_inadimplente onto a bean that extends the persistence Base class.
 * @Table names the table and its key generator, and each @Field getter names the column behind its
 * property, with id_pagador as the primary key. A row brings together a payer's personal and
 * address data, one overdue transaction and its amounts, the responsible party, collection
 * follow-up and collection-agency links. Two properties come from correlated subqueries through
 * @Lookup instead of stored columns. Equality and hashing depend only on the payer id.
 */
package financeiro.persistencia.tables;

import java.sql.Date;
import java.sql.Time;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

@Table(value = "tb_pagador_inadimplente", generator = "gen_tb_pagador_inadimplente", excludeFields = "")
public class PagadorInadimplente extends Base{

	/**
	 * Each of these tokens holds its own constant name as its value, so a string that was stored
	 * or passed around can be matched back to a constant with equals.
	 */
	public static String MAIOR_QUE = "MAIOR_QUE";
	public static String MENOR_QUE = "MENOR_QUE";
	public static String IGUAL = "IGUAL";
	public static String ENTRE = "ENTRE";
	
	/**
	 * Payer identity and personal data. idPagador is the primary key and the only value used by
	 * equals and hashCode.
	 */
	private Integer idPagador;
	private String tipoPagador;
	private Integer index1;
	private String nome;
	private String tipoPessoa;
	private Date dataNascimento;
	private String rg;
	private String cpf;
	private String fone;
	private String foneComercial;
	private String celular;
	private String email;
	private Integer idUnidadeFisica;
	private String unidadeFisica;
	
	/**
	 * Values of the overdue transaction. idsTransacoes is held as a String, while idTransacao is
	 * an Integer.
	 */
	private Integer idTransacao;
	private Date dataVencimento;
	private Double valor;
	private Double valorBrutoTotal;
	private Double valorConveniosNaoPerdem;
	private Double valorAPagar;
	private String idsTransacoes;
	private Integer diasAtraso;
	private Integer nrParcelas;
	
	/**
	 * Responsible party's identity and contacts, kept apart from the payer's own contact fields.
	 * That party's address fields are declared further down.
	 */
	private Integer idResponsavel;
	private String tipoResponsavel;
	private String responsavelFinanceiro;
	private String telefoneResponsavel;
	private String celularResponsavel;
	private String foneComercialResponsavel;
	private String emailResponsavel;
	
	/**
	 * The follow-up return date and time are stored as separate java.sql.Date and java.sql.Time
	 * values.
	 */
	private Date dataRetorno;
	private Time horarioRetorno;
	private Integer idUsuario;
	private String usuarioCobranca;
	
	private String numero;
	private String logradouro;
	private String bairro;
	private String complemento;
	private String cidadeEstado;
	private String cep;
	private String cidade;
	private String uf;
	
	private Date dataCartaCobranca;
	
	private String mae;
	private String pai;
	private String operacao;
	/**
	 * These flags are Integer rather than Boolean, so the numeric column value passes through
	 * unchanged, and null is possible.
	 */
	private Integer isScpcSerasa;
	private Integer isAssessoriaCobranca;
	private Integer isProtestado;
	private Date dataSpcSerasa;
	private Date dataProtestado;
	private Integer idReferencia;
	private String tipoReferencia;
	private String numeroParcela;
	
	/**
	 * Collection-agency links are tracked twice, once for the transaction and once for the
	 * portfolio, and each has its own id, name and link date.
	 */
	private Integer idEmpresaCobrancaTransacao;
	private Integer idEmpresaCobranca;
	private String empresaCobrancaTransacao;
	private Date dataVinculoTransacao;
	private Integer idEmpresaCobrancaCarteira;
	private String empresaCobrancaCarteira;
	private Date dataVinculoCarteira;
	
	private Date dataEmissao;
	
	private String numeroBoleto;
	
	private String bairroResponsavel;
	private String cepResponsavel;
	private String cpfResponsavel;
	private String cidadeEstadoResponsavel;
	private String logradouroResponsavel;
	private String numeroResponsavel;
	
	private String observacaoContrato;
	private String observacaoParcela;
	private Integer idUnidadeFisicaTransacao;
	private String unidadeFisicaTransacao;
	
	/**
	 * isPrimaryKey marks id_pagador as the key column of the mapping. hashCode and equals use only
	 * this value, so it must be set before the bean is compared or placed in a hash-based
	 * collection.
	 */
	@Field(value = "id_pagador", isPrimaryKey = true)
	public Integer getIdPagador() {
		return idPagador;
	}
	
	public void setIdPagador(Integer idPagador) {
		this.idPagador = idPagador;
	}
	
	@Field
	public String getNome() {
		return nome;
	}
	
	public void setNome(String nome) {
		this.nome = nome;
	}

	@Field("tipo_pagador")
	public String getTipoPagador() {
		return tipoPagador;
	}

	public void setTipoPagador(String tipoPagador) {
		this.tipoPagador = tipoPagador;
	}

	@Field
	public Integer getIndex1() {
		return index1;
	}

	public void setIndex1(Integer index1) {
		this.index1 = index1;
	}

	@Field("id_unidade_fisica")
	public Integer getIdUnidadeFisica() {
		return idUnidadeFisica;
	}

	public void setIdUnidadeFisica(Integer idUnidadeFisica) {
		this.idUnidadeFisica = idUnidadeFisica;
	}

	@Field("unidade_fisica")
	public String getUnidadeFisica() {
		return unidadeFisica;
	}

	public void setUnidadeFisica(String unidadeFisica) {
		this.unidadeFisica = unidadeFisica;
	}

	@Field("id_transacao")
	public Integer getIdTransacao() {
		return idTransacao;
	}

	public void setIdTransacao(Integer idTransacao) {
		this.idTransacao = idTransacao;
	}

	@Field("data_vencimento")
	public Date getDataVencimento() {
		return dataVencimento;
	}

	public void setDataVencimento(Date dataVencimento) {
		this.dataVencimento = dataVencimento;
	}

	@Field
	public Double getValor() {
		return valor;
	}

	public void setValor(Double valor) {
		this.valor = valor;
	}

	@Field("dias_atraso")
	public Integer getDiasAtraso() {
		return diasAtraso;
	}

	public void setDiasAtraso(Integer diasAtraso) {
		this.diasAtraso = diasAtraso;
	}

	/**
	 * nrParcelas is a count held as an Integer, while numeroParcela further down is a String.
	 */
	@Field("nr_parcelas")
	public Integer getNrParcelas() {
		return nrParcelas;
	}

	public void setNrParcelas(Integer nrParcelas) {
		this.nrParcelas = nrParcelas;
	}

	@Field("responsavel_financeiro")
	public String getResponsavelFinanceiro() {
		return responsavelFinanceiro;
	}

	public void setResponsavelFinanceiro(String responsavelFinanceiro) {
		this.responsavelFinanceiro = responsavelFinanceiro;
	}

	@Field("telefone_responsavel")
	public String getTelefoneResponsavel() {
		return telefoneResponsavel;
	}

	public void setTelefoneResponsavel(String telefoneResponsavel) {
		this.telefoneResponsavel = telefoneResponsavel;
	}

	@Field("celular_responsavel")
	public String getCelularResponsavel() {
		return celularResponsavel;
	}

	public void setCelularResponsavel(String celularResponsavel) {
		this.celularResponsavel = celularResponsavel;
	}

	@Field("email_responsavel")
	public String getEmailResponsavel() {
		return emailResponsavel;
	}

	public void setEmailResponsavel(String emailResponsavel) {
		this.emailResponsavel = emailResponsavel;
	}

	@Field("data_retorno")
	public Date getDataRetorno() {
		return dataRetorno;
	}

	public void setDataRetorno(Date dataRetorno) {
		this.dataRetorno = dataRetorno;
	}

	@Field("horario_retorno")
	public Time getHorarioRetorno() {
		return horarioRetorno;
	}

	public void setHorarioRetorno(Time horarioRetorno) {
		this.horarioRetorno = horarioRetorno;
	}

	@Field("id_usuario")
	public Integer getIdUsuario() {
		return idUsuario;
	}

	public void setIdUsuario(Integer idUsuario) {
		this.idUsuario = idUsuario;
	}

	@Field("usuario_cobranca")
	public String getUsuarioCobranca() {
		return usuarioCobranca;
	}

	public void setUsuarioCobranca(String usuarioCobranca) {
		this.usuarioCobranca = usuarioCobranca;
	}

	@Field
	public String getFone() {
		return fone;
	}

	public void setFone(String fone) {
		this.fone = fone;
	}

	@Field
	public String getCelular() {
		return celular;
	}

	public void setCelular(String celular) {
		this.celular = celular;
	}

	@Field
	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	@Field("id_responsavel")
	public Integer getIdResponsavel() {
		return idResponsavel;
	}

	public void setIdResponsavel(Integer idResponsavel) {
		this.idResponsavel = idResponsavel;
	}

	@Field("tipo_responsavel")
	public String getTipoResponsavel() {
		return tipoResponsavel;
	}

	public void setTipoResponsavel(String tipoResponsavel) {
		this.tipoResponsavel = tipoResponsavel;
	}

	public Double getValorAPagar() {
		return valorAPagar;
	}

	public void setValorAPagar(Double valorAPagar) {
		this.valorAPagar = valorAPagar;
	}

	/**
	 * This explicit column name is written in camelCase, matching the property. The other explicit
	 * names use snake_case.
	 */
	@Field("idsTransacoes")
	public String getIdsTransacoes() {
		return idsTransacoes;
	}

	public void setIdsTransacoes(String idsTransacao) {
		this.idsTransacoes = idsTransacao;
	}

	@Field
	public String getCpf() {
		return cpf;
	}

	public void setCpf(String cpf) {
		this.cpf = cpf;
	}

	@Field("data_carta_cobranca")
	public Date getDataCartaCobranca() {
		return dataCartaCobranca;
	}

	public void setDataCartaCobranca(Date dataCartaCobranca) {
		this.dataCartaCobranca = dataCartaCobranca;
	}

	/**
	 * Unboxes idPagador, so a bean with a null id throws NullPointerException here. Beans with the
	 * same payer id hash alike, which keeps hashCode consistent with equals.
	 */
	public int hashCode() {
		return this.getIdPagador();
	}

	/**
	 * Returns true only for another PagadorInadimplente with the same payer id. A null argument or
	 * any other type fails the instanceof test and gives false. Rows for different transactions of
	 * one payer therefore count as equal. For example, rows with payer id 7 for transactions 10
	 * and 11 collapse into whichever was added first to a HashSet.
	 */
	public boolean equals(Object obj) {

		boolean retorno = false;

		if (obj instanceof PagadorInadimplente) {
			PagadorInadimplente p2 = (PagadorInadimplente) obj;
			// intValue compares the numbers themselves, not Integer object identity. A null id on
			// either side throws NullPointerException.
			if (this.getIdPagador().intValue() == p2.getIdPagador().intValue()) {
				retorno = true;
			}

		}

		return retorno;

	}

	@Field("numero")
	public String getNumero() {
		return numero;
	}

	public void setNumero(String numero) {
		this.numero = numero;
	}

	@Field("logradouro")
	public String getLogradouro() {
		return logradouro;
	}

	public void setLogradouro(String logradouro) {
		this.logradouro = logradouro;
	}

	@Field("bairro")
	public String getBairro() {
		return bairro;
	}

	public void setBairro(String bairro) {
		this.bairro = bairro;
	}

	@Field("complemento")
	public String getComplemento() {
		return complemento;
	}

	public void setComplemento(String complemento) {
		this.complemento = complemento;
	}

	@Field("cep")
	public String getCep() {
		return cep;
	}

	public void setCep(String cep) {
		this.cep = cep;
	}

	public void setCidadeEstado(String cidadeEstado) {
		this.cidadeEstado = cidadeEstado;
	}

	/**
	 * Not a stored column but a correlated subquery. It joins the city and state tables and
	 * concatenates the city description, a slash and the state abbreviation, so a city described A
	 * in a state with sigla B yields A/B. The subquery refers to alias p, so the query that loads
	 * this bean must expose the payer's table as p with an id_cidade column. The result is read
	 * back under the alias cidadeEstado.
	 */
	@Lookup(column = "(select concat(c.descricao,'/',est.sigla) from tb_cidade c, tb_estado est where c.id_cidade = p.id_cidade and c.id_estado = est.id_estado)", alias="cidadeEstado")
	public String getCidadeEstado() {
		return cidadeEstado;
	}
	
	@Field("data_nascimento")
	public Date getDataNascimento() {
		return dataNascimento;
	}

	public void setDataNascimento(Date dataNascimento) {
		this.dataNascimento = dataNascimento;
	}

	@Field
	public String getRg() {
		return rg;
	}

	public void setRg(String rg) {
		this.rg = rg;
	}

	@Field("mae")
	public String getMae() {
		return mae;
	}

	public void setMae(String mae) {
		this.mae = mae;
	}

	@Field("pai")
	public String getPai() {
		return pai;
	}

	public void setPai(String pai) {
		this.pai = pai;
	}

	/**
	 * A boxed Double, like valor and valorConveniosNaoPerdem, so it can be null and must be
	 * checked before arithmetic.
	 */
	@Field
	public Double getValorBrutoTotal() {
		return valorBrutoTotal;
	}

	public void setValorBrutoTotal(Double valorBrutoTotal) {
		this.valorBrutoTotal = valorBrutoTotal;
	}
	
	@Field
	public String getOperacao() {
		return operacao;
	}

	public void setOperacao(String operacao) {
		this.operacao = operacao;
	}

	@Field("is_scpc_serasa")
	public Integer getIsScpcSerasa() {
		return isScpcSerasa;
	}

	public void setIsScpcSerasa(Integer isScpcSerasa) {
		this.isScpcSerasa = isScpcSerasa;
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

	/**
	 * The installment number is kept as text, unlike the Integer count in nrParcelas.
	 */
	@Field("numero_parcela")
	public String getNumeroParcela() {
		return numeroParcela;
	}

	public void setNumeroParcela(String numeroParcela) {
		this.numeroParcela = numeroParcela;
	}

	@Field("fone_comercial")
	public String getFoneComercial() {
		return foneComercial;
	}

	public void setFoneComercial(String foneComercial) {
		this.foneComercial = foneComercial;
	}

	@Field("tipo_pessoa")
	public String getTipoPessoa() {
		return tipoPessoa;
	}

	public void setTipoPessoa(String tipoPessoa) {
		this.tipoPessoa = tipoPessoa;
	}

	@Field
	public String getCidade() {
		return cidade;
	}

	public void setCidade(String cidade) {
		this.cidade = cidade;
	}

	@Field
	public String getUf() {
		return uf;
	}

	public void setUf(String uf) {
		this.uf = uf;
	}

	@Field("fone_comercial_responsavel")
	public String getFoneComercialResponsavel() {
		return foneComercialResponsavel;
	}

	public void setFoneComercialResponsavel(String foneComercialResponsavel) {
		this.foneComercialResponsavel = foneComercialResponsavel;
	}

	@Field("is_assessoria_cobranca")
	public Integer getIsAssessoriaCobranca() {
		return isAssessoriaCobranca;
	}

	public void setIsAssessoriaCobranca(Integer isAssessoriaCobranca) {
		this.isAssessoriaCobranca = isAssessoriaCobranca;
	}

	/**
	 * The transaction-level agency id and name. idEmpresaCobranca is a separate column next to it.
	 */
	@Field("id_empresa_cobranca_transacao")
	public Integer getIdEmpresaCobrancaTransacao() {
		return idEmpresaCobrancaTransacao;
	}

	public void setIdEmpresaCobrancaTransacao(Integer idEmpresaCobrancaTransacao) {
		this.idEmpresaCobrancaTransacao = idEmpresaCobrancaTransacao;
	}

	@Field("id_empresa_cobranca")
	public Integer getIdEmpresaCobranca() {
		return idEmpresaCobranca;
	}

	public void setIdEmpresaCobranca(Integer idEmpresaCobranca) {
		this.idEmpresaCobranca = idEmpresaCobranca;
	}

	@Field("empresa_cobranca_transacao")
	public String getEmpresaCobrancaTransacao() {
		return empresaCobrancaTransacao;
	}

	public void setEmpresaCobrancaTransacao(String empresaCobrancaTransacao) {
		this.empresaCobrancaTransacao = empresaCobrancaTransacao;
	}

	@Field("data_vinculo_transacao")
	public Date getDataVinculoTransacao() {
		return dataVinculoTransacao;
	}

	public void setDataVinculoTransacao(Date dataVinculoTransacao) {
		this.dataVinculoTransacao = dataVinculoTransacao;
	}

	/**
	 * The portfolio-level agency link. It can differ from the transaction-level link above, and
	 * each keeps its own link date.
	 */
	@Field("id_empresa_cobranca_carteira")
	public Integer getIdEmpresaCobrancaCarteira() {
		return idEmpresaCobrancaCarteira;
	}

	public void setIdEmpresaCobrancaCarteira(Integer idEmpresaCobrancaCarteira) {
		this.idEmpresaCobrancaCarteira = idEmpresaCobrancaCarteira;
	}

	@Field("empresa_cobranca_carteira")
	public String getEmpresaCobrancaCarteira() {
		return empresaCobrancaCarteira;
	}

	public void setEmpresaCobrancaCarteira(String empresaCobrancaCarteira) {
		this.empresaCobrancaCarteira = empresaCobrancaCarteira;
	}

	@Field("data_vinculo_carteira")
	public Date getDataVinculoCarteira() {
		return dataVinculoCarteira;
	}

	public void setDataVinculoCarteira(Date dataVinculoCarteira) {
		this.dataVinculoCarteira = dataVinculoCarteira;
	}

	@Field("valor_convenios_nao_perdem")
	public Double getValorConveniosNaoPerdem() {
		return valorConveniosNaoPerdem;
	}

	public void setValorConveniosNaoPerdem(Double valorConveniosNaoPerdem) {
		this.valorConveniosNaoPerdem = valorConveniosNaoPerdem;
	}

	@Field("data_emissao")
	public Date getDataEmissao() {
		return dataEmissao;
	}

	public void setDataEmissao(Date dataEmissao) {
		this.dataEmissao = dataEmissao;
	}

	@Field("numero_boleto")
	public String getNumeroBoleto() {
		return numeroBoleto;
	}

	public void setNumeroBoleto(String numeroBoleto) {
		this.numeroBoleto = numeroBoleto;
	}

	@Field("bairro_responsavel")
	public String getBairroResponsavel() {
		return bairroResponsavel;
	}

	public void setBairroResponsavel(String bairroResponsavel) {
		this.bairroResponsavel = bairroResponsavel;
	}

	@Field("cep_responsavel")
	public String getCepResponsavel() {
		return cepResponsavel;
	}

	public void setCepResponsavel(String cepResponsavel) {
		this.cepResponsavel = cepResponsavel;
	}

	@Field("cpf_responsavel")
	public String getCpfResponsavel() {
		return cpfResponsavel;
	}

	public void setCpfResponsavel(String cpfResponsavel) {
		this.cpfResponsavel = cpfResponsavel;
	}

	/**
	 * The same city/state subquery as getCidadeEstado, but correlated on alias res. The
	 * responsible party's table must therefore appear in the loading query under that name with an
	 * id_cidade column.
	 */
	@Lookup(column = "(select concat(c.descricao,'/',est.sigla) from tb_cidade c, tb_estado est where c.id_cidade = res.id_cidade and c.id_estado = est.id_estado)",alias="cidadeEstadoResponsavel")
	public String getCidadeEstadoResponsavel() {
		return cidadeEstadoResponsavel;
	}

	public void setCidadeEstadoResponsavel(String cidadeEstadoResponsavel) {
		this.cidadeEstadoResponsavel = cidadeEstadoResponsavel;
	}

	@Field("logradouro_responsavel")
	public String getLogradouroResponsavel() {
		return logradouroResponsavel;
	}

	public void setLogradouroResponsavel(String logradouroResponsavel) {
		this.logradouroResponsavel = logradouroResponsavel;
	}

	@Field("numero_responsavel")
	public String getNumeroResponsavel() {
		return numeroResponsavel;
	}

	public void setNumeroResponsavel(String numeroResponsavel) {
		this.numeroResponsavel = numeroResponsavel;
	}

	@Field("observacao_contrato")
	public String getObservacaoContrato() {
		return observacaoContrato;
	}
	
	public void setObservacaoContrato(String observacaoContrato) {
		this.observacaoContrato = observacaoContrato;
	}

	@Field("observacao_parcela")
	public String getObservacaoParcela() {
		return observacaoParcela;
	}
	
	public void setObservacaoParcela(String observacaoParcela) {
		this.observacaoParcela = observacaoParcela;
	}

	@Field("is_protestado")
	public Integer getIsProtestado() {
		return isProtestado;
	}
	
	public void setIsProtestado(Integer isProtestado) {
		this.isProtestado = isProtestado;
	}

	@Field("data_spc_serasa")
	public Date getDataSpcSerasa() {
		return dataSpcSerasa;
	}
	
	public void setDataSpcSerasa(Date dataSpcSerasa) {
		this.dataSpcSerasa = dataSpcSerasa;
	}

	@Field("data_protestado")
	public Date getDataProtestado() {
		return dataProtestado;
	}
	
	public void setDataProtestado(Date dataProtestado) {
		this.dataProtestado = dataProtestado;
	}

	/**
	 * The physical unit of the transaction, held apart from idUnidadeFisica and unidadeFisica on
	 * the payer, so the two can differ within one row.
	 */
	@Field("id_unidade_fisica_transacao")
	public Integer getIdUnidadeFisicaTransacao() {
		return idUnidadeFisicaTransacao;
	}

	public void setIdUnidadeFisicaTransacao(Integer idUnidadeFisicaTransacao) {
		this.idUnidadeFisicaTransacao = idUnidadeFisicaTransacao;
	}

	@Field("unidade_fisica_transacao")
	public String getUnidadeFisicaTransacao() {
		return unidadeFisicaTransacao;
	}
	
	public void setUnidadeFisicaTransacao(String unidadeFisicaTransacao) {
		this.unidadeFisicaTransacao = unidadeFisicaTransacao;
	}

}

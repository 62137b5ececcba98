/*
 * Maps one row of tb_nota_fiscal_empresa to a bean that the swa.persistency framework fills and
 * saves through annotated getters. Each @Field getter ties a property to a column of that table.
 * Each @Lookup getter reads a column from a table joined in the default query, under the alias
 * given in columnAlias. City and state are reached through id_cidade_prestacao with inner joins,
 * and the gateway through id_nota_fiscal_servico_gateway with a left join. Setters only store what
 * they receive: none checks a value against the public string constants, and none refreshes the
 * lookup values when a key field changes.
 */
package financeiro.persistencia.tables.nsfe;

import base.persistencia.tables.basicos.Status;
import base.persistencia.tables.nota.fiscal.GatewayNotaFiscal;
import base.persistencia.tables.nota.fiscal.StatusSincronizacaoEmpresa;

import java.sql.Date;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.MatchMode;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;
import swa.persistency.event.Event;
import swa.persistency.event.EventType;
import swa.persistency.event.Events;

@Table(
    value = "tb_nota_fiscal_empresa",
    generator = "gen_tb_nota_fiscal_empresa",
    excludeFields = { "id_org" })
@QueryDefault(
    alias = "ne",
    from = " tb_nota_fiscal_empresa ne "
    + "	JOIN tb_cidade cid "
    + "		ON (cid.id_cidade = ne.id_cidade_prestacao) "
    + " JOIN tb_estado est "
    + "		ON (cid.id_estado = est.id_estado) "
    + " LEFT JOIN tb_nota_fiscal_servico_gateway gat ON (gat.id_nota_fiscal_servico_gateway = "
    + "ne.id_nota_fiscal_servico_gateway) ",
    where = " 1=1 ")@Events(
        events = { @Event(
            eventClass = NotaFiscalEmpresaEvent.class,
            eventType = EventType.BEFORE_INSERT) })
public class NotaFiscalEmpresa extends Base {

	// Primary key of the row. It is null on a freshly constructed bean, because the constructor
	// sets nothing.
	private Integer idNotaFiscalEmpresa;

	private String descricao;

	private String cnpj;

	private String telefone;

	private String email;

	// Flags such as this one are Integer, not boolean, so a property can hold null as well as a
	// number. Code that unboxes them into int or compares them with == on a primitive must handle
	// null first, or it throws a NullPointerException.
	private Integer optanteSimplesNacional;

	private Integer incentivadorCultural;

	// These five constants each hold their own name as their value. They are declared next to
	// padraoNfse, which is a free String in this class.
	public static final String EQUIPLANO = "EQUIPLANO";

	public static final String ABRASF = "ABRASF";
	
	public static final String MAISISS = "MAISISS";

	public static final String DSF = "DSF";
	
	public static final String GOVBR20 = "GOVBR20";

	// Stored in padrao_nfse as plain text. Compare it with the constants above using equals, since
	// the setter accepts any string, null included.
	private String padraoNfse;

	private Integer regimeEspecialTributacao;

	private Integer idCidadePrestacao;

	private String descricaoCidadeAlternativa;

	private String codigoCancelamento;

	// Both base-of-calculation values are Double, so they can be null and are held as binary
	// floating point rather than exact decimals.
	private Double baseCalculoFatorDeducao;

	private Double baseCalculoPercentualReducao;

	private String tipoRps;

	private Integer validarDataLimiteResponsavelFinanceiro;

	private Integer enviarNotaFiscalPorEmail;

	private Integer habilitarDataCompetencia;

	private Integer utilizarDataEmissaoIgualACompetencia;

	private Integer naoConsiderarDescontoParaNFSE;

	private Integer naoValidarDataAutorizacao;

	private Integer utilizarIdLoteIdRPSFixo;

	// Nine constants, each holding its own name as its value, declared just above
	// considerarComoValorDaNotaFiscal.
	public static final String TRANSACAO_VALOR_ORIGINAL = "TRANSACAO_VALOR_ORIGINAL";

	public static final String TRANSACAO_VALOR = "TRANSACAO_VALOR";

	public static final String TRANSACAO_VALOR_RECEBIDO = "TRANSACAO_VALOR_RECEBIDO";

	public static final String TRANSACAO_VALOR_RECEBIDO_LIQUIDO = "TRANSACAO_VALOR_RECEBIDO_LIQUIDO";

	public static final String TRANSACAO_VALOR_RECEBIDO_DEDUZINDO_CONVENIO = "TRANSACAO_VALOR_RECEBIDO_DEDUZINDO_CONVENIO";

	public static final String TRANSACAO_VALOR_RECEBIDO_DEDUZINDO_CONVENIO2 = "TRANSACAO_VALOR_RECEBIDO_DEDUZINDO_CONVENIO2";

	public static final String TRANSACAO_VALOR_RECEBIDO_DEDUZINDO_CONVENIO3 = "TRANSACAO_VALOR_RECEBIDO_DEDUZINDO_CONVENIO3";

	public static final String TRANSACAO_VALOR_RECEBIDO_DEDUZINDO_ENCARGOS = "TRANSACAO_VALOR_RECEBIDO_DEDUZINDO_ENCARGOS";

	public static final String TRANSACAO_VALOR_SERVICO_DESCONTO_ALUNO = "TRANSACAO_VALOR_SERVICO_DESCONTO_ALUNO";

	// Kept in considerar_como_valor_da_nota_fiscal as plain text. Renaming the value of one of the
	// constants above would stop it matching rows already saved with the old text.
	private String considerarComoValorDaNotaFiscal;

	// Four constants whose values equal their names, grouped with situacaoTransacaoParaNotaFiscal
	// below.
	public static final String SOMENTE_ABERTAS = "SOMENTE_ABERTAS";

	public static final String SOMENTE_RECEBIDAS = "SOMENTE_RECEBIDAS";

	public static final String ABERTAS_E_RECEBIDAS = "ABERTAS_E_RECEBIDAS";

	public static final String ABERTAS_RECEBIDAS_BAIXADAS = "ABERTAS_RECEBIDAS_BAIXADAS";

	// Stored in situacao_transacao_para_nota_fiscal as plain text, with the same matching rule as
	// the transaction-value setting above.
	private String situacaoTransacaoParaNotaFiscal;

	// Unlike most constants here, the names of these three differ from their values. VERSAO_203
	// holds "2.03" and VERSAO_R1 holds "R1", so the versao column holds those short texts, not the
	// constant names.
	public static final String VERSAO_1 = "1";
	
	public static final String VERSAO_R1 = "R1";

	public static final String VERSAO_203 = "2.03";

	private String versao;

	private String incentivoFiscal;

	private Integer incluirAliquotaTx2;

	private Integer incluirCodigoCidadePrestadorTx2;
	
	// None of these seven protected fields has a getter, setter or annotation in this class, so
	// none of the column mappings shown here covers them. Subclasses and code in this package can
	// reach them directly.
	protected String authUsername;
	
	protected String authPassword;
	
	protected String hostname;
	
	protected Integer sslServer;
	
	protected String fromName;
	
	protected String fromEmail;
	
	protected String rodapePadrao;

	// A java.sql.Date, so it carries a calendar day for data_vencimento_certificado. It is null
	// until set or loaded.
	private Date dataVencimentoCertificado;

	private Integer naoIncluirVersao;

	// The city-specific settings are separate Integer columns, each independent of
	// idCidadePrestacao. Nothing here ties one of them to the city the row actually points at.
	private Integer configCidadeMaringa;

	private Integer configCidadeIrece;

	private Integer configCidadePontaGrossa;

	private Integer configCidadeCascavelValorDeducao;

	// ARREDONDAMENTO_PADRAO holds "PADRAO", not its own name, while ARREDONDAMENTO_ABNT_NBR_5891
	// holds its name. metodoArredondamentoTributos stores whichever text is set, so compare with
	// the constant values.
	public static final String ARREDONDAMENTO_PADRAO = "PADRAO";

	public static final String ARREDONDAMENTO_ABNT_NBR_5891 = "ABNT_NBR_5891";

	private String metodoArredondamentoTributos;

	private Integer naoIncluirValorDeducoes;

	private String nomeComercial;

	private String inscricaoEstadual;

	private String nomeFantasia;

	private String inscricaoMunicipal;

	// Fields with a leading underscore carry no @Field. They are filled by @Lookup from the city,
	// state and gateway tables joined in the default query.
	private String _codigoIbge;
	
	private String _cidade;
	
	private String _UFEstado;
	
	private Integer _codigoInepEstado;
	
	private String serieDocFiscal;

	private String codigoRegimeTributario;

	private String logradouro;
	
	private String numero;
	
	private String bairro;
	
	private String cep;

	private String produtoServico;

	private String informacoesAdicionaisContribuinte;

	private Integer naoFormatarInscricaoMunicipal;

	private Integer loteInicial;
	
	private Integer decretoNfseProuniPalmas;

	private Integer idTemplateEmail;

	private Integer incluirValorTributoMunicipalAproximado;

	private Integer incluirValorTributoFederalAproximado;

	private Integer naoControlarNumeracao;
	
	private String tipoLogradouro;
	
	// Key of the gateway row. The default query joins on it with a left join, so when this is null
	// or matches no row, the row is still returned and all four gateway lookups come back null.
	private Integer idNotaFiscalServicoGateway;

	// Typed GatewayNotaFiscal, so the gateway column of the joined table is read into that type
	// rather than into a String.
	private GatewayNotaFiscal _gateway;
	
	private String _gatewayDescricao;
	
	private Integer _envioSequencial;
	
	private Integer _envioLote;
	
	private String codigoIntegracao;

	// Integer flag kept apart from statusSincronizacao. They are separate columns, and no code in
	// this class keeps the two in step.
	private Integer sincronizada;
	
	private Integer idEmpresaImportacao;

	private Status status;

	private StatusSincronizacaoEmpresa statusSincronizacao;

	// Only calls the Base constructor. Every property starts null, including the primary key, all
	// Integer flags and all lookup values.
	public NotaFiscalEmpresa() {
		super();
	}

	// isPrimaryKey marks id_nota_fiscal_empresa as the key column, the only @Field here that sets
	// it.
	@Field(
	    value = "id_nota_fiscal_empresa",
	    isPrimaryKey = true)
	public Integer getIdNotaFiscalEmpresa() {
		return idNotaFiscalEmpresa;
	}

	public void setIdNotaFiscalEmpresa(Integer idNotaFiscalEmpresa) {
		this.idNotaFiscalEmpresa = idNotaFiscalEmpresa;
	}

	@Field("descricao")
	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	@Field("optante_simples_nacional")
	public Integer getOptanteSimplesNacional() {
		return optanteSimplesNacional;
	}

	public void setOptanteSimplesNacional(Integer optanteSimplesNacional) {
		this.optanteSimplesNacional = optanteSimplesNacional;
	}

	@Field("incentivador_cultural")
	public Integer getIncentivadorCultural() {
		return incentivadorCultural;
	}

	public void setIncentivadorCultural(Integer incentivadorCultural) {
		this.incentivadorCultural = incentivadorCultural;
	}	

	@Field("regime_especial_tributacao")
	public Integer getRegimeEspecialTributacao() {
		return regimeEspecialTributacao;
	}

	public void setRegimeEspecialTributacao(Integer regimeEspecialTributacao) {
		this.regimeEspecialTributacao = regimeEspecialTributacao;
	}

	// Changing this key points the row at another city. _codigoIbge, _cidade, _UFEstado and
	// _codigoInepEstado still hold the values loaded with the old city until the bean is read
	// again.
	@Field("id_cidade_prestacao")
	public Integer getIdCidadePrestacao() {
		return idCidadePrestacao;
	}

	public void setIdCidadePrestacao(Integer idCidadePrestacao) {
		this.idCidadePrestacao = idCidadePrestacao;
	}
	
	// Read from codigo_ibge of the city joined as cid, whose id_cidade equals this row's
	// id_cidade_prestacao.
	@Lookup(
		columnAlias = "cid",
		column = "codigo_ibge",
		alias = "_codigoIbge")	
	public String get_codigoIbge() {
		return _codigoIbge;
	}
	
	public void set_codigoIbge(String _codigoIbge) {
		this._codigoIbge = _codigoIbge;
	}
	
	// Read from the descricao column of the joined city, not from this table's own descricao
	// column. Both lookups on cid depend on the inner join matching.
	@Lookup(
		columnAlias = "cid",
		column = "descricao",
		alias = "_cidade")	
	public String get_cidade() {
		return _cidade;
	}
	
	public void set_cidade(String _cidade) {
		this._cidade = _cidade;
	}

	@Field("cnpj")
	public String getCnpj() {
		return cnpj;
	}

	public void setCnpj(String cnpj) {
		this.cnpj = cnpj;
	}

	@Field("tipo_rps")
	public String getTipoRps() {
		return tipoRps;
	}

	public void setTipoRps(String tipoRps) {
		this.tipoRps = tipoRps;
	}

	@Field("base_calculo_fator_deducao")
	public Double getBaseCalculoFatorDeducao() {
		return baseCalculoFatorDeducao;
	}

	// The parameter is named baseCalculoFatorReducao, but it is written to baseCalculoFatorDeducao
	// and so to the column base_calculo_fator_deducao.
	public void setBaseCalculoFatorDeducao(Double baseCalculoFatorReducao) {
		this.baseCalculoFatorDeducao = baseCalculoFatorReducao;
	}

	@Field("base_calculo_percentual_reducao")
	public Double getBaseCalculoPercentualReducao() {
		return baseCalculoPercentualReducao;
	}

	public void setBaseCalculoPercentualReducao(Double baseCalculoPercentualReducao) {
		this.baseCalculoPercentualReducao = baseCalculoPercentualReducao;
	}

	// Plain text column with no link to the city join. It does not change _cidade, which always
	// comes from the joined city row.
	@Field("descricao_cidade_alternativa")
	public String getDescricaoCidadeAlternativa() {
		return descricaoCidadeAlternativa;
	}

	public void setDescricaoCidadeAlternativa(String descricaoCidadeAlternativa) {
		this.descricaoCidadeAlternativa = descricaoCidadeAlternativa;
	}

	@Field("enviar_nota_fiscal_por_email")
	public Integer getEnviarNotaFiscalPorEmail() {
		return enviarNotaFiscalPorEmail;
	}

	public void setEnviarNotaFiscalPorEmail(Integer enviarNotaFiscalPorEmail) {
		this.enviarNotaFiscalPorEmail = enviarNotaFiscalPorEmail;
	}

	@Field("codigo_cancelamento")
	public String getCodigoCancelamento() {
		return codigoCancelamento;
	}

	public void setCodigoCancelamento(String codigoCancelamento) {
		this.codigoCancelamento = codigoCancelamento;
	}

	@Field("habilitar_data_competencia")
	public Integer getHabilitarDataCompetencia() {
		return habilitarDataCompetencia;
	}

	public void setHabilitarDataCompetencia(Integer habilitarDataCompetencia) {
		this.habilitarDataCompetencia = habilitarDataCompetencia;
	}

	@Field("considerar_como_valor_da_nota_fiscal")
	public String getConsiderarComoValorDaNotaFiscal() {
		return considerarComoValorDaNotaFiscal;
	}

	public void setConsiderarComoValorDaNotaFiscal(String considerarComoValorDaNotaFiscal) {
		this.considerarComoValorDaNotaFiscal = considerarComoValorDaNotaFiscal;
	}

	@Field("situacao_transacao_para_nota_fiscal")
	public String getSituacaoTransacaoParaNotaFiscal() {
		return situacaoTransacaoParaNotaFiscal;
	}

	public void setSituacaoTransacaoParaNotaFiscal(String situacaoTransacaoParaNotaFiscal) {
		this.situacaoTransacaoParaNotaFiscal = situacaoTransacaoParaNotaFiscal;
	}

	@Field("utilizar_data_emissao_igual_a_competencia")
	public Integer getUtilizarDataEmissaoIgualACompetencia() {
		return utilizarDataEmissaoIgualACompetencia;
	}

	public void setUtilizarDataEmissaoIgualACompetencia(Integer utilizarDataEmissaoIgualACompetencia) {
		this.utilizarDataEmissaoIgualACompetencia = utilizarDataEmissaoIgualACompetencia;
	}

	// The column is spelled nao_considerar_desconto_para_nfse in lower case. Queries written by
	// column name must use that spelling, not the property name.
	@Field("nao_considerar_desconto_para_nfse")
	public Integer getNaoConsiderarDescontoParaNFSE() {
		return naoConsiderarDescontoParaNFSE;
	}

	public void setNaoConsiderarDescontoParaNFSE(Integer naoConsiderarDescontoParaNFSE) {
		this.naoConsiderarDescontoParaNFSE = naoConsiderarDescontoParaNFSE;
	}

	@Field("validar_data_limite_responsavel_financeiro")
	public Integer getValidarDataLimiteResponsavelFinanceiro() {
		return validarDataLimiteResponsavelFinanceiro;
	}

	public void setValidarDataLimiteResponsavelFinanceiro(Integer validarDataLimiteResponsavelFinanceiro) {
		this.validarDataLimiteResponsavelFinanceiro = validarDataLimiteResponsavelFinanceiro;
	}

	@Field("utilizar_id_lote_id_rps_fixo")
	public Integer getUtilizarIdLoteIdRPSFixo() {
		return utilizarIdLoteIdRPSFixo;
	}

	public void setUtilizarIdLoteIdRPSFixo(Integer utilizarIdLoteIdRPSFixo) {
		this.utilizarIdLoteIdRPSFixo = utilizarIdLoteIdRPSFixo;
	}

	// Takes any string. The values used elsewhere in this class are the VERSAO constants, such as
	// "2.03" for VERSAO_203.
	@Field("versao")
	public String getVersao() {
		return versao;
	}

	public void setVersao(String versao) {
		this.versao = versao;
	}

	@Field("incentivo_fiscal")
	public String getIncentivoFiscal() {
		return incentivoFiscal;
	}

	public void setIncentivoFiscal(String incentivoFiscal) {
		this.incentivoFiscal = incentivoFiscal;
	}

	@Field("incluir_aliquota_tx2")
	public Integer getIncluirAliquotaTx2() {
		return incluirAliquotaTx2;
	}

	public void setIncluirAliquotaTx2(Integer incluirAliquotaTx2) {
		this.incluirAliquotaTx2 = incluirAliquotaTx2;
	}

	@Field("padrao_nfse")
	public String getPadraoNfse() {
		return padraoNfse;
	}

	public void setPadraoNfse(String padraoNfse) {
		this.padraoNfse = padraoNfse;
	}

	@Field("nao_validar_data_autorizacao")
	public Integer getNaoValidarDataAutorizacao() {
		return naoValidarDataAutorizacao;
	}

	public void setNaoValidarDataAutorizacao(Integer naoValidarDataAutorizacao) {
		this.naoValidarDataAutorizacao = naoValidarDataAutorizacao;
	}

	@Field("data_vencimento_certificado")
	public Date getDataVencimentoCertificado() {
		return dataVencimentoCertificado;
	}

	public void setDataVencimentoCertificado(Date dataVencimentoCertificado) {
		this.dataVencimentoCertificado = dataVencimentoCertificado;
	}

	@Field("nao_incluir_versao")
	public Integer getNaoIncluirVersao() {
		return naoIncluirVersao;
	}

	public void setNaoIncluirVersao(Integer naoIncluirVersao) {
		this.naoIncluirVersao = naoIncluirVersao;
	}

	// The column is incluir_codigo_cidade_prestador, without the Tx2 suffix the property carries.
	// Searches by column name must use the shorter spelling.
	@Field("incluir_codigo_cidade_prestador")
	public Integer getIncluirCodigoCidadePrestadorTx2() {
		return incluirCodigoCidadePrestadorTx2;
	}

	public void setIncluirCodigoCidadePrestadorTx2(Integer incluirCodigoCidadePrestadorTx2) {
		this.incluirCodigoCidadePrestadorTx2 = incluirCodigoCidadePrestadorTx2;
	}

	@Field("config_cidade_irece")
	public Integer getConfigCidadeIrece() {
		return configCidadeIrece;
	}

	public void setConfigCidadeIrece(Integer configCidadeIrece) {
		this.configCidadeIrece = configCidadeIrece;
	}

	@Field("metodo_arredondamento_tributos")
	public String getMetodoArredondamentoTributos() {
		return metodoArredondamentoTributos;
	}

	public void setMetodoArredondamentoTributos(String metodoArredondamentoTributos) {
		this.metodoArredondamentoTributos = metodoArredondamentoTributos;
	}

	// The column name config_cidade_pontagrossa joins the two words with no underscore, unlike the
	// other config_cidade columns.
	@Field("config_cidade_pontagrossa")
	public Integer getConfigCidadePontaGrossa() {
		return configCidadePontaGrossa;
	}

	public void setConfigCidadePontaGrossa(Integer configCidadePontaGrossa) {
		this.configCidadePontaGrossa = configCidadePontaGrossa;
	}

	@Field("config_cidade_cascavel_valor_deducao")
	public Integer getConfigCidadeCascavelValorDeducao() {
		return configCidadeCascavelValorDeducao;
	}

	public void setConfigCidadeCascavelValorDeducao(Integer configCidadeCascavelValorDeducao) {
		this.configCidadeCascavelValorDeducao = configCidadeCascavelValorDeducao;
	}

	@Field("nao_incluir_valor_deducoes")
	public Integer getNaoIncluirValorDeducoes() {
		return naoIncluirValorDeducoes;
	}

	public void setNaoIncluirValorDeducoes(Integer naoIncluirValorDeducoes) {
		this.naoIncluirValorDeducoes = naoIncluirValorDeducoes;
	}

	@Field("nome_comercial")
	public String getNomeComercial() {
		return nomeComercial;
	}

	public void setNomeComercial(String nomeComercial) {
		this.nomeComercial = nomeComercial;
	}

	@Field("nome_fantasia")
	public String getNomeFantasia() {
		return nomeFantasia;
	}

	public void setNomeFantasia(String nomeFantasia) {
		this.nomeFantasia = nomeFantasia;
	}

	@Field("inscricao_estadual")
	public String getInscricaoEstadual() {
		return inscricaoEstadual;
	}

	public void setInscricaoEstadual(String inscricaoEstadual) {
		this.inscricaoEstadual = inscricaoEstadual;
	}

	@Field("logradouro")
	public String getLogradouro() {
		return logradouro;
	}

	public void setLogradouro(String logradouro) {
		this.logradouro = logradouro;
	}

	@Field("numero")
	public String getNumero() {
		return numero;
	}

	public void setNumero(String numero) {
		this.numero = numero;
	}

	@Field("bairro")
	public String getBairro() {
		return bairro;
	}

	public void setBairro(String bairro) {
		this.bairro = bairro;
	}

	@Field("cep")
	public String getCep() {
		return cep;
	}

	public void setCep(String cep) {
		this.cep = cep;
	}

	@Field("email")
	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	@Field("serie_doc_fiscal")
	public String getSerieDocFiscal() {
		return serieDocFiscal;
	}

	public void setSerieDocFiscal(String serieDocFiscal) {
		this.serieDocFiscal = serieDocFiscal;
	}

	@Field("codigo_regime_tributario")
	public String getCodigoRegimeTributario() {
		return codigoRegimeTributario;
	}

	public void setCodigoRegimeTributario(String codigoRegimeTributario) {
		this.codigoRegimeTributario = codigoRegimeTributario;
	}

	@Field("telefone")
	public String getTelefone() {
		return telefone;
	}

	public void setTelefone(String telefone) {
		this.telefone = telefone;
	}

	@Field("produto_servico")
	public String getProdutoServico() {
		return produtoServico;
	}

	public void setProdutoServico(String produtoServico) {
		this.produtoServico = produtoServico;
	}

	@Field("inscricao_municipal")
	public String getInscricaoMunicipal() {
		return inscricaoMunicipal;
	}

	public void setInscricaoMunicipal(String inscricaoMunicipal) {
		this.inscricaoMunicipal = inscricaoMunicipal;
	}

	// State abbreviation from est.sigla. The state is reached in two steps, through the city's
	// id_estado, so it follows id_cidade_prestacao and not any column of this table directly.
	@Lookup(
	    columnAlias = "est",
	    column = "sigla",
	    alias = "_UFEstado")
	public String get_UFEstado() {
		return _UFEstado;
	}

	public void set_UFEstado(String _UFEstado) {
		this._UFEstado = _UFEstado;
	}

	// Integer codigo_inep from the same state row. It is null when that column is null, so
	// unboxing needs a check.
	@Lookup(
	    columnAlias = "est",
	    column = "codigo_inep",
	    alias = "_codigoInepEstado")
	public Integer get_codigoInepEstado() {
		return _codigoInepEstado;
	}

	public void set_codigoInepEstado(Integer _codigoInepEstado) {
		this._codigoInepEstado = _codigoInepEstado;
	}

	@Field("informacoes_adicionais_contribuinte")
	public String getInformacoesAdicionaisContribuinte() {
		return informacoesAdicionaisContribuinte;
	}

	public void setInformacoesAdicionaisContribuinte(String informacoesAdicionaisContribuinte) {
		this.informacoesAdicionaisContribuinte = informacoesAdicionaisContribuinte;
	}

	@Field("nao_formatar_inscricao_municipal")
	public Integer getNaoFormatarInscricaoMunicipal() {
		return naoFormatarInscricaoMunicipal;
	}

	public void setNaoFormatarInscricaoMunicipal(Integer naoFormatarInscricaoMunicipal) {
		this.naoFormatarInscricaoMunicipal = naoFormatarInscricaoMunicipal;
	}

	@Field("lote_inicial")
	public Integer getLoteInicial() {
		return loteInicial;
	}

	public void setLoteInicial(Integer loteInicial) {
		this.loteInicial = loteInicial;
	}

	@Field("decreto_nfse_prouni_palmas")
	public Integer getDecretoNfseProuniPalmas() {
		return decretoNfseProuniPalmas;
	}

	public void setDecretoNfseProuniPalmas(Integer decretoNfseProuniPalmas) {
		this.decretoNfseProuniPalmas = decretoNfseProuniPalmas;
	}

	@Field("id_template_email")
	public Integer getIdTemplateEmail() {
		return idTemplateEmail;
	}

	public void setIdTemplateEmail(Integer idTemplateEmail) {
		this.idTemplateEmail = idTemplateEmail;
	}

	@Field("incluir_valor_tributo_municipal_aproximado")
	public Integer getIncluirValorTributoMunicipalAproximado() {
		return incluirValorTributoMunicipalAproximado;
	}

	public void setIncluirValorTributoMunicipalAproximado(Integer incluirValorTributoMunicipalAproximado) {
		this.incluirValorTributoMunicipalAproximado = incluirValorTributoMunicipalAproximado;
	}

	@Field("incluir_valor_tributo_federal_aproximado")
	public Integer getIncluirValorTributoFederalAproximado() {
		return incluirValorTributoFederalAproximado;
	}

	public void setIncluirValorTributoFederalAproximado(Integer incluirValorTributoFederalAproximado) {
		this.incluirValorTributoFederalAproximado = incluirValorTributoFederalAproximado;
	}

	@Field("nao_controlar_numeracao")
	public Integer getNaoControlarNumeracao() {
		return naoControlarNumeracao;
	}

	public void setNaoControlarNumeracao(Integer naoControlarNumeracao) {
		this.naoControlarNumeracao = naoControlarNumeracao;
	}

	@Field("config_cidade_maringa")
	public Integer getConfigCidadeMaringa() {
		return configCidadeMaringa;
	}

	public void setConfigCidadeMaringa(Integer configCidadeMaringa) {
		this.configCidadeMaringa = configCidadeMaringa;
	}
	
	// Plain key column. Setting it does not reload _gateway, _gatewayDescricao, _envioSequencial
	// or _envioLote, which keep the values of the gateway last read.
	@Field("id_nota_fiscal_servico_gateway")
	public Integer getIdNotaFiscalServicoGateway() {
		return idNotaFiscalServicoGateway;
	}

	public void setIdNotaFiscalServicoGateway(Integer idNotaFiscalServicoGateway) {
		this.idNotaFiscalServicoGateway = idNotaFiscalServicoGateway;
	}
	
	// From gat.gateway. Because the gateway is a left join, this is null for rows with no gateway,
	// and callers that switch on it must handle null.
	@Lookup(
		column = "gateway",
		columnAlias = "gat",
		alias = "_gateway")
	public GatewayNotaFiscal get_gateway() {
		return _gateway;
	}

	public void set_gateway(GatewayNotaFiscal _gateway) {
		this._gateway = _gateway;
	}
	
	// From the descricao column of the gateway row. It is null under the same left-join rule as
	// _gateway.
	@Lookup(
		column = "descricao",
		columnAlias = "gat",
		alias = "_gatewayDescricao")
	public String get_gatewayDescricao() {
		return _gatewayDescricao;
	}

	public void set_gatewayDescricao(String _gatewayDescricao) {
		this._gatewayDescricao = _gatewayDescricao;
	}
	
	// envio_sequencial and envio_lote below both come from the same gateway row. A row without a
	// gateway gives null for each, not zero.
	@Lookup(
		column = "envio_sequencial",
		columnAlias = "gat",
		alias = "_envioSequencial")
	public Integer get_envioSequencial() {
		return _envioSequencial;
	}

	public void set_envioSequencial(Integer _envioSequencial) {
		this._envioSequencial = _envioSequencial;
	}
	
	@Lookup(
		column = "envio_lote",
		columnAlias = "gat",
		alias = "_envioLote")
	public Integer get_envioLote() {
		return _envioLote;
	}

	public void set_envioLote(Integer _envioLote) {
		this._envioLote = _envioLote;
	}

	@Field("tipo_logradouro")
	public String getTipoLogradouro() {
		return tipoLogradouro;
	}

	public void setTipoLogradouro(String tipoLogradouro) {
		this.tipoLogradouro = tipoLogradouro;
	}

	@Field("sincronizada")
	public Integer getSincronizada() {
		return sincronizada;
	}

	public void setSincronizada(Integer sincronizada) {
		this.sincronizada = sincronizada;
	}
	
	@Field("id_empresa_importacao")
	public Integer getIdEmpresaImportacao() {
		return idEmpresaImportacao;
	}
	
	public void setIdEmpresaImportacao(Integer idEmpresaImportacao) {
		this.idEmpresaImportacao = idEmpresaImportacao;
	}

	@Field("codigo_integracao")
	public String getCodigoIntegracao() {
		return codigoIntegracao;
	}

	public void setCodigoIntegracao(String codigoIntegracao) {
		this.codigoIntegracao = codigoIntegracao;
	}

	// Only status and statusSincronizacao set matchMode EXACT_V2. Every other @Field in this class
	// uses the annotation's default match mode when it takes part in a filter.
	@Field(
	    value = "status",
	    matchMode = MatchMode.EXACT_V2)
	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	// Shares matchMode EXACT_V2 with status. It is typed StatusSincronizacaoEmpresa, so the column
	// is read into that type rather than into the sincronizada Integer.
	@Field(
	    value = "status_sincronizacao",
	    matchMode = MatchMode.EXACT_V2)
	public StatusSincronizacaoEmpresa getStatusSincronizacao() {
		return statusSincronizacao;
	}

	public void setStatusSincronizacao(StatusSincronizacaoEmpresa statusSincronizacao) {
		this.statusSincronizacao = statusSincronizacao;
	}

}

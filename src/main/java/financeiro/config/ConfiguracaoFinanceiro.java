/*
 * Represents one row of tb_config_financeiro as a plain bean: each getter carries a swa
 * persistency @Field annotation that names the column its property maps to, and each setter only
 * assigns. The class-level @QueryDefault joins tb_org and tb_plano_conta, and a @Lookup on the org
 * alias's descricao column fills the _org property. getIdCacheObject, required by ICacheObject,
 * identifies an instance by getId_org() rather than by the primary key idConfigFinanceiro. Most
 * properties are nullable Integer flags or ids, a few String properties take values from the
 * public constants declared beside them, and no accessor validates, converts or defaults anything.
 */
package financeiro.config;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;
import swa.persistency.cache.ICacheObject;

@Table(value="tb_config_financeiro", generator="gen_tb_config_financeiro", excludeFields={})
@QueryDefault(alias="conf",
	from=" tb_config_financeiro conf "+
		"\tjoin tb_org org on (org.id_org = conf.id_org) "+
		"\tleft join tb_plano_conta pc_devolucao_cheque ON (pc_devolucao_cheque.id_plano_conta = conf.id_plano_conta_devolucao_cheque) ",
	where = " 1=1 ")
public class ConfiguracaoFinanceiro extends Base implements ICacheObject{

	// Primary key, marked with isPrimaryKey=true on its getter. It is not the cache identity:
	// getIdCacheObject returns getId_org() instead, so two instances with different keys but the
	// same id_org report the same cache id.
	private Integer idConfigFinanceiro;
	// Held as a String and returned exactly as stored; neither accessor trims or checks it, so
	// null and empty text both pass through unchanged.
	private String reportConfissaoDivida;
	// Ids like this one are plain Integer values, and nothing in this class confirms that the
	// referenced row exists. A null here is returned as null, so a caller that unboxes it to int
	// gets a NullPointerException.
	private Integer idPlanoContaCredito;
	private Integer idPlanoContaReembolso;
	private Integer idPlanoContaReembolsoDesconto;
	// Kept as String rather than a numeric or temporal type, so this class does no parsing.
	// Whatever text the column holds comes back unchanged, and any interpretation happens in the
	// code that reads it; the same holds for estornarChequeData below.
	private String reestabelecerChequeData;
	private String estornarChequeData;
	// Of the cheque-related account ids, only this one is joined by the default query, under alias
	// pc_devolucao_cheque. The Despesas and Estorno variants below are separate columns with no
	// join of their own, and setting one never fills another.
	private Integer idPlanoContaDevolucaoCheque;
	private Integer idPlanoContaDevolucaoChequeDespesas;
	private Integer idPlanoContaEstornoCheque;
	private Integer idPlanoContaEstornoChequeDespesas;
	// Integer flag, like many that follow. Because the wrapper type is used, the property can be
	// null as well as any integer, not just two values. Unboxing a null, for example in an ==
	// comparison with an int literal, throws NullPointerException, so readers should check for
	// null or compare boxed values.
	private Integer utilizarMetodoRecebimentoDaTurma;
	private Integer idPlanoContaEncargoJurosSobreJuros;
	private Integer idPlanoContaEncargoAcordoFinanceiro;
	private Integer idPlanoContaDescontoAcordoFinanceiro;
	private Integer idEncargoPerdaConvenio;
	private Integer idDescontoReembolsoParcela;
	// Kept as Double, so these amounts are binary floating point and are not rounded here. For
	// example, 0.1 + 0.2 evaluates to 0.30000000000000004, which matters if a caller compares a
	// payment difference against one of these with exact equality.
	private Double diferencaValorPagtoParcial;
	private Double diferencaValorPagtoEncargo;
	// The encargo id and the desconto id below are independent nullable columns sharing the
	// diferenca_valor_pagto suffix with the two amounts above. One can be set while the other is
	// null, and no accessor links them.
	private Integer idEncargoDiferencaValorPagto;
	private Integer idDescontoDiferencaValorPagto;
	private Integer idPlanoContaBaixaTransacao;
	private Integer idPlanoContaBaixaDividaResidual;
	// Integer count returned as stored; this class applies no rounding with it, and null, zero or
	// negative values are accepted by the setter like any other.
	private Integer casaDecimalEncargo;
	// Column bloquear_parcelas_ac; the accessor names keep the capital AC as getBloquearParcelasAC
	// and setBloquearParcelasAC, so property-name lookups must match that exact case.
	private Integer bloquearParcelasAC;
	private Integer naoCalcularSaldoTransacao;
	private Integer emitirReciboFinalDespesa;
	// Two independent grouping flags in separate columns; nothing here forces the second to be
	// unset when the first is, so every combination, including null in either, can be stored.
	private Integer agruparBoletosMesmoPagadorPorPadrao;
	private Integer agruparBoletosSepararPagadorPrincipal;
	private Integer obrigatorioRateioBoletoRemessa;
	// Text values kept beside ordemParcelas. Unlike the RECIBO_, PARCELA_CREDITO_ and other
	// constants further down, these three are declared without final.
	public static String ORDEM_VENCIMENTO = "ORDEM_VENCIMENTO";
	public static String ORDEM_SITUACAO_VENCIMENTO = "ORDEM_SITUACAO_VENCIMENTO";
	// This constant's text is ANO_DESC_SITUACAO_VENCIMENTO, which differs from the constant's own
	// name, so stored data must contain that exact text to equal it.
	public static String ORDEM_ANO_DESC_VENCIMENTO = "ANO_DESC_SITUACAO_VENCIMENTO";
	// The setter accepts any String, including null or text outside the ORDEM_ constants. String
	// equality is case-sensitive, so ordem_vencimento would not equal ORDEM_VENCIMENTO.
	private String ordemParcelas;
	private Integer emitirAlertaNotaFiscalContaPagar;
	private Integer imprimirBoletosEmPdfAposGeracaoParcelas;
	private Integer emitirAlertaRecebimentoParcelasSpc;
	// Encargos and Descontos each come in a plain and a Despesas variant; the four ids are
	// separate columns, and setting one leaves the other three untouched.
	private Integer idPlanoContaProcessaDadosEncargos;
	private Integer idPlanoContaProcessaDadosDescontos;
	private Integer idPlanoContaProcessaDadosEncargosDespesas;
	private Integer idPlanoContaProcessaDadosDescontosDespesas;
	// Stored and returned as plain text; this class never loads or instantiates anything from it.
	private String classeImpressoraMatricial;
	// The three CartaoRecorrencia settings are stored independently: a user id plus two Strings
	// for a server address and a server name. The Strings are not checked for format, so any text,
	// including null or empty, is kept exactly as given.
	private Integer idUsuarioCartaoRecorrencia;
	private String ipServidorCartaoRecorrencia;
	private String serverNameCartaoRecorrencia;
	// @Deprecated sits only on the field. The getter and setter are not deprecated and still carry
	// a @Field mapping, so the value keeps being read and written with every other column.
	@Deprecated
	private Integer habilitarAtualizacaoAutomaticaParcelasPlanoPagamento;
	// These acordo settings are separate Integer columns; enabling one does not require or change
	// any other here.
	private Integer gerarAcordoFinanceiroItemUnico;
	private Integer gerarAcordoFinanceiroDestacarEncargos;
	private Integer obrigarInformarUnidadeFisicaAcordoFinanceiro;
	// The account id and the gerarBaixaAcordoFinanceiro flag below are unrelated columns at this
	// level: the flag can be set while idPlanoContaBaixaAcordo stays null.
	private Integer idPlanoContaAcordo;
	private Integer gerarBaixaAcordoFinanceiro;
	private Integer idPlanoContaBaixaAcordo;
	private Integer imprimirReciboAutomaticamenteAposRecebimento;
	// Values for tipoRecibo; these are final, so unlike the ORDEM_ constants they cannot be
	// reassigned at runtime.
	public static final String RECIBO_SIMPLES = "RECIBO_SIMPLES";
	public static final String RECIBO_DETALHADO = "RECIBO_DETALHADO";
	public static final String RECIBO_AGRUPADO = "RECIBO_AGRUPADO";
	// Any String is accepted, so a value other than the three RECIBO_ constants, or null, is
	// stored without complaint; String.equals against a constant returns false in both cases.
	private String tipoRecibo;
	private Integer utilizarDtVencComoCompetenciaDevolCheque;
	private Integer emitirAlertaConfirmacaoImprimirRecibo;
	private Integer apresentarOpcaoParaAnexarComprovantePagamento;
	// No bound is enforced here, so zero or a negative number is stored like any other value, and
	// null stays null.
	private Integer tamanhoMaximoAnexoComprovantePagamento;
	// The constant names carry a PARCELA_CREDITO_ prefix, but their values are only
	// DATA_VENCIMENTO and DATA_RECEBIMENTO; criarParcelaCreditoPor must hold that shorter text to
	// equal either one.
	public static final String PARCELA_CREDITO_DATA_VENCIMENTO = "DATA_VENCIMENTO";
	public static final String PARCELA_CREDITO_DATA_RECEBIMENTO = "DATA_RECEBIMENTO";
	private String criarParcelaCreditoPor;
	// Integer day count with no bound applied by the setter; a null value cannot be unboxed
	// without a NullPointerException.
	private Integer maximoDiasPermitidoRecebimentoFuturo;
	private Integer naoPermitirAlterarParcelasPlanoPagamentoFinanceiroGerado;
	private Integer naoGeralBoletoAutomaticamenteAoAplicarConvenios;
	// Not backed by a tb_config_financeiro column: its getter uses @Lookup, not @Field. It holds
	// the descricao text from the joined org row and is separate from getId_org(), which supplies
	// the cache id.
	private String _org;
	private Integer naoGerarBoletosPagadorMenorIdade;
	private Integer quantidadeMinimaDiasGerarAcordo;
	// Values for tipoVencimentoPlanoPagamentoParcela. VENCIMENTO_UTIL and VENCIMENTO_UTIL_ANT
	// differ only by the _ANT suffix, so startsWith("VENCIMENTO_UTIL") matches both while equals
	// tells them apart.
	public static final String TIPO_VENCIMENTO_PLANO_PAGAMENTO_PARCELA_DIA_FIXO = "DIA_FIXO";
	public static final String TIPO_VENCIMENTO_PLANO_PAGAMENTO_PARCELA_VENCIMENTO_UTIL = "VENCIMENTO_UTIL";
	public static final String TIPO_VENCIMENTO_PLANO_PAGAMENTO_PARCELA_VENCIMENTO_UTIL_ANT = "VENCIMENTO_UTIL_ANT";
	private String tipoVencimentoPlanoPagamentoParcela;
	private Integer tratarSequenciaMesParcelamentoPlanoPagamento;
	private Integer naoValidarNfseCancelamentoTransacao;
	// Default desconto id and default convenio id are independent columns; both, either or neither
	// may be set.
	private Integer idDescontoPadraoFaixaDesconto;
	private Integer idConvenioPadraoFaixaDesconto;
	// Values for tipoDescontoTabelaPreco. A null field is not the same as NAO_CONFIGURADO: one is
	// an absent value, the other the literal text, and NAO_CONFIGURADO.equals(null) returns false.
	public static final String NAO_CONFIGURADO = "NAO_CONFIGURADO";
	public static final String CONVENIO = "CONVENIO";
	public static final String DESCONTO = "DESCONTO";
	private String tipoDescontoTabelaPreco;
	private Integer gerarBoletoAlertarUsuarioAlunoMenorIdadeSemResponsavel;
	private Integer portalAlunoRecorrenciaCartaoCreditoTemplateEmailConfirmacaoPagamento;
	private Integer idCentroCustoConciliacaoCartao;
	private Integer idPlanoContaBaixaAcordoDespesa;
	// Values for tipoGestaoTabelaPreco; the stored text is POR_VIGENCIA or POR_PERIODO_INGRESSO,
	// without the TABELA_PRECO_ prefix of the constant names.
	public static final String TABELA_PRECO_POR_VIGENCIA = "POR_VIGENCIA";
	public static final String TABELA_PRECO_POR_PERIODO_INGRESSO = "POR_PERIODO_INGRESSO";
	private String tipoGestaoTabelaPreco;
	// The three EmpresaCobranca settings are a flag, a second flag and an Integer amount of time.
	// They are stored separately, so turning on automatic association does not require a time
	// value here.
	private Integer utilizarNovoVinculoEmpresaCobranca;
	private Integer associarTransacoesAutomaticamenteEmpresaCobranca;
	private Integer tempoVencimentoTransacaoAssociaEmpresaCobranca;
	// The fixed desconto id, the fixed convenio id and the priorizar flag below are three separate
	// columns; setting the flag does not clear or require either id.
	private Integer idDescontoTabelaPrecoDescontoFixo;
	private Integer idConvenioTabelaPrecoDescontoFixo;
	private Integer priorizarConvenioTabelaPreco;
	private Integer ocultarDadosMenoresBoletoBancario;
	private Integer idPlanoContaRetencaoImposto;
	private Integer utilizarNomeSocialRegistroFinanceiro;
	private Integer notificarRecebimento;
	private Integer idTemplateNotificacaoRecebimento;
	// A flag and two day counts for residual values; nothing here requires the counts to be set
	// when the flag is, and negative counts are stored unchanged.
	private Integer criarNovaParcelaValorResidual;
	private Integer diasNovaParcelaValorResidual;
	private Integer diasUltimoRecebimentoValorResidual;
	private Integer idUsuarioPadraoProcessamento;
	private Integer preferirReferenciaMatricula;
	private Integer habilitarAnotacaoFaturamentoHonorario;
	private Integer idTipoCobrancaContatoAnotacaoFaturamentoHonorario;
	// Day count and flags for cancelling acordos are stored independently; a null count stays null
	// rather than defaulting to zero.
	private Integer qtdDiasAposVctoPrimeiraParcelaCancelarAcordo;
	private Integer cancelarAutomaticamenteAcordosDesktop;
	private Integer idTemplateNotificacaoAcordoCriado;
	private Integer idTemplateNotificacaoAcordoCancelado;
	private Integer idTemplateNotificacaoAcordoVencendo;
	// The only property typed as ModoCalculoPercentualResponsavelFinanceiro instead of Integer,
	// Double or String; it maps to column modo_calculo_responsavel_financeiro.
	private ModoCalculoPercentualResponsavelFinanceiro modoCalculoResponsavelFinanceiro;

	// isPrimaryKey=true marks id_config_financeiro as the key column. This is the only @Field in
	// the class that sets that attribute.
	@Field(value="id_config_financeiro", isPrimaryKey=true)
	public Integer getIdConfigFinanceiro() {
		return idConfigFinanceiro;
	}

	// Like every setter in this class, it assigns the argument directly with no check, so the key
	// of an already loaded instance can be overwritten.
	public void setIdConfigFinanceiro(Integer idConfigFinanceiro) {
		this.idConfigFinanceiro = idConfigFinanceiro;
	}

	@Field("report_confissao_divida")
	public String getReportConfissaoDivida() {
		return reportConfissaoDivida;
	}

	public void setReportConfissaoDivida(String reportConfissaoDivida) {
		this.reportConfissaoDivida = reportConfissaoDivida;
	}

	@Field("id_plano_conta_credito")
	public Integer getIdPlanoContaCredito() {
		return idPlanoContaCredito;
	}

	public void setIdPlanoContaCredito(Integer idPlanoContaCredito) {
		this.idPlanoContaCredito = idPlanoContaCredito;
	}

	@Field("id_plano_conta_reembolso")
	public Integer getIdPlanoContaReembolso() {
		return idPlanoContaReembolso;
	}

	public void setIdPlanoContaReembolso(Integer idPlanoContaReembolso) {
		this.idPlanoContaReembolso = idPlanoContaReembolso;
	}

	@Field("reestabelecer_cheque_data")
	public String getReestabelecerChequeData() {
		return reestabelecerChequeData;
	}

	public void setReestabelecerChequeData(String reestabelecerChequeData) {
		this.reestabelecerChequeData = reestabelecerChequeData;
	}

	@Field("id_plano_conta_devolucao_cheque")
	public Integer getIdPlanoContaDevolucaoCheque() {
		return idPlanoContaDevolucaoCheque;
	}

	public void setIdPlanoContaDevolucaoCheque(Integer idPlanoContaDevolucaoCheque) {
		this.idPlanoContaDevolucaoCheque = idPlanoContaDevolucaoCheque;
	}

	@Field("id_plano_conta_devolucao_cheque_despesas")
	public Integer getIdPlanoContaDevolucaoChequeDespesas() {
		return idPlanoContaDevolucaoChequeDespesas;
	}

	public void setIdPlanoContaDevolucaoChequeDespesas(Integer idPlanoContaDevolucaoChequeDespesas) {
		this.idPlanoContaDevolucaoChequeDespesas = idPlanoContaDevolucaoChequeDespesas;
	}

	@Field("utilizar_metodo_recebimento_da_turma")
	public Integer getUtilizarMetodoRecebimentoDaTurma() {
		return utilizarMetodoRecebimentoDaTurma;
	}

	public void setUtilizarMetodoRecebimentoDaTurma(Integer utilizarMetodoRecebimentoDaTurma) {
		this.utilizarMetodoRecebimentoDaTurma = utilizarMetodoRecebimentoDaTurma;
	}

	@Field("id_plano_conta_encargo_juros_sobre_juros")
	public Integer getIdPlanoContaEncargoJurosSobreJuros() {
		return idPlanoContaEncargoJurosSobreJuros;
	}

	public void setIdPlanoContaEncargoJurosSobreJuros(Integer idPlanoContaEncargoJurosSobreJuros) {
		this.idPlanoContaEncargoJurosSobreJuros = idPlanoContaEncargoJurosSobreJuros;
	}
	
	@Field("id_plano_conta_encargo_acordo_financeiro")
	public Integer getIdPlanoContaEncargoAcordoFinanceiro() {
		return idPlanoContaEncargoAcordoFinanceiro;
	}

	public void setIdPlanoContaEncargoAcordoFinanceiro(Integer idPlanoContaEncargoAcordoFinanceiro) {
		this.idPlanoContaEncargoAcordoFinanceiro = idPlanoContaEncargoAcordoFinanceiro;
	}
	
	@Field("id_plano_conta_desconto_acordo_financeiro")
	public Integer getIdPlanoContaDescontoAcordoFinanceiro() {
		return idPlanoContaDescontoAcordoFinanceiro;
	}

	public void setIdPlanoContaDescontoAcordoFinanceiro(Integer idPlanoContaDescontoAcordoFinanceiro) {
		this.idPlanoContaDescontoAcordoFinanceiro = idPlanoContaDescontoAcordoFinanceiro;
	}
	
	@Field("id_encargo_perda_convenio")
	public Integer getIdEncargoPerdaConvenio() {
		return idEncargoPerdaConvenio;
	}

	public void setIdEncargoPerdaConvenio(Integer idEncargoPerdaConvenio) {
		this.idEncargoPerdaConvenio = idEncargoPerdaConvenio;
	}
	
	// Returns the same Double reference that was stored; null is possible and is not replaced with
	// 0.0.
	@Field("diferenca_valor_pagto_parcial")
	public Double getDiferencaValorPagtoParcial() {
		return diferencaValorPagtoParcial;
	}

	public void setDiferencaValorPagtoParcial(Double diferencaValorPagtoParcial) {
		this.diferencaValorPagtoParcial = diferencaValorPagtoParcial;
	}
	
	@Field("diferenca_valor_pagto_encargo")
	public Double getDiferencaValorPagtoEncargo() {
		return diferencaValorPagtoEncargo;
	}

	public void setDiferencaValorPagtoEncargo(Double diferencaValorPagtoEncargo) {
		this.diferencaValorPagtoEncargo = diferencaValorPagtoEncargo;
	}

	@Field("id_encargo_diferenca_valor_pagto")
	public Integer getIdEncargoDiferencaValorPagto() {
		return idEncargoDiferencaValorPagto;
	}

	public void setIdEncargoDiferencaValorPagto(Integer idEncargoDiferencaValorPagto) {
		this.idEncargoDiferencaValorPagto = idEncargoDiferencaValorPagto;
	}
	
	@Field("id_desconto_diferenca_valor_pagto")
	public Integer getIdDescontoDiferencaValorPagto() {
		return idDescontoDiferencaValorPagto;
	}

	public void setIdDescontoDiferencaValorPagto(Integer idDescontoDiferencaValorPagto) {
		this.idDescontoDiferencaValorPagto = idDescontoDiferencaValorPagto;
	}
	
	@Field("id_plano_conta_baixa_transacao")
	public Integer getIdPlanoContaBaixaTransacao() {
		return idPlanoContaBaixaTransacao;
	}

	public void setIdPlanoContaBaixaTransacao(Integer idPlanoContaBaixaTransacao) {
		this.idPlanoContaBaixaTransacao = idPlanoContaBaixaTransacao;
	}

	@Field("casa_decimal_encargo")
	public Integer getCasaDecimalEncargo() {
		return casaDecimalEncargo;
	}

	public void setCasaDecimalEncargo(Integer casaDecimalEncargo) {
		this.casaDecimalEncargo = casaDecimalEncargo;
	}
	
	@Field("bloquear_parcelas_ac")
	public Integer getBloquearParcelasAC() {
		return bloquearParcelasAC;
	}

	public void setBloquearParcelasAC(Integer bloquearParcelasAC) {
		this.bloquearParcelasAC = bloquearParcelasAC;
	}

	@Field("nao_calcular_saldo_transacao")
	public Integer getNaoCalcularSaldoTransacao() {
		return naoCalcularSaldoTransacao;
	}

	public void setNaoCalcularSaldoTransacao(Integer naoCalcularSaldoTransacao) {
		this.naoCalcularSaldoTransacao = naoCalcularSaldoTransacao;
	}

	@Field("emitir_recibo_final_despesa")
	public Integer getEmitirReciboFinalDespesa() {
		return emitirReciboFinalDespesa;
	}	
	
	public void setEmitirReciboFinalDespesa(Integer emitirReciboFinalDespesa) {
		this.emitirReciboFinalDespesa = emitirReciboFinalDespesa;
	}
	
	@Field("agrupar_boletos_mesmo_pagador_por_padrao")
	public Integer getAgruparBoletosMesmoPagadorPorPadrao() {
		return agruparBoletosMesmoPagadorPorPadrao;
	}

	public void setAgruparBoletosMesmoPagadorPorPadrao(Integer agruparBoletosMesmoPagadorPorPadrao) {
		this.agruparBoletosMesmoPagadorPorPadrao = agruparBoletosMesmoPagadorPorPadrao;
	}
	
	@Field("agrupar_boletos_separar_pagador_principal")
	public Integer getAgruparBoletosSepararPagadorPrincipal() {
		return agruparBoletosSepararPagadorPrincipal;
	}

	public void setAgruparBoletosSepararPagadorPrincipal(Integer agruparBoletosSepararPagadorPrincipal) {
		this.agruparBoletosSepararPagadorPrincipal = agruparBoletosSepararPagadorPrincipal;
	}	
	
	// The parameter is named obrigarRateioBoletoRemessa while the field and the column use
	// obrigatorio; only the name differs, and the value is assigned unchanged.
	@Field("obrigatorio_rateio_boleto_remessa")
	public Integer getObrigatorioRateioBoletoRemessa() {
		return obrigatorioRateioBoletoRemessa;
	}

	public void setObrigatorioRateioBoletoRemessa(Integer obrigarRateioBoletoRemessa) {
		this.obrigatorioRateioBoletoRemessa = obrigarRateioBoletoRemessa;
	}
	
	@Field("ordem_parcelas")
	public String getOrdemParcelas() {
		return ordemParcelas;
	}

	public void setOrdemParcelas(String ordemParcelas) {
		this.ordemParcelas = ordemParcelas;
	}

	@Field("emitir_alerta_nota_fiscal_conta_pagar")
	public Integer getEmitirAlertaNotaFiscalContaPagar() {
		return emitirAlertaNotaFiscalContaPagar;
	}

	public void setEmitirAlertaNotaFiscalContaPagar(Integer emitirAlertaNotaFiscalContaPagar) {
		this.emitirAlertaNotaFiscalContaPagar = emitirAlertaNotaFiscalContaPagar;
	}

	@Field("imprimir_boletos_em_pdf_apos_geracao_parcelas")
	public Integer getImprimirBoletosEmPdfAposGeracaoParcelas() {
		return imprimirBoletosEmPdfAposGeracaoParcelas;
	}

	public void setImprimirBoletosEmPdfAposGeracaoParcelas(Integer imprimirBoletosEmPdfAposGeracaoParcelas) {
		this.imprimirBoletosEmPdfAposGeracaoParcelas = imprimirBoletosEmPdfAposGeracaoParcelas;
	}

	@Field("emitir_alerta_recebimento_parcelas_spc")
	public Integer getEmitirAlertaRecebimentoParcelasSpc() {
		return emitirAlertaRecebimentoParcelasSpc;
	}

	public void setEmitirAlertaRecebimentoParcelasSpc(Integer emitirAlertaRecebimentoParcelasSpc) {
		this.emitirAlertaRecebimentoParcelasSpc = emitirAlertaRecebimentoParcelasSpc;
	}

	// Provides the identity that ICacheObject asks for. It returns getId_org(), so any two
	// instances with the same id_org report the same cache id, whatever their idConfigFinanceiro
	// values are.
	@Override
	public Integer getIdCacheObject() {
		return getId_org();
	}
	
	@Field("id_plano_conta_processa_dados_encargos")
	public Integer getIdPlanoContaProcessaDadosEncargos() {
		return idPlanoContaProcessaDadosEncargos;
	}
	
	public void setIdPlanoContaProcessaDadosEncargos(Integer idPlanoContaProcessaDadosEncargos) {
		this.idPlanoContaProcessaDadosEncargos = idPlanoContaProcessaDadosEncargos;
	}
	
	@Field("id_plano_conta_processa_dados_descontos")
	public Integer getIdPlanoContaProcessaDadosDescontos() {
		return idPlanoContaProcessaDadosDescontos;
	}
	
	public void setIdPlanoContaProcessaDadosDescontos(Integer idPlanoContaProcessaDadosDescontos) {
		this.idPlanoContaProcessaDadosDescontos = idPlanoContaProcessaDadosDescontos;
	}
	
	@Field("id_plano_conta_baixa_divida_residual")
	public Integer getIdPlanoContaBaixaDividaResidual() {
  		return idPlanoContaBaixaDividaResidual;
  	}

	public void setIdPlanoContaBaixaDividaResidual(Integer idPlanoContaBaixaDividaResidual) {
		this.idPlanoContaBaixaDividaResidual = idPlanoContaBaixaDividaResidual;
	}
	
	@Field("classe_impressora_matricial")
	public String getClasseImpressoraMatricial() {
		return classeImpressoraMatricial;
	}
	
	public void setClasseImpressoraMatricial(String classeImpressoraMatricial) {
		this.classeImpressoraMatricial = classeImpressoraMatricial;
	}
	
	@Field("id_usuario_cartao_recorrencia")
	public Integer getIdUsuarioCartaoRecorrencia() {
		return idUsuarioCartaoRecorrencia;
	}
	
	public void setIdUsuarioCartaoRecorrencia(Integer idUsuarioCartaoRecorrencia) {
		this.idUsuarioCartaoRecorrencia = idUsuarioCartaoRecorrencia;
	}
	
	@Field("ip_servidor_cartao_recorrencia")
	public String getIpServidorCartaoRecorrencia() {
		return ipServidorCartaoRecorrencia;
	}
	
	public void setIpServidorCartaoRecorrencia(String ipServidorCartaoRecorrencia) {
		this.ipServidorCartaoRecorrencia = ipServidorCartaoRecorrencia;
	}
	
	@Field("id_plano_conta_processa_dados_encargos_despesas")
	public Integer getIdPlanoContaProcessaDadosEncargosDespesas() {
		return idPlanoContaProcessaDadosEncargosDespesas;
	}

	public void setIdPlanoContaProcessaDadosEncargosDespesas(Integer idPlanoContaProcessaDadosEncargosDespesas) {
		this.idPlanoContaProcessaDadosEncargosDespesas = idPlanoContaProcessaDadosEncargosDespesas;
	}
	
	@Field("id_plano_conta_processa_dados_descontos_despesas")
	public Integer getIdPlanoContaProcessaDadosDescontosDespesas() {
		return idPlanoContaProcessaDadosDescontosDespesas;
	}

	public void setIdPlanoContaProcessaDadosDescontosDespesas(Integer idPlanoContaProcessaDadosDescontosDespesas) {
		this.idPlanoContaProcessaDadosDescontosDespesas = idPlanoContaProcessaDadosDescontosDespesas;
	}
	
	@Field("id_plano_conta_acordo")
	public Integer getIdPlanoContaAcordo() {
		return idPlanoContaAcordo;
	}

	public void setIdPlanoContaAcordo(Integer idPlanoContaAcordo) {
		this.idPlanoContaAcordo = idPlanoContaAcordo;
	}
	
	// The column is habilitar_atualizacao_parcelas_plano_pagamento, without the Automatica found
	// in the property name, so searching the schema by property name will not find it.
	@Field("habilitar_atualizacao_parcelas_plano_pagamento")
	public Integer getHabilitarAtualizacaoAutomaticaParcelasPlanoPagamento() {
		return habilitarAtualizacaoAutomaticaParcelasPlanoPagamento;
	}

	public void setHabilitarAtualizacaoAutomaticaParcelasPlanoPagamento(Integer habilitarAtualizacaoAutomaticaParcelasPlanoPagamento) {
		this.habilitarAtualizacaoAutomaticaParcelasPlanoPagamento = habilitarAtualizacaoAutomaticaParcelasPlanoPagamento;
	}
	
	@Field("server_name_cartao_recorrencia")
	public String getServerNameCartaoRecorrencia() {
		return serverNameCartaoRecorrencia;
	}

	public void setServerNameCartaoRecorrencia(String serverNameCartaoRecorrencia) {
		this.serverNameCartaoRecorrencia = serverNameCartaoRecorrencia;
	}
	
	@Field("imprimir_recibo_automaticamente_apos_recebimento")
	public Integer getImprimirReciboAutomaticamenteAposRecebimento() {
		return imprimirReciboAutomaticamenteAposRecebimento;
	}

	public void setImprimirReciboAutomaticamenteAposRecebimento(Integer imprimirReciboAutomaticamenteAposRecebimento) {
		this.imprimirReciboAutomaticamenteAposRecebimento = imprimirReciboAutomaticamenteAposRecebimento;
	}
	
	@Field("tipo_recibo")
	public String getTipoRecibo() {
		return tipoRecibo;
	}

	public void setTipoRecibo(String tipoRecibo) {
		this.tipoRecibo = tipoRecibo;
	}
	
	@Field("utilizar_dt_venc_como_competencia_devol_cheque")
	public Integer getUtilizarDtVencComoCompetenciaDevolCheque() {
		return utilizarDtVencComoCompetenciaDevolCheque;
	}
	
	public void setUtilizarDtVencComoCompetenciaDevolCheque(Integer utilizarDtVencComoCompetenciaDevolCheque) {
		this.utilizarDtVencComoCompetenciaDevolCheque = utilizarDtVencComoCompetenciaDevolCheque;
	}
	
	@Field("emitir_alerta_confirmacao_imprimir_recibo")
	public Integer getEmitirAlertaConfirmacaoImprimirRecibo() {
		return emitirAlertaConfirmacaoImprimirRecibo;
	}
	
	public void setEmitirAlertaConfirmacaoImprimirRecibo(Integer emitirAlertaConfirmacaoImprimirRecibo) {
		this.emitirAlertaConfirmacaoImprimirRecibo = emitirAlertaConfirmacaoImprimirRecibo;
	}
	
	@Field("criar_parcela_credito_por")
	public String getCriarParcelaCreditoPor() {
		return criarParcelaCreditoPor;
	}
	
	public void setCriarParcelaCreditoPor(String criarParcelaCreditoPor) {
		this.criarParcelaCreditoPor = criarParcelaCreditoPor;
	}
	
	@Field("gerar_acordo_financeiro_item_unico")
	public Integer getGerarAcordoFinanceiroItemUnico() {
		return gerarAcordoFinanceiroItemUnico;
	}

	public void setGerarAcordoFinanceiroItemUnico(
			Integer gerarAcordoFinanceiroItemUnico) {
		this.gerarAcordoFinanceiroItemUnico = gerarAcordoFinanceiroItemUnico;
	}
	
	@Field("maximo_dias_permitido_recebimento_futuro")
	public Integer getMaximoDiasPermitidoRecebimentoFuturo() {
		return maximoDiasPermitidoRecebimentoFuturo;
	}
	
	public void setMaximoDiasPermitidoRecebimentoFuturo(Integer maximoDiasPermitidoRecebimentoFuturo) {
		this.maximoDiasPermitidoRecebimentoFuturo = maximoDiasPermitidoRecebimentoFuturo;
	}
	
	@Field("nao_permitir_alterar_parcelas_plano_pagamento_financeiro_gerado")
	public Integer getNaoPermitirAlterarParcelasPlanoPagamentoFinanceiroGerado() {
		return naoPermitirAlterarParcelasPlanoPagamentoFinanceiroGerado;
	}

	public void setNaoPermitirAlterarParcelasPlanoPagamentoFinanceiroGerado(Integer naoPermitirAlterarParcelasPlanoPagamentoFinanceiroGerado) {
		this.naoPermitirAlterarParcelasPlanoPagamentoFinanceiroGerado = naoPermitirAlterarParcelasPlanoPagamentoFinanceiroGerado;
	}

	// @Lookup instead of @Field: the value comes from the descricao column of the row joined under
	// alias org in the default query. The alias attribute _org matches the property name.
	@Lookup(columnAlias="org", column="descricao", alias="_org")
	public String get_org() {
		return _org;
	}

	public void set_org(String _org) {
		this._org = _org;
	}

	// The column is nao_gerar_boletos_menor_idade, which lacks the Pagador found in the property
	// name; only this annotation decides which column is used.
	@Field("nao_gerar_boletos_menor_idade")
	public Integer getNaoGerarBoletosPagadorMenorIdade() {
		return naoGerarBoletosPagadorMenorIdade;
	}

	public void setNaoGerarBoletosPagadorMenorIdade(Integer naoGerarBoletosPagadorMenorIdade) {
		this.naoGerarBoletosPagadorMenorIdade = naoGerarBoletosPagadorMenorIdade;
	}
	
	@Field("apresentar_opcao_para_anexar_comprovante_pagamento")
	public Integer getApresentarOpcaoParaAnexarComprovantePagamento() {
		return apresentarOpcaoParaAnexarComprovantePagamento;
	}

	public void setApresentarOpcaoParaAnexarComprovantePagamento(Integer apresentarOpcaoParaAnexarComprovantePagamento) {
		this.apresentarOpcaoParaAnexarComprovantePagamento = apresentarOpcaoParaAnexarComprovantePagamento;
	}
	
	@Field("tamanho_maximo_anexo_comprovante_pagamento")
	public Integer getTamanhoMaximoAnexoComprovantePagamento() {
		return tamanhoMaximoAnexoComprovantePagamento;
	}

	public void setTamanhoMaximoAnexoComprovantePagamento(Integer tamanhoMaximoAnexoComprovantePagamento) {
		this.tamanhoMaximoAnexoComprovantePagamento = tamanhoMaximoAnexoComprovantePagamento;
	}
	
	@Field("id_desconto_reembolso_parcela")
	public Integer getIdDescontoReembolsoParcela() {
		return idDescontoReembolsoParcela;
	}

	public void setIdDescontoReembolsoParcela(Integer idDescontoReembolsoParcela) {
		this.idDescontoReembolsoParcela = idDescontoReembolsoParcela;
	}

	@Field("quantidade_minima_dias_gerar_acordo")
	public Integer getQuantidadeMinimaDiasGerarAcordo() {
		return quantidadeMinimaDiasGerarAcordo;
	}

	public void setQuantidadeMinimaDiasGerarAcordo(Integer quantidadeMinimaDiasGerarAcordo) {
		this.quantidadeMinimaDiasGerarAcordo = quantidadeMinimaDiasGerarAcordo;
	}
	
	@Field("tipo_vencimento_plano_pagamento_parcela")
	public String getTipoVencimentoPlanoPagamentoParcela() {
		return tipoVencimentoPlanoPagamentoParcela;
	}

	public void setTipoVencimentoPlanoPagamentoParcela(String tipoVencimentoPlanoPagamentoParcela) {
		this.tipoVencimentoPlanoPagamentoParcela = tipoVencimentoPlanoPagamentoParcela;
	}
	
	@Field("gerar_baixa_acordo_financeiro")
	public Integer getGerarBaixaAcordoFinanceiro() {
		return gerarBaixaAcordoFinanceiro;
	}

	public void setGerarBaixaAcordoFinanceiro(Integer gerarBaixaAcordoFinanceiro) {
		this.gerarBaixaAcordoFinanceiro = gerarBaixaAcordoFinanceiro;
	}
	
	@Field("id_plano_conta_baixa_acordo")
	public Integer getIdPlanoContaBaixaAcordo() {
		return idPlanoContaBaixaAcordo;
	}

	public void setIdPlanoContaBaixaAcordo(Integer idPlanoContaBaixaAcordo) {
		this.idPlanoContaBaixaAcordo = idPlanoContaBaixaAcordo;
	}
	
	@Field("nao_validar_nfse_cancelamento_transacao")
	public Integer getNaoValidarNfseCancelamentoTransacao() {
		return naoValidarNfseCancelamentoTransacao;
	}

	public void setNaoValidarNfseCancelamentoTransacao(Integer naoValidarNfseCancelamentoTransacao) {
		this.naoValidarNfseCancelamentoTransacao = naoValidarNfseCancelamentoTransacao;
	}
	
	@Field("gerar_acordo_financeiro_destacar_encargos")
	public Integer getGerarAcordoFinanceiroDestacarEncargos() {
		return gerarAcordoFinanceiroDestacarEncargos;
	}

	public void setGerarAcordoFinanceiroDestacarEncargos(Integer gerarAcordoFinanceiroDestacarEncargos) {
		this.gerarAcordoFinanceiroDestacarEncargos = gerarAcordoFinanceiroDestacarEncargos;
	}

	@Field("id_desconto_padrao_faixa_desconto")
	public Integer getIdDescontoPadraoFaixaDesconto() {
		return idDescontoPadraoFaixaDesconto;
	}

	public void setIdDescontoPadraoFaixaDesconto(Integer idDescontoPadraoFaixaDesconto) {
		this.idDescontoPadraoFaixaDesconto = idDescontoPadraoFaixaDesconto;
	}
	
	
	@Field("gerar_boleto_alertar_usuario_aluno_menor_idade_sem_responsavel")
	public Integer getGerarBoletoAlertarUsuarioAlunoMenorIdadeSemResponsavel() {
		return gerarBoletoAlertarUsuarioAlunoMenorIdadeSemResponsavel;
	}

	public void setGerarBoletoAlertarUsuarioAlunoMenorIdadeSemResponsavel(
			Integer gerarBoletoAlertarUsuarioAlunoMenorIdadeSemResponsavel) {
		this.gerarBoletoAlertarUsuarioAlunoMenorIdadeSemResponsavel = gerarBoletoAlertarUsuarioAlunoMenorIdadeSemResponsavel;
	}
	
	@Field("id_plano_conta_estorno_cheque")
	public Integer getIdPlanoContaEstornoCheque() {
		return idPlanoContaEstornoCheque;
	}

	public void setIdPlanoContaEstornoCheque(Integer idPlanoContaEstornoCheque) {
		this.idPlanoContaEstornoCheque = idPlanoContaEstornoCheque;
	}
	
	@Field("id_plano_conta_estorno_cheque_despesas")
	public Integer getIdPlanoContaEstornoChequeDespesas() {
		return idPlanoContaEstornoChequeDespesas;
	}

	public void setIdPlanoContaEstornoChequeDespesas(Integer idPlanoContaEstornoChequeDespesas) {
		this.idPlanoContaEstornoChequeDespesas = idPlanoContaEstornoChequeDespesas;
	}

	@Field("id_convenio_padrao_faixa_desconto")
	public Integer getIdConvenioPadraoFaixaDesconto() {
		return idConvenioPadraoFaixaDesconto;
	}

	public void setIdConvenioPadraoFaixaDesconto(Integer idConvenioPadraoFaixaDesconto) {
		this.idConvenioPadraoFaixaDesconto = idConvenioPadraoFaixaDesconto;
	}
	
	@Field("tipo_desconto_tabela_preco")
	public String getTipoDescontoTabelaPreco() {
		return tipoDescontoTabelaPreco;
	}

	public void setTipoDescontoTabelaPreco(String tipoDescontoTabelaPreco) {
		this.tipoDescontoTabelaPreco = tipoDescontoTabelaPreco;
	}
	
	// The column reads nao_gerar_boleto_automaticamente_ao_aplicar_convenios, while the getter,
	// setter and field are spelled naoGeral; Java callers must use the naoGeral spelling, and SQL
	// must use the column spelling.
	@Field("nao_gerar_boleto_automaticamente_ao_aplicar_convenios")
	public Integer getNaoGeralBoletoAutomaticamenteAoAplicarConvenios() {
		return naoGeralBoletoAutomaticamenteAoAplicarConvenios;
	}

	public void setNaoGeralBoletoAutomaticamenteAoAplicarConvenios(
			Integer naoGeralBoletoAutomaticamenteAoAplicarConvenios) {
		this.naoGeralBoletoAutomaticamenteAoAplicarConvenios = naoGeralBoletoAutomaticamenteAoAplicarConvenios;
	}
	

	// The column name is shortened to
	// portal_aluno_recorr_cartao_credito_template_email_confirm_pagto, unlike the full words in
	// the property name.
	@Field("portal_aluno_recorr_cartao_credito_template_email_confirm_pagto")
	public Integer getPortalAlunoRecorrenciaCartaoCreditoTemplateEmailConfirmacaoPagamento() {
		return portalAlunoRecorrenciaCartaoCreditoTemplateEmailConfirmacaoPagamento;
	}

	public void setPortalAlunoRecorrenciaCartaoCreditoTemplateEmailConfirmacaoPagamento(
			Integer portalAlunoRecorrenciaCartaoCreditoTemplateEmailConfirmacaoPagamento) {
		this.portalAlunoRecorrenciaCartaoCreditoTemplateEmailConfirmacaoPagamento = portalAlunoRecorrenciaCartaoCreditoTemplateEmailConfirmacaoPagamento;
	}

	@Field("estornar_cheque_data")
	public String getEstornarChequeData() {
		return estornarChequeData;
	}

	public void setEstornarChequeData(String estornarChequeData) {
		this.estornarChequeData = estornarChequeData;
	}
	
	@Field("id_plano_conta_reembolso_desconto")
	public Integer getIdPlanoContaReembolsoDesconto() {
		return idPlanoContaReembolsoDesconto;
	}

	public void setIdPlanoContaReembolsoDesconto(
			Integer idPlanoContaReembolsoDesconto) {
		this.idPlanoContaReembolsoDesconto = idPlanoContaReembolsoDesconto;
	}
	
	@Field("id_centro_custo_conciliacao_cartao")
	public Integer getIdCentroCustoConciliacaoCartao() {
		return idCentroCustoConciliacaoCartao;
	}
	public void setIdCentroCustoConciliacaoCartao(Integer idCentroCustoConciliacaoCartao) {
		this.idCentroCustoConciliacaoCartao = idCentroCustoConciliacaoCartao;
	}

	@Field("id_plano_conta_baixa_acordo_despesa")
	public Integer getIdPlanoContaBaixaAcordoDespesa() {
		return idPlanoContaBaixaAcordoDespesa;
	}
	public void setIdPlanoContaBaixaAcordoDespesa(Integer idPlanoContaBaixaAcordoDespesa) {
		this.idPlanoContaBaixaAcordoDespesa = idPlanoContaBaixaAcordoDespesa;
	}
	
	@Field("tipo_gestao_tabela_preco")
	public String getTipoGestaoTabelaPreco() {
		return tipoGestaoTabelaPreco;
	}
	public void setTipoGestaoTabelaPreco(String tipoGestaoTabelaPreco) {
		this.tipoGestaoTabelaPreco = tipoGestaoTabelaPreco;
	}
	
	@Field("utilizar_novo_vinculo_empresa_cobranca")
	public Integer getUtilizarNovoVinculoEmpresaCobranca() {
		return utilizarNovoVinculoEmpresaCobranca;
	}
	public void setUtilizarNovoVinculoEmpresaCobranca(Integer utilizarNovoVinculoEmpresaCobranca) {
		this.utilizarNovoVinculoEmpresaCobranca = utilizarNovoVinculoEmpresaCobranca;
	}

	// The column ends in emp_cob rather than the spelled-out EmpresaCobranca of the property;
	// tempo_vencimento_transacao_associa_emp_cob below uses the same short form.
	@Field("associar_transacoes_automaticamente_emp_cob")
	public Integer getAssociarTransacoesAutomaticamenteEmpresaCobranca() {
		return associarTransacoesAutomaticamenteEmpresaCobranca;
	}
	public void setAssociarTransacoesAutomaticamenteEmpresaCobranca(
			Integer associarTransacoesAutomaticamenteEmpresaCobranca) {
		this.associarTransacoesAutomaticamenteEmpresaCobranca = associarTransacoesAutomaticamenteEmpresaCobranca;
	}
	
	@Field("tempo_vencimento_transacao_associa_emp_cob")
	public Integer getTempoVencimentoTransacaoAssociaEmpresaCobranca() {
		return tempoVencimentoTransacaoAssociaEmpresaCobranca;
	}
	public void setTempoVencimentoTransacaoAssociaEmpresaCobranca(
			Integer tempoVencimentoTransacaoAssociaEmpresaCobranca) {
		this.tempoVencimentoTransacaoAssociaEmpresaCobranca = tempoVencimentoTransacaoAssociaEmpresaCobranca;
	}
	
	@Field("obrigar_informar_unidade_fisica_acordo_financeiro")
	public Integer getObrigarInformarUnidadeFisicaAcordoFinanceiro() {
		return obrigarInformarUnidadeFisicaAcordoFinanceiro;
	}
	public void setObrigarInformarUnidadeFisicaAcordoFinanceiro(
		Integer obrigarInformarUnidadeFisicaAcordoFinanceiro) {
		this.obrigarInformarUnidadeFisicaAcordoFinanceiro = obrigarInformarUnidadeFisicaAcordoFinanceiro;
	}
	
	@Field("id_desconto_tabela_preco_desconto_fixo")
	public Integer getIdDescontoTabelaPrecoDescontoFixo() {
		return idDescontoTabelaPrecoDescontoFixo;
	}

	public void setIdDescontoTabelaPrecoDescontoFixo(Integer idDescontoTabelaPrecoDescontoFixo) {
		this.idDescontoTabelaPrecoDescontoFixo = idDescontoTabelaPrecoDescontoFixo;
	}

	@Field("id_convenio_tabela_preco_desconto_fixo")
	public Integer getIdConvenioTabelaPrecoDescontoFixo() {
		return idConvenioTabelaPrecoDescontoFixo;
	}

	public void setIdConvenioTabelaPrecoDescontoFixo(Integer idConvenioTabelaPrecoDescontoFixo) {
		this.idConvenioTabelaPrecoDescontoFixo = idConvenioTabelaPrecoDescontoFixo;
	}

	@Field("priorizar_convenio_tabela_preco")
	public Integer getPriorizarConvenioTabelaPreco() {
		return priorizarConvenioTabelaPreco;
	}

	public void setPriorizarConvenioTabelaPreco(Integer priorizarConvenioTabelaPreco) {
		this.priorizarConvenioTabelaPreco = priorizarConvenioTabelaPreco;
	}
	
	@Field("ocultar_dados_menores_boleto_bancario")
	public Integer getOcultarDadosMenoresBoletoBancario() {
		return ocultarDadosMenoresBoletoBancario;
	}

	public void setOcultarDadosMenoresBoletoBancario(Integer ocultarDadosMenoresBoletoBancario) {
		this.ocultarDadosMenoresBoletoBancario = ocultarDadosMenoresBoletoBancario;
	}

	@Field("id_plano_conta_retencao_imposto")
	public Integer getIdPlanoContaRetencaoImposto() {
		return idPlanoContaRetencaoImposto;
	}

	public void setIdPlanoContaRetencaoImposto(Integer idPlanoContaRetencaoImposto) {
		this.idPlanoContaRetencaoImposto = idPlanoContaRetencaoImposto;
	}
	
	// The column abbreviates RegistroFinanceiro as reg_financeiro, so property and column names
	// differ in more than case.
	@Field("utilizar_nome_social_reg_financeiro")
	public Integer getUtilizarNomeSocialRegistroFinanceiro() {
		return utilizarNomeSocialRegistroFinanceiro;
	}
	public void setUtilizarNomeSocialRegistroFinanceiro(Integer utilizarNomeSocialRegistroFinanceiro) {
		this.utilizarNomeSocialRegistroFinanceiro = utilizarNomeSocialRegistroFinanceiro;
	}
	
	@Field("notificar_recebimento")
	public Integer getNotificarRecebimento() {
		return notificarRecebimento;
	}
	public void setNotificarRecebimento(Integer notificarRecebimento) {
		this.notificarRecebimento = notificarRecebimento;
	}

	// The column is id_template_not_recebimento; the next three columns also shorten ValorResidual
	// to vl_residual and, for diasUltimoRecebimentoValorResidual, Recebimento to rec.
	@Field("id_template_not_recebimento")
	public Integer getIdTemplateNotificacaoRecebimento() {
		return idTemplateNotificacaoRecebimento;
	}
	public void setIdTemplateNotificacaoRecebimento(Integer idTemplateNotificacaoRecebimento) {
		this.idTemplateNotificacaoRecebimento = idTemplateNotificacaoRecebimento;
	}

	@Field("criar_nova_parcela_vl_residual")
	public Integer getCriarNovaParcelaValorResidual() {
		return criarNovaParcelaValorResidual;
	}
	public void setCriarNovaParcelaValorResidual(Integer criarNovaParcelaValorResidual) {
		this.criarNovaParcelaValorResidual = criarNovaParcelaValorResidual;
	}

	@Field("dias_nova_parcela_vl_residual")
	public Integer getDiasNovaParcelaValorResidual() {
		return diasNovaParcelaValorResidual;
	}
	public void setDiasNovaParcelaValorResidual(Integer diasNovaParcelaValorResidual) {
		this.diasNovaParcelaValorResidual = diasNovaParcelaValorResidual;
	}

	@Field("id_usuario_padrao_processamento")
	public Integer getIdUsuarioPadraoProcessamento() {
		return idUsuarioPadraoProcessamento;
	}
	public void setIdUsuarioPadraoProcessamento(Integer idUsuarioPadraoProcessamento) {
		this.idUsuarioPadraoProcessamento = idUsuarioPadraoProcessamento;
	}
	
	@Field("dias_ultimo_rec_vl_residual")
	public Integer getDiasUltimoRecebimentoValorResidual() {
		return diasUltimoRecebimentoValorResidual;
	}
	public void setDiasUltimoRecebimentoValorResidual(Integer diasUltimoRecebimentoValorResidual) {
		this.diasUltimoRecebimentoValorResidual = diasUltimoRecebimentoValorResidual;
	}

	@Field("preferir_referencia_matricula")
	public Integer getPreferirReferenciaMatricula() {
		return preferirReferenciaMatricula;
	}
	public void setPreferirReferenciaMatricula(Integer preferirReferenciaMatricula) {
		this.preferirReferenciaMatricula = preferirReferenciaMatricula;
	}
	
	// The column shortens the property to hab_anotacao_fat_honorario, and the next column shortens
	// TipoCobrancaContato to tipo_cob, dropping Contato.
	@Field("hab_anotacao_fat_honorario")
	public Integer getHabilitarAnotacaoFaturamentoHonorario() {
		return habilitarAnotacaoFaturamentoHonorario;
	}
	public void setHabilitarAnotacaoFaturamentoHonorario(Integer habilitarAnotacaoFaturamentoHonorario) {
		this.habilitarAnotacaoFaturamentoHonorario = habilitarAnotacaoFaturamentoHonorario;
	}

	@Field("id_tipo_cob_anotacao_fat_honorario")
	public Integer getIdTipoCobrancaContatoAnotacaoFaturamentoHonorario() {
		return idTipoCobrancaContatoAnotacaoFaturamentoHonorario;
	}
	public void setIdTipoCobrancaContatoAnotacaoFaturamentoHonorario(Integer idTipoCobrancaContatoAnotacaoFaturamentoHonorario) {
		this.idTipoCobrancaContatoAnotacaoFaturamentoHonorario = idTipoCobrancaContatoAnotacaoFaturamentoHonorario;
	}
	
	// The column tratar_seq_mes_parc_plano_pgto abbreviates every word of the property name.
	@Field("tratar_seq_mes_parc_plano_pgto")
	public Integer getTratarSequenciaMesParcelamentoPlanoPagamento() {
		return tratarSequenciaMesParcelamentoPlanoPagamento;
	}

	public void setTratarSequenciaMesParcelamentoPlanoPagamento(Integer tratarSequenciaMesParcelamentoPlanoPagamento) {
		this.tratarSequenciaMesParcelamentoPlanoPagamento = tratarSequenciaMesParcelamentoPlanoPagamento;
	}
	// Integer day count with no bound applied by the setter; a null value stays null and cannot be
	// unboxed without a NullPointerException.
	@Field("qtd_dias_apos_vcto_primeira_parcela_cancelar_acordo")
 	public Integer getQtdDiasAposVctoPrimeiraParcelaCancelarAcordo() {
		return qtdDiasAposVctoPrimeiraParcelaCancelarAcordo;
	}
	public void setQtdDiasAposVctoPrimeiraParcelaCancelarAcordo(Integer qtdDiasAposVctoPrimeiraParcelaCancelarAcordo) {
		this.qtdDiasAposVctoPrimeiraParcelaCancelarAcordo = qtdDiasAposVctoPrimeiraParcelaCancelarAcordo;
	}
	
	// The column includes criados_desktop, while the property name omits Criados, so the two names
	// differ in wording, not just case.
	@Field("cancelar_automaticamente_acordos_criados_desktop")
	public Integer getCancelarAutomaticamenteAcordosDesktop() {
		return cancelarAutomaticamenteAcordosDesktop;
	}

	public void setCancelarAutomaticamenteAcordosDesktop(
			Integer cancelarAutomaticamenteAcordosDesktop) {
		this.cancelarAutomaticamenteAcordosDesktop = cancelarAutomaticamenteAcordosDesktop;
	}

	// The three acordo template columns use the prefix id_template_email_aviso_acordo_, while
	// their properties say Notificacao. Each holds its own id, so setting one leaves the other two
	// untouched.
	@Field("id_template_email_aviso_acordo_criado")
	public Integer getIdTemplateNotificacaoAcordoCriado() {
		return idTemplateNotificacaoAcordoCriado;
	}

	public void setIdTemplateNotificacaoAcordoCriado(Integer idTemplateNotificacaoAcordoCriado) {
		this.idTemplateNotificacaoAcordoCriado = idTemplateNotificacaoAcordoCriado;
	}

	@Field("id_template_email_aviso_acordo_cancelado")
	public Integer getIdTemplateNotificacaoAcordoCancelado() {
		return idTemplateNotificacaoAcordoCancelado;
	}

	public void setIdTemplateNotificacaoAcordoCancelado(Integer idTemplateNotificacaoAcordoCancelado) {
		this.idTemplateNotificacaoAcordoCancelado = idTemplateNotificacaoAcordoCancelado;
	}

	@Field("id_template_email_aviso_acordo_vencendo")
	public Integer getIdTemplateNotificacaoAcordoVencendo() {
		return idTemplateNotificacaoAcordoVencendo;
	}

	public void setIdTemplateNotificacaoAcordoVencendo(Integer idTemplateNotificacaoAcordoVencendo) {
		this.idTemplateNotificacaoAcordoVencendo = idTemplateNotificacaoAcordoVencendo;
	}

	// Maps column modo_calculo_responsavel_financeiro to the
	// ModoCalculoPercentualResponsavelFinanceiro type; the getter returns the stored reference as
	// is, and null stays null.
	@Field("modo_calculo_responsavel_financeiro")
	public ModoCalculoPercentualResponsavelFinanceiro getModoCalculoResponsavelFinanceiro() {
		return modoCalculoResponsavelFinanceiro;
	}

	public void setModoCalculoResponsavelFinanceiro(
			ModoCalculoPercentualResponsavelFinanceiro modoCalculoResponsavelFinanceiro) {
		this.modoCalculoResponsavelFinanceiro = modoCalculoResponsavelFinanceiro;
	}

	
}

/*
 * Maps tb_config_gratuidades to a bean of Integer settings for the swa persistence layer, and
 * exposes it to the framework cache through ICacheObject. Each column name comes from the @Field
 * annotation on its getter; the setters carry no annotation. The default query selects from the
 * table alone, with an always-true where clause. Because id_org is excluded, nothing in this bean
 * ties a row to an organization. FinanceiroPerfil loads it by primary key and caches it
 * statically, and isFinanceiro2 treats processamentoPorPlanoConta equal to 1 as its switch.
 */
package financeiro.config;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;
import swa.persistency.cache.ICacheObject;

/**
 * id_org is named in excludeFields, so that column is left out of the mapping, and
 * FinanceiroPerfil returns its cached copy without checking the session organization.
 */
@Table( value = "tb_config_gratuidades",
		generator = "gen_tb_config_gratuidades",
		excludeFields = {"id_org"} )
@QueryDefault( from = " tb_config_gratuidades c ", where = " 1=1 ", alias = "c" )
public class ConfiguracaoGratuidades extends Base implements ICacheObject {

	// Primary key. FinanceiroPerfil.getConfigGratuidades passes findByPrimaryKey a new bean with
	// this still null, so the row it selects then depends on the persistence layer.
	private Integer idConfigGratuidades;
	// Every setting is a boxed Integer, so a field never assigned stays null rather than 0.
	// Unboxing it with == or arithmetic would throw NullPointerException, so compare without
	// unboxing, as isFinanceiro2 does through Validate.eq.
	private Integer gratuidadesDataLiquidacao;
	// Read by FinanceiroPerfil.isFinanceiro2, which reports true only when this value matches 1
	// and the bean was loaded.
	private Integer processamentoPorPlanoConta;
	private Integer naoBloquearHashcode;
	private Integer geraBaixaDividaResidual;
	private Integer utilizarFechamentoCaixa20;
	private Integer processarDadosTransacaoAutomatico;
	private Integer permiteAlterarVencimento;
	private Integer considerarApenasInstrucoesBancariasDosDescontosBoleto;
	private Integer permitirRealizarAntecipacaoBaixa;
	private Integer habilitarMovimentoContabil;
	private Integer ignorarValidacoesConsolidacao;
	private Integer incluirEncargosDescontos;
	private Integer incluirBaixas;
	private Integer ocultarBaixasAcordosFluxoCaixa;
	private Integer utilizarConciliacaoCartaoAntiga;
	// The Java name is spelled out, but its column, proc_thread_mov_contabil_finalizado, is
	// abbreviated. When renaming either, keep the getter's @Field value in step with the table.
	private Integer processamentoThreadMovContabilFinalizado;
	private Integer notificarInconsistenciaSlack;
	private Integer utilizarFilaProcessamento;
	private Integer removerCacheTransacaoAntesConsolidarDados;
	private Integer habilitarSQLCalculaInadimplentes;
	private Integer validarGrupoContaPlanoConta;

	// isPrimaryKey marks id_config_gratuidades as the key that findByPrimaryKey uses for this
	// bean.
	@Field( value = "id_config_gratuidades", isPrimaryKey = true )
	public Integer getIdConfigGratuidades() {
		return idConfigGratuidades;
	}

	public void setIdConfigGratuidades(Integer idConfigGratuidades) {
		this.idConfigGratuidades = idConfigGratuidades;
	}

	@Field( value = "gratuidades_data_liquidacao" )
	public Integer getGratuidadesDataLiquidacao() {
		return gratuidadesDataLiquidacao;
	}

	public void setGratuidadesDataLiquidacao(Integer gratuidadesDataLiquidacao) {
		this.gratuidadesDataLiquidacao = gratuidadesDataLiquidacao;
	}
	
	// Like every setter here, the one below only writes the field, with no validation or range
	// check, so any Integer, including null, is accepted.
	@Field( value = "processamento_por_plano_conta" )
	public Integer getProcessamentoPorPlanoConta() {
		return processamentoPorPlanoConta;
	}
	public void setProcessamentoPorPlanoConta(Integer processamentoPorPlanoConta) {
		this.processamentoPorPlanoConta = processamentoPorPlanoConta;
	}
	
	@Field( value = "gera_baixa_divida_residual" )
	public Integer getGeraBaixaDividaResidual() {
		return geraBaixaDividaResidual;
	}
	public void setGeraBaixaDividaResidual(Integer geraBaixaDividaResidual) {
		this.geraBaixaDividaResidual = geraBaixaDividaResidual;
	}

	// Returns the constant 1, not idConfigGratuidades, so any two instances report the same cache
	// id whatever their primary key, and changing the key never changes the cache id.
	@Override
	public Integer getIdCacheObject() {
		return 1;
	}

	@Field(value = "utilizar_fechamento_caixa_20")
	public Integer getUtilizarFechamentoCaixa20() {
		return utilizarFechamentoCaixa20;
	}

	public void setUtilizarFechamentoCaixa20(Integer utilizarFechamentoCaixa20) {
		this.utilizarFechamentoCaixa20 = utilizarFechamentoCaixa20;
	}

	@Field(value = "nao_bloquear_hashcode")
	public Integer getNaoBloquearHashcode() {
		return naoBloquearHashcode;
	}

	public void setNaoBloquearHashcode(Integer naoBloquearHashcode) {
		this.naoBloquearHashcode = naoBloquearHashcode;
	}

	@Field(value = "processar_dados_transacao_automatico")
	public Integer getProcessarDadosTransacaoAutomatico() {
		return processarDadosTransacaoAutomatico;
	}

	public void setProcessarDadosTransacaoAutomatico(Integer processarDadosTransacaoAutomatico) {
		this.processarDadosTransacaoAutomatico = processarDadosTransacaoAutomatico;
	}

	@Field(value = "permite_alterar_vencimento")
	public Integer getPermiteAlterarVencimento() {
		return permiteAlterarVencimento;
	}

	public void setPermiteAlterarVencimento(Integer permiteAlterarVencimento) {
		this.permiteAlterarVencimento = permiteAlterarVencimento;
	}

	// The column name must match the table exactly, however long it is. The persistence layer
	// takes it from this @Field value, not from the getter name.
	@Field(value = "considerar_apenas_instrucoes_bancarias_dos_descontos_boleto")
	public Integer getConsiderarApenasInstrucoesBancariasDosDescontosBoleto() {
		return considerarApenasInstrucoesBancariasDosDescontosBoleto;
	}

	public void setConsiderarApenasInstrucoesBancariasDosDescontosBoleto(Integer considerarApenasInstrucoesBancariasDosDescontosBoleto) {
		this.considerarApenasInstrucoesBancariasDosDescontosBoleto = considerarApenasInstrucoesBancariasDosDescontosBoleto;
	}

	@Field(value = "permitir_realizar_antecipacao_baixa")
	public Integer getPermitirRealizarAntecipacaoBaixa() {
		return permitirRealizarAntecipacaoBaixa;
	}

	public void setPermitirRealizarAntecipacaoBaixa(Integer permitirRealizarAntecipacaoBaixa) {
		this.permitirRealizarAntecipacaoBaixa = permitirRealizarAntecipacaoBaixa;
	}

	@Field(value = "habilitar_movimento_contabil")
	public Integer getHabilitarMovimentoContabil() {
		return habilitarMovimentoContabil;
	}

	public void setHabilitarMovimentoContabil(Integer habilitarMovimentoContabil) {
		this.habilitarMovimentoContabil = habilitarMovimentoContabil;
	}

	@Field(value = "ignorar_validacoes_consolidacao")
	public Integer getIgnorarValidacoesConsolidacao() {
		return ignorarValidacoesConsolidacao;
	}

	public void setIgnorarValidacoesConsolidacao(Integer ignorarValidacoesConsolidacao) {
		this.ignorarValidacoesConsolidacao = ignorarValidacoesConsolidacao;
	}

	@Field(value = "incluir_encargos_descontos")
	public Integer getIncluirEncargosDescontos() {
		return incluirEncargosDescontos;
	}

	public void setIncluirEncargosDescontos(Integer incluirEncargosDescontos) {
		this.incluirEncargosDescontos = incluirEncargosDescontos;
	}

	@Field(value = "incluir_baixas")
	public Integer getIncluirBaixas() {
		return incluirBaixas;
	}

	public void setIncluirBaixas(Integer incluirBaixas) {
		this.incluirBaixas = incluirBaixas;
	}

	@Field(value = "ocultar_baixas_acordos_fluxo_caixa")
	public Integer getOcultarBaixasAcordosFluxoCaixa() {
		return ocultarBaixasAcordosFluxoCaixa;
	}

	public void setOcultarBaixasAcordosFluxoCaixa(Integer ocultarBaixasAcordosFluxoCaixa) {
		this.ocultarBaixasAcordosFluxoCaixa = ocultarBaixasAcordosFluxoCaixa;
	}

	@Field(value = "utilizar_conciliacao_cartao_antiga")
	public Integer getUtilizarConciliacaoCartaoAntiga() {
		return utilizarConciliacaoCartaoAntiga;
	}

	public void setUtilizarConciliacaoCartaoAntiga(Integer utilizarConciliacaoCartaoAntiga) {
		this.utilizarConciliacaoCartaoAntiga = utilizarConciliacaoCartaoAntiga;
	}

	@Field(value = "proc_thread_mov_contabil_finalizado")
	public Integer getProcessamentoThreadMovContabilFinalizado() {
		return processamentoThreadMovContabilFinalizado;
	}

	public void setProcessamentoThreadMovContabilFinalizado(Integer processamentoThreadMovContabilFinalizado) {
		this.processamentoThreadMovContabilFinalizado = processamentoThreadMovContabilFinalizado;
	}
	
	@Field(value = "notificar_inconsistencia_slack")
	public Integer getNotificarInconsistenciaSlack() {
		return notificarInconsistenciaSlack;
	}

	public void setNotificarInconsistenciaSlack(Integer notificarInconsistenciaSlack) {
		this.notificarInconsistenciaSlack = notificarInconsistenciaSlack;
	}

	@Field(value = "utilizar_fila_processamento")
	public Integer getUtilizarFilaProcessamento() {
		return utilizarFilaProcessamento;
	}

	public void setUtilizarFilaProcessamento(Integer utilizarFilaProcessamento) {
		this.utilizarFilaProcessamento = utilizarFilaProcessamento;
	}

	@Field(value = "remover_cache_transacao_antes_consolidar_dados")
	public Integer getRemoverCacheTransacaoAntesConsolidarDados() {
		return removerCacheTransacaoAntesConsolidarDados;
	}

	public void setRemoverCacheTransacaoAntesConsolidarDados(Integer removerCacheTransacaoAntesConsolidarDados) {
		this.removerCacheTransacaoAntesConsolidarDados = removerCacheTransacaoAntesConsolidarDados;
	}

	// The Java name capitalizes SQL, while the column is lowercase
	// habilitar_sql_calcula_inadimplentes. The explicit @Field value is what names the column.
	@Field(value = "habilitar_sql_calcula_inadimplentes")
	public Integer getHabilitarSQLCalculaInadimplentes() {
		return habilitarSQLCalculaInadimplentes;
	}

	public void setHabilitarSQLCalculaInadimplentes(Integer habilitarSQLCalculaInadimplentes) {
		this.habilitarSQLCalculaInadimplentes = habilitarSQLCalculaInadimplentes;
	}

	// To add a setting, follow this pattern: a private Integer field, a getter annotated with its
	// column, a plain setter, and the column added to tb_config_gratuidades.
	@Field(value = "validar_grupo_conta_plano_conta")
	public Integer getValidarGrupoContaPlanoConta() {
		return validarGrupoContaPlanoConta;
	}

	public void setValidarGrupoContaPlanoConta(Integer validarGrupoContaPlanoConta) {
		this.validarGrupoContaPlanoConta = validarGrupoContaPlanoConta;
	}
}

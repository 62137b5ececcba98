/*
 * Maps one row of tb_plano_pagamento, a payment plan, onto a bean whose getters carry
 * swa.persistency @Field annotations naming their columns. The class-level annotations set the
 * table, its id generator, the default query alias pp, the delete checks and the events. Most
 * members are plain get/set pairs over wrapper types, so any of these values can be null. A few
 * getters have no @Field: _descPlano, _valorParcela, _nrParcelas, qtdParcelamento and parcs hold
 * values alongside the mapped ones. The parcs list is derived: it is built only when setParcs is
 * called after quantidadeMaximaParcelamento has been set, and it does not follow later changes to
 * that value.
 */
package financeiro.persistencia.tables;

import java.io.Serializable;
import java.sql.Date;
import java.util.ArrayList;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.MatchMode;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.annotation.validate.ValidateDelete;
import swa.persistency.annotation.validate.ValidateItem;
import swa.persistency.beans.Base;
import swa.persistency.event.Event;
import swa.persistency.event.EventType;
import swa.persistency.event.Events;

/**
 * Each ValidateItem pairs a query on one child table of the plan (services, discounts,
 * installments, financial responsibles) with the message for that case. Every query filters by the
 * :idPlanoPagamento placeholder, which spells the name of the idPlanoPagamento property.
 * PlanoPagamentoEvent is registered for both BEFORE_UPDATE and BEFORE_INSERT, so the same class is
 * tied to either write.
 */
@Table(value = "tb_plano_pagamento", generator = "gen_tb_plano_pagamento", excludeFields="")
@QueryDefault(alias="pp", from="tb_plano_pagamento pp ", where="1=1")
@ValidateDelete(itens={
		@ValidateItem(query = " tb_plano_pagamento_servico pps where  pps.id_plano_pagamento = ':idPlanoPagamento' ", message="Este Plano de Pagamento possui serviços associados e não pode ser removido!"),
		@ValidateItem(query = " tb_plano_pagamento_desconto pps where  pps.id_plano_pagamento = ':idPlanoPagamento' ", message="Este Plano de Pagamento possui descontos associados e não pode ser removido!"),
		@ValidateItem(query = " tb_plano_pagamento_parcela pps where  pps.id_plano_pagamento = ':idPlanoPagamento' ", message="Este Plano de Pagamento possui parcelas e não pode ser removido!"),
		@ValidateItem(query = " tb_plano_pagamento_responsavel_financeiro pps where  pps.id_plano_pagamento = ':idPlanoPagamento' ", message="Este Plano de Pagamento possui responsáveis financeiros e não pode ser removido!")
})
@Events(events={
		@Event(eventClass=PlanoPagamentoEvent.class, eventType=EventType.BEFORE_UPDATE),
		@Event(eventClass=PlanoPagamentoEvent.class, eventType=EventType.BEFORE_INSERT)
})
public class PlanoPagamento extends Base implements Serializable{
	// Primary key, bound to id_plano_pagamento and referenced by the delete checks through the
	// :idPlanoPagamento placeholder.
	private Integer idPlanoPagamento;
	private String descricao;
	private String status;
	// Integer options such as this one are wrapper types, so an unset value is null, and unboxing
	// it into an int throws NullPointerException.
	private Integer todos;
	private Integer bloquearEdicaoServicos;
	private Integer permitirInformarDataPrimeiraParcela;
	private Integer recalcularParcelasComBaseNaPrimeiraParcela;
	private Integer validarFlagGerarNasParcelas;
	private Integer ajusteDatasParcelasDinamica;
	
	private String observacao;
	// The getters of these three underscore fields have no @Field, so they are not bound to a
	// column by annotation.
	private String _descPlano;
	private Double _valorParcela;
	private Integer _nrParcelas;
	
	private Integer usaDiasPreferenciaisVencimento;
	
	private Integer utilizarDescontoMaximoTabelaPreco;
	private Integer utilizarValorTabelaPreco;
	private Integer utilizarValorTabelaPrecoSomaDisciplina;
	private Integer utilizarDescontoFixoTabelaPreco;
	private Integer utilizarValorPorTurnoTabelaPreco;
	
	private Integer vigenciaContratoTempo;
	// Values meant for vigenciaContratoTipoInicio; its setter accepts any string and does not
	// check against them.
	public static final String VIGENCIA_CONTRATO_DATA_CONTRATO = "DATA_CONTRATO";
	public static final String VIGENCIA_CONTRATO_DATA_ACEITE = "DATA_ACEITE";
	public static final String VIGENCIA_CONTRATO_PRIMEIRO_VENCIMENTO = "DATA_PRIMEIRO_VENCIMENTO";
	private String vigenciaContratoTipoInicio;
	
	// Values meant for vigenciaContratoTipoTermino, again not enforced by its setter.
	public static final String VIGENCIA_CONTRATO_ULTIMO_VENCIMENTO = "ULTIMO_VENCIMENTO";
	public static final String VIGENCIA_CONTRATO_DEFINIDO_PELO_USUARIO = "DEFINIDO_PELO_USUARIO";
	private String vigenciaContratoTipoTermino;
	
	private Integer permitirProrrogacaoContrato;
	
	private Integer qtdeDiasMaximoPrimeiraParcela;
	
	private Integer manterDataCompetenciaParcelamento;
	
	// Deprecated, yet its getter is still mapped to habilitar_atualizacao_venc_parcelas through
	// @Field.
	@Deprecated
	private Integer habilitarAtualizacaoVencParcelas;
	
	// Deprecated, yet its getter is still mapped to numero_dias_atualizar_venc_parcelas through
	// @Field.
	@Deprecated
	private Integer numeroDiasAtualizarVencParcelas;

	private Integer naoGerarBoletos;
	
	private String classeFormula;
	
	private Integer bloquearParcelamentoCartaoCredito;
	
	private Integer qtdeMaximoParcelas;
	
	private Integer naoApresentarContratosPortalAluno;
	
	// Values meant for parcelamento; nothing in this class restricts the field to them.
	public static final String NORMAL = "NORMAL";
	public static final String DINAMICO = "DINAMICO";
	private String parcelamento;
	private Integer gerarApenasPrimeiraParcela;
	private Integer deMais;
	private Date dataBaseFixa;
	
	// Upper bound that setParcs reads to build the list 1..n in parcs.
	private Integer quantidadeMaximaParcelamento;
	private Integer quantidadePadraoParcelamento;
	private Double juros;
	private Integer jurosAPartirDa;
	
	// Has no @Field getter. By contrast, quantidadeDeParcelas, quantidadeMaximaParcelamento and
	// qtdeMaximoParcelas each map a column of their own.
	private Integer qtdParcelamento;
	private Integer quantidadeDeParcelas;
	// Null until setParcs runs with a non-null maximum, and replaced by a new list on each such
	// call.
	private ArrayList<Integer> parcs;
	
	private Integer checkoutPorPix;
	private Integer checkoutPorBoleto;
	private Integer checkoutPorCartaoCredito;
	private Integer checkoutPorRecorrencia;
	private Integer checkoutPorCartaoCreditoParcelado;
	
	private Integer rematriculaIregulares;
	private Integer rematriculaRegulares;
	private Integer apresentarCompraDisciplina;
	private Integer considerarApenasOrdem1Demonstrativo;

	// The four Dynamics fields map their own columns: two fiscal dates, an Integer switch and a
	// day count.
	private Date dataFiscalInicioDynamics;
	private Date dataFiscalTerminoDynamics;
	private Integer habilitarFatDinamicoDynamics;
	private Integer diasFatDinamicoDynamics;
	
	// isPrimaryKey marks id_plano_pagamento as the key column of this mapping.
	@Field(value = "id_plano_pagamento", isPrimaryKey=true)
	public Integer getIdPlanoPagamento() {
		return idPlanoPagamento;
	}
	public void setIdPlanoPagamento(Integer idPlanoPagamento) {
		this.idPlanoPagamento = idPlanoPagamento;
	}
	
	@Field("descricao")
	public String getDescricao() {
		return descricao;
	}
	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}
	
	// EXACT_V2 sets the match mode for status; the other @Field entries in this class leave it at
	// the default.
	@Field(value = "status", matchMode = MatchMode.EXACT_V2)
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	
	@Field("bloquear_edicao_servicos")
	public Integer getBloquearEdicaoServicos() {
		return bloquearEdicaoServicos;
	}
	public void setBloquearEdicaoServicos(Integer bloquearEdicaoServicos) {
		this.bloquearEdicaoServicos = bloquearEdicaoServicos;
	}
	
	/**
	 * Permitir informar data da primeira parcela.
	 * */ 
	@Field("permitir_informar_data_primeira_parcela")
	public Integer getPermitirInformarDataPrimeiraParcela() {
		return permitirInformarDataPrimeiraParcela;
	}
	public void setPermitirInformarDataPrimeiraParcela(Integer permitirInformarDataPrimeiraParcela) {
		this.permitirInformarDataPrimeiraParcela = permitirInformarDataPrimeiraParcela;
	}
	
	@Field("recalcular_parcelas_com_base_na_primeira_parcela")
	public Integer getRecalcularParcelasComBaseNaPrimeiraParcela() {
		return recalcularParcelasComBaseNaPrimeiraParcela;
	}
	public void setRecalcularParcelasComBaseNaPrimeiraParcela(Integer recalcularParcelasComBaseNaPrimeiraParcela) {
		this.recalcularParcelasComBaseNaPrimeiraParcela = recalcularParcelasComBaseNaPrimeiraParcela;
	}
	
	@Field("todos")
	public Integer getTodos() {
		return todos;
	}
	public void setTodos(Integer todos) {
		this.todos = todos;
	}
	
	// Unlike most getters here, @Field gives no column name for observacao.
	@Field
	public String getObservacao() {
		return observacao;
	}
	public void setObservacao(String observacao) {
		this.observacao = observacao;
	}
	
	/**
	 * Validar flag gerar nas parcelas.
	 * */ 
	@Field("validar_flag_gerar_nas_parcelas")
	public Integer getValidarFlagGerarNasParcelas() {
		return validarFlagGerarNasParcelas;
	}
	public void setValidarFlagGerarNasParcelas(Integer validarFlagGerarNasParcelas) {
		this.validarFlagGerarNasParcelas = validarFlagGerarNasParcelas;
	}

	// No @Field, so _descPlano is not bound to a column by annotation.
	public String get_descPlano() {
		return _descPlano;
	}
	public void set_descPlano(String _descPlano) {
		this._descPlano = _descPlano;
	}

	public Double get_valorParcela() {
		return _valorParcela;
	}
	public void set_valorParcela(Double _valorParcela) {
		this._valorParcela = _valorParcela;
	}
	
	/**
	 * Ajustar data da parcela de acordo com a data do extrato dinamico.
	 * */
	@Field("ajuste_datas_parcelas_dinamica")
	public Integer getAjusteDatasParcelasDinamica() {
		return ajusteDatasParcelasDinamica;
	}
	public void setAjusteDatasParcelasDinamica(Integer ajusteDatasParcelasDinamica) {
		this.ajusteDatasParcelasDinamica = ajusteDatasParcelasDinamica;
	}
	public Integer get_nrParcelas() {
		return _nrParcelas;
	}
	public void set_nrParcelas(Integer _nrParcelas) {
		this._nrParcelas = _nrParcelas;
	}
	
	/**
	 * Habilitar atualizacao do vencimento das parcelas.
	 * */
	@Field("habilitar_atualizacao_venc_parcelas")
	public Integer getHabilitarAtualizacaoVencParcelas() {
		return habilitarAtualizacaoVencParcelas;
	}
	public void setHabilitarAtualizacaoVencParcelas(Integer habilitarAtualizacaoVencParcelas) {
		this.habilitarAtualizacaoVencParcelas = habilitarAtualizacaoVencParcelas;
	}
	
	/**
	 * Numero dias para atualizar o vencimento das parcelas.
	 * */
	@Field("numero_dias_atualizar_venc_parcelas")
	public Integer getNumeroDiasAtualizarVencParcelas() {
		return numeroDiasAtualizarVencParcelas;
	}
	public void setNumeroDiasAtualizarVencParcelas(Integer numeroDiasAtualizarVencParcelas) {
		this.numeroDiasAtualizarVencParcelas = numeroDiasAtualizarVencParcelas;
	}
	
	/**
	 * Usar dias preferênciais para vencimento das Parcelas.
	 * */ 
	@Field("usa_dias_preferenciais_vencimento")
	public Integer getUsaDiasPreferenciaisVencimento() {
		return usaDiasPreferenciaisVencimento;
	}
	public void setUsaDiasPreferenciaisVencimento(Integer usaDiasPreferenciaisVencimento) {
		this.usaDiasPreferenciaisVencimento = usaDiasPreferenciaisVencimento;
	}

	// A plain Integer amount; this class does not fix its unit or range.
	@Field("vigencia_contrato_tempo")
	public Integer getVigenciaContratoTempo() {
		return vigenciaContratoTempo;
	}
	public void setVigenciaContratoTempo(Integer vigenciaContratoTempo) {
		this.vigenciaContratoTempo = vigenciaContratoTempo;
	}

	// Expected to hold one of the DATA_CONTRATO, DATA_ACEITE or DATA_PRIMEIRO_VENCIMENTO constants
	// declared above.
	@Field("vigencia_contrato_tipo_inicio")
	public String getVigenciaContratoTipoInicio() {
		return vigenciaContratoTipoInicio;
	}
	public void setVigenciaContratoTipoInicio(String vigenciaContratoTipoInicio) {
		this.vigenciaContratoTipoInicio = vigenciaContratoTipoInicio;
	}

	@Field("permitir_prorrogacao_contrato")
	public Integer getPermitirProrrogacaoContrato() {
		return permitirProrrogacaoContrato;
	}
	public void setPermitirProrrogacaoContrato(Integer permitirProrrogacaoContrato) {
		this.permitirProrrogacaoContrato = permitirProrrogacaoContrato;
	}
	
	@Field("utilizar_desconto_maximo_tabela_preco")
	public Integer getUtilizarDescontoMaximoTabelaPreco() {
		return utilizarDescontoMaximoTabelaPreco;
	}

	public void setUtilizarDescontoMaximoTabelaPreco(Integer utilizarDescontoMaximoTabelaPreco) {
		this.utilizarDescontoMaximoTabelaPreco = utilizarDescontoMaximoTabelaPreco;
	}
	
	@Field("utilizar_valor_tabela_preco")
	public Integer getUtilizarValorTabelaPreco() {
		return utilizarValorTabelaPreco;
	}

	public void setUtilizarValorTabelaPreco(Integer utilizarValorTabelaPreco) {
		this.utilizarValorTabelaPreco = utilizarValorTabelaPreco;
	}
	
	@Field("qtde_dias_maximo_primeira_parcela")
	public Integer getQtdeDiasMaximoPrimeiraParcela() {
		return qtdeDiasMaximoPrimeiraParcela;
	}
	public void setQtdeDiasMaximoPrimeiraParcela(Integer qtdeDiasMaximoPrimeiraParcela) {
		this.qtdeDiasMaximoPrimeiraParcela = qtdeDiasMaximoPrimeiraParcela;
	}
	
	@Field("manter_data_competencia_parcelamento")
	public Integer getManterDataCompetenciaParcelamento() {
		return manterDataCompetenciaParcelamento;
	}
	public void setManterDataCompetenciaParcelamento(Integer manterDataCompetenciaParcelamento) {
		this.manterDataCompetenciaParcelamento = manterDataCompetenciaParcelamento;
	}
	

	// Expected to hold ULTIMO_VENCIMENTO or DEFINIDO_PELO_USUARIO from the constants above, though
	// any string is accepted.
	@Field("vigencia_contrato_tipo_termino")
	public String getVigenciaContratoTipoTermino() {
		return vigenciaContratoTipoTermino;
	}
	
	public void setVigenciaContratoTipoTermino(String vigenciaContratoTipoTermino) {
		this.vigenciaContratoTipoTermino = vigenciaContratoTipoTermino;
	}
	
	@Field("nao_gerar_boletos")
	public Integer getNaoGerarBoletos() {
		return naoGerarBoletos;
	}
	
	public void setNaoGerarBoletos(Integer naoGerarBoletos) {
		this.naoGerarBoletos = naoGerarBoletos;
	}
	
	@Field("classe_formula")
	public String getClasseFormula() {
		return classeFormula;
	}
	public void setClasseFormula(String classeFormula) {
		this.classeFormula = classeFormula;
	}
	// Expected to hold NORMAL or DINAMICO from the constants above.
	@Field("parcelamento")
	public String getParcelamento() {
		return parcelamento;
	}
	public void setParcelamento(String parcelamento) {
		this.parcelamento = parcelamento;
	}
	@Field("gerar_apenas_primeira_parcela")
	public Integer getGerarApenasPrimeiraParcela() {
		return gerarApenasPrimeiraParcela;
	}
	public void setGerarApenasPrimeiraParcela(Integer gerarApenasPrimeiraParcela) {
		this.gerarApenasPrimeiraParcela = gerarApenasPrimeiraParcela;
	}
	
	/**
	 * Sistema soma nas parcelas, valores que sobram da divisão do valor total do serviço/qtde.
	 * */
	@Field("de_mais")
	public Integer getDeMais() {
		return deMais;
	}
	public void setDeMais(Integer deMais) {
		this.deMais = deMais;
	}
	
	// Uses java.sql.Date rather than java.util.Date, as the two fiscal date columns further down
	// also do.
	@Field("data_base_fixa")
	public Date getDataBaseFixa() {
		return dataBaseFixa;
	}
	public void setDataBaseFixa(Date dataBaseFixa) {
		this.dataBaseFixa = dataBaseFixa;
	}
	/**
	 * Quantidade de parcelas maxima permitida para o plano de pagamento.
	 * */
	@Field("quantidade_maxima_parcelamento")
	public Integer getQuantidadeMaximaParcelamento() {
		return quantidadeMaximaParcelamento;
	}
	public void setQuantidadeMaximaParcelamento(Integer quantidadeMaximaParcelamento) {
		this.quantidadeMaximaParcelamento = quantidadeMaximaParcelamento;
	}
	@Field("juros")
	public Double getJuros() {
		return juros;
	}
	public void setJuros(Double juros) {
		this.juros = juros;
	}
	@Field("juros_a_partir_da")
	public Integer getJurosAPartirDa() {
		return jurosAPartirDa;
	}
	public void setJurosAPartirDa(Integer jurosAPartirDa) {
		this.jurosAPartirDa = jurosAPartirDa;
	}
	// No @Field, so qtdParcelamento is not bound to a column by annotation.
	public Integer getQtdParcelamento() {
		return qtdParcelamento;
	}
	public void setQtdParcelamento(Integer qtdParcelamento) {
		this.qtdParcelamento = qtdParcelamento;
	}
	/**
	 * Quantidade de parcelas.
	 * */
	@Field("quantidade_parcelas")
	public Integer getQuantidadeDeParcelas() {
		return quantidadeDeParcelas;
	}
	public void setQuantidadeDeParcelas(Integer quantidadeDeParcelas) {
		this.quantidadeDeParcelas = quantidadeDeParcelas;
	}
	
	/**
	 * Quantidade padrão de parcelas utilizada pelo sistema.
	 * */
	@Field("quantidade_padrao_parcelamento")
	public Integer getQuantidadePadraoParcelamento() {
		return quantidadePadraoParcelamento;
	}
	public void setQuantidadePadraoParcelamento(Integer quantidadePadraoParcelamento) {
		this.quantidadePadraoParcelamento = quantidadePadraoParcelamento;
	}
	
	// Returns the bean's own list, not a copy, so a caller that changes it changes parcs. Returns
	// null before setParcs has filled it.
	public ArrayList<Integer> getParcs() {
		return parcs;
	}
	
	/**
	 * Preenche a lista de parcelas de 1 até a quantidade máxima de parcelamento.
	 * */
	public void setParcs() {
		// Guards against null because the loop condition unboxes the maximum and would throw
		// NullPointerException on it.
		if(getQuantidadeMaximaParcelamento() != null) {
			this.parcs = new ArrayList<>();
			// The maximum is read and unboxed again on each pass. With 4, the loop adds 1, 2, 3, 4
			// and stops when i reaches 5.
			for(int i = 1; i<=getQuantidadeMaximaParcelamento(); i++) {
				parcs.add(i);
			}
		}
	}
	
	@Field("utilizar_valor_tabela_preco_soma_disciplina")
	public Integer getUtilizarValorTabelaPrecoSomaDisciplina() {
		return utilizarValorTabelaPrecoSomaDisciplina;
	}
	public void setUtilizarValorTabelaPrecoSomaDisciplina(Integer utilizarValorTabelaPrecoSomaDisciplina) {
		this.utilizarValorTabelaPrecoSomaDisciplina = utilizarValorTabelaPrecoSomaDisciplina;
	}
	
	@Field("utilizar_desconto_fixo_tabela_preco")
	public Integer getUtilizarDescontoFixoTabelaPreco() {
		return utilizarDescontoFixoTabelaPreco;
	}
	public void setUtilizarDescontoFixoTabelaPreco(Integer utilizarDescontoFixoTabelaPreco) {
		this.utilizarDescontoFixoTabelaPreco = utilizarDescontoFixoTabelaPreco;
	}
	
	@Field("utilizar_valor_por_turno_tabela_preco")
	public Integer getUtilizarValorPorTurnoTabelaPreco() {
		return utilizarValorPorTurnoTabelaPreco;
	}
	public void setUtilizarValorPorTurnoTabelaPreco(Integer utilizarValorPorTurnoTabelaPreco) {
		this.utilizarValorPorTurnoTabelaPreco = utilizarValorPorTurnoTabelaPreco;
	}
	
	@Field("bloquear_parcelamento_cartao_credito")
	public Integer getBloquearParcelamentoCartaoCredito() {
		return bloquearParcelamentoCartaoCredito;
	}
	public void setBloquearParcelamentoCartaoCredito(Integer bloquearParcelamentoCartaoCredito) {
		this.bloquearParcelamentoCartaoCredito = bloquearParcelamentoCartaoCredito;
	}
	// qtde_maximo_parcelas is its own column, separate from quantidade_maxima_parcelamento, which
	// is the one setParcs reads.
	@Field("qtde_maximo_parcelas")
	public Integer getQtdeMaximoParcelas() {
		return qtdeMaximoParcelas;
	}
	public void setQtdeMaximoParcelas(Integer qtdeMaximoParcelas) {
		this.qtdeMaximoParcelas = qtdeMaximoParcelas;
	}
	// The five checkout options (Pix, boleto, credit card, recurring and installment credit card)
	// are each a separate Integer column.
	@Field("checkout_por_pix")
	public Integer getCheckoutPorPix() {
		return checkoutPorPix;
	}
	public void setCheckoutPorPix(Integer checkoutPorPix) {
		this.checkoutPorPix = checkoutPorPix;
	}
	@Field("checkout_por_boleto")
	public Integer getCheckoutPorBoleto() {
		return checkoutPorBoleto;
	}
	public void setCheckoutPorBoleto(Integer checkoutPorBoleto) {
		this.checkoutPorBoleto = checkoutPorBoleto;
	}
	@Field("checkout_por_cartao_credito")
	public Integer getCheckoutPorCartaoCredito() {
		return checkoutPorCartaoCredito;
	}
	public void setCheckoutPorCartaoCredito(Integer checkoutPorCartaoCredito) {
		this.checkoutPorCartaoCredito = checkoutPorCartaoCredito;
	}
	@Field("checkout_por_recorrencia")
	public Integer getCheckoutPorRecorrencia() {
		return checkoutPorRecorrencia;
	}
	public void setCheckoutPorRecorrencia(Integer checkoutPorRecorrencia) {
		this.checkoutPorRecorrencia = checkoutPorRecorrencia;
	}
	@Field("checkout_por_cartao_credito_parcelado")
	public Integer getCheckoutPorCartaoCreditoParcelado() {
		return checkoutPorCartaoCreditoParcelado;
	}
	public void setCheckoutPorCartaoCreditoParcelado(Integer checkoutPorCartaoCreditoParcelado) {
		this.checkoutPorCartaoCreditoParcelado = checkoutPorCartaoCreditoParcelado;
	}
	@Field("nao_apresentar_contratos_portal_aluno")
	public Integer getNaoApresentarContratosPortalAluno() {
		return naoApresentarContratosPortalAluno;
	}
	public void setNaoApresentarContratosPortalAluno(Integer naoApresentarContratosPortalAluno) {
		this.naoApresentarContratosPortalAluno = naoApresentarContratosPortalAluno;
	}
	@Field("rematricula_iregulares")
	public Integer getRematriculaIregulares() {
		return rematriculaIregulares;
	}
	public void setRematriculaIregulares(Integer rematriculaIregulares) {
		this.rematriculaIregulares = rematriculaIregulares;
	}
	@Field("rematricula_regulares")
	public Integer getRematriculaRegulares() {
		return rematriculaRegulares;
	}
	public void setRematriculaRegulares(Integer rematriculaRegulares) {
		this.rematriculaRegulares = rematriculaRegulares;
	}
	@Field("considerar_apenas_ordem1_demonstrativo")
	public Integer getConsiderarApenasOrdem1Demonstrativo() {
		return considerarApenasOrdem1Demonstrativo;
	}
	public void setConsiderarApenasOrdem1Demonstrativo(Integer considerarApenasOrdem1Demonstrativo) {
		this.considerarApenasOrdem1Demonstrativo = considerarApenasOrdem1Demonstrativo;
	}
	@Field("apresentar_compra_disciplina")
	public Integer getApresentarCompraDisciplina() {
		return apresentarCompraDisciplina;
	}
	public void setApresentarCompraDisciplina(Integer apresentarCompraDisciplina) {
		this.apresentarCompraDisciplina = apresentarCompraDisciplina;
	}

	// Fiscal start date; the setters of this class do not check that it falls before the end date.
	@Field("data_fiscal_inicio_dynamics")
	public Date getDataFiscalInicioDynamics() {
		return dataFiscalInicioDynamics;
	}
	public void setDataFiscalInicioDynamics(Date dataFiscalInicioDynamics) {
		this.dataFiscalInicioDynamics = dataFiscalInicioDynamics;
	}
	@Field("data_fiscal_termino_dynamics")
	public Date getDataFiscalTerminoDynamics() {
		return dataFiscalTerminoDynamics;
	}
	public void setDataFiscalTerminoDynamics(Date dataFiscalTerminoDynamics) {
		this.dataFiscalTerminoDynamics = dataFiscalTerminoDynamics;
	}
	// An Integer switch kept in its own column, next to the day count in
	// dias_fat_dinamico_dynamics.
	@Field("habilitar_fat_dinamico_dynamics")
	public Integer getHabilitarFatDinamicoDynamics() {
		return habilitarFatDinamicoDynamics;
	}
	public void setHabilitarFatDinamicoDynamics(Integer habilitarFatDinamicoDynamics) {
		this.habilitarFatDinamicoDynamics = habilitarFatDinamicoDynamics;
	}
	@Field("dias_fat_dinamico_dynamics")
	public Integer getDiasFatDinamicoDynamics() {
		return diasFatDinamicoDynamics;
	}
	public void setDiasFatDinamicoDynamics(Integer diasFatDinamicoDynamics) {
		this.diasFatDinamicoDynamics = diasFatDinamicoDynamics;
	}

	
}

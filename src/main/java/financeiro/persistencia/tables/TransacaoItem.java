/*
 * Maps one row of tb_transacao_item to a bean for the swa.persistency layer. Getters marked @Field
 * bind stored columns, while getters marked @Lookup receive values read from the tables joined in
 * the default query: the transaction t, the plan account pc, the convenio c and two perfil rows.
 * @Events ties TransacaoItemEvent to this type for the before-delete step. The lists of boletos,
 * cost centres and transactions and the forma de pagamento carry no @Field or @Lookup, so callers
 * set them through their setters. The getter-less methods such as descricao(), valor() and
 * tipoReferencia() answer ITransacaoItem from the same fields, and cloneTransacaoItem copies a
 * chosen set of columns into a fresh instance.
 */
package financeiro.persistencia.tables;

import java.io.Serializable;
import java.sql.Date;
import java.util.ArrayList;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;
import swa.persistency.event.Event;
import swa.persistency.event.EventType;
import swa.persistency.event.Events;

@Events(events = @Event(eventClass = TransacaoItemEvent.class, eventType = EventType.BEFORE_DELETE))
@Table(value = "tb_transacao_item", generator = "gen_tb_transacao_item", excludeFields = {})
@QueryDefault(alias = "ti", from = "tb_transacao_item ti " + " inner join tb_transacao t on t.id_transacao = ti.id_transacao "
		+ " inner join tb_plano_conta pc " + " left join tb_convenio c on (ti.id_convenio = c.id_convenio) "
		+ " left join tb_perfil pagador on (pagador.id_perfil = t.id_pagador) "
		+ " left join tb_perfil perfil on (perfil.id_perfil = ti.id_pagador_principal) ", where = " ti.id_plano_conta = pc.id_plano_conta ")
public class TransacaoItem extends Base implements Serializable, ITransacaoItem {

	// Changing this value makes instances serialized under the old value fail to deserialize.
	private static final long	serialVersionUID						= -3028074853569040977L;

	private Integer				idTransacaoItem;
	private Integer				idTransacao;
	private Integer				idPlanoConta;
	private String				operacao;
	// Each underscore-prefixed field in this class is filled through a @Lookup getter from a
	// joined table or a subquery, never from a column of tb_transacao_item. operacao is the one
	// non-prefixed field that is read the same way.
	private String				_descricaoPlanoConta;
	public static final String	DESCONTO								= "DESCONTO";
	public static final String	ENCARGO									= "ENCARGO";
	public static final String	BAIXA									= "BAIXA";
	private Integer				idReferencia;
	public static final String	SOLICITACAO_REQUERIMENTO				= "SOLICITACAO_REQUERIMENTO";
	public static final String	ACORDO_FINANCEIRO						= "ACORDO_FINANCEIRO";
	// Together with idReferencia, says what the item refers to; ITransacaoItem reads the pair as
	// tipoReferencia() and idReferencia().
	private String				tipo;
	public static String		SERVICO									= "SERVICO";
	public static String		CHEQUE									= "CHEQUE";
	public static String		CONTA_PAGAR								= "CONTA_PAGAR";
	public static String		CONTA_RECEBER							= "CONTA_RECEBER";
	public static String		CONVENIO								= "CONVENIO";
	public static String		CONVENIO_RETROATIVO						= "CONVENIO_RETROATIVO";
	public static String		CREDITO									= "CREDITO";
	public static String		ENCARGOS_ALTERAR_VENCIMENTO				= "ENCARGOS_ALTERAR_VENCIMENTO";
	public static String		INSCRICAO_VESTIBULAR					= "INSCRICAO_VESTIBULAR";
	public static String		REEMBOLSO								= "REEMBOLSO";
	private Double				valor;
	private String				descricao;
	// Column ti.id_pagador_principal; the default query joins perfil on it to supply the name in
	// _pagadorPrincipal.
	private Integer				idPagadorPrincipal;
	private String				_pagadorPrincipal;
	private Integer				aplicaConvenio;
	private Integer				aplicaResponsaveis;
	private Integer				idConvenio;
	private Integer				idConvenioPagador;
	private String				tipoConvenio;
	private Double				valorConvenio;
	private Integer				ordemConvenio;
	// Still mapped to a column and still copied by cloneTransacaoItem. The convenio's own value
	// arrives separately in _perdeAposVencimento.
	@Deprecated
	private Integer				perdeAposVencimento;
	private Date				dataValidadeConvenio;
	private String				_tipoFinanciamento;
	private Integer				_apresentaDescricaoInstrucaoBancaria;
	private String				_instrucaoBancariaConvenio;
	private Integer				_deduzirValorOriginal;
	private Integer				_perdeAposVencimento;

	// The item's own payer column, ti.id_pagador. It is distinct from _idPagadorTransacao, which
	// is the parent transaction's t.id_pagador.
	private Integer				idPagador;
	private String				tipoPagador;
	private Double				valorPagador;
	public static String		PERCENTUAL								= "PERCENTUAL";
	public static String		VALOR									= "VALOR";
	private String				tipoCalculoPagador;
	private Integer				idProjeto;
	private Integer				idContratoServico;

	@Deprecated
	private Integer				calculoInicial;
	@Deprecated
	private Integer				calculoFinal;

	// Points at another item row; the _idTransacaoResponsavelFinanceiro lookup follows this link
	// to that row's transaction id.
	private Integer				idTransacaoItemReferencia;
	private Integer				_idTransacaoResponsavelFinanceiro;

	private String				tipoCobranca;

	// These lists start empty, so their getters return a non-null list until a setter replaces it.
	// The setters keep the given list itself, so later changes the caller makes to that list show
	// up here.
	private ArrayList<Boleto>	boletosPagador							= new ArrayList<Boleto>();
	private ArrayList<ICentroCusto>	centrosCusto						= new ArrayList<ICentroCusto>();
	private ArrayList<Transacao> transacoes								= new ArrayList<Transacao>();
	// Null until setFormaPagamento is called; no annotation binds it to a column.
	private FormaPagamento		formaPagamento;
	private String				_situacao;
	private Date				_dataVencimentoTransacao;
	private Integer				_idPagadorTransacao;
	private String				_pagadorTransacao;
	private String				_planoContaTipoConta;
	private Integer				_planoContaIdGrupoContas;


	// Leaves every field null except the three lists, which start empty.
	public TransacaoItem() {
	}

	// Presets only the parent transaction id, the id_transacao column.
	public TransacaoItem(Integer idTransacao) {
		this.idTransacao = idTransacao;
	}

	// Primary key column; the @Table annotation names gen_tb_transacao_item as its generator.
	@Field(value = "id_transacao_item", isPrimaryKey = true)
	public Integer getIdTransacaoItem() {
		return idTransacaoItem;
	}

	public void setIdTransacaoItem(Integer idTransacaoItem) {
		this.idTransacaoItem = idTransacaoItem;
	}

	@Field("id_transacao")
	public Integer getIdTransacao() {
		return idTransacao;
	}

	public void setIdTransacao(Integer idTransacao) {
		this.idTransacao = idTransacao;
	}

	@Field
	public Double getValor() {
		return valor;
	}

	@Override
	public void setValor(Double valor) {
		this.valor = valor;
	}

	@Field("descricao")
	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	@Field("id_convenio")
	@Override
	public Integer getIdConvenio() {
		return idConvenio;
	}

	public void setIdConvenio(Integer idConvenio) {
		this.idConvenio = idConvenio;
	}

	public void setTipoPagador(String tipoPagador) {
		this.tipoPagador = tipoPagador;
	}

	@Field("tipo_pagador")
	@Override
	public String getTipoPagador() {
		return tipoPagador;
	}

	public void setIdPagador(Integer idPagador) {
		this.idPagador = idPagador;
	}

	@Field("id_pagador")
	@Override
	public Integer getIdPagador() {
		return idPagador;
	}

	@Field("ordem_convenio")
	public Integer getOrdemConvenio() {
		return ordemConvenio;
	}

	public void setOrdemConvenio(Integer ordemConvenio) {
		this.ordemConvenio = ordemConvenio;
	}

	@Field(value = "id_referencia")
	public Integer getIdReferencia() {
		return idReferencia;
	}

	public void setIdReferencia(Integer idReferencia) {
		this.idReferencia = idReferencia;
	}

	@Field
	public String getTipo() {
		return tipo;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
	}

	@Field(value = "tipo_convenio")
	public String getTipoConvenio() {
		return tipoConvenio;
	}

	public void setTipoConvenio(String tipoConvenio) {
		this.tipoConvenio = tipoConvenio;
	}

	@Field(value = "valor_convenio")
	public Double getValorConvenio() {
		return valorConvenio;
	}

	public void setValorConvenio(Double valorConvenio) {
		this.valorConvenio = valorConvenio;
	}

	@Deprecated
	@Field(value = "perde_apos_vencimento")
	public Integer getPerdeAposVencimento() {
		return perdeAposVencimento;
	}

	public void setPerdeAposVencimento(Integer perdeAposVencimento) {
		this.perdeAposVencimento = perdeAposVencimento;
	}

	@Field(value = "valor_pagador")
	public Double getValorPagador() {
		return valorPagador;
	}

	public void setValorPagador(Double valorPagador) {
		this.valorPagador = valorPagador;
	}

	@Field(value = "tipo_calculo_pagador")
	public String getTipoCalculoPagador() {
		return tipoCalculoPagador;
	}

	public void setTipoCalculoPagador(String tipoCalculoPagador) {
		this.tipoCalculoPagador = tipoCalculoPagador;
	}

	@Field("calculo_final")
	@Deprecated
	public Integer getCalculoFinal() {
		return calculoFinal;
	}

	@Deprecated
	public void setCalculoFinal(Integer calculoFinal) {
		this.calculoFinal = calculoFinal;
	}

	// Goes through getDescricao() rather than the field, so a subclass that overrides the getter
	// also changes what ITransacaoItem sees. idReferencia(), tipoReferencia() and valor() delegate
	// the same way.
	@Override
	public String descricao() {
		return getDescricao();
	}

	@Override
	public Integer idReferencia() {
		return getIdReferencia();
	}

	@Override
	public String tipoReferencia() {
		return getTipo();
	}

	@Override
	public Double valor() {
		return getValor();
	}

	@Field("calculo_inicial")
	@Deprecated
	public Integer getCalculoInicial() {
		return calculoInicial;
	}

	public void setCalculoInicial(Integer calculoInicial) {
		this.calculoInicial = calculoInicial;
	}

	@Field("id_transacao_item_referencia")
	public Integer getIdTransacaoItemReferencia() {
		return idTransacaoItemReferencia;
	}

	public void setIdTransacaoItemReferencia(Integer idTransacaoItemReferencia) {
		this.idTransacaoItemReferencia = idTransacaoItemReferencia;
	}

	// A scalar subquery stands in for a column: it finds the item whose id equals
	// ti.id_transacao_item_referencia and returns that item's id_transacao. The result is null
	// when the reference is null or matches no row. columnAlias is empty because column is a full
	// expression written against ti.
	@Lookup(columnAlias = "", alias = "_idTransacaoResponsavelFinanceiro", column = "(SELECT tix.id_transacao FROM tb_transacao_item tix WHERE tix.id_transacao_item = ti.id_transacao_item_referencia)")
	public Integer get_idTransacaoResponsavelFinanceiro() {
		return _idTransacaoResponsavelFinanceiro;
	}

	public void set_idTransacaoResponsavelFinanceiro(Integer _idTransacaoResponsavelFinanceiro) {
		this._idTransacaoResponsavelFinanceiro = _idTransacaoResponsavelFinanceiro;
	}

	// Returns the stored list, not a copy, so adding boletos through it changes this item.
	public ArrayList<Boleto> getBoletosPagador() {
		return boletosPagador;
	}

	public void setBoletosPagador(ArrayList<Boleto> boletosPagador) {
		this.boletosPagador = boletosPagador;
	}

	@Field("id_plano_conta")
	public Integer getIdPlanoConta() {
		return idPlanoConta;
	}

	public void setIdPlanoConta(Integer idPlanoConta) {
		this.idPlanoConta = idPlanoConta;
	}

	// The copy keeps the same idTransacaoItem and the operacao lookup. It does not receive
	// idPagadorPrincipal, idConvenioPagador, dataValidadeConvenio, idTransacaoItemReferencia,
	// calculoInicial, tipoCobranca, idContratoServico, any underscore lookup, the lists or
	// formaPagamento. The new instance therefore starts with its own empty lists and null in those
	// fields.
	public TransacaoItem cloneTransacaoItem() {
		TransacaoItem item = new TransacaoItem();
		item.setIdTransacaoItem(getIdTransacaoItem());
		item.setCalculoFinal(getCalculoFinal());
		item.setDescricao(getDescricao());
		item.setIdConvenio(getIdConvenio());
		item.setIdPagador(getIdPagador());
		item.setIdReferencia(getIdReferencia());
		item.setIdTransacao(getIdTransacao());
		item.setIdProjeto(getIdProjeto());
		item.setOrdemConvenio(getOrdemConvenio());
		item.setPerdeAposVencimento(getPerdeAposVencimento());
		item.setTipo(getTipo());
		item.setTipoCalculoPagador(getTipoCalculoPagador());
		item.setTipoConvenio(getTipoConvenio());
		item.setTipoPagador(getTipoPagador());
		item.setValor(getValor());
		item.setValorConvenio(getValorConvenio());
		item.setValorPagador(getValorPagador());
		item.setAplicaConvenio(getAplicaConvenio());
		item.setIdPlanoConta(getIdPlanoConta());
		item.setOperacao(getOperacao());
		item.setAplicaResponsaveis(getAplicaResponsaveis());
		item.setIdPlanoConta(idPlanoConta);
		return item;
	}

	// tipoCobranca has no @Field, so unlike most of its neighbours it is not bound to a column by
	// annotation.
	@Override
	public String getTipoCobranca() {
		return tipoCobranca;
	}

	@Override
	public Integer idPlanoConta() {
		return idPlanoConta;
	}

	@Override
	public ArrayList<ICentroCusto> getCentrosCusto() {
		return this.centrosCusto;
	}

	public void setCentrosCusto(ArrayList<ICentroCusto> centrosCusto) {
		this.centrosCusto = centrosCusto;
	}

	// Read from the plan account's operacao column; the alias matches the field name, so it fills
	// operacao rather than an underscore field.
	@Lookup(columnAlias = "pc", column = "operacao", alias = "operacao")
	public String getOperacao() {
		return operacao;
	}

	public void setOperacao(String operacao) {
		this.operacao = operacao;
	}

	@Field("id_pagador_principal")
	public Integer getIdPagadorPrincipal() {
		return idPagadorPrincipal;
	}

	public void setIdPagadorPrincipal(Integer idPagadorPrincipal) {
		this.idPagadorPrincipal = idPagadorPrincipal;
	}

	@Field("aplica_convenio")
	public Integer getAplicaConvenio() {
		return aplicaConvenio;
	}

	public void setAplicaConvenio(Integer aplicaConvenio) {
		this.aplicaConvenio = aplicaConvenio;
	}

	@Field("aplica_responsaveis")
	public Integer getAplicaResponsaveis() {
		return aplicaResponsaveis;
	}

	public void setAplicaResponsaveis(Integer aplicaResponsaveis) {
		this.aplicaResponsaveis = aplicaResponsaveis;
	}

	// Reads the field directly, unlike descricao() and valor(), which go through their getters.
	@Override
	public String operacao() {
		return this.operacao;
	}

	@Override
	public Integer aplicaConvenio() {
		return aplicaConvenio;
	}

	@Override
	public Integer aplicaResponsaveis() {
		return aplicaResponsaveis;
	}

	public void setTipoCobranca(String tipoCobranca) {
		this.tipoCobranca = tipoCobranca;
	}

	@Override
	public FormaPagamento getFormaPagamento() {
		return this.formaPagamento;
	}

	@Override
	public ArrayList<Transacao> getTransacoes() {
		return transacoes;
	}

	@Override
	public void setTransacoes(ArrayList<Transacao> transacoes) {
		this.transacoes = transacoes;
	}

	@Override
	public void setFormaPagamento(FormaPagamento formaPagamento) {
		this.formaPagamento = formaPagamento;
	}

	// Name of the perfil joined on ti.id_pagador_principal. It is distinct from _pagadorTransacao,
	// which names the payer of the parent transaction.
	@Lookup(columnAlias = "perfil", alias = "_pagadorPrincipal", column = "nome")
	public String get_pagadorPrincipal() {
		return _pagadorPrincipal;
	}

	public void set_pagadorPrincipal(String _pagadorPrincipal) {
		this._pagadorPrincipal = _pagadorPrincipal;
	}

	// The plan account's own description from pc.descricao, separate from the item's descricao
	// column.
	@Lookup(columnAlias = "pc", alias = "_descricaoPlanoConta", column = "descricao")
	public String get_descricaoPlanoConta() {
		return _descricaoPlanoConta;
	}

	public void set_descricaoPlanoConta(String _descricaoPlanoConta) {
		this._descricaoPlanoConta = _descricaoPlanoConta;
	}

	@Field("data_validade_convenio")
	public Date getDataValidadeConvenio() {
		return dataValidadeConvenio;
	}

	public void setDataValidadeConvenio(Date dataValidadeConvenio) {
		this.dataValidadeConvenio = dataValidadeConvenio;
	}

	// Like the other lookups on c, this is null when id_convenio is null or matches no convenio,
	// because c is a left join.
	@Lookup(columnAlias = "c", alias = "_tipoFinanciamento", column = "tipo_financiamento")
	public String get_tipoFinanciamento() {
		return _tipoFinanciamento;
	}

	public void set_tipoFinanciamento(String _tipoFinanciamento) {
		this._tipoFinanciamento = _tipoFinanciamento;
	}

	@Lookup(columnAlias = "c", alias = "_apresentaDescricaoInstrucaoBancaria", column = "apresenta_descricao_instrucao_bancaria")
	public Integer get_apresentaDescricaoInstrucaoBancaria() {
		return _apresentaDescricaoInstrucaoBancaria;
	}

	public void set_apresentaDescricaoInstrucaoBancaria(Integer _apresentaDescricaoInstrucaoBancaria) {
		this._apresentaDescricaoInstrucaoBancaria = _apresentaDescricaoInstrucaoBancaria;
	}

	@Field("id_convenio_pagador")
	public Integer getIdConvenioPagador() {
		return idConvenioPagador;
	}

	public void setIdConvenioPagador(Integer idConvenioPagador) {
		this.idConvenioPagador = idConvenioPagador;
	}

	// Copied by cloneTransacaoItem, unlike idContratoServico.
	@Field("id_projeto")
	@Override
	public Integer getIdProjeto() {
		return this.idProjeto;
	}

	@Override
	public void setIdProjeto(Integer idProjeto) {
		this.idProjeto = idProjeto;
	}

	// The convenio's column of the same name, read through c; the item's own column sits in the
	// deprecated perdeAposVencimento.
	@Lookup(columnAlias = "c", alias = "_perdeAposVencimento", column = "perde_apos_vencimento")
	public Integer get_perdeAposVencimento() {
		return _perdeAposVencimento;
	}

	public void set_perdeAposVencimento(Integer _perdeAposVencimento) {
		this._perdeAposVencimento = _perdeAposVencimento;
	}

	@Lookup(columnAlias = "c", alias = "_instrucaoBancariaConvenio", column = "instrucao_bancaria")
	public String get_instrucaoBancariaConvenio() {
		return _instrucaoBancariaConvenio;
	}

	public void set_instrucaoBancariaConvenio(String _instrucaoBancariaConvenio) {
		this._instrucaoBancariaConvenio = _instrucaoBancariaConvenio;
	}

	@Lookup(columnAlias = "c", alias = "_deduzirValorOriginal", column = "deduzir_valor_original")
	public Integer get_deduzirValorOriginal() {
		return _deduzirValorOriginal;
	}

	public void set_deduzirValorOriginal(Integer _deduzirValorOriginal) {
		this._deduzirValorOriginal = _deduzirValorOriginal;
	}

	// Lookups on t come from the parent transaction through the inner join on id_transacao, so a
	// matching transaction row exists whenever the item appears in the default query.
	@Lookup(columnAlias = "t", alias = "_situacao", column = "situacao")
	public String get_situacao() {
		return _situacao;
	}

	public void set_situacao(String _situacao) {
		this._situacao = _situacao;
	}

	// t.id_pagador of the parent transaction, which may differ from the item's own idPagador.
	@Lookup(columnAlias = "t", alias = "_idPagadorTransacao", column = "id_pagador")
	public Integer get_idPagadorTransacao() {
		return _idPagadorTransacao;
	}

	public void set_idPagadorTransacao(Integer _idPagadorTransacao) {
		this._idPagadorTransacao = _idPagadorTransacao;
	}

	// Name from the perfil joined as pagador on t.id_pagador; null when the transaction has no
	// payer.
	@Lookup(columnAlias = "pagador", alias = "_pagadorTransacao", column = "nome")
	public String get_pagadorTransacao() {
		return _pagadorTransacao;
	}

	public void set_pagadorTransacao(String _pagadorTransacao) {
		this._pagadorTransacao = _pagadorTransacao;
	}

	@Lookup(columnAlias = "t", alias = "_dataVencimentoTransacao", column = "data_vencimento")
	public Date get_dataVencimentoTransacao() {
		return _dataVencimentoTransacao;
	}

	public void set_dataVencimentoTransacao(Date _dataVencimentoTransacao) {
		this._dataVencimentoTransacao = _dataVencimentoTransacao;
	}

	// Has no @Field, and cloneTransacaoItem leaves it null in the copy.
	@Override
	public Integer getIdContratoServico() {
		return idContratoServico;
	}

	@Override
	public void setIdContratoServico(Integer idContratoServico) {
		this.idContratoServico = idContratoServico;
	}

	// Both pc lookups read from the plan account matched by the where clause on id_plano_conta.
	@Lookup(columnAlias = "pc", alias = "_planoContaTipoConta", column = "tipo_conta")
	public String get_planoContaTipoConta() {
		return _planoContaTipoConta;
	}

	public void set_planoContaTipoConta(String _planoContaTipoConta) {
		this._planoContaTipoConta = _planoContaTipoConta;
	}

	@Lookup(columnAlias = "pc", alias = "_planoContaIdGrupoContas", column = "id_grupo_contas")
	public Integer get_planoContaIdGrupoContas() {
		return _planoContaIdGrupoContas;
	}

	public void set_planoContaIdGrupoContas(Integer _planoContaIdGrupoContas) {
		this._planoContaIdGrupoContas = _planoContaIdGrupoContas;
	}

}

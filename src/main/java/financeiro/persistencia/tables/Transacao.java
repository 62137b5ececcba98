/*
 * Maps one row of tb_transacao to a bean that the persistence framework fills and saves through
 * its annotated getters. @Field getters are stored columns, and @Lookup getters read values the
 * default query computes from its joins and subqueries, such as payer names, active-boleto details
 * and paid or written-off totals. The class annotations add log messages keyed by the primary key
 * and a check on updates against closed cash registers. They also wire TransacaoEvent before
 * insert, update and delete, TransacaoProcessarDadosEvent after update, and WebhookTransacaoEvent
 * after insert and update. Public string constants name the status, situation, origin and
 * operation codes that the label and predicate methods compare against. The same object serves
 * checkout, consolidation and job scheduling, deriving price, payer and reference from its own
 * fields.
 */
package financeiro.persistencia.tables;

import base.beansutils.FinanceiroUtil;
import base.persistencia.tables.job.ISchedulable;
import base.persistencia.tables.perfil.Perfil;
import base.util.validate.Validate;

import financeiro.persistencia.tables.checkout.CheckoutItem;
import financeiro.persistencia.tables.gestao.IConsolidacao;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.MatchMode;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.annotation.log.LogDescricaoDelete;
import swa.persistency.annotation.log.LogDescricaoErro;
import swa.persistency.annotation.log.LogDescricaoInsert;
import swa.persistency.annotation.log.LogDescricaoUpdate;
import swa.persistency.annotation.validate.ValidateItem;
import swa.persistency.annotation.validate.ValidateUpdate;
import swa.persistency.beans.Base;
import swa.persistency.event.Event;
import swa.persistency.event.EventType;
import swa.persistency.event.Events;

/**
 * The default query uses inner joins for org and the payer profile p, so a transaction lacking
 * either row drops out of default reads. Every other join is a left join that leaves its lookups
 * null when nothing matches. The update check matches when this transaction has an ATIVO receipt
 * whose account's cash closing date falls on or after the receipt date while the incoming status
 * is not ATIVO; that match produces the closed-cash message. Each log message fills :id_transacao,
 * :nome and :cpf from a query that inner joins the payer by :pk.
 */
@Table(value="tb_transacao", generator = "gen_tb_transacao", excludeFields={
	})
@QueryDefault(alias="t", 
from=" tb_transacao t  " +
		"	inner join tb_org org " +
			"			on (org.id_org = t.id_org)" +
		"	inner join tb_perfil p " + 
			"			on (p.id_perfil = t.id_pagador) " +
		"	left join tb_usuario uc " +
			"			on (uc.id_usuario = t.id_usuario_cancelamento) " +
		"	left join tb_perfil pres " +
			"			on (pres.id_perfil = t.id_responsavel) " +
		"	left join tb_boleto bol_atv " +
			"			on (bol_atv.id_boleto = t.id_boleto_ativo) " +
		"	left join tb_metodo_recebimento mr_bol " +
			"			on (mr_bol.id_metodo_recebimento = bol_atv.id_metodo_recebimento) " +
		"	left join tb_motivo_cancelamento_transacao mct " +
			"			on (mct.id_motivo_cancelamento_transacao = t.id_motivo_cancelamento_transacao) " +
		"	left join tb_unidade_fisica uf " +
			"			on (uf.id_unidade_fisica = t.id_unidade_fisica)  " +
		"	left join tb_empresa_cobranca_transacao ect " +
			"	on ect.id_transacao = t.id_transacao  " +
		"	left join tb_empresa_cobranca ec " +			
			"		on ect.id_empresa_cobranca = ec.id_empresa_cobranca ", 
			
where=" 1=1 ",
allowToFindWithoutUserWhere=false)

@LogDescricaoUpdate(message="Alteração da transação :id_transacao, Pagador: :nome, CFP: :cpf",
query ="""
	select t.id_transacao, p.nome, p.cpf from tb_perfil p inner join tb_transacao t on t.id_pagador = p.id_perfil where t.id_transacao = :pk
""")
@LogDescricaoInsert(message="Inserção da transação :id_transacao, Pagador: :nome, CFP: :cpf",
query ="""
	select t.id_transacao, p.nome, p.cpf from tb_perfil p inner join tb_transacao t on t.id_pagador = p.id_perfil where t.id_transacao = :pk
""")
@LogDescricaoDelete(message="Remoção da transação :id_transacao, Pagador: :nome, CFP: :cpf",
query ="""
	select t.id_transacao, p.nome, p.cpf from tb_perfil p inner join tb_transacao t on t.id_pagador = p.id_perfil where t.id_transacao = :pk
""")
@LogDescricaoErro(message="Erro no procedimento da transação :id_transacao, Pagador: :nome, CFP: :cpf",
query ="""
	select t.id_transacao, p.nome, p.cpf from tb_perfil p inner join tb_transacao t on t.id_pagador = p.id_perfil where t.id_transacao = :pk
""")
@ValidateUpdate(itens={
		@ValidateItem(
				query="""
					tb_transacao_recebimento tr join tb_caixa_conta cc on cc.id_agencia_conta = tr.id_agencia_conta
					where date(cc.data_fechamento) >= date(tr.data_recebimento) and tr.status = 'ATIVO' and tr.id_transacao = :idTransacao and ':status' <> 'ATIVO' """,
				message="Não é possível realizar esta operação devido o caixa estar fechado."
		)
})
@Events(events={ 
		@Event(eventClass=TransacaoEvent.class, eventType=EventType.BEFORE_DELETE), 
		@Event(eventClass=TransacaoEvent.class, eventType=EventType.BEFORE_INSERT),
		@Event(eventClass=TransacaoEvent.class, eventType=EventType.BEFORE_UPDATE),
		@Event(eventClass=TransacaoProcessarDadosEvent.class, eventType=EventType.AFTER_UPDATE),
		@Event(eventClass=WebhookTransacaoEvent.class, eventType=EventType.AFTER_UPDATE),
		@Event(eventClass=WebhookTransacaoEvent.class, eventType=EventType.AFTER_INSERT)
		})
public class Transacao extends Base implements IConsolidacao, CheckoutItem, ISchedulable {
	// Primary key id_transacao; getJobIdReferencia returns it, and it matches the :idTransacao
	// name used by the update check.
	private Integer idTransacao;
	// isConsolidado treats only the value 1 as consolidated; 0, 2 or null all count as not
	// consolidated.
	private Integer consolidado;
	// Status codes kept in status; the update check compares the incoming status text against
	// ATIVO.
	public static String ATIVO = "ATIVO";
	public static String INATIVO = "INATIVO";
	public static String CANCELADO = "CANCELADO";
	public static String ACORDO = "ACORDO";
	public static String AGRUPAMENTO = "AGRUPAMENTO";
	private String status;

	// Situation codes kept in situacao; isAberto treats ABERTO and PARCIAL as open, and the
	// _ordemSituacao lookup ranks the same texts in SQL.
	public static String PARCIAL = "PARCIAL";
	public static String ABERTO = "ABERTO";
	public static String PAGO = "PAGO";
	public static String POR_CONTA = "PARCIAL";

	public static String RESPONSAVEL = "RESPONSAVEL";
	public static String CONVENIO = "CONVENIO";
	public static String CREDITADO = "CREDITADO";
	public static String BAIXADA = "BAIXADA";
	public static String ACORDADO = "ACORDADO";

	// Built once when the class initialises, so it holds the eight texts the constants had at that
	// moment, in this order.
	public static String[] situacoes = {PARCIAL, ABERTO, PAGO, RESPONSAVEL, CONVENIO, CREDITADO, BAIXADA, ACORDADO};

	private String situacao;
	
	// Origin codes kept in origem; getDescricaoOrigem maps several of them to labels and returns
	// the rest unchanged.
	public static String MENSALIDADE = "MENSALIDADE";
	public static String DOCUMENTO = "DOCUMENTO";
	public static String OUTROS = "OUTROS";
	public static String REEMBOLSO = "REEMBOLSO";
	public static String REEMBOLSAR = "REEMBOLSAR";
	public static String GUIA_PAGAMENTO = "GUIA_PAGAMENTO";
	public static String MATRICULA = "MATRICULA";
	public static String ATENDIMENTO = "ATENDIMENTO";
	public static String CHEQUE = "CHEQUE";
	public static String CREDITO = "CREDITO";
	// Unlike the other origin constants, these two hold accented text with spaces rather than an
	// underscore name, so any comparison must use the exact constant.
	public static String CREDITO_A_REEMBOLSAR = "CRÉDITO A REEMBOLSAR";
	public static String CREDITO_REEMBOLSADO = "CRÉDITO REEMBOLSADO";
	public static String ACORDO_FINANCEIRO = "ACORDO_FINANCEIRO";
	public static String REEMBOLSO_CONVENIO = "REEMBOLSO_CONVENIO";
	public static String UNIFICACAO = "UNIFICACAO";
	
	private String origem;
	// Payer profile id; the default query inner joins tb_perfil on it, and getPerfilPagador and
	// the checkout methods hand it out.
	private Integer idPagador;
	private String tipoPagador;
	// Has no mapping annotation; clone carries it over.
	private Integer index1;
	// Left joined to tb_perfil as pres to fill _responsavel, which stays null when this id is null
	// or unmatched.
	private Integer idResponsavel;
	private Integer idReferencia;
	private String tipoReferencia;
	private Integer idAcordoFinanceiro;
	private Integer idAcordoFinanceiroCancelamento;
	private Integer idAcordoFinanceiroDespesa;
	private Integer idAcordoFinanceiroDespesaCancelamento;
	private Date dataCancelamento;
	private Date dataEmissao;
	private Date dataVencimento;
	private Date dataCompetencia;
	private Date dataEntradaNF;
	private Date dataPrevisaoPagamento;
	// Left joined to tb_usuario as uc to fill _usuarioCancelamento.
	private Integer idUsuarioCancelamento;
	private String _usuarioCancelamento;
	// Stored amount; getSaldoDevedor starts from it and treats null as 0.
	private Double valor;
	private Double valorOriginal;
	private Date dataPagamento;
	// Filled by a receipt subquery; see getValorPago.
	private Double valorPago;
	private Double valorPagoReal;
	// valorAPagar, valorEncargos, valorDescontos and valorDevedor carry no mapping annotation.
	// valorAPagar is the amount checkout receives through getValorItem.
	private Double valorAPagar;
	private Double valorEncargos;
	private Double valorDescontos;
	private Double totalPago;
	private Double valorDevedor;
	private Double valorBaixa;
	// setIsSCPCSerasa stamps this date when the flag becomes 1 and no date is set yet.
	private Date dataSpcSerasa;
	private Date dataProtestado;
	// Kept as text; getDescricaoItem prints it after the word Parcela.
	private String numeroParcela;
	private String notaFiscal; 
	
	private String nfseStatus;
	private String nfseNumero;
	// A Timestamp, unlike the java.sql.Date fields, so it keeps the time of issue as well as the
	// day.
	private Timestamp nfseEmissao;
	private String nfseLote;
	private String nfseRetorno;
	
	
	private String motivo;
	private String observacao;
	private String motivoCancelamento;
	
	// Left joined to tb_boleto as bol_atv. That join feeds the _boleto lookups and, through the
	// boleto's receiving method mr_bol, _liberacaoImpressaoWeb and _idBoletoGateway.
	private Integer idBoletoAtivo;
	
	// The child lists start empty, not null, carry no mapping annotation, and clone does not copy
	// them; getDescricaoItem walks itens.
	private ArrayList<TransacaoItem> itens = new ArrayList<TransacaoItem>(0);
	private ArrayList<TransacaoDesconto> descontos = new ArrayList<TransacaoDesconto>(0);
	private ArrayList<TransacaoDesconto> descontosPerdidos = new ArrayList<TransacaoDesconto>(0);
	private ArrayList<TransacaoEncargo> encargos = new ArrayList<TransacaoEncargo>(0);
	private ArrayList<Boleto> boletos = new ArrayList<Boleto>(0);
	
	// Every underscore-prefixed field is read through a @Lookup on its getter, so it is only
	// filled when the object comes from a query or a setter is called.
	private String _pagador;
	private String _responsavel;
	
	private Integer isNotaFiscal;
	private Integer isAssessoriaCobranca;
	private Integer isSCPCSerasa;
	private Integer isProtestado;
	
	// RECEITA and DESPESA are stored in operacao as the single characters + and -.
	public static String RECEITA = "+";
	public static String DESPESA = "-";
	private String operacao;
	private Integer idTransacaoReferencia;
	private Integer isPrevisto;
	private String descricao;
	private Integer dadosProcessados;
	private Double valorHonorario;
	
	// In-memory flag, false by default; it has no mapping annotation and clone does not copy it.
	private boolean selected = false;
	
	// A Boolean with no mapping annotation, so it stays null until set, which is distinct from
	// false.
	private Boolean pagamentoAutomaticoProgramado;
	
	// isPossuiRateioPagador reads any positive value as true.
	private Integer possuiRateioPagadores;
	
	private String _descricaoOrg;

	private Integer idContratoParcela;
	private Integer idContrato;
	
	private Integer idUnidadeFisica;
	private String _unidadeFisica;
	
	// Sort rank the query derives from situacao; see get_ordemSituacao.
	private Integer _ordemSituacao;
	private Integer _ano;
	
	private Date _boletoDataVencimento;
	private Date _boletoDataRemessa;
	private String _boletoNossoNumero;
	private String _boletoDigitoVerificador;
	private Integer _boletoLiberadoWeb;
	private Integer _liberacaoImpressaoWeb;
	private Integer idMotivoCancelamentoTransacao;
	private String _descricaoMotivoCancelamentoTransacao;
	private Integer _quantidadeRenovacoes;
	
	private String _nomeEmpCob;
	private Integer _isEmpresaCobranca;
	
	private Integer _idBoletoGateway;
	
	// Year and month of competence and due date are stored columns in their own right; nothing in
	// this class derives them from dataCompetencia or dataVencimento.
	private Integer anoCompetencia;
	
	private Integer mesCompetencia;
	
	private Integer anoVencimento;
	
	private Integer mesVencimento;
	
	private Integer naoCompoeFaturamento;
	private String _parceiro;

	
	
	// clone builds its copy on this constructor; every field starts at its default and the lists
	// start empty.
	public Transacao() {
		
	}
	
	// Sets only the key; every other field keeps its default.
	public Transacao(Integer idTransacao) {
		this.idTransacao = idTransacao;
	}

	@Field(value="id_transacao", isPrimaryKey=true)
	public Integer getIdTransacao() {
		return idTransacao;
	}

	public void setIdTransacao(Integer idTransacao) {
		this.idTransacao = idTransacao;
	}

	@Field(value="data_emissao")
	public Date getDataEmissao() {
		return dataEmissao;
	}

	public void setDataEmissao(Date dataEmissao) {
		this.dataEmissao = dataEmissao;
	}

	@Field(value="data_vencimento")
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
	
	@Field(value="valor_original")
	public Double getValorOriginal() {
		return valorOriginal;
	}

	public void setValorOriginal(Double valorOriginal) {
		this.valorOriginal = valorOriginal;
	}

	@Field(value="observacao")
	public String getObservacao() {
		return observacao;
	}

	public void setObservacao(String observacao) {
		this.observacao = observacao;
	}
	
	@Field(value="situacao", matchMode=MatchMode.EXACT_V2)
	public String getSituacao() {
		return situacao;
	}

	public void setSituacao(String situacao) {
		this.situacao = situacao;
	}

	public ArrayList<TransacaoItem> getItens() {
		return itens;
	}

	public void setItens(ArrayList<TransacaoItem> itens) {
		this.itens = itens;
	}

	@Field(value="id_pagador")
	public Integer getIdPagador() {
		return idPagador;
	}

	public void setIdPagador(Integer idPagador) {
		this.idPagador = idPagador;
	}

	// The two attribute parts form a correlated subquery over this transaction's ATIVO receipts:
	// received plus discounts minus charges, each sum null-safe, rounded to two places. Receipts
	// totalling 80 received, 20 discount and 5 charges give 80 + 20 - 5 = 95. With no active
	// receipts every sum becomes 0, so the result is 0 rather than null.
	@Lookup(columnAlias="(select round((ifnull(sum(recebimento.valor_recebido),0) + ifnull(sum(recebimento.valor_descontos),0) - ifnull(sum(recebimento.valor_encargos),0)), 2) from tb_transacao_recebimento recebimento where recebimento",
			column="id_transacao = t.id_transacao and recebimento.status = 'ATIVO')", alias="valorPago")
	public Double getValorPago() {
		return valorPago;
	}

	public void setValorPago(Double valorPago) {
		this.valorPago = valorPago;
	}

	public ArrayList<TransacaoDesconto> getDescontos() {
		return descontos;
	}

	public void setDescontos(ArrayList<TransacaoDesconto> descontos) {
		this.descontos = descontos;
	}

	public ArrayList<TransacaoEncargo> getEncargos() {
		return encargos;
	}

	public void setEncargos(ArrayList<TransacaoEncargo> encargos) {
		this.encargos = encargos;
	}

	public Double getValorAPagar() {
		return valorAPagar;
	}

	public void setValorAPagar(Double valorAPagar) {
		this.valorAPagar = valorAPagar;
	}
	
	public Double getValorEncargos() {
		return valorEncargos;
	}

	public void setValorEncargos(Double valorEncargos) {
		this.valorEncargos = valorEncargos;
	}

	public Double getValorDescontos() {
		return valorDescontos;
	}

	public void setValorDescontos(Double valorDescontos) {
		this.valorDescontos = valorDescontos;
	}
	@Field(value="status", matchMode=MatchMode.EXACT_V2)
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	@Field
	public String getOrigem() {
		return origem;
	}

	public void setOrigem(String origem) {
		this.origem = origem;
	}

	@Field(value="tipo_pagador")
	public String getTipoPagador() {
		return tipoPagador;
	}

	public void setTipoPagador(String tipoPagador) {
		this.tipoPagador = tipoPagador;
	}

	@Field(value="id_acordo_financeiro")
	public Integer getIdAcordoFinanceiro() {
		return idAcordoFinanceiro;
	}

	public void setIdAcordoFinanceiro(Integer idAcordoFinanceiro) {
		this.idAcordoFinanceiro = idAcordoFinanceiro;
	}

	// Payer name from the inner-joined profile p.
	@Lookup(columnAlias="p", column="nome", alias="_pagador")
	public String get_pagador() {
		return _pagador;
	}

	public void set_pagador(String pagador) {
		this._pagador = pagador;
	}
	
	@Field(value="is_nota_fiscal")
	public Integer getIsNotaFiscal() {
		return isNotaFiscal;
	}

	public void setIsNotaFiscal(Integer isNotaFiscal) {
		this.isNotaFiscal = isNotaFiscal;
	}

	@Field(value="is_assessoria_cobranca")
	public Integer getIsAssessoriaCobranca() {
		return isAssessoriaCobranca;
	}

	public void setIsAssessoriaCobranca(Integer isAssessoriaCobranca) {
		this.isAssessoriaCobranca = isAssessoriaCobranca;
	}

	@Field(value="is_scpc_serasa")
	public Integer getIsSCPCSerasa() {
		return isSCPCSerasa;
	}

	// Stores the flag and, when it is 1 and no date is set yet, stamps dataSpcSerasa with the
	// current date. An existing date is kept. Passing 0 or null neither sets nor clears the date.
	// When the flag is set to 1 before any date, today is stamped, and a later setDataSpcSerasa
	// call replaces it.
	public void setIsSCPCSerasa(Integer isSCPCSerasa) {
		this.isSCPCSerasa = isSCPCSerasa;
		if(isSCPCSerasa != null && isSCPCSerasa==1 && getDataSpcSerasa() == null) {
			setDataSpcSerasa(new Date(Calendar.getInstance().getTime().getTime()));
		}
	}

	// The parts form a subquery joining the descriptions of all this transaction's items with a
	// comma and space; with no items the aggregate yields null.
	@Lookup(columnAlias="(select group_concat(ti", column="descricao separator ', ') from tb_transacao_item ti where ti.id_transacao = t.id_transacao)", alias="descricao")
	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	@Field
	public String getMotivo() {
		return motivo;
	}

	public void setMotivo(String motivo) {
		this.motivo = motivo;
	}

	@Field(value="data_cancelamento")
	public Date getDataCancelamento() {
		return dataCancelamento;
	}

	public void setDataCancelamento(Date dataCancelamento) {
		this.dataCancelamento = dataCancelamento;
	}

	@Field(value="id_acordo_financeiro_cancelamento")
	public Integer getIdAcordoFinanceiroCancelamento() {
		return idAcordoFinanceiroCancelamento;
	}

	public void setIdAcordoFinanceiroCancelamento(Integer idAcordoFinanceiroCancelamento) {
		this.idAcordoFinanceiroCancelamento = idAcordoFinanceiroCancelamento;
	}

	@Field(value="data_spc_serasa")
	public Date getDataSpcSerasa() {
		return dataSpcSerasa;
	}

	public void setDataSpcSerasa(Date dataSpcSerasa) {
		this.dataSpcSerasa = dataSpcSerasa;
	}

	// Builds a new Perfil holding only the payer id and the looked-up name; nothing else is
	// loaded, and changes to it do not reach this transaction.
	public Perfil getPerfilPagador() {
		Perfil pagador = new Perfil();
		pagador.setIdPerfil(idPagador);
		pagador.setNome(_pagador);
		return pagador;
	}

	// Date of the most recent ATIVO receipt, taken by sorting newest first and keeping one row;
	// null when there is no active receipt.
	@Lookup(columnAlias="(select recebimento", column="data_recebimento from tb_transacao_recebimento recebimento where recebimento.id_transacao = t.id_transacao and recebimento.status = 'ATIVO' order by recebimento.data_recebimento desc limit 1)", alias="dataPagamento")
	public Date getDataPagamento() {
		return dataPagamento;
	}

	public void setDataPagamento(Date dataPagamento) {
		this.dataPagamento = dataPagamento;
	}

	public ArrayList<Boleto> getBoletos() {
		return boletos;
	}

	public void setBoletos(ArrayList<Boleto> boletos) {
		this.boletos = boletos;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	
	// Same expression as valorPago: active receipts' received plus discounts minus charges,
	// rounded. getSaldoDevedor subtracts this value, not totalPago.
	@Lookup(columnAlias="(select 				round((ifnull(sum(recebimento", column="valor_recebido),0) + ifnull(sum(recebimento.valor_descontos),0) - ifnull(sum(recebimento.valor_encargos),0)), 2) from tb_transacao_recebimento recebimento where recebimento.id_transacao = t.id_transacao and recebimento.status = 'ATIVO')", alias="valorPagoReal")
	public Double getValorPagoReal() {
		return valorPagoReal;
	}

	public void setValorPagoReal(Double valorPagoReal) {
		this.valorPagoReal = valorPagoReal;
	}
	// The whole expression sits in column with an empty columnAlias. It sums this transaction's
	// ATIVO write-offs, turns no rows into 0 and rounds, so active write-offs of 10 and 5.5 give
	// 15.5.
	@Lookup(columnAlias="", column="(select 	round(coalesce(sum(bx.valor_baixa),0), 2) valor_baixa from 	tb_transacao_baixa bx where 	bx.id_transacao = t.id_transacao 	and bx.status = 'ATIVO')", alias="valorBaixa")
	public Double getValorBaixa() {
		return valorBaixa;
	}

	public void setValorBaixa(Double valorBaixa) {
		this.valorBaixa = valorBaixa;
	}

	// Has no mapping annotation; clone copies it.
	public Integer getIndex1() {
		return index1;
	}

	public void setIndex1(Integer index1) {
		this.index1 = index1;
	}

	// Only the received amounts of ATIVO receipts, rounded, and 0 when there are none. Unlike
	// valorPago it ignores discounts and charges: receipts of 80 with a 20 discount and 5 in
	// charges give 80 here and 95 there.
	@Lookup(columnAlias="(select ifnull(round(sum(recebimento", column="valor_recebido),2),0) from tb_transacao_recebimento recebimento where recebimento.id_transacao = t.id_transacao and recebimento.status = 'ATIVO')", alias="total_pago")
	public Double getTotalPago() {
		return totalPago;
	}

	public void setTotalPago(Double totalPago) {
		this.totalPago = totalPago;
	}
	
	public Double getValorDevedor() {
		return valorDevedor;
	}

	public void setValorDevedor(Double valorDevedor) {
		this.valorDevedor = valorDevedor;
	}
	
	@Field(value="is_previsto")
	public Integer getIsPrevisto() {
		return isPrevisto;
	}

	public void setIsPrevisto(Integer isPrevisto) {
		this.isPrevisto = isPrevisto;
	}

	@Field(value="id_transacao_referencia")
	public Integer getIdTransacaoReferencia() {
		return idTransacaoReferencia;
	}

	public void setIdTransacaoReferencia(Integer idTransacaoReferencia) {
		this.idTransacaoReferencia = idTransacaoReferencia;
	}
	
	@Field(value="numero_parcela")
	public String getNumeroParcela() {
		return numeroParcela;
	}

	public void setNumeroParcela(String numeroParcela) {
		this.numeroParcela = numeroParcela;
	}

	@Field(value="data_competencia")
	public Date getDataCompetencia() {
		return dataCompetencia;
	}
	
	@Field(value="data_entrada_nf")
	public Date getDataEntradaNF() {
		return dataEntradaNF;
	}

	public void setDataEntradaNF(Date dataEntradaNF) {
		this.dataEntradaNF = dataEntradaNF;
	}

	public void setDataCompetencia(Date dataCompetencia) {
		this.dataCompetencia = dataCompetencia;
	}
	

	@Field(value="data_previsao_pagamento")
	public Date getDataPrevisaoPagamento() {
		return dataPrevisaoPagamento;
	}

	public void setDataPrevisaoPagamento(Date dataPrevisaoPagamento) {
		this.dataPrevisaoPagamento = dataPrevisaoPagamento;
	}

	@Field(value="operacao", matchMode=MatchMode.EXACT_V2)
	public String getOperacao() {
		return operacao;
	}

	public void setOperacao(String operacao) {
		this.operacao = operacao;
	}

	@Field(value="id_referencia")
	public Integer getIdReferencia() {
		return idReferencia;
	}

	public void setIdReferencia(Integer idReferencia) {
		this.idReferencia = idReferencia;
	}

	@Field(value="tipo_referencia", matchMode=MatchMode.EXACT_V2)
	public String getTipoReferencia() {
		return tipoReferencia;
	}

	public void setTipoReferencia(String tipoReferencia) {
		this.tipoReferencia = tipoReferencia;
	}

	@Field(value="possui_rateio_pagadores")
	public Integer getPossuiRateioPagadores() {
		return possuiRateioPagadores;
	}

	public void setPossuiRateioPagadores(Integer possuiRateioPagadores) {
		this.possuiRateioPagadores = possuiRateioPagadores;
	}

	// True for any positive count, such as 2; null, 0 or a negative value give false.
	public boolean isPossuiRateioPagador() {
		if( getPossuiRateioPagadores() != null && getPossuiRateioPagadores() > 0 ) {
			return true;
		}
		return false;
	}

	@Override
	public Transacao clone() {
		Transacao clone = new Transacao();
		clone.setIdTransacao(idTransacao);
		clone.setStatus(status);
		clone.setSituacao(situacao);
		clone.setOrigem(origem);
		clone.setIdPagador(idPagador);
		clone.setIdResponsavel(idResponsavel);
		clone.setTipoPagador(tipoPagador);
		clone.setIndex1(index1);
		clone.setIdReferencia(idReferencia);
		clone.setTipoReferencia(tipoReferencia);
		clone.setIdAcordoFinanceiro(idAcordoFinanceiro);
		clone.setIdAcordoFinanceiroCancelamento(idAcordoFinanceiroCancelamento);
		clone.setDataCancelamento(dataCancelamento);
		clone.setDataEmissao(dataEmissao);
		clone.setDataVencimento(dataVencimento);
		clone.setDataCompetencia(dataCompetencia);
		clone.setValor(valor);
		clone.setValorOriginal(valorOriginal);
		clone.setDataPagamento(dataPagamento);
		clone.setValorPago(valorPago);
		clone.setValorPagoReal(valorPagoReal);
		clone.setValorAPagar(valorAPagar);
		clone.setValorEncargos(valorEncargos);
		clone.setValorDescontos(valorDescontos);
		clone.setTotalPago(totalPago);
		clone.setValorDevedor(valorDevedor);
		clone.setDataSpcSerasa(dataSpcSerasa);
		clone.setNumeroParcela(numeroParcela);
		clone.setMotivo(motivo);
		clone.setObservacao(observacao);
		clone.setIsAssessoriaCobranca(isAssessoriaCobranca);
		clone.setIsNotaFiscal(isNotaFiscal);
		clone.setIsPrevisto(isPrevisto);
		clone.setOperacao(operacao);
		clone.setIdTransacaoReferencia(idTransacaoReferencia);
		clone.setDescricao(descricao);
		clone.setPossuiRateioPagadores(possuiRateioPagadores);
		clone.setIdContrato(idContrato);
		clone.setIdContratoParcela(idContratoParcela);
		return clone;
	}

	// Wraps this very instance, not a copy, in a new one-element list.
	public ArrayList<Transacao> toArray() {
		ArrayList<Transacao> transacoes = new ArrayList<Transacao>(0);
		transacoes.add(this);
		return transacoes;
	}

	// Organisation description from the inner-joined org row.
	@Lookup(columnAlias="org", column="descricao", alias="_descricaoOrg")
	public String get_descricaoOrg() {
		return _descricaoOrg;
	}

	public void set_descricaoOrg(String _descricaoOrg) {
		this._descricaoOrg = _descricaoOrg;
	}

	@Field(value="nota_fiscal")
	public String getNotaFiscal() {
		return notaFiscal;
	}

	public void setNotaFiscal(String notaFiscal) {
		this.notaFiscal = notaFiscal;
	}

	@Field(value="motivo_cancelamento")
	public String getMotivoCancelamento() {
		return motivoCancelamento;
	}

	public void setMotivoCancelamento(String motivoCancelamento) {
		this.motivoCancelamento = motivoCancelamento;
	}

	@Field(value="id_usuario_cancelamento")
	public Integer getIdUsuarioCancelamento() {
		return idUsuarioCancelamento;
	}

	public void setIdUsuarioCancelamento(Integer idUsuarioCancelamento) {
		this.idUsuarioCancelamento = idUsuarioCancelamento;
	}

	// Name of the cancelling user; null when no user is recorded or it has no match.
	@Lookup(columnAlias="uc", column="nome", alias="_usuarioCancelamento")
	public String get_usuarioCancelamento() {
		return _usuarioCancelamento;
	}

	public void set_usuarioCancelamento(String _usuarioCancelamento) {
		this._usuarioCancelamento = _usuarioCancelamento;
	}
	 @Field(value="dados_processados")
	public Integer getDadosProcessados() {
		return dadosProcessados;
	}

	public void setDadosProcessados(Integer dadosProcessados) {
		this.dadosProcessados = dadosProcessados;
	}

	@Field(value="id_contrato_parcela")
	public Integer getIdContratoParcela() {
		return idContratoParcela;
	}

	public void setIdContratoParcela(Integer idContratoParcela) {
		this.idContratoParcela = idContratoParcela;
	}

	@Field(value="id_contrato")
	public Integer getIdContrato() {
		return idContrato;
	}

	public void setIdContrato(Integer idContrato) {
		this.idContrato = idContrato;
	}

	@Field(value="id_responsavel")
	public Integer getIdResponsavel() {
		return idResponsavel;
	}

	public void setIdResponsavel(Integer idResponsavel) {
		this.idResponsavel = idResponsavel;
	}

	// Name from the responsible profile pres; null without a match.
	@Lookup(columnAlias="pres", column="nome", alias="_responsavel")
	public String get_responsavel() {
		return _responsavel;
	}

	public void set_responsavel(String _responsavel) {
		this._responsavel = _responsavel;
	}
	 // The query ranks situacao: ABERTO and PARCIAL give 1; PAGO, BAIXADA, ACORDADO and CREDITADO
	 // give 2. Anything else, including RESPONSAVEL, CONVENIO or a null situation, gives 10. An
	 // ascending sort therefore puts open items first.
	 @Lookup(columnAlias="case t", column=
"situacao "
		+ "when 'ABERTO' " +
		"	then 1 " +
		"when 'PARCIAL' " +
		"	then 1 " +	
		"when 'PAGO' " +
		"		then 2 " +
		"when 'BAIXADA' " +
		"	then 2 " +
		"when 'ACORDADO' " +
		"	then 2 " +
		"when 'CREDITADO'" +
		"	then 2 else 10 end ", alias="_ordemSituacao")
	public Integer get_ordemSituacao() {
		return _ordemSituacao;
	}

	public void set_ordemSituacao(Integer _ordemSituacao) {
		this._ordemSituacao = _ordemSituacao;
	}

	// Year of t.data_vencimento computed in SQL; null when the due date is null.
	@Lookup(columnAlias="year(t", column="data_vencimento)", alias="_ano")
	public Integer get_ano() {
		return _ano;
	}

	public void set_ano(Integer _ano) {
		this._ano = _ano;
	}

	@Field
	public Integer getConsolidado() {
		return consolidado;
	}

	public void setConsolidado(Integer consolidado) {
		this.consolidado = consolidado;
	}

	// Only exactly 1 counts; 0, 2 or null return false. isPossuiRateioPagador, by contrast,
	// accepts any positive value.
	@Override
	public boolean isConsolidado() {
		if( consolidado != null && consolidado == 1) {
			return true;
		}
		return false;
	}

	@Field(value="id_boleto_ativo")
	public Integer getIdBoletoAtivo() {
		return idBoletoAtivo;
	}

	public void setIdBoletoAtivo(Integer idBoletoAtivo) {
		this.idBoletoAtivo = idBoletoAtivo;
	}

	// The bol_atv lookups here and below all come from the boleto that idBoletoAtivo points to,
	// and they are null together when that id is null or unmatched.
	@Lookup(columnAlias="bol_atv", column="nosso_numero", alias="_boletoNossoNumero")
	public String get_boletoNossoNumero() {
		return _boletoNossoNumero;
	}

	public void set_boletoNossoNumero(String _boletoNossoNumero) {
		this._boletoNossoNumero = _boletoNossoNumero;
	}
	
	@Lookup(columnAlias="bol_atv", column="digito_verificador", alias="_boletoDigitoVerificador")
	public String get_boletoDigitoVerificador() {
		return _boletoDigitoVerificador;
	}

	public void set_boletoDigitoVerificador(String _boletoDigitoVerificador) {
		this._boletoDigitoVerificador = _boletoDigitoVerificador;
	}
	
	@Lookup(columnAlias="bol_atv", column="liberado_web", alias="_boletoLiberadoWeb")
	public Integer get_boletoLiberadoWeb() {
		return _boletoLiberadoWeb;
	}

	public void set_boletoLiberadoWeb(Integer _boletoLiberadoWeb) {
		this._boletoLiberadoWeb = _boletoLiberadoWeb;
	}
	@Field(value="is_protestado")
	public Integer getIsProtestado() {
		return isProtestado;
	}

	public void setIsProtestado(Integer isProtestado) {
		this.isProtestado = isProtestado;
	}
	@Field(value="data_protestado")
	public Date getDataProtestado() {
		return dataProtestado;
	}

	public void setDataProtestado(Date dataProtestado) {
		this.dataProtestado = dataProtestado;
	}

	@Field(value="nfse_status")
	public String getNfseStatus() {
		return nfseStatus;
	}

	public void setNfseStatus(String nfseStatus) {
		this.nfseStatus = nfseStatus;
	}

	@Field(value="nfse_emissao")
	public Timestamp getNfseEmissao() {
		return nfseEmissao;
	}
	

	public void setNfseEmissao(Timestamp nfseEmissao) {
		this.nfseEmissao = nfseEmissao;
	}

	@Field(value="nfse_lote")
	public String getNfseLote() {
		return nfseLote;
	}

	public void setNfseLote(String nfseLote) {
		this.nfseLote = nfseLote;
	}

	@Field(value="nfse_retorno")
	public String getNfseRetorno() {
		return nfseRetorno;
	}

	public void setNfseRetorno(String nfseRetorno) {
		this.nfseRetorno = nfseRetorno;
	}

	@Field(value="nfse_numero")
	public String getNfseNumero() {
		return nfseNumero;
	}

	public void setNfseNumero(String nfseNumero) {
		this.nfseNumero = nfseNumero;
	}
	
	// Maps tipoReferencia codes to labels by exact, case-sensitive comparison. A null or empty
	// code gives an empty string, and an unknown one is returned unchanged, so CONTRATO stays
	// CONTRATO.
	public String getDescricaoTipoReferencia() {
		String ref = getTipoReferencia();
		if( Validate.isNullOrEmpty(ref) ) {
			return "";
		}
		if( "EVENTO_INSCRICAO".equals(ref) ) {
			return "Inscrição em Eventos";
		}
		if( "INSCRICAO_VESTIBULAR".equals(ref) ) {
			return "Inscrição no Vestibular";
		}
		if( "MATRICULA".equals(ref) ) {
			return "Matrícula";
		}
		if( "REMATRICULA".equals(ref) ) {
			return "Rematrícula";
		}
		if( "PERFIL".equals(ref) ) {
			return "Perfil";
		}
		if( "EMPRESTIMO_BIBLIOTECA".equals(ref) ) {
			return "Multa/Empr. na Biblioteca";
		}
		if( "ALUNO".equals(ref) ) {
			return "Aluno";
		}
		return ref;
	}
	
	// Checks origem in order, and the first match wins. Any code starting with IMPORTACAO, such as
	// IMPORTACAO_PLANILHA, and OUTROS both become Outros. Codes not listed, such as DOCUMENTO,
	// MATRICULA or GUIA_PAGAMENTO, come back unchanged.
	public String getDescricaoOrigem() {
		String ref = getOrigem();
		if( Validate.isNullOrEmpty(ref) ) {
			return "";
		}
		if( "ACORDO".equals(ref) ) {
			return "Acordo Financeiro";
		}
		if( "CHEQUE".equals(ref) ) {
			return "Cheque";
		}
		if( "CREDITO".equals(ref) ) {
			return "Crédito";
		}
		if( "IMPORTACAO".equals(ref) || ref.startsWith("IMPORTACAO") || "OUTROS".equals(ref) ) {
			return "Outros";
		}
		if( "INSCRICAO_VESTIBULAR".equals(ref) ) {
			return "Inscrição do Vestibular";
		}
		if( "MULTA_BIBLIOTECA".equals(ref) ) {
			return "Multa da Biblioteca";
		}
		if( "MENSALIDADE".equals(ref) ) {
			return "Mensalidade";
		}
		if( "PARCELA".equals(ref) ) {
			return "Parcela";
		}
		if( "REEMBOLSO".equals(ref) ) {
			return "Reembolso";
		}
		if( "REEMBOLSO_CONVENIO".equals(ref) ) {
			return "Reembolso de Convênio";
		}
		if( "REMATRICULA".equals(ref) ) {
			return "Rematrícula";
		}
		if( "UNIFICACAO".equals(ref) ) {
			return "Unificação";
		}
		if( "REEMBOLSAR".equals(ref) ) {
			return "Para Reembolsar";
		}
		if( "MIGRACAO".equals(ref) ) {
			return "Migração";
		}
		if( "CONVENIO_RETROATIVO".equals(ref) ) {
			return "Convênio Retroativo";
		}
		if( "EVENTO_INSCRICAO".equals(ref) ) {
			return "Inscrição em Eventos";
		}
		return ref;
	}

	// Taken from the receiving method of the active boleto, so it is null when there is no active
	// boleto.
	@Lookup(columnAlias="mr_bol", column="liberacao_impressao_web", alias="_liberacaoImpressaoWeb")
	public Integer get_liberacaoImpressaoWeb() {
		return _liberacaoImpressaoWeb;
	}

	public void set_liberacaoImpressaoWeb(Integer _liberacaoImpressaoWeb) {
		this._liberacaoImpressaoWeb = _liberacaoImpressaoWeb;
	}

	@Field(value="id_motivo_cancelamento_transacao")
	public Integer getIdMotivoCancelamentoTransacao() {
		return idMotivoCancelamentoTransacao;
	}

	public void setIdMotivoCancelamentoTransacao(Integer idMotivoCancelamentoTransacao) {
		this.idMotivoCancelamentoTransacao = idMotivoCancelamentoTransacao;
	}

	// Description of the cancellation reason; null when idMotivoCancelamentoTransacao is null or
	// unmatched.
	@Lookup(columnAlias="mct", column="descricao", alias="_descricaoMotivoCancelamentoTransacao")
	public String get_descricaoMotivoCancelamentoTransacao() {
		return _descricaoMotivoCancelamentoTransacao;
	}

	public void set_descricaoMotivoCancelamentoTransacao(String _descricaoMotivoCancelamentoTransacao) {
		this._descricaoMotivoCancelamentoTransacao = _descricaoMotivoCancelamentoTransacao;
	}

	@Lookup(columnAlias="bol_atv", column="data_vencimento", alias="_boletoDataVencimento")
	public Date get_boletoDataVencimento() {
		return _boletoDataVencimento;
	}

	public void set_boletoDataVencimento(Date _boletoDataVencimento) {
		this._boletoDataVencimento = _boletoDataVencimento;
	}

	@Lookup(columnAlias="bol_atv", column="data_remessa", alias="_boletoDataRemessa")
	public Date get_boletoDataRemessa() {
		return _boletoDataRemessa;
	}

	public void set_boletoDataRemessa(Date _boletoDataRemessa) {
		this._boletoDataRemessa = _boletoDataRemessa;
	}

	@Lookup(columnAlias="bol_atv", column="quantidade_renovacoes", alias="_quantidadeRenovacoes")
	public Integer get_quantidadeRenovacoes() {
		return _quantidadeRenovacoes;
	}

	public void set_quantidadeRenovacoes(Integer _quantidadeRenovacoes) {
		this._quantidadeRenovacoes = _quantidadeRenovacoes;
	}
	
	// Collection company name reached through the link table ect; null when no link row exists.
	@Lookup(columnAlias="ec", column="nome", alias="_nomeEmpCob")
	public String get_nomeEmpCob() {
		return _nomeEmpCob;
	}

	public void set_nomeEmpCob(String _nomeEmpCob) {
		this._nomeEmpCob = _nomeEmpCob;
	}
	
	// 1 when the left join found a link row in tb_empresa_cobranca_transacao for this transaction,
	// else 0.
	@Lookup(columnAlias="IF(ect", column="id_empresa_cobranca_transacao IS NOT NULL, 1, 0)", alias="_isEmpresaCobranca")
	public Integer get_isEmpresaCobranca() {
		return _isEmpresaCobranca;
	}

	public void set_isEmpresaCobranca(Integer _permitePagamento) {
		this._isEmpresaCobranca = _permitePagamento;
	}

	// Starts with Parcela, the parcel number and a dash, then appends each item's description
	// followed by a line break tag. Parcel 3 with items Mensalidade and Taxa gives Parcela 3 -
	// Mensalidade<br/>Taxa<br/>. A null parcel number is printed as the text null.
	@Override
	public String getDescricaoItem() {
		String desc = "Parcela "+getNumeroParcela()+" - ";
		if( getItens() != null ) {
			ArrayList<TransacaoItem> itens = getItens();
			for(TransacaoItem it: itens) {
				desc += it.getDescricao()+"<br/>";
			}
		}
		return desc;
	}

	// Unboxes valorAPagar, so it must be set first; a null value throws NullPointerException here.
	@Override
	public double getValorItem() {
		return getValorAPagar();
	}

	// Fixed at 1: each transaction is one checkout unit priced by getValorItem.
	@Override
	public int getQuantidadeItem() {
		return 1;
	}

	@Override
	public Integer getIdPagadorItem() {
		return getIdPagador();
	}

	// The looked-up payer name, null until the query or set_pagador fills it.
	@Override
	public String getNomePagadorItem() {
		return get_pagador();
	}

	@Override
	public Integer getIdOrgItem() {
		return getId_org();
	}

	// Takes valorPagoReal and then valorBaixa off valor, each through FinanceiroUtil.subtrai with
	// the same second argument. Any null input counts as 0, so a total that was never looked up is
	// treated as nothing paid or written off. It reads valor from the field but the two totals
	// through their getters.
	public Double getSaldoDevedor() {
		Double valor = this.valor;
		Double valorPago = getValorPagoReal();
		Double valorBaixa = getValorBaixa();
		if( valor == null ) {
			valor = 0D;
		}
		if( valorPago == null ) {
			valorPago = 0D;
		}
		if( valorBaixa == null ) {
			valorBaixa = 0D;
		}
		Double saldoDevedor = FinanceiroUtil.subtrai(valor, valorPago, 2);
		saldoDevedor = FinanceiroUtil.subtrai(saldoDevedor, valorBaixa, 2);
		return saldoDevedor;
	}
	
	// True only for ABERTO or PARCIAL; a null situation or any other one, such as PAGO, gives
	// false.
	public boolean isAberto() {
		if( getSituacao() == null ) {
			return false;
		}
		if( !getSituacao().equals(Transacao.ABERTO) && !getSituacao().equals(Transacao.PARCIAL) ) {
			return false;
		}
		return true;
	}

	// Gateway id from the receiving method of the active boleto; null without an active boleto.
	@Lookup(columnAlias="mr_bol", column="id_boleto_gateway", alias="_idBoletoGateway")
	public Integer get_idBoletoGateway() {
		return _idBoletoGateway;
	}

	public void set_idBoletoGateway(Integer _idBoletoGateway) {
		this._idBoletoGateway = _idBoletoGateway;
	}

	// Has no mapping annotation and starts as an empty list.
	public ArrayList<TransacaoDesconto> getDescontosPerdidos() {
		return descontosPerdidos;
	}

	public void setDescontosPerdidos(ArrayList<TransacaoDesconto> descontosPerdidos) {
		this.descontosPerdidos = descontosPerdidos;
	}

	public Boolean getPagamentoAutomaticoProgramado() {
		return pagamentoAutomaticoProgramado;
	}

	public void setPagamentoAutomaticoProgramado(Boolean pagamentoAutomaticoProgramado) {
		this.pagamentoAutomaticoProgramado = pagamentoAutomaticoProgramado;
	}

	@Field(value="id_acordo_financeiro_despesa")
	public Integer getIdAcordoFinanceiroDespesa() {
		return idAcordoFinanceiroDespesa;
	}

	public void setIdAcordoFinanceiroDespesa(Integer idAcordoFinanceiroDespesa) {
		this.idAcordoFinanceiroDespesa = idAcordoFinanceiroDespesa;
	}
	@Field(value="id_acordo_financeiro_despesa_cancelamento")
	public Integer getIdAcordoFinanceiroDespesaCancelamento() {
		return idAcordoFinanceiroDespesaCancelamento;
	}

	public void setIdAcordoFinanceiroDespesaCancelamento(Integer idAcordoFinanceiroDespesaCancelamento) {
		this.idAcordoFinanceiroDespesaCancelamento = idAcordoFinanceiroDespesaCancelamento;
	}

	@Field(value="id_unidade_fisica")
	public Integer getIdUnidadeFisica() {
		return idUnidadeFisica;
	}

	public void setIdUnidadeFisica(Integer idUnidadeFisica) {
		this.idUnidadeFisica = idUnidadeFisica;
	}
	
	// Name of the physical unit; null when idUnidadeFisica is null or unmatched.
	@Lookup(columnAlias="uf", column="nome", alias="_unidadeFisica")
	public String get_unidadeFisica() {
		return _unidadeFisica;
	}

	public void set_unidadeFisica(String _unidadeFisica) {
		this._unidadeFisica = _unidadeFisica;
	}

	// Has no mapping annotation and clone does not copy it.
	public Double getValorHonorario() {
		return valorHonorario;
	}

	public void setValorHonorario(Double valorHonorario) {
		this.valorHonorario = valorHonorario;
	}

	@Field(value="ano_competencia")
	public Integer getAnoCompetencia() {
		return anoCompetencia;
	}

	public void setAnoCompetencia(Integer anoCompetencia) {
		this.anoCompetencia = anoCompetencia;
	}
	
	@Field(value="mes_competencia")
	public Integer getMesCompetencia() {
		return mesCompetencia;
	}

	public void setMesCompetencia(Integer mesCompetencia) {
		this.mesCompetencia = mesCompetencia;
	}

	@Field(value="ano_vencimento")
	public Integer getAnoVencimento() {
		return anoVencimento;
	}

	public void setAnoVencimento(Integer anoVencimento) {
		this.anoVencimento = anoVencimento;
	}
	
	@Field(value="mes_vencimento")
	public Integer getMesVencimento() {
		return mesVencimento;
	}

	public void setMesVencimento(Integer mesVencimento) {
		this.mesVencimento = mesVencimento;
	}

	@Field(value="nao_compoe_faturamento")
	public Integer getNaoCompoeFaturamento() {
		return naoCompoeFaturamento;
	}

	public void setNaoCompoeFaturamento(Integer naoCompoeFaturamento) {
		this.naoCompoeFaturamento = naoCompoeFaturamento;
	}
	
	// The scheduler identifies this object by its primary key together with the fixed type
	// TRANSACAO from getJobTipoReferencia.
	public Integer getJobIdReferencia() {
		return getIdTransacao();
	}
	
	public String getJobTipoReferencia() {
		return "TRANSACAO";
	}

	// The lookup selects the SQL literal null, so the query supplies nothing here, and any value
	// comes from set_parceiro.
	@Lookup( column="null", alias="_parceiro")
	public String get_parceiro() {
		return _parceiro;
	}

	public void set_parceiro(String _parceiro) {
		this._parceiro = _parceiro;
	}
	
	
}

/*
 * Maps one cheque row of tb_cheque onto a bean through swa.persistency annotations. Getters marked
 * @Field name stored columns, and getters marked @Lookup read display values from the joins of the
 * default query. @ValidateUpdate attaches ten cash-closing queries against tb_caixa_conta, with
 * placeholders named after this bean's properties such as idAgenciaConta, idCheque, situacao and
 * the date fields. ChequeEvent is registered for both AFTER_INSERT and AFTER_UPDATE. The situacao
 * string codes double as keys for getCorSituacao, which turns a status into a row colour.
 */
package financeiro.persistencia.tables;

import java.awt.Color;
import java.sql.Date;
import java.sql.Timestamp;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.annotation.validate.ValidateItem;
import swa.persistency.annotation.validate.ValidateUpdate;
import swa.persistency.beans.Base;
import swa.persistency.event.Event;
import swa.persistency.event.EventType;
import swa.persistency.event.Events;

/**
 * The default query needs matching org and payer rows, because both are inner joins, so a cheque
 * missing either never appears. The receipt join keeps only trr.status = 'ATIVO' and is a left
 * join, so cheques without an active receipt still appear, with null trr, tp and trx lookups. A
 * cheque can have several active receipt rows; group by ch.id_cheque folds them into one row per
 * cheque. The validation items come in pairs per date: the first tests the incoming value, and the
 * second tests the value already stored on this cheque's row.
 */
@Table(value = "tb_cheque", generator = "gen_tb_cheque", excludeFields = "")
@QueryDefault(alias = "ch", 
	from = " tb_cheque ch " +
	" inner join tb_org org on org.id_org = ch.id_org " +
	" LEFT JOIN tb_agencia_conta agc ON (agc.id_agencia_conta = ch.id_agencia_conta) " +
	" LEFT JOIN tb_agencia_conta agc_origem ON (agc_origem.id_agencia_conta = ch.id_agencia_conta_origem) " +
	" left join tb_motivo_devolucao_cheque md1 on (md1.id_motivo_devolucao_cheque = ch.id_motivo_devolucao_cheque1) " +
	" left join tb_motivo_devolucao_cheque md2 on (md2.id_motivo_devolucao_cheque = ch.id_motivo_devolucao_cheque2) " +
	" left join tb_transacao_recebimento trr on (trr.id_cheque = ch.id_cheque and trr.status = 'ATIVO') " +
	" left join tb_transacao trx on (trx.id_transacao = trr.id_transacao) " +
	" left join tb_tipo_recebimento tp on (tp.id_tipo_recebimento = trr.id_tipo_recebimento) " +
	" inner join tb_perfil p on p.id_perfil = ch.id_pagador " +
	" left join tb_perfil pf on pf.id_perfil = ch.id_fornecedor ", 
	
	where = " 1=1 ", 
	groupBy = " ch.id_cheque ")
@ValidateUpdate(itens = { 
	@ValidateItem(query = "tb_caixa_conta c " +
			"where date(':dataCancelamento') is not null " +
			"and date(c.data_fechamento) >= date(':dataCancelamento') " +
			"and c.id_agencia_conta = :idAgenciaConta ", 
			message = "Não é possível realizar esta operação devido o caixa estar fechado (data cancelamento)"),
	@ValidateItem(query = "tb_caixa_conta c, " +
			"	tb_cheque ch " +
			"where " +
			"	ch.id_agencia_conta = c.id_agencia_conta " +
			"	and ch.data_cancelamento is not null " +
			"	and date(c.data_fechamento) >= date(ch.data_cancelamento) " +
			"	and c.id_agencia_conta = :idAgenciaConta " +
			"	and ch.id_cheque = :idCheque ", message = "Não é possível realizar esta operação devido o caixa estar fechado (data cancelamento)"),
	@ValidateItem(query = "tb_caixa_conta c " +
			"where date(':dataBaixa') is not null " +
			"and date(c.data_fechamento) >= date(':dataBaixa') " +
			"and c.id_agencia_conta = :idAgenciaConta ", 
			message = "Não é possível realizar esta operação devido o caixa estar fechado (data baixa)"),
	@ValidateItem(query = "tb_caixa_conta c, " +
			"	tb_cheque ch " +
			"where " +
			"	ch.id_agencia_conta = c.id_agencia_conta " +
			"	and ch.data_baixa is not null " +
			"	and date(c.data_fechamento) >= date(ch.data_baixa) " +
			"	and c.id_agencia_conta = :idAgenciaConta " +
			"	and ch.id_cheque = :idCheque ", message = "Não é possível realizar esta operação devido o caixa estar fechado (data baixa)"),
	@ValidateItem(query = "tb_caixa_conta c " +
			"where date(':dataEstorno') is not null " +
			"and date(c.data_fechamento) >= date(':dataEstorno') " +
			"and c.id_agencia_conta = :idAgenciaConta ", 
			message = "Não é possível realizar esta operação devido o caixa estar fechado.(data estorno)"),
	@ValidateItem(query = "tb_caixa_conta c, " +
			"	tb_cheque ch " +
			"where " +
			"	ch.id_agencia_conta = c.id_agencia_conta " +
			"	and ch.data_estorno is not null " +
			"	and date(c.data_fechamento) >= date(ch.data_estorno) " +
			"	and c.id_agencia_conta = :idAgenciaConta " +
			"	and ch.id_cheque = :idCheque ", message = "Não é possível realizar esta operação devido o caixa estar fechado (data estorno)"),
	@ValidateItem(query = "tb_caixa_conta c " +
			"where date(':dataResgate') is not null " +
			"and date(c.data_fechamento) >= date(':dataResgate') " +
			"and c.id_agencia_conta = :idAgenciaConta ", 
			message = "Não é possível realizar esta operação devido o caixa estar fechado.(data resgate)"),
	@ValidateItem(query = "tb_caixa_conta c, " +
			"	tb_cheque ch " +
			"where " +
			"	ch.id_agencia_conta = c.id_agencia_conta " +
			"	and ch.data_resgate is not null " +
			"	and date(c.data_fechamento) >= date(ch.data_resgate) " +
			"	and c.id_agencia_conta = :idAgenciaConta " +
			"	and ch.id_cheque = :idCheque ", message = "Não é possível realizar esta operação devido o caixa estar fechado (data resgate)"),
	@ValidateItem(query = "tb_caixa_conta c " +
			"where date(':dataRepasse') is not null " +
			"and date(c.data_fechamento) >= date(':dataRepasse') " +
			"and c.id_agencia_conta = :idAgenciaConta " +
			"and date(':dataBaixa') is null " +
			"and date(':dataCancelamento') is null " +
			"and 'CANCELADO' <> ':situacao' ", 
			message = "Não é possível realizar esta operação devido o caixa estar fechado."),
	@ValidateItem(query = "tb_caixa_conta c, " +
			"	tb_cheque ch " +
			"where " +
			"	ch.id_agencia_conta = c.id_agencia_conta " +
			"	and ch.data_repasse is not null " +
			"	and date(c.data_fechamento) >= date(ch.data_repasse) " +
			"	and date(':dataBaixa') is null " +
			"	and date(':dataCancelamento') is null " +
			"	and c.id_agencia_conta = :idAgenciaConta  " +
			"	and 'CANCELADO' <> ':situacao' " +
			"	and ch.id_cheque = :idCheque ", message = "Não é possível realizar esta operação devido o caixa estar fechado (data repasse)")
	})
@Events(events = {
		@Event(eventType = EventType.AFTER_UPDATE, eventClass = ChequeEvent.class),
		@Event(eventType = EventType.AFTER_INSERT, eventClass = ChequeEvent.class)
})
public class Cheque extends Base {

	// The primary key, bound to :idCheque in the second query of each validation pair, so that
	// query reads the dates already stored on the row being changed.
	private Integer idCheque;
	private Integer idPagador;
	private Integer idFornecedor;
	
	// Status codes stored in situacao and compared by content with equals() in getCorSituacao, so
	// case and spelling must match exactly.
	public static String ABERTO = "ABERTO";
	public static String DEPOSITADO = "DEPOSITADO";
	public static String CONCILIADO = "CONCILIADO";
	public static String REPASSADO = "REPASSADO";
	public static String DEVOLVIDO = "DEVOLVIDO";
	public static String CANCELADO = "CANCELADO";
	public static String RESGATADO = "RESGATADO";
	public static String ESTORNADO = "ESTORNADO";
	
	// Gets the same light red as CANCELADO in getCorSituacao.
	public static String MOV_CANCELADO = "MOV_CANCELADO";

	// Feeds ':situacao' in both repasse checks, which apply only while situacao differs from
	// CANCELADO and both baixa and cancel dates are null, so cancelling or settling is not stopped
	// by a closed repasse date.
	private String situacao;
	
	private String banco;
	private String agencia;
	private String conta;
	private String serie;
	private String chequeNumero;
	private String titular;
	private Timestamp dataRecebimento;
	private Date dataPrevistaDeposito;
	private String CNPJ;
	private String CPF;
	private Double valorCheque;
	private Integer cadastradoViaTalao;
	
	private Date dataDeposito;
	private Date dataPrimeiroDeposito;
	private Date dataDevolucao1;
	private Date dataDevolucao2;
	private Date dataReapresentacao;
	// The validation queries wrap this and the other dates in date(), so only the day counts. For
	// example, a baixa on day 10 against an account closed on day 12 matches, since 12 >= 10.
	private Timestamp dataBaixa;
	private Timestamp dataCancelamento;
	private Timestamp dataEstorno;
	
	private Integer semFundos;
	private Integer promocional;
	private String motivoCancelamento;
	private String observacao;
	private Integer idMotivoDevolucaoCheque1;
	private Integer idMotivoDevolucaoCheque2;
	
	// Underscore-prefixed fields back @Lookup getters, so their values come from the default
	// query's joined tables rather than from tb_cheque columns.
	private String _pagador;
	private String _fornecedor;
	private String _statusTransacao;
	
	private String _motivoDevolucaoCheque1;
	private String _motivoDevolucaoCheque2;
	private String _codigoMotivoDevolucaoCheque1;
	private String _codigoMotivoDevolucaoCheque2;
	
	private Integer _nrDevolucao;
	private String _tipoRecebimento;
	private String _statusRecebimento;
	// Unlike the other checked dates this is a Date, not a Timestamp; the repasse queries still
	// compare it through date(), with the extra baixa, cancel and situacao conditions.
	private Date dataRepasse;
	private Timestamp dataResgate;
	
	// Bound to :idAgenciaConta in every validation query, tying each closing check to this
	// cheque's own cash account.
	private Integer idAgenciaConta = null;
	private String _agenciaConta = null;
	private Integer idAgenciaContaOrigem;
	private String _agenciaContaOrigem;
	
	public static String REESTABELECER_DATA_PREV_DEPOSITO = "REESTABELECER_DATA_PREV_DEPOSITO";
	public static String REESTABELECER_DATA_DEVOLUCAO = "REESTABELECER_DATA_DEVOLUCAO";
	public static String REESTABELECER_DATA_VENCIMENTO = "REESTABELECER_DATA_VENCIMENTO";
	public static String REESTABELECER_DATA_RESGATE = "REESTABELECER_DATA_RESGATE";
	public static String REESTABELECER_DATA_ATUAL = "REESTABELECER_DATA_ATUAL";
	public static String ESTORNAR_DATA_RECEBIMENTO = "ESTORNAR_DATA_RECEBIMENTO";
	public static String ESTORNAR_DATA_DEVOLUCAO = "ESTORNAR_DATA_DEVOLUCAO";
	public static String ESTORNAR_DATA_VENCIMENTO = "ESTORNAR_DATA_VENCIMENTO";
	public static String ESTORNAR_DATA_ATUAL = "ESTORNAR_DATA_ATUAL";
	
	private String _operacao;
	
	private String _bac;

	// Not mapped by any annotation. It starts as FALSE, so getSelected returns non-null unless
	// null is set explicitly.
	private Boolean selected = Boolean.FALSE;

	private String _organizacao;
	
	@Field(value="id_cheque", isPrimaryKey = true)
	public Integer getIdCheque() {
		return this.idCheque;
	}

	public void setIdCheque(Integer idCheque) {
		this.idCheque = idCheque;
	}


	@Field("banco")
	public String getBanco() {
		return this.banco;
	}

	public void setBanco(String banco) {
		this.banco = banco;
	}

	@Field
	public String getAgencia() {
		return this.agencia;
	}

	public void setAgencia(String agencia) {
		this.agencia = agencia;
	}

	@Field
	public String getConta() {
		return this.conta;
	}

	public void setConta(String conta) {
		this.conta = conta;
	}

	@Field
	public String getSerie() {
		return this.serie;
	}

	public void setSerie(String serie) {
		this.serie = serie;
	}

	@Field("cheque_numero")
	public String getChequeNumero() {
		return this.chequeNumero;
	}

	public void setChequeNumero(String chequeNumero) {
		this.chequeNumero = chequeNumero;
	}

	@Field
	public String getTitular() {
		return this.titular;
	}

	public void setTitular(String titular) {
		this.titular = titular;
	}

	@Field("data_recebimento")
	public Timestamp getDataRecebimento() {
		return this.dataRecebimento;
	}

	public void setDataRecebimento(Timestamp dataRecebimento) {
		this.dataRecebimento = dataRecebimento;
	}

	@Field("data_prevista_deposito")
	public Date getDataPrevistaDeposito() {
		return dataPrevistaDeposito;
	}

	public void setDataPrevistaDeposito(Date dataPrevistaDeposito) {
		this.dataPrevistaDeposito = dataPrevistaDeposito;
	}

	@Field("cnpj")
	public String getCNPJ() {
		return this.CNPJ;
	}

	public void setCNPJ(String cNPJ) {
		this.CNPJ = cNPJ;
	}

	@Field("cpf")
	public String getCPF() {
		return this.CPF;
	}

	public void setCPF(String cPF) {
		this.CPF = cPF;
	}

	@Field("valor_cheque")
	public Double getValorCheque() {
		return this.valorCheque;
	}

	public void setValorCheque(Double valorCheque) {
		this.valorCheque = valorCheque;
	}

	@Field("data_deposito")
	public Date getDataDeposito() {
		return this.dataDeposito;
	}

	public void setDataDeposito(Date dataDeposito) {
		this.dataDeposito = dataDeposito;
	}

	@Field("data_devolucao_1")
	public Date getDataDevolucao1() {
		return this.dataDevolucao1;
	}

	public void setDataDevolucao1(Date dataDevolucao1) {
		this.dataDevolucao1 = dataDevolucao1;
	}

	@Field("data_devolucao_2")
	public Date getDataDevolucao2() {
		return this.dataDevolucao2;
	}

	public void setDataDevolucao2(Date dataDevolucao2) {
		this.dataDevolucao2 = dataDevolucao2;
	}

	@Field("data_reapresentacao")
	public Date getDataReapresentacao() {
		return this.dataReapresentacao;
	}

	public void setDataReapresentacao(Date dataReapresentacao) {
		this.dataReapresentacao = dataReapresentacao;
	}

	@Field("data_baixa")
	public Timestamp getDataBaixa() {
		return this.dataBaixa;
	}

	public void setDataBaixa(Timestamp dataBaixa) {
		this.dataBaixa = dataBaixa;
	}

	@Field("data_cancelamento")
	public Timestamp getDataCancelamento() {
		return this.dataCancelamento;
	}

	public void setDataCancelamento(Timestamp dataCancelamento) {
		this.dataCancelamento = dataCancelamento;
	}

	@Field("sem_fundos")
	public Integer getSemFundos() {
		return this.semFundos;
	}

	public void setSemFundos(Integer semFundos) {
		this.semFundos = semFundos;
	}

	@Field("promocional")
	public Integer getPromocional() {
		return this.promocional;
	}

	public void setPromocional(Integer promocional) {
		this.promocional = promocional;
	}

	@Field("motivo_cancelamento")
	public String getMotivoCancelamento() {
		return this.motivoCancelamento;
	}

	public void setMotivoCancelamento(String motivoCancelamento) {
		this.motivoCancelamento = motivoCancelamento;
	}

	@Field("observacao")
	public String getObservacao() {
		return this.observacao;
	}

	public void setObservacao(String observacao) {
		this.observacao = observacao;
	}

	// The payer name comes from profile p, joined by an inner join on id_pagador.
	@Lookup(columnAlias = "p", column="nome", alias = "_pagador")
	public String get_pagador() {
		return _pagador;
	}

	public void set_pagador(String _pagador) {
		this._pagador = _pagador;
	}

	// Reads the status column of the payer profile p, the same row that supplies _pagador.
	@Lookup(columnAlias = "p", column="status", alias = "_statusTransacao")
	public String get_statusTransacao() {
		return _statusTransacao;
	}

	public void set_statusTransacao(String _statusTransacao) {
		this._statusTransacao = _statusTransacao;
	}

	@Field("id_motivo_devolucao_cheque1")
	public Integer getIdMotivoDevolucaoCheque1() {
		return idMotivoDevolucaoCheque1;
	}

	public void setIdMotivoDevolucaoCheque1(Integer idMotivoDevolucaoCheque1) {
		this.idMotivoDevolucaoCheque1 = idMotivoDevolucaoCheque1;
	}

	@Field("id_motivo_devolucao_cheque2")
	public Integer getIdMotivoDevolucaoCheque2() {
		return idMotivoDevolucaoCheque2;
	}

	public void setIdMotivoDevolucaoCheque2(Integer idMotivoDevolucaoCheque2) {
		this.idMotivoDevolucaoCheque2 = idMotivoDevolucaoCheque2;
	}

	// md1 and md2 are left joins, so both the description and code lookups are null while no
	// return reason id is set.
	@Lookup(columnAlias = "md1", column="descricao", alias = "_motivoDevolucaoCheque1")
	public String get_motivoDevolucaoCheque1() {
		return _motivoDevolucaoCheque1;
	}

	public void set_motivoDevolucaoCheque1(String _motivoDevolucaoCheque1) {
		this._motivoDevolucaoCheque1 = _motivoDevolucaoCheque1;
	}

	@Lookup(columnAlias = "md2", column="descricao", alias = "_motivoDevolucaoCheque2")
	public String get_motivoDevolucaoCheque2() {
		return _motivoDevolucaoCheque2;
	}

	public void set_motivoDevolucaoCheque2(String _motivoDevolucaoCheque2) {
		this._motivoDevolucaoCheque2 = _motivoDevolucaoCheque2;
	}

	@Lookup(columnAlias = "md1", column="codigo", alias = "_codigoMotivoDevolucaoCheque1")
	public String get_codigoMotivoDevolucaoCheque1() {
		return _codigoMotivoDevolucaoCheque1;
	}

	public void set_codigoMotivoDevolucaoCheque1(String _codigoMotivoDevolucaoCheque1) {
		this._codigoMotivoDevolucaoCheque1 = _codigoMotivoDevolucaoCheque1;
	}

	@Lookup(columnAlias = "md2", column="codigo", alias = "_codigoMotivoDevolucaoCheque2")
	public String get_codigoMotivoDevolucaoCheque2() {
		return _codigoMotivoDevolucaoCheque2;
	}

	public void set_codigoMotivoDevolucaoCheque2(String _codigoMotivoDevolucaoCheque2) {
		this._codigoMotivoDevolucaoCheque2 = _codigoMotivoDevolucaoCheque2;
	}

	@Field("data_repasse")
	public Date getDataRepasse() {
		return dataRepasse;
	}

	public void setDataRepasse(Date dataRepasse) {
		this.dataRepasse = dataRepasse;
	}
	
	// pf is a left join on id_fornecedor, so this is null when no supplier is set.
	@Lookup(columnAlias = "pf", column="nome", alias = "_fornecedor")
	public String get_fornecedor() {
		return _fornecedor;
	}

	public void set_fornecedor(String _fornecedor) {
		this._fornecedor = _fornecedor;
	}

	@Field("id_agencia_conta")
	public Integer getIdAgenciaConta() {
		return idAgenciaConta;
	}

	public void setIdAgenciaConta(Integer idAgenciaConta) {
		this.idAgenciaConta = idAgenciaConta;
	}

	@Lookup(columnAlias = "agc", column="nome", alias = "_agenciaConta")
	public String get_agenciaConta() {
		return _agenciaConta;
	}

	public void set_agenciaConta(String _agenciaConta) {
		this._agenciaConta = _agenciaConta;
	}

	// Read as alias.column, the pair spells cast(group_concat(distinct trx.operacao separator '/')
	// as char). This joins the distinct operations of all active receipt transactions grouped
	// under this cheque with '/', for example two transactions with operations A and B give "A/B",
	// and yields null with none.
	@Lookup(columnAlias = "cast(group_concat(distinct trx", column="operacao separator '/') as char)", alias = "_operacao")
	public String get_operacao() {
		return _operacao;
	}

	public void set_operacao(String _operacao) {
		this._operacao = _operacao;
	}

	@Field("id_pagador")
	public Integer getIdPagador() {
		return idPagador;
	}

	public void setIdPagador(Integer idPagador) {
		this.idPagador = idPagador;
	}

	@Field("id_fornecedor")
	public Integer getIdFornecedor() {
		return idFornecedor;
	}

	public void setIdFornecedor(Integer idFornecedor) {
		this.idFornecedor = idFornecedor;
	}
	
	@Field("situacao")
	public String getSituacao() {
		return situacao;
	}

	public void setSituacao(String situacao) {
		this.situacao = situacao;
	}

	@Field("cadastrado_via_talao")
	public Integer getCadastradoViaTalao() {
		return cadastradoViaTalao;
	}

	public void setCadastradoViaTalao(Integer cadastradoViaTalao) {
		this.cadastradoViaTalao = cadastradoViaTalao;
	}
	
	// Delegates to the static overload with this bean's situacao, so a bean whose situacao is
	// still null throws there.
	public Color getCorSituacao() {
		return Cheque.getCorSituacao(this.situacao);
	}
	
	// Calls situacao.equals first, so a null argument throws NullPointerException instead of
	// falling through to white. The order of tests does not matter, because the codes are
	// distinct. CANCELADO and MOV_CANCELADO share light red. Any other code, including RESGATADO
	// or a lower-case "aberto", gets white.
	public static Color getCorSituacao(String situacao) {
		if(situacao.equals(Cheque.ABERTO)){
			return new Color(255, 255, 160); // amarelo mais leve
		}else if(situacao.equals(Cheque.DEPOSITADO)){
			return new Color(132, 184, 232); // azul
		}else if(situacao.equals(Cheque.CONCILIADO)){
			return new Color(198, 246, 232); // verde mais leve 
		}else if(situacao.equals(Cheque.REPASSADO)){
			return new Color(255, 224, 128); // laranja claro
		}else if(situacao.equals(Cheque.DEVOLVIDO)){
			return new Color(255, 160, 32); // laranja
		}else if(situacao.equals(Cheque.CANCELADO)){
			return new Color(255, 128, 128); // vermelho claro
		}else if(situacao.equals(Cheque.MOV_CANCELADO)){
			return new Color(255, 128, 128); // vermelho claro 
		}else if(situacao.equals(Cheque.ESTORNADO)){
			return new Color(188, 152, 180); // roxo claro 
		}
		return Color.WHITE;
	}

	@Field("id_agencia_conta_origem")
	public Integer getIdAgenciaContaOrigem() {
		return idAgenciaContaOrigem;
	}

	public void setIdAgenciaContaOrigem(Integer idAgenciaContaOrigem) {
		this.idAgenciaContaOrigem = idAgenciaContaOrigem;
	}

	public Boolean getSelected() {
		return selected;
	}

	public void setSelected(Boolean selected) {
		this.selected = selected;
	}

	// Read as alias.column, the pair spells cast(concat(coalesce(ch.banco,''), '/',
	// coalesce(ch.agencia,''), '/', coalesce(ch.conta,'')) as char). Each missing part becomes
	// empty, so bank "001", no agency and account "123" give "001//123".
	@Lookup(columnAlias = "cast(concat(coalesce(ch", column="banco, ''), '/', coalesce(ch.agencia,''), '/', coalesce(ch.conta, '')) as char)", alias = "_bac")
	public String get_bac() {
		return _bac;
	}

	public void set_bac(String _bac) {
		this._bac = _bac;
	}

	// Read as alias.column, the pair yields 2 when data_devolucao_2 is set, otherwise 1 when
	// data_devolucao_1 is set, otherwise 0. The second date wins even if the first is null, and
	// the outer coalesce keeps the result from being null.
	@Lookup(columnAlias = "coalesce(if(ch", column="data_devolucao_2 is not null, 2, if(ch.data_devolucao_1 is not null, 1, 0)), 0)", alias = "_nrDevolucao")
	public Integer get_nrDevolucao() {
		return _nrDevolucao;
	}

	public void set_nrDevolucao(Integer _nrDevolucao) {
		this._nrDevolucao = _nrDevolucao;
	}

	// Comes through the active receipt row trr, so a cheque without an active receipt gets null.
	@Lookup(columnAlias = "tp", column="tipo_recebimento", alias = "_tipoRecebimento")
	public String get_tipoRecebimento() {
		return _tipoRecebimento;
	}

	public void set_tipoRecebimento(String _tipoRecebimento) {
		this._tipoRecebimento = _tipoRecebimento;
	}

	// Given the 'ATIVO' filter in the receipt join, this is either ATIVO or null.
	@Lookup(columnAlias = "trr", column="status", alias = "_statusRecebimento")
	public String get_statusRecebimento() {
		return _statusRecebimento;
	}

	public void set_statusRecebimento(String _statusRecebimento) {
		this._statusRecebimento = _statusRecebimento;
	}

	@Field("data_resgate")
	public Timestamp getDataResgate() {
		return dataResgate;
	}

	public void setDataResgate(Timestamp dataResgate) {
		this.dataResgate = dataResgate;
	}

	// Filled from org, an inner join on id_org, so a listed cheque always has a matching
	// organisation row.
	@Lookup(columnAlias = "org", column="descricao", alias = "_organizacao")
	public String get_organizacao() {
		return _organizacao;
	}

	public void set_organizacao(String _organizacao) {
		this._organizacao = _organizacao;
	}

	// Checked by the estorno validation pair, both as the incoming value and as the stored value.
	@Field("data_estorno")
	public Timestamp getDataEstorno() {
		return dataEstorno;
	}

	public void setDataEstorno(Timestamp dataEstorno) {
		this.dataEstorno = dataEstorno;
	}

	@Field("data_primeiro_deposito")
	public Date getDataPrimeiroDeposito() {
		return dataPrimeiroDeposito;
	}

	public void setDataPrimeiroDeposito(Date dataPrimeiroDeposito) {
		this.dataPrimeiroDeposito = dataPrimeiroDeposito;
	}

	// agc_origem is a left join on id_agencia_conta_origem, so this is null when no origin account
	// is set.
	@Lookup(columnAlias = "agc_origem", column="nome", alias = "_agenciaContaOrigem")
	public String get_agenciaContaOrigem() {
		return _agenciaContaOrigem;
	}

	public void set_agenciaContaOrigem(String _agenciaContaOrigem) {
		this._agenciaContaOrigem = _agenciaContaOrigem;
	}
}

/*
 * Maps one installment of a card receipt to tb_recebimento_cartao_parcela. It holds the
 * installment's amounts, fee, expected and actual reconciliation dates and a situation string.
 * Plain columns go through @Field accessors. The underscore-prefixed properties are @Lookup values
 * read from tables joined in the default query: transaction, receipt type, bank account, profile,
 * enrollment course data and card gateway. Updates are checked against cash-account closing dates,
 * and getCorSituacao turns the situation into a display colour.
 */
package financeiro.persistencia.tables;

import java.awt.Color;
import java.io.Serializable;
import java.sql.Date;
import java.sql.Timestamp;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.annotation.validate.ValidateItem;
import swa.persistency.annotation.validate.ValidateUpdate;
import swa.persistency.beans.Base;

/**
 * The default query reaches the transaction through tb_transacao_recebimento with inner joins, so
 * an installment lacking a receipt, transaction, receipt type, bank account or profile row is not
 * listed. The enrollment, course, term and card-payment tables are left joins and may leave their
 * lookups null. Enrollment data is joined only when the transaction's tipo_referencia is
 * MATRICULA. Grouping by the installment id turns the several rows an installment gets from
 * several transaction or card-payment links into one.
 */
@Table(value = "tb_recebimento_cartao_parcela",generator = "gen_tb_recebimento_cartao_parcela", excludeFields = "")
@QueryDefault(alias="parc" ,from=" tb_recebimento_cartao_parcela parc " +
		" join tb_recebimento_cartao rc on parc.id_recebimento_cartao = rc.id_recebimento_cartao " +
		" join tb_transacao_recebimento tr on rc.id_recebimento_cartao = tr.id_recebimento_cartao" +
		" join tb_transacao t on tr.id_transacao = t.id_transacao "+
		" join tb_tipo_recebimento tp on rc.id_tipo_recebimento = tp.id_tipo_recebimento " +
		" join tb_agencia_conta ac on ac.id_agencia_conta = rc.id_agencia_conta" +
		" join tb_perfil p on rc.id_perfil = p.id_perfil " +
		" left join tb_matricula m on m.id_matricula = t.id_referencia and t.tipo_referencia = 'MATRICULA' " +
		" left join tb_curso cur on cur.id_curso = m.id_curso "+
		" left join tb_curso_base cb on cb.id_curso_base = cur.id_curso_base " +
		" left join tb_periodo_letivo pl on pl.id_periodo_letivo = m.id_periodo_letivo " +
		" left join tb_pagamento_cartao_recebimento tpcr on tpcr.id_transacao_recebimento = tr.id_transacao_recebimento " +
		" left join tb_pagamento_cartao tpc on tpc.id_pagamento_cartao = tpcr.id_pagamento_cartao " +
		" left join tb_cartao_credito_gateway tccg on tccg.id_cartao_credito_gateway = tpc.id_gateway ",
		where=" 1=1 ",groupBy="parc.id_recebimento_cartao_parcela")
@ValidateUpdate(itens = @ValidateItem(query=" tb_caixa_conta c, tb_recebimento_cartao rc, tb_recebimento_cartao_parcela parc"+
" where "+
" ((date(c.data_fechamento) >= date(parc.data_conciliacao)) "+
" or (date(c.data_fechamento) >= date(':dataConciliacao')))"+
"and c.id_agencia_conta = rc.id_agencia_conta "+
"and rc.id_recebimento_cartao = parc.id_recebimento_cartao "+
"and parc.id_recebimento_cartao_parcela = :idRecebimentoCartaoParcela ",message="Não é possível realizar esta operação devido o caixa estar fechado."))
public class RecebimentoCartaoParcela extends Base implements Serializable {

	private Integer idRecebimentoCartaoParcela;
	private Integer idRecebimentoCartao;
	private String numeroParcela;
	private Double valorParcela;
	private Double taxa;
	private Double valorTaxa;
	private Double valorPrevisto;
	private Double valorPago;
	private Double valorEncargoParcelamento;
	private Date dataPrevConciliacao;
	// The expected reconciliation is a date only, while the actual one keeps a time. The update
	// check wraps both sides in date(), so the time of day does not change its outcome.
	private Timestamp dataConciliacao;
	// Values stored in situacao. getCorSituacao colours only PENDENTE and CONCILIADO, so an
	// EXCLUIDO row falls through to white.
	public static String PENDENTE = "PENDENTE";
	public static String CONCILIADO = "CONCILIADO";
	public static String EXCLUIDO = "EXCLUIDO";
	private String situacao;
	// Underscore-prefixed fields from here on are filled by @Lookup from the joined tables and
	// have no column in the installment table. idCartaoConciliacao is the one exception, a real
	// @Field column.
	private String _operacao;
	private String _tipoRecebimento;
	private String _titular;
	private String _agenciaConta;
	private Timestamp _dataPagamento;
	private String _observacao;
	private Integer _idPerfil;
	private String _codigo;
	// Course, base course and term come from the enrollment left joins and stay null when the
	// transaction does not reference a MATRICULA.
	private String _curso;
	private String _cursoBase;
	private String _periodoLetivo;
	private Integer _idTransacao;
	private Integer idCartaoConciliacao;
	// Receipt number and gateway description come from the card-payment left joins and stay null
	// when the receipt transaction has no card payment linked.
	private String _numeroComprovante;
	private String _gatewayDescricao;

	// The update check uses :idRecebimentoCartaoParcela and :dataConciliacao, named after these
	// properties. It matches when a cash account of the receipt's bank account has a closing date
	// on or after either the stored or the new reconciliation date, and its message then reports
	// the cash account as closed. For example, a stored reconciliation on day 10 with a closing on
	// day 12 matches whatever new date is sent.
	@Field(value="id_recebimento_cartao_parcela", isPrimaryKey=true)
	public Integer getIdRecebimentoCartaoParcela() {
		return idRecebimentoCartaoParcela;
	}
	public void setIdRecebimentoCartaoParcela(Integer idRecebimentoCartaoParcela) {
		this.idRecebimentoCartaoParcela = idRecebimentoCartaoParcela;
	}
	@Field("numero_parcela")
	public String getNumeroParcela() {
		return numeroParcela;
	}
	public void setNumeroParcela(String numeroParcela) {
		this.numeroParcela = numeroParcela;
	}
	@Field("valor_parcela")
	public Double getValorParcela() {
		return valorParcela;
	}
	public void setValorParcela(Double valorParcela) {
		this.valorParcela = valorParcela;
	}
	@Field("taxa")
	public Double getTaxa() {
		return taxa;
	}
	public void setTaxa(Double taxa) {
		this.taxa = taxa;
	}
	@Field("valor_taxa")
	public Double getValorTaxa() {
		return valorTaxa;
	}
	public void setValorTaxa(Double valorTaxa) {
		this.valorTaxa = valorTaxa;
	}
	@Field("valor_previsto")
	public Double getValorPrevisto() {
		return valorPrevisto;
	}
	public void setValorPrevisto(Double valorPrevisto) {
		this.valorPrevisto = valorPrevisto;
	}
	@Field("valor_pago")
	public Double getValorPago() {
		return valorPago;
	}
	public void setValorPago(Double valorPago) {
		this.valorPago = valorPago;
	}
	@Field("data_prev_conciliacao")
	public Date getDataPrevConciliacao() {
		return dataPrevConciliacao;
	}
	public void setDataPrevConciliacao(Date dataPrevConciliacao) {
		this.dataPrevConciliacao = dataPrevConciliacao;
	}
	@Field("data_conciliacao")
	public Timestamp getDataConciliacao() {
		return dataConciliacao;
	}
	public void setDataConciliacao(Timestamp dataConciliacao) {
		this.dataConciliacao = dataConciliacao;
	}
	@Field("situacao")
	public String getSituacao() {
		return situacao;
	}
	
	
	public void setSituacao(String situacao) {
		this.situacao = situacao;
	}
	@Field("id_recebimento_cartao")
	public Integer getIdRecebimentoCartao() {
		return idRecebimentoCartao;
	}
	public void setIdRecebimentoCartao(Integer idRecebimentoCartao) {
		this.idRecebimentoCartao = idRecebimentoCartao;
	}
	@Lookup(columnAlias="t",column="operacao",alias="_operacao")
	public String get_operacao() {
		return _operacao;
	}
	public void set_operacao(String _operacao) {
		this._operacao = _operacao;
	}
	@Lookup(columnAlias="tp",column="descricao",alias="_tipoRecebimento")
	public String get_tipoRecebimento() {
		return _tipoRecebimento;
	}
	public void set_tipoRecebimento(String _tipoRecebimento) {
		this._tipoRecebimento = _tipoRecebimento;
	}
	@Lookup(columnAlias="rc",column="titular",alias="_titular")
	public String get_titular() {
		return _titular;
	}
	public void set_titular(String _titular) {
		this._titular = _titular;
	}
	@Lookup(columnAlias="ac",column="nome",alias="_agenciaConta")
	public String get_agenciaConta() {
		return _agenciaConta;
	}
	public void set_agenciaConta(String _agenciaConta) {
		this._agenciaConta = _agenciaConta;
	}
	// The payment date belongs to the receipt (alias rc), so every installment of one receipt
	// reports the same value.
	@Lookup(columnAlias="rc", column="data_pagamento", alias="_dataPagamento")
	public Timestamp get_dataPagamento() {
		return _dataPagamento;
	}
	public void set_dataPagamento(Timestamp _dataPagamento) {
		this._dataPagamento = _dataPagamento;
	}
	@Lookup(columnAlias="tr", column="observacao", alias="_observacao")
	public String get_observacao() {
		return _observacao;
	}
	public void set_observacao(String _observacao) {
		this._observacao = _observacao;
	}
	
	// Read from profile p, which the inner join ties to the receipt's id_perfil, so for a loaded
	// row it equals that receipt column.
	@Lookup(columnAlias="p", column = "id_perfil", alias = "_idPerfil")
	public Integer get_idPerfil() {
		return _idPerfil;
	}
	
	public void set_idPerfil(Integer _idPerfil) {
		this._idPerfil = _idPerfil;
	}
	
	// Delegates with this instance's situacao, so it has the same non-null requirement as the
	// static overload.
	public Color getCorSituacao() {
		return getCorSituacao(situacao);
	}
	
	// PENDENTE gives RGB 255,255,160, CONCILIADO gives 198,246,232, and EXCLUIDO or any other text
	// gives Color.WHITE. The match is case-sensitive through equals, and situacao must not be null
	// because equals is called on it first.
	public static Color getCorSituacao(String situacao) {
		if (situacao.equals(PENDENTE)) {
			return new Color(255, 255, 160);
		} else {
			if (situacao.equals(CONCILIADO)) {
				return new Color(198, 246, 232);
			}
		}
		return Color.WHITE;
	}
	
	@Lookup(columnAlias="rc",column="codigo",alias="_codigo")
	public String get_codigo() {
		return _codigo;
	}
	
	public void set_codigo(String _codigo) {
		this._codigo = _codigo;
	}
	
	// Unlike the lookups around it, this is a column of the installment table and is written on
	// save.
	@Field("id_cartao_conciliacao")
	public Integer getIdCartaoConciliacao() {
		return idCartaoConciliacao;
	}
	public void setIdCartaoConciliacao(Integer idCartaoConciliacao) {
		this.idCartaoConciliacao = idCartaoConciliacao;
	}
	@Lookup(columnAlias="cur", column="nome", alias="_curso")
	public String get_curso() {
		return _curso;
	}
	public void set_curso(String _curso) {
		this._curso = _curso;
	}
	// Uses the base course's nome_para_impressao column, not nome as the course lookup does.
	@Lookup(columnAlias="cb", column = "nome_para_impressao", alias="_cursoBase")
	public String get_cursoBase() {
		return _cursoBase;
	}
	public void set_cursoBase(String _cursoBase) {
		this._cursoBase = _cursoBase;
	}
	@Lookup(columnAlias="pl", column="descricao", alias="_periodoLetivo")
	public String get_periodoLetivo() {
		return _periodoLetivo;
	}
	public void set_periodoLetivo(String _periodoLetivo) {
		this._periodoLetivo = _periodoLetivo;
	}
	
	@Field("valor_encargo_parcelamento")
	public Double getValorEncargoParcelamento() {
		return valorEncargoParcelamento;
	}
	public void setValorEncargoParcelamento(Double valorEncargoParcelamento) {
		this.valorEncargoParcelamento = valorEncargoParcelamento;
	}
	// The transaction id is reached through tb_transacao_recebimento, not stored on the
	// installment row.
	@Lookup(columnAlias="t", column="id_transacao", alias="_idTransacao")
	public Integer get_idTransacao() {
		return _idTransacao;
	}
	public void set_idTransacao(Integer _idTransacao) {
		this._idTransacao = _idTransacao;
	}
	@Lookup(columnAlias="tpc", column="numero_comprovante", alias="_numeroComprovante")
	public String get_numeroComprovante() {
		return _numeroComprovante;
	}
	public void set_numeroComprovante(String _numeroComprovante) {
		this._numeroComprovante = _numeroComprovante;
	}
	
	@Lookup(columnAlias="tccg", column = "descricao", alias = "_gatewayDescricao")
	public String get_gatewayDescricao() {
		return _gatewayDescricao;
	}
	
	public void set_gatewayDescricao(String _gatewayDescricao) {
		this._gatewayDescricao = _gatewayDescricao;
	}
	
}

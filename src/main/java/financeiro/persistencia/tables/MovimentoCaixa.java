/*
 * Persistence bean for one cash movement in tb_movimento_caixa, tied to a bank account and
 * optionally to a transaction receipt, a transfer or a cheque. The default query inner-joins the
 * account and left-joins the receipt, its transaction, the payer's profile, the receipt type and
 * the creating user, so a loaded bean also carries lookup values such as the payer's and
 * operator's names. Insert, update and delete each check tb_caixa_conta first. toMovimento copies
 * the stored and looked-up values into a Movimentacao.
 */
package financeiro.persistencia.tables;

import financeiro.beansutils.Movimentacao;

import java.io.Serializable;
import java.sql.Date;
import java.sql.Timestamp;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.annotation.validate.ValidateDelete;
import swa.persistency.annotation.validate.ValidateInsert;
import swa.persistency.annotation.validate.ValidateItem;
import swa.persistency.annotation.validate.ValidateUpdate;
import swa.persistency.beans.Base;

@Table(value = "tb_movimento_caixa", generator = "gen_tb_movimento_caixa", excludeFields = "id_org")
@QueryDefault(
		alias = "mc", 
		from = " tb_movimento_caixa mc inner join tb_agencia_conta ac on ac.id_agencia_conta = mc.id_agencia_conta " +
				"left join tb_transacao_recebimento tr on tr.id_transacao_recebimento = mc.id_transacao_recebimento " +
				"left join tb_transacao t on t.id_transacao = tr.id_transacao " +
				"left join tb_perfil pf on pf.id_perfil = t.id_pagador " +
				"left join tb_tipo_recebimento ttr on ttr.id_tipo_recebimento = tr.id_tipo_recebimento " +
				"left join tb_usuario us_cad on (us_cad.id_usuario = mc.id_usuario_criacao) ", 
		where = " ac.id_agencia_conta = mc.id_agencia_conta ")
@ValidateInsert(itens = { @ValidateItem(query = "tb_caixa_conta c where date(c.data_fechamento) >= date(':dataHora') and c.id_agencia_conta = :idAgenciaConta ", message = "Não é possível realizar esta operação devido o caixa estar fechado.") })
@ValidateUpdate(itens = { @ValidateItem(query = "tb_caixa_conta c where date(c.data_fechamento) >= date(':dataHora') and c.id_agencia_conta = :idAgenciaConta ", message = "Não é possível realizar esta operação devido o caixa estar fechado.") })
@ValidateDelete(itens = { @ValidateItem(query = "tb_caixa_conta c where date(c.data_fechamento) >= date(':dataHora') and c.id_agencia_conta = :idAgenciaConta ", message = "Não é possível realizar esta operação devido o caixa estar fechado.") })
public class MovimentoCaixa extends Base implements Serializable, Cloneable
{
	private static final long serialVersionUID = 1L;
	private Integer idMovimentoCaixa;
	private Integer idCaixaConta;
	private Integer idAgenciaConta;
	@Deprecated
	private Integer idTipoRecebimento;
	private Timestamp dataHora;
	private Integer anoMovimento;
	private Integer mesMovimento;
	private Double valor;
	private String operacao;
	// Values written to the operacao column. The TRANSF_ pair is kept apart from plain CREDITO and
	// DEBITO.
	public static String CREDITO = "C";
	public static String DEBITO = "D";
	public static String TRANSF_CREDITO = "TC";
	public static String TRANSF_DEBITO = "TD";
	private String sigla;
	private String tipoPagto;
	private String descricao;
	private String status;
	private Integer fechado;
	private Integer idTransacaoRecebimento;
	private Integer idTransferencia;
	private Integer idCheque;
	private String _nome;
	private Date _dataVencimento;
	private Double _saldo;
	private String _tipo;
	private String _usuarioOperacao;
	
	// Builds the listing row for this movement. Entry and exit totals are set to null, a null
	// _saldo becomes 0, and the movement's own key becomes the Movimentacao code. Lookup fields
	// are copied as loaded, so they are null when the bean did not come through the default query.
	public Movimentacao toMovimento(){
		Movimentacao m = new Movimentacao();
		
		m.setIdAgenciaConta(getIdAgenciaConta());
		m.setDataHora(getDataHora());
		m.setDescricao(getDescricao());
		m.setValor(getValor());
		m.setValorEntradas(null);
		m.setValorSaidas(null);
		m.setIdTipoRecebimento(getIdTipoRecebimento());
		m.setTipo(get_tipo());
		m.setOperacao(getOperacao());
		m.setOperacaoSigla(getSigla());
		// Unboxing a null Double would throw, so a missing balance lookup is read as 0.
		m.setSaldo(get_saldo() == null ? 0D : get_saldo().doubleValue());
		m.setNome(get_nome());
		m.setCodigo(getIdMovimentoCaixa());
		m.setUsuarioOperacao(get_usuarioOperacao());
	
		return m;
	}
	
	@Field(value = "id_movimento_caixa", isPrimaryKey = true)
	public Integer getIdMovimentoCaixa()
	{
		return idMovimentoCaixa;
	}
	public void setIdMovimentoCaixa(Integer idMovimentoCaixa)
	{
		this.idMovimentoCaixa = idMovimentoCaixa;
	}
	
	@Field("id_caixa_conta")
	public Integer getIdCaixaConta()
	{
		return idCaixaConta;
	}
	public void setIdCaixaConta(Integer idCaixaConta)
	{
		this.idCaixaConta = idCaixaConta;
	}
	
	@Field("id_agencia_conta")
	public Integer getIdAgenciaConta()
	{
		return idAgenciaConta;
	}
	public void setIdAgenciaConta(Integer idAgenciaConta)
	{
		this.idAgenciaConta = idAgenciaConta;
	}

	@Field("data_hora")
	public Timestamp getDataHora()
	{
		return dataHora;
	}
	
	public void setDataHora(Timestamp dataHora)
	{
		this.dataHora = dataHora;
	}
	
	@Field("valor")
	public Double getValor()
	{
		return valor;
	}
	public void setValor(Double valor)
	{
		this.valor = valor;
	}

	@Field("operacao")
	public String getOperacao()
	{
		return operacao;
	}
	public void setOperacao(String operacao)
	{
		this.operacao = operacao;
	}

	@Field("sigla")
	public String getSigla()
	{
		return sigla;
	}
	public void setSigla(String sigla)
	{
		this.sigla = sigla;
	}
	
	@Field("tipo_pagto")
	public String getTipoPagto()
	{
		return tipoPagto;
	}
	public void setTipoPagto(String tipoPagto)
	{
		this.tipoPagto = tipoPagto;
	}
	
	@Field("descricao")
	public String getDescricao()
	{
		return descricao;
	}
	public void setDescricao(String descricao)
	{
		this.descricao = descricao;
	}

	@Field("status")
	public String getStatus()
	{
		return status;
	}
	
	public void setStatus(String status)
	{
		this.status = status;
	}

	@Field("fechado")
	public Integer getFechado()
	{
		return fechado;
	}
	public void setFechado(Integer fechado)
	{
		this.fechado = fechado;
	}

	@Field("id_transacao_recebimento")
	public Integer getIdTransacaoRecebimento()
	{
		return idTransacaoRecebimento;
	}
	
	public void setIdTransacaoRecebimento(Integer idTransacaoRecebimento)
	{
		this.idTransacaoRecebimento = idTransacaoRecebimento;
	}
	
	@Field("id_transferencia")
	public Integer getIdTransferencia() {
		return idTransferencia;
	}

	public void setIdTransferencia(Integer idTransferencia) {
		this.idTransferencia = idTransferencia;
	}
	
	@Field("id_cheque")
	public Integer getIdCheque() {
		return idCheque;
	}

	public void setIdCheque(Integer idCheque) {
		this.idCheque = idCheque;
	}
	
	// The payer's name, taken from the profile joined through the receipt's transaction. It is
	// null for a movement with no receipt.
	@Lookup(columnAlias = "pf", column = "nome", alias = "_nome")
	public String get_nome()
	{
		return _nome;
	}

	public void set_nome(String _nome)
	{
		this._nome = _nome;
	}
	
	@Lookup(columnAlias = "t", column = "data_vencimento", alias = "_dataVencimento")
	public Date get_dataVencimento()
	{
		return _dataVencimento;
	}

	public void set_dataVencimento(Date _dataVencimento)
	{
		this._dataVencimento = _dataVencimento;
	}

	@Lookup(columnAlias = "0", column = "0", alias = "_saldo")
	public Double get_saldo() {
		return _saldo;
	}

	public void set_saldo(Double _saldo) {
		this._saldo = _saldo;
	}
	
	@Deprecated
	@Field("id_tipo_recebimento")
	public Integer getIdTipoRecebimento() {
		return idTipoRecebimento;
	}

	@Deprecated
	public void setIdTipoRecebimento(Integer idTipoRecebimento) {
		this.idTipoRecebimento = idTipoRecebimento;
	}

	// If the framework joins columnAlias and column with a dot, as the other lookups' pairs
	// suggest, the two strings form one SQL expression. That expression gives the text
	// TRANSFERENCIA when mc.id_tipo_recebimento is negative and the receipt type's description
	// otherwise, so -1 yields TRANSFERENCIA.
	@Lookup(columnAlias = "if(mc", column = "id_tipo_recebimento < 0,'TRANSFERENCIA', ttr.descricao)", alias = "_tipo")
	public String get_tipo() {
		return _tipo;
	}

	public void set_tipo(String _tipo) {
		this._tipo = _tipo;
	}

	// Name of the user stored in id_usuario_criacao, reached through the us_cad join.
	@Lookup(columnAlias = "us_cad", column = "nome", alias = "_usuarioOperacao")
	public String get_usuarioOperacao() {
		return _usuarioOperacao;
	}

	public void set_usuarioOperacao(String _usuarioOperacao) {
		this._usuarioOperacao = _usuarioOperacao;
	}
	
	// Marked not updatable, so the year and month are written on insert and updates leave them as
	// they were.
	@Field(value = "ano_movimento", updatable = false)
	public Integer getAnoMovimento() {
		return anoMovimento;
	}

	public void setAnoMovimento(Integer anoMovimento) {
		this.anoMovimento = anoMovimento;
	}

	@Field(value = "mes_movimento", updatable = false)
	public Integer getMesMovimento() {
		return mesMovimento;
	}

	public void setMesMovimento(Integer mesMovimento) {
		this.mesMovimento = mesMovimento;
	}
	
	
}

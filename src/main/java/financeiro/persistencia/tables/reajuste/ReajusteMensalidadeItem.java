/*
 * Maps tb_reajuste_mensalidade_item, which records a valor_reajuste for one transaction item under
 * one row of tb_reajuste_mensalidade_transacao. The default query follows that link up to the
 * adjustment record and the transaction, so lookups can filter items by adjustment and by the
 * transaction's situacao and status without a separate query.
 */
package financeiro.persistencia.tables.reajuste;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.MatchMode;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * All three joins are inner: an item is returned only when its link row, the adjustment that row
 * points to and the transaction all exist.
 */
@Table(value = "tb_reajuste_mensalidade_item", generator = "gen_tb_reajuste_mensalidade_item", excludeFields = "")
@QueryDefault(alias = "rmi", from = 
	" tb_reajuste_mensalidade_item rmi " +
	"\tjoin tb_reajuste_mensalidade_transacao rmt on (rmt.id_reajuste_mensalidade_transacao = rmi.id_reajuste_mensalidade_transacao) " +
	"\tjoin tb_reajuste_mensalidade rm on (rm.id_reajuste_mensalidade = rmt.id_reajuste_mensalidade) " +
	"\tjoin tb_transacao t on (t.id_transacao = rmt.id_transacao) ", where="1=1")
public class ReajusteMensalidadeItem extends Base {
	
	private Integer idReajusteMensalidadeItem;
	private Integer idReajusteMensalidadeTransacao;
	/**
	 * Stored as a plain id; the transaction item table is not joined, so no data about that item
	 * is available here.
	 */
	private Integer idTransacaoItem;
	private Double valorReajuste;
	
	private Integer _idReajusteMensalidade;
	private Integer _idTransacao;
	private String _transacaoSituacao;
	private String _transacaoStatus;
	
	@Field(value = "id_reajuste_mensalidade_item", isPrimaryKey = true)
	public Integer getIdReajusteMensalidadeItem() {
		return idReajusteMensalidadeItem;
	}
	public void setIdReajusteMensalidadeItem(Integer idReajusteMensalidadeItem) {
		this.idReajusteMensalidadeItem = idReajusteMensalidadeItem;
	}
	
	@Field(value = "id_reajuste_mensalidade_transacao")
	public Integer getIdReajusteMensalidadeTransacao() {
		return idReajusteMensalidadeTransacao;
	}
	public void setIdReajusteMensalidadeTransacao(Integer idReajusteMensalidadeTransacao) {
		this.idReajusteMensalidadeTransacao = idReajusteMensalidadeTransacao;
	}
	
	@Field(value = "id_transacao_item")
	public Integer getIdTransacaoItem() {
		return idTransacaoItem;
	}
	public void setIdTransacaoItem(Integer idTransacaoItem) {
		this.idTransacaoItem = idTransacaoItem;
	}
	
	/**
	 * Amount for this single transaction item; the link row in tb_reajuste_mensalidade_transacao
	 * has a valor_reajuste column of its own.
	 */
	@Field(value = "valor_reajuste")
	public Double getValorReajuste() {
		return valorReajuste;
	}
	public void setValorReajuste(Double valorReajuste) {
		this.valorReajuste = valorReajuste;
	}
	
	/**
	 * Taken from the link row rmt, one step up, since this table holds no adjustment id of its
	 * own.
	 */
	@Lookup(columnAlias = "rmt", column = "id_reajuste_mensalidade", alias = "_idReajusteMensalidade")
	public Integer get_idReajusteMensalidade() {
		return _idReajusteMensalidade;
	}
	public void set_idReajusteMensalidade(Integer _idReajusteMensalidade) {
		this._idReajusteMensalidade = _idReajusteMensalidade;
	}
	
	@Lookup(columnAlias = "rmt", column = "id_transacao", alias = "_idTransacao")
	public Integer get_idTransacao() {
		return _idTransacao;
	}
	public void set_idTransacao(Integer _idTransacao) {
		this._idTransacao = _idTransacao;
	}
	
	/**
	 * Both transaction lookups use MatchMode.EXACT, while the two id lookups above keep the
	 * default.
	 */
	@Lookup(columnAlias = "t", column = "situacao", alias = "_transacaoSituacao", matchMode = MatchMode.EXACT)
	public String get_transacaoSituacao() {
		return _transacaoSituacao;
	}
	public void set_transacaoSituacao(String _transacaoSituacao) {
		this._transacaoSituacao = _transacaoSituacao;
	}
	
	@Lookup(columnAlias = "t", column = "status", alias = "_transacaoStatus", matchMode = MatchMode.EXACT)
	public String get_transacaoStatus() {
		return _transacaoStatus;
	}
	public void set_transacaoStatus(String _transacaoStatus) {
		this._transacaoStatus = _transacaoStatus;
	}
}

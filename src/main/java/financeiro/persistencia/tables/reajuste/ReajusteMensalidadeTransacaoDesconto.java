/*
 * Bean for one row of tb_reajuste_mensalidade_transacao_desconto, which ties a discount
 * transaction id and a readjustment amount to a readjustment transaction through
 * id_reajuste_mensalidade_transacao. Stored columns are declared by @Field on the getters, with
 * id_reajuste_mensalidade_transacao_desconto as primary key. The default query joins each row up
 * to its readjustment transaction, readjustment and transaction, and the lookup on get_idTransacao
 * reads the transaction id from that join.
 */
package financeiro.persistencia.tables.reajuste;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * Every join in the default query is inner, so a discount row whose readjustment transaction,
 * readjustment or transaction is absent is left out of the results; the where clause 1=1 filters
 * nothing.
 */
@Table( value = "tb_reajuste_mensalidade_transacao_desconto", generator = "gen_tb_reajuste_mensalidade_transacao_desconto", excludeFields = "")
@QueryDefault(
	alias = "rmtd",
	from = 	" tb_reajuste_mensalidade_transacao_desconto rmtd " +
			"	join tb_reajuste_mensalidade_transacao rmt on (rmt.id_reajuste_mensalidade_transacao = rmtd.id_reajuste_mensalidade_transacao) " +
			"	join tb_reajuste_mensalidade rm on (rm.id_reajuste_mensalidade = rmt.id_reajuste_mensalidade) " +
			"	join tb_transacao t on (t.id_transacao = rmt.id_transacao) ",
	where = "1=1"
)
public class ReajusteMensalidadeTransacaoDesconto extends Base {
	
	private Integer idReajusteMensalidadeTransacaoDesconto;
	private Integer idReajusteMensalidadeTransacao;
	private Integer idTransacaoDesconto;
	private Double valorReajuste;

	/**
	 * Not a column of this table: it is read from rmt.id_transacao of the joined readjustment
	 * transaction, so it stays null unless set by hand or read through that query.
	 */
	private Integer _idTransacao;

	@Field(value = "id_reajuste_mensalidade_transacao_desconto", isPrimaryKey = true)
	public Integer getIdReajusteMensalidadeTransacaoDesconto() {
		return idReajusteMensalidadeTransacaoDesconto;
	}

	public void setIdReajusteMensalidadeTransacaoDesconto(
			Integer idReajusteMensalidadeTransacaoDesconto) {
		this.idReajusteMensalidadeTransacaoDesconto = idReajusteMensalidadeTransacaoDesconto;
	}

	@Field("id_reajuste_mensalidade_transacao")
	public Integer getIdReajusteMensalidadeTransacao() {
		return idReajusteMensalidadeTransacao;
	}

	public void setIdReajusteMensalidadeTransacao(
			Integer idReajusteMensalidadeTransacao) {
		this.idReajusteMensalidadeTransacao = idReajusteMensalidadeTransacao;
	}

	@Field("id_transacao_desconto")
	public Integer getIdTransacaoDesconto() {
		return idTransacaoDesconto;
	}

	public void setIdTransacaoDesconto(Integer idTransacaoDesconto) {
		this.idTransacaoDesconto = idTransacaoDesconto;
	}

	@Field("valor_reajuste")
	public Double getValorReajuste() {
		return valorReajuste;
	}

	public void setValorReajuste(Double valorReajuste) {
		this.valorReajuste = valorReajuste;
	}

	@Lookup(columnAlias = "rmt", column="id_transacao", alias="_idTransacao")
	public Integer get_idTransacao() {
		return _idTransacao;
	}

	public void set_idTransacao(Integer _idTransacao) {
		this._idTransacao = _idTransacao;
	}
}

/*
 * Links a card payment to the installment transactions it pays, through
 * tb_pagamento_cartao_transacao. Its own columns are the row id, the payment id and the
 * transaction id. The default query joins the payment (pag), the transaction (t) and the payer's
 * profile (p, matched on t.id_pagador). The underscore properties pull read-only values from those
 * aliases. Two status values come back: _statusPagamento from the payment and _statusTransacao
 * from the transaction. Renaming an alias in the from clause breaks every @Lookup that uses it.
 */
package financeiro.persistencia.tables.cartao;

import java.sql.Date;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.MatchMode;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

@Table(value="tb_pagamento_cartao_transacao", generator="gen_tb_pagamento_cartao_transacao", excludeFields  = "")
@QueryDefault(alias="pct",
    from="tb_pagamento_cartao_transacao pct "
     + "inner join tb_pagamento_cartao pag "
     + "on pag.id_pagamento_cartao = pct.id_pagamento_cartao "
     + "inner join tb_transacao t "
     + "on t.id_transacao = pct.id_transacao "
     + "inner join tb_perfil p "
     + "on p.id_perfil = t.id_pagador",
    where=" pag.id_pagamento_cartao = pct.id_pagamento_cartao ")
public class PagamentoCartaoTransacao extends Base  { 

    private Integer idPagamentoCartaoTransacao;
    private Integer idPagamentoCartao;
    private Integer idTransacao;
    /**
     * Status of the whole card payment (pag.status), shared by every transaction row of that
     * payment.
     */
    private String _statusPagamento;
    /**
     * Installment number from t.numero_parcela, held as a String, not as a number.
     */
    private String _parcela;
    private Date _dataVencimento;
    private Double _valor;
    /**
     * The transaction's situacao column, a separate field from its status column mapped in
     * _statusTransacao.
     */
    private String _situacao;
    private String _statusTransacao;
    /**
     * Payment date comes from the card payment (pag), not from the transaction, so all rows of one
     * payment carry the same date.
     */
    private Date _dataPagamento;
    /**
     * Same value as the joined p.id_perfil, because the join matches p.id_perfil to t.id_pagador.
     */
    private Integer _idPagador;
    /**
     * Together with _idReferencia it identifies what the transaction refers to; see the
     * MatchMode.EXACT on its getter.
     */
    private String _tipoReferencia;
    private Integer _idReferencia;
    private String _nomePagadorTransacao;
    
    @Field(value="id_pagamento_cartao_transacao", isPrimaryKey=true)
    public Integer getIdPagamentoCartaoTransacao() {
        return this.idPagamentoCartaoTransacao;
    }
    public void setIdPagamentoCartaoTransacao(Integer idPagamentoCartaoTransacao) {
        this.idPagamentoCartaoTransacao = idPagamentoCartaoTransacao;
    }
    
    @Field(value="id_pagamento_cartao")
    public Integer getIdPagamentoCartao() {
		return idPagamentoCartao;
	}
	public void setIdPagamentoCartao(Integer idPagamentoCartao) {
		this.idPagamentoCartao = idPagamentoCartao;
	}
	
	@Field(value="id_transacao")
	public Integer getIdTransacao() {
		return idTransacao;
	}
	public void setIdTransacao(Integer idTransacao) {
		this.idTransacao = idTransacao;
	}
	
	@Lookup(columnAlias = "pag", column="status", alias = "_statusPagamento")
	public String get_statusPagamento() {
		return _statusPagamento;
	}
	public void set_statusPagamento(String statusPagamento) {
		this._statusPagamento = statusPagamento;
	}
	
	@Lookup(columnAlias= "t", column="numero_parcela", alias="_parcela")
	public String get_parcela() {
		return _parcela;
	}
	public void set_parcela(String parcela) {
		this._parcela = parcela;
	}
	
	@Lookup(columnAlias= "t", column="data_vencimento", alias= "_dataVencimento")
	public Date get_dataVencimento() {
		return _dataVencimento;
	}
	public void set_dataVencimento(Date dataVencimento) {
		this._dataVencimento = dataVencimento;
	}
	
	@Lookup(columnAlias="t", column="valor", alias="_valor")
	public Double get_valor() {
		return _valor;
	}
	public void set_valor(Double valor) {
		this._valor = valor;
	}
	
	@Lookup(columnAlias="t", column="situacao", alias="_situacao")
	public String get_situacao() {
		return _situacao;
	}
	public void set_situacao(String situacao) {
		this._situacao = situacao;
	}
	
	@Lookup(columnAlias="t", column="id_pagador", alias="_idPagador")
	public Integer get_idPagador() {
		return _idPagador;
	}
	public void set_idPagador(Integer idPagador) {
		this._idPagador = idPagador;
	}
	
	@Lookup(columnAlias="t", column="id_referencia", alias="_idReferencia")
	public Integer get_idReferencia() {
		return _idReferencia;
	}
	public void set_idReferencia(Integer idReferencia) {
		this._idReferencia = idReferencia;
	}
	
	/**
	 * The only lookup in this class given MatchMode.EXACT; the others keep the annotation's
	 * default match mode.
	 */
	@Lookup(columnAlias="t", column="tipo_referencia", alias="_tipoReferencia", matchMode = MatchMode.EXACT)
	public String get_tipoReferencia() {
		return _tipoReferencia;
	}
	public void set_tipoReferencia(String tipoReferencia) {
		this._tipoReferencia = tipoReferencia;
	}
	
	@Lookup(columnAlias="pag", column="data_pagamento", alias="_dataPagamento")
	public Date get_dataPagamento() {
		return _dataPagamento;
	}
	public void set_dataPagamento(Date dataPagamento) {
		this._dataPagamento = dataPagamento;
	}
	
	/**
	 * Name of the payer's profile, reached through the join on t.id_pagador.
	 */
	@Lookup(columnAlias="p", column="nome", alias="_nomePagadorTransacao")
	public String get_nomePagadorTransacao() {
		return _nomePagadorTransacao;
	}
	public void set_nomePagadorTransacao(String nomePagadorTransacao) {
		this._nomePagadorTransacao = nomePagadorTransacao;
	}
	
	 @Lookup(columnAlias="t", column="status", alias="_statusTransacao")
	 public String get_statusTransacao() {
		 return _statusTransacao;
	 }
	 public void set_statusTransacao(String statusTransacao) {
		 this._statusTransacao = statusTransacao;
	 }
  
}

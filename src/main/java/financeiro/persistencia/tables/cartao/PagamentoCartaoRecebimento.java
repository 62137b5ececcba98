/*
 * Links a card payment to a receipt transaction through tb_pagamento_cartao_recebimento. Only the
 * key columns are its own fields. The default query inner-joins the payment, the receipt
 * transaction, its account and its receipt type, so a row whose related rows are missing from any
 * of those tables drops out of the query. The underscore-prefixed properties are read-only extras:
 * each @Lookup points at a column under an alias defined in that join (tr, ac, tp). Changing an
 * alias in the from clause therefore means changing the matching @Lookup too.
 */
package financeiro.persistencia.tables.cartao;

import java.io.Serializable;
import java.sql.Date;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

@Table(value="tb_pagamento_cartao_recebimento", generator="gen_tb_pagamento_cartao_recebimento", excludeFields  = "")
@QueryDefault(alias="pcr",
    from="tb_pagamento_cartao_recebimento pcr "
       + "inner join tb_pagamento_cartao pag "
       + "on pag.id_pagamento_cartao = pcr.id_pagamento_cartao "
       + "inner join tb_transacao_recebimento tr "
       + "on tr.id_transacao_recebimento = pcr.id_transacao_recebimento "
       + "inner join tb_agencia_conta ac "
       + "on ac.id_agencia_conta = tr.id_agencia_conta "
       + "inner join tb_tipo_recebimento tp "
       + "on tp.id_tipo_recebimento = tr.id_tipo_recebimento ",
    where=" pag.id_pagamento_cartao = pcr.id_pagamento_cartao ")
public class PagamentoCartaoRecebimento extends Base implements Serializable  { 

    private Integer idPagamentoCartaoRecebimento;
    private Integer idPagamentoCartao;
    private Integer idTransacaoRecebimento;
    /**
     * Receipt date taken from tr.data_recebimento, not stored in this table.
     */
    private Date _dataRecebimento;
    /**
     * Amount actually received, from tr.valor_recebido; it belongs to the receipt transaction, not
     * to the card payment.
     */
    private Double _valorRecebido;
    /**
     * Name of the bank account the receipt went to, reached via tr.id_agencia_conta to ac.nome.
     */
    private String _conta;
    /**
     * Description of the receipt type, from tp.descricao.
     */
    private String _tipoRecebimento;
    /**
     * Status of the receipt transaction (tr.status), not of the card payment.
     */
    private String _status;
 
    @Field(value="id_pagamento_cartao_recebimento", isPrimaryKey=true)
    public Integer getIdPagamentoCartaoRecebimento() {
        return this.idPagamentoCartaoRecebimento;
    }
    public void setIdPagamentoCartaoRecebimento(Integer idPagamentoCartaoRecebimento) {
        this.idPagamentoCartaoRecebimento = idPagamentoCartaoRecebimento;
    }
    
    
    @Field(value="id_transacao_recebimento")
    public Integer getIdTransacaoRecebimento() {
        return this.idTransacaoRecebimento;
    }
    public void setIdTransacaoRecebimento(Integer idTransacaoRecebimento) {
        this.idTransacaoRecebimento = idTransacaoRecebimento;
    }
    
    @Field(value= "id_pagamento_cartao")
    public Integer getIdPagamentoCartao() {
		return idPagamentoCartao;
	}
	public void setIdPagamentoCartao(Integer idPagamentoCartao) {
		this.idPagamentoCartao = idPagamentoCartao;
	}
	
	@Lookup(columnAlias="tr", column="data_recebimento", alias="_dataRecebimento")
	public Date get_dataRecebimento() {
		return _dataRecebimento;
	}
	public void set_dataRecebimento(Date _dataRecebimento) {
		this._dataRecebimento = _dataRecebimento;
	}
	
	@Lookup(columnAlias="tr", column="valor_recebido", alias="_valorRecebido")
	public Double get_valorRecebido() {
		return _valorRecebido;
	}
	public void set_valorRecebido(Double _valorRecebido) {
		this._valorRecebido = _valorRecebido;
	}
	
	@Lookup(columnAlias="ac", column="nome", alias="_conta")
	public String get_conta() {
		return _conta;
	}
	public void set_conta(String _conta) {
		this._conta = _conta;
	}
	
	@Lookup(columnAlias="tp", column="descricao", alias="_tipoRecebimento")
	public String get_tipoRecebimento() {
		return _tipoRecebimento;
	}
	public void set_tipoRecebimento(String _tipoRecebimento) {
		this._tipoRecebimento = _tipoRecebimento;
	}
	
	@Lookup(columnAlias="tr", column="status", alias="_status")
	public String get_status() {
		return _status;
	}
	public void set_status(String _status) {
		this._status = _status;
	}
	  
}

/*
 * Records a failed card payment attempt against tb_erro_registro_pagamento_cartao, keyed by its
 * own id and linked to the payment through idPagamentoCartao. It keeps the tid, gateway name,
 * numeric error code and returned error text. The default query reads only this table, and its " 1
 * = 1 " where clause adds no filter.
 */
package financeiro.persistencia.tables.cartao;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

@Table(value="tb_erro_registro_pagamento_cartao", generator="gen_tb_erro_registro_pagamento_cartao", excludeFields  = "")
@QueryDefault(alias="erpc",
    from="tb_erro_registro_pagamento_cartao erpc ",
    where=" 1 = 1 ")
public class ErroRegistroPagamentoCartao extends Base { 

    private Integer idErroRegistroPagamentoCartao;
    /**
     * Link to tb_pagamento_cartao, the same column the other card payment entities in this package
     * use.
     */
    private Integer idPagamentoCartao;
    private String tid;
    private String gateway;
    /**
     * Error code kept as an Integer, separate from the free text in retornoErro.
     */
    private Integer codigoErro;
    private String retornoErro;
 
    @Field(value="id_erro_registro_pagamento_cartao", isPrimaryKey=true)
    public Integer getIdErroRegistroPagamentoCartao() {
        return this.idErroRegistroPagamentoCartao;
    }
    public void setIdErroRegistroPagamentoCartao(Integer idErroRegistroPagamentoCartao) {
        this.idErroRegistroPagamentoCartao = idErroRegistroPagamentoCartao;
    }
    @Field(value="id_pagamento_cartao")
    public Integer getIdPagamentoCartao() {
        return this.idPagamentoCartao;
    }
    public void setIdPagamentoCartao(Integer idPagamentoCartao) {
        this.idPagamentoCartao = idPagamentoCartao;
    }
    @Field(value="tid")
    public String getTid() {
        return this.tid;
    }
    public void setTid(String tid) {
        this.tid = tid;
    }
    @Field(value="gateway")
    public String getGateway() {
        return this.gateway;
    }
    public void setGateway(String gateway) {
        this.gateway = gateway;
    }
    @Field(value="codigo_erro")
    public Integer getCodigoErro() {
        return this.codigoErro;
    }
    public void setCodigoErro(Integer codigoErro) {
        this.codigoErro = codigoErro;
    }
    @Field(value="retorno_erro")
    public String getRetornoErro() {
        return this.retornoErro;
    }
    public void setRetornoErro(String retornoErro) {
        this.retornoErro = retornoErro;
    }
  
}

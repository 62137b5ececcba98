/*
 * Links a service to a payment form it accepts, one row per pair in tb_servico_forma_pagamento.
 * The default query lists the three tables in its from clause and joins them in its where clause,
 * so a link appears only when both its service and its payment form exist. The lookups then copy
 * the service description, the payment form description and that form's
 * permite_alterar_data_primeira_parcela flag onto the bean.
 */
package financeiro.persistencia.tables;

import java.io.Serializable;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

@Table(value = "tb_servico_forma_pagamento", generator = "gen_tb_servico_forma_pagamento", excludeFields = {""})
@QueryDefault(alias = "sfp", from = " tb_servico_forma_pagamento sfp, "
        + " tb_servico s, "
        + " tb_forma_pagamento fp ", where = " sfp.id_servico = s.id_servico "
        + " and sfp.id_forma_pagamento = fp.id_forma_pagamento ")
public class ServicoFormaPagamento extends Base implements Serializable {

    private Integer idServicoFormaPagamento;
    private Integer idServico;
    private Integer idFormaPagamento;
    private String _servico;
    private String _formaPagamento;
    // An Integer flag copied from the fp row by the lookup. It belongs to the payment form, so
    // every link to the same form carries the same value.
    private Integer _permiteAlterarDataPrimeiraParcela;

    @Field(value = "id_servico_forma_pagamento", isPrimaryKey = true)
    public Integer getIdServicoFormaPagamento() {
        return idServicoFormaPagamento;
    }

    public void setIdServicoFormaPagamento(Integer idServicoFormaPagamento) {
        this.idServicoFormaPagamento = idServicoFormaPagamento;
    }

    @Field(value = "id_servico")
    public Integer getIdServico() {
        return idServico;
    }

    public void setIdServico(Integer idServico) {
        this.idServico = idServico;
    }

    @Field(value = "id_forma_pagamento")
    public Integer getIdFormaPagamento() {
        return idFormaPagamento;
    }

    public void setIdFormaPagamento(Integer idFormaPagamento) {
        this.idFormaPagamento = idFormaPagamento;
    }

    @Lookup(columnAlias = "s", column = "descricao", alias = "_servico")
    public String get_servico() {
        return _servico;
    }

    public void set_servico(String _servico) {
        this._servico = _servico;
    }

    @Lookup(columnAlias = "fp", column = "descricao", alias = "_formaPagamento")
    public String get_formaPagamento() {
        return _formaPagamento;
    }

    public void set_formaPagamento(String _formaPagamento) {
        this._formaPagamento = _formaPagamento;
    }

    @Lookup(columnAlias = "fp", column = "permite_alterar_data_primeira_parcela", alias = "_permiteAlterarDataPrimeiraParcela")
    public Integer get_permiteAlterarDataPrimeiraParcela() {
        return _permiteAlterarDataPrimeiraParcela;
    }

    public void set_permiteAlterarDataPrimeiraParcela(Integer _permiteAlterarDataPrimeiraParcela) {
        this._permiteAlterarDataPrimeiraParcela = _permiteAlterarDataPrimeiraParcela;
    }
}

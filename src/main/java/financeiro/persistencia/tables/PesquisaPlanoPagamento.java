/*
 * Maps the payment-plan table for searches, reusing PlanoPagamento's columns and adding the first
 * and last installment due dates. Both dates are read-only lookups computed per plan by subqueries
 * on tb_plano_pagamento_parcela, so they need no stored column and have no @Field.
 */
package financeiro.persistencia.tables;

import java.io.Serializable;
import java.sql.Date;

import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.annotation.validate.ValidateDelete;
import swa.persistency.annotation.validate.ValidateItem;

/**
 * The default query aliases the plan table as pp, which the lookup subqueries below refer to. A
 * delete is gated by three checks, on linked services, discounts and installments, each filtered
 * by the plan id.
 */
@Table(value = "tb_plano_pagamento",
        generator = "gen_tb_plano_pagamento",
        excludeFields = "")
@QueryDefault(alias = "pp",
        from = "tb_plano_pagamento pp ",
        where = "1=1")
@ValidateDelete(
        itens = {@ValidateItem(query = " tb_plano_pagamento_servico pps where  pps.id_plano_pagamento = ':idPlanoPagamento' ",
        message = "Este Plano de Pagamento possui serviços associados e não pode ser remmovido!"), 
        @ValidateItem(query = " tb_plano_pagamento_desconto pps where  pps.id_plano_pagamento = ':idPlanoPagamento' ",
        message = "Este Plano de Pagamento possui descontos associados e não pode ser remmovido!"),
        @ValidateItem(query = " tb_plano_pagamento_parcela pps where  pps.id_plano_pagamento = ':idPlanoPagamento' ",
        message = "Este Plano de Pagamento possui parcelas e não pode ser remmovido!")})
public class PesquisaPlanoPagamento extends PlanoPagamento implements Serializable {

    private Date _primeiroVencimento;
    private Date _ultimoVencimento;

    // The subquery is split across columnAlias and column, so that written as alias.column it
    // reads "(select ppp.data_vencimento ... ORDER BY ppp.data_vencimento ASC LIMIT 1)". That is
    // the earliest due date, and SQL yields null for a plan with no installments.
    @Lookup(columnAlias = "(select  ppp",
            column = "data_vencimento _primeiroVencimento "
            + "from  tb_plano_pagamento_parcela ppp "
            + "where ppp.id_plano_pagamento = pp.id_plano_pagamento "
            + "ORDER BY ppp.data_vencimento ASC LIMIT 1 )",
            alias = "_primeiroVencimento")
    public Date get_primeiroVencimento() {
        return _primeiroVencimento;
    }

    public void set_primeiroVencimento(Date _primeiroVencimento) {
        this._primeiroVencimento = _primeiroVencimento;
    }

    // Same split subquery as the first due date, but ordered DESC, so it returns the latest due
    // date. The tab in the string only separates the alias from "from".
    @Lookup(columnAlias = "(select  ppp",
            column = "data_vencimento _ultimoVencimento\t"
            + "from  tb_plano_pagamento_parcela ppp "
            + "where  ppp.id_plano_pagamento = pp.id_plano_pagamento "
            + "ORDER BY  ppp.data_vencimento DESC "
            + "LIMIT 1 )",
            alias = "_ultimoVencimento")
    public Date get_ultimoVencimento() {
        return _ultimoVencimento;
    }

    public void set_ultimoVencimento(Date _ultimoVencimento) {
        this._ultimoVencimento = _ultimoVencimento;
    }

}

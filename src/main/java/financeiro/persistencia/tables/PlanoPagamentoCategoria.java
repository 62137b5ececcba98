/*
 * Maps tb_plano_pagamento_categoria, a category with only an id and a description, onto a bean
 * using the same swa.persistency annotations as the payment plan.
 */
package financeiro.persistencia.tables;

import java.io.Serializable;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.annotation.validate.ValidateDelete;
import swa.persistency.annotation.validate.ValidateItem;
import swa.persistency.beans.Base;

/**
 * Deletion is checked against tb_plano_pagamento rows whose id_plano_pagamento_categoria matches
 * the :idPlanoPagamentoCategoria placeholder, which is named after the key property below.
 */
@Table(value = "tb_plano_pagamento_categoria", generator="gen_tb_plano_pagamento_categoria", excludeFields="")
@QueryDefault(alias="cat", from="tb_plano_pagamento_categoria cat ", where="1=1")
@ValidateDelete(itens={
		@ValidateItem(query = " tb_plano_pagamento pp where  pp.id_plano_pagamento_categoria = ':idPlanoPagamentoCategoria' ", message="Esta Categoria possui planos de pagamento associados e não pode ser removida")
})
public class PlanoPagamentoCategoria extends Base implements Serializable{
	private Integer idPlanoPagamentoCategoria;
	private String descricao;
	
	@Field(value = "id_plano_pagamento_categoria", isPrimaryKey=true)
	public Integer getIdPlanoPagamentoCategoria() {
		return idPlanoPagamentoCategoria;
	}
	public void setIdPlanoPagamentoCategoria(Integer idPlanoPagamentoCategoria) {
		this.idPlanoPagamentoCategoria = idPlanoPagamentoCategoria;
	}
	
	// No column name is given for descricao here.
	@Field
	public String getDescricao() {
		return descricao;
	}
	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}
}

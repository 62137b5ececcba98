/*
 * Persistence bean keyed by the boleto gateway id, holding one numero_pedido value for each
 * gateway, so each gateway has at most one row.
 */
package financeiro.persistencia.tables;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

@Table(value = "tb_pjbank_sequencia_numero_pedido", generator = "gen_tb_pjbank_sequencia_numero_pedido", excludeFields="id_org")
@QueryDefault(alias = "psn", from = " tb_pjbank_sequencia_numero_pedido psn ", where =" 1=1 ")
public class PJBankSequenciaNumeroPedido extends Base {
	private Integer idBoletoGateway;
	private Integer numeroPedido;

	/**
	 * The gateway id is itself the primary key, so this table has no separate key of its own.
	 */
	@Field(value = "id_boleto_gateway", isPrimaryKey = true)
	public Integer getIdBoletoGateway() {
		return this.idBoletoGateway;
	}

	public void setIdBoletoGateway(Integer idBoletoGateway) {
		this.idBoletoGateway = idBoletoGateway;
	}

	@Field(value = "numero_pedido")
	public Integer getNumeroPedido() {
		return this.numeroPedido;
	}

	public void setNumeroPedido(Integer numeroPedido) {
		this.numeroPedido = numeroPedido;
	}
}

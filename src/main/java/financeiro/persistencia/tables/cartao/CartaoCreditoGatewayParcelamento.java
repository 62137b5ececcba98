/*
 * Maps a row of tb_cartao_credito_gateway_parcelamento, which holds an installment range from
 * minimoParcelas to maximoParcelas with a juros value for one gateway and one origem. Inserts and
 * updates each run a validation query that reports the message when an ATIVO row with the same
 * origem and gateway has a range overlapping the new one. The update query also leaves out the row
 * being edited, so saving a row with its own unchanged range passes.
 */
package financeiro.persistencia.tables.cartao;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.MatchMode;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.annotation.validate.ValidateInsert;
import swa.persistency.annotation.validate.ValidateItem;
import swa.persistency.annotation.validate.ValidateUpdate;
import swa.persistency.beans.Base;

/**
 * The four BETWEEN tests in the validations below catch every overlap of inclusive ranges. Take an
 * active row of 4 to 6: a new range of 1 to 5 hits through its maximum, 5 to 9 through its
 * minimum, and 2 to 10 through the stored row's bounds falling inside it. A new range of 7 to 9
 * hits none of the tests and passes.
 */
@Table(value = "tb_cartao_credito_gateway_parcelamento", generator = "gen_tb_cartao_credito_gateway_parcelamento", excludeFields = { "id_org" })
@QueryDefault(alias = "ccgp", from = "tb_cartao_credito_gateway_parcelamento ccgp ", where = "1=1")

//Verifica se já existe um intervalo de parcelamento ativo sobreposto para a mesma origem e o mesmo gateway.
@ValidateInsert(itens = {
		@ValidateItem(query = " tb_cartao_credito_gateway_parcelamento x where x.status = 'ATIVO' and x.origem = ':origem' and x.id_cartao_credito_gateway =':idCartaoCreditoGateway' "
				+ "	and ( " + "	( ':minimoParcelas' between x.minimo_parcelas and x.maximo_parcelas )  " + "	or  "
				+ "	( ':maximoParcelas' between x.minimo_parcelas and x.maximo_parcelas )  " + "	OR  "
				+ "	(x.minimo_parcelas BETWEEN ':minimoParcelas' AND ':maximoParcelas')    " + "	OR "
				+ "		(x.maximo_parcelas BETWEEN ':minimoParcelas' AND ':maximoParcelas')  ) ", message = "Já existe outro parcelamento para esta origem de transação") })

//Verifica se já existe outro intervalo de parcelamento ativo sobreposto para a mesma origem e o mesmo gateway.
@ValidateUpdate(itens = {
		@ValidateItem(query = " tb_cartao_credito_gateway_parcelamento x where x.status = 'ATIVO' and x.origem = ':origem' and x.id_cartao_credito_gateway =':idCartaoCreditoGateway' "
				+ "	and ( " + "	( ':minimoParcelas' between x.minimo_parcelas and x.maximo_parcelas )  " + "	or  "
				+ "	( ':maximoParcelas' between x.minimo_parcelas and x.maximo_parcelas )  " + "	OR  "
				+ "	(x.minimo_parcelas BETWEEN ':minimoParcelas' AND ':maximoParcelas')    " + "	OR "
				+ "		(x.maximo_parcelas BETWEEN ':minimoParcelas' AND ':maximoParcelas')  ) "
				+ "	and x.id_cartao_credito_gateway_parcelamento <> ':idCartaoCreditoGatewayParcelamento' ", message = "Já existe outro parcelamento para esta origem de transação") })

public class CartaoCreditoGatewayParcelamento extends Base {
	// cartao_credito_gateway_parcelamento
	private Integer idCartaoCreditoGatewayParcelamento;
	// Not updatable, so a range stays with the gateway it was inserted for; the overlap check
	// scopes by this id.
	private Integer idCartaoCreditoGateway;
	// Both bounds are treated as inclusive in the overlap check, so ranges 1 to 3 and 3 to 6
	// collide.
	private Integer minimoParcelas;
	private Integer maximoParcelas;
	// Exact-match column that, together with the gateway id, scopes the overlap check; ranges
	// under different origens never conflict.
	private String origem;
	private Double juros;
	// Only rows whose status is exactly ATIVO take part in the overlap check, so rows with any
	// other status never block an insert or update.
	private String status;

	@Field(value = "id_cartao_credito_gateway_parcelamento", isPrimaryKey = true)
	public Integer getIdCartaoCreditoGatewayParcelamento() {
		return idCartaoCreditoGatewayParcelamento;
	}

	public void setIdCartaoCreditoGatewayParcelamento(Integer idCartaoCreditoGatewayParcelamento) {
		this.idCartaoCreditoGatewayParcelamento = idCartaoCreditoGatewayParcelamento;
	}

	@Field(value = "id_cartao_credito_gateway", updatable = false)
	public Integer getIdCartaoCreditoGateway() {
		return idCartaoCreditoGateway;
	}

	public void setIdCartaoCreditoGateway(Integer idCartaoCreditoGateway) {
		this.idCartaoCreditoGateway = idCartaoCreditoGateway;
	}

	@Field(value = "minimo_parcelas")
	public Integer getMinimoParcelas() {
		return minimoParcelas;
	}

	public void setMinimoParcelas(Integer minimoParcelas) {
		this.minimoParcelas = minimoParcelas;
	}

	@Field(value = "maximo_parcelas")
	public Integer getMaximoParcelas() {
		return maximoParcelas;
	}

	public void setMaximoParcelas(Integer maximoParcelas) {
		this.maximoParcelas = maximoParcelas;
	}

	@Field(value = "origem", matchMode = MatchMode.EXACT)
	public String getOrigem() {
		return origem;
	}

	public void setOrigem(String origem) {
		this.origem = origem;
	}

	@Field(value = "juros")
	public Double getJuros() {
		return juros;
	}

	public void setJuros(Double juros) {
		this.juros = juros;
	}

	@Field(value = "status", matchMode = MatchMode.EXACT)
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}

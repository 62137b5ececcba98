package financeiro.webservice.asaas.cobranca;

import java.io.Serializable;

/**
 * Desconto da cobrança: valor (FIXED ou PERCENTAGE) concedido até dueDateLimitDays dias antes do vencimento.
 */
public class AsaasCobrancaDiscount implements Serializable {

	private Double value;
	private Integer dueDateLimitDays;
	private String type;

	public Double getValue() {
		return value;
	}

	public void setValue(Double value) {
		this.value = value;
	}

	public Integer getDueDateLimitDays() {
		return dueDateLimitDays;
	}

	public void setDueDateLimitDays(Integer dueDateLimitDays) {
		this.dueDateLimitDays = dueDateLimitDays;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}

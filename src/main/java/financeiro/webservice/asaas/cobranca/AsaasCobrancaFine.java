/*
 * Pairs a nullable amount with a free-form type string. No constant or check limits the type, and
 * AsaasCobrancaInterest uses the same two-field shape.
 */
package financeiro.webservice.asaas.cobranca;

import java.io.Serializable;

/**
 * Multa por atraso (FIXED ou PERCENTAGE).
 */
public class AsaasCobrancaFine implements Serializable {

	private Double value;
	private String type;

	public Double getValue() {
		return value;
	}

	public void setValue(Double value) {
		this.value = value;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}

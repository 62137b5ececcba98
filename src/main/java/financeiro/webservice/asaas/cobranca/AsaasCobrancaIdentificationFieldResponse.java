/*
 * Holds two plain strings read back for a charge: identificationField and nossoNumero, which
 * AsaasCobrancaConsultaUnicaResponse also carries. Neither gets any format check or length check
 * here.
 */
package financeiro.webservice.asaas.cobranca;

import java.io.Serializable;

/**
 * Linha digitável do boleto de uma cobrança.
 */
public class AsaasCobrancaIdentificationFieldResponse implements Serializable {

	private String identificationField;
	private String nossoNumero;

	public String getIdentificationField() {
		return identificationField;
	}

	public void setIdentificationField(String identificationField) {
		this.identificationField = identificationField;
	}

	public String getNossoNumero() {
		return nossoNumero;
	}

	public void setNossoNumero(String nossoNumero) {
		this.nossoNumero = nossoNumero;
	}
}

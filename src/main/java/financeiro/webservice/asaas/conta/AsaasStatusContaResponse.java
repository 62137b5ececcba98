/*
 * Serializable holder of four status strings for an account: commercial info, bank account info,
 * documentation and a general status. Named constants hold the status values the class defines.
 */
package financeiro.webservice.asaas.conta;

import java.io.Serializable;

public class AsaasStatusContaResponse implements Serializable {
	
	/**
	 * The constants are plain Strings, so compare with equals and put the constant first, as in
	 * APPROVED.equals(getGeneral()), which returns false instead of throwing when the field is
	 * null.
	 */
	public static final String APPROVED = "APPROVED"; // Ativo
	public static final String AWAITING_APPROVAL = "AWAITING_APPROVAL"; // Aguardando aprovação analista
	public static final String PENDING = "PENDING"; // Pendente de documentação
	public static final String REJECTED = "REJECTED"; // Negado

	private String commercialInfo;
	
	private String bankAccountInfo;
	
	private String documentation;
	
	private String general;

	public String getCommercialInfo() {
		return commercialInfo;
	}

	public void setCommercialInfo(String commercialInfo) {
		this.commercialInfo = commercialInfo;
	}

	public String getBankAccountInfo() {
		return bankAccountInfo;
	}

	public void setBankAccountInfo(String bankAccountInfo) {
		this.bankAccountInfo = bankAccountInfo;
	}

	public String getDocumentation() {
		return documentation;
	}

	public void setDocumentation(String documentation) {
		this.documentation = documentation;
	}

	public String getGeneral() {
		return general;
	}

	public void setGeneral(String general) {
		this.general = general;
	}

	@Override
	public String toString() {
		return "AsaasStatusContaResponse [commercialInfo=" + commercialInfo + ", bankAccountInfo=" + bankAccountInfo
				+ ", documentation=" + documentation + ", general=" + general + "]";
	}
}

/*
 * Builds the body for registering a transfer ("repasse") bank account from a BoletoGateway record.
 * The static get method checks the gateway's bank number, account type, contact e-mail and
 * agency/account/digit in a fixed order, throwing AsaasServiceException with the message of the
 * first check that fails. Only after every check passes does it copy trimmed and normalised values
 * into a new instance. The rest of the class is plain getters and setters, so other code can fill
 * or change any field directly without going through those checks.
 */
package financeiro.webservice.asaas.conta;

import base.util.StringUtil;
import base.util.validate.Validate;

import financeiro.persistencia.tables.boleto.BoletoGateway;
import financeiro.webservice.AsaasServiceException;

public class AsaasCreateBankAccountRequest {

	private String accountName;
	
	private Boolean thirdPartyAccount;
	
	private String bank;
	
	private String agency;
	
	private String account;
	
	private String accountDigit;
	
	private String bankAccountType;
	
	private String name; // Nome completo
	
	private String cpfCnpj;
	
	private String responsiblePhone;
	
	private String responsibleEmail;
	
	private Boolean mainAccount;
	
	/**
	 * Validates first, then builds. On success every field is set, and the account name,
	 * third-party flag and main-account flag are fixed values rather than taken from the gateway.
	 */
	public static AsaasCreateBankAccountRequest get(BoletoGateway pGateway) throws AsaasServiceException {
		// The bank number must pass Validate.isNullOrEmpty and be exactly 3 characters once
		// trimmed: " 341 " trims to "341" and passes, while "34" or "0341" throw. Only the message
		// of the first failing check is reported.
		if (Validate.isNullOrEmpty(pGateway.getAsaasRepasseBancoNum()) || pGateway.getAsaasRepasseBancoNum().trim().length() != 3) 
			throw new AsaasServiceException("O número do banco precisa ser informado e possui 3 dígitos");
		else if (Validate.isNullOrEmpty(pGateway.getAsaasRepasseTipoConta())) 
			throw new AsaasServiceException("O tipo da conta bancária é obrigatório");
		else if (!Validate.isValidEmail(pGateway.getAsaasEmail())) 
			throw new AsaasServiceException("O e-mail de contato é obrigatório e precisa estar informado corretamente");
		else if (Validate.isNullOrEmpty(pGateway.getAsaasRepasseAgencia()) || Validate.isNullOrEmpty(pGateway.getAsaasRepasseContaNumero()) || Validate.isNullOrEmpty(pGateway.getAsaasRepasseContaDv())) 
			throw new AsaasServiceException("A agência, o número e o dígito da conta bancária são obrigatórios");
		
		// Past this point the bank number, account type, e-mail, agency, account number and digit
		// have all passed their checks; the holder name, holder document and phone fields were
		// never checked.
		AsaasCreateBankAccountRequest bankAccount = new AsaasCreateBankAccountRequest();
		bankAccount.setAccountName("Conta para repasse");
		bankAccount.setThirdPartyAccount(true);
		bankAccount.setBank(pGateway.getAsaasRepasseBancoNum().trim());
		bankAccount.setAgency(pGateway.getAsaasRepasseAgencia().trim());
		bankAccount.setAccount(pGateway.getAsaasRepasseContaNumero().trim());
		bankAccount.setAccountDigit(pGateway.getAsaasRepasseContaDv().trim());
		// Unlike the neighbouring fields, the account type is copied without trimming.
		bankAccount.setBankAccountType(pGateway.getAsaasRepasseTipoConta());
		bankAccount.setName(pGateway.getAsaasRepasseTitularNome());
		// StringUtil.retiraFormatacao strips formatting from the holder document before trimming,
		// so the request carries the document without its formatting.
		bankAccount.setCpfCnpj(StringUtil.retiraFormatacao(pGateway.getAsaasRepasseTitularDoc()).trim());
		// Only the case of the e-mail changes here; it is lower-cased but not trimmed.
		bankAccount.setResponsibleEmail(pGateway.getAsaasEmail().toLowerCase());
		// The cell phone wins whenever it is non-empty, and it is trimmed. Otherwise the landline
		// is taken as-is and is trimmed only on the next line, after formatting is removed from
		// whichever number was chosen.
		String celularTelefone = Validate.isNullOrEmpty(pGateway.getAsaasCelular()) ? pGateway.getAsaasTelefone() : pGateway.getAsaasCelular().trim();
		bankAccount.setResponsiblePhone(StringUtil.retiraFormatacao(celularTelefone).trim());
		bankAccount.setMainAccount(true);
		
		return bankAccount;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getAccountDigit() {
		return accountDigit;
	}

	public void setAccountDigit(String accountDigit) {
		this.accountDigit = accountDigit;
	}

	public String getAccountName() {
		return accountName;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public String getAgency() {
		return agency;
	}

	public void setAgency(String agency) {
		this.agency = agency;
	}

	public String getBankAccountType() {
		return bankAccountType;
	}

	public void setBankAccountType(String bankAccountType) {
		this.bankAccountType = bankAccountType;
	}

	public String getCpfCnpj() {
		return cpfCnpj;
	}

	public void setCpfCnpj(String cpfCnpj) {
		this.cpfCnpj = cpfCnpj;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Boolean getThirdPartyAccount() {
		return thirdPartyAccount;
	}

	public void setThirdPartyAccount(Boolean thirdPartyAccount) {
		this.thirdPartyAccount = thirdPartyAccount;
	}

	public String getBank() {
		return bank;
	}

	public void setBank(String bank) {
		this.bank = bank;
	}

	public String getResponsiblePhone() {
		return responsiblePhone;
	}

	public void setResponsiblePhone(String responsiblePhone) {
		this.responsiblePhone = responsiblePhone;
	}

	public String getResponsibleEmail() {
		return responsibleEmail;
	}

	public void setResponsibleEmail(String responsibleEmail) {
		this.responsibleEmail = responsibleEmail;
	}

	public Boolean getMainAccount() {
		return mainAccount;
	}

	public void setMainAccount(Boolean mainAccount) {
		this.mainAccount = mainAccount;
	}

	@Override
	public String toString() {
		return "AsaasCreateBankAccountRequest [accountName=" + accountName + ", thirdPartyAccount=" + thirdPartyAccount
				+ ", bank=" + bank + ", agency=" + agency + ", account=" + account + ", accountDigit=" + accountDigit
				+ ", bankAccountType=" + bankAccountType + ", name=" + name + ", cpfCnpj=" + cpfCnpj
				+ ", responsiblePhone=" + responsiblePhone + ", responsibleEmail=" + responsibleEmail
				+ ", mainAccount=" + mainAccount + "]";
	}
}

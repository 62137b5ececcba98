/*
 * Serializable bean that carries an Asaas customer id, a remote IP, card-holder details and card
 * data in one object. Callers fill it through its setters. Nothing is validated or derived.
 * toString joins all four fields, using the nested objects' own toString output.
 */
package financeiro.webservice.asaas.cartao;

import financeiro.webservice.asaas.cobranca.AsaasCobrancaCreditCardHolderInfoRequest;
import financeiro.webservice.asaas.cobranca.AsaasCobrancaCreditCardRequest;

import java.io.Serializable;

public class CartaoCreditoTokenizacaoRequest implements Serializable {

	private String customer;		//Identificador do cliente do asaas (cliente asaascliente)
	private String remoteIp;		//ip de identificação
	
	/**
	 * Uses the same holder and card types as AsaasCobrancaRequest, so objects built for a charge
	 * fit here unchanged.
	 */
	private AsaasCobrancaCreditCardHolderInfoRequest creditCardHolderInfo;
	private AsaasCobrancaCreditCardRequest creditCard;
	
	
	
	public String getCustomer() {
		return customer;
	}
	public void setCustomer(String customer) {
		this.customer = customer;
	}
	public String getRemoteIp() {
		return remoteIp;
	}
	public void setRemoteIp(String remoteIp) {
		this.remoteIp = remoteIp;
	}
	public AsaasCobrancaCreditCardHolderInfoRequest getCreditCardHolderInfo() {
		return creditCardHolderInfo;
	}
	public void setCreditCardHolderInfo(AsaasCobrancaCreditCardHolderInfoRequest creditCardHolderInfo) {
		this.creditCardHolderInfo = creditCardHolderInfo;
	}
	public AsaasCobrancaCreditCardRequest getCreditCard() {
		return creditCard;
	}
	public void setCreditCard(AsaasCobrancaCreditCardRequest creditCard) {
		this.creditCard = creditCard;
	}
	@Override
	public String toString() {
		return "CartaoCreditoTokenizacaoRequest [customer=" + customer + ", remoteIp=" + remoteIp
				+ ", creditCardHolderInfo=" + creditCardHolderInfo + ", creditCard=" + creditCard + "]";
	}
	
	
	
}

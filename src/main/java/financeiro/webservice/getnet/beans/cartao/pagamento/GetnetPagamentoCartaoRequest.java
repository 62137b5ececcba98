/*
 * Assembles the card payment request body from seller id, amount, currency, order, customer,
 * device and credit data. The full constructor derives each nested block from the payment, the
 * stored card, the card token, the profile and the client device. It passes ambiente to both the
 * customer and credit builders, so the environment shapes both blocks. The no-argument constructor
 * and setters let a serializer or caller fill the object field by field instead.
 */
package financeiro.webservice.getnet.beans.cartao.pagamento;

import base.persistencia.tables.perfil.Perfil;

import com.fasterxml.jackson.annotation.JsonAlias;

import financeiro.persistencia.tables.cartao.CartaoCreditoSecure;
import financeiro.persistencia.tables.cartao.PagamentoCartao;
import financeiro.webservice.getnet.beans.GetnetOrder;
import financeiro.webservice.getnet.beans.cartao.GetnetCredit;
import financeiro.webservice.getnet.beans.cartao.GetnetDevice;
import financeiro.webservice.getnet.beans.cartao.GetnetShipping;
import financeiro.webservice.getnet.beans.cartao.GetnetSubMerchant;

import swa.persistency.exceptions.GenericException;

import unirest.shaded.com.google.gson.annotations.SerializedName;

//=====================================================================================================================================================
//=====================================================================================================================================================

public class GetnetPagamentoCartaoRequest {

	/**
	 * Annotated fields are read and written by Gson under their snake_case names, and Jackson
	 * accepts the same names as aliases. Unannotated fields such as customer and credit keep their
	 * Java names.
	 */
	@JsonAlias({ "seller_id" })
	@SerializedName("seller_id")
	private String						sellerId;

	@JsonAlias({ "amount" })
	@SerializedName("amount")
	private Integer						amount;

	/**
	 * The only currency the full constructor assigns.
	 */
	public static final String			BRL			= "BRL";

	@SerializedName("currency")
	@JsonAlias({ "currency" })
	private String						currency;

	@SerializedName("order")
	@JsonAlias({ "order" })
	private GetnetOrder					order;

	private GetnetCustomerPagamentoCartao	customer;

	private GetnetDevice					device;

	private GetnetShipping					shippings;

	@JsonAlias({ "sub_merchant" })
	@SerializedName("sub_merchant")
	private GetnetSubMerchant				subMerchant;

	private GetnetCredit					credit;

	/**
	 * Leaves every field null, for deserializers or for callers that set fields one at a time.
	 */
	public GetnetPagamentoCartaoRequest() {
	}

	/**
	 * GenericException can come only from the nested builders called here, since the plain
	 * assignments throw nothing.
	 */
	public GetnetPagamentoCartaoRequest(String sellerId, PagamentoCartao pagamentoCartao, CartaoCreditoSecure cartaoCredito, String tokenCartao, Perfil perfil, String ipAddress, String deviceId, String ambiente)
			throws GenericException {
		this.sellerId = sellerId;
		// The integer from getValorPagamentoCentavos is used as is, with no conversion here.
		this.amount = pagamentoCartao.getValorPagamentoCentavos();
		this.currency = BRL;
		this.order = new GetnetOrder(pagamentoCartao);
		// Uses the environment-aware customer constructor, so outside production the email is
		// replaced and the phone is stripped of special characters.
		this.customer = new GetnetCustomerPagamentoCartao(perfil, ambiente);
		this.device = new GetnetDevice(ipAddress, deviceId);
		// Shipping and sub-merchant are set to null explicitly. This constructor never fills them,
		// so only the setters can.
		this.shippings = null;
		this.subMerchant = null;
		// The credit block gets the payment, the stored card, the card token and the environment
		// together.
		this.credit = new GetnetCredit(pagamentoCartao, cartaoCredito, tokenCartao, ambiente);
	}

	public String getSellerId() {
		return this.sellerId;
	}

	public void setSellerId(String sellerId) {
		this.sellerId = sellerId;
	}

	public Integer getAmount() {
		return this.amount;
	}

	public void setAmount(Integer amount) {
		this.amount = amount;
	}

	public String getCurrency() {
		return this.currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public GetnetOrder getOrder() {
		return this.order;
	}

	public void setOrder(GetnetOrder order) {
		this.order = order;
	}

	public GetnetCustomerPagamentoCartao getCustomer() {
		return this.customer;
	}

	public void setCustomer(GetnetCustomerPagamentoCartao customer) {
		this.customer = customer;
	}

	public GetnetDevice getDevice() {
		return this.device;
	}

	public void setDevice(GetnetDevice device) {
		this.device = device;
	}

	public GetnetShipping getShippings() {
		return this.shippings;
	}

	public void setShippings(GetnetShipping shippings) {
		this.shippings = shippings;
	}

	public GetnetSubMerchant getSubMerchant() {
		return this.subMerchant;
	}

	public void setSubMerchant(GetnetSubMerchant subMerchant) {
		this.subMerchant = subMerchant;
	}

	public GetnetCredit getCredit() {
		return this.credit;
	}

	public void setCredit(GetnetCredit credit) {
		this.credit = credit;
	}

	@Override
	public String toString() {
		return "GetnetPagamentoCartaoRequest [sellerId=" + this.sellerId + ", amount=" + this.amount + ", currency=" + this.currency + ", order=" + this.order + ", customer=" + this.customer + ", device=" + this.device + ", shippings=" + this.shippings
				+ ", subMerchant=" + this.subMerchant + ", credit=" + this.credit + "]";
	}

}

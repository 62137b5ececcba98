package financeiro.webservice.cielo.ecommerce;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Venda da API e-commerce da Cielo (POST 1/sales/ e GET 1/sales/{PaymentId}).
 */
public class Sale implements Serializable {

	@SerializedName("MerchantOrderId")
	private String merchantOrderId;

	@SerializedName("Customer")
	private Customer customer;

	@SerializedName("Payment")
	private Payment payment;

	public Sale(String merchantOrderId) {
		this.merchantOrderId = merchantOrderId;
	}

	/**
	 * Cria o comprador desta venda.
	 */
	public Customer customer(String name) {
		customer = new Customer(name);
		return customer;
	}

	/**
	 * Cria o pagamento desta venda, com o valor em centavos.
	 */
	public Payment payment(Integer amount) {
		payment = new Payment(amount);
		return payment;
	}

	public String getMerchantOrderId() {
		return merchantOrderId;
	}

	public Sale setMerchantOrderId(String merchantOrderId) {
		this.merchantOrderId = merchantOrderId;
		return this;
	}

	public Customer getCustomer() {
		return customer;
	}

	public Sale setCustomer(Customer customer) {
		this.customer = customer;
		return this;
	}

	public Payment getPayment() {
		return payment;
	}

	public Sale setPayment(Payment payment) {
		this.payment = payment;
		return this;
	}
}

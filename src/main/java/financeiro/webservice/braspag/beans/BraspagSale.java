/*
 * Maps a sale to tb_braspag_sale and is the root of the Braspag object graph: it holds a
 * BraspagCustomer with its addresses and a BraspagPayment with its card and recurrence.
 * MerchantOrderId, MerchantId, MerchantKey and RequestId are bound to columns by @Field, while
 * Customer and Payment are not.
 */
package financeiro.webservice.braspag.beans;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

@Table(value="tb_braspag_sale", generator="gen_tb_braspag_sale", excludeFields= {})
@QueryDefault(alias="bs", from="tb_braspag_sale bs ", where=" 1=1 ")
public class BraspagSale extends Base
{
	// Primary key column id_braspag_sale; null until assigned.
	private Integer idBraspagSale;
	private String MerchantOrderId;
	private String MerchantId;
	private String MerchantKey;
	private String RequestId;
	// Customer and Payment start null. Code that walks the graph, such as
	// getPayment().getCreditCard(), throws NullPointerException if either level is unset.
	private BraspagCustomer Customer;
	private BraspagPayment Payment;
	
	@Field(value="id_braspag_sale", isPrimaryKey=true) 
	public Integer getIdBraspagSale() {
		return idBraspagSale;
	}
	public void setIdBraspagSale(Integer idBraspagSale) {
		this.idBraspagSale = idBraspagSale;
	}
	
	@Field(value="merchantorderid")
	public String getMerchantOrderId() {
		return MerchantOrderId;
	}
	public void setMerchantOrderId(String merchantOrderId) {
		MerchantOrderId = merchantOrderId;
	}
	
	public BraspagCustomer getCustomer() {
		return Customer;
	}
	public void setCustomer(BraspagCustomer customer) {
		Customer = customer;
	}
	
	public BraspagPayment getPayment() {
		return Payment;
	}
	public void setPayment(BraspagPayment payment) {
		Payment = payment;
	}
	
	@Field(value="merchantid")
	public String getMerchantId() {
		return MerchantId;
	}
	
	public void setMerchantId(String merchantId) {
		MerchantId = merchantId;
	}
	
	@Field(value="merchantkey")
	public String getMerchantKey() {
		return MerchantKey;
	}
	
	public void setMerchantKey(String merchantKey) {
		MerchantKey = merchantKey;
	}
	
	@Field(value="requestid")
	public String getRequestId() {
		return RequestId;
	}
	
	public void setRequestId(String requestId) {
		RequestId = requestId;
	}
}

/*
 * Maps recurrence data to tb_braspag_recurrentpayment and is held by
 * BraspagPayment.RecurrentPayment. Only the id, RecurrentPaymentId, AuthorizeNow, EndDate,
 * Interval, ReasonCode and ReasonMessage getters carry @Field. NextRecurrency, Status,
 * ProviderReturnCode and ProviderReturnMessage have none, so no column is bound to them here.
 */
package financeiro.webservice.braspag.beans;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

@Table(value="tb_braspag_recurrentpayment", generator="gen_tb_braspag_recurrentpayment", excludeFields= {})
@QueryDefault(alias="bp", from="tb_braspag_recurrentpayment bp ", where=" 1=1 ")
public class BraspagRecurrentPayment extends Base
{
	private Integer idBraspagRecurrentPayment;
	// AuthorizeNow is a String, unlike the Boolean flags in BraspagPayment, so the text it accepts
	// is up to callers.
	private String AuthorizeNow;
	// EndDate and Interval are stored as text; nothing here parses them or checks their values.
	private String EndDate;
	private String Interval;
	private String RecurrentPaymentId;
	// Status here has no @Field getter, unlike BraspagPayment.Status, so as far as this class
	// shows it lives only in memory. Compare it with equals, not ==.
	private Integer Status;
	private String ProviderReturnCode;
	private String ProviderReturnMessage;
	private Integer ReasonCode;
	private String ReasonMessage;
	// NextRecurrency is null until set and, like Status, is not bound to a column here.
	private String NextRecurrency;

	@Field(value="id_braspag_recurrentpayment", isPrimaryKey=true) 
	public Integer getIdBraspagRecurrentPayment() {
		return idBraspagRecurrentPayment;
	}
	public void setIdBraspagRecurrentPayment(Integer idBraspagRecurrentPayment) {
		this.idBraspagRecurrentPayment = idBraspagRecurrentPayment;
	}
	
	@Field(value="recurrentpaymentid")
	public String getRecurrentPaymentId() {
		return RecurrentPaymentId;
	}
	public void setRecurrentPaymentId(String recurrentPaymentId) {
		RecurrentPaymentId = recurrentPaymentId;
	}
		
	@Field(value="authorizenow")
	public String getAuthorizeNow() {
		return AuthorizeNow;
	}
	public void setAuthorizeNow(String authorizeNow) {
		AuthorizeNow = authorizeNow;
	}
	
	@Field(value="enddate")
	public String getEndDate() {
		return EndDate;
	}
	public void setEndDate(String endDate) {
		EndDate = endDate;
	}
	
	@Field(value="interval")
	public String getInterval() {
		return Interval;
	}
	public void setInterval(String interval) {
		Interval = interval;
	}
	
	@Field(value="reasoncode")
	public Integer getReasonCode() {
		return ReasonCode;
	}
	public void setReasonCode(Integer reasonCode) {
		ReasonCode = reasonCode;
	}
	
	@Field(value="reasonmessage")
	public String getReasonMessage() {
		return ReasonMessage;
	}
	public void setReasonMessage(String reasonMessage) {
		ReasonMessage = reasonMessage;
	}
	
	public String getNextRecurrency() {
		return NextRecurrency;
	}
	public void setNextRecurrency(String nextRecurrency) {
		NextRecurrency = nextRecurrency;
	}
	public Integer getStatus() {
		return Status;
	}
	public void setStatus(Integer status) {
		Status = status;
	}
	public String getProviderReturnCode() {
		return ProviderReturnCode;
	}
	public void setProviderReturnCode(String providerReturnCode) {
		ProviderReturnCode = providerReturnCode;
	}
	public String getProviderReturnMessage() {
		return ProviderReturnMessage;
	}
	public void setProviderReturnMessage(String providerReturnMessage) {
		ProviderReturnMessage = providerReturnMessage;
	}
}

/*
 * Serializable request bean for creating an invoice. It carries the payer e-mail and copy
 * addresses, due date and line items. It also holds redirect and notification URLs, fine,
 * interest, discount and credit settings, customer and subscription ids, and accepted payment
 * methods. Values pass only through getters and setters, with no validation or conversion, so
 * whoever fills and serializes the bean decides each format.
 */
package financeiro.webservice.iugu.beans;

import java.io.Serializable;
import java.sql.Date;
import java.util.ArrayList;

public class CriarFaturaRequest implements Serializable {
	private String email;
	private String cc_emails;
	/**
	 * java.sql.Date, whose toString form is yyyy-mm-dd, so it carries a day rather than a time of
	 * day.
	 */
	private Date due_date;
	/**
	 * Set to false explicitly, the same value Java gives the other boolean fields by default.
	 */
	private boolean ensure_workday_due_date = false;
	/**
	 * Starts as an empty list, so getItems returns a list rather than null unless setItems(null)
	 * is called.
	 */
	private ArrayList<FaturaItemRequest> items = new ArrayList<>(0);
	private String return_url;
	private String expired_url;
	private String notification_url;
	private boolean fines;
	private int late_payment_fine;
	private boolean per_day_interest;
	/**
	 * Integer amount in cents, so 1050 stands for 10.50 of the currency unit.
	 */
	private int discount_cents;
	private String customer_id;
	private boolean ignore_due_email;
	private String subscription_id;
	private String payable_with;
	private int credits;
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getCc_emails() {
		return cc_emails;
	}
	public void setCc_emails(String cc_emails) {
		this.cc_emails = cc_emails;
	}
	public Date getDue_date() {
		return due_date;
	}
	public void setDue_date(Date due_date) {
		this.due_date = due_date;
	}
	
	public boolean isEnsure_workday_due_date() {
		return ensure_workday_due_date;
	}
	public void setEnsure_workday_due_date(boolean ensure_workday_due_date) {
		this.ensure_workday_due_date = ensure_workday_due_date;
	}
	/**
	 * Returns the stored list itself, so items added to the result become part of this request.
	 */
	public ArrayList<FaturaItemRequest> getItems() {
		return items;
	}
	/**
	 * Replaces the whole list and accepts null.
	 */
	public void setItems(ArrayList<FaturaItemRequest> items) {
		this.items = items;
	}
	public String getReturn_url() {
		return return_url;
	}
	public void setReturn_url(String return_url) {
		this.return_url = return_url;
	}
	public String getExpired_url() {
		return expired_url;
	}
	public void setExpired_url(String expired_url) {
		this.expired_url = expired_url;
	}
	public String getNotification_url() {
		return notification_url;
	}
	public void setNotification_url(String notification_url) {
		this.notification_url = notification_url;
	}
	public boolean isFines() {
		return fines;
	}
	public void setFines(boolean fines) {
		this.fines = fines;
	}
	public int getLate_payment_fine() {
		return late_payment_fine;
	}
	public void setLate_payment_fine(int late_payment_fine) {
		this.late_payment_fine = late_payment_fine;
	}
	public boolean isPer_day_interest() {
		return per_day_interest;
	}
	public void setPer_day_interest(boolean per_day_interest) {
		this.per_day_interest = per_day_interest;
	}
	public int getDiscount_cents() {
		return discount_cents;
	}
	public void setDiscount_cents(int discount_cents) {
		this.discount_cents = discount_cents;
	}
	public String getCustomer_id() {
		return customer_id;
	}
	public void setCustomer_id(String customer_id) {
		this.customer_id = customer_id;
	}
	public boolean isIgnore_due_email() {
		return ignore_due_email;
	}
	public void setIgnore_due_email(boolean ignore_due_email) {
		this.ignore_due_email = ignore_due_email;
	}
	public String getSubscription_id() {
		return subscription_id;
	}
	public void setSubscription_id(String subscription_id) {
		this.subscription_id = subscription_id;
	}
	public String getPayable_with() {
		return payable_with;
	}
	public void setPayable_with(String payable_with) {
		this.payable_with = payable_with;
	}
	public int getCredits() {
		return credits;
	}
	public void setCredits(int credits) {
		this.credits = credits;
	}
}

/*
 * Maps card data to tb_braspag_creditcard, with @Field on each getter naming its column, including
 * the primary key id_braspag_creditcard. Every card attribute is kept as a String.
 */
package financeiro.webservice.braspag.beans;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

@Table(value="tb_braspag_creditcard", generator="gen_tb_braspag_creditcard", excludeFields= {})
@QueryDefault(alias="bcc", from="tb_braspag_creditcard bcc ", where=" 1=1 ")
public class BraspagCreditCard extends Base
{
	private Integer idBraspagCreditCard;
	// The capitalized field names differ from the bean-style accessors (getCardNumber), so a
	// serializer that reads fields, such as Gson by default, uses CardNumber as the key.
	private String CardNumber;
	private String Holder;
	// ExpirationDate is a String, so its format is whatever the caller sets; nothing here parses
	// or validates it.
	private String ExpirationDate;
	private String SecurityCode;
	// SaveCard is a String rather than a Boolean, so any text can be stored, and the values
	// accepted are decided by callers.
	private String SaveCard;
	private String Brand;
	
	@Field(value="id_braspag_creditcard", isPrimaryKey=true) 
	public Integer getIdBraspagCreditCard() {
		return idBraspagCreditCard;
	}
	
	public void setIdBraspagCreditCard(Integer idBraspagCreditCard) {
		this.idBraspagCreditCard = idBraspagCreditCard;
	}
	
	@Field(value="cardnumber")
	public String getCardNumber() {
		return CardNumber;
	}
	
	public void setCardNumber(String cardNumber) {
		CardNumber = cardNumber;
	}
	
	@Field(value="holder")
	public String getHolder() {
		return Holder;
	}
	
	public void setHolder(String holder) {
		Holder = holder;
	}
	
	@Field(value="expirationdate")
	public String getExpirationDate() {
		return ExpirationDate;
	}
	
	public void setExpirationDate(String expirationDate) {
		ExpirationDate = expirationDate;
	}
	
	@Field(value="securitycode")
	public String getSecurityCode() {
		return SecurityCode;
	}
	
	public void setSecurityCode(String securityCode) {
		SecurityCode = securityCode;
	}
	
	@Field(value="savecard")
	public String getSaveCard() {
		return SaveCard;
	}
	
	public void setSaveCard(String saveCard) {
		SaveCard = saveCard;
	}
	
	@Field(value="brand")
	public String getBrand() {
		return Brand;
	}
	
	public void setBrand(String brand) {
		Brand = brand;
	}
}

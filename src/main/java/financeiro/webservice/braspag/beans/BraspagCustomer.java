/*
 * Maps a customer to tb_braspag_customer, where name, identity, identity type, email and birthdate
 * each get a column through @Field. It also links two BraspagAddress objects, Address and
 * DeliveryAddress. Their getters carry no @Field, so no column of this table is bound to them
 * here.
 */
package financeiro.webservice.braspag.beans;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

@Table(value="tb_braspag_customer", generator="gen_tb_braspag_customer", excludeFields= {})
@QueryDefault(alias="bc", from="tb_braspag_customer bc", where=" 1=1 ")
public class BraspagCustomer extends Base
{
	private Integer idBraspagCustomer;
	private String Name;
	private String Identity;
	private String IdentityType;
	private String Email;
	// Birthdate is kept as text, so no date check happens in this class.
	private String Birthdate;
	// Address and DeliveryAddress are separate references that start null. Both may point to the
	// same BraspagAddress object if a caller sets them that way.
	private BraspagAddress Address;
	private BraspagAddress DeliveryAddress;
		
	@Field(value="id_braspag_customer", isPrimaryKey=true) 
	public Integer getIdBraspagCustomer() {
		return idBraspagCustomer;
	}
	public void setIdBraspagCustomer(Integer idBraspagCustomer) {
		this.idBraspagCustomer = idBraspagCustomer;
	}
	
	@Field(value="name")
	public String getName() {
		return Name;
	}
	public void setName(String name) {
		Name = name;
	}
	
	@Field(value="identity")
	public String getIdentity() {
		return Identity;
	}
	public void setIdentity(String identity) {
		Identity = identity;
	}
	
	@Field(value="identitytype")
	public String getIdentityType() {
		return IdentityType;
	}
	public void setIdentityType(String identityType) {
		IdentityType = identityType;
	}
	
	@Field(value="email")
	public String getEmail() {
		return Email;
	}
	public void setEmail(String email) {
		Email = email;
	}
	
	@Field(value="birthdate")
	public String getBirthdate() {
		return Birthdate;
	}
	public void setBirthdate(String birthdate) {
		Birthdate = birthdate;
	}
	
	public BraspagAddress getAddress() {
		return Address;
	}
	public void setAddress(BraspagAddress address) {
		Address = address;
	}
	
	public BraspagAddress getDeliveryAddress() {
		return DeliveryAddress;
	}
	public void setDeliveryAddress(BraspagAddress deliveryAddress) {
		DeliveryAddress = deliveryAddress;
	}
}

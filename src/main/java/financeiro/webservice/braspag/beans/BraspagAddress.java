/*
 * Maps an address to table tb_braspag_address through the swa.persistency annotations. @Table
 * names the table and its generator, @QueryDefault gives alias bc with a where clause that is
 * always true, and each @Field on a getter binds that property to a column.
 */
package financeiro.webservice.braspag.beans;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

@Table(value="tb_braspag_address", generator="gen_tb_braspag_address", excludeFields= {})
@QueryDefault(alias="bc", from="tb_braspag_address bc", where=" 1=1 ")
public class BraspagAddress extends Base 
{
	// Primary key column id_braspag_address; null until assigned.
	private Integer idBraspagAddress;
	// The fields start with a capital letter while the accessors use usual bean names, so any tool
	// that reads fields directly, such as Gson with default settings, sees keys like Street and
	// ZipCode.
	private String Street;
	private String Number;
	private String Complement;
	private String ZipCode;
	private String City;
	private String State;
	private String Country;
	
	@Field(value="id_braspag_address", isPrimaryKey=true) 
	public Integer getIdBraspagAddress() {
		return idBraspagAddress;
	}
	public void setIdBraspagAddress(Integer idBraspagAddress) {
		this.idBraspagAddress = idBraspagAddress;
	}
	
	@Field(value="street")
	public String getStreet() {
		return Street;
	}
	public void setStreet(String street) {
		Street = street;
	}
	
	@Field(value="number")
	public String getNumber() {
		return Number;
	}
	public void setNumber(String number) {
		Number = number;
	}
	
	@Field(value="complement")
	public String getComplement() {
		return Complement;
	}
	public void setComplement(String complement) {
		Complement = complement;
	}
	
	@Field(value="zipcode")
	public String getZipCode() {
		return ZipCode;
	}
	public void setZipCode(String zipCode) {
		ZipCode = zipCode;
	}
	
	@Field(value="city")
	public String getCity() {
		return City;
	}
	public void setCity(String city) {
		City = city;
	}
	
	@Field(value="state")
	public String getState() {
		return State;
	}
	public void setState(String state) {
		State = state;
	}
	
	@Field(value="country")
	public String getCountry() {
		return Country;
	}
	public void setCountry(String country) {
		Country = country;
	}
	
}

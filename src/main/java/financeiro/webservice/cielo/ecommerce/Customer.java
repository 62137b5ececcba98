/*
 * Buyer of a sale, serialized by Gson under the capitalized names in the annotations, with the
 * address nested as an Address object. Only the name is needed to construct it; every other field
 * is set through setters that return this.
 */
package financeiro.webservice.cielo.ecommerce;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Comprador da venda.
 */
public class Customer implements Serializable {

	@SerializedName("Name")
	private String name;

	@SerializedName("Email")
	private String email;

	@SerializedName("Identity")
	private String identity;

	@SerializedName("IdentityType")
	private String identityType;

	/**
	 * A nested object, so it is written as a JSON object under Address rather than as flat fields.
	 */
	@SerializedName("Address")
	private Address address;

	public Customer(String name) {
		this.name = name;
	}

	/**
	 * Documento do comprador: o tipo (CPF ou CNPJ) e o número.
	 */
	public Customer setIdentity(String identityType, String identity) {
		// This overload takes the type first and the number second and sets both; the one-argument
		// setIdentity below changes only the number.
		this.identityType = identityType;
		this.identity = identity;
		return this;
	}

	public String getName() {
		return name;
	}

	public Customer setName(String name) {
		this.name = name;
		return this;
	}

	public String getEmail() {
		return email;
	}

	public Customer setEmail(String email) {
		this.email = email;
		return this;
	}

	public String getIdentity() {
		return identity;
	}

	public Customer setIdentity(String identity) {
		this.identity = identity;
		return this;
	}

	public String getIdentityType() {
		return identityType;
	}

	public Customer setIdentityType(String identityType) {
		this.identityType = identityType;
		return this;
	}

	public Address getAddress() {
		return address;
	}

	public Customer setAddress(Address address) {
		this.address = address;
		return this;
	}
}

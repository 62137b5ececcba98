/*
 * Links a profile to a customer record of the Getnet service and stores it in tb_getnet_cliente
 * through the same annotation-driven persistency base. The two-argument constructor builds a row
 * from a GetnetCustomer and a Perfil; id_org is listed in excludeFields.
 */
package financeiro.persistencia.tables.getnet;

import base.persistencia.tables.perfil.Perfil;

import financeiro.webservice.getnet.beans.GetnetCustomer;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

@Table(value = "tb_getnet_cliente", generator = "gen_tb_getnet_cliente", excludeFields = { "id_org" })
public class GetnetCliente extends Base {
	private Integer idGetnetCliente;
	private Integer idPerfil;
	private String sallerId;
	private String customerId;
	private GetnetCustomer customer;

	public GetnetCliente() {

	}

	// Copies only the profile id and the seller and customer ids, leaving the customer field null;
	// a null argument throws NullPointerException.
	public GetnetCliente(GetnetCustomer customer, Perfil perfil) {
		this.idPerfil = perfil.getIdPerfil();
		this.sallerId = customer.getSellerId();
		this.customerId = customer.getCustomerId();
	}

	@Field(value = "id_getnet_cliente", isPrimaryKey = true, isAutoIncrement = true)
	public Integer getIdGetnetCliente() {
		return idGetnetCliente;
	}

	public void setIdGetnetCliente(Integer idGetnetCliente) {
		this.idGetnetCliente = idGetnetCliente;
	}

	@Field(value = "id_perfil")
	public Integer getIdPerfil() {
		return idPerfil;
	}

	public void setIdPerfil(Integer idPerfil) {
		this.idPerfil = idPerfil;
	}

	@Field(value = "customer_id")
	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	// Column saller_id holds the value taken from GetnetCustomer.getSellerId().
	@Field(value = "saller_id")
	public String getSallerId() {
		return sallerId;
	}

	public void setSallerId(String sallerId) {
		this.sallerId = sallerId;
	}

	// Has no @Field annotation, unlike the mapped getters.
	public GetnetCustomer getCustomer() {
		return customer;
	}

	public void setCustomer(GetnetCustomer customer) {
		this.customer = customer;
	}

}

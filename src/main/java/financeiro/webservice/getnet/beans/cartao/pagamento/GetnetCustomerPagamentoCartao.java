/*
 * Builds the customer block of a card payment request from a Perfil, and passes the same profile
 * to the parent constructor along with a GetnetAdress built from it. Both constructors derive the
 * same customer id, surname and phone number. The two-argument constructor also swaps the email
 * outside production and strips special characters from the phone.
 */
package financeiro.webservice.getnet.beans.cartao.pagamento;

import base.persistencia.tables.perfil.Perfil;
import base.util.StringUtil;
import base.util.validate.Validate;

import com.fasterxml.jackson.annotation.JsonAlias;

import financeiro.webservice.getnet.beans.GetnetAdress;
import financeiro.webservice.getnet.beans.boleto.GetnetCustomerBoleto;

import org.apache.commons.lang3.StringUtils;

import unirest.shaded.com.google.gson.annotations.SerializedName;

public class GetnetCustomerPagamentoCartao extends GetnetCustomerBoleto {

	@JsonAlias("customer_id")
	@SerializedName("customer_id")
	private String		customerId;

	@JsonAlias("last_name")
	@SerializedName("last_name")
	private String		lastName;

	private String		email;

	@JsonAlias("phone_number")
	@SerializedName("phone_number")
	private String		phoneNumber;

	/**
	 * Unlike the constructor below, this one keeps the profile email as is and leaves the phone
	 * number unstripped.
	 */
	public GetnetCustomerPagamentoCartao(Perfil perfil) {
		super(perfil, new GetnetAdress(perfil));
		this.customerId = perfil.getIdPerfil().toString();
		// Accents are removed before the name part is picked, and StringUtils.substring caps the
		// result at 40 characters, returning shorter names whole.
		this.lastName = StringUtils.substring(StringUtil.getFirstOrLastName(StringUtil.removeAcentos(perfil.getNome()), false), 0, 40);
		this.email = perfil.getEmail();
		// A profile without a DDI is treated as country code 55, so a valid phone 1133334444
		// becomes 551133334444.
		String ddi = perfil.getDdi() == null ? "55" : perfil.getDdi().toString();
		this.phoneNumber = Validate.isValidTelefone(perfil.getFone()) ? ddi + perfil.getFone() : ddi + perfil.getCelular();
	}

	public GetnetCustomerPagamentoCartao(Perfil perfil, String ambiente) {
		super(perfil, new GetnetAdress(perfil));
		this.customerId = perfil.getIdPerfil().toString();
		this.lastName = StringUtils.substring(StringUtil.getFirstOrLastName(StringUtil.removeAcentos(perfil.getNome()), false), 0, 40);
		// Any ambiente other than exactly PRODUCAO, null included, sends a fixed test address
		// instead of the profile email.
		this.email = !"PRODUCAO".equals(ambiente) ? "aceitei@getnet.com.br" : perfil.getEmail();

		String ddi = perfil.getDdi() == null ? "55" : perfil.getDdi().toString();
		// The same landline-else-mobile choice as above, with special characters then removed from
		// the combined string.
		this.phoneNumber = StringUtil.removeCaracteresEspeciais(Validate.isValidTelefone(perfil.getFone()) ? ddi + perfil.getFone() : ddi + perfil.getCelular());
	}

	public String getCustomerId() {
		return this.customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	public String getLastName() {
		return this.lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getEmail() {
		return this.email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPhoneNumber() {
		return this.phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

}

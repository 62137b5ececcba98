/*
 * Builds the customer record sent to Getnet from a Perfil. It adds seller id, birth date, mobile
 * number, observation and a billing address to what the GetnetCustomerPagamentoCartao superclass
 * takes from the same profile. Gson writes the annotated fields under their snake_case names, and
 * Jackson's JsonAlias accepts those names when reading. observation, status and address carry no
 * annotation, so they use their Java names.
 */
package financeiro.webservice.getnet.beans;

import base.persistencia.tables.perfil.Perfil;
import base.util.validate.Validate;

import com.fasterxml.jackson.annotation.JsonAlias;

import financeiro.webservice.getnet.beans.cartao.pagamento.GetnetCustomerPagamentoCartao;

import jdaap.gui.components.data.DateUtil;

import unirest.shaded.com.google.gson.annotations.SerializedName;

public class GetnetCustomer extends GetnetCustomerPagamentoCartao {
    @SerializedName("seller_id")
    @JsonAlias("seller_id")
    private String sellerId;

    @SerializedName("birth_date")
    @JsonAlias("birth_date")
    private String birthDate; //format: yyyy-MM-dd

    @SerializedName("celphone_number")
    @JsonAlias("celphone_number")
    private String celphoneNumber;

    private String observation;
    private String status;

    private GetnetAdress address;

    public GetnetCustomer(Perfil perfil, String sellerId, String observation) {
        super(perfil);
        this.sellerId = sellerId;
        // A null birth date stays null; otherwise it is formatted with the pattern yyyy-MM-dd.
        this.birthDate = perfil.getDataNascimento() != null ? DateUtil.getDataFormat(perfil.getDataNascimento(), "yyyy-MM-dd") : null;
        // A null or empty mobile gives null. Otherwise the DDI is put in front, with "55" used
        // only when the DDI is null: DDI null and mobile "11987654321" give "5511987654321".
        this.celphoneNumber = Validate.isNullOrEmpty(perfil.getCelular()) ? null : (perfil.getDdi() == null ? "55" : perfil.getDdi()) + perfil.getCelular();
        this.observation = observation;
        // The status is not filled here and is left for the setter.
        this.status = null;
        // The address comes from the same profile that was passed to the superclass.
        this.address = new GetnetAdress(perfil);
    }

    public String getSellerId() {
        return sellerId;
    }

    public void setSellerId(String sellerId) {
        this.sellerId = sellerId;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    public String getCelphoneNumber() {
        return celphoneNumber;
    }

    public void setCelphoneNumber(String celphoneNumber) {
        this.celphoneNumber = celphoneNumber;
    }

    public String getObservation() {
        return observation;
    }

    public void setObservation(String observation) {
        this.observation = observation;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public GetnetAdress getAddress() {
        return address;
    }

    public void setAddress(GetnetAdress address) {
        this.address = address;
    }
}

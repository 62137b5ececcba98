/*
 * Describes the boleto payer for a Getnet request. Name and document come from a Perfil, and the
 * billing address comes from the caller. A tipoPessoa of exactly "FISICA" selects the CPF data;
 * any other value, null included, selects the CNPJ.
 */
package financeiro.webservice.getnet.beans.boleto;

import base.persistencia.tables.perfil.Perfil;
import base.util.StringUtil;

import com.fasterxml.jackson.annotation.JsonAlias;

import financeiro.webservice.getnet.beans.GetnetAdress;

import org.apache.commons.lang3.StringUtils;

import unirest.shaded.com.google.gson.annotations.SerializedName;

public class GetnetCustomerBoleto {
    @SerializedName("first_name")
    @JsonAlias("first_name")
    private String first_name;

    @SerializedName("name")
    @JsonAlias("name")
    private String name;

    @SerializedName("document_type")
    @JsonAlias("document_type")
    private String document_type;

    @SerializedName("document_number")
    @JsonAlias("document_number")
    private String document_number;

    @SerializedName("billing_address")
    @JsonAlias("billing_address")
    private GetnetAdress billing_address;

    public GetnetCustomerBoleto(Perfil perfil, GetnetAdress billing_address) {
        // Accents are removed before the first name is extracted, and the result is cut to 40
        // characters.
        this.first_name = StringUtils.substring(StringUtil.getFirstOrLastName(StringUtil.removeAcentos(perfil.getNome()), true), 0, 40);
        // The full name is cut to 40 characters after accent removal, so a 52-character name keeps
        // only its first 40.
        this.name = StringUtils.substring(StringUtil.removeAcentos(perfil.getNome()), 0, 40);
        this.document_type = "FISICA".equals(perfil.getTipoPessoa()) ? Perfil.CPF : Perfil.CNPJ;
        // The same "FISICA" test as for document_type picks the CPF or CNPJ, so type and number
        // always agree. Formatting is then stripped from the chosen value.
        this.document_number = StringUtil.retiraFormatacao("FISICA".equals(perfil.getTipoPessoa()) ? perfil.getCpf() : perfil.getCnpj());
        this.billing_address = billing_address;
    }

    /**
     * Leaves every field null, to be filled through the setters.
     */
    public GetnetCustomerBoleto() {

    }

    public String getFirst_name() {
        return first_name;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDocument_type() {
        return document_type;
    }

    public void setDocument_type(String document_type) {
        this.document_type = document_type;
    }

    public String getDocument_number() {
        return document_number;
    }

    public void setDocument_number(String document_number) {
        this.document_number = document_number;
    }

    public GetnetAdress getBilling_address() {
        return billing_address;
    }

    public void setBilling_address(GetnetAdress billing_address) {
        this.billing_address = billing_address;
    }
}

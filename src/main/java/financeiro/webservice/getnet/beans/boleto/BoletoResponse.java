/*
 * Receives the boleto data that Getnet returns after registration, as plain fields with getters
 * and setters. The field names match the JSON keys exactly, so SerializedName maps them for Gson
 * and JsonAlias accepts them for Jackson. Every value is kept as received; nothing here parses,
 * converts or checks it.
 */
package financeiro.webservice.getnet.beans.boleto;

import com.fasterxml.jackson.annotation.JsonAlias;

import java.util.ArrayList;

import unirest.shaded.com.google.gson.annotations.SerializedName;

public class BoletoResponse {

    @SerializedName("boleto_id")
    @JsonAlias("boleto_id")
    private String boleto_id;

    /**
     * The bank is kept as the raw string the service sends.
     */
    @SerializedName("bank")
    @JsonAlias("bank")
    private String bank;

    /**
     * This is a boxed Integer, so a missing status_code stays null instead of becoming 0.
     */
    @SerializedName("status_code")
    @JsonAlias("status_code")
    private Integer status_code;

    @SerializedName("status_label")
    @JsonAlias("status_label")
    private String status_label;

    /**
     * The typeful line and the bar code are separate strings, kept exactly as returned.
     */
    @SerializedName("typeful_line")
    @JsonAlias("typeful_line")
    private String typeful_line;

    @SerializedName("bar_code")
    @JsonAlias("bar_code")
    private String bar_code;

    /**
     * Both dates stay raw strings; no format is assumed or enforced.
     */
    @SerializedName("issue_date")
    @JsonAlias("issue_date")
    private String issue_date;

    @SerializedName("expiration_date")
    @JsonAlias("expiration_date")
    private String expiration_date;

    @SerializedName("our_number")
    @JsonAlias("our_number")
    private String our_number;

    @SerializedName("document_number")
    @JsonAlias("document_number")
    private String document_number;

    /**
     * The leading underscore follows the JSON key "_links", and each entry is mapped into a
     * LinkResponse.
     */
    @SerializedName("_links")
    @JsonAlias("_links")
    private ArrayList<LinkResponse> _links;

    public String getBoleto_id() {
        return boleto_id;
    }

    public void setBoleto_id(String boleto_id) {
        this.boleto_id = boleto_id;
    }

    public String getBank() {
        return bank;
    }

    public void setBank(String bank) {
        this.bank = bank;
    }

    public Integer getStatus_code() {
        return status_code;
    }

    public void setStatus_code(Integer status_code) {
        this.status_code = status_code;
    }

    public String getStatus_label() {
        return status_label;
    }

    public void setStatus_label(String status_label) {
        this.status_label = status_label;
    }

    public String getTypeful_line() {
        return typeful_line;
    }

    public void setTypeful_line(String typeful_line) {
        this.typeful_line = typeful_line;
    }

    public String getBar_code() {
        return bar_code;
    }

    public void setBar_code(String bar_code) {
        this.bar_code = bar_code;
    }

    public String getIssue_date() {
        return issue_date;
    }

    public void setIssue_date(String issue_date) {
        this.issue_date = issue_date;
    }

    public String getExpiration_date() {
        return expiration_date;
    }

    public void setExpiration_date(String expiration_date) {
        this.expiration_date = expiration_date;
    }

    public String getOur_number() {
        return our_number;
    }

    public void setOur_number(String our_number) {
        this.our_number = our_number;
    }

    public String getDocument_number() {
        return document_number;
    }

    public void setDocument_number(String document_number) {
        this.document_number = document_number;
    }

    public ArrayList<LinkResponse> get_links() {
        return _links;
    }

    public void set_links(ArrayList<LinkResponse> _links) {
        this._links = _links;
    }
}

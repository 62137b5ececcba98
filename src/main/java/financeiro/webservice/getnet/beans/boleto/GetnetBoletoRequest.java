/*
 * Assembles the top-level boleto registration request from a seller id, a value in reais, and the
 * order, boleto and customer parts built beforehand.
 */
package financeiro.webservice.getnet.beans.boleto;

import com.fasterxml.jackson.annotation.JsonAlias;

import financeiro.webservice.getnet.beans.GetnetOrder;

import unirest.shaded.com.google.gson.annotations.SerializedName;

public class GetnetBoletoRequest {

    @SerializedName("seller_id")
    @JsonAlias("seller_id")
    private String seller_id;

    @SerializedName("amount")
    @JsonAlias("amount")
    private Integer amount; //  valor em centavos

    public static final String BRL = "BRL";
    @SerializedName("currency")
    @JsonAlias("currency")
    private String currency; // BRL

    @SerializedName("order")
    @JsonAlias("order")
    private GetnetOrder order;

    @SerializedName("boleto")
    @JsonAlias("boleto")
    private GetnetBoleto boleto;

    @SerializedName("customer")
    @JsonAlias("customer")
    private GetnetCustomerBoleto customer;

    public GetnetBoletoRequest(String sellerId, Double valorBoleto, GetnetOrder order, GetnetBoleto boleto, GetnetCustomerBoleto customer) {
        this.seller_id = sellerId;
        // The value in reais is rounded to whole cents: 19.9 × 100 gives 1989.9999999999998, which
        // rounds to 1990. A null value throws NullPointerException on unboxing. Math.round's long
        // is narrowed to int, so only values up to 21474836.47 fit.
        this.amount = (int) Math.round(valorBoleto * 100);
        // The currency is always BRL.
        this.currency = GetnetBoletoRequest.BRL;
        this.order = order;
        this.boleto = boleto;
        this.customer = customer;
    }
}

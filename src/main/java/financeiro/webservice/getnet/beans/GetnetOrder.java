/*
 * Derives the Getnet order identifier from either a boleto or a card payment, with the same rule
 * in both constructors. sales_tax and product_type are set by neither constructor and stay null.
 */
package financeiro.webservice.getnet.beans;

import base.util.validate.Validate;

import com.fasterxml.jackson.annotation.JsonAlias;

import financeiro.persistencia.tables.boleto.BoletoRegistro;
import financeiro.persistencia.tables.cartao.PagamentoCartao;

import unirest.shaded.com.google.gson.annotations.SerializedName;

public class GetnetOrder {

    @SerializedName("order_id")
    @JsonAlias("order_id")
    private String order_id;

    @SerializedName("sales_tax")
    @JsonAlias("sales_tax")
    private Integer sales_tax;

    @SerializedName("product_type")
    @JsonAlias("product_type")
    private String product_type;

    public GetnetOrder(BoletoRegistro boleto) {
        // The prefix is used only when the antifraud flag equals 1 and the prefix is non-empty.
        // Prefix "LOJA" and id 42 give "LOJA-42"; otherwise the result is the bare "42".
        if(Validate.eq(boleto.get_getnetHabilitarAntifraude(), 1) && !Validate.isNullOrEmpty(boleto.get_getnetPrefixoAntifraudeOrderId())) {
            this.order_id = boleto.get_getnetPrefixoAntifraudeOrderId() + "-" + boleto.getIdBoleto();
        } else {
            this.order_id = String.valueOf(boleto.getIdBoleto());
        }
    }

    public GetnetOrder(PagamentoCartao pagamentoCartao) {
        // Same rule as the boleto constructor, keyed on the card payment id instead of the boleto
        // id.
        if(Validate.eq(pagamentoCartao.get_getnetHabilitarAntifraude(), 1) && !Validate.isNullOrEmpty(pagamentoCartao.get_getnetPrefixoAntifraudeOrderId())) {
            this.order_id = pagamentoCartao.get_getnetPrefixoAntifraudeOrderId() + "-" + pagamentoCartao.getIdPagamentoCartao();
        } else {
            this.order_id = String.valueOf(pagamentoCartao.getIdPagamentoCartao());
        }

    }
}

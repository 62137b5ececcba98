/*
 * Builds the card block of a Getnet payment from a card token and a stored card. The CartaoCredito
 * constructor copies brand, holder, expiry, customer id, CPF and security code, and decides
 * whether card verification is requested. The CartaoCreditoSecure constructor fills only the token
 * and the customer id and leaves the rest null. Annotated fields are written under snake_case
 * names for Gson and accepted under them by Jackson.
 */
package financeiro.webservice.getnet.beans.cartao;

import base.util.StringUtil;

import com.fasterxml.jackson.annotation.JsonAlias;

import financeiro.persistencia.tables.cartao.CartaoCredito;
import financeiro.persistencia.tables.cartao.CartaoCreditoSecure;

import swa.persistency.exceptions.GenericException;

import unirest.shaded.com.google.gson.annotations.SerializedName;

public class GetnetCartaoCreditoRequest {
    @SerializedName("number_token")
    @JsonAlias("number_token")
    private String numberToken;

    @SerializedName("brand")
    @JsonAlias("brand")
    private String brand;

    @SerializedName("cardholder_name")
    @JsonAlias("cardholder_name")
    private String cardholderName;

    @SerializedName("expiration_month")
    @JsonAlias("expiration_month")
    private String expirationMonth;

    @SerializedName("expiration_year")
    @JsonAlias("expiration_year")
    private String expirationYear;

    @SerializedName("customer_id")
    @JsonAlias("customer_id")
    private String customerId;

    @SerializedName("cardholder_identification")
    @JsonAlias("cardholder_identification")
    private String cardholderIdentification;

    @SerializedName("verify_card")
    @JsonAlias("verify_card")
    private Boolean verifyCard;

    @SerializedName("security_code")
    @JsonAlias("security_code")
    private String securityCode; // CVV

    public GetnetCartaoCreditoRequest(String numberToken, CartaoCredito cartaoCredito, String ambiente) {
        // The token is stored as given; the number it stands for is not held in this object.
        this.numberToken = numberToken;
        this.brand = cartaoCredito.getBandeira();
        this.cardholderName = cartaoCredito.getTitularCartao();
        this.expirationMonth = cartaoCredito.getMesValidade();
        this.expirationYear = cartaoCredito.getAnoValidade();
        this.customerId = cartaoCredito.getIdClienteIntegradora();
        // Formatting is stripped from the holder's CPF before it is sent as
        // cardholder_identification.
        this.cardholderIdentification = StringUtil.retiraFormatacao(cartaoCredito.get_cpf());
        // Verification is requested only when ambiente is exactly "PRODUCAO"; any other value,
        // null included, gives false.
        this.verifyCard = "PRODUCAO".equals(ambiente);
        // AMEX and ELO override the flag to false. A VISA card in "PRODUCAO" gives true, and an
        // AMEX card in "PRODUCAO" gives false.
        if(CartaoCredito.AMEX.equals(cartaoCredito.getBandeira()) || CartaoCredito.ELO.equals(cartaoCredito.getBandeira())) {
            this.verifyCard = false;
        }
        // The CVV is copied as stored on the card.
        this.securityCode = cartaoCredito.getCodigoSeguranca();
    }

    /**
     * Only the token and the customer id are set. brand, cardholderName, expiration,
     * identification, verifyCard and securityCode stay null.
     */
    public GetnetCartaoCreditoRequest(String numberToken, CartaoCreditoSecure cartaoCredito, String ambiente) throws GenericException {
        this.numberToken = numberToken;
        this.customerId = cartaoCredito.getIdClienteIntegradora();
    }

    private String getBandeiraFormatado(String bandeira) throws GenericException {
        if(CartaoCredito.MASTERCARD.equals(bandeira)) {
            return "Mastercard";
        } else if(CartaoCredito.VISA.equals(bandeira)) {
            return "Visa";
        } else if(CartaoCredito.AMEX.equals(bandeira)) {
            return "Amex";
        } else if(CartaoCredito.ELO.equals(bandeira)) {
            return "Elo";
        } else if(CartaoCredito.HIPERCARD.equals(bandeira)) {
            return "Hipercard";
        } else {
            throw new GenericException("Bandeira "+bandeira+" não suportada pela integradora. As bandeiras aceitas são Mastercard, Visa, Amex, Elo e Hipercard");
        }
    }

    public String getNumberToken() {
        return numberToken;
    }

    public void setNumberToken(String numberToken) {
        this.numberToken = numberToken;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getCardholderName() {
        return cardholderName;
    }

    public void setCardholderName(String cardholderName) {
        this.cardholderName = cardholderName;
    }

    public String getExpirationMonth() {
        return expirationMonth;
    }

    public void setExpirationMonth(String expirationMonth) {
        this.expirationMonth = expirationMonth;
    }

    public String getExpirationYear() {
        return expirationYear;
    }

    public void setExpirationYear(String expirationYear) {
        this.expirationYear = expirationYear;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getCardholderIdentification() {
        return cardholderIdentification;
    }

    public void setCardholderIdentification(String cardholderIdentification) {
        this.cardholderIdentification = cardholderIdentification;
    }

    /**
     * Returns the boxed value, which is null for objects built by the CartaoCreditoSecure
     * constructor.
     */
    public Boolean isVerifyCard() {
        return verifyCard;
    }

    public void setVerifyCard(Boolean verifyCard) {
        this.verifyCard = verifyCard;
    }

    public String getSecurityCode() {
        return securityCode;
    }

    public void setSecurityCode(String securityCode) {
        this.securityCode = securityCode;
    }

    /**
     * The security code appears only as "***" when present and as null when absent. Every other
     * field is printed as stored.
     */
    @Override
    public String toString() {
        return "GetnetCartaoCreditoRequest [numberToken=" + numberToken + ", brand=" + brand
                + ", cardholderName=" + cardholderName + ", expirationMonth=" + expirationMonth
                + ", expirationYear=" + expirationYear + ", customerId=" + customerId
                + ", cardholderIdentification=" + cardholderIdentification + ", verifyCard="
                + verifyCard + ", securityCode=" + (securityCode == null ? null : "***") + "]";
    }
}

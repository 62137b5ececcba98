package financeiro.webservice.getnet.beans.cartao;

import com.fasterxml.jackson.annotation.JsonAlias;

import financeiro.persistencia.tables.cartao.CartaoCreditoSecure;
import financeiro.persistencia.tables.cartao.PagamentoCartao;

import swa.persistency.exceptions.GenericException;

import unirest.shaded.com.google.gson.annotations.SerializedName;

/**
 * Credit block of a card payment request.
 */
public class GetnetCredit {
    /**
     * Has no SerializedName, so Gson uses the field name "delayed" as the JSON key; the card field
     * likewise appears as "card".
     */
    private boolean delayed;

    @SerializedName("pre_authorization")
    @JsonAlias("pre_authorization")
    private boolean preAuthorization; //flag para pre autorizar, isto é, não capturar o pagamento. : false = não

    @SerializedName("save_card_data")
    @JsonAlias("save_card_data")
    private boolean saveCardData; // flag para salvar o token do cartão : false = nao

    // FULL: parcela única (todo o valor)
    // INSTALL_NO_INTEREST: parcelado sem juros
    // INSTALL_WITH_INTEREST: parcelado com juros
    public static final String FULL = "FULL";
    public static final String INSTALL_NO_INTEREST = "INSTALL_NO_INTEREST";
    public static final String INSTALL_WITH_INTEREST = "INSTALL_WITH_INTEREST";
    @SerializedName("transaction_type")
    @JsonAlias("transaction_type")
    private String transactionType; // FULL ou INSTALL_NO_INTEREST, INSTALL_WITH_INTEREST

    @SerializedName("number_installments")
    @JsonAlias("number_installments")
    private Integer numberInstallments; //se for FULL = 1, caso seja parcelado, informar o número de parcelas

    @SerializedName("soft_descriptor")
    @JsonAlias("soft_descriptor")
    private String softDescriptor; // capacidade de alterar o nome do estabelecimento na fatura do cliente final.

    @SerializedName("dynamic_mcc")
    @JsonAlias("dynamic_mcc")
    private Integer dynamicMcc; // Id do segmento do estabelecimento

    private GetnetCartaoCreditoRequest card;

    public GetnetCredit(PagamentoCartao pagamentoCartao, CartaoCreditoSecure cartao, String tokenCartao, String ambiente) throws GenericException {
        // Every payment built here is delayed, not pre-authorised, and does not save card data.
        this.delayed = true;
        this.preAuthorization = false;
        this.saveCardData = false;
        // More than one installment gives INSTALL_NO_INTEREST; null, 0 or 1 gives FULL.
        // INSTALL_WITH_INTEREST is never chosen here. The installment count is copied unchanged on
        // the next line.
        this.transactionType = pagamentoCartao.getNumeroParcelas() != null && pagamentoCartao.getNumeroParcelas() > 1 ? GetnetCredit.INSTALL_NO_INTEREST : GetnetCredit.FULL;
        this.numberInstallments = pagamentoCartao.getNumeroParcelas();
        this.softDescriptor = null; // capacidade de alterar o nome do estabelecimento na fatura do cliente final.
        this.dynamicMcc = null; //Id do segmento do estabelecimento
        // Uses the secure-card constructor, so only the token and customer id are filled on the
        // card.
        this.card = new GetnetCartaoCreditoRequest(tokenCartao, cartao, ambiente);
    }

    /**
     * Leaves the booleans false and every other field null until the setters are called.
     */
    public GetnetCredit() {

    }

    public boolean isDelayed() {
        return delayed;
    }

    public void setDelayed(boolean delayed) {
        this.delayed = delayed;
    }

    public boolean isPreAuthorization() {
        return preAuthorization;
    }

    public void setPreAuthorization(boolean preAuthorization) {
        this.preAuthorization = preAuthorization;
    }

    public boolean isSaveCardData() {
        return saveCardData;
    }

    public void setSaveCardData(boolean saveCardData) {
        this.saveCardData = saveCardData;
    }

    public String getTransactionType() {
        return transactionType;
    }

    public void setTransactionType(String transactionType) {
        this.transactionType = transactionType;
    }

    public Integer getNumberInstallments() {
        return numberInstallments;
    }

    public void setNumberInstallments(Integer numberInstallments) {
        this.numberInstallments = numberInstallments;
    }

    public String getSoftDescriptor() {
        return softDescriptor;
    }

    public void setSoftDescriptor(String softDescriptor) {
        this.softDescriptor = softDescriptor;
    }

    public Integer getDynamicMcc() {
        return dynamicMcc;
    }

    public void setDynamicMcc(Integer dynamicMcc) {
        this.dynamicMcc = dynamicMcc;
    }

    public GetnetCartaoCreditoRequest getCard() {
        return card;
    }

    public void setCard(GetnetCartaoCreditoRequest card) {
        this.card = card;
    }
}

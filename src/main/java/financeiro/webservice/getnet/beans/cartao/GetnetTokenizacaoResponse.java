/*
 * Holds the card token returned by Getnet tokenization, read from the number_token key.
 */
package financeiro.webservice.getnet.beans.cartao;

import com.fasterxml.jackson.annotation.JsonAlias;

import unirest.shaded.com.google.gson.annotations.SerializedName;

public class GetnetTokenizacaoResponse {
    @SerializedName("number_token")
    @JsonAlias("number_token")
    private String numberToken;

    public String getNumberToken() {
        return numberToken;
    }

    public void setNumberToken(String numberToken) {
        this.numberToken = numberToken;
    }

    /**
     * Prints the token in full.
     */
    @Override
    public String toString() {
        return "GetnetTokenizacaoResponse [numberToken=" + numberToken + "]";
    }
}

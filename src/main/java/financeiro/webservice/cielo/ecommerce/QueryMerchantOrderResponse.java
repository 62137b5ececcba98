/*
 * Holds the Payments array of a query-by-merchant-order response, which Gson fills through the
 * serialized name; the setter replaces the whole array.
 */
package financeiro.webservice.cielo.ecommerce;

import com.google.gson.annotations.SerializedName;

public class QueryMerchantOrderResponse {

    @SerializedName("Payments")
    private Payment[] payments;

    public Payment[] getPayments() {
        return payments;
    }

    public void setPayment(Payment[] payments) {
        this.payments = payments;
    }

}

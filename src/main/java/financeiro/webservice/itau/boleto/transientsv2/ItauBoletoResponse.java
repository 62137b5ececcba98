/*
 * Wraps an ItauBoletoRequest as data, so a reply reuses the full request tree.
 */
package financeiro.webservice.itau.boleto.transientsv2;

public class ItauBoletoResponse {
    private ItauBoletoRequest data;

    public ItauBoletoRequest getData() {
        return data;
    }

    public void setData(ItauBoletoRequest data) {
        this.data = data;
    }
}

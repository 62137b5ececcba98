/*
 * Wraps one ResponseItauBoleto in the response field, with a getter and setter that pass the
 * reference through.
 */
package financeiro.webservice.itau.boleto.transientsv2;

public class ErrorItauBoleto {
    private ResponseItauBoleto response;

    public ResponseItauBoleto getResponse() {
        return response;
    }

    public void setResponse(ResponseItauBoleto response) {
        this.response = response;
    }
}

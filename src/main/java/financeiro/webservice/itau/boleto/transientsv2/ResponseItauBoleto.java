/*
 * Wraps a boleto reply as an integer status paired with its DataItauBoleto payload; either one
 * stays null until it is set.
 */
package financeiro.webservice.itau.boleto.transientsv2;

public class ResponseItauBoleto {

    private Integer status;
    private DataItauBoleto data;

    public Integer getStatus() {
        return status;
    }

    public void setStatus(final Integer status) {
        this.status = status;
    }

    public DataItauBoleto getData() {
        return data;
    }

    public void setData(final DataItauBoleto data) {
        this.data = data;
    }

}

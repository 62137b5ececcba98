/*
 * Describes a late fine by type code, day count, percentage and date, through plain getters and
 * setters.
 */
package financeiro.webservice.itau.boleto.transientsv2;

public class MultaItauBoleto {
    private String codigo_tipo_multa;
    /**
     * The day count is an Integer, while the percentage and the date are strings. Nothing here
     * converts them or checks which of the two is filled in.
     */
    private Integer quantidade_dias_multa;
    private String percentual_multa;
    private String data_multa;

    public String getCodigo_tipo_multa() {
        return codigo_tipo_multa;
    }

    public void setCodigo_tipo_multa(String codigo_tipo_multa) {
        this.codigo_tipo_multa = codigo_tipo_multa;
    }

    public Integer getQuantidade_dias_multa() {
        return quantidade_dias_multa;
    }

    public void setQuantidade_dias_multa(Integer quantidade_dias_multa) {
        this.quantidade_dias_multa = quantidade_dias_multa;
    }

    public String getPercentual_multa() {
        return percentual_multa;
    }

    public void setPercentual_multa(String percentual_multa) {
        this.percentual_multa = percentual_multa;
    }

    public String getData_multa() {
        return data_multa;
    }

    public void setData_multa(String data_multa) {
        this.data_multa = data_multa;
    }
}

/*
 * Holds the protest settings for a boleto as three boxed values: a type code, a day count and a
 * bankruptcy-protest flag. They are read and written only through plain getters and setters.
 */
package financeiro.webservice.itau.boleto.transientsv2;

public class ProtestoItauBoleto {
    /**
     * Boxed types let each field stay null when it is not set, unlike primitives that would
     * default to zero or false.
     */
    private Long codigo_tipo_protesto;
    private Integer quantidade_dias_protesto;

    private Boolean protesto_falimentar;

    public Long getCodigo_tipo_protesto() {
        return codigo_tipo_protesto;
    }

    public void setCodigo_tipo_protesto(final Long codigo_tipo_protesto) {
        this.codigo_tipo_protesto = codigo_tipo_protesto;
    }

    public Integer getQuantidade_dias_protesto() {
        return quantidade_dias_protesto;
    }

    public void setQuantidade_dias_protesto(final Integer quantidade_dias_protesto) {
        this.quantidade_dias_protesto = quantidade_dias_protesto;
    }

    public Boolean getProtesto_falimentar() {
        return protesto_falimentar;
    }

    public void setProtesto_falimentar(final Boolean protesto_falimentar) {
        this.protesto_falimentar = protesto_falimentar;
    }

}

/*
 * Holds negative-listing settings: a text flag named like the class, a numeric type code and a day
 * count.
 */
package financeiro.webservice.itau.boleto.transientsv2;

public class NegativacaoItauBoleto {
    private String negativacao;
    /**
     * The type code is a Long, but quantidade_dias_negativacao is a String, so a numeric day count
     * has to be turned into text before it is set.
     */
    private Long codigo_tipo_negativacao;
    private String quantidade_dias_negativacao;

    public String getNegativacao() {
        return negativacao;
    }

    public void setNegativacao(String negativacao) {
        this.negativacao = negativacao;
    }

    public Long getCodigo_tipo_negativacao() {
        return codigo_tipo_negativacao;
    }

    public void setCodigo_tipo_negativacao(Long codigo_tipo_negativacao) {
        this.codigo_tipo_negativacao = codigo_tipo_negativacao;
    }

    public String getQuantidade_dias_negativacao() {
        return quantidade_dias_negativacao;
    }

    public void setQuantidade_dias_negativacao(String quantidade_dias_negativacao) {
        this.quantidade_dias_negativacao = quantidade_dias_negativacao;
    }
}

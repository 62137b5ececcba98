/*
 * Carries the rules for accepting a payment that differs from the billed amount. These are an
 * authorization type code, a receipt type code, and minimum and maximum bounds, each given both as
 * a value and as a percentage.
 */
package financeiro.webservice.itau.boleto.transientsv2;

public class RecebimentoDivergenteItauBoleto {

    /**
     * Both codes are free strings, so no set of allowed values is enforced here.
     */
    private String codigo_tipo_autorizacao;

    private String codigo_tipo_recebimento;

    /**
     * Amounts and percentages are held as text, so no number format is checked here and nothing
     * ensures the minimum stays below the maximum.
     */
    private String valor_minimo;
    private String percentual_minimo;

    private String valor_maximo;
    private String percentual_maximo;

    public String getCodigo_tipo_autorizacao() {
        return codigo_tipo_autorizacao;
    }

    public void setCodigo_tipo_autorizacao(String codigo_tipo_autorizacao) {
        this.codigo_tipo_autorizacao = codigo_tipo_autorizacao;
    }

    public String getCodigo_tipo_recebimento() {
        return codigo_tipo_recebimento;
    }

    public void setCodigo_tipo_recebimento(String codigo_tipo_recebimento) {
        this.codigo_tipo_recebimento = codigo_tipo_recebimento;
    }

    public String getPercentual_minimo() {
        return percentual_minimo;
    }

    public void setPercentual_minimo(String percentual_minimo) {
        this.percentual_minimo = percentual_minimo;
    }

    public String getPercentual_maximo() {
        return percentual_maximo;
    }

    public void setPercentual_maximo(String percentual_maximo) {
        this.percentual_maximo = percentual_maximo;
    }

    public String getValor_minimo() {
        return valor_minimo;
    }

    public void setValor_minimo(String valor_minimo) {
        this.valor_minimo = valor_minimo;
    }

    public String getValor_maximo() {
        return valor_maximo;
    }

    public void setValor_maximo(String valor_maximo) {
        this.valor_maximo = valor_maximo;
    }
}

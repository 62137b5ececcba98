/*
 * Describes one collection instruction as a code, a day count and a business-day flag. Instances
 * are the elements of DadoBoletoItauBoleto's instrucao_cobranca list.
 */
package financeiro.webservice.itau.boleto.transientsv2;

public class InstrucaoCobrancaItauBoleto {
    /**
     * These are Integer and Boolean wrappers, so each field can stay null when unset instead of
     * defaulting to 0 or false.
     */
    private Integer codigo_instrucao_cobranca;
    private Integer quantidade_dias_instrucao_cobranca;
    private Boolean dia_util;

    public Integer getCodigo_instrucao_cobranca() {
        return codigo_instrucao_cobranca;
    }

    public void setCodigo_instrucao_cobranca(Integer codigo_instrucao_cobranca) {
        this.codigo_instrucao_cobranca = codigo_instrucao_cobranca;
    }

    public Integer getQuantidade_dias_instrucao_cobranca() {
        return quantidade_dias_instrucao_cobranca;
    }

    public void setQuantidade_dias_instrucao_cobranca(Integer quantidade_dias_instrucao_cobranca) {
        this.quantidade_dias_instrucao_cobranca = quantidade_dias_instrucao_cobranca;
    }

    public Boolean getDia_util() {
        return dia_util;
    }

    public void setDia_util(Boolean dia_util) {
        this.dia_util = dia_util;
    }
}

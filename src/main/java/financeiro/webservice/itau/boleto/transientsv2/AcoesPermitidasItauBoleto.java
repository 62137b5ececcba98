/*
 * Carries two permission flags for a boleto, one for issuing a second copy and one for commanding
 * charge-data changes, through plain getter and setter pairs.
 */
package financeiro.webservice.itau.boleto.transientsv2;

public class AcoesPermitidasItauBoleto {
    /**
     * These are Boolean wrappers, so each flag can also be null, which is distinct from false.
     */
    private Boolean emitir_segunda_via;
    private Boolean comandar_instrucao_alterar_dados_cobranca;

    public Boolean getEmitir_segunda_via() {
        return emitir_segunda_via;
    }

    public void setEmitir_segunda_via(Boolean emitir_segunda_via) {
        this.emitir_segunda_via = emitir_segunda_via;
    }

    public Boolean getComandar_instrucao_alterar_dados_cobranca() {
        return comandar_instrucao_alterar_dados_cobranca;
    }

    public void setComandar_instrucao_alterar_dados_cobranca(Boolean comandar_instrucao_alterar_dados_cobranca) {
        this.comandar_instrucao_alterar_dados_cobranca = comandar_instrucao_alterar_dados_cobranca;
    }
}

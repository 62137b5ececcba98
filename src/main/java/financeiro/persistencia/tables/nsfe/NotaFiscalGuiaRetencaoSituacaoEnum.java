/*
 * Lists the two situacao values of NotaFiscalGuiaRetencao, ATIVA and CANCELADA, each carrying a
 * display caption in legenda.
 */
package financeiro.persistencia.tables.nsfe;

public enum NotaFiscalGuiaRetencaoSituacaoEnum {
    ATIVA("Ativa"),
    CANCELADA("Cancelada");

    public final String legenda;

    private NotaFiscalGuiaRetencaoSituacaoEnum(String legenda) {
        this.legenda = legenda;
    }

    public String getLegenda() {
        return legenda;
    }
}

/*
 * Check-box combo listing the financial transaction types. Both constructors run the superclass
 * setup first and then fill the same items through initItens.
 */
package financeiro.gui.components.combo;

import jdaap.gui.components.combo.ComboCheckBox;

/**
 * <p> Título: ComboxTipoTransacao </p>
 * <p> Descrição: Componente que carrega os diferentes tipos de transação no financeiro.</p>
 */
public class ComboxTipoTransacao extends ComboCheckBox {

    public ComboxTipoTransacao() {
        super();
        initItens();
    }

    public ComboxTipoTransacao(String field) {
        super(field);
        initItens();
    }

    private void initItens() {
        // Each "VALUE,Label" pair, separated by ";", maps a stored code to its displayed text. The
        // string starts with ";", and the last pair has no trailing separator.
        String itens = ";"
                     + "ACORDO,Acordo;"
                     + "ATENDIMENTO,Atendimento;"
                     + "EVENTO_INSCRICAO,Inscrição em Eventos;"
                     + "INSCRICAO_VESTIBULAR,Inscrição do Vestibular;"
                     + "MENSALIDADE,Mensalidade;"
                     + "MULTA_BIBLIOTECA,Multa da Biblioteca;"
                     + "OUTROS,Outros;"
                     + "PARCELA,Parcela;"
                     + "REMATRICULA,Rematrícula";
        setItens(itens);
    }
}

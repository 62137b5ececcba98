/*
 * Filter combo for installment type with three choices. isNormal, isReembolsoConvenio and isTodos
 * each compare the trimmed value.
 */
package financeiro.gui.components.combo;

import jdaap.gui.components.combo.Combo;

/**
 * <p> Título: ComboTipoParcela.java </p>
 * <p> Descrição: Combo para filtro por Tipo de parcela </p>
 */
public class ComboTipoParcela extends Combo {

    public ComboTipoParcela() {
        // "Normal" has a single-space value, which trims to the empty string that isNormal checks.
        setItens(" ,Normal;REEMBOLSO_CONVENIO,RC - Reemb. Convênio;TODOS,-- Todos --");
    }

    public boolean isNormal() {
        if (getValue().trim().equals("")) {
            return true;
        }
        return false;
    }

    public boolean isReembolsoConvenio() {
        if (getValue().trim().equals("REEMBOLSO_CONVENIO")) {
            return true;
        }
        return false;    
    }
    
    public boolean isTodos() {
        if (getValue().trim().equals("TODOS")) {
            return true;
        }
        return false;   
    }
}

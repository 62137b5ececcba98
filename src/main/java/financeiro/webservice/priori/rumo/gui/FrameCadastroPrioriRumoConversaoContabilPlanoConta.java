/*
 * Priori Rumo window for a conversion's chart-of-accounts setting, using the inherited Cordilheira
 * form with a Priori Rumo title and description.
 */
package financeiro.webservice.priori.rumo.gui;

import base.gui.annotation.Permissao;

import financeiro.webservice.cordilheira.gui.FrameCadastroCordilheiraConversaoContabilPlanoConta;

import java.awt.Window;

@Permissao(type = "FORM", value = "priori.rumo.integracao.cadastro.lote")
public class FrameCadastroPrioriRumoConversaoContabilPlanoConta extends FrameCadastroCordilheiraConversaoContabilPlanoConta {

    
    public FrameCadastroPrioriRumoConversaoContabilPlanoConta(Window parent, boolean modal) {
        super(parent, modal);
    }

    @Override
    public void initComponents() {
        // The parent builds the form first; the Priori Rumo texts are applied after it.
        super.initComponents();
        initTelaInfo("Priori Rumo - Conversão Contábil - Plano Conta",
                "Informe os dados da configuração do plano de conta...", null);
    }

}

/*
 * Priori Rumo window for one movement of an accounting conversion, reusing the inherited
 * Cordilheira form and replacing only its title and description.
 */
package financeiro.webservice.priori.rumo.gui;

import base.gui.annotation.Permissao;

import financeiro.webservice.cordilheira.gui.FrameCadastroCordilheiraConversaoContabilMovimento;

import java.awt.Window;

@Permissao(type = "FORM", value = "priori.rumo.integracao.cadastro.lote")
public class FrameCadastroPrioriRumoContabilMovimento extends FrameCadastroCordilheiraConversaoContabilMovimento {

    public FrameCadastroPrioriRumoContabilMovimento(Window parent, boolean modal) {
        super(parent, modal);
    }

    @Override
    public void initComponents() {
        // The parent's setup runs first, so this title is the last one applied.
        super.initComponents();
        initTelaInfo("Priori Rumo - Conversão Contábil - Movimento",
                "Informe os dados do movimento de conversão...", null);
    }

}

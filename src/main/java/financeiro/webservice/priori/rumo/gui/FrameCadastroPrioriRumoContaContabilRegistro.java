/*
 * Priori Rumo window for a single accounting account, identical to the inherited Cordilheira
 * record window except for its title and description.
 */
package financeiro.webservice.priori.rumo.gui;

import base.gui.annotation.Permissao;

import financeiro.webservice.cordilheira.gui.FrameCadastroCordilheiraContaContabilRegistro;

import java.awt.Window;

@Permissao(type = "FORM", value = "priori.rumo.integracao.cadastro.lote")
public class FrameCadastroPrioriRumoContaContabilRegistro extends FrameCadastroCordilheiraContaContabilRegistro {

    public FrameCadastroPrioriRumoContaContabilRegistro(Window parent, boolean modal) {
        super(parent, modal);
    }

    @Override
    public void initComponents() {
        // The parent builds the form first, and these texts are applied afterwards.
        super.initComponents();

        initTelaInfo("Priori Rumo - Conta Contábil",
                "Informe os dados da conta contábil...", null);
    }

}

/*
 * Priori Rumo chart-of-accounts screen for the Competência regime, reusing the inherited
 * Cordilheira form with its own title, description and icon. If the export regime is configured as
 * CAIXA, constructing it shows a notice pointing to the CAIXA screens. The screen is built either
 * way.
 */
package financeiro.webservice.priori.rumo.gui;

import base.gui.annotation.Permissao;

import financeiro.config.FinanceiroPerfil;
import financeiro.persistencia.tables.priori.rumo.PrioriRumoConfiguracao;
import financeiro.webservice.cordilheira.gui.FrameCadastroCordilheiraPlanoConta;

import java.awt.Window;

import jdaap.gui.messages.MessagesDialog;

@Permissao(type = "FORM", value = "priori.rumo.integracao.plano.conta")
public class FrameCadastroPrioriRumoPlanoContaCompetencia extends FrameCadastroCordilheiraPlanoConta {

    public FrameCadastroPrioriRumoPlanoContaCompetencia(Window parent, boolean modal) {
        super(parent, modal);

        // Every step of the configuration chain is null-checked, so an absent configuration or an
        // unset regime skips the notice rather than throwing.
        if (FinanceiroPerfil.getConfigPrioriRumo() != null
                && FinanceiroPerfil.getConfigPrioriRumo().getRegimExportacaoArquivo() != null
                && FinanceiroPerfil.getConfigPrioriRumo().getRegimExportacaoArquivo().equals(PrioriRumoConfiguracao.CAIXA)) {
            MessagesDialog.informMessage(this, "O módulo está configurado para trabalhar com regime por CAIXA\n"
                    + "Por favor, acesse as telas referentes ao Regime por CAIXA");
        }
    }

    @Override
    public void initComponents() {
        super.initComponents();
        // The parent's setup runs first; this call then sets the title, description and the
        // "plano_conta_40.png" icon.
        initTelaInfo("Priori Rumo - Planos de Conta - Regime de Competência",
                "Informe os dados dos planos de conta...", "plano_conta_40.png");
    }

}

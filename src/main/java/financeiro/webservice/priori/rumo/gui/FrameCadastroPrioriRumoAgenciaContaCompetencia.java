/*
 * Priori Rumo screen for cash boxes and bank accounts under the Competência regime, reusing the
 * inherited Cordilheira form and changing only its title and description. If the configured export
 * regime is CAIXA, it shows a notice pointing to the CAIXA screens when constructed, but the
 * window is still built.
 */
package financeiro.webservice.priori.rumo.gui;

import base.gui.annotation.Permissao;

import financeiro.config.FinanceiroPerfil;
import financeiro.persistencia.tables.priori.rumo.PrioriRumoConfiguracao;
import financeiro.webservice.cordilheira.gui.FrameCadastroCordilheiraAgenciaConta;

import java.awt.Window;

import jdaap.gui.messages.MessagesDialog;

@Permissao(type = "FORM", value = "priori.rumo.integracao.agencia.conta")
public class FrameCadastroPrioriRumoAgenciaContaCompetencia extends FrameCadastroCordilheiraAgenciaConta {

    public FrameCadastroPrioriRumoAgenciaContaCompetencia(Window parent, boolean modal) {
        super(parent, modal);

        // Each step of the chain is null-checked, so a missing configuration or an unset regime
        // skips the notice instead of throwing.
        if (FinanceiroPerfil.getConfigPrioriRumo() != null
                && FinanceiroPerfil.getConfigPrioriRumo().getRegimExportacaoArquivo() != null
                && FinanceiroPerfil.getConfigPrioriRumo().getRegimExportacaoArquivo().equals(PrioriRumoConfiguracao.CAIXA)) {
            MessagesDialog.informMessage(this, "O módulo está configurado para trabalhar com regime por CAIXA\n"
                    + "Por favor, acesse as telas referentes ao Regime por CAIXA");
        }
    }

    @Override
    public void initComponents() {
        // The title is set after the parent's setup, so it is applied last.
        super.initComponents();
        initTelaInfo("Priori Rumo - Regime Competência  - Caixas/Contas Bancárias",
                "Informe os dados dos caixas e contas bancárias...", null);
    }
}

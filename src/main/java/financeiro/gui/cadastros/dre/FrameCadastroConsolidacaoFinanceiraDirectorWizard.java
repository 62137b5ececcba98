/*
 * Two-step wizard for directors that consolidates a financial period: step 1 links the period's
 * data and step 2 validates it. updateStep creates both step panels on first use, places the
 * current step's panel in the center, and toggles the Finish and Next buttons. valida blocks
 * leaving a step until that step's panel reports it is processed. validaFechamento blocks
 * finishing until validation is processed. The validation panel comes from the overridable
 * getFrameStepValidacaoDados, which here returns the director validation panel.
 */
package financeiro.gui.cadastros.dre;

import base.gui.annotation.Permissao;

import financeiro.gui.cadastros.gestao.FrameCadastroConsolidacaoFinanceiraObterDados;
import financeiro.gui.cadastros.gestao.FrameCadastroConsolidacaoFinanceiraValidacaoDados;
import financeiro.gui.cadastros.gestao.FrameCadastroConsolidacaoFinanceiraWizard;
import financeiro.persistencia.tables.gestao.ConsolidacaoFinanceira;

import java.awt.BorderLayout;
import java.awt.Window;

import jdaap.gui.cadastro.FrameCadastro;
import jdaap.gui.messages.MessagesDialog;

@Permissao(type = "FORM", value = "cadastro.consolidacao.financeira")
public class FrameCadastroConsolidacaoFinanceiraDirectorWizard extends FrameCadastroConsolidacaoFinanceiraWizard {

    public FrameCadastroConsolidacaoFinanceiraDirectorWizard(Window owner, boolean modal, ConsolidacaoFinanceira consolidacao) {
        super(owner, modal, consolidacao);
    }

    public void initFrames() {
        frame01ObterDados = new FrameCadastroConsolidacaoFinanceiraObterDados(window, false, consolidacao);
        frame02Validacao  = getFrameStepValidacaoDados();
        // ultimoStep drives the "Passo x de 2" text and decides which step shows Finish instead of
        // Next.
        ultimoStep = 2;
    }

    /**
     * Only steps 1 and 2 are checked; any other step value passes.
     */
    public boolean valida() {
        switch (step) {
            case 1:
                if (!frame01ObterDados.isProcessado()) {
                    MessagesDialog.informMessage(this, "Para prosseguir os dados devem ser vinculados a consolidação");
                    return false;
                }
                break;
            case 2:
                if (!frame02Validacao.isProcessado()) {
                    MessagesDialog.informMessage(this, "Para prosseguir deve ser realizada a validação dos dados");
                    return false;
                }
                break;
        }
        return true;
    }

    public void updateStep() {
        // Both panels are created together in initFrames, so a null first panel means neither
        // exists yet. After this call frame02Validacao is also set.
        if (frame01ObterDados == null) {
            initFrames();
        }
        // Clearing first keeps the previous step's panel from staying under the new one in the
        // center.
        panelCenter.removeAll();
        if (step == 1) {
            panelCenter.add(frame01ObterDados.getPanelContainer(), BorderLayout.CENTER);
            setOutputMessage("Passo 1 de " + ultimoStep + " - Obtendo dados vinculados a consolidação do período selecionado...", null, FrameCadastro.INFORMATION);
        } else if (step == 2) {
            panelCenter.add(frame02Validacao.getPanelContainer(), BorderLayout.CENTER);
            setOutputMessage("Passo 2 de " + ultimoStep + " - Validação de dados...", null, FrameCadastro.INFORMATION);
        } else if (step == 4) {
        }
        // With ultimoStep at 2, step 1 shows only Next and step 2 shows only Finish.
        if (step == ultimoStep) {
            btFinalizar.setVisible(true);
            btProximo.setVisible(false);
        } else {
            btFinalizar.setVisible(false);
            btProximo.setVisible(true);
        }
        // updateUI redraws the center after its panel was swapped.
        panelCenter.updateUI();
        centraliza(this);
    }

    /**
     * Only step 2's flag is checked here; step 1 is checked when leaving it in valida.
     */
    protected boolean validaFechamento() {
        if (!frame02Validacao.isProcessado()) {
            MessagesDialog.errorMessage(this, "Erro na validação de dados");
            return false;
        }
        return true;
    }

    protected FrameCadastroConsolidacaoFinanceiraValidacaoDados getFrameStepValidacaoDados() {
        return new FrameCadastroConsolidacaoFinanceiraValidacaoDadosDirector(window, false, consolidacao);
    }
}

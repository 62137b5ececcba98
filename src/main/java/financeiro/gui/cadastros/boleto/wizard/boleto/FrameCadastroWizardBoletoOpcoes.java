/*
 * A wizard step with two checkboxes. actionAtualizarDados writes their values into the
 * MetodoRecebimento held by the linked FrameCadastroWizardBoleto, so
 * setReferenciaStepDadosMetodoRecebimento must be called first. insertOrUpdate saves nothing and
 * returns false.
 */
package financeiro.gui.cadastros.boleto.wizard.boleto;

import base.gui.annotation.Permissao;
import base.gui.cadastros.FrameCadastroModelo2;

import financeiro.persistencia.tables.MetodoRecebimento;

import java.awt.Window;

import jdaap.gui.components.checkbox.Check;
import jdaap.gui.components.panel.Panel;

// Classe FRAME
@Permissao(type = "FORM", value = "wizard.boleto.cadastro.novo.cedente")
public class FrameCadastroWizardBoletoOpcoes extends FrameCadastroModelo2 {

    /**
     * Stays null until the setter is called. actionAtualizarDados uses it without a check.
     */
    private FrameCadastroWizardBoleto referenciaStepDadosMetodoRecebimento;

    // Field
    private Check tfBloquearWeb;
    private Check tfConsiderarDescontos;

    // Contrutor
    public FrameCadastroWizardBoletoOpcoes(Window window, boolean modal) {
        super(window, modal);
    }

    public void setReferenciaStepDadosMetodoRecebimento(FrameCadastroWizardBoleto referenciaStepDadosMetodoRecebimento) {
        this.referenciaStepDadosMetodoRecebimento = referenciaStepDadosMetodoRecebimento;
    }

    @Override
    public void initComponents() {
        initTelaInfo("Opções", "", null);

        // Field
        tfBloquearWeb = new Check("Bloquear a impressão do boleto na WEB até a liberação pelo usuário.");
        tfConsiderarDescontos = new Check("Considerar descontos provenientes do retorno bancário.");

        Panel panel = Panel.withBorderedTitle("Opções");
        panel.add(tfBloquearWeb, grid().pos(0, 0).west().fill());
        panel.add(tfConsiderarDescontos, grid().pos(1, 0).west().fill());

        panelCenter.add(panel, grid().pos(0, 0).expandAll());
    }

    public void actionAtualizarDados() {
        MetodoRecebimento metodoRecebimento = referenciaStepDadosMetodoRecebimento.getMetodoRecebimento();
        // The checkbox value is passed as it is, not inverted. A checked "block web printing" box
        // therefore sets liberacaoImpressaoWeb to the checked value.
        metodoRecebimento.setLiberacaoImpressaoWeb(tfBloquearWeb.getValue());
        metodoRecebimento.setConsiderarDescontosRetorno(tfConsiderarDescontos.getValue());

        referenciaStepDadosMetodoRecebimento.setMetodoRecebimento(metodoRecebimento);
    }

    @Override
    public boolean insertOrUpdate() {

        return false;
    }

}

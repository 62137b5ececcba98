/*
 * Dialog that asks for a new gateway for an existing NotaFiscalEmpresa. It hands the company and
 * the chosen gateway to FrameCadastroNotaFiscalEmpresa. validaCampos rejects an empty choice or
 * the company's current gateway. insertOrUpdate then opens the registration frame and closes this
 * dialog.
 */
package financeiro.gui.consultas.nfse;

import base.gui.cadastros.FrameCadastroModelo2;

import financeiro.gui.cadastros.nfse.FrameCadastroNotaFiscalEmpresa;
import financeiro.gui.lov.NotaFiscalServicoGatewayLov;
import financeiro.persistencia.tables.nsfe.NotaFiscalEmpresa;

import java.awt.Window;

import jdaap.gui.FrameConfig;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.messages.MessagesDialog;

public class FrameConsultaGatewayEmpresaImportacao extends FrameCadastroModelo2 {

    private NotaFiscalEmpresa empresa;
    private NotaFiscalServicoGatewayLov gatewayLov;

    public FrameConsultaGatewayEmpresaImportacao(Window window, boolean modal
            , NotaFiscalEmpresa empresaImportacao) {
        super(window, modal);
        this.empresa = empresaImportacao;
    }

    @Override
    public void initComponents() {

        this.initTelaInfo("Gateway da Empresa", "Selecione o novo gateway para a empresa...", null);

        Panel panel = new Panel();
        gatewayLov = new NotaFiscalServicoGatewayLov();
        gatewayLov.setPreferredSize(300);

        btSalvar.setText("Continuar");

        panel.add(new Label("Novo Gateway:"), label().line(0).col(0));
        panel.add(gatewayLov, grid().line(0).col(1).fill().west());
        panel.add(new Panel(), grid().expandAll());

        panelCenter.add(panel);
    }

    @Override
    protected boolean validaCampos() {
        // Checks run in order: base validation, then a selected gateway, then that it differs from
        // the current one. The first failure shows its message and stops.
        if (!super.validaCampos()) {
            return false;
        }

        if (gatewayLov == null || gatewayLov.getObject() == null) {

            MessagesDialog.informMessage(this, "Informe o novo gateway");
            return false;

        } else {

            // Requires the company passed to the constructor to be non-null, since it is
            // dereferenced here without a check.
            if (gatewayLov.getObject().getGateway().equals(empresa.get_gateway())) {

                MessagesDialog.informMessage(this, "O gateway selecionado é o mesmo da empresa atual");
                return false;
            }
        }

        return true;
    }

    @Override
    public boolean insertOrUpdate() {

        FrameCadastroNotaFiscalEmpresa frame
                = new FrameCadastroNotaFiscalEmpresa(this, true, this.empresa, gatewayLov.getObject());
        // The registration frame is created with this dialog as owner before this dialog is
        // disposed. The method then reports success by returning true.
        new FrameConfig(this, frame);
        dispose();
        return true;
    }
}

/*
 * Modal read-only viewer for a JSON payload from a Pix payment status query. The constructor puts
 * the given string into a JSON text field and formats it, and initComponents makes that field the
 * only content and Voltar the only button; insertOrUpdate saves nothing.
 */
package financeiro.gui.cadastros.pix;

import base.gui.annotation.Permissao;
import base.gui.cadastros.FrameCadastroModelo2;

import java.awt.BorderLayout;
import java.awt.Window;

import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.text.formatted.JsonTextField;

@Permissao(type = "FORM", value = "pix.consulta.registros")
public class FrameConsultaJsonVerificacaoPgtoPix extends FrameCadastroModelo2 {

    //================================================================================================================//

    private JsonTextField tfEditor;

    //================================================================================================================//

    public FrameConsultaJsonVerificacaoPgtoPix(Window window, String jsonObject) {
        // tfEditor is assigned only in initComponents, so these calls depend on it having run
        // inside super(window, true).
        super(window, true);
        tfEditor.setValue(jsonObject);
        // Reformats the raw string for reading once it has been set.
        tfEditor.formatarConteudo();
    }

    //================================================================================================================//

    @Override
    public void initComponents() {
        initTelaInfo("PIX - Dados da consulta de situação de pagamento",
                "Dados da situação de pagamento...",
                null
        );

        tfEditor = new JsonTextField();
        tfEditor.setPreferredSize(600, 400);
        tfEditor.setState(false);

        int line = 0;

        Panel panel = new Panel();
        // The editor spans ten grid columns and fills the center panel.
        panel.add(tfEditor, grid().pos(line, 0).west().width(10).fill().expandAll());
        line++;

        panelCenter.setLayout(new BorderLayout());
        panelCenter.add(panel, BorderLayout.CENTER);

        // Hides the save button and unbinds its listeners so no save can start from this viewer.
        btSalvar.setVisible(false);
        unbindActionListenersFromButtom(this.btSalvar);
        panelSouth.removeAll();
        panelSouth.add(btVoltar);
    }

    //================================================================================================================//

    @Override
    public boolean insertOrUpdate() {
        // Nothing is persisted, because the JSON is only displayed.
        return false;
    }

    //================================================================================================================//

}

/*
 * Create/edit form for reasons why a transaction was cancelled, built on the generic registration
 * frame. The @Component annotations bind a read-only code field and a required description field
 * to MotivoCancelamentoTransacao. consultar opens the search frame with its search already run.
 * setObjeto loads a chosen record and refreshes the fields.
 */
package financeiro.gui.cadastros;

import base.gui.annotation.Permissao;
import base.gui.cadastros.AbstractFrameCadastro;
import base.gui.security.GuiSecurity;

import financeiro.gui.consultas.FrameConsultaMotivoCancelamentoTransacao;
import financeiro.persistencia.tables.MotivoCancelamentoTransacao;

import java.awt.Window;

import jdaap.annotations.Component;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.text.IntTextField;
import jdaap.gui.components.text.TextField;

@Permissao(type = "FORM", value = "cadastro.motivo.cancelamento.transacao")
public class FrameCadastroMotivoCancelamentoTransacao extends AbstractFrameCadastro {

    private MotivoCancelamentoTransacao motivoCancelamentoTransacao;
    
    /**
     * Always disabled, so the code is shown only for a loaded record.
     */
    @Component( value = "idMotivoCancelamentoTransacao", alwaysDisable = true)
    private IntTextField tfidMotivoCancelamentoTransacao;
    
    /**
     * Because the field is required, the base validation shows this message when the description
     * is empty.
     */
    @Component( value = "descricao", isObrigatorio = true, messageValidate = "Informe a Descrição deste motivo de devolução de cancelamento!")
    private TextField tfDescricao;
    
    public FrameCadastroMotivoCancelamentoTransacao(Window win, boolean modal) {
        super(win, modal);
    }

    public void initComponents() {
        initTelaInfo("Cadastro de Motivo de Cancelamento de Transação", "Preencha os campos para cadastrar...", null);
        Panel panelNovo = new Panel();

        tfidMotivoCancelamentoTransacao.setPreferredSize(50);
        tfDescricao.setPreferredSize(300);

        panelNovo.add(new Label("Código:"), label().pos(0, 0));
        panelNovo.add(tfidMotivoCancelamentoTransacao, grid().pos(0, 1).west());
        panelNovo.add(btConsultar, grid().pos(0, 2));
        
        // The asterisk marks the description as the required field.
        panelNovo.add(new Label("Descrição:*"), label().pos(1, 0));
        panelNovo.add(tfDescricao, grid().pos(1, 1).width(3).west());

        panelCenter.add(panelNovo);
    }

    public void consultar() {
        FrameConsultaMotivoCancelamentoTransacao frame = new FrameConsultaMotivoCancelamentoTransacao(this, true);
        // The search runs before the frame is shown, so the list is already filled when it opens.
        frame.getFramePesquisa().pesquisar();
        GuiSecurity.show(this, frame);
    }

    @Override
    public Object newInstanceObject() {
        return new MotivoCancelamentoTransacao();
    }

    @Override
    public Object getObjeto() {
        return motivoCancelamentoTransacao;
    }

    public void setObjeto(Object motivoCancelamentoTransacao) {
        // Any object that is not a MotivoCancelamentoTransacao throws ClassCastException here.
        // refreshCampos then copies the new record into the fields.
        this.motivoCancelamentoTransacao = (MotivoCancelamentoTransacao) motivoCancelamentoTransacao;
        refreshCampos();
    }
}

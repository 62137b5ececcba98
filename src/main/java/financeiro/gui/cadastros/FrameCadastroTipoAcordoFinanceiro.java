/*
 * Edits a TipoAcordoFinanceiro record, with a code, a description and a status, on the generic
 * cadastro frame. It overrides actionSalvar: fields are validated, copied into the record by
 * populaObjeto, and written with insertOrUpdate through the shared TelaController manager. The
 * returned instance then replaces the one held. setObjeto stores the given record and refreshes
 * the fields from it.
 */
package financeiro.gui.cadastros;

import base.gui.annotation.Permissao;
import base.gui.cadastros.AbstractFrameCadastro;
import base.gui.security.GuiSecurity;

import financeiro.gui.consultas.FrameConsultaTipoAcordoFinanceiro;
import financeiro.persistencia.tables.TipoAcordoFinanceiro;

import java.awt.Window;
import java.awt.event.ActionEvent;

import jdaap.annotations.Component;
import jdaap.gui.components.combo.Combo;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.text.IntTextField;
import jdaap.gui.components.text.TextField;
import jdaap.gui.constructor.TelaController;
import jdaap.gui.consulta.IResultConsulta;
import jdaap.gui.messages.MessagesDialog;

@Permissao(value = "tipo.acordo.financeiro.cadastro", type = "FORM")
public class FrameCadastroTipoAcordoFinanceiro extends AbstractFrameCadastro implements IResultConsulta {

    private TipoAcordoFinanceiro tipo;

    @Component(value = "idTipoAcordoFinanceiro", alwaysDisable = true)
    private IntTextField tfIdTipoEquipamento;
    @Component(value = "descricao", isObrigatorio = true, messageValidate = "Informe a Descrição deste Tipo de Acordo")
    private TextField tfDescricao;
    @Component(value = "status", isObrigatorio = true, messageValidate = "Informe a Sub-categoria deste Tipo de Acordo")
    private Combo tfStatus;

    public FrameCadastroTipoAcordoFinanceiro(final Window window, final boolean modal) {
        super(window, modal);
    }

    @Override
    public Object newInstanceObject() {
        return new TipoAcordoFinanceiro();
    }

    @Override
    public Object getObjeto() {
        return tipo;
    }

    /**
     * The cast accepts null, leaving no record for refreshCampos, but any object of another type
     * throws ClassCastException.
     */
    public void setObjeto(final Object objeto) {
        tipo = (TipoAcordoFinanceiro) objeto;
        refreshCampos();
    }

    /**
     * Both insert and normal state focus the description, since the code field is always disabled.
     */
    public java.awt.Component getComponentFocusInsertState() {
        return tfDescricao;
    }

    public java.awt.Component getComponentFocusNormalState() {
        return tfDescricao;
    }

    @Override
    public boolean actionSalvar(final ActionEvent ae) {
        if (!validaCampos()) {
            return false;
        }
        try {
            tipo = (TipoAcordoFinanceiro) populaObjeto(tipo);
            tipo = TelaController.getInstance().getManager().insertOrUpdate(tipo);
            return true;
        } catch (final Exception e) {
            e.printStackTrace();
            MessagesDialog.showException(this, e);
            return false;
        }
    }

    @Override
    protected boolean validaCampos() {
        return super.validaCampos();
    }

    public void initComponents() {
        initTelaInfo(
                "Cadastro de Tipos de Acordos Financeiros",
                "Preencha os campos para cadastrar...",
                "category_32.png");

        tfIdTipoEquipamento.setPreferredSize(50);
        tfDescricao.setPreferredSize(350);
        // Both statuses use the same text as value and label.
        tfStatus.setItens("ATIVO,ATIVO;INATIVO,INATIVO");

        final Panel geral = new Panel();
        geral.add(new Label("Código:"), label().pos(0, 0));
        geral.add(tfIdTipoEquipamento, grid().pos(0, 1).west());
        geral.add(btConsultar, grid().pos(0, 2).west().width(2));

        geral.add(new Label("Descrição:"), label().pos(1, 0));
        geral.add(tfDescricao, grid().pos(1, 1).west().fill().width(3));

        geral.add(new Label("Status:"), label().pos(2, 0));
        geral.add(tfStatus, grid().pos(2, 1).west().fill().width(3));

        panelCenter.add(geral);
        this.setResizable(false);
    }

    /**
     * Unlike the other cadastro forms, this one opens the consulta frame without running its
     * search first.
     */
    public void consultar() {
        GuiSecurity.show(this, new FrameConsultaTipoAcordoFinanceiro(this, true));
    }

}

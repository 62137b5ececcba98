/*
 * Edits a TipoCobrancaContato record on the generic cadastro frame. The record has a code, a
 * description, a status and a flag marking the type given to a payer who leaves inadimplência.
 * initComponents lays the four fields out around the inherited search button. setObjeto loads a
 * record and refreshes the fields, and consultar opens the search frame with its results already
 * listed. Saving and deleting are not overridden here, so the base class handles them.
 */
package financeiro.gui.cadastros;

import base.gui.annotation.Permissao;
import base.gui.cadastros.AbstractFrameCadastro;
import base.gui.security.GuiSecurity;

import financeiro.gui.consultas.FrameConsultaTipoCobrancaContato;
import financeiro.persistencia.tables.TipoCobrancaContato;

import java.awt.GridBagLayout;
import java.awt.Window;

import jdaap.annotations.Component;
import jdaap.gui.components.checkbox.Check;
import jdaap.gui.components.combo.Combo;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.text.IntTextField;
import jdaap.gui.components.text.TextField;

@Permissao(value = "cadastro.tipo.cobranca.contato", type = "FORM")
public class FrameCadastroTipoCobrancaContato extends AbstractFrameCadastro {

    private TipoCobrancaContato tipo;
    // ////////////////////////////////////////////////////////////////////////
    // COMPONENTES
    // ////////////////////////////////////////////////////////////////////////
    @Component(value = "idTipoCobrancaContato", alwaysDisable = true)
    private IntTextField tfIdTipoCobrancaContato;
    @Component(value = "descricao", messageValidate = "Informe a descrição")
    private TextField tfDescricao;
    @Component(value = "isSairInadimplencia")
    private Check tfSairInadimplencia;
    @Component(value = "status")
    private Combo tfStatus;

    // ////////////////////////////////////////////////////////////////////////
    // CONSTRUTOR
    // ////////////////////////////////////////////////////////////////////////
    public FrameCadastroTipoCobrancaContato(final Window w, final boolean modal) {
        super(w, modal);
    }

    // ////////////////////////////////////////////////////////////////////////
    // MÉTODOS
    // ////////////////////////////////////////////////////////////////////////
    public void initComponents() {
        initTelaInfo("Cadastro de Tipo Cobrança Contato", "Informe os dados do tipo de cobrança...", null);
        tfIdTipoCobrancaContato.setPreferredSize(100);
        tfDescricao.setPreferredSize(400);
        panelCenter.setLayout(new GridBagLayout());
        tfStatus.setItens("ATIVO,Ativo;INATIVO,Inativo");

        final Panel panel = new Panel();
        panel.add(new Label("Código:"), label());
        panel.add(tfIdTipoCobrancaContato, grid().line(0).col(1));
        panel.add(btConsultar, grid().line(0).col(2));

        // Only the description label carries the asterisk, matching the only field here that
        // declares a messageValidate text.
        panel.add(new Label("Descrição:*"), label().line(1));
        panel.add(tfDescricao, grid().line(1).col(1).width(5));

        panel.add(new Label("Status:"), label().line(2).col(0));
        panel.add(tfStatus, grid().line(2).col(1).fill());
        tfSairInadimplencia.setText("Tipo associado ao pagador ao sair da inadimplência");

        panel.add(tfSairInadimplencia, grid().line(3).col(1).fill().width(3));
        // expandAll lets the form panel use the space of panelCenter, whose layout was set to
        // GridBagLayout above.
        panelCenter.add(panel, grid().expandAll());
    }

    @Override
    public TipoCobrancaContato getObjeto() {
        return tipo;
    }

    /**
     * Any value that is not a TipoCobrancaContato, null included, leaves no record loaded before
     * the fields are refreshed.
     */
    public void setObjeto(final Object objeto) {
        tipo = null;
        if (objeto instanceof TipoCobrancaContato) {
            tipo = (TipoCobrancaContato) objeto;
        }
        refreshCampos();
    }

    /**
     * The search runs before the frame is shown, so its list is already filled when it opens.
     */
    public void consultar() {
        final FrameConsultaTipoCobrancaContato frameConsultaTipoCobrancaContato = new FrameConsultaTipoCobrancaContato(
                this, true);
        frameConsultaTipoCobrancaContato.getFramePesquisa().pesquisar();
        GuiSecurity.show(this, frameConsultaTipoCobrancaContato);
    }

    @Override
    public Object newInstanceObject() {
        return new TipoCobrancaContato();
    }

    public java.awt.Component getComponentFocusInsertState() {
        return tfDescricao;
    }

    /**
     * Outside insert state, focus goes to the search button, since the code field is always
     * disabled.
     */
    public java.awt.Component getComponentFocusNormalState() {
        return btConsultar;
    }
}

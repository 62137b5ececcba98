/*
 * Edits the single general accounting integration record of the session's client, keyed by that
 * client's id. The constructor loads the stored record, or a blank one when none exists, and hands
 * it to setObjeto, which refreshes the fields. insertOrUpdate copies the fields back, inserts or
 * updates depending on whether the client id is set, and then reloads. The organization name, CNPJ
 * and state registration fields are laid out read-side next to the one editable code field.
 */
package financeiro.gui.cadastros.contabil;

import base.gui.annotation.Permissao;
import base.gui.cadastros.FrameCadastroModelo2;
import base.security.Session;

import financeiro.persistencia.tables.contabil.ConfigGeralContabil;

import java.awt.Window;

import jdaap.annotations.Component;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.text.IntTextField;
import jdaap.gui.components.text.TextField;
import jdaap.gui.messages.MessagesDialog;

@Permissao(type = "FORM", value = "configuracao.geral.contabil")
public class FrameCadastroConfigGeralContabil extends FrameCadastroModelo2 {

    /**
     * The record being edited; setObjeto, getObjeto, actionCarrega and insertOrUpdate all read or
     * replace it.
     */
    private ConfigGeralContabil          configuracao;

    @Component("codSistemaContabilTerceiro")
    private IntTextField                 tfCodigoEstabelecimento;

    @Component("_cnpj")
    private TextField                    tfCnpj;

    @Component("_inscricaoEstadual")
    private TextField                    tfInscricaoEstadual;

    @Component("_nomeFantasia")
    private TextField                    tfNomeFantasia;

    /**
     * Loading happens here, after the base constructor has run, so the record exists before the
     * user can interact with the form.
     */
    public FrameCadastroConfigGeralContabil(Window window, boolean modal) {
        super(window, modal);
        actionCarrega();
    }

    /**
     * The lookup uses only the client id as its key. For example, with no stored row,
     * findByPrimaryKey returns null and a fresh object is used whose client id is null, which
     * later sends insertOrUpdate down the insert path.
     */
    private void actionCarrega() {
        try {
            ConfigGeralContabil config = new ConfigGeralContabil();

            config.setIdCliente(Session.getOrganizacao().getIdCliente());
            config = with().findByPrimaryKey(config, Session.getUsuario());

            if (config == null) {
                config = new ConfigGeralContabil();
            }

            configuracao = config;
            setObjeto(configuracao);
        } catch (Exception e) {
            e.printStackTrace();
            MessagesDialog.showException(this, e);
        }
    }

    public void initComponents() {
        initTelaInfo("Configurações Integração Geral Contábil", "Preencha os campos para salvar...", "config_45.png");

        // setState(false) is applied to the three organization fields only; the establishment code
        // field is left as is.
        tfInscricaoEstadual.setState(false);
        tfInscricaoEstadual.setPreferredSize(300);
        tfCnpj.setState(false);
        tfCnpj.setPreferredSize(300);
        tfNomeFantasia.setState(false);
        tfNomeFantasia.setPreferredSize(300);

        Panel geral = new Panel();

        Panel pOrganizacao = Panel.withBorderedTitle("Informações cadastradas na Organização");
        int linha = 0;
        pOrganizacao.add(Label.with("Organização: "), label().line(linha).col(0));
        pOrganizacao.add(tfNomeFantasia, grid().line(linha).col(1).west().fill().width(4).expandHorizontal());
        linha++;
        pOrganizacao.add(Label.with("CNPJ: "), label().line(linha).col(0));
        pOrganizacao.add(tfCnpj, grid().line(linha).col(1).west().fill().width(4).expandHorizontal());
        linha++;
        pOrganizacao.add(Label.with("Inscrição Estadual: "), label().line(linha).col(0));
        pOrganizacao.add(tfInscricaoEstadual, grid().line(linha).col(1).west().fill().width(4).expandHorizontal());

        Panel pAcesso = Panel.withBorderedTitle("Configurações");
        linha = 0;
        pAcesso.add(Label.with("Código do estabelecimento no Sistema Contábil terceiro: "), label().line(linha).col(0));
        pAcesso.add(tfCodigoEstabelecimento, grid().line(linha).col(1).west().fill().width(4).expandHorizontal());
        linha++;

        geral.add(pOrganizacao, grid().line(0).col(0).width(3).west().fill().expandHorizontal());
        geral.add(pAcesso, grid().line(1).col(0).width(3).west().fill().expandHorizontal());
        // An empty panel on a far row with expandAll takes up the extra space, so the two titled
        // panels stay at the top.
        geral.add(new Panel(), grid().line(50).col(0).width(3).expandAll());

        panelCenter.add(geral, grid().expandAll());

        setResizable(false);
    }

    @Override
    protected boolean validaCampos() {
        // The base class checks run first; the code check only runs when they pass.
        if (!super.validaCampos())
            return false;

        if (tfCodigoEstabelecimento.getValue() == null) {
            MessagesDialog.informMessage(this, "Informe o código do estabelecimento.");
            return false;
        }
        return true;
    }

    @Override
    public void setObjeto(Object objeto) {
        configuracao = (ConfigGeralContabil) objeto;
        refreshCampos();
    }

    public Object newInstanceObject() {
        return new ConfigGeralContabil();
    }

    @Override
    public Object getObjeto() {
        return configuracao;
    }

    /**
     * Trace: on the first save the client id is null, so it is set from the session and the record
     * is inserted; on later saves it is already set and the record is updated. After a successful
     * save, actionCarrega reads the row back from storage. On any exception, the error is shown
     * and false is returned.
     */
    public boolean insertOrUpdate() {
        try {
            configuracao = (ConfigGeralContabil) populaObjeto(getObjeto());

            if (configuracao.getIdCliente() == null) {
                configuracao.setIdCliente(Session.getOrganizacao().getIdCliente());
                configuracao = with().insert(configuracao, Session.getUsuario());
            } else {
                configuracao = with().update(configuracao, Session.getUsuario());
            }
            setObjeto(configuracao);
            MessagesDialog.successMessage(this, "Configurações salvas com sucesso!");
            actionCarrega();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            MessagesDialog.showException(this, e);
        }
        return false;
    }
}

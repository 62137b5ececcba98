/*
 * Lets a user link organizations to one Pix gateway and unlink them, showing the gateway's current
 * links in a table. The constructor stores the gateway and calls refreshCampos, which reloads the
 * description field and the table from the liberation records of that gateway. Adding opens a
 * multiple-selection organization picker whose filter hides orgs that already have a liberation
 * row, then inserts one liberation record per chosen org after a yes/no confirmation. Removing
 * deletes the selected table rows after confirmation, both actions end with a refresh, and
 * insertOrUpdate saves nothing.
 */
package financeiro.gui.cadastros.pix;

import base.gui.Botao;
import base.gui.annotation.Permissao;
import base.gui.cadastros.FrameCadastroModelo2;
import base.gui.consultas.permissoes.FrameConsultaOrganizacao;
import base.persistencia.tables.permissoes.Org;
import base.security.Session;
import base.util.validate.Validate;

import financeiro.persistencia.tables.pix.PixGateway;
import financeiro.persistencia.tables.pix.PixGatewayLiberacaoOrg;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import jdaap.gui.FrameConfig;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.scroll.Scroll;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.components.text.TextField;
import jdaap.gui.consulta.IResultConsulta;
import jdaap.gui.messages.MessagesDialog;

/**
 * Cadastro de Liberação de Org. - Pix Gateway
 */
@Permissao(type = "FORM", value = "swa.pay.pix.gateway.liberacao.org")
public class FrameCadastroPixGatewayLiberacaoOrg extends FrameCadastroModelo2 {

    //================================================================================================================//

    private PixGateway pixGateway;

    /**
     * Display-only copy of the gateway description, filled by refreshCampos.
     */
    private TextField tfPixGateway;

    /**
     * Rows are PixGatewayLiberacaoOrg records, and the remove action reads the selected rows back
     * as that type.
     */
    private TableBase tbPixGatewayOrg;

    /**
     * Each button gets a key that extends the form's own permission key with adicionar or remover.
     */
    private Botao btAdicionarOrg;
    private Botao btRemoverOrg;

    //================================================================================================================//

    public FrameCadastroPixGatewayLiberacaoOrg(Window window, boolean modal, PixGateway pixGateway) {
        super(window, modal);
        this.pixGateway = pixGateway;
        // Called after pixGateway is assigned so the first load has a gateway, because
        // refreshCampos returns early while it is null.
        refreshCampos();
    }

    //================================================================================================================//

    @Override
    public void initComponents() {
        initTelaInfo("Cadastro de Liberação de Org. - Gateway Pix", "", null);

        ArrayList<CellConfig> columns = new ArrayList<>();
        columns.add(new CellConfig("Nr.", "$nr", 75));
        columns.add(new CellConfig("Pix Gateway", "_pixGateway", 160));
        columns.add(new CellConfig("Organização", "_org", 280));

        // With autoresize off the columns keep their widths of 75, 160 and 280, which is 515 in
        // all, inside a scroll that is 450 wide.
        tbPixGatewayOrg = new TableBase(columns, true);
        tbPixGatewayOrg.setAutoresizeOff();
        Scroll scroll = new Scroll(tbPixGatewayOrg);
        scroll.setPreferredSize(450, 250);

        tfPixGateway = new TextField();
        tfPixGateway.setPreferredSize(450);
        // The field only shows text: refreshCampos sets the description and it is never typed.
        tfPixGateway.setState(false);
        tfPixGateway.setEditable(false);

        btAdicionarOrg = new Botao(this, "Adicionar", null, 'A', "swa.pay.pix.gateway.liberacao.org.adicionar");
        btAdicionarOrg.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                actionAdicionarLiberacaoOrg();
            }
        });

        btRemoverOrg = new Botao(this, "Remover", null, 'R', "swa.pay.pix.gateway.liberacao.org.remover");
        btRemoverOrg.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                actionRemoverLiberacaoOrg();
            }
        });

        Panel panel = new Panel();
        panel.add(Label.with("Pix Gateway:"), label().pos(0, 0));
        panel.add(tfPixGateway, grid().pos(0, 1).west().fill());

        // The table sits in row 1 and spans both grid columns, under the label and the field.
        panel.add(scroll, grid().pos(1, 0).west().fill().expandAll().width(2));

        panelCenter.add(panel);

        // The default south buttons are cleared so that only Adicionar, Remover and Voltar show.
        panelSouth.removeAll();
        panelSouth.add(btAdicionarOrg);
        panelSouth.add(btRemoverOrg);
        panelSouth.add(btVoltar);
    }

    //================================================================================================================//

    private void actionAdicionarLiberacaoOrg() {

        // Runs with the picker's selection; a null result means nothing was chosen and ends with
        // no change.
        IResultConsulta ic = new IResultConsulta() {
            @Override
            public void resultConsulta(Object obj) {

                if (obj == null) {
                    return;
                }

                // The cast depends on the picker being in multiple-selection mode, set below,
                // where the result is a list of Org.
                ArrayList<Org> org = (ArrayList<Org>) obj;

                final boolean confirma = MessagesDialog.confirmMessageSimNao(
                        FrameCadastroPixGatewayLiberacaoOrg.this, "Confirmação",
                        "Deseja liberar este gateway para as orgs. selecionadas?");

                if (!confirma) {
                    return;
                }

                try {

                    // One record is built and inserted per org; an exception stops the loop at
                    // that org, skips the refresh and is shown to the user.
                    for (Org o : org) {

                        PixGatewayLiberacaoOrg pglo = new PixGatewayLiberacaoOrg();
                        pglo.setIdPixGateway(pixGateway.getIdPixGateway());
                        pglo.setIdOrganizacao(o.getIdOrg());
                        // Fills the record's basic data from the session user before the insert.
                        pglo.setDadosBasicos(Session.getUsuario(), true);

                        with().insert(pglo, Session.getUsuario());
                    }

                    // Reloads the table so the new links show.
                    refreshCampos();

                } catch (Exception e) {
                    e.printStackTrace();
                    MessagesDialog.showException(FrameCadastroPixGatewayLiberacaoOrg.this, e);
                }

            }
        };

        FrameConsultaOrganizacao fc = new FrameConsultaOrganizacao(this, true, ic) {
            @Override
            protected String getWhere() {
                // Adds two NOT EXISTS clauses on tb_pix_gateway_liberacao_org to the picker's own
                // filter.
                String where = super.getWhere();

                where = where + " and not exists ("
                        + "      select "
                        + "          pglo.id_pix_gateway_liberacao_org"
                        + "      from "
                        + "          tb_pix_gateway_liberacao_org pglo"
                        + "      where "
                        + "          pglo.id_organizacao = tb_org.id_org"
                        + "          and pglo.id_pix_gateway = '" + pixGateway.getIdPixGateway() + "' "
                        + " ) ";

                // para não mostrar as orgs. que já estão cadastradas em outros gateways
                where = where + " and not exists ("
                        + "      select "
                        + "          pglo.id_pix_gateway_liberacao_org"
                        + "      from "
                        + "          tb_pix_gateway_liberacao_org pglo"
                        + "      where "
                        + "          pglo.id_organizacao = tb_org.id_org"
                        + "          and pglo.id_pix_gateway <> '" + pixGateway.getIdPixGateway() + "' "
                        + " ) ";

                // Together the two clauses drop every org that has a liberation row for this
                // gateway or for any other one, so only orgs with no row at all are offered; an
                // org linked only to gateway X is hidden whether or not this gateway is X.
                return where;
            }
        };

        // Multiple selection is what makes the callback receive an ArrayList of Org.
        fc.setMultipleSelection(true);
        // Runs the search first, so the list is already filled when the picker opens.
        fc.getFramePesquisa().pesquisar();

        // Shows the configured picker, and the callback above handles whatever it returns.
        new FrameConfig(this, fc);
    }

    //================================================================================================================//

    private void actionRemoverLiberacaoOrg() {

        // The selected rows are the liberation records that refreshCampos loaded.
        ArrayList<PixGatewayLiberacaoOrg> pixLiberacaoOrg = this.tbPixGatewayOrg.getSelectedItens();
        // With nothing selected the user is told so, and the database is not touched.
        if (Validate.isEmpty(pixLiberacaoOrg)) {
            MessagesDialog.informMessage(this, "Selecione um registro para realizar a remoção.");
            return;
        }

        try {
            final boolean confirma = MessagesDialog.confirmMessageSimNao(this,
                    "Remover",
                    "Deseja remover os registros selecionados?");

            if (confirma) {
                // Deletes all selected records in one call, and a declined confirmation skips the
                // delete.
                with().deleteAll(pixLiberacaoOrg, Session.getUsuario());
            }

        } catch (Exception e) {
            e.printStackTrace();
            MessagesDialog.showException(this, e);
        }

        // Runs on every path after the selection check, including a declined confirmation or a
        // failed delete, so the table is always reloaded from the database.
        refreshCampos();
    }

    //================================================================================================================//

    @Override
    public void refreshCampos() {
        super.refreshCampos();

        // With no gateway there is nothing to show, and the table and field are left as they are.
        if (pixGateway == null) {
            return;
        }

        // Cleared first, so the table ends up empty rather than stale when the query returns no
        // rows or fails.
        tbPixGatewayOrg.clear();
        tfPixGateway.setText(this.pixGateway.getDescricao());

        // Probe entity that has only the gateway id set, so the lookup matches the records of this
        // gateway.
        PixGatewayLiberacaoOrg pglo = new PixGatewayLiberacaoOrg();
        pglo.setIdPixGateway(pixGateway.getIdPixGateway());

        ArrayList<PixGatewayLiberacaoOrg> pixGatewayOrg = new ArrayList<>();

        try {
            // The lookup runs as the session user, and on an exception the table stays empty and
            // the error is shown.
            pixGatewayOrg = with().findByOthersFields(pglo, Session.getUsuario(), null, " o.descricao ", null);

            if (Validate.isNotEmpty(pixGatewayOrg)) {
                tbPixGatewayOrg.setDados(pixGatewayOrg);
            }

        } catch (Exception e) {
            e.printStackTrace();
            MessagesDialog.showException(this, e);
        }
    }

    //================================================================================================================//

    @Override
    public boolean insertOrUpdate() {
        // There is no form-level save, because the add and remove actions write records directly,
        // so false is returned.
        return false;
    }

    //================================================================================================================//

}

/*
 * Configuration screen for NFSe gateways: a PanelEdit lists gateway records, supplies
 * FrameCadastroNotaFiscalServicoGateway as its edit form and deletes selected rows after
 * confirmation. An options menu opens the certificate form for the one selected gateway after
 * loading its existing certificate, and a link opens the company query frame. The screen saves
 * nothing itself: its save button is removed and insertOrUpdate returns false.
 */
package financeiro.gui.cadastros.nfse;

import base.gui.annotation.Permissao;
import base.gui.cadastros.FrameCadastroModelo2;
import base.gui.components.button.ButtonPopUp;
import base.gui.components.panel.PanelEdit;
import base.gui.tables.renderers.StatusCellRenderer;
import base.persistencia.tables.nota.fiscal.GatewayNotaFiscal;
import base.security.Session;

import financeiro.gui.consultas.nfse.FrameConsultaNotaFiscalEmpresaGateway;
import financeiro.persistencia.tables.nsfe.NotaFiscalCertificado;
import financeiro.persistencia.tables.nsfe.NotaFiscalServicoGateway;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.AbstractAction;

import jdaap.gui.FrameConfig;
import jdaap.gui.cadastro.FrameCadastro;
import jdaap.gui.components.Link.Link;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.beans.Base;

@Permissao(type = "FORM", value = "modulo.nf.configuracoes")
public class FrameCadastroConfiguracaoNotaFiscalServicoGateway extends FrameCadastroModelo2 {
    public FrameCadastroConfiguracaoNotaFiscalServicoGateway(Window window, boolean modal) {
        super(window, modal);
    }

    private PanelEdit panelGatewayNfse;
    private ButtonPopUp btOpcoes;

    @Override
    public void initComponents() {
        this.initTelaInfo("Configurações NFSe - Gateway", "NFSe - Gateway", "nfse_40.png");

        btOpcoes = new ButtonPopUp(this, "Opções");
        // Delegates to actionCadastrarCertificado, which reads the table selection at the moment
        // the item is clicked.
        btOpcoes.addMenuItem("Certificado do Gateway", null, null, new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                actionCadastrarCertificado();
            }
        });

        panelGatewayNfse = new PanelEdit(this, "NFSe - Gateways") {

            @Override
            public FrameCadastro newFrameCadastro() {
                return new FrameCadastroNotaFiscalServicoGateway(FrameCadastroConfiguracaoNotaFiscalServicoGateway.this, true);
            }

            @Override
            public Base getObjectToList() {
                // A new, empty NotaFiscalServicoGateway tells the panel which record type to list.
                return new NotaFiscalServicoGateway();
            }

            @Override
            public ArrayList<CellConfig> getColumns() {
                ArrayList<CellConfig> columns = new ArrayList<CellConfig>();
                // The header text also identifies the column: the Status renderer below looks its
                // column up by the header "Status", so renaming that header breaks the lookup.
                columns.add(new CellConfig("Cód.", "idNotaFiscalServicoGateway", 60));
                columns.add(new CellConfig("Status", "status", 80));
                columns.add(new CellConfig("Descrição", "descricao", 150));
                columns.add(new CellConfig("Gateway", "gateway", 120));
                columns.add(new CellConfig("Ambiente", "ambiente", 100));
                return columns;
            }

            @Override
            public void remover() {
                // Acts on every selected row; nothing is deleted unless at least one row is
                // selected and the user confirms.
                ArrayList<NotaFiscalServicoGateway> dados = table.getSelectedItens();
                if (dados.isEmpty()) {
                    MessagesDialog.informMessage(owner, "Selecione os registros que deseja remover");
                    return;
                }
                if (!MessagesDialog.confirmMessageSimNao(owner, "Remover", "Deseja realmente remover os registros selecionados?")) {
                    return;
                }
                try {
                    FrameCadastroConfiguracaoNotaFiscalServicoGateway.with().deleteAll(dados, Session.getUsuario());
                } catch (Exception e) {
                    e.printStackTrace();
                    MessagesDialog.showException(owner, e);
                }
                // Reloads whether or not the delete succeeded, so the table is refreshed in both
                // cases.
                listar();
            }

            // Sorts by status ascending, then by credenciado descending; the text is used as
            // given, leading space included.
            public String getOrderToList() {
                return " nfsg.status ASC, nfsg.credenciado DESC";
            };
        };

        Link btnLinkEmpresas = new Link(this);
        btnLinkEmpresas.setText("Acessar empresas");
        btnLinkEmpresas.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                actionAcesarEmpresas();
            }
        });

        panelGatewayNfse.getTable().getColumn("Status").setCellRenderer(new StatusCellRenderer());
        panelGatewayNfse.setPreferredSize(600, 300);
        // The extra controls go in columns 3 and 4 of the panel's button row.
        panelGatewayNfse.getPanelButtons().add(btOpcoes, grid().pos(0, 3).west());
        panelGatewayNfse.getPanelButtons().add(btnLinkEmpresas, grid().pos(0, 4).west());

        // Loads the list once while the screen is built, before the panel is added to the center
        // area.
        panelGatewayNfse.listar();
        panelCenter.add(panelGatewayNfse, grid().pos(0, 0).expandAll().fill());

        // Records are edited through the panel's own forms, so the frame-level save button is
        // taken off.
        panelSouth.remove(btSalvar);
    }

    protected void actionAcesarEmpresas() {
        // Opened non-modal, so this screen stays usable while the company list is open.
        FrameConsultaNotaFiscalEmpresaGateway frame = new FrameConsultaNotaFiscalEmpresaGateway(this, false);
        new FrameConfig(this, frame);
    }

    protected void actionCadastrarCertificado() {
        // Needs one selected gateway; with none the action stops with an error message.
        NotaFiscalServicoGateway gateway = (NotaFiscalServicoGateway) panelGatewayNfse.getTable().getOnlySelectedItem();
        if (gateway == null) {
            MessagesDialog.errorMessage("Selecione um gateway para verificar os certificados do mesmo.");
            return;
        }
        // MANAGER_SAAS gateways are refused before any certificate lookup.
        if (GatewayNotaFiscal.MANAGER_SAAS.equals(gateway.getGateway())) {
            MessagesDialog.errorMessage("O cadastro de certificado não está disponível para o Manager SaaS.");
            return;
        }

        NotaFiscalCertificado certificado = null;
        try {
            // Filters certificates by the gateway id; an exception shows its message and aborts,
            // while a null result is passed on to the form unchanged.
            certificado = with().findByPrimaryKey(new NotaFiscalCertificado(), Session.getUsuario(),
                    " id_nota_fiscal_servico_gateway = '" + gateway.getIdNotaFiscalServicoGateway() + "' ");
        } catch (Exception e) {
            MessagesDialog.errorMessage(e.getMessage());
            return;
        }
        // Opened modal with the gateway and its certificate, which may be null.
        FrameCadastroNotaFiscalCertificado frame = new FrameCadastroNotaFiscalCertificado(this, true, gateway, certificado);
        new FrameConfig(this, frame);
    }

    @Override
    public boolean insertOrUpdate() {
        // Returns false unconditionally; records are changed through the panel instead.
        return false;
    }
}

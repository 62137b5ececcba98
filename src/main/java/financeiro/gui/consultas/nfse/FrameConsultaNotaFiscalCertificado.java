/*
 * Dialog listing the certificates registered for one NFSe gateway, with adding through
 * FrameCadastroNotaFiscalCertificado and removal from the list. The PanelEdit subclass supplies
 * the entry frame, filter object, columns, removal and sort order, all built around the gateway
 * field. The save and edit buttons are removed and insertOrUpdate returns false, so changes happen
 * only through the panel.
 */
package financeiro.gui.consultas.nfse;

import base.gui.cadastros.FrameCadastroModelo2;
import base.gui.components.panel.PanelEdit;
import base.gui.tables.renderers.StatusCellRenderer;
import base.security.Session;

import financeiro.gui.cadastros.nfse.FrameCadastroNotaFiscalCertificado;
import financeiro.persistencia.tables.nsfe.NotaFiscalCertificado;
import financeiro.persistencia.tables.nsfe.NotaFiscalServicoGateway;

import java.awt.Window;
import java.util.ArrayList;

import jdaap.gui.cadastro.FrameCadastro;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.beans.Base;

public class FrameConsultaNotaFiscalCertificado extends FrameCadastroModelo2 {

    private NotaFiscalServicoGateway gateway;
    private PanelEdit panelCertificadoGateway;

    public FrameConsultaNotaFiscalCertificado(Window window, boolean modal
            , NotaFiscalServicoGateway gateway) {
        super(window, modal);

        this.gateway = gateway;
        // Works only because initComponents already created the panel inside super. This is the
        // first listing that uses the gateway.
        panelCertificadoGateway.listar();
    }

    @Override
    public void initComponents() {
        this.initTelaInfo("Consulta de Certificados do Gateway", "NFSe - Certificado", "nfse_40.png");

        panelCertificadoGateway = new PanelEdit(this, "NFSe - Certificados do Gateway") {
            @Override
            public FrameCadastro newFrameCadastro() {
                // Each new certificate frame gets this dialog as owner and the current gateway.
                return new FrameCadastroNotaFiscalCertificado(FrameConsultaNotaFiscalCertificado.this
                        , true, gateway);
            }

            @Override
            public Base getObjectToList() {
                // Only this dialog's gateway; none yet while initComponents runs in the super
                // constructor, so nothing is listed until the constructor lists again.
                if (gateway == null) return null;
                // A certificate carrying only the gateway id serves as the filter object for the
                // listing.
                NotaFiscalCertificado certificado = new NotaFiscalCertificado();
                certificado.setIdNotaFiscalServicoGateway(gateway.getIdNotaFiscalServicoGateway());
                return certificado;
            }

            @Override
            public ArrayList<CellConfig> getColumns() {
                ArrayList<CellConfig> columns = new ArrayList<>();

                columns.add(new CellConfig("Cód.", "idNotaFiscalCertificado", 60));
                columns.add(new CellConfig("Status", "status", 80));
                columns.add(new CellConfig("Código Integração", "codigoIntegracao", 150));
                columns.add(new CellConfig("Data Validade", "dataValidade", 120));

                return columns;
            }

            @Override
            public void remover() {
                // An empty selection informs and stops, and a declined confirmation also stops.
                // Otherwise all selected rows are deleted with the session user, and any exception
                // is printed and shown. The list is reloaded whether or not the delete failed.
                ArrayList<NotaFiscalCertificado> dados = table.getSelectedItens();
                if (dados.isEmpty()) {
                    MessagesDialog.informMessage(owner, "Selecione os certificados que deseja remover");
                    return;
                }

                if (!MessagesDialog.confirmMessageSimNao(owner, "Remover", "Deseja realmente remover os certificados selecionados ?"
                        + " \n Os certificados serão removidos apenas do JACAD. ")) {
                    return;
                }

                try {
                    FrameConsultaNotaFiscalCertificado.with().deleteAll(dados, Session.getUsuario());
                } catch (Exception e) {
                    e.printStackTrace();
                    MessagesDialog.showException(owner, e);
                }

                listar();
            }

            @Override
            public String getOrderToList() {
                // Orders certificates by status, then oldest creation first.
                return " nfc.status ASC, nfc.data_criacao ASC";
            }
        };

        // Relies on the panel having built its table from getColumns, which includes a Status
        // column. The lookup needs that column to exist.
        panelCertificadoGateway.getTable().getColumn("Status").setCellRenderer(new StatusCellRenderer());
        panelCertificadoGateway.setPreferredSize(430, 250);

        // Lists nothing yet: the gateway is set after this, and the constructor lists its rows.
        // After that, adding, editing and removal refresh the list.
        panelCertificadoGateway.listar();

        super.panelCenter.add(panelCertificadoGateway, grid().pos(0, 0).expandAll().fill());

        panelSouth.remove(btSalvar);
        panelSouth.remove(btEditar);
    }

    @Override
    public boolean insertOrUpdate() {
        return false;
    }
}

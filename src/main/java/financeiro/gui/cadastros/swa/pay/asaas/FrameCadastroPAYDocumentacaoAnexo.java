/*
 * Shows the attachments recorded for one gateway credential document in a read-only table. The
 * constructor runs once the base class has built the widgets through initComponents, then shows
 * the document's description and fills the table by querying BoletoGatewayDocumentoAnexo records.
 * The Download button runs a Loader that cannot be cancelled and calls
 * PayManager.sincronizarDocumentacao for the whole gateway with the session user. Its finish is
 * empty, so the table is not reloaded afterwards. insertOrUpdate always returns false, so the form
 * never saves anything itself.
 */
package financeiro.gui.cadastros.swa.pay.asaas;

import base.gui.Botao;
import base.gui.annotation.Permissao;
import base.gui.cadastros.FrameCadastroModelo2;
import base.security.Session;

import financeiro.gui.table.renderers.swa.pay.BoletoGatewayDocumentoStatusCellRenderer;
import financeiro.manager.swa.pay.PayManager;
import financeiro.persistencia.tables.asaas.BoletoGatewayDocumento;
import financeiro.persistencia.tables.asaas.BoletoGatewayDocumentoAnexo;
import financeiro.persistencia.tables.boleto.BoletoGateway;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import jdaap.exceptions.GuiException;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.loader.Loader;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.scroll.Scroll;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.components.text.TextField;
import jdaap.gui.messages.MessagesDialog;

@Permissao(type = "FORM", value = "swa.pay.configuracao.boleto")
public class FrameCadastroPAYDocumentacaoAnexo extends FrameCadastroModelo2 {

    /**
     * Both are assigned after super, so they are null inside initComponents and are read only by
     * the constructor and by the download loader.
     */
    private final BoletoGatewayDocumento documento;
    private final BoletoGateway gateway;
    
    // componentes
    private TextField tfDocumento;
    private TableBase tbAnexos;
    private Botao btDownload;
    
    public FrameCadastroPAYDocumentacaoAnexo(Window window, BoletoGatewayDocumento documento, BoletoGateway gateway) {
        super(window, true);
        this.documento = documento;
        this.gateway = gateway;
        
        // This runs after super, which must already have created tfDocumento and tbAnexos through
        // initComponents.
        tfDocumento.setValue(documento.getDescricao());
        
        // A probe with only the document id set selects this document's attachments.
        try {
            BoletoGatewayDocumentoAnexo a = new BoletoGatewayDocumentoAnexo();
            a.setIdBoletoGatewayDocumento(documento.getIdBoletoGatewayDocumento());
            tbAnexos.setDados(with().<BoletoGatewayDocumentoAnexo>findByOthersFields(a, Session.getUsuario()));
        } catch (Exception e) {
            // A failed query leaves tbAnexos without data, prints the stack trace and shows the
            // error message to the user.
            e.printStackTrace();
            MessagesDialog.informMessage(this, "Erro ao listar os anexos: " + e.getMessage());
        }
    }
    
    @Override
    public void initComponents() {
        initTelaInfo("PAY - Anexos do documento", "Anexos do documento...", null);
        
        tfDocumento = new TextField();
        
        tfDocumento.setPreferredSize(300);
        
        tfDocumento.setState(false);
        
        btDownload = new Botao(this, "Download");
        btDownload.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                downloadAnexo();
            }
        });
        
        // Each CellConfig pairs a column title with the row property it reads and a width. The
        // layout matches the document list in the credential form, minus the rejection note
        // column.
        ArrayList<CellConfig> columns = new ArrayList<>();
        columns.add(new CellConfig("Nr.", "$nr", 40));
        columns.add(new CellConfig("Descrição", "descricao", 300));
        columns.add(new CellConfig("Status", "status", 200));
        columns.add(new CellConfig("ID Integração", "asaasId", 110));
        columns.add(new CellConfig("Tipo", "asaasTipo", 110));
        
        
        tbAnexos = new TableBase(columns, true);
        // Autoresize is turned off so that the configured column widths are kept.
        tbAnexos.setAutoresizeOff();
        
        // Status cells are drawn by the same document-status renderer that the credential form's
        // document list uses.
        tbAnexos.getColumn("Status").setCellRenderer(new BoletoGatewayDocumentoStatusCellRenderer());
        
        Scroll scroll = new Scroll(tbAnexos);
        scroll.setPreferredSize(700, 300);
        
        
        Panel geral = new Panel();

        int line = 0;
        geral.add(Label.with("Documento:"), label().pos(line, 0));
        geral.add(tfDocumento, grid().pos(line, 1).fill().expandHorizontal());
        line++;
        
        // width(10) lets the table span both the label column and the field column of the row
        // above.
        geral.add(scroll, grid().pos(line, 0).fill().expandAll().width(10));
        line++;
        
        // The button sits alone on the last row, anchored west.
        geral.add(btDownload, grid().pos(line, 0).west());
        line++;

        panelCenter.add(geral);
    }
    
    /**
     * The manager call runs on a Loader with cancelling disabled. Errors are printed and shown,
     * and finish leaves the table as it was.
     */
    private void downloadAnexo() {
        Loader loader = new Loader(this) {

            @Override
            public void executaAtividade(Object obj) throws GuiException {
                try {
                    // This call syncs the documentation of the whole gateway; neither the selected
                    // row nor this document is passed to it.
                    with(PayManager.class)
                            .sincronizarDocumentacao(gateway, Session.getUsuario());
                } catch (Exception e) {
                    e.printStackTrace();
                    MessagesDialog.showException(window, e);
                }
            }

            @Override
            public String getStringItem(Object obj, int index) {
                return "Consultando...";
            }

            @Override
            public void finish() {
                
            }
        };
        loader.permiteCancelar(false);
        loader.execute();
    }

    @Override
    public boolean insertOrUpdate() {
        // Nothing is saved from this form, so this always returns false.
        return false;
    }
}

/*
 * Lets a user manage the credential documents of one payment gateway account. The constructor
 * fills in the gateway name, the account status with its colour and the document table, and
 * listarDocumentos rebuilds that table by querying the documents that carry the gateway's id. The
 * status check, the documentation sync and document delivery each stop unless getCredenciada
 * equals 1. The check and the sync then call PayManager inside Loaders that cannot be cancelled,
 * while delivery opens the upload form for the selected row. All three reload the table
 * afterwards. The inherited save button is unbound and hidden, and insertOrUpdate returns false.
 */
package financeiro.gui.cadastros.swa.pay.asaas;

import base.gui.Botao;
import base.gui.annotation.Permissao;
import base.gui.cadastros.FrameCadastroModelo2;
import base.security.Session;
import base.util.validate.Validate;

import financeiro.gui.table.renderers.swa.pay.BoletoGatewayDocumentoStatusCellRenderer;
import financeiro.manager.swa.pay.PayManager;
import financeiro.persistencia.tables.asaas.BoletoGatewayDocumento;
import financeiro.persistencia.tables.boleto.BoletoGateway;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import jdaap.exceptions.GuiException;
import jdaap.gui.FrameConfig;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.loader.Loader;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.scroll.Scroll;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.components.text.TextField;
import jdaap.gui.messages.MessagesDialog;

@Permissao(type = "FORM", value = "swa.pay.configuracao.boleto")
public class FrameCadastroPAYDocumentacaoCredenciamento extends FrameCadastroModelo2 {

    /**
     * This object is kept as passed in. verificarStatusConta reads a fresh copy only to refresh
     * tfStatus, so the getCredenciada and getAsaasStatusConta values checked in this class stay as
     * they were when the form opened.
     */
    private final BoletoGateway gateway;
    
    // componentes
    private TextField tfGateway, tfStatus;
    private TableBase tbDocumentos;
    private Botao btEntregar, btAnexos, btSincronizar, btVerificarStatusConta;

    /**
     * modal goes straight to the base class. The widgets used below are built by initComponents
     * inside super, before gateway is assigned.
     */
    public FrameCadastroPAYDocumentacaoCredenciamento(Window window, boolean modal, BoletoGateway gateway) {
        super(window, modal);
        this.gateway = gateway;
                
        tfGateway.setValue(gateway.getDescricao() + " - " + gateway.getAsaasNome());
        tfStatus.setValue(gateway.getAsaasStatusConta());
        // getCorAsaasStatusConta turns the status text into the field's background colour, and the
        // same pair of calls is repeated after a status check.
        tfStatus.setBackground(BoletoGateway.getCorAsaasStatusConta(gateway.getAsaasStatusConta()));
        
        // The initial rows need gateway, so they are loaded here and not in initComponents.
        listarDocumentos();
    }
    
    @Override
    public void initComponents() {
        initTelaInfo("PAY - Documentação de credenciamento da conta", "Informe os documentos...", null);
        
        tfGateway = new TextField();
        tfGateway.setPreferredSize(600);
        tfGateway.setState(false);
        
        tfStatus = new TextField();
        tfStatus.setPreferredSize(140);
        tfStatus.setState(false);
        
        btSincronizar = new Botao(this, "Sincronizar");
        btSincronizar.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                sincronizarDocumentos();
            }
        });
        
        btEntregar = new Botao(this, "Entregar");
        btEntregar.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                entregarDocumento();
            }
        });
        
        btAnexos = new Botao(this, "Anexos");
        btAnexos.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                verAnexos();
            }
        });
        
        
        btVerificarStatusConta = new Botao(this, "Verificar Status");
        btVerificarStatusConta.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                verificarStatusConta();
            }
        });
        
        ArrayList<CellConfig> columns = new ArrayList<>();
        columns.add(new CellConfig("Nr.", "$nr", 40));
        columns.add(new CellConfig("Descrição", "descricao", 300));
        columns.add(new CellConfig("Status", "status", 200));
        columns.add(new CellConfig("ID Integração", "asaasId", 110));
        columns.add(new CellConfig("Tipo", "asaasTipo", 110));
        columns.add(new CellConfig("Obs. Rejeição", "observacaoRejeicao", 250));
        
        tbDocumentos = new TableBase(columns, true);
        tbDocumentos.setAutoresizeOff();
        
        // Status cells use the shared document-status renderer instead of plain text.
        tbDocumentos.getColumn("Status").setCellRenderer(new BoletoGatewayDocumentoStatusCellRenderer());
        
        Scroll scroll = new Scroll(tbDocumentos);
        scroll.setPreferredSize(700, 300);
        
        Panel pbotoes = new Panel();
        pbotoes.add(btSincronizar, grid().pos(0, 0).west());
        pbotoes.add(btEntregar, grid().pos(0, 1).west());
        // This empty panel takes up the extra width, so the Sincronizar and Entregar buttons stay
        // packed at the left.
        pbotoes.add(new Panel(), grid().pos(0, 2).west().fill().expandHorizontal());

        Panel geral = new Panel();

        int line = 0;
        geral.add(Label.with("Gateway:"), label().pos(line, 0));
        geral.add(tfGateway, grid().pos(line, 1).fill().expandHorizontal().west());
        geral.add(tfStatus, grid().pos(line, 2).west());
        geral.add(btVerificarStatusConta, grid().pos(line, 3).west());
        line++;
        
        // width(10) makes the table span all four columns of the gateway row above it.
        geral.add(scroll, grid().pos(line, 0).fill().expandAll().width(10));
        line++;

        geral.add(pbotoes, grid().pos(line, 0).fill().expandHorizontal().width(10));
        line++;


        panelCenter.add(geral);
        
        // The inherited save button is detached from its listeners and hidden, so all work goes
        // through this form's own buttons.
        unbindActionListenersFromButtom(btSalvar);
        btSalvar.setVisible(false);
        
        
    }

    private void verificarStatusConta() {

        // Any value other than 1 stops here before anything is sent.
        if(!Validate.eq(gateway.getCredenciada(), 1)) {
            MessagesDialog.informMessage(this, "Esta conta ainda não foi credenciada");
            return;
        }
        
        // The constant is on the left of equals, so a null status falls through to the
        // confirmation instead of throwing.
        if(BoletoGateway.ASAAS_STATUS_CONTA_APROVADA.equals(gateway.getAsaasStatusConta())) {
            MessagesDialog.informMessage(this, "Esta conta já se encontra aprovada");
            return;
        }
        
        // Declining the yes/no prompt returns without contacting the account.
        if(!MessagesDialog.confirmMessageSimNao(this, "Confirmação", "Deseja consultar o status cadastral desta conta?")) {
            return;
        }
        
        
        Loader loader = new Loader(this) {

            @Override
            public void executaAtividade(Object obj) throws GuiException {
                try {
                    with(PayManager.class)
                            .verificarStatusConta(gateway, Session.getUsuario());
                } catch (Exception e) {
                    e.printStackTrace();
                    // The error is caught here, so executaAtividade returns normally whether or
                    // not the check succeeded.
                    MessagesDialog.showException(window, e);
                }
            }

            @Override
            public String getStringItem(Object obj, int index) {
                return "Verificando...";
            }

            @Override
            public void finish() {
                // Rereads the gateway by primary key into a new object, then updates the status
                // text and colour and reloads the documents. Any failure in this step is only
                // printed.
                try {
                    BoletoGateway bg = new BoletoGateway();
                    bg.setIdBoletoGateway(gateway.getIdBoletoGateway());
                    bg = with().findByPrimaryKey(bg, Session.getUsuario());

                    tfStatus.setValue(bg.getAsaasStatusConta());
                    tfStatus.setBackground(BoletoGateway.getCorAsaasStatusConta(bg.getAsaasStatusConta()));
                    listarDocumentos();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        loader.permiteCancelar(false);
        loader.execute();
    }
            
    
    private void sincronizarDocumentos() {
        
        // This is the same credential check as in verificarStatusConta; the sync is never started
        // for an account whose flag is not 1.
        if(!Validate.eq(gateway.getCredenciada(), 1)) {
            MessagesDialog.informMessage(this, "Esta conta ainda não foi credenciada");
            return;
        }
        
        if(!MessagesDialog.confirmMessageSimNao(this, "Confirmação", "Deseja iniciar a verificação da documentação desta conta?")) {
            return;
        }
        
        Loader loader = new Loader(this) {

            @Override
            public void executaAtividade(Object obj) throws GuiException {
                try {
                    // The sync is done by the manager for the whole gateway with the session user;
                    // this form only waits on the loader.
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
                // Errors are caught above, so the table is rebuilt from the database whether or
                // not the sync succeeded.
                listarDocumentos();
            }
        };
        loader.permiteCancelar(false);
        loader.execute();
    }
        
    
    private void entregarDocumento() {
        if(!Validate.eq(gateway.getCredenciada(), 1)) {
            MessagesDialog.informMessage(this, "Esta conta ainda não foi credenciada");
            return;
        }
        
        // A null here means no document could be taken from the table's selection.
        BoletoGatewayDocumento doc = (BoletoGatewayDocumento) tbDocumentos.getOnlySelectedItem();
        if(doc == null) {
            MessagesDialog.informMessage(this, "Selecione um documento");
            return;
        }
        
        // Documents that are already approved, or that are waiting for validation, cannot be sent
        // again. Only other statuses reach the upload form.
        if(BoletoGatewayDocumento.APROVADO.equals(doc.getStatus())) {
            MessagesDialog.informMessage(this, "Este documento já foi aprovado!");
            return;
        }
        
        if(BoletoGatewayDocumento.AGUARDANDO_VALIDACAO.equals(doc.getStatus())) {
            MessagesDialog.informMessage(this, "Este documento está aguardando avaliação!");
            return;
        }
        
        // The upload form gets this frame as its parent along with the selected document and the
        // gateway, and is then handed to FrameConfig.
        FrameCadastroPAYCDocumentacaoCredenciamentoUpload frame = new FrameCadastroPAYCDocumentacaoCredenciamentoUpload(this, doc, gateway);
        new FrameConfig(this, frame);
        
        // The table is reloaded right after the upload form is handed to FrameConfig. A new status
        // only appears if that form has finished by this point.
        listarDocumentos();
    }

    private void verAnexos() {
        
    }
        
    /**
     * This is called by the constructor and after every action, and it replaces all rows with the
     * result of a fresh query.
     */
    private void listarDocumentos() {
        // The table is cleared first, so a failed query leaves it empty. The error is printed
        // and shown to the user.
        tbDocumentos.clear();
        
        try {
            BoletoGatewayDocumento d = new BoletoGatewayDocumento();
            // Only the gateway id is set on the probe, so the lookup returns every document
            // belonging to this gateway.
            d.setIdBoletoGateway(gateway.getIdBoletoGateway());
            ArrayList<BoletoGatewayDocumento> existentes 
                    = with().<BoletoGatewayDocumento>findByOthersFields(d, Session.getUsuario());

            tbDocumentos.setDados(existentes);
        } catch (Exception e) {
            e.printStackTrace();
            MessagesDialog.informMessage(this, "Erro ao listar os documentos: " + e.getMessage());
        }
    }
    
    @Override
    public boolean insertOrUpdate() {
        // The form has no record of its own to save, so this always returns false.
        return false;
    }
    
    
}

/*
 * Uploads one PDF for a single credential document of a payment gateway. The constructor shows the
 * document's description and the user picks a file, and validaCampos refuses to continue until one
 * is chosen. insertOrUpdate wraps the file in an RMIFile and passes it to
 * PayManager.anexarDocumento inside a Loader, together with the gateway, the document and the
 * session user. The loader's finish reports success and closes the form only when no exception was
 * caught, so after a failure the user can pick another file.
 */
package financeiro.gui.cadastros.swa.pay.asaas;

import base.gui.annotation.Permissao;
import base.gui.cadastros.FrameCadastroModelo2;
import base.persistencia.tables.file.RMIFile;
import base.security.Session;

import financeiro.manager.swa.pay.PayManager;
import financeiro.persistencia.tables.asaas.BoletoGatewayDocumento;
import financeiro.persistencia.tables.boleto.BoletoGateway;

import java.awt.Window;

import jdaap.exceptions.GuiException;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.loader.Loader;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.text.FileField;
import jdaap.gui.components.text.TextField;
import jdaap.gui.messages.MessagesDialog;

@Permissao(type = "FORM", value = "swa.pay.configuracao.boleto")
public class FrameCadastroPAYCDocumentacaoCredenciamentoUpload extends FrameCadastroModelo2 {

    /**
     * Both are assigned only after super returns, so initComponents, which builds the widgets,
     * cannot read them; anything that needs them belongs in the constructor.
     */
    private final BoletoGatewayDocumento documento;
    private final BoletoGateway gateway;

    // componentes
    private FileField tfFile;
    /**
     * These fields have no initializer, and the constructor uses them right after super, so they
     * must be created by initComponents during the super call; an initializer here would reset
     * them to null afterwards.
     */
    private TextField tfDocumento;

    public FrameCadastroPAYCDocumentacaoCredenciamentoUpload(Window window, BoletoGatewayDocumento documento, BoletoGateway gateway) {
        super(window, true);
        this.documento = documento;
        this.gateway = gateway;
        
        // The description is set here rather than in initComponents because documento is still
        // null while the widgets are built.
        tfDocumento.setValue(documento.getDescricao());
    }
    
    @Override
    public void initComponents() {
        initTelaInfo("PAY - Upload de documento", "Selecione um arquivo para enviar...", null);
        
        tfDocumento = new TextField();
        tfFile = new FileField(this);
        tfFile.setAllowedExtensions(new String[] {"pdf"});
        
        tfDocumento.setPreferredSize(300);
        tfFile.setPreferredSize(300);
        
        tfDocumento.setState(false);
        
        
        Panel geral = new Panel();

        int line = 0;
        geral.add(Label.with("Documento:"), label().pos(line, 0));
        geral.add(tfDocumento, grid().pos(line, 1).fill().expandHorizontal());
        line++;
        
        geral.add(Label.with("Arquivo:"), label().pos(line, 0));
        geral.add(tfFile, grid().pos(line, 1).fill().expandHorizontal());
        line++;
        

        panelCenter.add(geral);
    }
    

    @Override
    protected boolean validaCampos() {
        // The base checks run first, and a failure there stops before the file check.
        if(!super.validaCampos()) return false;
        
        // A null value means no file was chosen, so the user is told and the save is refused.
        if(tfFile.getValue() == null) {
            MessagesDialog.informMessage(this, "Selecione um arquivo para anexar");
            return false;
        }
        
        return true;
    }
    
    @Override
    public boolean insertOrUpdate() {
        Loader loader = new Loader(this) {

            // This is set only by the catch block in executaAtividade and is read by finish to
            // decide whether to report success and close the form.
            private boolean hasError = false;

            @Override
            public void executaAtividade(Object obj) throws GuiException {
                try {
                    // The chosen file is wrapped in an RMIFile, which is the type the manager call
                    // takes.
                    RMIFile rf = new RMIFile(tfFile.getValue());
                    
                    with(PayManager.class)
                            .anexarDocumento(gateway, documento, rf, Session.getUsuario());
                    
                } catch (Exception e) {
                    // A failure is printed, shown in an exception dialog and flagged, which stops
                    // finish from reporting success.
                    e.printStackTrace();
                    MessagesDialog.showException(window, e);
                    hasError = true;
                }
            }

            @Override
            public String getStringItem(Object obj, int index) {
                return "Enviando arquivo...";
            }

            @Override
            public void finish() {
                // On error nothing happens here: the exception has already been shown, and the
                // form stays open for another try.
                if (!hasError) {
                    MessagesDialog.successMessage(FrameCadastroPAYCDocumentacaoCredenciamentoUpload.this,
                            "Arquivo enviado com sucesso!");
                    FrameCadastroPAYCDocumentacaoCredenciamentoUpload.this.dispose();
                }
            }

        };
        loader.execute();

        // This always returns false, so closing the form is left to the loader's finish after a
        // successful upload.
        return false;
    }
    
    

}

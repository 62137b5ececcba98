/*
 * Dialog for registering a digital certificate (.pfx, .cer, .p12 or .p7 file, password, status,
 * expiry date) under a given NFS-e service gateway. Fields marked with @Component are bound to
 * certificate properties and copied by the inherited populaObjeto and refreshCampos. The file
 * field has no binding and is set by hand. insertOrUpdate validates, fills the certificate,
 * attaches the gateway id and file, and sends it to NotaFiscalGatewayManager.cadastrarCertificado,
 * closing the dialog on success.
 */
package financeiro.gui.cadastros.nfse;

import base.gui.cadastros.FrameCadastroModelo2;
import base.persistencia.tables.file.RMIFile;
import base.security.Session;

import financeiro.manager.nfse.NotaFiscalGatewayManager;
import financeiro.persistencia.tables.nsfe.NotaFiscalCertificado;
import financeiro.persistencia.tables.nsfe.NotaFiscalServicoGateway;

import java.awt.Window;

import jdaap.annotations.Component;
import jdaap.gui.components.combo.Combo;
import jdaap.gui.components.data.SQLData;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.text.FileField;
import jdaap.gui.components.text.IntTextField;
import jdaap.gui.components.text.PasswordField;
import jdaap.gui.components.text.TextField;
import jdaap.gui.messages.MessagesDialog;

public class FrameCadastroNotaFiscalCertificado extends FrameCadastroModelo2 {

    private NotaFiscalCertificado certificado;
    /**
     * Without a gateway that has an id, insertOrUpdate refuses to save.
     */
    private NotaFiscalServicoGateway gateway;

    @Component("idNotaFiscalCertificado")
    private IntTextField tfIdNotaFiscalCertificado;

    @Component("descricao")
    private TextField tfDescricao;

    @Component("senha")
    private PasswordField tfSenha;

    @Component("email")
    private TextField tfEmail;

    @Component("status")
    private Combo cbStatus;

    @Component("dataValidade")
    private SQLData tfDataValidade;

    private FileField tfArquivo;

    @Component("codigoIntegracao")
    private TextField tfCodigoIntegracao;

    public FrameCadastroNotaFiscalCertificado(Window w, boolean modal, NotaFiscalServicoGateway gateway) {
        super(w, modal);
        this.gateway = gateway;
    }

    public FrameCadastroNotaFiscalCertificado(Window w, boolean modal, NotaFiscalServicoGateway gateway, NotaFiscalCertificado certificado) {
        super(w, modal);
        this.gateway = gateway;
        this.certificado = certificado;
        // Editing an existing certificate: setObjeto loads its values into the fields.
        setObjeto(this.certificado);
    }

    public void initComponents() {
        initTelaInfo("Cadastro de Certificados para Nota Fiscal", "Preencha os campos para cadastrar...", null);
        
        Panel geral = new Panel();
        
        Panel panelNotaFiscalCertificado = new Panel("Dados do Certificado");
        tfArquivo = new FileField(this);
        tfArquivo.setPlaceHolder("Informe o arquivo .PFX, .CER, .P12 ou .P7");
        // Only these extensions are accepted by the file chooser.
        tfArquivo.setAllowedExtensions(new String[] { ".pfx", ".cer", ".p12", ".p7" });
        
        tfIdNotaFiscalCertificado.setPreferredSize(100);
        cbStatus.setItens("ATIVO,ATIVO;INATIVO,INATIVO");
        
        // The integration code is read-only here; changeState also keeps it disabled.
        tfCodigoIntegracao.setEnabled(false);
        
        int line = 0;
        
        panelNotaFiscalCertificado.add(new Label("Código:"), label().pos(line, 0));
        panelNotaFiscalCertificado.add(tfIdNotaFiscalCertificado, grid().pos(line, 1).west());
        panelNotaFiscalCertificado.add(btConsultar, label().pos(line, 2).west());
        
        line++;
        
        panelNotaFiscalCertificado.add(new Label("Descrição:"), label().pos(line, 0));
        panelNotaFiscalCertificado.add(tfDescricao, grid().pos(line, 1).west().width(4).fill());
        
        line++;
        
        panelNotaFiscalCertificado.add(new Label("Senha:"), label().pos(line, 0));
        panelNotaFiscalCertificado.add(tfSenha, grid().pos(line, 1).west().width(4).fill());
        
        line++;
        
        panelNotaFiscalCertificado.add(new Label("Arquivo:"), label().pos(line, 0));
        panelNotaFiscalCertificado.add(tfArquivo, grid().pos(line, 1).west().width(4).fill());
        
        line++;
        
        panelNotaFiscalCertificado.add(new Label("Status:"), label().pos(line, 0));
        panelNotaFiscalCertificado.add(cbStatus, grid().pos(line, 1).west().fill());
        panelNotaFiscalCertificado.add(new Label("Data de Validade:"), label().pos(line, 2));
        panelNotaFiscalCertificado.add(tfDataValidade, grid().pos(line, 3).east().fill());
        
        line++;
        
        panelNotaFiscalCertificado.add(new Label("Cód. Integração"), label().pos(line, 0));
        panelNotaFiscalCertificado.add(tfCodigoIntegracao, grid().pos(line, 1).width(4).east().fill());
        
        line++;
        
        geral.add(panelNotaFiscalCertificado, grid().pos(0, 0).fill().expandAll());
        
        // The lookup button is placed in the layout but hidden.
        btConsultar.setVisible(false);
        
        panelCenter.add(geral, grid().margin(10));
    }

    @Override
    protected boolean validaCampos() {
        if (!super.validaCampos()) {
            return false;
        }
        // Checks run in this order and stop at the first failure, so only one message is shown;
        // password and file are tested for null only.
        if (tfDataValidade.getValue() == null) {
            MessagesDialog.errorMessage("Informe a data de validade do certificado !");
            return false;
        } else if (tfDescricao.getValue().trim().isEmpty()) {
            MessagesDialog.errorMessage("Informe a descrição do certificado !");
            return false;
        } else if (tfSenha.getValue() == null) {
            MessagesDialog.errorMessage("Informe a senha do certificado !");
            return false;
        } else if (tfArquivo.getValue() == null) {
            MessagesDialog.errorMessage("Informe o arquivo do certificado !");
            return false;
        }
        return true;
    }

    public boolean insertOrUpdate() {
        if (!validaCampos()) {
            return false;
        }

        if (gateway != null && gateway.getIdNotaFiscalServicoGateway() != null) {
            try {
                // The certificate is filled from the bound fields, then given the gateway id and
                // the chosen file, which have no binding.
                certificado = (NotaFiscalCertificado) populaObjeto(certificado);
                certificado.setIdNotaFiscalServicoGateway(gateway.getIdNotaFiscalServicoGateway());
                certificado.setArquivo(new RMIFile(tfArquivo.getValue()));
                // The manager's returned certificate replaces the local one before the dialog
                // closes.
                certificado = with(NotaFiscalGatewayManager.class).cadastrarCertificado(certificado, gateway, Session.getUsuario());
                MessagesDialog.successMessage(this, "Certificado cadastrado com sucesso para o gateway");
                dispose();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                // On failure the dialog stays open with the entered data and false is returned.
                MessagesDialog.showException(this, e);
                return false;
            }
        } else {
            MessagesDialog.errorMessage(this, "O gateway não foi informado");
            return false;
        }
    }

    @Override
    public Object populaObjeto(Object obj) {
        return super.populaObjeto(obj);
    }

    public Object newInstanceObject() {
        return new NotaFiscalCertificado();
    }

    @Override
    public Object getObjeto() {
        return certificado;
    }

    @Override
    public void setObjeto(Object objeto) {
        // Any object other than a NotaFiscalCertificado makes this cast throw; the fields are
        // reloaded from the new object.
        certificado = (NotaFiscalCertificado) objeto;
        refreshCampos();
    }

    @Override
    public void changeState(boolean state) {
        super.changeState(state);
        // After the superclass sets the state, the back button stays enabled and the id and
        // integration code stay read-only whatever the state.
        btVoltar.setEnabled(true);
        tfCodigoIntegracao.setState(false);
        tfIdNotaFiscalCertificado.setState(false);
    }

    /**
     * Both insert and normal states put the focus on the description.
     */
    public java.awt.Component getComponentFocusInsertState() {
        return tfDescricao;
    }

    public java.awt.Component getComponentFocusNormalState() {
        return tfDescricao;
    }
}

/*
 * Edits one bank branch (Agencia) that must already carry the id of its bank. The constructor
 * stores the given Agencia and calls afterInit. afterInit shows an error and disposes the dialog
 * when the branch is null or has no bank id. Otherwise it loads an already saved branch into the
 * fields and looks up the Banco by primary key to fill the locked bank selector. initComponents
 * hides the insert, edit, cancel and delete buttons, so saving and going back are the only actions
 * left. actionSalvar validates, copies the fields into the Agencia, persists it through the
 * manager and then leaves through actionVoltar.
 */
package financeiro.gui.cadastros;

import base.gui.annotation.Permissao;
import base.gui.cadastros.AbstractFrameCadastro;
import base.manager.local.FacadeFactoryLocal;
import base.security.Session;

import financeiro.gui.lov.BancoLov;
import financeiro.persistencia.tables.Agencia;
import financeiro.persistencia.tables.Banco;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.rmi.RemoteException;

import jdaap.annotations.Component;
import jdaap.exceptions.GuiException;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.text.IntTextField;
import jdaap.gui.components.text.TextField;
import jdaap.gui.constructor.TelaController;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;

@Permissao(type = "FORM", value = "cadastro.agencia")
public class FrameCadastroAgencia extends AbstractFrameCadastro {
    private static final long serialVersionUID = 1L;

    /* Cadastro Local*/
    private Agencia agencia;

    /* Components Cadastro */
    @Component(value="idAgencia", alwaysDisable=true)
    private IntTextField tfIdAgencia;
    
    /**
     * The bank field is always disabled: its value comes only from the Agencia passed to the
     * constructor, which afterInit resolves into a Banco.
     */
    @Component(value="idBanco",messageValidate="Informe a Instituição Bancária da Agência",alwaysDisable=true)
    private BancoLov     tfIdBanco;

    /**
     * Number, name and check digit carry a validation message; the address and contact fields
     * below carry none.
     */
    @Component(value="numero",messageValidate="Informe o Número da Agência",alwaysEnable=true)
    private TextField  tfNumero;
    
    @Component(value="nome",messageValidate="Informe o Nome da Agência",alwaysEnable=true)
    private TextField  tfNome;
    
    @Component(value="dvAgencia",messageValidate="Informe o Dígito Verificador da Agência",alwaysEnable=true)
    private TextField  tfDvAgencia;
    
    @Component(value="endereco",alwaysEnable=true)
    private TextField  tfEndereco;
    
    @Component(value="cidade",alwaysEnable=true)
    private TextField  tfCidade;
    
    @Component(value="estado",alwaysEnable=true)
    private TextField  tfEstado;
    
    @Component(value="cep",alwaysEnable=true)
    private TextField  tfCep;
    
    @Component(value="pais",alwaysEnable=true)
    private TextField  tfPais;
    
    @Component(value="fone",alwaysEnable=true)
    private TextField  tfFone;

    @Component(value="nomeContato",alwaysEnable=true)
    private TextField  tfNomeContato;
    
    @Component(value="emailContato",alwaysEnable=true)
    private TextField  tfEmailContato;
    
    /* Construtor Cadastro */
    public FrameCadastroAgencia(Window w, Agencia ag) {
        super(w, true);

        this.agencia = ag;

        // Must run after the field assignment because every step reads this.agencia; it can
        // dispose the dialog before the constructor returns.
        afterInit();
    }

    private void afterInit() {
        // A branch without a bank cannot be shown, since the bank selector is filled only from its
        // id; each rejected case disposes and returns before any lookup.
        if(this.agencia == null){
            MessagesDialog.errorMessage(this, "A Agência informada está nula!");
            dispose();
            return;
        }  else if(agencia.getIdBanco() == null){
            MessagesDialog.errorMessage(this, "Nenhum Banco foi selecionado!");
            dispose();
            return;
        } else if(agencia.getIdAgencia() == null){
        }
        
        // Only a branch that already has an id is pushed into the fields through setObjeto; a new
        // one keeps empty fields but still gets its bank filled below.
        if(agencia.getIdAgencia() != null) {
            this.setObjeto(this.agencia);
        }
        
        /*Seta o Banco selecionado*/
        try {
            ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
            
            // A Banco holding only the id serves as the key for findByOnlyPrimaryKey, which runs
            // with the session user.
            Banco banco = new Banco();
            
            banco.setIdBanco(this.agencia.getIdBanco());
            
            banco = om.findByOnlyPrimaryKey(banco, Session.getUsuario());
            
            // The resolved bank is shown in the disabled selector, so the user sees which bank the
            // branch belongs to.
            this.tfIdBanco.setObject(banco);
            
        } catch (RemoteException e) {
            // Both failure types are handled the same way: trace, error message, and the dialog is
            // closed because the bank could not be shown.
            e.printStackTrace();
            MessagesDialog.errorMessage(this, "Não foi possível carregar o Banco selecionado!");
            dispose();
        } catch (GenericException e) {
            e.printStackTrace();
            MessagesDialog.errorMessage(this, "Não foi possível carregar o Banco selecionado!");
            dispose();
        }
    }
    
    /*
     * (non-Javadoc)
     * @see base.gui.cadastros.AbstractFrameCadastro#initComponents()
     */
    public void initComponents() {
        initTelaInfo("Cadastro de Agências/Unidades", "Preencha os campos para cadastrar...", "bank_30.png");
        Panel geral = new Panel();
        
        Panel panelAgencia = new Panel("Dados da Agência/Unidade");
        
        /*Seta Largura Componentes */
        this.tfIdBanco.setText("int");
        this.tfIdAgencia.setPreferredSize(100);
        this.tfIdBanco.setPreferredSize(400);
        this.tfNome.setPreferredSize(375);
        this.tfNumero.setPreferredSize(245);
        this.tfDvAgencia.setPreferredSize(60);
        this.tfEndereco.setPreferredSize(400);
        this.tfCidade.setPreferredSize(210);
        this.tfCep.setPreferredSize(100);
        this.tfEstado.setPreferredSize(210);
        this.tfPais.setPreferredSize(110);
        this.tfNomeContato.setPreferredSize(375);
        this.tfEmailContato.setPreferredSize(210);
        this.tfFone.setPreferredSize(100);
        
        // Captions come from label() in column 0 and fields start at column 1; wide fields span
        // three columns, while row 3 pairs Número with DV in columns 2 and 3.
        panelAgencia.add(new Label("Código:"), label().line(0));
        panelAgencia.add(this.tfIdAgencia, grid().line(0).col(1).west());
        
        panelAgencia.add(new Label("Instituição Financeira:"), label().line(1));
        panelAgencia.add(this.tfIdBanco, grid().line(1).col(1).west().width(3).fill());
        
        panelAgencia.add(new Label("Nome:"), label().line(2));
        panelAgencia.add(this.tfNome, grid().line(2).col(1).west().width(3).fill());
        
        panelAgencia.add(new Label("Número:"), label().line(3).col(0));
        panelAgencia.add(this.tfNumero, grid().line(3).col(1).west().fill());
        
        panelAgencia.add(new Label("DV:"), grid().line(3).col(2).east());
        panelAgencia.add(this.tfDvAgencia, grid().line(3).col(3).west().fill());
        
        // The branch panel goes on row 0 and the address and contact panel on row 1 of the same
        // container, both expanding.
        geral.add(panelAgencia, grid().line(0).fill().expandAll());
        
        Panel panelEndereco = new Panel("Dados de Endereço e Contato");
        
        panelEndereco.add(new Label("Endereço:"), label().line(0));
        panelEndereco.add(this.tfEndereco, grid().line(0).col(1).west().width(3).fill());
        
        panelEndereco.add(new Label("Cidade:"), label().line(1));
        panelEndereco.add(this.tfCidade, grid().line(1).col(1).west().fill().expandHorizontal());
        
        panelEndereco.add(new Label("CEP:"), grid().line(1).col(2).east());
        panelEndereco.add(this.tfCep, grid().line(1).col(3).west().fill());
        
        panelEndereco.add(new Label("Estado:"), label().line(2).col(0));
        panelEndereco.add(this.tfEstado, grid().line(2).col(1).west().fill().expandHorizontal());
        
        panelEndereco.add(new Label("País:"), grid().line(2).col(2).east());
        panelEndereco.add(this.tfPais, grid().line(2).col(3).west().fill());
        
        panelEndereco.add(new Label("Contato:"), label().line(3));
        panelEndereco.add(this.tfNomeContato, grid().line(3).col(1).west().width(3).fill());
        
        panelEndereco.add(new Label("E-mail:"), label().line(4));
        panelEndereco.add(this.tfEmailContato, grid().line(4).col(1).west().fill());
        
        panelEndereco.add(new Label("Telefone:"), grid().line(4).col(2).east());
        panelEndereco.add(this.tfFone, grid().line(4).col(3).west().fill());
        
        geral.add(panelEndereco, grid().line(1).fill().expandAll());
        
        panelCenter.add(geral, grid().margin(10));
        
        /*Setando a Visibilidade do Sistema*/
        btInsert.setVisible(false);
        // Together with btInsert, these buttons are hidden so the dialog offers only saving and
        // going back.
        btEditar.setVisible(false);
        btCancel.setVisible(false);
        btApagar.setVisible(false);
        
        setResizable(false);
    }

    /* 
     * (non-Javadoc)
     * @see base.gui.cadastros.AbstractFrameCadastro#actionSalvar(java.awt.event.ActionEvent)
     */
    @Override
    public boolean actionSalvar(ActionEvent ae) {
        // A failed validation returns false and leaves the dialog open with the user's input
        // intact.
        if(!validaCampos()) {
            return false;
        }
        
        try {
            // populaObjeto copies the field values into the Agencia and returns it, so the cast
            // result replaces the local reference.
            agencia = (Agencia) this.populaObjeto(agencia);
            
            // The instance returned by the manager replaces the local one, so any values it sets
            // on save are kept in this dialog.
            agencia = TelaController.getInstance().getManager().insertOrUpdate(this.agencia);
        } catch (GuiException e) {
            e.printStackTrace();
            MessagesDialog.showException(this, e);
            // On failure the exception is shown and false is returned without calling
            // actionVoltar, so the dialog stays open for a retry.
            return false;
        }
        
        // The dialog is left only after a successful save.
        actionVoltar(ae);

        return true;
    }

    /*
     * (non-Javadoc)
     * @see base.gui.cadastros.AbstractFrameCadastro#newInstanceObject()
     */
    @Override
    public Object newInstanceObject() {
        return new Agencia();
    }

    /*
     * (non-Javadoc)
     * @see base.gui.cadastros.AbstractFrameCadastro#getObjeto()
     */
    @Override
    public Object getObjeto() {
        return this.agencia;
    }

    /*
     * (non-Javadoc)
     * @see base.gui.cadastros.AbstractFrameCadastro#setObjeto(java.lang.Object)
     */
    public void setObjeto(Object objeto) {
        // A non-Agencia argument fails the cast; refreshCampos then pushes the new object's values
        // into the annotated fields.
        this.agencia = (Agencia) objeto;
        refreshCampos();
    }

    /*
     * (non-Javadoc)
     * @see base.gui.cadastros.AbstractFrameCadastro#changeState(boolean)
     */
    @Override
    public void changeState(boolean state) {
        // The requested state is ignored and true is always passed, so the fields remain editable;
        // Salvar and Voltar are then explicitly enabled.
        super.changeState(true);
 
        btSalvar.setEnabled(true);
        btVoltar.setEnabled(true);
    }

    /**
     * Focus goes to the name field in both insert and normal state.
     */
    public java.awt.Component getComponentFocusInsertState() {
        return tfNome;
    }

    public java.awt.Component getComponentFocusNormalState() {
        return tfNome;
    }
}

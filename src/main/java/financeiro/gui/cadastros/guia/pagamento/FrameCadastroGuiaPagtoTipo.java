/*
 * Edits a payment-guide type record and the list of plan items that belong to it. The base form
 * binds the annotated inputs to the record's properties by name. setObjeto stores the record,
 * repopulates the fields, reloads the item table and updates the buttons. insertOrUpdate saves
 * through the shared manager and then reloads the returned record in the same way. Adding, editing
 * and removing items need a held record: each opens a modal child form or calls the server, then
 * reloads the table from the server in item order.
 */
package financeiro.gui.cadastros.guia.pagamento;

import base.gui.Botao;
import base.gui.annotation.Permissao;
import base.gui.cadastros.FrameCadastroModelo2;
import base.gui.components.lov.PerfilLov;
import base.security.Session;

import financeiro.persistencia.tables.guia.pagamento.GuiaPagtoPlano;
import financeiro.persistencia.tables.guia.pagamento.GuiaPagtoTipo;

import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.util.ArrayList;

import jdaap.annotations.Component;
import jdaap.exceptions.GuiException;
import jdaap.gui.FrameConfig;
import jdaap.gui.components.combo.Combo;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.scroll.Scroll;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.components.table.IChangeSelection;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.components.text.IntTextField;
import jdaap.gui.components.text.TextField;
import jdaap.gui.constructor.TelaController;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.exceptions.GenericException;

/**
 * Ties this screen to the FORM permission key shown; messageValidate on the fields below holds the
 * text for a missing required value.
 */
@Permissao(type = "FORM", value = "cadastro.guia.pagamento")
public class FrameCadastroGuiaPagtoTipo extends
        FrameCadastroModelo2 {
    /**
     * Record being edited; null means nothing is loaded, which turns the item buttons off and
     * leaves the item table empty.
     */
    private GuiaPagtoTipo tipo;
    private String tipoGuia;
    /**
     * The id is display-only: alwaysDisable is set here and changeState also switches it off after
     * every state change.
     */
    @Component(alwaysDisable = true, value = "idGuiaPagtoTipo")
    private IntTextField tfidGuiaPagtoTipo;
    @Component(value = "descricao", messageValidate = "Informe a descrição")
    private TextField tfDescricao;
    @Component("status")
    private Combo tfStatus;
    @Component("tipo")
    private Combo tfTipo;
    @Component(value = "idPerfil", messageValidate = "Informe o perfil fornecedor")
    private PerfilLov tfPerfil;
    private TableBase tablePlanos;
    private Botao btAdicionarPlano;
    private Botao btEditarPlano;
    private Botao btRemoverPlano;

    public FrameCadastroGuiaPagtoTipo(Window owner, boolean modal) {
        super(owner, modal);
    }

    /**
     * Builds the screen: the record fields in a grid at the top, then a bordered panel with the
     * item table and its three buttons below it.
     */
    public void initComponents() {
        initTelaInfo("Cadastro Guia de Pagamento Tipo", "Informe os dados do tipo...", "");
        tfidGuiaPagtoTipo.setPreferredSize(100);
        tfDescricao.setPreferredSize(400);
        tfPerfil.setPreferredSize(400);
        // Each combo entry is a stored value and its label; semicolons separate the entries.
        tfStatus.setItens("ATIVO,Ativo;INATIVO,Inativo");
        tfTipo.setItens(GuiaPagtoTipo.GUIA_UNICA + ",Guia Unica;" + GuiaPagtoTipo.VALOR_INDIVIDUAL + ",Valor Individual");
        panelCenter.setLayout(new GridBagLayout());
        // Panel geral //
        Panel panel = new Panel();
        panel.add(new Label("Código:"), label().line(0).col(0));
        panel.add(tfidGuiaPagtoTipo, grid().line(0).col(1));
        panel.add(new Label("Descrição:*"), label().line(2).col(0));
        panel.add(tfDescricao, grid().line(2).col(1).width(3).fill());
        panel.add(new Label("Perfil Fornecedor:*"), label().line(3).col(0));
        panel.add(tfPerfil, grid().line(3).col(1).width(3).fill());
        panel.add(new Label("Status:"), label().line(4).col(0));
        panel.add(tfStatus, grid().line(4).col(1).west());
        panel.add(new Label("Tipo:"), label().line(4).col(2));
        panel.add(tfTipo, grid().line(4).col(3).west());
        panelCenter.add(panel, grid().both().margin(10));
        // Panel Itens de Conta //
        Panel panel1 = new Panel();
        panel1.setLineBorderTitle("Itens da Guia de Pagto");
        // tabela planos //
        ArrayList<CellConfig> columns = new ArrayList<>();
        columns.add(new CellConfig("Item", "descricao", 100));
        columns.add(new CellConfig("Plano de Conta", "_planoConta", 100));
        columns.add(new CellConfig("Cod.", "_codigo", 100));
        columns.add(new CellConfig("Ordem", "ordem", 20));
        columns.add(new CellConfig("Cod. folha", "codFolha", 35));
        columns.add(new CellConfig("Tipo Depto.", "tipoDepartamento", 80));
        tablePlanos = new TableBase(columns, true);
        // A double click on a row does the same as the Editar button.
        tablePlanos.addMouse2Click(new IChangeSelection() {

            @Override
            public void onChangeSelection() {
                editarPlano();
            }
        });
        Scroll scroll = new Scroll(tablePlanos);
        scroll.setPreferredSize(700, 250);
        panel1.add(scroll, grid().line(0).col(0).expandAll().width(5));
        btAdicionarPlano = new Botao(this, "Adicionar");
        btEditarPlano = new Botao(this, "Editar");
        btRemoverPlano = new Botao(this, "Remover");
        btAdicionarPlano.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                adicionarPlano();
            }
        });
        btEditarPlano.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                editarPlano();
            }
        });
        btRemoverPlano.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                removerPlano();
            }
        });
        panel1.add(btAdicionarPlano, grid().line(5).col(0));
        panel1.add(btEditarPlano, grid().line(5).col(1));
        panel1.add(btRemoverPlano, grid().line(5).col(2));
        // The items panel sits under the general panel and takes the extra space when the window
        // grows.
        panelCenter.add(panel1, grid().line(5).col(0).expandAll());
    }

    @Override
    public void changeState(boolean state) {
        super.changeState(state);
        tfidGuiaPagtoTipo.setState(false);
        if (btAdicionarPlano == null) {
            return;
        }
        if (tipo != null) {
            btAdicionarPlano.setState(true);
            btEditarPlano.setState(true);
            btRemoverPlano.setState(true);
        } else {
            btAdicionarPlano.setState(false);
            btEditarPlano.setState(false);
            btRemoverPlano.setState(false);
        }
    }

    /**
     * Deletes every selected item in one call. The table is reloaded even when the call fails, so
     * it shows what the server holds afterwards.
     */
    protected void removerPlano() {
        try {
            with().deleteAll(tablePlanos.getSelectedItens(), Session.getUsuario());
        } catch (RemoteException e) {
            e.printStackTrace();
            MessagesDialog.showException(this, e);
        } catch (GenericException e) {
            e.printStackTrace();
            MessagesDialog.showException(this, e);
        }
        listarPlanos();
    }

    /**
     * Does nothing unless a record is held and a row is selected. The child form gets the parent
     * type and the chosen item, and the table is reloaded after FrameConfig, so it shows the saved
     * changes.
     */
    protected void editarPlano() {
        GuiaPagtoPlano plano = (GuiaPagtoPlano) tablePlanos.getOnlySelectedItem();
        if (tipo != null && plano != null) {
            FrameCadastroGuiaPagtoPlano fc = new FrameCadastroGuiaPagtoPlano(this, true, tipo);
            fc.setObjeto(plano);
            new FrameConfig(this, fc);
            listarPlanos();
        }
    }

    /**
     * Opens the child form with only the parent type set, so it starts a new item for that type.
     */
    protected void adicionarPlano() {
        if (tipo != null) {
            FrameCadastroGuiaPagtoPlano fc = new FrameCadastroGuiaPagtoPlano(this, true, tipo);
            new FrameConfig(this, fc);
            listarPlanos();
        }
    }

    /**
     * Clears the table first, so a null record or an unsaved one without an id shows no rows
     * instead of the previous type's items.
     */
    protected void listarPlanos() {
        tablePlanos.clear();
        if (tipo == null || tipo.getIdGuiaPagtoTipo() == null) {
            return;
        }
        GuiaPagtoPlano plano = new GuiaPagtoPlano();
        plano.setIdGuiaPagtoTipo(tipo.getIdGuiaPagtoTipo());
        try {
            // Items are filtered by the tipo id set on the example object and sorted by
            // "gpp.ordem". Errors are printed and shown, and leave the table empty.
            ArrayList planos = with().findByOthersFields(plano, Session.getUsuario(), "", "gpp.ordem", null);
            tablePlanos.setDados(planos);
        } catch (RemoteException e) {
            e.printStackTrace();
            MessagesDialog.showException(this, e);
        } catch (GenericException e) {
            e.printStackTrace();
            MessagesDialog.showException(this, e);
        }
    }

    @Override
    public void consultar() {
    }

    public Object newInstanceObject() {
        return new GuiaPagtoTipo();
    }

    /**
     * The description field takes focus both when inserting and in the normal state.
     */
    public java.awt.Component getComponentFocusInsertState() {
        return tfDescricao;
    }

    public java.awt.Component getComponentFocusNormalState() {
        return tfDescricao;
    }

    /**
     * @return the tipo
     */
    @Override
    public GuiaPagtoTipo getObjeto() {
        return tipo;
    }

    /**
     * @param tipo the tipo to set
     */
    @Override
    public void setObjeto(Object tipo) {
        // Any argument that is not a GuiaPagtoTipo, null included, clears the held record.
        // refreshCampos then reloads the fields and items, and changeState(true) enables or
        // disables the item buttons to match.
        this.tipo = null;
        if (tipo instanceof GuiaPagtoTipo) {
            this.tipo = (GuiaPagtoTipo) tipo;
        }
        refreshCampos();
        changeState(true);
    }

    /**
     * The item table is reloaded after the base repopulates the fields, so the two always show the
     * same record.
     */
    @Override
    public void refreshCampos() {
        super.refreshCampos();
        listarPlanos();
    }

    @Override
    protected boolean validaCampos() {
        if (tfDescricao.getValue().trim().equals("")) {
            MessagesDialog.informMessage(this, "Informe a descrição");
            tfDescricao.requestFocusComponent();
            return false;
        }
        if (tfPerfil.getObject() == null) {
            MessagesDialog.informMessage(this, "Informe o perfil fornecedor");
            tfPerfil.requestFocusComponent();
            return false;
        }
        return super.validaCampos();
    }

    @Override
    public Object populaObjeto(Object obj) {
        // The cast makes a base result that is not a GuiaPagtoTipo fail at once with
        // ClassCastException.
        return (GuiaPagtoTipo) super.populaObjeto(obj);
    }

    /**
     * Copies the inputs into the record and saves it. The held record is then replaced by the
     * instance the manager returns, so the id field and the item table show the stored state.
     * Returns false only when saving throws GuiException; if populaObjeto yields null, nothing is
     * saved and true is returned.
     */
    public boolean insertOrUpdate() {
        tipo = (GuiaPagtoTipo) populaObjeto(tipo);
        if (tipo != null) {
            try {
                tipo = TelaController.getInstance().getManager().insertOrUpdate(tipo);
                setObjeto(tipo);
                MessagesDialog.informMessage(this, "Salvo com sucesso.");
                changeState(true);
            } catch (GuiException e) {
                e.printStackTrace();
                MessagesDialog.showException(this, e);
                return false;
            }
        }
        return true;
    }

    /**
     * @return the tipoGuia
     */
    public String getTipoGuia() {
        return tipoGuia;
    }

    /**
     * @param tipoGuia the tipoGuia to set
     */
    public void setTipoGuia(String tipoGuia) {
        this.tipoGuia = tipoGuia;
    }
}

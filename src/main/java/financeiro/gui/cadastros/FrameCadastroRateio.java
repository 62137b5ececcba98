/*
 * Backs a registration form for a Rateio record with id, description and status fields. The
 * inherited insert, edit, cancel and delete buttons are hidden, and changeState keeps save and
 * back enabled in every state. actionSalvar validates the fields, fills the object (populaObjeto
 * also stamps the client id from the session organization), saves it through the manager from
 * TelaController with insertOrUpdate, and then calls actionVoltar.
 */
package financeiro.gui.cadastros;

import base.gui.annotation.Permissao;
import base.gui.cadastros.AbstractFrameCadastro;
import base.security.Session;

import financeiro.persistencia.tables.Rateio;

import java.awt.Window;
import java.awt.event.ActionEvent;

import jdaap.annotations.Component;
import jdaap.exceptions.GuiException;
import jdaap.gui.components.combo.Combo;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.text.IntTextField;
import jdaap.gui.components.text.TextField;
import jdaap.gui.constructor.TelaController;
import jdaap.gui.messages.MessagesDialog;

@Permissao(type = "FORM", value = "cadastro.plano.conta")
public class FrameCadastroRateio extends AbstractFrameCadastro {

    private Rateio rateio;
    @Component(value = "idRateio", alwaysDisable = true)
    private IntTextField tfIdRateio;
    @Component(value = "descricao", messageValidate = "Informe a descrição", alwaysEnable = true)
    private TextField tfDescricao;
    @Component(value = "status", alwaysEnable = true)
    private Combo tfStatus;

    public FrameCadastroRateio(Window aFrameOwner, boolean wasp) {
	super(aFrameOwner, wasp);
    }

    public void initComponents() {
	initTelaInfo("Cadastro de Rateio", "Informe os dados do rateio...", "rateio_40.png");
	tfIdRateio.setPreferredSize(100, 23);
	tfDescricao.setPreferredSize(400, 23);
	// Each entry pairs an upper-case value with the mixed-case text shown for it.
	tfStatus.setItens("ATIVO,Ativo;INATIVO,Inativo");

	Panel panel = new Panel();
	panel.add(new Label("ID:"), label());
	panel.add(tfIdRateio, grid().col(1).west());
	panel.add(new Label("Descrição:*"), label().line(1));
	panel.add(tfDescricao, grid().col(1).line(1).width(4));
	panel.add(new Label("Status:"), label().line(2).col(0));
	panel.add(tfStatus, grid().col(1).line(2).west().fill());
	panelCenter.add(panel, grid().margin(10));

	// Only save and back stay on screen, so editing happens directly in the fields and ends with a
	// save.
	this.btInsert.setVisible(false);
	this.btEditar.setVisible(false);
	this.btCancel.setVisible(false);
	this.btApagar.setVisible(false);
    }

    @Override
    public boolean actionSalvar(ActionEvent ae) {
	if (!validaCampos()) {
	    return false;
	}
	try {
	    rateio = (Rateio) populaObjeto(rateio);
	    // The field is replaced by the object the manager returns.
	    rateio = TelaController.getInstance().getManager().insertOrUpdate(rateio);
	} catch (GuiException e) {
	    e.printStackTrace();
	    MessagesDialog.showException(this, e);
	    return false;
	}
	actionVoltar(ae);
	return true;
    }

    @Override
    public Object populaObjeto(Object obj) {
	this.rateio = (Rateio) super.populaObjeto(obj);
	// The client id is always overwritten with the id of the current session's organization,
	// whatever value the object held before.
	this.rateio.setIdCliente(Session.getOrganizacao().getIdCliente());
	return this.rateio;
    }

    @Override
    public void changeState(boolean state) {
	super.changeState(state);
	// Runs after the superclass, so save and back are enabled for both true and false.
	this.btSalvar.setEnabled(true);
	this.btVoltar.setEnabled(true);
    }

    @Override
    public Object newInstanceObject() {
	return new Rateio();
    }

    @Override
    public Object getObjeto() {
	return rateio;
    }

    public void setObjeto(Object objeto) {
	this.rateio = (Rateio) objeto;
	refreshCampos();
    }

    public java.awt.Component getComponentFocusInsertState() {
	return tfDescricao;
    }

    public java.awt.Component getComponentFocusNormalState() {
	// Focus goes to the description field in both states, since the id field is always disabled.
	return tfDescricao;
    }
}

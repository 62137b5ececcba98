/*
 * A modal form for a single accounting account, with code and description text fields that each
 * carry a validation message in their annotation. setObjeto stores the account and refreshes the
 * fields. insertOrUpdate copies the field values into it with populaObjeto, saves it through the
 * TelaController manager and closes the window on success. A failed save shows the error and keeps
 * the window open with the typed values.
 */
package financeiro.webservice.cordilheira.gui;

import base.gui.annotation.Permissao;
import base.gui.cadastros.FrameCadastroModelo2;

import financeiro.webservice.cordilheira.tables.CordilheiraContaContabil;

import java.awt.GridBagLayout;
import java.awt.Window;

import jdaap.annotations.Component;
import jdaap.exceptions.GuiException;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.text.TextField;
import jdaap.gui.constructor.TelaController;
import jdaap.gui.messages.MessagesDialog;

@Permissao(type="FORM", value="cordilheira.integracao.conta.contabil")
public class FrameCadastroCordilheiraContaContabilRegistro extends FrameCadastroModelo2 {

	protected CordilheiraContaContabil contaContabil;
	
	/**
	 * The annotation value names the account property this field maps to; alwaysEnable is set on
	 * both fields.
	 */
	@Component(value="codigo", alwaysEnable=true, messageValidate="Informe o código")
	private TextField tfCodigo;
	
	@Component(value="descricao", alwaysEnable=true, messageValidate="Informe a descrição")
	private TextField tfDescricao;

	public FrameCadastroCordilheiraContaContabilRegistro(Window window, boolean modal) {
		super(window, modal);
	}

	public void initComponents() {
		initTelaInfo("Cordilheira - Conta Contábil", "Informe os dados da conta contábil...", null);
		
		panelCenter.setLayout(new GridBagLayout());
		
		tfCodigo.setPreferredSize(100, 23);
		tfDescricao.setPreferredSize(400, 23);

		panelCenter.add(new Label("Código:"), label().line(0).col(0));
		panelCenter.add(tfCodigo, grid().line(0).col(1).west());
		
		panelCenter.add(new Label("Transação Geração:"), label().line(2).col(0));
		panelCenter.add(tfDescricao, grid().line(2).col(1).west());
	}
	
	@Override
	public void refreshCampos() {
		// Only delegates to the base refresh, which fills the fields from getObjeto.
		super.refreshCampos();
	}
	
	@Override
	public void setObjeto(Object objeto) {
		this.contaContabil = (CordilheiraContaContabil) objeto;
		
		refreshCampos();	
	}
	
	@Override
	public CordilheiraContaContabil getObjeto() {
		return contaContabil;
	}
	
	public boolean insertOrUpdate() {
		contaContabil = (CordilheiraContaContabil) populaObjeto(contaContabil);
		
		try {
			// The object returned by the manager replaces the local one, so later saves work on
			// the stored instance.
			contaContabil =TelaController.getInstance().getManager().insertOrUpdate(contaContabil);
		} catch (GuiException e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
			return false;
		}
		
		// The window closes only after a successful save; on failure the method returned false
		// above.
		dispose();
		return true;
	}
	
	public Object newInstanceObject() {
		// Gives the base frame an empty account when a new record is started.
		return new CordilheiraContaContabil();
	}
}

/*
 * Edits one ChaveDigitalValorDecriptado through a single required text field bound to its
 * valorDecriptado property. Saving runs the inherited insertOrUpdate, and the dialog closes only
 * when that save succeeds, so after a failure the typed value is still in the field.
 */
package base.gui.cadastros;

import base.persistencia.tables.chave.digital.ChaveDigitalValorDecriptado;

import java.awt.Window;

import jdaap.annotations.Component;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.text.TextField;

/**
 * Register of a digital key (such as a bank's client id) that the gateway certificates refer to.
 */
public class FrameCadastroChaveDigital extends FrameCadastroModelo2 {

	private static final long serialVersionUID = 1L;

	private ChaveDigitalValorDecriptado chave;

	@Component(value = "valorDecriptado", messageValidate = "Informe a chave digital")
	private TextField tfValor;

	public FrameCadastroChaveDigital(Window window, boolean modal) {
		super(window, modal);
	}

	@Override
	public void initComponents() {
		initTelaInfo("Chave Digital", "Informe a chave digital fornecida pelo banco...", null);
		tfValor.setPreferredSize(400);
		Panel panel = new Panel();
		panel.add(new Label("Chave:*"), label());
		panel.add(tfValor, grid().col(1).fill());
		panelCenter.add(panel, grid().margin(10));
	}

	@Override
	public boolean insertOrUpdate() {
		if (!super.insertOrUpdate())
			return false;
		dispose();
		return true;
	}

	@Override
	public Object newInstanceObject() {
		return new ChaveDigitalValorDecriptado();
	}

	@Override
	public Object getObjeto() {
		return chave;
	}

	@Override
	public void setObjeto(Object objeto) {
		chave = (ChaveDigitalValorDecriptado) objeto;
	}
}
